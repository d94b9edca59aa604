/*
 * Static data access over the ypai.db SQLite file for per-day video billing and a daily income
 * task flag. init must run once before any other method, because every query uses the static db it
 * opens. Rows carry a yyyy-MM-dd date string, so reads take only today's rows, and the delete
 * methods compare with date_str<today, which orders correctly as text. Watched durations for a
 * video accumulate in one row per day in the logged-in and logged-out tables. Failed uploads are
 * appended as separate rows, which BaseActivity resends.
 */
package com.bravelor.ypai.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravelor.ypai.bill.VideoBillRecord;
import com.bravelor.ypai.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillingRecordDao {

    /**
     * Both are set once by init and shared by all query and update methods.
     */
    private static DatabaseHelper helper;
    private static SQLiteDatabase db;

    /**
     * 读取今日收益任务状态, 无记录时返回0
     */
    public static int getTodayIncomeState() {
        // Returns the state of today's row, or 0 if no state was saved today. date_str is the
        // primary key, so there is at most one row.
        String today = DateUtil.format(new Date(),"yyyy-MM-dd");
        Cursor cursor = db.query("tb_income_task_state", null
                ,"date_str=?", new String[] { today }, null, null, null);
        // The loop returns on its first row, closing the cursor first.
        while (cursor.moveToNext()) {
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            closeCursor(cursor);
            return state;
        }
        closeCursor(cursor);
        return 0;
    }

    /**
     * 读取未登录用户今日缓存的某视频计费
     */
    public static VideoBillRecord findNoLoginRecord(String videoId) {
        // Returns null when there is no row for this video today or when any step throws, for
        // example on a videoId that Long.valueOf cannot parse.
        VideoBillRecord record = null;
        try {
            String today = DateUtil.format(new Date(), "yyyy-MM-dd");
            Cursor cursor = db.query("tb_video_billing_record_nologin",null,"_id=? and date_str=?",new String[]{videoId,today},null,null,null);
            while (cursor.moveToNext()) {
                record = new VideoBillRecord();
                record.setVideoId(Long.valueOf(videoId));
                record.setType(cursor.getInt(cursor.getColumnIndex("type")));
                record.setViewDuration(cursor.getLong(cursor.getColumnIndex("duration")));
                record.setViewDate(cursor.getString(cursor.getColumnIndex("date_str")));
                record.setViewTime(cursor.getString(cursor.getColumnIndex("time_str")));
            }
            closeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * 保存今日收益任务状态
     */
    public static void saveIncomeState(int state) {
        String today = DateUtil.format(new Date(), "yyyy-MM-dd");
        // REPLACE on the date_str primary key keeps one state per day, overwriting any earlier
        // save.
        db.execSQL("REPLACE INTO tb_income_task_state(date_str,state) VALUES('" + today + "'," + state + ")");
    }

    /**
     * 缓存计费数据, 时长累加到今日已有记录上
     */
    public static void saveRecord(long videoId, int type, long duration){
        try {
            // Today's stored duration is added before the row keyed by (_id, date_str) is
            // replaced, so durations accumulate: saving 30 and then 45 for one video leaves a row
            // of 75.
            VideoBillRecord recordLocal = BillingRecordDao.findRecord(videoId + "");
            if (recordLocal != null) {
                duration += recordLocal.getViewDuration();
            }
            String today = DateUtil.format(new Date(), "yyyy-MM-dd");
            // time_str takes the current time in DateUtil's default pattern, and type takes the
            // value from the latest save.
            db.execSQL("REPLACE INTO tb_video_billing_record(_id,type,duration,date_str,time_str) VALUES(" +
                    "" + videoId + "," + type + "," + duration + ",'" + today + "','" + DateUtil.format(new Date()) + "')");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存计费上传失败的计费数据
     */
    public static void saveFailRecord(long videoId, int type, long duration, long endTime) {
        try {
            String today = DateUtil.format(new Date(), "yyyy-MM-dd");
            // No lookup here: the table's autoincrement id is the key, so each failed upload
            // becomes a separate row, even for the same video and day.
            db.execSQL("REPLACE INTO tb_video_fail_billing_record(video_id,type,duration,date_str,time_str,end_time) VALUES(" +
                    "" + videoId + "," + type + "," + duration + ",'" + today + "','" + DateUtil.format(new Date()) + "'," + endTime + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化DB
     */
    public synchronized static void init(Context context) {
        // Only the first call opens the database; later calls keep the helper built with the first
        // context.
        if (helper == null) {
            helper = new DatabaseHelper(context, "ypai.db");
            db = helper.getReadableDatabase();
        }
    }

    /**
     * 关闭Cursor
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        cursor.close();
    }

    /**
     * 删除过期的收益任务状态数据
     */
    public synchronized static int deleteExpiredIncomeStates() {
        String today = DateUtil.format(new Date(), "yyyy-MM-dd");
        // Deletes every state row dated before today and returns the number removed.
        return db.delete("tb_income_task_state", "date_str<?", new String[]{today});
    }

    /**
     * 读取今日某视频的计费
     */
    public static VideoBillRecord findRecord(String videoId) {
        VideoBillRecord record = null;
        try {
            String today = DateUtil.format(new Date(), "yyyy-MM-dd");
            // Same lookup as findNoLoginRecord, but against the logged-in table; the (_id,
            // date_str) key allows at most one match.
            Cursor cursor = db.query("tb_video_billing_record",null,"_id=? and date_str=?",new String[]{videoId,today},null,null,null);
            while (cursor.moveToNext()) {
                record = new VideoBillRecord();
                record.setVideoId(Long.valueOf(videoId));
                record.setType(cursor.getInt(cursor.getColumnIndex("type")));
                record.setViewDuration(cursor.getLong(cursor.getColumnIndex("duration")));
                record.setViewDate(cursor.getString(cursor.getColumnIndex("date_str")));
                record.setViewTime(cursor.getString(cursor.getColumnIndex("time_str")));
            }
            closeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * 缓存未登录用户计费
     */
    public static void saveNoLoginRecord(long videoId, int type, long duration) {
        try {
            VideoBillRecord recordLocal = BillingRecordDao.findNoLoginRecord(videoId + "");
            if (recordLocal != null) {
                duration += recordLocal.getViewDuration();
            }
            String today = DateUtil.format(new Date(), "yyyy-MM-dd");
            // Also stamps end_time with the current epoch milliseconds on every save, replacing
            // any earlier value.
            db.execSQL("REPLACE INTO tb_video_billing_record_nologin(_id,type,duration,date_str,time_str,end_time) VALUES(" +
                    "" + videoId + "," + type + "," + duration + ",'" + today + "','" + DateUtil.format(new Date()) + "',"+System.currentTimeMillis()+")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除未登录计费记录, today为null时全部删除, 否则删除today之前的
     */
    public synchronized static int deleteNoLoginRecords(String today) {
        if (today == null) {
            return db.delete("tb_video_billing_record_nologin", null, null);
        }
        return db.delete("tb_video_billing_record_nologin", "date_str<?", new String[]{today});
    }

    /**
     * 读取今日未登录的计费数据列表
     */
    public static List<VideoBillRecord> getNoLoginRecords() {
        // Only today's rows are read. If the read throws, the exception is printed and the rows
        // collected so far are returned, so the list is never null.
        List<VideoBillRecord> records = new ArrayList<>();
        try {
            String today = DateUtil.format(new Date(), "yyyy-MM-dd");
            Cursor cursor = db.query("tb_video_billing_record_nologin", null, "date_str=?", new String[]{today}, null, null, null);
            while (cursor.moveToNext()) {
                VideoBillRecord record = new VideoBillRecord();
                record.setVideoId(cursor.getLong(cursor.getColumnIndex("_id")));
                record.setType(cursor.getInt(cursor.getColumnIndex("type")));
                record.setViewDuration(cursor.getLong(cursor.getColumnIndex("duration")));
                record.setViewDate(cursor.getString(cursor.getColumnIndex("date_str")));
                record.setViewTime(cursor.getString(cursor.getColumnIndex("time_str")));
                record.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
                records.add(record);
            }
            closeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * 删除计费失败的记录, today为null时全部删除, 否则删除today之前的
     */
    public synchronized static int deleteFailRecords(String today) {
        if (today == null) {
            return db.delete("tb_video_fail_billing_record", null, null);
        }
        return db.delete("tb_video_fail_billing_record", "date_str<?", new String[]{today});
    }

    /**
     * Reads today's failed-upload rows, taking the video id from video_id rather than from the
     * table's own _id. If the read throws, the rows read so far are returned.
     */
    public static List<VideoBillRecord> getFailRecords() {
        List<VideoBillRecord> records = new ArrayList<>();
        try {
            String today = DateUtil.format(new Date(), "yyyy-MM-dd");
            Cursor cursor = db.query("tb_video_fail_billing_record", null, "date_str=?", new String[]{today}, null, null, null);
            while (cursor.moveToNext()) {
                VideoBillRecord record = new VideoBillRecord();
                record.setVideoId(cursor.getLong(cursor.getColumnIndex("video_id")));
                record.setType(cursor.getInt(cursor.getColumnIndex("type")));
                record.setViewDuration(cursor.getLong(cursor.getColumnIndex("duration")));
                record.setViewDate(cursor.getString(cursor.getColumnIndex("date_str")));
                record.setViewTime(cursor.getString(cursor.getColumnIndex("time_str")));
                record.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
                records.add(record);
            }
            closeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * 读取今日计费记录数量
     */
    public static Long countTodayRecords() {
        Long count;
        String today = DateUtil.format(new Date(), "yyyy-MM-dd");
        String sql = "select count(*) from tb_video_billing_record where date_str=?";
        // count(*) without GROUP BY always yields exactly one row, so reading column 0 after
        // moveToFirst is valid even when nothing matches, giving 0.
        Cursor cursor = db.rawQuery(sql, new String[]{today});
        //移动到结果集第一行
        cursor.moveToFirst();
        count = cursor.getLong(0);
        closeCursor(cursor);
        return count;
    }

    /**
     * 删除今日之前的计费记录
     */
    public synchronized static int deleteRecords() {
        String today = DateUtil.format(new Date(), "yyyy-MM-dd");
        // Deletes logged-in billing rows dated before today; today's accumulated rows stay.
        return db.delete("tb_video_billing_record", "date_str<?", new String[]{today});
    }

}
