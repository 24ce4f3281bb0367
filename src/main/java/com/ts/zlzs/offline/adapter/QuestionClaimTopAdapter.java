/*
 * Draws the single header card of the claim screen from one ConsultPost. The card shows the title,
 * sex and age tags, an HTML description, optional HTML extra text and a three-column grid of image
 * thumbnails. The tags get one colour when the sex equals "男" and another otherwise. The inner
 * ClaimImageAdapter loads each thumbnail, and a tap opens BigImageDialog on the full image list at
 * the tapped index. When the post is null, binding leaves the card's views unchanged.
 */
package com.ts.zlzs.offline.adapter;

import android.app.Activity;
import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.ixvivel.libs.util.BigImageDialog;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.model2.ConsultPost;
import com.ts.zlzs.views.adapter.BaseListAdapter;
import com.ts.zlzs.views.adapter.CommonViewHolder;
import com.ts.zlzs.views.adapter.SingleItemAdapter;
import com.ts.zlzs.views.textview.SuperTextView;

import java.util.List;

public class QuestionClaimTopAdapter extends SingleItemAdapter {

    private ConsultPost topData;
    private ZlzsApplication app;

    public QuestionClaimTopAdapter(Context context, ConsultPost topData, ZlzsApplication app) {
        super(context);
        this.topData = topData;
        this.app = app;
    }

    public void setDatas(ConsultPost topData) {
        this.topData = topData;
        notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.adapter_offline_question_claim_top_layout;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        if (topData != null) {

            SuperTextView sexView = (SuperTextView) holder.getView(R.id.adapter_offline_question_claim_tv_sex);
            SuperTextView ageView = (SuperTextView) holder.getView(R.id.adapter_offline_question_claim_tv_age);
            holder.setText(R.id.adapter_offline_question_claim_tv_title, topData.getTitle())
                    .setText(R.id.adapter_offline_question_claim_tv_sex, topData.getSex())
                    .setText(R.id.adapter_offline_question_claim_tv_age, topData.getAge());

            // Any other value, including null or empty, gets the second colour.
            if (TextUtils.equals(topData.getSex(), "男")) {
                sexView.setBackground(context.getResources().getColor(R.color.color_12B8F9));
                ageView.setBackground(context.getResources().getColor(R.color.color_12B8F9));
            } else {
                sexView.setBackground(context.getResources().getColor(R.color.color_f47584));
                ageView.setBackground(context.getResources().getColor(R.color.color_f47584));
            }

            holder.setHtmlText(R.id.adapter_offline_question_claim_tv_description_content, topData.getContent());

            // Null or empty extra text hides its view.
            if (!TextUtils.isEmpty(topData.getExtra())) {
                holder.visible(R.id.adapter_offline_question_claim_tv_extra);
                holder.setHtmlText(R.id.adapter_offline_question_claim_tv_extra, topData.getExtra());
            } else {
                holder.gone(R.id.adapter_offline_question_claim_tv_extra);
            }

            // Thumbnails fill the grid cells, but a tap on cell i opens index i of the images
            // list, so the two lists must line up by index.
            if (topData.getThumbs().size() == 0) {
                holder.gone(R.id.adapter_offline_question_claim_rv_imagelist);
            } else {
                holder.visible(R.id.adapter_offline_question_claim_rv_imagelist);
                RecyclerView recyclerview = (RecyclerView) holder.getView(R.id.adapter_offline_question_claim_rv_imagelist);
                // A new three-column layout manager and adapter are set on every bind.
                recyclerview.setLayoutManager(new GridLayoutManager(context, 3));
                ClaimImageAdapter imageAdapter = new ClaimImageAdapter(context, topData.getThumbs(), topData.getImages());
                recyclerview.setAdapter(imageAdapter);
            }
        }
    }

    /**
     * 图片适配器
     */
    private class ClaimImageAdapter extends BaseListAdapter<String> {

        /**
         * Full-size URLs that the dialog pages through; these are separate from the thumbnail list
         * shown in the cells.
         */
        private List<String> imageUrls;

        public ClaimImageAdapter(Context context, List<String> datas, List<String> imageUrls) {
            super(context, datas);
            this.imageUrls = imageUrls;
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.adapter_offline_image_layout;
        }

        @Override
        protected void bindItem(CommonViewHolder holder, final int position, String url) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, holder.getImageView(R.id.adapter_offline_iv_image), app.imageDisplayOptions);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is cast to Activity, so the header adapter must be created with
                    // an Activity context. position is final so that each listener keeps its own
                    // cell's index.
                    new BigImageDialog((Activity) context, imageUrls, position, "", null);
                }
            });
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            // Three spans, matching the GridLayoutManager set in onBindViewHolder.
            return new com.alibaba.android.vlayout.layout.GridLayoutHelper(3);
        }
    }
}
