/*
 * Resets the storage singletons between tests by setting each class's static instance field to
 * null through reflection, so the next getInstance builds a fresh one.
 */
package com.ixvivel.agent.core;

import java.lang.reflect.Field;

/** 每个测试用自己的数据库：清掉上个测试留下的单例 */
final class MetricSingletons {

    static void reset() throws Exception {
        for (String name : new String[] { "com.ixvivel.storage.MetricDatabase", "com.ixvivel.storage.ErrorInfoDao",
                "com.ixvivel.storage.EventInfoDao", "com.ixvivel.storage.PageInfoDao", "com.ixvivel.storage.BaseInfoDao" }) {
            // Throws if any listed class lacks a field named instance.
            Field f = Class.forName(name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
