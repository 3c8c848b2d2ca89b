/*
 * Builds a bid-result notice map for a win or a loss and passes it to the QySdk ad client's
 * notifyBidResult. Both paths fill the same base keys through notice and then add the winner. When
 * QySdk has no ad client, the notice is dropped without error.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import com.mcto.sspsdk.QyClient;
import com.mcto.sspsdk.QySdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the sessions' bid results to the iQIYI SDK. Nothing is sent while the SDK has no client.
 */
final class IQYBidInfoReporter {

  private IQYBidInfoReporter() {
  }

  static void reportWin(String impressionId, String codeId, int mediaId, long price, String winner) {
    Map<String, Object> notice = notice(impressionId, codeId, mediaId, "win", price);
    notice.put("winner", winner);
    send(notice);
  }

  /**
   * For a loss the price key carries the winning price, and lossReason is added as given.
   */
  static void reportLoss(String impressionId, String codeId, int mediaId, long winPrice,
      String winnerAdnId, int lossReason) {
    Map<String, Object> notice = notice(impressionId, codeId, mediaId, "loss", winPrice);
    notice.put("winner", winnerAdnId);
    notice.put("lossReason", lossReason);
    send(notice);
  }

  /**
   * Base keys shared by both results; result is the literal win or loss.
   */
  private static Map<String, Object> notice(String impressionId, String codeId, int mediaId,
      String result, long price) {
    Map<String, Object> notice = new HashMap<>();
    notice.put("impressionId", impressionId);
    notice.put("codeId", codeId);
    notice.put("mediaId", mediaId);
    notice.put("result", result);
    notice.put("price", price);
    return notice;
  }

  private static void send(Map<String, Object> notice) {
    // Looked up on each send, so a client that appears later is used from then on.
    QyClient client = QySdk.getAdClient();
    if (client != null) {
      client.notifyBidResult(notice);
    }
  }
}
