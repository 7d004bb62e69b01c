/*
 * Supplies one tag view per string, a CheckBox when built checkable and a plain TextView
 * otherwise. getView only sets text on a reused or new view, so check state stays with the view.
 */
package com.zaltatro.showguys.framework.widget.tagview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of a TagCloudLayout: one text per tag, shown as a CheckBox when the tags are checkable.
 */
public class TagAdapter extends BaseAdapter {

    protected final Context context;
    protected List<String> items = new ArrayList<>();
    private final boolean checkable;

    public TagAdapter(Context context, boolean checkable) {
        this.context = context;
        this.checkable = checkable;
    }

    public void setData(List<String> data) {
        // A null list becomes an empty one, so getCount never fails. The caller's list is kept by
        // reference. A layout bound to this adapter rebuilds only after notifyDataSetChanged.
        items = data == null ? new ArrayList<String>() : data;
    }

    public void setTags(List<String> tags) {
        setData(tags);
    }

    public List<String> getData() {
        return items;
    }

    public String getTagText(int position) {
        return items.get(position);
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
        TextView view = (TextView) convertView;
        if (view == null) {
            view = checkable ? new CheckBox(context) : new TextView(context);
            // With density 2 this gives 16 px left and right and 8 px top and bottom.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad / 2, pad, pad / 2);
        }
        view.setText(getTagText(position));
        return view;
    }
}
