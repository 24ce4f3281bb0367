/*
 * Records a micro video for a claimed question with the system camera app and registers it as an
 * upload task. The target file is chosen before the camera starts and kept across recreation
 * through saved state. When the camera returns OK and the file exists, the task is stored under
 * the user's kuaiwen_sid and the upload manager opens with that path.
 */
package com.ts.zlzs.ui.cliniccenter.microvideo;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.upload.UploadTask;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.utils.db.upload.UploadTaskManager;

import java.io.File;

/**
 * 为认领的问题拍摄微视频，拍好后登记上传任务并转到上传管理
 */
public class MVRecoderActivity extends BaseActivity {
    private static final int REQUEST_VIDEO = 1;
    private String questionName;
    private String questionId;
    private File videoFile;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app may run while this activity is destroyed; restoring the path here lets
        // onActivityResult still find the recorded file.
        if (savedInstanceState != null && savedInstanceState.getString("videoFile") != null) {
            videoFile = new File(savedInstanceState.getString("videoFile"));
        }
        setContentLayout(R.layout.act_mv_recoder_layout);
        setViews();
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoFile != null) {
            outState.putString("videoFile", videoFile.getAbsolutePath());
        }
    }

    @Override
    protected void initVariable() {
        questionName = getIntent().getStringExtra("questionName");
        questionId = getIntent().getStringExtra("questionId");
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("拍摄视频");
        titleRightIcon.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        ((TextView) findViewById(R.id.act_mv_recoder_tv_question)).setText(questionName);
        findViewById(R.id.act_mv_recoder_tv_record).setOnClickListener(this);
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        if (id == R.id.act_mv_recoder_tv_record) {
            try {
                // A new name on each tap, e.g. mv_42_<current millis>.mp4 for question 42, so
                // repeated recordings do not overwrite each other.
                videoFile = new File(application.storageDir, "mv_" + questionId + "_" + System.currentTimeMillis() + ".mp4");
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // The authority must match a FileProvider declared as the package name plus
                // .FileProvider, or getUriForFile throws and the catch shows the toast.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", videoFile));
                // Grants the camera app write access to the content URI it records into.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_VIDEO);
            } catch (Exception e) {
                e.printStackTrace();
                showShortToast("录像程序启动失败");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed recording, or a missing file, creates no task and keeps this
        // screen open.
        if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK && videoFile != null && videoFile.exists()) {
            UploadTask task = new UploadTask();
            task.setQuestion_id(questionId);
            task.setQuestion_name(questionName);
            task.setFliePath(videoFile.getAbsolutePath());
            task.setFlieName(videoFile.getName());
            // Size in megabytes with two decimals, e.g. 5,242,880 bytes gives 5.00.
            task.setFlieTotalSize(String.format("%.2f", videoFile.length() / 1024f / 1024f));
            task.setUploadStatus(2);
            task.setUploadTime("" + System.currentTimeMillis());
            UploadTaskManager.getInstance(this).insertUploadTask(application.userInfo.kuaiwen_sid, task);
            ActivityNavigator.toMVUploadManagerActivity(this, videoFile.getAbsolutePath());
            finish();
        }
    }
}
