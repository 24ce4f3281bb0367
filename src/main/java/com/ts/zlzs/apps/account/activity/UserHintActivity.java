/*
 * Shows a full-window hint about an account email, chosen by the "type" extra. Type "3" puts the
 * "hints_mail" text as-is in the title; other values build a message that names the address and
 * adds text for "0", "1" or "2". Only type "1" shows the confirm button, which returns RESULT_OK;
 * every click closes the screen.
 */
package com.ts.zlzs.apps.account.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts.zlzs.R;

public class UserHintActivity extends Activity implements View.OnClickListener {
	String	mailAddress	= null;
	String	hintType	= "0";
	
	TextView titleView = null;
	TextView confirmButton = null;
	TextView cancelButton = null;
	ImageView closeIcon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mailAddress = getIntent().getStringExtra("hints_mail");
		// Both extras are read before the layout is built so initViews can pick the message.
		hintType = getIntent().getStringExtra("type");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_hint_layout);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		initViews();
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.activity_common_hint_title);
		closeIcon = (ImageView) findViewById(R.id.activity_common_cancel_icon);
		confirmButton = (TextView) findViewById(R.id.activity_common_hint_yes);
		cancelButton = (TextView) findViewById(R.id.activity_common_hint_cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// Confirm stays hidden unless setHintMessage shows it for type "1".
		closeIcon.setVisibility(View.GONE);
		confirmButton.setVisibility(View.GONE);
		cancelButton.setText("我知道了");
		if("3".equals(hintType)){
			titleView.setText(mailAddress);
		}else{
			setHintMessage();
		}
	}
	
	@Override
	public void onClick(View arg0) {
		if(arg0.getId() == R.id.activity_common_hint_yes){
			setResult(RESULT_OK);
		}
		finish();
	}
	
	private void setHintMessage(){
		String hint = "您注册的邮箱地址为：\n" + mailAddress +"\n";
		if("0".equals(hintType)){
			hint = hint + "您的账户尚未激活，系统已向您邮箱发送激活链接，请登录邮箱点击激活链接完成账户激活！";
		}else if("1".equals(hintType)){
			hint = hint + "很抱歉，您的邮箱已被注册，您可以通过邮箱找回密码方式找回注册的账号和密码。";
			confirmButton.setText("通过邮箱找回密码");
			confirmButton.setVisibility(View.VISIBLE);
			cancelButton.setText("取消");
		}else if("2".equals(hintType)){
			hint = hint + "很抱歉，您的邮箱地址不存在或者格式有误，请您设置正确的邮箱地址，绑定邮箱是为了避免他人占用和方便找回密码，保障账户安全";
		}
		SpannableString spannableHint = new SpannableString(hint);
		// The prefix is 10 characters, so the colored span starts at the newline and runs through
		// the address. For example, a 12-character address colors indices 10 to 22. mailAddress
		// must be non-null here because its length is read.
		spannableHint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2172ae)), 10, mailAddress.length()+10+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleView.setText(spannableHint);
	}

}
