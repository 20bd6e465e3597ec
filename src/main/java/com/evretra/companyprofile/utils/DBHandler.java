/*
 * Stores notifications in one table and the about text in another through SQLiteOpenHelper. Every
 * public method opens the database, does one insert, delete or query, and closes it again, so no
 * connection is held between calls. Notifications are added with a generated id but are found and
 * deleted by their time stamp.
 */
package com.evretra.companyprofile.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evretra.companyprofile.retrofit.model.Notifikasi;

import java.util.ArrayList;
import java.util.List;

/**
 * Local database of received notifications and the about text. A notification's time stamp is
 * its key.
 */
public class DBHandler extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on devices that already have the file.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "companyprofile.db";

    private static final String TABLE_NOTIF = "notifikasi";
    private static final String TABLE_ABOUT = "about";

    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_TIME_STAMP = "time_stamp";
    private static final String KEY_ABOUT = "about";

    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The generated id is never read back, so rows are told apart by time stamp alone.
        db.execSQL("CREATE TABLE " + TABLE_NOTIF + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_TITLE + " TEXT, " + KEY_MESSAGE + " TEXT, " + KEY_TIME_STAMP + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ABOUT + " (" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_ABOUT + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops rather than migrates, so all stored notifications and the about text are lost on
        // an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIF);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ABOUT);
        onCreate(db);
    }

    public void addNotif(String title, String message, String at) {
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, title);
        values.put(KEY_MESSAGE, message);
        values.put(KEY_TIME_STAMP, at);

        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_NOTIF, null, values);
        db.close();
    }

    public void deleteNotif(String timeStamp) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row with this time stamp, so two notifications with the same stamp go
        // together; no match deletes nothing.
        db.delete(TABLE_NOTIF, KEY_TIME_STAMP + " = ?", new String[]{timeStamp});
        db.close();
    }

    /**
     * Keeps a single row: each call replaces the stored about text.
     */
    public void addAbout(String about) {
        ContentValues values = new ContentValues();
        // The fixed id 1 makes CONFLICT_REPLACE overwrite the same row each time instead of adding
        // one.
        values.put(KEY_ID, 1);
        values.put(KEY_ABOUT, about);

        SQLiteDatabase db = getWritableDatabase();
        db.insertWithOnConflict(TABLE_ABOUT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * All stored notifications, newest first (time stamp descending).
     */
    public List<Notifikasi> getAllNotif() {
        List<Notifikasi> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // time_stamp is TEXT, so DESC compares strings: "999" sorts above "1000". Stamps of equal
        // length, such as epoch milliseconds, do come out in time order.
        Cursor cursor = db.query(TABLE_NOTIF, new String[]{KEY_TITLE, KEY_MESSAGE, KEY_TIME_STAMP},
                null, null, null, null, KEY_TIME_STAMP + " DESC");
        while (cursor.moveToNext()) {
            // The indexes follow the projection order above: 0 title, 1 message, 2 time stamp.
            list.add(new Notifikasi(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        db.close();
        return list;
    }
}
