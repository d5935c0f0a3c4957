/*
 * Entry screen that records the display size, makes sure the save and temp folders exist on
 * external storage, and then lets the user go on to MenuActivity. onCreate must fill metrics
 * before the guarda_ methods run, since both read it, and must look up the start view before
 * createFolders, which enables it. When the launching intent only brought an existing task to the
 * front, the activity closes at once without any of this.
 */
package ralrovex.mynamelivewallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView start;

    private File path,path2;

    private DisplayMetrics metrics;

    /**
     * Reassigned on every helper call; they point at the private preferences file named
     * preferencias, separate from the default shared preferences used by the other screens.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;

    public void guarda_ancho_pantalla(Context context){
        sp = context.getSharedPreferences("preferencias", context.MODE_PRIVATE);
        editor = sp.edit();
        int ancho_pantalla = metrics.widthPixels;
        editor.putInt("ancho_pantalla",ancho_pantalla);
        editor.commit();
    }
    /**
     * Returns the stored height, or 1 when guarda_alto_pantalla has not yet run.
     */
    public int carga_alto_pantalla(Context context){
        sp = context.getSharedPreferences("preferencias",context.MODE_PRIVATE);
        return sp.getInt("alto_pantalla",1);
    }

    public void guarda_alto_pantalla(Context context){
        sp = context.getSharedPreferences("preferencias", context.MODE_PRIVATE);
        editor = sp.edit();
        int alto_pantalla = metrics.heightPixels;
        editor.putInt("alto_pantalla",alto_pantalla);
        editor.commit();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes at once when the intent only brought an existing task to the front, so this
        // screen does not set itself up a second time.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT ) != 0){

            finish();

        }else {

            setContentView(R.layout.activity_main);

            metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            guarda_alto_pantalla(this);
            guarda_ancho_pantalla(this);

            start = (ImageView) findViewById(R.id.iv_start);
            start.setOnClickListener(this);
            // Kept disabled until createFolders has run.
            start.setEnabled(false);

            createFolders();
        }
    }

    private void createFolders(){

        File file = null;

        path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.carpetaSave));
        path2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.carpetaTemp));

        // .nomedia is appended straight to the temp folder string, so it lands inside that folder
        // only if the string ends with a separator.
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getResources().getString(R.string.carpetaTemp) + ".nomedia");

        // mkdirs results are not checked; an existing folder is left as it is.
        if(!path.exists()) path.mkdirs();

        if(!path2.exists()) path2.mkdirs();

        try {

            // Returns false without error when the file already exists; only an IOException is
            // caught and logged.
            file.createNewFile();

        } catch (IOException e) {
            e.printStackTrace();
        }

        start.setEnabled(true);
    }

    @Override
    public void onClick(View v) {

        // finish keeps this screen out of the back stack.
        startActivity(new Intent(MainActivity.this, MenuActivity.class));
        finish();

    }

}
