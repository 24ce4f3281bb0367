/*
 * Binds DocumentItem rows into list rows using the dataset row layout and the same ViewHolder
 * reuse. Each bind sets the name, download count, a two-line description, a size in K or M, and a
 * button whose text and background depend on price, isDownloaded, the task state and whether
 * DownloadManager's current task list holds the item's task. The click handler repeats that
 * decision to choose a code for Message.what, puts the position in arg1 and sends it to the
 * supplied Handler. For state 6, an icon span is appended to the title.
 */
package com.ts.zlzs.ui.download.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivel.libs.util.DensityUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.download.DownloadManager;
import com.ts.zlzs.ui.download.bean.DocumentItem;

import java.text.DecimalFormat;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {
	private List<DocumentItem> items;
	private Handler handler;
	private LayoutInflater inflater;
	private Resources resources;
	private DecimalFormat sizeFormat = new DecimalFormat("0.0");
	/**
	 * Created lazily by appendNewTag and then shared by every row that shows the icon.
	 */
	private ImageSpan newIcon;
	private Context context;

	public DownloadAdapter(Context context, List<DocumentItem> items, Handler handler) {
		this.items = items;
		this.handler = handler;
		this.context = context;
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

		final DocumentItem item = items.get(position);
    // The title is reset to the plain name on every bind, before any icon is appended, so a
    // recycled row never keeps another item's icon.
    holder.title.setText(item.name);
		holder.downloadCount.setText(resources.getString(R.string.downs_count, item.downloadCount));
		holder.description.setMaxLines(2);
		// Clears any ellipsize left on a recycled view, so the description shows two lines with no
		// truncation marker.
		holder.description.setEllipsize(null);
		holder.description.setText(item.describe);

		String sizeUnit = "K";
		// 1048576 bytes gives 1024.0, which reaches the threshold, so it becomes 1.0 and reads
		// "1.0M". 1047552 bytes gives 1023.0 and reads "1023.0K".
		double transSize = item.fileSize / 1024D;
		if (transSize >= 1024) {
			transSize /= 1024D;
			sizeUnit = "M";
		}
		holder.size.setText(sizeFormat.format(transSize) + sizeUnit);

		// With no task, a priced item not marked isDownloaded 1 shows its price through
		// iyi_beans_num; any other item shows the free download label.
		if(item.task == null){
			if(item.price > 0 && item.isDownloaded != 1){
				holder.functionButton.setText(resources.getString(R.string.iyi_beans_num,item.price));
				holder.functionButton.setBackgroundResource(R.drawable.selector_download_spend);
			}else{
				holder.functionButton.setText(R.string.free_download);
				holder.functionButton.setBackgroundResource(R.drawable.bg_download_free);
			}
		}  else if(item.isDownloaded == 2 && !DownloadManager.getInstance().getDownloadTasks().contains(item.task)) {
			if(item.task.state == 8) {
				holder.functionButton.setText(R.string.use_now);
				holder.functionButton.setBackgroundResource(R.drawable.bg_download_user);
			} else {
				if(item.price > 0) {
					if(item.task.state == 6) {
						appendNewTag(holder.title, item.name);
					}
					holder.functionButton.setText(resources.getString(R.string.iyi_beans_num,item.price));
					holder.functionButton.setBackgroundResource(R.drawable.selector_download_spend);
				} else {
					if(item.task.state == 6) {
						appendNewTag(holder.title, item.name);
					}
					holder.functionButton.setText(R.string.free_update);
					holder.functionButton.setBackgroundResource(R.drawable.bg_download_free);
				}
			}
		} else if (item.task.state == 8) {
			holder.functionButton.setText(R.string.use_now);
			holder.functionButton.setBackgroundResource(R.drawable.bg_download_user);
		} else if (item.task.state == 6) {
			holder.functionButton.setText(R.string.free_update);
			holder.functionButton.setBackgroundResource(R.drawable.selector_download_update);
			appendNewTag(holder.title, item.name);
		}else if (item.task.state != 2) {
			holder.functionButton.setText(R.string.is_downloading);
			holder.functionButton.setBackgroundResource(R.drawable.bg_download_downloadings);
		}else{
			holder.functionButton.setText(R.string.continue_download);
			holder.functionButton.setBackgroundResource(R.drawable.bg_download_continues);
		}

		// Padding is set after the background because setting a background drawable can replace
		// the view's padding with the drawable's own.
		holder.functionButton.setPadding(DensityUtil.dip2px(context,20),0,DensityUtil.dip2px(context,20),0);

		holder.functionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message updateTaskMessage = handler.obtainMessage();
				updateTaskMessage.arg1 = position;
				// Mirrors the display branches: 5 for a priced item, 1 for a free one, 6 for state
				// 8, 3 for state 6 and 4 for state 2. In the isDownloaded 2 branch the
				// isDownloaded != 1 test always holds, so price alone chooses between 5 and 1.
				if(item.task == null){
					if(item.price > 0 && item.isDownloaded != 1) {
						updateTaskMessage.what = 5;
					} else {
						updateTaskMessage.what = 1;
					}
				} else if(item.isDownloaded == 2 && !DownloadManager.getInstance().getDownloadTasks().contains(item.task)) {
					if(item.task.state == 8) {
						updateTaskMessage.what = 6;
					} else {
						if(item.price > 0 && item.isDownloaded != 1) {
							updateTaskMessage.what = 5;
						} else {
							updateTaskMessage.what = 1;
						}
					}
				} else if(item.task.state == 8) {
					updateTaskMessage.what = 6;
				} else if(item.task.state == 6) {
					updateTaskMessage.what = 3;
				} else if(item.task.state == 2) {
					updateTaskMessage.what = 4;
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

	/**
	 * Sets the text to the name followed by a six-character placeholder and lays the icon span
	 * over exactly those six characters; for a five-character name the span covers 5 to 11. The
	 * drawable's bounds are set to its intrinsic size first because an ImageSpan draws within its
	 * drawable's bounds. On any exception the trace is printed and the title keeps the plain name
	 * set in getView.
	 */
	private void appendNewTag(TextView view, String name) {
		try {
			if (newIcon == null) {
				Drawable mDrawable = resources.getDrawable(R.drawable.ic_new);
				mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
				newIcon = new ImageSpan(mDrawable, ImageSpan.ALIGN_BASELINE);
			}

			Spannable spannable = Spannable.Factory.getInstance().newSpannable(name + "[/new]");
			spannable.setSpan(newIcon, name.length(), name.length() + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			view.setText(spannable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
