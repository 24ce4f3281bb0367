/*
 * Shows a phone service record's fixed content with an editable summary and, on confirm, posts it
 * either as a new record or as an edit of an existing one. The intent supplies the mode, an id,
 * the content and the summary. setViews fills the views from those fields, handleTitleClick picks
 * the request, and showDataView closes the screen after the server answers. Both requests go
 * through sendRequest with the activity as callback, and the request number serves as both the
 * requestFlags index and the response tag.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

/**
* function:添加、编辑电话服务记录
*/

public class AddPhoneServiceRecord extends BaseActivity {
    private TextView contentText;
    private EditText summaryEdit;
    private String openId;
    private String content="";
    private String summary;
    /**
     * Read from the "isEdit" extra; false means a new record is added.
     */
    private boolean isEdit = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_edit_service_record_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        // The extras are copied into fields here; setViews reads content and summary, so it
        // expects these to be set first.
        isEdit=getIntent().getBooleanExtra("isEdit",false);
        openId=getIntent().getStringExtra("openid");
        content =getIntent().getStringExtra("content");
        summary =getIntent().getStringExtra("summary");
    }

    @Override
    protected void setTitleViews() {
        titleLeftIcon.setVisibility(View.GONE);
        titleText.setText("服务记录详情");
        titleRightText.setText("确定");
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViews() {
        contentText= (TextView) findViewById(R.id.act_edit_service_record_tv_content);
        summaryEdit= (EditText) findViewById(R.id.act_edit_service_record_edt_conclude);
        contentText.setText(content);
        summaryEdit.setText(summary);
        // Places the cursor after the prefilled summary.
        summaryEdit.setSelection(summary.length());
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        switch (id){
            case R.id.title_tv_right:
                // In edit mode the stored summary is cut to 200 characters before comparing it
                // with the untrimmed field text, so an unchanged short summary counts as no change
                // and nothing is sent.
                if (isEdit){
                    if (summary.length()>200){
                        summary=summary.substring(0,200);
                    }
                  if (summary.equals(summaryEdit.getText().toString())){
                      showShortToast("请更改总结后再提交");
                  }else{
                      summary=summaryEdit.getText().toString().trim();
                      sendRequest(1);
                  }
                }else{
                // New summaries are trimmed and capped at 200 characters; for example, 250 typed
                // characters keep only the first 200.
                summary=summaryEdit.getText().toString().trim();
                if (summary.length()>200){
                    summary=summary.substring(0,200);
                }
                sendRequest(0);
                }
                break;
        }
    }

    public void sendRequest(int who, Object... args) {
        switch (who) {
            case 0:              //添加
                // The flag blocks a second add while one is pending; the same number 0 tags the
                // response for showDataView.
                if (!requestFlags[0]) {
                    showLoading();
                    requestFlags[0] = true;
                    HttpParams params = new HttpParams();
                    params.put("sid", application.userInfo.kuaiwen_sid);
                    params.put("openid",openId);
                    params.put("content", contentText.getText().toString());
                    Logger.d(contentText.getText().toString());
                    params.put("type","1");
                    // The summary is left out of the request when it is empty.
                    if(summary!=null&&summary.length()>0){
                        params.put("summary",summary);
                    }
                    HttpClient.post("https://api.example/im/soft/service_record_add", params, 0, this);
                }
                break;
            case 1:               //编辑
                if (!requestFlags[1]) {
                    showLoading();
                    requestFlags[1] = true;
                    HttpParams params = new HttpParams();
                    params.put("sid", application.userInfo.kuaiwen_sid);
                    // The edit endpoint receives the intent's openid value under the key id.
                    params.put("id",openId);
                    params.put("content", contentText.getText().toString());
                    params.put("type","1");
                    if(summary!=null&&summary.length()>0){
                        params.put("summary",summary);
                    }
                    HttpClient.post("https://api.example/im/soft/service_record_edit", params, 1, this);
                }
                break;
        }
    }

    @Override
    protected void showDataView(int who, String data) {
        super.showDataView(who, data);
        switch (who){
            case 0:
                showShortToast("添加成功");
                // The broadcast lets receivers registered for this action reload their record list
                // before the screen closes.
                sendBroadcast(new Intent("intent_action_refresh_record"));
                finish();
                break;
            case 1:
                showShortToast("修改成功");
                sendBroadcast(new Intent("intent_action_refresh_record"));
                finish();
                break;
        }
    }
}
