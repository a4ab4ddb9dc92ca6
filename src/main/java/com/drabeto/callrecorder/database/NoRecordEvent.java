package com.drabeto.callrecorder.database;

/**
 * Carries no data; the type alone is the signal that there are no records.
 */
public class NoRecordEvent {

    public NoRecordEvent() {
    }

}
