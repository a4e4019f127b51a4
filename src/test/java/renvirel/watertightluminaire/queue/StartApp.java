/*
 * Runs the app's start under Robolectric as a demonstration rather than an assertion. It starts
 * the translation and tracker stubs and opens whatever activity the manifest marks as launcher.
 * Then it polls the main looper for up to ten seconds for that screen to start another activity,
 * and opens the one it starts. It prints that screen's view tree and saves a PNG of it. It then
 * waits up to ten more seconds for the tracker's install request before printing every request the
 * backend got, and finally stops both servers and clears their properties.
 */
package renvirel.watertightluminaire.queue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.tracker.TrackerBackend;
import stubs.translate.TranslationServer;

/**
 * The app's start (README): starts the translation and tracker stand-ins, points translator.api and
 * tracker.api at them, opens the manifest's launcher activity, lets the splash hand over, then prints
 * the screen that shows, writes a PNG of it to target/start/ and prints what the tracker's backend received. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TranslationServer translator = TranslationServer.start();
        System.setProperty("translator.api", translator.url());
        System.out.println("translation stand-in: " + translator.url());
        TrackerBackend tracker = TrackerBackend.start();
        System.setProperty("tracker.api", tracker.url());
        System.out.println("tracker backend stand-in: " + tracker.url());
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // The launch intent carries an explicit component, which open turns back into a class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(intent);
        System.out.println("launcher: " + screen.getClass().getSimpleName());
        // One deadline covers both waits: ten seconds for the hand-over, then until ten seconds
        // past it for the tracker.
        long deadline = System.currentTimeMillis() + 10_000;
        Intent next;
        // getNextStartedActivity removes the intent it returns. Idling runs the splash's posted
        // work, and sleeping gives worker threads time to post results.
        while ((next = shadowOf(screen).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If nothing was started before the deadline, the launcher itself is the screen printed
        // and captured.
        if (next != null) {
            screen = open(next);
        }
        System.out.println("showing: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView().getRootView();
        print(root, "  ");
        // The decor view already has its size from setup. Under the w360dp-h640dp-xhdpi
        // qualifiers, which use density 2, the screen is 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates target/start if it is
        // missing.
        File png = new File("target/start/" + screen.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        // Install tracking is sent in the background, so the looper keeps being idled until the
        // backend has a /track/install request or the time runs out.
        while (tracker.requests("/track/install").isEmpty() && System.currentTimeMillis() < deadline + 10_000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Passing null to requests returns every request received, oldest first.
        for (TrackerBackend.Request request : tracker.requests(null)) {
            System.out.println("tracker backend received: " + request.method + " " + request.path + " " + request.body);
        }
        translator.stop();
        tracker.stop();
        System.clearProperty("translator.api");
        System.clearProperty("tracker.api");
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the intent names a class that is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view, String indent) {
        // Views without an id get an empty string here, so getResourceEntryName is only called for
        // real ids.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view is printed only if it has an id or text, but its children are still walked. As a
        // result, the indent grows by one level per nesting depth, including levels that were not
        // printed.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
