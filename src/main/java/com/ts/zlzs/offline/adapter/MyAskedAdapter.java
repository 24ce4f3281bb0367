/*
 * Lists topics that have patient follow-ups, one TopicContent per row, showing its title and its
 * content after a fixed "patient follow-up:" label. setDatas swaps the list reference and redraws,
 * and positions serve as item ids.
 */
package com.ts.zlzs.offline.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.model2.TopicContent;

import java.util.List;

public class MyAskedAdapter extends BaseAdapter {

    private Activity activity;
    private List<TopicContent> datas;
    private LayoutInflater inflater;

    public MyAskedAdapter(Activity _activity, List<TopicContent> _datas) {
        this.activity = _activity;
        this.datas = _datas;
        inflater = LayoutInflater.from(activity);
    }

    public void setDatas(List<TopicContent> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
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
            convertView = inflater.inflate(R.layout.adapter_offline_my_asked_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TopicContent ask = datas.get(position);

        holder.titleText.setText(ask.getTitle());
        // The label is joined in front of the content, so the row always starts with it whatever
        // the content holds.
        holder.contentText.setText("患者追问：" + ask.getContent());

        return convertView;
    }

    /**
     * Caches the title and content views once per inflated row.
     */
    public class ViewHolder {

        private TextView titleText;
        private TextView contentText;

        public ViewHolder(View view) {
            this.titleText = (TextView) view.findViewById(R.id.adapter_offline_my_asked_tv_title);
            this.contentText = (TextView) view.findViewById(R.id.adapter_offline_asked_tv_content);
        }
    }
}
