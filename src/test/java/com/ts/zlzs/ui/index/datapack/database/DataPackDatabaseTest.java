/*
 * Builds small data-pack SQLite files for pack types 2 and 5 at StorageUtils.getDBPath, storing
 * long text columns through DataDecoder.encode. It then reads them back through the
 * MedicineDatabase and WesternDiagnosisDatabase singletons and checks the beans they return. Each
 * test writes and closes its file before calling getInstance, so the reader sees only the rows
 * just written.
 */
package com.ts.zlzs.ui.index.datapack.database;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.elvishew.xlog.LogLevel;
import com.ixvivel.libs.codec.DataDecoder;
import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.drug.Category;
import com.ts.zlzs.drug.DrugDetail;
import com.ts.zlzs.drug.DrugEntry;
import com.ts.zlzs.drug.SimpleEntry;
import com.ts.zlzs.drug.TitleItem;
import com.ts.zlzs.drug.WesternDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** a downloaded data pack (a SQLite file at its StorageUtils path, long texts Base64-coded) read as the screens read it */
@RunWith(RobolectricTestRunner.class)
public class DataPackDatabaseTest {

    @Before
    public void setUp() {
        Logger.init(LogLevel.ALL, "ZLZS", "zlzs", false, "zlzs");
    }

    /**
     * The parent folders are made first because the path may not exist yet. Deleting any earlier
     * file means each pack starts empty.
     */
    private static SQLiteDatabase newPack(int type) {
        File file = new File(StorageUtils.getDBPath(type));
        file.getParentFile().mkdirs();
        file.delete();
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    /**
     * The long text columns are stored encoded here and come back decoded in the checks below.
     */
    private static String enc(String s) {
        return DataDecoder.encode(s);
    }

    /** drug pack: classes with their sub-classes, a sub-class's drugs (unnamed rows left out), one drug's leaflet, a company's drugs */
    @Test
    public void medicinePackGivesClassesDrugListAndLeaflet() {
        SQLiteDatabase db = newPack(2);
        db.execSQL("create table sort (sid integer, pid integer, name text, level integer)");
        // With these rows the reader reports one group, 抗感染药, whose pid reads 59. Its only child
        // is 青霉素类 (sid 11), and 头孢类 under pid 60 is not among its children.
        db.execSQL("insert into sort values (1, 0, '抗感染药', 1), (11, 59, '青霉素类', 2), (12, 60, '头孢类', 2)");
        db.execSQL("create table medicine (mid integer, sid integer, letter text, itemname text, truename text, english text,"
                + " composition text, character text, attending text, standard text, usage text, effect text, taboo text, notes text,"
                + " usage_women text, usage_children text, usage_agedness text, interactions text, overdose text, toxicology text,"
                + " pharmacokinetics text, store text, pack text, validity text, company text, company_id text)");
        // Row 7 has encoded attending, usage and company values. Row 8 is in the same sub-class
        // with an empty itemname, and both rows share company_id 30.
        db.execSQL("insert into medicine (mid, sid, itemname, truename, attending, usage, company, company_id) values"
                + " (7, 11, '阿莫西林胶囊', '阿莫西林', ?, ?, ?, '30'), (8, 11, '', '', '', '', '', '30')",
                new Object[]{enc("敏感菌所致感染"), enc("一次0.5g，每6～8小时1次"), enc("华北制药")});
        // The file is closed before the reader opens it.
        db.close();

        MedicineDatabase pack = MedicineDatabase.getInstance();
        List<Category> groups = pack.getGroupCursor();
        assertEquals(1, groups.size());
        assertEquals("抗感染药", groups.get(0).getName());
        assertEquals(59, groups.get(0).getPid());
        assertEquals(1, groups.get(0).getChildBeans().size());
        assertEquals("青霉素类", groups.get(0).getChildBeans().get(0).getName());
        assertEquals(11, groups.get(0).getChildBeans().get(0).getSid());

        // The sub-class id is passed as a string. Row 8, with its empty name, is left out, leaving
        // one drug.
        List<DrugEntry> drugs = pack.getMedicateListCursor("11");
        assertEquals(1, drugs.size());
        assertEquals("阿莫西林胶囊", drugs.get(0).getName());
        assertEquals(7, drugs.get(0).getMid());
        // The decoded company and indication come back with Chinese labels in front of them.
        assertEquals("厂家：华北制药", drugs.get(0).getCompany());
        assertEquals("适应症：敏感菌所致感染", drugs.get(0).getAttending());

        DrugDetail detail = pack.getDrugInfo("7");
        assertEquals("阿莫西林", detail.truename);
        assertEquals("一次0.5g，每6～8小时1次", detail.usage);
        assertEquals("华北制药", detail.company);
        assertEquals("30", detail.company_id);

        // Looking up by company_id returns both rows 7 and 8, unlike the drug list. Names are
        // formatted as itemname(truename).
        List<SimpleEntry> related = pack.getRelatedDrug("30");
        assertEquals(2, related.size());
        assertEquals("阿莫西林胶囊(阿莫西林)", related.get(0).name);
        pack.close();
    }

    /** western diagnosis pack: classes, a search over Chinese/English/common names, a diagnosis's sections */
    @Test
    public void westernDiagnosisPackGivesClassesSearchAndSections() {
        SQLiteDatabase db = newPack(5);
        db.execSQL("create table sort (sid integer, name text)");
        db.execSQL("insert into sort values (3, '呼吸系统疾病')");
        db.execSQL("create table diagnose (did integer, sid integer, cname text, ename text, othername text, icd text, outline text,"
                + " epidemiology text, cause text, pathogenesis text, performance text, complication text, labcheck text,"
                + " assistcheck text, diagnosis text, differentiate text, treatment text, prognosis text, prevention text)");
        // Row 21 has encoded cause, performance and differentiate values. Row 22 is a second
        // diagnosis in the same class.
        db.execSQL("insert into diagnose (did, sid, cname, ename, othername, cause, performance, differentiate) values"
                + " (21, 3, '社区获得性肺炎', 'community acquired pneumonia', 'CAP', ?, ?, ?), (22, 3, '支气管哮喘', 'asthma', '', '', '', '')",
                new Object[]{enc("肺炎链球菌"), enc("发热、咳嗽"), enc("肺结核")});
        db.close();

        WesternDiagnosisDatabase pack = WesternDiagnosisDatabase.getInstance();
        List<TitleItem> sorts = pack.getSortList();
        assertEquals(1, sorts.size());
        assertEquals(3, sorts.get(0).get_id());
        assertEquals("呼吸系统疾病", sorts.get(0).getTitle());

        // "pneumonia" matches only row 21's English name. The entry carries othername under the
        // 通用名 label in attending and ename under the 英文名 label in company.
        List<DrugEntry> found = pack.getListForSearch("pneumonia");
        assertEquals(1, found.size());
        assertEquals("社区获得性肺炎", found.get(0).getName());
        assertEquals("通用名：CAP", found.get(0).getAttending());
        assertEquals("英文名：community acquired pneumonia", found.get(0).getCompany());

        // The detail returns cause as etiology, performance as clinicalManifestation and
        // differentiate as differentialDiagnosis, each decoded.
        WesternDetail detail = pack.getWesternDiagnosisDetials("21");
        assertEquals("社区获得性肺炎", detail.chineseName);
        assertEquals("CAP", detail.othername);
        assertEquals("肺炎链球菌", detail.etiology);
        assertEquals("发热、咳嗽", detail.clinicalManifestation);
        assertEquals("肺结核", detail.differentialDiagnosis);
    }
}
