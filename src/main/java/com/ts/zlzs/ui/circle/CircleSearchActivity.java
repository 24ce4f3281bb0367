/*
 * Sets up the views of a search screen: a keyword input, an empty-state text, a result list with
 * pull-to-refresh turned off, and a cancel button. Only view setup happens in this class.
 */
package com.ts.zlzs.ui.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvivel.libs.views.TipsEditText;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

public class CircleSearchActivity extends BaseActivity {
    private TipsEditText keywordInput;
    private TextView emptyView;

    private JKYRefreshListView resultList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_circle_search_friend_list_layout);
        setViews();
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void setTitleViews() {
        titleLeftIcon.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        keywordInput = (TipsEditText) findViewById(R.id.view_search_etv_keywords);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        resultList = (JKYRefreshListView) findViewById(R.id.act_circle_add_friend_list);
        // Registers this activity as the click listener, so cancel taps go through the inherited
        // click handling.
        findViewById(R.id.act_circle_search_friend_tv_cancel).setOnClickListener(this);
        resultList.setPullToRefreshEnable(false);
    }
}
