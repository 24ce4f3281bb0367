/*
 * Lets the user create a new reply template, or edit the one passed in as the "bean" extra, and
 * posts it to the server. initVariable loads the template before setViews fills the two fields.
 * Two TextWatchers keep the "n/10" and "n/300" counters in step with the text. Saving goes through
 * submit, which checks the fields and posts with task id 0; showDataView handles that task by
 * returning RESULT_OK and finishing. Leaving through exitWithAnimation asks whether to save when
 * the text differs from where it started.
 */
package com.ts.zlzs.ui.replytemplate;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.notice.NoticeItem;
import com.ts.zlzs.views.DialogHelper;

/**
 * @ClassName: AddReplyTemplateActivity
 * @Description: 添加或编辑回复模板
 */
public class AddReplyTemplateActivity extends BaseActivity {

    // views
    private EditText titleEdit, contentEdit;
    private TextView titleLimitView, contentLimitView, tipsView;

    // datas
    private NoticeItem template;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_add_reply_template_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        // template is null when the screen opens for a new template, and every later choice
        // between add and edit behaviour tests that null.
        template = (NoticeItem) getIntent().getSerializableExtra("bean");
    }

    @Override
    protected void setTitleViews() {
        titleRightIcon.setVisibility(View.GONE);
        // The right title text works as the save button; handleTitleClick sends its id,
        // title_tv_right, to submit.
        titleRightText.setText("保存");
        titleRightText.setVisibility(View.VISIBLE);
        titleText.setText("编辑模板");
    }

    @Override
    protected void setViews() {
        titleEdit = (EditText) findViewById(R.id.add_reply_template_et_title);
        contentEdit = (EditText) findViewById(R.id.add_reply_template_et_content);
        titleLimitView = (TextView) findViewById(R.id.add_reply_template_tv_titleLimit);
        contentLimitView = (TextView) findViewById(R.id.add_reply_template_tv_contentLimit);
        tipsView = (TextView) findViewById(R.id.add_reply_template_tv_tips);

        // set datas
        if (template != null) {
            titleEdit.setText(template.getTitle());
            contentEdit.setText(template.getContent());
        }
        // The counters are computed after any prefill, so they show the loaded lengths; for
        // example, a 4-character stored title shows "4/10".
        titleLimitView.setText(titleEdit.getText().length() + "/10");
        contentLimitView.setText(contentEdit.getText().length() + "/300");
        tipsView.setText(Html.fromHtml("<font color='#FF0000'>温馨提示:</font> 病情分析、指导建议请慎用模版回复"));

        // 编辑框长度限制
        titleEdit.setSelection(titleEdit.getText().toString().length());
        // The cursor is moved to the end of the prefilled text before the limits are attached. The
        // LengthFilter caps later input at 10 characters for the title and 300 for the content.
        titleEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(10) // 标题最多输入10个字符
        });
        contentEdit.setSelection(contentEdit.getText().toString().length());
        contentEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(300) // 内容最多输入300个字符
        });

        // 监听
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length is read from the whole field rather than from count, so pastes and
                // deletions also give the right total; typing "abc" into an empty title shows
                // "3/10".
                int length = titleEdit.getText().length();
                titleLimitView.setText(length + "/10");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = contentEdit.getText().length();
                contentLimitView.setText(length + "/300");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    protected void handleTitleClick(int viewId) {
        switch (viewId) {
            case R.id.title_iv_left:
                exitWithAnimation();
                break;
            case R.id.title_tv_right:
                submit();
                break;
        }
    }

    @Override
    protected void exitWithAnimation() {
        // Both values are trimmed, so whitespace-only input counts as empty, and an edit that only
        // adds spaces around the old text counts as unchanged.
        final String title = titleEdit.getText().toString().trim();
        final String content = contentEdit.getText().toString().trim();

        // For an existing template, leaving is silent only when both trimmed fields equal the
        // stored title and content. For a new template, it is silent only when both fields are
        // empty. Every other case shows the save prompt.
        if (template != null) {
            // 如果用户什么都未修改，则直接返回
            if (TextUtils.equals(title, template.getTitle()) && TextUtils.equals(content, template.getContent())) {
                super.exitWithAnimation();
            } else {
                // 提示用户是否保存修改
                DialogHelper.showDialog(this, "是否保存当前调整", "是", "否", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing "是" runs submit, which may stop at a validation toast and keep
                        // the user on this screen. Choosing "否" calls the BaseActivity exit
                        // directly, skipping this override so the prompt does not open again.
                        if (v.getId() == R.id.dialog_prompt_btn_ok) {
                            // 保存修改
                            submit();
                        } else if (v.getId() == R.id.dialog_prompt_btn_cancel) {
                            // 返回不保存
                            AddReplyTemplateActivity.super.exitWithAnimation();
                        }
                    }
                });
            }
        } else {
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
                // 未输入标题和内容，则直接返回
                super.exitWithAnimation();
            } else {
                // 提示用户是否保存修改
                DialogHelper.showDialog(this, "是否保存当前调整", "是", "否", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.dialog_prompt_btn_ok) {
                            // 保存修改
                            submit();
                        } else if (v.getId() == R.id.dialog_prompt_btn_cancel) {
                            // 返回不保存
                            AddReplyTemplateActivity.super.exitWithAnimation();
                        }
                    }
                });
            }
        }
    }

    // 添加或编辑回复模板
    private void submit() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // The title is checked before the content, so only one toast appears at a time.
        if (TextUtils.isEmpty(title)) {
            showShortToast("请输入模版标题");
        } else if (TextUtils.isEmpty(content)) {
            showShortToast("请输入模版内容");
        } else if (!requestFlags[0]) {
            // The flag is set before posting, so another save tap while it is still set sends
            // nothing.
            requestFlags[0] = true;
            showLoading();

            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            // An id of "0" marks a new template; otherwise the stored id is sent, so the same
            // endpoint handles both add and edit.
            if (template != null)
                params.put("id", template.getId());
            else
                params.put("id", "0");
            params.put("title", title);
            params.put("content", content);

            // Task id 0 is the value that showDataView switches on when the response arrives.
            HttpClient.post("https://qa-service-alt.example/im/soft/qreply_add_v955", params, 0, this);
        }
    }

    @Override
    protected void showDataView(int taskId, String result) {
        super.showDataView(taskId, result);
        switch (taskId) {
            case 0: // 保存
                showShortToast("保存成功");
                // RESULT_OK tells ReplyTemplateActivity that the templates changed, and its
                // onActivityResult reloads the list on this result.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }
}
