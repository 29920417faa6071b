// Stand-in for LiveKit's React Native library setup (audio and WebRTC set-up; nothing to set up on the JVM).
package com.livekit.reactnative;

import android.app.Application;
import androidx.annotation.Nullable;

public class LiveKitReactNative {
  @Nullable public static Application application;

  public static void setup(Application app) {
    application = app;
  }
}
