/*
 * Resolves a deeplink as a background IO job and hands the outcome to a DeeplinkListener on the
 * main thread. doWork checks that the SDK and the smartlink payload are enabled, arms a clamped
 * timeout, then takes one of two paths. An empty path goes the deferred route through
 * handleFirstLaunch and install attribution, while a non-empty path is persisted for instant apps
 * and sent to the smartlink endpoint. Every route ends in complete, which sets the shared
 * completed flag under the job's lock so that only the first of the timeout, the network reply or
 * the attribution outcome reaches the listener. When attribution is not yet available, the job
 * parks itself with markScheduled until onAttribution restarts it.
 */
package app.deeplink.task;

import android.net.Uri;

import app.job.AbstractJob;
import app.job.Job;
import app.job.JobCallback;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import logging.core.LevelLogger;
import app.sdk.core.network.internal.ApiResponse;
import app.task.action.Executable;
import app.task.action.JobException;
import app.task.action.ListenerAdapter;
import app.job.JobHandle;
import app.job.TaskQueue;
import app.util.Converters;
import app.util.MathUtils;
import app.util.Strings;
import app.util.TimeUtils;
import app.tracker.controller.TrackerSettings;
import app.deeplink.result.DeeplinkListener;
import app.deeplink.result.DeeplinkResult;
import app.deeplink.gate.SdkState;
import app.attribution.AttributionSource;
import app.attribution.AttributionListener;
import app.sdk.tracker.install.internal.InstallAttributionProvider;
import app.token.TokenApi;
import app.logging.LogFactory;
import app.queue.QueueEntry;
import app.network.Endpoint;
import app.profile.state.ProfileAccess;

import com.kochava.tracker.deeplinks.Deeplink;
import com.kochava.tracker.deeplinks.internal.InstantAppDeeplink;
import com.kochava.tracker.payload.internal.Payload;

public final class ProcessDeeplinkJob
    extends AbstractJob
    implements AttributionListener
{
    public static final LevelLogger LOG = LogFactory.instance().createLogger("Tracker", "JobProcessDeeplink");

    public final ProfileAccess profile;

    public final TrackerSettings config;

    public final SdkState sdkState;

    /**
     * Empty selects the deferred route in doWork; otherwise the value is sent as the path query
     * parameter and is carried into every result built from it.
     */
    public final String path;

    /**
     * Requested timeout; doWork clamps it to the server-provided minimum and maximum before arming
     * the timer.
     */
    public final long timeoutMillis;

    public final DeeplinkListener listener;

    public final InstallAttributionProvider installAttributionProvider;

    /**
     * Captured at construction and converted to seconds as the timestamp of a persisted
     * instant-app deeplink.
     */
    public final long createdMillis = TimeUtils.currentTimeMillis();

    /**
     * Armed on the first doWork and cleared by complete; the null check in doWork keeps a restart
     * after attribution from arming a second timer.
     */
    public JobHandle timeoutTask = null;

    /**
     * Set by the first completion, under this job's lock; marks the job finished even if the base
     * job state disagrees.
     */
    public transient volatile boolean completed = false;

    /**
     * Processes a deeplink for the tracker.
     *
     * @param callback                   The job action to report the job is completed.
     * @param profile                    The internal contexts.
     * @param config                     The tracker settings.
     * @param sdkState                   The payload instance.
     * @param installAttributionProvider The install attribution provider instance.
     * @param path                       The cleaned raw deeplink. If empty, uses install attribution.
     * @param timeoutMillis              The timeout to wait for a response from the server.
     * @param listener                   The listener to provide the resulting deeplink in.
     * @return The job instance.
     */
    public static Job create(final JobCallback callback,
                             final ProfileAccess profile,
                             final TrackerSettings config,
                             final SdkState sdkState,
                             final InstallAttributionProvider installAttributionProvider,
                             final String path,
                             final long timeoutMillis,
                             final DeeplinkListener listener)
    {
        return new ProcessDeeplinkJob(callback, profile, config, sdkState, installAttributionProvider, path, timeoutMillis, listener);
    }

    public ProcessDeeplinkJob(
        final JobCallback callback,
        final ProfileAccess profile,
        final TrackerSettings config,
        final SdkState sdkState,
        final InstallAttributionProvider installAttributionProvider,
        final String path,
        final long timeoutMillis,
        final DeeplinkListener listener)
    {
        // Runs on the IO queue of the tracker's executor and reports its end through the given
        // callback.
        super("JobProcessDeeplink", config.getTaskExecutor(), TaskQueue.IO, callback);
        this.profile = profile;
        this.config = config;
        this.sdkState = sdkState;
        this.path = path;
        this.timeoutMillis = timeoutMillis;
        this.listener = listener;
        this.installAttributionProvider = installAttributionProvider;
    }

    @Override
    public long getInitialDelay()
    {
        // Starts immediately; waiting on the server is bounded by the separate timeout task, not
        // by a start delay.
        return 0;
    }

    @Override
    public boolean shouldRun()
    {
        return true;
    }

    /**
     * Single exit point of the job; it is reached from the doWork guards, the timeout task,
     * handleFirstLaunch and queryDeeplinksApi.
     */
    public void complete(final DeeplinkResult result)
    {
        synchronized (this)
        {
            // Cancelling before the completion check means that any call to complete leaves no
            // pending timeout behind.
            if (timeoutTask != null)
            {
                timeoutTask.cancel();
                timeoutTask = null;
            }

            // Example: the timeout fires during a slow network send, completes and sets the flag;
            // the later network result then lands here and is dropped, so the listener hears only
            // once.
            if (isCompleted() || completed)
            {
                LOG.trace("Already completed, aborting");
                return;
            }
            completed = true;

            LOG.trace("Process deeplink completed, notifying listener");

            // A job parked by markScheduled while awaiting install attribution is finalized here
            // rather than by a normal return from doWork.
            if (isScheduled())
            {
                completeIfScheduled(true);
            }
        }

        // Posted outside the lock, so the listener never runs while holding the job's monitor, and
        // it always runs on the main thread whichever thread completed the job.
        config.getTaskExecutor().postToMain(new Runnable() {
            @Override
            public void run()
            {
                listener.onResult(result);
            }
        });
    }

    /**
     * A missing click_url yields an empty string, which queueClickUrl treats as nothing to send.
     */
    public String getClickUrl(final JsonMap json)
    {
        return json.optString("click_url", "");
    }

    public void queueClickUrl(final String clickUrl)
    {
        LOG.trace("Queuing the click url");

        if (clickUrl.isEmpty())
        {
            LOG.trace("No click url, skipping");
            return;
        }

        // The custom device id wins over the generated one; for example, "a?d={device_id}" with no
        // custom id and device id "abc" becomes "a?d=abc". An unparsable result falls back to
        // Uri.EMPTY.
        final Uri completeClickUrl = Converters.toUriOrDefault(
            clickUrl.replace("{device_id}", Converters.firstNonNull(profile.getInstallState().getCustomDeviceId(), profile.getInstallState().getDeviceId()))
                .replace("{type}", "kochava_device_id"),
            Uri.EMPTY);

        // The payload is stamped with the SDK start time, the install count and the current time,
        // then only queued; nothing is sent here.
        final QueueEntry clickPayload = Payload.createWithUrl(Endpoint.Click,
            config.getStartTimeMillis(),
            profile.getInstallState().getCount(),
            TimeUtils.currentTimeMillis(),
            completeClickUrl);

        profile.getClickQueue().add(clickPayload);
    }

    /**
     * For example, path "promo/1" is appended as "path=promo%2F1" to the smartlink endpoint URL.
     */
    public Uri buildSmartlinkUri()
    {
        return Endpoint.Smartlink.getUrl().buildUpon()
            .appendQueryParameter("path", path)
            .build();
    }

    public void persistInstantAppDeeplink()
    {
        // Persists only for instant apps that have the feature enabled.
        if (config.isInstantApp()
            && config.isInstantAppDeeplinkEnabled())
        {
            // The app id comes from the install-state override, else from config, else is empty;
            // the timestamp is the job's creation time in seconds.
            final DeeplinkResponseSource deeplinkResponseSource = InstantAppDeeplink.create(
                Converters.stringOrDefault(Converters.firstNonNull(profile.getInstallState().getInstantAppIdOverride(), config.getInstantAppId()), ""),
                path, TimeUtils.millisToSeconds(createdMillis));
            // Identity state and data points are updated before the state store is notified, so
            // the notification sees the new value.
            profile.getIdentityState().setInstantAppDeeplink(deeplinkResponseSource);
            sdkState.getDataPoints().setInstantAppDeeplink(deeplinkResponseSource);
            config.getStateStore().onInstantAppDeeplinkUpdated();

            LOG.trace("Persisted instant app deeplink");
        }
    }

    /**
     * Resolves a deferred deeplink when no path was given.
     */
    public void handleFirstLaunch()
    {
        final boolean deferredAllowed = profile.getEventsState().getResponse().getDeeplinks().isDeferredAllowed();

        // If this is not the first launch, or the server disallows deferred deeplinks, the result
        // is an empty deeplink.
        if (profile.getInstallState().isFirstLaunch() && deferredAllowed)
        {
            final TokenApi tokenRecord = profile.getIdentityState().getTokenRecord();
            final boolean canProvideInstallAttribution = tokenRecord.isRetrieved();

            // Attribution is requested in the background and the job parks; onAttribution restarts
            // it, doWork runs again and this method re-evaluates. If attribution never arrives,
            // the timeout completes with an empty deeplink.
            if (!canProvideInstallAttribution)
            {
                LOG.trace("First launch, requesting install attribution");
                config.getTaskExecutor().executeInBackground(new Runnable() {
                    @Override
                    public void run()
                    {
                        installAttributionProvider.requestInstallAttribution(ProcessDeeplinkJob.this);
                    }
                });
                markScheduled();
            }
            else if (!tokenRecord.isFirstInstall())
            {
                LOG.trace("First launch, reinstall, not using install attribution");
                // A reinstall gives no deferred deeplink.
                complete(Deeplink.empty());
            }
            else
            {
                LOG.trace("First launch, using install attribution");
                // On a first install, the deferred_deeplink data from the token record is used
                // with an empty path.
                complete(Deeplink.fromData(tokenRecord.getData().optJsonMap("deferred_deeplink", true), ""));
            }
        }
        else
        {
            complete(Deeplink.empty());
        }
    }

    public void queryDeeplinksApi()
        throws JobException
    {
        LOG.trace("Has path, querying deeplinks API");
        final QueueEntry payloadDeeplinks = Payload.createWithUrl(
            Endpoint.Smartlink, config.getStartTimeMillis(), profile.getInstallState().getCount(), System.currentTimeMillis(), buildSmartlinkUri());
        // This is a blocking send that uses the job's attempt count and the server's retry policy.
        final ApiResponse apiResponse = payloadDeeplinks.send(config.getContext(), getAttempts(),
            profile.getEventsState().getResponse().getNetworking().getRetryPolicy());
        // After the blocking send, this throws if the job is no longer in the started state.
        throwIfNotStarted();

        // Checking completed skips click queuing when the timeout has already answered the
        // listener.
        if (apiResponse.isSuccess()
            && !completed)
        {
            final JsonMap response = apiResponse.getData().asJsonMap();

            final String instantAppAppLink = getClickUrl(response.optJsonMap("instant_app_app_link", true));
            final String appLink = getClickUrl(response.optJsonMap("app_link", true));
            // The instant-app link is used only when running as an instant app with the feature on
            // and the link is non-blank; otherwise the regular app link is used, and it may be
            // empty.
            if (config.isInstantApp()
                && config.isInstantAppDeeplinkEnabled()
                && !Strings.isBlank(instantAppAppLink))
            {
                queueClickUrl(instantAppAppLink);
            }
            else
            {
                // Queueing click url if not an instant app or if instant app app link url is blank.
                queueClickUrl(appLink);
            }

            complete(Deeplink.fromData(response.optJsonMap("deeplink", true), path));
        }
        else
        {
            LOG.trace("Process deeplink network request failed or timed out, not retrying");
            // Even on failure, the result carries the original path, so the listener still gets
            // the link it asked about.
            complete(Deeplink.fromData(JsonMapImpl.newEmpty(), path));
        }
    }

    @Override
    public void onAttribution(final AttributionSource installAttribution)
    {
        if (!isCompleted()
            && !completed)
        {
            LOG.trace("Retrieved install attribution, resuming");
            // Reruns doWork; timeoutTask is already set, so only the path handling repeats.
            restartNow();
        }
        else
        {
            LOG.trace("Already completed, ignoring install attribution response");
        }
    }

    @Override
    public void doWork()
        throws JobException
    {
        // Runs again on each restart after attribution, so the guards below are rechecked every
        // time.
        LOG.debug("Started at " + TimeUtils.elapsedSecondsSince(config.getStartTimeMillis()) + " seconds");

        if (profile.getEventsState().getResponse().getGeneral().isSdkDisabled())
        {
            LOG.trace("SDK disabled, aborting");
            complete(Deeplink.fromData(JsonMapImpl.newEmpty(), path));
            return;
        }
        // Payload not enabled.
        if (!sdkState.isPayloadAllowed(Endpoint.Smartlink))
        {
            LOG.trace("Payload disabled, aborting");
            complete(Deeplink.fromData(JsonMapImpl.newEmpty(), path));
            return;
        }

        if (timeoutTask == null)
        {
            // The timeout to wait for a response from the server.
            final long minimumTimeoutMillis = profile.getEventsState().getResponse().getDeeplinks().getTimeoutMinimumMillis();
            final long maximumTimeoutMillis = profile.getEventsState().getResponse().getDeeplinks().getTimeoutMaximumMillis();
            // Example: a requested 30000 ms with a minimum of 3000 and a maximum of 10000 gives
            // 10000. This local value shadows the field.
            final long timeoutMillis = MathUtils.clampLong(this.timeoutMillis, minimumTimeoutMillis, maximumTimeoutMillis);
            LogFactory.log(LOG, "Processing a " + (path.isEmpty() ? "deferred" : "standard")
                + " deeplink with a timeout of " + TimeUtils.millisToSecondsDouble(timeoutMillis) + " seconds");

            // The timer's action completes with empty data but keeps the path.
            timeoutTask = config.getTaskExecutor().createTask(TaskQueue.IO, ListenerAdapter.wrap(new Executable() {
                @Override
                public void execute()
                {
                    LOG.trace("Deeplink process timed out, aborting");
                    complete(Deeplink.fromData(JsonMapImpl.newEmpty(), path));
                }
            }));
            timeoutTask.startDelayed(timeoutMillis);
            // After timeout, inform caller.
        }

        // For a non-empty path, the instant-app deeplink is persisted before the network query, so
        // it is stored even if the request fails or times out.
        if (path.isEmpty())
        {
            handleFirstLaunch();
        }
        else
        {
            persistInstantAppDeeplink();
            queryDeeplinksApi();
        }
    }
}
