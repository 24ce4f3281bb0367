/*
 * Lists collected disease cases as rows showing each ItemRecord's item name. setData swaps the
 * backing list and tells the attached list to redraw. Rows are recycled through a holder kept in
 * each row view's tag.
 */
package com.ts.zlzs.adapters.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.data.ItemRecord;

import java.util.List;

/**
 * 功能：病例收藏的适配器
 */
public class DiseaseCaseCollectionAdapter extends BaseAdapter {
    List<ItemRecord> items;
    private LayoutInflater inflater;
    public DiseaseCaseCollectionAdapter(Context context,List<ItemRecord> items){
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Replaces the list reference and notifies observers so the attached list rebuilds its rows.
     * Passing null shows an empty list because getCount treats null as zero.
     */
    public void setData(List<ItemRecord> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView and getItem are not called in that case.
        return items == null ? 0 : items.size();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CaseViewHolder holder;
        // Only a fresh row is inflated and searched for its text view. A recycled row reuses the
        // holder stored in its tag.
        if(convertView == null){
            holder = new CaseViewHolder();
            convertView = inflater.inflate(R.layout.adapter_disease_case_collection_layout, null);
            holder = new CaseViewHolder();
            holder.contentView = (TextView) convertView.findViewById(R.id.adapter_disease_case_collection_tv_content);
            convertView.setTag(holder);
        }else {
            holder = (CaseViewHolder) convertView.getTag();
        }
        holder.contentView.setText(items.get(position).getItemname());
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    private static class CaseViewHolder{
        TextView contentView = null;
    }
}
