/*
 * Drives the picture selector the way the app's screens do.
 * PermissionUtils.hiPermissionSelectPicture runs a callback that builds a SuperPictureSelector
 * request for result code 188. The test then takes the started intent from the calling activity,
 * builds PictureSelectorActivity from it, clicks grid cells, and reads the result intent back
 * through obtainMultipleResult. The pictures are real PNG files written into public storage
 * folders so the selector can list them. findGrid and findText walk the view tree depth first to
 * reach the selector's views without ids.
 */
package com.ts.zlzs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.supercwn.picture.PictureSelectorActivity;
import com.supercwn.picture.SuperPictureSelector;
import com.supercwn.picture.config.PictureMimeType;
import com.supercwn.picture.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Picking photos as AddCommentActivity does: PermissionUtils asks for storage, then the picture selector opens. */
@RunWith(RobolectricTestRunner.class)
public class PictureSelectTest {

    /**
     * Creates the folder if needed and writes a 40 by 20 PNG, whatever extension the name carries,
     * so b.jpg holds PNG data too; the wide shape gives the crop test a non-square source.
     */
    public static File image(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Asks for a multi-pick of at most two images with the given list preselected; the selector
     * opens only if the permission callback runs.
     */
    private static void openGallery(final Activity activity, final List<LocalMedia> selected) {
        PermissionUtils.hiPermissionSelectPicture(activity, "选择照片", new PermissionUtils.PermissionCallback() {
            @Override
            public void callback() {
                SuperPictureSelector.create(activity).openGallery(PictureMimeType.ofImage())
                        .selectionMedia(selected).maxSelectNum(2).selectionMode(2).forResult(188);
            }
        });
    }

    @Test
    public void picksFilesFromTheFolderAndHandsThemBack() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File first = image(folder, "a.png");
        File second = image(folder, "b.jpg");
        File third = image(folder, "c.png");
        // A file that is not an image, to check that the selector leaves it out.
        new File(folder, "notes.txt").createNewFile();
        // Times of 3000000, 2000000 and 1000000 ms order the images a, b, c from newest to oldest,
        // so the grid reads camera at 0, a.png at 1, b.png at 2 and c.png at 3.
        first.setLastModified(3000_000L);
        second.setLastModified(2000_000L);
        third.setLastModified(1000_000L);

        Activity caller = Robolectric.setupActivity(Activity.class);
        // Granting the permission first lets the callback run without a dialog, unlike the test
        // without permission.
        shadowOf(caller.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<LocalMedia> before = new ArrayList<>();
        LocalMedia kept = new LocalMedia();
        kept.setPath(third.getPath());
        before.add(kept);
        openGallery(caller, before);

        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(188, started.requestCode);
        PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, started.intent).setup().get();
        GridView grid = findGrid(selector.getWindow().getDecorView());
        // camera tile, then the three images newest first; the text file is not listed
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(first.getPath(), grid.getAdapter().getItem(1));
        grid.performItemClick(null, 3, 3); // unpick c.png, kept from before
        // After c.png is unpicked, picking a.png and then b.png fills the limit of two, so the
        // done button's label reads (2/2).
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 3, 3); // a third pick is refused: at most two
        // findText needs an exact text match; if the label differs it returns null and the click
        // throws.
        TextView done = findText(selector.getWindow().getDecorView(), "完成(2/2)");
        done.performClick();

        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // The result keeps pick order, so a.png comes before b.png even though c.png was selected
        // first.
        List<LocalMedia> picked = SuperPictureSelector.obtainMultipleResult(shadowOf(selector).getResultIntent());
        assertEquals(2, picked.size());
        assertEquals(first.getPath(), picked.get(0).getPath());
        assertEquals(second.getPath(), picked.get(1).getPath());
        // This request enabled neither crop nor compression, so the result is not cut and has no
        // compressed path.
        assertFalse(picked.get(0).isCut());
        assertNull(picked.get(0).getCompressPath());
    }

    /** as PersonalDataSettingActivity and DocMusicRecordInfoActivity pick a cover: one image, cut square, made smaller */
    @Test
    public void singlePickComesBackCutToTheAspectRatioAndCompressed() throws Exception {
        File photo = image(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "wide.png");
        final Activity caller = Robolectric.setupActivity(Activity.class);
        shadowOf(caller.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionUtils.hiPermissionSelectPicture(caller, "选择照片", new PermissionUtils.PermissionCallback() {
            @Override
            public void callback() {
                // Single mode with crop, no camera tile, compression and a 1:1 ratio, as the cover
                // pickers ask.
                SuperPictureSelector.create(caller).openGallery(PictureMimeType.ofImage()).selectionMode(1)
                        .enableCrop(true).isCamera(false).compress(true).withAspectRatio(1, 1).forResult(188);
            }
        });
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, intent).setup().get();
        // With no camera tile, position 0 is the photo, and in single mode this one click is
        // enough to produce the result; no done button is pressed.
        findGrid(selector.getWindow().getDecorView()).performItemClick(null, 0, 0);

        LocalMedia media = SuperPictureSelector.obtainMultipleResult(shadowOf(selector).getResultIntent()).get(0);
        assertEquals(photo.getPath(), media.getPath());
        assertTrue(media.isCut());
        // inJustDecodeBounds fills only the width and height and decodes no pixels.
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(media.getCutPath(), bounds);
        // A 1:1 cut of the 40 by 20 image keeps the 20-pixel height, giving 20 by 20.
        assertEquals(20, bounds.outWidth);
        assertEquals(20, bounds.outHeight);
        assertTrue(new File(media.getCompressPath()).length() > 0);
    }

    @Test
    public void withoutStoragePermissionTheSelectorStaysShutUntilGranted() {
        // No permission is granted here, so the permission request shows a dialog instead of
        // running the callback.
        Activity caller = Robolectric.setupActivity(Activity.class);
        openGallery(caller, new ArrayList<LocalMedia>());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertNull(shadowOf(caller).getNextStartedActivityForResult());
        // Choosing the negative button closes the dialog, and the selector still does not start.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(caller).getNextStartedActivityForResult());
    }

    /**
     * Depth-first search that returns the first GridView found, or null if the tree has none.
     */
    public static GridView findGrid(View view) {
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public static TextView findText(View view, String text) {
        // contentEquals compares the string with the view's CharSequence text as an exact match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
