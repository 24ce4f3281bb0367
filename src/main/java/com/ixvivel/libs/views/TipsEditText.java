/*
 * A ClearEditText that tells one listener, after each edit, whether the box holds any text, and
 * tells it each new focus state.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 搜索提示输入框（带清除按钮）：把焦点变化和输入变化（是否有内容）告诉监听者，用来弹出/收起提示
 */
public class TipsEditText extends ClearEditText {

	public interface EditTextInputListener {
		/** 输入变化，textChanged为输入框是否有内容 */
		void InputCallback(boolean textChanged);

		/** 焦点变化 */
		void FocusCallback(boolean hasFocused);
	}

	private EditTextInputListener editTextInputListener;

	public TipsEditText(Context context) {
		this(context, null);
	}

	public TipsEditText(Context context, AttributeSet attrs) {
		// Defaults to the platform edit text style, so it looks like a plain EditText.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public TipsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Reports only emptiness, not the text: deleting the last character gives
		// InputCallback(false).
		if (editTextInputListener != null) {
			editTextInputListener.InputCallback(s.length() > 0);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The base focus handling runs before the listener hears the new state.
		super.onFocusChange(v, hasFocus);
		if (editTextInputListener != null) {
			editTextInputListener.FocusCallback(hasFocus);
		}
	}

	public void setEditTextInputListener(EditTextInputListener editTextInputListener) {
		this.editTextInputListener = editTextInputListener;
	}
}
