/*
 * Hosts a registration screen that swaps between a mail form and a phone form in one container,
 * driven by a two-button radio group. Mail is shown first; a "type" extra of 1 switches to phone
 * once the views are set up. Each switch also swaps the blue and white backgrounds and the text
 * colors of the two buttons, so the chosen one stands out.
 */
package com.ts.zlzs.apps.account.activity;

import com.ixvivel.libs.util.KeyboardUtils;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ts.zlzs.BaseZlzsFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.account.MailRegisterFragment;
import com.ts.zlzs.ui.account.PhoneRegisterFragment;

public class UserRegisterActivity extends BaseZlzsFragmentActivity implements RadioGroup.OnCheckedChangeListener{
	
	private RadioGroup typeRadioGroup;
	private RadioButton mailRadio;
	private RadioButton phoneRadio;
	//默认是邮箱注册
	private int registerType = 0;
	private FragmentTransaction fragmentTransaction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_user_register_layout);
		setViews();
	}

	@Override
	public void initVariable() {
		super.initVariable();
		registerType = getIntent().getIntExtra("type", 0);
	}
	
	protected boolean shouldShowTitleBar() {
		return false;
	}
	
	@Override
	public void setTitleViews() {
		tvTitle.setText(R.string.personal_page_register);
		ivLeft.setVisibility(View.INVISIBLE);
		tvRight.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setViews() {
		typeRadioGroup = (RadioGroup) findViewById(R.id.user_register_rg);
		mailRadio = (RadioButton) findViewById(R.id.user_register_mail);
		phoneRadio = (RadioButton) findViewById(R.id.user_register_phone);
		typeRadioGroup.setOnCheckedChangeListener(this);
    	// The mail fragment is always added first, even when phone is requested.
    	fragmentTransaction = getSupportFragmentManager().beginTransaction();
    	fragmentTransaction.add(R.id.user_register_fragment_container, new MailRegisterFragment());
		fragmentTransaction.commit();
		
		mailRadio.setTextColor(getResources().getColor(R.color.white));
		phoneRadio.setTextColor(getResources().getColor(R.color.black));
		mailRadio.setBackgroundResource(R.drawable.selector_btn_register_blue);
		phoneRadio.setBackgroundResource(R.drawable.selector_btn_register_white);
		
		mailRadio.setButtonDrawable(android.R.color.transparent);
		phoneRadio.setButtonDrawable(android.R.color.transparent);
		
		// The listener is registered above, so this check fires onCheckedChanged and replaces the
		// mail fragment with the phone one.
		if(registerType == 1){//type 为 1 时切换到手机注册
			typeRadioGroup.check(R.id.user_register_phone);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A new transaction is needed for each switch, because one that has already been committed
		// cannot be reused.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		switch (checkedId) {
		case R.id.user_register_mail:
			mailRadio.setBackgroundResource(R.drawable.selector_btn_register_blue);
			phoneRadio.setBackgroundResource(R.drawable.selector_btn_register_white);
			mailRadio.setTextColor(getResources().getColor(R.color.white));
			phoneRadio.setTextColor(getResources().getColor(R.color.black));
			fragmentTransaction.replace(R.id.user_register_fragment_container, new MailRegisterFragment());
			break;
			
		case R.id.user_register_phone:
			mailRadio.setTextColor(getResources().getColor(R.color.black));
			phoneRadio.setTextColor(getResources().getColor(R.color.white));
			mailRadio.setBackgroundResource(R.drawable.selector_btn_register_white);
			phoneRadio.setBackgroundResource(R.drawable.selector_btn_register_blue);
			fragmentTransaction.replace(R.id.user_register_fragment_container, new PhoneRegisterFragment());
			break;
			
		default:
			break;
		}
		// Switches are kept off the back stack, so pressing Back does not step through earlier
		// tabs.
		fragmentTransaction.disallowAddToBackStack();
		// With an unknown checkedId this commits an empty transaction and leaves the current
		// fragment in place.
		fragmentTransaction.commit();
		KeyboardUtils.hideKeyBoard(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_iv_left:
			goBack();
			break;
		}
	}

}
