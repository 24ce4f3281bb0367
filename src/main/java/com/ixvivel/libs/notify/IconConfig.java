package com.ixvivel.libs.notify;

import com.ixvivel.AppResources;

/**
 * 配置图标的类
 * 
 *
 */
public class IconConfig {
	
	int smallIcon = AppResources.drawable.ic_launcher;
	int smallIconBar = AppResources.drawable.ic_launcher;
	int largeIcon = AppResources.drawable.ic_launcher;

}
