// Stand-in for React Native's ViewManager: makes native views for JS components (no package here has any).
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
  public abstract String getName();
}
