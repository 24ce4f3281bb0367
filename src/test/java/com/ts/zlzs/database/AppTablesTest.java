/*
 * Exercises three DAOs over the app's own SQLite tables. AreaDao reads areas after
 * CheckAreaInfoService has loaded them, FastReplyDao keeps quick-reply templates per account, and
 * CollectDao keeps collected items with a sync flag. setUp runs before each test: it sets up the
 * shared Logger and takes the Robolectric application as the context from which each DAO singleton
 * is built.
 */
package com.ts.zlzs.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvishew.xlog.LogLevel;
import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.data.ItemRecord;
import com.ts.zlzs.data.Region;
import com.ts.zlzs.data.SyncItem;
import com.ts.zlzs.data.model.IdContent;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.service.CheckAreaInfoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** the app's own tables: areas, quick-reply templates, collections */
@RunWith(RobolectricTestRunner.class)
public class AppTablesTest {

    private Context context;

    @Before
    public void setUp() {
        Logger.init(LogLevel.ALL, "ZLZS", "zlzs", false, "zlzs");
        context = RuntimeEnvironment.getApplication();
    }

    /** CheckAreaInfoService fills t_area from raw/area.json once; AreaDao then gives provinces, cities, districts */
    @Test
    public void areasLoadedFromShippedJson() {
        // Before the service runs, the table is missing. So it is the service that creates and
        // fills it, not the DAO lookup.
        assertFalse(AreaDao.getInstance(context).checkTableExist());
        // create() alone runs the service's onCreate, and no startCommand call is needed for the
        // table to exist afterwards.
        Robolectric.buildService(CheckAreaInfoService.class).create();
        AreaDao dao = AreaDao.getInstance(context);
        assertTrue(dao.checkTableExist());

        List<Region> provinces = dao.getProvinces();
        // The shipped data gives three provinces, and the one at index 2 is 广东省 with short name
        // 广东.
        assertEquals(3, provinces.size());
        assertEquals("广东省", provinces.get(2).getName());
        assertEquals("广东", provinces.get(2).getShort_name());
        // Cities are fetched by the province's id. 广东 has two, and the second has short name 深圳.
        List<Region> cities = dao.getCity(provinces.get(2).getId());
        assertEquals(2, cities.size());
        assertEquals("深圳", cities.get(1).getShort_name());
        assertEquals("东城区", dao.getDistrict(2).get(0).getName());

        // getProviceCity returns provinces with their children filled in; the third again holds
        // two cities.
        List<Region> tree = dao.getProviceCity();
        assertEquals(3, tree.size());
        assertEquals(2, tree.get(2).children.size());
        // Here the city id is passed as a string, whereas getDistrict above takes an int.
        assertEquals("广州市", dao.getCityById("8").getName());
    }

    /** templates are kept per account, replaced by id (quotes kept), and removed */
    @Test
    public void quickRepliesSavedListedReplacedRemoved() {
        FastReplyDao dao = FastReplyDao.getInstance(context);
        // doc1 gets ids 1 and 2 in one batch and doc2 gets id 3. Then id 1 is written again for
        // doc1 with new text.
        dao.addorUpdateUsers(Arrays.asList(reply("1", "请按时服药"), reply("2", "it's fine")), "doc1");
        dao.addorUpdateUser(reply("3", "别的医生"), "doc2");
        dao.addorUpdateUser(reply("1", "请饭后服药"), "doc1");

        // Writing id 1 again replaced the row instead of adding one, so doc1 still has 2
        // templates. Id 2's text, which contains an apostrophe, comes back unchanged.
        List<IdContent> mine = dao.getReplyTempletes("doc1");
        assertEquals(2, mine.size());
        // find matches by id, so these checks do not depend on the order of the rows.
        assertEquals("请饭后服药", find(mine, "1").getContent());
        assertEquals("it's fine", find(mine, "2").getContent());

        dao.removeUser("2", "doc1");
        // Id 3 belongs to doc2, so removing it under doc1 changes nothing. doc1 drops to 1
        // template and doc2 keeps its 1.
        dao.removeUser("3", "doc1");
        assertEquals(1, dao.getReplyTempletes("doc1").size());
        assertEquals(1, dao.getReplyTempletes("doc2").size());
    }

    /** a collected item is found, listed for its type only once synced, and gone after removal */
    @Test
    public void collectedItemSavedFoundRemoved() {
        new File(StorageUtils.getCollectPath()).mkdirs();
        CollectDao dao = CollectDao.getInstance(context);
        // Both items are type 5. Item 21 is saved with synchronous 1 and item 22 with synchronous
        // 2.
        assertTrue(dao.addOneCollect(collect("21", "社区获得性肺炎", 1), "u1"));
        assertTrue(dao.addOneCollect(collect("22", "支气管哮喘", 2), "u1"));

        // isCollect matches on item id, user and type, so the same item is not found under u2.
        assertTrue(dao.isCollect("21", "u1", 5));
        assertFalse(dao.isCollect("21", "u2", 5));
        // Only item 21, with synchronous 1, is listed by type. Item 22, with synchronous 2, is
        // what getNoSynchronousData returns.
        List<ItemRecord> synced = dao.getAllDataByType("u1", 5);
        assertEquals(1, synced.size());
        assertEquals("社区获得性肺炎", synced.get(0).getItemname());
        assertEquals("22", dao.getNoSynchronousData("u1").get(0).getItemid());

        assertTrue(dao.deleteOnCollect("21", "u1"));
        assertFalse(dao.isCollect("21", "u1", 5));
        // After 21 is deleted, u1 still has item 22, so the count by user is 1.
        assertEquals(1, dao.getAllDataByUser("u1").size());
    }

    private static IdContent reply(String id, String content) {
        IdContent reply = new IdContent();
        reply.setId(id);
        reply.setContent(content);
        return reply;
    }

    private static IdContent find(List<IdContent> list, String id) {
        for (IdContent reply : list) {
            if (id.equals(reply.getId())) {
                return reply;
            }
        }
        return null;
    }

    /**
     * Every item built here has type 5, effective 1 and the same dateline; only the id, the name
     * and the sync flag differ between calls.
     */
    private static SyncItem collect(String itemid, String name, int synchronous) {
        SyncItem item = new SyncItem();
        item.setItemid(itemid);
        item.setItemname(name);
        item.setType(5);
        item.setSynchronous(synchronous);
        item.setEffective(1);
        item.setDateline("1700000000000");
        return item;
    }
}
