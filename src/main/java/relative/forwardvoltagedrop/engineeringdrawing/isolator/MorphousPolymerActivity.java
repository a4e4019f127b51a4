/*
 * Activity that shows the rampdown_z layout; its call to solve, whose body is empty, is guarded by
 * isFlagSet, which always returns false.
 */
package relative.forwardvoltagedrop.engineeringdrawing.isolator;

import android.app.Activity;
import android.os.Bundle;

import com.language.translator.audio.fast.R;

public class MorphousPolymerActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isFlagSet())solve(null);

        setContentView(R.layout.rampdown_z);

    }

    public static void solve(String[] args){

    }

    public final boolean isFlagSet() {
        return false;
    }

}
