/*
 * Plays a video with MediaPlayer onto a SurfaceView and overlays control bars, a buffering mask
 * and error, no-network and mobile-data panels. The MediaPlayer is built only in surfaceCreated.
 * playVideo checks the network and then calls resetPlayer on that player; when the network-check
 * attribute is set, surfaceCreated starts playback directly instead. onPrepared starts playback,
 * restores savedPosition and sizes the seek bar, while surfaceDestroyed and pauseVideo store the
 * position so a rebuilt surface resumes there. Two Timers auto-hide the controls and refresh the
 * time once a second, posting their view work through the main-thread handler. destroyVideo
 * releases the player, receiver and pending posts.
 */
package com.ts.zlzs.utils.videoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.libs.util.ToastUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.utils.videoplayer.view.ProgressWheel;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放控件
 */

@SuppressLint("NewApi")
public class JKYVideoPlayer extends FrameLayout implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The holder of this surface is handed to the MediaPlayer in surfaceCreated, so frames can
     * only be drawn while the surface exists.
     */
    private SurfaceView surfaceView; // 展示视频的载体
    private SurfaceHolder surfaceHolder;
    /**
     * Created in surfaceCreated, after any previous instance is released, and set to null by
     * stopVideo and destroyVideo; outside surfaceCreated, the methods that call into it check for
     * null first.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Milliseconds to seek to once the next prepare finishes. onPrepared applies it only when
     * greater than zero and then resets it to 0, so each value is used once; it is written by
     * playVideo's startTime, surfaceDestroyed and pauseVideo, and cleared by onCompletion and
     * destroyVideo.
     */
    private int savedPosition = 0; //保存当前播放内容的时间点(初始化为 0 从头播放)

    // 视频相关属性
    private String videoUrl; // 视频地址
    private String videoTitle; // 视频标题
    // 视图
    private RelativeLayout bottomMenu; // 底部菜单
    private ImageView playPauseButton; // 播放/暂停按钮
    private ImageView fullScreenButton; // 全屏/退出全屏按钮
    private TextView timeView; // 显示播放时间的视图
    private SeekBar seekBar; // 进度导航
    private RelativeLayout topMenu; // 顶部菜单
    private ImageView backButton; // 返回上一界面
    private TextView titleView; // 视频标题
    /**
     * Covers the video until rendering starts and again while buffering. resetViews and the
     * buffering-start info show it; render start, buffering end and the 500 ms post after prepare
     * hide it.
     */
    private RelativeLayout progressLayout; // 进度蒙版
    private LinearLayout errorLayout; // 播放错误
    private LinearLayout netLayout; // 无网络提示
    /**
     * Shown instead of playing when the active network is mobile and isMobileTipEnabled is true;
     * its continue button turns the tip off and replays.
     */
    private LinearLayout tipsLayout; // 非Wifi网络使用提示
    private TextView continueView; // 继续播放按钮
    private ProgressWheel progressWheel; // 加载圈

    /**
     * Toggled by enterFullScreen and exitFullScreen; decides whether the top menu with title and
     * back button accompanies the bottom menu.
     */
    private boolean isFullScreenMode = false; // 全屏切换标识
    /**
     * Set in onPrepared and cleared by playVideo; touches toggle the controls only while it is
     * true, so the bars cannot open before a prepare completes.
     */
    private boolean isPrepared = false; // 视频准备标识
    /**
     * Read by playVideo to register or unregister the connectivity receiver, and by the receiver
     * itself, so turning it off silences callbacks even before the next playVideo.
     */
    private boolean isNetListenEnabled = true; // 是否开启网络状态监听(默认是开启的)
    /**
     * Cast from the constructor's context, so the view must be created with an Activity context;
     * the orientation and full-screen window calls go through it.
     */
    private Activity activity; // 当前context所属的activity
    /**
     * Read from the layout attribute before initViews runs, because initViews uses it to decide
     * whether the loading wheel stays visible.
     */
    private boolean isNetCheckNeeded = false; // Surface创建时是否检查网络并开始播放(Surface重建时已给过的视频总是接着播放)
    /**
     * Once the continue button clears it, no later playVideo or surfaceCreated shows the
     * mobile-data tip again for this view.
     */
    private boolean isMobileTipEnabled = true; // 使用移动网络时是否显示流量提示 (默认显示)

    // 控制条隐藏器
    private Timer hideTimer;
    /**
     * Fires once, 5 s after the controls are shown. dismissControls cancels and nulls both the
     * timer and this task, so each showing builds a new pair.
     */
    private TimerTask hideTimerTask;
    //播放进度监听器
    private Timer progressTimer;
    /**
     * Runs only while the controls are visible, because scheduleHide starts it and dismissControls
     * stops it.
     */
    private TimerTask progressTimerTask;

    private Context context; // 上下文实例对象

    //默认X Y 坐标
    private float defaultX;
    /**
     * Position captured one second after inflation and restored on return to portrait, since
     * landscape moves the view to 0,0.
     */
    private float defaultY;

    /**
     * 屏幕方向改变回调
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int screenWidth = DensityUtil.getScreenWidth(activity);
        int screenHeight = DensityUtil.getScreenHeight(activity);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // In portrait the view spans the screen width at 16:9 with integer arithmetic, e.g. width
        // 1080 gives height 1080*9/16 = 607. It then returns to the position captured in
        // initViews.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            layoutParams.width = screenWidth;
            layoutParams.height = screenWidth * 9 / 16;
            setX(defaultX);
            setY(defaultY);
        }
        // Landscape makes the window full-screen and stretches the view over the whole screen from
        // the top-left corner. Any other orientation leaves the size alone but still reapplies the
        // params.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
            setX(0);
            setY(0);
        }
        setLayoutParams(layoutParams);
    }

    /**
     * The attributes must be read before initViews, because initViews branches on
     * isNetCheckNeeded.
     */
    public JKYVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Throws ClassCastException when the view is created with a context that is not an
        // Activity.
        activity = (Activity) this.context;
        readAttributes(context, attrs);
        initViews();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.JKYVideoPlayer);
        // Loops only over attributes actually set in the layout. Index 0 of the styleable array is
        // read as a boolean into isNetCheckNeeded, defaulting to false; any other index is
        // ignored.
        int N = typedArray.getIndexCount(); // 获取属性的个数
        for (int i = 0; i < N; i++) {
            int index = typedArray.getIndex(i);
            switch (index) {
                // 是否需要检查网络(默认不需要)
                case 0:
                    isNetCheckNeeded = typedArray.getBoolean(index, false);
                    break;
            }
        }
        // Recycled after reading, as the framework requires for TypedArray.
        typedArray.recycle();
    }

    public JKYVideoPlayer(Context context) {
        this(context, null);
    }

    public JKYVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Static, so it is shared by every instance. Timer tasks post view updates to it because Timer
     * threads may not touch views, and destroyVideo clears all of its pending messages.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
    };

    /**
     * Same object as this view, since View.inflate attaches the layout to this and returns the
     * parent; getViewById searches it.
     */
    private View rootView = null;

    /**
     * 初始化视图布局
     */
    private void initViews() {
        rootView = View.inflate(context, R.layout.view_jky_player, this);
        bottomMenu = (RelativeLayout) rootView.findViewById(R.id.view_jky_player_rlay_bottom_menu);
        surfaceView = (SurfaceView) rootView.findViewById(R.id.view_jky_palyer_surfaceView);
        playPauseButton = (ImageView) rootView.findViewById(R.id.view_jky_player_iv_play_pause);
        fullScreenButton = (ImageView) rootView.findViewById(R.id.view_jky_player_iv_fullScreen);
        timeView = (TextView) rootView.findViewById(R.id.view_jky_player_tv_time);
        seekBar = (SeekBar) rootView.findViewById(R.id.view_jky_player_seekBar);
        backButton = (ImageView) rootView.findViewById(R.id.view_jky_player_iv_back);
        titleView = (TextView) rootView.findViewById(R.id.view_jky_player_tv_title);
        topMenu = (RelativeLayout) rootView.findViewById(R.id.view_jky_player_rlay_top_menu);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.view_jky_player_rlay_progress);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.view_jky_player_ll_error);
        netLayout = (LinearLayout) rootView.findViewById(R.id.view_jky_player_lay_net);
        tipsLayout = (LinearLayout) rootView.findViewById(R.id.view_jky_player_lay_tips);
        continueView = (TextView) rootView.findViewById(R.id.view_jky_player_tv_continue);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.view_jky_player_progressBar);

        //设置监听
        seekBar.setOnSeekBarChangeListener(this); // 进度条监听
        playPauseButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
        netLayout.setOnClickListener(this);
        continueView.setOnClickListener(this);

        // Starts in the loading state: both bars hidden, mask and wheel shown.
        resetViews(); // 重置视图

        // When the layout does not ask for a network check, the wheel made visible by resetViews
        // is hidden again.
        if (!isNetCheckNeeded) {
            progressWheel.setVisibility(GONE);
        }

        // Only registers the surface callback; player creation waits for surfaceCreated.
        initSurface(); // 初始化SurfaceView

        // getX and getY are read one second later rather than now, because the view has not been
        // laid out yet during construction.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                defaultX = getX();
                defaultY = getY();
            }
        }, 1000);
    }

    /**
     * 重置布局
     */
    private void resetViews() {
        bottomMenu.setVisibility(GONE);
        topMenu.setVisibility(GONE);
        progressLayout.setVisibility(VISIBLE);
        progressWheel.setVisibility(VISIBLE);
        errorLayout.setVisibility(GONE);
        netLayout.setVisibility(GONE);
        // Refreshes the title; in full screen this also shows the top bar even while the bottom
        // bar stays hidden.
        updateTitle();
    }

    /**
     * 初始化SurfaceView
     */
    private void initSurface() {
        surfaceHolder = surfaceView.getHolder();
        // Keeps the screen on while the surface is shown.
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.addCallback(this);
    }

    /**
     * 更新标题
     */
    private void updateTitle() {
        titleView.setText(videoTitle);
        if (isFullScreenMode) {
            topMenu.setVisibility(VISIBLE);
        } else {
            topMenu.setVisibility(GONE);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_jky_player_iv_play_pause) {
            // Pressing before any player exists does nothing. The icon shows the action the next
            // press will take.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseButton.setImageResource(R.drawable.ic_player_play);
                } else {
                    mediaPlayer.start();
                    playPauseButton.setImageResource(R.drawable.ic_player_pause);
                }
            }
        } else if (id == R.id.view_jky_player_iv_fullScreen) {
            if (isFullScreenMode) {
                exitFullScreen();
            } else {
                enterFullScreen();
            }
        } else if (id == R.id.view_jky_player_iv_back) {
            exitFullScreen();
        } else if (id == R.id.view_jky_player_ll_error || id == R.id.view_jky_player_lay_net) {
            playVideo(videoUrl, videoTitle, 0);
        } else if (id == R.id.view_jky_player_tv_continue) {
            // Disabling the tip first lets the mobile-network check in playVideo pass on this and
            // every later play.
            isMobileTipEnabled = false;
            playVideo(videoUrl, videoTitle, 0);
        }
    }

    /**
     * 控制条开启、关闭切换
     */
    private void toggleControls() {
        // Showing the bars schedules their hide after 5 s and starts the time refresh. A tap while
        // they show hides them at once and stops both timers. The top menu joins only in full
        // screen.
        if (bottomMenu.getVisibility() == GONE) {
            scheduleHide();
            bottomMenu.setVisibility(VISIBLE);
            if (isFullScreenMode) {
                topMenu.setVisibility(VISIBLE);
            }
        } else {
            dismissControls(true);
        }
    }

    /**
     * 隐藏控制条
     */
    private void hideControlBars() {
        topMenu.setVisibility(GONE);
        bottomMenu.setVisibility(GONE);
    }

    /**
     * 播放失败
     */
    private void showError() {
        // Each of the three overlay methods shows its own panel and hides the other two plus the
        // loading wheel, so at most one overlay is visible after any of them.
        progressWheel.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        netLayout.setVisibility(View.GONE);
        tipsLayout.setVisibility(View.GONE);
    }

    /**
     * 展示网络错误
     */
    private void showNetLayout() {
        netLayout.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        tipsLayout.setVisibility(View.GONE);
    }

    /**
     * 展示使用流量提示
     */
    private void showTips() {
        progressWheel.setVisibility(View.GONE);
        tipsLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        netLayout.setVisibility(View.GONE);
    }

    /**
     * 进入全屏模式
     */
    private void enterFullScreen() {
        // Only requests landscape; the actual resize happens in onConfigurationChanged when the
        // rotation arrives. The top menu appears now only if the bottom bar is already visible.
        isFullScreenMode = true;
        ((Activity) context)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (bottomMenu.getVisibility() == View.VISIBLE) {
            topMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 退出全屏模式
     */
    private void exitFullScreen() {
        // Requests portrait and hides the top menu; the back button in the top menu also ends
        // here, so it leaves full screen rather than the screen.
        isFullScreenMode = false;
        ((Activity) context)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        topMenu.setVisibility(View.GONE);
    }

    /**
     * 启动播放实时监听
     */
    private void startProgressTimer() {
        //播放进度计时器
        progressTimer = new Timer();
        // Each tick runs on the Timer thread and posts to the main handler. There it writes
        // "current / total" and moves the seek bar, whose maximum onPrepared set to the duration
        // in ms.
        progressTimerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            // 视频当前播放时间
                            String videoCurrnetTime = TimeUtil.converLongTimeToStr(mediaPlayer
                                    .getCurrentPosition());
                            // 视频总时间
                            String videoTotalTime = TimeUtil.converLongTimeToStr(mediaPlayer
                                    .getDuration());
                            timeView.setText(String.valueOf(videoCurrnetTime + " / "
                                    + videoTotalTime));
                            // 视频当前播放位置
                            int progress = mediaPlayer.getCurrentPosition();
                            seekBar.setProgress(progress);
                        }
                    }
                });
            }
        };
        // First tick runs immediately, then one every 1000 ms until stopProgressTimer cancels it.
        progressTimer.schedule(progressTimerTask, 0, 1000);
    }

    /**
     * 关闭实时播放监听
     */
    private void stopProgressTimer() {
        // Both are cancelled and nulled because a cancelled Timer cannot schedule again;
        // startProgressTimer then builds fresh ones.
        if (progressTimer != null && progressTimerTask != null) {
            progressTimer.cancel();
            progressTimerTask.cancel();
            progressTimer = null;
            progressTimerTask = null;
        }
    }

    /**
     * 控制条延期隐藏
     */
    private void scheduleHide() {
        // 5s后执行隐藏任务
        hideTimer = new Timer();
        // Runs on the Timer thread, hence dismissControls(false), which posts the hiding to the
        // main thread.
        hideTimerTask = new TimerTask() {
            @Override
            public void run() {
                dismissControls(false);
            }
        };
        // One-shot after 5000 ms. The progress timer starts alongside, so the time display updates
        // only while the bars show.
        hideTimer.schedule(hideTimerTask, 5000);
        startProgressTimer();
    }

    /**
     * 关闭控制条
     */
    private void dismissControls(boolean now) {
        // Callers on the main thread pass true; the timer path passes false, so its view changes
        // are posted instead.
        if (now) {
            hideControlBars();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideControlBars();
                }
            });
        }
        // Cancelling here also covers a manual hide before the 5 s pass, so the stale task cannot
        // fire later.
        if (hideTimer != null && hideTimerTask != null) {
            hideTimer.cancel();
            hideTimerTask.cancel();
            hideTimer = null;
            hideTimerTask = null;
        }
        stopProgressTimer();
    }

    /**
     * SeekBar 监听事件
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks apply only while playing. The target is capped 5000 ms before the end: with max
        // 60000, a release at 58000 seeks to 55000, and a release at 30000 seeks to 30000.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int tempMax = seekBar.getMax() - 5000;
            if (seekBar.getProgress() < tempMax) {
                mediaPlayer.seekTo(seekBar.getProgress());
            } else {
                mediaPlayer.seekTo(tempMax);
            }
        }
    }

    /**
     * SurfaceView 监听事件
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A surface rebuilt after destruction gets a fresh player. The old one is released first,
        // and its presence marks this call as a rebuild.
        MediaPlayer oldPlayer = mediaPlayer; // Surface重建时旧的播放器先释放
        if (oldPlayer != null) {
            oldPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        // Sound goes to the music stream; this view handles completion, prepare, error and
        // buffering callbacks.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDisplay(holder);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Info events drive the mask: it hides on first rendered frame and buffering end
                // and shows on buffering start. Returning false leaves the events otherwise
                // unhandled.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        progressLayout.setVisibility(GONE);
                        progressWheel.setVisibility(GONE);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        progressLayout.setVisibility(VISIBLE);
                        progressWheel.setVisibility(VISIBLE);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        progressLayout.setVisibility(GONE);
                        progressWheel.setVisibility(GONE);
                        break;
                }
                return false;
            }
        });
        // With the network-check attribute, the surface itself starts the URL given to
        // setDataSource, using the same no-network and mobile-tip checks as playVideo. Non-http
        // URLs never reach the no-network panel.
        if (isNetCheckNeeded) {
            if (!isNetworkAvailable(context) && videoUrl.startsWith("http")) {
                ToastUtil.showToastShort(context, "当前网络不可用,检查网络设置");
                showNetLayout();
            } else if (isMobileNetwork(context) && isMobileTipEnabled) {
                showTips();
            } else {
                // An IOException from setDataSource is only printed; onPrepared arrives later if
                // prepareAsync succeeds.
                try {
                    mediaPlayer.setDataSource(videoUrl);
                    mediaPlayer.prepareAsync(); // prepare完成后会回调onPrepared()方法
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (oldPlayer != null && !TextUtils.isEmpty(videoUrl)) {
            resetPlayer(); // 重建的播放器接着播放, onPrepared()中回到savedPosition
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The position is saved before pausing, so the player rebuilt in surfaceCreated seeks back
        // to it in onPrepared; pauseVideo then records it again.
        if (mediaPlayer != null) {
            // 保存当前currentPosition值,在onPrepared()方法中调用seekTo(currentPosition)
            savedPosition = mediaPlayer.getCurrentPosition();
        }
        dismissControls(true);
        pauseVideo();
    }

    /**
     * MediaPlayer 监听事件
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Position reset so a replay starts at the beginning; the host listener is told after the
        // view's own state is reset.
        playPauseButton.setImageResource(R.drawable.ic_player_play);
        dismissControls(true);
        savedPosition = 0;
        if (completionListener != null) {
            completionListener.onCompletion(mediaPlayer);
        }
    }

    /**
     * 停止播放视频
     */
    public void stopVideo() {
        // After this, resetPlayer only shows a toast until surfaceCreated builds a new player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 缓冲进度回调
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int bufferingProgress) {
        // 计算当前缓冲进度百分比
        if (bufferingProgress >= 0 && bufferingProgress <= 100) {
            // Converts a percentage to ms on the seek bar's scale, e.g. duration 200000 ms at 40
            // gives 80000. Values outside 0–100 are ignored.
            int bufferingPercentage = mediaPlayer.getDuration()
                    * bufferingProgress / 100;
            seekBar.setSecondaryProgress(bufferingPercentage);
        }
    }

    /**
     * MediaPlayer监听异常
     * what 为 -38 时不显示错误界面
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Errors whose what equals -38 are swallowed silently; every other error shows the error
        // panel. Returning true marks the error handled, so MediaPlayer does not follow it with
        // onCompletion.
        if (what != -38) {
            showError();
        }
        return true;
    }

    /**
     * 准备完成 视频可以开始 Play
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Starts before seeking, so a restored position plays from there; clearing savedPosition
        // ensures it is applied once.
        mediaPlayer.start();
        isPrepared = true;
        // 恢复播放内容位置
        if (savedPosition > 0) {
            mediaPlayer.seekTo(savedPosition);
            savedPosition = 0;
        }
        // 更新进度条最大值
        seekBar.setMax(mediaPlayer.getDuration());
        playPauseButton.setImageResource(R.drawable.ic_player_pause);
        // 更新播放时间
        String currentTime = TimeUtil.converLongTimeToStr(mediaPlayer
                .getCurrentPosition());
        String totalTime = TimeUtil.converLongTimeToStr(mediaPlayer
                .getDuration());
        timeView.setText(String.valueOf(currentTime + "/" + totalTime));

        // After 500 ms the controls open, starting the hide and progress timers, and the mask is
        // removed.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleControls();
                progressLayout.setVisibility(GONE);
            }
        }, 500);
    }

    /**
     * 手势监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Controls ignore touches until prepared. Returning false means the view does not claim
        // the gesture, so it only gets each touch's down event and toggles once per touch.
        if (isPrepared) {
            toggleControls();
        }
        return false;
    }

    //----------------------------------------------------------------------//
    //----------------------------播放器 状态---------------------------------//
    //----------------------------------------------------------------------//

    // 设置视频地址和标题
    public void setDataSource(String videoUrl, String videoTitle) {
        // Stores the URL and title without starting playback. surfaceCreated reads them when the
        // network-check attribute is set.
        this.videoUrl = videoUrl;
        this.videoTitle = videoTitle;
    }

    // 设置返回按钮图标
    public void setBackImage(int id) {
        backButton.setImageResource(id);
    }

    // 播放视频
    public void playVideo(String videoUrl, String videoTitle) {
        playVideo(videoUrl, videoTitle, 0);
    }

    // 播放视频（指定开始时间）
    public void playVideo(String videoUrl, String videoTitle, int startTime) {
        // Panels are cleared first. An empty URL shows the no-network panel and a toast, and
        // returns before any stored state changes.
        tipsLayout.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
        netLayout.setVisibility(GONE);

        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtil.showToastShort(context, "当前网络不可用,检查网络设置");
            showNetLayout();
            return;
        }

        // Hides the controls and stops both timers before the source changes.
        dismissControls(true);

        this.videoUrl = videoUrl;
        this.videoTitle = videoTitle;
        // startTime in ms becomes the seek target applied in onPrepared; 0 plays from the start.
        this.savedPosition = startTime;
        isPrepared = false;

        // Only URLs starting with http need a network, so local paths skip this check. On mobile
        // data with the tip enabled it stops at the tip panel and leaves the player untouched
        // until the continue button calls back in.
        if (!isNetworkAvailable(context) && videoUrl.startsWith("http")) {
            ToastUtil.showToastShort(context, "当前网络不可用,检查网络设置");
            showNetLayout();
            return;
        } else {
            if (isMobileNetwork(context) && isMobileTipEnabled) {
                showTips();
                return;
            }
        }

        // The existing player switches source and prepares, while the views return to the loading
        // state.
        resetPlayer();
        resetViews();

        // Receiver registration follows isNetListenEnabled on each play.
        if (isNetListenEnabled) {
            registerNetReceiver();
        } else {
            unregisterNetReceiver();
        }
    }

    //重置播放器
    private void resetPlayer() {
        // Pauses and stops the player only when it is playing, then resets it, sets the stored URL
        // and prepares asynchronously; onPrepared finishes the start. Exceptions are only printed.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(videoUrl);
                mediaPlayer.prepareAsync();
            } else {
                // Before surfaceCreated, or after a release, only this toast appears and nothing
                // is prepared.
                Toast.makeText(context, "播放器初始化失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 开始播放视频
    public void startVideo() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            playPauseButton.setImageResource(R.drawable.ic_player_pause);
        }
    }

    // 暂停播放视频
    public void pauseVideo() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.ic_player_play);
            // Recording the position here lets a rebuilt surface or a later prepare resume from
            // the pause point.
            savedPosition = mediaPlayer.getCurrentPosition();
        }
    }

    // 切换成竖屏
    public void setOrientationPortrait() {
        exitFullScreen();
    }

    // 切换成横屏
    public void setOrientationLandscape() {
        enterFullScreen();
    }

    // 是否监听网络（默认开启）
    public void setIsNeedNetChangeListen(boolean isOpen) {
        isNetListenEnabled = isOpen;
    }

    // 判断当前是否是全屏
    public boolean isFullScreen() {
        return isFullScreenMode;
    }

    // 当前已播放时间
    public int getVideoCurrentPosition() {
        // Returns 0 when no player exists, e.g. before the surface is created or after
        // destroyVideo.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    // 视频总时间
    public int getVideoTotalDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    // 获取播放器本身
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }


    /**
     * 销毁播放器--------一定要调用
     */
    public void destroyVideo() {
        // Must be called when the host finishes, because the receiver is registered on the context
        // and delayed posts would otherwise still run against this view.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        surfaceHolder = null;
        surfaceView = null;
        savedPosition = 0;
        unregisterNetReceiver();
        clearListeners();
        stopProgressTimer();
        // Clears every pending runnable on the shared handler, including the delayed controls
        // toggle and the position capture.
        mainHandler.removeCallbacksAndMessages(null);
    }

    // 监听广播内部类
    public class NetChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards changes only when a listener is set and listening is on. An available
            // network that is neither Wi-Fi nor mobile triggers no callback, and the current
            // player, possibly null, is passed through.
            if (netChangeListener != null && isNetListenEnabled) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager
                        .getActiveNetworkInfo();
                if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                    if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // NET isWifiAvailable
                        netChangeListener.onWifi(mediaPlayer);
                    } else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // NET isMobileAvailable
                        netChangeListener.onMobile(mediaPlayer);
                    }
                } else {
                    // NO AVAILABLE
                    netChangeListener.onNoAvailable(mediaPlayer);
                }
            }
        }
    }

    private NetChangeReceiver netChangeReceiver;

    private void registerNetReceiver() {
        // The null guard keeps repeated playVideo calls from registering twice;
        // unregisterNetReceiver nulls the field so it can be registered again.
        if (netChangeReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            netChangeReceiver = new NetChangeReceiver();
            context.registerReceiver(netChangeReceiver, filter);
        }
    }

    private void unregisterNetReceiver() {
        if (netChangeReceiver != null) {
            context.unregisterReceiver(netChangeReceiver);
            netChangeReceiver = null;
        }
    }

    /**
     * 清除所有监听器
     */
    private void clearListeners() {
        // Run from destroyVideo so the host's network and created callbacks are no longer
        // reachable from this view.
        if (netChangeListener != null) {
            netChangeListener = null;
        }
        if (playerCreatedListener != null) {
            playerCreatedListener = null;
        }
    }


    //----------------------------------------------------------------------//
    //-----------------------------播放器 监听---------------------------------//
    //----------------------------------------------------------------------//
    private PlayerCreatedListener playerCreatedListener;

    public interface PlayerCreatedListener {
        void onPlayerCreated(String videoUrl, String videoTitle);
    }

    private CompletionListener completionListener;

    /**
     * Invoked from onCompletion after the view has hidden its controls and reset the saved
     * position.
     */
    public interface CompletionListener {
        void onCompletion(MediaPlayer mediaPlayer);
    }

    // 播放视频监听
    public void setOnPlayerCreatedListener(PlayerCreatedListener listener) {
        this.playerCreatedListener = listener;
    }

    /**
     * Looks up a child inside the inflated player layout, letting hosts reach its views by id.
     */
    public View getViewById(int id) {
        return rootView.findViewById(id);
    }

    // 隐藏全屏按钮
    public void setHidIvFullScreen() {
        fullScreenButton.setVisibility(View.GONE);
    }

    // 播放完毕监听
    public void setOnCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    private NetChangeListener netChangeListener; // 网络类型变化接口

    // 网络变化监听
    public void setOnNetChangeListener(NetChangeListener netChangeCallBack) {
        this.netChangeListener = netChangeCallBack;
    }

    /**
     * Each broadcast calls at most one of these: onWifi or onMobile for an available network of
     * that type, onNoAvailable when no network is available.
     */
    public interface NetChangeListener {
        void onWifi(MediaPlayer mediaPlayer);

        void onMobile(MediaPlayer mediaPlayer);

        void onNoAvailable(MediaPlayer mediaPlayer);
    }


    //----------------------------------------------------------------------//
    //-----------------------------播放器 网络工具---------------------------------//
    //----------------------------------------------------------------------//
    private static ConnectivityManager connectivityManager = null;

    /**
     * Cached in a static field from the first context passed; later contexts reuse that manager.
     */
    private static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager;
    }

    /**
     * False for a null context or when there is no active network; otherwise reports whether the
     * active network is available.
     */
    private boolean isNetworkAvailable(Context context) {
        boolean flag = false;
        if (context != null) {
            NetworkInfo networkInfo = getConnectivityManager(context)
                    .getActiveNetworkInfo();
            if (networkInfo != null) {
                flag = networkInfo.isAvailable();
            }
        }
        return flag;
    }

    /**
     * True only when an active network exists and its type is mobile.
     */
    private boolean isMobileNetwork(Context context) {
        boolean flag = false;
        if (context != null) {
            NetworkInfo networkInfo = getConnectivityManager(context)
                    .getActiveNetworkInfo();
            if (networkInfo != null
                    && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                flag = true;
            }
        }
        return flag;
    }
}
