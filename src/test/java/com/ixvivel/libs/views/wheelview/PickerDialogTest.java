/*
 * Robolectric tests of the wheel picker dialogs. Each dialog is shown on a fresh activity, its
 * cancel and submit buttons are clicked, and the value reaching the listener is checked. The
 * single picker returns the item at its default index. The double picker returns a number and a
 * unit, and the list of numbers changes with the selected unit.
 */
package com.ixvivel.libs.views.wheelview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ts.zlzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogTest {

    /**
     * Built when JUnit creates the test object, so each test method gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** 单滚轮：选中第 3 项后确定，回调拿到该项；取消不回调 */
    @Test
    public void singlePickerHandsBackSelectedItem() {
        // An array lets the anonymous listener store a result that the test reads afterwards.
        final String[] picked = new String[1];
        DialogSinglePicker dialog = new DialogSinglePicker(activity, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.setData(new ArrayList<String>(Arrays.asList("内科", "外科", "儿科", "妇产科")));
        // Index 2 is the third entry, which the later submit hands back.
        dialog.setDefaultSelect(2);
        dialog.setSingleSelectListener(new DialogSinglePicker.SingleSelectListener() {
            @Override
            public void onSingleSelect(String content) {
                picked[0] = content;
            }
        });
        dialog.show();
        // Cancelling closes the dialog without calling the listener.
        dialog.findViewById(R.id.view_wheel_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(picked[0]);

        dialog.show();
        dialog.findViewById(R.id.view_wheel_btn_submit).performClick();
        // Idles the main looper before checking, in case the selection is delivered from a posted
        // task.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("儿科", picked[0]);
        assertFalse(dialog.isShowing());
    }

    /** 双滚轮 (年龄 + 单位)：默认 23 岁；单位换成“月”后数字滚轮换表并选第 2 项 */
    @Test
    public void doublePickerHandsBackLinkedPair() {
        final String[][] picked = new String[1][];
        DialogDoublePicker dialog = new DialogDoublePicker(activity, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.setDoubleSelectListener(new DialogDoublePicker.DoubleSelectListener() {
            @Override
            public void onDoubleSelect(String[] content) {
                picked[0] = content;
            }
        });
        dialog.show();
        assertTrue(dialog.isShowing());
        // No data is set on this dialog, so the submit returns its built-in default pair.
        dialog.findViewById(R.id.view_wheel_btn_submit).performClick();
        assertArrayEquals(new String[] { "23", "岁" }, picked[0]);

        dialog.show();
        ((WheelView) dialog.findViewById(R.id.double_wheel_second)).setDefault(1);
        // Setting the unit wheel to index 1 swaps the list on the number wheel, so the submitted
        // number comes from the new list.
        dialog.findViewById(R.id.view_wheel_btn_submit).performClick();
        assertArrayEquals(new String[] { "2", "月" }, picked[0]);
    }
}
