/*
 * Feeds a two-level list of Category groups and their child entries to an IphoneTreeView, and
 * fills the pinned header that this view draws. Group rows show the category name with an arrow
 * chosen from the child count and the expanded state; child rows show the child's name. The tree
 * view calls getTreeHeaderState and configureTreeHeader to draw the header, and calls
 * onHeadViewClick and getHeadViewClickStatus to store and read a per-group status held in
 * expandStates. Clicking a group with no children opens a list screen instead, and that path casts
 * the context to Activity.
 */
package com.ts.zlzs.adapter.details;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixvivel.libs.views.IphoneTreeView;
import com.ts.zlzs.R;
import com.ts.zlzs.drug.SubCategory;
import com.ts.zlzs.drug.Category;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.HashMap;
import java.util.List;

public class GroupedListAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {

    private Context context;
    private List<Category> groups;
    // 记录组的展开状态
    private HashMap<Integer, Integer> expandStates = new HashMap<Integer, Integer>();
    private LayoutInflater inflater;
    /**
     * Asked by getTreeHeaderState whether a group is currently expanded.
     */
    private IphoneTreeView treeView;

    public GroupedListAdapter(Context context, List<Category> groups, IphoneTreeView treeView) {
        this.context = context;
        this.groups = groups;
        this.treeView = treeView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups == null ? 0 : groups.get(groupPosition).getChildBeans().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildBeans().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_list_group_layout, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.titleView.setText(groups.get(groupPosition).getName());
        // Three cases: a childless group shows a right arrow with no text; an expanded group shows
        // an up arrow; a collapsed group shows a down arrow.
        if (groups.get(groupPosition).getChildBeans().size() == 0) {
            holder.statusView.setText("");
            holder.statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
        } else if (isExpanded) {// ture is Expaned or false is not isExpanded
            holder.statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        } else {
            holder.statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        ChildViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_list_child, parent, false);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.childNameView.setText(groups.get(groupPosition).getChildBeans().get(childPosition).getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    @Override
    public int getTreeHeaderState(int groupPosition, int childPosition) {
        final int childCount = getChildrenCount(groupPosition);
        // Checked first, so a childless group (childCount 0) given childPosition -1 matches -1 ==
        // 0 - 1 and returns 2 before the expanded check runs.
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1 && !treeView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
        ((TextView) header.findViewById(R.id.adapter_list_tv_name)).setText(groups.get(groupPosition).getName());
        TextView tv = (TextView) header.findViewById(R.id.adapter_list_image_status);
        // The header's arrow ignores expansion: any group with children shows the up arrow, and a
        // childless group shows the right arrow.
        if (groups.get(groupPosition).getChildBeans().size() == 0) {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        }
    }

    @Override
    public void onHeadViewClick(int groupPosition, int status) {
        // The two branches differ only when the stored status is 1: if the group has children the
        // new status is stored, otherwise the status is left unchanged and the list screen is
        // opened.
        if (getHeadViewClickStatus(groupPosition) == 1) {

            if (groups.get(groupPosition).getChildBeans().size() > 0) {// 说明您有子目录，不给跳转
                expandStates.put(groupPosition, status);
            } else {// 否则，跳转到相应的列表页面
                // Passes the group's sid and name plus the constant 9 unchanged; the cast requires
                // the adapter to have been built with an Activity context.
                ActivityNavigator.toDataPackList((Activity) context, groups.get(groupPosition).getSid(), groups.get(groupPosition)
                        .getName(), 9);
            }
        } else {
            // 更新树的状态
            expandStates.put(groupPosition, status);
        }
    }

    @Override
    public int getHeadViewClickStatus(int groupPosition) {
        // Default of 0 for groups that were never clicked, matching the read side of expandStates.
        if (expandStates.containsKey(groupPosition)) {
            return expandStates.get(groupPosition);
        } else {
            return 0;
        }
    }

    // /// ViewHolders
    /**
     * Group ViewHolder
     */
    public static class GroupViewHolder {
        TextView titleView;
        TextView statusView;

        public GroupViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.adapter_list_group_tv_name);
            statusView = (TextView) view.findViewById(R.id.adapter_list_image_status);
        }
    }

    /**
     * Child ViewHolder
     */
    public static class ChildViewHolder {
        TextView childNameView;

        public ChildViewHolder(View view) {
            childNameView = (TextView) view.findViewById(R.id.adapter_list_child_tv);
        }
    }

}
