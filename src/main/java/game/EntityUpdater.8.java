package game;

import unnamed.GameUtil;

public final class EntityUpdater {
    private int counter;
    private int limit;
    /**
     * A single flag shared by every unit this updater drives, not kept per sprite. It records
     * which way state 25 shifted the unit, so state 30 can shift it back.
     */
    private boolean airborne = false;
    private int tickCount = 0;
    private int stepCount = 0;
    int[] slots = {0, 0, 0, 0};
    private int delay = 300;
    private GameScreen state;

    /**
     * Runs one update for the unit at index. It also drives that unit's companion sprites at
     * index+76 (attack effect) and index+90 (hit effect), so index+90 must be a valid index into
     * state.sprites.
     */
    final void updateUnit(Sprite[] sprites, int index) {
        if (sprites[index].amplitude == 1) {
            // These tests are checked in order, so a gap under 3 gives 1 and a gap under 21 gives
            // 2. Only a gap of exactly 30 gives 3; any other gap leaves kinds unchanged. With
            // frameBuffer[0] at 10, a limit of 12 gives 1, 25 gives 2 and 40 gives 3.
            if (sprites[index].frameBuffer[0] + 3 > sprites[index].frameBuffer[10]) {
                this.state.kinds[index] = 1;
            } else if (sprites[index].frameBuffer[0] + 21 > sprites[index].frameBuffer[10]) {
                this.state.kinds[index] = 2;
            } else if (sprites[index].frameBuffer[0] + 30 == sprites[index].frameBuffer[10]) {
                this.state.kinds[index] = 3;
            }
        }
        // This per-unit counter is capped at 50 and reset at death. The respawn test needs at
        // least 40. counters3[15], [16] and [17] hold shared values, so a unit's own counter is
        // kept apart only for other indexes.
        if (this.state.counters3[index] < 50) {
            this.state.counters3[index]++;
        }
        // modeChance is compared with a roll of bound 10. Units at or below 500 volume loop on 9
        // of 10 values, and units at or below 1000 on 7. Volumes of 70000 and above leave it at 0,
        // so a non-negative roll never picks looping.
        int modeChance = 0;
        if (sprites[index].volume <= 500) {
            modeChance = 9;
        } else if (sprites[index].volume <= 1000) {
            modeChance = 7;
        } else if (sprites[index].volume <= 1500) {
            modeChance = 5;
        } else if (sprites[index].volume <= 2000) {
            modeChance = 5;
        } else if (sprites[index].volume < 60000) {
            modeChance = 5;
        } else if (sprites[index].volume < 70000) {
            modeChance = 5;
        }
        // true unless the unit has a linked slot that is still free
        boolean disabled = sprites[index].rotationX == -1 || this.state.usedFlags[sprites[index].rotationX] != 0 || sprites[index].rotationZ == 9;
        // A state acts only once frameBuffer[0] has passed the limit in frameBuffer[10]. Until
        // then, each call just counts one up.
        if (sprites[index].frameBuffer[0] > sprites[index].frameBuffer[10]) {
            switch (sprites[index].amplitude) {
                case 0:
                    if ((sprites[index].rotationZ == 4 && !disabled) || sprites[index].rotationZ == 9 || sprites[index].rotationZ == 3) {
                        if (GameUtil.randomIndexed(5, index + 100) == 0) {
                            sprites[index].flipX = true;
                            setState(sprites[index], 1, 5);
                            break;
                        } else {
                            setState(sprites[index], 1, 5);
                            break;
                        }
                    } else if (sprites[index].rotationZ == 4 && disabled) {
                        if (GameUtil.randomIndexed(2, index) == 0) {
                            if (GameUtil.randomIndexed(5, index + 100) == 0) {
                                sprites[index].flipX = true;
                                setState(sprites[index], 1, 5);
                                break;
                            } else {
                                setState(sprites[index], 1, 5);
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        if (GameUtil.randomIndexed(2, index) == 0 && sprites[index].rotationZ != 1 && sprites[index].screenX > 5 && sprites[index].screenX < 200) {
                            if (GameUtil.randomIndexed(10, index + 10) < 5) {
                                if (GameUtil.randomIndexed(10, index + 20) < modeChance) {
                                    sprites[index].looping = true;
                                    setState(sprites[index], 1, 15);
                                    break;
                                } else {
                                    sprites[index].flipX = true;
                                    setState(sprites[index], 1, 15);
                                    break;
                                }
                            } else {
                                setState(sprites[index], 1, 5);
                                break;
                            }
                        }
                        // Mirrored units roll with bound 2 instead of 5. This leaves only the
                        // state 4 and state 5 outcomes, while rolls of 0 to 4 pick among states 4,
                        // 5 and 8.
                        switch (sprites[index].mirrored ? GameUtil.randomIndexed(2, index) : GameUtil.randomIndexed(5, index)) {
                            case 0:
                            case 3:
                                setState(sprites[index], 4, 10);
                                sprites[index].moveSteps = GameUtil.randomIndexed(4, index) + 1;
                                sprites[index].moveMode = 4;
                                break;
                            case 1:
                            case 4:
                                setState(sprites[index], 5, 10);
                                sprites[index].moveSteps = GameUtil.randomIndexed(4, index) + 1;
                                sprites[index].moveMode = 6;
                                break;
                            case 2:
                                setState(sprites[index], 8, 10);
                                setCooldown(sprites[index], 30);
                                if (GameUtil.randomIndexed(2, index) == 0) {
                                    sprites[index].moveMode = 4;
                                    break;
                                } else {
                                    sprites[index].moveMode = 6;
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                case 1:
                    // looping picks companion action 2, which fires three bullets when it ends.
                    // flipX picks action 0 or 1, which fires one.
                    if (sprites[index].looping) {
                        this.state.sprites[index + 76].setAction(2, 2);
                        this.state.sprites[index + 76].setScreenOffset(sprites[index].screenX, sprites[index].screenY);
                        this.state.sprites[index + 76].dirty = true;
                        setState(sprites[index], 10, 15);
                        break;
                    } else if (sprites[index].flipX) {
                        // Action 0 is used right of screenX 100 and action 1 elsewhere.
                        this.state.sprites[index + 76].setAction(sprites[index].screenX > 100 ? 0 : 1, 2);
                        this.state.sprites[index + 76].setScreenOffset(sprites[index].screenX, sprites[index].screenY);
                        this.state.sprites[index + 76].dirty = true;
                        setState(sprites[index], 10, 15);
                        sprites[index].flipX = false;
                        break;
                    } else {
                        setState(sprites[index], 2, 5);
                        break;
                    }
                case 2:
                case 10:
                    this.state.kinds[index] = 0;
                    if ((sprites[index].rotationZ == 4 || sprites[index].rotationZ == 8) && !disabled) {
                        setState(sprites[index], 30, 30);
                        break;
                    } else {
                        setState(sprites[index], 0, 5);
                        break;
                    }
                case 4:
                case 5:
                    if (GameUtil.randomIndexed(2, index) == 0 && sprites[index].rotationZ != 1 && sprites[index].screenX > 5 && sprites[index].screenX < 200) {
                        if (GameUtil.randomIndexed(10, index + 10) < 5) {
                            if (GameUtil.randomIndexed(10, index + 20) < modeChance) {
                                sprites[index].looping = true;
                                setState(sprites[index], 1, 15);
                                break;
                            } else {
                                sprites[index].flipX = true;
                                setState(sprites[index], 1, 15);
                                break;
                            }
                        } else {
                            setState(sprites[index], 1, 5);
                            break;
                        }
                    }
                    switch (GameUtil.randomIndexed(2, index)) {
                        case 0:
                            setState(sprites[index], 4, 10);
                            sprites[index].moveSteps = GameUtil.randomIndexed(4, index) + 1;
                            sprites[index].moveMode = 4;
                            break;
                        case 1:
                            setState(sprites[index], 5, 10);
                            sprites[index].moveSteps = GameUtil.randomIndexed(4, index) + 1;
                            sprites[index].moveMode = 6;
                            break;
                    }
                    break;
                case 8:
                    setState(sprites[index], 0, 5);
                    break;
                case 9:
                    // A unit respawns only if every test here passes. scrollX counts defeated
                    // units and counters3[17] counts live ones, so their sum is how many have
                    // spawned; with levelWidth 20, 17 defeated and 2 alive, one more may spawn. At
                    // most 5 may be alive at once. This unit must have waited 40 calls since its
                    // death, and 50 calls must have passed since any spawn. speedScale 1 and 2
                    // units also need counters3[16] at 80 and 300. Once counters3[16] reaches 200,
                    // a spawn also needs randomIndexed(10, index) to return 0. rotationZ 3 and 9
                    // units also need a free linked slot and moveDir[2] equal to 2.
                    if ((this.state.scrollX + this.state.counters3[17] < this.state.levelWidth && this.state.counters3[17] < 5 && ((sprites[index].rotationZ != 4 && sprites[index].rotationZ != 8) || !disabled)) && this.state.counters3[index] >= 40 && this.state.counters3[15] >= 50 && ((sprites[index].speedScale == 0 || sprites[index].rotationZ == 3 || sprites[index].rotationZ == 9) || ((sprites[index].speedScale == 1 && this.state.counters3[16] >= 80) || (sprites[index].speedScale == 2 && this.state.counters3[16] >= 300))) && ((GameUtil.randomIndexed(10, index) == 0 || this.state.counters3[16] < 200) && ((sprites[index].rotationZ != 3 && sprites[index].rotationZ != 9) || (this.state.usedFlags[sprites[index].rotationX] == 0 && this.state.moveDir[2] == 2)))) {
                        this.state.counters3[17] = this.state.counters3[17] + 1;
                        this.state.counters3[15] = 0;
                        sprites[index].reversed = false;
                        sprites[index].screenX = sprites[index].hitboxWidth;
                        sprites[index].screenY = sprites[index].alpha;
                        sprites[index].worldX = sprites[index].hitboxWidth;
                        sprites[index].worldY = sprites[index].alpha;
                        sprites[index].visible = false;
                        sprites[index].hasShadow = false;
                        sprites[index].loaded = true;
                        sprites[index].paused = false;
                        sprites[index].pivot[0] = 0;
                        sprites[index].pivot[1] = 0;
                        sprites[index].elapsed = 2;
                        sprites[index].angle = 0;
                        sprites[index].volume = sprites[index].maxSpeed;
                        if (sprites[index].rotationZ == 9) {
                            this.state.moveDir[1] = (byte) (this.state.moveDir[1] + 3);
                            this.state.usedFlags[sprites[index].rotationX] = 1;
                            setState(sprites[index], 30, -1);
                            break;
                        } else if (sprites[index].rotationZ == 3) {
                            this.state.moveDir[1] = (byte) (this.state.moveDir[1] + 3);
                            this.state.usedFlags[sprites[index].rotationX] = 1;
                            setState(sprites[index], 30, -1);
                            break;
                        } else if (sprites[index].screenX < 0) {
                            setState(sprites[index], 23, 5);
                            break;
                        } else if (sprites[index].screenX >= 200) {
                            setState(sprites[index], 22, 5);
                            break;
                        } else if (sprites[index].rotationZ == 4 && !disabled) {
                            // While in state 25 the unit sits 24 lower. Each entry to 25 adds 24,
                            // and each exit to 26, 28 or 0 removes it.
                            sprites[index].screenY += 24;
                            sprites[index].worldY += 24;
                            setState(sprites[index], 25, 20);
                            break;
                        } else {
                            setState(sprites[index], 0, 5);
                            break;
                        }
                    }
                    break;
                case 11:
                    setState(sprites[index], 0, 1);
                    break;
                case 15:
                    sprites[index].paused = false;
                    if (sprites[index].rotationZ == 3 || sprites[index].rotationZ == 9) {
                        setState(sprites[index], 0, 1);
                        break;
                    } else if (sprites[index].worldX >= this.state.actors2[0].flags >> 1) {
                        setState(sprites[index], 8, 15);
                        sprites[index].moveSteps = GameUtil.randomIndexed(4, index) + 1;
                        sprites[index].moveMode = 4;
                        break;
                    } else {
                        setState(sprites[index], 8, 15);
                        sprites[index].moveSteps = GameUtil.randomIndexed(4, index) + 1;
                        sprites[index].moveMode = 6;
                        break;
                    }
                case 22:
                    // The unit keeps repeating state 22 with four more steps until screenX drops
                    // below 160. State 23 does the same until screenX passes 70.
                    if (sprites[index].screenX >= 160) {
                        setState(sprites[index], 22, 10);
                        sprites[index].moveSteps = 4;
                        sprites[index].moveMode = 4;
                        break;
                    } else {
                        setState(sprites[index], 0, 5);
                        break;
                    }
                case 23:
                    if (sprites[index].screenX <= 70) {
                        sprites[index].moveSteps = 4;
                        sprites[index].moveMode = 6;
                        setState(sprites[index], 23, 10);
                        break;
                    } else {
                        setState(sprites[index], 0, 5);
                        break;
                    }
                case 25:
                    if (sprites[index].rotationZ == 3) {
                        if (this.state.usedFlags[sprites[index].rotationX] == 2) {
                            // This rotationZ 3 exit raises the unit by 46 rather than 24.
                            sprites[index].screenY -= 46;
                            sprites[index].worldY -= 46;
                            setState(sprites[index], 0, 10);
                            break;
                        }
                    } else if (GameUtil.randomIndexed(2, index) == 0) {
                        // Units left of 60 never take the minus 83 move, and units right of 180
                        // never take the plus 83 move. Otherwise the unit stays in state 25 for
                        // another round.
                        if (GameUtil.randomIndexed(2, index) != 0 || sprites[index].screenX < 60) {
                            if (sprites[index].screenX <= 180) {
                                sprites[index].screenY -= 24;
                                sprites[index].worldY -= 24;
                                this.airborne = false;
                                setState(sprites[index], 28, 15);
                                break;
                            }
                        } else {
                            sprites[index].screenY -= 24;
                            sprites[index].worldY -= 24;
                            this.airborne = true;
                            setState(sprites[index], 26, 15);
                            break;
                        }
                    }
                    break;
                case 26:
                    // States 26 and 28 move the unit 83 sideways, and state 30 moves it 83 the
                    // other way. With airborne set, screenX 100 becomes 17 here and returns to 100
                    // in state 30.
                    sprites[index].screenX -= 83;
                    sprites[index].worldX -= 83;
                    setState(sprites[index], 0, 5);
                    break;
                case 27:
                    sprites[index].screenY += 24;
                    sprites[index].worldY += 24;
                    setState(sprites[index], 25, 15);
                    break;
                case 28:
                    sprites[index].screenX += 83;
                    sprites[index].worldX += 83;
                    setState(sprites[index], 0, 5);
                    break;
                case 29:
                    sprites[index].screenY += 24;
                    sprites[index].worldY += 24;
                    setState(sprites[index], 25, 15);
                    break;
                case 30:
                    // Linked units wait in state 30 until their slot reaches 2, then stay five
                    // more rounds before going back to state 0.
                    if (sprites[index].rotationZ == 9) {
                        if (this.state.usedFlags[sprites[index].rotationX] == 2) {
                            if (sprites[index].selectedIndex >= 5) {
                                sprites[index].selectedIndex = 0;
                                setState(sprites[index], 0, 5);
                                break;
                            } else {
                                sprites[index].selectedIndex++;
                                break;
                            }
                        }
                    } else if (sprites[index].rotationZ == 3) {
                        if (this.state.usedFlags[sprites[index].rotationX] == 2) {
                            if (sprites[index].selectedIndex >= 5) {
                                sprites[index].selectedIndex = 0;
                                setState(sprites[index], 0, 5);
                                break;
                            } else {
                                sprites[index].selectedIndex++;
                                break;
                            }
                        }
                    } else if (sprites[index].rotationZ == 4 && !disabled && this.airborne) {
                        sprites[index].screenX += 83;
                        sprites[index].worldX += 83;
                        setState(sprites[index], 27, 15);
                        break;
                    } else if (sprites[index].rotationZ == 4 && !disabled && !this.airborne) {
                        sprites[index].screenX -= 83;
                        sprites[index].worldX -= 83;
                        setState(sprites[index], 29, 15);
                        break;
                    } else {
                        setState(sprites[index], 0, 5);
                        break;
                    }
                    break;
            }
            updateActorState(sprites[index]);
        } else {
            sprites[index].frameBuffer[0] = sprites[index].frameBuffer[0] + 1;
        }
        // cutscene is set and bullets spawn on the call where the companion finishes. dirty is
        // cleared after that, so they spawn only once.
        if (this.state.sprites[index + 76].dirty) {
            this.state.sprites[index + 76].tick();
            if (this.state.sprites[index + 76].finished) {
                this.state.cutscene = true;
                if (this.state.sprites[index + 76].actionIndex == 0 || this.state.sprites[index + 76].actionIndex == 1) {
                    spawnBullet(this.state.effects, sprites[index], 0);
                } else {
                    spawnBullet(this.state.effects, sprites[index], 0);
                    spawnBullet(this.state.effects, sprites[index], 40);
                    spawnBullet(this.state.effects, sprites[index], 125);
                }
                this.state.sprites[index + 76].dirty = false;
            }
        }
        if (sprites[index].pivot[1] > 0) {
            sprites[index].pivot[1] = sprites[index].pivot[1] - 1;
        }
        // The state 9 check stops the death handling from repeating while the unit lies dead.
        // counters3[17] is lowered here, which frees a respawn place. Nine of ten rolls of bound
        // 10 give the back-layer effect, and only a 0 drops items.
        if (sprites[index].volume <= 0 && sprites[index].amplitude != 9) {
            setState(sprites[index], 9, 20);
            if (this.state.player.playerState != 3) {
                this.state.sprites[index + 90].setAction(GameUtil.randomIndexed(3, index) + 2, 2);
            } else {
                this.state.sprites[index + 90].setAction(0, 2);
            }
            if (this.state.player.playerState == 3) {
                this.state.sprites[index + 90].setPosition(sprites[index].screenX - 10 + GameUtil.randomIndexed(20, index), sprites[index].screenY + GameUtil.randomIndexed(40, index));
            } else {
                this.state.sprites[index + 90].setPosition(sprites[index].screenX - 10, sprites[index].screenY);
            }
            this.state.sprites[index + 90].frameCounter = 0;
            this.state.sprites[index + 90].dirty = true;
            this.state.counters3[index] = 0;
            this.state.counters3[17] = this.state.counters3[17] - 1;
            sprites[index].volume = 0;
            if (GameUtil.randomIndexed(10, index) > 0) {
                spawnEffect(this.state.backLayer, sprites[index], 2);
            } else {
                spawnDrops(this.state.frontLayer, sprites[index]);
            }
            GameScreen gameScreen = this.state;
            gameScreen.scrollX = gameScreen.scrollX + 1;
            GameScreen gameScreen2 = this.state;
            gameScreen2.battleRound = gameScreen2.battleRound + 1;
            GameScreen gameScreen3 = this.state;
            // The unit's rotationY is added to three separate totals.
            int bonus = sprites[index].rotationY;
            gameScreen3.battleMisses = gameScreen3.battleMisses + bonus;
            GameScreen gameScreen4 = this.state;
            gameScreen4.totalBonus = gameScreen4.totalBonus + bonus;
            GameScreen gameScreen5 = this.state;
            gameScreen5.battleHits = bonus + gameScreen5.battleHits;
            updateActorState(sprites[index]);
            if (sprites[index].flipX) {
                sprites[index].flipX = false;
            }
        } else if (sprites[index].amplitude == 9 && sprites[index].finished && !sprites[index].reversed) {
            sprites[index].reversed = true;
            if (sprites[index].rotationZ == 3 || sprites[index].rotationZ == 9) {
                // This undoes most of the plus 3 added at spawn and marks the slot 3, so
                // updateTimedEvent can reset it.
                this.state.moveDir[1] = (byte) (this.state.moveDir[1] - 2);
                this.state.usedFlags[sprites[index].rotationX] = 3;
            }
        } else if (this.state.actionTriggered && ((sprites[index].rotationZ != 3 && sprites[index].rotationZ != 9) || sprites[index].amplitude != 30) && sprites[index].cameraX == 1 && index == 0 && this.state.stageIndex == 6 && sprites[index].screenX >= (-sprites[index].offsetX) && sprites[index].screenX <= 640) {
            sprites[index].volume -= (sprites[index].paused ? 2 : 1) * 400;
            if (sprites[index].volume < 0) {
                sprites[index].volume = 0;
            }
            if (sprites[index].flipX) {
                sprites[index].flipX = false;
            }
        } else if (sprites[index].amplitude != 9 && sprites[index].paused && ((sprites[index].actionIndex != 32 && sprites[index].loaded) || (sprites[index].actionIndex != 33 && !sprites[index].loaded))) {
            setState(sprites[index], 15, sprites[index].pivot[1]);
            updateActorState(sprites[index]);
        }

        // The player probe is a 2 by 2 box at the player's lower right corner. The unit box grows
        // by 10 on each side: with offsetX 40 it starts 10 right of screenX plus baseX and is 60
        // wide.
        if (sprites[index].rotationZ != 9 && sprites[index].rotationZ != 3 && sprites[index].amplitude != 22 && sprites[index].amplitude != 23 && !sprites[index].flipX && sprites[index].amplitude != 2 && sprites[index].amplitude != 10 && sprites[index].amplitude != 15 && sprites[index].amplitude != 9 && sprites[index].amplitude != 11 && !sprites[index].mirrored && GameUtil.rectsOverlap(this.state.player.x - 1 + this.state.player.width, this.state.player.y - 1 + this.state.player.height, 2, 2, sprites[index].screenX + sprites[index].baseX + (sprites[index].offsetX >> 1) - 10, sprites[index].screenY + sprites[index].baseY + (sprites[index].offsetY >> 1) - 10, sprites[index].offsetX + 20, sprites[index].offsetY + 20) && !sprites[index].flipX && !sprites[index].looping) {
            setState(sprites[index], 8, 3);
            // Healthier units stay longer in state 8 after contact. Volume 400 waits 5, and
            // anything over 2000 waits 30.
            if (sprites[index].volume <= 500) {
                setCooldown(sprites[index], 5);
            } else if (sprites[index].volume <= 1000) {
                setCooldown(sprites[index], 10);
            } else if (sprites[index].volume <= 1500) {
                setCooldown(sprites[index], 15);
            } else if (sprites[index].volume <= 2000) {
                setCooldown(sprites[index], 20);
            } else {
                setCooldown(sprites[index], 30);
            }
            if (GameUtil.randomIndexed(2, index) == 0) {
                sprites[index].moveMode = 4;
            } else {
                sprites[index].moveMode = 6;
            }
            updateActorState(sprites[index]);
        } else if ((sprites[index].amplitude <= 24 || sprites[index].amplitude > 29) && sprites[index].actionIndex != 9 && sprites[index].actionIndex != 10 && sprites[index].angle == 1 && sprites[index].volume > 0) {
            if ((sprites[index].cameraX != 1 || index != 0 || this.state.stageIndex != 6) && !sprites[index].flipX && !sprites[index].looping && sprites[index].mode != 1 && sprites[index].elapsed != 0) {
                if (sprites[index].loaded && sprites[index].elapsed == 1) {
                    setState(sprites[index], 11, 6);
                } else {
                    setState(sprites[index], 11, 2);
                }
                updateActorState(sprites[index]);
            }
            if (this.state.player.playerState != 3) {
                this.state.sprites[index + 90].setAction(GameUtil.randomIndexed(3, index) + 2, 2);
            } else {
                this.state.sprites[index + 90].setAction(0, 2);
            }
            if (this.state.player.playerState == 3) {
                this.state.sprites[index + 90].setPosition(sprites[index].screenX - 10 + GameUtil.randomIndexed(20, index), sprites[index].screenY + GameUtil.randomIndexed(40, index));
            } else {
                this.state.sprites[index + 90].setPosition(sprites[index].screenX - 10, sprites[index].screenY);
            }
            this.state.sprites[index + 90].frameCounter = 0;
            this.state.sprites[index + 90].dirty = true;
        }
        if (this.state.sprites[index + 90].dirty) {
            this.state.sprites[index + 90].tick();
            if (this.state.sprites[index + 90].finished) {
                this.state.sprites[index + 90].dirty = false;
            }
        }
        if ((sprites[index].actionIndex == 7 || sprites[index].actionIndex == 34 || sprites[index].actionIndex == 23 || sprites[index].actionIndex == 35) && sprites[index].finished) {
            setState(sprites[index], 0, 5);
            updateActorState(sprites[index]);
        }
        // cameraX 3 units patrol between minX and maxX. Reaching minX always turns them with
        // moveMode 6, and reaching maxX with moveMode 4.
        if (sprites[index].cameraX == 3 && sprites[index].worldX <= sprites[index].minX && sprites[index].amplitude != 9) {
            setState(sprites[index], 5, 10);
            sprites[index].moveSteps = GameUtil.randomIndexed(4, index) + 1;
            sprites[index].moveMode = 6;
            updateActorState(sprites[index]);
        } else if (sprites[index].cameraX == 3 && sprites[index].worldX >= sprites[index].maxX && sprites[index].amplitude != 9) {
            setState(sprites[index], 4, 10);
            sprites[index].moveSteps = GameUtil.randomIndexed(4, index) + 1;
            sprites[index].moveMode = 4;
            updateActorState(sprites[index]);
        }
        // mirrored lasts frameBuffer[11] calls, counted in frameBuffer[1].
        if (sprites[index].mirrored) {
            sprites[index].frameBuffer[1] = sprites[index].frameBuffer[1] + 1;
            if (sprites[index].frameBuffer[1] >= sprites[index].frameBuffer[11]) {
                sprites[index].mirrored = false;
            }
        }
        if ((sprites[index].rotationZ == 4 || sprites[index].rotationZ == 8) && disabled && sprites[index].amplitude == 25) {
            sprites[index].screenY -= 24;
            sprites[index].worldY -= 24;
            setState(sprites[index], 0, 30);
            updateActorState(sprites[index]);
        }
        // kinds stays nonzero only in states 1, 2 and 10.
        if (sprites[index].amplitude != 1 && sprites[index].amplitude != 2 && sprites[index].amplitude != 10 && this.state.kinds[index] > 0) {
            this.state.kinds[index] = 0;
        }
        if (sprites[index].angle == 0) {
            sprites[index].stepByMode();
        } else {
            sprites[index].tick();
        }
        // Screen position is world position minus the camera held in actors2[0]. It is recomputed
        // after each move, so the two never drift apart.
        sprites[index].setScreenOffset(sprites[index].worldX - this.state.actors2[0].screenX, sprites[index].worldY - this.state.actors2[0].screenY);
    }

    /**
     * Drives the linked slot usedFlags[rotationX] through 0, 1, 2, 3 and back to 0. It goes to 1
     * when claimed, to 2 after 10 more rounds in state 0, and to 3 when the linked unit finishes
     * dying. It returns to 0 five rounds later in state 43.
     */
    final void updateTimedEvent(Sprite[] sprites, int index) {
        // moveDir[1] rises by 3 for each rotationZ 3 or 9 spawn and falls by 2 for each such
        // death. One spawn and one death leave it at 1.
        if (this.state.moveDir[0] == this.state.moveDir[1] && this.state.usedFlags[sprites[index].rotationX] == 0) {
            this.state.usedFlags[sprites[index].rotationX] = 1;
        }
        // This applies only when every spawn for the level has been made. Dropping moveDir[0] from
        // 2 to 1 makes it equal to moveDir[1], and the slot is claimed here directly.
        if (this.state.moveDir[0] == 2 && this.state.moveDir[1] == 1 && this.state.scrollX + this.state.counters3[17] == this.state.levelWidth && this.state.usedFlags[sprites[index].rotationX] == 0) {
            this.state.moveDir[0] = (byte) (this.state.moveDir[0] - 1);
            this.state.usedFlags[sprites[index].rotationX] = 1;
        }
        if (sprites[index].frameBuffer[0] > sprites[index].frameBuffer[10]) {
            switch (sprites[index].amplitude) {
                case 0:
                    if (this.state.usedFlags[sprites[index].rotationX] == 1) {
                        if (sprites[index].selectedIndex >= 10) {
                            this.state.usedFlags[sprites[index].rotationX] = 2;
                            sprites[index].selectedIndex = 0;
                            setState(sprites[index], 42, 9);
                            break;
                        } else {
                            sprites[index].selectedIndex++;
                            break;
                        }
                    }
                    break;
                case 42:
                    setState(sprites[index], 43, 10);
                    break;
                case 43:
                    if (this.state.usedFlags[sprites[index].rotationX] == 3) {
                        if (sprites[index].selectedIndex >= 5) {
                            // moveDir[2] is set to moveDir[0] minus 1 below. A unit with rotationZ
                            // 3 or 9 can respawn only when moveDir[2] is 2.
                            this.state.moveDir[0] = (byte) (GameUtil.randomIndexed(3, index) + 1);
                            this.state.moveDir[1] = 0;
                            // Once at most one spawn is left, the choice is forced to 1. With
                            // levelWidth 20 and 19 spawned, moveDir[0] becomes 1.
                            if (this.state.scrollX + this.state.counters3[17] >= this.state.levelWidth - 1) {
                                this.state.moveDir[0] = 1;
                            }
                            if (this.state.moveDir[0] == 1) {
                                this.state.moveDir[2] = 0;
                            } else if (this.state.moveDir[0] == 2) {
                                this.state.moveDir[2] = 1;
                            } else if (this.state.moveDir[0] == 3) {
                                this.state.moveDir[2] = 2;
                            }
                            this.state.usedFlags[sprites[index].rotationX] = 0;
                            sprites[index].selectedIndex = 0;
                            setState(sprites[index], 44, 10);
                            break;
                        } else {
                            sprites[index].selectedIndex++;
                            break;
                        }
                    }
                    break;
                case 44:
                    setState(sprites[index], 0, 5);
                    break;
            }
            updateActorState(sprites[index]);
        } else {
            sprites[index].frameBuffer[0] = sprites[index].frameBuffer[0] + 1;
        }
        if (sprites[index].angle == 0) {
            sprites[index].stepByMode();
        } else {
            sprites[index].tick();
        }
        sprites[index].setScreenOffset(sprites[index].worldX - this.state.actors2[0].screenX, sprites[index].worldY - this.state.actors2[0].screenY);
    }
}
