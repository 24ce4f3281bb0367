// Stand-in for SuperPictureSelector (com.supercwn picture selector, not served), built on the framework:
// create(activity).openGallery(..)/openCamera(..) ... forResult(code) starts PictureSelectorActivity, whose result
// the caller reads in onActivityResult with obtainMultipleResult(data).
package com.supercwn.picture;

import android.app.Activity;
import android.content.Intent;

import com.supercwn.picture.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class SuperPictureSelector {
    static final String EXTRA_RESULT = "extra_result_media";

    private final Activity activity;

    private SuperPictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static SuperPictureSelector create(Activity activity) {
        return new SuperPictureSelector(activity);
    }

    /**
     * mimeType is ignored in this stub; the real selector uses it to choose which kinds of media
     * the gallery lists.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, true);
    }

    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = data == null ? null : (List<LocalMedia>) data.getSerializableExtra(EXTRA_RESULT);
        return result == null ? new ArrayList<LocalMedia>() : result;
    }
}
