/*
 * Provides the header view that the pull-to-refresh layout drives through its IHeaderView
 * callbacks. As the user pulls down, the pull fraction becomes a CircleProgress value and the hint
 * switches at the release threshold. startAnim spins the progress and shows the refreshing text.
 * onFinish waits 1500 ms, stops the spin, shows the success text and then calls the layout back,
 * so closing the header waits on that delay. setRefreshTipsText can replace the four hint texts.
 */
package com.ts.zlzs.views.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.libs.views.jkyrefresh.CircleProgress;
import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;
import com.ts.zlzs.R;

public class RefreshHeader extends LinearLayout implements IHeaderView {

    private Animation rotateAnim;

    private TextView hintView;
    private CircleProgress progressView;

    private String pullDownText = "下拉刷新";
    private String releaseText = "松开刷新";
    private String refreshingText = "正在刷新";
    private String refreshSuccessText = "刷新成功";

    public RefreshHeader(Context context) {
        super(context);
        initView(context);
    }

    public RefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_view_circle_refreshing_header, null);
        progressView = (CircleProgress) view.findViewById(R.id.circle_progress);
        hintView = (TextView) view.findViewById(R.id.tv_header_hint);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rotateAnim = AnimationUtils.loadAnimation(context, R.anim.refreshing_progress_bar_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnim.setInterpolator(lin);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        // The value is truncated toward zero and capped at 94. For example, 0.5 gives 50, 0.999
        // gives 99 and then 94, and 1.3 gives 130 and then 94. abs lets a negative fraction map
        // the same way.
        int value = (int) Math.abs(100 * fraction);
        value = value > 94 ? 94 : value;
        progressView.setMainProgress(value);
        // Exactly 1.0 counts as past the threshold and shows the release text.
        if (Math.abs(fraction) >= 1.0f) {
            hintView.setText(releaseText);
        }
        if (Math.abs(fraction) < 1.0f) {
            hintView.setText(pullDownText);
        }
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        progressView.startAnimation(rotateAnim);
        hintView.setText(refreshingText);
    }

    @Override
    public void onFinish(final OnAnimEndListener callBack) {
        // The callback runs only after the 1500 ms delay, on the UI thread, and callBack must be
        // non-null or run throws.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing the animation stops the rotation but leaves the progress at the last
                // value set while pulling.
                progressView.clearAnimation();
                hintView.setText(refreshSuccessText);
                callBack.onAnimEnd();
            }
        }, 1500);
    }

    @Override
    public void reset() {

    }

    /**
     * 设置四个状态的提示文字
     */
    public void setRefreshTipsText(String pullDownText, String releaseText, String refreshingText, String refreshSuccessText) {
        // The new texts take effect at the next callback that sets the hint, not right away.
        this.pullDownText = pullDownText;
        this.releaseText = releaseText;
        this.refreshingText = refreshingText;
        this.refreshSuccessText = refreshSuccessText;
    }
}
