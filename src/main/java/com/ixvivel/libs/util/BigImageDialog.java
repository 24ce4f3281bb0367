/*
 * Shows images full screen in a ViewPager, loading each one with the shared ImageLoader. A bottom
 * bar holds a current/total counter and optional save and delete buttons. Constructing the dialog
 * builds the view, selects the start page and shows it at once, so callers need not call show.
 * Deletions edit a private copy of the list and report the removed index to the listener, and
 * removing the last image closes the dialog. Saving loads the current image on a background thread
 * and reports the outcome in a toast on the UI thread.
 */
package com.ixvivel.libs.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 全屏看大图：左右滑动翻页，点击图片关闭；saveDir不为空时可保存当前图片，有删除监听时可删除当前图片
 */
public class BigImageDialog extends Dialog {

	/** 删除图片的监听 */
	public interface OnItemDeleteListener {
		void onItemDel(int position);
	}

	private final Activity activity;
	private final List<String> images;
	private final String saveDir;
	private final OnItemDeleteListener deleteListener;
	private ViewPager pager;
	private TextView indexText;

	public BigImageDialog(Activity activity, String image) {
		this(activity, Collections.singletonList(image), 0, null, null);
	}

	public BigImageDialog(Activity activity, List<String> images) {
		this(activity, images, 0, null, null);
	}

	public BigImageDialog(Activity activity, String image, String saveDir, OnItemDeleteListener deleteListener) {
		this(activity, Collections.singletonList(image), 0, saveDir, deleteListener);
	}

	public BigImageDialog(Activity activity, List<String> images, int position, String saveDir,
			OnItemDeleteListener deleteListener) {
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.activity = activity;
		// The list is copied so deletions never touch the caller's list; the single-image
		// constructors pass an immutable singletonList that could not be shrunk.
		this.images = new ArrayList<String>(images);
		this.saveDir = saveDir;
		this.deleteListener = deleteListener;
		// buildView reads saveDir and deleteListener and assigns pager and indexText, so it must
		// run after the fields above are set and before the two lines below.
		setContentView(buildView());
		// Clamps the start page into range: position 7 with 3 images opens page index 2, and an
		// empty list gives 0.
		pager.setCurrentItem(Math.max(0, Math.min(position, this.images.size() - 1)));
		updateIndex();
		show();
	}

	private View buildView() {
		FrameLayout root = new FrameLayout(activity);
		root.setBackgroundColor(Color.BLACK);
		pager = new ViewPager(activity);
		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndex();
			}
		});
		root.addView(pager);

		LinearLayout bar = new LinearLayout(activity);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		indexText = newText("");
		bar.addView(indexText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (!TextUtils.isEmpty(saveDir)) {
			TextView save = newText("保存");
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveCurrent();
				}
			});
			bar.addView(save);
		}
		if (deleteListener != null) {
			TextView delete = newText("删除");
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteCurrent();
				}
			});
			bar.addView(delete);
		}
		root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	private TextView newText(String text) {
		TextView view = new TextView(activity);
		int padding = DensityUtil.dip2px(activity, 12);
		view.setPadding(padding, padding, padding, padding);
		view.setTextColor(Color.WHITE);
		view.setText(text);
		return view;
	}

	private void updateIndex() {
		// Shows the 1-based page over the count, e.g. "2/5" on the second of five images, and
		// nothing when the list is empty.
		indexText.setText(images.isEmpty() ? "" : (pager.getCurrentItem() + 1) + "/" + images.size());
	}

	/** 本地路径加上file://，网络图片原样 */
	private static String toUri(String image) {
		if (image == null) {
			return "";
		}
		return image.startsWith("/") ? "file://" + image : image;
	}

	private void saveCurrent() {
		final String uri = toUri(images.get(pager.getCurrentItem()));
		// A saveDir not starting with / falls back to the public Pictures directory, and the
		// success toast names whichever directory was used.
		final String dir = saveDir.startsWith("/") ? saveDir
				: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
		new Thread() {
			@Override
			public void run() {
				// loadImageSync blocks, hence the worker thread; a null bitmap counts as failure
				// (-1).
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri);
				final int result = bitmap == null ? -1
						: FileUtils.saveBmpToSDCard(bitmap, 100, dir, System.currentTimeMillis() + ".jpg");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToastShort(activity, result == 0 ? "图片已保存到" + dir : "图片保存失败");
					}
				});
			}
		}.start();
	}

	private void deleteCurrent() {
		int position = pager.getCurrentItem();
		// The image is removed from the local list before the listener is told, and both refer to
		// the index as it was before removal.
		images.remove(position);
		deleteListener.onItemDel(position);
		if (images.isEmpty()) {
			dismiss();
			return;
		}
		// Together with getItemPosition returning POSITION_NONE, this makes the pager rebuild its
		// pages, so the removed image's view is not shown again.
		pager.getAdapter().notifyDataSetChanged();
		updateIndex();
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Reports every page as changed so notifyDataSetChanged recreates all pages after a
			// deletion.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping any image closes the dialog.
					dismiss();
				}
			});
			ImageLoader.getInstance().displayImage(toUri(images.get(position)), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
