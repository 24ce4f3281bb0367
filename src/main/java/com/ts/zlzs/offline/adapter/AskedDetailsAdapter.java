/*
 * Renders the follow-up questions on one topic, one row per ReplyRecord, each numbered from 1 and
 * showing either the existing reply or an edit box for answering. getView rebinds recycled rows
 * through ViewHolder and then restores two pieces of adapter-wide state. The first is the draft in
 * editText, which is written into every visible edit box. The second is focusedPosition, which a
 * touch sets so the same row gets focus back when the list redraws. Each text change updates
 * editText and is passed on to the listener set with setOnTextChangedListener.
 */
package com.ts.zlzs.offline.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.model2.ReplyRecord;
import com.ts.zlzs.utils.ChineseNumberFormatter;

import java.util.List;

public class AskedDetailsAdapter extends BaseAdapter {

    /**
     * Receives every edit-box change after editText has been updated; it may stay null, and then
     * changes are only cached here.
     */
    private OnTextChangedListener listener;
    private Activity activity;
    private List<ReplyRecord> datas;
    private LayoutInflater inflater;
    /**
     * One draft string shared by all rows, not one per position; callers read the typed answer
     * with getEditText, and setting it to null or empty makes the next getView show the hint.
     */
    private String editText;//保存编辑框输入的数据

    public AskedDetailsAdapter(Activity _activity, List<ReplyRecord> _datas) {
        this.activity = _activity;
        this.datas = _datas;
        inflater = LayoutInflater.from(activity);
    }

    public void setDatas(List<ReplyRecord> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public String getEditText() {
        return editText;
    }

    public void setEditText(String editText) {
        this.editText = editText;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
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

    /**
     * -1 means no edit box has been touched yet; otherwise it is the position of the last row
     * whose edit box received ACTION_UP.
     */
    private int focusedPosition = -1;// 当前获得焦点的EditText的位置

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A row view is inflated only when the list has none to recycle; the holder is kept in the
        // tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_offline_asked_details_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ReplyRecord record = datas.get(position);
        // Positions start at zero, so the first row is labelled with 1 and the second with 2,
        // formatted by ChineseNumberFormatter into the "follow-up number N" caption.
        String index = ChineseNumberFormatter.formatInteger(position + 1);
        holder.askedText.setText("第" + index + "次追问：");
        holder.askedTimeText.setText(record.getDateandtime());
        holder.askedContentText.setText(record.getContent());

        // A row with no reply text hides the reply block and shows the edit box; a non-empty reply
        // hides the edit box, so only unanswered rows can be edited.
        if (TextUtils.isEmpty(record.getReply_content())) {
            holder.replyLayout.setVisibility(View.GONE);
            holder.replyContentText.setVisibility(View.GONE);
            holder.replyEditText.setVisibility(View.VISIBLE);
        } else {
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.replyContentText.setVisibility(View.VISIBLE);
            holder.replyEditText.setVisibility(View.GONE);
        }

        holder.replyContentText.setText(record.getReply_content() + "");
        holder.replyTimeText.setText(record.getReply_dateandtime() + "");

        // 用位置标记编辑框
        holder.replyEditText.setTag(position);

        // 缓存界面上编辑框中输入的内容
        if (!TextUtils.isEmpty(editText)) {
            // The cursor goes to editText.length(), after the restored draft, so typing continues
            // at the end.
            holder.replyEditText.setText(editText);
            holder.replyEditText.setSelection(editText.length());
        } else {
            // An empty or null draft clears any text left in the recycled view, which lets the
            // hint show.
            holder.replyEditText.setText("");
            holder.replyEditText.setHint("根据患者追问进行回答");
        }

        // 用来标记当前编辑框的焦点
        holder.replyEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event records the row; returning false lets the EditText
                // still handle the touch and take focus as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    focusedPosition = position;
                }
                return false;
            }
        });

        // Focus is dropped first so a recycled view does not keep focus that belonged to another
        // position; only the row matching focusedPosition asks for it again.
        holder.replyEditText.clearFocus();

        if (focusedPosition != -1 && focusedPosition == position) {
            holder.replyEditText.requestFocus();
        }

        // Moves the cursor to the end of whatever the box now holds, which covers both the
        // restored draft and the empty case.
        holder.replyEditText.setSelection(holder.replyEditText.getText().length());

        // 当内容改变时监听
        final ViewHolder holderCopy = holder;
        // The watcher from this view's previous bind is removed before a new one is added, so each
        // recycled view carries one watcher and not one per bind.
        if (holderCopy.textWatcher != null) {
            holder.replyEditText.removeTextChangedListener(holderCopy.textWatcher);
        }
        holderCopy.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The stored draft is trimmed, so editText drops leading and trailing spaces even
                // though the box still shows them.
                editText = holderCopy.replyEditText.getText().toString().trim();

                // 回调
                if (listener != null) {
                    listener.onTextChanged(s);
                }

            }
        };
        holder.replyEditText.addTextChangedListener(holderCopy.textWatcher);


        return convertView;
    }

    /**
     * Holds the row's views, looked up once per inflated layout; textWatcher keeps the listener
     * added by the last getView for this view so it can be removed later.
     */
    public class ViewHolder {

        private TextView askedText;
        private TextView askedTimeText;
        private TextView askedContentText;
        private TextView replyContentText;
        private TextView replyTimeText;
        private EditText replyEditText;
        private RelativeLayout replyLayout;
        private TextWatcher textWatcher;

        public ViewHolder(View view) {
            this.askedText = (TextView) view.findViewById(R.id.adapter_offline_asked_details_tv_asked);
            this.askedTimeText = (TextView) view.findViewById(R.id.adapter_offline_asked_details_tv_asked_time);
            this.askedContentText = (TextView) view.findViewById(R.id.adapter_offline_asked_details_tv_asked_content);
            this.replyContentText = (TextView) view.findViewById(R.id.adapter_offline_asked_details_tv_reply_content);
            this.replyTimeText = (TextView) view.findViewById(R.id.adapter_offline_asked_details_tv_reply_time);
            this.replyEditText = (EditText) view.findViewById(R.id.adapter_offline_asked_details_et_content);
            this.replyLayout = (RelativeLayout) view.findViewById(R.id.adapter_offline_asked_details_tv_reply);
        }
    }

    // 监听回调接口
    public interface OnTextChangedListener {
        void onTextChanged(Editable s);
    }

    // 设置监听
    public void setOnTextChangedListener(OnTextChangedListener l) {
        this.listener = l;
    }

}
