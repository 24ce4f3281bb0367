// Stand-in for Glide 4's RequestBuilder (not served): puts a drawable resource into an ImageView, decoded by the
// framework's ImageDecoder (which plays an animated GIF) where there is one, else as a plain image resource.
package com.bumptech.glide;

import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import java.io.IOException;

public class RequestBuilder {
    private int resourceId;

    public RequestBuilder load(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public void into(ImageView view) {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(view.getResources(), resourceId));
                view.setImageDrawable(drawable);
                if (drawable instanceof Animatable) ((Animatable) drawable).start();
                return;
            } catch (IOException e) {
                // not decodable as an image file (e.g. an XML drawable): let the framework inflate it
            }
        }
        view.setImageResource(resourceId);
    }
}
