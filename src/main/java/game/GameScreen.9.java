package game;

import com.app.core.display.Image;

import unnamed.BaseScreen;
import unnamed.Controller;
import unnamed.GameUtil;
import unnamed.Handler;
import unnamed.Listener;
import unnamed.Widget;

public final class GameScreen extends BaseScreen implements Handler, Controller, Listener {
    boolean hardMode;
    boolean active;
    boolean sceneReady;
    int dialogIndex;
    BattleScene player;
    SpriteLayer[] actors2;
    public Sprite[] sprites;
    public short[][][] npcData;//敌人放置--种类0和角度1，移动方式2，位置X3和Y4，帧率7
    boolean possessed;
    boolean battleOver;
    boolean cutscene;
    int energy;
    int maxEnergy;
    int killCount;
    private int[][] hitBoxes;
    int animTimer;
    private boolean charging;
    int levelWidth;
    int scrollX;
    int battleMisses;
    Sprite[][] actors;
    public int[][][] itemSlots;
    int[][][] flagGrid;
    private int[] counters;
    int[][] cellMarks;
    int pageIndex;
    private int dialogPhase;
    int difficulty;
    int[] cooldowns;
    byte[] buttonState;
    public Image[] minimaps;
    private int selectedSlot;
    private int[] enabledFlags;
    boolean[] flags2;
    public int[] counters3;
    public byte[] moveDir;
    public byte[] usedFlags;
    public byte[] clearedFlags;
    private int phase2;
    Sprite[] backLayer, frontLayer, effects;
    private int[] spawnPoints;
    private EntityUpdater renderer;
    Widget[] forms;


    /**
     * Each call runs one loading step picked by loadStage[0]; values without a case do nothing
     * here. The steps depend on each other in order: step 1 loads npcData and builds actors2[0],
     * step 5 sizes actors from npcData, step 8 fills actors, and steps 12 and 13 read actors[1]
     * and actors2[0].
     */
    private void setupStage2() {
        switch (loadStage[0]) {
            case 0: {
                // Cached images and state are cleared before sprites 74 and 75 are rebuilt.
                clearCachedImages();
                resetState();

                sprites[75] = new Sprite(uiImages[18], uiAnims[18], false, spriteContext);
                sprites[75].setOffset(130, 260);
                sprites[75].setAction(1, 2);
                sprites[74] = new Sprite(uiImages[19], uiAnims[19], false, spriteContext);
                sprites[74].setOffset(305, 130);
                GameUtil.closePlayer(GameUtil.player);
            }
            break;

            case 1: {
                // pick the theme pack from the stage number
                if(stageNumber <= 5) {
                    themeIndex = 0;
                } else if(5 < stageNumber && stageNumber <= 11) {
                    themeIndex = 1;
                } else if(11 < stageNumber && stageNumber <= 25) {
                    themeIndex = 2;
                } else if(25 < stageNumber && stageNumber <= 48) {
                    themeIndex = 3;
                } else if(49 < stageNumber && stageNumber <= 52) {
                    themeIndex = 1;
                }
                actors2 = new SpriteLayer[1];
                {
                    // Difficulties 1 and 2 load fixed placement files that do not depend on the
                    // level. Otherwise the file is per level; levelIndex 3 reads themePaths[t] +
                    // "npcData3.mid".
                    if(difficulty == 1) {
                        npcData = GameUtil.loadShortArray3D(themePaths[themeIndex] + "npcData70" + ".mid");
                    } else if(difficulty == 2) {
                        npcData = GameUtil.loadShortArray3D(themePaths[themeIndex] + "npcData71" + ".mid");
                    } else {
                        npcData = GameUtil.loadShortArray3D(themePaths[themeIndex] + "npcData" + levelIndex + ".mid");
                    }
                }

                // Renderer counters are reset before the new layer and actors are created.
                for(int i = 0; i < renderer.counters.length; i++) {
                    renderer.counters[i] = 0;
                }

                actors2[0] = new SpriteLayer(themePaths[themeIndex], levelIndex, themeResources[themeIndex], themeSizes[themeIndex][0], themeSizes[themeIndex][1], themeIndex);
                // The layer's index comes from levelInfo and is then used as the viewport width at
                // a fixed height of 360.
                actors2[0].index = levelInfo[levelIndex][0];
                actors2[0].setTileMode(14);
                actors2[0].setViewport(0, 0, actors2[0].index, 360);
                actors2[0].scrollTo(0, 0);

                // Item slots are built for the first two background rect lists only, four ints per
                // rect, then zeroed. bgRects must have at least two lists.
                for(int i = 0; i < 2; i++) {
                    itemSlots[i] = new int[actors2[0].bgRects[i].length][];
                    for(int k = 0; k < actors2[0].bgRects[i].length; k++) {
                        itemSlots[i][k] = new int[4];
                    }
                }
                GameUtil.fillArray3D(itemSlots, 0);
            }
            break;

            case 3: {
                player.setPosition(640 / 2, 460 / 2);

                computeStats(0);

                // The stage table row is buttonState[1] * 25 + buttonState[2], so each group holds
                // 25 stages. For example, group 2, stage 3 gives row 53. Column 2 holds the stage
                // type.
                if(stageTable[(buttonState[1] * 25) + buttonState[2]][2] == 7) {
                    renderer.setMode(6);
                } else {
                    // The preferred setting in settings[14] is kept only if partTypes contains its
                    // matching part: 0 with 5, 1 with 10, and 3 with 0.
                    boolean found = false;
                    for(int i = 0; i < partTypes.length; i++) {
                        if((settings[14] == 0 && partTypes[i] == 5) || (settings[14] == 1 && partTypes[i] == 10) || (settings[14] == 3 && partTypes[i] == 0)) {
                            found = true;
                            break;
                        }
                    }

                    // Without a match, the mode follows partTypes[0] using the same pairs. Any
                    // other first part leaves the renderer mode as it was.
                    if(!found) {
                        if(partTypes[0] == 0) {
                            renderer.setMode(3);
                        } else if(partTypes[0] == 5) {
                            renderer.setMode(0);
                        } else if(partTypes[0] == 10) {
                            renderer.setMode(1);
                        }
                    } else renderer.setMode(settings[14]);
                }
            }
            break;

            case 5: {
                // retryCount rises every time this step runs for a mode-1 stage of type 5. It
                // multiplies enemy timers in step 8 and the time limit in step 11.
                if(stageModes[buttonState[2]] == 1 && stageTable[(buttonState[1] * 25) + buttonState[2]][2] == 5) {
                    retryCount++;
                }

                // Only groups 0 to 3 of npcData get actors. Step 8 indexes npcData[i] in parallel
                // with actors[i], so both must have the same group lengths.
                actors[0] = new Sprite[npcData[0].length];
                actors[1] = new Sprite[npcData[1].length];
                actors[2] = new Sprite[npcData[2].length];
                actors[3] = new Sprite[npcData[3].length];
            }
            break;

            case 8: {
                // These arrays are cleared because the loop below sets usedFlags entries and
                // counts into counters3[17].
                for(int i = 0; i < usedFlags.length; i++) {
                    usedFlags[i] = 0;
                }
                for(int i = 0; i < clearedFlags.length; i++) {
                    clearedFlags[i] = 0;
                }
                for(int i = 0; i < counters3.length; i++) {
                    counters3[i] = 0;
                }

                for(int i = 0; i < actors.length; i++) {
                    for(int k = 0; k < actors[i].length; k++) {
                        // In hardMode npcData is rewritten in place: types 2, 5 and 27 become 25,
                        // and types 0 and 1 become 26. Running this step again on the same npcData
                        // therefore sees the converted types and not the loaded ones.
                        if(hardMode && (npcData[i][k][0] == 2 || npcData[i][k][0] == 5
                                || npcData[i][k][0] == 27)) {
                            npcData[i][k][0] = 25;
                        } else if(hardMode && (npcData[i][k][0] == 0
                                || npcData[i][k][0] == 1)) {
                            npcData[i][k][0] = 26;
                        }
                        if(npcData[i][k][0] == 15) {
                            actors[i][k] = new Sprite(npcImages[npcData[i][k][0]], npcAnims[npcData[i][k][0]], true, spriteContext, 15);
                        } else if(npcData[i][k][0] == 19
                                || npcData[i][k][0] == 20
                                || npcData[i][k][0] == 21
                                || npcData[i][k][0] == 22) {
                            actors[i][k] = new Sprite(npcImages[npcData[i][k][0]], npcAnims[npcData[i][k][0]], true, spriteContext
                                    , 19);
                            if(npcData[i][k][0] == 20
                                    || npcData[i][k][0] == 21
                                    || npcData[i][k][0] == 22) {
                                // After the first sprite of type 20, 21 or 22 is built, its image
                                // slot is pointed at npcImages[19]. Every later actor of that type
                                // is then built with type 19's image.
                                npcImages[npcData[i][k][0]] = npcImages[19];
                            }
                        } else if(npcData[i][k][0] == 25) {
                            actors[i][k] = new Sprite(npcImages[npcData[i][k][0]], npcAnims[npcData[i][k][0]], true, spriteContext
                                    , 25);
                        } else if(npcData[i][k][0] == 28) {
                            actors[i][k] = new Sprite(npcImages[npcData[i][k][0]], npcAnims[npcData[i][k][0]], true, spriteContext
                                    , 28);
                        } else {
                            // The same aliasing applies to the default branch: type 1 uses image
                            // 0, types 11 and 29 use image 10, 14 uses 13 and 24 uses 23. It only
                            // happens when the source slot is not null; otherwise the type keeps
                            // its own image.
                            actors[i][k] = new Sprite(npcImages[npcData[i][k][0]], npcAnims[npcData[i][k][0]], true, spriteContext);
                            if(npcData[i][k][0] == 1
                                    && npcImages[0] != null) {
                                npcImages[npcData[i][k][0]] = npcImages[0];
                            } else if(npcData[i][k][0] == 11
                                    && npcImages[10] != null) {
                                npcImages[npcData[i][k][0]] = npcImages[10];
                            } else if(npcData[i][k][0] == 14
                                    && npcImages[13] != null) {
                                npcImages[npcData[i][k][0]] = npcImages[13];
                            } else if(npcData[i][k][0] == 24
                                    && npcImages[23] != null) {
                                npcImages[npcData[i][k][0]] = npcImages[23];
                            } else if(npcData[i][k][0] == 29
                                    && npcImages[10] != null) {
                                npcImages[npcData[i][k][0]] = npcImages[10];
                            }
                        }

                        actors[i][k].rotationZ = npcData[i][k][1];

                        // Type 2 is pinned at a depth and height of 500. In hardMode type 2 has
                        // already become 25, so it never reaches this branch there.
                        if(npcData[i][k][0] == 2) {
                            actors[i][k].locked = true;
                            actors[i][k].posZ = 500;
                            actors[i][k].posY = actors[i][k].posZ;
                        }

                        actors[i][k].mode = npcData[i][k][0];

                        // Types 25 and 26 behave as mode 1 from here on. Only the hit offsets
                        // below still tell them apart, because those checks read npcData and not
                        // mode.
                        if(actors[i][k].mode == 25
                                || actors[i][k].mode == 26) {
                            actors[i][k].mode = 1;
                        }

                        actors[i][k].rotationZ = npcData[i][k][1];
                        actors[i][k].animSpeed = npcData[i][k][7];

                        actors[i][k].rotationX = npcData[i][k][2];

                        // Type 25 takes mode 1's offset moved 5 to the left; for example, a table
                        // X of 12 gives 7. Type 26 keeps mode 1's Y offset but has an X offset of
                        // 0.
                        if(npcData[i][k][0] == 25) {
                            actors[i][k].hitOffsetX = npcHitOffsets[actors[i][k].mode][0] - 5;
                            actors[i][k].hitOffsetY = npcHitOffsets[actors[i][k].mode][1];
                        } else if(npcData[i][k][0] == 26) {
                            actors[i][k].hitOffsetX = 0;
                            actors[i][k].hitOffsetY = npcHitOffsets[actors[i][k].mode][1];
                        } else if(actors[i][k].mode == 0 || actors[i][k].mode == 1 || actors[i][k].mode == 2 || actors[i][k].mode == 3 || actors[i][k].mode == 5) {
                            actors[i][k].hitOffsetX = npcHitOffsets[actors[i][k].mode][0];
                            actors[i][k].hitOffsetY = npcHitOffsets[actors[i][k].mode][1];
                        } else if(actors[i][k].mode == 24) {
                            actors[i][k].hitOffsetX = 0;
                            actors[i][k].hitOffsetY = 0;
                        } else if(actors[i][k].mode == 23 && k == 0) {
                            actors[i][k].hitOffsetX = 59;
                            actors[i][k].hitOffsetY = 36;
                        } else if(actors[i][k].mode == 28 && k == 0) {
                            actors[i][k].hitOffsetX = 59;
                            actors[i][k].hitOffsetY = 10;
                        } else if(actors[i][k].mode == 27) {
                            actors[i][k].hitOffsetX = -20;
                            actors[i][k].hitOffsetY = 0;
                        } else if(actors[i][k].mode == 30 && k > 0) {
                            actors[i][k].hitOffsetX = npcHitOffsets[3][0];
                            actors[i][k].hitOffsetY = npcHitOffsets[3][1];
                        } else {
                            actors[i][k].hitOffsetX = 0;
                            actors[i][k].hitOffsetY = 0;
                        }

                        // cameraX stores the group index. The check for group 2 below reads it
                        // back.
                        actors[i][k].cameraX = i;
                        // Below mode 6 the base tables are indexed by mode. Outside hardMode the
                        // timer grows with retries and is halved in group 0. For example, a base
                        // of 120 with retryCount 2 gives 360, then 180 when buttonState[1] is 0.
                        // In hardMode retries do not change the timer.
                        if(hardMode && actors[i][k].mode < 6) {
                            actors[i][k].maxSpeed = baseSpeeds[actors[i][k].mode];
                            actors[i][k].scaleX = baseScales[actors[i][k].mode];
                            actors[i][k].timer = baseTimers[actors[i][k].mode];
                        } else if(actors[i][k].mode < 6) {
                            actors[i][k].maxSpeed = baseSpeeds[actors[i][k].mode];
                            actors[i][k].scaleX = baseScales[actors[i][k].mode];
                            actors[i][k].timer = baseTimers[actors[i][k].mode] * (retryCount + 1);
                            if(buttonState[1] == 0) {
                                actors[i][k].timer /= 2;
                            }
                        } else if(actors[i][k].mode == 23) {
                            actors[i][k].maxSpeed = 5000;
                            actors[i][k].scaleX = 100;
                            actors[i][k].timer = 0;
                        } else if(actors[i][k].mode == 28) {
                            actors[i][k].maxSpeed = 10000;
                            actors[i][k].scaleX = 100;
                            actors[i][k].timer = 0;
                        } else if(actors[i][k].mode == 27) {
                            // Any purchase in purchases[0] raises mode 27's speed from 1000 to
                            // 1500.
                            if(purchases[0] <= 0) {
                                actors[i][k].maxSpeed = 1000;
                            } else {
                                actors[i][k].maxSpeed = 1500;
                            }
                            actors[i][k].scaleX = 100;
                            actors[i][k].timer = (retryCount + 1) * 30;
                        } else if(actors[i][k].mode == 19) {
                            actors[i][k].maxSpeed = 2000;
                        } else if(actors[i][k].mode == 21) {
                            actors[i][k].maxSpeed = 2000;
                        } else if(actors[i][k].mode == 30 && k > 0) {
                            actors[i][k].maxSpeed = 25000;
                            actors[i][k].scaleX = 150;
                            actors[i][k].timer = (retryCount + 1) * 40;
                        } else if(actors[i][k].mode == 30 && k == 0) {
                            actors[i][k].maxSpeed = 20000;
                            actors[i][k].scaleX = 150;
                            actors[i][k].timer = (retryCount + 1) * 40;
                        } else {
                            // Fallback modes use the last baseSpeeds entry. baseScales is indexed
                            // with baseSpeeds' length, so baseScales must be at least as long as
                            // baseSpeeds.
                            actors[i][k].maxSpeed = baseSpeeds[baseSpeeds.length - 1];
                            actors[i][k].scaleX = baseScales[baseSpeeds.length - 1];
                        }

                        // The current speed starts at the maximum. Later branches that change
                        // maxSpeed copy it again.
                        actors[i][k].volume = actors[i][k].maxSpeed;
                        if(actors[i][k].mode == 8 || actors[i][k].mode == 6
                                || actors[i][k].mode == 17 || actors[i][k].mode == 7
                                || actors[i][k].mode == 18) {
                            if(actors[i][k].cameraX == 2) {
                                actors[i][k].amplitude = 0;
                                actors[i][k].setSize((npcSizes[actors[i][k].mode][0] * 2) / 3, (npcSizes[actors[i][k].mode][1] * 2) / 3);
                            } else {
                                actors[i][k].amplitude = 0;
                            }
                            actors[i][k].setAction(0, 0);
                        }

                        actors[i][k].setSize(npcSizes[actors[i][k].mode][0], npcSizes[actors[i][k].mode][1]);

                        actors[i][k].setState(0);
                        actors[i][k].scaleY = 100;
                        GameUtil.fillArray(actors[i][k].colorTable, 0);

                        actors[i][k].setBounds(0, 0, 480, 360);

                        // negative coordinates mean: random spawn column / default height
                        actors[i][k].placeAt(npcData[i][k][3] < 0 ? spawnPoints[GameUtil.randomSeededPositive(spawnPoints.length, k)] : npcData[i][k][3],
                                npcData[i][k][4] < 0 ? 195 : npcData[i][k][4], actors2[0]);
                        if(i == 0 || i == 2) {
                            actors[i][k].hitboxWidth = npcData[i][k][3];
                            actors[i][k].alpha = npcData[i][k][4];
                            if(actors[i][k].mode == 11) {
                                actors[i][k].setAction(1, 0);
                            } else if(actors[i][k].mode == 29) {
                                actors[i][k].setAction(3, 0);
                            } else {
                                actors[i][k].setAction(0, 0);
                            }
                        }

                        if(i == 1) {
                            actors[i][k].hitboxWidth = npcData[i][k][3];
                            actors[i][k].alpha = npcData[i][k][4];
                        }

                        if(i == 1) {
                            if(actors[i][k].mode == 23 || actors[i][k].mode == 24) {
                                if(k == 0) {
                                    // Lead and follower actors of modes 23 and 24 are placed at
                                    // fixed points above the screen, with bounds doubled to
                                    // 1280×720 around the view.
                                    actors[i][0].placeAt(150, -130, actors2[0]);
                                    actors[i][0].setBounds(-640, -360, 1280, 720);
                                    actors[i][0].setAction(0, 0);
                                    actors[i][0].volume = actors[i][0].maxSpeed;
                                    actors[i][0].reversed = false;
                                    actors[i][0].amplitude = 50;
                                    actors[i][0].angle = 0;
                                } else {
                                    actors[i][k].setAction(26, 0);
                                    actors[i][k].reversed = false;
                                    actors[i][k].placeAt(228, -130, actors2[0]);
                                    actors[i][k].setBounds(-640, -360, 1280, 720);
                                    actors[i][k].volume = actors[i][k].maxSpeed;
                                    actors[i][k].amplitude = 64;
                                }
                            } else if(actors[i][k].mode == 13) {
                                actors[i][k].hitOffsetX = 0;
                                actors[i][k].hitOffsetY = 0;
                                actors[i][k].setSize(0, 0);
                                actors[i][k].placeAt(actors[i][k].hitboxWidth, actors[i][k].alpha, actors2[0]);
                                actors[i][k].setBounds(-640, -360, 2560, 720);
                                actors[i][k].setAction(0, 0);
                                actors[i][k].volume = 1;
                                actors[i][k].reversed = false;
                                actors[i][k].amplitude = 66;
                                actors[i][k].angle = 0;
                            } else if(actors[i][k].mode == 28) {
                                // Mode 28 is laid out differently on type 4 stages: the lead is
                                // placed at (30, 80) instead of (-100, 100).
                                if(stageTable[(buttonState[1] * 25) + buttonState[2]][2] == 4) {
                                    if(k == 0) {
                                        actors[i][k].hitOffsetX = 0;
                                        actors[i][k].hitOffsetY = 0;
                                        actors[i][k].setSize(20, 20);
                                        actors[i][0].placeAt(30, 80, actors2[0]);
                                        actors[i][0].setBounds(-640, -360, 2560, 720);
                                        actors[i][0].setAction(32, 0);
                                        actors[i][0].volume = 1;
                                        actors[i][0].reversed = false;
                                        actors[i][0].amplitude = 66;
                                        actors[i][0].angle = 0;
                                    } else {
                                        actors[i][k].setSize(20, 20);
                                        actors[i][k].setAction(34, 0);
                                        actors[i][k].reversed = false;
                                        actors[i][k].placeAt(-100, -100, actors2[0]);
                                        actors[i][k].setBounds(-640, -360, 1280, 720);
                                        actors[i][k].volume = actors[i][k].maxSpeed;
                                        actors[i][k].amplitude = 64;
                                    }
                                } else {
                                    if(k == 0) {
                                        actors[i][0].placeAt(-100, 100, actors2[0]);
                                        actors[i][0].setBounds(-640, -360, 2560, 720);
                                        actors[i][0].setAction(0, 0);
                                        actors[i][0].volume = actors[i][0].maxSpeed;
                                        actors[i][0].reversed = false;
                                        actors[i][0].amplitude = 50;
                                        actors[i][0].angle = 0;
                                    } else {
                                        actors[i][k].setSize(20, 20);
                                        actors[i][k].setAction(34, 0);
                                        actors[i][k].reversed = false;
                                        actors[i][k].placeAt(-100, -100, actors2[0]);
                                        actors[i][k].setBounds(-640, -360, 1280, 720);
                                        actors[i][k].volume = actors[i][k].maxSpeed;
                                        actors[i][k].amplitude = 64;
                                    }
                                }
                            } else if(actors[i][k].mode == 27) {
                                actors[i][k].reversed = true;
                                actors[i][k].amplitude = 9;
                            } else {
                                actors[i][k].screenX = actors[i][k].hitboxWidth;
                                actors[i][k].screenY = actors[i][k].alpha;

                                if(actors[i][k].mode == 5) {
                                    if(difficulty == 1) {
                                        actors[i][k].maxSpeed = 5000;
                                        actors[i][k].volume = actors[i][k].maxSpeed;
                                    }
                                    actors[i][k].sceneReady = true;
                                    actors[i][k].elapsed = 2;
                                }
                                actors[i][k].dirty = false;

                                if(actors[i][k].mode == 16) {
                                    actors[i][k].reversed = false;
                                    actors[i][k].screenX = actors[i][k].hitboxWidth;
                                    actors[i][k].screenY = actors[i][k].alpha;
                                    actors[i][k].worldX = actors[i][k].hitboxWidth;
                                    actors[i][k].worldY = actors[i][k].alpha;
                                    actors[i][k].visible = false;
                                    actors[i][k].hasShadow = false;
                                    actors[i][k].angle = 0;
                                    actors[i][k].amplitude = 0;
                                } else if(actors[i][k].mode == 15) {
                                    actors[i][k].reversed = false;
                                    actors[i][k].screenX = actors[i][k].hitboxWidth;
                                    actors[i][k].screenY = actors[i][k].alpha;
                                    actors[i][k].worldX = actors[i][k].hitboxWidth;
                                    actors[i][k].worldY = actors[i][k].alpha;
                                    actors[i][k].visible = false;
                                    actors[i][k].hasShadow = false;
                                    actors[i][k].angle = 0;
                                    actors[i][k].amplitude = 0;
                                    actors[i][k].setAction(3, 0);
                                } else if(actors[i][k].mode == 19) {
                                    actors[i][k].volume = actors[i][k].maxSpeed;
                                    actors[i][k].reversed = false;
                                    // counters3[17] counts the group 1 actors that take this
                                    // branch and the other branches that increment it. It is
                                    // zeroed at the start of this step.
                                    counters3[17]++;
                                    actors[i][k].amplitude = 38;
                                    actors[i][k].setAction(16, 2);
                                } else if(actors[i][k].mode == 20) {
                                    actors[i][k].reversed = true;
                                    actors[i][k].amplitude = 9;
                                } else if(actors[i][k].mode == 21) {
                                    counters3[17]++;
                                    actors[i][k].volume = actors[i][k].maxSpeed;
                                    actors[i][k].reversed = false;
                                    actors[i][k].amplitude = 38;
                                    actors[i][k].setAction(16, 2);
                                } else if(actors[i][k].mode == 22) {
                                    actors[i][k].reversed = true;
                                    actors[i][k].amplitude = 9;
                                } else if(actors[i][k].mode == 30 && k == 1) {
                                    actors[i][k].reversed = false;
                                    actors[i][k].screenX += 150;
                                    actors[i][k].worldX += 150;
                                    actors[i][k].amplitude = 0;
                                } else if(actors[i][k].mode == 30 && k > 1) {
                                    actors[i][k].reversed = true;
                                    actors[i][k].amplitude = 9;
                                } else if(actors[i][k].mode == 30 && k == 0) {
                                    actors[i][k].reversed = false;
                                    actors[i][k].amplitude = 64;
                                    actors[i][k].setAction(13, 0);
                                } else if(actors[i][k].rotationZ == 3 && actors[i][k].animSpeed == 0) {
                                    moveDir[0] = -1;
                                    moveDir[1] = 1;
                                    counters3[17]++;
                                    if(actors[i][k].mode == 5) {
                                        actors[i][k].sceneReady = true;
                                        actors[i][k].elapsed = 2;
                                    }
                                    actors[i][k].reversed = false;
                                    // usedFlags is indexed by the value in npcData column 2, so
                                    // that value must fall within usedFlags.
                                    usedFlags[actors[i][k].rotationX] = 1;
                                    actors[i][k].amplitude = 30;
                                } else if(actors[i][k].rotationZ == 9 && actors[i][k].animSpeed == 0) {
                                    moveDir[0] = -1;
                                    moveDir[1] = 1;
                                    counters3[17]++;
                                    if(actors[i][k].mode == 5) {
                                        actors[i][k].sceneReady = true;
                                        actors[i][k].elapsed = 2;
                                    }
                                    actors[i][k].reversed = false;
                                    usedFlags[actors[i][k].rotationX] = 1;
                                    actors[i][k].amplitude = 30;
                                } else if(actors[i][k].animSpeed == 0) {
                                    counters3[17]++;
                                    actors[i][k].reversed = false;
                                    // Facing 4 or 8 lowers the actor by 24 pixels, on screen and
                                    // in the world.
                                    if(actors[i][k].rotationZ == 4 || actors[i][k].rotationZ == 8) {
                                        actors[i][k].screenY += 24;
                                        actors[i][k].worldY += 24;
                                        actors[i][k].amplitude = 25;
                                    } else {
                                        actors[i][k].amplitude = 0;
                                    }
                                } else {
                                    actors[i][k].reversed = true;
                                    actors[i][k].amplitude = 9;
                                }

                                renderer.updateActorState(actors[i][k]);
                                // k indexes counters3 directly, so a group 1 length must stay
                                // below counters3's length.
                                counters3[k] = 50;
                                counters3[15] = 100;
                                actors[i][k].placeAt(actors[i][k].screenX, actors[i][k].screenY, actors2[0]);
                            }
                        }
                    }
                }

                // 20 hit box pairs start at -1, which means empty.
                hitBoxes = new int[20][2];
                GameUtil.fillArray2D(hitBoxes, -1);
            }
            break;

            case 11: {
                GameUtil.fillArray3D(flagGrid, -1);
                GameUtil.fillArray(counters, 0);
                GameUtil.fillArray2D(cellMarks, -1);

                switch (gameMode) {
                    case 1:
                        // The time limit gains 60 per retry. For example, retryCount 2 gives 180.
                        timeLimit = retryCount * 60 + 60;
                        break;

                    case 2:
                        // Stage column 5 picks a width from 0–5 → 9, 12, 15, 20, 30 or 40. Other
                        // values keep the previous width. Difficulty 1 forces 1 and difficulty 2
                        // forces 100.
                        switch (stageTable[(buttonState[1] * 25) + buttonState[2]][5]) {
                            case 0:
                                levelWidth = 9;
                                break;
                            case 1:
                                levelWidth = 12;
                                break;
                            case 2:
                                levelWidth = 15;
                                break;
                            case 3:
                                levelWidth = 20;
                                break;
                            case 4:
                                levelWidth = 30;
                                break;
                            case 5:
                                levelWidth = 40;
                                break;
                        }
                        if(difficulty == 1) {
                            levelWidth = 1;
                        } else if(difficulty == 2) {
                            levelWidth = 100;
                        }
                        break;
                }

                sprites[4].setAction(1, 0);
                sprites[4].dirty = false;

                sprites[9].dirty = false;
                sprites[11].setAction(7, 0);
                sprites[11].dirty = false;
                sprites[73].setAction(2, 0);
                sprites[87].setAction(2, 0);

                // Energy starts full at 500.
                maxEnergy = 500;
                energy = maxEnergy;

                effects[0].setAction(0, 0);

                phase2 = 2;

                // Both loops start at 1, so element 0 of each layer keeps its current dirty state.
                for(int i = 1; i < backLayer.length; i++) {
                    backLayer[i].dirty = false;
                }
                for(int k = 1; k < frontLayer.length; k++) {
                    frontLayer[k].dirty = false;
                }

                battleOver = false;
                killCount = 0;
            }
            break;

            case 12: {
                cutscene = false;
                possessed = false;
                charging = false;
                animTimer = 0;

                int weaponLevel = upgradeLevels[3];
                // The cooldown drops by 50 per weapon level. For example, level 3 gives 250; level
                // 8 reaches 0, and higher levels go negative.
                cooldowns[1] = 400 - (weaponLevel * 50);
                cooldowns[0] = 400 - (weaponLevel * 50);

                flags2[0] = true;
                scrollX = 0;
                battleMisses = 0;
                viewMode = 0;
                System.currentTimeMillis();
                sceneReady = true;
                flags2[1] = true;
                dialogIndex = 0;
                pushPages(new String[]{"/uidata/zhandou.uid", "/uidata/querentanchu1.uid"},
                        new int[][]{{0, -1}, {2, -1}});
                dialogPhase = 0;
                selectedSlot = -1;
                layoutLabels();
                // The stage counts as multiplayer when its mode is 1 and its type is neither 2 nor
                // 5. That decides which pages and which index are shown next.
                boolean multiplayer = stageModes[buttonState[2]] == 1
                        && stageTable[buttonState[1] * 25 + buttonState[2]][2] != 2
                        && stageTable[buttonState[1] * 25 + buttonState[2]][2] != 5;
                if(multiplayer) {
                    pushPages(new String[]{"/uidata/fangxiang.uid",
                                    "/uidata/xuanguan0.uid", "/uidata/querentanchu.uid"},
                            new int[][]{{0, -1}, {2, -1}, {2, -1}});
                    dialogPhase = 0;
                    selectedSlot = -1;
                    // Minimaps are loaded only into empty slots; for example, slot 3 reads
                    // "/minimap/3.png". Images already loaded are kept.
                    for(int i = 0; i < minimaps.length; i++) {
                        if(minimaps[i] == null) {
                            minimaps[i] = createImage(new StringBuffer("/minimap/").append(i).append(".png").toString());
                        }
                    }
                    // Sprite k + 12 shows action k and is marked dirty only when enabledFlags[k]
                    // is 1, so sprites must reach index 12 + enabledFlags.length - 1.
                    for(int k = 0; k < enabledFlags.length; k++) {
                        sprites[k + 12].setAction(k, 0);
                        if(enabledFlags[k] == 1) {
                            sprites[k + 12].dirty = true;
                        } else {
                            sprites[k + 12].dirty = false;
                        }
                    }
                    // The markers are positioned from labels on forms[pageIndex - 1], so pageIndex
                    // must be at least 1 here.
                    sprites[12].setOffset(forms[pageIndex - 1].getChild("label0").x + 54, forms[pageIndex - 1].getChild("label0").y + 25);
                    sprites[13].setOffset(forms[pageIndex - 1].getChild("label3").x + 54, forms[pageIndex - 1].getChild("label3").y + 10);
                    sprites[14].setOffset(forms[pageIndex - 1].getChild("label1").x + 84, forms[pageIndex - 1].getChild("label1").y + 40);
                    sprites[15].setOffset(forms[pageIndex - 1].getChild("label2").x + 60 + 54, forms[pageIndex - 1].getChild("label2").y + 40);
                    setCurrentIndex(5);
                    viewMode = 1;
                    initLabelLayout();
                } else if(stageModes[buttonState[2]] != 1 && stageTable[buttonState[1] * 25 + buttonState[2]][2] == 4) {
                    setCurrentIndex(8);
                } else {
                    setCurrentIndex(1);
                }
                // Sprites 76–84 are built. 77–84 are copies of 76.
                for(int i = 0; i < 9; i++) {
                    if(i == 0) {
                        sprites[i + 76] = new Sprite(uiImages[17], uiAnims[17], true, spriteContext);
                    } else {
                        sprites[i + 76] = new Sprite(sprites[76]);
                    }
                }
                // A mode 27 actor at index i in group 1 replaces marker sprite 76 + i with a
                // different image.
                for(int i = 0; i < actors[1].length; i++) {
                    if(actors[1][i].mode == 27) {
                        sprites[i + 76] = new Sprite(uiImages[25], uiAnims[25], false, spriteContext, 105);
                    }
                }
            }
            break;

            case 13: {
                // Stage column 6 holds the boss number plus one. A value of 0 gives -1, which
                // means no boss sprite is made. Difficulty 2 always uses boss 2.
                int boss = stageTable[(buttonState[1] * 25) + buttonState[2]][6] - 1;
                if(difficulty == 2) {
                    boss = 2;
                }
                if(boss >= 0) {
                    // Boss 1 uses image 23 with an extra argument of 102 and is placed at (300,
                    // 200) at 60×160. The other bosses are centred at (250, 160) at 120×160.
                    if(boss == 1) {
                        sprites[86] = new Sprite(uiImages[boss + 22], uiAnims[boss + 22], true, spriteContext, 102);
                    } else {
                        sprites[86] = new Sprite(uiImages[boss + 22], uiAnims[boss + 22], true, spriteContext);
                    }
                    if(boss == 1) {
                        sprites[86].setOffset(300, 200);
                        sprites[86].placeAt(300, 200, actors2[0]);
                        sprites[86].setSize(60, 160);
                    } else {
                        sprites[86].setOffset(500 / 2, 320 / 2);
                        sprites[86].placeAt(500 / 2, 320 / 2, actors2[0]);
                        sprites[86].setSize(120, 160);
                    }
                }
            }
            break;

            case 15:
                // A new seven-slot array is made on every load. Only slot 6 is filled, and only in
                // hardMode.
                menuImages = new Image[7];
                if(hardMode) {
                    menuImages[6] = GameUtil.loadImage("/frame/new/zhucaidan");
                }
                break;
        }
    }


}
