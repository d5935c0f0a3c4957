/*
 * Binds a list of image files to a RecyclerView, inflating cv_images for each row and loading the
 * file into its ImageView with Glide. Tapping a picture writes its absolute path under "foto" and
 * sets "fromGallery" to true in the default shared preferences. It then starts
 * PreviewFromGallery_Activity and finishes the current activity. The adapter keeps the list
 * reference it was given, so getItemCount follows that list.
 */
package ralrovex.mynamelivewallpaper.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import ralrovex.mynamelivewallpaper.PreviewFromGallery_Activity;
import ralrovex.mynamelivewallpaper.R;

public class ImageAdapterGallery extends RecyclerView.Adapter<ImageAdapterGallery.CatsViewHolder> {
    List<File> img;
    Context ctx;
    SharedPreferences preferences;

    public ImageAdapterGallery(List<File> img, Context ctx) {
        this.img = img;
        this.ctx = ctx;

        // Fetched once here so every click handler writes to the same default preference store of
        // ctx.
        preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static class CatsViewHolder extends RecyclerView.ViewHolder {
        ImageView img;

        CatsViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.iv_img);

        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public CatsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cv_images, viewGroup, false);
        CatsViewHolder pvh = new CatsViewHolder(v);
        return pvh;
    }


    // replace the contents of the view with that element
    @Override
    public void onBindViewHolder(CatsViewHolder holder, final int position) {
        // position is captured as final at bind time, so the click handler uses the index that was
        // current when this row was bound.
        Glide.with(ctx)
                .load(img.get(position))
                .into(holder.img);
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two separate synchronous commits write the path before the flag, so both values
                // are on disk before the next activity starts.
                preferences.edit().putString("foto", img.get(position).getAbsolutePath()).commit();
                preferences.edit().putBoolean("fromGallery", true).commit();

                // ctx is cast to Activity here, so the adapter must be created with an Activity
                // context, or a tap throws ClassCastException.
                ctx.startActivity(new Intent(ctx, PreviewFromGallery_Activity.class));
                ((Activity) ctx).finish();


            }
        });


    }

    @Override
    public int getItemCount() {
        return img.size();
    }
}
