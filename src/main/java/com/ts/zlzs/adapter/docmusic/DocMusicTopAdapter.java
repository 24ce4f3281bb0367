/*
 * Supplies a single header row to a vlayout DelegateAdapter that shows a cover image and an
 * optional intro text, both set together through setData.
 */
package com.ts.zlzs.adapter.docmusic;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.views.RatioImageView;
import com.ts.zlzs.views.adapter.CommonViewHolder;

public class DocMusicTopAdapter extends DelegateAdapter.Adapter<CommonViewHolder> {
    private Activity activity;
    private ZlzsApplication app;
    private LayoutInflater inflater;
    private String intro;
    private String imageUrl;

    public DocMusicTopAdapter(Activity activity, ZlzsApplication app) {
        this.activity = activity;
        this.app = app;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Either value may be null or empty; the row exists as long as at least one of them is
     * non-empty.
     */
    public void setData(String imageUrl, String intro) {
        this.imageUrl = imageUrl;
        this.intro = intro;
        this.notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonViewHolder(this.inflater.inflate(R.layout.adapter_docmusic_all_topics_top_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        // The intro view is toggled in both directions because the row can be rebound after
        // setData changes the text.
        if(TextUtils.isEmpty(this.intro)) {
            holder.gone(R.id.adapter_docmusic_all_topics_top_tv_intro);
        } else {
            holder.visible(R.id.adapter_docmusic_all_topics_top_tv_intro).setText(R.id.adapter_docmusic_all_topics_top_tv_intro, this.intro);
        }

        RatioImageView imageView = (RatioImageView)holder.getView(R.id.adapter_docmusic_all_topics_top_iv_img);
        // Uses the application's shared display options, the same ones the banner pages use.
        ImageLoader.getInstance().displayImage(this.imageUrl, imageView, this.app.imageDisplayOptions);
    }

    @Override
    public int getItemCount() {
        // Returns 0 only when both imageUrl and intro are empty, so setData(null, "text") still
        // yields one row.
        return TextUtils.isEmpty(this.imageUrl) && TextUtils.isEmpty(this.intro)?0:1;
    }
}
