/*
 * Tests SdkState's gate on which endpoints may send payloads. A disabled-feature list refuses the
 * endpoints it names. Consent flags set on SdkParams reach the state through an identity listener
 * that copies denied data points and the tracking switch, and a hold blocks tracking payloads
 * while Init still passes. The main looper has to be idled after flag changes because privacy
 * callbacks are posted there. A final check shows that limited ad tracking drops the advertising
 * id from a filled install payload but leaves the source device-info map unchanged.
 */
package app.deeplink.gate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.consent.SdkParams;
import app.consent.SdkParamsFactory;
import app.dispatch.TaskDispatcher;
import app.identity.IdentityListener;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.network.Endpoint;
import app.queue.QueueEntry;

import com.kochava.tracker.payload.internal.Payload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkStateTest {

    /**
     * JUnit builds a new test instance for each method, so each test starts from a fresh state.
     */
    private final SdkState state = SdkStateFactory.create();

    @Test
    public void disabledEndpointsAreRefused() {
        state.setDisabledFeatures(Arrays.asList(Endpoint.Update, Endpoint.SessionBegin));
        assertFalse(state.isPayloadAllowed(Endpoint.Update));
        assertFalse(state.isPayloadAllowed(Endpoint.SessionBegin));
        assertTrue(state.isPayloadAllowed(Endpoint.Install));
        // An empty list lifts the earlier refusals, so each call replaces the list rather than
        // adding to it.
        state.setDisabledFeatures(new ArrayList<>());
        assertTrue(state.isPayloadAllowed(Endpoint.Update));
    }

    /** The controller's use: listeners copy flags and hold into the state (syncPrivacyFlags), then read isSleeping. */
    @Test
    public void consentFlagsHoldAndReleaseTracking() {
        SdkParams params = SdkParamsFactory.create(new TaskDispatcher());
        List<String> told = new ArrayList<>();
        // A hold set before the listener came (the controller listens after its first sync) holds at once.
        params.setFlag("_gdpr", true);
        params.addListener(new IdentityListener() {
            @Override public void start() {}
            // The assertions right after registration show this copy already ran when the listener
            // was added, because the _gdpr hold set earlier blocks Install at once.
            @Override public void syncPrivacyFlags() {
                state.setDeniedDataPoints(params.getDeniedDataPoints());
                state.setTrackingEnabled(params.getTrackingEnabled());
            }
            @Override public void onPrivacyChanged() {
                // The callback fails the test unless it runs on the main looper.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                told.add("hold " + params.isSleeping());
            }
            @Override public void mergeState(JsonMap map) {}
            @Override public void updateDeviceState(JsonMap deviceData) {}
        });

        // While the hold is on, Install is refused but Init is still allowed.
        assertFalse(state.isPayloadAllowed(Endpoint.Install));
        assertTrue(state.isPayloadAllowed(Endpoint.Init));

        params.setFlag("_gdpr", false);
        // The release callback is queued on the main looper and is only seen after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("hold false"), told);
        assertTrue(state.isPayloadAllowed(Endpoint.Install));

        params.setFlag("_gdpr", true);
        params.setFlag("_alat", false);
        shadowOf(Looper.getMainLooper()).idle();
        // Only one new entry appears for the two flag changes made before this idle.
        assertEquals(Arrays.asList("hold false", "hold true"), told);
        assertFalse(state.isPayloadAllowed(Endpoint.Event));
        // This release is not idled here, so its callback is among those counted after the next
        // idle.
        params.setFlag("_gdpr", false);

        // Limited ad tracking keeps the advertising id out of payloads without holding them.
        params.setFlag("_dlat", true);
        shadowOf(Looper.getMainLooper()).idle();
        // After the _gdpr release and the _dlat set, two more entries appear, both reporting no
        // hold.
        assertEquals(Arrays.asList("hold false", "hold true", "hold false", "hold false"), told);
        JsonMap info = JsonMapImpl.newEmpty();
        info.putString("adid", "ad-1");
        info.putString("model", "m1");
        // The device info is stored in the state's params, and the install payload reads it from
        // there when filled.
        state.getParams().setDeviceInfo(info);
        QueueEntry install = Payload.create(Endpoint.Install, 0L, 1L, 0L, JsonMapImpl.newEmpty());
        // fill builds the payload's data from the context and the state, including its device_info
        // section.
        install.fill(RuntimeEnvironment.getApplication(), state);
        JsonMap sent = install.toJson().getMap("data", true).getMap("device_info", true);
        // The sent device_info lacks adid, while the original map still holds "ad-1", so filling
        // strips the id only from what is sent.
        assertFalse(sent.hasKey("adid"));
        assertEquals("m1", sent.optString("model", null));
        assertEquals("ad-1", info.optString("adid", null));
    }
}
