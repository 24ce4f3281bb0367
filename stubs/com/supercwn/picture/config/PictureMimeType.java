// Stand-in for SuperPictureSelector's PictureMimeType (com.supercwn picture selector, not served): what to pick.
package com.supercwn.picture.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }
}
