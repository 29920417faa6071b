// Stand-in for Braze's BrazeActivityLifecycleCallbackListener: follows the app's activities (Braze opens and
// closes its sessions with them); keeps the one in front (static, so it is seen wherever it was registered).
package com.braze;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import androidx.annotation.Nullable;

public class BrazeActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {
  @Nullable public static Activity resumedActivity;

  @Override public void onActivityCreated(Activity activity, @Nullable Bundle savedInstanceState) {}
  @Override public void onActivityStarted(Activity activity) {}
  @Override public void onActivityResumed(Activity activity) { resumedActivity = activity; }
  @Override public void onActivityPaused(Activity activity) { if (resumedActivity == activity) resumedActivity = null; }
  @Override public void onActivityStopped(Activity activity) {}
  @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
  @Override public void onActivityDestroyed(Activity activity) {}
}
