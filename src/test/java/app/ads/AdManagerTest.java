/*
 * Robolectric tests of showing and preloading interstitial ads through AdManager and the AdRouter
 * singleton. When nothing is ready, showAd records two log codes, schedules a load and reports an
 * error. When an ad is ready, it shows a dialog owned by the activity and reports init, then
 * complete. Ready ads come out highest priority first, and a failed load leaves nothing ready.
 * Work posted to the main looper runs only when idle() drains it, so where each assertion sits
 * relative to idle() matters.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ads.prefetch.AdRouter;
import adnetwork.InterstitialAd;
import app.analytics.EventLogger;
import app.core2.ActivityTracker;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private Activity activity;
    private final List<String> seen = new ArrayList<>();
    private final AdCallback callback = new AdCallback() {
        @Override public void onInit() { seen.add("init"); }
        @Override public void onError(String code) { seen.add("error " + code); }
        @Override public void onComplete() { seen.add("complete"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        idle();
        // pollReady takes one ready ad per call, so looping until it returns null empties whatever
        // earlier tests left behind.
        while (AdRouter.getInstance().pollReady(activity) != null) { } // the router outlives a test
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int logged(String code) {
        // Reads the count stored under the code in EventLogger's preferences file; 0 means the
        // code was never logged.
        return activity.getSharedPreferences(EventLogger.PREFS, Context.MODE_PRIVATE).getInt(code, 0);
    }

    @Test
    public void showAdWithNoneReadyLogsSchedulesAndReportsError() {
        AdManager.showAd(activity, callback, "unit-home");

        assertEquals(1, logged("9326"));
        assertEquals(1, logged("6837"));
        assertFalse(ActivityTracker.enabled);
        // The error arrives before idle(), so showAd reports it right away rather than through the
        // main looper.
        assertEquals(List.of("error 9326"), seen);
        assertNull(ShadowDialog.getLatestDialog());
        idle(); // the scheduled load completes
        AdManager ad = AdRouter.getInstance().pollReady(activity);
        assertEquals("unit-home", ad.getUnitId());
    }

    @Test
    public void showAdWithAdReadyDisplaysItAndReportsClose() {
        // preloadAd only schedules the load, which completes on the following idle().
        AdManager.preloadAd(activity, "unit-main", 2);
        idle();

        AdManager.showAd(activity, callback, "unit-main");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(activity, dialog.getOwnerActivity());
        // complete is held back until the dialog is dismissed.
        assertEquals(List.of("init"), seen);
        assertEquals(0, logged("9326"));

        dialog.dismiss();
        idle();
        assertEquals(List.of("init", "complete"), seen);
        // The shown ad was taken from the router, so nothing stays ready afterwards.
        assertNull(AdRouter.getInstance().pollReady(activity));
    }

    @Test
    public void routerHandsOutHigherPriorityFirstOnePerPoll() {
        // Units are preloaded out of priority order to show that hand-out order follows priority,
        // not load order.
        AdManager.preloadAd(activity, "low", 1);
        AdManager.preloadAd(activity, "high", 5);
        AdManager.preloadAd(activity, "mid", 3);
        idle();

        AdRouter router = AdRouter.getInstance();
        assertEquals("high", router.pollReady(activity).getUnitId());
        assertEquals("mid", router.pollReady(activity).getUnitId());
        assertEquals("low", router.pollReady(activity).getUnitId());
        assertNull(router.pollReady(activity));
    }

    @Test
    public void failedLoadLeavesNothingReady() {
        // A blank unit id is still passed to the ad network, as loadedUnits records, but no ad
        // becomes ready.
        AdRouter.getInstance().scheduleLoad(activity, " ", 4);
        idle();

        assertEquals(" ", InterstitialAd.loadedUnits.get(InterstitialAd.loadedUnits.size() - 1));
        assertNull(AdRouter.getInstance().pollReady(activity));
    }
}
