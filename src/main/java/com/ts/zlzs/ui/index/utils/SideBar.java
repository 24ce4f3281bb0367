/*
 * Vertical letter index drawn as equal slots over the view's height. A touch maps the finger's y
 * position to a slot. Only when the slot changes does it notify the listener and show the letter
 * in the optional overlay TextView. Lifting or cancelling clears the highlight and hides the
 * overlay. choose holds the highlighted slot and is shared by drawing, touch handling and
 * setSelectedPosition.
 */
package com.ts.zlzs.ui.index.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的字母快速导航栏：手指按住或滑过某个字母时通知监听者，并在提示框中显示该字母
 */
public class SideBar extends View {

	/** 触摸的字母改变 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private String[] letters;
	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	/**
	 * -1 means no letter is highlighted.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, LETTERS);
	}

	/** 用给定的字母表（如通讯录的索引条，多一个"↑"） */
	protected SideBar(Context context, AttributeSet attrs, String[] letters) {
		super(context, attrs);
		this.letters = letters;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.length == 0) {
			return;
		}
		int height = getHeight();
		int width = getWidth();
		// Integer slot height, e.g. 540 px for 27 letters gives 20 px slots with 14 px text, and
		// letter i sits on baseline 20*(i+1).
		int singleHeight = height / letters.length;
		paint.setAntiAlias(true);
		paint.setTextSize(singleHeight * 0.7f);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#368ecc") : Color.parseColor("#666666"));
			float x = width / 2f - paint.measureText(letters[i]) / 2;
			float y = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// e.g. y 250 on a 540 px bar with 27 letters: 250/540*27 = 12.5, truncated to 12, which is
		// M.
		int index = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				choose = -1;
				if (textView != null) {
					textView.setVisibility(View.INVISIBLE);
				}
				invalidate();
				break;
			default:
				// Moves within the same slot or outside the bar send nothing, so each letter is
				// reported once per crossing.
				if (index != choose && index >= 0 && index < letters.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(letters[index]);
					}
					if (textView != null) {
						textView.setText(letters[index]);
						textView.setVisibility(View.VISIBLE);
					}
					choose = index;
					invalidate();
				}
				break;
		}
		// Consumes every event, so the list underneath never receives touches over the bar.
		return true;
	}

	/** 只列出给定的字母 (列表里实有的首字母) */
	public void setLetters(java.util.List<String> letters, java.util.Map<String, Integer> letterIndex) {
		// Replaces the alphabet and clears the highlight, since old indices no longer match; an
		// empty list draws nothing and ignores touches.
		this.letters = letters.toArray(new String[0]);
		choose = -1;
		invalidate();
	}

	/** 标出第 position 个字母 (列表滚动到的字母) */
	public void setSelectedPosition(int position) {
		// There is no range check; a position outside the letters highlights nothing.
		choose = position;
		invalidate();
	}
}
