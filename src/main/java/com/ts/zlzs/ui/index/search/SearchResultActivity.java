/*
 * Shows search results for the words passed in the intent extra "keyWord". setViews fills the
 * search box, wires the clicks and posts one forum search request, and onSuccessData builds the
 * result screen when the reply arrives. The reply's "list" becomes the forum tab's data, while the
 * case tab gets an empty list. Both tabs are SearchListFragment pages in a ViewPager under a
 * sticky tab strip inside a ScrollableLayout. The reply's "info" object fills a summary text that
 * collapses to six lines behind an expand/collapse button. The error callbacks only change the
 * hint text, which stays visible until a successful reply hides it.
 */
package com.ts.zlzs.ui.index.search;

import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.DensityUtil;
import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.search.adapter.SearchPagerAdapter;
import com.ts.zlzs.bean.forum.SearchItem;
import com.ts.zlzs.views.StatusBarTintHelper;
import com.ts.zlzs.views.stickyheaderviewpager.ScrollableHelper;
import com.ts.zlzs.views.stickyheaderviewpager.ScrollableLayout;
import com.ts.zlzs.views.stickyheaderviewpager.StickyPagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseFragmentActivity{



    private TextView searchText;
    private TextView resultText;

    private RelativeLayout headLayout;
    /**
     * Search words read from the intent in initVariable; sent as the "words" parameter and handed
     * to both tab fragments.
     */
    private String keyWord;

    private TextView moreButton;

    private TextView hintText;

    /**
     * Both lists are created only in onSuccessData, so they are null until a code 0 reply arrives.
     */
    private List<SearchItem> forumResults;
    private List<SearchItem> caseResults;
    /**
     * Never changes here, so the single request always asks for page 1.
     */
    private int page = 1;
    /**
     * Outer sticky-header container; its helper is pointed at the current tab's fragment so it
     * knows which inner list to scroll.
     */
    private ScrollableLayout scrollableLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_search_result);
        // setViews reads keyWord and sends the request, so keyWord has to be loaded before this
        // call.
        setViews();

        initStatusBar();

    }
    @Override
    protected void initStatusBar(){
        // The translucent status flag needs API 19; below that the status bar is left as the theme
        // sets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarTintHelper tintHelper = new StatusBarTintHelper(this);
            tintHelper.setStatusBarTintEnabled(true);
            // The tint paints white behind the now translucent status bar.
            tintHelper.setStatusBarTintColor(ContextCompat.getColor(this, R.color.color_white_ffffff));
        }
    }

    @Override
    protected void initVariable() {
        keyWord = getIntent().getStringExtra("keyWord");
    }

    @Override
    protected void setTitleViews() {
        // The layout brings its own search header, so the base class title bar is hidden.
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {

        searchText = (TextView)findViewById(R.id.tv_search);
        resultText = (TextView)findViewById(R.id.tv_search_result);
        headLayout = (RelativeLayout)findViewById(R.id.rl_head);
        moreButton = (TextView)findViewById(R.id.btn_more);
        hintText = (TextView)findViewById(R.id.tv_hint);

        searchText.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // The search box only shows the words; clicking it closes this screen (see onViewClick).
        searchText.setText(keyWord);

       scrollableLayout =  (ScrollableLayout)findViewById(R.id.scrollableLayout);
        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(final int currentY, int maxY) {

            }
        });


        // The first and only request: type "bbs", need "1", page 1; the reply is handled in
        // onSuccessData.
        requestSearch("bbs","1");
    }

    /**
     * Posts form parameters; onSuccessData only acts on code 0, the same number passed as the
     * third argument to HttpClient.post.
     */
    private void requestSearch(String type,String need){
        HttpParams params = new HttpParams();
        params.put("type",type, new boolean[0]);
        params.put("need",need, new boolean[0]);
        params.put("page",page+"", new boolean[0]);
        // At most 10 items per page.
        params.put("limit","10", new boolean[0]);
        params.put("words",keyWord, new boolean[0]);
        HttpClient.post("https://app.example/zlzs/v9/forum/search",params,0,this);
    }

    @Override
    protected void onSuccessData(int code, String result) {
        super.onSuccessData(code, result);

        // Only code 0 builds the screen; any other code leaves the hint text showing.
        if(code == 0){
            JSONObject object = JSONObject.parseObject(result);
            JSONArray array = object.getJSONArray("list");

            forumResults = new ArrayList<>();
            caseResults = new ArrayList<>();

            // Replaces the empty list made above with the parsed "list" items; caseResults stays
            // empty and goes to the case tab as is.
            forumResults =  JSONArray.parseArray(object.getString("list"),SearchItem.class);
            //设置适配器
            ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
            StickyPagerSlidingTabStrip pagerSlidingTabStrip = (StickyPagerSlidingTabStrip) findViewById(R.id.pagerStrip);
            pagerSlidingTabStrip.setTabTextTopBottomPadding(DensityUtil.dip2px(this,10));
            // The pager is built only after data arrives, because the forum fragment is
            // constructed with forumResults.
            initFragmentPager(viewPager,pagerSlidingTabStrip,scrollableLayout);

            // Any exception while building the summary, such as a missing "info" object or an ext
            // shorter than two characters, is swallowed and leaves resultText unchanged.
            try{
                JSONObject info = object.getJSONObject("info");
                String  ext = info.getString("ext");
                // Drops ext's first and last character and wraps the rest in orange inside square
                // brackets, then adds a line break and the info text; e.g. ext "(abc)" and info
                // "xyz" give [abc] in orange with xyz on the next line.
                String resultInfo = new String("["+"<font color=\"#ff7640\">" + ext.substring(1,ext.length()-1) +"</font>"+"]"+"<br>"+  info.getString("info") );
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(Html.fromHtml(resultInfo));
                // Removes any earlier line limit so the posted check below counts every line of
                // the new text.
                resultText.setMaxLines(Integer.MAX_VALUE);
                // Posted so the check runs after the text has been laid out, when getLineCount
                // reflects the real line count.
                resultText.post(new Runnable() {
                    @Override
                    public void run() {
                        if(resultText.getLineCount() > 6){
                            resultText.setMaxLines(6);
                            moreButton.setVisibility(View.VISIBLE);
                            moreButton.setText("点击查看更多");

                            moreButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The button's own label holds the toggle state: the expand
                                    // label means the text is currently collapsed.
                                    if(moreButton.getText().equals("点击查看更多")){
                                        resultText.setMaxLines(Integer.MAX_VALUE);
                                        moreButton.setText("点击收起");
                                    }else{
                                        resultText.setMaxLines(6);
                                        moreButton.setText("点击查看更多");
                                        // After collapsing, the outer layout scrolls back to the
                                        // top so the shortened summary is in view.
                                        scrollableLayout.scrollTo(0,0);
                                    }

                                }
                            });
                        }else{
                            moreButton.setVisibility(View.GONE);
                        }
                    }
                });
            }catch (Exception e){
            }

            // Hidden on every code 0 reply, even when the summary could not be built.
            hintText.setVisibility(View.GONE);
        }

    }

    @Override
    protected void showLoadError(Response error, int code) {
        super.showLoadError(error, code);
        // A load failure shows a slow-network message in the hint.
        hintText.setText("网络加载较慢");
    }

    @Override
    protected void onCodeError(int code, String msg) {
        super.onCodeError(code, msg);
        // Shows the server's message in the hint.
        hintText.setText(msg);
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId){

            case R.id.btn_cancel:
            // Both the cancel button and the search box close this screen.
            case R.id.tv_search:
                finish();
                break;
        }
    }
    /**
     * Builds the forum and case tabs in that order, with the fragment and title lists aligned by
     * index (0 forum, 1 case). Each fragment is cast to ScrollableContainer, so SearchListFragment
     * must implement it or these casts throw ClassCastException.
     */
    public void initFragmentPager(ViewPager viewPager, StickyPagerSlidingTabStrip pagerSlidingTabStrip,ScrollableLayout scrollableLayout) {

        final ArrayList<Fragment> fragments = new ArrayList<>();
       fragments.add(new SearchListFragment(forumResults,"bbs",keyWord));
        fragments.add(new SearchListFragment(caseResults,"case",keyWord));


        List<String> titles = new ArrayList<>();
        titles.add("论坛");
        titles.add("病例");

        SearchPagerAdapter pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // The header layout starts by tracking the forum list, which matches page 0 selected at
        // the end.
        scrollableLayout.getHelper().setCurrentScrollableContainer(((ScrollableHelper.ScrollableContainer) fragments.get(0)));
        pagerSlidingTabStrip.setViewPager(viewPager);
        pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Moves the scroll target to the newly selected tab, so dragging the header
                // scrolls that tab's list.
                scrollableLayout.getHelper().setCurrentScrollableContainer(((ScrollableHelper.ScrollableContainer) fragments.get(position)));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

        });

        viewPager.setCurrentItem(0);
    }
}
