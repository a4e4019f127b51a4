package app.tracker.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.cache.PageListener;
import app.cache.PageStore;
import app.consent.PrivacyProfile;
import app.dispatch.TaskDispatcher;
import app.json.ObjectValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallStateImplTest {

    private final InstallStateImpl stash = InstallStateImpl.create(new TaskDispatcher());
    private final List<String> told = new ArrayList<>();

    @Test
    public void identityLinksPutInTheStashReachItsListener() {
        stash.getIdentityLinkState().addListener(new PageListener() {
            @Override
            public void onPageAdded(PageStore store, String key) {
                told.add(key + "=" + store.getPage(key).optString() + (store == stash.getIdentityLinkState()));
            }

            @Override
            public void onPageRemoved(PageStore store, String key) {}
        });
        stash.getIdentityLinkState().putPage("user_id", ObjectValue.ofString("u-1"));
        stash.getCustomIdentity().putPage("email", ObjectValue.ofString("a@b"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("user_id=u-1true"), told);
    }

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
        assertEquals(Arrays.asList("consent false", "consent true"), told);
    }
}
