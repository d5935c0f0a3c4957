/*
 * Tests TextEditActivity under Robolectric: text goes into et_text, its controls are clicked, and
 * the bitmap at the path the activity stores under ruta_texto is read back. Each save is judged by
 * counting exact palette-colour pixels and by Bitmap.sameAs against an earlier save. Each type()
 * call sets up a new activity, so one test can compare two runs.
 */
package ralrovex.mynamelivewallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TextEditActivityTest extends AppHost {

    /**
     * The opaque ARGB colour the tests expect from touching the palette at (10, 10). It shows up
     * in a save only once iv_ok has committed it.
     */
    private static final int PALETTE = 0xFFE53935;

    private TextEditActivity activity;

    private void type(String text) {
        folder(R.string.carpetaTemp).mkdirs();
        // setup() takes the activity through create, start and resume, so the text is set on a
        // shown screen. The field is replaced on each call.
        activity = Robolectric.buildActivity(TextEditActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_text)).setText(text);
        idle();
    }

    private void pickPaletteColour() {
        // Tapping the sample opens the colour panel. The down and up at (10, 10) only choose a
        // colour, which stays pending until iv_ok, as the back test shows.
        activity.findViewById(R.id.iv_muestra).performClick();
        idle();
        View palette = activity.findViewById(R.id.iv_paleta);
        touch(palette, MotionEvent.ACTION_DOWN, 10, 10);
        touch(palette, MotionEvent.ACTION_UP, 10, 10);
    }

    private Bitmap done() {
        activity.findViewById(R.id.iv_done).performClick();
        idle();
        return BitmapFactory.decodeFile(prefs().getString("ruta_texto", null));
    }

    /**
     * Counts exact ARGB matches only, so blended edge pixels in other shades are left out.
     */
    private static int count(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) count++;
            }
        }
        return count;
    }

    @Test
    public void doneSavesTheTextInTheChosenFontAndCommittedColour() {
        type("Ana");
        Bitmap firstFont = done();

        // The second run uses the same text, the spinner's entry 1 and a committed palette pick.
        type("Ana");
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        idle();
        pickPaletteColour();
        activity.findViewById(R.id.iv_ok).performClick();
        Bitmap saved = done();

        assertEquals(View.GONE, activity.findViewById(R.id.ly_color).getVisibility());
        assertTrue(count(saved, PALETTE) > 0);
        // The first save has no palette pixel, so the palette pixels in the second came from the
        // committed pick.
        assertEquals(0, count(firstFont, PALETTE));
        assertFalse(saved.sameAs(firstFont));
        assertEquals(SelecBackgroundActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneSavesTheTextAsItWasWhenTapped() {
        type("Ana");
        Bitmap tapped = done();

        type("Ana");
        List<Runnable> background = new ArrayList<>();
        // The save's background work is queued in this list instead of run. That lets the text
        // change to Bob between the tap and the save.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        activity.findViewById(R.id.iv_done).performClick();
        ((EditText) activity.findViewById(R.id.et_text)).setText("Bob");
        background.forEach(Runnable::run);
        idle();

        // The file must match the first save of Ana, so the text is captured when done is tapped.
        assertTrue(BitmapFactory.decodeFile(prefs().getString("ruta_texto", null)).sameAs(tapped));
    }

    @Test
    public void textIsCutAtSixtyCharacters() {
        // Seventy digits are typed and sixty kept, since setText passes through the field's input
        // filters.
        type("0123456789012345678901234567890123456789012345678901234567890123456789");
        assertEquals(60, ((EditText) activity.findViewById(R.id.et_text)).length());
    }

    @Test
    public void doneWithNoTextShowsToastAndSavesNothing() {
        type("");
        activity.findViewById(R.id.iv_done).performClick();
        idle();

        assertEquals("You must enter text", ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString("ruta_texto", null));
        assertNull(next(activity));
    }

    @Test
    public void backWithThePaletteOpenDropsThePendingColour() {
        type("Ana");
        pickPaletteColour();
        activity.onBackPressed();

        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.ly_color).getVisibility());
        // The dropped pick never reaches the save, which holds no palette pixel.
        assertEquals(0, count(done(), PALETTE));
    }
}
