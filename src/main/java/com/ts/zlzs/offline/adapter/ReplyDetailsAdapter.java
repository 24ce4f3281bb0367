/*
 * Lists the follow-up exchange under a reply as AskItem rows, each showing a type label, a time
 * and the content. One adapter-wide mode, set in the constructor and again in setDatas, picks
 * between two styles. Mode 1 uses a tinted background, unindented content and the label "answer"
 * for items that are not patient follow-ups. Any other mode uses a white background, indented
 * content and the label "doctor reply". The item's type decides whether a row is a patient
 * follow-up (0) or a reply.
 */
package com.ts.zlzs.offline.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.model2.AskItem;

import java.util.List;

/**
 * 描述：回复详情适配器
 */

public class ReplyDetailsAdapter extends BaseAdapter {

    private Activity activity;
    private List<AskItem> datas;
    private LayoutInflater inflater;
    /**
     * Styling mode applied to every row; 1 selects the first style and any other value selects the
     * second.
     */
    private int mode = 0;

    public ReplyDetailsAdapter(Activity _activity, List<AskItem> _datas, int _mode) {

        this.activity = _activity;
        this.datas = _datas;
        this.mode = _mode;

        inflater = LayoutInflater.from(activity);
    }

    /**
     * The list and the mode change together, so restyling means passing the list again as well.
     */
    public void setDatas(List<AskItem> datas, int _mode) {
        this.datas = datas;
        this.mode = _mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == datas ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Inflates a row only when none can be recycled and keeps the holder in the tag for later
        // binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_offline_reply_details_more_asked_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The background is set on every bind, so recycled rows take on the current mode.
        if (this.mode == 1) {
            holder.container.setBackgroundColor(activity.getResources().getColor(R.color.color_f7fdff));
        } else {
            holder.container.setBackgroundColor(activity.getResources().getColor(R.color.color_white_ffffff));
        }

        AskItem morsAsked = datas.get(position);

        if (this.mode == 1) {
            holder.contentText.setText(morsAsked.getContent());
        } else {
            // Outside mode 1 the content starts with two full-width spaces, which indents the
            // first line like a paragraph.
            holder.contentText.setText("　　" + morsAsked.getContent());
        }

        holder.timeText.setText(morsAsked.getDateandtime());

        // Type 0 is labelled a patient follow-up in both modes, and only its colour depends on the
        // mode; any other type gets a reply label whose wording and colour both depend on the
        // mode.
        if (morsAsked.getType() == 0) {
            holder.typeText.setText("患者追问");
            if (this.mode == 1) {
                holder.typeText.setTextColor(activity.getResources().getColor(R.color.color_ff6d16));
            } else {
                holder.typeText.setTextColor(activity.getResources().getColor(R.color.color_4ea738));
            }
        } else {
            if (this.mode == 1) {
                holder.typeText.setText("回答");
                holder.typeText.setTextColor(activity.getResources().getColor(R.color.color_bule_368ecc));
            } else {
                holder.typeText.setText("医生回复");
                holder.typeText.setTextColor(activity.getResources().getColor(R.color.color_ff6600));
            }

        }

        return convertView;
    }

    public class ViewHolder {

        private TextView contentText;
        private TextView typeText;
        private TextView timeText;
        private LinearLayout container;

        public ViewHolder(View view) {
            this.container = (LinearLayout) view.findViewById(R.id.adapter_offline_more_ask);
            this.contentText = (TextView) view.findViewById(R.id.adapter_offline_more_ask_tv_content);
            this.typeText = (TextView) view.findViewById(R.id.adapter_offline_more_ask_type);
            this.timeText = (TextView) view.findViewById(R.id.adapter_offline_more_ask_tv_time);
        }

    }

}
