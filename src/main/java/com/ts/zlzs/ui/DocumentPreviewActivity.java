/*
 * Shows a remote document inside an embedded TBS reader view, caching the download on external
 * storage. After storage and phone-state permissions are granted, a GET request reads the
 * document's content length, and checkLocalFile either reuses a cached copy of that exact size or
 * downloads a fresh one. Downloads start at once on Wi-Fi and otherwise only after a confirmation
 * dialog. openWithTbs shows the file only once the X5 core is initialised; if it is not, it tracks
 * core download progress, and a local broadcast on X5_INIT_FINISH_ACTION re-runs checkLocalFile.
 * Every waiting or error state goes through showStatus, which hides the reader and shows the
 * loading panel.
 */
package com.ts.zlzs.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.crypto.DigestUtils;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.NetworkUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.TbsReaderView;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.views.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class DocumentPreviewActivity extends BaseActivity {

    /**
     * Scratch directory handed to the reader as its tempPath; openWithTbs creates it before each
     * open.
     */
    private static String tbsTempDir = Environment.getExternalStorageDirectory() + File.separator + "TbsReaderTemp";
    /**
     * Cache directory for downloaded documents; both the cache lookup and the download target use
     * it with the same buildCacheFileName result, so a finished download is found by later
     * lookups.
     */
    private static String documentDir = Environment.getExternalStorageDirectory() + File.separator + "jky" + File.separator + "document";

    /**
     * Action of the local broadcast this activity registers for in onCreate; its boolean extra
     * "is_success" decides whether loading resumes.
     */
    public static String X5_INIT_FINISH_ACTION = "action_x5_core_init_finish";

    private String documentUrl;
    /**
     * Server-reported length from fetchFileSize; a cached file is reused only when its length
     * equals this value.
     */
    private long fileSize;
    /**
     * Set either from a size-matched cache hit or from a finished download, and read by
     * openWithTbs.
     */
    private File documentFile;

    private TbsReaderView previewView;
    private ProgressBar progressBar;
    private LinearLayout loadingLayout;

    private TextView messageView;

    // what == 100 carries the X5 core download progress in arg1
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A Handler built with no looper binds to the thread that creates it, so progress sent
            // from the TBS listener is shown on the activity's thread.
            if (msg.what == 100) {
                showStatus("\u6b63\u5728\u4e0b\u8f7dX5\u5185\u6838\uff08" + msg.arg1 + "%\uff09", msg.arg1);
            }
        }
    };

    @Override
    protected void initVariable() {
        if (getIntent() != null) {
            documentUrl = getIntent().getStringExtra("url");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.act_document_preview);

        setViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction(X5_INIT_FINISH_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(x5InitReceiver, filter);

        checkPermissions();

    }

    /**
     * The dialog's close callback finishes the activity, while onFinish continues to
     * fetchFileSize; per-permission deny and grant callbacks do nothing here.
     */
    private void checkPermissions() {
        List<PermissionItem> perms = new ArrayList<>();

        perms.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "\u5b58\u50a8\u6743\u9650", R.drawable.permission_ic_storage));
        perms.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, "\u624b\u673a\u72b6\u6001", R.drawable.permission_ic_phone));

        HiPermission.create(this)
                .permissions(perms)
                .style(R.style.PermissionZlzsStyle)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        fetchFileSize();
                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }

    /**
     * Runs after the size is known and again after the X5 core reports success. For example, if
     * the server reports 2048 bytes and a 2048-byte cached file exists, it opens directly; a file
     * of any other length is deleted and downloaded again.
     */
    private void checkLocalFile() {
        if (!TextUtils.isEmpty(documentUrl)) {
            File tempFile = new File(documentDir, buildCacheFileName(documentUrl));
            // When the server sends no length, OkHttp's contentLength is -1, which no existing
            // file length matches, so the cache is skipped.
            if (tempFile.exists() && tempFile.length() == fileSize) {
                documentFile = tempFile;
                openWithTbs();
            } else {
                tempFile.delete();
                if (NetworkUtil.getNetworkType(this) == NetworkUtil.NetworkType.Wifi) {
                    downloadDocument();
                } else {
                    DialogHelper.showDialog(this, "\u6b63\u5728\u4f7f\u7528\u975eWIFI\u7f51\u7edc\uff0c\u9884\u89c8\u9700\u8981\u6d88\u8017\u6d41\u91cf\uff08" + Formatter.formatFileSize(this, fileSize) + "\uff09\uff0c\u786e\u5b9a\u8981\u9884\u89c8\u5417?", "\u9884\u89c8", "\u53d6\u6d88", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // One listener serves both dialog buttons, told apart by view id;
                            // cancelling finishes the activity instead of leaving an empty screen.
                            if (v.getId() == R.id.dialog_prompt_btn_ok) {
                                downloadDocument();
                            } else if (v.getId() == R.id.dialog_prompt_btn_cancel) {
                                finish();
                            }
                        }
                    });
                }
            }
        } else {
            // Null or empty url extra: nothing is fetched and the status stays without a progress
            // bar.
            showStatus("\u65e0\u6548\u7684\u6587\u6863\u5730\u5740", -1);
        }
    }

    /**
     * Field-initialised so it exists before onCreate registers it; it is unregistered in
     * onDestroy.
     */
    BroadcastReceiver x5InitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("is_success", false)) {
                checkLocalFile();
            } else {
                showStatus("\u52a0\u8f7dX5\u5185\u6838\u5931\u8d25", -1);
            }
        }
    };

    @Override
    protected void setTitleViews() {
        titleText.setText("\u6587\u6863\u9884\u89c8");
        titleRightIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {

        FrameLayout flContent = (FrameLayout) findViewById(R.id.act_document_preview_fl_content);

        // The reader is built in code and added to the content frame at full size; it stays hidden
        // until openWithTbs can show a file.
        previewView = new TbsReaderView(this, null);
        previewView.setVisibility(View.GONE);
        flContent.addView(previewView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        progressBar = (ProgressBar) findViewById(R.id.act_document_preview_pb_progress);
        progressBar.setMax(100);

        messageView = (TextView) findViewById(R.id.act_document_preview_tv_msg);

        loadingLayout = (LinearLayout) findViewById(R.id.act_document_preview_ll_loading);

    }

    /**
     * The request runs 500 ms after posting on progressHandler, so it starts after the permission
     * flow returns. The body is not converted; only the response's content length is kept before
     * checkLocalFile runs.
     */
    private void fetchFileSize() {
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HttpClient.get(documentUrl).execute(new AbsCallback<Object>() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        showStatus("\u6b63\u5728\u83b7\u53d6\u6587\u4ef6\u5927\u5c0f...", -1);
                    }

                    @Override
                    public Object convertSuccess(Response response) throws Exception {
                        return null;
                    }

                    @Override
                    public void onSuccess(Object result, Call call, Response response) {
                        fileSize = response.body().contentLength();
                        checkLocalFile();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        showStatus("\u83b7\u53d6\u6587\u4ef6\u5927\u5c0f\u5931\u8d25", -1);
                    }
                });
            }
        }, 500);
    }

    private void downloadDocument() {
        // Saves under documentDir with the same cache name checkLocalFile looks for.
        HttpClient.download(documentUrl, null, new FileCallback(documentDir, buildCacheFileName(documentUrl)) {
            @Override
            public void onBefore(BaseRequest request) {
                showStatus("\u6b63\u5728\u4e0b\u8f7d\u6587\u6863\uff080%\uff09", 0);
            }

            @Override
            public void onSuccess(File file, Call call, Response response) {
                documentFile = file;
                openWithTbs();
            }

            @Override
            public void downloadProgress(long current, long total, float percent, long networkSpeed) {
                // The library reports percent as a fraction; 0.456f becomes 45 after scaling and
                // truncation.
                int iPercent = (int) (percent * 100f);
                showStatus("\u6b63\u5728\u4e0b\u8f7d\u6587\u6863\uff08" + iPercent + "%\uff09", iPercent);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                showStatus("\u4e0b\u8f7d\u6587\u6863\u5931\u8d25", -1);
            }
        });
    }

    /**
     * Requires documentFile to be set. If the core is not ready, it only waits: the listener
     * forwards download progress to progressHandler as message 100, and reopening happens through
     * the broadcast receiver.
     */
    private void openWithTbs() {
        if (!QbSdk.isTbsCoreInited()) {
            // Passing -1 hides the bar until the first progress message arrives.
            showStatus("\u6b63\u5728\u4e0b\u8f7dX5\u5185\u6838\uff080%\uff09", -1);
            QbSdk.setTbsListener(new TbsListener() {
                @Override
                public void onDownloadFinish(int i) {
                }

                @Override
                public void onInstallFinish(int i) {
                }

                @Override
                public void onDownloadProgress(int i) {
                    Message msg = progressHandler.obtainMessage();
                    msg.what = 100;
                    msg.arg1 = i;
                    progressHandler.sendMessage(msg);
                }
            });
        } else {
            // With no usable file this branch does nothing and the current status stays on screen.
            if (documentFile != null && documentFile.exists()) {
                File file = new File(tbsTempDir);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // preOpen takes the extension alone, so a file name without one gives an empty
                // string here.
                boolean isSupport = previewView.preOpen(getFileExtension(documentFile.getAbsolutePath()), false);
                if (isSupport) {

                    loadingLayout.setVisibility(View.GONE);
                    previewView.setVisibility(View.VISIBLE);

                    Bundle bundle = new Bundle();
                    bundle.putString("filePath", documentFile.toString());
                    bundle.putString("tempPath", tbsTempDir);
                    previewView.openFile(bundle);
                } else {
                    showStatus("\u9884\u89c8\u6587\u6863\u5931\u8d25", -1);
                }
            }
        }
    }

    /**
     * Both steps sit in one try block, so an exception from the reader's onStop also skips
     * unregistering the receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (previewView != null) {
                previewView.onStop();
            }
            LocalBroadcastManager.getInstance(this).unregisterReceiver(x5InitReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any negative progress hides the bar and 0 to 100 shows it; the reader is always hidden so
     * the message is visible.
     */
    private void showStatus(String msg, int progress) {
        Logger.e(msg);
        loadingLayout.setVisibility(View.VISIBLE);
        previewView.setVisibility(View.GONE);

        if (messageView != null) {
            messageView.setText(msg);
        }

        if (progressBar != null) {
            if (progress >= 0) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private String getFileExtension(String fileName) {
        String extension = "";

        if (!TextUtils.isEmpty(fileName)) {
            int end = fileName.indexOf('?');
            if (end > -1) {
                fileName = fileName.substring(0, end);
            }
            end = fileName.indexOf('#');
            if (end > -1) {
                fileName = fileName.substring(0, end);
            }
            int index = fileName.lastIndexOf('.');
            if (index > -1 && index > fileName.lastIndexOf('/')) {
                extension = fileName.substring(index + 1);
            }
        }

        return extension;
    }

    /**
     * The digest of the full URL keeps different URLs apart, and the suffix keeps the extension
     * visible to the reader; a URL without one yields a name ending in a bare dot.
     */
    private String buildCacheFileName(String url) {
        return DigestUtils.getMessageDigest(url) + "." + getFileExtension(url);
    }
}
