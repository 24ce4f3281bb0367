package com.ts.zlzs.views.pickerview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ts.zlzs.picker.MonthPicker;
import com.ts.zlzs.picker.YearPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /** 绩效统计的日期范围 2026-01-30 ~ 2026-03-05：选 2 月 10 日后把月份滚到 1 月，日子落到范围的第一天 30 日 */
    @Test
    public void timePickerKeepsTheDayInsideTheRange() throws Exception {
        final Date[] picked = new Date[1];
        TimePickerView picker = new TimePickerView(activity, TimePickerView.Type.YEAR_MONTH_DAY);
        picker.setRange(2026, 1, 30, 2026, 3, 5);
        picker.setTime(format.parse("2026-02-10"));
        picker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                picked[0] = date;
            }
        });
        assertEquals("2月", picker.wheels.get(1).getSelectedText());
        assertEquals("10日", picker.wheels.get(2).getSelectedText());

        picker.wheels.get(1).setDefault(0);
        assertEquals(2, picker.wheels.get(2).getListSize());
        picker.onSubmit();
        assertEquals("2026-01-30", format.format(picked[0]));
    }

    /** 讲座日期的年、月两级联动：年份换到第二年后，月份滚轮换成那一年的月份，确定回调两级的位置 */
    @Test
    public void optionsPickerFollowsTheFirstLevel() {
        final int[] picked = new int[3];
        ArrayList<YearPicker> years = new ArrayList<>(Arrays.asList(new YearPicker(2026), new YearPicker(2027)));
        ArrayList<ArrayList<MonthPicker>> months = new ArrayList<>();
        months.add(new ArrayList<>(Arrays.asList(new MonthPicker(11), new MonthPicker(12))));
        months.add(new ArrayList<>(Arrays.asList(new MonthPicker(1))));
        // 与 ApplyLectureActivity 一样用原始类型
        OptionsPickerView picker = new OptionsPickerView<>(activity);
        picker.setPicker(years, months, true);
        picker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                picked[0] = options1;
                picked[1] = option2;
                picked[2] = options3;
            }
        });
        assertEquals(2, picker.wheels.get(1).getListSize());

        picker.wheels.get(0).setDefault(1);
        assertEquals("1月", picker.wheels.get(1).getSelectedText());
        assertEquals(1, picker.wheels.get(1).getListSize());
        picker.onSubmit();
        assertArrayEquals(new int[]{1, 0, 0}, picked);
    }
}
