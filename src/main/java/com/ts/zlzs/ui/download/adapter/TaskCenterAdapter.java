/*
 * Shows DownloadTask entries in a RecyclerView, each row with a title, time, size, progress, a
 * status line and a hidden delete face. A tap continues or pauses the task through
 * DownloadManager, or, when the row shows its delete face, opens a dialog that removes the task. A
 * long press runs a FlipAnimation stored on the task itself and swaps the download and delete
 * layouts at the midpoint, while the enabled flag blocks taps and long presses until the flip
 * ends. State changes go to the TaskObserver, which setRefresher can replace.
 */
package com.ts.zlzs.ui.download.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.download.DownloadManager;
import com.ts.zlzs.download.animation.FlipAnimation;
import com.ts.zlzs.download.listener.TaskObserver;
import com.ts.zlzs.download.task.DownloadTask;
import com.ts.zlzs.ui.index.utils.DialogFactory;

import java.text.DecimalFormat;
import java.util.List;

public class TaskCenterAdapter extends RecyclerView.Adapter<TaskCenterAdapter.TaskViewHolder>{

	private List<DownloadTask> items;
	private LayoutInflater inflater;
	private Resources resources;
	private DecimalFormat sizeFormat = new DecimalFormat("0.0");
	/**
	 * False from the start to the end of a flip; every tap and long-press handler checks it first.
	 */
	private boolean enabled = true;
	/**
	 * One flag shared by all rows: a long press sets it, and it is cleared once the midpoint swap
	 * is done, so the layouts swap only once per flip.
	 */
	private boolean pendingCollapse = false;
	/**
	 * Kept so that a dialog already showing is reused rather than stacked.
	 */
	private Dialog deleteDialog;
	private TaskObserver listener;
	private Activity activity;

	public TaskCenterAdapter(List<DownloadTask> items,Activity act, TaskObserver listener) {
		this.items = items;
		this.inflater = LayoutInflater.from(act);
		this.resources = act.getResources();
		this.listener = listener;
		this.activity = act;
	}


	public void setRefresher(TaskObserver listener){
		this.listener = listener;
	}

	@Override
	public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.adapter_task_center_layout, parent, false);
		return new TaskViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final TaskViewHolder holder, final int position) {
		// The item and position are captured at bind time; notifyItemChanged below redraws that
		// captured position.
		final DownloadTask item = items.get(position);
		bindItem(item,holder);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (enabled) {
					// An animation state of false means the delete face is showing (see bindItem),
					// so a tap asks to delete instead of pausing or resuming.
					if(item.getRotateAnimation()!=null && !item.getRotateAnimation().getState()){
						confirmDelete(item);
					}else{
						// State 2 resumes, states 4 and 7 ignore the tap, and any other state
						// pauses; in both acting cases the row is redrawn and the observer told.
						switch (item.state) {
							case 2:
								DownloadManager.getInstance().toBeContinueTask(item);
								Logger.e("继续下载 : "+item.label);
								notifyItemChanged(position);
								if(listener != null) {
									listener.updateState(item);
								}
								break;
							case 4:
							case 7:
								break;
							default:
								DownloadManager.getInstance().pauseTask(item);
								Logger.e("暂停下载 : "+item.label);
								notifyItemChanged(position);
								if(listener != null) {
									listener.updateState(item);
								}
								break;
						}
					}
				}
			}
		});

		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(enabled){
					if(item.state != 7) {
						pendingCollapse = true;

						// The animation is built once per task and kept on the task, so its state
						// survives row recycling; it is given the centre point of mainLayout at
						// that moment.
						if (item.getRotateAnimation() == null){
							item.setRotateAnimation(new FlipAnimation(holder.mainLayout.getWidth() / 2.0f, holder.mainLayout.getHeight() / 2.0f, true));
						}

						final FlipAnimation rotateAnimation = item.getRotateAnimation();

						if (rotateAnimation != null) {
							rotateAnimation.setInterpolatedTimeListener(new FlipAnimation.InterpolatedTimeListener() {
								@Override
								public void interpolatedTime(float interpolatedTime) {
									// The state still holds its value from before this flip,
									// because onAnimationEnd toggles it only afterwards. True
									// swaps to the delete face, false swaps back to the download
									// face.
									if (pendingCollapse && interpolatedTime > 0.5f) {
										if(rotateAnimation.getState()){
											holder.downloadLayout.setVisibility(View.INVISIBLE);
											holder.deleteLayout.setVisibility(View.VISIBLE);
										}else{
											holder.downloadLayout.setVisibility(View.VISIBLE);
											holder.deleteLayout.setVisibility(View.INVISIBLE);
										}
										pendingCollapse = false;
									}
								}
							});
							// fillAfter holds the last frame until onAnimationEnd clears the
							// animation from the view.
							rotateAnimation.setFillAfter(true);
							holder.mainLayout.startAnimation(rotateAnimation);
							rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
									enabled = false;
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									enabled = true;
									// Because the state is toggled at the end, bindItem and the
									// tap handler can read false as "delete face showing".
									rotateAnimation.setState(!rotateAnimation.getState());
									holder.mainLayout.clearAnimation();
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}
							});
						}
					}
				}
				return false;
			}
		});

	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * 填充item布局内容
	 * @param task
	 */
	private void bindItem(DownloadTask task, TaskViewHolder holder) {
		// Starts from the download face because a recycled holder may still show another task's
		// delete face; a task with an animation then takes its face from the animation state.
		holder.downloadLayout.setVisibility(View.VISIBLE);
		holder.deleteLayout.setVisibility(View.INVISIBLE);
		if(task.getRotateAnimation() != null){
			if(task.getRotateAnimation().getState()){
				holder.downloadLayout.setVisibility(View.VISIBLE);
				holder.deleteLayout.setVisibility(View.INVISIBLE);
			}else{
				holder.downloadLayout.setVisibility(View.INVISIBLE);
				holder.deleteLayout.setVisibility(View.VISIBLE);
			}
		}
		holder.title.setText(task.label);
		String sizeUnit = "K";
		// The downloaded count is scaled by the unit chosen from totalBytes, so both values share
		// one unit. A total of 2097152 with 524288 downloaded gives 2048.0 and 512.0, then 2.0 and
		// 0.5, shown as "0.5M/2.0M".
		double transSize = task.totalBytes / 1024D;
		double transDownloadBytes = task.downloadedBytes / 1024D;
		if (transSize >= 1024) {
			transSize /= 1024D;
			transDownloadBytes /= 1024D;
			sizeUnit = "M";
		}
		holder.size.setText(sizeFormat.format(transSize) + sizeUnit);
		// State 1 shows downloaded/total, states 7 and 8 show the unzipping text, state 2 shows
		// the continue prompt, and any other state shows the waiting text.
		if (task.state == 1) {
			holder.function.setText(sizeFormat.format(transDownloadBytes) + sizeUnit + "/" + sizeFormat.format(transSize) + sizeUnit);
		} else if(task.state == 7 || task.state == 8) {
			holder.function.setText(R.string.unzipping);
		} else if(task.state == 2) {
			holder.function.setText(R.string.click_to_continue_download);
		} else {
			holder.function.setText(R.string.wait_to_download);
		}

		String time;
		// Type 8 gets a publish-time label and a description cut to two lines with an end
		// ellipsis; other types get an update-time label and up to five lines.
		if (task.type == 8) {

			holder.description.setMaxLines(2);
			holder.description.setEllipsize(TextUtils.TruncateAt.END);
			time = resources.getString(R.string.publish_time,TimeUtil.getDateStringFromTime2(task.createdAt + ""));
		} else {
			time = resources.getString(R.string.update_time, TimeUtil.getDateStringFromTime2(task.createdAt + ""));
			holder.description.setMaxLines(5);
		}
		holder.time.setText(time);
		if (task.category != null) {
			holder.description.setText(task.category);
		} else {
			holder.description.setText(resources.getString(R.string.no_description));
		}
		// The progress value is cast to int, dropping any fraction.
		holder.progressBar.setProgress((int)task.progress);
	}

	//删除确认对话框
	private void confirmDelete(final DownloadTask task) {
		Logger.e("准备删除 : " + task.label);
		// A dialog closed without going through the handler below is still set; it is discarded
		// and rebuilt so that the new listener captures the current task.
		if (deleteDialog != null && !deleteDialog.isShowing()) {
			deleteDialog = null;
		}
		if (deleteDialog == null) {
			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {

						// Only the first button removes the task, and the task is set to state 3
						// and reported only when an observer exists. Either button then dismisses
						// and clears the dialog.
						case R.id.dialog_for_common_btn01 :
							if (task != null) {
								DownloadManager.getInstance().removeRunningTask(task);
								if(listener != null) {
									task.state = 3;
									listener.updateState(task);
								}
							}
							break;
						default :
							break;
					}
					if (deleteDialog != null && deleteDialog.isShowing()) {
						deleteDialog.dismiss();
						deleteDialog = null;
					}
				}
			};
			deleteDialog = DialogFactory.makeDialogForCommonHint(activity, clickListener, -1, "确定要删除正在下载的资源?", 18, "确定", "取消");
		}
		deleteDialog.show();
	}


	/**
	 * downloadLayout and deleteLayout are the two faces swapped during a flip, and mainLayout is
	 * the view the flip animation runs on.
	 */
	public class TaskViewHolder extends RecyclerView.ViewHolder{

		public TextView title, time, size, function, description;
		public ProgressBar progressBar;
		public RelativeLayout downloadLayout,deleteLayout,mainLayout;

		public TaskViewHolder(View view) {
			super(view);
			this.title = (TextView) view.findViewById(R.id.adapter_task_center_tv_title);
			this.time = (TextView) view.findViewById(R.id.adapter_task_center_tv_time);
			this.size = (TextView) view.findViewById(R.id.adapter_task_center_tv_size);
			this.function = (TextView) view.findViewById(R.id.adapter_task_center_tv_function);
			this.description = (TextView) view.findViewById(R.id.adapter_task_center_tv_description);
			this.progressBar = (ProgressBar) view.findViewById(R.id.adapter_task_center_pb_schedule);
			this.downloadLayout = (RelativeLayout) view.findViewById(R.id.adapter_task_center_rl_download);
			this.deleteLayout = (RelativeLayout) view.findViewById(R.id.adapter_task_center_rl_delete);
			this.mainLayout = (RelativeLayout) view.findViewById(R.id.adapter_task_center_rl_main);
		}
	}




}
