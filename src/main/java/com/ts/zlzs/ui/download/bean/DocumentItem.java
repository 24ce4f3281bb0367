/*
 * A download entry for a document, adding a type that defaults to 1 and an lid.
 */
package com.ts.zlzs.ui.download.bean;

/**
 * Document item.
 */
public class DocumentItem extends DownloadItem {
    public int type = 1;
    public int lid;
}
