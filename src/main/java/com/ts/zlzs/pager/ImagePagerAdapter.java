/*
 * Pager adapter for a full-screen image viewer. Each page is an ImageFragment that gets its image
 * address through arguments and its tap callback through a field, so instantiateItem sets the
 * callback again. Each fragment registers its view with the hosting BrowseImgActivity and loads
 * the image through that activity's cache.
 */
package com.ts.zlzs.pager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ts.zlzs.activity.BrowseImgActivity;
import com.ts.zlzs.view.LoadingImageView;
import com.ts.zlzs.view.zoomimg.callback.ZoomImageCallback;

import java.util.List;

/**
 * 看大图的翻页: 每页一张图(网络地址, 或以 / 开头的本地路径), 点击图片交给 ZoomImageCallback.onImageTap().
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

	private final List<String> imageUrls;
	private final ZoomImageCallback callback;

	public ImagePagerAdapter(Context context, FragmentManager fm, List<String> imageUrls, ZoomImageCallback callback) {
		super(fm);
		this.imageUrls = imageUrls;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages instead of a crash.
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public Fragment getItem(int position) {
		ImageFragment fragment = new ImageFragment();
		Bundle args = new Bundle();
		args.putString("url", imageUrls.get(position));
		fragment.setArguments(args);
		fragment.callback = callback;
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Fragments restored from saved state are rebuilt without getItem, so their callback field
		// would stay null and taps would do nothing.
		Object item = super.instantiateItem(container, position);
		if (item instanceof ImageFragment) {
			((ImageFragment) item).callback = callback;
		}
		return item;
	}

	/** 一页: 在 BrowseImgActivity 的图片缓存中显示一张图 */
	public static class ImageFragment extends Fragment {
		ZoomImageCallback callback;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The cast fails unless the host is BrowseImgActivity, which owns the shared cache and
			// the loading views.
			BrowseImgActivity activity = (BrowseImgActivity) getActivity();
			String path = getArguments().getString("url");
			String url = path != null && path.startsWith("/") ? "file://" + path : path;
			LoadingImageView view = new LoadingImageView(activity);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.onImageTap();
					}
				}
			});
			// Only images not yet loaded start at progress 0; loaded ones skip the loading state.
			if (!activity.isImageLoaded(url)) {
				view.setProgress(0);
			}
			activity.addImageView(url, view);
			activity.getImageCache().display(view.getImageView(), url);
			return view;
		}
	}
}
