/*
 * Binds StatusMessage friend requests to rows that show an avatar, a name, the message content and
 * a status button. getView reuses rows through FriendRequestHolder and picks one of three button
 * styles from the message status. Only a "pending" request gets an active accept button. Its tag
 * stores the row position, and AcceptClickListener reads that tag and hands the position to the
 * caller's acceptOnClick. setDatas replaces the list and redraws.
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
import com.ts.zlzs.bean.contact.StatusMessage;

import java.util.List;

public class FriendRequestAdapter extends BaseAdapter {

    private Activity activity;
    private List<StatusMessage> datas;
    private ZlzsApplication application;
    private LayoutInflater inflater;
    private AcceptClickListener clickListener;
    public FriendRequestAdapter(Activity activity, List<StatusMessage> datas, ZlzsApplication application,AcceptClickListener clickListener) {
        this.activity = activity;
        this.datas = datas;
        this.application = application;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the given list reference; null is accepted and shows zero rows.
     */
    public void setDatas(List<StatusMessage> datas){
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
        FriendRequestHolder holder = null;
        if(view == null){
            view = inflater.inflate(R.layout.adapter_circle_add_friend_layout,null);
            holder = new FriendRequestHolder(view);
            view.setTag(holder);
        }else{
            holder = (FriendRequestHolder) view.getTag();
        }

        StatusMessage statusMessage = datas.get(i);
        ImageLoader.getInstance().displayImage(statusMessage.getAvatar(),holder.avatar,application.imageDisplayOptions);
        holder.name.setText(""+statusMessage.getUsername());
        holder.description.setText(""+statusMessage.getContent());
        String status = statusMessage.getStatus();
        // "pending" shows the green 接受 (accept) button and "canceled" shows 已取消 (cancelled). Every
        // other value, null included, shows 已添加 (added). Only the first case is clickable.
        if("pending".equals(status)){
            holder.status.setBackgroundResource(R.drawable.bg_cornor3_green_3dbb28);
            holder.status.setText("接受");
            holder.status.setTextColor(activity.getResources().getColor(R.color.color_white_ffffff));
            // The tag has to be present when a click reaches AcceptClickListener, which casts it
            // to int.
            holder.status.setTag(i);
            holder.status.setOnClickListener(clickListener);
        }else if("canceled".equals(status)){
            holder.status.setBackgroundResource(R.color.color_white_ffffff);
            holder.status.setText("已取消");
            holder.status.setTextColor(activity.getResources().getColor(R.color.color_gray_text_666666));
            // Listeners are cleared in the non-pending branches because a recycled row may still
            // carry the listener from a pending request it showed before.
            holder.status.setOnClickListener(null);
        }else{
            holder.status.setBackgroundResource(R.color.color_white_ffffff);
            holder.status.setText("已添加");
            holder.status.setTextColor(activity.getResources().getColor(R.color.color_gray_text_666666));
            holder.status.setOnClickListener(null);
        }

        return view;
    }

    public class FriendRequestHolder{
        private ImageView avatar;
        private TextView name;
        private TextView description;
        private TextView status;
        public FriendRequestHolder(View view){
            avatar = (ImageView) view.findViewById(R.id.adapter_circle_iv_head);
            name = (TextView) view.findViewById(R.id.adapter_circle_tv_name);
            description = (TextView) view.findViewById(R.id.adapter_circle_tv_description);
            status = (TextView) view.findViewById(R.id.adapter_circle_tv_status);
        }
    }

    /**
     * Subclasses implement only acceptOnClick. onClick converts the view tag into the position, so
     * a tap on the third row yields position 2.
     */
    public static abstract class AcceptClickListener implements  View.OnClickListener{

        @Override
        public void onClick(View view) {
            acceptOnClick((int)view.getTag(),view);
        }

        public abstract void acceptOnClick(int position,View v);

    }
}
