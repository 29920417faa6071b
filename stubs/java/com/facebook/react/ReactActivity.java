// Stand-in for React Native's ReactActivity: the activity that shows the JS app's main component in a root
// view (empty here: there is no JS) and tells the React instance which activity is in front.
package com.facebook.react;

import android.os.Bundle;
import android.widget.FrameLayout;
import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;

public abstract class ReactActivity extends ComponentActivity {
  @Nullable
  protected String getMainComponentName() {
    return null;
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) getApplication()).getReactNativeHost();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FrameLayout rootView = new FrameLayout(this);
    rootView.setContentDescription(getMainComponentName());
    setContentView(rootView);
  }

  @Override
  protected void onResume() {
    super.onResume();
    getReactNativeHost().getReactInstanceManager().onHostResume(this);
  }

  @Override
  protected void onDestroy() {
    getReactNativeHost().getReactInstanceManager().onHostDestroy();
    super.onDestroy();
  }
}
