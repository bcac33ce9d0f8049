/*
 * Robolectric tests for the landing screen and for the swak sa budget, popular and recent promo
 * screens inside MainActivity. open() starts the server and, only while hasDownloadedPromos is
 * still false, lets LoginActivity download promos before MainActivity is built. Screens are chosen
 * either by MainActivity's boolean extras or by clicking its menu items. Replies used for
 * comparison are fetched through call(). Tests that subscribe or read recent promos first save a
 * verified number and hashkey, because those requests send them.
 */
package com.elbevio.globe.gosakto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elbevio.globe.gosakto.adapters.RecentPromoAdapter;
import com.elbevio.globe.gosakto.data.UserDataManager;
import com.elbevio.globe.gosakto.fragments.PopularPromosFragment;
import com.elbevio.globe.gosakto.fragments.SwakSaBudgetFragment;
import com.elbevio.globe.gosakto.login.LoginActivity;
import com.elbevio.globe.gosakto.models.Promo;
import com.elbevio.globe.gosakto.models.RecentPromo;
import com.elbevio.globe.gosakto.models.Site;
import com.elbevio.globe.gosakto.promobuilder.PromoBuilderFragment;
import com.elbevio.globe.gosakto.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;


/** Landing, swak sa budget, popular and recent promos, on the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PromoScreensTest {

    private static MainActivity open(Intent intent) throws Exception {
        TestSupport.server();
        // The login download runs only while hasDownloadedPromos is false, so later calls skip it.
        if (!App.readPrefBool("hasDownloadedPromos")) {
            Robolectric.buildActivity(LoginActivity.class).setup();
            TestSupport.await(() -> App.readPrefBool("hasDownloadedPromos"));
        }
        // The intent's extras pick the screen, since MainActivity.onCreate reads them.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static ListView list(MainActivity a) {
        return a.findViewById(R.id.promo_list_fragment_list);
    }

    private static List<String> keywords(ListView list) {
        List<String> keywords = new ArrayList<>();
        // Keywords are read from the adapter rather than from views, so the rows need no layout.
        for (int i = 0; i < list.getAdapter().getCount(); i++) keywords.add(((Promo) list.getAdapter().getItem(i)).keyword);
        return keywords;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // Returns the resource id the icon's drawable was created from, which the tests compare
        // against R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** While the promos load the buttons only toast; then each opens its screen. */
    @Test
    public void landingButtonsOpenTheirScreens() throws Exception {
        TestSupport.server();
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask runnable is held instead of run, so the landing screen stays in its
        // loading state.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.landing_swak_sa_budget).performClick();
        assertEquals("Downloading promos, please wait.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(landing).getNextStartedActivity());

        // Running the held tasks lets the download finish. After that, each button starts
        // MainActivity with extras that choose its fragment.
        held.forEach(Runnable::run);
        TestSupport.await(() -> App.readPrefBool("hasDownloadedPromos"));
        int[] buttons = { R.id.landing_promo_builder, R.id.landing_swak_sa_budget, R.id.landing_popular };
        Class<?>[] screens = { PromoBuilderFragment.class, SwakSaBudgetFragment.class, PopularPromosFragment.class };
        for (int i = 0; i < buttons.length; i++) {
            landing.findViewById(buttons[i]).performClick();
            // MainActivity is rebuilt from the started intent so the fragment its extras chose can
            // be found in the content area.
            MainActivity main = open(shadowOf(landing).getNextStartedActivity());
            assertTrue(screens[i].isInstance(main.getSupportFragmentManager().findFragmentById(android.R.id.content)));
        }
        landing.findViewById(R.id.landing_learn_more).performClick();
        // Learn more opens AboutActivity directly rather than a MainActivity screen.
        assertEquals(AboutActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    /** P50 lists the ten dearest matrix promos under 50; a row's Subscribe opens that promo. */
    @Test
    public void swakSaBudgetListsPromosUnderTheBudget() throws Exception {
        MainActivity a = open(new Intent().putExtra(MainActivity.BUNDLE_KEY_SCREEN_SWAK, true));
        Spinner budget = a.findViewById(R.id.promo_list_fragment_spinner);
        // Spinner position 3 is the P50.00 budget, as the selected view's text confirms.
        budget.setSelection(3);
        // Idling delivers the posted selection before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("P50.00", ((TextView) budget.getSelectedView()).getText().toString());

        // The expected list is built from the first line of the bundled matrix asset: every amount
        // strictly below 50.
        JSONArray matrix = new JSONArray(Files.readAllLines(Paths.get("src/main/assets/matrix.json")).get(0));
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < matrix.length(); i++) {
            if (matrix.getJSONObject(i).getInt("amount") < 50) expected.add(matrix.getJSONObject(i).getInt("amount"));
        }
        // Sorts from dearest to cheapest and keeps duplicates; for example, 20, 45, 45 becomes 45,
        // 45, 20.
        expected.sort((x, y) -> y - x);
        ListView list = list(a);
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(((Promo) list.getAdapter().getItem(i)).amount);
        // subList(0, 10) assumes at least ten matrix amounts are below 50. Equality also means the
        // screen shows exactly ten promos.
        assertEquals(expected.subList(0, 10), shown);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("P" + shown.get(0), text(row, R.id.promo_list_fragment_denomination));
        // The row's Subscribe passes the whole Promo under the Promo extra, which is matched here
        // by keyword.
        row.findViewById(R.id.promo_list_fragment_subscribe).performClick();
        Intent subscribe = shadowOf(a).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        assertEquals(keywords(list).get(0), ((Promo) subscribe.getSerializableExtra("Promo")).keyword);
    }

    /** The API's popular promos, shown again from the cache at the next start when offline. */
    @Test
    public void popularPromosComeFromTheApiThenTheCache() throws Exception {
        Intent popular = new Intent().putExtra(MainActivity.BUNDLE_KEY_SCREEN_POPULAR, true);
        MainActivity a = open(popular);
        // Waits for the reply to fill the list, then compares it with a direct fetch from the same
        // endpoint.
        TestSupport.await(() -> list(a).getAdapter().getCount() > 0);
        JSONArray data = call(h -> HttpUtil.getPopularPromos(a, h)).getJSONArray("data");
        List<String> api = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) api.add(data.getJSONObject(i).getString("keyword"));
        assertEquals(api, keywords(list(a)));

        // With the server stopped, a new MainActivity must still show the same keywords right
        // after setup, so the list comes from the cache.
        TestSupport.stopServer();
        try {
            MainActivity b = open(popular);
            assertEquals(api, keywords(list(b)));
            // Picked from the menu the list shows at once, so the failure surely meets it on screen.
            shadowOf(b).clickMenuItem(R.string.sliding_menu_popular);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(api, keywords(list(b)));
            TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
            // The failed refresh shows the no-internet toast and leaves the cached list in place.
            assertEquals(App.getContext().getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast());
            assertEquals(api, keywords(list(b)));
        } finally {
            // Back online: a fresh stand-in for the tests after this one.
            TestSupport.restartServer();
        }
    }

    /** Sends a request as the app does; its reply. */
    private static JSONObject call(java.util.function.Consumer<AsyncHttpResponseHandler> request) throws Exception {
        // TestSupport.call gives the request a handler and returns the reply as text, which is
        // parsed here.
        return new JSONObject(TestSupport.call(request));
    }

    /** The menu's recent promos after two subscriptions; cached; subscribe again; stale hashkey. */
    @Test
    public void recentPromosFromTheMenu() throws Exception {
        MainActivity a = open(new Intent());
        String number = "09170001010";
        // Verifying with sendSms 0 returns the hashkey under data. It is saved with the number
        // because the subscribe and recent requests send them.
        JSONObject verified = call(h -> HttpUtil.verifyUser(a, number, 0, 0, h));
        UserDataManager.saveMobileNumber(number);
        UserDataManager.saveHashKey(verified.getJSONObject("data").getString("hashkey"));
        // Two subscriptions, a built promo and then a site promo, fill the recent list; the later
        // one comes first.
        call(h -> HttpUtil.subscribeToPromo(a, number, "GOSAKTO25TC", "25", "Barkada", false, 0, "", "1,20,1,100,0", "1", h));
        call(h -> HttpUtil.subscribeToPromo(a, number, "GOUNLI30FB", "30", "", false, 0, "facebook,viber,twitter", "0,0,0,0,0", "1", h));

        Menu menu = shadowOf(a).getOptionsMenu();
        int recent = -1;
        // Finds the recent item by its title, because MainActivity uses each label's resource id
        // as the item id.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(a.getString(R.string.sliding_menu_recent))) recent = menu.getItem(i).getItemId();
        }
        shadowOf(a).clickMenuItem(recent);
        TestSupport.await(() -> list(a) != null && list(a).getAdapter().getCount() == 2);
        ListView list = list(a);
        // Newest first: row 0 is the site promo and row 1 is the built promo.
        assertEquals("20", ((RecentPromo) list.getAdapter().getItem(1)).intra_bulk_voice);
        View site = list.getAdapter().getView(0, null, list);
        assertEquals("GOUNLI30FB", text(site, R.id.site_list_fragment_keyword));
        // Site icons follow the order of the sites string, with facebook in the first slot and
        // twitter in the third.
        assertEquals(R.drawable.ic_listview_colored_facebook, icon(site, R.id.site_icon_1));
        assertEquals(R.drawable.ic_listview_colored_twitter, icon(site, R.id.site_icon_3));
        View promo = list.getAdapter().getView(1, null, list);
        assertEquals("Barkada", text(promo, R.id.promo_list_fragment_keyword));
        // Subscribing again from a built-promo row passes both the Promo and its name.
        promo.findViewById(R.id.promo_list_fragment_subscribe).performClick();
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals("GOSAKTO25TC", ((Promo) again.getSerializableExtra("Promo")).keyword);
        assertEquals("Barkada", again.getStringExtra("promoName"));
        // The cached list is read after switchPref("recent_promos"), and switchPref() then undoes
        // the switch before other preferences are used.
        App.switchPref("recent_promos");
        JSONArray cache = new JSONArray(App.readPrefString("recent_promos"));
        App.switchPref();
        assertEquals("GOUNLI30FB", cache.getJSONObject(0).getString("keyword"));
        assertEquals("GOSAKTO25TC", cache.getJSONObject(1).getString("keyword"));

        // A hashkey the server does not know makes the recent request end in the re-login dialog.
        UserDataManager.saveHashKey("stale");
        shadowOf(a).clickMenuItem(recent);
        // ProgressDialog is a subclass of AlertDialog, so the wait skips the loading dialog until
        // the error dialog appears.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There's an error verifying your number. Please login again.", shadowOf(dialog).getMessage().toString());
        // OK clears the saved number and starts LoginActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserDataManager.hasMobileNumber());
    }

    /** Row types: a keyword the matrix lacks unpacks its network bundle; a site row without sites takes the keyword's site. */
    @Test
    public void recentRowTypes() throws Exception {
        MainActivity a = open(new Intent());
        // A fresh adapter is used instead of the screen's, so rows can be added by hand.
        RecentPromoAdapter adapter = new RecentPromoAdapter(a);
        RecentPromo built = new RecentPromo(new JSONObject(
                "{keyword:'GS35D1',amount:'35',duration:'1',promo_name:'Barkada',sites:'facebook,viber',network_bundle:'2,1,1,50,1'}"), null);
        adapter.add(built);
        adapter.add(new Site(new JSONObject("{keyword:'GOUNLI25IG',amount:'25',duration:'1',sites:'',promo_name:''}")));
        // View type 0 is a RecentPromo row and type 1 is a Site row.
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        // GS35D1 is not in the matrix, so these fields come from unpacking its network bundle, and
        // the data amount reads Unlimited.
        assertEquals("1", built.allnet_unli_voice);
        assertEquals("50", built.intra_bulk_sms);
        assertEquals("Unlimited", built.getDataAmount());

        // With empty sites, the first icon comes from the keyword's site and the second slot shows
        // the phone icon.
        View site = adapter.getView(1, null, null);
        assertEquals(R.drawable.ic_listview_colored_instagram, icon(site, R.id.site_icon_1));
        assertEquals(R.drawable.ic_sliding_menu_phone, icon(site, R.id.site_icon_2));
        site.findViewById(R.id.site_list_fragment_subscribe).performClick();
        Intent subscribe = shadowOf(a).getNextStartedActivity();
        assertEquals("GOUNLI25IG", subscribe.getStringExtra("KEYWORD"));
        assertEquals("instagram", subscribe.getStringExtra("site"));
        assertEquals(25, subscribe.getIntExtra("AMOUNT", 0));
        // Subscribing from a site row also sets MainActivity's static flag.
        assertTrue(MainActivity.getFlag());

        // A promo row with sites shows its sites block; a site row the matrix lacks subscribes under its own name.
        assertEquals(View.VISIBLE, adapter.getView(0, null, null).findViewById(R.id.additional_site_block).getVisibility());
        // This row's Subscribe hands over keyword GOSAKTO30S with the promo name Mine, and the
        // subscribe screen looks the keyword up.
        adapter.add(new Site(new JSONObject("{keyword:'GOSAKTO30S',amount:'30',duration:'1',sites:'',promo_name:'Mine'}")));
        adapter.getView(2, null, null).findViewById(R.id.site_list_fragment_subscribe).performClick();
        Intent byKeyword = shadowOf(a).getNextStartedActivity();
        assertEquals("Mine", byKeyword.getStringExtra("promoName"));
        String number = "09170001011";
        UserDataManager.saveMobileNumber(number);
        // The number and its hashkey are saved before the subscribe screen is built, because
        // subscribeToPromo sends the saved hashkey.
        UserDataManager.saveHashKey(call(h -> HttpUtil.verifyUser(a, number, 0, 0, h)).getJSONObject("data").getString("hashkey"));
        Robolectric.buildActivity(SubscribeActivity.class, byKeyword).setup().get().findViewById(R.id.subscribe_subscribe).performClick();
        // The success dialog shows that a launch carrying only a keyword still completes a
        // subscription.
        TestSupport.await(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("subscribed"));
    }
}
