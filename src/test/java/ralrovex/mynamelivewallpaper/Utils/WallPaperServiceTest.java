/*
 * Tests WallPaperService's engine, which plays the GIF at the path stored under wallpaper, by
 * handing it a holder over a 40x40 bitmap and reading pixels. Opposite corners in the first
 * frame's colour show the picture fills the screen. The REFRESH broadcast must make the engine
 * load a newly stored path.
 */
package ralrovex.mynamelivewallpaper.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ralrovex.mynamelivewallpaper.AppHost;

import static org.junit.Assert.assertEquals;

public class WallPaperServiceTest extends AppHost {

    /**
     * Sized to match the w and h preferences written in showEngine.
     */
    private final Bitmap screen = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);

    /** An engine as the system makes it, shown on the screen bitmap. */
    private WallpaperService.Engine showEngine() {
        prefs().edit().putInt("w", 40).putInt("h", 40).commit();
        // Unlike the LiveWallpaperService test, the engine comes from onCreateEngine and the
        // holder is passed straight to onCreate.
        WallpaperService.Engine engine = Robolectric.setupService(WallPaperService.class).onCreateEngine();
        engine.onCreate(holderOver(screen));
        engine.onVisibilityChanged(true);
        idle();
        return engine;
    }

    @Test
    public void playsTheGifStretchedToTheScreenAndReloadsOnTheBroadcast() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // Made from two colours, red then blue. Right after start the screen shows red.
        File first = gif(new File(cache, "first.gif"), 0xFFFF0000, 0xFF0000FF);
        prefs().edit().putString("wallpaper", first.getAbsolutePath()).commit();
        showEngine();
        assertEquals(0xFFFF0000, screen.getPixel(0, 0));
        assertEquals(0xFFFF0000, screen.getPixel(39, 39));

        File second = gif(new File(cache, "second.gif"), 0xFF00FF00);
        prefs().edit().putString("wallpaper", second.getAbsolutePath()).commit();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.write.name.live.wallpaper.hd.REFRESH"));
        idle();
        idleFor(20);
        assertEquals(0xFF00FF00, screen.getPixel(0, 0));
        assertEquals(0xFF00FF00, screen.getPixel(39, 39));
    }

    @Test
    public void withNoWallpaperSavedYetTheSurfaceIsLeftFreeForTheOneSavedLater() throws Exception {
        // The engine starts with no wallpaper stored. The path saved after that must be drawn once
        // the engine is hidden and shown again.
        WallpaperService.Engine engine = showEngine();

        File saved = gif(new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.gif"), 0xFFFF0000);
        prefs().edit().putString("wallpaper", saved.getAbsolutePath()).commit();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.write.name.live.wallpaper.hd.REFRESH"));
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        idle();
        assertEquals(0xFFFF0000, screen.getPixel(0, 0));
    }
}
