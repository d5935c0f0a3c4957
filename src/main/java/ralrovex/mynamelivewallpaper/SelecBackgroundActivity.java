/*
 * Both buttons go through doFondo, which stores the choice under tipo_fondo in the default
 * preferences, starts the next screen and finishes this one. The bundled route leads to
 * Predefinidos_Activity and the own-photo route to TakeAPhoto_Activity.
 */
package ralrovex.mynamelivewallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Chooses the kind of background: tipo_fondo 1 is a bundled one, 2 the user's own photo.
 */
public class SelecBackgroundActivity extends AppCompatActivity {
    private Button bt_predefinidos, bt_foto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecbackground);

        bt_predefinidos = (Button) findViewById(R.id.bt_predefinidos);
        bt_predefinidos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFondo(1, Predefinidos_Activity.class);
            }
        });
        bt_foto = (Button) findViewById(R.id.bt_foto);
        bt_foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFondo(2, TakeAPhoto_Activity.class);
            }
        });
    }

    private void doFondo(int tipo_fondo, Class<?> siguiente) {
        // commit stores the value synchronously, before the next screen starts; Adjust_Activity
        // later reads it to pick its background.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("tipo_fondo", tipo_fondo).commit();
        startActivity(new Intent(SelecBackgroundActivity.this, siguiente));
        // Finishing drops this chooser from the back stack, so Back from the next screen does not
        // come back here.
        finish();
    }
}
