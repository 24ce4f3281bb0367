/*
 * Holds a fixed id and text for one tag; only the text can be read back.
 */
package com.ts.zlzs.views.tagwidget;

/**
 * TagCloudLinkView 中的一个标签
 */
public class TagItem {
    private final int id;
    private final String text;

    public TagItem(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
