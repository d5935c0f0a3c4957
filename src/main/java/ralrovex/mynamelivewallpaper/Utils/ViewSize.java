/*
 * A view that draws one bitmap and lets the user rotate and scale it with two fingers. Each touch
 * event goes to the Touch helper, which reports how many pointers are down and their current and
 * previous positions. With two pointers, the change in the vector between them updates the angle
 * and scale fields. invalidate() then triggers onDraw, which rebuilds the matrix from those two
 * fields. onMeasure asks for the bitmap's own size, limited by what the parent allows.
 */
package ralrovex.mynamelivewallpaper.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ViewSize extends View implements View.OnTouchListener{

    /**
     * Accumulated rotation in radians; it is turned into degrees only when the matrix is built.
     */
    private float angle = 0;
    private boolean isInitialized = false;
    /**
     * Cumulative zoom factor; 1 draws the bitmap at its natural pixel size, and each two-finger
     * move multiplies it.
     */
    private float scale = 1;

    /**
     * Receives every event in onTouch and is then queried for press count, points and vectors.
     */
    private Touch touchManager = new Touch(2);

    private Matrix transform = new Matrix();

    private Coordenadas currentPointA = null;
    private Coordenadas currentPointB = null;
    private Coordenadas previousPointA = null;
    private Coordenadas previousPointB = null;

    private String tagVista;

    private Bitmap bitmap;

    /**
     * Captured once from the bitmap so onMeasure can request the image's own size.
     */
    private final int width, height;

    public ViewSize(Context context, Bitmap bmp, String tag){
        super(context);

        tagVista=tag;

        bitmap=bmp;
        width=bitmap.getWidth();
        height=bitmap.getHeight();


        // Only a provisional size; the layout pass calls onMeasure, which sets the final one.
        this.setMeasuredDimension(bitmap.getWidth(),bitmap.getHeight());

        // The view listens to its own touches, so every event on it reaches onTouch.
        this.setOnTouchListener(this);

    }

    /**
     * For example, Math.PI / 2 radians gives 90 degrees.
     */
    private static float getDegreesFromRadians(float radians)
    {
        return (float)(radians * 180 / Math.PI);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInitialized)
        {
            isInitialized = true;
        }
        Paint p = new Paint();

        // Reset on each draw so the transform comes from angle and scale alone instead of stacking
        // onto the previous frame's matrix; both operations pivot on the top-left corner.
        transform.reset();
        transform.postRotate(getDegreesFromRadians(angle));
        transform.postScale(scale,scale);

        canvas.drawBitmap(bitmap, transform,p);

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Cleared on each event so they hold only this event's values.
        currentPointA = null;
        currentPointB = null;
        previousPointA = null;
        previousPointB = null;

        try
        {
            // Actualizar el nivel de detalle en el gestor de estados
            touchManager.update(event);
            // Si se está realizando un toque simple
            if (touchManager.getPressCount() == 1)
            {
                // Obtener las coordenadas actuales y las del evento anterior
                currentPointA = touchManager.getPoint(0);
                previousPointA = touchManager.getPreviousPoint(0);
            }
            // Si se están realizando 2 toques simultáneos
            else if (touchManager.getPressCount() == 2)
            {
                // Obtener las coordenadas actuales y las del evento anterior
                currentPointA = touchManager.getPoint(0);
                previousPointA = touchManager.getPreviousPoint(0);

                currentPointB = touchManager.getPoint(1);
                previousPointB = touchManager.getPreviousPoint(1);

                // Aplicar rotación y escalado
                Coordenadas vect = touchManager.getVector(0, 1);
                Coordenadas prevvect = touchManager.getPreviousVector(0, 1);
                float vectlen = vect.getLength();
                // Scale follows the ratio of finger distances: 100 px apart before and 150 px now
                // gives scale *= 1.5; a previous length of zero is skipped to avoid dividing by
                // zero.
                float prevvectlen = prevvect.getLength();
                // This signed angle is subtracted from angle, so the image turns as the line
                // between the fingers turns.
                float radians = Coordenadas.getSignedAngleBetween(vect, prevvect);

                // Rotar
                angle -= radians;
                // Escalar
                if (prevvectlen != 0) scale *= vectlen / prevvectlen;

            }

            // Requests a redraw after every event, including one-finger events that change
            // nothing.
            this.invalidate();
        }
        catch (Throwable t)
        {

        }
        // Always reports the event as consumed, even when the touch code threw, so the view keeps
        // getting the rest of the gesture.
        return true;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 800 px wide bitmap gives 600 under AT_MOST 600, 1000 under EXACTLY 1000, and
        // 800 when UNSPECIFIED.
        int desiredWidth = width;
        int desiredHeight = height;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth;
        int measuredHeight;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            measuredWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            measuredWidth = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            measuredWidth = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            measuredHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            measuredHeight = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            measuredHeight = desiredHeight;
        }

        //MUST CALL THIS
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
