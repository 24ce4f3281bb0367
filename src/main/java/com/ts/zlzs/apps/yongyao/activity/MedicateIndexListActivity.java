/*
 * Shows a letter-indexed list of drugs, Chinese drugs, medication guides or compatibility entries,
 * chosen by the intent's type code (1, 2, 3 or 6), and opens a detail screen when a row is tapped.
 * MedicineLoadTask queries the matching data source off the main thread. For type 1 with a letter
 * index it hands the raw cursor to MedicineCursorAdapter and starts IndexLoadTask to build the
 * side-bar index. Otherwise it reads rows into FavoriteDrugBean items, which IndexedItems sorts
 * and indexes. The background work and the main thread share the letters, letterPositions,
 * letterIndexMap, allItems and cursor fields. The side bar jumps the list to a letter, and search
 * mode reloads the list for a typed or remembered keyword.
 */
package com.ts.zlzs.apps.yongyao.activity;

import com.ixvivel.libs.util.KeyboardUtils;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.yingyong.model.ListItem;
import com.ts.zlzs.apps.yingyong.util.IndexedItems;
import com.ts.zlzs.ui.index.utils.SearchRecordHelper;
import com.ts.zlzs.apps.yongyao.adapter.MedicineCursorAdapter;
import com.ts.zlzs.apps.yongyao.adapter.MedicineListAdapter;
import com.ts.zlzs.apps.yongyao.dao.ChineseDrugDao;
import com.ts.zlzs.apps.yongyao.dao.DrugRemoteApi;
import com.ts.zlzs.apps.yongyao.dao.GuideDao;
import com.ts.zlzs.ui.index.datapack.database.PeiwuDatabase;
import com.ts.zlzs.apps.yongyao.bean.FavoriteDrugBean;
import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.codec.DataDecoder;
import com.ts.zlzs.ui.index.utils.SideBar;
import com.ts.zlzs.ui.index.datapack.MedicateDebugOrBuyActivity;
import com.ts.zlzs.ui.index.datapack.MedicateGuideDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 拼音索引列表
 * 
 */
@SuppressLint("HandlerLeak")
public class MedicateIndexListActivity extends BaseZlzsLoadingActivity
		implements AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener {
	SideBar sideBar = null;
	ListView listView = null;
	TextView hintView = null;
	/**
	 * Category code; the shown code handles 1, 2, 3 and 6, which pick the data source, the search
	 * title and the detail screen to open.
	 */
	private int type;
	/**
	 * Sort order passed only to DrugRemoteApi.queryByListId, so it matters only for type 1.
	 */
	private int sortType;
	private String title;
	private boolean isSearch = false;
	private LinearLayout noDataLayout;
	RelativeLayout searchLayout;
	private String keyword;
	/**
	 * goBack exits only while this is true; the shown code sets it only to true.
	 */
	private boolean allowBack = true;
	MedicineListAdapter adapter = null;
	/**
	 * Parallel index: letters.get(i) is a section letter whose first row is
	 * letterPositions.get(i), and letterIndexMap maps the same letter to that row for side-bar
	 * jumps.
	 */
	List<String> letters = null;
	/**
	 * The loaders clear and refill this list in place rather than replacing it, so the same list
	 * object stays in this field; letters and letterIndexMap are replaced with the sorter's
	 * objects instead.
	 */
	List<Integer> letterPositions = new ArrayList<Integer>();
	HashMap<String, Integer> letterIndexMap = new HashMap<String, Integer>();
	/**
	 * Rows handed to MedicineListAdapter; showResult refills it from allItems on the main thread.
	 */
	private List<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Filled by the loaders on the background thread.
	 */
	private List<ListItem> allItems = new ArrayList<ListItem>();
	MedicineLoadTask loadTask;
	private String medicineListId;
	/**
	 * Search-record category code that setTitleViews derives from type (9, 10, 11 or 12); it stays
	 * 0 for any other type.
	 */
	private int searchType;
	HideHintTask hideHintTask = null;
	/**
	 * Handler on the main looper, used only to post and cancel HideHintTask.
	 */
	private Handler handler = new MedicateIndexListHandler(this);

	EditText keywordsEdit;
	private Button searchButton;
	/**
	 * Result of the last MedicineLoadTask query, written on the background thread and read in
	 * showResult.
	 */
	private Cursor cursor;
	SearchRecordHelper searchHelper;
	MedicineCursorAdapter medicineAdapter;

	@Override
	public void initVariable() {
		letterIndexMap = new HashMap<String, Integer>();
		letters = new ArrayList<String>();
		Intent intent = this.getIntent();
		type = intent.getIntExtra("type", type);
		sortType = intent.getIntExtra("sortType", sortType);
		medicineListId = intent.getStringExtra("medicine_list_id");
		title = intent.getStringExtra("title");
		keyword = intent.getStringExtra("keyword");
		isSearch = intent.getBooleanExtra("isSearch", false);
		hideHintTask = new HideHintTask();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_medicate_index_list_layout);
		setViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void setTitleViews() {
		super.setTitleViews();
		if (isSearch) {
			switch (type) {
			case 1: // 用药
				searchType = 9;
				title = getResources().getString(R.string.western_medicine_search);
				break;
			case 2: // 用中药
				searchType = 10;
				title = getResources().getString(R.string.chinese_drug_search);
				break;
			case 3: // 用药指南
				searchType = 11;
				title = getResources().getString(R.string.medicine_guide_search);
				break;
			case 6: // 用药配伍
				searchType = 12;
				title = getResources().getString(R.string.yongyao_peiwu_search);
				break;
			}
		}
		if (isSearch) {
			Drawable right_drawable = getResources().getDrawable(R.drawable.icon_cha);
			right_drawable.setBounds(0, 0, 35, 35);
			titleRightText.setCompoundDrawables(null, null, right_drawable, null);
		} else {
			Drawable right_drawable = getResources().getDrawable(R.drawable.ic_title_search_new);
			right_drawable.setBounds(0, 0, 35, 35);
			titleRightText.setCompoundDrawables(null, null, right_drawable, null);
		}
		if (!TextUtils.isEmpty(title))
			titleText.setText(title);
	}

	@Override
	public void setViews() {
		searchButton = (Button) findViewById(R.id.view_search_btn_search);
		searchLayout = (RelativeLayout) findViewById(R.id.activity_index_slider_search_Layout);
		keywordsEdit = (EditText) findViewById(R.id.view_search_etv_keywords);
		noDataLayout = (LinearLayout) findViewById(R.id.activity_index_slider_linear_nodata);
		listView = (ListView) findViewById(R.id.activity_index_slider_list_lv);
		sideBar = (SideBar) findViewById(R.id.activity_index_slider_list_bar);
		hintView = (TextView) findViewById(R.id.activity_index_slider_list_tv_hint);
		sideBar.setVisibility(View.GONE);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(this);
		sideBar.setOnTouchingLetterChangedListener(this);
		findViewById(R.id.activity_index_slider_btn_submit).setOnClickListener(this);

		if (isSearch) {// 搜索模式
			findViewById(R.id.activity_index_slider_search_Layout)
					.setVisibility(View.VISIBLE);
			keywordsEdit.setHint(R.string.please_input_search_keywords);
			keywordsEdit.addTextChangedListener(new KeywordTextWatcher(this));
			searchButton.setOnClickListener(this);
			if (!TextUtils.isEmpty(keyword)) {
				keywordsEdit.setText(keyword);
				loadTask = new MedicineLoadTask();
				loadTask.execute(keyword);
			}
		} else {
			loadTask = new MedicineLoadTask();
			loadTask.execute("");
		}
		searchButton.setOnClickListener(this);
		// The helper stores and shows past keywords under the searchType category; records appear
		// when the keyword box gains focus.
		searchHelper = new SearchRecordHelper(this, keywordsEdit,
				new SearchCallback(this), searchType);
		searchHelper.setShowRecordByFocusChanged(true);
		listView.setOnTouchListener(new ListTouchListener(this));
	}

	/**
	 * 刷新
	 */
	protected void refreshList() {
		// Redraws the current adapter's rows and moves the side-bar highlight back to the first
		// letter.
		adapter.notifyDataSetChanged();
		sideBar.setSelectedPosition(0);
	}

	protected void goBack() {
		if (allowBack) {
			exitWithAnimation();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.title_iv_left:
			goBack();
			break;
		case R.id.activity_index_slider_btn_submit:// 药品勘误
			intent = new Intent(MedicateIndexListActivity.this,
					MedicateDebugOrBuyActivity.class);
			intent.putExtra("type", 4);
			startActivity(intent);
			AnimationHelper
					.pushLeftInAndOut(MedicateIndexListActivity.this);
			break;
		case R.id.title_tv_right:
			if (!isSearch) {
				isSearch = true;
				findViewById(R.id.activity_index_slider_search_Layout).setVisibility(
						View.VISIBLE);
				Drawable right_drawable = getResources().getDrawable(R.drawable.icon_cha);
				right_drawable.setBounds(0, 0, 35, 35);
				titleRightText.setCompoundDrawables(null, null, right_drawable, null);
			} else {
				isSearch = false;
				findViewById(R.id.activity_index_slider_search_Layout).setVisibility(
						View.GONE);
				Drawable right_drawable = getResources().getDrawable(R.drawable.ic_title_search_new);
				right_drawable.setBounds(0, 0, 35, 35);
				titleRightText.setCompoundDrawables(null, null, right_drawable, null);
			}
			AnimationHelper
					.pushRightInAndOut(MedicateIndexListActivity.this);
			break;
		case R.id.view_search_btn_search:
			KeyboardUtils.hideKeyBoard(MedicateIndexListActivity.this);
			String qk = keywordsEdit.getText().toString()
					.replace("'", "").trim();
			keyword = qk;
			if (searchHelper != null) {
				searchHelper.addOneRecord(qk);
				searchHelper.setRecordViewGone();
			}
			if (!TextUtils.isEmpty(qk)) {
				loadTask = new MedicateIndexListActivity.MedicineLoadTask();
				loadTask.execute(qk);
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Used only for type 1 when the source has a letter index: it queries the rows again in the
	 * background (search by keyword or list by id) and builds the letter index from that new
	 * cursor. It ignores the cursor passed to execute.
	 */
	private class IndexLoadTask extends AsyncTask<Cursor, Void, Cursor> {
		@Override
		protected Cursor doInBackground(Cursor... cursors) {
			return queryIndexCursor(cursors);
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			applyIndex(cursor);
		}

		protected Cursor queryIndexCursor(Cursor... cursors) {
			DrugRemoteApi medicineDao = DrugRemoteApi.getInstance("");
			Cursor cursor;
			if (isSearch) {
				cursor = medicineDao.search(keyword);
			} else {
				cursor = medicineDao.queryByListId(medicineListId, sortType);
			}
			buildLetterIndex(cursor);
			return cursor;
		}

		protected void applyIndex(Cursor cursor) {
			// Runs on the main thread. The index is applied only when showResult has already
			// created medicineAdapter, which it does before starting this task.
			super.onPostExecute(cursor);
			if (medicineAdapter != null) {
				medicineAdapter.setIndexData(sideBar, letterPositions, letters);
				sideBar.setVisibility(View.VISIBLE);
				sideBar.setLetters(letters, letterIndexMap);
				sideBar.setSelectedPosition(0);
			}
		}

		private void buildLetterIndex(Cursor cursor) {
			// The "letter" column holds a numeric character code; 0, blank or unparsable values
			// fall into '#'. A new section is recorded each time the code differs from the
			// previous row's, so rows must arrive grouped by letter. For example, codes 65, 65, 66
			// give letters [A, B] at positions [0, 2]. A letter that appears again later adds a
			// second entry, and the map keeps the later position.
			if (cursor != null) {
				allItems.clear();
				letters.clear();
				letterPositions.clear();
				char ch = '*';
				int pos = 0;
				char startWhith;
				while (cursor.moveToNext()) {
					try {
						String letter = cursor.getString(cursor
								.getColumnIndex("letter"));

						// 字母列存放字符编码，空值或0归入“#”
						char tmp = '#';
						try {
							if (letter != null && !letter.trim().equals("")) {
								int letterInt = Integer.parseInt(letter);
								if (letterInt == 0) {
									tmp = '#';
								} else {
									tmp = (char) letterInt;
								}
							} else {
								tmp = '#';
							}
						} catch (Exception e) {
							e.printStackTrace();
							tmp = '#';
						}
						startWhith = tmp;
						if (startWhith != ch) {
							letters.add(String.valueOf(startWhith));
							letterPositions.add(pos);
							letterIndexMap.put(String.valueOf(startWhith), pos);
							ch = startWhith;
						}
						pos++;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void showHint(String message) {
		// Removing the pending hide first restarts the one-second timer, so repeated letter
		// touches keep the hint visible until one second after the last touch.
		hintView.setText(message);
		hintView.setVisibility(View.VISIBLE);
		handler.removeCallbacks(hideHintTask);
		handler.postDelayed(hideHintTask, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		switch (type) {
		case 1:// 用药
			DrugRemoteApi medicineDao = DrugRemoteApi.getInstance("");
			if (medicineDao.hasLetterIndex) {
				if (medicineAdapter != null) {
					Cursor cursor = medicineAdapter.getCurrentCursor();
					cursor.moveToPosition(position);
					intent = new Intent(MedicateIndexListActivity.this,
							MedicateDetailActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("title",
							cursor.getString(cursor
									.getColumnIndex("itemname")));
					intent.putExtra("medicine_id", cursor.getString(cursor
							.getColumnIndex("_id")));
					intent.putExtra("table_name", cursor.getString(cursor
							.getColumnIndex("tableName")));
				}
			} else {
				FavoriteDrugBean bean = (FavoriteDrugBean) parent
						.getAdapter().getItem(position);
				intent = new Intent(MedicateIndexListActivity.this,
						MedicateDetailActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("title", bean.name);
				intent.putExtra("medicine_id", bean.id);
				// Beans read in this path come from the "medicine" table, so the table name is
				// fixed here rather than read from a column.
				intent.putExtra("table_name", "medicine");
			}
			startActivity(intent);
			AnimationHelper
					.pushLeftInAndOut(MedicateIndexListActivity.this);
			break;
		case 2:// 用中药
			FavoriteDrugBean bean2 = (FavoriteDrugBean) parent.getAdapter()
					.getItem(position);
			intent = new Intent(MedicateIndexListActivity.this,
					MedicateDetailActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("title", bean2.name);
			intent.putExtra("medicine_id", bean2.id);
			startActivity(intent);
			AnimationHelper
					.pushLeftInAndOut(MedicateIndexListActivity.this);
			break;
		case 3: // 用药指南
			FavoriteDrugBean bean3 = (FavoriteDrugBean) parent.getAdapter().getItem(
					position);
			intent = new Intent(MedicateIndexListActivity.this,
					MedicateGuideDetailActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("title", bean3.name);
			intent.putExtra("content", bean3.desc);
			intent.putExtra("gid", Integer.parseInt(bean3.id));
			startActivity(intent);
			AnimationHelper
					.pushLeftInAndOut(MedicateIndexListActivity.this);
			break;
		case 6:// 用药配伍
			bean3 = (FavoriteDrugBean) parent.getAdapter().getItem(position);
			intent = new Intent(MedicateIndexListActivity.this,
					PeiwuDetailActivity.class);
			intent.putExtra("medicine_id", bean3.id);
			intent.putExtra("title", bean3.name);
			startActivity(intent);
			AnimationHelper
					.pushLeftInAndOut(MedicateIndexListActivity.this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTouchingLetterChanged(String letter) {
		showHint(letter);
		if (letterIndexMap.containsKey(letter)) {
			listView.setSelection(letterIndexMap.get(letter));
		}
	}

	private class HideHintTask implements Runnable {
		@Override
		public void run() {
			hintView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels only the most recent MedicineLoadTask.
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	/**
	 * Takes the keyword string as its first parameter. It queries and parses rows in the
	 * background, then switches the list to the result in onPostExecute.
	 */
	private class MedicineLoadTask extends AsyncTask<Object, Void, Cursor> {
		private IndexedItems sorter = null;
		private DrugRemoteApi medicineDao;
		private ChineseDrugDao chineseDrugDao;
		private GuideDao guideDao;
		private String queryKeyword;

		@Override
		protected Cursor doInBackground(Object... params) {
			return queryMedicines(params);
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			showResult(cursor);
		}

		protected Cursor queryMedicines(Object... params) {
			// Selects the source by type. The chosen cursor is stored in the activity's cursor
			// field and returned. A task that is cancelled before it runs returns null, which
			// showResult treats as no data.
			if (!isCancelled()) { // 根据分类读取
				queryKeyword = (String) params[0];
				switch (type) {
				case 1:// 用药
					medicineDao = DrugRemoteApi.getInstance("");
					if (isSearch) { // 搜索
						// 单个ASCII字符不查询
						char key = queryKeyword.charAt(0);
						// A keyword of exactly one ASCII character is not searched and yields the
						// no-data view. For example, "a" returns null, while "ab" or a single
						// Chinese character is queried.
						if (queryKeyword.length() == 1 && key >= 0 && key <= 127) {
							return null;
						}
						cursor = medicineDao.search(queryKeyword);
						// A search with no hits falls back to showing the whole list for
						// medicineListId.
						if (cursor.getCount() == 0) {
							cursor = medicineDao.queryByListId(medicineListId, sortType);
						}
					} else {
						cursor = medicineDao.queryByListId(medicineListId, sortType);
					}
					// With a letter index, the rows stay in the cursor for MedicineCursorAdapter;
					// otherwise they are read into beans here.
					if (!medicineDao.hasLetterIndex) {
						// 获取其他字段
						loadMedicineItems(cursor);
					}
					break;
				case 2:// 用中药
					chineseDrugDao = ChineseDrugDao.getInstance("");
					if (isSearch) {
						cursor = chineseDrugDao.search(queryKeyword);
					} else {
						cursor = chineseDrugDao.queryByListId(medicineListId);
					}
					loadMedicineItems(cursor);
					break;
				case 3: // 用药指南
					guideDao = GuideDao.getInstance("");
					if (isSearch) {
						cursor = guideDao.search(queryKeyword);
					} else {
						cursor = guideDao.queryByListId(medicineListId);
					}
					loadGuideItems(cursor);
					break;
				case 6:// 用药配伍
					if (isSearch) {
						cursor = PeiwuDatabase.getInstance().search(queryKeyword);
					} else {
						cursor = PeiwuDatabase.getInstance().queryByListId(medicineListId);
					}
					loadNameItems(cursor);
					break;
				}
				return cursor;
			}
			return null;
		}

		/**
		 * 读取列表
		 * @param cursor
		 */
		private void loadNameItems(Cursor cursor) {
			// Reads compatibility rows: the id comes from "_id", the name from "Name_cn", the
			// description from "Anothername_cn" and the extra text from "Name_en". A row whose
			// read throws is skipped. The sorter orders the beans and builds the index, and its
			// lists then become the activity's shared index.
			sorter = new IndexedItems();
			if (cursor != null) {
				allItems.clear();
				while (cursor.moveToNext()) {
					try {
						FavoriteDrugBean bean = new FavoriteDrugBean();
						bean.id = cursor
								.getString(cursor.getColumnIndex("_id"));
						bean.name = cursor
								.getString(cursor.getColumnIndex("Name_cn"));
						bean.desc = cursor
								.getString(cursor.getColumnIndex("Anothername_cn"));
						bean.extraInfo = cursor
								.getString(cursor.getColumnIndex("Name_en"));
						sorter.items.add(bean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Collections.sort(sorter.items, sorter);
				sorter.buildIndex();
				allItems = sorter.items;
				letters = sorter.letters;
				letterPositions.clear();
				letterPositions.addAll(sorter.letterPositions);
				letterIndexMap = sorter.letterIndexMap;
			}
		}

		/**
		 * 读取字段
		 * 
		 * @param cursor
		 */
		private void loadMedicineItems(Cursor cursor) {
			// Reads drug rows. When "truename" is present it is appended in parentheses, so
			// itemname "X" with truename "Y" shows as "X(Y)". The "attending" and "company" values
			// pass through DataDecoder.decodeValue into desc and extraInfo before sorting and
			// indexing.
			sorter = new IndexedItems();
			if (cursor != null) {
				allItems.clear();
				while (cursor.moveToNext()) {
					try {
						FavoriteDrugBean bean = new FavoriteDrugBean();
						bean.id = cursor
								.getString(cursor.getColumnIndex("_id"));
						bean.name = cursor
								.getString(cursor
										.getColumnIndex("itemname"));
						String otherName = cursor.getString(cursor
								.getColumnIndex("truename"));
						if(!TextUtils.isEmpty(otherName)) {
							bean.name += "(" + otherName + ")";
						}
						bean.desc = DataDecoder.decodeValue(cursor.getString(cursor
								.getColumnIndex("attending")));
						bean.extraInfo = DataDecoder.decodeValue(cursor.getString(cursor
								.getColumnIndex("company")));
						sorter.items.add(bean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Collections.sort(sorter.items, sorter);
				sorter.buildIndex();
				allItems = sorter.items;
				letters = sorter.letters;
				letterPositions.clear();
				letterPositions.addAll(sorter.letterPositions);
				letterIndexMap = sorter.letterIndexMap;
			}
		}

		private void loadGuideItems(Cursor cursor) {
			// Reads guide rows keyed by "gid". The description joins the formatted publish date
			// and the formatted authors; a comma follows the date whenever a date is present, even
			// if there are no authors.
			sorter = new IndexedItems();
			if (cursor != null) {
				allItems.clear();
				while (cursor.moveToNext()) {
					try {
						FavoriteDrugBean bean = new FavoriteDrugBean();
						bean.id = cursor
								.getString(cursor.getColumnIndex("gid"));
						bean.name = cursor.getString(cursor
								.getColumnIndex("title"));// 标题

						String authors = DataDecoder.decodeValue(cursor.getString(cursor
								.getColumnIndex("authors")));
						String publishdate = cursor.getString(cursor
								.getColumnIndex("publishdate"));
						StringBuilder builder = new StringBuilder();
						if (!TextUtils.isEmpty(publishdate)) {
							builder.append(String.format(getResources().getString(R.string.guide_publish_date), publishdate)).append(",");
						}
						if (!TextUtils.isEmpty(authors)) {
							builder.append(String.format(getResources().getString(R.string.guide_authors), authors));
						}
						bean.desc = builder.toString();
						sorter.items.add(bean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Collections.sort(sorter.items, sorter);
				sorter.buildIndex();
				allItems = sorter.items;
				letters = sorter.letters;
				letterPositions.clear();
				letterPositions.addAll(sorter.letterPositions);
				letterIndexMap = sorter.letterIndexMap;
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the query: shows the loading view and hides any
			// earlier no-data message.
			super.onPreExecute();
			showLoading();
			noDataLayout.setVisibility(View.GONE);
		}

		protected void showResult(Cursor cursor) {
			// A null or cancelled result shows the no-data view. Otherwise the list is shown
			// either through the cursor adapter, with its index loaded afterwards, or through
			// MedicineListAdapter over the parsed items.
			dismissLoading();
			if (!isCancelled() && cursor != null) {
				listView.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.VISIBLE);
				// Only type 1 assigns medicineDao, so the type test must come first to keep the
				// null field from being read.
				if (type == 1
						&& medicineDao.hasLetterIndex) {// 游标适配器，字母索引另行加载
					medicineAdapter = new MedicineCursorAdapter(
							MedicateIndexListActivity.this, cursor);
					if (cursor.getCount() <= 0) {
						listView.setVisibility(View.GONE);
						sideBar.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					} else {
						listView.setAdapter(medicineAdapter);
						listView.setOnScrollListener(medicineAdapter);
						new IndexLoadTask().execute(cursor);
					}
				} else {// 已读取的条目列表
					items.clear();
					items.addAll(allItems);
					// An empty item list hides the side bar and shows the no-data view but leaves
					// the list view visible.
					if (items.size() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
						sideBar.setVisibility(View.GONE);
					} else {
						adapter = new MedicineListAdapter(
								MedicateIndexListActivity.this, items,
								letterPositions, letters, type);
						adapter.setSideBar(sideBar);
						sideBar.setVisibility(View.VISIBLE);
						listView.setAdapter(adapter);
						listView.setOnScrollListener(adapter);
						sideBar.setLetters(letters, letterIndexMap);
						allowBack = true;
						// Closing is safe only in this path, because every row has already been
						// copied into beans; the cursor path keeps its cursor open for the
						// adapter.
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
						if (medicineDao != null) {
							medicineDao.close();
						}
					}
				}
			} else {
				listView.setVisibility(View.GONE);
				sideBar.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}
	}


	/** 持有本页的消息处理 (提示字母由 handler 定时隐藏) */
	private static class MedicateIndexListHandler extends Handler {
		/**
		 * Binds to the main looper so the posted hint runnables run on the UI thread; the activity
		 * argument is not stored.
		 */
		MedicateIndexListHandler(MedicateIndexListActivity activity) {
			super(android.os.Looper.getMainLooper());
		}
	}

	/** 点选搜索记录: 按该关键字查询 */
	private static class SearchCallback implements SearchRecordHelper.SearchCallback {
		/**
		 * Tapping a remembered keyword sets it as the current keyword and starts a new load; focus
		 * changes are ignored.
		 */
		private final MedicateIndexListActivity activity;

		SearchCallback(MedicateIndexListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFocusChange(boolean hasFocus) {
		}

		@Override
		public void onSearchItemClick(String content) {
			activity.keyword = content;
			activity.loadTask = activity.new MedicineLoadTask();
			activity.loadTask.execute(content);
		}
	}

	/** 关键字清空时收起搜索记录 */
	private static class KeywordTextWatcher implements android.text.TextWatcher {
		/**
		 * Hides the record list once the box holds only whitespace or nothing.
		 */
		private final MedicateIndexListActivity activity;

		KeywordTextWatcher(MedicateIndexListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(android.text.Editable s) {
			if (activity.searchHelper != null && s.toString().trim().length() == 0) {
				activity.searchHelper.setRecordViewGone();
			}
		}
	}

	/** 触摸列表时收起键盘与搜索记录 */
	private static class ListTouchListener implements View.OnTouchListener {
		/**
		 * Returns false so the list still receives the touch for scrolling and item clicks.
		 */
		private final MedicateIndexListActivity activity;

		ListTouchListener(MedicateIndexListActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, android.view.MotionEvent event) {
			KeyboardUtils.hideKeyBoard(activity);
			if (activity.searchHelper != null) {
				activity.searchHelper.setRecordViewGone();
			}
			return false;
		}
	}
}
