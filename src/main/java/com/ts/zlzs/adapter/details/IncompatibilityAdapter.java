/*
 * Shows the title of each TitleItem as one text row, reusing recycled rows through a holder stored
 * in the view's tag. setDatas replaces the list and triggers a redraw, and a null list shows no
 * rows.
 */
package com.ts.zlzs.adapter.details;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.drug.TitleItem;

import java.util.List;

public class IncompatibilityAdapter extends BaseAdapter {

    private List<TitleItem> items;
    private Activity activity;
    LayoutInflater inflater;

    public IncompatibilityAdapter(List<TitleItem> datas, Activity activity) {
        this.items = datas;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Swaps the list by reference; notifyDataSetChanged makes the list view call getCount and
     * getView again with the new data.
     */
    public void setDatas(List<TitleItem> datas) {
        this.items = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives null for every position, so click handlers must look the item up by position in
        // their own copy of the list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IncompatibilityViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_peiwu_and_zhinan_layout, null);
            holder = new IncompatibilityViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (IncompatibilityViewHolder) convertView.getTag();
        }

        // Set on every bind so a recycled row never shows an earlier title.
        holder.nameView.setText(items.get(position).getTitle());

        return convertView;
    }

    public static class IncompatibilityViewHolder {
        TextView nameView;

        public IncompatibilityViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.adapter_incompatibility_tv_name);
        }
    }
}
