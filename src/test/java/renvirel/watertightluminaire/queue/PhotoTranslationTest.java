/*
 * Tests photo translation on UlsePulseByPulsActivity against a local TranslationServer. Before
 * each test, the server starts and the translator.api property points at it. An 800x600 PNG is
 * then served from a content URI, and the screen opens with that URI as its photoUri extra. Each
 * test picks languages through Ui.pick, waits through Ui.until until worker results reach the main
 * looper, and then checks the toasts and the form fields the server recorded.
 */
package renvirel.watertightluminaire.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.language.translator.audio.fast.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.translate.TranslationServer;

/** Photo translation: a picked 800x600 image is shown and uploaded as a thumbnail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTranslationTest {
    private TranslationServer translator;
    private UlsePulseByPulsActivity screen;

    @Before
    public void setUp() throws Exception {
        // The server is started before the screen opens, so the screen can use its address.
        translator = TranslationServer.start();
        System.setProperty("translator.api", translator.url());
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect on the result.
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Robolectric's content resolver hands out a fresh stream each time the URI is opened, so
        // repeated reads all get the full image.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UlsePulseByPulsActivity.class).putExtra("photoUri", uri);
        screen = Robolectric.buildActivity(UlsePulseByPulsActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        // Glide keeps a process-wide singleton, and clearing it stops loads from one test from
        // reaching the next.
        Glide.tearDown();
        System.clearProperty("translator.api");
        translator.stop();
    }

    @Test
    public void showsPhotoAndUploadsThumbnailWithBothLanguages() throws Exception {
        Ui.until(() -> screen.photoView.getDrawable() != null);
        // Choosing only the source language leads the screen to ask for the target language
        // instead of uploading.
        Ui.pick(screen, R.id.damping_l, 2);
        assertEquals("Please select what language you want to translate into", ShadowToast.getTextOfLatestToast());
        Ui.pick(screen, R.id.ofsynchronizati, 6);
        assertEquals("Italian", ((TextView) screen.findViewById(R.id.ofsynchronizati)).getText().toString());
        // The request is sent from a worker thread, so the test waits until the server holds it
        // and the progress dialog has closed.
        Ui.until(() -> !translator.received().isEmpty() && !screen.progressDialog.isShowing());
        Map<String, String> got = translator.received().get(0);
        assertEquals("en", got.get("from"));
        assertEquals("it", got.get("to"));
        byte[] thumbnail = Base64.decode(got.get("file"), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
        // The 800x600 photo is expected to be scaled to 512 pixels wide. At the same 0.64 factor,
        // 600 becomes 384, so the 4:3 ratio is kept.
        assertEquals(512, sent.getWidth());
        assertEquals(384, sent.getHeight());
        assertEquals("[en->it] " + thumbnail.length + " bytes, 512x384", ShadowToast.getTextOfLatestToast());

        // Swapping makes the old source the new target and starts a second upload, with it as the
        // source language.
        screen.swapButton.performClick();
        assertEquals("English", screen.targetLanguageView.getText().toString());
        Ui.until(() -> translator.received().size() == 2 && !screen.progressDialog.isShowing());
        assertEquals("it", translator.received().get(1).get("from"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("[it->en] "));
    }

    @Test
    public void missingSourceLanguageAsksForIt() {
        // Choosing a target with no source set asks for the source, and nothing is uploaded.
        Ui.pick(screen, R.id.ofsynchronizati, 1);
        assertEquals("Please select what language is included in the image", ShadowToast.getTextOfLatestToast());
        assertTrue(translator.received().isEmpty());
    }

    @Test
    public void uploadFailureClosesProgressAndTellsTheUser() throws Exception {
        // The address is changed after the screen has started, so this failure depends on the URL
        // being read when the upload runs.
        System.setProperty("translator.api", Ui.closedPort());
        Ui.pick(screen, R.id.damping_l, 1);
        Ui.pick(screen, R.id.ofsynchronizati, 2);
        Ui.until(() -> "Network error, please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.progressDialog.isShowing());
    }
}
