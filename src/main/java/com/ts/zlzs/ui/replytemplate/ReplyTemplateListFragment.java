/*
 * Shows one list of reply templates, custom or official, inside ReplyTemplateActivity, with
 * drag-sorting, deleting, editing and sending. The list comes from the fragment arguments and is
 * shared with ReplyAdapter, while originalDatas keeps a backup so a sort can be rolled back.
 * setSort switches sort mode on or off; drops reorder datas and set dirty. The activity reads
 * getType, getDatas, isSort and dirty to decide whether and what to save. Deleting posts task 1
 * and removes the row only when onSuccessData confirms it.
 */
package com.ts.zlzs.ui.replytemplate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.views.dslv.DragSortListView;
import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.notice.NoticeItem;
import com.ts.zlzs.reply.adapter.ReplyAdapter;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.views.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ReplyTemplateListFragment
 * @Description: 回复模版列表
 */
public class ReplyTemplateListFragment extends BaseFragment {

    // views
    private TextView sortView, emptyView;
    /**
     * The drag-sort list gets dropListener and scrollProfile attached in setViews.
     */
    private DragSortListView listView;
    private ReplyAdapter adapter;
    private View rootView;

    // datas
    private boolean isSend; // 是否发送
    private String type;    // 类型，custom 自由模版; offical 官方模版
    private List<NoticeItem> datas = new ArrayList<>();
    private List<NoticeItem> originalDatas = new ArrayList<>(); // datas 的备份，setSort 时 back 为 false 则重新备份，为 true 则用它恢复
    private boolean sorting = false;    // 正在排序
    /**
     * Set when a delete is confirmed and read when the delete response arrives.
     */
    private int deletePosition = -1;    // 正在删除的模版
    /**
     * Public so the activity can check it before leaving or switching tabs; only dropListener sets
     * it, and only setSort clears it.
     */
    public boolean dirty = false;       // 数据是否发生变化

    public static ReplyTemplateListFragment newInstance(boolean isSend, String type, List<NoticeItem> datas) {
        ReplyTemplateListFragment fragment = new ReplyTemplateListFragment();
        Bundle args = new Bundle();
        args.putBoolean("isSend", isSend);
        args.putString("type", type);
        // The cast needs the passed list's runtime class to be Serializable; otherwise it throws a
        // ClassCastException.
        args.putSerializable("datasList", (Serializable) datas);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.act_reply_template_frag_layout);
        setViews();
        return rootView;
    }

    @Override
    protected void initVariable() {
        if (getArguments() != null) {
            isSend = getArguments().getBoolean("isSend");
            type = getArguments().getString("type");
            // datas is replaced by the argument list itself, and the adapter gets this same
            // reference, so moves and removals here are what the list shows. Without arguments,
            // datas stays the empty list.
            datas = (List<NoticeItem>) getArguments().getSerializable("datasList");
            originalDatas.addAll(datas);
        }
        adapter = new ReplyAdapter(datas, activity, app, isSend, type, editListener, deleteListener, sendListener);
    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        sortView = (TextView) rootView.findViewById(R.id.reply_template_tv_sort);
        emptyView = (TextView) rootView.findViewById(R.id.reply_template_tv_empty);
        sortView.setOnClickListener(this);

        listView = (DragSortListView) rootView.findViewById(R.id.reply_template_dslv);
        listView.setDropListener(dropListener);
        listView.setAdapter(adapter);
        listView.setDragScrollProfile(scrollProfile);
    }

    @Override
    protected void onViewClick(int viewId) {
        super.onViewClick(viewId);
        switch (viewId) {
            case R.id.reply_template_tv_sort:   // 排序
                // Entering sort mode with back false takes a fresh backup of the current order,
                // and the activity then relabels its button as save.
                setSort(true, false);
                ((ReplyTemplateActivity) activity).setRightTitle(sorting);
                break;
        }
    }

    // 移除模版
    private void deleteTemplate(String id) {
        // loadingFlags[1] guards the delete request, task id 1.
        if (!loadingFlags[1]) {
            loadingFlags[1] = true;
            showLoadingDialog();

            HttpParams params = new HttpParams();
            params.put("sid", app.userInfo.kuaiwen_sid);
            params.put("id", id);

            HttpClient.post("https://qa-service.example/im/soft/qreply_del_v955", params, 1, this);
        }
    }

    @Override
    protected void onSuccessData(int taskId, String result) {
        super.onSuccessData(taskId, result);
        switch (taskId) {
            case 1: // 删除自由模版
                showToast("模板删除成功");
                // The item is fetched before removal so that originalDatas drops the same object.
                // For example, deleting position 2 of [A,B,C] leaves [A,B] in both lists, so a
                // later rollback cannot bring C back.
                NoticeItem itemToDelete = datas.get(deletePosition);
                datas.remove(deletePosition);
                originalDatas.remove(itemToDelete);
                adapter.notifyDataSetChanged();
                // The empty notice appears only once the last template has been removed.
                if (datas.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else
                    emptyView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public String getType() {
        return type;
    }

    public String getDatas() {
        // The order sent to the server is read from the adapter's list and joined into ids.
        return joinIds(adapter.getDatas());
    }

    public boolean isSort() {
        return sorting;
    }

    /**
     * 设置排序/取消状态
     *
     * @param isSort  true：排序模式，false：正常模式
     * @param back    当前排序数据是否需要恢复成备份数据
     */
    public void setSort(boolean isSort, boolean back) {
        this.sorting = isSort;
        // Every mode change clears dirty, whether it starts sorting, follows a save or cancels.
        this.dirty = false;

        // back true rolls datas back to the backup; back false makes the current datas the new
        // backup.
        if (back) {
            // 需要使用备用数据进行恢复
            datas.clear();
            datas.addAll(originalDatas);
        } else {
            // 当切换到排序或者正常模式时，重新生成备份数据
            originalDatas.clear();
            originalDatas.addAll(datas);
        }

        if (sorting) { // 正在排序
            // While sorting, the label is not clickable, so sort mode ends only through the
            // activity's save or cancel paths.
            sortView.setClickable(false);
            sortView.setText("右侧拖动可以排序");
            sortView.setTextColor(getResources().getColor(R.color.color_gray_text_999999));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_drag_arrow);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            sortView.setCompoundDrawables(null, null, drawable, null);
        } else { // 正常状态
            sortView.setText("编辑排序");
            sortView.setTextColor(getResources().getColor(R.color.color_gray_text_666666));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_replay_template_drag);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            sortView.setCompoundDrawables(null, null, drawable, null);
            sortView.setClickable(true);
        }

        // The adapter receives the list together with the mode and type, so it can redraw rows for
        // sorting or normal use.
        adapter.setDatas(datas, sorting, type);
    }

    // 拖动放下回调
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // from 来自的位置, to 放下去的位置
            NoticeItem item = adapter.getItem(from);
            datas.remove(item);
            datas.add(to, item);
            // The joined ids are compared with the backup. Once dirty is set, dragging back to the
            // original order does not clear it.
            adapter.notifyDataSetChanged();

            // 数据是否发生变化
            if (!TextUtils.equals(joinIds(originalDatas), joinIds(datas)))
                dirty = true;
        }
    };

    // 拖动滚动
    private DragSortListView.DragScrollProfile scrollProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            // Above 80% the speed grows with the template count, so 5 templates give 5000.
            // Otherwise it is linear, so w = 0.5 gives 5.
            if (w > 0.8f) {
                // 拖动超过80%, 按模板数量加速滚动
                return ((float) adapter.getCount()) / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };

    // 删除按钮点击回调
    private ReplyAdapter.DeleteListener deleteListener = new ReplyAdapter.DeleteListener() {
        @Override
        public void deleteListener(final int position, View view) {
            // 删除回复模版
            DialogHelper.showDialog(activity, "确认删除模板", "确认", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.dialog_prompt_btn_ok) {
                        // The position is recorded only on confirm; cancelling leaves
                        // deletePosition unchanged.
                        deletePosition = position;
                        deleteTemplate(datas.get(position).getId());
                    }
                }
            });
        }
    };

    // 编辑按钮点击回调
    private ReplyAdapter.EditListener editListener = new ReplyAdapter.EditListener() {
        @Override
        public void editListener(int position, View view) {
            // Passes the template to edit and the activity's addRequestCode, the code its
            // onActivityResult checks before reloading.
            ActivityNavigator.toAddReplyTemplateActivity(activity, datas.get(position), ((ReplyTemplateActivity) activity).addRequestCode);
        }
    };

    // 发送按钮点击回调，将模版内容返回给上一页面
    private ReplyAdapter.SendListener sendListener = new ReplyAdapter.SendListener() {
        @Override
        public void sendListener(int position, View view) {
            Intent data = new Intent();
            // In send mode, the tapped template's content goes back as "content" in the hosting
            // activity's result, and that activity finishes at once.
            data.putExtra("content", datas.get(position).getContent());
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    };

    /**
     * 将列表 导成 传入后台服务器所需数据类型
     *
     * @param datas 数据
     * @return 以逗号分隔的 id，列表为 null 时返回 null
     */
    private String joinIds(List<NoticeItem> datas) {
        // A null list gives null and an empty list gives ""; ids 3 and 7 give "3,7".
        if (datas == null)
            return null;

        StringBuilder id = new StringBuilder();
        // The first flag puts commas only between ids, never before the first.
        boolean first = true;
        for (NoticeItem noticeItem : datas) {
            if (first)
                first = false;
            else
                id.append(",");
            id.append(noticeItem.getId());
        }
        return id.toString();
    }
}
