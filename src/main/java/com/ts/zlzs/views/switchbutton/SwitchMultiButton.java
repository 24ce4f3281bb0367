/*
 * Builds a row of equal-width tabs from the given texts, and highlights the one chosen last. A
 * click first repaints all tabs through select, then tells the listener.
 */
package com.ts.zlzs.views.switchbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 多段切换按钮：一排标签，点中的一个高亮并通知监听
 */
public class SwitchMultiButton extends LinearLayout {
    private static final int SELECTED_COLOR = 0xFF368ECC;
    private OnSwitchListener listener;
    /**
     * Index of the highlighted tab.
     */
    private int selected;

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces any earlier tabs. Both setters return this so they can be chained.
     */
    public SwitchMultiButton setText(String... tabTexts) {
        removeAllViews();
        // Eight density-independent pixels: at density 3 the tabs get 24 px on the sides and 12 px
        // on top and bottom.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabTexts.length; i++) {
            // A final copy, so each click listener keeps its own tab's index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    // The listener hears every click, even on the tab already highlighted.
                    if (listener != null) listener.onSwitch(position, ((TextView) v).getText().toString());
                }
            });
            // Width 0 with weight 1 splits the row equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The first tab is highlighted without telling the listener; with no texts there are no
        // tabs and the index stays 0.
        select(0);
        return this;
    }

    public SwitchMultiButton setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
        return this;
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds only while every child is a TextView added by setText.
            TextView tab = (TextView) getChildAt(i);
            // The chosen tab gets a filled colour with white text; the others get a clear
            // background with the same colour as text.
            tab.setBackgroundColor(i == selected ? SELECTED_COLOR : Color.TRANSPARENT);
            tab.setTextColor(i == selected ? Color.WHITE : SELECTED_COLOR);
        }
    }

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }
}
