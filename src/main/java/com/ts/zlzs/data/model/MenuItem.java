/*
 * An immutable menu entry: the icon resource id and the title are fixed by the constructor and
 * have getters only.
 */
package com.ts.zlzs.data.model;

/**
 * 菜单中的一项（图标与标题），如聊天的“更多”面板
 */
public class MenuItem {
    private int iconResId;
    private String title;

    public MenuItem(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }
}
