/*
 * A worker-queue job that queues a push-token add or remove payload for a token that is stored but
 * not yet marked sent. It becomes ready only when a token exists, the token is unsent, the init
 * response enables push and the SDK state allows the chosen endpoint. doWork builds the payload
 * with the current session's id, active time and foreground or background type. It then queues the
 * payload in the token queue and stamps the send time in the identity state.
 */
package app.push.job;

import androidx.annotation.NonNull;

import app.deeplink.gate.SdkState;
import app.job.AbstractJob;
import app.job.TaskQueue;
import app.job.Job;
import app.job.JobCallback;
import app.network.Endpoint;
import app.profile.state.IdentityState;
import app.profile.state.ProfileAccess;
import app.queue.QueueEntry;
import app.session.SessionManager;
import app.tracker.controller.TrackerSettings;
import app.util.TimeUtils;

import com.kochava.tracker.payload.internal.Payload;

/**
 * Re-sends a push token that was stored but not yet sent.
 */
public final class PushTokenSyncJob
        extends AbstractJob
{
    @NonNull
    public final ProfileAccess profile;
    @NonNull
    public final TrackerSettings config;
    @NonNull
    public final SdkState sdkState;
    @NonNull
    public final SessionManager sessionManager;

    @NonNull
    public static Job create(@NonNull final JobCallback callback,
                             @NonNull final ProfileAccess profile,
                             @NonNull final TrackerSettings config,
                             @NonNull final SdkState sdkState,
                             @NonNull final SessionManager sessionManager)
    {
        return new PushTokenSyncJob(callback, profile, config, sdkState, sessionManager);
    }

    public PushTokenSyncJob(@NonNull final JobCallback callback,
                            @NonNull final ProfileAccess profile,
                            @NonNull final TrackerSettings config,
                            @NonNull final SdkState sdkState,
                            @NonNull final SessionManager sessionManager)
    {
        // Runs on the tracker's task executor in the worker queue, under the name
        // JobPushTokenSync.
        super("JobPushTokenSync", config.getTaskExecutor(), TaskQueue.Worker, callback);
        this.profile = profile;
        this.config = config;
        this.sdkState = sdkState;
        this.sessionManager = sessionManager;
    }

    /**
     * Ready while a push token is stored and not sent, and push is enabled for the app.
     */
    @Override
    public boolean shouldRun()
    {
        final IdentityState identity = profile.getIdentityState();
        // The checks short-circuit left to right, so with no token the init response and SDK state
        // are not read.
        return identity.getPushToken() != null && !identity.isPushTokenSent()
               && profile.getEventsState().getKvinitResponse().getPush().isEnabled()
               && sdkState.isPayloadAllowed(getAction());
    }

    @Override
    public long getInitialDelay() {return 0L;}

    @Override
    public void doWork()
    {
        final QueueEntry payload = Payload.createWithSession(getAction(),
                                                             config.getStartTimeMillis(),
                                                             profile.getInstallState().getCount(),
                                                             TimeUtils.currentTimeMillis(),
                                                             sessionManager.getId(),
                                                             sessionManager.getValue(),
                                                             sessionManager.getType());
        payload.fill(config.getContext(), sdkState);
        profile.getTokenQueue().add(payload);
        // Stamped after the payload is in the queue, using a fresh time read separate from the
        // payload's own.
        profile.getIdentityState().setPushTokenSentTimeMillis(TimeUtils.currentTimeMillis());
    }

    @NonNull
    public Endpoint getAction()
    {
        // Read anew on every call, so shouldRun and doWork each pick the endpoint from the current
        // push-enabled flag: enabled sends an add, disabled sends a remove.
        return profile.getIdentityState().isPushEnabled() ? Endpoint.PushTokenAdd : Endpoint.PushTokenRemove;
    }
}
