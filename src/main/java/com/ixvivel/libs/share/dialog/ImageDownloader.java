/*
 * Downloads images into the share cache directory and reports the saved file paths through
 * listener interfaces. downloadWebIcon handles one icon: an empty URL saves the app icon instead,
 * and a cached file that still decodes is reused. Otherwise a background thread fetches the icon,
 * which is shrunk toward 32 KB before its path is reported. downloadImage fetches a list in order,
 * one URL at a time, and starts each download only after the previous one is reported. Background
 * threads post results to a Handler that acts on the shared mode field, so calls on the one
 * instance share url, path, mode and listener state and should not overlap.
 */
package com.ixvivel.libs.share.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixvivel.libs.share.ShareConfig;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ToastUtil;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.HttpInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 图片下载器
 * <p>
 * 1.先压缩图片出来
 * <p>
 * 2.放到SD卡缓存中,避免重复消耗流量
 * */
@Instrumented
public class ImageDownloader {

    private Context context;
    private static ImageDownloader instance;

    private String cachePath;
    private String filePath;
    private String url;
    private List<String> urls;

    private WebIconDownloadListener callback;
    private ImageDownloadListener listListener;

    /**
     * These values serve twice: typeSingle and typeMulti name the current mode, while typeNone and
     * typeError are also the Message codes for a finished or a failed download.
     */
    private final int typeNone = 0;
    private final int typeError = -1;
    private final int typeSingle = 1;
    private final int typeMulti = 2;

    /**
     * Holds the paths completed in the current batch, in URL order. Its size is both the progress
     * count and the index of the next URL to fetch.
     */
    private ArrayList<String> savedPaths = new ArrayList<String>();

    private int mode = typeNone;

    /**
     * The Handler is built with no Looper argument, so it runs its messages on the thread that
     * created the instance, and listeners are called back there after a background download.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failed download may leave a partial file at the path in msg.obj. Deleting it
                // makes later calls download the image again rather than reuse it.
                case typeError:// 下载出错
                    if (mode == typeSingle) {
                        File file = new File((String) msg.obj);
                        if (file.exists()) {
                            file.delete();
                        }
                        if (callback != null) {
                            callback.error();
                        }
                    } else if (mode == typeMulti) {
                        File file = new File((String) msg.obj);
                        if (file.exists()) {
                            file.delete();
                        }
                        if (listListener != null) {
                            listListener.onError();
                        }
                    }
                    break;
                case typeNone:// 下载完成后处理图片
                    if (mode == typeSingle) {
                        // Reloads the downloaded icon, shrinks it with compressImage and writes it
                        // back over the same file as PNG before reporting the path.
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile((String) msg.obj);
                            Bitmap saveBitmap = compressImage(bitmap, 32);
                            FileOutputStream fos = new FileOutputStream(new File((String) msg.obj));
                            saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                            callback.finish((String) msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.error();
                        }
                    } else if (mode == typeMulti) {
                        savedPaths.add((String) msg.obj);
                        // Asks the media scanner to index the saved file so it shows up in the
                        // device's media collections.
                        context.sendBroadcast(
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + (String) msg.obj)));
                        if (listListener != null) {
                            listListener.onDownload(savedPaths.size());
                        }
                        if (savedPaths.size() == urls.size()) {
                            if (listListener != null) {
                                listListener.finish(savedPaths);
                            }
                        } else {// 下载下一张
                            // savedPaths.size() is the index of the next URL because URLs complete
                            // strictly in order. For example, with three URLs and two saved, index
                            // 2 is fetched next.
                            downloadAt(savedPaths.size());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public interface WebIconDownloadListener {

        void finish(String savePath);

        void error();

    }

    public interface ImageDownloadListener {

        void finish(ArrayList<String> savePaths);

        void onDownload(int downloadPosition);

        void onError();

    }

    public static ImageDownloader getInstance() {
        if (instance == null) {
            synchronized (ImageDownloader.class) {
                if (instance == null) {
                    instance = new ImageDownloader();
                }
            }
        }
        return instance;
    }

    public ImageDownloader() {
    }

    /**
     * Creates the cache directory if needed, then uses the app icon for a null or empty URL and a
     * web download otherwise.
     */
    public void downloadWebIcon(Context context, String url, WebIconDownloadListener listener) {
        this.context = context;
        this.callback = listener;
        this.url = url;
        cachePath = ShareConfig.getInstance(context).getShareCachePath();
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (TextUtils.isEmpty(this.url)) {
            saveAppIcon();
        } else {
            startWebIconDownload();
        }
    }

    private void saveAppIcon() {
        // The file name comes from the configured app name, so a name App gives iconApp.png in the
        // cache directory.
        filePath = cachePath + "icon" + ShareConfig.getInstance(context).getAppName() + ".png";
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                ShareConfig.getInstance(context).getAppIcon());
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                callback.error();
            }
        }
        try {
            Bitmap saveBitmap = compressImage(bitmap, 32);
            FileOutputStream fos = new FileOutputStream(file);
            saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            callback.finish(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            callback.error();
        }
    }

    private void startWebIconDownload() {
        mode = typeSingle;
        // The icon prefix keeps this file apart from the one downloadImage would save for the same
        // URL.
        filePath = cachePath + iconFileName(url);
        if (!isValidImage(filePath)) {
            if (url.contains("http://") ||
                    url.contains("https://")) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        downloadFile(url, filePath);
                    }
                }).start();
            } else {
                ToastUtil.showToastShort(context, "图片链接格式错误");
                callback.error();
            }
        } else {
            callback.finish(filePath);
        }
    }

    public void downloadImage(Context context, List<String> urls, ImageDownloadListener listener) {
        // mode is set first because the Handler reads it to route download results to
        // listListener.
        mode = typeMulti;
        listListener = listener;
        this.context = context;
        cachePath = ShareConfig.getInstance(context).getShareCachePath();
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        // The previous batch's paths must be cleared, since their count drives both the progress
        // reports and the index of the next download.
        savedPaths.clear();
        this.urls = urls;
        File file2 = new File(cachePath);
        if (!file2.exists()) {
            file2.mkdirs();
        }
        // A null or empty list shows a failure toast and reports onError.
        if ((urls != null) && (urls.size() > 0)) {
            downloadAt(0);
        } else {
            ToastUtil.showToastLong(context, "图片下载失败");
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * Handles one URL. A valid cached file is counted at once and the method moves straight on to
     * the next position. A missing file starts a background download, and the Handler message for
     * that download resumes the loop. A position past the end does nothing, which ends the
     * recursion.
     */
    private void downloadAt(final int position) {
        if (position < urls.size()) {
            final String path = cachePath + fileNameFromUrl(urls.get(position));
            if (isValidImage(path)) {
                savedPaths.add(path);
                if (listListener != null) {
                    listListener.onDownload(savedPaths.size());
                }
                // finish fires here when the last URL was already cached. The recursive call that
                // follows then finds no position left.
                if (savedPaths.size() == urls.size() && listListener != null) {
                    listListener.finish(savedPaths);
                }
                downloadAt(position + 1);
            } else {
                if (urls.get(position).contains("http://") ||
                        urls.get(position).contains("https://")) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            downloadFile(urls.get(position), path);
                        }
                    }).start();
                } else {
                    ToastUtil.showToastShort(context, "图片链接格式错误");
                    if (listListener != null) {
                        listListener.onError();
                    }
                }
            }
        }
    }

    /**
     * Decodes only the image bounds. A width or height of -1 means the file could not be decoded,
     * and such a file is deleted so it will be downloaded again. A missing file or any exception
     * also counts as invalid.
     */
    private boolean isValidImage(String imgPath) {
        try {
            File imgFile = new File(imgPath);
            if (imgFile.exists()) {
                BitmapFactory.Options opt = null;
                if (opt == null) {
                    opt = new BitmapFactory.Options();
                }
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgPath, opt);
                if (opt.mCancel || opt.outWidth == -1 || opt.outHeight == -1) {
                    imgFile.delete();
                    Logger.e("图片损坏");
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private String iconFileName(String url) {
        return "icon" + url.substring(url.lastIndexOf("/") + 1);
    }

    private String fileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * A null bitmap yields the decoded app icon, unscaled. Otherwise the size is measured as a
     * JPEG at quality 85. Both sides are first scaled by the square root of target bytes over
     * actual bytes, then shrunk by 0.9 per pass until the JPEG fits in maxSize KB. For example, a
     * 128 KB JPEG with maxSize 32 gives sqrt(32768/131072) = 0.5, which halves the width and
     * height. A scale above 1 enlarges an image that is already under the target.
     */
    public Bitmap compressImage(Bitmap bitMap, int maxSize) {
        if (bitMap == null)
            return BitmapFactory.decodeResource(context.getResources(),
                    ShareConfig.getInstance(context).getAppIcon());
        Bitmap bitmap = null;
        int quality = 85;// JPEG压缩质量
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        int options = baos.toByteArray().length;
        float scale = (float) Math.sqrt((float) (maxSize * 1024) / options);
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        bitmap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), m, true);
        baos.reset();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.toByteArray().length > maxSize * 1024) {
            m.setScale(0.9f, 0.9f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return bitmap;
    }

    /**
     * Runs on a worker thread. It sends a GET with a 30 s connect timeout and a 180 s read
     * timeout, and only on HTTP 200 copies the body to filePath in 1 KB chunks. Each outcome is
     * posted to the Handler with the path in msg.obj: success after a 100 ms delay, failures at
     * once.
     */
    private void downloadFile(String mpath, String filePath) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {

            URL url = new URL(mpath);
            {
                HttpURLConnection connection = (HttpURLConnection) (
                        !( url instanceof URL )?
                                url.openConnection()
                                : HttpInstrumentation.openConnection( url )
                );
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(180000);
                connection.setRequestMethod("GET");
                if (connection.getResponseCode() == 200) {
                    inputStream = connection.getInputStream();
                    File file = new File(filePath);
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];

                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                    fileOutputStream.flush();

                    Message msg = new Message();
                    msg.what = typeNone;
                    msg.obj = filePath;
                    handler.sendMessageDelayed(msg, 100);
                } else {
                    Logger.e("dow err " + connection.getResponseCode());
                    Message msg = new Message();
                    msg.what = typeError;
                    msg.obj = filePath;
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = typeError;
            msg.obj = filePath;
            handler.sendMessage(msg);

            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = typeError;
                msg.obj = filePath;
                handler.sendMessage(msg);

                e.printStackTrace();
            }
        }
    }

}
