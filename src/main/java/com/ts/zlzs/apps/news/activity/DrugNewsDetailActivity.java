/*
 * Loads one drug news item, named by the "id" intent extra, with a single GET request. It then
 * parses the item and fills the title, date, text and optional image before revealing the content
 * layout. The content stays hidden until parsing succeeds, and a parse failure shows a toast and
 * closes the screen. The image cache is paused and resumed with the activity.
 */
package com.ts.zlzs.apps.news.activity;

import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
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
import com.ts.zlzs.apps.news.bean.NewsDetailBean;
import com.ixvivel.libs.util.TimeUtil;

import org.json.JSONException;

public class DrugNewsDetailActivity extends BaseZlzsLoadingActivity {
	private ViewGroup contentLayout;
	private TextView titleView, timeView,contentView;
	private ImageView imageView;
	private NewsDetailBean detail;
	private String newsId;
	ImageCache imageLoader;
	boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_drugnews_detail_layout);
		setViews();
		sendRequest(0);
	}

	@Override
	public void initVariable() {
		newsId = getIntent().getStringExtra("id");
		// This image cache also serves onResume and onPause, so it must be set before they run.
		imageLoader = ImageCacheManager.getInstance(this).getCache("img_big");
	}

	@Override
	public void setTitleViews() {
		titleText.setText(R.string.drugnews_detail);
		titleRightText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setViews() {
		contentLayout = (ViewGroup) findViewById(R.id.activity_drug_news_detail_vg_content);
		// Hidden until showDataView has parsed and filled every field.
		contentLayout.setVisibility(View.GONE);

		titleView = (TextView) findViewById(R.id.activity_drugnews_detail_tv_title);

		imageView = (ImageView) findViewById(R.id.activity_drugnews_detail_iv_img);

		contentView = (TextView) findViewById(R.id.activity_drugnews_detail_tv_content);
		// Adds 20 pixels of bottom padding, with left, top and right set to zero.
		contentView.setPadding(0, 0, 0, 20);
		
		timeView = (TextView) findViewById(R.id.activity_drugnews_detail_tv_time);
	}

	@Override
	protected void showDataView(int requestMode, String data) {
		super.showDataView(requestMode, data);
		try {
			detail = NewsDataManager.getInstance().parseNewsDetail(data);

			titleView.setText(detail.title);
			timeView.setText("日期: "+TimeUtil.formatPhotoDate(detail.time));
			contentView.setText(detail.content);
			// Without an image URL the picture view is removed from the layout instead of showing
			// a placeholder.
			if (!TextUtils.isEmpty(detail.imageUrl)) {
				imageLoader.display(imageView, detail.imageUrl, R.drawable.ic_default_img_big);
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}

			hideHintView();
			contentLayout.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
			showShortToastRes(R.string.data_maintaining);
			exitWithAnimation();
		}
	}

	@Override
	public void sendRequest(int requestMode, Object... params) {
		super.sendRequest(requestMode, params);
		// Only one detail request runs at a time; a tap on the retry button sends again only once
		// requestFlags[0] has been cleared.
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			showLoading();
			HttpParams requestParams = new HttpParams();
			requestParams.put("type", "flash");
			// Logged-in users send their uid; everyone else sends "0".
			requestParams.put("uid", ZlzsApplication.instance.isLoggedIn ? ZlzsApplication.instance.userInfo.uid : "0");
			requestParams.put("id", newsId);

			HttpClient.get("https://app.example/zlzs/v7/safe/show/", requestParams, 0, this);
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
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the image cache in step with the activity lifecycle, together with onPause.
		imageLoader.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageLoader.pause();
	}
}
