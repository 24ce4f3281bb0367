/*
 * Adds or edits a service record made of text, a service type, a date and up to nine newly picked
 * images. imagePaths lists the server thumbnails of an edited record first, existingImageCount of
 * them, followed by local paths from the picker. uploadedImageNames keeps the names of those kept
 * server images, then the names the upload service returns. On confirm, submitRecord uploads each
 * local image through uploadCallback; once every upload has succeeded it calls submitAdd or
 * submitEdit, whose reply reaches showDataView, which broadcasts a refresh and closes.
 * requestFlags[0] guards the upload round and requestFlags[1] guards the final save.
 */
package com.ts.zlzs.ui.cliniccenter;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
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
import com.ixvivel.libs.util.TimeUtil;
import com.supercwn.picture.SuperPictureSelector;
import com.supercwn.picture.config.PictureConfig;
import com.supercwn.picture.config.PictureMimeType;
import com.supercwn.picture.entity.LocalMedia;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.BoundedImageGridAdapter;
import com.ts.zlzs.model.ConsultationMessage;
import com.ts.zlzs.model.ImageItem;
import com.ts.zlzs.ui.index.utils.DateTimePickerDialog;
import com.ts.zlzs.utils.PermissionUtils;

import java.io.File;
import java.net.URLEncoder;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
* function:添加服务记录
*/

public class AddServiceRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener,BigImageDialog.OnItemDeleteListener{

    private RelativeLayout dateLayout, typeLayout;
    private TextView dateText, typeText;
    private EditText contentEdit;
    private GridView imageGrid;
    private String content;
    private boolean isEdit = false;
    /**
     * The record being edited, taken from the intent; it is only set when isEdit is true.
     */
    private ConsultationMessage detailBean;
    /**
     * Grid source: server thumbnail URLs for kept images, then local picker paths. The adapter is
     * notified after every change.
     */
    private ArrayList<String> imagePaths;

    private String openId;
    /**
     * Number of leading imagePaths entries that came from the server; the names at the same
     * positions in uploadedImageNames belong to them.
     */
    private int existingImageCount=0;
    private File tempFile = null;
    private BoundedImageGridAdapter imageAdapter;
    private Dialog photoDialog = null;
    /**
     * Number of uploads started in the current submit; in edit mode it is compared with the number
     * of successful replies.
     */
    private int pendingUploadCount = 0;
    private Intent typeIntent;
    /**
     * Cleared at each submit, so its size counts the successful uploads of that round.
     */
    private List<String> uploadedImageUrls;        //保存上传的图片Url
    /**
     * Image names sent to the server, comma-joined: the kept server names first, then the names
     * returned by uploads.
     */
    private List<String> uploadedImageNames;
    /**
     * Current picker selection, passed back to the picker so it opens with these images already
     * chosen.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Random 10-character code for a new record. Its digest goes into each upload token, and the
     * plain code is sent with the add request.
     */
    private String imgCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_add_service_record_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        imagePaths = new ArrayList<String>();
        uploadedImageUrls = new ArrayList<String>();
        uploadedImageNames = new ArrayList<String>();
        imgCode = randomString(10);
        isEdit = getIntent().getBooleanExtra("is_edit", false);
        openId=getIntent().getStringExtra("openId");
        //编辑状态
        if (isEdit) {
            detailBean = (ConsultationMessage) getIntent().getSerializableExtra("serviceRecordDetailBean");
            // For edits, each server image is listed both in imagePaths (thumbnail) and in
            // uploadedImageNames (name), at the same index.
            existingImageCount=detailBean.getImages().size();
            for (int i=0;i<existingImageCount;i++){
                uploadedImageNames.add(detailBean.getImages().get(i).getName());
                imagePaths.add(detailBean.getImages().get(i).getThumb());
            }
        }
        imageAdapter = new BoundedImageGridAdapter(imagePaths,this,application,deleteListener);

    }

    //删除刷新UI
    @Override
    public void onItemDel(int position) {
        // Called from the preview dialog. Only entries below existingImageCount have a name to
        // drop here, and imagePaths itself is not touched in this method.
        if (position < existingImageCount) {
            uploadedImageNames.remove(position);
            existingImageCount--;
        }
        imageAdapter.notifyDataSetChanged();
    }



    private BoundedImageGridAdapter.EditableImageDeleteListener deleteListener=new BoundedImageGridAdapter.EditableImageDeleteListener(){
        //删除的回调
        @Override
        public void deleteImageListener(int position, View v) {
            // Example: with 2 server images and paths [s0, s1, l2], deleting position 2 drops only
            // l2. Deleting position 1 drops s1 and its name and lowers the count to 1, which keeps
            // both lists aligned.
            if (existingImageCount != 0) {
                if (position + 1 > existingImageCount) {
                    imagePaths.remove(position);
                } else {
                    imagePaths.remove(position);
                    uploadedImageNames.remove(position);
                    existingImageCount--;
                }
            } else {
                imagePaths.remove(position);
            }
            imageAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void setTitleViews() {
        titleText.setText("添加服务记录");
        titleLeftIcon.setVisibility(View.GONE);
        titleRightText.setText("确定");
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViews() {
        dateLayout = (RelativeLayout) findViewById(R.id.act_add_servicerecord_rl_date);
        typeLayout = (RelativeLayout) findViewById(R.id.act_add_servicerecord_rl_type);
        dateText = (TextView) findViewById(R.id.act_add_servicerecord_tv_date);
        typeText = (TextView) findViewById(R.id.act_add_servicerecord_tv_type);
        imageGrid = (GridView) findViewById(R.id.act_add_service_record_gv_seleter_image);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(this);
        contentEdit = (EditText) findViewById(R.id.act_add_servicerecord_et_content);
        typeLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);

        if (isEdit) {
            titleText.setText("修改服务记录");
            contentEdit.setText(detailBean.getContent());
            contentEdit.setSelection(detailBean.getContent().length());
            // Server type codes 3 and 4 map to the two labels; submitAdd and submitEdit map them
            // back, and any label other than 家庭上门 becomes 4.
            if (detailBean.getType().equals("3")){
                typeText.setText("家庭上门");
            }else if(detailBean.getType().equals("4")){
                typeText.setText("机构门诊");
            }
            // add_time is in seconds, so it is multiplied by 1000 into milliseconds before
            // formatting.
            dateText.setText(TimeUtil.getFormatTimeFromTimestamp(Long.parseLong(detailBean.getAdd_time()) * 1000, "yyyy-MM-dd"));
        } else {
            dateText.setText(TimeUtil.getCurrentTime("yyyy-MM-dd"));
        }
    }

    /**
     * Today's date, captured when the date picker opens; isValidDate compares the picked date
     * against it.
     */
    private int currentYear, currentMonth, currentDay;

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        switch (id) {
            case R.id.act_add_servicerecord_rl_date:
                Time time = new Time();
                time.setToNow();
                currentYear = time.year;
                // Time.month is zero-based, so 1 is added to get the 1–12 month used in the picker
                // call and in isValidDate.
                currentMonth = time.month + 1;
                currentDay = time.monthDay;
                int width = ((RelativeLayout) findViewById(R.id.act_add_servicerecord_rl_date)).getWidth();
                String mode = "1";
                new DateTimePickerDialog(this, width, "选择日期", mode, new DateTimePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(String selectedDate, String fullDate, int year, int month, int day) {
                        if (isValidDate(year, month, day)) {
                            String selectedyear = String.valueOf(year);
                            String selectedmonth;
                            String selectedday;
                            // Pads to two digits: month 3 becomes "03", while day 12 stays "12".
                            if (month <= 9) {
                                selectedmonth = "0" + month;
                            } else {
                                selectedmonth = "" + month;
                            }
                            if (day <= 9) {
                                selectedday = "0" + day;
                            } else {
                                selectedday = "" + day;
                            }
                            dateText.setText(selectedyear + "-" + selectedmonth + "-" + selectedday);
                        }

                    }
                }, currentYear, currentMonth, currentDay);
                break;
            case R.id.act_add_servicerecord_rl_type:
                // The current label is passed along; the chosen type comes back to
                // onActivityResult under request 30001.
                typeIntent = new Intent(this,SelectServiceTypeActivity.class);
                typeIntent.putExtra("type",typeText.getText());
                startActivityForResult(typeIntent,30001);
                break;
            case R.id.title_tv_right:
            //提交
                if (contentEdit.getText().length() < 1) {
                    showShortToast("请输入内容");
                } else {
                    // The "未设置" placeholder means no type has been picked yet.
                    if (typeText.getText().equals("未设置")) {
                        showShortToast("请选择服务类型");
                    } else {
                        // 2 edits and 1 adds; submitRecord only tests for 1.
                        if (isEdit) {
                            submitRecord(2);
                        } else {
                            submitRecord(1);
                        }

                    }
                }
                break;

            case R.id.dialog_for_getpic_btn_camera:
                // The camera opens only from the permission callback, while the dialog is
                // dismissed right after the request is made.
                PermissionUtils.hiPermissionCamera(AddServiceRecordActivity.this, "拍照",
                        new PermissionUtils.PermissionCallback() {
                            @Override
                            public void callback() {
                                // Both picker entries allow up to 9 images, preselect
                                // selectedMedia and return under request 188.
                                SuperPictureSelector.create(AddServiceRecordActivity.this)
                                        .openCamera(PictureMimeType.ofImage())
                                        .maxSelectNum(9)
                                        .selectionMode(PictureConfig.MULTIPLE)
                                        .selectionMedia(selectedMedia)
                                        .forResult(188);
                            }
                        });
                photoDialog.dismiss();
                break;
            case R.id.dialog_for_getpic_btn_photos:
                SuperPictureSelector.create(AddServiceRecordActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(9)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .selectionMedia(selectedMedia)
                        .forResult(188);
                photoDialog.dismiss();
                break;
            case R.id.dialog_for_getpic_btn_cancle:
                photoDialog.dismiss();
                break;

        }
    }

    private void submitRecord(int method) {//根据method(1,2)决定是添加还是修改
        content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showShortToast("请输入内容");
        } else {
            // Adding with no images skips the upload step. An edit always goes through it, so it
            // reaches submitEdit even with no new images.
            int size = imagePaths.size();
            if (size <= 0 && !isEdit) {
                //添加
                submitAdd();
            } else {   //上传图片
                // Stops a second upload round while one is running; handleNetErr, a failed upload
                // reply, showNetworkToast and onAfter clear it.
                if (requestFlags[0]) {
                    showShortToast("正在上传...");
                } else {
                    requestFlags[0] = true;
                    pendingUploadCount = 0;
                    uploadedImageUrls.clear();
                    // Drops names left from an earlier round after the kept server names, so a
                    // resubmit doesn't duplicate them.
                    uploadedImageNames.subList(existingImageCount, uploadedImageNames.size()).clear();
                    showLoading();
                    // 添加
                    if (method == 1) {
                        for (int i = 0; i < size; i++) {
                            HttpParams params = new HttpParams();
                            String uploadurl = "";
                            // The token text holds the openId, the digest of imgCode and a
                            // 10-digit seconds timestamp, joined with the ~TSIIYI~ markers. It is
                            // RSA-encrypted with the embedded public key, then Base64- and
                            // URL-encoded into the upload query.
                            String plainText = "uid~TSIIYI~" + openId + "&key~TSIIYI~" + DigestUtils.getMessageDigest(imgCode) + "&ts~TSIIYI~" + currentTimestamp();
                                try {
                                    //加载公钥
                                    PublicKey publicKey = RsaUtils.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDVY6Kq2q76HpCHqnnS1IgZTKFUQQ006g5EDZIJ4oZjLzsYacjdzy5ETeRwDnnMfverGYMZcTI2a5vFllIrEjceGwD6SWgIiqN/3EehT5uqtbnVz7UK60/IP4J614WUNle5U1x1cQKmPf+GW/7m2vZxgN42px5wBP5f15ArSOGRkQIDAQAB");
                                    byte[] encryptByte = RsaUtils.encryptData(plainText.getBytes(), publicKey);
                                    uploadurl = "https://upload.example/blupload?q=" + URLEncoder.encode(Base64Utils.encode(encryptByte), "utf-8");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // On an encryption error the method stops, and no further
                                    // uploads start.
                                    return;
                                }
                                pendingUploadCount++;
                                params.put("sid", application.userInfo.kuaiwen_sid);
                                // Each image is scaled to fit 800 by 800, written to the image
                                // cache under its file name and sent as field image plus its
                                // index. Replies use tag 2 but go to uploadCallback, not
                                // showDataView.
                                params.put("image" + i, FileUtils.Stream2File(BitmapUtils.BitmapToStream(800, 800, imagePaths.get(i)), application.imageCacheDir + imagePaths.get(i).substring(imagePaths.get(i).lastIndexOf("/") + 1)));
                                HttpClient.post(uploadurl, params, 2, uploadCallback);
                        }
                    } else {
                        for (int i = 0; i < size; i++) {
                            String uri = imagePaths.get(i);
                            // Entries with an http or https prefix are kept server thumbnails and
                            // are not uploaded again.
                            if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                                HttpParams params = new HttpParams();
                                String uploadurl = "";
                                // Edits use the record's own img_code rather than imgCode.
                                String plainText = "uid~TSIIYI~" + openId + "&key~TSIIYI~" + DigestUtils.getMessageDigest(detailBean.getImg_code()) + "&ts~TSIIYI~" + currentTimestamp();
                                try {
                                    //加载公钥
                                    PublicKey publicKey = RsaUtils.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDVY6Kq2q76HpCHqnnS1IgZTKFUQQ006g5EDZIJ4oZjLzsYacjdzy5ETeRwDnnMfverGYMZcTI2a5vFllIrEjceGwD6SWgIiqN/3EehT5uqtbnVz7UK60/IP4J614WUNle5U1x1cQKmPf+GW/7m2vZxgN42px5wBP5f15ArSOGRkQIDAQAB");
                                    byte[] encryptByte = RsaUtils.encryptData(plainText.getBytes(), publicKey);
                                    uploadurl = "https://upload.example/blupload?q=" + URLEncoder.encode(Base64Utils.encode(encryptByte), "utf-8");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                pendingUploadCount++;
                                params.put("sid", application.userInfo.kuaiwen_sid);
                                params.put("image" + i, FileUtils.Stream2File(BitmapUtils.BitmapToStream(800, 800, imagePaths.get(i)), application.imageCacheDir + imagePaths.get(i).substring(imagePaths.get(i).lastIndexOf("/") + 1)));
                                HttpClient.post(uploadurl, params, 2, uploadCallback);
                            }
                        }
                        // Nothing local to send, so the edit is saved at once.
                        if (pendingUploadCount == 0) {
                            submitEdit();
                        }
                    }
                }
            }
        }
    }


    /**
     * Final save of a new record. requestFlags[1] stops a second add, and the reply reaches
     * showDataView as tag 1.
     */
    private void submitAdd(){
        Logger.d("添加");
        if (!requestFlags[1]){
            requestFlags[1]=true;
            HttpParams params=new HttpParams();
            params.put("sid",application.userInfo.kuaiwen_sid);
            params.put("openid",openId);
            params.put("content",content);
            if (typeText.getText().equals("家庭上门")){
                params.put("type","3");
            }else{
                params.put("type","4");
            }
            // The date is left out while the label still shows the placeholder.
            if (!dateText.getText().equals("未设置")){
                params.put("date",dateText.getText().toString());
            }
            // The names are comma-joined; with none, an empty string is sent.
            String images_name =joinImageNames(uploadedImageNames);
            params.put("images", images_name);   //上传图片
            params.put("img_code", imgCode);
            HttpClient.post("https://api.example/im/soft/service_record_add",params,1,this);

        }

    }
    /**
     * Final save of an edit, sending the record id and all fields; the reply reaches showDataView
     * as tag 2.
     */
    private void submitEdit(){
        if (!requestFlags[1]){
            requestFlags[1]=false;
            HttpParams params=new HttpParams();
            params.put("id",detailBean.getId());
            params.put("content",content);
            Logger.i("images_name"+joinImageNames(uploadedImageNames));
            params.put("images",joinImageNames(uploadedImageNames));   //上传图片
            params.put("sid",application.userInfo.kuaiwen_sid);
            if (typeText.getText().equals("家庭上门")){
                params.put("type","3");
            }else{
                params.put("type","4");
            }
            params.put("date",dateText.getText().toString());
            HttpClient.post("https://api.example/im/soft/service_record_edit",params,2,this);
        }
    }

    @Override
    protected void showDataView(int who, String data) {
        super.showDataView(who, data);
        // The tags match submitAdd (1) and submitEdit (2); both return result code 2 to the
        // starting activity before closing.
        switch (who){
            case 1:
                showShortToast("上传成功");
                sendBroadcast(new Intent("intent_action_refresh_record"));
                setResult(2);
                finish();
                break;
            case 2:
                showShortToast("修改成功");
                sendBroadcast(new Intent("intent_action_refresh_record"));
                setResult(2);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The cell at index imagePaths.size(), one past the last image, opens the camera/gallery
        // dialog. Other cells open a full-size preview with this activity as delete listener.
        if (position == imagePaths.size()) {
            // 拍照 图库
            if (photoDialog == null) {
                // Built once with this activity as click listener; its button ids are handled in
                // handleTitleClick.
                photoDialog = DialogHelper.makeDialogForGetPic(this, this);
            }
            photoDialog.show();
        } else {
            new BigImageDialog(this, imagePaths, position, null,this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK) {
        switch (requestCode) {
            case 188:
                // 图片选择结果回调
                imagePaths.subList(existingImageCount, imagePaths.size()).clear();
                    selectedMedia = SuperPictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectedMedia) {
                        imagePaths.add(media.getPath());
                    }
                    imageAdapter.notifyDataSetChanged();
                break;
            case 30001:
                // An empty type from the picker screen leaves the label unchanged.
                if (data!=null&&data.getStringExtra("type").length()>0){
                    typeText.setText(data.getStringExtra("type"));
                }
                break;
         }
        }
    }

    /**
     * Rejects a later day in the current month, a later month in the current year or a later year;
     * any earlier date passes.
     */
    private boolean isValidDate(int currentDatePickerYear, int currentDatePickerMonth, int currentDatePickerDay) {
        if (currentDatePickerYear == currentYear && currentDatePickerMonth == currentMonth && currentDatePickerDay > currentDay) {
            showShortToast("日期超过了今天，请重新选择!");
            return false;
        } else if (currentDatePickerYear == currentYear && currentDatePickerMonth > currentMonth) {
            showShortToast("日期超过了今天，请重新选择!");
            return false;
        } else if (currentDatePickerYear > currentYear) {
            showShortToast("日期超过了今天，请重新选择!");
            return false;
        } else {
            return true;
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Receives the image upload replies, apart from the activity's own callback.
     */
    ResultCallback uploadCallback = new ResultCallback() {
        @Override
        public boolean disableListener() {
            return false;
        }

        @Override
        public void onBefore(com.lzy.okgo.request.BaseRequest request, int who) {

        }

        @Override
        public void onAfter(String str, Exception e, int who) {
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int who) {

        }

        @Override
        public void handleNetErr(Call netCall, Response error, Exception e, int who) {
            // Clears the upload guard so the user can submit again.
            dismissLoading();
            requestFlags[0]=false;
            dismissLoading();
            showNetworkToast(error,who);
        }

        @Override
        public void onSuccess(String str, int who) {
            Logger.i("上传图片成功返回的数据" + str);
            String status = JSONObject.parseObject(str).getString("status");
            String data = JSONObject.parseObject(str).getString("data");
            // The data field holds the uploaded image's name, which is stored in both lists. Edits
            // save once the successful replies equal pendingUploadCount; adds save once they equal
            // imagePaths.size(), since every entry was uploaded.
            if (status.equals("200")) {
                uploadedImageUrls.add(data);
                uploadedImageNames.add(data);
                if (isEdit) {
                    if (pendingUploadCount==uploadedImageUrls.size()){
                        submitEdit();
                    }
                } else {
                    if (imagePaths.size()==uploadedImageUrls.size()){
                        submitAdd();
                    }
                }
            } else {
                // Any status other than 200 ends the round: the guard is cleared and loading is
                // hidden.
                requestFlags[0]=false;
                showShortToast("图片上传失败~~~");
                dismissLoading();
            }
        }
        @Override
        public void onCacheSuccess(String str, Call netCall, int who) {
        }

        @Override
        public void onCacheError(Call netCall, Exception e, int who) {

        }
    };

    // 拼接图片名字
    private String joinImageNames(List<String> imagePaths) {
        // Null input yields null, ["a", "b"] yields "a,b", and an empty list yields an empty
        // string.
        if (imagePaths == null)
            return null;
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (String path : imagePaths) {
            if (i == 0) {
                i = 1;
            } else {
                builder.append(",");
            }
            builder.append(path);
        }
        return builder.toString();
    }
    // 10位秒级时间戳
    private String currentTimestamp() {
        // Milliseconds since the epoch as text; a 13-digit value keeps its first 10 digits, the
        // whole seconds.
        String ts = new String(new Date().getTime() + "");
        return ts.substring(0, 10);
    }
    @Override
    protected void showNetworkToast(Response error, int who) {
        super.showNetworkToast(error, who);
        // Also clears the upload guard after a network error is reported through the base class.
        requestFlags[0]=false;
    }
    @Override
    public void onAfter(String response, Exception e, int who) {
        super.onAfter(response, e, who);
        // After each reply to the activity's own requests, the upload guard is released as well.
        requestFlags[0]=false;
    }
    /**
     * 生成随机字符串
     * <p>
     * 说明： 获取len长度的字符串
     */
    private String randomString(int len) {
        // 62 letters and digits; each position is drawn on its own with SecureRandom.
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom rn = new SecureRandom();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < len; i++) {
            buf.append(chars.charAt(rn.nextInt(chars.length())));
        }
        return buf.toString();
    }
}
