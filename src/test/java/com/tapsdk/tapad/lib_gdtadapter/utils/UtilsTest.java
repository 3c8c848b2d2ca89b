/*
 * Tests for the bid-result maps that Utils builds and for the app id it reads back after
 * GDTAdSdk.init.
 */
package com.tapsdk.tapad.lib_gdtadapter.utils;

import static org.junit.Assert.assertEquals;

import com.qq.e.comm.managers.GDTAdSdk;

import java.util.Map;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void bidMapsCarryThePricesAndTheWinner() {
        // The first argument becomes highestLossPrice and the second becomes expectCostPrice. Both
        // are stored as Long, so comparing against an int literal would fail.
        Map<String, Object> win = Utils.getWinMap(800, 600);
        assertEquals(600L, win.get("expectCostPrice"));
        assertEquals(800L, win.get("highestLossPrice"));
        Map<String, Object> loss = Utils.getLossMap(900, "Other", "GDT");
        assertEquals(900L, loss.get("winPrice"));
        // adnId is 1 here because the third argument is exactly "GDT". Another casing or null
        // gives 2, as the next test checks.
        assertEquals(1, loss.get("lossReason"));
        assertEquals(1, loss.get("adnId"));
    }

    @Test
    public void lossAdnIdIsTwoUnlessTheWinnerIsExactlyGdt() {
        assertEquals(2, Utils.getLossMap(900, "GDT", "gdt").get("adnId"));
        assertEquals(2, Utils.getLossMap(900, "GDT", null).get("adnId"));
    }

    @Test
    public void appIdIsReadFromTheManagerOnlyWhenItHasTenCharacters() {
        // A 10-character id is handed back unchanged; the 9-character one after it reads as the
        // empty string.
        GDTAdSdk.init(null, "1234567890");
        assertEquals("1234567890", Utils.getOldAppId());
        GDTAdSdk.init(null, "123456789");
        assertEquals("", Utils.getOldAppId());
    }
}
