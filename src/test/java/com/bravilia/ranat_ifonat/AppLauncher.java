/*
 * Runs one scripted launch inside a single test method. show() prints a screen's visible texts
 * and, when given a file name, saves a PNG of it. print() walks the view tree that show() uses,
 * and find() returns the first view of a requested type. The steps must run in order, because the
 * main screen is built from the intent that the splash's button started.
 */
package com.bravilia.ranat_ifonat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravilia.ranat_ifonat.config.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of a start (not part of the plain test run): Robolectric starts the manifest's
 * application and its launcher SplashActivity, the splash counts down, the start button opens
 * MainActivity. Each screen's visible texts are printed and its screenshot is written to target/.
 * Run it with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // setup() takes the splash through create, start and resume, so any consent form it opens
        // is already the latest dialog.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        // When no form is showing, the run goes straight to the countdown.
        if (consent != null && consent.isShowing()) {
            // Passing null prints the form's texts without taking a screenshot.
            show("Consent form", consent.getWindow().getDecorView(), null);
            // The person's choice: the first option of the form.
            Button option = find(consent.getWindow().getDecorView(), Button.class);
            // find() searches depth-first, so this presses the first button in the form's view
            // tree.
            option.performClick();
            System.out.println("pressed: " + option.getText());
        }
        // Moves the main looper's clock past the splash delay plus 1000 ms, running every task
        // posted in that span, including the countdown's delayed steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdConfig.splashDelay + 1000));
        show("SplashActivity", splash.getWindow().getDecorView(), "splash");

        splash.findViewById(R.id.ibStart).performClick();
        System.out.println("pressed: start");
        // Building the main screen from the splash's started intent gives it whatever extras the
        // button put there.
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Runs the tasks already due, such as posted layout and list binding, before the screen is
        // captured.
        shadowOf(Looper.getMainLooper()).idle();
        show("MainActivity", main.getWindow().getDecorView(), "main");
    }

    private static void show(String title, View root, String screenshot) throws Exception {
        System.out.println("== " + title + " ==");
        print(root);
        if (screenshot == null) return;
        // The bitmap takes the root's laid-out size. createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist for the stream to open.
        File file = new File("target", screenshot + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown() is false when this view or any ancestor is hidden, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * The search is pre-order and depth-first: the root itself is returned if it matches, and null
     * is returned when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
