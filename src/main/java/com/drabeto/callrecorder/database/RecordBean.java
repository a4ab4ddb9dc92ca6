package com.drabeto.callrecorder.database;

/**
 * Mirrors one row of record_table. sessionId is the key for lookups, deletes and updates.
 */
public class RecordBean {
    public String sessionId;
    public String phoneNumber;
    public String contactName;
    public String contactId;
    public String contactDrawableUri;
    public int recordType;
    public int isFeatured;
    public long recordInterval;
    public long recordTime;

    /**
     * Never written to the database; it only tracks selection in memory.
     */
    public boolean isSelected = false;

    public RecordBean() {
    }
}
