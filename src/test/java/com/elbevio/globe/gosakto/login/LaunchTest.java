/*
 * Exercises LoginActivity as the launch screen. While background tasks are held back, the demo
 * button only shows a toast. Once they run, the promos table in the promoMatrix database must hold
 * as many rows as the bundled matrix.json array, and the same button then opens MainActivity. A
 * stored number and pin instead send the user to LandingActivity at once.
 */
package com.elbevio.globe.gosakto.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbevio.globe.gosakto.AboutActivity;
import com.elbevio.globe.gosakto.App;
import com.elbevio.globe.gosakto.LandingActivity;
import com.elbevio.globe.gosakto.MainActivity;
import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.TestSupport;
import com.elbevio.globe.gosakto.data.UserDataManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The launcher shows the demo screen, loads the promo data and sends a logged-in user on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void demoScreenWaitsForPromoDataThenOpensScreens() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Each AsyncTask is parked in held instead of running, so the promo processing cannot
        // finish before the first click.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        activity.findViewById(R.id.demo_gosakto).performClick();
        assertEquals("Processing promos, please wait.", ShadowToast.getTextOfLatestToast());
        // Nothing is started while processing is pending.
        assertNull(shadowOf(activity).getNextStartedActivity());

        held.forEach(Runnable::run);
        TestSupport.await(() -> App.readPrefBool("hasDownloadedPromos"));
        // The asset is expected to be a one-line JSON array; only its first line is parsed, and
        // its length is the expected row count.
        int rows = new JSONArray(Files.readAllLines(Paths.get("src/main/assets/matrix.json")).get(0)).length();
        // The flags value 0 is OPEN_READWRITE.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("promoMatrix").getPath(), null, 0);
        assertEquals(rows, DatabaseUtils.queryNumEntries(db, "promos"));

        activity.findViewById(R.id.demo_gosakto).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Learn more opens the about screen.
        activity.findViewById(R.id.demo_learn_more).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The text is read from the first child of the content frame, so the about layout must
        // keep that view first.
        assertEquals(screen.getString(R.string.about_text), ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void loggedInUserGoesStraightToLanding() {
        UserDataManager.saveMobileNumber("09171234567");
        // An empty pin alongside a stored number is enough for the launcher to treat the user as
        // logged in.
        UserDataManager.savePin("");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(LandingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
