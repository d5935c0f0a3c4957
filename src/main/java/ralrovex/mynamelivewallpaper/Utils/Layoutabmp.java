package ralrovex.mynamelivewallpaper.Utils;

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
     * The view measures to its preferred size. A view that was never laid out takes that size; one
     * already laid out keeps its own.
     */
    public Bitmap  convertir(){
        vista.setDrawingCacheEnabled(true);
        vista.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (vista.getWidth() == 0 || vista.getHeight() == 0) {
            vista.layout(0, 0, vista.getMeasuredWidth(), vista.getMeasuredHeight());
        }
        vista.buildDrawingCache(true);
        bmpimg = Bitmap.createBitmap(vista.getDrawingCache());
        return bmpimg;
    }
}
