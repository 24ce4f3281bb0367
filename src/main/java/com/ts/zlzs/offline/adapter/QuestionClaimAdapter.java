/*
 * Shows the answers to a consult question as rows in a vlayout list, in one of two looks chosen by
 * claimType. When claimType is "claim", a row hides the doctor's avatar, name and date, and shows
 * a numbered reply label and a claim button; an edit button also shows when editMode is not 0. Any
 * other claimType shows the doctor details and hides those controls. An answer whose pid equals
 * enableId gets a grey, already-claimed button. The edit and claim buttons report to an optional
 * OnClaimActionListener. Analysis, guide text and follow-up asks each appear only when present.
 */
package com.ts.zlzs.offline.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.libs.views.NOScrollListView;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.model2.ConsultDetail;
import com.ts.zlzs.views.adapter.BaseListAdapter;
import com.ts.zlzs.views.adapter.CommonViewHolder;
import com.ts.zlzs.views.textview.SuperTextView;

import java.util.List;

public class QuestionClaimAdapter extends BaseListAdapter<ConsultDetail> {

    private int editMode;// 编辑状态，0不可编辑，1可编辑
    private String claimType;
    /**
     * The pid of the claimed answer. Null or empty means no row is drawn as claimed.
     */
    private String enableId;
    private OnClaimActionListener actionListener;
    private ZlzsApplication app;

    public QuestionClaimAdapter(Context context, List<ConsultDetail> datas, int editMode, String claimType, ZlzsApplication app) {
        super(context, datas);
        this.editMode = editMode;
        this.claimType = claimType;
        this.app = app;
    }

    public void setOnActionListener(OnClaimActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setData(List<ConsultDetail> datas, int editMode, String claimType, ZlzsApplication app) {
        super.setData(datas);
        this.editMode = editMode;
        this.claimType = claimType;
        this.app = app;
    }

    /**
     * Redraws every row, so the previously claimed button returns to its normal look and the newly
     * claimed one turns grey.
     */
    public void setEnableId(String enableId) {
        this.enableId = enableId;
        notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.adapter_offline_question_claim_item_layout;
    }

    @Override
    protected void bindItem(CommonViewHolder holder, final int position, final ConsultDetail bean) {
        SuperTextView claimView = (SuperTextView) holder.getView(R.id.offline_question_claim_tv_claim);
        // An exact, case-sensitive match. Any other value, including null, gets the doctor-details
        // look.
        if (TextUtils.equals("claim", claimType)) {
            holder.gone(R.id.offline_question_claim_iv_avatar)
                    .gone(R.id.offline_question_claim_tv_name_job)
                    .gone(R.id.offline_question_claim_tv_date)
                    .gone(R.id.offline_question_claim_view_line)
                    .visible(R.id.offline_question_claim_tv_reply)
                    .visible(R.id.offline_question_claim_tv_edit_submit)
                    .visible(R.id.offline_question_claim_tv_claim);

            // Only editMode 0 hides the edit button; any other value shows it.
            if (editMode == 0) {
                holder.gone(R.id.offline_question_claim_tv_edit_submit);
            } else {
                holder.visible(R.id.offline_question_claim_tv_edit_submit);
            }

        } else {
            holder.visible(R.id.offline_question_claim_iv_avatar)
                    .visible(R.id.offline_question_claim_tv_name_job)
                    .visible(R.id.offline_question_claim_tv_date)
                    .visible(R.id.offline_question_claim_view_line)
                    .gone(R.id.offline_question_claim_tv_reply)
                    .gone(R.id.offline_question_claim_tv_edit_submit)
                    .gone(R.id.offline_question_claim_tv_claim);

            holder.setText(R.id.offline_question_claim_tv_name_job, bean.getDoc_realname() + "  " + bean.getDoc_clinic())
                    .setText(R.id.offline_question_claim_tv_date, TimeUtil.getDateStringFromTime(bean.getDateline()));

            // 加载头像
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(bean.getDoc_face(), holder.getImageView(R.id.offline_question_claim_iv_avatar), app.imageDisplayOptions);
        }


        // 判断是否被选中
        if (!TextUtils.isEmpty(enableId) && TextUtils.equals(enableId, bean.getPid())) {
            // Both branches set the text, colours and clickability, because a reused view keeps
            // its previous row's state. The empty check means an unset enableId never matches any
            // pid, even an empty one.
            claimView.setText("已认领");
            claimView.setTextColor(context.getResources().getColor(R.color.bg_color_ecf4ea));
            claimView.setBackground(context.getResources().getColor(R.color.color_gray_bcbcbc));
            claimView.setStrokeColor(context.getResources().getColor(R.color.color_gray_bcbcbc));
            claimView.setClickable(false);
        } else {
            claimView.setText("认领回答");
            claimView.setTextColor(context.getResources().getColor(R.color.color_white_ffffff));
            claimView.setBackground(context.getResources().getColor(R.color.color_368ecc));
            claimView.setStrokeColor(context.getResources().getColor(R.color.color_368ecc));
            claimView.setClickable(true);
        }


        // The label counts from 1, so position 0 shows "回复1".
        holder.setText(R.id.offline_question_claim_tv_reply, "回复" + (position + 1));

        if (!TextUtils.isEmpty(bean.getAnalysis())) {
            // Two leading full-width spaces indent the text like a paragraph.
            holder.setText(R.id.offline_question_claim_tv_analysis_content, "　　" + bean.getAnalysis());
            holder.visible(R.id.offline_question_claim_tv_analysis_content);
            holder.visible(R.id.offline_question_claim_tv_analysis);
        } else {
            holder.gone(R.id.offline_question_claim_tv_analysis);
            holder.gone(R.id.offline_question_claim_tv_analysis_content);
        }


        if (!TextUtils.isEmpty(bean.getGuide())) {
            holder.visible(R.id.offline_question_claim_tv_opinion).visible(R.id.offline_question_claim_tv_opinion_content);
            holder.setText(R.id.offline_question_claim_tv_opinion_content, "　　" + bean.getGuide());
        } else {
            holder.gone(R.id.offline_question_claim_tv_opinion)
                    .gone(R.id.offline_question_claim_tv_opinion_content);
        }


        // A null follow-up list and an empty one both hide the nested list and its dashed divider.
        if (bean.getMore_ask() == null || bean.getMore_ask().size() == 0) {
            holder.gone(R.id.offline_question_claim_lv_askReply);
            holder.gone(R.id.line_dashed);
        } else {
            holder.visible(R.id.offline_question_claim_lv_askReply);
            holder.visible(R.id.line_dashed);
            NOScrollListView listView = (NOScrollListView) holder.getView(R.id.offline_question_claim_lv_askReply);
            // A new nested adapter is built on every bind. The context is cast to Activity, so
            // this adapter needs an Activity context whenever an answer has follow-ups.
            ReplyDetailsAdapter adapter = new ReplyDetailsAdapter((Activity) context, bean.getMore_ask(), 2);
            listView.setAdapter(adapter);
        }


        // Listeners are bound again on each bind with the current bean, so a recycled row never
        // reports a stale item. With no listener set, taps do nothing.
        holder.click(R.id.offline_question_claim_tv_edit_submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onEditClaimListener(bean);
                }
            }
        }).click(R.id.offline_question_claim_tv_claim, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // enableId is read when the tap happens, not when the row was bound. An answer
                // claimed after drawing is therefore not reported again, even if the view still
                // receives clicks.
                if (actionListener != null && !TextUtils.equals(enableId, bean.getPid())) {
                    actionListener.onClaimListener(bean);
                }
            }
        });
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Rows are stacked one per line.
        return new com.alibaba.android.vlayout.layout.LinearLayoutHelper();
    }

    public interface OnClaimActionListener {
        void onEditClaimListener(ConsultDetail bean);

        void onClaimListener(ConsultDetail bean);
    }
}
