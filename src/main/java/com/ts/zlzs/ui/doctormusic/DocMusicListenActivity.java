/*
 * Plays back one recorded audio file named by the launching intent and shows the text that came
 * with it, next to play/pause, a seek bar and an elapsed/total time label. onCreate prepares a
 * MediaPlayer synchronously. The play button starts or pauses it, and while it plays,
 * progressHandler reposts itself every second to refresh the label and the 0–100 seek bar.
 * Releasing the seek bar seeks to that percentage of the duration. "Next" forwards the same
 * intent, plus the duration, to the info screen, and a RESULT_OK from there closes this screen
 * with RESULT_OK as well.
 */
package com.ts.zlzs.ui.doctormusic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

import java.util.Locale;

public class DocMusicListenActivity extends BaseActivity {

    /**
     * Path handed to MediaPlayer.setDataSource; it is read in initVariable, which must have run
     * before onCreate calls prepareMediaPlayer.
     */
    private String audioFile;
    private String audioText;

    private TextView timeText;
    private SeekBar progressBar;
    private ImageView playButton;
    private TextView resultText;

    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_docmusic_record_listen_layout);

        setViews();

        // audioText is filled by initVariable; a missing extra leaves it null and the view empty.
        resultText.setText(audioText);

        prepareMediaPlayer();
        // The label starts at zero plus the total, e.g. a 95 000 ms recording shows "00:00/01:35".
        timeText.setText(formatTime(mediaPlayer.getCurrentPosition() / 1000));
        timeText.append("/");
        timeText.append(formatTime(mediaPlayer.getDuration() / 1000));
    }

    @Override
    protected void initVariable() {
        audioFile = getIntent().getStringExtra("audio_file");
        audioText = getIntent().getStringExtra("audio_text");
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("试听");
        titleRightText.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        timeText = (TextView) findViewById(R.id.act_docmusic_record_tv_time);
        progressBar = (SeekBar) findViewById(R.id.act_docmusic_record_seekbar);
        playButton = (ImageView) findViewById(R.id.act_docmusic_record_iv_play);
        resultText = (TextView) findViewById(R.id.act_docmusic_record_et_change_ret);

        resultText.setMovementMethod(ScrollingMovementMethod.getInstance());

        playButton.setOnClickListener(this);
        findViewById(R.id.act_docmusic_record_tv_next).setOnClickListener(this);
        findViewById(R.id.act_docmusic_record_tv_rerecord).setOnClickListener(this);

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.i("progress = " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekToProgress(seekBar.getProgress());
            }
        });
    }

    // Refreshes the time label and progress bar once a second while playing.
    @SuppressLint("HandlerLeak")
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 is used: startPlayback sends it, and pausePlayback and the completion
            // listener remove it, so the loop runs only while playing.
            if (msg.what == 0) {
                timeText.setText(formatTime(mediaPlayer.getCurrentPosition() / 1000));
                timeText.append("/");
                timeText.append(formatTime(mediaPlayer.getDuration() / 1000));
                // Percent of the duration, matching the seek bar's default max of 100; the float
                // cast keeps integer division from giving 0, so 30 000 ms into 120 000 ms gives
                // 25.
                progressBar.setProgress((int) ((float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration() * 100f));
                // Reposting here is what keeps the refresh going; removeMessages(0) is the only
                // thing that stops it.
                sendEmptyMessageDelayed(0, 1000L);
            }
        }
    };

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        if (id == R.id.act_docmusic_record_iv_play) {
            // The toggle follows the player's own state, so the button does the opposite of
            // whatever the player is doing now.
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        } else if (id == R.id.act_docmusic_record_tv_next) {
            // Reuses the incoming intent so audio_file and audio_text travel on, and adds the
            // duration in milliseconds; request code 0 is what onActivityResult checks.
            Intent intent = getIntent();
            intent.setClass(this, DocMusicRecordInfoActivity.class);
            intent.putExtra("audio_duration", mediaPlayer.getDuration());
            startActivityForResult(intent, 0);
        } else if (id == R.id.act_docmusic_record_tv_rerecord) {
            exitWithAnimation();
        }
    }

    /**
     * Builds a new player for audioFile and prepares it synchronously, replacing the field; any
     * exception from setDataSource or prepare is printed and swallowed.
     */
    private void prepareMediaPlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioFile);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Stops the refresh loop before the player is replaced.
                    progressHandler.removeMessages(0);
                    // Prepare a fresh player so the recording can be played again.
                    prepareMediaPlayer();
                }
            });
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPlayback() {
        mediaPlayer.start();
        playButton.setImageResource(R.drawable.ic_music_player_pause);
        progressHandler.sendEmptyMessage(0);
    }

    private void pausePlayback() {
        mediaPlayer.pause();
        playButton.setImageResource(R.drawable.ic_music_player_play);
        progressHandler.removeMessages(0);
    }

    private void seekToProgress(int progress) {
        // Maps a 0–100 bar position to milliseconds: 40 on a 120 000 ms recording seeks to 48 000.
        mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * progress / 100f));
    }

    private String formatTime(int time) {
        // Splits whole seconds into two-digit minutes and seconds: 125 gives "02:05"; minutes are
        // not capped, so 6000 gives "100:00".
        return String.format(Locale.CHINA, "%02d:%02d", time / 60, time % 60);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here stops both the audio and the refresh loop when the screen leaves the
        // foreground.
        if (mediaPlayer.isPlaying()) {
            pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from release is printed and ignored.
        try {
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request started by "next" is handled; on RESULT_OK this screen also reports
        // RESULT_OK and closes, so both screens leave together.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
