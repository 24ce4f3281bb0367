/*
 * Shows the theme-comment screen: a title bar with the comment title and no right button, above a
 * container that holds a LuntanThemeFragment supplying the content.
 */
package com.ts.zlzs.apps.luntan.activity;

import android.os.Bundle;
import android.view.View;

import com.ts.zlzs.BaseZlzsFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.luntan.fragment.LuntanThemeFragment;

/**
 * 论坛主题评论页面
 */
public class LuntanCommentActivity extends BaseZlzsFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_luntan_themes_layout);
        setViews();
    }

    @Override
    public void setTitleViews() {
        super.setTitleViews();
        tvTitle.setText(R.string.luntan_theme_comment);
        tvRight.setVisibility(View.GONE);
    }

    @Override
    public void setViews() {
        super.setViews();
        showThemeFragment();
    }
    
    // 添加主题评论Fragment
    private void showThemeFragment() {
        LuntanThemeFragment themeFragment = new LuntanThemeFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.activity_luntan_theme_fragment_container, themeFragment).commit();
    }
    
    /**
     * Only the back icon is handled here, through goBack; other clicks reach only the base
     * handler.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 点击back触发事件
            case R.id.title_iv_left:
                super.goBack();
                break;
            default:
                break;
        }

    }
}
