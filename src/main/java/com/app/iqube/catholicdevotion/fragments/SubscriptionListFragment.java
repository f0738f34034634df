/*
 * Fragment with a static factory that defines no view or behaviour of its own beyond the base
 * class.
 */
package com.app.iqube.catholicdevotion.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class SubscriptionListFragment extends Fragment {
    public static SubscriptionListFragment getInstance() {
        SubscriptionListFragment frag = new SubscriptionListFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
