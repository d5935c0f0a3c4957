/*
 * Lets the user type up to 60 characters, choose one of four bundled fonts from an image spinner
 * and choose a color from a palette image, previewing the text in tv_text inside f_fotin. On done,
 * f_fotin is rendered to a PNG in the temp folder, and the file's path is stored under
 * "ruta_texto" in the default shared preferences before SelecBackgroundActivity opens. The color
 * goes through two stages: palette touches set the pending color2, doOk commits it to color, and
 * pressing back while the palette is open discards it. An AdMob interstitial is built and loaded
 * at creation and shown after a successful save, and a separate interstitial is reloaded on every
 * resume.
 */
package ralrovex.mynamelivewallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ralrovex.mynamelivewallpaper.Utils.Layoutabmp;

public class TextEditActivity  extends AppCompatActivity implements AdapterView.OnItemSelectedListener
{
    ImageView iv_muestra;
    ImageView iv_muestra2;
    ImageView iv_paleta;
    /**
     * The committed text color, applied to tv_text only when saving.
     */
    int color;
    /**
     * The pending color picked on the palette, shown in iv_muestra2 until it is committed or
     * discarded.
     */
    int color2;
    float x;
    float y;
    /**
     * Ranges from 1 to 4 and equals the spinner position plus one.
     */
    int fuente;

    Typeface tf_fuente1;
    Typeface tf_fuente2;
    Typeface tf_fuente3;
    Typeface tf_fuente4;
    Typeface tf_cuadro;

    EditText et_text;
    TextView tv_text;
    LinearLayout ly_color;
    FrameLayout f_fotin;

    Bitmap foto_final;
    File archivo_save;

    Spinner spinner;
    Integer[] images;
    Layoutabmp layouttoimage;

    SharedPreferences preferencias;
    /**
     * Set to true before the save task starts, so further taps on done are ignored while a save is
     * pending.
     */
    boolean saved;
    private TextView iv_done;
    private TextView iv_ok;

    private InterstitialAd interstitialAdFB;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_text);

        // Builds the AdMob interstitial and stores it in the field first, because loadAdmobAd
        // reads mInterstitialAdMob.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();

        spinner = (Spinner) findViewById(R.id.spinner);
        ly_color = (LinearLayout) findViewById(R.id.ly_color);
        iv_paleta = (ImageView) findViewById(R.id.iv_paleta);
        iv_muestra2 = (ImageView) findViewById(R.id.iv_muestra2);
        iv_muestra = (ImageView) findViewById(R.id.iv_muestra);
        f_fotin = (FrameLayout) findViewById(R.id.f_fotin);

        et_text = (EditText) findViewById(R.id.et_text);
        tv_text = (TextView) findViewById(R.id.tv_text);
        iv_muestra.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                doOpenMuestra();
            }
        });

        iv_done = (TextView) findViewById(R.id.iv_done);
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doDone();
            }
        });

        iv_ok = (TextView) findViewById(R.id.iv_ok);
        iv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doOk();
            }
        });


       preferencias = PreferenceManager.getDefaultSharedPreferences(this);

        ly_color.setVisibility(View.GONE);
        saved=false;


        // Indexed by spinner position, so the order must match the fuente cases 1 to 4 in
        // setFuentePreview.
        images = new Integer[]{R.drawable.font1, R.drawable.font2, R.drawable.font3, R.drawable.font4};

        spinner.setAdapter(new MyAdapter(this,R.layout.custom_spinner,images));

        spinner.setOnItemSelectedListener(this);

        fuente = 1;
        color=Color.BLACK;
        color2=Color.BLACK;

        // creoFuentes has to run before setFuentePreview, because it creates the typefaces that
        // setFuentePreview applies.
        creoFuentes();
        setFuentePreview();
        checkColor();

        et_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Mirrors every edit into the preview, including clearing it when the input is
                // emptied.
                tv_text.setText(et_text.getText().toString());

            }
        });


        // Picks the touched pixel of the palette as the pending text color
        iv_paleta.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Coordinates are relative to the palette view. A drag past its edge yields values
                // outside the bitmap, so getPixel throws, the exception is swallowed, and color2
                // keeps its last value.
                int X = (int) event.getX();
                int Y = (int) event.getY();
                switch (MotionEventCompat.getActionMasked(event))
                {
                    case MotionEvent.ACTION_MOVE:
                        try
                        {
                            iv_paleta.buildDrawingCache();
                            Bitmap bmp = iv_paleta.getDrawingCache(true);
                            color2= bmp.getPixel(X, Y);
                            iv_muestra2.setColorFilter(color2);

                        }
                        catch (Exception e)
                        {

                        }
                        break;
                    case MotionEvent.ACTION_DOWN:

                        try
                        {
                            // The drawing cache is enabled only on ACTION_DOWN; the move and up
                            // branches rely on it already being on.
                            iv_paleta.setDrawingCacheEnabled(true);
                            iv_paleta.buildDrawingCache();
                            Bitmap bmp = iv_paleta.getDrawingCache(true);
                            color2 = bmp.getPixel(X, Y);
                            iv_muestra2.setColorFilter(color2);
                        }
                        catch (Exception e)
                        {
                            Log.e("err", " " + e.toString());
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        try
                        {
                            iv_paleta.buildDrawingCache();
                            Bitmap bmp = iv_paleta.getDrawingCache(true);
                            color2 = bmp.getPixel(X, Y);
                            iv_muestra2.setColorFilter(color2);
                        }
                        catch (Exception e)
                        {

                        }

                        break;
                }
                return true;
            }
        });

    }

    /**
     * Resets both swatches to the committed color, so the pending swatch also stops showing an
     * uncommitted pick.
     */
    private void checkColor() {
        iv_muestra.setColorFilter(color);
        iv_muestra2.setColorFilter(color);
    }


    private void generoNombre() {
        File directorio = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.carpetaTemp));
        // The millisecond timestamp in the name gives each save a new file of the form TempText
        // plus millis plus .png.
        archivo_save = new File(directorio, "TempText" + System.currentTimeMillis() + ".png");
    }

    /**
     * Draws the view at its current laid-out size; a view that has not been laid out has zero
     * width, and createBitmap rejects that.
     */
    public Bitmap screenShot(View v) {
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmp);
        v.draw(cv);
        return bmp;
    }

    private void guardar() {
    }

    public void doNot()
    {
    }

    public void doOk()
    {
        // Commits the pending palette color and closes the palette panel.
        color=color2;
        checkColor();
        ly_color.setVisibility(View.GONE);
    }

    public void doDone()
    {
        if(!saved)
        {
            // An empty input only shows a message and leaves saved false, so the user can try
            // again.
            if(et_text.getText().length()>0)
            {
                saved=true;
                new SaveThread().execute();
            }
            else
            {
                Toast.makeText(TextEditActivity.this,"You must enter text", Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void doOpenMuestra()
    {
        ly_color.setVisibility(View.VISIBLE);
    }

    /**
     * Every font case uses a text size of one fifth of the screen width in pixels, for example 216
     * px on a 1080 px wide screen; a fuente value outside 1 to 4 changes nothing.
     */
    private void setFuentePreview() {
        switch (fuente)
        {
            case 1:
                tv_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels/5);
                tv_text.setTypeface(tf_fuente1);
                break;
            case 2:
                tv_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels/5);
                tv_text.setTypeface(tf_fuente2);
                break;
            case 3:
                tv_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels/5);
                tv_text.setTypeface(tf_fuente3);
                break;
            case 4:
                tv_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels/5);
                tv_text.setTypeface(tf_fuente4);
                break;
        }
    }

    private void creoFuentes()
    {
        // tf_cuadro styles only the input box, while the four numbered fonts are for the preview.
        tf_cuadro= Typeface.createFromAsset(getAssets(), "fNeutral.ttf");

        tf_fuente1=Typeface.createFromAsset(getAssets(), "fuente1.ttf");
        tf_fuente2=Typeface.createFromAsset(getAssets(), "fuente2.otf");
        tf_fuente3=Typeface.createFromAsset(getAssets(), "fuente3.ttf");
        tf_fuente4=Typeface.createFromAsset(getAssets(), "fuente4.ttf");

        InputFilter[] filter = new InputFilter[1];
        // Caps the input at 60 characters, which also bounds what tv_text can show.
        filter[0] = new InputFilter.LengthFilter(60);
        et_text.setFilters(filter);
        // The input text is a twentieth of the screen width, for example 54 px on a 1080 px
        // screen.
        et_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels/20);
        et_text.setTypeface(tf_cuadro);

        tv_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels/5);
        tv_text.setTypeface(tf_fuente1);

    }


    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Spinner positions 0 to 3 map to fuente values 1 to 4.
        fuente = position + 1;
        setFuentePreview();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onBackPressed()
    {
        // When the palette is open, back discards the pending color and closes the palette;
        // otherwise it leaves the screen.
        if(ly_color.getVisibility()==View.VISIBLE) {
            color2=color;
            checkColor();
            ly_color.setVisibility(View.GONE);
        }
        else {
            finish();
        }
    }

    private void loadFBInterstitialAd()
    {
        // A new interstitial object is created and loaded on every onResume, and its listener
        // callbacks do nothing.
        interstitialAdFB= new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener()
        {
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

    private void showFBInterstitial()
    {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFBInterstitialAd();
    }

    private com.google.android.gms.ads.InterstitialAd showAdmobFullAd() {

        com.google.android.gms.ads.InterstitialAd mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.AdMob_InterstitialAd));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Reloads after the ad is closed, so a fresh ad can be ready for a later save.
                loadAdmobAd();
            }
        });
        return mInterstitialAd;
    }

    private void loadAdmobAd() {
        // Create ad request.
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    private void showAdmobInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();

        }
    }

    /**
     * The snapshot and the file name are prepared on the UI thread, the PNG is written in the
     * background, and the outcome is judged back on the UI thread by whether the file exists.
     */
    public class SaveThread extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread and takes the snapshot there, after reapplying the font and the
            // committed color so the PNG shows them. generoNombre must run here because
            // doInBackground and onPostExecute both use archivo_save.
            setFuentePreview();
            tv_text.setTextColor(color);
            generoNombre();
            foto_final = screenShot(f_fotin);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // When storage is not mounted or writing fails, no file is produced, and onPostExecute
            // keeps the user on this screen.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED))
            {
                try
                {
                    OutputStream fout = new FileOutputStream(archivo_save);
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    foto_final.compress(Bitmap.CompressFormat.PNG, 100, fout);
                    fout.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // File existence is the only success signal, because doInBackground returns null in
            // every case.
            if (!archivo_save.exists()) {
                Toast.makeText(TextEditActivity.this, "Could not save the text", Toast.LENGTH_SHORT).show();
                return;
            }
            // commit writes synchronously, so the path is stored before the next activity starts
            // and can read it.
            preferencias.edit().putString("ruta_texto", archivo_save.getAbsolutePath()).commit();
            startActivity(new Intent(TextEditActivity.this, SelecBackgroundActivity.class));
            // The ad is shown only if it has finished loading; otherwise the user moves on without
            // one.
            showAdmobInterstitial();

            finish();

        }
    }



    /**
     * Inflates a fresh custom_spinner row for every call instead of reusing convertView, and uses
     * the same font-sample image view for both the closed spinner and its dropdown.
     */
    public class MyAdapter extends ArrayAdapter
    {

        public MyAdapter(Context context, int textViewResourceId, Integer[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.custom_spinner, parent, false);
            ImageView iv_image = (ImageView) mySpinner.findViewById(R.id.iv_image);
            iv_image.setImageResource(images[position]);


            return mySpinner;
        }
    }

}
