package renvirel.watertightluminaire.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.language.translator.audio.fast.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.language2.LanguageDialog;
import stubs.translate.TranslationServer;

/** Text translation and the language dialog, against the translation stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TextTranslationTest {
    private TranslationServer translator;
    private IngSimulationOuActivity screen;

    @Before
    public void setUp() throws Exception {
        translator = TranslationServer.start();
        System.setProperty("translator.api", translator.url());
        screen = Robolectric.buildActivity(IngSimulationOuActivity.class).setup().get();
        // Calls the listener with SUCCESS, as an engine would once ready, so the speak checks
        // below have something to record.
        shadowOf(screen.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @After
    public void tearDown() {
        System.clearProperty("translator.api");
        translator.stop();
    }

    /** Types text and touches outside the field, which takes its focus away. */
    private void typeAndLeave(String text) {
        screen.inputField.setText(text);
        screen.inputField.requestFocus();
        shadowOf(screen).setCurrentFocus(screen.inputField); // what the window reports as focused
        long now = SystemClock.uptimeMillis();
        // A touch at (1, 1), outside the field; the screen is expected to react to it by taking
        // focus away and translating.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private String result() {
        return screen.resultView.getText().toString();
    }

    @Test
    public void languageDialogListsLanguagesAndReturnsTappedIndex() {
        screen.findViewById(R.id.damping_l).performClick();
        LanguageDialog dialog = (LanguageDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.language_list);
        // Eight languages, Korean last at index 7; index 0 is checked when the dialog opens.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Korean", list.getAdapter().getItem(7));
        assertEquals(0, list.getCheckedItemPosition());
        String[] got = new String[1];
        dialog.setListener(data -> got[0] = data);
        // Position 5 reaches the listener as the string "5", and the dialog closes after the tap.
        list.performItemClick(null, 5, 5);
        assertEquals("5", got[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void translatesEachTextIntoTheChosenTargetThenSwapsCopiesSpeaksClears() throws Exception {
        assertEquals("Language", ((TextView) screen.findViewById(R.id.ofsynchronizati)).getText().toString());
        // Index 2 is English and index 4 is German, as the labels below confirm.
        Ui.pick(screen, R.id.damping_l, 2);
        LanguageDialog dialog = Ui.pick(screen, R.id.ofsynchronizati, 4);
        assertFalse(dialog.isShowing());
        assertEquals("English", screen.sourceLabel.getText().toString());
        assertEquals("German", screen.targetLabel.getText().toString());

        typeAndLeave("Hello world");
        // The answers read as "[target] " plus the words in reverse order.
        Ui.until(() -> result().equals("[de] world Hello"));
        typeAndLeave("Good morning");
        Ui.until(() -> result().equals("[de] morning Good"));
        assertFalse(screen.progressDialog.isShowing());
        // The second request is sent with "auto" as from, even though English was picked as the
        // source.
        Map<String, String> last = translator.received().get(1);
        assertEquals("Good morning", last.get("query"));
        assertEquals("auto", last.get("from"));
        assertEquals("de", last.get("to"));

        // This button speaks the input; rampupq speaks the result.
        screen.findViewById(R.id.incomingdegre).performClick();
        assertEquals("Good morning", shadowOf(screen.tts).getLastSpokenText());
        screen.findViewById(R.id.rampupq).performClick();
        assertEquals("[de] morning Good", shadowOf(screen.tts).getLastSpokenText());

        screen.findViewById(R.id.slope_fast).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("[de] morning Good", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Content copied to clipboard", ShadowToast.getTextOfLatestToast());

        // Swapping exchanges the labels and translates the same input again, now into English.
        screen.findViewById(R.id.network).performClick();
        assertEquals("German", screen.sourceLabel.getText().toString());
        assertEquals("English", screen.targetLabel.getText().toString());
        Ui.until(() -> result().equals("[en] morning Good"));

        screen.findViewById(R.id.luminaireeffici).performClick();
        assertEquals("", screen.inputField.getText().toString());
        assertEquals("", result());
    }

    @Test
    public void withoutTargetLanguageNothingIsSentAndTheUserIsAsked() {
        typeAndLeave("Hello");
        // Runs what typeAndLeave posted, so the toast is shown before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please select what language you want to translate into first", ShadowToast.getTextOfLatestToast());
        assertTrue(translator.received().isEmpty());
    }

    @Test
    public void networkFailureClosesProgressAndTellsTheUser() throws Exception {
        System.setProperty("translator.api", Ui.closedPort());
        // Only a target is picked, which is enough to send a request.
        Ui.pick(screen, R.id.ofsynchronizati, 3);
        typeAndLeave("Hello");
        Ui.until(() -> "Network error, please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.progressDialog.isShowing());
        assertEquals("", result());
    }

    @Test
    public void withNothingEnteredSpeakingIsSilentAndCopyingSaysContentIsEmpty() {
        screen.findViewById(R.id.incomingdegre).performClick();
        // With an empty input nothing is spoken, so the last spoken text stays null.
        assertNull(shadowOf(screen.tts).getLastSpokenText());
        screen.findViewById(R.id.west_methodofut).performClick();
        assertEquals("Content is empty", ShadowToast.getTextOfLatestToast());
    }
}
