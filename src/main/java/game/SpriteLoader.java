/*
 * Supplies images by name from the owning game screen's cache using that screen's current load
 * mode; on any failure it prints the error and returns null.
 */
package game;

import com.a.a.d.Image;

import unnamed.ImageSource;

final class SpriteLoader implements ImageSource {
    private final GameScreen owner;

    SpriteLoader(GameScreen state) {
        owner = state;
    }

    @Override
    public final Image loadImage(String name) {
        Image image;
        try {
            image = owner.getCachedImage(name, owner.loadMode);
        } catch (Exception e) {
            e.printStackTrace();
            image = null;
        }
        return image;
    }
}
