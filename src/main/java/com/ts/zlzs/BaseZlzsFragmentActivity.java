package com.ts.zlzs;

/**
 * 带 Fragment 的旧版页面的基类, 建在 BaseFragmentActivity 上(标题栏, 加载框, 提示, 结束全部);
 * 步骤同 BaseZlzsActivity: initVariable(), setTitleViews() (onCreate 中调用), setViews() (子类调用).
 */
public abstract class BaseZlzsFragmentActivity extends BaseFragmentActivity {

	@Override
	protected void initVariable() {
	}

	@Override
	protected void setTitleViews() {
	}

	@Override
	protected void setViews() {
	}
}
