/*
 * Lets the user edit an existing reply to a consultation question. It shows the question's title,
 * sex, age, description, images and extra text, and pre-fills the reply's analysis and guidance
 * fields. The question, the reply and a type arrive as intent extras, and the type picks the
 * action: 1 posts to the claim endpoint and any other value posts to the modify endpoint. Text
 * watchers on both fields keep a live count of their combined non-whitespace length against a
 * 60-character minimum, and the submit methods check the same count again before posting. On
 * success, setResult hands the type back to the caller, plus the returned award and next data for
 * claims.
 */
package com.ts.zlzs.ui.offline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.BigImageDialog;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.model2.ConsultDetail;
import com.ts.zlzs.model2.ConsultPost;
import com.ts.zlzs.views.adapter.BaseListAdapter;
import com.ts.zlzs.views.adapter.CommonViewHolder;
import com.ts.zlzs.views.textview.SuperTextView;

import java.util.List;

public class OfflineQuestionUpdatedReplyActivity extends BaseActivity {

    private RecyclerView imageList;
    private TextView titleView, descriptionView, extraView, analysisLimitView, opinionLimitView;
    private EditText analysisEdit, opinionEdit;
    private SuperTextView sexView, ageView, submitButton;

    /**
     * The question shown at the top and the reply being edited. setViews and both submit methods
     * read them, so neither may be null once setViews runs.
     */
    private ConsultPost topicBean;
    private ConsultDetail replyBean;
    /**
     * 1 means edit-and-claim and 2 means edit only. It is -1 when the extra is missing, and that
     * value still routes to the modify path on submit.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setViews reads topicBean, replyBean and type, so the intent extras must already be
        // loaded when it runs.
        setContentLayout(R.layout.act_offline_question_updated_reply_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        type = getIntent().getIntExtra("type", -1);
        topicBean = (ConsultPost) getIntent().getSerializableExtra("topicBean");
        replyBean = (ConsultDetail) getIntent().getSerializableExtra("replyBean");

        // If either object is missing the screen has nothing to show, so it shows a data-error
        // toast and closes.
        if (topicBean == null || replyBean == null) {
            showShortToast("数据错误，请稍后重试!!!");
            finish();
        }
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("修改回复");
        titleRightIcon.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        imageList = findViewById(R.id.adapter_offline_question_claim_rv_imagelist);
        titleView = findViewById(R.id.adapter_offline_question_claim_tv_title);
        sexView = findViewById(R.id.adapter_offline_question_claim_tv_sex);
        ageView = findViewById(R.id.adapter_offline_question_claim_tv_age);
        descriptionView = findViewById(R.id.adapter_offline_question_claim_tv_description_content);
        extraView = findViewById(R.id.adapter_offline_question_claim_tv_extra);
        analysisEdit = findViewById(R.id.offline_question_claim_reply_et_analysis);
        opinionEdit = findViewById(R.id.offline_question_claim_reply_et_opinion);
        analysisLimitView = findViewById(R.id.view_offline_asked_tv_analysis_limit);
        opinionLimitView = findViewById(R.id.view_offline_asked_tv_opinion_limit);
        submitButton = findViewById(R.id.offline_question_claim_tv_next);
        submitButton.setOnClickListener(this);

        // Any other type keeps the button text from the layout.
        if (type == 1) {
            submitButton.setText("确认修改并认领");
        } else if (type == 2) {
            submitButton.setText("确认修改");
        }

        titleView.setText(topicBean.getTitle());
        // The sex and age badges share one background colour for "男" and another for every other
        // value, including an empty one.
        if (TextUtils.equals(topicBean.getSex(), "男")) {
            ageView.setBackground(getResources().getColor(R.color.color_12B8F9));
            sexView.setBackground(getResources().getColor(R.color.color_12B8F9));
        } else {
            ageView.setBackground(getResources().getColor(R.color.color_f47584));
            sexView.setBackground(getResources().getColor(R.color.color_f47584));
        }
        sexView.setText(topicBean.getSex());
        ageView.setText(topicBean.getAge());
        descriptionView.setText(Html.fromHtml(topicBean.getContent()));

        // A three-column thumbnail grid, hidden when the question has no thumbnails.
        if (topicBean.getThumbs().size() == 0) {
            imageList.setVisibility(View.GONE);
        } else {
            imageList.setVisibility(View.VISIBLE);
            imageList.setLayoutManager(new GridLayoutManager(this, 3));
            // The thumbnails feed the grid and the full image list is passed alongside, so the two
            // lists must line up index by index for the enlarge dialog.
            ImageAdapter adapter = new ImageAdapter(this, topicBean.getThumbs(), topicBean.getImages());
            imageList.setAdapter(adapter);
        }

        if (!TextUtils.isEmpty(topicBean.getExtra())) {
            extraView.setVisibility(View.VISIBLE);
            extraView.setText(Html.fromHtml(topicBean.getExtra()));
        } else {
            extraView.setVisibility(View.GONE);
        }

        // The analysis label and input appear only when the reply already had an analysis.
        // Otherwise analysisEdit stays empty and adds nothing to the count.
        if (TextUtils.isEmpty(replyBean.getAnalysis())) {
            findViewById(R.id.offline_question_claim_reply_tv_analysis).setVisibility(View.GONE);
            findViewById(R.id.offline_question_claim_reply_lay_analysis).setVisibility(View.GONE);
        } else {
            findViewById(R.id.offline_question_claim_reply_tv_analysis).setVisibility(View.VISIBLE);
            findViewById(R.id.offline_question_claim_reply_lay_analysis).setVisibility(View.VISIBLE);
            analysisEdit.setText(replyBean.getAnalysis());
            // Puts the cursor at the end of the pre-filled text.
            analysisEdit.setSelection(replyBean.getAnalysis().length());
        }
        opinionEdit.setText(replyBean.getGuide());
        opinionEdit.setSelection(replyBean.getGuide().length());

        // This first count uses raw text lengths, whitespace included, while the watchers below
        // strip all whitespace first. For example, an analysis of "ab c" counts 4 here but 3 after
        // the first edit.
        int length = analysisEdit.getText().toString().length() + opinionEdit.getText().toString().length();
        if (length >= 60) {
            analysisLimitView.setVisibility(View.GONE);
            opinionLimitView.setVisibility(View.GONE);
        } else {
            analysisLimitView.setVisibility(View.VISIBLE);
            opinionLimitView.setVisibility(View.VISIBLE);
            // With a total of 45 the hint reads 45/60, and the number is coloured through a font
            // tag rendered by Html.fromHtml. Both hint views always show the same combined count.
            String str = "不可低于60个字 <font color=\"#ff7640\">" + length + "</font>/60";
            analysisLimitView.setText(Html.fromHtml(str));
            opinionLimitView.setText(Html.fromHtml(str));
        }

        analysisEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are recounted on every edit because the minimum applies to their
                // sum. For example, 20 analysis characters plus 35 guidance characters gives 55,
                // so both hints stay visible showing 55/60; at 60 or more both hide.
                String analysis = analysisEdit.getText().toString().replaceAll("\\s*", "");
                String other = opinionEdit.getText().toString().replaceAll("\\s*", "");
                int length = analysis.length() + other.length();
                if (length >= 60) {
                    analysisLimitView.setVisibility(View.GONE);
                    opinionLimitView.setVisibility(View.GONE);
                } else {
                    analysisLimitView.setVisibility(View.VISIBLE);
                    opinionLimitView.setVisibility(View.VISIBLE);
                    String str = "不可低于60个字 <font color=\"#ff7640\">" + length + "</font>/60";
                    analysisLimitView.setText(Html.fromHtml(str));
                    opinionLimitView.setText(Html.fromHtml(str));
                }
            }
        });
        analysisEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the field's text overflows, the parent is asked not to intercept the
                // gesture, so a drag scrolls the field rather than the page. The request is
                // released on ACTION_UP.
                if (v.getId() == R.id.offline_question_claim_reply_et_analysis) {
                    if (canScroll(analysisEdit)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch itself.
                return false;
            }
        });

        // Same counting as the analysis watcher, so editing either field updates both hints.
        opinionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String analysis = analysisEdit.getText().toString().replaceAll("\\s*", "");
                String other = opinionEdit.getText().toString().replaceAll("\\s*", "");
                int length = analysis.length() + other.length();
                if (length >= 60) {
                    analysisLimitView.setVisibility(View.GONE);
                    opinionLimitView.setVisibility(View.GONE);
                } else {
                    analysisLimitView.setVisibility(View.VISIBLE);
                    opinionLimitView.setVisibility(View.VISIBLE);
                    String str = "不可低于60个字 <font color=\"#ff7640\">" + length + "</font>/60";
                    analysisLimitView.setText(Html.fromHtml(str));
                    opinionLimitView.setText(Html.fromHtml(str));
                }
            }
        });
        opinionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same scroll hand-off as the analysis field.
                if (v.getId() == R.id.offline_question_claim_reply_et_opinion) {
                    if (canScroll(opinionEdit)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void handleTitleClick(int viewId) {
        super.handleTitleClick(viewId);
        switch (viewId) {
            // Submit button: type 1 takes the claim path and every other type takes the modify
            // path.
            case R.id.offline_question_claim_tv_next:
                // 提交认领当前回复
                if (type == 1) {
                    // 认领
                    submitRemark(topicBean.getTid(), replyBean.getPid());
                } else {
                    // 修改
                    modifyRemark(topicBean.getTid(), replyBean.getPid());
                }
                break;
        }
    }

    /**
     * Request ids are passed to HttpClient.post and come back as the code in showDataView. They
     * also index requestFlags.
     */
    private final int CODE_SUBMITREMARKMARK = 0;// 提交认领回复
    private final int CODE_MODIFYREMARKMARK = 1;// 修改回复

    // 提交回复
    private void submitRemark(String tid, String pid) {
        // All whitespace is stripped before counting, and the stripped text is what gets posted.
        String analysis = analysisEdit.getText().toString().replaceAll("\\s*", "");
        String other = opinionEdit.getText().toString().replaceAll("\\s*", "");
        int length = analysis.length() + other.length();
        // This check catches a reply that had no analysis and whose analysis field is empty, so
        // only guidance can supply the 60 characters and the toast names guidance alone. For
        // example, 40 guidance characters with no analysis gives the guidance-only message. Any
        // other total under 60 gets the combined message.
        if (TextUtils.isEmpty(analysis) && TextUtils.isEmpty(replyBean.getAnalysis()) && length < 60) {
            showShortToast("指导意见不能少于60个字");
            return;
        }
        if (length < 60) {
            showShortToast("病情分析，指导意见字数和不能少于60个字");
            return;
        }
        // Skips posting while the flag for this request id is set.
        if (requestFlags[CODE_SUBMITREMARKMARK]) {
            return;
        }

        showLoading(false);
        HttpParams params = new HttpParams();
        // The session id of the logged-in user goes with the question tid and reply pid, which
        // identify the reply being updated.
        params.put("sid", application.userInfo.getKuaiwen_sid());
        params.put("tid", tid);
        params.put("pid", pid);
        params.put("analysis", analysis);
        params.put("guide", other);
        HttpClient.post("https://consult.example/im/ask/remark_mark", params, CODE_SUBMITREMARKMARK, this);
    }

    // 修改回复
    private void modifyRemark(String tid, String pid) {
        // Same validation and payload as submitRemark; only the endpoint and request id differ.
        String analysis = analysisEdit.getText().toString().replaceAll("\\s*", "");
        String other = opinionEdit.getText().toString().replaceAll("\\s*", "");
        int length = analysis.length() + other.length();
        if (TextUtils.isEmpty(analysis) && TextUtils.isEmpty(replyBean.getAnalysis()) && length < 60) {
            showShortToast("指导意见不能少于60个字");
            return;
        }
        if (length < 60) {
            showShortToast("病情分析，指导意见字数和不能少于60个字");
            return;
        }
        if (requestFlags[CODE_MODIFYREMARKMARK]) {
            return;
        }

        showLoading(false);
        HttpParams params = new HttpParams();
        params.put("sid", application.userInfo.getKuaiwen_sid());
        params.put("tid", tid);
        params.put("pid", pid);
        params.put("analysis", analysis);
        params.put("guide", other);
        HttpClient.post("https://consult.example/im/ask/remark_modify", params, CODE_MODIFYREMARKMARK, this);
    }

    @Override
    protected void showDataView(int code, String result) {
        super.showDataView(code, result);
        switch (code){
            // On claim success, the response's award and next fields go back to the caller as
            // strings along with type 1. If parsing throws, the stack trace is printed and the
            // screen stays open.
            case CODE_SUBMITREMARKMARK:
                try {
                    //成功
                    String award = JSONObject.parseObject(result).getString("award");
                    String json = JSONObject.parseObject(result).getString("next");
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    intent.putExtra("award", award);
                    intent.putExtra("json", json);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case CODE_MODIFYREMARKMARK:
                // Modify success returns only type 2, and the response body is not read.
                Intent intent = new Intent();
                intent.putExtra("type", 2);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Grid adapter whose items are thumbnail URLs. Tapping one opens BigImageDialog on the
     * full-size list at the same position.
     */
    private class ImageAdapter extends BaseListAdapter<String> {

        private List<String> images;

        public ImageAdapter(Context c, List<String> thumbs, List<String> imageUrls) {
            super(c, thumbs);
            images = imageUrls;
        }

        @Override
        protected int getLayoutId(int type) {
            return R.layout.adapter_offline_image_layout;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            // Three-column helper for vlayout, matching the three-column GridLayoutManager set on
            // the RecyclerView.
            return new com.alibaba.android.vlayout.layout.GridLayoutHelper(3);
        }

        @Override
        protected void bindItem(CommonViewHolder holder, final int position, final String url) {
            ImageLoader.getInstance().displayImage(url, holder.getImageView(R.id.adapter_offline_iv_image)
                    , OfflineQuestionUpdatedReplyActivity.this.application.imageDisplayOptions);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position indexes the full image list, so that list must be at least as long
                    // as the thumbnail list.
                    new BigImageDialog((Activity) ImageAdapter.this.context, images, position, "", null);
                }
            });
        }
    }

    /**
     * The scroll range is the text layout height, and the extent is the view height minus top and
     * bottom compound padding. With a layout of 500, height 300 and padding 20 on each side, the
     * extent is 260 and the difference 240, so at scrollY 0 this returns true because 0 < 239.
     * When the text fits, the difference is zero or negative, and at scrollY 0 the result is
     * false.
     */
    private boolean canScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight();
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop()
                - editText.getCompoundPaddingBottom();
        int scrollDifference = scrollRange - scrollExtent;
        if (scrollDifference == 0) {
            return false;
        }
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }
}
