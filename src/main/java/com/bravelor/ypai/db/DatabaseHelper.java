/*
 * Creates the four tables of the billing database. Two hold per-day logged-in and logged-out watch
 * totals keyed by video id and date; one is an append-only log of failed uploads; one holds a
 * single income task state per day.
 */
package com.bravelor.ypai.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "com.bravelor.ypai.c.a";

    public DatabaseHelper(Context context, String fileName) {
        this(context, fileName, 3);
    }

    public DatabaseHelper(Context context, String fileName, int version) {
        // 数据库版本固定为3, 参数version不使用
        super(context, fileName, null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //计费明细
        String sql = "create table if not exists tb_video_billing_record(" +
                "_id Integer," +
                "type Integer," +
                "duration Integer," +
                "date_str varchar(10)," +
                "time_str varchar(8)," +
                "primary key (_id,date_str))";
        // The composite (_id, date_str) key lets REPLACE keep one row per video per day.
        db.execSQL(sql);
        //未登录用户计费明细
        sql = "create table if not exists tb_video_billing_record_nologin(" +
                "_id Integer," +
                "type Integer," +
                "duration Integer," +
                "date_str varchar(10)," +
                "time_str varchar(8)," +
                "end_time Integer," +
                "primary key (_id,date_str))";
        db.execSQL(sql);
        //上传失败的视频计费
        sql = "create table if not exists tb_video_fail_billing_record(" +
                "_id Integer primary key autoincrement," +
                "video_id Integer," +
                "type Integer," +
                "duration Integer," +
                "end_time Integer," +
                "date_str varchar(10)," +
                "time_str varchar(8))";
        // The autoincrement _id means every insert adds a new row; the video id is stored in
        // video_id.
        db.execSQL(sql);
        //每日收益任务状态
        sql = "create table if not exists tb_income_task_state(" +
                "date_str varchar(10) primary key," +
                "state Integer)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading only reruns onCreate. Every statement uses "create table if not exists", so
        // missing tables are added but tables that already exist keep their old columns.
        onCreate(db);
    }
}
