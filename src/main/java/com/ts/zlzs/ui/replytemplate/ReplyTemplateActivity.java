/*
 * Hosts the reply-template screen, a two-tab switch between custom ("自由模板") and official ("官方模板")
 * templates, each backed by a ReplyTemplateListFragment. onCreate requests the full list (task 1).
 * handleListResult then builds both fragments from the "custom" and "offical" arrays and shows the
 * custom one. The right title button either saves a drag-sort order (task 0) or opens the add
 * screen, whose RESULT_OK triggers a reload. When the shown fragment has unsaved order changes,
 * both back and a tab switch ask first, and sortMode records which follow-up to run once the save
 * succeeds.
 */
package com.ts.zlzs.ui.replytemplate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.notice.NoticeItem;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.views.DialogHelper;
import com.ts.zlzs.views.switchbutton.SwitchMultiButton;

import java.util.List;

/**
 * @ClassName: ReplyTemplateActivity
 * @Description: 回复模版
 */
public class ReplyTemplateActivity extends BaseFragmentActivity implements SwitchMultiButton.OnSwitchListener {

    // views
    private SwitchMultiButton switchButton; // 切换按钮
    /**
     * Its label and visibility depend on state and are set only through setRightTitle.
     */
    private TextView rightTitleView;        // 标题栏右侧（保存，添加模板）

    /**
     * The fragment now on screen. It is null until the first list response arrives.
     */
    private ReplyTemplateListFragment currentListFragment;
    private ReplyTemplateListFragment[] fragments;

    // datas
    private boolean isSend = false;         // 是否为选择模版发送模式
    private String addable;                 // 能否添加模板，"1" 可以
    private String sortMode = "normal";     // 排序模式，switch 通过按钮切换导致,return 通过返回按钮导致
    /**
     * Holds the tab chosen in onSwitch, so the switch can be finished after an asynchronous order
     * save succeeds.
     */
    private int switchIndex = 0;
    public final int addRequestCode = 1000; // 添加/编辑模板请求码
    private boolean loaded = false;         // 是否含有列表数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_reply_template_layout);
        setViews();
        request4DataList();
    }

    @Override
    protected void initVariable() {
        // When true, the screen was opened to pick a template to send; the flag is passed on to
        // both fragments.
        isSend = getIntent().getBooleanExtra("isSend", false);
    }

    @Override
    protected void setTitleViews() {
        // The layout draws its own title bar with the tab switch, so the base bar is hidden and
        // the replacement views get their click listeners in setViews.
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        switchButton = (SwitchMultiButton) findViewById(R.id.reply_template_title_smb);
        rightTitleView = (TextView) findViewById(R.id.reply_template_title_tv_right);

        rightTitleView.setOnClickListener(this);
        findViewById(R.id.reply_template_title_iv_left).setOnClickListener(this);
        switchButton.setText("自由模板", "官方模板").setOnSwitchListener(this);
    }

    @Override
    protected void onViewClick(int viewId) {
        super.onViewClick(viewId);
        switch (viewId) {
            case R.id.reply_template_title_iv_left:
                // 返回
                goBack();
                break;
            case R.id.reply_template_title_tv_right:
                // The same button means save while sorting and add otherwise, matching the label
                // that setRightTitle gives it.
                if (currentListFragment.isSort()) {
                    // 保存
                    sortMode = "normal";
                    saveOrder(currentListFragment.getType(), currentListFragment.getDatas(), sortMode);
                } else {
                    if (isSend) {
                        // 发送模式下不能在此添加模版
                        showToast("请移步到诊所中心添加模版");
                    } else {
                        // 添加模板
                        ActivityNavigator.toAddReplyTemplateActivity(this, null, addRequestCode);
                    }
                }
                break;
        }
    }

    @Override
    protected void goBack() {
        // Only an actual order change (dirty) prompts; entering sort mode without moving anything
        // leaves directly.
        if (currentListFragment != null && currentListFragment.isSort() && currentListFragment.dirty) {
            // 正在排序模式，且顺序发生了变化，提示用户是否保存修改
            DialogHelper.showDialog(this, "", "是否保存当前调整?", "是", "否", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.dialog_prompt_btn_ok) {
                        // 保存
                        sortMode = "return";
                        saveOrder(currentListFragment.getType(), currentListFragment.getDatas(), sortMode);
                    } else if (v.getId() == R.id.dialog_prompt_btn_cancel) {
                        // 返回不保存
                        ReplyTemplateActivity.super.goBack();
                    }
                }
            }, false);
        } else {
            super.goBack();
        }
    }

    @Override
    public void onSwitch(int position, String tabText) {
        // Tab taps before the first list response are ignored, because fragments and
        // currentListFragment are not yet created.
        if (!loaded)
            return;

        // The index is stored before the prompt, so both the "否" path here and the "switch" path
        // in onSuccessData go to the tapped tab.
        switchIndex = position;

        if (currentListFragment.isSort() && currentListFragment.dirty) {
            // 正在排序模式，且顺序发生了变化，提示用户是否保存修改
            DialogHelper.showDialog(ReplyTemplateActivity.this, "", "是否保存当前调整?", "是", "否", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.dialog_prompt_btn_ok) {
                        // 保存
                        sortMode = "switch";
                        saveOrder(currentListFragment.getType(), currentListFragment.getDatas(), sortMode);
                    } else if (v.getId() == R.id.dialog_prompt_btn_cancel) {
                        // 不保存修改，跳转
                        currentListFragment.setSort(false, true);
                        // setRightTitle runs both before and after the switch; the second call
                        // sets the label from the newly shown fragment.
                        setRightTitle(currentListFragment.isSort());
                        switchFragment(fragments[switchIndex]);
                        setRightTitle(currentListFragment.isSort());
                    }
                }
            }, false);
        } else {
            // With nothing to save, sorting ends with back false, which takes a fresh backup of
            // the current order.
            currentListFragment.setSort(false, false);
            setRightTitle(currentListFragment.isSort());
            switchFragment(fragments[switchIndex]);
            setRightTitle(currentListFragment.isSort());
        }
    }

    // 请求所有模版列表
    public void request4DataList() {
        // loadingFlags[1] guards this request, task id 1; while it is set, further calls send
        // nothing.
        if (!loadingFlags[1]) {
            loadingFlags[1] = true;
            showLoadingDialog();

            HttpParams params = new HttpParams();
            params.put("sid", app.userInfo.kuaiwen_sid);

            HttpClient.post("https://qa-service.example/im/soft/qreply_list_v955", params, 1, this);
        }
    }

    // 处理列表获取返回数据
    private void handleListResult(String result) {
        loaded = true;

        // The response is read as an object with "custom" and "offical" arrays and an "addable"
        // flag; an addable value of "1" keeps the add button visible in send mode.
        String customDatas = JSONObject.parseObject(result).getString("custom");
        String officalDatas = JSONObject.parseObject(result).getString("offical");
        addable = JSONObject.parseObject(result).getString("addable");

        List<NoticeItem> customDatasList = JSONObject.parseArray(customDatas, NoticeItem.class);
        List<NoticeItem> officalDatasList = JSONObject.parseArray(officalDatas, NoticeItem.class);

        // 创建两个按钮对应的fragment来展示信息，默认展示自由模版
        fragments = new ReplyTemplateListFragment[2];
        fragments[0] = ReplyTemplateListFragment.newInstance(isSend, "custom", customDatasList);
        fragments[1] = ReplyTemplateListFragment.newInstance(isSend, "offical", officalDatasList);
        switchFragment(fragments[0]);

        // 设置右侧按钮状态
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRightTitle(currentListFragment.isSort());
            }
        }, 100);
    }

    /**
     * 根据状态设置标题栏右侧内容
     */
    public void setRightTitle(boolean isSort) {
        // There are three outcomes: sorting shows "保存"; the custom tab shows "添加模板" unless the
        // screen is in send mode without addable "1"; the official tab hides the button. For
        // example, isSend true with addable "0" on the custom tab hides the button.
        if (isSort) {
            // 排序：显示保存按钮
            rightTitleView.setText("保存");
            rightTitleView.setVisibility(View.VISIBLE);
        } else {

            if (TextUtils.equals(currentListFragment.getType(), "custom")) {
                // 自由模版：显示 添加模版 按钮
                if (isSend && !TextUtils.equals("1", addable)) {
                    // 发送模式下且不允许添加
                    rightTitleView.setVisibility(View.GONE);
                } else {
                    rightTitleView.setVisibility(View.VISIBLE);
                    rightTitleView.setText("添加模板");
                }
            } else {
                // 官方模板：不显示任何按钮
                rightTitleView.setVisibility(View.GONE);
            }
        }
    }

    // 保存拖动排序
    private void saveOrder(String type, String datas, final String mode) {
        // loadingFlags[0] guards task 0, and datas is the comma-joined id order from the
        // fragment's getDatas.
        if (!loadingFlags[0]) {
            loadingFlags[0] = true;
            showLoadingDialog();

            HttpParams params = new HttpParams();
            params.put("sid", app.userInfo.kuaiwen_sid);
            params.put("type", type);
            params.put("ids", datas);

            HttpClient.post("https://qa-service.example/im/soft/qreply_order_v955", params, 0, this);
        }
    }

    @Override
    protected void onSuccessData(int taskId, String result) {
        super.onSuccessData(taskId, result);
        switch (taskId) {
            case 0: // 排序
                showToast("保存成功");
                // After any successful save, the fragment leaves sorting with back false, so the
                // saved order becomes the new backup and dirty is cleared.
                currentListFragment.setSort(false, false);
                setRightTitle(currentListFragment.isSort());
                // sortMode picks the follow-up: "switch" completes the pending tab change,
                // "return" closes the screen, and "normal" stays here.
                if (TextUtils.equals("switch", sortMode)) {
                    switchFragment(fragments[switchIndex]);
                    setRightTitle(currentListFragment.isSort());
                } else if (TextUtils.equals("return", sortMode)) {
                    finish();
                }
                break;
            case 1: // 所有模版列表
                handleListResult(result);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for addRequestCode, from either adding or editing, reloads the list; the
        // list is fetched again after 500 ms rather than updated in place.
        if (resultCode == RESULT_OK && requestCode == addRequestCode) {
            // 添加或编辑模版成功，重新请求列表数据
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    request4DataList();
                }
            }, 500);
        }
    }

    /**
     * 切换fragment
     */
    private void switchFragment(ReplyTemplateListFragment targetFragment) {
        // Re-selecting the shown fragment does nothing. A fragment that was already added is only
        // shown, not added again, so its list and sort state survive tab switches.
        if (currentListFragment != targetFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentListFragment != null) {
                transaction.hide(currentListFragment);
            }
            if (targetFragment.isAdded()) {
                transaction.show(targetFragment);
            } else {
                transaction.add(R.id.act_reply_template_container, targetFragment, targetFragment.getClass().getName());
            }
            transaction.commit();
            currentListFragment = targetFragment;
        }
    }
}
