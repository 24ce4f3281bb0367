/*
 * Checks that CrashHandler, once initialised, turns an uncaught exception into one stored crash
 * record and ends the process with status 1. A SecurityManager intercepts System.exit. The stored
 * records are then read back as a JSON array from the file that ErrorInfoDao.selectAll returns.
 */
package com.ixvivel.agent.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.alibaba.fastjson.JSONArray;
import com.ixvivel.storage.ErrorInfoDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Before
    public void setUp() throws Exception {
        // Clears the storage singletons so the count starts from this test's own database.
        MetricSingletons.reset();
    }

    /** 未捕获的异常变成一条崩溃记录 (栈 + 时间) 存进 ErrorInfoDao，随后进程退出 */
    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionIsStoredAsCrashRecord() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CrashHandler handler = CrashHandler.getInstance();
        handler.init(context);
        final int[] exitStatus = { -1 };
        SecurityManager previous = System.getSecurityManager();
        // Allows every permission except exit; checkExit records the status and throws, so the JVM
        // keeps running for the assertions.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit blocked by test");
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(),
                    new RuntimeException("open case failed", new IllegalStateException("db locked")));
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally so later code can exit normally.
            System.setSecurityManager(previous);
        }
        assertEquals(1, exitStatus[0]);

        ErrorInfoDao dao = ErrorInfoDao.getInstance(context);
        // Polls up to 100 times at 20ms, about 2s, because the record may be written after
        // uncaughtException returns.
        for (int i = 0; i < 100 && dao.count() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, dao.count());
        File file = dao.selectAll();
        JSONArray records = JSONArray.parseArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        String stack = records.getJSONObject(0).getString("stacktrace");
        // The stack text begins with the exception's own toString and carries its cause as a
        // Caused by line.
        assertTrue(stack.startsWith("java.lang.RuntimeException: open case failed"));
        assertTrue(stack.contains("Caused by: java.lang.IllegalStateException: db locked"));
        assertTrue(records.getJSONObject(0).getLongValue("time") > 0);
    }
}
