package app.consent;

import androidx.annotation.NonNull;

import app.dispatch.Dispatcher;
import app.identity.IdentityListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
    /**
     * Keeps profiles in the order they were added, so denied points come out in that order.
     */
    @NonNull
    public final Map<String, PrivacyProfile> profiles = new LinkedHashMap<>();
    @NonNull
    public final List<IdentityListener> listeners = new ArrayList<>();

    public SdkParamsImpl(@NonNull final Dispatcher dispatcher)
    {
        this.dispatcher = dispatcher;
        for (final PrivacyProfile profile : PrivacyProfile.builtIn()) {
            profiles.put(profile.getName(), profile);
        }
    }

    @NonNull
    @Override
    public synchronized List<String> getDeniedDataPoints()
    {
        // Drops a point listed by two active profiles: with "_alat" and "_dlat" both set, the
        // result is ["adid"] once.
        final Set<String> denied = new LinkedHashSet<>();
        for (final PrivacyProfile profile : profiles.values()) {
            if (Boolean.TRUE.equals(flags.get(profile.getName()))) {
                denied.addAll(profile.getDeniedDataPoints());
            }
        }
        return new ArrayList<>(denied);
    }

    @Override
    public synchronized boolean getTrackingEnabled()
    {
        return !isSleeping();
    }

    @Override
    public synchronized boolean isSleeping()
    {
        return PrivacyProfile.isAnySleeping(profiles.values(), flags);
    }

    /**
     * Not kept; the hold itself comes from the "_gdpr" flag.
     */
    @Override
    public synchronized void setGdprApplied(final boolean applied) {}

    @Override
    public void setFlag(@NonNull final String name, final boolean value)
    {
        // The state is taken before the put, and listeners are told only if state() differs
        // afterwards. Setting a flag to its current value tells no one.
        final String before = state();
        synchronized (this) {
            flags.put(name, value);
        }
        notifyIfChanged(before);
    }

    @Override
    public void addProfile(@NonNull final PrivacyProfile profile)
    {
        final String before = state();
        synchronized (this) {
            profiles.put(profile.getName(), profile);
        }
        notifyIfChanged(before);
    }

    /**
     * Keeps the listener and has it copy the current flags right away (syncPrivacyFlags()), so a
     * hold set before it listened is not missed.
     */
    @Override
    public synchronized void addListener(@NonNull final IdentityListener listener)
    {
        listeners.add(listener);
        // Runs on the caller's thread while holding this object's lock, not posted to the main
        // thread.
        listener.syncPrivacyFlags();
    }

    /**
     * @return The combined state the listeners hear about.
     */
    @NonNull
    public synchronized String state() {return isSleeping() + " " + getDeniedDataPoints();}

    /**
     * Tells the listeners syncPrivacyFlags() and onPrivacyChanged() on the main thread when the
     * combined state is no longer the given one.
     */
    public void notifyIfChanged(@NonNull final String before)
    {
        final List<IdentityListener> told;
        synchronized (this) {
            // Example: setting "_alat" while "_dlat" is already set leaves the state "false
            // [adid]", so no one is told.
            if (before.equals(state())) {
                return;
            }
            // Copied so the posts run outside the lock; a listener added after this point is not
            // told this change.
            told = new ArrayList<>(listeners);
        }
        for (final IdentityListener listener : told) {
            dispatcher.postToMain(new Runnable() {
                @Override
                public void run()
                {
                    // The flags are synced first, so the listener already holds the new flags when
                    // onPrivacyChanged() runs.
                    listener.syncPrivacyFlags();
                    listener.onPrivacyChanged();
                }
            });
        }
    }
}
