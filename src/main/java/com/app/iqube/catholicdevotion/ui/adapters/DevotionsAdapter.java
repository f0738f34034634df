/*
 * Feeds a one-line list from a mixed list of Prayer and DailyReading items, showing the title of
 * each.
 */
package com.app.iqube.catholicdevotion.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.iqube.catholicdevotion.entities.DailyReading;
import com.app.iqube.catholicdevotion.entities.Prayer;

import java.util.ArrayList;

/**
 * The devotions list: one row a devotion, showing its title.
 */
public class DevotionsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Object> items = new ArrayList<>();

    public DevotionsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list as given and refreshes the view at once.
     */
    public void setItems(ArrayList<Object> items) {
        this.items = items;
        notifyDataSetChanged();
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
        // Row ids are plain positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    android.R.layout.simple_list_item_1, parent, false);
        }
        Object item = items.get(position);
        // Anything that is not a Prayer is cast to DailyReading, so the list may hold only these
        // two types; any other item throws ClassCastException when its row is drawn.
        String title = item instanceof Prayer ? ((Prayer) item).getTitle()
                : ((DailyReading) item).getTitle();
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(title);
        return convertView;
    }
}
