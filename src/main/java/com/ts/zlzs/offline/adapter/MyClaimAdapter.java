/*
 * Binds DocQuestion items into a single-layout list through BaseListAdapter. It fills in the
 * title, HTML-rendered content, sex, age and a time formatted to minutes, then colours the sex and
 * age badges by sex. The vlayout LayoutHelper it returns arranges the items in one linear column.
 */
package com.ts.zlzs.offline.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.vlayout.LayoutHelper;
import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.model2.DocQuestion;
import com.ts.zlzs.views.adapter.BaseListAdapter;
import com.ts.zlzs.views.adapter.CommonViewHolder;
import com.ts.zlzs.views.textview.SuperTextView;

import java.util.List;

public class MyClaimAdapter extends BaseListAdapter<DocQuestion> {

    public MyClaimAdapter(Context context, List<DocQuestion> list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.adapter_offline_my_claim_layout;
    }

    @Override
    protected void bindItem(CommonViewHolder holder, int position, DocQuestion item) {
        SuperTextView sexView = (SuperTextView) holder.getView(R.id.adapter_offline_question_claim_tv_sex);
        SuperTextView ageView = (SuperTextView) holder.getView(R.id.adapter_offline_question_claim_tv_age);
        // Each setter returns the holder, which lets the calls chain; the content goes through
        // setHtmlText so markup in it is rendered, not shown as raw text.
        holder.setText(R.id.offline_my_claim_tv_title, item.getTitle()).setHtmlText(R.id.offline_my_claim_tv_description_content, item.getContent()) .setText(R.id.adapter_offline_question_claim_tv_sex,item.getSex())
                .setText(R.id.adapter_offline_question_claim_tv_age,item.getAge());
        holder.setText(R.id.offline_my_claim_tv_time, TimeUtil.getFormatToMinutesTime(item.getDateline()));

        // Only the exact value "男" (male) picks the first colour; any other value, including null
        // or empty, gets the second, and both badges always share one colour.
        if (TextUtils.equals(item.getSex(),"男")){
           sexView .setBackground(context.getResources().getColor(R.color.color_12B8F9));
            ageView .setBackground(context.getResources().getColor(R.color.color_12B8F9));
        }else{
            sexView .setBackground(context.getResources().getColor(R.color.color_f47584));
            ageView .setBackground(context.getResources().getColor(R.color.color_f47584));
        }
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A LinearLayoutHelper places the items one after another in a single column.
        return new com.alibaba.android.vlayout.layout.LinearLayoutHelper();
    }
}
