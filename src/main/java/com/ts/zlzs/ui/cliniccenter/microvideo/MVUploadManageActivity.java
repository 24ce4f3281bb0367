/*
 * Shows the signed-in user's micro-video upload tasks, read from UploadTaskManager, as two
 * sections: in-progress uploads in a list inside a header view, and completed uploads in the outer
 * ListView below that header. Upload progress, success and error arrive as broadcasts and refresh
 * the lists and section visibility. When the activity is opened with a file path, it starts that
 * upload at once on Wi-Fi, or first asks for confirmation on a hint screen whose result comes back
 * to onActivityResult. A long press deletes a completed record locally. For an in-progress upload,
 * it cancels the claim on the server and then tells UpLoadVideoService to stop.
 */
package com.ts.zlzs.ui.cliniccenter.microvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.views.NOScrollListView;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.upload.adapter.UploadListAdapter;
import com.ts.zlzs.upload.adapter.UploadTaskAdapter;
import com.ts.zlzs.bean.upload.ItemId;
import com.ts.zlzs.bean.upload.UploadTask;
import com.ts.zlzs.service.UpLoadVideoService;
import com.ts.zlzs.utils.db.upload.UploadTaskManager;
import com.ts.zlzs.views.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 微视频上传管理界面
 */

public class MVUploadManageActivity extends BaseActivity {

    private TextView uploadingNameView, completeTitleView, emptyView;
    private NOScrollListView uploadingListView;
    private UploadTaskAdapter uploadingAdapter;
    private UploadListAdapter completeAdapter;
    private ListView completeListView;
    private View uploadingHeaderView;
    /**
     * Both lists are replaced by fresh query results in initVariable and in the receiver, so the
     * adapters are re-fed through setDatas after each reload.
     */
    private List<UploadTask> uploadingTasks = new ArrayList<UploadTask>();
    private List<UploadTask> completeTasks = new ArrayList<UploadTask>();
    private int selectedPosition = -1;
    /**
     * Holds the in-progress task chosen for deletion, because the dialog callback returns before
     * the server answers and showDataView reads this task later.
     */
    private UploadTask selectedTask;

    /**
     * Path read from the "fliePath" extra. When non-empty, setViews starts the upload of the task
     * stored for this path, and onActivityResult reuses it after the mobile-data confirmation.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_mv_upload_complete_layout);
        // setViews reads uploadingTasks, completeTasks, both adapters and filePath, all assigned
        // in initVariable, so initVariable has to run before this call.
        setViews();
        // Asks the server for the ids of already-claimed questions; showDataView uses the reply to
        // prune matching tasks from the uploading list.
        loadClaimIds();
    }

    @Override
    protected void initVariable() {
        // Both queries take the user's sid and the same fixed argument 4. Every reload below
        // passes these same values, so the lists stay consistent.
        uploadingTasks = UploadTaskManager.getInstance(this).selectAllUploadingData(application.userInfo.kuaiwen_sid, 4);
        uploadingAdapter = new UploadTaskAdapter(this, uploadingTasks);
        completeTasks = UploadTaskManager.getInstance(this).selectAllUploadCompleteData(application.userInfo.kuaiwen_sid, 4);
        completeAdapter = new UploadListAdapter(this, completeTasks);

        filePath = getIntent().getStringExtra("fliePath");
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("上传管理");
        titleLeftIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {
        emptyView = (TextView) findViewById(R.id.act_mv_uploading_tv_empty);
        completeListView = (ListView) findViewById(R.id.act_mv_upload_complete_listview);
        // The header is inflated without a parent and added to completeListView, so the uploading
        // section scrolls with the completed list and sits at adapter position 0 there.
        uploadingHeaderView = LayoutInflater.from(this).inflate(R.layout.act_mv_uploading_layout, null);
        completeTitleView = (TextView) uploadingHeaderView.findViewById(R.id.act_mv_uploading_tv_complete);
        uploadingNameView = (TextView) uploadingHeaderView.findViewById(R.id.act_mv_uploading_tv_name);
        uploadingListView = (NOScrollListView) uploadingHeaderView.findViewById(R.id.act_mv_uploading_listview);
        uploadingListView.setAdapter(uploadingAdapter);
        completeListView.addHeaderView(uploadingHeaderView);
        completeListView.setAdapter(completeAdapter);

        uploadingListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, final int position, long arg3) {
                // Positions here index uploadingTasks directly, because this inner list has no
                // header. Nothing is deleted locally until the server confirms the cancel in
                // showDataView.
                DialogHelper.showDialog(MVUploadManageActivity.this,
                        "是否停止上传并删除该视频？删除后将无法再对该视频进行拍摄。", "确定", "取消", new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (view.getId() == R.id.dialog_prompt_btn_ok) {
                                    DialogHelper.cancelDialog();
                                    selectedPosition = position;
                                    selectedTask = uploadingTasks.get(position);
                                    // Only the question id goes to the server; selectedTask is
                                    // kept so the response handler can find the same task and pass
                                    // it to the service.
                                    cancelClaim(uploadingTasks.get(position).getQuestion_id());
                                } else if (view.getId() == R.id.dialog_prompt_btn_cancel) {
                                    DialogHelper.cancelDialog();
                                }
                            }
                        });

                // Returning false leaves the long press unconsumed, so a regular item click can
                // still follow it.
                return false;
            }
        });

        completeListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, final int position, long arg3) {
                // Position 0 is the uploading header. Without this guard the dialog would open for
                // the header, and position - 1 below would be -1.
                if (position < completeListView.getHeaderViewsCount()) {
                    return false;
                }

                DialogHelper.showDialog(MVUploadManageActivity.this,
                        "是否删除该条上传记录？", "确定", "取消", new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (view.getId() == R.id.dialog_prompt_btn_ok) {
                                    DialogHelper.cancelDialog();

                                    // position - 1 skips the uploading header view
                                    UploadTaskManager.getInstance(MVUploadManageActivity.this).deleteUploadTask(completeTasks.get(position - 1));
                                    // Example: with one header, a long press at position 3 removes
                                    // completeTasks index 2 from both the database and the
                                    // in-memory list.
                                    completeTasks.remove(position - 1);
                                    // When the last completed record goes, its section title and
                                    // divider are hidden. When both lists are empty, the whole
                                    // list is swapped for emptyView.
                                    if (completeTasks.size() == 0) {
                                        if (uploadingHeaderView != null) {
                                            completeTitleView.setVisibility(View.GONE);
                                            findViewById(R.id.act_mv_uploading_view_line).setVisibility(View.GONE);
                                        }
                                    }

                                    if (uploadingTasks.size() == 0 && completeTasks.size() == 0) {
                                        completeListView.setVisibility(View.GONE);
                                        uploadingNameView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                    // The adapter gets the list after the removal so the deleted
                                    // row disappears.
                                    completeAdapter.setDatas(completeTasks);

                                } else if (view.getId() == R.id.dialog_prompt_btn_cancel) {
                                    DialogHelper.cancelDialog();
                                }
                            }
                        });

                return false;
            }
        });

        // Initial visibility follows the same rules as the delete handler: hide each section
        // heading whose list is empty, and show emptyView only when both lists are empty.
        if (uploadingTasks.size() == 0) {
            uploadingNameView.setVisibility(View.GONE);
        }

        if (completeTasks.size() == 0) {
            if (uploadingHeaderView != null) {
                completeTitleView.setVisibility(View.GONE);
                findViewById(R.id.act_mv_uploading_view_line).setVisibility(View.GONE);
            }
        }

        if (uploadingTasks.size() == 0 && completeTasks.size() == 0) {
            completeListView.setVisibility(View.GONE);
            uploadingNameView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // Registered here and unregistered in onDestroy. The four actions are the progress,
        // success, error and status-update broadcasts handled in uploadReceiver.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.ixvivel.zlzs.UPLOAD_VIDEO_PROGRESS");
        iFilter.addAction("com.ixvivel.zlzs.UPLOAD_VIDEO_SUCCESS");
        iFilter.addAction("com.ixvivel.zlzs.UPLOAD_VIDEO_ERR");
        iFilter.addAction("com.ixvivel.zlzs.UPLOAD_VIDEO_STATUS_UPDATE_SUCCESS");
        registerReceiver(uploadReceiver, iFilter);

        if (!TextUtils.isEmpty(filePath)) {
            ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // On Wi-Fi the upload starts straight away. Otherwise a hint screen asks whether to
            // use mobile data under request code 171, and a RESULT_OK from it repeats this start
            // sequence in onActivityResult.
            if (wifiInfo.isConnected()) {
                Intent mIntent = new Intent(getApplicationContext(), UpLoadVideoService.class);
                mIntent.setAction("action_start");
                // The task for this path is looked up by sid and path and handed to the service in
                // the UploadManagerBean extra.
                UploadTask uploadTask = UploadTaskManager.getInstance(getApplicationContext()).selectUploadTaskForFilePath(application.userInfo.kuaiwen_sid, filePath);
                mIntent.putExtra("UploadManagerBean", uploadTask);
                startService(mIntent);
                // After the service starts, the task is saved with status 1 and the uploading list
                // is re-queried so the adapter shows the stored state.
                uploadTask.setUploadStatus(1);
                UploadTaskManager.getInstance(getApplicationContext()).updateUploadTask(uploadTask);
                uploadingTasks = UploadTaskManager.getInstance(getApplicationContext()).selectAllUploadingData(application.userInfo.kuaiwen_sid, 4);
                uploadingAdapter.setDatas(uploadingTasks);
            } else {
                ActivityNavigator.toCommonHint(this, "你确定要使用流量上传吗？", R.drawable.ic_dialog_exclamation_mark, 171, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can update views
     * directly.
     */
    BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixvivel.zlzs.UPLOAD_VIDEO_PROGRESS".equals(action)) { // 更新进度
                // Missing extras default to 0. The adapter matches the progress to a row by path.
                long finished = intent.getLongExtra("finished", 0);
                long speedSize = intent.getLongExtra("speedSize", 0);
                int percent = intent.getIntExtra("percent", 0);
                String path = intent.getStringExtra("path");

                Logger.e("upload", "path==" + path);
                Logger.e("upload", "finished==" + finished);
                Logger.e("upload", "speedSize==" + speedSize);
                Logger.e("upload", "percent==" + percent);
                if (uploadingAdapter != null) {
                    uploadingAdapter.update(path, finished, speedSize, percent);
                }
            } else if ("com.ixvivel.zlzs.UPLOAD_VIDEO_SUCCESS".equals(action)) { // 上传成功
                // The loading indicator stays up until the status-update broadcast reaches the
                // last branch and calls dismissLoading.
                showLoading();
                // Both lists are re-read from the database, not moved row by row, so the finished
                // task changes sections according to whatever state was stored for it.
                uploadingTasks = UploadTaskManager.getInstance(getApplicationContext()).selectAllUploadingData(application.userInfo.kuaiwen_sid, 4);
                completeTasks = UploadTaskManager.getInstance(getApplicationContext()).selectAllUploadCompleteData(application.userInfo.kuaiwen_sid, 4);
                uploadingAdapter.setDatas(uploadingTasks);
                completeAdapter.setDatas(completeTasks);
                // Unlike setViews, this branch can also show headings again, because a success can
                // make an empty section non-empty.
                if (uploadingTasks.size() == 0) {
                    uploadingNameView.setVisibility(View.GONE);
                } else {
                    uploadingNameView.setVisibility(View.VISIBLE);
                }
                if (completeTasks.size() == 0) {
                    completeTitleView.setVisibility(View.GONE);
                    findViewById(R.id.act_mv_uploading_view_line).setVisibility(View.GONE);
                } else {
                    if (completeTitleView != null) {
                        completeTitleView.setVisibility(View.VISIBLE);
                        findViewById(R.id.act_mv_uploading_view_line).setVisibility(View.VISIBLE);
                    }
                }
            } else if ("com.ixvivel.zlzs.UPLOAD_VIDEO_ERR".equals(action)) { // 上传出错
                // On error only the uploading list is reloaded, which picks up whatever status is
                // stored for the failed task.
                uploadingTasks = UploadTaskManager.getInstance(getApplicationContext()).selectAllUploadingData(application.userInfo.kuaiwen_sid, 4);
                uploadingAdapter.setDatas(uploadingTasks);
            } else if ("com.ixvivel.zlzs.UPLOAD_VIDEO_STATUS_UPDATE_SUCCESS".equals(action)) { // 更新上传状态成功
                dismissLoading();
            }
        }
    };

    /**
     * Desc：取消认领
     */
    private void cancelClaim(String question_id) {
        // The flag is raised before posting, so further confirmations send no second cancel while
        // it stays set. Request type 2 routes the reply to the second branch of showDataView.
        if (!requestFlags[2]) {
            requestFlags[2] = true;
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.getKuaiwen_sid());
            params.put("id", question_id);
            HttpClient.post("https://api.example/im/soft/v_claim_cancel", params, 2, this);
        }
    }

    /**
     * Desc：获取已认领列表
     */
    private void loadClaimIds() {
        // Same guard with slot 1. The reply arrives in the first branch of showDataView.
        if (!requestFlags[1]) {
            requestFlags[1] = true;
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.kuaiwen_sid);
            HttpClient.post("https://api.example/im/soft/v_claim_ids", params, 1, this);
        }
    }

    @Override
    protected void showDataView(int requestType, String result) {
        super.showDataView(requestType, result);
        if (requestType == 1) {
            // 根据获取到的已认领的问题列表，将其移除认领列表
            List<ItemId> itemIds = JSONArray.parseArray(result, ItemId.class);
            // Example: ids a and b, with uploading tasks for b and c, leave only c. If no task
            // remains, the uploading heading and its divider are hidden.
            for (int i = 0; i < itemIds.size(); i++) {
                for (int j = 0; j < uploadingTasks.size(); j++) {
                    if (itemIds.get(i).getId().equals(uploadingTasks.get(j).getQuestion_id())) {
                        UploadTaskManager.getInstance(this).deleteUploadTask(uploadingTasks.get(j));
                        uploadingTasks.remove(j);
                        if (uploadingTasks.size() == 0) {
                            uploadingNameView.setVisibility(View.GONE);
                            findViewById(R.id.act_mv_uploading_view_line1).setVisibility(View.GONE);
                        }
                        uploadingAdapter.setDatas(uploadingTasks);
                    }
                }
            }
        } else if (requestType == 2) {
            // Runs only after the server accepted the cancel. The service then receives
            // action_destory with the same selectedTask, so it can stop that upload.
            showShortToast("删除成功");
            Intent mIntent = new Intent(this, UpLoadVideoService.class);
            mIntent.setAction("action_destory");
            mIntent.putExtra("UploadManagerBean", selectedTask);
            startService(mIntent);
            // Removes only the first task whose question id matches. TextUtils.equals also counts
            // two null ids as equal.
            for (int i = 0; i < uploadingTasks.size(); i++) {
                if (TextUtils.equals(uploadingTasks.get(i).getQuestion_id(), selectedTask.getQuestion_id())) {
                    uploadingTasks.remove(i);
                    break;
                }
            }
            uploadingAdapter.setDatas(uploadingTasks);
            if (uploadingTasks.size() == 0) {
                uploadingNameView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request 171, from the mobile-data hint, starts the upload. Any other
        // result leaves the task unstarted.
        if (resultCode == RESULT_OK) {
            if (requestCode == 171) {
                Intent mIntent = new Intent(getApplicationContext(), UpLoadVideoService.class);
                mIntent.setAction("action_start");
                UploadTask uploadTask = UploadTaskManager.getInstance(getApplicationContext()).selectUploadTaskForFilePath(application.userInfo.kuaiwen_sid, filePath);
                mIntent.putExtra("UploadManagerBean", uploadTask);
                startService(mIntent);
                uploadTask.setUploadStatus(1);
                UploadTaskManager.getInstance(getApplicationContext()).updateUploadTask(uploadTask);
                uploadingTasks = UploadTaskManager.getInstance(getApplicationContext()).selectAllUploadingData(application.userInfo.kuaiwen_sid, 4);
                uploadingAdapter.setDatas(uploadingTasks);
            }
        }
    }
}
