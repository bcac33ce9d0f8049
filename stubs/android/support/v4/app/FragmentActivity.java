package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the Android support library's FragmentActivity: a framework Activity whose
 * support fragment manager hands on to the framework's own fragment manager.
 */
public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper per call; the support library returns one kept instance.
        return new FragmentManager(getFragmentManager());
    }
}
