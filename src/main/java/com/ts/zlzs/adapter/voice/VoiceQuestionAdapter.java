/*
 * Lists task items in a RecyclerView, choosing the icon, label and status text per row from the
 * item's type and status and the adapter's fixed mode. In "recording" mode each row counts down to
 * the item's expiration, measured from the server time passed to setDatas. An ExpiryTimer updates
 * the status view once a second, and each one is kept in a map keyed by that view. Tapping a row
 * opens a screen chosen by type and status.
 */
package com.ts.zlzs.adapter.voice;

import android.app.Activity;
import android.os.CountDownTimer;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.R;
import com.ts.zlzs.task.TaskItem;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.utils.TimeUtils2;
import com.ts.zlzs.views.adapter.CommonViewHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VoiceQuestionAdapter extends RecyclerView.Adapter<CommonViewHolder> {

    private LayoutInflater inflater;
    private Activity activity;
    private List<TaskItem> questions;
    /**
     * Compared against "special", "recording" and "recorded"; it is set only in the constructor.
     */
    private String mode;
    // Running countdown per status view, so a rebound view cancels its previous timer
    private Map<TextView, ExpiryTimer> timers = new HashMap<>();
    /**
     * Seconds as a numeric string, set only through setDatas. It is parsed in "recording" mode
     * whenever an item has a non-empty, non-"0" expiration.
     */
    private String serverTime;

    public VoiceQuestionAdapter(Activity activity, List<TaskItem> questions, String mode) {
        this.activity = activity;
        this.questions = questions;
        this.mode = mode;
        inflater = LayoutInflater.from(activity);
    }

    public void setDatas(List<TaskItem> questions, String serverTime) {
        this.questions = questions;
        this.serverTime = serverTime;
        notifyDataSetChanged();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.adapter_voice_question_layout, parent, false);
        return new CommonViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        final TaskItem question = questions.get(position);
        holder.setText(R.id.adapter_voice_question_tv_title, question.getTitle());
        final String type = question.getType();
        final String status = question.getStatus();
        // Rows of type "question" show the question icon and hide the status view; all other types
        // show the special label instead.
        if (TextUtils.equals("question", type)) {
            holder.visible(R.id.adapter_voice_question_iv_question);
            holder.gone(R.id.adapter_voice_question_tv_special);
            holder.gone(R.id.adapter_voice_question_tv_status);
        } else {
            holder.gone(R.id.adapter_voice_question_iv_question);
            holder.visible(R.id.adapter_voice_question_tv_special);
            if (TextUtils.equals("special", mode)) {
                holder.setText(R.id.adapter_voice_question_tv_status, "待领取");
                holder.getTextView(R.id.adapter_voice_question_tv_status).setTextColor(activity.getResources().getColor(R.color.color_387dbf));
            } else {
                holder.gone(R.id.adapter_voice_question_tv_status);
            }
        }
        // Runs after the type branch and shows the status view again, so in this mode every row
        // gets a status whatever its type.
        if (TextUtils.equals("recording", mode)) {
            holder.visible(R.id.adapter_voice_question_tv_status);
            String prefix = "";
            // The prefix is empty unless the status is "3". It is appended after the countdown
            // text on every tick.
            if(TextUtils.equals("3",status)){
                prefix="审核不通过";
                holder.getTextView(R.id.adapter_voice_question_tv_status).setTextColor(activity.getResources().getColor(R.color.color_red_ff0000));
            }
            // A recycled row reuses its status TextView, so any countdown already attached to that
            // view is stopped before a new one can be started.
            ExpiryTimer timer = timers.get(holder.getTextView(R.id.adapter_voice_question_tv_status));
            if (timer != null) timer.cancel();
            // For example, expiration "1000" and serverTime "940" give 1000*1000 − 940*1000 =
            // 60000 ms, a one-minute countdown that ticks every 1000 ms.
            if (!question.getExpiration().isEmpty() && !TextUtils.equals("0", question.getExpiration())) {
                // Expiration and server time are in seconds
                long millis_future = Long.parseLong(question.getExpiration()) * 1000 - Long.parseLong(serverTime) * 1000;
                if (millis_future > 0) {
                    timer = new ExpiryTimer(millis_future, 1000, holder.getTextView(R.id.adapter_voice_question_tv_status),prefix);
                    timer.start();
                    timers.put(holder.getTextView(R.id.adapter_voice_question_tv_status), timer);
                } else {
                    holder.setText(R.id.adapter_voice_question_tv_status, "已过期");
                    holder.getTextView(R.id.adapter_voice_question_tv_status).setTextColor(activity.getResources().getColor(R.color.color_ff6600));
                }
            } else {
                holder.setText(R.id.adapter_voice_question_tv_status, "已过期");
                holder.getTextView(R.id.adapter_voice_question_tv_status).setTextColor(activity.getResources().getColor(R.color.color_ff6600));
            }
        } else if (TextUtils.equals("recorded", mode))  {
            holder.visible(R.id.adapter_voice_question_tv_status);
            if (TextUtils.equals("2", status)) {
                holder.setText(R.id.adapter_voice_question_tv_status, "待审核");
                holder.getTextView(R.id.adapter_voice_question_tv_status).setTextColor(activity.getResources().getColor(R.color.color_gray_text_666666));
            } else {
                holder.setText(R.id.adapter_voice_question_tv_status, "已通过");
                holder.getTextView(R.id.adapter_voice_question_tv_status).setTextColor(activity.getResources().getColor(R.color.color_008000));
            }
        }
        // The listener captures the type and status read at this bind. The row is rebound on the
        // next data change, so the listener never holds stale values across setDatas.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals("question", type)) {
                    // For questions, status "0" opens the answer-rule screen. Statuses "1" to "4"
                    // open the record screen with index status−1 (for example "3" gives 2), and
                    // any other status does nothing.
                    if (TextUtils.equals("0", status)) {
                        ActivityNavigator.toVoiceAnswerRuleActivity(activity, question.getTitle(), question.getTid());
                    } else if (TextUtils.equals("1", status)) {
                        ActivityNavigator.toAnswerRecord(activity, 0, question.getTid(), false);
                    } else if (TextUtils.equals("2", status)) {
                        ActivityNavigator.toAnswerRecord(activity, 1, question.getTid(), false);
                    } else if (TextUtils.equals("3", status)) {
                        ActivityNavigator.toAnswerRecord(activity, 2, question.getTid(), false);
                    }else if (TextUtils.equals("4", status)) {
                        ActivityNavigator.toAnswerRecord(activity, 3, question.getTid(), false);
                    }
                } else
                    ActivityNavigator.toVoiceAnswerSpecialActivity(activity, question.getTid());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    /**
     * Stops every countdown still in the map and empties the map. Timers are otherwise cancelled
     * only when their view is rebound in "recording" mode.
     */
    public void cancelAllTimers() {
        Iterator<Map.Entry<TextView, ExpiryTimer>> it = timers.entrySet().iterator();

        while (it.hasNext()) {
            try {
                ExpiryTimer timer = it.next().getValue();
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing happens after the loop, so the iterator is never invalidated mid-walk.
        timers.clear();
    }

    /**
     * Writes the remaining time into its status view on each tick, and writes the same orange
     * expired label as the bind path when time runs out. It is an inner class so that onFinish can
     * reach the adapter's activity for the colour.
     */
    private class ExpiryTimer extends CountDownTimer {

        private TextView textView;
        private String suffix;

        public ExpiryTimer(long millisInFuture, long countDownInterval, TextView textView,String suffix) {
            super(millisInFuture, countDownInterval);
            this.textView = textView;
            this.suffix=suffix;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Logger.d(millisUntilFinished);
            // The suffix field holds the prefix passed in from onBindViewHolder, so the text reads
            // formatted time, a space, then that label.
            textView.setText(TimeUtils2.getCountTimeByLong(millisUntilFinished) + " "+suffix);
        }

        @Override
        public void onFinish() {
            textView.setText("已过期");
            textView.setTextColor(activity.getResources().getColor(R.color.color_ff6600));
        }
    }

}
