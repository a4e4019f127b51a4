/*
 * Starts the tracker the first time a screen is created in the process and keeps it in a static
 * field. onActivityCreate builds a dispatcher and reads the app's install time. It then builds the
 * settings from string resources, with a state store on the same dispatcher and a tracking state
 * that always reports enabled. Finally it creates and starts the controller.
 */
package app.init;

import android.app.Activity;
import android.content.Context;

import app.dispatch.Dispatcher;
import app.dispatch.TaskDispatcher;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.logging.LogFactory;
import app.tracker.controller.DefaultTrackerSettings;
import app.tracker.controller.StateStore;
import app.tracker.controller.TrackerCallbacks;
import app.tracker.controller.TrackerController;
import app.tracker.controller.TrackerSettings;
import app.util.TimeUtils;
import identity.TrackingState;

import com.language.translator.audio.fast.R;

/**
 * The app's start hook, called by the splash screen when it is created.
 */
public class AppInitializer {

    /**
     * The tracker this process started, null until the first screen was created.
     */
    public static TrackerCallbacks tracker;

    /**
     * Starts the tracker once per process: its dispatcher, the state stash, the settings from the
     * app's string resources and the controller.
     */
    public static synchronized void onActivityCreate(Activity activity) {
        // Together with the synchronized method, this makes every later call, from any activity or
        // thread, return at once, so a second tracker is never created.
        if (tracker != null) {
            return;
        }
        // The application context outlives the activity, and the tracker keeps using it after this
        // screen is gone.
        final Context context = activity.getApplicationContext();
        final Dispatcher dispatcher = TaskDispatcher.create();
        long installTime = 0L;
        try {
            // A failing lookup leaves the install time at 0.
            installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception ignored) {
            // Not known.
        }
        final TrackerSettings settings = DefaultTrackerSettings.create(TimeUtils.currentTimeMillis(),
                installTime,
                context,
                context.getString(R.string.tracker_app_guid),
                null,
                context.getString(R.string.app_name),
                dispatcher,
                context.getString(R.string.tracker_install_source),
                null,
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(),
                false,
                context.getString(R.string.tracker_auth_key),
                StateStore.create(dispatcher),
                new TrackingState() {
                    @Override
                    public boolean isEnabled() {
                        return true;
                    }

                    @Override
                    public JsonMap getPayload() {
                        // Builds a new map on every call, so no two callers share one payload
                        // object.
                        final JsonMap module = JsonMapImpl.newEmpty();
                        module.putString("name", "tracker");
                        module.putString("version", LogFactory.SDK_VERSION);
                        return module;
                    }
                });
        // start is called once, right after creation, while the class lock is still held.
        tracker = TrackerController.create(settings);
        tracker.start();
    }
}
