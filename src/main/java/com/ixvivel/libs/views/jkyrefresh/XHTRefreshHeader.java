/*
 * A pull-to-refresh header for the PullListHeader contract. The inflated container starts at
 * height 0 and is grown by setVisibleHeight as the list is pulled. A one-shot layout listener
 * records the content's measured height, and getRefreshHeight reports it as the pull distance that
 * counts as a full pull. onStateChange changes the hint text, and between refreshing and
 * completion it runs an endless horizontal flip on the progress image.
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
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.zlzs.R;

/**
 * Lint's NewApi warning is suppressed because removeOnGlobalLayoutListener is called only behind
 * the SDK check below.
 */
@SuppressLint("NewApi")
public class XHTRefreshHeader extends LinearLayout implements PullListHeader {

	private View containerView;
	private View contentView;
	private ImageView mCircleProgress;
	private Animation flipAnim;
	private TextView refreshIndicatorView;

	private static final int ROTATE_ANIM_DURATION = 180;
	/**
	 * onStateChange ignores a state equal to this one, so a first call with STATE_NORMAL leaves
	 * the layout's own hint text in place.
	 */
	private PullListHeader.State mState = PullListHeader.State.STATE_NORMAL;
	/**
	 * Stays 0 until the first layout pass, so getRefreshHeight returns 0 before then.
	 */
	private int contentViewHeight;

	private String pushRefresh = "下拉刷新";
	private String readyRefresh = "松开刷新";
	private String refreshing = "正在刷新";
	private String refreshComplete = "刷新完成";

	public XHTRefreshHeader(Context context) {
		super(context);
		initView(context);
	}

	public XHTRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		containerView = LayoutInflater.from(context).inflate(R.layout.view_xht_refreshing_header, null);
		contentView = containerView.findViewById(R.id.rl_header_content);
		mCircleProgress = (ImageView) containerView.findViewById(R.id.circle_progress);
		refreshIndicatorView = (TextView) containerView.findViewById(R.id.tv_header_hint);

		// Height 0 makes the header start fully collapsed until setVisibleHeight grows it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		addView(containerView, lp);
		// Bottom gravity keeps the container against the header's lower edge whenever the header
		// is taller than it.
		setGravity(Gravity.BOTTOM);

		// Scaling x from 1 to -1 around the centre mirrors the image over 500 ms, and the infinite
		// repeat keeps it flipping until clearAnimation.
		flipAnim = new ScaleAnimation(1f, -1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		flipAnim.setDuration(500);
		flipAnim.setRepeatMode(Animation.RESTART);
		flipAnim.setRepeatCount(Animation.INFINITE);

		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Read once, on the first layout. The listener then removes itself, so
						// later size changes do not update the refresh height. Below API 16 the
						// older removal method name is used.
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
		// Negative heights clamp to 0, for example -30 becomes 0.
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) containerView
				.getLayoutParams();
		lp.height = height;
		containerView.setLayoutParams(lp);
	}

	@Override
	public int getVisibleHeight() {
		// Returns the laid-out height, which catches up with setVisibleHeight only after the next
		// layout pass.
		return containerView.getHeight();
	}

	@Override
	public void onStateChange(PullListHeader.State state) {
		// Repeated calls with the current state do nothing, so the flip is not restarted on each
		// move.
		if (mState != state) {
			if (state == PullListHeader.State.STATE_REFRESH_ING)
				;
			switch (state) {
			case STATE_NORMAL:
				if (mState == PullListHeader.State.STATE_READY_TO_REFRESH)
					;
				if (mState == PullListHeader.State.STATE_REFRESH_ING)
					;
				refreshIndicatorView.setText(pushRefresh);
				break;
			case STATE_READY_TO_REFRESH:
				if (mState != PullListHeader.State.STATE_READY_TO_REFRESH) {
					refreshIndicatorView.setText(readyRefresh);
				}
				break;
			case STATE_REFRESH_ING:
				// The flip keeps running until a STATE_REFRESH_COMPLETE call clears it.
				mCircleProgress.startAnimation(flipAnim);
				refreshIndicatorView.setText(refreshing);
				break;
			case STATE_REFRESH_COMPLETE:
				// Completion stops the flip but keeps the current hint text.
				mCircleProgress.clearAnimation();
				break;
			}
			mState = state;
		}
	}

	@Override
	public void onHeaderHeightChange(int height) {
		
	}

	@Override
	public View getView() {
		// The header lays itself out, so the object itself is the view to add to the list.
		return XHTRefreshHeader.this;
	}

	@Override
	public int getRefreshHeight() {
		return contentViewHeight;
	}

	@Override
	public void enableRefresh(boolean enable) {
		// GONE removes the container from layout entirely instead of only hiding it.
		if (enable) {
			containerView.setVisibility(View.VISIBLE);
		} else {
			containerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setHideRefreshText(boolean hide) {

	}

	/**
	 * Stores the texts for later transitions; the visible hint is not changed here.
	 */
	public void setRefreshTipsText(String pushRefresh, String readyRefresh, String refreshing, String refreshComplete) {
		this.pushRefresh = pushRefresh;
		this.readyRefresh = readyRefresh;
		this.refreshing = refreshing;
		this.refreshComplete = refreshComplete;
	}
}
