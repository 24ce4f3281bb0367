/*
 * Shows the top-level forum groups as a single-choice list and drives a BbsChildAdapter from the
 * selection. Each row takes one of two looks from the node's isSelect flag, including the node's
 * own selected or unselected icon drawn above the name. Tapping an unselected group clears
 * isSelect on every group and marks the tapped one. It then redraws this list and hands that
 * group's children to the child adapter. Tapping the group that is already selected does nothing.
 */
package com.ts.zlzs.adapter3;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.bean.forum.ForumNode;

import java.util.List;

public class BbsGroupAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<ForumNode> boards;
    private BbsChildAdapter childAdapter; //子列表Adapter


    public BbsGroupAdapter(Activity ac, List<ForumNode> boards, BbsChildAdapter childAdapter) {
        this.activity = ac;
        this.boards = boards;
        this.childAdapter = childAdapter;
        inflater = LayoutInflater.from(ac);
    }

    public void setData(List<ForumNode> boards) {
        this.boards = boards;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return boards == null ? 0 : boards.size();
    }

    @Override
    public Object getItem(int position) {
        return boards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        final ForumNode node = boards.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_bbslist_group, null);
            groupViewHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Falls back to the full name when shorts is null or empty, as the child list does.
        groupViewHolder.nameView.setText(TextUtils.isEmpty(node.shorts) ? node.name : node.shorts);
        // Both branches set the background, divider, icon and text colour, so a recycled row never
        // keeps the previous row's look.
        if (node.isSelect) {
            convertView.setBackgroundColor(0xFFFFFFFF);
            groupViewHolder.line.setVisibility(View.GONE);
            groupViewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, node.icResSelected, 0, 0);
            groupViewHolder.nameView.setTextColor(0xFF368ECC);
        } else {
            convertView.setBackgroundColor(0xFFF6F6F6);
            groupViewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, node.icResUnselect, 0, 0);
            groupViewHolder.nameView.setTextColor(0xFF888888);
            groupViewHolder.line.setVisibility(View.VISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag first leaves exactly one group selected; the redraw repaints
                // the old and new rows, and the child list is refilled last from node.children.
                if (!node.isSelect) {
                    for (int i = 0; i < boards.size(); i++) {
                        boards.get(i).isSelect = false;
                    }
                    node.isSelect = true;
                    notifyDataSetChanged();
                    childAdapter.setData(node.children);
                }
            }
        });
        return convertView;
    }


    public class GroupViewHolder {
        TextView nameView;
        View line;

        /**
         * Resolved once per inflated row and kept in the row's tag for reuse.
         */
        GroupViewHolder(View rootView) {
            nameView = (TextView) rootView.findViewById(R.id.tv_name);
            line = rootView.findViewById(R.id.line);
        }
    }
}
