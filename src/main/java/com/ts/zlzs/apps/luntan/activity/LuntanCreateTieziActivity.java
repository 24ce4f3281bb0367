/*
 * Builds the screen for writing a new forum thread on top of the shared edit screen. It reads the
 * forum id and an optional list of thread categories from the launching intent, caps the title at
 * 40 characters, and hides the category row when no categories arrived. Each picked image is
 * uploaded at once as request 0. The title bar's right button checks the title and content, then
 * sends request 1, which posts the thread with the chosen category and the comma-joined ids of the
 * uploaded images. The two requestFlags entries block a new submit while either is set, and going
 * back with any draft input first opens a confirmation screen.
 */
package com.ts.zlzs.apps.luntan.activity;

import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.R;
import com.ts.zlzs.activity.CommonEditActivity;
import com.ts.zlzs.ui.index.download.CommonHintActivity;
import com.ts.zlzs.apps.luntan.adapter.ThreadTypeAdapter;
import com.ts.zlzs.apps.luntan.bean.ThreadtypeBean;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.ui.dialog.DialogFactory;

import java.io.File;
import okhttp3.Call;
import okhttp3.Response;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class LuntanCreateTieziActivity extends CommonEditActivity implements AdapterView.OnItemClickListener {

    /**
     * Id of the category picked in the sort dialog. It stays null until a row is tapped, which
     * blocks posting when categories exist, and goBack counts it as draft input.
     */
    private String selectedTypeId = null;

    /**
     * Trimmed title and content captured when submitting or going back; sendRequest(1) reads these
     * fields, not the edit views.
     */
    private String title = "";
    private String content = "";
    private String forumId = "";
    /**
     * Categories passed in under the threadType extra. Null or empty means the forum has none, so
     * the category row is hidden and no typeid is required.
     */
    private ArrayList<ThreadtypeBean> threadTypes;

    private View sortView;
    private ListView sortListView;
    private ThreadTypeAdapter sortAdapter;
    /**
     * Built on first use by showSortDialog and reused afterwards.
     */
    Dialog sortDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initVariable() {
        super.initVariable();
        threadTypes = getIntent().getParcelableArrayListExtra("threadType");
        forumId = getIntent().getStringExtra("fid");
    }

    @Override
    public void setTitleViews() {
        super.setTitleViews();
        titleText.setText(R.string.luntan_iiyi_create_tiezi);
    }

    @Override
    public void setViews() {
        super.setViews();
        titleEdit.setVisibility(View.VISIBLE);
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        imageLayout.setVisibility(View.VISIBLE);
        if (threadTypes == null || threadTypes.size() == 0)
            categoryLayout.setVisibility(View.GONE);
    }

    /**
     * Uploads the image that was just picked. The selection type is passed straight on as the
     * request method, so it must be 0 to reach the upload branch of sendRequest. The note is sent
     * only when url differs from the no_edit_content string, and any exception while building the
     * parameters is printed with no upload started.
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
     * RESULT_OK is set for every method, uploads included. For the post request the body is read
     * as an integer: "3" opens the success image dialog and the screen stays open. "0", "15" or a
     * non-numeric body (the parse fails and score stays 0) shows a toast, finishes and plays the
     * exit animation.
     */
    @Override
    protected void showDataView(int method, String response) {
        super.showDataView(method, response);
        setResult(Activity.RESULT_OK);
        if (method == 1) {
            int score = 0;
            try {
                score = Integer.parseInt(response);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // a reply number from 1 to 10 is shown in the success dialog
            if (score > 0 && score <= 10) {
                DialogFactory.showImageDialog(this, R.drawable.bg_dialog_create_tiezi_success, 2, true);
            } else {
                showShortToastRes(R.string.create_success);
                finish();
                AnimationHelper.pushRightInAndOut(this);
            }
        }
    }

    @Override
    public void handleNetErr(Call call, Response error, Exception e, int method) {
        super.handleNetErr(call, error, e, method);
        // A toast appears only when a Response object came back; a failure with a null response
        // gets only the superclass handling.
        switch (error == null ? 0 : 1) {
            case 1:
                showShortToastRes(R.string.net_connect_bad);
                break;
            default:
                break;
        }
    }

    /**
     * Method 0 uploads the HttpParams passed as the first argument, and method 1 builds the thread
     * post from the stored fields. Each branch sets its requestFlags entry before showing the
     * loader and posting, with this activity as the callback.
     */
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
                p.put("uid", ZlzsApplication.instance.userInfo.uid);
                p.put("username", ZlzsApplication.instance.userInfo.username);
                p.put("fid", forumId);
                p.put("title", title);
                p.put("message", content);
                // When the forum has categories and none is selected, a toast is shown and the
                // switch is left before the flag is set, so nothing is sent.
                if (threadTypes != null && threadTypes.size() > 0) {
                    if (!TextUtils.isEmpty(selectedTypeId))
                        p.put("typeid", selectedTypeId);
                    else {
                        showShortToastRes(R.string.please_select_sort);
                        break;
                    }
                }
                // Joins uploaded image ids with commas and no trailing comma, so ids 5 and 9 give
                // "5,9". With no uploads the string stays empty and no images field is sent.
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
                HttpClient.post("https://api.forum.example/zlzs/v7/med/issuethread", p, method, this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.activity_common_edit_tv_select_category:
                showSortDialog();
                break;
            case R.id.title_iv_left:
                goBack();
                break;
            case R.id.title_tv_right:
                // Submit is ignored while either request flag is set. The title must be non-empty
                // after trimming, and the trimmed content must be at least 30 characters: 12
                // characters gives the too-short toast, while 30 passes.
                if (!requestFlags[0] && !requestFlags[1]) {
                    title = titleEdit.getText().toString();
                    if (!TextUtils.isEmpty(title))
                        title = title.trim();
                    if (title.length() <= 0) {
                        showShortToastRes(R.string.please_input_title);
                        break;
                    }
                    content = contentEdit.getText().toString();
                    if (!TextUtils.isEmpty(content))
                        content = content.trim();
                    if (content.length() == 0) {
                        showShortToastRes(R.string.please_input_content);
                        break;
                    }
                    if (content.length() < 30 && content.length() > 0) {
                        showShortToastRes(R.string.please_input_less_30);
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
     * Inflates the category list once, with an adapter over threadTypes and this activity as the
     * item listener, then shows the same dialog on later calls. The header is the first four
     * characters of the select_category string, so that string must have at least four. The back
     * button hides the dialog rather than dismissing it, and the dialog opens with the AnimBottom
     * window animation.
     */
    private void showSortDialog() {
        if (sortDialog == null) {
            sortView = LayoutInflater.from(
                    getApplicationContext()).inflate(
                    R.layout.dialog_common_choose_sort_layout, null);
            sortListView = (ListView) sortView.findViewById(R.id.dialog_common_choose_sort_layout_lv);
            ((TextView)sortView.findViewById(R.id.title_tv_text)).setText(
                    getString(R.string.select_category).subSequence(0, 4));
            Button back = (Button)sortView.findViewById(R.id.title_iv_left);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    sortDialog.hide();
                }
            });
            sortAdapter = new ThreadTypeAdapter(getApplicationContext(), threadTypes);
            sortListView.setAdapter(sortAdapter);
            sortListView.setOnItemClickListener(this);

            sortDialog = new Dialog(this, R.style.CustomDialog);
            sortDialog.setCanceledOnTouchOutside(true);
            sortDialog.setContentView(sortView);

            Window dialogWindow = sortDialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.AnimBottom);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        sortDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is the discard confirmation started by goBack; an OK result there closes
        // this screen without posting.
        if (resultCode == Activity.RESULT_OK && requestCode == 4)
            finish();
        AnimationHelper.pushRightInAndOut(this);
    }

    /**
     * Checks the trimmed title and content, the uploaded images and the chosen category. If all
     * are empty the screen closes through the superclass; otherwise the confirmation screen is
     * started for result with code 4.
     */
    @Override
    protected void goBack() {
        title = titleEdit.getText().toString();
        if (!TextUtils.isEmpty(title))
            title = title.trim();
        content = contentEdit.getText().toString();
        if (!TextUtils.isEmpty(content))
            content = content.trim();
        if (title.length() == 0 && uploadedImages.size() == 0
                && content.length() == 0
                && TextUtils.isEmpty(selectedTypeId)) {
            super.goBack();
        } else {
            Intent intent = new Intent(getApplicationContext(),
                    CommonHintActivity.class);
            intent.putExtra("hints", getString(R.string.luntan_reply_cancle_hint));
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Stores the tapped category's id, closes the dialog and shows the category's name in its row;
     * sendRequest(1) sends this id as typeid.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        selectedTypeId = ((ThreadtypeBean)sortAdapter.getItem(position)).typeId;
        sortDialog.dismiss();
        categoryText.setText(((ThreadtypeBean)sortAdapter.getItem(position)).typeName);
    }
}
