/*
 * Builds a modal single-column picker over a caller's list of strings and shows it as soon as it
 * is constructed. The list is repeated nine times into items for a NumberPicker, which wraps
 * around within those copies. Each wheel change is stored in selected. OK hands selected to
 * OnValueSetListener and dismisses, and Cancel only dismisses.
 */
package com.ts.zlzs.ui.index.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ts.zlzs.R;

import java.util.ArrayList;
import java.util.List;

public class ListPickerDialog implements View.OnClickListener, NumberPicker.OnDataChangeListener {
    private Dialog dialog;
    private String title;
    private TextView titleText;
    private OnValueSetListener callback;
    private Button okButton;
    private Button cancelButton;
    private String selected;
    private NumberPicker picker;
    /**
     * baseItems repeated nine times; this is the list the picker displays and indexes.
     */
    private List<String> items;
    private List<String> baseItems = new ArrayList<>();
    private int width;
    /**
     * Does the same as the Context constructor below.
     */
    public ListPickerDialog(Activity context, int width, String title, List<String> baseItems, OnValueSetListener callback){
        this.callback = callback;
        this.title = title;
        this.baseItems = baseItems;
        this.width = width;
        initDialog(context);
    }

    public ListPickerDialog(Context context, int width, String title, List<String> baseItems, OnValueSetListener callback){
        this.callback = callback;
        this.title = title;
        this.baseItems = baseItems;
        this.width = width;
        initDialog(context);
    }

    // Dialog的初始化
    private void initDialog(Context context) {
        dialog = new Dialog(context, R.style.CustomDialog);
        View popupView = LayoutInflater.from(context).inflate(R.layout.dialog_toolhandbook_mt_prompt_layout, null);
        picker = (NumberPicker) popupView.findViewById(R.id.dialog_toolhandbook_mt_prompt_numberpicker_month);
        items = new ArrayList<>();
        // Nine copies, so the third of the list that NumberPicker jumps by when wrapping is three
        // whole copies of baseItems.
        for (int i = 0; i < 9; i ++) {
            items.addAll(baseItems);
        }
        picker.setOnDataChangeListener(this);
        picker.setList(items);
        // With n base items this selects n - 2, so the centre text shows items[n - 1], the last
        // base item; e.g. A,B,C centres C. Fewer than two items give a negative position, which
        // setSelection ignores.
        picker.setSelection(baseItems.size()- 2);
        titleText = (TextView) popupView.findViewById(R.id.dialog_toolhandbook_mt_prompt_tv_title);
        okButton = (Button) popupView.findViewById(R.id.dialog_toolhandbook_mt_prompt_btn_ok);
        cancelButton = (Button) popupView.findViewById(R.id.dialog_toolhandbook_mt_prompt_btn_cancel);
        titleText.setText(title);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        dialog.setContentView(popupView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        // Unlike DateTimePickerDialog, the width is used unchanged.
        params.width  = width;
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    @Override
    public void onDataSet(View view, String result) {
        switch (view.getId()) {
            case R.id.dialog_toolhandbook_mt_prompt_numberpicker_month:
                // Keeps the latest settled value from the wheel.
                selected = result;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_toolhandbook_mt_prompt_btn_ok:
                if(callback != null) {
                    if(selected == null) {
                        // If the wheel never settled on a value, falls back to items[n - 1], the
                        // item the initial selection centred.
                        selected = items.get(baseItems.size()- 2 + 1);
                    }
                    callback.onValueSet(selected);
                }
                dialog.dismiss();
                break;
            case R.id.dialog_toolhandbook_mt_prompt_btn_cancel:
                dialog.dismiss();
                break;
        }
    }


    public static interface OnValueSetListener {
        void onValueSet(String selectValue);
    }
}
