/*
 * Shows the signed-in user's avatar, name, department and QR code. Either the avatar row or the QR
 * area opens one shared dialog, whose save button writes a bitmap of the save area to the
 * application's save directory. setViews loads the images, sizes the QR area and turns on the
 * drawing cache that the save step reads, so it must run before any save click. The dialog's
 * buttons route back through handleTitleClick.
 */
package com.ts.zlzs.ui.personal;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.dialog.DialogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 二维码界面.
 */
public class TwoDimensionCodeActivity extends BaseActivity {

	private ImageView avatarImage, qrCodeImage;
	private LinearLayout avatarContainer, qrCodeContainer;
	private TextView nameText, deptText;
	private View saveView; //保存的View
	private Dialog shareDialog = null; //保存二维码的对话框

	@SuppressLint("SdCardPath")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_erweima_layout);
		setViews();
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void setTitleViews() {
		titleRightIcon.setVisibility(View.GONE);
		titleText.setText("二维码");
	}

	@Override
	protected void setViews() {
		WindowManager manager = this.getWindowManager();
		qrCodeContainer = (LinearLayout) findViewById(R.id.act_erweima_ll_erweima);
		avatarContainer = (LinearLayout) findViewById(R.id.act_erweima_ll_touxiang);
		avatarImage = (ImageView) findViewById(R.id.act_erweima_iv_photo);
		nameText = (TextView) findViewById(R.id.act_erweima_tv_name);
		deptText = (TextView) findViewById(R.id.act_erweima_tv_dept);
		//个人头像
		ImageLoader.getInstance().displayImage(application.userInfo.avatar, avatarImage, application.imageDisplayOptions);
		nameText.setText(application.userInfo.realname);
		deptText.setText(application.userInfo.kuaiwen_deptname);
		//二维码
		qrCodeImage = (ImageView) findViewById(R.id.activity_iv_erweima);
		ImageLoader.getInstance().displayImage(application.userInfo.qrcode_url, qrCodeImage, application.imageDisplayOptions);
		
		int w = manager.getDefaultDisplay().getWidth();
		// The QR area is made 4/5 of the screen width tall; for example, a screen 1080 px wide
		// gives 864 px.
		int h = w * 4 / 5;
		qrCodeContainer = (LinearLayout) findViewById(R.id.act_erweima_ll_erweima);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) qrCodeContainer
				.getLayoutParams();
		params.height = h;
		qrCodeContainer.setLayoutParams(params);
		//需要保存的View
		saveView = (LinearLayout) findViewById(R.id.act_erweima_ll_save);
		// The drawing cache lets getDrawingCache return a bitmap of this view when the save button
		// is pressed.
		saveView.setDrawingCacheEnabled(true);
		//事件监听
		qrCodeContainer.setOnClickListener(this);
		avatarContainer.setOnClickListener(this);
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		switch (id) {
		case R.id.act_erweima_ll_touxiang:
			// The dialog is built once, with this activity as its click listener, and is reused on
			// later clicks from either row.
			if (shareDialog == null) {
				shareDialog = DialogFactory
						.makeDialogForSaveTwoDimensionCode(this,
								this);
			}
			shareDialog.show();
			break;
		case R.id.act_erweima_ll_erweima:
			if (shareDialog == null) {
				shareDialog = DialogFactory
						.makeDialogForSaveTwoDimensionCode(this,
								this);
			}
			shareDialog.show();
			break;
		case R.id.dialog_for_twodimensioncode_btn_save:
			Bitmap bm = saveView.getDrawingCache();
			// The save directory is created if needed, and the file is named from the user's real
			// name. Any IOException is only printed and leaves the dialog open.
			File file = new File(application.saveDir);
            if (!file.exists()) 
                file.mkdirs();
            File imageFile =new File(file, application.userInfo.realname + "二维码.jpg"); 
			try {
				imageFile.createNewFile();
				FileOutputStream fOut = new FileOutputStream(imageFile);
	            // The bitmap is written at quality 100 and the stream is closed before the toast.
	            // The broadcast then asks the media scanner to index the file so it shows in the
	            // gallery.
	            bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	            fOut.flush();
	            fOut.close();
	            Toast.makeText(this, "图片已经保存至" + imageFile, Toast.LENGTH_LONG).show();
	            //更新图库
	            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ application.saveDir + imageFile.getName())));
				shareDialog.dismiss();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case R.id.dialog_for_twodimensioncode_btn_cancle:
			shareDialog.dismiss();
			break;
		default:
			break;
		}
	}

}
