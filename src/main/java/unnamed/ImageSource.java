package unnamed;

public interface ImageSource {

    /**
     * Implementors turn name s into a com.a.a.d.Image instance.
     */
    public abstract com.a.a.d.Image loadImage(final String s);

}
