/*
 * Lists medication guides from GuideDao in a cursor-backed list and offers keyword search over
 * them. Tapping a row or running a search opens MedicateIndexListActivity, with guideType passed
 * as "type" in both cases. Search keywords are recorded through SearchRecordHelper. Its callback
 * sets autoSearch when the search field's focus changes and reruns the search-button path when a
 * saved record is picked. The DAO is fetched on each resume and closed in onDestroy.
 */
package com.ts.zlzs.apps.yongyao.activity;

import com.ixvivel.libs.util.KeyboardUtils;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ts.zlzs.BaseZlzsLoadingListActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.index.utils.SearchRecordHelper;
import com.ts.zlzs.apps.yongyao.adapter.GuideCursorAdapter;
import com.ts.zlzs.apps.yongyao.dao.GuideDao;
import com.ixvivel.libs.util.AnimationHelper;

public class MedicateGuideListActivity extends
		BaseZlzsLoadingListActivity implements
		AdapterView.OnItemClickListener {

	@Override
	public void setTitleViews() {
		titleText.setText(R.string.medicine_guide);
		titleRightText.setVisibility(View.GONE);
	}

	@Override
	public void initVariable() {
		// This value is sent as the "type" extra with each launch of MedicateIndexListActivity.
		guideType = 3;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_guide_sort_layout);
		guideListView = (ListView) findViewById(R.id.activity_guide_sort_lv);
		searchButton = (Button) findViewById(R.id.view_search_btn_search);
		searchLayout = (RelativeLayout) findViewById(R.id.activity_index_slider_search_Layout);
		keywordsEditText = (EditText) findViewById(R.id.view_search_etv_keywords);
		searchButton.setOnClickListener(this);
		guideListView.setOnItemClickListener(this);
		guideListView.setAdapter(guideAdapter);
		keywordsEditText.setOnClickListener(this);

		// The callback holds this activity, so focus changes and record taps reach autoSearch and
		// onClick.
		searchHelper = new SearchRecordHelper(this, keywordsEditText,
				new SearchCallback(this), 12);
		searchHelper.setShowRecordByFocusChanged(false);
		searchHelper.setRecordType(11);
	}

	@Override
	public void onResume() {
		super.onResume();
		guideRepository = GuideDao.getInstance("");
		// A new cursor and adapter are built on every resume, so the list shows the DAO's current
		// rows when the user returns.
		guideAdapter = new GuideCursorAdapter(this,
				guideRepository.queryGuideCursor());
		guideListView.setAdapter(guideAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_search_btn_search:
		case R.id.title_tv_right:
			KeyboardUtils.hideKeyBoard(this);
			// Single quotes are stripped before trimming, so " it's " becomes "its", and this
			// cleaned keyword is both recorded and sent.
			keyword = keywordsEditText.getText().toString().replace("'", "")
					.trim();
			searchHelper.addOneRecord(keyword);
			Intent intent = new Intent(this, MedicateIndexListActivity.class);
			intent.putExtra("type", guideType);
			intent.putExtra("isSearch", true);
			intent.putExtra("keyword", keyword);
			startActivity(intent);
			AnimationHelper.pushLeftInAndOut(MedicateGuideListActivity.this);
			break;
		case R.id.title_iv_left:
			exitWithAnimation();
			break;
		}
		// While the search field has focus, the records matching the last keyword are shown again
		// after a handled click.
		if (autoSearch) {
			if (keyword != null) {
				searchHelper.showRelativeRecord(keyword);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Cursor c = guideAdapter.getCursor();
		// The cursor is moved to the tapped row, and column 0 is read as the guide id; a row with
		// a null id opens nothing.
		c.moveToPosition(position);
		String guideId = c.getString(0);
		if (guideId != null) {
			Intent intent = new Intent(this, MedicateIndexListActivity.class);
			intent.putExtra("title",
					c.getString(c.getColumnIndex("name")));
			intent.putExtra("medicine_list_id", guideId);
			intent.putExtra("type", guideType);
			startActivity(intent);
			AnimationHelper.pushLeftInAndOut(MedicateGuideListActivity.this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (guideRepository != null) {
			// Closes the DAO fetched in onResume; the null check covers an activity destroyed
			// before it ever resumed.
			guideRepository.close();
		}
	}

	private GuideDao guideRepository;
	private GuideCursorAdapter guideAdapter;
	private ListView guideListView;
	SearchRecordHelper searchHelper;
	private Button searchButton;
	private RelativeLayout searchLayout;
	private EditText keywordsEditText;
	private String keyword;
	private int guideType;
	private boolean searching = false;
	public boolean autoSearch = false;

	/** 搜索框得失焦点时开关搜索记录; 点选一条记录即以它搜索 */
	private static class SearchCallback implements SearchRecordHelper.SearchCallback {
		private final MedicateGuideListActivity activity;

		SearchCallback(MedicateGuideListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFocusChange(boolean hasFocus) {
			// autoSearch mirrors the field's focus, and onClick uses it to decide whether to show
			// matching records.
			activity.autoSearch = hasFocus;
		}

		@Override
		public void onSearchItemClick(String content) {
			// A tapped record goes through the search-button branch, so the search uses the text
			// currently in the field rather than the content argument.
			activity.onClick(activity.searchButton);
		}
	}
}
