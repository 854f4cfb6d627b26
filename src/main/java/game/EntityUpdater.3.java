package game;

import unnamed.GameUtil;

/**
 * Hit tests and action selection that read and write the shared GameState held in state.
 */
public final class EntityUpdater {
    private GameState state;

    /**
     * Tests one target against the player and, on a hit, records targetIndex and spriteIndex in
     * hitList through addEntry. Targets 0 to 3 are rows of spriteGrid. Targets -2 and -3 are
     * frame-table rows of actors2[0], indexed by spriteIndex.
     */
    final void checkTileHits(Animation3D[][] spriteGrid, int[][] hitList, int targetIndex, int spriteIndex)
    {
        // The player is tested as a 2 by 2 box at this position. An actionIndex other than 0, 1, 3
        // or 6 tests nothing and leaves hitList untouched.
        int playerWorldX = state.player.screenX - 1 + state.player.mode;
        int playerWorldY = state.player.screenY - 1 + state.player.animSpeed;

        switch (state.player.actionIndex) {
            case 0:
            case 3:
            case 6:
                switch (targetIndex) {
                    case 0:
                    case 2:
                        // Negative targets never index spriteGrid. In this mode only targets 0 and
                        // 2 are tested, so targets 1 and 3 are reported only while actionIndex is
                        // 1. A grid sprite's box starts at screenX + baseX, screenY + baseY and is
                        // offsetX wide and offsetY tall.
                        if (GameUtil.rectsOverlap(playerWorldX, playerWorldY, 2, 2, spriteGrid[targetIndex][spriteIndex].screenX + spriteGrid[targetIndex][spriteIndex].baseX,
                                spriteGrid[targetIndex][spriteIndex].screenY + spriteGrid[targetIndex][spriteIndex].baseY, spriteGrid[targetIndex][spriteIndex].offsetX, spriteGrid[targetIndex][spriteIndex].offsetY)) {
                            addEntry(hitList, targetIndex, spriteIndex);
                        }
                        break;
                    case -2:
                        // Frame-table rows hold x, y, width and height. x and y are made relative
                        // by subtracting the actor's screen position. Target -2 reads
                        // frameTable[1] and -3 reads frameTable[0].
                        if (GameUtil.rectsOverlap(playerWorldX, playerWorldY, 2, 2, state.actors2[0].frameTable[1][spriteIndex][0] - state.actors2[0].screenX, state.actors2[0].frameTable[1][spriteIndex][1] - state.actors2[0].screenY,
                                state.actors2[0].frameTable[1][spriteIndex][2], state.actors2[0].frameTable[1][spriteIndex][3])) {
                            addEntry(hitList, targetIndex, spriteIndex);
                        }
                        break;
                    case -3:
                        if (GameUtil.rectsOverlap(playerWorldX, playerWorldY, 2, 2, state.actors2[0].frameTable[0][spriteIndex][0] - state.actors2[0].screenX, state.actors2[0].frameTable[0][spriteIndex][1] - state.actors2[0].screenY,
                                state.actors2[0].frameTable[0][spriteIndex][2], state.actors2[0].frameTable[0][spriteIndex][3])) {
                            addEntry(hitList, targetIndex, spriteIndex);
                        }
                        break;
                }
                break;
            case 1:
                // the player's hit box is widened by hitMargin on every side
                int ex;
                int ey;

                switch (targetIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        ex = spriteGrid[targetIndex][spriteIndex].screenX + spriteGrid[targetIndex][spriteIndex].baseX;
                        ey = spriteGrid[targetIndex][spriteIndex].screenY + spriteGrid[targetIndex][spriteIndex].baseY;

                        // With hitMargin 3 the box starts 3 left of and 3 above the player
                        // position and is 3 * 2 + 2 = 8 square, keeping the 2 by 2 box centred.
                        // The last argument is the target's colorTable.
                        if (GameUtil.overlapRect(playerWorldX - state.hitMargin, playerWorldY - state.hitMargin, state.hitMargin * 2 + 2, state.hitMargin * 2 + 2, ex, ey, spriteGrid[targetIndex][spriteIndex].offsetX,
                                spriteGrid[targetIndex][spriteIndex].offsetY, spriteGrid[targetIndex][spriteIndex].colorTable)) {
                            addEntry(hitList, targetIndex, spriteIndex);
                            // On a hit, only grid sprites are marked ended; frame-table hits are
                            // only recorded.
                            spriteGrid[targetIndex][spriteIndex].ended = true;
                        }
                        break;
                    case -2:
                        ex = state.actors2[0].frameTable[1][spriteIndex][0] - state.actors2[0].screenX;
                        ey = state.actors2[0].frameTable[1][spriteIndex][1] - state.actors2[0].screenY;

                        if (GameUtil.overlapRect(playerWorldX - state.hitMargin, playerWorldY - state.hitMargin, state.hitMargin * 2 + 2, state.hitMargin * 2 + 2, ex, ey,
                                state.actors2[0].frameTable[1][spriteIndex][2], state.actors2[0].frameTable[1][spriteIndex][3], state.itemSlots[1][spriteIndex])) {
                            addEntry(hitList, targetIndex, spriteIndex);
                        }
                        break;
                    case -3:
                        ex = state.actors2[0].frameTable[0][spriteIndex][0] - state.actors2[0].screenX;
                        ey = state.actors2[0].frameTable[0][spriteIndex][1] - state.actors2[0].screenY;

                        if (GameUtil.overlapRect(playerWorldX - state.hitMargin, playerWorldY - state.hitMargin, state.hitMargin * 2 + 2, state.hitMargin * 2 + 2, ex, ey,
                                state.actors2[0].frameTable[0][spriteIndex][2], state.actors2[0].frameTable[0][spriteIndex][3], state.itemSlots[0][spriteIndex])) {
                            addEntry(hitList, targetIndex, spriteIndex);
                        }
                        break;
                }
        }
    }

    /**
     * Steps the direction state kept in moveDir, using usedFlags[0] as its phase. rnd seeds any
     * newly drawn direction.
     */
    final void tickDirection(int rnd)
    {
        if ((state.moveDir[0] == state.moveDir[1]) && (state.usedFlags[0] == 0)) {
            state.usedFlags[0] = 1;
        }

        // This is reached only with usedFlags[0] still 0, meaning the equality check above did not
        // fire. At the level's right edge, a direction of 2 paired with 1 is turned into 1, which
        // makes both entries equal.
        if ((state.moveDir[0] == 2) && (state.moveDir[1] == 1) && (state.scrollX + state.counters3[17] == state.levelWidth) && (state.usedFlags[0] == 0)) {
            state.moveDir[0]--;
            state.usedFlags[0] = 1;
        }

        // Phase 1 never outlives a call: whichever check set it, it becomes 2 here. This method
        // leaves 2 unchanged, and only 3 triggers a new draw.
        if (state.usedFlags[0] == 1) {
            state.usedFlags[0] = 2;
        }
        else if (state.usedFlags[0] == 3) {
            state.moveDir[0] = ((byte) (1 + GameUtil.randomSeededPositive(3, rnd)));
            state.moveDir[1] = 0;

            // At levelWidth - 1 or beyond, the drawn direction is overridden with 1.
            if (state.scrollX + state.counters3[17] >= state.levelWidth - 1) {
                state.moveDir[0] = 1;
            }

            // For the values 1 to 3, moveDir[2] is moveDir[0] minus one. Case 42 of chooseAction
            // reads it to pick action base 5, 8 or 11. Any other value leaves moveDir[2] as it
            // was.
            if (state.moveDir[0] == 1) {
                state.moveDir[2] = 0;
            }
            else if (state.moveDir[0] == 2) {
                state.moveDir[2] = 1;
            }
            else if (state.moveDir[0] == 3) {
                state.moveDir[2] = 2;
            }

            // The phase goes back to 0 so the checks at the top run again on the next call.
            state.usedFlags[0] = 0;
        }
    }

    /**
     * Picks the sprite's next action from amplitude, with mode, rotationZ and flags as modifiers.
     * Many branches also stop movement by zeroing moveMode, stepX and stepY.
     */
    final void chooseAction(Animation3D spr)
    {

        int act = 0;

        // act is a base that most cases add a small offset to. act2 adds a further 16 only where a
        // case sums act + act2. Example: mode 0, rotationZ 2, locked, amplitude 4 gives 16 + 2 +
        // 16 = 34. The same sprite with amplitude 6 gives 26, because that case ignores act2.
        if (((spr.mode == 0) && (spr.rotationZ < 5)) || ((spr.mode == 5) && (!spr.loaded))) {
            act += 16;
        }

        int act2 = 0;

        if (spr.locked) {
            act2 += 16;
        }

        // An amplitude with no case leaves the sprite untouched.
        switch (spr.amplitude) {
            case 0:
            case 1:
            case 30:
                // Order matters here. The mode checks take priority over the rotationZ test, and
                // amplitude 1 with mode 27 must be tested before plain mode 27. Every branch then
                // stops movement below.
                if (spr.mode == 19) {
                    spr.setAction(0, 0);
                } else if (spr.mode == 20) {
                    spr.setAction(13, 0);
                } else if (spr.mode == 21) {
                    spr.setAction(1, 0);
                } else if (spr.mode == 22) {
                    spr.setAction(20, 0);
                } else if (spr.mode == 15) {
                    spr.setAction(3, 2);
                } else if (((spr.rotationZ == 3) || (spr.rotationZ == 9)) && (spr.amplitude == 30)) {
                    if (spr.mode == 5) {
                        spr.setAction(36, 0);
                    } else {
                        spr.setAction(19, 0);
                    }
                } else if ((spr.amplitude == 1) && ((spr.mode == 3) || (spr.mode == 30))) {
                    act += 14;
                    spr.setAction(act, 2);
                } else if ((spr.amplitude == 1) && (spr.mode == 27)) {
                    spr.setAction(5, 2);
                } else if (spr.mode == 27) {
                    spr.setAction(9, 2);
                } else if (spr.mode == 16) {
                    spr.setAction(0, 0);
                } else {
                    act += 0;
                    spr.setAction(act + act2, 0);
                }

                spr.moveMode = 0;
                spr.stepX = 0;
                spr.stepY = 0;
                break;
            case 2:
                if (spr.mode == 19) {
                    spr.setAction(12, 0);
                } else if (spr.mode == 20) {
                    spr.setAction(14, 2);
                    // The sprite counts as on screen while its right edge, screenX + offsetX, is
                    // past 0 and screenX is below 640. With offsetX 48, screenX -40 passes and -48
                    // does not. With sceneMode 2 the action still plays but no damage is dealt.
                    if ((spr.screenX > -spr.offsetX) && (spr.screenX < 640) && (state.sceneMode != 2)) {
                        // Every damage call in this method is followed by the same three steps:
                        // battleOver is set, the player gets hasShadow, and sprites[73] is reset
                        // to action 0.
                        applyDamage(100, state.soundIds[8], 0, 0);
                        state.battleOver = true;
                        state.player.hasShadow = true;
                        state.sprites[73].setAction(0, 0);
                    }
                } else if (spr.mode == 21) {
                    spr.setAction(4, 2);
                } else if (spr.mode == 22) {
                    spr.setAction(5, 2);
                    if ((spr.screenX > -spr.offsetX) && (spr.screenX < 640) && (state.sceneMode != 2)) {
                        applyDamage(100, state.soundIds[8], 0, 2);
                        state.battleOver = true;
                        state.player.hasShadow = true;
                        state.sprites[73].setAction(0, 0);
                    }
                } else if (spr.mode == 27) {
                    spr.setAction(6, 2);
                    if ((spr.screenX > -spr.offsetX) && (spr.screenX < 640) && (state.sceneMode != 2)) {
                        applyDamage(100, state.soundIds[8], 0, 1);
                        state.battleOver = true;
                        state.player.hasShadow = true;
                        state.sprites[73].setAction(0, 0);
                    }
                } else {
                    act++;
                    spr.setAction(act + act2, 0);

                    spr.moveMode = 0;
                    spr.stepX = 0;
                    spr.stepY = 0;

                    if ((spr.screenX > -spr.offsetX) && (spr.screenX < 640) && (state.sceneMode != 2)) {
                        // Modes 20, 22 and 27 deal a fixed 100; every other mode deals its own
                        // scaleX. Within case 2, only this branch stops movement.
                        applyDamage(spr.scaleX, state.soundIds[8], 0, 0);
                        state.battleOver = true;
                        state.player.hasShadow = true;
                        state.sprites[73].setAction(0, 0);
                    }
                }
                break;
            case 4:
            case 22:
                if (spr.mode == 27) {
                    spr.setAction(0, 2);
                } else {
                    act += 2;
                    spr.setAction(act + act2, 0);
                }
                break;
            case 5:
            case 23:
                if (spr.mode == 27) {
                    spr.setAction(2, 2);
                } else {
                    act += 3;
                    spr.setAction(act + act2, 0);
                }
                break;
            case 6:
                act += 10;
                spr.setAction(act, 0);
                break;
            case 7:
                act += 10;
                spr.setAction(act, 0);
                break;
            case 29:
                act += 15;
                spr.setAction(act, 2);
                spr.moveMode = 0;
                spr.stepX = 0;
                spr.stepY = 0;
                break;
            case 26:
                act += 12;
                spr.setAction(act, 2);
                spr.moveMode = 0;
                spr.stepX = 0;
                spr.stepY = 0;
                break;
            case 8:
                spr.mirrored = true;

                if ((spr.mode == 3) || (spr.mode == 30)) {
                    act += 8;
                    spr.setAction(act, 0);
                } else {
                    // stepX is set for every mode other than 3 and 30, but the action changes only
                    // for moveMode 4 or 6. For any other moveMode the current action stays.
                    spr.stepX = 12;

                    if (spr.moveMode == 4) {
                        act += 8;
                        spr.setAction(act, 0);
                    } else if (spr.moveMode == 6) {
                        act += 9;
                        spr.setAction(act, 0);
                    }
                }
                break;
            case 33:
                spr.mirrored = true;
                spr.setAction(16, 2);
                break;
            case 36:
                spr.mirrored = true;
                spr.setAction(15, 2);
                break;
            case 38:
                spr.setAction(16, 2);
                break;
            case 9:
                if (spr.mode == 19) {
                    spr.setAction(8, 2);
                } else if (spr.mode == 20) {
                    spr.setAction(15, 2);
                } else if (spr.mode == 21) {
                    spr.setAction(9, 2);
                } else if (spr.mode == 22) {
                    spr.setAction(20, 2);
                } else if (spr.mode == 27) {
                    spr.setAction(8, 2);
                } else if (((spr.visible) || (state.player.actionIndex == 1) || (state.cutscene)) && (spr.mode != 5)) {
                    if ((spr.mode == 3) || (spr.mode == 30)) {
                        // A screenX of exactly 320 picks action 21.
                        if (spr.screenX > 320) {
                            spr.setAction(20, 2);
                        } else {
                            spr.setAction(21, 2);
                        }
                    } else {
                        act += 5;
                        spr.setAction(act, 2);
                    }

                    spr.moveMode = 0;
                    spr.stepX = 0;
                    spr.stepY = 0;
                } else {
                    act += 4;
                    spr.setAction(act, 2);

                    spr.moveMode = 0;
                    spr.stepX = 0;
                    spr.stepY = 0;
                }
                break;
            case 42:
                if (spr.rotationZ == 9) {
                    spr.setAction(1, 2);
                } else if (spr.mode == 15) {
                    // moveDir[3] is redrawn from the sprite's animSpeed and added to a base chosen
                    // by moveDir[2]. For example, moveDir[2] 1 with moveDir[3] 1 gives action 9. A
                    // moveDir[2] outside 0 to 2 sets no action.
                    state.moveDir[3] = ((byte) GameUtil.randomSeededPositive(2, spr.animSpeed));

                    switch (state.moveDir[2]) {
                        case 0:
                            spr.setAction(5 + state.moveDir[3], 2);
                            break;
                        case 1:
                            spr.setAction(8 + state.moveDir[3], 2);
                            break;
                        case 2:
                            spr.setAction(11 + state.moveDir[3], 2);
                    }
                } else {
                    spr.setAction(1, 2);
                }
                break;
            case 43:
                if (spr.rotationZ == 9) {
                    spr.setAction(2, 2);
                } else if (spr.mode == 15) {
                    spr.setAction(2, 2);
                } else {
                    spr.setAction(0, 2);
                }
                break;
            case 44:
                if (spr.rotationZ == 9) {
                    spr.setAction(4, 2);
                } else if (spr.mode == 15) {
                    state.moveDir[3] = ((byte) GameUtil.randomSeededPositive(2, spr.animSpeed));

                    if (state.moveDir[3] == 0) {
                        spr.setAction(1, 2);
                    } else {
                        spr.setAction(4, 2);
                    }
                } else if (spr.mode == 19) {
                    spr.setAction(21, 2);
                } else if (spr.mode == 21) {
                    spr.setAction(22, 2);
                } else {
                    spr.setAction(2, 2);
                }
                break;
            case 45:
                act += 11;
                spr.setAction(act, 0);
                break;
            case 10:
                spr.moveMode = 0;
                spr.stepX = 0;
                spr.stepY = 0;

                if (spr.mode == 5) {
                    // looping is cleared once used, so the next call with amplitude 10 takes act +
                    // 7.
                    if (spr.looping) {
                        if (spr.loaded) {
                            spr.setAction(34, 2);
                        } else {
                            spr.setAction(35, 2);
                        }

                        spr.looping = false;
                    } else {
                        act += 7;
                        spr.setAction(act, 2);
                    }
                } else if ((spr.mode == 3) || (spr.mode == 30)) {
                    // flipY is one-shot in the same way: it is cleared after action 12 is set.
                    if (spr.flipY) {
                        spr.setAction(12, 2);
                        spr.flipY = false;
                    } else {
                        act += 7;
                        spr.setAction(act + act2, 2);
                    }
                } else {
                    act += 7;
                    spr.setAction(act + act2, 2);
                }
                break;
            case 11:
                // The demotion from 2 to 1 runs before any mode check, so modes 19 to 21 are
                // affected too. It must come before the elapsed == 1 test below so that a demoted
                // sprite can take action 4 in this same call. maxSpeed / 2 is integer division:
                // with maxSpeed 7 the limit is 3, so volume must be 2 or less.
                if ((spr.elapsed == 2) && (spr.volume < spr.maxSpeed / 2)) {
                    spr.elapsed = 1;
                }

                if (spr.mode == 19) {
                    spr.setAction(6, 2);
                } else if (spr.mode == 20) {
                    spr.setAction(15, 2);
                } else if (spr.mode == 21) {
                    spr.setAction(7, 2);
                } else {
                    if ((spr.locked)) {
                        // Reaching posY 0 or below releases the lock and plays action 20; until
                        // then, action 22 repeats.
                        if (spr.posY <= 0) {
                            spr.locked = false;
                            spr.setAction(20, 2);
                        } else {
                            spr.setAction(22, 2);
                        }
                    } else if ((spr.elapsed == 1) && (spr.loaded)) {
                        spr.setAction(4, 2);
                        spr.elapsed = 0;
                        spr.loaded = false;
                    } else {
                        act += 6;
                        spr.setAction(act, 2);
                    }

                    spr.moveMode = 0;
                    spr.stepX = 0;
                    spr.stepY = 0;
                }
                break;

            case 13:
                // A cameraX other than 0 or 2 leaves the action unchanged.
                if (spr.cameraX == 0) {
                    act++;
                    spr.setAction(act, 2);
                } else if (spr.cameraX == 2) {
                    act += 4;
                    spr.setAction(act, 2);
                }
                break;
            case 14:
                // A cameraX other than 0 or 2 leaves the action unchanged.
                if (spr.cameraX == 0) {
                    act += 2;
                    spr.setAction(act, 2);
                } else if (spr.cameraX == 2) {
                    act += 5;
                    spr.setAction(act, 2);
                }

                break;
            case 15:
                if (spr.loaded) {
                    spr.setAction(32, 0);
                } else {
                    spr.setAction(33, 0);
                }

                spr.moveMode = 0;
                spr.stepX = 0;
                spr.stepY = 0;
                break;
            case 25:
                act += 10;
                spr.setAction(act, 0);
                spr.moveMode = 0;
                spr.stepX = 0;
                spr.stepY = 0;
                break;
            case 27:
                act += 13;
                spr.setAction(act, 2);
                spr.moveMode = 0;
                spr.stepX = 0;
                spr.stepY = 0;
                break;
            case 28:
                act += 14;
                spr.setAction(act, 2);
                spr.moveMode = 0;
                spr.stepX = 0;
                spr.stepY = 0;
                break;
            case 31:
                act += 15;
                spr.setAction(act, 2);
                spr.moveMode = 0;
                spr.stepX = 0;
                spr.stepY = 0;
                break;
            case 32:
                spr.mirrored = true;
                spr.setAction(9, 2);
                break;
            case 34:
                spr.mirrored = true;
                spr.setAction(18, 2);
                break;
            case 35:
                spr.mirrored = true;
                spr.setAction(8, 2);
                break;
            case 37:
                spr.mirrored = true;
                spr.setAction(17, 2);
                break;
            case 39:
                // Modes other than 19 to 22 set no action.
                if (spr.mode == 19) {
                    spr.setAction(17, 2);
                } else if (spr.mode == 20) {
                    spr.setAction(11, 2);
                } else if (spr.mode == 21) {
                    spr.setAction(19, 2);
                } else if (spr.mode == 22) {
                    spr.setAction(20, 2);
                }
                break;
            case 40:
                spr.setAction(10, 2);
                break;
            case 54:
                if (spr.mode == 28) {
                    spr.setAction(2, 0);
                } else {
                    spr.setAction(0, 0);
                }

                break;
            case 51:
                if (spr.mode == 28) {
                    spr.setAction(0, 0);
                } else {
                    spr.setAction(0, 0);
                }

                break;
            case 52:
                if (spr.mode == 28) {
                    spr.setAction(6, 2);

                    if (state.sceneMode != 2) {
                        applyDamage(300, state.soundIds[8], 0, 2);

                        // Only this case clamps energy after damage: a negative value becomes 0,
                        // or 1 when bonusActive is set.
                        if (state.energy < 0) {
                            state.energy = 0;

                            if (state.bonusActive) {
                                state.energy = 1;
                            }
                        }

                        state.battleOver = true;
                        state.player.hasShadow = true;
                        state.sprites[73].setAction(0, 0);
                    }
                } else {
                    spr.setAction(2, 0);
                }
                break;
            case 50:
                if (spr.mode == 28) {
                    spr.setAction(3, 0);
                } else {
                    spr.setAction(0, 0);
                }
                break;
            case 59:
                if (spr.mode == 28) {
                    spr.setAction(2, 0);
                } else {
                    spr.setAction(0, 0);
                }
                break;
            case 57:
                if (spr.mode == 28) {
                    spr.setAction(2, 0);
                } else {
                    spr.setAction(0, 0);
                }
                break;
            case 55:
                if (spr.mode == 28) {
                    spr.setAction(2, 0);
                } else {
                    spr.setAction(0, 0);
                }
                break;
            case 56:
                if (spr.mode == 28) {
                    spr.setAction(2, 0);
                } else {
                    spr.setAction(0, 0);
                }
                break;
            case 58:
                if (spr.mode == 28) {
                    spr.setAction(2, 0);
                } else {
                    spr.setAction(0, 0);
                }
                break;
            case 61:
                if (spr.mode == 28) {
                    spr.setAction(3, 0);
                } else {
                    spr.setAction(0, 0);
                }
                break;
            case 60:
                if (spr.mode == 28) {
                    spr.setAction(13, 0);
                } else {
                    spr.setAction(0, 0);
                }
                break;
            case 64:
                if (spr.mode == 28) {
                    spr.setAction(39, 0);
                } else if (spr.mode != 30) {
                    spr.setAction(26, 0);
                }
                break;
            case 68:
                if (spr.mode == 28) {
                    spr.setAction(34, 0);
                } else {
                    spr.setAction(25, 2);
                }
                break;
            case 73:
                spr.setAction(3, 0);
                break;
            case 74:
                spr.setAction(7, 2);
                break;
            case 62:
                if (spr.mode == 28) {
                    spr.setAction(0, 0);
                } else {
                    spr.setAction(0, 0);
                }
                break;
            case 63:
                if (spr.mode == 28) {
                    spr.setAction(2, 0);
                } else {
                    spr.setAction(0, 0);
                }
                break;
            case 69:
                if (spr.mode == 28) {
                    spr.setAction(4, 2);
                } else {
                    spr.setAction(0, 0);
                }
                break;
            case 70:
                if (spr.mode == 28) {
                    spr.setAction(5, 0);
                } else {
                    spr.setAction(0, 0);
                }
                break;
            case 71:
                if (spr.mode == 28) {
                    spr.setAction(15, 0);
                } else {
                    spr.setAction(0, 0);
                }
                break;
            case 72:
                if (spr.mode == 28) {
                    spr.setAction(16, 0);
                } else {
                    spr.setAction(0, 0);
                }
                break;
            case 78:
                if (spr.mode == 28) {
                    spr.setAction(10, 0);
                } else {
                    spr.setAction(4, 0);
                }
                break;
            case 80:
                if (spr.mode == 28) {
                    spr.setAction(11, 0);
                } else {
                    spr.setAction(0, 0);
                }
                break;
            case 81:
                if (spr.mode == 28) {
                    spr.setAction(0, 0);
                } else {
                    spr.setAction(11, 0);
                }
                break;
            case 83:
                if (spr.mode == 28) {
                    spr.setAction(17, 2);

                    if (state.sceneMode != 2) {
                        applyDamage(300, state.soundIds[8], 0, 2);
                        state.battleOver = true;
                        state.player.hasShadow = true;
                        state.sprites[73].setAction(0, 0);
                    }
                } else {
                    spr.setAction(2, 0);
                }
                break;
            case 82:
                if (spr.mode == 28) {
                    spr.setAction(38, 0);
                } else {
                    spr.setAction(2, 0);
                }

                // The damage here does not depend on mode 28; both branches above lead to it.
                if (state.sceneMode != 2) {
                    applyDamage(50, state.soundIds[8], 0, 2);
                    state.battleOver = true;
                    state.player.hasShadow = true;
                    state.sprites[73].setAction(0, 0);
                }
                break;
            case 84:
                if (spr.mode == 28) {
                    spr.setAction(23, 0);
                } else {
                    spr.setAction(4, 0);
                }
                break;
            case 85:
                spr.setAction(9, 0);
                break;
            case 86:
                spr.setAction(20, 0);
                break;
            case 75:
                if (spr.mode == 28) {
                    spr.setAction(37, 0);
                } else {
                    spr.setAction(2, 0);
                }

                // As in case 82, damage follows whichever action was set above.
                if (state.sceneMode != 2) {
                    applyDamage(50, state.soundIds[8], 0, 2);
                    state.battleOver = true;
                    state.player.hasShadow = true;
                    state.sprites[73].setAction(0, 0);
                }
                break;
            case 66:
                // After the rotationZ choice, the mode checks call setAction again for modes 28
                // and 13, so for those modes the mode decides.
                switch (spr.rotationZ) {
                    case 5:
                        spr.setAction(28, 0);
                        break;
                    case 6:
                        spr.setAction(32, 0);
                        break;
                    case 7:
                        spr.setAction(35, 0);
                        break;
                    case 8:
                        spr.setAction(38, 0);
                }


                if (spr.mode == 28) {
                    if ((spr.rotationZ == 1) || (spr.rotationZ == 0)) {
                        spr.setAction(32, 0);
                    } else {
                        spr.setAction(29, 0);
                    }
                } else if (spr.mode == 13) {
                    spr.setAction(0, 0);
                }
                break;
            case 65:
                switch (spr.rotationZ) {
                    case 1:
                        spr.setAction(5, 0);
                        break;
                    case 2:
                        spr.setAction(5, 0);
                        break;
                    case 3:
                        spr.setAction(6, 0);
                        break;
                    case 4:
                        spr.setAction(6, 0);
                        break;
                    case 5:
                        spr.setAction(27, 2);
                        break;
                    case 6:
                        spr.setAction(31, 2);
                        break;
                    case 7:
                        spr.setAction(34, 2);
                        break;
                    case 8:
                        spr.setAction(37, 2);
                }

                // For mode 28 this call comes after the rotationZ choice and is the last one made.
                if (spr.mode == 28) {
                    spr.setAction(33, 2);
                }
                break;
            case 76:
                switch (spr.rotationZ) {
                    case 5:
                        spr.setAction(30, 2);
                        break;
                    case 6:
                        spr.setAction(33, 2);
                        break;
                    case 7:
                        spr.setAction(36, 2);
                        break;
                    case 8:
                        spr.setAction(39, 2);
                }

                break;
            case 77:
                switch (spr.rotationZ) {
                    case 5:
                        spr.setAction(21, 0);
                        break;
                    case 6:
                        spr.setAction(22, 0);
                        break;
                    case 7:
                        spr.setAction(23, 0);
                        break;
                    case 8:
                        spr.setAction(24, 0);
                }

                break;
            case 67:
                // Only animSpeed 5 sets an action.
                switch (spr.animSpeed) {
                    case 5:
                        spr.setAction(11, 2);
                        break;
                }
        }
    }
}
