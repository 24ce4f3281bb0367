/*
 * Shows one forum board: a header with the board's details, a collect toggle, a rotating ad banner
 * and thread-type tabs, above a paged list of threads. sendRequest builds the shared HttpParams
 * (uid, fid, filter or type id, limit) and routes request codes 0–2 to the first-page, next-page
 * and re-request loaders, 3 to the collect toggle and 4 to the ad request. Each HTTP response
 * comes back through showDataView, or through handleNetErr on failure, under the same code.
 * requestFlags, indexed by these codes, keep page loads from overlapping. The sort popup and the
 * type tabs both change the filter and reload page one, while currentPage and hasMore drive
 * loading more on scroll.
 */
package com.ts.zlzs.apps.luntan.activity;

import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.struct2.bitmap.ImageCache;
import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.libs.util.ScreenInfo;
import com.ts.zlzs.BaseZlzsRefreshListActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.APPWebActivity;
import com.ts.zlzs.apps.account.activity.UserLoginActivity;
import com.ts.zlzs.apps.luntan.adapter.LuntanAdBannerAdapter;
import com.ts.zlzs.forum.adapter.ThemeAdapter;
import com.ts.zlzs.apps.luntan.bean.ThreadtypeBean;
import com.ts.zlzs.forum.ThreadInfo;
import com.ts.zlzs.apps.luntan.bean.LuntanForumInfoBean;
import com.ts.zlzs.apps.luntan.manager.LuntanDataManager;
import com.ts.zlzs.apps.news.activity.TopicActivity;
import com.ts.zlzs.apps.yikao.adapter.TypeFilterAdapter;
import com.ts.zlzs.apps.yingyong.bean.AdBean;
import com.ts.zlzs.apps.yingyong.manager.AdManager;
import com.ts.zlzs.config.AppConfig;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.AppUtils;
import com.ts.zlzs.view.PositionIndicator;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 论坛版区帖子列表页面
 */
public class LunTanListActivity extends BaseZlzsRefreshListActivity implements RadioGroup.OnCheckedChangeListener, LuntanAdBannerAdapter.LuntanAdClickListener {
    /**
     * 请求codes
     */
    private final static int FILTER_TID = 0;
    //最后回复
    private final static int FILTER_LASTPOST = 1;
    //精华帖子
    private final static int FILTER_DIGEST = 2;
    //热门帖子
    private final static int FILTER_HEATS = 3;
    /**
     * The FILTER_ values above are sortType values and also positions in sortOptions; this 4 is
     * instead a request code, which like codes 0–3 is passed to HttpClient.post, indexes
     * requestFlags and comes back as the type in showDataView and handleNetErr.
     */
    private final static int ACTION_ADVERTISE = 4;
    
    //分页每页的条数
    private static final String PAGE_LIMIT = "20";
    //头部论坛logo
    private ImageView logoImageView;
    //收藏按钮
    private Button collectButton;
    //收藏提示文字
    private TextView collectText;
    //标题
    private TextView forumNameText;
    //论坛版区主题数
    private TextView themeNumText;
    //论坛版区回复数
    private TextView replyNumText;
    //版主
    private TextView moderatorText;
    //论坛版区简介
    private TextView introductionText;
    //广告区域
    private RelativeLayout adContainer;
    //主题分类标签
    private HorizontalScrollView tabScrollView;
    /**
     * Holds one RadioButton per thread type plus an "all" button; each type button's id is its
     * index into threadTypes, and the "all" button's id equals threadTypes.size().
     */
    private RadioGroup tabRadioGroup;
    // 头部控件头
    private View headerView;
    //指示器
    PositionIndicator headerIndicator;
    //广告
    ViewPager headerViewPager;
    //排序筛选弹出列表
    ListView popupListView;
    //适配器
    private ThemeAdapter threadAdapter;
    //分页页码
    private int currentPage = 1;
    //主题分类是否已加载
    private boolean forumInfoLoaded = false;
    /**
     * 是否有精华帖
     */
    private boolean isDigestOnly;
    //筛选贴子
    int sortType;
    //筛选选项
    private List<String> sortOptions;
    //本地缓存图片类
    private ImageCache imageDisplayer;
    //数据结果
    private List<ThreadInfo> threadList = new ArrayList<ThreadInfo>();
    /**
     * Replaced by the parsed list in showThreadTypes and also handed to the new-post screen;
     * onCheckedChanged indexes it with the checked button id.
     */
    private ArrayList<ThreadtypeBean> threadTypes = new ArrayList<ThreadtypeBean>();
    
    /**
     * 参数
     */
    //论坛id
    private String forumId;
    //主题分类id
    private String typeId;
    /**
     * Starts from the "is_collect" extra, is overwritten by the server's flag on every first-page
     * load, and is flipped locally after a successful collect request; sendRequest(3) reads it to
     * choose "add" or "remove".
     */
    private boolean isCollected;
    int unusedIndex = 0;
    boolean unusedFlag = false;
    //PopupView是否显示
    boolean popupShown = false;
    
    /**
     * 头部广告轮播Handler
     */
    Handler uiHandler = new HeaderRefreshHandler(this);
    
    /**
     * Two separate requests start here: code 0 fetches page one together with the board details
     * that fill the header, and the ad request fills the banner; each is handled by its own branch
     * of showDataView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_common_refresh_listview_layout);
        setViews();
        sendRequest(0, new Object[0]);
        sendRequest(ACTION_ADVERTISE);
    }
    
    /**
     * Reads the board id ("fid") and the starting collect flag from the launching intent; the
     * adapter is bound to threadList, which the page loads later change in place, and thumbnails
     * come from the "img_small" cache.
     */
    @Override
    public void initVariable() {
        super.initVariable();
        Intent intent = getIntent();
        forumId = intent.getStringExtra("fid");
        isCollected = intent.getBooleanExtra("is_collect", false);
        threadAdapter = new ThemeAdapter(this, threadList, ZlzsApplication.instance);
        //图片加载缓存
        ImageCacheManager cacheManager = ImageCacheManager.getInstance(this);
        imageDisplayer = cacheManager.getCache("img_small");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        imageDisplayer.resume();
    }
    
    /**
     * The right title item becomes the new-post button with a 35×35 px icon, and the centre title
     * opens the sort popup; its text starts as the first sort option, matching sortType 0.
     */
    @Override
    public void setTitleViews() {
        super.setTitleViews();
        //添加标题栏右侧创建帖子按钮和筛选按钮
        titleRightText.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.luntan_iiyi_tiezi_post_new);
        drawable.setBounds(0, 0, 35, 35);
        titleRightText.setCompoundDrawables(null, null, drawable, null);
        Drawable drawableR = getResources().getDrawable(R.drawable.ic_arrows_down);
        drawableR.setBounds(0, 0, drawableR.getMinimumWidth(), drawableR.getMinimumHeight());
        titleText.setCompoundDrawables(null, null, drawableR, null);
        titleText.setText("最新发表");
        titleText.setOnClickListener(this);
    }
    
    /**
     * The list stays hidden until the first page arrives, when showDataView type 0 makes it
     * visible. The header is added before setAdapter so it sits at list position 0, which
     * onListItemClick relies on.
     */
    @Override
    public void setViews() {
        super.setViews();
        refreshList = (PullToRefreshListView) findViewById(R.id.activity_common_refresh_listview_layout_lv);
        refreshList.setVisibility(View.GONE);
        refreshList.setBackgroundResource(R.color.white);
        setupRefreshList(refreshList);
        //设置header的view
        headerView = LayoutInflater.from(this).inflate(R.layout.view_luntan_list_header_layout, null);
        //指示器
        headerIndicator = (PositionIndicator) headerView.findViewById(R.id.view_luntan_list_header_layout_lht_indicator);
        headerIndicator.setIndicatorRes(R.drawable.ic_luntan_lht_white_select, R.drawable.ic_luntan_lht_white_un_select);
        //论坛版区的logo
        logoImageView = (ImageView) headerView.findViewById(R.id.view_luntan_list_header_layout_logo_iv);
        //收藏按钮
        collectButton = (Button) headerView.findViewById(R.id.view_luntan_list_header_layout_collect_btn);
        collectText = (TextView) headerView.findViewById(R.id.tv_luntan_list_header_layout_collect);
        collectButton.setOnClickListener(this);
        //标题
        forumNameText = (TextView) headerView.findViewById(R.id.view_luntan_list_header_layout_title_tv);
        //主题数
        themeNumText = (TextView) headerView.findViewById(R.id.view_luntan_list_header_layout_theme_num_tv);
        //回复数
        replyNumText = (TextView) headerView.findViewById(R.id.view_luntan_list_header_layout_replay_num_tv);
        //广告区域
        adContainer = (RelativeLayout) headerView.findViewById(R.id.view_luntan_list_header_layout_lht_rl);
        //简介内容
        introductionText = (TextView) headerView.findViewById(R.id.view_luntan_list_header_layout_introduction_tv);
        //版主
        moderatorText = (TextView) headerView.findViewById(R.id.view_luntan_list_header_layout_banzhu_tv);
        //viewpager
        headerViewPager = (ViewPager) headerView.findViewById(R.id.view_luntan_list_header_title_viewpager);
        // Keeps the dot indicator in step with the banner page, whether the user swipes or the
        // handler advances it.
        headerViewPager.setOnPageChangeListener(new HeaderPageChangeListener(this));
        //主题分类标签栏
        tabScrollView = (HorizontalScrollView) headerView.findViewById(R.id.view_luntan_list_header_tilte_scroll);
        tabRadioGroup = (RadioGroup) headerView.findViewById(R.id.view_luntan_list_header_title_liner);
        // 初始化头部收藏状态
        updateCollectState(isCollected);
        //添加头部
        listView.addHeaderView(headerView);
        //设置适配器
        listView.setAdapter(threadAdapter);
        
        //版区帖子排序listview筛选弹出层
        popupListView = (ListView) findViewById(R.id.view_luntan_list_pop_layout_lv);
        popupListView.setOnItemClickListener(new ListItemClickListener(this));
    }
    
    /**
     * Request code 0 is the new-post screen started from the title's right button; on success page
     * one is re-requested as code 2, which shows no loading dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //发帖返回后再次刷新列表
        if (RESULT_OK == resultCode && 0 == requestCode) {
            sendRequest(2, new Object[0]);
        }
    }
    
    //显示论坛信息到顶部
    private void showForumInfo(LuntanForumInfoBean forumBean) {
        // Runs on every first-page load, so the header, collect state and sort options follow the
        // latest response; sortOptions is built here, so it exists before any tab or popup reads
        // it.
        isCollected = forumBean.isCollected;
        isDigestOnly = forumBean.hasDigest;
        updateCollectState(isCollected);
        //标题
        forumNameText.setText(forumBean.name);
        titleRightText.setVisibility(View.VISIBLE);
        //版主
        if (!TextUtils.isEmpty(forumBean.moderator)) {
            moderatorText.setText(new StringBuilder().append(getString(R.string.luntan_topic_owner)).append(forumBean.moderator).toString());
        } else {
            moderatorText.setVisibility(View.INVISIBLE);
        }
        //回复数
        String replayNumStr = getString(R.string.luntan_reply_and_today_reply);
        String replayNumValue = forumBean.replyCount;
        String replayNumValueStr = getString(R.string.luntan_today_topic);
        String replayNumValue2 = forumBean.todayReplyCount;
        // Each count is wrapped in orange font tags and the two parts are separated by four
        // non-breaking spaces, then rendered through Html.fromHtml.
        String replayNumData = new StringBuilder().append(replayNumStr).
                append("<font color=\"#ff7800\">").
                append(replayNumValue).append("</font>").
                append("&nbsp;&nbsp;&nbsp;&nbsp;").
                append("<font\">").append(replayNumValueStr).
                append("<font color=\"#ff7800\">").
                append(replayNumValue2).
                append("</font>").toString();
        replyNumText.setText(Html.fromHtml(replayNumData));
        //主题量
        String topicNumStr = getString(R.string.luntan_topic_and_today_topic);
        String topicNumValue = forumBean.topicCount;
        String topicNumValueStr = getString(R.string.luntan_today_topic);
        String topicNumValue2 = forumBean.todayTopicCount;
        String topicNumData = new StringBuilder().append(topicNumStr).
                append("<font color=\"#ff7800\">").append(topicNumValue).
                append("</font>").
                append("&nbsp;&nbsp;&nbsp;&nbsp;").append("<font\">").
                append(topicNumValueStr).
                append("<font color=\"#ff7800\">").
                append(topicNumValue2).
                append("</font>").
                toString();
        themeNumText.setText(Html.fromHtml(topicNumData));
        //图片加载
        if (forumId != null) {
            // The logo URL is built from the board id alone, with the default image passed as the
            // placeholder.
            imageDisplayer.display(logoImageView, "http://img.forum.example/img/zlzs/" + forumId + ".jpg", R.drawable.ic_default_img_big);
        } else {
            logoImageView.setImageResource(R.drawable.ic_default_img_big);
        }
        //简介
        if (!TextUtils.isEmpty(forumBean.introduction)) {
            introductionText.setText(Html.fromHtml(forumBean.introduction));
        } else {
            introductionText.setVisibility(View.GONE);
        }
        //筛选框
        sortOptions = new ArrayList<String>();
        // Positions in this list are sortType values: without digest threads it holds latest, last
        // reply and hot, so the hot option sits at index 2.
        sortOptions.add("最新发表");
        sortOptions.add("最后回复");
        if (isDigestOnly) {
            sortOptions.add("只看精华");
        }
        sortOptions.add("只看热门");
    }
    
    /**
     * A null or empty list hides the tab bar and leaves threadTypes unchanged. Otherwise the loop
     * runs one extra time (i == size) to make the "all" button, which is checked and inserted at
     * index 0 so it shows first; e.g. with 3 types, ids 0, 1, 2 are the types and id 3 is "all".
     */
    private void showThreadTypes(ArrayList<ThreadtypeBean> threadTypeList) {
        if (null == threadTypeList || threadTypeList.size() <= 0) {
            tabRadioGroup.setVisibility(View.GONE);
            return;
        }
        threadTypes = threadTypeList;
        int padding_bottom = getResources().getDimensionPixelSize(R.dimen.dimen_5);
        int padding_top = getResources().getDimensionPixelSize(R.dimen.dimen_5);
        tabRadioGroup.removeAllViews();
        for (int i = 0; i <= threadTypeList.size(); i++) {
            RadioButton btn_cur = new RadioButton(this);
            btn_cur.setBackgroundResource(R.drawable.bg_tiezi_list_radio_button);
            btn_cur.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            btn_cur.setId(i);
            btn_cur.setTextSize(16);
            btn_cur.setTextColor(getResources().getColor(R.color.color_text_medicate_tab));
            LinearLayout.LayoutParams r_vgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            btn_cur.setLayoutParams(r_vgLayoutParams);
            btn_cur.setPadding(padding_bottom, padding_top, padding_bottom, padding_top);
            if (i < threadTypeList.size()) {
                btn_cur.setText(threadTypeList.get(i).typeName);
                tabRadioGroup.addView(btn_cur);
            } else {
                // Checked before setOnCheckedChangeListener is called below, so building the tabs
                // does not trigger a reload.
                btn_cur.setChecked(true);
                btn_cur.setText(R.string.luntan_iiyi_all);
                tabRadioGroup.addView(btn_cur, 0);
            }
        }
        tabRadioGroup.setOnCheckedChangeListener(this);
    }
    
    /**
     * uid goes with every request. Codes 0–2 share the thread-list parameters; a non-empty typeId
     * takes precedence over sortType, so the sort choice is ignored while a type tab is selected.
     * A code outside 0–4 fills parameters but sends nothing.
     */
    @Override
    public void sendRequest(int requestCode, Object... params) {
        super.sendRequest(requestCode, params);
        HttpParams rParams = new HttpParams();
        rParams.put("uid", AppConfig.getUid(getApplicationContext()));
        if (requestCode != 3 && requestCode != ACTION_ADVERTISE) {
            rParams.put("fid", forumId);
            if (!TextUtils.isEmpty(typeId)) {
                rParams.put("filter", "type");
                rParams.put("typeid", typeId);
            } else {
                switch (sortType) {
                    case FILTER_TID:
                        rParams.put("filter", "tid");
                        break;
                    case FILTER_LASTPOST:
                        rParams.put("filter", "lastpost");
                        break;
                    // Index 2 means digest only when the board has digest threads; otherwise it is
                    // the hot option. E.g. no digest and the user picks hot: sortType 2 gives
                    // "heats". With digest, hot is index 3 and reaches FILTER_HEATS.
                    case FILTER_DIGEST:
                        if (isDigestOnly) {
                            rParams.put("filter", "digest");
                            break;
                        } else {
                            rParams.put("filter", "heats");
                            break;
                        }
                    case FILTER_HEATS:
                        rParams.put("filter", "heats");
                        break;
                    default:
                        rParams.put("filter", "tid");
                        break;
                }
                
            }
            //每页返回的条数
            rParams.put("limit", PAGE_LIMIT);
            switch (requestCode) {
                //刷新
                case 0:
                    loadFirstPage(rParams);
                    break;
                //加载更多
                case 1:
                    loadNextPage(rParams);
                    break;
                //重新请求第一页
                case 2:
                    requestFirstPage(rParams);
                    break;
                default:
                    break;
            }
        } else if (requestCode == 3) {
            //收藏论坛
            if (isCollected) {
                // The action comes from the state before the call; showDataView flips isCollected
                // only after the server answers.
                rParams.put("action", "remove");
            } else {
                rParams.put("action", "add");
            }
            rParams.put("fid", forumId);
            requestFlags[requestCode] = true;
            HttpClient.post("https://app.forum.example/zlzs/v7/med/collect", rParams, 3, this);
        } else if (requestCode == ACTION_ADVERTISE) {
            //请求论坛的广告
            rParams.put("sort", "1");
            requestFlags[requestCode] = true;
            HttpClient.post("https://app.forum.example/zlzs/v7/med/advertise", rParams, ACTION_ADVERTISE, this);
        }
    }
    
    /**
     * type is the request code given to HttpClient.post, and method is the response text handed to
     * the parsers. Each branch catches its own exceptions, so a bad response only logs a stack
     * trace.
     */
    @Override
    protected void showDataView(int type, String method) {
        super.showDataView(type, method);
        switch (type) {
            case 0:
                try {
                    refreshList.setVisibility(View.VISIBLE);
                    onFirstPageLoaded(method);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    onNextPageLoaded(method);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    onRefreshLoaded(method);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    if (isCollected) {
                        //取消收藏
                        showShortToastRes(R.string.collect_cancel_success);
                        isCollected = false;
                    } else {
                        showShortToastRes(R.string.collect_success);
                        isCollected = true;
                    }
                    updateCollectState(isCollected);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_ADVERTISE:
                try {
                    adContainer.setVisibility(View.VISIBLE);
                    // The ad area keeps a 640:220 ratio to the screen width; e.g. a 1080 px wide
                    // screen gives 1080 × 220 / 640 = 371.25, truncated to 371 px.
                    float adContainerHeight = (220 * ScreenInfo.getInstance(this).screenWidth) / 640f;
                    LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) adContainerHeight);
                    adContainer.setLayoutParams(containerParams);
                    RelativeLayout.LayoutParams headerViewPage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    headerViewPager.setLayoutParams(headerViewPage);
                    //写入广告
                    List<AdBean> mData = AdManager.getInstance().parseAds(method);
                    LuntanAdBannerAdapter adViewAdapter = new LuntanAdBannerAdapter(this, mData, this);
                    headerViewPager.setAdapter(adViewAdapter);
                    // The indicator is set up only when there are ads, but the rotation below
                    // starts either way; the handler advances pages only when there are at least
                    // two.
                    if (mData.size() > 0) {
                        headerIndicator.setCount(mData.size());
                        headerIndicator.setCurrentPosition(0);
                    }
                    //自动切换banner
                    uiHandler.sendEmptyMessageDelayed(0, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    
    private void updateCollectState(boolean isCollected) {
        //更新头部收藏状态
        if (isCollected) {
            collectButton.setBackgroundResource(R.drawable.ic_luntan_tiezi_collect_new);
            collectText.setText("已收藏");
        } else {
            collectButton.setBackgroundResource(R.drawable.ic_luntan_tiezi_uncollect_new);
            collectText.setText("未收藏");
        }
    }
    
    /**
     * Handles the code 2 response: resets the page counter to 1, then treats the data exactly like
     * a first page.
     */
    @Override
    public void onRefreshLoaded(String method) {
        super.onRefreshLoaded(method);
        currentPage = 1;
        onFirstPageLoaded(method);
    }
    
    /**
     * threadList is cleared before parsing. Thread-type tabs are built only on the first load
     * (forumInfoLoaded), so reloads after a tab or sort change keep the current tab instead of
     * going back to "all". A fresh adapter is set each time.
     */
    @Override
    public void onFirstPageLoaded(String method) {
        try {
            updateLastRefreshTime(refreshList);
            threadList.clear();
            LuntanForumInfoBean forumBean = LuntanDataManager.getInstance().parseForumInfo(method);
            showForumInfo(forumBean);
            if (!forumInfoLoaded) {
                showThreadTypes(forumBean.threadTypes);
                forumInfoLoaded = true;
            }
            // checkHasMore looks at the new page before it is added; a page shorter than 20 turns
            // off further loading.
            checkHasMore(forumBean.threads);
            threadList.addAll(forumBean.threads);
            threadAdapter = new ThemeAdapter(this, threadList, ZlzsApplication.instance);
            listView.setAdapter(threadAdapter);
            dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Appends to the same list the adapter holds and notifies it; the header and tabs are left as
     * they are.
     */
    @Override
    public void onNextPageLoaded(String method) {
        try {
            LuntanForumInfoBean forumBean = LuntanDataManager.getInstance().parseForumInfo(method);
            checkHasMore(forumBean.threads);
            threadList.addAll(forumBean.threads);
            threadAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The loading dialog is dismissed for every failure. Only a first-page failure goes to the
     * base class; next-page and re-request failures set load state 2, and collect, ad and other
     * failures show a network toast.
     */
    @Override
    public void handleNetErr(Call call, Response error, Exception e, int requestCode) {
        dismissLoading();
        switch (requestCode) {
            case 0:
                super.handleNetErr(call, error, e, requestCode);
                break;
            case 1:
            case 2:
                setLoadState(2, -1);
                break;
            case 3:
                showShortToastRes(R.string.net_connect_bad);
                break;
            default:
                showShortToastRes(R.string.net_connect_bad);
                break;
        }
    }
    
    /**
     * Skipped while a first or next page request is already running. Resets hasMore and
     * currentPage to 1 and shows the loading dialog; the response arrives as type 0.
     */
    @Override
    public void loadFirstPage(Object... params) {
        if (requestFlags[0] || requestFlags[1]) {
            return;
        }
        requestFlags[0] = true;
        HttpParams rParams = (HttpParams) params[0];
        hasMore = true;
        currentPage = 1;
        rParams.put("page", String.valueOf(currentPage));
        showLoading();
        HttpClient.post("https://app.forum.example/zlzs/v7/med/threadlist", rParams, 0, this);
    }
    
    /**
     * Also skipped while a page request is running; currentPage is raised before sending, e.g.
     * from 1 to 2 after the first page.
     */
    @Override
    public void loadNextPage(Object... params) {
        if (requestFlags[0] || requestFlags[1]) {
            return;
        }
        requestFlags[1] = true;
        HttpParams rParams = (HttpParams) params[0];
        currentPage++;
        rParams.put("page", String.valueOf(currentPage));
        HttpClient.post("https://app.forum.example/zlzs/v7/med/threadlist", rParams, 1, this);
    }
    
    /**
     * 重新请求第一页数据
     *
     * @param rParams 请求参数
     */
    public void requestFirstPage(HttpParams rParams) {
        // If another page load is running, nothing is sent and only the refresh time is updated;
        // otherwise page 1 is requested as code 2 and handled by onRefreshLoaded, which resets
        // currentPage.
        if (requestFlags[0] || requestFlags[1]) {
            updateLastRefreshTime(refreshList);
        } else {
            requestFlags[2] = true;
            rParams.put("page", "1");
            HttpClient.post("https://app.forum.example/zlzs/v7/med/threadlist", rParams, 2, this);
        }
    }
    
    /**
     * The threshold 20 must match PAGE_LIMIT: a full page means more may follow. A null list
     * leaves hasMore as it is, and a short page sets load state 3 and stops loading until
     * loadFirstPage sets hasMore again.
     */
    private void checkHasMore(List<ThreadInfo> mData) {
        if (null != mData && mData.size() < 20) {
            setLoadState(3, -1);
            hasMore = false;
        }
    }
    
    /**
     * Re-requests page one with the current filter as code 2, without the loading dialog.
     */
    @Override
    public void reload(Object... params) {
        sendRequest(2, new Object[0]);
    }
    
    /**
     * Lowers currentPage so that loadNextPage's increment asks for the same page again, e.g. after
     * page 3: 3 → 2 → 3.
     */
    @Override
    public void onRefresh() {
        currentPage--;
        setLoadState(1, -1);
        sendRequest(1);
    }
    
    /**
     * Once the last visible index reaches the end of threadList, the next page is requested only
     * if hasMore is true and no request of codes 0, 1 or 2 is running; with no more data, load
     * state 3 is set again.
     */
    @Override
    public void onScrollStateChange(AbsListView view, int scrollState, int lastItemIndex) {
        super.onScrollStateChange(view, scrollState, lastItemIndex);
        if (lastItemIndex >= threadList.size() - 1) {
            if (!hasMore) {
                setLoadState(3, -1);
            } else {
                if (!requestFlags[0] && !requestFlags[1] && !requestFlags[2]) {
                    setLoadState(1, -1);
                    sendRequest(1);
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_tv_text:
                // The popup opens only once sortOptions exists, that is after the first page has
                // loaded. Its adapter is rebuilt each time so the current sortType is marked.
                // popupShown is true while a slide runs and is cleared when it ends, so a new
                // slide cannot start partway through one.
                if (popupListView != null && sortOptions != null && sortOptions.size() != 0) {
                    popupListView.setAdapter(new TypeFilterAdapter(LunTanListActivity.this, sortOptions, sortType));
                    if (!popupShown) {
                        popupListView.setVisibility(View.VISIBLE);
                        // Slides in from four 40dp rows above its resting place down to 0.
                        animatePopup(-((int) getResources().getDimension(R.dimen.dimen_40dp)) * 4, 0, popupListView, true);
                        popupShown = true;
                    }
                }
                break;
            case R.id.net_error_btn:
                sendRequest(0);
                break;
            case R.id.title_iv_left:
                exitWithAnimation();
                break;
            case R.id.title_tv_right:
                // Posting needs a login. The thread types go to the new-post screen, and its
                // result returns through onActivityResult with request code 0.
                if (ZlzsApplication.instance.isLoggedIn) {
                    // 跳转到创建论坛帖子的Activity
                    Intent iPost = new Intent(LunTanListActivity.this, LuntanCreateTieziActivity.class);
                    iPost.putParcelableArrayListExtra("threadType", threadTypes);
                    iPost.putExtra("fid", forumId);
                    startActivityForResult(iPost, 0);
                    AnimationHelper.pushLeftInAndOut(LunTanListActivity.this);
                } else {
                    // 跳转到登录 Activity
                    AppUtils.startLogin(LunTanListActivity.this, 0);
                }
                break;
            // Without a login the login screen opens with no result expected; the collect request
            // is sent only when logged in.
            case R.id.view_luntan_list_header_layout_collect_btn:
                // 判断使用是否登录
                if (!ZlzsApplication.instance.isLoggedIn) {
                    Intent iLogin = new Intent(LunTanListActivity.this, UserLoginActivity.class);
                    startActivity(iLogin);
                    AnimationHelper.pushLeftInAndOut(LunTanListActivity.this);
                } else {
                    sendRequest(3);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * checkedId is the button index set in showThreadTypes. Below threadTypes.size() selects that
     * type, sets the title to its name and disables the sort popup; equal to size is "all", which
     * clears typeId and restores the sort title and arrow. Either way page one is reloaded and the
     * tab is scrolled into view.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (threadTypes != null && checkedId < threadTypes.size()) {
            //当选中标题
            typeId = threadTypes.get(checkedId).typeId;
            titleText.setText(threadTypes.get(checkedId).typeName);
            titleText.setCompoundDrawables(null, null, null, null);
            titleText.setClickable(false);
        } else if (threadTypes != null && checkedId == threadTypes.size()) {
            //当选中全部
            typeId = "";
            Drawable drawable = getResources().getDrawable(R.drawable.ic_arrows_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleText.setCompoundDrawables(null, null, drawable, null);
            titleText.setText(sortOptions.get(sortType));
            titleText.setClickable(true);
        }
        sendRequest(0, new Object[0]);
        scrollTabIntoView(group.findViewById(checkedId));
    }
    
    /**
     * Compares the tab's edges with the visible window from scrollX to scrollX + screen width;
     * e.g. scrollX 0, screen 1080, tab right edge 1200 → scrollTo(120). A tab starting left of
     * scrollX is aligned to the left edge.
     */
    private void scrollTabIntoView(View tab) {
        int tabLeft = tab.getLeft();
        int tabRight = tab.getRight();
        int tabScrollViewScrollX = tabScrollView.getScrollX();
        if (tabLeft - tabScrollViewScrollX < 0) {
            tabScrollView.scrollTo(tabLeft, 0);
        } else if (tabRight - (ScreenInfo.getInstance(this).screenWidth + tabScrollViewScrollX) > 0) {
            tabScrollView.scrollTo(tabRight - ScreenInfo.getInstance(this).screenWidth, 0);
        }
    }
    
    /**
     * Vertical slide over 300 ms. setFillAfter keeps the end offset after it finishes, and
     * CollectAnimationListener hides the view when a hide slide ends.
     */
    private void animatePopup(int fromY, int toY, View node, boolean isShow) {
        Animation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(300);
        
        animation.setAnimationListener(new CollectAnimationListener(this, isShow, node));
        animation.setFillAfter(true);
        node.startAnimation(animation);
        
    }
    
    /**
     * Closes the popup on a finger-up outside the title bar, but only while it is visible and no
     * slide is running; the hide slide ends 20 px higher than the show slide starts. The touch is
     * always passed on, and touches inside the title bar are left alone so tapping the title still
     * works.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //如果弹出框可见且事件为松开，则进行以下操作
        if (popupListView.getVisibility() == View.VISIBLE && ev.getAction() == MotionEvent.ACTION_UP && !popupShown) {
            //初始化一个矩形
            Rect rect = new Rect();
            titleLayout.getHitRect(rect);
            //判断touch点的x，y坐标是否在这个矩形内
            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                return super.dispatchTouchEvent(ev);
            } else {
                animatePopup(0, -(int) getResources().getDimension(R.dimen.dimen_40dp) * 4 - 20, popupListView, false);
                popupShown = true;
                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Position 0 is the header view, so list positions 1 to threadList.size() map to adapter index
     * position − 1; anything outside that range, the header included, is ignored.
     */
    @Override
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onListItemClick(parent, view, position, id);
        if (position >= 1 && position <= threadList.size()) {
            position--;
            ThreadInfo mkv = (ThreadInfo) threadAdapter.getItem(position);
            Intent iTieziDetail = new Intent(LunTanListActivity.this, LuntanDetailActivity.class);
            iTieziDetail.putExtra("tid", mkv.getTid());
            startActivity(iTieziDetail);
            AnimationHelper.pushLeftInAndOut(LunTanListActivity.this);
        }
    }
    
    /**
     * ad.type picks the destination: 1 opens a thread by target id, 2 a topic, 3 a web page with
     * target as the link and the ad title; an empty target or any other type does nothing.
     */
    @Override
    public void onAdClick(AdBean ad, int position) {
        switch (ad.type) {
            //跳转至帖子详情界面
            case 1:
                if (!TextUtils.isEmpty(ad.target)) {
                    Intent iBanner = new Intent(this, LuntanDetailActivity.class);
                    iBanner.putExtra("tid", ad.target);
                    startActivity(iBanner);
                    AnimationHelper.pushLeftInAndOut(this);
                }
                break;
            //跳转至话题
            case 2:
                if (!TextUtils.isEmpty(ad.target)) {
                    Intent iTopic = new Intent(this, TopicActivity.class);
                    iTopic.putExtra("tid", ad.target);
                    startActivity(iTopic);
                    AnimationHelper.pushLeftInAndOut(this);
                }
                break;
            //跳转至广告详情H5
            case 3:
                if (!TextUtils.isEmpty(ad.target)) {
                    Intent iInfo = new Intent(this, APPWebActivity.class);
                    iInfo.putExtra("link", ad.target);
                    iInfo.putExtra("title", ad.title);
                    startActivity(iInfo);
                    AnimationHelper.pushLeftInAndOut(this);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * The handler reposts itself every 3 s and holds a strong reference to this activity, so
     * removing its pending messages here ends the rotation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHandler.removeMessages(0);
    }

    /** 头部广告每 3 秒换到下一张 */
    static class HeaderRefreshHandler extends Handler {
        private final LunTanListActivity activity;

        HeaderRefreshHandler(LunTanListActivity activity) {
            this.activity = activity;
        }

        /**
         * Advances with wrap-around, e.g. with 3 pages, page 2 → (2 + 1) % 3 = 0, then always
         * reschedules, so the loop runs until onDestroy removes message 0.
         */
        @Override
        public void handleMessage(android.os.Message msg) {
            androidx.viewpager.widget.PagerAdapter adapter = activity.headerViewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                activity.headerViewPager.setCurrentItem((activity.headerViewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            sendEmptyMessageDelayed(0, 3000);
        }
    }

    /** 广告翻页时指示器跟着走 */
    static class HeaderPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final LunTanListActivity activity;

        HeaderPageChangeListener(LunTanListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            activity.headerIndicator.setCurrentPosition(position);
        }
    }

    /** 排序弹出层选中一项: 标题换成该项, 收起弹出层, 按新的排序读取第一页 */
    static class ListItemClickListener implements AdapterView.OnItemClickListener {
        private final LunTanListActivity activity;

        ListItemClickListener(LunTanListActivity activity) {
            this.activity = activity;
        }

        /**
         * position serves both as sortType and as the index into sortOptions, since the popup
         * adapter is built from that list; the reload goes out as code 0 with the new filter.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            activity.sortType = position;
            activity.titleText.setText(activity.sortOptions.get(position));
            activity.animatePopup(0, -(int) activity.getResources().getDimension(R.dimen.dimen_40dp) * 4 - 20, activity.popupListView, false);
            activity.popupShown = true;
            activity.sendRequest(0);
        }
    }

    /** 弹出层动画结束: 收起时隐藏弹出层, 之后可再次弹出或收起 */
    static class CollectAnimationListener implements Animation.AnimationListener {
        private final LunTanListActivity activity;
        private final boolean isShow;
        private final View node;

        CollectAnimationListener(LunTanListActivity activity, boolean isShow, View node) {
            this.activity = activity;
            this.isShow = isShow;
            this.node = node;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        /**
         * clearAnimation drops the filled-after offset before the popup is hidden; popupShown is
         * reset after a slide in either direction, which allows title clicks and outside-tap
         * closing again.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            if (!isShow) {
                node.clearAnimation();
                node.setVisibility(View.GONE);
            }
            activity.popupShown = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
