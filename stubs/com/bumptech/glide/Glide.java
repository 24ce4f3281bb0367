// Stand-in for Glide 4 (com.github.bumptech.glide, AAR-only, not served): the calls the app makes,
// Glide.with(..).asGif().load(resId).into(imageView), done with the framework's decoder (animated on API 28+).
package com.bumptech.glide;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class Glide {
    /**
     * Context ignored; Glide binds requests to its lifecycle.
     */
    public static RequestManager with(Context context) {
        return new RequestManager();
    }

    public static RequestManager with(Fragment fragment) {
        return new RequestManager();
    }
}
