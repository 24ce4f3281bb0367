package com.ts.zlzs;

import android.os.Bundle;
import android.view.View;

/**
 * 带 Fragment 的旧版页面的基类, 建在 BaseFragmentActivity 上(标题栏, 加载框, 提示, 结束全部);
 * 步骤同 BaseZlzsActivity: initVariable(), setTitleViews() (onCreate 中调用), setViews() (子类调用).
 */
public abstract class BaseZlzsFragmentActivity extends BaseFragmentActivity {

	/** 菜单弹窗(MenuPopupHolder)显示的位置: 页面的根视图 */
	protected View menuAnchor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuAnchor = getWindow().getDecorView();
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void setTitleViews() {
	}

	@Override
	protected void setViews() {
	}

	/** 发出编号为 what 的请求 */
	protected void sendRequest(int what, Object... params) {
	}
}
