/*
 * Exercises the billing-record DAO on the database that the application opened for it. Saves to
 * the logged-in and guest tables merge today's durations per video. Rows dated an earlier day are
 * then inserted directly through the DAO's private static db, so the test can check that the
 * readers see only today and that the deletes remove the right rows. It also checks that failure
 * records are kept one per save and covers the daily income-state flag.
 */
package com.bravelor.ypai.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravelor.ypai.bill.VideoBillRecord;
import com.bravelor.ypai.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingRecordDaoTest {

    /** The application opened the DAO; both tables keep today's rows, add up durations and drop older days. */
    @Test
    public void recordsAccumulatePerTableAndOlderDaysAreDeleted() throws Exception {
        // Two saves for video 7 and type 2 merge into one row: 3000 + 2000 = 5000.
        BillingRecordDao.saveRecord(7, 2, 3000);
        BillingRecordDao.saveRecord(7, 2, 2000);
        // The guest table adds up on its own: 400 + 100 = 500, with no effect on the 5000 above.
        BillingRecordDao.saveNoLoginRecord(7, 2, 400);
        BillingRecordDao.saveNoLoginRecord(7, 2, 100);
        assertEquals(5000, BillingRecordDao.findRecord("7").getViewDuration().longValue());
        assertEquals(500, BillingRecordDao.findNoLoginRecord("7").getViewDuration().longValue());
        // A video with no row gives null rather than a zero-duration record.
        assertNull(BillingRecordDao.findRecord("8"));

        // the database that the application opened for the DAO
        Field field = BillingRecordDao.class.getDeclaredField("db");
        // db is a private static field, so it is read reflectively with a null receiver.
        field.setAccessible(true);
        SQLiteDatabase db = (SQLiteDatabase) field.get(null);
        // Each table gets a row dated 2020-01-01, an earlier day that the DAO must ignore when
        // reading and remove when deleting.
        for (String table : new String[]{"tb_video_billing_record", "tb_video_billing_record_nologin"}) {
            ContentValues old = new ContentValues();
            old.put("_id", 9);
            old.put("type", 2);
            old.put("duration", 100);
            old.put("date_str", "2020-01-01");
            old.put("time_str", "10:00:00");
            db.insert(table, null, old);
        }
        // The old guest row is filtered out, leaving only today's row for video 7.
        List<VideoBillRecord> today = BillingRecordDao.getNoLoginRecords();
        assertEquals(1, today.size());
        assertEquals(7, today.get(0).getVideoId().longValue());
        // The logged-in table now holds two rows, but only today's is counted.
        assertEquals(1, BillingRecordDao.countTodayRecords().longValue());

        // Exactly one row goes, the old one, because today's 5000 is still found below.
        assertEquals(1, BillingRecordDao.deleteRecords());
        // Between this call with today's date and the next with null, each removing one row, the
        // guest table is emptied, including today's row for video 7.
        assertEquals(1, BillingRecordDao.deleteNoLoginRecords(DateUtil.format(new Date(), "yyyy-MM-dd")));
        assertEquals(1, BillingRecordDao.deleteNoLoginRecords(null));
        assertNull(BillingRecordDao.findNoLoginRecord("7"));
        assertEquals(5000, BillingRecordDao.findRecord("7").getViewDuration().longValue());

        // Failure records do not merge: two saves for the same video give two rows.
        BillingRecordDao.saveFailRecord(7, 2, 300, 1L);
        BillingRecordDao.saveFailRecord(7, 2, 300, 2L);
        assertEquals(2, BillingRecordDao.getFailRecords().size());
        // The income state reads 0 until a state is saved for today.
        assertEquals(0, BillingRecordDao.getTodayIncomeState());
        BillingRecordDao.saveIncomeState(1);
        assertEquals(1, BillingRecordDao.getTodayIncomeState());
    }
}
