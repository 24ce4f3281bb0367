/*
 * Builds a modal dialog with year, month and optional day wheels made from NumberPicker, and shows
 * it as soon as it is constructed. Every wheel list holds its values three times, and each initial
 * selection points into the middle copy; the picker centres the item after the selected position.
 * Each wheel change reaches onDataSet, which updates year, month and day, rebuilds the day wheel
 * when the month length changes, and refreshes the two date strings. OK passes those strings and
 * numbers to OnDateSetListener and dismisses; Cancel only dismisses.
 */
package com.ts.zlzs.ui.index.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts.zlzs.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimePickerDialog implements View.OnClickListener, NumberPicker.OnDataChangeListener {

    /**
     * 自定义Dialog
     */
    private Dialog dialog;

    /**
     * 传入的回调接口
     */
    private OnDateSetListener callback;

    /**
     * 自定义的View实例
     */
    private LinearLayout contentView;

    /**
     * 自定义的选择器
     */
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private RelativeLayout rightPanel;

    /**
     * 自定义更改日期的确认和取消的按钮
     */
    private Button okButton;
    private Button cancelButton;

    /**
     * 自定义的标题
     */
    private TextView titleText;

    /**
     * 需要显示的天数，一个月可能是28天～31天
     */
    private int maxDay;

    /**
     * 保存日期的变量
     */
    private String selectedDate;
    /**
     * Year-month-day with no zero padding, e.g. 2024-3-5.
     */
    private String fullDate;

    /**
     * Dialog的宽度
     */
    private int dialogWidth;

    /**
     * 年月日
     */
    private int year;
    private int month;
    private int day;

    /**
     * 是否显示下面的日
     */
    private boolean showDay = true;

    /**
     * Dialog的标题
     */
    private String title;

    /**
     * 年份列表的模式
     */
    private String mode;

    /**
     * Stores the arguments, then builds and shows the dialog at once; month is 1-based and day 0
     * hides the day wheel.
     */
    public DateTimePickerDialog(Context context, int width, String title, String mode, OnDateSetListener listener, int year, int month, int day){
        this.callback = listener;
        this.dialogWidth = width;
        this.year = year;
        this.month = month;
        this.day = day;
        this.title = title;
        this.mode = mode;
        initDialog(context);
    }

    /**
     * 格式化日期
     * @param year
     * @param month
     * @param day
     * @return
     */
    private String formatDate(int year, int month, int day) {
        // Sets the selectedDate field as well as returning it; the callers here use only the
        // field.
        selectedDate = String.valueOf(year) + "年" + String.valueOf(month) + "月";
        if(showDay) {
            selectedDate += String.valueOf(day) + "日";
        }
        return selectedDate;
    }


    /**
     * 初始化Dialog
     * @param context
     */
    private void initDialog(Context context) {
        dialog = new Dialog(context, R.style.CustomDialog);
        contentView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.dialog_datapicker_for_time_layout, null);
        titleText = (TextView)contentView.findViewById(R.id.dialog_datapicker_for_time_tv_title);
        yearPicker = (NumberPicker)contentView.findViewById(R.id.numberpicker_year);
        monthPicker = (NumberPicker)contentView.findViewById(R.id.numberpicker_month);
        dayPicker = (NumberPicker)contentView.findViewById(R.id.numberpicker_day);
        rightPanel = (RelativeLayout)contentView.findViewById(R.id.date_pick_dialog_right);

        // Day 0 hides the day column and drops the day from selectedDate.
        if(day == 0){
            rightPanel.setVisibility(View.GONE);
            this.showDay = false;
        }else{
            this.showDay = true;
        }


        dayPicker.setOnDataChangeListener(this);
        monthPicker.setOnDataChangeListener(this);
        yearPicker.setOnDataChangeListener(this);

        if(mode.equals("0")){
            if(year == 0){
                // Year 0 means no preset, so the current year is used.
                year = Calendar.getInstance().get(Calendar.YEAR);
                yearPicker.setList(buildNumberList(1900, 2029));
                // The list is 1900 to 2029 (130 values) three times, and the expression reduces to
                // year - 1900 + 129. E.g. 2024 gives 253, and the picker centres item 254, which
                // is 2024 in the second copy.
                yearPicker.setSelection(year - 1899 - 1 + 100*1 + 30 - 1);
            }else{
                // Holds the 100 years ending at year, three times; 198 is one before the middle
                // copy's last item, so index 199, the year itself, is centred.
                yearPicker.setList(buildNumberList(year - 99, year ));
                yearPicker.setSelection(99*2);
            }

        }else{
            yearPicker.setList(buildNumberList(1900, 2029));
            // Unlike mode "0", a year of 0 is kept here, giving a negative position that
            // setSelection ignores.
            yearPicker.setSelection(year - 1899 - 1 + 100*1 + 30 - 1);
        }

        monthPicker.setList(buildNumberList(1, 12));
        // Must run before the day selection below, since getDayList also sets maxDay.
        dayPicker.setList(getDayList(year, month));

        // Reduces to month + 10; e.g. month 3 gives 13, and the centred item 14 is "3" in the
        // second copy.
        monthPicker.setSelection(month - 1 + 12 - 1);
        // Uses maxDay from getDayList; e.g. day 5 in a 31-day month gives 34, centring item 35,
        // which is "5" in the second copy.
        dayPicker.setSelection(day - 1 +  maxDay - 1);

        titleText.setText(title);
        formatDate(year, month, day);
        fullDate = year + "-" + month + "-" + day;
        okButton = (Button)contentView.findViewById(R.id.dialog_datapicker_for_time_btn_ok);
        cancelButton = (Button)contentView.findViewById(R.id.dialog_datapicker_for_time_btn_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        dialog.setContentView(contentView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog is 40 px narrower than the width passed in.
        params.width  = dialogWidth - 40;
        params.gravity = Gravity.CENTER;
        // Only the two buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onDataSet(View view, String result) {
        /**
         * 当前选中的年月，那么对应的天数也会随着发生更改
         */
        switch (view.getId()) {
            case R.id.numberpicker_year:
                year = Integer.parseInt(result);
                // getDayList returns null when the month length is unchanged, and resetList then
                // keeps the current day list.
                dayPicker.resetList(getDayList(year, month));
                if(day > maxDay){

                    // A day past the new month's end is clamped. E.g. day 31 moving to a 30-day
                    // month selects 58, which centres item 59 ("30"), and day becomes 30.
                    dayPicker.setSelection(maxDay - 1 + maxDay - 1);
                    day = maxDay;;
                }else{
                    dayPicker.setSelection(day - 1 + maxDay - 1);
                }
                break;
            case R.id.numberpicker_month:
                month = Integer.parseInt(result);
                dayPicker.resetList(getDayList(year, month));
                if(day > maxDay){

                    dayPicker.setSelection(maxDay - 1 + maxDay - 1);
                    day = maxDay;
                }else{
                    dayPicker.setSelection(day - 1 + maxDay - 1);
                }

                break;
            case R.id.numberpicker_day:
                day = Integer.parseInt(result);
                break;
        }
        // Both strings are rebuilt after every wheel change, so OK always sends the latest values.
        formatDate(year, month, day);
        fullDate = year + "-" + month + "-" + day;
    }
    /**
     * 获取天数列表
     * @param year
     * @param month
     * @return
     */
    @SuppressWarnings("deprecation")
    private List<String> getDayList(int year, int month) {
        List<String> list = null;
        // Date 的年份参数以 1900 为起点；第 0 天即上个月的最后一天
        Date date = new Date(year - 1900, month, 0);
        // Only a changed month length gives a new list; null tells the caller to keep the old one.
        // E.g. 2024 and month 2 build Date(124, 2, 0), so maxDay becomes 29.
        if (maxDay != date.getDate()) {
            maxDay = date.getDate();
            list = new ArrayList<String>();
            list = buildNumberList(1, maxDay);

        }
        return list;
    }
    /**
     * 生成循环数据
     * @param start 开始值
     * @param end 结束值
     * @return
     */
    private List<String> buildNumberList(int start, int end) {
        List<String> originalList = new ArrayList<String>();
        while(start <= end) {
            originalList.add(String.valueOf(start));
            start++;
        }
        List<String> resultList = new ArrayList<>();
        resultList.addAll(originalList);
        resultList.addAll(originalList);
        resultList.addAll(originalList);
        return resultList;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_datapicker_for_time_btn_cancel:
                dialog.dismiss();
                break;
            case R.id.dialog_datapicker_for_time_btn_ok:
                if(callback != null) {
                    // Sends the values from the last onDataSet, or the constructor values if no
                    // wheel changed.
                    callback.onDateSet(selectedDate,fullDate, year, month, day);
                }
                dialog.dismiss();
                break;
        }
    }
    /**
     * 日期选择对话框的回调
     */
    public static interface OnDateSetListener {
        void onDateSet(String selectedDate,String fullDate, int year, int month, int day);
    }
}
