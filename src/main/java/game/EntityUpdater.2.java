package game;

import unnamed.GameUtil;

public final class EntityUpdater {

    // set when the last sideways step moved left, so the way back moves right
    private boolean steppedLeft = false;
    private GameScreen state;

    // Runs one frame of the behaviour of the enemy at the given index.
    final void updateEnemy(Animation3D[] enemies, int index) {
        if (enemies[index].amplitude == 1) {
            // Only in state 1. Fewer than 10 frames left before frameBuffer[10] gives level 1, 10
            // to 19 gives 2, 20 to 29 gives 3. With limit 30, counter 15 gives level 2.
            if (enemies[index].frameBuffer[0] + 10 > enemies[index].frameBuffer[10])
                state.alertLevels[index] = 1;
            else if ((enemies[index].frameBuffer[0] + 20) > enemies[index].frameBuffer[10])
                state.alertLevels[index] = 2;
            else if ((enemies[index].frameBuffer[0] + 30) > enemies[index].frameBuffer[10])
                state.alertLevels[index] = 3;
        }
        int walkSpeed = 3;
        // rotationZ 0, 1 and 2 walk at 3, 5 and 7. Any other value keeps 3.
        if (enemies[index].rotationZ == 0)
            walkSpeed = 3;
        else if (enemies[index].rotationZ == 1)
            walkSpeed = 5;
        else if (enemies[index].rotationZ == 2)
            walkSpeed = 7;
        // Enemies whose npcData entry is 25 use 3 here instead of 8.
        int attackOdds = 8;
        if (state.npcData[1][index][0] == 25)
            attackOdds = 3;
        // Falls as state.speed rises: speed 2 gives 3.
        int chargeOdds = 5 - state.speed;
        boolean gateOpen = false;
        // The -1 check keeps usedFlags from being indexed with -1. Types 3 and 9 index usedFlags
        // by rotationX without this check, so they rely on a valid index.
        if (enemies[index].rotationX != -1 && state.usedFlags[enemies[index].rotationX] == 0)
            gateOpen = true;
        // The state logic runs only once frameBuffer[0] passes frameBuffer[10]. Until then the
        // counter just climbs.
        if (enemies[index].frameBuffer[0] > enemies[index].frameBuffer[10]) {
            switch (enemies[index].amplitude) {
                case 0:
                    // Types 9 and 3, and 4/8 while their gate is open, go to state 1 on every
                    // pass. With the gate closed, 4/8 do so only on a zero lookup. Other types
                    // attack only while screenX is within 0 to 200.
                    if (((enemies[index].rotationZ == 4 || enemies[index].rotationZ == 8) && gateOpen)
                            || enemies[index].rotationZ == 9 || enemies[index].rotationZ == 3) {
                        if (GameUtil.lookup(chargeOdds, index + 100) == 0) {
                            enemies[index].flipX = true;
                            setState(enemies[index], 1, 30);
                        } else
                            setState(enemies[index], 1, 30);
                    } else if (enemies[index].rotationZ == 4 || enemies[index].rotationZ == 8) {
                        if (GameUtil.lookup(attackOdds, index) == 0) {
                            if (GameUtil.lookup(chargeOdds, index + 100) == 0) {
                                enemies[index].flipX = true;
                                setState(enemies[index], 1, 30);
                            } else
                                setState(enemies[index], 1, 30);
                        }
                    } else if (GameUtil.lookup(attackOdds, index) == 0 && enemies[index].screenX >= 0 && enemies[index].screenX <= 200) {
                        if (enemies[index].rotationZ == 0 || enemies[index].rotationZ == 5 || GameUtil.lookup(chargeOdds, index + 100) != 0) {
                            enemies[index].flipX = true;
                            setState(enemies[index], 1, 30);
                        } else {
                            enemies[index].flipX = true;
                            setState(enemies[index], 1, 30);
                        }
                    } else {
                        int choice;
                        // While mirrored, only choices 0 and 1 are drawn, so the enemy walks and
                        // never retreats.
                        if (enemies[index].mirrored)
                            choice = GameUtil.lookup(2, index);
                        else
                            choice = GameUtil.lookup(3, index);
                        switch (choice) {
                            case 0:
                                setState(enemies[index], 4, 10);
                                enemies[index].moveSpeed = walkSpeed;
                                enemies[index].moveState = 4;
                                break;
                            case 1:
                                setState(enemies[index], 5, 10);
                                enemies[index].moveSpeed = walkSpeed;
                                enemies[index].moveState = 6;
                                break;
                            case 2:
                                // Types 0 and 5 never take the retreat state 8. They walk a random
                                // way instead.
                                if (enemies[index].rotationZ == 0 || enemies[index].rotationZ == 5) {
                                    if (GameUtil.lookup(2, index) == 1) {
                                        setState(enemies[index], 4, 10);
                                        enemies[index].moveSpeed = walkSpeed;
                                        enemies[index].moveState = 4;
                                    } else {
                                        setState(enemies[index], 5, 10);
                                        enemies[index].moveSpeed = walkSpeed;
                                        enemies[index].moveState = 6;
                                    }
                                } else {
                                    setState(enemies[index], 8, 3);
                                    setCooldown(enemies[index], 30);
                                    if (GameUtil.lookup(2, index) == 0)
                                        enemies[index].moveState = 4;
                                    else
                                        enemies[index].moveState = 6;
                                }
                                break;
                        }
                    }
                    break;
                case 1:
                    // flipX marks a shot for this attack. It launches sprite index + 76, facing by
                    // which side of x 100 the enemy is on, and is cleared so the attack fires
                    // once.
                    if (enemies[index].flipX) {
                        setState(enemies[index], 10, 30);
                        state.sprites[index + 76].setAction(((enemies[index].screenX > 100) ? 0 : 1), 2);
                        state.sprites[index + 76].setScreenPos(enemies[index].screenX, enemies[index].screenY);
                        state.sprites[index + 76].dirty = true;
                        enemies[index].flipX = false;
                    } else
                        setState(enemies[index], 2, 5);
                    break;
                case 2:
                    state.alertLevels[index] = 0;
                    // Types 4/8 with the gate open return through state 30 to step back into state
                    // 25. All others idle.
                    if ((enemies[index].rotationZ != 4 && enemies[index].rotationZ != 8) || !gateOpen)
                        setState(enemies[index], 0, 20);
                    else
                        setState(enemies[index], 30, 30);
                    break;
                case 4:
                case 5:
                    // States 4 and 5 allow attacks out to screenX 400, wider than the 200 limit in
                    // state 0.
                    if (GameUtil.lookup(attackOdds, index) == 0 && enemies[index].screenX >= 0 && enemies[index].screenX <= 400) {
                        if (enemies[index].rotationZ == 0 || enemies[index].rotationZ == 5 || GameUtil.lookup(chargeOdds, index + 100) != 0)
                            setState(enemies[index], 1, 30);
                        else {
                            enemies[index].flipX = true;
                            setState(enemies[index], 1, 30);
                        }
                    } else {
                        int choice;
                        if (enemies[index].mirrored)
                            choice = GameUtil.lookup(2, index);
                        else
                            choice = GameUtil.lookup(3, index);
                        switch (choice) {
                            case 0:
                                setState(enemies[index], 4, 10);
                                enemies[index].moveSpeed = walkSpeed;
                                enemies[index].moveState = 4;
                                break;
                            case 1:
                                setState(enemies[index], 5, 10);
                                enemies[index].moveSpeed = walkSpeed;
                                enemies[index].moveState = 6;
                                break;
                            case 2:
                                if (enemies[index].rotationZ == 0 || enemies[index].rotationZ == 5) {
                                    if (GameUtil.lookup(2, index) == 1) {
                                        setState(enemies[index], 4, 10);
                                        enemies[index].moveSpeed = walkSpeed;
                                        enemies[index].moveState = 4;
                                    } else {
                                        setState(enemies[index], 5, 10);
                                        enemies[index].moveSpeed = walkSpeed;
                                        enemies[index].moveState = 6;
                                    }
                                } else {
                                    setState(enemies[index], 8, 3);
                                    setCooldown(enemies[index], 30);
                                    if (GameUtil.lookup(2, index) == 0)
                                        enemies[index].moveState = 4;
                                    else
                                        enemies[index].moveState = 6;
                                }
                                break;
                        }
                    }
                    break;
                // Falls through to case 45 after clearing the alert level.
                case 8:
                    state.alertLevels[index] = 0;
                case 45:
                    setState(enemies[index], 0, 20);
                    break;
                case 9:
                    // State 9 doubles as dead and waiting to respawn. A respawn needs every gate
                    // here: kills (worldX) plus live enemies (counters3[17]) below levelWidth,
                    // fewer than 5 live, this slot's counter at 30 or more, counters3[15] at 20 or
                    // more, and the animSpeed tier met (1 needs counters3[16] of 50 or more, 2
                    // needs 100). With levelWidth 10, 7 kills and 2 live, 9 < 10 allows one more;
                    // then 7 + 3 = 10 blocks it, so live plus killed never passes levelWidth.
                    if (((state.worldX + state.counters3[17]) < state.levelWidth) && state.counters3[17] < 5 &&
                            ((enemies[index].rotationZ != 4 && enemies[index].rotationZ != 8) || gateOpen) &&
                            state.counters3[index] >= 30 && state.counters3[15] >= 20 && (enemies[index].animSpeed == 0 ||
                                    enemies[index].rotationZ == 3 || enemies[index].rotationZ == 9 || (enemies[index].animSpeed == 1 && state.counters3[16] >= 50) ||
                                    (enemies[index].animSpeed == 2 && state.counters3[16] >= 100)) && (GameUtil.lookup(10, index) == 0 || (state.counters3[16] < 150 && ((enemies[index].rotationZ != 3 &&
                                    enemies[index].rotationZ != 9) || (state.usedFlags[enemies[index].rotationX] == 0 &&
                                    ((state.moveDir[2] == 0 && enemies[index].animSpeed == 0) ||
                                            (state.moveDir[2] == 1 && enemies[index].animSpeed != 0))))))) {
                        ++state.counters3[17];
                        state.counters3[15] = 0;
                        enemies[index].reversed = false;
                        enemies[index].visible = false;
                        enemies[index].hasShadow = false;
                        enemies[index].angle = 0;
                        enemies[index].volume = enemies[index].maxSpeed;
                        if (enemies[index].animSpeed != 0 || enemies[index].rotationZ == 3 || enemies[index].rotationZ == 4 || enemies[index].rotationZ == 8 || enemies[index].rotationZ == 9) {
                            enemies[index].screenX = enemies[index].hitboxWidth;
                            enemies[index].screenY = enemies[index].alpha;
                            enemies[index].worldX = enemies[index].hitboxWidth;
                            enemies[index].worldY = enemies[index].alpha;
                        } else {
                            // Plain enemies respawn 200 outside their home x: hitboxWidth 350
                            // gives 550 (state 22), and 100 gives -100 (state 23). Types 3/4/8/9
                            // and animSpeed != 0 respawn exactly at home.
                            if (enemies[index].hitboxWidth >= 320) {
                                enemies[index].screenX = enemies[index].hitboxWidth + 200;
                                enemies[index].worldX = enemies[index].hitboxWidth + 200;
                            } else {
                                enemies[index].screenX = enemies[index].hitboxWidth - 200;
                                enemies[index].worldX = enemies[index].hitboxWidth - 200;
                            }

                            enemies[index].screenY = enemies[index].alpha;
                            enemies[index].worldY = enemies[index].alpha;
                        }

                        if (enemies[index].rotationZ == 9) {
                            // moveDir[1] counts live type 9/3 enemies. Reaching moveDir[0] sets
                            // their flag to 1, and dropping back to 0 on deaths sets it to 3.
                            ++state.moveDir[1];
                            if (state.moveDir[1] == state.moveDir[0])
                                state.usedFlags[enemies[index].rotationX] = 1;
                            setState(enemies[index], 30, -1);
                        } else if (enemies[index].rotationZ == 3) {
                            ++state.moveDir[1];
                            if (state.moveDir[1] == state.moveDir[0])
                                state.usedFlags[enemies[index].rotationX] = 1;
                            setState(enemies[index], 30, -1);
                        } else if (enemies[index].screenX < 0)
                            setState(enemies[index], 23, 5);
                        else if (enemies[index].screenX >= 200)
                            setState(enemies[index], 22, 5);
                        else if ((enemies[index].rotationZ == 4 || enemies[index].rotationZ == 8) && gateOpen) {
                            // Types 4/8 with the gate open start 24 lower in state 25. Every way
                            // out of state 25 (cases 25 and 26/28, the gate-closed reset and
                            // death) takes the 24 back off, and cases 27/29 put it back on.
                            enemies[index].screenY += 24;
                            enemies[index].worldY += 24;
                            setState(enemies[index], 25, 50);
                        } else
                            setState(enemies[index], 0, 5);

                    }
                    break;
                case 10:
                    state.alertLevels[index] = 0;
                    if ((enemies[index].rotationZ == 4 || enemies[index].rotationZ == 8) && gateOpen)
                        setState(enemies[index], 30, 30);
                    else
                        setState(enemies[index], 0, 20);
                    break;
                case 11:
                    setState(enemies[index], 0, 20);
                    break;
                case 22:
                    // Re-arms state 22 with moveState 4 until screenX falls below 200 minus a
                    // lookup offset, then idles.
                    if (enemies[index].screenX >= 200 - GameUtil.lookup(20, index)) {
                        setState(enemies[index], 22, 10);
                        enemies[index].moveSpeed = walkSpeed;
                        enemies[index].moveState = 4;
                    } else
                        setState(enemies[index], 0, 5);
                    break;
                case 23:
                    // Re-arms state 23 with moveState 6 until screenX passes 10 plus a lookup
                    // offset.
                    if (enemies[index].screenX <= GameUtil.lookup(20, index) + 10) {
                        enemies[index].moveSpeed = walkSpeed;
                        enemies[index].moveState = 6;
                        setState(enemies[index], 23, 10);
                    } else
                        setState(enemies[index], 0, 5);
                    break;
                case 25:
                    // Type 3 leaves state 25 only once its flag reaches 2, rising 46.
                    if (enemies[index].rotationZ == 3) {
                        if (state.usedFlags[enemies[index].rotationX] == 2) {
                            enemies[index].screenY -= 46;
                            enemies[index].worldY -= 46;
                            setState(enemies[index], 0, 10);
                        }
                    } else if (GameUtil.lookup(attackOdds, index) == 0) {
                        // Stepping out shifts 24 up, then 53 sideways in case 26/28. Case 30
                        // undoes the 53 toward the side recorded in steppedLeft. The 60 and 180
                        // bounds keep the 53 step on screen.
                        if (GameUtil.lookup(2, index) == 0 && enemies[index].screenX >= 60) {
                            enemies[index].screenY -= 24;
                            enemies[index].worldY -= 24;
                            steppedLeft = true;
                            setState(enemies[index], 26, 8);
                        } else if (enemies[index].screenX <= 180) {
                            enemies[index].screenY -= 24;
                            enemies[index].worldY -= 24;
                            steppedLeft = false;
                            setState(enemies[index], 28, 8);
                        }
                    }
                    break;
                case 26:
                    enemies[index].screenX -= 53;
                    enemies[index].worldX -= 53;
                    setState(enemies[index], 0, 15);
                    break;
                case 27:
                    enemies[index].screenY += 24;
                    enemies[index].worldY += 24;
                    setState(enemies[index], 25, 15);
                    break;
                case 28:
                    enemies[index].screenX += 53;
                    enemies[index].worldX += 53;
                    setState(enemies[index], 0, 15);
                    break;
                case 29:
                    enemies[index].screenY += 24;
                    enemies[index].worldY += 24;
                    setState(enemies[index], 25, 15);
                    break;
                case 30:
                    // Types 9/3 wait for flag value 2, then count selectedIndex through 5 before
                    // idling, which is six more passes.
                    if (enemies[index].rotationZ == 9) {
                        if (state.usedFlags[enemies[index].rotationX] == 2) {
                            if (enemies[index].selectedIndex < 5)
                                enemies[index].selectedIndex++;
                            else {
                                enemies[index].selectedIndex = 0;
                                setState(enemies[index], 0, 5);
                            }
                        }
                    } else if (enemies[index].rotationZ == 3) {
                        if (state.usedFlags[enemies[index].rotationX] == 2) {
                            if (enemies[index].selectedIndex < 5)
                                enemies[index].selectedIndex++;
                            else {
                                enemies[index].selectedIndex = 0;
                                setState(enemies[index], 0, 5);
                            }
                        }
                    } else if ((enemies[index].rotationZ == 4 || enemies[index].rotationZ == 8) && gateOpen && steppedLeft) {
                        // Undoes the earlier 53 step in the opposite direction, then drops 24 back
                        // into state 25 through case 27/29.
                        enemies[index].screenX += 53;
                        enemies[index].worldX += 53;
                        setState(enemies[index], 27, 15);
                    } else if ((enemies[index].rotationZ == 4 || enemies[index].rotationZ == 8) && gateOpen && !steppedLeft) {
                        enemies[index].screenX -= 53;
                        enemies[index].worldX -= 53;
                        setState(enemies[index], 29, 15);
                    } else
                        setState(enemies[index], 0, 30);
                    break;
            }
            // Every setState chosen in the switch is followed by this one applyState.
            applyState(enemies[index]);
        } else
            enemies[index].frameBuffer[0]++;
        // When the shot sprite finishes while the enemy is on screen (0 to 640 - offsetX), a
        // bullet spawns and the cutscene flag is set. Off screen, the sprite just stops.
        if (state.sprites[index + 76].dirty) {
            state.sprites[index + 76].update();
            if (state.sprites[index + 76].finished) {
                if (enemies[index].screenX >= 0 && enemies[index].screenX <= 640 - enemies[index].offsetX) {
                    state.cutscene = true;
                    spawnBullet(state.effects, enemies[index], 0);
                }

                state.sprites[index + 76].dirty = false;
            }
        }
        if (state.sprites[index + 90].dirty) {
            state.sprites[index + 90].update();
            if (state.sprites[index + 90].finished)
                state.sprites[index + 90].dirty = false;
        }
        // volume works as health: maxSpeed at spawn, zero at death. The enemy survives this frame
        // while volume > 0 and either no action is triggered, it is the stage 6 special case, or
        // it is off screen. Otherwise, unless already in state 9, it dies in the else branch.
        if (enemies[index].volume > 0 && (!state.actionTriggered || (enemies[index].cameraX == 1 && index == 0 && state.stage == 6)
                || enemies[index].screenX < -enemies[index].offsetX || enemies[index].screenX > 640) || enemies[index].amplitude == 9) {
            // reversed makes the type 3/9 count drop happen once per death. Spawning clears it
            // again.
            if (enemies[index].amplitude == 9 && enemies[index].finished && !enemies[index].reversed) {
                if (enemies[index].rotationZ == 3 || enemies[index].rotationZ == 9) {
                    --state.moveDir[1];
                    if (state.moveDir[1] == 0)
                        state.usedFlags[enemies[index].rotationX] = 3;
                }
                enemies[index].reversed = true;
            } else {
                if (state.actionTriggered && enemies[index].cameraX == 1 && index == 0 && state.stage == 6 && enemies[index].screenX >= -enemies[index].offsetX && enemies[index].screenX <= 640) {
                    // The stage 6 special enemy loses 500 per frame instead of dying at once. From
                    // maxSpeed 1200 it goes 700, 200, then 0 (clamped), and dies on the next
                    // update.
                    enemies[index].volume -= 500;
                    if (enemies[index].volume < 0)
                        enemies[index].volume = 0;
                    if (enemies[index].flipX)
                        enemies[index].flipX = false;
                }
            }
        } else {
            // A death in state 25 removes the 24 offset before the enemy enters state 9.
            if (enemies[index].amplitude == 25) {
                enemies[index].screenY -= 24;
                enemies[index].worldY -= 24;
            }
            if (!state.actionTriggered) {
                if (state.player.pose != 3)
                    state.sprites[index + 90].setAction(GameUtil.lookup(3, index) + 2, 2);
                else
                    state.sprites[index + 90].setAction(0, 2);
                if (state.player.pose == 3)
                    state.sprites[index + 90].setPosition(enemies[index].screenX - 10 + GameUtil.lookup(20, index), enemies[index].screenY + GameUtil.lookup(40, index));
                else
                    state.sprites[index + 90].setPosition(enemies[index].screenX - 10, enemies[index].screenY);
                state.sprites[index + 90].timer = 0;
                state.sprites[index + 90].dirty = true;
            }

            // Death: state 9, slot counter reset so respawn waits 30 passes, and one fewer live
            // enemy in counters3[17].
            setState(enemies[index], 9, 20);
            state.counters3[index] = 0;
            --state.counters3[17];
            enemies[index].volume = 0;
            // A zero roll spawns drops. Any other roll spawns the effect, on the back layer.
            int roll = GameUtil.lookup(10, index);
            if (roll > 0)
                spawnEffect(state.backLayer, enemies[index], enemies[index].hidden ? 1 : 0);
            else
                spawnDrops(state.frontLayer, enemies[index]);
            state.worldX++;
            state.battleRound++;
            if (enemies[index].hidden)
                state.battleTimer++;
            // rotationY is added to all three totals.
            int score = enemies[index].rotationY;
            state.battleMisses += score;
            state.scrollTotal += score;
            state.battleHits += score;
            applyState(enemies[index]);
            if (enemies[index].flipX)
                enemies[index].flipX = false;
        }

        // Contact test: a 2x2 point at the player's far corner against the enemy box grown by 10
        // on each side and moved by half its size. With screenX 100, baseX 0 and offsetX 40 it
        // spans x 110 to 170. Special types, moving-in, attacking, dead, hit, mirrored or shooting
        // enemies are excluded.
        if (enemies[index].rotationZ != 9 && enemies[index].rotationZ != 3 && enemies[index].rotationZ != 4 && enemies[index].rotationZ != 8 && enemies[index].rotationZ != 0 && enemies[index].rotationZ != 5
                && enemies[index].amplitude != 22 && enemies[index].amplitude != 23 && !enemies[index].flipX && enemies[index].amplitude != 2 && enemies[index].amplitude != 10
                && enemies[index].amplitude != 9 && enemies[index].amplitude != 11 && !enemies[index].mirrored
                && GameUtil.rectsOverlap(state.player.screenX - 1 + state.player.width, state.player.screenY - 1 + state.player.height, 2, 2, enemies[index].screenX + enemies[index].baseX + (enemies[index].offsetX >> 1) - 10, enemies[index].screenY + enemies[index].baseY + (enemies[index].offsetY >> 1) - 10, enemies[index].offsetX + 20, enemies[index].offsetY + 20)) {
            setState(enemies[index], 8, 3);
            setCooldown(enemies[index], 30);
            if (GameUtil.lookup(2, index) == 0)
                enemies[index].moveState = 4;
            else
                enemies[index].moveState = 6;
            applyState(enemies[index]);
            if (enemies[index].flipX)
                enemies[index].flipX = false;
        } else if ((enemies[index].amplitude < 25 || enemies[index].amplitude > 29) && enemies[index].pose != 9 && enemies[index].pose != 10 && enemies[index].angle == 1 && enemies[index].volume > 0 && (enemies[index].cameraX != 1 || index != 0 || state.stage != 6)) {
            if (state.player.pose != 3)
                state.sprites[index + 90].setAction(GameUtil.lookup(3, index) + 2, 2);
            else
                state.sprites[index + 90].setAction(0, 2);
            if (state.player.pose == 3)
                state.sprites[index + 90].setPosition(enemies[index].screenX - 10 + GameUtil.lookup(20, index), enemies[index].screenY + GameUtil.lookup(40, index));
            else
                state.sprites[index + 90].setPosition(enemies[index].screenX - 10, enemies[index].screenY);
            state.sprites[index + 90].timer = 0;
            state.sprites[index + 90].dirty = true;
            setState(enemies[index], 11, 1);
            applyState(enemies[index]);
        }

        // When pose 7 or 23 has finished, the enemy leaves it the same way as state 10.
        if ((enemies[index].pose == 7 || enemies[index].pose == 23) && enemies[index].finished) {
            state.alertLevels[index] = 0;
            if ((enemies[index].rotationZ == 4 || enemies[index].rotationZ == 8) && gateOpen)
                setState(enemies[index], 30, 30);
            else
                setState(enemies[index], 0, 20);
            applyState(enemies[index]);
        }
        // cameraX 3 patrols between minX and maxX: at minX it turns with moveState 6, and at maxX
        // with moveState 4. State 9 is excluded so dead enemies stay put.
        if (enemies[index].cameraX == 3 && enemies[index].worldX <= enemies[index].minX && enemies[index].amplitude != 9) {
            setState(enemies[index], 5, 10);
            enemies[index].moveSpeed = GameUtil.lookup(4, index) + 1;
            enemies[index].moveState = 6;
            applyState(enemies[index]);
        } else if (enemies[index].cameraX == 3 && enemies[index].worldX >= enemies[index].maxX && enemies[index].amplitude != 9) {
            setState(enemies[index], 4, 10);
            enemies[index].moveSpeed = GameUtil.lookup(4, index) + 1;
            enemies[index].moveState = 4;
            applyState(enemies[index]);
        }
        // mirrored expires when frameBuffer[1] reaches frameBuffer[11].
        if (enemies[index].mirrored) {
            enemies[index].frameBuffer[1]++;
            if (enemies[index].frameBuffer[1] >= enemies[index].frameBuffer[11])
                enemies[index].mirrored = false;
        }
        // If the gate closes while an enemy sits in state 25, the 24 offset is undone so it does
        // not stay lowered in state 0.
        if ((enemies[index].rotationZ == 4 || enemies[index].rotationZ == 8) && !gateOpen && enemies[index].amplitude == 25) {
            enemies[index].screenY -= 24;
            enemies[index].worldY -= 24;
            setState(enemies[index], 0, 30);
            applyState(enemies[index]);
        }
        // Alert levels live only in states 1, 2 and 10.
        if (enemies[index].amplitude != 1 && enemies[index].amplitude != 2 && enemies[index].amplitude != 10 && state.alertLevels[index] > 0)
            state.alertLevels[index] = 0;
        if (enemies[index].angle == 0)
            enemies[index].stepAnimation();
        else
            enemies[index].update();
        // Screen position is world position minus the camera actor's offset.
        enemies[index].setScreenPos(enemies[index].worldX - state.actors2[0].screenX, enemies[index].worldY - state.actors2[0].screenY);
        // Capped at 50, which is above the 30 the respawn check needs.
        if (state.counters3[index] < 50)
            ++state.counters3[index];
    }
}
