/*
 * Shows one of four fixed prayer layouts, chosen by an index from the launching intent or from
 * saved state, with the prayer text coming entirely from the layout. A parallax scroll view fades
 * the action bar in as its header image scrolls away. The index is saved so recreation shows the
 * same layout.
 */
package com.app.iqube.catholicdevotion.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.ui.views.ParallaxScrollView;
import com.app.iqube.catholicdevotion.utils.Constants;

/**
 * This activity is for viewing prayers like
 * 1. Eucharistic Exposition and Benediction
 * 2. Prayer for spiritual communion
 * 3. An Act for Spiritual Communion
 * 4. Angelus
 */
public class PrayerActivity extends ActionBarActivity {
    ParallaxScrollView mScrollView;
    ImageView banner;
    Drawable mActionBarBackgroundDrawable;
    /**
     * Index of the layout to show: 0 to 3 select a layout, and any other value falls back to the
     * same layout as 0.
     */
    int which = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            // Saved state wins over the intent, so rotation keeps the prayer already on screen.
            which = savedInstanceState.getInt(Constants.EXTRA_SELECTED_INDEX, 0);
        } else {
            which = getIntent().getIntExtra(Constants.EXTRA_SELECTED_INDEX, 0);
        }

        switch (which) {
            case 0:
                setContentView(R.layout.activity_eucharistic_exposition_benediction);
                break;
            case 1:
                setContentView(R.layout.activity_spiritual_communion);
                break;
            case 2:
                setContentView(R.layout.activity_an_act_of_spritual_communion);
                break;
            case 3:
                setContentView(R.layout.activity_angelus);
                break;
            default:
                // An unknown index shows the first prayer rather than leaving the activity without
                // a layout.
                setContentView(R.layout.activity_eucharistic_exposition_benediction);
                break;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mActionBarBackgroundDrawable = getResources().getDrawable(R.drawable.abc_ab_solid_dark_holo);
        // Starts transparent; onScrollChanged raises the alpha as the header leaves view.
        mActionBarBackgroundDrawable.setAlpha(0);
        getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);

        // Every one of the four layouts needs views with these ids, since the callbacks are set on
        // the result without a null check.
        mScrollView = (ParallaxScrollView) findViewById(R.id.layout_container);
        banner = (ImageView) findViewById(R.id.imageview_header);
        mScrollView.setCallbacks(scrollViewCallbacks);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(Constants.EXTRA_SELECTED_INDEX, which);
        super.onSaveInstanceState(outState);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_prayer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private ParallaxScrollView.Callbacks scrollViewCallbacks = new ParallaxScrollView.Callbacks() {
        @Override public void onDownMotionEvent() {
        }

        @Override public void onUpOrCancelMotionEvent() {
        }

        @Override public void onScrollChanged(int scrollY) {
            // Fade in the action bar as the header scrolls out of view
            int headerHeight = (banner.getHeight() - getSupportActionBar().getHeight());
            // Same clamp as the night prayer screen: with a 600 px header and a 150 px bar,
            // scrollY 225 gives ratio 0.5 and alpha 127, and scrolling past 450 keeps the bar
            // fully opaque at 255.
            float ratio = (float) Math.min(Math.max(scrollY, 0), headerHeight) / headerHeight;
            int newAlpha = (int) (ratio * 255);
            mActionBarBackgroundDrawable.setAlpha(newAlpha);
        }
    };
}
