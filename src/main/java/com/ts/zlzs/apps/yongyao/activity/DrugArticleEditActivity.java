/*
 * Composes a drug article of one of four types, or edits an existing one when a "fid" extra is
 * present, on top of the shared CommonEditActivity editor. Requests are told apart by code: 0
 * uploads one picked image, 1 submits the article, and 2 loads the image ids already attached to
 * the article being edited. Replies come back through showDataView with the same code.
 * requestFlags[0] and requestFlags[1] are set when an upload or a submit starts, and the submit
 * button does nothing while either is set. Types 3 and 4 show a category drop-down that switches
 * between those two types. Leaving goes through a confirmation screen.
 */
package com.ts.zlzs.apps.yongyao.activity;

import com.ixvivel.http.HttpClient;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.activity.CommonEditActivity;
import com.ts.zlzs.ui.index.download.CommonHintActivity;
import com.ts.zlzs.bean.ArticleImage;
import com.ts.zlzs.config.AppConfig;
import com.ts.zlzs.apps.yongyao.data.InteractRepository;
import com.ixvivel.libs.util.AnimationHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DrugArticleEditActivity extends CommonEditActivity {

    /**
     * Article type, 1 to 4, defaulting to 1; it selects the screen title, decides whether the
     * category row is shown, and is sent as the "type" field on submit.
     */
    private int type;
    private String title;
    private String content;
    private String fid;

    private String drugName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViews();
        // Only the edit case, with fid present, loads existing images, so that their ids are kept
        // when the article is submitted again.
        if (!TextUtils.isEmpty(fid)) {
            sendRequest(2, new Object[]{});
        }
    }

    @Override
    public void initVariable() {
        super.initVariable();
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 1);
        drugName = intent.getStringExtra("drugName");
        fid = intent.getStringExtra("fid");
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
    }

    @Override
    public void setTitleViews() {
        super.setTitleViews();
        switch (type) {
            case 1:
                titleText.setText("发布药品快讯");
                break;
            case 2:
                titleText.setText("发布用药经验");
                break;
            case 3:
                titleText.setText("发布药品采购信息");
                break;
            case 4:
                titleText.setText("发布药品营销信息");
                break;

            default:
                break;
        }
    }

    @Override
    public void setViews() {
        super.setViews();
        titleEdit.setVisibility(View.VISIBLE);
        // For types 3 and 4 the title is prefilled with a fixed phrase plus the drug name. A
        // "title" extra, applied afterwards, replaces it.
        if (type == 3 || type == 4) {
            if (!TextUtils.isEmpty(drugName)) {
                titleEdit.setText("我要采购药品" + drugName);
            }
            categoryLayout.setVisibility(View.VISIBLE);
        } else {
            categoryLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) titleEdit.setText(title);
        if (!TextUtils.isEmpty(content)) contentEdit.setText(content);
    }

    @Override
    protected void onImageSelected(int code, String imagePath,
                              String note) {
        super.onImageSelected(code, imagePath, note);
        try {
            HttpParams params = new HttpParams();
            params.put("uid", AppConfig.getUid(getApplicationContext()));
            // A note equal to the placeholder string no_edit_content means the user wrote nothing,
            // so no note field is sent.
            if (!getString(R.string.no_edit_content).equals(note)) {
                params.put("note", note);
            }
            params.put("image", new File(imagePath));
            // The code comes from the base editor; code 0 expects an HttpParams as its first
            // argument.
            sendRequest(code, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void showDataView(int requestCode, String result) {
        super.showDataView(requestCode, result);
        switch (requestCode) {
            case 1:
                try {
                    // The toast wording depends on whether this was a new article or an edit of
                    // fid; the screen closes either way.
                    if (TextUtils.isEmpty(fid)) {
                        showShortToast("发表成功，您的文章正在进入后台等待审核，请耐心等待");
                    } else {
                        showShortToast("编辑成功，您的文章正在进入后台等待审核，请耐心等待");
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // Existing images go into imageItems for display and into uploadedImages,
                    // whose ids are sent on submit.
                    List<ArticleImage> list = InteractRepository.getInstance().parseImages(result);
                    imageItems.addAll(list);
                    uploadedImages.addAll(list);
                    imageAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void handleNetErr(Call call, Response error, Exception e, int code) {
        super.handleNetErr(call, error, e, code);
        // A toast appears only when an error response object exists, not for failures that have
        // none.
        if (error != null) {
            showShortToastRes(R.string.net_connect_bad);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_common_edit_tv_select_category:
                showCategoryPopup();
                break;
            case R.id.title_iv_left:
                goBack();
                break;
            // Cases 1 and 2 are the view ids given to the two drop-down items by createMenuItem;
            // they switch the type to 3 or 4, refresh the title and close the popup.
            case 1:
                type = 3;
                setTitleViews();
                categoryText.setText("采购");
                if (categoryPopup != null) categoryPopup.dismiss();
                break;
            case 2:
                type = 4;
                setTitleViews();
                categoryText.setText("营销");
                if (categoryPopup != null) categoryPopup.dismiss();
                break;
            case R.id.title_tv_right:
                // Submitting is ignored while an upload or submit is in progress.
                if (!requestFlags[1] && !requestFlags[0]) {
                    title = titleEdit.getText().toString();
                    if (!TextUtils.isEmpty(title)) title = title.trim();
                    if (title.length() <= 0) {
                        showShortToastRes(R.string.please_input_title);
                        return;
                    }
                    content = contentEdit.getText().toString();
                    if (!TextUtils.isEmpty(content)) content = content.trim();
                    if (content.length() == 0) {
                        showShortToastRes(R.string.please_input_content);
                        return;
                    }
                    // The trimmed content must be at least 30 characters, so a body of 12
                    // characters is rejected with a toast and nothing is sent.
                    if (content.length() < 30 && content.length() > 0) {
                        showShortToastRes(R.string.please_input_less_30);
                        return;
                    }
                    sendRequest(1, new Object[]{});
                }
                break;

            default:
                break;
        }
    }

    private PopupWindow categoryPopup;

    private void showCategoryPopup() {
        LinearLayout layout = new LinearLayout(getApplicationContext());
        layout.setBackgroundColor(getResources().getColor(R.color.white));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
        layout.addView(createMenuItem(1, "采购"));
        layout.addView(createMenuItem(2, "营销"));
        // The popup is as wide as the category label and drops from it with a 4-pixel upward
        // offset. It is touchable outside and has a background, so a touch outside the popup can
        // close it.
        categoryPopup = new PopupWindow(layout, categoryText.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        categoryPopup.setAnimationStyle(R.style.AnimDropDown);
        categoryPopup.setTouchable(true);
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        categoryPopup.showAsDropDown(categoryText, 0, -4);
    }

    private TextView createMenuItem(int id, String value) {
        TextView item = new TextView(getApplicationContext());
        // The id doubles as the onClick case, and this activity is the click listener.
        item.setId(id);
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
        item.setTextColor(getResources().getColor(R.color.color_333333));
        item.setText(value);
        item.setOnClickListener(this);
        return item;
    }

    @Override
    public void sendRequest(int flag, Object... params) {
        super.sendRequest(flag, params);
        switch (flag) {
            case 0:
                requestFlags[0] = true;
                showLoading();
                HttpParams args = (HttpParams) params[0];
                HttpClient.post("https://api.example/zlzs/v7/other/upimg/", args, flag, this);
                break;

            case 1:
                HttpParams params1 = new HttpParams();
                params1.put("uid", AppConfig.getUid(getApplicationContext()));
                params1.put("username", ZlzsApplication.instance.userInfo.username);
                params1.put("title", title);
                params1.put("content", content);
                params1.put("type", String.valueOf(type));
                // Image ids are joined with commas and no trailing comma, so ids 5, 9 and 12 give
                // "5,9,12". The field is left out when there are no images.
                String images = "";
                for (int i = 0; i < uploadedImages.size(); i++) {
                    if (i == uploadedImages.size() - 1) {
                        images += uploadedImages.get(i).id;
                    } else {
                        images += uploadedImages.get(i).id + ",";
                    }
                }
                if (!TextUtils.isEmpty(images)) {
                    params1.put("images", images);
                }
                // Sending fid marks the submit as an edit of that article rather than a new one.
                if (!TextUtils.isEmpty(fid)) {
                    params1.put("fid", fid);
                }
                requestFlags[1] = true;
                showLoading();
                HttpClient.post("https://api.example/zlzs/v7/drug/infocollect", params1, flag, this);
                break;
            case 2:
                showLoading();
                HttpParams params2 = new HttpParams();
                params2.put("fid", fid);
                params2.put("uid", AppConfig.getUid(getApplicationContext()));
                HttpClient.post("https://api.example/zlzs/v7/drug/getimgid", params2, flag, this);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 4 is the exit-confirmation screen started by goBack; an OK result closes the
            // editor, and any other result keeps it open.
            if (requestCode == 4) {
                finish();
            }
        }
        // The slide transition runs after every returned result, whatever its code.
        AnimationHelper.pushLeftInAndOut(this);
    }

    @Override
    protected void goBack() {
        Intent intent = new Intent(getApplicationContext(), CommonHintActivity.class);
        intent.putExtra("hints", getString(R.string.edit_cancle_hint));
        startActivityForResult(intent, 4);
    }

}
