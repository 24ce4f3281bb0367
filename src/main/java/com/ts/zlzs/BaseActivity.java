/*
 * Base class for the app's screens: it builds a shared frame of title bar, content area and lazily
 * inflated hint area, and turns HTTP callbacks into on-screen results. onCreate sets the frame up
 * first and then calls the subclass hooks initVariable and setTitleViews. onSuccess parses each
 * response as an ApiResult and, by its code, either fills the content area, shows a toast or swaps
 * the content for a hint message. The class also keeps one loading dialog, hides the keyboard on
 * outside taps, reports page analytics and closes itself on a finish broadcast.
 */
package com.ts.zlzs;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.IBinder;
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
import com.lzy.okgo.request.BaseRequest;
import com.ixvivel.http.model.ApiResult;
import com.ixvivel.http.callback.ResultCallback;
import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.util.ToastUtil;
import com.ts.zlzs.views.StatusBarTintHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Activity的基类.<br>
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener, ResultCallback {

	protected LayoutInflater inflater;

	protected ViewGroup titleLayout;
	protected TextView titleText;
	protected ImageView titleLeftIcon;
	protected TextView titleRightText;
	protected ImageView titleRightIcon;

	protected ViewGroup dataLayout;
	protected ViewStub hintStub;
	protected ViewGroup hintLayout;

	protected ViewGroup contentView;

	protected TextView hintText;

	/**
	 * One busy flag per request id; onAfter clears slot id, so ids must lie in 0 to 9 or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	protected boolean[] requestFlags = {false, false, false, false, false, false, false, false, false, false};
	protected PreferenceEditor dataHelper = null;


	public ZlzsApplication application;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or Android throws when the feature
		// is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.act_base_layout);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		this.registerReceiver(this.finishReceiver, new IntentFilter("jky_finishall"));

		dataHelper = PreferenceEditor.make(this);
		application = (ZlzsApplication) getApplication();

		// initVariable runs before findTitleViews, so title fields are still null inside it;
		// setTitleViews runs after and can use them.
		initVariable();
		findTitleViews();
		setTitleViews();
		initStatusBar();
	}

	/**
	 * On API 19 and up the status bar is made translucent and a blue tint view is drawn behind it;
	 * older versions keep the default bar.
	 */
	protected void initStatusBar(){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			StatusBarTintHelper tintManager = new StatusBarTintHelper(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(ContextCompat.getColor(this, R.color.color_blue_368ecc));
		}
	}

	/**
	 * 找到标题中的视图
	 * 
	 */
	private void findTitleViews() {
		// All lookups depend on setContentView(R.layout.act_base_layout) having run in onCreate.
		titleLayout = (ViewGroup) findViewById(R.id.base_title_layout);
		titleText = (TextView) titleLayout.findViewById(R.id.title_tv_text);
		titleLeftIcon = (ImageView) titleLayout.findViewById(R.id.title_iv_left);
		titleRightText = (TextView) titleLayout.findViewById(R.id.title_tv_right);
		titleRightIcon = (ImageView) titleLayout.findViewById(R.id.title_iv_right);

		dataLayout = (ViewGroup) findViewById(R.id.base_data);
		hintStub = (ViewStub) findViewById(R.id.base_hint);

		// The title text, both icons and the right text all report to this activity's onClick,
		// which passes them to handleTitleClick.
		titleLayout.findViewById(R.id.title_layout_text).setOnClickListener(this);

		titleLeftIcon.setOnClickListener(this);
		titleRightText.setOnClickListener(this);
		titleRightIcon.setOnClickListener(this);

		inflater = LayoutInflater.from(this);
	}

	/**
	 * 设置详情内容视图
	 * 
	 * @param layout id
	 */
	protected void setContentLayout(int layout) {
		// Any earlier content is dropped, so calling this again replaces the content rather than
		// stacking a second view.
		dataLayout.removeAllViews();

		// Inflating with a null parent drops the layout's root params; the MATCH_PARENT params
		// below stand in for them.
		contentView = (ViewGroup) inflater.inflate(layout, null);
		dataLayout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

	}

	/**
	 * 显示空视图
	 * 
	 */
	protected void showHintView() {
		// A ViewStub can inflate only once, so the inflated layout is cached and later calls do
		// nothing; hintText stays null until the first call.
		if (hintLayout == null) {
			hintLayout = (ViewGroup) hintStub.inflate();
			hintText = (TextView) hintLayout.findViewById(R.id.page_tv_hint);
			hintText.setOnClickListener(this);
		}
	}

	@Override
	public boolean disableListener() {
		// Returns true once the activity is finishing, so work aimed at a closing screen can be
		// skipped.
		return isFinishing();
	}

	@Override
	public void onBefore(BaseRequest request, int id) {

	}

	@Override
	public void onAfter(String response, Exception e, int id) {
		// Runs after every request, so the loading dialog closes and the request's flag is cleared
		// whether or not it succeeded.
		dismissLoading();
		requestFlags[id] = false;

	}

	@Override
	public void upProgress(long currentBytes, long contentLength, float progress, long networkSpeed, int id) {

	}

	@Override
	public void handleNetErr(Call call, Response error, Exception e, int id) {
		Logger.e("http", "网络加载错误");
		// Assumes call is non-null, since its request URL is read without a check.
		Logger.e("http", "" + call.request().url());
		showNetworkToast(error, id);
	}

	protected void showNetworkToast(Response error, int id){
		// A null response means no reply came back at all, so the user is told to check the
		// network; a non-null one gets the slow-network message.
		if(error == null){
			ToastUtil.showToastLong(this, "加载失败，请设置网络");
		}else {
			ToastUtil.showToastLong(this, "网络加载较慢");
		}
	}

	@Override
	public void onSuccess(String response, int id) {
		ApiResult result;
		try {
			// A body that fastjson cannot parse ends here with the generic network-error toast.
			result = JSONObject.parseObject(response, ApiResult.class);
		} catch (JSONException e) {
			showNetworkErrorMessage();
			return;
		}

		if (result == null) {
			showNetworkErrorMessage();
		} else {
			// Example: {"code":200,"data":"x"} reaches showDataView(id, "x"); code 400 gives a
			// long toast; 5000 and 5001 replace the content with msg in the hint area; any other
			// code gives a short toast of msg.
			switch (result.getCode()) {
				case 200:
					showDataView(id, result.getData());
					break;
				case 400:
					showErrorMessage(id, result.getMsg());
					break;
				case 5000:
					// showHintView must come first, because hintText is null until the stub has
					// been inflated.
					showHintView();
					hintText.setVisibility(View.VISIBLE);
					hintText.setText(result.getMsg());
					dataLayout.setVisibility(View.GONE);
					break;
				case 5001:
					showHintView();
					hintText.setVisibility(View.VISIBLE);
					hintText.setText(result.getMsg());
					dataLayout.setVisibility(View.GONE);
					break;
				default:
					showShortToast(result.getMsg());
					break;
			}
		}
	}

	@Override
	public void onCacheSuccess(String response, Call call, int id) {

	}

	@Override
	public void onCacheError(Call call, Exception e, int id) {

	}

	/**
	 * 显示网络错误信息
	 * 
	 */
	protected void showNetworkErrorMessage() {
		showShortToast("网络错误，请稍后重试");
	}

	/**
	 * 显示错误信息
	 * 
	 * @param id 请求id
	 * @param message 信息
	 */
	protected void showErrorMessage(int id, String message) {
		ToastUtil.showToastLong(this, message);
	}

	/**
	 * 显示返回结果
	 * 
	 * @param id                    请求id
	 * @param data{@code String} 请求结果的data数据
	 * @see ApiResult
	 */
	protected void showDataView(int id, String data) {
		dataLayout.setVisibility(View.VISIBLE);
		// The null check covers screens where the hint stub was never inflated.
		if (hintText != null && hintText.getVisibility() == View.VISIBLE) {
			hintText.setVisibility(View.GONE);
		}
	}

	/**
	 * 提示
	 */
	protected void showHint(String msg) {
		showHintView();
		hintText.setVisibility(View.VISIBLE);
		hintText.setText(msg);
		dataLayout.setVisibility(View.GONE);
	}

	/**
	 * 隐藏空视图
	 */
	protected void hideHintView(){
		// Hides the whole hint layout, not only hintText.
		dataLayout.setVisibility(View.VISIBLE);
		if(hintLayout != null){
			hintLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before normal dispatch so that the keyboard is already hidden while the touch goes
		// on to its target.
		hideKeyboardOnTouch(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 触摸隐藏键盘
	 * 
	 */
	protected void hideKeyboardOnTouch(MotionEvent event) {
		// Only the first finger-down of a gesture is checked, not moves or lifts.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View touchedView = this.getCurrentFocus();
			if (isTouchOutsideEditText(touchedView, event)) {
				hideKeyboard(touchedView.getWindowToken());
			}
		}
	}

	/**
	 * 判断点击位置是否在EditText以外
	 * 
	 */
	protected boolean isTouchOutsideEditText(View v, MotionEvent event) {
		// If the focused view is missing or not an EditText, the result is false and the keyboard
		// is left alone.
		if (v != null && (v instanceof EditText)) {
			int[] location = {0, 0};
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Bounds are strict, so a touch exactly on the edge counts as outside: for a field at
			// left 100 and width 200, x = 300 hides the keyboard.
			return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
		} else {
			return false;
		}
	}

	/**
	 * 隐藏键盘
	 * 
	 */
	protected void hideKeyboard(IBinder windowToken) {
		if (windowToken != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		// Every click routed here passes this filter, title buttons and hint text alike, so a
		// second tap in quick succession is dropped.
		if(KeyboardUtils.isFastClick()){
			return;//快速点击拦截
		}
		handleTitleClick(v.getId());

	}

	protected void handleTitleClick(int id){
		switch (id){
			// Only the left title icon has a default action; subclasses override this method to
			// handle the other ids.
			case R.id.title_iv_left:
				finish();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = true;

		// Back is always consumed (true is returned) and leaves through exitWithAnimation instead
		// of the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitWithAnimation();
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	// loading对话框
	private Dialog loadingDialog;
	private AnimationDrawable loadingDrawable;

	/**
	 * 显示加载对话框
	 * 
	 */
	public void showLoading() {
		showLoading(true);
	}

	/**
	 * 显示加载对话框
	 * 
	 */
	public void showLoading(boolean cancel) {
		try {
			// Any dialog already open is dismissed first, so at most one loading dialog is shown
			// at a time.
			dismissLoading();
			loadingDialog = new Dialog(this, R.style.DialogStyleNoFullBGChange);
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.dialog_loading_imageview);
			// The layout's ImageView must hold an AnimationDrawable, or the cast throws and is
			// caught below.
			loadingDrawable = (AnimationDrawable) imageView.getDrawable();
			loadingDialog.setContentView(view);
			loadingDialog.setCanceledOnTouchOutside(cancel);
			loadingDialog.setCancelable(cancel);
			// Showing a dialog on a finishing activity can throw, so it is built but not shown
			// then.
			if(!this.isFinishing()){
				loadingDrawable.start();
				loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 消失加载对话框
	 * 
	 */
	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private RotateAnimation loadingAnimation;

	/**
	 * Created on first use and then reused, so every caller shares the same animation instance.
	 */
	public Animation getLoadingAnimation() {
		if (loadingAnimation == null) {
			loadingAnimation = AnimationHelper.getPageLoadingAnimation();
		}
		return loadingAnimation;
	}

	/**
	 * 有动画的退出
	 * 
	 */
	protected void exitWithAnimation() {
		this.finish();
		// The transition is applied right after finish() so that it replaces the default exit
		// animation.
		AnimationHelper.pushRightInAndOut(this);
	}

	/**
	 * 显示短时间Toast
	 * 
	 * @param message 显示的消息
	 */
	protected void showShortToast(String message) {
		// The application context is used so the toast does not hold a reference to this activity.
		ToastUtil.showToastShort(getApplicationContext(), message);
	}


	/**
	 * 显示短时间的Toast消息
	 */
	protected void showShortToastRes(int resId) {
		ToastUtil.showToastShort(getApplicationContext(), resId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page is named by the subclass's simple class name, so each screen is reported
		// separately.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}


	// 结束所有Activity的通知(接收到通知后,会结束这个activity)
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Passes the work to onFinishBroadcast so that subclasses can change what a finish
			// broadcast does.
			onFinishBroadcast(intent);
		}

	};

	/**
	 * 接收到finish广播后执行
	 * 
	 * @param intent
	 */
	protected void onFinishBroadcast(Intent intent) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Any exception thrown while unregistering is ignored, so onDestroy carries on and
			// dismisses the dialog.
			this.unregisterReceiver(this.finishReceiver);
		} catch (Exception e) {
		}
		// loading对话框的消失
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 初始化变量<br>
	 * 
	 * 1.向父类传递的参数<br>
	 * 2.得到传递的参数
	 * 
	 */
	protected abstract void initVariable();

	/**
	 * 设置标题中的视图<br>
	 * 
	 * setAction（点击事件）<br>
	 * setInfo(设置信息)<br>
	 * setStyle(设置样式:背景色,字体,大小)
	 * 
	 */
	protected abstract void setTitleViews();

	/**
	 * 初始化详情中的视图,并加载或设置相关信息
	 */
	protected abstract void setViews();


}
