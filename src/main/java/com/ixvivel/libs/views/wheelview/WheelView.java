/*
 * Draws a vertical list of strings with the selected one centred between two lines, and lets the
 * user drag it. During a drag every item shifts by offsetY, and selecting() reports the item
 * nearest the centre. On release that item becomes selected, offsetY returns to zero and
 * endSelect() fires. Drawing and selection share one rule: item i sits at centre + (i - selected)
 * * itemHeight + offsetY.
 */
package com.ixvivel.libs.views.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮选择器：上下拖动，松手后停在最近的一项
 */
public class WheelView extends View {

	/** 选择监听 */
	public interface OnSelectListener {
		/** 滑动中 */
		void selecting(int id, String text);

		/** 停止后选中 */
		void endSelect(int id, String text);
	}

	/**
	 * Number of rows the measured height makes room for.
	 */
	private static final int SHOW_COUNT = 5;

	private ArrayList<String> itemList = new ArrayList<String>();
	private int selected;
	/**
	 * Total drag distance in pixels, positive when the finger moves down; reset to zero when data
	 * is set or a selection is made.
	 */
	private float offsetY;
	private float downY;
	private OnSelectListener onSelectListener;

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(density);
		normalPaint.setColor(Color.GRAY);
		normalPaint.setTextSize(14 * density);
		normalPaint.setTextAlign(Paint.Align.CENTER);
		selectedPaint.setColor(Color.BLACK);
		selectedPaint.setTextSize(16 * density);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(ArrayList<String> data) {
		// A null list becomes an empty one, so later calls never meet null; the given list is
		// kept, not copied.
		itemList = data == null ? new ArrayList<String>() : data;
		selected = 0;
		offsetY = 0;
		invalidate();
	}

	/** 选中第index项 */
	public void setDefault(int index) {
		// Out-of-range indexes are ignored, leaving the selection and offset unchanged; with an
		// empty list every index is rejected.
		if (index < 0 || index > itemList.size() - 1) {
			return;
		}
		selected = index;
		offsetY = 0;
		invalidate();
		if (onSelectListener != null) {
			// Fires on programmatic calls too, so setting a default also notifies the listener.
			onSelectListener.endSelect(selected, getSelectedText());
		}
	}

	public String getSelectedText() {
		return itemList.isEmpty() ? "" : itemList.get(selected);
	}

	public int getListSize() {
		return itemList.size();
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public void setSelectedColor(int color) {
		selectedPaint.setColor(color);
		invalidate();
	}

	public void setNormalColor(int color) {
		normalPaint.setColor(color);
		invalidate();
	}

	public void setLineColor(int color) {
		linePaint.setColor(color);
		invalidate();
	}

	public void setLineWidth(float width) {
		linePaint.setStrokeWidth(width);
		invalidate();
	}

	public void setSelectedFont(float size) {
		selectedPaint.setTextSize(size);
		invalidate();
	}

	public void setNormalFont(float size) {
		normalPaint.setTextSize(size);
		invalidate();
	}

	private float itemHeight() {
		// With 16dp selected text at density 2 (32px), each row is 80px and onMeasure asks for
		// 400px.
		return selectedPaint.getTextSize() * 2.5f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize((int) (itemHeight() * SHOW_COUNT), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	/** 拖动offsetY后停下的位置 */
	private int targetIndex() {
		// Dragging down by one row height moves to the previous item; for example, selected 3, row
		// 80 and offsetY 130 give round(1.625)=2 and index 1, then the result is clamped to the
		// list bounds.
		int index = selected - Math.round(offsetY / itemHeight());
		return Math.max(0, Math.min(itemList.size() - 1, index));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming touches on an empty wheel keeps itemList.get from running on an empty list.
		if (itemList.isEmpty()) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the down position, so this is the total drag, not the step since the
			// last move.
			offsetY = event.getY() - downY;
			invalidate();
			if (onSelectListener != null) {
				onSelectListener.selecting(targetIndex(), itemList.get(targetIndex()));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offsetY = event.getY() - downY;
			// The nearest item becomes selected, and setDefault clears offsetY and redraws.
			setDefault(targetIndex());
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = itemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, linePaint);
		canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, linePaint);
		for (int i = 0; i < itemList.size(); i++) {
			float y = centerY + (i - selected) * h + offsetY;
			if (y < -h || y > getHeight() + h) {
				continue;
			}
			// Only the item within half a row of the centre gets the selected paint, so the
			// highlight follows the drag.
			Paint paint = Math.abs(y - centerY) < h / 2 ? selectedPaint : normalPaint;
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Shifting by half of ascent plus descent centres the glyphs on y instead of using y
			// as the baseline.
			canvas.drawText(itemList.get(i), centerX, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}
}
