package game;

import unnamed.GameUtil;

/**
 * Per-call state machines keyed on each actor's amplitude. Actor 0 drives the others, and its
 * states decide the followers' positions and the end of the sequence.
 */
public final class EntityUpdater {
    private GameScreen state;
    /**
     * counters[3] drops by one for each bullet spawned in state 67.
     */
    int[] counters = {0, 0, 0, 0};

    /**
     * Only index 0 has a state switch here. Every index still gets the defeat check and
     * repositioning below.
     */
    final void updateNpc(Animation3D[] actors, int index) {
        switch (index) {
            case 0:
                System.out.println("npc[i].bloodNum: " + actors[0].volume);
                System.out.println("npc[i].npcState: " + actors[0].amplitude);
                // Slot 0 counts up each call until it reaches slot 10. Only then does the state
                // switch below run.
                if (actors[index].frameBuffer[0] < actors[index].frameBuffer[10]) {
                    actors[index].frameBuffer[0]++;
                } else {
                    switch (actors[index].amplitude) {
                        case 65:
                            setState(actors[index], 66, 10);
                            break;
                        case 66:
                            setState(actors[index], 66, 8);
                            break;
                        case 68:
                            if (actors[index].screenY < 200) {
                                actors[index].stepY = 16;
                                actors[index].moveMode = 8;
                                setState(actors[index], 68, 1);
                            } else if (actors[0].worldX <= -10 || actors[0].worldX >= 80) {
                                actors[index].stepY = 0;
                                setState(actors[index], 68, 1);
                            } else {
                                actors[index].stepY = 0;
                                state.phase = 9;
                                setCommand(36);
                            }
                            break;
                    }
                    updateActorState(actors[index]);
                }
                break;
        }
        // A defeated actor in 66 or 77 switches to 68 with volume pinned at 0. Actor 0 is
        // refreshed as well, whatever index is.
        if (actors[index].volume <= 0 && (actors[index].amplitude == 66 || actors[index].amplitude == 77)) {
            setState(actors[index], 68, 1);
            actors[index].volume = 0;
            updateActorState(actors[0]);
        } else if (!((actors[index].amplitude == 9 && actors[index].finished && !actors[index].reversed) || actors[index].screenX < (-actors[index].offsetX) || actors[index].screenX > 640)) {
            if (actors[index].volume < 0) {
                actors[index].volume = 0;
            }
            if (actors[index].flipX) {
                actors[index].flipX = false;
            }
        }
        // Order matters: move, clamp, then derive screen position from world position minus
        // actors2[0]'s screen position. For example, world x 100 with actors2[0].screenX 40 draws
        // at x 60.
        actors[index].moveByMode();
        actors[index].clampScreen();
        actors[index].setScreenPosition(actors[index].worldX - state.actors2[0].screenX, actors[index].worldY - state.actors2[0].screenY);
    }

    /**
     * Playback starts through soundPlayer only when musicId differs from GameUtil.musicId. A
     * repeat request only updates the player state with the current volume.
     */
    final void playSound(int musicId) {
        if (GameUtil.musicId != musicId) {
            state.soundPlayer.play(musicId, 1, state.soundVolume);
            return;
        }
        GameUtil.setPlayerState(GameUtil.player, 1, state.soundVolume);
    }

    /**
     * Index selects the role: 0 is the main actor, 1 is the actor whose state 67 fires bullets,
     * and 3, 4 and 5 are attachments placed relative to actors 1 and 0. Index 2 only gets the
     * shared checks.
     */
    final void updateEnemyBehavior(Animation3D[] actors, int index) {
        int moveSpeed;
        moveSpeed = 8;
        // hitCount becomes 1 once, when actor 0's volume drops below a third of maxSpeed in
        // integer division (maxSpeed 100 gives a threshold of 33). From then on every move this
        // call uses speed 16 instead of 8.
        if (actors[0].volume < actors[0].maxSpeed / 3 && actors[0].hitCount == 0) {
            actors[0].hitCount = 1;
        }
        if (actors[0].hitCount > 0) {
            moveSpeed = 16;
        }
        switch (index) {
            case 0:
                if (actors[index].frameBuffer[0] < actors[index].frameBuffer[10]) {
                    actors[index].frameBuffer[0]++;
                } else {
                    switch (actors[index].amplitude) {
                        case 50:
                            actors[index].stepX = moveSpeed;
                            actors[index].moveMode = 6;
                            actors[index].visible = false;
                            actors[index].hasShadow = false;
                            actors[index].angle = 0;
                            actors[index].reversed = false;
                            if (actors[index].screenX < 25) {
                                setState(actors[index], 50, 2);
                            } else {
                                actors[index].stepX = 0;
                                setState(actors[index], 51, 10);
                            }
                            break;
                        case 51:
                            actors[index].stepX = 0;
                            actors[index].stepY = 0;
                            setState(actors[index], 69, 5);
                            break;
                        case 52:
                            // When hitCount is above zero, state 52 repeats in a 2, 3, 1 cycle
                            // before leaving. From 69, hitCount 1 becomes 2 and enters 52; then 52
                            // runs with 2 (becomes 3), then with 3 (becomes 1), then moves on to
                            // 75. With hitCount 0, state 52 goes straight to 75.
                            if (actors[index].hitCount == 2) {
                                setState(actors[index], 52, 10);
                                actors[index].hitCount++;
                                break;
                            } else if (actors[index].hitCount == 3) {
                                setState(actors[index], 52, 10);
                                actors[index].hitCount = 1;
                                break;
                            } else {
                                setState(actors[index], 75, 5);
                                actors[index].stepX = moveSpeed;
                                actors[index].moveMode = 6;
                                break;
                            }
                        case 53:
                            setState(actors[index], 63, 20);
                            break;
                        case 56:
                        case 57:
                            actors[index].stepX = moveSpeed;
                            if (actors[index].screenX < 560) {
                                setState(actors[index], 57, 2);
                                break;
                            } else {
                                actors[index].stepX = 0;
                                setState(actors[index], 81, 10);
                                break;
                            }
                        case 60:
                            actors[index].stepX = -moveSpeed;
                            if (actors[index].screenX > 25) {
                                setState(actors[index], 60, 2);
                                break;
                            } else {
                                actors[index].stepX = 0;
                                setState(actors[index], 80, 10);
                                break;
                            }
                        case 61:
                            actors[index].stepX = moveSpeed;
                            if (actors[index].screenX < 25) {
                                setState(actors[index], 61, 2);
                                break;
                            } else {
                                actors[index].stepX = 0;
                                setState(actors[index], 51, 10);
                                break;
                            }
                        case 62:
                            if (actors[index].screenX <= 25) {
                                setState(actors[index], 61, 2);
                                break;
                            } else {
                                actors[index].stepX = 0;
                                setState(actors[index], 80, 2);
                                break;
                            }
                        case 63:
                            setState(actors[index], 51, 30);
                            break;
                        case 69:
                            // A zero from randomInt sends the actor moving. Otherwise the hitCount
                            // path decides how long 52 lasts.
                            if (GameUtil.randomInt(2, index) == 0) {
                                setState(actors[index], 75, 5);
                                actors[index].stepX = moveSpeed;
                                actors[index].moveMode = 6;
                                break;
                            } else if (actors[index].hitCount == 1) {
                                actors[index].hitCount = 2;
                                setState(actors[index], 52, 10);
                                break;
                            } else {
                                setState(actors[index], 52, 30);
                                break;
                            }
                        case 70:
                            setState(actors[index], 61, 10);
                            break;
                        case 71:
                            if (GameUtil.randomInt(2, index) == 0) {
                                setState(actors[index], 82, 5);
                                actors[index].stepX = -moveSpeed;
                                actors[index].moveMode = 6;
                                break;
                            } else if (actors[index].hitCount == 1) {
                                actors[index].hitCount = 2;
                                setState(actors[index], 83, 10);
                                break;
                            } else {
                                setState(actors[index], 83, 30);
                                break;
                            }
                        case 72:
                            setState(actors[index], 60, 10);
                            break;
                        case 73:
                            setState(actors[index], 51, 30);
                            break;
                        case 75:
                            if (actors[index].screenX <= 500) {
                                setState(actors[index], 75, 10);
                                break;
                            } else {
                                actors[index].stepX = 0;
                                setState(actors[index], 81, 30);
                                break;
                            }
                        // Both 78 and 84 end with the actor stopped and exitFlag set to 1.
                        case 78:
                            actors[index].stepX = 0;
                            actors[index].stepY = 0;
                            state.exitFlag = 1;
                            // fall through
                        case 84:
                            actors[index].stepX = 0;
                            actors[index].stepY = 0;
                            state.exitFlag = 1;
                            break;
                        case 80:
                            actors[index].stepX = 0;
                            actors[index].stepY = 0;
                            setState(actors[index], 71, 5);
                            break;
                        case 81:
                            if (actors[index].screenX >= 25) {
                                setState(actors[index], 60, 2);
                                break;
                            } else {
                                actors[index].stepX = 0;
                                setState(actors[index], 80, 2);
                                break;
                            }
                        case 82:
                            if (actors[index].screenX >= -200) {
                                setState(actors[index], 82, 10);
                                break;
                            } else {
                                actors[index].stepX = 0;
                                setState(actors[index], 62, 30);
                                break;
                            }
                        case 83:
                            // Same 2, 3, 1 repeat cycle as state 52, for the mirrored 83 and 82
                            // path.
                            if (actors[index].hitCount == 2) {
                                setState(actors[index], 83, 10);
                                actors[index].hitCount++;
                                break;
                            } else if (actors[index].hitCount == 3) {
                                setState(actors[index], 83, 10);
                                actors[index].hitCount = 1;
                                break;
                            } else {
                                setState(actors[index], 82, 5);
                                actors[index].stepX = -moveSpeed;
                                actors[index].moveMode = 6;
                                break;
                            }
                        case 85:
                            // stateCounters[1] is shared by states 85 and 86. It allows ten passes
                            // before resetting to 0 and moving on, and it must be back at 0 before
                            // the other state starts counting.
                            state.stateCounters[1] = state.stateCounters[1] + 1;
                            if (state.stateCounters[1] < 10) {
                                setState(actors[index], 85, 7);
                                break;
                            } else {
                                state.stateCounters[1] = 0;
                                setState(actors[index], 51, 7);
                                break;
                            }
                        case 86:
                            state.stateCounters[1] = state.stateCounters[1] + 1;
                            if (state.stateCounters[1] < 10) {
                                setState(actors[index], 86, 7);
                                break;
                            } else {
                                state.stateCounters[1] = 0;
                                setState(actors[index], 80, 7);
                                break;
                            }
                        default:
                            break;
                    }
                    updateActorState(actors[index]);
                }
                break;
            case 1:
                // stateCounters[0] counts up only while actor 1 idles in state 64, phase is not 7,
                // and actor 0 is not in 85 or 86. It stops at 300.
                if (!(state.phase == 7 || actors[0].amplitude == 85 || actors[0].amplitude == 86 || state.stateCounters[0] >= 300 || actors[index].amplitude != 64)) {
                    state.stateCounters[0] = state.stateCounters[0] + 1;
                }
                if (actors[index].frameBuffer[0] < actors[index].frameBuffer[10]) {
                    actors[index].frameBuffer[0]++;
                } else {
                    switch (actors[index].amplitude) {
                        case 64:
                            // While idle in 64, volume and maxSpeed are held at 1.
                            actors[index].volume = 1;
                            actors[index].maxSpeed = 1;
                            // At 300, actor 1 reappears at world (30, 80) and the counter restarts
                            // from zero.
                            if (state.stateCounters[0] >= 300) {
                                actors[index].worldX = 30;
                                actors[index].worldY = 80;
                                setState(actors[index], 65, 10);
                                state.stateCounters[0] = 0;
                                break;
                            }
                            break;
                        case 65:
                            setState(actors[index], 66, 10);
                            break;
                        case 66:
                            setState(actors[index], 66, 8);
                            break;
                        case 67:
                            // Each shot in state 67 takes one from counters[3] and returns the
                            // actor to 64.
                            state.cutscene = true;
                            spawnBullet(state.effects, actors[index], 0);
                            counters[3] = counters[3] - 1;
                            setState(actors[index], 64, 50);
                            break;
                        case 68:
                            if (actors[index].screenY < 200) {
                                actors[index].stepY = 16;
                                actors[index].moveMode = 8;
                                setState(actors[index], 68, 1);
                            } else if (actors[0].worldX <= -10 || actors[0].worldX >= 80 || actors[0].amplitude == 78) {
                                actors[index].stepY = 0;
                                setState(actors[index], 68, 1);
                            } else {
                                actors[index].stepY = 0;
                                state.phase = 7;
                                setCommand(36);
                            }
                            break;
                        case 76:
                            actors[index].volume = actors[index].maxSpeed;
                            // Screen and world coordinates are shifted by the same (-56, +66) so
                            // the two stay in step for state 77. Volume is refilled to maxSpeed
                            // first.
                            actors[index].screenX = actors[index].screenX - 56;
                            actors[index].screenY = actors[index].screenY + 66;
                            actors[index].worldX = actors[index].worldX - 56;
                            actors[index].worldY = actors[index].worldY + 66;
                            setState(actors[index], 77, 10);
                            break;
                        case 77:
                            setState(actors[index], 67, 3);
                            break;
                    }
                    updateActorState(actors[index]);
                }
                break;
            case 3:
                if (actors[index].frameBuffer[0] < actors[index].frameBuffer[10]) {
                    actors[index].frameBuffer[0]++;
                } else {
                    switch (actors[index].amplitude) {
                        case 64:
                            if (actors[1].amplitude == 66) {
                                // Actor 3 follows actor 1: it appears 10 up and to the left of
                                // actor 1 when actor 1 enters 66, and is parked away when actor 1
                                // leaves 66.
                                actors[index].worldX = actors[1].worldX - 10;
                                actors[index].worldY = actors[1].worldY - 10;
                                setState(actors[index], 66, 2);
                                break;
                            } else {
                                break;
                            }
                        case 66:
                            if (actors[1].amplitude == 66) {
                                setState(actors[index], 66, 2);
                                break;
                            } else {
                                actors[index].worldX = -100;
                                actors[index].worldY = -100;
                                setState(actors[index], 64, 2);
                                break;
                            }
                    }
                    updateActorState(actors[index]);
                }
                break;
            case 4:
                if (actors[index].frameBuffer[0] < actors[index].frameBuffer[10]) {
                    actors[index].frameBuffer[0]++;
                } else {
                    switch (actors[index].amplitude) {
                        case 64:
                            // Actor 4 attaches to actor 0 with an offset that depends on whether
                            // actor 0 is in 85 (58, 30) or 86 (141, 30). Actor 5 below uses (90,
                            // 60) and (115, 60).
                            if (actors[0].amplitude == 85) {
                                actors[index].worldX = actors[0].worldX + 58;
                                actors[index].worldY = actors[0].worldY + 30;
                                setState(actors[index], 66, 2);
                                break;
                            } else if (actors[0].amplitude == 86) {
                                actors[index].worldX = actors[0].worldX + 141;
                                actors[index].worldY = actors[0].worldY + 30;
                                setState(actors[index], 66, 2);
                                break;
                            } else {
                                break;
                            }
                        case 66:
                            if (actors[0].amplitude == 85 || actors[0].amplitude == 86) {
                                setState(actors[index], 66, 2);
                                break;
                            } else {
                                // Leaving 85 or 86 parks the follower at (-100, -100) and returns
                                // it to idle 64.
                                actors[index].worldX = -100;
                                actors[index].worldY = -100;
                                setState(actors[index], 64, 2);
                                break;
                            }
                    }
                    updateActorState(actors[index]);
                }
                break;
            case 5:
                if (actors[index].frameBuffer[0] < actors[index].frameBuffer[10]) {
                    actors[index].frameBuffer[0]++;
                } else {
                    switch (actors[index].amplitude) {
                        case 64:
                            if (actors[0].amplitude == 85) {
                                actors[index].worldX = actors[0].worldX + 90;
                                actors[index].worldY = actors[0].worldY + 60;
                                setState(actors[index], 66, 2);
                                break;
                            } else if (actors[0].amplitude == 86) {
                                actors[index].worldX = actors[0].worldX + 115;
                                actors[index].worldY = actors[0].worldY + 60;
                                setState(actors[index], 66, 2);
                                break;
                            } else {
                                break;
                            }
                        case 66:
                            if (actors[0].amplitude == 85 || actors[0].amplitude == 86) {
                                setState(actors[index], 66, 2);
                                break;
                            } else {
                                actors[index].worldX = -100;
                                actors[index].worldY = -100;
                                setState(actors[index], 64, 2);
                                break;
                            }
                    }
                    updateActorState(actors[index]);
                }
                break;
        }
        // The defeat branch runs only when volume is zero or below and either the actor is in
        // state 66 or 77, or it is actor 0 not yet in 78 or 84. Once actor 0 reaches 78 or 84,
        // later calls skip this branch, so its defeat is handled a single time.
        if (actors[index].volume > 0 || !((index == 0 && actors[0].amplitude != 78 && actors[0].amplitude != 84) || actors[index].amplitude == 66 || actors[index].amplitude == 77)) {
            // Volume drains only for actor 0, only while actionTriggered is set and cameraX is 1,
            // and only while it is on screen and not in a finished, non-reversed state 9.
            if (!((actors[index].amplitude == 9 && actors[index].finished && !actors[index].reversed) || index != 0 || !state.actionTriggered || actors[index].cameraX != 1 || index != 0 || actors[index].screenX < (-actors[index].offsetX) || actors[index].screenX > 640)) {
                // The drain is a fifth of maxSpeed in integer division. With maxSpeed 100 that is
                // 20 per call, so a full bar empties in five calls. With maxSpeed below 5 nothing
                // drains.
                actors[index].volume -= actors[index].maxSpeed / 5;
                if (actors[index].volume < 0) {
                    actors[index].volume = 0;
                }
                if (actors[index].flipX) {
                    actors[index].flipX = false;
                }
            }
        } else {
            if (index > 0) {
                setState(actors[index], 68, 1);
            } else if (actors[index].amplitude == 62 || actors[index].amplitude == 51 || actors[index].amplitude == 50 || actors[index].amplitude == 52 || actors[index].amplitude == 61 || actors[index].amplitude == 69 || actors[index].amplitude == 63 || actors[index].amplitude == 70 || actors[index].amplitude == 75) {
                actors[index].stepX = 0;
                setState(actors[0], 78, 50);
            } else {
                actors[index].stepX = 0;
                setState(actors[0], 84, 50);
            }
            actors[index].volume = 0;
            updateActorState(actors[index]);
            updateActorState(actors[0]);
        }
        // A nonzero angle holds the actor in place, only clamping it. A zero angle moves it by
        // mode without clamping.
        if (actors[index].angle == 0) {
            actors[index].moveByMode();
        } else {
            actors[index].clampScreen();
        }
        // Screen position is recomputed from world position each call, relative to actors2[0], so
        // any screen-only change is overwritten here.
        actors[index].setScreenPosition(actors[index].worldX - state.actors2[0].screenX, actors[index].worldY - state.actors2[0].screenY);
    }

}
