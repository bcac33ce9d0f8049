/*
 * Drives LoginActivity under Robolectric along each login path and checks what ends up in
 * UserDataManager and which activity starts next. After demo_login is tapped, a number is either
 * typed or, on mobile data, taken from the ApiServer's connected number. The code the server
 * issued is read back with codeFor, and a PIN is then set or skipped before LandingActivity.
 * Helpers drain the main looper around lookups and clicks, and TestSupport.await polls for results
 * that arrive later. Preferences, UserDataManager and the server outlive a launch, so tests rerun
 * the flow after freshUser to see what a returning user gets.
 */
package com.elbevio.globe.gosakto.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elbevio.globe.gosakto.App;
import com.elbevio.globe.gosakto.LandingActivity;
import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.TestSupport;
import com.elbevio.globe.gosakto.data.UserDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.api.ApiServer;

/** Login by number, number from the network, verification code and PIN, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private ApiServer server;
    /**
     * Activity from the latest launch; every view helper looks in it, so a relaunch moves them all
     * to the new one.
     */
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // There is no connected number unless a test sets one, so on mobile data the network
        // lookup fails and the number must be typed.
        server.setConnectedNumber(null);
        freshUser();
    }

    /**
     * Clears every preference and writes back two values; pinRulesSkipAndStaleHashkey checks that
     * the app's own logout also keeps hasDownloadedPromos.
     */
    private static void freshUser() {
        App.getCurrentPreferences().edit().clear().commit();
        App.writePref("hasDownloadedPromos", true);
        App.writePref("database_version", 4);
    }

    private void launch(boolean onMobileData) {
        if (!onMobileData) {
            ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(R.id.demo_login);
    }

    private View view(int id) {
        // Idles first so posted work has run; the lookup gives null while the view is absent,
        // which the await conditions poll for.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void enterNumber(String number) throws Exception {
        type(R.id.login_field, number);
        click(R.id.login_next);
        TestSupport.await(() -> view(R.id.login_resend) != null);
    }

    /**
     * Unlike enterNumber it does not wait, so callers check an error at once or await the next
     * screen themselves.
     */
    private void enterCode(String code) {
        type(R.id.login_field, code);
        click(R.id.login_next);
    }

    private String startedActivity() {
        // getNextStartedActivity removes the intent it returns, so each poll inside await looks at
        // the next queued start, and a start once read is gone.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void numberIsCheckedVerifiedAndSwipedBack() throws Exception {
        launch(false);
        type(R.id.login_field, "12345");
        click(R.id.login_next);
        assertEquals("Please enter a valid Globe number.", text(R.id.login_error));

        enterNumber("09170000001");
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View title = view(R.id.swipe_title);
        // A drag from x 10 to x 200 on the title, 190 pixels to the right in 10 ms, leads back to
        // the screen with demo_login.
        title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200, 10, 0));
        assertNotNull(view(R.id.demo_login));
    }

    @Test
    public void numberFromTheNetworkGoesToPinOrLandingAndFailureLetsUserType() throws Exception {
        // The network gives ten digits; the stored number is checked with a 0 in front of them.
        server.setConnectedNumber("9170000002");
        launch(true);
        TestSupport.await(() -> view(R.id.login_skip) != null);
        assertEquals("09170000002", UserDataManager.getMobileNumber());
        type(R.id.login_field, "1234");
        type(R.id.login_field_confirm, "1234");
        click(R.id.login_next);
        TestSupport.await(() -> LandingActivity.class.getName().equals(startedActivity()));

        freshUser();
        launch(true);
        // Same network number with cleared preferences: the PIN set above is not asked for again,
        // LandingActivity starts and the login activity finishes.
        TestSupport.await(() -> LandingActivity.class.getName().equals(startedActivity()));
        assertTrue(activity.isFinishing());

        server.setConnectedNumber(null);
        freshUser();
        launch(true);
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        enterNumber("09170000003");
    }

    @Test
    public void verificationCodeRightWrongResendAndReenter() throws Exception {
        launch(false);
        enterNumber("09170000004");
        enterCode("x");
        assertEquals("Invalid verification code", text(R.id.login_error));

        String first = server.codeFor("09170000004");
        click(R.id.login_resend);
        // Waits for the server's new code and for the latest dialog to close, so the next entry is
        // not typed under it.
        TestSupport.await(() -> !first.equals(server.codeFor("09170000004")) && !ShadowDialog.getLatestDialog().isShowing());
        enterCode(first);
        assertEquals("Invalid verification code", text(R.id.login_error));
        enterCode(server.codeFor("09170000004"));
        assertNotNull(view(R.id.login_skip));
        assertEquals("09170000004", UserDataManager.getMobileNumber());
        assertFalse(UserDataManager.getHashKey().isEmpty());

        // Back on the PIN screen offers login_reenter, which returns to the number screen with
        // swipe_title.
        activity.onBackPressed();
        click(R.id.login_reenter);
        assertNotNull(view(R.id.swipe_title));
    }

    @Test
    public void storedPinSkipsThePinScreen() throws Exception {
        launch(false);
        enterNumber("09170000005");
        enterCode(server.codeFor("09170000005"));
        // This pass sets PIN 1234 for the number; the next one, after freshUser, passes the code
        // straight to LandingActivity with 1234 stored.
        type(R.id.login_field, "1234");
        type(R.id.login_field_confirm, "1234");
        click(R.id.login_next);
        TestSupport.await(() -> LandingActivity.class.getName().equals(startedActivity()));

        freshUser();
        launch(false);
        enterNumber("09170000005");
        enterCode(server.codeFor("09170000005"));
        TestSupport.await(() -> LandingActivity.class.getName().equals(startedActivity()));
        assertEquals("1234", UserDataManager.getPin());

        freshUser();
        launch(false);
        enterNumber("09170000005");
        // The lambda reads the field while offline runs, before the assignment, so the code still
        // comes from the server used so far.
        server = TestSupport.offline(activity, () -> enterCode(server.codeFor("09170000005")));
    }

    @Test
    public void pinRulesSkipAndStaleHashkey() throws Exception {
        launch(false);
        enterNumber("09170000006");
        enterCode(server.codeFor("09170000006"));
        type(R.id.login_field, "12");
        click(R.id.login_next);
        assertEquals("Sorry, PIN is too short.", text(R.id.login_error));
        type(R.id.login_field, "1234");
        type(R.id.login_field_confirm, "1235");
        click(R.id.login_next);
        assertEquals("Oops! PIN codes don't match.", text(R.id.login_confirm_error));

        // With a hash key that does not match, the matching PINs bring up an alert instead of
        // LandingActivity.
        UserDataManager.saveHashKey("stale");
        type(R.id.login_field_confirm, "1234");
        click(R.id.login_next);
        // ProgressDialog extends AlertDialog, so the second check is needed to wait past a
        // progress dialog to the alert.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the button's handler has logged out before the checks: number gone, promo flag
        // kept, LoginActivity started again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(UserDataManager.hasMobileNumber());
        assertTrue(App.readPrefBool("hasDownloadedPromos"));
        assertEquals(LoginActivity.class.getName(), startedActivity());

        launch(false);
        enterNumber("09170000006");
        enterCode(server.codeFor("09170000006"));
        click(R.id.login_skip);
        TestSupport.await(() -> LandingActivity.class.getName().equals(startedActivity()));
        assertTrue(UserDataManager.isLoggedIn());
        assertFalse(UserDataManager.hasPin());

        freshUser();
        launch(false);
        enterNumber("09170000007");
        enterCode(server.codeFor("09170000007"));
        server = TestSupport.offline(activity, () -> click(R.id.login_skip));
    }
}
