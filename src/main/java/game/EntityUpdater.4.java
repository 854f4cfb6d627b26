package game;

import unnamed.GameUtil;

public final class EntityUpdater {

    /**
     * One flag shared by every sprite this updater handles. State 25 sets it when it picks 26
     * (true) or 28 (false), and state 30 reads it to pick the return branch. The +62 in state 30
     * undoes the −62 of state 26, and the −62 undoes the +62 of state 28. With several sprites
     * hopping, the last one to leave state 25 decides the branch for all.
     */
    private boolean airborne = false;
    /**
     * Every method dereferences state, so it must be set before any of them runs.
     */
    private GameState state;


    // =========================================================================
    // Entity update dispatchers
    // =========================================================================

    /**
     * Advances the active entities, placing each one relative to the camera at
     * the position of its counterpart in the back layer. Finished entities are
     * deactivated.
     */
    final void updateAll(Animation3D[] entities) {
        // entities[i] is paired by index with backLayer[i], so backLayer must be at least as long
        // as entities.
        for (int i = 0; i < entities.length; i++) {
            if (entities[i].dirty) {
                if (entities[i].finished) {
                    entities[i].dirty = false;
                    if (entities[i].actionIndex == 0) {
                        state.expiredCount++;
                    } else if (entities[i].actionIndex == 1) {
                    }
                } else {
                    // World minus camera. For example, backLayer scrollX 300 with camera screenX
                    // 120 draws at x 180.
                    entities[i].setScreenPosition(state.backLayer[i].scrollX - state.actors2[0].screenX,
                                  state.backLayer[i].scrollY - state.actors2[0].screenY);
                    entities[i].update();
                }
            }
        }
    }

    /**
     * Runs one frame of the AI state machine of the sprite at the given index:
     * picks its next state once its state timer has run out, handles its death,
     * its reaction to the player's aim, its attached effects and its movement.
     */
    final void updateSprite(Animation3D[] sprites, int isupport) {
        // isupport also indexes state.kinds, state.counters and state.sprites at isupport+76 and
        // isupport+90. state.sprites must therefore hold at least isupport+91 entries. The
        // per-sprite slots in counters share that array with the global counters at 15, 16 and 17.
        int slotFree, k, amplitude;

        // While in state 1, kinds rises as the timer nears its limit. With frameBuffer[10] = 30, a
        // timer of 25 gives kind 1 (25+10>30), 15 gives 2 and 5 gives 3. A timer of 0 leaves kinds
        // unchanged.
        if (sprites[isupport].amplitude == 1) {
            if ((sprites[isupport].frameBuffer[0] + 10) > sprites[isupport].frameBuffer[10]) {
                state.kinds[isupport] = 1;
            } else if ((sprites[isupport].frameBuffer[0] + 20) > sprites[isupport].frameBuffer[10]) {
                state.kinds[isupport] = 2;
            } else if ((sprites[isupport].frameBuffer[0] + 30) > sprites[isupport].frameBuffer[10]) {
                state.kinds[isupport] = 3;
            }
        }
        // A higher threatLevel gives a smaller k, so the randomFor(k, isupport + 100) == 0 rolls
        // that set flipX come up more often. For example, threatLevel 1 gives k 4.
        k = 5 - state.threatLevel;
        // The −1 check guards the index here only. Lines 161, 365 and 403 index usedFlags with
        // rotationX unchecked, but only when rotationZ is 9. Sprites with rotationZ 9 therefore
        // need rotationX ≥ 0.
        if (sprites[isupport].rotationX != -1 && state.usedFlags[sprites[isupport].rotationX] == 0) {
            slotFree = 1;
        } else {
            slotFree = 0;
        }
        // frameBuffer[0] counts up by one per frame (389) until it passes frameBuffer[10]. Only
        // then is the next state chosen from the current one in amplitude.
        if (sprites[isupport].frameBuffer[0] > sprites[isupport].frameBuffer[10]) {
            switch (sprites[isupport].amplitude) {
            case 1:
                if (sprites[isupport].flipX) {
                    // Sprite isupport+76 is this sprite's attached effect. Its action depends on
                    // which side of offsetX 100 the sprite stands. When it finishes, 541 fires the
                    // bullet.
                    state.sprites[isupport + 76].setAction(
                        sprites[isupport].offsetX > 100 ? 0 : 1, 2);
                    state.sprites[isupport + 76].setScreenPosition(
                        sprites[isupport].offsetX,
                        sprites[isupport].offsetY);
                    state.sprites[isupport + 76].dirty = true;
                    setState(sprites[isupport], 10, 30);
                    // Cleared so one flipX wind-up launches the effect only once.
                    sprites[isupport].flipX = false;
                } else {
                    setState(sprites[isupport], 2, 5);
                }
                break;

            case 2:
            case 10:
                state.kinds[isupport] = 0;
                if ((sprites[isupport].rotationZ == 4 || sprites[isupport].rotationZ == 8) && slotFree != 0) {
                    setState(sprites[isupport], 30, 30);
                } else {
                    setState(sprites[isupport], 0, 20);
                }
                break;

            case 8:
                state.kinds[isupport] = 0;
                setState(sprites[isupport], 0, 20);
                break;

            case 11:
                state.kinds[isupport] = 0;
                setState(sprites[isupport], 0, 20);
                break;

            case 22:
                if (sprites[isupport].offsetX >= 180) {
                    setState(sprites[isupport], 22, 16);
                    sprites[isupport].speed = 4;
                    sprites[isupport].direction = 4;
                } else {
                    setState(sprites[isupport], 0, 5);
                }
                break;

            case 23:
                if (sprites[isupport].offsetX <= 50) {
                    sprites[isupport].speed = 4;
                    sprites[isupport].direction = 6;
                    setState(sprites[isupport], 23, 16);
                } else {
                    setState(sprites[isupport], 0, 5);
                }
                break;

            case 25:
                if (GameUtil.randomFor(5, isupport) == 0) {
                    if (GameUtil.randomFor(2, isupport) == 0
                        && sprites[isupport].offsetX >= 60) {
                        // offsetX and scrollX must move together. offsetX drives the decisions and
                        // range checks, while scrollX feeds the screen position at 609.
                        sprites[isupport].offsetY -= 20;
                        sprites[isupport].scrollY -= 20;
                        airborne = true;
                        setState(sprites[isupport], 26, 15);
                    } else if (sprites[isupport].offsetX <= 180) {
                        sprites[isupport].offsetY -= 20;
                        sprites[isupport].scrollY -= 20;
                        airborne = false;
                        setState(sprites[isupport], 28, 15);
                    }
                }
                break;

            case 26:
                sprites[isupport].offsetX -= 62;
                sprites[isupport].scrollX -= 62;
                setState(sprites[isupport], 0, 15);
                break;

            case 27:
                sprites[isupport].offsetY += 20;
                sprites[isupport].scrollY += 20;
                setState(sprites[isupport], 25, 15);
                break;

            case 28:
                sprites[isupport].offsetX += 62;
                sprites[isupport].scrollX += 62;
                setState(sprites[isupport], 0, 15);
                break;

            case 29:
                sprites[isupport].offsetY += 20;
                sprites[isupport].scrollY += 20;
                setState(sprites[isupport], 25, 15);
                break;

            case 30:
                if (sprites[isupport].rotationZ == 9 && state.usedFlags[sprites[isupport].rotationX] == 2) {
                    setState(sprites[isupport], 0, 30);
                } else if ((sprites[isupport].rotationZ == 4 || sprites[isupport].rotationZ == 8)
                           && slotFree != 0 && airborne) {
                    sprites[isupport].offsetX += 62;
                    sprites[isupport].scrollX += 62;
                    setState(sprites[isupport], 27, 15);
                } else if ((sprites[isupport].rotationZ == 4 || sprites[isupport].rotationZ == 8)
                           && slotFree != 0 && !airborne) {
                    sprites[isupport].offsetX -= 62;
                    sprites[isupport].scrollX -= 62;
                    setState(sprites[isupport], 29, 15);
                } else {
                    setState(sprites[isupport], 0, 30);
                }
                break;

            case 4:
            case 5:
                if (GameUtil.randomFor(5, isupport) == 0
                    && sprites[isupport].offsetX > 5
                    && sprites[isupport].offsetX < 200) {
                    if ((sprites[isupport].rotationZ != 0
                         && sprites[isupport].rotationZ != 5)
                        && GameUtil.randomFor(k, isupport + 100) == 0) {
                        sprites[isupport].flipX = true;
                        setState(sprites[isupport], 1, 30);
                    } else {
                        setState(sprites[isupport], 1, 30);
                    }
                } else {
                    // Rolling over 2 instead of 3 leaves out the third choice, so a mirrored
                    // sprite never enters dodge state 8 from here.
                    if (sprites[isupport].mirrored) {
                        amplitude = GameUtil.randomFor(2, isupport);
                    } else {
                        amplitude = GameUtil.randomFor(3, isupport);
                    }
                    switch (amplitude) {
                    case 0:
                        setState(sprites[isupport], 4, 16);
                        sprites[isupport].speed = GameUtil.randomFor(4, isupport) + 1;
                        sprites[isupport].direction = 4;
                        break;

                    case 1:
                        setState(sprites[isupport], 5, 16);
                        sprites[isupport].speed = GameUtil.randomFor(4, isupport) + 1;
                        sprites[isupport].direction = 6;
                        break;

                    case 2:
                        if ((sprites[isupport].rotationZ != 0
                             && sprites[isupport].rotationZ != 5)
                            && !sprites[isupport].locked) {
                            setState(sprites[isupport], 8, 3);
                            setCooldown(sprites[isupport], 30);
                            if (GameUtil.randomFor(2, isupport) == 0) {
                                sprites[isupport].direction = 4;
                            } else {
                                sprites[isupport].direction = 6;
                            }
                        } else if (GameUtil.randomFor(2, isupport) == 1) {
                            setState(sprites[isupport], 4, 16);
                            sprites[isupport].speed = GameUtil.randomFor(4, isupport) + 1;
                            sprites[isupport].direction = 4;
                        } else {
                            setState(sprites[isupport], 5, 16);
                            sprites[isupport].speed = GameUtil.randomFor(4, isupport) + 1;
                            sprites[isupport].direction = 6;
                        }
                        break;
                    }
                }
                break;

            case 0:
                if ((sprites[isupport].rotationZ == 4 || sprites[isupport].rotationZ == 8)
                    && slotFree != 0) {
                    if (GameUtil.randomFor(k, isupport + 100) == 0) {
                        sprites[isupport].flipX = true;
                        setState(sprites[isupport], 1, 30);
                    } else {
                        setState(sprites[isupport], 1, 30);
                    }
                } else if (sprites[isupport].rotationZ == 9) {
                    if (GameUtil.randomFor(k, isupport + 100) == 0) {
                        sprites[isupport].flipX = true;
                        setState(sprites[isupport], 1, 30);
                    } else {
                        setState(sprites[isupport], 1, 30);
                    }
                } else if ((sprites[isupport].rotationZ == 4 || sprites[isupport].rotationZ == 8)
                           && slotFree == 0) {
                    if (GameUtil.randomFor(5, isupport) == 0) {
                        if (GameUtil.randomFor(k, isupport + 100) == 0) {
                            sprites[isupport].flipX = true;
                            setState(sprites[isupport], 1, 30);
                        } else {
                            setState(sprites[isupport], 1, 30);
                        }
                    }
                } else if (GameUtil.randomFor(5, isupport) == 0
                           && sprites[isupport].offsetX > 5
                           && sprites[isupport].offsetX < 200) {
                    if ((sprites[isupport].rotationZ != 0
                         && sprites[isupport].rotationZ != 5)
                        && GameUtil.randomFor(k, isupport + 100) == 0) {
                        sprites[isupport].flipX = true;
                        setState(sprites[isupport], 1, 30);
                    } else {
                        sprites[isupport].flipX = true;
                        setState(sprites[isupport], 1, 30);
                    }
                } else {
                    if (sprites[isupport].mirrored) {
                        amplitude = GameUtil.randomFor(2, isupport);
                    } else {
                        amplitude = GameUtil.randomFor(3, isupport);
                    }
                    switch (amplitude) {
                    case 0:
                        setState(sprites[isupport], 4, 16);
                        sprites[isupport].speed = GameUtil.randomFor(4, isupport) + 1;
                        sprites[isupport].direction = 4;
                        break;

                    case 1:
                        setState(sprites[isupport], 5, 16);
                        sprites[isupport].speed = GameUtil.randomFor(4, isupport) + 1;
                        sprites[isupport].direction = 6;
                        break;

                    case 2:
                        if ((sprites[isupport].rotationZ != 0
                             && sprites[isupport].rotationZ != 5)
                            && !sprites[isupport].locked) {
                            setState(sprites[isupport], 8, 3);
                            setCooldown(sprites[isupport], 30);
                            if (GameUtil.randomFor(2, isupport) == 0) {
                                sprites[isupport].direction = 4;
                            } else {
                                sprites[isupport].direction = 6;
                            }
                        } else if (GameUtil.randomFor(2, isupport) == 1) {
                            setState(sprites[isupport], 4, 16);
                            sprites[isupport].speed = GameUtil.randomFor(4, isupport) + 1;
                            sprites[isupport].direction = 4;
                        } else {
                            setState(sprites[isupport], 5, 16);
                            sprites[isupport].speed = GameUtil.randomFor(4, isupport) + 1;
                            sprites[isupport].direction = 6;
                        }
                        break;
                    }
                }
                break;

            case 9:
                // The respawn gate. counters[17] counts live spawns: it goes up at 332, down at
                // 448, and is capped here below 5. counters[15] is the frame count since the last
                // spawn. counters[isupport] is this sprite's frame count since its death. scrollX
                // goes up by one per kill, so scrollX + live spawns < levelWidth caps the total.
                // For example, with levelWidth 20, 17 kills and 2 live give 19, which still allows
                // one more.
                if (state.scrollX + state.counters[17] < state.levelWidth
                    && state.counters[17] < 5
                    && (!(sprites[isupport].rotationZ == 4 || sprites[isupport].rotationZ == 8)
                        || slotFree != 0)
                    && state.counters[isupport] >= 30 && state.counters[15] >= 20) {
                    if ((sprites[isupport].animSpeed == 0
                         || ((sprites[isupport].animSpeed == 1
                              && state.counters[16] >= 50)
                             || (sprites[isupport].animSpeed == 2
                                 && state.counters[16] >= 100)))
                        && (GameUtil.randomFor(10, isupport) == 0 || state.counters[16] < 150)) {
                        // locked marks a spawning sprite. It blocks the aim dodge at 467 and the
                        // dodge choice in the wander rolls, and it lengthens the hit reaction at
                        // 534.
                        sprites[isupport].locked = true;

                        sprites[isupport].posY = sprites[isupport].posZ;
                        state.counters[17]++;
                        state.counters[15] = 0;
                        sprites[isupport].reversed = false;
                        sprites[isupport].visible = false;
                        sprites[isupport].hasShadow = false;
                        sprites[isupport].angle = 0;
                        sprites[isupport].volume = sprites[isupport].maxSpeed;

                        sprites[isupport].offsetX = sprites[isupport].hitboxWidth;
                        sprites[isupport].offsetY = sprites[isupport].alpha;
                        sprites[isupport].scrollX = sprites[isupport].hitboxWidth;
                        sprites[isupport].scrollY = sprites[isupport].alpha;
                        if (sprites[isupport].animSpeed == 0
                            && sprites[isupport].rotationZ != 3
                            && sprites[isupport].rotationZ != 4
                            && sprites[isupport].rotationZ != 8
                            && sprites[isupport].rotationZ != 9) {
                            // The spawn point is pushed 200 outward. hitboxWidth 150 gives offsetX
                            // 350, which enters state 22 at 372. hitboxWidth 80 gives −120, which
                            // enters state 23 at 370.
                            if (sprites[isupport].hitboxWidth >= 120) {
                                sprites[isupport].offsetX = sprites[isupport].hitboxWidth + 200;
                                sprites[isupport].scrollX = sprites[isupport].hitboxWidth + 200;
                            } else {
                                sprites[isupport].offsetX = sprites[isupport].hitboxWidth - 200;
                                sprites[isupport].scrollX = sprites[isupport].hitboxWidth - 200;
                            }
                            sprites[isupport].offsetY = sprites[isupport].alpha;
                            sprites[isupport].scrollY = sprites[isupport].alpha;
                        } else {
                            sprites[isupport].offsetX = sprites[isupport].hitboxWidth;
                            sprites[isupport].offsetY = sprites[isupport].alpha;
                            sprites[isupport].scrollX = sprites[isupport].hitboxWidth;
                            sprites[isupport].scrollY = sprites[isupport].alpha;
                        }
                        // A rotationZ 9 sprite claims its usedFlags slot by moving it from 0 to 1.
                        // Its later states are 2 (checked at 161) and 3 (set at 403).
                        if (sprites[isupport].rotationZ == 9) {
                            if (state.usedFlags[sprites[isupport].rotationX] == 0) {
                                state.usedFlags[sprites[isupport].rotationX] = 1;
                                setState(sprites[isupport], 30, 20);
                            }
                        } else if (sprites[isupport].offsetX < 0) {
                            setState(sprites[isupport], 23, 16);
                        } else if (sprites[isupport].offsetX >= 200) {
                            setState(sprites[isupport], 22, 16);
                        } else if (sprites[isupport].rotationZ == 4
                                   && slotFree != 0) {
                            sprites[isupport].locked = false;
                            // State 25 is held 20 lower than the spawn height. Every exit from it
                            // takes the 20 back: lines 123, 128 and 422.
                            sprites[isupport].offsetY += 20;
                            sprites[isupport].scrollY += 20;
                            setState(sprites[isupport], 25, 50);
                        } else {
                            setState(sprites[isupport], 0, 5);
                        }
                    }
                }
                break;
            }

            updateActorState(sprites[isupport]);
        } else {
            sprites[isupport].frameBuffer[0]++;
        }
        // The body keeps the sprite alive and the else branch kills it. A sprite outside state 9
        // dies when its volume is 0 or below. It also dies when an action is triggered while its
        // offsetX lies between −width and 640, whatever its volume. The one exemption is cameraX 1
        // at index 0 on stage 6.
        if (sprites[isupport].volume > 0
            && (!state.actionTriggered
                || (sprites[isupport].cameraX == 1
                    && isupport == 0
                    && state.stageIndex == 6)
                || sprites[isupport].offsetX < -sprites[isupport].width
                || sprites[isupport].offsetX > 640)
            || sprites[isupport].amplitude == 9) {
            // Runs once per death. reversed blocks repeats until the respawn clears it at 334.
            if (sprites[isupport].amplitude == 9
                && sprites[isupport].finished
                && !sprites[isupport].reversed) {
                if (sprites[isupport].rotationZ == 9) {
                    state.usedFlags[sprites[isupport].rotationX] = 3;
                }
                sprites[isupport].reversed = true;
            } else if (state.actionTriggered
                       && (sprites[isupport].cameraX == 1
                           && isupport == 0
                           && state.stageIndex == 6)
                       && (sprites[isupport].offsetX >= -sprites[isupport].width
                           && sprites[isupport].offsetX <= 640)) {
                // The exempt sprite loses 500 volume per frame instead of dying at once. For
                // example, 1200 becomes 700, then 200, then 0. Once it reaches 0, the next frame
                // fails the volume test and takes the death branch.
                sprites[isupport].volume -= 500;
                if (sprites[isupport].volume < 0) {
                    sprites[isupport].volume = 0;
                }
                if (sprites[isupport].flipX) {
                    sprites[isupport].flipX = false;
                }
            }
        } else {
            // Undoes the 20 added on entering state 25, so the drop effect and the respawn start
            // from the unshifted height.
            if (sprites[isupport].amplitude == 25) {
                sprites[isupport].offsetY -= 20;
                sprites[isupport].scrollY -= 20;
            }
            setState(sprites[isupport], 9, 20);
            if (!state.actionTriggered) {
                if (state.player.actionIndex != 3) {
                    // The hit effect in slot +90 plays only when the death came from running out
                    // of volume, not from a triggered action.
                    state.sprites[isupport + 90].setAction(
                        GameUtil.randomFor(3, isupport) + 2, 2);
                } else {
                    state.sprites[isupport + 90].setAction(0, 2);
                }
                if (state.player.actionIndex == 3) {
                    state.sprites[isupport + 90].setPosition(
                        sprites[isupport].offsetX - 10
                        + GameUtil.randomFor(20, isupport),
                        sprites[isupport].offsetY
                        + GameUtil.randomFor(40, isupport));
                } else {
                    state.sprites[isupport + 90].setPosition(
                        sprites[isupport].offsetX - 10,
                        sprites[isupport].offsetY);
                }
                state.sprites[isupport + 90].animTick = 0;
                state.sprites[isupport + 90].dirty = true;
            }
            // Reset to 0 so this sprite waits at least 30 frames (the check at 318) before it
            // respawns.
            state.counters[isupport] = 0;
            // Pairs with the increment at 332 so the live count in counters[17] stays balanced.
            state.counters[17]--;
            sprites[isupport].volume = 0;
            // One drop always spawns. The roll then adds either a back-layer effect or, on 0, a
            // second drop.
            spawnDrops(state.frontLayer, sprites[isupport]);
            if (GameUtil.randomFor(10, isupport) > 0) {
                spawnEffect(state.backLayer, sprites[isupport], 0);
            } else {
                spawnDrops(state.frontLayer, sprites[isupport]);
            }
            state.scrollX++;
            state.battleRound++;
            // rotationY is added to three totals at once.
            state.battleMisses += sprites[isupport].rotationY;
            state.totalScore += sprites[isupport].rotationY;
            state.battleHits += sprites[isupport].rotationY;
            updateActorState(sprites[isupport]);
            if (sprites[isupport].flipX) {
                sprites[isupport].flipX = false;
            }
        }
        // Dodge when the player's aim point comes near the sprite
        if (sprites[isupport].rotationZ != 9 && sprites[isupport].rotationZ != 3
            && !sprites[isupport].locked
            && sprites[isupport].rotationZ != 4
            && sprites[isupport].rotationZ != 8
            && sprites[isupport].rotationZ != 0
            && sprites[isupport].rotationZ != 5
            && sprites[isupport].amplitude != 22
            && sprites[isupport].amplitude != 23
            && !sprites[isupport].flipX
            && sprites[isupport].amplitude != 2
            && sprites[isupport].amplitude != 10
            && sprites[isupport].amplitude != 9
            && sprites[isupport].amplitude != 11 && !sprites[isupport].mirrored
            && GameUtil
                .rectsOverlap(state.player.offsetX - 1
                          + state.player.aimX,
                              state.player.offsetY - 1
                          + state.player.animSpeed,
                              2,
                              2,
                              (sprites[isupport].offsetX
                           + sprites[isupport].boxOffsetX)
                          + (sprites[isupport].width >> 1) - 10,
                              (sprites[isupport].offsetY
                           + sprites[isupport].boxOffsetY)
                          + (sprites[isupport].height >> 1) - 10,
                              sprites[isupport].width + 20,
                              sprites[isupport].height + 20)) {
            // The aim point is a 2×2 box. The sprite box is 20 wider and 20 taller than the sprite
            // and starts at its middle minus 10. For example, x 100, boxOffsetX 0 and width 40
            // give 110 to 170.
            setState(sprites[isupport], 8, 3);
            setCooldown(sprites[isupport], 30);
            if (GameUtil.randomFor(2, isupport) == 0) {
                sprites[isupport].direction = 4;
            } else {
                sprites[isupport].direction = 6;
            }
            updateActorState(sprites[isupport]);
            if (sprites[isupport].flipX) {
                sprites[isupport].flipX = false;
            }
        } else if ((sprites[isupport].amplitude < 25
                    || sprites[isupport].amplitude > 29)
                   && (sprites[isupport].actionIndex != 9
                       && sprites[isupport].actionIndex != 10)
                   && sprites[isupport].angle == 1
                   && (sprites[isupport].volume > 0
                       && !(sprites[isupport].cameraX == 1
                            && isupport == 0
                            && state.stageIndex == 6))) {
            if (state.player.actionIndex != 3) {
                state.sprites[isupport + 90].setAction(
                    GameUtil.randomFor(3, isupport) + 2, 2);
            } else {
                state.sprites[isupport + 90].setAction(0, 2);
            }
            if (state.player.actionIndex == 3) {
                state.sprites[isupport + 90].setPosition(
                    sprites[isupport].offsetX - 10
                    + GameUtil.randomFor(20, isupport),
                    sprites[isupport].offsetY
                    + GameUtil.randomFor(40, isupport));
            } else {
                state.sprites[isupport + 90].setPosition(
                    sprites[isupport].offsetX - 10,
                    sprites[isupport].offsetY);
            }
            state.sprites[isupport + 90].animTick = 0;
            state.sprites[isupport + 90].dirty = true;
            // The hit reaction lasts longer while the sprite is still locked from spawning: 6
            // instead of 2.
            if (sprites[isupport].locked) {
                setState(sprites[isupport], 11, 6);
            } else {
                setState(sprites[isupport], 11, 2);
            }
            updateActorState(sprites[isupport]);
        }
        if (state.sprites[isupport + 76].dirty) {
            state.sprites[isupport + 76].update();
            if (state.sprites[isupport + 76].finished) {
                if (sprites[isupport].offsetX >= 0
                    && sprites[isupport].offsetX <= (640 - sprites[isupport].width)) {
                    // Starts the camera shake handled by updateShake. The bullet spawns only while
                    // the sprite lies fully between 0 and 640.
                    state.cutscene = true;
                    spawnBullet(state.effects,
                                  sprites[isupport], 0);
                }
                state.sprites[isupport + 76].dirty = false;
            }
        }
        if (state.sprites[isupport + 90].dirty) {
            state.sprites[isupport + 90].update();
            if (state.sprites[isupport + 90].finished) {
                state.sprites[isupport + 90].dirty = false;
            }
        }
        if (sprites[isupport].actionIndex == 7
            && sprites[isupport].finished) {
            state.kinds[isupport] = 0;
            if ((sprites[isupport].rotationZ == 4 || sprites[isupport].rotationZ == 8)
                && slotFree != 0) {
                setState(sprites[isupport], 30, 30);
            } else {
                setState(sprites[isupport], 0, 20);
            }
            updateActorState(sprites[isupport]);
        }
        // Patrol bounds are tested on scrollX, not offsetX, and a sprite in state 9 is left alone.
        if (sprites[isupport].cameraX == 3
            && (sprites[isupport].scrollX <= sprites[isupport].patrolMinX
                && sprites[isupport].amplitude != 9)) {
            setState(sprites[isupport], 5, 10);
            sprites[isupport].speed = GameUtil.randomFor(4, isupport) + 1;
            sprites[isupport].direction = 6;
            updateActorState(sprites[isupport]);
        } else if (sprites[isupport].cameraX == 3
                   && (sprites[isupport].scrollX >= sprites[isupport].patrolMaxX
                       && sprites[isupport].amplitude != 9)) {
            setState(sprites[isupport], 4, 10);
            sprites[isupport].speed = GameUtil.randomFor(4, isupport) + 1;
            sprites[isupport].direction = 4;
            updateActorState(sprites[isupport]);
        }
        if (sprites[isupport].mirrored) {
            sprites[isupport].frameBuffer[1]++;
            // mirrored lasts frameBuffer[11] frames, counted in frameBuffer[1].
            if (sprites[isupport].frameBuffer[1] >= sprites[isupport].frameBuffer[11]) {
                sprites[isupport].mirrored = false;
            }
        }
        if ((sprites[isupport].rotationZ == 4 || sprites[isupport].rotationZ == 8)
            && slotFree == 0
            && sprites[isupport].amplitude == 25) {
            sprites[isupport].offsetY -= 24;
            sprites[isupport].scrollY -= 24;
            setState(sprites[isupport], 0, 30);
            updateActorState(sprites[isupport]);
        }
        // kinds is kept only in states 1, 2 and 10 and is cleared anywhere else.
        if (sprites[isupport].amplitude != 1 && sprites[isupport].amplitude != 2
            && sprites[isupport].amplitude != 10
            && state.kinds[isupport] > 0) {
            state.kinds[isupport] = 0;
        }
        // angle is 0 right after a spawn (337), which selects updateStatic over update.
        if (sprites[isupport].angle == 0) {
            sprites[isupport].updateStatic();
        } else {
            sprites[isupport].update();
        }
        // Runs after every move above so this frame's scrollX and scrollY are the ones drawn.
        sprites[isupport].setScreenPosition(
            sprites[isupport].scrollX - state.actors2[0].screenX,
            sprites[isupport].scrollY - state.actors2[0].screenY);
        // Capped at 50 so the counter cannot grow without bound, while the ≥ 30 test at 318 still
        // passes.
        if (state.counters[isupport] < 50) {
            state.counters[isupport]++;
        }
    }

    /**
     * Shakes the camera by jittering actors2[0] on alternating frames while the
     * shake is on; once the tick counter reaches its limit the camera is
     * restored and the shake ends.
     */
    public final void updateShake() {
        // The limit check runs before the cutscene check, so reaching ticks[16] always ends the
        // shake. If ticks[16] is 0 while ticks[6] is 0, this branch runs every frame and no shake
        // ever starts. frameIndex holds the sum of all slideOffset values, and that total is
        // subtracted from screenX here.
        if (state.ticks[6] == state.ticks[16]) {
            state.actors2[0].screenX -= state.actors2[0].frameIndex;
            state.actors2[0].slideOffset = 0;
            state.actors2[0].frameIndex = 0;
            state.ticks[6] = 0;
            state.cutscene = false;
        } else if (state.cutscene) {
            // The sign alternates on even and odd ticks so the jitter swings both ways.
            if ((state.ticks[6] % 2) == 0) {
                state.actors2[0].slideOffset = GameUtil.randomInt(8);
            } else {
                state.actors2[0].slideOffset = -GameUtil.randomInt(8);
            }
            state.actors2[0].frameIndex += state.actors2[0].slideOffset;
            state.ticks[6]++;
        }
    }

    // Places the actor on screen relative to the camera.
    final void syncToCamera(Animation3D actor) {
        actor.setScreenPosition(actor.scrollX - state.actors2[0].screenX,
                                actor.scrollY - state.actors2[0].screenY);
    }

    /**
     * Advances the active projectiles. Outside game mode 2 finished ones are
     * deactivated and moved off screen; a projectile whose frameIndex2 is 0
     * hits the player.
     */
    final void updateBullets(Animation3D[] bullets) {
        int i;

        for (i = 0; i < bullets.length; i++) {
            if (bullets[i].dirty) {
                // In game mode 2, finished bullets stay active and never hit the player.
                if (bullets[i].finished && state.gameMode != 2) {
                    bullets[i].dirty = false;
                    // Parks the inactive bullet off screen.
                    bullets[i].setScreenPosition(-100, -100);
                } else {
                    if (bullets[i].frameIndex2 == 0 && state.gameMode != 2) {
                        state.battleOver = true;
                        state.player.hasShadow = true;

                        state.sprites[73].setAction(0, 0);

                        applyDamage(bullets[i].scaleY,
                                      state.damageTable[8],
                                      1,
                                      state.difficulty > 0 ? 2 : 1);
                    }
                    bullets[i].setScreenPosition(bullets[i].scrollX
                                   - state.actors2[0].screenX,
                                       bullets[i].scrollY
                                   - state.actors2[0].screenY);
                    bullets[i].update();
                }
            }
        }
    }

}
