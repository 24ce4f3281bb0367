/*
 * Works out gestational age in weeks and days between a last-menstrual-period date and a chosen
 * current date, and derives three dates by adding fixed day counts to the period date. onCreate
 * captures today's date so that both date pickers open on it. Each picker puts its display text in
 * a view and its machine date string in a field. The count button checks the two views and calls
 * calculateGestationalWeek, which parses the stored strings as yyyy-MM-dd and fills the four
 * result views.
 */
package com.ts.zlzs.ui.index.mt;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.ui.index.utils.DateTimePickerDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @ClassName: MtGestationalWeekActivity
 * @Description: 运用-肿瘤科-孕周计算-主界面
 *
 */
@SuppressLint("SimpleDateFormat")
public class MtGestationalWeekActivity extends MtBaseContentActivity {

    /** 末期月经 **/
    private TextView lastPeriodView;
    /** 当前日期 **/
    private TextView currentDateView;
    /** 预产期 **/
    private TextView resultDateView;
    /** 结果-孕周 **/
    private TextView weekView;
    /** 结果-中期 **/
    private TextView midTermView;
    /** 结果-晚期 **/
    private TextView lateTermView;

    /** 当前年月日 **/
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    /** 末期月经日期 **/
    private String lastPeriodDate;
    /** 当前日期 **/
    private String currentDate;

    /** 预产期 **/
    private String dueDate;
    /** 孕周 **/
    private String gestationalWeekText;
    /** 中期 **/
    private String midTermDate;
    /** 晚期 **/
    private String lateTermDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_toolhandbook_mt_yunzhou_layout);
        // Calendar.MONTH is zero-based, which is why the pickers receive currentMonth + 1. These
        // values are read once, so the pickers default to the day the screen was created.
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH);
        currentDay = c.get(Calendar.DAY_OF_MONTH);
        setViews();
    }

    @Override
    public void setTitleViews() {
        super.setTitleViews();
        titleText.setText(R.string.toolhandbook_mt_gestational_week);
    }

    @Override
    public void setViews() {
        super.setViews();
        lastPeriodView = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_lastdate_content);
        currentDateView = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_currentdate_content);
        resultDateView = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_result_date);
        weekView = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_result_week);
        midTermView = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_result_mid);
        lateTermView = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_result_last);
        // Both date views send their clicks to this activity, where each id has its own case in
        // handleTitleClick.
        lastPeriodView.setOnClickListener(this);
        currentDateView.setOnClickListener(this);
    }

    @Override
    protected void handleTitleClick(int id) {
        switch (id) {
            case R.id.title_iv_left:
                this.finish();
                break;
            case R.id.activity_yingyong_mt_yunzhou_tv_lastdate_content:
                // 弹出末期月经日期"时间选择对话框"
                new DateTimePickerDialog(MtGestationalWeekActivity.this, inputLayout.getWidth(), getString(R.string.toolhandbook_mt_yunzhou_mqyj), "1", 
                        new DateTimePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(String showDate, String realDate, int year, int month, int day) {
                                // The display text goes to the view and realDate to
                                // lastPeriodDate. calculateGestationalWeek needs realDate in
                                // yyyy-MM-dd form, or parsing fails and no result is shown.
                                lastPeriodView.setText(showDate);
                                lastPeriodDate = realDate;
                            }
                        }, currentYear, currentMonth + 1, currentDay);
                break;
            case R.id.activity_yingyong_mt_yunzhou_tv_currentdate_content:
                // 弹出当前日期选择的"时间选择对话框"
                new DateTimePickerDialog(MtGestationalWeekActivity.this, inputLayout.getWidth(), getString(R.string.toolhandbook_mt_yunzhou_dqrq), "1", 
                        new DateTimePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(String showDate, String realDate, int year, int month, int day) {
                        currentDateView.setText(showDate);
                        // Same split as for the period date: the view gets the display text and
                        // currentDate gets the string that is parsed later.
                        currentDate = realDate;
                    }
                }, currentYear, currentMonth + 1, currentDay);
                break;
            // Clearing empties the views but not lastPeriodDate or currentDate. Because the count
            // check reads the views, both dates must be picked again before a new result.
            case R.id.view_yingyong_mt_content_input_iv_clear:
                currentDateView.setText("");
                lastPeriodView.setText("");
                resultDateView.setText("");
                weekView.setText("");
                midTermView.setText("");
                lateTermView.setText("");
                break;
            case R.id.view_yingyong_mt_content_result_iv_count:// 计算结果
                // The check reads the view texts rather than the fields, which works because the
                // picker callbacks set each pair together.
                if (TextUtils.isEmpty(lastPeriodView.getText().toString())) {
                    showShortToastRes(R.string.toolhandbook_mt_yunzhou_qxzmqyjsj);
                } else if (TextUtils.isEmpty(currentDateView.getText().toString())) {
                    showShortToastRes(R.string.toolhandbook_mt_yunzhou_qxzdqsj);//当前日期
                } else {
                    calculateGestationalWeek();
                }
                break;
            default:
                break;
        }
    }

    /**
     * <p>Title: calculateGestationalWeek</p>
     * <p>Description: 计算当前的孕周</p> 
     */
    private void calculateGestationalWeek() {
        // If parsing fails, the exception is caught and printed, and the result views keep their
        // previous content.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date lastPeriodDate1 = format.parse(lastPeriodDate);// 末期月经日期
            Date currentDate1 = format.parse(currentDate);// 当前日期

            // Equal dates pass this check and give 0 weeks and 0 days.
            if (lastPeriodDate1.getTime() > currentDate1.getTime()) {
                showShortToastRes(R.string.toolhandbook_mt_yunzhou_mqyjsjbddydqrq);
            } else {
                // The millisecond difference is divided by 86,400,000 and truncated to whole days.
                // For example, 45 days gives 6 weeks and 3 days.
                long gestationalDays = (currentDate1.getTime() - lastPeriodDate1.getTime()) / (1000 * 60 * 60 * 24);

                // The output pattern comes from a string resource, so the result dates follow the
                // app's localised format.
                SimpleDateFormat format2 = new SimpleDateFormat(getString(R.string.toolhandbook_mt_yunzhou_ynmydr));
                gestationalWeekText = (int) (gestationalDays / 7) + getString(R.string.toolhandbook_mt_yunzhou_week)
                        + (int) (gestationalDays % 7) + getString(R.string.toolhandbook_mt_day);

                // 以秒计算, 加上相应天数后再换算回毫秒
                dueDate = format2.format(new Date((lastPeriodDate1.getTime() / 1000 + 280 * 24 * 60 * 60) * 1000));
                // The offsets from the period date are 280 days for the due date, 85 for the
                // mid-term date and 190 for the late-term date. The products are int arithmetic
                // that stays in range (280 days is 24,192,000 seconds) before being added to the
                // long seconds value.
                midTermDate = format2.format(new Date((lastPeriodDate1.getTime() / 1000 + 85 * 24 * 60 * 60) * 1000));
                lateTermDate = format2.format(new Date((lastPeriodDate1.getTime() / 1000 + 190 * 24 * 60 * 60) * 1000));

                // The four results are written only when both dates parsed and the period date is
                // not after the current date.
                resultDateView.setText(dueDate);
                weekView.setText(gestationalWeekText);
                midTermView.setText(midTermDate);
                lateTermView.setText(lateTermDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
