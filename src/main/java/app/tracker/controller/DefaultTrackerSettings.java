/*
 * Immutable holder for the values the tracker controller is built from, read back through the
 * TrackerSettings getters. The constructor and the static create factory take the same fourteen
 * arguments in the same order and store each one as given. Every overridden getter except
 * getAppGuid returns its field directly. getAppGuid chooses between the app guid and the custom
 * guid from the custom guid's presence and the attribution-only flag.
 */
package app.tracker.controller;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dispatch.Dispatcher;
import identity.TrackingState;

/**
 * The default implementation of {@link TrackerSettings}.
 */
public final class DefaultTrackerSettings
        implements TrackerSettings
{
    /**
     * Read by the controller as the base for its profile store and for the elapsed-seconds figure
     * it logs when each job finishes.
     */
    public final long startTimeMillis;
    public final long installTimeMillis;
    @NonNull
    public final Context context;
    @NonNull
    public final String appGuid;
    /**
     * Null means no custom guid. hasCustomGuid only tests for null, so an empty string still
     * counts as a custom guid.
     */
    @Nullable
    public final String customGuid;
    @NonNull
    public final String appName;
    /**
     * Handed to the controller as its dispatcher. The controller uses it for the error listener,
     * for sending crash reports and for posting job starts through postToMain.
     */
    @NonNull
    public final Dispatcher taskExecutor;
    @NonNull
    public final String installSource;
    @Nullable
    public final String campaign;
    @Nullable
    public final String appLabel;
    /**
     * Together with customGuid this decides which guid getAppGuid returns. In the controller it
     * also decides the stored first-launch flag and whether a previous install is reset.
     */
    public final boolean attributionOnly;
    @NonNull
    public final String authKey;
    /**
     * Shared with the controller, which locks on it while merging pre-launch state and registers
     * itself for its later changes.
     */
    @NonNull
    public final StateStore stateStore;
    /**
     * Filled from the trackingState argument and returned by getModuleConfig.
     */
    @NonNull
    public final TrackingState moduleConfig;
    
    public DefaultTrackerSettings(long startTimeMillis,
                                  long installTimeMillis,
                                  @NonNull Context context,
                                  @NonNull String appGuid,
                                  @Nullable String customGuid,
                                  @NonNull String appName,
                                  @NonNull Dispatcher taskExecutor,
                                  @NonNull String installSource,
                                  @Nullable String campaign,
                                  @Nullable String appLabel,
                                  boolean attributionOnly,
                                  @NonNull String authKey,
                                  @NonNull StateStore stateStore,
                                  @NonNull TrackingState trackingState)
    {
        this.startTimeMillis = startTimeMillis;
        this.installTimeMillis = installTimeMillis;
        this.context = context;
        this.appGuid = appGuid;
        this.customGuid = customGuid;
        this.appName = appName;
        this.taskExecutor = taskExecutor;
        this.installSource = installSource;
        this.campaign = campaign;
        this.appLabel = appLabel;
        this.attributionOnly = attributionOnly;
        this.authKey = authKey;
        this.stateStore = stateStore;
        this.moduleConfig = trackingState;
    }
    
    /**
     * Builds an instance exactly as the constructor does, but hands it back as the TrackerSettings
     * interface type.
     */
    @NonNull
    public static TrackerSettings create(long startTimeMillis,
                                         long installTimeMillis,
                                         @NonNull Context context,
                                         @NonNull String appGuid,
                                         @Nullable String customGuid,
                                         @NonNull String appName,
                                         @NonNull Dispatcher taskExecutor,
                                         @NonNull String installSource,
                                         @Nullable String campaign,
                                         @Nullable String appLabel,
                                         boolean attributionOnly,
                                         @NonNull String authKey,
                                         @NonNull StateStore stateStore,
                                         @NonNull TrackingState trackingState)
    {
        return new DefaultTrackerSettings(startTimeMillis,
                                          installTimeMillis,
                                          context,
                                          appGuid,
                                          customGuid,
                                          appName,
                                          taskExecutor,
                                          installSource,
                                          campaign,
                                          appLabel,
                                          attributionOnly,
                                          authKey,
                                          stateStore,
                                          trackingState);
    }
    
    @Override
    public final @NonNull Dispatcher getTaskExecutor() {return taskExecutor;}
    
    @Override
    public final @NonNull TrackingState getModuleConfig() {return moduleConfig;}
    
    @Override
    public final @NonNull String getAppGuid()
    {
        // If we were initialized with an custom guid and we are in attribution-only mode, use the custom guid.
        // Otherwise, use the app guid.
        if (hasCustomGuid() && attributionOnly) {
            return customGuid;
        }
        
        return appGuid;
    }
    
    @Override
    public final @NonNull String getAuthKey() {return authKey;}
    
    @Override
    public final @NonNull String getAppName() {return appName;}
    
    @Override
    public final long getStartTimeMillis() {return startTimeMillis;}
    
    @Override
    public final @NonNull Context getContext() {return context;}
    
    @Override
    public final @NonNull StateStore getStateStore() {return stateStore;}
    
    @Override
    public final boolean isAttributionOnly() {return attributionOnly;}
    
    @Override
    public final @Nullable String getAppLabel() {return appLabel;}
    
    /**
     * A plain null test on customGuid. This one result drives both getAppGuid and the controller's
     * first-launch handling.
     */
    @Override
    public final boolean hasCustomGuid() {return customGuid != null;}
    
    @Override
    public final @NonNull String getInstallSource() {return installSource;}
}
