/*
 * Shows the result of a submitted paper: total, wrong count, correct rate and time in minutes, all
 * taken from the intent. It reports the user's next step back to the caller. Viewing the analysis
 * returns type "0", going home returns "1" and the back key returns "2", each with RESULT_OK.
 */
package com.ts.zlzs.apps.yikao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 提交试卷结果
 *
 */
public class ExamSubmitActivity extends Activity implements View.OnClickListener {
    /**
     * 答错的试题数目
     */
    private int errorCount;
    /**
     * 共计题目数目
     */
    private int totalCount;

    /**
     * 答题用时
     */
    private int timeMinutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_yk_submit_test_layout);
        // Makes the window fill the screen's width and height.
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        totalCount = getIntent().getIntExtra("total", 0);
        errorCount = getIntent().getIntExtra("error", 0);
        timeMinutes = getIntent().getIntExtra("time", 0);
        showResults();
    }

    /**
     * 显示测试结果
     */
    private void showResults() {
        TextView totalText = (TextView) findViewById(R.id.view_submit_test_total);
        TextView errorText = (TextView) findViewById(R.id.view_submit_test_error);
        TextView percentText = (TextView) findViewById(R.id.view_submit_test_percent);
        TextView timeText = (TextView) findViewById(R.id.view_submit_test_time);
        findViewById(R.id.view_submit_test_look).setOnClickListener(this);
        findViewById(R.id.view_submit_test_home).setOnClickListener(this);

        String total = "当前试题总数：" + totalCount + "道";
        String error = "做错试题总数：" + errorCount + "道";
        String percent;
        // A zero total would give 0 / 0 = NaN, which a BigDecimal cannot be built from, so the
        // rate is fixed text here.
        if (totalCount == 0) {
            percent = "正确率：0.00%";
        } else {
            // Example: 3 questions with 1 wrong gives 66.666…, rounded half-up to 66.67. 10
            // questions with 3 wrong gives 70, and doubleValue prints it as 70.0, so the text
            // reads 70.0% rather than 70.00%.
            double a = (totalCount - errorCount) * 100.0
                    / totalCount;
            BigDecimal b = new BigDecimal(a);
            percent = "正确率："
                    + b.setScale(2, RoundingMode.HALF_UP).doubleValue() + "%";
        }
        String time = "答题用时：" + timeMinutes + "分钟";
        SpannableString totalSpannable = new SpannableString(total);
        // Colours only the number: the span starts after the 7-character label and stops before
        // the trailing 道. For 10 questions, [7, 9) of "当前试题总数：10道" covers "10".
        totalSpannable
                .setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.color_2172ae)), 7, total.length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString errorSpannable = new SpannableString(error);
        errorSpannable
                .setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.color_2172ae)), 7, error.length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString percentSpannable = new SpannableString(percent);
        // The label 正确率： is 4 characters; the span runs to the end, so the % sign is coloured too.
        percentSpannable.setSpan(new ForegroundColorSpan(getResources()
                        .getColor(R.color.color_2172ae)), 4, percent.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString timeSpannable = new SpannableString(time);
        // Skips the 5-character label 答题用时： and the two-character unit 分钟 at the end.
        timeSpannable
                .setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.color_2172ae)), 5, time.length() - 2,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        totalText.setText(totalSpannable);
        errorText.setText(errorSpannable);
        percentText.setText(percentSpannable);
        timeText.setText(timeSpannable);
    }

    /**
     * Clicks other than the two buttons close with no result set; the caller ignores that because
     * it is not RESULT_OK.
     */
    @Override
    public void onClick(View v) {
        // 查看解析
        if (v.getId() == R.id.view_submit_test_look) {
            Intent it = new Intent();
            it.putExtra("type", "0");
            setResult(RESULT_OK, it);
        }
        // 返回主界面
        else if (v.getId() == R.id.view_submit_test_home) {
            Intent it = new Intent();
            it.putExtra("type", "1");
            setResult(RESULT_OK, it);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with no repeat, reports type "2". The method returns false
        // for every key and never calls the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent it = new Intent();
            it.putExtra("type", "2");
            setResult(RESULT_OK, it);
            finish();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the call in onResume so the analytics agent can measure time spent on this
        // page.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
