// Stand-in for the hot-updater React Native library: it gives the JS bundle to load (no update is ever
// downloaded here, so the bundle shipped in the assets).
package com.hotupdater;

import android.content.Context;

public class HotUpdater {
  public static String getJSBundleFile(Context context) {
    return "assets://index.android.bundle";
  }
}
