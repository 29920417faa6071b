/*
 * Provides the shared base for the Melsadex AdMob mediation adapters: it reports version numbers to
 * AdMob, tags ad settings with mediation context, and looks up an optional publisher listener.
 * Subclasses call addingContextInfos before handing settings on, and
 * setupPublisherListenerIfAvailable with the listener key they received. initialize does no work
 * and never invokes its callback.
 */
package tv.melsadex.adapter.admob

import android.content.Context
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import tv.melsadex.sdk.MelsadexMediationSettings
import tv.melsadex.sdk.mediation.MelsadexAdapterListener
import tv.melsadex.sdk.mediation.MelsadexHelper
import tv.melsadex.sdk.utils.logger.MelsadexLog

/**
 * Base adapter class for Melsadex AdMob mediation
 * This abstract class provides common functionality for all Melsadex ad types
 */
abstract class MelsadexContextAdapter : Adapter() {

    /**
     * Initialize the adapter
     */
    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        configurations: MutableList<MediationConfiguration>
    ) {
        // Nothing to initialize here
    }

    /**
     * Get the Melsadex SDK version information
     */
    override fun getSDKVersionInfo(): VersionInfo {
        // The version string is split on literal dots, so "6.1.0" gives ["6", "1", "0"] and
        // VersionInfo(6, 1, 0); fewer than three parts falls back to 0.0.0, and a non-numeric part
        // makes toInt throw NumberFormatException.
        val versionString = "6.1.0"
        val versionSplit = versionString.split("\\.".toRegex()).toTypedArray()
        return when {
            versionSplit.size >= 3 -> {
                val major = versionSplit[0].toInt()
                val minor = versionSplit[1].toInt()
                val micro = versionSplit[2].toInt()
                VersionInfo(major, minor, micro)
            }
            else -> VersionInfo(0, 0, 0)
        }
    }

    /**
     * Get the adapter version information
     */
    override fun getVersionInfo(): VersionInfo {
        // Parsed the same way as the SDK version; "23.6.0" yields VersionInfo(23, 6, 0), the same
        // value written as mediationVersion in addingContextInfos.
        val versionString = "23.6.0"
        val versionSplit = versionString.split("\\.".toRegex()).toTypedArray()
        return when {
            versionSplit.size >= 3 -> {
                val major = versionSplit[0].toInt()
                val minor = versionSplit[1].toInt()
                val micro = versionSplit[2].toInt()
                VersionInfo(major, minor, micro)
            }
            else -> VersionInfo(0, 0, 0)
        }
    }

    /**
     * Add context information to ad settings
     */
    protected fun addingContextInfos(mediationSettings: MelsadexMediationSettings) {
        // Both are the settings' own extras, so the entries added below travel with
        // mediationSettings to whoever reads it next.
        val requestExtras = mediationSettings.adRequestSettings.extras
        val placementExtras = mediationSettings.adPlacementSettings.extras
        // A listenerKey of -1 means no listener was registered and gives "0"; any other key,
        // including 0, gives "1".
        requestExtras["hasSubscribedToAdResizing"] =
            if (mediationSettings.adRequestSettings.listenerKey != -1) "1" else "0"
        placementExtras["mediation"] = "admob"
        placementExtras["mediationVersion"] = "23.6.0"
    }

    /**
     * Setup publisher listener if available
     */
    protected fun setupPublisherListenerIfAvailable(listenerHash: Int): MelsadexAdapterListener? {
        var melsadexPublisherAdapterListener: MelsadexAdapterListener? = null
        try {
            // If INSTANCE is null, the !! throws; that exception and any thrown by getListener are
            // caught, so the method returns null instead of failing.
            melsadexPublisherAdapterListener =
                MelsadexHelper.INSTANCE!!.getListener(listenerHash)
        } catch (_: Exception) {
            MelsadexLog.w(TAG, "No helper were implemented")
        }
        return melsadexPublisherAdapterListener
    }

    companion object {
        private const val TAG = "MelsadexAdapter"
    }
}
