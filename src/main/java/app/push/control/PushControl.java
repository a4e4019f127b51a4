/*
 * Contract for a push component that takes TrackingState observers, exposes its state as a JSON
 * array view, runs through load/start/stop/pause/resume/shutdown calls, and gets its job and
 * dispatch controllers through setters.
 */
package app.push.control;

import androidx.annotation.NonNull;

import identity.TrackingState;
import app.json.JsonArrayView;
import app.push.dispatch.PushDispatchController;
import app.push.job.PushJobController;

@SuppressWarnings("WeakerAccess")
public interface PushControl
{

    void addObserver(@NonNull TrackingState observer);

    void load();

    @NonNull JsonArrayView getState();

    void start();

    void stop();

    void pause();

    void resume();

    void shutdown();

    void setJobController(@NonNull PushJobController controller);

    void setDispatchController(@NonNull PushDispatchController controller);
}
