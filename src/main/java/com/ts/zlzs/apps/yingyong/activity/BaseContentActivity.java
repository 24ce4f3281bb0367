/*
 * Base screen for one content entry. It reads the title and database info from the Intent, manages
 * the favorite star in the title bar, and builds an expandable section list. Subclasses implement
 * loadContent, which runs on a new background thread from startLoadThread. They call sendMessage
 * to pass an integer to onDbTypeLoaded, which runs on the main thread through ContentHandler.
 * setupExpandableList first drops blank or excluded sections. It then moves the name entries from
 * chineseNames and contentList into a header view and finally sets the adapter.
 */
package com.ts.zlzs.apps.yingyong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.activity.BrowseImgActivity;
import com.ts.zlzs.ui.index.ContentViewBuilder;
import com.ts.zlzs.apps.yingyong.adapter.ContentExpandableAdapter;
import com.ts.zlzs.database2.ArticleDatabase;
import com.ts.zlzs.database2.UserDataStore;
import com.ts.zlzs.bean.forum.FavoriteRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 内容详情页的基类
 * 
 */
@SuppressLint("HandlerLeak")
public abstract class BaseContentActivity extends BaseZlzsLoadingActivity {
	/**
	 * 标题
	 */
	protected String title = "";
	/**
	 * 文件名
	 */
	protected String dbName = "";
	/**
	 * 字典类型
	 */
	protected int dbType = -1;
	/**
	 * 文件的路径
	 */
	protected String dbPath = "";
	protected ArticleDatabase dbHelper = null;
	/**
	 * Passed to the favorites store when adding. Subclasses must set it before the user can add a
	 * favorite.
	 */
	protected FavoriteRecord dbEntity = null;
	/**
	 * 是否在收藏中
	 */
	protected boolean isFavorite = false;
	/**
	 * chineseNames and contentList are parallel lists: entry i of one belongs to entry i of the
	 * other. addNameHeader removes entries from both at the same index to keep them aligned.
	 */
	protected List<String> chineseNames = null;
	protected List<String> contentList = null;

	protected ContentViewBuilder adapterHelper = null;
	protected LayoutInflater inflater = null;

	protected List<String> englishNames = null;

	@Override
	public void initVariable() {
		super.initVariable();

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		dbName = intent.getStringExtra("dbName");
		dbType = intent.getIntExtra("dbType", -1);
		dbPath = intent.getStringExtra("dbPath");

		chineseNames = new ArrayList<String>();
		contentList = new ArrayList<String>();
		inflater = LayoutInflater.from(this);
		// The builder receives dbPath as read from the Intent, which may be null if the extra is
		// missing.
		adapterHelper = new ContentViewBuilder(this, inflater, this, dbPath);
	}

	/**
	 * RESULT_OK is set only when the entry is not a favorite on exit. Otherwise the result stays
	 * at the Activity default.
	 */
	protected void goBack() {
		if (!isFavorite) {
			setResult(RESULT_OK);
		}
		exitWithAnimation();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Any clicked ImageView must carry an Integer tag giving its index in the builder's image
		// URL list. Another tag type makes the cast throw.
		if (v instanceof ImageView) {
			// 点击图片处理
			int imgIndex = (Integer) v.getTag();
			Intent intent = new Intent(this, BrowseImgActivity.class);
			intent.putStringArrayListExtra("img", (ArrayList<String>) adapterHelper.getImageUrlList());
			intent.putExtra("position", imgIndex);
			intent.putExtra("loadLocalImage", true);
			startActivity(intent);
		} else {
			switch (v.getId()) {
			case R.id.title_iv_left:
				goBack();
				break;
			case R.id.title_tv_right:
				toggleFavorite();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The icon and flag change only when the store operation reports success. A failed add or
	 * remove changes nothing and shows no toast.
	 */
	protected void toggleFavorite() {
		Resources res = getResources();
		Drawable d = null;
		if (isFavorite) {
			if (checkFavoriteSaved()) {
				d = res.getDrawable(R.drawable.bg_btn_collect_normal_new);
				d.setBounds(0, 0, 42, 42); // 必须设置图片大小,否则不显示
				titleRightText.setCompoundDrawables(null, null, d, null);
				isFavorite = false;
				showShortToastRes(R.string.title_favorite_cancle);
			}
		} else {
			boolean result = UserDataStore.getInstance(this).addOneFavotite(dbEntity);
			if (result) {
				d = res.getDrawable(R.drawable.bg_btn_collect_cancel_normal_new);
				d.setBounds(0, 0, 42, 42);// 必须设置图片大小,否则不显示
				titleRightText.setCompoundDrawables(null, null, d, null);
				isFavorite = true;
				showShortToastRes(R.string.title_favorite_suceess);
			}
		}
	}

	@Override
	public void setTitleViews() {
		titleText.setText(title);
		// The flag is read from the subclass's existence check each time the title views are set
		// up.
		isFavorite = checkFavoriteExists();

		Drawable d = null;
		Resources res = getResources();
		if (isFavorite) {
			d = res.getDrawable(R.drawable.bg_btn_collect_cancel_normal_new);
			d.setBounds(0, 0, 42, 42);// 必须设置图片大小,否则不显示
			titleRightText.setCompoundDrawables(null, null, d, null);
		} else {
			d = res.getDrawable(R.drawable.bg_btn_collect_normal_new);
			d.setBounds(0, 0, 42, 42); // 必须设置图片大小,否则不显示
			titleRightText.setCompoundDrawables(null, null, d, null);
		}
	}

	/**
	 * 初始化可展开ListView
	 * 
	 * @param expandableListView
	 * @param titles
	 * @param contents
	 */
	protected void setupExpandableList(ExpandableListView expandableListView, List<String> titles, List<String> contents, boolean isEnglish) {
		// 移除空白的部分章节
		removeBlankItems(titles, contents);
		// removeBlankItems filters the titles and contents passed in, but addNameHeader reads the
		// chineseNames and contentList fields. The header picks up names from those fields only.
		addNameHeader(expandableListView);
		// 显示章节列表
		expandableListView.setAdapter(new ContentExpandableAdapter(this, adapterHelper, titles, contents, isEnglish));
	}

	/**
	 * 添加头部信息
	 */
	protected void addNameHeader(ExpandableListView listView) {
		// Each variable keeps the value of the lowest-index entry whose key contains the matching
		// label, because the loop runs downward and overwrites.
		String zwm = null;
		String ywm = null;
		String bm = null;

		int size = chineseNames.size();
		String zwmString = getString(R.string.yingyong_content_zwm);
		String ywmString = getString(R.string.yingyong_content_ywm);
		String bmString = getString(R.string.yingyong_content_bm);

		// Walking backwards means a removal at i does not shift the indices still to be visited.
		for (int i = size - 1; i >= 0; i--) {
			String key = chineseNames.get(i);
			String value = contentList.get(i);
			if (key.contains(zwmString)) {
				chineseNames.remove(i);
				contentList.remove(i);
				zwm = value;
			}
			if (key.contains(ywmString)) {
				chineseNames.remove(i);
				contentList.remove(i);
				ywm = value;
			}
			if (key.contains(bmString)) {
				chineseNames.remove(i);
				contentList.remove(i);
				bm = value;
			}
		}

		// The header is added only if at least one of the three values is non-empty. Each empty
		// value hides its own row.
		if (!(TextUtils.isEmpty(zwm) && TextUtils.isEmpty(ywm) && TextUtils.isEmpty(bm))) {
			View view = inflater.inflate(R.layout.view_yingyong_content_head_layout, null);
			view.setOnClickListener(this);
			TextView textView1 = (TextView) view.findViewById(R.id.view_yingyong_content_head_tv_china);
			TextView textView2 = (TextView) view.findViewById(R.id.view_yingyong_content_head_tv_english);
			TextView textView3 = (TextView) view.findViewById(R.id.view_yingyong_content_head_tv_bieming);
			if (TextUtils.isEmpty(zwm)) {
				textView1.setVisibility(View.GONE);
			} else {
				textView1.setText(zwmString + "：" + zwm);
			}
			if (TextUtils.isEmpty(ywm)) {
				textView2.setVisibility(View.GONE);
			} else {
				textView2.setText(ywmString + "：" + ywm);
			}
			if (TextUtils.isEmpty(bm)) {
				textView3.setVisibility(View.GONE);
			} else {
				textView3.setText(bmString + "：" + bm);
			}
			// The header is added before setupExpandableList sets the adapter.
			listView.addHeaderView(view);
		}
	}

	/**
	 * 按【】拆分文本
	 * 
	 * @param srcText
	 * @param bracketList 【】中的标题
	 * @param contentList 各标题之后的内容
	 */
	protected void splitBracketText(String srcText, List<String> bracketList, List<String> contentList) {
		// 先把【】中间的字符串分离出来
		int seat = 0;
		// ptrList holds pairs (start, end) for each bracket match, in order, so odd indices are
		// the end of one bracket.
		List<Integer> ptrList = new ArrayList<Integer>();

		Pattern pattern = Pattern.compile("【(.+?)】");
		Matcher matcher = pattern.matcher(srcText);
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			// Drops the brackets themselves: both 【 and 】 are single characters.
			bracketList.add(srcText.substring(start + 1, end - 1));
			ptrList.add(start);
			ptrList.add(end);
		}

		// 取相邻两个【】之间的内容
		seat = ptrList.size() - 1;
		// Example: "【A】x【B】y" gives brackets A and B and ptrList [0,3,4,7], so seat = 3. The loop
		// takes substring(3,4) = "x", then the tail substring(7) = "y". The result is one content
		// entry per bracket, untrimmed.
		for (int i = 1; i < seat; i += 2) {
			contentList.add(srcText.substring(ptrList.get(i), ptrList.get(i + 1)));
		}

		// 获取最后的内容
		if (seat >= 0) {
			// With no brackets, seat is -1 and nothing is added; leading text before the first
			// bracket is always discarded.
			contentList.add(srcText.substring(ptrList.get(seat)));
		}
	}

	/**
	 * 移除空白的章节
	 * 
	 * @param titleList
	 * @param contentList
	 */
	private void removeBlankItems(List<String> titleList, List<String> contentList) {
		// Backward iteration keeps indices valid during removal. The titles are checked against
		// the ICD label, its upper-cased form held in lowCase, and an exact match on the
		// classification label.
		int size = titleList.size();
		String icdh = getString(R.string.yingyong_content_icdh);
		String lowCase = icdh.toUpperCase();
		String flh = getString(R.string.yingyong_content_flh);
		for (int i = size - 1; i >= 0; i--) {
			String key = titleList.get(i);
			String value = contentList.get(i);
			/* 过滤掉ICD相关项、分类号项以及内容为空的项 */
			if (key.contains(icdh) || key.contains(lowCase) || flh.equals(key) || TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
				titleList.remove(i);
				contentList.remove(i);
			}
		}
	}

	/**
	 * Every call starts a new thread, so two calls run loadContent concurrently.
	 */
	protected void startLoadThread() {
		new Thread(new LoadRunnable()).start();
	}

	protected void sendMessage(int msgWhat) {
		handler.sendEmptyMessage(msgWhat);
	}

	/**
	 * Created with the instance and bound to the main looper, so sendMessage can be called from
	 * the load thread as soon as the activity exists.
	 */
	private final Handler handler = new ContentHandler(this);

	private class LoadRunnable implements Runnable {

		@Override
		public void run() {
			loadContent();
		}

	}

	protected abstract void loadContent();

	protected abstract void onDbTypeLoaded(int dbType);

	/**
	 * 校验收藏文件是否存在
	 * 
	 * @return
	 */
	protected abstract boolean checkFavoriteExists();

	/**
	 * 取消收藏，返回是否成功
	 * 
	 * @return
	 */
	protected abstract boolean checkFavoriteSaved();

	/** 加载线程的结果 (sendMessage 的 what) 交给 onDbTypeLoaded */
	private static class ContentHandler extends Handler {
		/**
		 * Holds a strong reference to the activity, so a message still queued after finish is
		 * delivered to that activity.
		 */
		private final BaseContentActivity activity;

		ContentHandler(BaseContentActivity activity) {
			super(android.os.Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// The message's what value is passed on as the dbType argument.
			activity.onDbTypeLoaded(msg.what);
		}
	}
}
