/*
 * Checks UpdateUtils.isNewerVersion and DateUtil's format and parse helpers. The date check
 * includes a round trip through a pattern with Chinese date characters and a null result for text
 * that does not parse.
 */
package com.bravelor.ypai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

public class VersionAndDateTest {

    @Test
    public void newerVersionComparesEachPartAsANumber() {
        assertFalse(UpdateUtils.isNewerVersion("1.1.4"));
        assertFalse(UpdateUtils.isNewerVersion("1.0.10"));
        // 1.1.10 counts as newer while 1.1.4 and 1.0.10 do not, so 10 is read as a number and not
        // compared as text.
        assertTrue(UpdateUtils.isNewerVersion("1.1.10"));
        assertTrue(UpdateUtils.isNewerVersion("1.2"));
        assertFalse(UpdateUtils.isNewerVersion("1.1"));
    }

    @Test
    public void datesFormatAndParse() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.set keeps the current milliseconds, which none of the patterns show.
        calendar.set(2026, Calendar.MARCH, 5, 7, 8, 9);
        Date date = calendar.getTime();
        assertEquals("2026-03-05", DateUtil.format(date, "yyyy-MM-dd"));
        // The one-argument format gives the time of day as HH:mm:ss.
        assertEquals("07:08:09", DateUtil.format(date));
        assertEquals("2026年03月05", DateUtil.formatDate(DateUtil.parseDate("2026年03月05", "yyyy年MM月dd"), "yyyy年MM月dd"));
        assertEquals("2026-03-05", DateUtil.formatDate(date.getTime(), "yyyy-MM-dd"));
        assertNull(DateUtil.parseDate("not a date", "yyyy年MM月dd"));
    }
}
