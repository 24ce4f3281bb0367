/*
 * Wraps a single WheelView in a full-width dialog at the bottom of the screen, with cancel and
 * submit buttons. Submit passes the wheel's selected text to a SingleSelectListener and then
 * closes the dialog. Callers give the data through setData, and optionally a starting position,
 * before showing the dialog. The styling setters forward to the wheel, mapping the unselect colour
 * and size onto the wheel's normal colour and font.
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

import java.util.ArrayList;

/**
 * （注意该对话框，本类不做标题设置）。<br/>
 * ’取消‘和确定的text<br/>
 * 对话框显示在底部<br/>
 */
public class DialogSinglePicker extends Dialog implements View.OnClickListener {
    private static final String TAG_CANCEL = "cancel";
    private static final String TAG_SUBMIT = "submit";

    private View rootView;
    private View btnCancel, btnSubmit;

    private WheelView wheelView;
    private SingleSelectListener singleSelectListener;

    public DialogSinglePicker(Context context) {
        // A theme of 0 lets Dialog fall back to the default dialog theme of the context.
        this(context, 0);
    }

    public DialogSinglePicker(Context context, int theme) {
        super(context, theme);
        this.rootView = LayoutInflater.from(context).inflate(R.layout.view_wheel_single, null);
        btnSubmit = rootView.findViewById(R.id.view_wheel_btn_submit);
        btnSubmit.setTag(TAG_SUBMIT);
        btnCancel = rootView.findViewById(R.id.view_wheel_btn_cancel);
        btnCancel.setTag(TAG_CANCEL);
        // The wheel, both buttons and their tags come from this one inflated layout, so all the
        // ids must exist in it.
        wheelView = (WheelView) rootView.findViewById(R.id.view_wheel_single);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        setContentView(rootView);
        // 设置底部展现的动画
        Window win = getWindow();
        win.setWindowAnimations(R.style.anim_downup_style);
        // Full width, content height and bottom gravity together make the dialog sit as a sheet
        // along the bottom edge.
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
    }

    @Override
    public void onClick(View v) {
        // The tag set in the constructor decides which button was pressed. Anything other than
        // TAG_CANCEL is treated as submit.
        String btn = (String) v.getTag();
        if (btn.equals(TAG_CANCEL)) {
            dismiss();
        } else {
            if (singleSelectListener != null)
                singleSelectListener.onSingleSelect(wheelView.getSelectedText());
            dismiss();
        }
    }

    public void setData(ArrayList<String> data) {
        // A null list is ignored, so the wheel keeps whatever data it had before.
        if (data != null) {
            wheelView.setData(data);
        }

    }

    /**
     * The position is forwarded unchanged to WheelView.setDefault; no range check is made here.
     */
    public void setDefaultSelect(int position) {
        wheelView.setDefault(position);
    }

    public void setSingleSelectListener(SingleSelectListener singleSelectListener) {
        this.singleSelectListener = singleSelectListener;
    }

    public void setSelectedColor(int color) {
        wheelView.setSelectedColor(color);
    }

    /**
     * WheelView calls unselected items normal, hence setNormalColor here and setNormalFont further
     * down.
     */
    public void setUnSelectColor(int color) {
        wheelView.setNormalColor(color);
    }

    public void setLineColor(int color) {
        wheelView.setLineColor(color);
    }

    public void setLineWidth(float width) {
        wheelView.setLineWidth(width);
    }

    public void setSelectedTextSize(float size) {
        wheelView.setSelectedFont(size);
    }

    public void setUnSelectTextSize(float size) {
        wheelView.setNormalFont(size);
    }

    public void setButtonColorLeft(int color) {
        ((Button) btnCancel).setTextColor(color);
    }

    public void setButtonColorRight(int color) {
        ((Button) btnSubmit).setTextColor(color);
    }

    /**
     * 选中的接口回调
     */
    public static interface SingleSelectListener {
        public void onSingleSelect(String content);
    }

}
