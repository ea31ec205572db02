/*
 * Stores and queries traffic rows in SQLite through one shared DatebaceHelper. getInstance lazily
 * builds the helper from the application context and returns the same eagerly created instance
 * every time. xclose closes the helper and sets it to null, so getInstance must run again before
 * any other method uses dbHelper. Each add and find method works on a new Thread and returns at
 * once, so rows may not be written yet when it returns, and query results reach the Callback on
 * that worker thread. Overall totals go to the record table and per-name totals to record_app.
 */
package com.melmevo.liuliang.liuliang;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.melmevo.function.message.XLog;

import java.util.Date;
import java.util.List;

public class RecordDatebaceService {
    private static DatebaceHelper dbHelper = null;

    private static RecordDatebaceService myRecordDatebaceService = new RecordDatebaceService();

    /**
     * Synchronized so that two threads cannot both see a null helper and each create one.
     */
    public static synchronized RecordDatebaceService getInstance(Context context){
        if(dbHelper == null)
            dbHelper = new DatebaceHelper(context.getApplicationContext());
        return myRecordDatebaceService;
    }

    public static synchronized void xclose(){
        if(dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    public void addRecord(final Callback cb,final long all,final long gprs){
        new Thread(){
            public void run(){
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues v = new ContentValues();
                v.put("record_all",all);
                v.put("record_gprs",gprs);
                db.insert("record",null,v);
            }
        }.start();

    }

    public void findRecord(final Callback cb,final Date datestart,final Date datestop){
        new Thread(){
            public void run(){
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String[] columns = {"record_time","record_all","record_gprs"};
                // Both bounds are formatted as zero-padded text with the largest field first. The
                // string comparison in BETWEEN therefore follows time order only if record_time is
                // stored in the same layout. BETWEEN includes both ends.
                String tdatestart = DateFormat.format("yyyy-MM-dd kk:mm:ss",datestart).toString();
                String tdatestop = DateFormat.format("yyyy-MM-dd kk:mm:ss",datestop).toString();
                XLog.xLog("查询的时间段："+tdatestart+"~"+tdatestop);
                String selection = "record_time Between '"+tdatestart+"' and '"+tdatestop+"'";
                String[] selectionArgs = null;


                Cursor c = db.query("record",columns,selection,selectionArgs,null,null,null);
                // The cursor is handed to the callback still open; nothing here closes it.
                cb.onCallback(c);
            }
        }.start();

    }

    public void getAllAppRecord(final Callback cb){
        new Thread(){
            public void run(){
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String[] columns = {"record_time","record_all","record_gprs","record_name"};
                String selection = null;
                String[] selectionArgs = null;
                Cursor c = db.query("record_app",columns,selection,selectionArgs,null,null,null);
                cb.onCallback(c);
            }
        }.start();
    }

    public void addAppRecord(final Callback cb,final List<Model> list){
        new Thread(){
            public void run(){
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // One ContentValues is reused. Every iteration overwrites all three keys before
                // inserting, so no value carries over from the previous Model. An empty list
                // inserts nothing.
                ContentValues v = new ContentValues();
                for(int i=0;i<list.size();i++){
                    Model m = list.get(i);
                    v.put("record_all",m.all);
                    v.put("record_gprs",m.gprs);
                    v.put("record_name",m.name);
                    db.insert("record_app",null,v);
                }
            }
        }.start();
    }

    public void findAppRecord(final Callback cb,final String name,final Date datestart,final Date datestop){
        new Thread(){
            public void run(){
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String[] columns = {"record_time","record_all","record_gprs"};
                String tdatestart = DateFormat.format("yyyy-MM-dd kk:mm:ss",datestart).toString();
                String tdatestop = DateFormat.format("yyyy-MM-dd kk:mm:ss",datestop).toString();
                XLog.xLog("查询的时间段："+tdatestart+"~"+tdatestop);
                String selection = "record_time Between '"+tdatestart+"' and '"+tdatestop+"' and record_name = ?";
                // The name is bound as a ? argument; String.valueOf turns a null name into the
                // text "null".
                String[] selectionArgs = {String.valueOf(name)};
                Cursor c = db.query("record_app",columns,selection,selectionArgs,null,null,null);
                cb.onCallback(c);
            }
        }.start();
    }

    public void getAllRecord(final Callback cb){
        new Thread(){
            public void run(){
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String[] columns = {"record_time","record_all","record_gprs"};
                String selection = null;
                String[] selectionArgs = null;
                Cursor c = db.query("record",columns,selection,selectionArgs,null,null,null);
                cb.onCallback(c);
            }
        }.start();
    }

    public static void delete(Context context){
        // With a helper present, the mytable_liuliang table is dropped and recreated empty.
        // Otherwise only the helper is created and no table is touched.
        if(dbHelper != null){
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.execSQL("DROP TABLE IF EXISTS mytable_liuliang");
            db.execSQL("CREATE TABLE mytable_liuliang (_id integer primary key autoincrement,time_year integer,time_month integer,time_day integer,time_hour integer,time_minutes integer,send integer, receive integer)");
        }else{
            getInstance(context);
        }
    }


    /**
     * Receives query results on the worker thread that ran the query, not on the caller's thread.
     */
    public interface Callback{
        public void onCallback(Cursor c);
    }

    /**
     * One per-name row for addAppRecord: all and gprs go to record_all and record_gprs, and name
     * goes to record_name.
     */
    public static class Model{
        public long all = 0;
        public long gprs = 0;
        String name;
        public Model(long all, long gprs,String name) {
            this.all = all;
            this.gprs = gprs;
            this.name = name;
        }
    }
}
