/*
 * A shortcut cell that can carry both a local icon resource id and a network icon string, plus a
 * name and a url.
 */
package com.ts.zlzs.data.model;

/**
 * 诊所页的快捷功能格（本地图标或网络图标、名称、链接或功能标记）
 */
public class ShortcutItem {
    /**
     * Defaults to 0 when unset; which icon source is used is decided by callers.
     */
    private int iconResId;
    private String icon;
    private String name;
    private String url;

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
