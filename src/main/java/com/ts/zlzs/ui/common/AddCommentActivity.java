/*
 * Lets the user write a reply to a post (type 1) or a case (type 2), with up to four picked or
 * photographed images. Images upload one at a time as soon as they are chosen: each upload reply
 * (what 0) records the server id for its local path and starts the next upload. Pressing the
 * confirm text submits at once when every image has an id; otherwise it sets needsUpload so that
 * the last finished upload submits the reply. The reply request (what 1) sends the text, the
 * joined image ids and the post or case id, then closes the screen with RESULT_OK.
 */
package com.ts.zlzs.ui.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.http.model.ApiResult;
import com.ixvivel.libs.dialog.DialogHelper;
import com.ixvivel.libs.util.BigImageDialog;
import com.ixvivel.libs.util.BitmapUtils;
import com.ixvivel.libs.util.FileUtils;
import com.ixvivel.libs.util.ToastUtil;
import com.supercwn.picture.SuperPictureSelector;
import com.supercwn.picture.config.PictureMimeType;
import com.supercwn.picture.entity.LocalMedia;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.BoundedImageGridAdapter;
import com.ts.zlzs.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddCommentActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, BigImageDialog.OnItemDeleteListener {

	private GridView gridView;
	private EditText contentEdit; // 评论内容
	private BoundedImageGridAdapter imageAdapter;

	/** 类型：1.帖子 2.病例 */
	private int targetType;
	private String targetId;// 帖子ID 或 病例ID
	private String replyToId;// 帖子评论是回复某一评论

	private File tempFile = null;
	private Dialog pickDialog = null; // 选择图片对话框

	private ArrayList<String> imagePaths = new ArrayList<String>(); // 选择的本地图片地址集合
	private String currentImagePath;
	/**
	 * The key is a local path from imagePaths and the value is the id from that image's upload
	 * reply; a path counts as uploaded once it is a key here.
	 */
	private Map<String, String> uploadedUrls = new HashMap<>();// 已上传的图片的地址及id
	private int uploadedCount = 0;
	private boolean needsUpload;// 图片全部上传后是否提交评论

	/**
	 * Handed back to the picker so it opens with the current images already chosen.
	 */
	private List<LocalMedia> selectedMedia = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_add_service_record_layout);
		setViews();
		String hint = getIntent().getStringExtra("hint");
		// The hint comes from the starting intent and is null when that extra is absent.
		contentEdit.setHint(hint);
	}

	@Override
	protected void initVariable() {
		// A type of 0 (missing extra) matches neither branch below, so no upload or reply request
		// is sent.
		targetType = getIntent().getIntExtra("type", 0);
		targetId = getIntent().getStringExtra("id");
		replyToId = getIntent().getStringExtra("toid");
		// Passes the same limit of 4 that the picker uses.
		imageAdapter = new BoundedImageGridAdapter(imagePaths, this, application, imageDeleteListener, 4);
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("回复帖子");
		titleRightIcon.setVisibility(View.GONE);
		titleRightText.setText("确定");
		titleRightText.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setViews() {
		View bottomLayout = findViewById(R.id.act_add_service_record_layout_bottom);
		bottomLayout.setVisibility(View.GONE);
		View line = findViewById(R.id.act_add_service_record_line);
		line.setVisibility(View.GONE);
		gridView = (GridView) findViewById(R.id.act_add_service_record_gv_seleter_image);
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(this);
		contentEdit = (EditText) findViewById(R.id.act_add_servicerecord_et_content);
	}

	private void uploadNextImage() {
		// Slot 0 of requestFlags keeps one upload in flight; it is cleared when nothing is left to
		// upload or when an upload reply has been stored.
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			currentImagePath = null;
			Set<String> uploadedPaths = uploadedUrls.keySet();
			// The loop keeps the last path not yet in uploadedUrls, so images go up from the end
			// of the list: with paths A, B and C and A already done, C goes first and then B.
			for (int i = 0; i < imagePaths.size(); i++) {
				String path = imagePaths.get(i);
				if (!uploadedPaths.contains(path)) {
					currentImagePath = path;
				}
			}
			// No path left means every image has an id; the reply is submitted only if the user
			// has already pressed confirm.
			if (TextUtils.isEmpty(currentImagePath)) {
				requestFlags[0] = false;
				if (needsUpload) {
					submitComment();
				}
			} else {
				showLoading();
				HttpParams params = new HttpParams();
				// The image is scaled to 800 by 800 into a stream and written to the cache
				// directory under its own file name before it is sent.
				params.put("image",
						FileUtils.Stream2File(BitmapUtils.BitmapToStream(800, 800, currentImagePath),
								application.imageCacheDir + currentImagePath.substring(currentImagePath.lastIndexOf("/") + 1)));
				// Only types 1 and 2 have an upload endpoint.
				if (targetType == 1) {
					HttpClient.post("https://api.example/zlzs/v9/forum/upload", params, 0, this);
				} else if (targetType == 2) {
					HttpClient.post("https://api.example/zlzs/v9/case/upload", params, 0, this);
				}
			}
		}
	}

	private void submitComment() {
		// Slot 1 of requestFlags stops a second submit while it is set.
		if (!requestFlags[1]) {
			requestFlags[1] = true;
			showLoading();
			HttpParams params = new HttpParams();
			String content = contentEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(replyToId)) {
				params.put("toid", replyToId);
			}
			params.put("content", content);
			// 拼接图片id
			StringBuffer images = new StringBuffer();
			// Ids are joined in imagePaths order and the trailing comma is cut off: ids 11 and 12
			// give "11,12". With no images, the parameter is left out.
			for (int i = 0; i < imagePaths.size(); i++) {
				images.append(uploadedUrls.get(imagePaths.get(i))).append(",");
			}
			if (images.length() > 0) {
				params.put("images", images.substring(0, images.length() - 1));
			}
			if (targetType == 1) {
				params.put("tid", targetId);
				HttpClient.post("https://api.example/zlzs/v9/forum/reply", params, 1, this);
			} else if (targetType == 2) {
				params.put("cid", targetId);
				HttpClient.post("https://api.example/zlzs/v9/case/reply", params, 1, this);
			}
		}
	}

	@Override
	protected void handleTitleClick(int viewId) {
		super.handleTitleClick(viewId);
		switch (viewId) {
		case R.id.title_tv_right:
			// The text must be non-empty after trimming.
			if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
				showShortToast("请输入内容");
			} else {
				// containsAll is true for an empty list, so a reply without images is submitted
				// straight away.
				if (uploadedUrls.keySet().containsAll(imagePaths)) {
					submitComment();
				} else {
					needsUpload = true;
					uploadNextImage();
				}
			}
			break;

		case R.id.dialog_for_getpic_btn_camera:
			takePhoto();
			// The dialog is dismissed after the picker is started; the picker's result arrives in
			// onActivityResult.
			pickDialog.dismiss();
			break;

		case R.id.dialog_for_getpic_btn_photos:
			pickFromGallery();

			pickDialog.dismiss();
			break;

		case R.id.dialog_for_getpic_btn_cancle:
			pickDialog.dismiss();
			break;
		}
	}

	@Override
	public void onSuccess(String response, int what) {
		ApiResult result = null;
		try {
			// An unparsable body or a null result shows the network error and goes no further.
			result = JSONObject.parseObject(response, ApiResult.class);
		} catch (JSONException e) {
			showNetworkErrorMessage();
			return;
		}
		if (result == null) {
			showNetworkErrorMessage();
		} else {
			switch (result.getCode()) {
			case 200:
				// A 200 for the reply request (what 1) closes the screen here with the server's
				// message; a 200 for an upload goes on to showDataView.
				if (what == 1) {
					ToastUtil.showToastLong(this, result.getMsg());
					setResult(RESULT_OK);
					super.exitWithAnimation();
				} else {
					showDataView(what, result.getData());
				}
				break;
			case 400:
				showErrorMessage(what, result.getMsg());
				break;
			// Codes 5000 and 5001 are handled the same way: the message goes into the hint text
			// and the hint layout is hidden.
			case 5000:
				dismissLoading();
				hintText.setVisibility(View.VISIBLE);
				hintText.setText(result.getMsg());
				hintLayout.setVisibility(View.GONE);
				break;
			case 5001:
				dismissLoading();
				hintText.setVisibility(View.VISIBLE);
				hintText.setText(result.getMsg());
				hintLayout.setVisibility(View.GONE);
				break;
			default:
				showShortToast(result.getMsg());
				break;
			}
		}
	}

	@Override
	protected void showDataView(int what, String data) {
		super.showDataView(what, data);
		switch (what) {
		case 0:
			try {
				org.json.JSONObject object = new org.json.JSONObject(data);
				String imageId = object.optString("id");
				// currentImagePath still names the file just sent, because uploadNextImage sets it
				// and blocks further uploads until this point.
				uploadedUrls.put(currentImagePath, imageId);
				// Clearing the flag before recursing lets uploadNextImage pick the next path or,
				// with none left, submit the reply.
				requestFlags[0] = false;
				uploadNextImage();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 1:
			showShortToast("评论成功");
			setResult(RESULT_OK);
			super.exitWithAnimation();
			break;
		}
	}

	// 当选择图片时
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击的是添加图片项
		if (position == imagePaths.size()) {
			// The pick dialog is created on first use and reused after that.
			if (pickDialog == null) {
				pickDialog = DialogHelper.makeDialogForGetPic(this, this);
			}
			pickDialog.show();
		} else {
			// Any other cell opens a large preview with this activity as its delete listener.
			new BigImageDialog(this, imagePaths, position, null, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case 188:
				// The picker was opened with the current selection and returns the whole
				// selection, so the list is rebuilt rather than appended to.
				imagePaths.clear();
				selectedMedia = SuperPictureSelector.obtainMultipleResult(data);
				for (LocalMedia media : selectedMedia) {
					imagePaths.add(media.getPath());
				}
				imageAdapter.notifyDataSetChanged();
				break;
			}
			// Uploading starts as soon as images are chosen; unless confirm was pressed earlier,
			// needsUpload stays false and the reply waits for that press.
			uploadNextImage();
		}
	}

	// 图片的编辑监听
	private BoundedImageGridAdapter.EditableImageDeleteListener imageDeleteListener = new BoundedImageGridAdapter.EditableImageDeleteListener() {
		@Override
		public void deleteImageListener(int position, View convertView) {
			if (uploadedCount != 0) {
				if (position + 1 > uploadedCount) {
					imagePaths.remove(position);
				} else {
					imagePaths.remove(position);
					uploadedUrls.remove(position);
					uploadedCount--;
				}
			} else {
				imagePaths.remove(position);
			}

			// selectedMedia is trimmed too, so the next picker opens without the removed image.
			selectedMedia.remove(position);
			imageAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onItemDel(int position) {
		selectedMedia.remove(position);
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// The picker opens only inside the camera permission callback; selection mode 2 and a
		// limit of 4 match the gallery picker, and both return with request code 188.
		PermissionUtils.hiPermissionCamera(AddCommentActivity.this, "拍照", new PermissionUtils.PermissionCallback() {
			@Override
			public void callback() {
				SuperPictureSelector.create(AddCommentActivity.this).openCamera(PictureMimeType.ofImage())
						.selectionMedia(selectedMedia).maxSelectNum(4).selectionMode(2)
						.forResult(188);
			}
		});
	}

	/**
	 * 从相册中选择
	 */
	private void pickFromGallery() {
		PermissionUtils.hiPermissionSelectPicture(AddCommentActivity.this, "选择照片",
				new PermissionUtils.PermissionCallback() {
					@Override
					public void callback() {
						SuperPictureSelector.create(AddCommentActivity.this).openGallery(PictureMimeType.ofImage())
								.selectionMedia(selectedMedia).maxSelectNum(4).selectionMode(2)
								.forResult(188);
					}
				});
	}
}
