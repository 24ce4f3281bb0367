/*
 * Reuses the forum thread list screen for drug info posts. The list address and post type travel
 * in the fragment arguments, and loadData posts the first-page request for the current user.
 * Tapping a row opens that post's detail screen with its tid and type.
 */
package com.ts.zlzs.apps.yongyao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixvivel.http.HttpClient;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.yongyao.activity.MedicateInfoDetailActivity;
import com.ts.zlzs.apps.luntan.fragment.ThemeFragment;
import com.ts.zlzs.config.AppConfig;
import com.ts.zlzs.forum.ThreadInfo;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

/**
 * 用药信息 (采购, 营销, 快讯, 经验; type 同 /v7/drug/show) 的帖子列表, 显示同论坛帖子列表: arguments 中 "url" 为列表地址,
 * 带当前用户 uid, type 与页码读取第一页 (data: [{tid, title, author, avatar, dateline, forumname, replies}]); 点一条打开其详情.
 * 第一版的代码里没有这些列表的地址, 由 *FragmentFactory 按 /v7/med/ 论坛列表的样子给出.
 */
public class DrugInfoListFragment extends ThemeFragment {

	/**
	 * Arguments survive fragment recreation, so url and type are kept there rather than in fields;
	 * loadData and the click handler expect both keys to be present.
	 */
	static DrugInfoListFragment newInstance(String url, int type) {
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putInt("type", type);
		DrugInfoListFragment fragment = new DrugInfoListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		((PullToRefreshListView) view.findViewById(R.id.fragment_luntan_list_listview)).getRefreshableView()
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
						// The row is cast to ThreadInfo, so the list adapter must hold ThreadInfo
						// items.
						ThreadInfo post = (ThreadInfo) parent.getAdapter().getItem(position);
						startActivity(new Intent(getActivity(), MedicateInfoDetailActivity.class).putExtra("tid", post.getTid())
								.putExtra("type", String.valueOf(getArguments().getInt("type"))));
					}
				});
		return view;
	}

	/** 读取第一页 */
	@Override
	public void loadData() {
		HttpParams params = new HttpParams();
		params.put("uid", AppConfig.getUid(getActivity()));
		// The type is sent as text, the same form the detail screen receives in its extra.
		params.put("type", String.valueOf(getArguments().getInt("type")));
		params.put("page", "1");
		HttpClient.post(getArguments().getString("url"), params, 0, this);
	}
}
