/*
 * Rotates a view 180 degrees around the Y axis over 500 ms, pivoting on a given center. It passes
 * each interpolated time to an optional listener, so callers can swap the visible face near the
 * midpoint. state is only stored for callers to read and write; the animation itself never reads
 * it.
 */
package com.ts.zlzs.download.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * <p>功能描述：任务条目绕 Y 轴翻转 180 度(下载面/删除面切换), 翻转过程中报告插值时间<p>
 */
public class FlipAnimation extends Animation {
    private final float centerX;
    private final float centerY;
    /** true: 正面(下载面)朝前 */
    private boolean state;
    private Camera camera;
    private InterpolatedTimeListener listener;

    public FlipAnimation(float centerX, float centerY, boolean state) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.state = state;
        setDuration(500);
    }

    public interface InterpolatedTimeListener {
        void interpolatedTime(float interpolatedTime);
    }

    public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
        this.listener = listener;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // A new Camera is created on each initialize, so applyTransformation depends on initialize
        // having run first.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (listener != null) {
            listener.interpolatedTime(interpolatedTime);
        }
        // 过半后换成另一面, 角度回到 -90..0, 内容不镜像
        float degrees = 180 * interpolatedTime;
        if (interpolatedTime > 0.5f) {
            // For example, at 0.75 the angle is 135, which is shifted to -45.
            degrees -= 180;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Together with the next line, this moves the pivot to the given center: translate to the
        // origin, rotate, then translate back.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
