/*
 * Lists the exam question banks found as files named db_exam_<id>.db in the app cache directory
 * and shows each bare id. onCreateView builds the list and calls refreshData, which rescans the
 * directory. A tap opens ExamMyExamDetailsActivity for that id with type 3.
 */
package com.ts.zlzs.apps.yikao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ts.zlzs.ZlzsFragment;
import com.ts.zlzs.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的考试 - 做题记录：已下载到本机的试卷题库（db_exam_&lt;id&gt;.db），点开逐题查看
 */
public class ExamHistoryFragment extends ZlzsFragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private final List<String> sorts = new ArrayList<String>();

	public static ExamHistoryFragment newInstance(String type) {
		return new ExamHistoryFragment();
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
		String[] names = new File(AppUtils.getCachePath()).list();
		if (names != null) {
			for (String name : names) {
				if (name.startsWith("db_exam_") && name.endsWith(".db")) {
					// Strips the 8-character prefix and the 3-character suffix, so db_exam_42.db
					// yields 42.
					sorts.add(name.substring(8, name.length() - 3));
				}
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, sorts));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ExamMyExamDetailsActivity.class);
		intent.putExtra("type", "3");
		// The bare id is sent as both sorid and title, because no other name is kept for a file.
		intent.putExtra("sorid", sorts.get(position));
		intent.putExtra("title", sorts.get(position));
		startActivity(intent);
	}
}
