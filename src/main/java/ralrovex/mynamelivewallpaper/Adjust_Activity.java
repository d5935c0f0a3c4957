/*
 * Builds a full-screen editing screen where a text image is laid over a chosen background, then
 * saves the whole composition as a PNG. onCreate reads the shared preferences and loads the
 * background into iv_foto, either one of twelve built-in drawables or a Temp.png file on external
 * storage. It then decodes the text image from the stored path and adds it to f_fotor. Done runs
 * SaveThread, which renders f_padre to a bitmap on the UI thread, writes it to Temp.png in the
 * background, and opens Effect_Activity. Cancel simply goes back.
 */
package ralrovex.mynamelivewallpaper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ralrovex.mynamelivewallpaper.Utils.Layoutabmp;
import ralrovex.mynamelivewallpaper.Utils.ViewSize;

public class Adjust_Activity extends AppCompatActivity {
    ImageView iv_foto;
    FrameLayout f_fotor,f_padre;
    /**
     * foto_cargada holds the decoded text image placed over the background; foto_final holds the
     * rendered screen that SaveThread writes to disk.
     */
    Bitmap foto_cargada,foto_final;
    Layoutabmp layouttoimage;
    File archivo_save;
    /**
     * Index of the built-in background, from 0 to 11; any other value leaves iv_foto without an
     * image.
     */
    int pos_predef;
    private Button iv_done,iv_cancel;
    SharedPreferences preferencias;
    ProgressDialog pDialog;
    String pathText;
    /**
     * Background source read from preferences: 1 (the default) picks a built-in drawable, 2 loads
     * Temp.png from the temp folder; other values load nothing.
     */
    int tipo_fondo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);
        iv_foto=(ImageView)findViewById(R.id.iv_foto);
        f_fotor=(FrameLayout)findViewById(R.id.f_fotor);
        f_padre=(FrameLayout)findViewById(R.id.f_padre);
        iv_done=(Button)findViewById(R.id.iv_done);
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDone();
            }
        });
        iv_cancel=(Button)findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCancel();
            }
        });
        // Both loaders below read these preferences, so they must be fetched first.
        preferencias= PreferenceManager.getDefaultSharedPreferences(this);
        tipo_fondo=preferencias.getInt("tipo_fondo",1);
        // The background goes into iv_foto and the text into f_fotor, so the order of these two
        // calls does not affect how they are layered.
        cargoFondo();
        cargoTexto();
    }
    private void cargoTexto() {
        pathText=preferencias.getString("ruta_texto","");
        if(pathText!=null){
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 keeps the alpha channel, so transparent parts of the text image stay
            // see-through over the background.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            File file = new File(pathText);
            String filePath = file.getAbsolutePath();
            foto_cargada = BitmapFactory.decodeFile(filePath, options);
            // cargoMovimiento wraps foto_cargada, so it must run only after the decode above.
            cargoMovimiento();
        }
    }
    private void cargoFondo() {
        // Built-in backgrounds map index n to wallpaper(n+1). For example, pos_predef 3 loads
        // wallpaper4.
        if(tipo_fondo==1) {
            pos_predef=preferencias.getInt("pos_predef",0);
            switch (pos_predef) {
                case  0:
                    Glide.with(this).load(R.drawable.wallpaper1).into(iv_foto);
                    break;
                case  1:
                    Glide.with(this).load(R.drawable.wallpaper2).into(iv_foto);
                    break;
                case  2:
                    Glide.with(this).load(R.drawable.wallpaper3).into(iv_foto);
                    break;
                case  3:
                    Glide.with(this).load(R.drawable.wallpaper4).into(iv_foto);
                    break;
                case  4:
                    Glide.with(this).load(R.drawable.wallpaper5).into(iv_foto);
                    break;
                case  5:
                    Glide.with(this).load(R.drawable.wallpaper6).into(iv_foto);
                    break;
                case  6:
                    Glide.with(this).load(R.drawable.wallpaper7).into(iv_foto);
                    break;
                case  7:
                    Glide.with(this).load(R.drawable.wallpaper8).into(iv_foto);
                    break;
                case  8:
                    Glide.with(this).load(R.drawable.wallpaper9).into(iv_foto);
                    break;
                case  9:
                    Glide.with(this).load(R.drawable.wallpaper10).into(iv_foto);
                    break;
                case  10:
                    Glide.with(this).load(R.drawable.wallpaper11).into(iv_foto);
                    break;
                case  11:
                    Glide.with(this).load(R.drawable.wallpaper12).into(iv_foto);
                    break;
            }
        }
        else if(tipo_fondo==2){
            // This is the same file that SaveThread writes, so saving overwrites the image used as
            // this background.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.carpetaTemp),"Temp.png");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            String filePath = file.getAbsolutePath();
            iv_foto.setImageBitmap(BitmapFactory.decodeFile(filePath, options));
        }
    }
    public void doDone() {
        // Each tap starts a new task; iv_foto is disabled and a non-cancelable dialog is shown
        // while it runs.
        new SaveThread().execute();
    }
    private void showProgressDialog() {
        // One dialog is created lazily and reused across saves.
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Loading. Please wait...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be dismissed by the user, so the screen stays blocked until
            // onPostExecute closes it.
            pDialog.setCancelable(false);
        }
        pDialog.show();
    }
    private void dismissProgressDialog() {
        if(pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // closed first.
        dismissProgressDialog();
        super.onDestroy();
    }
    public void doCancel(){
        // Leaves exactly as the back button does, with nothing written.
        onBackPressed();
    }
    public class SaveThread extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            iv_foto.setEnabled(false);
            showProgressDialog();
            // The layout is drawn here, on the UI thread; a failed drawing leaves foto_final null,
            // so nothing is written.
            layouttoimage = new Layoutabmp(Adjust_Activity.this, f_padre);
            foto_final = null;
            try {
                // convertir draws f_padre as it currently looks, with the background and the text
                // together.
                foto_final=layouttoimage.convertir();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            String estado = Environment.getExternalStorageState();
            // The file is written only when a bitmap exists and external storage is mounted.
            // Otherwise the write is skipped without any message.
            if (foto_final != null && estado.equals(Environment.MEDIA_MOUNTED)) {
                archivo_save = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.carpetaTemp),"Temp.png");
                try {
                    OutputStream out = new FileOutputStream(archivo_save);
                    // PNG is lossless, so the quality value 80 has no effect on the output.
                    foto_final.compress(Bitmap.CompressFormat.PNG, 80, out);
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // If the activity is already closing, no dialog, toast or new activity is touched.
            if (!isFinishing()) {
                dismissProgressDialog();
                // This clears any cached drawing of f_padre so its bitmap memory is not held after
                // the render.
                f_padre.destroyDrawingCache();
                f_padre.setDrawingCacheEnabled(false);
                if (foto_final == null) {
                    // Nothing was saved, so the user stays here and can try again.
                    iv_foto.setEnabled(true);
                    Toast.makeText(Adjust_Activity.this, "Could not save the image", Toast.LENGTH_SHORT).show();
                    return;
                }
                // On success the flow moves on to Effect_Activity, and finish removes this screen
                // from the back stack.
                startActivity(new Intent(Adjust_Activity.this, Effect_Activity.class));
                finish();
            }
        }
    }
    /**
     * Plain holder that pairs an id string, a ViewSize and an alpha value from 0 to 255 through
     * its getters and setters.
     */
    public class SandBox{
        private String idTat;
        private ViewSize sandB;
        private int alphaS;
        public int getAlphaSand(){
            return alphaS;
        }
        public void setAlphaSand(int alpha){
            this.alphaS=alpha;
        }
        public String getidTat(){
            return idTat;
        }
        public void setidTat(String id){
            this.idTat=id;
        }
        public ViewSize getSandBox(){
            return sandB;
        }
        public void setSandBox(ViewSize box){
            this.sandB=box;
        }
    }
    private void cargoMovimiento() {
        try {
            // The text bitmap is wrapped in a ViewSize view, which is added as a full-size child
            // of f_fotor.
            ViewSize fondo = new ViewSize(this,foto_cargada,"f");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Top gravity anchors the text view to the top of the frame.
            params.gravity=Gravity.TOP;
            f_fotor.addView(fondo, params);
            SandBox moving = new SandBox();
            moving.setAlphaSand(255);

        } catch (Exception e) {

        }
    }
}
