/*
 * Shows one drug interaction. The "aid" and "title" extras from the launching intent become the
 * request parameter and the screen title. loadDetail posts the aid with request id 0, and
 * showDataView fills three text views from the parsed InteractionInfo.
 */
package com.ts.zlzs.ui.index.datapack;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

public class InteractListDetailActivity extends BaseActivity {

    private String interactAid = "";
    private String interactTitle = "";

    private TextView description01View;
    private TextView description02View;
    private TextView description03View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_interact_list_detail_layout);

        setViews();
        loadDetail();
    }

    @Override
    protected void initVariable() {
        // getStringExtra returns null for a missing extra, and the aid is then sent as it is.
        interactAid = getIntent().getStringExtra("aid");
        interactTitle = getIntent().getStringExtra("title");
    }

    @Override
    protected void setTitleViews() {
        titleText.setText(interactTitle);
        titleRightText.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        description01View = (TextView) findViewById(R.id.adapter_component_child__layout_tv_description01);
        description02View = (TextView) findViewById(R.id.adapter_component_child__layout_tv_description02);
        description03View = (TextView) findViewById(R.id.adapter_component_child__layout_tv_description03);
    }

    private void loadDetail() {
        // requestFlags[0] guards request 0, so a second call does nothing while the flag is set.
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            showLoading();

            HttpParams params = new HttpParams();
            params.put("aid", interactAid);
            // The 0 passed here comes back as last in showDataView and selects case 0 there.
            HttpClient.post("https://iapp.example/zlzs/v9/application/drug_interact_show", params, 0, this);
        }
    }

    @Override
    protected void showDataView(int last, String result) {
        super.showDataView(last, result);

        switch (last) {
            case 0:
                InteractionInfo interInfo = JSONObject.parseObject(result, InteractionInfo.class);
                // Joins both drug names on two lines; bold tags are stripped before Html.fromHtml
                // renders the rest.
                String vs1AndVs2 = interInfo.getVs1() + " <br>" + interInfo.getVs2() + " ";
                if (!TextUtils.isEmpty(vs1AndVs2)) {
                    vs1AndVs2 = vs1AndVs2.replace("<b>", "");
                    vs1AndVs2 = vs1AndVs2.replace("</b>", "");
                    description01View.setText(Html.fromHtml(vs1AndVs2));
                } else {
                    description01View.setText("暂无相关数据");
                }

                // An empty or null field shows the no-data text instead of rendered HTML; the same
                // applies to mechanism below.
                String influence = interInfo.getInfluence();
                if (!TextUtils.isEmpty(influence)) {
                    // The placeholders {A} and {B} are replaced with the two names, with null
                    // becoming empty: "{A} raises {B}" with X and Y gives "X raises Y".
                    influence = influence.replace("{A}", interInfo.getVs1() == null ? "" : interInfo.getVs1());
                    influence = influence.replace("{B}", interInfo.getVs2() == null ? "" : interInfo.getVs2());
                    description02View.setText(Html.fromHtml(influence));
                } else {
                    description02View.setText("暂无相关数据");
                }

                String mechanism = interInfo.getMechanism();
                if (!TextUtils.isEmpty(mechanism)) {
                    description03View.setText(Html.fromHtml(mechanism));
                } else {
                    description03View.setText("暂无相关数据");
                }
                break;
        }
    }
}
