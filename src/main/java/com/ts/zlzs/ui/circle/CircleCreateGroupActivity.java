/*
 * Creates a chat group from the member ids passed in the intent extra "memberIdList". Tapping the
 * image opens a camera or gallery dialog; the picture selector returns a square-cropped image
 * under code 188, uploadCover posts it as request 0, and the returned "thumb" URL becomes
 * coverUrl. Submit calls createGroup with that URL, which needs a name and a cover before posting
 * request 1. On success the group is cached in RongIM under a "group"-prefixed id, its
 * conversation is opened, a broadcast is sent and the activity finishes.
 */
package com.ts.zlzs.ui.circle;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.dialog.DialogHelper;
import com.ixvivel.libs.views.RoundImageView;
import com.lzy.okgo.model.HttpParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.supercwn.picture.SuperPictureSelector;
import com.supercwn.picture.config.PictureMimeType;
import com.supercwn.picture.entity.LocalMedia;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.utils.PermissionUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建群组界面
 */
public class CircleCreateGroupActivity extends BaseActivity {

	private RoundImageView groupImage;
	private TextView groupNameText;

	private Dialog photoDialog;

	private String groupName;
	private String coverUrl;
	private File cropFile = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
	private Uri photoUri;
	/**
	 * File the system camera writes into in takePicture.
	 */
	private File photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/zlzs_photo.jpg");

	/** 提交的成员id */
	private ArrayList<String> memberIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_circle_create_group_layout);
		setViews();
	}

	@Override
	protected void initVariable() {
		// Null when the extra is absent; joinMemberIds then returns null for the members
		// parameter.
		memberIds = getIntent().getStringArrayListExtra("memberIdList");
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("创建群组");
		titleLeftIcon.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		groupImage = (RoundImageView) findViewById(R.id.act_circle_create_iv_group_image);
		groupImage.setOnClickListener(this);
		groupNameText = (TextView) findViewById(R.id.act_circle_create_tv_group_name);
		findViewById(R.id.act_circle_create_tv_submit).setOnClickListener(this);
	}

	@Override
	protected void handleTitleClick(int viewId) {
		super.handleTitleClick(viewId);
		// The picture dialog is built lazily with this activity as its click listener, so its
		// camera and gallery button ids also arrive in this method.
		if (viewId == R.id.act_circle_create_iv_group_image) {
			if (photoDialog == null) {
				photoDialog = DialogHelper.makeDialogForGetPic(CircleCreateGroupActivity.this, this);
			}
			photoDialog.show();
		} else if (viewId == R.id.dialog_for_getpic_btn_camera) {
			photoDialog.dismiss();
			openCamera2();
		} else if (viewId == R.id.dialog_for_getpic_btn_photos) {
			photoDialog.dismiss();
			openGallery2();
		} else if (viewId == R.id.act_circle_create_tv_submit) {
			// coverUrl stays null until an upload succeeds, so submitting earlier shows the
			// empty-cover toast.
			createGroup(coverUrl);
		}
	}

	private void uploadCover(File file) {
		// requestFlags[0] guards uploads and requestFlags[1] guards group creation; each is set
		// before its post.
		if (requestFlags[0]) {
			return;
		}
		requestFlags[0] = true;
		showLoading();
		HttpParams params = new HttpParams();
		params.put("uid", application.userInfo.getUid(), new boolean[0]);
		params.put("image", file);
		HttpClient.post("https://app.example/zlzs/v9/circle/group_cover", params, 0, this);
	}

	private void createGroup(String cover) {
		groupName = groupNameText.getText().toString();
		if (TextUtils.isEmpty(groupName)) {
			showShortToast("请设置群昵称");
			return;
		}
		if (TextUtils.isEmpty(cover)) {
			showShortToast("群组头像不能为空");
			return;
		}
		// Name and cover are checked before this flag, so a rejected submit never sets
		// requestFlags[1].
		if (requestFlags[1]) {
			return;
		}
		showLoading();
		requestFlags[1] = true;
		HttpParams params = new HttpParams();
		params.put("uid", application.userInfo.uid, new boolean[0]);
		params.put("name", groupName, new boolean[0]);
		params.put("cover", cover, new boolean[0]);
		// Ids ["7", "9"] are sent as "7,9".
		params.put("members", joinMemberIds(memberIds), new boolean[0]);
		HttpClient.getInstance().post("https://app.example/zlzs/v9/circle/group_create", params, 1, this);
	}

	@Override
	protected void showDataView(int requestCode, String response) {
		super.showDataView(requestCode, response);
		switch (requestCode) {
		case 0:
			// The thumb URL is both displayed and kept as the cover for createGroup.
			coverUrl = JSONObject.parseObject(response).getString("thumb");
			ImageLoader.getInstance().displayImage(coverUrl, groupImage, application.imageDisplayOptions);
			break;
		case 1:
			String groupId = JSONObject.parseObject(response).getString("id");
			String groupName = JSONObject.parseObject(response).getString("name");
			String groupCover = JSONObject.parseObject(response).getString("cover");

			// The same "group"-prefixed id is used for the cache entry and for opening the
			// conversation.
			RongIM.getInstance().refreshGroupInfoCache(new Group("group" + groupId,
					groupName, Uri.parse(groupCover)));

			showShortToast("群组创建成功");
			RongIM.getInstance().startConversation(this, Conversation.ConversationType.GROUP,
					"group" + groupId, groupName);
			sendBroadcast(new Intent("com.ixvivel.zlzs.intent_finish_select_contact"));
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// 图片选择结果
				case 188:
					List<LocalMedia> allList = SuperPictureSelector.obtainMultipleResult(data);
					// Only cropped items are uploaded; every one calls uploadCover, but the
					// requestFlags[0] guard lets just the first through while that request is
					// marked in flight.
					for (LocalMedia localMedia : allList) {
						if (localMedia.isCut()) {
							uploadCover(new File(localMedia.getCutPath()));
						}
					}
					break;
			}
		}
	}

	public void takePicture() {

		photoUri = Uri.fromFile(photoFile);
		Intent takeCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
		// On API 24 and later a file URI exposed to another app throws, so the camera gets a
		// FileProvider content URI for photoFile; older versions get a plain file URI.
		if (Build.VERSION.SDK_INT >= 24) {
			takeCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", photoFile));
			photoUri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", photoFile);
		} else {
			takeCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		}
		startActivityForResult(takeCameraIntent, 161);
	}

	/**
	 * Joins ids with commas and no trailing separator; an empty list gives an empty string and
	 * null gives null.
	 */
	private String joinMemberIds(List<String> ids) {
		if (ids == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		boolean hasPrevious = false;
		for (String id : ids) {
			if (hasPrevious) {
				builder.append(",");
			} else {
				hasPrevious = true;
			}
			builder.append(id);
		}
		return builder.toString();
	}

	/**
	 * A method to launch Picture Library execution mode , has camera function
	 */
	private void openCamera2() {
		// The selector opens only inside the permission callback; camera and gallery both report
		// under code 188, so one onActivityResult branch handles them.
		PermissionUtils.hiPermissionCamera(this, "拍照", new PermissionUtils.PermissionCallback() {
			@Override
			public void callback() {
				SuperPictureSelector.create(CircleCreateGroupActivity.this)
						.openCamera(PictureMimeType.ofImage())
						.enableCrop(true)// 是否裁剪
						.compress(false)// 是否压缩
						.withAspectRatio(1, 1)// 裁剪比例
						.forResult(188);//结果回调onActivityResult code
			}
		});
	}

	/**
	 * A method to launch Picture Library execution mode
	 */
	private void openGallery2() {
		// Same flow as the camera path, with code 188, after the photo-selection permission
		// callback.
		PermissionUtils.hiPermissionSelectPicture(this, "选择照片", new PermissionUtils.PermissionCallback() {
			@Override
			public void callback() {
				SuperPictureSelector.create(CircleCreateGroupActivity.this)
						.openGallery(PictureMimeType.ofImage())
						.selectionMode(1)
						.enableCrop(true)
						.withAspectRatio(1, 1)
						.forResult(188);
			}
		});
	}
}
