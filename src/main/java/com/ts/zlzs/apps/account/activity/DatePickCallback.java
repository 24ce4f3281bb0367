/*
 * Birthday listener: when PersonalInforlSetActivity accepts the picked date, the date is stored in
 * birthdayValue and uploaded.
 */
package com.ts.zlzs.apps.account.activity;

import com.ts.zlzs.ui.index.utils.DateTimePickerDialog;

/**
 * 个人资料中的生日选择: 选中的日期不晚于今天时, 按 yyyy-MM-dd 上传.
 */
public class DatePickCallback implements DateTimePickerDialog.OnDateSetListener {
	private final PersonalInforlSetActivity activity;

	public DatePickCallback(PersonalInforlSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(String selectedDate, String fullDate, int year, int month, int day) {
		if (activity.isValidDate(year, month, day)) {
			// Month and day are zero-padded, so year 1990, month 3, day 7 becomes 1990-03-07;
			// month is used as given.
			activity.birthdayValue = String.format("%d-%02d-%02d", year, month, day);
			activity.uploadBirthday();
		}
	}
}
