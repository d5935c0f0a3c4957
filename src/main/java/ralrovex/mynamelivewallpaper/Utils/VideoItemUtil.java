/*
 * Stores and reads per-key unlocked flags in the calling activity's private preferences. The
 * context must be an Activity, the URL string is the preference key, and keys never set read as
 * locked.
 */
package ralrovex.mynamelivewallpaper.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class VideoItemUtil {

    public static void setItemUnlocked(Context context, String videoUrl) {
        SharedPreferences sharedPref = ((Activity)context).getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(videoUrl, true);
        editor.apply();
    }

    public static boolean isItemUnlock(Context context, String videoUrl) {
        SharedPreferences sharedPref = ((Activity)context).getPreferences(Context.MODE_PRIVATE);
        return sharedPref.getBoolean(videoUrl, false);
    }
}
