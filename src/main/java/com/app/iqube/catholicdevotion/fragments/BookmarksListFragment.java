/*
 * Shows saved bookmarks of several prayer and reading types in one list, and opens the matching
 * screen when one is tapped. The adapter is created in onCreate and refilled from BookmarkPrefs in
 * every onResume, so the list reflects the stored bookmarks each time the fragment comes back. A
 * tap converts the clicked item to a string with an AppUtils helper and starts the activity for
 * its type. A long press opens a context menu whose delete removes the bookmark from storage and
 * then from the adapter.
 */
package com.app.iqube.catholicdevotion.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.activities.CatholicApp;
import com.app.iqube.catholicdevotion.activities.EveningPrayerActivity;
import com.app.iqube.catholicdevotion.activities.MassActivity;
import com.app.iqube.catholicdevotion.activities.MiddayPrayerActivity;
import com.app.iqube.catholicdevotion.activities.MorningPrayerActivity;
import com.app.iqube.catholicdevotion.activities.NightPrayerActivity;
import com.app.iqube.catholicdevotion.entities.DailyReading;
import com.app.iqube.catholicdevotion.entities.EveningPrayer;
import com.app.iqube.catholicdevotion.entities.MiddayPrayer;
import com.app.iqube.catholicdevotion.entities.MorningPrayer;
import com.app.iqube.catholicdevotion.entities.NightPrayer;
import com.app.iqube.catholicdevotion.ui.adapters.BookmarkListAdapter;
import com.app.iqube.catholicdevotion.utils.AppUtils;
import com.app.iqube.catholicdevotion.utils.BookmarkPrefs;

public class BookmarksListFragment extends Fragment {
    /**
     * Created once in onCreate and kept across view recreations. onCreateView attaches it, and
     * onResume replaces its items.
     */
    BookmarkListAdapter adapter;

    /**
     * Id of the only context menu entry, matched in onContextItemSelected.
     */
    final static int MENU_DELETE_BOOKMARK = 1;

    public static BookmarksListFragment getInstance() {
        BookmarksListFragment frag = new BookmarksListFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any view exists so that onCreateView can attach it. Its items are loaded
        // later, in onResume.
        adapter = new BookmarkListAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_bookmarks_list, container, false);
        ListView lv = (ListView) view.findViewById(R.id.listview_bookmarks);

        RelativeLayout emptyView = (RelativeLayout) view.findViewById(R.id.layout_empty_list);
        TextView emptyText = (TextView) view.findViewById(R.id.textview_empty_text);
        ImageView emptyIcon = (ImageView) view.findViewById(R.id.imageview_empty_icon);

        // Sets the empty layout's text and icon. The ListView switches to that layout whenever the
        // adapter holds no items, for example after the last bookmark is deleted.
        emptyText.setText("Bookmarks list is empty");
        emptyIcon.setImageResource(R.drawable.empty);

        // Set up ListView
        lv.setEmptyView(emptyView);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch is by runtime type, and a tap on an item that matches none of the five
                // classes does nothing.
                Object obj = adapter.getItem(position);
                if (obj instanceof DailyReading) {
                    Intent intent = new Intent(CatholicApp.getAppContext(), MassActivity.class);
                    // The bookmark is passed as a string under the key extra_data, built with the
                    // AppUtils converter for its type.
                    intent.putExtra("extra_data", AppUtils.massToString((DailyReading) obj));
                    // With FLAG_ACTIVITY_CLEAR_TOP, if MassActivity is already in the task, the
                    // activities above it are closed instead of a second copy being stacked on
                    // top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                } else if (obj instanceof MorningPrayer) {
                    Intent intent = new Intent(CatholicApp.getAppContext(), MorningPrayerActivity.class);
                    intent.putExtra("extra_data", AppUtils.morningPrayerToString((MorningPrayer) obj));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                } else if (obj instanceof MiddayPrayer) {
                    Intent intent = new Intent(CatholicApp.getAppContext(), MiddayPrayerActivity.class);
                    intent.putExtra("extra_data", AppUtils.middayPrayerToString((MiddayPrayer) obj));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                } else if (obj instanceof EveningPrayer) {
                    Intent intent = new Intent(CatholicApp.getAppContext(), EveningPrayerActivity.class);
                    intent.putExtra("extra_data", AppUtils.eveningPrayerToString((EveningPrayer) obj));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                } else if (obj instanceof NightPrayer) {
                    Intent intent = new Intent(CatholicApp.getAppContext(), NightPrayerActivity.class);
                    intent.putExtra("extra_data", AppUtils.nightPrayerToString((NightPrayer) obj));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                }
            }
        });
        // Registering the ListView makes a long press on a row open the context menu built in
        // onCreateContextMenu.
        registerForContextMenu(lv);

        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Delete bookmark?");
        menu.add(0, MENU_DELETE_BOOKMARK, 0, "Delete");

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case MENU_DELETE_BOOKMARK:
                // Because the menu comes from a registered ListView, its menu info is an
                // AdapterContextMenuInfo, and its position is the index of the long-pressed row.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

                // Remove bookmark from preference
                boolean deleted = new BookmarkPrefs().removeBookmark(adapter.getItem(info.position));

                // If bookmark is deleted, remove it from ListView
                if (deleted) adapter.remove(info.position);
                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new BookmarkPrefs is read on every resume, so bookmarks added or removed on other
        // screens show up when the user returns here.
        adapter.setItems(new BookmarkPrefs().getBookmarks());
    }
}
