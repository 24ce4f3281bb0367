/*
 * Drives page and click tracking under Robolectric and checks both stores plus the day's action
 * log. One test runs a real activity through ActivityLifecycleHook past the 500ms threshold and
 * posts a click through EventRecord. The other calls PageTracker directly, with no wait between
 * start and end, and expects nothing to be stored.
 */
package com.ixvivel.agent.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;


import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.agent.lifecycle.ActivityLifecycleHook;
import com.ixvivel.analytics.info.AgentInfo;
import com.ixvivel.storage.EventInfoDao;
import com.ixvivel.storage.PageInfoDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        MetricSingletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** 页面停留 (>500ms) 存进 t_page_info，点击事件存进 t_event_info，两者都写进当天的用户行为日志 */
    @Test
    public void pageVisitAndClickAreStored() throws Exception {
        ActivityLifecycleHook hook = new ActivityLifecycleHook();
        // The hook sees the activity's resume and pause; it is unregistered before the reads so no
        // later lifecycle events add records.
        app.registerActivityLifecycleCallbacks(hook);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // 600ms stays above the 500ms threshold, and the duration assertion below expects at least
        // 600.
        Thread.sleep(600);
        // Pausing ends the visit, which is what stores the page record.
        controller.pause();

        new EventRecord(app, "android.app.Activity", "btn_login", "登录", 1, "android.widget.Button").postEventInfo();
        app.unregisterActivityLifecycleCallbacks(hook);

        PageInfoDao pages = PageInfoDao.getInstance(app);
        assertEquals(1, pages.count());
        JSONObject page = JSONArray.parseArray(read(pages.selectAll())).getJSONObject(0);
        assertEquals("android.app.Activity", page.getString("page"));
        assertTrue(page.getLongValue("duration") >= 600);
        // The stored duration must equal end_time minus start_time exactly.
        assertEquals(page.getLongValue("end_time") - page.getLongValue("start_time"), page.getLongValue("duration"));

        EventInfoDao events = EventInfoDao.getInstance(app);
        assertEquals(1, events.count());
        JSONObject event = JSONArray.parseArray(read(events.selectAll())).getJSONObject(0);
        assertEquals("btn_login", event.getString("event_id"));
        assertEquals("android.widget.Button", event.getString("type"));

        // The log path is metricDir, then the package name, then today's formatted date with .log
        // appended.
        String actions = read(new File(PathConfig.metricDir + "/" + app.getPackageName(),
                AgentInfo.getFormatDate(System.currentTimeMillis()) + ".log"));
        // The whole log text is the failure message, so a mismatch shows what was written.
        assertTrue(actions, actions.contains(": 打开 Activity 界面"));
        assertTrue(actions, actions.contains(": 关闭 Activity 界面（停留"));
        assertTrue(actions, actions.contains(": 点击 登录(Button)，id为：btn_login"));
    }

    /** 500ms 以内离开的页面不记 */
    @Test
    public void shortVisitIsNotStored() throws Exception {
        PageTracker tracker = new PageTracker(app);
        // Start and end back to back give a duration far under 500ms.
        tracker.onPageStart("com.ts.zlzs.ui.LoadingActivity");
        tracker.onPageEnd("com.ts.zlzs.ui.LoadingActivity");
        assertEquals(0, PageInfoDao.getInstance(app).count());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
