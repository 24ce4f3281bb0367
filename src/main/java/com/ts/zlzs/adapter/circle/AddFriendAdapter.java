/*
 * Binds a list of UserInfo2 search results to rows that show an avatar, a name and a status button
 * for adding friends. getView reuses rows through AddFriendHolder and loads each avatar with the
 * shared ImageLoader, using the application's display options. It then styles the button from the
 * user's status. Only rows whose status is "normal" get an active button; its tag carries the row
 * position, which AddClickListener reads back and passes to the caller's addOnClick. setDatas
 * swaps the whole list and redraws.
 */
package com.ts.zlzs.adapter.circle;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.data.UserInfo2;

import java.util.List;

/**
 * 添加好友适配器
 */
public class AddFriendAdapter extends BaseAdapter {

    private Activity activity;
    private List<UserInfo2> datas;
    private ZlzsApplication application;
    private LayoutInflater inflater;
    private AddClickListener clickListener;
    public AddFriendAdapter(Activity activity, List<UserInfo2> datas, ZlzsApplication application,AddClickListener clickListener) {
        this.activity = activity;
        this.datas = datas;
        this.application = application;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the given list reference rather than copying it; a null list is accepted and yields
     * zero rows through getCount.
     */
    public void setDatas(List<UserInfo2> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0:datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AddFriendHolder holder = null;
        if(view == null){
            view = inflater.inflate(R.layout.adapter_circle_add_friend_list_layout,null);
            holder = new AddFriendHolder(view);
            view.setTag(holder);
        }else{
            holder = (AddFriendHolder) view.getTag();
        }

        UserInfo2 user = datas.get(i);
        ImageLoader.getInstance().displayImage(user.getAvatar(),holder.avatar,application.imageDisplayOptions);
        holder.name.setText(""+user.getUsername());
        String status = user.getStatus();
        // The position tag is set alongside the listener because AddClickListener casts the tag to
        // int. Any other status, null included, takes the else branch.
        if("normal".equals(status)){
            holder.status.setBackgroundResource(R.drawable.bg_cornor3_green_3dbb28);
            holder.status.setText("添加");
            holder.status.setTextColor(activity.getResources().getColor(R.color.color_white_ffffff));
            holder.status.setTag(i);
            holder.status.setOnClickListener(clickListener);
        }else{
            holder.status.setBackgroundResource(R.color.color_white_ffffff);
            holder.status.setText("已是好友");
            holder.status.setTextColor(activity.getResources().getColor(R.color.color_gray_text_666666));
            // Clearing the listener matters because rows are recycled: a view that last showed an
            // addable user would otherwise keep a clickable button on an existing friend's row.
            holder.status.setOnClickListener(null);
        }
        return view;
    }

    public class AddFriendHolder{
        private ImageView avatar;
        private TextView name;
        private TextView status;
        public AddFriendHolder(View view){
            avatar = (ImageView) view.findViewById(R.id.adapter_circle_iv_head);
            name = (TextView) view.findViewById(R.id.adapter_circle_tv_name);
            status = (TextView) view.findViewById(R.id.adapter_circle_tv_status);
        }
    }

    public static abstract class AddClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            addOnClick((int)view.getTag(),view);
        }

        public abstract void addOnClick(int position,View view);
    }
}
