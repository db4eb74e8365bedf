/*
 * Starts the real launcher activity through its full lifecycle, prints view visibility and the
 * loaded URL to standard output, and renders the window to a PNG. Results are printed, not
 * asserted, so the test fails only when launch, a lookup or the file write throws.
 */
package com.torlavio.idle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (see README): launches the app under Robolectric as the launcher does, prints which of
 * the layout's views show and the URL the game view loaded, and saves the screen to
 * target/screenshot.png. Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity is found from the manifest's launch intent, so no activity class
        // is named here.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // visible() attaches the window; without it, isShown would be false for every view.
        Activity activity = Robolectric.buildActivity(launcher, intent).create().start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        for (String name : new String[] {"wing_game_web", "wing_background_img", "wing_splash_img",
                "wing_loadbg", "wing_login_btn", "wing_loading_layout"}) {
            // Each name must exist as an id in the layout; a missing one gives a null view and the
            // loop throws.
            View view = activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
            System.out.println(name + (view.isShown() ? ": shows" : ": hidden"));
        }
        WebView game = activity.findViewById(R.id.wing_game_web);
        System.out.println("game view loaded: " + shadowOf(game).getLastLoadedUrl());

        View screen = activity.getWindow().getDecorView();
        // Measure and layout are forced to 1080 by 1920 so the bitmap below gets a known size;
        // NATIVE graphics mode makes the draw produce real pixels.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/screenshot.png");
    }
}
