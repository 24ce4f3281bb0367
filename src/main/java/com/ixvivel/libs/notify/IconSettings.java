package com.ixvivel.libs.notify;

/**
 * 配置图标的条件
 * 
 *
 */
public enum IconSettings {

	/**
	 * A single instance is shared by the whole process. NotificationBuilder copies the icons when
	 * it is constructed, so a change only reaches builders created afterwards.
	 */
	INSTANCE;

	private IconConfig config = new IconConfig();

	/**
	 * 设置小图标
	 *
	 * @param smallIcon
	 *            图标的ID
	 */
	public IconConfig setSmallIcon(int smallIcon) {
		// Returns the shared config object itself, so later writes to its fields change the
		// settings for every new builder.
		config.smallIcon = smallIcon;
		return config;
	}
	
	/**
	 * 设置小图标(5.0以上显示到状态栏)
	 *
	 * @param smallIcon
	 *            图标的ID
	 */
	public IconConfig setSmallIconBar(int smallIcon) {
		config.smallIconBar = smallIcon;
		return config;
	}
	
	/**
	 * 设置大图标
	 *
	 * @param largeIcon
	 *            图标的ID
	 */
	public IconConfig setLargeIcon(int largeIcon) {
		config.largeIcon = largeIcon;
		return config;
	}
	
	/**
	 * 设置图标
	 *
	 * @param smallIcon
	 *            图标的ID(4.4版本以下)
	 * @param smallIconBar
	 *            图标的ID(5.0及5.0以上)
	 * @param largeIcon
	 *            大图标的ID
	 */
	public void setIcon(int smallIcon, int smallIconBar, int largeIcon) {
		config.smallIcon = smallIcon;
		config.smallIconBar = smallIconBar;
		config.largeIcon = largeIcon;
	}
	
	/**
	 * 获取小图标(4.4版本以下)
	 */
	public int getSmallIcon() {
		return config.smallIcon;
	}
	
	/**
	 * 获取小图标(5.0及5.0以上)
	 */
	public int getSmallIconBar() {
		return config.smallIconBar;
	}
	
	/**
	 * 获取大图标
	 */
	public int getLargeIcon() {
		return config.largeIcon;
	}
	
}
