package game;

import unnamed.GameUtil;

public final class EntityUpdater {

    private GameState state;
    /**
     * counters[0] is sprite 1's phase (0 to 5) and counters[1] the retreat step (1 to 5). These
     * counters are shared by all sprites updated here.
     */
    int[] counters = {0, 0, 0, 0};

    /**
     * Runs one tick for sprite index. Slots 1 to 4 of s are read and written directly, so s must
     * hold at least five sprites. Overlay slots index + 76 and index + 90 belong to this sprite.
     */
    final void updateEntity(Sprite[] s, int index) {
        // The per-sprite timer saturates at 50 and is reset to 0 on death.
        if (state.enemyActionTimers[index] < 50) {
            state.enemyActionTimers[index]++;
        }
        // Sprite 0 mirrors sprite 1's position and skips all AI, death and overlay handling. It
        // still moves and gets a screen position below.
        if (index == 0) { // sprite 0 follows sprite 1
            s[0].x = s[1].x;
            s[0].y = s[1].y;
            s[0].worldX = s[1].worldX;
            s[0].worldY = s[1].worldY;
        } else {
            // The AI decides only after counters[0] exceeds counters[10]. Until then the tick just
            // counts up.
            if (s[index].counters[0] > s[index].counters[10]) {
                // AI decision making
                switch (s[index].action) {
                    case 0 -> {
                        if (index == 1) {
                            // health * 5 / maxHealth is sprite 1's health in fifths, rounded down.
                            // For example, 1500 of 2000 gives 7500 / 2000 = 3, and 399 of 2000
                            // gives 0. The tiers below are checked against counters[0] in order:
                            // under 4 starts the retreat, under 3 brings in sprite 2, under 2
                            // brings in sprite 3, and 0 brings in sprite 4. Each tier moves
                            // counters[0] on by one, so each runs only once.
                            if (counters[0] == 0 && (s[1].health * 5 / s[1].maxHealth) < 4) {
                                // counters[1] = 1 starts a chain of repeated 37 steps that is
                                // counted in case 37. counters[0] stays 0 until that chain ends.
                                counters[1] = 1;
                                setState(s[index], 37, 3);
                                // This break leaves the action switch, so the random choice below
                                // cannot overwrite the retreat state 37. The other tiers don't
                                // break, so sprite 1 still gets a random action in the same tick.
                                break;
                            } else if (counters[0] == 2 && (s[1].health * 5 / s[1].maxHealth) < 3) {
                                counters[0]++;
                                s[2].deathHandled = false;
                                s[2].defeated = false;
                                s[2].hasShadow = false;
                                s[2].motionMode = 0;
                                s[2].maxHealth = 20000;
                                s[2].health = s[index].maxHealth;
                                s[2].x = s[1].x;
                                s[2].y = s[1].y;
                                s[2].worldX = s[1].worldX;
                                s[2].worldY = s[1].worldY;
                                // The spawned sprite steps left (32, minus 73) if it appears right
                                // of 400, otherwise right (35, plus 71).
                                setState(s[2], s[2].x > 400 ? 32 : 35, 3);

                            } else if (counters[0] == 3 && (s[1].health * 5 / s[1].maxHealth) < 2) {
                                counters[0]++;
                                s[3].deathHandled = false;
                                s[3].defeated = false;
                                s[3].hasShadow = false;
                                s[3].motionMode = 0;
                                s[3].maxHealth = 20000;
                                s[3].health = s[index].maxHealth;
                                s[3].x = s[1].x;
                                s[3].y = s[1].y;
                                s[3].worldX = s[1].worldX;
                                s[3].worldY = s[1].worldY;
                                setState(s[3], s[3].x > 400 ? 32 : 35, 3);

                            } else if (counters[0] == 4 && (s[1].health * 5 / s[1].maxHealth) <= 0) {
                                counters[0]++;
                                s[4].deathHandled = false;
                                s[4].defeated = false;
                                s[4].hasShadow = false;
                                s[4].motionMode = 0;
                                s[4].maxHealth = 20000;
                                s[4].health = s[index].maxHealth;
                                s[4].x = s[1].x;
                                s[4].y = s[1].y;
                                s[4].worldX = s[1].worldX;
                                s[4].worldY = s[1].worldY;
                                setState(s[4], s[4].x > 400 ? 32 : 35, 3);

                            }
                        }
                        // Attacks start only when x is strictly between 13 and 460.
                        // finisherPending and strongFinisher are decided here, before the attack
                        // state is entered.
                        if (GameUtil.randomInt(2, index) == 0 && s[index].x > 13 && s[index].x < 460) {
                            if (GameUtil.randomInt(2, index + 100) == 0) {
                                s[index].finisherPending = true;
                                if (GameUtil.randomInt(2, index) == 0) {
                                    s[index].strongFinisher = true;
                                }
                            }
                            setState(s[index], 1, 10);
                        } else {
                            // While flashing, the random bound drops from 4 to 2, which changes
                            // which of the cases below can be picked.
                            switch (s[index].flashing ? GameUtil.randomInt(2, index) : GameUtil.randomInt(4, index)) {
                                case 0, 3 -> {
                                    setState(s[index], 4, 5);
                                    s[index].knockback_x = 6;
                                    s[index].knockback_y = 4;
                                }
                                case 1 -> {
                                    setState(s[index], 5, 5);
                                    s[index].knockback_x = 6;
                                    s[index].knockback_y = 6;
                                }
                                case 2 -> {
                                    // step away from the nearer screen side, then wait
                                    if (GameUtil.randomInt(2, index) == 0 &&
                                            (s[index].x >= 200)) {
                                        s[index].knockback_x = 0;
                                        s[index].knockback_y = 0;
                                        // Worked example: at x = 340, state 33 lands at 247 and
                                        // state 34 at 227.
                                        if (s[index].x >= 333) {
                                            if (GameUtil.randomInt(3, index) == 0) {
                                                setState(s[index], 33, 3);
                                            } else {
                                                setState(s[index], 34, 3);
                                            }
                                            setDelay(s[index], 30);
                                        } else if (s[index].x >= 253) {
                                            setState(s[index], 33, 3);
                                            setDelay(s[index], 30);
                                        } else if (s[index].x >= 200) {
                                            setState(s[index], 32, 3);
                                            setDelay(s[index], 30);
                                        }
                                    } else {
                                        s[index].knockback_x = 0;
                                        s[index].knockback_y = 0;
                                        // On this path, x above 312 only zeroes knockback. It sets
                                        // no action and no delay.
                                        if (s[index].x <= 194) {
                                            if (GameUtil.randomInt(3, index) == 0) {
                                                setState(s[index], 36, 3);
                                            } else {
                                                setState(s[index], 37, 3);
                                            }
                                            setDelay(s[index], 30);
                                        } else if (s[index].x <= 253) {
                                            setState(s[index], 36, 3);
                                            setDelay(s[index], 30);
                                        } else if (s[index].x <= 312) {
                                            setState(s[index], 35, 3);
                                            setDelay(s[index], 30);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    case 11 -> {
                        setState(s[index], 0, 5);
                    }
                    case 1 -> {
                        state.attackCharge[index] = 0;
                        // Without a finisher the attack ends through 2. With one it ends through
                        // 10, and overlay slot index + 76 plays at the sprite's position.
                        // finisherPending is cleared so the finisher overlay starts only once.
                        if (!s[index].finisherPending) {
                            setState(s[index], 2, 5);
                        } else {
                            if (s[index].strongFinisher) {
                                state.overlaySprites[index + 76].setAction(3, 2);
                            } else {
                                state.overlaySprites[index + 76].setAction(4, 2);
                            }
                            setState(s[index], 10, 10);
                            state.overlaySprites[index + 76].setScreenPosition(s[index].x, s[index].y);
                            state.overlaySprites[index + 76].dirty = true;
                            s[index].finisherPending = false;
                        }
                    }
                    case 2, 10 -> {
                        setState(s[index], 0, 5);
                    }
                    case 23 -> {
                        // This keeps walking in from the left edge until x passes 36 plus a random
                        // amount under 20, then goes back to the idle decision.
                        if (s[index].x <= (GameUtil.randomInt(20, index) + 36)) {
                            s[index].knockback_x = 6;
                            s[index].knockback_y = 6;
                            setState(s[index], 23, 10);
                        } else {
                            setState(s[index], 0, 2);
                        }
                    }
                    case 22 -> {
                        // This is the mirror of case 23 for the right edge: keep walking while x
                        // is at least 480 minus a random amount.
                        if (s[index].x >= (480 - GameUtil.randomInt(20, index))) {
                            setState(s[index], 22, 10);
                            s[index].knockback_x = 6;
                            s[index].knockback_y = 4;
                        } else {
                            setState(s[index], 0, 2);
                        }
                    }
                    case 4, 5 -> {
                        // This is the same attack roll as the idle case. Here a finisher is only
                        // armed when hitState is neither 0 nor 5.
                        if (GameUtil.randomInt(2, index) == 0 && s[index].x > 13 && s[index].x < 460) {
                            if (s[index].hitState != 0 && s[index].hitState != 5
                                    && GameUtil.randomInt(2, index + 100) == 0) {
                                s[index].finisherPending = true;
                                if (GameUtil.randomInt(2, index) == 0) {
                                    s[index].strongFinisher = true;
                                }
                            }
                            setState(s[index], 1, 10);
                        } else {
                            switch (s[index].flashing ? GameUtil.randomInt(2, index) : GameUtil.randomInt(4, index)) {
                                case 0, 3 -> {
                                    setState(s[index], 4, 10);
                                    s[index].knockback_x = 6;
                                    s[index].knockback_y = 4;
                                }
                                case 1 -> {
                                    setState(s[index], 5, 10);
                                    s[index].knockback_x = 6;
                                    s[index].knockback_y = 6;
                                }
                                case 2 -> {
                                    // step away from the nearer screen side, then wait
                                    if (GameUtil.randomInt(2, index) == 0 &&
                                            (s[index].x >= 200)) {
                                        s[index].knockback_x = 0;
                                        s[index].knockback_y = 0;
                                        if (s[index].x >= 333) {
                                            if (GameUtil.randomInt(3, index) == 0) {
                                                setState(s[index], 33, 3);
                                            } else {
                                                setState(s[index], 34, 3);
                                            }
                                            setDelay(s[index], 30);
                                        } else if (s[index].x >= 253) {
                                            setState(s[index], 33, 3);
                                            setDelay(s[index], 30);
                                        } else if (s[index].x >= 200) {
                                            setState(s[index], 32, 3);
                                            setDelay(s[index], 30);
                                        }
                                    } else {
                                        s[index].knockback_x = 0;
                                        s[index].knockback_y = 0;
                                        if (s[index].x <= 194) {
                                            if (GameUtil.randomInt(3, index) == 0) {
                                                setState(s[index], 36, 3);
                                            } else {
                                                setState(s[index], 37, 3);
                                            }
                                            setDelay(s[index], 30);
                                        } else if (s[index].x <= 253) {
                                            setState(s[index], 36, 3);
                                            setDelay(s[index], 30);
                                        } else if (s[index].x <= 312) {
                                            setState(s[index], 35, 3);
                                            setDelay(s[index], 30);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    case 32 -> {
                        s[index].knockback_x = 0;
                        s[index].knockback_y = 0;
                        state.attackCharge[index] = 0;
                        // Steps 32 to 37 shift x and worldX together, so the checks later in this
                        // tick already see the new x. Each step also clears knockback and charge
                        // and returns to idle.
                        s[index].x -= 73;
                        s[index].worldX -= 73;
                        setState(s[index], 0, 5);
                    }
                    case 33 -> {
                        s[index].knockback_x = 0;
                        s[index].knockback_y = 0;
                        state.attackCharge[index] = 0;
                        s[index].x -= 93;
                        s[index].worldX -= 93;
                        setState(s[index], 0, 5);
                    }
                    case 34 -> {
                        s[index].knockback_x = 0;
                        s[index].knockback_y = 0;
                        state.attackCharge[index] = 0;
                        s[index].x -= 113;
                        s[index].worldX -= 113;
                        setState(s[index], 0, 5);
                    }
                    case 35 -> {
                        s[index].knockback_x = 0;
                        s[index].knockback_y = 0;
                        state.attackCharge[index] = 0;
                        s[index].x += 71;
                        s[index].worldX += 71;
                        setState(s[index], 0, 5);
                    }
                    case 36 -> {
                        s[index].knockback_x = 0;
                        s[index].knockback_y = 0;
                        state.attackCharge[index] = 0;
                        s[index].x += 93;
                        s[index].worldX += 93;
                        setState(s[index], 0, 5);
                    }
                    case 37 -> {
                        s[index].knockback_x = 0;
                        s[index].knockback_y = 0;
                        state.attackCharge[index] = 0;
                        s[index].x += 118;
                        s[index].worldX += 118;
                        setState(s[index], 0, 5);
                        // sprite 1 repeats this step until counters[1] reaches 5
                        if (index == 1) {
                            // Every pass through 37 moves sprite 1 right by 118 while counters[1]
                            // is between 1 and 4. From counters[1] = 1 that gives five passes in
                            // all, 590 to the right, before counters[0] becomes 1 and sprite 1
                            // parks in 62.
                            if (counters[1] <= 4 && counters[1] > 0) {
                                counters[1]++;
                                setState(s[index], 37, 3);
                            } else if (counters[1] == 5) {
                                counters[0] = 1;
                                setState(s[index], 62, 5);
                            }
                        }
                    }
                    case 62 -> {
                        // Sprite 1 waits in 62 until exactly 20 wave kills and phase 1, and only
                        // while state.blocked is off. Then it advances the phase to 2 and walks
                        // back in from the right edge.
                        if (state.waveKills == 20 && counters[0] == 1) {
                            if (!state.blocked) {
                                counters[0]++;
                                setState(s[index], 22, 1);
                            }
                        }
                    }
                    case 9 -> {
                        if (s[index].offsetY == 1) {
                            // Slot 17 of enemyActionTimers counts respawns that have not died yet.
                            // It goes up here and down on every death. Kills plus pending respawns
                            // therefore stay under 20, which lets waveKills reach exactly the 20
                            // that case 62 waits for.
                            if (counters[0] == 1 && (state.waveKills + state.enemyActionTimers[17]) < 20) {
                                // respawn at the spawn point
                                state.enemyActionTimers[17]++;
                                s[index].deathHandled = false;
                                s[index].defeated = false;
                                s[index].hasShadow = false;
                                s[index].motionMode = 0;
                                s[index].maxHealth = 600;
                                s[index].health = s[index].maxHealth;
                                s[index].x = s[index].spawnX;
                                s[index].y = s[index].spawnY;
                                s[index].worldX = s[index].spawnX;
                                s[index].worldY = s[index].spawnY;
                                // A spawn x above 200 is pushed 240 further right so the sprite
                                // enters from off screen. For example, spawnX 300 becomes 540,
                                // which is at least 480, so it takes the entry state 22. A
                                // negative spawn x takes 23 from the left.
                                if (s[index].x > 200) {
                                    s[index].x += 240;
                                    s[index].worldX += 240;
                                }
                                if (s[index].x < 0) {
                                    setState(s[index], 23, 5);
                                } else if (s[index].x >= 480) {
                                    setState(s[index], 22, 5);
                                }
                            }
                        }
                    }
                }
                updateActorState(s[index]);
            } else {
                s[index].counters[0]++;
            }

            // when sprite 1 is down, sprites 2-4 go down with it
            if (s[1].health <= 0) {
                s[2].health = 0;
                s[3].health = 0;
                s[4].health = 0;
            }
            // Requiring action != 9 makes this run once per death. The kill counters and the slot
            // 17 decrement would otherwise repeat every tick.
            if (s[index].health <= 0 && s[index].action != 9) {
                setState(s[index], 9, 20);
                // death flash
                if (!state.specialMode) {
                    if (state.player.kind != 3)
                        state.overlaySprites[index + 90].setAction(GameUtil.randomInt(3, index) + 2,
                                2);
                    else
                        state.overlaySprites[index + 90].setAction(0, 2);

                    if (state.player.kind == 3) {
                        state.overlaySprites[index + 90].setPositionBoth(s[index].x - 10 + GameUtil.randomInt(20, index),
                                s[index].y + GameUtil.randomInt(40, index));
                    } else {
                        state.overlaySprites[index + 90].setPositionBoth(s[index].x - 10, s[index].y);
                    }

                    state.overlaySprites[index + 90].speedScale = 0;
                    state.overlaySprites[index + 90].dirty = true;
                }
                state.enemyActionTimers[index] = 0;
                state.enemyActionTimers[17]--;
                s[index].health = 0;
                state.waveKills++;
                state.totalKills++;
                if (s[index].flagged) {
                    state.flaggedKills++;
                }
                updateActorState(s[index]);
                if (s[index].finisherPending) {
                    s[index].finisherPending = false;
                }
            } else if (s[index].action == 9 && s[index].finished && !s[index].deathHandled) {
                s[index].deathHandled = true;
                if (index == 1) {
                    state.freeze = 1;
                }
            } else if (state.specialMode && s[index].guardMode == 1 && index == 0 && state.stageId == 6) {
                if (s[index].x >= -s[index].width && s[index].x <= 640) {
                    s[index].health -= 300;
                    if (s[index].health < 0)
                        s[index].health = 0;
                    if (s[index].finisherPending) {
                        s[index].finisherPending = false;
                    }
                }
            }

            // The step-away check is skipped during attacks (1, 2, 10, 11), death (9), step 32,
            // pending finishers, flashing, the listed hit states, and while x is negative.
            // Otherwise it tests a 2 by 2 box at the player's offset position against a box 20
            // wider and taller than the sprite. For a 40-wide sprite at x = 100 with no
            // ventriloquist offset, that box spans 110 to 170.
            if (s[index].action != 32 && s[index].x >= 0 && s[index].hitState != 4 && s[index].hitState != 8 &&
                    s[index].hitState != 3 && s[index].hitState != 9 && s[index].hitState != 5 && !s[index].finisherPending &&
                    (s[index].action != 2 &&
                            s[index].action != 1 &&
                            s[index].action != 10 &&
                            s[index].action != 9 && s[index].action != 11) && !s[index].flashing &&
                    GameUtil.getRect(state.player.x - 1 + state.player.offsetX, state.player.y - 1 + state.player.offsetY, 2, 2,
                            s[index].x + s[index].ventriloquistX + (s[index].width >> 1) - 10,
                            s[index].y + s[index].ventriloquistY + (s[index].height >> 1) - 10,
                            s[index].width + 20, s[index].height + 20)) { // sprite overlaps the player: step away
                // These are the same thresholds as the idle step-away. From x >= 333 it moves 93
                // or 113 left, from 253 it moves 93 left, and from 200 it moves 73 left.
                // Otherwise, from x <= 194 it moves 93 or 118 right, up to 253 it moves 93 right,
                // and up to 312 it moves 71 right. On the right-moving path, x above 312 leaves
                // the action unchanged.
                if (GameUtil.randomInt(2, index) == 0 &&
                        (s[index].x >= 200)) {
                    s[index].knockback_x = 0;
                    s[index].knockback_y = 0;
                    if (s[index].x >= 333) {
                        if (GameUtil.randomInt(3, index) == 0)
                            setState(s[index], 33, 3);
                        else
                            setState(s[index], 34, 3);
                    } else if (s[index].x >= 253) {
                        setState(s[index], 33, 3);
                    } else if (s[index].x >= 200) {
                        setState(s[index], 32, 3);
                    }
                } else {
                    s[index].knockback_x = 0;
                    s[index].knockback_y = 0;
                    if (s[index].x <= 194) {
                        if (GameUtil.randomInt(3, index) == 0)
                            setState(s[index], 36, 3);
                        else
                            setState(s[index], 37, 3);
                    } else if (s[index].x <= 253) {
                        setState(s[index], 36, 3);
                    } else if (s[index].x <= 312) {
                        setState(s[index], 35, 3);
                    }
                }
                // lower health gives a shorter delay
                if (s[index].health < (s[index].maxHealth / 3))
                    setDelay(s[index], 5);
                else if (s[index].health < ((s[index].maxHealth << 1) / 3))
                    setDelay(s[index], 10);
                else
                    setDelay(s[index], 20);
                updateActorState(s[index]);
                if (s[index].finisherPending) {
                    s[index].finisherPending = false;
                }
            } else if ((s[index].action < 25 || s[index].action > 29) && s[index].kind != 9 && s[index].kind != 10
                    && s[index].motionMode == 1 && s[index].health > 0) {
                if (state.player.kind != 3)
                    state.overlaySprites[index + 90].setAction(GameUtil.randomInt(3, index) + 2,
                            2);
                else
                    state.overlaySprites[index + 90].setAction(0, 2);

                if (state.player.kind == 3)
                    state.overlaySprites[index + 90].setPositionBoth(s[index].x - 10 + GameUtil.randomInt(20, index),
                            s[index].y + GameUtil.randomInt(40, index));
                else
                    state.overlaySprites[index + 90].setPositionBoth(s[index].x - 10, s[index].y);
                state.overlaySprites[index + 90].speedScale = 0;
                state.overlaySprites[index + 90].dirty = true;
            }

            // Slot index + 90 holds the death and hit flash. It animates until finished, then
            // stops being updated.
            if (state.overlaySprites[index + 90].dirty) {
                state.overlaySprites[index + 90].update();
                if (state.overlaySprites[index + 90].finished) {
                    state.overlaySprites[index + 90].dirty = false;
                }
            }

            if (state.overlaySprites[index + 76].dirty) {
                state.overlaySprites[index + 76].update();
                if (state.overlaySprites[index + 76].finished) {
                    // The finisher takes effect only if its overlay finishes while the sprite lies
                    // fully inside 0 to 640 - width. The overlay is marked clean either way. Kind
                    // 3 ends the battle, and any other kind fires a bullet from the sprite.
                    if (s[index].x >= 0 && s[index].x <= (640 - s[index].width)) {
                        state.cutscene = true;
                        if (state.overlaySprites[index + 76].kind == 3) {
                            state.stateCounters[1] = 1;
                            state.inputLock[0] = 1;
                            // inputLock[1] is raised to at least 30 and never lowered here.
                            if (state.inputLock[1] < 30) state.inputLock[1] = 30;
                            state.overlaySprites[87].setAction(1, 0);
                            if (state.player.kind == 5) {
                                state.player.hudSprite.setAction(13, 0);
                                state.battleOver = true;
                                state.overlaySprites[73].setAction(0, 0);
                            }
                            state.battleOver = true;
                            state.player.hasShadow = true;
                            state.overlaySprites[73].setAction(0, 0);
                        } else {
                            spawnBullet(state.effects, s[index], 0);
                        }
                    }

                    state.overlaySprites[index + 76].dirty = false;
                }
            }

            // A sprite of kind 7 returns to idle and clears its charge as soon as its animation
            // finishes.
            if (s[index].kind == 7) {
                if (s[index].finished) {
                    state.attackCharge[index] = 0;
                    setState(s[index], 0, 5);
                    updateActorState(s[index]);
                }
            }

            // Flashing lasts until counters[1] reaches counters[11].
            if (s[index].flashing) {
                s[index].counters[1]++;
                if (s[index].counters[1] >= s[index].counters[11]) {
                    s[index].flashing = false;
                }
            }

            // In hit states 4 and 8, action 25 ends by lifting the sprite 24 and returning it to
            // idle.
            if (s[index].hitState == 4 || s[index].hitState == 8) {
                if (s[index].action == 25) {
                    s[index].y -= 24;
                    s[index].worldY -= 24;
                    setState(s[index], 0, 5);
                    updateActorState(s[index]);
                }
            }

            // Attack charge survives only through the attack chain 1, 2 and 10.
            if (s[index].action != 1 && s[index].action != 2 && s[index].action != 10
                    && state.attackCharge[index] > 0) {
                state.attackCharge[index] = 0;
            }
        }

        if (s[index].motionMode == 0) {
            s[index].moveByMode();
        } else {
            s[index].update();
        }

        // Screen position is world position minus actor 0. For example, worldX 700 with
        // actors[0].x 300 gives 400.
        s[index].setScreenPosition(s[index].worldX
                        - state.actors[0].x,
                s[index].worldY
                        - state.actors[0].y);
    }

}
