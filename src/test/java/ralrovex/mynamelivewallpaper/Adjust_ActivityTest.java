/*
 * Tests Adjust_Activity with a photo background. Setup writes a 90×160 Temp.png, a 40×20 text PNG
 * pointed to by ruta_texto, and tipo_fondo 2, then takes the first child of f_fotor as the text
 * view. Gestures go through AppHost.touch and the view's rendering is compared with drawn: one
 * finger, or two on one spot, must leave it unchanged, a spread must scale it and a twist turn it.
 * Done must save the text over the background into Temp.png and open the effects; cancel only
 * finishes.
 */
package ralrovex.mynamelivewallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class Adjust_ActivityTest extends AppHost {

    /**
     * Both colours are fully opaque, so a PNG round trip keeps them exact for equality checks.
     */
    private static final int TEXT = 0xFFFF0000;
    private static final int BACKGROUND = 0xFF0000FF;

    private Adjust_Activity activity;
    private View text;

    @Before
    public void photoAndText() throws Exception {
        File temp = folder(R.string.carpetaTemp);
        temp.mkdirs();
        png(new File(temp, "Temp.png"), solid(90, 160, BACKGROUND));
        File textPng = png(new File(temp, "TempText1.png"), solid(40, 20, TEXT));
        // tipo_fondo 2 makes Adjust_Activity take Temp.png as its background.
        prefs().edit().putInt("tipo_fondo", 2).putString("ruta_texto", textPng.getAbsolutePath()).commit();
        activity = Robolectric.buildActivity(Adjust_Activity.class).setup().get();
        text = ((FrameLayout) activity.findViewById(R.id.f_fotor)).getChildAt(0);
    }

    /** The first finger rests at 10, 10 while the second moves. */
    private void secondFingerFrom20x10To(float x, float y) {
        // Pointer 0 goes down first; each later event lists it first, so the second finger is
        // always pointer index 1.
        touch(text, MotionEvent.ACTION_DOWN, 10, 10);
        touch(text, MotionEvent.ACTION_POINTER_DOWN, 10, 10, 20, 10);
        touch(text, MotionEvent.ACTION_MOVE, 10, 10, x, y);
    }

    @Test
    public void oneFingerLeavesTheTextAsItIs() {
        Bitmap before = drawn(text);
        touch(text, MotionEvent.ACTION_DOWN, 10, 10);
        touch(text, MotionEvent.ACTION_MOVE, 60, 30);
        touch(text, MotionEvent.ACTION_UP, 60, 30);

        assertTrue(drawn(text).sameAs(before));
    }

    @Test
    public void twoFingersOnOneSpotLeaveTheTextAsItIs() {
        Bitmap before = drawn(text);
        touch(text, MotionEvent.ACTION_DOWN, 10, 10);
        // Both fingers on one spot give a zero-length vector, from which no scale or angle can be
        // taken; the rendering must stay the same.
        touch(text, MotionEvent.ACTION_POINTER_DOWN, 10, 10, 10, 10);

        assertTrue(drawn(text).sameAs(before));
    }

    @Test
    public void twoFingersSpreadingApartScaleTheTextUp() {
        // (100, 50) lies outside the unscaled 40×20 text, so it is empty before the gesture.
        assertEquals(0, drawn(text).getPixel(100, 50));
        // The finger gap grows from 10 (10 to 20) to 30 (10 to 40), a threefold spread, which must
        // cover (100, 50) while (125, 65) stays outside.
        secondFingerFrom20x10To(40, 10);

        Bitmap drawn = drawn(text);
        assertEquals(TEXT, drawn.getPixel(100, 50));
        assertEquals(0, drawn.getPixel(125, 65));
    }

    @Test
    public void twoFingersTurningTurnTheText() {
        assertEquals(0, drawn(text).getPixel(21, 28));
        // The vector from the first finger turns from (10, 0) to (7.071, 7.071): same length 10
        // and 45 degrees round, so a pure rotation.
        secondFingerFrom20x10To(17.071f, 17.071f);

        Bitmap drawn = drawn(text);
        assertEquals(TEXT, drawn.getPixel(21, 28));
        // (35, 5) was inside the unturned 40×20 text and must be empty now; (21, 28), below it
        // before, must now be covered.
        assertEquals(0, drawn.getPixel(35, 5));
    }

    @Test
    public void doneSavesTextOverBackgroundToTempPngAndOpensTheEffects() {
        activity.findViewById(R.id.iv_done).performClick();
        // Draining the main looper lets posted save work finish before the file is read.
        idle();

        Bitmap saved = BitmapFactory.decodeFile(new File(folder(R.string.carpetaTemp), "Temp.png").getAbsolutePath());
        // The text sits at the top-left of the saved image and the background shows at the
        // opposite corner.
        assertEquals(TEXT, saved.getPixel(5, 5));
        assertEquals(BACKGROUND, saved.getPixel(saved.getWidth() - 5, saved.getHeight() - 5));
        assertEquals(Effect_Activity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelGoesBack() {
        activity.findViewById(R.id.iv_cancel).performClick();

        assertTrue(activity.isFinishing());
        // null means nothing was started: cancel only finishes.
        assertNull(next(activity));
    }
}
