/*
 * Form for writing a forum post with a title, content, an optional category and up to 4 images.
 * Picks from the camera or gallery return with request code 188 and rebuild imagePaths.
 * onActivityResult then matches photoList against those paths, drops records whose image was
 * deselected and starts an upload for each new path at status 2. Publishing waits until the number
 * of status-1 records equals the number of picked paths. It then checks the title, content and
 * category and posts them with request code 5, together with the ids of the status-1 images. Form
 * state is saved in a nested bundle and restored in onCreate before the views are filled.
 */
package com.ts.zlzs.ui.index.bbs;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.dialog.DialogHelper;
import com.ixvivel.libs.views.NOScrollListView;
import com.supercwn.picture.SuperPictureSelector;
import com.supercwn.picture.config.PictureMimeType;
import com.supercwn.picture.entity.LocalMedia;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter3.ExpandGroupAdapter;
import com.ts.zlzs.adapter3.PicShowAdapter;
import com.ts.zlzs.bean.forum.BBSType;
import com.ts.zlzs.bean.forum.ResourceInfo;
import com.ts.zlzs.ui.index.utils.ImageUploadTask;
import com.ts.zlzs.utils.PermissionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布帖子页面
 */
public class PublishBBSActivity extends BaseActivity implements PicShowAdapter.PicDeleteListener {
	private EditText contentEdit, titleEdit;

	private ListView sortListView;
	private NOScrollListView picListView;

	private ImageView addImageView;

	private PicShowAdapter photoAdapter;
	/**
	 * Runs in parallel with photoList, which holds one ResourceInfo per path carrying its upload
	 * status, path and server id.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();// 选中图片的本地路径
	private Dialog picDialog = null;
	/**
	 * Passed back to the picker as selectionMedia so earlier picks stay checked; deleteBtn removes
	 * entries from it too.
	 */
	private List<LocalMedia> selectedMedia = new ArrayList<>();// 图片选择器中已选的图片
	private String title = "", content = "";

	private ExpandGroupAdapter sortAdapter;
	private List<ResourceInfo> photoList;

	// 填充与修改相关的数据
	private String filePath;
	private String sortId = null;
	private String sortName = null;
	private String forumId;// 用户选定的版块id

	private int typeRequired; // 是否需要选择分类 1:需要 0:不需要

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.act_publish_bbs);
		// 如果处于后台被回收则恢复数据
		if (savedInstanceState != null) {
			// The key "data" must match the one written in onSaveInstanceState.
			Bundle bundle = savedInstanceState.getBundle("data");// 先取bundle
			filePath = bundle.getString("path");
			sortId = bundle.getString("sortId");
			forumId = bundle.getString("fid");
			content = bundle.getString("content");
			sortName = bundle.getString("sortName");
			title = bundle.getString("title");
			typeRequired = bundle.getInt("typerequired");
			sortTypes = (ArrayList<BBSType>) bundle.getSerializable("types");
			imagePaths = (ArrayList<String>) bundle.getSerializable("image_list");
			photoList = (ArrayList<ResourceInfo>) bundle.getSerializable("photoList");
		}
		// Restoring has to happen before setViews, because the adapter is built there from
		// photoList and imagePaths and the text fields are filled from content, title and
		// sortName.
		setViews();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initVariable() {
		Intent intent = this.getIntent();
		forumId = intent.getStringExtra("fid");
		sortTypes = (List<BBSType>) intent.getSerializableExtra("types");
		typeRequired = intent.getIntExtra("typerequired", 0);

		// Starts empty; a restored state replaces this list in onCreate.
		photoList = new ArrayList<ResourceInfo>();
	}

	@Override
	protected void setTitleViews() {
		titleText.setText("创建帖子");
		titleRightText.setText("发布");
		titleRightText.setVisibility(View.VISIBLE);
		titleRightIcon.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		contentEdit = (EditText) findViewById(R.id.act_publish_bbs_etv_content);
		titleEdit = (EditText) findViewById(R.id.act_publish_bbs_etv_title);
		addImageView = (ImageView) findViewById(R.id.act_publish_bbs_iv_image);
		picListView = (NOScrollListView) findViewById(R.id.act_publish_bbs_listview_pic);
		sortTextView = (TextView) findViewById(R.id.activity_common_edit_tv_select_category);

		sortTextView.setOnClickListener(this);
		addImageView.setOnClickListener(this);

		// The adapter gets the same list objects this class changes, so later edits only need
		// notifyDataSetChanged.
		photoAdapter = new PicShowAdapter(PublishBBSActivity.this, photoList, imagePaths, addImageView, this);
		picListView.setAdapter(photoAdapter);

		// With no types the category picker is hidden, and the publish check then skips the
		// category requirement as well.
		if (sortTypes == null || sortTypes.size() == 0) {
			sortTextView.setVisibility(View.GONE);
		}

		// 恢复已填写的内容
		if (!TextUtils.isEmpty(content)) {
			contentEdit.setText(content);
		}

		if (!TextUtils.isEmpty(title)) {
			titleEdit.setText(title);
		}

		if (!TextUtils.isEmpty(sortName)) {
			sortTextView.setText(sortName);
		}

	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		switch (id) {
			case R.id.activity_common_edit_tv_select_category:// 分类
				showSortDialog();
				break;
			case R.id.act_publish_bbs_iv_image:// 图片
				// The photo source dialog is created on first use and reused afterwards.
				if (picDialog == null) {
					picDialog = DialogHelper.makeDialogForGetPic(PublishBBSActivity.this, this);
				}
				picDialog.show();
				break;
			case R.id.title_tv_right:// 发表
				// 如果已经选择的图片的个数与上传成功的图片个数不相符 ，则不能提交
				if (imagePaths != null && imagePaths.size() > 0) {
					if (photoList == null) {
						showShortToast("请等待图片上传完成");
						return;
					}
					// Uploads count as finished only when the status-1 records match the picked
					// paths one for one; for example, 3 picked with only 2 at status 1 gives a
					// toast and no post.
					int count = 0;
					for (int i = 0; i < photoList.size(); i++)
						if (photoList.get(i).status == 1)
							count++;
					if (count != imagePaths.size()) {
						showShortToast("请等待图片上传完成");
						return;
					}
				}
				title = titleEdit.getText().toString();
				// Trimming can empty a title made only of spaces, which then fails the emptiness
				// check below.
				if (!TextUtils.isEmpty(title))
					title = title.trim();
				if (title==null||title.length() <= 0) {
					showShortToast("请输入标题");
					return;
				}
				// length() counts UTF-16 units, so each Chinese character counts as one; a
				// 4-character title is rejected and a 5-character one passes.
				if(title.length()<5 || title.length()>40){
					showShortToast("标题请输入5-40字");
					return;
				}

				content = contentEdit.getText().toString();
				if (!TextUtils.isEmpty(content))
					content = content.trim();


				if (content==null||content.length() == 0) {
					showShortToast("请输入内容");
					return;
				} else if (content.length() < 10 && content.length() > 0) {
					showShortToast("对不起，内容字数不得低于10字哦");
					return;
				}

				// A category is required only when typeRequired is 1 and the board offers types;
				// sortId stays null until a row in the category dialog is tapped.
				if (typeRequired == 1 && sortTypes != null && sortTypes.size() > 0 && sortId == null) {
					showShortToast("请选择分类");
					return;
				}

				// The flag index matches request code 5 and stops a second tap from sending the
				// post again while it is marked as in flight.
				if (requestFlags[5])
					return;
				requestFlags[5] = true;
				showLoading();
				HttpParams httpParams = new HttpParams();
				httpParams.put("fid", forumId);
				httpParams.put("title", title);

				httpParams.put("content", content);
				if (!TextUtils.isEmpty(sortId)) {
					httpParams.put("type", sortId);
				}
				if (photoList != null && photoList.size() > 0) {
					// Only status-1 ids are joined, and the last comma is cut off: ids 11 and 12
					// give "11,12". The images field is left out when none have finished.
					StringBuffer picStr = new StringBuffer();
					for (int i = 0; i < photoList.size(); i++) {
						if (photoList.get(i).status == 1) {
							picStr.append(photoList.get(i).id).append(",");
						}
					}
					if (picStr.length() > 0) {
						httpParams.put("images", picStr.substring(0, picStr.length() - 1));
					}
				}
				HttpClient.post("https://app.forum.example/zlzs/v9/forum/post", httpParams, 5, this);
				break;
			case R.id.dialog_for_getpic_btn_camera:
				openCamera4();
				picDialog.dismiss();
				break;
			case R.id.dialog_for_getpic_btn_photos:
				openGallery4();
				picDialog.dismiss();
				break;
			case R.id.dialog_for_getpic_btn_cancle:
				picDialog.dismiss();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// 188 is the request code that both openCamera4 and openGallery4 pass to
				// forResult.
				case 188:
					// The picker is seeded with selectedMedia and returns the whole selection, so
					// the paths are rebuilt instead of appended.
					imagePaths.clear();
					selectedMedia = SuperPictureSelector.obtainMultipleResult(data);
					for (LocalMedia localMedia : selectedMedia) {
						imagePaths.add(localMedia.getPath());
					}
					break;
			}
			// 如果列表里面已经承载图片则与新选择的图片对比出已经删除的图片
			if (photoList.size() > 0) {
				for (int i = 0; i < photoList.size(); i++) {
					boolean isNotChanged = false;
					for (int j = 0; j < imagePaths.size(); j++) {
						if (photoList.get(i).path.equals(imagePaths.get(j))) {
							isNotChanged = true;
							break;
						}
					}
					if (!isNotChanged) {
						photoList.remove(i);
						i--;
					}
				}
			}
			// 提交所有新添加的图片
			for (int i = 0; i < imagePaths.size(); i++) {
				if (photoList != null && photoList.size() != 0) {
					boolean isNotChanged = false;
					for (int j = 0; j < photoList.size(); j++) {
						if (imagePaths.get(i).equals(photoList.get(j).path)) {
							isNotChanged = true;
							break;
						}
					}
					if (!isNotChanged) {
						ResourceInfo resourceImage = new ResourceInfo();
						resourceImage.path = imagePaths.get(i);
						resourceImage.status = 2;
						photoList.add(resourceImage);
						uploadPhoto(0, resourceImage);// 提交图片到服务器
					}
				} else {
					ResourceInfo resourceImage = new ResourceInfo();
					resourceImage.path = imagePaths.get(i);
					resourceImage.status = 2;
					photoList.add(resourceImage);
					uploadPhoto(0, resourceImage);// 提交图片到服务器
				}
			}
			// The limit of 4 matches maxSelectNum(4); the add icon is hidden once 4 records exist.
			if (photoList.size() >= 4) {
				addImageView.setVisibility(View.GONE);
			} else {
				addImageView.setVisibility(View.VISIBLE);
			}
			photoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void deleteBtn(View v, int position) {
		switch (v.getId()) {
			case R.id.adapter_common_pic_show_layout_btn:
				// Deleting a record also removes its path by value and its picker entry, so the
				// next picker launch no longer shows it as selected.
				if (photoList.size() > position) {
					String removedPath = photoList.remove(position).path;
					imagePaths.remove(removedPath);
					for (int i = 0; i < selectedMedia.size(); i++) {
						if (removedPath != null && removedPath.equals(selectedMedia.get(i).getPath())) {
							selectedMedia.remove(i);
							break;
						}
					}
					if (photoList.size() < 4) {
						addImageView.setVisibility(View.VISIBLE);
					}
					photoAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.adapter_common_pic_re_upload_btn:
				// A retry resets the same record to status 2 and starts a new task for it, keeping
				// its place in the list.
				ResourceInfo resourceInfo = (ResourceInfo) photoAdapter.getItem(position);
				resourceInfo.status = 2;
				photoAdapter.notifyDataSetChanged();
				uploadPhoto(0, resourceInfo);
				break;
		}
	}

	// 执行开启提交任务的异步类
	private void uploadPhoto(int type, ResourceInfo resourceImage) {
		// Each call starts its own ImageUploadTask, given the adapter and the single record it
		// uploads.
		ImageUploadTask task = new ImageUploadTask(PublishBBSActivity.this, photoAdapter, resourceImage);
		task.execute();
	}

	private List<BBSType> sortTypes;
	private TextView sortTextView;
	private View sortDialogView;
	private Dialog sortDialog;

	// 展示分类对话框
	@SuppressWarnings("deprecation")
	private void showSortDialog() {
		// The dialog and its adapter are built on the first call; later calls only show it again.
		if (sortDialog == null) {
			sortDialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_common_choose_sort_layout, null);
			sortListView = (ListView) sortDialogView.findViewById(R.id.dialog_common_choose_sort_layout_lv);
			TextView textView = (TextView) sortDialogView.findViewById(R.id.title_tv_text);
			textView.setText("选择分类");
			View view = sortDialogView.findViewById(R.id.title_iv_right);
			view.setVisibility(View.INVISIBLE);
			View leftButton = sortDialogView.findViewById(R.id.title_iv_left);
			leftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					sortDialog.dismiss();
				}
			});
			sortAdapter = new ExpandGroupAdapter(getApplicationContext(), sortTypes);
			sortListView.setAdapter(sortAdapter);
			sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

					// Picking a row sets sortId and sortName together; both are saved with the
					// form state, so the chosen label is shown again after a restore.
					sortId = sortAdapter.getItem(position).id;
					sortDialog.dismiss();
					sortName = sortAdapter.getItem(position).name;
					sortTextView.setText(sortName);
				}
			});
			sortDialog = new Dialog(this, R.style.CustomDialog);
			sortDialog.setCanceledOnTouchOutside(true);
			sortDialog.setContentView(sortDialogView);
			Window dialogWindow = sortDialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.AnimBottom);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.FILL_PARENT; // 宽度
			lp.height = WindowManager.LayoutParams.FILL_PARENT;
		}
		sortDialog.show();
	}

	@Override
	protected void showDataView(int requestCode, String json) {
		super.showDataView(requestCode, json);
		// Request code 5 is the publish request; on success the screen closes and the toast
		// confirms it.
		if (requestCode == 5) {
			this.finish();
			showShortToast("发布成功");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 记录表单数据
		content = contentEdit.getText().toString();
		title = titleEdit.getText().toString();
		Bundle bundle = new Bundle();
		bundle.putString("path", filePath);
		bundle.putString("sortId", sortId);
		bundle.putString("fid", forumId);
		bundle.putString("content", content);
		bundle.putString("title", title);
		bundle.putString("sortName", sortName);
		bundle.putInt("typerequired", typeRequired);
		bundle.putSerializable("types", (Serializable) sortTypes);
		bundle.putSerializable("image_list", imagePaths);
		bundle.putSerializable("photoList", (Serializable) photoList);
		outState.putBundle("data", bundle);
	}


	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

	}

	/**
	 * 申请权限后打开相机拍照
	 */
	private void openCamera4() {
		// Camera and gallery both go through the camera-permission helper and share request code
		// 188, the 4-image limit and the current selectedMedia.
		PermissionUtils.hiPermissionCamera(this, "拍照", new PermissionUtils.PermissionCallback() {
			@Override
			public void callback() {
				// 单独拍照
				SuperPictureSelector.create(PublishBBSActivity.this)
						.openCamera(PictureMimeType.ofImage())
						.maxSelectNum(4)
						.selectionMode(2)
						.selectionMedia(selectedMedia)
						.forResult(188);
			}
		});
	}

	/**
	 * 申请权限后打开相册选择图片
	 */
	private void openGallery4() {
		PermissionUtils.hiPermissionCamera(this, "选择图片", new PermissionUtils.PermissionCallback() {
			@Override
			public void callback() {
				SuperPictureSelector.create(PublishBBSActivity.this)
						.openGallery(PictureMimeType.ofImage())
						.maxSelectNum(4)
						.selectionMode(2)
						.selectionMedia(selectedMedia)
						.forResult(188);
			}
		});
	}
}
