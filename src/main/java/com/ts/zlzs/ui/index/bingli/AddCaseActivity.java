/*
 * Collects a case title, content, one disease subcategory and up to nine pictures, then publishes
 * them to the server. The publish button checks title, content and category, then starts one
 * upload request per picture through uploadCallback and gathers the returned image ids. Once as
 * many ids have arrived as there are picture paths, postCase sends the case with the ids joined by
 * commas; with no pictures it sends at once. imagePaths is shared with the grid adapter, and
 * selectedMedia is handed back to the picture selector so earlier choices stay checked. The
 * category tree is read from a bundled asset the first time its dialog opens.
 */
package com.ts.zlzs.ui.index.bingli;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.request.BaseRequest;
import com.ixvivel.http.HttpClient;
import com.ixvivel.http.callback.ResultCallback;
import com.ixvivel.libs.dialog.DialogHelper;
import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.BigImageDialog;
import com.ixvivel.libs.util.FileUtils;
import com.ixvivel.libs.util.AssetUtil;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.views.IphoneTreeView;
import com.ixvivel.libs.views.NOScrollGridView;
import com.supercwn.picture.SuperPictureSelector;
import com.supercwn.picture.config.PictureMimeType;
import com.supercwn.picture.entity.LocalMedia;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.CaseCategoryAdapter;
import com.ts.zlzs.adapter.ImageGridAdapter;
import com.ts.zlzs.model.entity.CheckableItem;
import com.ts.zlzs.model.entity.CheckableNode;
import com.ts.zlzs.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 功能：病历分享发布界面
 */

public class AddCaseActivity extends BaseActivity
                            implements AdapterView.OnItemClickListener, BigImageDialog.OnItemDeleteListener {
    /**
     * Built in initVariable over the same imagePaths list, so changing that list and refreshing
     * the adapter updates the grid.
     */
    private ImageGridAdapter imageAdapter;//用户上传的图片列表适配器

    /**
     * Grid positions match indexes here; the grid's extra cell at position imagePaths.size() is
     * the add button.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();//发布的图片列表集合
    /**
     * Filled from the same selector result as imagePaths, so both lists hold one entry per picture
     * at matching indexes.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Ids are added in the order upload responses arrive; their count is compared with
     * imagePaths.size() to decide when to post.
     */
    private List<String> uploadedIds = new ArrayList<>();//上传图片后返回的图片ID，全部上传成功后拼装提交
    /**
     * Parent categories, each with its sub list; stays empty until the category dialog is first
     * opened.
     */
    private List<CheckableNode> diseaseCategories = new ArrayList<>();

    /**
     * Starts empty, so publishing is refused until a subcategory is picked in the dialog.
     */
    private String diseaseName = "";//传递给服务器的病种名称
    private String caseTitle;//病例标题病历分享的标题
    private String diseaseId;//子病种的ID
    private String caseContent;//病历内容
    /**
     * For parent id "3" and child id "12" this holds "3-12".
     */
    private String categoryPath;//父分类ID-子分类ID

    private File tempFile = null;
    private ImageView closeButton;//关闭dialog 病种选择
    private TextView categoryText;//选择的病种信息
    private Dialog picDialog = null;//用于选择照片，从相册获取或拍照获得
    private TextView tipsView;//提示信息
    private TextView titleEdit;//病例标题
    private TextView contentEdit;//病例内容
    private AlphaAnimation tipsAnimation;//tip的动画及其布局
    private NOScrollGridView imageGrid;//上传照片的列表
    //分类选择框
    private Dialog categoryDialog;
    private IphoneTreeView diseaseTree;
    private CaseCategoryAdapter diseaseAdapter;
    private View dialogView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_add_case_layout);
        setViews();
        // The tip is shown, then hidden when the animation from showTips ends.
        showTips("医学社区神圣而严肃，请勿发表色情、淫秽、违背社会道德的内容");
    }

    @Override
    protected void initVariable() {
        // The delete listener lets a grid cell remove its picture through imageDeleteListener.
        imageAdapter = new ImageGridAdapter(imagePaths, AddCaseActivity.this, application,imageDeleteListener);
    }
    @Override
    protected void setTitleViews() {
        titleText.setText("添加病例");
        titleLeftIcon.setVisibility(View.GONE);
        titleRightText.setText("发布");
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setViews() {
        categoryText = (TextView) findViewById(R.id.act_add_case_tv_select_category);
        // The category row uses this activity as its click listener; its id is matched in
        // handleTitleClick.
        findViewById(R.id.act_add_case_llay_select_category).setOnClickListener(this);
        tipsView = (TextView) findViewById(R.id.act_add_case_tv_tips);
        imageGrid = (NOScrollGridView) findViewById(R.id.act_add_service_record_ngv_seleter_image);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(this);
        titleEdit = (TextView) findViewById(R.id.act_add_case_tv_title);
        contentEdit = (TextView) findViewById(R.id.act_add_case_tv_content);
    }
    @Override
    protected void handleTitleClick(int viewId) {
        super.handleTitleClick(viewId);
        // One switch serves the title button, the category row and the three buttons of the
        // picture dialog, since each uses this activity as its click listener.
        switch (viewId) {
            case R.id.act_add_case_llay_select_category://选择病种分类
                showCategoryDialog();
                break;
            case R.id.title_tv_right://提交
                // The title is trimmed but the content is not, so content made only of spaces
                // passes its emptiness check.
                caseTitle = titleEdit.getText().toString().trim();
                caseContent = contentEdit.getText().toString();
                if(TextUtils.isEmpty(caseTitle)){
                    showShortToast("请输入病例标题");
                    break;
                }
                if(TextUtils.isEmpty(caseContent)){
                    showShortToast("请输入病例内容");
                    break;
                }
                if (TextUtils.isEmpty(diseaseName)){
                    showShortToast("请选择病例分类");
                    break;
                }
                // All uploads start together in this loop rather than one after another; ids are
                // cleared first so ids from an earlier attempt do not count toward the total.
                if (imagePaths.size() > 0) {
                    uploadedIds.clear();
                    for (int i = 0; i < imagePaths.size(); i++) {
                        uploadImage(i);
                    }
                } else {
                    // Passing null leaves the images parameter out of the request.
                    postCase(null);
                }
                break;
            case R.id.dialog_for_getpic_btn_camera://拍照
                takePhoto();
                picDialog.dismiss();
                break;
            case R.id.dialog_for_getpic_btn_photos://从照片中选择
                pickPhotos();
                picDialog.dismiss();
                break;
            case R.id.dialog_for_getpic_btn_cancle:
                picDialog.dismiss();
                break;
        }
    }

    /**
     * 逐张上传图片
     * index：当前选择图片的索引
     */

    private void uploadImage(int index) {
        // The loading indicator is shown once for each picture started.
        showLoading();
        com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();

        // The picture is passed through BitmapToStream with 800 and 800 and written into
        // imageCacheDir under its own file name, e.g. "/sdcard/DCIM/a.jpg" becomes imageCacheDir +
        // "a.jpg"; that file is sent as "image".
        params.put("image", FileUtils.Stream2File(
                com.ixvivel.libs.util.BitmapUtils.BitmapToStream(800, 800, imagePaths.get(index)),
                application.imageCacheDir + imagePaths.get(index).substring(imagePaths.get(index).lastIndexOf("/") + 1)));


        // Task id 0 marks upload requests; responses go to the shared uploadCallback, not to
        // showDataView.
        HttpClient.post("https://app.example/zlzs/v9/case/upload", params, 0, uploadCallback);
    }

    /**
     * A single callback object serves every upload; only the network error and success methods do
     * any work.
     */
    ResultCallback uploadCallback = new ResultCallback() {


        @Override
        public void onBefore(BaseRequest request, int id) {

        }

        @Override
        public void onAfter(String response, Exception e, int id) {

        }

        @Override
        public boolean disableListener() {
            return false;
        }

        @Override
        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int id) {

        }

        @Override
        public void handleNetErr(Call call, Response error, Exception e, int id) {
            // Clears requestFlags[0] and shows the network error toast; other uploads still in
            // flight carry on.
            dismissLoading();
            requestFlags[0] = false;
            dismissLoading();

            showNetworkToast(error, id);
        }

        @Override
        public void onSuccess(String response, int id) {
            Logger.i("上传图片成功返回的数据"+response);
            // Expects a JSON object with "code" and "data", where "data" is itself an object
            // holding "id".
            String code = JSONObject.parseObject(response).getString("code");
            String data = JSONObject.parseObject(response).getString("data");
            if (code.equals("200")||code == "200") {
                String imgId = JSONObject.parseObject(data).getString("id");
                uploadedIds.add(imgId);
                // With three pictures, the first two successes only add ids; the third makes the
                // count 3 == 3 and posts "id1,id2,id3" in arrival order. If any upload fails, the
                // count never reaches the total and nothing is posted.
                if (imagePaths.size() == uploadedIds.size()) {
                    postCase(joinIds(uploadedIds));
                    Logger.e("上传了多少张："+uploadedIds.size());
                }
            } else {
                // Failure path: clears the flag, shows a toast, hides loading and returns before
                // the flag is cleared again below.
                requestFlags[0] = false;
                showShortToast("图片上传失败~~~");
                dismissLoading();
                return;
            }

            requestFlags[0] = false;
        }

        @Override
        public void onCacheError(Call call, Exception e, int id) {

        }

        @Override
        public void onCacheSuccess(String response, Call call, int id) {

        }
    };
    // 图片上传完毕后提交(或者没有图片的时候直接提交)
    private void postCase(String imgIds) {
        // The case is only sent while requestFlags[1], the flag kept for task 1, is false.
        if (!requestFlags[1]) {
            com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
            params.put("title", caseTitle);
            params.put("content", caseContent);
            // The server receives the subcategory name, not its id.
            params.put("disease", diseaseName);
            if (!TextUtils.isEmpty(imgIds)) {
                params.put("images", imgIds);
            }
            // Task id 1 with the activity as callback, so a success reaches showDataView with
            // taskId 1.
            HttpClient.post("https://app.example/zlzs/v9/case/post", params, 1, this);

        }
    }
    /**
     * 网络请求成功
     *
     * @param taskId 发出请求的taskId
     * @param result 返回的数据
     */
    @Override
    protected void showDataView(int taskId, String result) {
        super.showDataView(taskId, result);
        switch (taskId) {
            // Only the publish response is handled: a toast says the case awaits review and the
            // screen closes.
            case 1:
                showShortToast("已发送,等待审核中...");
                finish();
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, keeping the previous selection.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 188://选择图片
                    // The selector result replaces the whole list rather than appending, because
                    // the selector was given the previous selection through selectionMedia and
                    // returns the full set.
                    imagePaths.clear();
                    selectedMedia = SuperPictureSelector.obtainMultipleResult(data);
                    // 图片选择结果回调
                    for (LocalMedia media : selectedMedia) {
                        imagePaths.add(media.getPath());
                    }
                    imageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * 显示发布病历提示的文本与动画
     */

    private void showTips(String tips) {

        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(tips);
        // The animation and its end listener are created once; when the animation ends, the tip is
        // hidden.
        if (tipsAnimation == null) {
            tipsAnimation = AnimationHelper.getTipsAnimation();
            tipsAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tipsView.clearAnimation();
                    tipsView.setVisibility(View.GONE);
                }
            });

        }
        // Each call attaches the animation again and restarts it, so a later tip fades the same
        // way.
        tipsView.setAnimation(tipsAnimation);
        tipsAnimation.startNow();
    }
    /**
     * 弹出分类选择框
     */
    private void showCategoryDialog() {
        // The dialog, tree and asset parsing are built only on the first open; later opens reuse
        // them.
        if (categoryDialog == null) {
            dialogView = getLayoutInflater().inflate(R.layout.dialog_disease_select, null);
            closeButton = (ImageView) dialogView.findViewById(R.id.title_iv_left);
            diseaseTree = (IphoneTreeView)dialogView.findViewById(R.id.dialog_disease_select_elv);
            // Gives the tree its pinned group header view.
            diseaseTree.setHeaderView(getLayoutInflater().inflate(R.layout.adapter_list_group_head_layout, diseaseTree, false));
            diseaseTree.setGroupIndicator(null);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    categoryDialog.dismiss();
                }
            });
            diseaseTree.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    categoryDialog.dismiss();
                    // Group 0, child 2 selects the third sub item of the first category; its name
                    // and id are stored and the name is shown.
                    diseaseName = diseaseCategories.get(groupPosition).getSub().get(childPosition).getName();
                    diseaseId = diseaseCategories.get(groupPosition).getSub().get(childPosition).getId();
                    categoryPath = diseaseCategories.get(groupPosition).getId() + "-" + diseaseId;
                    categoryText.setText(diseaseName);
                    // Returning true marks the click as handled.
                    return true;
                }
            });
            categoryDialog = new Dialog(this, R.style.CustomDialog);
            categoryDialog.setCanceledOnTouchOutside(true);
            categoryDialog.setContentView(dialogView);
            Window dialogWindow = categoryDialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.AnimBottom);

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = WindowManager.LayoutParams.FILL_PARENT; // 高度

            String categoriesString = AssetUtil.getAssets(getResources(), "disease_sorts.txt");
            // A missing or empty asset leaves the tree with no adapter; a parse failure is printed
            // and the dialog still opens with an empty tree.
            if (!TextUtils.isEmpty(categoriesString)) {
                try {
                    diseaseCategories = parseDiseaseSorts(categoriesString);
                    diseaseAdapter = new CaseCategoryAdapter(this, diseaseCategories, diseaseTree);
                    diseaseTree.setAdapter(diseaseAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            categoryDialog.show();
        }else {
            categoryDialog.show();
        }
    }

    /**
     * 解析病种分类的JSON字符串
     */

    private List<CheckableNode> parseDiseaseSorts(String text) throws JSONException {
        // Expects an array of objects, each with "id", "name" and a "sub" array of objects with
        // "id" and "name"; any missing key throws JSONException and ends the whole parse.
        JSONArray array = new JSONArray(text);
        int size = array.length();
        List<CheckableNode> list = new ArrayList<CheckableNode>();
        for (int i = 0; i < size; i++) {
            CheckableNode node = new CheckableNode();
            org.json.JSONObject obj = array.getJSONObject(i);
            node.setId(obj.getString("id"));
            node.setName(obj.getString("name"));
            JSONArray subArray = obj.getJSONArray("sub");
            int subSize = subArray.length();
            List<CheckableItem> subList = new ArrayList<CheckableItem>();
            for (int j = 0; j < subSize; j++) {
                CheckableItem item = new CheckableItem();
                org.json.JSONObject subObj = subArray.getJSONObject(j);
                item.setId(subObj.getString("id"));
                item.setName(subObj.getString("name"));
                subList.add(item);
            }
            node.setSub(subList);
            list.add(node);
        }
        return list;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position equal to the list size is the add cell after the last picture; with two
        // pictures, position 2 opens the picture dialog.
        if (position == imagePaths.size()) {
            if (picDialog == null) {
                // The dialog is made once with this activity as click listener, so its buttons
                // reach handleTitleClick.
                picDialog = DialogHelper.makeDialogForGetPic(AddCaseActivity.this, this);
            }
            picDialog.show();
        } else {
            // Any other position opens the full-size viewer at that picture, with this activity as
            // its delete listener.
            new BigImageDialog(AddCaseActivity.this, imagePaths, position,null , AddCaseActivity.this);
        }
    }
    private ImageGridAdapter.ImageDeleteListener imageDeleteListener = new ImageGridAdapter.ImageDeleteListener() {
        @Override
        public void deleteImageListener(int position, View view) {
            // The same index is removed from both lists to keep them parallel before the grid is
            // refreshed.
            imagePaths.remove(position);
            selectedMedia.remove(position);
            imageAdapter.setDatas(imagePaths);
        }
    };
    @Override
    public void onItemDel(int position) {
        // Only selectedMedia is changed here; the grid is then refreshed from imagePaths.
        selectedMedia.remove(position);
        imageAdapter.setDatas(imagePaths);
    }
    /**
     * 以逗号隔开，将id的列表转换成字符串
     * idList：id的列表
     * 返回：id的字符串
     */
    private String joinIds(List<String> idList) {
        // A null list gives null and an empty list gives ""; ["5","9"] gives "5,9".
        String idStr = null;
        if (idList == null) {
            return idStr;
        }
        StringBuilder builder = new StringBuilder();
        // A comma goes before every item except the first.
        boolean isFirstTime = true;
        for (String str : idList) {
            if (!isFirstTime) {
                builder.append(",");
            } else {
                isFirstTime = false;
            }
            builder.append(str);
        }
        idStr = builder.toString();

        return idStr;
    }

    /**
     * 通过摄像头拍照获取照片
     */

    private void takePhoto(){
        // The selector is opened inside the callback passed to PermissionUtils, with "拍照" as the
        // label.
        PermissionUtils.hiPermissionCamera(this,"拍照", new PermissionUtils.PermissionCallback() {
            @Override
            public void callback() {
                // Camera mode with at most 9 pictures, selection mode 2 and the current selection;
                // the result returns to onActivityResult with request code 188.
                SuperPictureSelector.create(AddCaseActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .maxSelectNum(9)
                        .selectionMode(2)
                        .selectionMedia(selectedMedia)//传入已选图片
                        .forResult(188);
            }
        });
    }

    /**
     * 选择图片
     *
     */
    private void pickPhotos(){
        // Same permission call as takePhoto, with "选择图片" as the label.
        PermissionUtils.hiPermissionCamera(this,"选择图片", new PermissionUtils.PermissionCallback() {
            @Override
            public void callback() {
                // Same settings as the camera path, but opens the gallery; the result also comes
                // back with request code 188.
                SuperPictureSelector.create(AddCaseActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(9)
                        .selectionMode(2)
                        .selectionMedia(selectedMedia)//传入已选图片
                        .forResult(188);
            }
        });
    }
}
