/*
 * Shows forum topics in a ListView with title, reply count, a relative time and an avatar loaded
 * through Universal Image Loader using the application's display options. Rows are recycled
 * through an ItemHolder stored in the view tag. The last row shows a solid divider and all other
 * rows show a dashed one. Tapping a row opens the topic in the in-app web screen. setData swaps
 * the list and refreshes.
 */
package com.ts.zlzs.content.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.bean.forum.BbsTopic;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.List;

public class BbsAdapter extends BaseAdapter{

    private List<BbsTopic> topics;

    private Activity activity;

    private ZlzsApplication app;

    private LayoutInflater inflater;

    public BbsAdapter(Activity activity, List<BbsTopic> topics, ZlzsApplication app){
        this.activity = activity;
        this.topics = topics;
        this.app = app;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setData(List<BbsTopic> topics){
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return topics==null? 0 : topics.size();
    }

    @Override
    public Object getItem(int i) {
        return topics.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final BbsTopic bbsTopic = topics.get(i);
        ItemHolder holder = null;
        // findViewById runs once per inflated row; recycled rows fetch their holder from the tag.
        if (view==null){
            view = inflater.inflate(R.layout.adapter_index_bbs,null);
            holder =new ItemHolder(view);
            view.setTag(holder);
        }else{
            holder =(ItemHolder) view.getTag();
        }
        holder.titleView.setText(bbsTopic.title);
        holder.commentNumView.setText(bbsTopic.replies);
        // dateline is treated as seconds, and multiplying by 1000L makes the product a long, so
        // 1700000000 becomes 1700000000000 ms without int overflow.
        holder.timeView.setText(TimeUtil.getDescriptionTimeFromTimestamp(bbsTopic.dateline*1000L));

        ImageLoader.getInstance().displayImage(bbsTopic.avatar,holder.avatarView,app.imageDisplayOptions);
        // Both visibilities are set in each branch because a recycled row keeps its old state;
        // with 5 topics, only i = 4 gets the solid line.
        if (i==getCount()-1){
            //设置虚线隐藏
            holder.lineView.setVisibility(View.VISIBLE);
            holder.dashedLineView.setVisibility(View.GONE);
        }else {
            //设置底线隐藏
            holder.dashedLineView.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so the click uses this row's topic; the address is
        // built from the topic's tid.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.toAPPWeb(activity, "https://iapp.clinichub.example/zlzs/v9/forum/show?tid="+bbsTopic.tid,bbsTopic.title);
            }
        });
        return view;
    }

    /**
     * Caches the row's child views so they are looked up only once per inflation.
     */
    public class ItemHolder{
        TextView titleView;
        TextView commentNumView,timeView;
        ImageView avatarView;

        View lineView,dashedLineView;
        public ItemHolder(View view){
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.timeView =(TextView) view.findViewById(R.id.tv_time);
            this.commentNumView=(TextView)view.findViewById(R.id.tv_comment_num);
            this.avatarView = (ImageView) view.findViewById(R.id.iv_head);

            this.lineView = view.findViewById(R.id.line);
            this.dashedLineView = view.findViewById(R.id.line_dashed);
        }
    }
}
