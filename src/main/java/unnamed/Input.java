package unnamed;

/**
 * Marks the game screen as the receiver of key and pointer input. It has no members of its own.
 */
public interface Input {
}
