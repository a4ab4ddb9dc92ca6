package com.drabeto.callrecorder.modules.settings.adapter;

/**
 * The update server's answer: ret is 200 on success and msg the latest version code.
 */
public class VersionBean {
    public int ret;
    public int msg;
}
