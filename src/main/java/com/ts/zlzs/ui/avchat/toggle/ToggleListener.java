/*
 * Callbacks that receive the toggle's view when a click turns it on, off or disabled.
 */
package com.ts.zlzs.ui.avchat.toggle;

import android.view.View;

public interface ToggleListener {

    void toggleOn(View v);

    void toggleOff(View v);

    void toggleDisable(View v);
}
