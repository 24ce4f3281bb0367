/*
 * Shows one content item from a local article database as expandable sections. onCreate sets the
 * layout and calls setViews, which shows a loading state and starts the load. loadContent opens
 * the database, calls readSections to fill chineseNames and contentList, closes the database, and
 * posts 0 on success or 1 on failure. onDbTypeLoaded then either builds the list or shows a toast
 * and leaves. Subclasses change only readSections, so the open, close and report steps stay
 * shared.
 */
package com.ts.zlzs.apps.yingyong.activity;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.ixvivel.libs.util.KeyboardUtils;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.forum.FavoriteRecord;
import com.ts.zlzs.database2.ArticleDatabase;
import com.ts.zlzs.database2.UserDataStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 内容数据包中一篇内容的详情 (ExpandListActivity、ListIndexActivity 按 aid 打开): acontent 表中该篇的正文按【】拆成章节,
 * 章节标题是 amaps 表中的 id 时换成其标题; 中文名、英文名、别名在头部, 其余章节可展开. 标题栏右侧收藏/取消收藏.
 */
public class ContentDetailActivity extends BaseContentActivity {
	private ExpandableListView listView;
	protected String aid;
	protected int fid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yingyong_content_detail_layout);
		setViews();
	}

	@Override
	public void initVariable() {
		super.initVariable();
		aid = getIntent().getStringExtra("aid");
		// A missing fid extra reads as -1.
		fid = getIntent().getIntExtra("fid", -1);
	}

	@Override
	public void setViews() {
		// The favourite record is built before loading starts, with the current time in
		// milliseconds as a string.
		dbEntity = new FavoriteRecord(fid, KeyboardUtils.string2int(aid), dbName, title, String.valueOf(System.currentTimeMillis()));
		listView = (ExpandableListView) findViewById(R.id.activity_yingyong_content_detail_elv);
		showLoading();
		startLoadThread();
	}

	@Override
	protected void loadContent() {
		// A missing database file reports failure (1) without opening anything.
		if (!ArticleDatabase.checkDBIsExsit(dbPath)) {
			sendMessage(1);
			return;
		}
		dbHelper = new ArticleDatabase(dbPath);
		readSections();
		dbHelper.closeDataBase();
		// Reports failure when no section was read, so an empty item is handled like a parse
		// error.
		sendMessage(chineseNames.isEmpty() ? 1 : 0);
	}

	/** 读出各章节的标题 (chineseNames) 与正文 (contentList) */
	protected void readSections() {
		String content = dbHelper.queryContentByAid(aid);
		if (content != null) {
			splitBracketText(content, chineseNames, contentList);
		}
		// A section title that matches a key in amaps is replaced by the mapped value. Without
		// that table, no title is renamed.
		Map<String, String> maps = dbHelper.checkDBTableIsExsit("amaps") ? dbHelper.queryContentMaps()
				: new HashMap<String, String>();
		for (int i = 0; i < chineseNames.size(); i++) {
			if (maps.containsKey(chineseNames.get(i))) {
				chineseNames.set(i, maps.get(chineseNames.get(i)));
			}
		}
	}

	@Override
	protected void onDbTypeLoaded(int what) {
		dismissLoading();
		if (what == 0) {
			setupExpandableList(listView, chineseNames, contentList, false);
		} else {
			showShortToastRes(R.string.yingyong_db_parse_data_error);
			exitWithAnimation();
		}
	}

	@Override
	protected boolean checkFavoriteExists() {
		// A user who is not logged in counts as having no favourite, and the store is not queried.
		return application.isLoggedIn
				&& UserDataStore.getInstance(this).checkWhetherHavingFavorited(fid, KeyboardUtils.string2int(aid), dbName);
	}

	@Override
	protected boolean checkFavoriteSaved() {
		// Deletes the stored favourite for this fid, aid and database, and returns whether the
		// delete succeeded.
		return UserDataStore.getInstance(this).deleteOneFavorite(fid, KeyboardUtils.string2int(aid), dbName);
	}
}
