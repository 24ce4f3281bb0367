/*
 * Runs an exam search screen: a two-tab pager shows a default exam list and saved search keywords,
 * and a pull-to-refresh scroll view shows search results. Each request type has an integer id that
 * sendRequest dispatches on and that showDataView and handleNetErr switch on again when the
 * response or error comes back. The shared tests and holders lists stay index-aligned, and each
 * row's clickable views carry that index as their tag, so buy, panel, activation-code and
 * download-progress handlers all look up the same position. A daemon Timer posts to a main-thread
 * Handler that copies download-queue progress into matching rows, and a broadcast receiver marks a
 * row as downloaded when a download finishes.
 */
package com.ts.zlzs.apps.yikao.activity;

import com.ixvivel.libs.util.KeyboardUtils;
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
import androidx.viewpager.widget.ViewPager;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsRefreshListActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.content.ViewPagerAdapter;
import com.ts.zlzs.apps.account.more.MoreCancelActivity;
import android.widget.ArrayAdapter;
import com.ts.zlzs.apps.yikao.bean.FocalTest;
import com.ts.zlzs.apps.yikao.parser.FocalTestParser;
import com.ts.zlzs.apps.yikao.view.MyScrollView;
import com.ts.zlzs.download.DownloadManager;
import com.ts.zlzs.download.task.DownloadTask;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.AppUtils;
import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshBase;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Also implements the pager's page-change callbacks, the first page's swipe callback and the
 * refresh view's release callback; each of the last two closes any open activation-code panel.
 */
public class ExamSearchActivity extends BaseZlzsRefreshListActivity implements 
								ViewPager.OnPageChangeListener, MyScrollView.SwipeListener,  
								PullToRefreshScrollView.OnScrollReleaseListener{

	/**
	 * Holds the saved keywords for the second pager page; it is only attached to historyLayout
	 * when readHistory returned at least one entry.
	 */
	private ListView historyList;
	private ViewPager pager;
	/**
	 * Its trimmed text is the keyword for every search, refresh and load-more request, so
	 * pull-to-refresh repeats whatever is currently typed.
	 */
	EditText keywordEdit;
	private Button searchButton;
	
	/**
	 * Activation code returned by the pay screen; the copy choice in the follow-up dialog puts it
	 * on the clipboard.
	 */
	private String activeCode;
	private ClipboardManager clipboard;
	
	/**
	 * Created in startPolling and cancelled in onDestroy, so its background thread does not
	 * outlive the screen.
	 */
	private Timer pollTimer;
	
	//搜索结果
	private LinearLayout resultLayout;
	/**
	 * Built in code rather than inflated, and is the only child added to the refreshable scroll
	 * view; search, refresh and load-more rows are appended here.
	 */
	private LinearLayout resultContainer;
	
	//第一页
	private LinearLayout pagerFirstLayout;
	
	//第二页（历史记录）
	private LinearLayout historyLayout;
	
	//结果布局
	PullToRefreshScrollView refreshScrollView;
	/**
	 * The inner ScrollView of refreshScrollView; the net-error retry checks its visibility to
	 * decide whether results were showing.
	 */
	private ScrollView scrollView;
	
	//标签指示
	private ImageView moveLine;
	private TextView firstTab, secondTab;
    /**
     * screenWidth is in pixels; moveOffset is the left inset that centres the indicator line
     * inside one half of the screen.
     */
    private int screenWidth, moveOffset;
    
    /**
     * Request type ids; each is also passed as the tag to HttpClient.post and indexes
     * requestFlags, so all three must stay in step.
     */
    private final int typeDefault = 0;
    private final int typeSearch = 1;
    private final int typeMore = 2;
    private final int typeRefresh = 3;
    private final int typeActivate = 4;
    /**
     * Zero-based page of the current keyword; reset to 0 by a new search or refresh and advanced
     * by requestMore before each load-more request.
     */
    private int pageNumber;
    
    //缺省视图
    private View emptyView;
    
    //没有更多数据
    boolean noMoreData = false;
    
    //试题视图
    List<TestViewHolder> holders = new ArrayList<TestViewHolder>();
    
    //试题列表
    List<FocalTest> tests = new ArrayList<FocalTest>();
    
    //历史纪录
    List<String> historyKeywords = new ArrayList<String>();
    
    /**
     * Index into holders of the one row whose activation-code panel is slid open, or -1 when none
     * is.
     */
    int selectedPosition = -1;
    
    /**
     * Order matters: views must be bound before the default list request, because its response
     * adds rows into pagerFirstLayout.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置内容视图
		setContentLayout(R.layout.activity_yk_exam_search_layout);
		
		// Kept for the activation-code copy action in onActivityResult.
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		
		//组件初始化
		setViews();
		
		//加载默认列表
		sendRequest(0);
		
		//轮询下载状态
		startPolling();
	}
    
    @Override
    public void setTitleViews() {
    	// The label is set, but the right title text stays invisible, so search is started only by
    	// the search button.
    	titleRightText.setText(R.string.search);
    	titleRightText.setVisibility		(View.INVISIBLE);
    }
    
    /**
     * Binding comes first because initMoveLine and updateTabColor use the indicator and tab views
     * it looks up.
     */
    @Override
	public void setViews() {
		// Hides the whole content until the first successful response, where showDataView makes it
		// visible again.
		bindViews();
		
		//初始化viewpager
		initPager();
		
		//初始化移动横线
		initMoveLine();
		
		//设置默认选中
		updateTabColor(0);
	}
    
    /**
     * Pull-down triggers a refresh of the first page and pull-up triggers load-more, both using
     * the keyword in keywordEdit.
     */
    private void bindViews(){
    	// Kept hidden so nothing shows before data arrives; showDataView reveals it.
    	findViewById(R.id.activity_yk_exam_search_layout).setVisibility(View.GONE);
    	
    	pager = (ViewPager) findViewById(R.id.activity_search_layout_vp);
    	moveLine = (ImageView) findViewById(R.id.activity_search_layout_iv_move_line);
        firstTab = (TextView) findViewById(R.id.activity_search_layout_tv_01);
        secondTab = (TextView) findViewById(R.id.activity_search_layout_tv_02);
        
        searchButton = (Button) findViewById(R.id.view_search_btn_search);
        keywordEdit = (EditText) findViewById(R.id.view_search_etv_keywords);
        
        resultLayout = (LinearLayout) findViewById(R.id.activity_search_layout);
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_search_layout_sll);
        
        resultContainer = new LinearLayout(this);
        // -1 is MATCH_PARENT for both width and height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        resultContainer.setLayoutParams(params);
        resultContainer.setOrientation(LinearLayout.VERTICAL);
        
        // BOTH enables pull-down and pull-up on the same view.
        refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshScrollView.setOnPullDownListener(new RefreshListener());
        refreshScrollView.setOnPullUpListener(new LoadMoreListener());
        
        scrollView = refreshScrollView.getRefreshableView();
        scrollView.addView(resultContainer);
        
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }
    
    /**
     * Page 0 holds the default exam list inside MyScrollView, whose swipe callback closes an open
     * code panel; page 1 is an empty LinearLayout that loadHistory fills on demand with either the
     * keyword list or the empty view.
     */
    @SuppressLint("InflateParams") private void initPager(){
    	
    	ArrayList<View> listViews = new ArrayList<View>();
    	
    	//第一页
    	LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
    	View page01 = inflater.inflate(R.layout.activity_yk_exam_search_layout_pager_01, null);
    	
    	MyScrollView mScrollView = (MyScrollView)page01.findViewById(R.id.actvity_search_layout_pager_01_sll);
    	// A swipe on the first page calls onSwipe, which collapses any open row panel.
    	mScrollView.setOnSwipeListener(this);
    	
    	pagerFirstLayout = (LinearLayout)page01.findViewById(R.id.actvity_search_layout_pager_01_ll);
    	//第二页
    	historyList = new ListView(getApplicationContext());
    	AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    	historyList.setLayoutParams(params);
    	historyList.setOnItemClickListener(new ItemClickListener());
    	
    	historyLayout = new LinearLayout(getApplicationContext());
    	
    	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        historyLayout.setLayoutParams(params2);
        historyLayout.setGravity(Gravity.CENTER);
        historyLayout.setOrientation(LinearLayout.VERTICAL);
    	
        // Placeholder shown in historyLayout when no saved keywords exist.
        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_default_empty_layout, null);
        ((TextView)emptyView.findViewById(R.id.view_defalut_empty_tv_no_data)).setText(R.string.yk_no_have_search_data);

    	listViews.add(page01);
    	listViews.add(historyLayout);
    	
    	//设置表格背景色
    	historyList.setBackgroundColor(getResources().getColor(R.color.white));
    	
    	//适配器
    	pager.setAdapter(new ViewPagerAdapter(listViews));
    	// Page changes from swiping go through onPageSelected, which moves the indicator, loads
    	// history and recolours the tabs.
    	pager.setOnPageChangeListener(this);
    }
    
    /**
     * Places the indicator line under the first tab without visible motion, using a 20 ms
     * translation whose end position is kept by setFillAfter.
     */
    @SuppressWarnings("deprecation") private void initMoveLine(){
    	DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        int lineWidth = (int) getResources().getDimension(R.dimen.dimen_100dp);
        
        // Centres the line within half the screen and clamps to 0 when the line is wider than that
        // half; for example a 1080 px screen with a 300 px line gives (540 - 300) / 2 = 120.
        moveOffset = (screenWidth / 2 - lineWidth) / 2 <= 0 ? 0 : (screenWidth / 2 - lineWidth) / 2;
        
        Animation animation = new TranslateAnimation(0, moveOffset, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(20);
        moveLine.startAnimation(animation);
    }
    
    /**
     * Lets the base class handle shared clicks first, then dispatches on the view id.
     */
    @Override
	public void onClick(View v) {
		super.onClick(v);
		
		handleClick(v.getId());
	}
    
	/**
	 * Handles back, search, network-error retry and the two tab headers; ids not listed here are
	 * ignored.
	 */
	protected void handleClick(int id) {
		switch (id) {
			//左标题
			case R.id.title_iv_left:{
				// Both lists are cleared after finish() so row views and parsed tests are dropped
				// along with the screen.
				finish();
				
				tests.clear();
				holders.clear();
				
				//后台切换
				AnimationHelper.pushRightInAndOut(this);
			}
			break;
			
			//搜索
			case R.id.view_search_btn_search:{
				// An empty or whitespace-only keyword only shows a toast; no request is sent and
				// nothing is saved.
				if(TextUtils.isEmpty(keywordEdit.getText().toString().trim())){
					showShortToastRes(R.string.yk_pleasse_input_search);
					
					return;
				}
				
				//收起输入法
				KeyboardUtils.hideKeyBoard(this);
				
				//第一次请求
				pageNumber = 0;
				// A search with pageNumber 0 makes handleSearchData clear the old results before
				// appending the new ones.
				sendRequest(typeSearch, keywordEdit.getText().toString().trim());
				
				//保存搜索词
				saveKeyword(keywordEdit.getText().toString().trim());
			}
			break;
			
			//网络错误重试
			case R.id.net_error_btn:{
				//加载第一页
				if(resultLayout.getVisibility() == View.GONE && scrollView.getVisibility() == View.VISIBLE){
					sendRequest(typeRefresh, keywordEdit.getText().toString().trim());
				}
				else{
					sendRequest(typeDefault);
				}
			}
			break;
			
			//第一页
			case R.id.activity_search_layout_tv_01:{
				// Tapping a tab runs the same steps as onPageSelected and then also moves the
				// pager itself.
				moveIndicator(R.id.activity_search_layout_tv_01);
				
				//历史纪录
				loadHistory(0);
				
				//更新颜色
				updateTabColor(0);
				
				//滑动
				pager.setCurrentItem(0);
			}
			break;
			
			//第二页
			case R.id.activity_search_layout_tv_02:{
				moveIndicator(R.id.activity_search_layout_tv_02);
				
				//历史纪录
				loadHistory(1);
				
				//更新颜色
				updateTabColor(1);
				
				//滑动
				pager.setCurrentItem(1);
			}
			break;
		}
	}

	/**
	 * Registers for the download-finished broadcast every time the screen comes to the front;
	 * onDestroy is where it is unregistered.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter filter = new IntentFilter("com.ts.zlzs.intent.ACTION_DB_DOWNLOAD_FINISH");
		registerReceiver(downloadReceiver, filter);
	}
	
	private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);
	
	/**
	 * Any exception from the cleanup is swallowed, including the IllegalArgumentException that
	 * unregisterReceiver throws for a receiver that is not registered.
	 */
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	try {
    		if(downloadReceiver != null){
    			unregisterReceiver(downloadReceiver);
    		}
    		
    		if(pollTimer != null){
    			pollTimer.cancel();
    		}
    		
    		tests.clear();
    		holders.clear();
		} catch (Exception e) {}
    }
    
	/**
	 * Drops the parsed tests and row holders together so their indexes stay aligned; the row views
	 * already added to layouts are left in place.
	 */
	protected void clearResults() {
		
		tests.clear();
		holders.clear();
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * Position 0 is the default list and position 1 the keyword history; any other position is
	 * ignored.
	 */
	@Override
	public void onPageSelected(int position) {
		switch (position) {
			case 0:{
				//移动指示
				moveIndicator(R.id.activity_search_layout_tv_01);
				
				//历史纪录
				loadHistory(0);
				
				//更新颜色
				updateTabColor(0);
			}
			break;

			case 1:{
				//移动指示
				moveIndicator(R.id.activity_search_layout_tv_02);
				
				//历史纪录
				loadHistory(1);
				
				//更新颜色
				updateTabColor(1);
			}
			break;
			
			default:
			break;
		}
	}
	
	/**
	 * Slides the indicator between the two halves of the screen; with screenWidth 1080 and
	 * moveOffset 120, moving to the first tab animates from x 660 back to x 120.
	 */
	private void moveIndicator(int id){
		Animation animation = null;
		switch (id) {
			//移动切换
			case R.id.activity_search_layout_tv_01:{
				animation = new TranslateAnimation(screenWidth / 2 + moveOffset, moveOffset, 0, 0);
			}
			break;

			//移动切换
			case R.id.activity_search_layout_tv_02:{
				animation = new TranslateAnimation(moveOffset, screenWidth / 2 + moveOffset, 0, 0);
			}
			break;
		}
		
		// An id other than the two tabs leaves animation null, so nothing moves.
		if(null != animation){
			animation.setFillAfter(true);
	        animation.setDuration(200);
	        moveLine.startAnimation(animation);
		}
	}
	
	/**
	 * The selected tab gets the highlight colour and the other tab the plain text colour; any
	 * other index changes nothing.
	 */
	private void updateTabColor(int selectIdx){
		if(selectIdx == 0){
			firstTab.setTextColor(getResources().getColor(R.color.color_2172ae));
            secondTab.setTextColor(getResources().getColor(R.color.color_333333));
		}
		else if(selectIdx == 1){
			secondTab.setTextColor(getResources().getColor(R.color.color_2172ae));
			firstTab.setTextColor(getResources().getColor(R.color.color_333333));
		}
	}
	
	/**
	 * Only page 1 has work to do, and only while the keyword cache is empty, so keywords saved
	 * after the first load appear only once the cached list is empty again.
	 */
	private void loadHistory(int pagerIdx){
		switch (pagerIdx) {
			//搜索条件
			case 1:{
				//加载列表视图
				if(historyKeywords.size() == 0){
					historyKeywords = readHistory();
					
					historyLayout.removeAllViews();
					
					//历史纪录为空，则添加缺省视图
					if(null != historyKeywords && historyKeywords.size() > 0){
						historyList.setAdapter(new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, historyKeywords));
						historyLayout.addView(historyList);
					}
					else{
						historyLayout.addView(emptyView);
					}
				}
			}
			break;
		}
	}
	
	//保存历史搜索词
	private void saveKeyword(String keyword){
		// All keywords share one preference string, each followed by '#'; saving "a" and then "b"
		// stores "a#b#", and repeated keywords are stored again.
		String prevHistory = PreferenceEditor.make(getApplicationContext()).getStringData("history_count", "");
		prevHistory += keyword + "#";
		
		PreferenceEditor.make(getApplicationContext()).setStringData("history_count", prevHistory);
	}
	
	//读取历史搜索词
	private List<String> readHistory(){
		// Splits the stored string on '#' and reverses it so the newest keyword is first; "a#b#"
		// gives ["b", "a"] because String.split drops the trailing empty piece, and an empty
		// preference gives an empty list.
		String prevHistory = PreferenceEditor.make(getApplicationContext()).getStringData("history_count", "");
		List<String> checkHistory = new ArrayList<String>();
		if(!TextUtils.isEmpty(prevHistory)){
			String[] splits = prevHistory.split("#");
			for(String his : splits){
				checkHistory.add(his);
			}
		}
		
		//反序
		Collections.reverse(checkHistory);
		
		return checkHistory;
	}
	
	/**
	 * args[0] is the keyword for search, load-more and refresh; for activation, args[0] is the
	 * exam sort and args[1] the entered code.
	 */
	@Override
	public void sendRequest(int nMethodID, Object... args) {
		super.sendRequest(nMethodID, args);
		
		switch (nMethodID) {
		//请求列表
		case typeDefault:{
			requestExamList();
		}
		break;

		//搜索
		case typeSearch:{
			requestSearch(args[0].toString());
		}
		break;

		//加载更多
		case typeMore:{
			requestMore(args[0].toString());
		}
		break;

		//刷新
		case typeRefresh:{
			requestRefresh(args[0].toString());
		}
		break;

		//验证激活码
		case typeActivate:{
			requestValidateCode(args[0].toString(), args[1].toString());
		}
		break;
		
		default:
			break;
		}
	}
	
	//默认加载
	private void requestExamList(){
		// requestFlags[0] blocks a second default-list request while one is marked in flight; only
		// a page size of 10 and the user id are sent.
		if (!requestFlags[0]) {
        	requestFlags[0] = true;
        	showLoading();
        	
        	HttpParams params = new HttpParams();
        	params.put("limit", "10");
        	params.put("uid", ZlzsApplication.instance.userInfo.uid);
        	
        	HttpClient.post("https://app.example/zlzs/v7/exam/search", params, 0, this);
        }
	}
	
	//搜索
	private void requestSearch(String keyword){
		// The keyword is sent only when non-empty and no page number is sent, so a search always
		// asks for the first page.
		if (!requestFlags[1]) {
        	requestFlags[1] = true;
        	showLoading();
        	
        	HttpParams params = new HttpParams();
        	if(!TextUtils.isEmpty(keyword)){
        		params.put("kw", keyword);
        	}
        	params.put("limit", "10");
        	params.put("uid", ZlzsApplication.instance.userInfo.uid);
        	
        	HttpClient.post("https://app.example/zlzs/v7/exam/search", params, 1, this);
        }
	}
	
	//加载更多
	private void requestMore(String keyword){
		// pageNumber is advanced before sending, so the first pull-up after a search (page 0) asks
		// for page 1.
		if (!requestFlags[2]) {
        	requestFlags[2] = true;
        	showLoading();
        	
        	pageNumber ++;
        	HttpParams params = new HttpParams();
        	params.put("page", pageNumber + "");
        	if(!TextUtils.isEmpty(keyword)){
        		params.put("kw", keyword);
        	}
        	params.put("limit", "10");
        	params.put("uid", ZlzsApplication.instance.userInfo.uid);
        	
        	HttpClient.post("https://app.example/zlzs/v7/exam/search", params, 2, this);
        }
	}
	
	//刷新
	private void requestRefresh(String keyword){
		// Resets to page 0 and, unlike the other request types, does not call showLoading.
		if (!requestFlags[3]) {
			pageNumber = 0;
        	requestFlags[3] = true;
        	
        	HttpParams params = new HttpParams();
        	params.put("page", pageNumber + "");
        	if(!TextUtils.isEmpty(keyword)){
        		params.put("kw", keyword);
        	}
        	params.put("limit", "10");
        	params.put("uid", ZlzsApplication.instance.userInfo.uid);
        	
        	HttpClient.post("https://app.example/zlzs/v7/exam/search", params, 3, this);
        }
	}
	
	//验证激活码
	private void requestValidateCode(String sort, String code){
		// Closes any open code panel before sending, so a row's input is hidden while the code is
		// checked.
		if (!requestFlags[4]) {
			collapseItem();
			
        	requestFlags[4] = true;
        	showLoading();
        	
        	HttpParams params = new HttpParams();
        	params.put("eid", sort);
        	params.put("actcode", code);
        	params.put("uid", ZlzsApplication.instance.userInfo.uid);
        	
        	HttpClient.post("https://app.example/zlzs/v7/exam/valiedactcode", params, 4, this);
        }
	}
	
	/**
	 * Request code 1 ties the result to the first case in onActivityResult, which reads the
	 * returned activation code.
	 */
	final void startPayActivity(int sort, String prices) {
		Intent intent = new Intent(this, ExamPayActivity.class);
		intent.putExtra("uid", ZlzsApplication.instance.userInfo.uid);
		intent.putExtra("sort", sort);
		intent.putExtra("prices", prices);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Switches the screen from its other state to the result scroll view and resets the pull
	 * header and its last-refresh time.
	 */
	private void onRequestSuccess() {
		resultLayout.setVisibility(View.GONE);
    	scrollView.setVisibility(View.VISIBLE);
    	refreshScrollView.setVisibility(View.VISIBLE);
    	updateLastRefreshTime(refreshScrollView);
    	refreshScrollView.resetScroll();
	}
	
	/**
	 * Every successful response first reveals the hidden content; only non-default responses
	 * switch to the result scroll view, because default rows live on the pager's first page.
	 */
	@Override
	public void showDataView(int nMethodID, String json) {
		super.showDataView(nMethodID, json);
		if (nMethodID != typeDefault) {
			onRequestSuccess();
		}
		
		refreshScrollView.resetScroll();
		
		findViewById(R.id.activity_yk_exam_search_layout).setVisibility(View.VISIBLE);
		
		switch (nMethodID) {
			case typeDefault:{
				handleDefaultData(nMethodID, json);
			}
			break;

			case typeSearch:{
				handleSearchData(nMethodID, json);
			}
			break;

			case typeMore:{
				handleMoreData(nMethodID, json);
			}
			break;

			case typeRefresh:{
				//重置时间
				updateLastRefreshTime(refreshScrollView);
				
				handleRefreshData(nMethodID, json);
			}
			break;

			case typeActivate:{
				handleValidateData(nMethodID, json);
			}
			break;
			
			default:
			break;
		}
	}
	
	//默认加载
	protected void handleDefaultData(int nMethodID, String json){
		// Appends parsed tests after the current ones and builds rows for exactly the new index
		// range; for example 10 existing plus 10 parsed gives start 10 and end 20.
		try {
			List<FocalTest> mtests = FocalTestParser.getInstance().parse(json);
			if(null != mtests && mtests.size() != 0){
				int start = tests.size();
				int end = tests.size() + mtests.size();
				tests.addAll(mtests);
				
				addTestViews(start, end, pagerFirstLayout);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//搜索数据
	protected void handleSearchData(int nMethodID, String json) {
		// A first-page search replaces earlier results: tests, holders, the open-panel index and
		// the container rows are all cleared before the new ones are added.
		refreshScrollView.resetScroll();
		if(pageNumber == 0 && tests.size() != 0){
			tests.clear();
			holders.clear();
			selectedPosition = -1;
			
			resultContainer.removeAllViews();
		}
		
		// Fewer than the requested 10 items marks the end, so a later pull-up only resets the
		// header; an empty response changes nothing.
		try {
			List<FocalTest> mtests = FocalTestParser.getInstance().parse(json);
			if(null != mtests && mtests.size() != 0){
				//加载更多
				if(mtests.size() < 10){
					noMoreData = true;
				}
				else{
					noMoreData = false;
				}
				
				int start = tests.size();
				int end = tests.size() + mtests.size();
				tests.addAll(mtests);
				
				addTestViews(start, end, resultContainer);
				
				resultLayout.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				refreshScrollView.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//刷新数据
	protected void handleRefreshData(int nMethodID, String json){
		// Old rows are cleared only when the refreshed page has items, so an empty refresh keeps
		// what was shown.
		try {
			List<FocalTest> mtests = FocalTestParser.getInstance().parse(json);
			if(null != mtests && mtests.size() != 0){
				tests.clear();
				holders.clear();
				selectedPosition = -1;
				
				resultContainer.removeAllViews();
				
				//加载更多
				if(mtests.size() < 10){
					noMoreData = true;
				}
				else{
					noMoreData = false;
				}
				
				int start = tests.size();
				int end = tests.size() + mtests.size();
				tests.addAll(mtests);
				
				addTestViews(start, end, resultContainer);
				
				resultLayout.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				refreshScrollView.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//加载更多
	protected void handleMoreData(int nMethodID, String json){
		// Appends the next page after the existing rows and updates noMoreData from its size,
		// using the same size-10 rule as search.
		refreshScrollView.resetScroll();
		
		try {
			List<FocalTest> mtests = FocalTestParser.getInstance().parse(json);
			if(null != mtests && mtests.size() != 0){
				//加载更多
				if(mtests.size() < 10){
					noMoreData = true;
				}
				else{
					noMoreData = false;
				}
				
				int start = tests.size();
				int end = tests.size() + mtests.size();
				tests.addAll(mtests);
				
				addTestViews(start, end, resultContainer);
				
				resultLayout.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				refreshScrollView.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//验证结果
	protected void handleValidateData(int nMethodID, String json){
		// The response body is read as an integer exam sort, and a download starts for each listed
		// test with that sort.
		int code = KeyboardUtils.string2int(json);
		startDownloadBySort(code);
	}
	
	/**
	 * Default and search failures show the network-error view; load-more, refresh and activation
	 * failures only reset the pull header.
	 */
	@Override
	public void handleNetErr(Call call, Response error, Exception e, int nMethodID) {
		super.handleNetErr(call, error, e, nMethodID);
		
		switch (nMethodID) {
			case typeDefault:{
				showNetworkErrorMessage();
			}
			break;

			case typeSearch:{
				showNetworkErrorMessage();
				pageNumber --;
			}
			break;

			case typeMore:{
				refreshScrollView.resetScroll();
			}
			break;

			case typeRefresh:{
				refreshScrollView.resetScroll();
			}
			break;

			case typeActivate:{
				refreshScrollView.resetScroll();
			}
			break;

			default:
			break;
		}
	}
	
	//添加试题视图
	private void addTestViews(int start, int end, LinearLayout layout){
		// Creates one row per index in [start, end) and appends its holder, which keeps
		// holders.get(i) paired with tests.get(i) as long as both lists grew together; the tags
		// set here are how the row listeners find their test.
		for(int iCount = start; iCount < end; iCount ++){
			TestViewHolder holder = new TestViewHolder();
			
    	  	LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        	View convertView = inflater.inflate(R.layout.adapter_yk_focal_test, null);
        	
        	holder.numLayout = (RelativeLayout)convertView.findViewById(R.id.adapter_focal_test_rl_num);
        	holder.progressLayout = (RelativeLayout)convertView.findViewById(R.id.adapter_focal_test_rl_progress);
        	holder.percentText = (TextView)convertView.findViewById(R.id.adapter_focal_test_tv_precent);
        	holder.progressBar = (ProgressBar)convertView.findViewById(R.id.adapter_focal_test_progress_bar);
        	holder.topLayout = (LinearLayout)convertView.findViewById(R.id.top_layout);
        	holder.buyText = (TextView) convertView.findViewById(R.id.adapter_focal_test_tv_buy);
        	holder.totalText = (TextView) convertView.findViewById(R.id.adapter_focal_test_tv_total);
        	holder.peopleText = (TextView) convertView.findViewById(R.id.adapter_focal_test_tv_people);
        	holder.titleText = (TextView) convertView.findViewById(R.id.adapter_focal_test_tv_title);
        	holder.newBuyText = (TextView) convertView.findViewById(R.id.adapter_focal_test_tv_new_buy);
        	holder.submitText = (TextView) convertView.findViewById(R.id.adapter_focal_test_tv_submit);
        	holder.codeEdit = (EditText) convertView.findViewById(R.id.adapter_focal_test_et_code);
        	
        	holder.buyText.setTag(iCount);
        	holder.topLayout.setTag(iCount);
        	holder.submitText.setTag(iCount);
        	holder.newBuyText.setTag(iCount);
        	
        	SpannableString string = new SpannableString("已有" + tests.get(iCount).join_num + "人次作答");
    		// The span colours only the count: it starts after the two-character prefix and ends 2
    		// + length later, so a join_num of "128" colours characters 2 to 5.
    		string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2173ae)), 2, tests.get(iCount).join_num.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		holder.totalText.setText("共" + tests.get(iCount).num + "题");
    		holder.titleText.setText(tests.get(iCount).title);
    		holder.peopleText.setText(string);
    		holder.progressBar.setProgress(tests.get(iCount).progress);
    		
    		holder.percentText.setPadding(18, 12, 18, 12);
    		//是否付款、下载
			if("1".equals(tests.get(iCount).is_download)){
				//查看
				if(AppUtils.isExamAvailable(0, tests.get(iCount).sort)){
					holder.buyText.setText("查看");
					holder.buyText.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_look);
					holder.buyText.setPadding(18, 12, 18, 12);
				}
				else{
					holder.buyText.setText("体验");
					holder.buyText.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_price);
					holder.buyText.setPadding(18, 12, 18, 12);
				}
			}
			else{
				//价格为0，则为免费
				try {
					float prices = Float.valueOf(tests.get(iCount).price);
					if(prices > 0){
						holder.buyText.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_price);
						holder.buyText.setPadding(18, 12, 18, 12);
						holder.buyText.setText("￥" + tests.get(iCount).price);
					}
					else{
						holder.buyText.setText("体验");
						holder.buyText.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_price);
						holder.buyText.setPadding(18, 12, 18, 12);
					}
				} catch (Exception e) {
				}
			}
			
			//是否处于下载状态
			if(tests.get(iCount).isDowning){
				holder.progressLayout.setVisibility(View.VISIBLE);
				holder.numLayout.setVisibility(View.GONE);
			}
			else{
				holder.progressLayout.setVisibility(View.GONE);
				holder.numLayout.setVisibility(View.VISIBLE);
			}
    		
    		holder.buyText.setOnClickListener(new BuyClickListener());
        	holder.topLayout.setOnClickListener(new PanelClickListener());
        	holder.submitText.setOnClickListener(new SubmitClickListener());
        	holder.newBuyText.setOnClickListener(new NewBuyClickListener());
        	
    		layout.addView(convertView);
        	holders.add(holder);
		}
	}
	
	/**
     * 面板滑出
     */
    private void slideInPanel(int startIndex, int position, View view){
    	// Slides the row's top layer 200 dp to the right to uncover the activation-code input;
    	// setFillAfter keeps it there after the animation.
    	Animation animation = new TranslateAnimation(0,  getResources().getDimension(R.dimen.dimen_200dp), 0, 0);
    	
    	animation.setDuration(300);
		animation.setAnimationListener(new PanelCloseAnimListener());
		view.startAnimation(animation);
    	animation.setFillAfter(true);
    }
    
    /**
     * 面板推进
     */
    private void slideOutPanel(int startIndex, int position, View view){
    	// Slides the top layer back from 200 dp to 0; when it ends, PanelOpenAnimListener resets
    	// its background and margins.
    	Animation animation = new TranslateAnimation(getResources().getDimension(R.dimen.dimen_200dp), 0, 0, 0);
    	
    	animation.setDuration(200);
		animation.setAnimationListener(new PanelOpenAnimListener(view));
		view.startAnimation(animation);
    	animation.setFillAfter(true);
    }

	/**
	 * Releasing the pull-to-refresh view closes any open code panel.
	 */
	@Override
	public void onRelease() {
		collapseItem();
	}

	/**
	 * Restores the open row's slid layer, hides its code input and re-enables its buttons, then
	 * marks no row as open.
	 */
	public void collapseItem() {
		if(selectedPosition != -1 && holders.get(selectedPosition) != null){
			slideOutPanel(300, 0, holders.get(selectedPosition).topLayout);
			holders.get(selectedPosition).codeEdit.setVisibility(View.INVISIBLE);
			holders.get(selectedPosition).buyText.setEnabled(true);
			holders.get(selectedPosition).topLayout.setClickable(true);
			
			selectedPosition = -1;
		}
	}

	//自定义view
    class TestViewHolder{
    	/**
    	 * View references for one exam row, stored at the same index as its test in tests.
    	 */
    	RelativeLayout numLayout;
    	RelativeLayout progressLayout;
    	TextView percentText;
    	ProgressBar progressBar;
    	
    	LinearLayout topLayout;
    	TextView buyText;
    	TextView totalText;
    	TextView titleText;
    	TextView peopleText;
    	TextView newBuyText;
    	TextView submitText;
    	
    	EditText codeEdit;
    }
    
    /**
     * Pull-down reloads page 0 of the keyword currently in the search box.
     */
    class RefreshListener implements PullToRefreshBase.OnPullDownListener{
		
		@Override
		public void onPullDown() {
			sendRequest(typeRefresh, keywordEdit.getText().toString().trim());
		}
    }
    
    /**
     * When the last page held fewer than 10 items, pull-up only resets the header instead of
     * sending a request.
     */
    class LoadMoreListener implements PullToRefreshBase.OnPullUpListener{

		@Override
		public void onPullUp() {
			if(!noMoreData){
				sendRequest(typeMore, keywordEdit.getText().toString().trim());
			}
			else{
				refreshScrollView.resetScroll();
			}
		}
    }
    
    /**
     * Repeats the label choice from addTestViews so the button does what it shows: open practice,
     * start a trial download, or go to payment.
     */
    class BuyClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
    		
    		//加载或体验
    		if("1".equals(tests.get(position).is_download)){
    			//查看
    			if(AppUtils.isExamAvailable(0, tests.get(position).sort)){
    				ExamFocalTestActivity.openPractice(ExamSearchActivity.this, tests.get(position).category, tests.get(position));
    			}
    			else{
    				//开始体验
    				startDownloadBySort(Integer.valueOf(tests.get(position).sort));
    			}
    		}
    		else{
    			//价格为0，则为免费
    			float prices = 0;
				try {
					prices = Float.valueOf(tests.get(position).price);
				} catch (Exception e) {
				}
				
    			if(prices > 0){
    				startPayActivity(Integer.valueOf(tests.get(position).sort), String.valueOf(tests.get(position).price));
    			}
    			else{
    				//开始体验
    				startDownloadBySort(Integer.valueOf(tests.get(position).sort));
    			}
    		}
		}
    }
    
    /**
     * Only undownloaded exams open the code panel, and only while no other row is open, so at most
     * one panel is open at a time.
     */
    class PanelClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			
			if(!"1".equals(tests.get(position).is_download)){
				if(selectedPosition == -1){
					slideInPanel(0, 300, holders.get(position).topLayout);
					holders.get(position).buyText.setEnabled(false);
					holders.get(position).topLayout.setClickable(false);
					holders.get(position).codeEdit.setVisibility(View.VISIBLE);
					
					//展开项
					selectedPosition = position;
				}
			}
		}
    }
    
    /**
     * An empty code only shows a toast; otherwise the exam sort and trimmed code go to the
     * activation request.
     */
    class SubmitClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			
			if(TextUtils.isEmpty(holders.get(position).codeEdit.getText().toString().trim())){
    			showShortToastRes(R.string.yk_pleasse_input_active_code);
    		}
    		else{
    			sendRequest(typeActivate, tests.get(position).sort + "", holders.get(position).codeEdit.getText().toString().trim());
    		}
		}
    }
    
    /**
     * Goes straight to payment for the tagged row, using its sort and price.
     */
    class NewBuyClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			
			if(position != -1){
				startPayActivity(Integer.valueOf(tests.get(position).sort), String.valueOf(tests.get(position).price));
			}
		}
    }
    
    /**
     * Fills the search box with the tapped keyword and searches from page 0; the keyword is not
     * saved again.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			keywordEdit.setText(historyKeywords.get(position));
			//收起输入法
			KeyboardUtils.hideKeyBoard(ExamSearchActivity.this);
			
			//第一次请求
			pageNumber = 0;
			sendRequest(typeSearch, keywordEdit.getText().toString().trim());
		}
    }
    
    /**
     * After the slide-back animation, sets the row's top layer to white and clears its margins.
     */
    class PanelOpenAnimListener implements Animation.AnimationListener{
    	View view;
    	
    	public PanelOpenAnimListener(View view){
    		this.view = view;
    	}
    	
		@Override
		public void onAnimationEnd(Animation animation) {
			view.setBackgroundColor(getResources().getColor(R.color.white));
			
			LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams)view.getLayoutParams();
			lps.setMargins(0, 0, 0, 0);
			view.setLayoutParams(lps);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
    
    /**
     * Nothing needs to happen when the panel finishes opening, so every callback is empty.
     */
    class PanelCloseAnimListener implements Animation.AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
    }
    
    /**
     * A swipe on the first pager page closes any open code panel.
     */
    @Override
    public void onSwipe() {
    	collapseItem();
    }
    
	//根据试题编码
	private synchronized void startDownloadBySort(int sort) {
		
		// Adds one download task for every loaded test whose sort matches, so repeated entries
		// with the same sort each get a task.
		for(int iCount = 0; iCount < tests.size(); iCount ++){
			FocalTest test = tests.get(iCount);
			if(sort == test.sort){
				createDownloadTask(sort, ZlzsApplication.instance.userInfo.uid, test);
			}
		}
	}
	
	/**
	 * Called from the poll handler; the row index comes from matching the task id against each
	 * test's sort as text, and the iCount < holders.size() check skips tests with no row built.
	 */
	@SuppressLint("DefaultLocale") private synchronized void updateDownloadProgress(String taskId, int completePercent, String completeLabel){
		for(int iCount = 0; iCount < tests.size(); iCount ++){
			FocalTest test = tests.get(iCount);
			if(taskId.equals(test.sort + "")){
					if(iCount < holders.size()){
						TestViewHolder holder = holders.get(iCount);
						
						holder.numLayout.setVisibility(View.GONE);
						holder.progressLayout.setVisibility(View.VISIBLE);
						holder.progressBar.setProgress(completePercent);
						holder.percentText.setText(completeLabel);
					}
			}
		}
	}
	
	/**
	 * Builds the download URL from sort and uid and queues a zip file in the cache directory named
	 * after the task key.
	 */
	private synchronized void createDownloadTask(int sort, String userId, FocalTest examSort){
		HttpParams params = new HttpParams();
		params.put("sort", sort + "");
		params.put("uid", userId);
		String jsonResults = HttpClient.buildUrl("https://app.example/zlzs/v7/exam/downexams", params);
		
		//创建下载任务
		DownloadTask downloadTask = new DownloadTask();
		
		downloadTask.resourceId = examSort.sort;
		downloadTask.state = 0;
		downloadTask.type = 4;
		// The "0_" prefix is what PollHandler filters on, so tasks without it never update rows
		// here.
		downloadTask.key = "0" + "_" + examSort.sort;
		downloadTask.label = examSort.title;
		
		downloadTask.totalBytes = 0;
		// createdAt is in seconds, while remark holds a yyyyMMddHHmmss timestamp.
		downloadTask.createdAt = System.currentTimeMillis() / 1000;
		downloadTask.remark = TimeUtil.timeFormat(System.currentTimeMillis(), "yyyyMMddHHmmss");
		downloadTask.dir = AppUtils.getCachePath();
		downloadTask.fileName = downloadTask.key + ".zip";
		downloadTask.requestUrl = jsonResults;
		
		downloadTask.downloadedBytes = 0;
		downloadTask.progress = 0;
		downloadTask.extra = "";
		
		//加入下载任务
		DownloadManager.getInstance().addTask(downloadTask);
	}
	
	/**
	 * The handler is created here on the main thread, so its updates run on the UI thread while
	 * the Timer thread only posts messages.
	 */
	@SuppressLint("HandlerLeak") private void startPolling(){
		@SuppressLint("HandlerLeak") Handler handler = new PollHandler(ExamSearchActivity.this);
    	
    	TimerTask timerTask = new PollTask(ExamSearchActivity.this, handler);
    	// A daemon Timer, so it does not keep the process alive.
    	pollTimer = new Timer(true);
    	//延时1000ms后执行，每60ms执行一次
    	pollTimer.schedule(timerTask, 1000, 60);
	}
	
	/**
	 * Marks only the first matching test as downloaded and switches its row to the view label, so
	 * the next buy tap opens practice when the exam is available.
	 */
	private synchronized void markDownloaded(int sort){
		for(int iCount = 0; iCount < tests.size(); iCount ++){
			FocalTest test = tests.get(iCount);
			if(sort == test.sort){
				test.is_download = "1";
				
				holders.get(iCount).numLayout.setVisibility(View.VISIBLE);
				holders.get(iCount).progressLayout.setVisibility(View.GONE);
				holders.get(iCount).buyText.setText("查看");
				holders.get(iCount).buyText.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_look);
				holders.get(iCount).buyText.setPadding(18, 12, 18, 12);
				
				break;
			}
		}
	}
	
	/**
	 * Shows the waiting label in every matching row whose task has not started (state 0).
	 */
	private synchronized void markWaiting(String taskId){
		for(int iCount = 0, count = tests.size(); iCount < count; iCount ++){
			FocalTest test = tests.get(iCount);
			if(taskId.equals(test.sort + "")){
					if(iCount < holders.size()){
						TestViewHolder holder = holders.get(iCount);
						
						holder.numLayout.setVisibility(View.GONE);
						holder.progressLayout.setVisibility(View.VISIBLE);
						holder.percentText.setText("等待中");
					}
			}
		}
	}
	
	/**
	 * Request code 2 sends the dialog's choice back to the second case in onActivityResult.
	 */
	private void showActivateDialog(){
		Intent intent = new Intent(this, MoreCancelActivity.class);
		intent.putExtra("hints", getResources().getString(R.string.yk_buy_active_code_success));
		intent.putExtra("ok", getResources().getString(R.string.yk_copy_active_code));
		intent.putExtra("cancel", getResources().getString(R.string.yk_look_active_code));
		intent.putExtra("gone", true);
		intent.putExtra("type", "2");
		startActivityForResult(intent, 2);
	}

	/**
	 * Only RESULT_OK results are handled: code 1 stores the activation code and opens the dialog,
	 * code 2 acts on the choice made there.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
				case 1:{
					if(data != null){
						activeCode = data.getStringExtra("code");
						//显示激活码
						showActivateDialog();
					}
				}
				break;

				case 2:{
					// Type "0" copies the stored activation code; type "1" opens the user's exam
					// list with type 1.
					String type = data.getStringExtra("type");

					//ok
					if("0".equals(type)){
						clipboard.setText(activeCode);
					}
					
					//cancel
					if("1".equals(type)){
						Intent intent = new Intent(getApplicationContext(), ExamMyExamActivity.class);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				}
				break;
				
				default:
				break;
			}
		}
	}

	
	

	/** 考卷题库下载完成（解压后）：条目显示为“查看” */
	static class DownloadReceiver extends BroadcastReceiver {
		/**
		 * Holds the activity directly so it can call its private row-update method.
		 */
		private final ExamSearchActivity activity;

		DownloadReceiver(ExamSearchActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "sort" extra falls back to -1.
			activity.markDownloaded(intent.getIntExtra("sort", -1));
		}
	}

	/** 把下载队列里考卷题库的进度显示到对应条目 */
	static class PollHandler extends Handler {
		/**
		 * Runs on the main thread that created it and sets rows to waiting or to the task's
		 * current progress.
		 */
		private final ExamSearchActivity activity;

		PollHandler(ExamSearchActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Iterates over a copy of the task list, so tasks added or removed during the loop do
			// not disturb it.
			for (DownloadTask task : new ArrayList<DownloadTask>(DownloadManager.getInstance().getDownloadTasks())) {
				if (task.key == null || !task.key.startsWith("0_")) {
					continue;
				}
				if (task.state == 0) {
					activity.markWaiting(task.resourceId + "");
				} else {
					// Progress is cut to an int, so 42.7 shows as 42 and "42%".
					activity.updateDownloadProgress(task.resourceId + "", (int) task.progress, (int) task.progress + "%");
				}
			}
		}
	}

	/**
	 * Runs on the Timer thread every 60 ms and only posts an empty message, leaving all view work
	 * to PollHandler.
	 */
	static class PollTask extends TimerTask {
		private final Handler handler;

		PollTask(ExamSearchActivity activity, Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}
}
