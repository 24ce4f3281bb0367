/*
 * Generic list screen that loads items on a worker thread, shows them through a subclass-supplied
 * adapter and lets the user pick items to delete. loadData starts FetchDataRunnable, which appends
 * loadDataList() into dataList and sends message 0 to DeleteListHandler; on the main looper that
 * calls onDataLoaded to refresh the list. The title's right button and a long press step editState
 * from 0 to 1, then between 1 and 2. The bottom button either cancels or opens a confirmation
 * screen. On RESULT_OK, deleteItems runs on another worker and message 1 removes the chosen rows
 * locally. Subclasses supply the adapter, data, deletion and detail page.
 */
package com.ts.zlzs.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ts.zlzs.BaseZlzsLoadingListActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.DeleteItem;
import com.ts.zlzs.pager.DeleteListAdapter;
import com.ts.zlzs.ui.index.download.CommonHintActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public abstract class BaseDeleteListActivity<T> extends BaseZlzsLoadingListActivity implements
		AdapterView.OnItemLongClickListener {

	private final static int STATE_NORMAL = 0;// 初始状态
	/**
	 * editState also takes STATE_SELECTING + 1, that is 2, meaning every item is selected;
	 * switchEditState, removeSelectedItems and DeleteStateRunnable each test for that value.
	 */
	private final static int STATE_SELECTING = 1;// 正在选择
	/**
	 * Matched in handleActivityResult to tell the delete-confirmation result apart from other
	 * results.
	 */
	private final static int REQUEST_DELETE_CONFIRM = 1000086;

	/** 底部的删除按钮 */
	protected View bottomButtonLayout = null;
	private TextView bottomButtonText = null;
	private ImageView bottomButtonIcon = null;

	private ViewGroup emptyLayout;

	private DeleteListAdapter adapter = null;
	protected List<T> dataList = null;

	/**
	 * Read from the "titleStringId" extra and used both as the screen title and inside the
	 * confirmation text; it is 0 when the extra is missing.
	 */
	protected int titleResId = 0;
	/**
	 * Holds 0 (normal), 1 (selecting, not all) or 2 (all selected); only switchEditState,
	 * setSelectAllState and exitEditMode change it.
	 */
	private int editState = 0;
	/**
	 * Decides what the bottom button does: true opens the confirmation screen, false just leaves
	 * edit mode.
	 */
	private boolean isDeleteAction = true;
	/**
	 * Blocks a second delete while one is running; the handler clears it after message 1.
	 */
	boolean isLoading = false;

	/**
	 * Bound to the main looper, so results from the worker threads touch views only on the UI
	 * thread.
	 */
	protected final Handler handler = new DeleteListHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_common_delete_list_layout);
		// The loading indicator is shown before setViews starts the fetch; onDataLoaded dismisses
		// it.
		showLoading();
		setViews();
	}

	@Override
	public void initVariable() {
		super.initVariable();
		titleResId = getIntent().getIntExtra("titleStringId", 0);

		// The list is created before the adapter so createAdapter receives it; later loads and
		// removals change this same dataList object.
		dataList = new ArrayList<T>();
		adapter = createAdapter(dataList, false);
	}

	@Override
	public void setTitleViews() {
		super.setTitleViews();
		titleText.setText(titleResId);
		titleRightText.setText(R.string.account_myfavorite_edit);
		// The edit button stays hidden until onDataLoaded finds at least one item.
		setRightButtonVisibility(View.INVISIBLE);
	}

	@Override
	public void setViews() {
		super.setViews();
		listView = (ListView) findViewById(R.id.activity_common_delete_list_lv);

		emptyLayout = (ViewGroup) findViewById(R.id.activity_common_delete_layout_empty);

		setupListView(listView);

		// 没有数据时显示
		initEmptyView();

		listView.setAdapter(adapter);
		// A long press on a row runs the same edit-state step as the title's right button.
		listView.setOnItemLongClickListener(this);

		bottomButtonLayout = findViewById(R.id.activity_common_delete_list_btn_layout);
		bottomButtonText = (TextView) findViewById(R.id.activity_common_delete_list_btn_tv);
		bottomButtonIcon = (ImageView) findViewById(R.id.activity_common_delete_list_btn_iv);
		bottomButtonLayout.setOnClickListener(this);

		// 获取要显示的数据
		loadData();
	}

	protected abstract DeleteListAdapter createAdapter(List<T> dataList, boolean editMode);

	// 添加空数据提示文字
	protected void initEmptyView() {
		inflateEmptyView(emptyLayout);
		// The list's parent is hidden until the first load finishes, so the empty hint is not
		// shown while data is still loading.
		listView.setEmptyView(emptyLayout);
		((ViewGroup) listView.getParent()).setVisibility(View.GONE);
	}

	/**
	 * Overridable hook for a custom empty hint; with attachToRoot true, inflate adds the view to
	 * emptyLayout and returns emptyLayout.
	 */
	protected View inflateEmptyView(ViewGroup emptyLayout) {
		return LayoutInflater.from(this).inflate(R.layout.view_default_empty_layout, emptyLayout, true);
	}

	/**
	 * Runs on the main thread after both a fetch (message 0) and a delete (message 1). For
	 * example, after deleting every item the list is empty and the edit button is hidden again.
	 */
	protected void onDataLoaded() {
		// 1.显示数据要刷新界面
		adapter.notifyDataSetChanged();
		dismissLoading();
		((ViewGroup) listView.getParent()).setVisibility(View.VISIBLE);
		if (dataList.size() <= 0) {
			setRightButtonVisibility(View.INVISIBLE);
		} else {
			setRightButtonVisibility(View.VISIBLE);
		}
	}

	// 1.获取子类要显示的数据
	protected abstract List<T> loadDataList();

	/**
	 * Adds to dataList rather than replacing it, so calling loadData a second time appends a
	 * second copy of the results.
	 */
	protected class FetchDataRunnable implements Runnable {

		@Override
		public void run() {
			dataList.addAll(loadDataList());
			handler.sendEmptyMessage(0);
		}

	}

	// 3.子类实现真正的删除数据，参数表示是否全选
	protected abstract void deleteItems(boolean isDeleteAll);

	protected void loadData() {
		new Thread(new FetchDataRunnable()).start();
	}

	protected void deleteSelected() {
		// If a delete is already running, the call returns without showing anything or starting a
		// thread.
		if (!isLoading) {
			showLoading();
			isLoading = true;
		} else {
			return;
		}
		new Thread(new DeleteStateRunnable()).start();
	}

	protected class DeleteStateRunnable implements Runnable {

		@Override
		public void run() {
			// Passes true only when every item was selected (editState 2), so a subclass can
			// delete everything in one step.
			deleteItems(editState == 2);
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_common_delete_list_btn_layout:// 3.编辑(删除或取消)数据
			onBottomButtonClick();
			break;
		case R.id.title_iv_left:
			exitWithAnimation();
			break;
		case R.id.title_tv_right:// 2.编辑(多选,全选和反选)
			switchEditState();
			break;

		default:
			break;
		}
	}

	/**
	 * Each call is one step: from 0 it turns on edit mode and moves to 1, with the right button
	 * set to select all and the bottom button to cancel. From 1 it selects all, moves to 2 and
	 * makes the bottom button delete. From 2 it clears the selection and returns to 1.
	 */
	protected void switchEditState() {// 多选，全选, 反选
		switch (editState) {
		case BaseDeleteListActivity.STATE_NORMAL:
			adapter.setEditMode(true);
			adapter.notifyDataSetChanged();
			// 列表多选
			setSelectAllState(false);
			bottomButtonLayout.setVisibility(View.VISIBLE);
			setDeleteAction(false);
			break;

		case BaseDeleteListActivity.STATE_SELECTING:
			setSelectAllState(true);
			adapter.selectAll();
			setDeleteAction(true);
			break;

		// State 2: every item is currently selected.
		case BaseDeleteListActivity.STATE_SELECTING + 1:
			setSelectAllState(false);
			adapter.clearSelection();
			setDeleteAction(false);
			break;

		default:
			break;
		}
	}

	protected void handleRequestCode(int requestCode) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		handleActivityResult(requestCode, resultCode);
	}

	protected void handleActivityResult(int requestCode, int resultCode) {
		// Any result other than RESULT_OK, including the user backing out, leaves edit mode and
		// clears the selection instead of deleting.
		if (requestCode == REQUEST_DELETE_CONFIRM) {
			if (resultCode == RESULT_OK) {
				deleteSelected();
			} else {
				exitEditMode();
				adapter.clearSelection();
				adapter.notifyDataSetChanged();
			}
		}
	}

	// 仅在普通模式（不可多选）时才跳转到详情
	@Override
	public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onListItemClick(parent, view, position, id);
		// Item clicks open the detail page only in state 0; in edit states they do nothing here.
		if (editState == BaseDeleteListActivity.STATE_NORMAL) {
			openDetail(view, position);
		}
	}

	// 跳转到详情
	protected abstract void openDetail(View view, int position);

	// 触发多选模式
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		switchEditState();
		// Returning true consumes the long press, so no ordinary click is delivered after it.
		return true;
	}

	private void onBottomButtonClick() {
		// isDeleteAction is true only in state 2, so confirmation is asked only for select-all.
		// The hint formats account_myfavorite_clear with the screen title.
		if (isDeleteAction) {
			Intent intent = new Intent(this, CommonHintActivity.class);
			intent.putExtra("hints",
					String.format(getString(R.string.account_myfavorite_clear), getString(titleResId)));
			intent.putExtra("icon", -1);
			launchForResult(intent, REQUEST_DELETE_CONFIRM);
		} else {// 取消
			exitEditMode();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Overridable so subclasses can change how the confirmation screen is launched.
	 */
	protected void launchForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Does not refresh the adapter itself; each caller does that with notifyDataSetChanged or
	 * through onDataLoaded.
	 */
	private void exitEditMode() {// 退出多选
		adapter.setEditMode(false);
		setRightButtonText(R.string.account_myfavorite_edit);
		editState = BaseDeleteListActivity.STATE_NORMAL;
		bottomButtonLayout.setVisibility(View.GONE);
	}

	/**
	 * Sets both the state (2 for all, 1 otherwise) and the right button's label for the next step.
	 */
	public void setSelectAllState(boolean isAll) {
		if (isAll) {
			setRightButtonText(R.string.account_myfavorite_fanxuan);
			editState = BaseDeleteListActivity.STATE_SELECTING + 1;
		} else {
			editState = BaseDeleteListActivity.STATE_SELECTING;
			setRightButtonText(R.string.account_myfavorite_quanxuan);
		}
	}

	protected void setRightButtonText(int r) {
		titleRightText.setText(r);
	}

	protected void setRightButtonVisibility(int v) {
		titleRightText.setVisibility(v);
	}

	public void setDeleteAction(boolean isDeleteAction) {
		this.isDeleteAction = isDeleteAction;
		if (isDeleteAction) {// delete
			bottomButtonText.setText(R.string.account_myfavorite_delete);
			bottomButtonIcon.setImageResource(R.drawable.ic_account_favorite_delete);
		} else {// 取消
			bottomButtonText.setText(R.string.account_myfavorite_quxiao);
			bottomButtonIcon.setImageResource(R.drawable.ic_account_favorite_cancle);
		}
	}

	/**
	 * In state 2 the whole list is cleared. Otherwise it walks backwards so that removing one item
	 * does not shift the ones not yet visited. For [a*, b*, c], with * meaning selected: index 2
	 * keeps c, index 1 removes b, index 0 removes a, leaving [c]. Each element must be a
	 * DeleteItem, or the cast throws ClassCastException.
	 */
	protected void removeSelectedItems() {// 编辑完成后的处理
		if (editState == BaseDeleteListActivity.STATE_SELECTING + 1) {// 全选
			dataList.clear();
		} else {// 删除选中项(不重新下载数据)
			for (int i = dataList.size() - 1; i >= 0; i--) {
				if (((DeleteItem) dataList.get(i)).selected) {
					dataList.remove(i);
				}
			}
		}
		exitEditMode();
	}

	@Override
	protected void exitWithAnimation() {
		// In edit mode, the back action leaves edit mode instead of closing the screen.
		if (editState != BaseDeleteListActivity.STATE_NORMAL) {
			exitEditMode();
			adapter.notifyDataSetChanged();
		} else {
			super.exitWithAnimation();
		}
	}

	/** 后台线程取到数据（0）或删完选中项（1）后回到界面线程 */
	private static class DeleteListHandler extends Handler {
		private final BaseDeleteListActivity<?> activity;

		DeleteListHandler(BaseDeleteListActivity<?> activity) {
			super(android.os.Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// After a delete, the rows are removed and isLoading is reset before onDataLoaded
			// refreshes the list and dismisses the loading indicator.
			if (msg.what == 1) {
				activity.removeSelectedItems();
				activity.isLoading = false;
			}
			activity.onDataLoaded();
		}
	}
}
