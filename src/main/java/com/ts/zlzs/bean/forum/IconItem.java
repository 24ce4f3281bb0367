/*
 * Pairs a name with an icon resource id and can copy itself with new values.
 */
package com.ts.zlzs.bean.forum;

/**
 * 带图标的一项：名称与图标资源
 */
public class IconItem implements Cloneable {
    public String name;
    public int iconResId;

    public IconItem(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }

    /**
     * 以本项为模板复制出一项，换上名称与图标
     */
    public IconItem clone(String name, int iconResId) {
        // super.clone makes a shallow field copy, and then both fields are replaced; the catch
        // path builds the same result through the constructor.
        try {
            IconItem item = (IconItem) super.clone();
            item.name = name;
            item.iconResId = iconResId;
            return item;
        } catch (CloneNotSupportedException e) {
            return new IconItem(name, iconResId);
        }
    }
}
