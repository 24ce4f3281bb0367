/*
 * Lets a doctor request a lecture by entering a title and picking a date, then posts the request
 * to the lecture_add endpoint. initPicker works out a date window from two days after now to two
 * months after that, and builds nested year, month and day lists whose indices line up with the
 * picker's three columns. The selection listener writes the chosen date back into the date view,
 * and submitApply sends whatever that view shows. Clicks go through handleTitleClick to open the
 * picker, submit, or open a QQ chat. A success code from the post shows a dialog that leads to the
 * user's lecture list.
 */
package com.ts.zlzs.ui.lecture;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.QQUtil;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.picker.DayPicker;
import com.ts.zlzs.picker.MonthPicker;
import com.ts.zlzs.picker.YearPicker;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.views.DialogHelper;
import com.ts.zlzs.views.pickerview.OptionsPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 申请讲座页面
 */
public class ApplyLectureActivity extends BaseActivity {
	private EditText titleEditText;
	private TextView lectureDateView, lectureTimeView, applyButton, serviceView;

	/**
	 * monthFormat turns a "year-month" string into the first day of that month inside buildDays,
	 * so calendar can report that month's length.
	 */
	private SimpleDateFormat dayFormat, monthFormat;
	/**
	 * Shared scratch calendar: initPicker uses it to compute the window, then buildDays overwrites
	 * it once per month, so it keeps no meaningful value afterwards.
	 */
	private Calendar calendar;
	private Date today;

	Resources resources;

	// 联动时间选择器
	private ArrayList<YearPicker> years;
	/**
	 * months.get(i) holds the months of years.get(i), and days.get(i).get(j) holds the days of
	 * months.get(i).get(j); the picker listener depends on this index alignment.
	 */
	private ArrayList<ArrayList<MonthPicker>> months;
	private ArrayList<ArrayList<ArrayList<DayPicker>>> days;
	/**
	 * These defaults are replaced in initPicker before any list is built; months are 1-based, and
	 * a startDay below 1 is raised to 1 in buildDays.
	 */
	private int startYear = 2016, endYear = 2016;
	private int startMonth = 9, endMonth = 10;
	private int startDay = 0, endDay = 30;

	private OptionsPickerView pickerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_lecture_apply_layout);
		// setViews builds the picker, which needs the calendar, formats and today created in
		// initVariable.
		setViews();
	}

	@Override
	protected void initVariable() {
		dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		monthFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINESE);
		resources = getResources();
		calendar = Calendar.getInstance();
		today = new Date();
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("医生讲座申请");
		titleLeftIcon.setImageResource(R.drawable.ic_btn_title_back);
		titleRightIcon.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		titleEditText = (EditText) findViewById(R.id.act_lecture_apply_et_title);
		lectureDateView = (TextView) findViewById(R.id.act_lecture_apply_tv_lecturedate);
		lectureTimeView = (TextView) findViewById(R.id.act_lecture_apply_tv_lecturetime);
		applyButton = (TextView) findViewById(R.id.act_lecture_apply_btn_applylecture);
		serviceView = (TextView) findViewById(R.id.act_lecture_apply_tv_service);

		lectureDateView.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		serviceView.setOnClickListener(this);

		initPicker();
	}

	/**
	 * Works out the window and builds the picker. For example, if two days from now is the 15th of
	 * month 11 of year Y, start is Y/11/15 and end is Y+1/1/15, so years holds Y and Y+1.
	 */
	private void initPicker() {
		pickerView = new OptionsPickerView<>(this);

		// today is reset to the current time, so the window is measured from the moment the picker
		// is built.
		today.setTime(System.currentTimeMillis());
		calendar.setTime(today);
		calendar.add(Calendar.DATE, 2);
		startYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based; adding 1 gives the 1-based month that formatDate, MonthPicker
		// and buildMonths use.
		startMonth = calendar.get(Calendar.MONTH) + 1;
		startDay = calendar.get(Calendar.DAY_OF_MONTH);
		// The end is two months after the start; Calendar.add lowers the day to the target month's
		// last day when it has fewer days.
		calendar.add(Calendar.MONTH, 2);
		endYear = calendar.get(Calendar.YEAR);
		endMonth = calendar.get(Calendar.MONTH) + 1;
		endDay = calendar.get(Calendar.DAY_OF_MONTH);

		// The earliest allowed date is shown by default, so submitting without opening the picker
		// sends that date.
		lectureDateView.setText(formatDate(startYear, startMonth, startDay));

		// The order matters: buildMonths needs years, and buildDays needs both years and months.
		years = buildYears();
		months = buildMonths(years);
		days = buildDays(years, months);

		pickerView.setPicker(years, months, days, true);
		pickerView.setItemTextStyle(DensityUtil.sp2px(this, 16), getResources().getColor(R.color.color_blue_438EC4),
				getResources().getColor(R.color.color_gray_a0a0a0));
		pickerView.setTopBarStyle(DensityUtil.sp2px(this, 9), getResources().getColor(R.color.color_gray_a0a0a0),
                getResources().getColor(R.color.color_blue_438EC4), DensityUtil.sp2px(this, 12),
				getResources().getColor(R.color.color_blue_438EC4));
		pickerView.setDividerWidth(DensityUtil.dip2px(this, 1.5f));
		pickerView.setDividerColor(getResources().getColor(R.color.color_blue_438EC4));
		pickerView.setItemsVisible(3);
		pickerView.setLineSpacingMultiplier(2.5f);
		pickerView.setCyclic(false, false, false);
		pickerView.setCancelable(true);

		// The three indices follow the nested lists given to setPicker, so each one looks up the
		// chosen year, month and day directly.
		pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int option3) {
				// 返回的分别是三个级别的选中位置
				String strDate = formatDate(years.get(options1).getYear(), months.get(options1).get(option2).getMonth(),
						days.get(options1).get(option2).get(option3).getDay());
				lectureDateView.setText(strDate);
			}
		});
	}

	/**
	 * Pads month and day to two digits, so month 3 and day 7 become "03" and "07", giving the same
	 * yyyy-MM-dd shape as dayFormat.
	 */
	private String formatDate(int y, int m, int d) {
		return String.valueOf(y)
				+ "-"
				+ (m < 10 ? ("0" + String.valueOf(m)) : String.valueOf(m))
				+ "-"
				+ (d < 10 ? ("0" + String.valueOf(d)) : String.valueOf(d));
	}

	/**
	 * One entry per year from startYear to endYear inclusive, so with a two-month window this is
	 * one year or two.
	 */
	private ArrayList<YearPicker> buildYears() {
		ArrayList<YearPicker> year = new ArrayList<YearPicker>();

		for (int i = startYear; i <= endYear; i++) {
			year.add(new YearPicker(i));
		}

		return year;
	}

	/**
	 * 某年有多个月
	 */
	private ArrayList<ArrayList<MonthPicker>> buildMonths(ArrayList<YearPicker> years) {
		// Example: startMonth 11 and endMonth 1 across two years give [[11, 12], [1]]; within one
		// year, startMonth 9 and endMonth 11 give [[9, 10, 11]].
		ArrayList<ArrayList<MonthPicker>> months = new ArrayList<>();

		// The for header has no increment: the cross-year branch increments i itself, and the
		// same-year branch builds its single list and breaks.
		for (int i = 0; i < years.size();) {
			ArrayList<MonthPicker> month = new ArrayList<>();

			// 跨年
			if (years.size() != 1) {
				// 起始年份
				if (i == 0) {
					for (int k = startMonth; k <= 12; k++) {
						month.add(new MonthPicker(k));
					}

					months.add(month);
				}
				else if (i == years.size() - 1) {
					for (int k = 1; k <= endMonth; k++) {
						month.add(new MonthPicker(k));
					}
					months.add(month);
				}
				else {
					for (int k = 1; k <= 12; k++) {
						month.add(new MonthPicker(k));
					}
					months.add(month);
				}

				i++;
			}
			// 同年
			else {
				for (int k = startMonth; k <= endMonth; k++) {
					month.add(new MonthPicker(k));
				}
				months.add(month);

				break;
			}
		}

		return months;
	}

	/**
	 * 某年某月有多个日期
	 */
	private ArrayList<ArrayList<ArrayList<DayPicker>>> buildDays(ArrayList<YearPicker> years,
			ArrayList<ArrayList<MonthPicker>> months) {
		// Each month's list runs from 1 (or startDay in the first month) to the month's real
		// length (or endDay in the last month).
		ArrayList<ArrayList<ArrayList<DayPicker>>> days = new ArrayList<>();

		// If a month string fails to parse, the loop stops and the lists built so far are
		// returned.
		try {
			for (int i = 0; i < years.size(); i++) {
				int monthSize = 0;
				int year = years.get(i).getYear();
				ArrayList<ArrayList<DayPicker>> day = new ArrayList<>();

				monthSize = months.get(i).size();

				for (int j = 0; j < monthSize; j++) {
					ArrayList<DayPicker> dayPickers = new ArrayList<>();
					int month = months.get(i).get(j).getMonth();

					// 计算某月总共有几天
					calendar.setTime(monthFormat.parse(year + "-" + month));

					// Because this is an else-if, the end-day cap is skipped in the iteration
					// where startDay is raised to 1.
					if (startDay < 1) {
						startDay = 1;
					}
					// 最后一个月,终止日期不超过当月最大天数
					else if (i == years.size() - 1 && j == months.get(years.size() - 1).size() - 1) {
						// 终止日期大于最后一个月最大值
						if (endDay > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
							// Caps endDay at the actual length of the window's last month.
							endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
						}
					}

					// 跨年
					if (years.size() != 1) {
						// 起始年份
						if (i == 0) {
							// 起始月份使用起始日期
							if (j == 0) {
								// The first month of the first year starts at startDay: startDay
								// 30 in a 31-day month gives [30, 31].
								for (int k = startDay; k <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); k++) {
									dayPickers.add(new DayPicker(k));
								}
							}
							// 起始年份其他月份使用当月最大值
							else {
								for (int k = 1; k <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); k++) {
									dayPickers.add(new DayPicker(k));
								}
							}
						}
						// 结束年份
						else if (i == years.size() - 1) {
							// 结束月份使用终止日期
							if (j == months.get(i).size() - 1) {
								// The last month of the last year stops at endDay instead of the
								// month's length.
								for (int k = 1; k <= endDay; k++) {
									dayPickers.add(new DayPicker(k));
								}
							}
							// 结束年份其他月份使用本月最大值
							else {
								for (int k = 1; k <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); k++) {
									dayPickers.add(new DayPicker(k));
								}
							}
						}
						// 中间年份使用本月最大值
						else {
							for (int k = 1; k <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); k++) {
								dayPickers.add(new DayPicker(k));
							}
						}

						// Lists are appended in month order, keeping days.get(i).get(j) aligned
						// with months.get(i).get(j).
						day.add(dayPickers);
					}
					// 同年
					else {
						// 同月
						if (months.get(i).size() == 1) {
							// When the window falls in a single month, only startDay to endDay is
							// offered.
							for (int k = startDay; k <= endDay; k++) {
								dayPickers.add(new DayPicker(k));
							}
						}
						// 跨月
						else {
							// 起始月使用起始日期之月份最大值
							if (j == 0) {
								for (int k = startDay; k <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); k++) {
									dayPickers.add(new DayPicker(k));
								}
							}
							// 结束月份使用终止日期
							else if (j == months.get(i).size() - 1) {
								for (int k = 1; k <= endDay; k++) {
									dayPickers.add(new DayPicker(k));
								}
							}
							// 中间月份使用其月份的最大值
							else {
								for (int k = 1; k <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); k++) {
									dayPickers.add(new DayPicker(k));
								}
							}
						}

						day.add(dayPickers);
					}
				}

				days.add(day);
			}
		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		return days;
	}

	@Override
	protected void handleTitleClick(int id) {
		// RESULT_OK is set on every click routed here, before the base handling;
		// LectureIndexActivity exits when it gets this result for its request code.
		setResult(RESULT_OK, getIntent());
		super.handleTitleClick(id);

		switch (id) {
		case R.id.act_lecture_apply_tv_lecturedate:
			showPicker();
			break;
		case R.id.act_lecture_apply_btn_applylecture:
			submitApply();
			break;
		case R.id.act_lecture_apply_tv_service:
			contactService();
			break;
		}
	}

	/**
	 * 提交申请
	 */
	private void submitApply() {
		// The title must be non-empty and at most 15 characters before anything is sent.
		if (TextUtils.isEmpty(titleEditText.getText().toString())) {
			showShortToast("标题不能为空");
			return;
		}

		if (titleEditText.getText().toString().length() > 15) {
			showShortToast("超过字数限制(15个字内)");
			return;
		}

		// requestFlags[0] is set before posting, so a second tap while it is still true sends
		// nothing.
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			showLoading();

			HttpParams params = new HttpParams();
			params.put("sid", application.userInfo.kuaiwen_sid, new boolean[0]);
			params.put("title", titleEditText.getText().toString(), new boolean[0]);
			// The date is taken from the view text, in the yyyy-MM-dd form written by formatDate.
			params.put("date", lectureDateView.getText().toString(), new boolean[0]);
            HttpClient.post("https://api.example/im/soft/lecture_add", params, 0, this);
		}
	}

	private void showReviewDialog() {
		// Only the OK button (dialog_prompt_btn_ok) goes on to the lecture list; the dialog has no
		// second button text.
		DialogHelper.showDialog(ApplyLectureActivity.this, "你的申请已进入审核中，请留意客服人员的信息通知。", "确定", null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.dialog_prompt_btn_ok) {
							ActivityNavigator.toMyLecture(ApplyLectureActivity.this);
						}
					}
				});
	}

	private void showPicker() {
		pickerView.show();
	}

	/** 客服QQ **/
	private void contactService() {
		// Without the QQ client installed, the chat intent is not fired and a toast is shown.
		if (!QQUtil.isQQClientAvailable(this)) {
			showShortToast("您还未安装QQ客户端，无法咨询客服");
		}
		else {
			Logger.d("客服QQ");
			// Opens a chat through QQ's mqqwpa URI scheme with a fixed uin.
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
			startActivity(intent);
		}
	}

	@Override
	protected void showDataView(int code, String backData) {
		super.showDataView(code, backData);
		Logger.d(backData);

		switch (code) {
		// Case 0 matches the 0 passed to HttpClient.post in submitApply; other codes only get the
		// base handling.
		case 0:
			showReviewDialog();
			break;
		}
	}
}
