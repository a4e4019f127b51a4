package app.consent;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A named privacy profile: while the flag of its name is set, the data points it lists are kept
 * out of every payload, and a sleeping profile holds all sending.
 */
public final class PrivacyProfile
{
    @NonNull
    public final String name;
    @NonNull
    public final List<String> deniedDataPoints;
    public final boolean sleep;

    public PrivacyProfile(@NonNull final String name, @NonNull final List<String> deniedDataPoints, final boolean sleep)
    {
        this.name = name;
        this.deniedDataPoints = Collections.unmodifiableList(deniedDataPoints);
        this.sleep = sleep;
    }

    @NonNull
    public static PrivacyProfile create(@NonNull final String name, final boolean sleep, @NonNull final String... deniedDataPoints)
    {
        return new PrivacyProfile(name, Arrays.asList(deniedDataPoints), sleep);
    }

    @NonNull
    public String getName() {return name;}

    @NonNull
    public List<String> getDeniedDataPoints() {return deniedDataPoints;}

    public boolean isSleep() {return sleep;}
}
