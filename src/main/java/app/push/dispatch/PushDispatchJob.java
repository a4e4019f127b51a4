/*
 * A worker-queue job that turns one event's data map into an event payload and appends it to the
 * profile's events queue. The job waits while the SDK state disallows event payloads. Once they
 * are allowed, doWork builds the payload from the tracker's start time, the install count and the
 * current time, fills it from the context and SDK state, and queues it. The session manager passed
 * in is not kept.
 */
package app.push.dispatch;

import androidx.annotation.NonNull;

import app.deeplink.gate.SdkState;
import app.job.AbstractJob;
import app.job.TaskQueue;
import app.job.Job;
import app.job.JobCallback;
import app.json.JsonMap;
import app.network.Endpoint;
import app.profile.state.ProfileAccess;
import app.queue.QueueEntry;
import app.session.SessionManager;
import app.tracker.controller.TrackerSettings;
import app.util.TimeUtils;

import com.kochava.tracker.payload.internal.Payload;

/**
 * Builds the event payload and queues it in the events queue.
 */
public final class PushDispatchJob
        extends AbstractJob
{
    @NonNull
    public final ProfileAccess profile;
    @NonNull
    public final TrackerSettings config;
    @NonNull
    public final SdkState sdkState;
    @NonNull
    public final JsonMap data;

    @NonNull
    public static Job create(@NonNull final JobCallback callback,
                             @NonNull final ProfileAccess profile,
                             @NonNull final TrackerSettings config,
                             @NonNull final SdkState sdkState,
                             @NonNull final SessionManager sessionManager,
                             @NonNull final JsonMap data)
    {
        return new PushDispatchJob(callback, profile, config, sdkState, sessionManager, data);
    }

    public PushDispatchJob(@NonNull final JobCallback callback,
                           @NonNull final ProfileAccess profile,
                           @NonNull final TrackerSettings config,
                           @NonNull final SdkState sdkState,
                           @NonNull final SessionManager sessionManager,
                           @NonNull final JsonMap data)
    {
        // Runs on the tracker's task executor in the worker queue, under the name JobEvent.
        super("JobEvent", config.getTaskExecutor(), TaskQueue.Worker, callback);
        this.profile = profile;
        this.config = config;
        this.sdkState = sdkState;
        this.data = data;
    }

    /**
     * Ready while events may be sent; while sending is held the event waits at its queue's head.
     */
    @Override
    public boolean shouldRun()
    {
        return sdkState.isPayloadAllowed(Endpoint.Event);
    }

    @Override
    public long getInitialDelay() {return 0L;}

    @Override
    public void doWork()
    {
        // The install count and the time are read when the job runs, not when it was created.
        final QueueEntry payload = Payload.create(Endpoint.Event,
                                                  config.getStartTimeMillis(),
                                                  profile.getInstallState().getCount(),
                                                  TimeUtils.currentTimeMillis(),
                                                  data);
        // Filling has to come before queuing, because the queue writes the entry's JSON to storage
        // as soon as it is added.
        payload.fill(config.getContext(), sdkState);
        profile.getEventsQueue().add(payload);
    }
}
