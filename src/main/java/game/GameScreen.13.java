package game;
import unnamed.BaseScreen;
import unnamed.GameText;
import unnamed.GameUtil;
import unnamed.InputListener;
import unnamed.KeyState;
import unnamed.Listener;
import unnamed.Widget;

public final class GameScreen extends BaseScreen implements InputListener, GameText, Listener {

  private static GameView mainGame;

  public static boolean active = false;
  boolean hardMode;
  boolean animated;
  private String playerSaveKey;
  private String missionSaveKey;
  boolean sceneReady;
  BattleScene player;
  SpriteLayer[] actors2;
  public Sprite[] sprites;
  private int saveSlot;
  int battleHits;
  int energy;
  int killCount;
  int animTimer;
  private boolean charging;
  int battleMisses;
  Sprite[][] actors;
  int[] counters2;
  private int blockedTurns;
  int pageIndex;
  private int dialogPhase;
  private int phase;
  int[] ammo;
  int[] choiceStates;
  int[] itemCounts;
  int[] cooldowns;
  private int previousPose;
  private boolean confirmPending;
  public int[] counters3;
  public byte[] moveDir;
  private int[] prevCounters;
  private int fadeTimer;
  private byte lastMenuId;
  private int lastAction;
  public int offsetX;
  public int offsetY;
  private int equippedSlot;
  private int dragStartX;
  private int dragStartY;
  private int menuState;
  private int bestIndex;
  private boolean wasMoving;
  private boolean hasAnchor;
  private boolean active2;
  private int pendingState;
  private EntityUpdater renderer;
  unnamed.Widget[] forms;

  /**
   * Runs once per input poll and is synchronized, so pendingAction and pendingState are never
   * changed by two calls at once. An open prompt (pendingAction > 0) is handled first, and most of
   * its branches return, so the same key press never also reaches the per-state switch. Only
   * pending actions 11, 12, 13, 16 and 17 let the press fall through.
   */
  private synchronized void handleInput() {
    int direction = 0;

    // Any of keys 5, 6 or 7 commits a queued transition: pendingState moves into nextState and is
    // zeroed, so it fires only once. The sound depends on the state being left. Clearing the
    // static active flag stops later presses from committing again until it is set again.
    if(active && (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6) || KeyState.getInstance(0).isKeyDown(7))) {
       if(pendingState > 0) {
          nextState = pendingState;
          pendingState = 0;
          switch(state) {
          case 14:
             renderer.playSound(5);
             break;
          case 18:
             renderer.playSound(5);
             break;
          case 34:
             renderer.playSound(4);
          }

          active = false;
       }
    }

    // State 52 is left out here because its own case below uses keys 5, 6 and 7 to switch the key
    // layer, even while a prompt is pending.
    if(pendingAction > 0 && state != 52) {
       if(KeyState.getInstance(0).isKeyDown(5)) {
          switch(pendingAction) {
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 19:
          case 20:
             pendingAction = 0;
             return;
          case 6:
             // Both save keys are rebuilt from saveSlot before the reset and save calls, so they
             // follow the chosen slot. For example, slot 2 gives "playerQcs42" and "missionQcs42".
             playerSaveKey = new StringBuffer("playerQcs4").append(saveSlot).toString();
             missionSaveKey = new StringBuffer("missionQcs4").append(saveSlot).toString();
             resetState2();
             saveFileFull();
             saveRxData();
             battleState = 0;
             // After saving, this slot's progress entry is zeroed and battleState returns to 0.
             saveProgress[saveSlot] = 0;
             break;
          case 7:
          case 8:
             setMode(43);
             return;
          case 9:
             // The current step counts are kept in prevCounters before both are forced to 1.
             prevCounters[0] = stepCounts[0];
             prevCounters[1] = stepCounts[1];
             stepCounts[0] = 1; stepCounts[1] = 1;
             break;
          case 10:
             prevCounters[0] = stepCounts[0];
             prevCounters[1] = stepCounts[1];
             stepCounts[0] = 1; stepCounts[1] = 1;
             break;
          case 14:
             gold = gold;
             renderer.setCommand(15);
             setMode(19);
             break;
          case 18:
             setMode(43);
             break;
          case 21:
          case 23:
             break;
          default:
             return;
          }

          pendingAction = 0;
          return;
       }

       // Key 7 opens the external page for action 23 and stops the game for action 21. A failure
       // to open the page is ignored, so the prompt stays up. Actions 9, 10 and 15 cannot be
       // dismissed with this key.
       if(KeyState.getInstance(0).isKeyDown(7)) {
          if(pendingAction == 23) {
             try {
                mainGame.midlet.openUrl("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
             } catch (Exception e) {
                ;
             }
          } else if(pendingAction == 21) {
             mainGame.stopped = true;
          } else if(pendingAction != 9 && pendingAction != 10 && pendingAction != 15) {
             pendingAction = 0;
          }
          return;
       }

       // Key 6 dismisses only actions 1 and 21. Any other pending action ignores it.
       if(KeyState.getInstance(0).isKeyDown(6)) {
          if(pendingAction != 1 && pendingAction != 21) {
             return;
          }

          pendingAction = 0;
          return;
       }

       // Each press shows the next tutorial hint and then advances counters2[0], so the counter
       // has to stay below tutorialHints.length.
       if(KeyState.getInstance(0).isKeyDown(14)) {
          if(pendingAction == 15) {
             while(true) {
                forms[pageIndex - 1].getChild("textbox0").setText(tutorialHints[counters2[0]]);
                pageIndex = 1;
                pendingAction = 0;
                counters2[0]++;
                return;
             }
          }

          return;
       }

       // Only these pending actions let input reach the state handling below. Every other pending
       // action swallows the press.
       if(pendingAction != 11 && pendingAction != 12 && pendingAction != 13 && pendingAction != 16 && pendingAction != 17) {
          return;
       }
    }

    switch(state) {
    case 8:
       if(KeyState.getInstance(0).isKeyDown(6)) {
          nextState = 5;
          KeyState.getInstance(0).setLayer(1);
          setMode(33);
       } else if(KeyState.getInstance(0).isKeyDown(7)) {
          nextState = 0;
          KeyState.getInstance(0).setLayer(1);
          setMode(13);
          setMode(33);
       }
       break;
    case 20:
       if(!animated && (battleState != 7 || battleState != 8 || battleState != 9)) {
          if(battleState == 10) {
             if(KeyState.getInstance(0).isKeyDown(14)) {
                pageIndex = 1;
                battleState = 1;
             }
          } else {
             // The special-weapon cooldown climbs by one each pass until it reaches cooldowns[1].
             // Firing at the stateId 4 check resets it to 0.
             if(cooldowns[0] < cooldowns[1]) {
                cooldowns[0]++;
             }

             // The view is re-centred on the locked target, measured from the player's offset
             // position. Example: target screenX 400, player screenX 300 and offsetX 20 give
             // dragStartX = 400 - 319 = 81. With target offsetX 40 and baseX 5, scaleView receives
             // 81 + 20 + 5 = 106.
             if(bestIndex != -1 && active2 && !actors[1][bestIndex].reversed) {
                dragStartX = actors[1][bestIndex].screenX - (player.screenX - 1 + player.offsetX);
                dragStartY = actors[1][bestIndex].screenY - (player.screenY - 1 + player.offsetY);
                scaleView(dragStartX + actors[1][bestIndex].offsetX / 2 + actors[1][bestIndex].baseX, dragStartY + actors[1][bestIndex].offsetY / 2 + actors[1][bestIndex].baseY);
             }

             // Movement is cleared every pass, so the player or the layer moves only on a pass
             // where a direction is applied below.
             wasMoving = false;
             if(player != null) {
                player.moveMode = 0;
                player.nextState = 0;
                player.reversed = false;
             }

             if(actors2[0] != null) {
                actors2[0].moveMode = 0;
             }

             // Timer indices 0 to 3 map to directions -1 to -4. Any other result leaves direction
             // at 0, and lastAction is kept.
             if(KeyState.getInstance(0).findShortestTimer() == 0) {
                direction = -1;
             } else if(KeyState.getInstance(0).findShortestTimer() == 1) {
                direction = -2;
             } else if(KeyState.getInstance(0).findShortestTimer() == 2) {
                direction = -3;
             } else if(KeyState.getInstance(0).findShortestTimer() == 3) {
                direction = -4;
             }

             // A new direction replaces lastAction. If a menu was marked, the fade restarts at 1
             // and the mark is cleared.
             if(direction == -1 || direction == -2 || direction == -3 || direction == -4) {
                lastAction = direction;
                if(lastMenuId != 0) {
                   fadeTimer = 1;
                   lastMenuId = 0;
                }
             }

             if(KeyState.getInstance(0).isKeyDown(6)) {
                setMode(51);
             } else if(KeyState.getInstance(0).isKeyDown(7) && !hardMode && pageIndex == 1) {
                setMode(55);
             }

             // In battleState 2, 4 or 5 there is no movement, firing, shield, purchase, weapon
             // switch or reload.
             if(battleState != 5 && battleState != 2 && battleState != 4) {
                if(bestIndex == -1 || !active2 || actors[1][bestIndex].reversed) {
                   lastMenuId = 0;
                   active2 = false;
                   if(fadeTimer < 10 && lastMenuId == 0) {
                      ++fadeTimer;
                   } else if(lastMenuId != 0) {
                      fadeTimer = 0;
                   }

                   // selectTarget receives 0 to 3 for directions -1 to -4. If an anchor is held,
                   // the target is re-locked instead of moving.
                   if(lastMenuId == 1) {
                      if(lastAction == -1) {
                         selectTarget(0);
                         if(!hasAnchor) {
                            player.reversed = true;
                            // Only one of the player and the background layer moves. When both are
                            // at their vertical limits the player stops. Otherwise the player
                            // moves.
                            if(actors2[0].screenY >= actors2[0].minY && player.screenY <= player.minY) {
                               player.moveMode = 0;
                            } else {
                               player.moveMode = 2;
                            }
                         } else {
                            hasAnchor = false;
                            active2 = true;
                            menuState = 0;
                            scaleView(dragStartX + actors[1][bestIndex].offsetX / 2 + actors[1][bestIndex].baseX, dragStartY + actors[1][bestIndex].offsetY / 2 + actors[1][bestIndex].baseY);
                         }
                      } else if(lastAction == -2) {
                         selectTarget(1);
                         if(!hasAnchor) {
                            player.reversed = true;
                            if(actors2[0].screenY <= 0 && player.screenY == player.minY) {
                               player.moveMode = 0;
                               actors2[0].moveMode = 8;
                            } else {
                               actors2[0].moveMode = 0;
                               player.moveMode = 8;
                            }
                         } else {
                            hasAnchor = false;
                            active2 = true;
                            menuState = 0;
                            scaleView(dragStartX + actors[1][bestIndex].offsetX / 2 + actors[1][bestIndex].baseX, dragStartY + actors[1][bestIndex].offsetY / 2 + actors[1][bestIndex].baseY);
                         }
                      } else if(lastAction == -3) {
                         selectTarget(2);
                         if(!hasAnchor) {
                            player.reversed = true;
                            // The layer is at its left limit (screenX <= 0) or its right limit
                            // (index - 640, so 960 when index is 1600), and the player is on the
                            // matching side of x = 320. In that case the player walks. Otherwise
                            // the layer scrolls.
                            if(actors2[0].screenX <= 0 && player.screenX >= 0 || actors2[0].screenX >= actors2[0].index - 640 && player.screenX >= 320) {
                               player.moveMode = 4;
                               actors2[0].moveMode = 0;
                            } else {
                               actors2[0].moveMode = 4;
                               player.moveMode = 0;
                            }
                         } else {
                            hasAnchor = false;
                            active2 = true;
                            menuState = 0;
                            scaleView(dragStartX + actors[1][bestIndex].offsetX / 2 + actors[1][bestIndex].baseX, dragStartY + actors[1][bestIndex].offsetY / 2 + actors[1][bestIndex].baseY);
                         }
                      } else if(lastAction == -4) {
                         selectTarget(3);
                         if(!hasAnchor) {
                            player.reversed = true;
                            if(actors2[0].screenX <= 0 && player.screenX <= 320 || actors2[0].screenX >= actors2[0].index - 640 && player.screenX <= 640) {
                               player.moveMode = 6;
                               actors2[0].moveMode = 0;
                            } else {
                               actors2[0].moveMode = 6;
                               player.moveMode = 0;
                            }
                         } else {
                            hasAnchor = false;
                            active2 = true;
                            menuState = 0;
                            scaleView(dragStartX + actors[1][bestIndex].offsetX / 2 + actors[1][bestIndex].baseX, dragStartY + actors[1][bestIndex].offsetY / 2 + actors[1][bestIndex].baseY);
                         }
                      }

                      // Setting lastAction to 1, which is outside -1 to -4, means a direction is
                      // applied once. Setting lastMenuId to -1 keeps both branches idle until a
                      // new direction arrives.
                      lastMenuId = -1;
                      fadeTimer = 0;
                      lastAction = 1;
                   } else if(lastMenuId == 0) {
                      if(lastAction == -1) {
                         player.reversed = true;
                         player.moveMode = 2;
                      } else if(lastAction == -2) {
                         player.reversed = true;
                         actors2[0].moveMode = 0;
                         player.moveMode = 8;
                      } else if(lastAction == -3) {
                         player.reversed = true;
                         if(actors2[0].screenX <= 0 && player.screenX >= 0 || actors2[0].screenX >= actors2[0].index - 640 && player.screenX >= 320) {
                            player.moveMode = 4;
                            actors2[0].moveMode = 0;
                         } else {
                            actors2[0].moveMode = 4;
                            player.moveMode = 0;
                         }
                      } else if(lastAction == -4) {
                         player.reversed = true;
                         if(actors2[0].screenX <= 0 && player.screenX <= 320 || actors2[0].screenX >= actors2[0].index - 640 && player.screenX <= 640) {
                            player.moveMode = 6;
                            actors2[0].moveMode = 0;
                         } else {
                            actors2[0].moveMode = 6;
                            player.moveMode = 0;
                         }
                      }

                      lastMenuId = -1;
                      fadeTimer = 0;
                      lastAction = 1;
                   }
                }

                // No firing while a reload is charging. Each shot takes one round from lastState
                // and one from the stock of the weapon type.
                if(KeyState.getInstance(0).isTimerActive() && !charging) {
                   if(player.stateId == 0) {
                      if(player.lastState > 0) {
                         // If the previous shot animation is nearly over (step 1 or 2), it is cut
                         // to animLength - 1, so holding fire repeats faster than a full cycle.
                         if(player.animStep <= 2 && player.animStep > 0) {
                            player.animStep = player.animLength - 1;
                            --player.lastState;
                            --bulletStock;
                            renderer.playSound(1);
                         } else if(player.animStep == 0) {
                            player.animStep = player.animLength;
                            --player.lastState;
                            --bulletStock;
                            renderer.playSound(1);
                         }
                      }
                   } else if(player.stateId == 1) {
                      if(player.lastState > 0 && player.animStep == 0) {
                         player.animStep = player.animLength;
                         --player.lastState;
                         --reserve;
                         renderer.playSound(2);
                      }
                   } else if(player.stateId != 3 && player.stateId != 6) {
                      // This weapon needs a full cooldown instead of rounds, and it only fires
                      // once cooldowns[0] has reached cooldowns[1].
                      if(player.stateId == 4 && player.animStep == 0 && cooldowns[0] >= cooldowns[1]) {
                         cooldowns[0] = 0;
                         player.animStep = player.animLength;
                         // The dirty flag keeps the effect from restarting while it is still
                         // playing.
                         if(!sprites[4].dirty) {
                            sprites[4].setAction(1, 0);
                            sprites[4].dirty = true;
                         }

                         renderer.playSound(0);
                      }
                   } else if(KeyState.getInstance(0).isKeyDown(5) && player.lastState > 0 && player.animStep == 0) {
                      player.animStep = player.animLength;
                      --player.lastState;
                      renderer.playSound(3);
                   }
                }

                // While key 21 is down, the shield, purchase, switch and reload keys are all
                // ignored.
                if(!KeyState.getInstance(0).isKeyDown(21)) {
                   if(KeyState.getInstance(0).isKeyDown(14)) {
                      // Without item 8, the message goes on page 2 and battleState becomes 10. Key
                      // 14 then returns to battleState 1 and page 1.
                      if(itemCounts[8] <= 0 && battleState == 1) {
                         pageIndex = 2;
                         battleState = 10;
                         forms[pageIndex - 1].getChild("textbox0").setText("请先装备盾牌。");
                      } else if(player.stateId == 5) {
                         renderer.setMode(previousPose);
                         player.setScreenPosition(320, 230);
                         player.sceneReady = true;
                      } else {
                         previousPose = player.stateId;
                         renderer.setMode(5);
                      }

                      return;
                   }

                   if(KeyState.getInstance(0).isKeyDown(15)) {
                      if(battleState == 1 && !hardMode) {
                         if(player.stateId == 0) {
                            // The stock is clamped after the purchase, but player.counter keeps
                            // the full amount. Example: 980 + 30 = 1010, which is clamped to 999.
                            if(gold >= prices[0][1] && bulletStock < 999) {
                               bulletStock += 30;
                               player.counter += 30;
                               gold -= prices[0][1];
                               if(bulletStock >= 999) {
                                  bulletStock = 999;
                               }
                            } else if(gold < prices[0][1]) {
                               pageIndex = 2;
                               forms[pageIndex - 1].getChild("textbox0").setText("金钱不足，无法购买子弹。");
                               popupFlag = 1;
                               popupStyle = 3;
                               setMode(77);
                            }
                         } else if(player.stateId == 1) {
                            if(gold >= prices[0][0] && reserve < 999) {
                               reserve += 8;
                               player.counter += 8;
                               gold -= prices[0][0];
                               if(reserve >= 999) {
                                  reserve = 999;
                               }
                            } else if(gold < prices[0][0]) {
                               pageIndex = 2;
                               forms[pageIndex - 1].getChild("textbox0").setText("金钱不足，无法购买子弹。");
                               popupFlag = 1;
                               popupStyle = 3;
                               setMode(77);
                            }
                         }
                      }
                   } else if(KeyState.getInstance(0).isKeyDown(17)) {
                      // Switching weapons cancels a reload in progress and rewinds its indicator.
                      if(charging) {
                         animTimer = 0;
                         sprites[74].frameIndex2 = 0;
                         charging = false;
                         sprites[74].dirty = false;
                      }

                      // Slots 4 to 7 read choiceStates[0] to [3]. Values 0 to 3 select modes 3, 0,
                      // 1 and 4. Any other value leaves the mode unchanged.
                      if(equippedSlot == 4) {
                         switch(choiceStates[0]) {
                         case 0:
                            renderer.setMode(3);
                            break;
                         case 1:
                            renderer.setMode(0);
                            break;
                         case 2:
                            renderer.setMode(1);
                            break;
                         case 3:
                            renderer.setMode(4);
                         }
                      } else if(equippedSlot == 5) {
                         switch(choiceStates[1]) {
                         case 0:
                            renderer.setMode(3);
                            break;
                         case 1:
                            renderer.setMode(0);
                            break;
                         case 2:
                            renderer.setMode(1);
                            break;
                         case 3:
                            renderer.setMode(4);
                         }
                      } else if(equippedSlot == 6) {
                         switch(choiceStates[2]) {
                         case 0:
                            renderer.setMode(3);
                            break;
                         case 1:
                            renderer.setMode(0);
                            break;
                         case 2:
                            renderer.setMode(1);
                            break;
                         case 3:
                            renderer.setMode(4);
                         }
                      } else if(equippedSlot == 7) {
                         switch(choiceStates[3]) {
                         case 0:
                            renderer.setMode(3);
                            break;
                         case 1:
                            renderer.setMode(0);
                            break;
                         case 2:
                            renderer.setMode(1);
                            break;
                         case 3:
                            renderer.setMode(4);
                         }
                      } else {
                         // Switch to the next weapon that still has ammunition
                         switch(player.stateId) {
                         case 0:
                            if(ammo[2] >= 0) {
                                renderer.setMode(1);
                            } else if(ammo[3] >= 0) {
                                renderer.setMode(4);
                            } else if(ammo[0] >= 0) {
                                renderer.setMode(3);
                            }
                            break;
                         case 1:
                            if(ammo[3] >= 0) {
                                renderer.setMode(4);
                            } else if(ammo[0] >= 0) {
                                renderer.setMode(3);
                            } else if(ammo[1] >= 0) {
                                renderer.setMode(0);
                            }
                            break;
                         case 3:
                            if(ammo[1] >= 0) {
                               renderer.setMode(0);
                            } else if(ammo[2] >= 0) {
                               renderer.setMode(1);
                            } else if(ammo[3] >= 0) {
                               renderer.setMode(4);
                            }
                            break;
                         case 4:
                            if(ammo[0] >= 0) {
                               renderer.setMode(3);
                            } else if(ammo[1] >= 0) {
                               renderer.setMode(0);
                            } else if(ammo[2] >= 0) {
                               renderer.setMode(1);
                            }
                         }
                      }

                      return;
                   } else if(KeyState.getInstance(0).isKeyDown(23)) {
                      // Reload: fill the magazine once the charge timer has run out
                      if(player.lastState < player.maxLevel && player.stateId != 4 && player.counter > 0) {
                         charging = true;
                         animTimer++;
                         // The reload completes on the first pass after animTimer passes
                         // spawnCount. With spawnCount 10, that is the eleventh held pass.
                         if(animTimer > player.spawnCount) {
                            animTimer = 0;
                            // The magazine is set, not topped up. With maxLevel 30, counter 50
                            // gives lastState 30 and counter 20. Counter 25 gives lastState 25 and
                            // counter 0.
                            if(player.counter >= player.maxLevel) {
                               player.lastState = player.maxLevel;
                               // In hard mode, or once flagTable[86] reaches 2, reloading does not
                               // use up counter.
                               if(!hardMode && flagTable[86] < 2) {
                                  player.counter -= player.maxLevel;
                               }
                            } else {
                               player.lastState = player.counter;
                               if(!hardMode && flagTable[86] < 2) {
                                  player.counter = 0;
                               }
                            }

                            sprites[74].frameIndex2 = 0;
                            charging = false;
                            sprites[74].dirty = false;
                         } else {
                            sprites[74].advanceFrame();
                            sprites[74].dirty = true;
                         }
                      }
                   } else {
                      KeyState.getInstance(0);
                   }
                }
             }
          }
       }
       break;
    case 23:
       if(KeyState.getInstance(0).isKeyDown(5) && pendingAction != 9 && pendingAction != 10) {
          // stepCounts[1] drops by one before mode 39 starts.
          --stepCounts[1];
          setMode(39);
       }
       break;
    case 25:
       if(KeyState.getInstance(0).isKeyDown(5)) {
          --stepCounts[1];
          setMode(39);
       }
       break;
    case 34:
       if(KeyState.getInstance(0).isKeyDown(14)) {
          sprites[0].setAction(1, 2);
          setMode(13);
       }
       break;
    case 52:
       if(KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6) || KeyState.getInstance(0).isKeyDown(7)) {
          KeyState.getInstance(0).setLayer(2);
       }
       break;
    case 54:
       if(KeyState.getInstance(0).isKeyDown(5)) {
          setMode(17);
       }
       break;
    case 57:
       // Current resources are released before the logo image is loaded into a fresh one-element
       // array. This state needs no key press.
       releaseResources();
       logoImages = new com.engine.lib.gfx.ImageData[1];
       GameUtil.loadImages(1, logoImages, "/logo/");
       setMode(58);
       break;
    case 67:
       // Every step of this sequence waits for sceneFlags[0] to match sceneFlags[10] and for key
       // 5. The phases go 1 to 2, 3 to 4, 6 to 10, 10 to 11, and 11 to 0.
       if(phase == 1 && sceneFlags[0] == sceneFlags[10]) {
          if(KeyState.getInstance(0).isKeyDown(5)) {
             phase = 2;
             renderer.setCommand(10);
             sprites[1].setAction(7, 2);
          }
       } else if(phase == 3 && sceneFlags[0] == sceneFlags[10]) {
          if(KeyState.getInstance(0).isKeyDown(5)) {
             phase = 4;
             renderer.setCommand(50);
          }
       } else if(phase == 6 && sceneFlags[0] == sceneFlags[10]) {
          if(KeyState.getInstance(0).isKeyDown(5)) {
             sprites[1].setAction(0, 2);
             // While turns remain, a page is pushed that shows the remaining count. That count
             // only drops when phase 11 is confirmed.
             if(blockedTurns > 0) {
                phase = 10;
                renderer.setCommand(10);
                pushPages(new String[]{"/uidata/querentanchu1.uid"}, new int[][]{{0, -1}});
                dialogPhase = 0;
                forms[pageIndex - 1].getChild("textbox0").setText(new StringBuffer("您抽奖机会还剩余").append(blockedTurns).append("次！").toString());
                forms[pageIndex - 1].getChild("label13").setText("点此继续");
             } else if(confirmPending) {
                // sceneFlags[0] is cleared before leaving for mode 59.
                sceneFlags[0] = 0;
                setMode(59);
             } else {
                startLevel();
             }
          }
       } else if(phase == 10 && sceneFlags[0] == sceneFlags[10]) {
          if(KeyState.getInstance(0).isKeyDown(5)) {
             Widget messageText3 = forms[pageIndex - 1].getChild("textbox0");
             messageText3.setText("摇出两个相同的配件就获得火力配件一枚，三个相同的配件即可获得高级配件");
             phase = 11;
             renderer.setCommand(5);
          }
       } else if(phase == 11 && sceneFlags[0] == sceneFlags[10]) {
          if(KeyState.getInstance(0).isKeyDown(5)) {
             --blockedTurns;
             phase = 0;
             renderer.setCommand(5);
             reset();
          }
       }
       break;
    case 70:
       updateInputState();
       break;
    default:
       break;
    }

   }

  }
