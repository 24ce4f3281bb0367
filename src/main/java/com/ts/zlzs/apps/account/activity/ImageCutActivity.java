/*
 * Avatar crop screen. initVariable takes bmp out of AppCache.dataCache and finishes at once if it
 * is absent. The right title button crops the centered square, writes it as a JPEG into the cache
 * directory, puts the image and path back in dataCache and returns RESULT_OK.
 */
package com.ts.zlzs.apps.account.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ts.zlzs.BaseZlzsActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.config.AppCache;
import com.ts.zlzs.download.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪: 显示 AppCache.dataCache 中的 "bmp", 按"完成"裁出中间的正方形,
 * 存为图片文件, 把文件路径 "path" 和裁出的图 "retBmp" 放回 dataCache 后返回.
 */
public class ImageCutActivity extends BaseZlzsActivity {
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_image_cut_layout);
		setViews();
	}

	@Override
	public void initVariable() {
		// remove rather than get, so the bitmap is handed over once and does not stay in the
		// shared cache.
		bitmap = (Bitmap) AppCache.dataCache.remove("bmp");
		if (bitmap == null) {
			finish();
		}
	}

	@Override
	public void setTitleViews() {
		titleText.setText("裁剪头像");
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText("完成");
	}

	@Override
	public void setViews() {
		((ImageView) findViewById(R.id.activity_image_cut_iv)).setImageBitmap(bitmap);
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		if (id == R.id.title_tv_right && bitmap != null) {
			// The side is the shorter edge, offset by half the spare length. An 800x600 image
			// gives side 600, cut from x 100, y 0.
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap cut = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
					(bitmap.getHeight() - side) / 2, side, side);
			File file = new File(StorageUtils.getCachePath(this), "head_cut.jpg");
			// If the write fails, a toast is shown and the screen stays open with no result set.
			try (FileOutputStream out = new FileOutputStream(file)) {
				cut.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				showShortToast("图片保存失败");
				return;
			}
			AppCache.dataCache.put("retBmp", cut);
			AppCache.dataCache.put("path", file.getPath());
			setResult(RESULT_OK);
			finish();
		}
	}
}
