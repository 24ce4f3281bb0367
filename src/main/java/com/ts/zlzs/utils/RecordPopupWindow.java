/*
 * Drives the popup shown while a voice message is being recorded. doTouchActionDown or
 * makeRecorderPopWindow inflates the layout once, then creates and shows a fresh square window,
 * starting on the loading panel. Callers then switch it among the amplitude, too-short tips, info
 * and cancel panels. Each switch shows one panel, hides the rest and marks popupShown.
 * startStopRecorderHandler dismisses the window after 800 ms, showAmplitule delays the move to the
 * amplitude panel, and releaseResource tears everything down.
 */
package com.ts.zlzs.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ts.zlzs.R;

public class RecordPopupWindow {
    /**
     * Set false when a new window opens on its loading panel, and true once any setter shows the
     * amplitude, tips, info or cancel panel.
     */
    public boolean popupShown;
    /**
     * Message 0 dismisses the popup if it is still showing. Built with the no-argument
     * constructor, this handler is bound to the looper of the thread that creates this object.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    if (popupWindow != null && popupWindow.isShowing())
                        popupWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    ImageView amplitudeImage = null;
    TextView tipsText = null;
    TextView infoText = null;
    LinearLayout tooShortLayout = null;
    LinearLayout infoLayout = null;
    LinearLayout cancelLayout = null;
    LinearLayout amplitudeLayout = null;
    PopupWindow popupWindow = null;
    View popupView = null;
    Activity activity = null;
    int screenWidth = 0;
    int screenHeight = 0;
    ProgressBar progressBar = null;
    int popupSize;
    Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            popupWindow.dismiss();
        }
    };

    /**
     * Delivers amplitudeTask, which switches the popup to the amplitude panel after the delay
     * given to showAmplitule.
     */
    Handler amplitudeHandler = new Handler();
    Runnable amplitudeTask = new Runnable() {
        @Override
        public void run() {
            setPopWindowAmplituleLayoutVisible();
        }
    };

    public RecordPopupWindow(Activity activity) {
        this.activity = activity;
    }

    /**
     * Removing pending message 0 first keeps a single scheduled dismissal, so repeated calls
     * restart the 800 ms countdown instead of stacking.
     */
    public void startStopRecorderHandler() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 800);
    }

    //创建弹出窗口
    @SuppressLint("InflateParams")
    public void makeRecorderPopWindow(View view, int minSize) {

        // Dismiss the old window before the field is replaced, since every call creates a new
        // PopupWindow.
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        // Views and screen metrics are looked up only on the first call; later windows reuse them
        // and wrap the same popupView.
        if (popupView == null) {
            //获取自定义布局文件
            popupView = LayoutInflater.from(activity).inflate(R.layout.view_voice_popwindow_recorder_layout, null);

            tipsText = (TextView) popupView.findViewById(R.id.tv_tips);
            infoText = (TextView) popupView.findViewById(R.id.tv_info);
            amplitudeImage = (ImageView) popupView.findViewById(R.id.view_voice_popwindow_voice_amplitude);

            amplitudeLayout = (LinearLayout) popupView.findViewById(R.id.view_voice_popwindow_voice_amplitude_layout);
            tooShortLayout = (LinearLayout) popupView.findViewById(R.id.view_voice_popwindow_voice_too_sort_layout);
            infoLayout = (LinearLayout) popupView.findViewById(R.id.view_voice_popwindow_voice_info_layout);
            cancelLayout = (LinearLayout) popupView.findViewById(R.id.view_voice_popwindow_voice_cancle_layout);
            progressBar = (ProgressBar) popupView.findViewById(R.id.view_voice_popwindow_progressbar);

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            // Half the screen width, e.g. 540 on a 1080-pixel-wide screen.
            popupSize = screenWidth >> 1;
        }
        // When minSize exceeds the screen width, the popup is a square half the screen width;
        // otherwise it is a square half of minSize. For example, width 1080 and minSize 800 give a
        // 400-pixel square.
        if (screenWidth < minSize) {
            popupWindow = new PopupWindow(popupView, popupSize, popupSize); //设置弹出窗口的尺寸，固定死大小
        } else {
            popupWindow = new PopupWindow(popupView, minSize >> 1, minSize >> 1);
        }

        // The popup itself takes no touch events.
        popupWindow.setTouchable(false);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (screenWidth < minSize) {
            // Shift binds looser than subtraction, so the y offset is (minSize - popupSize) / 2.
            // For example, popupSize 540 and minSize 1920 give offsets 270 and 690 from the anchor
            // view.
            popupWindow.showAsDropDown(view, popupSize >> 1, minSize - popupSize >> 1);
        } else {
            // With width 1080, minSize 800 and popupSize 540, x is (1080 - 400) / 2 = 340 and y is
            // (800 - 540) / 2 = 130.
            popupWindow.showAsDropDown(view, (screenWidth - (minSize >> 1)) >> 1, minSize - popupSize >> 1);//需要在这里指定PopupWindow的位置x,y
        }

        // A new window always starts on the loading panel with popupShown false.
        popupShown = false;
        showLoadingLayout();
    }

    /**
     * Like the other panel setters, shows exactly one of the five panels and hides the rest.
     */
    public void setTipsVisible(String text) {
        popupShown = true;
        tipsText.setText(text);
        tooShortLayout.setVisibility(View.VISIBLE);
        cancelLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        amplitudeLayout.setVisibility(View.GONE);
    }

    public void setInfoVisible(String text) {
        popupShown = true;
        infoText.setText(text);
        tooShortLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        amplitudeLayout.setVisibility(View.GONE);
    }

    public void setPopWindowCancleLayoutVisible() {
        popupShown = true;
        progressBar.setVisibility(View.GONE);
        amplitudeLayout.setVisibility(View.GONE);
        tooShortLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.VISIBLE);

    }

    public void setPopWindowAmplituleLayoutVisible() {
        popupShown = true;
        // Acts only when the amplitude panel is hidden, so repeated calls leave an already shown
        // amplitude panel as it is.
        if (amplitudeLayout.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.GONE);
            tooShortLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.GONE);
            amplitudeLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The task stays pending until it runs or releaseResource removes it; calling again before
     * then queues a second run.
     */
    public void showAmplitule(int duration) {
        amplitudeHandler.postDelayed(amplitudeTask, duration);
    }

    public void doTouchActionDown(View view, int minSize) {
        makeRecorderPopWindow(view, minSize);
    }

    private void showLoadingLayout() {
        progressBar.setVisibility(View.VISIBLE);
        amplitudeLayout.setVisibility(View.GONE);
        tooShortLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);

    }

    /**
     * Returns a View visibility constant; VISIBLE means the popup is still on its loading panel.
     */
    public int getPopWindowProgressBarVisible() {
        return progressBar.getVisibility();
    }

    public void updatePopwindowImage(long durationIndex) {
        // Buckets the index in tens: 0-9 gives level 1, 10-29 level 2, 30-49 level 3, and so on up
        // to 110-119 for level 7. For example, 47 falls in bucket 4 and shows ic_voice_amp3.
        // Values of 120 or more keep the current image.
        switch ((int) (durationIndex / 10)) {
            case 0:
                amplitudeImage.setBackgroundResource(R.drawable.ic_voice_amp1);
                break;

            case 1:
            case 2:
                amplitudeImage.setBackgroundResource(R.drawable.ic_voice_amp2);
                break;

            case 3:
            case 4:
                amplitudeImage.setBackgroundResource(R.drawable.ic_voice_amp3);
                break;

            case 5:
            case 6:
                amplitudeImage.setBackgroundResource(R.drawable.ic_voice_amp4);
                break;

            case 7:
            case 8:
                amplitudeImage.setBackgroundResource(R.drawable.ic_voice_amp5);
                break;

            case 9:
            case 10:
                amplitudeImage.setBackgroundResource(R.drawable.ic_voice_amp6);
                break;

            case 11:
                amplitudeImage.setBackgroundResource(R.drawable.ic_voice_amp7);
                break;
        }
    }

    /**
     * Dismisses the window, drops pending callbacks, and clears the view, activity and handler
     * references. The object can't be reused afterwards, because every other method uses these
     * fields.
     */
    public void releaseResource() {

        if (popupWindow.isShowing())
            popupWindow.dismiss();
        handler.removeCallbacks(dismissTask);
        amplitudeHandler.removeCallbacks(amplitudeTask);

        amplitudeImage = null;
        amplitudeLayout = null;
        tooShortLayout = null;
        progressBar = null;
        popupWindow = null;
        popupView = null;
        activity = null;
        handler = null;
        tipsText = null;
        infoText = null;
        cancelLayout = null;
        infoLayout = null;

    }

}
