/*
 * Provides the footer view that the pull-to-refresh layout drives through its IBottomView
 * callbacks for load-more. Both constructors build the view the same way: they inflate a layout,
 * keep its content container, progress view and hint text, and prepare one rotation animation.
 * While the user pulls up, the hint switches between two texts at the release threshold. startAnim
 * shows the spinning progress, and onFinish stops and hides it. hide, show and the bottom-margin
 * methods act only on the inner content container, not on this view itself.
 */
package com.ts.zlzs.views.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IBottomView;
import com.ts.zlzs.R;

public class LoadFooter extends LinearLayout implements IBottomView {
    private Animation rotateAnim;

    private TextView hintView;

    private View footerContent;
    private View progressView;

    private String loadMoreText = "加载更多";
    private String releaseLoadMoreText = "松开加载更多";
    private String loadingText = "正在加载";


    public LoadFooter(Context context) {
        super(context);
        initView(context);
    }

    public LoadFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        // The layout is inflated without a parent, so its root gets no layout params; the addView
        // call below supplies match_parent params instead.
        View view = LayoutInflater.from(context).inflate(R.layout.common_view_pull_footer,null);
        footerContent = view.findViewById(R.id.rl_footer_content);
        footerContent.setVisibility(VISIBLE);
        // The cast only works when the content's parent in the inflated layout gives it
        // LinearLayout params; any other params type throws ClassCastException here.
        LayoutParams landLp = (LayoutParams) footerContent.getLayoutParams();
        landLp.gravity = Gravity.CENTER;
        progressView = view.findViewById(R.id.iv_footer_progress);
        hintView = (TextView) view.findViewById(R.id.tv_footer_hint);
        addView(view,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The animation is loaded once and reused for every load cycle; the linear interpolator
        // keeps the rotation speed even.
        rotateAnim = AnimationUtils.loadAnimation(context, R.anim.refreshing_progress_bar_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnim.setInterpolator(lin);

    }


    @Override
    public void onPullingUp(float fraction, float maxHeadHeight, float headHeight) {
        // The spinner stays hidden while pulling, so it only appears after startAnim.
        progressView.setVisibility(View.INVISIBLE);
        // fraction reaches 1 once the pull passes the trigger distance. For example, 1.2 shows the
        // release text and 0.5 shows the load-more text. Exactly 1.0 counts as released, and abs
        // makes a negative fraction behave the same way.
        if (Math.abs(fraction) >= 1.0f) {
            hintView.setText(releaseLoadMoreText);
        }
        if (Math.abs(fraction) < 1.0f) {
            hintView.setText(loadMoreText);
        }
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        hintView.setText(loadingText);
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation(rotateAnim);
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        
    }

    @Override
    public void onFinish() {
        // The hint text is left as it is; the next onPullingUp call sets it again.
        progressView.setVisibility(View.INVISIBLE);
        progressView.clearAnimation();
    }

    @Override
    public void reset() {

    }

    public void hide() {
        footerContent.setVisibility(View.GONE);
    }

    public void show() {
        footerContent.setVisibility(View.VISIBLE);
    }


    public void setBottomMargin(int height) {
        // Negative heights are ignored and leave the old margin in place; zero is accepted.
        if (height < 0) return;
        LayoutParams lp = (LayoutParams) footerContent.getLayoutParams();
        lp.bottomMargin = height;
        footerContent.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) footerContent.getLayoutParams();
        return lp.bottomMargin;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * The cast requires that iv_footer_progress be an ImageView in the layout.
     */
    public ImageView getProgressCircleView() {
        return (ImageView) progressView;
    }

    /**
     * 设置中间的加载提示文字
     */
    public void setLoadMoreTipsText(String loadMoreText, String releaseLoadMoreText, String loadingText) {
        // Changing the texts does not update the text on screen; the new values show up at the
        // next pull or load.
        this.loadMoreText = loadMoreText;
        this.releaseLoadMoreText = releaseLoadMoreText;
        this.loadingText = loadingText;
    }
}
