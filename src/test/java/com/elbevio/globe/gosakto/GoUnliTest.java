/*
 * Robolectric tests that drive the unli-site flow: the GoUnli site list in MainActivity, the
 * add-ons screen in GoUnliLevelTwoActivity, and the SubscribeActivity they hand off to. The tests
 * click rows through the adapters and read each started intent from the application shadow with
 * next(), which consumes it, so intents must be taken in the order they were started. The add-ons
 * list has a spinner header at row 0 and a button footer as its last row, which is why site rows
 * run from 1 to getCount() - 2.
 */
package com.elbevio.globe.gosakto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elbevio.globe.gosakto.data.UserDataManager;
import com.elbevio.globe.gosakto.login.LoginActivity;
import com.elbevio.globe.gosakto.utils.HttpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Unli sites and their add-ons. */
@RunWith(RobolectricTestRunner.class)
public class GoUnliTest {

    /** The free sites GoUnliFragment hands to GoUnliLevelTwoActivity, in list order. */
    private static final String[] FREE = { "Facebook", "Viber", "Instagram", "Twitter", "Google", "Yahoo!", "WeChat" };

    @Before
    public void setUp() throws Exception {
        // Runs before every test, because each one sends requests through the screens or HttpUtil.
        TestSupport.server();
    }

    /** The GoUnli screen from the demo button lists the eight sites; a site opens its next screen. */
    @Test
    public void siteListOpensAddonsOrSubscribe() throws Exception {
        // The login screen must finish downloading promos before its demo button is used, so the
        // test waits for the hasDownloadedPromos preference to turn true.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.await(() -> App.readPrefBool("hasDownloadedPromos"));
        login.findViewById(R.id.demo_gounli).performClick();
        // MainActivity is rebuilt from the intent the demo button started, which keeps the demo's
        // extras; these lead to the GoUnli list that the test waits for.
        Activity main = Robolectric.buildActivity(MainActivity.class, next()).setup().get();
        TestSupport.await(() -> main.findViewById(R.id.gounli_fragment_list) != null);
        ListView list = main.findViewById(R.id.gounli_fragment_list);

        String[] names = { "Facebook", "Viber", "Instagram", "Twitter", "Google Zone", "Yahoo", "WeChat", "Foursquare" };
        String[] icons = { "facebook", "viber", "instagram", "twitter", "google", "yahoo", "wechat", "foursquare" };
        Resources res = main.getResources();
        // Nine rows: something at position 0 and the eight sites at positions 1 to 8, which is why
        // row(list, i + 1) is used.
        assertEquals(9, list.getCount());
        for (int i = 0; i < 8; i++) {
            TextView row = (TextView) row(list, i + 1);
            assertEquals(names[i], row.getText().toString());
            int icon = res.getIdentifier("ic_listview_colored_" + icons[i], "drawable", main.getPackageName());
            // Comparing constant states with assertSame checks that the row's left drawable came
            // from the expected resource, not just that it looks the same.
            assertSame(names[i], res.getDrawable(icon).getConstantState(), row.getCompoundDrawables()[0].getConstantState());
        }

        for (int i = 0; i < FREE.length; i++) {
            // Position i + 1 skips row 0. Each of the seven free sites opens the add-ons screen
            // with its name in the site extra.
            list.performItemClick(null, i + 1, i + 1);
            Intent addons = next();
            assertEquals(GoUnliLevelTwoActivity.class.getName(), addons.getComponent().getClassName());
            assertEquals(FREE[i], addons.getStringExtra("site"));
        }
        // Row 8, the eighth site, is not in FREE, so it goes straight to SubscribeActivity with a
        // ready keyword and skips the add-ons screen.
        list.performItemClick(null, 8, 8);
        Intent subscribe = next();
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        assertEquals("Foursquare", subscribe.getStringExtra("site"));
        assertEquals("GOUNLI25F", subscribe.getStringExtra("KEYWORD"));
    }

    /** Title, 2-or-5 spinner, the limit, the count toast; add and decline pass the API's answer on. */
    @Test
    public void addonsGiveKeywordAndAmountToSubscribe() throws Exception {
        Activity a = open("Facebook");
        assertEquals("Facebook (Free)", ((TextView) a.findViewById(R.id.go_unli_additional_sites_title)).getText().toString());
        ListView list = list(a);
        // Spinner position 1 lists 12 sites and position 0 lists 8. sites() subtracts the header
        // and footer rows from getCount().
        select(list, 1);
        assertEquals(12, sites(list));
        select(list, 0);
        assertEquals(8, sites(list));
        assertEquals("Twitter", list.getItemAtPosition(1));

        // With the limit at 2, the third click on row 3 is refused, so two rows stay checked and
        // row 3 is not.
        click(list, 1);
        click(list, 2);
        click(list, 3);
        assertEquals(2, list.getCheckedItemCount());
        assertFalse(list.isItemChecked(3));
        // Unchecking row 2 leaves one check. Add with fewer than two checks shows the count toast
        // and starts no activity.
        click(list, 2);
        button(list, R.id.addon_add_proceed);
        assertEquals("You should select 2 sites to proceed.", ShadowToast.getTextOfLatestToast());

        click(list, 3);
        // Rows 1 and 3 plus the free site make three sites: facebook,twitter,yahoo in lower case
        // for the API, "+ "-prefixed names for display, and a price of 30.
        Intent add = proceed(list, R.id.addon_add_proceed);
        assertEquals(SubscribeActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("facebook,twitter,yahoo", add.getStringExtra("site"));
        assertEquals("+ Facebook,+ Twitter,+ Yahoo!", add.getStringExtra("siteToDisplay"));
        assertEquals(30, add.getIntExtra("AMOUNT", 0));
        assertEquals("GOUNLI30FB", add.getStringExtra("KEYWORD"));
        // The add-ons screen finishes itself after handing off, so Back does not return to it.
        assertTrue(a.isFinishing());

        // The subscribe screen asks the API again with the promo's sites; a free site the API
        // cannot name there (Yahoo!) leaves it the keyword it has.
        ListView yahoo = list(open("Yahoo!"));
        click(yahoo, 1);
        click(yahoo, 2);
        Intent yahooAdd = proceed(yahoo, R.id.addon_add_proceed);
        assertEquals("GOUNLI30Y", yahooAdd.getStringExtra("KEYWORD"));
        String number = "09170005012";
        // A verified number and its hashkey are saved first, because subscribeToPromo sends the
        // saved hashkey and recent promos are read per number.
        JSONObject data = new JSONObject(TestSupport.call(h -> HttpUtil.verifyUser(a, number, 1, 0, h))).getJSONObject("data");
        UserDataManager.saveMobileNumber(number);
        UserDataManager.saveHashKey(data.getString("hashkey"));
        Activity subscribe = Robolectric.buildActivity(SubscribeActivity.class, yahooAdd).setup().get();
        // Waiting for the "No keyword found." toast makes sure the screen's own lookup is done
        // before the amount is read.
        TestSupport.await(() -> "No keyword found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("P30.00", ((TextView) subscribe.findViewById(R.id.subscribe_amount_charged)).getText().toString());
        subscribe.findViewById(R.id.subscribe_subscribe).performClick();
        TestSupport.await(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("subscribed"));
        assertEquals("You are now subscribed to GOUNLI30Y for P30.00.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        JSONObject last = new JSONObject(TestSupport.call(h -> HttpUtil.getRecentPromos(a, number, h))).getJSONArray("data").getJSONObject(0);
        // The newest recent entry, at index 0, must echo both the keyword and the exact site
        // string handed to the subscribe screen.
        assertEquals("GOUNLI30Y " + yahooAdd.getStringExtra("site"), last.getString("keyword") + " " + last.getString("sites"));

        // An amount handed on that is no longer the API's price for the sites gives way to the API's.
        Intent stale = new Intent(add).putExtra("AMOUNT", 35).putExtra("KEYWORD", "GOUNLI35FB");
        Activity recent = Robolectric.buildActivity(SubscribeActivity.class, stale).setup().get();
        // The amount turning to P30.00 shows that the API's answer replaced the 35 handed on, and
        // the success message then names GOUNLI30FB.
        TestSupport.await(() -> "P30.00".equals(((TextView) recent.findViewById(R.id.subscribe_amount_charged)).getText().toString()));
        recent.findViewById(R.id.subscribe_subscribe).performClick();
        TestSupport.await(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("GOUNLI30FB for P30.00"));

        // Declining on a fresh Facebook screen subscribes to the free site alone: site facebook,
        // amount 25, keyword GOUNLI25FB.
        Intent decline = proceed(list(open("Facebook")), R.id.addon_decline_proceed);
        assertEquals("facebook", decline.getStringExtra("site"));
        assertEquals(25, decline.getIntExtra("AMOUNT", 0));
        assertEquals("GOUNLI25FB", decline.getStringExtra("KEYWORD"));
    }

    /** Each free site has a list for 2 and for 5 (its name matches a branch), without itself, every row with its icon. */
    @Test
    public void addonListsPerFreeSiteAndCount() {
        // For every free site, spinner position 0 (limit 2) must list at least 7 rows and position
        // 1 (limit 5) at least 11. None of the rows may be the free site, and each must have a
        // left icon.
        for (String site : FREE) {
            ListView list = list(open(site));
            for (int pos = 0; pos < 2; pos++) {
                select(list, pos);
                int rows = sites(list);
                // The site and position form the failure message, so a failing case reads like
                // Twitter1.
                assertTrue(site + pos, rows >= (pos == 0 ? 7 : 11));
                for (int i = 1; i <= rows; i++) {
                    assertNotEquals(site, list.getItemAtPosition(i));
                    // row builds the view directly from the adapter, so this check needs no layout
                    // pass.
                    CheckedTextView row = (CheckedTextView) row(list, i);
                    assertNotNull(site + " " + list.getItemAtPosition(i), row.getCompoundDrawables()[0]);
                }
            }
        }
    }

    /** The limit follows the spinner, a switch clears the checks, the footer row never stays checked. */
    @Test
    public void countLimitFollowsSpinner() {
        ListView list = list(open("Twitter"));
        // Clicks on the header at 0 and the footer at the last row must not count; only row 1
        // stays checked.
        click(list, 0);
        click(list, 1);
        click(list, list.getCount() - 1);
        assertEquals(1, list.getCheckedItemCount());
        click(list, 2);
        // Switching the limit to 5 clears the two checks made under the limit of 2.
        select(list, 1);
        assertEquals(0, list.getCheckedItemCount());
        // Six clicks under a limit of 5 check rows 1 to 5 and refuse row 6.
        for (int i = 1; i <= 6; i++) {
            click(list, i);
        }
        assertEquals(5, list.getCheckedItemCount());
        assertFalse(list.isItemChecked(6));
    }

    /** The API parameter: free site first, KakaoTalk and OLX mapped, "!" dropped, in list order. */
    @Test
    public void apiParamFromChecks() throws Exception {
        ListView list = list(open("Yahoo!"));
        select(list, 1);
        // Rows are clicked out of order (11, 1, 3, 4, 9), yet the site extra lists them in row
        // order after yahoo, so the order comes from list positions, not from the order of the
        // clicks.
        for (int i : new int[] { 11, 1, 3, 4, 9 }) {
            click(list, i);
        }
        Intent add = proceed(list, R.id.addon_add_proceed);
        assertEquals("yahoo,facebook,instagram,sulit,kakao,pinterest", add.getStringExtra("site"));
        assertEquals("+ Yahoo!,+ Facebook,+ Instagram,+ sulit,+ kakao,+ Pinterest", add.getStringExtra("siteToDisplay"));
        // Five added sites plus the free one are priced at 35 under keyword GOUNLI35Y.
        assertEquals(35, add.getIntExtra("AMOUNT", 0));
        assertEquals("GOUNLI35Y", add.getStringExtra("KEYWORD"));

        // Declining gives the free site alone: lower case without the "!" for the API, with its
        // display name unchanged.
        Intent decline = proceed(list(open("Yahoo!")), R.id.addon_decline_proceed);
        assertEquals("yahoo", decline.getStringExtra("site"));
        assertEquals("Yahoo!", decline.getStringExtra("siteToDisplay"));
    }

    /** Opens the add-ons screen as GoUnliFragment does for a free site. */
    private static Activity open(String site) {
        // Stores the site in MainActivity's static level before the screen is built, so it matches
        // the site extra.
        MainActivity.setLevel(site);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoUnliLevelTwoActivity.class)
                .putExtra("flag", true).putExtra("site", site);
        Activity a = Robolectric.buildActivity(GoUnliLevelTwoActivity.class, intent).setup().get();
        // Idling lets any work posted during setup run before the caller inspects the list.
        idle();
        return a;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.go_unli_additional_sites_list);
    }

    private static int sites(ListView list) {
        // Leaves out the spinner header row and the button footer row.
        return list.getCount() - 2;
    }

    /**
     * The spinner is the header view at row 0. The idle afterwards lets its posted selection
     * callback run.
     */
    private static void select(ListView list, int pos) {
        ((Spinner) row(list, 0)).setSelection(pos);
        idle();
    }

    /** A row's view; the header and footer rows give their own views. */
    private static View row(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    private static void click(ListView list, int pos) {
        // performItemClick with a null view goes through the list's click handling and choice
        // mode, just as a tap would.
        list.performItemClick(null, pos, pos);
    }

    private static void button(ListView list, int id) {
        // The Add and Decline buttons are in the footer, which is the last row.
        row(list, list.getCount() - 1).findViewById(id).performClick();
    }

    private static Intent proceed(ListView list, int id) throws Exception {
        button(list, id);
        // The next activity starts only after the add-ons screen gets its API reply, so the test
        // waits until an intent is queued.
        TestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next();
    }

    private static Intent next() {
        // getNextStartedActivity removes the intent it returns, so each call gives the next intent
        // in line, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now; it is used after setup and after spinner
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
