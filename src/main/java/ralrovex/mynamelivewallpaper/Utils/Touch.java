package ralrovex.mynamelivewallpaper.Utils;

import android.view.MotionEvent;

/**
 * Follows up to a given number of pointers of a gesture. Slot i holds the pointer at index i of
 * the last event, with its position in that event and in the one before it.
 */
public class Touch {

    private final Coordenadas[] points;
    private final Coordenadas[] previousPoints;

    public Touch(int maxNumberOfTouchPoints) {
        points = new Coordenadas[maxNumberOfTouchPoints];
        previousPoints = new Coordenadas[maxNumberOfTouchPoints];
    }

    /**
     * A pointer that goes up, or every pointer when the gesture ends, empties its slot; each one
     * still down keeps its last position as the previous one and takes its new one.
     */
    public void update(MotionEvent event) {
        int action = event.getActionMasked();
        for (int i = 0; i < points.length; i++) {
            boolean down = i < event.getPointerCount()
                    && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL
                    && !(action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex());
            if (down) {
                Coordenadas point = new Coordenadas(event.getX(i), event.getY(i));
                previousPoints[i] = points[i] == null ? point : points[i];
                points[i] = point;
            } else {
                points[i] = null;
                previousPoints[i] = null;
            }
        }
    }

    public int getPressCount() {
        int count = 0;
        for (Coordenadas point : points) {
            if (point != null) count++;
        }
        return count;
    }

    public Coordenadas getPoint(int index) {
        return points[index];
    }

    public Coordenadas getPreviousPoint(int index) {
        return previousPoints[index];
    }

    /**
     * From pointer a to pointer b, now.
     */
    public Coordenadas getVector(int indexA, int indexB) {
        return Coordenadas.subtract(points[indexB], points[indexA]);
    }

    /**
     * From pointer a to pointer b, one event earlier.
     */
    public Coordenadas getPreviousVector(int indexA, int indexB) {
        return Coordenadas.subtract(previousPoints[indexB], previousPoints[indexA]);
    }
}
