/*
 * Lists the child boards of one forum node as rows, and runs in one of two modes fixed at
 * construction. Outside navigate mode, each row shows a toggle icon that flips the node's isSelect
 * flag in place. The choice is therefore stored in the ForumNode objects handed to setData, not in
 * the adapter. In navigate mode the icon is hidden, and tapping a row opens the board list for
 * that node's fid. BbsGroupAdapter feeds this adapter by calling setData with the selected group's
 * children.
 */
package com.ts.zlzs.adapter3;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.bean.forum.ForumNode;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.List;

public class BbsChildAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<ForumNode> boards;
    private boolean navigateMode; // 导航模式时不显示右侧加号图标，点击直接进入版块列表


    public BbsChildAdapter(Activity ac, boolean navigateMode) {
        this.activity = ac;
        this.navigateMode = navigateMode;
        inflater = LayoutInflater.from(ac);
    }


    /**
     * Replaces the list reference without copying it and redraws; a null list gives zero rows
     * because getCount checks for it.
     */
    public void setData(List<ForumNode> boards) {
        this.boards = boards;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return boards == null ? 0 : boards.size();
    }

    @Override
    public ForumNode getItem(int position) {
        return boards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        final ForumNode board = boards.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_bbslist_child, null);
            childViewHolder = new ChildViewHolder(convertView);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // The short name is used when present; a null or empty shorts falls back to the full name.
        childViewHolder.nameView.setText(TextUtils.isEmpty(board.shorts) ? board.name : board.shorts);
        if (!navigateMode) {
            if (board.isSelect) {
                childViewHolder.addView.setImageResource(R.drawable.ic_bbs_attention_selected);
            } else {
                childViewHolder.addView.setImageResource(R.drawable.ic_clinic_label_add);
            }
            // The holder is copied into a final local so the click listener can update this row's
            // icon directly, without a full notifyDataSetChanged.
            final ChildViewHolder finalChildViewHolder = childViewHolder;
            childViewHolder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (board.isSelect) {  //已经选中要关注为未选中
                        board.isSelect = false;
                        finalChildViewHolder.addView.setImageResource(R.drawable.ic_clinic_label_add);
                    } else {
                        board.isSelect = true;
                        finalChildViewHolder.addView.setImageResource(R.drawable.ic_bbs_attention_selected);
                    }

                }
            });
        } else {
            // 版块列表入口,不需要+号图标
            childViewHolder.addView.setVisibility(View.GONE);
            // The whole row is the click target in this mode, and it opens the board list by the
            // node's fid.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.toBBSList(activity, board.fid);

                }
            });
        }
        return convertView;
    }


    class ChildViewHolder {
        TextView nameView;
        ImageView addView;

        /**
         * Looks up the two child views once per inflated row; the holder is stored as the row's
         * tag and reused when the row is recycled.
         */
        ChildViewHolder(View contentView) {
            nameView = (TextView) contentView.findViewById(R.id.tv_name);
            addView = (ImageView) contentView.findViewById(R.id.iv_add);
        }
    }
}
