/*
 * Builds the session manager as a new SessionManagerImpl, passing the profile, settings, install
 * referrer and SDK state straight through. Each call returns a separate instance with its own
 * session tracking.
 */
package app.session;

import androidx.annotation.NonNull;

import app.deeplink.gate.SdkState;
import app.install.referrer.InstallReferrer;
import app.profile.state.ProfileAccess;
import app.tracker.controller.TrackerSettings;

/**
 * Builds the session manager.
 */
public final class SessionManagerFactory
{
    @NonNull
    public static SessionManager create(@NonNull final ProfileAccess profile,
                                        @NonNull final TrackerSettings config,
                                        @NonNull final InstallReferrer installReferrer,
                                        @NonNull final SdkState sdkState)
    {
        return new SessionManagerImpl(profile, config, installReferrer, sdkState);
    }
}
