/*
 * Shows one follow-up question with its topic, images, earlier analysis and reply, and lets the
 * user answer it or step through the other questions it was opened with. The launching intent
 * supplies the tid, the tid list and a start position. loadDetail fetches a question, and
 * showDataView case 0 fills the header and the adapter and keeps pid for the answer. The footer
 * button either moves position round the list or calls submitAnswer. A successful submit (case 1)
 * broadcasts a list refresh, drops the answered tid, and then loads the next question or finishes.
 * A failed detail request is shown in the status layout, with a retry only for network errors.
 */
package com.ts.zlzs.ui.offline;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.BigImageDialog;
import com.lzy.okgo.model.HttpParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.model2.ReplyRecord;
import com.ts.zlzs.model2.TopicInfo;
import com.ts.zlzs.offline.adapter.AskedDetailsAdapter;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's text listener so that the footer label tracks whether the answer box
 * holds text.
 */
public class OfflineAskMoreDetailsActivity extends BaseActivity implements AskedDetailsAdapter.OnTextChangedListener {

    private RelativeLayout contentLayout;
    private LinearLayout statusLayout;
    private TextView statusMessageView;
    private TextView retryView;
    private ListView listView;
    private TextView nextButton;
    private View headerView;
    private LinearLayout imageLayout;
    private ImageView image1View, image2View, image3View;
    private TextView contentView, replyView, replyTimeView, timeView, ageView, genderView, analysisView;

    private String tid;
    /**
     * Index into tidList of the question on screen; the intent key is read as "postion", and -1 is
     * used when the extra is absent.
     */
    private int position;
    private String answerText;
    /**
     * Set from reply_info on every detail load and sent with the answer, so it always belongs to
     * the question loaded last.
     */
    private String pid;//分析回复id
    private TopicInfo topic;//话题内容
    private List<ReplyRecord> replies = new ArrayList<>();
    /**
     * Full-size image URLs from the topic; taps on the thumbnails index into this list, not into
     * the thumbnail list.
     */
    private List<String> images = new ArrayList<>();
    /**
     * Ordered tids of all pending questions; it drives the wrap-around in "next" and shrinks by
     * one after each successful submit.
     */
    private List<String> tidList = new ArrayList<>();
    private AskedDetailsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setViews reads tidList and the adapter, and loadDetail reads tid, so initVariable must
        // already have run before this point.
        setContentLayout(R.layout.act_offline_asked_details_layout);
        setViews();
        loadDetail(tid);
    }

    @Override
    protected void initVariable() {
        tid = getIntent().getStringExtra("tid");
        position = getIntent().getIntExtra("postion", -1);
        tidList = getIntent().getStringArrayListExtra("tidList");
        adapter = new AskedDetailsAdapter(this, replies);
        adapter.setOnTextChangedListener(this);
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("问题详情");
        titleLeftIcon.setVisibility(View.GONE);
        titleRightText.setText("举报");
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.act_offline_asked_details_content);
        contentLayout.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.act_offline_asked_details_lv);
        statusLayout = (LinearLayout) findViewById(R.id.flay_offline_lay_status);
        statusMessageView = (TextView) findViewById(R.id.flay_offline_tv_msg);
        retryView = (TextView) findViewById(R.id.flay_offline_lay_tv_retry);

        headerView = View.inflate(this, R.layout.view_offline_asked_head_layout, null);
        contentView = (TextView) headerView.findViewById(R.id.view_offline_asked_head_tv_content);
        genderView = (TextView) headerView.findViewById(R.id.view_offline_asked_head_tv_gender);
        ageView = (TextView) headerView.findViewById(R.id.view_offline_asked_head_tv_age);
        timeView = (TextView) headerView.findViewById(R.id.view_offline_asked_head_tv_time);
        analysisView = (TextView) headerView.findViewById(R.id.view_offline_asked_head_tv_analysis);
        replyView = (TextView) headerView.findViewById(R.id.view_offline_asked_head_tv_reply);
        replyTimeView = (TextView) headerView.findViewById(R.id.view_offline_asked_head_tv_reply_time);
        nextButton = (TextView) findViewById(R.id.view_offline_asked_footer_tv_next);
        nextButton.setOnClickListener(this);

        // 多图
        imageLayout = (LinearLayout) headerView.findViewById(R.id.view_offline_asked_head_lay_image);
        image1View = (ImageView) headerView.findViewById(R.id.view_offline_asked_head_iv_image1);
        image2View = (ImageView) headerView.findViewById(R.id.view_offline_asked_head_iv_image2);
        image3View = (ImageView) headerView.findViewById(R.id.view_offline_asked_head_iv_image3);

        // The header is added before setAdapter, so the topic block scrolls as the first row above
        // the follow-up replies.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        // The same label rule is applied again after each detail load, which resets any text set
        // by onTextChanged for the previous question.
        if (tidList.size() > 1) {
            nextButton.setText("下一题");
        } else {
            nextButton.setText("提交答案");
        }
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        if (id == R.id.view_offline_asked_head_iv_image1) {
            // Each image tap opens the viewer only when that many full-size URLs exist, so a
            // thumbnail without a matching image does nothing.
            if (images.size() >= 1) {
                new BigImageDialog(this, images, 0, "save", null);
            }
        } else if (id == R.id.view_offline_asked_head_iv_image2) {
            if (images.size() >= 2) {
                new BigImageDialog(this, images, 1, "save", null);
            }
        } else if (id == R.id.view_offline_asked_head_iv_image3) {
            if (images.size() >= 3) {
                new BigImageDialog(this, images, 2, "save", null);
            }
        } else if (id == R.id.view_offline_asked_footer_tv_next) {// 回复追问
            answerText = adapter.getEditText();
            if (TextUtils.isEmpty(answerText)) {// 直接进入下一题
                if (tidList.size() > 1) {
                    // 不用获取tid，直接用下一個 tid 请求数据刷新页面
                    position++;
                    if (position >= tidList.size()) {
                        position = 0;
                    }
                    tid = tidList.get(position);
                    loadDetail(tid);
                } else {
                    // 没有下一题了
                    submitAnswer("", tid);
                }
            } else {// 提交答案并进入下一题
                submitAnswer(answerText, tid);
            }
        } else if (id == R.id.flay_offline_lay_tv_retry) {// 重试
            loadDetail(tid);
        } else if (id == R.id.title_tv_right) {// 举报
            ActivityNavigator.toOfflineReportActivity(this, tid);
        }
    }

    // 加载话题详情和回复
    private void loadDetail(String tid) {
        // Index 0 marks the detail request and index 1 the submit request, matching the request
        // codes passed to HttpClient.post; while the flag is set, a second tap only shows a toast.
        if (requestFlags[0]) {
            showShortToast("正在请求，请稍后");
        } else {
            requestFlags[0] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            params.put("tid", tid);
            // Request code 0 routes the reply to the case 0 branch of showDataView, or to the
            // requestCode == 0 branches of the error handlers.
            HttpClient.post("https://service.example/im/ask/askinfo", params, 0, this);
        }
    }

    // 提交回复
    private void submitAnswer(String answerText, String tid) {
        // An empty answer sends nothing; a submit already in flight is ignored silently, without a
        // toast.
        if (TextUtils.isEmpty(answerText)) {
            showShortToast("请根据患者追问作出相对应的回答");
        } else if (!requestFlags[1]) {
            requestFlags[1] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            params.put("tid", tid);
            params.put("pid", pid);
            params.put("content", answerText);
            // Request code 1 brings the success back to the case 1 branch of showDataView.
            HttpClient.post("https://service.example/im/ask/moreask", params, 1, this);
        }
    }

    @Override
    protected void showDataView(int requestCode, String result) {
        super.showDataView(requestCode, result);
        dismissLoading();
        contentLayout.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        JSONObject object;
        switch (requestCode) {
            case 0:// 详情
                // 话题信息
                object = JSONObject.parseObject(result);
                String topic_info = object.getString("topic_info");
                topic = JSONObject.parseObject(topic_info, TopicInfo.class);
                // tid is replaced by the server's topic id, so later report and submit calls use
                // the id the server returned.
                tid = topic.getTid() + "";
                // 话题回复
                object = JSONObject.parseObject(result);
                String reply_info = object.getString("reply_info");

                // reply_info is a nested JSON string: more_ask holds the follow-up list, while
                // fenxi, yijian and dateandtime fill the header's analysis, reply and time.
                String more_asks = JSONObject.parseObject(reply_info).getString("more_ask");
                String fenxi = JSONObject.parseObject(reply_info).getString("fenxi");
                String yijian = JSONObject.parseObject(reply_info).getString("yijian");
                String time = JSONObject.parseObject(reply_info).getString("dateandtime");
                pid = JSONObject.parseObject(reply_info).getString("pid");

                // 回复
                replies = JSONArray.parseArray(more_asks, ReplyRecord.class);
                bindHead(topic, fenxi, yijian, time);
                adapter.setDatas(replies);
                if (tidList.size() > 1) {
                    nextButton.setText("下一题");
                } else {
                    nextButton.setText("提交答案");
                }
                break;
            case 1:// 提交
                // 刷新追问列表
                sendBroadcast(new Intent("intent_action_offline_refresh_more_list"));
                adapter.setEditText("");

                // Drops the answered question and keeps position on the same index, e.g. [a,b,c]
                // at 2 becomes [a,b], 2 >= 2 resets to 0, and a is loaded next.
                tidList.remove(position);
                if (position >= tidList.size()) {
                    position = 0;
                }
                if (tidList.size() > 0) {// 加载下一题
                    showShortToast("提交成功，并已为你进入下一题");
                    tid = tidList.get(position);
                    loadDetail(tid);
                } else {
                    showShortToast("提交成功");
                    finish();
                }
                break;
        }
    }

    private void bindHead(TopicInfo topic, String fenxi, String yijian, String time) {
        if (topic != null) {
            images = topic.getImg();
            contentView.setText(topic.getContent());
            timeView.setText(topic.getDateandtime());
            genderView.setText(topic.getSex());
            ageView.setText(topic.getAge());
            // Only 0 to 3 thumbnails are handled; a larger count matches no branch and leaves the
            // image row as it was for the previous question.
            if (topic.getThumb().size() == 0) {
                imageLayout.setVisibility(View.GONE);
            } else if (topic.getThumb().size() == 1) {
                imageLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(topic.getThumb().get(0), image1View, application.imageDisplayOptions);
                image1View.setOnClickListener(this);
                // Unused slots are set INVISIBLE rather than GONE, so the filled images keep their
                // place in the row.
                image2View.setVisibility(View.INVISIBLE);
                image3View.setVisibility(View.INVISIBLE);
            } else if (topic.getThumb().size() == 2) {
                imageLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(topic.getThumb().get(0), image1View, application.imageDisplayOptions);
                ImageLoader.getInstance().displayImage(topic.getThumb().get(1), image2View, application.imageDisplayOptions);
                image1View.setOnClickListener(this);
                image2View.setOnClickListener(this);
                image2View.setVisibility(View.VISIBLE);
                image3View.setVisibility(View.INVISIBLE);
            } else if (topic.getThumb().size() == 3) {
                imageLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(topic.getThumb().get(0), image1View, application.imageDisplayOptions);
                ImageLoader.getInstance().displayImage(topic.getThumb().get(1), image2View, application.imageDisplayOptions);
                ImageLoader.getInstance().displayImage(topic.getThumb().get(2), image3View, application.imageDisplayOptions);
                image1View.setOnClickListener(this);
                image2View.setOnClickListener(this);
                image3View.setOnClickListener(this);
                image2View.setVisibility(View.VISIBLE);
                image3View.setVisibility(View.VISIBLE);
            }
        }
        analysisView.setText(fenxi);
        replyView.setText(yijian);
        replyTimeView.setText(time);
    }

    @Override
    protected void showErrorMessage(int requestCode, String result) {
        super.showErrorMessage(requestCode, result);
        // Only the detail request gets a status message; a failed submit gets just the base class
        // handling.
        if (requestCode == 0) {
            statusLayout.setVisibility(View.VISIBLE);
            statusMessageView.setText(result);
            // A server-side error message is shown without a retry, whereas a network failure in
            // showNetworkToast offers one.
            retryView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showNetworkToast(Response error, int requestCode) {
        super.showNetworkToast(error, requestCode);
        if (requestCode == 0) {
            contentLayout.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            statusMessageView.setText("加载失败，请稍后重试");
            retryView.setVisibility(View.VISIBLE);
            retryView.setOnClickListener(this);
        }
    }

    @Override
    public void onTextChanged(Editable s) {
        String str = adapter.getEditText();
        // With several questions an empty box means skipping to the next question; with a single
        // question the label is always "submit".
        if (tidList.size() > 1) {
            if (str.length() > 0) {
                nextButton.setText("提交答案，并进入下一题");
            } else {
                nextButton.setText("下一题");
            }
        } else {
            nextButton.setText("提交");
        }
    }
}
