/*
 * Drives the list of pending uploads: each row shows a task's name, sizes, speed and a progress
 * bar chosen by its status code, and the row's icon starts or pauses that upload. A click checks
 * Wi-Fi and may ask once for consent to use mobile data. It then either drops a task whose file no
 * longer exists or flips the task's status, saves it through UploadTaskManager and sends it to
 * UpLoadVideoService with a start or pause action. update lets a caller push progress for the task
 * matching a file path, and FormetFileSize formats the byte count shown there.
 */
package com.ts.zlzs.upload.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.libs.util.ToastUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.upload.UploadTask;
import com.ts.zlzs.service.UpLoadVideoService;
import com.ts.zlzs.utils.db.upload.UploadTaskManager;
import com.ts.zlzs.views.DialogHelper;
import com.ts.zlzs.views.UploadProgressBar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class UploadTaskAdapter extends BaseAdapter {

	private Activity activity;
	private List<UploadTask> tasks;
	private LayoutInflater inflater;
	/**
	 * Starts true so the mobile-data prompt can appear. Confirming the prompt sets it false, and
	 * after that clicks on any row skip the prompt for as long as this adapter lives.
	 */
	private boolean allowMobileUpload = true;

	public UploadTaskAdapter(Activity act, List<UploadTask> list) {
		this.activity = act;
		this.tasks = list;
		inflater = LayoutInflater.from(act);
	}
	
	public void setDatas(List<UploadTask> list) {
		this.tasks = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return tasks == null ? 0 : tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UploadTask task = tasks.get(position);
		UploadTaskHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_mv_upload_layout1, null);
			holder = new UploadTaskHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (UploadTaskHolder)convertView.getTag();
		}
		holder.nameView.setText(task.getQuestion_name());
		// Progress is set before the switch, so it stays current even while the bar is hidden.
		holder.progressBar.updateProgress(task.getPercent());
		// Any status value other than 0 to 3 leaves the icon, texts and bar as the recycled row
		// last set them.
		switch(task.getUploadStatus()) {
		case 0://等待上传
			holder.statusIcon.setImageResource(R.drawable.ic_mv_upload_normal);
			holder.infoView.setText("共" + task.getFlieTotalSize() + "M");
			holder.statusView.setText("");
			holder.progressBar.setVisibility(View.GONE);
			break;
		case 1://上传中
			holder.statusIcon.setImageResource(R.drawable.ic_mv_upload_pause);
			holder.infoView.setText("已上传" + task.getFlieUploadSize() + "/共" + task.getFlieTotalSize() + "M");
			// An empty speed means no progress report has arrived yet.
			if (TextUtils.isEmpty(task.getSpeedSize())) {
				holder.statusView.setText("正在等待上传");
			} else {
				holder.statusView.setText(task.getSpeedSize() + "k/s"); 
			}
			holder.progressBar.setVisibility(View.VISIBLE);
			break;
		case 2://暂停上传
			holder.statusIcon.setImageResource(R.drawable.ic_mv_upload_normal);
			holder.infoView.setText("已上传" + task.getFlieUploadSize() + "/共" + task.getFlieTotalSize() + "M");
			holder.statusView.setText("暂停上传");
			holder.progressBar.setVisibility(View.VISIBLE);
			break;
		case 3://上传失败
			holder.statusIcon.setImageResource(R.drawable.ic_mv_upload_resume);
			holder.infoView.setText("已上传" + task.getFlieUploadSize() + "/共" + task.getFlieTotalSize() + "M");
			holder.statusView.setText(Html.fromHtml("<font color=\"#FF0000\">上传失败</font>"));
			holder.progressBar.setVisibility(View.GONE);
			break;
		}
		// A new listener is attached on every bind so it captures this row's task and position,
		// not those of the row the view was recycled from.
		holder.statusIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
					// The prompt appears only when Wi-Fi is not connected, consent has not yet
					// been given and the task is not already uploading, so pausing never asks.
					NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					//流量提示
					if (!activeNetInfo.isConnected() && allowMobileUpload && task.getUploadStatus() != 1) {
						DialogHelper.showDialog(activity, "你确定要使用流量上传吗？", "确定", "取消", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Only the OK button acts here, and clicks on other dialog buttons
								// do nothing through this listener.
								if (v.getId() == R.id.dialog_prompt_btn_ok) {
									allowMobileUpload = false;
									DialogHelper.cancelDialog();
									File file1 = new File(task.getFliePath());
									// A missing file removes the task from storage and from this
									// list, so the row disappears instead of a missing file being
									// sent to the service.
									if (!file1.exists()) {
										UploadTaskManager.getInstance(activity.getApplicationContext()).deleteUploadTask(task);
										tasks.remove(position);
										notifyDataSetChanged();
										ToastUtil.showToastShort(activity, "该视频已给删除");
									} else {
										Intent intent = new Intent(activity.getApplicationContext(), UpLoadVideoService.class);
										// An uploading task (1) is paused and marked 2, while
										// waiting, paused or failed tasks are started and marked
										// 1.
										if (task.getUploadStatus() == 1) {
											intent.setAction("action_pause");
											task.setUploadStatus(2);
										} else {
											intent.setAction("action_start");
											task.setUploadStatus(1);
										}
										// The new status is saved before the service gets the
										// task, so the stored state matches the action sent.
										UploadTaskManager.getInstance(activity.getApplicationContext()).updateUploadTask(task);
										intent.putExtra("UploadManagerBean", task);
										activity.startService(intent);
										notifyDataSetChanged();
									}
								}
							}
						});
					} else {//启动上传或暂停上传
						// Runs the same missing-file and toggle steps as the confirmed-dialog
						// path, directly, when no prompt is needed.
						File file1 = new File(task.getFliePath());
						if (!file1.exists()) {
							UploadTaskManager.getInstance(activity.getApplicationContext()).deleteUploadTask(task);
							tasks.remove(position);
							notifyDataSetChanged();
							ToastUtil.showToastShort(activity, "该视频已给删除");
						} else {
							Intent intent = new Intent(activity.getApplicationContext(), UpLoadVideoService.class);
							if (task.getUploadStatus() == 1) {
								intent.setAction("action_pause");
								task.setUploadStatus(2);
							} else {
								intent.setAction("action_start");
								task.setUploadStatus(1);
							}
							UploadTaskManager.getInstance(activity.getApplicationContext()).updateUploadTask(task);
							intent.putExtra("UploadManagerBean", task);
							activity.startService(intent);
							notifyDataSetChanged();
						}
					}
				}
			});
		return convertView;
	}

	/**
	 * Finds the first task whose file path equals id, stores its uploaded size, speed and percent,
	 * then redraws. An id that matches no task changes nothing.
	 */
	public void update(String id, long upPostion, long superSpeed ,int p) {
		for (int i = 0; i < tasks.size(); i++) {
			if (tasks.get(i).getFliePath().equals(id)) {
				tasks.get(i).setFlieUploadSize(FormetFileSize(upPostion));
				// The speed is cast to int and then divided by 1024 with integer division, so a
				// speed of 5000 is stored as "4".
				tasks.get(i).setSpeedSize(String.valueOf((int)superSpeed / 1024));
				tasks.get(i).setPercent(p);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Uses the largest unit that stays below the next power of 1024. For example, 1536 is below
	 * 1048576, so it becomes 1536/1024 = 1.5 and prints as "1.50K".
	 */
	public String FormetFileSize(long fileS) {// 转换文件大小
		// The "#.00" pattern keeps two decimals and drops a leading zero, so 512 bytes gives
		// "512.00B" and 0 bytes gives ".00B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
	
	public class UploadTaskHolder {
		private TextView nameView;
		private TextView infoView;
		private TextView statusView;
		private ImageView statusIcon;
		private UploadProgressBar progressBar;

		public UploadTaskHolder(View convertView) {
			nameView = (TextView)convertView.findViewById(R.id.adapter_mv_upload_tv_question_name);
			infoView = (TextView)convertView.findViewById(R.id.adapter_mv_upload_tv_info);
			statusView = (TextView)convertView.findViewById(R.id.adapter_mv_upload_tv_status);
			statusIcon = (ImageView)convertView.findViewById(R.id.adapter_mv_upload_iv_status);
			progressBar = (UploadProgressBar)convertView.findViewById(R.id.adapter_mv_upload_progressBar);
		}
	}
}
