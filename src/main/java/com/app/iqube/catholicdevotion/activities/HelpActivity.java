/*
 * Hosts HelpFragment as the whole content view of the activity.
 */
package com.app.iqube.catholicdevotion.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.app.iqube.catholicdevotion.fragments.HelpFragment;

/**
 * Shows the help FAQ. HelpFragment sets its title on the platform action bar, so this is a plain
 * FragmentActivity under a platform theme (see the manifest).
 */
public class HelpActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a rotation the fragment manager restores the existing HelpFragment, so adding one
        // only on a first start avoids stacking a second copy on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, HelpFragment.getInstance()).commit();
        }
    }
}
