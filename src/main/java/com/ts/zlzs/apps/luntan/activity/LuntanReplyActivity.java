/*
 * Lets the user reply to a forum thread, or to a given floor within it, on the shared edit screen
 * with the category row hidden. The launching intent supplies the thread id, post id, user id and
 * floor. Floor 1 means a reply to the thread itself, while a higher floor also sends the post id
 * and floor number. Picked images upload at once as request 0, and the submit button sends request
 * 1 with the trimmed content and comma-joined image ids; on success the response body goes back to
 * the caller under the data extra.
 */
package com.ts.zlzs.apps.luntan.activity;

import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.R;
import com.ts.zlzs.activity.CommonEditActivity;
import com.ts.zlzs.ui.index.download.CommonHintActivity;

import java.io.File;
import okhttp3.Call;
import okhttp3.Response;
import java.io.FileNotFoundException;

public class LuntanReplyActivity extends CommonEditActivity {

    private String threadId;
    private String postId;

    private String userId;
    /**
     * Floor being replied to. It is 0 when the extra is absent, and it sets both the hint text and
     * whether pid is sent.
     */
    private int floor;

    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initVariable() {
        super.initVariable();
        Intent intent = getIntent();
        threadId = intent.getStringExtra("tid");
        postId = intent.getStringExtra("pid");
        userId = intent.getStringExtra("uid");
        floor = intent.getIntExtra("floor", 0);
    }

    @Override
    public void setTitleViews() {
        super.setTitleViews();
        titleText.setText(R.string.luntan_reply_tiezi);
    }

    @Override
    public void setViews() {
        super.setViews();
        imageLayout.setVisibility(View.VISIBLE);
        categoryLayout.setVisibility(View.GONE);
        // Floor 1 uses the first_floor string in the hint; any other value shows the number
        // itself, so a missing extra shows 0.
        if (floor == 1)
            contentEdit.setHint(getString(R.string.reply)+getString(R.string.first_floor));
        else
            contentEdit.setHint(getString(R.string.reply)+floor+"楼");
    }

    /**
     * The selection type becomes the request method, so only type 0 reaches the upload branch. The
     * note is left out when url equals the no_edit_content string, and any exception is printed
     * with no upload started.
     */
    @Override
    protected void onImageSelected(int type, String path, String url) {
        super.onImageSelected(type, path, url);
        try {
            HttpParams params = new HttpParams();
            params.put("uid", ZlzsApplication.instance.userInfo.uid);
            params.put("type", "1");
            if (!getString(R.string.no_edit_content).equals(url)) {
                params.put("note", url);
            }
            params.put("image", new File(path));
            sendRequest(type, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the reply request closes the screen. Its raw response goes back under data with
     * RESULT_OK, which the thread screen uses as its cue to reload.
     */
    @Override
    protected void showDataView(int method, String response) {
        super.showDataView(method, response);
        if (method == 1) {
            showShortToastRes(R.string.comment_success);
            Intent data = new Intent();
            data.putExtra("data", response);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void handleNetErr(Call call, Response error, Exception e, int method) {
        super.handleNetErr(call, error, e, method);
        // The toast appears only when a Response object is present; a null response gets only the
        // superclass handling.
        switch (error == null ? 0 : 1) {
            case 1:
                showShortToastRes(R.string.net_connect_bad);
                break;
            default:
                break;
        }
    }

    @Override
    public void sendRequest(int method, Object... params) {
        super.sendRequest(method, params);
        switch (method) {
            case 0:
                requestFlags[0] = true;
                showLoading();
                HttpParams requestParams = (HttpParams) params[0];
                HttpClient.post("https://api.forum.example/zlzs/v7/other/upimg/", requestParams, method, this);
                break;
            case 1:
                HttpParams p = new HttpParams();
                // Uses the uid from the launching intent, while image uploads take the uid from
                // the application's user info.
                p.put("uid", userId);
                p.put("tid", threadId);
                // pid and floor are sent only above floor 1: floor 3 sends pid plus "3", while
                // floor 1 sends just tid.
                if (floor > 1) {
                    p.put("pid", postId);
                    p.put("floor", String.valueOf(floor));
                }
                p.put("message", content);

                // Comma-joins the uploaded image ids without a trailing comma and leaves the field
                // out when there are none.
                String imageIds = "";
                for (int i = 0; i < uploadedImages.size(); i++) {
                    if (i == (uploadedImages.size() - 1))
                        imageIds += uploadedImages.get(i).id;
                    else
                        imageIds += uploadedImages.get(i).id + ",";
                }
                if (!TextUtils.isEmpty(imageIds))
                    p.put("images", imageIds);
                requestFlags[1] = true;
                showLoading();
                HttpClient.post("https://api.forum.example/zlzs/v7/med/replythread", p, method, this);
                // Prints the full request URL with its parameters to standard output.
                System.out.println(HttpClient.buildUrl("https://api.forum.example/zlzs/v7/med/replythread", p));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.title_iv_left:
                goBack();
                break;
            case R.id.title_tv_right:
                // Ignored while either request flag is set. It hides the keyboard, then requires
                // trimmed content of at least 10 characters, so 9 characters gives the too-short
                // toast.
                if (!requestFlags[0] && !requestFlags[1]) {
                    KeyboardUtils.hideKeyBoard(this);
                    content = contentEdit.getText().toString();
                    if (!TextUtils.isEmpty(content))
                        content = content.trim();
                    if (content.length() == 0) {
                        showShortToastRes(R.string.please_input_content);
                        break;
                    }
                    if (content.length() < 10 && content.length() > 0) {
                        showShortToastRes(R.string.please_input_less_10);
                        break;
                    }
                    sendRequest(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Leaves directly when the trimmed content and the uploaded images are both empty; otherwise
     * it asks for confirmation in a screen started for result with code 4.
     */
    @Override
    protected void goBack() {
        content = contentEdit.getText().toString();
        if (!TextUtils.isEmpty(content))
            content = content.trim();
        if (content.length() == 0 && uploadedImages.size() == 0) {
            super.goBack();
        } else {
            Intent intent = new Intent(getApplicationContext(), CommonHintActivity.class);
            intent.putExtra("hints", getString(R.string.luntan_reply_cancle_hint));
            startActivityForResult(intent, 4);
        }
    }
}
