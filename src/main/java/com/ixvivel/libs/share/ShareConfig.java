/*
 * Holds the share settings in one lazily created instance backed by PreferenceEditor: an app name
 * and icon, a cache path, and strings grouped under Tencent, WX and Sina names. Each setter
 * updates its field and then writes the value under a fixed Share_ key. Each getter returns the
 * field and reads preferences only while the field is empty, or 0 for the icon. A value set in one
 * run is therefore found in a later run, and setData fills all twelve settings at once.
 */
package com.ixvivel.libs.share;

import android.content.Context;
import android.text.TextUtils;
import com.ixvivel.libs.util.PreferenceEditor;

/**
 * 分享配置
 */
public class ShareConfig {
	/**
	 * Created on the first getInstance call and shared after that. Nothing in this class ever
	 * resets it.
	 */
	private static ShareConfig instance;

	private PreferenceEditor prefs;

	private String appName = "";
	private int appIcon = 0;
	private String tencentAppId = "";
	private String tencentScope = "";
	private String wxAppId = "";
	private String wxAppSecret = "";
	private String wxScope = "";
	private String wxState = "";
	private String sinaAppId = "";
	private String sinaRedirectUrl = "";
	private String sinaScope = "";
	private String shareCachePath = "";

	/**
	 * The constructor is private, so getInstance is the only way to build one. The context is used
	 * only here, to open the preference store.
	 */
	private ShareConfig(Context context) {
		prefs = PreferenceEditor.make(context);
	}

	/**
	 * @param context context
	 * @return instance
	 */
	public static ShareConfig getInstance(Context context) {
		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both saw null from building two instances. Only the
		// first caller's context is used; later arguments are ignored.
		if (instance == null) {
			synchronized (ShareConfig.class) {
				if (instance == null) {
					instance = new ShareConfig(context);
				}
			}
		}
		return instance;
	}

	public String getAppName() {
		// TextUtils.isEmpty is true for null or "", so the field doubles as a loaded flag. While
		// it is empty, every call reads preferences again, and a stored "" never stops these
		// reads.
		if (TextUtils.isEmpty(appName)) {
			appName = prefs.getStringData("Share_AppName", "");
		}
		return appName;
	}

	public void setAppName(String appName) {
		// The field is set before the write, so the next getAppName returns it without touching
		// preferences. The key literal must match the one in the getter, or the value will not be
		// found after a restart.
		this.appName = appName;
		prefs.setStringData("Share_AppName", appName);
	}

	public int getAppIcon() {
		// Here 0 means not yet loaded. An icon of 0 is re-read on every call and comes back as 0
		// when nothing is stored.
		if (appIcon == 0) {
			appIcon = prefs.getIntData("Share_AppIcon", 0);
		}
		return appIcon;
	}

	public void setAppIcon(int appIcon) {
		this.appIcon = appIcon;
		prefs.setIntData("Share_AppIcon", appIcon);
	}

	public String getTencentAppId() {
		if (TextUtils.isEmpty(tencentAppId)) {
			tencentAppId = prefs.getStringData("Share_TencentAppId", "");
		}
		return tencentAppId;
	}

	public void setTencentAppId(String tencentAppId) {
		this.tencentAppId = tencentAppId;
		prefs.setStringData("Share_TencentAppId", this.tencentAppId);
	}

	public String getTencentSCOPE() {
		if (TextUtils.isEmpty(tencentScope)) {
			tencentScope = prefs.getStringData("Share_TencentSCOPE", "");
		}
		return tencentScope;
	}

	public void setTencentSCOPE(String scope) {
		this.tencentScope = scope;
		prefs.setStringData("Share_TencentSCOPE", this.tencentScope);
	}

	public String getWXAppid() {
		if (TextUtils.isEmpty(wxAppId)) {
			wxAppId = prefs.getStringData("Share_WXAppid", "");
		}
		return wxAppId;
	}

	public void setWXAppid(String wxAppId) {
		this.wxAppId = wxAppId;
		prefs.setStringData("Share_WXAppid", this.wxAppId);
	}

	public String getWXAppsecret() {
		if (TextUtils.isEmpty(wxAppSecret)) {
			wxAppSecret = prefs.getStringData("Share_WXAppsecret", "");
		}
		return wxAppSecret;
	}

	public void setWXAppsecret(String wxAppSecret) {
		this.wxAppSecret = wxAppSecret;
		prefs.setStringData("Share_WXAppsecret", this.wxAppSecret);
	}

	public String getWXSCOPE() {
		if (TextUtils.isEmpty(wxScope)) {
			wxScope = prefs.getStringData("Share_WXSCOPE", "");
		}
		return wxScope;
	}

	public void setWXSCOPE(String wxScope) {
		this.wxScope = wxScope;
		prefs.setStringData("Share_WXSCOPE", this.wxScope);
	}

	public String getWXSTATE() {
		if (TextUtils.isEmpty(wxState)) {
			wxState = prefs.getStringData("Share_WXSTATE", "");
		}
		return wxState;
	}

	public void setWXSTATE(String wxState) {
		this.wxState = wxState;
		prefs.setStringData("Share_WXSTATE", this.wxState);
	}

	public String getSinaAppid() {
		if (TextUtils.isEmpty(sinaAppId)) {
			sinaAppId = prefs.getStringData("Share_SinaAppid", "");
		}
		return sinaAppId;
	}

	public void setSinaAppid(String sinaAppId) {
		this.sinaAppId = sinaAppId;
		prefs.setStringData("Share_SinaAppid", this.sinaAppId);
	}

	public String getSinaRedirectURL() {
		if (TextUtils.isEmpty(sinaRedirectUrl)) {
			sinaRedirectUrl = prefs.getStringData("Share_SinaRedirectURL", "");
		}
		return sinaRedirectUrl;
	}

	public void setSinaRedirectURL(String sinaRedirectUrl) {
		this.sinaRedirectUrl = sinaRedirectUrl;
		prefs.setStringData("Share_SinaRedirectURL", this.sinaRedirectUrl);
	}

	public String getSinaScope() {
		if (TextUtils.isEmpty(sinaScope)) {
			sinaScope = prefs.getStringData("Share_SinaScope", "");
		}
		return sinaScope;
	}

	public void setSinaScope(String sinaScope) {
		this.sinaScope = sinaScope;
		prefs.setStringData("Share_SinaScope", this.sinaScope);
	}

	public String getShareCachePath() {
		if (TextUtils.isEmpty(shareCachePath)) {
			shareCachePath = prefs.getStringData("Share_shareCachePath", "");
		}
		return shareCachePath;
	}

	public void setShareCachePath(String shareCachePath) {
		this.shareCachePath = shareCachePath;
		prefs.setStringData("Share_shareCachePath", shareCachePath);
	}

	/**
	 * Calls the twelve setters in a different order from the parameters. No setter depends on
	 * another, so the order changes nothing. Arguments are positional, though: passing wxState in
	 * the wxScope slot stores each value under the other's key.
	 */
	public void setData(String appName, int appIcon, String tencentAppId, String tencentScope,
						String wxAppId, String wxAppSecret, String wxScope, String wxState,
						String sinaAppId, String sinaRedirectUrl, String sinaScope, String shareCachePath) {
		setAppName(appName);
		setAppIcon(appIcon);
		setShareCachePath(shareCachePath);
		setSinaAppid(sinaAppId);
		setSinaRedirectURL(sinaRedirectUrl);
		setSinaScope(sinaScope);
		setTencentAppId(tencentAppId);
		setTencentSCOPE(tencentScope);
		setWXAppid(wxAppId);
		setWXAppsecret(wxAppSecret);
		setWXSCOPE(wxScope);
		setWXSTATE(wxState);
	}
}
