/*
 * Rows of voice-answer questions, each with a title and a status label. The label's text and color
 * depend on mode and on the question's status string. setDatas swaps the list and refreshes it,
 * while mode is fixed when the adapter is built.
 */
package com.ts.zlzs.adapter.voice;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.task.TaskItem;

import java.util.List;

/**
 * 语音答疑问题列表（mode："all" 全部问题，"do" 录制中，"end" 已录制；后两者显示问题的状态）
 */
public class VoiceListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<TaskItem> questions;
    /**
     * Compared with TextUtils.equals, so a null mode or any value other than do and end hides the
     * status label.
     */
    private String mode;

    public VoiceListAdapter(Activity activity, List<TaskItem> questions, String mode) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.questions = questions;
        this.mode = mode;
    }

    public void setDatas(List<TaskItem> questions) {
        this.questions = questions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_voice_question_layout, parent, false);
        }
        TaskItem question = questions.get(position);
        ((TextView) convertView.findViewById(R.id.adapter_voice_question_tv_title)).setText(question.getTitle());
        convertView.findViewById(R.id.adapter_voice_question_tv_special).setVisibility(View.GONE);
        TextView statusView = (TextView) convertView.findViewById(R.id.adapter_voice_question_tv_status);
        // Visibility, text and color are set on every branch because the row view is recycled and
        // may still carry another question's state.
        if (TextUtils.equals("do", mode)) {
            statusView.setVisibility(View.VISIBLE);
            // In do mode, status 3 shows as failed review in red, and every other status shows as
            // waiting to record in blue.
            if (TextUtils.equals("3", question.getStatus())) {
                statusView.setText("审核不通过");
                statusView.setTextColor(activity.getResources().getColor(R.color.color_red_ff0000));
            } else {
                statusView.setText("待录制");
                statusView.setTextColor(activity.getResources().getColor(R.color.color_387dbf));
            }
        } else if (TextUtils.equals("end", mode)) {
            statusView.setVisibility(View.VISIBLE);
            // In end mode, status 2 shows as pending review in gray; any other status, null
            // included, shows as passed in green.
            if (TextUtils.equals("2", question.getStatus())) {
                statusView.setText("待审核");
                statusView.setTextColor(activity.getResources().getColor(R.color.color_gray_text_666666));
            } else {
                statusView.setText("已通过");
                statusView.setTextColor(activity.getResources().getColor(R.color.color_008000));
            }
        } else {
            statusView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
