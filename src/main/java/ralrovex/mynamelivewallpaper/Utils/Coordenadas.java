/*
 * A mutable two-dimensional float vector. set and add change this object in place and return it so
 * calls can be chained. The static helpers (difference, distance, unit vector, signed angle) build
 * new instances from their arguments instead of changing them.
 */
package ralrovex.mynamelivewallpaper.Utils;

public class Coordenadas {

    private float x;
    private float y;

    public Coordenadas(Coordenadas v) {
        this.x = v.x;
        this.y = v.y;
    }

    public Coordenadas(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getLength() {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Copies the components through the getters and returns this, so the caller's object is
     * overwritten, not replaced.
     */
    public Coordenadas set(Coordenadas v) {
        this.x = v.getX();
        this.y = v.getY();
        return this;
    }

    public Coordenadas set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Coordenadas add(Coordenadas v) {
        this.x += v.getX();
        this.y += v.getY();
        return this;
    }

    public static Coordenadas subtract(Coordenadas v1, Coordenadas v2) {
        return new Coordenadas(v1.x - v2.x, v1.y - v2.y);
    }

    public static float getDistance(Coordenadas v1, Coordenadas v2) {
        return subtract(v1, v2).getLength();
    }

    /**
     * Returns the direction of b minus the direction of a, in radians, without wrapping, so the
     * result falls in (-2π, 2π). For example, a=(-1,1) at 3π/4 and b=(-1,-1) at -3π/4 give -3π/2,
     * not π/2.
     */
    public static float getSignedAngleBetween(Coordenadas a, Coordenadas b) {
        a = getNormalized(a);
        b = getNormalized(b);
        return (float) (Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x));
    }

    public static Coordenadas getNormalized(Coordenadas v) {
        float length = v.getLength();

        // A zero-length vector comes back as (0,0) rather than dividing by zero into NaN
        // components.
        if (length == 0) {
            return new Coordenadas(0, 0);
        } else {
            return new Coordenadas(v.x / length, v.y / length);
        }
    }

    @Override
    public String toString() {
        return String.format("(%.4f, %.4f)", x, y);
    }
}
