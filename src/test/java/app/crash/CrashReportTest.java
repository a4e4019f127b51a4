package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.dispatch.TaskDispatcher;
import app.network.Endpoint;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.tracker.TrackerBackend;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private TrackerBackend backend;

    @After
    public void tearDown() {
        System.clearProperty("tracker.api");
        backend.stop();
    }

    @Test
    public void aCrashReportReachesInternalLogging() throws Exception {
        backend = TrackerBackend.start();
        System.setProperty("tracker.api", backend.url());
        Thread thread = new Thread("worker-7");
        CrashReport report = CrashReportFactory.create(RuntimeEnvironment.getApplication(),
                Endpoint.InternalLogging.getUrl(), "dev-9", thread, new IllegalStateException("boom"));
        report.setInstallSource("play");
        report.setSdkVersion("18");
        report.setDispatcher(new TaskDispatcher());

        long deadline = System.currentTimeMillis() + 10_000;
        List<TrackerBackend.Request> got = backend.requests("/internal/logging");
        while (got.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            got = backend.requests("/internal/logging");
        }
        assertEquals(1, got.size());
        assertEquals("dev-9", got.get(0).deviceId());
        JSONObject data = got.get(0).data();
        assertEquals("worker-7", data.getString("thread"));
        assertEquals("java.lang.IllegalStateException: boom", data.getString("error"));
        assertTrue(data.getJSONArray("stack").getString(0).contains("CrashReportTest"));
        assertEquals("18", data.getString("sdk_version"));
    }
}
