/*
 * Shows a two-column wheel picker where the first column lists top-level entries and the second
 * lists the entries mapped to the chosen first one. When the first wheel settles on a new index,
 * its text is looked up in secondItemsMap and that list is loaded into the second wheel. The
 * wheels exist only after onFinishInflate has inflated layout_dept_picker, so setData and
 * getSelectVaule must be called after inflation. getSelectVaule reads the current text of both
 * wheels.
 */
package com.ts.zlzs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ixvivel.libs.views.wheelview.WheelView;
import com.ts.zlzs.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DeptPicker extends LinearLayout {

	private WheelView firstWheel, secondWheel;
	/**
	 * Both start at -1 so that the first settled selection, even at index 0, counts as a change.
	 */
	private int firstSelectedIndex = -1, secondSelectedIndex = -1;
	private ArrayList<String> firstItems = new ArrayList<String>();
	private HashMap<String, ArrayList<String>> secondItemsMap = new HashMap<String, ArrayList<String>>();
	
	public DeptPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		LayoutInflater.from(getContext()).inflate(R.layout.layout_dept_picker, this);
		
		firstWheel  = (WheelView) findViewById(R.id.double_wheel_first);
		secondWheel = (WheelView) findViewById(R.id.double_wheel_second);
		
		firstWheel.setData(firstItems);
		firstWheel.setOnSelectListener(new WheelView.OnSelectListener() {

			public void selecting(int id, String text) {
				
			}

			public void endSelect(int id, String text) {
				if (text == null || text.equals("")) {
					return;
				}
				// Only a change of index reloads the second column. The index is stored before the
				// lookup, so an empty mapped list leaves the second wheel showing its previous
				// entries.
				if (firstSelectedIndex != id) {
					firstSelectedIndex = id;
					
					ArrayList<String> second = secondItemsMap.get(text);
					
					int size = second.size();
					
					if (size == 0) {
						return;
					}
					
					secondWheel.setData(second);
					secondWheel.setDefault(0);
				}
			}
		 });
		
		/**
		 * ************************** second wheel *******************************
		 */
		secondWheel.setOnSelectListener(new WheelView.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {
				
			}

			@Override
			public void endSelect(int id, String text) {
				if (text == null || text.equals("")) {
					return;
				}
				if (secondSelectedIndex != id) {
					secondSelectedIndex = id;
					
					String selectedText = secondWheel.getSelectedText();
					if (null != selectedText && !selectedText.equals("")) {
						int listSize = Integer.valueOf(secondWheel.getListSize());
						// If the reported index lies past the list size, the wheel is moved back
						// to its last entry.
						if (id > listSize) {
							secondWheel.setDefault(listSize - 1);
						}
					}
				}
			}
			
		});
		
	}
	
	public String[] getSelectVaule() {
		return new String[] { firstWheel.getSelectedText(), secondWheel.getSelectedText() };
	}
	
	/**
	 * Replaces both data sets, selects the first top-level entry and fills the second wheel with
	 * the list mapped to that entry's text.
	 */
	public void setData(ArrayList<String> firstItems, HashMap<String, ArrayList<String>> secondItemsMap) {
		this.firstItems = firstItems;
		this.secondItemsMap = secondItemsMap;
		
		firstWheel.setData(firstItems);
		firstWheel.setDefault(0);
		
		String secondDefault = firstWheel.getSelectedText();
		
		ArrayList<String> second = secondItemsMap.get(secondDefault);
		
		secondWheel.setData(second);
		secondWheel.setDefault(0);
	}
	
	public DeptPicker(Context context) {
		super(context);
	}
	

}
