/*
 * Exercises PreviewFromGallery_Activity with a real two-frame GIF. The preview must load as a
 * Glide GifDrawable. The set button must write the wallpaper values, broadcast the refresh and
 * open the live wallpaper picker for LiveWallpaperService. Back must open the menu and finish.
 */
package ralrovex.mynamelivewallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ralrovex.mynamelivewallpaper.Utils.LiveWallpaperService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreviewFromGallery_ActivityTest extends AppHost {

    @Test
    public void showsTheSavedGifAndSetsItAsTheLiveWallpaper() throws Exception {
        File saved = folder(R.string.carpetaSave);
        saved.mkdirs();
        // The name ends in -3, which doSetWallpaper parses into eff 3.
        File gif = gif(new File(saved, "ChristmasLive7-3.gif"), 0xFFFF0000, 0xFF0000FF);
        prefs().edit().putString("foto", gif.getAbsolutePath()).putBoolean("fromGallery", true).commit();
        // The sizes go in the private preferencias file, where doSetWallpaper reads them before
        // copying them to w and h.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferencias", 0).edit()
                .putInt("ancho_pantalla", 90).putInt("alto_pantalla", 160).commit();

        PreviewFromGallery_Activity activity = Robolectric.buildActivity(PreviewFromGallery_Activity.class).setup().get();
        ImageView preview = activity.findViewById(R.id.iv_preview);
        // Glide decodes on its own threads, so the drawable is polled for rather than expected at
        // once.
        waitFor(() -> preview.getDrawable() != null);
        assertTrue(preview.getDrawable() instanceof GifDrawable);

        activity.findViewById(R.id.bt_set).performClick();
        assertEquals(gif.getAbsolutePath(), prefs().getString("wallpaper", null));
        // foto_old is the GIF path with its extension replaced by .png; that file need not exist.
        assertEquals(new File(saved, "ChristmasLive7-3.png").getAbsolutePath(), prefs().getString("foto_old", null));
        assertEquals(3, prefs().getInt("eff", 0));
        assertEquals(90, prefs().getInt("w", 0));
        assertEquals(160, prefs().getInt("h", 0));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.write.name.live.wallpaper.hd.REFRESH".equals(sent.getAction())));
        // The picker is the first activity started, since nothing else was opened before the
        // click.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(activity, LiveWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // onBackPressed is called directly; no key event is needed.
        activity.onBackPressed();
        assertEquals(MenuActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }
}
