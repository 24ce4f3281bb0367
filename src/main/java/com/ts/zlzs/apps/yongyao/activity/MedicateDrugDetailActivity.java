/*
 * Renders the full label-and-text listing for a drug detail passed in through the "drugbean"
 * extra. initVariable must run before setTitleViews and setViews, because both read drugBean and
 * textSize, which it sets. setViews adds a bold heading and then one row per field, in a fixed
 * order, to a vertical container. addDetailRow skips fields with no value. The three name fields
 * are shown as single formatted lines, and every other field is shown as a bold label above text
 * rendered from HTML.
 */
package com.ts.zlzs.apps.yongyao.activity;

import com.ts.zlzs.download.StorageUtils;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.drug.DrugDetail;

public class MedicateDrugDetailActivity extends BaseZlzsLoadingActivity {
	
	private LinearLayout container;
	
	/**
	 * The detail is read from this intent's serializable extra rather than loaded again.
	 */
	private Intent intent;
	private DrugDetail drugBean;
	/**
	 * This is the user's stored text size; section labels and the heading use it plus 2.
	 */
	private float textSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_medicate_drug_detail_layout);
		
		setViews();
	}
	
	 @Override
     public void initVariable() {
         intent = getIntent();
         drugBean = (DrugDetail) intent.getSerializableExtra("drugbean");
         textSize = StorageUtils.getTextSize(this);
     }

	@Override
	public void setTitleViews() {
		// The title shows the drug's item name and does not fall back when that name is null.
		titleText.setText(drugBean.itemname);
		titleRightText.setVisibility(View.GONE);
	}

	@Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.title_iv_left:
            exitWithAnimation();
            break;
        }
    }
	
	@SuppressWarnings("deprecation")
	@Override
	public void setViews() {
		container = (LinearLayout) findViewById(R.id.activity_medicate_drug_detail_layout_ll_container);
		
		Resources res = getResources();
		
		// The heading is built in code with the same bold, larger style as the section labels so
		// that the two match.
		TextView nameView = new TextView(this);
        nameView.setText(R.string.drug_detail_name);
        nameView.setTextSize(textSize + 2);
        nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        nameView.setTextColor(getResources().getColor(R.color.color_333333));
        container.addView(nameView);
        
		// The rows appear in the order of these calls; only the three name lines use the plain
		// single-line format.
		addDetailRow(res.getString(R.string.drug_detail_truename1), drugBean.truename, false);
        addDetailRow(res.getString(R.string.drug_detail_english1), drugBean.english, false);
        addDetailRow(res.getString(R.string.drug_detail_itemname1), drugBean.itemname, false);
        addDetailRow(res.getString(R.string.drug_detail_composition), drugBean.composition, true);
        addDetailRow(res.getString(R.string.drug_detail_character), drugBean.character, true);
        addDetailRow(res.getString(R.string.drug_detail_attending), drugBean.attending, true);
        addDetailRow(res.getString(R.string.drug_detail_standard), drugBean.standard, true);
        addDetailRow(res.getString(R.string.drug_detail_usage), drugBean.usage, true);
        addDetailRow(res.getString(R.string.drug_detail_notes), drugBean.notes, true);
        addDetailRow(res.getString(R.string.drug_detail_effect), drugBean.effect, true);
        addDetailRow(res.getString(R.string.drug_detail_taboo), drugBean.taboo, true);
        addDetailRow(res.getString(R.string.drug_detail_interactions), drugBean.interactions, true);
        addDetailRow(res.getString(R.string.drug_detail_usage_women), drugBean.usage_women, true);
        addDetailRow(res.getString(R.string.drug_detail_usage_children), drugBean.usage_children, true);
        addDetailRow(res.getString(R.string.drug_detail_usage_agedness), drugBean.usage_agedness, true);
        addDetailRow(res.getString(R.string.drug_detail_toxicology), drugBean.toxicology, true);
        addDetailRow(res.getString(R.string.drug_detail_pharmacokinetics), drugBean.pharmacokinetics, true);
        addDetailRow(res.getString(R.string.drug_detail_store), drugBean.store, true);
        addDetailRow(res.getString(R.string.drug_detail_pack), drugBean.pack, true);
        addDetailRow(res.getString(R.string.drug_detail_validity), drugBean.validity, true);
        addDetailRow(res.getString(R.string.drug_detail_company), drugBean.company, true);
	}

    /**
     * Returns without adding anything when value is null or exactly "", but a value that is only
     * whitespace still gets a row.
     */
    private void addDetailRow(String label, String value, boolean isHtml) {
        
        if (value == null || "".equals(value)) return;
        
        // One MATCH_PARENT by WRAP_CONTENT params object is shared by the row, its label and its
        // text view.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(lp);
        
        TextView tv = new TextView(this);
        tv.setLayoutParams(lp);
        
        if (isHtml) {
        	
        	TextView labelView = new TextView(this);
        	labelView.setTextSize(textSize + 2);
        	labelView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        	labelView.setTextColor(getResources().getColor(R.color.color_333333));
        	labelView.setLayoutParams(lp);
        	labelView.setText(label);
        	
        	ll.addView(labelView);
        	
            // The value is parsed as HTML, so markup stored in the detail is rendered as formatted
            // text instead of shown as raw tags.
            tv.setText(Html.fromHtml(value));
            tv.setLineSpacing(0, 1.2f);
            tv.setTextSize(textSize);
            tv.setTextColor(getResources().getColor(R.color.color_666666));
            ll.addView(tv);
            // HTML sections get 30 px above and 10 px below, which sets them apart more than the 5
            // px padding of the name lines.
            ll.setPadding(0, 30, 0, 10);
        } else {
            // Here the label is used as a format pattern, so the value appears only if the label
            // contains a specifier such as %s.
            tv.setText(String.format(label, value));
            tv.setTextSize(textSize);
            tv.setTextColor(getResources().getColor(R.color.color_666666));
            ll.addView(tv);
            ll.setPadding(0, 5, 0, 5);
        }
        container.addView(ll);
    }
	
}
