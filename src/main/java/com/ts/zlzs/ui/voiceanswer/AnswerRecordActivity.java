/*
 * Lets the user answer a question by voice. It loads the question and any earlier answer, records
 * a 16 kHz mono 16-bit PCM file, runs speech recognition on that file and shows the text for
 * editing, plays audio back, and uploads the file with the text. The intent's recordTag picks one
 * of five layouts and decides what each button does. The inner VoiceRecorder and VoicePlayer
 * report back through callbacks that switch layouts and update the seek bar, time texts and play
 * icon. Both stay disabled until the info request returns, and a countdown built from the server's
 * expiry time closes the screen when it runs out.
 */
package com.ts.zlzs.ui.voiceanswer;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.Logger;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.task.TaskDetail;
import com.ts.zlzs.utils.PermissionUtils;
import com.ts.zlzs.utils.TimeUtils2;
import com.ts.zlzs.utils.audio.AudioPlayListener;
import com.ts.zlzs.utils.audio.AudioPlayer;
import com.ts.zlzs.utils.audio.AudioRecordBase;
import com.ts.zlzs.utils.audio.AudioRecorder;
import com.ts.zlzs.utils.speech.IatInitListener;
import com.ts.zlzs.utils.speech.RecognizeListener;
import com.ts.zlzs.utils.speech.SpeechRecognizer;
import com.ts.zlzs.views.DialogHelper;
import com.ts.zlzs.views.clickseekbar.ClickSeekBar;
import com.ts.zlzs.views.waveview.WaveView;

import java.io.File;

import okhttp3.Response;

/**
 * 语音录制
 */
public class AnswerRecordActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, ClickSeekBar.OnClickSeekListener {

    private TextView questionTitleView;
    private TextView recordTimeView;
    private EditText resultEdit;
    public TextView wordCountView;
    private TextView recordControlView;
    private SeekBar progressBar;

    private ImageView playButton;
    private TextView playTimeView;

    private TextView finishTipView;
    private TextView auditingTipView;
    private TextView bottomLeftView;
    private TextView bottomRightView;
    private RelativeLayout audioPlayLayout;
    private LinearLayout bottomControlLayout;
    private RelativeLayout recordControlLayout;
    private LinearLayout bottomLayout;
    private WaveView waveView;
    private TextView lockTimeView;

    private VoiceRecorder voiceRecorder;
    private VoicePlayer voicePlayer;

    /**
     * Base folder for the recording. VoiceRecorder writes the file to
     * audioDir/Audio/audioFileName, VoicePlayer.prepare() plays it from there and uploadVoice
     * sends it from there, so each new recording overwrites the previous one.
     */
    private final String audioDir = Environment.getExternalStorageDirectory() + "/jky/zlzs/";    // 录音保存路径
    private final String audioFileName = "myIat.wav";                                            // 录音文件名

    /**
     * Read once in initVariable and not changed anywhere in this class. It chooses the layout in
     * initStateByTag, which parts of showDataView run, and how the bottom buttons and the rerecord
     * dialog behave.
     */
    private int recordTag = 0;                                                                 //0准备录制，1审核中，2审核失败，3仅播放，4编辑
    private String tid;
    /**
     * Starts empty. For any tag other than 0 it is filled with the first list item's voice_info,
     * and showReadyState writes it back into the read-only answer box.
     */
    private String voiceInfo;
    private TaskDetail taskDetail;

    /**
     * Set to true just after the first requestVoiceInfo. showDataView then skips initStateByTag on
     * the first response, because setViews already applied the state, but re-applies it after a
     * retry.
     */
    private boolean firstLoad;
    private boolean isSpecialQuestion;
    /**
     * Server time in seconds from the info response's "time" field. startCountDown receives
     * exp_time minus this value.
     */
    private long serverTime;

    /**
     * The timer created by startCountDown. Each info response for tags other than 1 and 3 builds a
     * new one.
     */
    CountDownTimer countDownTimer;
    private TextView auditFailTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_answer_record_layout);

        setViews();
    }

    @Override
    protected void initVariable() {
        // Missing extras fall back to tag 0 and a non-special question. tid is null when absent,
        // and it is still sent as-is in both requests.
        recordTag = getIntent().getIntExtra("answer_record_tag", 0);
        tid = getIntent().getStringExtra("answer_record_tid");
        isSpecialQuestion = getIntent().getBooleanExtra("isSpecialQuestion", false);
        voiceInfo = "";

    }

    @Override
    protected void setTitleViews() {
        titleRightText.setVisibility(View.GONE);
        titleText.setText("语音答题");
    }

    @Override
    protected void setViews() {
        // Order matters: listeners are bound and the request is sent first. initVoiceTools must
        // create voiceRecorder and voicePlayer, because showDataView dereferences both when
        // request 0 returns, and initStateByTag runs last over fully built tools.
        questionTitleView = (TextView) findViewById(R.id.act_answer_record_tv_title);
        recordTimeView = (TextView) findViewById(R.id.act_answer_record_tv_record_time_count);
        resultEdit = (EditText) findViewById(R.id.act_answer_record_et_result);
        wordCountView = (TextView) findViewById(R.id.act_answer_record_tv_count);
        recordControlView = (TextView) findViewById(R.id.act_answer_record_tv_record_control);
        progressBar = (SeekBar) findViewById(R.id.act_answer_record_sb_progress);
        playTimeView = (TextView) findViewById(R.id.act_answer_record_tv_play_time_count);
        finishTipView = (TextView) findViewById(R.id.act_answer_record_tv_finish_tip);
        auditingTipView = (TextView) findViewById(R.id.act_answer_record_tv_auditing_tip);
        bottomLeftView = (TextView) findViewById(R.id.act_answer_record_tv_bottom_left);
        bottomRightView = (TextView) findViewById(R.id.act_answer_record_tv_bottom_right);
        audioPlayLayout = (RelativeLayout) findViewById(R.id.act_answer_record_rl_audio_play);
        playButton = (ImageView) findViewById(R.id.act_answer_record_tv_voice_play);
        bottomControlLayout = (LinearLayout) findViewById(R.id.act_answer_record_rl_bottom_control);
        recordControlLayout = (RelativeLayout) findViewById(R.id.act_answer_record_rl_record_control);
        bottomLayout = (LinearLayout) findViewById(R.id.act_answer_record_ll_bottom);
        auditFailTipView = (TextView) findViewById(R.id.act_answer_record_tv_audit_fail_tip);
        waveView = (WaveView) findViewById(R.id.act_answer_record_wv);        //波浪
        lockTimeView = (TextView) findViewById(R.id.act_answer_record_tv_lock_time);

        bindListeners();
        requestVoiceInfo(tid);
        firstLoad = true;

        initVoiceTools();
        initStateByTag();
    }

    // 绑定监听器
    private void bindListeners() {
        // The activity itself is the click listener for the record button, both bottom buttons and
        // the play icon. Their ids are the cases handled in handleTitleClick.
        recordControlView.setOnClickListener(this);
        bottomLeftView.setOnClickListener(this);
        bottomRightView.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
    }

    // 根据标志设置界面状态
    private void initStateByTag() {
        // A tag outside 0 to 4 changes no visibility, so the layout keeps its XML defaults.
        if (recordTag == 0) {
            showReadyState();
        } else if (recordTag == 1) {
            showAuditingState();
        } else if (recordTag == 2) {
            showAuditFailState();
        } else if (recordTag == 3) {
            showPlayOnlyState();
        } else if (recordTag == 4) {
            showEditState();
        }
    }

    // 语音相关初始化
    private void initVoiceTools() {
        // Initialises the shared recognizer, then creates both tools in the disabled state. Every
        // public action on them is ignored until showDataView enables them, and disabling the
        // player also disables the seek bar.
        SpeechRecognizer.getInstance().init(this, new IatInitListener() {
            @Override
            public void onIatInitSuccess() {
                Logger.d("讯飞识别初始化成功");
            }

            @Override
            public void onIatInitError(int error, String msg) {
                Logger.e("讯飞识别初始化成功");
            }
        });
        voiceRecorder = new VoiceRecorder();
        voiceRecorder.setEnable(false);

        voicePlayer = new VoicePlayer(this);
        voicePlayer.setEnable(false);
    }

    // 根据tid请求语音相关信息
    private void requestVoiceInfo(String tid) {
        // requestFlags[0] stops a second info request while one is pending. Request type 0 routes
        // the reply to branch 0 of showDataView or showNetworkToast, and handleTitleClick also
        // reads this flag to refuse play and record clicks while loading.
        if (!requestFlags[0]) {
            requestFlags[0] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("docid", application.userInfo.getKuaiwen());
            params.put("tid", tid);
            HttpClient.post("https://api.example/zlzs/v9/clinique/voice_info", params, 0, this);
        }
    }

    // 提交语音录制答案
    private void uploadVoice() {
        // Request type 1 sends the fixed recording file and whatever text is in the answer box.
        // requestFlags[1] blocks repeated submits while the first is pending.
        if (!requestFlags[1]) {
            requestFlags[1] = true;
            showLoading();
            HttpParams params = new HttpParams();
            params.put("tid", tid);
            params.put("docid", application.userInfo.getKuaiwen());
            params.put("voicename", new File(audioDir + "/Audio/" + audioFileName));
            params.put("voiceinfo", resultEdit.getText().toString());
            HttpClient.post("https://api.example/zlzs/v9/clinique/up_voice", params, 1, this);
        }
    }

    @Override
    protected void showDataView(int requestType, String result) {
        super.showDataView(requestType, result);
        dismissLoading();
        if (requestType == 0) {
            // On the first reply the state was already applied by setViews. After a retry from the
            // hint view, the state is re-applied here before the data is filled in.
            if (!firstLoad) {
                initStateByTag();
            }
            firstLoad = false;
            serverTime = JSONObject.parseObject(result).getLong("time");
            taskDetail = JSONObject.parseObject(result, TaskDetail.class);
            // Every tag except 1 (auditing) enables both tools, while tag 1 enables only the
            // player, so record clicks stay ignored. Every tag except 0 prepares the server's
            // first voice_url, so tags 1 to 4 expect the list to hold at least one item. Enabling
            // the player also re-enables the seek bar that some show*State methods disabled.
            if (recordTag != 1) {
                voiceRecorder.setEnable(true);
                voicePlayer.setEnable(true);
                if (recordTag != 0) {
                    voicePlayer.prepare(taskDetail.getList().get(0).getVoice_url());
                }
            } else {
                voicePlayer.setEnable(true);
                voicePlayer.prepare(taskDetail.getList().get(0).getVoice_url());
            }

            questionTitleView.setText(taskDetail.getInfo().getTitle());
            questionTitleView.getPaint().setFakeBoldText(true);
            // Tags 1 and 3 show the saved answer read-only. Tag 4 appends it in edit mode. Tag 2
            // shows it read-only and replaces the failure tip with the server's remarks when they
            // are non-empty. Tag 0 has no saved answer and instead shows 00:00 with the minimum
            // length, if least_time is present.
            if (recordTag != 0) {
                voiceInfo = taskDetail.getList().get(0).getVoice_info();
                if (recordTag == 1 || recordTag == 3) {
                    setAnswerText(taskDetail.getList().get(0).getVoice_info(), false);
                } else if (recordTag == 4) {
                    setAnswerText(taskDetail.getList().get(0).getVoice_info(), true);        //恢复展示
                } else if (recordTag == 2) {
                    setAnswerText(taskDetail.getList().get(0).getVoice_info(), false);
                    auditFailTipView.setText(TextUtils.isEmpty(taskDetail.getList().get(0).getRemarks()) ? "环境声音太嘈杂，请更换环境后进行录制" : taskDetail.getList().get(0).getRemarks());
                }
            } else {
                if (taskDetail != null && !TextUtils.isEmpty(taskDetail.getInfo().getLeast_time())) {
                    showLeastTime(0);
                }
            }
            // Tags 1 and 3 cannot record, so they get no deadline. exp_time and serverTime are
            // both seconds. For example, exp_time "1000600" and time 1000000 give 600000 ms, a
            // ten-minute countdown. A past expiry gives zero or less, and CountDownTimer then
            // calls onFinish at once, closing the screen.
            if (recordTag != 1 && recordTag != 3) {
                startCountDown(Long.valueOf(taskDetail.getInfo().getExp_time()) * 1000 - serverTime * 1000);
            }
        } else if (requestType == 1) {
            // A special question only sets RESULT_OK for the caller. Otherwise two local
            // broadcasts tell listeners to refresh the question list and that a review was
            // submitted. Either way the screen closes.
            if (isSpecialQuestion) {
                showShortToast("保存成功");
                setResult(RESULT_OK);
            } else {
                showShortToast("提交成功，请等待后台审核");
                // 发送刷新广播
                Intent intent = new Intent("intent_action_voice_refresh_question");
                intent.putExtra("type", "refresh");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("intent_action_voice_review_success"));
            }
            finish();
        }

    }

    @Override
    protected void showNetworkToast(Response error, int requestType) {
        // Only a failed info load shows the retry hint. Tapping it (page_tv_hint in
        // handleTitleClick) resends requestVoiceInfo. A failed upload gets only the base class's
        // toast.
        super.showNetworkToast(error, requestType);
        if (requestType == 0) {
            showHint("加载失败，点击重试");
        }

    }

    // 准备录制状态
    private void showReadyState() {
        // Idle recording layout with the "tap to record" button and no playback or submit row. The
        // answer box is set read-only to voiceInfo, which is empty for tag 0, so any earlier text
        // is cleared there. lockTimeView is left as it was.
        recordTimeView.setVisibility(View.VISIBLE);
        bottomControlLayout.setVisibility(View.VISIBLE);
        recordControlLayout.setVisibility(View.VISIBLE);
        audioPlayLayout.setVisibility(View.GONE);
        finishTipView.setVisibility(View.GONE);
        auditingTipView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        finishTipView.setVisibility(View.GONE);
        auditFailTipView.setVisibility(View.GONE);

        recordControlView.setText("点击录制");
        recordControlView.setBackgroundResource(R.drawable.shape_round_blue_4f8bc6);

        progressBar.setEnabled(true);

        waveView.stopImmediately();
        setAnswerText(voiceInfo, false);
    }

    /**
     * Shown from onStartRecording once the recorder reports it has started. The left bottom button
     * becomes cancel, the main button becomes "finish recording", the waveform animates and the
     * answer box is emptied.
     */
    private void showRecordingState() {
        recordTimeView.setVisibility(View.VISIBLE);
        bottomControlLayout.setVisibility(View.VISIBLE);
        recordControlLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLeftView.setVisibility(View.VISIBLE);
        audioPlayLayout.setVisibility(View.GONE);
        finishTipView.setVisibility(View.GONE);
        auditingTipView.setVisibility(View.GONE);
        bottomRightView.setVisibility(View.GONE);
        finishTipView.setVisibility(View.GONE);
        auditFailTipView.setVisibility(View.GONE);

        bottomLeftView.setText("取消录制");

        recordControlView.setBackgroundResource(R.drawable.shape_round_orange_ff6600);
        recordControlView.setText("完成录制");

        waveView.start();

        progressBar.setEnabled(true);

        setAnswerText("", false);
    }

    /**
     * Layout after a recording stops: playback row plus a submit (or save, for special questions)
     * button and a rerecord button. The answer text is not touched here; the recognition callbacks
     * fill it in.
     */
    private void showRecognizedState() {
        audioPlayLayout.setVisibility(View.VISIBLE);
        bottomControlLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLeftView.setVisibility(View.VISIBLE);
        bottomRightView.setVisibility(View.VISIBLE);
        finishTipView.setVisibility(View.VISIBLE);
        lockTimeView.setVisibility(View.VISIBLE);

        recordTimeView.setVisibility(View.GONE);
        recordControlLayout.setVisibility(View.GONE);
        auditingTipView.setVisibility(View.GONE);

        if (isSpecialQuestion) {
            bottomLeftView.setText("保存音频");
        } else {
            bottomLeftView.setText("提交音频");
        }

        bottomRightView.setText("重新录制");

        waveView.stopImmediately();
        progressBar.setEnabled(true);
        finishTipView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Playback-only layout with the auditing tip. The time text is reset to zeros until onPrepared
     * reports the real duration.
     */
    private void showAuditingState() {
        audioPlayLayout.setVisibility(View.VISIBLE);
        bottomControlLayout.setVisibility(View.VISIBLE);
        auditingTipView.setVisibility(View.VISIBLE);

        recordTimeView.setVisibility(View.GONE);
        recordControlLayout.setVisibility(View.GONE);
        finishTipView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        auditFailTipView.setVisibility(View.GONE);
        lockTimeView.setVisibility(View.GONE);

        progressBar.setProgress(0);
        progressBar.setEnabled(false);
        playTimeView.setText("00:00/00:00");
    }

    /**
     * Offers "rerecord" on the main button beside playback of the rejected audio. The empty
     * editable answer set here is replaced with read-only server text when showDataView runs for
     * tag 2.
     */
    private void showAuditFailState() {
        audioPlayLayout.setVisibility(View.VISIBLE);
        bottomControlLayout.setVisibility(View.VISIBLE);
        auditFailTipView.setVisibility(View.VISIBLE);
        recordControlLayout.setVisibility(View.VISIBLE);
        lockTimeView.setVisibility(View.VISIBLE);

        recordTimeView.setVisibility(View.GONE);
        auditingTipView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        finishTipView.setVisibility(View.GONE);

        recordControlView.setText("重新录制");
        recordControlView.setBackgroundResource(R.drawable.shape_round_blue_4f8bc6);
        auditFailTipView.setText("环境声音太嘈杂，请更换环境后进行录制");

        setAnswerText("", true);

        progressBar.setEnabled(false);
        waveView.stopImmediately();
    }

    /**
     * Same layout as showRecognizedState, used when the screen opens with tag 4 to edit an
     * existing answer. showDataView then appends the saved text.
     */
    private void showEditState() {
        audioPlayLayout.setVisibility(View.VISIBLE);
        bottomControlLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLeftView.setVisibility(View.VISIBLE);
        bottomRightView.setVisibility(View.VISIBLE);
        finishTipView.setVisibility(View.VISIBLE);
        lockTimeView.setVisibility(View.VISIBLE);

        recordTimeView.setVisibility(View.GONE);
        recordControlLayout.setVisibility(View.GONE);
        auditingTipView.setVisibility(View.GONE);

        if (isSpecialQuestion) {
            bottomLeftView.setText("保存音频");
        } else {
            bottomLeftView.setText("提交音频");
        }

        bottomRightView.setText("重新录制");

        waveView.stopImmediately();
        progressBar.setEnabled(true);
        finishTipView.setMovementMethod(ScrollingMovementMethod.getInstance());

        setAnswerText("", true);
    }

    /**
     * Hides the whole bottom control area, so nothing can be recorded or submitted. Only the
     * playback row is guaranteed visible.
     */
    private void showPlayOnlyState() {
        audioPlayLayout.setVisibility(View.VISIBLE);
        recordTimeView.setVisibility(View.GONE);
        bottomControlLayout.setVisibility(View.GONE);
        lockTimeView.setVisibility(View.GONE);
        progressBar.setEnabled(false);
    }

    // 录制失败
    private void onRecordFailed(String err) {
        showReadyState();
        recordControlView.setText("重新录制");
        showShortToast("录音失败，请开启录音权限后重试");
    }

    // 识别失败
    private void onRecognizeFailed(int error) {
        showShortToast("识别失败，您没有说话或网络加载较慢");
        dismissLoading();
    }

    /**
     * The loading indicator opened here stays up until a recognition callback dismisses it.
     */
    private void showRecognizing() {
        showShortToast("识别中");
        showLoading();
    }

    private void showPlayError(String err) {
        showShortToast("");
    }

    /**
     * 设置结果文本
     */
    private void setAnswerText(String answer, boolean isEdit) {
        if (isEdit) {
            resultEdit.setVisibility(View.VISIBLE);
            resultEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            resultEdit.setGravity(Gravity.TOP);
            resultEdit.setCursorVisible(true);// 设置输入框中的光标可见
            resultEdit.setFocusable(true);
            resultEdit.setFocusableInTouchMode(true);// 触摸时也得获取焦点
            resultEdit.append(answer);
            resultEdit.setSingleLine(false);           //设置真多行
            resultEdit.setHorizontallyScrolling(false);
            resultEdit.setSelection(resultEdit.getText().length());
            resultEdit.setFocusableInTouchMode(true);
            resultEdit.setFocusable(true);
            resultEdit.requestFocus();

            wordCountView.setVisibility(View.VISIBLE);
            // The hint is computed once now for the appended text. The watcher below keeps it
            // current as the user types.
            int count = resultEdit.getText().toString().length();
            String str = "不得少于100字 <font color=\"#FF0000\">" + count + "</font>/100";
            if (count >= 100) {
                wordCountView.setVisibility(View.GONE);
            } else {
                wordCountView.setVisibility(View.VISIBLE);
                wordCountView.setText(Html.fromHtml(str));
            }
            resultEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // String length counts each Chinese character as one, so 100 means 100 typed
                    // characters, punctuation included.
                    int count = resultEdit.getText().toString().length();
                    String str = "不得少于100字 <font color=\"#FF0000\">" + count + "</font>/100";
                    if (count >= 100) {
                        wordCountView.setVisibility(View.GONE);
                    } else {
                        wordCountView.setVisibility(View.VISIBLE);
                        wordCountView.setText(Html.fromHtml(str));
                    }
                }
            });
        } else {
            // setText replaces rather than appends, which is how ready, recording and read-only
            // states clear or overwrite the box.
            resultEdit.setText(answer);
            resultEdit.setCursorVisible(false);
            resultEdit.setFocusable(false);
            resultEdit.setFocusableInTouchMode(false);
        }
    }

    // 更新SeekBar进度
    private void setRecordProgress(float progress) {
        // Maps a 0 to 1 playback fraction to bar units by multiplying by 95. For example, 0.25
        // becomes 23 after the int cast, and 1 becomes 95.
        progressBar.setProgress((int) (95 * progress));
    }

    // 更新播放时间
    private void setPlayTime(int current, int total) {
        // Both arguments are whole seconds. For example, 75 and 130 give "01:15/02:10".
        String playCount = formatTime(current, total);
        playTimeView.setText(playCount);
    }

    // 显示已录制时间及最低录制时长
    private void showLeastTime(int leastTime) {
        // leastTime is the elapsed recording time in seconds. The minimum comes from least_time,
        // or 30 without data. A 90-second minimum reads "1分30秒", 120 reads "2分钟" and 45 reads
        // "45秒". The offsets assume the elapsed part is exactly five characters "mm:ss": index 6
        // starts the second line and gets 14sp, and the ten-character label then ends so index 16
        // starts the minimum value, which is coloured red.
        String timeCount = formatMinuteSecond(leastTime);
        int time;
        if (taskDetail != null) {
            time = Integer.parseInt(taskDetail.getInfo().getLeast_time());
        } else {
            time = 30;
        }
        SpannableString ss;
        if (time < 60) {
            ss = new SpannableString(timeCount + "\n问题最低录制时长为：" + time + "秒");
        } else if (time % 60 == 0) {
            ss = new SpannableString(timeCount + "\n问题最低录制时长为：" + time / 60 + "分钟");
        } else {
            ss = new SpannableString(timeCount + "\n问题最低录制时长为：" + time / 60 + "分" + time % 60 + "秒");
        }
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_red_e94d4d));//需要处理的文本，颜色  
        AbsoluteSizeSpan sp = new AbsoluteSizeSpan(DensityUtil.sp2px(this, 14));//大小
        ss.setSpan(span, 16, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//Spannablestring的文字从start --end的文本以colour颜色显示  
        ss.setSpan(sp, 6, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        recordTimeView.setText(ss);
    }

    /**
     * For example, formatTime(0, 95) gives "00:00/01:35".
     */
    private String formatTime(int current, int total) {
        return String.format("%02d:%02d/%02d:%02d", current / 60, current % 60, total / 60, total % 60);
    }

    private String formatMinuteSecond(int time) {
        return String.format("%02d:%02d", time / 60, time % 60);
    }

    /**
     * The first label is drawn immediately, then the view refreshes once a second. Below 60000 ms
     * the warning styling switches to showLimitTimeLow. When time runs out the screen closes even
     * mid-recording, and onDestroy then cancels the recorder and player.
     */
    private void startCountDown(long time) {
        if (time < 60000) {
            showLimitTimeLow(time);
        } else {
            showLimitTime(time);
        }

        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long l) {
                if (l < 60000) {
                    showLimitTimeLow(l);
                } else {
                    showLimitTime(l);
                }
            }

            @Override
            public void onFinish() {
                showLimitTimeLow(0);
                finish();
            }
        };
        countDownTimer.start();
    }

    /**
     * The label "问题录制时限：" is seven characters, so red starts at index 7 and covers the remaining
     * time and the warning line. The 14sp span starts at 16, a position that depends on the length
     * of TimeUtils2's output.
     */
    private void showLimitTimeLow(long time) {
        SpannableString ss = new SpannableString("问题录制时限：" + TimeUtils2.getCountTimeByLong(time) + "\n时间结束后问题将消失，请合理规划好时间");
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_red_e94d4d));//需要处理的文本，颜色  
        AbsoluteSizeSpan sp = new AbsoluteSizeSpan(DensityUtil.sp2px(this, 14));//大小
        ss.setSpan(span, 7, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//Spannablestring的文字从start --end的文本以colour颜色显示  
        ss.setSpan(sp, 16, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        lockTimeView.setText(ss);
    }

    /**
     * Same text as showLimitTimeLow, but both spans start at index 16, so with a minute or more
     * left the label and any part of the time before that offset keep the default style.
     */
    private void showLimitTime(long time) {
        SpannableString ss = new SpannableString("问题录制时限：" + TimeUtils2.getCountTimeByLong(time) + "\n时间结束后问题将消失，请合理规划好时间");
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_red_e94d4d));//需要处理的文本，颜色  
        AbsoluteSizeSpan sp = new AbsoluteSizeSpan(DensityUtil.sp2px(this, 14));//大小
        ss.setSpan(span, 16, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//Spannablestring的文字从start --end的文本以colour颜色显示  
        ss.setSpan(sp, 16, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        lockTimeView.setText(ss);
    }

    // 播放器
    private class VoicePlayer implements AudioPlayListener {
        private AudioPlayer player;
        private boolean enabled = true;
        private long lastClickTime = 0;
        private boolean cancelled = false;

        /**
         * Both are milliseconds; the UI divides them by 1000 to show whole seconds.
         */
        private int progress;       //ms
        private int duration;       //ms

        /**
         * Registers this instance as the listener of the shared player, so its callbacks reach
         * this screen.
         */
        public VoicePlayer(Activity activity) {
            player = AudioPlayer.getInstance(activity);
            player.init();
            player.setAudioPlayListener(this);
        }

        /**
         * Clicks within 1000 ms of the last accepted one are ignored. For example, clicks at 5000,
         * 5600 and 6100 ms act at 5000 and 6100 only. A prepared player toggles between pause and
         * play; an unprepared one gets play().
         */
        public void playClick() {
            if (enabled) {
                long time = System.currentTimeMillis();
                if (time - lastClickTime > 1000) {
                    lastClickTime = time;
                    if (!player.isPrepared()) {
                        player.play();
                    } else {
                        if (player.isPlaying()) {
                            player.pause();
                        } else {
                            player.play();
                        }
                    }
                    cancelled = false;
                }
            }
        }

        /**
         * Same debounce and toggle as playClick(), but passes url to play.
         */
        public void playClick(String url, long lastTime) {
            if (enabled) {
                long time = System.currentTimeMillis();
                if (time - lastClickTime > 1000) {
                    lastClickTime = time;
                    if (!player.isPrepared()) {
                        player.play(url);
                    } else {
                        if (player.isPlaying()) {
                            player.pause();
                        } else {
                            player.play(url);
                        }
                    }
                    cancelled = false;
                }
            }
        }

        /**
         * Loads the server's audio. prepare() below loads the local recording instead. Both clear
         * cancelled so the new source's callbacks update the UI.
         */
        public void prepare(String url) {
            if (enabled) {
                cancelled = false;
                player.prepare(url);
            }
        }

        public void prepare() {
            if (enabled) {
                cancelled = false;
                player.prepare(audioDir + "/Audio/" + audioFileName);
            }
        }

        public void pause() {
            if (enabled) {
                player.pause();
            }
        }

        /**
         * @param time 比例
         */
        public void seekTo(float time) {
            if (enabled) {
                player.seekTo((int) (time * 100));
            }
        }

        /**
         * Setting cancelled before release keeps late progress and completion callbacks from
         * redrawing the bar. onRelease still resets the bar, time and icon.
         */
        public void cancel() {
            if (enabled) {
                cancelled = true;
                player.release();
            }
        }

        public boolean isEnable() {
            return enabled;
        }

        /**
         * Also enables or disables the seek bar. Because showDataView calls this after
         * initStateByTag, it overrides the bar state set by the layout methods.
         */
        public void setEnable(boolean enabled) {
            this.enabled = enabled;
            progressBar.setEnabled(enabled);
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            progress = 0;
            duration = mediaPlayer.getDuration();
            setPlayTime(0, duration / 1000);
            setRecordProgress(0);
            setPlayState(false);
        }

        @Override
        public void onBuffering(int percent) {
        }

        /**
         * Leaves the bar at 0, the time at "00:00/total" and the play icon shown, ready to play
         * again.
         */
        @Override
        public void onCompletion() {
            if (!cancelled) {
                setRecordProgress(1);
                setPlayTime(duration / 1000, duration / 1000);
                setPlayState(false);
                setRecordProgress(0);
                setPlayTime(0, duration / 1000);
                setPlayState(false);
            }
        }

        @Override
        public void onError(int what, int extra) {
            // An error with what == -1 is ignored.
            if (what != -1) showPlayError("音频播放失败");
        }

        @Override
        public void onPlay() {
            setPlayState(true);
        }

        @Override
        public void onPause() {
            setPlayState(false);
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onRelease() {
            setRecordProgress(0);
            setPlayTime(0, duration / 1000);
            setPlayState(false);
        }

        /**
         * The duration parameter shadows the field, so the text uses the callback's value. For
         * example, 30000 of 120000 ms is a fraction of 0.25, so the bar shows 23 and the time
         * reads "00:30/02:00".
         */
        @Override
        public void onProgress(int currentProgress, int duration) {
            if (!cancelled) {
                progress = currentProgress;
                String log = "VoicePlay:\n" +
                        "currentProgress = " + currentProgress + ";" +
                        "duration = " + duration + "\n" +
                        "progress = " + (currentProgress / (duration * 1f)) + "\n";
                Logger.d(log);
                setRecordProgress(currentProgress / (duration * 1f));
                setPlayState(true);
                setPlayTime(currentProgress / 1000, duration / 1000);
            }
        }

        @Override
        public void onSeekComplete(int percent, int duration) {
        }
    }

    // 录音器
    private class VoiceRecorder extends AudioRecordBase implements RecognizeListener {
        private AudioRecorder recorder;
        private AudioRecorder.RecordConfig recordConfig;
        private boolean enabled;
        private int status = 0;                                                             //0为未录制，1为录制中
        private Thread thread;
        /**
         * Read by the timer thread's loop; stopTimer sets it to end the loop.
         */
        boolean timerStopped;
        /**
         * Incremented by the timer thread and read by recordClick to enforce the minimum length.
         * stopTimer resets it to 0.
         */
        private int recordSeconds = 0;                                                      //录制时间
        /**
         * Set by cancel so that stop and error callbacks from the recorder do not change the UI.
         */
        boolean cancelled;

        /**
         * Created on the thread that builds VoiceRecorder, which is the UI thread in
         * initVoiceTools. Message 0 carries the elapsed seconds in arg1 to showLeastTime, so the
         * timer thread never touches views.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        showLeastTime(msg.arg1);
                        break;
                    }
                }
            }
        };

        public VoiceRecorder() {
            AudioRecorder.init(application);
            recorder = AudioRecorder.getInstance();
            recordConfig = new AudioRecorder.RecordConfig(
                    MediaRecorder.AudioSource.MIC,
                    16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            timerStopped = false;
        }

        /**
         * The first click starts recording. Status becomes 1 right away, and onRecordError sets it
         * back if the start fails. A later click stops only if recordSeconds is above the minimum.
         * For example, with least_time "60", a click at 60 seconds shows the "1分钟" toast and
         * recording goes on, while a click at 61 seconds stops. Stopping interrupts the timer's
         * sleep so the thread exits promptly.
         */
        public void recordClick() {
            if (enabled) {
                if (status == 0) {
                    startRecording();
                    status = 1;
                } else if (status == 1) {
                    int time;
                    if (taskDetail != null) {
                        time = Integer.parseInt(taskDetail.getInfo().getLeast_time());
                    } else {
                        time = 30;
                    }
                    if (recordSeconds <= time) {
                        SpannableString ss;
                        if (time < 60) {
                            ss = new SpannableString("问题最低录制时长为：" + time + "秒");
                        } else if (time % 60 == 0) {
                            ss = new SpannableString("问题最低录制时长为：" + time / 60 + "分钟");
                        } else {
                            ss = new SpannableString("问题最低录制时长为：" + time / 60 + "分" + time % 60 + "秒");
                        }
                        showShortToast("" + ss);
                    } else {
                        stopRecording();
                        showRecognizing();
                        thread.interrupt();
                        status = 0;
                    }
                }
            }
        }

        public int getStatus() {
            return status;
        }

        public boolean isEnable() {
            return enabled;
        }

        public void setEnable(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Recordings are capped at 10 * 60 * 1000 ms, ten minutes. Clearing cancelled first lets
         * this recording's callbacks reach the UI again after an earlier cancel.
         */
        private void startRecording() {
            cancelled = false;
            recorder.setRecordFilePath(audioFilePath());
            recorder.setRecordConfig(recordConfig)
                    .setMaxRecordTime(10 * 60 * 1000)
                    .setVolumeInterval(200);
            recorder.setStatusListener(this);
            recorder.start();
        }

        /**
         * The stop is reported back through onStopRecording, which starts recognition. stopTimer
         * sets recordSeconds back to 0.
         */
        private void stopRecording() {
            recorder.stop();
            stopTimer();
        }

        /**
         * Marks itself cancelled before stopping, so the resulting stop or error callback is
         * ignored. It also aborts pending recognition and deletes the file. It does nothing while
         * disabled, for example if the info request never succeeded.
         */
        public void cancel() {
            if (enabled) {
                cancelled = true;
                status = 0;
                recorder.stop();
                stopTimer();
                SpeechRecognizer.getInstance().cancelRecognize();
                try {
                    deleteAudioFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Creates the Audio folder if it is missing, then deletes the recording file if it exists.
         * The hard-coded name matches audioFileName.
         */
        private void deleteAudioFile() {
            File file;
            file = new File(audioDir, "Audio");
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file, "myIat.wav");
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }

        /**
         * Sends the current count, then increments and sleeps for one second. The display
         * therefore reads 00:00, 00:01, 00:02 and so on from the start. An interrupt only cuts the
         * sleep short, and the loop then checks timerStopped.
         */
        private void startTimer() {
            timerStopped = false;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!timerStopped) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = recordSeconds;
                        handler.sendMessage(msg);
                        recordSeconds++;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });      //计时子线程
            thread.start();
        }

        /**
         * Resetting to 0 here means the next recording's display and minimum check start from
         * zero.
         */
        private void stopTimer() {
            timerStopped = true;
            recordSeconds = 0;
        }

        /**
         * The layout and the timer change only after the recorder confirms it has started, so a
         * failed start never shows the recording layout.
         */
        @Override
        public void onStartRecording() {
            showRecordingState();
            startTimer();
        }

        @Override
        public void onRecordData(short[] data, int size) {

        }

        @Override
        public void onVoiceVolume(int volume) {

        }

        /**
         * An error during a recording that was not cancelled returns to idle so the next click
         * starts a new attempt.
         */
        @Override
        public void onRecordError(int code, String error) {
            if (!cancelled) {
                status = 0;
                stopTimer();
                onRecordFailed(error);
            }
        }

        @Override
        public void onFileSaveFailed(String error) {
        }

        @Override
        public void onFileSaveSuccess(String fileUri) {
        }

        /**
         * Only a normal stop, not a cancel, continues here. It shows the result layout, runs
         * segmented recognition with punctuation on the saved file, and prepares the same file for
         * local playback.
         */
        @Override
        public void onStopRecording() {
            if (!cancelled) {
                showRecognizedState();
                SpeechRecognizer.getInstance().setPunctuationEnable(true)
                        .startFileSegmentRecognize(new File(audioFilePath()), 58, this);
                if (voicePlayer != null) {
                    voicePlayer.prepare();
                }
            }
        }

        /**
         * Only the final segment result acts. Empty text leaves the layout as is and shows a
         * "voice too quiet" toast. Otherwise the text goes into the editable box, and the loading
         * indicator closes 500 ms later.
         */
        @Override
        public void onFileRecognized(String text, boolean last) {
            if (!cancelled && last) {
                if (TextUtils.isEmpty(text)) {
                    showShortToast("您的声音太小或未检测到语音输入");
                    dismissLoading();
                } else {
                    showRecognizedState();
                    setAnswerText(text, true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                        }
                    }, 500);
                }
            }
        }

        /**
         * Only the final callback acts. Text recognised before the error is still used as the
         * answer; with no text at all the failure toast closes the loading indicator.
         */
        @Override
        public void onFileRecognizeError(String result, int error, boolean last) {
            if (!cancelled && last) {
                if (TextUtils.isEmpty(result)) {
                    onRecognizeFailed(error);
                } else {
                    showRecognizedState();
                    setAnswerText(result, true);
                }
            }
        }

        /**
         * Creates the Audio folder if needed, so the recorder can write to the returned path
         * straight away.
         */
        private String audioFilePath() {
            File file;
            file = new File(audioDir, "Audio");
            if (!file.exists()) {
                file.mkdirs();
            }
            return new File(file, audioFileName).getAbsolutePath();
        }
    }

    /**
     * Dispatches clicks by view id. Play and record are refused with a "still loading" toast while
     * requestFlags[0] is set. Record runs only through the permission callback, where it clears
     * the answer box, toggles the recorder and, for tags other than 0, releases the player holding
     * the server audio.
     */
    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        switch (id) {
            case R.id.page_tv_hint:
                requestVoiceInfo(tid);
                break;
            case R.id.act_answer_record_tv_voice_play:
                if (!requestFlags[0]) {
                    voicePlayer.playClick();
                } else {
                    showShortToast("页面加载中，请稍后");
                }
                break;
            case R.id.act_answer_record_tv_record_control:
                if (!requestFlags[0]) {
                    // 录制功能的回调
                    PermissionUtils.hiPermissionVideo(AnswerRecordActivity.this, "录制功能", new PermissionUtils.PermissionCallback() {
                        @Override
                        public void callback() {
                            resultEdit.setText("");
                            voiceRecorder.recordClick();
                            if (recordTag != 0) {
                                voicePlayer.cancel();
                            }
                        }
                    });
                } else {
                    showShortToast("页面加载中，请稍后");
                }
                break;
            // Tags 0 and 4: while recording, the left button cancels and returns to the idle
            // layout with 00:00 and the minimum; when idle, it uploads. Tag 2 does the same, but
            // after a cancel it shows the rejected audio's playback row again instead of the
            // timer. Tags 1 and 3 do nothing here.
            case R.id.act_answer_record_tv_bottom_left:
                if (recordTag == 0 || recordTag == 4) {
                    if (voiceRecorder.getStatus() == 1) {
                        voiceRecorder.cancel();
                        showReadyState();
                        showLeastTime(0);
                    } else if (voiceRecorder.getStatus() == 0) {
                        uploadVoice();
                    }
                } else if (recordTag == 2) {
                    if (voiceRecorder.getStatus() == 1) {
                        voiceRecorder.cancel();
                        showReadyState();
                        recordTimeView.setVisibility(View.GONE);
                        audioPlayLayout.setVisibility(View.VISIBLE);
                        if (taskDetail != null && !TextUtils.isEmpty(taskDetail.getList().get(0).getVoice_url())) {
                            voicePlayer.prepare(taskDetail.getList().get(0).getVoice_url());
                        }
                    } else if (voiceRecorder.getStatus() == 0) {
                        uploadVoice();
                    }
                }
                break;
            // Rerecord is offered only while no recording is running.
            case R.id.act_answer_record_tv_bottom_right:
                if (voiceRecorder.getStatus() == 0) {
                    showRerecordDialog();
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Both branches seek the same way; a player exception is caught and printed, so a failed seek
     * leaves playback as it was.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (recordTag == 0 || recordTag == 2) {
            try {
                voicePlayer.seekTo(seekBar.getProgress() / 100f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                voicePlayer.seekTo(seekBar.getProgress() / 100f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 设置播放按钮
    private void setPlayState(boolean isPlay) {
        if (isPlay) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_answer_record_pause));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_answer_record_play));
        }
    }

    /**
     * 显示重新录制对话框
     */
    private void showRerecordDialog() {
        DialogHelper.showDialog(AnswerRecordActivity.this, "重新录制将清除所录内容", "重新录制", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.dialog_prompt_btn_ok:
                        voicePlayer.cancel();
                        showReadyState();
                        if (recordTag == 0 || recordTag == 4) {
                            showLeastTime(0);
                            resultEdit.setText("");
                            setAnswerText("", false);
                        } else if (recordTag == 2) {
                            showLeastTime(0);
                            recordTimeView.setVisibility(View.GONE);
                            audioPlayLayout.setVisibility(View.VISIBLE);
                            if (taskDetail != null && !TextUtils.isEmpty(taskDetail.getList().get(0).getVoice_url())) {
                                voicePlayer.prepare(taskDetail.getList().get(0).getVoice_url());
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Does not call super, so the back key does not close this screen. Within this class, the
     * screen closes only after a successful upload or when the countdown ends.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Releases the player and cancels any recording, which also deletes the local file. Both calls
     * do nothing if the tools were never enabled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (voicePlayer != null) {
            voicePlayer.cancel();
        }
        if (voiceRecorder != null) {
            voiceRecorder.cancel();
        }
    }
}
