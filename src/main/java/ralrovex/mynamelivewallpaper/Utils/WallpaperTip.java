/*
 * A plain data holder for an id, a wall value and an efecto value, each read and written through
 * its own getter and setter.
 */
package ralrovex.mynamelivewallpaper.Utils;

public class WallpaperTip {
    long id;
    int wall;
    int efecto;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getWall() {
        return wall;
    }

    public void setWall(int wall) {
        this.wall = wall;
    }

    public int getEfecto() {
        return efecto;
    }

    public void setEfecto(int efecto) {
        this.efecto = efecto;
    }
}
