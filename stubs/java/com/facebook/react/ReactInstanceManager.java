// Stand-in for React Native's ReactInstanceManager: the React instance of the old architecture. It keeps the
// host's packages and bundle settings, and creates the native modules (by JS name) on one React context.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
  private final ReactApplicationContext reactContext;
  private final List<ReactPackage> packages;
  private final String jsMainModulePath;
  @Nullable private final String jsBundleFile;
  private final boolean useDeveloperSupport;
  @Nullable private Map<String, NativeModule> nativeModules;

  ReactInstanceManager(
      Application application,
      List<ReactPackage> packages,
      String jsMainModulePath,
      @Nullable String jsBundleFile,
      boolean useDeveloperSupport) {
    this.reactContext = new ReactApplicationContext(application);
    this.packages = packages;
    this.jsMainModulePath = jsMainModulePath;
    this.jsBundleFile = jsBundleFile;
    this.useDeveloperSupport = useDeveloperSupport;
  }

  public List<ReactPackage> getPackages() { return packages; }
  public String getJSMainModulePath() { return jsMainModulePath; }
  @Nullable public String getJSBundleFile() { return jsBundleFile; }
  public boolean getDevSupportEnabled() { return useDeveloperSupport; }
  public ReactApplicationContext getCurrentReactContext() { return reactContext; }

  /** Each package's modules, created and initialized once, in package order, keyed by getName(). */
  public synchronized Map<String, NativeModule> getNativeModules() {
    if (nativeModules == null) {
      nativeModules = new LinkedHashMap<>();
      for (ReactPackage reactPackage : packages) {
        for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
          module.initialize();
          nativeModules.put(module.getName(), module);
        }
      }
    }
    return nativeModules;
  }

  public void onHostResume(@Nullable Activity activity) {
    reactContext.onHostResume(activity);
  }

  public void onHostDestroy() {
    reactContext.onHostDestroy();
  }
}
