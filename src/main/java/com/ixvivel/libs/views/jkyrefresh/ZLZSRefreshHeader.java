/*
 * A pull-to-refresh header whose circular progress fills as the user pulls and spins while a
 * refresh runs. The container is inflated, added at height 0, and grown through setVisibleHeight.
 * A one-shot layout listener stores the content's height as the full-pull distance.
 * onHeaderHeightChange turns the pulled height into a capped percentage for the circle, and
 * onStateChange switches the hint text and the spin. setHideRefreshText can blank every hint text.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.zlzs.R;

/**
 * NewApi is suppressed because the API 16 listener removal is guarded by an SDK check.
 */
@SuppressLint("NewApi")
public class ZLZSRefreshHeader extends LinearLayout implements PullListHeader {

	private View containerView;
	private View contentView;
	private CircleProgress mCircleProgress;
	private Animation circleAnim;
	private TextView refreshIndicatorView;

	private Animation upAnim;
	private Animation downAnim;

	private static final int ROTATE_ANIM_DURATION = 180;
	private PullListHeader.State mState = PullListHeader.State.STATE_NORMAL;
	/**
	 * Zero before the first layout pass; onHeaderHeightChange checks for this before dividing.
	 */
	private int contentViewHeight;

	private String pushRefresh = "下拉刷新";
	private String readyRefresh = "松开刷新";
	private String refreshing = "正在刷新";
	private String refreshComplete = "刷新成功";

	public ZLZSRefreshHeader(Context context) {
		super(context);
		initView(context);
	}

	public ZLZSRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		containerView = LayoutInflater.from(context).inflate(R.layout.common_view_circle_refreshing_header, null);
		contentView = containerView.findViewById(R.id.rl_header_content);
		mCircleProgress = (CircleProgress) containerView.findViewById(R.id.circle_progress);
		refreshIndicatorView = (TextView) containerView.findViewById(R.id.tv_header_hint);

		// Clears any touch listener set on the container.
		containerView.setOnTouchListener(null);

		// The header starts collapsed at height 0.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		addView(containerView, lp);
		// Keeps the container at the bottom edge if the header is taller.
		setGravity(Gravity.BOTTOM);

		// Rotations between 0 and -180 degrees over ROTATE_ANIM_DURATION. Fill-after holds the
		// final angle once each one ends.
		upAnim = new RotateAnimation(0, -180, 
				RotateAnimation.RESTART, 0.5f, RotateAnimation.RESTART, 0.5f);
		upAnim.setDuration(ROTATE_ANIM_DURATION);
		upAnim.setFillAfter(true);
		downAnim = new RotateAnimation(-180, 0, 
				RotateAnimation.RESTART, 0.5f, RotateAnimation.RESTART, 0.5f);
		downAnim.setDuration(ROTATE_ANIM_DURATION);
		downAnim.setFillAfter(true);
		
		// The loaded rotation is made linear so the circle spins at an even speed while
		// refreshing.
		circleAnim = AnimationUtils.loadAnimation(context, R.anim.refreshing_progress_bar_rotate);
		LinearInterpolator lir = new LinearInterpolator();
		circleAnim.setInterpolator(lir);

		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Captured once, on the first layout, after which the listener unregisters
						// itself. The pre-16 method name is used on older SDKs.
						contentViewHeight = contentView.getHeight();
						if (Build.VERSION.SDK_INT < 16) {
							getViewTreeObserver().removeGlobalOnLayoutListener(
									this);
						} else {
							getViewTreeObserver().removeOnGlobalLayoutListener(
									this);
						}
					}
				});
	}

	@Override
	public void setVisibleHeight(int height) {
		// Negative input becomes 0, for example -40 gives a collapsed header.
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) containerView
				.getLayoutParams();
		lp.height = height;
		containerView.setLayoutParams(lp);
	}

	@Override
	public int getVisibleHeight() {
		return containerView.getHeight();
	}

	@Override
	public void onStateChange(PullListHeader.State state) {
		// Ignoring a repeated state stops the spin from restarting on every move event.
		if (mState != state) {
			switch (state) {
			case STATE_NORMAL:
				refreshIndicatorView.setText(pushRefresh);
				break;
			case STATE_READY_TO_REFRESH:
				if (mState != PullListHeader.State.STATE_READY_TO_REFRESH) {
					refreshIndicatorView.setText(readyRefresh);
				}
				break;
			case STATE_REFRESH_ING:
				// The spin runs until STATE_REFRESH_COMPLETE clears it.
				mCircleProgress.startAnimation(circleAnim);
				refreshIndicatorView.setText(refreshing);
				break;
			case STATE_REFRESH_COMPLETE:
				mCircleProgress.clearAnimation();
				// Completion stops the spin and shows the completion text.
				refreshIndicatorView.setText(refreshComplete);
				break;
			}
			mState = state;
		}
	}

	@Override
	public View getView() {
		return ZLZSRefreshHeader.this;
	}

	@Override
	public int getRefreshHeight() {
		return contentViewHeight;
	}

	@Override
	public void enableRefresh(boolean enable) {
		if (enable) {
			containerView.setVisibility(View.VISIBLE);
		} else {
			containerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onHeaderHeightChange(int height) {
		// Multiplying before dividing keeps integer precision. With a refresh height of 200, a
		// pull of 150 gives 150*100/200 = 75, while 150/200*100 would give 0. A refresh height of
		// 0 leaves progress at 0 and avoids division by zero.
		int progress = 0;
        if (getRefreshHeight() > 0) {
            progress = (height * 100 / getRefreshHeight());
        }
        // Caps the value at 94, so a pull of 250 against 200 gives 125, which becomes 94.
        progress = (progress > 94 ? 94 : progress);
        mCircleProgress.setMainProgress(progress);
	}

	@Override
	public void setHideRefreshText(boolean hide) {
		// Blanks every hint text, and they stay blank until setRefreshTipsText is called. false
		// leaves the texts unchanged.
		if (hide) {
			pushRefresh = "";
			readyRefresh = "";
			refreshing = "";
			refreshComplete = "";
		}
	}

	/**
	 * Replaces all four texts, including any blanked by setHideRefreshText. The visible hint
	 * updates only at the next state change.
	 */
	public void setRefreshTipsText(String pushRefresh, String readyRefresh, String refreshing, String refreshComplete) {
		this.pushRefresh = pushRefresh;
		this.readyRefresh = readyRefresh;
		this.refreshing = refreshing;
		this.refreshComplete = refreshComplete;
	}
}
