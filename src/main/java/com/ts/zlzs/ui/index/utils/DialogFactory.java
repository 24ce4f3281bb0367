/*
 * Builds the app's bottom-anchored dialogs. Each factory method inflates a layout, fills or hides
 * its views from the arguments, wires the caller's listeners to its buttons, and wraps the view in
 * a Dialog with the CustomDialog theme. Every method makes the dialog cancel on an outside touch.
 * Every method then hands the window to applyDialogWindowStyle, so all dialogs share one
 * animation, width, height and gravity. The dialogs are returned without being shown; the caller
 * decides when to show them and how to react to clicks.
 */
package com.ts.zlzs.ui.index.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts.zlzs.R;

/**
 * Holds only static methods and no state, so it is used without creating an instance.
 */
public class DialogFactory {
    /**
     * 创建非WiFi的网络下提示的Dialog
     */
    public static Dialog makeDialogForNotWifiNetHint(Activity context,
                                                     OnClickListener onStartListener,
                                                     CompoundButton.OnCheckedChangeListener onCheckedListener) {
        View view = context.getLayoutInflater().inflate(R.layout.dialog_for_not_wifi_net_hint_layout, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.dialog_for_not_wifi_net_hint_checkBox);
        // The checkbox state is reported only through onCheckedListener; nothing here reads or
        // stores it.
        checkBox.setOnCheckedChangeListener(onCheckedListener);
        // The OK and settings buttons share onStartListener, so that listener must tell them apart
        // by the clicked view's id.
        view.findViewById(R.id.dialog_for_not_wifi_net_hint_btn_ok).setOnClickListener(onStartListener);
        View btnSet = view.findViewById(R.id.dialog_for_not_wifi_net_hint_btn_setting);
        btnSet.setOnClickListener(onStartListener);
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        applyDialogWindowStyle(dialog.getWindow());
        return dialog;
    }

    /**
     * 创建消耗虚拟币的Dialog
     *
     * @param tip1            提示1
     * @param tip2            提示2
     * @param tip3            提示3 可空（为空隐藏）
     */
    public static Dialog makeDialogForCostIyiBeans(Activity context,
                                                   OnClickListener onClickListener,
                                                   SpannableString tip1, SpannableString tip2,
                                                   String tip3) {
        View view = context.getLayoutInflater().inflate(R.layout.dialog_for_cost_iyi_beans_layout, null);
        // OK and cancel go to the same listener, which has to switch on the view id to know which
        // was pressed.
        view.findViewById(R.id.dialog_for_cost_iyi_beans_btn_ok).setOnClickListener(onClickListener);
        view.findViewById(R.id.dialog_for_cost_iyi_beans_btn_cancle).setOnClickListener(onClickListener);
        ((TextView) view.findViewById(R.id.dialog_for_cost_iyi_beans_tv_tip1)).setText(tip1);
        ((TextView) view.findViewById(R.id.dialog_for_cost_iyi_beans_tv_tip2)).setText(tip2);
        TextView tvTip3 = (TextView) view.findViewById(R.id.dialog_for_cost_iyi_beans_tv_tip3);
        // TextUtils.isEmpty treats both null and "" as empty, so passing null for tip3 hides the
        // third line. GONE also removes its space, so no blank row is left behind.
        if (!TextUtils.isEmpty(tip3)) {
            tvTip3.setVisibility(View.VISIBLE);
            tvTip3.setText(tip3);
        } else tvTip3.setVisibility(View.GONE);
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        applyDialogWindowStyle(dialog.getWindow());
        return dialog;
    }

    /**
     * 创建通用的dialog
     *
     * @param imgRes          dialog头部图片资源 -1为不显示
     * @param titleStrRes     提示文本String资源id -1为不显示
     * @param size            提示textSize -1为默认
     * @param btn01StrRes     第一个按钮String资源id -1为不显示
     * @param btn02StrRes     第二个按钮String资源id -1为不显示
     */
    public static Dialog makeDialogForCommon(Activity context,
                                             OnClickListener onClickListener, int imgRes,
                                             int titleStrRes, float size, int btn01StrRes,
                                             int btn02StrRes) {
        // In this method -1 is the "absent" marker for every int argument; any other value is used
        // as a real resource id or, for size, a text size.
        View view = context.getLayoutInflater().inflate(R.layout.dialog_for_common_layout, null);
        ImageView iv = (ImageView) view.findViewById(R.id.dialog_for_common_iv_icon);
        TextView tv = (TextView) view.findViewById(R.id.dialog_for_common_tv_title);
        Button btn01 = (Button) view.findViewById(R.id.dialog_for_common_btn01);
        Button btn02 = (Button) view.findViewById(R.id.dialog_for_common_btn02);

        if (imgRes == -1) {
            iv.setVisibility(View.GONE);
        }

        if (titleStrRes == -1) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            // size is a float compared with -1, and setTextSize uses COMPLEX_UNIT_SP, so passing
            // 18f gives an 18sp title while -1 keeps the layout's own size.
            if (size != -1) tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            // setText(int) resolves titleStrRes as a string resource, so any value other than -1
            // must be a valid string id or the resource lookup throws.
            tv.setText(titleStrRes);
        }

        if (btn01StrRes == -1) {
            btn01.setVisibility(View.GONE);
        } else {
            // VISIBLE is set explicitly on each shown view, so the result does not depend on the
            // layout's default visibility.
            btn01.setVisibility(View.VISIBLE);
            btn01.setText(btn01StrRes);
            // Listeners are attached only to buttons that are shown. Both buttons share
            // onClickListener, so with one button hidden the listener only ever receives clicks
            // from the other.
            btn01.setOnClickListener(onClickListener);
        }

        if (btn02StrRes == -1) {
            btn02.setVisibility(View.GONE);
        } else {
            btn02.setVisibility(View.VISIBLE);
            btn02.setText(btn02StrRes);
            btn02.setOnClickListener(onClickListener);
        }

        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        applyDialogWindowStyle(dialog.getWindow());
        return dialog;
    }

    /**
     * 创建通用的dialog（String）
     *
     * @param imgRes          dialog头部图片资源 -1为不显示
     * @param titleStr        提示文本 为空不显示
     * @param size            提示textSize -1为默认
     * @param btn01Str        第一个按钮String 为空不显示
     * @param btn02Str        第二个按钮String 为空不显示
     */
    public static Dialog makeDialogForCommonHint(Activity context,
                                                 OnClickListener onClickListener, int imgRes,
                                                 String titleStr, float size, String btn01Str,
                                                 String btn02Str) {
        // Uses the same layout and rules as makeDialogForCommon, but the title and button texts
        // arrive as Strings. A null or empty string, checked with TextUtils.isEmpty, replaces -1
        // as the hide marker, while imgRes and size still use -1.
        View view = context.getLayoutInflater().inflate(R.layout.dialog_for_common_layout, null);
        ImageView iv = (ImageView) view.findViewById(R.id.dialog_for_common_iv_icon);
        TextView tv = (TextView) view.findViewById(R.id.dialog_for_common_tv_title);
        Button btn01 = (Button) view.findViewById(R.id.dialog_for_common_btn01);
        Button btn02 = (Button) view.findViewById(R.id.dialog_for_common_btn02);

        if (imgRes == -1) {
            iv.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(titleStr)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            if (size != -1) tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            tv.setText(titleStr);
        }

        if (TextUtils.isEmpty(btn01Str)) {
            btn01.setVisibility(View.GONE);
        } else {
            btn01.setVisibility(View.VISIBLE);
            btn01.setText(btn01Str);
            btn01.setOnClickListener(onClickListener);
        }

        if (TextUtils.isEmpty(btn02Str)) {
            btn02.setVisibility(View.GONE);
        } else {
            btn02.setVisibility(View.VISIBLE);
            btn02.setText(btn02Str);
            btn02.setOnClickListener(onClickListener);
        }
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        applyDialogWindowStyle(dialog.getWindow());
        return dialog;
    }

    /**
     * Dialog窗口统一的样式
     *
     * @param window 要设置的Dialog窗口
     */
    private static void applyDialogWindowStyle(Window window) {
        // The animations come from the AnimBottom style and are set per window, so every dialog
        // built by this class slides with the same effect.
        window.setWindowAnimations(R.style.AnimBottom); //添加动画
        // Width, height and gravity are written into the LayoutParams object that getAttributes
        // returns: full width, height sized to the content, anchored to the bottom edge.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
    }
}
