/*
 * Turns a stored photo into an animated GIF with a frame overlay plus a still PNG, then hands the
 * GIF path on to a preview screen. onCreate loads Temp.png and the screen size. A tap on one of
 * three image views sets efecto to 1, 2 or 3, may show an interstitial, and calls saveGif.
 * GifThread composites each frame drawable of that effect over one screen-sized copy of the photo
 * and writes both files into the save folder. It then stores the GIF path in the default
 * preferences and starts PreviewFromGallery_Activity, so efecto must be set before the task
 * starts.
 */
package ralrovex.mynamelivewallpaper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class Effect_Activity extends AppCompatActivity {
    /**
     * efecto selects the frame set in GifThread; widthpantalla and heightpantalla come from the
     * display metrics and fix both the scaled photo size and the GIF size.
     */
    int widthpantalla,heightpantalla,efecto,tipo_fondo;

    /**
     * gifDirectory is set in GifThread.onPreExecute and f_final in doInBackground; onPostExecute
     * reads f_final back to store its path.
     */
    File archivo, gifDirectory, f_final;
    /**
     * foto is null when Temp.png is missing or cannot be decoded, which makes saveGif skip the
     * effect entirely.
     */
    Bitmap foto;
    /**
     * current is fixed once in onCreate and is part of both output file names, so repeating the
     * same effect within one activity instance reuses the same two paths.
     */
    long current;

    private InterstitialAd interstitialAdFB;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

    /**
     * Screen-sized copy of foto, created lazily on first use by either getBitmapGif or
     * getBitmapNogif and then shared by every frame and by the PNG.
     */
    Bitmap fotoBitmapRes;

    private ImageView iv_efecto1, iv_efecto2, iv_efecto3;

    /**
     * Created once by showProgressDialog and reused for later runs.
     */
    ProgressDialog pDialog;

    SharedPreferences preferencias;

    /**
     * Builds a fresh Facebook interstitial on every call and starts loading it; all listener
     * callbacks are empty, so a failed load is silent and showFBInterstitial simply finds the ad
     * not loaded.
     */
    private void loadFBInterstitialAd(){

        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));

        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });

        interstitialAdFB.loadAd();

    }

    /**
     * Shows the ad only when it has finished loading; otherwise the effect goes ahead without an
     * ad.
     */
    private void showFBInterstitial(){

        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here gives a new ad each time the activity comes back to the foreground,
        // including after an ad was shown over it.
        loadFBInterstitialAd();

    }

    /**
     * Only creates and configures the AdMob interstitial without loading or showing it; onCreate
     * keeps the returned instance in mInterstitialAdMob.
     */
    private com.google.android.gms.ads.InterstitialAd showAdmobFullAd(){

        com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.AdMob_InterstitialAd));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

                // Requests the next ad as soon as one is closed, so a later tap on the second
                // effect can show one again.
                loadAdmobAd();

            }

            @Override
            public void onAdOpened() {

            }

        });

        return interstitialAd;
    }

    private void loadAdmobAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        // Each call issues a new request on the same interstitial instance.
        mInterstitialAdMob.loadAd(adRequest);
    }

    private void showAdmobInterstitial(){

        if(mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // quitar titulo
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Window features are requested before this call, as the platform requires.
        setContentView(R.layout.activity_effect);

        // The instance must exist before loadAdmobAd, which dereferences mInterstitialAdMob.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();

        iv_efecto1 = (ImageView)findViewById(R.id.iv_efecto1);
        iv_efecto2 = (ImageView)findViewById(R.id.iv_efecto2);
        iv_efecto3 = (ImageView)findViewById(R.id.iv_efecto3);

        preferencias = PreferenceManager.getDefaultSharedPreferences(this);

        tipo_fondo = preferencias.getInt("tipo_fondo", 1);

        current = System.currentTimeMillis();

        // Must run before any effect tap, since saveGif and the bitmap helpers read foto and the
        // screen size set here.
        cargoFoto();

        iv_efecto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doEfecto1();
            }
        });
        iv_efecto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doEfecto2();
            }
        });
        iv_efecto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doEfecto3();
            }
        });

    }
    private void cargoFoto() {
        // The temp folder string from resources is appended directly to the storage root, so it
        // must carry its own path separators.
        archivo = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + getResources().getString(R.string.carpetaTemp),"Temp.png");

        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 keeps full color and alpha for compositing.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        foto = BitmapFactory.decodeFile(archivo.getAbsolutePath(), options);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Window size in pixels; the target for both photo scaling and the GIF canvas.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        widthpantalla = displayMetrics.widthPixels;
        heightpantalla = displayMetrics.heightPixels;
    }

    public void doEfecto1() {

        // The ad is shown before saveGif, so the GIF task runs in the background while the
        // interstitial is on screen.
        showFBInterstitial();

        efecto = 1;
        saveGif();
    }
    public void doEfecto2() {

        // Effect 2 uses the AdMob interstitial instead of the Facebook one.
        showAdmobInterstitial();

        efecto = 2;
        saveGif();

    }
    public void doEfecto3() {

        showFBInterstitial();

        efecto = 3;
        saveGif();
    }
    /**
     * Non-cancelable, so back cannot close it while the GIF is encoded; it stays until
     * dismissProgressDialog.
     */
    private void showProgressDialog() {
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Loading. Please wait...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
        }

        pDialog.show();
    }
    private void dismissProgressDialog() {

        // The null and isShowing checks let both onPostExecute and onDestroy call this when no
        // dialog is up.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before the activity goes away, since onPostExecute skips dismissal
        // once the activity is finishing.
        dismissProgressDialog();
        super.onDestroy();
    }
    private void saveGif() {

        // Without a decoded photo there is nothing to overlay, so the user is sent to
        // TextEditActivity and this activity closes.
        if (foto != null) {
            new GifThread().execute();
        } else {
            startActivity(new Intent(Effect_Activity.this, TextEditActivity.class));
            finish();
        }

    }
    /**
     * Returns one GIF frame: the screen-sized photo with stickerBitmap stretched to the same size
     * and drawn over it, so transparent sticker pixels let the photo show through. Example: on a
     * 1080x1920 screen a 720x1280 frame drawable becomes 1080x1920, and so does the result.
     * Returns null when any allocation runs out of memory, and GifThread skips null frames.
     */
    Bitmap getBitmapGif(Bitmap stickerBitmap) {
        Bitmap resultBitmap = null;

        try {

            if (fotoBitmapRes == null) {
                // Aspect ratio is not kept: the photo is stretched to exactly the screen size,
                // without filtering because the last argument is false.
                fotoBitmapRes = Bitmap.createScaledBitmap(foto, widthpantalla, heightpantalla, false);
            }

            resultBitmap = Bitmap.createBitmap(
                    fotoBitmapRes.getWidth(),
                    fotoBitmapRes.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(resultBitmap);

            // Scaling to the result size lines the sticker up pixel for pixel with the photo at
            // the origin.
            stickerBitmap = Bitmap.createScaledBitmap(stickerBitmap, resultBitmap.getWidth(), fotoBitmapRes.getHeight(), false);

            // Photo first, sticker second, so the sticker ends up on top.
            tempCanvas.drawBitmap(fotoBitmapRes, 0, 0, null);
            tempCanvas.drawBitmap(stickerBitmap, 0, 0, null);
        } catch (OutOfMemoryError e) {
            // Dropping the partly drawn bitmap makes the caller leave this frame out of the GIF.
            resultBitmap = null;
        }

        return resultBitmap;
    }
    /**
     * Builds the still image: a fresh ARGB_8888 copy of the screen-sized photo with no overlay;
     * unlike getBitmapGif it does not catch OutOfMemoryError.
     */
    Bitmap getBitmapNogif() {
        Bitmap resultBitmap = null;

        if (fotoBitmapRes == null) {
            fotoBitmapRes = Bitmap.createScaledBitmap(foto, widthpantalla, heightpantalla, false);
        }

        resultBitmap = Bitmap.createBitmap(
                fotoBitmapRes.getWidth(),
                fotoBitmapRes.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(resultBitmap);

        tempCanvas.drawBitmap(fotoBitmapRes, 0, 0, null);

        return resultBitmap;
    }

    /**
     * Runs one export. onPreExecute on the UI thread prepares the list, folder and dialog;
     * doInBackground builds the frames and writes both files off the UI thread; onPostExecute
     * recycles, saves the path and moves to the preview.
     */
    public class GifThread extends AsyncTask<Void, Void, Void> {

        /**
         * Holds the composited frames so onPostExecute can recycle them after encoding; null
         * entries mark frames that failed to allocate.
         */
        ArrayList<Bitmap> lista_bitmaps;

        @Override
        protected void onPreExecute() {
            lista_bitmaps = new ArrayList<Bitmap>();

            // Same rule as the temp folder: the resource string is appended directly to the
            // storage root.
            gifDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + getResources().getString(R.string.carpetaSave));

            showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Stays 0 if efecto is none of 1 to 3, in which case the list is empty and the GIF
            // gets no frames.
            int delay = 0;

            // Default options, so decodeResource scales each frame for screen density;
            // getBitmapGif stretches it to screen size afterwards anyway.
            BitmapFactory.Options options = new BitmapFactory.Options();

            switch (efecto) {
                // Effect 1: 5 frames at delay 150 each, 750 per loop in the encoder's delay unit.
                case 1:

                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef1_1, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef1_2, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef1_3, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef1_4, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef1_5, options)));

                    delay = 150;
                    break;
                // Effect 2: 9 frames at delay 100, 900 per loop.
                case 2:
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef2_1, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef2_2, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef2_3, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef2_4, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef2_5, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef2_6, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef2_7, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef2_8, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef2_9, options)));

                    delay = 100;
                    break;
                // Effect 3: 14 frames at delay 100, 1400 per loop.
                case 3:
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef3_1, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef3_2, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef3_3, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef3_4, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef3_5, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef3_6, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef3_7, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef3_8, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef3_9, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef3_10, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef3_11, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef3_12, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef3_13, options)));
                    lista_bitmaps.add(getBitmapGif(BitmapFactory.decodeResource(getResources(),R.drawable.ef3_14, options)));

                    delay = 100;
                    break;
            }

            // Kept in a field so onPostExecute can store this path.
            f_final = new File(gifDirectory, generoNombre());

            GifEncoder gifEncoder = new GifEncoder();

            try {
                // The GIF is sized to the screen, which matches every frame, since all frames are
                // built on fotoBitmapRes.
                gifEncoder.init(widthpantalla, heightpantalla, f_final.getAbsolutePath(), GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            gifEncoder.setDither(true);

            for (Bitmap bitmap : lista_bitmaps) {
                // Frames lost to OutOfMemoryError are skipped while the others keep their delay,
                // so the loop simply gets shorter.
                if (bitmap != null) {
                    gifEncoder.encodeFrame(bitmap, delay);
                }
            }

            // Finishes the GIF file; it must come after the last encodeFrame.
            gifEncoder.close();

            //saveNoGif
            Bitmap fotoNoGif = getBitmapNogif();

            // Writes the un-overlaid photo next to the GIF with the same base name and a .png
            // extension.
            try {
                OutputStream fileOutputStream = new FileOutputStream(new File(gifDirectory, generoNombrePng()));
                // PNG is lossless, so compress ignores the quality value 80.
                fotoNoGif.compress(Bitmap.CompressFormat.PNG, 80, fileOutputStream);

                fileOutputStream.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only the still is recycled here; fotoBitmapRes stays cached for later runs.
            fotoNoGif.recycle();

            return null;
        }

        /**
         * Fixed prefix, the activity's timestamp and the effect number; for example current 123
         * and efecto 2 give ChristmasLive123-2.gif.
         */
        private String generoNombre() {
            return "ChristmasLive" + current + "-" + efecto + ".gif";
        }
        /**
         * Same base name as generoNombre, so each PNG pairs with its GIF.
         */
        private String generoNombrePng() {
            return "ChristmasLive" + current + "-" + efecto + ".png";
        }

        @Override
        protected void onPostExecute(Void result) {

            //reciclo los bitmaps pasados
            if (!Effect_Activity.this.isFinishing()) {
                // Runs only while the activity is alive; if it is already finishing, the dialog is
                // left to onDestroy and no navigation happens.
                dismissProgressDialog();

                for (Bitmap bitmap : lista_bitmaps) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }

                // Both values are committed synchronously before startActivity, so they are in
                // place when the next screen starts.
                preferencias.edit().putBoolean("fromGallery", false).commit();
                preferencias.edit().putString("foto", f_final.getAbsolutePath()).commit();

                startActivity(new Intent(Effect_Activity.this, PreviewFromGallery_Activity.class));
                finish();
            }

        }
    }

}
