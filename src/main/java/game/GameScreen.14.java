package game;

import unnamed.GameUtil;
import unnamed.Listener;
import unnamed.Screen;

public final class GameScreen extends Screen implements unnamed.Interactive, unnamed.GameText, Listener {
    boolean hidden;
    private String playerSaveKey;
    BattleScene player;
    public Sprite[] sprites;
    int hitY;
    int energy;
    int maxEnergy;
    int stepY;
    int hitX;
    private boolean dragActive;
    Sprite[][] actors;
    int[] counters2;
    int pageIndex;
    public byte eventId;
    /** 状态栏数值：xShift, ammoLimit, cooldown, heightLimit - cooldown, yShift, widthLimit - yShift */
    int[] statBuffer;
    int[] ammo;
    int[] choiceStates;
    int[] itemCounts;
    public com.engine.core.display.Surface screenImage;
    public int x;
    public int y;
    public int stepX;
    /** actors[1] 中各元件的类型 (1, 2, 3) */
    public byte[] kinds;
    private int dragStartX;
    private int dragStartY;
    private int dragDeltaX;
    private int dragDeltaY;
    private int absDeltaX;
    private int absDeltaY;
    private int absStartX;
    private int absStartY;
    private int bestIndex;
    private int hasTypeOne;
    private int hasTypeTwo;
    private int hasTypeThree;
    private boolean hasAnchor;
    private boolean canSelect;
    private int[][] codeTable;
    private int[] codeIds;
    unnamed.Form[] forms;

    /**
     * 在 actors[1] 中按方向 (0上 1下 2左 3右) 与类型优先级 (1 > 2 > 3) 选出离主角最近的元件，
     * 其索引存入 bestIndex
     */
    private void selectTarget(int direction) {
        for (int j = 0; j < actors[1].length; j++) {
            if (kinds[j] == 3) {
                hasTypeThree = 1;
            } else if (kinds[j] == 2) {
                hasTypeTwo = 1;
            } else if (kinds[j] == 1) {
                hasTypeOne = 1;
            }
        }
        for (int j = 0; j < actors[1].length; j++) {
            // 已与主角重叠的可见元件跳过
            if (!actors[1][j].hidden) {
                // The player's point is screenX - 1 + offsetX. A 2x2 box at that point is tested
                // for overlap.
                int playerX = player.screenX - 1 + player.offsetX;
                int playerY = player.screenY - 1 + player.offsetY;
                int actorX = actors[1][j].x;
                int hitLeft = actors[1][j].hitX + actorX;
                int actorY = actors[1][j].y;
                if (GameUtil.rectsOverlap(playerX, playerY, 2, 2, hitLeft, actors[1][j].hitY + actorY,
                        actors[1][j].hitWidth, actors[1][j].hitHeight)) {
                    continue;
                }
            }
            if (actors[1][j].animId != 38 && actors[1][j].animId != 39 && actors[1][j].animId != 40 && actors[1][j].animId != 41
                    && (actors[1][j].animId == 0 || actors[1][j].kind != 20) && (actors[1][j].animId < 25 || actors[1][j].animId > 29)
                    && actors[1][j].x >= 0 && actors[1][j].x <= 230 && (actors[1][j].shape != 3 || actors[1][j].animId != 30)
                    && !actors[1][j].hidden) {
                // 只考虑位于所选方向上的元件
                if ((actors[1][j].y - (player.screenY - 1 + player.offsetY) < 0 || direction != 0)
                        && (actors[1][j].y - (player.screenY - 1 + player.offsetY) > 0 || direction != 1)
                        && (actors[1][j].x - (player.screenX - 1 + player.offsetX) < 0 || direction != 2)
                        && (actors[1][j].x - (player.screenX - 1 + player.offsetX) > 0 || direction != 3)) {
                    // Kind 20 bypasses the type priority.
                    if (actors[1][j].kind == 20) {
                        canSelect = true;
                    } else if (hasTypeOne == 1 && kinds[j] == 1) {
                        canSelect = true;
                    } else if (hasTypeOne != 1 && hasTypeTwo == 1 && kinds[j] == 2) {
                        canSelect = true;
                    } else if (hasTypeOne != 1 && hasTypeTwo != 1 && hasTypeThree == 1 && kinds[j] == 3) {
                        canSelect = true;
                    } else if (hasTypeOne != 1 && hasTypeTwo != 1 && hasTypeThree != 1) {
                        canSelect = true;
                    }
                }
                if (canSelect) {
                    // The first eligible actor becomes the anchor before any distance is compared.
                    // This method never clears hasAnchor.
                    if (!hasAnchor) {
                        dragStartX = actors[1][j].x - (player.screenX - 1 + player.offsetX);
                        dragStartY = actors[1][j].y - (player.screenY - 1 + player.offsetY);
                        hasAnchor = true;
                        bestIndex = j;
                    }
                    dragDeltaX = actors[1][j].x - (player.screenX - 1 + player.offsetX);
                    dragDeltaY = actors[1][j].y - (player.screenY - 1 + player.offsetY);
                    absDeltaX = dragDeltaX;
                    absDeltaY = dragDeltaY;
                    absStartX = dragStartX;
                    absStartY = dragStartY;
                    if (dragDeltaX < 0) {
                        absDeltaX = 0 - dragDeltaX;
                    }
                    if (dragDeltaY < 0) {
                        absDeltaY = 0 - dragDeltaY;
                    }
                    if (dragStartX < 0) {
                        absStartX = 0 - dragStartX;
                    }
                    if (dragStartY < 0) {
                        absStartY = 0 - dragStartY;
                    }
                    // 曼哈顿距离更近者替换当前选中
                    if (absStartX + absStartY > absDeltaX + absDeltaY && absDeltaX + absDeltaY != 0) {
                        dragStartX = dragDeltaX;
                        dragStartY = dragDeltaY;
                        bestIndex = j;
                    }
                    // canSelect is a field, so it is reset for each actor.
                    canSelect = false;
                }
            }
        }
        // The type flags are fields. Clearing them keeps the next call's priority from seeing this
        // call's kinds.
        hasTypeOne = 0;
        hasTypeTwo = 0;
        hasTypeThree = 0;
    }

    /** 让主角向 (x, y) 移动一步：stateId == 0 时按距离限速，否则直接到位 */
    private void steerTowards(int x, int y) {
        int playerX = player.screenX;
        int playerY = player.screenY;
        int dx = x - playerX;
        int dy = y - playerY;
        if (player.stateId == 0) {
            if (dx <= 20 && dx >= -20) {
                if (dx > 10 && dx <= 20) {
                    player.stepX = 10;
                } else if (dx < -10 && dx >= -20) {
                    player.stepX = -10;
                } else if (dx > 0 && dx <= 10 || dx < 0 && dx >= -10) {
                    player.stepX = dx;
                } else {
                    player.stepX = 0;
                }
            } else {
                // Beyond ±20 the step is two thirds of the distance, truncated toward zero: dx =
                // 30 gives 20, dx = -31 gives -20 and dx = 21 gives 14. Within ±20 the step is
                // capped at ±10.
                player.stepX = (dx << 1) / 3;
            }
            if (dy <= 20 && dy >= -20) {
                if (dy > 10) {
                    player.stepY = 10;
                } else if (dy < -10) {
                    player.stepY = -10;
                } else if (dy <= 0 && dy >= 0) {
                    player.stepY = 0;
                } else {
                    player.stepY = dy;
                }
            } else {
                player.stepY = (dy << 1) / 3;
            }
        } else {
            // Any stateId other than 0 covers the whole distance in one step and ends dragging.
            player.stepX = dx;
            player.stepY = dy;
            dragActive = false;
        }
        player.updatePosition();
    }

    /**
     * 查找 (x, y) 处的区域并返回它的类型 (codeTable[i][4])，没有则返回 17
     */
    private int lookupTypeAt(int x, int y) {
        for (int i = 0; i < codeIds.length; i++) {
            // Entries with a negative id are skipped. The first hit in table order wins.
            if (codeIds[i] < 0) continue;
            if (hitTest(x, y, codeTable[i]) != -1) return codeTable[i][4];
        }
        // 17 is also returned when codeIds is empty.
        return 17;
    }

    /** 读取当前页表单的选中项到 formValues[1] 与 formValues[2] */
    private void loadForms() {
        // pageIndex is 1-based. A value of 0 would index forms[-1] and throw.
        formValues[1] = forms[pageIndex - 1].selectedIndex;
        // Index 0 reads formValues[2] from "form0". Any other index reads it from "form1".
        if (formValues[1] == 0) {
            formValues[2] = forms[pageIndex - 1].getChild("form0").selectedIndex;
        } else {
            formValues[2] = forms[pageIndex - 1].getChild("form1").selectedIndex;
        }
    }

    private void setCurrentIndex(int v) {
        this.currentIndex = v;
    }

    /** 按 sortKeys 冒泡排序 sortIds，-1 排到有效项之后，-2 排到最后 */
    private void sortBySortKey() {
        // Equal keys are never swapped, so ties keep their order. Each -1 sinks past valid ids but
        // stays ahead of every -2.
        for (int i = sortIds.length - 2; i >= 0; i--) {
            for (int j = 0; j <= i; j++) {
                byte tmp = sortIds[j + 1];
                if (sortIds[j + 1] == -2) continue;
                if (sortIds[j] == -1) {
                    if (sortIds[j + 1] >= 0) {
                        sortIds[j + 1] = sortIds[j];
                        sortIds[j] = tmp;
                    }
                    continue;
                }
                if (sortIds[j] == -2) {
                    sortIds[j + 1] = sortIds[j];
                    sortIds[j] = tmp;
                } else if (sortIds[j + 1] == -1) {
                    continue;
                } else if (sortIds[j] < 0 || sortIds[j + 1] < 0) {
                    continue;
                } else if (sortKeys[sortIds[j]] > sortKeys[sortIds[j + 1]]) {
                    sortIds[j + 1] = sortIds[j];
                    sortIds[j] = tmp;
                }
            }
        }
    }

    /** 重置游戏状态并生成初始存档数据 */
    private void resetState2() {
        phase = 0;
        playSeconds = 0;
        heightLimit = 40;
        ammoLimit = 999;
        widthLimit = 20;
        for (int i = 0; i < slots.length; i++) {
            slots[i] = -1;
        }
        // Entries are nulled before the array is dropped.
        if (cache != null) {
            for (int i = 0; i < cache.length; i++) {
                cache[i] = null;
            }
            cache = null;
        }
        byte[] saveBuffer = {0, 1, -122, -96, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 10, 1,
                1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 3, 4, 1, 1, 0, 3, 2, 3, 1, 1, 3, 2, 1, 0, 5, 6, 7, 10, 11, 12, 8, 0, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0};
        version = 2000;
        heightLimit = 130;
        widthLimit = 108;
        heightLimit = 999;
        widthLimit = 900;
        // Only the last assignments reach the header: version 2000, heightLimit 999 and widthLimit
        // 900. They are written over bytes 0 to 7 of the table.
        System.arraycopy(GameUtil.intToBytes(version), 0, saveBuffer, 0, 4);
        System.arraycopy(GameUtil.shortToBytes((short) heightLimit), 0, saveBuffer, 4, 2);
        System.arraycopy(GameUtil.shortToBytes((short) widthLimit), 0, saveBuffer, 6, 2);
        this.saveBuffer = saveBuffer;
    }

    /** 累计游戏时间，把全部游戏数据 (含 counters2[0] 与 eventId) 写入 saveBuffer 并保存 */
    private void saveFileFull() {
        // Only whole seconds are added, and lastTickMillis restarts at the current time, so the
        // fraction is lost on each save. Example: 2.9 s adds 2.
        if (lastTickMillis > 0) {
            nowMillis = System.currentTimeMillis();
            playSeconds += (int) ((nowMillis - lastTickMillis) / 1000L);
            lastTickMillis = System.currentTimeMillis();
        }
        // Layout: bytes 0 to 3 hold version, 4 to 5 heightLimit, 6 to 7 widthLimit, 8 to 11
        // playSeconds, 12 counters2[0] and 13 eventId. Then flags start at 25, counts at 40,
        // sortIds at 55, extraA at 62 and extraB at 65.
        System.arraycopy(GameUtil.intToBytes(version), 0, saveBuffer, 0, 4);
        // The short cast keeps values only up to 32767.
        System.arraycopy(GameUtil.shortToBytes((short) heightLimit), 0, saveBuffer, 4, 2);
        System.arraycopy(GameUtil.shortToBytes((short) widthLimit), 0, saveBuffer, 6, 2);
        saveBuffer[12] = (byte) counters2[0];
        saveBuffer[13] = eventId;
        System.arraycopy(GameUtil.intToBytes(playSeconds), 0, saveBuffer, 8, 4);
        // Each block has fixed room: flags 15 bytes before counts, counts 15 before sortIds,
        // sortIds 7 before extraA and extraA 3 before extraB. A longer array overwrites the next
        // block.
        for (int i = 0; i < flags.length; i++) {
            saveBuffer[i + 25] = flags[i];
        }
        for (int i = 0; i < counts.length; i++) {
            saveBuffer[i + 40] = counts[i];
        }
        for (int i = 0; i < sortIds.length; i++) {
            saveBuffer[i + 55] = sortIds[i];
        }
        for (int i = 0; i < extraA.length; i++) {
            saveBuffer[i + 62] = extraA[i];
        }
        for (int i = 0; i < extraB.length; i++) {
            saveBuffer[i + 65] = extraB[i];
        }
        // saveDatabase gets true only when openDatabase returns false.
        if (GameUtil.openDatabase(playerSaveKey)) {
            GameUtil.saveDatabase(playerSaveKey, saveBuffer, false);
        } else {
            GameUtil.saveDatabase(playerSaveKey, saveBuffer, true);
        }
    }

    /** 同 saveFileFull，但不写入 counters2[0] 与 eventId */
    private void saveFileBasic() {
        if (lastTickMillis > 0) {
            nowMillis = System.currentTimeMillis();
            playSeconds += (int) ((nowMillis - lastTickMillis) / 1000L);
            lastTickMillis = System.currentTimeMillis();
        }
        System.arraycopy(GameUtil.intToBytes(version), 0, saveBuffer, 0, 4);
        System.arraycopy(GameUtil.shortToBytes((short) heightLimit), 0, saveBuffer, 4, 2);
        System.arraycopy(GameUtil.shortToBytes((short) widthLimit), 0, saveBuffer, 6, 2);
        // Bytes 12 and 13 keep whatever they held before.
        System.arraycopy(GameUtil.intToBytes(playSeconds), 0, saveBuffer, 8, 4);
        for (int i = 0; i < flags.length; i++) {
            saveBuffer[i + 25] = flags[i];
        }
        for (int i = 0; i < counts.length; i++) {
            saveBuffer[i + 40] = counts[i];
        }
        for (int i = 0; i < sortIds.length; i++) {
            saveBuffer[i + 55] = sortIds[i];
        }
        for (int i = 0; i < extraA.length; i++) {
            saveBuffer[i + 62] = extraA[i];
        }
        for (int i = 0; i < extraB.length; i++) {
            saveBuffer[i + 65] = extraB[i];
        }
        if (GameUtil.openDatabase(playerSaveKey)) {
            GameUtil.saveDatabase(playerSaveKey, saveBuffer, false);
        } else {
            GameUtil.saveDatabase(playerSaveKey, saveBuffer, true);
        }
    }

    /**
     * 重新计算状态栏数值
     * <p>row=0: 统计道具并更新上限; row=1: 只更新上限; row=2: 按主角状态更新并设置 sprites[48] 的能量显示
     */
    private void computeStats(int row) {
        switch (row) {
            case 0:
                // Rebuilt from scratch: itemCounts start at 0, and ammo and choiceStates start at
                // -1 for none.
                for (int i = 0; i < itemCounts.length; i++) {
                    itemCounts[i] = 0;
                }
                for (int i = 0; i < ammo.length; i++) {
                    ammo[i] = -1;
                }
                for (int i = 0; i < choiceStates.length; i++) {
                    choiceStates[i] = -1;
                }
                for (int i = 0; i < sortIds.length; i++) {
                    switch (sortIds[i]) {
                        case 0:
                            ammo[0]++;
                            continue;
                        case 1:
                            // Ids 1, 6 and 11 count only when their base id (0, 5 or 10) came
                            // earlier in sortIds. Otherwise ammo stays -1, so order matters.
                            // Example: 0 followed by 1 with counts[1] = 4 gives ammo[0] = 0 + 3 =
                            // 3.
                            if (ammo[0] >= 0) {
                                ammo[0] += counts[1] - 1;
                                itemCounts[0] += counts[1];
                            }
                            continue;
                        case 2:
                            itemCounts[1] += counts[2];
                            continue;
                        case 3:
                            ammo[3]++;
                            continue;
                        case 5:
                            ammo[1]++;
                            continue;
                        case 6:
                            if (ammo[1] >= 0) {
                                ammo[1] += counts[6] - 1;
                                itemCounts[2] += counts[6];
                            }
                            continue;
                        case 7:
                            itemCounts[3] += counts[7];
                            continue;
                        case 8:
                            itemCounts[8] += counts[8];
                            continue;
                        case 9:
                            itemCounts[6] += counts[6];
                            continue;
                        case 10:
                            ammo[2]++;
                            continue;
                        case 11:
                            if (ammo[2] >= 0) {
                                ammo[2] += counts[11] - 1;
                                itemCounts[4] += counts[11];
                            }
                            continue;
                        case 12:
                            itemCounts[5] += counts[12];
                            continue;
                        case 13:
                            itemCounts[7]++;
                        default:
                            continue;
                    }
                }
                // 把持有的 ammo 行号依次填入 choiceStates 的空位
                for (int i = 0; i < ammo.length; i++) {
                    if (ammo[i] == -1) continue;
                    for (int j = 0; j < choiceStates.length; j++) {
                        if (choiceStates[j] == -1) {
                            choiceStates[j] = i;
                            break;
                        }
                    }
                }
                // Caps are cooldown = min(heightLimit, 30), yShift = min(widthLimit, 8) and xShift
                // = min(ammoLimit, 6).
                if (heightLimit >= 30) {
                    cooldown = 30;
                } else {
                    cooldown = heightLimit;
                }
                if (widthLimit >= 8) {
                    yShift = 8;
                } else {
                    yShift = widthLimit;
                }
                if (ammoLimit >= 6) {
                    xShift = 6;
                } else {
                    xShift = ammoLimit;
                }
            // Case 0 falls through, so the caps below run a second time.
            case 1:
                if (heightLimit >= 30) {
                    cooldown = 30;
                } else {
                    cooldown = heightLimit;
                }
                if (widthLimit >= 8) {
                    yShift = 8;
                } else {
                    yShift = widthLimit;
                }
                if (ammoLimit >= 6) {
                    xShift = 6;
                } else {
                    xShift = ammoLimit;
                }
                break;
            case 2:
                // Only stateId 0, 1, 3 and 6 change a stat. The energy sprite is updated for every
                // state.
                if (player.stateId == 0) {
                    cooldown = player.lastState;
                } else if (player.stateId == 1) {
                    yShift = player.lastState;
                } else if (player.stateId == 3 || player.stateId == 6) {
                    xShift = player.lastState;
                }
                // Thresholds use integer division. With maxEnergy 90, energy above 60 shows 15,
                // above 30 shows 38, and anything else shows 16.
                if (energy > maxEnergy * 2 / 3) {
                    sprites[48].state = 15;
                } else if (energy > maxEnergy / 3) {
                    sprites[48].state = 38;
                } else {
                    sprites[48].state = 16;
                }
                break;
        }
        // ammoLimit is forced to 999 on every call, so statBuffer[1] is always 999.
        ammoLimit = 999;
        statBuffer[0] = xShift;
        statBuffer[1] = ammoLimit;
        statBuffer[2] = cooldown;
        // This is the remainder above the cap. Example: heightLimit 45 gives cooldown 30 and 15
        // here.
        statBuffer[3] = heightLimit - cooldown;
        statBuffer[4] = yShift;
        statBuffer[5] = widthLimit - yShift;
    }
}
