/*
 * Shows a full-screen player for the track in application.voiceList whose voice url matches
 * application.currentVoiceUrl, without playing any audio itself. It talks to playback only through
 * local broadcasts on the "intent_action_voice_play_changed" action. Play, previous, next and seek
 * send "action_play" or "action_seekto" commands, and statusReceiver applies incoming "status_*"
 * updates to the seek bar, the time labels and the blue or gray play state. Previous and next
 * change application.currentVoiceUrl before they broadcast. The content appears through a circular
 * reveal from the play button and leaves through the reverse shrink before the activity finishes.
 */
package com.ts.zlzs.ui.doctormusic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.catalog.Album;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.utils.circleanim.CircularRevealUtil;
import com.ts.zlzs.views.StatusBarTintHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Locale;

public class DocMusicPlayerAcitivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener{

    private View baseLayout;
    private View rootLayout;

    private TextView startTimeText;
    private ImageView previousButton;
    private ImageView playButton;
    private ImageView nextButton;
    private TextView lastTimeText;
    private ImageView coverImage;
    /**
     * Declared here, this field hides the inherited titleText, so in this class it always refers
     * to the track title view found in setViews.
     */
    private TextView titleText;
    private SeekBar seekBar;
    private Group group;

    /**
     * Colours for the time labels while playing (blue) or stopped (gray); they are loaded in
     * initVariable and applied by updatePlayState.
     */
    private int blueColor;
    private int grayColor;

    /**
     * Reused buffer for the play button's hit rect, whose centre is the centre of the reveal in
     * both directions.
     */
    private Rect playButtonRect = new Rect();

    /**
     * Added to the reveal's y centre; it is set only by initStatusBar on KitKat and later and
     * otherwise stays 0.
     */
    private int statusBarHeight;
    /**
     * Time of the last accepted play tap, used for the debounce in handleTitleClick; it starts at
     * 0, so the first tap always passes.
     */
    private long lastClickTime;
    /**
     * Detail page of the current track, opened by the info button; it stays null when no track
     * matches.
     */
    private String infoUrl;
    private String coverUrl;
    /**
     * Loading, an empty url and a failure all show the default cover; images are cached in memory
     * and on disk and decoded as RGB_565.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_music_player_cover_default)
            .showImageForEmptyUri(R.drawable.ic_music_player_cover_default)
            .showImageOnFail(R.drawable.ic_music_player_cover_default)
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_docmusic_player_layout);

        setViews();
        setupEnterTransition();
        // The receiver listens on the same action this screen uses for its own commands, so it
        // also gets "action_play" and "action_seekto"; those match no status branch and are
        // ignored.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                statusReceiver, new IntentFilter("intent_action_voice_play_changed"));
        // The start state comes from the application's shared playStatus; any value other than
        // "status_play" shows the stopped look.
        updatePlayState("status_play".equals(application.playStatus));
        int progress = getIntent().getIntExtra("progress",0);
        int duration = getIntent().getIntExtra("duration",0);
        Logger.i("doc music player progress = "+progress+"   duration = "+duration);
        // The bar max is the duration in milliseconds, so progress is in milliseconds too:
        // progress 65 000 of 200 000 shows "01:05" and "03:20".
        seekBar.setMax(duration);
        seekBar.setProgress(progress);
        startTimeText.setText(formatTime(progress / 1000));
        lastTimeText.setText(formatTime(duration / 1000));

        List<Album.Track> tracks = application.voiceList;

        // The first track whose voice url equals currentVoiceUrl supplies the cover, info url and
        // title; if none matches, they keep their layout defaults and infoUrl stays null.
        for (Album.Track track :tracks){
            if (track.getVoice_url().equals(application.currentVoiceUrl)){
                coverUrl = track.getCover();
                if (!TextUtils.isEmpty(coverUrl)) {
                    ImageLoader.getInstance().displayImage(coverUrl, coverImage, imageOptions);
                }
                infoUrl = track.getInfoUrl();
                titleText.setText(track.getTitle());
                break;
            }
        }
    }

    @Override
    protected void initStatusBar() {
        // On KitKat and later the status bar turns translucent with a white tint, and its height
        // is kept to shift the reveal centre down by that amount.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarTintHelper tintHelper = new StatusBarTintHelper(this);
            tintHelper.setStatusBarTintEnabled(true);
            tintHelper.setStatusBarTintColor(ContextCompat.getColor(this, R.color.white));
            statusBarHeight = tintHelper.getConfig().getStatusBarHeight();
        }
    }

    @Override
    protected void initVariable() {
        blueColor = getResources().getColor(R.color.color_blue_368ecc);
        grayColor = getResources().getColor(R.color.color_gray_text_888888);
    }

    @Override
    protected void setTitleViews() {
        // The base title bar is hidden; this layout brings its own back button.
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        // Back, info, cover, play, previous and next all use this activity as click listener;
        // their ids are matched in handleTitleClick.
        findViewById(R.id.act_docmusic_player_iv_back).setOnClickListener(this);
        baseLayout = findViewById(R.id.base_layout);
        rootLayout = findViewById(R.id.act_music_player_layout_root);
        group = (Group) findViewById(R.id.act_docmusic_player_group);
        titleText = (TextView) findViewById(R.id.act_docmusic_player_tv_title);
        startTimeText = (TextView) findViewById(R.id.act_docmusic_player_tv_starttime);
        lastTimeText = (TextView) findViewById(R.id.act_docmusic_player_tv_lasttime);
        coverImage = (ImageView) findViewById(R.id.act_docmusic_player_iv_cover);
        playButton = (ImageView) findViewById(R.id.act_docmusic_player_iv_play);
        previousButton = (ImageView) findViewById(R.id.act_docmusic_player_iv_previous);
        nextButton = (ImageView) findViewById(R.id.act_docmusic_player_iv_next);
        findViewById(R.id.act_docmusic_player_iv_info).setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.act_docmusic_player_seekbar);

        coverImage.setOnClickListener(this);
        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        if (id == R.id.act_docmusic_player_iv_back) {
            exitWithReveal();
        }  else if (id == R.id.act_docmusic_player_iv_cover) {
            // The cover is clickable but triggers no action.
        } else if (id == R.id.act_docmusic_player_iv_play) {
            // Ignore taps that follow the previous one too quickly.
            long currentTime = System.currentTimeMillis();
            long timeInterval = currentTime - lastClickTime;
            // A tap is accepted only when more than 510 ms have passed since the last accepted
            // one: taps at t and t+300 send one command, taps at t and t+600 send two. This branch
            // leaves the icon alone; it changes when statusReceiver gets a status.
            if (timeInterval > 500 + 10) {
                lastClickTime = currentTime;
                Intent intent = new Intent("intent_action_voice_play_changed");
                intent.putExtra("action", "action_play");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } else if (id == R.id.act_docmusic_player_iv_previous) {
            // Finds the current track's index i and, when i > 0, switches to index i − 1: with [A,
            // B, C] playing B, previous selects A. When the current track is first, the loop ends
            // without a switch and the toast shows; a null list shows nothing.
            boolean hasPrevious = false;
            if (application.voiceList != null){
                int i = 0;
                for (Album.Track track : application.voiceList){
                    if (track.getVoice_url().equals(application.currentVoiceUrl)){
                        if (i > 0) {
                            Album.Track previousTrack = application.voiceList.get(i - 1);
                            // The new url goes into the shared application state before the
                            // broadcast, which carries only the action and no track.
                            application.currentVoiceUrl = previousTrack.getVoice_url();
                            coverUrl = previousTrack.getCover();
                            if (!TextUtils.isEmpty(coverUrl)) {
                                ImageLoader.getInstance().displayImage(coverUrl, coverImage, imageOptions);
                            }
                            titleText.setText(previousTrack.getTitle());
                            infoUrl = previousTrack.getInfoUrl();
                            // Shows the playing look at once instead of waiting for a status
                            // broadcast.
                            updatePlayState(true);
                            Intent intent = new Intent("intent_action_voice_play_changed");
                            intent.putExtra("action","action_play");
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            hasPrevious = true;
                            break;
                        }
                    }
                    i++;
                }

                if (!hasPrevious){
                    ToastUtil.showToastShort(getApplicationContext(), "没有上一首了");
                }

            }
        } else if (id == R.id.act_docmusic_player_iv_next) {
            // Same search as previous, but it switches to i + 1 while that is below the list size:
            // with [A, B, C] playing C, 3 < 3 fails and the toast shows.
            boolean hasNext = false;
            if (application.voiceList != null){
                int i = 0;
                for (Album.Track track : application.voiceList){
                    if (track.getVoice_url().equals(application.currentVoiceUrl)){
                        if ((i + 1) < application.voiceList.size()) {
                            Album.Track nextTrack = application.voiceList.get(i + 1);
                            application.currentVoiceUrl = nextTrack.getVoice_url();
                            coverUrl = nextTrack.getCover();
                            if (!TextUtils.isEmpty(coverUrl)) {
                                ImageLoader.getInstance().displayImage(coverUrl, coverImage, imageOptions);
                            }
                            titleText.setText(nextTrack.getTitle());
                            infoUrl = nextTrack.getInfoUrl();
                            updatePlayState(true);
                            Intent intent = new Intent("intent_action_voice_play_changed");
                            intent.putExtra("action","action_play");
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            hasNext = true;
                            break;
                        }
                    }
                    i++;
                }

                if (!hasNext){
                    ToastUtil.showToastShort(getApplicationContext(), "没有下一首了");
                }

            }
        } else if (id == R.id.act_docmusic_player_iv_info) {
            // Without an info url the tap does nothing; otherwise an analytics event is logged and
            // the page opens in the app's web screen.
            if (!TextUtils.isEmpty(infoUrl)) {
                MobclickAgent.onEvent(this, "v953_docmusic_audio_info_click");
                ActivityNavigator.toAPPWeb(this, infoUrl, null);
            }
        }

    }

    /**
     * true gives blue labels and arrows with the pause icon, false gives gray ones with the play
     * icon; only colours and images change, not playback.
     */
    private void updatePlayState(boolean play) {
        if (play) {
            startTimeText.setTextColor(blueColor);
            lastTimeText.setTextColor(blueColor);
            previousButton.setImageResource(R.drawable.ic_player_previous_blue);
            playButton.setImageResource(R.drawable.ic_player_circle_pause);
            nextButton.setImageResource(R.drawable.ic_player_next_blue);
        } else {
            startTimeText.setTextColor(grayColor);
            lastTimeText.setTextColor(grayColor);
            previousButton.setImageResource(R.drawable.ic_player_previous_gray);
            playButton.setImageResource(R.drawable.ic_player_circle_play);
            nextButton.setImageResource(R.drawable.ic_player_next_gray);
        }
    }

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            // A seek status resets both max and progress in milliseconds, as onCreate does, and
            // shows the playing look.
            if ("status_seekto".equals(action)) {
                int progress = intent.getIntExtra("progress",0);
                int duration = intent.getIntExtra("duration",0);
                seekBar.setMax(duration);
                seekBar.setProgress(progress);
                startTimeText.setText(formatTime(progress / 1000));
                lastTimeText.setText(formatTime(duration / 1000));
                updatePlayState(true);
            } else if ("status_complete".equals(action)) {
                // On completion the elapsed label copies the total, e.g. "03:20" on both sides;
                // the seek bar stays where the last update put it.
                startTimeText.setText(lastTimeText.getText().toString());
                updatePlayState(false);
            } else if ("status_error".equals(action)) {
                // Errors and pauses both show the stopped look; any other action value is ignored.
                updatePlayState(false);
            } else if ("status_pause".equals(action)) {
                updatePlayState(false);
            } else if ("status_play".equals(action)) {
                updatePlayState(true);
            }
        }
    };

    private String formatTime(int time) {
        // Whole seconds to "mm:ss": 65 gives "01:05"; minutes are not capped, so 6000 seconds
        // gives "100:00".
        return String.format(Locale.CHINA, "%02d:%02d", time / 60, time % 60);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Undoes the registration made in onCreate; any exception is printed and ignored.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept in a field so the enter-transition callback can remove itself once its reveal has run.
     */
    private Transition.TransitionListener transitionListener;

    // Reveals the content in a circle growing out of the play button.
    private void setupEnterTransition() {
        // On Lollipop and later the reveal waits for the shared-element enter transition to end,
        // with the base background transparent until then; older versions post the same reveal to
        // run once the play button has been laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            baseLayout.setBackgroundColor(ContextCompat.getColor(
                    this, android.R.color.transparent));
            transitionListener = new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {}

                @Override
                public void onTransitionEnd(final Transition transition) {
                    // The hit rect is in the play button's parent coordinates; its centre, moved
                    // down by statusBarHeight, is the reveal centre.
                    playButton.getHitRect(playButtonRect);
                    // Starts from the button's own circle, half its width, so a 200 px wide button
                    // starts at radius 100.
                    float startRadius = playButtonRect.width() >> 1;
                    // Ends at the distance from that centre to the origin: a centre at (540, 1500)
                    // gives about 1594.
                    float endRadius = (float) Math.hypot(
                            playButtonRect.centerX(), playButtonRect.centerY());
                    Animator anim = CircularRevealUtil.createCircularReveal(baseLayout,
                            playButtonRect.centerX(), playButtonRect.centerY() + statusBarHeight,
                            startRadius, endRadius).setDuration(500L);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // When the circle starts growing, the group is shown and the root
                            // turns white, so the controls appear with it.
                            group.setVisibility(View.GONE);
                            group.setVisibility(View.VISIBLE);
                            rootLayout.setBackgroundColor(
                                    ContextCompat.getColor(DocMusicPlayerAcitivity.this, R.color.color_white_ffffff));
                        }
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Removing the listener keeps a later run of this transition from
                            // starting a second reveal.
                            transition.removeListener(transitionListener);
                        }
                    });
                    anim.start();
                }

                @Override
                public void onTransitionCancel(Transition transition) {}

                @Override
                public void onTransitionPause(Transition transition) {}

                @Override
                public void onTransitionResume(Transition transition) {}
            };
            // The overshoot interpolator makes the shared element pass its target slightly before
            // settling.
            getWindow().getSharedElementEnterTransition()
                    .addListener(transitionListener)
                    .setInterpolator(new OvershootInterpolator());
        } else {
            // Posting waits until after layout, when getHitRect returns the button's real bounds;
            // this path runs for 800 ms instead of 500.
            playButton.post(new Runnable() {
                @Override
                public void run() {
                    playButton.getHitRect(playButtonRect);

                    float startRadius = playButtonRect.width() >> 1;
                    float endRadius = (float) Math.hypot(
                            playButtonRect.centerX(), playButtonRect.centerY());

                    Animator anim = CircularRevealUtil.createCircularReveal(baseLayout,
                            playButtonRect.centerX(), playButtonRect.centerY() + statusBarHeight,
                            startRadius, endRadius).setDuration(800L);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            group.setVisibility(View.GONE);
                            group.setVisibility(View.VISIBLE);
                            rootLayout.setBackgroundColor(
                                    ContextCompat.getColor(DocMusicPlayerAcitivity.this, R.color.color_white_ffffff));
                        }
                    });
                    anim.start();
                }
            });
        }
    }

    // Shrinks the content back into the play button, then closes the screen.
    private void exitWithReveal() {
        playButton.getHitRect(playButtonRect);

        Animator anim;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the circle shrinks from the origin distance to half the button
            // width; then the group hides, the root turns transparent, and finishAfterTransition
            // lets the shared-element return transition run.
            float startRadius = (float) Math.hypot(
                    playButtonRect.centerX(), playButtonRect.centerY());
            float endRadius = playButtonRect.width() >> 1;
            anim = CircularRevealUtil.createCircularReveal(baseLayout,
                    playButtonRect.centerX(), playButtonRect.centerY() + statusBarHeight,
                    startRadius, endRadius).setDuration(500);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    group.setVisibility(View.GONE);
                    group.setVisibility(View.INVISIBLE);
                    rootLayout.setBackgroundColor(
                            ContextCompat.getColor(DocMusicPlayerAcitivity.this, android.R.color.transparent));
                    ActivityCompat.finishAfterTransition(DocMusicPlayerAcitivity.this);
                }
            });
        } else {
            // Older versions shrink to radius 0, hide the base layout and finish with the
            // library's alpha animation.
            float startRadius = (float) Math.hypot(
                    playButtonRect.centerX(), playButtonRect.centerY());
            anim = CircularRevealUtil.createCircularReveal(baseLayout,
                    playButtonRect.centerX(), playButtonRect.centerY() + statusBarHeight,
                    startRadius, 0).setDuration(500);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    baseLayout.setVisibility(View.GONE);
                    finish();
                    AnimationHelper.alphaInAndOut(DocMusicPlayerAcitivity.this);
                }
            });
        }
        anim.start();
    }

    @Override
    protected void exitWithAnimation() {
        // Any call to the base exit animation runs the circular shrink instead.
        exitWithReveal();
    }

    /**
     * Dragging changes nothing here; the command and the label update wait for release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, sends the bar position (milliseconds, since the max is the duration) as an
        // "action_seekto" command and updates the elapsed label at once: releasing at 90 500 shows
        // "01:30".
        Intent intent = new Intent("intent_action_voice_play_changed");
        intent.putExtra("action", "action_seekto");
        intent.putExtra("progress", seekBar.getProgress());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        startTimeText.setText(formatTime(seekBar.getProgress() / 1000));
    }
}
