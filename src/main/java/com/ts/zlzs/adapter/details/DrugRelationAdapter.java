/*
 * Shows the name field of each SimpleEntry as a single text row, reusing recycled rows through a
 * holder kept in the view's tag. A null list gives a count of zero, so the list shows no rows.
 */
package com.ts.zlzs.adapter.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.drug.SimpleEntry;

import java.util.ArrayList;

public class DrugRelationAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SimpleEntry> relations;

    public DrugRelationAdapter(Context context, ArrayList<SimpleEntry> relations) {
        this.context = context;
        this.relations = relations;
    }

    @Override
    public int getCount() {
        return relations == null ? 0 : relations.size();
    }

    @Override
    public Object getItem(int position) {
        return relations.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrugRelationViewHolder holder;
        // Inflates with attachToRoot false and a null parent, then caches the one TextView so
        // later binds skip the lookup.
        if (convertView == null) {
            holder = new DrugRelationViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_medicate_drug_relation_layout, null,
                    false);
            holder.textView = (TextView) convertView.findViewById(R.id.adapter_medicate_drug_relation_layout_tv);
            convertView.setTag(holder);
        } else {
            holder = (DrugRelationViewHolder) convertView.getTag();
        }
        // The text is set on every bind, because a recycled view still carries the previous row's
        // name.
        holder.textView.setText(relations.get(position).name);

        return convertView;
    }

    static class DrugRelationViewHolder {
        TextView textView;
    }

}
