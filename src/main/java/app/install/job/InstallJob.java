/*
 * Sends the install payload once and then records it. shouldRun requires that the identity state
 * is not yet installed and that the SDK state allows Install payloads. doWork builds the body from
 * the watched install state plus the gathered identities, then fills and sends it with the stored
 * kvinit retry policy. Only after that does it write the install times and the sent watched state.
 * The job runs on the IO queue with no initial delay.
 */
package app.install.job;

import androidx.annotation.NonNull;

import app.clock.Clock;
import app.deeplink.gate.SdkState;
import app.job.AbstractJob;
import app.job.TaskQueue;
import app.job.Job;
import app.job.JobCallback;
import app.json.JsonMap;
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
 * Sends the install once and records it, so a restart does not send it again.
 */
public final class InstallJob
        extends AbstractJob
{
    @NonNull
    public final ProfileAccess profile;
    @NonNull
    public final TrackerSettings config;
    @NonNull
    public final SdkState sdkState;
    @NonNull
    public final Clock clock;

    @NonNull
    public static Job create(@NonNull final JobCallback callback,
                             @NonNull final ProfileAccess profile,
                             @NonNull final TrackerSettings config,
                             @NonNull final SdkState sdkState,
                             @NonNull final SessionManager sessionManager,
                             @NonNull final Clock clock)
    {
        return new InstallJob(callback, profile, config, sdkState, sessionManager, clock);
    }

    public InstallJob(@NonNull final JobCallback callback,
                      @NonNull final ProfileAccess profile,
                      @NonNull final TrackerSettings config,
                      @NonNull final SdkState sdkState,
                      @NonNull final SessionManager sessionManager,
                      @NonNull final Clock clock)
    {
        super("JobInstall", config.getTaskExecutor(), TaskQueue.IO, callback);
        this.profile = profile;
        this.config = config;
        this.sdkState = sdkState;
        this.clock = clock;
    }

    @Override
    public boolean shouldRun()
    {
        // Example: with tracking off, isPayloadAllowed refuses Install, so the job does not run
        // even on a fresh install.
        return !profile.getIdentityState().isInstalled() && sdkState.isPayloadAllowed(Endpoint.Install);
    }

    @Override
    public long getInitialDelay() {return 0L;}

    /**
     * Sends the install with the watched install state, which then counts as sent, and the
     * identities gathered.
     */
    @Override
    public void doWork()
            throws JobException
    {
        final JsonMap watched = InstallUpdateJob.watchedState(profile, config);
        // The identities are added to a copy, so the watched map stored as sent later holds only
        // the watched values.
        final JsonMap data = watched.copy();
        data.putMap("identities", sdkState.getParams().identities);
        // Carries the tracker start time, the install state's count and the current time along
        // with the body.
        final QueueEntry payload = Payload.create(Endpoint.Install,
                                                  config.getStartTimeMillis(),
                                                  profile.getInstallState().getCount(),
                                                  TimeUtils.currentTimeMillis(),
                                                  data);
        payload.fill(config.getContext(), sdkState);
        final ApiResponse response = payload.send(config.getContext(),
                                                  getAttempts(),
                                                  profile.getEventsState().getKvinitResponse().getNetworking().getRetryPolicy());
        // Runs after the send returns and before any state is written.
        throwIfNotStarted();
        if (!response.isSuccess()) {
            // A failed send passes the response's retry delay to retryAfter.
            retryAfter(response.getRetryDelayMillis());
        }
        // The install time comes from the injected clock, while the payload's time above came from
        // TimeUtils; both states get this same value.
        final long installTime = clock.currentTimeMillis();
        profile.getInstallState().setInstallTime(installTime);
        profile.getIdentityState().setInstallTime(installTime);
        // Stores the watched values, without the identities, as the state last sent.
        InstallUpdateJob.storeSent(profile, watched);
    }
}
