/*
 * Manages the user's quick-reply templates, keyed by the session sid, and returns a tapped
 * template's text to the caller as the "content" result. Templates load first from FastReplyDao.
 * They are fetched from the server only until application.isReplyTempletesLoaded is set, and each
 * add, edit or delete is sent to the server first. Only on success does showDataView mirror it
 * into the database and the in-memory list. Add and edit share pendingContent/pendingPosition and
 * one reused edit dialog whose confirm button carries the target position. The title button
 * toggles an edit mode in the adapter.
 */
package com.ts.zlzs.ui.clinic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Response;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.chat.adapter.ReplyListAdapter;
import com.ts.zlzs.data.model.IdContent;
import com.ts.zlzs.database.FastReplyDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyTempletesListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * In-memory copy shown by replyAdapter; every change is followed by notifyDataSetChanged.
     */
    private List<IdContent> replies;
    private FastReplyDao replyDb;
    private String sid;
    /**
     * Finishes the screen on the "intent_action_Kickout" broadcast; it is registered in onCreate
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver kickoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    private ViewGroup addContainer;
    private ReplyListAdapter replyAdapter;
    private ListView listView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_kuaiwen_common_listview_layout);
        registerReceiver(kickoutReceiver, new IntentFilter("intent_action_Kickout"));
        setViews();
        // The database copy is shown right away. The server list is requested only once per
        // application session, tracked by isReplyTempletesLoaded.
        loadReplies();
        // Already loaded: only the visibility is set, and the add row is shown because
        // parseReplies would otherwise be the one to reveal it.
        if (application.isReplyTempletesLoaded) {
            if (replies.size() == 0) {
                titleRightText.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                titleRightText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            addContainer.setVisibility(View.VISIBLE);
        } else {
            requestReplyList();
        }
    }

    @Override
    public void initVariable() {
        replies = new ArrayList<IdContent>();
        replyDb = FastReplyDao.getInstance(this);
        // The sid is read once here and used as the key for every database and server call on this
        // screen.
        sid = application.userInfo.kuaiwen_sid;
        replyAdapter = new ReplyListAdapter(getApplicationContext(), replies);
        // The adapter's row buttons report clicks to this activity's onClick, which reads the row
        // position from the view tag.
        replyAdapter.setClickListener(this);
    }

    @Override
    public void setViews() {
        addContainer = (ViewGroup) findViewById(R.id.activity_common_listview_ll_add);
        addContainer.setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.activity_common_listview_empty);
        listView = (ListView) findViewById(R.id.activity_common_listview_layout_lv);
        listView.setAdapter(replyAdapter);
        listView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        listView.setDividerHeight(30);
        listView.setPadding(20, 20, 20, 20);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void setTitleViews() {
        titleText.setText("回复模板");
        titleLeftIcon.setVisibility(View.GONE);
        // The edit action stays hidden until the list has at least one template.
        titleRightText.setVisibility(View.GONE);
        titleRightText.setText("编辑");
    }

    private void loadReplies() {
        // Without a sid nothing is read, and the list stays empty.
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        List<IdContent> replyList = replyDb.getReplyTempletes(sid);

        replies.clear();
        replies.addAll(replyList);
        replyAdapter.notifyDataSetChanged();
        if (replies.size() == 0) {
            titleRightText.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            titleRightText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void requestReplyList() {
        if (requestFlags[0])
            return;
        requestFlags[0] = true;
        // The loading indicator is shown only when the database gave nothing to display; otherwise
        // the refresh runs behind the cached list.
        if (replies.size() == 0) {
            showLoading();
        }
        HttpParams params = new HttpParams();
        params.put("sid", sid);
        HttpClient.post("https://api.example/im/soft/qreply_list", params, 0, this);
    }

    /**
     * Content of the add or edit in flight; saveReply reads it after the server answers.
     */
    private String pendingContent;

    private void addReply(String content) {
        if (requestFlags[1])
            return;
        requestFlags[1] = true;
        pendingContent = content;
        // -1 marks an add, so saveReply appends a new entry instead of updating one.
        pendingPosition = -1;
        showLoading();
        HttpParams params = new HttpParams();
        params.put("sid", sid);
        params.put("content", content);
        HttpClient.post("https://api.example/im/soft/qreply_add", params, 1, this);
    }

    /**
     * Row index for the edit or delete in flight, or -1 for an add.
     */
    private int pendingPosition;

    private void deleteReply(int position) {
        // requestFlags indices match the request codes: 0 list, 1 add, 2 delete, 3 edit. Each one
        // blocks a repeat while that request is in flight.
        if (requestFlags[2])
            return;
        requestFlags[2] = true;
        showLoading();
        pendingPosition = position;
        HttpParams params = new HttpParams();
        params.put("sid", sid);
        params.put("id", replies.get(position).getId());
        HttpClient.post("https://api.example/im/soft/qreply_del", params, 2, this);
    }

    private void editReply(int position, String content) {
        if (requestFlags[3])
            return;
        requestFlags[3] = true;
        pendingPosition = position;
        pendingContent = content;
        showLoading();
        HttpParams params = new HttpParams();
        params.put("sid", sid);
        params.put("id", replies.get(position).getId());
        params.put("content", content);
        // Edit posts to the same endpoint as add but includes the existing id. Request code 3
        // routes the result to the update branch.
        HttpClient.post("https://api.example/im/soft/qreply_add", params, 3, this);
    }

    @Override
    protected void showDataView(int requestCode, String response) {
        super.showDataView(requestCode, response);
        switch (requestCode) {
            case 0: {
                parseReplies(response);
                // The flag is set after the first list response, so later visits use the database
                // copy.
                application.isReplyTempletesLoaded = true;
                break;
            }
            case 1:
                showShortToast("添加成功");
                try {
                    // The server returns the new template's id; saveReply stores it with
                    // pendingContent in both the database and the list.
                    String id = new JSONObject(response).optString("id");
                    saveReply(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                titleRightText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            case 2:
                showShortToast("删除成功");
                // Database row and list entry are removed by the stored position, after the server
                // confirms the delete.
                replyDb.removeUser(replies.get(pendingPosition).getId(), sid);
                replies.remove(pendingPosition);
                replyAdapter.notifyDataSetChanged();
                if (replies.size() == 0) {
                    // Mode 1 is edit mode; leaving it once the list is empty restores the "编辑"
                    // text and shows the add row again.
                    if (mode == 1)
                        changeMode();
                    titleRightText.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    titleRightText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case 3: {
                showShortToast("修改成功");
                try {
                    String id = new JSONObject(response).optString("id");
                    saveReply(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void parseReplies(String response) {
        List<IdContent> replyList = new ArrayList<>();
        try {
            // The response is expected to be a JSON array of objects with "id" and "content";
            // optString gives "" for a missing field.
            JSONArray jsonArray = new JSONArray(response);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                IdContent reply = new IdContent();
                reply.setId(jsonObject.optString("id"));
                reply.setContent(jsonObject.optString("content"));
                replyList.add(reply);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error the current list (possibly from the database) is kept, and the
            // toast appears only when there is nothing to show.
            if (replies.size() <= 0) {
                showShortToast("数据解析错误");
            }
            return;
        }
        replies.clear();
        replies.addAll(replyList);
        replyAdapter.notifyDataSetChanged();
        // A successful fetch replaces the list and writes it back to the database.
        replyDb.addorUpdateUsers(replyList, sid);
        if (replies.size() == 0) {
            titleRightText.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            titleRightText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        addContainer.setVisibility(View.VISIBLE);
    }

    private void saveReply(String id) {
        IdContent reply = new IdContent();
        reply.setId(id);
        reply.setContent(pendingContent);
        replyDb.addorUpdateUser(reply, sid);
        // Add (position -1) appends the new object. Edit changes only the content of the existing
        // list entry, which keeps its own id object.
        if (pendingPosition < 0) {
            replies.add(reply);
        } else if (pendingPosition >= 0) {
            replies.get(pendingPosition).setContent(pendingContent);
        }
        replyAdapter.notifyDataSetChanged();
    }

    @Override
    protected void showErrorMessage(int requestCode, String desc) {
        // Request code 0 is the background list refresh, so its failures show no message and the
        // database copy stays on screen. Add, delete and edit failures still go to the base
        // handler.
        if (requestCode > 0) {
            super.showErrorMessage(requestCode, desc);
        }
    }

    @Override
    protected void showNetworkToast(Response e, int requestCode) {
        if (requestCode > 0) {
            super.showNetworkToast(e, requestCode);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row returns its content to the caller and closes the screen.
        Intent intent = new Intent();
        intent.putExtra("content", replies.get(position).getContent());
        setResult(RESULT_OK, intent);
        exitWithAnimation();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_common_listview_ll_add:
                showEditDialog("添加回复模板", -1);
                break;
            case R.id.title_tv_right:
                changeMode();
                break;
            case R.id.adapter_reply_list_btn_edit:
                // Edit and delete buttons carry their row position as the view tag.
                showEditDialog("修改回复模板", (int) v.getTag());
                break;
            case R.id.adapter_reply_list_btn_del:
                deleteReply((int) v.getTag());
                break;
            case R.id.dialog_kuaiwen_for_text_edit_btn_ok:
                // The dialog is dismissed before validation, so empty input closes it and shows
                // only the toast.
                editDialog.dismiss();
                String content = dialogContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showShortToast("内容不能为空");
                    return;
                }
                // Single quotes in the text are replaced with spaces before the request is sent.
                content = content.replaceAll("'", " ");
                // showEditDialog set this tag: -1 for a new template, otherwise the row index to
                // edit.
                int position = (int) v.getTag();

                if (position < 0) {
                    addReply(content);
                } else {
                    editReply(position, content);
                }
                break;
            case R.id.dialog_kuaiwen_for_text_edit_btn_cancel:
                editDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 0 is normal mode and 1 is edit mode; changeMode flips between them with mod 2.
     */
    int mode = 0;

    private void changeMode() {
        mode++;
        mode = mode % 2;
        replyAdapter.changeMode(mode);
        if (mode == 0) {
            titleRightText.setText("编辑");
            addContainer.setVisibility(View.VISIBLE);
        } else {
            titleRightText.setText("完成");
            // In edit mode the add row is hidden, so a template can't be added while rows show
            // their edit and delete buttons.
            addContainer.setVisibility(View.GONE);
        }
    }

    private Dialog editDialog;
    private TextView dialogTitle;
    private EditText dialogContent;
    private Button confirmButton;

    private void showEditDialog(String title, int position) {
        // The dialog is built once and reused; makeDialogForTextEdit also assigns confirmButton,
        // which the setTag call below needs.
        if (editDialog == null) {
            editDialog = makeDialogForTextEdit(this, this);
            dialogTitle = (TextView) editDialog.findViewById(R.id.dialog_kuaiwen_for_text_edit_tv_title);
            dialogContent = (EditText) editDialog.findViewById(R.id.dialog_kuaiwen_for_text_edit_et_content);
        }
        dialogTitle.setText(title);
        if (position >= 0) {
            dialogContent.setText(replies.get(position).getContent());
        } else {
            dialogContent.setText("");
        }

        // The position travels on the confirm button, and onClick reads it back to choose between
        // add and edit.
        confirmButton.setTag(position);
        editDialog.show();
    }

    @SuppressLint("InflateParams")
    public Dialog makeDialogForTextEdit(final Activity activity, View.OnClickListener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_kuaiwen_for_text_edit_layout, null);
        confirmButton = (Button) view.findViewById(R.id.dialog_kuaiwen_for_text_edit_btn_ok);
        confirmButton.setOnClickListener(listener);
        view.findViewById(R.id.dialog_kuaiwen_for_text_edit_btn_cancel).setOnClickListener(listener);
        EditText etTextForDialog = (EditText) view.findViewById(R.id.dialog_kuaiwen_for_text_edit_et_content);
        final TextView textNum = (TextView) view.findViewById(R.id.dialog_kuaiwen_for_text_edit_tv_textnum);
        etTextForDialog.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int textSize = s.length();
                // The counter shows the current text length through the R.string.text_num format
                // after every change.
                textNum.setText(activity.getResources().getString(R.string.text_num, textSize));
            }
        });
        Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // The back key still cancels the dialog, but a touch outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        applyDialogWindowStyle(dialog.getWindow());
        return dialog;
    }

    private void applyDialogWindowStyle(Window window) {
        // Styles the dialog window: full width, height fitted to its content, anchored to the top,
        // with the up/down animation.
        window.setWindowAnimations(R.style.anim_updown_style);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.TOP;
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.isClinicPageShowing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        application.isClinicPageShowing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(kickoutReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
