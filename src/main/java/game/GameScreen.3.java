package game;

import com.engine.core.gfx.GameState;
import unnamed.BaseScreen;
import unnamed.GameText;
import unnamed.Listener;
import unnamed.Updatable;
import unnamed.Widget;

public final class GameScreen extends BaseScreen implements Updatable, GameText, Listener {

    BattleScene player;
    public Animation3D[] sprites;
    int battleTimer;
    int battleRound;
    Animation3D[][] actors;
    int[] counters2;
    int pageIndex;
    private int dialogPhase;
    int difficulty;
    int[] dialogFlags;
    int[] labelCoords;
    private int moveTimer;
    private int[] moveParams;
    private boolean hitThisFrame;
    byte[] buttonState;
    int[] labelBounds;
    public GameState pickedItem;
    public GameState[] slotImages;
    public GameState[] itemImages;
    public GameState[] shopImages;
    public GameState[] numImages;
    public GameState[] bigNumImages;
    public int offsetY;
    public int currentY;
    Widget[] forms;

    private void updateEquipHint() {
        String[] hints = {
            "请选择【武器库】中的手枪以及火力配件，触摸对应图标进行装备。",
            "装备完成，按【开始】出发！",
            "请选择一个手枪配件，按5键拆卸。并再选择盾牌进行装备。",
            "请至少携带手枪和盾牌进行战斗。"
        };
        // counters2[0] is the tutorial step and counters2[1] a countdown that fires at 1. Setting
        // it negative keeps the first countdown branch from firing again.
        if (counters2[1] > 1) {
            counters2[1]--;
        } else if (counters2[1] == 1 && counters2[0] == 10) {
            pageIndex = 2;
            counters2[1] = -2;
            counters2[0] = 11;
            forms[pageIndex - 1].getChild("textbox0").setText(hints[0]);
        } else if (counters2[0] == 11 && equippedSlots[1] == 1) {
            pageIndex = 2;
            counters2[1] = -5;
            counters2[0] = 13;
            forms[pageIndex - 1].getChild("textbox0").setText(hints[1]);
        } else if (counters2[1] == 1 && counters2[0] == 20) {
            pageIndex = 2;
            counters2[1] = -2;
            counters2[0] = 31;
            forms[pageIndex - 1].getChild("textbox0").setText(hints[2]);
        }

        // slotImages 0 to 6 mirror equippedSlots, and 7 to 21 mirror itemCounts[i - 7]. A slot
        // value of -2 shows itemImages[30], and -1 shows nothing.
        if (hitThisFrame && pageIndex == 1) {
            for (int i = 0; i <= 21; i++) {
                if (i < 7) {
                    if (equippedSlots[i] == -2) {
                        slotImages[i] = itemImages[30];
                    } else if (equippedSlots[i] == -1) {
                        slotImages[i] = null;
                    } else {
                        slotImages[i] = itemImages[equippedSlots[i]];
                    }
                } else {
                    if (itemCounts[i - 7] <= 0) {
                        slotImages[i] = null;
                    } else {
                        slotImages[i] = itemImages[i - 7];
                    }
                }
            }
            pickedItem = null;
            String b = "";
            String a;
            if (forms[pageIndex - 1].selectedIndex <= 6) {
                switch (equippedSlots[forms[pageIndex - 1].selectedIndex]) {
                    case 1:
                        byte val = itemLevels[1];
                        StringBuffer sb = new StringBuffer();
                        int a4;
                        if (val <= 5) {
                            // The bonus is measured against level 0. Past level 5 the table ends,
                            // so each extra level adds 30 to the level-5 entry. For level 7 that
                            // is statTable[0][5] + 60 - statTable[0][0].
                            a4 = statTable[0][val] - statTable[0][0];
                        } else {
                            a4 = statTable[0][5] + (val - 5) * 30 - statTable[0][0];
                        }
                        b = sb.append(a4).toString();
                        break;
                    case 2:
                        byte num8 = itemLevels[2];
                        // Level times 5 gives tenths, shown without a trailing ".0". Level 3 gives
                        // 15, shown as "1.5", and level 4 gives 20, shown as "2".
                        if (num8 * 5 % 10 == 0) {
                            b = new StringBuffer().append(num8 * 5 / 10).toString();
                        } else {
                            b = new StringBuffer().append(num8 * 5 / 10).append(".").append(num8 * 5 % 10).toString();
                        }
                        break;
                    case 3:
                        byte res = itemLevels[3];
                        // Each level takes 30 off 300 tenths. Level 2 gives 240 / 10 = 24, shown
                        // with the 秒 suffix.
                        b = new StringBuffer().append((300 - res * 30) / 10).append("秒").toString();
                        break;
                    case 6:
                        byte num = itemLevels[6];
                        StringBuffer sb2 = new StringBuffer();
                        int a3;
                        if (num <= 6) {
                            a3 = statTable[1][num] - statTable[1][0];
                        } else {
                            a3 = statTable[1][6] + (num - 6) * 100 - statTable[1][0];
                        }
                        b = sb2.append(a3).toString();
                        break;
                    case 7:
                        byte num9 = itemLevels[7];
                        if (num9 * 5 % 10 == 0) {
                            b = new StringBuffer().append(num9 * 5 / 10).append("秒").toString();
                        } else {
                            b = new StringBuffer().append(num9 * 5 / 10).append(".").append(num9 * 5 % 10).append("秒").toString();
                        }
                        break;
                    case 8:
                        switch (itemLevels[8]) {
                            case 1:
                                b = "弱";
                                break;
                            case 2:
                                b = "中";
                                break;
                            case 3:
                                b = "强";
                                break;
                            case 4:
                                b = "顶级";
                                break;
                        }
                        break;
                    case 9:
                        byte num2 = itemLevels[9];
                        b = new StringBuffer().append(num2 * 100).toString();
                        break;
                    case 11:
                        byte vala = itemLevels[11];
                        StringBuffer sb3 = new StringBuffer();
                        int a2;
                        if (vala <= 5) {
                            a2 = statTable[2][vala] - statTable[2][0];
                        } else {
                            a2 = statTable[2][5] + (vala - 5) * 100 - statTable[2][0];
                        }
                        b = sb3.append(a2).toString();
                        break;
                    case 12:
                        byte num11 = itemLevels[12];
                        if (num11 * 5 % 10 == 0) {
                            b = new StringBuffer().append(num11 * 5 / 10).append("秒").toString();
                        } else {
                            b = new StringBuffer().append(num11 * 5 / 10).append(".").append(num11 * 5 % 10).append("秒").toString();
                        }
                        break;
                    case 13:
                        byte num0 = itemLevels[13];
                        // Level 0 gives 10 and each level adds 10.
                        b = new StringBuffer().append((num0 + 1) * 10).toString();
                        break;
                    default:
                        b = "";
                        break;
                }
                // Empty and locked slots replace whatever value the switch built.
                if (equippedSlots[forms[pageIndex - 1].selectedIndex] == -1) {
                    a = "";
                    b = "";
                } else if (equippedSlots[forms[pageIndex - 1].selectedIndex] == -2) {
                    a = "插槽未开启。";
                    b = "";
                } else {
                    // A weaponStats row holds the title in [0], with [1] and [2] wrapped around
                    // the computed value.
                    a = new StringBuffer().append(weaponStats[equippedSlots[forms[pageIndex - 1].selectedIndex]][0]).toString();
                    b = new StringBuffer().append(weaponStats[equippedSlots[forms[pageIndex - 1].selectedIndex]][1]).append(b).append(weaponStats[equippedSlots[forms[pageIndex - 1].selectedIndex]][2]).toString();
                }
            } else {
                switch (forms[pageIndex - 1].selectedIndex - 7) {
                    case 1:
                        byte val = itemLevels[1];
                        StringBuffer sb = new StringBuffer();
                        int a4;
                        if (val <= 5) {
                            a4 = statTable[0][val] - statTable[0][0];
                        } else {
                            a4 = statTable[0][5] + (val - 5) * 30 - statTable[0][0];
                        }
                        b = sb.append(a4).toString();
                        break;
                    case 2:
                        byte num8 = itemLevels[2];
                        if (num8 * 5 % 10 == 0) {
                            b = new StringBuffer().append(num8 * 5 / 10).toString();
                        } else {
                            b = new StringBuffer().append(num8 * 5 / 10).append(".").append(num8 * 5 % 10).toString();
                        }
                        break;
                    case 3:
                        byte res = itemLevels[3];
                        // This pane shows the same value as the equipped pane but without the 秒
                        // suffix.
                        b = new StringBuffer().append((300 - res * 30) / 10).toString();
                        break;
                    case 4:
                        // This case shows the item count, not a level.
                        byte num7 = itemCounts[4];
                        b = new StringBuffer().append(num7).toString();
                        break;
                    case 6:
                        byte num = itemLevels[6];
                        StringBuffer sb2 = new StringBuffer();
                        int a3;
                        if (num <= 6) {
                            a3 = statTable[1][num] - statTable[1][0];
                        } else {
                            a3 = statTable[1][6] + (num - 6) * 100 - statTable[1][0];
                        }
                        b = sb2.append(a3).toString();
                        break;
                    case 7:
                        byte num9 = itemLevels[7];
                        if (num9 * 5 % 10 == 0) {
                            b = new StringBuffer().append(num9 * 5 / 10).append("秒").toString();
                        } else {
                            b = new StringBuffer().append(num9 * 5 / 10).append(".").append(num9 * 5 % 10).append("秒").toString();
                        }
                        break;
                    case 8:
                        switch (itemLevels[8]) {
                            case 1:
                                b = "普通火力大抵挡,减免普通伤害70%";
                                break;
                            case 2:
                                b = "普通火力全抵挡,免疫普通伤害";
                                break;
                            case 3:
                                b = "强力火力小抵挡,免疫普通和特殊伤害";
                                break;
                            case 4:
                                b = "强力火力大抵挡,头目伤害减免70%";
                                break;
                        }
                        break;
                    case 9:
                        if (itemLevels[9] == 1) {
                            b = "免疫近战兵攻击";
                        } else if (itemLevels[9] == 2) {
                            b = "抵挡普通毒针攻击30%";
                        } else if (itemLevels[9] == 3) {
                            b = "抵挡普通毒针攻击70%";
                        } else if (itemLevels[9] == 4) {
                            b = "免疫普通毒针攻击,头目毒针减免50%";
                        }
                        break;
                    case 11:
                        byte vala = itemLevels[11];
                        StringBuffer sb3 = new StringBuffer();
                        int a2;
                        if (vala <= 5) {
                            a2 = statTable[2][vala] - statTable[2][0];
                        } else {
                            a2 = statTable[2][5] + (vala - 5) * 100 - statTable[2][0];
                        }
                        b = sb3.append(a2).toString();
                        break;
                    case 12:
                        byte num11 = itemLevels[12];
                        if (num11 * 5 % 10 == 0) {
                            b = new StringBuffer().append(num11 * 5 / 10).toString();
                        } else {
                            b = new StringBuffer().append(num11 * 5 / 10).append(".").append(num11 * 5 % 10).toString();
                        }
                        break;
                    case 13:
                        byte num0 = itemLevels[13];
                        b = new StringBuffer().append((num0 + 1) * 10).toString();
                        break;
                    default:
                        b = "";
                        break;
                }
                // Item 8 always shows its full title from [0] and [1], even when its count is 0.
                if (forms[pageIndex - 1].selectedIndex - 7 == 8) {
                    a = new StringBuffer().append(weaponStats[forms[pageIndex - 1].selectedIndex - 7][0]).append(weaponStats[forms[pageIndex - 1].selectedIndex - 7][1]).toString();
                    b = new StringBuffer().append(b).append(weaponStats[forms[pageIndex - 1].selectedIndex - 7][2]).toString();
                } else if (itemCounts[forms[pageIndex - 1].selectedIndex - 7] == 0) {
                    a = "";
                    b = "";
                } else {
                    a = new StringBuffer().append(weaponStats[forms[pageIndex - 1].selectedIndex - 7][0]).toString();
                    b = new StringBuffer().append(weaponStats[forms[pageIndex - 1].selectedIndex - 7][1]).append(b).append(weaponStats[forms[pageIndex - 1].selectedIndex - 7][2]).toString();
                }
            }
            forms[pageIndex - 1].getChild("textbox1").setText(a);
            forms[pageIndex - 1].getChild("textbox0").setText(b);
            hitThisFrame = false;
        }

        // Moves the picked item from its slot toward the target slot over several frames.
        int d;
        int c;
        // The move runs over five frames. At 5 the image is lifted from its slot and drawn at the
        // source, at 4 it is one third of the way, at 3 two thirds, and at 2 on the target. Frame
        // 1 then commits the data change.
        if (moveTimer > 1) {
            if (moveTimer == 5) {
                pickedItem = slotImages[moveParams[0]];
                slotImages[moveParams[0]] = null;
            }

            int a;
            int b;
            // moveParams[2] == 0 moves an equipped item back to its inventory label. Any other
            // value equips the item, and it always flies to labelBounds entry 3 (indices 6 and 7).
            if (moveParams[2] == 0) {
                d = labelBounds[moveParams[0] << 1];
                c = labelBounds[(moveParams[0] << 1) + 1];
                // Shift binds looser than +, so this is (7 + itemId) << 1, the x entry of the
                // inventory label for that item. For item 3 that is index 20, with y at 21.
                a = labelBounds[7 + equippedSlots[moveParams[0]] << 1];
                b = labelBounds[(7 + equippedSlots[moveParams[0]] << 1) + 1];
            } else {
                d = labelBounds[moveParams[0] << 1];
                c = labelBounds[(moveParams[0] << 1) + 1];
                a = labelBounds[6];
                b = labelBounds[7];
            }
            switch (moveTimer) {
                case 0:
                    c = b;
                    d = a;
                    break;
                case 1:
                    c = b;
                    d = a;
                    break;
                case 2:
                    c = b;
                    d = a;
                    break;
                case 3:
                    c += ((b - c) << 1) / 3;
                    d += ((a - d) << 1) / 3;
                    break;
                case 4:
                    c += (b - c) / 3;
                    d += (a - d) / 3;
                    break;
                case 5:
                    break;
                default:
                    c = 0;
                    d = 0;
                    break;
            }
            offsetY = d;
            currentY = c;
            moveTimer--;
        } else if (moveTimer == 1) {
            // The data changes only here, after the animation. Unequipping returns the item to its
            // count and leaves the slot at -1.
            if (moveParams[2] == 0) {
                itemCounts[equippedSlots[moveParams[0]]]++;
                equippedSlots[moveParams[0]] = -1;
            } else {
                // The item goes into the first slot holding -1. The caller must leave at least one
                // such slot, since i stays -1 otherwise.
                int i = -1;

                for (int i0 = 0; i0 < equippedSlots.length; i0++) {
                    if (equippedSlots[i0] == -1) {
                        i = i0;
                        break;
                    }
                }
                // moveParams[0] is a slotImages index, and inventory entries start at 7, so
                // subtracting 7 gives the item id.
                equippedSlots[i] = (byte) (moveParams[0] - 7);
                itemCounts[moveParams[0] - 7]--;
            }
            moveTimer = 0;
        } else if (moveTimer == 0) {
            sortBySortKey();
            hitThisFrame = true;
        }

        if (pageIndex == 1) {
            sprites[0].dirty = true;

            sprites[0].setAction(37, 0);
            // The cursor follows the selected slot's stored coordinates, one pixel higher.
            sprites[0].setPosition(labelBounds[forms[pageIndex - 1].selectedIndex << 1], labelBounds[(forms[pageIndex - 1].selectedIndex << 1) + 1] - 1);

            sprites[0].refresh();
        }

    }

    private void finishStage() {
        if (player != null) {
            player = null;
        }
        // Clears every actor slot but keeps the outer arrays.
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null) {
                for (int i0 = 0; i0 < actors[i].length; i0++) {
                    actors[i][i0] = null;
                }
            }
        }
        // forms[pageIndex - 1] addresses the pushed pages, so page 1 is the stats page and page 2
        // the popup.
        pushPages(new String[]{"/uidata/tongji.uid", "/uidata/querentanchu1.uid"},
                new int[][]{{0, -1}, {2, -1}});
        dialogPhase = 0;
        int num;
        int a;
        if (battleRound != 0) {
            // Percentage of battleTimer over battleRound, guarded against division by zero. For 3
            // of 4 it shows 75.
            num = battleTimer * 100 / battleRound;
        } else {
            num = 0;
        }
        // Point totals per stage, indexed by buttonState[1]. Only indices 0 to 13 exist.
        int[] a3 = new int[]{9, 25, 25, 25, 25, 16, 17, 23, 15, 21, 13, 19, 14, 22};
        int b = 0;

        for (int a2 = 0; a2 < visitedPoints.length; a2++) {
            if (visitedPoints[a2] != -1) {
                b++;
            }
        }

        // Exploration is visited points over the stage total, capped at 100. For 20 of 25 it is
        // 80.
        a = b * 100 / a3[buttonState[1]];
        if (a >= 100) {
            a = 100;
        }
        forms[pageIndex - 1].getChild("label14").setText(new StringBuffer().append(battleRound).toString());
        forms[pageIndex - 1].getChild("label15").setText(new StringBuffer().append(num).append("%").toString());
        forms[pageIndex - 1].getChild("label16").setText(new StringBuffer().append(a).append("%").toString());
        forms[pageIndex - 1].getChild("label17").setText(new StringBuffer().append(stageRewards[buttonState[1]]).toString());
        money += stageRewards[buttonState[1]];
        // rewardFlags[stage + 80] makes the full-exploration bonus a one-time award. Switching to
        // page 2 writes the message into the popup pushed above.
        if (a >= 100 && rewardFlags[buttonState[1] + 80] == 0) {
            rewardFlags[buttonState[1] + 80] = 1;
            pageIndex = 2;
            // Stages 0 to 4 pay 1000, stages 5 to 8 pay 1500, and later stages pay 2000.
            if (buttonState[1] < 5) {
                money += 1000;
                forms[pageIndex - 1].getChild("textbox0").setText("您对该场景的探索度达到100%，额外奖励金钱1000");
            } else if (buttonState[1] < 9) {
                money += 1500;
                forms[pageIndex - 1].getChild("textbox0").setText("您对该场景的探索度达到100%，额外奖励金钱1500");
            } else {
                money += 2000;
                forms[pageIndex - 1].getChild("textbox0").setText("您对该场景的探索度达到100%，额外奖励金钱2000");
            }
        }
        setMode(72);
        difficulty = 0;
        // This first save runs before the point and stage flags below change, so those changes
        // persist only through the second save.
        saveFileFull();
        saveRxData();
        visitedPoints[buttonState[2]] = 1;

        // pointFlags holds 25 entries per stage. Stage 2, point 3 maps to 53.
        pointFlags[buttonState[1] * 25 + buttonState[2]] = 1;
        stageStates[buttonState[1]] = 1;

        // stageStates[14] selects the progression rule. The default unlocks the next stage if it
        // is still below 0, 2 jumps to stage 5, 8 advances the stage and the mode, and 13 marks
        // the current stage as 2.
        if (stageStates[14] != 13 && stageStates[14] != 2 && stageStates[14] != 8 && stageStates[14] != 13 && stageStates[buttonState[1] + 1] < 0) {
            stageStates[buttonState[1] + 1] = 0;
        } else if (stageStates[14] == 2 && stageStates[5] < 0) {
            unlockStates[1] = 0;
            stageStates[5] = 0;
            buttonState[0]++;
            buttonState[1] = 5;
            stageStates[14] = 5;
        } else if (stageStates[14] == 8 && stageStates[buttonState[1] + 1] < 0) {
            unlockStates[2] = 0;

            stageStates[buttonState[1] + 1] = 0;
            buttonState[0]++;

            buttonState[1]++;
            stageStates[14]++;
        } else if (stageStates[14] == 13 && stageStates[buttonState[1]] != 2) {
            stageStates[buttonState[1]] = 2;
        }
        saveFileFull();
        saveRxData();
    }

    /**
     * Recomputes the same battle and exploration figures as finishStage, without awarding
     * anything, and only while page 1 is shown.
     */
    private void refreshExploreStats() {
        if (pageIndex == 1) {
            int num;
            int a;
            if (battleRound != 0) {
                num = battleTimer * 100 / battleRound;
            } else {
                num = 0;
            }
            int[] a3 = new int[]{9, 25, 25, 25, 25, 16, 17, 22, 15, 21, 13, 19, 14, 22};
            int b = 0;

            for (int a2 = 0; a2 < visitedPoints.length; a2++) {
                if (visitedPoints[a2] != -1) {
                    b++;
                }
            }

            a = b * 100 / a3[buttonState[1]];
            if (a >= 100) {
                a = 100;
            }
            forms[pageIndex - 1].getChild("label14").setText(new StringBuffer().append(battleRound).toString());
            forms[pageIndex - 1].getChild("label15").setText(new StringBuffer().append(num).append("%").toString());
            forms[pageIndex - 1].getChild("label16").setText(new StringBuffer().append(a).append("%").toString());
            forms[pageIndex - 1].getChild("label17").setText(new StringBuffer().append(stageRewards[buttonState[1]]).toString());
        }
    }

    private void loadAssets() {
        int a;
        // Only null entries are loaded, so entering the shop again reuses the images already
        // created.
        for (a = 0; a < shopImages.length; a++) {
            if (shopImages[a] == null) {
                shopImages[a] = createImage(new StringBuffer("/shop/").append(a).append(".png").toString());
            }
        }
        for (a = 0; a < itemImages.length; a++) {
            if (itemImages[a] == null) {
                itemImages[a] = createImage(new StringBuffer("/item/").append(a).append(".png").toString());
            }
        }
        for (a = 0; a < numImages.length; a++) {
            if (numImages[a] == null) {
                numImages[a] = createImage(new StringBuffer("/num/").append(a).append(".png").toString());
            }
        }
        for (a = 0; a < bigNumImages.length; a++) {
            if (bigNumImages[a] == null) {
                bigNumImages[a] = createImage(new StringBuffer("/num_big/").append(a).append(".png").toString());
            }
        }

        pushPages(new String[]{"/uidata/shangdian0.uid", "/uidata/querentanchu.uid", "/uidata/querentanchu0.uid"},
                new int[][]{{0, -1}, {2, -1}, {2, -1}});
        dialogPhase = 0;
        // returnMode 1 restores both saved selections. Mode 2 first sends key 8 to the page and
        // then restores the selection inside form1. Either way, returnMode is reset to -1 so the
        // restore happens once.
        if (returnMode == 1) {
            forms[pageIndex - 1].selectedIndex = savedSelection[1];
            forms[pageIndex - 1].getChild("form0").selectedIndex = savedSelection[2];
            returnMode = -1;
            dialogFlags[1] = 0;
            dialogFlags[3] = 0;
        } else if (returnMode == 2) {
            forms[pageIndex - 1].onKey(8);

            forms[pageIndex - 1].getChild("form1").selectedIndex = savedSelection[2];
            returnMode = -1;
            dialogFlags[0] = 0;
        } else {
            // A fresh entry clears every dialog flag.
            for (a = 0; a < dialogFlags.length; a++) {
                dialogFlags[a] = 0;
            }
        }
        if (forms[pageIndex - 1].selectedIndex == 0 && pageIndex == 1) {
            for (a = 0; a < 4; a++) {
                // The offset is (dialogFlags[2] + a) << 1, since + binds tighter than <<. Each
                // label stores x at an even index and y at the next one.
                labelCoords[dialogFlags[2] + a << 1] = forms[pageIndex - 1].getChild("form0").getChild(new StringBuffer("label").append(a + 3).toString()).x;
                labelCoords[(dialogFlags[2] + a << 1) + 1] = forms[pageIndex - 1].getChild("form0").getChild(new StringBuffer("label").append(a + 3).toString()).y;
            }
        }
        if (forms[pageIndex - 1].selectedIndex == 1 && pageIndex == 1) {
            for (a = 0; a < 4; a++) {
                labelCoords[dialogFlags[3] + a << 1] = forms[pageIndex - 1].getChild("form0").getChild(new StringBuffer("label").append(a + 3).toString()).x;
                labelCoords[(dialogFlags[3] + a << 1) + 1] = forms[pageIndex - 1].getChild("form0").getChild(new StringBuffer("label").append(a + 3).toString()).y;
            }
        }
        setMode(64);
        // At tutorial step 16, this arms the countdown so updateEquipHint reacts on its next call.
        if (counters2[0] == 16) {
            counters2[1] = 1;
        }
    }
}
