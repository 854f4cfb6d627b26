package game;

import com.engine.core.gfx.Image;
import unnamed.BaseScreen;
import unnamed.GameText;
import unnamed.GameUtil;
import unnamed.Listener;
import unnamed.Updatable;
import unnamed.Widget;

/**
 * 关卡主逻辑界面.
 */
public final class GameScreen extends BaseScreen implements Updatable, GameText, Listener {
    public static boolean active = false;
    boolean hardMode;
    boolean animated;
    boolean bonusActive;
    BattleScene player;
    SpriteLayer[] actors2;
    public Sprite[] sprites;
    public short[][][] npcData;
    boolean introShown;
    boolean shipArrived;
    boolean battleOver;
    boolean fireHeld;
    int viewOffsetY;
    int energy;
    int maxEnergy;
    int battleTimer;
    private int[][] hitBoxes;
    int animTimer;
    private boolean charging;
    int levelWidth;
    int scrollX;
    int scrollY;
    int viewOffsetX;
    private boolean hitThisFrame;
    Sprite[][] actors;
    int[][][] flagGrid;
    private int[] counters;
    int[][] cellMarks;
    int[] counters2;
    int pageIndex;
    private int dialogPhase;
    private int messageIndex;
    int difficulty;
    public byte nextScene;
    int cursorIndex;
    int[] itemCounts;
    private boolean confirmShown;
    private boolean mapShown;
    private boolean resultShown;
    int[] stepCounter;
    byte[] buttonState;
    public Image[] minimaps;
    private int selectedSlot;
    public int[] counters3;
    public int posX;
    public int posY;
    public int stepY;
    Sprite[] backLayer;
    Sprite[] frontLayer;
    Sprite[] effects;
    private int scrollSpeed;
    private int[][] attackPoints;
    boolean highlighted;
    private int menuState;
    int[] inputLock;
    private int touchX;
    private int touchY;
    private EntityUpdater renderer;
    Widget[] forms;

    /** 运行当前菜单 / 剧情状态一帧. */
    private void updateFrame() {
        // Runs one frame of the level screen, chosen by state. States 1 and 2 share the play path.
        // In state 1 the outcome is still open and win/loss is checked. In state 2 the outcome is
        // fixed, and frameCounters[0] counts toward frameCounters[10] before the level is settled.
        // State 4 waits on the same pair before leaving by phase type. States 7, 8 and 9 are
        // scripted scenes that use frameCounters[0] as the script step.
        switch (this.state) {
            case 1:
            case 2: {
                // 困难模式下的关卡提示条件
                if (this.counters2[2] == 0 && this.counters2[1] == 0) {
                    switch (this.counters2[0]) {
                        case 0:
                            if (this.hardMode && this.stageId == 18) {
                                this.counters2[1] = 5;
                            }
                            break;
                        case 1:
                            if (this.scrollX >= this.levelWidth && this.hardMode && this.stageId == 18) {
                                this.counters2[1] = 5;
                            }
                            break;
                        case 2:
                            if (this.hardMode && this.stageId == 19) {
                                this.counters2[1] = 5;
                            }
                            break;
                        case 3:
                            if (this.scrollX >= this.levelWidth && this.hardMode) {
                                this.counters2[1] = 5;
                            }
                            break;
                        case 4:
                            if (this.hardMode && this.stageId == 21) {
                                this.counters2[1] = 5;
                            }
                            break;
                        case 5:
                            if (this.player.stateId == 5 && this.hardMode) {
                                this.counters2[1] = 5;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Hint countdown. An arming value of 5 already drops to 4 in the arming frame, so
                // the hint page opens on the fourth frame counting that one (4, 3, 2, then 1).
                if (this.counters2[1] > 1) {
                    this.counters2[1]--;
                }
                // Fires once, because counters2[1] goes back to 0 here. The early return skips all
                // movement, combat and win checks for this frame. Outside hard mode a countdown
                // stops at 1, and since arming needs 0, no further hint can be armed.
                if (this.counters2[1] == 1 && this.hardMode) {
                    this.pageIndex = 2;
                    if (this.counters2[0] == 3) {
                        // The built string is written back into pageTexts, so the count is
                        // prefixed to whatever that entry already holds.
                        this.pageTexts[this.counters2[0]] = new StringBuffer().append("共爆头").append(this.battleTimer).append(this.pageTexts[this.counters2[0]]).toString();
                    }
                    // forms is 0-based while pageIndex is 1-based, hence the -1.
                    this.forms[this.pageIndex - 1].getChild("textbox0").setText(this.pageTexts[this.counters2[0]]);
                    this.forms[this.pageIndex - 1].getChild("label13").setText("点此继续");
                    this.counters2[1] = 0;
                    this.fadeStep = 15;
                    return;
                }
                // These counters saturate: counters3[16] stops at 1501 and counters3[15] at 101.
                if (this.counters3[16] <= 1500) {
                    this.counters3[16] = this.counters3[16] + 1;
                }
                if (this.counters3[15] <= 100) {
                    this.counters3[15] = this.counters3[15] + 1;
                }
                this.frameStart = System.currentTimeMillis();
                // The previous frame's vertical shake is taken out before the new one is worked
                // out and put back, so the offset never builds up. The shake is -animStep only
                // while animStep is 3 or 4, else 0. For example, animStep 4 lifts scrollY by 4 for
                // that frame.
                this.actors2[0].scrollY -= this.scrollSpeed;
                this.scrollSpeed = this.player.animStep < 5 ? -(this.player.animStep > 2 ? this.player.animStep : 0) : 0;
                this.actors2[0].scrollY += this.scrollSpeed;
                this.renderer.updateCamera();
                // Keeps the 640-pixel-wide view inside the world, so scrollX ends in [0,
                // worldWidth - 640]. The lower clamp runs last, so a world narrower than 640 pins
                // scrollX to 0. scrollY is only kept from going negative, after the shake has been
                // added.
                if (this.actors2[0].scrollX + 640 >= this.actors2[0].worldWidth) {
                    this.actors2[0].scrollX = this.actors2[0].worldWidth - 640;
                }
                if (this.actors2[0].scrollX < 0) {
                    this.actors2[0].scrollX = 0;
                }
                if (this.actors2[0].scrollY < 0) {
                    this.actors2[0].scrollY = 0;
                }
                this.actors2[0].update();
                if (this.hitThisFrame) {
                    this.steerTowards(this.touchX, this.touchY);
                }
                if (this.menuState == 0) {
                    this.player.setAnim(14);
                    this.player.advance();
                }
                this.renderer.updateAll(this.backLayer);
                this.setCurrentIndex(2);
                if (this.bonusActive) {
                    // Bonus sequence: stepCounter[0] counts frames up to stepCounter[1]. Frame 0
                    // starts sprite 49's effect. On reaching the end, 300 energy is granted,
                    // capped at maxEnergy (energy 900 with max 1000 gives 1000).
                    if (this.stepCounter[0] == this.stepCounter[1]) {
                        this.bonusActive = false;
                        this.sprites[49].dirty = false;
                        this.energy += 300;
                        if (this.energy > this.maxEnergy) {
                            this.energy = this.maxEnergy;
                        }
                    } else {
                        switch (this.stepCounter[0]) {
                            case 0:
                                this.sprites[49].setAction(23, 2);
                                this.sprites[49].frameIndex2 = 0;
                                this.sprites[49].animTimer = 0;
                                this.sprites[49].dirty = true;
                                break;
                            default:
                                break;
                        }
                        this.stepCounter[0] = this.stepCounter[0] + 1;
                    }
                }
                // Reload. It starts when lastState is 0 or less and stateId is not 4. The else-if
                // branch holds the same logic and keeps a reload that has begun going after those
                // conditions no longer hold. Once animTimer exceeds spawnCount (spawnCount 3 means
                // on the 4th frame), up to player.width is moved from counter into lastState. With
                // width 6 and counter 10 this gives lastState 6 and counter 4, and the next reload
                // gives 4 and 0.
                if (this.player.lastState <= 0 && this.player.stateId != 4) {
                    if (this.player.counter > 0) {
                        this.charging = true;
                        this.animTimer = this.animTimer + 1;
                        if (this.animTimer > this.player.spawnCount) {
                            this.animTimer = 0;
                            if (this.player.counter >= this.player.width) {
                                this.player.lastState = this.player.width;
                                // The stock in counter is only spent outside hard mode while
                                // progressFlags[86] is below 2; otherwise a reload does not reduce
                                // it.
                                if (!this.hardMode && this.progressFlags[86] < 2) {
                                    this.player.counter -= this.player.width;
                                }
                            } else {
                                this.player.lastState = this.player.counter;
                                if (!this.hardMode && this.progressFlags[86] < 2) {
                                    this.player.counter = 0;
                                }
                            }
                            this.sprites[74].frameIndex2 = 0;
                            this.charging = false;
                            this.sprites[74].dirty = false;
                        } else {
                            this.sprites[74].update();
                            this.sprites[74].dirty = true;
                        }
                    }
                } else if (this.charging) {
                    if (this.player.counter > 0) {
                        this.charging = true;
                        this.animTimer = this.animTimer + 1;
                        if (this.animTimer > this.player.spawnCount) {
                            this.animTimer = 0;
                            if (this.player.counter >= this.player.width) {
                                this.player.lastState = this.player.width;
                                if (!this.hardMode && this.progressFlags[86] < 2) {
                                    this.player.counter -= this.player.width;
                                }
                            } else {
                                this.player.lastState = this.player.counter;
                                if (!this.hardMode && this.progressFlags[86] < 2) {
                                    this.player.counter = 0;
                                }
                            }
                            this.sprites[74].frameIndex2 = 0;
                            this.charging = false;
                            this.sprites[74].dirty = false;
                        } else {
                            this.sprites[74].update();
                            this.sprites[74].dirty = true;
                        }
                    }
                } else {
                    // When not reloading, sprite 74 is reset to frame 0 and hidden, and a pending
                    // fadeStep 13 is cleared.
                    this.sprites[74].frameIndex2 = 0;
                    this.sprites[74].dirty = false;
                    if (this.fadeStep == 13) {
                        this.fadeStep = 0;
                    }
                }
                // Energy regeneration happens only below max, in stateId 5, with inputLock[0]
                // clear, and at least 5 ms after the last tick. It also needs energy above 0, so
                // it never refills an empty bar. With itemCounts[7] above 0, each tick adds
                // ramp[13] + 1 instead of 1.
                if (this.energy < this.maxEnergy && this.player.stateId == 5 && this.inputLock[0] == 0 && this.energy > 0
                        && this.frameStart - this.lastSoundTime > 4L) {
                    this.lastSoundTime = this.frameStart;
                    if (this.itemCounts[7] > 0) {
                        this.energy += this.ramp[13] + 1;
                    } else {
                        this.energy++;
                    }
                }
                // This cap runs every frame, trimming any gain in this frame that overshoots
                // maxEnergy.
                if (this.energy > this.maxEnergy) {
                    this.energy = this.maxEnergy;
                }
                this.renderer.refreshAll(this.effects);
                // Both flags are per-frame. battleOver is true only while sprite 4 shows frame 2,
                // and highlighted only if an enemy is killed below.
                this.battleOver = false;
                this.highlighted = false;
                if (this.sprites[4].dirty) {
                    this.sprites[4].update();
                    if (this.sprites[4].finished) {
                        this.sprites[4].dirty = false;
                    } else if (this.sprites[4].frameIndex2 == 2) {
                        this.battleOver = true;
                    }
                }
                if (this.sprites[9].dirty) {
                    this.sprites[9].update();
                }
                // 胜利失败判断
                if (this.state != 2) {
                    switch (this.phaseType) {
                        case 0:
                            // The countdown ticks once each time frameCounters[8] is a multiple of
                            // 10 and stops after reaching -1.
                            if (this.countdown >= 0 && this.frameCounters[8] % 10 == 0) {
                                this.countdown--;
                                this.frameCounters[4] = 0;
                            }
                            // The warning threshold is 20 - 4 * stageLevel, so stageLevel 2 warns
                            // at 12. fadeStep 11 is set only on the frame the warning sprite first
                            // turns on.
                            if (this.countdown <= 20 - (this.stageLevel << 2)) {
                                if (!this.sprites[0].dirty) {
                                    this.fadeStep = 11;
                                }
                                this.sprites[0].dirty = true;
                            }
                            // In phase 0, running out of time loses; in phases 1 and 4 it wins.
                            if (this.countdown < 0) {
                                this.result = -1;
                            }
                            this.renderer.positionRelativeToCamera(this.sprites[0]);
                            break;
                        case 1:
                            if (this.countdown >= 0 && this.frameCounters[8] % 10 == 0) {
                                this.countdown--;
                                this.frameCounters[4] = 0;
                            }
                            if (this.countdown < 0) {
                                this.result = 1;
                            }
                            break;
                        case 2:
                            // Phase 2 wins on reaching levelWidth. The break keeps the stage-21
                            // check from running after that.
                            if (this.scrollX >= this.levelWidth) {
                                this.result = 1;
                                break;
                            }
                            if (this.stageId == 21 && this.actors[1][0].animId == 78 && this.actors[1][0].screenY > 320) {
                                this.result = 1;
                            }
                            break;
                        case 4:
                            if (this.countdown >= 0 && this.frameCounters[8] % 10 == 0) {
                                this.countdown--;
                                this.frameCounters[4] = 0;
                            }
                            for (int idx = 0; idx < this.actors[1].length; idx++) {
                                if (this.countdown % 0 == 0 && !this.actors[1][idx].dirty) {
                                    this.actors[1][idx].dirty = true;
                                    break;
                                }
                            }
                            this.sprites[0].moveStep();
                            this.renderer.positionRelativeToCamera(this.sprites[0]);
                            // When sprite 0 finishes its stateId-1 move, negative energy is raised
                            // to 0 and shipArrived is set.
                            if (this.sprites[0].stateId == 1 && this.sprites[0].finished) {
                                if (this.energy < 0) {
                                    this.energy = 0;
                                }
                                this.shipArrived = true;
                                this.sprites[73].setAction(0, 0);
                                this.sprites[0].setAction(0, 0);
                            }
                            if (this.countdown < 0) {
                                this.result = 1;
                            }
                            break;
                        case 6:
                            // Phase 6 wins once actors[1][0] has no volume left and its animation
                            // has finished.
                            if (this.actors[1][0].volume <= 0 && this.actors[1][0].finished) {
                                this.result = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    // This runs after the phase checks, so having no energy and no reserves
                    // overrides a win set in the same frame.
                    if (this.energy <= 0 && this.reserveCounts[4] <= 0) {
                        this.result = -1;
                    }
                    // The switch to state 2 waits until sprite 4 is no longer playing. The result
                    // banner (sprite 9: action 1 for a win, 0 for a loss) is shown only for phases
                    // other than 0, 3 and 5.
                    if (this.result != 0 && !this.sprites[4].dirty) {
                        if (this.phaseType != 0 && this.phaseType != 3 && this.phaseType != 5) {
                            this.sprites[9].dirty = true;
                            this.sprites[9].setAction(this.result == 1 ? 1 : 0, 2);
                        }
                        this.changeState(2);
                        this.renderer.playSound(20);
                    }
                }
                // 计算攻击落点
                int pointCount;
                // Attack points are produced only on the frame where animStep equals animLength -
                // 2. The same test gates every hit check and applyActions below, so a shot
                // resolves once per animation. Points are in world coordinates: aim position plus
                // camera scroll plus random jitter.
                if (this.player.animStep == this.player.animLength - 2) {
                    switch (this.player.stateId) {
                        case 0:
                            this.attackPoints[0][0] = this.player.screenX + this.player.offsetX + this.actors2[0].scrollX + GameUtil.randomBelow(4);
                            this.attackPoints[0][1] = this.player.screenY + this.player.offsetY + this.actors2[0].scrollY + GameUtil.randomBelow(5);
                            pointCount = 1;
                            break;
                        case 1:
                            // stateId 1 fills every row of attackPoints, each with a spread seeded
                            // by its row index.
                            pointCount = this.attackPoints.length;
                            for (int idx = 0; idx < pointCount; idx++) {
                                this.attackPoints[idx][0] = this.player.screenX + this.player.offsetX + this.actors2[0].scrollX + GameUtil.randomSeededPositive(30, idx) - 15 + GameUtil.randomSeeded(4, idx);
                                this.attackPoints[idx][1] = this.player.screenY + this.player.offsetY + this.actors2[0].scrollY + GameUtil.randomSeededPositive(29, idx) - 15 + GameUtil.randomSeeded(5, idx);
                            }
                            break;
                        case 3:
                            this.attackPoints[0][0] = this.player.screenX + this.player.offsetX + this.actors2[0].scrollX + GameUtil.randomBelow(4);
                            this.attackPoints[0][1] = this.player.screenY + this.player.offsetY + this.actors2[0].scrollY + GameUtil.randomBelow(5);
                            pointCount = 1;
                            break;
                        default:
                            // pointCount 0 means queueSpawns below receives no points this frame.
                            pointCount = 0;
                            break;
                    }
                } else {
                    pointCount = 0;
                }
                for (int idx = 0; idx < this.actors[0].length; idx++) {
                    this.renderer.updateSprite3(this.actors[0], idx);
                    if (!this.actors[0][idx].animated && this.player.animStep == this.player.animLength - 2) {
                        this.renderer.checkTileHits(this.actors, this.hitBoxes, 0, idx);
                    }
                }
                for (int idx = 0; idx < this.actors2[0].bgRects[1].length; idx++) {
                    if (this.player.animStep == this.player.animLength - 2) {
                        this.renderer.checkTileHits(this.actors, this.hitBoxes, -2, idx);
                    }
                }
                // The aim colour resets to green (0x00FF00) each frame. It turns red (0xFF0000)
                // when the 2x2 box around the aim point overlaps an enemy.
                this.player.colorKey = 65280;
                // 敌方单位碰撞与更新
                for (int idx = 0; idx < this.actors[1].length; idx++) {
                    Sprite enemy = this.actors[1][idx];
                    enemy.hitThisFrame = false;
                    if (this.player.stateId != 0 && this.player.stateId != 3 && this.player.stateId != 6) {
                        if (this.player.stateId == 1) {
                            if ((enemy.rotationZ != 3 && enemy.rotationZ != 9 || enemy.animId != 30) && !enemy.animated) {
                                if (GameUtil.rectsOverlap(this.player.screenX - 1 + this.player.offsetX, this.player.screenY - 1 + this.player.offsetY, 2, 2,
                                        enemy.screenX + enemy.hitOffsetX, enemy.screenY + enemy.hitOffsetY, enemy.width, enemy.height)) {
                                    enemy.hitThisFrame = true;
                                    this.player.colorKey = 16711680;
                                }
                            }
                            if ((enemy.rotationZ != 3 && enemy.rotationZ != 9 || enemy.animId != 30) && this.player.animStep == this.player.animLength - 2
                                    && enemy.angle == 0 && !enemy.animated) {
                                this.renderer.checkTileHits(this.actors, this.hitBoxes, 1, idx);
                            }
                        }
                    } else if ((enemy.rotationZ != 3 && enemy.rotationZ != 9 || enemy.animId != 30) && enemy.angle == 0
                            && !enemy.animated) {
                        if (GameUtil.rectsOverlap(this.player.screenX - 1 + this.player.offsetX, this.player.screenY - 1 + this.player.offsetY, 2, 2,
                                enemy.screenX + enemy.hitOffsetX, enemy.screenY + enemy.hitOffsetY, enemy.width, enemy.height)) {
                            this.player.colorKey = 16711680;
                            enemy.hitThisFrame = true;
                            // lastAction 6 to 12 marks the enemy as hidden; any other action
                            // clears the mark.
                            if (enemy.lastAction >= 6 && enemy.lastAction < 13) {
                                enemy.hidden = true;
                            } else {
                                enemy.hidden = false;
                            }
                            // hitDelay counts down only while the aim stays on the enemy. It
                            // resets to 10 whenever the aim is off or a hit is queued.
                            if (enemy.hitDelay > 0) {
                                enemy.hitDelay--;
                            }
                            if (this.player.animStep == this.player.animLength - 2) {
                                // On the fire frame, a hidden enemy whose mode is outside the
                                // listed set dies at once (volume 0) and flashes. The next branch
                                // can only match hidden enemies in mode 2 or 5, the two modes
                                // missing from its list; those are disposed and also queued in
                                // hitBoxes. All other overlapping enemies are only queued.
                                if (enemy.hidden && enemy.mode != 2 && enemy.mode != 5 && enemy.mode != 24
                                        && enemy.mode != 23 && enemy.mode != 28 && enemy.mode != 27
                                        && enemy.mode != 30 && enemy.mode != 19 && enemy.mode != 20
                                        && enemy.mode != 21 && enemy.mode != 22) {
                                    enemy.volume = 0;
                                    enemy.visible = true;
                                    enemy.bonusActive = true;
                                    this.highlighted = true;
                                } else if (enemy.hidden && enemy.mode != 24 && enemy.mode != 23
                                        && enemy.mode != 28 && enemy.mode != 30 && enemy.mode != 27
                                        && enemy.mode != 30 && enemy.mode != 19 && enemy.mode != 20
                                        && enemy.mode != 21 && enemy.mode != 22) {
                                    enemy.disposed = true;
                                    EntityUpdater.addEntry(this.hitBoxes, 1, idx);
                                    enemy.hitDelay = 10;
                                } else {
                                    EntityUpdater.addEntry(this.hitBoxes, 1, idx);
                                    enemy.hitDelay = 10;
                                }
                            }
                        } else {
                            enemy.hitDelay = 10;
                        }
                    } else {
                        enemy.hitDelay = 10;
                    }
                    // The flash spans this frame and the next: angle goes 0 to 1 now, then passes
                    // 1 and resets. While angle is 1 the direct-hit branch skips the enemy.
                    if (enemy.bonusActive) {
                        enemy.angle++;
                        if (enemy.angle > 1) {
                            enemy.bonusActive = false;
                            enemy.angle = 0;
                        }
                    }
                    if (this.stageId == 44 || this.stageId == 45 || this.stageId == 46) {
                        this.renderer.updateSpecialActor(idx);
                    }
                    // Modes not listed here get no per-frame update from this loop.
                    switch (enemy.mode) {
                        case 0:
                        case 1:
                            this.renderer.updateFighter(this.actors[1], idx);
                            break;
                        case 2:
                            this.renderer.updateSprite(this.actors[1], idx);
                            break;
                        case 3:
                            this.renderer.updateSprite2(this.actors[1], idx);
                            break;
                        case 5:
                            this.renderer.updateUnit(this.actors[1], idx);
                            break;
                        case 7:
                            this.renderer.updateUnit(this.actors[1], idx);
                            break;
                        case 13:
                            this.renderer.updateSprite3(this.actors[1], idx);
                            break;
                        case 19:
                        case 20:
                            this.renderer.updateSpriteAi(this.actors[1], idx);
                            break;
                        case 21:
                        case 22:
                            this.renderer.updateSpriteAiAlt(this.actors[1], idx);
                            break;
                        case 23:
                        case 24:
                            this.renderer.runStateMachine(this.actors[1], idx);
                            break;
                        case 27:
                            this.renderer.updateSlot(this.actors[1], idx);
                            break;
                        case 28:
                        case 29:
                            // levelTable rows are region * 25 + room (buttonState[1],
                            // buttonState[2]), so region 2, room 3 is row 53. Column 2 holds the
                            // room type, tested against 4 and 5 throughout.
                            if (levelTable[this.buttonState[1] * 25 + this.buttonState[2]][2] == 4) {
                                this.renderer.updateNpc(this.actors[1], idx);
                                break;
                            }
                            this.renderer.updateEnemyBehavior(this.actors[1], idx);
                            break;
                        case 30:
                            this.renderer.updateEntity(this.actors[1], idx);
                            break;
                        default:
                            break;
                    }
                }
                for (int idx = 0; idx < this.actors[2].length; idx++) {
                    if (this.actors[2][idx].mode == 15) {
                        this.renderer.updateTimedEvent(this.actors[2], idx);
                    } else {
                        this.renderer.updateSprite3(this.actors[2], idx);
                    }
                    if (!this.actors[2][idx].animated && this.player.animStep == this.player.animLength - 2) {
                        this.renderer.checkTileHits(this.actors, this.hitBoxes, 2, idx);
                    }
                }
                this.renderer.updateItems(this.frontLayer);
                for (int idx = 0; idx < this.actors2[0].bgRects[0].length; idx++) {
                    if (this.player.animStep == this.player.animLength - 2) {
                        this.renderer.checkTileHits(this.actors, this.hitBoxes, -3, idx);
                    }
                }
                for (int idx = 0; idx < this.actors2[0].bgRects[2].length; idx++) {
                    // This runs every frame; outside the fire frame pointCount is 0.
                    EntityUpdater.queueSpawns(this.counters, this.flagGrid, this.actors2[0].bgRects[2][idx], this.attackPoints, pointCount);
                }
                // With difficulty 2, updateState(2) runs when renderer.counters[0] is 1 or 5, or
                // while fire is held. Otherwise the room's column 6, when positive, selects
                // updateState(column 6 - 1), except in type-5 rooms.
                if (this.difficulty == 2) {
                    if (this.renderer.counters[0] == 1 || this.renderer.counters[0] == 5 || this.fireHeld) {
                        this.updateState(2);
                    }
                } else if (levelTable[this.buttonState[1] * 25 + this.buttonState[2]][6] > 0 && levelTable[this.buttonState[1] * 25 + this.buttonState[2]][2] != 5) {
                    this.updateState(levelTable[this.buttonState[1] * 25 + this.buttonState[2]][6] - 1);
                }
                EntityUpdater.advanceTimers(this.cellMarks);
                // This runs after every hit source has queued into hitBoxes this frame.
                if (this.player.animStep == this.player.animLength - 2) {
                    this.renderer.applyActions(this.hitBoxes);
                }
                // Updates sprites 43 to 72.
                for (int idx = 0; idx < 30; idx++) {
                    this.sprites[idx + 43].update();
                }
                // 结算
                if (this.state == 2) {
                    // Settlement fires once frameCounters[0] reaches frameCounters[10]. Each break
                    // below leaves the state switch before the counter increment.
                    if (this.frameCounters[0] == this.frameCounters[10]) {
                        if (this.player.stateId != 6) {
                            // The player's stateId is kept in progressFlags[14] unless it is 6.
                            this.progressFlags[14] = (byte) this.player.stateId;
                        }
                        if (this.result == 1) {
                            // Hard-mode chain: winning stage 18 loads itemDefs[19], and winning 19
                            // loads itemDefs[21]. Winning 21 leaves through mode 66 with nextScene
                            // 1. stageRow is a copy used only to carry the next index in column 3;
                            // stageLevel still comes from the current room's column 11.
                            if (this.hardMode && this.stageId == 18) {
                                int[] stageRow = new int[levelTable[this.buttonState[1] * 25 + this.buttonState[2]].length];
                                for (int idx = 0; idx < stageRow.length; idx++) {
                                    stageRow[idx] = levelTable[this.buttonState[1] * 25 + this.buttonState[2]][idx];
                                }
                                stageRow[3] = 19;
                                this.stageLevel = levelTable[this.buttonState[1] * 25 + this.buttonState[2]][11];
                                this.stateId = itemDefs[stageRow[3]].stateId;
                                this.phaseType = itemDefs[stageRow[3]].phaseType;
                                this.styleId = itemDefs[stageRow[3]].styleId;
                                this.flagsSet = (byte) (itemDefs[stageRow[3]].styleId == 1 ? 1 : 0);
                                this.stageId = itemDefs[stageRow[3]].stageId;
                                this.weaponId = (byte) itemDefs[stageRow[3]].weaponId;
                                this.renderer.playSound(15);
                                this.fadeStep = 0;
                                this.reset();
                                this.battleTimer = 0;
                                this.setMode(19);
                                break;
                            }
                            if (this.hardMode && this.stageId == 19) {
                                int[] stageRow = new int[levelTable[this.buttonState[1] * 25 + this.buttonState[2]].length];
                                for (int idx = 0; idx < stageRow.length; idx++) {
                                    stageRow[idx] = levelTable[this.buttonState[1] * 25 + this.buttonState[2]][idx];
                                }
                                stageRow[3] = 21;
                                this.stageLevel = levelTable[this.buttonState[1] * 25 + this.buttonState[2]][11];
                                this.stateId = itemDefs[stageRow[3]].stateId;
                                this.phaseType = itemDefs[stageRow[3]].phaseType;
                                this.styleId = itemDefs[stageRow[3]].styleId;
                                this.flagsSet = (byte) (itemDefs[stageRow[3]].styleId == 1 ? 1 : 0);
                                this.stageId = itemDefs[stageRow[3]].stageId;
                                this.weaponId = (byte) itemDefs[stageRow[3]].weaponId;
                                this.renderer.playSound(15);
                                this.fadeStep = 0;
                                this.reset();
                                this.battleTimer = 0;
                                this.setMode(19);
                                break;
                            }
                            if (this.hardMode && this.stageId == 21) {
                                this.setMode(66);
                                this.nextScene = 1;
                                break;
                            }
                            // The first clear of a type-5 room picks the story scene by region.
                            // Regions 3 and 4, and regions above 13, leave nextScene unchanged. A
                            // later clear of the same room goes to mode 71 instead.
                            if (levelTable[this.buttonState[1] * 25 + this.buttonState[2]][2] == 5 && this.visitFlags[this.buttonState[2]] != 1) {
                                switch (this.buttonState[1]) {
                                    case 0:
                                        this.nextScene = 10;
                                        break;
                                    case 1:
                                        this.nextScene = 12;
                                        break;
                                    case 2:
                                        this.nextScene = 15;
                                        break;
                                    case 5:
                                        this.nextScene = 22;
                                        break;
                                    case 6:
                                        this.nextScene = 28;
                                        break;
                                    case 7:
                                        this.nextScene = 31;
                                        break;
                                    case 8:
                                        this.nextScene = 33;
                                        break;
                                    case 9:
                                        this.nextScene = 37;
                                        break;
                                    case 10:
                                        this.nextScene = 39;
                                        break;
                                    case 11:
                                        this.nextScene = 40;
                                        break;
                                    case 12:
                                        this.nextScene = 41;
                                        break;
                                    case 13:
                                        this.nextScene = 43;
                                        break;
                                    default:
                                        break;
                                }
                                this.applyEventStats();
                                this.animated = true;
                                // visitFlags is indexed by room number alone, while roomVisited
                                // below uses the full region * 25 + room index.
                                this.visitFlags[this.buttonState[2]] = 1;
                                this.loadDialogPage(0);
                                this.resumeData[14] = this.buttonState[1];
                                break;
                            }
                            if (levelTable[this.buttonState[1] * 25 + this.buttonState[2]][2] == 5 && this.visitFlags[this.buttonState[2]] == 1) {
                                this.setMode(71);
                                break;
                            }
                            // The room-type checks come first, so the room-specific scenes below
                            // only fire for rooms of other types.
                            if (this.visitFlags[this.buttonState[2]] != 1 && levelTable[this.buttonState[1] * 25 + this.buttonState[2]][2] == 4) {
                                this.animated = true;
                                this.visitFlags[this.buttonState[2]] = 1;
                                this.loadDialogPage(1);
                                break;
                            }
                            if (this.visitFlags[this.buttonState[2]] != 1 && this.buttonState[1] == 9 && this.buttonState[2] == 24) {
                                this.nextScene = 34;
                                this.animated = true;
                                this.visitFlags[this.buttonState[2]] = 1;
                                this.loadDialogPage(0);
                                this.resumeData[14] = this.buttonState[1];
                                break;
                            }
                            if (this.visitFlags[this.buttonState[2]] != 1 && this.buttonState[1] == 9 && this.buttonState[2] == 23) {
                                this.nextScene = 35;
                                this.animated = true;
                                this.visitFlags[this.buttonState[2]] = 1;
                                this.loadDialogPage(0);
                                this.resumeData[14] = this.buttonState[1];
                                break;
                            }
                            if (this.visitFlags[this.buttonState[2]] != 1 && this.buttonState[1] == 9 && this.buttonState[2] == 17) {
                                this.nextScene = 36;
                                this.animated = true;
                                this.visitFlags[this.buttonState[2]] = 1;
                                this.loadDialogPage(0);
                                this.resumeData[14] = this.buttonState[1];
                                break;
                            }
                            if (this.visitFlags[this.buttonState[2]] != 1 && this.buttonState[1] == 0 && this.buttonState[2] == 23) {
                                this.applyEventStats();
                                this.nextScene = 45;
                                this.animated = true;
                                this.visitFlags[this.buttonState[2]] = 1;
                                this.loadDialogPage(0);
                                this.resumeData[14] = this.buttonState[1];
                                break;
                            }
                            if (this.visitFlags[this.buttonState[2]] != 1 && this.buttonState[1] == 0 && this.buttonState[2] == 6) {
                                this.nextScene = 47;
                                this.animated = true;
                                this.visitFlags[this.buttonState[2]] = 1;
                                this.loadDialogPage(0);
                                this.resumeData[14] = this.buttonState[1];
                                break;
                            }
                            // Ordinary clear: returns to the stage-select pages, marks the room
                            // visited, saves, then arms the next hint when the hint step is 13.
                            this.pushPages(new String[]{"/uidata/fangxiang.uid", "/uidata/xuanguan0.uid",
                                    "/uidata/querentanchu.uid"}, new int[][]{{0, -1}, {2, -1}, {2, -1}});
                            this.dialogPhase = 0;
                            this.selectedSlot = -1;
                            this.visitFlags[this.buttonState[2]] = 1;
                            this.roomVisited[this.buttonState[1] * 25 + this.buttonState[2]] = 1;
                            this.saveFileFull();
                            this.saveRxData();
                            this.initLabelLayout();
                            if (this.counters2[0] == 13) {
                                this.counters2[1] = 5;
                            }
                            // 补载尚未加载的小地图
                            for (int idx = 0; idx < this.minimaps.length; idx++) {
                                if (this.minimaps[idx] == null) {
                                    this.minimaps[idx] = this.createImage(new StringBuffer().append("/minimap/").append(idx).append(".png").toString());
                                }
                            }
                            break;
                        }
                        // A loss records stats and moves to state 4, which leaves once
                        // frameCounters[0] matches frameCounters[10].
                        if (this.result == -1) {
                            this.computeStats();
                            this.renderer.playSound(0);
                            this.changeState(4);
                        }
                        break;
                    }
                    // Music starts on the first settlement frame only, chosen by win or loss.
                    if (this.frameCounters[0] == 0) {
                        if (this.result == 1) {
                            this.renderer.playMusic(6);
                        } else {
                            this.renderer.playMusic(7);
                        }
                    }
                    this.frameCounters[0] = this.frameCounters[0] + 1;
                }
                break;
            }
            case 4:
                if (this.frameCounters[0] == this.frameCounters[10]) {
                    // Phases 0, 3 and 5 are chained. A win sets stateId to 4, 5 or 6 and re-enters
                    // through mode 19, and a loss goes to mode 24. The other listed phases leave
                    // through mode 61 on a win or 17 on a loss, and a loss there also drops
                    // difficulty to 0.
                    switch (this.phaseType) {
                        case 0:
                            if (this.result == 1) {
                                this.stateId = 4;
                                this.renderer.playSound(15);
                                this.setMode(19);
                            } else {
                                this.setMode(24);
                                this.renderer.playSound(30);
                            }
                            this.renderer.playSound(30);
                            break;
                        case 1:
                        case 2:
                        case 4:
                        case 6:
                            this.setMode(this.result == 1 ? 61 : 17);
                            if (this.difficulty != 0 && this.result != 1) {
                                this.difficulty = 0;
                            }
                            break;
                        case 3:
                            if (this.result == 1) {
                                this.stateId = 5;
                                this.renderer.playSound(15);
                                this.setMode(19);
                            } else {
                                this.setMode(24);
                            }
                            this.renderer.playSound(30);
                            break;
                        case 5:
                            if (this.result == 1) {
                                this.stateId = 6;
                                this.renderer.playSound(15);
                                this.setMode(19);
                            } else {
                                this.setMode(24);
                            }
                            this.renderer.playSound(30);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                this.frameCounters[0] = this.frameCounters[0] + 1;
                break;
            case 5:
                // Hint chain for steps 13 to 15. Each step shows hudTexts 12, 13 or 14 on page 3,
                // advances counters2[0] and sets the countdown to 2. Step 16 has no branch, so the
                // chain ends there. The countdown in this state only runs while pageIndex is 1.
                if (this.counters2[1] > 1 && this.pageIndex == 1) {
                    this.counters2[1] = this.counters2[1] - 1;
                } else if (this.counters2[1] == 1 && this.counters2[0] == 13) {
                    this.counters2[1] = 0;
                    this.counters2[1] = 2;
                    this.pageIndex = 3;
                    this.messageIndex = 12;
                    this.counters2[0] = 14;
                    this.forms[this.pageIndex - 1].getChild("textbox0").setText(this.hudTexts[this.messageIndex]);
                } else if (this.counters2[1] == 1 && this.counters2[0] == 14) {
                    this.counters2[1] = 0;
                    this.counters2[1] = 2;
                    this.pageIndex = 3;
                    this.messageIndex = 13;
                    this.counters2[0] = 15;
                    this.forms[this.pageIndex - 1].getChild("textbox0").setText(this.hudTexts[this.messageIndex]);
                } else if (this.counters2[1] == 1 && this.counters2[0] == 15) {
                    this.counters2[1] = 2;
                    this.pageIndex = 3;
                    this.messageIndex = 14;
                    this.forms[this.pageIndex - 1].getChild("textbox0").setText(this.hudTexts[this.messageIndex]);
                    this.counters2[0] = 16;
                }
                this.sprites[12].update();
                this.sprites[13].update();
                this.sprites[14].update();
                this.sprites[15].update();
                break;
            case 6:
                // 按关卡配置显示四个技能图标
                for (int idx = 0; idx < 4; idx++) {
                    if (levelTable[this.buttonState[1] * 25 + this.buttonState[2]][idx + 7] == 1) {
                        this.sprites[idx + 43 + 7].stateId = idx + 30;
                        this.sprites[idx + 43 + 7].dirty = true;
                        this.sprites[idx + 43 + 7].update();
                    } else {
                        this.sprites[idx + 43 + 7].stateId = 22;
                        this.sprites[idx + 43 + 7].frameIndex2 = 0;
                        this.sprites[idx + 43 + 7].dirty = false;
                    }
                }
                break;
            case 7:
                // Scripted scene, with frameCounters[0] as the step and frameCounters[10] as the
                // end. The previous shake is taken out, and scrollSpeed is forced to 0 so only the
                // scripted values below move the view.
                this.frameStart = System.currentTimeMillis();
                this.actors2[0].scrollY -= this.scrollSpeed;
                this.scrollSpeed = this.player.animStep < 5 ? -(this.player.animStep > 2 ? this.player.animStep : 0) : 0;
                this.scrollSpeed = 0;
                // At the end, actors[1][0] gets animId 85 if its current animId is in the listed
                // set, otherwise 86. Play then resumes by setting state to 1 directly.
                if (this.frameCounters[0] == this.frameCounters[10]) {
                    if (this.actors[1][0].animId == 62 || this.actors[1][0].animId == 51 || this.actors[1][0].animId == 50 || this.actors[1][0].animId == 52
                            || this.actors[1][0].animId == 61 || this.actors[1][0].animId == 69 || this.actors[1][0].animId == 63 || this.actors[1][0].animId == 70
                            || this.actors[1][0].animId == 75) {
                        this.actors[1][0].animId = 85;
                    } else {
                        this.actors[1][0].animId = 86;
                    }
                    this.actors[1][1].animId = 64;
                    this.player.setPhase(0);
                    this.actors2[0].setPhase(0);
                    this.actors[1][2].stepY = 0;
                    this.actors[1][2].setDirection(0);
                    this.actors[1][2].setWorldPosition(520, 100, this.actors2[0]);
                    this.actors[1][0].frameBuffer[0] = 0;
                    this.actors[1][0].frameBuffer[10] = 10;
                    this.state = 1;
                } else {
                    switch (this.frameCounters[0]) {
                        case 0:
                            this.actors[1][1].setAction(32, 0);
                            this.actors[1][0].stepY = 0;
                            this.actors[1][2].setAction(24, 0);
                            this.actors[1][2].worldX = 420;
                            this.actors[1][2].worldY = 100;
                            break;
                        case 7:
                            // Step 7 holds until scrollX reaches index - 640, the right end of the
                            // scroll range.
                            if (this.actors2[0].scrollX < this.actors2[0].index - 640) {
                                if (this.actors2[0].scrollX <= 0 && this.player.screenX <= 320 || this.actors2[0].scrollX >= this.actors2[0].index - 640 && this.player.screenX <= 640) {
                                    this.player.setPhase(6);
                                    this.actors2[0].setPhase(0);
                                    break;
                                }
                                this.actors2[0].setPhase(6);
                                this.player.setPhase(0);
                            }
                            break;
                        case 8:
                            this.actors[1][2].setAction(36, 2);
                            break;
                        case 24:
                            this.actors[1][2].setAction(26, 0);
                            break;
                        case 25:
                            this.player.advancing = true;
                            if (this.actors2[0].scrollX <= 0 && this.player.screenX >= 0 || this.actors2[0].scrollX >= this.actors2[0].index - 640 && this.player.screenX >= 320) {
                                this.actors2[0].setPhase(0);
                                this.player.setPhase(4);
                            } else {
                                this.actors2[0].setPhase(4);
                                this.player.setPhase(0);
                            }
                            this.actors[1][2].stepY = -14;
                            this.actors[1][2].setDirection(6);
                            break;
                        // Steps 26 to 28 fall through, so each of them ends with scrollSpeed 5,
                        // because the 10 and 8 are overwritten at once. Each of those steps shifts
                        // scrollY by 5 for its frame; from step 29 the forced 0 stands.
                        case 26:
                            this.actors[1][2].stepY = 0;
                            if (this.actors[1][0].animId == 62 || this.actors[1][0].animId == 51 || this.actors[1][0].animId == 50 || this.actors[1][0].animId == 52
                                    || this.actors[1][0].animId == 61 || this.actors[1][0].animId == 69 || this.actors[1][0].animId == 63 || this.actors[1][0].animId == 70
                                    || this.actors[1][0].animId == 75) {
                                this.actors[1][0].setAction(30, 2);
                            } else {
                                this.actors[1][0].setAction(31, 2);
                            }
                            // Step 26 is the strike. Each step runs for one frame, so the 1500 is
                            // taken from actors[1][0] once.
                            this.actors[1][0].volume -= 1500;
                            this.actors[1][2].setAction(27, 2);
                            this.highlighted = true;
                            this.scrollSpeed = 10;
                            // 继续执行下一分支
                        case 27:
                            this.scrollSpeed = 8;
                            // 继续执行下一分支
                        case 28:
                            this.scrollSpeed = 5;
                            // 继续执行下一分支
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                            this.player.advancing = true;
                            if (this.actors2[0].scrollX <= 0 && this.player.screenX >= 0 || this.actors2[0].scrollX >= this.actors2[0].index - 640 && this.player.screenX >= 320) {
                                this.player.setPhase(4);
                                this.actors2[0].setPhase(0);
                            } else {
                                this.actors2[0].setPhase(4);
                                this.player.setPhase(0);
                            }
                            break;
                        default:
                            break;
                    }
                    // The step advances only when its hold is met. Step 7 waits for the camera,
                    // and step 25 waits until actors[1][2] is no more than 240 px right of
                    // actors[1][1].
                    if ((this.frameCounters[0] != 7 || this.actors2[0].scrollX >= this.actors2[0].index - 640)
                            && (this.frameCounters[0] != 25 || this.actors[1][2].screenX <= this.actors[1][1].screenX + 240)) {
                        this.frameCounters[0] = this.frameCounters[0] + 1;
                    }
                }
                this.actors2[0].scrollY += this.scrollSpeed;
                this.renderer.updateCamera();
                if (this.actors2[0].scrollX + 640 >= this.actors2[0].worldWidth) {
                    this.actors2[0].scrollX = this.actors2[0].worldWidth - 640;
                }
                if (this.actors2[0].scrollX < 0) {
                    this.actors2[0].scrollX = 0;
                }
                if (this.actors2[0].scrollY < 0) {
                    this.actors2[0].scrollY = 0;
                }
                this.actors2[0].update();
                this.player.advance();
                for (int idx = 0; idx < this.actors[1].length; idx++) {
                    this.actors[1][idx].moveStep();
                    this.actors[1][idx].update();
                    this.actors[1][idx].setScreenPosition(this.actors[1][idx].worldX - this.actors2[0].scrollX, this.actors[1][idx].worldY - this.actors2[0].scrollY);
                }
                this.highlighted = false;
                for (int idx = 0; idx < 30; idx++) {
                    this.sprites[idx + 43].update();
                }
                break;
            case 8:
                this.frameStart = System.currentTimeMillis();
                this.actors2[0].scrollY -= this.scrollSpeed;
                this.scrollSpeed = this.player.animStep < 5 ? -(this.player.animStep > 2 ? this.player.animStep : 0) : 0;
                this.scrollSpeed = 0;
                // State 8 ends in dialog page 1 with nextScene 19.
                if (this.frameCounters[0] == this.frameCounters[10]) {
                    this.player.setPhase(0);
                    this.actors2[0].setPhase(0);
                    this.state = 1;
                    this.animated = true;
                    this.nextScene = 19;
                    this.loadDialogPage(1);
                } else {
                    switch (this.frameCounters[0]) {
                        case 0:
                            this.actors[1][0].animId = 66;
                            this.actors[1][0].setAction(32, 0);
                            this.actors[1][0].stepY = 0;
                            this.actors[1][1].setAction(24, 0);
                            this.actors[1][1].worldX = 320;
                            this.actors[1][1].worldY = 100;
                            break;
                        case 7:
                            if (this.actors2[0].scrollX < this.actors2[0].index - 640) {
                                if (this.actors2[0].scrollX <= 0 && this.player.screenX <= 320 || this.actors2[0].scrollX >= this.actors2[0].index - 640 && this.player.screenX <= 640) {
                                    this.player.setPhase(6);
                                    this.actors2[0].setPhase(0);
                                    break;
                                }
                                this.actors2[0].setPhase(6);
                                this.player.setPhase(0);
                            }
                            break;
                        case 8:
                            this.actors[1][1].setAction(36, 2);
                            break;
                        case 24:
                            this.actors[1][1].setAction(24, 0);
                            break;
                        case 25:
                            this.player.advancing = true;
                            if (this.actors2[0].scrollX <= 0 && this.player.screenX >= 0 || this.actors2[0].scrollX >= this.actors2[0].index - 640 && this.player.screenX >= 320) {
                                this.actors2[0].setPhase(0);
                                this.player.setPhase(4);
                                break;
                            }
                            this.actors2[0].setPhase(4);
                            this.player.setPhase(0);
                            break;
                        case 26:
                            this.player.advancing = true;
                            if (this.actors2[0].scrollX <= 0 && this.player.screenX >= 0 || this.actors2[0].scrollX >= this.actors2[0].index - 640 && this.player.screenX >= 320) {
                                this.player.setPhase(4);
                                this.actors2[0].setPhase(0);
                                break;
                            }
                            this.actors2[0].setPhase(4);
                            this.player.setPhase(0);
                            break;
                        default:
                            break;
                    }
                    // Step 25 here waits until actors[1][0] is at screenX 10 or more.
                    if ((this.frameCounters[0] != 7 || this.actors2[0].scrollX >= this.actors2[0].index - 640)
                            && (this.frameCounters[0] != 25 || this.actors[1][0].screenX >= 10)) {
                        this.frameCounters[0] = this.frameCounters[0] + 1;
                    }
                }
                this.actors2[0].scrollY += this.scrollSpeed;
                this.renderer.updateCamera();
                if (this.actors2[0].scrollX + 640 >= this.actors2[0].worldWidth) {
                    this.actors2[0].scrollX = this.actors2[0].worldWidth - 640;
                }
                if (this.actors2[0].scrollX < 0) {
                    this.actors2[0].scrollX = 0;
                }
                if (this.actors2[0].scrollY < 0) {
                    this.actors2[0].scrollY = 0;
                }
                this.actors2[0].update();
                this.player.advance();
                for (int idx = 0; idx < this.actors[1].length; idx++) {
                    this.actors[1][idx].moveStep();
                    this.actors[1][idx].update();
                    this.actors[1][idx].setScreenPosition(this.actors[1][idx].worldX - this.actors2[0].scrollX, this.actors[1][idx].worldY - this.actors2[0].scrollY);
                }
                this.highlighted = false;
                for (int idx = 0; idx < 30; idx++) {
                    this.sprites[idx + 43].update();
                }
                break;
            case 9:
                this.frameStart = System.currentTimeMillis();
                this.actors2[0].scrollY -= this.scrollSpeed;
                this.scrollSpeed = this.player.animStep < 5 ? -(this.player.animStep > 2 ? this.player.animStep : 0) : 0;
                this.scrollSpeed = 0;
                if (this.frameCounters[0] == this.frameCounters[10]) {
                    // State 9 ends by setting a win and returning to state 1, where the normal win
                    // path picks it up on the next frame.
                    this.result = 1;
                    this.state = 1;
                } else {
                    switch (this.frameCounters[0]) {
                        case 0:
                            this.actors[1][0].setAction(32, 0);
                            this.actors[1][0].stepY = 0;
                            this.actors[1][1].setAction(24, 0);
                            this.actors[1][1].worldX = 320;
                            this.actors[1][1].worldY = 110;
                            break;
                        case 7:
                            if (this.actors2[0].scrollX < this.actors2[0].index - 640) {
                                if (this.actors2[0].scrollX <= 0 && this.player.screenX <= 320 || this.actors2[0].scrollX >= this.actors2[0].index - 640 && this.player.screenX <= 640) {
                                    this.player.setPhase(6);
                                    this.actors2[0].setPhase(0);
                                    break;
                                }
                                this.actors2[0].setPhase(6);
                                this.player.setPhase(0);
                            }
                            break;
                        case 8:
                            this.actors[1][1].setAction(36, 2);
                            break;
                        case 24:
                            this.actors[1][1].setAction(26, 0);
                            break;
                        case 25:
                            this.player.advancing = true;
                            if (this.actors2[0].scrollX <= 0 && this.player.screenX >= 0 || this.actors2[0].scrollX >= this.actors2[0].index - 640 && this.player.screenX >= 320) {
                                this.actors2[0].setPhase(0);
                                this.player.setPhase(4);
                            } else {
                                this.actors2[0].setPhase(4);
                                this.player.setPhase(0);
                            }
                            this.actors[1][1].stepY = -14;
                            this.actors[1][1].setDirection(6);
                            break;
                        case 26:
                            this.actors[1][1].stepY = 0;
                            this.actors[1][1].animTimer = 0;
                            this.actors[1][1].setAction(35, 2);
                            // 继续执行下一分支
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                            this.player.advancing = true;
                            if (this.actors2[0].scrollX <= 0 && this.player.screenX >= 0 || this.actors2[0].scrollX >= this.actors2[0].index - 640 && this.player.screenX >= 320) {
                                this.player.setPhase(4);
                                this.actors2[0].setPhase(0);
                            } else {
                                this.actors2[0].setPhase(4);
                                this.player.setPhase(0);
                            }
                            break;
                        default:
                            break;
                    }
                    if (this.frameCounters[0] != 7 || this.actors2[0].scrollX >= this.actors2[0].index - 640) {
                        // At step 25 the step does not advance while actors[1][1] is more than 10
                        // px right of actors[1][0]. Each such frame sets actors[1][0] to volume 1
                        // and animId 64.
                        if (this.frameCounters[0] == 25 && this.actors[1][1].screenX > this.actors[1][0].screenX + 10) {
                            this.actors[1][0].volume = 1;
                            this.actors[1][0].animId = 64;
                        } else {
                            this.frameCounters[0] = this.frameCounters[0] + 1;
                        }
                    }
                }
                this.actors2[0].scrollY += this.scrollSpeed;
                this.renderer.updateCamera();
                if (this.actors2[0].scrollX + 640 >= this.actors2[0].worldWidth) {
                    this.actors2[0].scrollX = this.actors2[0].worldWidth - 640;
                }
                if (this.actors2[0].scrollX < 0) {
                    this.actors2[0].scrollX = 0;
                }
                if (this.actors2[0].scrollY < 0) {
                    this.actors2[0].scrollY = 0;
                }
                this.actors2[0].update();
                this.player.advance();
                for (int idx = 0; idx < this.actors[1].length; idx++) {
                    this.actors[1][idx].moveStep();
                    this.actors[1][idx].update();
                    this.actors[1][idx].setScreenPosition(this.actors[1][idx].worldX - this.actors2[0].scrollX, this.actors[1][idx].worldY - this.actors2[0].scrollY);
                }
                this.highlighted = false;
                for (int idx = 0; idx < 30; idx++) {
                    this.sprites[idx + 43].update();
                }
                break;
            default:
                break;
        }
    }
}
