package game;
import unnamed.BaseScreen;
import unnamed.GameText;
import unnamed.KeyState;
import unnamed.Listener;
import unnamed.Paintable;

/**
 * Draws and handles keys for whichever screen the inherited mode selects; the active flag puts an
 * overlay above every mode.
 */
public final class GameScreen extends BaseScreen implements Paintable, GameText, Listener {
    private static GameView mainGame;
    
    private static int cacheSize = 100;
    public static boolean active = false;
    boolean animated;
    public Sprite[] sprites;
    private com.a.a.d.i[] imageCache;
    private String[] cacheKeys;
    private int cacheCount;
    boolean canSkip;
    private String[] oldKeys;
    private int oldKeyCount;
    String[] currentPages;
    private int promptOffset;
    int pageIndex;
    private int dialogIndex2;
    public byte eventId;
    private int fadeTimer = 0;
    private byte lastMenuId;
    private int lastAction = 0;
    boolean highlighted;
    private int pendingState;
    private EntityUpdater renderer;
    
    /**
     * Only a positive pendingState is moved into nextMode and then cleared, so a second call does
     * nothing until it is set again; zero or negative values are left in place.
     */
    public final void applyPendingState() {
        final int pending = pendingState > 0 ? 1 : 0;
        if (pending != 0) {
            nextMode = pendingState;
            pendingState = 0;
            // The switch reads the current mode, not the mode just queued, so the renderer is told
            // to change for the screen being left.
            switch (mode) {
                case 18: {
                    renderer.changeMode(5);
                    return;
                }
                case 34: {
                    renderer.changeMode(4);
                    return;
                }
                case 14: {
                    renderer.changeMode(5);
                    return;
                }
            }
        }
    }
    
    // Loads each image once and returns the cached copy; with cacheIndex 1 the key is also recorded in oldKeys.
    public final com.a.a.d.i getCachedImage(String cacheKey, int cacheIndex) {
        int trackKey = cacheIndex == 1 ? 1 : 0;
        if (trackKey != 0) {
            if (oldKeys == null) {
                oldKeys = new String[cacheSize];
                for (int j = 0; j < oldKeys.length; ++j) {
                    oldKeys[j] = "";
                }
                oldKeyCount = 0;
            }
            int found = -1;
            // Scans all entries without stopping early, so the last match wins; a key already
            // present is never added twice.
            for (int k = 0; k < oldKeyCount; ++k) {
                if (oldKeys[k].equals(cacheKey)) {
                    found = k;
                }
            }
            if (found == -1) {
                oldKeys[oldKeyCount] = cacheKey;
                ++oldKeyCount;
            }
        }
        // Storage is created on first use with cacheSize slots (100); an empty key marks a free
        // slot.
        if (cacheKeys == null) {
            imageCache = new com.a.a.d.i[cacheSize];
            cacheKeys = new String[cacheSize];
            for (int l = 0; l < cacheKeys.length; ++l) {
                cacheKeys[l] = "";
            }
            cacheCount = 0;
        }
        int slot = -1;
        for (int k = 0; k < cacheCount; ++k) {
            if (cacheKeys[k].equals(cacheKey)) {
                slot = k;
            }
        }
        if (slot == -1) {
            // Searches the whole array, not just up to cacheCount, so a slot left free by a failed
            // load is reused first.
            for (int free = 0; free < cacheKeys.length; ++free) {
                if (cacheKeys[free].equals("")) {
                    // If loading throws, the key is not stored, so the slot stays free and this
                    // call returns whatever is in it (null unless set earlier); a later call
                    // retries the load.
                    try {
                        imageCache[free] = com.a.a.d.i.K(cacheKey);
                        cacheKeys[free] = cacheKey;
                    }
                    catch (Exception ex) {}
                    // cacheCount grows only when the slot just after the last used one is filled,
                    // since it bounds the lookup loop above.
                    if (cacheCount == free) {
                        ++cacheCount;
                    }
                    slot = free;
                    break;
                }
            }
        }
        return imageCache[slot];
    }
    
    public final void handleKey(int keyCode) {
        if (mode == 20) {
            // Number keys 2, 8, 4 and 6 act as the direction keys.
            if (keyCode == 50) {
                keyCode = -1;
            }
            else if (keyCode == 56) {
                keyCode = -2;
            }
            else if (keyCode == 52) {
                keyCode = -3;
            }
            else if (keyCode == 54) {
                keyCode = -4;
            }
            // A direction press after more than 5 ticks records an action and restarts the timer;
            // within 1 to 5 ticks it only sets lastMenuId, and at 0 it does nothing.
            if (keyCode == -1 || keyCode == -2 || keyCode == -3 || keyCode == -4) {
                if (fadeTimer > 5) {
                    lastAction = 1;
                    lastMenuId = -1;
                    fadeTimer = 0;
                }
                else if (fadeTimer > 0 && fadeTimer <= 5) {
                    lastMenuId = 1;
                }
            }
        }
        // Every key is released here, and in mode 20 the number keys are released under their
        // remapped codes.
        KeyState.getInstance(0).releaseKey(keyCode);
    }
    
    public final void paint(final com.a.a.d.h graphics) {
        // The overlay replaces the mode screen and returns early, so the score clamp at the end is
        // skipped while it shows.
        if (GameScreen.active) {
            GameView.fillScreen(10983812, graphics);
            graphics.setColor(16777215);
            graphics.a("\u8fd4\u56de\u6e38\u620f", 320, 180, 33);
            graphics.a("\u786e\u5b9a", 2, 355 - promptOffset, 0);
            return;
        }
        switch (mode) {
            case 8: {
                GameView.drawSoundPrompt(graphics);
                break;
            }
            case 14: {
                GameView.fillScreen(0, graphics);
                mainGame.state.sprites[0].draw(mainGame.state.sprites[0].frame, "", graphics);
                break;
            }
            case 16: {
                GameView.fillScreen(4473924, graphics);
                graphics.setColor(16711680);
                break;
            }
            case 20: {
                if (animated) {
                    final GameView mainGame = GameScreen.mainGame;
                    GameView.fillScreen(mainGame.state.backgroundColors[mainGame.state.colorIndex], graphics);
                    GameView.fillScreen(0, graphics);
                    if (mainGame.state.highlighted) {
                        GameView.fillScreen(16777215, graphics);
                    }
                    // pageIndex counts from 1 here, so currentPages[pageIndex - 1] is the current
                    // page.
                    if (!currentPages[pageIndex - 1].equals("/uidata/querentanchu2.uid")) {
                        setupChoice(eventId, dialogIndex2);
                    }
                    graphics.setColor(0);
                    GameScreen.mainGame.drawDialog(graphics);
                    break;
                }
                switch (subMode) {
                    case 0: {
                        GameScreen.mainGame.render(graphics);
                        break;
                    }
                }
                break;
            }
            case 23: {
                GameView.fillScreen(4473924, graphics);
                break;
            }
            case 25: {
                GameView.fillScreen(4473924, graphics);
                break;
            }
            case 34: {
                final GameView mainGame2 = GameScreen.mainGame;
                GameView.fillScreen(0, graphics);
                mainGame2.state.sprites[0].draw(mainGame2.state.sprites[0].frame, "\u70b9\u6b64\u8df3\u8fc7", graphics);
                // The skip text is drawn only while state.canSkip is set; its height moves with
                // textOffset.
                if (mainGame2.state.canSkip) {
                    graphics.setColor(16777215);
                    graphics.a("\u70b9\u6b64\u8df3\u8fc7", 320, 360 - mainGame2.textOffset, 65);
                    break;
                }
                break;
            }
            case 40: {
                GameView.fillScreen(4473924, graphics);
                graphics.d(0, 0, 640, 360);
                break;
            }
            case 42: {
                GameView.fillScreen(4473924, graphics);
                break;
            }
            case 44: {
                GameView.fillScreen(4473924, graphics);
                break;
            }
            case 54: {
                GameView.fillScreen(9208147, graphics);
                break;
            }
            case 58: {
                final GameView mainGame3 = GameScreen.mainGame;
                GameView.fillScreen(16777215, graphics);
                graphics.a(mainGame3.state.backgrounds[0], 640, 360, 40);
                break;
            }
            case 62: {
                GameScreen.mainGame.drawMarkers(graphics);
                break;
            }
            case 65: {
                if (!currentPages[pageIndex - 1].equals("/uidata/querentanchu2.uid")) {
                    setupChoice(eventId, dialogIndex2);
                }
                GameScreen.mainGame.drawDialog(graphics);
                break;
            }
            case 67: {
                final GameView mainGame4 = GameScreen.mainGame;
                GameView.fillScreen(0, graphics);
                for (int i = 0; i < mainGame4.state.sprites.length; ++i) {
                    if (mainGame4.state.sprites[i].visible) {
                        // The call before sprite 2 and the one after sprite 16 bracket sprites 2
                        // through 16 with the 0, 60, 640, 158 rectangle; the second passes the
                        // full 640 by 360 screen.
                        if (i == 2) {
                            graphics.e(0, 60, 640, 158);
                        }
                        mainGame4.state.sprites[i].draw(mainGame4.state.spriteFrames[20], spriteLabels[20], graphics);
                        if (i == 16) {
                            graphics.e(0, 0, 640, 360);
                        }
                    }
                }
                break;
            }
            case 70: {
                final GameView mainGame5 = GameScreen.mainGame;
                GameView.fillScreen(0, graphics);
                for (int j = 0; j < mainGame5.state.sprites.length; ++j) {
                    if (mainGame5.state.sprites[j].visible) {
                        // Sprite 27 uses frame set 9; sprite 18 is skipped here and drawn after
                        // the loop.
                        if (j == 27) {
                            mainGame5.state.sprites[j].draw(mainGame5.state.spriteFrames[9], spriteLabels[9], graphics);
                        }
                        else if (j != 18) {
                            mainGame5.state.sprites[j].draw(mainGame5.state.spriteFrames[21], spriteLabels[21], graphics);
                        }
                    }
                }
                // Sprite 18 is drawn last so it stays on top.
                if (mainGame5.state.sprites[18].visible) {
                    mainGame5.state.sprites[18].draw(mainGame5.state.spriteFrames[21], spriteLabels[21], graphics);
                    break;
                }
                break;
            }
            case 76: {
                final GameView mainGame6 = GameScreen.mainGame;
                GameView.fillScreen(0, graphics);
                mainGame6.state.sprites[0].draw(mainGame6.state.spriteFrames[26], spriteLabels[26], graphics);
                break;
            }
        }
        // Keeps the score within six digits, so 1000000 becomes 999999.
        if (score > 999999) {
            score = 999999;
        }
    }
}
