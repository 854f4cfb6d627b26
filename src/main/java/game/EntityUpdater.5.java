package game;

import unnamed.GameUtil;

public final class EntityUpdater {
    private int counter = 0;
    private int phase = 0;
    private GameState state;

    /**
     * Per-tick update for the enemy at index. Slot index+76 in state.effects is its attack effect
     * and slot index+90 its hit or death effect. counters[15], [16] and [17] are shared, so an
     * index from 15 to 17 would alias them.
     */
    final void updateEnemy(Animation3D[] actors, int index) {
        // The per-enemy respawn cooldown saturates at 50. Respawn only needs it to be at least 30.
        if (state.counters[index] < 50) {
            state.counters[index]++;
        }
        // Alert level tracks the ticks left: under 10 gives 1, under 20 gives 2, under 30 gives 3.
        // With 30 or more left the old value stays.
        if (actors[index].action == 1) {
            if (actors[index].frameData[0] + 10 > actors[index].frameData[10]) {
                state.alertLevels[index] = 1;
            } else if (actors[index].frameData[0] + 20 > actors[index].frameData[10]) {
                state.alertLevels[index] = 2;
            } else if (actors[index].frameData[0] + 30 > actors[index].frameData[10]) {
                state.alertLevels[index] = 3;
            }
        }
        // frameData[0] counts up to the duration in frameData[10]; the action changes once it runs out
        if (actors[index].frameData[0] > actors[index].frameData[10]) {
            switch (actors[index].action) {
                case 0:
                    // phase is a single field shared by every enemy. Timeouts in action 0
                    // therefore alternate between starting an attack and walking left, across all
                    // enemies.
                    if (phase == 0) {
                        actors[index].attacking = true;
                        setState(actors[index], 1, 34);
                        state.effects[index + 76].setAction(0, 2);
                        actors[index].frameIndex = 0;
                        state.effects[index + 76].frameIndex = 0;
                        state.effects[index + 76].setScreenPosition(actors[index].screenX, actors[index].screenY);
                        state.effects[index + 76].active = true;
                        phase = 1;
                        break;
                    }
                    phase = 0;
                    setState(actors[index], 4, 30);
                    break;
                case 1:
                    setState(actors[index], 2, 3);
                    state.attackTriggered = true;
                    break;
                case 2:
                case 10:
                    state.effects[index + 76].active = false;
                    state.alertLevels[index] = 0;
                    setState(actors[index], 0, 5);
                    break;
                case 4:
                    actors[index].screenX -= 23;
                    actors[index].worldX -= 23;
                    // counter is also shared. A leftward pass pauses at x 150 (0 to 1) and at 80
                    // (1 to 2), then turns right at 30 (to 3).
                    if (actors[index].screenX <= 150 && counter == 0) {
                        counter = 1;
                        setState(actors[index], 0, 13);
                        actors[index].stepCount = 0;
                        break;
                    }
                    if (actors[index].screenX <= 80 && counter == 1) {
                        counter = 2;
                        setState(actors[index], 0, 13);
                        break;
                    }
                    if (actors[index].screenX <= 30) {
                        actors[index].velocityX = 20;
                        actors[index].velocityY = 0;
                        counter = 3;
                        setState(actors[index], 5, 13);
                        actors[index].stepCount = 0;
                        break;
                    }
                    setState(actors[index], 4, 10);
                    break;
                case 5:
                    actors[index].screenX += 23;
                    actors[index].worldX += 23;
                    // Turning back at 120 sets counter to 1, so the next leftward pass skips the
                    // pause at 150 and only pauses at 80.
                    if (actors[index].screenX >= 120 && counter == 3) {
                        counter = 1;
                        actors[index].velocityX = -20;
                        actors[index].velocityY = 0;
                        setState(actors[index], 4, 13);
                        break;
                    }
                    if (actors[index].screenX >= 300) {
                        setState(actors[index], 4, 13);
                        break;
                    }
                    if (actors[index].screenX >= 160) {
                        setState(actors[index], 5, 13);
                        break;
                    }
                    setState(actors[index], 5, 13);
                    break;
                case 9:
                    // respawn a defeated enemy when the spawn limits and cooldowns allow it
                    if (state.spawnBase + state.counters[17] < state.spawnLimit && state.counters[17] < 5 && state.counters[index] >= 30 && state.counters[15] >= 30 && (actors[index].rank
                            == 0 || actors[index].rank == 1 && state.counters[16] >= 50 || actors[index].rank == 2 && state.counters[16] >= 100)
                            && (GameUtil.randomInt(10, index) == 0 || state.counters[16] < 200)) {
                        // Counts this enemy as alive. The death branch below decrements the same
                        // counter.
                        state.counters[17]++;
                        state.counters[15] = 0;
                        actors[index].finished = false;
                        counter = 0;
                        actors[index].knockedBack = false;
                        actors[index].hit = false;
                        actors[index].hurtState = 0;
                        actors[index].health = actors[index].maxHealth;
                        actors[index].screenX = 500;
                        actors[index].screenY = actors[index].spawnY;
                        actors[index].worldX = 500;
                        actors[index].worldY = actors[index].spawnY;
                        setState(actors[index], 4, 13);
                    }
                    break;
                default:
                    break;
            }
            updateActorState(actors[index]);
        } else {
            actors[index].frameData[0]++;
        }
        if (state.effects[index + 76].active) {
            state.effects[index + 76].animate();
        }
        // Death is handled only while x lies between -width and 640 and only once, because action
        // 9 excludes re-entry. An enemy at zero health off screen keeps its current action.
        if (actors[index].health <= 0 && actors[index].screenX >= -actors[index].width && actors[index].screenX <= 640 && actors[index].action != 9) {
            setState(actors[index], 9, 40);
            if (!state.superMode) {
                if (state.level.theme != 3) {
                    state.effects[index + 90].setAction(GameUtil.randomInt(3, index) + 2, 2);
                } else {
                    state.effects[index + 90].setAction(0, 2);
                }
                if (state.level.theme == 3) {
                    state.effects[index + 90].setPosition(actors[index].screenX - 10 + GameUtil.randomInt(20, index), actors[index].screenY + GameUtil.randomInt(40, index));
                } else {
                    state.effects[index + 90].setPosition(actors[index].screenX - 10, actors[index].screenY);
                }
                state.effects[index + 90].frameIndex = 0;
                state.effects[index + 90].active = true;
            }
            state.effects[index + 76].active = false;
            state.counters[index] = 0;
            state.counters[17]--;
            actors[index].health = 0;
            // Any nonzero roll drops an item, and a roll of 0 drops a bonus instead.
            if (GameUtil.randomInt(10, index) > 0) {
                spawnBullet(state.itemActors, actors[index], 0);
            } else {
                spawnExplosion(state.bonusActors, actors[index]);
            }
            state.score += 100;
            state.totalScore += 100;
            state.bonusScore += 100;
            updateActorState(actors[index]);
            if (actors[index].attacking) {
                actors[index].attacking = false;
            }
        } else if (actors[index].action == 9 && actors[index].animationDone && !actors[index].finished) {
            actors[index].finished = true;
        } else if (state.superMode && actors[index].behavior == 1 && index == 0 && state.selectedItem == 6 && actors[index].screenX >= -actors[index].width && actors[index].screenX <= 640) {
            actors[index].health -= 600;
            if (actors[index].health < 0) {
                actors[index].health = 0;
            }
            if (actors[index].attacking) {
                actors[index].attacking = false;
            }
        }
        // This re-arms from frame 0 on every tick that hurtState stays 1.
        if ((actors[index].action < 25 || actors[index].action > 29) && actors[index].sequence != 9 && actors[index].sequence != 10 && actors[index].hurtState == 1 && actors[index].health > 0) {
            if (state.level.theme != 3) {
                state.effects[index + 90].setAction(GameUtil.randomInt(3, index) + 2, 2);
            } else {
                state.effects[index + 90].setAction(0, 2);
            }
            if (state.level.theme == 3) {
                state.effects[index + 90].setPosition(actors[index].screenX - 10 + GameUtil.randomInt(20, index), actors[index].screenY + GameUtil.randomInt(40, index));
            } else {
                state.effects[index + 90].setPosition(actors[index].screenX - 10, actors[index].screenY);
            }
            state.effects[index + 90].frameIndex = 0;
            state.effects[index + 90].active = true;
        }
        if (state.effects[index + 90].active) {
            state.effects[index + 90].animate();
            if (state.effects[index + 90].animationDone) {
                state.effects[index + 90].active = false;
            }
        }
        if ((actors[index].sequence == 7 || actors[index].sequence == 23) && actors[index].animationDone) {
            state.alertLevels[index] = 0;
            setState(actors[index], 0, 20);
            updateActorState(actors[index]);
        }
        // patrolling enemies turn around at the edges of their range
        if (actors[index].behavior == 3 && actors[index].worldX <= actors[index].minX && actors[index].action != 9) {
            setState(actors[index], 5, 10);
            actors[index].stepCount = GameUtil.randomInt(4, index) + 1;
            actors[index].direction = 6;
            updateActorState(actors[index]);
        } else if (actors[index].behavior == 3 && actors[index].worldX >= actors[index].maxX && actors[index].action != 9) {
            setState(actors[index], 4, 10);
            actors[index].stepCount = GameUtil.randomInt(4, index) + 1;
            actors[index].direction = 4;
            updateActorState(actors[index]);
        }
        if (actors[index].action != 1 && actors[index].action != 2 && actors[index].action != 10 && state.alertLevels[index] > 0) {
            state.alertLevels[index] = 0;
        }
        // Hurt enemies only animate and do not move.
        if (actors[index].hurtState == 0) {
            actors[index].updateMovement();
        } else {
            actors[index].animate();
        }
        // The screen position is rebuilt from world position minus viewport 0, so the screenX
        // edits above last only until here. For example, worldX 500 with viewport x 120 gives
        // screenX 380.
        actors[index].setScreenPosition(actors[index].worldX - state.viewports[0].screenX, actors[index].worldY - state.viewports[0].screenY);
    }
}
