/*
 * Builds a bottom dialog in code, with a cancel button, title and confirm button over a row of
 * equal-width wheels. Subclasses add wheels with addWheel and learn each wheel's stopping position
 * through onWheelSelected. Confirm calls onSubmit, and either button dismisses the dialog. The
 * style setters loop over the wheels present when called, so they belong after the wheels are
 * added. Visible rows and line spacing are only stored, and they set every wheel's height in show.
 */
package com.ts.zlzs.views.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.libs.views.wheelview.WheelView;
import com.ts.zlzs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的滚轮选择框：上面"取消"、"确定"，下面并排一到三个滚轮。<br>
 * OptionsPickerView、TimePickerView 的共同部分。
 */
abstract class BasePickerView implements View.OnClickListener {

    protected final Context context;
    private final Dialog dialog;
    private final TextView cancelView, titleView, submitView;
    private final LinearLayout wheelLayout;
    /**
     * Wheels in the order they were added, used by the style setters and by show.
     */
    protected final List<WheelView> wheels = new ArrayList<>();

    /**
     * The pixel text size, used only for the wheel height in show; it starts at 16dp in pixels.
     */
    private float textSize;
    private int itemsVisible = 5;
    private float lineSpacingMultiplier = 2.5f;

    BasePickerView(Context context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        textSize = 16 * density;
        int padding = (int) (12 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        cancelView = new TextView(context);
        cancelView.setText("取消");
        cancelView.setPadding(padding, padding, padding, padding);
        cancelView.setOnClickListener(this);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        submitView = new TextView(context);
        submitView.setText("确定");
        submitView.setPadding(padding, padding, padding, padding);
        submitView.setOnClickListener(this);
        topBar.addView(cancelView);
        // Weight 1 lets the title take the space between the two buttons.
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        topBar.addView(submitView);
        root.addView(topBar);

        wheelLayout = new LinearLayout(context);
        root.addView(wheelLayout);

        dialog = new Dialog(context, R.style.DialogStyleNoFullBGChange);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.anim_downup_style);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
    }

    /**
     * 加一个滚轮（选中第几项由 onWheelSelected 告知）
     */
    protected WheelView addWheel(final int wheelIndex) {
        WheelView wheel = new WheelView(context);
        // Only the end of a selection is forwarded; intermediate selecting calls are ignored.
        wheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {
            }

            @Override
            public void endSelect(int id, String text) {
                // wheelIndex is the caller's label, captured per wheel, and need not equal the
                // wheel's place in the list.
                onWheelSelected(wheelIndex, id);
            }
        });
        wheels.add(wheel);
        // Zero width and weight 1 share the row evenly; the height is replaced in show.
        wheelLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * 第 wheelIndex 个滚轮停在了第 position 项
     */
    protected abstract void onWheelSelected(int wheelIndex, int position);

    /**
     * 点了"确定"
     */
    protected abstract void onSubmit();

    @Override
    public void onClick(View v) {
        // Both buttons lead here; onSubmit runs only for confirm, and before the dismiss.
        if (v == submitView) {
            onSubmit();
        }
        dialog.dismiss();
    }

    /**
     * 滚轮文字大小，选中项与其他项的颜色
     */
    public void setItemTextStyle(int size, int selectedColor, int normalColor) {
        // size is also stored for the height calculation in show, so it should be in pixels like
        // the default.
        textSize = size;
        for (WheelView wheel : wheels) {
            wheel.setSelectedFont(size);
            wheel.setNormalFont(size);
            wheel.setSelectedColor(selectedColor);
            wheel.setNormalColor(normalColor);
        }
    }

    /**
     * 顶部"取消"的大小与颜色，"确定"的颜色与大小，标题的颜色
     */
    public void setTopBarStyle(int buttonSize, int cancelColor, int submitColor, int titleSize, int titleColor) {
        // Sizes are raw pixels, not sp.
        cancelView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, buttonSize);
        cancelView.setTextColor(cancelColor);
        submitView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, buttonSize);
        submitView.setTextColor(submitColor);
        titleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, titleSize);
        titleView.setTextColor(titleColor);
    }

    /**
     * 选中项上下分割线的宽度
     */
    public void setDividerWidth(int width) {
        for (WheelView wheel : wheels) {
            wheel.setLineWidth(width);
        }
    }

    public void setDividerColor(int color) {
        for (WheelView wheel : wheels) {
            wheel.setLineColor(color);
        }
    }

    /**
     * 可见的行数
     */
    public void setItemsVisible(int count) {
        // Takes effect only at the next show.
        itemsVisible = count;
    }

    /**
     * 行高是文字大小的几倍
     */
    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
    }

    /**
     * 滚轮不循环滚动，只能传 false
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
    }

    /**
     * Applies to both the back key and touches outside the dialog.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void show() {
        // For example, 5 rows, multiplier 2.5 and 16dp text at density 2 (32 px) give 400 px per
        // wheel.
        int height = (int) (itemsVisible * lineSpacingMultiplier * textSize);
        for (WheelView wheel : wheels) {
            // Every wheel already has layout params from addWheel, so they are changed in place
            // before the dialog lays out.
            wheel.getLayoutParams().height = height;
        }
        dialog.show();
    }
}
