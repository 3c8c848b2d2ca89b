// Stand-in for the GDT ad SDK: init and the manager that holds the app id.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    private static IGDTAdManager manager;

    public static void init(Context context, String appId) {
        manager = new Manager(appId);
    }

    public static IGDTAdManager getGDTAdManger() {
        return manager;
    }

    private static final class Manager implements IGDTAdManager {
        /** The only String field, so reflection finds it. */
        private final String appId;

        Manager(String appId) {
            this.appId = appId;
        }
    }
}
