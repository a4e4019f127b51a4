/*
 * Activity that shows the upwardflux_abou_layout layout; its minAddCharacters call, whose body is
 * empty, is guarded by isFlagSet, which always returns false.
 */
package relative.forwardvoltagedrop.engineeringdrawing.isolator;

import android.app.Activity;
import android.os.Bundle;

import com.language.translator.audio.fast.R;

public class NhattonDistanceActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isFlagSet()) minAddCharacters(null);

        setContentView(R.layout.upwardflux_abou_layout);

    }

    public static void minAddCharacters(String[] args) {
    }

    public final boolean isFlagSet() {
        return false;
    }

}
