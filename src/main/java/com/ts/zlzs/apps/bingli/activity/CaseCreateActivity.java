/*
 * Screen for publishing a new case, with a title of up to 30 characters, a body of at least 30
 * characters, images and a disease category. Images picked through the base class are uploaded as
 * request 0; the publish button checks the fields and sends request 1 with the uploaded image ids
 * joined by commas. The category dialog is built once from the asset "disease_sorts.txt", and a
 * child click sets the shared department, tag and name fields. A reply to request 1 is read as a
 * coin count. Leaving with any input opens a confirmation screen under request code 4, and an OK
 * result finishes the activity.
 */
package com.ts.zlzs.apps.bingli.activity;

import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.CategoryAdapter;
import com.ts.zlzs.activity.CommonEditActivity;
import com.ts.zlzs.ui.index.download.CommonHintActivity;
import com.ts.zlzs.apps.account.bean.AccountBean;
import com.ts.zlzs.apps.bingli.data.CaseDatabase;
import com.ixvivel.libs.util.AnimationHelper;
import com.ixvivel.libs.util.AssetUtil;
import com.ts.zlzs.ui.dialog.DialogFactory;
import com.ixvivel.libs.views.IphoneTreeView;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 发布病历界面
 *
 */
public class CaseCreateActivity extends CommonEditActivity {
	private TextView selectCategoryText;
	/**
	 * Found by the same id as `selectCategoryText`, so it is the same view;
	 * `CategoryChildClickListener` writes the chosen name into it.
	 */
	TextView selectCategoryView;
	private String caseTitle, caseContent;
	/**
	 * 提示文字(温馨提示XXXX)
	 */
	TextView tipsView;
	private AlphaAnimation tipsAnimation;

	private IphoneTreeView categoryListView;
	Dialog categoryDialog;
	private View categoryDialogView;
	/**
	 * Required for publishing; it is also one of the inputs that makes `goBack` ask for
	 * confirmation.
	 */
	String categoryTag;
	String categoryName;
	String categoryDept;
	private CategoryAdapter categoryAdapter;
	/**
	 * Filled by `showDataView` case 6 and indexed by group position in
	 * `CategoryChildClickListener`.
	 */
	protected List<AccountBean> categoryList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setViews();

		showTips(getString(R.string.case_create_tip_text));
	}

	@Override
	public void setTitleViews() {
		super.setTitleViews();
		titleText.setText(R.string.upload_case);
		titleLeftIcon.setVisibility(View.VISIBLE);
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText(R.string.publish);
	}

	@Override
	public void setViews() {
		super.setViews();

		titleEdit.setVisibility(View.VISIBLE);
		// Caps the title at 30 characters.
		titleEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				30) });
		selectCategoryText = (TextView) findViewById(R.id.activity_common_edit_tv_select_category);
		tipsView = (TextView) findViewById(R.id.activity_common_edit_tv_tips);
		selectCategoryText.setOnClickListener(this);
		selectCategoryView = (TextView) findViewById(R.id.activity_common_edit_tv_select_category);
	}

	/**
	 * 显示提示文字
	 * 
	 * @param text
	 *            文字内容
	 */
	private void showTips(String text) {
		tipsView.setVisibility(View.VISIBLE);
		tipsView.setText(text);
		if (tipsAnimation == null) {
			tipsAnimation = AnimationHelper.getTipsAnimation();
			tipsAnimation.setAnimationListener(new CaseCreateTipsAnimationListener(this));
		}
		tipsView.setAnimation(tipsAnimation);
		tipsAnimation.startNow();
	}

	@Override
	protected void onImageSelected(int what, String imagePath, String content) {
		super.onImageSelected(what, imagePath, content);
		try {
			HttpParams requestParams = new HttpParams();
			requestParams.put("uid", ZlzsApplication.instance.userInfo.uid);
			// The note is left out when the content is still the placeholder "no edit" text.
			if (!getString(R.string.no_edit_content).equals(content)) {
				requestParams.put("note", content);
			}
			requestParams.put("image", new File(imagePath));
			sendRequest(what, requestParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendRequest(int what, Object... params) {
		super.sendRequest(what, params);
		switch (what) {
		case 0: // 上传图片
			// Setting this flag makes the publish button ignore clicks while an upload is in
			// progress.
			requestFlags[0] = true;
			showLoading();
			// Case 0 needs an `HttpParams` as the first extra argument, as `onImageSelected`
			// passes it.
			HttpParams requestParams = (HttpParams) params[0];
			HttpClient.post("https://api.caseapp.example/v7/other/upimg/", requestParams, what, this);
			break;
		case 1:
			HttpParams createParams = new HttpParams();
			createParams.put("uid", ZlzsApplication.instance.userInfo.uid);
			createParams.put("title", caseTitle);
			createParams.put("content", caseContent);
			// This check runs before flag 1 is set, so a missing category only shows a toast and
			// publishing can be tried again.
			if (categoryTag == null || "".equals(categoryTag)) {
				showShortToast("请选择分类");
				return;
			}
			createParams.put("dept", categoryDept);
			createParams.put("tag", categoryTag);
			String imageIds = "";
			// Joins the ids with commas and no trailing comma. For example, ids 5, 8 and 13 give
			// "5,8,13"; with no images the string stays empty and "images" is not sent.
			for (int i = 0; i < uploadedImages.size(); ++i) {
				if (i == uploadedImages.size() - 1) {
					imageIds += uploadedImages.get(i).id;
				} else {
					imageIds += uploadedImages.get(i).id + ",";
				}
			}
			if (!TextUtils.isEmpty(imageIds)) {
				createParams.put("images", imageIds);
			}
			requestFlags[1] = true;
			showLoading();
			HttpClient.post("https://api.caseapp.example/v7/case/post/", createParams, what, this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void showDataView(int what, String json) {
		super.showDataView(what, json);
		try {
			switch (what) {
			case 1:
				if (what == 1) {
					int coin = 0;
					try {
						// A reply that is not a number leaves `coin` at 0, which takes the
						// toast-and-finish path.
						coin = Integer.parseInt(json);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// A coin count from 1 to 10 shows the success image dialog and does not finish
					// here; any other count shows a toast and closes the screen.
					if (coin > 0 && coin <= 10) {
						DialogFactory.showImageDialog(CaseCreateActivity.this,
								R.drawable.bg_dialog_create_tiezi_success, 2,
								true);
					} else {
						showShortToastRes(R.string.create_success);
						finish();
					}
				}
				break;
			// Fed locally from `showCategoryDialog` with the asset text, not from a network reply.
			case 6: // 读取所有分类
				categoryList = CaseDatabase.getInstance().parseCategoryList(json);
				categoryAdapter = new CategoryAdapter(this, categoryList);
				categoryListView.setGroupAdapter(categoryAdapter, categoryList);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleNetErr(Call call, Response params, Exception e, int stateCode) {
		super.handleNetErr(call, params, e, stateCode);
		switch (stateCode) {
		// Only a failed publish (request 1) shows a toast here.
		case 1:
			showShortToastRes(R.string.net_connect_bad);
			break;
		}
			
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.activity_common_edit_tv_select_category:
			showCategoryDialog();
			break;
		case R.id.title_iv_left:
			goBack();
			break;
		case R.id.title_tv_right:
			// Both flags are set only in `sendRequest`; while either is set, publishing is
			// blocked.
			if (requestFlags[1] || requestFlags[0]) { // 发布中或上传图片中，不能再点发布
				return;
			}
			caseTitle = titleEdit.getText().toString();
			if (!TextUtils.isEmpty(caseTitle)) {
				caseTitle = caseTitle.trim();
			}
			if (caseTitle.length() <= 0) {
				showShortToastRes(R.string.please_input_title);
				return;
			}
			caseContent = contentEdit.getText().toString();
			if (!TextUtils.isEmpty(caseContent)) {
				caseContent = caseContent.trim();
			}
			if (caseContent.length() == 0) {
				showShortToastRes(R.string.please_input_content);
				return;
			}
			// The content is trimmed first, so a body of 25 visible characters plus spaces is
			// still rejected.
			if (caseContent.length() < 30 && caseContent.length() > 0) {
				showShortToastRes(R.string.please_input_less_30);
				break;
			}
			sendRequest(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示分类
	 */
	private void showCategoryDialog() {
		// The dialog and its list are built on the first call and reused afterwards, so the asset
		// is read only once.
		if (categoryDialog == null) {
			categoryDialogView = getLayoutInflater().inflate(
					R.layout.dialog_disease_select, null);
			categoryDialogView.findViewById(
					R.id.dialog_disease_select_title_iv_close)
					.setOnClickListener(this);
			((TextView) categoryDialogView
					.findViewById(R.id.dialog_disease_select_title_tv_text))
					.setText("诊疗疾病分类");
			Button cbtn = (Button) categoryDialogView
					.findViewById(R.id.dialog_disease_select_title_iv_close);
			cbtn.setVisibility(View.VISIBLE);
			// This replaces the activity listener set on the same close view above, so a close
			// click only dismisses the dialog.
			cbtn.setOnClickListener(new DialogCloseClickListener(this));
			categoryListView = (IphoneTreeView) categoryDialogView
					.findViewById(R.id.dialog_disease_select_listview);
			categoryListView
					.setOnChildClickListener(new CategoryChildClickListener(this));
			categoryListView.setStickyHeader(
					(ViewGroup) categoryDialogView
							.findViewById(R.id.dialog_disease_select_rl_top),
					R.id.dialog_disease_select_tv_top);
			categoryListView.setGroupIndicator(null);
			categoryDialog = new Dialog(this, R.style.CustomDialog);
			categoryDialog.setCanceledOnTouchOutside(true);
			categoryDialog.setContentView(categoryDialogView);
			Window window = categoryDialog.getWindow();
			window.setWindowAnimations(R.style.AnimBottom);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			String json = AssetUtil.getAssets(getResources(),
					"disease_sorts.txt");
			// If the asset text is empty, the dialog opens with no categories.
			if (!TextUtils.isEmpty(json)) {
				showDataView(6, json);
			}
			categoryDialog.show();
		} else {
			categoryDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 is the leave-confirmation screen started by `goBack`; an OK result closes
		// this screen too.
		if (resultCode == Activity.RESULT_OK && requestCode == 4) {
			finish();
		}
		// The slide animation runs for every result, not only request code 4.
		AnimationHelper.pushRightInAndOut(CaseCreateActivity.this);
	}

	@Override
	protected void goBack() {
		caseTitle = titleEdit.getText().toString();
		if (!TextUtils.isEmpty(caseTitle)) {
			caseTitle = caseTitle.trim();
		}
		caseContent = contentEdit.getText().toString();
		if (!TextUtils.isEmpty(caseContent)) {
			caseContent = caseContent.trim();
		}
		// The screen closes directly only when the title, content, images and category are all
		// empty.
		if (caseTitle.length() == 0 && uploadedImages.size() == 0
				&& caseContent.length() == 0
				&& TextUtils.isEmpty(categoryTag)) {
			super.goBack();
		} else {
			Intent intent = new Intent(getApplicationContext(),
					CommonHintActivity.class);
			intent.putExtra("hints", getString(R.string.luntan_reply_cancle_hint));
			startActivityForResult(intent, 4);
		}
	}

	/** 提示文字淡出后隐藏 */
	private static class CaseCreateTipsAnimationListener implements Animation.AnimationListener {
		private final CaseCreateActivity activity;

		CaseCreateTipsAnimationListener(CaseCreateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.tipsView.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** 关闭分类对话框 */
	private static class DialogCloseClickListener implements View.OnClickListener {
		private final CaseCreateActivity activity;

		DialogCloseClickListener(CaseCreateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.categoryDialog.dismiss();
		}
	}

	/** 选中一个疾病分类: 科室为其组, 标签为它本身 */
	private static class CategoryChildClickListener implements ExpandableListView.OnChildClickListener {
		private final CaseCreateActivity activity;

		CategoryChildClickListener(CaseCreateActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			AccountBean group = activity.categoryList.get(groupPosition);
			// The department is the group's id; the tag and name come from the clicked child.
			activity.categoryDept = group.id;
			activity.categoryTag = group.children.get(childPosition).id;
			activity.categoryName = group.children.get(childPosition).name;
			activity.selectCategoryView.setText(activity.categoryName);
			activity.categoryDialog.dismiss();
			// Returning true marks the click as handled.
			return true;
		}
	}
}
