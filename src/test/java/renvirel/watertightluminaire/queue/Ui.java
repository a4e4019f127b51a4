package renvirel.watertightluminaire.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.language.translator.audio.fast.R;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.language2.LanguageDialog;

/** What the UI tests share: waiting, following a started screen, picking a language. */
final class Ui {

    /** Idles the main looper until the condition holds (worker threads post to it). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 15 seconds; after that the test fails.
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            // Idle before each check, because worker threads hand their results to the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Gives worker threads real time to run between checks.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Opens the screen that the activity started last, checking which one it is. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns; when nothing was started it is
        // null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Taps a language label, then the entry at index in the language dialog. */
    static LanguageDialog pick(Activity screen, int labelId, int index) {
        screen.findViewById(labelId).performClick();
        // Assumes the label's click opened a LanguageDialog as the latest dialog.
        LanguageDialog dialog = (LanguageDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.language_list);
        // Position and id are both the index.
        list.performItemClick(null, index, index);
        // Runs what the pick posted, such as toasts and label updates.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** A base URL where nothing listens. */
    static String closedPort() throws Exception {
        // Port 0 takes a free port, and the socket closes on return, so a connection there is
        // refused unless something else takes the port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    private Ui() {
    }
}
