/*
 * Lays out group members with extra tiles after them: an add tile, and when showAddButton is true
 * also a delete tile. getCount adds one or two to the member count and caps the total at 30.
 * getView picks the tile kind from the position relative to that count, and member tiles open the
 * member's home screen through ActivityNavigator. The add and delete tiles forward taps to
 * AddMemberListener and DeleteMemberListener, which are set separately and may be null. setDatas
 * replaces both the list and the delete-tile flag.
 */
package com.ts.zlzs.adapter.circle;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivel.libs.views.RoundImageView;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.bean.contact.GroupInfo;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.List;

/**
 *  组成员适配器
 */
public class GroupMemberAdapter extends BaseAdapter {

    private Context context;
    private List<GroupInfo.MemberItem> members;
    private ZlzsApplication application;
    /**
     * When true, the last position is the delete tile and the one before it is the add tile. When
     * false, only an add tile follows the members.
     */
    private boolean showAddButton;

    public GroupMemberAdapter(Context context, List<GroupInfo.MemberItem> datas, ZlzsApplication application,boolean showAdd) {
        this.context = context;
        this.members = datas;
        this.application = application;
        this.showAddButton = showAdd;
    }

    public void setDatas(List<GroupInfo.MemberItem> datas,boolean showAdd){
        this.members = datas;
        this.showAddButton = showAdd;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return members.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        // members must be non-null here. Example: 3 members with showAddButton give 5. 40 members
        // give 42, which is capped to 30, so positions 28 and 29 become the add and delete tiles
        // and only members 0 to 27 are shown.
        int count = 0;
        if (showAddButton) {
            count = members.size() + 2;
        }else{
            count = members.size() + 1;
        }
       return count < 30 ? count:30;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        MemberHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_circle_group_member_layout, viewGroup, false);
            holder = new MemberHolder(view);
            view.setTag(holder);
        } else {
            holder = (MemberHolder) view.getTag();
        }
        if(i == getCount() - 1 && showAddButton){
            holder.name.setText("");
            // Radius 0 for tiles and 5 for member avatars is set on every bind because a recycled
            // view may have shown the other kind.
            holder.avatar.setRectAdius(0);
            holder.avatar.setImageResource(R.drawable.ic_circle_delete_person);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(deleteListener != null){
                        deleteListener.OnDeleteListener();
                    }
                }
            });
        }else if((showAddButton && (i == getCount() - 2)) || (!showAddButton && (i == getCount() - 1))){
            holder.name.setText("");
            holder.avatar.setImageResource(R.drawable.ic_circle_add_person);
            holder.avatar.setRectAdius(0);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(addListener != null){
                        addListener.OnAddListener();
                    }
                }
            });
        }else{
            ImageLoader.getInstance().displayImage(members.get(i).getAvatar(),
                    holder.avatar, application.imageDisplayOptions);
            holder.avatar.setRectAdius(5);
            holder.name.setText(members.get(i).getName());
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The member is looked up when the tap happens, so the tap uses whatever list
                    // setDatas installed last. The context must be an Activity for this cast.
                    ActivityNavigator.toCircleGroupsMemberHome((Activity) context,members.get(i).getUid());

                }
            });
        }
        return view;
    }

    /**
     * 组成员编辑模式的ViewHolder
     */
    public class MemberHolder {
        /**
         * 编辑模式的组成员头像
         */
        RoundImageView avatar;
        /**
         * 编辑模式的组成员头像下方的昵称
         */
        TextView name;

        public MemberHolder(View view) {
            avatar = (RoundImageView) view.findViewById(R.id.adapter_group_member_iv_portrait);
            name = (TextView) view.findViewById(R.id.adapter_group_member_tv_display_name);
        }
    }

    public interface DeleteMemberListener{
        void OnDeleteListener();
    }

    private DeleteMemberListener deleteListener;

    public void setDeleteListener(DeleteMemberListener listener){
        this.deleteListener = listener;
    }

    public interface AddMemberListener{
       void OnAddListener();
    }

    private AddMemberListener addListener;

    public void setAddListener(AddMemberListener listener){
        this.addListener = listener;
    }
}
