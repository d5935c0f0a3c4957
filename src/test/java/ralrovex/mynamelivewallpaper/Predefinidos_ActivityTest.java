/*
 * Checks that the bundled-background grid shows 12 tiles, and that tapping the fourth stores its
 * zero-based position 3 as pos_predef, opens Adjust_Activity and finishes.
 */
package ralrovex.mynamelivewallpaper;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class Predefinidos_ActivityTest extends AppHost {

    @Test
    public void twelveTilesAndATapPicksOne() {
        Predefinidos_Activity activity = Robolectric.buildActivity(Predefinidos_Activity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv);
        assertEquals(12, grid.getAdapter().getItemCount());

        grid.findViewHolderForAdapterPosition(3).itemView.performClick();

        // SelecBackgroundActivityTest relies on the same zero-based numbering, with pos_predef 4
        // showing wallpaper5.
        assertEquals(3, prefs().getInt("pos_predef", -1));
        assertEquals(Adjust_Activity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }
}
