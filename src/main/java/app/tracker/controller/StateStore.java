package app.tracker.controller;

import androidx.annotation.NonNull;

import app.cache.PageCache;
import app.cache.PageStore;
import app.consent.ConsentObserver;
import app.consent.ConsentState;
import app.consent.PrivacyProfile;
import app.dispatch.Dispatcher;
import app.lifecycle.LifecycleListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The config state stash: what the app sets on the tracker before and after it started (custom
 * identity, identity links, stored attribution state, privacy profiles, flags, consent), and the
 * listeners the controller registers to hear later changes. The controller also locks on it.
 */
public final class StateStore
{
    @NonNull
    public final Dispatcher dispatcher;
    @NonNull
    public final PageStore customIdentity;
    @NonNull
    public final PageStore identityLinkState;
    @NonNull
    public final List<PrivacyProfile> privacyProfiles = new ArrayList<>();
    @NonNull
    public final Map<String, Boolean> flags = new HashMap<>();
    @NonNull
    public final List<InstallUpdater> installListeners = new ArrayList<>();
    @NonNull
    public final List<ConsentObserver> flagListeners = new ArrayList<>();
    @NonNull
    public final List<LifecycleListener> sessionListeners = new ArrayList<>();
    @NonNull
    public final List<ConsentListener> gdprListeners = new ArrayList<>();
    /**
     * storedState means something only once storedStateKnown is true. Both fields are read and
     * written under this object's lock.
     */
    public boolean storedStateKnown = false;
    public boolean storedState = false;
    @NonNull
    public ConsentState gdprState = ConsentState.NOT_ANSWERED;

    public StateStore(@NonNull final Dispatcher dispatcher)
    {
        this.dispatcher = dispatcher;
        // At most 100 pages, with keys and string values cut to 256 characters, as in
        // PageCacheTest.
        this.customIdentity = PageCache.create(dispatcher, 100, 256);
        this.identityLinkState = PageCache.create(dispatcher, 100, 256);
    }

    @NonNull
    public static StateStore create(@NonNull final Dispatcher dispatcher)
    {
        return new StateStore(dispatcher);
    }

    @NonNull
    public PageStore getCustomIdentity() {return customIdentity;}

    @NonNull
    public PageStore getIdentityLinkState() {return identityLinkState;}

    public synchronized boolean isStoredStateKnown() {return storedStateKnown;}

    public synchronized boolean getStoredState() {return storedState;}

    /**
     * Stores the attribution state; once the controller listens, a change asks for an install
     * update.
     */
    public void setStoredState(final boolean storedState)
    {
        synchronized (this) {
            // The first set only records the value. With no earlier known value there is no change
            // to report.
            final boolean changed = storedStateKnown && this.storedState != storedState;
            this.storedStateKnown = true;
            this.storedState = storedState;
            if (!changed) {
                return;
            }
        }
        // Listeners are notified after the lock is released, so the lock is not held while
        // posting.
        notifyInstallListeners();
    }

    public synchronized void addInstallListener(@NonNull final InstallUpdater listener) {installListeners.add(listener);}

    /**
     * A job stored an instant app deeplink; the install listeners are asked for an install update.
     */
    public void onInstantAppDeeplinkUpdated()
    {
        // This always notifies, even when the deeplink is unchanged.
        notifyInstallListeners();
    }

    /**
     * Asks each install listener for an install update, on the main thread.
     */
    public void notifyInstallListeners()
    {
        // The loop runs over a copy taken under the lock, so a listener added meanwhile cannot
        // break it. Each listener gets updateInstall(false).
        for (final InstallUpdater listener : copy(installListeners)) {
            dispatcher.postToMain(new Runnable() {
                @Override
                public void run() {listener.updateInstall(false);}
            });
        }
    }

    @NonNull
    public synchronized <T> List<T> copy(@NonNull final List<T> listeners) {return new ArrayList<>(listeners);}

    @NonNull
    public synchronized List<PrivacyProfile> getPrivacyProfiles() {return new ArrayList<>(privacyProfiles);}

    public synchronized void addPrivacyProfile(@NonNull final PrivacyProfile profile) {privacyProfiles.add(profile);}

    @NonNull
    public synchronized Map<String, Boolean> getFlags() {return new HashMap<>(flags);}

    /**
     * Sets a privacy flag. When that wakes or puts to sleep a sleeping profile (built in or
     * added here), the flag listeners are told on the main thread whether tracking may go on.
     */
    public void setFlag(@NonNull final String name, final boolean value)
    {
        final boolean enabled;
        synchronized (this) {
            // Comparing before and after reports only a change in whether tracking is allowed, not
            // every flag write.
            final boolean before = isTrackingAllowed();
            flags.put(name, value);
            enabled = isTrackingAllowed();
            if (enabled == before) {
                return;
            }
        }
        for (final ConsentObserver listener : copy(flagListeners)) {
            dispatcher.postToMain(new Runnable() {
                @Override
                public void run() {listener.applyConsent(enabled);}
            });
        }
    }

    /**
     * @return False while a profile whose flag is set sleeps.
     */
    public synchronized boolean isTrackingAllowed()
    {
        // Built-in profiles come first, then those added here. A fresh list is built on each call.
        final List<PrivacyProfile> profiles = new ArrayList<>(PrivacyProfile.builtIn());
        profiles.addAll(privacyProfiles);
        return !PrivacyProfile.isAnySleeping(profiles, flags);
    }

    public synchronized void addFlagListener(@NonNull final ConsentObserver listener) {flagListeners.add(listener);}

    public synchronized void addSessionListener(@NonNull final LifecycleListener listener) {sessionListeners.add(listener);}

    @NonNull
    public synchronized ConsentState getGdprState() {return gdprState;}

    /**
     * Stores the consent answer; consent listeners are told when it changed.
     */
    public void setGdprState(@NonNull final ConsentState gdprState)
    {
        synchronized (this) {
            if (this.gdprState == gdprState) {
                return;
            }
            this.gdprState = gdprState;
        }
        // Listeners get the parameter, not the field, so each one hears the value set by this call
        // even if a later call changes the field first.
        for (final ConsentListener listener : copy(gdprListeners)) {
            dispatcher.postToMain(new Runnable() {
                @Override
                public void run() {listener.onConsentChanged(gdprState);}
            });
        }
    }

    public synchronized void addGdprListener(@NonNull final ConsentListener listener) {gdprListeners.add(listener);}

    public synchronized void setGdprApplied(final boolean gdprApplied) {}
}
