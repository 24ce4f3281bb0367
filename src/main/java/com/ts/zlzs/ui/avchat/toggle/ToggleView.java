/*
 * Turns a plain Android view into a three-state toggle. The state is shown through the view's
 * enabled and selected flags, and through those of its first child when the view is a ViewGroup.
 * The constructor installs a click handler and applies the starting state silently. After that, a
 * click flips ON and OFF and tells the listener. Callers can set a state through toggle, on, off,
 * disable or enable, and only calls that pass notify=true reach the listener. The on, off and
 * disable methods use view directly, so they need a non-null view.
 */
package com.ts.zlzs.ui.avchat.toggle;

import android.view.View;
import android.view.ViewGroup;

public class ToggleView {

    private View view = null;
    private View childView = null;
    /**
     * Holds the current state, which handleClick reads to pick the next one. The constructor
     * always replaces this default.
     */
    private ToggleState state = ToggleState.DISABLE;
    private ToggleListener listener = null;

    public ToggleView(View view, ToggleState state, ToggleListener listener) {
        this.view = view;
        this.state = state;
        this.listener = listener;

        setup();
    }

    private void setup() {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick();
                }
            });
            if (view instanceof ViewGroup) {
                // Only the first child is mirrored; other children keep their own flags.
                childView = ((ViewGroup) view).getChildAt(0);
            }
            // Applies the starting state with notify=false, so creating the toggle never fires the
            // listener.
            this.toggle(state);
        }
    }

    /**
     * Applies a state without notifying the listener, for syncing the UI from code.
     */
    public void toggle(ToggleState state) {
        switch (state) {
            case DISABLE:
                disable(false);
                break;
            case OFF:
                off(false);
                break;
            case ON:
                on(false);
                break;
        }
    }


    /**
     * A click on ON goes to OFF and a click on OFF goes to ON, each notifying the listener. A
     * click while DISABLE stays disabled but still calls toggleDisable.
     */
    private void handleClick() {
        switch (state) {
            case DISABLE:
                disable(true);
                break;
            case OFF:
                on(true);
                break;
            case ON:
                off(true);
                break;
        }
    }

    /**
     * ON means enabled and selected, on the view and on its first child.
     */
    public void on(boolean notify) {
        state = ToggleState.ON;
        view.setEnabled(true);
        view.setSelected(true);
        if (childView != null) {
            childView.setEnabled(true);
            childView.setSelected(true);
        }
        if (listener != null && notify) {
            listener.toggleOn(view);
        }
    }

    /**
     * 关状态
     */
    public void off(boolean notify) {
        // OFF keeps the view enabled and clickable but clears selected.
        state = ToggleState.OFF;
        view.setEnabled(true);
        view.setSelected(false);
        if (childView != null) {
            childView.setEnabled(true);
            childView.setSelected(false);
        }
        if (listener != null && notify) {
            listener.toggleOff(view);
        }
    }

    /**
     * setEnable(false)
     */
    public void disable(boolean notify) {
        // DISABLE clears selected and enabled together, so the view looks inactive.
        state = ToggleState.DISABLE;
        view.setSelected(false);
        view.setEnabled(false);
        if (childView != null) {
            childView.setSelected(false);
            childView.setEnabled(false);
        }
        if (listener != null && notify) {
            listener.toggleDisable(view);
        }
    }

    /**
     * 相当于setEnable(true)
     */
    public void enable() {
        // Re-enabling always lands in OFF, quietly, whatever the state was before the toggle was
        // disabled.
        off(false);
    }

    /**
     * Both ON and OFF count as enabled.
     */
    public boolean isEnable() {
        return state != ToggleState.DISABLE;
    }

}
