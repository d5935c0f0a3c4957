/*
 * A live wallpaper that plays an animated image decoded as a Movie from a file path saved in the
 * default SharedPreferences, stretched to fill the surface. onCreateEngine reads the path and
 * passes the decoded movie to the engine. The engine registers a receiver that reloads the movie
 * when a refresh broadcast arrives. Visibility starts and stops a Handler loop in which each draw
 * posts the next one every 20 ms. onDestroy stops the loop and unregisters the receiver.
 */
package ralrovex.mynamelivewallpaper.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

public class WallPaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {

        SharedPreferences pre= PreferenceManager.getDefaultSharedPreferences(this);
        // Same keys and defaults as cargaMovie, so the first load and later reloads read the same
        // settings.
        String archi=pre.getString("wallpaper","");
        int w=pre.getInt("w",1);
        int h=pre.getInt("h",1);

        Movie mov=null;
        // mov can be null here; draw then throws and its catch block handles the failure.
        if(archi!=null) mov=Movie.decodeFile(archi);

        return new GIFWallpaperEngine(mov,w,h);
    }

    private class GIFWallpaperEngine extends Engine {

        private Movie movie;
        private boolean visible;
        private SurfaceHolder holder;
        private Handler handler;
        private int width, height;
        /**
         * Delay in milliseconds between frames, about 50 frames per second.
         */
        private final int frameDuration = 20;
        BroadcastReceiver receiver;

        public GIFWallpaperEngine(Movie mMov,int w,int h) {
            movie=mMov;
            handler = new Handler();
            width=w;
            height=h;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            holder = surfaceHolder;

            // The receiver reacts only to broadcasts that carry exactly this action.
            IntentFilter intentFilter=new IntentFilter("com.write.name.live.wallpaper.hd.REFRESH");
            receiver=new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Only the movie reference is replaced; the next scheduled draw picks up the
                    // new movie.
                    cargaMovie();

                }
            };

            registerReceiver(receiver,intentFilter);

        }

        private void cargaMovie(){

            SharedPreferences pre= PreferenceManager.getDefaultSharedPreferences(WallPaperService.this);
            String archi=pre.getString("wallpaper","");
            width=pre.getInt("w",1);
            height=pre.getInt("h",1);

            if(archi!=null) movie=Movie.decodeFile(archi);


        }

        /**
         * draw() reposts this runnable itself, which forms the animation loop.
         */
        private Runnable drawGIF = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        /**
         * Draws only while visible and once a surface holder exists; the try covers a missing
         * movie or canvas.
         */
        private void draw() {
            if (visible) {
                if(holder!=null) {
                    Canvas c = null;
                    try {
                        c = holder.lockCanvas();
                        c.save();
                        // Each axis is scaled separately: a 1080x1920 canvas and a 540x960 movie
                        // give 2 and 2, while different aspect ratios stretch the image.
                        float scaleX=(float)c.getWidth()/movie.width();
                        float scaleY=(float)c.getHeight()/movie.height();
                        c.scale(scaleX,scaleY);

                        movie.draw(c, 0, 0);
                        c.restore();
                        holder.unlockCanvasAndPost(c);
                        if (movie.duration() > 0) {
                            // Picks the next frame from the wall clock modulo the duration so
                            // playback loops: with duration 1000 and a clock ending in 2345, time
                            // becomes 345 ms.
                            movie.setTime((int) (System.currentTimeMillis() % movie.duration()));
                        }
                        // Removing pending posts first keeps a single draw queued even if
                        // onVisibilityChanged already posted one.
                        handler.removeCallbacks(drawGIF);
                        handler.postDelayed(drawGIF, frameDuration);
                    } catch (Exception e) {
                        // A frame that fails, as with no movie saved yet, still frees the surface
                        // for the next one; the loop stops until the next visibility change.
                        if (c != null) holder.unlockCanvasAndPost(c);
                        Log.e("WallPaperService", "Frame not drawn", e);
                    }
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The loop is stopped before the receiver goes away so no frame runs on a destroyed
            // engine.
            handler.removeCallbacks(drawGIF);
            unregisterReceiver(receiver);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // draw() checks this flag, so a frame already queued when the wallpaper is hidden
            // draws nothing.
            this.visible = visible;
            if (visible) {
                handler.post(drawGIF);
            } else {
                handler.removeCallbacks(drawGIF);
            }
        }
    }
}
