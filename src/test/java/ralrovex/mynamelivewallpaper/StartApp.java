/*
 * Starts the app without checking anything: it resolves the package's launch intent as the home
 * screen does, sets up MainActivity with it, renders the window's decor view into a bitmap and
 * writes that as a PNG. It does not extend AppHost, so the storage and AsyncTask setup there is
 * not applied.
 */
package ralrovex.mynamelivewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app on Robolectric, its host here, as the launcher does, and saves the screen it
 * shows to target/start-screen.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the activity declared for MAIN and LAUNCHER; with none it is null and the
        // getComponent call below throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // MainActivity is named explicitly; the launch intent is passed so the activity sees what
        // a launcher start gives it.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        // setup() has already laid out the decor view, so its size is nonzero.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, so target must already exist
        // there.
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launch.getComponent().getClassName() + "; its screen is in target/start-screen.png");
    }
}
