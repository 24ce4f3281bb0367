/*
 * Shows a pageable list of search hits for one keyword, either forum threads or cases, and opens a
 * tapped hit in an in-app web page. Results passed in at construction are shown at once. When none
 * are passed in, page 1 is fetched with request code 0, and each pull-up fetches the next page
 * with request code 1. onSuccessData replaces the list for code 0 and appends to it for code 1.
 * Load-more stays enabled only while a page comes back full, and a failed load-more steps the page
 * counter back so the retry asks for the same page.
 */
package com.ts.zlzs.ui.index.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.pullableview.PullToRefreshLayout;
import com.ixvivel.libs.views.pullableview.PullableListView;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.forum.SearchItem;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.views.stickyheaderviewpager.ScrollableHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表
 */
public class SearchListFragment extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {

    private PullableListView listView;//可上拉加载更多的列表
    private View rootView;//根视图
    private String type;
    private List<SearchItem> results=new ArrayList<>();
    private PullToRefreshLayout refreshLayout;
    private SearchListFragment.ResultAdapter  resultAdapter;
    private String keyword;
    /**
     * One-based page number. It is raised before each load-more request and lowered again when
     * that request fails.
     */
    private int page=1;
    /**
     * Also serves as the "more pages" test: only a page of exactly 10 items keeps load-more
     * switched on.
     */
    private int pageSize=10;
    /**
     * Needed so the framework can recreate the fragment; type and keyword then come back from the
     * arguments in initVariable, but preset results do not.
     */
    public SearchListFragment(){}

    @SuppressLint("ValidFragment")
    public SearchListFragment(List<SearchItem> data, String type,String keyword) {
        // The items are copied into this fragment's own list, so later appends do not touch the
        // caller's list.
        this.results.addAll(data);
        this.type=type;
        this.keyword=keyword;
        Bundle args=new Bundle();
        args.putString("type",type);
        args.putString("keyword",keyword);
        setArguments(args);
    }

    /**
     * requestCode 0 means a first page that replaces the list; 1 means a further page that is
     * appended.
     */
    private void loadSearchResults(int requestCode){
        String url="https://app.example/v9/forum/search";
        HttpParams params=new HttpParams();
        params.put("type",type);
        params.put("need","0");
        params.put("page",page+"");
        params.put("limit",pageSize+"");
        params.put("words",keyword);
        // The request code passed here is the value that onSuccessData, onCodeError and
        // showLoadError branch on.
        HttpClient.post(url,params,requestCode,this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.adapter_search_result_viewpager, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        setViews();
        return rootView;
    }

    @Override
    protected void initVariable() {
        if (getArguments()!=null){
            type=getArguments().getString("type");
            keyword=getArguments().getString("keyword");
        }
    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.GONE);
    }


    @Override
    protected void setViews() {
        listView=(PullableListView)rootView.findViewById(R.id.act_search_lv);
        listView.setRefresh(false);
        resultAdapter=new ResultAdapter(results);
        // For example, 10 preset items enable load-more, while 7 disable it because no further
        // page can exist.
        if (results!=null && results.size()==pageSize){
            listView.setLoad(true);
        }else {
            listView.setLoad(false);
        }

        listView.setAdapter(resultAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A "bbs" type opens the thread by tid; every other type opens the case by cid.
                if ("bbs".equals(type)){
                    ActivityNavigator.toAPPWeb(getActivity(),"https://app.example/v9/forum/show?tid="+results.get(position).tid,results.get(position).title);
                }else {
                    ActivityNavigator.toAPPWeb(getActivity(),"https://app.example/v9/case/show?cid="+results.get(position).cid,results.get(position).title);
                }
            }
        });
        refreshLayout=(PullToRefreshLayout)rootView.findViewById(R.id.act_search_refresh_view);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                page++;
                loadSearchResults(1);
            }
        });
        // An empty preset list triggers the first fetch, starting again from page 1.
        if (results==null || results.size()==0){
            showLoadingDialog();
            page=1;
            loadSearchResults(0);
        }
    }


    @Override
    public View getScrollableView() {
        return listView;
    }


    @Override
    protected void onSuccessData(int requestCode, String response) {
        JSONObject jsonObject = JSONObject.parseObject(response);
        if (requestCode==0) {
            // Replacing results and handing the same list to the adapter keeps both pointing at
            // one list, which later load-more pages append to.
            results=new ArrayList<>();
            results = JSONArray.parseArray(jsonObject.getJSONArray("list").toJSONString(), SearchItem.class);
            resultAdapter.setData(results);
            if (results!=null && results.size()==pageSize){
                listView.setLoad(true);
            }
        }else if (requestCode==1) {//加载更多
            // The load-more footer is closed before parsing, so it does not stay spinning if the
            // page turns out to be empty.
            refreshLayout.loadmoreFinish(0);
            List<SearchItem> data = JSONArray.parseArray(jsonObject.getJSONArray("list").toJSONString(), SearchItem.class);
            if (data!=null && data.size()>0) {
                for(SearchItem info:data){
                    results.add(info);
                }
                resultAdapter.notifyDataSetChanged();
                // For example, a page of 4 items is appended and then ends paging, while a page of
                // 10 leaves load-more enabled.
                if (data.size()!=pageSize){
                    listView.setLoad(false);//没有更多了
                }
            } else {
                listView.setLoad(false);//没有更多了
            }
        }
    }

    @Override
    protected void onCodeError(int requestCode, String errorMsg) {
        // Only load-more failures are handled; a failed first load leaves the list as it was.
        switch (requestCode) {
            case 1://加载更多
                // Undoes the increment from onLoadMore so the next pull asks for the same page;
                // loadmoreFinish(1) reports the failure.
                page--;
                refreshLayout.loadmoreFinish(1);
                break;

        }
    }

    @Override
    protected void showLoadError(Response errType, int requestCode) {
        switch (requestCode) {
            case 1://加载更多
                // Same rollback as in onCodeError, here for a failure reported as an HTTP response
                // rather than an error code.
                page--;
                refreshLayout.loadmoreFinish(1);
                break;

        }
    }


    /**
     * Holds a reference to the fragment's list rather than a copy, so appended items appear after
     * notifyDataSetChanged.
     */
    class ResultAdapter extends BaseAdapter {
        private List<SearchItem> mData;

        public void setData(List<SearchItem> data) {
            mData = data;
            notifyDataSetChanged();
        }

        ResultAdapter(List<SearchItem> data) {
            mData = data;
        }
        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public SearchItem getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the tag holder, and each row shows only the item title.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SearchListFragment.ResultAdapter.ViewHolder mHolder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.adapter_search_result_list_textview, null);
                mHolder = new SearchListFragment.ResultAdapter.ViewHolder(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (SearchListFragment.ResultAdapter.ViewHolder) convertView.getTag();
            }
            mHolder.nameView.setText(mData.get(position).title);

            return convertView;
        }


        class ViewHolder {
            TextView nameView;

            ViewHolder(View view) {
                nameView=(TextView) view.findViewById(R.id.tv_name);

            }
        }
    }

}
