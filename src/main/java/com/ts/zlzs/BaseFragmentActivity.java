/*
 * Base for the app's activities. It installs a shared layout with a title bar, a data area and a
 * hint view inflated only when needed, and tints the status bar. Replies arriving through
 * ResultCallback are parsed into ApiResult and routed by code to onSuccessData, onCodeError, the
 * hint view or a toast. It also hides the soft keyboard on touches outside a focused EditText,
 * swaps fragments in a container by show and hide, and finishes itself when the finish-all
 * broadcast arrives.
 */
package com.ts.zlzs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.model.ApiResult;
import com.ixvivel.http.callback.ResultCallback;
import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.util.ToastUtil;
import com.ts.zlzs.views.StatusBarTintHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity implements
		View.OnClickListener,ResultCallback {
	protected View rootView;
	protected ZlzsApplication app;

	protected LayoutInflater inflater;
	/**
	 * Holds the fragment last passed to changeFragment, or null before the first switch. It is
	 * compared by equals so that re-selecting the same fragment is skipped.
	 */
	protected Fragment currentFragment;
	/**
	 * =============================标题栏控件相关===========================
	 */
	protected ViewGroup titleLayout;
	protected TextView tvTitle, tvRight;
	protected ImageView ivLeft, ivRight;
	/**
	 * =============================内容控件相关===========================
	 */
	protected ViewGroup dataLayout, contentLayout;
	protected ViewStub hintStub;
	protected ViewGroup hintLayout;
	protected TextView tvHint;

	/**
	 * =============================加载数据相关==========================
	 */
	/** 记录加载数据状态 */
	protected boolean[] loadingFlags = { false, false, false, false, false,
			false, false, false, false, false };
	private Dialog loadingDialog;
	private AnimationDrawable loadingDrawable;
	/**
	 * Created once by getLoadingAnimation, after which every caller receives the same instance.
	 */
	private RotateAnimation loadingAnimation;
	protected PreferenceEditor helper = null;
	/**
	 * requestWindowFeature must come before setContentView, or the platform throws. The title
	 * views exist before setTitleViews runs, so subclasses can fill them there, but initVariable
	 * runs before both and cannot touch them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_base_layout);
		// From API 33 the RECEIVER_NOT_EXPORTED flag limits delivery to broadcasts from this app;
		// older versions register without a flag.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(finishReceiver, new IntentFilter("jky_finishall"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(finishReceiver, new IntentFilter("jky_finishall"));
		}
		rootView = findViewById(R.id.base_layout);
		helper = PreferenceEditor.make(this);
		app = (ZlzsApplication) getApplication();
		initVariable();
		initTitleViews();
		setTitleViews();
		initStatusBar();
	}
	protected void initStatusBar(){
		// From API 19 the status bar is made translucent and painted with the app's blue through
		// StatusBarTintHelper; below that it is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
			StatusBarTintHelper mStatusBarTintHelper=new StatusBarTintHelper(this);
			mStatusBarTintHelper.setStatusBarTintEnabled(true);
			mStatusBarTintHelper.setStatusBarTintColor(ContextCompat.getColor(this, R.color.color_blue_368ecc));
		}
	}

	/**
	 * 初始化标题栏控件
	 */
	private void initTitleViews() {
		titleLayout = (ViewGroup) findViewById(R.id.base_title_layout);
		tvTitle = (TextView) titleLayout.findViewById(R.id.title_tv_text);
		ivLeft = (ImageView) titleLayout.findViewById(R.id.title_iv_left);
		tvRight = (TextView) titleLayout.findViewById(R.id.title_tv_right);
		ivRight = (ImageView) titleLayout.findViewById(R.id.title_iv_right);
		dataLayout = (ViewGroup) findViewById(R.id.base_data);
		// 提示viewstub
		hintStub = (ViewStub) findViewById(R.id.base_hint);

		titleLayout.findViewById(R.id.title_layout_text).setOnClickListener(this);
		ivLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		ivRight.setOnClickListener(this);
		inflater = LayoutInflater.from(this);
	}

	/**
	 * Replaces the data area's children with the given layout at full width and height, so a
	 * second call keeps only the newer layout.
	 */
	protected void setContentLayout(int layoutId) {
		dataLayout.removeAllViews();
		contentLayout = (ViewGroup) inflater.inflate(layoutId, null);
		dataLayout.addView(contentLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 加载提示控件(viewstub)
	 */
	protected void initHintView() {
		// A ViewStub inflates only once, so later calls reuse the first result; tvHint stays null
		// until then.
		if (hintLayout == null) {
			hintLayout = (ViewGroup) hintStub.inflate();
			tvHint = (TextView) hintLayout.findViewById(R.id.page_tv_hint);
			tvHint.setOnClickListener(this);
		}
	}
	@Override
	public boolean disableListener() {
		return isFinishing();
	}

	@Override
	public void onBefore(com.lzy.okgo.request.BaseRequest request, int tag) {

	}

	/**
	 * The tag indexes the ten-entry loadingFlags, so request tags must lie in 0 to 9.
	 */
	@Override
	public void onAfter(String id, Exception e, int tag) {
		dismissLoadingDialog();
		loadingFlags[tag] = false;
	}

	@Override
	public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int tag) {

	}

	@Override
	public void handleNetErr(Call call, Response errorInfo, Exception exception, int tag) {
		Logger.e("http","网络加载错误");
		Logger.e("http",""+call.request().url());
		showLoadError(errorInfo,tag);
	}

	protected void showLoadError(Response errorInfo, int tag){
		if(errorInfo == null){
			ToastUtil.showToastLong(this,"加载失败，请设置网络");
		}else {
			ToastUtil.showToastLong(this,"网络加载较慢");
		}
	}

	@Override
	public void onSuccess(String response, int tag) {
		ApiResult result;
		try{
			result = JSONObject.parseObject(response, ApiResult.class);
		}catch (JSONException e){
			showNetError();
			return;
		}
		if (result == null) {
			showNetError();
		} else {
			// Code 200 passes the data string to onSuccessData, and 400 goes to onCodeError. Codes
			// 5000 and 5001 hide the data area and show the message in the hint view. Any other
			// code only toasts the message, and bad JSON or a null result gives the generic
			// network-error toast.
			switch (result.getCode()) {
				case 200:
					onSuccessData(tag, result.getData());
					break;
				case 400:
					onCodeError(tag,result.getMsg());
					break;
				case 5000:
					initHintView();
					tvHint.setVisibility(View.VISIBLE);
					tvHint.setText(result.getMsg());
					dataLayout.setVisibility(View.GONE);
					break;
				case 5001:
					initHintView();
					tvHint.setVisibility(View.VISIBLE);
					tvHint.setText(result.getMsg());
					dataLayout.setVisibility(View.GONE);
					break;
				default:
					showToast(result.getMsg());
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
	 * Reverses the hint state from a 5000 or 5001 reply; overrides that skip super leave the data
	 * area hidden.
	 */
	protected void onSuccessData(int tag,String data){
		dataLayout.setVisibility(View.VISIBLE);
		if (tvHint != null && tvHint.getVisibility() == View.VISIBLE)
			tvHint.setVisibility(View.GONE);
	}



	/**
	 * Runs for every touch before any view sees it, so the keyboard check happens even when a
	 * child consumes the event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		handleTouchOutside(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 判断手指点击位置是否在EditText是时收取键盘
	 * 
	 * @param event
	 */
	protected void handleTouchOutside(MotionEvent event) {
		// Only ACTION_DOWN is checked, so one gesture triggers at most one hide.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isOutsideEditText(view, event)) {
				hideKeyboard(view.getWindowToken());
			}
		}
	}

	protected boolean isOutsideEditText(View view, MotionEvent event) {
		if (view != null && (view instanceof EditText)) {
			int[] l = { 0, 0 };
			view.getLocationInWindow(l);
			// For example, an EditText at window position (100, 200) sized 300 by 50 gives right
			// 400 and bottom 250. A touch at (150, 220) returns false, and one at (150, 300)
			// returns true. Points on the edge count as outside, because the comparisons are
			// strict.
			int left = l[0], top = l[1], bottom = top + view.getHeight(), right = left
					+ view.getWidth();
			// 是否在EditText内部
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			}
			return true;

		}

		// Nothing is focused, or the focused view is not an EditText, so the keyboard is left
		// alone.
		return false;
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param token
	 */
	protected void hideKeyboard(IBinder token) {
		// A null token, as a view not attached to a window returns, is ignored.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected abstract void initVariable();

	protected abstract void setTitleViews();

	protected abstract void setViews();


	@Override
	public void onClick(View v) {
		if (!KeyboardUtils.isFastClick()) {
			onViewClick(v.getId());
		}
	}

	/**
	 * Only the left title icon is handled here: it finishes the activity with the right-push
	 * transition. Overrides should call super to keep that behaviour.
	 */
	protected void onViewClick(int id) {
		if (id == R.id.title_iv_left) {
			finish();
			AnimationHelper.pushRightInAndOut(this);
		}
	}



	/**
	 * Back is consumed and routed to goBack, so the default handling never runs. Unlike the title
	 * icon, this path plays no transition.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each call dismisses the previous dialog first. The image must hold a frame
	 * AnimationDrawable, and any failure, including a bad cast, is caught and printed.
	 */
	protected void showLoadingDialog() {
		try {
			dismissLoadingDialog();
			loadingDialog = new Dialog(this, R.style.DialogStyleNoFullBGChange);
			View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
			// 实现帧动画播放
			ImageView ivLoading = (ImageView) dialogView.findViewById(R.id.dialog_loading_imageview);
			loadingDrawable = (AnimationDrawable) ivLoading.getDrawable();

			// 其他配置
			loadingDialog.setContentView(dialogView);
			// A finishing activity's window can no longer host a dialog, so showing is skipped.
			if(!isFinishing()){
				loadingDrawable.start();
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

	public Animation getLoadingAnimation() {
		if (loadingAnimation == null) {
			loadingAnimation = AnimationHelper.getPageLoadingAnimation();
		}
		return loadingAnimation;
	}

	protected void goBack() {
		finish();
	}

	/**
	 * Uses the application context, so the toast does not depend on this activity's window.
	 */
	protected void showToast(String message) {
		ToastUtil.showToastShort(getApplicationContext(), message);
	}


	/**
	 * Page start and session resume are reported under the subclass's simple class name, and
	 * onPause reports the matching end.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * 结束所有Activity
	 */

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any finish-all broadcast delivered to the receiver registered in onCreate reaches
			// onFinishAll, whose default only finishes; subclasses may override it.
			onFinishAll(intent);
		}
	};

	protected void onFinishAll(Intent intent) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An exception from unregistering, such as when onCreate failed before registering, is
		// ignored so that destruction continues.
		try {
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
		}
	}


	/**
	 * 切换Fragment
	 * 
	 * @param fragmentContainer
	 * @param fragment
	 */
	public void changeFragment(int fragmentContainer, Fragment fragment) {
		// Switching from A to B adds B under its class name if it is not yet added, shows B if it
		// is hidden, and hides A. Switching back only shows A and hides B, so both are kept
		// instead of recreated.
		if (!fragment.equals(currentFragment)) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			if (!fragment.isAdded()) {
				ft.add(fragmentContainer, fragment, fragment.getClass()
						.getName());
			}
			if (fragment.isHidden()) {
				ft.show(fragment);
			}
			if (currentFragment != null && currentFragment.isVisible()) {
				ft.hide(currentFragment);
			}

			currentFragment = fragment;
			// The commit runs asynchronously, and the fragment library throws if it is called
			// after the activity has saved its state.
			ft.commit();
		}
	}

	/**
	 * touch非输入框区域时隐藏键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches that no view consumed. With something focused, it hides the
		// keyboard and returns whether that succeeded, which consumes the event.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
