/*
 * Binds a list of DataSetItem rows to list rows, reusing each row's views through a ViewHolder
 * kept in the view tag. Each row shows the name, download count, description, a size rounded to
 * one decimal in K or M, and a button whose label and background follow the item's task state. The
 * button does no work itself: it posts a Message to the supplied Handler with the row position in
 * arg1 and a code in what, and the handler's owner acts on it. The row whose id equals highlightId
 * gets a red title.
 */
package com.ts.zlzs.ui.download.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.download.bean.DataSetItem;

import java.text.DecimalFormat;
import java.util.List;

public class DataSetAdapter extends BaseAdapter {
	private List<DataSetItem> items;
	private Handler handler;
	private LayoutInflater inflater;
	private Resources resources;
	/**
	 * Shared by all rows; formats to one decimal place, so 3 becomes 3.0 and 500 becomes 500.0.
	 */
	private DecimalFormat sizeFormat = new DecimalFormat("0.0");

	/**
	 * Id of the item whose title is drawn red; getView compares it with DataSetItem.id.
	 */
	private int highlightId;

	public DataSetAdapter(Context context, List<DataSetItem> items, Handler handler, int highlightId) {
		this.items = items;
		this.handler = handler;
		this.highlightId = highlightId;
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// saved by setTag below, so every tag read back here is a ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_download_dataset_layout, null);
			holder.functionButton = (Button) convertView.findViewById(R.id.adapter_download_dataset_btn_function);
			holder.title = (TextView) convertView.findViewById(R.id.adapter_download_dataset_tv_title);
			holder.downloadCount = (TextView) convertView.findViewById(R.id.adapter_download_dataset_tv_download_count);
			holder.size = (TextView) convertView.findViewById(R.id.adapter_download_dataset_tv_size);
			holder.description = (TextView) convertView.findViewById(R.id.adapter_download_dataset_tv_description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DataSetItem item = items.get(position);

		// Both branches set a color because a recycled row may still carry the red of a previously
		// highlighted item.
		if (item.id == highlightId) {
			holder.title.setTextColor(0xffff0000);
		} else {
			holder.title.setTextColor(resources.getColor(R.color.color_333333));
		}

		holder.title.setText(item.name);
		holder.downloadCount.setText(resources.getString(R.string.downs_count, item.downloadCount));
		holder.description.setText(item.describe);
		String sizeUnit = "K";
		// fileSize is read as bytes. For 512000, the result is 500.0, which stays in K and shows
		// as "500.0K". For 3145728, the result is 3072.0; that is at least 1024, so it is divided
		// again to 3.0 and shows as "3.0M".
		double transSize = item.fileSize / 1024D;
		if (transSize >= 1024) {
			transSize /= 1024D;
			sizeUnit = "M";
		}
		holder.size.setText(sizeFormat.format(transSize) + sizeUnit);
		// Label and background are picked by task state: no task, then states 8, 2, 1, 0 and 7,
		// each with its own pair.
		if(item.task == null){
			holder.functionButton.setText("　免费下载　");
			holder.functionButton.setBackgroundResource(R.drawable.bg_download_free);
		} else if (item.task.state == 8) {
			holder.functionButton.setText("　马上使用　");
			holder.functionButton.setBackgroundResource(R.drawable.bg_download_user);
		} else if (item.task.state == 2) {
			holder.functionButton.setText("　继续下载　");
			holder.functionButton.setBackgroundResource(R.drawable.bg_download_continues);
		} else if(item.task.state == 1){
			holder.functionButton.setText("　正在下载　");
			holder.functionButton.setBackgroundResource(R.drawable.bg_download_downloadings);
		} else if(item.task.state == 0){
			Logger.d("这是什么状态:" + item.task.state );
			holder.functionButton.setText("　等待下载　");
			holder.functionButton.setBackgroundResource(R.drawable.bg_download_wating);
		} else if(item.task.state == 7){
			Logger.d("这是什么状态:" + item.task.state );
			holder.functionButton.setText("　正在解压　");
			holder.functionButton.setBackgroundResource(R.drawable.bg_download_failure);
		}
		// The listener is set again on every bind so that it captures this row's item and
		// position. The codes are 1 for no task, 4 for state 8, 3 for state 2 and 8 for any other
		// state, with the position in arg1.
		holder.functionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message updateTaskMessage = handler.obtainMessage();
				updateTaskMessage.arg1 = position;
				if(item.task == null){
					updateTaskMessage.what = 1;
				} else if (item.task.state == 8) {
					updateTaskMessage.what = 4;
				} else if (item.task.state == 2) {
					updateTaskMessage.what = 3;
				} else {
					updateTaskMessage.what = 8;
				}
				handler.sendMessage(updateTaskMessage);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView title, downloadCount, size, description;
		Button functionButton;
	}

}
