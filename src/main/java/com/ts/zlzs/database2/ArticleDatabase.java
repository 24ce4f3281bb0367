/*
 * Wraps one SQLite file whose path is fixed at construction. The constructor opens the file only
 * if it already exists, and every query method reads through the same database field. Queries
 * therefore need the file to have been on disk when the object was built, and closeDataBase not
 * yet called. The query methods read the tables acontent (articles keyed by aid and grouped by
 * fid), asort, amaps and literature, copy the cursor rows into lists, maps, arrays or strings, and
 * close the cursor before returning. Static helpers map known database file names to storage paths
 * and delete a database's whole folder.
 */
package com.ts.zlzs.database2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ts.zlzs.bean.forum.Category;
import com.ts.zlzs.bean.forum.ClinicalRecord;
import com.ts.zlzs.bean.forum.IntStringPair;
import com.ts.zlzs.bean.forum.StringPair;
import com.ts.zlzs.download.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ArticleDatabase {

    /**
     * Null until openDatabase finds the file, and set back to null by closeDataBase; the query
     * methods use it without a null check.
     */
    private SQLiteDatabase database = null;
    private String databasePath = "";

    /**
     * Opens at once, so the instance is only usable if the file already existed at this moment; a
     * file created at the path later is not picked up by this object.
     */
    public ArticleDatabase(String dbPath) {
        this.databasePath = dbPath;
        openDatabase();
    }
    /**
     * A second call returns immediately because the field is nulled after closing.
     */
    public void closeDataBase() {
        if (database == null) {
            return;
        }
        database.close();
        database = null;
    }

    /**
     * Checks existence first because openOrCreateDatabase would otherwise create an empty database
     * file at the path; with no file the field stays null.
     */
    private void openDatabase() {
        File f = new File(databasePath);
        if (f.exists()) {
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
        }
    }

    /**
     * Only tests that something exists at the path; it neither opens it nor checks that it is a
     * valid database.
     */
    public static boolean checkDBIsExsit(String path) {
        File dbFile = new File(path);
        return dbFile.exists();
    }

    /**
     * 根据数据库名称获取相应的数据库路径
     */
    public static String getDbPathByDbName(String dbName) {
        // Each recognised name maps to StorageUtils.getDBPath with the number in the name and -1L,
        // e.g. "zlzs_applica_11.db" gives getDBPath(11, -1L); any other name, null included, falls
        // through to the empty string.
        String dbPath = "";

        if ("zlzs_applica_1.db".equals(dbName)) {
            dbPath = StorageUtils.getDBPath(1, -1L);
        } else if ("zlzs_applica_2.db".equals(dbName)) {
            dbPath = StorageUtils.getDBPath(2, -1L);
        } else if ("zlzs_applica_11.db".equals(dbName)) {
            dbPath = StorageUtils.getDBPath(11, -1L);
        } else if ("zlzs_applica_3.db".equals(dbName)) {
            dbPath = StorageUtils.getDBPath(3, -1L);
        } else if ("zlzs_applica_4.db".equals(dbName)) {
            dbPath = StorageUtils.getDBPath(4, -1L);
        } else if ("zlzs_applica_12.db".equals(dbName)) {
            dbPath = StorageUtils.getDBPath(12, -1L);
        }
        return dbPath;
    }


    /** 判断数据库的表是否存在 */
    public boolean checkDBTableIsExsit(String tableName) {
        // Counts sqlite_master rows describing a table with that name, so the count is 0 or 1.
        String str = "select count(*) as isExsit from sqlite_master where type='table' and name=?";
        try {
            Cursor cursor = database.rawQuery(str, new String[]{tableName});
            // A null cursor is reported as the table existing.
            if(null == cursor){
                return true;
            }
            // True only when a row was read and its count is positive; an exception from the
            // query, such as a null database field, is reported as false.
            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                cursor.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 根据分类ID查询所有标题
     *
     * @param fid 分类ID
     */
    public List<StringPair> queryContentTitleByFid(String fid) {
        // Returns (aid, title) pairs in whatever order SQLite yields, since no ORDER BY is given;
        // an unknown fid gives an empty list, never null.
        Cursor cursor = database.query("acontent", new String[]{"aid", "title"}, "fid=?", new String[]{fid}, null, null, null);
        List<StringPair> list = new ArrayList<StringPair>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String aid = cursor.getString(cursor.getColumnIndex("aid"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    list.add(new StringPair(aid, title));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 根据标题关键字查询所有标题
     *
     * @param titleKey 标题关键字
     */
    public List<StringPair> queryContentTitleByKey(String titleKey) {
        // Wraps the key in % for a substring LIKE match, e.g. "abc" becomes "%abc%"; an empty key
        // matches every title, % or _ in the key keep their LIKE meaning, and a null key becomes
        // "%null%" through concatenation.
        Cursor cursor = database.query("acontent", new String[]{"aid", "title"}, "title like ?", new String[]{"%" + titleKey + "%"}, null, null, null);
        List<StringPair> list = new ArrayList<StringPair>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String aid = cursor.getString(cursor.getColumnIndex("aid"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    list.add(new StringPair(aid, title));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 根据AID搜索该篇文章的内容
     *
     * @param aid 文章ID
     */
    public String queryContentByAid(String aid) {
        // Returns null when no row has this aid; if several rows match, only the first is read.
        String content = null;
        Cursor cursor = database.query("acontent", new String[]{"content"}, "aid=?", new String[]{aid}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                content = cursor.getString(cursor.getColumnIndex("content"));
            }
            cursor.close();
        }
        return content;
    }

    /**
     * 根据分类ID查询前两条内容（标题、内容、扩展内容）
     *
     * @param fid 分类ID
     */
    public ClinicalRecord[] queryClinicalContentByFid(String fid) {
        // Reads every column of the category's rows ordered by aid and keeps at most the first
        // two.
        Cursor cursor = database.query("acontent", null, "fid=?", new String[]{fid}, null, null, "aid");
        // Always length 2; slots stay null when the category has fewer than two rows, so callers
        // must check each element.
        ClinicalRecord[] contents = new ClinicalRecord[2];
        if (cursor != null) {
            int i = 0;
            if (cursor.moveToFirst()) {
                do {
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    String extContent = "";
                    // ext_content may be NULL in the table; it is then returned as an empty string
                    // rather than null.
                    int columnIndex = cursor.getColumnIndex("ext_content");
                    if (!cursor.isNull(columnIndex)) {
                        extContent = cursor.getString(columnIndex);
                    }
                    ClinicalRecord entity = new ClinicalRecord(title, content, extContent);
                    contents[i++] = entity;
                    // Stops after the second row so i never passes the array's last index.
                    if (i >= 2) {
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return contents;
    }

    /**
     * 查询amaps表中的id与title映射
     */
    public LinkedHashMap<String, String> queryContentMaps() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        try {
            // Any failure here, for example a missing amaps table, is printed and whatever was
            // collected so far is returned. LinkedHashMap keeps row order, and a repeated id
            // overwrites the earlier title but keeps its first position.
            Cursor cursor = database.query("amaps", null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String key = cursor.getString(cursor.getColumnIndex("id"));
                        String value = cursor.getString(cursor.getColumnIndex("title"));
                        map.put(key, value);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取所有分类
     */
    public List<Category> queryCategory() {
        // Loads the whole asort table ordered by fup, so rows with equal fup values are adjacent
        // in the list.
        Cursor cursor = database.query("asort", null, null, null, null, null, "fup");
        List<Category> list = new ArrayList<Category>();
        if (cursor != null) {
            Category entity = null;
            if (cursor.moveToFirst()) {
                do {
                    int aid = cursor.getInt(cursor.getColumnIndex("aid"));
                    int fid = cursor.getInt(cursor.getColumnIndex("fid"));
                    int fup = cursor.getInt(cursor.getColumnIndex("fup"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    entity = new Category(aid, fid, fup, name);
                    list.add(entity);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 查询二级目录
     */
    public List<StringPair> queryClinicalSecondCategory(String key) {
        // Substring match on name, excluding rows whose fup is 0, ordered by fup; the pairs are
        // (fid, name).
        Cursor cursor = database.query("asort", new String[]{"fid", "name"}, "name like ? AND fup <> ?", new String[]{"%" + key + "%", "0"}, null, null, "fup");
        List<StringPair> list = new ArrayList<StringPair>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String fid = cursor.getString(cursor.getColumnIndex("fid"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    list.add(new StringPair(fid, name));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 查询二级目录
     */
    public List<StringPair> queryDiangoseSecondCategory(String key) {
        List<StringPair> list = new ArrayList<StringPair>();
        try {
            // Same filter as queryClinicalSecondCategory but keyed by aid instead of fid, and a
            // query failure is caught so the list gathered so far, usually empty, comes back.
            Cursor cursor = database.query("asort", new String[]{"aid", "name"}, "name like ? AND fup <> ?", new String[]{"%" + key + "%", "0"}, null, null, "fup");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String aid = cursor.getString(cursor.getColumnIndex("aid"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        list.add(new StringPair(aid, name));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查询二级目录
     */
    public List<StringPair> queryChinaDiangoseSecondCategory(String key) {
        // Same query and result shape as queryClinicalSecondCategory: (fid, name) for names
        // containing key with fup not 0.
        Cursor cursor = database.query("asort", new String[]{"fid", "name"}, "name like ? AND fup <> ?", new String[]{"%" + key + "%", "0"}, null, null, "fup");
        List<StringPair> list = new ArrayList<StringPair>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String fid = cursor.getString(cursor.getColumnIndex("fid"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    list.add(new StringPair(fid, name));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 查询文档内容及作者
     */
    public String[] queryDocunmentContent() {
        String[] datas = null;
        // Only the first literature row is read; the result is null for an empty table, otherwise
        // [content, author].
        Cursor cursor = database.query("literature", null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                datas = new String[2];
                datas[0] = cursor.getString(cursor.getColumnIndex("content"));
                datas[1] = cursor.getString(cursor.getColumnIndex("author"));
            }
            cursor.close();
        }
        return datas;
    }

    /**
     * 查询文档作者
     */
    public String queryDocunmentAuthor() {
        String author = null;
        // Fetches only the author column of the first row, null when the table has no rows.
        Cursor cursor = database.query("literature", new String[]{"author"}, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                author = cursor.getString(cursor.getColumnIndex("author"));
            }
            cursor.close();
        }
        return author;
    }

    /**
     * 获取文档目录
     */
    public List<IntStringPair> queryDocumentArticleCategory() {
        List<IntStringPair> list = new ArrayList<IntStringPair>();
        // Every article ordered by aid as (aid, title) pairs.
        Cursor cursor = database.query("acontent", new String[]{"aid", "title"}, null, null, null, null, "aid");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("aid"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    // Turns each run of CR/LF characters into one \n and then deletes every \n, so
                    // "Part\r\n1" becomes "Part1"; a null or empty title becomes "".
                    title = TextUtils.isEmpty(title) ? "" : title.replaceAll("[\r\n]+", "\n").replaceAll("[\n]+", "");
                    list.add(new IntStringPair(id, title));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns [title, content] for one aid with the title cleaned as in
     * queryDocumentArticleCategory, or null when the aid is absent.
     */
    public String[] queryDocumentContentByAid(int aid) {
        String[] datas = null;
        Cursor cursor = database.query("acontent", new String[]{"title", "content"}, "aid=?", new String[]{String.valueOf(aid)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                datas = new String[2];
                String title = cursor.getString(cursor.getColumnIndex("title"));
                datas[0] = TextUtils.isEmpty(title) ? "" : title.replaceAll("[\r\n]+", "\n").replaceAll("[\n]+", "");
                datas[1] = cursor.getString(cursor.getColumnIndex("content"));
            }
            cursor.close();
        }
        return datas;
    }

    /**
     * Previous article: the largest aid below the given one, via aid DESC and limit 1; with aids
     * 3, 5 and 9, passing 5 gives row 3 and passing 3 gives null. The title is returned unchanged
     * here.
     */
    public String[] queryDocumentUpContentByAid(int aid) {
        String[] datas = null;
        Cursor cursor = database.query("acontent", new String[]{"title", "content"}, "aid<?", new String[]{String.valueOf(aid)}, null, null, "aid DESC", "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                datas = new String[2];
                datas[0] = cursor.getString(cursor.getColumnIndex("title"));
                datas[1] = cursor.getString(cursor.getColumnIndex("content"));
            }
            cursor.close();
        }
        return datas;
    }

    /**
     * Next article: the smallest aid above the given one, ascending with limit 1; with aids 3, 5
     * and 9, passing 5 gives row 9 and passing 9 gives null.
     */
    public String[] queryDocumentDownContentByAid(int aid) {
        String[] datas = null;
        Cursor cursor = database.query("acontent", new String[]{"title", "content"}, "aid>?", new String[]{String.valueOf(aid)}, null, null, "aid", "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                datas = new String[2];
                datas[0] = cursor.getString(cursor.getColumnIndex("title"));
                datas[1] = cursor.getString(cursor.getColumnIndex("content"));
            }
            cursor.close();
        }
        return datas;
    }

    // ------------
    // 以下为公用方法
    // ------------

    /** 删除数据库 */
    public static void deleteDbByDbPath(String dbFilePath) {
        // Deletes the parent of the given path, not the file alone: for dir/x.db the whole dir
        // with every file and subfolder in it is removed.
        String dirPath = new File(dbFilePath).getParent();
        File file = new File(dirPath);
        if (!file.exists()) {
            return;
        }
        // A parent that is a plain file is deleted as a file; anything else goes through the
        // recursive directory removal.
        if (file.isFile()) {
            deleteFile(dirPath);
        } else {
            deleteDirectory(dirPath);
        }
    }

    private static void deleteFile(String filePath) {
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }

    private static void deleteDirectory(String directory) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        String dir = directory;
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return;
        }
        // Files are deleted and subdirectories emptied first because File.delete only removes a
        // directory once it is empty; the directory itself goes last.
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                deleteFile(files[i].getAbsolutePath());
            } else {
                deleteDirectory(files[i].getAbsolutePath());
            }
        }

        dirFile.delete();
    }

}
