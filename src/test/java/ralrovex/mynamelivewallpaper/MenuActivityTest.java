/*
 * Tests MenuActivity. The create button must open the text screen and finish. A GIF saved while
 * the menu is up must appear once a pause and resume rebuild the grid; a tap on its tile must
 * store its path under foto, set fromGallery, open the preview and finish the menu.
 */
package ralrovex.mynamelivewallpaper;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuActivityTest extends AppHost {

    @Test
    public void createOpensTheTextScreen() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();

        activity.findViewById(R.id.bt_create).performClick();

        assertEquals(TextEditActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedGifShowsWhenTheMenuShowsAgainAndItsTapOpensThePreview() throws Exception {
        // setup() runs through onResume, so the grid already holds its first listing.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.rv);
        // The save folder does not exist yet, so listFiles gives null and the grid is empty.
        assertEquals(0, grid.getAdapter().getItemCount());

        File saved = folder(R.string.carpetaSave);
        saved.mkdirs();
        File gif = new File(saved, "ChristmasLive1-2.gif");
        // An empty file is enough, since the listing only looks at names.
        assertTrue(gif.createNewFile());
        // The PNG beside the GIF must not be listed; the count of 1 below checks the .gif filter.
        png(new File(saved, "ChristmasLive1-2.png"), solid(9, 16, 0xFF00FF00));
        // Resuming runs the gallery listing again; draining the looper lets the RecyclerView lay
        // out so a view holder exists at position 0.
        controller.pause().resume();
        idle();

        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(gif.getAbsolutePath(), prefs().getString("foto", null));
        assertTrue(prefs().getBoolean("fromGallery", false));
        assertEquals(PreviewFromGallery_Activity.class.getName(), next(controller.get()));
        assertTrue(controller.get().isFinishing());
    }
}
