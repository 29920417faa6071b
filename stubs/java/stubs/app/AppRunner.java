// Stand-in for the phone and React Native's JS side: under Robolectric, Android has created the app from the
// manifest (MainApplication); this opens the launcher activity, then runs the typed commands of stdin:
//   Module.method args...   (JSON values; a Promise is supplied, its resolve/reject printed, events to JS printed)
//   screenshot FILE.png     (the current window, drawn with native graphics)
//   tap LABEL               (touches what shows LABEL as its text or content description, views and Compose:
//                            down and up at its centre, through the window that shows it, as a finger does)
//   admob ...               (the Google Mobile Ads host stand-in, see MediationHost)
//   type TEXT               (types TEXT into the first text field shown)
//   wait MS                 (lets the app run for MS milliseconds of the phone's clock, frame by frame)
package stubs.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.compose.ui.platform.ViewRootForTest;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.google.android.gms.ads.mediation.MediationHost;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h800dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
  private ReactInstanceManager instance;
  private MediationHost admobHost;

  static synchronized void print(String line) {
    System.out.println(line);
    System.out.flush();
  }

  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    instance = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
    JsSide js = new JsSide(instance.getNativeModules(), instance.getCurrentReactContext());
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Robolectric.buildActivity(launcher, launch).setup();
    run(0);
    print("app " + app.getClass().getName() + " started, " + launcher.getSimpleName() + " resumed");
    print("modules " + instance.getNativeModules().keySet());
    print("ready");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; ) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      print("> " + line);
      try {
        command(line, js);
      } catch (Throwable e) {
        print("error " + e);
      }
      js.printEvents();
    }
  }

  private void command(String line, JsSide js) throws Exception {
    String[] words = line.split("\\s+", 2);
    if (words[0].equals("screenshot") && words.length == 2) {
      screenshot(words[1]);
    } else if (words[0].equals("tap") && words.length == 2) {
      print(Finger.tap(windows(), words[1]) ? "tapped " + words[1] : "nothing shows " + words[1]);
      run(300);
    } else if (words[0].equals("type") && words.length == 2) {
      print(Finger.type(windows(), words[1]) ? "typed " + words[1] : "no text field shows");
      run(300);
    } else if (words[0].equals("wait") && words.length == 2) {
      run(Long.parseLong(words[1]));
    } else if (words[0].equals("admob") && words.length == 2) {
      if (admobHost == null) admobHost = new MediationHost(System.out);
      admobHost.command(currentActivity(), words[1]);
      run(0);
    } else {
      JsSide.PrintingPromise promise = js.call(line);
      // Waits up to 10 s for the promise (work on other threads posts back to the main thread).
      long end = System.currentTimeMillis() + 10_000;
      while (promise != null && !promise.settled && System.currentTimeMillis() < end) run(20);
      run(200);
      if (promise != null && !promise.settled) print("(promise pending)");
    }
  }

  /** A frame of the phone's clock, and the most main-thread tasks a frame runs. */
  private static final long FRAME_MS = 16;
  private static final int TASKS_PER_FRAME = 100;

  /**
   * Lets the app run for that long on the phone's clock, frame by frame: the clock moves on a frame, the main
   * thread runs what is due then (at most TASKS_PER_FRAME tasks, so work that is always due again, such as an
   * open popup's position polling, can't hold it), what changed on screen is laid out as the frame's drawing
   * would, and the frame lasts its real time at least, so the other threads (the JS engine's timers and work,
   * the servers) keep pace with the clock. At least one frame.
   */
  static void run(long millis) throws Exception {
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    long frames = Math.max(1, (millis + FRAME_MS - 1) / FRAME_MS);
    long start = System.currentTimeMillis();
    for (long frame = 1; frame <= frames; frame++) {
      ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MS));
      for (int task = 0; task < TASKS_PER_FRAME && !main.isIdle(); task++) main.runOneTask();
      for (View root : windows()) layOut(root);
      Thread.sleep(Math.max(1, start + frame * FRAME_MS - System.currentTimeMillis()));
    }
  }

  /**
   * Measures and places the Compose content that changed, as drawing a frame does (Robolectric draws none, and
   * Compose lays out a change while drawing), so what shows has its place for the finger and for the app.
   */
  private static void layOut(View view) {
    if (view instanceof ViewRootForTest && ((ViewRootForTest) view).getHasPendingMeasureOrLayout()) {
      ((ViewRootForTest) view).measureAndLayoutForTest();
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) layOut(((ViewGroup) view).getChildAt(i));
    }
  }

  private Activity currentActivity() {
    return instance.getCurrentReactContext().getCurrentActivity();
  }

  /** The root views of the windows on screen, bottom first. */
  @SuppressWarnings("unchecked")
  private static List<View> windows() throws Exception {
    Class<?> global = Class.forName("android.view.WindowManagerGlobal");
    Field views = global.getDeclaredField("mViews");
    views.setAccessible(true);
    return new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
  }

  /** The activity's window, then the windows above it (dialogs, popups), each at its place. */
  private void screenshot(String file) throws Exception {
    View decor = currentActivity().getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    for (View root : windows()) {
      if (root != decor && (root.getVisibility() != View.VISIBLE || root.getWindowToken() == null)) continue;
      int[] location = new int[2];
      root.getLocationOnScreen(location);
      canvas.save();
      canvas.translate(location[0], location[1]);
      root.draw(canvas);
      canvas.restore();
    }
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    print("screenshot " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
  }
}
