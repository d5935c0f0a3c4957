/*
 * A mutable holder for one background choice: an int image reference, a name and an unlocked flag,
 * which the predefined-image adapter reads to draw each item and its lock.
 */
package ralrovex.mynamelivewallpaper.Utils;

public class Fondo {
    int image;
    String name;
    boolean unLocked;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public boolean isUnLocked() {
        return unLocked;
    }

    public void setUnLocked(boolean unLocked) {
        this.unLocked = unLocked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Fondo(int image, boolean unLocked, String name) {
        this.image = image;
        this.unLocked = unLocked;
        this.name = name;
    }


}
