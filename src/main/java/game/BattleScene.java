/*
 * Drives one battle character drawn as two sprites: a main sprite and an aim sprite loaded from
 * the "aim/" folder under the same asset path. onMove advances a countdown in animStep for the
 * current stateId and sets main-sprite actions at its start and end. In state 0 it also adds
 * per-shot offsets. render maps stateId to an aim action, places both sprites using those offsets
 * and a scaled mapping of screen coordinates, then draws them. The two methods share stateId,
 * animStep, hitCount, the offsets and yShift, so each render shows the state left by the latest
 * onMove.
 */
package game;

import com.a.a.d.Graphics;
import com.a.a.d.Image;

import unnamed.Actor;

public final class BattleScene extends Actor {
    public int[][] levelSizes = {{100, 125, 150, 180, 210, 240}, {150, 200, 250, 300, 350, 400, 500}, {250, 300, 400, 500, 600, 700}};
    public int colorKey = 65280;
    public int stateId = 0;
    public boolean isAirborne;
    public int maxLevel;
    public boolean isFlipped;
    public int width;
    public int animLength;
    public int scale;
    public int animStep;
    public int counter;
    public boolean resetPending;
    public int spawnCount;
    int offsetX;
    int offsetY;
    public int lastState;
    public boolean isActive;
    public int nextState;
    public boolean sceneReady;
    public Sprite mainSprite;
    private int phase;
    private int hitCount;
    private int xShift;
    private int yShift;
    private Sprite aimSprite;
    private int tickCount;
    private int cooldown;
    private int lastIndex;
    private int[][][] frameOffsets;
    private int viewScaleX;
    private int viewScaleY;
    private int viewDivisor;

    public BattleScene(Image[][] images, String assetPath) {
        isActive = true;
        phase = 1;
        yShift = 0;
        xShift = 0;
        tickCount = 0;
        lastIndex = 0;
        // Offset deltas for shots in state 0, where onMove reads row hitCount - 1 while hitCount
        // is between 1 and 12; e.g. at hitCount 3 row 2 moves the aim by -1, -1. Only the state-0
        // table is ever read.
        int[][] frameArrays = {{0, 0}, {0, 0}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1},
                {1, 1}, {1, -1}, {1, 1}, {1, -1}, {1, 1}, {2, 1}};
        int[][][] offsets = {frameArrays, new int[0][], new int[0][]};
        frameOffsets = offsets;
        // render scales the horizontal distance from 560 by 373/560 and the vertical distance from
        // 340 by 130/295.
        viewScaleX = 373;
        viewScaleY = 130;
        viewDivisor = 295;
        mainSprite = new Sprite(images[0], assetPath);
        maxX = 639;
        minX = 0;
        maxY = 578;
        minY = 140;
        // "aim/" is appended as is, so assetPath needs its own trailing separator for the aim
        // assets to be found.
        aimSprite = new Sprite(images[1], new StringBuffer().append(assetPath).append("aim/").toString());
    }

    @Override
    public final void setBounds(int minX, int minY, int maxX, int maxY) {
        this.maxX = maxX;
        this.minX = minX;
        this.maxY = maxY;
        this.minY = minY;
    }


    /**
     * Before drawing, each null slot is filled by a load of assetName + "Img" with its row index,
     * so all missing slots in one row receive the same call.
     */
    public final void render(Image[][] sprites, String assetName, Graphics graphics) {
        for (int animIndex = 0; animIndex < sprites.length; animIndex++) {
            for (int spriteIndex = 0; spriteIndex < sprites[animIndex].length; spriteIndex++) {
                if (sprites[animIndex][spriteIndex] == null) {
                    sprites[animIndex][spriteIndex] = loadIndexedImage(new StringBuffer().append(assetName).append("Img").toString(), animIndex);
                }
            }
        }
        // Any state other than 5 reactivates the character, so isActive can stay false only while
        // stateId is 5.
        if (!isActive && stateId != 5) {
            isActive = true;
        }
        // phase is set to 1 in the constructor and is not changed in this class, so this test
        // depends only on isActive.
        if (phase <= 2 && isActive) {
            int action;
            // Base aim action by state: 0 gives 0, 1 gives 5 (or 9 when airborne), 3 and 6 give
            // 13, 4 gives 11, 5 gives 17, and 2 or any other value gives 0.
            switch (stateId) {
                case 0:
                    action = 0;
                    break;
                case 1:
                    if (isAirborne) {
                        action = 9;
                        break;
                    }
                    action = 5;
                    break;
                case 3:
                    action = 13;
                    break;
                case 4:
                    action = 11;
                    break;
                case 5:
                    action = 17;
                    break;
                case 6:
                    action = 13;
                    break;
                default:
                    action = 0;
                    break;
            }
            // With no countdown running, colorKey 16711680 adds 2, a flipped character adds 1, and
            // otherwise the base action is used. Each branch calls setAction only when the action
            // differs, so the animation is not restarted every frame.
            if (animStep == 0) {
                if (colorKey == 16711680 && aimSprite.actionIndex != action + 2) {
                    action += 2;
                    aimSprite.setAction(action, 0);
                } else if (isFlipped && aimSprite.actionIndex != action + 1 && colorKey != 16711680) {
                    action++;
                    aimSprite.setAction(action, 0);
                } else if (aimSprite.actionIndex != action && !isFlipped && colorKey != 16711680) {
                    aimSprite.setAction(action, 0);
                }
            } else if (action == 0) {
                if (hitCount <= 3) {
                    if (aimSprite.actionIndex != action + 3) {
                        action += 3;
                        aimSprite.setAction(action, 0);
                    }
                } else if (aimSprite.actionIndex != action + 4) {
                    action += 4;
                    aimSprite.setAction(action, 0);
                }
            } else if (stateId == 4) {
                aimSprite.setAction(action, 0);
            } else if (stateId == 5) {
                aimSprite.setAction(action, 2);
            } else if (aimSprite.actionIndex != action + 3) {
                if (stateId == 3) {
                    action += 3;
                    aimSprite.setAction(action, 2);
                } else if (stateId != 3) {
                    action += 3;
                    aimSprite.setAction(action, 2);
                }
            }
        }
        // A pending reset moves the aim sprite 5 pixels down for this frame.
        if (resetPending) {
            resetPending = false;
            yShift = 5;
        }
        // The aim sprite is not drawn in state 5; otherwise it sits at the screen position plus
        // the offsets that onMove has built up.
        if (stateId != 5) {
            aimSprite.setPosition(screenX + offsetX, screenY + offsetY + yShift);
            aimSprite.draw(sprites[1], assetName, graphics);
        }
        int drawX;
        int drawY;
        // State 5 uses a fixed point. Other states pull screen coordinates toward (560, 340); e.g.
        // screenX 0 and screenY 140 give drawX 560 - 373 = 187 and drawY 340 - 200 * 130 / 295 =
        // 252 in integer math. State 6 also shifts 50 pixels left.
        if (stateId == 5) {
            drawX = 345;
            drawY = 192;
        } else if (stateId == 6) {
            drawX = 560 - (560 - screenX) * viewScaleX / 560 - 50;
            drawY = 340 - (340 - screenY) * viewScaleY / viewDivisor;
        } else {
            // States 1 and 4 lower the main sprite by 20 and 15, and state 3 clears both shifts,
            // so a reset's offset of 5 reaches the main sprite only in the other states.
            if (stateId == 1) {
                yShift = 20;
            } else if (stateId == 4) {
                yShift = 15;
            } else if (stateId == 3) {
                yShift = 0;
                xShift = 0;
            }
            drawX = 560 - (560 - screenX) * viewScaleX / 560;
            drawY = 340 - (340 - screenY) * viewScaleY / viewDivisor;
        }
        mainSprite.setPosition(drawX, drawY + yShift);
        // yShift is used up by the main sprite here: a value of 3 carries -5 into the next frame,
        // and any other value is cleared.
        if (yShift == 3) {
            yShift = -5;
        } else {
            yShift = 0;
        }
        mainSprite.draw(sprites[0], assetName, graphics);
    }

    /**
     * A value of animLength or more in animStep marks the first tick of a move, and that tick sets
     * the starting action. Later ticks count down, and the resting action is set at 0, or at 1 in
     * state 0. E.g. in state 0 with animLength 5 and animStep 5: tick one sets action 1 and leaves
     * 4, tick two raises hitCount to 1, ticks two to four add row 0 of the offsets, and tick five
     * resets everything to 0.
     */
    @Override
    public final void onMove() {
        switch (stateId) {
            case 0:
                if (animStep >= animLength) {
                    animStep--;
                    mainSprite.setAction(1, 0);
                    break;
                }
                if (animStep > 1 && animStep < animLength) {
                    // hitCount rises on the tick at animLength - 1, the second of each shot. A held
                    // fire key cuts the step back to it, so hitCount counts the shots of a burst.
                    // Offsets then accumulate using the delta at hitCount - 1, and the bound keeps
                    // that index inside the table.
                    if (animStep == animLength - 1) {
                        hitCount++;
                    }
                    if (hitCount == 3) {
                        mainSprite.setAction(2, 0);
                    }
                    if (hitCount > 0 && hitCount < frameOffsets[stateId].length) {
                        offsetX += frameOffsets[stateId][hitCount - 1][0];
                        offsetY += frameOffsets[stateId][hitCount - 1][1];
                    }
                    animStep--;
                    break;
                }
                // State 0 finishes at 1 instead of 0: it clears the offsets and hitCount, restores
                // action 0 and leaves animStep at 0.
                if (animStep == 1) {
                    offsetX = 0;
                    offsetY = 0;
                    animStep--;
                    hitCount = 0;
                    mainSprite.setAction(0, 0);
                }
                break;
            case 1:
                if (animStep >= animLength) {
                    mainSprite.setAction(4, 0);
                    animStep--;
                    break;
                }
                if (animStep > 0) {
                    animStep--;
                    break;
                }
                // After the countdown reaches 0, state 1 sets action 3 on every later tick until
                // the state changes.
                if (animStep == 0) {
                    mainSprite.setAction(3, 0);
                }
                break;
            case 2:
                if (animStep > 0) {
                    animStep--;
                }
                break;
            case 3:
                if (animStep >= animLength) {
                    // States 3 and 6 skip two steps on their first tick, so their countdown is one
                    // tick shorter than in the other states.
                    animStep -= 2;
                    mainSprite.setAction(8, 2);
                    break;
                }
                if (animStep > 0) {
                    animStep--;
                    break;
                }
                if (animStep == 0) {
                    mainSprite.setAction(7, 2);
                }
                break;
            case 4:
                if (animStep >= animLength) {
                    animStep--;
                    mainSprite.setAction(10, 2);
                    break;
                }
                if (animStep > 0) {
                    animStep--;
                    break;
                }
                if (animStep == 0) {
                    mainSprite.setAction(9, 0);
                }
                break;
            case 6:
                if (animStep >= animLength) {
                    animStep -= 2;
                    mainSprite.setAction(18, 2);
                    break;
                }
                if (animStep > 0) {
                    animStep--;
                    break;
                }
                if (animStep == 0) {
                    mainSprite.setAction(17, 2);
                }
                break;
            default:
                break;
        }
        // State 5 has no countdown; once its main animation finishes, action 15 is set.
        if (mainSprite.finished && stateId == 5) {
            mainSprite.setAction(15, 0);
        }
        mainSprite.update();
        aimSprite.update();
        // Any nonzero moveMode holds cooldown at 3; after moving stops it drops by one per tick
        // and reaches 0 after three idle ticks.
        if (moveMode != 0) {
            cooldown = 3;
        } else if (cooldown > 0) {
            cooldown--;
        }
    }
}
