/*
 * Pairs two WheelViews: the second offers a unit ("岁" or "月") and the first offers a number from 1
 * to 100 for that unit. The constructor builds the unit list and a map from each unit to its list
 * of numbers. onFinishInflate then inflates the child layout, fills both wheels and wires their
 * listeners, so that settling on a new unit reloads the first wheel from the map. getSelectVaule
 * reads both wheels, and each styling setter applies its value to both wheels alike.
 */
package com.ixvivel.libs.views.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ts.zlzs.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 两个联动滚轮<br/>
 * 第二个滚轮变化引起第一个滚轮变化<br/>
 */
public class DoublePicker extends LinearLayout {
    private WheelView firstPicker, secondPicker;
    private static final int REFRESH_VIEW = 1;
    /**
     * These hold the last handled positions. They start at -1, so the first endSelect with any
     * real position counts as a change.
     */
    private int secondIndex = -1;
    private int firstIndex = -1;

    /**
     * These are the keys of dataMap. The second wheel shows this list, and its selected position
     * indexes it to find the data for the first wheel.
     */
    private ArrayList<String> secondList = new ArrayList<String>();
    private HashMap<String, List<String>> dataMap = new HashMap<>();

    public DoublePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        secondList.add("岁");
        secondList.add("月");
        ArrayList<String> list = new ArrayList<>();
        // Builds "1" to "100", since i runs from 1 while it stays below 101.
        for(int i=1;i<101;i++){
            list.add(i+"");
        }
        dataMap.put(secondList.get(0),list);
        // The clone makes the two map entries separate lists with the same contents.
        dataMap.put(secondList.get(1),(ArrayList<String>) list.clone());
    }

    public DoublePicker(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The wheels exist only after this inflation, so the styling setters and getSelectVaule
        // rely on onFinishInflate having run.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_double_picker, this);
        firstPicker = (WheelView) findViewById(R.id.double_wheel_first);
        secondPicker = (WheelView) findViewById(R.id.double_wheel_second);
        secondPicker.setData(secondList);
        secondPicker.setDefault(0);
        String sel = secondList.get(0);
        firstPicker.setData((ArrayList<String>) dataMap.get(sel));
        // Index 22 of the 1 to 100 list is "23", so the number wheel starts on 23 under the first
        // unit.
        firstPicker.setDefault(22);
        secondPicker.setOnSelectListener(new WheelView.OnSelectListener() {

            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                if (text.equals("") || text == null){
                    return;
                }

                // Only a move to a different unit reloads the numbers. Settling again on the same
                // unit leaves the first wheel as it is.
                if (secondIndex != id) {
                    secondIndex = id;
                    String selText = secondPicker.getSelectedText();
                    if (selText == null || selText.equals("")){
                        return;
                    }
                    // The position picks the unit from secondList, and the unit then looks up its
                    // numbers in dataMap.
                    ArrayList<String> list = (ArrayList<String>) dataMap.get(secondList.get(id));
                    if (list.size() == 0)// 无数据，不需要刷新数据
                    {
                        return;
                    }
                    firstPicker.setData(list);
                    // After a reload the number wheel starts on index 1, which is "2", or on index
                    // 0 when the list has a single item.
                    if (list.size() > 1) {
                        firstPicker.setDefault(1);
                    } else {
                        firstPicker.setDefault(0);
                    }
                }
            }
        });

        firstPicker.setOnSelectListener(new WheelView.OnSelectListener() {

            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                if (text.equals("") || text == null){
                    return;
                }

                // Work is done only when the number position changes. When id exceeds the list
                // size, the wheel is set back to size - 1; with 100 items that is index 99, or
                // "100".
                if (firstIndex != id) {
                    firstIndex = id;
                    String selText = firstPicker.getSelectedText();
                    if (selText == null || selText.equals("")){
                        return;
                    }
                    int listLength = Integer.valueOf(firstPicker.getListSize());
                    if (id > listLength) {
                        firstPicker.setDefault(listLength - 1);
                    }
                }

            }
        });

    }

    /**
     * 返回选中的文本
     *
     * @return
     */
    public String[] getSelectVaule() {
        // The first element is the number and the second is the unit, the same order
        // DialogDoublePicker hands to its listener.
        return new String[]{firstPicker.getSelectedText(), secondPicker.getSelectedText()};
    }


    public void setSelectedColor(int color) {
        firstPicker.setSelectedColor(color);
        secondPicker.setSelectedColor(color);
    }

    public void setUnSelectColor(int color) {
        firstPicker.setNormalColor(color);
        secondPicker.setNormalColor(color);
    }

    public void setLineColor(int color) {
        firstPicker.setLineColor(color);
        secondPicker.setLineColor(color);
    }

    public void setLineWidth(float width) {
        firstPicker.setLineWidth(width);
        secondPicker.setLineWidth(width);
    }

    public void setSelectedTextSize(float size) {
        firstPicker.setSelectedFont(size);
        secondPicker.setSelectedFont(size);
    }

    public void setUnSelectTextSize(float size) {
        firstPicker.setNormalFont(size);
        secondPicker.setNormalFont(size);
    }
}
