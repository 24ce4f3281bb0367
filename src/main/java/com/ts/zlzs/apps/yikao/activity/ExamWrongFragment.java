/*
 * Lists each paper that has at least one wrong-answer row for the signed-in user in the local
 * collect table. refreshData queries CollectManager and fills sorts and titles side by side, so
 * index i in both lists refers to the same paper. A tap opens ExamMyExamDetailsActivity with type
 * 1 for that paper.
 */
package com.ts.zlzs.apps.yikao.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.ZlzsFragment;
import com.ts.zlzs.apps.yikao.questiondb.CollectManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的考试 - 我的错题：有错题的试卷，点开看这份试卷的错题
 */
public class ExamWrongFragment extends ZlzsFragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private final List<String> sorts = new ArrayList<String>();
	private final List<String> titles = new ArrayList<String>();

	public static ExamWrongFragment newInstance(String type) {
		return new ExamWrongFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setOnItemClickListener(this);
		refreshData();
		return listView;
	}

	public void refreshData() {
		// The list view exists only after onCreateView, so calls made before then do nothing.
		if (listView == null) {
			return;
		}
		sorts.clear();
		titles.clear();
		// Grouping type-2 rows by sort makes each paper appear once, and max(title) picks one
		// title per group when its rows differ. The user id is read from the application's current
		// userInfo.
		Cursor cursor = CollectManager.getInstance(getActivity()).getReadableDatabase().rawQuery(
				"select sort, max(title) from collect where uid=? and type=2 group by sort",
				new String[]{ZlzsApplication.instance.userInfo.uid});
		while (cursor.moveToNext()) {
			sorts.add(cursor.getString(0));
			titles.add(cursor.getString(1));
		}
		cursor.close();
		// The rows show titles, but onItemClick reads sorts at the same position, so the two lists
		// must stay aligned.
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ExamMyExamDetailsActivity.class);
		intent.putExtra("type", "1");
		intent.putExtra("sorid", sorts.get(position));
		intent.putExtra("title", titles.get(position));
		startActivity(intent);
	}
}
