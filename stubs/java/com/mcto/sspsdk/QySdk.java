// Stand-in for the iQIYI ad SDK: initialisation and the ad client.
package com.mcto.sspsdk;

import android.content.Context;
import android.util.Log;

public final class QySdk {
    /** The client made by a successful init; null while not initialised. */
    private static QyClient client;

    public interface InitCallBack {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, QySdkConfig config, InitCallBack callBack) {
        String appId = config.getAppId();
        if (appId == null || appId.isEmpty()) {
            callBack.fail(1, "app id is empty");
        } else if (client != null) {
            callBack.fail(2, "already initialised");
        } else {
            client = new QyClient();
            QyCustomMade made = config.getQyCustomMade();
            Log.i("QySdk", "init " + appId + " personal=" + made.getPersonalAdSwitch()
                    + " adx=" + made.getAdxAdSwitch() + " oaid=" + made.getOaid());
            callBack.success();
        }
    }

    public static QyClient getAdClient() {
        return client;
    }
}
