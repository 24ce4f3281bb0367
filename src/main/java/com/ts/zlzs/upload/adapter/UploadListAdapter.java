/*
 * Shows upload tasks in a swipe-menu list, each row with the task's question name, its total size
 * in megabytes and its upload time. Rows use the same layout as the live upload list.
 * UploadViewHolder hides the status icon and the progress bar when a row is first built, and
 * getView never shows them again. setDatas replaces the whole list.
 */
package com.ts.zlzs.upload.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.libs.views.swipemenulistview.BaseSwipListAdapter;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.upload.UploadTask;
import com.ts.zlzs.views.UploadProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UploadListAdapter extends BaseSwipListAdapter {

	private Activity activity;
	private List<UploadTask> tasks;
	private LayoutInflater inflater;

	public UploadListAdapter(Activity act, List<UploadTask> list) {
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
		// A null list is treated as empty.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		UploadTask bean = tasks.get(position);
		UploadViewHolder holder = null;
		// New rows are inflated once and keep their holder in the view tag so they can be reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_mv_upload_layout1, null);
			holder = new UploadViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (UploadViewHolder)convertView.getTag();
		}
		holder.nameView.setText(bean.getQuestion_name());
		holder.infoView.setText("共" + bean.getFlieTotalSize() + "M");
		// The upload time string goes through formatTime, so it must be a numeric millisecond
		// value or this call throws.
		holder.statusView.setText("上传于" + formatTime(bean.getUploadTime()));
		System.out.println("时间：" + bean.getUploadTime());
		return convertView;
	}

	/**
     * 将时间戳转换为时间
     */
    private String formatTime(String s) {
    	String format = "yyyy-MM-dd HH:mm";
    	SimpleDateFormat sdf = new SimpleDateFormat(format);
        // The value is read as milliseconds with no scaling, unlike the question list. A
        // non-numeric or null string raises an exception that is not caught here.
        long lcc = new Long(s);
        return sdf.format(new Date(lcc));
	}
    
	public class UploadViewHolder {
		private TextView nameView;
		private TextView infoView;
		private TextView statusView;
		private ImageView statusIcon;
		private UploadProgressBar progressBar;

		public UploadViewHolder(View convertView) {
			nameView = (TextView)convertView.findViewById(R.id.adapter_mv_upload_tv_question_name);
			infoView = (TextView)convertView.findViewById(R.id.adapter_mv_upload_tv_info);
			statusView = (TextView)convertView.findViewById(R.id.adapter_mv_upload_tv_status);
			statusIcon = (ImageView)convertView.findViewById(R.id.adapter_mv_upload_iv_status);
			progressBar = (UploadProgressBar)convertView.findViewById(R.id.adapter_mv_upload_progressBar);
			
			// These views are hidden once, when the row is built, and recycled rows keep that
			// state because nothing in the adapter changes it.
			statusIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}
}
