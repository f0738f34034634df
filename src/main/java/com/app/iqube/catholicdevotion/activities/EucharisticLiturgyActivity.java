/*
 * Displays a fixed layout with an up arrow; pressing up returns to MainActivity with the devotions
 * section preselected.
 */
package com.app.iqube.catholicdevotion.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.app.iqube.catholicdevotion.R;
import com.app.iqube.catholicdevotion.utils.Constants;

/**
 * Shows the Order of Mass, a static text.
 */
public class EucharisticLiturgyActivity extends BaseCardPayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eucharistic_liturgy);
        getSupportActionBar().setTitle(getString(R.string.actionbar_title_eucharistic_liturgy));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The extra matters when MainActivity is created from this intent: its onCreate reads
        // EXTRA_SELECTED_INDEX and opens the devotions section instead of the default choice.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(Constants.EXTRA_SELECTED_INDEX, Constants.FRAG_DEVOTIONS);
            NavUtils.navigateUpTo(this, intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
