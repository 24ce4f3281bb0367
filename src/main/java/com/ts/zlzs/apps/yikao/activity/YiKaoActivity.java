/*
 * Runs the exam home screen: six buttons that open the exam screens, and a dropdown in the title
 * that picks one of four exam categories. The chosen list position sets mode and deptId, and
 * deptId is passed on by the three buttons that open ExamFocalTestActivity. Each button first
 * checks the login flag and opens UserLoginActivity instead when it is not set. The continue
 * button relies on a saved record that is reread on every resume. The category list slides in and
 * out through slideMenu, with menuExpanded set while a slide is running and cleared when it ends.
 */
package com.ts.zlzs.apps.yikao.activity;

import com.ts.zlzs.ZlzsApplication;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvivel.libs.util.ScreenInfo;
import com.ts.zlzs.BaseZlzsActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.activity.UserLoginActivity;
import com.ts.zlzs.apps.yikao.adapter.TypeFilterAdapter;
import com.ts.zlzs.apps.yikao.cachestore.ExamCacheManager;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.ScreenTypeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class YiKaoActivity extends BaseZlzsActivity {

	ArrayList<Button> tabButtons;
	ArrayList<String> menuTitles;
	private ListView examListView;
	private PopupWindow popupWindow;
	private String continueRecord[] = null;
	private final String typeOne = "1";
	private final String typeThree = "3";
	private final String typeFour = "4";
	boolean menuExpanded = false;
	/**
	 * Kept in step with the dropdown: list position p gives p + 1, so the default "1" matches the
	 * first entry.
	 */
	String deptId = "1"; // 如果点击执业医师类型模考 考试 选择科目界面的院系id 为1

	// 按屏幕尺寸选出的六个按钮背景
	private List<Integer> buttonBackgrounds = new ArrayList<Integer>();

	/**
	 * Last chosen category position. It is passed to TypeFilterAdapter each time the list is
	 * rebuilt.
	 */
	int mode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yk_exam_test_main_layout);
		setViews();
	}

	@Override
	public void initVariable() {
		super.initVariable();
	}

	@Override
	public void setTitleViews() {
		super.setTitleViews();
		titleLeftIcon.setVisibility(View.VISIBLE);
		titleRightText.setEnabled(false);
		titleRightText.setVisibility(View.INVISIBLE);
		titleText.setText("执业医师");
		titleText.setOnClickListener(this);
		Drawable vector = getResources().getDrawable(R.drawable.ic_arrows_down);
		vector.setBounds(0, 0, vector.getMinimumWidth(),
				vector.getMinimumHeight());
		titleText.setCompoundDrawables(null, null, vector, null);

	}

	@Override
	public void setViews() {
		// Must run before the loop below, which reads entries 0 to 5 of buttonBackgrounds by
		// button index.
		initButtonImages();
		tabButtons = new ArrayList<Button>();
		tabButtons.add((Button) findViewById(R.id.activity_driving_test_main_iv01));
		tabButtons.add((Button) findViewById(R.id.activity_driving_test_main_iv02));
		tabButtons.add((Button) findViewById(R.id.activity_driving_test_main_iv03));
		tabButtons.add((Button) findViewById(R.id.activity_driving_test_main_iv04));
		tabButtons.add((Button) findViewById(R.id.activity_driving_test_main_iv05));
		tabButtons.add((Button) findViewById(R.id.activity_driving_test_main_iv06));
		for (int i = 0; i < 6; i++) {
			tabButtons.get(i).setOnClickListener(this);
			tabButtons.get(i)
					.setBackgroundResource(buttonBackgrounds.get(i));
		}
		examListView = (ListView) findViewById(R.id.activity_driving_test_main_lv);
		menuTitles = new ArrayList<String>();
		menuTitles.add("执业医师");
		menuTitles.add("助理医师");
		menuTitles.add("中西医结合");
		menuTitles.add("中医");
		// The titles are added in list order, so item position p becomes deptId p + 1 in
		// ExamTypeItemClickListener.
		examListView.setOnItemClickListener(new ExamTypeItemClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Logs an analytics event each time the screen comes to the front. The record is then
		// reread from the file named by the user id followed by "continue.txt", so the continue
		// button always works from the latest saved copy.
		MobclickAgent.onEvent(getApplicationContext(), "v5_enter_exam");
		// 从缓存中取出当前用户未完成的考试记录
		continueRecord = ExamCacheManager.getInstance().readRecord(
				this,
				ZlzsApplication.instance.userInfo.uid + "continue" + ".txt");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		handleClickId(v.getId());
	}

	/**
	 * 处理点击事件
	 * 
	 * @param btnId
	 */
	public void handleClickId(int btnId) {
		Intent intent;
		switch (btnId) {
		case R.id.title_tv_text:
			// The adapter is rebuilt on every title tap so it reflects the current mode.
			examListView.setAdapter(new TypeFilterAdapter(this, menuTitles,
					mode));
			if(!menuExpanded){
				examListView.setVisibility(View.VISIBLE);
				// Starts the list four times dimen_40dp above its place and slides it to 0. With
				// dimen_40dp at 80 px it starts at -320 px. menuExpanded stays true until the
				// animation ends.
				slideMenu((int)getResources().getDimension(R.dimen.dimen_40dp)*(-4), 0, examListView, true);
				menuExpanded = true;
			}
			break;
		case R.id.activity_driving_test_main_iv01:
			if (!ZlzsApplication.instance.isLoggedIn) {
				startActivity(new Intent(this, UserLoginActivity.class));
				return;
			}
			// A null record means nothing was saved for this user. Otherwise the record must hold
			// at least seven fields, indices 0 to 6.
			if (continueRecord == null) {
				showShortToastRes(R.string.yk_you_not_have_cuntinue_test);
				return;
			}

			// Field 3 picks the target: "2" resumes in ExamMockDetailsActivity with type "1", and
			// anything else resumes in ExamContinueTestActivity. Both get field 0 as sort, 1 as
			// number, 2 as title, and 4, 5 and 6 as hours, seconds and minutes.
			if ("2".equals(continueRecord[3])) {
				intent = new Intent(this, ExamMockDetailsActivity.class);
				intent.putExtra("type", "1");
				intent.putExtra("sort", continueRecord[0]);
				intent.putExtra("title", continueRecord[2]);
				intent.putExtra("number", continueRecord[1]);
				intent.putExtra("hours", continueRecord[4]);
				intent.putExtra("seconds", continueRecord[5]);
				intent.putExtra("minutes", continueRecord[6]);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				intent = new Intent(this, ExamContinueTestActivity.class);
				intent.putExtra("sort", continueRecord[0]);
				intent.putExtra("title", continueRecord[2]);
				intent.putExtra("number", continueRecord[1]);
				intent.putExtra("hours", continueRecord[4]);
				intent.putExtra("seconds", continueRecord[5]);
				intent.putExtra("minutes", continueRecord[6]);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

			break;
		case R.id.activity_driving_test_main_iv02:
			if (!ZlzsApplication.instance.isLoggedIn) {
				startActivity(new Intent(this, UserLoginActivity.class));
				return;
			}
			// iv02, iv04 and iv03 all open ExamFocalTestActivity with the chosen deptId and differ
			// only in type, "1", "3" and "4" respectively.
			intent = new Intent(this, ExamFocalTestActivity.class);
			intent.putExtra("type", "1");
			intent.putExtra("dept_id", deptId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_driving_test_main_iv04:
			if (!ZlzsApplication.instance.isLoggedIn) {
				startActivity(new Intent(this, UserLoginActivity.class));
				return;
			}
			intent = new Intent(this, ExamFocalTestActivity.class);
			intent.putExtra("type", "3");
			intent.putExtra("dept_id", deptId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_driving_test_main_iv05:
			if (!ZlzsApplication.instance.isLoggedIn) {
				startActivity(new Intent(this, UserLoginActivity.class));
				return;
			}
			startActivity(new Intent(this, ExamMyExamActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_driving_test_main_iv06:
			if (!ZlzsApplication.instance.isLoggedIn) {
				startActivity(new Intent(this, UserLoginActivity.class));
				return;
			}
			Intent intents = new Intent(this, ExamSearchActivity.class);
			// The search screen gets type "-1" and no dept id.
			intents.putExtra("type", "-1");
			startActivity(intents);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_driving_test_main_iv03:
			if (!ZlzsApplication.instance.isLoggedIn) {
				startActivity(new Intent(this, UserLoginActivity.class));
				return;
			}
			intent = new Intent(this, ExamFocalTestActivity.class);
			intent.putExtra("type", "4");
			intent.putExtra("dept_id", deptId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.title_iv_left:
			finish();
			AnimationHelper.pushRightInAndOut(this);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Watches every touch while the list is visible. On finger-up, unless a slide is already
		// running, a touch outside the left title icon starts the slide-out. The event is still
		// dispatched normally in every case, so the touched view also receives it.
		if(examListView.getVisibility()==View.VISIBLE){
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (!menuExpanded) {
					Rect rect = new Rect();
					titleLeftIcon.getHitRect(rect);
					// A finger-up on the left icon leaves the list in place, so its own click
					// handling runs alone.
					if (rect.contains((int) ev.getX(), (int) ev.getY())) {
						return super.dispatchTouchEvent(ev);
					}
					// Slides 20 px further up than the slide-in start, for example to -340 px when
					// dimen_40dp is 80 px, and marks a slide as running.
					slideMenu(0, (int)getResources().getDimension(R.dimen.dimen_40dp)*(-4)-20, examListView, false);
					menuExpanded = true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	
	@Override
	protected void exitWithAnimation(){
		// Back first closes the popup if one is showing, and the screen exits only when none is.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			super.exitWithAnimation();
		}
	}
	
	
	/**
	 * setFillAfter keeps the list at its end offset, because a TranslateAnimation moves only the
	 * drawing and not the view's layout. After a slide-out the listener clears the animation and
	 * hides the view.
	 */
	private void slideMenu(int start,int end,View view,final boolean show){
		Animation animation = new TranslateAnimation(0, 0, start, end);
		animation.setDuration(300);
		animation.setAnimationListener(new MenuSlideAnimationListener(this, show, view));
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	private void initButtonImages() {
		// Screen types 0 and 1 use the 320 set; types 3 to 5 and any unlisted type, 2 included,
		// use the 800 set; 6 uses the 960 set and 7 the 1280 set. Each branch adds six entries in
		// button order: continue, focal, mock, every year, my exam, search.
		switch (ScreenTypeUtils.getScreenType(ScreenInfo.getInstance(this).screenWidth,ScreenInfo.getInstance(this).screenHeight)) {
		case 0:
		case 1:
			buttonBackgrounds.add(R.drawable.selector_yk_btn_cuntinue_320);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_focal_320);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_mock_320);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_every_year_320);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_my_exam_320);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_search_320);
			break;
		case 3:
		case 4:
		case 5:
			buttonBackgrounds.add(R.drawable.selector_yk_btn_cuntinue_800);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_focal_800);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_mock_800);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_every_year_800);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_my_exam_800);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_search_800);			
			break;
		case 6:
			buttonBackgrounds.add(R.drawable.selector_yk_btn_cuntinue_960);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_focal_960);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_mock_960);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_every_year_960);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_my_exam_960);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_search_960);				
			break;
		case 7:
			buttonBackgrounds.add(R.drawable.selector_yk_btn_cuntinue_1280);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_focal_1280);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_mock_1280);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_every_year_1280);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_my_exam_1280);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_search_1280);				
			break;						
		default:
			buttonBackgrounds.add(R.drawable.selector_yk_btn_cuntinue_800);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_focal_800);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_mock_800);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_every_year_800);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_my_exam_800);
			buttonBackgrounds.add(R.drawable.selector_yk_btn_search_800);
			break;
		}
	}


	/** 选了一类考试: 标题换成它, 之后的考试按它的院系 id 取, 收起列表 */
	static class ExamTypeItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		private final YiKaoActivity activity;

		ExamTypeItemClickListener(YiKaoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// mode and deptId are updated before the slide-out starts. For example, position 2
			// gives deptId "3" and the title 中西医结合.
			activity.mode = position;
			activity.deptId = String.valueOf(position + 1);
			activity.titleText.setText(activity.menuTitles.get(position));
			activity.slideMenu(0, (int) activity.getResources().getDimension(R.dimen.dimen_40dp) * (-4) - 20,
					activity.examListView, false);
		}
	}

	/** 类别列表滑出后可被点外面收起; 收起后隐藏 */
	static class MenuSlideAnimationListener implements Animation.AnimationListener {
		private final YiKaoActivity activity;
		private final boolean show;
		private final View view;

		MenuSlideAnimationListener(YiKaoActivity activity, boolean show, View view) {
			this.activity = activity;
			this.show = show;
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Only a slide-out hides the list. Both directions clear menuExpanded, so the next
			// title tap or outside touch can start a new slide.
			if (!show) {
				view.clearAnimation();
				view.setVisibility(View.GONE);
			}
			activity.menuExpanded = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
