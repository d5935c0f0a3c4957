package ralrovex.mynamelivewallpaper.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class Layoutabmp {
    Bitmap bmpimg;
    Context ctx;
    View vista;
    public Layoutabmp(Context ctx,View vista){
        this.ctx=ctx;
        this.vista=vista;
    }

    /**
     * A raw 0 mode is MeasureSpec.UNSPECIFIED, so the view measures to its preferred size. The
     * lint warning is suppressed for that. A view that was never laid out takes that size; one
     * already laid out keeps its own.
     */
    @SuppressLint("WrongConstant")
    public Bitmap  convertir(){
        vista.setDrawingCacheEnabled(true);
        vista.measure(View.MeasureSpec.makeMeasureSpec(0, 0),
                View.MeasureSpec.makeMeasureSpec(0, 0));
        if (vista.getWidth() == 0 || vista.getHeight() == 0) {
            vista.layout(0, 0, vista.getMeasuredWidth(), vista.getMeasuredHeight());
        }
        vista.buildDrawingCache(true);
        bmpimg = Bitmap.createBitmap(vista.getDrawingCache());
        return bmpimg;
    }
}
