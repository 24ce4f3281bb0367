/*
 * Shows a read-only profile of another user. initVariable copies the "url", "name", "dept",
 * "goodat" and "infor" extras from the launching Intent into fields, and setViews writes those
 * fields into the layout and loads the avatar from the url. onCreate itself calls only setViews,
 * so the extras must already be loaded by then. Any click closes the screen.
 */
package com.ts.zlzs.apps.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;

/**
 * 他人详情
 */
public class PersonalOtherDetailPageActivity extends BaseZlzsLoadingActivity
{
	private String url;
	private String userName;
	private String dept;
	private String goodAt;
	private String infor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_personal_other_page_dateil_layout);
		setViews();
	}
	
	@Override
	public void initVariable()
	{
		// getStringExtra returns null for any extra that was not supplied.
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		userName = intent.getStringExtra("name");
		dept = intent.getStringExtra("dept");
		goodAt = intent.getStringExtra("goodat");
		infor = intent.getStringExtra("infor");
	}


	// 初始化头栏
	@Override
	public void setTitleViews()
	{
		titleLeftIcon.setVisibility(View.VISIBLE);
		titleRightText.setVisibility(View.INVISIBLE);
		titleText.setText(getResources()
				.getString(R.string.personal_center_other_page_detail));
	}

	// 初始化控件
	@Override
	public void setViews()
	{
		TextView apop_name = (TextView) findViewById(R.id.activity_other_personal_page_layout_name);
		TextView apop_goodAt = (TextView) findViewById(R.id.activity_other_personal_page_layout_goodat);
		TextView apop_infor = (TextView) findViewById(R.id.activity_other_personal_page_layout_infor);
		ImageView apop_headImg = (ImageView) findViewById(R.id.activity_other_personal_page_layout_head);
		
		// If dept is null, string concatenation renders it as the text "null".
		apop_name.setText(userName+" "+dept);
		apop_goodAt.setText(goodAt);
		apop_infor.setText(infor);
		// Loads the avatar from the given url through the shared "img_small" cache, with the big
		// default picture as placeholder.
		ImageCacheManager.getInstance(this).getCache("img_small").display(apop_headImg, url, R.drawable.ic_detault_doctor_big_img);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		handleClick(v.getId());
	}

	/**
	 * 处理点击事件
	 */
	protected void handleClick(int view_id)
	{
		// Every click, including the back icon, reaches the default branch and closes the screen.
		switch (view_id)
		{
		default:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
}
