package com.facebook.react;

import android.app.Application;

import com.melberex.CloudXPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The autolinked packages: React Native's autolinking writes this class from the native modules
 * of the app's JS dependencies.
 */
public class PackageList {
  private final Application application;

  public PackageList(ReactNativeHost reactNativeHost) {
    this(reactNativeHost.getApplication());
  }

  public PackageList(Application application) {
    this.application = application;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new CloudXPackage()
    ));
  }
}
