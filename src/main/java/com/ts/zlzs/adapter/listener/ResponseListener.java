package com.ts.zlzs.adapter.listener;

import android.view.View;

/**
 * 列表条目中子视图的点击交回页面: 条目 position 中的视图 v, 或它的第 index 张图片.
 */
public interface ResponseListener {
	void onItemChildClick(View v, int position);

	void openImageBrowser(View v, int position, int index);
}
