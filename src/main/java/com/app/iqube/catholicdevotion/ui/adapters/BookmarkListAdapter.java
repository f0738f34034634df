/*
 * Adapts a mixed list of saved readings and prayers for a two-line list, choosing title and date
 * by the runtime type of each item. setItems swaps in the caller's list and remove deletes from
 * that same list; each then refreshes the view.
 */
package com.app.iqube.catholicdevotion.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.iqube.catholicdevotion.entities.DailyReading;
import com.app.iqube.catholicdevotion.entities.EveningPrayer;
import com.app.iqube.catholicdevotion.entities.MiddayPrayer;
import com.app.iqube.catholicdevotion.entities.MorningPrayer;
import com.app.iqube.catholicdevotion.entities.NightPrayer;

import java.util.ArrayList;

/**
 * The bookmarks of all five kinds, each row showing the title and the date it was saved for.
 */
public class BookmarkListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Object> items = new ArrayList<>();

    public BookmarkListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy, so remove also changes the caller's list.
     */
    public void setItems(ArrayList<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        items.remove(position);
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
        // Ids are positions, so they shift after a remove and do not identify a bookmark.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; both texts are set on every call below, so no text from an earlier
        // row remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    android.R.layout.simple_list_item_2, parent, false);
        }
        Object item = items.get(position);
        // Items of any other type leave both strings null, giving a blank row rather than an
        // error.
        String title = null;
        String date = null;
        if (item instanceof DailyReading) {
            title = ((DailyReading) item).getTitle();
            // Readings use their long date description; the three dated prayer kinds use getDate.
            date = ((DailyReading) item).getLongDateDescription();
        } else if (item instanceof MorningPrayer) {
            title = ((MorningPrayer) item).getTitle();
            date = ((MorningPrayer) item).getDate();
        } else if (item instanceof MiddayPrayer) {
            title = ((MiddayPrayer) item).getTitle();
            date = ((MiddayPrayer) item).getDate();
        } else if (item instanceof EveningPrayer) {
            title = ((EveningPrayer) item).getTitle();
            date = ((EveningPrayer) item).getDate();
        } else if (item instanceof NightPrayer) {
            // A NightPrayer row shows only its title; its second line stays empty.
            title = ((NightPrayer) item).getTitle();
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(title);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(date);
        return convertView;
    }
}
