package com.ts.zlzs.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DiseaseAdapterTest {

    /** 擅长疾病联想：列出包含输入文字的病名，空输入不列 */
    @Test
    public void suggestsNamesContainingTheInput() {
        DiseaseAdapter adapter = new DiseaseAdapter(Arrays.asList("糖尿病", "高血压", "妊娠糖尿病"),
                RuntimeEnvironment.getApplication());
        adapter.getFilter().filter("糖尿");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getCount());
        assertEquals("妊娠糖尿病", adapter.getItem(1));

        adapter.getFilter().filter(" ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getCount());
    }
}
