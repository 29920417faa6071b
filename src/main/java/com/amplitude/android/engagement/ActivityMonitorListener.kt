/*
 * Declares the callback that ActivityMonitor subscribers receive when the front activity changes.
 */
package com.amplitude.android.engagement

import android.app.Activity

interface ActivityMonitorListener {
    fun onActivityChanged(activity: Activity)
}
