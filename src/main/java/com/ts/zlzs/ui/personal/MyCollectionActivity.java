/*
 * Shows the user's saved-item categories as an expandable list of four groups. The first two
 * groups have no children, and tapping them opens their own collection screens. The last two
 * expand into named sub-categories; tapping a child opens MedicationSafetyActivity with an integer
 * "type" chosen by the child's title. Group arrows and the expand/collapse label come from
 * groupClickCounts, a per-group tap counter that the group click listener raises and getGroupView
 * reads by parity.
 */
package com.ts.zlzs.ui.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.personal.collection.DiseaseCaseCollectionActivity;
import com.ts.zlzs.ui.personal.collection.LuntanThemeCollectionActivity;
import com.ts.zlzs.ui.personal.collection.MedicationSafetyActivity;

public class MyCollectionActivity extends BaseActivity {
    /**
     * One intent reused for every child tap; its "type" extra is overwritten before each start.
     */
    private Intent safetyIntent;
    /**
     * Group and child of the last tapped child; both are -1 from initVariable until a child is
     * tapped.
     */
    private int selectedGroup;
    private int selectedChild;
    /**
     * One tap counter per group, indexed by group position; an odd count means the group has been
     * opened.
     */
    private int[] groupClickCounts = {0, 0, 0, 0};

    private ExpandableListView collectionList;

    final ExpandableListAdapter collectionAdapter = new BaseExpandableListAdapter() {
        private String[] groupTitles = {"论坛主题", "诊疗病例", "安全用药", "诊疗规范"};
        // A ragged table of child titles by group. The empty rows give groups 0 and 1 no children,
        // so getChildrenCount returns 0 for them.
        private String[][] childTitles = {{}, {},
                {"西药", "中成药", "用药指南", "配伍禁忌"},
                {"西医诊断方案", "中医诊断方案", "中医临床路径", "西医临床路径", "检验手册", "手术操作规范"}
        };
        // Index 0 is the collapsed (down) arrow and index 1 the expanded (up) arrow.
        int[] arrowIcons = {R.drawable.ic_arrow_down, R.drawable.ic_arrow_up};

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childTitles[groupPosition][childPosition];
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which stay fixed because the arrays never change; this
            // matches hasStableIds.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childTitles[groupPosition].length;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row from the child layout and fills in its title.
            RelativeLayout layout = (RelativeLayout) RelativeLayout
                    .inflate(getBaseContext(), R.layout.view_collectionschild,
                            null);
            TextView text = (TextView) layout.findViewById(R.id.child_text);
            text.setText(childTitles[groupPosition][childPosition]);
            if (selectedGroup == groupPosition && selectedChild == childPosition) {
                layout.setBackgroundColor(Color.WHITE);
            } else {
                layout.setBackgroundColor(Color.WHITE);
            }
            return layout;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles[groupPosition];
        }

        @Override
        public int getGroupCount() {
            return groupTitles.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            RelativeLayout layout = (RelativeLayout) RelativeLayout
                    .inflate(getBaseContext(), R.layout.view_collectionsgroup,
                            null);
            TextView textView = (TextView) layout.findViewById(R.id.group_title);
            TextView stateView = (TextView) layout.findViewById(R.id.collection_group_tv_state);
            ImageView imageView = (ImageView) layout.findViewById(R.id.group_state);

            textView.setText(groupTitles[groupPosition]);

            // With an odd count, groups 0 and 1 keep a right arrow with no label, and groups 2 and
            // 3 get the up arrow and the collapse label. For example, the third group tapped once
            // has count 1 and shows the up arrow.
            if (groupClickCounts[groupPosition] % 2 == 1) {
                if (groupPosition == 0 || groupPosition == 1) {
                    imageView.setBackgroundResource(R.drawable.ic_arrow_right);
                    stateView.setText("");
                } else {
                    imageView.setBackgroundResource(arrowIcons[1]);
                    stateView.setText("收起");
                }
            } else {
                // With an even count, including zero, the loop always meets at least the current
                // group's own even count. The result is the down arrow with the expand label,
                // which groups 0 and 1 override with a right arrow and no label.
                for (int clickCount : groupClickCounts) {
                    if (clickCount == 0 || clickCount % 2 == 0) {
                        imageView.setBackgroundResource(arrowIcons[0]);
                        stateView.setText("展开");
                    }
                    if (groupPosition == 0 || groupPosition == 1){
                        imageView.setBackgroundResource(R.drawable.ic_arrow_right);
                        stateView.setText("");
                    }

                }
            }

            return layout;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_mycollections_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        selectedGroup = -1;
        selectedChild = -1;

        safetyIntent = new Intent(this, MedicationSafetyActivity.class);
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("我的收藏");
        titleLeftIcon.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        collectionList = (ExpandableListView) findViewById(R.id.list);
        // Removes the built-in indicator, since getGroupView draws its own arrow.
        collectionList.setGroupIndicator(null);
        collectionList.setAdapter(collectionAdapter);
        collectionList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Groups 0 and 1 open their own screens; groups 2 and 3 fall through to the
                // default expand handling.
                switch (groupPosition) {
                    case 0:
                        startActivity(new Intent(MyCollectionActivity.this, LuntanThemeCollectionActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(MyCollectionActivity.this, DiseaseCaseCollectionActivity.class));
                        break;
                }

                // 计算当前组被点击的次数
                groupClickCounts[groupPosition]++;
                ((BaseExpandableListAdapter) collectionAdapter)
                        .notifyDataSetChanged();
                // Returning false lets the list do its normal expand or collapse after the counter
                // is raised.
                return false;
            }

        });

        collectionList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                selectedGroup = groupPosition;
                selectedChild = childPosition;

                // The child's title, not its position, picks the "type": "用药指南" is index 2 in its
                // group but sends type 4. Renaming a title in childTitles means changing the
                // matching case, or the tap opens nothing.
                String name = (String) collectionAdapter.getChild(selectedGroup,
                        selectedChild);
                switch (name) {
                    case "西药":
                        safetyIntent.putExtra("type", 1);
                        startActivity(safetyIntent);
                        break;
                    case "中成药":
                        safetyIntent.putExtra("type", 2);
                        startActivity(safetyIntent);
                        break;
                    case "配伍禁忌":
                        safetyIntent.putExtra("type", 3);
                        startActivity(safetyIntent);
                        break;
                    case "用药指南":
                        safetyIntent.putExtra("type", 4);
                        startActivity(safetyIntent);
                        break;
                    case "西医诊断方案":
                        safetyIntent.putExtra("type", 5);
                        startActivity(safetyIntent);
                        break;
                    case "中医诊断方案":
                        safetyIntent.putExtra("type", 6);
                        startActivity(safetyIntent);
                        break;
                    case "西医临床路径":
                        safetyIntent.putExtra("type", 7);
                        startActivity(safetyIntent);
                        break;
                    case "中医临床路径":
                        safetyIntent.putExtra("type", 8);
                        startActivity(safetyIntent);
                        break;
                    case "检验手册":
                        safetyIntent.putExtra("type", 9);
                        startActivity(safetyIntent);
                        break;
                    case "手术操作规范":
                        safetyIntent.putExtra("type", 10);
                        startActivity(safetyIntent);
                        break;
                }

                ((BaseExpandableListAdapter) collectionAdapter)
                        .notifyDataSetChanged();
                // Returning false leaves the click to the list's default handling.
                return false;

            }
        });
    }
}
