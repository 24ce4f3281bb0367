package com.ts.zlzs;

/**
 * 网页页面: 网页由页面中的 BaseZlzsWebFragment 显示, 地址由 getWebUrl() 给出(默认为传入的 "url").
 */
public abstract class BaseZlzsWebFragmentActivity extends BaseZlzsFragmentActivity {

	public String getWebUrl() {
		return getIntent().getStringExtra("url");
	}
}
