/*
 * Lists drug categories from PeiwuDatabase under a search bar. Tapping a category opens
 * MedicateIndexListActivity with type 6 and the category's title and id. A search first records
 * the keyword in SearchRecordHelper history of type 12, then opens the same screen with type 6,
 * isSearch and the keyword. searchMode follows the keyword input's focus through the nested
 * listener; it lets Back leave search mode before normal Back handling.
 */
package com.ts.zlzs.apps.yongyao.activity;

import com.ixvivel.libs.util.KeyboardUtils;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.index.utils.SearchRecordHelper;
import com.ts.zlzs.apps.yongyao.adapter.PeiwuListAdapter;
import com.ts.zlzs.ui.index.datapack.database.PeiwuDatabase;
import com.ixvivel.libs.util.AnimationHelper;

/**
 * Title:配伍禁忌
 */
public class PeiwujinjiActivity extends BaseZlzsLoadingActivity implements AdapterView.OnItemClickListener {
    private PeiwuListAdapter adapter;
    private ListView listView;
    private Button searchButton;
    private RelativeLayout searchBar;
    private EditText keywordInput;
    private String keyword;
    private boolean searchPending = false;
    /**
     * Set by PeiwujinjiSearchListener when the input gains or loses focus; read by onClick and
     * dispatchKeyEvent.
     */
    public boolean searchMode = false;// 是否开启搜索模式
    SearchRecordHelper searchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_guide_sort_layout);
        setViews();
    }

    @Override
    public void initVariable() {
        super.initVariable();
        // setViews attaches this adapter, so it must be built before setViews runs.
        adapter = new PeiwuListAdapter(this, PeiwuDatabase.getInstance().queryCategories());
    }

    @Override
    public void setTitleViews() {
        super.setTitleViews();
        titleText.setText(R.string.yongyao_peiwu_sort);
        titleRightText.setVisibility(View.GONE);
    }

    @Override
    public void setViews() {
        searchButton = (Button) findViewById(R.id.view_search_btn_search);
        searchBar = (RelativeLayout) findViewById(R.id.activity_index_slider_search_Layout);
        keywordInput = (EditText) findViewById(R.id.view_search_etv_keywords);
        listView = (ListView) findViewById(R.id.activity_guide_sort_lv);
        listView.setOnItemClickListener(this);
        searchButton.setOnClickListener(this);
        listView.setAdapter(adapter);
        keywordInput.setOnClickListener(this);
        // 加载搜索功能控件
        searchHelper = new SearchRecordHelper(this, keywordInput, new PeiwujinjiSearchListener(this), 12);
        searchHelper.setShowRecordByFocusChanged(false);
        searchHelper.setRecordType(12);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_iv_left:
                exitWithAnimation();
                break;
            case R.id.view_search_btn_search:
                KeyboardUtils.hideKeyBoard(this);
                // Single quotes are removed and then the text is trimmed, so " a'b " becomes "ab".
                // The result is recorded in history even when empty.
                keyword = keywordInput.getText().toString().replace("'", "").trim();
                searchHelper.addOneRecord(keyword);
                Intent intent = new Intent(this, MedicateIndexListActivity.class);
                intent.putExtra("type", 6);
                intent.putExtra("isSearch", true);
                intent.putExtra("keyword", keyword);
                startActivity(intent);
                AnimationHelper.pushLeftInAndOut(this);
                break;
        }
        // Runs after any click. While in search mode with a keyword already searched, it shows the
        // records related to that keyword.
        if (searchMode && keyword != null) {
            searchHelper.showRelativeRecord(keyword);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item is a Cursor moved to this row, so Title and _id are read from the
        // tapped category.
        Cursor cursor = (Cursor) adapter.getItem(position);
        Intent intent = new Intent(this, MedicateIndexListActivity.class);
        intent.putExtra("title", cursor.getString(cursor.getColumnIndex("Title")));
        intent.putExtra("medicine_list_id", cursor.getString(cursor.getColumnIndex("_id")));
        intent.putExtra("type", 6);
        startActivity(intent);
        AnimationHelper.pushLeftInAndOut(this);
    }

    /**
     * A Back event in search mode only clears the flag and is consumed. Any other key, or Back
     * outside search mode, goes to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (searchMode) {
                    searchMode = false;
                    flag = true;
                    break;
                }
                // not in search mode: handled like any other key
            default:
                flag = super.dispatchKeyEvent(event);
                break;
        }
        return flag;
    }

    /** 点选搜索记录: 以该关键字搜索 */
    private static class PeiwujinjiSearchListener implements SearchRecordHelper.SearchCallback {
        /**
         * The only link back to the screen, used to update searchMode and to trigger a search.
         */
        private final PeiwujinjiActivity activity;

        PeiwujinjiSearchListener(PeiwujinjiActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFocusChange(boolean hasFocus) {
            // Keeps searchMode equal to whether the keyword input has focus.
            activity.searchMode = hasFocus;
        }

        @Override
        public void onSearchItemClick(String content) {
            // Runs the same path as the search button. content is not read; the search uses
            // whatever text the input holds.
            activity.onClick(activity.searchButton);
        }
    }
}
