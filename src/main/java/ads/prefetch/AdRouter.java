package ads.prefetch;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adnetwork.InterstitialAd;

import app.ads.AdConfig;
import app.ads.AdListener;
import app.ads.AdManager;

/**
 * Loads ads ahead of time and hands out the ready ones, higher priority first.
 */
public class AdRouter {

    /**
     * One router per process, so every caller shares the same list of ready ads.
     */
    private static final AdRouter INSTANCE = new AdRouter();

    private final List<Slot> ready = new ArrayList<>();

    public static AdRouter getInstance() {
        return INSTANCE;
    }

    public void scheduleLoad(Context context, String unitId, final int priority) {
        AdConfig config = AdConfig.create()
                .setContext(context)
                .setAdUnitId(unitId)
                .setListener(new AdListener() {
                    @Override
                    public void onLoaded(AdManager ad) {
                        // Loads finish on another thread. Taking the router's lock keeps this add
                        // apart from pollReady, which holds the same lock.
                        synchronized (AdRouter.this) {
                            ready.add(new Slot(ad, priority));
                        }
                    }

                    @Override
                    public void onFailure(String errorCode) {
                        // Dropped: only loaded ads are kept.
                    }
                });
        new InterstitialAd(config).load();
    }

    /**
     * Removes and returns the ready ad with the highest priority (the earliest loaded among equals),
     * or null when none is ready.
     */
    public synchronized AdManager pollReady(Activity activity) {
        Slot best = null;
        for (Slot slot : ready) {
            // Strict greater-than keeps the first slot found among equal priorities, which is the
            // earliest added. Slots that are not ready are skipped but stay in the list.
            if (slot.ad.isReady() && (best == null || slot.priority > best.priority)) {
                best = slot;
            }
        }
        if (best == null) {
            return null;
        }
        // Slot has no equals, so this removes exactly the chosen slot, even when another holds the
        // same ad and priority.
        ready.remove(best);
        return best.ad;
    }

    private static class Slot {
        final AdManager ad;
        final int priority;

        Slot(AdManager ad, int priority) {
            this.ad = ad;
            this.priority = priority;
        }
    }
}
