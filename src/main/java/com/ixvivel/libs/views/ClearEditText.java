/*
 * An EditText that shows a clear icon at its right end only while it has focus and holds text. The
 * icon is toggled by its own focus and text listeners. A tap released over the icon empties the
 * field, and also the linked field if one was set with setClearOtherEditText. The icon is the
 * right compound drawable from the layout, or a system icon when none is given.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 右侧带清除按钮的输入框：有内容且有焦点时显示，点击清空（可同时清空另一个输入框）
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	private Drawable clearDrawable;
	private boolean clearOther;
	private EditText otherEditText;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right drawable; the order is left, top, right, bottom.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables draws nothing without bounds, so bounds are set once here.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		// A later setOnFocusChangeListener from a caller replaces this listener and stops the icon
		// following focus.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	/** 清空本输入框时是否同时清空other */
	public void setClearOtherEditText(boolean clearOther, EditText other) {
		this.clearOther = clearOther;
		this.otherEditText = other;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit band runs from where the icon starts to where the plain right padding begins, at
		// any height. With width 400, total right padding 60 and right padding 10, x between 340
		// and 390 clears.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
			// Clearing fires onTextChanged, which hides the icon.
			setText("");
			if (clearOther && otherEditText != null) {
				otherEditText.setText("");
			}
		}
		// The event still reaches super, so cursor placement and focus work as usual.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// hasFocus is checked because text set from code while unfocused must not show the icon.
		setClearIconVisible(hasFocus() && s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Keeps the other three drawables and swaps only the right one.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
	}
}
