package game;

import unnamed.BaseScreen;
import unnamed.GameText;
import unnamed.GameUtil;
import unnamed.KeyState;
import unnamed.Listener;
import unnamed.ScreenHandler;
import unnamed.Widget;

/**
 * Screen that routes key and pointer input to per-state handlers, and runs the timed obstacle
 * logic using sprite 86.
 */
public final class GameScreen extends BaseScreen implements ScreenHandler, GameText, Listener {

    public static boolean uiReady = false;
    boolean hardMode;
    boolean bonusActive;
    int energy;
    int difficulty;
    int levelWidth;
    Widget[] forms;
    boolean battleOver;
    boolean fireHeld;
    Animation3D[][] actors;
    int pageIndex;
    BattleScene player;
    int[] itemCounts;
    SpriteLayer[] actors2;
    int[] dialogFlags;
    int[] stepCounter;
    public int[] counters3;
    public int offsetX;
    public int offsetY;
    int[] inputLock;
    private int equippedSlot;
    private int[] soundIds;
    private boolean dragActive;
    int scrollX;
    private int touchX;
    private int touchY;
    private int hitX;
    private int hitStepX;
    private int hitY;
    private int hitStepY;
    private int hitW;
    private int hitH;
    private int[][] codeTable;
    private int[] codeIds;
    private EntityUpdater renderer;
    public Animation3D[] sprites;
    int[] stateCounters;
    String[] currentPages;

    // 障碍物(精灵86)的随机出场、动画推进以及与玩家攻击点的碰撞判定
    private void updateState(int state) {
        // A spawn needs all of these at once: no obstacle already active, not hard mode, more idle
        // ticks than the threshold (80 on difficulty 2, otherwise 200), scrollX plus counters3[17]
        // still short of levelWidth, and a seeded roll of exactly 10 out of 20.
        if (!fireHeld && !hardMode && (stateCounters[0] > ((this.difficulty == 2) ? 80 : 200)) && scrollX + counters3[17] < levelWidth
                && GameUtil.randomSeededPositive(20, stateCounters[0]) == 10) {
            // counters3[17] goes up by one on every spawn. Each path that ends the obstacle takes
            // one back off, so any new exit path must decrement it exactly once.
            int n2 = this.counters3[17] + 1;
            this.counters3[17] = n2;
            stateCounters[0] = 0;
            fireHeld = true;
            stateCounters[1] = 0;
            stateCounters[2] = 0;
            // Variant 1 is only reachable once stageProgress[1] is at least 5. After that, spawns
            // alternate between variant 1 and variant 0, because a spawn following a variant 1
            // always resets it to 0.
            if (this.stateCounters[3] == 1) {
                this.stateCounters[3] = 0;
            } else if (this.stateCounters[3] == 0 && this.stageProgress[1] >= 5) {
                this.stateCounters[3] = 1;
            }
        }
        switch (state) {
            case 0: {
                if (fireHeld) {
                    // The action base is 0 for variant 0 and 4 for variant 1. Appear, hit and
                    // destroy then use base+1, base+2 and base+3, so actions 1/2/3 or 5/6/7.
                    int n3 = 0;
                    if (this.stateCounters[3] == 1) {
                        n3 = 4;
                    }
                    switch (stateCounters[1]) {
                        case 0: {
                            if (!sprites[86].finished)
                                break;
                            sprites[86].setAction((n3 += 1), 2);
                            sprites[86].dirty = true;
                            stateCounters[1] = 1;
                            if (stateCounters[3] == 1) {
                                sprites[86].setScreenPos(360, 170);
                                sprites[86].setWorldPos(360, 170, actors2[0]);
                                sprites[86].setOffset(120, 160);
                                break;
                            }
                            sprites[86].setScreenPos(250, 160);
                            sprites[86].setWorldPos(250, 160, actors2[0]);
                            sprites[86].setOffset(120, 160);
                            break;
                        }
                        case 1: {
                            if (!sprites[86].finished)
                                break;
                            sprites[86].setAction((n3 += 2), 2);
                            this.stateCounters[1] = 0;
                            if (!this.bonusActive) {
                                if (this.itemCounts[6] > 0) {
                                    this.energy = energy;
                                    this.player.mainSprite.setAction(12, 0);
                                } else {
                                    this.energy = (energy - 100);
                                }
                                // When energy falls under 150 and inventory[4] is non-zero, one
                                // item is used up, bonusActive is set and stepCounter[0] restarts.
                                // This cannot fire again while bonusActive stays set.
                                if (this.energy < 150 && this.inventory[4] > 0) {
                                    this.bonusActive = true;
                                    this.stepCounter[0] = 0;
                                    inventory[4]--;
                                }
                            }
                            // If damage takes energy below zero, it is clamped to 0, or to 1 while
                            // bonusActive is set. With the bonus the player keeps a single point
                            // instead of reaching zero.
                            if (this.energy < 0) {
                                this.energy = 0;
                                if (this.bonusActive) {
                                    this.energy = 1;
                                }
                            }
                            this.battleOver = true;
                            this.player.resetPending = true;
                            this.sprites[73].setAction(0, 0);
                            break;
                        }
                        case 2: {
                            if (!sprites[86].finished)
                                break;
                            sprites[86].dirty = false;
                            fireHeld = false;
                            int n4 = this.counters3[17] - 1;
                            this.counters3[17] = n4;
                            break;
                        }
                        case 3: {
                            sprites[86].setAction((n3 += 3), 2);
                            // Phase 3 only starts the destroy action. Phase 2 then waits for it to
                            // finish before clearing the active flag.
                            stateCounters[1] = 2;
                            break;
                        }
                    }
                    if (this.sprites[86].angle == 0) {
                        this.sprites[86].animate();
                    } else {
                        this.sprites[86].animateRotated();
                    }
                    // stateCounters[2] counts up and stops at 5. Hits are ignored until it reaches
                    // 5, so the obstacle cannot be struck on its first frames.
                    if (this.stateCounters[2] < 5) {
                        this.stateCounters[2]++;
                    }
                    // Hits are only checked while the player's stateId is 0, 1, 3 or 6.
                    if (this.player.stateId != 0 && this.player.stateId != 3 && this.player.stateId != 6 && this.player.stateId != 1)
                        break;
                    if (this.stateCounters[3] == 1) {
                        if (this.stateCounters[2] < 5)
                            break;
                        if (this.stateCounters[1] > 1)
                            break;
                        // The player's attack point is tested as a 2x2 box starting one pixel up
                        // and left of offset plus hitPoint. For example, offset 100 with hitPoint
                        // 20 gives a box covering x 119 to 120.
                        int rect0x = this.player.offsetX - 1 + this.player.hitPointX;
                        int rect0y = this.player.offsetY - 1 + this.player.hitPointY;
                        // Unlike variant 0, the variant 1 hit box sits at a fixed 50 pixels right
                        // of baseX and does not follow screenX or screenY.
                        int rect1x = this.sprites[86].baseX + 50;
                        int rect1y = this.sprites[86].baseY + 0;
                        int rect1w = this.sprites[86].offsetX;
                        int rect1h = this.sprites[86].offsetY;
                        if (!GameUtil.rectsOverlap(rect0x, rect0y, 2, 2, rect1x, rect1y, rect1w, rect1h))
                            break;
                        // A hit counts only on the frame where animStep equals animLength - 2.
                        // Touching the obstacle on any other frame of the attack does nothing.
                        if (this.player.animStep != this.player.animLength - 2)
                            break;
                        this.stateCounters[1] = 3;
                        break;
                    }
                    if (this.stateCounters[2] < 5)
                        break;
                    if (this.stateCounters[1] > 1)
                        break;
                    int rect0x = this.player.offsetX - 1 + this.player.hitPointX;
                    int rect0y = this.player.offsetY - 1 + this.player.hitPointY;
                    int rect1x = this.sprites[86].baseX + (this.sprites[86].screenX + 0);
                    int rect1y = this.sprites[86].baseY + (this.sprites[86].screenY + 0);
                    int rect1w = this.sprites[86].offsetX;
                    int rect1h = this.sprites[86].offsetY;
                    if (!GameUtil.rectsOverlap(rect0x, rect0y, 2, 2, rect1x, rect1y, rect1w, rect1h))
                        break;
                    if (this.player.animStep != this.player.animLength - 2)
                        break;
                    this.stateCounters[1] = 3;
                    break;
                }
                // While no obstacle is active, the idle tick count grows until it reaches 1000 and
                // then holds. It only has to pass the spawn threshold, and the cap keeps it from
                // growing without bound.
                if (this.stateCounters[0] >= 1000)
                    break;
                this.stateCounters[0]++;
                break;
            }
            case 1: {
                if (fireHeld) {
                    switch (stateCounters[1]) {
                        case 0: {
                            // The start position is reapplied every tick until the appear action
                            // finishes.
                            this.sprites[86].setScreenPos(360, 200);
                            this.sprites[86].setWorldPos(360, 200, this.actors2[0]);
                            if (!this.sprites[86].finished)
                                break;
                            this.sprites[86].setAction(0, 0);
                            this.sprites[86].dirty = true;
                            this.stateCounters[1] = 1;
                            break;
                        }
                        case 1: {
                            // The approach moves 8 pixels left per tick, in screen and world
                            // coordinates together, until screenX is under 150.
                            this.sprites[86].screenX -= 8;
                            this.sprites[86].worldX -= 8;
                            this.sprites[86].dirty = true;
                            if (this.sprites[86].screenX >= 150)
                                break;
                            this.sprites[86].setAction(1, 2);
                            this.stateCounters[1] = 4;
                            break;
                        }
                        case 2: {
                            if (!sprites[86].finished)
                                break;
                            sprites[86].dirty = false;
                            fireHeld = false;
                            int n5 = this.counters3[17] - 1;
                            this.counters3[17] = n5;
                            break;
                        }
                        case 3: {
                            this.sprites[86].setAction(3, 2);
                            this.renderer.refresh(this.actors);
                            this.stateCounters[1] = 2;
                            break;
                        }
                        case 4: {
                            // In this mode stateCounters[2] only advances here. It acts as a
                            // 20-tick pause before the obstacle's attack action starts.
                            if (this.stateCounters[2] < 20) {
                                this.stateCounters[2]++;
                                break;
                            }
                            this.sprites[86].setAction(2, 2);
                            this.stateCounters[1] = 5;
                            break;
                        }
                        case 5: {
                            if (!this.sprites[86].finished)
                                break;
                            this.sprites[86].setAction(4, 0);
                            this.stateCounters[1] = 6;
                            if (!this.bonusActive) {
                                // The hit costs 150 energy while the player's stateId is 5, and
                                // 300 otherwise.
                                if (this.player.stateId == 5) {
                                    this.energy = (energy - 150);
                                    this.player.mainSprite.setAction(12, 0);
                                } else {
                                    this.energy = (energy - 300);
                                }
                                if (this.energy < 150 && this.inventory[4] > 0) {
                                    this.bonusActive = true;
                                    this.stepCounter[0] = 0;
                                    inventory[4]--;
                                }
                            }
                            if (this.energy < 0) {
                                this.energy = 0;
                                if (this.bonusActive) {
                                    this.energy = 1;
                                }
                            }
                            this.battleOver = true;
                            this.player.resetPending = true;
                            this.sprites[73].setAction(0, 0);
                            break;
                        }
                        case 6: {
                            // The obstacle leaves to the left at 10 pixels per tick and is cleared
                            // once screenX drops below -20.
                            this.sprites[86].screenX -= 10;
                            this.sprites[86].worldX -= 10;
                            if (this.sprites[86].screenX >= -20)
                                break;
                            this.sprites[86].setAction(1, 2);
                            this.stateCounters[1] = 7;
                            break;
                        }
                        case 7: {
                            this.sprites[86].dirty = false;
                            this.fireHeld = false;
                            int n6 = this.counters3[17] - 1;
                            this.counters3[17] = n6;
                            break;
                        }
                    }
                    if (this.sprites[86].angle == 0) {
                        this.sprites[86].animate();
                    } else {
                        this.sprites[86].animateRotated();
                    }
                    // Screen position is recomputed every tick as world position minus the view of
                    // actors2[0], so the obstacle stays fixed in the world as the camera scrolls.
                    // For example, worldX 400 with viewX 100 gives screenX 300.
                    this.sprites[86].setScreenPos(this.sprites[86].worldX - this.actors2[0].viewX, this.sprites[86].worldY - this.actors2[0].viewY);
                    if ((this.player.stateId == 0 || this.player.stateId == 3 || this.player.stateId == 6 || this.player.stateId == 1 || this.player.stateId == 4) && (
                            this.stateCounters[1] == 1 || this.stateCounters[1] == 4)) {
                        int rect0x = this.player.offsetX - 1 + this.player.hitPointX;
                        int rect0y = this.player.offsetY - 1 + this.player.hitPointY;
                        int rect1x = this.sprites[86].baseX + (this.sprites[86].screenX + 0);
                        int rect1y = this.sprites[86].baseY + (this.sprites[86].screenY + 0);
                        int rect1w = this.sprites[86].offsetX;
                        int rect1h = this.sprites[86].offsetY;
                        if (GameUtil.rectsOverlap(rect0x, rect0y, 2, 2, rect1x, rect1y, rect1w, rect1h) && this.player.animStep == this.player.animLength - 2) {
                            this.stateCounters[1] = 3;
                            break;
                        }
                    }
                    break;
                }
                if (this.stateCounters[0] >= 1000)
                    break;
                this.stateCounters[0]++;
                break;
            }
            case 2: {
                if (fireHeld) {
                    switch (stateCounters[1]) {
                        case 0: {
                            if (!sprites[86].finished)
                                break;
                            this.sprites[86].setAction(2, 2);
                            this.sprites[86].dirty = true;
                            this.stateCounters[1] = 1;
                            break;
                        }
                        case 1: {
                            if (!sprites[86].finished)
                                break;
                            this.sprites[86].setAction(1, 2);
                            this.stateCounters[1] = 4;
                            break;
                        }
                        case 2: {
                            if (!this.sprites[86].finished)
                                break;
                            this.sprites[86].dirty = false;
                            this.fireHeld = false;
                            int n7 = this.counters3[17] - 1;
                            this.counters3[17] = n7;
                            break;
                        }
                        case 3: {
                            this.sprites[86].setAction(3, 2);
                            this.stateCounters[1] = 2;
                            break;
                        }
                        case 4: {
                            if (!this.sprites[86].finished)
                                break;
                            this.sprites[86].setAction(1, 2);
                            this.stateCounters[1] = 1;
                            // This mode costs no energy. It sets inputLock[0], raises inputLock[1]
                            // to at least 50 (it never lowers it), and restarts the attack cycle
                            // at phase 1.
                            this.inputLock[0] = 1;
                            if (this.inputLock[1] < 50) {
                                this.inputLock[1] = 50;
                            }
                            this.sprites[87].setAction(1, 0);
                            if (this.player.stateId == 5) {
                                this.player.mainSprite.setAction(13, 0);
                                this.battleOver = true;
                                this.sprites[73].setAction(0, 0);
                            }
                            this.battleOver = true;
                            this.player.resetPending = true;
                            this.sprites[73].setAction(0, 0);
                            break;
                        }
                    }
                    if (this.sprites[86].angle == 0) {
                        this.sprites[86].animate();
                    } else {
                        this.sprites[86].animateRotated();
                    }
                    if (this.stateCounters[2] < 5) {
                        this.stateCounters[2]++;
                    }
                    if ((this.player.stateId == 0 || this.player.stateId == 3 || this.player.stateId == 6 || this.player.stateId == 1)
                            && (this.stateCounters[1] == 1 || this.stateCounters[1] == 4)) {
                        int rect0x = this.player.offsetX - 1 + this.player.hitPointX;
                        int rect0y = this.player.offsetY - 1 + this.player.hitPointY;
                        int rect1x = this.sprites[86].baseX + (this.sprites[86].screenX + 0);
                        int rect1y = this.sprites[86].baseY + (this.sprites[86].screenY + 0);
                        int rect1w = this.sprites[86].offsetX;
                        int rect1h = this.sprites[86].offsetY;
                        if (GameUtil.rectsOverlap(rect0x, rect0y, 2, 2, rect1x, rect1y, rect1w, rect1h) && this.player.animStep == this.player.animLength - 2) {
                            this.stateCounters[1] = 3;
                        }
                    }
                    break;
                }
                if (this.stateCounters[0] >= 1000)
                    break;
                this.stateCounters[0]++;
                break;
            }
        }
    }

    /**
     * Key presses are forwarded to KeyState. In state 20 any key also ends a pointer drag.
     */
    public final void onKey(final int n) {
        KeyState.getInstance(0).pressKey(n);
        if (this.state == 20) {
            this.dragActive = false;
        }
    }

    protected final void onPointerPressed(final int n, final int n2) {
        // 调试模式下点击左下角区域即关闭
        if (uiReady) {
            System.out.println("aaaaaaaaaaaaaaaaaaaaa");
            // The bounds are strict, so only taps with x from 1 to 49 and y from 321 to 359 clear
            // uiReady.
            if (n > 0 && n < 50 && n2 > 320 && n2 < 360) {
                System.out.println("bbbbbbbbbb");
                uiReady = false;
            }
        }
        // Taps are ignored entirely in each of the states listed here.
        if (this.state != 34 && this.state != 13 && this.state != 17 && this.state != 43 && this.state != 45 && this.state != 47 && this.state != 49 && this.state != 51 && this.state != 53 && this.state != 55 && this.state != 59 && this.state != 61 && this.state != 63 && this.state != 66 && this.state != 68 && this.state != 69 && this.state != 71 && this.state != 73 && this.state != 75 && this.state != 19 && this.state != 77 && this.state != 22 && this.state != 24 && this.state != 26 && this.state != 28 && this.state != 33) {
            // codeIds is reset to -1 on every tap, and each state then marks with 1 only the
            // entries it enables.
            GameUtil.fillArray(codeIds, -1);
            if (uiReady) {
                codeIds[0] = 1;
                codeIds[1] = 1;
            } else {
                switch (this.state) {
                    case 8: {
                        codeIds[0] = 1;
                        codeIds[1] = 1;
                        break;
                    }
                    case 18: {
                        codeIds[7] = 1;
                        break;
                    }
                    case 20: {
                        if (subState == 5 || subState == 6) {
                            codeIds[0] = 1;
                            codeIds[1] = 1;
                            break;
                        }
                        if (this.hitTest(n, n2, this.codeTable[6]) != -1) {
                            this.dragActive = true;
                            // The touch position and the player-proximity check both shift x by
                            // 80, so the two must keep the same offset.
                            this.touchX = n - 80;
                            this.touchY = n2;
                        }
                        final int offsetX = this.player.offsetX;
                        final int offsetY = this.player.offsetY;
                        if (this.player.stateId == 1 && this.pageIndex == 1) {
                            codeIds[6] = 1;
                            break;
                        }
                        // A tap counts as on the player when it lies within 14 pixels on each
                        // axis, because the bounds are exclusive at 15.
                        if (n - 80 - offsetX > -15 && n - 80 - offsetX < 15 && n2 - offsetY > -15 && n2 - offsetY < 15) {
                            codeIds[6] = 1;
                            break;
                        }
                        break;
                    }
                    case 67: {
                        codeIds[6] = 1;
                        break;
                    }
                    case 70: {
                        // Key 0 sits in the middle column of a fourth row, below the 3x3 grid.
                        if (GameUtil.rectsOverlap(n, n2, 1, 1, hitX + hitStepX, hitY + hitStepY * 3, hitW, hitH)) {
                            KeyState.getInstance(0).pressKey(this.soundIds[0]);
                        }
                        for (int i = 1; i <= 9; ++i) {
                            // Keys 1 to 9 form a 3x3 grid in rows of three. For example, key 7
                            // maps to column 0, row 2 (6 % 3 and 6 / 3).
                            if (GameUtil.rectsOverlap(n, n2, 1, 1, hitX + hitStepX * ((i - 1) % 3), hitY + hitStepY * ((i - 1) / 3), hitW, hitH)) {
                                KeyState.getInstance(0).pressKey(this.soundIds[i]);
                            }
                        }
                        break;
                    }
                    case 14: {
                        System.out.println(new StringBuffer("ui_length").append(this.pageIndex).toString());
                        // In state 14, entries 0, 1 and 5 are enabled only on pages 0 and 1, while
                        // entries 3 and 4 are always enabled.
                        if (this.pageIndex <= 1) {
                            codeIds[0] = 1;
                            codeIds[1] = 1;
                        }
                        codeIds[3] = 1;
                        codeIds[4] = 1;
                        if (this.pageIndex <= 1) {
                            codeIds[5] = 1;
                            break;
                        }
                        break;
                    }
                    case 64: {
                        // Entry 2 is enabled only when unlockFlags[0] is positive.
                        if (this.unlockFlags[0] > 0) {
                            codeIds[2] = 1;
                            break;
                        }
                        break;
                    }
                }
            }
            // Whatever lookupTypeAt returns is used as an index into soundIds, so it must stay
            // within that array's bounds.
            KeyState.getInstance(0).pressKey(this.soundIds[this.lookupTypeAt(n, n2)]);
            // Form and element taps are skipped on page 1 of state 14.
            if (this.state != 14 || this.pageIndex != 1) {
                final int[] findTouchedElement = this.findTouchedElement(n, n2);
                if (findTouchedElement != null) {
                    // Element [0] gives the kind of thing touched, [1] its index, and [2] which
                    // form (-1 for the page form, 0 for form0, 1 for form1) or a slot.
                    if (findTouchedElement[0] == 0) {
                        if (findTouchedElement[2] == -1) {
                            // Forms are indexed by pageIndex - 1, so pageIndex must be at least 1
                            // here. Tapping the item that is already selected presses soundIds[5]
                            // instead of selecting it again.
                            if (findTouchedElement[1] == this.forms[this.pageIndex - 1].selectedIndex) {
                                KeyState.getInstance(0).pressKey(this.soundIds[5]);
                            } else {
                                // The selected index is stored as a byte, so element indices must
                                // fit between -128 and 127.
                                this.forms[this.pageIndex - 1].selectedIndex = (byte)findTouchedElement[1];
                                this.applyUidPage(this.currentPages[this.pageIndex - 1]);
                            }
                        } else if (findTouchedElement[2] == 0) {
                            if (findTouchedElement[1] == this.forms[this.pageIndex - 1].getChild("form0").selectedIndex) {
                                KeyState.getInstance(0).pressKey(this.soundIds[5]);
                            } else {
                                final int[] dialogFlags = this.dialogFlags;
                                final int n3 = 0;
                                // dialogFlags[0] accumulates the change in form0's selection. For
                                // example, moving from item 2 to item 5 adds 3, and moving back
                                // subtracts it.
                                dialogFlags[n3] += findTouchedElement[1] - this.forms[this.pageIndex - 1].getChild("form0").selectedIndex;
                                this.forms[this.pageIndex - 1].getChild("form0").selectedIndex = (byte)findTouchedElement[1];
                                this.applyUidPage(this.currentPages[this.pageIndex - 1]);
                            }
                        } else if (findTouchedElement[2] == 1) {
                            if (findTouchedElement[1] == this.forms[this.pageIndex - 1].getChild("form1").selectedIndex) {
                                KeyState.getInstance(0).pressKey(this.soundIds[5]);
                            } else {
                                final int[] dialogFlags2 = this.dialogFlags;
                                final int n4 = 1;
                                // dialogFlags[1] tracks changes to form1's selection in the same
                                // way.
                                dialogFlags2[n4] += findTouchedElement[1] - this.forms[this.pageIndex - 1].getChild("form1").selectedIndex;
                                this.forms[this.pageIndex - 1].getChild("form1").selectedIndex = (byte)findTouchedElement[1];
                                this.applyUidPage(this.currentPages[this.pageIndex - 1]);
                            }
                        }
                    } else if (findTouchedElement[0] == 1) {
                        // Kind 1 also records element [2] as the equipped slot before pressing the
                        // matching key.
                        this.equippedSlot = findTouchedElement[2];
                        KeyState.getInstance(0).pressKey(this.soundIds[findTouchedElement[1]]);
                    } else if (findTouchedElement[0] == 2) {
                        KeyState.getInstance(0).pressKey(this.soundIds[findTouchedElement[1]]);
                    } else if (findTouchedElement[0] == 3) {
                        KeyState.getInstance(0).pressKey(this.soundIds[findTouchedElement[1]]);
                    }
                }
            }
        }
    }
}
