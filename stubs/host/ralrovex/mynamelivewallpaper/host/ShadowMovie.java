/*
 * Stands in, under Robolectric only, for the platform's native GIF decoder behind
 * android.graphics.Movie, which the host lacks: it decodes the frames and their delays for real
 * with the GIF decoder that Glide brings. Registered in robolectric.properties.
 */
package ralrovex.mynamelivewallpaper.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeaderParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@Implements(Movie.class)
public class ShadowMovie {

    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> ends = new ArrayList<>();
    private int width;
    private int height;
    private int time;

    @Implementation
    protected static Movie decodeFile(String pathName) {
        byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(pathName));
        } catch (IOException e) {
            return null;
        }
        GifDecoder decoder = decoder(data);
        if (decoder.getStatus() != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            return null;
        }
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
        ShadowMovie shadow = Shadow.extract(movie);
        shadow.width = decoder.getWidth();
        shadow.height = decoder.getHeight();
        int end = 0;
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            shadow.frames.add(decoder.getNextFrame().copy(Bitmap.Config.ARGB_8888, false));
            end += decoder.getDelay(i);
            shadow.ends.add(end);
        }
        return movie;
    }

    /** Glide's decoder over a GIF's bytes, each frame in a bitmap of its own. */
    public static GifDecoder decoder(byte[] data) {
        GifDecoder decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int w, int h, Bitmap.Config config) {
                return Bitmap.createBitmap(w, h, config);
            }

            @Override
            public void release(Bitmap bitmap) {
            }
        });
        decoder.setData(new GifHeaderParser().setData(data).parseHeader(), data);
        return decoder;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected int duration() {
        return ends.get(ends.size() - 1);
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        time = relativeMilliseconds;
        return true;
    }

    /**
     * Draws the frame that the set time falls in.
     */
    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        int frame = 0;
        while (frame < ends.size() - 1 && time >= ends.get(frame)) {
            frame++;
        }
        canvas.drawBitmap(frames.get(frame), x, y, null);
    }
}
