/*
 * A load-more footer that inflates its own layout and shows a hint text, plus a spinning progress
 * image while loading. setState picks the hint and the animation for one of three states. hide and
 * show collapse or restore the content view, and the bottom-margin accessors let a caller change
 * the empty space below it. The three hint texts can be replaced at any time, and a new text
 * appears at the next setState call.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.zlzs.R;

public class PullListViewFooter extends LinearLayout {

	/**
	 * Values accepted by setState; any other value falls through to the same branch as
	 * STATE_NORMAL.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View contentView;
	private View progressCircleView;
	private TextView hintView;
	private Animation circleAnimation;

	/**
	 * Default hint texts, replaced only through setLoadMoreTipsText.
	 */
	private String pushLoadMore = "加载更多";
	private String readyLoadMore = "松开加载更多";
	private String loadMoreing = "正在加载";

	public PullListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public PullListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Inflating with a null parent drops the root's XML layout attributes, so full-width
		// params are set explicitly after addView.
		View view = LayoutInflater.from(context).inflate(R.layout.common_view_pull_footer, null);
		addView(view);
		view.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// setBottomMargin and getBottomMargin cast this view's params to
		// LinearLayout.LayoutParams, so its parent in the layout must be a LinearLayout.
		contentView = view.findViewById(R.id.rl_footer_content);
		progressCircleView = view.findViewById(R.id.iv_footer_progress);
		hintView = (TextView) view.findViewById(R.id.tv_footer_hint);

		// A linear interpolator keeps the spin at constant speed instead of easing in and out each
		// cycle.
		circleAnimation = AnimationUtils.loadAnimation(context, R.anim.refreshing_progress_bar_rotate);
		LinearInterpolator lir = new LinearInterpolator();
		circleAnimation.setInterpolator(lir);
	}

	public void setState(int state) {
		// Both views are hidden and the spin stopped first, so each state starts clean and only
		// STATE_LOADING restarts the animation.
		hintView.setVisibility(View.INVISIBLE);
		progressCircleView.setVisibility(View.INVISIBLE);
		progressCircleView.clearAnimation();
		if (state == STATE_READY) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(readyLoadMore);
		} else if (state == STATE_LOADING) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(loadMoreing);
			progressCircleView.setVisibility(View.VISIBLE);

			progressCircleView.startAnimation(circleAnimation);
		} else {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(pushLoadMore);
		}
	}

	public void hide() {
		contentView.setVisibility(View.GONE);
	}

	public void show() {
		contentView.setVisibility(View.VISIBLE);
	}

	public void setBottomMargin(int height) {
		// Negative heights are ignored and the margin keeps its previous value.
		if (height >= 0) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
					.getLayoutParams();
			lp.bottomMargin = height;
			contentView.setLayoutParams(lp);
		}
	}

	public int getBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
				.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * The cast requires iv_footer_progress to be an ImageView in the layout.
	 */
	public ImageView getProgressCircleView() {
		return (ImageView) progressCircleView;
	}

	/**
	 * Only stores the texts; the visible hint changes at the next setState call.
	 */
	public void setLoadMoreTipsText(String pushLoadMore, String readyLoadMore, String loadMoreing) {
		this.pushLoadMore = pushLoadMore;
		this.readyLoadMore = readyLoadMore;
		this.loadMoreing = loadMoreing;
	}
}
