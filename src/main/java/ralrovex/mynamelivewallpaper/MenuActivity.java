/*
 * Runs the app's menu: a create button that leaves for the text screen, and a two-column grid of
 * the GIFs found in the save folder. The grid is rebuilt in onResume rather than onCreate, so a
 * GIF written while the menu was away shows up when the menu comes back. Taps on tiles are handled
 * by ImageAdapterGallery, which gets the list and this activity.
 */
package ralrovex.mynamelivewallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ralrovex.mynamelivewallpaper.Utils.ImageAdapterGallery;

/**
 * Starts a new wallpaper, or shows the saved ones in a grid whose tap opens the preview.
 */
public class MenuActivity extends AppCompatActivity {
    RecyclerView rv;
    private Button bt_create;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        rv = (RecyclerView) findViewById(R.id.rv);
        // Two columns, scrolling vertically and not reversed.
        rv.setLayoutManager(new GridLayoutManager(MenuActivity.this, 2, GridLayoutManager.VERTICAL, false));

        bt_create = (Button) findViewById(R.id.bt_create);
        bt_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, TextEditActivity.class));
                // Finishing takes the menu off the back stack, so Back from the text screen does
                // not return here.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first listing of the grid happens here
        // as well.
        cargoGaleria();
    }

    /**
     * Lists the GIFs in carpetaSave; the PNG that Effect_Activity saves beside each is left out.
     */
    private void cargoGaleria() {
        List<File> gifs = new ArrayList<>();
        // The resource string is glued straight onto the storage root, so it has to start with a
        // path separator.
        File[] archivos = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + getResources().getString(R.string.carpetaSave)).listFiles();
        // listFiles gives null when the folder is missing or unreadable; the grid then gets an
        // empty list, not a crash.
        if (archivos != null) {
            for (File archivo : archivos) {
                // endsWith is case-sensitive, so a name ending in ".GIF" is not listed.
                if (archivo.getName().endsWith(".gif")) gifs.add(archivo);
            }
        }
        // A fresh adapter replaces the old one on every resume.
        rv.setAdapter(new ImageAdapterGallery(gifs, MenuActivity.this));
    }
}
