/*
 * Derives pregnancy dates from a last menstrual date and a current date chosen in date pickers:
 * elapsed weeks and days, a due date, and two later dates at fixed offsets. onCreate captures
 * today's year, month and day, which seed both pickers. The pickers report back through listeners
 * holding this activity. When the count button finds both date texts filled, calculateWeek parses
 * the lastMenstrualDate and currentDate fields as yyyy-MM-dd, so whatever sets them must use that
 * pattern.
 */
package com.ts.zlzs.apps.yingyong.activity.mt;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.apps.yingyong.util.DatePickerDialog;
import com.ts.zlzs.utils.ActivityTransitionUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MtGestationalWeekActivity extends MtBaseContentActivity {

	private String dueDate; // 预产日期
	private String weekText; // 孕周
	private String midDate; // 中期日期
	private String lastTermDate;// 晚期日期
	/**
	 * Today's date from onCreate. The month keeps Calendar's zero-based value and is shifted by
	 * one only when passed to a picker, so March is stored as 2 and sent as 3.
	 */
	private int year;
	private int month;
	private int day;

	String lastMenstrualDate;
	String currentDate;
	private TextView resultDateText;
	private TextView resultWeekText;
	private TextView resultMidText;
	private TextView resultLastText;

	TextView lastDateText;
	TextView currentDateText;
	private String unusedText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yingyong_mt_yunzhou_layout);
		Calendar ca = Calendar.getInstance();

		year = ca.get(Calendar.YEAR);// 获取年份
		month = ca.get(Calendar.MONTH);// 获取月份
		day = ca.get(Calendar.DATE);// 获取日

		initViews();
	}

	@Override
	public void setTitle() {
		super.setTitle();
		titleText.setText(R.string.yingyong_mt_gestational_week);
	}

	@Override
	public void initViews() {
		super.initViews();
		lastDateText = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_lastdate_content);
		currentDateText = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_currentdate_content);

		resultDateText = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_result_date);
		resultWeekText = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_result_week);
		resultMidText = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_result_mid);
		resultLastText = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_result_last);

		lastDateText.setOnClickListener(this);
		currentDateText.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			ActivityTransitionUtils
					.finishWithTransition(MtGestationalWeekActivity.this);
			break;
		case R.id.view_yingyong_mt_content_input_iv_clear:
			currentDateText.setText("");
			lastDateText.setText("");
			resultDateText.setText("");
			resultWeekText.setText("");
			resultMidText.setText("");
			resultLastText.setText("");
			break;
		case R.id.activity_yingyong_mt_yunzhou_tv_lastdate_content:
			// 末次月经日期
			new DatePickerDialog(MtGestationalWeekActivity.this,
					inputLayout.getWidth(),
					getString(R.string.yingyong_mt_yunzhou_mqyj), "1",
					new GestationalLastDateListener(this), year, month + 1, day);

			break;
		case R.id.activity_yingyong_mt_yunzhou_tv_currentdate_content:
			// 当前日期
			new DatePickerDialog(MtGestationalWeekActivity.this,
					inputLayout.getWidth(),
					getString(R.string.yingyong_mt_yunzhou_dqrq), "1",
					new GestationalCurrentDateListener(this), year, month + 1,
					day);
			break;
		case R.id.view_yingyong_mt_content_result_iv_count:
			// The check looks at the shown texts, while calculateWeek parses the string fields.
			// Clearing empties the texts but not the fields, so a new pick is needed before
			// counting again.
			if (TextUtils.isEmpty(lastDateText.getText().toString())) {
				showShortToastRes(R.string.yingyong_mt_yunzhou_qxzmqyjsj);
			} else if (TextUtils.isEmpty(currentDateText.getText().toString())) {
				showShortToastRes(R.string.yingyong_mt_yunzhou_qxzdqsj);
			} else {
				calculateWeek();
			}

			break;
		}
	}

	private void calculateWeek() { // 计算孕周
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		Date lastMenstrualResultDate;
		try {
			lastMenstrualResultDate = df.parse(lastMenstrualDate);
			Date currentResultDate = df.parse(currentDate);
			long lastMenstrualLong = lastMenstrualResultDate.getTime();
			long currentLong = currentResultDate.getTime();

			// A last date after the current date shows a toast and leaves any earlier results on
			// screen. Equal dates give 0 weeks and 0 days.
			if (lastMenstrualResultDate.getTime() > currentResultDate.getTime()) {
				showShortToastRes(R.string.yingyong_mt_yunzhou_mqyjsjbddydqrq);
			} else {
				// Whole days come from integer division of the millisecond gap, so a gap of 100
				// days gives 14 weeks and 2 days.
				long length = (currentLong - lastMenstrualLong)
						/ (1000 * 60 * 60 * 24);
				int weekInt = (int) (length / 7);
				int dayInt = (int) (length % 7);

				SimpleDateFormat format = new SimpleDateFormat(
						getString(R.string.yingyong_mt_yunzhou_ynmydr));

				weekText = weekInt + getString(R.string.yingyong_mt_yunzhou_week) + dayInt
						+ getString(R.string.yingyong_mt_day);
				// Offsets in seconds are added to the last date truncated to whole seconds: 280
				// days for the due date, 850*86400/10 = 7,344,000 s = 85 days for the mid date,
				// and 1900*86400/10 = 16,416,000 s = 190 days for the late date. These int
				// products stay below the int limit before being widened to long.
				dueDate = format.format(new Date((lastMenstrualLong / 1000 + 280 * 24 * 3600) * 1000));
				midDate = format.format(new Date((lastMenstrualLong / 1000 + 850 * 60 * 60 * 24 / 10) * 1000));
				lastTermDate = format.format(new Date((lastMenstrualLong / 1000 + 1900 * 60 * 60 * 24 / 10) * 1000));

				resultDateText.setText(dueDate);
				resultWeekText.setText(weekText);
				resultMidText.setText(midDate);
				resultLastText.setText(lastTermDate);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

}
