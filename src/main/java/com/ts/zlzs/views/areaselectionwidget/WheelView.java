/*
 * A custom-drawn scrolling picker for area selection. It sizes itself to visibleItems rows of
 * itemHeight and draws the items around currentItem, with the center one in black. Vertical drags
 * become whole-row steps through setCurrentItem, which clamps the index and notifies every
 * changing listener. The adapter supplies the count and text; without one nothing is drawn and the
 * selection can't change.
 */
package com.ts.zlzs.views.areaselectionwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ts.zlzs.adapter.wheel.WheelArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择的滚轮：显示 visibleItems 行，当前项居中；上下拖动一行高即换一项，换项时通知 OnWheelChangedListener
 */
public class WheelView extends View {
    private WheelArrayAdapter<?> viewAdapter;
    private int visibleItems = 5;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height is 2.5 times the 16sp text size, e.g. 40 px text at density 2.5 gives 100 px
     * rows.
     */
    private final float itemHeight;
    private float lastY;
    /**
     * The drag distance not yet turned into steps; it keeps sub-row movement between move events.
     */
    private float dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = textSize * 2.5f;
    }

    public void setViewAdapter(WheelArrayAdapter<?> viewAdapter) {
        this.viewAdapter = viewAdapter;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Clamps to 0..count-1, so dragging past either end stops at the end item.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        // Listeners hear only real changes; setting the same index does nothing.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                // Listeners get the old and new index, in the order they were added.
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for visibleItems rows, e.g. 5 rows of 100 px = 500 px, within the parent's limits.
        int height = resolveSize((int) (itemHeight * visibleItems), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewAdapter == null) {
            return;
        }
        float centerY = getHeight() / 2f;
        // With visibleItems 5, half is 2, and rows currentItem-2 through currentItem+2 are drawn.
        // Indexes outside the adapter leave blank rows near the ends.
        int half = visibleItems / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= viewAdapter.getItemsCount()) {
                continue;
            }
            paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
            // ascent is negative, so subtracting half of descent+ascent puts the text's vertical
            // middle on the row center.
            float y = centerY + (i - currentItem) * itemHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(viewAdapter.getItemText(i).toString(), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down makes the view receive the following move events.
                lastY = event.getY();
                dragged = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Upward finger motion makes dragged positive, moving toward later items.
                dragged += lastY - event.getY();
                lastY = event.getY();
                // The cast truncates toward zero, so each direction needs a full row. With
                // itemHeight 100, dragged 250 gives 2 steps and leaves 50; -250 gives -2 and
                // leaves -50.
                int steps = (int) (dragged / itemHeight);
                if (steps != 0) {
                    dragged -= steps * itemHeight;
                    setCurrentItem(currentItem + steps);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
