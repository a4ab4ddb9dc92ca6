package com.drabeto.callrecorder.database;

/**
 * Fields start as empty strings rather than null.
 */
public class ContactBean {
    public String contactId = "";
    public String contactName = "";
    public String contactDrawableUri = "";


    public ContactBean() {
    }
}
