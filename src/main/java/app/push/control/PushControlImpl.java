/*
 * Holds the registered tracking-state observers and turns them into a JSON array of payloads on
 * request. Observers are kept in registration order until shutdown clears them. The lifecycle and
 * controller methods do nothing, and the context is not kept.
 */
package app.push.control;

import android.content.Context;

import androidx.annotation.NonNull;

import identity.TrackingState;
import app.json.JsonArrayView;
import app.json.JsonArrayWrapper;
import app.push.dispatch.PushDispatchController;
import app.push.job.PushJobController;

import java.util.ArrayList;
import java.util.List;

/**
 * The push feature's state: its observers (the module configs).
 */
@SuppressWarnings("WeakerAccess")
public final class PushControlImpl
        implements PushControl
{
    /**
     * Guarded by this object's lock. Duplicates are allowed, so an observer added twice
     * contributes its payload twice.
     */
    @NonNull
    public final List<TrackingState> observers = new ArrayList<>();

    public PushControlImpl(@NonNull final Context context)
    {
    }

    @Override
    public synchronized void addObserver(@NonNull final TrackingState observer) {observers.add(observer);}

    @Override
    public synchronized void load() {}

    /**
     * @return The payload of each enabled observer.
     */
    @NonNull
    @Override
    public synchronized JsonArrayView getState()
    {
        // Builds a new array on each call, with payloads in registration order. Disabled observers
        // are skipped, so with none enabled the result is empty.
        final JsonArrayView state = JsonArrayWrapper.empty();
        for (final TrackingState observer : observers) {
            if (observer.isEnabled()) {
                state.addObject(observer.getPayload(), true);
            }
        }
        return state;
    }

    @Override
    public synchronized void start() {}

    @Override
    public synchronized void stop() {}

    @Override
    public synchronized void pause() {}

    @Override
    public synchronized void resume() {}

    @Override
    public synchronized void shutdown()
    {
        observers.clear();
    }

    @Override
    public synchronized void setJobController(@NonNull final PushJobController controller) {}

    @Override
    public synchronized void setDispatchController(@NonNull final PushDispatchController controller) {}
}
