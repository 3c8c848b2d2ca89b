package com.tapsdk.tapad.group.adapter;

import java.util.Map;

/**
 * One loaded ad of a provider, as the mediation layer sees it.
 */
public interface AdapterAdSession {
    void setEventSink(AdapterAdEventSink sink);

    long getPrice();

    Map<String, Object> getMetadata();

    void sendWin(long price, long secondPrice, String winnerAdnName);

    void sendLoss(long winPrice, String winnerAdnName, String winnerAdnId);

    void destroy();

    default boolean isValid() {
        return true;
    }
}
