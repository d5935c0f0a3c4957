/*
 * Previews a saved animated wallpaper and hands it to the live wallpaper service. onCreate reads
 * the GIF path from the default preferences under "foto" and has Glide load it. The set button
 * calls doSetWallpaper, which derives the effect number and still image from that same path,
 * writes them with the screen size into the default preferences, broadcasts a refresh and opens
 * the system picker. Back leaves for a new menu instead of the previous screen.
 */
package ralrovex.mynamelivewallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import ralrovex.mynamelivewallpaper.Utils.LiveWallpaperService;

/**
 * Shows the saved GIF at "foto" and sets it as the live wallpaper.
 */
public class PreviewFromGallery_Activity extends AppCompatActivity {
    ImageView iv_preview;
    private Button bt_set;
    SharedPreferences preferencias;
    String foto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        preferencias = PreferenceManager.getDefaultSharedPreferences(this);
        // The empty default leaves foto as "" when nothing was stored; doSetWallpaper needs a name
        // with an extension and a "-<effect>" suffix.
        foto = preferencias.getString("foto", "");

        iv_preview = (ImageView) findViewById(R.id.iv_preview);
        Glide.with(this).load(new File(foto)).into(iv_preview);

        bt_set = (Button) findViewById(R.id.bt_set);
        bt_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSetWallpaper();
            }
        });
    }

    /**
     * Hands both wallpapers their values, makes a running one reload and opens the system's
     * picker. The name is ChristmasLive<millis>-<effect>.gif, with its still PNG beside it.
     */
    public void doSetWallpaper() {
        // The screen size lives in the separate private file "preferencias", not the default
        // preferences; 1 is used when a size is absent.
        SharedPreferences sp = getSharedPreferences("preferencias", MODE_PRIVATE);
        // For ".../ChristmasLive7-3.gif" this gives ".../ChristmasLive7-3"; with no '.' at all,
        // lastIndexOf returns -1 and substring throws.
        String sinExtension = foto.substring(0, foto.lastIndexOf('.'));
        // The text after the last '-' is the effect: "ChristmasLive7-3" gives 3, and a non-numeric
        // suffix throws NumberFormatException.
        int eff = Integer.parseInt(sinExtension.substring(sinExtension.lastIndexOf('-') + 1));
        // commit writes synchronously, so every value is stored before the broadcast below goes
        // out.
        preferencias.edit()
                .putString("wallpaper", foto)
                .putString("foto_old", sinExtension + ".png")
                .putInt("eff", eff)
                .putInt("w", sp.getInt("ancho_pantalla", 1))
                .putInt("h", sp.getInt("alto_pantalla", 1))
                .commit();
        sendBroadcast(new Intent("com.write.name.live.wallpaper.hd.REFRESH"));

        // The component extra makes the system open the preview of LiveWallpaperService directly,
        // where the user confirms the change.
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(this, LiveWallpaperService.class));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Starting a new menu, whose onResume lists the save folder again, and finishing this
        // screen replaces the normal return to whatever was below.
        startActivity(new Intent(PreviewFromGallery_Activity.this, MenuActivity.class));
        finish();
    }
}
