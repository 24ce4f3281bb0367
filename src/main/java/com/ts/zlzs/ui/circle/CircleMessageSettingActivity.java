/*
 * Lets the user switch new-message notification on or off. The switch image mirrors
 * application.notifyEnabled, and each tap flips that flag and stores the new value per user.
 */
package com.ts.zlzs.ui.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

/**
 * 消息设置
 * 
 */
public class CircleMessageSettingActivity extends BaseActivity {
	/**
	 * 选择框
	 */
	private ImageView toggleImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.act_circle_message_setting_layout);
		setViews();
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void setTitleViews() {
		titleRightIcon.setVisibility(View.INVISIBLE);
		titleText.setText("消息设置");
	}

	@Override
	protected void setViews() {
		toggleImage = (ImageView) findViewById(R.id.act_circle_new_message_swbtn);

		toggleImage.setOnClickListener(this);
		if (application.notifyEnabled) {
			toggleImage.setImageResource(R.drawable.ic_toggle_on);
		} else {
			toggleImage.setImageResource(R.drawable.ic_toggle_off);
		}
	}

	@Override
	protected void handleTitleClick(int id) {
		super.handleTitleClick(id);
		// The stored value always equals the new notifyEnabled value, under a key made of
		// "is_message_not_disturb" plus the current uid, so each account keeps its own setting.
		if (id == R.id.act_circle_new_message_swbtn) {
			if (application.notifyEnabled) {
				application.notifyEnabled = false;
				toggleImage.setImageResource(R.drawable.ic_toggle_off);
				dataHelper.setBooleanData("is_message_not_disturb" + application.userInfo.uid, false);
			} else {
				application.notifyEnabled = true;
				toggleImage.setImageResource(R.drawable.ic_toggle_on);
				dataHelper.setBooleanData("is_message_not_disturb" + application.userInfo.uid, true);
			}

		}
	}
}
