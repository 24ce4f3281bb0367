/*
 * Search screen that keeps a newest-first keyword history, fetches suggestions as the user types,
 * and supports press-and-hold voice input. onCreate loads the saved history and builds the voice
 * Handler before initViews binds the lists and listeners. The keyboard action, the search key, a
 * history tap and a voice result all go through search(), which moves the keyword to the top of
 * the history and opens the results screen; onDestroy writes the list back as a JSON array.
 * Suggestion requests go out through tips(), return through requestCallback and handleResponse,
 * and fill the dropdown in handleTipsResponse. Recognizer events arrive as Handler messages that
 * update the recording and cancelled fields and the record popup.
 */
package com.ts.zlzs.ui.index.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.lzy.okgo.request.BaseRequest;
import com.ixvivel.http.HttpClient;
import com.ixvivel.http.callback.ResultCallback;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.libs.views.TipsEditText;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.content.adapter.SearchTipsAdapter;
import com.ts.zlzs.ui.search.adapter.SearchHistoryAdapter;
import com.ixvivel.http.model.ApiResult;
import com.ts.zlzs.bean.forum.SearchTip;
import com.ts.zlzs.parser.ResponseParser;
import com.ts.zlzs.voice.RecognizerCallback;
import com.ts.zlzs.voice.VoiceInputController;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.utils.PermissionUtils;
import com.ts.zlzs.utils.RecordPopupWindow;
import com.ts.zlzs.views.DialogHelper;
import com.ts.zlzs.views.StatusBarTintHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页
 */
public class SearchActivity extends Activity implements View.OnClickListener {

    private ListView historyList, tipsList;
    /**
     * Past keywords with the newest at index 0; it is given to historyAdapter in initViews, and
     * each edit here is followed by a notifyDataSetChanged call.
     */
    private List<String> searchHistory;
    private TipsEditText searchEdit;
    private FrameLayout voiceLayout;
    private View footerView;
    private TextView voiceText;
    /**
     * Reused buffer for getLocationOnScreen; only index 1, the button's top y on screen, is passed
     * to the record popup.
     */
    private int[] voiceLocation = new int[2];
    /**
     * Width and height of voiceLayout, read once on the first press, when the button has been laid
     * out and has real dimensions.
     */
    private int[] voiceSize;
    private SearchHistoryAdapter historyAdapter;
    private ZlzsApplication app;
    private PreferenceEditor preferences;

    /**
     * Time of the last voice press start or release; a press or release less than 1000 ms after it
     * counts as too quick and does not start or submit recognition.
     */
    private long lastTouchTime;
    private Handler handler;
    private PopupWindow tipsPopup;
    private SearchTipsAdapter tipsAdapter;
    private View headLine;
    /**
     * Created on the first ACTION_DOWN of the voice button, so the Handler cases that use it rely
     * on a press having happened first.
     */
    private RecordPopupWindow voicePopup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData must fill searchHistory and create voiceRecognizer before
        // initViews binds the history adapter and the touch listeners that use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        initData();
        initViews();
        requestAudioPermission();
        setupStatusBar();
    }

    /**
     * On KitKat and later, makes the status bar translucent and paints a white tint behind it;
     * older versions keep the default bar.
     */
    protected void setupStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarTintHelper tintHelper=new StatusBarTintHelper(this);
            tintHelper.setStatusBarTintEnabled(true);
            tintHelper.setStatusBarTintColor(ContextCompat.getColor(this,R.color.color_white_ffffff));
        }
    }

    /**
     * Parses the stored history (an array of objects, each with a content field) into
     * searchHistory, then builds the Handler that turns recognizer callbacks into UI updates.
     */
    private void initData() {
        searchHistory = new ArrayList<>();
        preferences = PreferenceEditor.make(this);
        app = (ZlzsApplication) getApplication();
        // The key is missing on first run and holds an empty string after the history is cleared;
        // both cases skip parsing and leave the list empty.
        String searchDataJson = preferences.getStringData("searchHistory", null);
        if (!TextUtils.isEmpty(searchDataJson)) {
            try {
                JSONArray array = new JSONArray(searchDataJson);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    searchHistory.add(object.optString("content"));
                }
            } catch (JSONException e) {
                // A malformed stored value ends the loop, and the entries parsed before the error
                // stay in the list.
                e.printStackTrace();
            }
        }
        // The no-argument Handler uses the looper of the thread that creates it, here the main
        // thread, so these cases can touch views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3://开始录音
                        recording = true;
                        break;
                    // Shows a fixed amplitude of 100 rather than a measured level.
                    case 4:
                        voicePopup.showAmplitule(100);
                        break;
                    case 5:
                        voicePopup.setInfoVisible("识别中，请稍后");
                        break;
                    case 6://识别结果
                        recording = false;
                        // arg1 of 0 marks a successful recognition whose text is in obj; any other
                        // value is an error with its code in arg2 and its message in obj.
                        if (msg.arg1 == 0) {
                            final String text = msg.obj.toString();
                            if (TextUtils.isEmpty(text)) {
                                voicePopup.setTipsVisible("抱歉，没听清");
                            } else {
                                searchEdit.setText(text);
                                // search(text) is posted 200 ms after the recognized text is
                                // placed in the edit box.
                                voiceLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        search(text);
                                    }
                                }, 200);
                            }
                        } else {
                            // Error code 7 gets the same "didn't catch that" tip as an empty
                            // result; any other error shows the message followed by its code, so
                            // message X with code 5 shows "X(5)".
                            if (msg.arg2 == 7) {
                                voicePopup.setTipsVisible("抱歉，没听清");
                            } else {
                                voicePopup.setTipsVisible(msg.obj.toString() + "(" + msg.arg2 + ")");
                            }
                        }
                        voicePopup.startStopRecorderHandler();
                        break;
                    case 11:
                        recording = false;
                        voicePopup.startStopRecorderHandler();
                        break;
                    // Clears the voice button's pressed look and shows the message carried in obj.
                    case 12:
                        voiceLayout.setPressed(false);
                        voicePopup.setTipsVisible(msg.obj.toString());
                        voicePopup.startStopRecorderHandler();
                        break;
                    case 1010:
                        voicePopup.updatePopwindowImage(msg.arg1);
                        break;
                    default:
                        break;
                }
            }
        };
        // The callback is given the Handler, which is the route by which VoiceInputController
        // events reach the cases above.
        RecognizerCallback recognizerCallback = new RecognizerCallback(handler);
        voiceRecognizer = new VoiceInputController(this, recognizerCallback);
    }

    /**
     * Writes the history in the same JSON array shape that initData reads; an empty list is stored
     * as an empty string, which initData skips on the next launch.
     */
    private void saveHistory() {
        if (searchHistory.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < searchHistory.size(); i++) {
                JSONObject object = new JSONObject();
                try {
                    object.put("content", searchHistory.get(i));
                    array.put(object);
                } catch (JSONException e) {
                    // An entry whose put fails is left out of the array, and the other entries are
                    // still saved.
                    e.printStackTrace();
                }
            }
            preferences.setStringData("searchHistory", array.toString());
        } else {
            preferences.setStringData("searchHistory", "");
        }
    }

    /**
     * Moves the keyword to the front of the history, first removing its earlier copy so it is
     * listed once, then opens the results screen. For example, history [a, b, c] with keyword b
     * becomes [b, a, c]. An empty keyword only shows a prompt.
     */
    public void search(final String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            // Going from an empty history to one entry shows the clear-all footer again, since it
            // was hidden while the list was empty.
            if (searchHistory.size() == 0) {
                footerView.setVisibility(View.VISIBLE);
            }
            boolean isRemove = false;
            int removePoisition = 0;
            for (int i = 0; i < searchHistory.size(); i++) {
                if (searchHistory.get(i).equals(keyword)) {
                    isRemove = true;
                    removePoisition = i;
                    break;
                }
            }
            if (isRemove) {
                searchHistory.remove(removePoisition);
            }
            searchHistory.add(0, keyword);
            // The adapter refresh and cursor placement run 500 ms later, while navigation happens
            // at once. Because of the delay, the history click's setText, which runs after search
            // returns, has already happened when the cursor is placed. The cursor goes to the end
            // of the keyword but no further than 20, so a 25-character keyword puts it at 20.
            searchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    historyAdapter.notifyDataSetChanged();
                    searchEdit.setSelection(keyword.length() <= 20 ? keyword.length() : 20);
                }
            }, 500);
            ActivityNavigator.toSearchResult(this, keyword);
        } else {
            showToast("请输入搜索关键词");
        }
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        headLine = findViewById(R.id.head_line);
        historyList = (ListView) findViewById(R.id.lv_search_history);
        searchEdit = (TipsEditText) findViewById(R.id.et_search);
        voiceLayout = (FrameLayout) findViewById(R.id.fl_voice);
        voiceText = (TextView) findViewById(R.id.tv_voice);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Builds tipsAdapter before the input listener is attached, because that listener's
        // callbacks use the adapter.
        initTipsPopup();
        searchEdit.setEditTextInputListener(inputListener);
        historyAdapter = new SearchHistoryAdapter(this);
        footerView = LayoutInflater.from(this).inflate(R.layout.layout_search_history_footer, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing happens only when the clicked view is the dialog's OK button; the empty
                // list is persisted later, when saveHistory runs in onDestroy.
                DialogHelper.showDialog(SearchActivity.this, "确定清除全部搜索记录吗?", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.dialog_prompt_btn_ok) {
                            searchHistory.clear();
                            historyAdapter.notifyDataSetChanged();
                            footerView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // The footer is added before setAdapter and is not selectable, so it takes no item clicks;
        // clearing goes through its own click listener. It sits after the entries, so list
        // positions match history indexes.
        historyList.addFooterView(footerView, null, false);
        historyList.setAdapter(historyAdapter);
        historyAdapter.setData(searchHistory);
        if (searchHistory.size() == 0) {
            footerView.setVisibility(View.GONE);
        }
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search action or a hardware search key; event is null for IME
                // actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && KeyEvent.KEYCODE_SEARCH == event.getKeyCode())) {
                    search(searchEdit.getText().toString().trim());
                    return true;
                }
                return false;

            }
        });
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is also the history index, because the only extra row is the footer
                // after the entries.
                String keyword = historyAdapter.getItem(position);
                search(keyword);
                searchEdit.setText(keyword);
            }
        });
        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           long id) {
                DialogHelper.showDialog(SearchActivity.this, "确定删除该历史记录吗?", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.dialog_prompt_btn_ok) {
                            // position is captured when the long press happens, and the entry is
                            // removed only when OK is clicked.
                            searchHistory.remove(position);
                            historyAdapter.notifyDataSetChanged();
                            if (searchHistory.size() == 0) {
                                footerView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                return true;
            }
        });
        // Hides the keyboard as soon as a finger lands on the history list; returning false leaves
        // scrolling and item clicks to the list.
        historyList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    KeyboardUtils.hideKeyBoard(SearchActivity.this, searchEdit);
                }
                return false;
            }
        });
        // Press-and-hold voice input: down starts recognition, up stops or cancels it, and moving
        // above the button switches to cancel mode. Returning true keeps the rest of the gesture
        // coming to this listener.
        voiceLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Without the permission, only a toast is shown and recognition is not
                    // started.
                    if (!permissionGranted) {
                        ToastUtil.showToastLong(getApplicationContext(), "语音权限已被禁止，请退出页面后重新进入或在应用权限管理里打开权限");
                        return false;
                    }
                    if (voiceSize == null) {
                        voiceSize = new int[2];
                        voiceSize[0] = voiceLayout.getWidth();
                        voiceSize[1] = voiceLayout.getHeight();
                    }
                    if (voicePopup == null) {
                        voicePopup = new RecordPopupWindow(SearchActivity.this);
                    }
                    // The button's screen position is read again on each press and places the
                    // popup.
                    voiceLayout.getLocationOnScreen(voiceLocation);
                    voicePopup.doTouchActionDown(searchEdit, voiceLocation[1]);
                    // A press within 1000 ms of the last press or release is refused: the popup
                    // shows the hold-to-speak hint, the recognizer is not started, and
                    // lastTouchTime keeps its old value.
                    if (System.currentTimeMillis() - lastTouchTime < 1000) {
                        if (voicePopup != null) {
                            voicePopup.setInfoVisible("按住说话，松开搜索");
                            voicePopup.startStopRecorderHandler();
                        }
                        return false;
                    }
                    // Records when recording started; the ACTION_UP branch compares against this
                    // time to catch releases under one second.
                    lastTouchTime = System.currentTimeMillis();
                    voiceRecognizer.start();
                    voiceLayout.setPressed(true);
                    voiceText.setText("松开  进行搜索");
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release under 1000 ms after the press cancels instead of stopping, so a
                    // quick tap never submits speech. A longer release cancels if the finger slid
                    // up into cancel mode, and otherwise stops.
                    if (System.currentTimeMillis() - lastTouchTime < 1000) {
                        voicePopup.setInfoVisible("按住说话，松开搜索");
                        voiceRecognizer.cancel();
                    } else {
                        if (cancelled) {
                            voiceRecognizer.cancel();
                        } else {
                            voiceRecognizer.stop();
                        }
                    }
                    if (!voicePopup.popupShown) {
                        voicePopup.startStopRecorderHandler();
                    }
                    // The release time is stored as well, so a new press within 1000 ms of this
                    // release is refused by the ACTION_DOWN check.
                    lastTouchTime = System.currentTimeMillis();
                    voiceLayout.setPressed(false);
                    voiceText.setText("按住  说出搜索内容");
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Cancel mode applies only while recording is true; event y is relative to the
                    // button, so a negative value means the finger is above its top edge.
                    if (recording) {
                        // 手指移出按钮区域时切换为取消状态
                        if (event.getY() < 0) {
                            // Switches to the cancel layout once, on entering the cancel area,
                            // rather than on every move while the finger stays above the button.
                            if (!cancelled) {
                                voicePopup.setPopWindowCancleLayoutVisible();
                                cancelled = true;
                            }
                        } else {
                            cancelled = false;
                            voicePopup.setPopWindowAmplituleLayoutVisible();
                        }
                    }

                }
                return true;
            }
        });
    }


    @SuppressLint("InflateParams")
    private void initTipsPopup() {
        if (tipsPopup == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.pop_search_tips_layout, null);
            tipsPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A non-null background lets the popup close on outside touches and the back key on
            // older platform versions.
            tipsPopup.setBackgroundDrawable(new BitmapDrawable());
            // INPUT_METHOD_NEEDED keeps the soft keyboard usable while the dropdown is showing,
            // and ADJUST_RESIZE lets the popup resize instead of being covered by the keyboard.
            tipsPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            tipsPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            tipsList = (ListView) view.findViewById(R.id.pop_search_tips_lv_list);
            tipsAdapter = new SearchTipsAdapter(this, tipsData, searchEdit, true);
            tipsList.setAdapter(tipsAdapter);
        }

    }

    /**
     * Anchors the dropdown under headLine; the show call is posted to searchEdit's queue, so it
     * runs after the current callback has returned.
     */
    public void showPopwindows() {
        if (tipsPopup != null) {
            searchEdit.post(new Runnable() {

                @Override
                public void run() {
                    tipsPopup.showAsDropDown(headLine);
                }
            });
        }
    }

    /**
     * Set by Handler case 3 and cleared by cases 6 and 11; move events switch cancel mode only
     * while it is true.
     */
    private boolean recording = false;
    /**
     * True while the finger is above the voice button during recording; on release it makes the
     * recognizer cancel instead of stop.
     */
    boolean cancelled = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware search key starts a search, and the event is still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            search(searchEdit.getText().toString().trim());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any recognition in progress when the screen leaves the foreground.
        voiceRecognizer.cancel();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // History is saved only here, so the keywords that search() added persist when the
        // activity is destroyed. The Handler is dropped only after the recognizer has been
        // released.
        saveHistory();
        if (voiceRecognizer != null) {
            voiceRecognizer.release();
        }
        if (voicePopup != null) {
            voicePopup.releaseResource();
        }
        handler = null;
        if (tipsPopup != null) {
            tipsPopup.dismiss();
        }

    }


    private void showToast(String msg) {
        ToastUtil.showToastShort(getApplicationContext(), msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }

    }

    protected void handleResponse(int requestCode, String response) {
        // Clears this request's in-flight flag first, so the next tips() call can send. Codes -1,
        // 5000 and 5001 are dropped silently; 200 passes the data on, 400 shows the message as a
        // long toast, and any other code shows it as a short toast.
        requestFlags[requestCode] = false;
        ApiResult result = ResponseParser.getInstance().parseData(response);
        Logger.i("json", result.toString());
        switch (result.getCode()) {
            case -1:
            case 5000:
            case 5001:
                break;
            case 200:
                handleTipsResponse(requestCode, result.getData());
                break;
            case 400:
                handleError(requestCode, result.getMsg());
                break;
            default:
                showToast(result.getMsg());
        }

    }

    /**
     * 处理返回数据
     */
    protected void handleTipsResponse(int requestCode, String response) {
        // Only request code 0, the suggestion request from tips(), is handled: the parsed list
        // replaces the adapter's data and the dropdown is shown.
        switch (requestCode) {
            case 0:
                List<SearchTip> tips = com.alibaba.fastjson.JSONArray.parseArray(response, SearchTip.class);
                tipsAdapter.setData(tips, false);
                showPopwindows();
                Logger.d("联想：" + tips.toString());
                break;
        }
    }

    /**
     * 请求错误，提示错误信息
     */
    protected void handleError(final int requestCode, final String errorMsg) {
        ToastUtil.showToastLong(this, errorMsg);
    }

    /**
     * Set only by the permission callback; while it stays false, each voice press shows the denied
     * toast.
     */
    private boolean permissionGranted;//是否有录音权限
    /**
     * In-flight markers indexed by request code; tips() only ever uses slot 0. The flag is cleared
     * by handleResponse on success and by handleNetErr on network failure.
     */
    protected boolean[] requestFlags = new boolean[10];
    /**
     * Passed to the tips adapter when it is built, and again when the box gains focus while empty.
     */
    private List<SearchTip> tipsData = new ArrayList<>();

    /**
     * Sends a suggestion request with code 0. Empty input is skipped, and so is any keystroke made
     * while an earlier request is still pending, so fast typing drops the keywords in between
     * rather than queueing them.
     */
    public void tips(String keyword) {
        if (TextUtils.isEmpty(keyword)) return;
        String url = "https://search.example/v8/search/suggest";
        if (requestFlags[0]) return;
        requestFlags[0] = true;
        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
        params.put("kw", keyword);

        // requestCallback hands the reply back with 0 as requestType, which selects slot 0 and the
        // suggestion case.
        HttpClient.post(url, params, 0, requestCallback);
    }

    /**
     * Gaining focus with an empty box shows the dropdown over tipsData, gaining focus with text
     * does nothing, and losing focus hides it. A text change requests suggestions, and any other
     * input event hides the dropdown.
     */
    private TipsEditText.EditTextInputListener inputListener = new TipsEditText.EditTextInputListener() {
        @Override
        public void FocusCallback(boolean hasFocused) {
            if (hasFocused) {
                if (searchEdit.getText().toString().trim().length() > 0) {
                    return;
                }
                tipsAdapter.setData(tipsData, true);
                showPopwindows();
            } else {
                if (tipsPopup != null) {
                    tipsPopup.dismiss();
                }
            }
        }

        @Override
        public void InputCallback(boolean textChanged) {
            if (textChanged) {
                tips(searchEdit.getText().toString());
            } else {
                if (tipsPopup != null) {
                    tipsPopup.dismiss();
                }
            }
        }
    };

    protected VoiceInputController voiceRecognizer;

    /**
     * Acts only on network errors and on success: a network error clears the in-flight flag so
     * suggestions can be requested again, and a success goes to handleResponse.
     */
    protected ResultCallback requestCallback = new ResultCallback() {
        @Override
        public void handleNetErr(Call call, Response error, Exception e, int requestType) {
            requestFlags[requestType] = false;
        }

        @Override
        public void onCacheError(Call call, Exception e, int requestType) {

        }

        @Override
        public void onBefore(BaseRequest request, int requestType) {

        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int requestType) {

        }

        @Override
        public void onSuccess(String response, int requestType) {
            handleResponse(requestType, response);
        }

        @Override
        public void onAfter(String response, Exception e, int requestType) {

        }

        @Override
        public void onCacheSuccess(String response, Call call, int requestType) {

        }

        @Override
        public boolean disableListener() {
            return false;
        }
    };

    /**
     * Asks for the record-audio permission at startup; permissionGranted becomes true only when
     * the callback runs.
     */
    private void requestAudioPermission() {
        PermissionUtils.hiPermissionRecordAudio(this, "语音搜索", new PermissionUtils.PermissionCallback() {
            @Override
            public void callback() {
                permissionGranted = true;

            }
        });
    }
}
