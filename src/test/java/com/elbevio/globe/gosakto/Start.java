/*
 * Boots the app as a launcher would, finding the launcher activity through the package manager
 * instead of naming it. It waits until the promo download flag is set. It then prints every shown
 * text view and renders the decor view into a PNG. Native graphics mode makes the Canvas draw real
 * pixels into the bitmap.
 */
package com.elbevio.globe.gosakto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): launches the manifest's launcher activity
 * as the host does, waits for the promo data, prints the screen's texts and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The server is started first so any request the launcher makes while it is created finds
        // it running.
        TestSupport.server();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        TestSupport.await(() -> App.readPrefBool("hasDownloadedPromos"));

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.getSimpleName() + "; promo data loaded. The screen shows:");
        printTexts(root);
        // setup() has already laid out the decor view, so its width and height size the bitmap; a
        // zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Walks the tree depth-first and prints only text views that are shown, meaning they and every
     * ancestor are visible and attached to a window.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
