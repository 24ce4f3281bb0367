/*
 * Renders an expandable list of plain text rows for AnimatedExpandableListView, where each group
 * shows a title with open or closed arrow icons and each child shows one string. Groups and
 * children are parallel lists indexed by the same group position and read through the stored
 * references on every call. Group rows reuse the group layout and view ids of PeiwuDetailsAdapter,
 * so both screens share one header look, while child rows use their own single-text layout.
 */
package com.ts.zlzs.adapter.details;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.libs.views.AnimatedExpandableListView;
import com.ts.zlzs.R;

import java.util.List;

public class WesternDetailsAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<String> groups;
    /**
     * children.get(i) lists the strings under groups.get(i); a null outer or inner list yields
     * zero children for that group.
     */
    private List<List<String>> children;

    public WesternDetailsAdapter(Activity activity, List<String> groups, List<List<String>> children) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return this.groups == null ? 0 : this.groups.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return this.children == null ? 0 : (this.children.get(groupPosition) == null ? 0 : this.children.get(groupPosition).size());
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0L;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0L;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        WesternDetailsAdapter.GroupViewHolder holder = null;
        if(convertView == null) {
            // Inflated only when no recycled row is offered; the holder goes into the tag so later
            // binds skip the view lookups.
            convertView = this.inflater.inflate(R.layout.adapter_peiwu_details_group_layout, parent, false);
            holder = new WesternDetailsAdapter.GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (WesternDetailsAdapter.GroupViewHolder)convertView.getTag();
        }

        // Icons are set for both states on each bind so a recycled row never keeps a stale arrow.
        if(isExpanded) {
            holder.leftIcon.setImageResource(R.drawable.ic_expand_list_open_left);
            holder.rightIcon.setImageResource(R.drawable.ic_expand_list_open_right);
        } else {
            holder.leftIcon.setImageResource(R.drawable.ic_expand_list_closed_left);
            holder.rightIcon.setImageResource(R.drawable.ic_expand_list_closed_right);
        }

        holder.titleView.setText(this.groups.get(groupPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        WesternDetailsAdapter.ChildViewHolder holder = null;
        if(convertView == null) {
            convertView = this.inflater.inflate(R.layout.adapter_western_details_child_layout, parent, false);
            holder = new WesternDetailsAdapter.ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (WesternDetailsAdapter.ChildViewHolder)convertView.getTag();
        }

        // Relies on childPosition being below getRealChildrenCount for this group, which holds
        // when the framework asks for a child view.
        holder.contentView.setText(this.children.get(groupPosition).get(childPosition));
        return convertView;
    }

    /**
     * Holds the single text view of a child row, found once per inflated row.
     */
    public static class ChildViewHolder {
        TextView contentView;

        public ChildViewHolder(View view) {
            this.contentView = (TextView)view.findViewById(R.id.adapter_details_tv_content);
        }
    }

    /**
     * Looks up views by the ids of the shared group layout it inflates, the same ids
     * PeiwuDetailsAdapter uses.
     */
    public static class GroupViewHolder {
        TextView titleView;
        ImageView leftIcon;
        ImageView rightIcon;

        public GroupViewHolder(View view) {
            this.titleView = (TextView)view.findViewById(R.id.adapter_peiwu_details_group_tv_name);
            this.leftIcon = (ImageView)view.findViewById(R.id.adapter_peiwu_details_group_left_iv);
            this.rightIcon = (ImageView)view.findViewById(R.id.adapter_peiwu_details_group_right_iv);
        }
    }
}
