/*
 * Shows short or long messages from text or string resources, either through one reused platform
 * Toast or through reused SuperToast instances. Each public method ignores empty text or resource
 * id 0, then asks canUseSystemToast, which relies on a notification-permission state computed once
 * and cached in a static field. When that check passes, a shared Toast is updated and shown.
 * Otherwise a lazily created SuperToast is configured once, given a duration and text, and shown
 * after calling cancelAllSuperToasts, but only if it is not already showing. Icon variants use a
 * second, separately configured SuperToast.
 */
package com.ixvivel.libs.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.ts.zlzs.R;
import com.ixvivel.libs.views.supertoast.SuperToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @Description 自定义Toast
 */
public class ToastUtil {
	/**系统toast*/
	private static Toast toast;
	/**超长toast */
	private static SuperToast superToast = null;
	/**图标超长toast */
	private static SuperToast iconSuperToast;
	/**通知权限状态*/
	private static int notificationStatus = -1;
	
	/**
	 * The first call creates the single shared Toast with the given context, and later calls only
	 * change its text and duration before showing it again.
	 */
	private static void showSystemLong(Context context, String text){
		if(toast == null){
			toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		}else{
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}
	
	private static void showSystemLongRes(Context context, int res){
		if(toast == null){
			toast = Toast.makeText(context, context.getString(res), Toast.LENGTH_LONG);
		}else{
			toast.setText(context.getString(res));
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}
	
	private static void showSystemShort(Context context, String text){
		if(toast == null){
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		}else{
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	
	private static void showSystemShortRes(Context context, int res){
		if(toast == null){
			toast = Toast.makeText(context, context.getString(res), Toast.LENGTH_SHORT);
		}else{
			toast.setText(context.getString(res));
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	
	/**
	 * 显示长时间超长Toast
	 * 
	 * @param context
	 * @param str
	 */
    public static void showToastLong(Context context, String str){
		// Empty or null text does nothing.
		if(!TextUtils.isEmpty(str)){
			if(canUseSystemToast(context)){
				showSystemLong(context, str);
				return;
			}
			
			// Animation, background and text size are set only when the instance is created; later
			// calls change only duration and text.
			if (superToast == null) {
				superToast = new SuperToast(context);
				superToast.setAnimations(SuperToast.Animations.POPUP);
				superToast.setBackground(SuperToast.Background.BLACK);
				superToast.setTextSize(16);
			}
			// Duration
			superToast.setDuration(2750);
			// If the toast is already visible, only its text is replaced, so rapid calls update
			// one message instead of stacking several.
			if (!superToast.isShowing()) {
				SuperToast.cancelAllSuperToasts();
				superToast.setText(str);
				superToast.show();
			} else {
				superToast.setText(str);
			}
		}
	}
    
    /**
	 * 显示长时间超长Toast
	 * 
	 * @param context
	 * @param res
	 */
    public static void showToastLong(Context context, int res){
		// Resource id 0 does nothing.
		if(res != 0){
			if(canUseSystemToast(context)){
				showSystemLongRes(context, res);
				return;
			}
			
			if (superToast == null) {
				superToast = new SuperToast(context);
				superToast.setAnimations(SuperToast.Animations.POPUP);
				superToast.setBackground(SuperToast.Background.BLACK);
				superToast.setTextSize(16);
			}
			// Duration
			superToast.setDuration(2750);
			if (!superToast.isShowing()) {
				SuperToast.cancelAllSuperToasts();
				superToast.setText(context.getString(res));
				superToast.show();
			} else {
				superToast.setText(context.getString(res));
			}
		}
	}
    
    private static boolean canUseSystemToast(Context context){
		// Below API 19 the system Toast is never chosen; from 19 it is chosen only when the cached
		// status is 0, meaning enabled.
		if(Build.VERSION.SDK_INT >= 19){
			int status = isNotificationEnabledCached(context);
			if(status == 0) return true;
		}
		return false;
	}

    /**
	 * 显示短时间超长Toast
	 * 
	 * @param context
	 * @param str
	 */
    public static void showToastShort(Context context, String str) {
		if(!TextUtils.isEmpty(str)){
			if(canUseSystemToast(context)){
				showSystemShort(context, str);
				return;
			}
			
			if (superToast == null) {
				superToast = new SuperToast(context);
				superToast.setAnimations(SuperToast.Animations.POPUP);
				superToast.setBackground(SuperToast.Background.BLACK);
				superToast.setTextSize(16);
			}
			// Duration
			superToast.setDuration(2000);
			if (!superToast.isShowing()) {
				SuperToast.cancelAllSuperToasts();
				superToast.setText(str);
				superToast.show();
			} else {
				superToast.setText(str);
			}
		}
	}
    
    /**
	 * 显示短时间超长Toast
	 * 
	 * @param context
	 * @param res
	 */
    public static void showToastShort(Context context, int res) {
		if(res != 0){
			if(canUseSystemToast(context)){
				showSystemShortRes(context, res);
				return;
			}
			
			if (superToast == null) {
				superToast = new SuperToast(context);
				superToast.setAnimations(SuperToast.Animations.POPUP);
				superToast.setBackground(SuperToast.Background.BLACK);
				superToast.setTextSize(16);
			}
			// Duration
			superToast.setDuration(2000);
			if (!superToast.isShowing()) {
				SuperToast.cancelAllSuperToasts();
				superToast.setText(context.getString(res));
				superToast.show();
			} else {
				superToast.setText(context.getString(res));
			}
		}
	}
    
    /**
	 * 显示短时间超长Toast(带有图标)
	 * 
	 * @param context
	 * @param str
	 */
    public static void showToastIconShort(Context context, String str, SuperToast.IconPosition iconPosition, int iconRes) {
		if(!TextUtils.isEmpty(str)){
			if(canUseSystemToast(context)){
				showSystemShort(context, str);
				return;
			}
			
			// The icon toast is a separate instance with a scale animation, an icon background and
			// centered gravity, so it does not share state with the plain SuperToast.
			if (iconSuperToast == null) {
				iconSuperToast = new SuperToast(context);
				iconSuperToast.setAnimations(SuperToast.Animations.SCALE);
				iconSuperToast.setBackground(R.drawable.toast_bg_icon_black);
				iconSuperToast.setTextSize(16);
				iconSuperToast.setGravity(Gravity.CENTER, 0, 0);
			}
			// Duration
			iconSuperToast.setDuration(2000);
			// The icon and text are set whether or not the toast is showing, so a visible toast
			// switches to the new icon as well.
			if (!iconSuperToast.isShowing()) {
				SuperToast.cancelAllSuperToasts();
				iconSuperToast.setIcon(iconRes, iconPosition);
				iconSuperToast.setText(str);
				iconSuperToast.show();
			} else {
				iconSuperToast.setIcon(iconRes, iconPosition);
				iconSuperToast.setText(str);
			}
		}
	}
    
    /**
	 * 显示长时间超长Toast(带有图标)
	 * 
	 * @param context
	 * @param str
	 */
    public static void showToastIconLong(Context context, String str, SuperToast.IconPosition iconPosition, int iconRes) {
		if(!TextUtils.isEmpty(str)){
			if(canUseSystemToast(context)){
				showSystemLong(context, str);
				return;
			}
			
			if (iconSuperToast == null) {
				iconSuperToast = new SuperToast(context);
				iconSuperToast.setAnimations(SuperToast.Animations.SCALE);
				iconSuperToast.setBackground(R.drawable.toast_bg_icon_black);
				iconSuperToast.setTextSize(16);
				iconSuperToast.setGravity(Gravity.CENTER, 0, 0);
			}
			// Duration
			iconSuperToast.setDuration(2750);
			if (!iconSuperToast.isShowing()) {
				SuperToast.cancelAllSuperToasts();
				iconSuperToast.setIcon(iconRes, iconPosition);
				iconSuperToast.setText(str);
				iconSuperToast.show();
			} else {
				iconSuperToast.setIcon(iconRes, iconPosition);
				iconSuperToast.setText(str);
			}
		}
	}
    
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static boolean isNotificationEnabled(Context context){
		// Defaults to enabled: API levels outside 19–23, and any reflection failure, both report
		// true.
		boolean isOpened = true;
		// 仅在 4.4 到 7.0 以下通过反射查询通知权限
		if(Build.VERSION.SDK_INT < 24 && Build.VERSION.SDK_INT >= 19){
			AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			ApplicationInfo appInfo = context.getApplicationInfo();
			String pkg = context.getApplicationContext().getPackageName();
			int uid = appInfo.uid;
			try{
				Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
		        Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
		        Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
		        // Reads the static OP_POST_NOTIFICATION op code and passes it with the app uid and
		        // package to checkOpNoThrow; a result of 0 means the operation is allowed.
		        int value = (Integer) opPostNotificationValue.get(Integer.class);
		        int result = (Integer) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg);
		        isOpened = result == 0;//AppOpsManager.MODE_ALLOWED 0
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return isOpened;
	}

	/**
	 * 通知权限状态,0开启,1关闭
	 * @param context
	 * @return
	 */
	private static int isNotificationEnabledCached(Context context){
		try{
			// -1 means not yet computed; once set to 0 or 1 it never changes for the life of the
			// process, so a later permission change is not seen.
			if(notificationStatus == -1){
				notificationStatus = isNotificationEnabled(context) ? 0 : 1;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return notificationStatus;
	}
}
