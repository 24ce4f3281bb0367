// Stands in for RongCloud CallKit's io.rong.callkit.VideoPlugin (RongCloud calls are server-backed, not served):
// the "视频通话" plugin; no call can be placed here, so a click does nothing.
package io.rong.callkit;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class VideoPlugin extends AudioPlugin {
    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getDrawable(android.R.drawable.ic_menu_camera);
    }

    @Override
    public String obtainTitle(Context context) {
        return "视频通话";
    }
}
