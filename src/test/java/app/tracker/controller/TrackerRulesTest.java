/*
 * Tests rules that the tracker controller's jobs follow, using TrackerRun's launch helpers and
 * stub backend. A failing kvinit keeps later chain jobs and the attribution queue waiting until a
 * retry succeeds. A stale kvinit answer is sent again only after the retry timer ends. A kvinit
 * answer that turns sections off maps to disabled endpoints and consent params. The backend is
 * switched through the tracker.api property, and time moves by idling the main looper or pinning
 * the clock override.
 */
package app.tracker.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.attribution.AttributionSource;
import app.event.EventRecordImpl;
import app.job.AbstractJob;
import app.network.Endpoint;
import app.util.TimeUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.tracker.TrackerBackend;

/** The rules the jobs rest on: the chain's order and retry, queue heads, kvinit's switches. */
@RunWith(RobolectricTestRunner.class)
public class TrackerRulesTest extends TrackerRun {

    @Test
    public void failedKvinitKeepsChainAndQueueWaitingUntilItsRetry() throws Exception {
        // A backend that has been started and then stopped gives a URL nothing answers, so kvinit
        // fails.
        TrackerBackend down = TrackerBackend.start();
        down.stop();
        System.setProperty("tracker.api", down.url());
        TrackerController tracker = launch();
        List<AttributionSource> got = new ArrayList<>();
        tracker.requestAttribution(got::add);
        tracker.requestAttribution(got::add);
        // Waits until kvinit has been attempted twice against the dead backend.
        await(() -> ((AbstractJob) tracker.kvinitJob).getAttempts() == 2);
        idle();
        // Jobs further along the chain have not started.
        assertFalse(tracker.deviceInfoJob.isStarted() || tracker.deviceInfoJob.isCompleted());
        assertFalse(tracker.installJob.isStarted() || tracker.installJob.isCompleted());
        // The head (no install yet) is not ready and blocks the request behind it.
        assertTrue(got.isEmpty());
        // Both requests are still waiting in the queue.
        assertEquals(2, tracker.attributionQueue.size());

        System.setProperty("tracker.api", backend.url());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // the waterfall's first wait
        await(() -> got.size() == 2);
        // Once the backend answers, kvinit goes first and install follows it.
        assertEquals("/kvinit", backend.requests(null).get(0).path);
        assertEquals("/track/install", backend.requests(null).get(1).path);
        // Both requests are answered by a single GetAttribution call.
        assertEquals(1, sent(Endpoint.GetAttribution).size());
    }

    @Test
    public void staleKvinitWaitsForRetryTimerThenIsSentAgain() throws Exception {
        // The test treats these values as 60 s and 20 s: moving the clock 61 s makes the answer
        // stale, and idling 20 s lets the timer complete.
        backend.configure("{\"timing\":{\"refresh_minimum\":60,\"retry_wait\":20}}");
        TrackerController tracker = started();
        try {
            // A queue change with a fresh answer arms the retry timer.
            tracker.dispatchEvent(json("{\"event_name\":\"a\"}"));
            await(() -> tracker.retryTimer.isStarted());
            // Stale now, but nothing starts kvinit while the timer runs.
            TimeUtils.clockOverrideMs = System.currentTimeMillis() + 61_000;
            tracker.dispatchEvent(json("{\"event_name\":\"b\"}"));
            idle();
            // Only the first kvinit has been sent so far.
            assertEquals(1, sent(Endpoint.Init).size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            await(() -> tracker.retryTimer.isCompleted());
            tracker.dispatchEvent(json("{\"event_name\":\"c\"}"));
            await(() -> sent(Endpoint.Init).size() == 2);
        } finally {
            // Reset in finally so a failure does not leave the clock pinned.
            TimeUtils.clockOverrideMs = -1L;
        }
    }

    @Test
    public void kvinitSwitchesEndpointsOffAndSetsConsentParams() throws Exception {
        // The answer switches five sections off and applies consent without requiring it.
        backend.configure("{\"session\":{\"enabled\":false},\"push\":{\"enabled\":false},\"update\":{\"enabled\":false},"
                          + "\"internal\":{\"enabled\":false},\"attribution\":{\"enabled\":false},"
                          + "\"general\":{\"consent\":{\"applied\":true,\"required\":false}}}");
        TrackerController tracker = started();
        // Each disabled section maps to its endpoints, in this order: session begin and end, push
        // add and remove, update, internal logging, then attribution.
        assertEquals(List.of(Endpoint.SessionBegin, Endpoint.SessionEnd, Endpoint.PushTokenAdd, Endpoint.PushTokenRemove,
                             Endpoint.Update, Endpoint.InternalLogging, Endpoint.GetAttribution),
                     tracker.getDisabledFeatures(tracker.dataStore.getEventsState().getKvinitResponse()));
        // The default answer disables nothing.
        assertEquals(List.of(), tracker.getDisabledFeatures(EventRecordImpl.build(null)));
        // Consent applies but is not required: its params without a time, and no hold.
        assertEquals("{\"required\":false}", tracker.sdkState.getParams().consent.toString());
        // Without a hold, the install is still sent once.
        assertEquals(1, sent(Endpoint.Install).size());

        // The install update and the thrown error would otherwise send Update and InternalLogging,
        // but both endpoints are disabled, so nothing reaches the backend.
        tracker.updateInstall(true);
        tracker.getDispatcher().executeInBackground(() -> {
            throw new IllegalStateException("not reported");
        });
        idle();
        assertEquals(0, sent(Endpoint.Update).size());
        assertEquals(0, sent(Endpoint.InternalLogging).size());
    }
}
