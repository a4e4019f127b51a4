/*
 * Hands out a new in-memory SDK state object on every call.
 */
package app.deeplink.gate;

import androidx.annotation.NonNull;

/**
 * Builds the SDK state.
 */
public final class SdkStateFactory
{
    @NonNull
    public static SdkState create()
    {
        return new SdkStateImpl();
    }
}
