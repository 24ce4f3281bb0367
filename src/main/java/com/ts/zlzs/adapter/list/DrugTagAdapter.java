/*
 * Supplies a FlowLayout with one tag view per UserBrief. Each view shows the name and a delete
 * button that reports the tag's position to a DeleteListener.
 */
package com.ts.zlzs.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.account.UserBrief;
import com.ts.zlzs.views.tagwidget.flowlayout.FlowLayout;
import com.ts.zlzs.views.tagwidget.flowlayout.TagAdapter;

import java.util.List;

/**
 * 用药标签
 */
public class DrugTagAdapter extends TagAdapter<UserBrief> {
    private Context context;
    private LayoutInflater inflater;
    DeleteListener listener;
    public DrugTagAdapter(Context context, List<UserBrief> list,DeleteListener listener) {
        super(list);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public View getView(FlowLayout parent,final int position, final UserBrief t) {
        // A new view is inflated on every call with no reuse, and the FlowLayout is left to attach
        // it.
        View view = inflater.inflate(R.layout.adapter_drug_tag_layout, parent, false);
        TextView mTvName = (TextView)view.findViewById(R.id.adapter_drug_tag_tv_name);
        mTvName.setText(t.getName());
        // The position is captured when the view is built. After the list changes, positions are
        // accurate again only once the views are rebuilt.
        view.findViewById(R.id.adapter_drug_tag_iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(position);
            }
        });
        return view;
    }

    public interface DeleteListener{
        void onDelete(int mPosition);
    }
}
