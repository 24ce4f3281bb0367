/*
 * Lists BBSType entries as simple rows, each showing the type's name with a right arrow and the
 * left icon hidden.
 */
package com.ts.zlzs.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.bean.forum.BBSType;

import java.util.List;

public class ExpandGroupAdapter extends BaseAdapter {
    private Context context;
    private List<BBSType> mGroups;

    public ExpandGroupAdapter(Context context, List<BBSType> mGroups) {
        this.context = context;
        this.mGroups = mGroups;
    }

    @Override
    public int getCount() {
        return mGroups != null ? mGroups.size() : 0;
    }

    @Override
    public BBSType getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates and fills a fresh row, and there is no
        // holder or tag to keep in step.
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_expand_group_layout, null);
        v.findViewById(R.id.adapter_expand_group_left_iv).setVisibility(View.GONE);
        ImageView iv = (ImageView) v.findViewById(R.id.adapter_expand_group_right_iv);
        iv.setImageResource(R.drawable.ic_arrow_r);
        TextView tv = (TextView) v.findViewById(R.id.adapter_expand_group_tv);
        // mGroups is read here without a null check; getCount returns 0 for a null list, so the
        // list asks for no rows in that case.
        tv.setText(mGroups.get(position).name);
        return v;
    }

}
