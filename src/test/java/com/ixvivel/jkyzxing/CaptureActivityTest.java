/*
 * Feeds CaptureActivity synthetic camera preview frames under Robolectric. An all-white frame must
 * leave the page open. A frame with a QR code painted into it must finish the page with RESULT_OK
 * and the decoded text in the result extra.
 */
package com.ixvivel.jkyzxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class CaptureActivityTest {

    /** 相机帧里有二维码时返回其内容并关闭；空白帧则继续等下一帧 */
    @Test
    public void qrCodeInPreviewFrameIsHandedBack() throws Exception {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The SurfaceView is taken as the first child of the content view, and surfaceCreated is
        // called by hand to open the camera.
        SurfaceView surface = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        activity.surfaceCreated(surface.getHolder());
        // camera is private, so it is read by reflection to reach its shadow and its preview size.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();

        // width*height*3/2 is an NV21 frame: a width*height luminance plane followed by half as
        // many chroma bytes. Filling with 255 makes every luminance byte white.
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(blank, (byte) 255);
        shadowOf(camera).invokePreviewCallback(blank);
        assertFalse(activity.isFinishing());

        BitMatrix qr = new QRCodeWriter().encode("zlzs://circle/group/42", BarcodeFormat.QR_CODE, 150, 150);
        byte[] frame = blank.clone();
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    // Dark modules set luminance to 0, offset 40 across and 20 down; with a 150 by
                    // 150 code this needs a preview of at least 190 by 170. Only the luminance
                    // plane is written.
                    frame[(y + 20) * size.width + x + 40] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("zlzs://circle/group/42", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }
}
