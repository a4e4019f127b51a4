package bowofweave.directionallighting.model;

import android.app.Application;
import android.content.Context;

/**
 * The application. Screens and dialogs reach the application context through getAppContext() or
 * getInstance(); both return the same instance, set when the application is created.
 */
public class HotometricObserModel extends Application {
    /**
     * This is null until onCreate runs, and both getters return this same field.
     */
    public static HotometricObserModel instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getInstance() {
        return instance;
    }
}
