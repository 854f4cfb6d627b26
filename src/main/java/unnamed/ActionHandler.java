package unnamed;

/**
 * A widget's parent. A child that is chosen or left hands focus back with setState(2).
 */
public interface ActionHandler {

    /**
     * A chosen or left child passes 2 here to hand focus back to its parent.
     */
    void setState(int state);
}
