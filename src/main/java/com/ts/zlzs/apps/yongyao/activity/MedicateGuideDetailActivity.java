/*
 * Shows one medication guide by its id and lets a logged-in user add or remove it as a favorite.
 * onCreate binds the views and starts LoadGuideTask, which fetches the guide from GuideDao off the
 * UI thread and hands it to showGuide on the UI thread. The favorite state lives in
 * isFavoritesArray. It is read from FavoriteManager in initData and read again before each toggle,
 * and updateFavoriteIcon uses it to pick the title-bar icon. On exit the activity reports
 * RESULT_OK only when the guide is not a favorite.
 */
package com.ts.zlzs.apps.yongyao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.activity.UserLoginActivity;
import com.ts.zlzs.apps.yingyong.dao.FavoriteManager;
import com.ts.zlzs.apps.yongyao.dao.GuideDao;
import com.ts.zlzs.apps.yongyao.bean.FavoriteDrugBean;
import com.ts.zlzs.apps.yongyao.bean.MedicateGuide;
import com.ts.zlzs.config.AppConfig;
import com.ts.zlzs.utils.ActivityTransitionUtils;
import com.ts.zlzs.utils.AppUtils;

public class MedicateGuideDetailActivity extends
		BaseZlzsLoadingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_medicate_guide_detail_layout);
		initViews();
		// The "" argument is ignored, because loadGuide reads guideId from the field instead.
		new LoadGuideTask().execute("");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initData() {
		// Title text is two units above the user's base font size and secondary text is two below,
		// so a base of 16 gives 18 and 14.
		baseTextSize = AppUtils.getFontSize(this);
		titleTextSize = baseTextSize + 2;
		smallTextSize = baseTextSize - 2;
		intent = getIntent();
		guideId = intent.getStringExtra("gid");
		content = intent.getStringExtra("content");
		title = intent.getStringExtra("title");
		_favoriteStore = FavoriteManager.getInstance(getApplicationContext());
		// A logged-out user is never treated as having the guide favorited, so the icon starts in
		// the "add" state.
		if (AppConfig.isLoggedIn) {
			userId = AppConfig.userInfo.uid;
			// A null or empty uid is normalised to "" before it is used as the store lookup key.
			if (TextUtils.isEmpty(userId)) {
				userId = "";
			}
			isFavoritesArray = _favoriteStore.isFavorite(guideId, 3, userId);
		} else {
			isFavoritesArray = false;
		}
	}

	@Override
	public void showTitle() {
		titleText.setText(title);
		// The favorite button stays hidden until showGuide has the loaded guide.
		titleRightButton.setVisibility(View.GONE);
		updateFavoriteIcon();
	}

	@Override
	public void initViews() {
		guideContainer = (LinearLayout) findViewById(R.id.activity_medicate_guide_detail_layout_ll_conrainer);
		titleView = (TextView) findViewById(R.id.activity_medicate_guide_detail_layout_tv_title);
		authorsView = (TextView) findViewById(R.id.activity_medicate_guide_detail_layout_tv_authors);
		contentView = (TextView) findViewById(R.id.activity_medicate_guide_detail_layout_tv_content);
		provenanceView = (TextView) findViewById(R.id.activity_medicate_guide_detail_layout_tv_provenance);
		publishDateView = (TextView) findViewById(R.id.activity_medicate_guide_detail_layout_tv_publish_date);

		// These sizes are the fields that initData computes from the user's font setting.
		titleView.setTextSize(titleTextSize);
		authorsView.setTextSize(smallTextSize);
		contentView.setTextSize(baseTextSize);
		provenanceView.setTextSize(smallTextSize);
		publishDateView.setTextSize(smallTextSize);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:
			exitWithResult();
			break;
		case R.id.title_btn_right:
			// The stored state is read again right before toggling, so the flip starts from what
			// the store holds now rather than from the value read in initData.
			if (AppConfig.isLoggedIn) {
				userId = AppConfig.userInfo.uid;
				if (TextUtils.isEmpty(userId)) {
					userId = "";
				}
				isFavoritesArray = _favoriteStore.isFavorite(guideId, 3, userId);
				toggleFavorite();
			} else {
				// When the user is not logged in, the login screen opens instead and the favorite
				// state is left untouched.
				startActivity(new Intent(this, UserLoginActivity.class));
				ActivityTransitionUtils.playOpenAnimation(this);
			}
			break;
		}
	}

	@Override
	protected void exitWithResult() {
		// RESULT_OK is set only when the guide is not a favorite after the user's changes;
		// otherwise the result is left as it was.
		if (!isFavoritesArray) {
			setResult(Activity.RESULT_OK);
		}
		super.exitWithResult();
	}

	class LoadGuideTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// Runs on a background thread, and AsyncTask delivers the returned guide to
			// onPostExecute on the UI thread.
			return loadGuide(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onGuideLoaded((MedicateGuide) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		protected void onGuideLoaded(MedicateGuide result) {
			super.onPostExecute(result);
			showGuide(result);
			hideLoading();
		}

		protected MedicateGuide loadGuide(Object... params) {
			return GuideDao.getInstance("")
					.getGuide(guideId);
		}

	}

	private void showGuide(MedicateGuide medicateGuide) {
		titleRightButton.setVisibility(View.VISIBLE);
		// Only an exact empty string hides a field; any other value, null included, goes through
		// the text branch.
		if ("".equals(medicateGuide.title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(medicateGuide.title);
		}
		if ("".equals(medicateGuide.publishDate)) {
			publishDateView.setVisibility(View.GONE);
		} else {
			publishDateView.setText(String.format(getResources().getString(
					R.string.guide_publish_date), medicateGuide.publishDate));
		}
		if ("".equals(medicateGuide.authors)) {
			authorsView.setVisibility(View.GONE);
		} else {
			authorsView.setText(String.format(getResources().getString(
					R.string.guide_authors), medicateGuide.authors));
		}
		// Provenance is always hidden, whatever the guide contains.
		provenanceView.setVisibility(View.GONE);
		if ("".equals(medicateGuide.content)) {
			contentView.setVisibility(View.GONE);
		} else {
			contentView.setText(medicateGuide.content);
		}
		// Runs after the load so the icon matches isFavoritesArray once the button becomes
		// visible.
		updateFavoriteIcon();
		guideContainer.setVisibility(View.VISIBLE);

	}

	private void updateFavoriteIcon() {
		if (isFavoritesArray) {
			Drawable icon = getResources().getDrawable(
					R.drawable.bg_btn_collect_cancel_normal_new);
			// setCompoundDrawables draws nothing unless bounds are set, so each icon gets a fixed
			// 42 by 42 pixel box.
			icon.setBounds(0, 0, 42, 42);
			titleRightButton.setCompoundDrawables(null, null, icon, null);

		} else {
			Drawable icon = getResources().getDrawable(
					R.drawable.bg_btn_collect_normal_new);
			icon.setBounds(0, 0, 42, 42);
			titleRightButton.setCompoundDrawables(null, null, icon, null);
		}
	}

	protected void toggleFavorite() {
		if (isFavoritesArray) {
			// The remove call takes the type code as the string "3", while add and isFavorite take
			// the int 3. The flag and icon change only when the store reports success; a failed
			// call leaves both as they were.
			if (_favoriteStore.removeFavorite(guideId, "3")) {
				updateFavoriteIcon();
				isFavoritesArray = !isFavoritesArray;
				showShortToastRes(R.string.title_favorite_cancle);
				updateFavoriteIcon();
			}
		} else {
			// The new favorite is built from the title and content passed in the launching intent,
			// not from the loaded guide.
			FavoriteDrugBean itemData = new FavoriteDrugBean();
			itemData.id = guideId;
			itemData.title = title;
			itemData.content = content;
			itemData.extra = "";
			if (_favoriteStore.addFavorite(itemData, 3, userId)) {
				isFavoritesArray = !isFavoritesArray;
				showShortToastRes(R.string.title_favorite_suceess);
				updateFavoriteIcon();
			}
		}
	}

	/**
	 * True when the current guide is stored as a favorite for the current user; it drives the
	 * icon, the toggle direction and the exit result.
	 */
	private boolean isFavoritesArray = false;

	private LinearLayout guideContainer;
	private TextView titleView;
	private TextView authorsView;
	private TextView contentView;
	private TextView provenanceView;
	private TextView publishDateView;

	private Intent intent;
	private float titleTextSize;
	private float baseTextSize;
	private float smallTextSize;
	private FavoriteManager _favoriteStore;
	private String userId;
	private String content;
	private String guideId;
	private String title;
}
