/*
 * Shared edit screen. onCreate inflates the common layout and binds the title, content, category
 * and image views, with this activity as the click listener. The add-image button opens the system
 * content picker. The chosen image is copied into the cache directory, and its path goes to
 * onImageSelected, which holds it until a response with what 0 arrives. That response is parsed
 * into an ArticleImage, given the local path, and added to both uploadedImages and the grid. The
 * back key goes through goBack, which subclasses can override.
 */
package com.ts.zlzs.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.ArticleImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 旧版发布/回复页的公共基类(发帖, 回帖, 发布病例, 回复病例, 发布药品文章): 标题, 分类, 内容, 图片.
 * 选好一张图片后调用 onImageSelected(0, 路径, 说明), 子类据此发出编号 0 的上传请求;
 * 上传结果 showDataView(0, data) 中的图片编号记入 uploadedImages.
 * 返回键和标题左键(子类处理)走 goBack().
 */
public abstract class CommonEditActivity extends BaseZlzsLoadingActivity {

	protected EditText titleEdit;
	protected EditText contentEdit;
	protected View categoryLayout;
	protected TextView categoryText;
	protected View imageLayout;
	/** 温馨提示 */
	protected TextView tipView;
	/** 图片区的提示文字 */
	protected TextView hintView;
	/** 图片区显示的图片 */
	protected List<ArticleImage> imageItems = new ArrayList<>();
	/** 已上传的图片(带服务器编号) */
	protected List<ArticleImage> uploadedImages = new ArrayList<>();
	protected BaseAdapter imageAdapter;

	private String pendingImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_common_edit);
		// Runs after setContentLayout because findViewById needs the inflated layout.
		setViews();
	}

	@Override
	protected void setTitleViews() {
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText(R.string.publish);
	}

	@Override
	protected void setViews() {
		titleEdit = (EditText) findViewById(R.id.activity_common_edit_et_title);
		contentEdit = (EditText) findViewById(R.id.activity_common_edit_et_content);
		categoryLayout = findViewById(R.id.activity_common_edit_layout_category);
		categoryText = (TextView) findViewById(R.id.activity_common_edit_tv_select_category);
		imageLayout = findViewById(R.id.activity_common_edit_layout_image);
		tipView = (TextView) findViewById(R.id.activity_common_edit_tv_tips);
		hintView = (TextView) findViewById(R.id.activity_common_edit_tv_image_hint);
		categoryText.setOnClickListener(this);
		findViewById(R.id.activity_common_edit_iv_add_image).setOnClickListener(this);
		// Keeps an adapter that a subclass assigned earlier; only a missing one is replaced by the
		// built-in grid adapter.
		if (imageAdapter == null) {
			imageAdapter = new ImageAdapter();
		}
		((GridView) findViewById(R.id.activity_common_edit_gv_images)).setAdapter(imageAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.activity_common_edit_iv_add_image) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			// Request code 3 identifies the picker result in onActivityResult.
			startActivityForResult(pick, 3);
		}
	}

	@Override
	protected void handleTitleClick(int id) {
		// 标题左键由子类交给 goBack()
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without a URI are ignored.
		if (requestCode == 3 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// Copying into a private file gives a file path even when the picker returns a content
			// URI.
			String path = copyToCache(data.getData());
			if (path != null) {
				onImageSelected(0, path, getString(R.string.no_edit_content));
			}
		}
	}

	private String copyToCache(Uri uri) {
		// Named by the current milliseconds so each pick gets its own file; the .jpg extension is
		// fixed whatever the source format.
		File file = new File(getCacheDir(), "edit_" + System.currentTimeMillis() + ".jpg");
		// try-with-resources closes both streams on success and on failure.
		try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return file.getPath();
		} catch (Exception e) {
			// Any failure, such as a URI that cannot be opened, returns null, and the pick is
			// dropped.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 选好一张图片: 子类发出编号为 type 的上传请求
	 *
	 * @param path 图片路径
	 * @param note 图片说明
	 */
	protected void onImageSelected(int type, String path, String note) {
		// Only the most recent path is held until the what-0 response arrives.
		pendingImagePath = path;
	}

	@Override
	protected void showDataView(int what, String data) {
		super.showDataView(what, data);
		// A what-0 response with no pending path adds nothing.
		if (what == 0 && pendingImagePath != null) {
			ArticleImage image = JSONObject.parseObject(data, ArticleImage.class);
			// The server data supplies the other fields; the local path is attached so the grid
			// shows the local file.
			image.path = pendingImagePath;
			pendingImagePath = null;
			uploadedImages.add(image);
			imageItems.add(image);
			imageAdapter.notifyDataSetChanged();
		}
	}

	/** 离开本页; 子类在有未发布内容时先确认 */
	protected void goBack() {
		exitWithAnimation();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming the key means the page is left only through goBack, so subclasses can
			// confirm first.
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imageItems.size();
		}

		@Override
		public Object getItem(int position) {
			return imageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled ImageView when one is offered; otherwise it creates a new one.
			ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
			String path = imageItems.get(position).path;
			ImageLoader.getInstance().displayImage(path != null && path.startsWith("/") ? "file://" + path : path, view);
			return view;
		}
	}
}
