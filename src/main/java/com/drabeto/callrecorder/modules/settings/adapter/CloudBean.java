package com.drabeto.callrecorder.modules.settings.adapter;

import com.drabeto.callrecorder.database.RecordBean;

import java.util.List;

/**
 * The record list the sync server keeps for one account (CloudName is the account's email).
 */
public class CloudBean {
    public String CloudName;
    public List<RecordBean> recordBeanList;

    @Override
    public String toString() {
        return "CloudBean{CloudName=" + CloudName + ", records="
                + (recordBeanList == null ? "null" : String.valueOf(recordBeanList.size())) + "}";
    }
}
