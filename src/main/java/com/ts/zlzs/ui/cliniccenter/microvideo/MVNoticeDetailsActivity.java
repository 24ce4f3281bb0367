/*
 * Shows the review result of one recorded micro-video answer: it posts the question id with the
 * session id, parses the JSON reply into fields, and lays out the cover, the duration, the status
 * row and, for a rejected video, the remaining retake count and a retake button. Tapping play
 * swaps the cover for the video player. The fullscreen toggle, the exit path and the completion
 * listener all share the fullScreen flag and call setFullScreenLayout to hide or restore the
 * surrounding views. The status string drives both showDetail and setFullScreenLayout, so it is
 * saved across recreation. A broadcast whose action is this class name closes the screen after
 * re-broadcasting with the status list screen's action.
 */
package com.ts.zlzs.ui.cliniccenter.microvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import okhttp3.Response;
import com.lzy.okgo.model.HttpParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.utils.PermissionUtils;
import com.ts.zlzs.utils.videoplayer.JKYVideoPlayer;

/**
 * desc 微视频问题通知详情activity
 */

public class MVNoticeDetailsActivity extends BaseActivity {
    /**
     * Filled from the detail reply in showDetail; reason and remainingRecords are set only when
     * status is "reject", and questionId starts as the intent extra.
     */
    private String title, questionId, videoUrl, status, coverUrl, reason;

    /**
     * Video length parsed from the reply's duration string; it stays 0 when that field is empty,
     * and TimeUtil.getTimeToStr turns it into the label.
     */
    private long duration;
    private int remainingRecords;

    private TextView titleView, timeText;
    //原因、剩余拍摄次数
    private TextView statusText, remarkText;
    //重新拍摄按钮
    private TextView reRecordButton;
    private FrameLayout coverLayout;
    //播放按钮、视频封面
    private ImageView playButton, coverImage;
    //视频播放器
    private JKYVideoPlayer videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_mv_notice_details_layout);
        // Restores status first so that setFullScreenLayout can show or hide the reject-only views
        // correctly before a new reply arrives.
        if (savedInstanceState!=null){
            status=savedInstanceState.getString("status");
        }
        setViews();
        requestDetail();

        // Registered here and unregistered in onDestroy; any broadcast with this action closes the
        // screen.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ts.zlzs.ui.cliniccenter.microvideo.MVNoticeDetailsActivity");
        registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void initVariable() {
        questionId = getIntent().getStringExtra("questionId");
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("问题详情");
        titleRightText.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setViews() {
        titleView = (TextView) findViewById(R.id.act_mv_notice_details_tv_title);
        coverLayout = (FrameLayout) findViewById(R.id.act_mv_notice_details_flay_cover);
        timeText = (TextView) findViewById(R.id.act_mv_notice_details_tv_time);
        playButton = (ImageView) findViewById(R.id.act_mv_notice_details_iv_play);
        coverImage = (ImageView) findViewById(R.id.act_mv_notice_details_iv_cover);
        statusText = (TextView) findViewById(R.id.act_mv_notice_details_tv_reject);
        remarkText = (TextView) findViewById(R.id.act_mv_notice_details_tv_remark);
        reRecordButton = (TextView) findViewById(R.id.act_mv_notice_details_tv_re_recording);
        videoPlayer = (JKYVideoPlayer) findViewById(R.id.act_mv_notice_details_jkyvideoplayer);

        // The player's fullscreen and back controls use this activity as their listener, and their
        // view ids are handled in handleTitleClick.
        videoPlayer.getViewById(R.id.view_jky_player_iv_fullScreen).setOnClickListener(this);
        videoPlayer.getViewById(R.id.view_jky_player_iv_back).setOnClickListener(this);

        reRecordButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        // When playback ends, the cover comes back in place of the player, and a fullscreen
        // session drops back to portrait with the normal layout.
        videoPlayer.setOnCompletionListener(new JKYVideoPlayer.CompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoPlayer.setVisibility(View.INVISIBLE);
                coverLayout.setVisibility(View.VISIBLE);
                if (fullScreen){
                    fullScreen=false;
                    videoPlayer.setOrientationPortrait();
                    setFullScreenLayout(fullScreen);
                }
            }
        });

        // The player and the cover share a 16:9 box as wide as the screen; integer division
        // truncates, so a 1080 px width gives 1080*9/16 = 607 px of height.
        int widthPixels = DensityUtil.getScreenWidth(this);
        ViewGroup.LayoutParams playerParams = videoPlayer.getLayoutParams();
        playerParams.width = widthPixels;
        playerParams.height = widthPixels * 9 / 16;
        videoPlayer.setLayoutParams(playerParams);

        ViewGroup.LayoutParams layoutParams = coverLayout.getLayoutParams();
        layoutParams.width = widthPixels;
        layoutParams.height = widthPixels * 9 / 16;
        coverLayout.setLayoutParams(layoutParams);
    }

    //请求视频审核详情
    private void requestDetail() {
        // requestFlags[0] guards request code 0, so a call made while it is set sends nothing; the
        // reply comes back to showDataView with code 0.
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("sid", application.userInfo.getKuaiwen_sid());
            params.put("id",questionId);
            HttpClient.post("https://api.example/im/soft/v_detail", params, 0, this);
        }
    }

    /**
     * Shared by the completion listener, handleTitleClick and exitWithAnimation; it is true only
     * while the player is in landscape fullscreen.
     */
    private boolean fullScreen = false;
    @Override
    protected void handleTitleClick(int res) {
        super.handleTitleClick(res);
        // Toggles fullscreen: the flag flips first so setFullScreenLayout sees the new state, then
        // the player orientation follows.
        if (res == R.id.view_jky_player_iv_fullScreen) {
            if (fullScreen) {
                fullScreen = false;
                setFullScreenLayout(fullScreen);
                videoPlayer.setOrientationPortrait();
            }else{
                fullScreen = true;
                setFullScreenLayout(fullScreen);
                videoPlayer.setOrientationLandscape();
            }
        } else if (res == R.id.view_jky_player_iv_back) {
            // Goes through exitWithAnimation, so in fullscreen this only returns to portrait.
            exitWithAnimation();
        } else if (res == R.id.act_mv_notice_details_iv_play) {
            // The cover is hidden and the player shown before playVideo starts with the URL and
            // title read in showDetail.
            if (videoPlayer!=null){
                videoPlayer.setVisibility(View.VISIBLE);
                coverLayout.setVisibility(View.GONE);
                videoPlayer.playVideo(videoUrl,title);
            }
        } else if (res == R.id.act_mv_notice_details_tv_re_recording) {
            // Retake opens the recording screen for this question and title, but only from the
            // video permission callback.
            PermissionUtils.hiPermissionVideo(this, "录制视频", new PermissionUtils.PermissionCallback() {
                @Override
                public void callback() {
                    ActivityNavigator.toMVRecordingActivity(MVNoticeDetailsActivity.this,title,questionId);
                }
            });
        }
    }

    //显示视频审核详情
    private void showDetail(String result) {
        // Each field is read by reparsing the whole reply, and questionId is replaced by the
        // server's id.
        findViewById(R.id.act_mv_notice_details_layout).setVisibility(View.VISIBLE);
        title = JSONObject.parseObject(result).getString("title");
        questionId = JSONObject.parseObject(result).getString("id");
        videoUrl = JSONObject.parseObject(result).getString("video_url");
        status = JSONObject.parseObject(result).getString("status");
        coverUrl = JSONObject.parseObject(result).getString("video_img");
        String dura = JSONObject.parseObject(result).getString("duration");
        // An empty or missing duration keeps the previous value, while a non-numeric one makes
        // Long.parseLong throw.
        if (!TextUtils.isEmpty(dura)) {
            duration = Long.parseLong(dura);
        }
        coverLayout.setVisibility(View.VISIBLE);

        //通过审核
        if ("normal".equals(status)){
            Drawable drawable= getResources().getDrawable(R.drawable.ic_mv_pass);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            statusText.setCompoundDrawables(drawable,null,null,null);
            statusText.setTextColor(getResources().getColor(R.color.color_333333));
            //审核中
        }else if ("audit".equals(status)){
            Drawable drawable= getResources().getDrawable(R.drawable.ic_mv_under_review);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            statusText.setCompoundDrawables(drawable,null,null,null);
            statusText.setText("视频审核中");
            statusText.setTextColor(getResources().getColor(R.color.color_green_3dbb28));
        //审核未通过
        }else if ("reject".equals(status)){
            Drawable drawable= getResources().getDrawable(R.drawable.ic_mv_turn_down);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            statusText.setCompoundDrawables(drawable,null,null,null);
            // has_num and reason are read only for a rejected video; fastjson's getIntValue gives
            // 0 when has_num is absent.
            remainingRecords = JSONObject.parseObject(result).getIntValue("has_num");
            reason=JSONObject.parseObject(result).getString("reason");
            remarkText.setVisibility(View.VISIBLE);
            reRecordButton.setVisibility(View.VISIBLE);
            statusText.setText(reason);
            statusText.setTextColor(getResources().getColor(R.color.color_red_e94d4d));
            remarkText.setText("注：剩余"+remainingRecords+"次拍摄机会");
            // Colors characters 4 and 5 red, the two right after the four-character prefix; for
            // example, they are "12" when twelve retakes remain.
            SpannableStringBuilder builder=new SpannableStringBuilder(remarkText.getText().toString());
            builder.setSpan(new ForegroundColorSpan(0xffff0000),4,6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            remarkText.setText(builder);

            //没有剩余拍摄次数时重新拍摄按钮置灰且不可点击
            if (remainingRecords==0){
                reRecordButton.setBackgroundResource(R.drawable.bg_radius_cccccc_shape);
                reRecordButton.setClickable(false);
            }
        }

        ImageLoader.getInstance().displayImage(coverUrl, coverImage, application.imageDisplayOptions);
        timeText.setText(TimeUtil.getTimeToStr(duration));
        // The player gets a data source only when the reply carried a video URL.
        if (!TextUtils.isEmpty(videoUrl)) {
            videoPlayer.setDataSource(videoUrl, title);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    protected void showDataView(int requestCode, String result) {
        super.showDataView(requestCode, result);
        // Only request code 0, the detail request, is handled.
        switch (requestCode) {
            case 0:
                Logger.d(result);
                showDetail(result);
                break;
        }
    }

    @Override
    protected void showErrorMessage(int requestCode, String msg) {
        super.showErrorMessage(requestCode, msg);
        // A failed detail load closes the screen, since there is nothing to show.
        exitWithAnimation();
    }

    @Override
    protected void showNetworkToast(Response error, int requestCode) {
        super.showNetworkToast(error, requestCode);
        exitWithAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.onCompletion(videoPlayer.getMediaPlayer());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void exitWithAnimation() {
        // In fullscreen, a back or exit only restores portrait and the normal layout; a second
        // call leaves the screen.
        if (fullScreen){
            fullScreen=false;
            videoPlayer.setOrientationPortrait();
            setFullScreenLayout(fullScreen);
        }else{
            super.exitWithAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        // Player resources are released and the reference is cleared before the activity is torn
        // down.
        if (videoPlayer != null) {
            videoPlayer.destroyVideo();
            videoPlayer = null;
        }
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        super.onDestroy();
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-broadcasts with the status list screen's action before closing, so a receiver
            // registered for that action is told too.
            sendBroadcast(new Intent("com.ts.zlzs.ui.cliniccenter.microvideo.MVHomeStatusListActivity"));
            finish();
        }
    };

    //切换全屏与非全屏时的界面布局
    private void setFullScreenLayout(boolean fullScreen){
        // The normal layout restores the 30 px padding, the title bar, the title, the divider and,
        // only for a rejected video, the retake note and button; fullscreen removes all of them
        // and the padding.
        if (!fullScreen){
            videoPlayer.setPadding(30,30,30,30);
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            findViewById(R.id.act_mv_notice_details_view_line).setVisibility(View.VISIBLE);
            if ("reject".equals(status)){
                remarkText.setVisibility(View.VISIBLE);
                reRecordButton.setVisibility(View.VISIBLE);
            }else{
                remarkText.setVisibility(View.GONE);
                reRecordButton.setVisibility(View.GONE);
            }
        }else{
            videoPlayer.setPadding(0,0,0,0);
            titleLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            findViewById(R.id.act_mv_notice_details_view_line).setVisibility(View.GONE);
            remarkText.setVisibility(View.GONE);
            reRecordButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only status survives recreation; the other fields come back from the detail request that
        // onCreate sends again.
        outState.putString("status",status);
        super.onSaveInstanceState(outState);
    }
}
