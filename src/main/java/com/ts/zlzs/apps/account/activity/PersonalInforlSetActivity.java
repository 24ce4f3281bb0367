/*
 * Shows the signed-in user's profile from the shared userInfo object, and lets the user change
 * each field from a row on the screen. The avatar is taken from the camera or the gallery and
 * decoded to a Bitmap. The Bitmap goes to ImageCutActivity through the "bmp" entry of
 * AppCache.dataCache, and the cropped file comes back through the "path" entry and is uploaded.
 * Sex and birthday are posted here to the shared modify endpoint with HTTP request codes 1 and 2;
 * the avatar uses code 0. The same codes index requestFlags and pick the branch in onSaveSuccess
 * and showErrorMessage. Nickname, signature, good-at and introduction are edited in other
 * activities, and on RESULT_OK this screen reads the new values back from userInfo.
 */
package com.ts.zlzs.apps.account.activity;

import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.struct2.bitmap.ImageCache;
import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.index.utils.DateTimePickerDialog;
import com.ts.zlzs.config.AppCache;
import com.ts.zlzs.config.AppConfig;
import com.ts.zlzs.utils.AppUtils;
import com.ixvivel.libs.util.BitmapUtils;
import com.ixvivel.libs.dialog.DialogHelper;
import com.ts.zlzs.ui.personal.personalsetting.BriefActivity;
import com.ts.zlzs.ui.personal.personalsetting.DiseaseActivity;
import com.ts.zlzs.ui.personal.personalsetting.PersonalitySignActivity;
import com.ts.zlzs.ui.dialog.DialogFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

/**
 * 个人配置界面
 */
public class PersonalInforlSetActivity extends BaseZlzsLoadingActivity
{
	/**
	 * picDialog is built lazily and kept through a cancel, but set to null after a camera or
	 * gallery choice. sexDialog is built anew on every tap.
	 */
	private Dialog picDialog, sexDialog;

	/**
	 * Each label shows the field name, with a "尚未设置" or "尚未更换" suffix while the value is empty.
	 */
	private TextView headLabel, sexLabel, nicknameLabel, birthdayLabel,
			signatureLabel, goodatLabel, introLabel;
	private ImageView headImage;
	private TextView nicknameContent, sexContent, birthdayContent,
			signatureContent, goodatContent, introContent;
	private ProgressBar headLoading;

	private ImageCache imageLoader;

	/**
	 * Today's date, captured in setViews. month keeps Calendar's zero-based value, so code that
	 * compares it with a 1-based month adds 1.
	 */
	private int year, month, day;
	/**
	 * Holds "1" or "2". It is sent as the posted value and mapped to a display string once the
	 * save succeeds.
	 */
	private String sexValue;
	/**
	 * Path of the image to crop: either the camera's target file or the path resolved from a
	 * gallery URI.
	 */
	private String picturePath;
	private File cameraFile;
	/**
	 * Path of the cropped avatar file, read from AppCache.dataCache after cropping and uploaded by
	 * uploadHead.
	 */
	private String croppedPath;

	/**
	 * Activity request codes for startActivityForResult. They are separate from the HTTP request
	 * codes 0 to 2 used with HttpClient.post.
	 */
	private static final int REQUEST_PHOTO = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_REFRESH = 3;
	private static final int REQUEST_CROP = 4;
	/**
	 * Package-visible. uploadBirthday posts it as the value, and onSaveSuccess case 2 displays it
	 * and stores it.
	 */
	String birthdayValue;
	private static final int REQUEST_GOODAT = 6;
	private static final int REQUEST_SIGNATURE = 7;
	private static final int REQUEST_NICKNAME = 8;
	private static final int REQUEST_INTRODUCE = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_personal_infor_set_layout);
		// The "img_small" cache shows the avatar. It is resumed in onResume and cleared after a
		// successful avatar upload.
		imageLoader = ImageCacheManager.getInstance(this).getCache("img_small");
		setViews();
		// Runs after setViews because it writes into the views found there.
		showUserInfo();
	}

	// 初始化头栏
	@Override
	public void setTitleViews()
	{
		titleLeftIcon.setVisibility(View.VISIBLE);
		titleRightText.setVisibility(View.INVISIBLE);
		titleText.setText("个人资料");
	}

	// 初始化控件
	@Override
	public void setViews()
	{
		headLabel = (TextView) findViewById(R.id.personal_infor_set_layout_tv_head);
		headImage = (ImageView) findViewById(R.id.personal_infor_set_layout_tv_head_img);

		nicknameLabel = (TextView) findViewById(R.id.personal_infor_set_layout_tv_ni);
		nicknameContent = (TextView) findViewById(R.id.personal_infor_set_layout_tv_ni_content);

		sexLabel = (TextView) findViewById(R.id.personal_infor_set_layout_tv_sex);
		sexContent = (TextView) findViewById(R.id.personal_infor_set_layout_tv_sex_content);

		birthdayLabel = (TextView) findViewById(R.id.personal_infor_set_layout_tv_birthday);
		birthdayContent = (TextView) findViewById(R.id.personal_infor_set_layout_tv_birthday_content);
		
		signatureLabel = (TextView) findViewById(R.id.personal_infor_set_layout_tv_signature);
		signatureContent = (TextView) findViewById(R.id.personal_infor_set_layout_tv_signature_content);
		
		goodatLabel = (TextView) findViewById(R.id.personal_infor_set_layout_tv_goodat);
		goodatContent = (TextView) findViewById(R.id.personal_infor_set_layout_tv_goodat_content);
		
		introLabel = (TextView) findViewById(R.id.personal_infor_set_layout_tv_infor);
		introContent = (TextView) findViewById(R.id.personal_infor_set_layout_tv_infor_content);
		
		headLoading = (ProgressBar) findViewById(R.id.personal_infor_set_layout_tv_head_loading);
		
		RelativeLayout rl0 = (RelativeLayout) findViewById(R.id.personal_infor_set_layout_Rl0);
		RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.personal_infor_set_layout_Rl1);
		RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.personal_infor_set_layout_Rl2);
		RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.personal_infor_set_layout_Rl3);
		RelativeLayout rl4 = (RelativeLayout) findViewById(R.id.personal_infor_set_layout_Rl4);
		RelativeLayout rl5 = (RelativeLayout) findViewById(R.id.personal_infor_set_layout_Rl5);
		RelativeLayout rl6 = (RelativeLayout) findViewById(R.id.personal_infor_set_layout_Rl6);

		rl0.setOnClickListener(this);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		rl5.setOnClickListener(this);
		rl6.setOnClickListener(this);

		// 初始化日期的值
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, so the sixth month is stored as 5.
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 加载图片
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Resumes the image cache each time the screen comes back to the foreground.
		imageLoader.resume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		// Row clicks and clicks from both dialogs all arrive here, because each dialog is created
		// with this activity as its listener.
		handleClick(v.getId());
	}

	/**
	 * 处理点击事件
	 */
	protected void handleClick(int view_id)
	{
		switch (view_id)
		{
		case R.id.personal_infor_set_layout_Rl0:// 头像
			// Lazy creation. Cancel only dismisses the dialog, so the same instance is shown again
			// on the next tap.
			if (picDialog == null)
			{
				picDialog = DialogHelper.makeDialogForGetPic(this, this);
			}
			picDialog.show();
			break;
		case R.id.personal_infor_set_layout_Rl1:// 昵称
		{
			Intent intent = new Intent(this, PersonalityNickSetActivity.class);
			startActivityForResult(intent, REQUEST_NICKNAME);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
			break;
		case R.id.personal_infor_set_layout_Rl2:// 性别
			sexDialog = new DialogFactory().createSexDialog(this, this);
			sexDialog.show();
			break;
		case R.id.personal_infor_set_layout_Rl3:// 生日
		{
			// Sizes the picker to the width of the nickname row. This is read at click time, after
			// layout has run.
			RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.personal_infor_set_layout_Rl1);
			int width = rl1.getWidth();
			// Passes the stored zero-based month plus 1, the same 1-based form that isValidDate
			// compares against.
			new DateTimePickerDialog(this, width, "选择日期", "0", new DatePickCallback(this), year,
					month + 1, day);
		}
			break;
		case R.id.personal_infor_set_layout_Rl4:// 个性签名
		{
			Intent intent = new Intent(this, PersonalitySignActivity.class);
			// Passes the current value so the editor can prefill it. On return, onActivityResult
			// reads the new value from userInfo, not from the result Intent.
			intent.putExtra("sign", ZlzsApplication.instance.userInfo.signature);
			startActivityForResult(intent, REQUEST_SIGNATURE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
			break;
		case R.id.personal_infor_set_layout_Rl5:// 疾病擅长
		{
			Intent intent = new Intent(this,
					DiseaseActivity.class);
			intent.putExtra("type", "personal");
			intent.putExtra("str_disease", ZlzsApplication.instance.userInfo.goodAt);
			startActivityForResult(intent, REQUEST_GOODAT);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
			break;
		case R.id.personal_infor_set_layout_Rl6:// 个人简介
		{
			Intent intent = new Intent(this,
					BriefActivity.class);
			intent.putExtra("type", "personal");
			intent.putExtra("brief", ZlzsApplication.instance.userInfo.introduce);
			startActivityForResult(intent, REQUEST_INTRODUCE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
			break;
		case R.id.dialog_for_getpic_btn_camera:// 相机
			// Clearing the field makes the next avatar tap build a fresh dialog.
			picDialog.dismiss();
			picDialog = null;
			// A null result means no usable storage, so the camera is not started.
			cameraFile = AppUtils.createPhotoFile();
			if (cameraFile != null)
			{
				// Saved now because the camera result carries no path. The REQUEST_CAMERA branch
				// decodes from this field.
				picturePath = cameraFile.getPath();// 拍摄的照片路径
				Intent intent = AppUtils.getCameraIntent(cameraFile);
				startActivityForResult(intent, REQUEST_CAMERA);
			} else
			{
				showShortToast("没有检测到可用的内存卡");
			}
			break;
		case R.id.dialog_for_getpic_btn_photos:// 相册
		{
			picDialog.dismiss();
			picDialog = null;
			// When no pick intent is available, nothing happens.
			Intent intent = AppUtils.getPickImageIntent();
			if (intent != null)
			{
				startActivityForResult(intent, REQUEST_PHOTO);
			}
		}
			break;
		case R.id.dialog_for_getpic_btn_cancle:// 取消
			picDialog.dismiss();
			break;

		case R.id.dialog_catch_sex_btn_man:
			sexDialog.dismiss();
			// Set before uploadSex, which posts it, and before onSaveSuccess, which maps it to
			// text.
			sexValue = "1";
			uploadSex();
			break;
		case R.id.dialog_catch_sex_btn_women:
			sexDialog.dismiss();
			sexValue = "2";
			uploadSex();
		
			break;
		case R.id.dialog_catch_sex_btn_cancle:
			sexDialog.dismiss();
			break;

		case R.id.title_iv_left:// 返回
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void showErrorMessage(int requestCode, String what)
	{
		// Request codes here match the HTTP codes passed to HttpClient.post. Only the avatar case
		// does extra work.
		dismissLoading();
		switch (requestCode)
		{
		case 0:
			super.showErrorMessage(requestCode, what);
			// The cropped preview was already shown before the upload, so a failed upload resets
			// it to the placeholder.
			headImage.setImageResource(R.drawable.ic_person_add_img);
			break;
		case 1:
			super.showErrorMessage(requestCode, what);
			break;
		case 2:
			super.showErrorMessage(requestCode, what);
			break;
		}
	}

	/**
	 * 从相册或相机获取图片后进行裁剪处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Cancelling the crop therefore leaves the avatar and the
		// upload untouched.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case REQUEST_PHOTO:
				handlePickedImage(data);
				break;
			case REQUEST_CAMERA:
				// If decoding returns null, the crop step is skipped without any message. The
				// Bitmap is handed over through dataCache, not through the Intent.
				Bitmap bmp = BitmapUtils.decodeSampledBitmap(1000, 1000, picturePath);
				if (bmp != null)
				{
					AppCache.dataCache.put("bmp", bmp);
					Intent intent = new Intent(this, ImageCutActivity.class);
					startActivityForResult(intent, REQUEST_CROP);
				}
				break;
			case REQUEST_REFRESH:
				// Recreating rebuilds every view from userInfo.
				recreate();
				break;
			case REQUEST_CROP:
				// Expects ImageCutActivity to have stored "path" in dataCache; if the entry is
				// missing, toString throws here.
				croppedPath = AppCache.dataCache.get("path").toString();
				// Shows the new avatar right away, before the upload finishes.
				headImage.setImageDrawable(Drawable.createFromPath(croppedPath));
				// Removes the crop hand-off entries so a later crop cannot pick up stale values.
				AppCache.dataCache.remove("retBmp");
				AppCache.dataCache.remove("path");
				uploadHead();
				break;
			case REQUEST_GOODAT:
				// Resetting the label drops any "尚未设置" suffix left from showUserInfo.
				goodatLabel.setText("疾病擅长");
				goodatContent.setText(ZlzsApplication.instance.userInfo.goodAt);
				break;
			case REQUEST_SIGNATURE:
				signatureContent.setText(ZlzsApplication.instance.userInfo.signature);
				signatureLabel.setText("个性签名");
				break;
			case REQUEST_NICKNAME:
				nicknameContent.setText(ZlzsApplication.instance.userInfo.nickname);
				nicknameLabel.setText("昵称");
				break;
			case REQUEST_INTRODUCE:
				introLabel.setText("个人简介");
				introContent.setText(ZlzsApplication.instance.userInfo.introduce);
				break;

			}
		}
	}

	/**
	 * 处理获取到的图片
	 */
	private void handlePickedImage(Intent data)
	{
		// A null result Intent is ignored without a message.
		if (data != null)
		{
			Uri uri = data.getData();
			try
			{
				// Turns the content URI into a file path through the media DATA column, because
				// the decoder takes a path.
				Cursor cursor = getContentResolver().query(uri,
						new String[]
						{ MediaStore.Images.Media.DATA }, null, null, null);

				// If the query returns no cursor, picturePath keeps its earlier value. If that
				// value is null, the substring below throws, the catch handles it and the failure
				// toast is shown.
				if (cursor != null)
				{
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					picturePath = cursor.getString(column_index);// 选择的照片或视频路径
				}

				if (!"".equals(picturePath))
				{
					// The extension is taken from the last dot, so "/a/b.JPG" gives ".JPG". A path
					// with no dot makes lastIndexOf return -1, the substring throws, and the catch
					// reports failure.
					String postfix = picturePath.substring(
							picturePath.lastIndexOf('.'),
							picturePath.length());
					// ".png" and ".jpg" match in any letter case, but ".jpeg" matches only in
					// lower case.
					if (".png".equalsIgnoreCase(postfix)
							|| ".jpg".equalsIgnoreCase(postfix)
							|| ".jpeg".equals(postfix))
					{
						Bitmap photoBmp = BitmapUtils.decodeSampledBitmap(1000, 1000,
								picturePath);

						if (photoBmp != null)
						{
							AppCache.dataCache.put("bmp", photoBmp);
							Intent intent = new Intent(this,
									ImageCutActivity.class);
							startActivityForResult(intent, REQUEST_CROP);
						}
					} else
					{
						showShortToastRes(R.string.home_picture_png_jpg);
					}
				} else
				{
					showShortToastRes(R.string.home_select_picture_fail);
				}
			} catch (Exception e)
			{
				showShortToastRes(R.string.home_select_picture_fail);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示缓存中的用户资料,未登录时跳转到登录界面
	 */
	private void showUserInfo()
	{
		// An empty uid opens the login screen. This activity stays underneath with its fields
		// unfilled.
		if (TextUtils.isEmpty(ZlzsApplication.instance.userInfo.uid))
		{
			startActivity(new Intent(this, UserLoginActivity.class));
		} else
		{
			// For each field, an empty value only adds a suffix to the label; the content view
			// keeps whatever text the layout gave it.
			if (TextUtils.isEmpty(ZlzsApplication.instance.userInfo.avatar))
			{
				headLabel.setText("头像    尚未更换");
				headImage
				.setImageResource(R.drawable.ic_detault_doctor_small_img);
			} else
			{
				headLabel.setText("头像");
				String path_small = ZlzsApplication.instance.userInfo.avatar;
				imageLoader.display(headImage, path_small,
						R.drawable.ic_detault_doctor_small_img);
			}

			if (TextUtils.isEmpty(ZlzsApplication.instance.userInfo.nickname))
			{
				nicknameLabel.setText("昵称    尚未设置");
			} else
			{
				nicknameLabel.setText("昵称");
				nicknameContent.setText(ZlzsApplication.instance.userInfo.nickname);
			}

			if (TextUtils.isEmpty(ZlzsApplication.instance.userInfo.sex))
			{
				sexLabel.setText("性别    尚未设置");
				
			} else
			{
				sexLabel.setText("性别");
				// Shows the stored text as it is; after a save, onSaveSuccess stores "男" or "女"
				// here.
				sexContent.setText(ZlzsApplication.instance.userInfo.sex);
			}

			if (TextUtils.isEmpty(ZlzsApplication.instance.userInfo.birthday))
			{
				birthdayLabel.setText("出生日期    尚未设置");
			} else
			{
				birthdayLabel.setText("出生日期");
				birthdayContent.setText(ZlzsApplication.instance.userInfo.birthday);
			}
			
			if(TextUtils.isEmpty(ZlzsApplication.instance.userInfo.signature))
			{
				signatureLabel.setText("个性签名    尚未设置");
			}else{
				signatureLabel.setText("个性签名");
				signatureContent.setText(ZlzsApplication.instance.userInfo.signature);
			}
			
			if(TextUtils.isEmpty(ZlzsApplication.instance.userInfo.goodAt))
			{
				goodatLabel.setText("疾病擅长    尚未设置");
			}else{
				goodatLabel.setText("疾病擅长");
				goodatContent.setText(ZlzsApplication.instance.userInfo.goodAt);
			}
			
			if(TextUtils.isEmpty(ZlzsApplication.instance.userInfo.introduce))
			{
				introLabel.setText("个人简介    尚未设置");
			}else{
				introLabel.setText("个人简介");
				introContent.setText(ZlzsApplication.instance.userInfo.introduce);
			}
		}
	}

	@Override
	protected void showDataView(int requestCode, String _exception)
	{
		super.showDataView(requestCode, _exception);
		// Set for every successful save, whatever the request code.
		AppCache.infoUpdated = true;
		onSaveSuccess(requestCode, _exception);
	}

	/**
	 * The request code picks the field: 0 is the avatar, 1 is sex and 2 is birthday.
	 * AppConfig.userInfoChanged is set for every code, including any unmatched one.
	 */
	protected void onSaveSuccess(int requestCode, String data)
	{
		switch (requestCode)
		{
		case 0:
			showShortToast("头像上传成功!");
			// Clearing the cache forces the new avatar to be fetched again instead of showing the
			// cached copy.
			imageLoader.clearCache();
			headLoading.setVisibility(View.GONE);
			AppCache.headUpdated = true;
			break;
		case 1:
			showShortToast("性别设置成功!");
			// Maps "1" to "男". Any other value, including "2", becomes "女".
			ZlzsApplication.instance.userInfo.sex = sexValue.equals("1") ? "男" : "女";
			sexContent.setText(ZlzsApplication.instance.userInfo.sex);
			sexLabel.setText("性别");
			break;
		case 2:
			showShortToast("出生日期设置成功!");
			birthdayLabel.setText("出生日期");
			birthdayContent.setText(birthdayValue);
			ZlzsApplication.instance.userInfo.birthday = birthdayValue;
			break;
		}
		AppConfig.userInfoChanged = true;
	}

	private void uploadHead()
	{
		// requestFlags[0] is set here. While it stays true, later calls post nothing, so only one
		// avatar upload runs at a time.
		if (!requestFlags[0])
		{
			// Shows the inline progress bar on the avatar instead of the full loading view.
			headLoading.setVisibility(View.VISIBLE);
			requestFlags[0] = true;
			HttpParams params = new HttpParams();
			params.put("uid", ZlzsApplication.instance.userInfo.uid);
			try
			{
				// Without a cropped path, only uid is posted.
				if (!TextUtils.isEmpty(croppedPath))
				{
					params.put("key", "avatar");
					params.put("val", "face");
					params.put("face", new File(croppedPath));
				}
			} catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			// Request code 0 routes the reply to the avatar branches of onSaveSuccess and
			// showErrorMessage.
			HttpClient.post("https://api.medapp.example/zlzs/v7/home/modify/", params, 0, this);
		}
	}

	private void uploadSex()
	{
		// Same guard as uploadHead, using flag index 1 to match request code 1.
		if (!requestFlags[1])
		{
			showLoading();
			requestFlags[1] = true;
			HttpParams params = new HttpParams();
			params.put("uid", ZlzsApplication.instance.userInfo.uid);
			params.put("key", "sex");
			params.put("val", sexValue);
			HttpClient.post("https://api.medapp.example/zlzs/v7/home/modify/", params, 1, this);
		}
	}

	final void uploadBirthday()
	{
		// Guarded by flag index 2, and posts birthdayValue under the key "birthday".
		if (!requestFlags[2])
		{
			showLoading();
			requestFlags[2] = true;
			HttpParams params = new HttpParams();
			params.put("uid", ZlzsApplication.instance.userInfo.uid);
			params.put("key", "birthday");
			params.put("val", birthdayValue);
			HttpClient.post("https://api.medapp.example/zlzs/v7/home/modify/", params, 2, this);
		}
	}

	/**
	 * 校验当前选择的日期是否有效
	 */
	boolean isValidDate(int year2, int monthOfYear, int dayOfMonth)
	{
		// Rejects only dates after today. Example with stored month 4 and day 10: (year, 5, 11)
		// fails the first test, (year, 6, 1) fails the second, (year + 1, 1, 1) fails the third,
		// and (year − 1, 12, 31) is accepted.
		boolean rb = false;
		if (year2 == year && monthOfYear == month + 1 && dayOfMonth > day)
		{
			showShortToast("日期超过了今天，请重新选择!");
		} else if (year2 == year && monthOfYear > month + 1)
		{
			showShortToast("日期超过了今天，请重新选择!");
		} else if (year2 > year)
		{
			showShortToast("日期超过了今天，请重新选择!");
		} else
		{
			rb = true;
		}
		return rb;
	}
}
