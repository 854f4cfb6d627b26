package game;

import unnamed.GameUtil;

public final class EntityUpdater {
    private boolean attackMode = false;
    private GameState state;

    /**
     * Runs one update for the actor in slot index. The same index selects counters3[index] and
     * kinds[index], and the companion sprites at state.sprites[index + 76] (thrown projectile) and
     * state.sprites[index + 90] (hit effect). Slots 15, 16 and 17 of counters3 hold shared
     * counters, so an actor index of 15 or more would share its counter with them.
     */
    final void updateSprite2(Sprite[] sprites, int index) {
        // Capped at 50. The spawn check needs at least 30, and a defeat resets it to 0.
        if (this.state.counters3[index] < 50) {
            this.state.counters3[index] = this.state.counters3[index] + 1;
        }
        if (sprites[index].amplitude == 1) {
            // Sets kinds from the frames left in state 1. With limit 40: counter 38 or more gives
            // 1, 20 to 37 gives 2, and exactly 10 gives 3. Other counts leave kinds unchanged.
            if (sprites[index].frameBuffer[0] + 3 > sprites[index].frameBuffer[10]) {
                this.state.kinds[index] = 1;
            } else if (sprites[index].frameBuffer[0] + 21 > sprites[index].frameBuffer[10]) {
                this.state.kinds[index] = 2;
            } else if (sprites[index].frameBuffer[0] + 30 == sprites[index].frameBuffer[10]) {
                this.state.kinds[index] = 3;
            }
        }
        // With difficulty 2 this gives 3, so a throw needs a 0 from randomInt(3, ...) after
        // passing the 1-in-5 gate.
        int flipRange = 5 - this.state.difficulty;
        // 1 only when rotationX is set (not -1) and usedFlags for it is still 0. rotationZ 4 and 8
        // use it to choose between the raised states (25, 30) and normal movement.
        int spawnedFlag1 = sprites[index].rotationX == -1 ? 0 : this.state.usedFlags[sprites[index].rotationX] == 0 ? 1 : 0;
        // frameBuffer[0] counts up to frameBuffer[10] + 1. The state switch runs only once the
        // counter has passed the limit.
        if (sprites[index].frameBuffer[0] <= sprites[index].frameBuffer[10]) {
            sprites[index].frameBuffer[0] = sprites[index].frameBuffer[0] + 1;
        } else {
            switch (sprites[index].amplitude) {
                case 0:
                    if (sprites[index].rotationZ == 9 || sprites[index].rotationZ == 3) {
                        if (GameUtil.randomInt(5, index) == 0) {
                            if (GameUtil.randomInt(flipRange, index + 100) == 0) {
                                sprites[index].flipX = true;
                                if (GameUtil.randomInt(2, index) == 0) {
                                    sprites[index].flipY = true;
                                }
                                setState(sprites[index], 1, 10);
                            } else {
                                setState(sprites[index], 1, 10);
                            }
                        }
                    } else {
                        if (GameUtil.randomInt(5, index) == 0 && sprites[index].screenX > 5 && sprites[index].screenX < 200) {
                            if (GameUtil.randomInt(flipRange, index + 100) == 0) {
                                sprites[index].flipX = true;
                                if (GameUtil.randomInt(2, index) == 0) {
                                    sprites[index].flipY = true;
                                }
                                setState(sprites[index], 1, 10);
                            } else {
                                setState(sprites[index], 1, 10);
                            }
                            // This break leaves the outer switch on amplitude, so the random move
                            // choice below is skipped. updateActorState still runs.
                            break;
                        }
                        // Mirrored actors use a two-way draw in place of the four-way one.
                        int choice = sprites[index].mirrored ? GameUtil.randomInt(2, index) : GameUtil.randomInt(4, index);
                        switch (choice) {
                            case 0:
                            case 3:
                                setState(sprites[index], 4, 10);
                                sprites[index].velocityX = 6;
                                sprites[index].velocityY = 4;
                                break;
                            case 1:
                                setState(sprites[index], 5, 10);
                                sprites[index].velocityX = 6;
                                sprites[index].velocityY = 6;
                                break;
                            case 2:
                                // Jump picks keep the landing point on screen. States 32, 33 and
                                // 34 later move the actor 73, 93 and 113 to the left. From x 75,
                                // 95 or 125 these land at 2, 2 and 12. States 35, 36 and 37 move
                                // it 71, 93 and 118 to the right. From x 117, 95 or 73 these land
                                // at 188, 188 and 191. In the else branch, an actor right of 117
                                // only stops and gets no new state.
                                if (GameUtil.randomInt(2, index) == 0 && sprites[index].screenX >= 75) {
                                    sprites[index].velocityX = 0;
                                    sprites[index].velocityY = 0;
                                    if (sprites[index].screenX >= 125) {
                                        if (GameUtil.randomInt(3, index) == 0) {
                                            setState(sprites[index], 33, 3);
                                        } else {
                                            setState(sprites[index], 34, 3);
                                        }
                                        setCooldown(sprites[index], 30);
                                    } else if (sprites[index].screenX >= 95) {
                                        setState(sprites[index], 33, 3);
                                        setCooldown(sprites[index], 30);
                                    } else if (sprites[index].screenX >= 75) {
                                        setState(sprites[index], 32, 3);
                                        setCooldown(sprites[index], 30);
                                    }
                                } else {
                                    sprites[index].velocityX = 0;
                                    sprites[index].velocityY = 0;
                                    if (sprites[index].screenX <= 73) {
                                        if (GameUtil.randomInt(3, index) == 0) {
                                            setState(sprites[index], 36, 3);
                                        } else {
                                            setState(sprites[index], 37, 3);
                                        }
                                        setCooldown(sprites[index], 30);
                                    } else if (sprites[index].screenX <= 95) {
                                        setState(sprites[index], 36, 3);
                                        setCooldown(sprites[index], 30);
                                    } else if (sprites[index].screenX <= 117) {
                                        setState(sprites[index], 35, 3);
                                        setCooldown(sprites[index], 30);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 1:
                    this.state.kinds[index] = 0;
                    // A throw. The projectile in slot index + 76 starts here and lands in the
                    // check further down. Action 3 (flipY) hits the player when it lands. Action 4
                    // spawns an effect instead.
                    if (sprites[index].flipX) {
                        if (sprites[index].flipY) {
                            this.state.sprites[index + 76].setAction(3, 2);
                        } else {
                            this.state.sprites[index + 76].setAction(4, 2);
                        }
                        setState(sprites[index], 10, 25);
                        this.state.sprites[index + 76].setScreenPosition(sprites[index].screenX, sprites[index].screenY);
                        this.state.sprites[index + 76].dirty = true;
                        sprites[index].flipX = false;
                    } else {
                        setState(sprites[index], 2, 5);
                    }
                    break;
                case 2:
                case 10:
                    if ((sprites[index].rotationZ == 4 || sprites[index].rotationZ == 8) && spawnedFlag1 != 0) {
                        setState(sprites[index], 30, 30);
                    } else {
                        setState(sprites[index], 0, 10);
                    }
                    break;
                case 4:
                case 5:
                    if (GameUtil.randomInt(5, index) == 0) {
                        if (sprites[index].rotationZ != 0 && sprites[index].rotationZ != 5
                                && GameUtil.randomInt(flipRange, index + 100) == 0) {
                            sprites[index].flipX = true;
                            if (GameUtil.randomInt(2, index) == 0) {
                                sprites[index].flipY = true;
                            }
                            setState(sprites[index], 1, 10);
                        } else {
                            setState(sprites[index], 1, 10);
                        }
                    } else {
                        int choice = sprites[index].mirrored ? GameUtil.randomInt(2, index) : GameUtil.randomInt(4, index);
                        switch (choice) {
                            case 0:
                                setState(sprites[index], 4, 10);
                                sprites[index].velocityX = 6;
                                sprites[index].velocityY = 4;
                                break;
                            case 1:
                                setState(sprites[index], 5, 10);
                                sprites[index].velocityX = 6;
                                sprites[index].velocityY = 6;
                                break;
                            case 2:
                                if (GameUtil.randomInt(2, index) == 0 && sprites[index].screenX >= 75) {
                                    sprites[index].velocityX = 0;
                                    sprites[index].velocityY = 0;
                                    if (sprites[index].screenX >= 125) {
                                        if (GameUtil.randomInt(3, index) == 0) {
                                            setState(sprites[index], 33, 3);
                                        } else {
                                            setState(sprites[index], 34, 3);
                                        }
                                        setCooldown(sprites[index], 30);
                                    } else if (sprites[index].screenX >= 95) {
                                        setState(sprites[index], 33, 3);
                                        setCooldown(sprites[index], 30);
                                    } else if (sprites[index].screenX >= 75) {
                                        setState(sprites[index], 32, 3);
                                        setCooldown(sprites[index], 30);
                                    }
                                } else {
                                    sprites[index].velocityX = 0;
                                    sprites[index].velocityY = 0;
                                    if (sprites[index].screenX <= 73) {
                                        if (GameUtil.randomInt(3, index) == 0) {
                                            setState(sprites[index], 36, 3);
                                        } else {
                                            setState(sprites[index], 37, 3);
                                        }
                                        setCooldown(sprites[index], 30);
                                    } else if (sprites[index].screenX <= 95) {
                                        setState(sprites[index], 36, 3);
                                        setCooldown(sprites[index], 30);
                                    } else if (sprites[index].screenX <= 117) {
                                        setState(sprites[index], 35, 3);
                                        setCooldown(sprites[index], 30);
                                    }
                                }
                                break;
                            case 3:
                                sprites[index].velocityX = 0;
                                sprites[index].velocityY = 0;
                                // Moves 93 to the left at once, with no transition state and no
                                // screenX bound, then returns to state 0.
                                this.state.kinds[index] = 0;
                                Sprite sprite = sprites[index];
                                sprite.screenX = sprite.screenX - 93;
                                Sprite sprite2 = sprites[index];
                                sprite2.worldX = sprite2.worldX - 93;
                                setState(sprites[index], 0, 10);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 9:
                    // Spawn gate. It passes only when all of these hold. Fewer than 5 actors are
                    // live (counters3[17]). Live actors plus kills (scrollX) stay below
                    // levelWidth: with levelWidth 20, 17 kills and 3 live, nothing more spawns.
                    // This actor has waited at least 30 updates, and counters3[15] is at least 20
                    // since the last spawn. Actors with animSpeed 1 or 2 need counters3[16] of at
                    // least 50 or 100. A draw of 0 from randomInt(10, ...) is needed once
                    // counters3[16] reaches 150. rotationZ 3 and 9 also need usedFlags 0 and
                    // moveDir[2] matching animSpeed (0 with 0, 1 with nonzero).
                    if (this.state.scrollX + this.state.counters3[17] < this.state.levelWidth && this.state.counters3[17] < 5 && (sprites[index].rotationZ != 4 && sprites[index].rotationZ != 8 || spawnedFlag1 != 0) && this.state.counters3[index] >= 30 && this.state.counters3[15] >= 20 && ((sprites[index].animSpeed == 0 || sprites[index].rotationZ == 3 || sprites[index].rotationZ == 9 || (sprites[index].animSpeed == 1 && this.state.counters3[16] >= 50) || (sprites[index].animSpeed == 2 && this.state.counters3[16] >= 100)) && ((GameUtil.randomInt(10, index) == 0 || this.state.counters3[16] < 150) && ((sprites[index].rotationZ != 3 && sprites[index].rotationZ != 9) || (this.state.usedFlags[sprites[index].rotationX] == 0 && ((this.state.moveDir[2] == 0 && sprites[index].animSpeed == 0) || (this.state.moveDir[2] == 1 && sprites[index].animSpeed != 0))))))) {
                        this.state.counters3[17] = this.state.counters3[17] + 1;
                        this.state.counters3[15] = 0;
                        sprites[index].reversed = false;
                        sprites[index].visible = false;
                        sprites[index].hasShadow = false;
                        sprites[index].angle = 0;
                        // Refills volume from maxSpeed. The code treats volume > 0 as alive.
                        sprites[index].volume = sprites[index].maxSpeed;
                        sprites[index].screenX = sprites[index].hitboxWidth;
                        sprites[index].screenY = sprites[index].alpha;
                        sprites[index].worldX = sprites[index].hitboxWidth;
                        sprites[index].worldY = sprites[index].alpha;
                        if (sprites[index].animSpeed != 0 || sprites[index].rotationZ == 3 || sprites[index].rotationZ == 4 || sprites[index].rotationZ == 8 || sprites[index].rotationZ == 9) {
                            sprites[index].screenX = sprites[index].hitboxWidth;
                            sprites[index].screenY = sprites[index].alpha;
                            sprites[index].worldX = sprites[index].hitboxWidth;
                            sprites[index].worldY = sprites[index].alpha;
                        } else {
                            // Ground actors spawn 200 off the side nearer their hitboxWidth, then
                            // walk in through states 22 or 23. The other kinds appear at
                            // hitboxWidth itself.
                            if (sprites[index].hitboxWidth >= 120) {
                                sprites[index].screenX = sprites[index].hitboxWidth + 200;
                                sprites[index].worldX = sprites[index].hitboxWidth + 200;
                            } else {
                                sprites[index].screenX = sprites[index].hitboxWidth - 200;
                                sprites[index].worldX = sprites[index].hitboxWidth - 200;
                            }
                            sprites[index].screenY = sprites[index].alpha;
                            sprites[index].worldY = sprites[index].alpha;
                        }
                        // rotationZ 3 and 9 count their live actors in moveDir[1]. When the count
                        // reaches moveDir[0], usedFlags is set to 1. States 25 and 30 wait for
                        // usedFlags 2, which this method never sets.
                        if (sprites[index].rotationZ == 9) {
                            this.state.moveDir[1] = this.state.moveDir[1] + 1;
                            if (this.state.moveDir[1] == this.state.moveDir[0]) {
                                this.state.usedFlags[sprites[index].rotationX] = 1;
                            }
                            setState(sprites[index], 30, -1);
                        } else if (sprites[index].rotationZ == 3) {
                            this.state.moveDir[1] = this.state.moveDir[1] + 1;
                            if (this.state.moveDir[1] == this.state.moveDir[0]) {
                                this.state.usedFlags[sprites[index].rotationX] = 1;
                            }
                            setState(sprites[index], 30, -1);
                        } else if (sprites[index].screenX < 0) {
                            setState(sprites[index], 23, 5);
                        } else if (sprites[index].screenX >= 200) {
                            setState(sprites[index], 22, 5);
                        } else if ((sprites[index].rotationZ == 4 || sprites[index].rotationZ == 8) && spawnedFlag1 != 0) {
                            Sprite sprite3 = sprites[index];
                            sprite3.screenY = sprite3.screenY + 24;
                            Sprite sprite4 = sprites[index];
                            sprite4.worldY = sprite4.worldY + 24;
                            setState(sprites[index], 25, 50);
                        } else {
                            setState(sprites[index], 0, 5);
                        }
                    }
                    break;
                case 11:
                    setState(sprites[index], 0, 10);
                    break;
                case 22:
                    // Keeps walking in until screenX falls below 200 minus a random margin under
                    // 20.
                    if (sprites[index].screenX >= 200 - GameUtil.randomInt(20, index)) {
                        setState(sprites[index], 22, 10);
                        sprites[index].velocityX = 6;
                        sprites[index].velocityY = 4;
                    } else {
                        setState(sprites[index], 0, 5);
                    }
                    break;
                case 23:
                    // Keeps walking in from the left until screenX passes 10 plus a random margin.
                    if (sprites[index].screenX <= GameUtil.randomInt(20, index) + 10) {
                        sprites[index].velocityX = 6;
                        sprites[index].velocityY = 6;
                        setState(sprites[index], 23, 10);
                    } else {
                        setState(sprites[index], 0, 5);
                    }
                    break;
                case 25:
                    if (sprites[index].rotationZ == 3) {
                        // rotationZ 3 leaves state 25 only after usedFlags reaches 2, climbing 46
                        // rather than 24.
                        if (this.state.usedFlags[sprites[index].rotationX] == 2) {
                            Sprite sprite5 = sprites[index];
                            sprite5.screenY = sprite5.screenY - 46;
                            Sprite sprite6 = sprites[index];
                            sprite6.worldY = sprite6.worldY - 46;
                            setState(sprites[index], 0, 10);
                        }
                        break;
                    }
                    // A 1-in-5 draw leaves state 25. Moving right of 180 when the coin fails keeps
                    // the actor in state 25.
                    if (GameUtil.randomInt(5, index) == 0) {
                        if (GameUtil.randomInt(2, index) == 0 && sprites[index].screenX >= 60) {
                            Sprite sprite7 = sprites[index];
                            sprite7.screenY = sprite7.screenY - 24;
                            Sprite sprite8 = sprites[index];
                            sprite8.worldY = sprite8.worldY - 24;
                            this.attackMode = true;
                            setState(sprites[index], 26, 15);
                        } else if (sprites[index].screenX <= 180) {
                            Sprite sprite9 = sprites[index];
                            sprite9.screenY = sprite9.screenY - 24;
                            Sprite sprite10 = sprites[index];
                            sprite10.worldY = sprite10.worldY - 24;
                            this.attackMode = false;
                            setState(sprites[index], 28, 15);
                        }
                    }
                    break;
                case 30:
                    // Once usedFlags reaches 2, the actor counts selectedIndex from 0 to 5. It
                    // returns to state 0 on the sixth pass and resets the count for the next time.
                    if (sprites[index].rotationZ == 9 && this.state.usedFlags[sprites[index].rotationX] == 2) {
                        if (sprites[index].selectedIndex >= 5) {
                            sprites[index].selectedIndex = 0;
                            setState(sprites[index], 0, 5);
                        } else {
                            sprites[index].selectedIndex = sprites[index].selectedIndex + 1;
                        }
                    } else if (sprites[index].rotationZ == 3 && this.state.usedFlags[sprites[index].rotationX] == 2) {
                        if (sprites[index].selectedIndex >= 5) {
                            sprites[index].selectedIndex = 0;
                            setState(sprites[index], 0, 5);
                        } else {
                            sprites[index].selectedIndex = sprites[index].selectedIndex + 1;
                        }
                    }
                    break;
                case 32:
                    sprites[index].velocityX = 0;
                    sprites[index].velocityY = 0;
                    this.state.kinds[index] = 0;
                    Sprite sprite11 = sprites[index];
                    sprite11.screenX = sprite11.screenX - 73;
                    Sprite sprite12 = sprites[index];
                    sprite12.worldX = sprite12.worldX - 73;
                    setState(sprites[index], 0, 10);
                    break;
                case 33:
                    sprites[index].velocityX = 0;
                    sprites[index].velocityY = 0;
                    this.state.kinds[index] = 0;
                    Sprite sprite13 = sprites[index];
                    sprite13.screenX = sprite13.screenX - 93;
                    Sprite sprite14 = sprites[index];
                    sprite14.worldX = sprite14.worldX - 93;
                    setState(sprites[index], 0, 10);
                    break;
                case 34:
                    sprites[index].velocityX = 0;
                    sprites[index].velocityY = 0;
                    this.state.kinds[index] = 0;
                    Sprite sprite15 = sprites[index];
                    sprite15.screenX = sprite15.screenX - 113;
                    Sprite sprite16 = sprites[index];
                    sprite16.worldX = sprite16.worldX - 113;
                    setState(sprites[index], 0, 10);
                    break;
                case 35:
                    sprites[index].velocityX = 0;
                    sprites[index].velocityY = 0;
                    this.state.kinds[index] = 0;
                    Sprite sprite17 = sprites[index];
                    sprite17.screenX = sprite17.screenX + 71;
                    Sprite sprite18 = sprites[index];
                    sprite18.worldX = sprite18.worldX + 71;
                    setState(sprites[index], 0, 10);
                    break;
                case 36:
                    sprites[index].velocityX = 0;
                    sprites[index].velocityY = 0;
                    this.state.kinds[index] = 0;
                    Sprite sprite19 = sprites[index];
                    sprite19.screenX = sprite19.screenX + 93;
                    Sprite sprite20 = sprites[index];
                    sprite20.worldX = sprite20.worldX + 93;
                    setState(sprites[index], 0, 10);
                    break;
                case 37:
                    sprites[index].velocityX = 0;
                    sprites[index].velocityY = 0;
                    this.state.kinds[index] = 0;
                    Sprite sprite21 = sprites[index];
                    sprite21.screenX = sprite21.screenX + 118;
                    Sprite sprite22 = sprites[index];
                    sprite22.worldX = sprite22.worldX + 118;
                    setState(sprites[index], 0, 10);
                    break;
                default:
                    break;
            }
            updateActorState(sprites[index]);
        }
        // An actor stays alive while volume > 0, unless clearingScreen is set. During clearing,
        // only actors with screenX below -width or above 640 survive, plus actor 0 with moveType 1
        // on level 6. Amplitude 9 always takes this branch, even at volume 0, so a defeat is
        // counted only once. Every other case falls to the defeat branch below.
        if (sprites[index].volume > 0 && (!this.state.clearingScreen
                || sprites[index].moveType == 1 && (sprites[index].rotationZ != 3 && sprites[index].rotationZ != 9 || sprites[index].amplitude != 30) && index == 0 && this.state.levelIndex == 6
                || sprites[index].screenX < -sprites[index].width || sprites[index].screenX > 640) || sprites[index].amplitude == 9) {
            // The death animation has finished. For rotationZ 3 or 9 this undoes the moveDir[1]
            // count taken at spawn. When the count reaches 0, usedFlags becomes 3. reversed makes
            // this run once per death; a respawn clears it.
            if (sprites[index].amplitude == 9 && sprites[index].finished && !sprites[index].reversed) {
                if (sprites[index].rotationZ == 3 || sprites[index].rotationZ == 9) {
                    this.state.moveDir[1]--;
                    if (this.state.moveDir[1] == 0) {
                        this.state.usedFlags[sprites[index].rotationX] = 3;
                    }
                }
                sprites[index].reversed = true;
            } else if ((sprites[index].rotationZ != 3 && sprites[index].rotationZ != 9 || sprites[index].amplitude != 30) && this.state.clearingScreen && sprites[index].moveType == 1 && index == 0
                    && this.state.levelIndex == 6 && sprites[index].screenX >= -sprites[index].width && sprites[index].screenX <= 640) {
                // Clearing drains the level-6 actor by 500 per update instead of killing it at
                // once. Volume 1200 becomes 700, then 200, then 0, and the next update takes the
                // defeat branch.
                sprites[index].volume -= 500;
                if (sprites[index].volume < 0) {
                    sprites[index].volume = 0;
                }
                if (sprites[index].flipX) {
                    sprites[index].flipX = false;
                }
            }
        } else {
            // The sprite is defeated: play the hit effect, drop loot and add its score.
            if (sprites[index].amplitude == 25) {
                sprites[index].screenY -= 24;
                sprites[index].worldY -= 24;
            }
            setState(sprites[index], 9, 20);
            // The own counter restarts, so a respawn waits at least 30 updates. counters3[17]
            // drops by one live actor.
            this.state.counters3[index] = 0;
            this.state.counters3[17]--;
            sprites[index].volume = 0;
            // The hit effect shows only for kills outside screen clearing. Player action 3 uses
            // effect 0 scattered over 20 by 40 pixels.
            if (!this.state.clearingScreen) {
                if (this.state.player.actionIndex != 3) {
                    this.state.sprites[index + 90].setAction(GameUtil.randomInt(3, index) + 2, 2);
                } else {
                    this.state.sprites[index + 90].setAction(0, 2);
                }
                if (this.state.player.actionIndex == 3) {
                    this.state.sprites[index + 90].setPositionBoth(sprites[index].screenX - 10 + GameUtil.randomInt(20, index), sprites[index].screenY + GameUtil.randomInt(40, index));
                } else {
                    this.state.sprites[index + 90].setPositionBoth(sprites[index].screenX - 10, sprites[index].screenY);
                }
                this.state.sprites[index + 90].speedScale = 0;
                this.state.sprites[index + 90].dirty = true;
            }
            // Only a zero draw leaves remains. Every other draw drops an item, elite actors using
            // item kind 1.
            if (GameUtil.randomInt(10, index) > 0) {
                spawnItem(this.state.dropPool, sprites[index], sprites[index].elite ? 1 : 0);
            } else {
                spawnRemains(this.state.corpsePool, sprites[index]);
            }
            // scrollX counts kills toward the levelWidth spawn cap.
            this.state.scrollX++;
            this.state.totalKills++;
            if (sprites[index].elite) {
                this.state.eliteKills++;
            }
            int scoreValue = sprites[index].scoreValue;
            this.state.scoreGained += scoreValue;
            this.state.score += scoreValue;
            this.state.totalScore += scoreValue;
            updateActorState(sprites[index]);
            if (sprites[index].flipX) {
                sprites[index].flipX = false;
            }
        }
        // Dodge trigger: the player's 2 by 2 aim point overlaps the actor's widened box. With
        // screenX 100, hitOffsetX 0 and width 40, the box spans x 110 to 170. Dodges here use
        // cooldown 20 instead of the 30 used by random moves.
        if (sprites[index].screenX >= 0 && sprites[index].rotationZ != 4 && sprites[index].rotationZ != 8 && sprites[index].rotationZ != 3 && sprites[index].rotationZ != 9 && sprites[index].rotationZ != 5
                && !sprites[index].flipX && sprites[index].amplitude != 2 && sprites[index].amplitude != 1 && sprites[index].amplitude != 10 && sprites[index].amplitude != 9
                && sprites[index].amplitude != 11 && !sprites[index].mirrored && GameUtil.rectsOverlap(this.state.player.screenX - 1 + this.state.player.mode,
                this.state.player.screenY - 1 + this.state.player.animSpeed, 2, 2, sprites[index].screenX + sprites[index].hitOffsetX + (sprites[index].width >> 1) - 10,
                sprites[index].screenY + sprites[index].hitOffsetY + (sprites[index].height >> 1) - 10, sprites[index].width + 20, sprites[index].height + 20)) {
            // Dodge away from the player's aim.
            if (GameUtil.randomInt(2, index) == 0 && sprites[index].screenX >= 75) {
                sprites[index].velocityX = 0;
                sprites[index].velocityY = 0;
                if (sprites[index].screenX >= 125) {
                    if (GameUtil.randomInt(3, index) == 0) {
                        setState(sprites[index], 33, 3);
                    } else {
                        setState(sprites[index], 34, 3);
                    }
                    setCooldown(sprites[index], 20);
                } else if (sprites[index].screenX >= 95) {
                    setState(sprites[index], 33, 3);
                    setCooldown(sprites[index], 20);
                } else if (sprites[index].screenX >= 75) {
                    setState(sprites[index], 32, 3);
                    setCooldown(sprites[index], 20);
                }
            } else {
                sprites[index].velocityX = 0;
                sprites[index].velocityY = 0;
                if (sprites[index].screenX <= 73) {
                    if (GameUtil.randomInt(3, index) == 0) {
                        setState(sprites[index], 36, 3);
                    } else {
                        setState(sprites[index], 37, 3);
                    }
                    setCooldown(sprites[index], 20);
                } else if (sprites[index].screenX <= 95) {
                    setState(sprites[index], 36, 3);
                    setCooldown(sprites[index], 20);
                } else if (sprites[index].screenX <= 117) {
                    setState(sprites[index], 35, 3);
                    setCooldown(sprites[index], 20);
                }
            }
            updateActorState(sprites[index]);
            if (sprites[index].flipX) {
                sprites[index].flipX = false;
            }
        } else if ((sprites[index].amplitude < 32 || sprites[index].amplitude > 37) && (sprites[index].amplitude < 25 || sprites[index].amplitude > 29) && sprites[index].actionIndex != 9
                && sprites[index].actionIndex != 10 && sprites[index].angle == 1 && sprites[index].volume > 0 && (sprites[index].moveType != 1 || index != 0 || this.state.levelIndex != 6)) {
            setState(sprites[index], 11, 1);
            if (this.state.player.actionIndex != 3) {
                this.state.sprites[index + 90].setAction(GameUtil.randomInt(3, index) + 2, 2);
            } else {
                this.state.sprites[index + 90].setAction(0, 2);
            }
            if (this.state.player.actionIndex == 3) {
                this.state.sprites[index + 90].setPositionBoth(sprites[index].screenX - 10 + GameUtil.randomInt(20, index), sprites[index].screenY + GameUtil.randomInt(40, index));
            } else {
                this.state.sprites[index + 90].setPositionBoth(sprites[index].screenX - 10, sprites[index].screenY);
            }
            this.state.sprites[index + 90].speedScale = 0;
            this.state.sprites[index + 90].dirty = true;
            updateActorState(sprites[index]);
        }
        // Effect and projectile slots advance here each update and are released once their
        // animation finishes.
        if (this.state.sprites[index + 90].dirty) {
            this.state.sprites[index + 90].update();
            if (this.state.sprites[index + 90].finished) {
                this.state.sprites[index + 90].dirty = false;
            }
        }
        if (this.state.sprites[index + 76].dirty) {
            this.state.sprites[index + 76].update();
            if (this.state.sprites[index + 76].finished) {
                // A landing counts only while the thrower lies fully on screen (0 to 640 - width).
                // The projectile slot is released either way.
                if (sprites[index].screenX >= 0 && sprites[index].screenX <= 640 - sprites[index].width) {
                    this.state.projectileLanded = true;
                    if (this.state.sprites[index + 76].actionIndex == 3) {
                        this.state.hitFlags[1] = 1;
                        this.state.hitTimers[0] = 1;
                        if (this.state.hitTimers[1] < 30) {
                            this.state.hitTimers[1] = 30;
                        }
                        this.state.sprites[87].setAction(1, 0);
                        if (this.state.player.actionIndex == 5) {
                            this.state.player.attachment.setAction(13, 0);
                            this.state.playerHit = true;
                            this.state.sprites[73].setAction(0, 0);
                        }
                        this.state.playerHit = true;
                        this.state.player.hasShadow = true;
                        this.state.sprites[73].setAction(0, 0);
                    } else {
                        spawnEffect(this.state.effectPool, sprites[index], 0);
                    }
                }
                this.state.sprites[index + 76].dirty = false;
            }
        }
        // A finished action 7 returns to the raised state 30 or to state 0, by the same rule as
        // cases 2 and 10.
        if (sprites[index].actionIndex == 7 && sprites[index].finished) {
            this.state.kinds[index] = 0;
            if ((sprites[index].rotationZ == 4 || sprites[index].rotationZ == 8) && spawnedFlag1 != 0) {
                setState(sprites[index], 30, 30);
            } else {
                setState(sprites[index], 0, 20);
            }
            updateActorState(sprites[index]);
        }
        // A moveType 3 actor turns at minX and maxX, using the same state and velocity pairs as
        // the random moves.
        if (sprites[index].moveType == 3 && sprites[index].worldX <= sprites[index].minX && sprites[index].amplitude != 9) {
            setState(sprites[index], 5, 10);
            sprites[index].velocityX = 6;
            sprites[index].velocityY = 6;
            updateActorState(sprites[index]);
        } else if (sprites[index].moveType == 3 && sprites[index].worldX >= sprites[index].maxX && sprites[index].amplitude != 9) {
            setState(sprites[index], 4, 10);
            sprites[index].velocityX = 6;
            sprites[index].velocityY = 4;
            updateActorState(sprites[index]);
        }
        // Mirroring lasts frameBuffer[11] updates, counted in frameBuffer[1].
        if (sprites[index].mirrored) {
            sprites[index].frameBuffer[1]++;
            if (sprites[index].frameBuffer[1] >= sprites[index].frameBuffer[11]) {
                sprites[index].mirrored = false;
            }
        }
        // Actors with rotationZ 4 or 8 that lose spawnedFlag1 while raised climb back 24 and
        // resume.
        if ((sprites[index].rotationZ == 4 || sprites[index].rotationZ == 8) && spawnedFlag1 == 0 && sprites[index].amplitude == 25) {
            sprites[index].screenY -= 24;
            sprites[index].worldY -= 24;
            setState(sprites[index], 0, 30);
            updateActorState(sprites[index]);
        }
        // kinds is kept only in states 1, 2 and 10.
        if (sprites[index].amplitude != 1 && sprites[index].amplitude != 2 && sprites[index].amplitude != 10 && this.state.kinds[index] > 0) {
            this.state.kinds[index] = 0;
        }
        // Actors reset to angle 0 at spawn use the idle update.
        if (sprites[index].angle == 0) {
            sprites[index].updateIdle();
        } else {
            sprites[index].update();
        }
        // screenX is rebuilt from world position minus camera 0. So the screenX shifts made above
        // only matter to the checks that run before this line, and worldX must receive the same
        // shift.
        sprites[index].setScreenPosition(sprites[index].worldX - this.state.cameras[0].screenX, sprites[index].worldY - this.state.cameras[0].screenY);
    }
}
