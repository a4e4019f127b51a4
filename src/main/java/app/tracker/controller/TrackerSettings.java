package app.tracker.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dispatch.Dispatcher;
import app.util.AppUtils;
import identity.TrackingState;

/**
 * Settings provided to the tracker controller.
 */
public interface TrackerSettings
{
    /**
     * Returns the app context.
     *
     * @return The app context.
     */
    @NonNull Context getContext();
    
    /**
     * Returns the app guid provided during initialization.
     *
     * @return The app guid provided during initialization.
     */
    @NonNull String getAppGuid();
    
    /**
     * Returns true if the controller is initialized in a restricted attribution-only mode.
     *
     * @return True if the controller is initialized in a restricted attribution-only mode.
     */
    boolean isAttributionOnly();
    
    /**
     * Returns the app name.
     *
     * @return The app name.
     */
    @NonNull String getAppName();
    
    /**
     * Returns the auth key.
     *
     * @return The auth key.
     */
    @NonNull String getAuthKey();
    
    /**
     * Returns the app label.
     *
     * @return The app label.
     */
    @Nullable String getAppLabel();
    
    /**
     * Gets the install source
     *
     * @return The install source
     */
    @NonNull String getInstallSource();
    
    /**
     * Returns the task executor.
     *
     * @return The task executor.
     */
    @NonNull Dispatcher getTaskExecutor();
    
    /**
     * Returns the instance start timestamp.
     *
     * @return The instance start timestamp.
     */
    long getStartTimeMillis();
    
    /**
     * Returns the config state stash.
     *
     * @return The config state stash.
     */
    @NonNull StateStore getStateStore();
    
    /**
     * Returns the module config controller.
     *
     * @return The module config controller.
     */
    @NonNull TrackingState getModuleConfig();
    
    /**
     * Returns true if the tracker was initialized with a custom guid.
     *
     * @return True if the tracker was initialized with a custom guid.
     */
    boolean hasCustomGuid();
    
    /**
     * Returns true if the app runs as an instant app.
     *
     * @return True if the app runs as an instant app.
     */
    default boolean isInstantApp() {return AppUtils.isInstantApp(getContext());}
    
    /**
     * Returns true if deeplinks are kept for the full app when running as an instant app.
     *
     * @return True if instant app deeplinks are kept.
     */
    default boolean isInstantAppDeeplinkEnabled()
    {
        final Bundle metaData = getMetaData();
        return metaData != null && metaData.getBoolean("tracker.instant_app_deeplink", false);
    }
    
    /**
     * Returns the instant app id, or null.
     *
     * @return The instant app id, or null.
     */
    @Nullable
    default String getInstantAppId()
    {
        final Bundle metaData = getMetaData();
        return metaData != null ? metaData.getString("tracker.instant_app_id") : null;
    }
    
    /**
     * Returns the application's meta-data from the manifest, or null.
     *
     * @return The application's meta-data, or null.
     */
    @Nullable
    default Bundle getMetaData()
    {
        try {
            return getContext().getPackageManager()
                               .getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
