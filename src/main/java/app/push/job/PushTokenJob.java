/*
 * Worker-queue job that applies a requested push token and push-enabled flag to the stored
 * identity state and data points, then queues a token add or remove request. create only forwards
 * to the constructor. doWork stops on duplicates or when the server response disables push, and
 * otherwise adds a session payload to the profile's token queue and stamps the sent time.
 */
package app.push.job;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deeplink.gate.SdkState;
import app.job.AbstractJob;
import app.job.Job;
import app.job.JobCallback;
import app.logging.LogFactory;
import logging.core.LevelLogger;
import app.queue.QueueEntry;
import app.network.Endpoint;
import app.profile.state.ProfileAccess;
import app.job.TaskQueue;
import app.session.SessionManager;
import app.tracker.controller.TrackerSettings;
import app.util.TimeUtils;
import com.kochava.tracker.payload.internal.Payload;

/**
 * Creates a push token event
 */
@SuppressWarnings("WeakerAccess")
public final class PushTokenJob
        extends AbstractJob
{
    public static final LevelLogger LOG = LogFactory.instance().createLogger("Tracker", "JobPush");

    public final @NonNull ProfileAccess profile;
    public final @NonNull TrackerSettings config;
    public final @NonNull SdkState sdkState;
    /**
     * Null means no token change, and doWork then ignores it.
     */
    public final @Nullable String token;
    /**
     * Boxed so that null can mean no change to the stored flag.
     */
    public final @Nullable Boolean pushEnabled;
    public final @NonNull SessionManager sessionManager;

    /**
     * Method used to create a push token job
     * @return Job
     */
    public static @NonNull Job create(
            @NonNull JobCallback jobCallback,
            @NonNull ProfileAccess profile,
            @NonNull TrackerSettings config,
            @NonNull SdkState sdkState,
            @NonNull SessionManager sessionManager,
            @Nullable String newToken,
            @Nullable Boolean newPushEnabled)
    {
        return new PushTokenJob(jobCallback, profile, config, sdkState, sessionManager, newToken, newPushEnabled);
    }

    /**
     * Method used to create a new instance
     */
    public PushTokenJob(
            @NonNull JobCallback jobCallback,
            @NonNull ProfileAccess profile,
            @NonNull TrackerSettings config,
            @NonNull SdkState sdkState,
            @NonNull SessionManager sessionManager,
            @Nullable String newToken,
            @Nullable Boolean newPushEnabled)
    {
        // Named JobPush and placed on the Worker queue of the settings' task executor.
        super("JobPush", config.getTaskExecutor(), TaskQueue.Worker, jobCallback);
        this.profile = profile;
        this.config = config;
        this.sessionManager = sessionManager;
        this.sdkState = sdkState;
        this.token = newToken;
        this.pushEnabled = newPushEnabled;
    }

    @Override
    public final void doWork()
    {
        LOG.debug("Started at " + TimeUtils.elapsedSecondsSince(config.getStartTimeMillis()) + " seconds");

        // Read before any store below, so these locals hold the previous values.
        final String currentToken = profile.getIdentityState().getPushToken();
        final boolean currentPushEnabled = profile.getIdentityState().isPushEnabled();
        // Example: stored "abc" with token "abc" gives false, while "xyz", or any non-null token
        // when none is stored, gives true.
        final boolean willChangeToken = (token != null && !token.equals(currentToken));
        // A null flag short-circuits before unboxing, so it never counts as a change.
        final boolean willChangePushEnabled = (pushEnabled != null && pushEnabled != currentPushEnabled);
        final boolean tokenSentBefore = profile.getIdentityState().isPushTokenSent();

        // If there is nothing to change right now, exit
        if (!willChangeToken && !willChangePushEnabled) {
            LOG.trace("Push duplicate value, ignoring");
            return;
        }

        // Values are persisted before the server check, so a blocked change is kept until push is
        // enabled.
        if (willChangePushEnabled) {
            profile.getIdentityState().storePushEnabled(pushEnabled);
            sdkState.dataPoints().setPushEnabled(pushEnabled);
        }
        if (willChangeToken) {
            profile.getIdentityState().storePushToken(token);
            sdkState.dataPoints().setPushToken(token);
        }

        // When the server response turns push off, the sent time is cleared to 0 and nothing is
        // queued.
        if (!profile.getEventsState().getResponse().getPush().isEnabled()) {
            profile.getIdentityState().setPushTokenSentTimeMillis(0L);
            LOG.trace("Push disabled for the app, saving token until enabled");
            return;
        }

        // Skips only when the device was already off, stays off, and a token was sent before; e.g.
        // a new token while off with none sent yet still goes out as PushTokenRemove.
        if (!currentPushEnabled && !willChangePushEnabled && tokenSentBefore) {
            LOG.trace("Push disabled for this device, saving token until enabled");
            return;
        }

        // Uses the flag as stored now, after any update above, not currentPushEnabled.
        final Endpoint action = profile.getIdentityState().isPushEnabled() ? Endpoint.PushTokenAdd : Endpoint.PushTokenRemove;

        final QueueEntry queueItem = Payload.createWithSession(
                action,
                config.getStartTimeMillis(),
                profile.getInstallState().getCount(),
                TimeUtils.currentTimeMillis(),
                sessionManager.getId(),
                sessionManager.getValue(),
                sessionManager.getType());
        // Adds context and SDK-state data to the entry before it is queued.
        queueItem.fill(config.getContext(), sdkState);
        profile.getTokenQueue().add(queueItem);

        // Records the queue time as the sent time.
        profile.getIdentityState().setPushTokenSentTimeMillis(TimeUtils.currentTimeMillis());
    }

    @Override
    public final boolean shouldRun()
    {
        return true;
    }

    @Override
    public final long getInitialDelay()
    {
        return 0L;
    }
}
