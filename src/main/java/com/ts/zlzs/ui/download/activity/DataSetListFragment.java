/*
 * Shows the list of downloadable data sets fetched from the server and lets the user start, resume
 * or open each one. The list is loaded through HttpClient, and after parsing, handler message 0
 * matches each item against the download manager's running and finished tasks and scrolls to the
 * requested data set. Other handler messages carry a list position in arg1 and start a new
 * download, resume a paused one or open a downloaded database. Each DataSetItem keeps its current
 * DownloadTask in item.task, which the sync methods and refreshTask keep in step with the manager.
 * The hosting DataSetDownloadActivity supplies the requested data set id.
 */
package com.ts.zlzs.ui.download.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.NetworkUtil;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.download.DownloadManager;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.util.db.DownloadDBHelper;
import com.ts.zlzs.download.task.DownloadTask;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.download.adapter.DataSetAdapter;
import com.ts.zlzs.ui.download.bean.DataSetItem;
import com.ts.zlzs.ui.download.parser.DownloadJsonParser;
import com.ts.zlzs.ui.index.utils.DialogFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class DataSetListFragment extends BaseFragment {
	
	public String category;
	private JKYRefreshListView listView;
	private TextView tipsView;
	private AlphaAnimation tipsAnimation;
    int highlightColor;
    public Handler handler;
    private List<DataSetItem> items;
    private DataSetAdapter adapter;
    private DataSetDownloadActivity downloadActivity;
    /**跳转到目标的点击位置 */
    private int targetPosition;
    private int downloadDbType;
    private Dialog notWifiDialog;

    public static DataSetListFragment newInstance(String category) {
		DataSetListFragment fragment = new DataSetListFragment();
		fragment.category = category;
		return fragment;
	}

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the root view and setContentLayout fills it; setViews must run
        // before loadDataSets because the response path uses listView.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.activity_common_download_layout);
        setViews();
        loadDataSets();
        return rootView;
    }

	@Override
	public void onResume() {
		super.onResume();
		// Retries the request on return to the screen when the list is still empty and
		// loadingFlags[0] does not mark one as pending.
		if (items.size() <= 0 && !loadingFlags[0]) {
            loadDataSets();
        }
	}

	@Override
	protected void initViews() {
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	public void initVariable() {
        // Requires the host to be DataSetDownloadActivity; the cast fails under any other
        // activity.
        downloadActivity = (DataSetDownloadActivity) getActivity();
        downloadDbType = downloadActivity.getDownloadDbtype();
        highlightColor = getActivity().getResources().getColor(R.color.color_0C5D97);
		items = new ArrayList<DataSetItem>();
		// Message 0 resyncs task states and scrolls to targetPosition, and 2 only resyncs.
		// Messages 1, 3 and 4 take a list position in arg1 to start, resume or open that item.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case 0:
					updateTaskStates();
					listView.setSelection(targetPosition);
					break;
				case 1:
					startDownload(msg.arg1);
					break;
				case 2:
					updateTaskStates();
					break;
				case 3:
					resumeDownload(msg.arg1);
					break;
				case 4:
					openDataSet(msg.arg1);
					break;
				default:
					break;
				}
			}
		};
		// The adapter receives the same items list and this handler.
		adapter = new DataSetAdapter(downloadActivity, items,handler,downloadDbType);
	}

	@Override
	public void setViews() {
        listView = (JKYRefreshListView) rootView.findViewById(R.id.activity_common_download_refreshListView);
		tipsView = (TextView) rootView.findViewById(R.id.activity_common_download_tv_tips);

		listView.setDivider(null);
		listView.setAdapter(adapter);
		// Both pull gestures are off, so the list is only filled through loadDataSets.
		listView.setPullLoadEnable(false);
		listView.setPullToRefreshEnable(false);
	}

    /** 同步正在下载和等待的下载的任务，不包括下载完成的任务 */
    protected synchronized void syncTaskStates(List<DownloadTask> tasks) {
        // An item whose task reached state 3 is cleared and matched again; an item holding a task
        // in any other state is left as is. An item without a task takes the running task whose
        // key equals id_id, e.g. item 7 matches key 7_7, and if several match, the last one in the
        // list wins.
        synchronized (items) {
            for (DataSetItem item : items) {
                if(item.task != null) {
                    if(item.task.state == 3) {
						item.task = null;
					} else {
						continue;
					}
                }
                synchronized (tasks) {
                    int size = tasks.size();
                    for(int i = 0 ; i < size; i ++){
                        String key = item.id + "_" + item.id;
                        if(i < size) {
                            if(key.equals(tasks.get(i).key)) {
                                item.task = tasks.get(i);
                            }
                        }
                    }
                }
            }
        }
    }

    /** 遍历搜索下载完成每个条目对应的任务
     * */
    protected void bindFinishedTasks(List<DownloadTask> tasks) {
        // Runs after syncTaskStates, so only items still without a running task are considered. A
        // finished type-1 task whose taskId equals the item id makes a fresh task for the item
        // marked state 8; the finished task object itself is not stored on the item.
        synchronized (items) {
            for (DataSetItem item : items) {
                if(item.task != null) {
                    continue;
                } else {
                    synchronized (tasks) {
                        for (DownloadTask task : tasks) {
                            if(isNeedFilter(task)) {
                                continue;
                            } else {
                                // 该任务已经下载完成，显示为完成
                                if(item.id == task.taskId) {
                                    DownloadTask bindTask = obtainTask(item,getDownLoadUrl(item));
                                    bindTask.state = 8;
                                    item.task = bindTask;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

	protected void showTips(int msg) {
		// The tip is shown at once, then one shared fade animation is reused whose end listener
		// hides the view again; startNow restarts it on every call.
		tipsView.setVisibility(View.VISIBLE);
		tipsView.setText(msg);
		if(tipsAnimation == null) {
			tipsAnimation = getTipsAnimation();
			tipsAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					tipsView.clearAnimation();
					tipsView.setVisibility(View.GONE);
				}
			});
		}
		tipsView.setAnimation(tipsAnimation);
		tipsAnimation.startNow();
	}
	
    public boolean isNeedFilter(DownloadTask task) {
        // Only type 1 tasks belong to data sets; every other type is skipped when binding finished
        // tasks.
        if(task.type != 1) {
            // 其他类型的任务不做任何处理
            return true;
        }
        return false;
    }

	public String getDownLoadUrl(DataSetItem item) {
		// Builds the query from the item id, passes it to HttpClient.customSignRequestParams with
		// argument 1, and appends the result with appendParams; the URL is built once for the log
		// and once for the return value.
		HttpParams params = new HttpParams();
		params.put("id", item.id + "");
		params =  HttpClient.customSignRequestParams(params,1);
		Logger.e("下载地址是什么111:" + appendParams("https://api.example/v9/application/down",params));
        return appendParams("https://api.example/v9/application/down",params);
	}
	
    public DownloadTask obtainTask(DataSetItem item,String downloadUrl) {
        // Key and file name derive from the item id, e.g. id 7 gives key 7_7 and file 7_7.zip
        // under StorageUtils.getDBPath(). The task starts at state 0 with no progress and is also
        // stored on the item, so callers need not assign it.
        DownloadTask task = new DownloadTask();
        task.resourceId = item.id;
        task.taskId = item.id;
        task.type = getTaskType(item);
        task.key = item.id + "_" + item.id;
        task.label = item.name;
        task.category = item.describe;
        task.totalBytes = item.fileSize;
        task.createdAt = item.updateTime;
        task.dir = StorageUtils.getDBPath();
        task.fileName = task.key + ".zip";
        task.requestUrl = downloadUrl;
        task.downloadedBytes = 0L;
        task.progress = 0;
        task.priority = -1;
        task.extra = "";
        task.remark = "";
        item.task = task;
        task.state = 0;
        return task;
    }

    private int getTaskType(DataSetItem item) {
        // Always 1, which is the only type isNeedFilter lets through.
        return 1;
    }

    private void updateTaskStates() {
        // 查询正在下载的任务列表
        List<com.ts.zlzs.download.task.DownloadTask> downloadTaskList =DownloadManager.getInstance().getDownloadTasks();
        syncTaskStates(downloadTaskList);
        // 查询下载完成的任务列表
        List<DownloadTask> finishedTasks = DownloadManager.getInstance().getFinishTasks();
        bindFinishedTasks(finishedTasks);
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the single item whose key matches the task; state 3 detaches the task and any other
     * state replaces the item's task. Any exception falls back to a full resync from the download
     * manager.
     */
    public void refreshTask(DownloadTask task) {
        try {
            if (task != null) {
                for (DataSetItem item : items) {
                    String key = item.id + "_" + item.id;
                    if(key.equals(task.key)){
                        if(task.state == 3) {
                            item.task = null;
                        } else {
                            item.task = task;
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            updateTaskStates();
        }
    }

    /**
     * 开始创建新的任务
     */
	private void startDownload(int position) {
		// Positions past the end of the list are ignored.
		if (position < items.size()) {
			final DataSetItem item = items.get(position);
			if(!StorageUtils.hasSdcard()){
				showToast(R.string.no_sdcard);
			}else if (!StorageUtils.isEnoughForDownload(item.fileSize * 3L)) {
				showToast(R.string.no_enough_space_on_sdcard);
			} else{
				String downloadLink = getDownLoadUrl(item);
				DownloadTask task ;
				// A reused task is reset to state 0 before it is added to the manager again.
				if(item.task != null) {
					// 任务以前在列表中存在过，复用
					task = item.task;
					task.state = 0;
				} else {
					// 从来没有在列表中存在的任务，创建新的任务
					task = obtainTask(item,downloadLink);
				}
				// addTask returning false is reported as the task already being in the queue, and
				// the list is not refreshed.
				boolean newTask = DownloadManager.getInstance().addTask(task);
				if(newTask){
                    adapter.notifyDataSetChanged();
                    showTips(R.string.added_to_download_queue);
                } else {
                    showToast(R.string.task_is_in_download_queue);
                }
            }
        }
    }

	/**
	 * 继续下载暂停的任务
	 */
	private void resumeDownload(int position) {
		// Only items with an attached task can be resumed; that task object is handed to the
		// manager.
		if (position < items.size() && items.get(position).task != null) {
			DownloadManager.getInstance().toBeContinueTask(items.get(position).task);
			adapter.notifyDataSetChanged();
			showTips(R.string.added_to_download_queue);
		}
	}

    /**
     *  打开数据集
     * @param position 数据集对应位置
     */
	private void openDataSet(int position) {

        if (position < items.size()) {

            DataSetItem item = items.get(position);
            // Each data set has its own database path keyed by id; if the file check fails nothing
            // is opened.
            String dbPath = StorageUtils.getDBPath(item.id);
            if ( checkDbExists(item,dbPath) ) {
                // 按数据集id打开对应的页面
                switch (item.id) {
                    case 1:
                        ActivityNavigator.toMedicineClassList(activity, 1);
                        break;

                    case 2:
                        ActivityNavigator.toMedicineClassList(activity, 2);
                        break;

                    case 3:
                        ActivityNavigator.toPeiWuOrGuide(activity, 3);
                        break;

                    case 4:
                        ActivityNavigator.toPeiWuOrGuide(activity, 4);
                        break;

                    case 5:
                        ActivityNavigator.toPeiWuOrGuide(activity, 5);
                        break;

                    case 6:
                        ActivityNavigator.toPeiWuOrGuide(activity, 6);
                        break;

                    case 7:
                        ActivityNavigator.toMedicineClassList(activity, 7);
                        break;

                    case 8:
                        ActivityNavigator.toMedicineClassList(activity, 8);
                        break;

                    case 9:
                        ActivityNavigator.toMedicineClassList(activity, 9);
                        break;

                    case 10:
                        ActivityNavigator.toMedicineClassList(activity, 10);
                        break;
                }
            }
        }
    }

    /**
     * 检查数据库是否存在
     * @param item 数据集条目
     * @param dbPath 需要检查的DB路径
     * @return true:db存在并且可以使用 false:db不存在或无法使用
     */
	private boolean checkDbExists(DataSetItem item, String dbPath) {
		// On failure it clears item.task and refreshes the list so the item no longer carries its
		// finished task, then shows an error toast.
		boolean result = false;
		if(DownloadDBHelper.checkDBIsExsit(dbPath)) {
			result = true;
		} else {
			// 该数据集已经下载完成，但是数据库文件不存在，需要重新下载
			item.task = null;
			adapter.notifyDataSetChanged();
			showToast(getString(R.string.yingyong_db_open_error));
		}
		return result;
	}

	private void loadDataSets() {
        // loadingFlags[0] is set before posting so repeated calls, such as from onResume, do not
        // send a second request; requestTag 0 routes the response to onSuccessData.
        if (!loadingFlags[0]) {
            showLoadingDialog();
            loadingFlags[0] = true;
            HttpClient.post("https://api.example/v9/application/list", new HttpParams(), 0, this);
        }
    }

	@Override
	protected void onSuccessData(int requestTag, String result) {
		super.onSuccessData(requestTag, result);

		switch (requestTag) {
			case 0://获取数据集下载列表
                Logger.e("返回的数据是什么"+result);
				handleFirstPageData(result);
				showWifiPromptIfNeeded();
				break;
		}
	}

	public void handleFirstPageData(String result) {
		try {
			// An empty parse result leaves the current items untouched and sends no message. When
			// downloadDbType is not -1, the first item with that id sets targetPosition; with no
			// match it keeps its previous value, initially 0.
			List<DataSetItem> list = DownloadJsonParser.getInstance().parseDataSetList(result);
			int size = list.size();
			if (size > 0) {
				if(downloadDbType != -1) {
                    for (int i=0;i<size;i++){
                        DataSetItem item = list.get(i);
                        if(item != null && item.id == downloadDbType) {
                            targetPosition = i;
                            break;
                        }
                    }
                }
				items.clear();
				items.addAll(list);
				// Message 0 is posted rather than run here, so the task sync and scroll happen
				// after this call returns.
				handler.sendEmptyMessage(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed response keeps the current items and only shows the maintenance toast.
			showToast(R.string.data_maintaining);
		}
	}

	private void showWifiPromptIfNeeded() {
        // The prompt is shown only off Wi-Fi and while the preference showDialogForNotWifiNet,
        // true by default, has not been turned off.
        if (!NetworkUtil.isWifiConnected(app)) {
            if (PreferenceEditor.make(downloadActivity.getApplicationContext()).getBooleanData("showDialogForNotWifiNet", true)) {
                showNotWifiDialog();
            }
        }
    }

    private void showNotWifiDialog() {
        // The dialog is built once and reused on later calls.
        if (notWifiDialog == null) {
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The settings button opens the system Wi-Fi settings; every click handled
                    // here also dismisses the dialog.
                    if (v.getId() == R.id.dialog_for_not_wifi_net_hint_btn_setting) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                    if (notWifiDialog != null && notWifiDialog.isShowing()) {
                        notWifiDialog.dismiss();
                    }
                }
            };
            CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the box stores false, so later loads skip the prompt.
                    PreferenceEditor.make(downloadActivity.getApplicationContext()).setBooleanData(
                            "showDialogForNotWifiNet", !isChecked);
                }
            };
            notWifiDialog = DialogFactory.makeDialogForNotWifiNetHint(downloadActivity, listener, checkedListener);
        }
        notWifiDialog.show();
    }
    public static AlphaAnimation getTipsAnimation() {
        // Fades from 90% opacity to transparent over 700 ms after a 1300 ms delay, so a tip stays
        // readable about 1.3 s and is gone after 2 s.
        AlphaAnimation animation = new AlphaAnimation(0.9f, 0.0f);
        animation.setDuration(700);
        animation.setStartOffset(1300);
        return animation;
    }

    /** 把请求参数拼接到url后面 */
    private String appendParams(String url, HttpParams params) {
        if (params != null) {
            LinkedHashMap<String, List<String>> urlParamsMap = params.urlParamsMap;
            try {
                StringBuilder builder = new StringBuilder();
                builder.append(url);
                // Uses ? unless the URL already has & or ? after its first character, in which
                // case it uses &; for example the base down URL with id=5 becomes .../down?id=5.
                if (url.indexOf('&') <= 0 && url.indexOf('?') <= 0) {
                    builder.append("?");
                } else {
                    builder.append("&");
                }
                for (Map.Entry<String, List<String>> entry : urlParamsMap.entrySet()) {
                    // Only the first value of each parameter is used, encoded as UTF-8.
                    String value = URLEncoder.encode(entry.getValue().get(0), "UTF-8");
                    builder.append(entry.getKey()).append("=").append(value).append("&");
                }
                // Drops the trailing &; with no parameters this removes the separator added above
                // instead.
                builder.deleteCharAt(builder.length() - 1);
                url = builder.toString();
            } catch (UnsupportedEncodingException e) {
                // On an encoding failure the URL is returned without parameters.
                e.printStackTrace();
            }
        }
        return url;
    }
}
