package com.drabeto.callrecorder.modules.settings.adapter;

/**
 * One folder row of SetPathActivity: the name shown and the folder's full path.
 */
public class PathItem {
    public String title;
    public String path;
}
