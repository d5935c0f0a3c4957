/*
 * Drives TakeAPhoto_Activity through both picture sources. withApp registers a handler for the
 * camera or gallery action and opens the screen. The test clicks a source and puts in place what
 * that app would return, then answerAndCrop feeds the result back, runs CropImageActivity on the
 * crop request and returns its result to the screen. Temp.png must end up as exactly the centred
 * 9:16 cut, and Adjust_Activity must open. With no handler registered, each button only shows a
 * toast.
 */
package ralrovex.mynamelivewallpaper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TakeAPhoto_ActivityTest extends AppHost {

    private static final int CENTRE = 0xFF00FF00;
    private static final int EDGE = 0xFFFF00FF;

    private TakeAPhoto_Activity activity;

    /** The device's media store: its scan of a file hands back a URI for that file. */
    public static class MediaStoreHost extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // This and the remaining operations answer with nothing: no cursor, type, inserted URI
            // or changed rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Registers an app that answers the action, and opens the screen. */
    private void withApp(String action, String type) throws Exception {
        ComponentName app = new ComponentName("com.example.app", "com.example.app.Main");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registering the component with the shadow package manager lets queries for the action
        // resolve to it.
        packageManager.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity intents carry CATEGORY_DEFAULT, so without it the filter would never
        // match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) filter.addDataType(type);
        packageManager.addIntentFilterForActivity(app, filter);
        // The temp folder must exist before the crop result is saved into it.
        folder(R.string.carpetaTemp).mkdirs();
        activity = Robolectric.buildActivity(TakeAPhoto_Activity.class).setup().get();
    }

    /** A picture whose centred 9:16 region is CENTRE and the rest EDGE. */
    private static Bitmap picture(int width, int height, int cutWidth, int cutHeight) {
        Bitmap picture = solid(width, height, EDGE);
        // For picture(320, 90, 50, 90), x runs 135 to 184 over all rows; for picture(90, 320, 90,
        // 160), all columns and y 80 to 239.
        for (int x = (width - cutWidth) / 2; x < (width + cutWidth) / 2; x++) {
            for (int y = (height - cutHeight) / 2; y < (height + cutHeight) / 2; y++) {
                picture.setPixel(x, y, CENTRE);
            }
        }
        return picture;
    }

    /** The chooser's result goes through the crop; Temp.png must be the centred cut. */
    private void answerAndCrop(Intent chooser, Intent data, int cutWidth, int cutHeight) {
        ShadowActivity shadow = shadowOf(activity);
        // The chooser's result goes to the screen's onActivityResult, which must answer by
        // starting the crop for a result.
        shadow.receiveResult(chooser, Activity.RESULT_OK, data);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // Only create() runs on the cropper; its result code and intent are then taken from its
        // shadow and handed back as the crop's result.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Draining the looper lets the save of Temp.png finish before it is read.
        idle();

        Bitmap temp = BitmapFactory.decodeFile(new File(folder(R.string.carpetaTemp), "Temp.png").getAbsolutePath());
        assertEquals(cutWidth, temp.getWidth());
        assertEquals(cutHeight, temp.getHeight());
        // Both corners of the cut being CENTRE shows no EDGE pixel crossed into the crop.
        assertEquals(CENTRE, temp.getPixel(0, 0));
        assertEquals(CENTRE, temp.getPixel(cutWidth - 1, cutHeight - 1));
        assertEquals(Adjust_Activity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraPhotoIsCroppedToTempPngAndAdjustOpens() throws Exception {
        withApp(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // The provider is installed under MediaStore.AUTHORITY, so media store calls in this test
        // reach MediaStoreHost.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        activity.findViewById(R.id.iv_camera).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The chooser carries the camera intent in EXTRA_INTENT, and that intent must name the one
        // registered handler.
        Intent camera = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.app.Main", camera.getComponent().getClassName());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo to EXTRA_OUTPUT itself, as the camera app would: 320×90 with a
        // 50×90 centre, since a 90-high 9:16 cut is 50 wide.
        png(new File(output.getPath()), picture(320, 90, 50, 90));
        // A camera given EXTRA_OUTPUT returns no data, hence null.
        answerAndCrop(chooser, null, 50, 90);
    }

    @Test
    public void galleryPictureIsCroppedToTempPngAndAdjustOpens() throws Exception {
        withApp(Intent.ACTION_GET_CONTENT, "image/*");
        activity.findViewById(R.id.iv_galerida).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picked = png(new File(activity.getCacheDir(), "picked.png"), picture(90, 320, 90, 160));
        // The picked file comes back as a file URI in the data; a 90-wide 9:16 cut is 160 high.
        answerAndCrop(chooser, new Intent().setData(Uri.fromFile(picked)), 90, 160);
    }

    @Test
    public void withNoCameraOrGalleryAppTheUserIsToldAndStaysHere() {
        // No handler is registered in this test, so neither action resolves.
        activity = Robolectric.buildActivity(TakeAPhoto_Activity.class).setup().get();
        activity.findViewById(R.id.iv_camera).performClick();
        assertEquals("No camera app found", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.iv_galerida).performClick();
        assertEquals("No gallery app found", ShadowToast.getTextOfLatestToast());

        // Nothing was started for a result, and the screen stays open.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());
    }
}
