package game;
import unnamed.GameText;
import unnamed.Listener;
import unnamed.ScreenBase;
import unnamed.Widget;

/**
 * Screen that drives the upgrade shop pages and a short scripted message sequence. pageIndex is
 * 1-based, so forms[pageIndex - 1] is the form for the current page.
 */
public final class GameScreen
        extends ScreenBase
        implements unnamed.Handler, GameText, Listener
{
    int[] labelCoords;
    Widget[] forms;
    int[] dialogFlags;
    int pageIndex;
    int[] counters2;
    private int messageIndex;

    /**
     * Refreshes the shop labels for the selected tab, then advances the message countdown. The two
     * tab branches run only while pageIndex is 1. The countdown part runs on every call.
     */
    private void refreshUpgradeView()
    {
        String title = "";
        String detail = "";

        if ((forms[pageIndex - 1].selectedIndex == 0) && (pageIndex == 1))
        {
            // dialogFlags[4] records which tab was last refreshed: 0 here and 1 in the upgrade
            // tab.
            dialogFlags[4] = 0;
            shopPrices[0][3] = 0;

            switch (dialogFlags[0])
            {
                case 0:
                    int shotgunCount = this.shotgunAmmo;

                    title = new StringBuffer("剩余数量:").append(shotgunCount).toString();
                    detail = "散弹枪子弹，1弹匣=8发";
                    break;

                case 1:
                    int smgCount = this.smgAmmo;

                    title = new StringBuffer("剩余数量:").append(smgCount).toString();
                    detail = "冲锋枪子弹，1弹匣=30发";
                    break;

                case 2:
                    int medkitCount = itemCounts[4];

                    title = new StringBuffer("剩余数量:").append(medkitCount).toString();
                    detail = "血条变红时自动补满";
                    break;

                case 3:
                    // The stored count is scaled by 10. Integer division turns 25 into 2.
                    int purchasedCount = itemCounts[14] / 10;

                    title = new StringBuffer("已购买数量:").append(purchasedCount).toString();
                    detail = "可携带更多的装备";
                    break;

                // These items get only the "未开放" title, and their detail stays empty.
                case 5:
                case 6:
                case 4:
                case 7:
                    title = "未开放";
            }

            for (int i = 0; i < 4; i++)
            {
                // "+" binds tighter than "<<", so the slot is (dialogFlags[2] + i) * 2, holding an
                // x,y pair. For example, dialogFlags[2] = 2 and i = 0 store label3's x at 4 and
                // its y at 5.
                labelCoords[(dialogFlags[2] + i << 1)] = forms[(pageIndex - 1)].getChild("form0").getChild(new StringBuffer("label").append(i + 3).toString()).x;
                labelCoords[((dialogFlags[2] + i << 1) + 1)] = forms[(pageIndex - 1)].getChild("form0").getChild(new StringBuffer("label").append(i + 3).toString()).y;
            }

            forms[(pageIndex - 1)].getChild("form0").getChild("label36").setText(title);

            forms[(pageIndex - 1)].getChild("form0").getChild("textbox0").setText(detail);
        }
        else if ((forms[pageIndex - 1].selectedIndex == 1) && (pageIndex == 1))
        {
            dialogFlags[4] = 1;

            // The loop index is not the price slot. Each case writes its own slot in
            // shopPrices[1], using the level that the matching dialogFlags[1] case below displays.
            // Indices past 9 write nothing.
            for (int i = 0; i < shopPrices[1].length; i++)
            {
                switch (i)
                {
                    case 0:
                        shopPrices[1][6] = upgradeCosts[6][upgradeLevels[8]];
                        break;

                    case 1:
                        // Past level 6 the price grows by 5000 per level beyond the last table
                        // entry. Level 8 costs upgradeCosts[0][6] + 10000.
                        shopPrices[1][0] = (upgradeLevels[1] <= 6 ? upgradeCosts[0][upgradeLevels[1]] : upgradeCosts[0][6] + (upgradeLevels[1] - 6) * 5000);
                        break;

                    case 2:
                        shopPrices[1][1] = upgradeCosts[1][upgradeLevels[2]];
                        break;

                    case 3:
                        // Past level 6 the price stays at the level-6 entry, so upgradeCosts[4] is
                        // only indexed up to 6.
                        shopPrices[1][4] = (upgradeLevels[11] <= 6 ? upgradeCosts[4][upgradeLevels[11]] : upgradeCosts[4][6]);
                        break;

                    case 4:
                        shopPrices[1][5] = upgradeCosts[5][upgradeLevels[12]];
                        break;

                    case 5:
                        shopPrices[1][2] = (upgradeLevels[6] <= 6 ? upgradeCosts[2][upgradeLevels[6]] : upgradeCosts[2][6]);
                        break;

                    case 6:
                        shopPrices[1][3] = upgradeCosts[3][upgradeLevels[7]];
                        break;

                    case 7:
                        shopPrices[1][7] = upgradeCosts[7][upgradeLevels[3]];
                        break;

                    case 8:
                        shopPrices[1][8] = upgradeCosts[8][upgradeLevels[9]];
                        break;

                    case 9:
                        shopPrices[1][9] = upgradeCosts[9][upgradeLevels[13]];
                }

            }

            switch (dialogFlags[1])
            {
                case 0:
                    byte armorLevel = upgradeLevels[8];
                    // At level 0 or below only the detail is set and the title stays empty. A
                    // level above 4 leaves both strings empty.
                    if (armorLevel <= 0)
                    {
                        detail = "未开放";
                    }
                    else
                    {
                        if (upgradeLevels[8] == 1)
                        {
                            title = new StringBuffer().append(armorLevel).append("级:普通火力大抵挡").toString();
                            detail = "下级:普通火力全抵挡";
                        }
                        else if (upgradeLevels[8] == 2)
                        {
                            title = new StringBuffer().append(armorLevel).append("级:普通火力全抵挡").toString();
                            detail = "下级:强力火力小抵挡";
                        }
                        else if (upgradeLevels[8] == 3)
                        {
                            title = new StringBuffer().append(armorLevel).append("级:强力火力小抵挡").toString();
                            detail = "下级:强力火力大抵挡";
                        }
                        else if (upgradeLevels[8] == 4)
                        {
                            title = new StringBuffer().append(armorLevel).append("级:强力火力大抵挡").toString();
                            detail = "已强化至最高等级";
                        }
                    }

                    break;

                case 1:
                    int i = upgradeLevels[1];

                    // upgradeStats[0] is read only up to index 5. Beyond that, firepower rises by
                    // 30 per level, so level 7 shows upgradeStats[0][5] + 60.
                    title = i <= 5 ? new StringBuffer().append(i).append("级:火力 ").append(this.upgradeStats[0][i]).toString() :
                            new StringBuffer().append(i).append("级:火力 ").append(this.upgradeStats[0][5] + (i - 5) * 30).toString();

                    // The next-level text exists only below level 4, so index i + 1 stays at most
                    // 4.
                    detail = i < 4 ? new StringBuffer("下级火力 ").append(i <= 5 ? this.upgradeStats[0][i] : this.upgradeStats[0][5] + (i - 5) * 30).append("->").append(this.upgradeStats[0][(i + 1)]).toString() :
                            "已强化至最高等级";
                    break;

                case 2:
                    int j = upgradeLevels[2];

                    // Reload time is kept in tenths of a second as 20 - level * 5. Level 1 gives
                    // 15, shown as "1.5秒". Level 2 gives 10, shown as "1秒" without a decimal.
                    title = (20 - j * 5) % 10 == 0 ? new StringBuffer().append(j).append("级:装填时间").append((20 - j * 5) / 10).append("秒").toString() :
                            new StringBuffer().append(j).append("级:装填时间").append((20 - j * 5) / 10).append(".").append((20 - j * 5) % 10).append("秒").toString();

                    // The right-hand value always prints a decimal point. Level 2 shows
                    // "1秒->0.5秒", and level 1 shows "1.5秒->1.0秒".
                    detail = j < 4 ? new StringBuffer("下级:").append((20 - j * 5) % 10 == 0 ? new StringBuffer().append((20 - j * 5) / 10).append("秒").toString() :
                            new StringBuffer().append((20 - j * 5) / 10).append(".").append((20 - j * 5) % 10).append("秒").toString()).append("->").append((20 - (j + 1) * 5) / 10).append(".").append((20 - (j + 1) * 5) % 10).append("秒").toString() :
                            "已强化至最高等级";
                    break;

                case 3:
                    byte secondFireLevel = upgradeLevels[11];
                    if (secondFireLevel <= 0)
                    {
                        detail = "未开放";
                    }
                    else
                    {
                        // Past level 5, firepower rises by 100 per level above upgradeStats[2][5].
                        // Level 99 is treated as the maximum.
                        title = secondFireLevel <= 5 ? new StringBuffer().append(secondFireLevel).append("级:火力").append(this.upgradeStats[2][secondFireLevel]).toString() :
                                new StringBuffer().append(secondFireLevel).append("级:火力").append(this.upgradeStats[2][5] + (secondFireLevel - 5) * 100).toString();
                        detail = secondFireLevel < 99 ? new StringBuffer("下级火力:").append(secondFireLevel <= 5 ? this.upgradeStats[2][secondFireLevel] : this.upgradeStats[2][5] + (secondFireLevel - 5) * 100).append("->").append(secondFireLevel + 1 <= 5 ? this.upgradeStats[2][(secondFireLevel + 1)] : this.upgradeStats[2][5] + (secondFireLevel + 1 - 5) * 100).toString() :
                                "已强化至最高等级";
                    }
                    break;

                case 4:
                    byte secondReloadLevel = upgradeLevels[12];
                    if (secondReloadLevel <= 0)
                    {
                        detail = "未开放";
                    }
                    else
                    {
                        // Reload time in tenths is 30 - level * 5. Level 1 gives 25, shown as
                        // "2.5秒". It reaches 0 at level 6, where the next-level text stops.
                        title = (30 - secondReloadLevel * 5) % 10 == 0 ? new StringBuffer().append(secondReloadLevel).append("级:装填时间").append((30 - secondReloadLevel * 5) / 10).append("秒").toString() :
                                new StringBuffer().append(secondReloadLevel).append("级:装填时间").append((30 - secondReloadLevel * 5) / 10).append(".").append((30 - secondReloadLevel * 5) % 10).append("秒").toString();

                        detail = secondReloadLevel < 6 ? new StringBuffer("下级:").append((30 - secondReloadLevel * 5) % 10 == 0 ? new StringBuffer().append((30 - secondReloadLevel * 5) / 10).append("秒").toString() :
                                new StringBuffer().append((30 - secondReloadLevel * 5) / 10).append(".").append((30 - secondReloadLevel * 5) % 10).append("秒").toString()).append("->").append((30 - (secondReloadLevel + 1) * 5) % 10 == 0 ? new StringBuffer().append((30 - (secondReloadLevel + 1) * 5) / 10).append("秒").toString() :
                                new StringBuffer().append((30 - (secondReloadLevel + 1) * 5) / 10).append(".").append((30 - (secondReloadLevel + 1) * 5) % 10).append("秒").toString()).toString() :
                                "已强化至最高等级";
                    }
                    break;

                case 5:
                    byte thirdFireLevel = upgradeLevels[6];
                    if (thirdFireLevel <= 0)
                    {
                        detail = "未开放";
                    }
                    else
                    {
                        // Same scheme as the second weapon, but the table covers levels up to 6
                        // and the +100 steps start after that.
                        title = thirdFireLevel <= 6 ? new StringBuffer().append(thirdFireLevel).append("级:火力").append(this.upgradeStats[1][thirdFireLevel]).toString() :
                                new StringBuffer().append(thirdFireLevel).append("级:火力").append(this.upgradeStats[1][6] + (thirdFireLevel - 6) * 100).toString();
                        detail = thirdFireLevel < 99 ? new StringBuffer("下级火力 ").append(thirdFireLevel <= 6 ? this.upgradeStats[1][thirdFireLevel] : this.upgradeStats[1][6] + (thirdFireLevel - 6) * 100).append("->").append(thirdFireLevel + 1 <= 6 ? this.upgradeStats[1][(thirdFireLevel + 1)] : this.upgradeStats[1][6] + (thirdFireLevel + 1 - 6) * 100).toString() :
                                "已强化至最高等级";
                    }
                    break;

                case 6:
                    byte thirdReloadLevel = upgradeLevels[7];
                    if (thirdReloadLevel <= 0)
                    {
                        detail = "未开放";
                    }
                    else
                    {
                        title = (30 - thirdReloadLevel * 5) % 10 == 0 ? new StringBuffer().append(thirdReloadLevel).append("级:装填时间").append((30 - thirdReloadLevel * 5) / 10).append("秒").toString() :
                                new StringBuffer().append(thirdReloadLevel).append("级:装填时间").append((30 - thirdReloadLevel * 5) / 10).append(".").append((30 - thirdReloadLevel * 5) % 10).append("秒").toString();

                        detail = thirdReloadLevel < 6 ? new StringBuffer("下级:").append((30 - thirdReloadLevel * 5) % 10 == 0 ? new StringBuffer().append((30 - thirdReloadLevel * 5) / 10).append("秒").toString() :
                                new StringBuffer().append((30 - thirdReloadLevel * 5) / 10).append(".").append((30 - thirdReloadLevel * 5) % 10).append("秒").toString()).append("->").append((30 - (thirdReloadLevel + 1) * 5) % 10 == 0 ? new StringBuffer().append((30 - (thirdReloadLevel + 1) * 5) / 10).append("秒").toString() :
                                new StringBuffer().append((30 - (thirdReloadLevel + 1) * 5) / 10).append(".").append((30 - (thirdReloadLevel + 1) * 5) % 10).append("秒").toString()).toString() :
                                "已强化至最高等级";
                    }
                    break;

                case 7:
                    byte cooldownLevel = upgradeLevels[3];
                    if (cooldownLevel <= 0)
                    {
                        detail = "未开放";
                    }
                    else
                    {
                        // The cooldown reduction is level * 5 seconds. For example, level 3 shows
                        // 15.
                        title = new StringBuffer().append(cooldownLevel).append("级:冷却时间减少").append(cooldownLevel * 50 / 10).append("秒").toString();
                        detail = cooldownLevel < 4 ? new StringBuffer("下级:").append(cooldownLevel * 50 / 10).append("秒->").append((cooldownLevel + 1) * 50 / 10).append("秒").toString() :
                                "已强化至最高等级";
                    }
                    break;

                case 8:
                    byte poisonGuardLevel = upgradeLevels[9];
                    if (poisonGuardLevel <= 0)
                    {
                        detail = "未开放";
                    }
                    else
                    {
                        if (upgradeLevels[9] == 1)
                        {
                            title = new StringBuffer().append(poisonGuardLevel).append("级:免疫近战兵攻击").toString();
                            detail = "下级:抵挡毒针攻击30%";
                        }
                        else if (upgradeLevels[9] == 2)
                        {
                            title = new StringBuffer().append(poisonGuardLevel).append("级:抵挡毒针攻击30%").toString();
                            detail = "下级:抵挡毒针攻击70%";
                        }
                        else if (upgradeLevels[9] == 3)
                        {
                            title = new StringBuffer().append(poisonGuardLevel).append("级:抵挡毒针攻击70%").toString();
                            detail = "下级:免疫普通毒针攻击";
                        }
                        else if (upgradeLevels[9] == 4)
                        {
                            title = new StringBuffer().append(poisonGuardLevel).append("级：免疫普通毒针攻击").toString();
                            detail = "已强化至最高等级";
                        }
                    }

                    break;

                case 9:
                    byte regenLevel = upgradeLevels[13];
                    if (regenLevel <= 0)
                    {
                        detail = "未开放";
                    }
                    else { title = new StringBuffer().append(regenLevel).append("级:恢复生命").append((regenLevel + 1) * 10).append("点每秒").toString();
                    detail = regenLevel < 4 ? new StringBuffer("下级:").append((regenLevel + 1) * 10).append("点每秒->").append((regenLevel + 2) * 10).append("点每秒").toString() :
                            "已强化至最高等级";
                }
            }

            for (int i = 0; i < 4; i++)
            {
                // Same (base + i) * 2 x,y layout, based on dialogFlags[3]. The coordinates are
                // still read from form0's label3..label6.
                labelCoords[(dialogFlags[3] + i << 1)] = forms[(pageIndex - 1)].getChild("form0").getChild(new StringBuffer("label").append(i + 3).toString()).x;
                labelCoords[((dialogFlags[3] + i << 1) + 1)] = forms[(pageIndex - 1)].getChild("form0").getChild(new StringBuffer("label").append(i + 3).toString()).y;
            }

            forms[(pageIndex - 1)].getChild("form1").getChild("textbox2").setText(title);

            forms[(pageIndex - 1)].getChild("form1").getChild("textbox1").setText(detail);
        }

        // Starts a 5-step countdown at message step 17 once money reaches 1000 on page 1. It only
        // starts while no countdown is running. This method starts the countdown only at step 17.
        if ((counters2[0] == 17) && (counters2[1] == 0) && (money >= 1000) && (pageIndex == 1))
        {
            counters2[1] = 5;
        }

        // The countdown is also decremented in the call that set it. Setting 5 therefore fires
        // four calls later, when the value is exactly 1.
        if (counters2[1] > 1)
        {
            this.counters2[1] -= 1;
        }
        else if ((counters2[1] == 1) && (counters2[0] == 16))
        {
            // The countdown is cleared before switching to page 2, so this branch fires once. Step
            // 16 moves to 17, which allows the start condition above to run on a later call.
            counters2[1] = 0;
            pageIndex = 2;
            messageIndex = 11;

            // This textbox sits directly on the page-2 form, not inside form0 or form1.
            forms[(pageIndex - 1)].getChild("textbox0").setText(hudMessages[messageIndex]);
            counters2[0] = 17;
        }
        else if ((counters2[1] == 1) && (counters2[0] == 17))
        {
            counters2[1] = 0;
            pageIndex = 2;
            messageIndex = 15;

            forms[(pageIndex - 1)].getChild("textbox0").setText(hudMessages[messageIndex]);
            // Steps 17 and 18 both end at step 20, which none of these branches handle, so the
            // sequence stops here.
            counters2[0] = 20;
        }
        else if ((counters2[1] == 1) && (counters2[0] == 18))
        {
            counters2[1] = 0;
            pageIndex = 2;
            messageIndex = 16;

            forms[(pageIndex - 1)].getChild("textbox0").setText(hudMessages[messageIndex]);
            counters2[0] = 20;
        }
    }

}
