package com.ts.zlzs;

import android.view.View;

/**
 * 带 Fragment 的旧版页面的基类, 建在 BaseFragmentActivity 上(标题栏, 加载框, 提示, 结束全部).
 * 顺序与 BaseZlzsActivity 相同: initData(), initTitleBar(); 子类 setContentLayout 后调用 initViews().
 */
public abstract class BaseZlzsFragmentActivity extends BaseFragmentActivity {

	@Override
	protected void initVariable() {
		initData();
	}

	@Override
	protected void setTitleViews() {
		if (!shouldShowTitleBar()) {
			titleLayout.setVisibility(View.GONE);
		}
		initTitleBar();
	}

	@Override
	protected void setViews() {
	}

	/** 读取传入的参数, 准备数据 */
	protected void initData() {
	}

	/** 设置标题栏 */
	protected void initTitleBar() {
	}

	/** 找到并设置内容视图(子类在 setContentLayout 后调用) */
	protected void initViews() {
	}

	protected boolean shouldShowTitleBar() {
		return true;
	}
}
