/*
 * Checks both background choices end to end. Each button's click must store tipo_fondo, finish and
 * open its next screen. Adjust_Activity, opened afterwards with that stored type, must then show
 * the matching background. adjustBackgroundCentre builds it, waits for iv_foto to get a drawable
 * and samples the centre of its bitmap.
 */
package ralrovex.mynamelivewallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SelecBackgroundActivityTest extends AppHost {

    private String choose(int button) {
        SelecBackgroundActivity activity = Robolectric.buildActivity(SelecBackgroundActivity.class).setup().get();
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        return next(activity);
    }

    private static int adjustBackgroundCentre() throws Exception {
        ImageView background = Robolectric.buildActivity(Adjust_Activity.class).setup().get().findViewById(R.id.iv_foto);
        waitFor(() -> background.getDrawable() != null);
        Drawable drawable = background.getDrawable();
        // The drawable may be a plain BitmapDrawable or Glide's GlideBitmapDrawable; any other
        // type throws ClassCastException here.
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap()
                : ((GlideBitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void predefinedStoresTypeOneAndAdjustShowsTheBundledWallpaper() throws Exception {
        assertEquals(Predefinidos_Activity.class.getName(), choose(R.id.bt_predefinidos));
        assertEquals(1, prefs().getInt("tipo_fondo", 0));

        // pos_predef 4 picks the fifth bundled wallpaper, drawable wallpaper5.
        prefs().edit().putInt("pos_predef", 4).commit();
        Bitmap wallpaper5 = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.wallpaper5);
        // The pixel at (0, 0) of the bundled drawable is compared with the centre shown by
        // Adjust_Activity.
        assertEquals(wallpaper5.getPixel(0, 0), adjustBackgroundCentre());
    }

    @Test
    public void ownPhotoStoresTypeTwoAndAdjustShowsTempPng() throws Exception {
        assertEquals(TakeAPhoto_Activity.class.getName(), choose(R.id.bt_foto));
        assertEquals(2, prefs().getInt("tipo_fondo", 0));

        folder(R.string.carpetaTemp).mkdirs();
        // A solid 9×16 picture keeps every pixel 0xFF123456, whatever scaling is applied, so the
        // centre sample is exact.
        png(new File(folder(R.string.carpetaTemp), "Temp.png"), solid(9, 16, 0xFF123456));
        assertEquals(0xFF123456, adjustBackgroundCentre());
    }
}
