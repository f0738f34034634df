/*
 * Extends ScrollView to pass the vertical scroll offset, and the start and end of each touch, to
 * one registered Callbacks; with none set it behaves as a plain ScrollView.
 */
package com.app.iqube.catholicdevotion.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position and touch gestures, so a screen can fade its
 * action bar in as the header image scrolls away.
 */
public class ParallaxScrollView extends ScrollView {

    public interface Callbacks {
        void onScrollChanged(int scrollY);

        void onDownMotionEvent();

        void onUpOrCancelMotionEvent();
    }

    private Callbacks mCallbacks;

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbacks(Callbacks listener) {
        mCallbacks = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallbacks != null) {
            // Only the top offset t is passed on; horizontal scrolling is not reported.
            mCallbacks.onScrollChanged(t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            // Move events are not forwarded; the listener sees only the start of a touch and its
            // end or cancellation.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mCallbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mCallbacks.onUpOrCancelMotionEvent();
                    break;
            }
        }
        // The callbacks run before the scroll view handles the event, and the result of super is
        // returned, so scrolling itself behaves unchanged.
        return super.onTouchEvent(ev);
    }
}
