/*
 * Prayer screen with a header banner inside a parallax scroll view; the action bar background
 * starts fully transparent and turns opaque as the banner scrolls away. Up navigation returns to
 * MainActivity with the devotions section selected.
 */
package com.app.iqube.catholicdevotion.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.ImageView;

import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.ui.views.ParallaxScrollView;
import com.app.iqube.catholicdevotion.utils.Constants;

public class ThreeOClockPrayerActivity extends BaseCardPayActivity {

    ParallaxScrollView mScrollView;
    Drawable mActionBarBackgroundDrawable;
    ImageView banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_three_o_clock_prayer);

        getSupportActionBar().setTitle(getString(R.string.actionbar_title_three_o_clock_prayer));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mActionBarBackgroundDrawable = getResources().getDrawable(R.drawable.abc_ab_solid_dark_holo);
        // Starts transparent so the banner shows through; the scroll callback raises the alpha on
        // this same drawable instance.
        mActionBarBackgroundDrawable.setAlpha(0);
        getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);

        mScrollView = (ParallaxScrollView) findViewById(R.id.layout_three_o_clock_prayer_container);
        banner = (ImageView) findViewById(R.id.imageview_header);
        mScrollView.setCallbacks(scrollViewCallbacks);
    }

    private ParallaxScrollView.Callbacks scrollViewCallbacks = new ParallaxScrollView.Callbacks() {
        @Override
        public void onScrollChanged(int scrollY) {
            // Fade in the action bar background as the banner scrolls out of view

            final int headerHeight = banner.getHeight() - getSupportActionBar().getHeight();
            // The scroll offset is clamped to [0, headerHeight] and then scaled to 0–255. E.g. a
            // 400 px banner under a 100 px bar gives headerHeight 300, so scrollY 150 yields ratio
            // 0.5 and alpha 127, and any scrollY of 300 or more yields 255.
            final float ratio = (float) Math.min(Math.max(scrollY, 0), headerHeight) / headerHeight;
            final int newAlpha = (int) (ratio * 255);
            mActionBarBackgroundDrawable.setAlpha(newAlpha);
        }

        @Override
        public void onDownMotionEvent() {
        }

        @Override
        public void onUpOrCancelMotionEvent() {
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up always returns to MainActivity with the devotions list selected. navigateUpTo
                // also finishes this activity.
                Intent intent = new Intent(this, MainActivity.class);
                // Tells MainActivity which section to show on return.
                intent.putExtra(Constants.EXTRA_SELECTED_INDEX, Constants.FRAG_DEVOTIONS);
                NavUtils.navigateUpTo(this, intent);
            }
        }
        // The home case has no break or return, so after navigating up the superclass result is
        // still returned.
        return super.onOptionsItemSelected(item);
    }
}
