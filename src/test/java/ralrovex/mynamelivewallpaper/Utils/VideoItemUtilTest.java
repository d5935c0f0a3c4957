/*
 * Checks VideoItemUtil's unlock record, with a created Predefinidos_Activity as context. wall3
 * reads as locked until setItemUnlocked marks it, and marking it leaves wall4 locked.
 */
package ralrovex.mynamelivewallpaper.Utils;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import ralrovex.mynamelivewallpaper.AppHost;
import ralrovex.mynamelivewallpaper.Predefinidos_Activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VideoItemUtilTest extends AppHost {

    @Test
    public void anItemIsLockedUntilMarkedUnlocked() {
        Activity activity = Robolectric.buildActivity(Predefinidos_Activity.class).create().get();
        assertFalse(VideoItemUtil.isItemUnlock(activity, "wall3"));

        VideoItemUtil.setItemUnlocked(activity, "wall3");

        assertTrue(VideoItemUtil.isItemUnlock(activity, "wall3"));
        assertFalse(VideoItemUtil.isItemUnlock(activity, "wall4"));
    }
}
