package app.consent;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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
        // The stored list is a read-only view of the caller's list, so it still shows later
        // changes to that list.
        this.deniedDataPoints = Collections.unmodifiableList(deniedDataPoints);
        this.sleep = sleep;
    }

    @NonNull
    public static PrivacyProfile create(@NonNull final String name, final boolean sleep, @NonNull final String... deniedDataPoints)
    {
        // Keeps the given order. Calling it with no denied points gives an empty list.
        return new PrivacyProfile(name, Arrays.asList(deniedDataPoints), sleep);
    }

    /**
     * The profiles the tracker's own flags name: "_gdpr" (consent required and not granted)
     * sleeps; "_alat" and "_dlat" (limited ad tracking by the app or the device) deny the
     * advertising id.
     */
    @NonNull
    public static List<PrivacyProfile> builtIn()
    {
        return Arrays.asList(create("_gdpr", true), create("_alat", false, "adid"), create("_dlat", false, "adid"));
    }

    /**
     * @return True when a profile whose flag is set sleeps.
     */
    public static boolean isAnySleeping(@NonNull final Iterable<PrivacyProfile> profiles,
                                        @NonNull final Map<String, Boolean> flags)
    {
        for (final PrivacyProfile profile : profiles) {
            // An unset or null flag counts as off; Boolean.TRUE.equals avoids unboxing a null.
            if (profile.isSleep() && Boolean.TRUE.equals(flags.get(profile.getName()))) {
                return true;
            }
        }
        // With no profiles, or none sleeping whose flag is set, sending goes on.
        return false;
    }

    @NonNull
    public String getName() {return name;}

    @NonNull
    public List<String> getDeniedDataPoints() {return deniedDataPoints;}

    public boolean isSleep() {return sleep;}
}
