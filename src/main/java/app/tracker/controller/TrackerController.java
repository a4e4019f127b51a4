/*
 * Coordinates the tracker's background work. It builds the shared helpers and a fixed chain of
 * one-shot jobs, merges state set before launch into the persisted profile, and advances work as
 * jobs finish. Nothing is started until the profile store reports loaded, because startQueueHead
 * and tryStartKvinit both check dataStore.isLoaded(). On a successful finish, onJobFinished starts
 * the next step of the chain: kvinit, then device info, install referrer and install identity,
 * then install, then install update, then push token sync. Caller requests become jobs in six FIFO
 * queues. Only a queue's head is started, and pollAndDrain removes a completed head before
 * starting the next.
 */
package app.tracker.controller;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.attribution.AttributionListener;
import app.attribution.InstallReferrerJob;
import app.attribution.RetrieveInstallAttributionJob;
import app.cache.PageListener;
import app.cache.PageStore;
import app.clock.Clock;
import app.clock.ClockFactory;
import app.component.ComponentListener;
import app.consent.ConsentObserver;
import app.consent.ConsentState;
import app.consent.PrivacyProfile;
import app.consent.SdkParams;
import app.consent.SdkParamsFactory;
import app.crash.CrashReport;
import app.crash.CrashReportFactory;
import app.deeplink.gate.SdkState;
import app.deeplink.gate.SdkStateFactory;
import app.deeplink.result.DeeplinkListener;
import app.deeplink.task.ProcessDeeplinkJob;
import app.deviceinfo.DeviceInfoJob;
import app.dispatch.Dispatcher;
import app.dispatch.ErrorListener;
import app.event.EventRecord;
import app.install.job.InstallIdentityJob;
import app.install.job.InstallJob;
import app.install.job.InstallUpdateJob;
import app.install.job.UpdateIdentityLinkJob;
import app.install.referrer.InstallReferrer;
import app.install.referrer.InstallReferrerFactory;
import app.job.Job;
import app.job.JobCallback;
import app.job.RetryTimer;
import app.json.JsonArrayView;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.json.JsonType;
import app.json.JsonValue;
import app.kvinit.KvinitJob;
import app.lifecycle.ActivityListener;
import app.lifecycle.LifecycleListener;
import app.logging.LogFactory;
import logging.core.LevelLogger;
import app.network.Endpoint;
import app.profile.state.ProfileAccess;
import app.profile.state.ProfileStore;
import app.push.control.PushControl;
import app.push.control.PushControlFactory;
import app.push.dispatch.PushDispatchJob;
import app.push.job.PushTokenJob;
import app.push.job.PushTokenSyncJob;
import app.queue.ChangeType;
import app.queue.Queue;
import app.queue.QueueListener;
import app.session.SessionManager;
import app.session.SessionManagerFactory;
import app.util.Converters;
import app.util.Strings;
import app.util.TimeUtils;

import com.kochava.tracker.attribution.internal.InstallAttributionResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TrackerController
        implements TrackerCallbacks,
                   JobCallback,
                   ErrorListener,
                   ComponentListener,
                   QueueListener,
                   LifecycleListener,
                   TrackerMarker,
                   ConsentListener,
                   InstallUpdater,
                   PageListener,
                   ActivityListener,
                   ConsentObserver
{
    @NonNull
    public static final LevelLogger logger = LogFactory.instance().createLogger("Tracker", "Controller");
    
    @NonNull
    public final TrackerSettings config;
    /**
     * Each queue is FIFO: requests are offered at the tail, startQueueHead only ever starts the
     * head, and pollAndDrain removes the head once it has completed. As far as these helpers go,
     * the jobs in one queue therefore run one after another.
     */
    @NonNull
    public final ArrayDeque<Job> attributionQueue = new ArrayDeque<>();
    @NonNull
    public final ArrayDeque<Job> deeplinkQueue = new ArrayDeque<>();
    @NonNull
    public final ArrayDeque<Job> eventQueue = new ArrayDeque<>();
    @NonNull
    public final ArrayDeque<Job> pushQueue = new ArrayDeque<>();
    @NonNull
    public final ArrayDeque<Job> installUpdateQueue = new ArrayDeque<>();
    @NonNull
    public final ArrayDeque<Job> identityLinkQueue = new ArrayDeque<>();
    /**
     * The controller registers itself on this in onProfileLoaded.
     */
    @NonNull
    public final InstallReferrer installReferrer;

    // Jobs
    @NonNull
    public final Job kvinitJob;
    /**
     * Created once in the constructor and chained in onJobFinished. Device info and install
     * referrer are started again after a later kvinit only if they have not yet completed or
     * report ready again.
     */
    @NonNull
    public final Job deviceInfoJob;
    @NonNull
    public final Job installReferrerJob;
    @NonNull
    public final Job installIdentityJob;
    @NonNull
    public final Job installJob;
    @NonNull
    public final Job installUpdateJob;
    @NonNull
    public final Job pushTokenSyncJob;
    /**
     * Started by tryStartKvinit when kvinit is not ready, and cancelled when tryStartKvinit is
     * called with userCancelled true. While it is not ready, tryStartKvinit attempts no new
     * kvinit.
     */
    @NonNull
    public final Job retryTimer;

    // Helpers
    @NonNull
    public final SdkState sdkState;
    /**
     * Its offset is set from the kvinit timing in applyKvinitResponse. The same instance is shared
     * with the install job and the retry timer.
     */
    @NonNull
    public final Clock clock;
    @NonNull
    public final ProfileAccess dataStore;
    @NonNull
    public final SessionManager sessionManager;
    @NonNull
    public final SdkParams sdkParams;
    @NonNull
    public final PushControl moduleRegistry;
    
    /**
     * Registers as the dispatcher's error listener before building anything else. The helpers are
     * then assigned in the order the factories need them: the session manager takes the profile
     * store, install referrer and sdk state, and most of the jobs take the session manager.
     * Nothing is started here.
     */
    public TrackerController(@NonNull TrackerSettings config)
    {
        this.config = config;
        
        // Register callback for errors
        getDispatcher().addErrorListener(this);
        
        this.clock = ClockFactory.create();
        this.sdkState = SdkStateFactory.create();
        this.installReferrer = InstallReferrerFactory.create(getContext(), getDispatcher());
        this.dataStore = ProfileStore.create(getContext(), getDispatcher(), config.getStartTimeMillis());
        this.sessionManager = SessionManagerFactory.create(dataStore, config, installReferrer, sdkState);
        this.sdkParams = SdkParamsFactory.create(getDispatcher());
        this.moduleRegistry = PushControlFactory.create(getContext());
        this.kvinitJob = KvinitJob.create(this, dataStore, config, sdkState, sessionManager);
        this.deviceInfoJob = DeviceInfoJob.create(this, dataStore, config);
        this.installReferrerJob = InstallReferrerJob.create(this, dataStore, config);
        this.installIdentityJob = InstallIdentityJob.create(this, config, sdkState, sessionManager);
        this.installJob = InstallJob.create(this, dataStore, config, sdkState, sessionManager, clock);
        this.installUpdateJob = InstallUpdateJob.create(this, dataStore, config, sdkState, sessionManager);
        this.pushTokenSyncJob = PushTokenSyncJob.create(this, dataStore, config, sdkState, sessionManager);
        this.retryTimer = RetryTimer.create(this, dataStore, config, sdkState, sessionManager, clock);
        
        // Synchronize initialization params
        sdkState.getParams().setAppName(config.getAppName());
        sdkState.getParams().setAuthKey(config.getAuthKey());
        sdkState.getParams().setInstallSource(config.getInstallSource());
        sdkState.getParams().setSdkVersion("18");
        sdkState.getParams().setAppLabel(config.getAppLabel());
        
        if (config.getModuleConfig() != null) {
            moduleRegistry.addObserver(config.getModuleConfig());
        }
        
        moduleRegistry.start();
        moduleRegistry.pause();
        moduleRegistry.stop();
        moduleRegistry.resume();
        
        // We need ourselves for call backs to us and such.
        moduleRegistry.setDispatchController(this);
        moduleRegistry.setJobController(this);
        
        // Set the module state
        sdkState.getParams().setModules(moduleRegistry.getState());
        
        // And then immediately log it.
        logger.trace("Registered Modules");
        logger.trace(moduleRegistry.getState());
    }
    
    /**
     * Returns the controller as its callback interface. Work starts only after start() has
     * registered it with the profile store.
     */
    @NonNull
    public static TrackerCallbacks create(@NonNull TrackerSettings config)
    {
        return new TrackerController(config);
    }
    
    /**
     * Copies the cached kvinit response and the persisted profile into sdkState, sdkParams, the
     * clock and the endpoints. It only overwrites values, so repeated calls just refresh them. It
     * runs on profile load, after kvinit, once all three prerequisite jobs are done, and after
     * install update jobs, so each stage starts from the values the previous stage stored.
     */
    public final void applyKvinitResponse()
    {
        final EventRecord kvinit = dataStore.getEventsState().getKvinitResponse();
        final String kochavaDeviceId = getKochavaDeviceId();
        // Falls back to the settings' guid when the stored install guid is null; in
        // attribution-only mode with a custom guid, that fallback is the custom guid.
        final String deviceId = Converters.firstNonNull(dataStore.getInstallState().getGuid(), config.getAppGuid());
        
        // Move params to sdk state
        sdkState.getParams().setDeviceId(deviceId);
        sdkState.getParams().setKochavaDeviceId(kochavaDeviceId);
        // A missing app identifier is stored as null rather than as a default string.
        sdkState.getParams().setAppIdentifier(Converters.stringOrDefault(kvinit.getAppConfig().getIdentifier(), null));
        sdkState.getParams().setInstallTime(dataStore.getIdentityState().getInstallDate());
        
        // Update sdk state from the kvinit response
        sdkState.setCheckIdentity(kvinit.getGeneralConfig().getCheckIdentity());
        sdkState.setDebugMode(kvinit.getGeneralConfig().getDebugMode());
        sdkState.setDisabledFeatures(getDisabledFeatures(kvinit));
        sdkState.setRetainSession(kvinit.getGeneralConfig().getRetainSession());
        sdkState.setSkipDeeplink(kvinit.getGeneralConfig().getSkipDeeplink());
        
        sdkState.getParams().setFirstLaunch(dataStore.getInstallState().hasFirstLaunch());
        sdkState.getParams().setDeviceInfo(dataStore.getSessionState().getDeviceInfo());
        sdkState.getParams().setIdentityLinks(dataStore.getIdentityState().getIdentityLinks());
        sdkState.getParams().setInstallId(dataStore.getInstallState().getInstallId());
        
        // Set token info
        sdkState.getIdentityParams().setPushToken(dataStore.getIdentityState().getPushToken());
        sdkState.getIdentityParams().setPushEnabled(dataStore.getIdentityState().isPushEnabled());
        
        // Set the identity info
        sdkState.getIdentityParams().setIdentityMap(dataStore.getIdentityState().getIdentityMap());
        sdkState.getIdentityParams().setAttributionEnabled(dataStore.getIdentityState().isAttributionEnabled());
        
        // Adjust clock by the server time
        clock.setOffset(kvinit.getTiming().getOffset());
        Endpoint.setInitOverrideUrls(kvinit.getTiming().getOverrideUrls());
        
        // Sync privacy information
        sdkParams.setGdprApplied(kvinit.getGeneralConfig().getGdprApplied());
        // The gdpr and flag values are written into sdkParams before denied data points and
        // tracking enabled are read back from it below, so those reads reflect this response.
        sdkParams.setFlag("_alat", dataStore.getIdentityState().isAttributionEnabled());
        sdkParams.setFlag("_dlat", sdkState.getIdentityParams().getCustomAttribution());
        
        // Sync feature flags
        sdkState.setDeniedDataPoints(sdkParams.getDeniedDataPoints());
        sdkState.setTrackingEnabled(sdkParams.getTrackingEnabled());
        
        // The state store gets sdkParams' sleeping value, just as it does in onPrivacyChanged.
        // syncGdprState then rebuilds the consent parameter and the _gdpr flag from the stored
        // consent state.
        config.getStateStore().setGdprApplied(sdkParams.isSleeping());
        syncGdprState();
        
        // Sticky launch time
        sdkState.setLaunchTime(dataStore.getEventsState().getLaunchTime());
    }
    
    /**
     * Reconciles values put on the state store before the profile loaded with the persisted
     * profile, then registers the controller for later changes to each part of the store. It holds
     * the state store's lock for the whole merge. Any jobs it creates are only queued;
     * onProfileLoaded starts them afterwards through drainAllQueues.
     */
    public final void mergePersistedProfile()
    {
        final StateStore stash = config.getStateStore();
        synchronized (config.getStateStore()) {
            // Load the live data
            JsonMap identity = dataStore.getIdentityState().getIdentityMap();
            
            // Combine any pre-launch custom identity with anything that was already stored.
            if (!stash.getCustomIdentity().isEmpty()) {
                // When a key exists on both sides, the pre-launch value replaces the stored one.
                // Storage is rewritten only when the stash held entries.
                identity.putAll(stash.getCustomIdentity().getMap());
                dataStore.getIdentityState().saveIdentityMap(identity);
            }
            
            // Synchronize injection with storage so we can listen to new custom identity added later.
            stash.getCustomIdentity().setMap(identity);
            config.getStateStore().getCustomIdentity().addListener(this);
            
            // Gather data so we can have it for update data
            boolean isAttributionEnabled = dataStore.getIdentityState().isAttributionEnabled();
            
            // Sync install state early
            if (stash.isStoredStateKnown() && stash.getStoredState() != isAttributionEnabled) {
                // Example: the stash holds a known false while the profile says true. An install
                // update carrying false is queued but not started here. If the stash value is
                // unknown or equal, the else branch instead copies the profile's value into the
                // stash.
                final Job job =
                        InstallUpdateJob.create(this, dataStore, config, sdkState, sessionManager, stash.getStoredState());
                installUpdateQueue.offer(job);
            } else {
                stash.setStoredState(isAttributionEnabled);
            }
            
            // After this point, install-state changes on the store reach the controller as
            // callbacks.
            config.getStateStore().addInstallListener(this);
            
            // Identity link handling
            // A copy, so the merged links reach storage only through their update jobs.
            identity = dataStore.getIdentityState().getIdentityLinks().copy();
            
            // If we have identity links in the stash
            if (!stash.getIdentityLinkState().isEmpty()) {
                // Identify the identity link keys that we don't have stored yet
                final JsonMap missing = identity.difference(stash.getIdentityLinkState().getMap());
                
                // Then add them to the update information.
                identity.putAll(stash.getIdentityLinkState().getMap());
                
                // Only queue the missing update links.
                for (final String key : missing.keyList()) {
                    // When optString yields null for a key, that key is skipped rather than
                    // producing a link job with a null value.
                    final String value = missing.optString(key, null);
                    if (value == null) { continue; }
                    final Job job = UpdateIdentityLinkJob.create(this,
                                                                 dataStore,
                                                                 config,
                                                                 sdkState,
                                                                 sessionManager,
                                                                 key,
                                                                 value);
                    // Only queued here; startQueueHead later runs these jobs one at a time.
                    identityLinkQueue.offer(job);
                }
            }
            
            // Synchronize injection with storage so we can listen to new identity links added later.
            stash.getIdentityLinkState().setMap(identity);
            config.getStateStore().getIdentityLinkState().addListener(this);
            
            // Sync privacy profiles
            for (final PrivacyProfile profile : stash.getPrivacyProfiles()) { sdkParams.addProfile(profile); }
            
            // Sync flags
            for (final Map.Entry<String, Boolean> entry : stash.getFlags().entrySet()) {
                // Replays the flags set before launch into sdkParams so the privacy reads in
                // applyKvinitResponse see them.
                sdkParams.setFlag(entry.getKey(), entry.getValue());
            }
            config.getStateStore().addFlagListener(this);
            
            // Read before the next line overwrites the stored flag, because the reset check below
            // needs the value from the previous launch.
            final boolean isFirstLaunch = dataStore.getInstallState().wasFirstLaunch();
            
            final boolean firstLaunchCustomAttribution = config.hasCustomGuid() && config.isAttributionOnly();
            // After this, the stored first-launch flag is true only for a custom guid in
            // attribution-only mode.
            dataStore.getInstallState().setFirstLaunch(firstLaunchCustomAttribution);
            
            // If we previously launched with a custom guid and have now just added an app guid, and we are not in
            // attribution-only mode, reset the install
            if (config.hasCustomGuid() && isFirstLaunch && !config.isAttributionOnly()) {
                dataStore.getIdentityState().setInstallTime(0L);
                dataStore.getIdentityState().setAttribution(InstallAttributionResponse.notRetrieved());
            }
            
            config.getStateStore().addSessionListener(this);
            
            // Apply the stored consent state.
            if (config.getStateStore().getGdprState() != ConsentState.NOT_ANSWERED) {
                // A stash consent that has been answered overrides the persisted one and gets the
                // current time. NOT_ANSWERED leaves the persisted state and its timestamp
                // untouched.
                dataStore.getLinkState().setGdprState(config.getStateStore().getGdprState());
                dataStore.getLinkState().setGdprTimestamp(TimeUtils.currentTimeMillis());
            }
            
            // The stash then mirrors the persisted state so both hold the same value. Example:
            // stash NOT_ANSWERED and profile GRANTED leaves the stash GRANTED.
            config.getStateStore().setGdprState(dataStore.getLinkState().getGdprState());
            config.getStateStore().addGdprListener(this);
        }
    }
    
    /**
     * Tries each queue's head in a fixed order. Each call does nothing until the profile is loaded
     * and that head is uncompleted and ready.
     */
    public final void drainAllQueues()
    {
        startQueueHead(deeplinkQueue);
        startQueueHead(attributionQueue);
        startQueueHead(installUpdateQueue);
        startQueueHead(identityLinkQueue);
        startQueueHead(pushQueue);
        startQueueHead(eventQueue);
    }
    
    /**
     * The rotation setup runs only while kvinit is not already started. kvinitJob.start() is
     * called in every case.
     */
    public final void startKvinit()
    {
        // Don't prepare this again if we are already doing kvinit.
        if (!kvinitJob.isStarted()) {
            // Load the stored rotation url state, then do the rotation.
            final Endpoint endpoint = Endpoint.Init;
            endpoint.loadRotationUrl(dataStore.getEventsState().getRotationUrl(),
                                     dataStore.getEventsState().getRotationUrlDate(),
                                     dataStore.getEventsState().getRotationUrlIndex());
            
            // Writes back the rotation date, index and rotated flag as loadRotationUrl left them,
            // so the next load starts from these values.
            dataStore.getEventsState().setRotationUrlDate(endpoint.getRotationUrlDate());
            dataStore.getEventsState().setRotationUrlIndex(endpoint.getRotationUrlIndex());
            dataStore.getEventsState().setRotationUrlRotated(endpoint.isRotationUrlRotated());
            
            LogFactory.log(logger,
                           "A new kvinit " + (kvinitJob.isReady() ? "will" : "will not") + " be sent");
        }
        
        kvinitJob.start();
    }
    
    @NonNull
    public final Context getContext() {return config.getContext();}
    
    /**
     * Returns the first non-null of the stored install id and the custom id. The same pair is
     * logged in onProfileLoaded.
     */
    public final synchronized String getKochavaDeviceId()
    {
        return Converters.firstNonNull(dataStore.getInstallState().getKochavaId(),
                                       dataStore.getInstallState().getCustomId());
    }
    
    /**
     * Always logs the thread name and throwable. A remote crash report is sent only when the
     * profile is loaded, sdkState allows the internal logging payload, and a device id can be
     * found.
     */
    @Override
    public final void onError(@NonNull final Thread thread, @NonNull final Throwable throwable)
    {
        logger.error("UncaughtException, " + thread.getName());
        logger.error(throwable);
        
        if (!dataStore.isLoaded()) { return; }
        
        if (!sdkState.isPayloadAllowed(Endpoint.InternalLogging)) { return; }
        
        final String deviceId = Converters.firstNonNull(dataStore.getInstallState().getGuid(), config.getAppGuid());
        
        if (deviceId == null) { return; }
        
        final CrashReport cr = CrashReportFactory.create(getContext(),
                                                         Endpoint.InternalLogging.getUrl(),
                                                         deviceId,
                                                         thread,
                                                         throwable);
        
        cr.setInstallSource(config.getInstallSource());
        cr.setSdkVersion(LogFactory.instance().getSdkVersion());
        cr.send(getDispatcher());
    }
    
    @Override
    public final @NonNull Dispatcher getDispatcher() {return config.getTaskExecutor();}
    
    /**
     * Re-reads the same two privacy values that applyKvinitResponse copies from sdkParams into
     * sdkState.
     */
    @Override
    public final synchronized void syncPrivacyFlags()
    {
        sdkState.setDeniedDataPoints(sdkParams.getDeniedDataPoints());
        sdkState.setTrackingEnabled(sdkParams.getTrackingEnabled());
    }
    
    /**
     * True starts kvinit and tries every queue head. False calls tryStartKvinit(true), which
     * cancels a started retry timer; if kvinit has completed and the timer then reports ready, the
     * same call may still start kvinit or the timer again.
     */
    @Override
    public final synchronized void setActive(final boolean active)
    {
        if (active) {
            startKvinit();
            drainAllQueues();
        } else {
            tryStartKvinit(true);
        }
    }
    
    /**
     * The new request waits behind any earlier attribution request. It starts now only if it is
     * the head and ready. The queue's head is also retried when installJob finishes.
     */
    @Override
    public final synchronized void requestAttribution(@NonNull final AttributionListener listener)
    {
        final Job job = RetrieveInstallAttributionJob.create(this,
                                                             dataStore,
                                                             config,
                                                             sdkState,
                                                             sessionManager,
                                                             listener);
        attributionQueue.offer(job);
        startQueueHead(attributionQueue);
    }
    
    /**
     * Merges into a copy, then stores it; incoming keys win and other keys are kept. Example:
     * stored {a:1, b:2} merged with {b:3} is saved as {a:1, b:3}.
     */
    @Override
    public final synchronized void mergeState(@NonNull final JsonMap map)
    {
        final JsonMap stateData = dataStore.getIdentityState().getStateData().copy();
        stateData.putAll(map);
        dataStore.getIdentityState().setStateData(stateData);
    }
    
    @Override
    public final synchronized void schedule(@NonNull final String url,
                                            final long timeoutSeconds,
                                            @Nullable final DeeplinkListener listener)
    {
        // The timeout is converted from seconds to milliseconds before the job is built. The job
        // then waits in deeplinkQueue like any other request.
        final Job job = ProcessDeeplinkJob.create(this,
                                                  dataStore,
                                                  config,
                                                  sdkState,
                                                  this,
                                                  url,
                                                  TimeUtils.toMillis(timeoutSeconds),
                                                  listener);
        deeplinkQueue.offer(job);
        startQueueHead(deeplinkQueue);
    }
    
    // ----------------------------------------------------------------------
    // ConsentListener
    // ----------------------------------------------------------------------
    
    @Override
    public final void onConsentChanged(@NonNull final ConsentState consentState)
    {
        // Records the new state with the current time. syncGdprState then recomputes the consent
        // parameter and the _gdpr flag from it.
        dataStore.getLinkState().setGdprState(consentState);
        dataStore.getLinkState().setGdprTimestamp(TimeUtils.currentTimeMillis());
        
        syncGdprState();
    }
    
    @Override
    public final synchronized void updateDeviceState(@NonNull final JsonMap deviceData)
    {
        // Uses the same copy-then-merge pattern as mergeState, applied to the session's device
        // state.
        final JsonMap deviceState = dataStore.getSessionState().getDeviceState().copy();
        deviceState.putAll(deviceData);
        dataStore.getSessionState().setDeviceState(deviceState);
    }
    
    // ----------------------------------------------------------------------
    // InstallUpdater
    // ----------------------------------------------------------------------
    
    @Override
    public final synchronized void updateInstall(final boolean forceUpdate)
    {
        // Each call queues a new job even when one is already pending. The job starts now only if
        // it is the queue's head and ready.
        final Job job = InstallUpdateJob.create(this, dataStore, config, sdkState, sessionManager, forceUpdate);
        installUpdateQueue.offer(job);
        startQueueHead(installUpdateQueue);
    }
    
    // ----------------------------------------------------------------------
    // ConsentObserver
    // ----------------------------------------------------------------------
    
    @Override
    public final synchronized void applyConsent(boolean enabled)
    {
        // The session manager is told first; setActive with the same value then starts or stops
        // kvinit work.
        sessionManager.setConsent(enabled);
        setActive(enabled);
    }
    
    // ----------------------------------------------------------------------
    // PageListener
    // ----------------------------------------------------------------------
    
    @Override
    public final synchronized void onPageAdded(@NonNull final PageStore store, @NonNull final String name)
    {
        // Serves both the identity link store and the custom identity store, which are told apart
        // by reference. The two checks are separate ifs, and a missing page is ignored.
        final JsonValue value = store.getPage(name);
        if (value == null) { return; }
        
        // Only string values become identity link update jobs, which run one at a time through
        // identityLinkQueue.
        if (store == config.getStateStore().getIdentityLinkState() && value.getType() == JsonType.String) {
            logger.trace("Process registered identity link");
            final Job job = UpdateIdentityLinkJob.create(this,
                                                         dataStore,
                                                         config,
                                                         sdkState,
                                                         sessionManager,
                                                         name,
                                                         value.getValue());
            identityLinkQueue.offer(job);
            startQueueHead(identityLinkQueue);
        }
        
        if (store == config.getStateStore().getCustomIdentity()) {
            logger.trace("Process registered custom device identifier");
            // Values of any type go straight into the persisted identity map without a job.
            final JsonMap identity = dataStore.getIdentityState().getIdentityMap();
            identity.putValue(name, value);
            dataStore.getIdentityState().saveIdentityMap(identity);
        }
    }
    
    // ----------------------------------------------------------------------
    // PushDispatchController
    // ----------------------------------------------------------------------
    
    @Override
    public final synchronized void dispatchEvent(final JsonMap data)
    {
        // Used for caller events and for push-opened events; either way the job waits in
        // eventQueue behind earlier events.
        final Job job = PushDispatchJob.create(this, dataStore, config, sdkState, sessionManager, data);
        eventQueue.offer(job);
        startQueueHead(eventQueue);
    }
    
    // ----------------------------------------------------------------------
    // JobCallback
    // ----------------------------------------------------------------------
    
    @Override
    public final synchronized void onJobFinished(@NonNull final Job job, final boolean success)
    {
        logger.debug(job.getId() + " " + (success ? "succeeded" : "failed") + " at " + TimeUtils.elapsedSecondsSince(
                config.getStartTimeMillis()) + " seconds with a duration of " + TimeUtils.millisToSecondsDouble(
                job.getElapsedTime()) + " seconds");
        
        // A failed job stops here. Nothing downstream starts and queues are not polled, so a queue
        // advances only after a successful job.
        if (!success) {
            logger.trace("Job failed, aborting");
            return;
        }
        
        // Kvinit complete, start the jobs that depend on it.
        if (job == kvinitJob) {
            // Applied first so that the jobs started next see the fresh kvinit response.
            applyKvinitResponse();
            
            // A never-completed job runs. A completed one runs again only if it reports ready.
            if (!deviceInfoJob.isCompleted() || deviceInfoJob.isReady()) {
                runAsync(deviceInfoJob);
            }
            
            if (!installReferrerJob.isCompleted() || installReferrerJob.isReady()) {
                runAsync(installReferrerJob);
            }
            
            // The install identity can now be retrieved.
            runAsync(installIdentityJob);
            return;
        }
        // deviceInfoJob, installReferrerJob, installIdentityJob all need to have run before we run install
        else if (job == deviceInfoJob || job == installReferrerJob || job == installIdentityJob) {
            // Install waits for all three prerequisites, and whichever finishes last triggers it.
            // Example: the referrer finishing while device info is still running does nothing;
            // device info finishing afterwards starts install.
            if (deviceInfoJob.isCompleted() && installReferrerJob.isCompleted() && installIdentityJob.isCompleted()) {
                // All required jobs have finished.
                applyKvinitResponse();
                
                LogFactory.log(logger,
                               "The install " + (dataStore.getIdentityState()
                                                          .isInstalled() ? "has already" : "has not yet") + " been " +
                               "sent");
                runAsync(installJob);
            }
            return;
        }
        else if (job == installJob) {
            // Attribution requests queued before the install get another start attempt here.
            startQueueHead(attributionQueue);
            
            // kick off install update
            runAsync(installUpdateJob);
            return;
        }
        // The push token sync runs after the install update.
        else if (job == installUpdateJob) {
            // There is no return after this branch, so the same job is also tested against the
            // checks below and advances installUpdateQueue if it matches the install update type
            // or id.
            runAsync(pushTokenSyncJob);
        }
        if (job == pushTokenSyncJob) {
            // The end of the chain hands over to the retry logic, which starts kvinit only when
            // kvinit is ready again.
            tryStartKvinit(false);
        }
        // Remove the current head of the queue and start the next one so things keep processing.
        else if (job instanceof ProcessDeeplinkJob || job.getId().equals("JobProcessDeeplink")) {
            // Deeplink Requests
            pollAndDrain(deeplinkQueue);
        } else if (job instanceof RetrieveInstallAttributionJob || job.getId().equals("JobRetrieveInstallAttribution")) {
            // Attribution Requests
            pollAndDrain(attributionQueue);
        } else if (job instanceof PushDispatchJob || job.getId().equals("JobEvent")) {
            // Events
            pollAndDrain(eventQueue);
        } else if (job instanceof InstallUpdateJob || job.getId().equals("JobUpdateInstall")) {
            // Install updates
            applyKvinitResponse();
            // The response is refreshed before the next queued install update starts.
            pollAndDrain(installUpdateQueue);
        } else if (job instanceof UpdateIdentityLinkJob || job.getId().equals("JobUpdateIdentityLink")) {
            // Link Updates
            pollAndDrain(identityLinkQueue);
        } else if (job instanceof PushTokenJob || job.getId().equals("JobPush")) {
            // Push tokens
            pollAndDrain(pushQueue);
        }
    }
    
    /**
     * Removes the head once it has finished (the job that finished may be one outside the queue),
     * then starts the next head.
     */
    public final void pollAndDrain(@NonNull final ArrayDeque<Job> queue)
    {
        // The head is removed only once it has completed. Example: if installUpdateJob, which is
        // not queued, finishes while the queued head is still pending, the head stays and is
        // simply retried.
        if (queue.peek() != null && queue.peek().isCompleted()) {
            queue.poll();
        }
        startQueueHead(queue);
    }
    
    /**
     * Merging runs first so that stash flags and queued jobs exist before applyKvinitResponse
     * reads sdkParams. Listeners are registered after the merge, and startKvinit and
     * drainAllQueues then start the merged work.
     */
    @Override
    public final synchronized void onProfileLoaded()
    {
        logger.trace("Persisted profile loaded");
        
        mergePersistedProfile();
        
        applyKvinitResponse();
        
        // Any addition to these queues reaches onQueueChanged, which calls tryStartKvinit(false).
        dataStore.getEventsQueue().addListener(this);
        dataStore.getUpdatesQueue().addListener(this);
        dataStore.getTokenQueue().addListener(this);
        dataStore.getClicksQueue().addListener(this);
        dataStore.getSessionQueue().addListener(this);
        dataStore.getIdentityLinkQueue().addListener(this);
        sdkParams.addListener(this);
        
        installReferrer.addListener(this);
        
        sessionManager.start();
        
        LogFactory.log(logger,
                       "This " + (dataStore.getInstallState()
                                           .isFirstLaunch() ? "is" : "is not") + " the first tracker SDK launch");
        LogFactory.log(logger,
                       "The kochava device id is " +
                       Converters.firstNonNull(dataStore.getInstallState().getKochavaId(),
                                               dataStore.getInstallState().getCustomId()));
        
        // Start handling registering installs and such.
        startKvinit();
        drainAllQueues();
    }

    @Override
    public final synchronized void onPrivacyChanged()
    {
        // The sleeping value is written to the state store in every case. Only waking up restarts
        // kvinit and the queues; going to sleep stops nothing here.
        final boolean sleeping = sdkParams.isSleeping();
        
        config.getStateStore().setGdprApplied(sleeping);
        
        if (!sleeping) {
            startKvinit();
            drainAllQueues();
        }
    }
    
    @Override
    public final synchronized void onPageRemoved(@NonNull final PageStore store, @NonNull final String name) {}
   
    @Override
    public final synchronized void onActivityResumed(@Nullable final Activity activity) {}
    
    // ----------------------------------------------------------------------
    // PushJobController
    // ----------------------------------------------------------------------
    
    @Override
    public final synchronized void setPushEnabled(final boolean enabled)
    {
        // Passes a null token together with the enabled flag; setPushToken passes the reverse.
        // Both share pushQueue, so they run in the order they were requested.
        final Job job = PushTokenJob.create(this,
                                            dataStore,
                                            config,
                                            sdkState,
                                            sessionManager,
                                            null,
                                            enabled);
        pushQueue.offer(job);
        startQueueHead(pushQueue);
    }
    
    @Override
    public final synchronized void start() {dataStore.addListener(this);}
    
    /**
     * Dispatches a push opened event for a push message.
     *
     * @param message   the push message payload
     * @param messageId the message id.
     */
    @Override
    public final synchronized void dispatchPushOpened(@NonNull final String message, @NonNull final String messageId)
    {
        // Ignore blank messages and test messages
        if (Strings.isBlank(message) || message.equals("{}") || Strings.isBlank(messageId)) {
            logger.trace("Invalid or test push campaign, ignoring. ");
            return;
        }
        
        // Read the array without dupe checks
        final JsonArrayView currentArray = dataStore.getSessionState().getPushIds();
        
        // Enforce dupe checks
        if (currentArray.contains(messageId)) {
            // Duplicate ids are checked against the stored list before anything is changed.
            logger.trace("Duplicate push message ID, ignoring. " + messageId);
            return;
        }
        
        // Enforce a max length.
        currentArray.addString(messageId, true);
        // Keeps only the newest five ids. Example: five stored ids plus a new one makes six, and
        // the one at index 0 is removed.
        while (currentArray.length() > 5) { currentArray.remove(0); }
        
        // Generate the internal push event
        final JsonMap pushEvent = JsonMapImpl.newEmpty();
        
        // pack the push message
        final JsonMap pushPayload = JsonMapImpl.newEmpty();
        // The raw message goes in unparsed as a string under a fixed key.
        pushPayload.putString("kochava", message);
        
        // pack the internal event data
        final JsonMap pushData = JsonMapImpl.newEmpty();
        pushData.putMap("payload", pushPayload);
        
        // Pack the event data
        pushEvent.putString("event_name", "Push Opened");
        pushEvent.putMap("event_data", pushData);
        
        // Both methods lock this object. Java monitors are reentrant, so this nested call does not
        // block.
        dispatchEvent(pushEvent);
    }
    
    @Override
    public final synchronized void setPushToken(@NonNull final String token)
    {
        // Queued behind any pending push enable or token job, and started only when it becomes the
        // ready head.
        final Job job = PushTokenJob.create(this,
                                            dataStore,
                                            config,
                                            sdkState,
                                            sessionManager,
                                            token,
                                            null);
        pushQueue.offer(job);
        startQueueHead(pushQueue);
    }
    
    // ----------------------------------------------------------------------
    // QueueListener
    // ----------------------------------------------------------------------
    
    @Override
    public final synchronized void onQueueChanged(@NonNull final Queue queue, @NonNull final ChangeType changeType)
    {
        // Only additions can start a kvinit retry; every other change type is ignored.
        if (changeType != ChangeType.Add) {
            return;
        }
        tryStartKvinit(false);
    }
    
    /**
     * Builds a fresh list of endpoints from the response's disabled sections. Example: session and
     * attribution disabled with the rest enabled gives [SessionBegin, SessionEnd, GetAttribution].
     */
    public final List<Endpoint> getDisabledFeatures(@NonNull EventRecord kvinit)
    {
        final List<Endpoint> disabledFeatures = new ArrayList<>();
        
        if (!kvinit.getSessionConfig().isEnabled()) {
            disabledFeatures.add(Endpoint.SessionBegin);
            disabledFeatures.add(Endpoint.SessionEnd);
        }
        
        if (!kvinit.getPushConfig().isEnabled()) {
            disabledFeatures.add(Endpoint.PushTokenAdd);
            disabledFeatures.add(Endpoint.PushTokenRemove);
        }
        
        if (!kvinit.getUpdateConfig().isUpdateEnabled()) {
            disabledFeatures.add(Endpoint.Update);
        }
        
        if (!kvinit.getInternalConfig().isEnabled()) {
            disabledFeatures.add(Endpoint.InternalLogging);
        }
        
        if (!kvinit.getAttributionConfig().isEnabled()) {
            disabledFeatures.add(Endpoint.GetAttribution);
        }
        
        return disabledFeatures;
    }
    
    /**
     * Helper function to sync the GDPR state with initialization and event params.
     */
    public final void syncGdprState()
    {
        // Example: applied and required with state NOT_ANSWERED sets the consent map to
        // {required:true} and _gdpr to true. The same case with GRANTED adds a time field and sets
        // _gdpr to false.
        final ConsentState state = dataStore.getLinkState().getGdprState();
        final long timestamp = dataStore.getLinkState().getGdprTimestamp();
        final boolean kvinitIsConsentApplied = dataStore.getEventsState().getKvinitResponse().getGeneralConfig().getConsent().isApplied();
        final boolean kvinitIsConsentRequired = dataStore.getEventsState().getKvinitResponse().getGeneralConfig().getConsent().isRequired();
        
        if (kvinitIsConsentApplied) {
            final JsonMap gdpr = JsonMapImpl.newEmpty();
            gdpr.putBoolean("required", kvinitIsConsentRequired);
            
            if (state == ConsentState.GRANTED) {
                // The time is added only for GRANTED, converted from the stored millisecond
                // timestamp to seconds.
                gdpr.putLong("time", TimeUtils.millisToSeconds(timestamp));
            }
            
            sdkState.getParams().setConsent(gdpr);
        } else {
            // It's not applied so kill it.
            sdkState.getParams().setConsent(null);
        }
        
        // If consent is actively needed:
        if (kvinitIsConsentApplied && kvinitIsConsentRequired &&
            (state == ConsentState.DECLINED || state == ConsentState.NOT_ANSWERED)) {
            // Disable
            sdkParams.setFlag("_gdpr", true);
        } else {
            // Enable/Reenable
            sdkParams.setFlag("_gdpr", false);
        }
    }
    
    public final void runAsync(@NonNull final Job job)
    {
        // The job is started through the dispatcher's postToMain instead of directly on the
        // calling thread.
        getDispatcher().postToMain(new Runnable() { @Override
        public final void run() { job.start(); } });
    }
    
    public final void startQueueHead(@NonNull final ArrayDeque<Job> queue)
    {
        // The head is left in the queue. It starts only if the profile is loaded and the head
        // exists, is uncompleted and is ready.
        final Job job = queue.peek();
        
        if (dataStore.isLoaded() && job != null && !job.isCompleted() && job.isReady()) {
            job.start();
        }
    }
    
    /**
     * Does nothing before the profile is loaded or before the first kvinit has completed. After
     * that it either starts kvinit again or arms the retry timer.
     */
    public final void tryStartKvinit(final boolean userCancelled)
    {
        // Only once kvinit has completed
        if (!dataStore.isLoaded() || !kvinitJob.isCompleted()) { return; }
        
        // Cancel a pending retry if requested
        if (userCancelled && retryTimer.isStarted()) { retryTimer.cancel(); }
        
        // While the retry timer is not ready, no new attempt is made and the timer is not
        // restarted.
        if (!retryTimer.isReady()) { return; }
        
        // And we are not currently in a kvinit attempt
        if (kvinitJob.isStarted()) { return; }
        
        // Example: kvinit completed, not started and ready leads to startKvinit. If it is not
        // ready, the retry timer is started instead.
        if (kvinitJob.isReady()) {
            startKvinit();
        }
        // It is not ready to run yet so queue the retry timer
        else {
            retryTimer.start();
        }
    }
}
