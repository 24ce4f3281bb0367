/*
 * A frame that stacks a centered white percentage label over a full-size image. Callers load the
 * picture through getImageView and feed download progress to setProgress.
 */
package com.ts.zlzs.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 加载中的图片: 图片上显示下载百分比, setProgress(100) 后隐藏.
 */
public class LoadingImageView extends FrameLayout {

	private final ImageView imageView;
	private final TextView progressText;

	public LoadingImageView(Context context) {
		super(context);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Added first, so the label added after it draws on top.
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progressText = new TextView(context);
		progressText.setTextColor(Color.WHITE);
		addView(progressText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setProgress(int percent) {
		progressText.setText(percent + "%");
		// Any value below 100, negatives included, keeps the label shown.
		progressText.setVisibility(percent >= 100 ? View.GONE : View.VISIBLE);
	}
}
