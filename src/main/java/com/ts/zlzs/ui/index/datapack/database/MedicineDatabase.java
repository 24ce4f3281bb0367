/*
 * Reads the drug database file through one shared SQLiteDatabase owned by a lazily created
 * singleton, reopened by openDatabase whenever it is null or closed. getGroupCursor builds a
 * category tree from the sort table, asking getChildCursor for each group's children. The list and
 * search methods turn medicine rows into DrugEntry items with labelled manufacturer and indication
 * text, getDrugInfo fills a DrugDetail through fillDrugInfo, and getRelatedDrug lists the drugs
 * that share a company_id. Exceptions are printed and swallowed, so callers receive empty, partial
 * or null results rather than errors.
 */
package com.ts.zlzs.ui.index.datapack.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvivel.libs.codec.DataDecoder;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.drug.Category;
import com.ts.zlzs.drug.DrugDetail;
import com.ts.zlzs.drug.DrugEntry;
import com.ts.zlzs.drug.SimpleEntry;
import com.ts.zlzs.drug.SubCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：药品操作类
 */
public class MedicineDatabase {
    /**
     * Connection shared by every method; only getGroupCursor closes it before returning, while the
     * other readers leave it open for the next call.
     */
    private SQLiteDatabase database;
    private static MedicineDatabase instance;


    private MedicineDatabase() {
    }

    /**
     * Creates the single instance on first use; the second null check under the class lock keeps
     * two racing first callers from building two objects.
     */
    public static MedicineDatabase getInstance() {
        if (instance == null) {
            synchronized (MedicineDatabase.class) {
                if (instance == null) {
                    instance = new MedicineDatabase();
                }
            }
        }
        return instance;
    }

    private SQLiteDatabase openDatabase() {
        try {
            // Reopens after close(); openOrCreateDatabase creates an empty file if the path has
            // none, and on failure the possibly null field is returned unchanged.
            if (database == null || !database.isOpen()) {
                database = SQLiteDatabase.openOrCreateDatabase(new File(StorageUtils.getDBPath(2)),null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return database;
    }

    /**
     * 获取父节点列表
     *
     * @return 所有父节点的列表
     */
    public List<Category> getGroupCursor() {
        List<Category> groupCursor = new ArrayList<Category>();

        try {
            SQLiteDatabase db = openDatabase();
            Cursor groupCur = db.rawQuery("select pid,name,sid from sort where " + " level=?", new String[]{1 + ""});
            int i = 0;
            while (groupCur.moveToNext()) {
                Category groupBean = new Category();
                List<SubCategory> childBeans = new ArrayList<SubCategory>();
                int groupSid = groupCur.getInt(groupCur.getColumnIndex("sid"));
                groupBean.setSid(groupSid);

                /*
                 * 设置父节点ID为59开始的自然数
                 */
                groupBean.setPid(i + 59);
                // Because i advances only after setPid, the first group gets pid 59, the second
                // 60, the fifth 63; the child lookup therefore depends on the order in which
                // level-1 rows are returned, not on their pid column.
                i++;
                String name = groupCur.getString(groupCur.getColumnIndex("name"));
                groupBean.setName(name);

                /*
                 * 获取某个group下的所有child
                 */
                Cursor childCur = getChildCursor(groupBean.getPid() + "");
                // The child cursor shares the connection and is closed after each group, before
                // the next group's children are queried.
                while (childCur.moveToNext()) {
                    SubCategory childBean = new SubCategory();
                    String childName = childCur.getString(groupCur.getColumnIndex("name"));

                    int childSid = childCur.getInt(childCur.getColumnIndex("sid"));
                    childBean.setName(childName);
                    childBean.setSid(childSid);

                    childBeans.add(childBean);
                }
                childCur.close();
                groupBean.setChildBeans(childBeans);
                groupCursor.add(groupBean);
            }
            groupCur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the shared connection even when the query failed; the next call reopens it.
        close();
        return groupCursor;
    }

    /**
     * 获取子节点列表
     *
     * @param pid 父节点
     * @return 所有子节点的列表
     */
    public Cursor getChildCursor(String pid) {
        // Selects only sid and name for the level-2 rows under pid, and returns null if the query
        // threw; the caller owns the cursor and must close it.
        Cursor cur = null;
        try {
            SQLiteDatabase db = openDatabase();
            cur = db.rawQuery("select sid,name from sort where level= 2 and pid=?", new String[]{pid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cur;
    }

    /**
     * 药品列表
     *
     * @param sid 亚类
     */
    public List<DrugEntry> getMedicateListCursor(String sid) {

        // Rows with a null or empty itemname are skipped; letter and truename are selected but not
        // read into the entry.
        List<DrugEntry> medicineList = new ArrayList<DrugEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            cursor = db.rawQuery("select mid,sid,letter,itemname,truename,attending,company from medicine where sid=?", new String[]{sid});

            while (cursor.moveToNext()) {
                String itemname = cursor.getString(cursor.getColumnIndex("itemname"));
                if (TextUtils.isEmpty(itemname))
                    continue;
                DrugEntry bean = new DrugEntry();
                bean.setName(itemname);
                bean.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
                bean.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
                // Company and attending text are decoded first, then prefixed with the literal
                // manufacturer and indication labels; if decodeValue yields null, string
                // concatenation gives the label followed by "null".
                bean.setCompany("厂家：" + DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("company"))));
                bean.setAttending("适应症：" + DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("attending"))));
                medicineList.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return medicineList;
    }

    /**
     * 搜索
     *
     * @param keyword 搜索关键词
     */
    public List<DrugEntry> getMedicateListForSearch(String keyword) {
        // Uses the same row mapping as getMedicateListCursor but matches the keyword as a
        // substring of itemname or truename; % and _ in the keyword act as LIKE wildcards.
        List<DrugEntry> medicineList = new ArrayList<DrugEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            cursor = db.rawQuery("select mid,sid,letter,itemname,truename,attending,company from medicine where itemname like ?" +
                    " or truename like ?", new String[]{"%" + keyword + "%", "%" + keyword + "%"});

            while (cursor.moveToNext()) {
                String itemname = cursor.getString(cursor.getColumnIndex("itemname"));

                if (TextUtils.isEmpty(itemname))
                    continue;

                DrugEntry bean = new DrugEntry();
                bean.setName(itemname);
                bean.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
                bean.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
                bean.setCompany("厂家：" + DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("company"))));
                bean.setAttending("适应症：" + DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("attending"))));
                medicineList.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return medicineList;
    }

    /**
     * 获取药品详情
     */
    public DrugDetail getDrugInfo(String mid) {
        // db is fetched outside the try, but a null connection only fails at db.query inside it,
        // and the method then returns null.
        final SQLiteDatabase db = openDatabase();

        Cursor cursor;
        DrugDetail drugDetail = null;
        try {
            cursor = db.query("medicine", null, "" +
                    "mid=?", new String[]{String.valueOf(mid)}, null, null, null);
            // With several matches only the first row is used. With none, moveToFirst returns
            // false and the first getString in fillDrugInfo throws; the catch then returns a
            // DrugDetail with no fields set.
            cursor.moveToFirst();
            drugDetail = new DrugDetail();
            fillDrugInfo(cursor, drugDetail);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drugDetail;
    }

    /**
     * 相关药品
     */
    public ArrayList<SimpleEntry> getRelatedDrug(String company_id) {
        // Lists every medicine with the given company_id, with no mid left out, as id and
        // display-name pairs.
        ArrayList<SimpleEntry> related = new ArrayList<SimpleEntry>();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = openDatabase();
            cursor = db.rawQuery("select mid,itemname,truename from medicine where company_id=?", new String[]{company_id});
            while (cursor.moveToNext()) {
                SimpleEntry entry = new SimpleEntry();
                entry.id = cursor.getInt(cursor.getColumnIndex("mid"));
                StringBuilder sb1 = new StringBuilder();
                sb1.append(cursor.getString(cursor.getColumnIndex("itemname")));
                String truename = cursor.getString(cursor.getColumnIndex("truename"));
                // The display name is itemname plus truename in parentheses when truename is
                // non-empty: itemname "A" with truename "B" becomes "A(B)", and with an empty
                // truename it stays "A".
                if (!TextUtils.isEmpty(truename)) {
                    sb1.append("(").append(truename).append(")");
                }

                entry.name = sb1.toString();
                related.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return related;
    }


    /**
     * Copies the cursor's current row, so the cursor must already sit on a row. Each named column
     * must be in the result, because getColumnIndex returns -1 for a missing name and reading
     * index -1 throws.
     */
    private static void fillDrugInfo(Cursor cursor, DrugDetail drugDetail) {
        drugDetail.mid = cursor.getString(cursor.getColumnIndex("mid"));
        drugDetail.itemname = cursor.getString(cursor.getColumnIndex("itemname"));
        drugDetail.truename = cursor.getString(cursor.getColumnIndex("truename"));
        drugDetail.english = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("english")));
        drugDetail.composition = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("composition")));
        drugDetail.character = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("character")));
        drugDetail.attending = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("attending")));
        drugDetail.standard = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("standard")));
        drugDetail.usage = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("usage")));
        drugDetail.effect = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("effect")));
        drugDetail.taboo = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("taboo")));
        drugDetail.notes = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("notes")));
        drugDetail.usage_women = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("usage_women")));
        drugDetail.usage_children = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("usage_children")));
        drugDetail.usage_agedness = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("usage_agedness")));
        drugDetail.interactions = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("interactions")));
        drugDetail.overdose = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("overdose")));
        drugDetail.toxicology = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("toxicology")));
        drugDetail.pharmacokinetics = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("pharmacokinetics")));
        drugDetail.store = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("store")));
        drugDetail.pack = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("pack")));
        drugDetail.validity = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("validity")));
        drugDetail.company = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("company")));
        // company_id is stored as read, undecoded, matching the raw column value that
        // getRelatedDrug compares against.
        drugDetail.company_id = cursor.getString(cursor.getColumnIndex("company_id"));
    }

    /**
     * 关闭资源
     */
    public void close() {
        // Closes only an open connection; any later query reopens the file through openDatabase.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

}
