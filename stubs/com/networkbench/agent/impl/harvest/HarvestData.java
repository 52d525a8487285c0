package com.networkbench.agent.impl.harvest;

import com.networkbench.agent.impl.c.b.a;

import java.util.ArrayList;

/**
 * Stand-in for the Tingyun APM agent's store of what it sends to its server: the start-up records.
 */
public class HarvestData {
    private static final AppStartDatas appStartDatas = new AppStartDatas();

    public static AppStartDatas getAppStartDatas() {
        return appStartDatas;
    }

    public static class AppStartDatas extends ArrayList<a> {
        public synchronized void a(a record) {
            add(record);
        }
    }
}
