package game;

import unnamed.GameUtil;

public final class ActorLogic {
    private GameState state;

    /**
     * Runs one tick of the AI for an actor of mode 19 or 20: advances its state timer,
     * switches states when the timer runs out, handles its death and respawn, and moves it.
     */
    final void updateSpriteAi(Sprite[] sprites, int index) {
         if (state.counters3[index] < 50) {
            state.counters3[index]++;
         }

         // While in state 1, kinds[index] counts down with the ticks left before frameBuffer[0]
         // passes frameBuffer[10]. With a limit of 30, a count of 25 gives 1, 15 gives 2 and 5
         // gives 3. A count of 0 leaves kinds unchanged.
         if (sprites[index].amplitude == 1) {
            if (sprites[index].frameBuffer[0] + 10 > sprites[index].frameBuffer[10]) {
               (state.kinds)[index] = 1;
            } else if (sprites[index].frameBuffer[0] + 20 > sprites[index].frameBuffer[10]) {
               (state.kinds)[index] = 2;
            } else if (sprites[index].frameBuffer[0] + 30 > sprites[index].frameBuffer[10]) {
               (state.kinds)[index] = 3;
            }
         }

         int waitTime = 100 - (state.difficulty + 1) * 15;
         // A state acts only once its tick count passes its limit. Until then the count just
         // increases.
         if (sprites[index].frameBuffer[0] > sprites[index].frameBuffer[10]) {
            switch(sprites[index].amplitude) {
               case 0:
                  if (sprites[index].mode == 19) {
                     // clearedFlags[rotationX] is shared by actors with the same rotationX. A
                     // mode-19 actor enters state 1 only when that slot is 0. Leaving state 1 sets
                     // the slot to 1, and a dead mode-20 actor waits on that value to respawn.
                     if (GameUtil.roll(25, index) == 0 && (state.clearedFlags)[sprites[index].rotationX] == 0) {
                        setState(sprites[index], 1, 10);
                     }
                     break;
                  }

                  sprites[index].animTimer = 0;
                  setState(sprites[index], 2, 20);
                  break;
               case 1:
                  // Setting the slot to 1 keeps other mode-19 actors on this rotationX out of
                  // state 1. It also lets a dead mode-20 actor respawn at state 9.
                  state.clearedFlags[sprites[index].rotationX] = 1;
                  setState(sprites[index], 2, 3);
                  sprites[index].animTimer = 0;
                  break;
               case 2:
               case 10:
                  (state.clearedFlags)[sprites[index].rotationX] = 0;
                  (state.kinds)[index] = 0;
                  if (sprites[index].mode == 19) {
                     setState(sprites[index], 30, 20);
                     break;
                  }

                  setState(sprites[index], 0, 20);
                   break;
               case 9:
                  // A mode-20 actor respawns at (hitboxWidth, alpha) with volume reset to
                  // maxSpeed, but only after a partner has set the slot to 1.
                  if ((state.clearedFlags)[sprites[index].rotationX] == 1 && sprites[index].mode == 20) {
                     sprites[index].reversed = false;
                     sprites[index].visible = false;
                     sprites[index].hasShadow = false;
                     sprites[index].angle = 0;
                     sprites[index].volume = sprites[index].maxSpeed;
                     sprites[index].screenX = sprites[index].hitboxWidth;
                     sprites[index].screenY = sprites[index].alpha;
                     sprites[index].worldX = sprites[index].hitboxWidth;
                     sprites[index].worldY = sprites[index].alpha;
                     setState(sprites[index], 39, 10);
                  } else if (sprites[index].mode == 19) {
                     sprites[index].reversed = false;
                     sprites[index].angle = 0;
                     sprites[index].volume = 1;
                     sprites[index].visible = false;
                     sprites[index].hasShadow = false;
                     (state.clearedFlags)[sprites[index].rotationX] = -1;
                     setState(sprites[index], 40, 10);
                  }
                   break;
               case 11:
                  setState(sprites[index], 0, 20);
                  break;
               case 30:
                  setState(sprites[index], 44, 5);
                  break;
               case 38:
                  // State 38 ends only with a successful roll and enough counters3[16] ticks: 50
                  // at animSpeed 5, or 200 at animSpeed 6.
                  if ((sprites[index].animSpeed == 5 && state.counters3[16] >= 50 || sprites[index].animSpeed == 6 && state.counters3[16] >= 200) && GameUtil.roll(10, index) == 0) {
                     state.counters3[15] = 0;
                     sprites[index].reversed = false;
                     sprites[index].visible = false;
                     sprites[index].hasShadow = false;
                     sprites[index].angle = 0;
                     sprites[index].volume = sprites[index].maxSpeed;
                     sprites[index].screenX = sprites[index].hitboxWidth;
                     sprites[index].screenY = sprites[index].alpha;
                     sprites[index].worldX = sprites[index].hitboxWidth;
                     sprites[index].worldY = sprites[index].alpha;
                     setState(sprites[index], 39, 3);
                  }
                  break;
               case 39:
                  if (sprites[index].mode == 19) {
                     setState(sprites[index], 0, 10);
                  } else {
                     setState(sprites[index], 0, 10);
                  }
                  break;
               case 40:
                  // State 40 re-enters itself, so an actor there never leaves it in this method.
                  setState(sprites[index], 40, 10);
                  break;
               case 44:
                  setState(sprites[index], 38, waitTime);
                  break;
               default:
                  break;
            }

            updateActorState(sprites[index]);
         } else {
            sprites[index].frameBuffer[0]++;
         }

         // The actor dies when its volume is used up, or when actionTriggered fires while its
         // screenX is between -offsetX and 640. Actor 0 with cameraX 1 on stage 6 is handled by
         // the branch below instead. States 9 and 40 are excluded so a death is processed only
         // once.
         if (sprites[index].amplitude != 40 && sprites[index].amplitude != 40 && (sprites[index].volume <= 0 || state.actionTriggered && (sprites[index].cameraX != 1 || index != 0 || state.stage != 6) && sprites[index].screenX >= -sprites[index].offsetX && sprites[index].screenX <= 640) && sprites[index].amplitude != 9) {
            if (sprites[index].mode == 20) {
               setState(sprites[index], 9, 10);
            } else {
               setState(sprites[index], 9, 5);
            }

            if (sprites[index].mode == 20) {
               (state.clearedFlags)[sprites[index].rotationX] = 0;
            }

            state.counters3[index] = 0;
            sprites[index].volume = 0;
            // Every mode-19 death decrements counters3[17]. It also adds 1 to scrollX and scrollY
            // and 200 to scrollBase, bonusOffset and battleHits.
            if (sprites[index].mode == 19) {
               state.counters3[17]--;
               spawnEffect(state.backLayer, sprites[index], 0);
               state.scrollX++;
               state.scrollY++;
               state.scrollBase += 200;
               state.bonusOffset += 200;
               state.battleHits += 200;
            }

            updateActorState(sprites[index]);
            if (sprites[index].flipX) {
               sprites[index].flipX = false;
            }
         } else if (sprites[index].amplitude == 9 && sprites[index].finished && !sprites[index].reversed) {
            if (sprites[index].mode == 20) {
               (state.clearedFlags)[sprites[index].rotationX] = 0;
            }

            sprites[index].reversed = true;
         } else if (sprites[index].amplitude != 40 && state.actionTriggered && sprites[index].amplitude != 38 && sprites[index].cameraX == 1 && index == 0 && state.stage == 6 && sprites[index].screenX >= -sprites[index].offsetX && sprites[index].screenX <= 640) {
            if (sprites[index].mode == 19) {
               sprites[index].volume -= 100;
            } else if (sprites[index].mode == 20) {
               sprites[index].volume -= 200;
            }

            if (sprites[index].volume < 0) {
               sprites[index].volume = 0;
            }

            if (sprites[index].flipX) {
               sprites[index].flipX = false;
            }
         }

         // With angle 1 and volume left, the actor is put into state 11 for one tick, which then
         // returns it to state 0. States 25–29, 38 and 40 and actionIndex 9 and 10 are exempt.
         if (sprites[index].amplitude != 38 && sprites[index].amplitude != 40) {
            if (sprites[index].amplitude < 25 || sprites[index].amplitude > 29) {
               if (sprites[index].actionIndex != 9 && sprites[index].actionIndex != 10) {
                  if (sprites[index].angle == 1 && sprites[index].volume > 0 && (sprites[index].cameraX != 1 || index != 0 || state.stage != 6)) {
                     setState(sprites[index], 11, 1);
                     updateActorState(sprites[index]);
                  }
               }
            }
         }

         // Reversed is set here before state 9 is entered, so the finished-death branch above is
         // skipped for this death.
         if (sprites[index].mode == 20 && sprites[index].actionIndex == 14 && sprites[index].finished) {
            (state.kinds)[index] = 0;
            sprites[index].reversed = true;
            setState(sprites[index], 9, 1);
            updateActorState(sprites[index]);
            state.cutscene = true;
         }

         // kinds[index] is kept nonzero only in states 1, 2 and 10.
         if (sprites[index].amplitude != 1 && sprites[index].amplitude != 2 && sprites[index].amplitude != 10 && (state.kinds)[index] > 0) {
            (state.kinds)[index] = 0;
         }

         if (sprites[index].angle == 0) {
            sprites[index].moveByMode();
         } else {
            sprites[index].step();
         }

         // Screen position is world position minus the screen position of actors2[0].
         sprites[index].setPosition(sprites[index].worldX - state.actors2[0].screenX, sprites[index].worldY - state.actors2[0].screenY);
      }

    /**
     * Runs one tick of the AI for an actor of mode 21 or 22: advances its state timer,
     * switches states when the timer runs out, handles its death and respawn, and moves it.
     */
    final void updateSpriteAiAlt(Sprite[] sprites, int index) {
         if (state.counters3[index] < 50) {
            state.counters3[index]++;
         }

         if (sprites[index].amplitude == 1) {
            if (sprites[index].frameBuffer[0] + 10 > sprites[index].frameBuffer[10]) {
               (state.kinds)[index] = 1;
            } else if (sprites[index].frameBuffer[0] + 20 > sprites[index].frameBuffer[10]) {
               (state.kinds)[index] = 2;
            } else if (sprites[index].frameBuffer[0] + 30 > sprites[index].frameBuffer[10]) {
               (state.kinds)[index] = 3;
            }
         }

         // Difficulty shortens the state-38 wait by 15 ticks per level. For example, difficulty 0
         // gives 85, 1 gives 70 and 2 gives 55.
         int waitTime = 100 - (state.difficulty + 1) * 15;
         if (sprites[index].frameBuffer[0] > sprites[index].frameBuffer[10]) {
            switch(sprites[index].amplitude) {
               case 44:
                  // Because state 0 runs next on the same tick, a mode-22 actor ends up in state 2
                  // instead of 38. A mode-21 actor ends up in state 1 if its roll succeeds.
                  setState(sprites[index], 38, waitTime);
                  // falls through into state 0
               case 0:
                  if (sprites[index].mode == 21) {
                     if (GameUtil.roll(25, index) == 0 && (state.clearedFlags)[sprites[index].rotationX] == 0) {
                        setState(sprites[index], 1, 10);
                     }
                  } else {
                     sprites[index].animTimer = 0;
                     setState(sprites[index], 2, 32);
                  }
                  break;
               case 1:
                  state.clearedFlags[sprites[index].rotationX] = 1;
                  sprites[index].animTimer = 0;
                  setState(sprites[index], 2, 30);
                   break;
               case 2:
               case 10:
                  (state.clearedFlags)[sprites[index].rotationX] = 0;
                  (state.kinds)[index] = 0;
                  if (sprites[index].mode == 21) {
                     setState(sprites[index], 30, 20);
                     break;
                  }

                  setState(sprites[index], 0, 20);
                   break;
               case 9:
                  if ((state.clearedFlags)[sprites[index].rotationX] == 1 && sprites[index].mode == 22) {
                     sprites[index].reversed = false;
                     sprites[index].visible = false;
                     sprites[index].hasShadow = false;
                     sprites[index].angle = 0;
                     sprites[index].volume = sprites[index].maxSpeed;
                     sprites[index].screenX = sprites[index].hitboxWidth;
                     sprites[index].screenY = sprites[index].alpha;
                     sprites[index].worldX = sprites[index].hitboxWidth;
                     sprites[index].worldY = sprites[index].alpha;
                     setState(sprites[index], 39, -1);
                  } else if (sprites[index].mode == 21) {
                     sprites[index].reversed = false;
                     sprites[index].angle = 0;
                     sprites[index].volume = 1;
                     sprites[index].visible = false;
                     sprites[index].hasShadow = false;
                     (state.clearedFlags)[sprites[index].rotationX] = -1;
                     setState(sprites[index], 40, 10);
                  }
                  break;
               case 11:
                  setState(sprites[index], 0, 20);
                  break;
               case 30:
                  setState(sprites[index], 44, 5);
                  break;
               case 38:
                  // Mode 21/22 leaves state 38 after 30 ticks of counters3[16] at animSpeed 5,
                  // where mode 19/20 needs 50.
                  if ((sprites[index].animSpeed == 5 && state.counters3[16] >= 30 || sprites[index].animSpeed == 6 && state.counters3[16] >= 200) && GameUtil.roll(10, index) == 0) {
                     state.counters3[15] = 0;
                     sprites[index].reversed = false;
                     sprites[index].visible = false;
                     sprites[index].hasShadow = false;
                     sprites[index].angle = 0;
                     sprites[index].volume = sprites[index].maxSpeed;
                     sprites[index].screenX = sprites[index].hitboxWidth;
                     sprites[index].screenY = sprites[index].alpha;
                     sprites[index].worldX = sprites[index].hitboxWidth;
                     sprites[index].worldY = sprites[index].alpha;
                     setState(sprites[index], 39, 3);
                  }
                  break;
               case 39:
                  if (sprites[index].mode == 21) {
                     setState(sprites[index], 0, 10);
                  } else {
                     // After respawning, mode 22 starts in state 2 rather than state 0.
                     setState(sprites[index], 2, 20);
                  }
                  break;
               case 40:
                  setState(sprites[index], 40, 10);
                  break;
               default:
                  break;
            }

            updateActorState(sprites[index]);
         } else {
            sprites[index].frameBuffer[0]++;
         }

         // Unlike updateSpriteAi, an actor in state 38 ignores actionTriggered here. It still dies
         // once volume reaches 0.
         if (sprites[index].amplitude != 40 && (sprites[index].volume <= 0 || state.actionTriggered && sprites[index].amplitude != 38 && (sprites[index].cameraX != 1 || index != 0 || state.stage != 6) && sprites[index].screenX >= -sprites[index].offsetX && sprites[index].screenX <= 640) && sprites[index].amplitude != 9) {
            if (sprites[index].mode == 22) {
               setState(sprites[index], 9, 10);
            } else {
               setState(sprites[index], 9, 5);
            }

            if (sprites[index].mode == 22) {
               (state.clearedFlags)[sprites[index].rotationX] = 0;
            }

            state.counters3[index] = 0;
            sprites[index].volume = 0;
            if (sprites[index].mode == 21) {
               state.counters3[17]--;
               spawnEffect(state.backLayer, sprites[index], 0);
               state.scrollX++;
               state.scrollY++;
               state.scrollBase += 200;
               state.bonusOffset += 200;
               state.battleHits += 200;
            }

            updateActorState(sprites[index]);
            if (sprites[index].flipX) {
               sprites[index].flipX = false;
            }
         } else if (sprites[index].amplitude == 9 && sprites[index].finished && !sprites[index].reversed) {
            if (sprites[index].mode == 22) {
               (state.clearedFlags)[sprites[index].rotationX] = 0;
            }

            sprites[index].reversed = true;
         } else if (sprites[index].amplitude != 40 && state.actionTriggered && sprites[index].cameraX == 1 && index == 0 && state.stage == 6 && sprites[index].screenX >= -sprites[index].offsetX && sprites[index].screenX <= 640) {
            if (sprites[index].mode == 21) {
               sprites[index].volume -= 100;
            }

            if (sprites[index].volume < 0) {
               sprites[index].volume = 0;
            }

            if (sprites[index].flipX) {
               sprites[index].flipX = false;
            }
         }

         if (sprites[index].amplitude != 40 && sprites[index].amplitude != 40 && (sprites[index].amplitude < 25 || sprites[index].amplitude > 29) && sprites[index].actionIndex != 9 && sprites[index].actionIndex != 10 && sprites[index].angle == 1 && sprites[index].volume > 0 && (sprites[index].cameraX != 1 || index != 0 || state.stage != 6)) {
            setState(sprites[index], 11, 1);
            updateActorState(sprites[index]);
         }

         if (sprites[index].mode == 22 && sprites[index].actionIndex == 5 && sprites[index].finished) {
            if (sprites[index].mode == 22) {
               (state.clearedFlags)[sprites[index].rotationX] = 0;
            }

            (state.kinds)[index] = 0;
            sprites[index].reversed = true;
            setState(sprites[index], 9, 1);
            updateActorState(sprites[index]);
            state.cutscene = true;
         }

         // A mode-22 actor still in state 0 at this point goes straight to state 9 with reversed
         // set, so the finished-death branch above never runs for it.
         if (sprites[index].mode == 22 && sprites[index].amplitude == 0) {
            if (sprites[index].mode == 22) {
               (state.clearedFlags)[sprites[index].rotationX] = 0;
            }

            (state.kinds)[index] = 0;
            sprites[index].reversed = true;
            setState(sprites[index], 9, 1);
            updateActorState(sprites[index]);
            state.cutscene = true;
         }

         if (sprites[index].amplitude != 1 && sprites[index].amplitude != 2 && sprites[index].amplitude != 10 && (state.kinds)[index] > 0) {
            (state.kinds)[index] = 0;
         }

         if (sprites[index].angle == 0) {
            sprites[index].moveByMode();
         } else {
            sprites[index].step();
         }

         sprites[index].setPosition(sprites[index].worldX - state.actors2[0].screenX, sprites[index].worldY - state.actors2[0].screenY);
      }

}
