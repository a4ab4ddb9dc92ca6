package com.drabeto.callrecorder.database;

/**
 * Carries no data; the type alone signals that stored records changed.
 */
public class RecordDataChangeEvent {

    public RecordDataChangeEvent() {
    }
}
