/*
 * Keeps a weak handle to the activity of one Application that resumed most recently, and notifies
 * subscribers when a different activity resumes. register hooks this object into that
 * Application's lifecycle callbacks; after that, onActivityResumed and onActivityDestroyed update
 * the handle that getActivity reads. As a singleton, its state is shared by every caller in the
 * process.
 */
package com.amplitude.android.engagement

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tracks the resumed activity of the Application it is registered with, holding it weakly, and tells
 * the subscribers when it changes.
 */
object AmplitudeEngagementActivityMonitor : ActivityMonitor, Application.ActivityLifecycleCallbacks {
    /**
     * Held weakly so the monitor never keeps an activity alive; once the activity is collected,
     * get() returns null.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Copy-on-write so that notifying listeners can iterate while other threads subscribe or
     * unsubscribe.
     */
    private val listeners = CopyOnWriteArrayList<ActivityMonitorListener>()
    private var registeredWith: Application? = null

    /** Registers with the context's Application once; a new Application drops the old one's activity and listeners. */
    @Synchronized
    fun register(context: Context) {
        // A context whose applicationContext is not an Application is ignored without any notice.
        val application = context.applicationContext as? Application ?: return
        if (registeredWith === application) return
        registeredWith?.let {
            it.unregisterActivityLifecycleCallbacks(this)
            activityRef = null
            listeners.clear()
        }
        application.registerActivityLifecycleCallbacks(this)
        registeredWith = application
    }

    override fun getActivity(): Activity? = activityRef?.get()

    override fun subscribe(listener: ActivityMonitorListener) {
        listeners.addIfAbsent(listener)
    }

    override fun unsubscribe(listener: ActivityMonitorListener) {
        listeners.remove(listener)
    }

    override fun onActivityResumed(activity: Activity) {
        // Resuming the same activity again fires no callback, so listeners hear only real changes.
        if (activityRef?.get() === activity) return
        activityRef = WeakReference(activity)
        listeners.forEach { it.onActivityChanged(activity) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The handle is cleared only when the tracked activity itself is destroyed.
        if (activityRef?.get() === activity) activityRef = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
