/*
 * The three states a toggle view can hold: disabled, off or on.
 */
package com.ts.zlzs.ui.avchat.toggle;

public enum ToggleState {

    /**
     * 无效的
     */
    DISABLE,
    /**
     * 关闭
     */
    OFF,
    /**
     * 开启的
     */
    ON
}
