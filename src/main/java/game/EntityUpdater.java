package game;

import unnamed.GameUtil;

/**
 * Battle updates for the player, enemies, item drops and effects.
 * Operates directly on the fields of the shared GameState.
 */
public final class EntityUpdater {

  /**
   * Reference to the GameState instance that holds all game data.
   */
  private GameState state;
  private int frameTick;
  private int maxHealth;
  private boolean airborne;
  private int counter;
  private int phase;
  private int lastRoll = 0;
  int[] counters = new int[]{0, 0, 0, 0};
  private int targetY = 300;
  private int targetX = 200;

  EntityUpdater(GameState stateRef) {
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
      if (this.state.energy < 150 && this.state.itemStock[4] > 0) {
        // This check runs after the damage, so the same hit that drops energy below 150 uses the
        // stock.
        this.state.bonusActive = true;
        this.state.stepCounter[0] = 0;
        this.state.itemStock[4]--;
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
      enemyKindDrops[i].drawX = parent.drawX + 117;
      enemyKindDrops[i].drawY = parent.drawY + 18;

      // Randomly decide what type of drop this becomes
      enemyKindDrops[i].origin[0] = GameUtil.randomSeededPositive(2, i);

      // Special case: item type 1 only allowed if some flag is set
      if (state.progressFlags[6] == 0 && enemyKindDrops[i].origin[0] == 1) {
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
        enemyKindEffects[i].drawX = parent.drawX + 80;
        enemyKindEffects[i].drawY = parent.drawY + 6;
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
        state.score += damageAmount;
        break;
      case 19:
      case 21:
      case 27:
        damageAmount = 50;
        break;
      default:
        // Otherwise use the predefined value from GameState.enemyPoints
        if (parent.hidden) {
          // enemyPoints holds two values per mode: the even index when hidden and the odd one
          // otherwise. Mode 3 reads index 6 or 7.
          damageAmount = GameState.enemyPoints[parent.mode << 1];
        } else {
          damageAmount = GameState.enemyPoints[(parent.mode << 1) + 1];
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
        if ((i == 1 || i == 3) && layers[i][j].health > 0 && layers[i][j].screenX >= 0
            && layers[i][j].screenX <= 640 - layers[i][j].frameWidth) {
          if (layers[i][j].health > 200) {
            layers[i][j].health -= 200;
          } else {
            layers[i][j].health = 0;
          }
          layers[i][j].wasHit = true;
        }
      }
    }
  }

  /**
   * Uses the first free shot, offset from the shooter by the shot's own frame size. Shooters in
   * mode 5 fire with power 150 and others with 100. Nothing is fired when all shots are in use.
   */
  private static void spawnShot(Sprite[] shots, Sprite shooter, int offsetX) {
    for (int i = 0; i < shots.length; ) {
      if (shots[i].dirty) {
        i++;
        continue;
      }
      shots[i].dirty = true;
      shots[i].drawX = shooter.drawX + offsetX + shots[i].frameWidth;
      shots[i].drawY = shooter.drawY + shots[i].frameHeight;
      shots[i].setAction(0, 2);
      if (shooter.mode == 5) {
        shots[i].power = 150;
      } else {
        shots[i].power = 100;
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
        maxValue = this.state.shot0Max;
        minValue = this.state.shot0Min;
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
        maxValue = this.state.shot1Max;
        minValue = this.state.shot1Min;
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
        maxValue = this.state.shot3Max;
        minValue = this.state.shot3Min;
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
        maxValue = this.state.shot3Max;
        minValue = this.state.shot3Min;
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
              effectSprites[i].drawX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].drawY += effectSprites[i].velocity[1] / 5;
              break;
            case 10:
              effectSprites[i].screenX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].screenY += effectSprites[i].velocity[1] / 5;
              effectSprites[i].drawX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].drawY += effectSprites[i].velocity[1] / 5;
              break;
            case 13:
              effectSprites[i].screenX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].screenY += effectSprites[i].velocity[1] / 5;
              effectSprites[i].drawX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].drawY += effectSprites[i].velocity[1] / 5;
              break;
            case 12:
              effectSprites[i].screenX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].screenY += effectSprites[i].velocity[1] / 5;
              effectSprites[i].drawX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].drawY += effectSprites[i].velocity[1] / 5;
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
              effectSprites[i].drawX += effectSprites[i].velocity[0] / 5;
              effectSprites[i].drawY += effectSprites[i].velocity[1] / 5;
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
            state.shot1Max += (effectSprites[i].origin[1] + 1) * 5;
            // Subtype n adds (n + 1) * 5, from 5 for subtype 0 up to 25 for subtype 4. The total
            // is capped at 999.
            if (state.shot1Max >= 999) {
              state.shot1Max = 999;
            }
            // The live gauge is refreshed only when the player already uses this shot type, so the
            // new maximum takes effect at once. Other types load it later in setMode.
            switch (state.player.stateId) {
              case 1:
                state.player.lastState = state.shot1Min;
                state.player.counter = state.shot1Max - state.shot1Min;
                break;
              default:
                break;
            }
          } else if (effectSprites[i].origin[0] == 1) {
            // Raises the shot 0 maximum
            state.shot0Max += (effectSprites[i].origin[1] + 1) * 5;
            if (state.shot0Max >= 999) {
              state.shot0Max = 999;
            }
            switch (state.player.stateId) {
              case 0:
                state.player.lastState = state.shot0Min;
                state.player.counter = state.shot0Max - state.shot0Min;
                break;
              default:
                break;
            }
          } else if (effectSprites[i].origin[0] == 2) {
            // Adds one to the item stock
            state.itemStock[4]++;
            if (state.itemStock[4] >= 99) {
              state.itemStock[4] = 99;
            }
          }
          // Freeing the slot lets spawnDrops reuse it.
          effectSprites[i].dirty = false;
        }
      }
      i++;
    }
  }
}
