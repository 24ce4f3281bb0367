/*
 * Lists report options. Each row shows a name and an icon: a check when the item's select flag is
 * set, another image otherwise. Rows are inflated once and rebound through a view holder kept in
 * the tag. The adapter only reads isSelect and never changes it, so a change to an item shows
 * after setDatas or a data-set refresh.
 */
package com.ts.zlzs.offline.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.model2.SelectItem;

import java.util.List;

public class ReportAdapter extends BaseAdapter {

    private Activity activity;
    private List<SelectItem> reports;
    private LayoutInflater inflater;

    public ReportAdapter(Activity activity, List<SelectItem> reports) {
        this.activity = activity;
        this.reports = reports;
        inflater = LayoutInflater.from(activity);
    }

    public void setDatas(List<SelectItem> reports) {
        this.reports = reports;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem and getView do not check for null themselves.
        return reports == null ? 0 : reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_offline_report_layout, null);
            holder = new ReportViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReportViewHolder) convertView.getTag();
        }
        SelectItem item = reports.get(position);
        holder.nameView.setText(item.getName());

        // Both branches set an image, so a recycled row does not keep the previous row's check
        // mark.
        if (item.isSelect()) {
            holder.statusView.setImageResource(R.drawable.ic_photos_check);
        } else {
            holder.statusView.setImageResource(R.drawable.ic_image_translate);
        }

        return convertView;
    }

    public class ReportViewHolder {

        private TextView nameView;
        private ImageView statusView;

        public ReportViewHolder(View contentView) {
            nameView = (TextView) contentView.findViewById(R.id.adapter_offline_report_tv_name);
            statusView = (ImageView) contentView.findViewById(R.id.adapter_offline_report_iv_status);
        }
    }
}
