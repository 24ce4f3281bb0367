package com.ts.zlzs.utils;

import android.Manifest;
import android.content.Context;

import com.ts.zlzs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：权限管理
 */
public class PermissionUtils {

    //申请拍照权限，保存图片权限
    public static void hiPermissionCamera(final Context ctx, String exp, final PermissionCallback callback) {
        // Storage is requested by every method here. The caller's callback runs only from
        // onFinish, and the other library callbacks are left empty.
        List<me.weyye.hipermission.PermissionItem> permissions = new ArrayList<>();
        permissions.add(new me.weyye.hipermission.PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限", R.drawable.permission_ic_storage));
        permissions.add(new me.weyye.hipermission.PermissionItem(Manifest.permission.CAMERA, "相机权限", R.drawable.permission_ic_camera));
        // exp is put in front of the dialog message, e.g. "拍照" gives 拍照需要以下权限; a null exp prints
        // as "null".
        me.weyye.hipermission.HiPermission.create(ctx)
                .style(R.style.PermissionZlzsStyle)
                .animStyle(R.style.PermissionZlzsStyle)
                .title("权限申请")
                .msg(exp + "需要以下权限")
                .permissions(permissions)
                .checkMutiPermission(new me.weyye.hipermission.PermissionCallback() {

                    // Left empty, so closing the dialog never reaches the caller's callback.
                    @Override
                    public void onClose() {

                    }

                    // The only place the caller's callback runs.
                    @Override
                    public void onFinish() {
                        callback.callback();
                    }

                    // A single denied permission is ignored here.
                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }

    //申请选择图片权限
    public static void hiPermissionSelectPicture(final Context ctx, String exp, final PermissionCallback callback) {
        // Picking pictures requests storage only.
        List<me.weyye.hipermission.PermissionItem> permissions = new ArrayList<>();
        permissions.add(new me.weyye.hipermission.PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限", R.drawable.permission_ic_storage));
        me.weyye.hipermission.HiPermission.create(ctx)
                .style(R.style.PermissionZlzsStyle)
                .animStyle(R.style.PermissionZlzsStyle)
                .title("权限申请")
                .msg(exp + "需要以下权限")
                .permissions(permissions)
                .checkMutiPermission(new me.weyye.hipermission.PermissionCallback() {

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {
                        callback.callback();
                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });

    }

    //申请语音录制权限，保存语音权限
    public static void hiPermissionRecordAudio(final Context ctx, String exp, final PermissionCallback callback) {
        // Storage plus microphone.
        List<me.weyye.hipermission.PermissionItem> permissions = new ArrayList<>();
        permissions.add(new me.weyye.hipermission.PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限", R.drawable.permission_ic_storage));
        permissions.add(new me.weyye.hipermission.PermissionItem(Manifest.permission.RECORD_AUDIO, "录音权限", R.drawable.permission_ic_micro_phone));
        me.weyye.hipermission.HiPermission.create(ctx)
                .style(R.style.PermissionZlzsStyle)
                .animStyle(R.style.PermissionZlzsStyle)
                .title("权限申请")
                .msg(exp + "需要以下权限")
                .permissions(permissions)
                .checkMutiPermission(new me.weyye.hipermission.PermissionCallback() {

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {
                        callback.callback();
                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }

    /**
     * Combines storage, camera and microphone, in that order.
     */
    public static void hiPermissionVideo(final Context ctx, String exp, final PermissionCallback callback) {

        List<me.weyye.hipermission.PermissionItem> permissions = new ArrayList<>();

        permissions.add(new me.weyye.hipermission.PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限", R.drawable.permission_ic_storage));

        permissions.add(new me.weyye.hipermission.PermissionItem(Manifest.permission.CAMERA, "相机权限", R.drawable.permission_ic_camera));

        permissions.add(new me.weyye.hipermission.PermissionItem(Manifest.permission.RECORD_AUDIO, "录音权限", R.drawable.permission_ic_micro_phone));

        me.weyye.hipermission.HiPermission.create(ctx)

                .style(R.style.PermissionZlzsStyle)

                .animStyle(R.style.PermissionZlzsStyle)

                .title("权限申请")

                .msg(exp + "需要以下权限")

                .permissions(permissions)

                .checkMutiPermission(new me.weyye.hipermission.PermissionCallback() {

                    @Override

                    public void onClose() {

                    }

                    @Override

                    public void onFinish() {

                        callback.callback();

                    }

                    @Override

                    public void onDeny(String permission, int position) {

                    }

                    @Override

                    public void onGuarantee(String permission, int position) {

                    }

                });

    }

    /**
     * This app's own callback type. Its simple name clashes with
     * me.weyye.hipermission.PermissionCallback, which is why the library types are written fully
     * qualified.
     */
    public interface PermissionCallback {

        void callback();

    }

}
