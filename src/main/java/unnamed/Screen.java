package unnamed;

/**
 * Base type of the game screen. It has no members of its own.
 */
public abstract class Screen {
}
