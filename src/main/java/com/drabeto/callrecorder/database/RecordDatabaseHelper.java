package com.drabeto.callrecorder.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

/**
 * One shared instance opens record_data.db at schema version 1.
 */
public class RecordDatabaseHelper extends SQLiteOpenHelper {
    private static RecordDatabaseHelper sInstance;
    private static final String NAME = "record_data.db";
    private static final int VERSION = 1;
    private Context mContext;

    public static RecordDatabaseHelper getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new RecordDatabaseHelper(context);
        }

        return sInstance;
    }

    private RecordDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RecordDataColumns.CREATE);
    }

    /**
     * Empty, so raising VERSION runs no migration. Any schema change must be written here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * True only for mounted, writable external storage. A read-only mount gives false.
     */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
