// Stand-in for the iQIYI ad SDK: the client made by QySdk.init.
package com.mcto.sspsdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class QyClient {
    QyClient() {
    }

    public IQYNative createAdNative(Context context) {
        return new IQYNative(context);
    }

    /** Logs a win or loss notice; nothing is kept. */
    public void notifyBidResult(Map<String, Object> notice) {
        Log.i("QySdk", "bid result " + notice);
    }
}
