/*
 * Lists task entries in a RecyclerView, numbering each title from 1 and colouring a status label
 * by status code. Tapping a row opens the answer-record screen for that entry. setDatas replaces
 * both the list and the mode string, then redraws.
 */
package com.ts.zlzs.adapter.voice;

import android.app.Activity;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ts.zlzs.R;
import com.ts.zlzs.task.TaskListResponse;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.views.adapter.CommonViewHolder;

import java.util.List;

public class VoiceSpecialAdapter extends RecyclerView.Adapter<CommonViewHolder> {

    /**
     * Must be an Activity, because the click handler casts it to start the record screen.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null, in which case the adapter reports no rows.
     */
    private List<TaskListResponse.TaskEntry> specials;
    private String mode;

    public VoiceSpecialAdapter(Context context, List<TaskListResponse.TaskEntry> specials, String mode) {
        this.context = context;
        this.specials = specials;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<TaskListResponse.TaskEntry> specials, String mode) {
        this.specials = specials;
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.adapter_voice_special_layout, parent, false);
        return new CommonViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        final TaskListResponse.TaskEntry taskEntry = specials.get(position);
        final String status = taskEntry.getStatus();
        // Integer addition runs before string concatenation, so position 0 becomes "1." followed
        // by the title.
        holder.setText(R.id.adapter_voice_special_tv_title, position + 1 + "." + taskEntry.getTitle());
        // The codes "1", "2", "3", "4" and "6" each get their own label and colour; any other code
        // hides the status view.
        if (TextUtils.equals("1", status)) {
            holder.setText(R.id.adapter_voice_special_tv_status, "待录制");
            holder.getTextView(R.id.adapter_voice_special_tv_status).setTextColor(context.getResources().getColor(R.color.color_red_ff0000));
        } else if (TextUtils.equals("2", status)) {
            holder.setText(R.id.adapter_voice_special_tv_status, "待审核");
            holder.getTextView(R.id.adapter_voice_special_tv_status).setTextColor(context.getResources().getColor(R.color.color_black_333333));
        } else if (TextUtils.equals("3", status)) {
            holder.setText(R.id.adapter_voice_special_tv_status, "不合格");
            holder.getTextView(R.id.adapter_voice_special_tv_status).setTextColor(context.getResources().getColor(R.color.color_red_ff0000));
        } else if (TextUtils.equals("4",status)){
            holder.setText(R.id.adapter_voice_special_tv_status, "已通过");
            holder.getTextView(R.id.adapter_voice_special_tv_status).setTextColor(context.getResources().getColor(R.color.color_008000));
        }else if(TextUtils.equals("6",status)){
            holder.setText(R.id.adapter_voice_special_tv_status,"已录制");
            holder.getTextView(R.id.adapter_voice_special_tv_status).setTextColor(context.getResources().getColor(R.color.color_black_333333));
        } else
            holder.gone(R.id.adapter_voice_special_tv_status);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handled status maps to a record-screen index of status−1, except "6", which
                // maps to 4. The boolean is false only for "4". Unhandled codes ignore the tap.
                if (TextUtils.equals("1", status))
                    ActivityNavigator.toAnswerRecord((Activity) context, 0, taskEntry.getTid(), true,501);
                else if (TextUtils.equals("2", status))
                    ActivityNavigator.toAnswerRecord((Activity) context, 1, taskEntry.getTid(), true,501);
                else if (TextUtils.equals("3", status))
                    ActivityNavigator.toAnswerRecord((Activity) context, 2, taskEntry.getTid(), true,501);
                else if (TextUtils.equals("4", status))
                    ActivityNavigator.toAnswerRecord((Activity) context, 3, taskEntry.getTid(), false,501);
                else if (TextUtils.equals("6", status))
                    ActivityNavigator.toAnswerRecord((Activity) context, 4, taskEntry.getTid(), true,501);
            }
        });
    }

    @Override
    public int getItemCount() {
        return specials == null ? 0 : specials.size();
    }
}
