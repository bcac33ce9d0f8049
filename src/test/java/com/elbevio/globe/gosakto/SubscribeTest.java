/*
 * Drives the promo builder and subscribe screens end to end against a local ApiServer, with a
 * LoginActivity used only as the context that starts them. A screen's static startActivity queues
 * an intent, next() takes it from the application's queue, and open() builds the real activity
 * from it. sent() reads back what the server recorded through the recent-promos call, and login()
 * stores a verified number in UserDataManager. setUp waits for the promo data so PromoMatrix
 * lookups find their keywords.
 */
package com.elbevio.globe.gosakto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elbevio.globe.gosakto.data.UserDataManager;
import com.elbevio.globe.gosakto.login.LoginActivity;
import com.elbevio.globe.gosakto.models.Promo;
import com.elbevio.globe.gosakto.models.PromoMatrix;
import com.elbevio.globe.gosakto.utils.HttpUtil;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.api.ApiServer;

/** Adding sites, subscribing and in-app login, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    /**
     * This field is reassigned whenever offline() replaces the server, so codeFor always asks the
     * instance that is currently answering.
     */
    private ApiServer server;
    /** The screen promos are opened from. */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Spinners tell their listener on layout, as on a device, not at once on setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = TestSupport.server();
        MainActivity.setFlag(false);
        // Building LoginActivity starts the promo processing, and the await holds for up to ten
        // seconds until the preference flag records it done.
        host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.await(() -> App.readPrefBool("hasDownloadedPromos"));
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** A surf promo from the builder: summary, up to 5 sites, removal; Next prices it; subscribe keeps its sites. */
    @Test
    public void addSitesThenNextOpensSubscribe() throws Exception {
        login("09170000016");
        // startActivity only queues an intent on the host; next() picks it up and open() builds
        // the screen from it.
        SubscribePreSubscriptionActivity.startActivity(host, matrix("GOSAKTO18TS"));
        Activity a = open(SubscribePreSubscriptionActivity.class, next());
        assertEquals("100 texts to Globe/TM|0  min|50 MB surfing", summary(a));
        ExpandableListView list = a.findViewById(R.id.expandable_list);
        // Group 0 holds the selection and shows a placeholder row while it is empty.
        assertEquals("[Choose from the list below]", names(list, 0));
        // Six taps meet a five-site limit, so the last site stays in its category, as the next two
        // checks show.
        for (String site : new String[] { "Facebook", "Twitter", "Viber", "Youtube", "Google", "Zalora" }) {
            tap(list, site);
        }
        assertEquals("[Facebook, Twitter, Viber, Youtube, Google]", names(list, 0));
        assertEquals("[OLX.ph, Zalora]", names(list, 5));
        View header = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals("Selected sites (5)", ((TextView) header.findViewById(R.id.row_name)).getText().toString());
        // Tapping a selected site removes it and puts it back at the head of its own category,
        // which is group 1 here.
        tap(list, "Twitter");
        assertEquals("[Twitter, Instagram, Snapchat]", names(list, 1));

        shadowOf(a).clickMenuItem(R.id.promo_builder_next);
        Intent subscribe = next();
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        assertTrue(subscribe.getBooleanExtra("redirect", false));
        Promo priced = (Promo) subscribe.getSerializableExtra("Promo");
        // The builder's sites string ends with a comma, while the copy the server stores at the
        // end is lower-cased and has none.
        assertEquals("Facebook,Viber,Youtube,Google, GS38D1 38", priced.sites + " " + priced.keyword + " " + priced.amount);
        Activity screen = open(SubscribeActivity.class, subscribe);
        assertEquals("P38.00", text(screen, R.id.subscribe_amount_charged));
        subscribe(screen);
        assertEquals("GS38D1 38 facebook,viber,youtube,google", sent("keyword amount sites"));
    }

    /** Summary, durations and price, name filter, Facebook toggle, add surf, subscribe, success; no server; cancel. */
    @Test
    public void subscribeSendsPromoAndShowsSuccess() throws Exception {
        login("09170000014");
        SubscribeActivity.startActivity(host, matrix("GOSAKTO20UAT"));
        Intent intent = next();
        Activity a = open(SubscribeActivity.class, intent);
        assertEquals("Unli texts to all networks|0  min|0 MB surfing", summary(a));
        Spinner durations = a.findViewById(R.id.subscribe_duration_spinner);
        assertEquals("7 DAYS", ((TextView) durations.getAdapter().getView(1, null, durations)).getText().toString());
        assertEquals("P20.00", text(a, R.id.subscribe_amount_charged));
        // The charge moves from P20.00 to P120.00 only once the selection reaches the listener;
        // text() idles the main looper before reading, so that has happened.
        durations.setSelection(1);
        assertEquals("P120.00", text(a, R.id.subscribe_amount_charged));

        EditText name = a.findViewById(R.id.subscribe_name);
        // The field rewrites what is set: the spaces and hyphen go and the result stops at eight
        // characters, so this input becomes Mypromo1.
        name.setText("My promo-1 plus");
        assertEquals("Mypromo1", name.getText().toString());
        CheckedTextView facebook = a.findViewById(R.id.subscribe_post_to_facebook);
        facebook.performClick();
        assertTrue(facebook.isChecked());
        facebook.performClick();
        assertTrue(!facebook.isChecked());

        // The surf cross opens MainActivity with the promo under BUNDLE, already at the seven-day
        // keyword chosen above.
        a.findViewById(R.id.subscribe_cross_surf).performClick();
        Intent builder = next();
        assertEquals(MainActivity.class.getName(), builder.getComponent().getClassName());
        assertEquals("GOSAKTO120UAT", ((Promo) builder.getSerializableExtra("BUNDLE")).keyword);

        AlertDialog success = subscribe(a);
        assertEquals("You are now subscribed to GOSAKTO120UAT for P120.00.", shadowOf(success).getMessage().toString());
        // The double space is the sites field, which is empty because no site was chosen.
        assertEquals("GOSAKTO120UAT 120 Mypromo1  0,0,2,1,0 7", sent("keyword amount promo_name sites network_bundle duration"));
        // Idling lets the click's posted work run before isFinishing is read.
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());

        Activity b = open(SubscribeActivity.class, intent);
        // offline() clicks Subscribe while the server is stopped and returns a fresh server, which
        // must replace the field for later codeFor calls.
        server = TestSupport.offline(b, () -> b.findViewById(R.id.subscribe_subscribe).performClick());
        // The fresh stand-in does not know the stored hashkey: its refusal is shown.
        b.findViewById(R.id.subscribe_subscribe).performClick();
        TestSupport.await(() -> "Invalid hashkey".equals(ShadowToast.getTextOfLatestToast()));
        b.findViewById(R.id.subscribe_cancel).performClick();
        assertTrue(b.isFinishing());
    }

    /** Logged out, the number and code screens sit in the subscribe screen; then Subscribe works. */
    @Test
    public void inappLoginThenSubscribe() throws Exception {
        String number = "09170000015";
        SubscribeActivity.startActivity(host, matrix("GOSAKTO10T"));
        Activity a = open(SubscribeActivity.class, next());
        // Not logged in, so the button row stays hidden until the in-app login succeeds.
        assertEquals(View.GONE, a.findViewById(R.id.subscribe_buttons).getVisibility());
        enter(a, "12345");
        assertEquals("Please enter a valid Globe number.", text(a, R.id.login_error));

        enter(a, number);
        // The code screen replaces the number screen only after the server answers, so the test
        // polls for its view.
        TestSupport.await(() -> a.findViewById(R.id.registrant_mobtel) != null);
        assertEquals(" " + number, text(a, R.id.registrant_mobtel));
        String first = server.codeFor(number);
        // A wrong code is made by picking whichever of 1234 and 4321 differs from the issued one.
        enter(a, first.equals("1234") ? "4321" : "1234");
        assertEquals("Invalid verification code", text(a, R.id.login_error));
        a.findViewById(R.id.inapp_verify_resend).performClick();
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The old code can only be checked as rejected when the resend changed it; otherwise this
        // step is skipped.
        if (!server.codeFor(number).equals(first)) {
            enter(a, first);
            assertEquals("Invalid verification code", text(a, R.id.login_error));
        }

        // Registration that fails leaves the code screen up and says so.
        server = TestSupport.offline(a, () -> enter(a, server.codeFor(number)));
        assertEquals(View.GONE, a.findViewById(R.id.subscribe_buttons).getVisibility());

        // Going back to the number screen removes the code view so that the fresh server can issue
        // a new code.
        a.findViewById(R.id.inapp_reenter_mobtel).performClick();
        idle();
        assertNull(a.findViewById(R.id.registrant_mobtel));
        enter(a, number);
        TestSupport.await(() -> a.findViewById(R.id.registrant_mobtel) != null);
        enter(a, server.codeFor(number));
        TestSupport.await(() -> a.findViewById(R.id.subscribe_buttons).getVisibility() == View.VISIBLE);
        assertNull(a.findViewById(R.id.login_field));
        assertTrue(UserDataManager.isLoggedIn());
        assertEquals(number, UserDataManager.getMobileNumber());

        subscribe(a);
        assertEquals("GOSAKTO10T", sent("keyword"));
    }

    /**
     * No data and its own site: that site stays, 6 sites at most, a removed one goes back in order;
     * the subscribe screen sends the sites (Yahoo! as yahoo) and both networks; Cancel redirects.
     */
    @Test
    public void siteOnlyPromoKeepsItsSiteAndSendsSitesAndBundle() throws Exception {
        login("09170000013");
        // The promo is built by hand instead of taken from PromoMatrix: calls on one network,
        // texts on all, and one fixed site.
        Promo promo = new Promo();
        promo.duration = "1";
        promo.setBulkCall(Promo.Network.INTRA, "10");
        promo.setBulkText(Promo.Network.ALL_NET, "50");
        promo.setSiteValue("Facebook");
        SubscribePreSubscriptionActivity.startActivity(host, promo);
        Activity pre = open(SubscribePreSubscriptionActivity.class, next());
        assertEquals("Facebook", text(pre, R.id.subscribe_site_selection));
        assertEquals(0xFF3B5998, ((TextView) pre.findViewById(R.id.subscribe_site_selection)).getCurrentTextColor());
        ExpandableListView list = pre.findViewById(R.id.expandable_list);
        // The promo's own site stays selected after its tap, and the list stops at six sites, so
        // the seventh tap adds nothing.
        for (String site : new String[] { "Facebook", "Twitter", "Viber", "KakaoTalk", "Yahoo!", "Zalora", "Google" }) {
            tap(list, site);
        }
        assertEquals("[Facebook, Twitter, Viber, KakaoTalk, Yahoo!, Zalora]", names(list, 0));
        tap(list, "Viber");
        assertEquals("[Viber, WhatsApp, WeChat]", names(list, 2));

        shadowOf(pre).clickMenuItem(R.id.promo_builder_next);
        Intent intent = next();
        Promo priced = (Promo) intent.getSerializableExtra("Promo");
        Activity a = open(SubscribeActivity.class, intent);
        // Cancel goes to MainActivity with the GOUNLI screen flag false; the true default makes a
        // missing extra fail the check.
        a.findViewById(R.id.subscribe_cancel).performClick();
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(!main.getBooleanExtra(MainActivity.BUNDLE_KEY_SCREEN_GOUNLI, true));
        a.findViewById(R.id.subscribe_cross_site).performClick();
        assertEquals(SubscribePreSubscriptionActivity.class.getName(), next().getComponent().getClassName());

        subscribe(a);
        // The keyword and amount come from the builder's priced Promo, not fixed values.
        assertEquals(priced.keyword + " " + priced.amount + " facebook,twitter,kakaotalk,yahoo,zalora 1,10,2,50,0",
                sent("keyword amount sites network_bundle"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the extra idle runs
     * the work those steps posted.
     */
    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return a;
    }

    /**
     * The promo table is loaded during setUp, so this lookup depends on that await having passed.
     */
    private Promo matrix(String keyword) {
        return PromoMatrix.getInstance(host).getPromoByKeyword(keyword);
    }

    /**
     * Polls because an intent may be started from a server callback, and the array lets the lambda
     * keep what it found. Each call takes one intent off the application's queue, so calls must
     * follow the order in which screens were started.
     */
    private Intent next() throws Exception {
        Intent[] started = new Intent[1];
        TestSupport.await(() -> (started[0] = shadowOf(host.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String text(Activity a, int id) {
        idle();
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text, call and data lines of the promo summary. */
    private static String summary(Activity a) {
        return text(a, R.id.subscribe_amount_text) + " " + text(a, R.id.subscribe_unit_text) + "|"
                + text(a, R.id.subscribe_amount_call) + " " + text(a, R.id.subscribe_unit_call) + "|"
                + text(a, R.id.subscribe_amount_data) + " " + text(a, R.id.subscribe_unit_data);
    }

    /** Types into the in-app login field on screen and presses its Next/Verify. */
    private static void enter(Activity a, String value) {
        idle();
        ((EditText) a.findViewById(R.id.login_field)).setText(value);
        a.findViewById(R.id.login_next).performClick();
        idle();
    }

    private static AlertDialog subscribe(Activity a) throws Exception {
        a.findViewById(R.id.subscribe_subscribe).performClick();
        // Waits for an alert whose message contains subscribed, so an earlier dialog or an error
        // is not taken for success.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("subscribed"));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String name(ExpandableListView list, int group, int child) {
        return ((SubscribePreSubscriptionFragment.SelectionListSite) list.getExpandableListAdapter().getChild(group, child)).name;
    }

    private static String names(ExpandableListView list, int group) {
        List<String> names = new ArrayList<>();
        for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(group); c++) {
            names.add(name(list, group, c));
        }
        return names.toString();
    }

    /** Opens the site's category and taps its row. */
    private static void tap(ExpandableListView list, String site) {
        // Groups are searched in order starting with the selection, so tapping a selected site
        // hits its row in group 0 and removes it.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                if (site.equals(name(list, g, c))) {
                    // The group is expanded first because the flat position counts only the rows
                    // of expanded groups.
                    list.expandGroup(g);
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                    return;
                }
            }
        }
        throw new AssertionError(site);
    }

    /** Verifies the number and stores it as the login screens do. */
    private void login(String number) throws Exception {
        // Sends the same verifyUser request the login screens make, and keeps only the hashkey and
        // pin from its data object.
        JSONObject data = new JSONObject(TestSupport.call(h -> HttpUtil.verifyUser(host, number, 1, 0, h))).getJSONObject("data");
        UserDataManager.saveMobileNumber(number);
        UserDataManager.saveHashKey(data.getString("hashkey"));
        UserDataManager.savePin(data.getString("pin"));
    }

    /** Fields of the newest subscription of the logged-in number, as the recent-promos screen gets it. */
    private String sent(String fields) throws Exception {
        // The first entry of the data array is taken as the newest, so sent() must follow a
        // completed subscribe for this number.
        String body = TestSupport.call(h -> HttpUtil.getRecentPromos(host, UserDataManager.getMobileNumber(), h));
        JSONObject last = new JSONObject(body).getJSONArray("data").getJSONObject(0);
        List<String> values = new ArrayList<>();
        for (String field : fields.split(" ")) {
            values.add(last.getString(field));
        }
        return String.join(" ", values);
    }
}
