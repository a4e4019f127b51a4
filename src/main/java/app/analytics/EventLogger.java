package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class EventLogger {

    public static final String PREFS = "analytics_events";

    /**
     * Counts the event under its code in the app's preferences file PREFS.
     */
    public static void logEvent(Context context, String code) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A code seen for the first time starts from 0 and is stored as 1; apply() writes to disk
        // in the background.
        prefs.edit().putInt(code, prefs.getInt(code, 0) + 1).apply();
    }
}
