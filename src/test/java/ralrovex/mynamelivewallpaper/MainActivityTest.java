/*
 * Tests MainActivity's start-up. A normal launch must store the screen size in the private
 * preferencias file and create the temp folder, with a .nomedia file, and the save folder; its
 * start button must open the menu and finish. Launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT, it
 * must finish at once without storing anything.
 */
package ralrovex.mynamelivewallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppHost {

    @Test
    public void startStoresScreenSizeMakesFoldersAndOpensMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Mode 0 is MODE_PRIVATE; PreviewFromGallery_Activity later copies these sizes into w and
        // h.
        SharedPreferences sp = activity.getSharedPreferences("preferencias", 0);
        assertEquals(metrics.widthPixels, sp.getInt("ancho_pantalla", 0));
        assertEquals(metrics.heightPixels, sp.getInt("alto_pantalla", 0));
        // A .nomedia file keeps Android's media scanner from indexing the temp images.
        assertTrue(new File(folder(R.string.carpetaTemp), ".nomedia").isFile());
        assertTrue(folder(R.string.carpetaSave).isDirectory());

        activity.findViewById(R.id.iv_start).performClick();
        assertEquals(MenuActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void broughtToFrontAgainOnlyFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Only create() runs, so the checks see what onCreate alone did.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
        // alto_pantalla being absent shows onCreate stopped before storing the screen size.
        assertFalse(activity.getSharedPreferences("preferencias", 0).contains("alto_pantalla"));
    }
}
