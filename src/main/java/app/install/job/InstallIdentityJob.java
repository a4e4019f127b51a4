/*
 * Collects the Android id and the advertising id into one map and stores it as the init params'
 * identities, once per job instance. Each identity goes through put, which writes either an id
 * with its limited flag or the string "unavailable". The gathered flag flips after the store, so
 * shouldRun turns false once doWork has finished.
 */
package app.install.job;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import app.deeplink.gate.SdkState;
import app.job.AbstractJob;
import app.job.TaskQueue;
import app.job.Job;
import app.job.JobCallback;
import app.session.SessionManager;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.tracker.controller.TrackerSettings;
import identity.IdentitySource;
import identity.StoredIdentity;

/**
 * Gathers the identities the install carries into the SDK state.
 */
public final class InstallIdentityJob
        extends AbstractJob
{
    @NonNull
    public final TrackerSettings config;
    @NonNull
    public final SdkState sdkState;
    /**
     * Volatile so that a shouldRun call on another thread sees the write made at the end of
     * doWork.
     */
    public volatile boolean gathered = false;

    @NonNull
    public static Job create(@NonNull final JobCallback callback,
                             @NonNull final TrackerSettings config,
                             @NonNull final SdkState sdkState,
                             @NonNull final SessionManager sessionManager)
    {
        return new InstallIdentityJob(callback, config, sdkState, sessionManager);
    }

    public InstallIdentityJob(@NonNull final JobCallback callback,
                              @NonNull final TrackerSettings config,
                              @NonNull final SdkState sdkState,
                              @NonNull final SessionManager sessionManager)
    {
        super("JobInstallIdentity", config.getTaskExecutor(), TaskQueue.Worker, callback);
        this.config = config;
        this.sdkState = sdkState;
    }

    @Override
    public boolean shouldRun()
    {
        return !gathered;
    }

    @Override
    public long getInitialDelay() {return 0L;}

    @Override
    public void doWork()
    {
        final Context context = config.getContext();
        final JsonMap identities = JsonMapImpl.newEmpty();
        // The Android id is always recorded as not limited; a null or empty setting value ends up
        // as "unavailable".
        put(identities, "android_id", new StoredIdentity(
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "android_id", false));
        put(identities, "adid", advertisingId(context));
        // Replaces the identities in the shared SDK state's params, which InstallJob later adds to
        // the install body.
        sdkState.getParams().setIdentities(identities);
        gathered = true;
    }

    /**
     * Records an identity as its id and limited flag, or as "unavailable" when it has no id.
     */
    public static void put(@NonNull final JsonMap identities, @NonNull final String name, @NonNull final IdentitySource source)
    {
        // Example: an id of null or "" writes "unavailable"; an id "abc" with limited true writes
        // {"id": "abc", "limited": true}.
        if (source.getId() == null || source.getId().isEmpty()) {
            identities.putString(name, "unavailable");
            return;
        }
        final JsonMap identity = JsonMapImpl.newEmpty();
        identity.putString("id", source.getId());
        identity.putBoolean("limited", source.isLimited());
        identities.putMap(name, identity);
    }

    /**
     * @return The advertising id from Google Play services, with no id where they are missing.
     */
    @NonNull
    public static IdentitySource advertisingId(@NonNull final Context context)
    {
        try {
            // Loaded by reflection, so the code needs no compile-time dependency on the Play
            // services library; the class and its methods are looked up by name at run time.
            final Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                                     .getMethod("getAdvertisingIdInfo", Context.class)
                                     .invoke(null, context);
            return new StoredIdentity((String) info.getClass().getMethod("getId").invoke(info),
                                      "adid",
                                      (Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info));
        } catch (Throwable ignored) {
            // Any Throwable, such as a missing class, a failing call or a null limited flag being
            // unboxed, gives an identity with no id, which put records as "unavailable".
            return new StoredIdentity(null, "adid", false);
        }
    }
}
