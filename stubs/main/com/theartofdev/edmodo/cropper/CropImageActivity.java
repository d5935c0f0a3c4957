/*
 * Stand-in for the Android Image Cropper library's crop screen: it reads the picture at the
 * intent's URI, cuts the largest centred region of the asked aspect ratio and returns the file
 * it wrote, or CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The library's crop screen waits for the user to place the crop window. This stub instead
        // crops, writes cropped.png and finishes within onCreate, with no user step.
        try {
            Bitmap cropped = crop(getIntent().getData(),
                    getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 1),
                    getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 1));
            File file = new File(getCacheDir(), "cropped.png");
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                    new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap crop(Uri source, int aspectRatioX, int aspectRatioY) throws IOException {
        Bitmap picture;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            picture = BitmapFactory.decodeStream(in);
        }
        if (picture == null) {
            throw new IOException("Cannot read the picture at " + source);
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
            width = height * aspectRatioX / aspectRatioY;
        } else {
            height = width * aspectRatioY / aspectRatioX;
        }
        return Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
                (picture.getHeight() - height) / 2, width, height);
    }
}
