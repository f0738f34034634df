/*
 * Builds the drawer from the nav_sections string array and sends each tap through selectItem. That
 * method either swaps the content fragment and sets the action bar title to the row's label, or,
 * for the last row, starts carrier billing with the stored user. The position number ties three
 * things together: the order of nav_sections, the case labels in selectItem and the
 * EXTRA_SELECTED_INDEX value that other screens send. SectionListFragment is the small list shown
 * for monthly messages and prayers; it turns a row tap into an activity start.
 */
package com.app.iqube.catholicdevotion.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.fragments.BookmarksListFragment;
import com.app.iqube.catholicdevotion.fragments.DailyDevotionsListFragment;
import com.app.iqube.catholicdevotion.fragments.FragmentMakePayment;
import com.app.iqube.catholicdevotion.fragments.NewsUpdateFragment;
import com.app.iqube.catholicdevotion.fragments.SettingsFrag;
import com.app.iqube.catholicdevotion.utils.AppPreferences;
import com.app.iqube.catholicdevotion.utils.Constants;

/**
 * The hub: a navigation drawer over a content frame. Its sections are, in order, devotions,
 * bookmarks, news, monthly messages, settings, prayers, make payment and pay by mobile; the last
 * one starts the carrier billing flow of BaseMtnPayActivity.
 */
public class MainActivity extends BaseMtnPayActivity {
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    String[] mSections;
    /**
     * Progress dialog handed to prepareOrder when the pay-by-mobile row is chosen.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dialog = new ProgressDialog(this);

        mSections = getResources().getStringArray(R.array.nav_sections);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_activated_1, mSections));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // The home arrow here opens and closes the drawer rather than navigating up; see
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager has already restored the content fragment, so a
        // section is chosen only on a first start; the intent extra picks it, devotions by
        // default.
        if (savedInstanceState == null) {
            selectItem(getIntent().getIntExtra(Constants.EXTRA_SELECTED_INDEX, Constants.FRAG_DEVOTIONS));
        }
    }

    /**
     * Positions must follow the order of nav_sections, because the title is taken from
     * mSections[position]. A position with no case leaves fragment null, so the content and title
     * stay as they were while the row is still checked and the drawer still closes.
     */
    public void selectItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case Constants.FRAG_DEVOTIONS:
                fragment = DailyDevotionsListFragment.getInstance();
                break;
            case 1:
                fragment = BookmarksListFragment.getInstance();
                break;
            case 2:
                fragment = NewsUpdateFragment.getInstance();
                break;
            case Constants.FRAG_MESSAGES:
                // Positions match MESSAGE_EDITORIAL, MESSAGE_REFLECTION and MESSAGE_FAITH.
                fragment = SectionListFragment.getInstance(R.array.monthly_messages,
                        MonthlyMessageActivity.class, Constants.EXTRA_WHICH_MESSAGE);
                break;
            case Constants.FRAG_SETTINGS:
                fragment = SettingsFrag.getInstance();
                break;
            case 5:
                fragment = SectionListFragment.getInstance(R.array.prayers,
                        PrayerActivity.class, Constants.EXTRA_SELECTED_INDEX);
                break;
            case 6:
                fragment = FragmentMakePayment.getInstance();
                break;
            // No fragment is made here, so the current content and title stay; prepareOrder runs
            // with the user read from AppPreferences and the shared dialog.
            case 7:
                prepareOrder(this, dialog, new AppPreferences().getUser());
                break;
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment).commit();
            getSupportActionBar().setTitle(mSections[position]);
        }
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the home press by toggling the drawer, so the superclass never receives it.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                mDrawerLayout.openDrawer(mDrawerList);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A short list whose rows open one screen, passing the row's position under the given extra.
     */
    public static class SectionListFragment extends ListFragment {

        /**
         * The target is stored by class name and rebuilt with setClassName. That keeps everything
         * in the arguments Bundle, which the system saves and restores with the fragment.
         */
        static SectionListFragment getInstance(int itemsRes, Class<?> target, String extra) {
            SectionListFragment frag = new SectionListFragment();
            Bundle args = new Bundle();
            args.putInt("items", itemsRes);
            args.putString("target", target.getName());
            args.putString("extra", extra);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                    getResources().getStringArray(getArguments().getInt("items"))));
        }

        /**
         * The row's position becomes the value of the extra; for example, the third prayers row
         * starts PrayerActivity with EXTRA_SELECTED_INDEX set to 2.
         */
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            Intent intent = new Intent();
            intent.setClassName(getActivity(), getArguments().getString("target"));
            intent.putExtra(getArguments().getString("extra"), position);
            startActivity(intent);
        }
    }
}
