/*
 * Lets the user create a patient case, or edit one, made of a disease name and a set of images.
 * Images come from a picture selector, opened through the camera or the gallery, and land in
 * selectedMedia, which imagePaths mirrors for the grid; in edit mode the record's existing images
 * are preloaded, counted by existingCount and kept as names at the front of uploadedNames. On
 * confirm, submitCase validates the input and posts each image to an upload URL whose query is an
 * RSA-encrypted, Base64 and URL-encoded parameter string. uploadCallback collects the returned
 * names and, once every expected upload has succeeded, calls submitNewCase or submitEditCase,
 * which post the names joined by commas. requestFlags[0] blocks a second submission and is cleared
 * on network error, on a failed upload status or in onAfter.
 */
package com.ts.zlzs.ui.index.bingli;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.request.BaseRequest;
import com.ixvivel.http.HttpClient;
import com.ixvivel.http.callback.ResultCallback;
import com.ixvivel.libs.crypto.Base64Utils;
import com.ixvivel.libs.crypto.DigestUtils;
import com.ixvivel.libs.crypto.RsaUtils;
import com.ixvivel.libs.dialog.DialogHelper;
import com.ixvivel.libs.util.BigImageDialog;
import com.ixvivel.libs.util.BitmapUtils;
import com.ixvivel.libs.util.FileUtils;
import com.ixvivel.libs.util.Logger;
import com.supercwn.picture.SuperPictureSelector;
import com.supercwn.picture.config.PictureMimeType;
import com.supercwn.picture.entity.LocalMedia;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.BoundedImageGridAdapter;
import com.ts.zlzs.model.entity.CaseRecord;
import com.ts.zlzs.utils.PermissionUtils;

import java.io.File;
import java.net.URLEncoder;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 添加或编辑患者病历
 */
public class AddOrEditPatientCaseActivity extends BaseActivity implements AdapterView.OnItemClickListener, BigImageDialog.OnItemDeleteListener {
    /**
     * Read from the "is_edit" extra; chooses the edit path (submitCase(2), the case_edit request)
     * instead of creating a new record.
     */
    private boolean isEdit = false;
    private CaseRecord patientCase;
    private String userCode;
    private String diseaseText;
    private GridView imageGrid;
    private BoundedImageGridAdapter imageAdapter;
    private EditText contentEdit;
    private File cameraFile = null;
    private Dialog pickDialog = null;
    /**
     * Grid contents by index: in edit mode the first existingCount entries are server thumb URLs,
     * and the entries after them are local file paths from the picker.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Holds only the uploads that succeeded in the current submission; its size is compared
     * against the expected count to decide when to submit the record.
     */
    private List<String> uploadedUrls = new ArrayList<>();
    /**
     * Existing image names occupy indices below existingCount, and names returned by uploads are
     * appended after them; the whole list becomes the comma-joined "images" field.
     */
    private List<String> uploadedNames = new ArrayList<>();
    /**
     * Ten random alphanumeric characters generated once per screen; a new record sends it as
     * img_code, and its digest goes into each upload key.
     */
    private String imgCode = randomString(10);
    /**
     * Number of upload requests started by the current submission; the edit path waits until this
     * many have succeeded.
     */
    private int pendingUploads = 0;
    /**
     * Count of server-side images still kept in edit mode; shrinks when one of them is deleted so
     * that index ranges stay aligned.
     */
    private int existingCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_add_patient_bingli_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        isEdit = getIntent().getBooleanExtra("is_edit", false);
        userCode = getIntent().getStringExtra("user_code");
        if (isEdit) {
            patientCase = (CaseRecord) getIntent().getSerializableExtra("patient_case");
            // In edit mode the intent must carry a CaseRecord under "patient_case", since it is
            // dereferenced here without a null check.
            existingCount = patientCase.getCaseImageList().size();
            for (int i = 0; i < existingCount; i++) {
                uploadedNames.add(patientCase.getCaseImageList().get(i).getName());
                imagePaths.add(patientCase.getCaseImageList().get(i).getThumb());
                LocalMedia localMedia = new LocalMedia();
                localMedia.setChecked(true);
                localMedia.setPath(patientCase.getCaseImageList().get(i).getThumb());
                // Existing images are wrapped as checked LocalMedia so the picker receives them as
                // the current selection through selectionMedia.
                selectedMedia.add(localMedia);
            }
        }
        imageAdapter = new BoundedImageGridAdapter(imagePaths, this, application, imageDeleteListener);
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("添加病历");
        titleRightIcon.setVisibility(View.GONE);
        titleRightText.setText("确定");
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setOnClickListener(this);
    }

    @Override
    protected void setViews() {
        imageGrid = (GridView) findViewById(R.id.act_add_service_record_gv_seleter_image);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(this);
        contentEdit = (EditText) findViewById(R.id.act_add_servicerecord_et_content);
        if (isEdit) {
            contentEdit.setText(patientCase.getDisease());
        }
    }

    /**
     * requestType 1 uploads every image and then creates the record; any other value uploads only
     * local images and then edits the record.
     */
    private void submitCase(int requestType) {
        diseaseText = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(diseaseText)) {
            showShortToast("请输入疾病名称");
            return;
        }
            int imageCount = imagePaths.size();
            if (imageCount <= 0) {
                showShortToast("请选择病历图片");
                return;
            }
            // requestFlags[0] marks a submission in progress, so a repeated tap on the confirm
            // button only shows a toast.
            if (requestFlags[0]) {
                showShortToast("病历正在上传...");
                return;
            }
            requestFlags[0] = true;
            pendingUploads = 0;
            uploadedUrls.clear();
            // Drops names added by an earlier attempt but keeps the existing ones; e.g.
            // existingCount 2 and [a, b, x] becomes [a, b] before the new uploads.
            uploadedNames.subList(existingCount, uploadedNames.size()).clear();
            showLoading();
            if (requestType == 1) {
                // 上传图片
                for (int i = 0; i < imageCount; i++) {
                    com.lzy.okgo.model.HttpParams model = new com.lzy.okgo.model.HttpParams();
                    // Query payload made of the user code, a digest of imgCode and a seconds
                    // timestamp, joined with the literal separators shown.
                    String urlLet = "uid~TSIIYI~" + userCode + "&key~TSIIYI~" + DigestUtils.getMessageDigest(imgCode) + "&ts~TSIIYI~" + timestamp();
                    String postUrl;
                    try {
                        PublicKey pubKey = RsaUtils.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDVY6Kq2q76HpCHqnnS1IgZTKFUQQ006g5EDZIJ4oZjLzsYacjdzy5ETeRwDnnMfverGYMZcTI2a5vFllIrEjceGwD6SWgIiqN/3EehT5uqtbnVz7UK60/IP4J614WUNle5U1x1cQKmPf+GW/7m2vZxgN42px5wBP5f15ArSOGRkQIDAQAB");
                        // The payload is RSA-encrypted with the embedded public key,
                        // Base64-encoded and URL-encoded into the single q parameter.
                        postUrl = "https://upload.service.example/blupload?q=" + URLEncoder.encode(Base64Utils.encode(RsaUtils.encryptData(urlLet.getBytes(), pubKey)), "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception ends the whole method; requests already posted in earlier
                        // iterations still report to uploadCallback.
                        return;
                    }
                    // Incremented before the request is posted, so pendingUploads counts every
                    // request started.
                    pendingUploads++;
                    model.put("sid", application.userInfo.kuaiwen_sid);
                    // The image is scaled to at most 800x800 and written to the cache directory
                    // under its own file name; e.g. ".../DCIM/a.jpg" becomes imageCacheDir +
                    // "a.jpg", sent as part "image" + i.
                    model.put("image" + i, FileUtils.Stream2File(BitmapUtils.BitmapToStream(800, 800, imagePaths.get(i)),
                            application.imageCacheDir + imagePaths.get(i).substring(imagePaths.get(i).lastIndexOf("/") + 1)));
                    // Uses request id 2 with uploadCallback, which tracks completion; the
                    // activity's own callbacks are not involved.
                    HttpClient.post(postUrl, model, 2, uploadCallback);
                }
            } else {
                // 仅上传本地新增的图片
                for (int i = 0; i < imageCount; i++) {
                    String path = imagePaths.get(i);
                    // Remote URLs are images already on the server whose names are in
                    // uploadedNames, so they are not uploaded again.
                    if (path.startsWith("http://") || path.startsWith("https://")) {
                        continue;
                    }
                    com.lzy.okgo.model.HttpParams model = new com.lzy.okgo.model.HttpParams();
                    // Uses the record's stored img_code instead of imgCode, so new uploads are
                    // tied to the existing case.
                    String urlLet = "uid~TSIIYI~" + userCode + "&key~TSIIYI~" + DigestUtils.getMessageDigest(patientCase.getImg_code()) + "&ts~TSIIYI~" + timestamp();
                    String postUrl;
                    try {
                        PublicKey pubKey = RsaUtils.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDVY6Kq2q76HpCHqnnS1IgZTKFUQQ006g5EDZIJ4oZjLzsYacjdzy5ETeRwDnnMfverGYMZcTI2a5vFllIrEjceGwD6SWgIiqN/3EehT5uqtbnVz7UK60/IP4J614WUNle5U1x1cQKmPf+GW/7m2vZxgN42px5wBP5f15ArSOGRkQIDAQAB");
                        postUrl = "https://upload.service.example/blupload?q=" + URLEncoder.encode(Base64Utils.encode(RsaUtils.encryptData(urlLet.getBytes(), pubKey)), "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    pendingUploads++;
                    model.put("sid", application.userInfo.kuaiwen_sid);
                    model.put("image" + i, FileUtils.Stream2File(BitmapUtils.BitmapToStream(800, 800, imagePaths.get(i)),
                            application.imageCacheDir + imagePaths.get(i).substring(imagePaths.get(i).lastIndexOf("/") + 1)));
                    HttpClient.post(postUrl, model, 2, uploadCallback);
                }
                // With no local images nothing is posted and no callback would fire, so the edit
                // is submitted directly.
                if (pendingUploads == 0) {
                    submitEditCase();
                }
            }
    }

    /**
     * Reached from uploadCallback once the number of successful uploads equals imagePaths.size();
     * its response arrives as request code 1 in showDataView.
     */
    private void submitNewCase() {
        if (!requestFlags[1]) {
            requestFlags[1] = false;
            com.lzy.okgo.model.HttpParams model = new com.lzy.okgo.model.HttpParams();
            model.put("user_code", userCode);
            model.put("disease", diseaseText);
            Logger.i("images_name" + joinWithComma(uploadedNames));
            // Names joined by commas in list order; e.g. ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg".
            model.put("images", joinWithComma(uploadedNames));
            // Same value whose digest was sent with each upload, which links the images to this
            // record.
            model.put("img_code", imgCode);
            model.put("sid", application.userInfo.kuaiwen_sid);
            HttpClient.post("https://im.service.example/im/soft/case_add", model, 1, this);
        }
    }

    /**
     * Sends the record id and its original img_code along with the kept and new image names; the
     * response arrives as request code 2.
     */
    private void submitEditCase() {
        if (!requestFlags[1]) {
            requestFlags[1] = false;
            com.lzy.okgo.model.HttpParams model = new com.lzy.okgo.model.HttpParams();
            model.put("id", patientCase.getId());
            model.put("user_code", userCode);
            model.put("disease", diseaseText);
            Logger.i("images_name" + joinWithComma(uploadedNames));
            model.put("images", joinWithComma(uploadedNames));
            model.put("img_code", patientCase.getImg_code());
            model.put("sid", application.userInfo.kuaiwen_sid);
            HttpClient.post("https://im.service.example/im/soft/case_edit", model, 2, this);
        }
    }

    @Override
    protected void handleTitleClick(int viewId) {
        super.handleTitleClick(viewId);
        switch (viewId) {
            // The confirm text in the title bar picks the create or edit flow based on isEdit.
            case R.id.title_tv_right:
                if (isEdit) {
                    submitCase(2);
                } else {
                    submitCase(1);
                }
                break;
            // These three ids belong to the photo source dialog built in onItemClick, which passes
            // this activity as its click handler.
            case R.id.dialog_for_getpic_btn_camera:
                openCamera5();
                pickDialog.dismiss();
                break;
            case R.id.dialog_for_getpic_btn_photos:
                pickDialog.dismiss();
                openGallery5();
                break;
            case R.id.dialog_for_getpic_btn_cancle:
                pickDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void showDataView(int requestCode, String data) {
        super.showDataView(requestCode, data);
        switch (requestCode) {
            case 1:
                showShortToast("上传成功");
                setResult(RESULT_OK);
                finish();
                break;
            case 2:
                showShortToast("修改成功");
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position equal to the image count is the cell after the last image; it opens the
        // source dialog, which is built once and reused.
        if (position == imagePaths.size()) {
            if (pickDialog == null) {
                pickDialog = DialogHelper.makeDialogForGetPic(this, this);
            }
            pickDialog.show();
        } else {
            // Any other position previews the image; a deletion from the preview comes back
            // through onItemDel.
            new BigImageDialog(this, imagePaths, position, null, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 188 is the request code passed to forResult in openCamera5 and openGallery5.
                case 188:
                    // 图片选择结果回调
                    imagePaths.clear();
                    // imagePaths is cleared and rebuilt from the returned selection instead of
                    // being appended to, so it matches selectedMedia index for index.
                    selectedMedia = SuperPictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectedMedia) {
                        imagePaths.add(media.getPath());
                    }
                    imageAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;}
        }
    }
    @Override
    public void onItemDel(int position) {
        // Deleting a server image also removes its name and lowers existingCount, so later names
        // still start at index existingCount.
        if (position < existingCount) {
            uploadedNames.remove(position);
            existingCount--;
        }
        selectedMedia.remove(position);
        imageAdapter.notifyDataSetChanged();
    }

    // 秒级时间戳
    private String timestamp() {
        // Converts epoch milliseconds to seconds by keeping the first 10 digits; e.g.
        // "1700000000123" gives "1700000000", which holds while the value has 13 digits.
        String ts = "" + new Date().getTime();
        ts = ts.substring(0, 10);
        return ts;
    }

    /**
     * Each character is drawn by SecureRandom from the 62 letters and digits; length 10 gives a
     * string such as "aZ3…" of ten characters.
     */
    private String randomString(int length) {
        String KeyString = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        int len = KeyString.length();
        Random rand = new SecureRandom();

        StringBuffer randStr = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int idx = rand.nextInt(len);
            randStr.append(KeyString.charAt(idx));
        }
        return randStr.toString();
    }

    /**
     * Returns null for a null list and "" for an empty list, and otherwise puts a comma before
     * every item except the first.
     */
    private String joinWithComma(List<String> strings) {
        if (strings == null) {
            return null;
        }

        StringBuilder string = new StringBuilder();
        boolean isFirst = true;

        for (String item : strings) {
            if (!isFirst) {
                string.append(",");
            } else {
                isFirst = false;
            }

            string.append(item);
        }

        return string.toString();
    }

    /**
     * Handles only the image upload requests; handleNetErr and onSuccess do the work, and the
     * other overrides do nothing.
     */
    ResultCallback uploadCallback = new ResultCallback() {
        @Override
        public boolean disableListener() {
            return false;
        }

        @Override
        public void upProgress(long totalSize, long finishedSize, float progress, long speed, int id) {
        }

        @Override
        public void onBefore(BaseRequest request, int id) {
        }

        @Override
        public void onAfter(String data, Exception e, int id) {
        }

        @Override
        public void handleNetErr(Call netCall, Response errorInfo, Exception e, int id) {
            dismissLoading();
            // Clearing the guard lets the user press confirm again after a network failure.
            requestFlags[0] = false;
            dismissLoading();
            showNetworkToast(errorInfo, id);
        }

        @Override
        public void onSuccess(String data, int requestCode) {
            Logger.i("上传图片成功返回的数据" + data);
            // Expects JSON with "status" and "data"; on status "200", "data" is the uploaded name,
            // which is added to both lists.
            String status = JSONObject.parseObject(data).getString("status");
            String imageUrl = JSONObject.parseObject(data).getString("data");
            if (status.equals("200")) {
                uploadedUrls.add(imageUrl);
                uploadedNames.add(imageUrl);
                if (isEdit) {
                    // Edit waits for pendingUploads successes, and create waits for one per image;
                    // e.g. with 3 images, the third success calls submitNewCase.
                    if (pendingUploads == uploadedUrls.size()) {
                        submitEditCase();
                    }
                } else {
                    if (imagePaths.size() == uploadedUrls.size()) {
                        submitNewCase();
                    }
                }
            } else {
                // A non-200 status clears the guard and the loading view, and the record is not
                // submitted.
                requestFlags[0] = false;
                showShortToast("图片上传失败~~~");
                dismissLoading();
            }
        }

        @Override
        public void onCacheError(Call call, Exception e, int id) {
        }

        @Override
        public void onCacheSuccess(String data, Call netCall, int id) {
        }

    };

    @Override
    protected void showNetworkToast(Response error, int requestCode) {
        super.showNetworkToast(error, requestCode);
        requestFlags[0] = false;
    }
    @Override
    public void onAfter(String response, Exception e, int requestCode) {
        super.onAfter(response, e, requestCode);
        requestFlags[0] = false;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Handles the grid's delete button and keeps selectedMedia, imagePaths and uploadedNames
     * aligned; e.g. with existingCount 2, deleting index 3 touches only the first two lists, while
     * deleting index 1 also removes uploadedNames[1] and sets existingCount to 1.
     */
    private BoundedImageGridAdapter.EditableImageDeleteListener imageDeleteListener = new BoundedImageGridAdapter.EditableImageDeleteListener() {
        @Override
        public void deleteImageListener(int i, View v) {
            if (existingCount != 0) {
                if (i + 1 > existingCount) {
                    selectedMedia.remove(i);
                    imagePaths.remove(i);
                } else {
                    imagePaths.remove(i);
                    uploadedNames.remove(i);
                    selectedMedia.remove(i);
                    existingCount--;
                }
            } else {
                selectedMedia.remove(i);
                imagePaths.remove(i);
            }
            imageAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Current picker selection, passed back to the selector so earlier choices stay selected, with
     * at most 9 images.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * After the camera permission callback, opens the selector in camera mode; its result arrives
     * in onActivityResult with code 188.
     */
    private void openCamera5() {
        PermissionUtils.hiPermissionCamera(AddOrEditPatientCaseActivity.this, "拍照", new PermissionUtils.PermissionCallback() {

            @Override
            public void callback() {

                SuperPictureSelector.create(AddOrEditPatientCaseActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .maxSelectNum(9)
                        .selectionMode(2)
                        .selectionMedia(selectedMedia)
                        .forResult(188);
            }
        });


    }
    /**
     * Uses the same permission helper as the camera path and then opens the gallery with the same
     * limits and request code.
     */
    private void openGallery5() {
        PermissionUtils.hiPermissionCamera(AddOrEditPatientCaseActivity.this, "选择图片", new PermissionUtils.PermissionCallback() {

            @Override
            public void callback() {

                SuperPictureSelector.create(AddOrEditPatientCaseActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(9)
                        .selectionMode(2)
                        .selectionMedia(selectedMedia)
                        .forResult(188);
            }
        });

    }
}
