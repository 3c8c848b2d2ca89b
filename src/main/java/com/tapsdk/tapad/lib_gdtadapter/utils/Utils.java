/*
 * Builds the key-value maps used to report a bidding win or loss, and reads a media app id from
 * the GDTAdSdk manager by reflection. The map builders share only the bidder-name constant;
 * getOldAppId returns an empty string when no manager exists.
 */
package com.tapsdk.tapad.lib_gdtadapter.utils;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.IGDTAdManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Utils {

  // bidder
  private static final String GDT_BIDDER_NAME = "GDT";

  /**
   * 构建上报win的参数PB
   *
   * @param loseFirstPrice 最高出价
   * @param winPrice       胜利价格
   * @return 上报的参数PB
   */
  public static Map<String, Object> getWinMap(long loseFirstPrice, long winPrice) {

    // The first parameter is the highest losing price; e.g. getWinMap(80, 100) gives
    // expectCostPrice=100 and highestLossPrice=80.
    Map<String, Object> winMap = new HashMap<>();
    winMap.put("expectCostPrice", winPrice);
    winMap.put("highestLossPrice", loseFirstPrice);

    return winMap;
  }

  /**
   * 构建上报lose的参数PB
   *
   * @param winPrice 获胜的价格
   * @param adnName  获胜的联盟
   * @return 上报loss的参数PB
   */
  public static Map<String, Object> getLossMap(long winPrice, String adnName, String pbName) {

    Map<String, Object> lossMap = new HashMap<>();
    lossMap.put("winPrice", winPrice);

    // 竞败原因
    int lossReason;

    // 竞败对手
    int winnerAdnId; // 竞败AdnId

    lossReason = 1; // 价格更低
    // Calling equals on the constant makes a null pbName yield 2 instead of throwing; "GDT" yields
    // 1, and lossReason is always 1.
    winnerAdnId = GDT_BIDDER_NAME.equals(pbName) ? 1 : 2;

    lossMap.put(
        "lossReason",
        lossReason);
    lossMap.put(
        "adnId",
        winnerAdnId);

    return lossMap;
  }

  /**
   * 通过反射获取优量汇 appId
   *
   * @return appId
   */
  public static String getOldAppId() {
    String appId = "";
    IGDTAdManager adManger = GDTAdSdk.getGDTAdManger();
    if (adManger == null) {
      return appId;
    }
    Class<?> clz = adManger.getClass();
    Field[] fields = clz.getDeclaredFields();
    // Takes the first readable String field of length 10; getDeclaredFields has no fixed order, so
    // with several such fields the pick can vary.
    for (Field field : fields) {
      try {
        field.setAccessible(true);
        Object value = field.get(adManger);
        if (value instanceof String) {
          if (((String) value).length() == 10) {
            // 优量汇media id 每一个appId都是10位
            appId = (String) value;
            break;
          }
        }
      } catch (Exception ignored) {
      }
    }
    return appId;
  }
}
