package app.tracker.controller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.init.AppInitializer;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.network.Endpoint;
import app.queue.Queue;
import app.queue.QueueEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import renvirel.watertightluminaire.queue.ElLinesOnTheSamActivity;
import stubs.tracker.TrackerBackend;

/**
 * The tracker as the app starts it: the backend stand-in behind tracker.api, the launcher
 * activity, whose creation starts the tracker through AppInitializer.
 */
public abstract class TrackerRun {

    TrackerBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = TrackerBackend.start();
        // The tracker's requests go to this backend through the property, so it is set before any
        // launch in the test.
        System.setProperty("tracker.api", backend.url());
        // Clearing the static makes the next launch build a new tracker, as a fresh process would,
        // instead of reusing one from an earlier test.
        AppInitializer.tracker = null;
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Cleared so nothing run later in the same JVM picks up a backend that is already stopped.
        System.clearProperty("tracker.api");
    }

    /** Opens the launcher activity (a new process start when AppInitializer.tracker was cleared). */
    static TrackerController launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(ElLinesOnTheSamActivity.class, intent).setup();
        return (TrackerController) AppInitializer.tracker;
    }

    /** Launches and waits until the start chain ran to its end, the push token sync. */
    static TrackerController started() throws InterruptedException {
        TrackerController tracker = launch();
        // The push token sync is the last job of the start chain, so once it completes the init,
        // install and update steps before it have run.
        await(() -> tracker.pushTokenSyncJob.isCompleted());
        idle();
        return tracker;
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        // The condition is checked first, so an already true condition returns without idling.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(20);
        }
        // A timeout fails here instead of returning quietly with the condition still false.
        assertTrue(condition.getAsBoolean());
    }

    /** Lets posted and background work settle for a moment. */
    static void idle() throws InterruptedException {
        // Background threads may post to the main looper after an idle has run, so several
        // idle-and-sleep rounds let that later work run too.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
    }

    List<TrackerBackend.Request> sent(Endpoint endpoint) {
        return backend.requests(endpoint.path);
    }

    static List<JsonMap> entries(Queue queue) {
        List<JsonMap> json = new ArrayList<>();
        for (QueueEntry entry : queue.getEntries()) {
            json.add(entry.toJson());
        }
        return json;
    }

    static JsonMap json(String text) {
        return JsonMapImpl.parse(text);
    }

    static JSONObject data(TrackerBackend.Request request) {
        return request.data();
    }
}
