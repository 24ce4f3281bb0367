/*
 * Shows department choices as a list of ChoiceOption names and draws a row in the highlighted
 * style when its selected flag is 1, otherwise in the plain style. The adapter never changes the
 * flag itself; the caller updates the options and calls setDatas, which redraws the list.
 */
package com.ts.zlzs.offline.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.model2.ChoiceOption;

import java.util.List;

/**
 * 描述：科室选择适配器
 */

public class DeptSelectAdapter extends BaseAdapter {

    private Activity activity;
    private List<ChoiceOption> datas;
    private LayoutInflater inflater;

    public DeptSelectAdapter(Activity _activity, List<ChoiceOption> _datas) {
        this.activity = _activity;
        this.datas = _datas;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Replaces the list reference and redraws; passing null shows an empty list.
     */
    public void setDatas(List<ChoiceOption> datas) {
        this.datas = datas;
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

        // Inflates only when no recycled view is available; the holder in the tag avoids repeated
        // lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_dialog_dept_select_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChoiceOption dept = datas.get(position);




        holder.nameText.setText(dept.getName());
        // Both branches set the text colour and the background, so a recycled row that was
        // highlighted loses the highlight when bound to an unselected option; any value other than
        // 1 counts as unselected.
        if (dept.getSelected() == 1){
            holder.nameText.setTextColor(this.activity.getResources().getColor(R.color.color_green_289820));
            holder.nameText.setBackgroundResource(R.drawable.bg_radius_white_and_green_shape);
        }else {
            holder.nameText.setTextColor(this.activity.getResources().getColor(R.color.color_gray_text_666666));
            holder.nameText.setBackgroundResource(R.drawable.bg_radius_f9f9f9_shape);
        }




        return convertView;
    }

    public class ViewHolder {

        private TextView nameText;

        public ViewHolder(View view) {
            this.nameText = (TextView) view.findViewById(R.id.adapter_dialog_dept_tv_name);
        }
    }

}
