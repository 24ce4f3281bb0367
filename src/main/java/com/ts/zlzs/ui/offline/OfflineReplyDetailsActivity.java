/*
 * Shows the details of a topic the user replied to. It posts the topic id from the intent, then
 * fills a list header with the topic's title, content, time, sex, age and up to three thumbnails,
 * and the list below with the replies. A network failure shows a status overlay whose retry button
 * reloads, while a server error shows the returned message without retry. The right-hand title
 * text opens the report screen for the same topic, and thumbnail taps open the full-size image
 * viewer.
 */
package com.ts.zlzs.ui.offline;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.BigImageDialog;
import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.offline.adapter.ReplyDetailsAdapter2;
import com.ts.zlzs.model2.ConsultRecord;
import com.ts.zlzs.model2.TopicInfo;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

public class OfflineReplyDetailsActivity extends BaseActivity {

    /**
     * Topic id from the intent, used both for the detail request and for the report screen.
     */
    private String tid;

    private TextView titleView, contentView, genderView, ageView, timeView, statusText, retryView;
    private LinearLayout imageLayout, statusLayout;
    private ImageView image1View, image2View, image3View;
    private ListView listView;

    /**
     * Starts empty so the adapter built in initVariable has a list before data arrives. Each
     * response replaces it as a whole.
     */
    private List<ConsultRecord> replies = new ArrayList<>();
    private ReplyDetailsAdapter2 adapter;
    private View headerView;

    private TopicInfo topicInfo;
    /**
     * Full-size image URLs of the topic. The three thumbnail slots open the viewer at indexes 0 to
     * 2 of this list.
     */
    private List<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_offline_reply_details_layout);
        // setViews attaches the adapter built in initVariable, and loadDetails then relies on
        // those views to show its results.
        setViews();
        loadDetails();
    }

    @Override
    protected void initVariable() {
        tid = getIntent().getStringExtra("tid");
        adapter = new ReplyDetailsAdapter2(this, replies, application);
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("问题详情");
        titleRightIcon.setVisibility(View.GONE);
        titleRightText.setText("举报");
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViews() {
        listView = findViewById(R.id.act_offline_reply_details_lv);
        statusLayout = findViewById(R.id.flay_offline_lay_status);
        statusText = findViewById(R.id.flay_offline_tv_msg);
        retryView = findViewById(R.id.flay_offline_lay_tv_retry);
        retryView.setOnClickListener(this);
        // The status overlay starts hidden, and only request failures show it.
        statusLayout.setVisibility(View.GONE);

        headerView = View.inflate(this, R.layout.view_offline_reply_details_head_layout, null);
        titleView = headerView.findViewById(R.id.view_offline_asked_head_tv_title);
        contentView = headerView.findViewById(R.id.view_offline_asked_head_tv_content);
        genderView = headerView.findViewById(R.id.view_offline_asked_head_tv_gender);
        ageView = headerView.findViewById(R.id.view_offline_asked_head_tv_age);
        timeView = headerView.findViewById(R.id.view_offline_asked_head_tv_time);
        imageLayout = headerView.findViewById(R.id.view_offline_asked_head_lay_image);
        image1View = headerView.findViewById(R.id.view_offline_asked_head_iv_image1);
        image2View = headerView.findViewById(R.id.view_offline_asked_head_iv_image2);
        image3View = headerView.findViewById(R.id.view_offline_asked_head_iv_image3);

        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
    }

    @Override
    protected void handleTitleClick(int viewId) {
        super.handleTitleClick(viewId);
        // Each thumbnail opens the viewer at its own index only if the full image list reaches
        // that index. For example, with two full images a tap on the third slot does nothing.
        if (viewId == R.id.view_offline_asked_head_iv_image1) {
            if (images.size() >= 1) {
                new BigImageDialog(OfflineReplyDetailsActivity.this,
                        images, 0, "save", null);
            }
        } else if (viewId == R.id.view_offline_asked_head_iv_image2) {
            if (images.size() >= 2) {
                new BigImageDialog(OfflineReplyDetailsActivity.this,
                        images, 1, "save", null);
            }
        } else if (viewId == R.id.view_offline_asked_head_iv_image3) {
            if (images.size() >= 3) {
                new BigImageDialog(OfflineReplyDetailsActivity.this,
                        images, 2, "save", null);
            }
        } else if (viewId == R.id.title_tv_right) {
            ActivityNavigator.toOfflineReportActivity(this, tid);
        } else if (viewId == R.id.flay_offline_lay_tv_retry) {
            loadDetails();
        }
    }

    private final int CODE_MYREPLYASKINFO = 0;// 我回复的问题详情

    private void loadDetails() {
        // Guards against duplicate loads, such as repeated retry taps: once the flag is set,
        // further calls return without posting.
        if (requestFlags[CODE_MYREPLYASKINFO]) {
            return;
        }
        requestFlags[CODE_MYREPLYASKINFO] = true;
        showLoading();
        HttpParams params = new HttpParams();
        params.put("sid", application.userInfo.kuaiwen_sid);
        params.put("tid", tid);
        HttpClient.post("https://consult.example/im/ask/myreply_askinfo", params, CODE_MYREPLYASKINFO, this);
    }

    @Override
    protected void showDataView(int code, String result) {
        super.showDataView(code, result);
        // A successful response hides the status overlay and shows the content area, clearing any
        // earlier failure state.
        statusLayout.setVisibility(View.GONE);
        findViewById(R.id.act_offline_reply_details_content).setVisibility(View.VISIBLE);
        switch (code){
            case CODE_MYREPLYASKINFO:
                // The topic and the replies come as nested JSON. Each is read out as a string and
                // then bound to its model class.
                String json = JSONObject.parseObject(result).getString("topic_info");
                String list = JSONObject.parseObject(result).getString("reply_info");
                replies = JSONArray.parseArray(list, ConsultRecord.class);
                topicInfo = JSONObject.parseObject(json, TopicInfo.class);

                showTopic(topicInfo);
                // The adapter gets the freshly parsed list, which is now the same list the replies
                // field points at.
                adapter.setDatas(replies);
                Logger.d(result);
                break;
        }
    }

    private void showTopic(TopicInfo t) {
        if (t != null) {
            // Kept for the thumbnail click handler, which indexes into it.
            images = t.getImg();
            titleView.setText(t.getTitle());
            contentView.setText(t.getContent());
            timeView.setText("提问时间：" + t.getDateandtime());
            genderView.setText(t.getSex());
            ageView.setText(t.getAge());

            // Thumbnails fill the three slots left to right, and unused slots are set INVISIBLE so
            // the filled ones keep their positions. Only filled slots get a click listener. A
            // count above three matches no branch and leaves the header images as they were.
            if (t.getThumb().size() == 0) {
                imageLayout.setVisibility(View.GONE);
            } else if (t.getThumb().size() == 1) {
                imageLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(t.getThumb().get(0), image1View
                        , application.imageDisplayOptions);
                image1View.setOnClickListener(this);
                image2View.setVisibility(View.INVISIBLE);
                image3View.setVisibility(View.INVISIBLE);
            } else if (t.getThumb().size() == 2) {
                imageLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(t.getThumb().get(0), image1View
                        , application.imageDisplayOptions);
                ImageLoader.getInstance().displayImage(t.getThumb().get(1), image2View
                        , application.imageDisplayOptions);
                image1View.setOnClickListener(this);
                image2View.setOnClickListener(this);
                image3View.setVisibility(View.INVISIBLE);
            } else if (t.getThumb().size() == 3) {
                imageLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(t.getThumb().get(0), image1View
                        , application.imageDisplayOptions);
                ImageLoader.getInstance().displayImage(t.getThumb().get(1), image2View
                        , application.imageDisplayOptions);
                ImageLoader.getInstance().displayImage(t.getThumb().get(2), image3View
                        , application.imageDisplayOptions);
                image1View.setOnClickListener(this);
                image2View.setOnClickListener(this);
                image3View.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void showNetworkToast(okhttp3.Response error, int requestId) {
        super.showNetworkToast(error, requestId);
        // A network failure of the detail request shows the overlay with retry, and retry calls
        // loadDetails again.
        if (requestId == CODE_MYREPLYASKINFO) {
            statusLayout.setVisibility(View.VISIBLE);
            retryView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showErrorMessage(int code, String errorMsg) {
        super.showErrorMessage(code, errorMsg);
        // For a server-reported error, the overlay shows the message but hides retry.
        if (code == CODE_MYREPLYASKINFO) {
            statusLayout.setVisibility(View.VISIBLE);
            retryView.setVisibility(View.GONE);
            statusText.setText(errorMsg);
        }

    }

}
