/*
 * Base for the Robolectric tests of the app. JUnit runs this @Before ahead of each subclass's own,
 * so external storage is mounted and paused AsyncTasks run inline before any test writes files or
 * opens a screen. The static helpers make the files the screens read, drain the main looper,
 * report which activity a screen started, render a view, build multi-touch events and fake a
 * wallpaper surface; tests combine them to act for the user and then inspect what the app wrote or
 * started.
 */
package ralrovex.mynamelivewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.waynejo.androidndkgif.GifEncoder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: mounted storage, background tasks run in place, and helpers
 * that stand where a user, another app or the system would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    @Before
    public void host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each AsyncTask's background work runs on the calling thread, while its results are still
        // posted to the main looper and appear after idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static SharedPreferences prefs() {
        // The same default preferences the activities open through PreferenceManager.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The folder named by carpetaSave or carpetaTemp. */
    public static File folder(int name) {
        // Built by the same concatenation as the app code, so test and app reach the same path.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + RuntimeEnvironment.getApplication().getString(name));
    }

    public static File png(File file, Bitmap bitmap) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A GIF of 10 by 10 frames, one solid colour and 100 ms each. */
    public static File gif(File file, int... colours) throws Exception {
        GifEncoder encoder = new GifEncoder();
        // The encoder is fixed at 10×10, matching the solid frames drawn below.
        encoder.init(10, 10, file.getAbsolutePath(), GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST);
        for (int colour : colours) {
            encoder.encodeFrame(solid(10, 10, colour), 100);
        }
        encoder.close();
        return file;
    }

    public static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets Glide's own threads finish, as a device's would. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; on timeout it returns quietly and the
        // caller's next assertion fails. Each round drains the main looper so results Glide posts
        // there get delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    public static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call reports the next
        // started activity, or null once none are left.
        return next == null ? null : next.getComponent().getClassName();
    }

    public static Bitmap drawn(View view) {
        // The view must already be laid out; a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A finger for each x, y pair, the action's pointer being the last. */
    public static void touch(View view, int action, float... xy) {
        // Integer division ignores an odd trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids run 0 to count-1 in list order, so each pointer's id equals its index.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // Pointer actions carry the acting pointer's index in their upper bits; with two pairs
            // that is index 1 shifted by ACTION_POINTER_INDEX_SHIFT.
            action |= (count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        // Times, meta and button state, device, edge flags, source and flags are all 0, with
        // precision 1; the event goes straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The surface a wallpaper engine draws on, over a bitmap; like a device's, it can't be locked twice. */
    public static SurfaceHolder holderOver(Bitmap screen) {
        Canvas canvas = new Canvas(screen);
        AtomicBoolean locked = new AtomicBoolean();
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> {
                    // Unlocking clears the flag, so a lock, unlock, lock sequence works.
                    if (method.getName().equals("unlockCanvasAndPost")) locked.set(false);
                    if (!method.getName().equals("lockCanvas")) return null;
                    // Every lock hands back the same canvas, so drawings pile up in the given
                    // bitmap; a second lock without unlocking throws.
                    if (locked.getAndSet(true)) throw new IllegalStateException("Surface was already locked");
                    return canvas;
                });
    }
}
