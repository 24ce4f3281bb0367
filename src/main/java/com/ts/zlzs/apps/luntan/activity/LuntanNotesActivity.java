package com.ts.zlzs.apps.luntan.activity;

import com.ixvivel.http.HttpClient;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsRefreshListActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.message.adapter.NotificationAdapter;
import com.ts.zlzs.bean.message.MessageEntry;
import com.ts.zlzs.apps.luntan.manager.LuntanDataManager;
import com.ts.zlzs.config.AppCache;
import com.ts.zlzs.config.AppConfig;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Paged notice list. Methods: 0 is the first load with a loading view, 1 is the next page and 2 is
 * pull-to-refresh. requestFlags[method] blocks a repeat of the same method while one is pending.
 */
public class LuntanNotesActivity extends BaseZlzsRefreshListActivity {
	private static final int LOAD_INITIAL = 0;
	private static final int LOAD_NEXT = 1;
	private static final int LOAD_REFRESH = 2;
	
	private NotificationAdapter noticeAdapter = null;
	private List<MessageEntry> notes = null;
	protected String userId = null;
	
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.fragment_luntan_list_layout);
		setViews();
	}
	
	@Override
	public void initVariable() {
		super.initVariable();
		notes = new ArrayList<MessageEntry>();
		noticeAdapter = new NotificationAdapter(this, notes);
		userId = AppConfig.getUid(this);
		// Opening the screen clears the unread notice counter, and it is cleared again after the
		// first load succeeds.
		AppCache.noticeCount = 0;
	}
	
	@Override
	public void setTitleViews() {
		titleLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void setViews() {
		super.setViews();
		refreshList = (PullToRefreshListView)contentView.findViewById(R.id.fragment_luntan_list_listview);
		setupRefreshList(refreshList);
		refreshList.setBackgroundResource(R.color.base_color);
		listView.setDividerHeight(1);
		listView.setDivider(getResources().getDrawable(R.drawable.ic_list_item_divide));
		listView.setPadding(0, 0, 0, 0);
		setupEmptyView();
		listView.setAdapter(noticeAdapter);
		sendRequest(LOAD_INITIAL);
	}
	
	protected void setupEmptyView() {
		View emptyView = LayoutInflater.from(this).inflate(R.layout.view_default_empty_layout, null);
		ViewGroup vg = (ViewGroup)listView.getParent();
		vg.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setEmptyView(emptyView);
		// The list's container stays hidden until the first load succeeds in showDataView.
		vg.setVisibility(View.GONE);
	}
	
	@Override
	public void sendRequest(int method, Object... params) {
		super.sendRequest(method, params);
		if (!requestFlags[method]) {
			requestFlags[method] = true;
			switch (method) {
			case LOAD_INITIAL:
				showLoading();
				loadFirstPage(LOAD_INITIAL);
				break;
			case LOAD_NEXT:
				loadNextPage();
				break;
			case LOAD_REFRESH:
				// A refresh while the initial load is still pending only resets the refresh header
				// instead of requesting page 1 a second time.
				if (requestFlags[LOAD_INITIAL]) {
					updateLastRefreshTime(refreshList);
				} else
					loadFirstPage(LOAD_REFRESH);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void loadFirstPage(Object... params) {
		super.loadFirstPage(params);
		// page resets to 1. loadNextPage increments before sending, so later requests ask for
		// pages 2, 3 and so on.
		page = 1;
		HttpClient.post("https://api.forum.example/zlzs/v7/home/noticelist", buildRequest(1), (Integer)params[0], this);
	}

	@Override
	public void loadNextPage(Object... params) {
    	super.loadNextPage(params);
    	setLoadState(1, -1);
    	page += 1;
        HttpClient.post("https://api.forum.example/zlzs/v7/home/noticelist", buildRequest(page), LOAD_NEXT, this);
	}
	
	private HttpParams buildRequest(int pageNo) {
		HttpParams param = new HttpParams();
		param.put("uid", userId);
		param.put("page", String.valueOf(pageNo));
		// pageSize also decides in showDataView whether the last page was reached.
		param.put("limit", String.valueOf(pageSize));
		return param;
	}
	
	@Override
	public void onListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only notices of type "4" open a thread. The bound check ignores positions past the
		// loaded data.
		if (position < notes.size() && "4".equals(notes.get(position).getType())) {
			Intent intent = new Intent(this, LuntanDetailActivity.class);
			intent.putExtra("tid", notes.get(position).getExtension().getTid());
			startActivity(intent);
			AnimationHelper.pushLeftInAndOut(this);
		}
	}
	
	@Override
	public void onScrollStateChange(AbsListView view, int firstVisibleItem,
			int totalItemCount) {
		super.onScrollStateChange(view, firstVisibleItem, totalItemCount);
        // hasMore becomes true once the last page arrives (see showDataView), so next pages are
        // requested only while it is false.
        if (totalItemCount >= notes.size() && !hasMore && !requestFlags[LOAD_NEXT])
        	sendRequest(LOAD_NEXT);
	}

	@Override
	public void handleNetErr(Call call, Response error, Exception e, int method) {
		switch (method) {
		case 0:
			super.handleNetErr(call, error, e, method);
			break;
		case 1:
			// Undoes the increment from loadNextPage so the same page is asked for again.
			setLoadState(2, -1);
			page -= 1;
			break;
		case 2:
			updateLastRefreshTime(refreshList);
			showShortToastRes(R.string.net_connect_bad);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void showDataView(int method, String response) {
		super.showDataView(method, response);
		try {
			List<MessageEntry> mList = LuntanDataManager.getInstance().parseNotices(response);
        	int length = mList.size();
        	
        	// A refresh replaces the list: old entries are cleared before the new page is added.
        	if(method == LOAD_REFRESH) {
        		updateLastRefreshTime(refreshList);//update refresh time
        		notes.clear();
            	hasMore = false;
            	setLoadState(1, -1);
        	}
        	
            if (length > 0) {
            	notes.addAll(mList);
            	// Fewer items than pageSize, or none at all, marks the end of the data. For
            	// example, with pageSize 20 and 7 items returned, hasMore is set true and the load
            	// state becomes 3.
            	if (length < pageSize) {
            		hasMore = true;
            		setLoadState(3, -1);
            	}
            } else {
            	hasMore = true;
            	setLoadState(3, -1);
            }
            noticeAdapter.notifyDataSetChanged();
            if (method == LOAD_INITIAL) {
            	AppCache.noticeCount = 0;
            	((ViewGroup)listView.getParent()).setVisibility(View.VISIBLE);
            }
        } catch (JSONException jsone) {
        	showShortToastRes(R.string.data_maintaining);
            jsone.printStackTrace();
        }
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.net_error_btn)
			sendRequest(LOAD_INITIAL);
		else if (v.getId() == R.id.title_iv_left)
			exitWithAnimation();
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		// Pulling sends the next-page request, while reload is the path that sends a refresh.
		sendRequest(LOAD_NEXT);
	}
	
	@Override
	public void reload(Object... params) {
		super.reload(params);
		sendRequest(LOAD_REFRESH);
	}
	
}
