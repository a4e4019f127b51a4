/*
 * Builds payloads through the Payload factories, fills them from an SdkState holding a device id,
 * device info and a push token, and sends them to a local backend. The tests then check both what
 * the backend recorded and what ApiResponse reports. The second test covers retries: it checks
 * which entry of the retry delay array a failed send reports for its attempt number.
 */
package com.kochava.tracker.payload.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.deeplink.gate.SdkState;
import app.deeplink.gate.SdkStateFactory;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.network.Endpoint;
import app.queue.QueueEntry;
import app.sdk.core.network.internal.ApiResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.tracker.TrackerBackend;

@RunWith(RobolectricTestRunner.class)
public class PayloadTest {

    private TrackerBackend backend;
    private final Context context = RuntimeEnvironment.getApplication();
    private final SdkState state = SdkStateFactory.create();

    @Before
    public void setUp() throws Exception {
        backend = TrackerBackend.start();
        // The tracker.api property sends every request to the local backend, and tearDown clears
        // it again.
        System.setProperty("tracker.api", backend.url());
        state.getParams().setDeviceId("dev-1");
        JsonMap info = JsonMapImpl.newEmpty();
        info.putString("model", "m1");
        state.getParams().setDeviceInfo(info);
        state.getIdentityParams().setPushToken("tok-1");
    }

    @After
    public void tearDown() {
        System.clearProperty("tracker.api");
        backend.stop();
    }

    /**
     * Filling must happen before sending, so the payload carries the state's device id, device
     * info and token. The send is attempt 1, with a single 5000 ms retry delay.
     */
    private ApiResponse fillAndSend(QueueEntry payload) {
        payload.fill(context, state);
        return payload.send(context, 1, new long[] {5000L});
    }

    @Test
    public void payloadsArriveWithTheirKindsFieldsAndTheAnswersAreParsed() throws Exception {
        JsonMap data = JsonMapImpl.newEmpty();
        data.putString("referrer", "utm_source=test");
        ApiResponse install = fillAndSend(Payload.create(Endpoint.Install, 1000L, 1L, 2000L, data));
        assertTrue(install.isSuccess());
        // The backend's reply is parsed into the response data, which reports one install here.
        assertEquals(1, (int) install.getData().asJsonMap().optInt("installs", 0));
        TrackerBackend.Request got = backend.requests("/track/install").get(0);
        assertEquals("install", got.body.getString("action"));
        assertEquals("dev-1", got.deviceId());
        assertEquals(context.getPackageName(), got.body.getJSONObject("envelope").getString("package"));
        assertEquals("utm_source=test", got.data().getString("referrer"));
        assertEquals("m1", got.data().getJSONObject("device_info").getString("model"));
        // The push token is in the state, but an install payload leaves it out.
        assertFalse(got.data().has("push_token"));

        // A push token payload carries the token and the session.
        fillAndSend(Payload.createWithSession(Endpoint.PushTokenAdd, 1000L, 1L, 2000L, "s-1", 42L, "foreground"));
        JSONObject sent = backend.requests("/token/add").get(0).data();
        assertEquals("tok-1", sent.getString("push_token"));
        assertEquals("s-1", sent.getString("session_id"));
        assertEquals(42L, sent.getLong("session_value"));
        assertFalse(sent.has("device_info"));

        // A payload for its own url (a smartlink query) reaches that url.
        backend.registerSmartlink("promo", "app://promo");
        // A payload built with its own url goes to that url, query included, and is sent without
        // fill. An empty delay array is passed.
        ApiResponse link = Payload.createWithUrl(Endpoint.Smartlink, 1000L, 1L, 2000L,
                Endpoint.Smartlink.getUrl().buildUpon().appendQueryParameter("path", "promo").build())
                .send(context, 1, new long[0]);
        assertEquals("app://promo", link.getData().asJsonMap().getMap("deeplink", true).optString("destination", null));
    }

    @Test
    public void aFailedSendWaitsThePolicysEntryForItsAttempt() {
        QueueEntry unknown = Payload.createWithUrl(Endpoint.Smartlink, 1000L, 1L, 2000L,
                Endpoint.Smartlink.getUrl().buildUpon().appendQueryParameter("path", "nowhere").build());
        // The unknown path makes the send fail. Attempt 2 reports the second delay, 9000.
        ApiResponse second = unknown.send(context, 2, new long[] {5000L, 9000L});
        assertFalse(second.isSuccess());
        assertEquals(9000L, second.getRetryDelayMillis());
        // Attempt 7 is past the end of the array, so it gets the last entry, 9000.
        assertEquals(9000L, unknown.send(context, 7, new long[] {5000L, 9000L}).getRetryDelayMillis());

        backend.stop();
        // An unreachable backend on attempt 1 reports the first delay, 5000.
        ApiResponse unreachable = unknown.send(context, 1, new long[] {5000L, 9000L});
        assertFalse(unreachable.isSuccess());
        assertEquals(5000L, unreachable.getRetryDelayMillis());
    }
}
