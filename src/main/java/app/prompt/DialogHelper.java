package app.prompt;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks for the permission to draw over other apps.
 */
public class DialogHelper {

    /**
     * When the app may not draw over other apps, a dialog asks the user to allow it; its positive
     * button opens the system's overlay permission screen for this package. Otherwise nothing
     * shows.
     */
    public static void checkOverlayPermission(final Activity activity) {
        // Before API 23 there is no runtime overlay permission, and Settings.canDrawOverlays only
        // exists from that level. Checking the SDK first keeps the call off older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Permission needed")
                .setMessage("Please allow this app to display over other apps.")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI opens this app's own entry in the overlay settings
                        // rather than the full list. Cancel has no listener and only dismisses.
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
