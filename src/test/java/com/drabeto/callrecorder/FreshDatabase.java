/*
 * Resets the record store between Robolectric tests. It closes the helper held in
 * RecordDatabaseHelper's static "sInstance", then clears that field and RecordDatabaseManager's
 * "mInstance", so the next lookup does not reuse an earlier test's objects. Call it before a test
 * touches the store.
 */
package com.drabeto.callrecorder;

import com.drabeto.callrecorder.database.RecordDatabaseHelper;
import com.drabeto.callrecorder.database.RecordDatabaseManager;

import org.robolectric.util.ReflectionHelpers;

/** The record store's singletons outlive a test, while each test has a new app and database. */
public final class FreshDatabase {

    public static void open() {
        RecordDatabaseHelper helper = ReflectionHelpers.getStaticField(RecordDatabaseHelper.class, "sInstance");
        // The field is null when no earlier test opened the store.
        if (helper != null) {
            helper.close();
        }
        ReflectionHelpers.setStaticField(RecordDatabaseManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(RecordDatabaseHelper.class, "sInstance", null);
    }
}
