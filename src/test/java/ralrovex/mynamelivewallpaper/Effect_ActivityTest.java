/*
 * Runs Effect_Activity end to end. For each of the three effect buttons, a fresh screen over a
 * solid Temp.png is clicked and the main looper drained. The saved GIF's path is then read from
 * foto, and its name, the PNG beside it and the opening of the preview are checked. The GIF itself
 * is decoded to check frame count and screen size, and that every frame keeps the background at a
 * corner and shows the effect's colour somewhere in its centre column. A second test clicks an
 * effect with no Temp.png written and expects a return to the text screen.
 */
package ralrovex.mynamelivewallpaper;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.bumptech.glide.gifdecoder.GifDecoder;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import ralrovex.mynamelivewallpaper.host.ShadowMovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class Effect_ActivityTest extends AppHost {

    private static final int BACKGROUND = 0xFF2040A0;

    private static boolean near(int color, int expected) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Each of the four 8-bit channels may differ by up to 24, allowing for GIF palette
            // shifts: 0xFF2040A0 against 0xFF2248A0 differs by 2 and 8 and passes.
            if (Math.abs((color >>> shift & 0xFF) - (expected >>> shift & 0xFF)) > 24) return false;
        }
        return true;
    }

    @Test
    public void eachEffectSavesItsAnimatedGifAndPngThenOpensThePreview() throws Exception {
        folder(R.string.carpetaTemp).mkdirs();
        folder(R.string.carpetaSave).mkdirs();
        png(new File(folder(R.string.carpetaTemp), "Temp.png"), solid(90, 160, BACKGROUND));
        int[] buttons = {R.id.iv_efecto1, R.id.iv_efecto2, R.id.iv_efecto3};
        // Expected frame counts and colours for effects 1, 2 and 3, in button order.
        int[] frameCounts = {5, 9, 14};
        int[] colours = {0xFFFFFFFF, 0xFFFFD600, 0xFF00E5FF};

        for (int effect = 1; effect <= 3; effect++) {
            Effect_Activity activity = Robolectric.buildActivity(Effect_Activity.class).setup().get();
            activity.findViewById(buttons[effect - 1]).performClick();
            idle();

            File gif = new File(prefs().getString("foto", null));
            // The name must be ChristmasLive, digits, a dash and the effect number, as
            // doSetWallpaper parses it later.
            assertTrue(gif.getName().matches("ChristmasLive\\d+-" + effect + "\\.gif"));
            // The still PNG is the same path with .gif replaced by .png.
            assertTrue(new File(gif.getPath().replace(".gif", ".png")).isFile());
            assertEquals(PreviewFromGallery_Activity.class.getName(), next(activity));

            DisplayMetrics screen = activity.getResources().getDisplayMetrics();
            // The GIF's bytes are decoded into a Glide GifDecoder, which starts before the first
            // frame; hence advance before each getNextFrame below.
            GifDecoder decoder = ShadowMovie.decoder(Files.readAllBytes(gif.toPath()));
            assertEquals(frameCounts[effect - 1], decoder.getFrameCount());
            // The GIF is sized to the full screen in display metrics.
            assertEquals(screen.widthPixels, decoder.getWidth());
            assertEquals(screen.heightPixels, decoder.getHeight());
            for (int i = 0; i < decoder.getFrameCount(); i++) {
                decoder.advance();
                Bitmap frame = decoder.getNextFrame();
                assertTrue(near(frame.getPixel(0, 0), BACKGROUND));
                boolean effectShown = false;
                for (int y = 0; y < frame.getHeight() && !effectShown; y++) {
                    // Scans the centre column from the top and stops at the first pixel near the
                    // effect colour.
                    effectShown = near(frame.getPixel(frame.getWidth() / 2, y), colours[effect - 1]);
                }
                assertTrue("frame " + i + " of effect " + effect, effectShown);
            }
        }
    }

    @Test
    public void withNoTempPngAnEffectGoesBackToTheText() {
        // Nothing is written to carpetaTemp in this test.
        Effect_Activity activity = Robolectric.buildActivity(Effect_Activity.class).setup().get();
        activity.findViewById(R.id.iv_efecto2).performClick();

        assertEquals(TextEditActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }
}
