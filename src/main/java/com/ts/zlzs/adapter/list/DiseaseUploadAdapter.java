/*
 * Backs a list of image paths where each cell shows a thumbnail and a selection mark, optionally
 * followed by one extra "expand more" cell. Callers replace the data through setDatas, which also
 * refreshes the view. getView uses isAddPosition to choose, per position, between an image cell
 * and that trailing cell. Every select icon sends its clicks, with the cell position, to one
 * shared SelectImageListener.
 */
package com.ts.zlzs.adapter.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;

import java.util.List;

/**
 * 病症总结
 */
public class DiseaseUploadAdapter extends BaseAdapter{
    private Activity activity;
    private List<String> paths;
    /**
     * Paths currently chosen. A cell shows the selected mark when its path is contained in this
     * list.
     */
    private List<String> selected;
    private int collapsedCount = 10;
    LayoutInflater inflater;
    private ZlzsApplication app;
    /**
     * When true, getCount adds one trailing cell for the expand-more item. It is changed only
     * through setDatas.
     */
    private boolean hasMore;
    private SelectImageListener listener;
    public DiseaseUploadAdapter(List<String> paths, List<String> selected, Activity activity, ZlzsApplication app,SelectImageListener listener){
        this.paths = paths;
        this.selected = selected;
        this.activity = activity;
        this.app = app;
        this.listener = listener;
        inflater = LayoutInflater.from(activity);

    }

    public void setDatas(List<String> paths, List<String> selected,boolean hasMore) {
        this.paths = paths;
        this.selected = selected;
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 10 paths with hasMore gives 11 cells, and position 10 is the expand-more cell.
        // A null path list gives 0 cells whatever hasMore is.
        return paths == null ? 0 : hasMore ? paths.size()+1: paths.size()  ;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UploadViewHolder holder;
        // Views are recycled, and the holder rides in the view's tag. Inflating with a null parent
        // means layout params from the root of the item layout are not applied.
        if (convertView==null) {
            convertView = inflater.inflate(R.layout.adapter_diseasesummary_upload_layout, null);
            holder = new UploadViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UploadViewHolder) convertView.getTag();
        }
        // A recycled view may come from either kind of cell, so both branches set the visibility
        // of all three child views.
        if (isAddPosition(position)){
            holder.expandMore.setVisibility(View.VISIBLE);
            holder.selectIcon.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
        }else{
            // Marks a path as selected only by list membership. The same path listed twice would
            // show the same state in both cells.
            String path = paths.get(position);
            if (selected.contains(path))
                holder.selectIcon.setImageResource(R.drawable.ic_image_select);
            else
                holder.selectIcon.setImageResource(R.drawable.ic_image_not_select);
            holder.expandMore.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(path,holder.image,app.imageDisplayOptions);
        }
        // The tag holds the adapter position, which SelectImageListener reads back on click. It is
        // rewritten on every bind because the view may have held another position.
        holder.selectIcon.setTag(position);
        holder.selectIcon.setOnClickListener(listener);

        return convertView;
    }

    public static class UploadViewHolder {
        ImageView image,selectIcon;
        LinearLayout expandMore;

        public UploadViewHolder(View view) {
            image = (ImageView)view.findViewById(R.id.adapter_disease_summary_upload_iv_image);
            selectIcon = (ImageView)view.findViewById(R.id.adapter_disease_summary_upload_iv_select);
            expandMore = (LinearLayout)view.findViewById(R.id.adapter_disease_summary_upload_lay_expand_more);
        }
    }

    /**
     * Turns a click into a call with the Integer position stored in the clicked view's tag. That
     * tag must be an Integer, as getView sets it, or the cast fails.
     */
    public static abstract class SelectImageListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            selectImageListener((Integer)v.getTag(),v);
        }

        public  abstract void selectImageListener(int position,View v);
    }


    // The slot right after the last image is the "expand more" item
    private boolean isAddPosition(int position){
        // With hasMore false, getCount stops at paths.size(), so this never matches and no extra
        // cell is drawn.
        return position == (paths==null ? 0 : paths.size());
    }
}
