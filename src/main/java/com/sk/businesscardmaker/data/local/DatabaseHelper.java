/*
 * Opens the app's one SQLite file through a single shared SQLiteOpenHelper and, when the file is
 * first made, creates the seven tables DesignContentProvider serves. Six of them hold only an
 * autoincrement id; tbl_projects carries the design columns that ProjectDao reads and writes. The
 * constructor is private, so every caller goes through getInstance.
 */
package com.sk.businesscardmaker.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's local SQLite database, served by DesignContentProvider. */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "business_card_maker.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Made lazily by getInstance and then kept for the life of the process.
     */
    private static DatabaseHelper instance;

    /**
     * synchronized so two threads racing on first use cannot build two helpers; keeping the
     * application context means the singleton holds no activity alive.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    private DatabaseHelper(Context context) {
        // A null factory means the default cursor factory; at version 1, onCreate runs only for a
        // database file that does not exist yet.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table but tbl_projects has only its AUTOINCREMENT id, and AUTOINCREMENT is also
        // what makes SQLite keep its counters in sqlite_sequence.
        db.execSQL("CREATE TABLE user_master (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.execSQL("CREATE TABLE tbl_purchase_items (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.execSQL("CREATE TABLE Tbl_sample_master (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.execSQL("CREATE TABLE sync_history (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.execSQL("CREATE TABLE tbl_re_edit (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.execSQL("CREATE TABLE tbl_advertise_master (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        // thumbnail_path is the last export's image; a row without one is a draft.
        db.execSQL("CREATE TABLE tbl_projects (id INTEGER PRIMARY KEY AUTOINCREMENT, project_json TEXT,"
                + " thumbnail_path TEXT, canvas_width INTEGER, canvas_height INTEGER, updated_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
