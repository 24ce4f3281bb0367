/*
 * Shows a QR code image, the user's avatar and real name, and saves that panel as an image.
 * initVariable reads the code's image URL from the launching intent, and setViews loads both
 * images and sizes the code view. The title's save button opens a dialog whose save and cancel
 * button ids are handled by the same handleTitleClick. Saving writes the panel's drawing cache to
 * a file under application.saveDir and asks the media scanner to index it.
 */
package com.ts.zlzs.ui.cliniccenter;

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
import com.ixvivel.libs.util.DensityUtil;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.dialog.DialogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DoctorsStoreCodeActivity extends BaseActivity {

	private ImageView avatarImage, qrCodeImage;
	private View saveArea;
	private String qrCodeUrl;
	private Dialog saveDialog = null;
	private TextView nameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_doctor_store_code_layout);
		setViews();
	}

	@Override
	protected void initVariable() {
		// qrCodeUrl must be set before setViews passes it to the image loader.
		qrCodeUrl = getIntent().getStringExtra("qrCodeUrl");

	}

	@Override
	protected void setTitleViews() {
		// 设置标题
		titleText.setText("医生的店");
		titleRightIcon.setVisibility(View.GONE);
		titleRightText.setText("保存");
		titleRightText.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setViews() {
		// 获取屏幕宽度
		WindowManager wm = this.getWindowManager();

		qrCodeImage = (ImageView) findViewById(R.id.activity_iv_erweima);
		avatarImage = (ImageView) findViewById(R.id.act_doctor_store_code_avatar);

		ImageLoader.getInstance().displayImage(qrCodeUrl, qrCodeImage, application.imageDisplayOptions);
		ImageLoader.getInstance().displayImage(application.userInfo.kuaiwen_face, avatarImage, application.imageDisplayOptions);

		nameText = (TextView) findViewById(R.id.act_erweima_tv_name);
		nameText.setText(application.userInfo.kuaiwen_realname + "医生的店");

		// The code view's height becomes the screen width minus 160 dp. For example, if 160 dp is
		// 480 px on a 1080 px wide screen, the height is 600 px.
		int width = wm.getDefaultDisplay().getWidth() - DensityUtil.dip2px(this, 160);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) qrCodeImage.getLayoutParams();
		params.height = width;
		qrCodeImage.setLayoutParams(params);

		saveArea = (LinearLayout) findViewById(R.id.act_erweima_ll_save);
		// Enabling the drawing cache here lets the save branch later take the panel's rendered
		// bitmap with getDrawingCache.
		saveArea.setDrawingCacheEnabled(true);

	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		switch (id) {
		case R.id.title_tv_right:
			// The dialog is created once and reused on later taps; this activity is passed to it
			// as the click handler.
			if (saveDialog == null) {
				saveDialog = DialogFactory.makeDialogForSaveTwoDimensionCode(this, this);
			}
			saveDialog.show();
			break;
		case R.id.dialog_for_twodimensioncode_btn_save:
			Bitmap bitmap = saveArea.getDrawingCache();

			// The save directory is created on demand. The file name joins the real name with the
			// store caption, so a repeated save targets the same file.
			File path = new File(application.saveDir);
			if (!path.exists()) {
				path.mkdirs();
			}
			File file = new File(path, application.userInfo.kuaiwen_realname + "医生的店" + ".jpg");
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				Toast.makeText(this, "图片已经保存至" + file, Toast.LENGTH_LONG).show();

				// The media scan broadcast lets gallery apps find the saved picture.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + application.saveDir + file.getName())));

				saveDialog.dismiss();
			} catch (IOException e) {
				// On a write failure the dialog stays open and only a stack trace is printed.
				e.printStackTrace();
			}
			break;
		case R.id.dialog_for_twodimensioncode_btn_cancle:
			saveDialog.dismiss();
			break;
		default:
			break;
		}

	}

}
