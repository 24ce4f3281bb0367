/*
 * Reads drug data from a SQLite file whose path comes from StorageUtils.getDBPath(1), using one
 * lazily created shared instance that holds a single connection. Every query method gets that
 * connection from openDatabase, which reopens it when it is null or closed, so calls still work
 * after close. getGroupCursor builds a two-level category tree by calling getChildCursor for each
 * top-level row, then closes the connection. The list, search, detail and related-drug methods
 * leave the connection open. Failures are printed and give empty or partial results instead of
 * exceptions.
 */
package com.ts.zlzs.ui.index.datapack.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.drug.Category;
import com.ts.zlzs.drug.DrugDetail;
import com.ts.zlzs.drug.DrugEntry;
import com.ts.zlzs.drug.SimpleEntry;
import com.ts.zlzs.drug.SubCategory;
import com.ts.zlzs.download.StorageUtils;
import com.ixvivel.libs.codec.DataDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MedicineDatabase2 {
    /**
     * Created on the first getInstance call and shared afterwards. The check outside the lock
     * skips synchronization once the field is set.
     */
    private static MedicineDatabase2 instance;
    private SQLiteDatabase database;

    private MedicineDatabase2(){}

    public static MedicineDatabase2 getInstance(){

        if (instance==null){

            synchronized (MedicineDatabase2.class){
                if (instance==null){
                    instance=new MedicineDatabase2();
                }
            }
        }

        return  instance;
    }

    /**
     * If opening throws, the exception is printed and the previous value of database is returned.
     * That value may be null or a closed handle, and the caller's query then fails inside its own
     * try block.
     */
    private SQLiteDatabase openDatabase() {

        try {
            if (database == null || !database.isOpen()) {
                database = SQLiteDatabase.openOrCreateDatabase(new File(StorageUtils.getDBPath(1)), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return database;
    }

    /**
     * Top-level categories come from sort rows with level 1. Each one gets a counted pid, and its
     * level-2 children are fetched with that pid. For example, the third level-1 row read gets pid
     * 10003, and getChildCursor("10003") supplies its sub-categories. Because pid is a counter,
     * the result depends on the order in which the rows come back. If an error occurs part way,
     * the categories built so far stay in the list.
     */
    public List<Category> getGroupCursor() {
        int i=0;
        List<Category> categoryList=new ArrayList<>();
        Category category;
        List<SubCategory> subCategoryList;
        SubCategory subCategory;
        try {
            SQLiteDatabase db=openDatabase();
            Cursor cursor=db.rawQuery("select pid,name,sid from sort where  level=?", new String[]{"1"});

            while(cursor.moveToNext()){

                category=new Category();
                subCategoryList=new ArrayList<SubCategory>();

                category.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
                // group ids are assigned sequentially starting at 10001
                category.setPid(10001+(i++));
                category.setName(cursor.getString(cursor.getColumnIndex("name")));

                Cursor child=getChildCursor(category.getPid()+"");
                while (child.moveToNext()){
                    subCategory=new SubCategory();
                    subCategory.setName(child.getString(cursor.getColumnIndex("name")));
                    subCategory.setSid(child.getInt(child.getColumnIndex("sid")));
                    subCategoryList.add(subCategory);
                }
                child.close();

                category.setChildBeans(subCategoryList);
                categoryList.add(category);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after success or error, closing the shared connection. Later calls reopen it
        // through openDatabase.
        close();
        return categoryList;
    }

    /**
     * Returns null if the query throws. The caller owns the returned cursor and must close it.
     */
    public Cursor getChildCursor(String pid){

        Cursor cursor=null;

        try {
            SQLiteDatabase db=openDatabase();
            cursor=db.rawQuery("select sid,name from sort where level= 2 and pid=?", new String[]{pid});
        }catch (Exception e){
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Lists drugs linked to a sub-category. The relation table maps sid to mid, and the matching
     * medicine rows are sorted by the letter column. Rows with an empty itemname are skipped. The
     * company and attending columns are passed through DataDecoder.decodeValue and prefixed with
     * fixed labels.
     */
    public List<DrugEntry> getMedicateListCursor(String sid) {

        List<DrugEntry> medicineList = new ArrayList<>();

        String medicateName;
        DrugEntry bean;
        Cursor cursor = null;
        try {

            String url = "select mid,itemname,attending,company from medicine where mid in (select mid from relation where sid=?) order by letter";
            SQLiteDatabase db = openDatabase();
            cursor = db.rawQuery(url, new String[]{sid});
            Logger.d("url:"+url+"sid:"+sid);
            while (cursor.moveToNext()) {
                medicateName =cursor.getString(cursor.getColumnIndex("itemname"));
                if(!TextUtils.isEmpty(medicateName)) {
                    bean = new DrugEntry();
                    bean.setName(medicateName);
                    bean.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
                    bean.setCompany("厂家：" + DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("company"))));
                    bean.setAttending("适应证：" + DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("attending"))));
                    medicineList.add(bean);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor on both normal and failed runs. The connection itself is left
            // open.
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return medicineList;
    }

    /**
     * The same pattern is bound to both placeholders, so a match in either itemname or truename is
     * enough. For the keyword "amox" the pattern is %amox%, a substring match. Because this is a
     * LIKE pattern, % or _ in the keyword act as wildcards, and a null keyword becomes the text
     * null inside the pattern.
     */
    public List<DrugEntry> getMedicateListForSearch(String keyword) {
        Cursor cursor = null;
        List<DrugEntry> medicineList = new ArrayList<>();
        DrugEntry bean;
        try {
            SQLiteDatabase db = openDatabase();
            String url = "select mid,itemname,attending,company from medicine where itemname like ? or truename like ?" + " order by letter";
            String pattern = "%" + keyword + "%";

            cursor = db.rawQuery(url, new String[]{pattern, pattern});
            while (cursor.moveToNext()) {
                if( !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("itemname")))){
                    bean = new DrugEntry();
                    bean.setName(cursor.getString(cursor.getColumnIndex("itemname")));
                    bean.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
                    bean.setCompany("厂家：" + DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("company"))));
                    bean.setAttending("适应证：" + DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("attending"))));
                    medicineList.add(bean);
                }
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
     * Passing null as the column list selects every column of the medicine row. When no row
     * matches, reading the columns throws inside the try and an empty DrugDetail is returned. When
     * the query itself throws, detail is still null, so null is returned.
     */
    public DrugDetail getDrugInfo(String mid) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor;
        DrugDetail detail = null;
        try {
            cursor = db.query("medicine", null, "mid=?", new String[]{String.valueOf(mid)}, null, null, null);
            cursor.moveToFirst();
            detail = new DrugDetail();
            fillDrugDetail(cursor, detail);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * Collects drugs that share a company_id as id and name pairs. The name is itemname, followed
     * by truename in parentheses when truename is non-empty. So itemname A with truename B becomes
     * A(B), and with no truename it is just A.
     */
    public ArrayList<SimpleEntry> getRelatedDrug(String companyId) {
        ArrayList<SimpleEntry> drugList = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            cursor = db.rawQuery("select mid,itemname,truename from medicine where company_id=?", new String[]{companyId});

            while (cursor.moveToNext()) {
                SimpleEntry related = new SimpleEntry();
                related.id = cursor.getInt(cursor.getColumnIndex("mid"));
                StringBuilder drugName = new StringBuilder();
                drugName.append(cursor.getString(cursor.getColumnIndex("itemname")));
                String truename = cursor.getString(cursor.getColumnIndex("truename"));
                if (!TextUtils.isEmpty(truename)) {
                    drugName.append("(").append(truename).append(")");
                }
                related.name = drugName.toString();
                drugList.add(related);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return drugList;
    }

    /**
     * Closes only an open connection, so repeated calls do no harm. The instance stays usable
     * because openDatabase reopens the connection on demand.
     */
    public void close(){

        if (database!=null&&database.isOpen()){
            database.close();
        }
    }

    /**
     * Copies one medicine row into the holder by column name, so the column order in the table
     * does not matter. The cursor must already sit on a row. The mid, itemname, truename and
     * company_id columns are copied as stored; all remaining fields go through
     * DataDecoder.decodeValue.
     */
    private static void fillDrugDetail(Cursor cursor,DrugDetail holder) {
        holder.mid=cursor.getString(cursor.getColumnIndex("mid"));
        holder.itemname=cursor.getString(cursor.getColumnIndex("itemname"));
        holder.truename=cursor.getString(cursor.getColumnIndex("truename"));

        // 英文
        holder.english=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("english")));

        // 成分
        holder.composition=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("composition")));

        // 性状
        holder.character=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("character")));

        // 适应症
        holder.attending=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("attending")));
        // 规格
        holder.standard=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("standard")));
        // 用法用量
        holder.usage=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("usage")));

        // 药理作用
        holder.effect=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("effect")));

        // 禁忌
        holder.taboo=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("taboo")));
        // 注意事项
        holder.notes=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("notes")));
        // 孕妇及哺乳期妇女用药
        holder.usage_women=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("usage_women")));
        // 儿童用药
        holder.usage_children=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("usage_children")));
        // 老年用药
        holder.usage_agedness=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("usage_agedness")));
        // 药物相互作用
        holder.interactions=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("interactions")));
        // 药物过量
        holder.overdose=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("overdose")));
        // 药理毒理
        holder.toxicology=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("toxicology")));
        // 药代动力学
        holder.pharmacokinetics=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("pharmacokinetics")));
        // 药物贮藏
        holder.store=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("store")));
        // 包装
        holder.pack=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("pack")));
        // 有效期
        holder.validity=DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("validity")));

        holder.company = DataDecoder.decodeValue(cursor.getString(cursor.getColumnIndex("company")));

        holder.company_id = cursor.getString(cursor.getColumnIndex("company_id"));


    }

}
