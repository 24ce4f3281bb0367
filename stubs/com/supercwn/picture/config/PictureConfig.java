// Stand-in for SuperPictureSelector's PictureConfig (com.supercwn picture selector, not served): selection modes.
package com.supercwn.picture.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
}
