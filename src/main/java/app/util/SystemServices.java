package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Android system service accessors that throw when a service is missing.
 */
public final class SystemServices {

    /**
     * Returns the {@link WindowManager} system service.
     *
     * @param context used to retrieve the service
     *
     * @return the WindowManager.
     *
     * @throws UnsupportedOperationException when the service isn't available.
     */
    public static WindowManager getWindowManager(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) throw new UnsupportedOperationException("Cannot retrieve WindowManager");
        return wm;
    }

    /**
     * Returns the device's display metrics.
     *
     * @param context used to retrieve metrics
     *
     * @return the device's display metrics.
     *
     * @throws UnsupportedOperationException when metrics are unavailable.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics == null)
            throw new UnsupportedOperationException("Cannot retrieve DisplayMetrics");
        return metrics;
    }

    /**
     * @return the {@link TelephonyManager}.
     *
     * @throws UnsupportedOperationException when the service isn't available.
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        final TelephonyManager manager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null)
                throw new UnsupportedOperationException("Cannot retrieve TelephonyManager");
        return manager;
    }

    /**
     * Returns the {@link ConnectivityManager}.
     *
     * @throws UnsupportedOperationException when the permission is missing or the
     *                                       service isn't available.
     */
    public static ConnectivityManager getConnectivityManager(Context context) {
        // The permission is checked before the service lookup, so a missing permission throws even
        // when the service exists.
        if (!AppUtils.hasManifestPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            throw new UnsupportedOperationException("Missing permission ACCESS_NETWORK_STATE");
        }
        final ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            throw new UnsupportedOperationException("Unable to get ConnectivityManager");
        }
        return manager;
    }

    /**
     * Returns the {@link WifiManager} (using the application context).
     *
     * @throws UnsupportedOperationException when the permission is missing or the
     *                                       service isn't available.
     */
    public static WifiManager getWifiManager(Context context) {
        if (!AppUtils.hasManifestPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
            throw new UnsupportedOperationException("Missing permission ACCESS_WIFI_STATE");
        }
        final WifiManager manager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            throw new UnsupportedOperationException("Unable to get WifiManager");
        }
        return manager;
    }

    /**
     * Returns whether an active network connection exists.
     *
     * <p>Returns true when the permission is missing or the state can't be read.</p>
     */
    public static boolean isNetworkAvailable(Context context) {
        // A missing permission counts as available; callers should not read true as proof of
        // connectivity.
        if (!AppUtils.hasManifestPermission(context, "android.permission.ACCESS_NETWORK_STATE")) return true;
        try {
            final ConnectivityManager manager = getConnectivityManager(context);
            final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Throwable ignored) {
            // Any failure reading the state also counts as available.
            return true;
        }
    }
}
