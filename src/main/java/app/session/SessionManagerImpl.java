/*
 * Tracks sessions by counting started activities through the application's lifecycle callbacks:
 * the first start opens a session with a random id and the last stop closes it. Each change queues
 * a session-begin or session-end payload in the profile's session queue when consent and the SDK
 * state allow it. The session id, times, counter and consent are all guarded by this object's
 * lock. start must run before any callbacks arrive.
 */
package app.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deeplink.gate.SdkState;
import app.install.referrer.InstallReferrer;
import app.network.Endpoint;
import app.profile.state.ProfileAccess;
import app.queue.QueueEntry;
import app.tracker.controller.TrackerSettings;
import app.util.TimeUtils;

import com.kochava.tracker.payload.internal.Payload;

import java.util.UUID;

/**
 * Sessions from the application's activity lifecycle callbacks.
 */
public final class SessionManagerImpl
        implements SessionManager, Application.ActivityLifecycleCallbacks
{
    @NonNull
    public final ProfileAccess profile;
    @NonNull
    public final TrackerSettings config;
    @NonNull
    public final SdkState sdkState;
    @Nullable
    public String sessionId = null;
    public long sessionStartMillis = 0L;
    public boolean foreground = false;
    public boolean consent = true;
    public boolean started = false;
    /**
     * Number of activities started and not yet stopped; never goes below zero.
     */
    public int startedActivities = 0;
    /**
     * The duration of the last ended session, kept so getValue still has an answer while in the
     * background.
     */
    public long lastValueMillis = 0L;

    public SessionManagerImpl(@NonNull final ProfileAccess profile,
                              @NonNull final TrackerSettings config,
                              @NonNull final InstallReferrer installReferrer,
                              @NonNull final SdkState sdkState)
    {
        this.profile = profile;
        this.config = config;
        this.sdkState = sdkState;
    }

    /**
     * Follows the app's activities, once: the first started activity begins a session, the last
     * stopped one ends it.
     */
    @Override
    public synchronized void start()
    {
        if (started) {
            return;
        }
        started = true;
        ((Application) config.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    @Override
    public synchronized void setConsent(final boolean enabled) {this.consent = enabled;}

    @Nullable
    @Override
    public synchronized String getId() {return sessionId;}

    /**
     * @return The current session's active time, or the last one's once it ended.
     */
    @Override
    public synchronized long getValue()
    {
        return foreground ? TimeUtils.currentTimeMillis() - sessionStartMillis : lastValueMillis;
    }

    @NonNull
    @Override
    public synchronized String getType() {return foreground ? "foreground" : "background";}

    @Override
    public synchronized void onActivityStarted(@NonNull final Activity activity)
    {
        // Compares the count before incrementing: going from 0 to 1 begins a session, going from 1
        // to 2 does nothing.
        if (startedActivities++ > 0) {
            return;
        }
        sessionId = UUID.randomUUID().toString();
        sessionStartMillis = TimeUtils.currentTimeMillis();
        foreground = true;
        queue(Endpoint.SessionBegin);
    }

    @Override
    public synchronized void onActivityStopped(@NonNull final Activity activity)
    {
        // A stop with no recorded start is ignored, so the count cannot go negative. With two
        // started activities, the first stop takes the count to 1 and returns, and the second
        // takes it to 0 and ends the session.
        if (startedActivities == 0 || --startedActivities > 0) {
            return;
        }
        lastValueMillis = TimeUtils.currentTimeMillis() - sessionStartMillis;
        // Cleared before queuing, so the end payload carries the frozen duration and the
        // background type.
        foreground = false;
        queue(Endpoint.SessionEnd);
    }

    /**
     * Queues a session payload when consent and the SDK state allow it.
     */
    public void queue(@NonNull final Endpoint type)
    {
        // A blocked payload is dropped, not deferred; the session state still changes.
        if (!consent || !sdkState.isPayloadAllowed(type)) {
            return;
        }
        // On begin, getValue is close to 0 because the start time was set just before.
        final QueueEntry payload = Payload.createWithSession(type,
                                                             config.getStartTimeMillis(),
                                                             profile.getInstallState().getCount(),
                                                             TimeUtils.currentTimeMillis(),
                                                             getId(),
                                                             getValue(),
                                                             getType());
        payload.fill(config.getContext(), sdkState);
        profile.getSessionQueue().add(payload);
    }

    @Override
    public void onActivityCreated(@NonNull final Activity activity, @Nullable final Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(@NonNull final Activity activity) {}

    @Override
    public void onActivityPaused(@NonNull final Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull final Activity activity, @NonNull final Bundle outState) {}

    @Override
    public void onActivityDestroyed(@NonNull final Activity activity) {}
}
