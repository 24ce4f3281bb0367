/*
 * A Gallery with no fling scrolling. onFling always returns false, so Gallery's own fling handling
 * never starts. The constructors only pass their arguments to Gallery.
 */
package com.ts.zlzs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallery extends Gallery{

    public MyGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGallery(Context context) {
        super(context);
    }

    //重写Gallery的onFling方法，它内部判断了速度是否超过阀值
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //不处理滑动事件，直接返回false即可
        //不让系统处理滑动事件，只交给父亲处理
        return false;
    }
	
}
