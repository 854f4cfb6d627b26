/*
 * Tracks a movable object's position in two frames, world and screen, and steps it by stepX or
 * stepY per call in the direction chosen by moveMode, clamped to the min/max bounds. moveByMode
 * changes the world coordinates and moveScreen the screen coordinates; both then call the subclass
 * hook onMove. setWorldPosition derives the screen position by subtracting a sprite layer's
 * scroll, while setPosition puts both frames at the same point. Bounds default to 0..240 by
 * 0..320, since minX and minY keep their int default of zero.
 */
package unnamed;

import game.SpriteLayer;

public abstract class Actor extends GameUtil {

    public com.a.a.d.Image frames[];
    public short tiles[][][];
    public int moveMode;
    public int worldX;
    public int worldY;
    public int screenX;
    public int screenY;
    public int baseX;
    public int baseY;
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    public int slideOffset;
    public int stepX;
    public int stepY;
    public int speedScale;
    private int flags;
    public int frameIndex;

    public Actor() {
        baseX = 0;
        baseY = 0;
        // Only the upper bounds are set here; minX and minY stay 0, so a fresh object is limited
        // to 0..240 by 0..320.
        maxX = 240;
        maxY = 320;
        slideOffset = 0;
        flags = 0;
        frameIndex = 0;
    }

    /**
     * Both axes get the same step; setSpeed(3) makes every directional move change a coordinate by
     * 3.
     */
    public final void setSpeed(final int i) {
        stepY = stepX = i;
    }

    /**
     * The same bounds serve moveByMode, moveScreen and clampScreen, so world and screen moves
     * share one limit box; nothing checks that min is not above max.
     */
    public void setBounds(final int xMin, final int yMin, final int xMax,
            final int yMax) {
        maxX = xMax;
        minX = xMin;
        maxY = yMax;
        minY = yMin;
    }

    /**
     * Screen position is world minus the layer's scroll, e.g. world (100, 50) with the layer at
     * (40, 0) gives screen (60, 50).
     */
    public final void setWorldPosition(final int i, final int j,
            final SpriteLayer spritelayer) {
        worldX = i;
        worldY = j;
        setScreenPosition(i - spritelayer.screenX, j - spritelayer.screenY);
    }

    /**
     * Codes 8 and 2 move Y down and up, 4 and 6 move X left and right; any other mode moves
     * nothing but still runs onMove. Example: worldY 318, stepY 5, maxY 320 in mode 8 gives 323,
     * clamped to 320.
     */
    public final void moveByMode() {
        switch (moveMode) {
            case 8: // '\b'
                worldY += stepY;
                if (worldY > maxY) {
                    worldY = maxY;
                }
                break;

            case 4: // '\004'
                worldX -= stepX;
                if (worldX < minX) {
                    worldX = minX;
                }
                break;

            case 6: // '\006'
                worldX += stepX;
                if (worldX > maxX) {
                    worldX = maxX;
                }
                break;

            case 2: // '\002'
                worldY -= stepY;
                if (worldY < minY) {
                    worldY = minY;
                }
                break;
        }
        onMove();
    }

    public final void setMoveMode(final int i) {
        moveMode = i;
    }

    /**
     * onMove runs before slideOffset is added, so the hook sees the clamped position, and the
     * offset added afterwards can carry screenX past maxX.
     */
    public final void moveScreen() {
        switch (moveMode) {
            case 8: // '\b'
                screenY += stepY;
                if (screenY > maxY) {
                    screenY = maxY;
                }
                break;

            case 4: // '\004'
                screenX -= stepX;
                if (screenX < minX) {
                    screenX = minX;
                }
                break;

            case 6: // '\006'
                screenX += stepX;
                if (screenX > maxX) {
                    screenX = maxX;
                }
                break;

            case 2: // '\002'
                screenY -= stepY;
                if (screenY < minY) {
                    screenY = minY;
                }
                break;
        }
        onMove();
        screenX += slideOffset;
        screenY = screenY;
    }

    /**
     * Applies both steps at once whatever moveMode is, so negative steps move left or up; each
     * axis is clamped on both sides and onMove is not called.
     */
    public final void clampScreen() {
        screenX += stepX;
        if (screenX > maxX) {
            screenX = maxX;
        }
        if (screenX < minX) {
            screenX = minX;
        }
        screenY += stepY;
        if (screenY > maxY) {
            screenY = maxY;
        }
        if (screenY < minY) {
            screenY = minY;
        }
    }

    public final void setScreenPosition(final int i, final int j) {
        screenX = i;
        screenY = j;
    }

    // called after each directional move
    public abstract void onMove();

    /**
     * Unlike setWorldPosition, no layer scroll is subtracted, so world and screen coordinates end
     * up equal.
     */
    public final void setPosition(final int i, final int j) {
        screenX = i;
        screenY = j;
        worldX = i;
        worldY = j;
    }
}
