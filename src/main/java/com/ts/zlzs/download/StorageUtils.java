/*
 * Static helpers that build file paths under a fixed external-storage folder and the app cache,
 * check whether files exist and whether enough space is free, and handle small UI tasks: the soft
 * keyboard, compact counts, partial text colouring and a text-size preference. No mutable state is
 * shared. The database and collection paths all derive from the dataPath constant, and
 * checkDBExist relies on the one-argument getDBPath.
 */
package com.ts.zlzs.download;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixvivel.libs.util.CacheUtils;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.NetworkUtil;
import com.ixvivel.libs.util.PreferenceEditor;

import java.io.File;

public class StorageUtils {
	/** 数据库存放根目录*/
	public static final String dataPath =	Environment.getExternalStorageDirectory()+File.separator+"zhenliaozhushou"+File.separator+"DataFiles"+File.separator;

	/**缓存路径*/
	public static String getCachePath(Context context){
		// When external storage is not mounted, the app's internal cache directory is returned
		// instead.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return CacheUtils.getExternalCacheDir(context).getPath();
		}
		return context.getCacheDir().getPath();
	}

	/**数据库存放路径*/
	public static String getDBPath(){
		// No trailing separator here, so the getDBPath overloads add one before each subfolder.
		return dataPath+"shujubao";
	}

	/**收藏文章存放路径*/
	public static String getCollectPath(){
		return dataPath;
	}

	/**获取下载路径*/
	public static String getDownloadPath(Context context) {
		return CacheUtils.getDiskCacheDir(context, "downloads").getPath()+"/";
	}

	/**获取下载文件绝对路径*/
	public static String getDownloadFilePath(Context context,String name){
		return getDownloadPath(context)+name;
	}

	/**数据包数据库存放路径*/
	public static String getDBPath(int type){
		String path = getDBPath();
		// Types 1 to 10 build the same pattern. For example, 3 gives
		// .../shujubao/zlzs_application_3/zlzs_application_3.db. Any other type returns the bare
		// shujubao folder path.
		switch (type) {
			case 1:
				path = path + File.separator + "zlzs_application_"+ type + File.separator +"zlzs_application_" + type + ".db";
				break;
			case 2:
				path = path + File.separator + "zlzs_application_"+ type + File.separator +"zlzs_application_" + type + ".db";
				Logger.e("中要数据包:"+path);
				break;
			case 3:
				path = path + File.separator + "zlzs_application_"+ type + File.separator +"zlzs_application_" + type + ".db";
				Logger.e("配伍禁忌:"+path);
				break;
			case 4:
				path = path + File.separator + "zlzs_application_"+ type + File.separator +"zlzs_application_" + type + ".db";
				Logger.e("用药指南:"+path);
				break;
			case 5:
				path = path + File.separator + "zlzs_application_"+ type + File.separator +"zlzs_application_" + type + ".db";
				break;
			case 6:
				path = path + File.separator + "zlzs_application_"+ type + File.separator +"zlzs_application_" + type + ".db";
				break;
			case 7:
				path = path + File.separator + "zlzs_application_"+ type + File.separator +"zlzs_application_" + type + ".db";
				break;
			case 8:
				path = path + File.separator + "zlzs_application_" + type + File.separator +"zlzs_application_" + type + ".db";
				break;
			case 9:
				path = path + File.separator + "zlzs_application_"+ type + File.separator +"zlzs_application_" + type + ".db";
				break;
			case 10:
				path = path + File.separator +  "zlzs_application_"+ type + File.separator +"zlzs_application_" + type + ".db";
				break;
			default:
				break;
		}
		return path;
	}

	/**考试等数据库存放路径*/
	public static String getDBPath(int type,long did){
		String path = getDBPath();
		// The did value is only used for types 0 and 11. For example, type 0 with did 42 gives
		// .../zlzs_applica_0/db_exam_42.db. Any other type, such as 7, gives
		// zlzs_applica_7/zlzs_applica_7.db.
		switch (type) {
			case -6:
				path = path + File.separator + "zlzs_applica_6" + File.separator + "zlzs_applica.db";
				break;
			case -5:
				path = path + File.separator + "zlzs_applica_5" + File.separator + "zlzs_applica.db";
				break;
			case 0:
				path = path + File.separator + "zlzs_applica_0" + File.separator+"db_exam_" + did + ".db";
				break;
			case 11:
				path = path + "/zlzs_applica_8" + File.separator + "zlzs_applica_8_" + did + ".txt";
				break;
			default:
				path = path + File.separator + "zlzs_applica_"+ type + File.separator + "zlzs_applica_" + type + ".db";
				break;
		}
		return path;
	}

	/**数据包是否存在*/
	public static boolean checkDBExist(int module){
		// For a module outside 1 to 10, this tests whether the shujubao folder itself exists.
		String path = getDBPath(module);
		return new File(path).exists();
	}

	/**存放用户数据*/
	public static String getSaveUserBeanPath(Context context) {
		String filePath = "";
		// mkdir creates only the last folder level, so its parent folders must already exist for
		// it to succeed.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			filePath = dataPath + java.io.File.separator;
			File dir = new File(filePath);
			if (!dir.exists()) {
				dir.mkdir();
			}
		} else {
			filePath = context.getCacheDir().getPath() + java.io.File.separator;
			File dir = new File(filePath);
			if (!dir.exists()) {
				dir.mkdir();
			}
		}
		return filePath;
	}


	/**关闭软键盘*/
	public static void closeKeyBoard(Activity a){
		// With no focused view there is no window token, so nothing is hidden.
		if (a.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**打开软键盘*/
	public static void openKeyBorad(Activity a){
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles the keyboard, so if it is already showing, the call can hide it.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
	}

	//数字大于9999时转换为K
	public static String formatNumber(int n){
		// Integer division truncates. For example, 12345 gives "12K", while 9999 stays "9999".
		return n>9999?(n/1000)+"K":(n)+"";
	}

	//控制部分字体颜色
	//@cnt:要控制的字体个数
	public static void controlColor2(TextView tv,String text,int cnt,int color){
		SpannableStringBuilder style=new SpannableStringBuilder(text);
		// cnt must not exceed the length of text, or setSpan throws. Because the span is inclusive
		// at its end, text typed right after the coloured part takes the colour too.
		style.setSpan(new ForegroundColorSpan(color),0,cnt, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv.setText(style);
	}

	/**判读是否有sd卡*/
	public static boolean hasSdcard(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**判断剩余空间是否足够*/
	public static boolean isEnoughForDownload(long size){
		File path = Environment.getExternalStorageDirectory();
		// This measures the external storage root even if it is not mounted.
		StatFs stat = new StatFs(path.getAbsolutePath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes are available blocks times block size. For example, 1000 blocks of 4096 bytes
		// give 4,096,000, so a size of 4,096,000 returns true.
		return (availableBlocks*blockSize)>=size;
	}

	/**判断网络类型 true:wifi ，false:移动网络*/
	public static boolean isNetTypeWifi(Context context) {
		return NetworkUtil.isWifiConnected(context);
	}

	/** 获取字体大小：正文页面*/
	public static float getTextSize(Context context){
		// A stored 1 maps to 24 and 2 maps to 20. Any other value, including the default 3, keeps
		// 18.
		int item = PreferenceEditor.make(context).getIntData("textSize", 3);
		float answerTxtSize= 18;
		switch (item) {
			case 1:
				answerTxtSize = 24;
				break;
			case 2:
				answerTxtSize = 20;
				break;
			default:
				break;
		}
		return answerTxtSize;
	}
}
