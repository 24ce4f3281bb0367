/*
 * Shows name/value pairs as list rows, reusing each row's views through a view holder stored in
 * the row's tag. Each row shows the name followed by a full-width colon, then the value. The value
 * is blue when the item has a URL and dark grey otherwise. Taps on any value go to one shared
 * ItemClickListener, which gets the row position back from the value view's tag.
 */
package com.ts.zlzs.offline.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.model2.KeyValueLink;

import java.util.List;

public class PerformanceStatisticsAdapter2 extends BaseAdapter {

    private List<KeyValueLink> items;// 头部值（关键字-值-链接）
    private LayoutInflater inflater;
    private Activity activity;
    private ItemClickListener clickListener; // 内容项点击事件

    public PerformanceStatisticsAdapter2(Activity activity, List<KeyValueLink> items, ItemClickListener clickListener) {
        this.activity = activity;
        this.items = items;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(activity);
    }

    public void setDatas(List<KeyValueLink> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows. getItem and getView do not check for null, so they rely
        // on getCount to keep positions in range.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PerformanceViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_offline_performance_statistics_top_layout, null);
            holder = new PerformanceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PerformanceViewHolder) convertView.getTag();
        }

        KeyValueLink item = items.get(position);
        holder.nameView.setText(item.getName() + "：");
        holder.valueView.setText(item.getValue());
        // 链接变色（变带蓝字体）
        if (!TextUtils.isEmpty(item.getUrl())) {
            // Both branches set a colour because a recycled row keeps the colour of the row it
            // showed before.
            holder.valueView.setTextColor(activity.getResources().getColor(R.color.color_368ecc));
        } else {
            holder.valueView.setTextColor(activity.getResources().getColor(R.color.color_black_333333));
        }

        holder.valueView.setOnClickListener(clickListener);
        // The tag must be an Integer, because ItemClickListener.onClick casts it to one. It is
        // reset on every bind so that a recycled row reports its current position.
        holder.valueView.setTag(position);

        return convertView;

    }

    /**
     * Turns the tag set in getView into a row position, so subclasses only implement
     * myOnClick(position, view).
     */
    public abstract static class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }

    public class PerformanceViewHolder {

        private TextView nameView, valueView;

        public PerformanceViewHolder(View contentView) {
            nameView = (TextView) contentView.findViewById(R.id.offline_performance_statistics_top_tv_name);
            valueView = (TextView) contentView.findViewById(R.id.offline_performance_statistics_top_tv_value);
        }
    }
}
