/*
 * Entry screen for doctor lectures. It clears a per-user first-entry flag, opens the apply screen
 * with request code 100, and opens the user's lecture list from the right title view. When the
 * apply screen returns RESULT_OK for that request code, this screen exits.
 */
package com.ts.zlzs.ui.lecture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.ActivityNavigator;

/**
 * 医生讲座
 */
public class LectureIndexActivity extends BaseActivity {
	/**
	 * Also used to match the result in onActivityResult; MyLectureActivity passes the same literal
	 * 100.
	 */
	private final int applyRequestCode = 100;

	private TextView applyButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_lecture_index_layout);
		setViews();
		
		// The key includes the user's uid, so the flag is stored separately for each user.
		dataHelper.setBooleanData("is_first_enter_lectrue_"+application.userInfo.uid, false);
	}

	@Override
	protected void initVariable() {

	}
	
	@Override
	protected void setTitleViews() {
		titleText.setText("医生讲座");
		titleLeftIcon.setImageResource(R.drawable.ic_title_left_clinic);
		titleRightIcon.setVisibility(View.GONE);
	}

	@Override
	protected void setViews() {
		applyButton = (TextView) findViewById(R.id.act_lecture_index_btn_applylecture);

		applyButton.setOnClickListener(this);
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		switch (id) {
		case R.id.act_lecture_index_btn_applylecture:
			ActivityNavigator.toApplyLecture(this, applyRequestCode);
			break;
		case R.id.title_tv_right:
			ActivityNavigator.toMyLecture(this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, or RESULT_OK for another request, leaves this screen open.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == applyRequestCode) {
				exitWithAnimation();
			}
			break;
		default:
			break;
		}
	}
	
}
