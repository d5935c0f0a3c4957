/*
 * Shows twelve predefined backgrounds in a two-column grid and routes each tap either to
 * Adjust_Activity or to a countdown. Taps arrive in onClickStoreItem through the adapter listener.
 * An unlocked entry has its position saved under pos_predef in the default preferences before the
 * adjust screen opens. A locked one is remembered in fondoToUnlock and starts a one-second timer
 * that counts secondsInCountdown down on the UI thread.
 */
package ralrovex.mynamelivewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ralrovex.mynamelivewallpaper.Utils.Fondo;
import ralrovex.mynamelivewallpaper.Utils.ImageAdapterPredefinidos;

public class Predefinidos_Activity extends AppCompatActivity implements ImageAdapterPredefinidos.OnPredefinidosAdapterLinstener{
    RecyclerView rv;
    SharedPreferences prefes;
    /**
     * Static, so the list outlives this instance and is replaced on each initializeData call.
     */
    public static List<Fondo> ivs;

    private Fondo fondoToUnlock;

    public void doNot(View view) {
    }

    TextView tv_cuenta;

    int secondsInCountdown;
    Timer timer;

    Typeface tf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // quitar titulo
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_predefinidos);

        rv = (RecyclerView)findViewById(R.id.rv);

        prefes = PreferenceManager.getDefaultSharedPreferences(this);

        secondsInCountdown = 10; //emula desbloqueo fondo

        initializeData();
    }
    /**
     * Every entry is built with the same true flag and a name from wall1 to wall12; list order is
     * the order shown in the grid.
     */
    private void initializeData(){
        ivs = new ArrayList<>();
        ivs.add(new Fondo(R.drawable.wallpaper1, true, "wall1"));
        ivs.add(new Fondo(R.drawable.wallpaper2, true, "wall2"));
        ivs.add(new Fondo(R.drawable.wallpaper3, true, "wall3"));
        ivs.add(new Fondo(R.drawable.wallpaper4, true, "wall4"));
        ivs.add(new Fondo(R.drawable.wallpaper5, true, "wall5"));
        ivs.add(new Fondo(R.drawable.wallpaper6, true, "wall6"));
        ivs.add(new Fondo(R.drawable.wallpaper7, true, "wall7"));
        ivs.add(new Fondo(R.drawable.wallpaper8, true, "wall8"));
        ivs.add(new Fondo(R.drawable.wallpaper9, true, "wall9"));
        ivs.add(new Fondo(R.drawable.wallpaper10, true, "wall10"));
        ivs.add(new Fondo(R.drawable.wallpaper11, true, "wall11"));
        ivs.add(new Fondo(R.drawable.wallpaper12, true, "wall12"));

        // Two columns, vertical scrolling, not reversed; 12 entries give 6 rows.
        rv.setLayoutManager(new GridLayoutManager(Predefinidos_Activity.this, 2, GridLayoutManager.VERTICAL, false));
        rv.setHasFixedSize(true);

        final ImageAdapterPredefinidos imageAdapterPredefinidos =
                new ImageAdapterPredefinidos(ivs, Predefinidos_Activity.this);
        imageAdapterPredefinidos.setPredefinidosAdapterListener(Predefinidos_Activity.this);

        rv.setAdapter(imageAdapterPredefinidos);
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected; with no active network it returns false.
     */
    private boolean isInternetAllowed(Activity activity){

        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        isConnected = activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();

        return isConnected;

    }

    @Override
    public void onClickStoreItem(int item, Fondo fondo) {

        if(fondo.isUnLocked()){
            //apply que no es ninguno porque ya lo tiene y llamo a la activity de edicion
            prefes.edit().putInt("pos_predef", item).commit();
            // pos_predef is committed synchronously before the adjust screen starts.
            startActivity(new Intent(Predefinidos_Activity.this, Adjust_Activity.class));
            finish();
        }else{
            //hay que desbloquearlo!!!
            fondoToUnlock = fondo;

            startCountDown(); //emula desbloqueo fondo

        }

    }
    /**
     * Shows secondsInCountdown in a large custom font and then updates it once per second. Each
     * tick shows the current value first and decrements it afterwards, so with the start value 10
     * the view shows 10 at once, 10 again after one second, 9 after two seconds, and so on.
     * secondsInCountdown is not reset here, so a later call goes on from the current value.
     */
    public void startCountDown() {

        tf = Typeface.createFromAsset(getAssets(), "fuente_cuenta_atras.otf");

        // Text size is one ninth of the screen width in pixels; for example 120 px on a 1080 px
        // wide screen.
        tv_cuenta.setTextSize(TypedValue.COMPLEX_UNIT_PX, (getResources().getDisplayMetrics().widthPixels) / 9);
        tv_cuenta.setTypeface(tf);

        tv_cuenta.setText("" + secondsInCountdown);
        timer = new Timer();
        // First tick after 1000 ms, then every 1000 ms at a fixed rate.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                // TimerTask runs on a background thread, and views may only be changed on the UI
                // thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        tv_cuenta.setText("" + secondsInCountdown);
                        secondsInCountdown--;
                    }
                });
            }
        }, 1000, 1000);
    }

}
