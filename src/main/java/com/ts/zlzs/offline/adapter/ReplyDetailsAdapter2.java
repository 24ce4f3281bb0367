/*
 * Lists doctors' reply records. Each row shows an avatar, name, clinic, analysis text, an optional
 * opinion block, the time, an accepted badge and any follow-up asks in a nested non-scrolling
 * list. A row is inflated once, its views are looked up by ReplyDetailsViewHolder, and that holder
 * is kept in the row's tag for rebinding. Every visibility is set in both branches, so a recycled
 * row does not keep the previous record's state. The bottom divider is hidden only on the last
 * row.
 */
package com.ts.zlzs.offline.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.libs.views.NOScrollListView;
import com.ixvivel.libs.views.RoundImageView;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.model2.ConsultRecord;

import java.util.List;

public class ReplyDetailsAdapter2 extends BaseAdapter {

    private Activity activity;
    private List<ConsultRecord> items;
    /**
     * Supplies the shared image display options used when loading avatars.
     */
    private ZlzsApplication app;

    private LayoutInflater inflater;

    public ReplyDetailsAdapter2(Activity activity, List<ConsultRecord> items, ZlzsApplication app) {
        this.activity = activity;
        this.items = items;
        this.app = app;

        inflater = LayoutInflater.from(activity);

    }

    public void setDatas(List<ConsultRecord> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getView and getItem rely on this to bound positions.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ReplyDetailsViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_offline_reply_details_layout, null);
            holder = new ReplyDetailsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReplyDetailsViewHolder) convertView.getTag();
        }

        ConsultRecord item = items.get(position);

        // An empty follow-up list hides the nested list. Otherwise a new ReplyDetailsAdapter is
        // created on each bind, with 1 as its third argument.
        if (item.getMore_ask().size() == 0) {
            holder.moreAskList.setVisibility(View.GONE);
        } else {
            holder.moreAskList.setVisibility(View.VISIBLE);
            ReplyDetailsAdapter adapter = new ReplyDetailsAdapter(activity, item.getMore_ask(), 1);
            holder.moreAskList.setAdapter(adapter);
        }


        holder.dutiesView.setText(item.getClinic());
        holder.nameView.setText(item.getRealname());
        holder.analysisView.setText(item.getFenxi());
        // A null or empty opinion hides the whole opinion layout, not just the text view.
        if (TextUtils.isEmpty(item.getYijian())) {
            holder.opinionLayout.setVisibility(View.GONE);
        } else {
            holder.opinionLayout.setVisibility(View.VISIBLE);
        }
        holder.opinionView.setText(item.getYijian());
        holder.timeView.setText(item.getDateandtime());

        // Only "1" shows the badge and sets its text; "0", null and any other value hide it.
        if ("0".equals(item.getIsaccept())) {// 未采纳
            holder.statusView.setVisibility(View.GONE);
        } else if ("1".equals(item.getIsaccept())) {// 已采纳
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText("已采纳");
        } else {
            holder.statusView.setVisibility(View.GONE);
        }

        // With three records, positions 0 and 1 show the divider and position 2 hides it.
        if (position == items.size() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.getFace(), holder.avatarView, app.imageDisplayOptions);

        return convertView;
    }

    public class ReplyDetailsViewHolder {
        private NOScrollListView moreAskList;// 追问

        private RoundImageView avatarView;
        private TextView nameView;

        private TextView dutiesView;
        private TextView statusView;
        private TextView analysisView;

        /**
         * Shown or hidden as a whole, depending on whether the record has an opinion.
         */
        private LinearLayout opinionLayout;
        private TextView opinionView;

        private View bottomLine;
        private TextView timeView;

        public ReplyDetailsViewHolder(View contentView) {
            moreAskList = (NOScrollListView) contentView.findViewById(R.id.adapter_offline_reply_details_lv);
            avatarView = (RoundImageView) contentView.findViewById(R.id.adapter_offline_reply_iv_avatar);
            nameView = (TextView) contentView.findViewById(R.id.adapter_offline_reply_tv_name);
            dutiesView = (TextView) contentView.findViewById(R.id.adapter_offline_reply_tv_duties);
            statusView = (TextView) contentView.findViewById(R.id.adapter_offline_reply_tv_status);
            analysisView = (TextView) contentView.findViewById(R.id.adapter_offline_reply_tv_fenxi);
            opinionView = (TextView) contentView.findViewById(R.id.adapter_offline_reply_tv_yijian);
            timeView = (TextView) contentView.findViewById(R.id.adapter_offline_reply_tv_time);
            bottomLine = contentView.findViewById(R.id.view_line_bootom);
            opinionLayout = (LinearLayout) contentView.findViewById(R.id.adapter_offline_reply_lay_yijian);
        }

    }
}
