/*
 * Collects a positive or negative answer for each of five hepatitis B markers and turns the full
 * combination into one interpretation string. All five RadioGroups report to onCheckedChanged,
 * which stores each answer as "1" or "2" in a matching string field; an empty field means the
 * marker is unanswered. When the count action arrives in handleTitleClick, checkAllAnswered stops
 * at the first missing marker with a prompt. Only when all five are set does showResult pick a
 * string resource and pass it to TextUtil.controlColor with resultView. The clear action resets
 * both the groups and the fields, then restores the starting text.
 */
package com.ts.zlzs.ui.index.mt;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvivel.libs.util.TextUtil;
import com.ts.zlzs.R;

/**
 * 乙肝五项测查表
 */
public class MtHepatitisBActivity extends MtBaseContentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * There is one group per marker, and all five share this activity as listener, so the single
     * callback tells them apart only by the id of the checked button.
     */
    private RadioGroup hbsAgGroup;
    private RadioGroup hbsAbGroup;
    private RadioGroup hbeAgGroup;
    private RadioGroup hbeAbGroup;
    private RadioGroup hbcAbGroup;
    private TextView resultView;

    /**
     * Holds the answer for each marker: "1" when its *_right button is checked, "2" when its
     * *_negative button is, and "" before any choice or after clear. showResult compares these
     * exact strings.
     */
    private String hbsAgResult = "";
    private String hbsAbResult = "";
    private String hbeAgResult = "";
    private String hbeAbResult = "";
    private String hbcAbResult = "";
    /**
     * Holds the last text handed to resultView; it is set on clear and in every branch of
     * showResult.
     */
    private String resultText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before setViews, because setViews looks up the groups and
        // the result view inside it.
        setContentLayout(R.layout.act_toolhandbook_mt_hepatitis_b_layout);
        setViews();
    }

    /**
     * 设置title
     */
    @Override
    public void setTitleViews() {
        super.setTitleViews();
        titleText.setText(R.string.toolhandbook_mt_hepatitis_b);
    }

    @Override
    public void setViews() {
        super.setViews();
        hbcAbGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_hepatitis_b_rg_HBcAb);
        hbeAbGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_hepatitis_b_rg_HBeAb);
        hbeAgGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_hepatitis_b_rg_HBeAg);
        hbsAbGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_hepatitis_b_rg_HBsAb);
        hbsAgGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_hepatitis_b_rg_HBsAg);
        resultView = (TextView) findViewById(R.id.activity_yingyong_mt_hepatitis_b_tv_result);

        // The result view starts with the same string the clear action restores, so a fresh screen
        // and a cleared one look alike.
        TextUtil.controlColor(resultView, getString(R.string.toolhandbook_mt_yigan_lcbx), 5, -1);

        // Listeners are attached only after every group is looked up, because the callback may
        // write any of the five answer fields.
        hbcAbGroup.setOnCheckedChangeListener(this);
        hbeAbGroup.setOnCheckedChangeListener(this);
        hbeAgGroup.setOnCheckedChangeListener(this);
        hbsAbGroup.setOnCheckedChangeListener(this);
        hbsAgGroup.setOnCheckedChangeListener(this);

    }

    @Override
    protected void handleTitleClick(int id) {
        switch (id) {
            case R.id.title_iv_left:
                finish();
                break;
            case R.id.view_yingyong_mt_content_input_iv_clear:
                // clearCheck notifies the listener with id -1, which falls to the default branch
                // and leaves the answer untouched. Each field is therefore reset by hand right
                // after its group; without this a stale answer would pass checkAllAnswered.
                hbcAbGroup.clearCheck();
                hbcAbResult = "";
                hbeAbGroup.clearCheck();
                hbeAbResult = "";
                hbeAgGroup.clearCheck();
                hbeAgResult = "";
                hbsAbGroup.clearCheck();
                hbsAbResult = "";
                hbsAgGroup.clearCheck();
                hbsAgResult = "";
                // Restores the starting text instead of emptying the view.
                resultText = getString(R.string.toolhandbook_mt_yigan_lcbx);
                TextUtil.controlColor(resultView, resultText, 5, -1);
                break;
            case R.id.view_yingyong_mt_content_result_iv_count:
                // Nothing is shown until all five markers have answers, so showResult never sees
                // an empty field through this path.
                if (checkAllAnswered()) {
                    showResult();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the markers in the fixed order HBsAg, HBsAb, HBeAg, HBeAb, HBcAb and prompts only for
     * the first empty one, so several gaps take several taps. Returns true only when no field is
     * empty.
     */
    private boolean checkAllAnswered() {
        boolean isAllAnswered = false;
        if (TextUtils.isEmpty(hbsAgResult)) {
            showShortToastRes(R.string.toolhandbook_mt_yigan_qxzhbsag);
        } else if (TextUtils.isEmpty(hbsAbResult)) {
            showShortToastRes(R.string.toolhandbook_mt_yigan_qxzhbsab);
        } else if (TextUtils.isEmpty(hbeAgResult)) {
            showShortToastRes(R.string.toolhandbook_mt_yigan_qxzhbeag);
        } else if (TextUtils.isEmpty(hbeAbResult)) {
            showShortToastRes(R.string.toolhandbook_mt_yigan_qxzhbeab);
        } else if (TextUtils.isEmpty(hbcAbResult)) {
            showShortToastRes(R.string.toolhandbook_mt_yigan_qxzhbcab);
        } else {
            isAllAnswered = true;
        }
        return isAllAnswered;
    }

    /**
     * 显示结果
     */
    private void showResult() {
        // Tests the five answers as one pattern, in the order HBsAg, HBsAb, HBeAg, HBeAb, HBcAb,
        // and the first match wins. This first branch is HBsAg positive and the rest negative.
        // Different patterns can share one string, as the two branches that show _13 do. A new
        // pattern must be placed before the final else, which takes every combination not listed.
        if (hbsAgResult.equals("1") && hbsAbResult.equals("2") && hbeAgResult.equals("2") && hbeAbResult.equals("2") && hbcAbResult.equals("2")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_01);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("1") && hbsAbResult.equals("2") && hbeAgResult.equals("2") && hbeAbResult.equals("1") && hbcAbResult.equals("2")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_02);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("1") && hbsAbResult.equals("2") && hbeAgResult.equals("1") && hbeAbResult.equals("2") && hbcAbResult.equals("2")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_03);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("1") && hbsAbResult.equals("2") && hbeAgResult.equals("1") && hbeAbResult.equals("1") && hbcAbResult.equals("1")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_04);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("1") && hbsAbResult.equals("1") && hbeAgResult.equals("2") && hbeAbResult.equals("2") && hbcAbResult.equals("2")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_05);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("1") && hbsAbResult.equals("1") && hbeAgResult.equals("2") && hbeAbResult.equals("2") && hbcAbResult.equals("1")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_06);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("1") && hbsAbResult.equals("1") && hbeAgResult.equals("2") && hbsAbResult.equals("1") && hbcAbResult.equals("2")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_07);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("1") && hbsAbResult.equals("1") && hbeAgResult.equals("2") && hbeAbResult.equals("1") && hbcAbResult.equals("1")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_07);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("1") && hbsAbResult.equals("1") && hbeAgResult.equals("1") && hbeAbResult.equals("2") && hbcAbResult.equals("1")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_08);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("2") && hbsAbResult.equals("2") && hbeAgResult.equals("1") && hbeAbResult.equals("2") && hbcAbResult.equals("2")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_09);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("2") && hbsAbResult.equals("2") && hbeAgResult.equals("1") && hbeAbResult.equals("2") && hbcAbResult.equals("1")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_10);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("2") && hbsAbResult.equals("2") && hbeAgResult.equals("1") && hbeAbResult.equals("1") && hbcAbResult.equals("1")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_11);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("2") && hbsAbResult.equals("1") && hbeAgResult.equals("2") && hbeAbResult.equals("1") && hbcAbResult.equals("2")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_12);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("2") && hbsAbResult.equals("1") && hbeAgResult.equals("1") && hbeAbResult.equals("2") && hbcAbResult.equals("2")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_13);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("2") && hbsAbResult.equals("1") && hbeAgResult.equals("1") && hbeAbResult.equals("2") && hbcAbResult.equals("1")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_13);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("2") && hbsAbResult.equals("2") && hbeAgResult.equals("2") && hbeAbResult.equals("1") && hbcAbResult.equals("2")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_14);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("1") && hbsAbResult.equals("1") && hbeAgResult.equals("1") && hbeAbResult.equals("1") && hbcAbResult.equals("1")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_15);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("2") && hbsAbResult.equals("2") && hbeAgResult.equals("2") && hbeAbResult.equals("2") && hbcAbResult.equals("2")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_16);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("2") && hbsAbResult.equals("2") && hbeAgResult.equals("2") && hbeAbResult.equals("2") && hbcAbResult.equals("1")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_17);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("2") && hbsAbResult.equals("2") && hbeAgResult.equals("2") && hbeAbResult.equals("1") && hbcAbResult.equals("1")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_18);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("2") && hbsAbResult.equals("1") && hbeAgResult.equals("2") && hbeAbResult.equals("2") && hbcAbResult.equals("2")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_19);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("2") && hbsAbResult.equals("1") && hbeAgResult.equals("2") && hbeAbResult.equals("1") && hbcAbResult.equals("1")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_20);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("1") && hbsAbResult.equals("2") && hbeAgResult.equals("2") && hbeAbResult.equals("2") && hbcAbResult.equals("1")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_21);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("2") && hbsAbResult.equals("1") && hbeAgResult.equals("2") && hbeAbResult.equals("2") && hbcAbResult.equals("1")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_22);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("1") && hbsAbResult.equals("2") && hbeAgResult.equals("2") && hbeAbResult.equals("1") && hbcAbResult.equals("1")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_23);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else if (hbsAgResult.equals("1") && hbsAbResult.equals("2") && hbeAgResult.equals("1") && hbeAbResult.equals("2") && hbcAbResult.equals("1")) {
            resultText = getString(R.string.toolhandbook_mt_yigan_24);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        } else {
            resultText = getString(R.string.toolhandbook_mt_yigan_25);
            TextUtil.controlColor(resultView, resultText, 5, -1);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switches on the button id alone and ignores group, so the ten button ids must all be
        // distinct. The id -1 sent by clearCheck, and any other id, change nothing.
        switch (checkedId) {
            case R.id.activity_yingyong_mt_hepatitis_b_HBsAg_right:
                hbsAgResult = "1";
                break;
            case R.id.activity_yingyong_mt_hepatitis_b_HBsAg_negative:
                hbsAgResult = "2";
                break;
            case R.id.activity_yingyong_mt_hepatitis_b_HBsAb_right:
                hbsAbResult = "1";
                break;
            case R.id.activity_yingyong_mt_hepatitis_b_HBsAb_negative:
                hbsAbResult = "2";
                break;
            case R.id.activity_yingyong_mt_hepatitis_b_HBeAg_right:
                hbeAgResult = "1";
                break;
            case R.id.activity_yingyong_mt_hepatitis_b_HBeAg_negative:
                hbeAgResult = "2";
                break;
            case R.id.activity_yingyong_mt_hepatitis_b_HBeAb_right:
                hbeAbResult = "1";
                break;
            case R.id.activity_yingyong_mt_hepatitis_b_HBeAb_negative:
                hbeAbResult = "2";
                break;
            case R.id.activity_yingyong_mt_hepatitis_b_HBcAb_right:
                hbcAbResult = "1";
                break;
            case R.id.activity_yingyong_mt_hepatitis_b_HBcAb_negative:
                hbcAbResult = "2";
                break;
            default:
                break;
        }
    }
}
