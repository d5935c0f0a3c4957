/*
 * Binds a list of Fondo items to a RecyclerView, inflating cv_images_predef for each row. Glide
 * loads each row's image from the item's int reference, and a lock icon is shown only for items
 * that are not unlocked. A tap on the row's layout is passed, with its position and Fondo, to a
 * listener set through setPredefinidosAdapterListener. If no listener has been set, a tap does
 * nothing.
 */
package ralrovex.mynamelivewallpaper.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.List;

import ralrovex.mynamelivewallpaper.R;

public class ImageAdapterPredefinidos extends RecyclerView.Adapter<ImageAdapterPredefinidos.CatsViewHolder>  {
    List<Fondo> img;
    Context ctx;
    SharedPreferences preferencias;
    /**
     * Stays null until setPredefinidosAdapterListener is called; it may be replaced or cleared at
     * any time.
     */
    private OnPredefinidosAdapterLinstener listener;

    public void setPredefinidosAdapterListener(OnPredefinidosAdapterLinstener listener) {
        this.listener = listener;
    }

        public ImageAdapterPredefinidos(List<Fondo> img, Context ctx) {
        this.img = img;
        this.ctx = ctx;
        preferencias= PreferenceManager.getDefaultSharedPreferences(ctx);
    }



    public static class CatsViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_img,iv_lock;
        LinearLayout ly_img;

        CatsViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            iv_lock= (ImageView) itemView.findViewById(R.id.iv_lock);
            ly_img= (LinearLayout) itemView.findViewById(R.id.ly_img);


        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public CatsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cv_images_predef, viewGroup, false);
        CatsViewHolder pvh = new CatsViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder( CatsViewHolder holder, final int position) {
        // Both branches set visibility, because RecyclerView reuses holders. Without the VISIBLE
        // branch, a lock hidden for an unlocked item would stay hidden when that holder is rebound
        // to a locked one.
        if (img.get(position).isUnLocked()){
            holder.iv_lock.setVisibility(View.GONE);
        }else holder.iv_lock.setVisibility(View.VISIBLE);
        // The int from getImage is passed to Glide as an Integer, which Glide loads as an Android
        // resource id.
        Glide.with(ctx).load(img.get(position).getImage()).into(holder.iv_img);
        holder.ly_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // The listener is read at click time, so one set after binding still receives taps;
             // position and item are those captured when the row was bound.
             if (listener != null)
                 listener.onClickStoreItem(position ,img.get(position));

            }
        });

    }

    @Override
    public int getItemCount() {

        return img.size();
    }

    /**
     * Receives the bound position and its Fondo. The adapter does not check the unlocked flag
     * first, so locked items reach the listener too.
     */
    public interface OnPredefinidosAdapterLinstener {
         void onClickStoreItem(int pos, Fondo fondo);
    }
}
