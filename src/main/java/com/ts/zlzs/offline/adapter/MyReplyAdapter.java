/*
 * Lists topics the doctor has replied to, one TopicSummary per row, showing its title, its reply
 * time after a "replied at:" label and an accepted marker. setDatas swaps the list reference and
 * redraws the rows, and positions serve as item ids.
 */
package com.ts.zlzs.offline.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.model2.TopicSummary;

import java.util.List;

public class MyReplyAdapter extends BaseAdapter {

    private Activity activity;
    private List<TopicSummary> datas;
    private LayoutInflater inflater;

    public MyReplyAdapter(Activity _activity,List<TopicSummary> _datas){
        this.activity = _activity;
        this.datas = _datas;
        inflater = LayoutInflater.from(activity);
    }

    public void setDatas(List<TopicSummary> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return null == datas?0:datas.size();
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

        // Inflates a row only when none can be recycled, keeping the holder in the tag so later
        // binds reuse its views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_offline_my_reply_layout,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TopicSummary topic = datas.get(position);

        holder.titleText.setText(topic.getTitle());
        holder.timeText.setText("回复于："+topic.getRdateandtime());
        // Comparing from the literal side means a null isaccept counts as not accepted; only the
        // string "1" shows the marker, and the GONE branch clears it from recycled rows.
        if ("1".equals(topic.getIsaccept())){
            holder.statusText.setVisibility(View.VISIBLE);
        }else {
            holder.statusText.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the three text views, looked up once per inflated row.
     */
    public class ViewHolder{

        private TextView titleText;
        private TextView timeText;
        private TextView statusText;

        public ViewHolder(View view){
            this.titleText = (TextView) view.findViewById(R.id.adapter_offline_reply_tv_title);
            this.timeText = (TextView) view.findViewById(R.id.adapter_offline_reply_tv_time);
            this.statusText = (TextView) view.findViewById(R.id.adapter_offline_reply_tv_status);
        }

    }

}
