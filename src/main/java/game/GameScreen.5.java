package game;

import unnamed.BaseScreen;
import unnamed.GameText;
import unnamed.GameUtil;
import unnamed.Listener;
import unnamed.Tickable;
import unnamed.Widget;

/**
 * Lottery screen that spins three reels of four symbols and grants gold or upgradeLevels
 * increases. Its timing runs off timers[0] compared against timers[10].
 */
public final class GameScreen extends BaseScreen implements Tickable, GameText, Listener
{
    public Sprite[] sprites;
    private int blockedTurns;
    int pageIndex;
    private int dialogPhase;

    private int phase;
    private int prizeIndex;

    private int[][] slotValues;

    private int rowOffsetTop;
    private int rowOffsetMid;
    private int rowOffsetBottom;

    private EntityUpdater renderer;
    Widget[] forms;

    /**
     * Builds the 18 sprites and the result dialog. slotValues must already hold at least three
     * rows of four entries, and sprite 0 must exist before the others because each of them copies
     * it.
     */
    private void initScene()
    {
        reset();
        sprites = new Sprite[18];

        for(int i = 0; i < sprites.length; i++)
            sprites[i] = i == 0 ? new Sprite(animData[20], animImages[20], false, spriteLoader) : new Sprite(sprites[0]);

        for(int i = 0; i < sprites.length; i++)
        {
            sprites[i].dirty = true;

            switch(i)
            {
                case 0:
                   sprites[i].setAction(2, 2);
                   sprites[i].setPosition(215, 58);
                   break;

                case 1:
                   sprites[i].setAction(0, 2);
                   sprites[i].setPosition(249, 72);
                   break;

                case 2:
                   sprites[i].setAction(9, 0);
                   sprites[i].setPosition(220, 58);
                   break;

               case 3:
                   sprites[i].setAction(9, 0);
                   sprites[i].setPosition(283, 58);
                   break;

               case 4:
                   sprites[i].setAction(9, 0);
                   sprites[i].setPosition(341, 58);
                   break;

               case 5:
                   // A reel sprite's action is its symbol plus 3. Sprites 5–8, 9–12 and 13–16 are
                   // reels 0, 1 and 2, each listed top to bottom.
                   sprites[i].setAction(slotValues[0][0] + 3, 0);
                   sprites[i].setPosition(228, 62);
                   break;

               case 6:
                   sprites[i].setAction(slotValues[0][1] + 3, 0);
                   sprites[i].setPosition(225, 124);
                   break;

               case 7:
                   sprites[i].setAction(slotValues[0][2] + 3, 0);
                   sprites[i].setPosition(223, 186);
                   break;

               case 8:
                   sprites[i].setAction(slotValues[0][3] + 3, 0);
                   sprites[i].setPosition(223, 248);
                   break;

               case 9:
                   sprites[i].setAction(slotValues[1][0] + 3, 0);
                   sprites[i].setPosition(286, 62);
                   break;

               case 10:
                   sprites[i].setAction(slotValues[1][1] + 3, 0);
                   sprites[i].setPosition(288, 124);
                   break;

               case 11:
                   sprites[i].setAction(slotValues[1][2] + 3, 0);
                   sprites[i].setPosition(286, 186);
                   break;

               case 12:
                   sprites[i].setAction(slotValues[1][3] + 3, 0);
                   sprites[i].setPosition(286, 248);
                   break;

               case 13:
                   sprites[i].setAction(slotValues[2][0] + 3, 0);
                   sprites[i].setPosition(349, 62);
                   break;

               case 14:
                   sprites[i].setAction(slotValues[2][1] + 3, 0);
                   sprites[i].setPosition(351, 124);
                   break;

               case 15:
                   sprites[i].setAction(slotValues[2][2] + 3, 0);
                   sprites[i].setPosition(349, 186);
                   break;

               case 16:
                   sprites[i].setAction(slotValues[2][3] + 3, 0);
                   sprites[i].setPosition(349, 248);
                   break;

               case 17:
                   sprites[i].setAction(8, 0);
                   sprites[i].setPosition(204, 78);
                   break;
            }
        }

        pushPages(new String[]{"/uidata/querentanchu1.uid"}, new int[][]{{0, -1}});
        dialogPhase = 0;

        // The dialog just pushed is read as forms[pageIndex - 1], so pageIndex must be at least 1
        // here. blockedTurns is shown as the number of draws.
        forms[pageIndex - 1].getChild("textbox0").setText(new StringBuffer("您成功的强化了装备，赠送您抽奖机会").
                                                          append(blockedTurns).append("次！").toString());

        forms[pageIndex - 1].getChild("label13").setText("点此继续");
        phase = 10;
        renderer.setCommand(10);
        setMode(67);
    }

    /**
     * Per-tick step that updates all sprites. It then either runs a phase transition or the
     * current phase's timed events.
     */
    private void stepPhase()
    {
        for(int i = 0; i < sprites.length; i++)
            sprites[i].update();

        // A phase ends when timers[0] reaches timers[10]. That tick only switches phase and does
        // not advance timers[0]. Phase 4 needs timers[10] above 45 so all three reels stop before
        // the result shows. Phases with no case here are left unchanged.
        if(timers[0] == timers[10])
        {
            switch(phase)
            {
                case 0:
                    renderer.setCommand(2);
                    phase = 1;
                    break;

                case 2:
                    renderer.setCommand(100);
                    phase = 4;
                    break;

                // This point is reached once the spin ends. By then prizeIndex was last set at
                // tick 6 and the reels already show it. The reward is applied only here, and the
                // phase moves to 5 at once, so it is granted once per spin.
                case 4:
                    pushPages(new String[]{"/uidata/querentanchu1.uid"}, new int[][]{{0, -1}});
                    dialogPhase = 0;

                    // The order must match prizeIndex 0–8 and the reward switch below.
                    final String[] prizeResults =
                    {
                        "很遗憾，您没有中奖。这是安慰奖金币100，欢迎下次再来！",
                        "恭喜您抽到了金钱二等奖！奖励您金币500！",
                        "恭喜您抽到了金钱一等奖！奖励您金币2000！",
                        "恭喜您抽到了手枪配件二等奖！您的手枪火力配件等级提升1！",
                        "恭喜您抽到了机枪配件二等奖！您的机枪火力配件等级提升1！",
                        "恭喜您抽到了散弹配件二等奖！您的散弹火力配件等级提升1！",
                        "恭喜您抽到了手枪配件一等奖！您的手枪火力配件等级提升2！",
                        "恭喜您抽到了机枪配件一等奖！您的机枪火力配件等级提升2！",
                        "恭喜您抽到了散弹配件一等奖！您的散弹火力配件等级提升2！"
                    };

                    // label13 is blanked while the result text shows and is restored in phase 5.
                    forms[pageIndex - 1].getChild("label13").setText("");
                    forms[pageIndex - 1].getChild("textbox0").setText(prizeResults[prizeIndex]);

                    switch(prizeIndex)
                    {
                        case 0:
                            gold += 100;
                            break;

                        case 1:
                            gold += 500;
                            break;

                        case 2:
                            gold += 2000;
                            break;

                        case 3:
                            upgradeLevels[1]++;
                            break;

                        case 4:
                            upgradeLevels[6]++;
                            break;

                        case 5:
                            upgradeLevels[11]++;
                            break;

                        case 6:
                            upgradeLevels[1] += 2;
                            break;

                        case 7:
                            upgradeLevels[6] += 2;
                            break;

                        case 8:
                            upgradeLevels[11] += 2;
                            break;
                    }

                    renderer.setCommand(5);
                    phase = 5;
                    break;

                case 5:
                    forms[pageIndex - 1].getChild("label13").setText("点此继续");
                    renderer.setCommand(10);
                    phase = 6;
                    break;
            }
        }
        else
        {
            if(phase == 2)
            {
                switch(timers[0])
                {
                    // At tick 0 of phase 2, sprites 2–4 switch to action 1 and every reel sprite
                    // starts from offsetY 0. Each of them returns to action 9 when its reel stops
                    // in phase 4.
                    case 0:
                        sprites[2].setAction(1, 0);
                        sprites[3].setAction(1, 0);
                        sprites[4].setAction(1, 0);

                        for(int i = 5; i <= 16; i++)
                            sprites[i].offsetY = 0;

                        break;
                }
            }
            else if(phase == 4)
            {
                // This array is rebuilt every tick, and only tick 10 reads it. Slots 0–2 become
                // the symbols for reels 0, 1 and 2, and slot 4 is swap space.
                int[] slotQueue = {0, 1, 2, 3, -1};

                switch(timers[0])
                {
                    case 0:
                        // No break follows these resets, so tick 0 falls into case 6 and rolls the
                        // prize as well. The roll runs again at tick 6, and only that later result
                        // is read at tick 10.
                        rowOffsetTop = 0;
                        rowOffsetMid = 0;
                        rowOffsetBottom = 0;

                    case 6:
                        // Pick the prize from a roll out of 100
                        int dice = GameUtil.random(100, timers[0]);

                        // Of the values 0 to 99, 20 give prize 1, 4 each give prizes 2 to 5, and 1
                        // each gives prizes 6 to 8. Every gap, such as 20–29 or 34, gives prize 0.
                        // Prizes 4, 5, 7 and 8 also need upgradeLevels[5] or [10] above zero, or
                        // their values fall to prize 0. That makes 39 winning values with both set
                        // and 29 with neither.
                        if(dice >= 0 && dice < 20)
                            prizeIndex = 1;
                        else if(dice >= 30 && dice < 34)
                            prizeIndex = 2;
                        else if(dice >= 35 && dice < 39)
                            prizeIndex = 3;
                        else if(dice >= 41 && dice < 45 && upgradeLevels[5] > 0)
                            prizeIndex = 4;
                        else if(dice >= 53 && dice < 57 && upgradeLevels[10] > 0)
                            prizeIndex = 5;
                        else if(dice >= 59 && dice < 60)
                            prizeIndex = 6;
                        else if(dice >= 61 && dice < 62 && upgradeLevels[5] > 0)
                            prizeIndex = 7;
                        else if(dice >= 63 && dice < 64 && upgradeLevels[10] > 0)
                            prizeIndex = 8;
                        else
                            prizeIndex = 0;

                        break;

                    case 10:
                        // Choose the symbols the three reels stop on
                        switch(prizeIndex)
                        {
                            // This loss case runs a partial shuffle of symbols 0–3 into slots 0–2,
                            // with slotQueue[4] as swap space. The three reels therefore show
                            // three different symbols and never a pair. With rolls in 0..n-1,
                            // roll1 = 2, roll2 = 2 and roll3 = 0 give {2, 3, 0}.
                            case 0:
                                int roll1 = GameUtil.random(4, timers[0]);
                                slotQueue[4] = slotQueue[0];
                                slotQueue[0] = slotQueue[roll1];

                                if(roll1 != 0)
                                   slotQueue[roll1] = slotQueue[4];

                                int roll2 = GameUtil.random(3, timers[0]);
                                slotQueue[4] = slotQueue[1];
                                slotQueue[1] = slotQueue[roll2 + 1];

                                if(roll2 != 0)
                                   slotQueue[roll2 + 1] = slotQueue[4];

                                int roll3 = GameUtil.random(2, timers[0]);
                                slotQueue[4] = slotQueue[2];
                                slotQueue[2] = slotQueue[roll3 + 2];

                                if(roll3 != 0)
                                    slotQueue[roll3 + 2] = slotQueue[4];
                                break;

                            // Two of a kind shows a second prize and three of a kind a first
                            // prize. Symbol 0 goes with the gold prizes, and 1, 2 and 3 go with
                            // prizes 3/6, 4/7 and 5/8. This case shows two 0s plus one symbol from
                            // 1 to 3 at a random slot.
                            case 1:
                                int rollA = GameUtil.random(3, timers[0]);
                                int rollB = GameUtil.random(3, timers[0]);
                                slotQueue[0] = 0;
                                slotQueue[1] = 0;
                                slotQueue[2] = 0;
                                slotQueue[rollB] = rollA + 1;
                                break;

                            case 2:
                                slotQueue[0] = 0;
                                slotQueue[1] = 0;
                                slotQueue[2] = 0;
                                break;

                            case 3:
                                // A rollC of 1 would complete three 1s, so it is replaced by 3 to
                                // keep exactly one other symbol.
                                int rollC = GameUtil.random(3, timers[0]);
                                int rollD = GameUtil.random(3, timers[0]);
                                slotQueue[0] = 1;
                                slotQueue[1] = 1;
                                slotQueue[2] = 1;

                                if(rollC != 1)
                                    slotQueue[rollD] = rollC;
                                else
                                    slotQueue[rollD] = 3;

                                break;

                            case 4:
                                // A rollE of 2 would complete three 2s, so it is replaced by 3.
                                int rollE = GameUtil.random(3, timers[0]);
                                int rollF = GameUtil.random(3, timers[0]);
                                slotQueue[0] = 2;
                                slotQueue[1] = 2;
                                slotQueue[2] = 2;

                                if(rollE != 2)
                                    slotQueue[rollF] = rollE;
                                else
                                    slotQueue[rollF] = 3;

                                break;

                            case 5:
                                // With rolls in 0..n-1, rollG stays below 3, so it never completes
                                // a third 3.
                                int rollG = GameUtil.random(3, timers[0]);
                                slotQueue[0] = 3;
                                slotQueue[1] = 3;
                                slotQueue[2] = 3;
                                int rollH = GameUtil.random(3, timers[0]);
                                slotQueue[rollH] = rollG;
                                break;

                            case 6:
                               slotQueue[0] = 1;
                               slotQueue[1] = 1;
                               slotQueue[2] = 1;
                               break;

                            case 7:
                                slotQueue[0] = 2;
                                slotQueue[1] = 2;
                                slotQueue[2] = 2;
                                break;

                            case 8:
                                slotQueue[0] = 3;
                                slotQueue[1] = 3;
                                slotQueue[2] = 3;
                                break;
                        }

                        int topSymbol = slotQueue[0];
                        int midSymbol = slotQueue[1];
                        int bottomSymbol = slotQueue[2];

                        // Find each symbol's position on its reel, falling back to the first one
                        int topIndex = 0;

                        while(true)
                        {
                            // An index past the reel's end means the symbol is not on that reel.
                            // The reel then stops on its entry 0, not on the chosen symbol.
                            if(topIndex >= slotValues[0].length)
                            {
                                topIndex = 0;
                                break;
                            }

                            if(slotValues[0][topIndex] == topSymbol)
                                break;

                            topIndex++;
                        }

                        int midIndex = 0;

                        while(true)
                        {
                            if(midIndex >= slotValues[1].length)
                            {
                                midIndex = 0;
                                break;
                            }

                            if(slotValues[1][midIndex] == midSymbol)
                                break;

                            midIndex++;
                        }

                        int bottomIndex = 0;

                        while(true)
                        {
                            if(bottomIndex >= slotValues[2].length)
                            {
                                bottomIndex = 0;
                                break;
                            }

                            if(slotValues[2][bottomIndex] == bottomSymbol)
                                break;

                            bottomIndex++;
                        }

                        // The stop value is (index + 1) mod 4, which takes four entries per reel.
                        // Each stop case rotates the reel so the found entry lands on its second
                        // sprite (6, 10 or 14). For example, index 3 gives stop 0, and case 0 puts
                        // slotValues[0][3] on sprite 6.
                        int topStop = topIndex + 1;
                        midIndex++;
                        int bottomStop = bottomIndex + 1;

                        if(topStop >= 4)
                            topStop -= 4;

                        if(midIndex >= 4)
                            midIndex -= 4;

                        if(bottomStop >= 4)
                            bottomStop -= 4;

                        // Stop 2 is the unrotated layout that initScene uses.
                        switch(topStop)
                        {
                            case 0:
                                sprites[5].setAction(slotValues[0][2] + 3, 0);
                                sprites[6].setAction(slotValues[0][3] + 3, 0);
                                sprites[7].setAction(slotValues[0][0] + 3, 0);
                                sprites[8].setAction(slotValues[0][1] + 3, 0);
                                break;

                            case 1:
                                sprites[5].setAction(slotValues[0][3] + 3, 0);
                                sprites[6].setAction(slotValues[0][0] + 3, 0);
                                sprites[7].setAction(slotValues[0][1] + 3, 0);
                                sprites[8].setAction(slotValues[0][2] + 3, 0);
                                break;

                            case 2:
                                sprites[5].setAction(slotValues[0][0] + 3, 0);
                                sprites[6].setAction(slotValues[0][1] + 3, 0);
                                sprites[7].setAction(slotValues[0][2] + 3, 0);
                                sprites[8].setAction(slotValues[0][3] + 3, 0);
                                break;

                            case 3:
                                sprites[5].setAction(slotValues[0][1] + 3, 0);
                                sprites[6].setAction(slotValues[0][2] + 3, 0);
                                sprites[7].setAction(slotValues[0][3] + 3, 0);
                                sprites[8].setAction(slotValues[0][0] + 3, 0);
                                break;
                        }

                        switch(midIndex)
                        {
                            case 0:
                                sprites[9].setAction(slotValues[1][2] + 3, 0);
                                sprites[10].setAction(slotValues[1][3] + 3, 0);
                                sprites[11].setAction(slotValues[1][0] + 3, 0);
                                sprites[12].setAction(slotValues[1][1] + 3, 0);
                                break;

                            case 1:
                                sprites[9].setAction(slotValues[1][3] + 3, 0);
                                sprites[10].setAction(slotValues[1][0] + 3, 0);
                                sprites[11].setAction(slotValues[1][1] + 3, 0);
                                sprites[12].setAction(slotValues[1][2] + 3, 0);
                                break;

                            case 2:
                                sprites[9].setAction(slotValues[1][0] + 3, 0);
                                sprites[10].setAction(slotValues[1][1] + 3, 0);
                                sprites[11].setAction(slotValues[1][2] + 3, 0);
                                sprites[12].setAction(slotValues[1][3] + 3, 0);
                                break;

                            case 3:
                                sprites[9].setAction(slotValues[1][1] + 3, 0);
                                sprites[10].setAction(slotValues[1][2] + 3, 0);
                                sprites[11].setAction(slotValues[1][3] + 3, 0);
                                sprites[12].setAction(slotValues[1][0] + 3, 0);
                                break;
                        }

                        switch(bottomStop)
                        {
                            case 0:
                                sprites[13].setAction(slotValues[2][2] + 3, 0);
                                sprites[14].setAction(slotValues[2][3] + 3, 0);
                                sprites[15].setAction(slotValues[2][0] + 3, 0);
                                sprites[16].setAction(slotValues[2][1] + 3, 0);
                                break;

                            case 1:
                                sprites[13].setAction(slotValues[2][3] + 3, 0);
                                sprites[14].setAction(slotValues[2][0] + 3, 0);
                                sprites[15].setAction(slotValues[2][1] + 3, 0);
                                sprites[16].setAction(slotValues[2][2] + 3, 0);
                                break;

                            case 2:
                                sprites[13].setAction(slotValues[2][0] + 3, 0);
                                sprites[14].setAction(slotValues[2][1] + 3, 0);
                                sprites[15].setAction(slotValues[2][2] + 3, 0);
                                sprites[16].setAction(slotValues[2][3] + 3, 0);
                                break;

                            case 3:
                                sprites[13].setAction(slotValues[2][1] + 3, 0);
                                sprites[14].setAction(slotValues[2][2] + 3, 0);
                                sprites[15].setAction(slotValues[2][3] + 3, 0);
                                sprites[16].setAction(slotValues[2][0] + 3, 0);
                                break;
                        }

                        break;

                    // The reels stop one after another at ticks 15, 25 and 45. At each stop the
                    // reel's sprite from 2–4 goes back to action 9, its four symbols are laid out
                    // 62 apart, and its offset is set to 16 before adjustIndex runs.
                    case 15:
                        sprites[2].setAction(9, 0);
                        sprites[5].setPosition(223, -6);
                        sprites[6].setPosition(223, 56);
                        sprites[7].setPosition(223, 118);
                        sprites[8].setPosition(223, 180);
                        rowOffsetTop = 16;
                        break;

                    case 25:
                        sprites[3].setAction(9, 0);
                        sprites[9].setPosition(286, -6);
                        sprites[10].setPosition(286, 56);
                        sprites[11].setPosition(286, 118);
                        sprites[12].setPosition(286, 180);
                        rowOffsetMid = 16;
                        break;

                    case 45:
                        sprites[4].setAction(9, 0);
                        sprites[13].setPosition(349, -6);
                        sprites[14].setPosition(349, 56);
                        sprites[15].setPosition(349, 118);
                        sprites[16].setPosition(349, 180);
                        rowOffsetBottom = 16;
                        break;
                }

                // This runs on every phase-4 tick, so each offset is fed back into adjustIndex on
                // the next tick.
                rowOffsetTop = adjustIndex(rowOffsetTop, timers[0]);
                rowOffsetMid = adjustIndex(rowOffsetMid, timers[0]);
                rowOffsetBottom = adjustIndex(rowOffsetBottom, timers[0]);

                // Each reel sprite moves down by its reel's offset. Once past 236 it wraps up by
                // 268, so 240 becomes -28.
                for(int i = 5; i <= 16; i++)
                {
                    // row is the first sprite index of the sprite's reel: 5 for 5–8, 9 for 9–12
                    // and 13 for 13–16. Each offset drives one reel, at x 223, 286 or 349.
                    int row = i < 5 ? 0 : i <= 8 ? 5 : i <= 12 ? 9 : i <= 16 ? 13 : 0;

                    switch(row)
                    {
                        case 5:
                            sprites[i].offsetY += rowOffsetTop;
                            break;

                        case 9:
                            sprites[i].offsetY += rowOffsetMid;
                            break;

                        case 13:
                            sprites[i].offsetY += rowOffsetBottom;
                            break;
                    }

                    // Wrap the reel around once it scrolls past the bottom
                    if(sprites[i].offsetY > 236)
                        sprites[i].offsetY -= 268;
                }
            }

            timers[0]++;
        }
    }
}
