/*
 * Reuses ThemeFragment's pull-to-refresh list and request flow for forum news. It points the
 * request at the news endpoint and, after the parent builds the view, swaps in a NewsListAdapter
 * over its own news list. showList is overridden to parse news instead of threads. Tapping a row
 * opens the news detail with the row id as "fid".
 */
package com.ts.zlzs.apps.luntan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.news.activity.MedicineTrendsNewsDetailActivity;
import com.ts.zlzs.apps.news.adapter.NewsListAdapter;
import com.ts.zlzs.apps.news.data.NewsDataManager;
import com.ts.zlzs.task.NewsItem;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 论坛的"论坛资讯"页: 资讯列表(/v7/med/getnews), 读法同药讯列表(MedicineTrendsNewsListActivity); 点一条打开其详情.
 */
public class ForumNewsFragment extends ThemeFragment {

	private final List<NewsItem> news = new ArrayList<>();
	private NewsListAdapter newsAdapter;

	public ForumNewsFragment() {
		// Set in the constructor, so the address is in place before onCreateView can call
		// loadData.
		listUrl = "https://app.forum.example/zlzs/v7/med/getnews";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ListView list = ((PullToRefreshListView) view.findViewById(R.id.fragment_luntan_list_listview)).getRefreshableView();
		newsAdapter = new NewsListAdapter(getActivity(), news, ImageCacheManager.getInstance(getActivity().getApplicationContext()).getCache("img_small"));
		// Replaces the ThemeAdapter and item listener that super.onCreateView installed, which
		// leaves ThemeFragment's own thread list unused.
		list.setAdapter(newsAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// id comes from NewsListAdapter.getItemId, which parses the news id; for example,
				// "385" becomes 385 and is sent back as "385".
				startActivity(new Intent(getActivity(), MedicineTrendsNewsDetailActivity.class).putExtra("fid", String.valueOf(id)));
			}
		});
		return view;
	}

	@Override
	protected void showList(String data) {
		try {
			news.clear();
			// Contents are replaced rather than appended, so each load shows only the latest page;
			// a parse error is only printed.
			news.addAll(NewsDataManager.getInstance().parseMedicineTrendsList(data));
			newsAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
