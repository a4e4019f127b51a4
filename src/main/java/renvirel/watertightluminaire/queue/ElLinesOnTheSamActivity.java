/*
 * Shows a splash screen that hands off to InProofingOrigiActivity after a fixed delay. On creation
 * it runs the app-wide initializer and starts a background thread that waits 1.6 seconds, then
 * opens InProofingOrigiActivity on the UI thread and finishes this screen. Before that, when the
 * static score is above 160, it runs a digit-weight sum whose result is discarded. It also writes
 * one string into a private preferences file.
 */
package renvirel.watertightluminaire.queue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bowofweave.directionallighting.model.HotometricObserModel;

public class ElLinesOnTheSamActivity extends AppCompatActivity {

    public long duration = 25;
    public String label = "definite sequence";
    public static float score;

    public void runCheck() {
        int value = 3;
        sumDigitWeights(value);
    }

    public final boolean isScoreHigh() {
        return score > 160f;
    }

    /**
     * Adds one table weight per decimal digit, taking digits from the least significant upward;
     * the loop stops while one digit is left, and that digit is added on return. Example: 27 adds
     * weight[7]=3, leaves 2, then adds weight[2]=5 for 8. A single digit such as 3 skips the loop
     * and returns 5. value must be non-negative, because a negative remainder cannot index the
     * table.
     */
    public static int sumDigitWeights(int value) {
        int[] digitWeights = {6, 2, 5, 5, 4, 5, 6, 3, 7, 6};
        int total = 0;
        while (value / 10 != 0) {
            int digit = value % 10;
            int digitWeight = digitWeights[digit];
            total += digitWeight;
            value = value / 10;
        }
        return total + digitWeights[value];
    }

    public void launchSplash() {
        if (isScoreHigh()) {
            runCheck();
        }

        app.init.AppInitializer.onActivityCreate(this);

        Thread mSplashThread;
        // The wait runs off the main thread so the splash stays responsive; an interrupt only
        // prints its trace, and the launch still goes ahead.
        mSplashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Waiting given time period
                    Thread.sleep(1600L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                // Starting the next activity and finishing this one are done on the UI thread, so
                // the work is posted back with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starting the next activity
                        Intent intent = new Intent(ElLinesOnTheSamActivity.this, InProofingOrigiActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        if (!isFinishing()) {
                            finish();
                        }
                    }
                });
            }
            // end of run method
        };

        mSplashThread.start();

        // commit() writes synchronously and returns whether the write succeeded; that result is
        // not checked here.
        SharedPreferences prefs = HotometricObserModel.getAppContext().getSharedPreferences("powertransferzparser", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("nsistorPassTran", "bowOfWeave");
        prefsEditor.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchSplash();
    }

}
