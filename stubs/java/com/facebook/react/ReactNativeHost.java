// Stand-in for React Native's ReactNativeHost: the app's settings for its React instance (old architecture).
package com.facebook.react;

import android.app.Application;
import androidx.annotation.Nullable;
import java.util.List;

public abstract class ReactNativeHost {
  private final Application application;
  @Nullable private ReactInstanceManager reactInstanceManager;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  public Application getApplication() {
    return application;
  }

  public boolean hasInstance() {
    return reactInstanceManager != null;
  }

  public synchronized ReactInstanceManager getReactInstanceManager() {
    if (reactInstanceManager == null) {
      // Builds the manager straight from these getters; React Native instead goes through an
      // overridable createReactInstanceManager and a builder.
      reactInstanceManager =
          new ReactInstanceManager(
              application,
              getPackages(),
              getJSMainModuleName(),
              getJSBundleFile(),
              getUseDeveloperSupport());
    }
    return reactInstanceManager;
  }

  protected abstract List<ReactPackage> getPackages();

  protected String getJSMainModuleName() {
    return "index.android";
  }

  @Nullable
  protected String getJSBundleFile() {
    return null;
  }

  public abstract boolean getUseDeveloperSupport();
}
