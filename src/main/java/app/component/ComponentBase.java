package app.component;

import android.content.Context;

import androidx.annotation.NonNull;

import app.dispatch.Dispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a component whose initialize() runs once off the main thread through the dispatcher.
 * Readers block in waitForReady() until it has run.
 */
public abstract class ComponentBase
        implements ComponentApi
{
    @NonNull
    public final Context context;
    @NonNull
    public final Dispatcher dispatcher;
    @NonNull
    public final List<ComponentListener> listeners = new ArrayList<>();
    public final Object readyLock = new Object();
    public boolean initializeStarted = false;
    public volatile boolean ready = false;

    public ComponentBase(@NonNull final Context context, @NonNull final Dispatcher dispatcher)
    {
        this.context = context;
        this.dispatcher = dispatcher;
    }

    /**
     * Loads the component. Runs once, off the main thread.
     */
    public abstract void initialize();

    /**
     * Blocks until initialize() has run or the time is up. Starts the load if nothing has yet.
     *
     * @param timeoutMillis The longest wait in milliseconds.
     */
    public final void waitForReady(final long timeoutMillis)
    {
        // TODO(issue 4): start the load if not started (initialize() on a background thread via
        //  the dispatcher), wait on readyLock until ready or timeoutMillis passed; when initialize()
        //  returns set ready, notifyAll and tell the listeners onProfileLoaded on the main thread.
    }

    @Override
    public final boolean isEnabled()
    {
        return ready;
    }

    @Override
    public final void addListener(@NonNull final ComponentListener listener)
    {
        // TODO(issue 4): keep the listener and start the load; once loaded tell it onProfileLoaded
        //  on the main thread (right away, posted, when already loaded).
    }
}
