/*
 * Shows a short text message as its own window. The constructor styles a TextView and prepares
 * toast-type window layout parameters, and the setters adjust them. show() adds the view to the
 * WindowManager and schedules dismiss() after duration milliseconds on a main-looper Handler. A
 * static list records every toast that is on screen, so cancelAllSuperToasts() can remove them
 * all. Layout settings reach the window only when show() calls addView, so set them before
 * showing.
 */
package com.ixvivel.libs.views.supertoast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 不受通知权限限制的Toast：直接加到WindowManager，到时移除
 */
public class SuperToast {

	/** 动画 */
	public enum Animations {
		FADE, FLYIN, SCALE, POPUP
	}

	/** 图标位置 */
	public enum IconPosition {
		LEFT, RIGHT, TOP, BOTTOM
	}

	/** 背景 */
	public static class Background {
		public static final int BLACK = android.R.drawable.toast_frame;
	}

	private static final List<SuperToast> showingToasts = new ArrayList<SuperToast>();
	/**
	 * Bound to the main looper, so the delayed dismiss runs on the UI thread whichever thread
	 * called show().
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private final WindowManager windowManager;
	private final TextView textView;
	private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	/**
	 * Time on screen in milliseconds before the automatic dismiss.
	 */
	private int duration = 2000;
	private boolean showing;

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public SuperToast(Context context) {
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		textView = new TextView(context);
		// 12dp horizontally and half that vertically; at density 2 that is 24px and 12px.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding / 2, padding, padding / 2);
		textView.setTextColor(0xFFFFFFFF);
		textView.setGravity(Gravity.CENTER);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.TRANSLUCENT;
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		// Not focusable and not touchable, so the message takes no input and touches reach what
		// lies beneath; the screen stays on while it shows.
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// Raised 64dp above the bottom edge; setGravity() overwrites this offset.
		params.y = (int) (64 * context.getResources().getDisplayMetrics().density);
		params.windowAnimations = android.R.style.Animation_Toast;
	}

	public void setAnimations(Animations animations) {
		// POPUP and SCALE use the dialog animation; FADE, FLYIN and null use the toast animation.
		params.windowAnimations = animations == Animations.POPUP || animations == Animations.SCALE
				? android.R.style.Animation_Dialog : android.R.style.Animation_Toast;
	}

	public void setBackground(int background) {
		textView.setBackgroundResource(background);
	}

	public void setTextSize(int textSize) {
		textView.setTextSize(textSize);
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		params.gravity = gravity;
		params.x = xOffset;
		params.y = yOffset;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}

	public void setIcon(int iconRes, IconPosition iconPosition) {
		// Each call sets all four sides, with iconRes on the chosen side and 0 (no drawable) on
		// the rest, so an icon set earlier on another side is cleared.
		textView.setCompoundDrawablesWithIntrinsicBounds(iconPosition == IconPosition.LEFT ? iconRes : 0,
				iconPosition == IconPosition.TOP ? iconRes : 0, iconPosition == IconPosition.RIGHT ? iconRes : 0,
				iconPosition == IconPosition.BOTTOM ? iconRes : 0);
	}

	public boolean isShowing() {
		return showing;
	}

	public void show() {
		windowManager.addView(textView, params);
		showing = true;
		showingToasts.add(this);
		handler.postDelayed(hideRunnable, duration);
	}

	public void dismiss() {
		// The pending auto-hide is cancelled first so a manual dismiss leaves no callback behind;
		// the showing check turns repeat calls into no-ops.
		handler.removeCallbacks(hideRunnable);
		if (showing) {
			showing = false;
			showingToasts.remove(this);
			windowManager.removeView(textView);
		}
	}

	/** 关闭所有显示中的SuperToast */
	public static void cancelAllSuperToasts() {
		// Iterates over a copy because each dismiss() removes its toast from showingToasts, which
		// would break iteration over the live list.
		for (SuperToast toast : new ArrayList<SuperToast>(showingToasts)) {
			toast.dismiss();
		}
	}
}
