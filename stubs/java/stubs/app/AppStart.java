// Stand-in for the phone that starts the app: brings up the stand-in servers (engagement, Simula API), points
// the engagement at its server (-Dengagement.serverUrl, read by AmplitudeInitOptions), then runs the app
// under Robolectric (AppRunner), which reads the typed commands from stdin.
//   args/settings: -Dengagement.server.items=FILE (default stubs/data/engagement-items.json),
//   -Dsimula.server.data=FILE (default stubs/assets/simula-data.json), ports -Dengagement.server.port,
//   -Dsimula.server.port (0 = any).
package stubs.app;

import java.io.File;
import java.nio.file.Files;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import stubs.server.EngagementServer;
import stubs.server.SimulaApiServer;

public class AppStart {
  public static void main(String[] args) throws Exception {
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    EngagementServer engagement = EngagementServer.start();
    System.setProperty("engagement.serverUrl", engagement.getUrl());
    System.out.println("engagement server " + engagement.getUrl() + " serving " + EngagementServer.defaultItemsFile());
    File simulaData = new File(System.getProperty("simula.server.data", "stubs/assets/simula-data.json"));
    SimulaApiServer simula =
        SimulaApiServer.start(Integer.getInteger("simula.server.port", 0), new String(Files.readAllBytes(simulaData.toPath())));
    System.out.println("simula server " + simula.baseUrl() + " serving " + simulaData);
    Result result = new JUnitCore().run(AppRunner.class);
    for (Failure failure : result.getFailures()) System.out.println("error " + failure.getTrace());
    engagement.stop();
    simula.stop();
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
