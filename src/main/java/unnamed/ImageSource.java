package unnamed;

public interface ImageSource {

    /**
     * Implementors turn name s into a com.a.a.d.i instance.
     */
    public abstract com.a.a.d.i loadImage(final String s);

}
