/*
 * Plain record of a downloaded document: ids, type, time, title, file location and extras.
 */
package com.ts.zlzs.bean.forum;

/**
 * 已下载的医学文献
 */
public class DocumentEntity {
    public int dbId;
    public int type;
    public long time;
    public String title;
    public String dbPath;
    public String dbName;
    public String extra;
    public String category;
}
