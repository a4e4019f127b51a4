/*
 * Tests StateStore's flag listener: a privacy profile created as ("quiet", true) holds tracking
 * when its flag is on, as _gdpr does, and the listener hears only changes in overall consent,
 * delivered on the main looper.
 */
package app.tracker.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.consent.PrivacyProfile;
import app.dispatch.TaskDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateStoreTest {

    private final StateStore stash = StateStore.create(new TaskDispatcher());
    private final List<String> told = new ArrayList<>();

    @Test
    public void flagsOfSleepingProfilesHoldAndReleaseTracking() {
        stash.addPrivacyProfile(PrivacyProfile.create("quiet", true));
        stash.addFlagListener(enabled -> told.add("consent " + enabled));
        stash.setFlag("_alat", true);
        stash.setFlag("quiet", true);
        stash.setFlag("_gdpr", true);
        stash.setFlag("quiet", false);
        stash.setFlag("_gdpr", false);
        shadowOf(Looper.getMainLooper()).idle();
        // Trace: quiet on gives consent false, then _gdpr on and quiet off leave a hold in place,
        // and _gdpr off gives consent true. _alat adds no entry.
        assertEquals(Arrays.asList("consent false", "consent true"), told);
    }
}
