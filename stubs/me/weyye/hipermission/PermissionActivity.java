// Stand-in for HiPermission's request screen (me.weyye.hipermission, not served): asks the system for the missing
// permissions HiPermission handed over and reports each answer to the caller's PermissionCallback.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class PermissionActivity extends Activity {
    private PermissionCallback callback;
    private List<PermissionItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = HiPermission.pendingCallback;
        items = HiPermission.pendingItems;
        HiPermission.pendingCallback = null;
        HiPermission.pendingItems = null;
        if (callback == null) {
            finish();
            return;
        }
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) names[i] = items.get(i).Permission;
        // The system prompt comes straight away, without the dialog HiPermission shows first
        // listing each item's name and icon.
        ActivityCompat.requestPermissions(this, names, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean all = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                callback.onGuarantee(permissions[i], i);
            } else {
                all = false;
                callback.onDeny(permissions[i], i);
            }
        }
        if (all) callback.onFinish();
        else callback.onClose();
        finish();
    }
}
