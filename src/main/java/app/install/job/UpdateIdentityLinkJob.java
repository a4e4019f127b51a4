/*
 * Queues an identity link payload for one name and value, then merges that pair into the stored
 * identity links. Once the pair is stored, shouldRun skips a later job asking for the same name
 * and value. The payload is added to the profile's identity link queue rather than sent here. The
 * job runs on the Worker queue.
 */
package app.install.job;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deeplink.gate.SdkState;
import app.job.AbstractJob;
import app.job.TaskQueue;
import app.job.Job;
import app.job.JobCallback;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.json.ObjectValue;
import app.network.Endpoint;
import app.profile.state.ProfileAccess;
import app.queue.QueueEntry;
import app.session.SessionManager;
import app.tracker.controller.TrackerSettings;
import app.util.TimeUtils;

import com.kochava.tracker.payload.internal.Payload;

/**
 * Queues an identity link update for a name and value and saves the link.
 */
public final class UpdateIdentityLinkJob
        extends AbstractJob
{
    @NonNull
    public final ProfileAccess profile;
    @NonNull
    public final TrackerSettings config;
    @NonNull
    public final SdkState sdkState;
    @NonNull
    public final String name;
    @Nullable
    public final Object value;

    @NonNull
    public static Job create(@NonNull final JobCallback callback,
                             @NonNull final ProfileAccess profile,
                             @NonNull final TrackerSettings config,
                             @NonNull final SdkState sdkState,
                             @NonNull final SessionManager sessionManager,
                             @NonNull final String name,
                             @Nullable final Object value)
    {
        return new UpdateIdentityLinkJob(callback, profile, config, sdkState, sessionManager, name, value);
    }

    public UpdateIdentityLinkJob(@NonNull final JobCallback callback,
                                 @NonNull final ProfileAccess profile,
                                 @NonNull final TrackerSettings config,
                                 @NonNull final SdkState sdkState,
                                 @NonNull final SessionManager sessionManager,
                                 @NonNull final String name,
                                 @Nullable final Object value)
    {
        super("JobUpdateIdentityLink", config.getTaskExecutor(), TaskQueue.Worker, callback);
        this.profile = profile;
        this.config = config;
        this.sdkState = sdkState;
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean shouldRun()
    {
        // Runs only when the stored links do not already hold an equal value under this name and
        // the IdentityLink endpoint is allowed. Repeating a name with a new value still runs.
        return !profile.getIdentityState().getIdentityLinks().valueEquals(name, value)
               && sdkState.isPayloadAllowed(Endpoint.IdentityLink);
    }

    @Override
    public long getInitialDelay() {return 0L;}

    @Override
    public void doWork()
    {
        final JsonMap link = JsonMapImpl.newEmpty();
        link.putValue(name, ObjectValue.wrap(value));
        final JsonMap data = JsonMapImpl.newEmpty();
        // The same single-key map goes into the payload under identity_link and is merged into the
        // stored links below.
        data.putMap("identity_link", link);
        final QueueEntry payload = Payload.create(Endpoint.IdentityLink,
                                                  config.getStartTimeMillis(),
                                                  profile.getInstallState().getCount(),
                                                  TimeUtils.currentTimeMillis(),
                                                  data);
        payload.fill(config.getContext(), sdkState);
        // The payload is queued before the stored links change, so shouldRun only begins to skip
        // this pair after its payload is in the queue.
        profile.getIdentityLinkQueue().add(payload);

        final JsonMap links = profile.getIdentityState().getIdentityLinks();
        // putAll replaces an earlier value under the same name and keeps links stored under other
        // names.
        links.putAll(link);
        // The merged map is written back explicitly so the identity state holds it for the next
        // shouldRun check.
        profile.getIdentityState().setIdentityLinks(links);
    }
}
