// Stand-in for the iQIYI ad SDK: compliance data of a download ad.
package com.mcto.sspsdk;

import java.util.Map;

public interface IQyAppComplianceInfo {
    String getAppName();

    Map<String, String> getAllInfoKV();
}
