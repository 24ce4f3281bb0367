/*
 * Builds the forum home list, which has menu entries and the user's followed forum boards, and
 * refreshes the boards from the server. The menu comes from the cached "index_menu" JSON or, on
 * first use, from the bundled raw resource, with a forum entry and a blank entry put in front.
 * Followed boards live on the shared app object: app.messageCache holds all of them and
 * app.messageHistory holds those with fixed == 1. They are cached per uid when loaded and when the
 * fragment is destroyed. Responses and errors for request tag 0 (and tag 1 in the error paths)
 * update the adapter and end the pull-to-refresh state.
 */
package com.ts.zlzs.ui.tabfragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.forum.ForumBoard;
import com.ts.zlzs.bean.forum.IconTitleLink;
import com.ts.zlzs.content.adapter.IndexListAdapter;
import com.ts.zlzs.ui.ActivityNavigator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 论坛首页frag
 */
public class IndexFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private JKYRefreshListView listView;
	private IndexListAdapter adapter;
	/**
	 * Static handle to the live fragment, set in onCreateView and cleared in onDestroy, so that
	 * code outside this class can reach it; it is null while no view exists.
	 */
	public static IndexFragment instance = null;
	/**
	 * After loading, index 0 is the forum entry and index 1 is a blank entry, followed by the
	 * parsed menu items.
	 */
	private List<IconTitleLink> menuList = new ArrayList<>();
	private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater is cloned with this theme so that the layout resolves the page indicator
		// style attributes.
		ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity().getApplicationContext(), R.style.Theme_PageIndicatorDefaults);
		LayoutInflater localInflater = inflater.cloneInContext(ctw);
		rootView = localInflater.inflate(R.layout.frag_tab_index, container, false);
		// rootView must be assigned before setViews runs, because every view lookup there goes
		// through it.
		super.onCreateView(inflater, container, savedInstanceState);
		setViews();
		instance = this;
		return rootView;
	}

	@Override
	protected void initVariable() {
		// The key includes the uid, so each user's followed boards are cached separately.
		String dataStr = helper.getStringData("bbsdata" + app.userInfo.uid, null);
		if (!TextUtils.isEmpty(dataStr)) {// 读取缓存的关注论坛
			app.messageCache = new ArrayList<>();
			app.messageHistory = new ArrayList<>();
			// If parsing fails, app.messageCache stays the empty list assigned just above rather
			// than null.
			try {
				app.messageCache = JSONArray.parseArray(dataStr, ForumBoard.class);
				for (int index = 0; index < app.messageCache.size(); index++) {
					// Only pinned boards go into messageHistory; for example, boards with fixed 1,
					// 0, 1 give a history of two.
					if (1 == app.messageCache.get(index).getFixed()) {
						app.messageHistory.add(app.messageCache.get(index));
					}
				}
			}catch (Exception e){

			}
		}
		String networkMenuStr = helper.getStringData("index_menu", null);
		if (!TextUtils.isEmpty(networkMenuStr)) {
			// Parsing N items gives a list of N + 2 entries once the forum entry and blank entry
			// are inserted at positions 0 and 1.
			menuList = (JSONArray.parseArray(networkMenuStr, IconTitleLink.class));
			IconTitleLink bbs = new IconTitleLink("ic_index_bbs", "论坛", "zlzs://index_bbs");
			menuList.add(0, bbs);
			IconTitleLink fill = new IconTitleLink();
			menuList.add(1, fill);
		} else {
			// First-run fallback: the bundled JSON is also saved under "index_menu", so later
			// launches take the cached branch.
			InputStream inputStream = getResources().openRawResource(R.raw.index);
			try {
				String indexStr = readStreamToString(inputStream);
				helper.setStringData("index_menu", indexStr);
				menuList = (JSONArray.parseArray(indexStr, IconTitleLink.class));
				IconTitleLink bbs = new IconTitleLink("ic_index_bbs", "论坛", "zlzs://index_bbs");
				menuList.add(0, bbs);
				IconTitleLink fill = new IconTitleLink();
				menuList.add(1, fill);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void setViews() {
		listView = (JKYRefreshListView)(rootView.findViewById(R.id.frag_tab_index_listview));
		rootView.findViewById(R.id.frag_tab_index_tv_search).setOnClickListener(this);
		rootView.findViewById(R.id.frag_tab_index_iv_icon).setOnClickListener(this);
		// The adapter receives menuList and app.messageCache, so it shows both the menu and the
		// boards.
		adapter = new IndexListAdapter(this, menuList, app.messageCache, app);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);//为listview每一个item设置监听事件
		//设置列表加载刷新的监听
		listView.setPullableViewListener(new PullableViewListener() {
			@Override
			public void onRefresh() {//下拉刷新
					sendRequestGetBBSData();
			}
			@Override
			public void onLoadMore() {
			}
		});
		// Only pull-to-refresh is enabled; load-more stays off, which matches the empty
		// onLoadMore.
		listView.setPullToRefreshEnable(true);
		listView.setPullLoadEnable(false);

		sendRequestGetBBSData();
	}

	@Override
	protected void initViews(){
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is ignored, and position p reads menuList[p - 1]. For example, position 1
		// gives the forum entry, whose link opens the followed-sections page. Other non-empty
		// links open the in-app web page, and an empty link does nothing.
		if (position != 0) {
			String link = menuList.get(position - 1).getLink();
			if (!TextUtils.isEmpty(link)) {
                if (link.equals("zlzs://index_bbs")){
					ActivityNavigator.toAttentionBBSSection(activity, true);
				} else {
					ActivityNavigator.toAPPWeb(activity, link, menuList.get(position - 1).getTitle());
				}
			}
		}
	}

	/**
	 * 载入论坛分区列表的数据
	 * @param netCode 请求判断
	 * @param resultInfo 服务器返回数据
	 */
	@Override
	protected void onSuccessData(int netCode, String resultInfo) {
		super.onSuccessData(netCode, resultInfo);
		switch (netCode) {
			// Tag 0 is the tag that sendRequestGetBBSData passes to HttpClient.post.
			case 0:// 关注的论坛数据
				app.messageCache = new ArrayList<>();
				app.messageHistory = new ArrayList<>();
				try {
					app.messageCache = JSONArray.parseArray(resultInfo, ForumBoard.class);
					for (int index = 0; index < app.messageCache.size(); index++) {
						if (1 == app.messageCache.get(index).getFixed()) {
							app.messageHistory.add(app.messageCache.get(index));
						}
					}
					// The adapter is updated, the JSON is stored under the per-uid key, and only
					// then does the refresh indicator stop.
					adapter.setData(app.messageCache);
					helper.setStringData("bbsdata" + app.userInfo.uid, JSONArray.toJSONString(app.messageCache));
					listView.onFinishRefresh();
				} catch (Exception e) {
					// On a parse failure, the empty view appears only when no boards are held, so
					// earlier data stays on screen.
					if (app.messageCache == null || app.messageCache.size() == 0) {
						adapter.showEmpty();
					}
					listView.onFinishRefresh();
				}
				break;
		}
	}

	public void sendRequestGetBBSData() {
		HttpParams params = new HttpParams();
		HttpClient.post("https://api.forum.example/zlzs/v9/forum/attention_forum", params, 0, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is refreshed only when the list is near the top, meaning the first visible
		// position is 2 or less.
		if (listView.getFirstVisiblePosition() <= 2)
			adapter.notifiFragment();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a non-empty list is persisted, so an empty result never overwrites a good cache.
		if (app.messageCache != null && app.messageCache.size() != 0){
			helper.setStringData("bbsdata" + app.userInfo.uid, JSONArray.toJSONString(app.messageCache));
		}
		IndexFragment.instance = null;
	}

	@Override
	protected void showLoadError(Response error, int tag) {
		switch (tag) {
			case 0:
			// Tag 2, which updataAttenctionData uses, falls to default and changes no UI on
			// failure.
			case 1:
				if(app.messageCache == null || app.messageCache.size() == 0){
					adapter.showEmpty();
				}
				listView.onFinishRefresh();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCodeError(int netCode, String msg) {
		switch(netCode){
			case 0:
			case 1:
				if(app.messageCache == null || app.messageCache.size() == 0){
					adapter.showEmpty();
				}
				listView.onFinishRefresh();
				break;
			default:
				break;
		}
	}

	//点击事件
	@Override
	protected void onViewClick(int viewId) {
		super.onViewClick(viewId);
		switch (viewId) {
			case R.id.frag_tab_index_tv_search:
				ActivityNavigator.toSearch(activity);
				break;
		}
	}

	//把关注的非固定论坛同步到服务器
	public void updataAttenctionData(){
		// The adapter is refreshed before the sync request, so local changes show at once.
		adapter.notifiFragment();
		HttpParams params = new HttpParams();
		JSONArray array = new JSONArray();
		// Only boards with fixed != 1 are sent, each as an object with fid and name; pinned boards
		// never leave the device.
		for(int i=0;i<app.messageCache.size();i++){
			ForumBoard board = app.messageCache.get(i);
			if(board.getFixed() != 1){
				JSONObject obj = new JSONObject();
				obj.put("fid",board.fid);
				obj.put("name",board.name);
				array.add(obj);
			}
		}
		params.put("data", array.toJSONString());
		HttpClient.post("https://api.forum.example/zlzs/v9/forum/attention_update", params, 2, this);
	}

	private String readStreamToString(InputStream stream) throws IOException {
		StringBuffer sb = new StringBuffer();
		// The stream is read in 4096-byte chunks, and each chunk is decoded with the platform
		// default charset as it is appended.
		byte[] buffer = new byte[4096];
		int read;
		while ((read = stream.read(buffer)) != -1) {
			String str = new String(buffer, 0, read);
			sb.append(str);
		}
		return sb.toString();
	}
}
