/*
 * Stand-in for the native androidndkgif encoder, which no registry serves: it writes a real
 * animated GIF by handing each frame on to the pure-Java com.squareup.gifencoder.
 */
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import com.squareup.gifencoder.FloydSteinbergDitherer;
import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.NearestColorDitherer;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class GifEncoder {

    public enum EncodingType {
        ENCODING_TYPE_SIMPLE_FAST
    }

    private OutputStream out;
    private com.squareup.gifencoder.GifEncoder encoder;
    private boolean dither;

    /**
     * encodingType is ignored here, though the library picks its encoding method by it.
     */
    public void init(int width, int height, String path, EncodingType encodingType) throws FileNotFoundException {
        out = new BufferedOutputStream(new FileOutputStream(path));
        try {
            encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setDither(boolean useDither) {
        dither = useDither;
    }

    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        int width = bitmap.getWidth();
        int[] argb = new int[width * bitmap.getHeight()];
        bitmap.getPixels(argb, 0, width, 0, 0, width, bitmap.getHeight());
        ImageOptions options = new ImageOptions()
                .setDitherer(dither ? FloydSteinbergDitherer.INSTANCE : NearestColorDitherer.INSTANCE)
                .setDelay(delayMs, TimeUnit.MILLISECONDS);
        try {
            encoder.addImage(argb, width, options);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        try {
            encoder.finishEncoding();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
