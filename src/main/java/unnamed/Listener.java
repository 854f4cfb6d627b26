package unnamed;

/**
 * Receives the command string of a widget that was chosen (buttons, combo boxes, grids and menus).
 */
public interface Listener {

    /**
     * One listener serves every widget kind; only the command string tells them apart.
     */
    void handleCommand(String command);
}
