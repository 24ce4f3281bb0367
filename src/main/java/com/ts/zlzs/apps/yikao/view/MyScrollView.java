/*
 * ScrollView that records where a touch starts and, when the finger lifts, calls a swipe listener
 * if it moved more than 60 pixels along either axis. Every event still goes to normal ScrollView
 * handling, so scrolling is unaffected.
 */
package com.ts.zlzs.apps.yikao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {


	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private SwipeListener swipeListener;
	public void setOnSwipeListener(SwipeListener listener){
		this.swipeListener = listener;
	}
	
  float downX=0, downY=0;
  @Override 
  public boolean dispatchTouchEvent(MotionEvent ev) { 
      switch(ev.getAction()){ 
          case MotionEvent.ACTION_DOWN: 
              downX = ev.getX(); 
              downY = ev.getY(); 
              break; 
          case MotionEvent.ACTION_MOVE: 
              break; 
          // Example: down at (100,100) and up at (170,110) gives dx = 70 > 60, so onSwipe fires. A
          // listener must already be set, because no null check guards the call.
          case MotionEvent.ACTION_UP: 
              // 抬起时任一方向移动超过 60 像素即视为滑动
              if(Math.abs(ev.getX()-downX)>60 || Math.abs(ev.getY()-downY)>60){ 
            	  swipeListener.onSwipe();
              } 
          case MotionEvent.ACTION_CANCEL: 
              break; 
      } 
      // Returning the base result keeps normal scrolling and child touch handling, whatever the
      // swipe check decided.
      return super.dispatchTouchEvent(ev); 
  } 
  
  public static interface SwipeListener{
	  public void onSwipe();
  }
}
