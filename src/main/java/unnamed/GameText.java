package unnamed;

/**
 * The game's static texts and tables, read by GameScreen (which implements this interface) and by
 * GameView as GameScreen.x. Each table has the sizes and value ranges its readers index; the texts
 * other than the help and about pages, the story's and the shop's are empty.
 */
public interface GameText {
    /** Loading-screen tips; GameView picks messages[0][0..9]. */
    String[][] messages = {{"", "", "", "", "", "", "", "", "", ""}};
    /** Typewriter texts of scene 65, read as briefs[2 - dialogStage] and briefs[6 - dialogStage]; each is a list of lines. */
    String[][] briefs = {{"三年前，雷霆被关进了这座监狱。", "同屋的耗子是他唯一的朋友。"}, {"今天，越狱计划开始了。"}, {""}, {""}, {""}, {""}, {""}};
    /** Narration over the full pictures of the dialog scene, per speaker type and event. */
    String[] bigTexts = {"雷霆握紧了手枪。", "耗子笑了。", "典狱长拦住了去路。", "琴博士留下了线索。", "乔娜出现了。", "大门打开了。",
            "警报响起。", "天亮了。", "海风吹过沙滩。", "基地到了。", "一切都结束了。", "新的旅程开始了。"};
    String[] hintTexts = {"", "", "", "", ""};
    /** Help and about pages, one text each; each comma ends a row of the guanyu page's textbox0. */
    String[] helpText = {"方向键或2、4、6、8键：移动,5键或左软键：确定,右软键：返回,战斗中5键：射击,0键：盾牌,3键：换枪,9键：换弹,"};
    String[] aboutText = {"雷霆与耗子一起亡命天涯,版本：1.0,"};
    String[] hudMessages = {"", "装备栏已满。", "", "已达到购买上限。", "金钱不足！", "尚未获得该装备，无法强化。", "该商品暂未开放。", "已强化至最高等级。", "", "", "",
            "强化武器可以提升火力。", "", "", "", "点击装备进行强化。", "强化完成。", "插槽暂不出售。"};
    String[] pageTexts = {"", "", "", "", "", ""};
    /** Tutorial hints, indexed by the tutorial step counters2[0]. */
    String[] tutorialHints = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    String[] uiLabels = {"", "", "", "", "", "", "教学中，选择回大地图返回主菜单"};
    String[] areaNames = {"监狱", "沙滩", "基地"};
    /** Label texts of the map page: weaponTypes[map] and weaponTypes[map * 3 + i]. */
    String[] weaponTypes = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    /** Per item id: title and the two texts around the stat value. */
    String[][] weaponStats = {
            {"手枪", "基础武器", ""},
            {"手枪火力配件", "火力+", ""},
            {"手枪射速配件", "射速+", ""},
            {"手枪装填配件", "装填", ""},
            {"医疗包", "数量:", ""},
            {"机枪", "连射武器", ""},
            {"机枪火力配件", "火力+", ""},
            {"机枪冷却配件", "冷却", ""},
            {"盾牌", "防御:", ""},
            {"护甲", "", ""},
            {"散弹枪", "近战武器", ""},
            {"散弹火力配件", "火力+", ""},
            {"散弹装填配件", "装填", ""},
            {"手雷", "伤害", ""},
            {"插槽", "已购买:", ""}};
    /** Per story event: speaker and text pairs, then the tag the event's branch reads and its argument ("spe", "item", "end"). */
    String[][] dialogueScript = {
            {"上校", "雷霆，从今天起你就是这个基地的新兵。", "上校", "先到训练场熟悉一下武器。", "end", ""},
            {"雷霆", "训练结束，真正的任务来了。", "spe", "cg0"},
            {"雷霆", "有人在监狱里等我们。", "spe", "cg1"},
            {"上校", "监狱的守卫比想象的多。", "spe", "cg2"},
            {"耗子", "雷霆！终于等到你了！", "spe", "cg0"},
            {"雷霆", "耗子，跟紧我。", "end", ""},
            {"上校", "这些武器交给你们。", "item", "手枪"},
            {"雷霆", "先离开监狱再说。", "end", ""},
            {"雷霆", "沙滩上到处是巡逻兵。", "end", ""},
            {"雷霆", "捡到一面盾牌。", "item", "盾牌"},
            {"上校", "机枪已经送到。", "item", "机枪"},
            {"雷霆", "前面的路被封锁了。", "end", ""},
            {"上校", "这是给你们的经费。", "item", "金钱"},
            {"雷霆", "继续前进。", "end", ""},
            {"雷霆", "头目就在前面。", "end", ""},
            {"上校", "散弹枪归你了。", "item", "散弹枪"},
            {"雷霆", "清理完毕。", "end", ""},
            {"典狱长", "想逃出去？没那么容易！", "spe", "cg1"},
            {"雷霆", "沙滩到了。", "end", ""},
            {"雷霆", "小心埋伏。", "end", ""},
            {"雷霆", "敌人来了。", "end", ""},
            {"雷霆", "准备战斗。", "end", ""},
            {"上校", "配件送到。", "item", "火力配件"},
            {"雷霆", "继续搜索。", "end", ""},
            {"琴博士", "你们找的人在基地里。", "spe", "cg2"},
            {"雷霆", "出发。", "end", ""},
            {"雷霆", "乔娜会来帮我们。", "spe", "cg0"},
            {"雷霆", "冲进去！", "end", ""},
            {"雷霆", "乔娜，谢谢。", "spe", "cg1"},
            {"雷霆", "基地的大门开了。", "spe", "cg2"},
            {"雷霆", "搜索基地。", "end", ""},
            {"上校", "强化配件送到。", "item", "强化配件"},
            {"雷霆", "前进。", "end", ""},
            {"雷霆", "快到了。", "end", ""},
            {"雷霆", "基地就在眼前。", "end", ""},
            {"雷霆", "最后的战斗。", "end", ""},
            {"雷霆", "坚持住。", "end", ""},
            {"上校", "高级配件送到。", "item", "高级配件"},
            {"雷霆", "继续。", "end", ""},
            {"雷霆", "继续。", "end", ""},
            {"雷霆", "继续。", "end", ""},
            {"雷霆", "继续。", "end", ""},
            {"雷霆", "头目出现了！", "end", ""},
            {"雷霆", "结束了。", "spe", "cg0"},
            {"雷霆", "……", "end", ""},
            {"琴博士", "新的任务开始了。", "spe", "cg1"},
            {"雷霆", "这里有机关。", "end", ""},
            {"雷霆", "机关解开了。", "end", ""},
            {"雷霆", "继续前进。", "end", ""},
            {"上校", "雷霆与耗子一起亡命天涯，后面的路还很长。", "end", ""},
            {"上校", "……", "end", ""},
            {"耗子", "我们自由了！", "spe", "cg2"}};

    /** Stage table: row map * 25 + cell; [2] type, [3] itemDefs index, [5] width code, [6] boss + 1, [7..10] flags, [11] cost. */
    int[][] stageTable = new int[375][12];
    /** [0][0] + 1 is the number of stage records built from enemyStats. */
    int[][] levelTable = {{21}};
    /** Stage records (FrameData slots 0, 4, 5, 7, 8); slot 5 is the win rule (2: reach levelWidth kills). */
    short[][] enemyStats = {
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0},
            {0, 0, 0, 0, 0, 2, 0, 0, 0}};
    /** Splits stage numbers into the three tiers. */
    int[] stageTiles = new int[22];
    int[] cellTable = {};
    /** World width per stage id. */
    int[][] levelInfo = {{640}};
    String[] themePaths = {"/map/0/", "/map/1/", "/map/2/", "/map/3/"};
    /** First and end tile image per theme. */
    int[][] themeSizes = {{0, 1}, {0, 1}, {0, 1}, {0, 1}};

    /** Sprite asset names per sprite set, and the image count of each set. */
    String[] frameCounts = {"/sprite/0/", "/sprite/1/", "/sprite/2/", "/sprite/3/", "/sprite/4/", "/sprite/5/", "/sprite/6/", "/sprite/7/", "/sprite/8/", "/sprite/9/", "/sprite/10/", "/sprite/11/", "/sprite/12/", "/sprite/13/", "/sprite/14/", "/sprite/15/", "/sprite/16/", "/sprite/17/", "/sprite/18/", "/sprite/19/", "/sprite/20/", "/sprite/21/", "/sprite/22/", "/sprite/23/", "/sprite/24/", "/sprite/25/", "/sprite/26/", "/sprite/27/"};
    int[] slotCounts = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1};
    /** NPC asset names per kind 0..30, and the image count of each kind less one. */
    String[] frameDataCounts = {"/npc/0/", "/npc/1/", "/npc/2/", "/npc/3/", "/npc/4/", "/npc/5/", "/npc/6/", "/npc/7/", "/npc/8/", "/npc/9/", "/npc/10/", "/npc/11/", "/npc/12/", "/npc/13/", "/npc/14/", "/npc/15/", "/npc/16/", "/npc/17/", "/npc/18/", "/npc/19/", "/npc/20/", "/npc/21/", "/npc/22/", "/npc/23/", "/npc/24/", "/npc/25/", "/npc/26/", "/npc/27/", "/npc/28/", "/npc/29/", "/npc/30/"};
    int[] bankCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0};
    /** Player asset name and the image counts of its two sprites (body, aim). */
    String[] hudIndexes = {"/player/"};
    int[] itemSlotCounts = {8, 1};
    /** Tile image count less one per theme. */
    int[] mapCounts = {0, 0, 0, 0};
    int[] npcCounts = {};
    int[] defaults = new int[20];
    int[][] uiSpriteSizes = new int[5][2];
    int[][] npcSizes = new int[31][2];
    int[][] npcHitOffsets = new int[31][2];
    /** Score of a killed enemy per mode: [mode * 2] when hit in the weak spot, [mode * 2 + 1] otherwise. */
    int[] enemyPoints = new int[62];
    /** Per enemy mode below 6: hit points, attack and reward. */
    int[] baseSpeeds = {100, 100, 100, 100, 100, 100};
    int[] baseScales = {100, 100, 100, 100, 100, 100};
    int[] baseTimers = {100, 100, 100, 100, 100, 100};

    /** Shop prices: [0] supplies, [1] upgrades (a negative price marks the last level). */
    int[][] priceTable = {{200, 300, 500, 0, 0, 0, 0, 0, 0, 0}, new int[10]};
    /** Upgrade prices per upgrade row and current level (0 = not owned, -1 = at the last level). */
    int[][] upgradeCosts = {
            {0, 300, 600, 1000, -1, -1, -1},
            {0, 200, 400, 800, -1, -1, -1},
            {0, 500, 900, 1500, 2200, 3000, 4000},
            {0, 300, 500, 800, 1200, 1600, -1},
            {0, 600, 1000, 1600, 2400, 3200, 4200},
            {0, 300, 500, 800, 1200, 1600, -1},
            {0, 800, 1500, 2500, -1, -1, -1},
            {0, 400, 800, 1200, -1, -1, -1},
            {0, 500, 1000, 1500, -1, -1, -1},
            {0, 700, 1200, 1800, -1, -1, -1}};
    /** Stat values per weapon and level. */
    int[][] statTable = {{10, 14, 18, 24, 30, 38, 46}, {20, 26, 32, 40, 50, 60, 72}, {30, 38, 46, 56, 68, 80, 95}};
    /** Money reward per map. */
    int[] stageRewards = new int[15];
    /** Sort order per item id. */
    int[] sortKeys = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
    /** New-game item counts, item levels and equipped slots. */
    byte[] defaultFlags = {1, 1, 1, 1, 10, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    byte[] defaultCounts = {0, 3, 4, 1, 1, 0, 3, 2, 3, 1, 1, 3, 2, 1, 0};
    byte[] defaultStats = {5, 6, 7, 10, 11, 12, 8};
}
