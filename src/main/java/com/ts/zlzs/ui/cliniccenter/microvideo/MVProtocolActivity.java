/*
 * Shows the micro-video recording agreement with an agree toggle and a submit button. Submitting
 * asks for confirmation in a dialog, then posts the session id as an application and, on success,
 * finishes with RESULT_OK for the caller.
 */
package com.ts.zlzs.ui.cliniccenter.microvideo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.views.DialogHelper;

/**
 * desc 微视频申请协议界面
 */

public class MVProtocolActivity extends BaseActivity {
    private TextView agreeView,submitButton;

    //是否同意
    private  boolean agreed=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_mv_protocol_layout);
        setViews();
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void setTitleViews() {
        titleText.setText("微视频录制协议");
        titleRightText.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {
        agreeView= (TextView) findViewById(R.id.act_mv_protocol_tv_agree);
        agreeView.setOnClickListener(this);
        submitButton= (TextView) findViewById(R.id.act_mv_protocol_tv_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void handleTitleClick(int res) {
        super.handleTitleClick(res);
        if (res==R.id.act_mv_protocol_tv_agree){
            // Each tap flips the flag and redraws the check icon and the submit button; when not
            // agreed, the button is greyed and set unclickable so it stops taking taps.
            agreed=!agreed;
            if (agreed){
                Drawable drawable = getResources().getDrawable(R.drawable.ic_mv_selecter);
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                agreeView.setCompoundDrawables(drawable,null,null,null);
                submitButton.setBackgroundResource(R.drawable.bg_radius_598ef8_shape);
                submitButton.setClickable(true);
                submitButton.setTextColor(getResources().getColor(R.color.color_white_ffffff));
            }else{
                Drawable drawable = getResources().getDrawable(R.drawable.ic_mv_unselecter);
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                agreeView.setCompoundDrawables(drawable,null,null,null);
                submitButton.setBackgroundResource(R.drawable.bg_radius_gray_shape);
                submitButton.setClickable(false);
                submitButton.setTextColor(getResources().getColor(R.color.color_333333));
            }
        } else if (res==R.id.act_mv_protocol_tv_submit){
            //确定框
            DialogHelper.showDialog(this, "将后台进行审核您的信息：\n" +
                    "若通过审核，则可以在诊所大厅直接进入微视频主页，" +
                    "若审核不通过，则无法再看到微视频入口。",
                    "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestApply();
                }
            });
        }
    }

    //请求微视频开通申请
    private void requestApply(){
        // Guarded by requestFlags[0]; the reply returns as request code 0.
        if (!requestFlags[0]){
            showLoading();
            HttpParams params=new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            HttpClient.post("https://api.example/im/soft/v_apply",params,0,this);
        }
    }

    @Override
    protected void showDataView(int requestCode, String result) {
        super.showDataView(requestCode, result);
        switch (requestCode){
            case 0:
                // A successful application sets RESULT_OK so the opening screen can tell it apart
                // from a plain back.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
