/*
 * Shows each ItemPair as a two-line row, with the first item as the title and the second as the
 * subtitle. setDatas swaps the list and redraws; a null list gives zero rows; recycled rows are
 * reused through a tagged holder.
 */
package com.ts.zlzs.adapter.details;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.drug.ItemPair;

import java.util.List;

public class InteractListAdapter extends BaseAdapter {

    private Activity activity;
    private List<ItemPair> items;
    private LayoutInflater inflater;

    public InteractListAdapter(Activity activity, List<ItemPair> items) {
        this.activity = activity;
        this.items = items;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Replaces the list by reference, then notifies the view so it rebinds from the new list.
     */
    public void setDatas(List<ItemPair> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InteractViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_interact_list_layout, null);
            holder = new InteractViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InteractViewHolder) convertView.getTag();
        }

        // Both lines are rewritten on every bind, because the holder may come from a row that
        // showed another pair.
        holder.nameView.setText(items.get(position).getItem1());
        holder.subtitleView.setText(items.get(position).getItem2());

        return convertView;
    }

    public class InteractViewHolder {
        TextView nameView;
        TextView subtitleView;

        public InteractViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.adapter_list_tv_name);
            subtitleView = (TextView) view.findViewById(R.id.adapter_list_tv_name2);
        }
    }
}
