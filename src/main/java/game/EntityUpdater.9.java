package game;

import unnamed.GameUtil;

public final class EntityUpdater {
    /**
     * spawnX and spawnY are shared by parts 5..8 and hold the offset of whichever part was placed
     * last.
     */
    private int spawnX;
    private int spawnY;
    private int idleTimer = 0;
    /**
     * timers[0] counts dash and sweep legs, timers[1] is the phase (0..2) set from the body's
     * volume, and timers[3] counts armed parts still to fire or be destroyed.
     */
    int[] timers = {0, 0, 0, 0};
    private GameState g;

    /**
     * Per-call update of list[i]. It handles running out of health and the end-of-animation moves
     * into state 14, then moves the sprite and places it on screen.
     */
    final void updateEnemy(Sprite[] list, int i) {
        // Out of health and still in the idle state: start the death sequence
        if (list[i].volume <= 0 && list[i].amplitude == 0) {
            // Kinds 17, 7, 15, 12, 10, 11 and 29 never die here. They go to state 24 with volume
            // 1, then to 14 when that animation finishes.
            if (list[i].kind != 17 && list[i].kind != 7 && list[i].kind != 15 && list[i].kind != 12 && list[i].kind != 10 && list[i].kind != 11
                    && list[i].kind != 29) {
                if (list[i].kind == 6 || list[i].kind == 18) {
                    // Kinds 6 and 18 also leave an effect: an explosion when randomRange(2, i)
                    // returns 0, and sparks otherwise.
                    if (GameUtil.randomRange(2, i) == 0) {
                        spawnEffect(g.explosions, list[i], 1);
                    } else {
                        spawnDefaultEffect(g.sparks, list[i]);
                    }
                }
                setState(list[i], 13, 15);
                // A slotIndex of -1 means the sprite has no slot, and this check keeps it from
                // indexing slotFlags.
                if (list[i].slotIndex != -1) {
                    g.slotFlags[list[i].slotIndex] = 1;
                }
                startAnimation(list[i]);
                if (list[i].kind == 8) {
                    startAnimation(g.pickup);
                }
            } else {
                // These kinds survive with one point of health
                setState(list[i], 24, 15);
                list[i].volume = 1;
                startAnimation(list[i]);
            }
        }
        // This block runs at most once per sprite, since it sets reversed and its condition
        // requires reversed to be false.
        if ((list[i].cameraX == 0 && list[i].variant == 1 || list[i].cameraX == 2 && list[i].variant == 4) && list[i].finished && !list[i].reversed
                && list[i].amplitude == 13) {
            list[i].reversed = true;
            if (list[i].slotIndex != -1) {
                g.slotFlags[list[i].slotIndex] = 1;
            }
            setState(list[i], 14, 15);
            startAnimation(list[i]);
        }
        if (list[i].finished && list[i].amplitude == 24) {
            setState(list[i], 14, 15);
            startAnimation(list[i]);
        }
        if (list[i].angle == 0) {
            list[i].moveByMode();
        } else {
            list[i].step();
        }
        list[i].setScreenPosition(list[i].worldX - g.actors2[0].screenX, list[i].worldY - g.actors2[0].screenY);
    }

    /**
     * Runs one boss slot per call: i 0 is the body, 1..4 are attached parts, and 5..8 are parts
     * that get armed, fire and can be destroyed. list must hold at least 9 sprites, since entries
     * 0 and 5..8 are read whatever i is.
     */
    final void runStateMachine(Sprite[] list, int i) {
        switch (i) {
            case 0:
                // Each state acts only once counters[0] has reached counters[10]. Until then,
                // counters[0] just counts up by one per call.
                if (list[i].counters[0] >= list[i].counters[10]) {
                    switch (list[i].amplitude) {
                        case 50:
                            // On entry the body moves down hidden, 4 per step, until screenY
                            // reaches 45. It then stops and starts the pattern in state 51.
                            list[i].stepY = 4;
                            list[i].moveMode = 8;
                            list[i].visible = false;
                            list[i].hasShadow = false;
                            list[i].angle = 0;
                            list[i].reversed = false;
                            if (list[i].screenY >= 45) {
                                list[i].stepY = 0;
                                setState(list[i], 51, 10);
                                break;
                            }
                            setState(list[i], 50, 2);
                            break;
                        case 51:
                            list[i].stepX = 0;
                            list[i].stepY = 0;
                            // The body holds in state 51, rechecking with a wait of 4, until
                            // timers[3] is back to 0.
                            if (this.timers[3] == 0) {
                                // Phase changes happen once each: timers[1] goes from 0 to 1 at
                                // volume 3000 or less, and from 1 to 2 at 2000 or less. Each
                                // change clears timers[0] and sends the body to state 62.
                                if (list[i].volume <= 3000 && this.timers[1] == 0) {
                                    this.timers[1] = this.timers[1] + 1;
                                    this.timers[0] = 0;
                                    setState(list[i], 62, 10);
                                    break;
                                } else if (list[i].volume <= 2000 && this.timers[1] == 1) {
                                    this.timers[1] = this.timers[1] + 1;
                                    this.timers[0] = 0;
                                    setState(list[i], 62, 10);
                                    break;
                                } else {
                                    int iRand = GameUtil.randomRange(3, i);
                                    // Hard mode always takes option 1, so from here the body only
                                    // ever arms parts.
                                    if (g.hardMode) {
                                        iRand = 1;
                                    }
                                    if (iRand == 0) {
                                        // After the first phase change, the sweep in state 74
                                        // replaces the dash.
                                        if (this.timers[1] > 0) {
                                            setState(list[i], 74, 12);
                                            break;
                                        } else if (GameUtil.randomRange(2, i) == 0) {
                                            list[i].moveMode = 6;
                                            list[i].stepX = -8;
                                            list[i].stepY = 0;
                                            // Setting timers[0] to 1 makes the 54..57 handler
                                            // follow this dash with the sweep in state 75 instead
                                            // of going to state 62.
                                            this.timers[0] = 1;
                                            setState(list[i], 56, 30);
                                            break;
                                        } else {
                                            list[i].moveMode = 6;
                                            list[i].stepX = 8;
                                            list[i].stepY = 0;
                                            this.timers[0] = 1;
                                            setState(list[i], 57, 30);
                                            break;
                                        }
                                    } else if (iRand == 1) {
                                        setState(list[i], 53, 5);
                                        break;
                                    } else if (list[i].screenX < 20) {
                                        list[i].moveMode = 6;
                                        list[i].stepX = 8;
                                        list[i].stepY = 0;
                                    } else if (list[i].screenX > 40) {
                                        list[i].moveMode = 6;
                                        list[i].stepX = -8;
                                        list[i].stepY = 0;
                                    } else {
                                        list[i].stepX = 0;
                                        list[i].stepY = 0;
                                    }
                                    setState(list[i], 51, 2);
                                    break;
                                }
                            } else {
                                setState(list[i], 51, 4);
                                break;
                            }
                        case 52:
                            setState(list[i], 51, 30);
                            break;
                        case 53:
                            setState(list[i], 63, 20);
                            // Arm one or more of the parts in slots 5..8, depending on the phase
                            switch (this.timers[1]) {
                                // Phase 0 arms one of parts 5..8. Phase 1 arms one of 5 or 6 and
                                // one of 7 or 8. Phase 2 arms 5 and 7. timers[3] rises by the
                                // number armed.
                                case 0:
                                    list[GameUtil.randomRange(4, i) + 5].counter = 1;
                                    this.timers[3] = this.timers[3] + 1;
                                    break;
                                case 1:
                                    list[GameUtil.randomRange(2, i) + 5].counter = 1;
                                    // The extra + 2 lands on part 7 or 8 when the draw is 0 or 1.
                                    list[(GameUtil.randomRange(2, i) + 5) + 2].counter = 1;
                                    this.timers[3] = this.timers[3] + 2;
                                    break;
                                case 2:
                                    list[5].counter = 1;
                                    list[7].counter = 1;
                                    this.timers[3] = this.timers[3] + 2;
                                    break;
                            }
                            break;
                        case 54:
                        case 55:
                        case 56:
                        case 57:
                            // In hard mode, ending any move in states 54..57 at volume 3000 or
                            // less ends the game. The return skips advanceFrame and the movement
                            // at the end.
                            if (g.hardMode && list[i].volume <= 3000) {
                                g.gameOver = 1;
                                return;
                            } else if (this.timers[0] > 0) {
                                if (list[i].screenX < 0) {
                                    list[i].stepX = 8;
                                    list[i].stepY = 0;
                                } else {
                                    list[i].stepX = -8;
                                    list[i].stepY = 0;
                                }
                                list[i].moveMode = 6;
                                setState(list[i], 75, 30);
                                break;
                            } else {
                                list[i].stepX = 0;
                                list[i].stepY = 0;
                                setState(list[i], 62, 10);
                                break;
                            }
                        case 59:
                        case 60:
                        case 61:
                            list[i].stepX = 0;
                            list[i].stepY = 0;
                            setState(list[i], 51, 10);
                            break;
                        case 62:
                            // An off-screen body is brought back: left of 0 moves it right, past
                            // 240 moves it left, and above 0 moves it down. States 59..61 then
                            // stop it and return it to 51.
                            if (list[i].screenX < 0) {
                                list[i].moveMode = 6;
                                list[i].stepX = 8;
                                list[i].stepY = 0;
                                setState(list[i], 61, 30);
                                break;
                            } else if (list[i].screenX > 240) {
                                list[i].moveMode = 6;
                                list[i].stepX = -8;
                                list[i].stepY = 0;
                                setState(list[i], 60, 30);
                                break;
                            } else if (list[i].screenY < 0) {
                                list[i].moveMode = 8;
                                list[i].stepX = 0;
                                list[i].stepY = 8;
                                setState(list[i], 59, 30);
                                break;
                            } else if (g.hardMode) {
                                list[i].moveMode = 8;
                                list[i].stepX = 0;
                                list[i].stepY = -8;
                                setState(list[i], 54, 30);
                                break;
                            } else {
                                // idleTimer only holds this draw. The final else is reached only
                                // if the draw falls outside 0..2.
                                this.idleTimer = GameUtil.randomRange(3, i);
                                if (this.idleTimer == 0) {
                                    list[i].moveMode = 8;
                                    list[i].stepX = 0;
                                    list[i].stepY = -8;
                                    setState(list[i], 54, 30);
                                    break;
                                } else if (this.idleTimer == 1) {
                                    list[i].moveMode = 6;
                                    list[i].stepX = -8;
                                    list[i].stepY = 0;
                                    setState(list[i], 56, 30);
                                    break;
                                } else if (this.idleTimer == 2) {
                                    list[i].moveMode = 6;
                                    list[i].stepX = 8;
                                    list[i].stepY = 0;
                                    setState(list[i], 57, 30);
                                    break;
                                } else {
                                    break;
                                }
                            }
                        case 63:
                            setState(list[i], 51, 30);
                            break;
                        case 73:
                            setState(list[i], 51, 30);
                            break;
                        case 74:
                            if (GameUtil.randomRange(2, i) == 1) {
                                list[i].stepX = -8;
                                list[i].stepY = 0;
                            } else {
                                list[i].stepX = 8;
                                list[i].stepY = 0;
                            }
                            list[i].moveMode = 6;
                            setState(list[i], 75, 30);
                            break;
                        case 75:
                            // timers[0] counts sweep legs, each heading toward screenX 30. A dash
                            // leaves it at 1, so two legs run here before the check 3 > 2 stops
                            // the body.
                            if (this.timers[0] > 2) {
                                list[i].stepX = 0;
                                list[i].stepY = 0;
                                this.timers[0] = 0;
                                setState(list[i], 51, 30);
                                break;
                            } else {
                                this.timers[0] = this.timers[0] + 1;
                                list[i].moveMode = 6;
                                // At exactly screenX 30, stepX keeps its previous value.
                                if (list[i].screenX > 30) {
                                    list[i].stepX = -8;
                                    list[i].stepY = 0;
                                } else if (list[i].screenX < 30) {
                                    list[i].stepX = 8;
                                    list[i].stepY = 0;
                                }
                                setState(list[i], 75, 10);
                                break;
                            }
                        case 78:
                            list[i].moveMode = 8;
                            list[i].stepX = 0;
                            list[i].stepY = 2;
                            setState(list[i], 78, 10);
                            break;
                        default:
                            break;
                    }
                    advanceFrame(list[i]);
                    break;
                } else {
                    list[i].counters[0]++;
                    break;
                }
            case 1:
                if (list[i].counters[0] >= list[i].counters[10]) {
                    switch (list[i].amplitude) {
                        case 64:
                            // Parts 1..4 appear once the body's volume drops below their own
                            // threshold: 4000 for part 1, 1000 for part 2, 3000 for part 3 and
                            // 2000 for part 4. After that they stay in state 65.
                            if (list[0].volume < 4000) {
                                list[i].volume = 1;
                                setState(list[i], 65, 9);
                                break;
                            }
                            break;
                        case 65:
                            setState(list[i], 65, 9);
                            break;
                    }
                    advanceFrame(list[i]);
                    break;
                } else {
                    list[i].counters[0]++;
                    break;
                }
            case 2:
                if (list[i].counters[0] >= list[i].counters[10]) {
                    switch (list[i].amplitude) {
                        case 64:
                            if (list[0].volume < 1000) {
                                list[i].volume = 1;
                                setState(list[i], 65, 9);
                                break;
                            }
                            break;
                        case 65:
                            setState(list[i], 65, 9);
                            break;
                    }
                    advanceFrame(list[i]);
                    break;
                } else {
                    list[i].counters[0]++;
                    break;
                }
            case 3:
                if (list[i].counters[0] >= list[i].counters[10]) {
                    switch (list[i].amplitude) {
                        case 64:
                            if (list[0].volume < 3000) {
                                list[i].volume = 1;
                                setState(list[i], 65, 9);
                                break;
                            }
                            break;
                        case 65:
                            setState(list[i], 65, 9);
                            break;
                    }
                    advanceFrame(list[i]);
                    break;
                } else {
                    list[i].counters[0]++;
                    break;
                }
            case 4:
                if (list[i].counters[0] >= list[i].counters[10]) {
                    switch (list[i].amplitude) {
                        case 64:
                            if (list[0].volume < 2000) {
                                list[i].volume = 1;
                                setState(list[i], 65, 9);
                                break;
                            }
                            break;
                        case 65:
                            setState(list[i], 65, 9);
                            break;
                    }
                    advanceFrame(list[i]);
                    break;
                } else {
                    list[i].counters[0]++;
                    break;
                }
            case 5:
                if (list[i].counters[0] >= list[i].counters[10]) {
                    switch (list[i].amplitude) {
                        case 64:
                            // Parts 5..8 wait in state 64 until armed with counter 1. They then
                            // appear at a fixed offset from the body, (68, 50) for this part.
                            if (list[i].counter == 1) {
                                list[i].counter = 0;
                                this.spawnX = 68;
                                this.spawnY = 50;
                                list[i].screenX = list[0].screenX + this.spawnX;
                                list[i].screenY = list[0].screenY + this.spawnY;
                                list[i].worldX = list[0].worldX + this.spawnX;
                                list[i].worldY = list[0].worldY + this.spawnY;
                                list[i].volume = 1;
                                setState(list[i], 65, 20);
                                break;
                            }
                            break;
                        case 65:
                            list[i].volume = 1;
                            // States 65 and 66 move the part out and back by the same amount, and
                            // 76 then shifts it to the spot where it fires in 67. For part 5 that
                            // spot is (68 - 90, 50 + 41) = (-22, 91) from the body's position when
                            // armed.
                            list[i].screenX -= 59;
                            list[i].screenY -= 22;
                            list[i].worldX -= 59;
                            list[i].worldY -= 22;
                            setState(list[i], 66, 10);
                            break;
                        case 66:
                            list[i].screenX += 59;
                            list[i].screenY += 22;
                            list[i].worldX += 59;
                            list[i].worldY += 22;
                            setState(list[i], 76, 8);
                            break;
                        case 67:
                            g.cutscene = true;
                            spawnBullet(g.effects, list[i], 0);
                            // Firing and being destroyed both lower timers[3] by one, matching the
                            // one added when the part was armed.
                            this.timers[3] = this.timers[3] - 1;
                            setState(list[i], 64, 50);
                            break;
                        case 68:
                            // State 68 is entered when the part is destroyed, and it costs the
                            // body 200 volume.
                            list[0].volume -= 200;
                            setState(list[i], 64, 50);
                            this.timers[3] = this.timers[3] - 1;
                            break;
                        case 76:
                            list[i].volume = 1;
                            list[i].screenX -= 90;
                            list[i].screenY += 41;
                            list[i].worldX -= 90;
                            list[i].worldY += 41;
                            setState(list[i], 77, 10);
                            break;
                        case 77:
                            setState(list[i], 67, 3);
                            break;
                    }
                    advanceFrame(list[i]);
                    break;
                } else {
                    list[i].counters[0]++;
                    break;
                }
            case 6:
                if (list[i].counters[0] >= list[i].counters[10]) {
                    switch (list[i].amplitude) {
                        case 64:
                            if (list[i].counter == 1) {
                                list[i].counter = 0;
                                this.spawnX = 1;
                                this.spawnY = 88;
                                list[i].screenX = list[0].screenX - this.spawnX;
                                list[i].screenY = list[0].screenY + this.spawnY;
                                list[i].worldX = list[0].worldX - this.spawnX;
                                list[i].worldY = list[0].worldY + this.spawnY;
                                setState(list[i], 65, 20);
                                break;
                            }
                            break;
                        case 65:
                            list[i].volume = 1;
                            list[i].screenX -= 36;
                            list[i].screenY += 34;
                            list[i].worldX -= 36;
                            list[i].worldY += 34;
                            setState(list[i], 66, 10);
                            break;
                        case 66:
                            list[i].screenX += 36;
                            list[i].screenY -= 34;
                            list[i].worldX += 36;
                            list[i].worldY -= 34;
                            setState(list[i], 76, 8);
                            break;
                        case 67:
                            g.cutscene = true;
                            spawnBullet(g.effects, list[i], 0);
                            this.timers[3] = this.timers[3] - 1;
                            setState(list[i], 64, 50);
                            break;
                        case 68:
                            list[0].volume -= 200;
                            setState(list[i], 64, 50);
                            this.timers[3] = this.timers[3] - 1;
                            break;
                        case 76:
                            list[i].volume = 1;
                            list[i].screenX -= 3;
                            list[i].screenY += 66;
                            list[i].worldX -= 3;
                            list[i].worldY += 66;
                            setState(list[i], 77, 10);
                            break;
                        case 77:
                            setState(list[i], 67, 3);
                            break;
                    }
                    advanceFrame(list[i]);
                    break;
                } else {
                    list[i].counters[0]++;
                    break;
                }
            case 7:
                if (list[i].counters[0] >= list[i].counters[10]) {
                    switch (list[i].amplitude) {
                        case 64:
                            if (list[i].counter == 1) {
                                list[i].counter = 0;
                                this.spawnX = 111;
                                this.spawnY = 50;
                                list[i].screenX = list[0].screenX + this.spawnX;
                                list[i].screenY = list[0].screenY + this.spawnY;
                                list[i].worldX = list[0].worldX + this.spawnX;
                                list[i].worldY = list[0].worldY + this.spawnY;
                                setState(list[i], 65, 20);
                                break;
                            }
                            break;
                        case 65:
                            list[i].volume = 1;
                            list[i].screenX += 5;
                            list[i].screenY -= 23;
                            list[i].worldX += 5;
                            list[i].worldY -= 23;
                            setState(list[i], 66, 15);
                            break;
                        case 66:
                            list[i].screenX -= 5;
                            list[i].screenY += 23;
                            list[i].worldX -= 5;
                            list[i].worldY += 23;
                            setState(list[i], 76, 8);
                            break;
                        case 67:
                            g.cutscene = true;
                            spawnBullet(g.effects, list[i], 0);
                            this.timers[3] = this.timers[3] - 1;
                            setState(list[i], 64, 50);
                            break;
                        case 68:
                            list[0].volume -= 200;
                            setState(list[i], 64, 50);
                            this.timers[3] = this.timers[3] - 1;
                            break;
                        case 76:
                            list[i].volume = 1;
                            list[i].screenX += 31;
                            list[i].screenY += 41;
                            list[i].worldX += 31;
                            list[i].worldY += 41;
                            setState(list[i], 77, 20);
                            break;
                        case 77:
                            setState(list[i], 67, 3);
                            break;
                    }
                    advanceFrame(list[i]);
                    break;
                } else {
                    list[i].counters[0]++;
                    break;
                }
            case 8:
                if (list[i].counters[0] >= list[i].counters[10]) {
                    switch (list[i].amplitude) {
                        case 64:
                            if (list[i].counter == 1) {
                                list[i].counter = 0;
                                this.spawnX = 178;
                                this.spawnY = 88;
                                list[i].screenX = list[0].screenX + this.spawnX;
                                list[i].screenY = list[0].screenY + this.spawnY;
                                list[i].worldX = list[0].worldX + this.spawnX;
                                list[i].worldY = list[0].worldY + this.spawnY;
                                setState(list[i], 65, 20);
                                break;
                            }
                            break;
                        case 65:
                            list[i].volume = 1;
                            // spawnX here is whatever the last part to pass state 64 wrote. That
                            // gives 178 / 3 = 59 if part 8 was placed last. State 66 subtracts the
                            // same expression, so the two cancel only if spawnX has not changed in
                            // between.
                            list[i].screenX += this.spawnX / 3;
                            list[i].screenY += 22;
                            list[i].worldX -= 15;
                            list[i].worldY += 33;
                            setState(list[i], 66, 10);
                            break;
                        case 66:
                            list[i].screenX -= this.spawnX / 3;
                            list[i].screenY -= 22;
                            list[i].worldX += 15;
                            list[i].worldY -= 33;
                            setState(list[i], 76, 8);
                            break;
                        case 67:
                            g.cutscene = true;
                            spawnBullet(g.effects, list[i], 0);
                            this.timers[3] = this.timers[3] - 1;
                            setState(list[i], 64, 50);
                            break;
                        case 68:
                            list[0].volume -= 200;
                            setState(list[i], 64, 50);
                            this.timers[3] = this.timers[3] - 1;
                            break;
                        case 76:
                            list[i].volume = 1;
                            list[i].screenX -= 56;
                            list[i].screenY += 66;
                            list[i].worldX -= 56;
                            list[i].worldY += 66;
                            setState(list[i], 77, 10);
                            break;
                        case 77:
                            setState(list[i], 67, 3);
                            break;
                    }
                    advanceFrame(list[i]);
                    break;
                } else {
                    list[i].counters[0]++;
                    break;
                }
        }
        // In phase 2 a second wave arms parts 6 and 8 once part 5 is in state 66 and part 6 is
        // idle. This check runs on every call, whatever i is.
        if (this.timers[1] == 2 && list[5].amplitude == 66 && list[6].amplitude == 64) {
            list[6].counter = 1;
            list[8].counter = 1;
            this.timers[3] = this.timers[3] + 2;
        }
        // timers[3] counts armed parts that have not yet fired or been destroyed. Once all four of
        // parts 5..8 are idle and unarmed it is forced back to 0, so the body's wait in state 51
        // can end.
        if (list[5].amplitude == 64 && list[6].amplitude == 64 && list[7].amplitude == 64 && list[8].amplitude == 64 && list[5].counter == 0 && list[6].counter == 0 && list[7].counter == 0 && list[8].counter == 0) {
            this.timers[3] = 0;
        }
        // Attached parts 1..4 follow the main body while active
        if (i > 0 && i < 5 && list[i].amplitude == 65) {
            switch (i) {
                case 1:
                    list[i].screenX = list[0].screenX - 8;
                    list[i].screenY = list[0].screenY + 29;
                    list[i].worldX = list[0].worldX - 8;
                    list[i].worldY = list[0].worldY + 29;
                    break;
                case 2:
                    list[i].screenX = list[0].screenX + 34;
                    list[i].screenY = list[0].screenY + 18;
                    list[i].worldX = list[0].worldX + 34;
                    list[i].worldY = list[0].worldY + 18;
                    break;
                case 3:
                    list[i].screenX = list[0].screenX + 140;
                    list[i].screenY = list[0].screenY;
                    list[i].worldX = list[0].worldX + 140;
                    list[i].worldY = list[0].worldY;
                    break;
                case 4:
                    list[i].screenX = list[0].screenX + 185;
                    list[i].screenY = list[0].screenY + 29;
                    list[i].worldX = list[0].worldX + 185;
                    list[i].worldY = list[0].worldY + 29;
                    break;
            }
        }
        // Only a part in state 66 or 77 can reach the else branch, because for any i other than 0
        // the second half of the condition holds in every other state. The body reaches it only
        // while not in state 78, so a defeated body is never defeated again.
        if (list[i].volume > 0 && (!g.actionTriggered || list[i].cameraX == 1 && i == 0 || list[i].screenX < -list[i].offsetX || list[i].screenX > 640)
                || (i != 0 || list[0].amplitude == 78) && list[i].amplitude != 66 && list[i].amplitude != 77) {
            // The body takes damage only while the action is triggered, cameraX is 1 and screenX
            // is between -offsetX and 640. It takes none while it sits finished and unreversed in
            // state 9.
            if ((list[i].amplitude != 9 || !list[i].finished || list[i].reversed) && g.actionTriggered && list[i].cameraX == 1 && i == 0
                    && list[i].screenX >= -list[i].offsetX && list[i].screenX <= 640) {
                // This is integer division, so a maxSpeed of 12 takes 2 per call and any maxSpeed
                // under 5 takes nothing. The result is clamped at 0 below.
                list[i].volume -= list[i].maxSpeed / 5;
                if (list[i].volume < 0) {
                    list[i].volume = 0;
                }
                if (list[i].flipX) {
                    list[i].flipX = false;
                }
            }
        } else {
            // Out of health: a part is destroyed, or the main body is defeated
            if (i > 0) {
                // The destroyed part goes to state 68 and the body to state 73, which returns the
                // body to 51 after its wait.
                setState(list[i], 68, 10);
                setState(list[0], 73, 10);
            } else if (g.hardMode) {
                list[i].volume = 1;
            } else {
                // On defeat the body sinks in state 78, and parts 5..8 are idled and disarmed with
                // timers[3] cleared.
                setState(list[0], 78, 10);
                for (int part = 0; part < 4; part++) {
                    setState(list[part + 5], 64, 10);
                    list[part + 5].counter = 0;
                    this.timers[3] = 0;
                }
            }
            // The hard-mode body is skipped here so that its volume stays at 1.
            if (!g.hardMode || i != 0) {
                list[i].volume = 0;
                advanceFrame(list[i]);
                advanceFrame(list[0]);
            }
        }
        if (list[i].angle == 0) {
            list[i].moveByMode();
        } else {
            list[i].step();
        }
        list[i].setScreenPosition(list[i].worldX - g.actors2[0].screenX, list[i].worldY - g.actors2[0].screenY);
    }

    final void setCommand(int command) {
        g.commands[0] = 0;
        // The byte cast keeps only the low 8 bits, so 300 is stored as 44 and 200 as -56.
        g.commands[10] = (byte) command;
    }

}
