/*
 * Shows a doctor's statistics, one DoctorStats entry per row: the date, the answer, accept and
 * anstrace counts, the income and the is_alive value. Each value goes straight into its own text
 * view. The date is the only value reshaped, split across two lines. setDatas swaps the list
 * reference and redraws.
 */
package com.ts.zlzs.offline.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.model2.DoctorStats;

import java.util.List;

public class PerformanceStatisticsAdapter extends BaseAdapter {

    private Activity activity;
    private List<DoctorStats> datas;
    private LayoutInflater inflater;

    public PerformanceStatisticsAdapter(Activity _activity, List<DoctorStats> _datas) {
        this.activity = _activity;
        this.datas = _datas;
        inflater = LayoutInflater.from(activity);
    }

    public void setDatas(List<DoctorStats> datas) {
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
            convertView = inflater.inflate(R.layout.adapter_offline_performance_statistics_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DoctorStats docStats = datas.get(position);

        // Only the first hyphen becomes a line break, so a value shaped yyyy-MM-dd shows the year
        // on one line and MM-dd on the next; a date with no hyphen stays unchanged, and getDate
        // must not return null.
        String date = docStats.getDate().replaceFirst("-", "\n");

        holder.dateText.setText(date);

        // This and the following columns pass each value to setText as DoctorStats returns it,
        // with no label or formatting added.
        holder.replyText.setText(docStats.getAnswer_num());

        holder.adoptionText.setText(docStats.getAccept_num());

        holder.anstraceText.setText(docStats.getAnstrace_num());

        holder.incomeText.setText(docStats.getIncome());

        holder.isAliveText.setText(docStats.getIs_alive());

        return convertView;
    }

    /**
     * Holds six text views, one per column, looked up once per inflated row.
     */
    public class ViewHolder {

        private TextView dateText;

        private TextView replyText;

        private TextView adoptionText;

        private TextView anstraceText;

        private TextView incomeText;

        private TextView isAliveText;

        public ViewHolder(View view) {

            this.dateText = (TextView) view.findViewById(R.id.adapter_offline_performance_statics_tv_date);

            this.replyText = (TextView) view.findViewById(R.id.adapter_offline_performance_statics_tv_reply);

            this.adoptionText = (TextView) view.findViewById(R.id.adapter_offline_performance_statics_tv_adoption);

            this.anstraceText = (TextView) view.findViewById(R.id.adapter_offline_performance_statics_tv_anstrace);

            this.incomeText = (TextView) view.findViewById(R.id.adapter_offline_performance_statics_tv_income);

            this.isAliveText = (TextView) view.findViewById(R.id.adapter_offline_performance_statics_tv_is_alive);

        }

    }

}
