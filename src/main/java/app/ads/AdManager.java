/*
 * Abstract ad whose subclasses supply the unit id, readiness, loading and display. showAd asks the
 * router for a ready ad and displays it with a builder carrying the callback, unit id and
 * activity; with none ready it schedules a load and reports the failure code to the callback.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import ads.prefetch.AdRouter;

import app.core2.ActivityTracker;

import app.analytics.EventLogger;

public abstract class AdManager {

    public int timeoutSeconds = 85;
    public String note = "degrees freedom";
    public String label = "logic design automation";
    public int retryLimit = 18;

    public abstract String getUnitId();

    public abstract boolean isReady();

    public abstract void load();

    public abstract void display(AdRequestBuilder request);

    public void onShown(AdRequestBuilder request) {
    }

    public static void showAd(final Activity activity,
                              final AdCallback callback,
                              final String unitId) {
        // Disabled before either branch runs, and not re-enabled in this method.
        ActivityTracker.setEnabled(false);
        EventLogger.logEvent(activity, "6837");

        AdManager ad = AdRouter.getInstance().pollReady(activity);
        if (ad != null) {
            ad.display(AdRequestBuilder.create()
                    .withCallback(callback)
                    .withAdUnitId(unitId)
                    .withActivity(activity));
        } else {
            EventLogger.logEvent(activity, "9326");
            Context context = activity.getApplicationContext();
            // Uses priority 0 here, whereas preloadAd lets callers choose the priority.
            AdRouter.getInstance().scheduleLoad(context, unitId, 0);
            // A null callback is allowed; the ready branch still passes it into the builder
            // unchecked.
            if (callback != null) {
                callback.onError("9326");
            }
        }
    }

    /**
     * Queues a load through the router.
     */
    public static void preloadAd(Context context, String unitId, int priority) {
        AdRouter.getInstance().scheduleLoad(context, unitId, priority);
    }
}
