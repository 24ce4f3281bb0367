/*
 * Shows a DoublePicker in a full-width dialog at the bottom of the screen, with cancel and submit
 * buttons, and passes the two selected strings to a DoubleSelectListener on submit. The
 * constructor inflates the layout and tags both buttons so the shared onClick can tell them apart.
 * It also sets the window's slide animation and placement. The styling setters forward their
 * values to the picker or to the buttons.
 */
package com.ixvivel.libs.views.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ts.zlzs.R;

/**
 * （注意该对话框，本类不做标题设置）。
 */
public class DialogDoublePicker extends Dialog implements View.OnClickListener {
    /**
     * These tags are stored on the buttons. onClick compares a view's tag against TAG_CANCEL only,
     * so any other tagged view acts as submit.
     */
    private static final String TAG_CANCEL = "cancel";
    private static final String TAG_SUBMIT = "submit";

    private DoublePicker picker;
    private View rootView;
    private View btnCancel, btnSubmit;

    private DoubleSelectListener doubleSelectListener;

    public DialogDoublePicker(Context context, int theme) {
        super(context, theme);
        // The view is inflated without a parent and then set as content. The casts and setTag
        // calls below need the layout to hold the picker and both button ids.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.view_wheel_double, null);
        this.picker = (DoublePicker) rootView.findViewById(R.id.view_wheel_doublepicker);
        btnSubmit = rootView.findViewById(R.id.view_wheel_btn_submit);
        btnSubmit.setTag(TAG_SUBMIT);
        btnCancel = rootView.findViewById(R.id.view_wheel_btn_cancel);
        btnCancel.setTag(TAG_CANCEL);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        setContentView(rootView);
        // 设置底部展现的动画
        Window win = getWindow();
        win.setWindowAnimations(R.style.anim_downup_style);
        // Full width, content height and bottom gravity make the dialog sit as a sheet along the
        // bottom edge of the screen.
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
    }

    @Override
    public void onClick(View v) {
        String btn = (String) v.getTag();
        if (btn.equals(TAG_CANCEL)) {
            dismiss();
        } else {
            // The listener is optional; without one, submit only closes the dialog. The array
            // holds the first wheel's text and then the second's, as built by getSelectVaule.
            if (doubleSelectListener != null)
                doubleSelectListener.onDoubleSelect(picker.getSelectVaule());
            dismiss();
        }

    }

    public void setDoubleSelectListener(DoubleSelectListener doubleSelectListener) {
        this.doubleSelectListener = doubleSelectListener;
    }

    public void setSelectedColor(int color) {
        picker.setSelectedColor(color);
    }

    public void setUnSelectColor(int color) {
        picker.setUnSelectColor(color);
    }

    public void setLineColor(int color) {
        picker.setLineColor(color);
    }

    public void setLineWidth(float width) {
        picker.setLineWidth(width);
    }

    public void setSelectedTextSize(float size) {
        picker.setSelectedTextSize(size);
    }

    public void setUnSelectTextSize(float size) {
        picker.setUnSelectTextSize(size);
    }

    /**
     * Left means the cancel button and right the submit button. Both casts expect the layout to
     * use Button views.
     */
    public void setButtonColorLeft(int color) {
        ((Button) btnCancel).setTextColor(color);
    }

    public void setButtonColorRight(int color) {
        ((Button) btnSubmit).setTextColor(color);
    }

    /**
     * 选中的接口回调
     */
    public static interface DoubleSelectListener {
        public void onDoubleSelect(String[] content);
    }
}
