/*
 * Exposes a native module with a single promise-based method that gives JS the app and device
 * details. getDeviceInfo has readDeviceInfo build a DeviceInfo from package, telephony,
 * configuration, connectivity and preferences data, then copies its fields into a WritableMap. Any
 * exception while reading or copying rejects the promise with code DEVICE_INFO_ERROR instead of
 * resolving it. The vendor identifier is the only value kept between calls, stored in the
 * DeviceInfo preferences file.
 */
package ai.character.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import tv.melsadex.sdk.utils.DeviceInfo;

/**
 * Gives JS the device's details, read from the device on each call, under the field names of
 * DeviceInfo.
 */
public class DeviceInfoModule extends ReactContextBaseJavaModule {

    public DeviceInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS reaches this module under this name, as NativeModules.DeviceInfo.
        return "DeviceInfo";
    }

    @ReactMethod
    public void getDeviceInfo(Promise promise) {
        // One try covers reading and map-building, so a missing package, a null system service or
        // a failing getter all end in a rejection, and the promise is settled once either way.
        try {
            DeviceInfo info = readDeviceInfo(getReactApplicationContext());
            WritableMap result = Arguments.createMap();
            result.putString("userAgent", info.getUserAgent());
            result.putString("appId", info.getAppId());
            result.putString("appName", info.getAppName());
            result.putString("appVersion", info.getAppVersion());
            result.putString("appBuild", info.getAppBuild());
            result.putString("locale", info.getLocale());
            result.putString("device", info.getDevice());
            result.putString("deviceFamily", info.getDeviceFamily());
            result.putString("platformVersion", info.getPlatformVersion());
            result.putString("country", info.getCountry());
            result.putString("carrier", info.getCarrier());
            result.putString("networkType", info.getNetworkType());
            result.putString("uniqueVendorIdentifier", info.getUniqueVendorIdentifier());
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject("DEVICE_INFO_ERROR", e.getMessage(), e);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not found; the caller turns
     * that into a rejection.
     */
    private static DeviceInfo readDeviceInfo(Context context) throws Exception {
        PackageInfo packageInfo =
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        TelephonyManager telephony =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's network country, or the locale's country when there is no network.
        String country = telephony.getNetworkCountryIso();
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // Tablets have a smallest width of 600dp or more.
        String deviceFamily =
                context.getResources().getConfiguration().smallestScreenWidthDp >= 600
                        ? "tablet"
                        : "phone";
        // Arguments are positional in the order the getters are read back. A null versionName
        // becomes empty. getNetworkOperatorName goes through String.valueOf, so a null would
        // become the text null.
        return new DeviceInfo(
                System.getProperty("http.agent", ""),
                context.getPackageName(),
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(),
                Objects.toString(packageInfo.versionName, ""),
                String.valueOf(packageInfo.getLongVersionCode()),
                Locale.getDefault().toLanguageTag(),
                Build.MANUFACTURER + " " + Build.MODEL,
                deviceFamily,
                Build.VERSION.RELEASE,
                country.toUpperCase(Locale.ROOT),
                String.valueOf(telephony.getNetworkOperatorName()),
                networkType(context),
                vendorIdentifier(context));
    }

    /**
     * The first matching transport wins, in the order wifi, cellular, ethernet, so a network
     * reporting both wifi and cellular counts as wifi. Null capabilities give none, and any other
     * transport gives other.
     */
    private static String networkType(Context context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities =
                connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        if (capabilities == null) return "none";
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "wifi";
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "cellular";
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "ethernet";
        return "other";
    }

    /** A random id made on the first call and kept for this app install. */
    private static synchronized String vendorIdentifier(Context context) {
        // The method is synchronized on the class, so two concurrent first calls cannot each make
        // and store a different id. apply writes to disk asynchronously, but the in-memory
        // preferences already hold the id for later reads.
        SharedPreferences prefs = context.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
        String id = prefs.getString("uniqueVendorIdentifier", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("uniqueVendorIdentifier", id).apply();
        }
        return id;
    }
}
