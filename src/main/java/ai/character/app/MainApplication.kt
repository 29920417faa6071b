package ai.character.app

import android.app.Application
import android.content.Context
import com.amplitude.android.Amplitude
import com.amplitude.android.Configuration
import com.amplitude.android.engagement.AmplitudeEngagement
import com.amplitude.android.engagement.AmplitudeInitOptions
import com.amplitude.android.engagement.AmplitudeLogLevel
import com.braze.BrazeActivityLifecycleCallbackListener
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.hotupdater.HotUpdater
import com.livekit.reactnative.LiveKitReactNative
import java.io.UnsupportedEncodingException

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> {
          // Copies the autolinked packages into a mutable list so the app's own native modules can
          // be appended after them, in the order they are registered here.
          val packages = PackageList(this).packages.toMutableList()
          packages.add(DeviceInfoPackage())
          packages.add(MetaPrivacyPackage())
          packages.add(AppLovinPrivacyPackage())
          packages.add(UnityAdsPrivacyPackage())
          packages.add(PanglePrivacyPackage())
          packages.add(VunglePrivacyPackage())
          packages.add(MolocoPrivacyPackage())
          packages.add(MelsadexPrivacyPackage())
          packages.add(FyberPrivacyPackage())
          packages.add(MintegralPrivacyPackage())
          packages.add(InMobiPrivacyPackage())
          packages.add(AmplitudeGuidesPackage())
          packages.add(BrazeInitializerPackage())
          packages.add(GppConsentStoragePackage())
          return packages
        }

        override fun getJSMainModuleName(): String = "index"

        // The JS bundle location is resolved through HotUpdater each time the host asks for it,
        // rather than being a fixed bundled asset path.
        override fun getJSBundleFile(): String = HotUpdater.getJSBundleFile(applicationContext)

        override fun getUseDeveloperSupport(): Boolean = false

        override val isNewArchEnabled: Boolean = false
        override val isHermesEnabled: Boolean = true
      }

  /**
   * Each access calls getDefaultReactHost with the same reactNativeHost, so both hosts share one
   * package list and bundle source.
   */
  override val reactHost: ReactHost
    get() = getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    // LiveKit setup runs before super.onCreate(), and Amplitude and Braze are set up before
    // SoLoader.init at the end.
    LiveKitReactNative.setup(this)
    super.onCreate()
    initializeAmplitudeEngagement(applicationContext, "YOUR_AMPLITUDE_API_KEY")

    // Register Braze Activity lifecycle callbacks
    registerActivityLifecycleCallbacks(BrazeActivityLifecycleCallbackListener())

    SoLoader.init(this, OpenSourceMergedSoMapping)
  }

  companion object {
    /**
     * The fields are volatile so the unsynchronized getters see values written by the synchronized
     * initialize and clear methods.
     */
    @Volatile private var amplitude: Amplitude? = null
    @Volatile private var amplitudeEngagement: AmplitudeEngagement? = null

    /**
     * Trims the key and returns false for a blank one without touching state. It returns true
     * immediately when both instances already exist. Otherwise it builds or reuses Amplitude,
     * always creates a new engagement, attaches it, and stores both. For example, "  abc " becomes
     * "abc".
     */
    @JvmStatic
    @Synchronized
    @Throws(UnsupportedEncodingException::class, InterruptedException::class)
    fun initializeAmplitudeEngagement(context: Context, apiKey: String): Boolean {
      val normalizedApiKey = apiKey.trim()
      if (normalizedApiKey.isEmpty()) return false
      if (amplitude != null && amplitudeEngagement != null) return true
      // No autocapture options enabled
      val configuration =
          Configuration(
              apiKey = normalizedApiKey,
              context = context.applicationContext,
              autocapture = emptySet(),
          )
      // An existing Amplitude survives when only the engagement is null, so the configuration
      // built above goes unused in that case.
      val nextAmplitude = amplitude ?: Amplitude(configuration)
      val nextEngagement =
          AmplitudeEngagement(
              context = context.applicationContext,
              apiKey = normalizedApiKey,
              options =
                  AmplitudeInitOptions(
                      logLevel = AmplitudeLogLevel.DEBUG,
                  ),
          )
      // The engagement plugin is attached before either field is assigned, so the getters never
      // expose an engagement whose plugin is not yet on the Amplitude instance.
      nextAmplitude.add(nextEngagement.plugin)
      amplitude = nextAmplitude
      amplitudeEngagement = nextEngagement
      return true
    }

    @JvmStatic fun getAmplitudeInstance(): Amplitude? = amplitude

    @JvmStatic fun getAmplitudeEngagement(): AmplitudeEngagement? = amplitudeEngagement

    /**
     * Only the references are nulled, so the next initializeAmplitudeEngagement call creates both
     * a fresh Amplitude and a fresh engagement.
     */
    @JvmStatic
    @Synchronized
    fun clearAmplitudeEngagement() {
      amplitude = null
      amplitudeEngagement = null
    }
  }
}
