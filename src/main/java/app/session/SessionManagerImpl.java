package app.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deeplink.gate.SdkState;
import app.install.referrer.InstallReferrer;
import app.profile.state.ProfileAccess;
import app.tracker.controller.TrackerSettings;

/**
 * Sessions from the application's activity lifecycle callbacks.
 */
public final class SessionManagerImpl
        implements SessionManager
{
    @NonNull
    public final ProfileAccess profile;
    @NonNull
    public final TrackerSettings config;
    @NonNull
    public final InstallReferrer installReferrer;
    @NonNull
    public final SdkState sdkState;
    @Nullable
    public String sessionId = null;
    public long sessionStartMillis = 0L;
    public boolean foreground = false;
    public boolean consent = true;

    public SessionManagerImpl(@NonNull final ProfileAccess profile,
                              @NonNull final TrackerSettings config,
                              @NonNull final InstallReferrer installReferrer,
                              @NonNull final SdkState sdkState)
    {
        this.profile = profile;
        this.config = config;
        this.installReferrer = installReferrer;
        this.sdkState = sdkState;
    }

    @Override
    public synchronized void start()
    {
        // TODO(issue 5): register ActivityLifecycleCallbacks on the Application; on the first
        //  resumed activity begin a session (new id, start time, SessionBegin payload into the
        //  session queue when allowed), on the last stopped one end it (SessionEnd).
    }

    @Override
    public synchronized void setConsent(final boolean enabled) {this.consent = enabled;}

    @Nullable
    @Override
    public synchronized String getId() {return sessionId;}

    @Override
    public synchronized long getValue()
    {
        // TODO(issue 5): active time of the current session.
        return 0L;
    }

    @NonNull
    @Override
    public synchronized String getType() {return foreground ? "foreground" : "background";}
}
