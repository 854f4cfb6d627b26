package game;

import unnamed.BaseCanvas;
import unnamed.GameUtil;
import unnamed.KeyState;
import unnamed.Listener;

/**
 * Per-frame screen and state machine. Key routing depends on the top UI page,
 * currentPages[pageIndex - 1], and forms holds the matching widget for each page.
 */
public final class GameScreen extends BaseCanvas implements unnamed.GameConfig, unnamed.GameText, Listener {

    private static GameView mainGame;
    /**
     * Pause flag, set by pauseGame and cleared by a pointer press while key 5, 6 or 7 is down.
     */
    public static boolean active = false;
    boolean hardMode;
    boolean animated;
    private String playerSaveKey;
    private String missionSaveKey;
    boolean sceneReady;
    BattleScene player;
    SpriteLayer[] actors2;
    public Animation3D[] sprites;
    boolean canSkip;
    String[] currentPages;
    int animTimer;
    private String[] textLines;
    private boolean dragActive;
    private PaymentManager playerController;
    Animation3D[][] actors;
    int dialogStage;
    private int missionIndex;
    int[] counters2;
    int pageIndex;
    private int dialogPhase;
    /**
     * -1 means no stage is chosen.
     */
    byte chosenStage;
    public byte unlockLevel;
    private boolean mapDirty;
    /**
     * [0] is the current map area, [1] the map index after an area crossing, and [2] is compared
     * with chosenStage before confirming.
     */
    byte[] buttonState;
    private int selectedSlot;
    private int difficulty2;
    int[] statCounters;
    private int dialogChoice;
    private int fadeTimer;
    private byte lastMenuId;
    private int lastAction;
    public int offsetX;
    private int[] optionFlags;
    public int offsetY;
    private int pendingState;
    private int touchX;
    private int touchY;
    private int[][] codeTable;
    private EntityUpdater renderer;
    unnamed.Widget[] forms;

    // -------------------------------------------------------------------------
    // Main game state-machine loop
    // -------------------------------------------------------------------------
    public final void stepState() {
        // Any exception ends the frame here and is only printed; it also skips the key reset at
        // the end of the method.
        try {

            // "break pageKeys" leaves the page key handling without ending the frame's key state
            pageKeys:
            if (((active || gameState == 13 || gameState == 17 || gameState == 43 || gameState == 45 || gameState == 47 || gameState == 49 ||
                    gameState == 51 || gameState == 53 || gameState == 55 || gameState == 59 || gameState == 61 || gameState == 63 || gameState == 66 ||
                    gameState == 68 || gameState == 69 || gameState == 71 || gameState == 73 || gameState == 75 || gameState == 19 || gameState == 77 ||
                    gameState == 22 || gameState == 24 || gameState == 26 || gameState == 28 || gameState == 33 || currentPages == null ||
                    forms == null)) ? false : true) {
                // Each page branch dispatches at most one key per frame, because the else-if chain
                // takes the first match. Directions 0 to 3 map to widget bits 1, 2, 4 and 8. Keys
                // 5 or 6 map to 16 or 32 depending on the page, and key 7 maps to 64. Every branch
                // calls endFrame before applyUidPage.
                if (currentPages[pageIndex - 1].equals("/uidata/menu0.uid")) {
                    if (KeyState.getInstance(0).findFiveTimer() == 0) {
                        forms[pageIndex - 1].onKey(1);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                        forms[pageIndex - 1].onKey(2);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                        forms[pageIndex - 1].onKey(4);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                        forms[pageIndex - 1].onKey(8);
                    } else if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(16);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/shezhi.uid")) {
                    // Directions 0 and 1 do nothing on this page. Directions 2 and 3 step maxLevel
                    // down or up, kept within 0 to 5.
                    if (KeyState.getInstance(0).findFiveTimer() == 0) {
                    } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                    } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                        if (maxLevel > 0) {
                            maxLevel--;
                        }
                    } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                        if (maxLevel < 5) {
                            maxLevel++;
                        }
                    } else if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/guanyu.uid")) {
                    if (KeyState.getInstance(0).findFiveTimer() == 0) {
                    } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                    } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                        forms[pageIndex - 1].onKey(4);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                        forms[pageIndex - 1].onKey(8);
                    } else if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/zhuangbei0.uid")) {
                    if (KeyState.getInstance(0).findFiveTimer() == 0) {
                        move((byte) 0);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                        move((byte) 1);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                        move((byte) 2);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                        move((byte) 3);
                    } else if (KeyState.getInstance(0).isKeyDown(5)) {
                        forms[pageIndex - 1].onKey(16);
                    } else if (KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/shifou.uid")) {
                    if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                        forms[pageIndex - 1].onKey(4);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                        forms[pageIndex - 1].onKey(8);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/mapa.uid")) {
                    // Directions 0 and 2 step forward, and 1 and 3 step back. Indexes 2 to 5 and 8
                    // to 9 are area crossings: they jump, change the area label, and write the new
                    // index into buttonState[1] and levelStates[14] together, so keep all three in
                    // step when changing a crossing. A forward crossing also needs the next
                    // chapter's state to be non-negative.
                    if (KeyState.getInstance(0).findFiveTimer() == 0 || KeyState.getInstance(0).findFiveTimer() == 2) {
                        if (forms[pageIndex - 1].selectedIndex == 2 && chapterStates[1] >= 0) {
                            forms[pageIndex - 1].getChild("label19").setText(areaNames[1]);
                            buttonState[0] = 1;
                            levelStates[14] = 5;
                            forms[pageIndex - 1].selectedIndex = 5;
                            buttonState[1] = 5;
                        } else if (forms[pageIndex - 1].selectedIndex == 8 && chapterStates[2] >= 0) {
                            forms[pageIndex - 1].getChild("label19").setText(areaNames[2]);
                            buttonState[0] = 2;
                            levelStates[14] = 9;
                            forms[pageIndex - 1].selectedIndex = 9;
                            buttonState[1] = 9;
                        } else {
                            // Keeping selectedIndex below 13 keeps selectedIndex + 1 at most 13.
                            // This check therefore never reads levelStates[14], which holds the
                            // stored map position rather than a level state.
                            if (forms[pageIndex - 1].selectedIndex < 13 && forms[pageIndex - 1].selectedIndex != 2 && forms[pageIndex - 1].selectedIndex != 8) {
                                if (levelStates[forms[pageIndex - 1].selectedIndex + 1] >= 0) {
                                    forms[pageIndex - 1].selectedIndex++;
                                }
                            }
                        }
                        mapDirty = true;
                    } else if (KeyState.getInstance(0).findFiveTimer() == 1 || KeyState.getInstance(0).findFiveTimer() == 3) {
                        if (forms[pageIndex - 1].selectedIndex == 5) {
                            forms[pageIndex - 1].getChild("label19").setText(areaNames[0]);
                            buttonState[0] = 0;
                            levelStates[14] = 2;
                            forms[pageIndex - 1].selectedIndex = 2;
                            buttonState[1] = 2;
                        } else if (forms[pageIndex - 1].selectedIndex == 9) {
                            forms[pageIndex - 1].getChild("label19").setText(areaNames[1]);
                            buttonState[0] = 1;
                            levelStates[14] = 8;
                            forms[pageIndex - 1].selectedIndex = 8;
                            buttonState[1] = 8;
                        } else if (forms[pageIndex - 1].selectedIndex > 0) {
                            forms[pageIndex - 1].selectedIndex--;
                        }
                        mapDirty = true;
                    } else if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                        mapDirty = true;
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    } else if (KeyState.getInstance(0).isKeyDown(14)) {
                        setMode(63);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/shangdian0.uid")) {


                    if (KeyState.getInstance(0).findFiveTimer() == 0) {
                        move((byte) 0);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                        move((byte) 1);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                        forms[pageIndex - 1].onKey(4);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                        forms[pageIndex - 1].onKey(8);
                    } else if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(16);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    } else if (KeyState.getInstance(0).isKeyDown(14) && gold < 999999) {
                        smsItem = 1;
                        payOrigin = 1;
                        loadForms();
                        setMode(77);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);

                } else if (currentPages[pageIndex - 1].equals("/uidata/xuanguan0.uid")) {

                    {
                        if (KeyState.getInstance(0).findFiveTimer() == 0) {
                            move((byte) 0);
                        } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                            move((byte) 1);
                        } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                            move((byte) 2);
                        } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                            move((byte) 3);
                        } else if (KeyState.getInstance(0).isKeyDown(5)) {
                            // Confirming acts only when chosenStage differs from buttonState[2].
                            // Setting pageIndex to 1 leaves only the first page on top.
                            if (chosenStage != buttonState[2]) {
                                battleMode = 4;
                                renderer.setCommand(0);
                                pageIndex = 1;
                            }

                        } else if (KeyState.getInstance(0).isKeyDown(7)||KeyState.getInstance(0).isKeyDown(14)) {
                            // Backing out puts sprites 50 to 53 back to action 27 and clears the
                            // selection to -1. It returns to battle mode 5 when difficulty2 is 1,
                            // and to mode 1 otherwise.
                            for (int i = 0; i < 4; i++) {
                                sprites[i + 43 + 7].actionIndex = 27;
                                sprites[i + 43 + 7].dirty = false;
                            }
                            chosenStage = -1;
                            {
                                if (difficulty2 == 1) {
                                    battleMode = 5;
                                    pageIndex = 1;
                                } else {
                                    battleMode = 1;
                                    pageIndex = 1;
                                }
                            }

                        }
                        KeyState.getInstance(0).endFrame();
                        applyUidPage(currentPages[pageIndex - 1]);
                    }
                } else if (currentPages[pageIndex - 1].equals("/uidata/fangxiang.uid")) {

                    // In this counter state only key 14 in battle mode 5 is read. Neither endFrame
                    // nor applyUidPage runs for the page, though the frame-end calls after the
                    // switch still do.
                    if (counters2[0] == 8 + 5) {
                        if (battleMode == 5) {
                            if (KeyState.getInstance(0).isKeyDown(14)) {
                                openQuickMenu();
                            }
                        }
                    } else {
                        if (KeyState.getInstance(0).findFiveTimer() == 0) {
                            // Direction n picks slot n only if sprites[12 + n] is dirty and slot n
                            // is not already chosen. The previous slot's sprite goes back to
                            // action selectedSlot, and the new one takes action 4 + n.
                            if (sprites[12].dirty && selectedSlot != 0) {
                                sprites[selectedSlot + 12].setAction(selectedSlot, 0);
                                selectedSlot = 0;
                                sprites[12].setAction(4, 0);
                            }
                        } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                            if (sprites[13].dirty && selectedSlot != 1) {
                                sprites[selectedSlot + 12].setAction(selectedSlot, 0);
                                selectedSlot = 1;
                                sprites[13].setAction(5, 0);
                            }
                        } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                            if (sprites[14].dirty && selectedSlot != 2) {
                                sprites[selectedSlot + 12].setAction(selectedSlot, 0);
                                selectedSlot = 2;
                                sprites[14].setAction(6, 0);
                            }
                        } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                            if (sprites[15].dirty && selectedSlot != 3) {
                                sprites[selectedSlot + 12].setAction(selectedSlot, 0);
                                selectedSlot = 3;
                                sprites[15].setAction(7, 0);
                            }
                        } else if (KeyState.getInstance(0).isKeyDown(5)) {
                            // Inside this branch counters2[0] is never 13, so only 14 takes the
                            // break. The break skips endFrame and applyUidPage for this page, but
                            // handleInput below still runs this frame.
                            if (counters2[0] == 8 + 5 || counters2[0] == 8 + 6) {
                                break pageKeys;
                            } else if (selectedSlot != -1) {
                                battleMode = 4;
                                renderer.setCommand(0);
                            }
                        } else if (KeyState.getInstance(0).isKeyDown(7)) {
                            forms[pageIndex - 1].onKey(64);
                        }

                        if (battleMode == 5) {
                            if (KeyState.getInstance(0).isKeyDown(14)) {
                                openQuickMenu();
                            }
                        }
                        KeyState.getInstance(0).endFrame();
                        applyUidPage(currentPages[pageIndex - 1]);
                    }
                } else if (currentPages[pageIndex - 1].equals("/uidata/querentanchu.uid")) {
                    if (KeyState.getInstance(0).isKeyDown(14) || KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/querentanchu1.uid")) {
                    // This confirm page is handled only in states 56, 60 and 72. In other states
                    // its keys are neither read nor applied.
                    if (gameState == 60 || gameState == 72 || gameState == 56) {
                        if (KeyState.getInstance(0).isKeyDown(14) || KeyState.getInstance(0).isKeyDown(5)) {
                            forms[pageIndex - 1].onKey(32);
                        }
                        KeyState.getInstance(0).endFrame();
                        applyUidPage(currentPages[pageIndex - 1]);
                    }

                } else if (currentPages[pageIndex - 1].equals("/uidata/querentanchu0.uid")) {
                    if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                        forms[pageIndex - 1].onKey(4);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                        forms[pageIndex - 1].onKey(8);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/duihua.uid")) {

                    // Dialog keys count only in state 65 or while animated. Stage 0 confirms,
                    // stage 5 calls fillScreen with 0 and returns to stage 0, and stage 6 moves to
                    // stage 1.
                    if ((gameState == 65) || animated) {
                        if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                            if (dialogStage == 0) {
                                forms[pageIndex - 1].onKey(32);
                            } else if (dialogStage == 5) {
                                GameView.fillScreen(0, mainGame.graphics);
                                dialogStage = 0;
                            } else if (dialogStage == 6) {
                                dialogStage = 1;
                            }
                        }
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/tongji.uid")) {
                    if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/querentanchu2.uid")) {
                    if ((gameState == 65) || animated) {
                        if (KeyState.getInstance(0).isKeyDown(14)) {
                            forms[pageIndex - 1].onKey(32);
                        }
                        KeyState.getInstance(0).endFrame();
                        applyUidPage(currentPages[pageIndex - 1]);
                    }
                } else if (currentPages[pageIndex - 1].equals("/uidata/zuojian.uid")) {
                    if (KeyState.getInstance(0).findFiveTimer() == 0) {
                        forms[pageIndex - 1].onKey(1);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                        forms[pageIndex - 1].onKey(2);
                    } else if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/smsduanxinshangdian.uid")) {
                    if (KeyState.getInstance(0).findFiveTimer() == 0) {
                        forms[pageIndex - 1].onKey(1);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                        forms[pageIndex - 1].onKey(2);
                    } else if (KeyState.getInstance(0).isKeyDown(5) || (KeyState.getInstance(0).isKeyDown(6) && gold < 999999)) {
                        forms[pageIndex - 1].onKey(16);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/smstanchu.uid")) {
                    if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/fasong.uid")) {
                    if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                }
            }
            handleInput();
            // onBack runs on every stacked page, bottom first, every frame.
            for (int i = 0; i < pageIndex; i++) {
                if (forms != null) {
                    forms[i].onBack();
                }
            }
            // Everything below runs only when not paused. Outside state 20, the menu tracking is
            // reset every frame.
            if (!active) {
                if (gameState != 20) {
                    lastMenuId = -1;
                    fadeTimer = 0;
                    lastAction = 1;
                }

                if (gameState != 52) {
                    // frameCounters[8] counts up to frameCounters[18] and then wraps to 0. In
                    // state 20 with subState 0, each counting tick drains statCounters[0] by 4, so
                    // with a limit of 10 one cycle drains 40 before the wrap tick. State 52
                    // freezes the counter.
                    if (frameCounters[8] == frameCounters[18]) {
                        frameCounters[8] = 0;
                    } else {
                        if (subState == 0 && gameState == 20)
                            statCounters[0] -= 4;
                        frameCounters[8]++;
                    }
                }
                // Scene 15 in state 20 skips both the drain of statCounters[1] and the whole state
                // switch.
                if (sceneId == 15 && gameState == 20) {

                } else {
                    if (sceneReady) {
                        // statCounters[1] drains by drainRate every frame once the scene is ready.
                        statCounters[1] -= drainRate;
                    }
                    System.out.println("gameState=====================" + gameState);
                    switch (gameState) {
                        case 3:
                            logoImages = new com.a.a.d.i[4];
                            GameUtil.loadImages(4, logoImages, "/logo/logo");
                            renderer.setCommand(30);
                            setMode(4);
                            break;
                        case 4:
                            if (frameCounters[0] == frameCounters[10]) {
                                setMode(5);
                            } else {
                                frameCounters[0]++;
                            }
                            break;
                        case 5:
                            logoImages = new com.a.a.d.i[4];
                            GameUtil.loadImages(4, logoImages, "/logo/logo");
                            renderer.setCommand(10);
                            setMode(6);
                            break;
                        case 6:
                            if (frameCounters[0] == frameCounters[10]) {
                                frameCounters[0] = 0;
                                setMode(8);
                            } else {
                                frameCounters[0]++;
                            }
                            break;
                        case 13:
                        {
                            pushPages(new String[]{"/uidata/menu0.uid",
                                    "/uidata/shifou.uid"}, new int[][]{{0, -1}, {2, -1}});
                            dialogPhase = 0;
                            setMode(14);
                            (new String[1])[0] = "/npc/startAnimation/Img1";
                            // The sprites array shrinks to one entry here and in states 33 and 75.
                            // Pages that index sprites 12 to 15 or 50 to 53 need the larger array,
                            // and so does releaseResources2 with sprites[86].
                            sprites = new Animation3D[1];
                            sprites[0] = new Animation3D("/npc/startAnimation/");
                            sprites[0].setPosition(328, 180);
                            sprites[0].setAction(1, 0);
                            // Any value other than -1 in progressFlags[24] preselects the second
                            // menu entry.
                            if (progressFlags[24] != -1) {
                                forms[pageIndex - 1].selectedIndex = 1;
                            }

                            renderer.playSound(5);
                            break;
                        }
                        case 14:
                            sprites[0].update();
                            break;
                        case 15:
                            setMode(16);
                            break;
                        case 17:
                            initStage();
                            break;
                        case 18:
                            refreshLabels();
                            break;
                        case 19:
                            // Failures in tick are printed and contained, so the frame still
                            // reaches its key reset.
                            try {
                                tick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 20:
                            try
                            {
                                if (!animated) {
                                    switch (subState) {
                                        case 0:
                                            updateFrame();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 33:
                            QCSMIDlet midlet = mainGame.midlet;
                            // maxLevel starts at 3 with sound enabled and at 0 without.
                            if (QCSMIDlet.isSoundEnabled())
                                maxLevel = 3;
                            else
                                maxLevel = 0;

                            playerSaveKey = "playerQcs40";
                            missionSaveKey = "missionQcs40";
                            loadSettings();
                            loadRxData();
                            (new String[1])[0] = "/npc/startAnimation/Img1";
                            sprites = new Animation3D[1];
                            sprites[0] = new Animation3D("/npc/startAnimation/");
                            sprites[0].setPosition(328, 180);

                            // An existing player store marks a returning player through canSkip.
                            // Only then is a missing SMS store created with default flags. The SMS
                            // store is read whenever it exists.
                            if (GameUtil.openDatabase("playerQcs40")) {
                                canSkip = true;
                                if (!GameUtil.openDatabase("qcs4_sms")) {
                                    smsFlags = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 1, 1, 1, 1, 0};
                                    GameUtil.saveDatabase("qcs4_sms", smsFlags, true);
                                    syncSmsFlag();
                                }
                            }
                            if (GameUtil.openDatabase("qcs4_sms")) smsFlags = GameUtil.readDatabase(smsFlags);
                            syncSmsFlag();
                            playerController = new PaymentManager(this);
                            // Resetting the frame index and tick starts action 0 from its first
                            // frame. State 34 then plays action 0, then action 1, and moves to
                            // state 13.
                            sprites[0].setAction(0, 2);
                            sprites[0].frameIndex2 = 0;
                            sprites[0].frameTick = 0;
                            renderer.playSound(4);
                            setMode(34);
                            break;
                        case 34:
                            sprites[0].update();
                            // Finishing action 0 queues action 1, and finishing action 1 queues
                            // action 2; both go to state 13.
                            if (sprites[0].finished && sprites[0].actionIndex == 0) {
                                sprites[0].setAction(1, 2);
                                setMode(13);
                                sprites[0].frameIndex2 = 0;
                                sprites[0].frameTick = 0;
                            } else if (sprites[0].finished && sprites[0].actionIndex == 1) {
                                sprites[0].setAction(2, 2);
                                setMode(13);

                            }
                            break;
                        case 41:
                            setMode(42);
                            break;
                        case 45:
                            loadSettingsUi();
                            break;
                        case 46:
                            updateLabelSlots();
                            break;
                        case 47:
                            optionFlags[0] = 0;
                            optionFlags[1] = 0;
                            // Help and about share the guanyu page. optionFlags[1] is 0 for help
                            // and 1 for about, and the first line of textLines is shown.
                            textLines = helpText;
                            pushPages(new String[]{"/uidata/guanyu.uid"}, new int[][]{{0, -1}});
                            forms[pageIndex - 1].getChild("label9").setNormalImage(
                                    createImage("/frame/font/bangzhu.png"));
                            forms[pageIndex - 1].getChild("textbox0").setText(textLines[0]);
                            dialogPhase = 0;
                            setMode(48);
                            break;
                        case 49:
                            optionFlags[0] = 0;
                            optionFlags[1] = 1;
                            textLines = aboutText;
                            pushPages(new String[]{"/uidata/guanyu.uid"}, new int[][]{{0, -1}});
                            dialogPhase = 0;
                            forms[pageIndex - 1].getChild("textbox0").setText(textLines[0]);
                            setMode(50);
                            break;
                        case 51:
                            initLeftPanel();
                            break;
                        case 53:
                       
                            setMode(54);
                            break;
                        case 55:
                            selectedSlot = -1;
                            pushPages(new String[]{"/uidata/smsduanxinshangdian.uid", "/uidata/querentanchu1.uid"},
                                    new int[][]{{0, -1}, {2, -1}});
                            forms[pageIndex - 1].getChild("label45").setNormalImage(createImage("/shop/3.png"));
                            dialogPhase = 0;
                            KeyState.getInstance(0).setLayer(1);
                            setMode(56);
                            break;
                        case 56:
                            String msg0[] = new String[2];
                            msg0[0] = "购买20000金币，,囊中不再羞涩！";
                            msg0[1] = "最多可购买四个插槽，,物美价廉，欲购从速。";
                            // The hint follows the shop selection only while the shop is the top
                            // page. selectedIndex must be 0 or 1 to index msg0.
                            if (pageIndex == 1) {
                                forms[pageIndex - 1].getChild("textbox2").setText(msg0[forms[pageIndex - 1].selectedIndex]);
                            }
                            break;
                        case 59:
                            updateEquipmentScreen();
                            break;
                        case 60:
                            updateEquipHint();
                            break;
                        case 61:
                            applyPendingMove();
                            break;
                        case 62:
                            updateCellImages();
                            break;
                        case 63:
                            updateMapPopup();
                            break;
                        case 64:
                            refreshUpgradeView();
                            break;
                        case 66:
                            loadNpcPortraits();
                            break;
                        case 67:
                            stepPhase();

                            break;

                        case 68:
                            initScene();
                            break;
                        case 69:
                            setupSprites();
                            break;
                        case 70:
                            advanceState();
                            break;
                        case 71:
                            initExploreStats();
                            break;
                        case 72:
                            refreshExploreStats();
                            break;
                        case 75:
                            reset();
                            clearAllImages();
                            // Images are cleared and collected before animation 26 is built.
                            System.gc();
                            sprites = new Animation3D[1];
                            sprites[0] = new Animation3D(animData[26], animFrames[26], false, sharedRes);
                            sprites[0].setPosition(320, 180);
                            sprites[0].setAction(missionIndex, 2);
                            sprites[0].dirty = true;
                            setMode(76);
                            mainGame.animTick = 0;
                            break;
                        case 76:
                            onTimerTick();
                            break;

                        case 77:

                            // Rows are indexed by smsItem, which must be 0, 1 or 2. Each row needs
                            // at least three entries for textbox0 to textbox2, so the fourth entry
                            // of row 1 is never shown.
                            String text[][] = {
                                    {"雷霆与耗子一起亡命天涯，他的命运将会怎样？",
                                            "开启游戏后续所有剧情以及所有关卡，您只需支付3.99元，确认是否购买？",
                                            ""},
                                    {"是否为金钱太少而烦恼？",
                                            "马上获得20000金，立刻腰缠万贯!",
                                            "您只需支付4.99元，确认是否购买？",
                                            "金，立刻腰缠万贯!"},
                                    {"插槽不够多，装备不了更厉害的武器？",
                                            "购买该特殊道具，不再为装备什么武器发愁。",
                                            "只需支付3.98元，请您确认是否购买？"}};


                            pushPages(new String[]{"/uidata/smstanchu.uid", "/uidata/fasong.uid"},
                                    new int[][]{{0, -1}, {2, -1}});

                            forms[pageIndex - 1].getChild("textbox0").setText(text[smsItem][0]);
                            forms[pageIndex - 1].getChild("textbox1").setText(text[smsItem][1]);
                            forms[pageIndex - 1].getChild("textbox2").setText(text[smsItem][2]);

                            setMode(78);
                            // The payment dialog uses key layer 2, while the shop uses layer 1.
                            KeyState.getInstance(0).setLayer(2);
                            smsStep = 0;
                            // The player is closed before the payment dialog waits for its result.
                            GameUtil.closePlayer(GameUtil.player);
                            break;
                        case 78:
                            // State 77 zeroes smsStep, and it is expected to become 1 on success
                            // or 2 on failure. Adding 2 moves it to 3 or 4, which falls to
                            // default, so each result is applied and saved only once.
                            switch (smsStep) {
                                case 1:
                                    // success
                                    pageIndex = 2;
                                    forms[pageIndex - 1].getChild("label15").setText("发送成功");
                                    forms[pageIndex - 1].getChild("label13").setText("");
                                    switch (smsItem) {
                                        case 0:
                                            smsFlags[0] = 1;
                                            unlockLevel = 51;
                                            forms[pageIndex - 1].getChild("label11").setText("重新开始游戏，此功能不再要求付费");
                                            break;
                                        case 1:
                                            gold += 20000;
                                            forms[pageIndex - 1].getChild("label11").setText("游戏已保存");
                                            break;
                                        case 2:
                                            // Worked example: with slotInfo[14] at 0 it becomes
                                            // 10, and slotStates[10 / 10 + 1 + 10 % 10], which is
                                            // slotStates[2], is set to -1. A second purchase gives
                                            // 20 and slotStates[3]. The tens digit counts bought
                                            // slots and the ones digit shifts the first slot
                                            // index.
                                            slotInfo[14] += 10;
                                            slotStates[slotInfo[14] / 10 + 1 + slotInfo[14] % 10] = -1;
                                            forms[pageIndex - 1].getChild("label11").setText("游戏已保存");
                                            break;
                                        default:
                                            break;
                                    }
                                    // Flags are synced first, and then the full save and the rx
                                    // data are written, in that order.
                                    syncSmsFlag();
                                    saveFileFull();
                                    saveRxData();
                                    smsStep += 2;
                                    break;
                                case 2:
                                    // fail
                                    pageIndex = 2;
                                    forms[pageIndex - 1].getChild("label13").setText("");
                                    forms[pageIndex - 1].getChild("label15").setText("发送失败");
                                    forms[pageIndex - 1].getChild("label11").setText("");
                                    forms[pageIndex - 1].getChild("label12").setText("");
                                    smsStep += 2;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // This end-of-frame key reset runs in this order on every frame that did not throw.
            KeyState.getInstance(0).resetState();
            KeyState.getInstance(0).tickTimers();
            KeyState.getInstance(0).endFrame();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While paused, a press resumes only when key 5, 6 or 7 is down, and the press is consumed
     * either way. In battle mode 1 of state 20, screen x is shifted left by 80 for both the drag
     * start and the player test. A press within 14 pixels of the player on both axes presses key
     * 53, but only when the player's state is not 1.
     */
    protected final void onPointerPressed2(int x, int y) {
        if (active) {
            if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6) ||
                    KeyState.getInstance(0).isKeyDown(7))
                active = false;
            return;
        }
        if (gameState == 20 && battleMode == 1) {
            if (hitTest(x, y, codeTable[6]) != -1) {
                dragActive = true;
                touchX = x - 80;
                touchY = y;
            }
            int px = player.offsetX;
            int py = player.offsetY;
            if (player.state != 1 &&
                    x - 80 - px > -15 &&
                    x - 80 - px < 15 &&
                    y - py > -15 &&
                    y - py < 15) {
                KeyState.getInstance(0).pressKey(53);
            }
        }
    }

    /**
     * Entries are cleared but the arrays stay. actors must be non-null, and sprites needs at least
     * 87 entries for index 86.
     */
    final void releaseResources2() {
        if (actors2 != null) {
            for (int i = 0; i < actors2.length; i++) {
                actors2[i] = null;
            }
        }
        for (int j = 0; j < actors.length; j++) {
            if (actors[j] != null) {
                for (int i = 0; i < actors[j].length; i++) {
                    actors[j][i] = null;
                }
            }
        }
        sprites[86] = null;
        animData[23][0] = null;
        animData[23][1] = null;

        GameUtil.clearImages(tileImages);
        GameUtil.clearImages(effectImages);
        System.gc();
    }

    /**
     * State 78 waits for the SMS result, so it does not pause. A non-zero maxLevel is moved into
     * pendingState and set to 0; a zero maxLevel leaves pendingState as it was. The player stop
     * and the timer clears happen in every state.
     */
    public final void pauseGame() {
        if (gameState != 78) {
            active = true;
            if (maxLevel > 0) {
                pendingState = maxLevel;
                maxLevel = 0;
            }
        }
        GameUtil.stopPlayer(GameUtil.player);
        KeyState.getInstance(0).clearTimers();
        KeyState.getInstance(0).clearHeld();
    }

    /**
     * Key releases are ignored in state 19; every clause tests the same state.
     */
    protected final void onKeyReleased(int key) {
        if (gameState == 19 || gameState == 19 || gameState == 19 || gameState == 19 ||
                gameState == 19 || gameState == 19 || gameState == 19 || gameState == 19) {

        } else {
            KeyState.getInstance(0).releaseKeys();

            if (gameState == 20 && battleMode == 1 && dragActive && player.offsetX == key) {
                dragActive = false;
            }
        }
    }

}
