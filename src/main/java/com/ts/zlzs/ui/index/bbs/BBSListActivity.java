/*
 * Shows one forum board: a header with the board's name, moderators, thread and reply counts, a
 * grid of child boards and a follow toggle, above a swipeable set of thread lists with an "all"
 * tab plus one tab per thread type. setViews sends the first list request (request code 0) with
 * need=1. Its reply fills the header, stores the first page of threads and builds the pager of
 * BBSListFragment tabs once, after which the loaded flag unlocks sorting and posting. Follow and
 * unfollow send the whole followed-board list from app.messageCache, with this board added or
 * removed (codes 1 and 2). A successful follow then fetches this board's data (code 3) and appends
 * it to that cache. Sort choices reach every tab through setOrder.
 */
package com.ts.zlzs.ui.index.bbs;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.views.NOScrollGridView;
import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.search.adapter.SearchPagerAdapter;
import com.ts.zlzs.bean.forum.BBSType;
import com.ts.zlzs.bean.forum.BbsInfo;
import com.ts.zlzs.bean.forum.BbsTopic;
import com.ts.zlzs.bean.forum.ForumBoard;
import com.ts.zlzs.bean.forum.SelectedForum;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.index.search.ScrollAbleFragment;
import com.ts.zlzs.views.stickyheaderviewpager.ScrollableHelper;
import com.ts.zlzs.views.stickyheaderviewpager.ScrollableLayout;
import com.ts.zlzs.views.stickyheaderviewpager.StickyPagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 帖子列表页
 */
public class BBSListActivity extends BaseFragmentActivity {

    /**
     * Board id from the intent's "fid" extra; sent with every request and matched against
     * app.messageCache entries, so setViews relies on it being non-null.
     */
    private String fid;
    /**
     * First page of threads from the code-0 reply; handed to the "all" tab so that tab does not
     * load it again.
     */
    private List<BbsTopic> threadList;
    /**
     * Set by the first code-0 reply; gates the sort popup and publishing, and stops
     * initFragmentPager from running a second time.
     */
    private boolean loaded;
    /**
     * Board header parsed from the reply's "info" object; null until the first reply arrives,
     * which is why the follow branch checks it.
     */
    private BbsInfo bbsInfo;
    private ChildBbsAdapter childAdapter;
    /**
     * This board's entry in app.messageCache, kept so that unfollowing removes that same object
     * from the cache.
     */
    private ForumBoard forum;

    //view

    private TextView sortView, loadView, titleView, masterView,//版主
            themeNumView, replyNumView, moreView;
    private RelativeLayout childBbsLayout;
    private ImageView attentionView;

    /**
     * While expanded is true the child grid shows at most two boards (see getCount); attended is
     * true while this board is in app.messageCache.
     */
    private boolean expanded = true, attended;

    private ScrollableLayout scrollableLayout;
    private StickyPagerSlidingTabStrip pagerStrip;
    private ViewPager viewPager;
    /**
     * Index 0 is the "all" tab, followed by one tab per thread type in the order bbsInfo.types
     * lists them.
     */
    private ArrayList<ScrollAbleFragment> fragments;
    private PopupWindow sortPopup;
    /**
     * Current sort key sent as the "order" parameter; setViews sets it to "newthread" before the
     * first request.
     */
    private String order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_bbs_list);
        // Runs after setContentLayout so that the findViewById lookups in setViews find the
        // inflated views.
        setViews();
    }

    @Override
    protected void initVariable() {
        fid = getIntent().getStringExtra("fid");
    }

    @Override
    protected void setTitleViews() {
        // The layout has its own title row (back, sort and publish views are wired in setViews),
        // so the shared title layout is hidden.
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        //排序
        sortView = (TextView) findViewById(R.id.act_bbs_list_title_sort);
        loadView = (TextView) findViewById(R.id.act_bbs_list_load_view);

        titleView = (TextView) findViewById(R.id.act_bbs_list_tv_title);
        masterView = (TextView) findViewById(R.id.act_bbs_list_tv_master);
        themeNumView = (TextView) findViewById(R.id.act_bbs_list_tv_theme_num);
        //回复数
        replyNumView = (TextView) findViewById(R.id.act_bbs_list_tv_reply_num);
        moreView = (TextView) findViewById(R.id.act_bbs_list_more);
        attentionView = (ImageView) findViewById(R.id.act_bbs_list_attenction);

        childBbsLayout = (RelativeLayout) findViewById(R.id.act_bbs_list_child_bbs_rl);

        //子版块

        NOScrollGridView childBbsGridView = (NOScrollGridView) findViewById(R.id.act_bbs_list_gv_child_bbs);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        pagerStrip = (StickyPagerSlidingTabStrip) findViewById(R.id.pagerStrip);

        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);


        // The activity itself is the listener, so these clicks arrive in onViewClick keyed by view
        // id.
        sortView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        attentionView.setOnClickListener(this);
        findViewById(R.id.act_bbs_list_title_iv_left).setOnClickListener(this);
        findViewById(R.id.act_bbs_list_title_tv_right).setOnClickListener(this);
        childAdapter = new ChildBbsAdapter();
        childBbsGridView.setAdapter(childAdapter);
        childBbsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a child board opens another instance of this screen for that child's
                // fid.
                ActivityNavigator.toBBSList(BBSListActivity.this, childAdapter.getItem(i).fid);
            }
        });
        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
            }
        });
        pagerStrip.setTabTextTopBottomPadding(DensityUtil.dip2px(this, 10));
        //默认最新发表
        order = "newthread";
        // First request: need=1 also asks for the board header, which the code-0 reply reads from
        // "info"; type "0", page 1 and a limit of 10 fetch the first ten threads for the "all"
        // tab.
        HttpParams params = new HttpParams();
        params.put("fid", fid, new boolean[0]);
        //第一次请求列表 1，点击头部tab请求列表 0
        params.put("need", "1", new boolean[0]);
        params.put("type", "0", new boolean[0]);
        params.put("page", "1", new boolean[0]);
        params.put("limit", "10", new boolean[0]);
        params.put("order", order, new boolean[0]);
        HttpClient.post("https://api.forum.example/v9/forum/list", params, 0, this);
        // Linear scan of the followed-board cache. The first entry with this fid marks the board
        // as followed and is kept in forum so that a later unfollow can remove it.
        for (int i = 0; i < app.messageCache.size(); i++) {
            if (fid.equals(app.messageCache.get(i).fid)) {
                attended = true;
                forum = app.messageCache.get(i);
                updateAttentionIcon();
                break;
            }
        }
    }

    //排序，刷新列表
    private void setOrder(String order) {
        // Choosing the current order does nothing. Otherwise every tab receives the new order;
        // each tab reloads at once only if it is visible and defers the reload otherwise. The cast
        // holds because initFragmentPager only creates BBSListFragment instances.
        if (!order.equals(this.order)) {
            this.order = order;
            if (fragments != null) {
                for (int i = 0; i < fragments.size(); i++) {
                    ((BBSListFragment) fragments.get(i)).upDataOrder(order);
                }
            }
        }
    }

    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.act_bbs_list_title_sort:
                // Sorting is ignored until the first reply has built the tabs.
                if (loaded) showSortPopup(sortView);
                break;
            case R.id.act_bbs_list_title_iv_left:
                finish();
                break;
            case R.id.act_bbs_list_title_tv_right:
                // Publishing needs bbsInfo.types and typerequired, so it waits for the first load;
                // a user who is not logged in goes to the login screen instead.
                if (loaded) {
                    if (app.isLoggedIn)
                        ActivityNavigator.toPublishBBS(BBSListActivity.this, fid, bbsInfo.types, bbsInfo.typerequired);
                    else ActivityNavigator.toLogin(BBSListActivity.this);
                } else
                    showToast("加载完毕才可以发布帖子哦~");
                break;
            case R.id.act_bbs_list_attenction:
                // Unfollow is refused while at most one board is cached. The payload lists every
                // cached board except this one, skipping boards whose getFixed() is 1; the reply
                // comes back as code 1.
                if (attended) {
                    if (app.messageCache.size() <= 1) {
                        showToast("再取消关注就都没啦");
                        return;
                    }
                    showLoadingDialog();
                    HttpParams params = new HttpParams();
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < app.messageCache.size(); i++) {
                        ForumBoard f = app.messageCache.get(i);
                        if (!f.fid.equals(fid) && f.getFixed() != 1) {
                            JSONObject o = new JSONObject();
                            o.put("fid", f.fid);
                            o.put("name", f.name);
                            array.add(o);
                        }
                    }
                    params.put("data", array.toJSONString(), new boolean[0]);
                    HttpClient.post("https://api.forum.example/v9/forum/attention_update", params, 1, this);

                } else {
                    // Follow needs bbsInfo for this board's fid and name. The payload holds the
                    // cached boards whose getFixed() is not 1, with this board appended last; the
                    // reply comes back as code 2.
                    if (bbsInfo == null) break;
                    showLoadingDialog();
                    HttpParams params = new HttpParams();
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < app.messageCache.size(); i++) {
                        ForumBoard f = app.messageCache.get(i);
                        if (f.getFixed() != 1) {
                            JSONObject o = new JSONObject();
                            o.put("fid", f.fid);
                            o.put("name", f.name);
                            array.add(o);
                        }
                    }
                    JSONObject object = new JSONObject();
                    object.put("fid", bbsInfo.fid);
                    object.put("name", bbsInfo.name);
                    array.add(object);
                    params.put("data", array.toJSONString(), new boolean[0]);
                    HttpClient.post("https://api.forum.example/v9/forum/attention_update", params, 2, this);
                }
                break;
            case R.id.act_bbs_list_more:
                // expanded true caps the grid at two items. Toggling it flips the label and arrow,
                // and notifyDataSetChanged makes getCount re-evaluate; with five children the grid
                // goes from two shown to five shown.
                if (expanded) {
                    expanded = false;
                    moreView.setText("收回");
                    moreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                } else {
                    expanded = true;
                    moreView.setText("更多");
                    moreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                }
                childAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onSuccessData(int requestCode, String response) {
        super.onSuccessData(requestCode, response);
        // Code 0: parse the header, load the banner image named after fid, and fill the header
        // texts, with the counts coloured through Html font tags.
        if (requestCode == 0) {
            JSONObject object = JSONObject.parseObject(response);
            bbsInfo = JSONObject.parseObject(object.getJSONObject("info").toJSONString(), BbsInfo.class);
            ImageLoader.getInstance().displayImage("http://img.forum.example/img/" + fid + ".jpg", (ImageView) findViewById(R.id.act_bbs_list_image), app.imageDisplayOptions);
            titleView.setText(bbsInfo.name);
            masterView.setText(String.format("版主:%s", bbsInfo.moderators));
            themeNumView.setText(Html.fromHtml(String.format("总主题：<font color=\"#ff7800\">%s</font>　今日：<font color=\"#ff7800\">%s</font>", bbsInfo.threads, bbsInfo.todaythreads)));
            replyNumView.setText(Html.fromHtml(String.format("总回复：<font color=\"#ff7800\">%s</font>　今日：<font color=\"#ff7800\">%s</font>", bbsInfo.posts, bbsInfo.todayposts)));
            // A board with no children hides the whole child section. With one or two children the
            // capped grid already shows them all, so act_bbs_list_fl is made INVISIBLE, which
            // keeps its space in the layout.
            if (bbsInfo.children == null || bbsInfo.children.size() == 0) {
                childBbsLayout.setVisibility(View.GONE);
            } else {
                childAdapter.setData(bbsInfo.children);
                if (bbsInfo.children.size() < 3) {
                    findViewById(R.id.act_bbs_list_fl).setVisibility(View.INVISIBLE);
                }
            }
            // threadList must be set before initFragmentPager runs, because the "all" tab is built
            // from it.
            threadList = JSONArray.parseArray(object.getJSONArray("list").toJSONString(), BbsTopic.class);
            if (bbsInfo.type.equals("sub"))
                findViewById(R.id.rl_content).setVisibility(View.GONE);
            // Only the first successful load builds the pager; a later code-0 reply would only
            // refresh the header.
            if (!loaded)
                initFragmentPager(viewPager, pagerStrip, scrollableLayout, bbsInfo.types);

            // Hiding the load view and setting loaded come last, after the header and tabs are
            // ready.
            loadView.setVisibility(View.GONE);
            loaded = true;

        } else if (requestCode == 1) {
            // Code 1, unfollow succeeded: the cached entry is removed if this screen knows it.
            attended = false;
            updateAttentionIcon();
            if (forum != null)
                app.messageCache.remove(forum);
            showToast("已取消关注");
        } else if (requestCode == 2) {
            // Code 2, follow succeeded: this board's full data is then requested under code 3
            // using the "fids" parameter.
            attended = true;
            updateAttentionIcon();
            //查询单个板块信息
            showLoadingDialog();
            HttpParams params = new HttpParams();
            params.put("fids", fid, new boolean[0]);
            HttpClient.post("https://api.forum.example/v9/forum/attention_data", params, 3, this);
            showToast("已添加关注");
        } else if (requestCode == 3) {
            // Code 3: the reply is an array, and its first element becomes the ForumBoard. The
            // name is taken from the header and the entry is added to the cache, so the scan in
            // setViews finds this board on later visits.
            forum = JSONObject.parseObject(JSONArray.parseArray(response).getJSONObject(0).toJSONString(), ForumBoard.class);
            forum.name = new String(bbsInfo.name);
            app.messageCache.add(forum);
        }
    }

    @Override
    protected void onCodeError(int requestCode, String response) {
        super.onCodeError(requestCode, response);
        // Code 0 failure shows an error text in the load view. Code 3 failure still caches a
        // minimal ForumBoard built from fid and the header name, so the board keeps counting as
        // followed.
        if (requestCode == 0) {
            loadView.setText("加载失败");
        } else if (requestCode == 3) {
            forum = new ForumBoard(fid, "0", bbsInfo.name, null);
            app.messageCache.add(forum);
        } else super.onCodeError(requestCode, response);
    }

    @Override
    protected void showLoadError(Response info, int requestCode) {
        super.showLoadError(info, requestCode);
        if (requestCode == 0) {
            // Network failure mirrors onCodeError: code 0 shows a slow-network message, and code 3
            // caches the same minimal ForumBoard.
            loadView.setText("网络加载较慢");
        } else if (requestCode == 3) {
            forum = new ForumBoard(fid, "0", bbsInfo.name, null);
            app.messageCache.add(forum);
        } else super.showLoadError(info, requestCode);
    }

    //fragment

    public void initFragmentPager(ViewPager viewPager, StickyPagerSlidingTabStrip pagerStrip, ScrollableLayout scrollableLayout, List<BBSType> tabs) {
        // Each thread type gets a tab with a null list, so that tab loads its own data. The "all"
        // tab, with threadList and type "0", is then inserted at index 0 of both lists, keeping
        // titles and fragments aligned. For types [A, B] the tabs are all, A, B; with no types the
        // strip is hidden and only "all" remains.
        ArrayList<String> titles = new ArrayList<>();
        fragments = new ArrayList<>();
        if (tabs == null || tabs.size() == 0)
            pagerStrip.setVisibility(View.GONE);
        else {
            for (int i = 0; i < tabs.size(); i++) {
                fragments.add(new BBSListFragment(null, tabs.get(i).id, fid, order));
                titles.add(tabs.get(i).name);
            }
        }
        titles.add(0, "全部");
        fragments.add(0, new BBSListFragment(threadList, "0", fid, order));
        viewPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager(), fragments, titles));
        // The sticky header layout scrolls whichever fragment is its current container; this
        // starts at tab 0, and onPageSelected keeps it in step with the visible page.
        scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(0));
        pagerStrip.setViewPager(viewPager);
        pagerStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(i));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * The popup is built once and reused. Width -1 and height -2 are MATCH_PARENT and
     * WRAP_CONTENT. Each option sets the sort label, applies its order key through setOrder and
     * dismisses the popup.
     */
    private void showSortPopup(View view) {
        if (sortPopup == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.layout_bbs_sort_popupwindow, null);
            sortPopup = new PopupWindow(popupView, -1, -2);

            popupView.findViewById(R.id.bbs_sort_newest).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortView.setText("最新发布");
                    setOrder("newthread");
                    if (sortPopup != null && sortPopup.isShowing()) {
                        sortPopup.dismiss();
                    }
                }
            });
            popupView.findViewById(R.id.bbs_sort_last_reply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortView.setText("最新回复");
                    setOrder("newpost");
                    if (sortPopup != null && sortPopup.isShowing()) {
                        sortPopup.dismiss();
                    }
                }
            });
            popupView.findViewById(R.id.bbs_sort_hot).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortView.setText("热门主题");
                    setOrder("hotthread");
                    if (sortPopup != null && sortPopup.isShowing()) {
                        sortPopup.dismiss();
                    }
                }
            });

            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_white, 0);
                }
            });
            // Focusable, outside-touchable and a background drawable together let a tap outside
            // close the popup; the dismiss listener then restores the down arrow.
            sortPopup.setFocusable(true);
            sortPopup.setOutsideTouchable(true);
            sortPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        // The up arrow marks the open state until onDismiss resets it.
        sortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_white, 0);
        sortPopup.showAsDropDown(view);
    }


    /**
     * The icon reflects attended; every change to attended is followed by a call to this method.
     */
    private void updateAttentionIcon() {
        if (attended)
            attentionView.setImageResource(R.drawable.ic_bbs_attention_selected);
        else
            attentionView.setImageResource(R.drawable.ic_clinic_label_add);
    }

    /**
     * Adapter for the child-board grid. Its item count depends on the activity's expanded flag, so
     * notifyDataSetChanged must be called whenever that flag changes.
     */
    class ChildBbsAdapter extends BaseAdapter {
        private List<SelectedForum> items;
        private LayoutInflater inflater;

        public ChildBbsAdapter() {
            inflater = getLayoutInflater();
        }

        public void setData(List<SelectedForum> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (items == null) return 0;
            // While expanded is true, one child shows one cell and any larger number shows the
            // first two; otherwise every child is shown.
            if (expanded) return items.size() < 2 ? 1 : 2;
            else return items.size();
        }

        @Override
        public SelectedForum getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_bbs_list_child_bbs, null);
            }
            TextView nameView = (TextView) view.findViewById(R.id.adapter_bbs_list_bbs_child_tv);
            nameView.setText(items.get(i).name);
            View divider = view.findViewById(R.id.adapter_bbs_list_bbs_child_line);
            // The divider is hidden on odd indexes and on the last item. With three items, index 0
            // shows it, and indexes 1 and 2 hide it.
            if ((i + 1) % 2 == 0 || i == items.size() - 1)
                divider.setVisibility(View.GONE);
            else divider.setVisibility(View.VISIBLE);
            return view;
        }
    }

}
