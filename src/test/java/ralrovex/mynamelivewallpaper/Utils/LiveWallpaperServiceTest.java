/*
 * Tests LiveWallpaperService's engine by giving it a SurfaceHolder over a 90x160 bitmap and
 * reading pixels as the clock is advanced. Preferences written before the engine is made pick the
 * picture (foto_old), the effect (eff) and the size (w, h). The REFRESH broadcast makes a running
 * engine read them again.
 */
package ralrovex.mynamelivewallpaper.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ralrovex.mynamelivewallpaper.AppHost;
import ralrovex.mynamelivewallpaper.R;

import static org.junit.Assert.assertEquals;

public class LiveWallpaperServiceTest extends AppHost {

    /**
     * PICTURE fills the test picture. EFFECT1 and EFFECT2 are the colours found where the frames
     * of effects 1 and 2 are drawn.
     */
    private static final int PICTURE = 0xFF336699;
    private static final int EFFECT1 = 0xFFFFFFFF;
    private static final int EFFECT2 = 0xFFFFD600;

    private final Bitmap screen = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);

    /** An engine as the system makes it, drawing on the screen bitmap. */
    private LiveWallpaperService.MyWallpaperEngine showEngine(String picture, int effect) {
        prefs().edit().putString("foto_old", picture).putInt("eff", effect).putInt("w", 90).putInt("h", 160).commit();
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        SurfaceHolder holder = holderOver(screen);
        // The anonymous subclass returns the holder over screen from getSurfaceHolder, so what the
        // engine draws lands in the bitmap.
        LiveWallpaperService.MyWallpaperEngine engine = service.new MyWallpaperEngine() {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return holder;
            }
        };
        engine.onCreate(holder);
        engine.onVisibilityChanged(true);
        idle();
        return engine;
    }

    @Test
    public void drawsThePictureWithTheEffectFramesInALoopAndReloadsOnTheBroadcast() throws Exception {
        // The picture is one colour and 9x16, the screen's shape at a tenth of its size.
        File picture = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.png"), solid(9, 16, PICTURE));
        showEngine(picture.getAbsolutePath(), 2);
        assertEquals(PICTURE, screen.getPixel(5, 5));
        assertEquals(EFFECT2, screen.getPixel(45, 16));

        // The effect is at y 16 at start, y 32 after 100 ms and y 144 after 800 ms. It is back at
        // y 16 at 900 ms, so the loop restarts.
        idleFor(100);
        assertEquals(PICTURE, screen.getPixel(45, 16));
        assertEquals(EFFECT2, screen.getPixel(45, 32));

        idleFor(700);
        assertEquals(EFFECT2, screen.getPixel(45, 144));
        idleFor(100);
        assertEquals(EFFECT2, screen.getPixel(45, 16));

        // Effect 1 is stored and broadcast, and the engine then draws its colour at the top
        // position.
        prefs().edit().putInt("eff", 1).commit();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.write.name.live.wallpaper.hd.REFRESH"));
        idle();
        idleFor(100);
        assertEquals(EFFECT1, screen.getPixel(45, 16));
    }

    @Test
    public void withNoReadablePictureDrawsTheBundledWallpaper() {
        // With an empty path the bundled wallpaper1 resource is drawn. Only its pixel (0, 0) is
        // compared, with screen pixel (5, 5).
        showEngine("", 1);

        Bitmap wallpaper1 = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.wallpaper1);
        assertEquals(wallpaper1.getPixel(0, 0), screen.getPixel(5, 5));
        assertEquals(EFFECT1, screen.getPixel(45, 16));
    }

    @Test
    public void aSurfaceMadeAgainAndDestroyedAgainKeepsTheEngineReloading() {
        LiveWallpaperService.MyWallpaperEngine engine = showEngine("", 1);
        SurfaceHolder holder = engine.getSurfaceHolder();
        // After two destroy-and-create cycles of the surface, the broadcast must still reach the
        // engine.
        engine.onSurfaceDestroyed(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceDestroyed(holder);
        engine.onSurfaceCreated(holder);

        prefs().edit().putInt("eff", 2).commit();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.write.name.live.wallpaper.hd.REFRESH"));
        idle();
        engine.onVisibilityChanged(true);
        idle();
        assertEquals(EFFECT2, screen.getPixel(45, 16));
    }
}
