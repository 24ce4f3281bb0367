/*
 * Loads the area table through CheckAreaInfoService, then opens AreaSelectDialog twice on a bare
 * activity and records what the listener receives on confirm. The first dialog gets area names and
 * a true flag. The second gets numeric strings and a false flag, and its province wheel is moved
 * to item 1 before confirming.
 */
package com.ts.zlzs.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.elvishew.xlog.LogLevel;
import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.R;
import com.ts.zlzs.service.CheckAreaInfoService;
import com.ts.zlzs.views.areaselectionwidget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** the area picker opens on the saved area and hands back the picked province/city/district with their ids */
@RunWith(RobolectricTestRunner.class)
public class AreaSelectDialogTest {

    @Test
    public void pickerRestoresSavedAreaAndHandsBackPick() {
        Logger.init(LogLevel.ALL, "ZLZS", "zlzs", false, "zlzs");
        // The area table must be filled before a dialog is built, because the dialog's wheels read
        // it.
        Robolectric.buildService(CheckAreaInfoService.class).create();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> picked = new ArrayList<String>();
        AreaSelectDialog.AreaSelectListener listener = new AreaSelectDialog.AreaSelectListener() {
            @Override
            public void onSelect(String chooseArea, int provinceId, int cityId, int districtId) {
                picked.add(chooseArea + " " + provinceId + "/" + cityId + "/" + districtId);
            }
        };

        // Confirming without touching the wheels gives "广东-深圳" with ids 7/9/0; the empty district
        // here comes back as id 0.
        AreaSelectDialog dialog = new AreaSelectDialog(activity, R.style.DialogStyleNoFullBGChange, "广东省", "深圳市", "", true);
        dialog.setSelectListener(listener);
        dialog.show();
        dialog.findViewById(R.id.tv_confirm).performClick();

        // After the province wheel is moved to item 1, the pick becomes 上海-上海-黄浦 with ids 4/5/6,
        // so the city and district follow the new province.
        dialog = new AreaSelectDialog(activity, R.style.DialogStyleNoFullBGChange, "7", "8", "10", false);
        dialog.setSelectListener(listener);
        dialog.show();
        ((WheelView) dialog.findViewById(R.id.id_province)).setCurrentItem(1);
        dialog.findViewById(R.id.tv_confirm).performClick();

        assertEquals("[广东-深圳 7/9/0, 上海-上海-黄浦 4/5/6]", picked.toString());
    }
}
