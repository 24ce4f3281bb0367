/*
 * Hosts two embedded activities as the pages of a ViewPager: a document list at index 0 and a
 * document center at index 1. Each is started through the LocalActivityManager, and its window's
 * decor view becomes the page. Tab clicks and swipes both lead to animateIndicator, which slides
 * an indicator image by half the title bar width and disables the tab for the page already
 * showing. Activity results that reach this group are forwarded to the embedded list activity,
 * which is fetched lazily by its manager id. The list page can switch to the second page through
 * changeToDocumentSortTab.
 */
package com.ts.zlzs.ui.index.document;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.content.ViewPagerAdapter;
import com.ts.zlzs.ui.download.activity.DocumentCenterActivity;
import com.ts.zlzs.views.StatusBarTintHelper;

import java.util.ArrayList;
import java.util.List;

public class DocumentActivity extends ActivityGroup implements OnPageChangeListener, OnClickListener {

    /**
     * Static, so it holds the pager from the most recent setViews call; changeToDocumentSortTab
     * checks it for null before using it.
     */
    private static ViewPager viewPager;

    private TextView titleMdView;

    private TextView titleXdView;

    private ImageView moveIndicator;

    private RelativeLayout titleLayout;

    /**
     * Width of the whole title layout. It is read on the first animateIndicator call because it is
     * zero until layout has run.
     */
    private int tabWidth;

    /**
     * Looked up lazily by the id "DocumentListActivity" in onPageSelected or onActivityResult.
     */
    private DocumentListActivity listActivity = null;

    /**
     * Looked up at the end of setViews and used to close the keyboard when page 0 is selected.
     */
    private DocumentCenterActivity centerActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_document_layout);
        setViews();
        initStatusBar();
    }

    protected void initStatusBar() {
        // On KitKat and above the status bar is made translucent, and a tinted view of the given
        // color resource is painted behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarTintHelper tintHelper = new StatusBarTintHelper(this);
            tintHelper.setStatusBarTintEnabled(true);

            tintHelper.setStatusBarTintColor(ContextCompat.getColor(this, R.color.color_blue_368ecc));

        }
    }

    public void setViews() {
        viewPager = (ViewPager)findViewById(R.id.activity_document_vPager);
        titleMdView = (TextView)findViewById(R.id.activity_document_title_md);
        titleXdView = (TextView)findViewById(R.id.activity_document_title_xd);
        moveIndicator = (ImageView)findViewById(R.id.activity_document_title_move_iv);
        titleLayout = (RelativeLayout)findViewById(R.id.activity_document_title_layout);

        findViewById(R.id.act_document_title_iv_left).setOnClickListener(this);

        titleMdView.setOnClickListener(this);
        titleXdView.setOnClickListener(this);

        LocalActivityManager manager = getLocalActivityManager();

        Intent intent = new Intent(DocumentActivity.this, DocumentListActivity.class);
        intent.putExtra("titleStringId", R.string.yingyong_db_title_document);
        Intent intent2 = new Intent(DocumentActivity.this, DocumentCenterActivity.class);

        // The manager starts the child under this id and returns its Window, whose decor view is
        // the page content; getActivity later finds the child by the same id.
        View view1 = manager.startActivity("DocumentListActivity", intent).getDecorView();
        View view2 = manager.startActivity("DocumentCenterActivity", intent2).getDecorView();
        // Page order is fixed here, list then center, and the indices 0 and 1 used in onClick,
        // animateIndicator and updateTabClickable depend on it.
        List<View> views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);

        ViewPagerAdapter adapter = new ViewPagerAdapter(views);

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        centerActivity = (DocumentCenterActivity)getLocalActivityManager().getActivity("DocumentCenterActivity");
    }

    @Override
    public void onClick(View v) {
        // When setCurrentItem moves to a different page, the pager also calls onPageSelected,
        // which runs animateIndicator again for the same index.
        switch (v.getId()) {
            case R.id.activity_document_title_md:
                animateIndicator(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.activity_document_title_xd:
                animateIndicator(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.act_document_title_iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Slides the indicator horizontally over 200 ms. For example, a title width of 721 gives 721 /
     * 2 - 5 = 355 by integer division: index 1 moves it from 0 to 355 px and index 0 moves it from
     * 355 back to 0. fillAfter keeps the final position.
     */
    private void animateIndicator(int i) {
        // Until the layout has a positive width, this retries on each call, and the offset is
        // computed from the current value.
        if (tabWidth <= 0) {
            tabWidth = titleLayout.getWidth();
        }

        TranslateAnimation animation = null;
        updateTabClickable(i);

        switch (i) {
            case 0:
                animation = new TranslateAnimation(tabWidth / 2 - 5, 0f, 0f, 0f);
                break;
            case 1:
                animation = new TranslateAnimation(0f, tabWidth / 2 - 5, 0f, 0f);
                break;
            default:
                break;
        }

        animation.setFillAfter(true);
        animation.setDuration(200);

        moveIndicator.startAnimation(animation);
    }

    /**
     * Makes the tab for the page now showing unclickable and the other tab clickable; any other
     * index leaves both unchanged.
     */
    private void updateTabClickable(int i) {
        switch (i) {
            case 0:
                titleMdView.setClickable(false);
                titleXdView.setClickable(true);
                break;
            case 1:
                titleMdView.setClickable(true);
                titleXdView.setClickable(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Cached here so that onActivityResult can usually use it without another lookup.
        if (listActivity == null) {
            listActivity = (DocumentListActivity)getLocalActivityManager().getActivity("DocumentListActivity");
        }

        // Hides the center page's keyboard whenever the list page is selected.
        if (position == 0) {
            if (centerActivity != null) {
                centerActivity.closeKeyboard();
            }
        }

        animateIndicator(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (listActivity == null) {
            listActivity = (DocumentListActivity)getLocalActivityManager().getActivity("DocumentListActivity");
        }

        // Forwards the same request code, result code and data to the embedded list activity,
        // which reloads on its own request code.
        listActivity.onActivityResult(requestCode, resultCode, data);
    }

    // 切换到第二个tab
    public void changeToDocumentSortTab() {
        // Called from the list page's empty-view button. The page change then goes through
        // onPageSelected, which moves the indicator and updates which tab is clickable.
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
    }

}
