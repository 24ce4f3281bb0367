/*
 * Shows one offline patient question, takes a doctor's written answer and moves through questions
 * one after another. initVariable puts the starting question id into tid. onCreate binds the views
 * and requests that question's details. showDataView splits the reply into the question, its
 * answer-limit config and the next question id, and bindQuestion fills the screen from them. The
 * bottom button either submits the answer or skips to the next id. A successful submit loads the
 * next question, or closes the screen when none is left. Leaving the screen broadcasts a refresh
 * so the department list reloads.
 */
package com.ts.zlzs.ui.offline;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.BigImageDialog;
import com.ixvivel.libs.util.Logger;
import com.lzy.okgo.model.HttpParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.model2.AskLimitConfig;
import com.ts.zlzs.model2.TopicInfo;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.utils.ViewShaker;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题详情
 *
 */
public class OfflineDeptDetailsActivity extends BaseActivity {

    /**
     * Limits and routing flags from the doc_info part of the latest details reply. It is null
     * until the first reply, and while it is null submitAnswer does nothing.
     */
    private AskLimitConfig docInfo; //数据
    /**
     * Id of the question on screen. Each details reply overwrites it, so report and submit target
     * the question that is actually shown.
     */
    private String tid;
    /**
     * next_tid from the latest details reply. "0" makes a successful submit close the screen
     * instead of loading another question.
     */
    private String nextTid;
    private TextView contentTv;
    private TextView genderTv;
    private TextView ageTv;
    private TextView timeTv;
    private EditText fenxiEdit;
    private EditText yijianEdit;
    private TextView fenxiLimitTv;
    private TextView yijianLimitTv;
    private RelativeLayout contentLayout;
    private View replayLayout;
    private View lineView;
    private TextView uploadTv;
    private LinearLayout imageLayout;
    private ImageView image1, image2, image3;
    /**
     * Full-size image urls of the current question, opened by index from the three thumbnails.
     */
    private List<String> imageUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.act_offline_dept_details_layout);

        // Views must be bound before the request, because the reply handler writes into them. The
        // content area stays hidden until a question arrives.
        setViews();
        loadQuestion(tid);
    }

    @Override
    protected void initVariable() {
        tid = getIntent().getStringExtra("tid");
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("问题详情");
        titleRightIcon.setVisibility(View.INVISIBLE);

        // The right title text is the report entry handled in handleTitleClick.
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText("举报");
    }

    @Override
    protected void setViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.act_details_content);
        contentLayout.setVisibility(View.GONE);
        contentTv = (TextView) findViewById(R.id.view_offline_asked_tv_content);
        genderTv = (TextView) findViewById(R.id.view_offline_asked_tv_gender);
        ageTv = (TextView) findViewById(R.id.view_offline_asked_tv_age);
        timeTv = (TextView) findViewById(R.id.view_offline_asked_tv_time);
        fenxiEdit = (EditText) findViewById(R.id.view_offline_asked_et_fenxi);
        yijianEdit = (EditText) findViewById(R.id.view_offline_asked_et_yijian);
        fenxiLimitTv = (TextView) findViewById(R.id.view_offline_asked_tv_fenxi_limit);
        yijianLimitTv = (TextView) findViewById(R.id.view_offline_asked_tv_yijian_limit);
        replayLayout = findViewById(R.id.act_offline_dept_details_lay_replay);
        lineView = findViewById(R.id.act_offline_dept_details_line);
        uploadTv = (TextView) findViewById(R.id.act_offline_dept_details_tv_upload);
        // Asks the input method to keep the keyboard hidden for the analysis box's window as the
        // screen opens.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fenxiEdit.getWindowToken(), 0) ;
        imageLayout = (LinearLayout) findViewById(R.id.view_offline_asked_lay_image);
        image1 = (ImageView) findViewById(R.id.view_offline_asked_iv_image1);
        image2 = (ImageView) findViewById(R.id.view_offline_asked_iv_image2);
        image3 = (ImageView) findViewById(R.id.view_offline_asked_iv_image3);

        // Only the submit button is wired here. The thumbnails get their listener in bindQuestion,
        // once a question with images is shown.
        findViewById(R.id.act_offline_dept_details_tv_upload).setOnClickListener(this);
    }

    /**
     * Clicks on the thumbnails, the submit button and the title bar all arrive here by view id.
     */
    @Override
    protected void handleTitleClick(int viewId) {
        super.handleTitleClick(viewId);
        // Each thumbnail opens the gallery at its own index, but only when imageUrls has that many
        // entries. A thumbnail with no matching full image does nothing.
        if (viewId == R.id.view_offline_asked_iv_image1) {
            if (imageUrls.size() >= 1) {
                new BigImageDialog(this, imageUrls, 0, "save", null);
            }
        } else if (viewId == R.id.view_offline_asked_iv_image2) {
            if (imageUrls.size() >= 2) {
                new BigImageDialog(this, imageUrls, 1, "save", null);
            }
        } else if (viewId == R.id.view_offline_asked_iv_image3) {
            if (imageUrls.size() >= 3) {
                new BigImageDialog(this, imageUrls, 2, "save", null);
            }
        } else if (viewId == R.id.act_offline_dept_details_tv_upload) {
            // Pending follow-ups take priority over directed questions. The button then switches
            // the offline tabs by broadcast (2 for askmore, 1 for asktome) and closes. A null
            // askmore counts as non-zero here.
            if(docInfo != null && !"0".equals(docInfo.getAskmore())){
                Intent intent = new Intent("intent_action_offline_tab_changed");
                intent.putExtra("tabPos", 2);
                sendBroadcast(intent);
                finish();
            }else if(docInfo != null && !"0".equals(docInfo.getAsktome())) {
                Intent intent = new Intent("intent_action_offline_tab_changed");
                intent.putExtra("tabPos", 1);
                sendBroadcast(intent);
                finish();
            }else if(docInfo == null || docInfo.getOnly_one_box()==0){
                if(fenxiEdit.getText().toString().trim().length() == 0 && yijianEdit.getText().toString().trim().length() == 0){
                    loadQuestion(nextTid);
                }else{
                    submitAnswer(tid);
                }
            }else{
                // In single-box mode only the analysis box decides between skipping and
                // submitting.
                if(fenxiEdit.getText().toString().trim().length() == 0){
                    loadQuestion(nextTid);
                }else{
                    submitAnswer(tid);
                }
            }
        } else if (viewId == R.id.title_tv_right) {
            // Reports the question currently shown, since tid tracks each reply.
            ActivityNavigator.toOfflineReportActivity(this, tid);
        } else if (viewId == R.id.title_iv_left) {
            // The back arrow also asks the list to reload, like exitWithAnimation.
            sendBroadcast(new Intent("intent_action_offline_refresh_dept_list"));
        }
    }

    @Override
    protected void exitWithAnimation() {
        super.exitWithAnimation();
        // Sent after the base exit so the department list refreshes however the screen is left.
        sendBroadcast(new Intent("intent_action_offline_refresh_dept_list"));
    }

    /**
     * Requests the details of topic_id with next=1; the reply is handled as case 0 in
     * showDataView. While the slot-0 request flag is set, a second call only shows a wait toast,
     * so double taps send one request.
     */
    private void loadQuestion(String topic_id) {
        if (requestFlags[0]) {
            showShortToast("正在请求，请稍后");
        } else {
            requestFlags[0] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            params.put("tid", topic_id);
            params.put("next", "1");
            HttpClient.post("https://ask.example/im/ask/askinfo", params, 0, this);
        }
    }

    /**
     * Validates both boxes against the config limits and posts the answer as request 1. Nothing
     * happens without a config.
     */
    private void submitAnswer(String topic_id) {
        if (docInfo != null) {
            String fenxi = fenxiEdit.getText().toString().trim();
            // Trimmed text is compared with the limit. With a limit of 20, a 15-character analysis
            // shakes the box and stops. The toast names the box "guidance" in single-box mode,
            // because the analysis box then holds that text.
            if (fenxi.length() < docInfo.getFenxi_words_limit()) {
                new ViewShaker(this).shake(fenxiEdit);
                if(docInfo.getOnly_one_box()==0){
                    showShortToast("病情分析不能少于" + docInfo.getFenxi_words_limit() + "字");
                }else{
                    showShortToast("指导意见不能少于" + docInfo.getFenxi_words_limit() + "字");
                }
                return;
            }
            // Stays empty in single-box mode and is sent as an empty suggest value.
            String yijian = "";
            if(docInfo.getOnly_one_box()==0){
                yijian = yijianEdit.getText().toString().trim();
                if (yijian.length() < docInfo.getYijian_words_limit()) {
                    new ViewShaker(this).shake(yijianEdit);
                    showShortToast("意见建议不能少于" + docInfo.getYijian_words_limit() + "字");
                    return;
                }
            }

            // While a submit is in flight, further taps do nothing and show no toast.
            if (!requestFlags[1]) {
                requestFlags[1] = true;
                showLoading();
                HttpParams params = new HttpParams();
                params.put("sid", application.userInfo.kuaiwen_sid);
                params.put("tid", topic_id);
                params.put("analyse", fenxi);
                params.put("suggest", yijian);
                HttpClient.post("https://ask.example/im/ask/answer", params, 1, this);
            }
        }
    }

    @Override
    protected void showDataView(int reqId, String responseData) {
        super.showDataView(reqId, responseData);

        // 0: question details, 1: answer submitted
        switch (reqId) {
            case 0:
                dismissLoading();
                //获取下一条tid
                nextTid = JSONObject.parseObject(responseData).getString("next_tid");
                //获取问题详情
                TopicInfo topicInfo = JSONObject.parseObject(JSONObject.parseObject(responseData).getString("topic_info"), TopicInfo.class);
                if (topicInfo != null) {
                    // Keeps the id of the question the server returned, so later report and submit
                    // calls use it rather than the id that was requested.
                    tid = "" + topicInfo.getTid();

                    //获取分析配置
                    docInfo = JSONObject.parseObject(JSONObject.parseObject(responseData).getString("doc_info"), AskLimitConfig.class);

                    //绑定
                    bindQuestion(topicInfo, docInfo);

                    contentLayout.setVisibility(View.VISIBLE);
                    Logger.d(responseData);
                } else {
                    // A reply without topic_info closes the screen.
                    showShortToast("数据异常，请稍后重试");
                    finish();
                }
                break;
            case 1:
                // No details are parsed here. The next_tid saved from the last details reply
                // decides whether to close or to load on.
                showShortToast("回复成功，并已为你进入下一题");
                dismissLoading();
                if ("0".equals(nextTid)) {
                    finish();
                } else {
                    loadQuestion(nextTid);
                }
                break;
        }
    }

    /**
     * Fills the question area and configures the answer boxes and button. The inner watchers
     * capture the docInfo parameter of this call, not the field.
     */
    private void bindQuestion(TopicInfo topicInfo, AskLimitConfig docInfo) {
        if(topicInfo!=null){
            // Full-size urls come from getImg, while the thumbnails shown below come from
            // getThumb. The click guards compare against imageUrls.
            imageUrls = topicInfo.getImg();
            contentTv.setText(topicInfo.getContent());
            // A blank time shows nothing instead of a bare label.
            if(topicInfo.getDateandtime().isEmpty()){
                timeTv.setText("");
            }else{
                timeTv.setText("提问时间：" + topicInfo.getDateandtime());
            }
            genderTv.setText(topicInfo.getSex());
            ageTv.setText(topicInfo.getAge());
            // One to three thumbnails fill the slots from left to right, and unused slots are kept
            // INVISIBLE so the spacing holds. A count above three matches no branch and leaves the
            // row as it was.
            if (topicInfo.getThumb().size() == 0) {
                imageLayout.setVisibility(View.GONE);
            } else if (topicInfo.getThumb().size() == 1) {
                imageLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(topicInfo.getThumb().get(0), image1, application.imageDisplayOptions);
                image1.setOnClickListener(this);
                image2.setVisibility(View.INVISIBLE);
                image3.setVisibility(View.INVISIBLE);
            } else if (topicInfo.getThumb().size() == 2) {
                imageLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(topicInfo.getThumb().get(0), image1, application.imageDisplayOptions);
                ImageLoader.getInstance().displayImage(topicInfo.getThumb().get(1), image2, application.imageDisplayOptions);
                image1.setOnClickListener(this);
                image2.setOnClickListener(this);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.INVISIBLE);
            } else if (topicInfo.getThumb().size() == 3) {
                imageLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(topicInfo.getThumb().get(0), image1, application.imageDisplayOptions);
                ImageLoader.getInstance().displayImage(topicInfo.getThumb().get(1), image2, application.imageDisplayOptions);
                ImageLoader.getInstance().displayImage(topicInfo.getThumb().get(2), image3, application.imageDisplayOptions);
                image1.setOnClickListener(this);
                image2.setOnClickListener(this);
                image3.setOnClickListener(this);
                image2.setVisibility(View.VISIBLE);
                image3.setVisibility(View.VISIBLE);
            }
        }
        if(docInfo!=null){
            // Single-box mode hides the suggestion area entirely. In two-box mode the hints are
            // set to analysis and suggestion.
            if(1 == docInfo.getOnly_one_box()){
                findViewById(R.id.act_offline_dept_details_lay_yijian).setVisibility(View.GONE);
            }else{
                findViewById(R.id.act_offline_dept_details_lay_yijian).setVisibility(View.VISIBLE);
                fenxiEdit.setHint("病情分析");
                yijianEdit.setHint("意见建议");
            }
            // Both boxes are cleared before the askmore/asktome labels below are set. Any watcher
            // already attached that resets the button text on clearing is therefore overridden by
            // those labels.
            fenxiEdit.setText("");
            fenxiLimitTv.setText("还需输入"+docInfo.getFenxi_words_limit()+"个字");
            yijianLimitTv.setText("还需输入"+docInfo.getYijian_words_limit()+"个字");
            yijianEdit.setText("");
            String askmore = docInfo.getAskmore();
            String asktome = docInfo.getAsktome();
            // When both flags are "0" the screen is in normal answering mode and the reply area
            // shows. Otherwise the reply area hides and the button becomes a notice. If both flags
            // are set, the askmore text is written last and wins, matching the order
            // handleTitleClick checks them in.
            if ("0".equals(askmore) && "0".equals(asktome)) {
                lineView.setVisibility(View.VISIBLE);
                replayLayout.setVisibility(View.VISIBLE);
            } else{
                if (!"0".equals(asktome)){
                    uploadTv.setText("有新的指定问题，进入解答");
                }
                if (!"0".equals(askmore)){
                    uploadTv.setText("有新的问题追问，进入解答");
                }
                lineView.setVisibility(View.GONE);
                replayLayout.setVisibility(View.GONE);
            }

            // Keeps the button label and the remaining-count hint in step with the analysis box.
            // The count uses the raw length, spaces included, while submitAnswer checks trimmed
            // text.
            fenxiEdit.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                    final CharSequence content = fenxiEdit.getText();
                    if (content.length() > 0) {
                        uploadTv.setText("提交答案，并进入下一题");
                    } else {
                        uploadTv.setText("下一题");
                    }
                    if (docInfo != null) {
                        // With a limit of 50 and 12 characters typed, the hint reads 38 remaining.
                        // At 50 or more characters the hint is emptied.
                        if ((docInfo.getFenxi_words_limit() - content.length()) <= 0) {
                            fenxiLimitTv.setText("");
                        } else {
                            fenxiLimitTv.setText("还需输入" + (docInfo.getFenxi_words_limit() - content.length()) + "个字");
                        }
                    }
                }
            });

            // Same for the suggestion box. The label reflects only this box, so emptying it shows
            // the skip label even if the analysis box has text.
            yijianEdit.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                    final CharSequence content = yijianEdit.getText();
                    if (content.length() > 0) {
                        uploadTv.setText("提交答案，并进入下一题");
                    } else {
                        uploadTv.setText("下一题");
                    }
                    if (docInfo != null) {
                        if ((docInfo.getYijian_words_limit() - content.length()) <= 0) {
                            yijianLimitTv.setText("");
                        } else {
                            yijianLimitTv.setText("还需输入" + (docInfo.getYijian_words_limit() - content.length()) + "个字");
                        }
                    }
                }
            });
        }else{
            // Without a config the reply area still shows, with the layout's own box visibility
            // and hints.
            lineView.setVisibility(View.VISIBLE);
            replayLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
