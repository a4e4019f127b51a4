/*
 * Builds and sends an install update when the watched install state (install referrer, device info
 * and the attribution flag) differs from what was last recorded, or regardless of changes when
 * forced. doWork asks getChanges for the difference between watchedState and the identity state's
 * stored payload. It sends only the changed keys, or the full watched map when forced. storeSent
 * then records the full watched map so the next comparison starts from it. The job runs on the IO
 * queue, and only while the profile is installed and the Update endpoint is allowed.
 */
package app.install.job;

import androidx.annotation.NonNull;

import app.deeplink.gate.SdkState;
import app.job.AbstractJob;
import app.job.TaskQueue;
import app.job.Job;
import app.job.JobCallback;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.json.JsonValue;
import app.network.Endpoint;
import app.profile.state.ProfileAccess;
import app.queue.QueueEntry;
import app.sdk.core.network.internal.ApiResponse;
import app.session.SessionManager;
import app.task.action.JobException;
import app.tracker.controller.TrackerSettings;
import app.util.TimeUtils;

import com.kochava.tracker.payload.internal.Payload;

/**
 * Sends an install update when watched install state changed or when forced.
 */
public final class InstallUpdateJob
        extends AbstractJob
{
    @NonNull
    public final ProfileAccess profile;
    @NonNull
    public final TrackerSettings config;
    @NonNull
    public final SdkState sdkState;
    /**
     * When true, the update is sent even with no changes, and it carries every watched value
     * rather than only the differing ones.
     */
    public final boolean forceUpdate;

    /**
     * An update sent only when watched install state changed.
     */
    @NonNull
    public static Job create(@NonNull final JobCallback callback,
                             @NonNull final ProfileAccess profile,
                             @NonNull final TrackerSettings config,
                             @NonNull final SdkState sdkState,
                             @NonNull final SessionManager sessionManager)
    {
        // Passes false, so this update goes out only when getChanges finds at least one differing
        // key.
        return new InstallUpdateJob(callback, profile, config, sdkState, sessionManager, false);
    }

    @NonNull
    public static Job create(@NonNull final JobCallback callback,
                             @NonNull final ProfileAccess profile,
                             @NonNull final TrackerSettings config,
                             @NonNull final SdkState sdkState,
                             @NonNull final SessionManager sessionManager,
                             final boolean forceUpdate)
    {
        return new InstallUpdateJob(callback, profile, config, sdkState, sessionManager, forceUpdate);
    }

    public InstallUpdateJob(@NonNull final JobCallback callback,
                            @NonNull final ProfileAccess profile,
                            @NonNull final TrackerSettings config,
                            @NonNull final SdkState sdkState,
                            @NonNull final SessionManager sessionManager,
                          final boolean forceUpdate)
    {
        super("JobUpdateInstall", config.getTaskExecutor(), TaskQueue.IO, callback);
        this.profile = profile;
        this.config = config;
        this.sdkState = sdkState;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public boolean shouldRun()
    {
        // Both gates must hold: the identity state must already mark the install as done, and
        // sdkState must allow the Update endpoint.
        return profile.getIdentityState().isInstalled() && sdkState.isPayloadAllowed(Endpoint.Update);
    }

    @Override
    public long getInitialDelay() {return 0L;}

    @Override
    public void doWork()
            throws JobException
    {
        final JsonMap changes = getChanges();
        // An unforced update with nothing changed finishes without sending, so its queue moves on.
        if (!forceUpdate && changes.length() == 0) {
            return;
        }
        // The full watched map is built here because a forced update sends it and storeSent
        // records it, whichever map was sent.
        final JsonMap watched = watchedState(profile, config);
        final QueueEntry payload = Payload.create(Endpoint.Update,
                                                  config.getStartTimeMillis(),
                                                  profile.getInstallState().getCount(),
                                                  TimeUtils.currentTimeMillis(),
                                                  forceUpdate ? watched : changes);
        payload.fill(config.getContext(), sdkState);
        final ApiResponse response = payload.send(config.getContext(),
                                                  getAttempts(),
                                                  profile.getEventsState().getKvinitResponse().getNetworking().getRetryPolicy());
        // Checked once the network call has returned and before anything is recorded, so state is
        // only stored after this check passes.
        throwIfNotStarted();
        if (!response.isSuccess()) {
            retryAfter(response.getRetryDelayMillis());
        }
        // Records the full watched map, not just the changes, so every key has a last-sent value
        // for the next getChanges comparison.
        storeSent(profile, watched);
    }

    /**
     * @return The watched values that differ from those last sent.
     */
    @NonNull
    public JsonMap getChanges()
    {
        final JsonMap watched = watchedState(profile, config);
        final JsonMap sent = profile.getIdentityState().getPayload();
        final JsonMap changes = JsonMapImpl.newEmpty();
        // Only keys in the current watched map are compared, so a key that was sent before but is
        // now absent is not reported.
        for (final String key : watched.keyList()) {
            final JsonValue value = watched.getValue(key, false);
            final JsonValue was = sent != null ? sent.getValue(key, false) : null;
            // Values are compared by their string form; with no stored payload every watched key
            // counts. Example: stored {"attribution_allowed":true}, watched
            // {"attribution_allowed":false,"device_info":{...}} gives both keys as changes.
            if (was == null || !was.toString().equals(value.toString())) {
                changes.putValue(key, value);
            }
        }
        return changes;
    }

    /**
     * @return The install state an update reports when it changed: the install referrer, the
     *         device info and whether attribution is allowed (the app's value in the stash once set).
     */
    @NonNull
    public static JsonMap watchedState(@NonNull final ProfileAccess profile, @NonNull final TrackerSettings config)
    {
        final JsonMap state = JsonMapImpl.newEmpty();
        final JsonMap referrer = profile.getInstallState().getInstallReferrer();
        if (referrer != null) {
            state.putMap("install_referrer", referrer);
        }
        final JsonMap deviceInfo = profile.getSessionState().getDeviceInfo();
        if (deviceInfo != null) {
            state.putMap("device_info", deviceInfo);
        }
        // A known value in the state store wins; otherwise the identity state's attribution
        // setting is reported.
        state.putBoolean("attribution_allowed", config.getStateStore().isStoredStateKnown()
                                                ? config.getStateStore().getStoredState()
                                                : profile.getIdentityState().isAttributionEnabled());
        return state;
    }

    /**
     * Records the watched values as sent.
     */
    public static void storeSent(@NonNull final ProfileAccess profile, @NonNull final JsonMap watched)
    {
        profile.getIdentityState().setPayload(watched);
        // watchedState always writes attribution_allowed, so the false default only applies to
        // maps built elsewhere.
        profile.getIdentityState().setAllowed(watched.optBoolean("attribution_allowed", false));
    }
}
