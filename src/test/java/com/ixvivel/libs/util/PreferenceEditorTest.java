/*
 * Robolectric tests of PreferenceEditor, writing plain and encrypted values to shared preferences
 * and reading them back, and of TimeUtil's date, duration and relative-time formatting.
 */
package com.ixvivel.libs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceEditorTest {

    /** 普通值与加密字符串存入后读回；加密的键和值在文件里不是明文 */
    @Test
    public void valuesAndEncryptedStringsAreSavedAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceEditor prefs = PreferenceEditor.make(context);
        assertTrue(prefs.setIntData("fontSize", 3));
        assertTrue(prefs.setEncryptString("password", "医生123"));
        // A separately made editor reads the value written through the first one.
        assertEquals(3, PreferenceEditor.make(context).getIntData("fontSize", 0));
        assertEquals("医生123", prefs.getEncryptString("password", "none"));
        // The encrypted entry is not stored under its plain key name, so contains reports false.
        assertFalse(prefs.contains("password"));
        assertFalse(prefs.getSp().getAll().containsValue("医生123"));
        // A key that was never stored returns the supplied default.
        assertEquals("none", prefs.getEncryptString("token", "none"));
        assertTrue(prefs.remove("fontSize"));
        assertEquals(0, prefs.getIntData("fontSize", 0));
    }

    /** TimeUtil 把已知的时间戳和时长格式化 */
    @Test
    public void timeUtilFormatsKnownInstants() {
        // The input is the timestamp in seconds, given as a string. Non-numeric input returns an
        // empty string instead of throwing.
        assertEquals("2023-11-15", TimeUtil.getDateStringFromTime("1700049600"));
        assertEquals("2023年11月15日", TimeUtil.getDateStringFromTime2("1700049600"));
        assertEquals("", TimeUtil.getDateStringFromTime("abc"));
        // 3723000 ms is 1 h 2 min 3 s. Under an hour, as with 125000 ms (2 min 5 s), the hour
        // field is left out.
        assertEquals("01:02:03", TimeUtil.converLongTimeToStr(3723000));
        assertEquals("02:05", TimeUtil.converLongTimeToStr(125000));
        // Going back three days plus five seconds keeps the result safely inside the three-day
        // bucket, while the current instant gets the shortest wording.
        assertEquals("3天前", TimeUtil.getDescriptionTimeFromTimestamp(System.currentTimeMillis() - 3L * 24 * 3600 * 1000 - 5000));
        assertEquals("刚刚", TimeUtil.getDescriptionTimeFromTimestamp(System.currentTimeMillis()));
    }
}
