/*
 * Provides a base fragment that builds a shared page shell: a title bar, a data container for
 * subclass content and a hint view inflated only when needed. It handles HTTP callbacks by parsing
 * each response into an ApiResult and routing it by its code. It manages a loading dialog and
 * reports page start and end to two analytics services. onAttach stores the activity, then
 * onCreateView inflates the shell and calls initVariable, initTitleViews and initViews in that
 * order, so subclass hooks run against the shared fields prepared before them.
 */
package com.ts.zlzs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.analytics.Analytics;
import com.ixvivel.http.model.ApiResult;
import com.ixvivel.http.callback.ResultCallback;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.util.Logger;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements View.OnClickListener,ResultCallback{
    protected ZlzsApplication app;
    protected Activity activity;
    protected View rootView, baseLayout;
    /**
     * Stays false until onCreate runs, so setUserVisibleHint(false) arriving earlier does not end
     * a page that never started.
     */
    private boolean isCreated = false;// fragment是否已被创建
    // 页面初始化数据
    protected int pageSize = 20;
    /** 记录加载数据状态 */
    protected boolean[] loadingFlags = {false, false, false, false, false,
            false, false, false, false, false};
    /**
     * Holds at most one dialog, because showLoadingDialog dismisses the previous one before
     * replacing this reference.
     */
    private Dialog loadingDialog;
    private AnimationDrawable loadingAnimation;

    protected LayoutInflater inflater;

    /**
     * =============================标题栏控件相关===========================
     */
    protected ViewGroup titleLayout;
    protected TextView tvTitle;
    protected TextView tvRight;
    protected ImageView ivLeft, ivRight;

    /**
     * =============================控件布局相关===========================
     */
    protected ViewGroup dataLayout, contentLayout;
    protected ViewStub hintStub;
    protected ViewGroup hintLayout;
    protected TextView tvHint;

    /**
     * Built in onCreateView from the attached activity, so it is null before the view is created.
     */
    protected PreferenceEditor helper = null;
    /**
     * Runs first in onCreateView, before the title views and dataLayout are looked up, so it must
     * not touch those widgets.
     */
    protected abstract void initVariable();

    /**
     * Runs after initTitleViews, so the title widgets, dataLayout and inflater are ready and
     * setContentLayout can be called here.
     */
    protected abstract void initViews();

    protected abstract void setViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // activity is already set because onAttach precedes onCreateView, and helper and app below
        // depend on it.
        rootView = inflater.inflate(R.layout.act_base_layout, null);
        baseLayout = rootView.findViewById(R.id.base_layout);
        helper = PreferenceEditor.make(activity);
        app = (ZlzsApplication) activity.getApplication();
        initVariable();
        initTitleViews();
        initViews();
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; any other context throws ClassCastException
        // here.
        this.activity = (Activity)context;
    }


    /**
     * =====================标题栏控件相关================================
     */
    private void initTitleViews() {
        titleLayout = (ViewGroup) rootView.findViewById(R.id.base_title_layout);
        tvTitle = (TextView) titleLayout.findViewById(R.id.title_tv_text);
        ivLeft = (ImageView) titleLayout.findViewById(R.id.title_iv_left);
        tvRight = (TextView) titleLayout.findViewById(R.id.title_tv_right);
        ivRight = (ImageView) titleLayout.findViewById(R.id.title_iv_right);
        dataLayout = (ViewGroup) rootView.findViewById(R.id.base_data);
        // 提示viewstub
        hintStub = (ViewStub) rootView.findViewById(R.id.base_hint);

        // Every title control reports to this fragment's onClick, which debounces and forwards the
        // view id to onViewClick.
        titleLayout.findViewById(R.id.title_layout_text).setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        // The inflater field is assigned only here, so setContentLayout works only after
        // onCreateView has reached this point.
        inflater = LayoutInflater.from(activity);
    }

    protected void setContentLayout(int layoutId) {
        // Clears earlier content, so a second call swaps layouts rather than stacking them.
        dataLayout.removeAllViews();
        contentLayout = (ViewGroup) inflater.inflate(layoutId, null);
        dataLayout.addView(contentLayout);
    }

    /**
     * 加载提示控件(viewstub)
     */
    protected void initHintView() {
        // A ViewStub can be inflated only once, so this guard lets repeated calls reuse the first
        // hint layout.
        if (hintLayout == null) {
            hintLayout = (ViewGroup) hintStub.inflate();
            tvHint = (TextView) hintLayout.findViewById(R.id.page_tv_hint);
            tvHint.setOnClickListener(this);
        }
    }

    @Override
    public boolean disableListener() {
        // True when the activity is gone (cleared in onDetach), finishing, or the fragment is
        // detached.
        return activity == null || activity.isFinishing() || isDetached();
    }

    @Override
    public void onBefore(com.lzy.okgo.request.BaseRequest request, int tag) {

    }

    @Override
    public void onAfter(String id, Exception e, int tag) {
        dismissLoadingDialog();
        // The tag indexes the ten-slot loadingFlags array, so tags must be 0 to 9 or this throws
        // ArrayIndexOutOfBoundsException.
        loadingFlags[tag] = false;
    }

    @Override
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int tag) {

    }

    @Override
    public void handleNetErr(Call call, Response errorInfo, Exception exception, int tag) {
        Logger.e("http","网络加载错误");
        Logger.e("http",""+call.request().url());
        // A null errorInfo means no HTTP response arrived at all, which selects the
        // network-settings message in showLoadError.
        showLoadError(errorInfo,tag);
    }

    protected void showLoadError(Response errorInfo, int tag){
        if(errorInfo == null){
            ToastUtil.showToastLong(activity,"加载失败，请设置网络");
        }else {
            ToastUtil.showToastLong(activity,"网络加载较慢");
        }
    }



    @Override
    public void onSuccess(String id, int tag) {
        ApiResult result;
        try{
            // Malformed JSON shows the generic network error and stops; a null parse result is
            // treated the same below.
            result = JSONObject.parseObject(id, ApiResult.class);
        }catch (JSONException e){
            showNetError();
            return;
        }
        if (result == null) {
            showNetError();
        } else {
            // For example, {"code":400,"msg":"x"} calls onCodeError(tag, "x"), while code 200
            // passes only the data string to onSuccessData.
            switch (result.getCode()) {
                case 200:
                    onSuccessData(tag, result.getData());
                    break;
                case 400:
                    onCodeError(tag, result.getMsg());
                    break;
                default:
                    // Codes 5000 and 5001 behave identically: the server message replaces the
                    // whole data area until a later 200 response restores it.
                    if (result.getCode() == 5000) {
                        initHintView();
                        tvHint.setVisibility(View.VISIBLE);
                        tvHint.setText(result.getMsg());
                        dataLayout.setVisibility(View.GONE);
                    } else if (result.getCode() == 5001) {
                        initHintView();
                        tvHint.setVisibility(View.VISIBLE);
                        tvHint.setText(result.getMsg());
                        dataLayout.setVisibility(View.GONE);
                    } else {
                        showToast(result.getMsg());
                    }
                    break;
            }
        }

    }

    @Override
    public void onCacheSuccess(String result, Call call, int tag) {

    }

    @Override
    public void onCacheError(Call call, Exception e, int tag) {

    }

    protected void showNetError(){
        showToast("网络错误，请稍后重试");
    }

    protected void onCodeError(int tag, String msg) {
        showToast(msg);
    }
    /**
     * Undoes the 5000/5001 hint state, so overrides should call super to bring the data layout
     * back.
     */
    protected void onSuccessData(int tag,String data){
        dataLayout.setVisibility(View.VISIBLE);
        if (tvHint != null && tvHint.getVisibility() == View.VISIBLE)
            tvHint.setVisibility(View.GONE);
    }



    @Override
    public void onClick(View v) {
        // Clicks that isFastClick judges too rapid are dropped and never reach onViewClick.
        if(!KeyboardUtils.isFastClick()){
            onViewClick(v.getId());
        }
    }

    protected void onViewClick(int id) {

    }



    protected void showToast(String msg){
        ToastUtil.showToastShort(activity,msg);
    }
    protected void showToast(int strRes){
        ToastUtil.showToastShort(activity,strRes);
    }
    protected void showLoadingDialog() {
        try {
            // Dismissing first stops an earlier dialog from staying on screen after its reference
            // is overwritten.
            dismissLoadingDialog();
            loadingDialog = new Dialog(activity,R.style.DialogStyleNoFullBGChange);
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_loading,null);
            // 实现帧动画播放
            ImageView ivLoading = (ImageView) dialogView.findViewById(R.id.dialog_loading_imageview);
            // Requires the dialog_loading image drawable to be an AnimationDrawable; otherwise the
            // cast throws, the catch swallows it and no dialog appears.
            loadingAnimation = (AnimationDrawable) ivLoading.getDrawable();

            // 其他配置
            loadingDialog.setContentView(dialogView);
            // Showing a dialog on a finishing activity can fail, so the dialog is built but left
            // hidden in that case.
            if(!activity.isFinishing()){
                loadingAnimation.start();
                loadingDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissLoadingDialog() {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    /**
     * Subclasses return true to track visibility through setUserVisibleHint instead of resume,
     * pause and hidden changes.
     */
    protected boolean isVisibilityTracked() {
        return false;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments are skipped here because onHiddenChanged starts their tracking when
        // they are shown.
        if (!isVisibilityTracked() && !isHidden()) {
            trackPageStart();
        }
    }

    private void trackPageStart() {
        // The runtime subclass name is the page name, so each subclass is reported as its own
        // page.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        Analytics.onPageStart(getActivity(),getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isVisibilityTracked() && !isHidden()) {
            trackPageEnd();
        }
    }

    private void trackPageEnd() {
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        Analytics.onPageEnd(getActivity(),getClass().getSimpleName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isVisibilityTracked()) {
            // Hiding ends the page and showing starts it again, pairing with the onResume and
            // onPause calls.
            if (hidden) {
                trackPageEnd();
            } else {
                trackPageStart();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibilityTracked()) {
            if (isVisibleToUser) {
                trackPageStart();
            } else if (isCreated) {
                trackPageEnd(); // setUserVisibleHint会先于onCreateView执行，此处要确保fragment已创建。
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes disableListener report true for callbacks that arrive after
        // detaching.
        this.activity = null;
    }
}
