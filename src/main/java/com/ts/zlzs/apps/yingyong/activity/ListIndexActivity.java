/*
 * Shows the children of a parent id from an article database as a letter-indexed list with a side
 * bar, and runs keyword searches into a second indexed list on the other page of a ViewSwitcher.
 * Loading and searching run on worker threads that share the database through dbLock and the
 * destroyed flag. They hand their results back to the main thread through handler. When fid is -1,
 * which is the default if the extra is missing, the screen opens straight on the search page with
 * no main list and no load thread. setViews depends on the extras read in initVariable, and
 * initSearchView must run before initSearchList because the latter uses searchHelper.
 */
package com.ts.zlzs.apps.yingyong.activity;

import com.ts.zlzs.download.StorageUtils;
import com.ixvivel.libs.util.KeyboardUtils;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.yingyong.adapter.IndexedAdapter;
import com.ts.zlzs.database2.ArticleDatabase;
import com.ts.zlzs.apps.yingyong.model.ListItem;
import com.ts.zlzs.apps.yingyong.util.IndexedItems;
import com.ts.zlzs.ui.index.utils.SearchRecordHelper;
import com.ts.zlzs.utils.SlideAnimation;
import com.ts.zlzs.ui.index.utils.SideBar;

import java.util.Collections;

/**
 * 按字母索引显示的列表，支持搜索
 */
@SuppressLint("HandlerLeak")
public class ListIndexActivity extends BaseZlzsLoadingActivity implements AdapterView.OnItemClickListener, SearchRecordHelper.SearchCallback, SideBar.OnTouchingLetterChangedListener {
    /*ListView*/
    private ListView listView = null;
    private SideBar sideBar = null;
    private TextView overlayText = null;

    /*搜索相关*/
    private ListView searchListView = null;
    EditText keywordInput = null;

    /*布局相关*/
    private ViewSwitcher viewSwitcher = null;
    private View searchLayout = null;
    private SideBar searchSideBar = null;

    /*Runnable*/
    private HideOverlayRunnable hideOverlayTask = null;

    /*数据*/
    private IndexedItems mainItems = null, searchItems = null;
    /**
     * Created on the first search result and reused after that; later results only notify it,
     * since searchItems stays the same object and only its items are replaced.
     */
    private IndexedAdapter searchAdapter = null;

    /*界面相关*/
    private String hint = "";//搜索框提示

    /*数据相关*/
    private int fid = -1;/*父id*/
    private String dbName = "", dbPath = "";//数据库名称、数据库路径
    private ArticleDatabase db = null;
    private String keyword = "";//搜索关键字
    private boolean searching = false;//是否正在搜索
    /**
     * Decides which list a side-bar letter scrolls: setViews sets 1 in search-only mode,
     * showSearchPanel sets 1, and the back key sets 0 when it returns to the main list.
     */
    private int mode = 0;//当前模式：首页为0，搜索页为1
    /**
     * Cleared when a search result is opened, so coming back to this screen does not pop the
     * keyboard again; onResume only reads it in search-only mode.
     */
    private boolean autoShowKeyboard = true;//进入时，自动弹出键盘
    private int blockType; // 数据库类型
    private int typeCode = -1;//搜索类型编号
    /**
     * Held by both worker runnables around every use of db and by onDestroy, so a worker either
     * sees destroyed and stops, or finishes its query before the database is closed.
     */
    private final Object dbLock = new Object();//数据库访问锁
    private boolean destroyed = false;//Activity是否已销毁

    SearchRecordHelper searchHelper = null;

    // 线程消息处理
    private final Handler handler = new ActivityHandler(this);

    private static final int MSG_INIT_MAIN = 0x00, MSG_INIT_SEARCH = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_yingyong_list_index_layout);

        // Only a real parent id starts the load thread, so the loading indicator is shown only
        // then; in search-only mode it is shown when a search begins.
        if (fid != -1) {
            showLoading();
        }
        setViews();
    }

    // 初始化数据
    @Override
    public void initVariable() {
        hint = getIntent().getStringExtra("hint");
        fid = getIntent().getIntExtra("fid", -1);
        dbName = getIntent().getStringExtra("dbName");
        dbPath = getIntent().getStringExtra("dbPath");
        blockType = getIntent().getIntExtra("dbType", -1);

        hideOverlayTask = new HideOverlayRunnable();
        mainItems = new IndexedItems();
        searchItems = new IndexedItems();

        // Must come after blockType is read, because the resulting typeCode is passed to
        // SearchRecordHelper in initSearchView.
        resolveTypeCode();
    }

    @Override
    public void setTitleViews() {
        titleText.setText(getIntent().getStringExtra("title"));
        titleRightText.setVisibility(View.INVISIBLE);
    }// 初始化标题

    @Override
    public final void setViews() {
        viewSwitcher = (ViewSwitcher) findViewById(R.id.activity_yingyong_list_index_view_switcher);

        // Search-only mode shows the search page at once and never looks up listView or sideBar,
        // and mode stays 1, so the main-list paths are not used here.
        if (fid == -1) {
            mode = 1;

            initSearchView();
            SlideAnimation anim = new SlideAnimation(this, 50);
            searchLayout.startAnimation(anim);
            viewSwitcher.setDisplayedChild(1);
            initSearchList();
            initOverlay();
        } else {
            listView = (ListView) findViewById(R.id.activity_yingyong_list_index_lv);
            sideBar = (SideBar) findViewById(R.id.activity_yingyong_list_index_sider_bar);
            sideBar.setOnTouchingLetterChangedListener(this);
            listView.setOnItemClickListener(this);

            initOverlay();
            initSearchView();
            initSearchList();
        }

        // Does nothing in search-only mode; otherwise the load result arrives as MSG_INIT_MAIN.
        startLoadThread();
    }

    private void initSearchView() {
        // 初始一些搜索的View
        searchLayout = findViewById(R.id.page_title_search_layout);
        searchSideBar = (SideBar) findViewById(R.id.activity_yingyong_list_index_sider_bar_search);
        searchSideBar.setVisibility(View.INVISIBLE);

        // 搜索
        keywordInput = (EditText) findViewById(R.id.view_search_etv_keywords);
        keywordInput.setHint(hint);

        // This activity is passed as the SearchCallback whose onFocusChange and onSearchItemClick
        // are implemented below, so history taps and focus changes come back here.
        searchHelper = new SearchRecordHelper(this, keywordInput, this, typeCode);
    }

    private void initSearchList() {
        searchListView = (ListView) findViewById(R.id.activity_yingyong_list_index_lv_search_result);
        searchListView.setOnItemClickListener(this);

        // The empty view is inflated without a parent, added to the list's own parent so it fills
        // it, and then hidden; setEmptyView lets the ListView toggle it, and searchHelper also
        // gets it as its no-result view.
        LinearLayout emptyView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_default_empty_layout, null);
        ((ViewGroup) searchListView.getParent()).addView(emptyView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        searchListView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
        searchSideBar = (SideBar) findViewById(R.id.activity_yingyong_list_index_sider_bar_search);
        searchSideBar.setOnTouchingLetterChangedListener(this);
        // The search button routes to onClick, which ignores blank input and otherwise calls
        // search.
        findViewById(R.id.view_search_btn_search).setOnClickListener(this);

        searchHelper.setNoResultView(emptyView);
    }

    // 初始化一个显示字符的View
    private void initOverlay() {
        overlayText = (TextView) findViewById(R.id.activity_yingyong_list_index_tv_overlay);
    }

    // 显示搜索面板
    private void showSearchPanel() {
        // Animates and switches mode only when coming from the main page; calling it again while
        // already on the search page just keeps child 1 showing. The search side bar is hidden if
        // no search has produced items yet.
        if (viewSwitcher.getDisplayedChild() == 0) {
            SlideAnimation anim = new SlideAnimation(this, 250);
            searchLayout.startAnimation(anim);
            if (searchItems.items.size() <= 0) searchSideBar.setVisibility(View.INVISIBLE);
            mode = 1;
        }
        viewSwitcher.setDisplayedChild(1);
    }

    // 开始加载列表数据
    private void startLoadThread() {
        if (fid != -1) {
            new Thread(new LoadDataRunnable()).start();
        }
    }

    // 排序
    private void sortItems(IndexedItems items) {
        // IndexedItems serves as its own Comparator. buildIndex runs after sorting, so the letters
        // and positions it builds match the sorted order that setSelection later uses.
        Collections.sort(items.items, items);
        items.buildIndex();
    }

    // 显示列表
    final void showMainList() {
        // A fresh adapter is made on each call and also registered as the scroll listener. The
        // side bar gets the letters and their positions and highlights the first letter when there
        // is one.
        IndexedAdapter adapter = new IndexedAdapter(this, sideBar, mainItems);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        sideBar.setLetters(mainItems.letters, mainItems.letterIndexMap);
        if (mainItems.letters.size() > 0) sideBar.setSelectedPosition(0);
        sideBar.setVisibility(View.VISIBLE);
    }

    // 显示搜索的列表
    final void showSearchList() {
        if (searchAdapter == null) {
            searchAdapter = new IndexedAdapter(this, searchSideBar, searchItems);
            searchListView.setAdapter(searchAdapter);
            searchListView.setOnScrollListener(searchAdapter);
        } else {
            searchAdapter.notifyDataSetChanged();
        }

        // With no results the search side bar is hidden instead of showing an empty letter list.
        if (searchItems.letters.size() > 0) {
            searchSideBar.setVisibility(View.VISIBLE);
            searchSideBar.setLetters(searchItems.letters, searchItems.letterIndexMap);
            searchSideBar.setSelectedPosition(0);
        } else {
            searchSideBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_iv_left:
                exitWithAnimation();
                break;
            case R.id.view_search_btn_search:
                String keywords = keywordInput.getText().toString().trim();
                if (TextUtils.isEmpty(keywords)) showShortToast("请输入您要搜索的内容");
                else search(keywords);
                break;
            default:
                break;
        }
    }

    // 根据关键词进行搜索
    private void search(String key) {
        // A repeat of the last keyword, or any keyword while a search is still running, is
        // ignored. For example, searching "abc" twice in a row starts only one query, and a new
        // keyword entered during a query is dropped rather than queued.
        if (keyword.equals(key) || searching) return;

        keyword = key;
        showLoading();
        KeyboardUtils.hideKeyBoard(this);
        new Thread(new SearchRunnable()).start();
        // Set on the main thread; SearchRunnable clears it inside the task it posts back to the
        // main thread. The keyword is also added to the search history.
        searching = true;
        searchHelper.setRecordViewGone();
        searchHelper.addOneRecord(keyword);
    }

    // 搜索
    @Override
    public void onFocusChange(boolean forceUpdate) {
        // In search-only mode the panel is already up, so focus changes are ignored there.
        if (forceUpdate && -1 != fid) {
            showSearchPanel();
        }
    }

    // 搜索
    @Override
    public void onSearchItemClick(String keywords) {
        search(keywords);
    }

    // 侧边栏选中字母时定位列表
    @Override
    public void onTouchingLetterChanged(String letter) {
        showOverlay(letter);
        // mode decides which list the letter scrolls, and that list's letterIndexMap supplies the
        // row to jump to.
        if (mode == 0) {
            listView.setSelection(mainItems.letterIndexMap.get(letter));
        } else {
            searchListView.setSelection(searchItems.letterIndexMap.get(letter));
        }
    }

    public void showOverlay(String letter) {
        overlayText.setText(letter);
        overlayText.setVisibility(View.VISIBLE);

        // Removing the pending hide before posting a new one keeps the overlay visible until one
        // second after the last letter change. For example, letters touched at 0 ms and at 600 ms
        // hide it at 1600 ms.
        handler.removeCallbacks(hideOverlayTask);
        handler.postDelayed(hideOverlayTask, 1000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        boolean dbOk;
        // blockType chooses the detail screen and the tables that must exist. Types 4 and 12 open
        // ClinicalContentActivity and also pass the item id as "fid", and 11 opens
        // ChinaDiagnosisActivity; these need only "acontent", as does type 3. Every other type
        // needs both "acontent" and "amaps".
        switch (blockType) {
            case 4:
            case 12:
                intent = new Intent(this, ClinicalContentActivity.class);
                intent.putExtra("fid", Integer.valueOf((parent == listView ? mainItems : searchItems).items.get(position).id));
                dbOk = db.checkDBTableIsExsit("acontent");
                break;
            case 11:
                intent = new Intent(this, ChinaDiagnosisActivity.class);
                dbOk = db.checkDBTableIsExsit("acontent");
                break;
            default:
                intent = new Intent(this, ContentDetailActivity.class);
                dbOk = (blockType == 3)
                        ? db.checkDBTableIsExsit("acontent")
                        : (db.checkDBTableIsExsit("acontent") && db.checkDBTableIsExsit("amaps"));
                break;
        }

        if (dbOk) {
            // parent tells which list was tapped, so position indexes mainItems or searchItems
            // accordingly.
            if (parent == listView) {
                intent.putExtra("title", mainItems.items.get(position).name);
                intent.putExtra("aid", mainItems.items.get(position).id);
            } else {
                autoShowKeyboard = false;
                intent.putExtra("title", searchItems.items.get(position).name);
                intent.putExtra("aid", searchItems.items.get(position).id);
            }
            intent.putExtra("dbType", blockType);
            intent.putExtra("dbName", dbName);
            intent.putExtra("dbPath", dbPath);
            startActivity(intent);
        } else {
            showShortToastRes(R.string.yingyong_db_open_error);
        }
    }

    // 隐藏字母提示
    private class HideOverlayRunnable implements Runnable {
        @Override
        public void run() {
            overlayText.setVisibility(View.GONE);
        }
    }

    // 加载数据
    private class LoadDataRunnable implements Runnable {
        @Override
        public void run() {
            // The database is opened and queried under dbLock, and if the activity is already
            // destroyed the load stops without posting anything. The path comes from StorageUtils
            // for blockType; the dbName and dbPath extras are only forwarded to the detail screen.
            synchronized (dbLock) {
                if (destroyed) return;
                db = new ArticleDatabase(StorageUtils.getDBPath(blockType, -1L));
                mainItems.items = ListItem.of(db.queryContentTitleByFid(String.valueOf(fid)));
            }
            // Sorting runs outside the lock on this worker thread, before the main thread is told
            // to build the adapter.
            sortItems(mainItems);
            handler.sendEmptyMessage(MSG_INIT_MAIN);
        }
    }

    private class SearchRunnable implements Runnable {
        @Override
        public void run() {
            // Results are collected into a separate IndexedItems and sorted here, then moved into
            // searchItems only on the main thread, so the search adapter never sees its data
            // change off the UI thread.
            final IndexedItems result = new IndexedItems();
            synchronized (dbLock) {
                if (destroyed) return;
                // 数据库关闭了，就重新创建
                if (db == null) db = new ArticleDatabase(StorageUtils.getDBPath(blockType, -1L));
                // Types 4 and 12, and type 11, use their own category queries; all other types,
                // type 2 included, search titles by keyword.
                switch (blockType) {
                    case 2:
                        result.items = ListItem.of(db.queryContentTitleByKey(keyword));
                        break;
                    case 4:
                    case 12:
                        result.items = ListItem.of(db.queryClinicalSecondCategory(keyword));
                        break;
                    case 11:
                        result.items = ListItem.of(db.queryChinaDiangoseSecondCategory(keyword));
                        break;
                    default:
                        result.items = ListItem.of(db.queryContentTitleByKey(keyword));
                        break;
                }
            }

            sortItems(result);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    searchItems.items = result.items;
                    // The index is rebuilt because it belongs to each IndexedItems object, and the
                    // one built by sortItems is on result, not on searchItems.
                    searchItems.buildIndex();
                    searching = false;
                    dismissLoading();
                    showSearchList();
                }
            });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The first back press only drops focus and hides the keyboard. A later press on the
            // search page either finishes the activity with a fade in search-only mode, or returns
            // to the main list.
            if (keywordInput.hasFocus()) {// 设置了焦点，则取消焦点，收起键盘
                keywordInput.clearFocus();
                KeyboardUtils.hideKeyBoard(this);
                return true;
            } else {// 如果没有焦点时，按返回键，将关闭视图
                if (viewSwitcher.getDisplayedChild() == 1) {// 如果是搜索页面，按返回关闭
                    if (fid == -1) {
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        viewSwitcher.setDisplayedChild(0);
                        SlideAnimation anim = new SlideAnimation(this, 250);
                        searchLayout.startAnimation(anim);
                        mode = 0;
                    }
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Under dbLock, so a running query completes before the close, and any later worker sees
        // destroyed and returns.
        synchronized (dbLock) {
            destroyed = true;
            if (db != null) {
                db.closeDataBase();
                db = null;
            }
        }
    }// 在Activity销毁时关闭数据库

    @Override
    protected void onResume() {
        super.onResume();
        // Only search-only mode pops the keyboard, 500 ms after resume, and not after returning
        // from an opened search result.
        if (fid == -1 && keywordInput != null && autoShowKeyboard) {
            new Handler().postDelayed(new ShowKeyboardRunnable(this), 500);
        }
    }

    private void resolveTypeCode() {
        // Maps blockType to the type code given to SearchRecordHelper; any type not listed keeps
        // -1.
        switch (blockType) {
            case 1:
                typeCode = 3;
                break;
            case 2:
                typeCode = 2;
                break;
            case 3:
                typeCode = 7;
                break;
            case 4:
                typeCode = 4;
                break;
            case 11:
                typeCode = 6;
                break;
            case 12:
                typeCode = 5;
                break;
            default:
                break;
        }
    }

    /** 加载线程的结果: 显示列表或搜索结果 */
    private static class ActivityHandler extends Handler {
        private final ListIndexActivity activity;

        ActivityHandler(ListIndexActivity activity) {
            // Bound to the main looper so that messages sent from worker threads are handled on
            // the UI thread.
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Both messages end a loading phase, so the indicator is dismissed before the list is
            // shown.
            activity.dismissLoading();
            if (msg.what == MSG_INIT_MAIN) {
                activity.showMainList();
            } else if (msg.what == MSG_INIT_SEARCH) {
                activity.showSearchList();
            }
        }
    }

    /** 进入搜索页时弹出键盘 */
    private static class ShowKeyboardRunnable implements Runnable {
        private final ListIndexActivity activity;

        ShowKeyboardRunnable(ListIndexActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Focus is requested first so the soft keyboard has a target view to attach to.
            activity.keywordInput.requestFocus();
            ((android.view.inputmethod.InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE))
                    .showSoftInput(activity.keywordInput, 0);
        }
    }
}
