/*
 * Opens the SQLite database and, on first use only, creates two tables. One holds a row per
 * total-traffic sample and the other a row per app sample, each time-stamped by a column default.
 * The table and column names are public constants so other code can build queries from them. Both
 * tables share the same column names for time, total bytes and mobile bytes.
 */
package com.melmevo.liuliang.liuliang;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatebaceHelper extends SQLiteOpenHelper{
    
	public static final String DatebaceName = "LIULIANGRECORD";
	public static final int VERSION = 1;
	public static final String Record_TableName = "record";
	public static final String Record_Datetime = "record_time";
	public static final String Record_All = "record_all";
	public static final String Record_Gprs = "record_gprs";
	
	public static final String Record_App_TableName = "record_app";
	public static final String Record_App_Datetime = "record_time";
	public static final String Record_App_All = "record_all";
	public static final String Record_App_Gprs = "record_gprs";
	public static final String Record_App_Name = "record_name";


    public DatebaceHelper(Context context) {
        //CursorFactory设置为null,使用默认值
        super(context, DatebaceName, null, VERSION);
    }
    
    
    
    //数据库第一次被创建时onCreate会被调用
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// A row inserted without record_time gets SQLite's datetime('now','localtime') as its
    	// time. The autoincrement id is never reused for new rows.
    	db.execSQL("CREATE TABLE "+Record_TableName+" (id INTEGER PRIMARY KEY autoincrement,"+Record_Datetime+" TimeStamp DEFAULT (datetime('now','localtime'))," +
        		""+Record_All+" INTEGER,"+Record_Gprs+" INTEGER)");
    	// Unlike the total table, this one adds record_name to tie each row to a process name.
    	db.execSQL("CREATE TABLE "+Record_App_TableName+" (id INTEGER PRIMARY KEY autoincrement,"+Record_App_Datetime+" TimeStamp DEFAULT (datetime('now','localtime'))," +
        		""+Record_App_All+" INTEGER,"+Record_App_Gprs+" INTEGER,"+Record_App_Name+" TEXT)");

    }
    
    //如果DATABASE_VERSION值被改为2,系统发现现有数据库版本不同,即会调用onUpgrade
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
  
}
