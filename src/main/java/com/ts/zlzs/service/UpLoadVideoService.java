/*
 * Uploads local video files to object storage in the background, driven by start, pause and
 * destroy intents that each carry a persisted UploadTask. The first command builds credentials (a
 * cached JSON copy from preferences, or a default object with a year/month directory), an OSS
 * client that gets tokens through a TokenFetcher, and an OssUploader; each start then launches a
 * multipart upload stored in uploadTasks under its local path. The progress, failure and success
 * callbacks update the stored task rows and broadcast to the UI. On success the local file is
 * deleted and the remote URL is posted to the server, whose reply arrives through the
 * ResultCallback methods with one retry on a network error. Destroying the service pauses every
 * running upload and marks it stopped.
 */
package com.ts.zlzs.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Response;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.ixvivel.http.HttpClient;
import com.ixvivel.http.callback.ResultCallback;
import com.ixvivel.http.model.ApiResult;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.util.ToastUtil;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.bean.upload.OssCredentials;
import com.ts.zlzs.bean.upload.UploadTask;
import com.ts.zlzs.utils.oss.MainThreadHandler;
import com.ts.zlzs.utils.oss.OssUploader;
import com.ts.zlzs.utils.oss.TokenFetcher;
import com.ts.zlzs.utils.oss.UploadCallback;
import com.ts.zlzs.utils.oss.UploadProgressCallback;
import com.ts.zlzs.utils.oss.UploadRequest;
import com.ts.zlzs.utils.oss.UploadResult;
import com.ts.zlzs.utils.db.upload.UploadTaskManager;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 这个service用于上传服务
 */

public class UpLoadVideoService extends Service implements ResultCallback {

    // 上传视频
    private UploadTask currentTask;
    /**
     * Remote location from the latest upload success. saveVideoUrl sends it, and handleNetErr
     * resends it together with currentTask, so a newer success replaces the values a pending retry
     * would use.
     */
    private String videoUrl;
    /**
     * Allows exactly one resend of the URL save: it is reset to false before each save and set to
     * true on the first network error.
     */
    private boolean saveUrlRetried;
    /**
     * The application object, read for the signed-in user's sid, which every task lookup and the
     * URL save request need.
     */
    private ZlzsApplication app;

    // 上传服务:开始、暂停、取消 上传
    Map<String, com.ts.zlzs.utils.oss.UploadTask> uploadTasks = new LinkedHashMap<>();
    private OSS ossClient;
    /**
     * Holds host, bucket, dir and callback URL. If this or uploader is null, the next
     * onStartCommand rebuilds the client.
     */
    private OssCredentials stsToken;
    /**
     * onFailure sets this to null, which forces full re-initialization on the next command,
     * including reading the cached credentials again.
     */
    private OssUploader uploader;
    /**
     * Main-looper handler handed to every upload and progress callback. It must exist before
     * onStartCommand builds any callback, so it is created in onCreate.
     */
    private MainThreadHandler mainHandler;
    private String bucket = "kuaiwen-video";
    /**
     * Object-key prefix. It is only assigned when default credentials are built, as year + "/" +
     * (Calendar.MONTH + 1) + "/", because Calendar months count from zero; a MONTH value of 2
     * gives "3/".
     */
    private String dir = "";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new MainThreadHandler(Looper.getMainLooper());


        app = (ZlzsApplication) getApplication();
        // Receiving "jky_finishall" stops the service, which leads to onDestroy pausing all
        // uploads.
        registerReceiver(stopReceiver, new IntentFilter("jky_finishall"));

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as the system can deliver when it restarts a sticky service, carries no
        // action, so nothing is initialized or started.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Runs on the first command and again after a failure has cleared uploader.
        if (uploader == null || stsToken == null) {
            // 初始化各种 参数
            TokenFetcher tokenFetcher = new TokenFetcher("https://app.example/im/soft/aly_sts", new TokenFetcher.TokenCallback() {
                @Override
                public void CallBackToken(OssCredentials ossCredentials) {
                    //这里是回调方法
                    stsToken = ossCredentials;
                    PreferenceEditor.make(getApplicationContext()).setStringData("oss_STSToken", JSONObject.toJSONString(ossCredentials));
                    Logger.e("upload", "mSTSToken 更新了");
                }
            });


            // Cached credentials take priority. An empty value or unparsable JSON falls back to
            // the same default object, which is built identically in both branches.
            String mStoredSTSToken = PreferenceEditor.make(getApplicationContext()).getStringData("oss_STSToken", "");
            if (TextUtils.isEmpty(mStoredSTSToken)) {
                Calendar c = Calendar.getInstance();
                dir = c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/";
                stsToken = new OssCredentials();
                stsToken.setHost("http://oss-cn-beijing.aliyuncs.com");
                stsToken.setBucket(bucket);
                stsToken.setDir(dir);
                stsToken.setCallback_url("http://app.example/api/aly_callback");
            } else {
                try {
                    // A parsed token brings its own dir. The dir field keeps its previous value in
                    // this branch.
                    stsToken = JSONObject.parseObject(mStoredSTSToken, OssCredentials.class);
                } catch (Exception e) {
                    Calendar c = Calendar.getInstance();
                    dir = c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/";
                    stsToken = new OssCredentials();
                    stsToken.setHost("http://oss-cn-beijing.aliyuncs.com");
                    stsToken.setBucket(bucket);
                    stsToken.setDir(dir);
                    stsToken.setCallback_url("http://app.example/api/aly_callback");
                }
            }

            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
            conf.setSocketTimeout(15 * 1000); // socket超时15秒
            // With one concurrent request, several started uploads send their parts through this
            // client one request at a time.
            conf.setMaxConcurrentRequest(1); // 最大并发请求数
            conf.setMaxErrorRetry(2); // 失败后最大重试次数

            // The endpoint comes from the credentials' host, so a cached token decides where
            // uploads go.
            ossClient = new OSSClient(getApplicationContext(), stsToken.getHost(), tokenFetcher, conf);

            // Bucket and server callback address also come from the credentials, not from the
            // bucket field directly, unless the defaults were used.
            uploader = new OssUploader(ossClient, stsToken.getBucket());
            uploader.setCallbackAddress(stsToken.getCallback_url());
        }
        if ("action_start".equals(intent.getAction())) {
            Log.e("upload", "开始 start");
            // The start, pause and destroy actions all expect a non-null UploadTask under
            // "UploadManagerBean".
            UploadTask task = (UploadTask) intent.getSerializableExtra("UploadManagerBean");
            // A second start for the same local path is ignored while its upload is registered, so
            // there is at most one upload per file.
            if (uploadTasks.containsKey(task.getFliePath())) {
                return super.onStartCommand(intent, flags, startId);
            } else {
                // The object key is the credentials' dir followed by the file name; a dir of "v/"
                // and a name of "a.mp4" give "v/a.mp4". Each upload gets its own progress callback
                // from a new factory.
                com.ts.zlzs.utils.oss.UploadTask uploadTask = uploader.asyncMultiPartUpload(stsToken.getDir() + task.getFlieName(), task.getFliePath(),
                        getMultiPartCallback()
                                .addCallback(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                 }
                                             }
                                )

                        , new ProgressCallbackFactory<>().get());
                // Keyed by local path because every callback finds its entry through
                // request.getLocalFile().
                uploadTasks.put(task.getFliePath(), uploadTask);
                // Times are stored as millisecond strings before the row is persisted.
                task.setUploadTime("" + System.currentTimeMillis());
                UploadTaskManager.getInstance(getApplicationContext()).updateUploadTask(task);
                Log.e("upload", "开始 :" + task.getFlieName());
            }
        } else if ("action_pause".equals(intent.getAction())) {
            // Pausing also removes the entry, so a later start calls asyncMultiPartUpload again.
            // The row is saved with a new time even when no upload was running.
            UploadTask task = (UploadTask) intent.getSerializableExtra("UploadManagerBean");
            com.ts.zlzs.utils.oss.UploadTask uploadTask = uploadTasks.get(task.getFliePath());
            if (uploadTask != null) {
                uploadTask.pause();
                uploadTasks.remove(task.getFliePath());
                Log.e("upload", "停止" + task.getFlieName());
            }
            task.setUploadTime("" + System.currentTimeMillis());
            UploadTaskManager.getInstance(getApplicationContext()).updateUploadTask(task);
        } else if ("action_destory".equals(intent.getAction())) {
            // Destroy stops any running upload, deletes the local video and removes the stored
            // row, in that order.
            UploadTask task = (UploadTask) intent.getSerializableExtra("UploadManagerBean");
            com.ts.zlzs.utils.oss.UploadTask uploadTask = uploadTasks.get(task.getFliePath());
            if (uploadTask != null) {
                uploadTask.pause();
                uploadTasks.remove(task.getFliePath());
                Log.e("upload", "停止" + task.getFlieName());
            }
            File videoFile = new File(task.getFliePath());
            if (videoFile.exists()) {
                videoFile.delete();
            }

            UploadTaskManager.getInstance(this).deleteUploadTask(task);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 分片上传时，构建UploadCallback
     */
    public UploadCallback<UploadRequest, UploadResult> getMultiPartCallback() {
        // Both outcomes look up the stored task by the user's sid and the local path, so a row
        // must exist for every file being uploaded.
        return new UploadCallback<UploadRequest, UploadResult>(mainHandler) {

            @Override
            public void onFailure(UploadRequest request, ClientException clientException, ServiceException serviceException) {
                UploadTask taskFailure = UploadTaskManager.getInstance(getApplicationContext())
                        .selectUploadTaskForFilePath(app.userInfo.kuaiwen_sid, request.getLocalFile());
                // Status values seen in this service are 2 when stopped in onDestroy, 3 on failure
                // and 4 on success.
                taskFailure.setUploadStatus(3);

                //发送广播通知页面
                taskFailure.setUploadTime("" + System.currentTimeMillis());
                UploadTaskManager.getInstance(getApplicationContext()).updateUploadTask(taskFailure);
                // The broadcast carries no extras, so receivers must reload task state from
                // storage.
                Intent i = new Intent("com.ixvivel.zlzs.UPLOAD_VIDEO_ERR");
                sendBroadcast(i);
                // The entry is removed and paused so that a new start for the same path is not
                // treated as a duplicate.
                final com.ts.zlzs.utils.oss.UploadTask uploadTask = uploadTasks.get(request.getLocalFile());
                final String localPath = request.getLocalFile();
                uploadTasks.remove(localPath);
                uploadTask.pause();

                // Clearing uploader makes the next onStartCommand rebuild the client and
                // credentials.
                uploader = null;
                String exception = "";
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    exception = clientException.toString();
                }
                // When both exceptions are present, the service exception's text wins because it
                // is assigned second.
                if (serviceException != null) {
                    // 服务异常
                    exception = serviceException.toString();
                }
                // Copied into a final local so the logging runnable can capture it.
                final String errorMessage = new String(exception);
                // The logger is attached through addCallback's second argument, the slot that
                // onSuccess leaves null.
                addCallback(null,
                        new Runnable() {
                            @Override
                            public void run() {
                                Logger.e("upload", "上传异常" + errorMessage);
                            }
                        });
                super.onFailure(request, clientException, serviceException);
            }

            @Override
            public void onSuccess(UploadRequest request, UploadResult result) {

                Logger.d("PutObject", "UploadSuccess");

                Logger.d("ETag", result.getETag());
                Logger.d("RequestId", result.getRequestId());

                final String localPath = request.getLocalFile();

                // Stored in the field before the runnable runs, because handleNetErr later resends
                // from this field rather than from the result.
                videoUrl = result.getLocation();
                addCallback(
                        new Runnable() {

                            @Override
                            public void run() {
                                // Also kept in currentTask so that a network-error retry can
                                // rebuild the same save request.
                                currentTask = UploadTaskManager.getInstance(getApplicationContext())
                                        .selectUploadTaskForFilePath(app.userInfo.kuaiwen_sid, localPath);
                                // Reset before every save, so each successful upload gets its own
                                // single retry.
                                saveUrlRetried = false;
                                // The save request goes out before the row is marked 4 with 100
                                // percent; its reply arrives later in onSuccess(String, int) or
                                // handleNetErr.
                                saveVideoUrl(currentTask, videoUrl);
                                currentTask.setUploadStatus(4);
                                currentTask.setPercent(100);
                                //发送广播通知页面
                                currentTask.setUploadTime("" + System.currentTimeMillis());
                                UploadTaskManager.getInstance(getApplicationContext()).updateUploadTask(currentTask);
                                Intent i = new Intent("com.ixvivel.zlzs.UPLOAD_VIDEO_SUCCESS");
                                sendBroadcast(i);
                                // The local copy is deleted once the row is marked done, so the
                                // path cannot be started again afterwards.
                                File video = new File(localPath);
                                if (video.exists()) {
                                    video.delete();
                                }
                                // Removing the entry last leaves the map free of finished uploads,
                                // so onDestroy will not mark them stopped.
                                uploadTasks.remove(localPath);
                            }

                        },
                        null);
                super.onSuccess(request, result);
            }

        };
    }

    /**
     * Posts sid, question id and URL with request id 0. This service is the ResultCallback, so the
     * reply is handled by the methods below.
     */
    private void saveVideoUrl(UploadTask task, String videoUrl) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("sid", app.userInfo.kuaiwen_sid);
        httpParams.put("id", task.getQuestion_id());
        httpParams.put("video_url", videoUrl);
        HttpClient.post("https://app.example/im/soft/v_save", httpParams, 0, UpLoadVideoService.this);
    }

    /**
     * 进度回调Factory,用于为不同上传请求创建进度回调,增加全局回调
     */
    private class ProgressCallbackFactory<T> {
        /**
         * Each call builds a new callback, but lastBytes and lastProgressTime are service fields
         * shared by every upload.
         */
        public UploadProgressCallback<T> get() {
            return new UploadProgressCallback<T>(mainHandler) {

                @Override
                public void onProgress(T request, final long current, final long total) {

                    // Computed in long arithmetic before the cast; 2,500,000 of 10,000,000 bytes
                    // gives 100 × 2,500,000 / 10,000,000 = 25.
                    final int percent = (int) (100 * current / total);
                    // The request must be an UploadRequest for this cast to succeed.
                    final String localPath = ((UploadRequest) request).getLocalFile();

                    addCallback(
                            new Runnable() {

                                @Override
                                public void run() {
                                    // Throttles broadcasts to at most one per second across all
                                    // uploads; updates in between are dropped.
                                    if ((System.currentTimeMillis() - lastProgressTime) > 1000) {
                                        lastProgressTime = System.currentTimeMillis();
                                        Intent intent = new Intent("com.ixvivel.zlzs.UPLOAD_VIDEO_PROGRESS");
                                        intent.putExtra("path", localPath);
                                        // Bytes since the previous broadcast, roughly one second
                                        // earlier; going from 1,000,000 to 1,400,000 sends
                                        // 400,000. The absolute value covers a lastBytes left by a
                                        // different, further-along upload.
                                        intent.putExtra("speedSize", Math.abs(current - lastBytes));
                                        intent.putExtra("finished", current);
                                        intent.putExtra("percent", percent);
                                        sendBroadcast(intent);
                                        lastBytes = current;
                                        Logger.d(localPath + "进度: " + String.valueOf(percent) + "%");
                                    }
                                }
                            });

                    super.onProgress(request, current, total);

                }

            };
        }
    }

    /**
     * Byte count at the last progress broadcast, used to derive speedSize.
     */
    long lastBytes;
    private long lastProgressTime;

    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every upload still registered is paused and its row is set to status 2. Each one needs a
        // stored row for its path.
        for (Map.Entry<String, com.ts.zlzs.utils.oss.UploadTask> taskEntry : uploadTasks.entrySet()) {
            com.ts.zlzs.utils.oss.UploadTask value = taskEntry.getValue();

            String key = taskEntry.getKey();
            value.pause();
            //停止所有正在上传的任务 并修改任务状态为 已停止
            UploadTask currentUploadTask = UploadTaskManager.getInstance(getApplicationContext())
                    .selectUploadTaskForFilePath(app.userInfo.kuaiwen_sid, key);
            currentUploadTask.setUploadStatus(2);
            UploadTaskManager.getInstance(getApplicationContext()).updateUploadTask(currentUploadTask);
        }

        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
        }
    }

    @Override
    public boolean disableListener() {
        return false;
    }

    @Override
    public void onBefore(BaseRequest request, int id) {

    }

    @Override
    public void onAfter(String response, Exception e, int id) {

    }

    @Override
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {
        Logger.d("aaa222");
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e, int id) {
        // Retries the save once with the fields set in the upload success; a second network error
        // only logs.
        if (!saveUrlRetried) {
            saveUrlRetried = true;
            saveVideoUrl(currentTask, videoUrl);
        } else {
            Logger.e("upload", "保存视频地址失败");
        }
    }

    @Override
    public void onSuccess(String result, int id) {
        // An unparsable reply returns early, without sending the status broadcast.
        ApiResult apiResult = null;
        try {
            apiResult = JSONObject.parseObject(result, ApiResult.class);
        } catch (JSONException e) {
            return;
        }
        Logger.d("upload", apiResult.getData());
        // Code 200 increments a per-user counter under "MV_REVIEW_SID_" + sid; a stored 2 becomes
        // 3. Any other code shows the server message.
        if (apiResult.getCode() == 200) {
            Logger.e("upload", "上传回调成功");
            int preCount = PreferenceEditor.make(app).getIntData("MV_REVIEW_SID_" + app.userInfo.kuaiwen_sid, 0);
            PreferenceEditor.make(app).setIntData("MV_REVIEW_SID_" + app.userInfo.kuaiwen_sid, preCount + 1);
        } else {
            ToastUtil.showToastShort(app, apiResult.getMsg());
            Logger.e("upload", "上传回调未知错误:" + apiResult.getCode() + apiResult.getMsg());
        }
        // Sent for every parsed reply, whatever the code.
        sendBroadcast(new Intent("com.ixvivel.zlzs.UPLOAD_VIDEO_STATUS_UPDATE_SUCCESS"));
    }

    @Override
    public void onCacheSuccess(String result, Call call, int id) {

    }

    @Override
    public void onCacheError(Call call, Exception e, int id) {

    }
}
