/*
 * Shows one medicine trends article named by the "fid" extra. Two independent posts start at once:
 * mode 0 fetches the article and mode 1 fetches one ad. The article fills the title, date, text,
 * optional image and up to five recommendation links, each tagged with its fid; tapping one opens
 * this same screen again for that fid. The ad appears only when it has an image URL, and opens an
 * in-app web page only when its type is 3 and it has a URL. Errors from the ad request are not
 * shown.
 */
package com.ts.zlzs.apps.news.activity;

import com.ixvivel.http.HttpClient;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.struct2.bitmap.ImageCache;
import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.news.data.NewsDataManager;
import com.ts.zlzs.apps.news.bean.RecommendNewsItem;
import com.ts.zlzs.apps.news.bean.TrendsNewsDetailBean;
import com.ts.zlzs.apps.yingyong.bean.AdBean;
import com.ts.zlzs.apps.yingyong.manager.AdManager;
import com.ts.zlzs.ui.APPWebActivity;
import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.TimeUtil;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;

public class MedicineTrendsNewsDetailActivity extends BaseZlzsLoadingActivity {
	private ViewGroup contentLayout;
	private TextView titleView, timeView, contentView;
	private ImageView imageView;
	private ViewGroup recommendLayout;
	/**
	 * Five link slots; the four dividers sit between them.
	 */
	private TextView[] recommendViews;
	private View[] dividers;
	private ImageView adImageView;
	private List<RecommendNewsItem> recommendNews;
	private String fid;

	ImageCache imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_medicine_trends_news_detail_layout);
		setViews();
		sendRequest(0);
		// The two replies can arrive in either order and are told apart by the codes 0 and 1 in
		// showDataView.
		sendRequest(1);
	}

	@Override
	public void initVariable() {
		super.initVariable();
		fid = getIntent().getStringExtra("fid");
		if (TextUtils.isEmpty(fid)) {
			showShortToastRes(R.string.data_maintaining);
			// An empty or missing fid shows a toast and closes the screen; imageLoader is fetched
			// only for a valid fid.
			exitWithAnimation();
		} else {
			imageLoader = ImageCacheManager.getInstance(this.getApplicationContext()).getCache("img_big");
		}
	}

	@Override
	public void setTitleViews() {
		super.setTitleViews();
		titleText.setText(R.string.medicine_trends_news_detail);
		titleRightText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setViews() {
		super.setViews();
		contentLayout = (ViewGroup) findViewById(R.id.activity_medicine_trends_news_detail_vg_content);
		titleView = (TextView) findViewById(R.id.activity_medicine_trends_news_detail_tv_title);
		timeView = (TextView) findViewById(R.id.activity_medicine_trends_news_detail_tv_time);
		contentView = (TextView) findViewById(R.id.activity_medicine_trends_news_detail_tv_content);
		imageView = (ImageView) findViewById(R.id.activity_medicine_trends_news_detail_iv_pic);
		recommendLayout = (ViewGroup) findViewById(R.id.activity_medicine_trends_news_detail_ll_tip_recommend);
		recommendViews = new TextView[5];
		recommendViews[0] = (TextView) findViewById(R.id.activity_medicine_trends_news_detail_tv_recommend01);
		recommendViews[1] = (TextView) findViewById(R.id.activity_medicine_trends_news_detail_tv_recommend02);
		recommendViews[2] = (TextView) findViewById(R.id.activity_medicine_trends_news_detail_tv_recommend03);
		recommendViews[3] = (TextView) findViewById(R.id.activity_medicine_trends_news_detail_tv_recommend04);
		recommendViews[4] = (TextView) findViewById(R.id.activity_medicine_trends_news_detail_tv_recommend05);
		dividers = new View[4];
		dividers[0] = findViewById(R.id.activity_medicine_trends_news_detail_v_line1);
		dividers[1] = findViewById(R.id.activity_medicine_trends_news_detail_v_line2);
		dividers[2] = findViewById(R.id.activity_medicine_trends_news_detail_v_line3);
		dividers[3] = findViewById(R.id.activity_medicine_trends_news_detail_v_line4);

		contentLayout.setVisibility(View.GONE);
		for (int i = 0; i < 5; i++) {
			recommendViews[i].setOnClickListener(this);
		}

		adImageView = (ImageView) findViewById(R.id.activity_medicine_trends_news_detail_iv_advertisement);
	}

	@Override
	public void sendRequest(int requestMode, Object... params) {
		switch (requestMode) {
		case 0:
			// Only the article request passes through the parent sendRequest; the ad request calls
			// its loader directly.
			super.sendRequest(requestMode, params);
			loadDetail();
			break;
		case 1:
			loadAdvertisement();
			break;
		default:
			break;
		}

	}

	private void loadDetail() {
		showLoading();
		HttpParams requestParams = new HttpParams();
		requestParams.put("fid", fid);

		HttpClient.post("https://app.example/zlzs/v7/med/newshow", requestParams, 0, this);
	}

	private void loadAdvertisement() {
		HttpParams requestParams = new HttpParams();
		// Asks for a single ad, and showAdvertisement uses only the first entry in any case.
		requestParams.put("sort", "2");
		requestParams.put("limit", "1");

		HttpClient.post("https://app.example/zlzs/v7/med/advertise", requestParams, 1, this);
	}

	@Override
	protected void showDataView(int requestMode, String data) {
		super.showDataView(requestMode, data);
		switch (requestMode) {
		case 0:
			showDetail(data);
			break;
		case 1:
			showAdvertisement(data);
			break;
		}
	}

	private void showDetail(String data) {
		try {
			TrendsNewsDetailBean trendsNewsDetailBean = NewsDataManager.getInstance().parseTrendsNewsDetail(data);
			recommendNews = trendsNewsDetailBean.recommends;

			titleView.setText(trendsNewsDetailBean.title);
			timeView.setText("日期： " + TimeUtil.formatPhotoDate(trendsNewsDetailBean.time.longValue()));
			contentView.setText(trendsNewsDetailBean.content);
			if (!TextUtils.isEmpty(trendsNewsDetailBean.imageUrl)) {
				imageLoader.display(imageView, trendsNewsDetailBean.imageUrl, R.drawable.ic_default_img_big);
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}

			// At most five links are shown; 7 recommendations show 5, and 3 fill slots 0 to 2.
			int size = Math.min(recommendNews.size(), recommendViews.length);
			if (size > 0) {
				recommendLayout.setVisibility(View.VISIBLE);
				for (int index = 0; index < size; index++) {
					recommendViews[index].setVisibility(View.VISIBLE);
					// Divider i is shown together with link i, so the fifth link gets no divider;
					// 5 links show all four dividers, and 2 links show dividers 0 and 1.
					if (index < dividers.length) {
						dividers[index].setVisibility(View.VISIBLE);
					}
					recommendViews[index].setText(recommendNews.get(index).title);
					// The tag carries the fid that the default branch of onClick reads back.
					recommendViews[index].setTag(recommendNews.get(index).fid);
				}
			} else {
				recommendLayout.setVisibility(View.GONE);
			}

			hideHintView();
			contentLayout.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
			showShortToastRes(R.string.data_maintaining);
			exitWithAnimation();
		}
	}

	private void showAdvertisement(String data) {
		try {
			List<AdBean> ads = AdManager.getInstance().parseAds(data);
			// An empty ad list leaves the ad view as the layout defines it.
			if (ads.size() > 0) {
				AdBean ad = ads.get(0);
				if (!TextUtils.isEmpty(ad.imageUrl)) {
					adImageView.setVisibility(View.VISIBLE);
					imageLoader.display(adImageView, ad.imageUrl);
					// Only type 3 with a non-empty URL becomes clickable; other ads are shown
					// without a click action.
					if (ad.type == 3 && !TextUtils.isEmpty(ad.url)) {
						adImageView.setOnClickListener(new AdClickListener(this, ad));
					}
				} else {
					adImageView.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			// An ad that cannot be parsed is only logged and does not affect the article.
			e.printStackTrace();
		}
	}

	@Override
	protected void showErrorMessage(int resultCode, String errorType) {
		// Only article errors (code 0) reach the parent; ad errors are dropped.
		if (resultCode == 0) {
			super.showErrorMessage(resultCode, errorType);
		}
	}

	@Override
	public void handleNetErr(Call call, Response requestState, Exception tag, int errorType) {
		// Network failures of the ad request are ignored, so only the article can show the network
		// error view.
		if (errorType == 0) {
			super.handleNetErr(call, requestState, tag, errorType);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.net_error_btn:
			sendRequest(0);
			break;
		case R.id.title_iv_left:
			exitWithAnimation();
			break;
		default:
			// Besides the two ids above, the only views given this listener here are the five
			// recommendation links, whose tags hold a fid.
			String fid = (String) v.getTag();
			Intent intent = new Intent(this, MedicineTrendsNewsDetailActivity.class);
			intent.putExtra("fid", fid);
			startActivity(intent);
			AnimationHelper.pushLeftInAndOut(this);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageLoader.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageLoader.pause();
	}

	/** 点击网页广告: 在应用内浏览器中打开 */
	private static class AdClickListener implements View.OnClickListener {
		private final Activity activity;
		private final AdBean ad;

		AdClickListener(Activity activity, AdBean ad) {
			this.activity = activity;
			this.ad = ad;
		}

		@Override
		public void onClick(View v) {
			// The ad's URL and title are passed as the "link" and "title" extras.
			Intent intent = new Intent(activity, APPWebActivity.class);
			intent.putExtra("link", ad.url);
			intent.putExtra("title", ad.title);
			activity.startActivity(intent);
			AnimationHelper.pushLeftInAndOut(activity);
		}
	}
}
