/*
 * Lists the user's exam records from the server and lets a row be removed with a delete button
 * revealed by a swipe. loadExams (request code 0) fills exams and creates the adapter. hideExam
 * (code 1) sends the row's rid, and showDataView removes the row at selectedPosition only after
 * the server confirms. Pull-to-refresh and load-more are turned off and their callbacks are empty,
 * so the list is loaded once, from setViews.
 */
package com.ts.zlzs.ui.personal;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ixvivel.libs.views.swipemenulistview.SwipeMenu;
import com.ixvivel.libs.views.swipemenulistview.SwipeMenuCreator;
import com.ixvivel.libs.views.swipemenulistview.SwipeMenuItem;
import com.ixvivel.libs.views.swipemenulistview.SwipeMenuListView;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapters.ExamRecordAdapter;
import com.ts.zlzs.forum.ScoreRecord;

import java.util.List;

/**
 * 我的考试
 */
public class MyExamActivity extends BaseActivity implements
        PullableViewListener {

    private SwipeMenuListView examList;

    /**
     * The row whose delete was requested, kept so the success reply knows which entry to drop.
     */
    private int selectedPosition;

    /**
     * Set from the code 0 reply; the delete handler and the removal both index into it by row
     * position.
     */
    private List<ScoreRecord> exams;

    private ExamRecordAdapter examAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_my_exam);
        setViews();
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("我的考试");
        titleLeftIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {
        examList = (SwipeMenuListView) findViewById(R.id.act_my_exam_lv);
        examList.setPullLoadEnable(false);
        examList.setPullToRefreshEnable(false);
        // Both pull gestures are disabled just above, and onRefresh and onLoadMore do nothing.
        examList.setPullableViewListener(this);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Each row's menu gets this single item, so it is index 0 in onMenuItemClick; its
                // width is 80 dp converted to pixels for the screen density.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(MyExamActivity.this, 80));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        examList.setMenuCreator(creator);

        examList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                // Index 0 is the delete button. position is the swiped row, and that row's rid
                // identifies the record on the server.
                switch (index) {
                    case 0:
                        selectedPosition = position;
                        hideExam(exams.get(position).rid);
                        break;
                }

                // Returning true reports the menu click as handled.
                return true;
            }
        });

        loadExams();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    private void loadExams() {
        // While requestFlags[0] is set, a second load is skipped.
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            showLoading();

            HttpParams params = new HttpParams();
            // Sent without parameters.
            HttpClient.post("https://app.example/zlzs/v9/center/review", params, 0, this);
        }
    }

    private void hideExam(String id) {
        // While requestFlags[1] is set, a second delete is not posted.
        if (!requestFlags[1]) {
            requestFlags[1] = true;
            showLoading();

            HttpParams params = new HttpParams();
            params.put("id", id);
            HttpClient.post("https://app.example/zlzs/v9/center/review_hide", params, 1, this);
        }
    }

    @Override
    protected void showDataView(int requestCode, String result) {
        super.showDataView(requestCode, result);
        if (requestCode == 0) {
            exams = JSONArray.parseArray(result, ScoreRecord.class);
            // An empty reply shows the hint instead of installing an adapter.
            if (exams.size() == 0) {
                showHint("暂无数据");
            } else {
                examAdapter = new ExamRecordAdapter(this, exams);
                examList.setAdapter(examAdapter);
            }
        } else if (requestCode == 1) {
            showShortToast("删除成功");
            // The row is removed locally only after success. Swiping row 3 stores 3, and the reply
            // removes exams[3] and redraws.
            exams.remove(selectedPosition);
            examAdapter.notifyDataSetChanged();

            // Deleting the last remaining record switches to the empty hint.
            if (exams.size() == 0) {
                showHint("暂无数据");
            }
        }
    }
}
