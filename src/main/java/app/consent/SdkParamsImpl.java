package app.consent;

import androidx.annotation.NonNull;

import app.dispatch.Dispatcher;
import app.identity.IdentityListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flags and profiles kept in memory; listeners are told on the main thread.
 */
public final class SdkParamsImpl
        implements SdkParams
{
    @NonNull
    public final Dispatcher dispatcher;
    @NonNull
    public final Map<String, Boolean> flags = new HashMap<>();
    @NonNull
    public final Map<String, PrivacyProfile> profiles = new HashMap<>();
    @NonNull
    public final List<IdentityListener> listeners = new ArrayList<>();
    public boolean gdprApplied = false;

    public SdkParamsImpl(@NonNull final Dispatcher dispatcher)
    {
        this.dispatcher = dispatcher;
        // TODO(issue 5): register the built-in profiles the controller's flags name ("_gdpr" sleeps;
        //  "_alat", "_dlat" deny their data points).
    }

    @NonNull
    @Override
    public synchronized List<String> getTrackingFlags()
    {
        // TODO(issue 5): the data points denied by every profile whose flag is set.
        return new ArrayList<>();
    }

    @Override
    public synchronized boolean getTrackingEnabled()
    {
        return !isEnabled();
    }

    @Override
    public synchronized boolean isEnabled()
    {
        // TODO(issue 5): true while a profile whose flag is set sleeps (gdprApplied's role too).
        return false;
    }

    @Override
    public synchronized void setGdprApplied(final boolean applied)
    {
        // TODO(issue 5): keep it and tell the listeners when the combined state changed.
        gdprApplied = applied;
    }

    @Override
    public synchronized void setFlag(@NonNull final String name, final boolean value)
    {
        // TODO(issue 5): tell the listeners (syncIdentity, onIdentityChanged) on the main thread
        //  when the combined state changed.
        flags.put(name, value);
    }

    @Override
    public synchronized void addProfile(@NonNull final PrivacyProfile profile)
    {
        profiles.put(profile.getName(), profile);
    }

    @Override
    public synchronized void addListener(@NonNull final IdentityListener listener)
    {
        listeners.add(listener);
    }
}
