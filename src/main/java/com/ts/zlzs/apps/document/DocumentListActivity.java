/*
 * Lists the downloaded document databases as page 0 of DocumentActivity, filling the hooks of
 * BaseDeleteListActivity, which runs the list, edit and delete flow. fetchItems turns
 * DownloadManager's downloaded tasks of dbType 8 into DocumentItems. A task is kept only if its
 * database file exists and contains the table its content type needs. Deletions remove the tasks
 * through DownloadManager and delete the files. The edit button text and visibility, and the
 * delivery of activity results, are routed through the parent DocumentActivity.
 */
package com.ts.zlzs.apps.document;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ts.zlzs.R;
import com.ts.zlzs.activity.BaseDeleteListActivity;
import com.ts.zlzs.adapter.EditableListAdapter;
import com.ts.zlzs.apps.yingyong.activity.DocumentArticleListActivity;
import com.ts.zlzs.apps.yingyong.activity.DocumentContentActivity;
import com.ts.zlzs.apps.yingyong.adapter.DocumentListAdapter;
import com.ts.zlzs.apps.yingyong.db.ContentDbHelper;
import com.ts.zlzs.apps.yingyong.model.DocumentItem;
import com.ts.zlzs.download.DownloadManager;
import com.ts.zlzs.download.model.DownloadTask;
import com.ts.zlzs.utils.ActivityTransitionUtils;
import com.ts.zlzs.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DocumentListActivity extends BaseDeleteListActivity<DocumentItem> {

	/**
	 * Request code passed with startActivityForResult, including by DocumentCenterActivity. When a
	 * result comes back with this code, the list resets and reloads.
	 */
	public static final int REQUEST_DELETE = 10086;

	private DownloadManager documentDb = null;

	private DocumentActivity documentActivity = null;

	@Override
	public void initData() {
		super.initData();
		documentDb = DownloadManager.getInstance();
		// Precondition: this activity must be hosted by DocumentActivity, or this cast fails.
		documentActivity = (DocumentActivity) getParent();
	}

	@Override
	public void setupTitleBar() {
		// Hidden because the parent DocumentActivity supplies the title bar and the edit button.
		titleBar.setVisibility(View.GONE);
	}

	@Override
	public void setupListView(ListView listView) {
	}

	@Override
	protected void onListItemClick(View v, int position) {
		DocumentItem documentItem = dataList.get(position);
		Intent intent = null;
		// contentType 2 opens DocumentContentActivity, and any other value opens
		// DocumentArticleListActivity. Both receive the same five extras.
		if (documentItem.contentType == 2) {
			intent = new Intent(this, DocumentContentActivity.class);
		} else {
			intent = new Intent(this, DocumentArticleListActivity.class);
		}
		intent.putExtra("dbId", documentItem.dbId);
		intent.putExtra("title", documentItem.title);
		intent.putExtra("time", documentItem.time);
		intent.putExtra("dbPath", documentItem.dbPath);
		intent.putExtra("dbName", documentItem.dbName);
		startActivity(intent);
		ActivityTransitionUtils.playEnterAnimation(getParent());
	}

	@Override
	protected EditableListAdapter createAdapter(
			List<DocumentItem> dataList, boolean editMode) {
		return new DocumentListAdapter(this, dataList, editMode);
	}

	/**
	 * 获取数据
	 */
	@Override
	protected List<DocumentItem> fetchItems() {
		List<DocumentItem> documentItems = new ArrayList<DocumentItem>();
		List<DownloadTask> mList = documentDb.getDownloadedTasks();
		if (mList==null || mList.size()<=0) {
			return documentItems;
		}
		DocumentItem documentItem = null;
		String dbName;
		String dbPath;
		int dbId;
		ContentDbHelper dbHelper;
		for (DownloadTask documentTask : mList) {
			if (documentTask.dbType == 8) {
				dbId = documentTask.dbId;
				dbName = "zlzs_applica_8_" + dbId + ".db";
				dbPath = AppUtils.getDbPath(documentTask.dbType, dbId);
				if (ContentDbHelper.exists(dbPath)) {// 数据库文件存在
					dbHelper = new ContentDbHelper(dbPath);
					if (documentTask.contentType == 2) {
						if (dbHelper.hasTable("literature")) {
							documentItem = new DocumentItem();
							documentItem.dbId = dbId;
							documentItem.time = documentTask.time;
							documentItem.contentType = documentTask.contentType;
							documentItem.title = documentTask.title;
							documentItem.dbPath = dbPath;
							documentItem.dbName = dbName;
							documentItem.size = documentTask.size;
							documentItem.summary = documentTask.summary;
							documentItems.add(documentItem);
						}
					} else {
						if (dbHelper.hasTable("acontent")) {
							documentItem = new DocumentItem();
							documentItem.dbId = dbId;
							documentItem.time = documentTask.time;
							documentItem.contentType = documentTask.contentType;
							documentItem.title = documentTask.title;
							documentItem.dbPath = dbPath;
							documentItem.dbName = dbName;
							documentItem.size = documentTask.size;
							documentItem.summary = documentTask.summary;
							documentItems.add(documentItem);
						}
					}

					// Closed once per existing file, after the table check, whether or not an item
					// was added.
					dbHelper.close();
				}
			}
		}
		return documentItems;
	}

	/**
	 * 删除数据库
	 */
	@Override
	protected void deleteOnServer(boolean deleteAll) {
		if (deleteAll) {
			documentDb.deleteTasksByType(8);
			DocumentItem documentItem;
			for (int i = dataList.size() - 1; i >= 0; i--) {
				documentItem = dataList.get(i);
				ContentDbHelper.deleteDbFile(documentItem.dbPath);
			}
		} else {
			DocumentItem documentItem;
			for (int i = dataList.size() - 1; i >= 0; i--) {
				documentItem = dataList.get(i);
				if (documentItem.selected) {
					documentDb.deleteTask(8,
							documentItem.dbId);
					ContentDbHelper.deleteDbFile(documentItem.dbPath);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		// The empty-state button switches the parent to page 1, the search page.
		if (viewId == R.id.view_yingyong_no_data_btn) {// 没有数据，去下载
			documentActivity.showDownloadTab();
		}
	}

	@Override
	protected View inflateEmptyView(ViewGroup viewGroup) {
		// With attachToRoot set to true, inflate returns viewGroup itself, so the button lookup
		// searches the whole container.
		View emptyView = LayoutInflater.from(this).inflate(
				R.layout.view_yingyong_no_data_layout, viewGroup, true);
		emptyView.findViewById(R.id.view_yingyong_no_data_btn).setOnClickListener(this);
		return emptyView;
	}

	@Override
	protected void handleDeleteResult(int requestCode, int resultCode) {
		super.handleDeleteResult(requestCode, resultCode);
		if (requestCode == REQUEST_DELETE) {
			resetEditState();
			dataList.clear();
			((ViewGroup) listView.getParent()).setVisibility(View.INVISIBLE);
			loadData();
		}
	}

	@Override
	protected void launchForResult(Intent intent, int requestCode) {
		// Started through the parent so the result reaches DocumentActivity.onActivityResult,
		// which forwards it here.
		getParent().startActivityForResult(intent, requestCode);
	}

	@Override
	protected void setRightText(int titleresId) {
		// The base class's right title text is redirected to the parent's edit button.
		documentActivity.setEditButtonText(titleresId);
	}

	@Override
	protected void setRightVisibility(int visibility) {
		// Goes through the parent, which applies the value only while page 0 is showing.
		documentActivity.setEditVisibility(visibility);
	}

	/**
	 * Called by the parent's edit button to toggle the base class's selection mode.
	 */
	public void onDeleteClick() {
		super.toggleSelection();
	}
}
