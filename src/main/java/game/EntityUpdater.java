package game;

import unnamed.GameUtil;

/**
 * Battle updates for the player, enemies, item drops and effects.
 * Operates directly on the fields of the shared GameScreen.
 */
public final class EntityUpdater {

  /**
   * Reference to the GameScreen instance that holds all game data.
   */
  private GameScreen state;
  private int frameTick;
  private int maxHealth;
  /**
   * One flag shared by every sprite this updater handles, not kept per sprite. State 25 sets it when it picks 26
   * (true) or 28 (false), and state 30 reads it to pick the return branch. The +62 in state 30
   * undoes the −62 of state 26, and the −62 undoes the +62 of state 28. With several sprites
   * hopping, the last one to leave state 25 decides the branch for all.
   */
  private boolean airborne;
  private int counter;
  private int phase;
  private int lastRoll = 0;
  /**
   * Shared by all sprites updated here. In updateEntity counters[0] is sprite 1's phase (0 to 5) and counters[1] the retreat
   * step (1 to 5). In updateSprite3 and runStateMachine counters[0] counts dash and sweep legs, counters[1] is the phase (0..2) set from the body's
   * volume, and counters[3] counts armed parts still to fire or be destroyed; updateEnemyBehavior drops counters[3] by one for each bullet spawned in state 67.
   */
  int[] counters = new int[]{0, 0, 0, 0};
  /**
   * spawnX and spawnY are shared by parts 5..8 and hold the offset of whichever part was placed
   * last.
   */
  private int spawnX;
  private int spawnY;
  private int idleTimer = 0;
  private int targetY = 300;
  private int targetX = 200;

  EntityUpdater(GameScreen stateRef) {
    this.airborne = false;
    this.counter = 0;
    this.phase = 0;
    this.state = stateRef;
  }

  /**
   * Removes energy for a hit. Nothing is taken while the bonus is active or in state 6. In state 5
   * the loss is reduced by difficulty and weaponPower, and hard mode takes nothing but plays
   * action 13. In other states hard mode takes energy only while it is at least half of maxEnergy.
   * Difficulty and power pairs not listed take nothing.
   */
  private void applyDamage(int baseDamage, int weaponPower, int hitDirection, int difficulty) {
    int optionalAnimIndex = 13;
    if (!this.state.bonusActive && this.state.player.stateId != 6) {
      if (this.state.player.stateId == 5) {
        if (this.state.hardMode) {
          this.state.player.mainSprite.setAction(13, 0);
        } else {
          switch (difficulty) {
            case 0:
              switch (weaponPower) {
                case 1:
                  this.state.energy -= baseDamage * 3 / 10;
                  break;
                case 2:
                case 3:
                case 4:
                  this.state.energy = this.state.energy;
                  break;
              }
              break;
            case 1:
              switch (weaponPower) {
                case 1:
                  // (baseDamage << 1) / 3 is two thirds rounded down: a base of 100 takes 66 here,
                  // 30 at difficulty 0 and 50 for power 2.
                  this.state.energy -= (baseDamage << 1) / 3;
                  break;
                case 2:
                  this.state.energy -= baseDamage / 2;
                  break;
                case 3:
                case 4:
                  this.state.energy = this.state.energy;
                  break;
              }
              break;
            case 2:
              switch (weaponPower) {
                case 1:
                case 2:
                  this.state.energy -= baseDamage;
                  break;
                case 3:
                  this.state.energy -= baseDamage / 3;
                  break;
                case 4:
                  this.state.energy -= baseDamage * 3 / 10;
                  break;
              }
              break;
          }

          this.state.player.mainSprite.setAction(hitDirection == 0 ? 12 : optionalAnimIndex,
              0);
        }
      } else if (!this.state.hardMode || this.state.energy >= this.state.maxEnergy / 2) {
        this.state.energy -= baseDamage;
      }

      // If energy is low and a stocked item remains, use it to activate the bonus
      if (this.state.energy < 150 && this.state.stats[4] > 0) {
        // This check runs after the damage, so the same hit that drops energy below 150 uses the
        // stock.
        this.state.bonusActive = true;
        this.state.stepCounter[0] = 0;
        this.state.stats[4]--;
      }
    }

    // A negative result becomes 0, or 1 while the bonus is active, including a bonus set by this
    // same hit.
    if (this.state.energy < 0) {
      this.state.energy = 0;
      if (this.state.bonusActive) {
        this.state.energy = 1;
      }
    }
  }

  /**
   * Only amplitudes 0 and 13 are reset. Any other amplitude returns before damage and timers are
   * cleared.
   */
  private static void resetEntity(Sprite sprite) {
    switch (sprite.amplitude) {
      case 0:
        System.out.println(new StringBuffer("npc.EnemyKind: ").append(sprite.mode).toString());
        if (sprite.mode == 11) {
          sprite.setAction(1, 0);
        } else if (sprite.mode == 29) {
          sprite.setAction(3, 0);
        } else {
          sprite.setAction(0, 0);
        }
        break;
      case 13:
        sprite.setAction(1, 2);
        break;
      default:
        return;
    }
    sprite.damageTaken = 0;
    sprite.hitTimer = 0;
    sprite.moveTimer = 0;
  }

  private static void setCooldown(Sprite sprite, int cooldownFrames) {
    sprite.frameBuffer[1] = 0;
    sprite.frameBuffer[11] = cooldownFrames;
  }

  private static void setState(Sprite sprite, int stateAction, int frameIndex) {
    sprite.amplitude = stateAction;
    sprite.frameBuffer[0] = 0;
    sprite.frameBuffer[10] = frameIndex;
  }

  /**
   * Copies the first phase pending positions that pointInRect accepts into queue 1 of itemQueues.
   * phase must not exceed pendingPositions.length.
   */
  static void queueSpawns(int[] queueIndices, int[][][] itemQueues, short[] mapData, int[][] pendingPositions, int phase) {
    int i2;
    for (int i = 0; i < phase; i = i2) {
      // Check if the position collides with map data
      if (GameUtil.pointInRect(pendingPositions[i][0], pendingPositions[i][1], mapData)) {
        // Store the position in the queue
        itemQueues[1][queueIndices[1]][0] = pendingPositions[i][0];
        itemQueues[1][queueIndices[1]][1] = pendingPositions[i][1];

        // Advance the queue write pointer, wrapping around
        queueIndices[1] = (queueIndices[1] + 1) % itemQueues[1].length;
      }
      i2 = i + 1;
    }
  }

  /**
   * Fills the first free drop slot with a drop placed at the parent and aimed at (targetX,
   * targetY). When every slot is taken, the drop is lost.
   */
  private void spawnDrops(Sprite[] enemyKindDrops, Sprite parent) {
    // Pick a free drop sprite slot
    for (int i = 0; i < enemyKindDrops.length; ) {
      // Skip if already occupied
      if (enemyKindDrops[i].dirty) {
        i++;
        continue;
      }

      // Reserve the slot
      enemyKindDrops[i].dirty = true;

      // Position the drop slightly off from the parent sprite
      enemyKindDrops[i].screenX = parent.screenX + 117;
      enemyKindDrops[i].screenY = parent.screenY + 18;

      // Drawing position gets the same offset
      enemyKindDrops[i].worldX = parent.worldX + 117;
      enemyKindDrops[i].worldY = parent.worldY + 18;

      // Randomly decide what type of drop this becomes
      enemyKindDrops[i].origin[0] = GameUtil.randomSeededPositive(2, i);

      // Special case: item type 1 only allowed if some flag is set
      if (state.missionData[6] == 0 && enemyKindDrops[i].origin[0] == 1) {
        enemyKindDrops[i].origin[0] = 0;
      }

      // Choose a subtype for the drop
      enemyKindDrops[i].origin[1] = enemyKindDrops[i].origin[0] == 0 ? 0 : GameUtil.randomSeededPositive(4, i) + 1;

      // Set drop sprite animation depending on the type
      if (enemyKindDrops[i].origin[0] == 2) {
        enemyKindDrops[i].setAction(24, 2);  // special item action
      } else {
        enemyKindDrops[i].setAction(enemyKindDrops[i].origin[0] + 17, 2);
      }

      // Copy the parent sprite's camera offset
      enemyKindDrops[i].cameraX = parent.cameraX;

      // Distance to the collection point, covered in steps while the drop is updated
      if (enemyKindDrops[i].origin[0] == 0) {
        // velocity stores the whole distance to the collection point, not a per-tick step.
        // updateItems moves a fifth of it on each of five ticks.
        enemyKindDrops[i].velocity[0] = this.targetX - enemyKindDrops[i].screenX;
        enemyKindDrops[i].velocity[1] = this.targetY - enemyKindDrops[i].screenY;
      } else if (enemyKindDrops[i].origin[0] == 1) {
        enemyKindDrops[i].velocity[0] = this.targetX - enemyKindDrops[i].screenX;
        enemyKindDrops[i].velocity[1] = this.targetY - enemyKindDrops[i].screenY;
      } else if (enemyKindDrops[i].origin[0] == 2) {
        enemyKindDrops[i].velocity[0] = this.targetX - enemyKindDrops[i].screenX;
        enemyKindDrops[i].velocity[1] = this.targetY - enemyKindDrops[i].screenY;
      }

      // Setup the drop's lifetime parameters
      enemyKindDrops[i].bounds[0] = 0;   // current lifetime tick
      enemyKindDrops[i].bounds[1] = 25;  // tick at which the drop is collected
      enemyKindDrops[i].bounds[2] = 1;
      enemyKindDrops[i].bounds[3] = 0;
      break;
    }

  }

  /**
   * Spawns a visual effect at an enemy's location, determines the value shown for the enemy
   * based on its type, and queues a floating number displaying that value.
   *
   * @param enemyKindEffects Pool of Sprite objects representing effect visuals.
   * @param parent           The Sprite of the enemy that triggered this effect.
   * @param actionId         The Sprite action identifier to set on the effect.
   */
  private void spawnEffect(Sprite[] enemyKindEffects, Sprite parent, int actionId) {

    // Try to find an unused effect sprite to reuse
    for (int i = 0; i < enemyKindEffects.length; i++) {
      if (!enemyKindEffects[i].dirty) {
        enemyKindEffects[i].dirty = true;
        // Place the effect at a fixed offset relative to the enemy
        enemyKindEffects[i].worldX = parent.worldX + 80;
        enemyKindEffects[i].worldY = parent.worldY + 6;
        enemyKindEffects[i].setAction(actionId, 2);
        // Copy the parent enemy's camera offset
        enemyKindEffects[i].cameraX = parent.cameraX;
        break;
      }
    }

    // Choose the value based on enemy type
    int damageAmount;
    // The value is computed and shown even when no effect sprite was free. Only modes 6 and 18 add
    // to the score here.
    switch (parent.mode) {
      case 6:
      case 18:
        // Random bonus in steps of 25
        damageAmount = (GameUtil.randomSeededPositive(2, 0L) + 1) * 25;
        state.battleMisses += damageAmount;
        state.gold += damageAmount;
        break;
      case 19:
      case 21:
      case 27:
        damageAmount = 50;
        break;
      default:
        // Otherwise use the predefined value from GameScreen.enemyPoints
        if (parent.hidden) {
          // enemyPoints holds two values per mode: the even index when hidden and the odd one
          // otherwise. Mode 3 reads index 6 or 7.
          damageAmount = GameScreen.enemyPoints[parent.mode << 1];
        } else {
          damageAmount = GameScreen.enemyPoints[(parent.mode << 1) + 1];
        }
        parent.rotationY = damageAmount;
        break;
    }

    // Try to add a floating number showing the value
    int[][] cellMarks = state.cellMarks;
    // The mark layout matches updateMarks. A value below zero in [0] means free, [1] and [2] hold
    // the position, [3] and [4] the step, [5] the ticks left and [6] the value. When no mark is
    // free, nothing is shown.
    for (int i = 0; i < cellMarks.length; i++) {
      if (cellMarks[i][0] < 0) { // Not currently in use
        cellMarks[i][1] = parent.screenX;     // Initial x position = enemy's x
        cellMarks[i][2] = parent.screenY - 20;// Above enemy y position
        cellMarks[i][3] = 0;    // No horizontal movement
        cellMarks[i][4] = -4;     // Move upward at -4 pixels per tick
        cellMarks[i][5] = 8;      // Lifetime of 8 ticks
        cellMarks[i][6] = damageAmount;             // Stored value for display
        // Over its 8 ticks the number rises 32 pixels before updateMarks frees it.
        cellMarks[i][0] = 0;      // Mark as active
        break;
      }
    }
  }

  /**
   * When no entry holds -1, the pair is dropped without notice.
   */
  public static void addEntry(int[][] entries, int first, int second) {
    // Store the pair in the first free slot (marked by -1)
    for (int i = 0; i < entries.length; i++) {
      if (entries[i][0] == -1) {
        entries[i][0] = first;
        entries[i][1] = second;
        break;
      }
    }
  }

  /**
   * Takes 200 health from every living sprite in layers 1 and 3 that lies fully on screen, never
   * going below 0. wasHit is set even when the hit empties health.
   */
  static void damageOnScreenEnemies(Sprite[][] layers) {
    for (int i = 0; i < layers.length; i++) {
      for (int j = 0; j < layers[i].length; j++) {
        // Only layers 1 and 3, and only sprites lying fully within the 640-pixel wide screen
        if ((i == 1 || i == 3) && layers[i][j].volume > 0 && layers[i][j].screenX >= 0
            && layers[i][j].screenX <= 640 - layers[i][j].offsetX) {
          if (layers[i][j].volume > 200) {
            layers[i][j].volume -= 200;
          } else {
            layers[i][j].volume = 0;
          }
          layers[i][j].hasShadow = true;
        }
      }
    }
  }

  /**
   * Uses the first free shot, offset from the shooter by the shot's own frame size. Shooters in
   * mode 5 fire with power 150 and others with 100. Nothing is fired when all shots are in use.
   */
  private static void spawnBullet(Sprite[] shots, Sprite shooter, int offsetX) {
    for (int i = 0; i < shots.length; ) {
      if (shots[i].dirty) {
        i++;
        continue;
      }
      shots[i].dirty = true;
      shots[i].worldX = shooter.worldX + offsetX + shots[i].offsetX;
      shots[i].worldY = shooter.worldY + shots[i].offsetY;
      shots[i].setAction(0, 2);
      if (shooter.mode == 5) {
        shots[i].scaleY = 150;
      } else {
        shots[i].scaleY = 100;
      }
      if (shooter.mode != 5 && shooter.mode != 0 && shooter.mode != 1 && shooter.mode != 2 && shooter.mode != 3 && shooter.mode != 30 && shooter.mode != 25 && shooter.mode == 26) {}
      break;
    }
  }

  /**
   * Advances floating marks. A mark moves once per call while [5] is above zero and is freed on
   * the following call, so a lifetime of 8 takes 9 calls.
   */
  static void updateMarks(int[][] marks) {
    for (int i = 0; i < marks.length; i++) {
      if (marks[i][0] >= 0) {
        if (marks[i][5] > 0) {
          // Count down the lifetime and move by the stored step
          marks[i][5]--;
          marks[i][1] += marks[i][3];
          marks[i][2] += marks[i][4];
        } else {
          marks[i][0] = -1;
        }
      }
    }
  }

  /**
   * Switches the player to a shot type and loads its gauge. itemCounts[slot] is the power level
   * and itemCounts[slot + 1] the rate level. Type 0 uses slots 2 and 3, type 1 uses slots 4 and 5,
   * and types 3 and 6 use slots 0 and 1. Sprite 74 shows the rate level counted down from its cap,
   * so a higher rate gives a lower action. A rate past the cap or below zero leaves the sprite
   * unchanged. Types 2, 4, 5 and unknown values get an empty range.
   */
  public final void setMode(int stateId) {
    // Pick the itemCounts slot and the gauge range of the chosen shot type,
    // and show its level on the indicator sprite
    int slot;
    int maxValue;
    int minValue;
    sel:
    switch (stateId) {
      case 0:
        maxValue = this.state.heightLimit;
        minValue = this.state.cooldown;
        switch (this.state.itemCounts[3]) {
          case 0:
            this.state.sprites[74].setAction(5, 2);
            slot = 2;
            break sel;
          case 1:
            this.state.sprites[74].setAction(4, 2);
            slot = 2;
            break sel;
          case 2:
            this.state.sprites[74].setAction(3, 2);
            slot = 2;
            break sel;
          case 3:
            this.state.sprites[74].setAction(2, 2);
            slot = 2;
            break sel;
          case 4:
            this.state.sprites[74].setAction(1, 2);
            slot = 2;
            break sel;
          case 5:
            this.state.sprites[74].setAction(0, 2);
          default:
            slot = 2;
            break sel;
        }
      case 1:
        slot = 4;
        maxValue = this.state.widthLimit;
        minValue = this.state.yShift;
        switch (this.state.itemCounts[5]) {
          case 0:
            this.state.sprites[74].setAction(5, 2);
            break;
          case 1:
            this.state.sprites[74].setAction(5, 2);
            break;
          case 2:
            this.state.sprites[74].setAction(4, 2);
            break;
          case 3:
            this.state.sprites[74].setAction(3, 2);
            break;
          case 4:
            this.state.sprites[74].setAction(2, 2);
            break;
          case 5:
            this.state.sprites[74].setAction(1, 2);
            break;
          case 6:
            this.state.sprites[74].setAction(0, 2);
          default:
            break;
        }
        break;
      case 2:
      case 4:
      default:
        slot = 0;
        maxValue = 0;
        minValue = 0;
        break;
      case 3:
        maxValue = this.state.ammoLimit;
        minValue = this.state.xShift;
        switch (this.state.itemCounts[1]) {
          case 0:
            this.state.sprites[74].setAction(3, 2);
            slot = 0;
            break sel;
          case 1:
            this.state.sprites[74].setAction(2, 2);
            slot = 0;
            break sel;
          case 2:
            this.state.sprites[74].setAction(1, 2);
            slot = 0;
            break sel;
          case 3:
            this.state.sprites[74].setAction(0, 2);
          default:
            slot = 0;
            break sel;
        }
      case 6:
        maxValue = this.state.ammoLimit;
        minValue = this.state.xShift;
        switch (this.state.itemCounts[1]) {
          case 0:
            this.state.sprites[74].setAction(3, 2);
            slot = 0;
            break sel;
          case 1:
            this.state.sprites[74].setAction(2, 2);
            slot = 0;
            break sel;
          case 2:
            this.state.sprites[74].setAction(1, 2);
            slot = 0;
            break sel;
          case 3:
            this.state.sprites[74].setAction(0, 2);
          default:
            slot = 0;
            break sel;
        }
    }

    BattleScene player = this.state.player;
    int powerLevel = this.state.itemCounts[slot];
    int rateLevel = this.state.itemCounts[slot + 1];
    player.stateId = stateId;
    // From here on slot holds the reduction of the spawn interval
    switch (player.stateId) {
      case 0:
        // levelSizes[1] needs at least seven entries. Power 8 gives levelSizes[1][6] + 200.
        if (powerLevel <= 6) {
          player.scale = player.levelSizes[1][powerLevel];
        } else {
          // Each level above the table adds 100
          player.scale = player.levelSizes[1][6] + (powerLevel - 6) * 100;
        }
        player.width = 30;
        switch (rateLevel) {
          case 0:
            slot = 0;
            break;
          case 1:
            slot = 5;
            break;
          case 2:
            slot = 10;
            break;
          case 3:
            slot = 15;
            break;
          case 4:
            slot = 20;
            break;
          case 5:
            slot = 25;
            break;
          case 6:
            slot = 30;
            break;
          default:
            slot = 0;
            break;
        }
        // Each rate level cuts the interval by 5, so rate 3 gives 15 and rate 6 gives 0. Any other
        // rate keeps the full 30.
        player.spawnCount = 30 - slot;
        player.lastState = minValue;
        // The gauge starts at the minimum and counter holds the span, so a range of 20 to 120
        // gives 100.
        player.counter = maxValue - player.lastState;
        player.animLength = 5;
        player.mainSprite.setAction(0, 0);
        break;
      case 1:
        if (powerLevel <= 5) {
          player.scale = player.levelSizes[2][powerLevel];
        } else {
          // Each level above the table adds 100
          player.scale = player.levelSizes[2][5] + (powerLevel - 5) * 100;
        }
        player.width = 8;
        switch (rateLevel) {
          case 0:
            slot = 0;
            break;
          case 1:
            slot = 5;
            break;
          case 2:
            slot = 10;
            break;
          case 3:
            slot = 15;
            break;
          case 4:
            slot = 20;
            break;
          case 5:
            slot = 25;
            break;
          case 6:
            slot = 30;
            break;
          default:
            slot = 0;
            break;
        }
        player.spawnCount = 30 - slot;
        player.lastState = minValue;
        player.counter = maxValue - player.lastState;
        player.animLength = 9;
        player.mainSprite.setAction(3, 0);
        player.isActive = true;
        player.isAirborne = true;
        break;
      case 2:
        player.animLength = 8;
        player.mainSprite.setAction(6, 2);
        break;
      case 3:
        if (powerLevel <= 5) {
          player.scale = player.levelSizes[0][powerLevel];
        } else {
          // Each level above the table adds 30
          player.scale = player.levelSizes[0][5] + (powerLevel - 5) * 30;
        }
        player.width = 6;
        switch (rateLevel) {
          case 0:
            slot = 0;
            break;
          case 1:
            slot = 5;
            break;
          case 2:
            slot = 10;
            break;
          case 3:
            slot = 15;
            break;
          case 4:
            slot = 20;
            break;
          default:
            slot = 0;
            break;
        }
        player.spawnCount = 20 - slot;
        player.spawnCount = 0;
        player.lastState = minValue;
        player.counter = maxValue - player.lastState;
        player.animLength = 5;
        player.mainSprite.setAction(7, 2);
        player.isActive = true;
        break;
      case 4:
        player.animLength = 5;
        player.mainSprite.setAction(9, 0);
        player.isActive = true;
        break;
      case 5:
        player.mainSprite.setAction(11, 2);
        player.isActive = false;
        break;
      case 6:
        // Type 6 shares the shot 3 range but uses a fixed scale and width.
        player.scale = 500;
        player.width = 20;
        player.spawnCount = 0;
        player.lastState = minValue;
        player.counter = maxValue - player.lastState;
        player.animLength = 8;
        player.isActive = true;
        player.mainSprite.setAction(11, 2);
        break;
    }
  }

  /**
   * Runs one tick for every active drop. It animates and moves the drop while bounds[0] is below
   * bounds[1] and pays the reward when they are equal.
   */
  final void updateItems(Sprite[] effectSprites) {
    for (int i = 0; i < effectSprites.length; ) {
      if (effectSprites[i].dirty) {
        if (effectSprites[i].bounds[0] != effectSprites[i].bounds[1]) {
          // Animate based on the current lifetime tick
          switch (effectSprites[i].bounds[0]) {
            case 0:
            case 1:
            case 4:
            case 5:
            case 8:
            case 9:
              if (effectSprites[i].origin[0] == 2) {
                effectSprites[i].setAction(24, 2);
              } else {
                effectSprites[i].setAction(effectSprites[i].origin[0] + 17, 2);
              }
              break;
            case 2:
            case 3:
            case 6:
            case 7:
              effectSprites[i].setAction(22, 2);
              break;
            case 11:
              // Five steps of a fifth each cover the distance stored by spawnDrops. Integer
              // division drops the remainder, so a distance of 123 moves 24 per step and ends 3
              // pixels short.
              effectSprites[i].screenX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].screenY += effectSprites[i].velocity[1] / 5;
              effectSprites[i].worldX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].worldY += effectSprites[i].velocity[1] / 5;
              break;
            case 10:
              effectSprites[i].screenX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].screenY += effectSprites[i].velocity[1] / 5;
              effectSprites[i].worldX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].worldY += effectSprites[i].velocity[1] / 5;
              break;
            case 13:
              effectSprites[i].screenX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].screenY += effectSprites[i].velocity[1] / 5;
              effectSprites[i].worldX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].worldY += effectSprites[i].velocity[1] / 5;
              break;
            case 12:
              effectSprites[i].screenX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].screenY += effectSprites[i].velocity[1] / 5;
              effectSprites[i].worldX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].worldY += effectSprites[i].velocity[1] / 5;
              break;
            case 15:
              if (effectSprites[i].origin[0] != 2) {
                // Set specific effect animation based on subtype
                switch (effectSprites[i].origin[1]) {
                  case 0:
                    effectSprites[i].setAction(27, 2);
                    break;
                  case 1:
                    effectSprites[i].setAction(19, 2);
                    break;
                  case 2:
                    effectSprites[i].setAction(26, 2);
                    break;
                  case 3:
                    effectSprites[i].setAction(20, 2);
                    break;
                  case 4:
                    effectSprites[i].setAction(25, 2);
                    break;
                  default:
                    break;

                }
              } else {
                effectSprites[i].setAction(22, 2);
              }
              break;
            case 14:
              effectSprites[i].screenX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].screenY += effectSprites[i].velocity[1] / 5;
              effectSprites[i].worldX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].worldY += effectSprites[i].velocity[1] / 5;
              break;
          }
          // Update the effect
          effectSprites[i].update();
          // The reward branch runs on the call after the tick reaches bounds[1], so a drop spawned
          // with 25 is collected on its 26th update.
          effectSprites[i].bounds[0]++;
        } else {
          // Lifetime over: the item is collected
          if (effectSprites[i].origin[0] == 0) {
            // Raises the shot 1 maximum
            state.widthLimit += (effectSprites[i].origin[1] + 1) * 5;
            // Subtype n adds (n + 1) * 5, from 5 for subtype 0 up to 25 for subtype 4. The total
            // is capped at 999.
            if (state.widthLimit >= 999) {
              state.widthLimit = 999;
            }
            // The live gauge is refreshed only when the player already uses this shot type, so the
            // new maximum takes effect at once. Other types load it later in setMode.
            switch (state.player.stateId) {
              case 1:
                state.player.lastState = state.yShift;
                state.player.counter = state.widthLimit - state.yShift;
                break;
              default:
                break;
            }
          } else if (effectSprites[i].origin[0] == 1) {
            // Raises the shot 0 maximum
            state.heightLimit += (effectSprites[i].origin[1] + 1) * 5;
            if (state.heightLimit >= 999) {
              state.heightLimit = 999;
            }
            switch (state.player.stateId) {
              case 0:
                state.player.lastState = state.cooldown;
                state.player.counter = state.heightLimit - state.cooldown;
                break;
              default:
                break;
            }
          } else if (effectSprites[i].origin[0] == 2) {
            // Adds one to the item stock
            state.stats[4]++;
            if (state.stats[4] >= 99) {
              state.stats[4] = 99;
            }
          }
          // Freeing the slot lets spawnDrops reuse it.
          effectSprites[i].dirty = false;
        }
      }
      i++;
    }
  }

    // Runs one frame of the behaviour of the enemy at the given index.
    final void updateFighter(Sprite[] enemies, int index) {
        if (enemies[index].amplitude == 1) {
            // Only in state 1. Fewer than 10 frames left before frameBuffer[10] gives level 1, 10
            // to 19 gives 2, 20 to 29 gives 3. With limit 30, counter 15 gives level 2.
            if (enemies[index].frameBuffer[0] + 10 > enemies[index].frameBuffer[10])
                state.kinds[index] = 1;
            else if ((enemies[index].frameBuffer[0] + 20) > enemies[index].frameBuffer[10])
                state.kinds[index] = 2;
            else if ((enemies[index].frameBuffer[0] + 30) > enemies[index].frameBuffer[10])
                state.kinds[index] = 3;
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
        // Falls as state.difficulty rises: difficulty 2 gives 3.
        int chargeOdds = 5 - state.difficulty;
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
                    // pass. With the gate closed, 4/8 do so only on a zero draw. Other types
                    // attack only while screenX is within 0 to 200.
                    if (((enemies[index].rotationZ == 4 || enemies[index].rotationZ == 8) && gateOpen)
                            || enemies[index].rotationZ == 9 || enemies[index].rotationZ == 3) {
                        if (GameUtil.randomSeededPositive(chargeOdds, index + 100) == 0) {
                            enemies[index].flipX = true;
                            setState(enemies[index], 1, 30);
                        } else
                            setState(enemies[index], 1, 30);
                    } else if (enemies[index].rotationZ == 4 || enemies[index].rotationZ == 8) {
                        if (GameUtil.randomSeededPositive(attackOdds, index) == 0) {
                            if (GameUtil.randomSeededPositive(chargeOdds, index + 100) == 0) {
                                enemies[index].flipX = true;
                                setState(enemies[index], 1, 30);
                            } else
                                setState(enemies[index], 1, 30);
                        }
                    } else if (GameUtil.randomSeededPositive(attackOdds, index) == 0 && enemies[index].screenX >= 0 && enemies[index].screenX <= 200) {
                        if (enemies[index].rotationZ == 0 || enemies[index].rotationZ == 5 || GameUtil.randomSeededPositive(chargeOdds, index + 100) != 0) {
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
                            choice = GameUtil.randomSeededPositive(2, index);
                        else
                            choice = GameUtil.randomSeededPositive(3, index);
                        switch (choice) {
                            case 0:
                                setState(enemies[index], 4, 10);
                                enemies[index].stepX = walkSpeed;
                                enemies[index].moveMode = 4;
                                break;
                            case 1:
                                setState(enemies[index], 5, 10);
                                enemies[index].stepX = walkSpeed;
                                enemies[index].moveMode = 6;
                                break;
                            case 2:
                                // Types 0 and 5 never take the retreat state 8. They walk a random
                                // way instead.
                                if (enemies[index].rotationZ == 0 || enemies[index].rotationZ == 5) {
                                    if (GameUtil.randomSeededPositive(2, index) == 1) {
                                        setState(enemies[index], 4, 10);
                                        enemies[index].stepX = walkSpeed;
                                        enemies[index].moveMode = 4;
                                    } else {
                                        setState(enemies[index], 5, 10);
                                        enemies[index].stepX = walkSpeed;
                                        enemies[index].moveMode = 6;
                                    }
                                } else {
                                    setState(enemies[index], 8, 3);
                                    setCooldown(enemies[index], 30);
                                    if (GameUtil.randomSeededPositive(2, index) == 0)
                                        enemies[index].moveMode = 4;
                                    else
                                        enemies[index].moveMode = 6;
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
                        state.sprites[index + 76].setScreenPosition(enemies[index].screenX, enemies[index].screenY);
                        state.sprites[index + 76].dirty = true;
                        enemies[index].flipX = false;
                    } else
                        setState(enemies[index], 2, 5);
                    break;
                case 2:
                    state.kinds[index] = 0;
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
                    if (GameUtil.randomSeededPositive(attackOdds, index) == 0 && enemies[index].screenX >= 0 && enemies[index].screenX <= 400) {
                        if (enemies[index].rotationZ == 0 || enemies[index].rotationZ == 5 || GameUtil.randomSeededPositive(chargeOdds, index + 100) != 0)
                            setState(enemies[index], 1, 30);
                        else {
                            enemies[index].flipX = true;
                            setState(enemies[index], 1, 30);
                        }
                    } else {
                        int choice;
                        if (enemies[index].mirrored)
                            choice = GameUtil.randomSeededPositive(2, index);
                        else
                            choice = GameUtil.randomSeededPositive(3, index);
                        switch (choice) {
                            case 0:
                                setState(enemies[index], 4, 10);
                                enemies[index].stepX = walkSpeed;
                                enemies[index].moveMode = 4;
                                break;
                            case 1:
                                setState(enemies[index], 5, 10);
                                enemies[index].stepX = walkSpeed;
                                enemies[index].moveMode = 6;
                                break;
                            case 2:
                                if (enemies[index].rotationZ == 0 || enemies[index].rotationZ == 5) {
                                    if (GameUtil.randomSeededPositive(2, index) == 1) {
                                        setState(enemies[index], 4, 10);
                                        enemies[index].stepX = walkSpeed;
                                        enemies[index].moveMode = 4;
                                    } else {
                                        setState(enemies[index], 5, 10);
                                        enemies[index].stepX = walkSpeed;
                                        enemies[index].moveMode = 6;
                                    }
                                } else {
                                    setState(enemies[index], 8, 3);
                                    setCooldown(enemies[index], 30);
                                    if (GameUtil.randomSeededPositive(2, index) == 0)
                                        enemies[index].moveMode = 4;
                                    else
                                        enemies[index].moveMode = 6;
                                }
                                break;
                        }
                    }
                    break;
                // Falls through to case 45 after clearing the alert level.
                case 8:
                    state.kinds[index] = 0;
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
                    if (((state.scrollX + state.counters3[17]) < state.levelWidth) && state.counters3[17] < 5 &&
                            ((enemies[index].rotationZ != 4 && enemies[index].rotationZ != 8) || gateOpen) &&
                            state.counters3[index] >= 30 && state.counters3[15] >= 20 && (enemies[index].animSpeed == 0 ||
                                    enemies[index].rotationZ == 3 || enemies[index].rotationZ == 9 || (enemies[index].animSpeed == 1 && state.counters3[16] >= 50) ||
                                    (enemies[index].animSpeed == 2 && state.counters3[16] >= 100)) && (GameUtil.randomSeededPositive(10, index) == 0 || (state.counters3[16] < 150 && ((enemies[index].rotationZ != 3 &&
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
                    state.kinds[index] = 0;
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
                    // random offset, then idles.
                    if (enemies[index].screenX >= 200 - GameUtil.randomSeededPositive(20, index)) {
                        setState(enemies[index], 22, 10);
                        enemies[index].stepX = walkSpeed;
                        enemies[index].moveMode = 4;
                    } else
                        setState(enemies[index], 0, 5);
                    break;
                case 23:
                    // Re-arms state 23 with moveState 6 until screenX passes 10 plus a random
                    // offset.
                    if (enemies[index].screenX <= GameUtil.randomSeededPositive(20, index) + 10) {
                        enemies[index].stepX = walkSpeed;
                        enemies[index].moveMode = 6;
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
                    } else if (GameUtil.randomSeededPositive(attackOdds, index) == 0) {
                        // Stepping out shifts 24 up, then 53 sideways in case 26/28. Case 30
                        // undoes the 53 toward the side recorded in airborne. The 60 and 180
                        // bounds keep the 53 step on screen.
                        if (GameUtil.randomSeededPositive(2, index) == 0 && enemies[index].screenX >= 60) {
                            enemies[index].screenY -= 24;
                            enemies[index].worldY -= 24;
                            airborne = true;
                            setState(enemies[index], 26, 8);
                        } else if (enemies[index].screenX <= 180) {
                            enemies[index].screenY -= 24;
                            enemies[index].worldY -= 24;
                            airborne = false;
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
                    } else if ((enemies[index].rotationZ == 4 || enemies[index].rotationZ == 8) && gateOpen && airborne) {
                        // Undoes the earlier 53 step in the opposite direction, then drops 24 back
                        // into state 25 through case 27/29.
                        enemies[index].screenX += 53;
                        enemies[index].worldX += 53;
                        setState(enemies[index], 27, 15);
                    } else if ((enemies[index].rotationZ == 4 || enemies[index].rotationZ == 8) && gateOpen && !airborne) {
                        enemies[index].screenX -= 53;
                        enemies[index].worldX -= 53;
                        setState(enemies[index], 29, 15);
                    } else
                        setState(enemies[index], 0, 30);
                    break;
            }
            // Every setState chosen in the switch is followed by this one updateActorState.
            updateActorState(enemies[index]);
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
        if (enemies[index].volume > 0 && (!state.actionTriggered || (enemies[index].cameraX == 1 && index == 0 && state.stageId == 6)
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
                if (state.actionTriggered && enemies[index].cameraX == 1 && index == 0 && state.stageId == 6 && enemies[index].screenX >= -enemies[index].offsetX && enemies[index].screenX <= 640) {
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
                if (state.player.stateId != 3)
                    state.sprites[index + 90].setAction(GameUtil.randomSeededPositive(3, index) + 2, 2);
                else
                    state.sprites[index + 90].setAction(0, 2);
                if (state.player.stateId == 3)
                    state.sprites[index + 90].setPosition(enemies[index].screenX - 10 + GameUtil.randomSeededPositive(20, index), enemies[index].screenY + GameUtil.randomSeededPositive(40, index));
                else
                    state.sprites[index + 90].setPosition(enemies[index].screenX - 10, enemies[index].screenY);
                state.sprites[index + 90].speedScale = 0;
                state.sprites[index + 90].dirty = true;
            }

            // Death: state 9, slot counter reset so respawn waits 30 passes, and one fewer live
            // enemy in counters3[17].
            setState(enemies[index], 9, 20);
            state.counters3[index] = 0;
            --state.counters3[17];
            enemies[index].volume = 0;
            // A zero roll spawns drops. Any other roll spawns the effect, on the back layer.
            int roll = GameUtil.randomSeededPositive(10, index);
            if (roll > 0)
                spawnEffect(state.backLayer, enemies[index], enemies[index].hidden ? 1 : 0);
            else
                spawnDrops(state.frontLayer, enemies[index]);
            state.scrollX++;
            state.battleRound++;
            if (enemies[index].hidden)
                state.battleTimer++;
            // rotationY is added to all three totals.
            int score = enemies[index].rotationY;
            state.battleMisses += score;
            state.gold += score;
            state.battleHits += score;
            updateActorState(enemies[index]);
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
                && GameUtil.rectsOverlap(state.player.screenX - 1 + state.player.offsetX, state.player.screenY - 1 + state.player.offsetY, 2, 2, enemies[index].screenX + enemies[index].baseX + (enemies[index].offsetX >> 1) - 10, enemies[index].screenY + enemies[index].baseY + (enemies[index].offsetY >> 1) - 10, enemies[index].offsetX + 20, enemies[index].offsetY + 20)) {
            setState(enemies[index], 8, 3);
            setCooldown(enemies[index], 30);
            if (GameUtil.randomSeededPositive(2, index) == 0)
                enemies[index].moveMode = 4;
            else
                enemies[index].moveMode = 6;
            updateActorState(enemies[index]);
            if (enemies[index].flipX)
                enemies[index].flipX = false;
        } else if ((enemies[index].amplitude < 25 || enemies[index].amplitude > 29) && enemies[index].actionIndex != 9 && enemies[index].actionIndex != 10 && enemies[index].angle == 1 && enemies[index].volume > 0 && (enemies[index].cameraX != 1 || index != 0 || state.stageId != 6)) {
            if (state.player.stateId != 3)
                state.sprites[index + 90].setAction(GameUtil.randomSeededPositive(3, index) + 2, 2);
            else
                state.sprites[index + 90].setAction(0, 2);
            if (state.player.stateId == 3)
                state.sprites[index + 90].setPosition(enemies[index].screenX - 10 + GameUtil.randomSeededPositive(20, index), enemies[index].screenY + GameUtil.randomSeededPositive(40, index));
            else
                state.sprites[index + 90].setPosition(enemies[index].screenX - 10, enemies[index].screenY);
            state.sprites[index + 90].speedScale = 0;
            state.sprites[index + 90].dirty = true;
            setState(enemies[index], 11, 1);
            updateActorState(enemies[index]);
        }

        // When pose 7 or 23 has finished, the enemy leaves it the same way as state 10.
        if ((enemies[index].actionIndex == 7 || enemies[index].actionIndex == 23) && enemies[index].finished) {
            state.kinds[index] = 0;
            if ((enemies[index].rotationZ == 4 || enemies[index].rotationZ == 8) && gateOpen)
                setState(enemies[index], 30, 30);
            else
                setState(enemies[index], 0, 20);
            updateActorState(enemies[index]);
        }
        // cameraX 3 patrols between minX and maxX: at minX it turns with moveState 6, and at maxX
        // with moveState 4. State 9 is excluded so dead enemies stay put.
        if (enemies[index].cameraX == 3 && enemies[index].worldX <= enemies[index].minX && enemies[index].amplitude != 9) {
            setState(enemies[index], 5, 10);
            enemies[index].stepX = GameUtil.randomSeededPositive(4, index) + 1;
            enemies[index].moveMode = 6;
            updateActorState(enemies[index]);
        } else if (enemies[index].cameraX == 3 && enemies[index].worldX >= enemies[index].maxX && enemies[index].amplitude != 9) {
            setState(enemies[index], 4, 10);
            enemies[index].stepX = GameUtil.randomSeededPositive(4, index) + 1;
            enemies[index].moveMode = 4;
            updateActorState(enemies[index]);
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
            updateActorState(enemies[index]);
        }
        // Alert levels live only in states 1, 2 and 10.
        if (enemies[index].amplitude != 1 && enemies[index].amplitude != 2 && enemies[index].amplitude != 10 && state.kinds[index] > 0)
            state.kinds[index] = 0;
        if (enemies[index].angle == 0)
            enemies[index].moveByMode();
        else
            enemies[index].update();
        // Screen position is world position minus the camera actor's offset.
        enemies[index].setScreenPosition(enemies[index].worldX - state.actors2[0].screenX, enemies[index].worldY - state.actors2[0].screenY);
        // Capped at 50, which is above the 30 the respawn check needs.
        if (state.counters3[index] < 50)
            ++state.counters3[index];
    }

    /**
     * Hit tests and action selection that read and write the shared GameScreen held in state.
     */

    /**
     * Tests one target against the player and, on a hit, records targetIndex and spriteIndex in
     * hitList through addEntry. Targets 0 to 3 are rows of spriteGrid. Targets -2 and -3 are
     * frame-table rows of actors2[0], indexed by spriteIndex.
     */
    final void checkTileHits(Sprite[][] spriteGrid, int[][] hitList, int targetIndex, int spriteIndex)
    {
        // The player is tested as a 2 by 2 box at this position. An actionIndex other than 0, 1, 3
        // or 6 tests nothing and leaves hitList untouched.
        int playerWorldX = state.player.screenX - 1 + state.player.offsetX;
        int playerWorldY = state.player.screenY - 1 + state.player.offsetY;

        switch (state.player.stateId) {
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
                        if (GameUtil.rectsOverlap(playerWorldX, playerWorldY, 2, 2, state.actors2[0].bgRects[1][spriteIndex][0] - state.actors2[0].screenX, state.actors2[0].bgRects[1][spriteIndex][1] - state.actors2[0].screenY,
                                state.actors2[0].bgRects[1][spriteIndex][2], state.actors2[0].bgRects[1][spriteIndex][3])) {
                            addEntry(hitList, targetIndex, spriteIndex);
                        }
                        break;
                    case -3:
                        if (GameUtil.rectsOverlap(playerWorldX, playerWorldY, 2, 2, state.actors2[0].bgRects[0][spriteIndex][0] - state.actors2[0].screenX, state.actors2[0].bgRects[0][spriteIndex][1] - state.actors2[0].screenY,
                                state.actors2[0].bgRects[0][spriteIndex][2], state.actors2[0].bgRects[0][spriteIndex][3])) {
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
                        if (GameUtil.overlapRect(playerWorldX - state.x, playerWorldY - state.x, state.x * 2 + 2, state.x * 2 + 2, ex, ey, spriteGrid[targetIndex][spriteIndex].offsetX,
                                spriteGrid[targetIndex][spriteIndex].offsetY, spriteGrid[targetIndex][spriteIndex].colorTable)) {
                            addEntry(hitList, targetIndex, spriteIndex);
                            // On a hit, only grid sprites are marked ended; frame-table hits are
                            // only recorded.
                            spriteGrid[targetIndex][spriteIndex].ended = true;
                        }
                        break;
                    case -2:
                        ex = state.actors2[0].bgRects[1][spriteIndex][0] - state.actors2[0].screenX;
                        ey = state.actors2[0].bgRects[1][spriteIndex][1] - state.actors2[0].screenY;

                        if (GameUtil.overlapRect(playerWorldX - state.x, playerWorldY - state.x, state.x * 2 + 2, state.x * 2 + 2, ex, ey,
                                state.actors2[0].bgRects[1][spriteIndex][2], state.actors2[0].bgRects[1][spriteIndex][3], state.itemSlots[1][spriteIndex])) {
                            addEntry(hitList, targetIndex, spriteIndex);
                        }
                        break;
                    case -3:
                        ex = state.actors2[0].bgRects[0][spriteIndex][0] - state.actors2[0].screenX;
                        ey = state.actors2[0].bgRects[0][spriteIndex][1] - state.actors2[0].screenY;

                        if (GameUtil.overlapRect(playerWorldX - state.x, playerWorldY - state.x, state.x * 2 + 2, state.x * 2 + 2, ex, ey,
                                state.actors2[0].bgRects[0][spriteIndex][2], state.actors2[0].bgRects[0][spriteIndex][3], state.itemSlots[0][spriteIndex])) {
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
    final void updateSpecialActor(int rnd)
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

            // For the values 1 to 3, moveDir[2] is moveDir[0] minus one. Case 42 of updateActorState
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
    final void updateActorState(Sprite spr)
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
                    if ((spr.screenX > -spr.offsetX) && (spr.screenX < 640) && (state.difficulty != 2)) {
                        // Every damage call in this method is followed by the same three steps:
                        // battleOver is set, the player gets hasShadow, and sprites[73] is reset
                        // to action 0.
                        applyDamage(100, state.upgradeLevels[8], 0, 0);
                        state.battleOver = true;
                        state.player.resetPending = true;
                        state.sprites[73].setAction(0, 0);
                    }
                } else if (spr.mode == 21) {
                    spr.setAction(4, 2);
                } else if (spr.mode == 22) {
                    spr.setAction(5, 2);
                    if ((spr.screenX > -spr.offsetX) && (spr.screenX < 640) && (state.difficulty != 2)) {
                        applyDamage(100, state.upgradeLevels[8], 0, 2);
                        state.battleOver = true;
                        state.player.resetPending = true;
                        state.sprites[73].setAction(0, 0);
                    }
                } else if (spr.mode == 27) {
                    spr.setAction(6, 2);
                    if ((spr.screenX > -spr.offsetX) && (spr.screenX < 640) && (state.difficulty != 2)) {
                        applyDamage(100, state.upgradeLevels[8], 0, 1);
                        state.battleOver = true;
                        state.player.resetPending = true;
                        state.sprites[73].setAction(0, 0);
                    }
                } else {
                    act++;
                    spr.setAction(act + act2, 0);

                    spr.moveMode = 0;
                    spr.stepX = 0;
                    spr.stepY = 0;

                    if ((spr.screenX > -spr.offsetX) && (spr.screenX < 640) && (state.difficulty != 2)) {
                        // Modes 20, 22 and 27 deal a fixed 100; every other mode deals its own
                        // scaleX. Within case 2, only this branch stops movement.
                        applyDamage(spr.scaleX, state.upgradeLevels[8], 0, 0);
                        state.battleOver = true;
                        state.player.resetPending = true;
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
                } else if (((spr.visible) || (state.player.stateId == 1) || (state.cutscene)) && (spr.mode != 5)) {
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

                    if (state.difficulty != 2) {
                        applyDamage(300, state.upgradeLevels[8], 0, 2);

                        // Only this case clamps energy after damage: a negative value becomes 0,
                        // or 1 when bonusActive is set.
                        if (state.energy < 0) {
                            state.energy = 0;

                            if (state.bonusActive) {
                                state.energy = 1;
                            }
                        }

                        state.battleOver = true;
                        state.player.resetPending = true;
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

                    if (state.difficulty != 2) {
                        applyDamage(300, state.upgradeLevels[8], 0, 2);
                        state.battleOver = true;
                        state.player.resetPending = true;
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
                if (state.difficulty != 2) {
                    applyDamage(50, state.upgradeLevels[8], 0, 2);
                    state.battleOver = true;
                    state.player.resetPending = true;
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
                if (state.difficulty != 2) {
                    applyDamage(50, state.upgradeLevels[8], 0, 2);
                    state.battleOver = true;
                    state.player.resetPending = true;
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


    // =========================================================================
    // Entity update dispatchers
    // =========================================================================

    /**
     * Advances the active entities, placing each one relative to the camera at
     * the position of its counterpart in the back layer. Finished entities are
     * deactivated.
     */
    final void updateAll(Sprite[] entities) {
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
                    entities[i].setScreenPosition(state.backLayer[i].worldX - state.actors2[0].screenX,
                                  state.backLayer[i].worldY - state.actors2[0].screenY);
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
    final void updateSprite(Sprite[] sprites, int isupport) {
        // isupport also indexes state.kinds, state.counters3 and state.sprites at isupport+76 and
        // isupport+90. state.sprites must therefore hold at least isupport+91 entries. The
        // per-sprite slots in counters3 share that array with the global counters at 15, 16 and 17.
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
        // A higher difficulty gives a smaller k, so the randomSeededPositive(k, isupport + 100) == 0 rolls
        // that set flipX come up more often. For example, difficulty 1 gives k 4.
        k = 5 - state.difficulty;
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
                        sprites[isupport].screenX > 100 ? 0 : 1, 2);
                    state.sprites[isupport + 76].setScreenPosition(
                        sprites[isupport].screenX,
                        sprites[isupport].screenY);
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
                if (sprites[isupport].screenX >= 180) {
                    setState(sprites[isupport], 22, 16);
                    sprites[isupport].stepX = 4;
                    sprites[isupport].moveMode = 4;
                } else {
                    setState(sprites[isupport], 0, 5);
                }
                break;

            case 23:
                if (sprites[isupport].screenX <= 50) {
                    sprites[isupport].stepX = 4;
                    sprites[isupport].moveMode = 6;
                    setState(sprites[isupport], 23, 16);
                } else {
                    setState(sprites[isupport], 0, 5);
                }
                break;

            case 25:
                if (GameUtil.randomSeededPositive(5, isupport) == 0) {
                    if (GameUtil.randomSeededPositive(2, isupport) == 0
                        && sprites[isupport].screenX >= 60) {
                        // offsetX and scrollX must move together. offsetX drives the decisions and
                        // range checks, while scrollX feeds the screen position at 609.
                        sprites[isupport].screenY -= 20;
                        sprites[isupport].worldY -= 20;
                        airborne = true;
                        setState(sprites[isupport], 26, 15);
                    } else if (sprites[isupport].screenX <= 180) {
                        sprites[isupport].screenY -= 20;
                        sprites[isupport].worldY -= 20;
                        airborne = false;
                        setState(sprites[isupport], 28, 15);
                    }
                }
                break;

            case 26:
                sprites[isupport].screenX -= 62;
                sprites[isupport].worldX -= 62;
                setState(sprites[isupport], 0, 15);
                break;

            case 27:
                sprites[isupport].screenY += 20;
                sprites[isupport].worldY += 20;
                setState(sprites[isupport], 25, 15);
                break;

            case 28:
                sprites[isupport].screenX += 62;
                sprites[isupport].worldX += 62;
                setState(sprites[isupport], 0, 15);
                break;

            case 29:
                sprites[isupport].screenY += 20;
                sprites[isupport].worldY += 20;
                setState(sprites[isupport], 25, 15);
                break;

            case 30:
                if (sprites[isupport].rotationZ == 9 && state.usedFlags[sprites[isupport].rotationX] == 2) {
                    setState(sprites[isupport], 0, 30);
                } else if ((sprites[isupport].rotationZ == 4 || sprites[isupport].rotationZ == 8)
                           && slotFree != 0 && airborne) {
                    sprites[isupport].screenX += 62;
                    sprites[isupport].worldX += 62;
                    setState(sprites[isupport], 27, 15);
                } else if ((sprites[isupport].rotationZ == 4 || sprites[isupport].rotationZ == 8)
                           && slotFree != 0 && !airborne) {
                    sprites[isupport].screenX -= 62;
                    sprites[isupport].worldX -= 62;
                    setState(sprites[isupport], 29, 15);
                } else {
                    setState(sprites[isupport], 0, 30);
                }
                break;

            case 4:
            case 5:
                if (GameUtil.randomSeededPositive(5, isupport) == 0
                    && sprites[isupport].screenX > 5
                    && sprites[isupport].screenX < 200) {
                    if ((sprites[isupport].rotationZ != 0
                         && sprites[isupport].rotationZ != 5)
                        && GameUtil.randomSeededPositive(k, isupport + 100) == 0) {
                        sprites[isupport].flipX = true;
                        setState(sprites[isupport], 1, 30);
                    } else {
                        setState(sprites[isupport], 1, 30);
                    }
                } else {
                    // Rolling over 2 instead of 3 leaves out the third choice, so a mirrored
                    // sprite never enters dodge state 8 from here.
                    if (sprites[isupport].mirrored) {
                        amplitude = GameUtil.randomSeededPositive(2, isupport);
                    } else {
                        amplitude = GameUtil.randomSeededPositive(3, isupport);
                    }
                    switch (amplitude) {
                    case 0:
                        setState(sprites[isupport], 4, 16);
                        sprites[isupport].stepX = GameUtil.randomSeededPositive(4, isupport) + 1;
                        sprites[isupport].moveMode = 4;
                        break;

                    case 1:
                        setState(sprites[isupport], 5, 16);
                        sprites[isupport].stepX = GameUtil.randomSeededPositive(4, isupport) + 1;
                        sprites[isupport].moveMode = 6;
                        break;

                    case 2:
                        if ((sprites[isupport].rotationZ != 0
                             && sprites[isupport].rotationZ != 5)
                            && !sprites[isupport].locked) {
                            setState(sprites[isupport], 8, 3);
                            setCooldown(sprites[isupport], 30);
                            if (GameUtil.randomSeededPositive(2, isupport) == 0) {
                                sprites[isupport].moveMode = 4;
                            } else {
                                sprites[isupport].moveMode = 6;
                            }
                        } else if (GameUtil.randomSeededPositive(2, isupport) == 1) {
                            setState(sprites[isupport], 4, 16);
                            sprites[isupport].stepX = GameUtil.randomSeededPositive(4, isupport) + 1;
                            sprites[isupport].moveMode = 4;
                        } else {
                            setState(sprites[isupport], 5, 16);
                            sprites[isupport].stepX = GameUtil.randomSeededPositive(4, isupport) + 1;
                            sprites[isupport].moveMode = 6;
                        }
                        break;
                    }
                }
                break;

            case 0:
                if ((sprites[isupport].rotationZ == 4 || sprites[isupport].rotationZ == 8)
                    && slotFree != 0) {
                    if (GameUtil.randomSeededPositive(k, isupport + 100) == 0) {
                        sprites[isupport].flipX = true;
                        setState(sprites[isupport], 1, 30);
                    } else {
                        setState(sprites[isupport], 1, 30);
                    }
                } else if (sprites[isupport].rotationZ == 9) {
                    if (GameUtil.randomSeededPositive(k, isupport + 100) == 0) {
                        sprites[isupport].flipX = true;
                        setState(sprites[isupport], 1, 30);
                    } else {
                        setState(sprites[isupport], 1, 30);
                    }
                } else if ((sprites[isupport].rotationZ == 4 || sprites[isupport].rotationZ == 8)
                           && slotFree == 0) {
                    if (GameUtil.randomSeededPositive(5, isupport) == 0) {
                        if (GameUtil.randomSeededPositive(k, isupport + 100) == 0) {
                            sprites[isupport].flipX = true;
                            setState(sprites[isupport], 1, 30);
                        } else {
                            setState(sprites[isupport], 1, 30);
                        }
                    }
                } else if (GameUtil.randomSeededPositive(5, isupport) == 0
                           && sprites[isupport].screenX > 5
                           && sprites[isupport].screenX < 200) {
                    if ((sprites[isupport].rotationZ != 0
                         && sprites[isupport].rotationZ != 5)
                        && GameUtil.randomSeededPositive(k, isupport + 100) == 0) {
                        sprites[isupport].flipX = true;
                        setState(sprites[isupport], 1, 30);
                    } else {
                        sprites[isupport].flipX = true;
                        setState(sprites[isupport], 1, 30);
                    }
                } else {
                    if (sprites[isupport].mirrored) {
                        amplitude = GameUtil.randomSeededPositive(2, isupport);
                    } else {
                        amplitude = GameUtil.randomSeededPositive(3, isupport);
                    }
                    switch (amplitude) {
                    case 0:
                        setState(sprites[isupport], 4, 16);
                        sprites[isupport].stepX = GameUtil.randomSeededPositive(4, isupport) + 1;
                        sprites[isupport].moveMode = 4;
                        break;

                    case 1:
                        setState(sprites[isupport], 5, 16);
                        sprites[isupport].stepX = GameUtil.randomSeededPositive(4, isupport) + 1;
                        sprites[isupport].moveMode = 6;
                        break;

                    case 2:
                        if ((sprites[isupport].rotationZ != 0
                             && sprites[isupport].rotationZ != 5)
                            && !sprites[isupport].locked) {
                            setState(sprites[isupport], 8, 3);
                            setCooldown(sprites[isupport], 30);
                            if (GameUtil.randomSeededPositive(2, isupport) == 0) {
                                sprites[isupport].moveMode = 4;
                            } else {
                                sprites[isupport].moveMode = 6;
                            }
                        } else if (GameUtil.randomSeededPositive(2, isupport) == 1) {
                            setState(sprites[isupport], 4, 16);
                            sprites[isupport].stepX = GameUtil.randomSeededPositive(4, isupport) + 1;
                            sprites[isupport].moveMode = 4;
                        } else {
                            setState(sprites[isupport], 5, 16);
                            sprites[isupport].stepX = GameUtil.randomSeededPositive(4, isupport) + 1;
                            sprites[isupport].moveMode = 6;
                        }
                        break;
                    }
                }
                break;

            case 9:
                // The respawn gate. counters3[17] counts live spawns: it goes up at 332, down at
                // 448, and is capped here below 5. counters3[15] is the frame count since the last
                // spawn. counters3[isupport] is this sprite's frame count since its death. scrollX
                // goes up by one per kill, so scrollX + live spawns < levelWidth caps the total.
                // For example, with levelWidth 20, 17 kills and 2 live give 19, which still allows
                // one more.
                if (state.scrollX + state.counters3[17] < state.levelWidth
                    && state.counters3[17] < 5
                    && (!(sprites[isupport].rotationZ == 4 || sprites[isupport].rotationZ == 8)
                        || slotFree != 0)
                    && state.counters3[isupport] >= 30 && state.counters3[15] >= 20) {
                    if ((sprites[isupport].animSpeed == 0
                         || ((sprites[isupport].animSpeed == 1
                              && state.counters3[16] >= 50)
                             || (sprites[isupport].animSpeed == 2
                                 && state.counters3[16] >= 100)))
                        && (GameUtil.randomSeededPositive(10, isupport) == 0 || state.counters3[16] < 150)) {
                        // locked marks a spawning sprite. It blocks the aim dodge at 467 and the
                        // dodge choice in the wander rolls, and it lengthens the hit reaction at
                        // 534.
                        sprites[isupport].locked = true;

                        sprites[isupport].posY = sprites[isupport].posZ;
                        state.counters3[17]++;
                        state.counters3[15] = 0;
                        sprites[isupport].reversed = false;
                        sprites[isupport].visible = false;
                        sprites[isupport].hasShadow = false;
                        sprites[isupport].angle = 0;
                        sprites[isupport].volume = sprites[isupport].maxSpeed;

                        sprites[isupport].screenX = sprites[isupport].hitboxWidth;
                        sprites[isupport].screenY = sprites[isupport].alpha;
                        sprites[isupport].worldX = sprites[isupport].hitboxWidth;
                        sprites[isupport].worldY = sprites[isupport].alpha;
                        if (sprites[isupport].animSpeed == 0
                            && sprites[isupport].rotationZ != 3
                            && sprites[isupport].rotationZ != 4
                            && sprites[isupport].rotationZ != 8
                            && sprites[isupport].rotationZ != 9) {
                            // The spawn point is pushed 200 outward. hitboxWidth 150 gives offsetX
                            // 350, which enters state 22 at 372. hitboxWidth 80 gives −120, which
                            // enters state 23 at 370.
                            if (sprites[isupport].hitboxWidth >= 120) {
                                sprites[isupport].screenX = sprites[isupport].hitboxWidth + 200;
                                sprites[isupport].worldX = sprites[isupport].hitboxWidth + 200;
                            } else {
                                sprites[isupport].screenX = sprites[isupport].hitboxWidth - 200;
                                sprites[isupport].worldX = sprites[isupport].hitboxWidth - 200;
                            }
                            sprites[isupport].screenY = sprites[isupport].alpha;
                            sprites[isupport].worldY = sprites[isupport].alpha;
                        } else {
                            sprites[isupport].screenX = sprites[isupport].hitboxWidth;
                            sprites[isupport].screenY = sprites[isupport].alpha;
                            sprites[isupport].worldX = sprites[isupport].hitboxWidth;
                            sprites[isupport].worldY = sprites[isupport].alpha;
                        }
                        // A rotationZ 9 sprite claims its usedFlags slot by moving it from 0 to 1.
                        // Its later states are 2 (checked at 161) and 3 (set at 403).
                        if (sprites[isupport].rotationZ == 9) {
                            if (state.usedFlags[sprites[isupport].rotationX] == 0) {
                                state.usedFlags[sprites[isupport].rotationX] = 1;
                                setState(sprites[isupport], 30, 20);
                            }
                        } else if (sprites[isupport].screenX < 0) {
                            setState(sprites[isupport], 23, 16);
                        } else if (sprites[isupport].screenX >= 200) {
                            setState(sprites[isupport], 22, 16);
                        } else if (sprites[isupport].rotationZ == 4
                                   && slotFree != 0) {
                            sprites[isupport].locked = false;
                            // State 25 is held 20 lower than the spawn height. Every exit from it
                            // takes the 20 back: lines 123, 128 and 422.
                            sprites[isupport].screenY += 20;
                            sprites[isupport].worldY += 20;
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
                    && state.stageId == 6)
                || sprites[isupport].screenX < -sprites[isupport].offsetX
                || sprites[isupport].screenX > 640)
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
                           && state.stageId == 6)
                       && (sprites[isupport].screenX >= -sprites[isupport].offsetX
                           && sprites[isupport].screenX <= 640)) {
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
                sprites[isupport].screenY -= 20;
                sprites[isupport].worldY -= 20;
            }
            setState(sprites[isupport], 9, 20);
            if (!state.actionTriggered) {
                if (state.player.stateId != 3) {
                    // The hit effect in slot +90 plays only when the death came from running out
                    // of volume, not from a triggered action.
                    state.sprites[isupport + 90].setAction(
                        GameUtil.randomSeededPositive(3, isupport) + 2, 2);
                } else {
                    state.sprites[isupport + 90].setAction(0, 2);
                }
                if (state.player.stateId == 3) {
                    state.sprites[isupport + 90].setPosition(
                        sprites[isupport].screenX - 10
                        + GameUtil.randomSeededPositive(20, isupport),
                        sprites[isupport].screenY
                        + GameUtil.randomSeededPositive(40, isupport));
                } else {
                    state.sprites[isupport + 90].setPosition(
                        sprites[isupport].screenX - 10,
                        sprites[isupport].screenY);
                }
                state.sprites[isupport + 90].speedScale = 0;
                state.sprites[isupport + 90].dirty = true;
            }
            // Reset to 0 so this sprite waits at least 30 frames (the check at 318) before it
            // respawns.
            state.counters3[isupport] = 0;
            // Pairs with the increment at 332 so the live count in counters3[17] stays balanced.
            state.counters3[17]--;
            sprites[isupport].volume = 0;
            // One drop always spawns. The roll then adds either a back-layer effect or, on 0, a
            // second drop.
            spawnDrops(state.frontLayer, sprites[isupport]);
            if (GameUtil.randomSeededPositive(10, isupport) > 0) {
                spawnEffect(state.backLayer, sprites[isupport], 0);
            } else {
                spawnDrops(state.frontLayer, sprites[isupport]);
            }
            state.scrollX++;
            state.battleRound++;
            // rotationY is added to three totals at once.
            state.battleMisses += sprites[isupport].rotationY;
            state.gold += sprites[isupport].rotationY;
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
                .rectsOverlap(state.player.screenX - 1
                          + state.player.offsetX,
                              state.player.screenY - 1
                          + state.player.offsetY,
                              2,
                              2,
                              (sprites[isupport].screenX
                           + sprites[isupport].baseX)
                          + (sprites[isupport].offsetX >> 1) - 10,
                              (sprites[isupport].screenY
                           + sprites[isupport].baseY)
                          + (sprites[isupport].offsetY >> 1) - 10,
                              sprites[isupport].offsetX + 20,
                              sprites[isupport].offsetY + 20)) {
            // The aim point is a 2×2 box. The sprite box is 20 wider and 20 taller than the sprite
            // and starts at its middle minus 10. For example, x 100, boxOffsetX 0 and width 40
            // give 110 to 170.
            setState(sprites[isupport], 8, 3);
            setCooldown(sprites[isupport], 30);
            if (GameUtil.randomSeededPositive(2, isupport) == 0) {
                sprites[isupport].moveMode = 4;
            } else {
                sprites[isupport].moveMode = 6;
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
                            && state.stageId == 6))) {
            if (state.player.stateId != 3) {
                state.sprites[isupport + 90].setAction(
                    GameUtil.randomSeededPositive(3, isupport) + 2, 2);
            } else {
                state.sprites[isupport + 90].setAction(0, 2);
            }
            if (state.player.stateId == 3) {
                state.sprites[isupport + 90].setPosition(
                    sprites[isupport].screenX - 10
                    + GameUtil.randomSeededPositive(20, isupport),
                    sprites[isupport].screenY
                    + GameUtil.randomSeededPositive(40, isupport));
            } else {
                state.sprites[isupport + 90].setPosition(
                    sprites[isupport].screenX - 10,
                    sprites[isupport].screenY);
            }
            state.sprites[isupport + 90].speedScale = 0;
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
                if (sprites[isupport].screenX >= 0
                    && sprites[isupport].screenX <= (640 - sprites[isupport].offsetX)) {
                    // Starts the camera shake handled by updateCamera. The bullet spawns only while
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
            && (sprites[isupport].worldX <= sprites[isupport].minX
                && sprites[isupport].amplitude != 9)) {
            setState(sprites[isupport], 5, 10);
            sprites[isupport].stepX = GameUtil.randomSeededPositive(4, isupport) + 1;
            sprites[isupport].moveMode = 6;
            updateActorState(sprites[isupport]);
        } else if (sprites[isupport].cameraX == 3
                   && (sprites[isupport].worldX >= sprites[isupport].maxX
                       && sprites[isupport].amplitude != 9)) {
            setState(sprites[isupport], 4, 10);
            sprites[isupport].stepX = GameUtil.randomSeededPositive(4, isupport) + 1;
            sprites[isupport].moveMode = 4;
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
            sprites[isupport].screenY -= 24;
            sprites[isupport].worldY -= 24;
            setState(sprites[isupport], 0, 30);
            updateActorState(sprites[isupport]);
        }
        // kinds is kept only in states 1, 2 and 10 and is cleared anywhere else.
        if (sprites[isupport].amplitude != 1 && sprites[isupport].amplitude != 2
            && sprites[isupport].amplitude != 10
            && state.kinds[isupport] > 0) {
            state.kinds[isupport] = 0;
        }
        // angle is 0 right after a spawn (337), which selects moveByMode over update.
        if (sprites[isupport].angle == 0) {
            sprites[isupport].moveByMode();
        } else {
            sprites[isupport].update();
        }
        // Runs after every move above so this frame's scrollX and scrollY are the ones drawn.
        sprites[isupport].setScreenPosition(
            sprites[isupport].worldX - state.actors2[0].screenX,
            sprites[isupport].worldY - state.actors2[0].screenY);
        // Capped at 50 so the counter cannot grow without bound, while the ≥ 30 test at 318 still
        // passes.
        if (state.counters3[isupport] < 50) {
            state.counters3[isupport]++;
        }
    }

    /**
     * Shakes the camera by jittering actors2[0] on alternating frames while the
     * shake is on; once the tick counter reaches its limit the camera is
     * restored and the shake ends.
     */
    public final void updateCamera() {
        // The limit check runs before the cutscene check, so reaching ticks[16] always ends the
        // shake. If ticks[16] is 0 while ticks[6] is 0, this branch runs every frame and no shake
        // ever starts. frameIndex holds the sum of all slideOffset values, and that total is
        // subtracted from screenX here.
        if (state.timers[6] == state.timers[16]) {
            state.actors2[0].screenX -= state.actors2[0].frameIndex;
            state.actors2[0].slideOffset = 0;
            state.actors2[0].frameIndex = 0;
            state.timers[6] = 0;
            state.cutscene = false;
        } else if (state.cutscene) {
            // The sign alternates on even and odd ticks so the jitter swings both ways.
            if ((state.timers[6] % 2) == 0) {
                state.actors2[0].slideOffset = GameUtil.randomInt(8);
            } else {
                state.actors2[0].slideOffset = -GameUtil.randomInt(8);
            }
            state.actors2[0].frameIndex += state.actors2[0].slideOffset;
            state.timers[6]++;
        }
    }

    // Places the actor on screen relative to the camera.
    final void positionRelativeToCamera(Sprite actor) {
        actor.setScreenPosition(actor.worldX - state.actors2[0].screenX,
                                actor.worldY - state.actors2[0].screenY);
    }

    /**
     * Advances the active projectiles. Outside game mode 2 finished ones are
     * deactivated and moved off screen; a projectile whose frameIndex2 is 0
     * hits the player.
     */
    final void updateBullets(Sprite[] bullets) {
        int i;

        for (i = 0; i < bullets.length; i++) {
            if (bullets[i].dirty) {
                // In game mode 2, finished bullets stay active and never hit the player.
                if (bullets[i].finished && state.difficulty != 2) {
                    bullets[i].dirty = false;
                    // Parks the inactive bullet off screen.
                    bullets[i].setScreenPosition(-100, -100);
                } else {
                    if (bullets[i].frameIndex == 0 && state.difficulty != 2) {
                        state.battleOver = true;
                        state.player.resetPending = true;

                        state.sprites[73].setAction(0, 0);

                        applyDamage(bullets[i].scaleY,
                                      state.upgradeLevels[8],
                                      1,
                                      state.difficulty > 0 ? 2 : 1);
                    }
                    bullets[i].setScreenPosition(bullets[i].worldX
                                   - state.actors2[0].screenX,
                                       bullets[i].worldY
                                   - state.actors2[0].screenY);
                    bullets[i].update();
                }
            }
        }
    }

    /**
     * Per-tick update for the enemy at index. Slot index+76 in state.sprites is its attack effect
     * and slot index+90 its hit or death effect. counters3[15], [16] and [17] are shared, so an
     * index from 15 to 17 would alias them.
     */
    final void updateSlot(Sprite[] actors, int index) {
        // The per-enemy respawn cooldown saturates at 50. Respawn only needs it to be at least 30.
        if (state.counters3[index] < 50) {
            state.counters3[index]++;
        }
        // Alert level tracks the ticks left: under 10 gives 1, under 20 gives 2, under 30 gives 3.
        // With 30 or more left the old value stays.
        if (actors[index].amplitude == 1) {
            if (actors[index].frameBuffer[0] + 10 > actors[index].frameBuffer[10]) {
                state.kinds[index] = 1;
            } else if (actors[index].frameBuffer[0] + 20 > actors[index].frameBuffer[10]) {
                state.kinds[index] = 2;
            } else if (actors[index].frameBuffer[0] + 30 > actors[index].frameBuffer[10]) {
                state.kinds[index] = 3;
            }
        }
        // frameData[0] counts up to the duration in frameData[10]; the action changes once it runs out
        if (actors[index].frameBuffer[0] > actors[index].frameBuffer[10]) {
            switch (actors[index].amplitude) {
                case 0:
                    // phase is a single field shared by every enemy. Timeouts in action 0
                    // therefore alternate between starting an attack and walking left, across all
                    // enemies.
                    if (phase == 0) {
                        actors[index].flipX = true;
                        setState(actors[index], 1, 34);
                        state.sprites[index + 76].setAction(0, 2);
                        actors[index].speedScale = 0;
                        state.sprites[index + 76].speedScale = 0;
                        state.sprites[index + 76].setScreenPosition(actors[index].screenX, actors[index].screenY);
                        state.sprites[index + 76].dirty = true;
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
                    state.sprites[index + 76].dirty = false;
                    state.kinds[index] = 0;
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
                        actors[index].stepX = 0;
                        break;
                    }
                    if (actors[index].screenX <= 80 && counter == 1) {
                        counter = 2;
                        setState(actors[index], 0, 13);
                        break;
                    }
                    if (actors[index].screenX <= 30) {
                        actors[index].stepX = 20;
                        actors[index].stepY = 0;
                        counter = 3;
                        setState(actors[index], 5, 13);
                        actors[index].stepX = 0;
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
                        actors[index].stepX = -20;
                        actors[index].stepY = 0;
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
                    if (state.scrollX + state.counters3[17] < state.levelWidth && state.counters3[17] < 5 && state.counters3[index] >= 30 && state.counters3[15] >= 30 && (actors[index].animSpeed
                            == 0 || actors[index].animSpeed == 1 && state.counters3[16] >= 50 || actors[index].animSpeed == 2 && state.counters3[16] >= 100)
                            && (GameUtil.randomSeededPositive(10, index) == 0 || state.counters3[16] < 200)) {
                        // Counts this enemy as alive. The death branch below decrements the same
                        // counter.
                        state.counters3[17]++;
                        state.counters3[15] = 0;
                        actors[index].reversed = false;
                        counter = 0;
                        actors[index].visible = false;
                        actors[index].hasShadow = false;
                        actors[index].angle = 0;
                        actors[index].volume = actors[index].maxSpeed;
                        actors[index].screenX = 500;
                        actors[index].screenY = actors[index].alpha;
                        actors[index].worldX = 500;
                        actors[index].worldY = actors[index].alpha;
                        setState(actors[index], 4, 13);
                    }
                    break;
                default:
                    break;
            }
            updateActorState(actors[index]);
        } else {
            actors[index].frameBuffer[0]++;
        }
        if (state.sprites[index + 76].dirty) {
            state.sprites[index + 76].update();
        }
        // Death is handled only while x lies between -width and 640 and only once, because action
        // 9 excludes re-entry. An enemy at zero health off screen keeps its current action.
        if (actors[index].volume <= 0 && actors[index].screenX >= -actors[index].offsetX && actors[index].screenX <= 640 && actors[index].amplitude != 9) {
            setState(actors[index], 9, 40);
            if (!state.actionTriggered) {
                if (state.player.stateId != 3) {
                    state.sprites[index + 90].setAction(GameUtil.randomSeededPositive(3, index) + 2, 2);
                } else {
                    state.sprites[index + 90].setAction(0, 2);
                }
                if (state.player.stateId == 3) {
                    state.sprites[index + 90].setPosition(actors[index].screenX - 10 + GameUtil.randomSeededPositive(20, index), actors[index].screenY + GameUtil.randomSeededPositive(40, index));
                } else {
                    state.sprites[index + 90].setPosition(actors[index].screenX - 10, actors[index].screenY);
                }
                state.sprites[index + 90].speedScale = 0;
                state.sprites[index + 90].dirty = true;
            }
            state.sprites[index + 76].dirty = false;
            state.counters3[index] = 0;
            state.counters3[17]--;
            actors[index].volume = 0;
            // Any nonzero roll drops an item, and a roll of 0 drops a bonus instead.
            if (GameUtil.randomSeededPositive(10, index) > 0) {
                spawnEffect(state.backLayer, actors[index], 0);
            } else {
                spawnDrops(state.frontLayer, actors[index]);
            }
            state.battleMisses += 100;
            state.gold += 100;
            state.battleHits += 100;
            updateActorState(actors[index]);
            if (actors[index].flipX) {
                actors[index].flipX = false;
            }
        } else if (actors[index].amplitude == 9 && actors[index].finished && !actors[index].reversed) {
            actors[index].reversed = true;
        } else if (state.actionTriggered && actors[index].cameraX == 1 && index == 0 && state.stageId == 6 && actors[index].screenX >= -actors[index].offsetX && actors[index].screenX <= 640) {
            actors[index].volume -= 600;
            if (actors[index].volume < 0) {
                actors[index].volume = 0;
            }
            if (actors[index].flipX) {
                actors[index].flipX = false;
            }
        }
        // This re-arms from frame 0 on every tick that hurtState stays 1.
        if ((actors[index].amplitude < 25 || actors[index].amplitude > 29) && actors[index].actionIndex != 9 && actors[index].actionIndex != 10 && actors[index].angle == 1 && actors[index].volume > 0) {
            if (state.player.stateId != 3) {
                state.sprites[index + 90].setAction(GameUtil.randomSeededPositive(3, index) + 2, 2);
            } else {
                state.sprites[index + 90].setAction(0, 2);
            }
            if (state.player.stateId == 3) {
                state.sprites[index + 90].setPosition(actors[index].screenX - 10 + GameUtil.randomSeededPositive(20, index), actors[index].screenY + GameUtil.randomSeededPositive(40, index));
            } else {
                state.sprites[index + 90].setPosition(actors[index].screenX - 10, actors[index].screenY);
            }
            state.sprites[index + 90].speedScale = 0;
            state.sprites[index + 90].dirty = true;
        }
        if (state.sprites[index + 90].dirty) {
            state.sprites[index + 90].update();
            if (state.sprites[index + 90].finished) {
                state.sprites[index + 90].dirty = false;
            }
        }
        if ((actors[index].actionIndex == 7 || actors[index].actionIndex == 23) && actors[index].finished) {
            state.kinds[index] = 0;
            setState(actors[index], 0, 20);
            updateActorState(actors[index]);
        }
        // patrolling enemies turn around at the edges of their range
        if (actors[index].cameraX == 3 && actors[index].worldX <= actors[index].minX && actors[index].amplitude != 9) {
            setState(actors[index], 5, 10);
            actors[index].stepX = GameUtil.randomSeededPositive(4, index) + 1;
            actors[index].moveMode = 6;
            updateActorState(actors[index]);
        } else if (actors[index].cameraX == 3 && actors[index].worldX >= actors[index].maxX && actors[index].amplitude != 9) {
            setState(actors[index], 4, 10);
            actors[index].stepX = GameUtil.randomSeededPositive(4, index) + 1;
            actors[index].moveMode = 4;
            updateActorState(actors[index]);
        }
        if (actors[index].amplitude != 1 && actors[index].amplitude != 2 && actors[index].amplitude != 10 && state.kinds[index] > 0) {
            state.kinds[index] = 0;
        }
        // Hurt enemies only animate and do not move.
        if (actors[index].angle == 0) {
            actors[index].moveByMode();
        } else {
            actors[index].update();
        }
        // The screen position is rebuilt from world position minus viewport 0, so the screenX
        // edits above last only until here. For example, worldX 500 with viewport x 120 gives
        // screenX 380.
        actors[index].setScreenPosition(actors[index].worldX - state.actors2[0].screenX, actors[index].worldY - state.actors2[0].screenY);
    }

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
        // With difficulty 2 this gives 3, so a throw needs a 0 from randomSeededPositive(3, ...) after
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
                        if (GameUtil.randomSeededPositive(5, index) == 0) {
                            if (GameUtil.randomSeededPositive(flipRange, index + 100) == 0) {
                                sprites[index].flipX = true;
                                if (GameUtil.randomSeededPositive(2, index) == 0) {
                                    sprites[index].flipY = true;
                                }
                                setState(sprites[index], 1, 10);
                            } else {
                                setState(sprites[index], 1, 10);
                            }
                        }
                    } else {
                        if (GameUtil.randomSeededPositive(5, index) == 0 && sprites[index].screenX > 5 && sprites[index].screenX < 200) {
                            if (GameUtil.randomSeededPositive(flipRange, index + 100) == 0) {
                                sprites[index].flipX = true;
                                if (GameUtil.randomSeededPositive(2, index) == 0) {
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
                        int choice = sprites[index].mirrored ? GameUtil.randomSeededPositive(2, index) : GameUtil.randomSeededPositive(4, index);
                        switch (choice) {
                            case 0:
                            case 3:
                                setState(sprites[index], 4, 10);
                                sprites[index].stepX = 6;
                                sprites[index].stepY = 4;
                                break;
                            case 1:
                                setState(sprites[index], 5, 10);
                                sprites[index].stepX = 6;
                                sprites[index].stepY = 6;
                                break;
                            case 2:
                                // Jump picks keep the landing point on screen. States 32, 33 and
                                // 34 later move the actor 73, 93 and 113 to the left. From x 75,
                                // 95 or 125 these land at 2, 2 and 12. States 35, 36 and 37 move
                                // it 71, 93 and 118 to the right. From x 117, 95 or 73 these land
                                // at 188, 188 and 191. In the else branch, an actor right of 117
                                // only stops and gets no new state.
                                if (GameUtil.randomSeededPositive(2, index) == 0 && sprites[index].screenX >= 75) {
                                    sprites[index].stepX = 0;
                                    sprites[index].stepY = 0;
                                    if (sprites[index].screenX >= 125) {
                                        if (GameUtil.randomSeededPositive(3, index) == 0) {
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
                                    sprites[index].stepX = 0;
                                    sprites[index].stepY = 0;
                                    if (sprites[index].screenX <= 73) {
                                        if (GameUtil.randomSeededPositive(3, index) == 0) {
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
                    if (GameUtil.randomSeededPositive(5, index) == 0) {
                        if (sprites[index].rotationZ != 0 && sprites[index].rotationZ != 5
                                && GameUtil.randomSeededPositive(flipRange, index + 100) == 0) {
                            sprites[index].flipX = true;
                            if (GameUtil.randomSeededPositive(2, index) == 0) {
                                sprites[index].flipY = true;
                            }
                            setState(sprites[index], 1, 10);
                        } else {
                            setState(sprites[index], 1, 10);
                        }
                    } else {
                        int choice = sprites[index].mirrored ? GameUtil.randomSeededPositive(2, index) : GameUtil.randomSeededPositive(4, index);
                        switch (choice) {
                            case 0:
                                setState(sprites[index], 4, 10);
                                sprites[index].stepX = 6;
                                sprites[index].stepY = 4;
                                break;
                            case 1:
                                setState(sprites[index], 5, 10);
                                sprites[index].stepX = 6;
                                sprites[index].stepY = 6;
                                break;
                            case 2:
                                if (GameUtil.randomSeededPositive(2, index) == 0 && sprites[index].screenX >= 75) {
                                    sprites[index].stepX = 0;
                                    sprites[index].stepY = 0;
                                    if (sprites[index].screenX >= 125) {
                                        if (GameUtil.randomSeededPositive(3, index) == 0) {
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
                                    sprites[index].stepX = 0;
                                    sprites[index].stepY = 0;
                                    if (sprites[index].screenX <= 73) {
                                        if (GameUtil.randomSeededPositive(3, index) == 0) {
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
                                sprites[index].stepX = 0;
                                sprites[index].stepY = 0;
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
                    // least 50 or 100. A draw of 0 from randomSeededPositive(10, ...) is needed once
                    // counters3[16] reaches 150. rotationZ 3 and 9 also need usedFlags 0 and
                    // moveDir[2] matching animSpeed (0 with 0, 1 with nonzero).
                    if (this.state.scrollX + this.state.counters3[17] < this.state.levelWidth && this.state.counters3[17] < 5 && (sprites[index].rotationZ != 4 && sprites[index].rotationZ != 8 || spawnedFlag1 != 0) && this.state.counters3[index] >= 30 && this.state.counters3[15] >= 20 && ((sprites[index].animSpeed == 0 || sprites[index].rotationZ == 3 || sprites[index].rotationZ == 9 || (sprites[index].animSpeed == 1 && this.state.counters3[16] >= 50) || (sprites[index].animSpeed == 2 && this.state.counters3[16] >= 100)) && ((GameUtil.randomSeededPositive(10, index) == 0 || this.state.counters3[16] < 150) && ((sprites[index].rotationZ != 3 && sprites[index].rotationZ != 9) || (this.state.usedFlags[sprites[index].rotationX] == 0 && ((this.state.moveDir[2] == 0 && sprites[index].animSpeed == 0) || (this.state.moveDir[2] == 1 && sprites[index].animSpeed != 0))))))) {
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
                    if (sprites[index].screenX >= 200 - GameUtil.randomSeededPositive(20, index)) {
                        setState(sprites[index], 22, 10);
                        sprites[index].stepX = 6;
                        sprites[index].stepY = 4;
                    } else {
                        setState(sprites[index], 0, 5);
                    }
                    break;
                case 23:
                    // Keeps walking in from the left until screenX passes 10 plus a random margin.
                    if (sprites[index].screenX <= GameUtil.randomSeededPositive(20, index) + 10) {
                        sprites[index].stepX = 6;
                        sprites[index].stepY = 6;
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
                    if (GameUtil.randomSeededPositive(5, index) == 0) {
                        if (GameUtil.randomSeededPositive(2, index) == 0 && sprites[index].screenX >= 60) {
                            Sprite sprite7 = sprites[index];
                            sprite7.screenY = sprite7.screenY - 24;
                            Sprite sprite8 = sprites[index];
                            sprite8.worldY = sprite8.worldY - 24;
                            this.airborne = true;
                            setState(sprites[index], 26, 15);
                        } else if (sprites[index].screenX <= 180) {
                            Sprite sprite9 = sprites[index];
                            sprite9.screenY = sprite9.screenY - 24;
                            Sprite sprite10 = sprites[index];
                            sprite10.worldY = sprite10.worldY - 24;
                            this.airborne = false;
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
                    sprites[index].stepX = 0;
                    sprites[index].stepY = 0;
                    this.state.kinds[index] = 0;
                    Sprite sprite11 = sprites[index];
                    sprite11.screenX = sprite11.screenX - 73;
                    Sprite sprite12 = sprites[index];
                    sprite12.worldX = sprite12.worldX - 73;
                    setState(sprites[index], 0, 10);
                    break;
                case 33:
                    sprites[index].stepX = 0;
                    sprites[index].stepY = 0;
                    this.state.kinds[index] = 0;
                    Sprite sprite13 = sprites[index];
                    sprite13.screenX = sprite13.screenX - 93;
                    Sprite sprite14 = sprites[index];
                    sprite14.worldX = sprite14.worldX - 93;
                    setState(sprites[index], 0, 10);
                    break;
                case 34:
                    sprites[index].stepX = 0;
                    sprites[index].stepY = 0;
                    this.state.kinds[index] = 0;
                    Sprite sprite15 = sprites[index];
                    sprite15.screenX = sprite15.screenX - 113;
                    Sprite sprite16 = sprites[index];
                    sprite16.worldX = sprite16.worldX - 113;
                    setState(sprites[index], 0, 10);
                    break;
                case 35:
                    sprites[index].stepX = 0;
                    sprites[index].stepY = 0;
                    this.state.kinds[index] = 0;
                    Sprite sprite17 = sprites[index];
                    sprite17.screenX = sprite17.screenX + 71;
                    Sprite sprite18 = sprites[index];
                    sprite18.worldX = sprite18.worldX + 71;
                    setState(sprites[index], 0, 10);
                    break;
                case 36:
                    sprites[index].stepX = 0;
                    sprites[index].stepY = 0;
                    this.state.kinds[index] = 0;
                    Sprite sprite19 = sprites[index];
                    sprite19.screenX = sprite19.screenX + 93;
                    Sprite sprite20 = sprites[index];
                    sprite20.worldX = sprite20.worldX + 93;
                    setState(sprites[index], 0, 10);
                    break;
                case 37:
                    sprites[index].stepX = 0;
                    sprites[index].stepY = 0;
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
        if (sprites[index].volume > 0 && (!this.state.actionTriggered
                || sprites[index].cameraX == 1 && (sprites[index].rotationZ != 3 && sprites[index].rotationZ != 9 || sprites[index].amplitude != 30) && index == 0 && this.state.stageId == 6
                || sprites[index].screenX < -sprites[index].offsetX || sprites[index].screenX > 640) || sprites[index].amplitude == 9) {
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
            } else if ((sprites[index].rotationZ != 3 && sprites[index].rotationZ != 9 || sprites[index].amplitude != 30) && this.state.actionTriggered && sprites[index].cameraX == 1 && index == 0
                    && this.state.stageId == 6 && sprites[index].screenX >= -sprites[index].offsetX && sprites[index].screenX <= 640) {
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
            if (!this.state.actionTriggered) {
                if (this.state.player.stateId != 3) {
                    this.state.sprites[index + 90].setAction(GameUtil.randomSeededPositive(3, index) + 2, 2);
                } else {
                    this.state.sprites[index + 90].setAction(0, 2);
                }
                if (this.state.player.stateId == 3) {
                    this.state.sprites[index + 90].setPosition(sprites[index].screenX - 10 + GameUtil.randomSeededPositive(20, index), sprites[index].screenY + GameUtil.randomSeededPositive(40, index));
                } else {
                    this.state.sprites[index + 90].setPosition(sprites[index].screenX - 10, sprites[index].screenY);
                }
                this.state.sprites[index + 90].speedScale = 0;
                this.state.sprites[index + 90].dirty = true;
            }
            // Only a zero draw leaves remains. Every other draw drops an item, elite actors using
            // item kind 1.
            if (GameUtil.randomSeededPositive(10, index) > 0) {
                spawnEffect(this.state.backLayer, sprites[index], sprites[index].hidden ? 1 : 0);
            } else {
                spawnDrops(this.state.frontLayer, sprites[index]);
            }
            // scrollX counts kills toward the levelWidth spawn cap.
            this.state.scrollX++;
            this.state.battleRound++;
            if (sprites[index].hidden) {
                this.state.battleTimer++;
            }
            int scoreValue = sprites[index].rotationY;
            this.state.battleMisses += scoreValue;
            this.state.gold += scoreValue;
            this.state.battleHits += scoreValue;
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
                && sprites[index].amplitude != 11 && !sprites[index].mirrored && GameUtil.rectsOverlap(this.state.player.screenX - 1 + this.state.player.offsetX,
                this.state.player.screenY - 1 + this.state.player.offsetY, 2, 2, sprites[index].screenX + sprites[index].baseX + (sprites[index].offsetX >> 1) - 10,
                sprites[index].screenY + sprites[index].baseY + (sprites[index].offsetY >> 1) - 10, sprites[index].offsetX + 20, sprites[index].offsetY + 20)) {
            // Dodge away from the player's aim.
            if (GameUtil.randomSeededPositive(2, index) == 0 && sprites[index].screenX >= 75) {
                sprites[index].stepX = 0;
                sprites[index].stepY = 0;
                if (sprites[index].screenX >= 125) {
                    if (GameUtil.randomSeededPositive(3, index) == 0) {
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
                sprites[index].stepX = 0;
                sprites[index].stepY = 0;
                if (sprites[index].screenX <= 73) {
                    if (GameUtil.randomSeededPositive(3, index) == 0) {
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
                && sprites[index].actionIndex != 10 && sprites[index].angle == 1 && sprites[index].volume > 0 && (sprites[index].cameraX != 1 || index != 0 || this.state.stageId != 6)) {
            setState(sprites[index], 11, 1);
            if (this.state.player.stateId != 3) {
                this.state.sprites[index + 90].setAction(GameUtil.randomSeededPositive(3, index) + 2, 2);
            } else {
                this.state.sprites[index + 90].setAction(0, 2);
            }
            if (this.state.player.stateId == 3) {
                this.state.sprites[index + 90].setPosition(sprites[index].screenX - 10 + GameUtil.randomSeededPositive(20, index), sprites[index].screenY + GameUtil.randomSeededPositive(40, index));
            } else {
                this.state.sprites[index + 90].setPosition(sprites[index].screenX - 10, sprites[index].screenY);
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
                if (sprites[index].screenX >= 0 && sprites[index].screenX <= 640 - sprites[index].offsetX) {
                    this.state.cutscene = true;
                    if (this.state.sprites[index + 76].actionIndex == 3) {
                        this.state.stateCounters[1] = 1;
                        this.state.inputLock[0] = 1;
                        if (this.state.inputLock[1] < 30) {
                            this.state.inputLock[1] = 30;
                        }
                        this.state.sprites[87].setAction(1, 0);
                        if (this.state.player.stateId == 5) {
                            this.state.player.mainSprite.setAction(13, 0);
                            this.state.battleOver = true;
                            this.state.sprites[73].setAction(0, 0);
                        }
                        this.state.battleOver = true;
                        this.state.player.resetPending = true;
                        this.state.sprites[73].setAction(0, 0);
                    } else {
                        spawnBullet(this.state.effects, sprites[index], 0);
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
        if (sprites[index].cameraX == 3 && sprites[index].worldX <= sprites[index].minX && sprites[index].amplitude != 9) {
            setState(sprites[index], 5, 10);
            sprites[index].stepX = 6;
            sprites[index].stepY = 6;
            updateActorState(sprites[index]);
        } else if (sprites[index].cameraX == 3 && sprites[index].worldX >= sprites[index].maxX && sprites[index].amplitude != 9) {
            setState(sprites[index], 4, 10);
            sprites[index].stepX = 6;
            sprites[index].stepY = 4;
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
            sprites[index].moveByMode();
        } else {
            sprites[index].update();
        }
        // screenX is rebuilt from world position minus camera 0. So the screenX shifts made above
        // only matter to the checks that run before this line, and worldX must receive the same
        // shift.
        sprites[index].setScreenPosition(sprites[index].worldX - this.state.actors2[0].screenX, sprites[index].worldY - this.state.actors2[0].screenY);
    }

    /**
     * Runs one tick for sprite index. Slots 1 to 4 of s are read and written directly, so s must
     * hold at least five sprites. Overlay slots index + 76 and index + 90 belong to this sprite.
     */
    final void updateEntity(Sprite[] s, int index) {
        // The per-sprite timer saturates at 50 and is reset to 0 on death.
        if (state.counters3[index] < 50) {
            state.counters3[index]++;
        }
        // Sprite 0 mirrors sprite 1's position and skips all AI, death and overlay handling. It
        // still moves and gets a screen position below.
        if (index == 0) { // sprite 0 follows sprite 1
            s[0].screenX = s[1].screenX;
            s[0].screenY = s[1].screenY;
            s[0].worldX = s[1].worldX;
            s[0].worldY = s[1].worldY;
        } else {
            // The AI decides only after frameBuffer[0] exceeds frameBuffer[10]. Until then the tick just
            // counts up.
            if (s[index].frameBuffer[0] > s[index].frameBuffer[10]) {
                // AI decision making
                switch (s[index].amplitude) {
                    case 0 -> {
                        if (index == 1) {
                            // health * 5 / maxHealth is sprite 1's health in fifths, rounded down.
                            // For example, 1500 of 2000 gives 7500 / 2000 = 3, and 399 of 2000
                            // gives 0. The tiers below are checked against counters[0] in order:
                            // under 4 starts the retreat, under 3 brings in sprite 2, under 2
                            // brings in sprite 3, and 0 brings in sprite 4. Each tier moves
                            // counters[0] on by one, so each runs only once.
                            if (counters[0] == 0 && (s[1].volume * 5 / s[1].maxSpeed) < 4) {
                                // counters[1] = 1 starts a chain of repeated 37 steps that is
                                // counted in case 37. counters[0] stays 0 until that chain ends.
                                counters[1] = 1;
                                setState(s[index], 37, 3);
                                // This break leaves the action switch, so the random choice below
                                // cannot overwrite the retreat state 37. The other tiers don't
                                // break, so sprite 1 still gets a random action in the same tick.
                                break;
                            } else if (counters[0] == 2 && (s[1].volume * 5 / s[1].maxSpeed) < 3) {
                                counters[0]++;
                                s[2].reversed = false;
                                s[2].visible = false;
                                s[2].hasShadow = false;
                                s[2].angle = 0;
                                s[2].maxSpeed = 20000;
                                s[2].volume = s[index].maxSpeed;
                                s[2].screenX = s[1].screenX;
                                s[2].screenY = s[1].screenY;
                                s[2].worldX = s[1].worldX;
                                s[2].worldY = s[1].worldY;
                                // The spawned sprite steps left (32, minus 73) if it appears right
                                // of 400, otherwise right (35, plus 71).
                                setState(s[2], s[2].screenX > 400 ? 32 : 35, 3);

                            } else if (counters[0] == 3 && (s[1].volume * 5 / s[1].maxSpeed) < 2) {
                                counters[0]++;
                                s[3].reversed = false;
                                s[3].visible = false;
                                s[3].hasShadow = false;
                                s[3].angle = 0;
                                s[3].maxSpeed = 20000;
                                s[3].volume = s[index].maxSpeed;
                                s[3].screenX = s[1].screenX;
                                s[3].screenY = s[1].screenY;
                                s[3].worldX = s[1].worldX;
                                s[3].worldY = s[1].worldY;
                                setState(s[3], s[3].screenX > 400 ? 32 : 35, 3);

                            } else if (counters[0] == 4 && (s[1].volume * 5 / s[1].maxSpeed) <= 0) {
                                counters[0]++;
                                s[4].reversed = false;
                                s[4].visible = false;
                                s[4].hasShadow = false;
                                s[4].angle = 0;
                                s[4].maxSpeed = 20000;
                                s[4].volume = s[index].maxSpeed;
                                s[4].screenX = s[1].screenX;
                                s[4].screenY = s[1].screenY;
                                s[4].worldX = s[1].worldX;
                                s[4].worldY = s[1].worldY;
                                setState(s[4], s[4].screenX > 400 ? 32 : 35, 3);

                            }
                        }
                        // Attacks start only when x is strictly between 13 and 460.
                        // finisherPending and strongFinisher are decided here, before the attack
                        // state is entered.
                        if (GameUtil.randomSeededPositive(2, index) == 0 && s[index].screenX > 13 && s[index].screenX < 460) {
                            if (GameUtil.randomSeededPositive(2, index + 100) == 0) {
                                s[index].flipX = true;
                                if (GameUtil.randomSeededPositive(2, index) == 0) {
                                    s[index].flipY = true;
                                }
                            }
                            setState(s[index], 1, 10);
                        } else {
                            // While flashing, the random bound drops from 4 to 2, which changes
                            // which of the cases below can be picked.
                            switch (s[index].mirrored ? GameUtil.randomSeededPositive(2, index) : GameUtil.randomSeededPositive(4, index)) {
                                case 0, 3 -> {
                                    setState(s[index], 4, 5);
                                    s[index].stepX = 6;
                                    s[index].stepY = 4;
                                }
                                case 1 -> {
                                    setState(s[index], 5, 5);
                                    s[index].stepX = 6;
                                    s[index].stepY = 6;
                                }
                                case 2 -> {
                                    // step away from the nearer screen side, then wait
                                    if (GameUtil.randomSeededPositive(2, index) == 0 &&
                                            (s[index].screenX >= 200)) {
                                        s[index].stepX = 0;
                                        s[index].stepY = 0;
                                        // Worked example: at x = 340, state 33 lands at 247 and
                                        // state 34 at 227.
                                        if (s[index].screenX >= 333) {
                                            if (GameUtil.randomSeededPositive(3, index) == 0) {
                                                setState(s[index], 33, 3);
                                            } else {
                                                setState(s[index], 34, 3);
                                            }
                                            setCooldown(s[index], 30);
                                        } else if (s[index].screenX >= 253) {
                                            setState(s[index], 33, 3);
                                            setCooldown(s[index], 30);
                                        } else if (s[index].screenX >= 200) {
                                            setState(s[index], 32, 3);
                                            setCooldown(s[index], 30);
                                        }
                                    } else {
                                        s[index].stepX = 0;
                                        s[index].stepY = 0;
                                        // On this path, x above 312 only zeroes knockback. It sets
                                        // no action and no delay.
                                        if (s[index].screenX <= 194) {
                                            if (GameUtil.randomSeededPositive(3, index) == 0) {
                                                setState(s[index], 36, 3);
                                            } else {
                                                setState(s[index], 37, 3);
                                            }
                                            setCooldown(s[index], 30);
                                        } else if (s[index].screenX <= 253) {
                                            setState(s[index], 36, 3);
                                            setCooldown(s[index], 30);
                                        } else if (s[index].screenX <= 312) {
                                            setState(s[index], 35, 3);
                                            setCooldown(s[index], 30);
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
                        state.kinds[index] = 0;
                        // Without a finisher the attack ends through 2. With one it ends through
                        // 10, and overlay slot index + 76 plays at the sprite's position.
                        // finisherPending is cleared so the finisher overlay starts only once.
                        if (!s[index].flipX) {
                            setState(s[index], 2, 5);
                        } else {
                            if (s[index].flipY) {
                                state.sprites[index + 76].setAction(3, 2);
                            } else {
                                state.sprites[index + 76].setAction(4, 2);
                            }
                            setState(s[index], 10, 10);
                            state.sprites[index + 76].setScreenPosition(s[index].screenX, s[index].screenY);
                            state.sprites[index + 76].dirty = true;
                            s[index].flipX = false;
                        }
                    }
                    case 2, 10 -> {
                        setState(s[index], 0, 5);
                    }
                    case 23 -> {
                        // This keeps walking in from the left edge until x passes 36 plus a random
                        // amount under 20, then goes back to the idle decision.
                        if (s[index].screenX <= (GameUtil.randomSeededPositive(20, index) + 36)) {
                            s[index].stepX = 6;
                            s[index].stepY = 6;
                            setState(s[index], 23, 10);
                        } else {
                            setState(s[index], 0, 2);
                        }
                    }
                    case 22 -> {
                        // This is the mirror of case 23 for the right edge: keep walking while x
                        // is at least 480 minus a random amount.
                        if (s[index].screenX >= (480 - GameUtil.randomSeededPositive(20, index))) {
                            setState(s[index], 22, 10);
                            s[index].stepX = 6;
                            s[index].stepY = 4;
                        } else {
                            setState(s[index], 0, 2);
                        }
                    }
                    case 4, 5 -> {
                        // This is the same attack roll as the idle case. Here a finisher is only
                        // armed when hitState is neither 0 nor 5.
                        if (GameUtil.randomSeededPositive(2, index) == 0 && s[index].screenX > 13 && s[index].screenX < 460) {
                            if (s[index].rotationZ != 0 && s[index].rotationZ != 5
                                    && GameUtil.randomSeededPositive(2, index + 100) == 0) {
                                s[index].flipX = true;
                                if (GameUtil.randomSeededPositive(2, index) == 0) {
                                    s[index].flipY = true;
                                }
                            }
                            setState(s[index], 1, 10);
                        } else {
                            switch (s[index].mirrored ? GameUtil.randomSeededPositive(2, index) : GameUtil.randomSeededPositive(4, index)) {
                                case 0, 3 -> {
                                    setState(s[index], 4, 10);
                                    s[index].stepX = 6;
                                    s[index].stepY = 4;
                                }
                                case 1 -> {
                                    setState(s[index], 5, 10);
                                    s[index].stepX = 6;
                                    s[index].stepY = 6;
                                }
                                case 2 -> {
                                    // step away from the nearer screen side, then wait
                                    if (GameUtil.randomSeededPositive(2, index) == 0 &&
                                            (s[index].screenX >= 200)) {
                                        s[index].stepX = 0;
                                        s[index].stepY = 0;
                                        if (s[index].screenX >= 333) {
                                            if (GameUtil.randomSeededPositive(3, index) == 0) {
                                                setState(s[index], 33, 3);
                                            } else {
                                                setState(s[index], 34, 3);
                                            }
                                            setCooldown(s[index], 30);
                                        } else if (s[index].screenX >= 253) {
                                            setState(s[index], 33, 3);
                                            setCooldown(s[index], 30);
                                        } else if (s[index].screenX >= 200) {
                                            setState(s[index], 32, 3);
                                            setCooldown(s[index], 30);
                                        }
                                    } else {
                                        s[index].stepX = 0;
                                        s[index].stepY = 0;
                                        if (s[index].screenX <= 194) {
                                            if (GameUtil.randomSeededPositive(3, index) == 0) {
                                                setState(s[index], 36, 3);
                                            } else {
                                                setState(s[index], 37, 3);
                                            }
                                            setCooldown(s[index], 30);
                                        } else if (s[index].screenX <= 253) {
                                            setState(s[index], 36, 3);
                                            setCooldown(s[index], 30);
                                        } else if (s[index].screenX <= 312) {
                                            setState(s[index], 35, 3);
                                            setCooldown(s[index], 30);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    case 32 -> {
                        s[index].stepX = 0;
                        s[index].stepY = 0;
                        state.kinds[index] = 0;
                        // Steps 32 to 37 shift x and worldX together, so the checks later in this
                        // tick already see the new x. Each step also clears knockback and charge
                        // and returns to idle.
                        s[index].screenX -= 73;
                        s[index].worldX -= 73;
                        setState(s[index], 0, 5);
                    }
                    case 33 -> {
                        s[index].stepX = 0;
                        s[index].stepY = 0;
                        state.kinds[index] = 0;
                        s[index].screenX -= 93;
                        s[index].worldX -= 93;
                        setState(s[index], 0, 5);
                    }
                    case 34 -> {
                        s[index].stepX = 0;
                        s[index].stepY = 0;
                        state.kinds[index] = 0;
                        s[index].screenX -= 113;
                        s[index].worldX -= 113;
                        setState(s[index], 0, 5);
                    }
                    case 35 -> {
                        s[index].stepX = 0;
                        s[index].stepY = 0;
                        state.kinds[index] = 0;
                        s[index].screenX += 71;
                        s[index].worldX += 71;
                        setState(s[index], 0, 5);
                    }
                    case 36 -> {
                        s[index].stepX = 0;
                        s[index].stepY = 0;
                        state.kinds[index] = 0;
                        s[index].screenX += 93;
                        s[index].worldX += 93;
                        setState(s[index], 0, 5);
                    }
                    case 37 -> {
                        s[index].stepX = 0;
                        s[index].stepY = 0;
                        state.kinds[index] = 0;
                        s[index].screenX += 118;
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
                        if (state.scrollX == 20 && counters[0] == 1) {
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
                            if (counters[0] == 1 && (state.scrollX + state.counters3[17]) < 20) {
                                // respawn at the spawn point
                                state.counters3[17]++;
                                s[index].reversed = false;
                                s[index].visible = false;
                                s[index].hasShadow = false;
                                s[index].angle = 0;
                                s[index].maxSpeed = 600;
                                s[index].volume = s[index].maxSpeed;
                                s[index].screenX = s[index].hitboxWidth;
                                s[index].screenY = s[index].alpha;
                                s[index].worldX = s[index].hitboxWidth;
                                s[index].worldY = s[index].alpha;
                                // A spawn x above 200 is pushed 240 further right so the sprite
                                // enters from off screen. For example, spawnX 300 becomes 540,
                                // which is at least 480, so it takes the entry state 22. A
                                // negative spawn x takes 23 from the left.
                                if (s[index].screenX > 200) {
                                    s[index].screenX += 240;
                                    s[index].worldX += 240;
                                }
                                if (s[index].screenX < 0) {
                                    setState(s[index], 23, 5);
                                } else if (s[index].screenX >= 480) {
                                    setState(s[index], 22, 5);
                                }
                            }
                        }
                    }
                }
                updateActorState(s[index]);
            } else {
                s[index].frameBuffer[0]++;
            }

            // when sprite 1 is down, sprites 2-4 go down with it
            if (s[1].volume <= 0) {
                s[2].volume = 0;
                s[3].volume = 0;
                s[4].volume = 0;
            }
            // Requiring action != 9 makes this run once per death. The kill counters and the slot
            // 17 decrement would otherwise repeat every tick.
            if (s[index].volume <= 0 && s[index].amplitude != 9) {
                setState(s[index], 9, 20);
                // death flash
                if (!state.actionTriggered) {
                    if (state.player.stateId != 3)
                        state.sprites[index + 90].setAction(GameUtil.randomSeededPositive(3, index) + 2,
                                2);
                    else
                        state.sprites[index + 90].setAction(0, 2);

                    if (state.player.stateId == 3) {
                        state.sprites[index + 90].setPosition(s[index].screenX - 10 + GameUtil.randomSeededPositive(20, index),
                                s[index].screenY + GameUtil.randomSeededPositive(40, index));
                    } else {
                        state.sprites[index + 90].setPosition(s[index].screenX - 10, s[index].screenY);
                    }

                    state.sprites[index + 90].speedScale = 0;
                    state.sprites[index + 90].dirty = true;
                }
                state.counters3[index] = 0;
                state.counters3[17]--;
                s[index].volume = 0;
                state.scrollX++;
                state.battleRound++;
                if (s[index].hidden) {
                    state.battleTimer++;
                }
                updateActorState(s[index]);
                if (s[index].flipX) {
                    s[index].flipX = false;
                }
            } else if (s[index].amplitude == 9 && s[index].finished && !s[index].reversed) {
                s[index].reversed = true;
                if (index == 1) {
                    state.freeze = 1;
                }
            } else if (state.actionTriggered && s[index].cameraX == 1 && index == 0 && state.stageId == 6) {
                if (s[index].screenX >= -s[index].offsetX && s[index].screenX <= 640) {
                    s[index].volume -= 300;
                    if (s[index].volume < 0)
                        s[index].volume = 0;
                    if (s[index].flipX) {
                        s[index].flipX = false;
                    }
                }
            }

            // The step-away check is skipped during attacks (1, 2, 10, 11), death (9), step 32,
            // pending finishers, flashing, the listed hit states, and while x is negative.
            // Otherwise it tests a 2 by 2 box at the player's offset position against a box 20
            // wider and taller than the sprite. For a 40-wide sprite at x = 100 with no
            // ventriloquist offset, that box spans 110 to 170.
            if (s[index].amplitude != 32 && s[index].screenX >= 0 && s[index].rotationZ != 4 && s[index].rotationZ != 8 &&
                    s[index].rotationZ != 3 && s[index].rotationZ != 9 && s[index].rotationZ != 5 && !s[index].flipX &&
                    (s[index].amplitude != 2 &&
                            s[index].amplitude != 1 &&
                            s[index].amplitude != 10 &&
                            s[index].amplitude != 9 && s[index].amplitude != 11) && !s[index].mirrored &&
                    GameUtil.rectsOverlap(state.player.screenX - 1 + state.player.offsetX, state.player.screenY - 1 + state.player.offsetY, 2, 2,
                            s[index].screenX + s[index].baseX + (s[index].offsetX >> 1) - 10,
                            s[index].screenY + s[index].baseY + (s[index].offsetY >> 1) - 10,
                            s[index].offsetX + 20, s[index].offsetY + 20)) { // sprite overlaps the player: step away
                // These are the same thresholds as the idle step-away. From x >= 333 it moves 93
                // or 113 left, from 253 it moves 93 left, and from 200 it moves 73 left.
                // Otherwise, from x <= 194 it moves 93 or 118 right, up to 253 it moves 93 right,
                // and up to 312 it moves 71 right. On the right-moving path, x above 312 leaves
                // the action unchanged.
                if (GameUtil.randomSeededPositive(2, index) == 0 &&
                        (s[index].screenX >= 200)) {
                    s[index].stepX = 0;
                    s[index].stepY = 0;
                    if (s[index].screenX >= 333) {
                        if (GameUtil.randomSeededPositive(3, index) == 0)
                            setState(s[index], 33, 3);
                        else
                            setState(s[index], 34, 3);
                    } else if (s[index].screenX >= 253) {
                        setState(s[index], 33, 3);
                    } else if (s[index].screenX >= 200) {
                        setState(s[index], 32, 3);
                    }
                } else {
                    s[index].stepX = 0;
                    s[index].stepY = 0;
                    if (s[index].screenX <= 194) {
                        if (GameUtil.randomSeededPositive(3, index) == 0)
                            setState(s[index], 36, 3);
                        else
                            setState(s[index], 37, 3);
                    } else if (s[index].screenX <= 253) {
                        setState(s[index], 36, 3);
                    } else if (s[index].screenX <= 312) {
                        setState(s[index], 35, 3);
                    }
                }
                // lower health gives a shorter delay
                if (s[index].volume < (s[index].maxSpeed / 3))
                    setCooldown(s[index], 5);
                else if (s[index].volume < ((s[index].maxSpeed << 1) / 3))
                    setCooldown(s[index], 10);
                else
                    setCooldown(s[index], 20);
                updateActorState(s[index]);
                if (s[index].flipX) {
                    s[index].flipX = false;
                }
            } else if ((s[index].amplitude < 25 || s[index].amplitude > 29) && s[index].actionIndex != 9 && s[index].actionIndex != 10
                    && s[index].angle == 1 && s[index].volume > 0) {
                if (state.player.stateId != 3)
                    state.sprites[index + 90].setAction(GameUtil.randomSeededPositive(3, index) + 2,
                            2);
                else
                    state.sprites[index + 90].setAction(0, 2);

                if (state.player.stateId == 3)
                    state.sprites[index + 90].setPosition(s[index].screenX - 10 + GameUtil.randomSeededPositive(20, index),
                            s[index].screenY + GameUtil.randomSeededPositive(40, index));
                else
                    state.sprites[index + 90].setPosition(s[index].screenX - 10, s[index].screenY);
                state.sprites[index + 90].speedScale = 0;
                state.sprites[index + 90].dirty = true;
            }

            // Slot index + 90 holds the death and hit flash. It animates until finished, then
            // stops being updated.
            if (state.sprites[index + 90].dirty) {
                state.sprites[index + 90].update();
                if (state.sprites[index + 90].finished) {
                    state.sprites[index + 90].dirty = false;
                }
            }

            if (state.sprites[index + 76].dirty) {
                state.sprites[index + 76].update();
                if (state.sprites[index + 76].finished) {
                    // The finisher takes effect only if its overlay finishes while the sprite lies
                    // fully inside 0 to 640 - width. The overlay is marked clean either way. Kind
                    // 3 ends the battle, and any other kind fires a bullet from the sprite.
                    if (s[index].screenX >= 0 && s[index].screenX <= (640 - s[index].offsetX)) {
                        state.cutscene = true;
                        if (state.sprites[index + 76].actionIndex == 3) {
                            state.stateCounters[1] = 1;
                            state.inputLock[0] = 1;
                            // inputLock[1] is raised to at least 30 and never lowered here.
                            if (state.inputLock[1] < 30) state.inputLock[1] = 30;
                            state.sprites[87].setAction(1, 0);
                            if (state.player.stateId == 5) {
                                state.player.mainSprite.setAction(13, 0);
                                state.battleOver = true;
                                state.sprites[73].setAction(0, 0);
                            }
                            state.battleOver = true;
                            state.player.resetPending = true;
                            state.sprites[73].setAction(0, 0);
                        } else {
                            spawnBullet(state.effects, s[index], 0);
                        }
                    }

                    state.sprites[index + 76].dirty = false;
                }
            }

            // A sprite of kind 7 returns to idle and clears its charge as soon as its animation
            // finishes.
            if (s[index].actionIndex == 7) {
                if (s[index].finished) {
                    state.kinds[index] = 0;
                    setState(s[index], 0, 5);
                    updateActorState(s[index]);
                }
            }

            // Flashing lasts until frameBuffer[1] reaches frameBuffer[11].
            if (s[index].mirrored) {
                s[index].frameBuffer[1]++;
                if (s[index].frameBuffer[1] >= s[index].frameBuffer[11]) {
                    s[index].mirrored = false;
                }
            }

            // In hit states 4 and 8, action 25 ends by lifting the sprite 24 and returning it to
            // idle.
            if (s[index].rotationZ == 4 || s[index].rotationZ == 8) {
                if (s[index].amplitude == 25) {
                    s[index].screenY -= 24;
                    s[index].worldY -= 24;
                    setState(s[index], 0, 5);
                    updateActorState(s[index]);
                }
            }

            // Attack charge survives only through the attack chain 1, 2 and 10.
            if (s[index].amplitude != 1 && s[index].amplitude != 2 && s[index].amplitude != 10
                    && state.kinds[index] > 0) {
                state.kinds[index] = 0;
            }
        }

        if (s[index].angle == 0) {
            s[index].moveByMode();
        } else {
            s[index].update();
        }

        // Screen position is world position minus actor 0. For example, worldX 700 with
        // actors[0].x 300 gives 400.
        s[index].setScreenPosition(s[index].worldX
                        - state.actors2[0].screenX,
                s[index].worldY
                        - state.actors2[0].screenY);
    }

    /**
     * Runs one update for the unit at index. It also drives that unit's companion sprites at
     * index+76 (attack effect) and index+90 (hit effect), so index+90 must be a valid index into
     * state.sprites.
     */
    final void updateUnit(Sprite[] sprites, int index) {
        if (sprites[index].amplitude == 1) {
            // These tests are checked in order, so a gap under 3 gives 1 and a gap under 21 gives
            // 2. Only a gap of exactly 30 gives 3; any other gap leaves kinds unchanged. With
            // frameBuffer[0] at 10, a limit of 12 gives 1, 25 gives 2 and 40 gives 3.
            if (sprites[index].frameBuffer[0] + 3 > sprites[index].frameBuffer[10]) {
                this.state.kinds[index] = 1;
            } else if (sprites[index].frameBuffer[0] + 21 > sprites[index].frameBuffer[10]) {
                this.state.kinds[index] = 2;
            } else if (sprites[index].frameBuffer[0] + 30 == sprites[index].frameBuffer[10]) {
                this.state.kinds[index] = 3;
            }
        }
        // This per-unit counter is capped at 50 and reset at death. The respawn test needs at
        // least 40. counters3[15], [16] and [17] hold shared values, so a unit's own counter is
        // kept apart only for other indexes.
        if (this.state.counters3[index] < 50) {
            this.state.counters3[index]++;
        }
        // modeChance is compared with a roll of bound 10. Units at or below 500 volume loop on 9
        // of 10 values, and units at or below 1000 on 7. Volumes of 70000 and above leave it at 0,
        // so a non-negative roll never picks looping.
        int modeChance = 0;
        if (sprites[index].volume <= 500) {
            modeChance = 9;
        } else if (sprites[index].volume <= 1000) {
            modeChance = 7;
        } else if (sprites[index].volume <= 1500) {
            modeChance = 5;
        } else if (sprites[index].volume <= 2000) {
            modeChance = 5;
        } else if (sprites[index].volume < 60000) {
            modeChance = 5;
        } else if (sprites[index].volume < 70000) {
            modeChance = 5;
        }
        // true unless the unit has a linked slot that is still free
        boolean disabled = sprites[index].rotationX == -1 || this.state.usedFlags[sprites[index].rotationX] != 0 || sprites[index].rotationZ == 9;
        // A state acts only once frameBuffer[0] has passed the limit in frameBuffer[10]. Until
        // then, each call just counts one up.
        if (sprites[index].frameBuffer[0] > sprites[index].frameBuffer[10]) {
            switch (sprites[index].amplitude) {
                case 0:
                    if ((sprites[index].rotationZ == 4 && !disabled) || sprites[index].rotationZ == 9 || sprites[index].rotationZ == 3) {
                        if (GameUtil.randomSeededPositive(5, index + 100) == 0) {
                            sprites[index].flipX = true;
                            setState(sprites[index], 1, 5);
                            break;
                        } else {
                            setState(sprites[index], 1, 5);
                            break;
                        }
                    } else if (sprites[index].rotationZ == 4 && disabled) {
                        if (GameUtil.randomSeededPositive(2, index) == 0) {
                            if (GameUtil.randomSeededPositive(5, index + 100) == 0) {
                                sprites[index].flipX = true;
                                setState(sprites[index], 1, 5);
                                break;
                            } else {
                                setState(sprites[index], 1, 5);
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        if (GameUtil.randomSeededPositive(2, index) == 0 && sprites[index].rotationZ != 1 && sprites[index].screenX > 5 && sprites[index].screenX < 200) {
                            if (GameUtil.randomSeededPositive(10, index + 10) < 5) {
                                if (GameUtil.randomSeededPositive(10, index + 20) < modeChance) {
                                    sprites[index].looping = true;
                                    setState(sprites[index], 1, 15);
                                    break;
                                } else {
                                    sprites[index].flipX = true;
                                    setState(sprites[index], 1, 15);
                                    break;
                                }
                            } else {
                                setState(sprites[index], 1, 5);
                                break;
                            }
                        }
                        // Mirrored units roll with bound 2 instead of 5. This leaves only the
                        // state 4 and state 5 outcomes, while rolls of 0 to 4 pick among states 4,
                        // 5 and 8.
                        switch (sprites[index].mirrored ? GameUtil.randomSeededPositive(2, index) : GameUtil.randomSeededPositive(5, index)) {
                            case 0:
                            case 3:
                                setState(sprites[index], 4, 10);
                                sprites[index].stepX = GameUtil.randomSeededPositive(4, index) + 1;
                                sprites[index].moveMode = 4;
                                break;
                            case 1:
                            case 4:
                                setState(sprites[index], 5, 10);
                                sprites[index].stepX = GameUtil.randomSeededPositive(4, index) + 1;
                                sprites[index].moveMode = 6;
                                break;
                            case 2:
                                setState(sprites[index], 8, 10);
                                setCooldown(sprites[index], 30);
                                if (GameUtil.randomSeededPositive(2, index) == 0) {
                                    sprites[index].moveMode = 4;
                                    break;
                                } else {
                                    sprites[index].moveMode = 6;
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                case 1:
                    // looping picks companion action 2, which fires three bullets when it ends.
                    // flipX picks action 0 or 1, which fires one.
                    if (sprites[index].looping) {
                        this.state.sprites[index + 76].setAction(2, 2);
                        this.state.sprites[index + 76].setScreenPosition(sprites[index].screenX, sprites[index].screenY);
                        this.state.sprites[index + 76].dirty = true;
                        setState(sprites[index], 10, 15);
                        break;
                    } else if (sprites[index].flipX) {
                        // Action 0 is used right of screenX 100 and action 1 elsewhere.
                        this.state.sprites[index + 76].setAction(sprites[index].screenX > 100 ? 0 : 1, 2);
                        this.state.sprites[index + 76].setScreenPosition(sprites[index].screenX, sprites[index].screenY);
                        this.state.sprites[index + 76].dirty = true;
                        setState(sprites[index], 10, 15);
                        sprites[index].flipX = false;
                        break;
                    } else {
                        setState(sprites[index], 2, 5);
                        break;
                    }
                case 2:
                case 10:
                    this.state.kinds[index] = 0;
                    if ((sprites[index].rotationZ == 4 || sprites[index].rotationZ == 8) && !disabled) {
                        setState(sprites[index], 30, 30);
                        break;
                    } else {
                        setState(sprites[index], 0, 5);
                        break;
                    }
                case 4:
                case 5:
                    if (GameUtil.randomSeededPositive(2, index) == 0 && sprites[index].rotationZ != 1 && sprites[index].screenX > 5 && sprites[index].screenX < 200) {
                        if (GameUtil.randomSeededPositive(10, index + 10) < 5) {
                            if (GameUtil.randomSeededPositive(10, index + 20) < modeChance) {
                                sprites[index].looping = true;
                                setState(sprites[index], 1, 15);
                                break;
                            } else {
                                sprites[index].flipX = true;
                                setState(sprites[index], 1, 15);
                                break;
                            }
                        } else {
                            setState(sprites[index], 1, 5);
                            break;
                        }
                    }
                    switch (GameUtil.randomSeededPositive(2, index)) {
                        case 0:
                            setState(sprites[index], 4, 10);
                            sprites[index].stepX = GameUtil.randomSeededPositive(4, index) + 1;
                            sprites[index].moveMode = 4;
                            break;
                        case 1:
                            setState(sprites[index], 5, 10);
                            sprites[index].stepX = GameUtil.randomSeededPositive(4, index) + 1;
                            sprites[index].moveMode = 6;
                            break;
                    }
                    break;
                case 8:
                    setState(sprites[index], 0, 5);
                    break;
                case 9:
                    // A unit respawns only if every test here passes. scrollX counts defeated
                    // units and counters3[17] counts live ones, so their sum is how many have
                    // spawned; with levelWidth 20, 17 defeated and 2 alive, one more may spawn. At
                    // most 5 may be alive at once. This unit must have waited 40 calls since its
                    // death, and 50 calls must have passed since any spawn. animSpeed 1 and 2
                    // units also need counters3[16] at 80 and 300. Once counters3[16] reaches 200,
                    // a spawn also needs randomSeededPositive(10, index) to return 0. rotationZ 3 and 9
                    // units also need a free linked slot and moveDir[2] equal to 2.
                    if ((this.state.scrollX + this.state.counters3[17] < this.state.levelWidth && this.state.counters3[17] < 5 && ((sprites[index].rotationZ != 4 && sprites[index].rotationZ != 8) || !disabled)) && this.state.counters3[index] >= 40 && this.state.counters3[15] >= 50 && ((sprites[index].animSpeed == 0 || sprites[index].rotationZ == 3 || sprites[index].rotationZ == 9) || ((sprites[index].animSpeed == 1 && this.state.counters3[16] >= 80) || (sprites[index].animSpeed == 2 && this.state.counters3[16] >= 300))) && ((GameUtil.randomSeededPositive(10, index) == 0 || this.state.counters3[16] < 200) && ((sprites[index].rotationZ != 3 && sprites[index].rotationZ != 9) || (this.state.usedFlags[sprites[index].rotationX] == 0 && this.state.moveDir[2] == 2)))) {
                        this.state.counters3[17] = this.state.counters3[17] + 1;
                        this.state.counters3[15] = 0;
                        sprites[index].reversed = false;
                        sprites[index].screenX = sprites[index].hitboxWidth;
                        sprites[index].screenY = sprites[index].alpha;
                        sprites[index].worldX = sprites[index].hitboxWidth;
                        sprites[index].worldY = sprites[index].alpha;
                        sprites[index].visible = false;
                        sprites[index].hasShadow = false;
                        sprites[index].loaded = true;
                        sprites[index].paused = false;
                        sprites[index].pivot[0] = 0;
                        sprites[index].pivot[1] = 0;
                        sprites[index].elapsed = 2;
                        sprites[index].angle = 0;
                        sprites[index].volume = sprites[index].maxSpeed;
                        if (sprites[index].rotationZ == 9) {
                            this.state.moveDir[1] = (byte) (this.state.moveDir[1] + 3);
                            this.state.usedFlags[sprites[index].rotationX] = 1;
                            setState(sprites[index], 30, -1);
                            break;
                        } else if (sprites[index].rotationZ == 3) {
                            this.state.moveDir[1] = (byte) (this.state.moveDir[1] + 3);
                            this.state.usedFlags[sprites[index].rotationX] = 1;
                            setState(sprites[index], 30, -1);
                            break;
                        } else if (sprites[index].screenX < 0) {
                            setState(sprites[index], 23, 5);
                            break;
                        } else if (sprites[index].screenX >= 200) {
                            setState(sprites[index], 22, 5);
                            break;
                        } else if (sprites[index].rotationZ == 4 && !disabled) {
                            // While in state 25 the unit sits 24 lower. Each entry to 25 adds 24,
                            // and each exit to 26, 28 or 0 removes it.
                            sprites[index].screenY += 24;
                            sprites[index].worldY += 24;
                            setState(sprites[index], 25, 20);
                            break;
                        } else {
                            setState(sprites[index], 0, 5);
                            break;
                        }
                    }
                    break;
                case 11:
                    setState(sprites[index], 0, 1);
                    break;
                case 15:
                    sprites[index].paused = false;
                    if (sprites[index].rotationZ == 3 || sprites[index].rotationZ == 9) {
                        setState(sprites[index], 0, 1);
                        break;
                    } else if (sprites[index].worldX >= this.state.actors2[0].index >> 1) {
                        setState(sprites[index], 8, 15);
                        sprites[index].stepX = GameUtil.randomSeededPositive(4, index) + 1;
                        sprites[index].moveMode = 4;
                        break;
                    } else {
                        setState(sprites[index], 8, 15);
                        sprites[index].stepX = GameUtil.randomSeededPositive(4, index) + 1;
                        sprites[index].moveMode = 6;
                        break;
                    }
                case 22:
                    // The unit keeps repeating state 22 with four more steps until screenX drops
                    // below 160. State 23 does the same until screenX passes 70.
                    if (sprites[index].screenX >= 160) {
                        setState(sprites[index], 22, 10);
                        sprites[index].stepX = 4;
                        sprites[index].moveMode = 4;
                        break;
                    } else {
                        setState(sprites[index], 0, 5);
                        break;
                    }
                case 23:
                    if (sprites[index].screenX <= 70) {
                        sprites[index].stepX = 4;
                        sprites[index].moveMode = 6;
                        setState(sprites[index], 23, 10);
                        break;
                    } else {
                        setState(sprites[index], 0, 5);
                        break;
                    }
                case 25:
                    if (sprites[index].rotationZ == 3) {
                        if (this.state.usedFlags[sprites[index].rotationX] == 2) {
                            // This rotationZ 3 exit raises the unit by 46 rather than 24.
                            sprites[index].screenY -= 46;
                            sprites[index].worldY -= 46;
                            setState(sprites[index], 0, 10);
                            break;
                        }
                    } else if (GameUtil.randomSeededPositive(2, index) == 0) {
                        // Units left of 60 never take the minus 83 move, and units right of 180
                        // never take the plus 83 move. Otherwise the unit stays in state 25 for
                        // another round.
                        if (GameUtil.randomSeededPositive(2, index) != 0 || sprites[index].screenX < 60) {
                            if (sprites[index].screenX <= 180) {
                                sprites[index].screenY -= 24;
                                sprites[index].worldY -= 24;
                                this.airborne = false;
                                setState(sprites[index], 28, 15);
                                break;
                            }
                        } else {
                            sprites[index].screenY -= 24;
                            sprites[index].worldY -= 24;
                            this.airborne = true;
                            setState(sprites[index], 26, 15);
                            break;
                        }
                    }
                    break;
                case 26:
                    // States 26 and 28 move the unit 83 sideways, and state 30 moves it 83 the
                    // other way. With airborne set, screenX 100 becomes 17 here and returns to 100
                    // in state 30.
                    sprites[index].screenX -= 83;
                    sprites[index].worldX -= 83;
                    setState(sprites[index], 0, 5);
                    break;
                case 27:
                    sprites[index].screenY += 24;
                    sprites[index].worldY += 24;
                    setState(sprites[index], 25, 15);
                    break;
                case 28:
                    sprites[index].screenX += 83;
                    sprites[index].worldX += 83;
                    setState(sprites[index], 0, 5);
                    break;
                case 29:
                    sprites[index].screenY += 24;
                    sprites[index].worldY += 24;
                    setState(sprites[index], 25, 15);
                    break;
                case 30:
                    // Linked units wait in state 30 until their slot reaches 2, then stay five
                    // more rounds before going back to state 0.
                    if (sprites[index].rotationZ == 9) {
                        if (this.state.usedFlags[sprites[index].rotationX] == 2) {
                            if (sprites[index].selectedIndex >= 5) {
                                sprites[index].selectedIndex = 0;
                                setState(sprites[index], 0, 5);
                                break;
                            } else {
                                sprites[index].selectedIndex++;
                                break;
                            }
                        }
                    } else if (sprites[index].rotationZ == 3) {
                        if (this.state.usedFlags[sprites[index].rotationX] == 2) {
                            if (sprites[index].selectedIndex >= 5) {
                                sprites[index].selectedIndex = 0;
                                setState(sprites[index], 0, 5);
                                break;
                            } else {
                                sprites[index].selectedIndex++;
                                break;
                            }
                        }
                    } else if (sprites[index].rotationZ == 4 && !disabled && this.airborne) {
                        sprites[index].screenX += 83;
                        sprites[index].worldX += 83;
                        setState(sprites[index], 27, 15);
                        break;
                    } else if (sprites[index].rotationZ == 4 && !disabled && !this.airborne) {
                        sprites[index].screenX -= 83;
                        sprites[index].worldX -= 83;
                        setState(sprites[index], 29, 15);
                        break;
                    } else {
                        setState(sprites[index], 0, 5);
                        break;
                    }
                    break;
            }
            updateActorState(sprites[index]);
        } else {
            sprites[index].frameBuffer[0] = sprites[index].frameBuffer[0] + 1;
        }
        // cutscene is set and bullets spawn on the call where the companion finishes. dirty is
        // cleared after that, so they spawn only once.
        if (this.state.sprites[index + 76].dirty) {
            this.state.sprites[index + 76].update();
            if (this.state.sprites[index + 76].finished) {
                this.state.cutscene = true;
                if (this.state.sprites[index + 76].actionIndex == 0 || this.state.sprites[index + 76].actionIndex == 1) {
                    spawnBullet(this.state.effects, sprites[index], 0);
                } else {
                    spawnBullet(this.state.effects, sprites[index], 0);
                    spawnBullet(this.state.effects, sprites[index], 40);
                    spawnBullet(this.state.effects, sprites[index], 125);
                }
                this.state.sprites[index + 76].dirty = false;
            }
        }
        if (sprites[index].pivot[1] > 0) {
            sprites[index].pivot[1] = sprites[index].pivot[1] - 1;
        }
        // The state 9 check stops the death handling from repeating while the unit lies dead.
        // counters3[17] is lowered here, which frees a respawn place. Nine of ten rolls of bound
        // 10 give the back-layer effect, and only a 0 drops items.
        if (sprites[index].volume <= 0 && sprites[index].amplitude != 9) {
            setState(sprites[index], 9, 20);
            if (this.state.player.stateId != 3) {
                this.state.sprites[index + 90].setAction(GameUtil.randomSeededPositive(3, index) + 2, 2);
            } else {
                this.state.sprites[index + 90].setAction(0, 2);
            }
            if (this.state.player.stateId == 3) {
                this.state.sprites[index + 90].setPosition(sprites[index].screenX - 10 + GameUtil.randomSeededPositive(20, index), sprites[index].screenY + GameUtil.randomSeededPositive(40, index));
            } else {
                this.state.sprites[index + 90].setPosition(sprites[index].screenX - 10, sprites[index].screenY);
            }
            this.state.sprites[index + 90].speedScale = 0;
            this.state.sprites[index + 90].dirty = true;
            this.state.counters3[index] = 0;
            this.state.counters3[17] = this.state.counters3[17] - 1;
            sprites[index].volume = 0;
            if (GameUtil.randomSeededPositive(10, index) > 0) {
                spawnEffect(this.state.backLayer, sprites[index], 2);
            } else {
                spawnDrops(this.state.frontLayer, sprites[index]);
            }
            GameScreen gameScreen = this.state;
            gameScreen.scrollX = gameScreen.scrollX + 1;
            GameScreen gameScreen2 = this.state;
            gameScreen2.battleRound = gameScreen2.battleRound + 1;
            GameScreen gameScreen3 = this.state;
            // The unit's rotationY is added to three separate totals.
            int bonus = sprites[index].rotationY;
            gameScreen3.battleMisses = gameScreen3.battleMisses + bonus;
            GameScreen gameScreen4 = this.state;
            gameScreen4.gold = gameScreen4.gold + bonus;
            GameScreen gameScreen5 = this.state;
            gameScreen5.battleHits = bonus + gameScreen5.battleHits;
            updateActorState(sprites[index]);
            if (sprites[index].flipX) {
                sprites[index].flipX = false;
            }
        } else if (sprites[index].amplitude == 9 && sprites[index].finished && !sprites[index].reversed) {
            sprites[index].reversed = true;
            if (sprites[index].rotationZ == 3 || sprites[index].rotationZ == 9) {
                // This undoes most of the plus 3 added at spawn and marks the slot 3, so
                // updateTimedEvent can reset it.
                this.state.moveDir[1] = (byte) (this.state.moveDir[1] - 2);
                this.state.usedFlags[sprites[index].rotationX] = 3;
            }
        } else if (this.state.actionTriggered && ((sprites[index].rotationZ != 3 && sprites[index].rotationZ != 9) || sprites[index].amplitude != 30) && sprites[index].cameraX == 1 && index == 0 && this.state.stageId == 6 && sprites[index].screenX >= (-sprites[index].offsetX) && sprites[index].screenX <= 640) {
            sprites[index].volume -= (sprites[index].paused ? 2 : 1) * 400;
            if (sprites[index].volume < 0) {
                sprites[index].volume = 0;
            }
            if (sprites[index].flipX) {
                sprites[index].flipX = false;
            }
        } else if (sprites[index].amplitude != 9 && sprites[index].paused && ((sprites[index].actionIndex != 32 && sprites[index].loaded) || (sprites[index].actionIndex != 33 && !sprites[index].loaded))) {
            setState(sprites[index], 15, sprites[index].pivot[1]);
            updateActorState(sprites[index]);
        }

        // The player probe is a 2 by 2 box at the player's lower right corner. The unit box grows
        // by 10 on each side: with offsetX 40 it starts 10 right of screenX plus baseX and is 60
        // wide.
        if (sprites[index].rotationZ != 9 && sprites[index].rotationZ != 3 && sprites[index].amplitude != 22 && sprites[index].amplitude != 23 && !sprites[index].flipX && sprites[index].amplitude != 2 && sprites[index].amplitude != 10 && sprites[index].amplitude != 15 && sprites[index].amplitude != 9 && sprites[index].amplitude != 11 && !sprites[index].mirrored && GameUtil.rectsOverlap(this.state.player.screenX - 1 + this.state.player.offsetX, this.state.player.screenY - 1 + this.state.player.offsetY, 2, 2, sprites[index].screenX + sprites[index].baseX + (sprites[index].offsetX >> 1) - 10, sprites[index].screenY + sprites[index].baseY + (sprites[index].offsetY >> 1) - 10, sprites[index].offsetX + 20, sprites[index].offsetY + 20) && !sprites[index].flipX && !sprites[index].looping) {
            setState(sprites[index], 8, 3);
            // Healthier units stay longer in state 8 after contact. Volume 400 waits 5, and
            // anything over 2000 waits 30.
            if (sprites[index].volume <= 500) {
                setCooldown(sprites[index], 5);
            } else if (sprites[index].volume <= 1000) {
                setCooldown(sprites[index], 10);
            } else if (sprites[index].volume <= 1500) {
                setCooldown(sprites[index], 15);
            } else if (sprites[index].volume <= 2000) {
                setCooldown(sprites[index], 20);
            } else {
                setCooldown(sprites[index], 30);
            }
            if (GameUtil.randomSeededPositive(2, index) == 0) {
                sprites[index].moveMode = 4;
            } else {
                sprites[index].moveMode = 6;
            }
            updateActorState(sprites[index]);
        } else if ((sprites[index].amplitude <= 24 || sprites[index].amplitude > 29) && sprites[index].actionIndex != 9 && sprites[index].actionIndex != 10 && sprites[index].angle == 1 && sprites[index].volume > 0) {
            if ((sprites[index].cameraX != 1 || index != 0 || this.state.stageId != 6) && !sprites[index].flipX && !sprites[index].looping && sprites[index].mode != 1 && sprites[index].elapsed != 0) {
                if (sprites[index].loaded && sprites[index].elapsed == 1) {
                    setState(sprites[index], 11, 6);
                } else {
                    setState(sprites[index], 11, 2);
                }
                updateActorState(sprites[index]);
            }
            if (this.state.player.stateId != 3) {
                this.state.sprites[index + 90].setAction(GameUtil.randomSeededPositive(3, index) + 2, 2);
            } else {
                this.state.sprites[index + 90].setAction(0, 2);
            }
            if (this.state.player.stateId == 3) {
                this.state.sprites[index + 90].setPosition(sprites[index].screenX - 10 + GameUtil.randomSeededPositive(20, index), sprites[index].screenY + GameUtil.randomSeededPositive(40, index));
            } else {
                this.state.sprites[index + 90].setPosition(sprites[index].screenX - 10, sprites[index].screenY);
            }
            this.state.sprites[index + 90].speedScale = 0;
            this.state.sprites[index + 90].dirty = true;
        }
        if (this.state.sprites[index + 90].dirty) {
            this.state.sprites[index + 90].update();
            if (this.state.sprites[index + 90].finished) {
                this.state.sprites[index + 90].dirty = false;
            }
        }
        if ((sprites[index].actionIndex == 7 || sprites[index].actionIndex == 34 || sprites[index].actionIndex == 23 || sprites[index].actionIndex == 35) && sprites[index].finished) {
            setState(sprites[index], 0, 5);
            updateActorState(sprites[index]);
        }
        // cameraX 3 units patrol between minX and maxX. Reaching minX always turns them with
        // moveMode 6, and reaching maxX with moveMode 4.
        if (sprites[index].cameraX == 3 && sprites[index].worldX <= sprites[index].minX && sprites[index].amplitude != 9) {
            setState(sprites[index], 5, 10);
            sprites[index].stepX = GameUtil.randomSeededPositive(4, index) + 1;
            sprites[index].moveMode = 6;
            updateActorState(sprites[index]);
        } else if (sprites[index].cameraX == 3 && sprites[index].worldX >= sprites[index].maxX && sprites[index].amplitude != 9) {
            setState(sprites[index], 4, 10);
            sprites[index].stepX = GameUtil.randomSeededPositive(4, index) + 1;
            sprites[index].moveMode = 4;
            updateActorState(sprites[index]);
        }
        // mirrored lasts frameBuffer[11] calls, counted in frameBuffer[1].
        if (sprites[index].mirrored) {
            sprites[index].frameBuffer[1] = sprites[index].frameBuffer[1] + 1;
            if (sprites[index].frameBuffer[1] >= sprites[index].frameBuffer[11]) {
                sprites[index].mirrored = false;
            }
        }
        if ((sprites[index].rotationZ == 4 || sprites[index].rotationZ == 8) && disabled && sprites[index].amplitude == 25) {
            sprites[index].screenY -= 24;
            sprites[index].worldY -= 24;
            setState(sprites[index], 0, 30);
            updateActorState(sprites[index]);
        }
        // kinds stays nonzero only in states 1, 2 and 10.
        if (sprites[index].amplitude != 1 && sprites[index].amplitude != 2 && sprites[index].amplitude != 10 && this.state.kinds[index] > 0) {
            this.state.kinds[index] = 0;
        }
        if (sprites[index].angle == 0) {
            sprites[index].moveByMode();
        } else {
            sprites[index].update();
        }
        // Screen position is world position minus the camera held in actors2[0]. It is recomputed
        // after each move, so the two never drift apart.
        sprites[index].setScreenPosition(sprites[index].worldX - this.state.actors2[0].screenX, sprites[index].worldY - this.state.actors2[0].screenY);
    }

    /**
     * Drives the linked slot usedFlags[rotationX] through 0, 1, 2, 3 and back to 0. It goes to 1
     * when claimed, to 2 after 10 more rounds in state 0, and to 3 when the linked unit finishes
     * dying. It returns to 0 five rounds later in state 43.
     */
    final void updateTimedEvent(Sprite[] sprites, int index) {
        // moveDir[1] rises by 3 for each rotationZ 3 or 9 spawn and falls by 2 for each such
        // death. One spawn and one death leave it at 1.
        if (this.state.moveDir[0] == this.state.moveDir[1] && this.state.usedFlags[sprites[index].rotationX] == 0) {
            this.state.usedFlags[sprites[index].rotationX] = 1;
        }
        // This applies only when every spawn for the level has been made. Dropping moveDir[0] from
        // 2 to 1 makes it equal to moveDir[1], and the slot is claimed here directly.
        if (this.state.moveDir[0] == 2 && this.state.moveDir[1] == 1 && this.state.scrollX + this.state.counters3[17] == this.state.levelWidth && this.state.usedFlags[sprites[index].rotationX] == 0) {
            this.state.moveDir[0] = (byte) (this.state.moveDir[0] - 1);
            this.state.usedFlags[sprites[index].rotationX] = 1;
        }
        if (sprites[index].frameBuffer[0] > sprites[index].frameBuffer[10]) {
            switch (sprites[index].amplitude) {
                case 0:
                    if (this.state.usedFlags[sprites[index].rotationX] == 1) {
                        if (sprites[index].selectedIndex >= 10) {
                            this.state.usedFlags[sprites[index].rotationX] = 2;
                            sprites[index].selectedIndex = 0;
                            setState(sprites[index], 42, 9);
                            break;
                        } else {
                            sprites[index].selectedIndex++;
                            break;
                        }
                    }
                    break;
                case 42:
                    setState(sprites[index], 43, 10);
                    break;
                case 43:
                    if (this.state.usedFlags[sprites[index].rotationX] == 3) {
                        if (sprites[index].selectedIndex >= 5) {
                            // moveDir[2] is set to moveDir[0] minus 1 below. A unit with rotationZ
                            // 3 or 9 can respawn only when moveDir[2] is 2.
                            this.state.moveDir[0] = (byte) (GameUtil.randomSeededPositive(3, index) + 1);
                            this.state.moveDir[1] = 0;
                            // Once at most one spawn is left, the choice is forced to 1. With
                            // levelWidth 20 and 19 spawned, moveDir[0] becomes 1.
                            if (this.state.scrollX + this.state.counters3[17] >= this.state.levelWidth - 1) {
                                this.state.moveDir[0] = 1;
                            }
                            if (this.state.moveDir[0] == 1) {
                                this.state.moveDir[2] = 0;
                            } else if (this.state.moveDir[0] == 2) {
                                this.state.moveDir[2] = 1;
                            } else if (this.state.moveDir[0] == 3) {
                                this.state.moveDir[2] = 2;
                            }
                            this.state.usedFlags[sprites[index].rotationX] = 0;
                            sprites[index].selectedIndex = 0;
                            setState(sprites[index], 44, 10);
                            break;
                        } else {
                            sprites[index].selectedIndex++;
                            break;
                        }
                    }
                    break;
                case 44:
                    setState(sprites[index], 0, 5);
                    break;
            }
            updateActorState(sprites[index]);
        } else {
            sprites[index].frameBuffer[0] = sprites[index].frameBuffer[0] + 1;
        }
        if (sprites[index].angle == 0) {
            sprites[index].moveByMode();
        } else {
            sprites[index].update();
        }
        sprites[index].setScreenPosition(sprites[index].worldX - this.state.actors2[0].screenX, sprites[index].worldY - this.state.actors2[0].screenY);
    }

    /**
     * Per-call update of list[i]. It handles running out of health and the end-of-animation moves
     * into state 14, then moves the sprite and places it on screen.
     */
    final void updateSprite3(Sprite[] list, int i) {
        // Out of health and still in the idle state: start the death sequence
        if (list[i].volume <= 0 && list[i].amplitude == 0) {
            // Kinds 17, 7, 15, 12, 10, 11 and 29 never die here. They go to state 24 with volume
            // 1, then to 14 when that animation finishes.
            if (list[i].mode != 17 && list[i].mode != 7 && list[i].mode != 15 && list[i].mode != 12 && list[i].mode != 10 && list[i].mode != 11
                    && list[i].mode != 29) {
                if (list[i].mode == 6 || list[i].mode == 18) {
                    // Kinds 6 and 18 also leave an effect: an explosion when randomSeededPositive(2, i)
                    // returns 0, and sparks otherwise.
                    if (GameUtil.randomSeededPositive(2, i) == 0) {
                        spawnEffect(state.backLayer, list[i], 1);
                    } else {
                        spawnDrops(state.frontLayer, list[i]);
                    }
                }
                setState(list[i], 13, 15);
                // A slotIndex of -1 means the sprite has no slot, and this check keeps it from
                // indexing slotFlags.
                if (list[i].rotationX != -1) {
                    state.clearedFlags[list[i].rotationX] = 1;
                }
                updateActorState(list[i]);
                if (list[i].mode == 8) {
                    updateActorState(state.pickup);
                }
            } else {
                // These kinds survive with one point of health
                setState(list[i], 24, 15);
                list[i].volume = 1;
                updateActorState(list[i]);
            }
        }
        // This block runs at most once per sprite, since it sets reversed and its condition
        // requires reversed to be false.
        if ((list[i].cameraX == 0 && list[i].variant == 1 || list[i].cameraX == 2 && list[i].variant == 4) && list[i].finished && !list[i].reversed
                && list[i].amplitude == 13) {
            list[i].reversed = true;
            if (list[i].rotationX != -1) {
                state.clearedFlags[list[i].rotationX] = 1;
            }
            setState(list[i], 14, 15);
            updateActorState(list[i]);
        }
        if (list[i].finished && list[i].amplitude == 24) {
            setState(list[i], 14, 15);
            updateActorState(list[i]);
        }
        if (list[i].angle == 0) {
            list[i].moveByMode();
        } else {
            list[i].update();
        }
        list[i].setScreenPosition(list[i].worldX - state.actors2[0].screenX, list[i].worldY - state.actors2[0].screenY);
    }

    /**
     * Runs one boss slot per call: i 0 is the body, 1..4 are attached parts, and 5..8 are parts
     * that get armed, fire and can be destroyed. list must hold at least 9 sprites, since entries
     * 0 and 5..8 are read whatever i is.
     */
    final void runStateMachine(Sprite[] list, int i) {
        switch (i) {
            case 0:
                // Each state acts only once frameBuffer[0] has reached frameBuffer[10]. Until then,
                // frameBuffer[0] just counts up by one per call.
                if (list[i].frameBuffer[0] >= list[i].frameBuffer[10]) {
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
                            // counters[3] is back to 0.
                            if (this.counters[3] == 0) {
                                // Phase changes happen once each: counters[1] goes from 0 to 1 at
                                // volume 3000 or less, and from 1 to 2 at 2000 or less. Each
                                // change clears counters[0] and sends the body to state 62.
                                if (list[i].volume <= 3000 && this.counters[1] == 0) {
                                    this.counters[1] = this.counters[1] + 1;
                                    this.counters[0] = 0;
                                    setState(list[i], 62, 10);
                                    break;
                                } else if (list[i].volume <= 2000 && this.counters[1] == 1) {
                                    this.counters[1] = this.counters[1] + 1;
                                    this.counters[0] = 0;
                                    setState(list[i], 62, 10);
                                    break;
                                } else {
                                    int iRand = GameUtil.randomSeededPositive(3, i);
                                    // Hard mode always takes option 1, so from here the body only
                                    // ever arms parts.
                                    if (state.hardMode) {
                                        iRand = 1;
                                    }
                                    if (iRand == 0) {
                                        // After the first phase change, the sweep in state 74
                                        // replaces the dash.
                                        if (this.counters[1] > 0) {
                                            setState(list[i], 74, 12);
                                            break;
                                        } else if (GameUtil.randomSeededPositive(2, i) == 0) {
                                            list[i].moveMode = 6;
                                            list[i].stepX = -8;
                                            list[i].stepY = 0;
                                            // Setting counters[0] to 1 makes the 54..57 handler
                                            // follow this dash with the sweep in state 75 instead
                                            // of going to state 62.
                                            this.counters[0] = 1;
                                            setState(list[i], 56, 30);
                                            break;
                                        } else {
                                            list[i].moveMode = 6;
                                            list[i].stepX = 8;
                                            list[i].stepY = 0;
                                            this.counters[0] = 1;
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
                            switch (this.counters[1]) {
                                // Phase 0 arms one of parts 5..8. Phase 1 arms one of 5 or 6 and
                                // one of 7 or 8. Phase 2 arms 5 and 7. counters[3] rises by the
                                // number armed.
                                case 0:
                                    list[GameUtil.randomSeededPositive(4, i) + 5].counter = 1;
                                    this.counters[3] = this.counters[3] + 1;
                                    break;
                                case 1:
                                    list[GameUtil.randomSeededPositive(2, i) + 5].counter = 1;
                                    // The extra + 2 lands on part 7 or 8 when the draw is 0 or 1.
                                    list[(GameUtil.randomSeededPositive(2, i) + 5) + 2].counter = 1;
                                    this.counters[3] = this.counters[3] + 2;
                                    break;
                                case 2:
                                    list[5].counter = 1;
                                    list[7].counter = 1;
                                    this.counters[3] = this.counters[3] + 2;
                                    break;
                            }
                            break;
                        case 54:
                        case 55:
                        case 56:
                        case 57:
                            // In hard mode, ending any move in states 54..57 at volume 3000 or
                            // less ends the game. The return skips updateActorState and the movement
                            // at the end.
                            if (state.hardMode && list[i].volume <= 3000) {
                                state.gameOver = 1;
                                return;
                            } else if (this.counters[0] > 0) {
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
                            } else if (state.hardMode) {
                                list[i].moveMode = 8;
                                list[i].stepX = 0;
                                list[i].stepY = -8;
                                setState(list[i], 54, 30);
                                break;
                            } else {
                                // idleTimer only holds this draw. The final else is reached only
                                // if the draw falls outside 0..2.
                                this.idleTimer = GameUtil.randomSeededPositive(3, i);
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
                            if (GameUtil.randomSeededPositive(2, i) == 1) {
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
                            // counters[0] counts sweep legs, each heading toward screenX 30. A dash
                            // leaves it at 1, so two legs run here before the check 3 > 2 stops
                            // the body.
                            if (this.counters[0] > 2) {
                                list[i].stepX = 0;
                                list[i].stepY = 0;
                                this.counters[0] = 0;
                                setState(list[i], 51, 30);
                                break;
                            } else {
                                this.counters[0] = this.counters[0] + 1;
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
                    updateActorState(list[i]);
                    break;
                } else {
                    list[i].frameBuffer[0]++;
                    break;
                }
            case 1:
                if (list[i].frameBuffer[0] >= list[i].frameBuffer[10]) {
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
                    updateActorState(list[i]);
                    break;
                } else {
                    list[i].frameBuffer[0]++;
                    break;
                }
            case 2:
                if (list[i].frameBuffer[0] >= list[i].frameBuffer[10]) {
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
                    updateActorState(list[i]);
                    break;
                } else {
                    list[i].frameBuffer[0]++;
                    break;
                }
            case 3:
                if (list[i].frameBuffer[0] >= list[i].frameBuffer[10]) {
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
                    updateActorState(list[i]);
                    break;
                } else {
                    list[i].frameBuffer[0]++;
                    break;
                }
            case 4:
                if (list[i].frameBuffer[0] >= list[i].frameBuffer[10]) {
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
                    updateActorState(list[i]);
                    break;
                } else {
                    list[i].frameBuffer[0]++;
                    break;
                }
            case 5:
                if (list[i].frameBuffer[0] >= list[i].frameBuffer[10]) {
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
                            state.cutscene = true;
                            spawnBullet(state.effects, list[i], 0);
                            // Firing and being destroyed both lower counters[3] by one, matching the
                            // one added when the part was armed.
                            this.counters[3] = this.counters[3] - 1;
                            setState(list[i], 64, 50);
                            break;
                        case 68:
                            // State 68 is entered when the part is destroyed, and it costs the
                            // body 200 volume.
                            list[0].volume -= 200;
                            setState(list[i], 64, 50);
                            this.counters[3] = this.counters[3] - 1;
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
                    updateActorState(list[i]);
                    break;
                } else {
                    list[i].frameBuffer[0]++;
                    break;
                }
            case 6:
                if (list[i].frameBuffer[0] >= list[i].frameBuffer[10]) {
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
                            state.cutscene = true;
                            spawnBullet(state.effects, list[i], 0);
                            this.counters[3] = this.counters[3] - 1;
                            setState(list[i], 64, 50);
                            break;
                        case 68:
                            list[0].volume -= 200;
                            setState(list[i], 64, 50);
                            this.counters[3] = this.counters[3] - 1;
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
                    updateActorState(list[i]);
                    break;
                } else {
                    list[i].frameBuffer[0]++;
                    break;
                }
            case 7:
                if (list[i].frameBuffer[0] >= list[i].frameBuffer[10]) {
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
                            state.cutscene = true;
                            spawnBullet(state.effects, list[i], 0);
                            this.counters[3] = this.counters[3] - 1;
                            setState(list[i], 64, 50);
                            break;
                        case 68:
                            list[0].volume -= 200;
                            setState(list[i], 64, 50);
                            this.counters[3] = this.counters[3] - 1;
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
                    updateActorState(list[i]);
                    break;
                } else {
                    list[i].frameBuffer[0]++;
                    break;
                }
            case 8:
                if (list[i].frameBuffer[0] >= list[i].frameBuffer[10]) {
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
                            state.cutscene = true;
                            spawnBullet(state.effects, list[i], 0);
                            this.counters[3] = this.counters[3] - 1;
                            setState(list[i], 64, 50);
                            break;
                        case 68:
                            list[0].volume -= 200;
                            setState(list[i], 64, 50);
                            this.counters[3] = this.counters[3] - 1;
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
                    updateActorState(list[i]);
                    break;
                } else {
                    list[i].frameBuffer[0]++;
                    break;
                }
        }
        // In phase 2 a second wave arms parts 6 and 8 once part 5 is in state 66 and part 6 is
        // idle. This check runs on every call, whatever i is.
        if (this.counters[1] == 2 && list[5].amplitude == 66 && list[6].amplitude == 64) {
            list[6].counter = 1;
            list[8].counter = 1;
            this.counters[3] = this.counters[3] + 2;
        }
        // counters[3] counts armed parts that have not yet fired or been destroyed. Once all four of
        // parts 5..8 are idle and unarmed it is forced back to 0, so the body's wait in state 51
        // can end.
        if (list[5].amplitude == 64 && list[6].amplitude == 64 && list[7].amplitude == 64 && list[8].amplitude == 64 && list[5].counter == 0 && list[6].counter == 0 && list[7].counter == 0 && list[8].counter == 0) {
            this.counters[3] = 0;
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
        if (list[i].volume > 0 && (!state.actionTriggered || list[i].cameraX == 1 && i == 0 || list[i].screenX < -list[i].offsetX || list[i].screenX > 640)
                || (i != 0 || list[0].amplitude == 78) && list[i].amplitude != 66 && list[i].amplitude != 77) {
            // The body takes damage only while the action is triggered, cameraX is 1 and screenX
            // is between -offsetX and 640. It takes none while it sits finished and unreversed in
            // state 9.
            if ((list[i].amplitude != 9 || !list[i].finished || list[i].reversed) && state.actionTriggered && list[i].cameraX == 1 && i == 0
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
            } else if (state.hardMode) {
                list[i].volume = 1;
            } else {
                // On defeat the body sinks in state 78, and parts 5..8 are idled and disarmed with
                // counters[3] cleared.
                setState(list[0], 78, 10);
                for (int part = 0; part < 4; part++) {
                    setState(list[part + 5], 64, 10);
                    list[part + 5].counter = 0;
                    this.counters[3] = 0;
                }
            }
            // The hard-mode body is skipped here so that its volume stays at 1.
            if (!state.hardMode || i != 0) {
                list[i].volume = 0;
                updateActorState(list[i]);
                updateActorState(list[0]);
            }
        }
        if (list[i].angle == 0) {
            list[i].moveByMode();
        } else {
            list[i].update();
        }
        list[i].setScreenPosition(list[i].worldX - state.actors2[0].screenX, list[i].worldY - state.actors2[0].screenY);
    }

    final void setCommand(int command) {
        state.timers[0] = 0;
        // The byte cast keeps only the low 8 bits, so 300 is stored as 44 and 200 as -56.
        state.timers[10] = (byte) command;
    }

    /**
     * Per-call state machines keyed on each actor's amplitude. Actor 0 drives the others, and its
     * states decide the followers' positions and the end of the sequence.
     */

    /**
     * Only index 0 has a state switch here. Every index still gets the defeat check and
     * repositioning below.
     */
    final void updateNpc(Sprite[] actors, int index) {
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
                                state.subState = 9;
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
        actors[index].update();
        actors[index].setScreenPosition(actors[index].worldX - state.actors2[0].screenX, actors[index].worldY - state.actors2[0].screenY);
    }

    /**
     * Playback starts through soundPlayer only when musicId differs from GameUtil.musicId. A
     * repeat request only updates the player state with the current volume.
     */
    final void playSound(int musicId) {
        if (GameUtil.musicId != musicId) {
            state.util.startMusic(musicId, 1, state.maxLevel);
            return;
        }
        GameUtil.setPlayerState(GameUtil.player, 1, state.maxLevel);
    }

    /**
     * Index selects the role: 0 is the main actor, 1 is the actor whose state 67 fires bullets,
     * and 3, 4 and 5 are attachments placed relative to actors 1 and 0. Index 2 only gets the
     * shared checks.
     */
    final void updateEnemyBehavior(Sprite[] actors, int index) {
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
                            // A zero from randomSeededPositive sends the actor moving. Otherwise the hitCount
                            // path decides how long 52 lasts.
                            if (GameUtil.randomSeededPositive(2, index) == 0) {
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
                            if (GameUtil.randomSeededPositive(2, index) == 0) {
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
                // stateCounters[0] counts up only while actor 1 idles in state 64, subState is not 7,
                // and actor 0 is not in 85 or 86. It stops at 300.
                if (!(state.subState == 7 || actors[0].amplitude == 85 || actors[0].amplitude == 86 || state.stateCounters[0] >= 300 || actors[index].amplitude != 64)) {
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
                                state.subState = 7;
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
            actors[index].update();
        }
        // Screen position is recomputed from world position each call, relative to actors2[0], so
        // any screen-only change is overwritten here.
        actors[index].setScreenPosition(actors[index].worldX - state.actors2[0].screenX, actors[index].worldY - state.actors2[0].screenY);
    }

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
                     if (GameUtil.randomSeededPositive(25, index) == 0 && (state.clearedFlags)[sprites[index].rotationX] == 0) {
                        setState(sprites[index], 1, 10);
                     }
                     break;
                  }

                  sprites[index].speedScale = 0;
                  setState(sprites[index], 2, 20);
                  break;
               case 1:
                  // Setting the slot to 1 keeps other mode-19 actors on this rotationX out of
                  // state 1. It also lets a dead mode-20 actor respawn at state 9.
                  state.clearedFlags[sprites[index].rotationX] = 1;
                  setState(sprites[index], 2, 3);
                  sprites[index].speedScale = 0;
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
                  if ((sprites[index].animSpeed == 5 && state.counters3[16] >= 50 || sprites[index].animSpeed == 6 && state.counters3[16] >= 200) && GameUtil.randomSeededPositive(10, index) == 0) {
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
         if (sprites[index].amplitude != 40 && sprites[index].amplitude != 40 && (sprites[index].volume <= 0 || state.actionTriggered && (sprites[index].cameraX != 1 || index != 0 || state.stageId != 6) && sprites[index].screenX >= -sprites[index].offsetX && sprites[index].screenX <= 640) && sprites[index].amplitude != 9) {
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
               state.battleRound++;
               state.battleMisses += 200;
               state.gold += 200;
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
         } else if (sprites[index].amplitude != 40 && state.actionTriggered && sprites[index].amplitude != 38 && sprites[index].cameraX == 1 && index == 0 && state.stageId == 6 && sprites[index].screenX >= -sprites[index].offsetX && sprites[index].screenX <= 640) {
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
                  if (sprites[index].angle == 1 && sprites[index].volume > 0 && (sprites[index].cameraX != 1 || index != 0 || state.stageId != 6)) {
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
            sprites[index].update();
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
                     if (GameUtil.randomSeededPositive(25, index) == 0 && (state.clearedFlags)[sprites[index].rotationX] == 0) {
                        setState(sprites[index], 1, 10);
                     }
                  } else {
                     sprites[index].speedScale = 0;
                     setState(sprites[index], 2, 32);
                  }
                  break;
               case 1:
                  state.clearedFlags[sprites[index].rotationX] = 1;
                  sprites[index].speedScale = 0;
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
                  if ((sprites[index].animSpeed == 5 && state.counters3[16] >= 30 || sprites[index].animSpeed == 6 && state.counters3[16] >= 200) && GameUtil.randomSeededPositive(10, index) == 0) {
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
         if (sprites[index].amplitude != 40 && (sprites[index].volume <= 0 || state.actionTriggered && sprites[index].amplitude != 38 && (sprites[index].cameraX != 1 || index != 0 || state.stageId != 6) && sprites[index].screenX >= -sprites[index].offsetX && sprites[index].screenX <= 640) && sprites[index].amplitude != 9) {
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
               state.battleRound++;
               state.battleMisses += 200;
               state.gold += 200;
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
         } else if (sprites[index].amplitude != 40 && state.actionTriggered && sprites[index].cameraX == 1 && index == 0 && state.stageId == 6 && sprites[index].screenX >= -sprites[index].offsetX && sprites[index].screenX <= 640) {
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

         if (sprites[index].amplitude != 40 && sprites[index].amplitude != 40 && (sprites[index].amplitude < 25 || sprites[index].amplitude > 29) && sprites[index].actionIndex != 9 && sprites[index].actionIndex != 10 && sprites[index].angle == 1 && sprites[index].volume > 0 && (sprites[index].cameraX != 1 || index != 0 || state.stageId != 6)) {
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
            sprites[index].update();
         }

         sprites[index].setPosition(sprites[index].worldX - state.actors2[0].screenX, sprites[index].worldY - state.actors2[0].screenY);
      }

    /**
     * Applies the player's queued hits to state.actors and state.itemSlots, then clears the per-hit
     * state so the next queue starts empty.
     */

    // Each action row is {group, index}: groups 0 to 3 point into state.actors,
    // -2 and -3 point into state.itemSlots, and -1 ends the list.
    final void applyActions(int [][] actions)
    {
        // Only playerStates 0, 1, 3 and 6 deal damage. Any other state skips straight to the
        // cleanup loop, which still clears rects, item slots and the queue.
        if (state.player.stateId == 0)
        {
            // In state 0, the first row of group 0, 2, -2 or -3 ends the pass, so only rows before
            // it in groups 1 and 3 are applied. Group 1 and group 3 rows never stop the loop.
            for (int i = 0; i < actions.length; i++)
            {
                if (actions[i][0] == -1) break;
                if (actions[i][0] == 0)
                {
                    // Damage is attack minus defense, floored at 0, so a defender with more
                    // defense takes nothing. For example, attack 12 against defense 15 deals 0,
                    // and attack 20 against defense 5 deals 15.
                    state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0;
                    state.actors[actions[i][0]][actions[i][1]].volume = state.actors[actions[i][0]][actions[i][1]].volume > 0 ? state.actors[actions[i][0]][actions[i][1]].volume: 0;
                    state.actors[actions[i][0]][actions[i][1]].hasShadow = true;
                    break;
                }
                else if (actions[i][0] == -2)
                {
                    break;
                }
                else if (actions[i][0] == 1)
                {
                    // Group-1 actors with id 25 to 29 take no hit here and the loop moves on to
                    // the next row.
                    if (state.actors[actions[i][0]][actions[i][1]].amplitude >= 25 && state.actors[actions[i][0]][actions[i][1]].amplitude <= 29) continue;
                    if (state.actors[actions[i][0]][actions[i][1]].locked)
                    {
                        // When both inAir and grounded are set, height drops twice by the reduced
                        // attack. With attack 20 and defense 5 that is 30.
                        if (state.actors[actions[i][0]][actions[i][1]].grounded)
                            state.actors[actions[i][0]][actions[i][1]].posY -= state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0;
                        state.actors[actions[i][0]][actions[i][1]].posY -= state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0;
                        state.actors[actions[i][0]][actions[i][1]].hasShadow = true;
                    }
                    else
                    {
                        if (state.actors[actions[i][0]][actions[i][1]].mode == 19)
                        {
                            state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0;
                        }
                        else if (state.actors[actions[i][0]][actions[i][1]].mode == 20)
                        {
                            // For kind 20, hp always ends at zero, whatever attack and defense
                            // are.
                            state.actors[actions[i][0]][actions[i][1]].volume = state.actors[actions[i][0]][actions[i][1]].volume -  state.actors[actions[i][0]][actions[i][1]].volume;
                        }
                        else if (!(state.actors[actions[i][0]][actions[i][1]].mode == 23 || state.actors[actions[i][0]][actions[i][1]].mode == 28))
                        {
                            // Reduced attack lands once, or twice if grounded. For an enraged kind
                            // 5 it lands again here and once more below. Grounded and enraged kind
                            // 5 takes five hits: attack 20 against defense 5 removes 75.
                            if (state.actors[actions[i][0]][actions[i][1]].grounded) 
                            {
                                if ((state.actors[actions[i][0]][actions[i][1]].mode == 5) && state.actors[actions[i][0]][actions[i][1]].enraged)
                                    state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0;
                                state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0;
                            }
                            if ((state.actors[actions[i][0]][actions[i][1]].mode == 5) && state.actors[actions[i][0]][actions[i][1]].enraged)
                                state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0;
                            state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0;

                        }
                        else
                        {
                            // Kinds 23 and 28 ignore defense. They lose attack/10, and if their
                            // type is 4 or 5 and the actor at index 0 of the same group has id 85
                            // or 86, that index-0 actor loses attack/4. With attack 45 that is 4
                            // and 11.
                            if ((state.actors[actions[i][0]][actions[i][1]].rotationZ == 4 || state.actors[actions[i][0]][actions[i][1]].rotationZ == 5) &&
                                    (state.actors[actions[i][0]][0].amplitude == 85 || state.actors[actions[i][0]][0].amplitude == 86)) state.actors[actions[i][0]][0].volume -= state.player.scale / 4;
                            
                            state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale / 10;
                        }
                        if ((state.actors[actions[i][0]][actions[i][1]].mode == 5) && state.actors[actions[i][0]][actions[i][1]].enraged)
                             state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0;
                         // The clamp runs after every subtraction above, so hp never stays
                         // negative for group-1 ground targets.
                         state.actors[actions[i][0]][actions[i][1]].volume = state.actors[actions[i][0]][actions[i][1]].volume > 0 ? state.actors[actions[i][0]][actions[i][1]].volume: 0;

                        // Integer half of maxHp: with maxHp 101 the threshold is 50, so hp 49
                        // moves phase 2 to phase 1 and hp 50 does not.
                        if (state.actors[actions[i][0]][actions[i][1]].phase == 2 &&
                                state.actors[actions[i][0]][actions[i][1]].volume < state.actors[actions[i][0]][actions[i][1]].maxSpeed / 2)
                        {
                            state.actors[actions[i][0]][actions[i][1]].phase = 1;
                            state.actors[actions[i][0]][actions[i][1]].hasShadow = true;
                        }
                        else
                        {
                            state.actors[actions[i][0]][actions[i][1]].hasShadow = true;
                        }
                    }
                }
                else if (actions[i][0] == 2)
                {
                    state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale;
                    state.actors[actions[i][0]][actions[i][1]].hasShadow = true;
                    break;
                }
                else if (actions[i][0] == -3)
                {
                    break;
                }
                else if (actions[i][0] == 3)
                {
                    // An enraged type-7 target takes double attack. Defense is never used for
                    // group 3.
                    state.actors[actions[i][0]][actions[i][1]].volume -= (state.actors[actions[i][0]][actions[i][1]].rotationZ == 7 && state.actors[actions[i][0]][actions[i][1]].enraged) ? (state.player.scale * 2) : state.player.scale;
                    state.actors[actions[i][0]][actions[i][1]].volume = state.actors[actions[i][0]][actions[i][1]].volume > 0 ? state.actors[actions[i][0]][actions[i][1]].volume: 0;
                    state.actors[actions[i][0]][actions[i][1]].hasShadow = true;
                }
            }
        }
        else if (state.player.stateId == 1)
        {
            // In state 1, group 0, 2, -2 and -3 rows never stop the loop. Only the -1 terminator
            // or the end of the array does.
            for (int i = 0; i < actions.length; i++)
            {
                if (actions[i][0] == -1) break;
                if (actions[i][0] == 0)
                {
                    state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale;
                    state.actors[actions[i][0]][actions[i][1]].volume = state.actors[actions[i][0]][actions[i][1]].volume > 0 ? state.actors[actions[i][0]][actions[i][1]].volume: 0;
                    state.actors[actions[i][0]][actions[i][1]].hasShadow = true;
                    continue;
                }
                else if (actions[i][0] == -2)
                {
                    continue;
                }
                else if (actions[i][0] == 1)
                {
                    // Scratch buffer that overlapRect fills for each overlapping pair. Its width
                    // times height, rect[2] * rect[3], is taken off the target's area.
                    int [] rect = new int [4];
                    // damage starts as the target's full rect area. For example, an 8 by 5 rect
                    // gives 40.
                    state.actors[actions[i][0]][actions[i][1]].damage = state.actors[actions[i][0]][actions[i][1]].colorTable[2] * state.actors[actions[i][0]][actions[i][1]].colorTable[3];
                    // Area already covered by earlier hits does not count again
                    for (int j = i - 1; j >= 0; j--)
                    {
                        // Earlier group-1 rows are skipped, so group-1 hits never shrink each
                        // other's area.
                        if (actions[j][0] == 1) continue;
                        switch (actions[j][0])
                        {
                            case 0:
                            case 2:
                                if (GameUtil.overlapRect(state.actors[actions[i][0]][actions[i][1]].colorTable[0], state.actors[actions[i][0]][actions[i][1]].colorTable[1],
                                        state.actors[actions[i][0]][actions[i][1]].colorTable[2], state.actors[actions[i][0]][actions[i][1]].colorTable[3],
                                        state.actors[actions[j][0]][actions[j][1]].colorTable[0], state.actors[actions[j][0]][actions[j][1]].colorTable[1],
                                        state.actors[actions[j][0]][actions[j][1]].colorTable[2], state.actors[actions[j][0]][actions[j][1]].colorTable[3],
                                        rect))
                                    state.actors[actions[i][0]][actions[i][1]].damage -= rect[2] * rect[3];
                                break;
                            case -2:
                            case -3:
                                if (GameUtil.overlapRect(state.actors[actions[i][0]][actions[i][1]].colorTable[0], state.actors[actions[i][0]][actions[i][1]].colorTable[1],
                                        state.actors[actions[i][0]][actions[i][1]].colorTable[2], state.actors[actions[i][0]][actions[i][1]].colorTable[3],
                                        state.itemSlots[actions[j][0] == -3 ? 0: 1][actions[j][1]][0], state.itemSlots[actions[j][0] == -3 ? 0: 1][actions[j][1]][1],
                                        state.itemSlots[actions[j][0] == -3 ? 0: 1][actions[j][1]][2], state.itemSlots[actions[j][0] == -3 ? 0: 1][actions[j][1]][3],
                                        rect))
                                    state.actors[actions[i][0]][actions[i][1]].damage -= rect[2] * rect[3];
                                break;
                        }
                    }
                    // Each earlier overlap is subtracted separately, so damage can reach zero or
                    // below when the earlier rects cover the whole target or overlap each other.
                    // Such a target takes nothing and gains no counter.
                    if (state.actors[actions[i][0]][actions[i][1]].damage > 0)
                    {
                        if (state.actors[actions[i][0]][actions[i][1]].locked)
                        {
                            // Scaled hit: reduced attack * 2 * uncovered area / (2*level+2)^2,
                            // doubled if enraged. Attack 30, defense 10, area 40, level 1 gives
                            // 20*2*40/16 = 100, or 200 when enraged. Integer division truncates
                            // before the enrage doubling.
                            state.actors[actions[i][0]][actions[i][1]].posY -= ((((state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale -
                                state.actors[actions[i][0]][actions[i][1]].scaleY: 0) * 2 * state.actors[actions[i][0]][actions[i][1]].damage) /
                                ((2 * state.x + 2) * (2 * state.x + 2))) * (state.actors[actions[i][0]][actions[i][1]].enraged ? 2: 1));
                            state.actors[actions[i][0]][actions[i][1]].hasShadow = true;
                        }
                        else
                        {
                            if (!(state.actors[actions[i][0]][actions[i][1]].mode == 23 || state.actors[actions[i][0]][actions[i][1]].mode == 28))
                            {
                                state.actors[actions[i][0]][actions[i][1]].volume -= ((((state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale -
                                    state.actors[actions[i][0]][actions[i][1]].scaleY: 0) * 2 * state.actors[actions[i][0]][actions[i][1]].damage) /
                                    ((2 * state.x + 2) * (2 * state.x + 2))) * (state.actors[actions[i][0]][actions[i][1]].enraged ? 2: 1));
                                state.actors[actions[i][0]][actions[i][1]].volume = state.actors[actions[i][0]][actions[i][1]].volume > 0 ? state.actors[actions[i][0]][actions[i][1]].volume: 0;
                                state.actors[actions[i][0]][actions[i][1]].hasShadow = true;
                            }
                            else
                            {
                                // Same index-0 rule as in state 0, but with a quarter of the
                                // scaled hit. The target itself takes a tenth: 25 and 10 in the
                                // example above.
                                if ((state.actors[actions[i][0]][actions[i][1]].rotationZ == 4 || state.actors[actions[i][0]][actions[i][1]].rotationZ == 5) &&
                                        (state.actors[actions[i][0]][0].amplitude == 85 || state.actors[actions[i][0]][0].amplitude == 86)) state.actors[actions[i][0]][0].volume -=
                                        (((((state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0) * 2 * state.actors[actions[i][0]][actions[i][1]].damage) /
                                        ((2 * state.x + 2) * (2 * state.x + 2))) * (state.actors[actions[i][0]][actions[i][1]].enraged ? 2: 1)) / 4);
                                state.actors[actions[i][0]][actions[i][1]].volume -= ((((state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale -
                                    state.actors[actions[i][0]][actions[i][1]].scaleY: 0) * 2 * state.actors[actions[i][0]][actions[i][1]].damage) /
                                    ((2 * state.x + 2) * (2 * state.x + 2))) * (state.actors[actions[i][0]][actions[i][1]].enraged ? 2: 1)) / 10;
                            }
                        }
                        state.actors[actions[i][0]][actions[i][1]].volume = state.actors[actions[i][0]][actions[i][1]].volume > 0 ? state.actors[actions[i][0]][actions[i][1]].volume: 0;
                        // Only hits that reach this point count. After four of them while not
                        // enraged, the target becomes enraged, frameBuffer[0] resets and frameBuffer[1]
                        // is set to 50.
                        if (!state.actors[actions[i][0]][actions[i][1]].enraged)
                            state.actors[actions[i][0]][actions[i][1]].frameBuffer[0]++;
                        if (state.actors[actions[i][0]][actions[i][1]].frameBuffer[0] >= 4)
                        {
                            state.actors[actions[i][0]][actions[i][1]].enraged = true;
                            state.actors[actions[i][0]][actions[i][1]].frameBuffer[0] = 0;
                            state.actors[actions[i][0]][actions[i][1]].frameBuffer[1] = 50;
                        }
                    }
                }
                else if (actions[i][0] == 2)
                {
                    state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale;
                    state.actors[actions[i][0]][actions[i][1]].volume = state.actors[actions[i][0]][actions[i][1]].volume > 0 ? state.actors[actions[i][0]][actions[i][1]].volume: 0;
                    state.actors[actions[i][0]][actions[i][1]].hasShadow = true;
                    continue;
                }
                else if (actions[i][0] == -3)
                {
                    continue;
                }
                else if (actions[i][0] == 3)
                {
                    int [] rect = new int [4];
                    state.actors[actions[i][0]][actions[i][1]].damage = state.actors[actions[i][0]][actions[i][1]].colorTable[2] * state.actors[actions[i][0]][actions[i][1]].colorTable[3];
                    // Group 3 ignores earlier group-1 and group-3 rows. Only groups 0, 2, -2 and
                    // -3 reduce its area.
                    for (int j = i - 1; j >= 0; j--)
                    {
                        if (actions[j][0] == 1 || actions[j][0] == 3) continue;
                        switch (actions[j][0])
                        {
                            case 0:
                            case 2:
                                if (GameUtil.overlapRect(state.actors[actions[i][0]][actions[i][1]].colorTable[0], state.actors[actions[i][0]][actions[i][1]].colorTable[1],
                                        state.actors[actions[i][0]][actions[i][1]].colorTable[2], state.actors[actions[i][0]][actions[i][1]].colorTable[3],
                                        state.actors[actions[j][0]][actions[j][1]].colorTable[0], state.actors[actions[j][0]][actions[j][1]].colorTable[1],
                                        state.actors[actions[j][0]][actions[j][1]].colorTable[2], state.actors[actions[j][0]][actions[j][1]].colorTable[3],
                                        rect))
                                    state.actors[actions[i][0]][actions[i][1]].damage -= rect[2] * rect[3];
                                break;
                            case -2:
                            case -3:
                                if (GameUtil.overlapRect(state.actors[actions[i][0]][actions[i][1]].colorTable[0], state.actors[actions[i][0]][actions[i][1]].colorTable[1],
                                        state.actors[actions[i][0]][actions[i][1]].colorTable[2], state.actors[actions[i][0]][actions[i][1]].colorTable[3],
                                        state.itemSlots[actions[j][0] == -3 ? 0: 1][actions[j][1]][0], state.itemSlots[actions[j][0] == -3 ? 0: 1][actions[j][1]][1],
                                        state.itemSlots[actions[j][0] == -3 ? 0: 1][actions[j][1]][2], state.itemSlots[actions[j][0] == -3 ? 0: 1][actions[j][1]][3],
                                        rect))
                                    state.actors[actions[i][0]][actions[i][1]].damage -= rect[2] * rect[3];
                                break;
                        }
                    }
                    // Group 3 in state 1 ignores defense and enrage: attack * uncovered area /
                    // (2*level+2)^2. Attack 30, area 40, level 1 gives 1200/16 = 75. A quotient
                    // truncated to 0 leaves the actor untouched, including needsRedraw.
                    if (((state.player.scale * state.actors[actions[i][0]][actions[i][1]].damage) / ((2 * state.x + 2) * (2 * state.x + 2))) > 0)
                    {
                        state.actors[actions[i][0]][actions[i][1]].volume -= ((state.player.scale * state.actors[actions[i][0]][actions[i][1]].damage) / ((2 * state.x + 2) * (2 * state.x + 2)));
                        state.actors[actions[i][0]][actions[i][1]].volume = state.actors[actions[i][0]][actions[i][1]].volume > 0 ? state.actors[actions[i][0]][actions[i][1]].volume: 0;
                        state.actors[actions[i][0]][actions[i][1]].hasShadow = true;
                    }
                }
            }
        }
        else if (state.player.stateId == 3 || state.player.stateId == 6)
        {
            // States 3 and 6 stop after the first row of group 0, 1, 2, -2 or -3, so at most one
            // such target is hit. Group 3 rows before it are all applied.
            for (int i = 0; i < actions.length; i++)
            {
                if (actions[i][0] == -1) break;
                if (actions[i][0] == 0)
                {
                    state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale;
                    state.actors[actions[i][0]][actions[i][1]].volume = state.actors[actions[i][0]][actions[i][1]].volume > 0 ? state.actors[actions[i][0]][actions[i][1]].volume: 0;
                    state.actors[actions[i][0]][actions[i][1]].hasShadow = true;
                    break;
                }
                else if (actions[i][0] == -2)
                {
                    break;
                }
                else if (actions[i][0] == 1)
                {
                    // Unlike state 0, a group-1 actor with id 25 to 29 ends the whole pass instead
                    // of being skipped.
                    if (state.actors[actions[i][0]][actions[i][1]].amplitude >= 25 && state.actors[actions[i][0]][actions[i][1]].amplitude <= 29) break;
                    if (state.actors[actions[i][0]][actions[i][1]].locked)
                    {
                        if (state.actors[actions[i][0]][actions[i][1]].grounded)
                            state.actors[actions[i][0]][actions[i][1]].posY -= state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0;
                        state.actors[actions[i][0]][actions[i][1]].posY -= state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0;
                        state.actors[actions[i][0]][actions[i][1]].hasShadow = true;
                        break;
                    }
                    else
                    {
                        if (state.actors[actions[i][0]][actions[i][1]].mode == 19)
                        {
                            state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0;
                        }
                        else if (state.actors[actions[i][0]][actions[i][1]].mode == 20)
                        {
                            state.actors[actions[i][0]][actions[i][1]].volume = state.actors[actions[i][0]][actions[i][1]].volume -  state.actors[actions[i][0]][actions[i][1]].volume;
                        }
                        else if (!(state.actors[actions[i][0]][actions[i][1]].mode == 23 || state.actors[actions[i][0]][actions[i][1]].mode == 28))
                        {
                            if (state.actors[actions[i][0]][actions[i][1]].grounded)
                            {
                                if ((state.actors[actions[i][0]][actions[i][1]].mode == 5) && state.actors[actions[i][0]][actions[i][1]].enraged)
                                    state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0;
                                state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0;
                            }
                            if ((state.actors[actions[i][0]][actions[i][1]].mode == 5) && state.actors[actions[i][0]][actions[i][1]].enraged)
                                state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0;
                            state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0;
                        }
                        else
                        {
                            if ((state.actors[actions[i][0]][actions[i][1]].rotationZ == 4 || state.actors[actions[i][0]][actions[i][1]].rotationZ == 5) &&
                                    (state.actors[actions[i][0]][0].amplitude == 85 || state.actors[actions[i][0]][0].amplitude == 86)) state.actors[actions[i][0]][0].volume -= state.player.scale / 4;
                            state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale / 10;
                        }
                        if ((state.actors[actions[i][0]][actions[i][1]].mode == 5) && state.actors[actions[i][0]][actions[i][1]].enraged)
                             state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale > state.actors[actions[i][0]][actions[i][1]].scaleY ? state.player.scale - state.actors[actions[i][0]][actions[i][1]].scaleY: 0;
                         state.actors[actions[i][0]][actions[i][1]].volume = state.actors[actions[i][0]][actions[i][1]].volume > 0 ? state.actors[actions[i][0]][actions[i][1]].volume: 0;

                        if (state.actors[actions[i][0]][actions[i][1]].phase == 2 &&
                                state.actors[actions[i][0]][actions[i][1]].volume < state.actors[actions[i][0]][actions[i][1]].maxSpeed / 2)
                        {
                            state.actors[actions[i][0]][actions[i][1]].phase = 1;
                            state.actors[actions[i][0]][actions[i][1]].hasShadow = true;
                            break;
                        }
                        state.actors[actions[i][0]][actions[i][1]].hasShadow = true;
                        break;
                    }
                }
                else if (actions[i][0] == 2)
                {
                    state.actors[actions[i][0]][actions[i][1]].volume -= state.player.scale;
                    state.actors[actions[i][0]][actions[i][1]].hasShadow = true;
                    break;
                }
                else if (actions[i][0] == -3)
                {
                    break;
                }
                else if (actions[i][0] == 3)
                {
                    state.actors[actions[i][0]][actions[i][1]].volume -= (state.actors[actions[i][0]][actions[i][1]].rotationZ == 7 && state.actors[actions[i][0]][actions[i][1]].enraged) ? (state.player.scale * 2) : state.player.scale;
                    state.actors[actions[i][0]][actions[i][1]].volume = state.actors[actions[i][0]][actions[i][1]].volume > 0 ? state.actors[actions[i][0]][actions[i][1]].volume: 0;
                    state.actors[actions[i][0]][actions[i][1]].hasShadow = true;
                }
            }
        }
        // Cleanup must wait until every row is processed, because the overlap loops in state 1
        // read the rects of earlier rows. It walks the whole array, past any -1, and -1 rows match
        // no case.
        for (int i = 0; i < actions.length; i++)
        {
            switch (actions[i][0])
            {
                case -2:
                case -3:
                    // Any -2 or -3 row clears every item slot, not just the one it names.
                    GameUtil.fillArray3D(state.itemSlots, 0);
                    break;
                case 0:
                case 1:
                case 2:
                case 3:
                    GameUtil.fillArray(state.actors[actions[i][0]][actions[i][1]].colorTable, 0);
                    state.actors[actions[i][0]][actions[i][1]].damage = 0;
                    break;
            }
        }
        // Refilling with -1 puts a terminator in row 0. A later call that gets no new rows applies
        // nothing and clears nothing.
        GameUtil.fillArray2D(actions, -1);
    }
}
