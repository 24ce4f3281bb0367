// Stand-in for SuperPictureSelector's PictureSelectionModel (com.supercwn picture selector, not served):
// the options of one pick, handed to PictureSelectorActivity.
package com.supercwn.picture;

import android.app.Activity;
import android.content.Intent;

import com.supercwn.picture.config.PictureConfig;
import com.supercwn.picture.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    private final Activity activity;
    private final Intent intent;

    PictureSelectionModel(Activity activity, boolean camera) {
        this.activity = activity;
        intent = new Intent(activity, PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.OPEN_CAMERA, camera)
                .putExtra(PictureSelectorActivity.MODE, PictureConfig.MULTIPLE)
                .putExtra(PictureSelectorActivity.MAX, 9)
                .putExtra(PictureSelectorActivity.CAMERA_TILE, true);
    }

    public PictureSelectionModel selectionMode(int mode) {
        intent.putExtra(PictureSelectorActivity.MODE, mode);
        return this;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        intent.putExtra(PictureSelectorActivity.MAX, max);
        return this;
    }

    public PictureSelectionModel isCamera(boolean cameraTile) {
        intent.putExtra(PictureSelectorActivity.CAMERA_TILE, cameraTile);
        return this;
    }

    public PictureSelectionModel enableCrop(boolean crop) {
        intent.putExtra(PictureSelectorActivity.CROP, crop);
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        intent.putExtra(PictureSelectorActivity.ASPECT_X, x).putExtra(PictureSelectorActivity.ASPECT_Y, y);
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        intent.putExtra(PictureSelectorActivity.COMPRESS, compress);
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selected) {
        intent.putExtra(PictureSelectorActivity.SELECTED, new ArrayList<>(selected));
        return this;
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
