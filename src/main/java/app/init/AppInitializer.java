package app.init;

import android.app.Activity;

/**
 * The app's start hook, called by the splash screen when it is created.
 */
public class AppInitializer {

    public static void onActivityCreate(Activity activity) {
        // The tracker is started here by the issue that brings it in.
    }
}
