package com.drabeto.callrecorder.database;

/**
 * Changing a column string changes the schema. CREATE ... IF NOT EXISTS leaves an existing table
 * as it is, so renamed columns need an upgrade step.
 */
public class RecordDataColumns{
    static final String TABLE_NAME = "record_table";

    /**
     * The value is the real column name; only the constant's spelling differs.
     */
    public static String PHONE_NUMBWE = "phone_number";
    public static String CONTACT_NAME = "contact_name";
    public static String CONTACT_URI = "contact_uri";
    public static String CONTACT_ID = "contact_id";
    public static String RECORD_TYPE = "record_type";
    public static String SESSION_ID = "session_id";
    public static String RECORD_TIME = "record_time";
    public static String RECORD_INTERVAL = "record_interval";
    public static String IS_FEATURED = "is_featured";

    /**
     * is_featured is TEXT, so integers put into it are stored as text. SQLite gives the literal 1
     * in QUERY_FAVORITE the same TEXT affinity, so the comparison still matches. session_id has no
     * unique constraint.
     */
    public static String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY, "
            + PHONE_NUMBWE + " TEXT,"
            + CONTACT_NAME + " TEXT,"
            + CONTACT_URI + " TEXT,"
            + CONTACT_ID + " TEXT,"
            + SESSION_ID + " TEXT,"
            + IS_FEATURED + " TEXT,"
            + RECORD_TIME + " INTEGER DEFAULT 0,"
            + RECORD_INTERVAL + " INTEGER DEFAULT 0,"
            + RECORD_TYPE + " INTEGER DEFAULT 0);";

    /**
     * All list queries return the newest record_time first.
     */
    public static String QUERY_ALL = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + RecordDataColumns.RECORD_TIME + " DESC";

    public static String QUERY_INCALL = "SELECT  * FROM " + TABLE_NAME + " where "+ RECORD_TYPE + " =1 ORDER BY " + RecordDataColumns.RECORD_TIME + " DESC";
    public static String QUERY_OUTCALL = "SELECT  * FROM " + TABLE_NAME + " where "+ RECORD_TYPE +" =0 ORDER BY " + RecordDataColumns.RECORD_TIME + " DESC";
    public static String QUERY_FAVORITE = "SELECT  * FROM " + TABLE_NAME + " where "+ IS_FEATURED +" =1 ORDER BY " + RecordDataColumns.RECORD_TIME + " DESC";
}
