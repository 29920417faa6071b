package com.amplitude.android.engagement;

import android.app.Activity;

/** Tells which activity is in front, and who wants to hear when it changes. */
public interface ActivityMonitor {
    Activity getActivity();

    void subscribe(ActivityMonitorListener listener);

    void unsubscribe(ActivityMonitorListener listener);
}
