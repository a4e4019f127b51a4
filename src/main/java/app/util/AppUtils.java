package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Helpers for reading common app/runtime conditions.
 */
public final class AppUtils {

    /**
     * Returns the current process name if available, otherwise package name.
     *
     * @param context Application or Activity context.
     * @return Process name or package name.
     */
    public static String getProcessName(Context context) {
        try {
            final int pid = android.os.Process.myPid();
            final ActivityManager am =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Without ActivityManager the package name stands in for the process name.
            if (am == null) {
                return context.getPackageName();
            }

            // Prefer running app processes.
            final List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            // getRunningAppProcesses may return null; the resulting NullPointerException is caught
            // below and leads to the package name.
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info != null && info.pid == pid) {
                    return info.processName;
                }
            }

            // Fallback: search running services by pid.
            final List<ActivityManager.RunningServiceInfo> svcs =
                    am.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo svc : svcs) {
                if (svc != null && svc.pid == pid) {
                    return svc.process;
                }
            }
        } catch (Throwable ignored) {
            // Best-effort only.
        }

        // Reached when no process or service entry matches this pid, or when a lookup throws.
        return context.getPackageName();
    }

    /**
     * Checks whether app appears to be in foreground.
     *
     * @param context Application or Activity context.
     * @return True if foreground or unknown. False only if definitely background.
     */
    public static boolean isAppInForeground(Context context) {
        try {
            final String pkg = context.getPackageName();
            final ActivityManager am =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // An unknown state counts as foreground; false is returned only after a complete scan.
            if (am == null || pkg == null) {
                return true;
            }

            final List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            // An empty or missing process list is treated as unknown, so it counts as foreground.
            if (list == null || list.size() == 0) {
                return true;
            }

            for (ActivityManager.RunningAppProcessInfo proc : list) {
                if (proc == null) {
                    continue;
                }
                // Background processes are skipped even when they contain this package.
                if (proc.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    continue;
                }
                if (proc.pkgList == null) {
                    // A foreground process with no package list counts as a match, in keeping with
                    // the favour-true rule.
                    return true;
                }
                for (String p : proc.pkgList) {
                    if (pkg.equals(p)) {
                        return true;
                    }
                }
            }

            return false;
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Checks Instant App runtime mode.
     *
     * @param context Context to query PackageManager.
     * @return True if running in Instant App mode.
     */
    public static boolean isInstantApp(Context context) {
        // From O on, PackageManager answers directly; failures there are not caught.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().isInstantApp();
        }

        // Pre-O fallback via GMS wrappers if present.
        try {
            // Loaded by name, so a missing library only leads to the false default.
            final Class<?> cls =
                    Class.forName("com.google.android.gms.common.wrappers.InstantApps");
            final Method m = cls.getMethod("isInstantApp", Context.class);
            final Object res = m.invoke(null, context);
            // Any non-Boolean result falls through to false.
            if (res instanceof Boolean) {
                return (Boolean) res;
            }
        } catch (Throwable ignored) {
            // Ignore, default to normal app.
        }

        return false;
    }

    /**
     * Checks a permission for this package through the PackageManager.
     *
     * @param context    Context to query PackageManager.
     * @param permission Fully qualified permission string.
     * @return True if the PackageManager reports it as granted.
     */
    public static boolean hasManifestPermission(Context context, String permission) {
        // Checks the grant recorded for this package name, not the calling process.
        final int res = context.getPackageManager()
                .checkPermission(permission, context.getPackageName());
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks runtime-granted status for a permission.
     *
     * @param context    Context.
     * @param permission Permission string.
     * @return True if granted at runtime (or, before M, if the package check passes).
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        if (!hasManifestPermission(context, permission)) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The runtime grant is asked for only after the package check passes, so both must
            // agree.
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }

        // Pre-M: the package check implies granted.
        return true;
    }
}
