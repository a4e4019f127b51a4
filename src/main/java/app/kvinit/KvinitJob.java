/*
 * Sends the init request with an empty body and stores the answer as the profile's last event.
 * Alongside it, the job stores the time of storing and the init URLs from the answer's networking
 * section. shouldRun uses that stored time, so the request repeats only once the stored answer's
 * refresh minimum has passed. The job runs on the IO queue.
 */
package app.kvinit;

import androidx.annotation.NonNull;

import app.deeplink.gate.SdkState;
import app.event.EventRecord;
import app.event.EventRecordImpl;
import app.job.AbstractJob;
import app.job.TaskQueue;
import app.job.Job;
import app.job.JobCallback;
import app.json.JsonMapImpl;
import app.network.Endpoint;
import app.profile.state.EventsState;
import app.profile.state.ProfileAccess;
import app.queue.QueueEntry;
import app.sdk.core.network.internal.ApiResponse;
import app.session.SessionManager;
import app.task.action.JobException;
import app.tracker.controller.TrackerSettings;
import app.util.TimeUtils;

import com.kochava.tracker.payload.internal.Payload;

/**
 * Sends kvinit and stores its answer.
 */
public final class KvinitJob
        extends AbstractJob
{
    @NonNull
    public final ProfileAccess profile;
    @NonNull
    public final TrackerSettings config;
    @NonNull
    public final SdkState sdkState;

    @NonNull
    public static Job create(@NonNull final JobCallback callback,
                             @NonNull final ProfileAccess profile,
                             @NonNull final TrackerSettings config,
                             @NonNull final SdkState sdkState,
                             @NonNull final SessionManager sessionManager)
    {
        return new KvinitJob(callback, profile, config, sdkState, sessionManager);
    }

    public KvinitJob(@NonNull final JobCallback callback,
                     @NonNull final ProfileAccess profile,
                     @NonNull final TrackerSettings config,
                     @NonNull final SdkState sdkState,
                     @NonNull final SessionManager sessionManager)
    {
        super("JobKvinit", config.getTaskExecutor(), TaskQueue.IO, callback);
        this.profile = profile;
        this.config = config;
        this.sdkState = sdkState;
    }

    /**
     * Ready while no answer is stored or the stored one is older than its refresh minimum.
     */
    @Override
    public boolean shouldRun()
    {
        final EventsState events = profile.getEventsState();
        // Example: last time 1,000, now 61,000 and a 60,000 refresh minimum give 60,000 >= 60,000,
        // so it runs. A last time of zero or less means nothing is stored, and it runs at once.
        return events.getLastTime() <= 0 || TimeUtils.currentTimeMillis() - events.getLastTime()
                                            >= events.getKvinitResponse().getTiming().getRefreshMinimumMillis();
    }

    @Override
    public long getInitialDelay() {return 0L;}

    /**
     * Sends kvinit and stores the answer with its time and init urls; a failed attempt is retried
     * after the retry waterfall's wait for that attempt.
     */
    @Override
    public void doWork()
            throws JobException
    {
        final EventsState events = profile.getEventsState();
        final QueueEntry payload = Payload.create(Endpoint.Init,
                                                  config.getStartTimeMillis(),
                                                  profile.getInstallState().getCount(),
                                                  TimeUtils.currentTimeMillis(),
                                                  JsonMapImpl.newEmpty());
        payload.fill(config.getContext(), sdkState);
        // The previously stored answer's retry policy governs this send, together with the current
        // attempt number.
        final ApiResponse response = payload.send(config.getContext(),
                                                  getAttempts(),
                                                  events.getKvinitResponse().getNetworking().getRetryPolicy());
        // Checked after the network call returns and before the answer is stored.
        throwIfNotStarted();
        if (!response.isSuccess()) {
            retryAfter(response.getRetryDelayMillis());
        }
        // The answer is built from the response data taken as a JSON map and replaces the stored
        // last event.
        final EventRecord answer = EventRecordImpl.build(response.getData().asJsonMap());
        events.setLastEvent(answer);
        // This stored time is what shouldRun measures the refresh minimum against.
        events.setLastTime(TimeUtils.currentTimeMillis());
        // The rotation URLs come from the new answer's networking section.
        events.setRotationUrl(answer.getNetworking().getInitUrls());
    }
}
