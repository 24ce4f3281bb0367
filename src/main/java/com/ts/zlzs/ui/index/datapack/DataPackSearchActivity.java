/*
 * Lets the user type or speak a keyword for one of ten data-pack categories, chosen by the integer
 * "type" extra, and then opens the matching result list. initVariable loads that category's saved
 * history from preferences as a JSON array and builds the voice controller. The controller's
 * RecognizerCallback posts numbered messages to messageHandler. setViews wires up the history
 * list, the search box and a press-and-hold voice button whose touch events drive the controller
 * and the record popup. Every accepted keyword goes through search(), which moves it to the front
 * of the history, opens the list screen and finishes this one; onDestroy then writes the history
 * back under the same per-type key.
 */
package com.ts.zlzs.ui.index.datapack;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.ClearEditText;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.ui.search.adapter.SearchHistoryAdapter;
import com.ts.zlzs.voice.RecognizerCallback;
import com.ts.zlzs.voice.VoiceInputController;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.utils.PermissionUtils;
import com.ts.zlzs.utils.RecordPopupWindow;
import com.ts.zlzs.views.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataPackSearchActivity extends BaseActivity implements View.OnClickListener {

    private ListView historyListView;
    private SearchHistoryAdapter historyAdapter;
    private ClearEditText searchEditText;
    /**
     * Holds the newest keyword first and is changed in place by search() and the delete dialogs;
     * saveHistory persists it.
     */
    private List<String> historyList;
    private View historyFooterView;
    private PreferenceEditor preferences;
    private FrameLayout voiceLayout;
    private TextView voiceTipText;

    /**
     * Category taken from the "type" extra; it is -1 when absent, and then no switch in this class
     * matches, so no history is loaded or stored and the title is not set.
     */
    private int searchType = -1;

    protected VoiceInputController voiceController;
    /**
     * Time in milliseconds of the last voice-button press or release; it starts at 0, so the first
     * press always passes the one-second check.
     */
    private long lastTouchTime;
    private Handler messageHandler;
    private ZlzsApplication zlzsApplication;
    /**
     * 录音popupWindow
     */
    private RecordPopupWindow voiceRecordPopup = null;
    /**
     * 语音按钮在屏幕上的位置
     */
    private int[] locationOnScreen = new int[2];
    private int[] voiceLayoutSize;
    /**
     * Set by message 3 and cleared by messages 6 and 11; finger moves switch the popup between its
     * cancel and amplitude views only while this is true.
     */
    private boolean recording = false;
    /**
     * Set when the finger is dragged above the voice button during recording, and it makes the
     * release call cancel() instead of stop().
     */
    boolean cancelPending = false;
    /**
     * Stays false until the permission callback runs; the voice button checks it on every press.
     */
    private boolean audioPermissionGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_search);

        setViews();
        requestAudioPermission();
    }

    @Override
    protected void initVariable() {
        searchType = getIntent().getIntExtra("type", -1);
        historyList = new ArrayList<>();
        preferences = PreferenceEditor.make(this);
        zlzsApplication = (ZlzsApplication) this.getApplication();

        String searchHistoryJson = null;
        // Each category keeps its own key, searchhistory_type1 to searchhistory_type10, and
        // saveHistory writes the same keys, so the two switches must stay in step.
        switch (searchType) {
            case 1:
                searchHistoryJson = preferences.getStringData("searchhistory_type1", null);
                break;
            case 2:
                searchHistoryJson = preferences.getStringData("searchhistory_type2", null);
                break;
            case 3:
                searchHistoryJson = preferences.getStringData("searchhistory_type3", null);
                break;
            case 4:
                searchHistoryJson = preferences.getStringData("searchhistory_type4", null);
                break;
            case 5:
                searchHistoryJson = preferences.getStringData("searchhistory_type5", null);
                break;
            case 6:
                searchHistoryJson = preferences.getStringData("searchhistory_type6", null);
                break;
            case 7:
                searchHistoryJson = preferences.getStringData("searchhistory_type7", null);
                break;
            case 8:
                searchHistoryJson = preferences.getStringData("searchhistory_type8", null);
                break;
            case 9:
                searchHistoryJson = preferences.getStringData("searchhistory_type9", null);
                break;
            case 10:
                searchHistoryJson = preferences.getStringData("searchhistory_type10", null);
                break;
        }

        // The stored value is an array of objects with one "content" field, e.g.
        // [{"content":"a"},{"content":"b"}] gives historyList [a, b]. An empty string, which
        // saveHistory writes after the list was cleared, skips parsing. A malformed value is only
        // logged, keeping any items read before the failure.
        if (!TextUtils.isEmpty(searchHistoryJson)) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(searchHistoryJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.getJSONObject(i);
                    historyList.add(itemJson.optString("content"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Bound to the looper of the thread that creates it. Codes handled: 3 marks recording as
        // started, 4 shows an amplitude, 5 shows the recognizing tip, 6 delivers the result, 11
        // ends recording with no result, 12 shows an error text, and 1010 passes arg1 to the popup
        // image.
        messageHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        recording = true;
                        break;
                    case 4:
                        // Always passes the fixed value 100 rather than a value from the message.
                        voiceRecordPopup.showAmplitule(100);
                        break;
                    case 6:
                        recording = false;
                        if (msg.arg1 == 0) { // 识别成功
                            final String text = msg.obj.toString();
                            if (TextUtils.isEmpty(text)) {
                                voiceRecordPopup.setTipsVisible("抱歉，没听清");
                            } else {
                                searchEditText.setText(text);
                                // The recognized text is put in the box first and the search runs
                                // 200 ms later, so the words are visible before search() finishes
                                // the activity.
                                voiceLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        search(text);
                                    }
                                }, 200);
                            }
                        } else { // 识别失败
                            // An arg2 of 7 gets the same tip as an empty result; any other code is
                            // shown in parentheses after the message text, e.g. an error text with
                            // arg2 3 becomes "text(3)".
                            if (msg.arg2 == 7) {
                                voiceRecordPopup.setTipsVisible("抱歉，没听清");
                            } else {
                                voiceRecordPopup.setTipsVisible(msg.obj.toString() + "(" + msg.arg2 + ")");
                            }
                        }
                        voiceRecordPopup.startStopRecorderHandler();
                        break;
                    case 5:
                        voiceRecordPopup.setInfoVisible("识别中，请稍后");
                        break;
                    case 11:
                        // Ends the recording state without any search.
                        recording = false;
                        voiceRecordPopup.startStopRecorderHandler();
                        break;
                    case 12:
                        voiceLayout.setPressed(false);
                        voiceRecordPopup.setTipsVisible(msg.obj.toString());
                        voiceRecordPopup.startStopRecorderHandler();
                        break;
                    case 1010:
                        voiceRecordPopup.updatePopwindowImage(msg.arg1);
                        break;
                }
            }
        };

        // The callback only forwards recognizer events into messageHandler; the voice button
        // listener and onPause start, stop and cancel this controller.
        RecognizerCallback recognizerCallback = new RecognizerCallback(messageHandler);
        voiceController = new VoiceInputController(this, recognizerCallback);
    }

    @Override
    protected void setTitleViews() {
        titleRightText.setVisibility(View.GONE);

        // Uses the same ten categories as the history keys; any other type leaves the title text
        // unchanged.
        switch (searchType) {
            case 1:
                titleText.setText("西药搜索");
                break;
            case 2:
                titleText.setText("中药搜索");
                break;
            case 3:
                titleText.setText("配伍禁忌搜索");
                break;
            case 4:
                titleText.setText("用药指南搜索");
                break;
            case 5:
                titleText.setText("西医诊断方案搜索");
                break;
            case 6:
                titleText.setText("中医诊断方案搜索");
                break;
            case 7:
                titleText.setText("西医临床路径搜索");
                break;
            case 8:
                titleText.setText("中医临床路径搜索");
                break;
            case 9:
                titleText.setText("检查手册搜索");
                break;
            case 10:
                titleText.setText("手术操作规范搜索");
                break;
        }
    }

    @Override
    protected void setViews() {
        historyListView = (ListView) findViewById(R.id.lv_search_history);
        searchEditText = (ClearEditText) findViewById(R.id.et_search);
        voiceLayout = (FrameLayout) findViewById(R.id.fl_voice);
        voiceTipText = (TextView) findViewById(R.id.tv_voice);

        findViewById(R.id.btn_cancel).setOnClickListener(this);

        historyAdapter = new SearchHistoryAdapter(this);
        historyFooterView = LayoutInflater.from(this).inflate(R.layout.layout_search_history_footer, null);
        historyFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showDialog(DataPackSearchActivity.this, "确定清除全部搜索记录吗?", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the OK button clears the list; the empty list is then stored as an
                        // empty string when onDestroy calls saveHistory.
                        if (view.getId() == R.id.dialog_prompt_btn_ok) {
                            historyList.clear();
                            historyAdapter.notifyDataSetChanged();
                            historyFooterView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // The footer is added as non-selectable before setAdapter, which older ListView versions
        // require for footers. Its own click listener still handles taps, and it never reaches the
        // item click listener.
        historyListView.addFooterView(historyFooterView,null,false);
        historyListView.setAdapter(historyAdapter);
        historyAdapter.setData(historyList);

        // The clear-all footer stays hidden while there is nothing to clear; search() shows it
        // again when the first new entry is added.
        if (historyList.size() == 0) {
            historyFooterView.setVisibility(View.GONE);
        }

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // Handles both the keyboard's search action and a hardware search key event. The
                // text is trimmed, so input made only of spaces counts as empty in search().
                if (action == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    search(searchEditText.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer is not selectable, so only history rows arrive here and position
                // indexes the adapter's items.
                String keyword = historyAdapter.getItem(position);
                search(keyword);
                searchEditText.setText(keyword);
            }
        });

        historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                DialogHelper.showDialog(DataPackSearchActivity.this,
                        "确定删除该历史记录吗?", "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (view.getId() == R.id.dialog_prompt_btn_ok) {
                                    // position is the row that was long-pressed when the dialog
                                    // opened, and the list changes only if OK is tapped.
                                    historyList.remove(position);
                                    historyAdapter.notifyDataSetChanged();
                                    if (historyList.size() == 0) {
                                        historyFooterView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });

                return true;
            }
        });
        historyListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Hides the keyboard when a touch starts on the list; returning false lets the
                // list still scroll and handle item clicks.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    KeyboardUtils.hideKeyBoard(DataPackSearchActivity.this, searchEditText);
                }
                return false;
            }
        });

        voiceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Returning false from ACTION_DOWN means this view gets no MOVE or UP events
                    // for the rest of that gesture.
                    if (!audioPermissionGranted) {
                        ToastUtil.showToastLong(getApplicationContext(), "语音权限已被禁止，请退出页面后重新进入或在应用权限管理里打开权限");
                        return false;
                    }

                    // The button's size is read once, on the first allowed press, when the view
                    // has already been laid out.
                    if (voiceLayoutSize == null) {
                        voiceLayoutSize = new int[2];
                        voiceLayoutSize[0] = voiceLayout.getWidth();
                        voiceLayoutSize[1] = voiceLayout.getHeight();
                    }
                    // The popup is created on the first allowed press and reused after that;
                    // onDestroy releases it.
                    if (voiceRecordPopup == null) {
                        voiceRecordPopup = new RecordPopupWindow(DataPackSearchActivity.this);
                    }
                    // 录音
                    voiceLayout.getLocationOnScreen(locationOnScreen);
                    voiceRecordPopup.doTouchActionDown(searchEditText, locationOnScreen[1]);

                    // A press too soon after the last press or release is refused. For example, a
                    // release at 5000 ms and a new press at 5600 ms gives 600 < 1000, so the hint
                    // is shown, recognition is not started and returning false drops the rest of
                    // the gesture.
                    if (System.currentTimeMillis() - lastTouchTime < 1000) {
                        if (voiceRecordPopup != null) {
                            voiceRecordPopup.setInfoVisible("按住说话，松开搜索");
                            voiceRecordPopup.startStopRecorderHandler();
                        }
                        return false;
                    } else {
                        // Stamped at the press so the release can tell how long the button was
                        // held.
                        lastTouchTime = System.currentTimeMillis();
                        voiceController.start();
                    }

                    voiceLayout.setPressed(true);
                    voiceTipText.setText("松开  进行搜索");
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A hold shorter than one second, e.g. a press at 0 and a release at 800 ms,
                    // cancels recognition and shows the hold-to-speak hint. A longer hold calls
                    // stop(), unless the finger was dragged up, which calls cancel() instead.
                    if (System.currentTimeMillis() - lastTouchTime < 1000) {
                        voiceRecordPopup.setInfoVisible("按住说话，松开搜索");
                        voiceController.cancel();
                    } else if (cancelPending) {
                        voiceController.cancel();
                    } else {
                        voiceController.stop();
                    }
                    if (!voiceRecordPopup.popupShown) {
                        voiceRecordPopup.startStopRecorderHandler();
                    }
                    // Restamped on release, so the next press must come at least a full second
                    // after this release.
                    lastTouchTime = System.currentTimeMillis();
                    voiceLayout.setPressed(false);
                    voiceTipText.setText("按住  说出搜索内容");
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // 录音中
                    if (recording) {
                        // Y is relative to the voice button, so a negative value means the finger
                        // is above its top edge. The cancel view is switched in only once per
                        // drag, and moving back down clears the flag and restores the amplitude
                        // view.
                        if (event.getY() < 0) {
                            if (!cancelPending) {
                                voiceRecordPopup.setPopWindowCancleLayoutVisible();
                                cancelPending = true;
                            }
                        } else {
                            cancelPending = false;
                            voiceRecordPopup.setPopWindowAmplituleLayoutVisible();
                        }
                    }
                }
                // Consuming every event keeps MOVE and UP events coming to this listener for the
                // whole gesture.
                return true;
            }
        });
    }

    /**
     * Writes historyList back in the same [{"content":...}] format that initVariable reads. A
     * non-empty list is stored under the shared searchHistory key and under the key for
     * searchType. An empty list only blanks the per-type key and leaves searchHistory as it was.
     */
    private void saveHistory() {
        if (historyList.size() > 0) {
            JSONArray jSONArray = new JSONArray();
            for (int i = 0; i < historyList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("content", historyList.get(i));
                    // An item whose put fails is logged and skipped, so the stored array can be
                    // shorter than the list.
                    jSONArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            preferences.setStringData("searchHistory", jSONArray.toString());

            switch (searchType) {
                case 1:
                    preferences.setStringData("searchhistory_type1", jSONArray.toString());
                    break;
                case 2:
                    preferences.setStringData("searchhistory_type2", jSONArray.toString());
                    break;
                case 3:
                    preferences.setStringData("searchhistory_type3", jSONArray.toString());
                    break;
                case 4:
                    preferences.setStringData("searchhistory_type4", jSONArray.toString());
                    break;
                case 5:
                    preferences.setStringData("searchhistory_type5", jSONArray.toString());
                    break;
                case 6:
                    preferences.setStringData("searchhistory_type6", jSONArray.toString());
                    break;
                case 7:
                    preferences.setStringData("searchhistory_type7", jSONArray.toString());
                    break;
                case 8:
                    preferences.setStringData("searchhistory_type8", jSONArray.toString());
                    break;
                case 9:
                    preferences.setStringData("searchhistory_type9", jSONArray.toString());
                    break;
                case 10:
                    preferences.setStringData("searchhistory_type10", jSONArray.toString());
                    break;
            }
        } else {
            switch (searchType) {
                case 1:
                    preferences.setStringData("searchhistory_type1", "");
                    break;
                case 2:
                    preferences.setStringData("searchhistory_type2", "");
                    break;
                case 3:
                    preferences.setStringData("searchhistory_type3", "");
                    break;
                case 4:
                    preferences.setStringData("searchhistory_type4", "");
                    break;
                case 5:
                    preferences.setStringData("searchhistory_type5", "");
                    break;
                case 6:
                    preferences.setStringData("searchhistory_type6", "");
                    break;
                case 7:
                    preferences.setStringData("searchhistory_type7", "");
                    break;
                case 8:
                    preferences.setStringData("searchhistory_type8", "");
                    break;
                case 9:
                    preferences.setStringData("searchhistory_type9", "");
                    break;
                case 10:
                    preferences.setStringData("searchhistory_type10", "");
                    break;

            }
        }
    }

    /**
     * Empty input only shows a toast. Otherwise the keyword is moved to the front without
     * duplicates: [a, b, c] searched with b becomes [b, a, c], and a new d gives [d, a, b, c]. The
     * list screen is then opened with -1, the keyword and searchType, and this activity finishes,
     * so the history reaches preferences through onDestroy.
     */
    private void search(final String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            // Shows the clear-all footer again when the first entry is about to be added.
            if (historyList.size() == 0) {
                historyFooterView.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < historyList.size(); i++) {
                // Entries are kept unique by this step, so removing the first match is enough.
                if (historyList.get(i).equals(keyword)) {
                    historyList.remove(i);
                    break;
                }
            }

            historyList.add(0, keyword);
            // The adapter refresh and cursor move run 500 ms later on the edit text's queue, after
            // finish() has already been requested.
            searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    historyAdapter.notifyDataSetChanged();
                    searchEditText.setSelection(keyword.length());
                }
            }, 500);

            ActivityNavigator.toDataPackList(this, -1, keyword, searchType);
            finish();
        } else {
            showShortToast("请输入搜索关键词");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware search key triggers a search and still falls through to the default key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            search(searchEditText.getText().toString().trim());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any recognition in progress is cancelled each time the screen is paused, not only when
        // it is destroyed.
        voiceController.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the only place history is persisted, so it is written once per visit.
        saveHistory();
        if (voiceController != null) {
            voiceController.release();
        }
        if (voiceRecordPopup != null) {
            voiceRecordPopup.releaseResource();
        }
        messageHandler = null;
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);

        switch (id) {
            // Closes the screen for the cancel button id; other ids get only the base handling.
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    /**
     * The callback only sets audioPermissionGranted, and the voice button reads that flag on each
     * press, so voice input works from the first press after the callback has run.
     */
    private void requestAudioPermission() {
        PermissionUtils.hiPermissionRecordAudio(this, "语音搜索", new PermissionUtils.PermissionCallback() {
            @Override
            public void callback() {
                audioPermissionGranted = true;
            }
        });
    }
}
