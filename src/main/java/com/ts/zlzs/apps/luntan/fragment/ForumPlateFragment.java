/*
 * Shows all forum boards as two lists: the groups, and the children of the selected group. It
 * reuses ThemeFragment only for its HTTP callbacks, builds its own layout, loads on creation and
 * overrides loadData and showList. The response reaches showList through ThemeFragment.onSuccess
 * when the code is 200.
 */
package com.ts.zlzs.apps.luntan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.ixvivel.http.HttpClient;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter3.BbsChildAdapter;
import com.ts.zlzs.adapter3.BbsGroupAdapter;
import com.ts.zlzs.apps.luntan.activity.LunTanListActivity;
import com.ts.zlzs.bean.forum.ForumNode;

import java.util.List;

/**
 * 论坛的"版块"页: 所有版块(/app/v9/forum/forum), 同关注版块页(AttentionBBSSectionActivity)的列表形式; 点一个版块打开其帖子列表.
 */
public class ForumPlateFragment extends ThemeFragment {

	private BbsGroupAdapter groupAdapter;
	private BbsChildAdapter childAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// super.onCreateView is not called, so ThemeFragment's refresh list stays null and
		// loadOnCreate has no effect here.
		View view = inflater.inflate(R.layout.act_attention_bbs, container, false);
		// The child adapter is subclassed only to attach a click listener to each row after the
		// parent class builds it. A tap opens that board's thread list with its fid.
		childAdapter = new BbsChildAdapter(getActivity(), true) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), LunTanListActivity.class).putExtra("fid", getItem(position).fid));
					}
				});
				return row;
			}
		};
		((ListView) view.findViewById(R.id.lv_bbs_child)).setAdapter(childAdapter);
		groupAdapter = new BbsGroupAdapter(getActivity(), null, childAdapter);
		((ListView) view.findViewById(R.id.lv_bbs_group)).setAdapter(groupAdapter);
		loadData();
		return view;
	}

	@Override
	public void loadData() {
		// Posts with empty parameters, so fragment arguments are not sent.
		HttpClient.post("https://api.example/app/v9/forum/forum", new HttpParams(), 0, this);
	}

	@Override
	protected void showList(String data) {
		List<ForumNode> sections = JSONArray.parseArray(data, ForumNode.class);
		// The first group is marked selected and its children fill the child list; the group list
		// receives its data last.
		sections.get(0).isSelect = true;
		childAdapter.setData(sections.get(0).children);
		groupAdapter.setData(sections);
	}
}
