/*
 * Drives MainActivity's promo builder under Robolectric and also queries PromoMatrix directly.
 * Each tab has a network or category wheel and an amount wheel, both filled from the matrix
 * through TextWheelAdapter. The choices made so far narrow the other wheels and the duration
 * spinner, whose items are Promo objects. Refresh fetches the price from the server. The Next menu
 * item starts SubscribeActivity when nothing can be added, or SubscribePreSubscriptionActivity
 * when sites can, and passes the built Promo as the Promo extra. setUp first runs LoginActivity
 * until the hasDownloadedPromos preference is true.
 */
package com.elbevio.globe.gosakto.promobuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elbevio.globe.gosakto.App;
import com.elbevio.globe.gosakto.MainActivity;
import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.SubscribeActivity;
import com.elbevio.globe.gosakto.SubscribePreSubscriptionActivity;
import com.elbevio.globe.gosakto.TestSupport;
import com.elbevio.globe.gosakto.adapters.TextWheelAdapter;
import com.elbevio.globe.gosakto.customviews.GoSaktoWheelView;
import com.elbevio.globe.gosakto.login.LoginActivity;
import com.elbevio.globe.gosakto.models.Promo;
import com.elbevio.globe.gosakto.models.PromoMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The promo builder, MainActivity's default screen, on the shipped matrix and the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PromoBuilderTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The returned server is not kept; no test here talks to it directly.
        TestSupport.server();
        // The builder is opened only after this launch has left hasDownloadedPromos true.
        Robolectric.buildActivity(LoginActivity.class).setup();
        TestSupport.await(() -> App.readPrefBool("hasDownloadedPromos"));
    }

    /**
     * An intent carrying a Promo under BUNDLE opens the builder on that promo's wheels; an empty
     * one opens the defaults.
     */
    private void open(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private GoSaktoWheelView wheel(int id) {
        return activity.findViewById(id);
    }

    private List<String> items(int wheelId) {
        // Labels are read from the adapter, not from the laid-out rows, so items outside the
        // visible window are listed too.
        TextWheelAdapter adapter = (TextWheelAdapter) wheel(wheelId).getViewAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemsCount(); i++) items.add(adapter.getItemText(i).toString());
        return items;
    }

    private List<String> durations() {
        Spinner spinner = activity.findViewById(R.id.promo_builder_duration_spinner);
        List<String> durations = new ArrayList<>();
        // Each spinner item is a Promo, and its duration field holds the duration as text, such as
        // 1 or 30.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) durations.add(((Promo) spinner.getAdapter().getItem(i)).duration);
        return durations;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent next() throws Exception {
        // The menu click may start the next screen later, so peek waits without consuming and
        // getNext then takes the intent, leaving the queue empty for the following call.
        shadowOf(activity).clickMenuItem(R.id.promo_builder_next);
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void buildsAPromoFromTheMatrixAndPricesItAtTheApi() throws Exception {
        open(new Intent());
        // Coach overlay: page one, a tap shows page two, another tap hides it.
        ImageView coach = activity.findViewById(R.id.promo_builder_image_coach);
        assertEquals(R.drawable.ic_coach_1, shadowOf(coach.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.promo_builder_coach_confirm).performClick();
        assertEquals(R.drawable.ic_coach_2, shadowOf(coach.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.promo_builder_coach_confirm).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.promo_builder_coach_confirm).getVisibility());

        wheel(R.id.promo_builder_text_network).setCurrentItem(1);
        assertEquals(Arrays.asList("50 texts", "100 texts", "200 texts", "500 texts", "Unlimited"), items(R.id.promo_builder_text_denomination));
        // A network with fewer amounts keeps the wheel on its last one.
        wheel(R.id.promo_builder_text_denomination).setCurrentItem(4);
        wheel(R.id.promo_builder_text_network).setCurrentItem(2);
        // Index 4 has no place in network 2's list, so the wheel lands on 2, its last index, which
        // makes that list three items long.
        assertEquals(2, wheel(R.id.promo_builder_text_denomination).getCurrentItem());
        wheel(R.id.promo_builder_text_network).setCurrentItem(1);
        wheel(R.id.promo_builder_text_denomination).setCurrentItem(1);
        // The selected-text label shows the wheel's 100 texts in upper case.
        assertEquals("100 TEXTS", text(R.id.promo_builder_selected_text));
        assertEquals(Arrays.asList("1", "3", "7"), durations());

        activity.findViewById(R.id.promo_builder_call_tab).performClick();
        wheel(R.id.promo_builder_call_network).setCurrentItem(1);
        assertEquals(Arrays.asList("10 mins", "20 mins"), items(R.id.promo_builder_call_denomination));
        wheel(R.id.promo_builder_call_denomination).setCurrentItem(1);
        // Choosing 20 mins alongside 100 texts cuts the durations from 1, 3 and 7 down to 1 and 3.
        assertEquals(Arrays.asList("1", "3"), durations());

        activity.findViewById(R.id.promo_builder_amount_refresh).performClick();
        // The price arrives later, so the wait is for any text before its value is checked.
        TestSupport.await(() -> text(R.id.promo_builder_amount).length() > 0);
        assertEquals("P25.00", text(R.id.promo_builder_amount));

        // Nothing to add: Next goes straight to subscribe with the priced promo.
        Intent subscribe = next();
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        // The priced promo carries the keyword that openedWithAPromoSetsItsWheels opens the
        // builder with.
        assertEquals("GOSAKTO25TC", ((Promo) subscribe.getSerializableExtra("Promo")).keyword);

        // Bulk surf data leaves room for sites: Next opens the add-ons screen.
        activity.findViewById(R.id.promo_builder_data_tab).performClick();
        wheel(R.id.promo_builder_data_network).setCurrentItem(2);
        // With 100 texts and 20 mins chosen, the bulk category offers only 20MB; Next then sends a
        // promo whose bulk_data holds 20 without the unit.
        assertEquals(Arrays.asList("20MB"), items(R.id.promo_builder_data_denomination));
        Intent addOns = next();
        assertEquals(SubscribePreSubscriptionActivity.class.getName(), addOns.getComponent().getClassName());
        assertEquals("20", ((Promo) addOns.getSerializableExtra("Promo")).bulk_data);
    }

    @Test
    public void openedWithAPromoSetsItsWheels() {
        // This is the keyword the first test's text and call choices were priced as, and its
        // wheels and durations come back the same here.
        Promo promo = PromoMatrix.getInstance(App.getContext()).getPromoByKeyword("GOSAKTO25TC");
        open(new Intent().putExtra("BUNDLE", promo));
        assertEquals(1, wheel(R.id.promo_builder_text_network).getCurrentItem());
        assertEquals("100 TEXTS", text(R.id.promo_builder_selected_text));
        assertEquals(1, wheel(R.id.promo_builder_call_network).getCurrentItem());
        assertEquals("20 MINS", text(R.id.promo_builder_selected_call));
        assertTrue(((CheckedTextView) activity.findViewById(R.id.promo_builder_data_tab)).isChecked());
        assertEquals(Arrays.asList("1", "3"), durations());
    }

    @Test
    public void dataCategoriesGiveSurfAmountsOrSites() throws Exception {
        open(new Intent());
        GoSaktoWheelView category = wheel(R.id.promo_builder_data_network);
        // Unlimited data alone: its matrix durations, numerically ordered, and straight to subscribe.
        category.setCurrentItem(1);
        assertEquals(Arrays.asList("Unlimited"), items(R.id.promo_builder_data_denomination));
        assertEquals(Arrays.asList("1", "3", "7", "30"), durations());
        assertEquals(SubscribeActivity.class.getName(), next().getComponent().getClassName());

        // Bulk data alone leaves out the bundle-only sizes (the matrix has a 100MB-only row).
        category.setCurrentItem(2);
        // The 30MB and 100MB sizes, which matrixQueriesFollowTheOtherChoices sees offered with
        // unlimited texts and calls, are not listed for bulk data alone.
        assertEquals(Arrays.asList("50MB", "300MB", "1000MB", "2000MB"), items(R.id.promo_builder_data_denomination));
        activity.findViewById(R.id.promo_builder_amount_refresh).performClick();
        TestSupport.await(() -> "P10.00".equals(text(R.id.promo_builder_amount)));

        // A site category lists its sites with the fixed site durations; Spotify has fewer.
        category.setCurrentItem(5);
        assertEquals(Arrays.asList("Youtube", "Spotify"), items(R.id.promo_builder_data_denomination));
        // Next is pressed with the first site chosen, and the Promo it sends names that site with
        // a data amount of 0.
        Promo youtube = (Promo) next().getSerializableExtra("Promo");
        assertEquals("Youtube 0", youtube.sites + " " + youtube.getDataAmount());
        assertEquals(Arrays.asList("1", "2", "3", "7", "15", "30"), durations());
        wheel(R.id.promo_builder_data_denomination).setCurrentItem(1);
        // The second site offers four of the first site's six durations, dropping 3 and 15.
        assertEquals(Arrays.asList("1", "2", "7", "30"), durations());
        assertEquals(SubscribePreSubscriptionActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void matrixQueriesFollowTheOtherChoices() {
        PromoMatrix matrix = PromoMatrix.getInstance(App.getContext());
        Promo p = new Promo();
        // A NONE network has no text amounts at all, giving an empty array rather than null.
        assertEquals(0, matrix.getTextDenominations(Promo.Network.NONE, p).length);
        assertEquals(Arrays.asList("20 texts", "50 texts", "Unlimited"),
                Arrays.asList(matrix.getTextDenominations(Promo.Network.ALL_NET, p)));
        assertEquals(Arrays.asList("10 mins", "20 mins", "30 mins", "60 mins", "Unlimited"),
                Arrays.asList(matrix.getCallDenominations(Promo.Network.INTRA, p)));
        // Unli all-network texts with unli Globe/TM calls: only unli calls go with them, and the
        // 30MB and 100MB sizes are offered too.
        p.setUnliText(Promo.Network.ALL_NET);
        p.setUnliCall(Promo.Network.INTRA);
        assertEquals(Arrays.asList("Unlimited"), Arrays.asList(matrix.getCallDenominations(Promo.Network.INTRA, p)));
        assertEquals(Arrays.asList("30MB", "100MB", "Unlimited"), Arrays.asList(matrix.getDataDenominations(p)));
        List<String> durations = new ArrayList<>();
        // getDurationOfPromo returns Promo rows, one per duration, and only their duration fields
        // are compared.
        for (Promo q : matrix.getDurationOfPromo(p)) durations.add(q.duration);
        assertEquals(Arrays.asList("1", "3"), durations);
        // Other bundles leave 30MB and 100MB out.
        p = new Promo();
        // With 100 texts and 20 mins, the amounts chosen in the first builder test, 20MB and
        // Unlimited remain; that test's bulk category showed only 20MB for them.
        p.setBulkText(Promo.Network.INTRA, "100");
        p.setBulkCall(Promo.Network.INTRA, "20");
        assertEquals(Arrays.asList("20MB", "Unlimited"), Arrays.asList(matrix.getDataDenominations(p)));
    }
}
