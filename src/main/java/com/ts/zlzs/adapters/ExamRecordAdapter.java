/*
 * Backs a swipe-menu list of past exam scores. Each row shows the record's end time, its score
 * followed by 分, and a review link that opens an in-app web page for that record's rid. Rows are
 * recycled through a view holder kept in each row view's tag. The activity passed in is stored so
 * the click handler can navigate from it.
 */
package com.ts.zlzs.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.libs.views.swipemenulistview.BaseSwipListAdapter;
import com.ts.zlzs.R;
import com.ts.zlzs.forum.ScoreRecord;
import com.ts.zlzs.ui.ActivityNavigator;

import java.util.List;

/**
 * 功能：我做过的考试记录列表Adapter
 */
public class ExamRecordAdapter extends BaseSwipListAdapter {

    /**
     * Kept by reference as passed in. A null list is treated as empty by getCount, but getView and
     * getItem assume it is non-null and that the position is in range.
     */
    private List<ScoreRecord> records;
    private LayoutInflater inflater;
    private Activity activity;

    public ExamRecordAdapter(Activity activity, List<ScoreRecord> records) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.records = records;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getView is never asked for a position.
        return records == null ? 0 : records.size();
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        final ScoreRecord record = records.get(position);
        ExamRecordViewHolder holder;
        // Only a fresh row is inflated and searched for its three views. A recycled row takes the
        // holder from its tag, so the tag must be set whenever a row is created.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.adapter_my_exam, null);
            holder = new ExamRecordViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ExamRecordViewHolder) convertView.getTag();
        }
        // endtime is in seconds. Multiplying by 1000L turns it into milliseconds as a long value,
        // e.g. 1,000 becomes 1,000,000.
        holder.timeView.setText(TimeUtil.timeFormat(record.endtime * 1000L,"yyyy - MM - dd　HH:mm"));
        holder.pointView.setText(String.format("%s分", record.score));
        // A new listener is attached on every bind and replaces the one left from the row's
        // previous record. This way a recycled row opens the review for the record it now shows.
        holder.reviewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.toAPPWeb(activity,"http://m.exam-site.example/mn/review.html?roll=" + record.rid,null);
            }
        });
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    /**
     * Caches the three text views, which are looked up once per inflated row.
     */
    private static class ExamRecordViewHolder{
        TextView timeView;
        TextView pointView;
        TextView reviewView;

        ExamRecordViewHolder(View view){
            this.timeView = (TextView) view.findViewById(R.id.adapter_my_exam_time);
            this.pointView = (TextView) view.findViewById(R.id.adapter_my_exam_point);
            this.reviewView = (TextView) view.findViewById(R.id.adapter_my_exam_review);
        }
    }
}
