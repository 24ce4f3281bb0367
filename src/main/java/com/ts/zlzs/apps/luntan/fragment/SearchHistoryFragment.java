/*
 * Lists saved forum search keywords (FavoriteManager records of type 14) and reports a tapped one
 * to the hosting activity, which must implement OnKeywordSelectListener. The adapter wraps the
 * records list directly, so the view updates by editing that list and then notifying.
 */
package com.ts.zlzs.apps.luntan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ts.zlzs.ZlzsFragment;
import com.ts.zlzs.apps.yingyong.db.FavoriteManager;

import java.util.List;

/**
 * 论坛搜索的搜索记录(FavoriteManager 中 type 14 的记录), 点一条交给 OnKeywordSelectListener.
 */
public class SearchHistoryFragment extends ZlzsFragment implements AdapterView.OnItemClickListener {

	public interface OnKeywordSelectListener {
		void onKeywordSelected(String content);
	}

	private List<String> records;
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		records = FavoriteManager.getInstance(getActivity()).getRecords(14);
		adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, records);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return listView;
	}

	/** 搜索了 keyword 之后刷新记录 */
	public void refreshHistory(String keyword) {
		// Moves keyword to the top, removing an existing copy first so a repeated search does not
		// duplicate it; for example, [b, a] becomes [a, b] after searching "a". records is null
		// until onCreateView has run.
		records.remove(keyword);
		records.add(0, keyword);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((OnKeywordSelectListener) getActivity()).onKeywordSelected(records.get(position));
	}
}
