/*
 * Runs an animated live wallpaper. Each engine paints a photo whose path is stored in preferences,
 * or a bundled image if that path cannot be decoded, and draws over it a looping sequence of
 * effect frames chosen by a stored effect number. loadItems reads the settings from default shared
 * preferences when the engine is built and again whenever the refresh broadcast arrives. Drawing
 * is a self-rescheduling handler task: visibility changes start or stop it, draw paints one frame
 * and posts the next after the effect's delay, and getEffect returns the frame for the current
 * position, decoding and caching each frame the first time it is needed.
 */
package ralrovex.mynamelivewallpaper.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import ralrovex.mynamelivewallpaper.R;

/**
 * The service holds no wallpaper state of its own; each call to onCreateEngine builds a new
 * engine, which loads its own settings and bitmaps.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        return new MyWallpaperEngine();
    }

    /**
     * Each engine owns its frame cache, its animation position and its draw schedule, so several
     * engines can run at once without sharing bitmaps.
     */
    class MyWallpaperEngine extends Engine {

        public Bitmap effect;
        public Bitmap wallpaper;

        /**
         * The handler is bound to the looper of the thread that constructs the engine, and every
         * scheduled frame runs there.
         */
        private final Handler handler = new Handler();
        /**
         * One shared Runnable instance lets removeCallbacks cancel exactly the pending frame that
         * draw or onVisibilityChanged posted.
         */
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        /**
         * This starts true, but frames only begin once onVisibilityChanged posts the first draw;
         * onSurfaceDestroyed and onVisibilityChanged keep it in step with the surface.
         */
        private boolean visible = true;

        String ruta_foto;
        /**
         * delay is the pause in milliseconds between frames, pos is the 1-based index of the next
         * effect frame, eff selects the effect sequence, and w and h are the size every frame and
         * the photo are scaled to.
         */
        int delay, pos, eff, w, h;

        BroadcastReceiver receiver;

        /**
         * Each slot caches the scaled frame for one index, no matter which effect is active.
         * Effect 1 fills slots 1 to 5, effect 2 slots 1 to 9, and any other effect slots 1 to 14.
         * Because the slots are shared between effects, they must be cleared whenever the effect
         * changes.
         */
        Bitmap bmp_e1, bmp_e2, bmp_e3, bmp_e4, bmp_e5, bmp_e6, bmp_e7, bmp_e8, bmp_e9, bmp_e10, bmp_e11, bmp_e12, bmp_e13, bmp_e14;

        MyWallpaperEngine() {

            // Settings and the first bitmaps are loaded before onCreate, so draw has a wallpaper
            // bitmap from the very first frame.
            loadItems();

        }

        /**
         * Rereads every setting and rebuilds the state that depends on them: the effect number and
         * its frame delay, the photo scaled to w by h, a restart at frame 1, and an empty frame
         * cache. It runs at construction and again on each refresh broadcast.
         */
        private void loadItems() {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this);
            // Any stored value other than 1 or 2 falls through to the third branch below, so eff 7
            // behaves like effect 3, with 14 frames at 100 ms.
            eff = prefs.getInt("eff", 1);
            ruta_foto = prefs.getString("foto_old", "");
            // w and h must be positive because createScaledBitmap rejects a zero or negative size;
            // the default of 1 gives a 1 by 1 image when nothing has been stored.
            w = prefs.getInt("w", 1);
            h = prefs.getInt("h", 1);

            if (eff == 1) {
                effect = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef1_1), w, h, false);
                // Effect 1 runs slower than the others. Five frames at 150 ms give a cycle of
                // about 750 ms plus drawing time, while effect 2 takes about 900 ms for 9 frames
                // at 100 ms.
                delay = 150;
            }

            else if (eff == 2) {
                effect = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef2_1), w, h, false);
                delay = 100;
            }

            else {
                effect = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef3_1), w, h, false);
                delay = 100;
            }

            try {
                // decodeFile returns null for a path it cannot read or decode, and scaling that
                // null throws the NullPointerException caught below.
                wallpaper = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(ruta_foto), w, h, false);
            } catch (NullPointerException e) {
                // The fallback image is drawn at its own resource size and is not scaled to w by
                // h, so it may not cover the whole surface.
                wallpaper = BitmapFactory.decodeResource(getResources(), R.drawable.wallpaper1);
            }

            // Restarting at frame 1 and emptying the cache matters on a refresh. Otherwise the new
            // effect could start mid-sequence and show frames cached from the old effect, since
            // the slots are shared.
            pos = 1;
            setBitmapNulls();

        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // Only broadcasts carrying exactly this action string trigger a reload.
            IntentFilter filter = new IntentFilter("com.write.name.live.wallpaper.hd.REFRESH");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The reload changes fields that the running draw loop reads. A new delay
                    // takes effect from the next postDelayed, and a new effect starts at its first
                    // frame on the next draw.
                    loadItems();
                }
            };
            // Registered here and unregistered in onDestroy, so the receiver lives as long as the
            // engine, however often its surface is made again.
            registerReceiver(receiver, filter);
        }

        @Override
        public void onVisibilityChanged(boolean visible_changed) {
            // The flag is stored before posting so that draw sees the current value when it
            // decides whether to schedule the following frame.
            visible = visible_changed;
            if (visible) {
                // post draws a frame at once when the wallpaper becomes visible, instead of
                // waiting one delay.
                handler.post(drawRunner);
            } else {
                // While hidden, the pending frame is cancelled and nothing is rescheduled, so no
                // frames are drawn until the next visible change.
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing the flag stops a draw that is already in progress from posting another
            // frame onto a surface that no longer exists.
            visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Pairs with the registration in onCreate.
            unregisterReceiver(receiver);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            // Every offset change draws at once and also advances pos, so scrolling across home
            // screens speeds up the animation for as long as it lasts.
            draw();
        }

        @SuppressWarnings("ConstantConditions")
        void draw() {
            // c is declared outside the try so the catch block can still post a canvas that was
            // locked before the failure.
            Canvas c = null;
            SurfaceHolder holder = getSurfaceHolder();
            try {
                // lockCanvas returns null when the surface is not ready. In that case nothing is
                // drawn and pos stays the same, but the next frame is still scheduled.
                c = holder.lockCanvas();

                if (c != null) {

                    // Filling with black first clears the previous frame wherever the photo does
                    // not cover the surface.
                    c.drawColor(Color.BLACK);

                    // The photo is drawn first at the origin so that the effect frame is painted
                    // on top of it.
                    c.drawBitmap(wallpaper, 0, 0, null);

                    final Bitmap efect = getEffect();
                    if (efect != null) {
                        c.drawBitmap(efect, 0, 0, null);
                    }
                    else {
                        // A null frame means decoding ran out of memory. Dropping every cached
                        // frame frees that memory for later decodes, and this tick shows only the
                        // photo.
                        setBitmapNulls();
                    }

                    // pos moves forward even when the frame was skipped. getEffect wraps it back
                    // to 1, so with effect 1, after frame 5 is drawn pos becomes 6 and the next
                    // call shows frame 1.
                    pos = pos + 1;
                }

                // The canvas is posted only after a successful lock, because posting a canvas that
                // was never locked is not allowed.
                if (c != null) holder.unlockCanvasAndPost(c);

                // draw is also called from onOffsetsChanged. Removing any pending run before
                // posting keeps at most one scheduled frame; without it, each offset change would
                // start an extra frame chain.
                handler.removeCallbacks(drawRunner);
                if (visible) {
                    // The loop continues only while visible, and each frame schedules the next one
                    // after the current effect's delay.
                    handler.postDelayed(drawRunner, delay);
                }
            } catch (Throwable e) {
                // On any failure the frame loop stops until the next visibility change
                if (c != null) holder.unlockCanvasAndPost(c);
            }
        }

        /**
         * Dropping the references lets the garbage collector reclaim the cached frames. getEffect
         * then decodes each frame again the first time its index comes up.
         */
        private void setBitmapNulls() {
            bmp_e1 = null;
            bmp_e2 = null;
            bmp_e3 = null;
            bmp_e4 = null;
            bmp_e5 = null;
            bmp_e6 = null;
            bmp_e7 = null;
            bmp_e8 = null;
            bmp_e9 = null;
            bmp_e10 = null;
            bmp_e11 = null;
            bmp_e12 = null;
            bmp_e13 = null;
            bmp_e14 = null;
        }

        /**
         * Returns the scaled frame for the current pos within the active effect, first wrapping
         * pos back to 1 once it passes that effect's frame count. A cached slot is returned
         * directly; an empty slot is decoded from its resource, scaled to w by h, stored and
         * returned. The result is null only if decoding or scaling ran out of memory.
         */
        private Bitmap getEffect() {

            Bitmap bit = null;

            if (eff == 1) {
                // Effect 1 has 5 frames, so pos 6 wraps to 1 before the switch runs.
                if (pos > 5) {
                    pos = 1;
                }
                switch (pos) {
                    case 1:
                        if (bmp_e1 != null)
                            bit = bmp_e1;
                        else {
                            try {
                                // The slot is assigned only after scaling succeeds. If memory runs
                                // out, the slot stays null, bit stays null, and draw then clears
                                // the whole cache.
                                bmp_e1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef1_1), w, h, false);
                                bit = bmp_e1;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 2:
                        if (bmp_e2 != null)
                            bit = bmp_e2;
                        else {
                            try {
                                bmp_e2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef1_2), w, h, false);
                                bit = bmp_e2;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 3:
                        if (bmp_e3 != null)
                            bit = bmp_e3;
                        else {
                            try {
                                bmp_e3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef1_3), w, h, false);
                                bit = bmp_e3;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 4:
                        if (bmp_e4 != null)
                            bit = bmp_e4;
                        else {
                            try {
                                bmp_e4 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef1_4), w, h, false);
                                bit = bmp_e4;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 5:
                        if (bmp_e5 != null) {
                            bit = bmp_e5;
                        } else {
                            try {
                                bmp_e5 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef1_5), w, h, false);
                                bit = bmp_e5;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    // Unlike the cached cases, this branch is not guarded against OutOfMemoryError
                    // and does not store its result.
                    default:
                        bit = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef1_1), w, h, false);
                        break;
                }
            }
            else if (eff == 2) {
                // Effect 2 has 9 frames. With pos at 10, this resets it to 1, so frames 1 to 9
                // repeat.
                if (pos > 9) {
                    pos = 1;
                }
                switch (pos) {
                    case 1:
                        if (bmp_e1 != null)
                            bit = bmp_e1;
                        else {
                            try {
                                bmp_e1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef2_1), w, h, false);
                                bit = bmp_e1;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 2:
                        if (bmp_e2 != null)
                            bit = bmp_e2;
                        else {
                            try {
                                bmp_e2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef2_2), w, h, false);
                                bit = bmp_e2;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 3:
                        if (bmp_e3 != null)
                            bit = bmp_e3;
                        else {
                            try {
                                bmp_e3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef2_3), w, h, false);
                                bit = bmp_e3;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 4:
                        if (bmp_e4 != null)
                            bit = bmp_e4;
                        else {
                            try {
                                bmp_e4 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef2_4), w, h, false);
                                bit = bmp_e4;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 5:
                        if (bmp_e5 != null)
                            bit = bmp_e5;
                        else {
                            try {
                                bmp_e5 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef2_5), w, h, false);
                                bit = bmp_e5;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 6:
                        if (bmp_e6 != null)
                            bit = bmp_e6;
                        else {
                            try {
                                bmp_e6 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef2_6), w, h, false);
                                bit = bmp_e6;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 7:
                        if (bmp_e7 != null)
                            bit = bmp_e7;
                        else {
                            try {
                                bmp_e7 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef2_7), w, h, false);
                                bit = bmp_e7;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 8:
                        if (bmp_e8 != null)
                            bit = bmp_e8;
                        else {
                            try {
                                bmp_e8 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef2_8), w, h, false);
                                bit = bmp_e8;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 9:
                        if (bmp_e9 != null)
                            bit = bmp_e9;
                        else {
                            try {
                                bmp_e9 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef2_9), w, h, false);
                                bit = bmp_e9;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    default:
                        bit = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef2_1), w, h, false);
                        break;
                }
            }

            else {
                // The last branch has 14 frames and uses every cache slot. For example, pos 15
                // resets to 1 here, and pos 14 loads its resource into the slot for index 14.
                if (pos > 14) {
                    pos = 1;
                }
                switch (pos) {
                    case 1:
                        if (bmp_e1 != null)
                            bit = bmp_e1;
                        else {
                            try {
                                bmp_e1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef3_1), w, h, false);
                                bit = bmp_e1;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 2:
                        if (bmp_e2 != null)
                            bit = bmp_e2;
                        else {
                            try {
                                bmp_e2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef3_2), w, h, false);
                                bit = bmp_e2;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 3:
                        if (bmp_e3 != null)
                            bit = bmp_e3;
                        else {
                            try {
                                bmp_e3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef3_3), w, h, false);
                                bit = bmp_e3;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 4:
                        if (bmp_e4 != null)
                            bit = bmp_e4;
                        else {
                            try {
                                bmp_e4 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef3_4), w, h, false);
                                bit = bmp_e4;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 5:
                        if (bmp_e5 != null)
                            bit = bmp_e5;
                        else {
                            try {
                                bmp_e5 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef3_5), w, h, false);
                                bit = bmp_e5;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 6:
                        if (bmp_e6 != null)
                            bit = bmp_e6;
                        else {
                            try {
                                bmp_e6 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef3_6), w, h, false);
                                bit = bmp_e6;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 7:
                        if (bmp_e7 != null)
                            bit = bmp_e7;
                        else {
                            try {
                                bmp_e7 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef3_7), w, h, false);
                                bit = bmp_e7;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 8:
                        if (bmp_e8 != null)
                            bit = bmp_e8;
                        else {
                            try {
                                bmp_e8 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef3_8), w, h, false);
                                bit = bmp_e8;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 9:
                        if (bmp_e9 != null)
                            bit = bmp_e9;
                        else {
                            try {
                                bmp_e9 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef3_9), w, h, false);
                                bit = bmp_e9;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 10:
                        if (bmp_e10 != null)
                            bit = bmp_e10;
                        else {
                            try {
                                bmp_e10 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef3_10), w, h, false);
                                bit = bmp_e10;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 11:
                        if (bmp_e11 != null)
                            bit = bmp_e11;
                        else {
                            try {
                                bmp_e11 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef3_11), w, h, false);
                                bit = bmp_e11;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 12:
                        if (bmp_e12 != null)
                            bit = bmp_e12;
                        else {
                            try {
                                bmp_e12 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef3_12), w, h, false);
                                bit = bmp_e12;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 13:
                        if (bmp_e13 != null)
                            bit = bmp_e13;
                        else {
                            try {
                                bmp_e13 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef3_13), w, h, false);
                                bit = bmp_e13;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    case 14:
                        if (bmp_e14 != null)
                            bit = bmp_e14;
                        else {
                            try {
                                bmp_e14 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef3_14), w, h, false);
                                bit = bmp_e14;
                            } catch (OutOfMemoryError oo) {
                            }
                        }
                        break;
                    default:
                        bit = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ef3_1), w, h, false);
                        break;
                }
            }

            // A null result tells draw to skip the overlay for this tick and to release the cached
            // frames.
            return bit;
        }



    }
}
