package app.lifecycle;

import android.app.Activity;

import androidx.annotation.Nullable;

/**
 * Told when an activity of the app resumes.
 */
public interface ActivityListener
{
    /**
     * The activity may be null, so implementations must check it before use.
     */
    void onActivityResumed(@Nullable Activity activity);
}
