/*
 * Shows each MedicineDetail as a row with an item name and its description, read straight from the
 * entry's fields. setDatas replaces the list and redraws, and a null list gives zero rows.
 * Recycled rows reuse their looked-up views through a holder stored as the tag.
 */
package com.ts.zlzs.adapter.details;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.drug.MedicineDetail;

import java.util.List;

public class MedicineDetailAdapter extends BaseAdapter {

    private Activity activity;
    private List<MedicineDetail> details;
    LayoutInflater inflater;

    public MedicineDetailAdapter(List<MedicineDetail> datas, Activity activity) {
        this.details = datas;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Takes the caller's list by reference, so later changes to it appear only after another
     * notify call.
     */
    public void setDatas(List<MedicineDetail> datas) {
        this.details = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details == null ? 0 : details.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives null and id 0 for every row, so callers must index their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MedicineDetailViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_medicine_details_layout, null);
            holder = new MedicineDetailViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MedicineDetailViewHolder) convertView.getTag();
        }

        // Both texts are set on every bind so a recycled row never keeps the previous entry's
        // content.
        holder.itemNameView.setText(details.get(position).itemName);
        holder.descriptionView.setText(details.get(position).description);

        return convertView;
    }

    public static class MedicineDetailViewHolder {
        TextView itemNameView, descriptionView;

        public MedicineDetailViewHolder(View view) {
            itemNameView = (TextView) view.findViewById(R.id.adapter_medicate_detail_tv_itemname);
            descriptionView = (TextView) view.findViewById(R.id.adapter_medicate_detail_tv_description);
        }
    }
}
