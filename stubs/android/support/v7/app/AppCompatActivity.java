package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the Android support library's AppCompatActivity: the app uses nothing of it
 * beyond what FragmentActivity gives.
 */
public class AppCompatActivity extends FragmentActivity {
}
