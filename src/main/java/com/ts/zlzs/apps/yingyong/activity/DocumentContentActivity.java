/*
 * Shows one document from a content database: its title, publish time, author and body. It also
 * answers favourite checks keyed by the document id. loadIntentExtras adds the time and id to the
 * fields the base class reads, then builds the ContentEntity that describes this document.
 * setupViews calls startLoading. loadContent then reads the body and author and sends 0 on
 * success, or 1 when the database is unavailable or returns nothing. onDbTypeLoaded handles those
 * two codes by filling the views, or by showing an error and leaving.
 */
package com.ts.zlzs.apps.yingyong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.apps.yingyong.bean.ContentEntity;
import com.ts.zlzs.apps.yingyong.db.ContentDbHelper;
import com.ts.zlzs.apps.yingyong.db.FavoriteManager;
import com.ts.zlzs.utils.AppUtils;
import com.ts.zlzs.utils.DateUtil;
import com.ts.zlzs.utils.TextUtil;

public class DocumentContentActivity extends BaseContentActivity {
	// 正文
	private String content = "";
	// 作者
	private String author = "";
	// 内容的唯一ID
	private int dbId = 0;
	// 发布时间
	private long time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yingyong_document_content_layout);
		showLoading();
		setupViews();
	}

	@Override
	public void loadIntentExtras() {
		super.loadIntentExtras();

		time = getIntent().getLongExtra("time", 0);
		dbId = getIntent().getIntExtra("dbId", -1);
		if (dbId == -1) {
			showShortToastRes(R.string.data_maintaining);
			goBack();
		} else {
			// The document id fills both id arguments, and the publish time is passed as a string.
			dbEntity= new ContentEntity(dbId, dbId, dbName, title, String.valueOf(time));
		}
	}

	@Override
	public void showTitle() {
		titleText.setText(title);
		titleRightButton.setVisibility(View.GONE);
	}

	@Override
	public void setupViews() {
		startLoading();
	}

	/**
	 * Left empty, so this screen adds no name header to the list.
	 */
	@Override
	protected void addNameHeader(ExpandableListView listView) {

	}

	private void fillViews() {
		float textSize = AppUtils.getTextSize(this);

		TextView tvTitle = (TextView) findViewById(R.id.activity_yingyong_document_content_tv_title);
		TextView tvTime = (TextView) findViewById(R.id.activity_yingyong_document_content_tv_time);
		TextView tvAuthor = (TextView) findViewById(R.id.activity_yingyong_document_content_tv_author);
		// Sizes change only above 2, so textSize-2 stays positive. For example, 16 gives a title
		// of 18 and time and author of 14.
		if (textSize > 2) {
			tvTitle.setTextSize(textSize + 2);
			tvTime.setTextSize(textSize - 2);
			tvAuthor.setTextSize(textSize - 2);
		}

		tvTitle.setText(title);
		tvTime.setText(this.getString(R.string.yingyong_document_publish_time)
				+ DateUtil.formatDate(time));
		tvAuthor.setText(this
				.getString(R.string.yingyong_document_publish_author) + author);

		LinearLayout layout = (LinearLayout) findViewById(R.id.activity_yingyong_document_body_layout);
		// The body goes to the layout with <img> and </img> as the markers around image parts.
		adapterHelper.fillContent(layout, content, "<img>", "</img>", true);
	}

	@Override
	protected boolean checkFavoriteSaved() {
		// dbId is passed twice, the same pairing used for the ContentEntity.
		return FavoriteManager.getInstance(this).isSaved(dbId, dbId, dbName);
	}

	@Override
	protected boolean checkFavoriteExists() {
		return FavoriteManager.getInstance(this).exists(dbId, dbId, dbName);
	}

	@Override
	protected void loadContent() {
		if (ContentDbHelper.isAvailable(dbPath)) {
			dbHelper = new ContentDbHelper(dbPath);
			// Index 0 of the result is the body and index 1 is the author. A null result counts as
			// a load failure.
			String[] cAcontent = dbHelper.getDocumentContent();
			dbHelper.close();

			if (cAcontent != null) {
				// Only the body goes through TextUtil.formatContent. The author is shown as read.
				content = TextUtil.formatContent(cAcontent[0]);
				author = cAcontent[1];
				sendMessage(0);
			} else
				sendMessage(1);
		} else {
			sendMessage(1);
		}
	}

	@Override
	protected void onDbTypeLoaded(int dbCode) {
		// Codes other than 0 and 1 are ignored.
		if (dbCode == 0) {
			hideLoading();
			fillViews();
		} else if (dbCode == 1) {
			showShortToastRes(R.string.yingyong_db_parse_data_error);
			super.goBack();
		}
	}
}
