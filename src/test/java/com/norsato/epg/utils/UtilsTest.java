/*
 * Checks Utils helpers the screens rely on: day bounds and time labels in Vietnam time (UTC+7),
 * Vietnamese number and billing-unit text, JSON and string list helpers, cover sizes per layout,
 * sign-in field checks and the stored password round trip.
 */
package com.norsato.epg.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void daysAreCutAndShownInVietnamTime() throws Exception {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 18:30 UTC on 16/12 is already 01:30 on 17/12 in Vietnam
        Date date = utc.parse("2026-12-16 18:30:00");
        long start = Utils.convertDateToUnixTime(Utils.getStartOfDay(date));
        long end = Utils.convertDateToUnixTime(Utils.getEndOfDay(date));
        // In Vietnam the day starts at 17:00 UTC the evening before, and it ends 86399 s after its
        // start.
        assertEquals(utc.parse("2026-12-16 17:00:00").getTime() / 1000, start);
        assertEquals(start + 24 * 3600 - 1, end);
        // The same instant shows as 01:30 on the next calendar day in Vietnam time.
        assertEquals("01:30", Utils.convertUnixTimeToDateTime(date.getTime() / 1000));
        assertEquals("17/12/2026", Utils.convertUnixTimeToDate(date.getTime() / 1000));

        // "12:00Z" is 19:00 at +07:00, while the end, already at +07:00, stays 20:30.
        assertEquals("19:00 - 20:30 16/12/2026",
                Utils.convertDateToString("2026-12-16T12:00:00Z", "2026-12-16T20:30:00+07:00"));
        // A start that is not an ISO date-time yields an empty string and no exception.
        assertEquals("", Utils.convertDateToString("16/12/2026", "2026-12-16T20:30:00+07:00"));
    }

    @Test
    public void pricesAndBillingUnitsReadInVietnamese() {
        // Thousands are separated by dots, and numbers under 1000 have no separator.
        assertEquals("1.500.000", Utils.formatNumber(1500000));
        assertEquals("500", Utils.formatNumber(500));
        // The match ignores case and takes "days" as well as a singular form; a unit it does not
        // know is returned unchanged.
        assertEquals("tháng", Utils.convertEnglishToVietnameseTimeUnit("MONTH"));
        assertEquals("ngày", Utils.convertEnglishToVietnameseTimeUnit("days"));
        assertEquals("quarter", Utils.convertEnglishToVietnameseTimeUnit("quarter"));
    }

    @Test
    public void filterListsAndRecentlyWatchedEntries() throws Exception {
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("a1", "b2"));
        // The quoted output parses as a JSON array of the original strings.
        JSONArray in = new JSONArray(String.valueOf(Utils.insertQuoteArray(ids)));
        assertEquals("b2", in.getString(1));

        // the third "/" ends "scheme://host"
        String image = "http://img.example/programmes/news.jpg";
        assertEquals("http://img.example", image.substring(0, Utils.getCharPosition(image, '/').get(2)));

        JSONArray watched = new JSONArray("[{\"cId\":\"old\",\"ts\":100},{\"cId\":\"new\",\"ts\":300},{\"cId\":\"mid\",\"ts\":200}]");
        // Sorts by "ts" in descending order, so the order becomes 300, 200, 100, newest first.
        JSONArray sorted = Utils.sortJsonArray(watched);
        assertEquals("new", sorted.getJSONObject(0).getString("cId"));
        assertEquals("old", sorted.getJSONObject(2).getString("cId"));
        // Removing index 1 drops "mid" and leaves "new" then "old".
        JSONArray removed = Utils.removeJSONArray(sorted, 1);
        assertEquals(2, removed.length());
        assertEquals("old", removed.getJSONObject(1).getString("cId"));
    }

    @Test
    public void coversArePostersOrWideByLayout() {
        // upright phone: 3 posters a row at 326x490; catch-up: 2 wide covers at 762x490
        assertEquals(Arrays.asList(360, 541), Utils.getDimenCover(1080, 1920, 0, false, false));
        // 1080 / 2 = 540 wide, and 540 * 490 / 762 = 347.2 is cut to 347.
        assertEquals(Arrays.asList(540, 347), Utils.getDimenCover(1080, 1920, 0, true, false));
        assertEquals(Arrays.asList(360, 541), Utils.getDimenCover(1080, 1920, 1, true, false));
        // With a width of 1920, 1920 / 3 = 640, and 640 * 490 / 762 = 411.5 is cut to 411.
        assertEquals(Arrays.asList(640, 411), Utils.getDimenCover(1920, 1080, 2, false, true));
    }

    @Test
    public void signInFieldsAndStoredPassword() {
        assertTrue(Utils.isValidEmail("an@example.com"));
        assertFalse(Utils.isValidEmail("an@"));
        // Accepts a ten-digit number starting with 0 and the +84 form of it, and rejects a short
        // number.
        assertTrue(Utils.isValidCellPhone("0912345678"));
        assertTrue(Utils.isValidCellPhone("+84912345678"));
        assertFalse(Utils.isValidCellPhone("12345"));

        // The stored form must not contain the plain text, and decrypt must give back the exact
        // string, Vietnamese letters included.
        String stored = Utils.encrypt("mật khẩu");
        assertFalse(stored.contains("mật"));
        assertEquals("mật khẩu", Utils.decrypt(stored));
    }
}
