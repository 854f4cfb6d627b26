package game;

import unnamed.GameUtil;

/**
 * Applies the player's queued hits to world.actors and world.itemSlots, then clears the per-hit
 * state so the next queue starts empty.
 */
public final class CombatHandler {
    private int timer = 300;
    private World world;

    // Each action row is {group, index}: groups 0 to 3 point into world.actors,
    // -2 and -3 point into world.itemSlots, and -1 ends the list.
    final void applyActions(int [][] actions)
    {
        // Only playerStates 0, 1, 3 and 6 deal damage. Any other state skips straight to the
        // cleanup loop, which still clears rects, item slots and the queue.
        if (world.player.playerState == 0)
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
                    world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0;
                    world.actors[actions[i][0]][actions[i][1]].hp = world.actors[actions[i][0]][actions[i][1]].hp > 0 ? world.actors[actions[i][0]][actions[i][1]].hp: 0;
                    world.actors[actions[i][0]][actions[i][1]].needsRedraw = true;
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
                    if (world.actors[actions[i][0]][actions[i][1]].id >= 25 && world.actors[actions[i][0]][actions[i][1]].id <= 29) continue;
                    if (world.actors[actions[i][0]][actions[i][1]].inAir)
                    {
                        // When both inAir and grounded are set, height drops twice by the reduced
                        // attack. With attack 20 and defense 5 that is 30.
                        if (world.actors[actions[i][0]][actions[i][1]].grounded)
                            world.actors[actions[i][0]][actions[i][1]].height -= world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0;
                        world.actors[actions[i][0]][actions[i][1]].height -= world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0;
                        world.actors[actions[i][0]][actions[i][1]].needsRedraw = true;
                    }
                    else
                    {
                        if (world.actors[actions[i][0]][actions[i][1]].kind == 19)
                        {
                            world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0;
                        }
                        else if (world.actors[actions[i][0]][actions[i][1]].kind == 20)
                        {
                            // For kind 20, hp always ends at zero, whatever attack and defense
                            // are.
                            world.actors[actions[i][0]][actions[i][1]].hp = world.actors[actions[i][0]][actions[i][1]].hp -  world.actors[actions[i][0]][actions[i][1]].hp;
                        }
                        else if (!(world.actors[actions[i][0]][actions[i][1]].kind == 23 || world.actors[actions[i][0]][actions[i][1]].kind == 28))
                        {
                            // Reduced attack lands once, or twice if grounded. For an enraged kind
                            // 5 it lands again here and once more below. Grounded and enraged kind
                            // 5 takes five hits: attack 20 against defense 5 removes 75.
                            if (world.actors[actions[i][0]][actions[i][1]].grounded) 
                            {
                                if ((world.actors[actions[i][0]][actions[i][1]].kind == 5) && world.actors[actions[i][0]][actions[i][1]].enraged)
                                    world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0;
                                world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0;
                            }
                            if ((world.actors[actions[i][0]][actions[i][1]].kind == 5) && world.actors[actions[i][0]][actions[i][1]].enraged)
                                world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0;
                            world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0;

                        }
                        else
                        {
                            // Kinds 23 and 28 ignore defense. They lose attack/10, and if their
                            // type is 4 or 5 and the actor at index 0 of the same group has id 85
                            // or 86, that index-0 actor loses attack/4. With attack 45 that is 4
                            // and 11.
                            if ((world.actors[actions[i][0]][actions[i][1]].type == 4 || world.actors[actions[i][0]][actions[i][1]].type == 5) &&
                                    (world.actors[actions[i][0]][0].id == 85 || world.actors[actions[i][0]][0].id == 86)) world.actors[actions[i][0]][0].hp -= world.player.attack / 4;
                            
                            world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack / 10;
                        }
                        if ((world.actors[actions[i][0]][actions[i][1]].kind == 5) && world.actors[actions[i][0]][actions[i][1]].enraged)
                             world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0;
                         // The clamp runs after every subtraction above, so hp never stays
                         // negative for group-1 ground targets.
                         world.actors[actions[i][0]][actions[i][1]].hp = world.actors[actions[i][0]][actions[i][1]].hp > 0 ? world.actors[actions[i][0]][actions[i][1]].hp: 0;

                        // Integer half of maxHp: with maxHp 101 the threshold is 50, so hp 49
                        // moves phase 2 to phase 1 and hp 50 does not.
                        if (world.actors[actions[i][0]][actions[i][1]].phase == 2 &&
                                world.actors[actions[i][0]][actions[i][1]].hp < world.actors[actions[i][0]][actions[i][1]].maxHp / 2)
                        {
                            world.actors[actions[i][0]][actions[i][1]].phase = 1;
                            world.actors[actions[i][0]][actions[i][1]].needsRedraw = true;
                        }
                        else
                        {
                            world.actors[actions[i][0]][actions[i][1]].needsRedraw = true;
                        }
                    }
                }
                else if (actions[i][0] == 2)
                {
                    world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack;
                    world.actors[actions[i][0]][actions[i][1]].needsRedraw = true;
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
                    world.actors[actions[i][0]][actions[i][1]].hp -= (world.actors[actions[i][0]][actions[i][1]].type == 7 && world.actors[actions[i][0]][actions[i][1]].enraged) ? (world.player.attack * 2) : world.player.attack;
                    world.actors[actions[i][0]][actions[i][1]].hp = world.actors[actions[i][0]][actions[i][1]].hp > 0 ? world.actors[actions[i][0]][actions[i][1]].hp: 0;
                    world.actors[actions[i][0]][actions[i][1]].needsRedraw = true;
                }
            }
        }
        else if (world.player.playerState == 1)
        {
            // In state 1, group 0, 2, -2 and -3 rows never stop the loop. Only the -1 terminator
            // or the end of the array does.
            for (int i = 0; i < actions.length; i++)
            {
                if (actions[i][0] == -1) break;
                if (actions[i][0] == 0)
                {
                    world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack;
                    world.actors[actions[i][0]][actions[i][1]].hp = world.actors[actions[i][0]][actions[i][1]].hp > 0 ? world.actors[actions[i][0]][actions[i][1]].hp: 0;
                    world.actors[actions[i][0]][actions[i][1]].needsRedraw = true;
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
                    world.actors[actions[i][0]][actions[i][1]].damage = world.actors[actions[i][0]][actions[i][1]].rect[2] * world.actors[actions[i][0]][actions[i][1]].rect[3];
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
                                if (GameUtil.overlapRect(world.actors[actions[i][0]][actions[i][1]].rect[0], world.actors[actions[i][0]][actions[i][1]].rect[1],
                                        world.actors[actions[i][0]][actions[i][1]].rect[2], world.actors[actions[i][0]][actions[i][1]].rect[3],
                                        world.actors[actions[j][0]][actions[j][1]].rect[0], world.actors[actions[j][0]][actions[j][1]].rect[1],
                                        world.actors[actions[j][0]][actions[j][1]].rect[2], world.actors[actions[j][0]][actions[j][1]].rect[3],
                                        rect))
                                    world.actors[actions[i][0]][actions[i][1]].damage -= rect[2] * rect[3];
                                break;
                            case -2:
                            case -3:
                                if (GameUtil.overlapRect(world.actors[actions[i][0]][actions[i][1]].rect[0], world.actors[actions[i][0]][actions[i][1]].rect[1],
                                        world.actors[actions[i][0]][actions[i][1]].rect[2], world.actors[actions[i][0]][actions[i][1]].rect[3],
                                        world.itemSlots[actions[j][0] == -3 ? 0: 1][actions[j][1]][0], world.itemSlots[actions[j][0] == -3 ? 0: 1][actions[j][1]][1],
                                        world.itemSlots[actions[j][0] == -3 ? 0: 1][actions[j][1]][2], world.itemSlots[actions[j][0] == -3 ? 0: 1][actions[j][1]][3],
                                        rect))
                                    world.actors[actions[i][0]][actions[i][1]].damage -= rect[2] * rect[3];
                                break;
                        }
                    }
                    // Each earlier overlap is subtracted separately, so damage can reach zero or
                    // below when the earlier rects cover the whole target or overlap each other.
                    // Such a target takes nothing and gains no counter.
                    if (world.actors[actions[i][0]][actions[i][1]].damage > 0)
                    {
                        if (world.actors[actions[i][0]][actions[i][1]].inAir)
                        {
                            // Scaled hit: reduced attack * 2 * uncovered area / (2*level+2)^2,
                            // doubled if enraged. Attack 30, defense 10, area 40, level 1 gives
                            // 20*2*40/16 = 100, or 200 when enraged. Integer division truncates
                            // before the enrage doubling.
                            world.actors[actions[i][0]][actions[i][1]].height -= ((((world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack -
                                world.actors[actions[i][0]][actions[i][1]].defense: 0) * 2 * world.actors[actions[i][0]][actions[i][1]].damage) /
                                ((2 * world.level + 2) * (2 * world.level + 2))) * (world.actors[actions[i][0]][actions[i][1]].enraged ? 2: 1));
                            world.actors[actions[i][0]][actions[i][1]].needsRedraw = true;
                        }
                        else
                        {
                            if (!(world.actors[actions[i][0]][actions[i][1]].kind == 23 || world.actors[actions[i][0]][actions[i][1]].kind == 28))
                            {
                                world.actors[actions[i][0]][actions[i][1]].hp -= ((((world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack -
                                    world.actors[actions[i][0]][actions[i][1]].defense: 0) * 2 * world.actors[actions[i][0]][actions[i][1]].damage) /
                                    ((2 * world.level + 2) * (2 * world.level + 2))) * (world.actors[actions[i][0]][actions[i][1]].enraged ? 2: 1));
                                world.actors[actions[i][0]][actions[i][1]].hp = world.actors[actions[i][0]][actions[i][1]].hp > 0 ? world.actors[actions[i][0]][actions[i][1]].hp: 0;
                                world.actors[actions[i][0]][actions[i][1]].needsRedraw = true;
                            }
                            else
                            {
                                // Same index-0 rule as in state 0, but with a quarter of the
                                // scaled hit. The target itself takes a tenth: 25 and 10 in the
                                // example above.
                                if ((world.actors[actions[i][0]][actions[i][1]].type == 4 || world.actors[actions[i][0]][actions[i][1]].type == 5) &&
                                        (world.actors[actions[i][0]][0].id == 85 || world.actors[actions[i][0]][0].id == 86)) world.actors[actions[i][0]][0].hp -=
                                        (((((world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0) * 2 * world.actors[actions[i][0]][actions[i][1]].damage) /
                                        ((2 * world.level + 2) * (2 * world.level + 2))) * (world.actors[actions[i][0]][actions[i][1]].enraged ? 2: 1)) / 4);
                                world.actors[actions[i][0]][actions[i][1]].hp -= ((((world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack -
                                    world.actors[actions[i][0]][actions[i][1]].defense: 0) * 2 * world.actors[actions[i][0]][actions[i][1]].damage) /
                                    ((2 * world.level + 2) * (2 * world.level + 2))) * (world.actors[actions[i][0]][actions[i][1]].enraged ? 2: 1)) / 10;
                            }
                        }
                        world.actors[actions[i][0]][actions[i][1]].hp = world.actors[actions[i][0]][actions[i][1]].hp > 0 ? world.actors[actions[i][0]][actions[i][1]].hp: 0;
                        // Only hits that reach this point count. After four of them while not
                        // enraged, the target becomes enraged, counters[0] resets and counters[1]
                        // is set to 50.
                        if (!world.actors[actions[i][0]][actions[i][1]].enraged)
                            world.actors[actions[i][0]][actions[i][1]].counters[0]++;
                        if (world.actors[actions[i][0]][actions[i][1]].counters[0] >= 4)
                        {
                            world.actors[actions[i][0]][actions[i][1]].enraged = true;
                            world.actors[actions[i][0]][actions[i][1]].counters[0] = 0;
                            world.actors[actions[i][0]][actions[i][1]].counters[1] = 50;
                        }
                    }
                }
                else if (actions[i][0] == 2)
                {
                    world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack;
                    world.actors[actions[i][0]][actions[i][1]].hp = world.actors[actions[i][0]][actions[i][1]].hp > 0 ? world.actors[actions[i][0]][actions[i][1]].hp: 0;
                    world.actors[actions[i][0]][actions[i][1]].needsRedraw = true;
                    continue;
                }
                else if (actions[i][0] == -3)
                {
                    continue;
                }
                else if (actions[i][0] == 3)
                {
                    int [] rect = new int [4];
                    world.actors[actions[i][0]][actions[i][1]].damage = world.actors[actions[i][0]][actions[i][1]].rect[2] * world.actors[actions[i][0]][actions[i][1]].rect[3];
                    // Group 3 ignores earlier group-1 and group-3 rows. Only groups 0, 2, -2 and
                    // -3 reduce its area.
                    for (int j = i - 1; j >= 0; j--)
                    {
                        if (actions[j][0] == 1 || actions[j][0] == 3) continue;
                        switch (actions[j][0])
                        {
                            case 0:
                            case 2:
                                if (GameUtil.overlapRect(world.actors[actions[i][0]][actions[i][1]].rect[0], world.actors[actions[i][0]][actions[i][1]].rect[1],
                                        world.actors[actions[i][0]][actions[i][1]].rect[2], world.actors[actions[i][0]][actions[i][1]].rect[3],
                                        world.actors[actions[j][0]][actions[j][1]].rect[0], world.actors[actions[j][0]][actions[j][1]].rect[1],
                                        world.actors[actions[j][0]][actions[j][1]].rect[2], world.actors[actions[j][0]][actions[j][1]].rect[3],
                                        rect))
                                    world.actors[actions[i][0]][actions[i][1]].damage -= rect[2] * rect[3];
                                break;
                            case -2:
                            case -3:
                                if (GameUtil.overlapRect(world.actors[actions[i][0]][actions[i][1]].rect[0], world.actors[actions[i][0]][actions[i][1]].rect[1],
                                        world.actors[actions[i][0]][actions[i][1]].rect[2], world.actors[actions[i][0]][actions[i][1]].rect[3],
                                        world.itemSlots[actions[j][0] == -3 ? 0: 1][actions[j][1]][0], world.itemSlots[actions[j][0] == -3 ? 0: 1][actions[j][1]][1],
                                        world.itemSlots[actions[j][0] == -3 ? 0: 1][actions[j][1]][2], world.itemSlots[actions[j][0] == -3 ? 0: 1][actions[j][1]][3],
                                        rect))
                                    world.actors[actions[i][0]][actions[i][1]].damage -= rect[2] * rect[3];
                                break;
                        }
                    }
                    // Group 3 in state 1 ignores defense and enrage: attack * uncovered area /
                    // (2*level+2)^2. Attack 30, area 40, level 1 gives 1200/16 = 75. A quotient
                    // truncated to 0 leaves the actor untouched, including needsRedraw.
                    if (((world.player.attack * world.actors[actions[i][0]][actions[i][1]].damage) / ((2 * world.level + 2) * (2 * world.level + 2))) > 0)
                    {
                        world.actors[actions[i][0]][actions[i][1]].hp -= ((world.player.attack * world.actors[actions[i][0]][actions[i][1]].damage) / ((2 * world.level + 2) * (2 * world.level + 2)));
                        world.actors[actions[i][0]][actions[i][1]].hp = world.actors[actions[i][0]][actions[i][1]].hp > 0 ? world.actors[actions[i][0]][actions[i][1]].hp: 0;
                        world.actors[actions[i][0]][actions[i][1]].needsRedraw = true;
                    }
                }
            }
        }
        else if (world.player.playerState == 3 || world.player.playerState == 6)
        {
            // States 3 and 6 stop after the first row of group 0, 1, 2, -2 or -3, so at most one
            // such target is hit. Group 3 rows before it are all applied.
            for (int i = 0; i < actions.length; i++)
            {
                if (actions[i][0] == -1) break;
                if (actions[i][0] == 0)
                {
                    world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack;
                    world.actors[actions[i][0]][actions[i][1]].hp = world.actors[actions[i][0]][actions[i][1]].hp > 0 ? world.actors[actions[i][0]][actions[i][1]].hp: 0;
                    world.actors[actions[i][0]][actions[i][1]].needsRedraw = true;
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
                    if (world.actors[actions[i][0]][actions[i][1]].id >= 25 && world.actors[actions[i][0]][actions[i][1]].id <= 29) break;
                    if (world.actors[actions[i][0]][actions[i][1]].inAir)
                    {
                        if (world.actors[actions[i][0]][actions[i][1]].grounded)
                            world.actors[actions[i][0]][actions[i][1]].height -= world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0;
                        world.actors[actions[i][0]][actions[i][1]].height -= world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0;
                        world.actors[actions[i][0]][actions[i][1]].needsRedraw = true;
                        break;
                    }
                    else
                    {
                        if (world.actors[actions[i][0]][actions[i][1]].kind == 19)
                        {
                            world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0;
                        }
                        else if (world.actors[actions[i][0]][actions[i][1]].kind == 20)
                        {
                            world.actors[actions[i][0]][actions[i][1]].hp = world.actors[actions[i][0]][actions[i][1]].hp -  world.actors[actions[i][0]][actions[i][1]].hp;
                        }
                        else if (!(world.actors[actions[i][0]][actions[i][1]].kind == 23 || world.actors[actions[i][0]][actions[i][1]].kind == 28))
                        {
                            if (world.actors[actions[i][0]][actions[i][1]].grounded)
                            {
                                if ((world.actors[actions[i][0]][actions[i][1]].kind == 5) && world.actors[actions[i][0]][actions[i][1]].enraged)
                                    world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0;
                                world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0;
                            }
                            if ((world.actors[actions[i][0]][actions[i][1]].kind == 5) && world.actors[actions[i][0]][actions[i][1]].enraged)
                                world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0;
                            world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0;
                        }
                        else
                        {
                            if ((world.actors[actions[i][0]][actions[i][1]].type == 4 || world.actors[actions[i][0]][actions[i][1]].type == 5) &&
                                    (world.actors[actions[i][0]][0].id == 85 || world.actors[actions[i][0]][0].id == 86)) world.actors[actions[i][0]][0].hp -= world.player.attack / 4;
                            world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack / 10;
                        }
                        if ((world.actors[actions[i][0]][actions[i][1]].kind == 5) && world.actors[actions[i][0]][actions[i][1]].enraged)
                             world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack > world.actors[actions[i][0]][actions[i][1]].defense ? world.player.attack - world.actors[actions[i][0]][actions[i][1]].defense: 0;
                         world.actors[actions[i][0]][actions[i][1]].hp = world.actors[actions[i][0]][actions[i][1]].hp > 0 ? world.actors[actions[i][0]][actions[i][1]].hp: 0;

                        if (world.actors[actions[i][0]][actions[i][1]].phase == 2 &&
                                world.actors[actions[i][0]][actions[i][1]].hp < world.actors[actions[i][0]][actions[i][1]].maxHp / 2)
                        {
                            world.actors[actions[i][0]][actions[i][1]].phase = 1;
                            world.actors[actions[i][0]][actions[i][1]].needsRedraw = true;
                            break;
                        }
                        world.actors[actions[i][0]][actions[i][1]].needsRedraw = true;
                        break;
                    }
                }
                else if (actions[i][0] == 2)
                {
                    world.actors[actions[i][0]][actions[i][1]].hp -= world.player.attack;
                    world.actors[actions[i][0]][actions[i][1]].needsRedraw = true;
                    break;
                }
                else if (actions[i][0] == -3)
                {
                    break;
                }
                else if (actions[i][0] == 3)
                {
                    world.actors[actions[i][0]][actions[i][1]].hp -= (world.actors[actions[i][0]][actions[i][1]].type == 7 && world.actors[actions[i][0]][actions[i][1]].enraged) ? (world.player.attack * 2) : world.player.attack;
                    world.actors[actions[i][0]][actions[i][1]].hp = world.actors[actions[i][0]][actions[i][1]].hp > 0 ? world.actors[actions[i][0]][actions[i][1]].hp: 0;
                    world.actors[actions[i][0]][actions[i][1]].needsRedraw = true;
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
                    GameUtil.fillArray3D(world.itemSlots, 0);
                    break;
                case 0:
                case 1:
                case 2:
                case 3:
                    GameUtil.fillArray(world.actors[actions[i][0]][actions[i][1]].rect, 0);
                    world.actors[actions[i][0]][actions[i][1]].damage = 0;
                    break;
            }
        }
        // Refilling with -1 puts a terminator in row 0. A later call that gets no new rows applies
        // nothing and clears nothing.
        GameUtil.fillArray2D(actions, -1);
    }

}
