/*
 * Shows a paged, pull-to-refresh list of exam papers for one category and department, and lets the
 * user buy, unlock by activation code, download and open each paper. Each request goes through
 * sendRequest with a task id. Its response comes back to showDataView or handleNetErr under the
 * same id, which decides how the tests list and the inflated rows change. The tests and holders
 * lists are kept index-aligned, and every row's clickable views carry their index as a tag so the
 * static listener classes can find both. Download progress reaches the rows two ways: a timer
 * posts to a main-thread Handler that reads the DownloadManager queue, and a broadcast marks a
 * paper finished.
 */
package com.ts.zlzs.apps.yikao.activity;

import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsRefreshListActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.more.MoreCancelActivity;
import com.ts.zlzs.apps.yikao.bean.FocalTest;
import com.ts.zlzs.apps.yikao.parser.FocalTestParser;
import com.ts.zlzs.download.DownloadManager;
import com.ts.zlzs.download.task.DownloadTask;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.AppUtils;
import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.utils.JsonCache;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshBase;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 重点考试 列表页面
 */
public class ExamFocalTestActivity extends BaseZlzsRefreshListActivity implements PullToRefreshScrollView.OnScrollReleaseListener {
    /**
     * Scroll container whose single child is listContainer; rows are added to listContainer by
     * hand, not through an adapter.
     */
    private PullToRefreshScrollView refreshLayout;
    private LinearLayout listContainer;
    /**
     * Task ids. Each is passed as taskId to sendRequest, used as the index into requestFlags,
     * handed to HttpClient as the callback flag and matched again in showDataView and
     * onLoadFailed.
     */
    private final int loadType = 0;
    private final int validateType = 1;
    private final int loadMoreType = 2;
    private final int refreshType = 3;

    /**
     * Only a default: initVariable replaces it with the "type" extra. The value is sent as the
     * category parameter and chooses the title.
     */
    String type = "1";//1 重点考试，3 历年考试,4 模拟试题'
    private String deptId = "1";

    /**
     * Last page number requested. Each list request increments it before sending, so the first
     * load asks for page 1, and the failure handler rolls it back.
     */
    private int page = 0;

    /**
     * Page saved when a pull-down refresh starts and restored if that refresh fails, so a failed
     * refresh keeps the paging position. Example: with page 3, the refresh asks for page 1, and on
     * error page returns to 3.
     */
    private int pageBeforeRefresh = 0;

    /**
     * One holder per inflated row, index-aligned with tests: holders.get(i) shows tests.get(i).
     * Both lists are cleared and refilled together.
     */
    List<FocalTestViewHolder> holders = new ArrayList();

    List<FocalTest> tests = new ArrayList<FocalTest>();

    /**
     * 当前被移开（露出激活码布局）的条目位置，-1 表示没有
     */
    int selectedIndex = -1;

    class FocalTestViewHolder implements Cloneable {
        RelativeLayout numLayout;// 正常显示的块
        RelativeLayout progressLayout;// 进度条显示块
        TextView percentText;// 进度百分比
        ProgressBar progressBar;// 进度条
        LinearLayout topLayout;// 透明复选按钮
        TextView buyText;// 右侧 购买按钮（查看，价格，体验）
        TextView totalText;//题目总数
        TextView peopleText;//已有多少人作答
        TextView titleText;//书名称
        TextView newBuyText;//最新底部购买按钮（显示价格 or查看）
        TextView submitText;//提交激活码
        EditText codeEdit;//激活码
    }

    /**
     * Set when a page returns fewer than 10 items. While it is true, pull-up only resets the
     * scroll instead of asking for another page. Only replaceExams sets it back to false.
     */
    boolean noMoreData = false;

    private PreferenceEditor prefs;
    private ClipboardManager clipboard;

    /**
     * 激活码缓存
     */
    private String copiedCode;

    /**
     * 轮询定时器
     */
    private Timer pollTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_yk_exam_focal_test_layout);
        clipboard= (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // setViews must run before the first request, because loading and result handling use
        // refreshLayout, listContainer and prefs. Task id 0 is loadType.
        setViews();
        sendRequest(0);
        // The polling timer starts after the first request is sent and is cancelled in onDestroy.
        startPolling();
    }

    @Override
    public void initVariable() {
        super.initVariable();
        //初始化数据
        Intent intent = getIntent();
        // Extras replace the defaults of type and deptId. Both values then go into every list
        // request and into the cache key type + deptId.
        if (intent != null) {
            type = intent.getStringExtra("type");
            deptId = intent.getStringExtra("dept_id");
        }
    }

    @Override
    public void setTitleViews() {
        titleRightText.setText(R.string.search);
        titleRightText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_title_search), null, null, null);
        // The title follows the category code; any other code leaves the title unchanged.
        if (type.equals("1")) {
            titleText.setText(getResources().getString(R.string.focal_test));
        } else if (type.equals("4")) {
            titleText.setText(getResources().getString(R.string.moni_test));
        } else if (type.equals("3")) {
            titleText.setText(getResources().getString(R.string.year_test));
        }

    }

    @Override
    public void setViews() {
        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.activity_focal_test_sll_layout);
        // BOTH enables pull-down (refresh of page 1) and pull-up (next page), which the two
        // listener classes below handle.
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        listContainer = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listContainer.setLayoutParams(layoutParams);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        // Releasing a scroll slides any row opened for code entry back into place, through
        // onRelease.
        refreshLayout.setOnScrollReleaseListener(this);
        refreshLayout.setOnPullDownListener(new ExamRefreshListener(this));
        refreshLayout.setOnPullUpListener(new ExamScrollListener(this));
        refreshLayout.getRefreshableView().addView(listContainer);
        prefs = PreferenceEditor.make(getApplicationContext());
        // Marks that no list load has succeeded yet on this screen. handleLoadResult caches the
        // first successful response and sets the flag to "2", and onLoadFailed falls back to the
        // cache only while it is still "1".
        prefs.setStringData("is_first", "1");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        onButtonClick(v.getId());
    }

    /**
     * The retry button repeats the first load. The back button finishes and empties both lists.
     * The right title button opens search with the same category and department.
     */
    protected void onButtonClick(int id) {
        switch (id) {
            case R.id.net_error_btn:
                sendRequest(loadType);
                break;
            case R.id.title_iv_left:
                finish();
                tests.clear();
                holders.clear();
                AnimationHelper.pushRightInAndOut(this);
                break;
            case R.id.title_tv_right: {
                Intent intent = new Intent(this, ExamSearchActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("dept_id", deptId);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //注册广播接收器，监听课程下载完成
        IntentFilter attentionFilter = new IntentFilter(
                "com.ts.zlzs.intent.ACTION_DB_DOWNLOAD_FINISH");
        // The receiver is registered on every resume. It handles the download-finished broadcast
        // by marking the matching paper as downloaded.
        registerReceiver(receiver, attentionFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if(receiver != null) unregisterReceiver(receiver);
            // Cancelling the timer stops further progress messages after this screen is destroyed.
            if(pollTimer != null) pollTimer.cancel();
        } catch (Exception e) {
            // 解绑警告，此处直接忽略
        }
    }

    protected void resetData() {
        // Empties tests and holders together so their indexes stay aligned.
        tests.clear();
        holders.clear();
    }

    @Override
    public void sendRequest(int taskId, Object... params) {
        // Dispatches by task id. params are read only for validateType, where params[0] is the
        // paper's sort as a string and params[1] is the activation code.
        super.sendRequest(taskId);
        switch (taskId) {
            case loadType:
                loadExams(true);
                break;
            case validateType:
                validateActiveCode(params[0].toString(), params[1].toString());
                break;
            case loadMoreType:
                loadMoreExams();
                break;
            case refreshType:
                refreshExams();
                break;
        }
    }

    /**
     * 加载重点考试-列表
     */
    private void loadExams(boolean isShow) {
        // requestFlags blocks a second list load while this one is pending. page is incremented
        // before the request, so it goes from 0 to 1 on the first load.
        if (!requestFlags[loadType]) {
            requestFlags[loadType] = true;
            if (isShow)
                showLoading();
            page++;
            HttpParams map = new HttpParams();
            map.put("dept", deptId);
            map.put("category", type);
            map.put("page", page + "");
            // The page size of 10 matches the fewer-than-10 test that sets noMoreData in the
            // result handlers.
            map.put("limit", "10");
            map.put("uid", ZlzsApplication.instance.userInfo.uid);
            HttpClient.post("https://app.example/zlzs/v7/exam/getexam", map, loadType, this);
        }
    }

    /**
     * 提交激活码进行验证
     *
     * @param eid
     * @param actCode
     */
    private void validateActiveCode(String eid, String actCode) {
        if (!requestFlags[validateType]) {
            // The open row slides back first, so the code entry closes as soon as a code is
            // submitted.
            cancelPendingAnimation();
            requestFlags[validateType] = true;
            showLoading();
            HttpParams map = new HttpParams();
            map.put("eid", eid);
            map.put("actcode", actCode);
            map.put("uid", ZlzsApplication.instance.userInfo.uid);
            HttpClient.post("https://app.example/zlzs/v7/exam/valiedactcode", map, validateType, this);
        }
    }

    private void loadMoreExams() {
        // Asks for page + 1 under its own flag. If this fails, onLoadFailed decrements page so the
        // same page is asked for next time.
        if (!requestFlags[loadMoreType]) {
            requestFlags[loadMoreType] = true;
            page++;
            HttpParams map = new HttpParams();
            map.put("dept", deptId);
            map.put("category", type);
            map.put("page", page + "");
            map.put("limit", "10");
            map.put("uid", ZlzsApplication.instance.userInfo.uid);
            HttpClient.post("https://app.example/zlzs/v7/exam/getexam", map, loadMoreType, this);

        }
    }

    private void refreshExams() {
        if (!requestFlags[refreshType]) {
            requestFlags[refreshType] = true;
            pageBeforeRefresh = page;
            // Resetting to 0 and then incrementing gives page 1, the same value loadExams sends
            // for a first load.
            page = 0;
            page++;
            HttpParams map = new HttpParams();
            map.put("dept", deptId);
            map.put("category", type);
            map.put("page", page + "");
            map.put("limit", "10");
            map.put("uid", ZlzsApplication.instance.userInfo.uid);
            HttpClient.post("https://app.example/zlzs/v7/exam/getexam", map, refreshType, this);
        }
    }

    /**
     * Opens payment with request code 1. onActivityResult takes the returned activation code from
     * that request and then shows the code dialog.
     */
    private void startPay(int sort, String prices) {
        Intent payIntent = new Intent(ExamFocalTestActivity.this, ExamPayActivity.class);
        payIntent.putExtra("uid", ZlzsApplication.instance.userInfo.uid);
        payIntent.putExtra("sort", sort);
        payIntent.putExtra("prices", prices);
        startActivityForResult(payIntent, 1);
    }

    @Override
    protected void showDataView(int flag, String result) {
        super.showDataView(flag, result);
        // Every successful response ends the pull gesture first, whatever the task id.
        refreshLayout.resetScroll();
        switch (flag) {
            case loadType:
                handleLoadResult(flag, result);
                break;
            case validateType:
                selectExamBySort(flag, result);
                break;
            case loadMoreType:
                appendExams(flag, result);
                break;
            case refreshType:
                // Only the refresh result calls updateLastRefreshTime before the list is replaced.
                updateLastRefreshTime(refreshLayout);
                replaceExams(flag, result);
                break;
        }
    }

    /**
     * 处理初始化加载（refresh）的结果
     *
     * @param flag
     * @param result
     */
    private void handleLoadResult(int flag, String result) {
        // Rebuilds the list from scratch. Both lists and all row views are cleared before parsing,
        // so fromIndex is 0 and toIndex is the number of parsed items. A JSONException leaves the
        // list empty.
        try {
            tests.clear();
            holders.clear();
            listContainer.removeAllViews();
            List<FocalTest> list = FocalTestParser.getInstance().parse(result);
            if (list.size() < 10) {//此接口默认10条获取完了
                noMoreData = true;
            }
            int fromIndex = tests.size();
            int toIndex = tests.size() + list.size();
            tests.addAll(list);
            addItemViews(fromIndex, toIndex);
            // Caches the raw response under type + deptId only on the first success after
            // setViews. For example, type "1" and dept "12" give the key "112". onLoadFailed reads
            // the same key.
            if ("1".equals(prefs.getStringData("is_first", ""))) {
                JsonCache.getInstance(getApplicationContext()).put((type + deptId), result);
                prefs.setStringData("is_first", "2");
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 往列表中追加元素
     *
     * @param flag
     * @param result
     */
    private void appendExams(int flag, String result) {
        List<FocalTest> list;
        try {
            list = FocalTestParser.getInstance().parse(result);
            // An empty page adds nothing and leaves noMoreData as it was, while page stays
            // incremented.
            if (list == null || list.size() == 0) {
                return;
            }
            if (list.size() < 10) {//此接口默认10条
                noMoreData = true;
            }
            // New rows are numbered after the existing ones. With 10 tests and 7 new items,
            // addItemViews inflates indexes 10 to 16, and noMoreData becomes true.
            int fromIndex = tests.size();
            int toIndex = tests.size() + list.size();
            tests.addAll(list);
            addItemViews(fromIndex, toIndex);

        } catch (JSONException e) {
        }
    }

    /**
     * 替换列表元素
     *
     * @param flag
     * @param result
     */
    private void replaceExams(int flag, String result) {
        List<FocalTest> list;
        try {
            list = FocalTestParser.getInstance().parse(result);
            // noMoreData is recomputed from the first page alone, so a refresh can reopen paging
            // that an earlier short page had closed.
            noMoreData = false;
            if (list.size() < 10) {//此接口默认10条
                noMoreData = true;
            }
            if (list == null || list.size() == 0) {
                return;
            }
            // Old rows are dropped only after a non-empty page arrives, so an empty refresh keeps
            // the current list on screen.
            tests.clear();
            holders.clear();
            listContainer.removeAllViews();
            int fromIndex = tests.size();
            int toIndex = tests.size() + list.size();
            tests.addAll(list);
            addItemViews(fromIndex, toIndex);
        } catch (JSONException e) {
        }
    }

    /**
     * 根据激活码返回的场次id进行下载
     *
     * @param flag
     * @param result
     */
    private void selectExamBySort(int flag, String result) {
        try {
            // The validation response is read as a bare integer sort. A non-numeric body throws
            // and is swallowed, so nothing is downloaded.
            if (!TextUtils.isEmpty(result)) {
                int sort = Integer.valueOf(result);
                this.downloadBySort(sort);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void handleNetErr(Call call, Response error, Exception e, int flag) {
        super.handleNetErr(call, error, e, flag);
        // A missing response is passed on as code 0.
        onLoadFailed(flag, error == null ? 0 : error.code());
    }

    private void onLoadFailed(int flag, int errno) {
        switch (flag) {
            case loadType:
                refreshLayout.resetScroll();
                // Cache fallback. Only while no load has succeeded since setViews and the list is
                // empty, the cached JSON for type + deptId is shown instead of an error, and page
                // is set to 1 as if that page had loaded.
                if ("1".equals(prefs.getStringData("is_first", ""))) {
                    if (tests.size() == 0) {
                        String string = JsonCache.getInstance(getApplicationContext()).get((type + deptId));
                        if (!TextUtils.isEmpty(string)) {
                            page = 1;
                            try {
                                List<FocalTest> list = FocalTestParser.getInstance().parse(string);
                                if (list.size() < 10) {//此接口默认10条获取完了
                                    noMoreData = true;
                                }
                                int fromIndex = tests.size();
                                int toIndex = tests.size() + list.size();
                                tests.addAll(list);
                                addItemViews(fromIndex, toIndex);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showNetworkErrorMessage();
                            }
                            // This break leaves the switch, so the error message and page rollback
                            // below are skipped when the cache was shown.
                            break;
                        }
                    }
                }
                // Both branches show the error and undo the increment made by loadExams, so a
                // retry asks for the same page again.
                if (holders.size() > 0) {
                    showNetworkErrorMessage();
                    page--;
                } else {
                    showNetworkErrorMessage();
                    page--;
                }
                break;
            case validateType:
                showNetworkErrorMessage();
                break;
            case loadMoreType:
                page--;
                showNetworkErrorMessage();
                break;
            case refreshType:
                page = pageBeforeRefresh;
                showNetworkErrorMessage();
                break;
        }
    }

    /**
     * 把块放入listContainer容器子视图（即新增一行）
     *
     * @param from
     * @param to
     */
    private void addItemViews(int from, int to) {
        // Inflates one row per index in [from, to) and appends it. Callers must add the items to
        // tests first and pass a from equal to holders.size(). Each clickable view gets its index
        // as a tag for the listener classes.
        for (int i = from; i < to; i++) {
            FocalTestViewHolder holder = new FocalTestViewHolder();
            View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_yk_focal_test, null);

            holder.numLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_focal_test_rl_num);
            holder.progressLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_focal_test_rl_progress);
            holder.percentText = (TextView) convertView.findViewById(R.id.adapter_focal_test_tv_precent);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.adapter_focal_test_progress_bar);

            holder.topLayout = (LinearLayout) convertView.findViewById(R.id.top_layout);
            holder.buyText = (TextView) convertView.findViewById(R.id.adapter_focal_test_tv_buy);
            holder.totalText = (TextView) convertView.findViewById(R.id.adapter_focal_test_tv_total);
            holder.peopleText = (TextView) convertView.findViewById(R.id.adapter_focal_test_tv_people);
            holder.titleText = (TextView) convertView.findViewById(R.id.adapter_focal_test_tv_title);
            holder.newBuyText = (TextView) convertView.findViewById(R.id.adapter_focal_test_tv_new_buy);
            holder.submitText = (TextView) convertView.findViewById(R.id.adapter_focal_test_tv_submit);
            holder.codeEdit = (EditText) convertView.findViewById(R.id.adapter_focal_test_et_code);

            holder.buyText.setTag(i);
            holder.topLayout.setTag(i);
            holder.submitText.setTag(i);
            holder.newBuyText.setTag(i);

            // Colours only the count. With join_num "128" the text is 已有128人次作答, and the span
            // covers characters 2 to 5, the digits after the two-character prefix.
            SpannableString spanStr = new SpannableString("已有" + tests.get(i).join_num + "人次作答");
            spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2173ae)), 2,
                    tests.get(i).join_num.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.totalText.setText("共" + tests.get(i).num + "题");
            holder.titleText.setText(tests.get(i).title);

            holder.peopleText.setText(spanStr);

            holder.progressBar.setProgress(tests.get(i).progress);
            holder.percentText.setPadding(18, 12, 18, 12);
            // Downloaded papers show 查看 when AppUtils.isExamAvailable accepts the sort, and 体验
            // otherwise. Papers not yet downloaded show the price when it parses above 0, and 体验
            // otherwise. An unparsable price leaves the button as inflated.
            if ("1".equals(tests.get(i).is_download)) {
//                设置按钮：查看
                if (AppUtils.isExamAvailable(0, tests.get(i).sort)) {
                    holder.buyText.setText("查看");
                    holder.buyText.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_look);
                    holder.buyText.setPadding(18, 12, 18, 12);
                } else {
//                    设置按钮：体验
                    holder.buyText.setText("体验");
                    holder.buyText.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_price);
                    holder.buyText.setPadding(18, 12, 18, 12);
                }

            } else {
//                判断设置购买按钮的价钱：体验/价格
                try {
                    float f = Float.valueOf(tests.get(i).price).floatValue();
                    if(f > 0) {
                        holder.buyText.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_price);
                        holder.buyText.setPadding(18, 12, 18, 12);
                        holder.buyText.setText("￥" + tests.get(i).price);
                    } else {
                        holder.buyText.setText("体验");
                        holder.buyText.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_price);
                        holder.buyText.setPadding(18, 12, 18, 12);
                    }
                } catch (Exception e) {
                }
            }
            // isDowning chooses between the progress block and the normal count block at inflate
            // time. Later changes come from updateProgress, markWaiting and markDownloaded.
            if (tests.get(i).isDowning) {
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.numLayout.setVisibility(View.GONE);
            } else {
                holder.progressLayout.setVisibility(View.GONE);
                holder.numLayout.setVisibility(View.VISIBLE);
            }
            // Each listener holds the activity and reads the row index from the tag of the clicked
            // view.
            holder.buyText.setOnClickListener(new BuyClickListener(this));
            holder.topLayout.setOnClickListener(new TopLayoutClickListener(this));
            holder.submitText.setOnClickListener(new SubmitCodeClickListener(this));
            holder.newBuyText.setOnClickListener(new NewBuyClickListener(this));
            listContainer.addView(convertView);//加入容器子视图
            holders.add(holder);//加入ViewHolder列表

        }
    }

    @Override
    public void onRelease() {
        cancelPendingAnimation();
    }

    /**
     * 透明复选按钮点击事件，回弹效果
     */
    public void cancelPendingAnimation() {
        // Does nothing when no row is open. Otherwise it slides the open row back and clears
        // selectedIndex at once, so a second call before the animation ends does nothing.
        if (selectedIndex != -1 && holders.get(selectedIndex) != null) {
            showItem(300, 0, holders.get(selectedIndex).topLayout, selectedIndex);
            selectedIndex = -1;
        }
    }

    /**
     * 隐藏当前的块，露出激活码的布局
     */
    private void hideItem(final int duration, final int index, final View topLayout) {
        // Moves the top block right by dimen_200dp over 300 ms. Fill-after keeps it there so the
        // code entry underneath stays visible.
        Animation scaleAnimation = new TranslateAnimation(0, getResources().getDimension(R.dimen.dimen_200dp), 0, 0);
        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new HideAnimationListener(this));
        topLayout.startAnimation(scaleAnimation);
        scaleAnimation.setFillAfter(true);
    }

    private void showItem(final int duration, final int index, final View topLayout, final int pos) {
        // Reverse slide from dimen_200dp back to 0 over 200 ms. ShowAnimationListener restores the
        // row's controls when it ends, using pos to find the holder.
        Animation scaleAnimation = new TranslateAnimation(getResources().getDimension(R.dimen.dimen_200dp), 0, 0, 0);
        scaleAnimation.setDuration(200);
        scaleAnimation.setAnimationListener(new ShowAnimationListener(this, topLayout, pos));
        topLayout.startAnimation(scaleAnimation);
        scaleAnimation.setFillAfter(true);
    }

    /**
     * 更新对应场次的下载进度显示
     *
     * @param sort
     * @param progress
     * @param speetText
     */
    private synchronized void updateProgress(String sort, int progress, String speetText) {
        // Matches rows by comparing sort as text, because progress arrives with
        // DownloadTask.resourceId converted to a string. The holders.size() check skips items
        // whose row is not inflated. Every matching row switches to the progress block.
        for (int cur = 0; cur < tests.size(); cur++) {
            FocalTest test = tests.get(cur);
            if (sort.equals(test.sort + "")) {
                if (cur < holders.size()) {
                    FocalTestViewHolder viewHolder = holders.get(cur);
                    viewHolder.numLayout.setVisibility(View.GONE);
                    viewHolder.progressLayout.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setProgress(progress);
                    viewHolder.percentText.setText(speetText);

                }
            }
        }
    }

    /**
     * 将对应场次显示为等待中
     *
     * @param sort
     */
    final synchronized void markWaiting(String sort) {
        // Uses the same matching as updateProgress, but shows 等待中 and leaves the bar value
        // unchanged. DownloadProgressHandler calls it for tasks in state 0.
        for (int cur = 0; cur < tests.size(); cur++) {
            FocalTest test = tests.get(cur);
            if (sort.equals(test.sort + "")) {
                if (cur < holders.size()) {
                    FocalTestViewHolder viewHolder = holders.get(cur);
                    viewHolder.numLayout.setVisibility(View.GONE);
                    viewHolder.progressLayout.setVisibility(View.VISIBLE);
                    viewHolder.percentText.setText("等待中");
                }
            }
        }
    }

    /**
     * 发送激活码成功后使用
     *
     * @param sort
     */
    private synchronized void downloadBySort(int sort) {
        // Queues one download task for each test whose sort equals the given one; a sort not in
        // the list queues nothing.
        for (int i = 0; i < tests.size(); i++) {
            if (sort == tests.get(i).sort) {
                saveDownloadTask(sort, ZlzsApplication.instance.userInfo.uid, tests.get(i));
            }
        }
    }

    /**
     * 拼装参数去请求下载地址
     *
     * @param sort
     * @param uid
     * @param test
     */
    private synchronized void saveDownloadTask(int sort, String uid, FocalTest test) {
        // The key "0_" + sort is the prefix DownloadProgressHandler filters on, and it also names
        // the file: sort 12 gives key 0_12 and file 0_12.zip in the cache path. createdAt is in
        // seconds, and remark holds the creation time as yyyyMMddHHmmss.
        String url = fetchDownloadUrl(sort, uid);
        DownloadTask task = new DownloadTask();
        task.resourceId = test.sort;
        task.state = 0;
        task.type = 4;
        task.key = "0_" + test.sort;
        task.label = test.title;
        task.totalBytes = 0l;
        task.createdAt = System.currentTimeMillis() / 1000L;
        task.remark = TimeUtil.timeFormat(System.currentTimeMillis(), "yyyyMMddHHmmss");// 时间戳
        task.dir = AppUtils.getCachePath();
        task.fileName = task.key + ".zip";// 文件名称
        task.requestUrl = url;
        task.downloadedBytes = 0l;
        task.progress = 0;
        task.extra = "";
        DownloadManager.getInstance().addTask(task);
    }

    /**
     * 拼装参数获取下载地址
     *
     * @param sort
     * @param uid
     * @return
     */
    private String fetchDownloadUrl(int sort, String uid) {
        // Builds the download URL with sort and uid as query parameters. Nothing is sent here; the
        // URL is only stored on the task.
        HttpParams queryStrings = new HttpParams();
        queryStrings.put("sort", sort + "");
        queryStrings.put("uid", uid);
        String url = HttpClient.buildUrl("https://app.example/zlzs/v7/exam/downexams", queryStrings);
        return url;
    }

    /**
     * 监听数据库下载任务表变化的广播（自定义）
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A broadcast without a sort extra passes -1.
            markDownloaded(intent.getIntExtra("sort", -1));
        }
    };

    /**
     * 插入下载表完毕后的广播回调设置（完成状态）
     *
     * @param sort
     */
    private synchronized void markDownloaded(int sort) {
        // Updates only the first matching paper. It marks the paper downloaded in the data, so
        // BuyClickListener treats it as downloaded, and switches its row back to the count block
        // with a 查看 button.
        for (int i = 0; i < tests.size(); i++) {
            if (sort == tests.get(i).sort) {
                tests.get(i).is_download = "1";
                holders.get(i).numLayout.setVisibility(View.VISIBLE);
                holders.get(i).progressLayout.setVisibility(View.GONE);
                holders.get(i).buyText.setText("查看");
                holders.get(i).buyText.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_look);
                holders.get(i).buyText.setPadding(18, 12, 18, 12);
                break;
            }
        }
    }

    /**
     * 支付成功后获取激活码弹窗
     */
    private void showActiveCodeDialog() {
        // Opens the dialog activity with request code 2. Its result type "0" copies copiedCode,
        // and "1" opens the user's exam list.
        Intent intent = new Intent(ExamFocalTestActivity.this, MoreCancelActivity.class);
        intent.putExtra("hints", getResources().getString(R.string.yk_buy_active_code_success));
        intent.putExtra("ok", getResources().getString(R.string.yk_copy_active_code));
        intent.putExtra("type", "2");
        intent.putExtra("cancel", getResources().getString(R.string.yk_look_active_code));
        intent.putExtra("gone", true);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the payment screen from startPay, and request 2 is the code dialog. Results
        // other than RESULT_OK, or without data, are ignored.
        switch (requestCode) {
            case 1:
                if (Activity.RESULT_OK == resultCode) {
                    if (data != null) {
                        // Keeps the code so the dialog's copy choice can put it on the clipboard
                        // later.
                        copiedCode = data.getStringExtra("code");
                        showActiveCodeDialog();
                    }
                }
                break;
            case 2:
                if (Activity.RESULT_OK == resultCode) {
                    if (data != null) {
                        String str = data.getStringExtra("type");
                        if ("0".equals(str)) {
                            //复制激活码
                            clipboard.setText(copiedCode);
                        }
                        if ("1".equals(str)) {
                            //查看考卷
                            Intent intent = new Intent(getApplicationContext(), ExamMyExamActivity.class);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 轮询定时器
     */
    @SuppressLint("HandlerLeak")
    private void startPolling(){
        // The Handler is created here on the main thread, so its handleMessage runs there even
        // though the TimerTask runs on the timer's daemon thread. The first tick comes after 1000
        // ms, then one every 60 ms.
        DownloadProgressHandler pollHandler = new DownloadProgressHandler(this);
        PollTimerTask timerTask = new PollTimerTask(this,pollHandler);
        pollTimer = new Timer(true);
        pollTimer.schedule(timerTask, 1000, 60);
    }


    /** 下拉：重新加载第一页 */
    static class ExamRefreshListener implements PullToRefreshBase.OnPullDownListener {
        private final ExamFocalTestActivity activity;

        ExamRefreshListener(ExamFocalTestActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPullDown() {
            // Goes through sendRequest so the refreshType request flag still blocks overlapping
            // refreshes.
            activity.sendRequest(activity.refreshType);
        }
    }

    /** 上拉：加载下一页，没有更多时收起 */
    static class ExamScrollListener implements PullToRefreshBase.OnPullUpListener {
        private final ExamFocalTestActivity activity;

        ExamScrollListener(ExamFocalTestActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPullUp() {
            if (!activity.noMoreData) {
                activity.sendRequest(activity.loadMoreType);
            } else {
                activity.refreshLayout.resetScroll();
            }
        }
    }

    /** 在下载的题库上做题：kind 为 4 的模拟试题计时考试，重点(1)/历年考试逐题练习 */
    static void openPractice(Activity activity, String kind, FocalTest test) {
        // Category "4" opens the timed mock screen with type "2". Category "1" opens the practice
        // screen with type "0", and any other category, such as "3", opens it with type "1".
        Intent intent = new Intent(activity, "4".equals(kind) ? ExamMockDetailsActivity.class
                : ExamFocalTestDetailsActivity.class);
        intent.putExtra("type", "4".equals(kind) ? "2" : "1".equals(kind) ? "0" : "1");
        intent.putExtra("title", test.title);
        intent.putExtra("sortid", test.sort + "");
        activity.startActivity(intent);
    }

    /** 右侧按钮：已下载的查看，价格大于 0 的去支付，免费的直接下载 */
    static class BuyClickListener implements View.OnClickListener {
        private final ExamFocalTestActivity activity;

        BuyClickListener(ExamFocalTestActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The tag set in addItemViews gives the index into tests. A downloaded paper that
            // AppUtils.isExamAvailable rejects is queued again, and an accepted one opens.
            // Otherwise a price that fails to parse counts as 0, so it downloads without payment:
            // "9.9" goes to startPay and "0" downloads.
            FocalTest test = activity.tests.get((Integer) v.getTag());
            if ("1".equals(test.is_download)) {
                if (!AppUtils.isExamAvailable(0, test.sort)) {
                    activity.downloadBySort(test.sort);
                } else { // 查看
                    openPractice(activity, activity.type, test);
                }
            } else {
                float prices = 0;
                try {
                    prices = Float.valueOf(test.price);
                } catch (Exception e) {
                }
                if (prices > 0) {
                    activity.startPay(test.sort, test.price);
                } else {
                    activity.downloadBySort(test.sort);
                }
            }
        }
    }

    /** 点未购买的条目：移开，露出激活码输入 */
    static class TopLayoutClickListener implements View.OnClickListener {
        private final ExamFocalTestActivity activity;

        TopLayoutClickListener(ExamFocalTestActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Opens only rows not yet downloaded, and only when no other row is open, so at most
            // one row shows the code entry at a time. While it is open, the buy button and the top
            // block take no clicks; ShowAnimationListener re-enables them.
            int position = (Integer) v.getTag();
            if (!"1".equals(activity.tests.get(position).is_download) && activity.selectedIndex == -1) {
                FocalTestViewHolder holder = activity.holders.get(position);
                activity.hideItem(300, 0, holder.topLayout);
                holder.buyText.setEnabled(false);
                holder.topLayout.setClickable(false);
                holder.codeEdit.setVisibility(View.VISIBLE);
                activity.selectedIndex = position;
            }
        }
    }

    /** 提交激活码 */
    static class SubmitCodeClickListener implements View.OnClickListener {
        private final ExamFocalTestActivity activity;

        SubmitCodeClickListener(ExamFocalTestActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // Reads the code from the same row's EditText. Blank input shows a toast; otherwise
            // the sort and the trimmed code go through sendRequest as params[0] and params[1].
            String code = activity.holders.get(position).codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                activity.showShortToastRes(R.string.yk_pleasse_input_active_code);
            } else {
                activity.sendRequest(activity.validateType, activity.tests.get(position).sort + "", code);
            }
        }
    }

    /** 激活码布局里的购买按钮 */
    static class NewBuyClickListener implements View.OnClickListener {
        private final ExamFocalTestActivity activity;

        NewBuyClickListener(ExamFocalTestActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Starts payment whatever the price, unlike BuyClickListener.
            FocalTest test = activity.tests.get((Integer) v.getTag());
            activity.startPay(test.sort, test.price);
        }
    }

    /**
     * Takes the activity but keeps nothing and reacts to no animation event.
     */
    static class HideAnimationListener implements Animation.AnimationListener {
        HideAnimationListener(ExamFocalTestActivity activity) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** 条目回到原位后，收起激活码输入 */
    static class ShowAnimationListener implements Animation.AnimationListener {
        private final ExamFocalTestActivity activity;
        private final View topLayout;
        private final int pos;

        ShowAnimationListener(ExamFocalTestActivity activity, View topLayout, int pos) {
            this.activity = activity;
            this.topLayout = topLayout;
            this.pos = pos;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hides the code entry and re-enables the controls that TopLayoutClickListener
            // disabled.
            FocalTestViewHolder holder = activity.holders.get(pos);
            holder.codeEdit.setVisibility(View.INVISIBLE);
            holder.buyText.setEnabled(true);
            topLayout.setClickable(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** 把下载队列里考卷题库的进度显示到对应条目 */
    static class DownloadProgressHandler extends Handler {
        private final ExamFocalTestActivity activity;

        DownloadProgressHandler(ExamFocalTestActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Iterates over a copy of the manager's task list and shows only tasks whose key
            // starts with 0_, the prefix saveDownloadTask gives. State 0 shows waiting. Any other
            // state shows progress as a percent: progress 42 sets the bar to 42 and the text to
            // 42%.
            for (DownloadTask task : new ArrayList<DownloadTask>(DownloadManager.getInstance().getDownloadTasks())) {
                if (task.key == null || !task.key.startsWith("0_")) {
                    continue;
                }
                if (task.state == 0) {
                    activity.markWaiting(task.resourceId + "");
                } else {
                    activity.updateProgress(task.resourceId + "", (int) task.progress, (int) task.progress + "%");
                }
            }
        }
    }

    static class PollTimerTask extends TimerTask {
        private final Handler handler;

        PollTimerTask(ExamFocalTestActivity activity, Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs on the timer thread and only posts message 0; all view updates happen in the
            // handler.
            handler.sendEmptyMessage(0);
        }
    }
}
