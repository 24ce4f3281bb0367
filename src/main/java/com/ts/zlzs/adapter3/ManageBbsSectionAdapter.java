/*
 * Backs the screen where followed boards are managed: it hides boards flagged as fixed, lists the
 * rest, and lets the user unfollow one after a confirmation dialog. Fixed boards are counted once
 * in the constructor, and every row index is shifted by that count, so the code expects fixed
 * boards to sit at the head of the list. Removals change the passed-in list in place and set the
 * activity's isDataChanged flag.
 */
package com.ts.zlzs.adapter3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.libs.util.NetworkUtil;
import com.ixvivel.libs.util.ToastUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.forum.ForumBoard;
import com.ts.zlzs.ui.index.bbs.ManageBBSSectionActivity;
import com.ts.zlzs.views.DialogHelper;

import java.util.List;

/**
 * 版块设置adapter
 */
public class ManageBbsSectionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ForumBoard> sections;
    private ManageBBSSectionActivity activity;
    /**
     * Number of boards with getFixed() == 1, counted once; later changes to the list don't update
     * it.
     */
    private int fixedCount = 0;


    public ManageBbsSectionAdapter(ManageBBSSectionActivity activity, List<ForumBoard> datas) {
        sections = datas;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // datas must not be null, since it is iterated here before any null check.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getFixed() == 1)
                fixedCount++;
        }
    }


    @Override
    public int getCount() {
        // Visible rows exclude the fixed ones: 5 boards with 2 fixed give 3 rows, and a list no
        // longer than fixedCount gives 0.
        return sections != null && sections.size() > fixedCount ? sections.size() - fixedCount : 0;
    }

    @Override
    public ForumBoard getItem(int i) {
        // Row i maps to sections[fixedCount + i]; with 2 fixed boards, row 0 is the third board.
        return sections.get(fixedCount + i);
    }

    public int getFixedSize() {
        return fixedCount;
    }

    @Override
    public long getItemId(int i) {
        return fixedCount + i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ManageViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_manger_bbs, null);
            viewHolder = new ManageViewHolder(view);
            view.setTag(viewHolder);
        } else
            viewHolder = (ManageViewHolder) view.getTag();
        ForumBoard item = sections.get(fixedCount + i);
        viewHolder.nameView.setText(item.name);
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showDialog(activity, "确定取消关注该版块吗?", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.dialog_prompt_btn_ok) {
                            // The size check counts the whole list, fixed boards included, so the
                            // last remaining board can't be removed.
                            if (sections.size() == 1) {
                                ToastUtil.showToastShort(activity, "至少关注一个吧~");
                            } else {
                                if (NetworkUtil.isAvailable(activity)) {
                                    // i was captured when the row was bound; notifyDataSetChanged
                                    // rebinds every row, so later listeners get the new positions.
                                    sections.remove(i + fixedCount);
                                    notifyDataSetChanged();
                                    activity.isDataChanged = true;
                                } else {
                                    ToastUtil.showToastShort(activity, "当前网络不可用，无法删除");
                                }
                            }
                        }
                    }
                });
            }
        });
        // The first visible row gets no drag handle, and the others have it restored in case a
        // recycled view came from row 0.
        if (i == 0) {
            viewHolder.dragHandle.setVisibility(View.GONE);
        } else {
            if (viewHolder.dragHandle.getVisibility() == View.GONE) {
                viewHolder.dragHandle.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    public static class ManageViewHolder {

        ImageView deleteView;
        TextView nameView;
        View line;
        RelativeLayout contentView;
        ImageView dragHandle;

        public ManageViewHolder(View v) {
            deleteView = (ImageView) v.findViewById(R.id.adapter_mange_bbs_iv_delete);
            nameView = (TextView) v.findViewById(R.id.adapter_mange_bbs_tv_name);
            line = v.findViewById(R.id.line);
            contentView = (RelativeLayout) v.findViewById(R.id.item_content);
            dragHandle = (ImageView) v.findViewById(R.id.drag_handle);
        }
    }
}
