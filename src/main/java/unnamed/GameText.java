package unnamed;

/**
 * The game's static texts and tables, read by GameScreen (which implements this interface) and by
 * GameView as GameScreen.x. Each table has the sizes and value ranges its readers index; the texts
 * are empty but for the help and about pages, and the dialogue rows only end the dialog ("end").
 */
public interface GameText {
    /** Loading-screen tips; GameView picks messages[0][0..9]. */
    String[][] messages = {{"", "", "", "", "", "", "", "", "", ""}};
    /** Typewriter texts of scene 65, read as briefs[2 - dialogStage] and briefs[6 - dialogStage]; each is a list of lines. */
    String[][] briefs = {{""}, {""}, {""}, {""}, {""}, {""}, {""}};
    String[] bigTexts = {"", "", "", "", "", "", "", "", "", "", "", ""};
    String[] hintTexts = {"", "", "", "", ""};
    /** Help and about pages, one text each; each comma ends a row of the guanyu page's textbox0. */
    String[] helpText = {"方向键或2、4、6、8键：移动,5键或左软键：确定,右软键：返回,战斗中5键：射击,0键：盾牌,3键：换枪,9键：换弹,"};
    String[] aboutText = {"雷霆与耗子一起亡命天涯,版本：1.0,"};
    String[] hudMessages = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    String[] pageTexts = {"", "", "", "", "", ""};
    /** Tutorial hints, indexed by the tutorial step counters2[0]. */
    String[] tutorialHints = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    String[] uiLabels = {"", "", "", "", "", "", ""};
    String[] areaNames = {"监狱", "沙滩", "基地"};
    /** Label texts of the map page: weaponTypes[map] and weaponTypes[map * 3 + i]. */
    String[] weaponTypes = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    /** Per item id: title and the two texts around the stat value. */
    String[][] weaponStats = {
            {"", "", ""},
            {"", "", ""},
            {"", "", ""},
            {"", "", ""},
            {"", "", ""},
            {"", "", ""},
            {"", "", ""},
            {"", "", ""},
            {"", "", ""},
            {"", "", ""},
            {"", "", ""},
            {"", "", ""},
            {"", "", ""},
            {"", "", ""},
            {"", "", ""}};
    /** Per story event: speaker, text, then tag and argument pairs ("spe", "item", "end"). */
    String[][] dialogueScript = {
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""},
            {"", "", "end", ""}};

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
    int[][] priceTable = new int[2][10];
    /** Upgrade prices per upgrade row and level. */
    int[][] upgradeCosts = new int[10][100];
    /** Stat values per weapon and level. */
    int[][] statTable = new int[3][7];
    /** Money reward per map. */
    int[] stageRewards = new int[15];
    /** Sort order per item id. */
    int[] sortKeys = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
    /** New-game item counts, item levels and equipped slots. */
    byte[] defaultFlags = {1, 1, 1, 1, 10, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    byte[] defaultCounts = {0, 3, 4, 1, 1, 0, 3, 2, 3, 1, 1, 3, 2, 1, 0};
    byte[] defaultStats = {5, 6, 7, 10, 11, 12, 8};
}
