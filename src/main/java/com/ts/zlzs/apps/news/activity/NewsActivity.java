/*
 * Serves as the news module's home: a padded, divider-less list fed by NewsListAdapter, where the
 * tapped row's position picks the next screen. Row 0 opens topics and row 1 opens alerts. Every
 * later row opens the category list, passing the row id as sid and the matching entry of the
 * sort-name array as its title. Each branch also logs an analytics event, and the menu key toggles
 * a shared popup instead of the system menu.
 */
package com.ts.zlzs.apps.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ts.zlzs.BaseZlzsActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.news.adapter.NewsListAdapter;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.ListViewUtils;
import com.ts.zlzs.utils.MenuPopupHolder;
import com.umeng.analytics.MobclickAgent;

/**
 * 新闻模块首页
 */
public class NewsActivity extends BaseZlzsActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private Intent sortIntent;
    private String[] sortNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.page_common_list_layout);
        setViews();
    }

    @Override
    public void initVariable() {
        super.initVariable();
        // One intent is built here and reused for every category click, and its extras are
        // overwritten on each tap.
        sortIntent = new Intent(this, MedicineTrendsNewsListActivity.class);
        sortNames = getResources().getStringArray(R.array.MedicineTrendsSortNames);
    }

    @Override
    public void setTitleViews() {
        super.setTitleViews();
        titleLeftIcon.setVisibility(View.GONE);
    }

    @Override
    public void setViews() {
        super.setViews();

        listView = (ListView) findViewById(R.id.page_common_list_listview);
        titleLayout.setBackgroundResource(R.drawable.bitmap_medicate_tab);

        // setPadding takes pixels, so this is 10px on each side, not scaled by screen density.
        listView.setPadding(10, 10, 10, 10);
        listView.setDivider(null);
        listView.setSelector(android.R.color.transparent);
        ListViewUtils.applyDefaultStyle(listView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new NewsListAdapter(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                // 专题
                startActivity(new Intent(this, TopicActivity.class));
                AnimationHelper.pushLeftInAndOut(this);
                MobclickAgent.onEvent(getApplicationContext(), "v6_medical_topics");
                break;
            case 1:
                // 警讯
                startActivity(new Intent(this, DrugNewsListActivity.class));
                AnimationHelper.pushLeftInAndOut(this);
                MobclickAgent.onEvent(getApplicationContext(), "v6_medical_alert");
                break;
            default:
                // 药讯
                sortIntent.putExtra("sid", String.valueOf(id));
                // Category rows start at position 2, so position 2 reads sortNames[0]. The array
                // must hold an entry for every row past the first two, or this throws.
                sortIntent.putExtra("sortName", sortNames[position - 2]);
                startActivity(sortIntent);
                AnimationHelper.pushLeftInAndOut(this);
                MobclickAgent.onEvent(getApplicationContext(), "v6_medical_progress");
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each menu-key press flips the popup: if it is open it is dismissed, and if it is closed
        // it is shown at the bottom of the anchor view.
        if (MenuPopupHolder.getPopup(this).isShowing()) {
            MenuPopupHolder.getPopup(this).dismiss();
        } else {
            MenuPopupHolder.getPopup(this).showAtLocation((View) findViewById(R.id.activity_menu_location), Gravity.BOTTOM, 0, 0);
        }
        // Returning false keeps the system options menu from appearing.
        return false;
    }
}
