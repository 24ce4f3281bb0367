/*
 * Fetches page 1 of a forum list by posting every String argument, plus page "1", to listUrl. The
 * parsed threads appear in a pull-to-refresh list, and a tap opens the thread detail. The fragment
 * is its own HTTP callback: onSuccess checks the code and hands data to showList, errors become
 * toasts, and onAfter ends the pull. Subclasses change listUrl, loadOnCreate, the arguments,
 * showList or loadData, either before the first load or in place of it.
 */
package com.ts.zlzs.apps.luntan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.HttpClient;
import com.ixvivel.http.callback.ResultCallback;
import com.ixvivel.http.model.ApiResult;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.ZlzsFragment;
import com.ts.zlzs.apps.luntan.activity.LuntanDetailActivity;
import com.ts.zlzs.forum.ThreadInfo;
import com.ts.zlzs.forum.adapter.ThemeAdapter;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshBase;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 论坛帖子列表(/v7/med/threadlist): 参数为 arguments 中的各项文字, 下拉刷新重新读取第一页.
 */
public class ThemeFragment extends ZlzsFragment implements ResultCallback {

	/**
	 * Backs the adapter; showList replaces its contents on each successful load.
	 */
	private final List<ThreadInfo> threads = new ArrayList<>();
	private ThemeAdapter adapter;
	private PullToRefreshListView refreshList;
	/** 建好视图时是否就读取 */
	protected boolean loadOnCreate = true;
	/** 读取列表的地址 */
	protected String listUrl = "https://app.forum.example/zlzs/v7/med/threadlist";

	/**
	 * The arguments given here become the request parameters in loadData.
	 */
	public static ThemeFragment newInstance(Bundle args) {
		ThemeFragment fragment = new ThemeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_luntan_list_layout, container, false);
		refreshList = (PullToRefreshListView) view.findViewById(R.id.fragment_luntan_list_listview);
		adapter = new ThemeAdapter(getActivity(), threads, ZlzsApplication.instance);
		refreshList.getRefreshableView().setAdapter(adapter);
		refreshList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// Takes the item from the ListView's own adapter. When the list has header views,
				// that adapter is the header-aware wrapper, so position still maps to the right
				// thread.
				ThreadInfo thread = (ThreadInfo) parent.getAdapter().getItem(position);
				startActivity(new Intent(getActivity(), LuntanDetailActivity.class).putExtra("tid", thread.getTid()));
			}
		});
		// Only pull-down is enabled, and each pull reloads page 1; there is no paging beyond it.
		refreshList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		refreshList.setOnPullDownListener(new PullToRefreshBase.OnPullDownListener() {
			@Override
			public void onPullDown() {
				loadData();
			}
		});
		if (loadOnCreate) {
			loadData();
		}
		return view;
	}

	/** 读取第一页 */
	public void loadData() {
		HttpParams params = new HttpParams();
		Bundle args = getArguments();
		// Only String values are copied and other argument types are skipped; a null Bundle sends
		// just "page".
		if (args != null) {
			for (String key : args.keySet()) {
				if (args.get(key) instanceof String) {
					params.put(key, args.getString(key));
				}
			}
		}
		params.put("page", "1");
		HttpClient.post(listUrl, params, 0, this);
	}

	@Override
	public void onSuccess(String response, int id) {
		ApiResult result = JSONObject.parseObject(response, ApiResult.class);
		// Only code 200 reaches showList. Any other code shows the server's message and leaves the
		// current list as it was.
		if (result.getCode() == 200) {
			showList(result.getData());
		} else {
			showToast(result.getMsg());
		}
	}

	/** 显示读到的列表 */
	protected void showList(String data) {
		threads.clear();
		// data is parsed as an array of ThreadInfo; clearing first makes a reload replace the old
		// rows.
		threads.addAll(JSONArray.parseArray(data, ThreadInfo.class));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void handleNetErr(Call call, Response response, Exception e, int id) {
		// A null response means no connection at all; otherwise the server answered badly. Each
		// case gets its own message.
		showToast(getString(response == null ? R.string.net_no_connect : R.string.net_connect_bad));
	}

	@Override
	public void onAfter(String response, Exception e, int id) {
		// refreshList is null when a subclass builds its own view without this onCreateView, as
		// ForumPlateFragment does.
		if (refreshList != null) {
			refreshList.resetScroll();
		}
	}

	@Override
	public boolean disableListener() {
		return getActivity() == null;
	}

	@Override
	public void onBefore(BaseRequest request, int id) {
	}

	@Override
	public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {
	}

	@Override
	public void onCacheSuccess(String response, Call call, int id) {
	}

	@Override
	public void onCacheError(Call call, Exception e, int id) {
	}
}
