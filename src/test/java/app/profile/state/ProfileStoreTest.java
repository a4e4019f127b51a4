/*
 * Tests ProfileStore, which loads saved data in the background and serves install, events,
 * identity, session and link states plus a persisted events queue. The first test writes a value
 * through each state, builds a second store on the same context, and reads every value back along
 * with a launch count that has gone up. Other tests check that a queue capped in length drops its
 * oldest entry both in memory and in storage, and check the default and parsed values of a kvinit
 * answer. Listeners are told on the main looper, so the tests idle it before checking.
 */
package app.profile.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.consent.ConsentState;
import app.dispatch.Dispatcher;
import app.dispatch.TaskDispatcher;
import app.event.EventRecord;
import app.event.EventRecordImpl;
import app.json.JsonMap;
import app.json.JsonMapImpl;
import app.network.Endpoint;
import app.queue.ChangeType;
import app.queue.Queue;
import app.queue.QueueEntry;
import app.queue.QueueFactory;

import com.kochava.tracker.attribution.internal.InstallAttributionResponse;
import com.kochava.tracker.payload.internal.Payload;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileStoreTest {

    /**
     * Robolectric's application context; stores built on it within one test share the same
     * storage.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Dispatcher dispatcher = new TaskDispatcher();

    private static Payload payload(long count) {
        // Each payload's data holds n = count, so entries can be told apart after a restore.
        return Payload.create(Endpoint.Event, 1L, count, 2L, JsonMapImpl.parse("{\"n\":" + count + "}"));
    }

    private static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 5 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idleMain();
            Thread.sleep(20);
        }
        // The condition is checked once more, so running out of time fails the test.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void loadsOnceAndKeepsEveryStateAcrossARestart() throws InterruptedException {
        ProfileStore first = new ProfileStore(context, dispatcher, 1000L);
        List<String> told = new ArrayList<>();
        first.addListener(() -> {
            // Load listeners must be told on the main looper.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            told.add("loaded");
        });

        // A getter waits for the background load; the listener added before is told once.
        InstallState install = first.getInstallState();
        assertTrue(first.isLoaded());
        await(() -> told.size() == 1);
        first.getEventsState();
        Thread.sleep(100);
        idleMain();
        // Calling another getter after the load does not tell the listeners again: there is still
        // one entry after idling.
        assertEquals(1, told.size());
        first.addListener(() -> told.add("late"));
        idleMain();
        // A listener added after the load is told on the next main-looper idle.
        assertEquals("late", told.get(1));

        String guid = install.getGuid();
        assertFalse(guid.isEmpty());
        // On a first load the store reports a first launch, a count of 1 and no install yet.
        assertTrue(install.isFirstLaunch());
        assertEquals(1L, install.getCount());
        assertFalse(first.getIdentityState().isInstalled());

        // A value through each state.
        install.setFirstLaunch(false);
        install.setDeviceId("device");
        install.setInstallTime(5000L);
        // The stored kvinit answer is built from JSON with push disabled, and the second store
        // reads that back.
        first.getEventsState().setLastEvent(EventRecordImpl.build(JsonMapImpl.parse("{\"push\":{\"enabled\":false}}")));
        first.getEventsState().setRotationUrlIndex(2);
        first.getIdentityState().storePushToken("token");
        first.getIdentityState().setAttribution(InstallAttributionResponse.create(false, JsonMapImpl.parse("{\"c\":1}")));
        first.getIdentityState().saveIdentityMap(JsonMapImpl.parse("{\"email\":\"a\"}"));
        first.getSessionState().setDeviceInfo(JsonMapImpl.parse("{\"model\":\"m\"}"));
        first.getSessionState().getPushIds().addString("push-1", true);
        first.getLinkState().setGdprState(ConsentState.GRANTED);
        first.getLinkState().setGdprTimestamp(7000L);

        // A queue entry, told as Add on the main thread.
        List<ChangeType> changes = new ArrayList<>();
        first.getEventsQueue().addListener((queue, type) -> changes.add(type));
        first.getEventsQueue().add(payload(3L));
        idleMain();
        // The Add is seen only after idling, with exactly one entry.
        assertEquals(List.of(ChangeType.Add), changes);

        ProfileStore second = new ProfileStore(context, dispatcher, 2000L);
        InstallState again = second.getInstallState();
        assertEquals(guid, again.getGuid());
        assertFalse(again.isFirstLaunch());
        // The launch count went from 1 on the first load to 2 on this one.
        assertEquals(2L, again.getCount());
        // The device id set earlier comes back through the install state's id getter.
        assertEquals("device", again.getKochavaId());
        EventsState events = second.getEventsState();
        assertFalse(events.getKvinitResponse().getPush().isEnabled());
        assertEquals(2, events.getRotationUrlIndex());
        IdentityState identity = second.getIdentityState();
        assertEquals("token", identity.getPushToken());
        // The saved attribution is read back as retrieved and not a first install, and its data
        // still holds c = 1.
        assertTrue(identity.getTokenRecord().isRetrieved());
        assertFalse(identity.getTokenRecord().isFirstInstall());
        assertEquals(1, identity.getTokenRecord().getData().optInt("c", 0).intValue());
        assertEquals("a", identity.getIdentityMap().optString("email", null));
        // The install an earlier run recorded is carried into the identity state.
        assertEquals(5000L, identity.getInstallDate());
        assertTrue(identity.isInstalled());
        assertEquals("m", second.getSessionState().getDeviceInfo().optString("model", null));
        assertTrue(second.getSessionState().getPushIds().contains("push-1"));
        assertEquals(ConsentState.GRANTED, second.getLinkState().getGdprState());
        assertEquals(7000L, second.getLinkState().getGdprTimestamp());

        List<QueueEntry> entries = second.getEventsQueue().getEntries();
        assertEquals(1, entries.size());
        assertEquals(Endpoint.Event, entries.get(0).getType());
        // The queued entry survives the restart with its endpoint and its data n = 3.
        assertEquals(3L, entries.get(0).toJson().getMap("data", true).optLong("n", 0L).longValue());
    }

    @Test
    public void queueDropsTheOldestPastItsLengthInTheStoreToo() {
        // The second argument caps the queue at two entries.
        Queue queue = QueueFactory.build(context, dispatcher, "test_queue", 2);
        queue.add(payload(1L));
        queue.add(payload(2L));
        queue.add(payload(3L));
        assertEquals(2, queue.length());
        // The third add pushed out the first, so the head is now the payload with count 2.
        assertEquals(2L, ((Payload) queue.getEntries().get(0)).count);

        // A queue rebuilt under the same name also has two entries headed by count 2, so the drop
        // was written to storage too.
        Queue restored = QueueFactory.build(context, dispatcher, "test_queue", 2);
        assertEquals(2, restored.length());
        assertEquals(2L, ((Payload) restored.getEntries().get(0)).count);
    }

    @Test
    public void kvinitAnswerHasFirstLaunchDefaultsAndReadsItsJson() {
        // A null JSON gives the defaults that apply before any answer arrives.
        EventRecord defaults = EventRecordImpl.build(null);
        assertFalse(defaults.getGeneral().isSdkDisabled());
        assertFalse(defaults.getGeneralConfig().getConsent().isRequired());
        assertFalse(defaults.getGeneralConfig().getConsent().isApplied());
        assertTrue(defaults.getSessionConfig().isEnabled());
        assertTrue(defaults.getPush().isEnabled());
        assertTrue(defaults.getUpdateConfig().isUpdateEnabled());
        assertTrue(defaults.getAttributionConfig().isEnabled());
        assertTrue(defaults.getDeeplinks().isDeferredAllowed());
        assertTrue(defaults.getDeeplinks().getTimeoutMinimumMillis() > 0);
        assertTrue(defaults.getDeeplinks().getTimeoutMinimumMillis() < defaults.getDeeplinks().getTimeoutMaximumMillis());
        assertTrue(defaults.getNetworking().getRetryPolicy().length > 0);
        assertEquals(0L, defaults.getTiming().getOffset());

        // The answer covers only some sections; the ones it leaves out, such as push, keep their
        // defaults.
        JsonMap json = JsonMapImpl.parse("{\"app\":{\"identifier\":\"id\"},"
                + "\"general\":{\"sdk_disabled\":true,\"consent\":{\"applied\":true,\"required\":true}},"
                + "\"timing\":{\"offset\":2.5,\"override_urls\":{\"install\":\"http://h/i\"}},"
                + "\"deeplinks\":{\"allow_deferred\":false,\"timeout_maximum\":5},"
                + "\"networking\":{\"retry_waterfall\":[1,2]},\"session\":{\"enabled\":false}}");
        EventRecord answer = EventRecordImpl.build(json);
        assertEquals("id", answer.getAppConfig().getIdentifier());
        assertTrue(answer.getGeneral().isSdkDisabled());
        assertTrue(answer.getGeneralConfig().getConsent().isApplied());
        assertTrue(answer.getGeneralConfig().getConsent().isRequired());
        // An offset of 2.5 s is read as 2500 ms.
        assertEquals(2500L, answer.getTiming().getOffset());
        assertEquals("http://h/i", answer.getTiming().getOverrideUrls().optString("install", null));
        assertFalse(answer.getDeeplinks().isDeferredAllowed());
        // A timeout_maximum of 5 is read as 5000 ms.
        assertEquals(5000L, answer.getDeeplinks().getTimeoutMaximumMillis());
        assertEquals(2, answer.getNetworking().getRetryPolicy().length);
        // The waterfall [1,2] becomes a retry policy whose second wait is 2000 ms.
        assertEquals(2000L, answer.getNetworking().getRetryPolicy()[1]);
        assertFalse(answer.getSessionConfig().isEnabled());
        assertTrue(answer.getPushConfig().isEnabled());
    }
}
