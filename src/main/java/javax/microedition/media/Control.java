package javax.microedition.media;

/**
 * A control of a player, got by its name.
 */
public interface Control {
}
