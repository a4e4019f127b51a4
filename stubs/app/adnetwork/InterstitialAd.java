// Stand-in for the ad network's interstitial ad (ad services are not rebuilt): loads for its unit id, shows as a dialog.
package adnetwork;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ads.AdCallback;
import app.ads.AdConfig;
import app.ads.AdManager;
import app.ads.AdRequestBuilder;

/**
 * Loads asynchronously on the main thread: a blank unit id fails with ERROR_INVALID_REQUEST, any other loads.
 * display shows the ad over the request's activity; closing it reports onComplete.
 */
public class InterstitialAd extends AdManager {

    public static final String ERROR_INVALID_REQUEST = "1";
    public static final String ERROR_NOT_READY = "2";

    /** Unit ids of every load requested in this run, in order. */
    public static final List<String> loadedUnits = Collections.synchronizedList(new ArrayList<String>());

    private final AdConfig config;
    private boolean loaded;
    private boolean shown;
    /** The dialog this ad shows. */
    public Dialog dialog;

    public InterstitialAd(AdConfig config) {
        this.config = config;
    }

    @Override
    public String getUnitId() {
        return config.getAdUnitId();
    }

    @Override
    public boolean isReady() {
        return loaded && !shown;
    }

    @Override
    public void load() {
        final String unitId = getUnitId();
        loadedUnits.add(unitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (unitId.trim().isEmpty()) {
                config.getListener().onFailure(ERROR_INVALID_REQUEST);
            } else {
                loaded = true;
                config.getListener().onLoaded(this);
            }
        });
    }

    @Override
    public void display(final AdRequestBuilder request) {
        final AdCallback callback = request.getCallback();
        Activity activity = request.getActivity();
        if (!isReady() || activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onError(isReady() ? ERROR_INVALID_REQUEST : ERROR_NOT_READY);
            }
            return;
        }
        shown = true;
        TextView text = new TextView(activity);
        text.setText("Ad " + getUnitId() + " for " + request.getAdUnitId());
        Button close = new Button(activity);
        close.setText("Close");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(close);
        dialog = new Dialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.setContentView(layout);
        close.setOnClickListener(v -> dialog.dismiss());
        if (callback != null) {
            dialog.setOnShowListener(d -> callback.onInit());
            dialog.setOnDismissListener(d -> callback.onComplete());
        }
        dialog.show();
        onShown(request);
    }
}
