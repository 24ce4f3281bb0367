/*
 * Lists post-reply titles for a disease case, reusing the single-text row layout from the case
 * collection list. Titles longer than 18 characters are cut short with an ellipsis, and rows are
 * recycled through a holder kept in the row view's tag.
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
import com.ts.zlzs.forum.PostReply;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：病例的title信息adapter
 */
public class DiseaseCaseTitleAdapter extends BaseAdapter {
    /**
     * The empty default is replaced by the constructor's argument, which may be null. getCount
     * then reports zero rows.
     */
    private List<PostReply> titles = new ArrayList<>();
    private LayoutInflater inflater;

    public DiseaseCaseTitleAdapter(Context context,List<PostReply> titles){
        this.inflater = LayoutInflater.from(context);
        this.titles = titles;
    }
    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CaseTitleViewHolder holder;
        // Only a fresh row is inflated and searched for its text view. A recycled row reuses the
        // holder stored in its tag.
        if(convertView == null){
            holder = new CaseTitleViewHolder();
            convertView = inflater.inflate(R.layout.adapter_disease_case_collection_layout, null);
            holder = new CaseTitleViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.adapter_disease_case_collection_tv_content);
            convertView.setTag(holder);
        }else {
            holder = (CaseTitleViewHolder) convertView.getTag();
        }
        // A title longer than 18 characters keeps its first 18 and gets "..." appended. For
        // example, a 25-character title shows 18 characters plus the dots, while an 18-character
        // title is shown whole. A null title throws here.
        if(titles.get(position).getTitle().length() > 18){
            holder.titleView.setText(titles.get(position).getTitle().substring(0,18) + "...");
        }else {
            holder.titleView.setText(titles.get(position).getTitle());
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    private static class CaseTitleViewHolder{
        TextView titleView = null;
    }
}
