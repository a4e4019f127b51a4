/*
 * Fetches the install attribution from the backend and delivers it on the main thread. The job
 * runs on the IO queue, and shouldRun lets it go either when a retrieved record is already stored
 * or when the install was sent and the GetAttribution endpoint is allowed. doWork asks the backend
 * only when no retrieved record is stored and writes the answer into the identity state. It then
 * always reads the record back from that state, so a stored record and a freshly fetched one reach
 * the listener the same way.
 */
package app.attribution;

import androidx.annotation.NonNull;

import app.deeplink.gate.SdkState;
import app.job.AbstractJob;
import app.job.TaskQueue;
import app.job.Job;
import app.job.JobCallback;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.network.Endpoint;
import app.profile.state.ProfileAccess;
import app.queue.QueueEntry;
import app.sdk.core.network.internal.ApiResponse;
import app.session.SessionManager;
import app.task.action.JobException;
import app.tracker.controller.TrackerSettings;
import app.util.TimeUtils;

import com.kochava.tracker.attribution.internal.InstallAttributionResponse;
import com.kochava.tracker.payload.internal.Payload;

/**
 * Gets the install attribution from the backend, stores it and hands it to the listener.
 */
public final class RetrieveInstallAttributionJob
        extends AbstractJob
{
    @NonNull
    public final ProfileAccess profile;
    @NonNull
    public final TrackerSettings config;
    @NonNull
    public final SdkState sdkState;
    @NonNull
    public final AttributionListener listener;

    @NonNull
    public static Job create(@NonNull final JobCallback callback,
                             @NonNull final ProfileAccess profile,
                             @NonNull final TrackerSettings config,
                             @NonNull final SdkState sdkState,
                             @NonNull final SessionManager sessionManager,
                             @NonNull final AttributionListener listener)
    {
        return new RetrieveInstallAttributionJob(callback, profile, config, sdkState, sessionManager, listener);
    }

    public RetrieveInstallAttributionJob(@NonNull final JobCallback callback,
                                         @NonNull final ProfileAccess profile,
                                         @NonNull final TrackerSettings config,
                                         @NonNull final SdkState sdkState,
                                         @NonNull final SessionManager sessionManager,
                                         @NonNull final AttributionListener listener)
    {
        // Placed on the IO queue because doWork waits for a network answer.
        super("JobRetrieveInstallAttribution", config.getTaskExecutor(), TaskQueue.IO, callback);
        this.profile = profile;
        this.config = config;
        this.sdkState = sdkState;
        this.listener = listener;
    }

    /**
     * Ready once a retrieved attribution is stored, or the install was sent and the backend may be
     * asked.
     */
    @Override
    public boolean shouldRun()
    {
        return isRetrieved()
               || (profile.getIdentityState().isInstalled() && sdkState.isPayloadAllowed(Endpoint.GetAttribution));
    }

    @Override
    public long getInitialDelay() {return 0L;}

    @Override
    public void doWork()
            throws JobException
    {
        if (!isRetrieved()) {
            // The request carries the tracker start time, the install count from the install state
            // and the current time, with an empty data map; fill then adds the SDK state's values.
            final QueueEntry payload = Payload.create(Endpoint.GetAttribution,
                                                      config.getStartTimeMillis(),
                                                      profile.getInstallState().getCount(),
                                                      TimeUtils.currentTimeMillis(),
                                                      JsonMapImpl.newEmpty());
            payload.fill(config.getContext(), sdkState);
            // getAttempts gives how many tries this job has made so far, and the retry policy
            // comes from the stored kvinit networking settings.
            final ApiResponse response = payload.send(config.getContext(),
                                                      getAttempts(),
                                                      profile.getEventsState().getKvinitResponse().getNetworking().getRetryPolicy());
            // Checked after the send returns, because the job may have been stopped during the
            // network wait.
            throwIfNotStarted();
            if (!response.isSuccess()) {
                retryAfter(response.getRetryDelayMillis());
            }
            final JsonMap answer = response.getData().asJsonMap();
            // An answer without first_install is stored as a first install.
            profile.getIdentityState().setInstallRecord(
                    InstallAttributionResponse.create(answer.optBoolean("first_install", true), answer.getMap("data", true)));
        }
        // Read back from the store rather than from the answer, so the listener gets the same
        // shape either way.
        final AttributionSource attribution =
                InstallAttributionResponse.fromJson(profile.getIdentityState().getInstallRecord().toJson());
        // The listener runs on the main thread, not on the IO worker.
        config.getTaskExecutor().postToMain(new Runnable() {
            @Override
            public void run() {listener.onAttribution(attribution);}
        });
    }

    public boolean isRetrieved()
    {
        // False when no record is stored or the stored one is not marked retrieved; shouldRun and
        // doWork both use this to decide whether the backend is asked.
        final AttributionApi record = profile.getIdentityState().getInstallRecord();
        return record != null && record.isRetrieved();
    }
}
