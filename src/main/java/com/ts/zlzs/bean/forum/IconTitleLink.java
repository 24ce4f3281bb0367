/*
 * Holds one menu entry's icon, title and link, all as strings. The empty constructor lets an
 * instance be filled through setters, and the three-argument one builds a complete entry in code.
 */
package com.ts.zlzs.bean.forum;

/**
 * 菜单项：图标、标题、链接（首页与个人中心的菜单）
 */
public class IconTitleLink {
    private String icon;
    private String title;
    private String link;

    public IconTitleLink() {
    }

    public IconTitleLink(String icon, String title, String link) {
        this.icon = icon;
        this.title = title;
        this.link = link;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
