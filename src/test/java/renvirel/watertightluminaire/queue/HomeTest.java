/*
 * Checks the splash, home and privacy screens and the overlay prompt under Robolectric. Each test
 * starts from a fully set up home activity and inspects the activities it starts, the results it
 * receives and the dialogs it shows. Ui.next and Ui.until are used to follow the next started
 * activity and to wait for delayed steps.
 */
package renvirel.watertightluminaire.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.language.translator.audio.fast.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The splash, the home screen, the privacy policy and the overlay permission prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Both storage permissions, in the order in which the results below are given.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private InProofingOrigiActivity home;

    @Before
    public void setUp() {
        home = Robolectric.buildActivity(InProofingOrigiActivity.class).setup().get();
    }

    @Test
    public void splashWritesPreferenceAndOpensHomeAfterDelay() throws Exception {
        long start = System.currentTimeMillis();
        // Launching the splash writes the preference at once, but it opens home only after a
        // delay.
        ElLinesOnTheSamActivity splash = Robolectric.buildActivity(ElLinesOnTheSamActivity.class).setup().get();
        assertEquals("bowOfWeave", RuntimeEnvironment.getApplication()
                .getSharedPreferences("powertransferzparser", Context.MODE_PRIVATE).getString("nsistorPassTran", null));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Waits for the delayed start, which comes at least 1600 ms after the launch, and then the
        // splash finishes itself.
        Ui.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(System.currentTimeMillis() - start >= 1600);
        assertTrue(splash.isFinishing());
        Ui.next(splash, InProofingOrigiActivity.class);
    }

    @Test
    public void homeOpensTextTranslationPickerPhotoTranslationAndPrivacy() {
        // The detail view starts hidden.
        assertEquals(View.GONE, home.findViewById(R.id.detail_dominant_view).getVisibility());
        home.findViewById(R.id.ublecolumntrans).performClick();
        Ui.next(home, IngSimulationOuActivity.class);

        // The photo button starts an image picker for result with request code 3021.
        home.findViewById(R.id.crystallampligh).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(3021, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A RESULT_OK reply carrying a content uri opens the photo screen and passes that uri as
        // the photoUri extra.
        shadowOf(home).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(photo));
        Intent photoScreen = shadowOf(home).getNextStartedActivity();
        assertEquals(UlsePulseByPulsActivity.class.getName(), photoScreen.getComponent().getClassName());
        assertEquals(photo, photoScreen.getParcelableExtra("photoUri"));

        home.findViewById(R.id.in_wovenscrim).performClick();
        IsualPerformancActivity privacy = Ui.next(home, IsualPerformancActivity.class);
        WebView web = privacy.findViewById(R.id.beamangle_p_view);
        // JavaScript is enabled in the privacy web view before the policy page loads, and the
        // close button finishes the screen.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("https://docs.google.com/document/d/PRIVACY_POLICY_DOCUMENT_ID/edit", shadowOf(web).getLastLoadedUrl());
        privacy.findViewById(R.id.fixedseriescap).performClick();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void storagePermissionResultOpensPickerOrAsksAgain() {
        int denied = PackageManager.PERMISSION_DENIED;
        // Denied, and the user can still be asked: asked again.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        home.onRequestPermissionsResult(2021, STORAGE, new int[] {denied, denied});
        ShadowActivity.PermissionsRequest again = shadowOf(home).getLastRequestedPermission();
        assertEquals(2021, again.requestCode);
        assertEquals(STORAGE.length, again.requestedPermissions.length);
        assertEquals(0, pickersOpened());

        // Denied with do-not-ask-again: not asked once more.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        // Without a rationale no new request is made, so the last request stays the same object.
        home.onRequestPermissionsResult(2021, STORAGE, new int[] {denied, denied});
        assertTrue(again == shadowOf(home).getLastRequestedPermission());

        int granted = PackageManager.PERMISSION_GRANTED;
        // Granting both permissions opens the picker exactly once.
        home.onRequestPermissionsResult(2021, STORAGE, new int[] {granted, granted});
        assertEquals(1, pickersOpened());
    }

    /**
     * Drains every activity started for result so far and counts only image pickers with code
     * 3021, so each call counts only what started since the last one.
     */
    private int pickersOpened() {
        int pickers = 0;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(home).getNextStartedActivityForResult()) != null) {
            pickers += started.requestCode == 3021 && Intent.ACTION_PICK.equals(started.intent.getAction()) ? 1 : 0;
        }
        return pickers;
    }

    @Test
    public void overlayPromptOpensOverlaySettingsOnlyWhenNotAllowed() {
        home.promptOverlayPermission();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled before checking, so any work posted by the button click has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings intent targets this app's own package through a package: uri.
        assertEquals("package:com.language.translator.audio.fast", settings.getDataString());

        // Resetting the shadow dialogs means any dialog seen next must come from the second call.
        ShadowDialog.reset();
        ShadowSettings.setCanDrawOverlays(true);
        // Once overlays are allowed, no prompt is shown at all.
        home.promptOverlayPermission();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
