/*
 * Renders a department's patient questions, each row showing a gender badge, the age in brackets,
 * the question text and an optional offer. Views are recycled through ViewHolder. Each branch
 * therefore sets both visibility and content, overwriting what the previous row left behind.
 */
package com.ts.zlzs.offline.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.model2.PatientQuestion;

import java.util.List;

/**
 * 描述：线下科室问题列表适配器
 */

public class OfflineDepartmentAdapter extends BaseAdapter {

    private Activity activity;
    private List<PatientQuestion> datas;
    private LayoutInflater inflater;

    public OfflineDepartmentAdapter(Activity _activity, List<PatientQuestion> _datas) {
        this.activity = _activity;
        this.datas = _datas;
        inflater = LayoutInflater.from(activity);
    }

    public void setDatas(List<PatientQuestion> datas) {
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

        // Inflates a row only when none can be recycled and stores the holder in the tag for later
        // binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_offline_department_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PatientQuestion question = datas.get(position);
        // The age is wrapped in bracket characters; for example, age 30 shows as 【30】.
        holder.ageText.setText("【" + question.getAge() + "】");
        holder.contentText.setText(question.getContent());
        // The string "0" hides the offer view; any other value, including null, makes the view
        // visible and shows that value as its text.
        if ("0".equals(question.getOffer())) {
            holder.offerText.setVisibility(View.GONE);
        } else {
            holder.offerText.setVisibility(View.VISIBLE);
            holder.offerText.setText(question.getOffer());
        }

        // 性别
        if ("男".equals(question.getSex())) {
            holder.genderText.setText("男");
            holder.genderText.setBackgroundResource(R.drawable.bg_radius_12b7f5_shape);
        } else {
            holder.genderText.setText("女");
            holder.genderText.setBackgroundResource(R.drawable.bg_radius_f07b89_shape);
        }

        return convertView;
    }

    public class ViewHolder {

        private TextView genderText;
        private TextView ageText;
        private TextView contentText;
        private TextView offerText;

        /**
         * Looks up the four row views once per inflated layout.
         */
        public ViewHolder(View view) {
            this.genderText = (TextView) view.findViewById(R.id.adapter_offline_department_iv_gender);
            this.ageText = (TextView) view.findViewById(R.id.adapter_offline_department_tv_age);
            this.contentText = (TextView) view.findViewById(R.id.adapter_offline_department_tv_content);
            this.offerText = (TextView) view.findViewById(R.id.adapter_offline_department_tv_offer);
        }
    }

}
