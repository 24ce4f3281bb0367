// Stand-in for HiPermission (me.weyye.hipermission, not served), built on the framework: checkMutiPermission
// calls onFinish at once when every permission is already granted; otherwise it shows a dialog naming the missing
// ones (closing it calls onClose) and then asks the system through PermissionActivity, which reports
// onGuarantee/onDeny for each and ends with onFinish (all granted) or onClose.
package me.weyye.hipermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    static PermissionCallback pendingCallback;
    static List<PermissionItem> pendingItems;

    private final Context context;
    private String title;
    private String msg;
    private List<PermissionItem> permissions = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission title(String title) {
        this.title = title;
        return this;
    }

    public HiPermission msg(String msg) {
        this.msg = msg;
        return this;
    }

    /**
     * The style argument is ignored in this stub, unlike HiPermission, which applies it to its
     * permission dialog.
     */
    public HiPermission style(int style) {
        return this;
    }

    /**
     * The animation style argument is ignored here, unlike HiPermission, which applies it when its
     * dialog is shown.
     */
    public HiPermission animStyle(int animStyle) {
        return this;
    }

    public HiPermission permissions(List<PermissionItem> permissions) {
        this.permissions = permissions;
        return this;
    }

    public void checkMutiPermission(final PermissionCallback callback) {
        final List<PermissionItem> missing = new ArrayList<>();
        for (PermissionItem item : permissions) {
            if (ContextCompat.checkSelfPermission(context, item.Permission) != PackageManager.PERMISSION_GRANTED) missing.add(item);
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        StringBuilder names = new StringBuilder(msg == null ? "" : msg);
        for (PermissionItem item : missing) names.append('\n').append(item.PermissionName);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(names)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onClose();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingCallback = callback;
                        pendingItems = missing;
                        Intent intent = new Intent(context, PermissionActivity.class);
                        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .show();
    }
}
