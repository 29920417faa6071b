// Stand-in for the phone that starts the app: brings up the engagement server stand-in, points the engagement
// at it (-Dengagement.serverUrl, read by AmplitudeInitOptions), then runs the app under Robolectric
// (AppRunner), which reads the typed commands from stdin.
//   settings: -Dengagement.server.items=FILE (default stubs/data/engagement-items.json),
//   -Dengagement.server.port (0 = any).
package stubs.app;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import stubs.server.EngagementServer;

public class AppStart {
  public static void main(String[] args) throws Exception {
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    EngagementServer engagement = EngagementServer.start();
    System.setProperty("engagement.serverUrl", engagement.getUrl());
    System.out.println("engagement server " + engagement.getUrl() + " serving " + EngagementServer.defaultItemsFile());
    Result result = new JUnitCore().run(AppRunner.class);
    for (Failure failure : result.getFailures()) System.out.println("error " + failure.getTrace());
    engagement.stop();
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
