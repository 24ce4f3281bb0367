/*
 * Loads strings, arrays, drawables and a raw file through the application's Resources and checks
 * they have the shape the app's code relies on. The tests cover formatted strings whose span
 * offsets must hold, arrays whose lengths must agree, and resources that must decode to the
 * expected types.
 */
package com.ts.zlzs.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;

import org.robolectric.RuntimeEnvironment;

import com.ts.zlzs.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ValuesTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    /** DocumentListFragment highlights the bean count from char 9, the cost from 9 to length - 10. */
    @Test
    public void beanFormatsFitTheSpansTheCodeSets() {
        // For 120, everything from index 9 on is "120", so the formatted text puts exactly 9
        // characters before the number.
        String current = res.getString(R.string.current_iyi_beans_num, 120);
        assertEquals("120", current.substring(9));
        String cost = res.getString(R.string.need_cost_beans_warning, 5);
        // For 5, characters 9 to length minus 10 are "5": there are nine characters before the
        // number and ten after it.
        assertEquals("5", cost.substring(9, cost.length() - 10));
        assertEquals("已下载40%，重新下载需再消耗5个爱医豆",
                res.getString(R.string.need_recost_beans_warning, 40, 5));
        assertEquals("阿莫西林（某药业）",
                String.format(res.getString(R.string.debug_item_title), "阿莫西林", "某药业"));
        // MtGestationalWeekActivity builds a SimpleDateFormat from this string
        new SimpleDateFormat(res.getString(R.string.toolhandbook_mt_yunzhou_ynmydr)).format(new Date());
    }

    /** The calculators compare the picked item with these strings to choose their factor. */
    @Test
    public void arraysHoldTheItemsTheCodeIndexes() {
        // List equality compares order as well as content, so element i of the array must equal
        // the i-th string listed here.
        assertEquals(Arrays.asList(res.getString(R.string.toolhandbook_mt_addna_nacl),
                res.getString(R.string.toolhandbook_mt_addna_najia), res.getString(R.string.toolhandbook_mt_addna_slys),
                res.getString(R.string.toolhandbook_mt_addna_3nacl), res.getString(R.string.toolhandbook_mt_addna_5nacl)),
                Arrays.asList(res.getStringArray(R.array.toolhandbookMedicalToolAddNa)));
        assertTrue(Arrays.asList(res.getStringArray(R.array.yingyongMedicalToolEnergyMedicine))
                .contains(res.getString(R.string.yingyong_mt_energy_dwzl)));
        assertEquals(5, res.getStringArray(R.array.filtrate).length);          // statuses 0..4
        assertEquals(4, res.getStringArray(R.array.luntanIiyiTitles).length);  // tabCount
        // Four arrays are read by the same sort position, so all four must share one length. The
        // image array is read through obtainTypedArray.
        int sorts = res.getStringArray(R.array.DocumentSortNames).length;
        assertEquals(sorts, res.getStringArray(R.array.DocumentSortIds).length);
        assertEquals(sorts, res.getStringArray(R.array.DocumentSortNamesSmallClass).length);
        assertEquals(sorts, res.obtainTypedArray(R.array.documentCenterListImg).length());
    }

    @Test
    public void drawablesAndRawLoadAsTheCodeReadsThem() throws Exception {
        assertNotNull(BitmapFactory.decodeResource(res, R.drawable.ic_launcher));
        assertTrue(res.getDrawable(R.anim.anim_app_download, null) instanceof AnimationDrawable);
        // The "\\A" delimiter makes next() return the whole stream as one token.
        java.util.Scanner in = new java.util.Scanner(res.openRawResource(R.raw.area), "UTF-8").useDelimiter("\\A");
        JSONArray area = new JSONArray(in.next());
        // The first area object in the raw file has pid 0.
        assertEquals(0, area.getJSONObject(0).getInt("pid"));
    }
}
