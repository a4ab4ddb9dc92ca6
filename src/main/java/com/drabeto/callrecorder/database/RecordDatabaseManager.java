package com.drabeto.callrecorder.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabeto.callrecorder.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton wrapper over one shared SQLiteDatabase handle. If opening fails, mDb stays null, reads
 * return null and writes do nothing.
 */
public class RecordDatabaseManager {
    private static RecordDatabaseManager mInstance;
    private Context mContext;
    private RecordDatabaseHelper mHelper;
    private SQLiteDatabase mDb;

    public static RecordDatabaseManager getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new RecordDatabaseManager(context);
        }

        return mInstance;
    }

    public RecordDatabaseManager(Context context) {
        this.mContext = context.getApplicationContext();
        try {
            if(mHelper == null) {
                mHelper = RecordDatabaseHelper.getInstance(mContext);
            }
            if(mDb == null) {
                // Writes also use this handle. SQLiteOpenHelper returns a writable database here
                // unless it can only open read-only.
                mDb = mHelper.getReadableDatabase();
            }
        } catch (Exception e) {
            AppLogger.info("RecordDatabaseManager exception"+e);
        }
    }


    // recordType: 0 = all, 1 = incoming, 2 = outgoing, otherwise favorites; limit -1 means no limit
    public List<RecordBean> getCachedRecordData(int limit, int recordType){
        AppLogger.debug("getCachedRecordData");
        List<RecordBean> result = null;
        // null means the database is unavailable. An empty list means no rows or a failed query.
        if(mDb == null) {

            return null;
        }

            result = new ArrayList<>();

            Cursor cursor = null;
            try {
                if(recordType == 0){
                    cursor = mDb.rawQuery(RecordDataColumns.QUERY_ALL, null);
                }else if(recordType == 1){
                    cursor = mDb.rawQuery(RecordDataColumns.QUERY_INCALL, null);
                } else if(recordType == 2){
                    cursor = mDb.rawQuery(RecordDataColumns.QUERY_OUTCALL, null);
                } else {
                    cursor = mDb.rawQuery(RecordDataColumns.QUERY_FAVORITE, null);
                }

                // The limit is checked only after a row is added. With limit 3 the loop stops
                // after the third row. Any limit other than -1 that is 0 or below never equals the
                // size, so every row is returned.
                if(cursor != null && cursor.getCount() > 0) {
                    AppLogger.info("count > 0");
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()) {
                        RecordBean bean = new RecordBean();
                        bean.phoneNumber = cursor.getString(cursor.getColumnIndex(RecordDataColumns.PHONE_NUMBWE));
                        bean.contactName = cursor.getString(cursor.getColumnIndex(RecordDataColumns.CONTACT_NAME));
                        bean.contactId = cursor.getString(cursor.getColumnIndex(RecordDataColumns.CONTACT_ID));
                        bean.contactDrawableUri = cursor.getString(cursor.getColumnIndex(RecordDataColumns.CONTACT_URI));
                        bean.sessionId = cursor.getString(cursor.getColumnIndex(RecordDataColumns.SESSION_ID));
                        bean.recordType = cursor.getInt(cursor.getColumnIndex(RecordDataColumns.RECORD_TYPE));
                        bean.isFeatured = cursor.getInt(cursor.getColumnIndex(RecordDataColumns.IS_FEATURED));
                        // Read as int, so the long column value is narrowed.
                        bean.recordInterval = cursor.getInt(cursor.getColumnIndex(RecordDataColumns.RECORD_INTERVAL));
                        bean.recordTime = cursor.getLong(cursor.getColumnIndex(RecordDataColumns.RECORD_TIME));
                        result.add(bean);
                        cursor.moveToNext();
                        if(limit != -1 && limit == result.size()) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.info("getCachedRecordData"+e);
            }finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        return result;
    }

    /**
     * Reads every row with no filter or ordering. The limit works as in getCachedRecordData.
     */
    public List<RecordBean> getAllRecordData(int limit){
        AppLogger.debug("getCachedRecordData");
        List<RecordBean> result = null;
        if(mDb == null) {

            return null;
        }

        result = new ArrayList<>();

        Cursor cursor = null;
        try {

            cursor = mDb.query(RecordDataColumns.TABLE_NAME, new String[] {
                    "*"}, null, null, null, null, null, null);

            if(cursor != null && cursor.getCount() > 0) {
                AppLogger.info("count > 0");
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    RecordBean bean = new RecordBean();
                    bean.phoneNumber = cursor.getString(cursor.getColumnIndex(RecordDataColumns.PHONE_NUMBWE));
                    bean.contactName = cursor.getString(cursor.getColumnIndex(RecordDataColumns.CONTACT_NAME));
                    bean.contactDrawableUri = cursor.getString(cursor.getColumnIndex(RecordDataColumns.CONTACT_URI));
                    bean.contactId = cursor.getString(cursor.getColumnIndex(RecordDataColumns.CONTACT_ID));
                    bean.sessionId = cursor.getString(cursor.getColumnIndex(RecordDataColumns.SESSION_ID));
                    bean.recordType = cursor.getInt(cursor.getColumnIndex(RecordDataColumns.RECORD_TYPE));
                    bean.isFeatured = cursor.getInt(cursor.getColumnIndex(RecordDataColumns.IS_FEATURED));
                    bean.recordInterval = cursor.getInt(cursor.getColumnIndex(RecordDataColumns.RECORD_INTERVAL));
                    bean.recordTime = cursor.getLong(cursor.getColumnIndex(RecordDataColumns.RECORD_TIME));
                    result.add(bean);
                    cursor.moveToNext();
                    if(limit != -1 && limit == result.size()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.info("getCachedRecordData"+e);
        }finally {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Each call inserts a new row, even for a sessionId already stored. Errors are logged and
     * swallowed, so the caller cannot tell whether the row was saved.
     */
    public void saveRecordData(RecordBean recordBean) {
        AppLogger.debug("saveRecordData");
        if(mDb == null) {
            AppLogger.debug("db null");
            return;
        }
        try {
            AppLogger.debug("insert 0");
            mDb.beginTransaction();

            ContentValues values = new ContentValues();

            values.put(RecordDataColumns.PHONE_NUMBWE, recordBean.phoneNumber);
            values.put(RecordDataColumns.CONTACT_NAME, recordBean.contactName);
            values.put(RecordDataColumns.CONTACT_ID, recordBean.contactId);
            values.put(RecordDataColumns.CONTACT_URI, recordBean.contactDrawableUri);
            values.put(RecordDataColumns.SESSION_ID, recordBean.sessionId);
            values.put(RecordDataColumns.RECORD_TYPE, recordBean.recordType);
            values.put(RecordDataColumns.IS_FEATURED, recordBean.isFeatured);
            values.put(RecordDataColumns.RECORD_INTERVAL, recordBean.recordInterval);
            values.put(RecordDataColumns.RECORD_TIME, recordBean.recordTime);
            AppLogger.debug("insert");
            mDb.insert(RecordDataColumns.TABLE_NAME, null, values);

            // Without this mark, endTransaction rolls back the insert.
            mDb.setTransactionSuccessful();
            AppLogger.info("insert success");
        } catch (Exception e) {
            AppLogger.info("saveRecordData e" + e);
        }finally {
            try {
                mDb.endTransaction();
            } catch (Exception e) {
                AppLogger.info("endTransaction e"+e);
            }
        }
    }

    /**
     * Deletes every row with this bean's sessionId. Failures are logged, not passed on.
     */
    public void removeRecord(RecordBean recordBean) {
        if(mDb == null) {
            return;
        }
        try {

            mDb.beginTransaction();
            mDb.delete(RecordDataColumns.TABLE_NAME, RecordDataColumns.SESSION_ID + "=?",
                    new String[]{recordBean.sessionId});
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.info(e);
        } finally {
            try {
                mDb.endTransaction();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null if the database is unavailable or the query throws. If no row matches, it
     * returns a RecordBean with all fields unset instead of null. With duplicate sessionIds, the
     * first row returned wins.
     */
    public RecordBean getRecordBySessionId(String sessionId) {
        RecordBean recordBean = null;
        if(mDb == null) {
            return null;
        }
        try {
            recordBean = new RecordBean();
            mDb.beginTransaction();
            Cursor cursor = mDb.query(RecordDataColumns.TABLE_NAME, new String[] {
                    "*"}, RecordDataColumns.SESSION_ID + "=?", new String[] {sessionId}, null, null, null);
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                recordBean.phoneNumber = cursor.getString(cursor.getColumnIndex(RecordDataColumns.PHONE_NUMBWE));
                recordBean.contactName = cursor.getString(cursor.getColumnIndex(RecordDataColumns.CONTACT_NAME));
                recordBean.contactDrawableUri = cursor.getString(cursor.getColumnIndex(RecordDataColumns.CONTACT_URI));
                recordBean.contactId = cursor.getString(cursor.getColumnIndex(RecordDataColumns.CONTACT_ID));
                recordBean.sessionId = cursor.getString(cursor.getColumnIndex(RecordDataColumns.SESSION_ID));
                recordBean.recordType = cursor.getInt(cursor.getColumnIndex(RecordDataColumns.RECORD_TYPE));
                recordBean.isFeatured = cursor.getInt(cursor.getColumnIndex(RecordDataColumns.IS_FEATURED));
                recordBean.recordInterval = cursor.getInt(cursor.getColumnIndex(RecordDataColumns.RECORD_INTERVAL));
                recordBean.recordTime = cursor.getLong(cursor.getColumnIndex(RecordDataColumns.RECORD_TIME));
            }

            if(cursor != null)
                cursor.close();
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.info(e);
            recordBean = null;
        } finally {
            try {
                mDb.endTransaction();
            } catch (Exception e) {
            }
        }
        return recordBean;
    }
    /**
     * Same as removeRecord but keyed by the raw id. It removes all rows sharing it.
     */
    public void removeRecordBySessionId(String sessionId) {
        if(mDb == null) {
            return;
        }
        try {

            mDb.beginTransaction();
            mDb.delete(RecordDataColumns.TABLE_NAME, RecordDataColumns.SESSION_ID + "=?",
                    new String[]{sessionId});
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.info(e);
        } finally {
            try {
                mDb.endTransaction();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets is_featured on every row with this sessionId. QUERY_FAVORITE lists rows whose value is
     * 1.
     */
    public void updateFavoriteData(String sessionId, int favorite) {
        AppLogger.debug("updateStatusByAction");

        if(mDb == null) {
            return;
        }
        try {
            mDb.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(RecordDataColumns.IS_FEATURED, favorite);

            mDb.update(RecordDataColumns.TABLE_NAME, cv, RecordDataColumns.SESSION_ID + "=?",
                    new String[]{sessionId});

            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.info(e);
        } finally {
            // Unlike the delete methods, an exception here is not caught and reaches the caller.
            mDb.endTransaction();
        }
    }


    /**
     * Overwrites contact_name only in stored rows. Matching no row is not an error.
     */
    public void updateNameData(String sessionId, String name) {
        AppLogger.debug("updateStatusByAction");

        if(mDb == null) {
            return;
        }
        try {
            mDb.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(RecordDataColumns.CONTACT_NAME, name);

            mDb.update(RecordDataColumns.TABLE_NAME, cv, RecordDataColumns.SESSION_ID + "=?",
                    new String[]{sessionId});

            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.info(e);
        } finally {
            mDb.endTransaction();
        }
    }
}
