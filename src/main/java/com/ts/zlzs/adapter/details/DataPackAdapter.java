/*
 * Binds a list of DrugEntry items to rows showing name, indications and manufacturer, grouped
 * under letter headers through SectionIndexer. For each row, getView asks getSectionForPosition
 * for the row's first sort character, then asks getPositionForSection for the first row with that
 * character, and shows the header only on that first row. updateListView swaps in a whole new list
 * and redraws. Every entry needs non-empty sort letters, because both indexer methods read
 * character zero.
 */
package com.ts.zlzs.adapter.details;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.drug.DrugEntry;

import java.util.List;

/**
 * 数据包中得所有药品列表
 */
public class DataPackAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    /**
     * Kept by reference. getCount reads it with no null check, so the constructor and
     * updateListView need a non-null list.
     */
    private List<DrugEntry> datas = null;

    public DataPackAdapter(Context context, List<DrugEntry> list) {
        this.context = context;
        this.datas = list;
    }

    /**
     * 更新列表数据
     */
    public void updateListView(List<DrugEntry> list) {
        this.datas = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final DrugEntry item = datas.get(position);
        DataPackViewHolder holder;
        // A new row is inflated only when no recycled view is given; its child views are cached in
        // a holder stored as the view's tag, so a recycled row skips the findViewById lookups.
        if (convertView == null) {
            holder = new DataPackViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_datapack_list_layout, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.adapter_datapack_list_tv_name);
            holder.sortLetterView = (TextView) convertView.findViewById(R.id.adapter_datapack_list_tv_top);
            holder.indicationsView = (TextView) convertView.findViewById(R.id.adapter_datapack_list_tv_indications);
            holder.factoryView = (TextView) convertView.findViewById(R.id.adapter_datapack_list_tv_factory);
            convertView.setTag(holder);
        } else {
            holder = (DataPackViewHolder) convertView.getTag();
        }

        // 根据position获取分类的首字母的char ascii值
        int section = getSectionForPosition(position);
        // For sort letters "A", "A", "B": position 1 has section 65 and getPositionForSection(65)
        // returns 0, so its header is hidden; position 2 is the first 'B' row and shows the
        // header.
        if (position == getPositionForSection(section)) {
            holder.sortLetterView.setVisibility(View.VISIBLE);
            holder.sortLetterView.setText(item.getSortLetters());
        } else {
            holder.sortLetterView.setVisibility(View.GONE);
        }

        // Each field is hidden when empty and set VISIBLE again otherwise, because a recycled row
        // may have hidden that view for an earlier item.
        if (!TextUtils.isEmpty(datas.get(position).getName())) {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(datas.get(position).getName());
        } else {
            holder.nameView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(datas.get(position).getAttending())) {
            holder.indicationsView.setVisibility(View.VISIBLE);
            holder.indicationsView.setText(datas.get(position).getAttending());
        } else {
            holder.indicationsView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(datas.get(position).getCompany())) {
            holder.factoryView.setVisibility(View.VISIBLE);
            holder.factoryView.setText(datas.get(position).getCompany());
        } else {
            holder.factoryView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returns the character code of the first sort letter as it is, with no case change; for
     * example 'B' gives 66.
     */
    public int getSectionForPosition(int position) {
        return datas.get(position).getSortLetters().charAt(0);
    }

    public int getPositionForSection(int section) {
        // Linear scan from the top, so the first matching index wins; the letter is upper-cased
        // before the comparison.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = datas.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        // Returned when no entry starts with the given character; getView then hides the header,
        // since no position equals -1.
        return -1;
    }

    public Object[] getSections() {
        return null;
    }

    final static class DataPackViewHolder {
        TextView sortLetterView, nameView, indicationsView, factoryView;
    }

}
