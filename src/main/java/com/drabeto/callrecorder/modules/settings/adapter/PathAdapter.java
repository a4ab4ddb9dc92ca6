package com.drabeto.callrecorder.modules.settings.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each folder's title in a framework list row. It keeps the caller's list, so the caller
 * changes that list and calls notifyDataSetChanged.
 */
public class PathAdapter extends BaseAdapter {
    private ArrayList<PathItem> items;

    public PathAdapter(ArrayList<PathItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(items.get(position).title);
        return convertView;
    }
}
