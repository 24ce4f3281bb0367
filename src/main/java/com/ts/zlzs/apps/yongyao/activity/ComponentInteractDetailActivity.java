/*
 * Shows one interaction record in three titled sections. The record id and the screen title come
 * from intent extras. onCreate sizes the views, then fires request 0, a GET carrying the "aid"
 * parameter, with this activity as the callback. The JSON reply arrives in showDataView, where it
 * is parsed into an InteractDetail and each section's HTML is rendered. The content layout stays
 * hidden until that reply comes. The network-error button repeats the same request.
 */
package com.ts.zlzs.apps.yongyao.activity;

import com.ts.zlzs.download.StorageUtils;
import com.ixvivel.http.HttpClient;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.yongyao.bean.InteractDetail;
import com.ts.zlzs.apps.yongyao.data.InteractRepository;

import org.json.JSONException;

public class ComponentInteractDetailActivity extends BaseZlzsLoadingActivity {

    TextView itemName1;
    TextView itemName2;
    TextView itemName3;
    TextView description1;
    TextView description2;
    TextView description3;
    LinearLayout contentLayout;

    private String aid;
    private String title;
    private InteractDetail detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_component_interact_detail_layout);
        setViews();
        sendRequest(0, new Object[]{});
    }

    @Override
    public void initVariable() {
        super.initVariable();
        Intent intent = getIntent();
        aid = intent.getStringExtra("aid");
        title = intent.getStringExtra("title");
    }

    @Override
    public void setTitleViews() {
        super.setTitleViews();
        titleText.setText(title);
        titleRightText.setVisibility(View.GONE);
    }

    private float baseTextSize;
    private float titleTextSize;

    @Override
    public void setViews() {
        super.setViews();

        baseTextSize = StorageUtils.getTextSize(getApplicationContext());
        // Headings are drawn 2 units larger than the body text, whose size comes from the user's
        // stored text-size setting, so a base of 16 gives headings of 18.
        titleTextSize = baseTextSize + 2;

        contentView.setBackgroundColor(getResources().getColor(R.color.color_f3f3f3));
        contentLayout = (LinearLayout) findViewById(R.id.activity_component_detail_ll);
        // The layout is hidden until a reply is handled in showDataView, so empty sections never
        // show while loading.
        contentLayout.setVisibility(View.GONE);
        itemName1 = (TextView) findViewById(R.id.adapter_component_child_layout_tv_itemname01);
        itemName2 = (TextView) findViewById(R.id.adapter_component_child_layout_tv_itemname02);
        itemName3 = (TextView) findViewById(R.id.adapter_component_child_layout_tv_itemname03);
        description1 = (TextView) findViewById(R.id.adapter_component_child__layout_tv_description01);
        description2 = (TextView) findViewById(R.id.adapter_component_child__layout_tv_description02);
        description3 = (TextView) findViewById(R.id.adapter_component_child__layout_tv_description03);

        itemName1.setTextSize(titleTextSize);
        itemName2.setTextSize(titleTextSize);
        itemName3.setTextSize(titleTextSize);
        description1.setTextSize(baseTextSize);
        description2.setTextSize(baseTextSize);
        description3.setTextSize(baseTextSize);
    }

    @Override
    protected void showDataView(final int requestCode, String result) {
        super.showDataView(requestCode, result);
        try {
            // The layout is shown before parsing, so it stays visible even if the JSON cannot be
            // parsed.
            contentLayout.setVisibility(View.VISIBLE);
            detail = InteractRepository.getInstance().parseInteractDetail(result);
            // The first section joins its heading and body with an HTML line break, and bold tags
            // are removed so that the combined text renders without bold.
            String content = detail.firstHeading + "<br>" + detail.firstContent;
            if (!TextUtils.isEmpty(content)) {
                content = content.replace("<b>", "");
                content = content.replace("</b>", "");
                description1.setText(Html.fromHtml(content));
            } else {
                description1.setText(R.string.no_related_data);
            }
            // The second and third sections fall back to the no_related_data string when their
            // HTML is empty.
            if (!TextUtils.isEmpty(detail.secondContent)) {
                description2.setText(Html.fromHtml(detail.secondContent));
            } else {
                description2.setText(R.string.no_related_data);
            }
            if (!TextUtils.isEmpty(detail.thirdContent)) {
                description3.setText(Html.fromHtml(detail.thirdContent));
            } else {
                description3.setText(R.string.no_related_data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendRequest(int html, Object... tag) {
        super.sendRequest(html, tag);
        showLoading();
        HttpParams params = new HttpParams();
        params.put("aid", aid);
        // The request code is passed through to the client so that the reply reaches showDataView
        // with the same code.
        HttpClient.get("https://api.example/zlzs/v7/drug/interactshow", params, html, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.net_error_btn:
                // Retrying uses the same code 0 and the same aid as the first load.
                sendRequest(0, new Object[]{});
                break;
            case R.id.title_iv_left:
                exitWithAnimation();
                break;
            default:
                break;
        }
    }

}
