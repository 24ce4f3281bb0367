/*
 * Shows stored search history under a search box and lets the user reuse or delete it. Text edits
 * and focus gains query UserDataStore for records matching the current text and recordType, then
 * refill the shared records list. The ListView is shown only when something matched, and losing
 * focus hides it. Whenever records exist, a synthetic last row for clearing history is appended.
 * Clicking that row wipes every record of the type; clicking any other row puts its text back into
 * the box and reports it through SearchCallback.
 */
package com.ts.zlzs.ui.index.utils;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ts.zlzs.R;
import com.ts.zlzs.bean.forum.TextPair;
import com.ts.zlzs.content.adapter.SearchRecordAdapter;
import com.ts.zlzs.database2.UserDataStore;

import java.util.ArrayList;
import java.util.List;

public class SearchRecordHelper
		implements AdapterView.OnItemClickListener, SearchRecordAdapter.RecordItemListener {

	private Activity activity = null;
	private SearchCallback callback = null;
	private EditText searchInput = null;

	public ListView recordList = null;
	private View noResultView = null;

	private List<TextPair> records = null;
	private SearchRecordAdapter adapter = null;
	private int recordType = 0;
	private int screenHeight = 0;

	/**
	 * Set to false for exactly one text change when a history item fills the box, so that setText
	 * does not re-query and reopen the list; the watcher then resets it to true.
	 */
	private boolean showOnTextChange = true;
	private boolean showOnFocus = true;

	public SearchRecordHelper(Activity _activity, EditText _searchInput,
			SearchCallback _callback, int _recordType) {
		activity = _activity;
		callback = _callback;
		recordType = _recordType;
		searchInput = _searchInput;


		// initRecordList must run first, because the listeners installed next call loadRecords,
		// which needs records and recordList to exist.
		initRecordList();
		initTextWatcher();
		initFocusListener();
	}

	private void initTextWatcher() {
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (showOnTextChange) {
					String content = searchInput.getText().toString();
					showRelativeRecord(content);
				} else {
					showOnTextChange = true;
				}
			}
		});
	}
	
	private void initFocusListener() {
		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (callback != null) {
					callback.onFocusChange(hasFocus);
				}
				
				if (showOnFocus) {
					if (hasFocus) {
						String content = searchInput.getText().toString();
						showRelativeRecord(content);
					} else {
						setRecordViewGone();
					}
				}
			}
		});
	}

	private void initRecordList() {
		records = new ArrayList<>();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;

		recordList = (ListView) activity.findViewById(R.id.view_search_record_lv);
		// The cast requires the list's parent to be a RelativeLayout. The height becomes a third
		// of the screen, e.g. 1920 px gives 640 px.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordList.getLayoutParams();
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.height = screenHeight / 3;
		recordList.setLayoutParams(params);

		recordList.setOnItemClickListener(this);
	}

	public void setNoResultView(View _view) {
		noResultView = _view;
	}
	
	public void setRecordViewGone() {
		recordList.setVisibility(View.GONE);
	}

	public void setRecordType(int _recordType) {
		recordType = _recordType;
	}

	public void setShowRecordByFocusChanged(boolean _is) {
		showOnFocus = _is;
	}

	public void showRelativeRecord(String _content) {
		loadRecords(_content);
	}

	private void loadRecords(String _content) {
		List<TextPair> tempRecords = UserDataStore.getInstance(activity).querySearchRecord(_content, recordType);

		records.clear();
		records.addAll(tempRecords);

		if (records.size() > 0) {
			// The clear-history row is added only when at least one real record exists, so a
			// visible list always ends with it.
			addClearHistoryItem();
			// The adapter holds this same records list, so later loads change it in place and only
			// need notifyDataSetChanged.
			if (adapter == null) {
				adapter = new SearchRecordAdapter(activity, this, records);
				recordList.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

			recordList.setVisibility(View.VISIBLE);
			if (noResultView != null && noResultView.getVisibility() == View.VISIBLE) {
				noResultView.setVisibility(View.GONE);
			}
		} else {
			setRecordViewGone();
		}
	}

	public interface SearchCallback {
		void onFocusChange(boolean _hasFocus);
		void onSearchItemClick(String _content);
	}

	private void addClearHistoryItem() {
		TextPair pair = new TextPair();
		pair.key = "删除此相关的所有历史记录";
		records.add(pair);
	}

	@Override
	public void onItemClick(AdapterView<?> _parent, View _view, int _position, long id) {
		// The last position is always the clear-history row, e.g. with 3 matches it is position 3
		// of a 4-row list.
		if (_position == records.size() - 1) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (UserDataStore.getInstance(activity).deleteRecordByType(recordType)) {
						records.clear();
						adapter.notifyDataSetChanged();
						setRecordViewGone();
					}
				}
			});
		} else {
			setRecordViewGone();

			String content = records.get(_position).key;
			showOnTextChange = false;
			searchInput.setText(content);
			if (content.length() > 0) {
				searchInput.setSelection(content.length());
			}
			// Unlike the focus listener, this call has no null check, so callback must be non-null
			// here.
			callback.onSearchItemClick(content);
		}
	}

	@Override
	public void deleteRecordItem(TextPair _item) {
		records.remove(_item);
		// The item's value field is passed as the record id for the database delete.
		UserDataStore.getInstance(activity).deleteOneRecordById(_item.value);
		adapter.notifyDataSetChanged();
		if (records.size() == 1) {	//仅剩删除全部记录的项
			setRecordViewGone();
		}
	}

	public void addOneRecord(String _content) {
		UserDataStore.getInstance(activity).addOneRecord(_content, recordType);
	}
}
