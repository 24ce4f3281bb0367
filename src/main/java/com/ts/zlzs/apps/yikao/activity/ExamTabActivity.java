/*
 * Shows an answer card, a grid with one numbered cell per question coloured by answer state, and
 * hands the tapped question's index back to the screen that opened it. The question list arrives
 * through the shared AppCache.dataCache map under "exam_tab", and the "type" extra chooses the
 * colouring. Tapping a cell sets RESULT_OK with a "position" extra and closes the screen with the
 * same slide-down that the back icon uses.
 */
package com.ts.zlzs.apps.yikao.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvivel.libs.util.ScreenInfo;
import com.ts.zlzs.BaseZlzsActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.yikao.bean.Question;
import com.ts.zlzs.config.AppCache;

import java.util.List;

public class ExamTabActivity extends BaseZlzsActivity{
	private List<Question> questions;
	private String testType;
	private int screenWidth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yk_exam_tab_layout);
		setViews();
	}

	@Override
	public void initVariable() {
		super.initVariable();
		testType=getIntent().getStringExtra("type");
		// The key is removed right after the read, so the cache does not keep holding the list.
		// The opener must store the list first, because getCount calls size() on it.
		questions=(List<Question>) AppCache.dataCache.get("exam_tab");
		AppCache.dataCache.remove("exam_tab");
	}

	@Override
	public void setTitleViews() {
		titleText.setText("答题卡");
		titleRightText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setViews() {
		GridView gridView=(GridView) findViewById(R.id.activity_exam_tab_layout_gv);
		gridView.setAdapter(new ExamTabAdapter());
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(new ExamTabItemClickListener(this));
		// The width is read after the adapter is attached. Cells are only built later, during
		// layout, so getView sees the assigned value.
		screenWidth=ScreenInfo.getInstance(this).screenWidth;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		handleClickId(v.getId());
	}
	
	private void handleClickId(int btnId){
		switch (btnId) {
		case R.id.title_iv_left:
			finish();
			overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void exitWithAnimation(){
		finish();
		overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
	}
	
	class ExamTabAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if(convertView == null){
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_yk_exam_tab, null);
				tv=(TextView) convertView.findViewById(R.id.adapter_exam_tab_tv);
				convertView.setTag(tv);
			}else{
				tv=(TextView) convertView.getTag();
			}
			Question question=questions.get(position);
			tv.setText(""+(position+1));
			// One sixth of the screen minus 5 px. On a 720 px wide screen each cell is 720/6-5 =
			// 115 px.
			tv.setWidth(screenWidth/6-5);
			// With type "1" a cell only shows answered versus unanswered. Any other type also
			// marks an answered question right or wrong, and sets a text colour that contrasts
			// with the background.
			if("1".equals(testType)){
				if(question.isTest){
					tv.setBackgroundResource(R.drawable.selector_yk_btn_tab_yes);
				}else{
					tv.setBackgroundResource(R.drawable.selector_yk_btn_tab_no);
				}
			}else{
				if(question.isTest){
					if(question.isRight){
						tv.setBackgroundResource(R.drawable.selector_yk_btn_tab_yes);
						tv.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
					}else{
						tv.setBackgroundResource(R.drawable.selector_yk_btn_tab_error);
						tv.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
					}
				}else{
					tv.setBackgroundResource(R.drawable.selector_yk_btn_tab_no);
					tv.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
				}
			}
			tv.setPadding(16,12,12,16);
			return convertView;
		}
		
	}

	/** 点答题卡上的题号: 把它的下标 position 交回答题页 */
	static class ExamTabItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		private final ExamTabActivity activity;

		ExamTabItemClickListener(ExamTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// The position is zero-based and indexes the cached list. It is not the 1-based number
			// shown on the cell.
			activity.setResult(RESULT_OK, new android.content.Intent().putExtra("position", position));
			activity.exitWithAnimation();
		}
	}
}
