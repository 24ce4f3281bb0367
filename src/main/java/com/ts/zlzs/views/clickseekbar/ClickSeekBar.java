/*
 * A SeekBar subclass that adds no behavior; its nested listener interface declares no methods, so
 * implementing it commits a class to nothing.
 */
package com.ts.zlzs.views.clickseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 进度条。AnswerRecordActivity 实现了它的监听接口，但只用 SeekBar 自己的回调（接口没有方法）。
 */
public class ClickSeekBar extends SeekBar {

    public ClickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnClickSeekListener {
    }
}
