/*
 * Caps a nickname field at 15 characters: afterTextChanged cuts off the excess and shows a toast.
 */
package com.ts.zlzs.apps.account.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixvivel.libs.util.ToastUtil;

/**
 * 昵称输入框: 昵称最多 15 个字, 多出的字去掉并提示.
 */
public class NickTextWatcher implements TextWatcher {
	private final PersonalityNickSetActivity activity;

	public NickTextWatcher(PersonalityNickSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 15) {
			// Deleting here fires the watcher again, but the length is then 15, so it stops.
			// Length counts UTF-16 chars.
			s.delete(15, s.length());
			ToastUtil.showToastShort(activity, "最多设置15个字");
		}
	}
}
