/*
 * Robolectric test that launches Login, runs the main looper for about a second so startup work
 * can finish, then walks the view tree. It prints the text of every visible TextView and draws the
 * window into a PNG under target/. Output goes to standard out.
 */
package com.lorlatix.shareware;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlatix.shareware.auth.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its host would: the launcher activity (Login) in Robolectric, against the
 * backend named by -Dshareware.base_url; prints the texts on screen and saves a screenshot.
 * Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {
    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start, resume and becoming visible.
        Activity activity = Robolectric.buildActivity(Login.class).setup().get();
        // 50 rounds of running queued main-thread tasks with 20 ms sleeps, about one second, let
        // replies from background threads reach the UI.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The qualifiers give 360 by 640 dp at xhdpi (2x), so a full-screen decor view is 720 by
        // 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot-login.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot-login.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone view stops the walk for its whole subtree; the rest is visited
        // depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
