package app.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Follows the app's activities as sessions: a session begins when the app comes to the
 * foreground and ends when it leaves. Payloads read the current session from it.
 */
public interface SessionManager
{
    /**
     * Starts following the app's activities.
     */
    void start();

    /**
     * Holds (false) or resumes (true) the session payloads.
     */
    void setConsent(boolean enabled);

    /**
     * @return The current session id, or null before the first session.
     */
    @Nullable
    String getId();

    /**
     * @return How long the current session has been active, in milliseconds.
     */
    long getValue();

    /**
     * @return The session state, "foreground" or "background".
     */
    @NonNull
    String getType();
}
