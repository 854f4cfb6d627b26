package game;

import java.lang.reflect.Array;

import unnamed.Controllable;
import unnamed.GameCanvas;
import unnamed.GameUtil;
import unnamed.Layout;
import unnamed.Listener;
import unnamed.Paintable;

/**
 * Battle screen. loadBattleStep builds a battle one step at a time, chosen by loadStep[0]. Later
 * steps rely on the arrays created by earlier ones (uiSprites, maps, npcTable, npcs).
 */
public final class GameScreen extends GameCanvas implements Paintable, Controllable, Listener {
    boolean eventMode;
    boolean battleStarted;
    int menuIndex;
    PlayerSprite player;
    BattleMap[] maps;
    public Sprite[] uiSprites;
    public short[][][] npcTable;
    boolean confirmOpen;
    boolean effectActive;
    boolean menuOpen;
    int energy;
    int maxEnergy;
    int effectTimer;
    private int[][] hitMarks;
    int killCount;
    private boolean victory;
    int enemyQuota;
    int timeCounter;
    int scoreCounter;
    Sprite[][] npcs;
    public int[][][] npcStates;
    int[][][] pathData;
    private int[] pathCounts;
    int[][] pathIndex;
    int layoutIndex;
    private int cursor;
    int gameMode;
    public byte rewardId;
    int[] itemSlots;
    int[] formation;
    int[] cooldowns;
    byte[] stagePos;
    public com.a.a.d.i[] minimapImages;
    public com.a.a.d.i[] numberImages;
    public com.a.a.d.i[] bigNumberImages;
    private int selection;
    private int[] directionFlags;
    boolean[] buttonStates;
    public int[] counters;
    public byte[] direction;
    public byte[] groupActive;
    public byte[] groupCleared;
    private int bulletSpriteIndex;
    Sprite[] bullets;
    Sprite[] sparks;
    Sprite[] explosions;
    private int[] spawnXs;
    private ActorManager actors;
    Layout[] layouts;

    // Runs one step of the battle loading sequence, selected by loadStep[0].
    private void loadBattleStep() {
        // Starts at 1 because sparks[0] is the template that the rest are copied from.
        int sparkIndex = 1;
        int slot = 0;
        // Only steps 0, 1, 3, 5, 9, 10, 11, 13 and 14 do work. Any other value falls to default
        // and does nothing.
        switch (loadStep[0]) {
            case 0:
                resetState();
                initResources();
                // Step 0 replaces the whole array, so every UI sprite from an earlier battle is
                // dropped. Slots up to 98 are filled in later steps.
                uiSprites = new Sprite[105];
                uiSprites[75] = new Sprite(uiSpriteImages[18], uiSpriteData[18], false, spriteCache);
                uiSprites[75].setPosition(130, 260);
                uiSprites[75].setAnimation(1, 2);
                uiSprites[74] = new Sprite(uiSpriteImages[19], uiSpriteData[19], false, spriteCache);
                uiSprites[74].setPosition(305, 130);
                GameUtil.runTask(GameUtil.battleTask);
                break;
            case 1:
                // Level ranges map to areas: 0–5 to area 0, 6–11 to 1, 12–25 to 2, 26–48 to 3, and
                // 50–52 to 1. Level 49, and levels above 52, match no branch, so areaIndex keeps
                // whatever value it already had.
                if (levelIndex <= 5) {
                    areaIndex = 0;
                } else if (5 < levelIndex && levelIndex <= 11) {
                    areaIndex = 1;
                } else if (11 < levelIndex && levelIndex <= 25) {
                    areaIndex = 2;
                } else if (25 < levelIndex && levelIndex <= 48) {
                    areaIndex = 3;
                } else if (49 < levelIndex && levelIndex <= 52) {
                    areaIndex = 1;
                }
                maps = new BattleMap[1];
                // Modes 1 and 2 load fixed tables (npcData70, npcData71) whatever the stage. Other
                // modes build the name from stageId, for example area path + "npcData" + 4 +
                // ".mid" for stage 4.
                if (gameMode == 1) {
                    npcTable = GameUtil.readShortTable(new StringBuffer().append(areaPaths[areaIndex]).append("npcData70").append(".mid").toString());
                } else if (gameMode == 2) {
                    npcTable = GameUtil.readShortTable(new StringBuffer().append(areaPaths[areaIndex]).append("npcData71").append(".mid").toString());
                } else {
                    npcTable = GameUtil.readShortTable(new StringBuffer().append(areaPaths[areaIndex]).append("npcData").append(stageId).append(".mid").toString());
                }
                // Actor slots are cleared before the map and NPCs of the new stage are built.
                for (int i = 0; i < actors.slotStates.length; i++) {
                    actors.slotStates[i] = 0;
                }
                maps[0] = new BattleMap(areaPaths[areaIndex], stageId, areaBackgrounds[areaIndex], areaSizes[areaIndex][0], areaSizes[areaIndex][1], areaIndex);
                // The map width comes from stageWidths, not from the constructor. The bounds then
                // use that width with a fixed height of 360.
                maps[0].width = stageWidths[stageId][0];
                maps[0].setDrawMode(14);
                maps[0].setBounds(0, 0, maps[0].width, 360);
                maps[0].setPosition(0, 0);
                // Only layers 0 and 1 of the map get state rows, four ints per NPC. These are
                // zeroed right after allocation.
                for (int i = 0; i < 2; i++) {
                    npcStates[i] = new int[maps[0].npcLayers[i].length][];
                    for (int j = 0; j < maps[0].npcLayers[i].length; j++) {
                        npcStates[i][j] = new int[4];
                    }
                }
                GameUtil.fill(npcStates, 0);
                break;
            case 3:
                {
                    player = new PlayerSprite(heroImages, heroData[0]);
                    player.setPosition(320, 230);
                    player.setBounds(0, 70, 480, 320);
                    player.setDrawMode(14);
                    setPlayerState(0);
                    // stageInfo is laid out 25 entries per stagePos[1] row. For example,
                    // stagePos[1] = 2 and stagePos[2] = 3 read row 53. A stage whose column 2 is 7
                    // always gets formation 6 and skips the party search.
                    if (stageInfo[stagePos[1] * 25 + stagePos[2]][2] == 7) {
                        actors.setFormation(6);
                        break;
                    }
                    int i = 0;
                    int found;
                    // This looks for the party member that matches playerSettings[14]: setting 0
                    // needs id 5, setting 1 needs id 10, and setting 3 needs id 0. Setting 2 never
                    // matches, so it always falls through to the formation[0] mapping.
                    while (true) {
                        if (i >= partyIds.length) {
                            found = 0;
                            break;
                        }
                        if (playerSettings[14] == 0 && partyIds[i] == 5 || playerSettings[14] == 1 && partyIds[i] == 10 || playerSettings[14] == 3 && partyIds[i] == 0) {
                            found = 1;
                            break;
                        }
                        i++;
                    }
                    if (found != 0) {
                        actors.setFormation(playerSettings[14]);
                        break;
                    }
                    // Fallback mapping from formation[0]: 0 gives 3, 1 gives 0, and 2 gives 1. Any
                    // other value leaves the formation as it was.
                    if (formation[0] == 0) {
                        actors.setFormation(3);
                        break;
                    }
                    if (formation[0] == 1) {
                        actors.setFormation(0);
                        break;
                    }
                    if (formation[0] == 2) {
                        actors.setFormation(1);
                    }
                    // Every path through this block ends in break, so step 3 never falls through
                    // into step 5.
                    break;
                }
            case 5:
                // difficultyLevel is a field, not a local. Every run of this step on a type-1
                // stage of kind 5 raises it again, and the raised value then scales the NPC
                // rewards and the time limit computed in later steps.
                if (stageTypes[stagePos[2]] == 1 && stageInfo[stagePos[1] * 25 + stagePos[2]][2] == 5) {
                    difficultyLevel++;
                }
                // npcTable must have at least four layers, and npcs at least four rows. Each row
                // is sized to match its layer, so later steps can index npcs[i][j] and
                // npcTable[i][j] together.
                npcs[0] = new Sprite[npcTable[0].length];
                npcs[1] = new Sprite[npcTable[1].length];
                npcs[2] = new Sprite[npcTable[2].length];
                npcs[3] = new Sprite[npcTable[3].length];
                break;
            case 9:
                {
                    // Group flags and counters are cleared before any NPC is counted or marks its
                    // group below.
                    for (int i = 0; i < groupActive.length; i++) {
                        groupActive[i] = 0;
                    }
                    for (int i = 0; i < groupCleared.length; i++) {
                        groupCleared[i] = 0;
                    }
                    for (int i = 0; i < counters.length; i++) {
                        counters[i] = 0;
                    }
                    for (int i = 0; i < npcs.length; i++) {
                        for (int j = 0; j < npcs[i].length; j++) {
                            // In event mode the loaded table itself is rewritten: kinds 2, 5 and
                            // 27 become 25, and kinds 0 and 1 become 26. Because the table is
                            // changed in place, a second pass over the same table sees the new
                            // kinds. It also means a kind-2 entry never reaches the shield setup
                            // below while in event mode.
                            if (eventMode && (npcTable[i][j][0] == 2 || npcTable[i][j][0] == 5 || npcTable[i][j][0] == 27)) {
                                npcTable[i][j][0] = 25;
                            } else if (eventMode && (npcTable[i][j][0] == 0 || npcTable[i][j][0] == 1)) {
                                npcTable[i][j][0] = 26;
                            }
                            if (npcTable[i][j][0] == 15) {
                                npcs[i][j] = new Sprite(npcImages[npcTable[i][j][0]], npcData[npcTable[i][j][0]], true, spriteCache, 15);
                            } else if (npcTable[i][j][0] != 19 && npcTable[i][j][0] != 20 && npcTable[i][j][0] != 21
                                    && npcTable[i][j][0] != 22) {
                                if (npcTable[i][j][0] == 25) {
                                    npcs[i][j] = new Sprite(npcImages[npcTable[i][j][0]], npcData[npcTable[i][j][0]], true, spriteCache, 25);
                                } else if (npcTable[i][j][0] == 28) {
                                    npcs[i][j] = new Sprite(npcImages[npcTable[i][j][0]], npcData[npcTable[i][j][0]], true, spriteCache, 28);
                                } else {
                                    npcs[i][j] = new Sprite(npcImages[npcTable[i][j][0]], npcData[npcTable[i][j][0]], true, spriteCache);
                                    // This runs after the sprite is built, so the first NPC of
                                    // kind 1, 11, 14, 24 or 29 uses its own image slot. Every
                                    // later one shares the donor's image: 0 for kind 1, 10 for
                                    // kinds 11 and 29, 13 for kind 14, 23 for kind 24. The slot is
                                    // only replaced when the donor is already loaded.
                                    if (npcTable[i][j][0] == 1 && npcImages[0] != null) {
                                        npcImages[npcTable[i][j][0]] = npcImages[0];
                                    } else if (npcTable[i][j][0] == 11 && npcImages[10] != null) {
                                        npcImages[npcTable[i][j][0]] = npcImages[10];
                                    } else if (npcTable[i][j][0] == 14 && npcImages[13] != null) {
                                        npcImages[npcTable[i][j][0]] = npcImages[13];
                                    } else if (npcTable[i][j][0] == 24 && npcImages[23] != null) {
                                        npcImages[npcTable[i][j][0]] = npcImages[23];
                                    } else if (npcTable[i][j][0] == 29 && npcImages[10] != null) {
                                        npcImages[npcTable[i][j][0]] = npcImages[10];
                                    }
                                }
                            } else {
                                npcs[i][j] = new Sprite(npcImages[npcTable[i][j][0]], npcData[npcTable[i][j][0]], true, spriteCache, 19);
                                // Kinds 19 to 22 are all built with the extra argument 19. After
                                // the first sprite of kind 20, 21 or 22, that kind's image slot
                                // points at kind 19's image.
                                if (npcTable[i][j][0] == 20 || npcTable[i][j][0] == 21 || npcTable[i][j][0] == 22) {
                                    npcImages[npcTable[i][j][0]] = npcImages[19];
                                }
                            }
                            npcs[i][j].type = npcTable[i][j][1];
                            // Kind 2 starts with a full shield of 500 on top of its HP.
                            if (npcTable[i][j][0] == 2) {
                                npcs[i][j].shielded = true;
                                npcs[i][j].shieldMax = 500;
                                npcs[i][j].shield = npcs[i][j].shieldMax;
                            }
                            npcs[i][j].kind = npcTable[i][j][0];
                            // Kinds 25 and 26 exist only to pick the image and offsets. Here they
                            // collapse to kind 1, so HP, attack, reward and size all come from the
                            // kind-1 rows of the tables. The offset branches below test npcTable's
                            // value, not kind, for this reason.
                            if (npcs[i][j].kind == 25 || npcs[i][j].kind == 26) {
                                npcs[i][j].kind = 1;
                            }
                            npcs[i][j].type = npcTable[i][j][1];
                            npcs[i][j].spawnDelay = npcTable[i][j][7];
                            npcs[i][j].group = npcTable[i][j][2];
                            if (npcTable[i][j][0] == 25) {
                                // Kind 25 uses kind 1's offset shifted 5 pixels left. Kind 26
                                // keeps kind 1's y offset but has no x offset.
                                npcs[i][j].offsetX = npcOffsets[npcs[i][j].kind][0] - 5;
                                npcs[i][j].offsetY = npcOffsets[npcs[i][j].kind][1];
                            } else if (npcTable[i][j][0] == 26) {
                                npcs[i][j].offsetX = 0;
                                npcs[i][j].offsetY = npcOffsets[npcs[i][j].kind][1];
                            } else if (npcs[i][j].kind != 0 && npcs[i][j].kind != 1 && npcs[i][j].kind != 2 && npcs[i][j].kind != 3
                                    && npcs[i][j].kind != 5) {
                                if (npcs[i][j].kind != 24) {
                                    // The fixed offsets for kinds 23 and 28 apply only to the
                                    // first entry of a layer. Kind 30 after the first entry
                                    // borrows kind 3's offsets.
                                    if (npcs[i][j].kind == 23 && j == 0) {
                                        npcs[i][j].offsetX = 59;
                                        npcs[i][j].offsetY = 36;
                                    } else if (npcs[i][j].kind == 28 && j == 0) {
                                        npcs[i][j].offsetX = 59;
                                        npcs[i][j].offsetY = 10;
                                    } else if (npcs[i][j].kind == 27) {
                                        npcs[i][j].offsetX = -20;
                                        npcs[i][j].offsetY = 0;
                                    } else if (npcs[i][j].kind == 30 && j > 0) {
                                        npcs[i][j].offsetX = npcOffsets[3][0];
                                        npcs[i][j].offsetY = npcOffsets[3][1];
                                    } else {
                                        int kind = npcs[i][j].kind;
                                        npcs[i][j].offsetX = 0;
                                        npcs[i][j].offsetY = 0;
                                    }
                                } else {
                                    npcs[i][j].offsetX = 0;
                                    npcs[i][j].offsetY = 0;
                                }
                            } else {
                                npcs[i][j].offsetX = npcOffsets[npcs[i][j].kind][0];
                                npcs[i][j].offsetY = npcOffsets[npcs[i][j].kind][1];
                            }
                            npcs[i][j].layer = i;
                            // Only kinds below 6 read the per-kind tables. In event mode their
                            // reward is the unscaled base value.
                            if (eventMode && npcs[i][j].kind < 6) {
                                npcs[i][j].maxHp = npcHealth[npcs[i][j].kind];
                                npcs[i][j].attack = npcAttack[npcs[i][j].kind];
                                npcs[i][j].reward = npcRewards[npcs[i][j].kind];
                            } else if (npcs[i][j].kind < 6) {
                                npcs[i][j].maxHp = npcHealth[npcs[i][j].kind];
                                npcs[i][j].attack = npcAttack[npcs[i][j].kind];
                                // Outside event mode, rewards for kinds below 6 scale with
                                // difficulty. On stagePos[1] == 0 they are then halved with
                                // integer division. For example, a base of 25 at difficultyLevel 2
                                // gives 75, then 37.
                                npcs[i][j].reward = npcRewards[npcs[i][j].kind] * (difficultyLevel + 1);
                                if (stagePos[1] == 0) {
                                    npcs[i][j].reward = npcs[i][j].reward / 2;
                                }
                            } else if (npcs[i][j].kind == 23) {
                                npcs[i][j].maxHp = 5000;
                                npcs[i][j].attack = 100;
                                npcs[i][j].reward = 0;
                            } else if (npcs[i][j].kind == 28) {
                                npcs[i][j].maxHp = 10000;
                                npcs[i][j].attack = 100;
                                npcs[i][j].reward = 0;
                            } else if (npcs[i][j].kind == 27) {
                                if (upgradeFlags[0] <= 0) {
                                    npcs[i][j].maxHp = 1000;
                                } else {
                                    npcs[i][j].maxHp = 1500;
                                }
                                npcs[i][j].attack = 100;
                                // Kind 27's reward grows with difficulty: (1 + 1) * 30 = 60 at
                                // difficultyLevel 1. Its HP rises from 1000 to 1500 once
                                // upgradeFlags[0] is positive.
                                npcs[i][j].reward = (difficultyLevel + 1) * 30;
                            } else if (npcs[i][j].kind == 19) {
                                // Kinds 19 and 21 set only maxHp here. Attack and reward are not
                                // set for them.
                                npcs[i][j].maxHp = 2000;
                            } else if (npcs[i][j].kind == 21) {
                                npcs[i][j].maxHp = 2000;
                            } else if (npcs[i][j].kind == 30 && j > 0) {
                                npcs[i][j].maxHp = 20000;
                                npcs[i][j].attack = 150;
                                npcs[i][j].reward = (difficultyLevel + 1) * 40;
                            } else if (npcs[i][j].kind == 30 && j == 0) {
                                npcs[i][j].maxHp = 20000;
                                npcs[i][j].attack = 150;
                                npcs[i][j].reward = (difficultyLevel + 1) * 40;
                            } else {
                                // Unlisted kinds take the last row of npcHealth for both HP and
                                // attack. npcAttack must be at least as long as npcHealth.
                                npcs[i][j].maxHp = npcHealth[npcHealth.length - 1];
                                npcs[i][j].attack = npcAttack[npcHealth.length - 1];
                            }
                            npcs[i][j].hp = npcs[i][j].maxHp;
                            if (npcs[i][j].kind == 8 || npcs[i][j].kind == 6 || npcs[i][j].kind == 17 || npcs[i][j].kind == 7
                                    || npcs[i][j].kind == 18) {
                                if (npcs[i][j].layer == 2) {
                                    npcs[i][j].state = 0;
                                    npcs[i][j].setSize((npcSizes[npcs[i][j].kind][0] << 1) / 3, (npcSizes[npcs[i][j].kind][1] << 1) / 3);
                                } else {
                                    npcs[i][j].state = 0;
                                }
                                npcs[i][j].setAnimation(0, 0);
                            }
                            npcs[i][j].setSize(npcSizes[npcs[i][j].kind][0], npcSizes[npcs[i][j].kind][1]);
                            npcs[i][j].setDrawMode(0);
                            npcs[i][j].alpha = 100;
                            GameUtil.fill(npcs[i][j].params, 0);
                            npcs[i][j].setBounds(0, 0, 430, 360);
                            // A negative x in the table means a spawn x taken from spawnXs, chosen
                            // by randomIndex with the entry position. A negative y means the fixed
                            // line 195.
                            npcs[i][j]
                                    .place(npcTable[i][j][3] < 0 ? spawnXs[GameUtil.randomIndex(spawnXs.length, j)] : (int) npcTable[i][j][3],
                                    npcTable[i][j][4] < 0 ? 195 : (int) npcTable[i][j][4], maps[0]);
                            if (i == 0 || i == 2) {
                                // startX/startY keep the raw table values, including any negative
                                // marker, not the position actually placed.
                                npcs[i][j].startX = npcTable[i][j][3];
                                npcs[i][j].startY = npcTable[i][j][4];
                                if (npcs[i][j].kind == 11) {
                                    npcs[i][j].setAnimation(1, 0);
                                } else if (npcs[i][j].kind == 29) {
                                    npcs[i][j].setAnimation(3, 0);
                                } else {
                                    npcs[i][j].setAnimation(0, 0);
                                }
                            }
                            if (i == 1) {
                                npcs[i][j].startX = npcTable[i][j][3];
                                npcs[i][j].startY = npcTable[i][j][4];
                            }
                            if (i == 1) {
                                if (npcs[i][j].kind != 23 && npcs[i][j].kind != 24) {
                                    // Kind 13 is a zero-sized entry with HP 1 and state 66, placed
                                    // at its start point. Its bounds are much wider than the
                                    // screen.
                                    if (npcs[i][j].kind == 13) {
                                        npcs[i][j].offsetX = 0;
                                        npcs[i][j].offsetY = 0;
                                        npcs[i][j].setSize(0, 0);
                                        npcs[i][j].place(npcs[i][j].startX, npcs[i][j].startY, maps[0]);
                                        npcs[i][j].setBounds(-640, -360, 2560, 720);
                                        npcs[i][j].setAnimation(0, 0);
                                        npcs[i][j].hp = 1;
                                        npcs[i][j].waiting = false;
                                        npcs[i][j].state = 66;
                                        npcs[i][j].timer = 0;
                                    } else if (npcs[i][j].kind == 28) {
                                        // On stage kind 4, the first kind-28 entry sits at 30,80
                                        // in state 66. The others are parked off screen at
                                        // -100,-100 in state 64 with animation 34.
                                        if (stageInfo[stagePos[1] * 25 + stagePos[2]][2] == 4) {
                                            if (j == 0) {
                                                npcs[i][j].offsetX = 0;
                                                npcs[i][j].offsetY = 0;
                                                npcs[i][j].setSize(20, 20);
                                                npcs[i][0].place(30, 80, maps[0]);
                                                npcs[i][0].setBounds(-640, -360, 2560, 720);
                                                npcs[i][0].setAnimation(32, 0);
                                                npcs[i][0].hp = 1;
                                                npcs[i][0].waiting = false;
                                                npcs[i][0].state = 66;
                                                npcs[i][0].timer = 0;
                                            } else {
                                                npcs[i][j].setSize(20, 20);
                                                npcs[i][j].setAnimation(34, 0);
                                                npcs[i][j].waiting = false;
                                                npcs[i][j].place(-100, -100, maps[0]);
                                                npcs[i][j].setBounds(-640, -360, 1280, 720);
                                                npcs[i][j].hp = npcs[i][j].maxHp;
                                                npcs[i][j].state = 64;
                                            }
                                        } else if (j == 0) {
                                            npcs[i][0].place(-100, 100, maps[0]);
                                            npcs[i][0].setBounds(-640, -360, 2560, 720);
                                            npcs[i][0].setAnimation(0, 0);
                                            npcs[i][0].hp = npcs[i][0].maxHp;
                                            npcs[i][0].waiting = false;
                                            npcs[i][0].state = 50;
                                            npcs[i][0].timer = 0;
                                        } else {
                                            npcs[i][j].setSize(20, 20);
                                            npcs[i][j].setAnimation(34, 0);
                                            npcs[i][j].waiting = false;
                                            npcs[i][j].place(-100, -100, maps[0]);
                                            npcs[i][j].setBounds(-640, -360, 1280, 720);
                                            npcs[i][j].hp = npcs[i][j].maxHp;
                                            npcs[i][j].state = 64;
                                        }
                                    } else if (npcs[i][j].kind == 27) {
                                        npcs[i][j].waiting = true;
                                        npcs[i][j].state = 9;
                                    } else {
                                        npcs[i][j].targetX = npcs[i][j].startX;
                                        npcs[i][j].targetY = npcs[i][j].startY;
                                        if (npcs[i][j].kind == 5) {
                                            if (gameMode == 1) {
                                                npcs[i][j].maxHp = 5000;
                                                npcs[i][j].hp = npcs[i][j].maxHp;
                                            }
                                            npcs[i][j].boss = true;
                                            npcs[i][j].phase = 2;
                                        }
                                        npcs[i][j].visible = false;
                                        if (npcs[i][j].kind == 16) {
                                            npcs[i][j].waiting = false;
                                            npcs[i][j].targetX = npcs[i][j].startX;
                                            npcs[i][j].targetY = npcs[i][j].startY;
                                            npcs[i][j].homeX = npcs[i][j].startX;
                                            npcs[i][j].homeY = npcs[i][j].startY;
                                            npcs[i][j].moving = false;
                                            npcs[i][j].attacking = false;
                                            npcs[i][j].timer = 0;
                                            npcs[i][j].state = 0;
                                        } else if (npcs[i][j].kind == 15) {
                                            npcs[i][j].waiting = false;
                                            npcs[i][j].targetX = npcs[i][j].startX;
                                            npcs[i][j].targetY = npcs[i][j].startY;
                                            npcs[i][j].homeX = npcs[i][j].startX;
                                            npcs[i][j].homeY = npcs[i][j].startY;
                                            npcs[i][j].moving = false;
                                            npcs[i][j].attacking = false;
                                            npcs[i][j].timer = 0;
                                            npcs[i][j].state = 0;
                                            npcs[i][j].setAnimation(3, 0);
                                        } else if (npcs[i][j].kind == 19) {
                                            npcs[i][j].hp = npcs[i][j].maxHp;
                                            npcs[i][j].waiting = false;
                                            // counters[17] counts the layer-1 NPCs that start
                                            // active instead of waiting (state 9). Kinds 20 and
                                            // 22, and kind 30 past position 1, always wait and are
                                            // not counted.
                                            counters[17]++;
                                            npcs[i][j].state = 38;
                                            npcs[i][j].setAnimation(16, 2);
                                        } else if (npcs[i][j].kind != 20) {
                                            if (npcs[i][j].kind == 21) {
                                                counters[17]++;
                                                npcs[i][j].hp = npcs[i][j].maxHp;
                                                npcs[i][j].waiting = false;
                                                npcs[i][j].state = 38;
                                                npcs[i][j].setAnimation(16, 2);
                                            } else if (npcs[i][j].kind != 22) {
                                                if (npcs[i][j].kind == 30 && j == 1) {
                                                    npcs[i][j].waiting = false;
                                                    npcs[i][j].state = 0;
                                                } else if (npcs[i][j].kind != 30 || j <= 1) {
                                                    if (npcs[i][j].kind == 30 && j == 0) {
                                                        npcs[i][j].waiting = false;
                                                        npcs[i][j].state = 64;
                                                        npcs[i][j].setAnimation(13, 0);
                                                    } else if (npcs[i][j].type == 3 && npcs[i][j].spawnDelay == 0) {
                                                        direction[0] = -1;
                                                        direction[1] = 1;
                                                        counters[17]++;
                                                        if (npcs[i][j].kind == 5) {
                                                            npcs[i][j].boss = true;
                                                            npcs[i][j].phase = 2;
                                                        }
                                                        npcs[i][j].waiting = false;
                                                        groupActive[npcs[i][j].group] = 1;
                                                        npcs[i][j].state = 30;
                                                    } else if (npcs[i][j].type == 9 && npcs[i][j].spawnDelay == 0) {
                                                        direction[0] = -1;
                                                        direction[1] = 1;
                                                        counters[17]++;
                                                        if (npcs[i][j].kind == 5) {
                                                            npcs[i][j].boss = true;
                                                            npcs[i][j].phase = 2;
                                                        }
                                                        npcs[i][j].waiting = false;
                                                        groupActive[npcs[i][j].group] = 1;
                                                        npcs[i][j].state = 30;
                                                    } else if (npcs[i][j].spawnDelay == 0) {
                                                        counters[17]++;
                                                        npcs[i][j].waiting = false;
                                                        // Types 4 and 8 start 24 pixels lower, both at the
                                                        // target and at home, and begin in state 25 instead
                                                        // of 0.
                                                        if (npcs[i][j].type != 4 && npcs[i][j].type != 8) {
                                                            npcs[i][j].state = 0;
                                                        } else {
                                                            npcs[i][j].targetY += 24;
                                                            npcs[i][j].homeY += 24;
                                                            npcs[i][j].state = 25;
                                                        }
                                                    } else {
                                                        npcs[i][j].waiting = true;
                                                        npcs[i][j].state = 9;
                                                    }
                                                } else {
                                                    npcs[i][j].waiting = true;
                                                    npcs[i][j].state = 9;
                                                }
                                            } else {
                                                npcs[i][j].waiting = true;
                                                npcs[i][j].state = 9;
                                            }
                                        } else {
                                            npcs[i][j].waiting = true;
                                            npcs[i][j].state = 9;
                                        }
                                        // Only layer-1 NPCs of kinds other than 13, 23, 24, 27 and
                                        // 28 are handed to actors. The special kinds are set up in
                                        // place and never added here.
                                        actors.add(npcs[i][j]);
                                        // counters is indexed by the entry position j here. Layer
                                        // 1 must therefore not hold more entries than counters
                                        // has. Entries at positions 15 and 17 overwrite the totals
                                        // kept in those same slots.
                                        counters[j] = 50;
                                        counters[15] = 100;
                                        // Placed after the branches above so that the type 4 and 8
                                        // shift is applied to the position too.
                                        npcs[i][j].place(npcs[i][j].targetX, npcs[i][j].targetY, maps[0]);
                                    }
                                } else if (j == 0) {
                                    npcs[i][0].place(150, -130, maps[0]);
                                    npcs[i][0].setBounds(-640, -360, 1280, 720);
                                    npcs[i][0].setAnimation(0, 0);
                                    npcs[i][0].hp = npcs[i][0].maxHp;
                                    npcs[i][0].waiting = false;
                                    npcs[i][0].state = 50;
                                    npcs[i][0].timer = 0;
                                } else {
                                    npcs[i][j].setAnimation(26, 0);
                                    npcs[i][j].waiting = false;
                                    npcs[i][j].place(228, -130, maps[0]);
                                    npcs[i][j].setBounds(-640, -360, 1280, 720);
                                    npcs[i][j].hp = npcs[i][j].maxHp;
                                    npcs[i][j].state = 64;
                                }
                            }
                        }
                    }
                    // Builds an int[20][2]. Every mark starts at -1, which no real coordinate pair
                    // in this array is set to here.
                    int[] dims = {20, 2};
                    hitMarks = (int[][]) Array.newInstance(int.class, dims);
                    GameUtil.fill(hitMarks, -1);
                    break;
                }
            case 10:
                // Path tables are reset to -1 and counts to 0 before any NPC path is recorded.
                GameUtil.fill(pathData, -1);
                GameUtil.fill(pathCounts, 0);
                GameUtil.fill(pathIndex, -1);
                switch (missionType) {
                    case 1:
                        // Time limit in this mission type: difficultyLevel 2 gives 2 * 60 + 60 =
                        // 180.
                        timeLimit = difficultyLevel * 60 + 60;
                        break;
                    case 2:
                        // Column 5 of the stage row picks a kill quota from 9 to 40. Values
                        // outside 0–5 keep the previous enemyQuota. Modes 1 and 2 then override it
                        // with 1 and 100.
                        switch (stageInfo[stagePos[1] * 25 + stagePos[2]][5]) {
                            case 0:
                                enemyQuota = 9;
                                break;
                            case 1:
                                enemyQuota = 12;
                                break;
                            case 2:
                                enemyQuota = 15;
                                break;
                            case 3:
                                enemyQuota = 20;
                                break;
                            case 4:
                                enemyQuota = 30;
                                break;
                            case 5:
                                enemyQuota = 40;
                                break;
                            default:
                                break;
                        }
                        if (gameMode == 1) {
                            enemyQuota = 1;
                            break;
                        }
                        if (gameMode == 2) {
                            enemyQuota = 100;
                        }
                        break;
                    default:
                        break;
                }
                uiSprites[4] = new Sprite(uiSpriteImages[4], uiSpriteData[4], true, spriteCache);
                uiSprites[4].setPosition(320, 140);
                uiSprites[4].setAnimation(1, 0);
                uiSprites[4].visible = false;
                uiSprites[9] = new Sprite(uiSpriteImages[9], uiSpriteData[9], false, spriteCache);
                uiSprites[9].setPosition(155, 15);
                uiSprites[9].visible = false;
                uiSprites[11] = new Sprite(uiSpriteImages[11], uiSpriteData[11], false, spriteCache);
                uiSprites[11].setPosition(600, 80);
                uiSprites[11].setAnimation(7, 0);
                uiSprites[11].visible = false;
                uiSprites[73] = new Sprite(uiSpriteImages[16], uiSpriteData[16], false, spriteCache);
                uiSprites[73].setPosition(325, 149);
                uiSprites[73].setAnimation(2, 0);
                uiSprites[87] = new Sprite(uiSprites[73]);
                uiSprites[87] = new Sprite(uiSpriteImages[16], uiSpriteData[16], false, spriteCache);
                uiSprites[87].setPosition(325, 149);
                uiSprites[87].setAnimation(2, 0);
                maxEnergy = 500;
                energy = maxEnergy;
                explosions[0] = new Sprite(uiSpriteImages[4], uiSpriteData[4], true, spriteCache);
                explosions[0].setSize(uiSpriteSizes[4][0], uiSpriteSizes[4][1]);
                explosions[0].setPosition(-100, -100);
                explosions[0].setAnimation(0, 0);
                // Explosions are copies of the first one, parked at -100,-100 so they stay off
                // screen until moved.
                for (int i = 1; i < explosions.length; i++) {
                    explosions[i] = new Sprite(explosions[0]);
                    explosions[i].setAnimation(0, 2);
                    explosions[i].setPosition(-100, -100);
                    explosions[i].setSize(uiSpriteSizes[4][0], uiSpriteSizes[4][1]);
                }
                bulletSpriteIndex = 2;
                bullets[0] = new Sprite(uiSpriteImages[bulletSpriteIndex], uiSpriteData[bulletSpriteIndex], false, spriteCache);
                // Index 0 is the template for the pool. The copies start hidden with zero size.
                for (int i = 1; i < bullets.length; i++) {
                    bullets[i] = new Sprite(bullets[0]);
                    bullets[i].visible = false;
                    bullets[i].setSize(0, 0);
                }
                sparks[0] = new Sprite(uiSpriteImages[12], uiSpriteData[12], false, spriteCache);
                for (; sparkIndex < sparks.length; sparkIndex++) {
                    sparks[sparkIndex] = new Sprite(sparks[0]);
                    sparks[sparkIndex].visible = false;
                    sparks[sparkIndex].setSize(0, 0);
                }
                effectActive = false;
                effectTimer = 0;
                // Slots 12 to 15 share one image. They become the four direction arrows placed in
                // step 11.
                uiSprites[12] = new Sprite(uiSpriteImages[15], uiSpriteData[15], false, spriteCache);
                uiSprites[13] = new Sprite(uiSprites[12]);
                uiSprites[14] = new Sprite(uiSprites[12]);
                uiSprites[15] = new Sprite(uiSprites[12]);
                break;
            case 11:
                {
                    // Slots 43 to 72 all copy slot 43. Slot 7 is one more copy, used for the
                    // label27 icon.
                    for (int i = 0; i < 30; i++) {
                        if (i == 0) {
                            uiSprites[i + 43] = new Sprite(uiSpriteImages[12], uiSpriteData[12], false, spriteCache);
                        } else {
                            uiSprites[i + 43] = new Sprite(uiSprites[43]);
                        }
                    }
                    uiSprites[7] = new Sprite(uiSprites[43]);
                    menuOpen = false;
                    confirmOpen = false;
                    victory = false;
                    killCount = 0;
                    // Each point of statBonuses[3] (raised by reward 22) cuts both cooldowns by
                    // 50. For example, 2 points give 300. At 8 points the result is 0, and beyond
                    // that it goes negative.
                    cooldowns[1] = 400 - statBonuses[3] * 50;
                    cooldowns[0] = 400 - statBonuses[3] * 50;
                    buttonStates[0] = true;
                    timeCounter = 0;
                    scoreCounter = 0;
                    mapMode = 0;
                    // Number images are loaded only where the slot is still null, so repeated
                    // battle loads reuse them.
                    for (int i = 0; i < numberImages.length; i++) {
                        if (numberImages[i] == null) {
                            numberImages[i] = loadPng(new StringBuffer("/num/").append(i).append(".png").toString());
                        }
                    }
                    for (int i = 0; i < bigNumberImages.length; i++) {
                        if (bigNumberImages[i] == null) {
                            bigNumberImages[i] = loadPng(new StringBuffer("/num_big/").append(i).append(".png").toString());
                        }
                    }
                    iconImages = new com.a.a.d.i[14];
                    iconImages[2] = GameUtil.loadImage("/face/2");
                    iconImages[3] = GameUtil.loadImage("/face/3");
                    if (eventMode) {
                        iconImages[6] = GameUtil.loadImage("/frame/new/zhucaidan");
                    }
                    iconImages[7] = GameUtil.loadImage("/item/31");
                    iconImages[9] = GameUtil.loadImage("/face/9");
                    iconImages[10] = GameUtil.loadImage("/item/16");
                    iconImages[11] = GameUtil.loadImage("/item/17");
                    iconImages[12] = GameUtil.loadImage("/item/18");
                    iconImages[13] = GameUtil.loadImage("/item/19");
                    System.currentTimeMillis();
                    battleStarted = true;
                    buttonStates[1] = true;
                    menuIndex = 0;
                    loadLayouts(new String[]{"/uidata/zhandou.uid", "/uidata/querentanchu1.uid"}, new int[][]{{0, -1}, {2, -1}});
                    cursor = 0;
                    selection = -1;
                    for (int i = 0; i < 30; i++) {
                        switch (i) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                {
                                    int offset;
                                    // Formation values: -1 shows the empty frame (animation 22),
                                    // and 1 to 3 show animation 39 + value. Value 0 uses animation
                                    // 39 and is shifted 13 pixels right. Other values leave the
                                    // sprite's animation unset.
                                    switch (formation[i]) {
                                        case -1:
                                            uiSprites[i + 43].setAnimation(22, 2);
                                            offset = 0;
                                            break;
                                        case 0:
                                            offset = 13;
                                            uiSprites[i + 43].setAnimation(formation[i] + 39, 2);
                                            break;
                                        case 1:
                                        case 2:
                                        case 3:
                                            offset = 0;
                                            uiSprites[i + 43].setAnimation(formation[i] + 39, 2);
                                            break;
                                        default:
                                            offset = 0;
                                            break;
                                    }
                                    // Slots 0–3 are placed against labels label4 to label7 of the
                                    // layout at layoutIndex - 1.
                                    uiSprites[i + 43]
                                            .setPosition(offset
                                            + (layouts[layoutIndex - 1].getElement(new StringBuffer("label").append(i + 4).toString()).x + 5),
                                            layouts[layoutIndex - 1].getElement(new StringBuffer("label").append(i + 4).toString()).y + 12);
                                    uiSprites[i + 43].visible = true;
                                    break;
                                }
                            case 4:
                                // The item icon is shown only when itemSlots[3] is non-negative.
                                // Otherwise it stays with its default state.
                                if (itemSlots[3] >= 0) {
                                    uiSprites[i + 43].setAnimation(36, 0);
                                    uiSprites[i + 43].setPosition(layouts[layoutIndex - 1].getElement("label7").x + 6, layouts[layoutIndex - 1].getElement("label7").y + 34);
                                    uiSprites[i + 43].visible = true;
                                }
                                break;
                            case 5:
                                uiSprites[i + 43].setAnimation(15, 0);
                                uiSprites[i + 43].setPosition(layouts[layoutIndex - 1].getElement("label26").x, layouts[layoutIndex - 1].getElement("label26").y - 10);
                                uiSprites[i + 43].visible = true;
                                uiSprites[7].setAnimation(29, 0);
                                uiSprites[7].setPosition(layouts[layoutIndex - 1].getElement("label27").x + 1, layouts[layoutIndex - 1].getElement("label27").y);
                                uiSprites[7].visible = true;
                                break;
                            case 6:
                                uiSprites[i + 43].setAnimation(22, 0);
                                uiSprites[i + 43].setPosition(layouts[layoutIndex - 1].getElement("label27").x + 1, layouts[layoutIndex - 1].getElement("label27").y - 8);
                                break;
                            case 7:
                                uiSprites[i + 43].setAnimation(30, 0);
                                uiSprites[i + 43].visible = false;
                                break;
                            case 8:
                                uiSprites[i + 43].setAnimation(31, 0);
                                uiSprites[i + 43].visible = false;
                                break;
                            case 9:
                                uiSprites[i + 43].setAnimation(32, 0);
                                uiSprites[i + 43].visible = false;
                                break;
                            case 10:
                                uiSprites[i + 43].setAnimation(33, 0);
                                uiSprites[i + 43].visible = false;
                                break;
                            default:
                                break;
                        }
                    }
                    // Type-1 stages whose kind is not 2 or 5 open direction selection first. This
                    // loads three more layouts, so the labels read below come from those, not from
                    // the battle layout.
                    if (stageTypes[stagePos[2]] == 1 && stageInfo[stagePos[1] * 25 + stagePos[2]][2] != 2 && stageInfo[stagePos[1] * 25 + stagePos[2]][2] != 5) {
                        loadLayouts(new String[]{"/uidata/fangxiang.uid", "/uidata/xuanguan0.uid", "/uidata/querentanchu.uid"},
                                new int[][]{{0, -1}, {2, -1}, {2, -1}});
                        cursor = 0;
                        selection = -1;
                        for (int i = 0; i < minimapImages.length; i++) {
                            if (minimapImages[i] == null) {
                                minimapImages[i] = loadPng(new StringBuffer("/minimap/").append(i).append(".png").toString());
                            }
                        }
                        // uiSprites 12 to 15 are created in step 10. An entry beyond the fourth in
                        // directionFlags would reach a slot not built there. A flag of exactly 1
                        // shows the arrow.
                        for (int i = 0; i < directionFlags.length; i++) {
                            uiSprites[i + 12].setAnimation(i, 0);
                            if (directionFlags[i] == 1) {
                                uiSprites[i + 12].visible = true;
                            } else {
                                uiSprites[i + 12].visible = false;
                            }
                        }
                        uiSprites[12].setPosition(layouts[layoutIndex - 1].getElement("label0").x + 54, layouts[layoutIndex - 1].getElement("label0").y + 25);
                        uiSprites[13].setPosition(layouts[layoutIndex - 1].getElement("label3").x + 54, layouts[layoutIndex - 1].getElement("label3").y + 10);
                        uiSprites[14].setPosition(layouts[layoutIndex - 1].getElement("label1").x + 84, layouts[layoutIndex - 1].getElement("label1").y + 40);
                        uiSprites[15].setPosition(layouts[layoutIndex - 1].getElement("label2").x + 60 + 54, layouts[layoutIndex - 1].getElement("label2").y + 40);
                        setPhase(5);
                        mapMode = 1;
                        refreshMap();
                        break;
                    }
                    // Stages of other types whose kind is 4 go to phase 8. Everything else starts
                    // at phase 1.
                    if (stageTypes[stagePos[2]] != 1 && stageInfo[stagePos[1] * 25 + stagePos[2]][2] == 4) {
                        setPhase(8);
                        break;
                    }
                    setPhase(1);
                    break;
                }
            case 13:
                for (int i = 0; i < 9; i++) {
                    if (i == 0) {
                        uiSprites[i + 76] = new Sprite(uiSpriteImages[17], uiSpriteData[17], true, spriteCache);
                    } else {
                        uiSprites[i + 76] = new Sprite(uiSprites[76]);
                    }
                }
                // A kind-27 entry at position i replaces slot 76 + i. Positions of 9 or more would
                // write past slot 84, into slots that include the gate at 86.
                for (int i = 0; i < npcs[1].length; i++) {
                    if (npcs[1][i].kind == 27) {
                        uiSprites[i + 76] = new Sprite(uiSpriteImages[25], uiSpriteData[25], false, spriteCache, 105);
                    }
                }
                for (; slot < 9; slot++) {
                    if (slot == 0) {
                        uiSprites[slot + 90] = new Sprite(uiSpriteImages[27], uiSpriteData[27], true, spriteCache);
                    } else {
                        uiSprites[slot + 90] = new Sprite(uiSprites[90]);
                    }
                }
                break;
            case 14:
                {
                    // Column 6 of the stage row is stored one higher than the gate type, so 0
                    // means no gate. Mode 2 always uses gate type 2. The image index is gateType +
                    // 22.
                    int gateType = stageInfo[stagePos[1] * 25 + stagePos[2]][6] - 1;
                    if (gameMode == 2) {
                        gateType = 2;
                    }
                    if (gateType >= 0) {
                        if (gateType == 1) {
                            uiSprites[86] = new Sprite(uiSpriteImages[gateType + 22], uiSpriteData[gateType + 22], true, spriteCache, 102);
                        } else {
                            uiSprites[86] = new Sprite(uiSpriteImages[gateType + 22], uiSpriteData[gateType + 22], true, spriteCache);
                        }
                        // Gate type 1 is narrower (60 wide) and stands at 360,200. Every other
                        // gate type is 120 wide at 250,160.
                        if (gateType == 1) {
                            uiSprites[86].setPosition(360, 200);
                            uiSprites[86].place(360, 200, maps[0]);
                            uiSprites[86].setSize(60, 160);
                            break;
                        }
                        uiSprites[86].setPosition(250, 160);
                        uiSprites[86].place(250, 160, maps[0]);
                        uiSprites[86].setSize(120, 160);
                    }
                    break;
                }
            default:
                break;
        }
    }

    // Applies the stat bonus that belongs to the reward in rewardId.
    private void applyReward() {
        // Each reward raises the stat level and the matching bonus together. Reward 12 gives 2000
        // gold, and reward 15 also adds 60 to bonusTime. Unknown ids change nothing.
        switch (rewardId) {
            case 6:
                statLevels[8]++;
                statBonuses[8]++;
                break;
            case 10:
                statLevels[10]++;
                statLevels[11]++;
                statLevels[12]++;
                statBonuses[10]++;
                statBonuses[11]++;
                statBonuses[12]++;
                break;
            case 12:
                gold += 2000;
                break;
            case 15:
                statLevels[5]++;
                statLevels[6]++;
                statLevels[7]++;
                statBonuses[5]++;
                statBonuses[6]++;
                statBonuses[7]++;
                bonusTime += 60;
                break;
            // statBonuses[3] shortens both battle cooldowns by 50 each when the next battle loads.
            case 22:
                statLevels[3]++;
                statBonuses[3]++;
                break;
            case 31:
                statLevels[9]++;
                statBonuses[9]++;
                break;
            case 37:
                statLevels[13]++;
                statBonuses[13]++;
                break;
            default:
                break;
        }
    }
}
