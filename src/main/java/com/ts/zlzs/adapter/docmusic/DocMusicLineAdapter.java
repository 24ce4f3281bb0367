/*
 * Adds one fixed, data-free row to the vlayout page, inflated from a line layout and placed by a
 * single-item layout helper; nothing is bound, so the row shows only what its layout holds.
 */
package com.ts.zlzs.adapter.docmusic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.ts.zlzs.R;
import com.ts.zlzs.views.adapter.CommonViewHolder;

public class DocMusicLineAdapter extends DelegateAdapter.Adapter<CommonViewHolder>{
    private LayoutInflater inflater;
    private Activity activity;

    public DocMusicLineAdapter(Activity activity){
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A SingleLayoutHelper places exactly one full-width item, which matches the constant
        // count of 1.
        return new SingleLayoutHelper();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_docmusic_index_line_layout, parent, false);
        return new CommonViewHolder(view);
    }

    /**
     * Nothing to bind, because the row's content comes entirely from its layout.
     */
    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 1;
    }

}
