/*
 * Shows a fixed list of five professional title levels and returns the tapped item's display name
 * and id as the activity result. It then closes with the same slide-down animation as the other
 * picker screens. The list is built in code, with no loading or parsing, and the adapter and click
 * handler share the `positions` list.
 */
package com.ts.zlzs.apps.account.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.adapter.PositionalAdapter;
import com.ts.zlzs.apps.account.bean.PositionalItem;

import java.util.ArrayList;

/**
 * 选择职称
 */
public class SelectPositionalActivity extends BaseZlzsLoadingActivity implements AdapterView.OnItemClickListener {

    /**
     * The order matches the adapter rows, so a click position indexes this list directly.
     */
    private ArrayList<PositionalItem> positions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_positional_layout);
        setViews();
    }

    @Override
    public void setTitleViews() {
        titleLeftIcon.setVisibility(View.VISIBLE);
        titleRightText.setVisibility(View.INVISIBLE);
        titleText.setText("职称");
    }

    @Override
    public void setViews() {
        ListView lv = (ListView) findViewById(R.id.activity_positional_layout_lv);
        // The list is rebuilt from scratch each time `setViews` runs, so repeated calls do not
        // duplicate entries.
        positions = new ArrayList<PositionalItem>();

        PositionalItem pItem1 = new PositionalItem();
        pItem1.id = "1";
        pItem1.name = "未定级（含研究生在读）";

        PositionalItem pItem2 = new PositionalItem();
        pItem2.id = "2";
        pItem2.name = "初级职称";

        PositionalItem pItem3 = new PositionalItem();
        pItem3.id = "3";
        pItem3.name = "中级职称";

        PositionalItem pItem4 = new PositionalItem();
        pItem4.id = "4";
        pItem4.name = "副高级职称";

        PositionalItem pItem5 = new PositionalItem();
        pItem5.id = "5";
        pItem5.name = "高级职称";

        // Items are added highest level first, so row 0 has id "5" and row 4 has id "1". For
        // example, tapping row 1 returns id "4".
        positions.add(pItem5);
        positions.add(pItem4);
        positions.add(pItem3);
        positions.add(pItem2);
        positions.add(pItem1);
        lv.setAdapter(new PositionalAdapter(positions, SelectPositionalActivity.this));
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        onViewClicked(v.getId());
    }

    /**
     * Any forwarded click closes the screen without setting a result, which the caller sees as
     * cancelled.
     */
    protected void onViewClicked(int resourceId) {
        finish();
        overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
    }

    @Override
    protected void exitWithAnimation() {
        super.exitWithAnimation();
        finish();
        overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // 职称
        String positionalName = positions.get(position).name;
        // The id is a string from "1" to "5", returned under "p_id" alongside the name under
        // "positional_name".
        String p_id = positions.get(position).id;
        Intent data = new Intent();
        data.putExtra("positional_name", positionalName);
        data.putExtra("p_id", p_id);
        setResult(RESULT_OK, data); // RESULT_OK为Activity系统常量，状态码为-1，
        finish();
        overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
    }

}
