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
		titleRightImage.setVisibility(View.INVISIBLE);
		titleText.setText("消息设置");
	}

	@Override
	protected void setViews() {
		toggleImage = (ImageView) findViewById(R.id.act_circle_new_message_swbtn);

		toggleImage.setOnClickListener(this);
		if (app.messageNotDisturb) {
			toggleImage.setImageResource(R.drawable.ic_toggle_on);
		} else {
			toggleImage.setImageResource(R.drawable.ic_toggle_off);
		}
	}

	@Override
	protected void onViewClick(int id) {
		super.onViewClick(id);
		if (id == R.id.act_circle_new_message_swbtn) {
			if (app.messageNotDisturb) {
				app.messageNotDisturb = false;
				toggleImage.setImageResource(R.drawable.ic_toggle_off);
				preferences.setBooleanData("is_message_not_disturb" + app.currentUser.uid, false);
			} else {
				app.messageNotDisturb = true;
				toggleImage.setImageResource(R.drawable.ic_toggle_on);
				preferences.setBooleanData("is_message_not_disturb" + app.currentUser.uid, true);
			}

		}
	}
}
