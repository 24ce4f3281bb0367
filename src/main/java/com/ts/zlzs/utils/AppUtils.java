/*
 * Helpers for the older screens: locating the exam question-bank folder and checking whether a
 * given database file exists, switching the main screen's tab, opening the login page, and
 * building camera and gallery intents. The two path methods rely on StorageUtils.getDBPath.
 * createPhotoFile and getCameraIntent go together: the first picks the target file, which may be
 * null and must be checked, and the second wraps that file in a FileProvider URI for the camera.
 */
package com.ts.zlzs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.apps.account.activity.UserLoginActivity;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.ui.MainActivity;

import java.io.File;

/**
 * 旧版界面用到的应用工具：考试题库的存放位置与是否已下载（旧版医考页面），主界面换页、拍照/选图。
 * 版本名见 com.ixvivel.libs.util.AppUtils，键盘见 KeyboardUtils，目录见 download.StorageUtils。
 */
public class AppUtils {

	/** 旧版主界面的“应用”页（TabYingYong）即现在主界面的“我的”页 */
	private static final String TAB_YINGYONG = "TabYingYong";

	/** 考试题库（db_exam_&lt;id&gt;.db）所在的目录，以分隔符结尾；下载的压缩包也放在这里解压 */
	public static String getCachePath() {
		// Takes the parent of the type 0, sort 0 database path, so the result is the shared folder
		// and not any one file; getParent drops the trailing separator, so one is appended again.
		return new File(StorageUtils.getDBPath(0, 0)).getParent() + File.separator;
	}

	/** 某套考卷的题库是否已在本机 */
	public static boolean isExamAvailable(int type, int sort) {
		return new File(StorageUtils.getDBPath(type, sort)).exists();
	}

	/** 主界面换到指定页（主界面为 singleTask，已开时经 onNewIntent 换页） */
	public static void switchTab(Context context, String tab) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Only the exact string "TabYingYong" maps to position 3; any other tab, including null,
		// opens position 0, because equals is called on the constant.
		intent.putExtra("tab_pos", TAB_YINGYONG.equals(tab) ? 3 : 0);
		context.startActivity(intent);
	}

	/** 打开旧版登录页, 结果以 requestCode 回到 activity */
	public static void startLogin(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, UserLoginActivity.class), requestCode);
		AnimationHelper.pushLeftInAndOut(activity);
	}

	/** 拍照保存的文件，存储不可用时为 null */
	public static File createPhotoFile() {
		// Without mounted external storage there is nowhere to write, so callers get null and must
		// not start the camera.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "zhenliaozhushou" + File.separator + "photo");
		// exists is checked first because mkdirs returns false for a folder that is already there,
		// which would otherwise be treated as a failure.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// The file is only named here and not created; two calls in the same millisecond would
		// return the same name.
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	/** 拍照并存入 file 的 Intent */
	public static Intent getCameraIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// getUriForFile only succeeds when a provider is registered under exactly this authority
		// (package name plus ".FileProvider") and its paths cover the file's folder.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ZlzsApplication.instance, ZlzsApplication.instance.getPackageName() + ".FileProvider", file));
		// Without this grant the camera app could not write the picture into the content URI.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}

	/** 是否先看缩略图：不在 WiFi 下时省流量 */
	public static boolean isThumbnailPreferred(Context context) {
		return !com.ixvivel.libs.util.NetworkUtil.isWifiConnected(context);
	}

	/** 从相册选一张图的 Intent */
	public static Intent getPickImageIntent() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}
}
