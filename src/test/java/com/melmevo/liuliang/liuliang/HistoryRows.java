package com.melmevo.liuliang.liuliang;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import java.util.Date;

/** Writes history rows at the times a test gives into the app's own database. */
public class HistoryRows {

    /** A row of the record table, or of record_app when a name is given. */
    public static void add(Context context, long time, long all, long gprs, String name) {
        SQLiteDatabase db = new DatebaceHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("record_time", DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date(time)).toString());
        values.put("record_all", all);
        values.put("record_gprs", gprs);
        if (name != null) {
            values.put("record_name", name);
        }
        db.insert(name == null ? "record" : "record_app", null, values);
        db.close();
    }
}
