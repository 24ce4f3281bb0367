/*
 * Collects a title, a category and an optional square cover for a recorded clip, then posts them
 * together with the audio file and its recognized text. The audio path, text and duration arrive
 * as intent extras read in initVariable. The category comes back from DocMusicClassifyActivity
 * under request 1, and the cover from the picture selector under request 188. A successful
 * response broadcasts a submit event, returns RESULT_OK and closes the screen.
 */
package com.ts.zlzs.ui.doctormusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.dialog.DialogHelper;
import com.ixvivel.libs.views.RoundImageView;
import com.supercwn.picture.SuperPictureSelector;
import com.supercwn.picture.config.PictureMimeType;
import com.supercwn.picture.entity.LocalMedia;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.catalog.Tag;
import com.ts.zlzs.utils.PermissionUtils;

import java.io.File;
import java.util.List;

public class DocMusicRecordInfoActivity extends BaseActivity {

	private EditText titleInput;
	private TextView classifyView, addPhotoText;
	private RoundImageView photoView;
	private ImageView addPhotoIcon;
	private Dialog pictureDialog;
	private Tag selectedClassify;
	private int audioDuration;
	private String audioFilePath, audioText, coverPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_docmusic_record_submit_layout);
		setViews();
	}

	@Override
	protected void initVariable() {
		audioFilePath = getIntent().getStringExtra("audio_file");
		audioText = getIntent().getStringExtra("audio_text");
		// Defaults to 0 when the extra is missing. submitRecord splits this value by 1000 to build
		// timelong.
		audioDuration = getIntent().getIntExtra("audio_duration", 0);
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("音频信息");
		titleRightText.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		titleInput = findViewById(R.id.act_docmusic_record_et_title);
		classifyView = findViewById(R.id.act_docmusic_record_tv_classify);
		photoView = findViewById(R.id.act_docmusic_record_iv_photo);
		addPhotoIcon = findViewById(R.id.act_docmusic_record_iv_photoadd);
		addPhotoText = findViewById(R.id.act_docmusic_record_tv_addphoto);

		photoView.setRectAdius(10);

		classifyView.setOnClickListener(this);
		photoView.setOnClickListener(this);
		addPhotoIcon.setOnClickListener(this);
		addPhotoText.setOnClickListener(this);
		findViewById(R.id.act_docmusic_record_layout_photo).setOnClickListener(this);
		findViewById(R.id.act_docmusic_record_tv_submit).setOnClickListener(this);
	}

	@Override
	protected void handleTitleClick(int v) {
		super.handleTitleClick(v);
		if(v == R.id.act_docmusic_record_tv_classify) {// 选择分类
			startActivityForResult(new Intent(this, DocMusicClassifyActivity.class), 1);
		} else if(v == R.id.act_docmusic_record_iv_photo
			|| v == R.id.act_docmusic_record_layout_photo
			|| v == R.id.act_docmusic_record_iv_photoadd
			|| v == R.id.act_docmusic_record_tv_addphoto) {// 修改封面
			// The picture dialog is built once and reused. Because the activity is passed as its
			// listener, its camera, gallery and cancel buttons come back into this same handler.
			if(pictureDialog == null)
				pictureDialog = DialogHelper.makeDialogForGetPic(this, this);
			pictureDialog.show();
		} else if(v == R.id.act_docmusic_record_tv_submit) {// 提交
			submitRecord();
		} else if(v == R.id.dialog_for_getpic_btn_camera) {// 相机
			pictureDialog.dismiss();
			openCamera3();
		} else if(v == R.id.dialog_for_getpic_btn_photos) {// 相册
			pictureDialog.dismiss();
			openGallery3();
		} else if(v == R.id.dialog_for_getpic_btn_cancle) {// 取消选择照片
			pictureDialog.dismiss();
		}
	}

	/**
	 * Camera and gallery both crop to 1:1, compress, and return under request code 188, so
	 * onActivityResult treats them the same way.
	 */
	private void openCamera3() {
		PermissionUtils.hiPermissionCamera(this, "拍照", new PermissionUtils.PermissionCallback() {
			@Override
			public void callback() {
				SuperPictureSelector.create(DocMusicRecordInfoActivity.this)
					.openCamera(PictureMimeType.ofImage())
					.enableCrop(true)
					.compress(true)
					.withAspectRatio(1, 1)
					.forResult(188);
			}
		});
	}

	private void openGallery3() {
		PermissionUtils.hiPermissionSelectPicture(this, "选择照片", new PermissionUtils.PermissionCallback() {
			@Override
			public void callback() {
				SuperPictureSelector.create(DocMusicRecordInfoActivity.this)
					.openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
					.selectionMode(1)// 单选
					.enableCrop(true)// 是否裁剪
					.isCamera(false)
					.compress(true)// 是否压缩
					.withAspectRatio(1, 1)// 裁剪比例
					.forResult(188);//结果回调onActivityResult code
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == 1) {
				// The category screen returns its choice as a Serializable Tag under "selected".
				// Its name is shown here, and its id is sent as did.
				selectedClassify = (Tag) data.getSerializableExtra("selected");
				classifyView.setText(selectedClassify.getName());
			} else if(requestCode == 188) {
				List<LocalMedia> mediaList = SuperPictureSelector.obtainMultipleResult(data);
				// Only the first item's compressed path becomes the cover. An empty result leaves
				// any earlier cover in place.
				if(mediaList.size() > 0) {
					coverPath = mediaList.get(0).getCompressPath();
					photoView.setImageBitmap(BitmapFactory.decodeFile(coverPath));
					addPhotoIcon.setVisibility(View.GONE);
					addPhotoText.setText("更换配图");
				}
			}
		}
	}

	private void submitRecord() {
		// requestFlags[0] blocks a second submit while one is pending. It is set only after both
		// checks pass, so a failed check never blocks a retry.
		if(requestFlags[0]) return;
		String title = titleInput.getText().toString().trim();
		if(TextUtils.isEmpty(title)) {
			showShortToast("请出入标题内容");
			return;
		}
		// A Tag with an empty id counts as no category chosen.
		if(selectedClassify == null || TextUtils.isEmpty(selectedClassify.getId())) {
			showShortToast("请选择分类");
			return;
		}

		requestFlags[0] = true;
		showLoading();
		HttpParams params = new HttpParams();
		params.put("title", title);
		params.put("voicename", new File(audioFilePath));
		params.put("content", audioText);// 音频识别文字
		params.put("did", selectedClassify.getId());// 分类id
		// Writes milliseconds as seconds with three decimals. Adding 1000 to the remainder and
		// dropping its first digit zero-pads it: 65432 gives "65.432" and 5 gives "0.005".
		params.put("timelong", (audioDuration / 1000) + "." + String.valueOf(audioDuration % 1000 + 1000).substring(1));// 音频时长
		// The cover is optional and is sent only when one was picked.
		if(!TextUtils.isEmpty(coverPath)) {
			params.put("cover", new File(coverPath));
		}
		HttpClient.post("https://iapp.docportal.example/zlzs/v9/radio/add_radio", params, 0, this);
	}

	@Override
	protected void showDataView(int requestCode, String result) {
		super.showDataView(requestCode, result);
		// Announces the submit on a local broadcast action, then returns RESULT_OK to the caller
		// before finishing.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("intent_action_voice_submit_success"));
		showShortToast("发布成功，正在审核中");
		setResult(RESULT_OK);
		finish();
	}
}
