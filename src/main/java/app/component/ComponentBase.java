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
    /**
     * Guards initializeStarted and the listener list. ready is volatile, so isLoaded() reads it
     * without the lock.
     */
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
        startLoad();
        // The deadline uses nanoTime, so wall-clock changes can't stretch the wait. For example,
        // 1500 ms becomes 1,500,000,000 ns.
        final long deadline = System.nanoTime() + timeoutMillis * 1000000L;
        synchronized (readyLock) {
            long left = timeoutMillis;
            // Loops because wait() can wake early. The left > 0 test also keeps wait(0), which has
            // no limit, from running when the timeout is 0 or less.
            while (!ready && left > 0) {
                try {
                    readyLock.wait(left);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and returns even though the component may not be
                    // ready.
                    Thread.currentThread().interrupt();
                    return;
                }
                // Integer division rounds down, so less than 1 ms left becomes 0 and ends the
                // loop.
                left = (deadline - System.nanoTime()) / 1000000L;
            }
        }
    }

    /**
     * Runs initialize() in the background once; then marks the component ready, wakes the
     * waiting readers and tells the listeners added so far.
     */
    public final void startLoad()
    {
        // Only the first caller goes on; later calls return, whether the load is running or done.
        synchronized (readyLock) {
            if (initializeStarted) {
                return;
            }
            initializeStarted = true;
        }
        dispatcher.executeInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                initialize();
                final List<ComponentListener> loaded;
                // Listeners are copied under the lock and told outside it. A listener added around
                // now is either in this copy or sees ready in addListener, so it is told exactly
                // once.
                synchronized (readyLock) {
                    ready = true;
                    readyLock.notifyAll();
                    loaded = new ArrayList<>(listeners);
                }
                for (final ComponentListener listener : loaded) {
                    tell(listener);
                }
            }
        });
    }

    /**
     * Tells a listener on the main thread that the component has loaded.
     */
    public final void tell(@NonNull final ComponentListener listener)
    {
        dispatcher.postToMain(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onProfileLoaded();
            }
        });
    }

    @Override
    public final boolean isLoaded()
    {
        return ready;
    }

    @Override
    public final void addListener(@NonNull final ComponentListener listener)
    {
        final boolean loaded;
        synchronized (readyLock) {
            listeners.add(listener);
            loaded = ready;
        }
        if (loaded) {
            tell(listener);
        } else {
            // Adding a listener before the load starts it.
            startLoad();
        }
    }
}
