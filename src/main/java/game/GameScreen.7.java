package game;

import unnamed.BaseScreen;
import unnamed.GameUtil;
import unnamed.KeyState;
import unnamed.Listener;
import unnamed.Widget;

public final class GameScreen extends BaseScreen implements unnamed.GameConstants, unnamed.Callback, Listener {

    private static final int TABLE_ROW_WIDTH = 25;
    private static final int COL_STAGE_TYPE = 2;
    private static final int COL_EFFECT = 7;
    private static final int CELL_STATIC = 0;
    private static final int CELL_HOVER = 1;
    private static final int TYPE_BOSS = 5;
    private static final int FRAME_SCORE = 15;
    private static final int FRAME_MESSAGE = 19;
    private static final int FRAME_INTRO = 17;
    private static final int FRAME_SELECT = 18;
    private static final int FRAME_EFFECT = 66;
    private static final int FRAME_HARD_TRANS = 68;
    private static final int FRAME_TABLE = 69;
    private static final int FRAME_CONFIRM = 63;
    private static final int FRAME_LEFT_DIALOG = 52;

    // --- state flags ---
    boolean hardMode;
    boolean animated;

    // --- save keys ---
    private String playerSaveKey;
    private String missionSaveKey;

    public Sprite[] sprites;
    int[] counters2;
    private int blockedTurns;
    int pageIndex;
    private int dialogPhase;
    int difficulty;
    byte cursor;
    public byte eventId;
    private int attemptCount;
    private boolean hitThisFrame;
    private boolean initialized;
    private boolean confirmPending;
    byte[] buttonState;
    public com.engine.graphics.ui.Image[] slotImages;
    public com.engine.graphics.ui.Image[] itemImages;
    private com.engine.graphics.ui.Image[] leftImages;
    public com.engine.graphics.ui.Image[] minimaps;
    public com.engine.graphics.ui.Image[] shopImages;
    public com.engine.graphics.ui.Image[] numImages;
    public com.engine.graphics.ui.Image[] bigNumImages;
    public com.engine.graphics.ui.Image[] npcImages;
    public com.engine.graphics.ui.Image[] extraPortraits;
    private int selectedSlot;
    private int[] enabledFlags;
    private int firstVisitFlag;

    public byte[] moveDir;
    int[] inputLock;
    private Renderer renderer;

    Widget[] forms;

    private void applyPendingMove() {
        // A cursor other than -1 is a direct jump target and wins over the step. Setting it back
        // to -1 makes it a one-shot jump.
        if (cursor != -1) {
            buttonState[2] = cursor;
            cursor = -1;
        } else {
            // step the cursor on a grid five cells wide
            switch (selectedSlot) {
                case 0: buttonState[2] -= 5; break;
                case 1: buttonState[2] += 5; break;
                case 2: buttonState[2]--; break;
                case 3: buttonState[2]++; break;
            }
        }

        // Clearing the step here means a later call does not repeat the move.
        selectedSlot = -1;

        // Row index is map * 25 + cell, so map 2 cell 6 reads row 56. Cell must stay within 0..24,
        // or the lookup lands on a neighbouring map's row.
        int[] stageData = new int[stageTable[buttonState[1] * TABLE_ROW_WIDTH + buttonState[2]].length];
        for (int i = 0; i < stageData.length; i++) {
            stageData[i] = stageTable[buttonState[1] * TABLE_ROW_WIDTH + buttonState[2]][i];
        }

        // Branches are tried in order and only the first match applies. stageDone is indexed by
        // cell only, not by map, so the cleared test reads the same slot for every map.
        if (stageData[COL_STAGE_TYPE] == TYPE_BOSS && buttonState[1] == 2 && stageDone[buttonState[2]] != 1) {
            eventId = 14;
            animated = true;
        } else if (stageData[COL_STAGE_TYPE] == TYPE_BOSS && buttonState[1] == 5 && stageDone[buttonState[2]] != 1) {
            eventId = 21;
            animated = true;
        } else if (stageData[COL_STAGE_TYPE] == TYPE_BOSS && buttonState[1] == 6 && stageDone[buttonState[2]] != 1) {
            eventId = 26;
            animated = true;
        } else if (stageData[COL_STAGE_TYPE] == TYPE_BOSS && buttonState[1] == 13 && stageDone[buttonState[2]] != 1) {
            eventId = 42;
            animated = true;
        } else if (buttonState[1] == 0 && buttonState[2] == 6 && stageDone[buttonState[2]] != 1 && eventId <= 46) {
            eventId = 46;
            animated = true;
        } else if (stageData[COL_STAGE_TYPE] == TYPE_BOSS && buttonState[1] == 2 && stageDone[buttonState[2]] == 1) {
            difficulty = 1;
            animated = false;
        } else if (stageData[COL_STAGE_TYPE] == TYPE_BOSS && buttonState[1] == 13 && stageDone[buttonState[2]] == 1) {
            difficulty = 2;
            animated = false;
        } else if (stageData[COL_STAGE_TYPE] == TYPE_BOSS && buttonState[1] == 13
                && (stageDone[buttonState[2]] == 5 || stageDone[buttonState[2]] == 6
                || stageDone[buttonState[2]] == 7 || stageDone[buttonState[2]] == 8
                || stageDone[buttonState[2]] == 12)) {
            difficulty = 3;
        } else {
            animated = false;
        }

        // Type 3 opens the confirm frame with attemptCount 1. startLevel then takes its third
        // path, which enters the stage. Type 6 opens the table frame and enters nothing.
        if (stageData[COL_STAGE_TYPE] == 3) {
            confirmPending = true;
            attemptCount = 1;
            setMode(FRAME_CONFIRM);
        } else if (stageData[COL_STAGE_TYPE] == 6) {
            setMode(FRAME_TABLE);
        } else {
            // Columns 7 to 10 are the four effect flags and column 11 is the cost.
            enabledFlags[0] = stageData[COL_EFFECT];
            enabledFlags[1] = stageData[COL_EFFECT + 1];
            enabledFlags[2] = stageData[COL_EFFECT + 2];
            enabledFlags[3] = stageData[COL_EFFECT + 3];
            cost = stageTable[buttonState[1] * TABLE_ROW_WIDTH + buttonState[2]][11];
            offsetY = frameData[stageData[3]].offsetY;
            flags = frameData[stageData[3]].flags;
            anchorX = frameData[stageData[3]].anchorX;
            // anchorFlag is 1 only when anchorX is exactly 1.
            anchorFlag = (byte) (frameData[stageData[3]].anchorX == 1 ? 1 : 0);
            anchorY = frameData[stageData[3]].anchorY;
            offsetX = (byte) frameData[stageData[3]].offsetX;
            renderer.setCommand(FRAME_SCORE);
            saveFileFull();
            refreshView();
            initialized = true;
            setMode(FRAME_MESSAGE);
            lastRoll = 0;
            enterStage();
        }
    }

    /**
     * Checks run in priority order: blocked turns first, then a missing attempt, then entry.
     */
    private void startLevel() {
        if (blockedTurns > 0) {
            setMode(FRAME_HARD_TRANS);
            saveFileFull();
            refreshView();
        } else if (attemptCount == 0) {
            setMode(FRAME_INTRO);
            saveFileFull();
            refreshView();
        } else {
            // Resetting attemptCount first means a repeat call shows the intro instead of entering
            // twice.
            attemptCount = 0;
            computeStats(0);
            // Marks the cell done both in the per-cell array and in the full map * 25 + cell
            // table.
            stageDone[buttonState[2]] = 1;
            cleared[buttonState[1] * TABLE_ROW_WIDTH + buttonState[2]] = 1;
            selectedSlot = -1;

            int[] stageData = new int[stageTable[buttonState[1] * TABLE_ROW_WIDTH + buttonState[2]].length];
            for (int i = 0; i < stageData.length; i++) {
                stageData[i] = stageTable[buttonState[1] * TABLE_ROW_WIDTH + buttonState[2]][i];
            }

            enabledFlags[0] = stageData[COL_EFFECT];
            enabledFlags[1] = stageData[COL_EFFECT + 1];
            enabledFlags[2] = stageData[COL_EFFECT + 2];
            enabledFlags[3] = stageData[COL_EFFECT + 3];

            cost = stageTable[buttonState[1] * TABLE_ROW_WIDTH + buttonState[2]][11];
            offsetY = frameData[stageData[3]].offsetY;
            flags = frameData[stageData[3]].flags;
            anchorX = frameData[stageData[3]].anchorX;
            anchorFlag = (byte) (frameData[stageData[3]].anchorX == 1 ? 1 : 0);
            anchorY = frameData[stageData[3]].anchorY;
            offsetX = (byte) frameData[stageData[3]].offsetX;

            // Tier comes from quarters of the tile count. With 40 tiles, offsetX below 10 gives 0,
            // below 20 gives 1, otherwise 2.
            if (frameData[stageData[3]].offsetX < stageTiles.length / 4) {
                tier = 0;
            } else if (frameData[stageData[3]].offsetX < stageTiles.length / 2) {
                tier = 1;
            } else {
                tier = 2;
            }

            saveFileFull();
            refreshView();

            renderer.setCommand(FRAME_SCORE);
            setMode(FRAME_MESSAGE);
            lastRoll = 0;
            enterStage();
        }
    }

    /**
     * Sprite 0 is the map image and sprites 1..25 show cells 0..24 on labels 19..43. Sprite 26
     * follows the current cell and 27 the page selection.
     */
    private void updateCellImages() {
        for (int i = 0; i < sprites.length; i++) {
            // Actions and positions are reset only on a hit frame; update still runs every frame.
            if (hitThisFrame) {
                if (i == 0) {
                    sprites[i].setAction(CELL_STATIC, 0);
                    sprites[i].setPosition(
                            forms[pageIndex - 1].getChild("label19").x - 6,
                            forms[pageIndex - 1].getChild("label19").y - 7);
                } else if (i > 0 && i < 26) {
                    // stageDone -1, 0 and 1 each map the stage type to its own action. A type with
                    // no listed action keeps its last one.
                    if (stageDone[i - 1] == -1) {
                        if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 3) {
                            sprites[i].setAction(7, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 5) {
                            sprites[i].setAction(3, 0);
                        } else {
                            sprites[i].setAction(8, 0);
                        }
                    } else if (stageDone[i - 1] == 0) {
                        if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 1) {
                            sprites[i].setAction(8, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 2) {
                            sprites[i].setAction(5, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 3) {
                            sprites[i].setAction(7, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 4) {
                            sprites[i].setAction(2, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 5) {
                            sprites[i].setAction(3, 0);
                        }
                    } else if (stageDone[i - 1] == 1) {
                        if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 0
                                || stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 1) {
                            sprites[i].setAction(6, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 2) {
                            sprites[i].setAction(5, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 3) {
                            sprites[i].setAction(7, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 4) {
                            sprites[i].setAction(2, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 5) {
                            sprites[i].setAction(3, 0);
                        }
                    }
                    sprites[i].setPosition(
                            forms[pageIndex - 1].getChild("label" + (i - 1 + 19)).x,
                            forms[pageIndex - 1].getChild("label" + (i - 1 + 19)).y);
                } else if (i == 26) {
                    sprites[i].setAction(CELL_HOVER, 0);
                    sprites[i].setPosition(
                            forms[pageIndex - 1].getChild("label" + (buttonState[2] + 19)).x,
                            forms[pageIndex - 1].getChild("label" + (buttonState[2] + 19)).y);
                    sprites[i].dirty = true;
                } else if (i == 27) {
                    sprites[i].setAction(4, 0);
                    sprites[i].setPosition(
                            forms[pageIndex - 1].getChild("label" + (forms[pageIndex - 1].selectedIndex + 19)).x - 1,
                            forms[pageIndex - 1].getChild("label" + (forms[pageIndex - 1].selectedIndex + 19)).y - 1);
                    sprites[i].dirty = true;
                }
            }

            sprites[i].update();
        }

        // Cleared after the pass so the next frame only animates.
        hitThisFrame = false;

        // firstVisitFlag goes from 0 to 1 once, the first time the selected cell is type 2. It is
        // never set back here.
        if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + forms[pageIndex - 1].selectedIndex][COL_STAGE_TYPE] == 2 && firstVisitFlag == 0) {
            firstVisitFlag = 1;
        }
    }

    private void initStage() {
        // Java precedence makes this (eventId != 49 && progress[0] <= 0) || pendingEvents[0] > 0.
        // Once eventId is 49, only pending events let the map open.
        if (eventId != 49 && progress[0] <= 0 || pendingEvents[0] > 0) {
            // Old sprites are released and a collection is requested before map images load.
            System.gc();
            GameUtil.clearObjects(sprites);

            playerSaveKey = "playerQcs40";
            missionSaveKey = "missionQcs40";

            loadSettings();
            loadRxData();
            saveFileFull();

            counters1[0] = 0;
            counters1[1] = 0;

            for (int i = 0; i < mapImages.length; i++) {
                if (mapImages[i] == null) {
                    mapImages[i] = createImage("/frame/map" + i + ".png");
                }
            }

            startTime = System.currentTimeMillis();
            cellCount = cellTable.length;

            // Advances the furthest map by at most one per call and never past 14, so progress[15]
            // is the highest slot read.
            if (progress[14] < 14 && progress[progress[14] + 1] == 0) {
                progress[14]++;
            }

            // Only 25 sprites exist, so layoutCells uses indexes 0..24 and sprite 24 is its
            // cursor.
            sprites = new Sprite[25];

            for (int i = 0; i < sprites.length; i++) {
                sprites[i] = new Sprite(spriteWidths[13], spriteHeights[13], false, spriteFlags);
                sprites[i].dirty = false;
            }

            initSlots();
            pushPages(new String[]{"/uidata/mapa.uid", "/uidata/shifou.uid"}, new int[][]{{0, -1}, {2, -1}});

            // The page starts on the furthest map, and the value is written back to progress[14]
            // below.
            forms[pageIndex - 1].selectedIndex = progress[14];
            dialogPhase = 0;

            buttonState[1] = forms[pageIndex - 1].selectedIndex;

            // Maps 0-4 are area 0, 5-8 area 1, 9-13 area 2. Map 14 matches none and keeps the
            // previous area.
            if (buttonState[1] < 5) {
                buttonState[0] = 0;
            } else if (buttonState[1] < 9 && buttonState[1] >= 5) {
                buttonState[0] = 1;
            } else if (buttonState[1] >= 9 && buttonState[1] < 14) {
                buttonState[0] = 2;
            }

            forms[pageIndex - 1].getChild("label19").setNormalImage(mapImages[buttonState[0]]);

            String[] env = {"监狱", "沙滩", "基地"};
            forms[pageIndex - 1].getChild("label22").setText(env[buttonState[0]]);

            forms[pageIndex - 1].getChild("label12").setText(weaponTypes[buttonState[1]]);

            progress[14] = forms[pageIndex - 1].selectedIndex;
            // Set so that layoutCells places and colours every marker on this pass.
            hitThisFrame = true;
            layoutCells();

            setMode(FRAME_SELECT);
            KeyState.getInstance(0).setLayer(1);
            renderer.playSound(5);
        } else {
            // The effect frame is shown instead, and eventId 49 blocks this branch on the next
            // call unless events are pending.
            eventId = 49;
            setMode(FRAME_EFFECT);
        }
    }

    private void layoutCells() {
        // x, y and area of each map marker; entries 3 and 4 are unused
        int[][] cellPositions = {
                {165, 162, 0}, {106, 126, 0}, {50, 98, 0},
                {}, {},
                {132, 196, 1}, {62, 196, 1}, {61, 142, 1}, {62, 92, 1},
                {178, 212, 2}, {138, 174, 2}, {98, 142, 2}, {98, 106, 2}, {53, 105, 2}
        };

        for (int i = 0; i < sprites.length; i++) {
            if (hitThisFrame) {
                // Sprites 0-2 and 5-13 are map markers. 3, 4, 14 and 15 are hidden, 24 is the
                // cursor, and the rest are only updated.
                if ((i < 0 || i > 2) && (i < 5 || i > 13)) {
                    if (i == 3 || i == 4 || i == 14 || i == 15) {
                        sprites[i].dirty = false;
                    } else if (i == 24) {
                        sprites[i].dirty = true;
                        sprites[i].setAction(0, 0);
                        // The cursor sits 7 left and 3 above its marker, inside the +200/+22 map
                        // offset. For map 0 that is (358, 181).
                        sprites[i].setPosition(
                                cellPositions[forms[pageIndex - 1].selectedIndex][0] - 7 + 200,
                                cellPositions[forms[pageIndex - 1].selectedIndex][1] - 25 + 22);
                    }
                } else {
                    sprites[i].setPosition(cellPositions[i][0] + 200, cellPositions[i][1] + 22);

                    // A marker in the current area shows action 1 when its progress is 1, 3 when
                    // it is 0, and 2 otherwise. Markers in other areas are hidden.
                    if (buttonState[0] == cellPositions[i][2] && progress[i] == 1) {
                        sprites[i].setAction(1, 0);
                        sprites[i].dirty = true;
                    } else if (buttonState[0] == cellPositions[i][2] && progress[i] == 0) {
                        sprites[i].setAction(3, 0);
                        sprites[i].dirty = true;
                    } else if (buttonState[0] == cellPositions[i][2]) {
                        sprites[i].setAction(2, 0);
                        sprites[i].dirty = true;
                    } else {
                        sprites[i].dirty = false;
                    }
                }
            }

            // Runs every call. Positions and actions above change only while hitThisFrame is set.
            sprites[i].update();
        }
    }

    private void refreshLabels() {
        // Only the map page (page 1) has these labels.
        if (pageIndex == 1) {
            String[] env = {"监狱", "沙滩", "基地"};
            forms[pageIndex - 1].getChild("label22").setText(env[buttonState[0]]);

            for (int i = 0; i < 3; i++) {
                // Each map has three weapon names at selectedIndex * 3 + i, so map 2 uses entries
                // 6, 7 and 8.
                forms[pageIndex - 1].getChild("label" + (i + 12)).setText(
                        weaponTypes[forms[pageIndex - 1].selectedIndex * 3 + i]);
            }

            layoutCells();
            // Cleared after layout so the next frame does not lay out again.
            hitThisFrame = false;
        }
    }

    private void initLeftPanel() {
        selectedSlot = -1;

        // Hard mode also pushes the yes/no page. label8 is then read from that page, the last one
        // pushed.
        if (!hardMode) {
            pushPages(new String[]{"/uidata/zuojian.uid"}, new int[][]{{0, -1}});
        } else {
            pushPages(new String[]{"/uidata/zuojian.uid", "/uidata/shifou.uid"}, new int[][]{{0, -1}, {2, -1}});
            forms[pageIndex - 1].getChild("label8").setText(uiLabels[6]);
        }

        // Images load lazily and only into empty slots, so one cleared by clearAllImages loads
        // again here.
        for (int i = 0; i < leftImages.length; i++) {
            if (leftImages[i] == null) {
                leftImages[i] = createImage("/leftsoft/" + i + ".png");
            }
        }

        dialogPhase = 0;
        KeyState.getInstance(0).setLayer(1);
        setMode(FRAME_LEFT_DIALOG);
    }

    private void resetState() {
        moveDir[2] = 0;
        cursor = -1;
        // Starts counters2[1] at 5 and releases every input lock.
        counters2[1] = 5;

        for (int i = 0; i < inputLock.length; i++) {
            inputLock[i] = 0;
        }
    }

    private void clearAllImages() {
        for (int i = 0; i < npcImages.length; i++) npcImages[i] = null;
        for (int i = 0; i < extraPortraits.length; i++) extraPortraits[i] = null;
        for (int i = 0; i < shopImages.length; i++) shopImages[i] = null;
        for (int i = 0; i < itemImages.length; i++) itemImages[i] = null;
        for (int i = 0; i < slotImages.length; i++) slotImages[i] = null;
        for (int i = 0; i < numImages.length; i++) numImages[i] = null;
        for (int i = 0; i < bigNumImages.length; i++) bigNumImages[i] = null;
        for (int i = 0; i < minimaps.length; i++) minimaps[i] = null;
        for (int i = 0; i < leftImages.length; i++) leftImages[i] = null;
    }

    /**
     * Same as clearAllImages except that numImages and bigNumImages are kept.
     */
    private void clearCachedImages() {
        for (int i = 0; i < npcImages.length; i++) npcImages[i] = null;
        for (int i = 0; i < extraPortraits.length; i++) extraPortraits[i] = null;
        for (int i = 0; i < shopImages.length; i++) shopImages[i] = null;
        for (int i = 0; i < itemImages.length; i++) itemImages[i] = null;
        for (int i = 0; i < slotImages.length; i++) slotImages[i] = null;
        for (int i = 0; i < minimaps.length; i++) minimaps[i] = null;
        for (int i = 0; i < leftImages.length; i++) leftImages[i] = null;
    }

}
