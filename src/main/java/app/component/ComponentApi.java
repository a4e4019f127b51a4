package app.component;

import androidx.annotation.NonNull;

/**
 * A component that loads in the background and tells its listeners once it is ready.
 */
public interface ComponentApi
{
    /**
     * @return True once the component has loaded.
     */
    boolean isLoaded();

    /**
     * Adds a listener told once, on the main thread, when the component has loaded; a listener
     * added after loading is told right away.
     *
     * @param listener The listener.
     */
    void addListener(@NonNull ComponentListener listener);
}
