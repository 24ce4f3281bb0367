/*
 * Feeds a ViewPager one ImageView per ad. Each page is built on demand and loads its picture
 * through Universal Image Loader. A click on a page is forwarded to the listener with that ad and
 * its position.
 */
package com.ts.zlzs.apps.luntan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.apps.yingyong.bean.AdBean;

import java.util.List;

/**
 * 论坛版区头部的广告轮播: 每页一张广告图, 点击交给 LuntanAdClickListener.
 */
public class LuntanAdBannerAdapter extends PagerAdapter {

	public interface LuntanAdClickListener {
		void onAdClick(AdBean ad, int position);
	}

	private final Context context;
	private final List<AdBean> ads;
	private final LuntanAdClickListener listener;

	public LuntanAdBannerAdapter(Context context, List<AdBean> ads, LuntanAdClickListener listener) {
		this.context = context;
		this.ads = ads;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// The ad list is held by reference, so changes to it need notifyDataSetChanged on this
		// adapter.
		return ads.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so a page matches its key only
		// by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// A fresh ImageView is created for every page, and destroyItem removes it from the
		// container again.
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setContentDescription(ads.get(position).title);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured for each page, so the listener gets the ad this page was
				// created for.
				listener.onAdClick(ads.get(position), position);
			}
		});
		ImageLoader.getInstance().displayImage(ads.get(position).imageUrl, imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
