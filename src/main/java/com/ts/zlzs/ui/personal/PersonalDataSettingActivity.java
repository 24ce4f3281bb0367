/*
 * Shows a doctor's profile and lets each field be edited in place. onCreate binds the rows, hides
 * the content and calls refreshData, which posts the profile request with id 0. When it returns,
 * showDataView parses the JSON into profile and fills the rows. Rows for gender, birthday, area
 * and department open a picker whose choice is posted through a modify method with its own request
 * id from 2 to 5. The chosen value is held in a field until showDataView sees that id succeed, and
 * only then is it written to the row. An avatar picked from the camera or gallery comes back with
 * request code 188 and is uploaded as request 1; a broadcast reloads the whole profile.
 */
package com.ts.zlzs.ui.personal;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.dialog.DialogHelper;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.Logger;
import com.supercwn.picture.SuperPictureSelector;
import com.supercwn.picture.config.PictureMimeType;
import com.supercwn.picture.entity.LocalMedia;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.data.Region;
import com.ts.zlzs.forum.DoctorProfile;
import com.ts.zlzs.database.AreaDao;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.dialog.AreaSelectDialog;
import com.ts.zlzs.ui.index.utils.DateTimePickerDialog;
import com.ts.zlzs.ui.personal.personalsetting.BriefActivity;
import com.ts.zlzs.ui.personal.personalsetting.DiseaseActivity;
import com.ts.zlzs.ui.personal.personalsetting.HosipitalActivity;
import com.ts.zlzs.ui.personal.personalsetting.PersonalitySignActivity;
import com.ts.zlzs.ui.personal.personalsetting.SchoolActivity;
import com.ts.zlzs.utils.DepartmentDirectory;
import com.ts.zlzs.utils.PermissionUtils;
import com.ts.zlzs.views.pickerview.OptionsPickerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人资料界面
 */
public class PersonalDataSettingActivity extends BaseActivity {

	/**
	 * 修改个人头像窗口
	 */
	private Dialog avatarDialog = null;

	/**
	 * 开通诊所中心窗口
	 */
	private Dialog clinicDialog;

	/**
	 * 个人资料设置item
	 */
	private RelativeLayout photoLayout, genderLayout, birthdayLayout,
			areaLayout, hospitalLayout, briefLayout, diseaseLayout,
			signLayout,officeLayout,schoolLayout,twoDimensionCodeLayout;

	/**
	 * 个人资料设置item
	 */
	private TextView genderText, birthdayText, areaText, hospitalText,
			briefText, diseaseText, signText, nameText, officeText,
			schoolText;

	/**
	 * Filled by ImageLoader from application.userInfo.avatar on every refresh and after a
	 * successful upload.
	 */
	private ImageView photoView;

	/**
	 * Holds the label picked in the gender picker ("男" or "女"). It is written to genderText only
	 * when request 2 succeeds.
	 */
	private String genderValue;
	/**
	 * Holds the yyyy-MM-dd string built in showBirthdayPicker; shown only when request 3 succeeds.
	 */
	private String selectedBirthday;
	/**
	 * 判断日期是否超过当前时间使用
	 */
	private int currentYear, currentMonth, currentDay;

	/**
	 * Created once on first use and then reused; its select listener is replaced on every
	 * showAreaPicker call.
	 */
	private AreaSelectDialog areaDialog;
	/**
	 * Holds the first-level department names in picker order, loaded once in setViews.
	 */
	private ArrayList<String> topDirectory;//科室
	/**
	 * Maps each first-level name to its second-level names; buildChildLists reads it in
	 * topDirectory order.
	 */
	private HashMap<String, ArrayList<String>> directory;
	/**
	 * Holds the id pair looked up from the chosen second-level name; requestModifyDept joins
	 * entries 0 and 1 with "/".
	 */
	private String[] deptIds;

	/**
	 * areaName is the label shown after request 4. areaCode is the value actually posted, as
	 * "pid/cid/did", or "pid/cid/" when there is no district. officeName is "top-sub", shown after
	 * request 5.
	 */
	private String areaName, areaCode, officeName;

	/**
	 * Stays null until request 0 returns. The hospital, school, signature, disease and brief
	 * handlers read it, and so does the area dialog when no location is known.
	 */
	private DoctorProfile profile;
	/**
	 * One Intent field shared by the school, signature, disease and brief rows; each click
	 * overwrites it.
	 */
	private Intent intent;
	// 判断点击那个地区选择item
	private int hospitalId = 0;
	/**
	 * Province id from the area dialog; hospitalId holds the city id. Both stay 0 until an area is
	 * picked here, and then the hospital screen gets them instead of the profile's stored area
	 * ids.
	 */
	private int hospitalPid = 0;

	/**
	 * Reloads the profile and avatar whenever the action registered in onCreate is broadcast.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshData();
		}
	};

    /**
     * 裁剪照片文件
     */
    private File cropPhotoFile = new File(Environment
            .getExternalStorageDirectory().getPath()
            + "/crop_photo.jpg");

    /**
     * 拍照照片文件
     */
    private File takenPhotoFile = new File(Environment
            .getExternalStorageDirectory().getPath()
            + "/zlzs_photo.jpg");



	@Override
	protected void initVariable() {

	}

	/**
	 * Sets the fixed title and hides the right-hand title icon.
	 */
	@Override
	protected void setTitleViews() {
		titleText.setText("个人资料");
		titleRightIcon.setVisibility(View.GONE);
	}

	/**
	 * Binds every row and label, and registers the activity itself as each row's click listener.
	 * handleTitleClick switches on these same view ids.
	 */
	@Override
	protected void setViews() {
		photoLayout = (RelativeLayout) findViewById(R.id.frag_personaldatasetting_rl_photo);
		genderLayout = (RelativeLayout) findViewById(R.id.frag_personaldatasetting_rl_gender);
		birthdayLayout = (RelativeLayout) findViewById(R.id.frag_personaldatasetting_rl_birthday);
		areaLayout = (RelativeLayout) findViewById(R.id.frag_personaldatasetting_rl_area);
		hospitalLayout = (RelativeLayout) findViewById(R.id.frag_personaldatasetting_rl_hospital);
		briefLayout = (RelativeLayout) findViewById(R.id.frag_personaldatasetting_rl_brief);
		diseaseLayout = (RelativeLayout) findViewById(R.id.frag_personaldatasetting_rl_disease);
		signLayout = (RelativeLayout) findViewById(R.id.frag_personaldatasetting_rl_sign);
		officeLayout = (RelativeLayout) findViewById(R.id.frag_personaldatasetting_rl_office);
		schoolLayout = (RelativeLayout)findViewById(R.id.frag_personaldatasetting_rl_school);
		twoDimensionCodeLayout =  (RelativeLayout) findViewById(R.id.frag_personaldatasetting_rl_twodimensioncode);

		hospitalText = (TextView) findViewById(R.id.frag_personaldatasetting_tv_hospital);
		nameText = (TextView) findViewById(R.id.frag_personaldatasetting_tv_name);
		genderText = (TextView) findViewById(R.id.frag_personaldatasetting_tv_gender);
		birthdayText = (TextView) findViewById(R.id.frag_personaldatasetting_tv_date);
		areaText = (TextView) findViewById(R.id.frag_personaldatasetting_tv_area);
		officeText = (TextView) findViewById(R.id.frag_personaldatasetting_tv_office);
		schoolText = (TextView)findViewById(R.id.frag_personaldatasetting_tv_school);
		signText = (TextView) findViewById(R.id.frag_personaldatasetting_tv_sign);
		diseaseText = (TextView) findViewById(R.id.frag_personaldatasetting_tv_disease);
		briefText = (TextView) findViewById(R.id.frag_personaldatasetting_tv_gerenjianjie);

		photoView = (ImageView) findViewById(R.id.frag_personaldatasetting_iv_photo);

		twoDimensionCodeLayout.setOnClickListener(this);
		hospitalLayout.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		briefLayout.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);
		diseaseLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		officeLayout.setOnClickListener(this);

		// Loads the department lists once here; showOfficePicker and buildChildLists expect both
		// to be non-null.
		DepartmentDirectory instance = DepartmentDirectory
				.getInstance(this);
		directory = instance.getDirectory();
		topDirectory = instance.getTopDirectory();

	}

	/**
	 * Dispatches clicks by view id. This covers the profile rows and also the buttons of the
	 * avatar dialog, which is built with this activity as its listener.
	 */
	@Override
	protected void handleTitleClick(int vId) {
		super.handleTitleClick(vId);
		switch (vId) {
		case R.id.frag_personaldatasetting_rl_photo:
			// Builds the avatar dialog on the first click and reuses it afterwards; the camera,
			// gallery and cancel cases dismiss this same instance.
			if (avatarDialog == null)
				avatarDialog = DialogHelper.makeDialogForGetPic(this, this);
			avatarDialog.show();
			break;
		// 选择性别
		case R.id.frag_personaldatasetting_rl_gender:
			showGenderPicker();
			break;
		// 选择生日日期
		case R.id.frag_personaldatasetting_rl_birthday:
			showBirthdayPicker();
			break;
		case R.id.frag_personaldatasetting_rl_twodimensioncode:
			ActivityNavigator.toTwoDimensionCodeActivity(this);
			break;
		case R.id.frag_personaldatasetting_rl_area:
			showAreaPicker();
			break;
		case R.id.frag_personaldatasetting_rl_hospital:
			// Flag 0 is set by requestProfile before posting, so a hospital click does nothing
			// while that flag is set.
			if (!requestFlags[0]) {
				// Compares against the placeholder text; any other label counts as an area being
				// chosen.
				if (areaText.getText().equals("未设置")) {
					showShortToast("请先选择地区");
				} else {
					// hospitalId 0 means no area was picked in this screen, so the ids come from
					// the profile. Integer.parseInt throws on a value that is not numeric.
					if (hospitalId == 0) {
						Intent intent = new Intent(PersonalDataSettingActivity.this,
								HosipitalActivity.class);
						intent.putExtra("Id",
								Integer.parseInt(profile.getArea2()));
						intent.putExtra("Pid",
								Integer.parseInt(profile.getArea1()));
						// Request code 6 is matched in onActivityResult to show the chosen
						// hospital name.
						startActivityForResult(intent, 6);
					} else {
						Intent intent = new Intent(PersonalDataSettingActivity.this,
								HosipitalActivity.class);
						intent.putExtra("Id", hospitalId);
						intent.putExtra("Pid", hospitalPid);
						startActivityForResult(intent, 6);
					}
				}
			}
			break;
		//选择学校
		case R.id.frag_personaldatasetting_rl_school:
			// Started without a result. onActivityResult handles only 6 and 188, so this row
			// changes only on a later profile reload. The same holds for the signature, disease
			// and brief rows.
			intent = new Intent(this,SchoolActivity.class);
			intent.putExtra("school",profile.getSchool());
			startActivity(intent);
			break;
		//选择科室
		case R.id.frag_personaldatasetting_rl_office:
			showOfficePicker();
			break;
		//个性签名
		case R.id.frag_personaldatasetting_rl_sign:
			intent = new Intent(this, PersonalitySignActivity.class);
			intent.putExtra("sign", profile.getSignature());
			startActivity(intent);
			break;
		// 擅长疾病
		case R.id.frag_personaldatasetting_rl_disease:
			intent = new Intent(this, DiseaseActivity.class);
			intent.putExtra("type", "personal");
			intent.putExtra("str_disease", profile.getGood_at());
			startActivity(intent);
			break;
		// 个人简介
		case R.id.frag_personaldatasetting_rl_brief:
			intent = new Intent(this, BriefActivity.class);
			intent.putExtra("brief", profile.getIntroduction());
			intent.putExtra("type", "personal");
			startActivity(intent);
			break;
		// Dismisses the avatar dialog before leaving for the camera; the gallery case below does
		// the same.
		case R.id.dialog_for_getpic_btn_camera:
			avatarDialog.dismiss();
			takeCameraPhoto();
			break;
		// 选取图库
		case R.id.dialog_for_getpic_btn_photos:
			avatarDialog.dismiss();
			pickGalleryPhoto();
			break;
		// 取消
		case R.id.dialog_for_getpic_btn_cancle:
			avatarDialog.dismiss();
			break;
		// 开通诊所中心
		case R.id.dialog_for_open_clinic_center_btn_open:
			// Opens the application page in the in-app web view, then closes the clinic dialog.
			ActivityNavigator.toAPPWeb(this, "https://m.example/apply", "");
			clinicDialog.dismiss();
			break;
		}
	}

	/**
	 * Opens the camera with cropping and no compression. Unlike takeCameraPhoto, it sets no 1:1
	 * aspect ratio and asks for no permission first; its result still arrives as 188.
	 */
	public void takePicture() {

		SuperPictureSelector
				.create(this)
				.openCamera(PictureMimeType.ofImage())
				.enableCrop(true)
				.compress(false)
				.forResult(188);
	}

	/**
	 * 日期选择器
	 */
	private void showBirthdayPicker() {
		// 获取当前的年、月、日
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		currentYear = t.year;
		// Time.month is zero-based, so 1 is added to match the picker's month and isValidDate's
		// comparisons.
		currentMonth = t.month + 1;
		currentDay = t.monthDay;

		// The birthday row's current width is passed as the dialog width.
		int pWidth = ((RelativeLayout) findViewById(R.id.frag_personaldatasetting_rl_birthday))
				.getWidth();
		// The picker opens on today's date. These current fields must be set first, because
		// isValidDate compares against them.
		new DateTimePickerDialog(this, pWidth, "选择日期", "0",
				new DateTimePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(String dateType, String dateString,
										  int year, int month, int day) {
						if (isValidDate(year, month, day)) {

							String mYear = String.valueOf(year);
							String mMonth = String.valueOf(month);
							// Pads the month and day to two digits: year 1990, month 3, day 7
							// gives "1990-03-07".
							if (month <= 9) {
								mMonth = "0" + mMonth;
							}
							String mDay = String.valueOf(day);
							if (day <= 9) {
								mDay = "0" + mDay;
							}
							selectedBirthday = mYear + "-" + mMonth + "-" + mDay;
							// The label is not updated here; showDataView does that for request 3.
							modifyBirthday(selectedBirthday);
						}
					}
				}, currentYear, currentMonth, currentDay);
	}

	/**
	 * 科室选择器
	 */
	protected void showOfficePicker() {

		// A two-level picker. Column one is the department group and column two is its
		// sub-departments.
		OptionsPickerView pvNoLinkOptions = new OptionsPickerView(this);

		// Row i of subDirectories lists the children of topDirectory entry i, so options1 indexes
		// both.
		final ArrayList<ArrayList<String>> subDirectories = buildChildLists(topDirectory,directory);

		pvNoLinkOptions.setPicker(topDirectory, subDirectories, true);

		pvNoLinkOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				//返回的分别是三个级别的选中位置
				officeName = topDirectory.get(options1) + "-"
						+ subDirectories.get(options1).get(option2);

				// The ids are found by the child name alone, so a child name that appears under
				// two groups maps to whichever id the directory returns.
				deptIds = DepartmentDirectory.getInstance(PersonalDataSettingActivity.this)
						.getDeptIdByName(subDirectories.get(options1).get(option2));

				requestModifyDept();
			}
		});

		pvNoLinkOptions.setLineSpacingMultiplier(2);
		//设置选中项上下分割线
		pvNoLinkOptions.setDividerWidth(DensityUtil.dip2px(PersonalDataSettingActivity.this,1));
		pvNoLinkOptions.setDividerColor(getResources().getColor(R.color.color_bule_368ecc));

		//不循环滚动
		pvNoLinkOptions.setCyclic(false);
		pvNoLinkOptions.setCancelable(true);
		//设置item字体样式，还有颜色
		pvNoLinkOptions.setItemTextStyle(DensityUtil.sp2px(PersonalDataSettingActivity.this,18),
				getResources().getColor(R.color.color_bule_368ecc),getResources().getColor(R.color.color_gray_aaaaaa));
		//设置头部字体大小，颜色
		pvNoLinkOptions.setTopBarStyle(DensityUtil.sp2px(PersonalDataSettingActivity.this,18),
				getResources().getColor(R.color.color_gray_aaaaaa),
				getResources().getColor(R.color.color_bule_368ecc),DensityUtil.sp2px(PersonalDataSettingActivity.this,18),
				getResources().getColor(R.color.color_bule_368ecc));

		pvNoLinkOptions.show();
	}

	/**
	 * Copies each parent's child list, in parent order, into a new list so picker indexes line up.
	 * A parent with no key in the map gives null from get, and addAll then throws a
	 * NullPointerException.
	 */
	private ArrayList<ArrayList<String>> buildChildLists(
			ArrayList<String> parent, HashMap<String, ArrayList<String>> child) {
		ArrayList<ArrayList<String>> listChild = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < parent.size(); i++) {
			ArrayList<String> temp = new ArrayList<String>();
			temp.addAll(child.get(parent.get(i)));
			listChild.add(temp);
		}
		return listChild;
	}

	private void showAreaPicker() {

		// The dialog is built only once. If a location was received, it starts from the stored
		// province, city and district strings with the last flag true; otherwise it starts from
		// the profile's area values with the flag false.
		if (areaDialog == null) {
			if (application.locationReceived) {
				areaDialog = new AreaSelectDialog(this,
						R.style.DialogStyleNoFullBGChange, dataHelper
								.getStringData("province", ""), dataHelper
								.getStringData("myCity", ""), dataHelper
								.getStringData("district", ""), true);
			} else {
				areaDialog = new AreaSelectDialog(this,
						R.style.DialogStyleNoFullBGChange, profile.getArea1(),
						profile.getArea2(), profile.getArea3(), false);
			}
		}
		// The listener is set on every show, so the latest one always receives the selection.
		areaDialog.setSelectListener(new AreaSelectDialog.AreaSelectListener() {
			@Override
			public void onSelect(String areaSourceName,
					int privianceId, int cityId, int districtId) {

				areaName = areaSourceName;
				hospitalPid = privianceId;
				hospitalId = cityId;
				// A district id of 0 means none was chosen. Province 3, city 45 and district 0
				// give "3/45/", while district 7 gives "3/45/7".
				if (districtId == 0) {
					areaCode = privianceId + "/" + cityId + "/";
				} else {
					areaCode = privianceId + "/" + cityId + "/" + districtId;
				}
				modifyArea(areaName);
			}
		});
		areaDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored for both request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 6:
				if (data != null) {
					// Names longer than 10 characters show their first 9 plus "...", so a
					// 12-character name becomes 9 characters and the ellipsis. A name of exactly
					// 10 characters is shown whole.
					if (data.getStringExtra("hospital").length() > 10) {
						hospitalText.setText(data.getStringExtra("hospital")
								.substring(0, 9) + "...");
					} else {
						hospitalText.setText(data.getStringExtra("hospital"));
					}
				}
				break;
			case 188:
				// Only cropped items are uploaded. uploadAvatar skips any call while flag 1 is
				// set, so after the first upload starts, the other items in the same result are
				// dropped.
				List<LocalMedia> selectList = SuperPictureSelector.obtainMultipleResult(data);

				for (LocalMedia media : selectList) {

					if (media.isCut()) {
						uploadAvatar(new File(media.getCutPath()));
					}
				}
				break;
			}
		}
	}

	private void showGenderPicker() {

		OptionsPickerView pvOptions = new OptionsPickerView(this);
		// List order fixes the index mapping: options1 0 is "女" and 1 is "男".
		final ArrayList<String> genders = new ArrayList<>();
		genders.add("女");
		genders.add("男");

		pvOptions.setPicker(genders);

		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				//返回的分别是三个级别的选中位置
				genderValue = genders.get(options1);
				// modifySex turns the label into the server code; genderText changes only when
				// request 2 succeeds.
				modifySex(genderValue);
			}
		});

		pvOptions.setLineSpacingMultiplier(2);
		//设置选中项上下分割线
		pvOptions.setDividerWidth(DensityUtil.dip2px(PersonalDataSettingActivity.this,1));
		pvOptions.setDividerColor(getResources().getColor(R.color.color_bule_368ecc));

		//不循环滚动
		pvOptions.setCyclic(false);
		pvOptions.setCancelable(true);
		//设置item字体样式，还有颜色
		pvOptions.setItemTextStyle(DensityUtil.sp2px(PersonalDataSettingActivity.this,18),
				getResources().getColor(R.color.color_bule_368ecc),getResources().getColor(R.color.color_gray_aaaaaa));
		//设置头部字体大小，颜色
		pvOptions.setTopBarStyle(DensityUtil.sp2px(PersonalDataSettingActivity.this,18),
				getResources().getColor(R.color.color_gray_aaaaaa),
				getResources().getColor(R.color.color_bule_368ecc),DensityUtil.sp2px(PersonalDataSettingActivity.this,18),
				getResources().getColor(R.color.color_bule_368ecc));

		pvOptions.show();
	}

	/**
	 * Rejects any date after today and shows a toast. For today the 15th of month 6: day 16 of
	 * month 6 this year fails, month 7 this year fails, and any later year fails. Day 31 of month
	 * 12 last year passes.
	 */
	private boolean isValidDate(int year, int month, int day) {
		if (year == currentYear && month == currentMonth
				&& day > currentDay) {
			showShortToast("日期超过了今天，请重新选择!");
		} else if (year == currentYear && month > currentMonth) {
			showShortToast("日期超过了今天，请重新选择!");
		} else if (year > currentYear) {
			showShortToast("日期超过了今天，请重新选择!");
		} else
			return true;
		return false;
	}

	/**
	 * 获取个人资料
	 */
	private void requestProfile() {
		// Each request has its own slot in requestFlags, and the same index is the request id that
		// showDataView switches on. While a flag is set, the call does nothing.
		if (!requestFlags[0]) {
			requestFlags[0] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("uid", application.userInfo.uid);
			HttpClient.post("https://api.example/v9/center/profile", params, 0, this);
		}
	}

	/**
	 * 修改头像
	 */
	private void uploadAvatar(File file) {
		// The flag is set before the file check, so the flag is already set even when only the
		// "图片获取失败" toast appears.
		if (!requestFlags[1]) {
			requestFlags[1] = true;
			showLoading();
			if (file.exists()) {
				HttpParams params = new HttpParams();
				// The file is sent as the multipart "avatar" part; showDataView case 1 treats the
				// response body as the new avatar URL.
				params.put("avatar", file);
				HttpClient
						.post("https://api.example/v9/center/avatar", params, 1, this);
			} else {
				showShortToast("图片获取失败");
			}
		}
	}

	/**
	 * 修改性别
	 */
	private void modifySex(String sex) {
		if (!requestFlags[2]) {
			requestFlags[2] = true;
			showLoading();
			// "男" becomes "1" and any other label becomes "2". showDataView case 0 uses the same
			// codes when it decodes the profile.
			if (sex.equals("男")) {
				sex = "1";
			} else {
				sex = "2";
			}
			HttpParams params = new HttpParams();
			params.put("field", "sex");
			params.put("value", sex);
			HttpClient.post("https://api.example/v9/center/modify", params, 2, this);
		}
	}

	/**
	 * 修改生日
	 */
	private void modifyBirthday(String birthday) {
		if (!requestFlags[3]) {
			requestFlags[3] = true;
			showLoading();
			HttpParams params = new HttpParams();
			params.put("field", "birthday");
			params.put("value", birthday);
			HttpClient.post("https://api.example/v9/center/modify", params, 3, this);
		}
	}

	/**
	 * 修改地区
	 */
	private void modifyArea(String area) {
		if (!requestFlags[4]) {
			requestFlags[4] = true;
			showLoading();

			HttpParams params = new HttpParams();
			params.put("field", "area");
			// The posted value is areaCode, set by the area listener before this call; the area
			// argument is not sent.
			params.put("value", areaCode);
			HttpClient.post("https://api.example/v9/center/modify", params, 4, this);
		}
	}

	/**
	 * 修改科室信息
	 */
	private void requestModifyDept() {
		if (!requestFlags[5]) {
			requestFlags[5] = true;
			showLoading();
			//科室
			String deptId = deptIds[0] + "/" + deptIds[1];
			HttpParams params = new HttpParams();
			params.put("field", "dept");
			params.put("value", deptId);
			HttpClient.post("https://api.example/v9/center/modify", params, 5, this);
		}
	}

	@Override
	protected void showDataView(int requestId, String result) {
		super.showDataView(requestId, result);
		switch (requestId) {
		case 0:
			// The content stays hidden from onCreate until the first profile arrives here.
			contentView.setVisibility(View.VISIBLE);

			profile = JSON.parseObject(result, DoctorProfile.class);

			// A sex value other than "1" or "2" leaves the gender label as it was.
			if (profile.getSex().equals("1")) {
				genderText.setText("男");
			} else if (profile.getSex().equals("2")) {
				genderText.setText("女");
			}

			if (!profile.getBirthday().equals("")) {
				birthdayText.setText(profile.getBirthday());
			}
			// An area1 of "0" means no area is stored. A province or city that is not found leaves
			// the label unchanged.
			if (!profile.getArea1().equals("0")) {
				Region ret = AreaDao.getInstance(this).getProvinceById(
						profile.getArea1());
				if (ret != null) {
					Region rec = AreaDao.getInstance(this).getCityById(
							profile.getArea2());
					if (rec != null) {
						// A district of "0" gives "province-city" with no length limit. Otherwise
						// a district that is found is appended, and text over 14 characters is cut
						// to 14 plus "...".
						if (profile.getArea3().equals("0")) {
							areaText.setText(ret.getName() + "-"
									+ rec.getName());
						} else {
							Region red = AreaDao.getInstance(this)
									.getDistrictById(profile.getArea3());
							String area = ret.getName() + "-" + rec.getName()
									+ (red != null ? "-" + red.getName() : "");
							if (area.length() > 14) {
								areaText.setText(area.substring(0, 14) + "...");
							} else {
								areaText.setText(area);
							}
						}
					}
				}
			}
			if (!profile.getHos_name().equals("")) {
				if (profile.getHos_name().length() > 10) {
					hospitalText.setText(profile.getHos_name()
							.substring(0, 9) + "...");
				} else {
					hospitalText.setText(profile.getHos_name());
				}
			}
			if (!profile.getSchool().equals("")){
				if (profile.getSchool().length() > 10) {
					schoolText.setText(profile.getSchool()
							.substring(0, 9) + "...");
				}else {
					schoolText.setText(profile.getSchool());
				}
			}
			// A dept1 of "0" means no department is stored; otherwise the two ids are turned into
			// names and shown as "group-child".
			if (!profile.getDept1().equals("0")){
				String[] ids = {profile.getDept1(),profile.getDept2()};
				String[] deptNames = DepartmentDirectory.getInstance(this)
						.getDeptName(ids);
				officeText.setText(deptNames[0] + "-" + deptNames[1]);
				Logger.d(ids[0]+","+ids[1]);
				Logger.d(deptNames[0]+","+deptNames[1]);
			}
			if (!profile.getSignature().equals("")) {
				if (profile.getSignature().length() > 10) {
					signText.setText(profile.getSignature()
							.substring(0, 9) + "...");
				} else {
					signText.setText(profile.getSignature());
				}
			}
			// Long text follows the same 10-character rule as the hospital row: the first 9
			// characters plus "...".
			if (!profile.getGood_at().equals("")) {
				if (profile.getGood_at().length() > 10) {
					diseaseText.setText(profile.getGood_at()
							.substring(0, 9) + "...");
				} else {
					diseaseText.setText(profile.getGood_at());
				}
			}
			if (!profile.getIntroduction().equals("")) {
				if (profile.getIntroduction().length() > 10) {
					briefText.setText(profile.getIntroduction().substring(
							0, 9)
							+ "...");
				} else {
					briefText.setText(profile.getIntroduction());
				}
			}

			break;
		case 1:
			showShortToast("头像更新成功");
			// Runs before the URL is replaced, so the cached image under the old avatar URL is the
			// one evicted.
			removeAvatarCache();
			// The response body becomes the user's avatar URL and is shown at once.
			application.userInfo.avatar = result;
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(application.userInfo.avatar,
					photoView, application.imageDisplayOptions);
			break;
		case 2:
			showShortToast("性别更改成功");
			genderText.setText(genderValue);
			break;
		case 3:
			showShortToast("生日更改成功");
			birthdayText.setText(selectedBirthday);
			break;
		case 4:
			showShortToast("地区更改成功");
			areaText.setText(areaName);
			break;
		case 5:
			showShortToast("科室更改成功");
			officeText.setText(officeName);
			break;
		}
	}

	/**
	 * Removes the current avatar URL from ImageLoader's disk and memory caches so the next display
	 * loads fresh data.
	 */
	private void removeAvatarCache() {
		com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(application.userInfo.avatar,
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
		com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(application.userInfo.avatar,
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache());
		DiskCacheUtils.removeFromCache(application.userInfo.avatar, ImageLoader
				.getInstance().getDiskCache());
		MemoryCacheUtils.removeFromCache(application.userInfo.avatar, ImageLoader
				.getInstance().getMemoryCache());
	}

	/**
	 * Marks the result OK before finishing so the caller can tell the profile screen was closed
	 * normally.
	 */
	@Override
	protected void exitWithAnimation() {
		super.exitWithAnimation();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setViews must run before refreshData, because refreshData writes to nameText and
		// photoView.
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_personal_data_setting_layout);
		setViews();
		contentView.setVisibility(View.GONE);
		refreshData();
		// The receiver registered here is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_action_refresh_personal_data");
		registerReceiver(refreshReceiver, filter);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Requests the profile, then shows the cached avatar URL and username straight away without
	 * waiting for the response.
	 */
	private void refreshData() {
		requestProfile();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(application.userInfo.avatar,
				photoView, application.imageDisplayOptions);
		nameText.setText(application.userInfo.username);
	}

	/**
	 * Any failed request, whether the profile load or an edit, shows the base toast and then
	 * closes this screen.
	 */
	@Override
	protected void showNetworkToast(okhttp3.Response info, int requestId) {
		super.showNetworkToast(info, requestId);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions from unregisterReceiver, such as a receiver that was never registered, are
		// printed and ignored.
		if (refreshReceiver != null) {
			try {
				unregisterReceiver(refreshReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


    /**
     * After the camera permission callback, opens the camera with a 1:1 crop and no compression;
     * the result comes back as request code 188.
     */
    private void takeCameraPhoto() {
		PermissionUtils.hiPermissionCamera(this, "拍照", new PermissionUtils.PermissionCallback() {
			@Override
			public void callback() {
				SuperPictureSelector
						.create(PersonalDataSettingActivity.this)
						.openCamera(PictureMimeType.ofImage())
						.enableCrop(true)
						.compress(false)
						.withAspectRatio(1, 1)
						.forResult(188);
			}
		});
    }

    /**
     * After the same permission helper, opens the image gallery in selection mode 1 with a 1:1
     * crop; the result also returns as 188.
     */
    private void pickGalleryPhoto() {
		PermissionUtils.hiPermissionCamera(this, "选择照片", new PermissionUtils.PermissionCallback() {
			@Override
			public void callback() {
				SuperPictureSelector.create(PersonalDataSettingActivity.this)
						.openGallery(PictureMimeType.ofImage())
						.selectionMode(1)
						.enableCrop(true)
						.withAspectRatio(1, 1)
						.forResult(188);
			}
		});
    }
}
