/*
 * Drives the tracker end to end through the app's own launch and checks its effects. Before each
 * test TrackerRun starts a local backend and points tracker.api at it. The tests then call the
 * tracker and check the requests the backend recorded or the entries left in the data store's
 * queues. Clearing AppInitializer.tracker before a second launch makes the app build a new
 * controller, as a new process start would, so tests can see what persists between starts. The
 * tracker works through posted tasks and background threads, so every check waits through await
 * and idle, which run the main looper and sleep.
 */
package app.tracker.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.attribution.AttributionSource;
import app.consent.ConsentState;
import app.init.AppInitializer;
import app.deeplink.result.DeeplinkResult;
import app.deeplink.task.ProcessDeeplinkJob;
import app.json.JsonMap;
import app.json.ObjectValue;
import app.network.Endpoint;

import com.kochava.tracker.deeplinks.Deeplink;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import renvirel.watertightluminaire.queue.ElLinesOnTheSamActivity;

/**
 * Install, deeplinks, attribution, push tokens, events, identities, consent, install updates and crash
 * reports, through the tracker the app's start builds.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest extends TrackerRun {

    @Test
    public void startSendsKvinitThenInstallOnce() throws Exception {
        // started() returns only after the push token sync job completed, so every request of the
        // start chain has already reached the backend.
        TrackerController tracker = started();
        // Order matters here: the init call must be the first recorded request and the install the
        // second.
        assertEquals(List.of("/kvinit", "/track/install"), List.of(backend.requests(null).get(0).path,
                                                                   backend.requests(null).get(1).path));
        assertEquals("fast-translator-tracker-key", backend.requests(null).get(0).body.getJSONObject("envelope").getString("auth_key"));
        // Device info, install referrer and install identity ran before the install.
        JSONObject install = data(sent(Endpoint.Install).get(0));
        // The referrer step ends as unavailable, and the install is still sent with that status
        // instead of being held.
        assertEquals("unavailable", install.getJSONObject("install_referrer").getString("status"));
        assertTrue(install.getJSONObject("device_info").has("os_version"));
        assertTrue(install.getJSONObject("identities").has("adid"));
        // The install is marked in the persisted identity state, and the install update job also
        // finished during the start.
        assertTrue(tracker.dataStore.getIdentityState().isInstalled());
        assertTrue(tracker.installUpdateJob.isCompleted());
        // Consent does not apply: no consent params.
        assertNull(tracker.sdkState.getParams().consent);

        // With the static cleared, the next launch creates a fresh controller over the same stored
        // data.
        AppInitializer.tracker = null;
        TrackerController again = started();
        assertTrue(again != tracker);
        // The counts cover both starts, so exactly one install and one init mean the second start
        // sent neither again.
        assertEquals(1, sent(Endpoint.Install).size());
        assertEquals(1, sent(Endpoint.Init).size());
    }

    @Test
    public void deeplinks() throws Exception {
        // Registered with a null path and a destination, the campaign is what answers the deferred
        // deeplink request made with an empty path.
        backend.registerCampaign(null, "{\"campaign\":\"spring\"}", "app://deferred");
        TrackerController tracker = launch();
        List<DeeplinkResult> deferred = new ArrayList<>();
        // An empty path with a 10 s timeout asks for the deferred deeplink instead of resolving a
        // smartlink.
        tracker.schedule("", 10, deferred::add);
        await(() -> deferred.size() == 1);
        assertEquals("app://deferred", ((Deeplink) deferred.get(0)).getDestination());

        backend.registerSmartlink("promo", "app://promo");
        List<DeeplinkResult> results = new ArrayList<>();
        tracker.schedule("promo", 5, results::add);
        // An unknown path still calls back, with an empty destination rather than with no result
        // at all.
        tracker.schedule("unknown", 5, results::add);
        await(() -> results.size() == 2);
        assertEquals("app://promo", ((Deeplink) results.get(0)).getDestination());
        // Resolving a smartlink queues a click whose url carries the link path and the device id.
        String click = entries(tracker.dataStore.getClicksQueue()).get(0).optString("url", "");
        assertTrue(click.contains("link=promo") && click.contains(tracker.getKochavaDeviceId()));
        assertEquals("", ((Deeplink) results.get(1)).getDestination());

        // A 5 s timeout outlasts 2 s without an answer (holding the backend's lock keeps it back).
        synchronized (backend) {
            // This request is scheduled while the lock is held, so the backend cannot answer it
            // yet.
            tracker.schedule("promo", 5, results::add);
            // Waits until the job at the head of the queue has armed its timeout, so advancing the
            // clock afterwards counts against that timeout.
            await(() -> ((ProcessDeeplinkJob) tracker.deeplinkQueue.peek()).timeoutTask != null);
            // 2 s of main looper time is less than the 5 s timeout, so the job keeps waiting and
            // the answer that arrives after the lock is released is still delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            idle();
        }
        await(() -> results.size() == 3);
        assertEquals("app://promo", ((Deeplink) results.get(2)).getDestination());

        // With the backend stopped the request fails and the callback gets an empty destination.
        backend.stop();
        tracker.schedule("promo", 5, results::add);
        await(() -> results.size() == 4);
        // Moving 6 s past the 5 s timeout shows that the timeout does not deliver a second result
        // for a job that already answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        idle();
        assertEquals(4, results.size());
        assertEquals("", ((Deeplink) results.get(3)).getDestination());
        assertEquals(2, tracker.dataStore.getClicksQueue().length());
    }

    @Test
    public void attributionIsRetrievedStoredAndHandedOn() throws Exception {
        backend.registerCampaign(null, "{\"campaign\":\"spring\"}", null);
        TrackerController tracker = started();
        List<AttributionSource> got = new ArrayList<>();
        // Two requests are made before either is answered, and both callbacks get the same
        // campaign data.
        tracker.requestAttribution(got::add);
        tracker.requestAttribution(got::add);
        await(() -> got.size() == 2);
        assertEquals("spring", got.get(0).getData().optString("campaign", ""));
        assertEquals("spring", got.get(1).getData().optString("campaign", ""));
        // Once retrieved, the attribution is marked in the install record, which is what lets the
        // later request be answered without the backend.
        assertTrue(tracker.dataStore.getIdentityState().getInstallRecord().isRetrieved());
        // The second request was answered from the stored attribution.
        assertEquals(1, sent(Endpoint.GetAttribution).size());
    }

    @Test
    public void pushTokensAndPushOpened() throws Exception {
        TrackerController tracker = started();
        // Setting a token and then disabling push queue two entries in this order: an add carrying
        // the token, then a remove carrying push_enabled false.
        tracker.setPushToken("token-1");
        tracker.setPushEnabled(false);
        await(() -> tracker.dataStore.getTokenQueue().length() == 2);
        List<JsonMap> tokens = entries(tracker.dataStore.getTokenQueue());
        assertEquals("push_token_add", tokens.get(0).optString("action", ""));
        assertEquals("token-1", tokens.get(0).getMap("data", true).optString("push_token", ""));
        assertEquals("push_token_remove", tokens.get(1).optString("action", ""));
        assertEquals(false, tokens.get(1).getMap("data", true).optBoolean("push_enabled", null));

        // Only the first of these four calls yields an event: the second repeats message id m-1,
        // the third has a blank payload and the fourth an empty object.
        tracker.dispatchPushOpened("{\"alert\":\"hi\"}", "m-1");
        tracker.dispatchPushOpened("{\"alert\":\"hi\"}", "m-1");
        tracker.dispatchPushOpened(" ", "m-2");
        tracker.dispatchPushOpened("{}", "m-3");
        await(() -> tracker.dataStore.getEventsQueue().length() > 0);
        // The extra idle gives any late event from the other calls time to appear before the count
        // is checked.
        idle();
        List<JsonMap> events = entries(tracker.dataStore.getEventsQueue());
        assertEquals(1, events.size());
        assertEquals("Push Opened", events.get(0).getMap("data", true).optString("event_name", ""));
        assertEquals(1, tracker.dataStore.getSessionState().getPushIds().length());
    }

    @Test
    public void eventIsQueued() throws Exception {
        TrackerController tracker = started();
        // The event goes to the events queue with action event, its name under data and the device
        // id in the envelope.
        tracker.dispatchEvent(json("{\"event_name\":\"Purchase\",\"event_data\":{\"price\":2}}"));
        await(() -> tracker.dataStore.getEventsQueue().length() == 1);
        JsonMap event = entries(tracker.dataStore.getEventsQueue()).get(0);
        assertEquals("event", event.optString("action", ""));
        assertEquals("Purchase", event.getMap("data", true).optString("event_name", ""));
        assertEquals(tracker.getKochavaDeviceId(), event.getMap("envelope", true).optString("kochava_device_id", ""));
    }

    @Test
    public void identityLinkAndCustomIdentity() throws Exception {
        TrackerController tracker = started();
        // An identity link queues an entry and is also stored in the identity state, while a
        // custom identity only lands in the identity map, later, which is why a separate await
        // follows.
        tracker.config.getStateStore().getIdentityLinkState().putPage("email", ObjectValue.ofString("a@b.c"));
        tracker.config.getStateStore().getCustomIdentity().putPage("user", ObjectValue.ofString("u-1"));
        await(() -> tracker.dataStore.getIdentityLinkQueue().length() == 1);
        JsonMap link = entries(tracker.dataStore.getIdentityLinkQueue()).get(0);
        assertEquals("a@b.c", link.getMap("data", true).getMap("identity_link", true).optString("email", ""));
        assertEquals("a@b.c", tracker.dataStore.getIdentityState().getIdentityLinks().optString("email", ""));
        await(() -> "u-1".equals(tracker.dataStore.getIdentityState().getIdentityMap().optString("user", null)));

        // On the next start, what is registered before the stored profile loads joins what was stored.
        AppInitializer.tracker = null;
        // Created only: the profile's load is announced on the main looper, which has not run yet.
        Robolectric.buildActivity(ElLinesOnTheSamActivity.class).create();
        // create() alone is enough for AppInitializer to have built the new tracker, even though
        // later lifecycle steps have not run.
        TrackerController next = (TrackerController) AppInitializer.tracker;
        // These values are registered before the stored profile has loaded.
        next.config.getStateStore().getIdentityLinkState().putPage("phone", ObjectValue.ofString("555"));
        next.config.getStateStore().getCustomIdentity().putPage("team", ObjectValue.ofString("t-1"));
        // Two entries means the first start's queued link persisted and the new one was appended
        // after it.
        await(() -> next.dataStore.getIdentityLinkQueue().length() == 2);
        link = entries(next.dataStore.getIdentityLinkQueue()).get(1);
        assertEquals("555", link.getMap("data", true).getMap("identity_link", true).optString("phone", ""));
        // Stored and new values are merged, not replaced: the email and u-1 from the first start
        // sit beside the phone and t-1 added now.
        assertEquals("a@b.c", next.dataStore.getIdentityState().getIdentityLinks().optString("email", ""));
        JsonMap identity = next.dataStore.getIdentityState().getIdentityMap();
        assertEquals("u-1", identity.optString("user", null));
        assertEquals("t-1", identity.optString("team", null));
    }

    @Test
    public void requiredConsentHoldsSendingUntilGranted() throws Exception {
        // The backend's config reply makes consent applied and required for this start.
        backend.configure("{\"general\":{\"consent\":{\"applied\":true,\"required\":true}}}");
        TrackerController tracker = started();
        tracker.config.getStateStore().setGdprState(ConsentState.DECLINED);
        tracker.dispatchEvent(json("{\"event_name\":\"Held\"}"));
        idle();
        // While consent is declined, neither the install nor the event goes out. The event is held
        // rather than dropped, because it reaches the queue once consent is granted.
        assertEquals(0, sent(Endpoint.Install).size());
        assertEquals(0, tracker.dataStore.getEventsQueue().length());
        // Before a decision is granted, the consent params carry only the required flag and no
        // time.
        assertEquals("{\"required\":true}", tracker.sdkState.getParams().consent.toString());
        assertEquals(ConsentState.DECLINED, tracker.dataStore.getLinkState().getGdprState());

        tracker.config.getStateStore().setGdprState(ConsentState.GRANTED);
        await(() -> sent(Endpoint.Install).size() == 1);
        await(() -> tracker.dataStore.getEventsQueue().length() == 1);
        // Granting consent stamps a nonzero time into the consent params and takes the tracker out
        // of sleep.
        assertTrue(tracker.sdkState.getParams().consent.optLong("time", 0L) > 0);
        assertEquals(ConsentState.GRANTED, tracker.dataStore.getLinkState().getGdprState());
        assertFalse(tracker.sdkParams.isSleeping());
    }

    @Test
    public void forcedInstallUpdatesAreSentDuringTheStartAndBehindAnEmptyOne() throws Exception {
        TrackerController tracker = launch();
        // The forced update is requested right after launch, while the start chain is still
        // running, and it is sent anyway.
        tracker.updateInstall(true);
        await(() -> tracker.pushTokenSyncJob.isCompleted() && sent(Endpoint.Update).size() == 1);
        assertTrue(data(sent(Endpoint.Update).get(0)).has("device_info"));

        // Nothing changed since: the unforced update sends nothing and does not hold the next one back.
        tracker.updateInstall(false);
        // The unforced update finds no change and sends nothing. The forced one right behind it
        // must still go out, giving a second update.
        tracker.updateInstall(true);
        await(() -> sent(Endpoint.Update).size() == 2);
        // Idling again shows that no third update follows.
        idle();
        assertEquals(2, sent(Endpoint.Update).size());
    }

    @Test
    public void crashInDispatchedTaskIsReported() throws Exception {
        TrackerController tracker = started();
        // An exception thrown inside a dispatched background task is caught and reported to the
        // internal logging endpoint, with its message in the data.
        tracker.getDispatcher().executeInBackground(() -> {
            throw new IllegalStateException("boom in a task");
        });
        await(() -> sent(Endpoint.InternalLogging).size() == 1);
        assertTrue(data(sent(Endpoint.InternalLogging).get(0)).toString().contains("boom in a task"));
    }
}
