/*
 * Identifies one older local favorite by itemId, or by aid when itemId is -1, together with its
 * data package name, title and time.
 */
package com.ts.zlzs.bean.forum;

/**
 * 旧版本本地数据包收藏的一条：itemId 为收藏的条目id（没有时为 -1，以 aid 区分），dbName 为所在数据包
 */
public class FavoriteRecord {
    public int itemId;
    public int aid;
    public String dbName;
    public String title;
    public String dateline;

    public FavoriteRecord(int itemId, int aid, String dbName, String title, String dateline) {
        this.itemId = itemId;
        this.aid = aid;
        this.dbName = dbName;
        this.title = title;
        this.dateline = dateline;
    }
}
