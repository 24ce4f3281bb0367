/*
 * Renders a drug's full instructions from a DrugDetail passed serialized under "drugbean".
 * setViews adds a bold heading, then one row per non-empty field, in a fixed order. The first
 * three fields are single-line rows whose label template embeds the value. The remaining fields
 * are blocks with a bold label and an HTML-rendered body. addRow builds each row from scratch and
 * appends it to the scrolling container.
 */
package com.ts.zlzs.ui.index.datapack;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.drug.DrugDetail;

public class MedicateDetailInstructionsActivity extends BaseActivity {
    private LinearLayout container;
    private DrugDetail drugBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.ac_medicate_detail_instructions_layout);
        setViews();
    }

    @Override
    public void initVariable() {
        Intent intent = getIntent();
        // Both setTitleViews and setViews dereference drugBean, so the extra has to be present for
        // the screen to build.
        drugBean = (DrugDetail) intent.getSerializableExtra("drugbean");
    }

    @Override
    public void setTitleViews() {
        titleText.setText(drugBean.itemname);
        titleRightIcon.setVisibility(View.GONE);

    }

    @Override
    public void setViews() {
        container = (LinearLayout) findViewById(R.id.activity_medicate_drug_detail_layout_ll_container);
        Resources resources = getResources();

        // A plain section heading built in code, sharing the bold 18sp style used for the HTML row
        // labels.
        TextView labelView = new TextView(this);
        labelView.setText(R.string.drug_detail_name);
        labelView.setTextSize(18f);
        labelView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        labelView.setTextColor(getResources().getColor(R.color.color_333333));
        container.addView(labelView);
        // Rows appear in call order, so reordering these calls reorders the screen. The first
        // three go through the non-HTML branch, where the label must contain a placeholder.
        addRow(resources.getString(R.string.drug_detail_truename1), drugBean.truename,false);
        addRow(resources.getString(R.string.drug_detail_english1), drugBean.english,false);
        addRow(resources.getString(R.string.drug_detail_itemname1), drugBean.itemname,false);

        addRow(resources.getString(R.string.drug_detail_composition), drugBean.composition, true);
        addRow(resources.getString(R.string.drug_detail_character), drugBean.character, true);
        addRow(resources.getString(R.string.drug_detail_attending), drugBean.attending, true);
        addRow(resources.getString(R.string.drug_detail_standard), drugBean.standard, true);
        addRow(resources.getString(R.string.drug_detail_usage), drugBean.usage, true);
        addRow(resources.getString(R.string.drug_detail_notes), drugBean.notes, true);
        addRow(resources.getString(R.string.drug_detail_effect), drugBean.effect, true);
        addRow(resources.getString(R.string.drug_detail_taboo), drugBean.taboo, true);
        addRow(resources.getString(R.string.drug_detail_interactions), drugBean.interactions, true);
        addRow(resources.getString(R.string.drug_detail_usage_women), drugBean.usage_women, true);
        addRow(resources.getString(R.string.drug_detail_usage_children), drugBean.usage_children, true);
        addRow(resources.getString(R.string.drug_detail_usage_agedness), drugBean.usage_agedness, true);
        addRow(resources.getString(R.string.drug_detail_toxicology), drugBean.toxicology, true);
        addRow(resources.getString(R.string.drug_detail_pharmacokinetics), drugBean.pharmacokinetics, true);
        addRow(resources.getString(R.string.drug_detail_store), drugBean.store, true);
        addRow(resources.getString(R.string.drug_detail_pack), drugBean.pack, true);
        addRow(resources.getString(R.string.drug_detail_validity), drugBean.validity, true);
        addRow(resources.getString(R.string.drug_detail_company), drugBean.company, true);
    }

    private void addRow(String label, String content, boolean isHtml) {
        // Null or empty content adds no row at all; whitespace-only text still produces one.
        if (content == null || "".equals(content)) {
            return;
        }
        // One LayoutParams instance is shared by every view in the row, all full width and
        // wrapping height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout rowContainer = new LinearLayout(this);
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        rowContainer.setLayoutParams(layoutParams);

        TextView infoView = new TextView(this);
        infoView.setLayoutParams(layoutParams);

        // HTML rows stack a bold label over the parsed body, with looser line spacing and grey
        // 16sp text.
        if (isHtml) {
            TextView labelView = new TextView(this);
            labelView.setTextSize(18f);
            labelView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            labelView.setTextColor(getResources().getColor(R.color.color_333333));
            labelView.setLayoutParams(layoutParams);
            labelView.setText(label);
            rowContainer.addView(labelView);
            infoView.setText(Html.fromHtml(content));
            infoView.setLineSpacing(0, 1.2f);
            infoView.setTextSize(16f);
            infoView.setTextColor(getResources().getColor(R.color.color_gray_text_666666));
            rowContainer.addView(infoView);
            // setPadding works in raw pixels, so this 30 top and 10 bottom spacing scales with
            // screen density differently than dp values would.
            rowContainer.setPadding(0, 30, 0, 10);
        } else {
            // the label is a format string holding the value
            infoView.setText(String.format(label, content));
            infoView.setTextSize(16f);
            infoView.setTextColor(getResources().getColor(R.color.color_gray_text_666666));
            rowContainer.addView(infoView);
            // Plain rows get a tight 5-pixel top and bottom padding, keeping the three name lines
            // grouped.
            rowContainer.setPadding(0, 5, 0, 5);
        }

        // Each row is appended to the end of the container, which is why screen order follows the
        // call order in setViews.
        container.addView(rowContainer);
    }
}
