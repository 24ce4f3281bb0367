/*
 * Holds three icon resource ids, all defaulting to the launcher icon.
 */
package com.ixvivel.libs.notify;

import com.ts.zlzs.R;

/**
 * 配置图标的类
 * 
 *
 */
public class IconConfig {
	
	int smallIcon = R.drawable.ic_launcher;
	int smallIconBar = R.drawable.ic_launcher;
	int largeIcon = R.drawable.ic_launcher;

}
