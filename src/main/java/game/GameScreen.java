package game;

import unnamed.GameText;
import unnamed.GameUtil;
import unnamed.Input;
import unnamed.Listener;
import unnamed.Screen;
import unnamed.ScreenLoader;
import unnamed.Widget;

/**
 * Main game screen. It keeps the game state in fields, and its constructor also sets the static
 * mainGame reference shared by every instance.
 */
public final class GameScreen extends Screen implements Input, GameText, Listener {
    private static GameView mainGame;
    private static int cacheSize = 100;
    public static boolean active = false;
    boolean hardMode;
    boolean animated;
    boolean bonusActive;
    private String playerSaveKey;
    private String missionSaveKey;
    boolean sceneReady;
    int dialogIndex;
    BattleScene player;
    SpriteLayer[] actors2;
    public Sprite[] sprites;
    private com.a.a.d.i[] imageCache;
    private String[] cacheKeys;
    private int cacheCount;
    public short[][][] npcData;
    private int saveSlot;
    boolean canSkip;
    boolean battleOver;
    boolean hasItem;
    boolean actionTriggered;
    boolean cutscene;
    boolean fireHeld;
    private String[] oldKeys;
    private int oldKeyCount;
    private String[][] pageNames;
    private int[][][] pageRegions;
    private int[] savedModes;
    private int[][] savedRegions;
    String[] currentPages;
    private int[] savedOffsets;
    private int scrollOffset;
    int battleHits;
    int energy;
    int maxEnergy;
    int minScroll;
    int battleTimer;
    int killCount;
    private int[][] hitBoxes;
    int animTimer;
    private boolean charging;
    private String[] textLines;
    int levelWidth;
    int scrollX;
    int battleRound;
    int battleMisses;
    private boolean dragActive;
    private ScreenOverlay overlay;
    public int x;
    GameUtil util;
    Sprite[][] spriteRows;
    private int promptOffset;
    private int sampleWidth;
    public int[][][] itemSlots;
    int[][][] flagGrid;
    private int[] counters;
    int[][] cellMarks;
    int dialogStage;
    private int missionIndex;
    int[] counters2;
    private int blockedTurns;
    private int purchasePrice;
    int loadMode;
    int pageIndex;
    private int dialogPhase;
    private int messageIndex;
    int difficulty;
    byte cursor;
    private int phase;
    private int prizeIndex;
    private int dialogIndex2;
    public byte eventId;
    int mode;
    private int[] storyFlags;
    int[] statBuffer;
    int[] ammo;
    int[] choiceStates;
    int[] itemCounts;
    int[] dialogFlags;
    int[] labelCoords;
    private int attemptCount;
    int[] cooldowns;
    private int previousPose;
    private int moveTimer;
    private int[] moveParams;
    int[] npcTimers;
    private boolean hitThisFrame;
    private boolean initialized;
    private boolean stomped;
    private boolean confirmPending;
    int[] stepCounter;
    byte[] buttonState;
    int[] labelBounds;
    public com.a.a.d.i pickedItem;
    public com.a.a.d.i[] slotImages;
    public com.a.a.d.i[] itemImages;
    private com.a.a.d.i[] leftImages;
    public com.a.a.d.i[] minimaps;
    public com.a.a.d.i[] shopImages;
    public com.a.a.d.i[] numImages;
    public com.a.a.d.i[] bigNumImages;
    public com.a.a.d.i[] npcImages;
    public com.a.a.d.i[] extraPortraits;
    public int eventType;
    private int npcIndex;
    private int selectedSlot;
    private int[] enabledFlags;
    private int difficulty2;
    private int firstVisitFlag;
    byte defaultSpeed;
    int[] statCounters;
    boolean[] flags;
    public int[] counters3;
    private int dialogChoice;
    public byte[] moveDir;
    public byte[] usedFlags;
    public byte[] clearedFlags;
    private int[] prevCounters;
    private int fadeTimer;
    private byte lastMenuId;
    private int lastAction;
    public int offsetX;
    int[][] labelPositions;
    private int[] optionFlags;
    private int returnFromHelp;
    public int offsetY;
    public int currentY;
    private int[][] slotValues;
    private int rowOffsetTop;
    private int rowOffsetMid;
    private int rowOffsetBottom;
    private int inputIndex;
    private int unlockResult;
    private int[] targetSequence;
    private int[] inputSequence;
    private int sequenceLength;
    private int timeLeft;
    private int equippedSlot;
    private int phase2;
    Sprite[] backLayer;
    Sprite[] frontLayer;
    Sprite[] effects;
    private int[] spawnPoints;
    private int scrollSpeed;
    private int[][] attackPoints;
    boolean highlighted;
    public byte[] kinds;
    private int savedWidth;
    private int savedHeight;
    private int scaledWidth;
    private int scaledHeight;
    private int dragStartX;
    private int dragStartY;
    private int dragDeltaX;
    private int dragDeltaY;
    private int absDeltaX;
    private int absDeltaY;
    private int absStartX;
    private int absStartY;
    private int menuState;
    private int bestIndex;
    private int hasTypeOne;
    private int hasTypeTwo;
    private int hasTypeThree;
    private boolean wasMoving;
    private boolean hasAnchor;
    private boolean active2;
    private boolean canSelect;
    private int pendingFlag;
    private int pendingState;
    int[] stateCounters;
    int[] inputLock;
    private int tileSize;
    private int[] soundIds;
    private String[] labelSceneNames;
    private String[] formSceneNames;
    private int[][] labelIds;
    private int[][] formLabelIds;
    private String[] textboxSceneNames;
    private int[][] textboxIds;
    private String[] regionSceneNames;
    private int[][] regionIds;
    private String[] offsetSceneNames;
    private int[][] offsetRules;
    private int touchX;
    private int touchY;
    private int hitX;
    private int hitStepX;
    private int hitY;
    private int hitStepY;
    private int hitW;
    private int hitH;
    private int[][] codeTable;
    private int[] codeIds;
    private EntityUpdater updater;
    Widget[] widgets;

    GameScreen(GameView mainGame) {
        this.overlay = null;
        int[] stateTemplate = {0, -1, 0, 0, 0};
        this.x = 3;
        this.util = new GameUtil();
        this.spriteRows = new Sprite[4][];
        // This copies the value of GameUtil.screenHeight at construction time, so later changes to
        // screenHeight do not reach promptOffset or codeTable.
        this.promptOffset = GameUtil.screenHeight;
        this.sampleWidth = GameUtil.sampleWidth;
        (new int[1])[0] = -this.promptOffset + 5;
        this.itemSlots = new int[2][][];
        this.flagGrid = new int[2][50][2];
        this.counters = new int[]{0, 0};
        this.cellMarks = new int[15][7];
        this.dialogStage = 0;
        this.missionIndex = 0;
        this.counters2 = new int[]{0, 0, 0};
        this.blockedTurns = 0;
        this.purchasePrice = 0;
        this.loadMode = 0;
        this.pageIndex = 0;
        this.dialogPhase = 0;
        this.messageIndex = 0;
        this.difficulty = 0;
        this.cursor = 0;
        this.phase = 0;
        this.prizeIndex = 0;
        this.dialogIndex2 = 0;
        this.eventId = 0;
        // mode starts at -1 rather than 0.
        this.mode = -1;
        this.storyFlags = new int[]{0, 0, 0};
        this.statBuffer = new int[]{0, 0, 0, 0, 0, 0};
        this.ammo = new int[]{4, 4, 4, 0};
        this.choiceStates = new int[]{0, -1, -1, -1};
        this.itemCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.dialogFlags = new int[]{0, 0, 0, 0, 0, 0};
        this.labelCoords = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.attemptCount = 0;
        this.cooldowns = new int[]{0, 0};
        this.previousPose = 0;
        this.moveTimer = 0;
        this.moveParams = new int[]{0, 0, 0};
        this.npcTimers = new int[]{0, 0, 0};
        this.hitThisFrame = true;
        this.initialized = false;
        this.stomped = false;
        this.confirmPending = false;
        this.stepCounter = new int[]{0, 15};
        this.buttonState = new byte[]{0, 0, 0};
        this.labelBounds = new int[44];
        this.pickedItem = null;
        this.slotImages = new com.a.a.d.i[22];
        this.itemImages = new com.a.a.d.i[34];
        this.leftImages = new com.a.a.d.i[8];
        this.minimaps = new com.a.a.d.i[24];
        this.shopImages = new com.a.a.d.i[28];
        this.numImages = new com.a.a.d.i[12];
        this.bigNumImages = new com.a.a.d.i[11];
        this.npcImages = new com.a.a.d.i[11];
        this.extraPortraits = new com.a.a.d.i[1];
        this.eventType = 0;
        this.npcIndex = 0;
        // -1 means that no slot is selected yet.
        this.selectedSlot = -1;
        this.enabledFlags = new int[]{1, 1, 1, 1};
        this.difficulty2 = 0;
        this.firstVisitFlag = 0;
        this.defaultSpeed = 40;
        this.statCounters = new int[]{640, 640};
        this.flags = new boolean[]{true, true};
        this.counters3 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.dialogChoice = 0;
        this.moveDir = new byte[]{0, 0, 0, 0};
        this.usedFlags = new byte[]{0, 0, 0, 0, 0};
        this.clearedFlags = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.prevCounters = new int[]{0, 0};
        this.fadeTimer = 0;
        // The cast is needed to store -1 in a byte field.
        this.lastMenuId = (byte) -1;
        this.lastAction = 1;
        this.offsetX = 0;
        byte[] pairBytes = {0, 0};
        this.labelPositions = null;
        this.optionFlags = new int[]{0, 0};
        this.returnFromHelp = 0;
        this.offsetY = 0;
        this.currentY = 0;
        // Each row is an ordering of 0 to 3, with 0 always in the second position.
        this.slotValues = new int[][]{{1, 0, 3, 2}, {3, 0, 1, 2}, {2, 0, 3, 1}};
        this.rowOffsetTop = 0;
        this.rowOffsetMid = 0;
        this.rowOffsetBottom = 0;
        this.inputIndex = 0;
        // This starts at -1, as do timeLeft and bestIndex below.
        this.unlockResult = -1;
        // Both sequences hold 10 entries, so sequenceLength must stay at 10 or below.
        this.targetSequence = new int[10];
        this.inputSequence = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.sequenceLength = 3;
        this.timeLeft = -1;
        this.equippedSlot = 0;
        this.phase2 = 1;
        this.backLayer = new Sprite[8];
        this.frontLayer = new Sprite[5];
        this.effects = new Sprite[5];
        this.spawnPoints = new int[]{95, 323, 582, 741};
        this.scrollSpeed = 0;
        this.attackPoints = new int[9][2];
        this.highlighted = false;
        this.kinds = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.savedWidth = 0;
        this.savedHeight = 0;
        this.scaledWidth = 0;
        this.scaledHeight = 0;
        this.dragStartX = 0;
        this.dragStartY = 0;
        this.dragDeltaX = 0;
        this.dragDeltaY = 0;
        this.absDeltaX = 0;
        this.absDeltaY = 0;
        this.absStartX = 0;
        this.absStartY = 0;
        this.menuState = 0;
        this.bestIndex = -1;
        this.hasTypeOne = 0;
        this.hasTypeTwo = 0;
        this.hasTypeThree = 0;
        this.wasMoving = false;
        this.hasAnchor = false;
        this.active2 = false;
        this.canSelect = false;
        this.pendingFlag = 0;
        int[] fourSlots = {0, 0, 0, 0};
        int[] tenSlots = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] unsetPair = {-1, -1};
        this.pendingState = 0;
        this.stateCounters = new int[]{0, 0, 0, 0};
        this.inputLock = new int[]{0, 0, 0};
        this.tileSize = 5;
        this.soundIds = new int[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, -6, -7, -5, -1, -2, -3, -4, 0};
        int[][] arrowOffsets = {{2, 0, -30, 38, 27}, {3, 0, 30, 38, 27}, {4, -30, 0, 38, 27}, {5, 30, 0, 38, 27}};
        int[][] arrowButtons = {{2, 300, 0, 40, 40}, {3, 300, 250, 40, 40}, {4, 0, 160, 40, 40}, {5, 600, 160, 40, 40}};
        this.labelSceneNames = new String[]{"/uidata/shangdian0.uid", "/uidata/zhuangbei0.uid", "/uidata/mapa.uid", "/uidata/querentanchu0.uid", "/uidata/shifou.uid", "/uidata/shezhi.uid", "/uidata/smstanchu.uid", "/uidata/fasong.uid", "/uidata/guanyu.uid", "/uidata/tongji.uid", "/uidata/xuanguan0.uid", "/uidata/zhandou.uid", "/uidata/zuojian.uid", "/uidata/smsduanxinshangdian.uid"};
        this.formSceneNames = new String[]{"/uidata/shangdian0.uid"};
        this.labelIds = new int[][]{{29, 13, 30, 14, 32, 15, 33, 16}, {71, 10, 72, 11}, {15, 13, 16, 14, 17, 15, 18, 16, 5, 10, 6, 11}, {14, 10, 15, 11}, {13, 10, 14, 11}, {5, 10, 6, 11, 21, 15, 22, 16}, {0, 10, 8, 11}, {3, 11}, {5, 10, 6, 11}, {5, 10, 6, 11}, {40, 13, 41, 14, 42, 15, 43, 16, 44, 5}, {25, 10, 24, 11, 11, 9, 10, 1, 8, 0, 4, 3, 5, 3, 6, 3, 7, 3}, {3, 10, 4, 10, 5, 10, 6, 10}, {37, 10, 42, 11}, {18, 0, 19, 1}, {18, 0, 19, 1, 23, 2, 24, 3}, {18, 0, 19, 1}, {16, 0, 17, 1}, {7, 0, 8, 1}, {26, 0, 27, 1, 28, 2, 29, 3}, {32, 0, 33, 1}, {27, 0, 28, 1, 25, 4, 26, 45}, {31, 0, 32, 1}, {27, 0, 28, 1, 25, 2, 26, 3}, {27, 0, 28, 1, 25, 2, 26, 3}, {28, 0, 29, 1}, {18, 0, 19, 1}, {15, 1}, {16, 1}, {0, 1}, {28, 4, 29, 5, 26, 0}, {16, 0, 17, 1}};
        this.formLabelIds = new int[][]{{29, 13, 30, 14, 32, 15, 33, 16, 41, 10, 46, 11}, {28, 13, 29, 14, 31, 15, 32, 16, 38, 10, 42, 11}};
        // These are empty, so a lookup in the textbox tables finds no match.
        this.textboxSceneNames = new String[0];
        this.textboxIds = new int[0][];
        this.regionSceneNames = new String[]{"/uidata/querentanchu.uid", "/uidata/querentanchu1.uid", "/uidata/querentanchu2.uid", "/uidata/duihua.uid"};
        // There are four rows here, the same number as the names in regionSceneNames.
        this.regionIds = new int[][]{new int[]{0, 5}, new int[]{0, 0}, new int[]{0, 0}, new int[]{0, 5}};
        String[] uidTable = {"/uidata/chakanchengchi.uid", "/uidata/chakanwujiang.uid", "/uidata/chengchichakan.uid", "/uidata/fengmian.uid", "/uidata/gongnengjianzhu.uid", "/uidata/jinnang.uid", "/uidata/majiangxuanren.uid", "/uidata/majiangxuanren1.uid", "/uidata/shezhi.uid", "/uidata/tiaozheng.uid", "/uidata/wujiangzhuangbei.uid", "/uidata/xitong.uid", "/uidata/xitong176.uid", "/uidata/xuanzejineng.uid", "/uidata/zanting.uid", "/uidata/zanting176.uid", "/uidata/zhuangbeibaoguo.uid", "/uidata/zhuangbeidian.uid"};
        int[][] markShape = {{0}, {0}, {0}, {0}, {0}, {2}, {1}, {1}, {1}, {1}, {0}, {0}, {0}, {2}, {0}, {0}, {0}, {0}};
        this.offsetSceneNames = new String[]{"/uidata/bangzhu.uid", "/uidata/biwudahui2.uid", "/uidata/chakanchengchi.uid", "/uidata/chakanditu.uid", "/uidata/chakanwujiang.uid", "/uidata/chakanwujiangtanchu.uid", "/uidata/chengchichakan.uid", "/uidata/duizhanwujiang.uid", "/uidata/gaofenbang.uid", "/uidata/gongnengjianzhu.uid", "/uidata/jinnang.uid", "/uidata/jiuguan.uid", "/uidata/majiangxuanren.uid", "/uidata/majiangxuanren1.uid", "/uidata/nianzhongzongjie.uid", "/uidata/shezhi.uid", "/uidata/shiyongwujiang.uid", "/uidata/sms.uid", "/uidata/sms1.uid", "/uidata/tianxiayi.uid", "/uidata/tiaozheng.uid", "/uidata/tongjsfdai.uid", "/uidata/wujiangzhuangbei.uid", "/uidata/xuannvren.uid", "/uidata/xuanzejineng.uid", "/uidata/zhuangbeibaoguo.uid", "/uidata/zhuangbeidian.uid", "/uidata/zhuxuanren.uid", "/uidata/zuocishuohua.uid"};
        // There are 29 rows here, the same number as the names in offsetSceneNames.
        this.offsetRules = new int[][]{{1, 16, 0, -10, 20, 10}, {0, 0, -10, -5, 20, 10, 0, 1, -10, -5, 20, 10}, {1, 39, 0, -10, 20, 10, 1, 40, -20, -10, 20, 10}, {1, 0, -20, -5, 20, 10}, {1, 27, 0, -10, 20, 10, 1, 28, -20, -10, 20, 10}, {1, 51, 0, -10, 20, 10, 1, 50, -20, -10, 20, 10}, {1, 27, 0, -10, 20, 10, 1, 28, -20, -10, 20, 10}, {1, 18, 0, -10, 20, 10, 1, 19, -20, -10, 20, 10}, {1, 16, 0, -10, 20, 10}, {1, 27, 0, -10, 20, 10, 1, 28, -20, -10, 20, 10}, {1, 16, 0, -10, 20, 10, 1, 17, -20, -10, 20, 10}, {1, 18, 0, -10, 20, 10, 1, 19, -20, -10, 20, 10}, {1, 18, 0, -10, 20, 10, 1, 19, -20, -10, 20, 10}, {1, 18, 0, -10, 20, 10, 1, 19, -20, -10, 20, 10}, {1, 18, 0, -10, 20, 10, 1}, {1, 19, -20, -10, 20, 10}, {1, 18, 0, -10, 20, 10, 1}, {1, 18, 0, -10, 20, 10, 1, 19, -20, -10, 20, 10}, {1, 16, 0, -10, 20, 10, 1, 17, -20, -10, 20, 10}, {1, 18, 0, -10, 20, 10}, {1, 26, -10, -5, 20, 10}, {1, 32, 0, -10, 20, 10}, {1, 27, 0, -10, 20, 10, 1, 28, -20, -10, 20, 10}, {1, 13, 0, -10, 20, 10}, {1, 31, 0, -10, 20, 10, 1, 32, -20, -10, 20, 10}, {1, 27, 0, -10, 20, 10, 1, 28, -20, -10, 20, 10}, {1, 27, 0, -10, 20, 10, 1, 28, -20, -10, 20, 10}, {1, 27, 0, -10, 20, 10, 1, 28, -20, -10, 20, 10}, {1, 18, 0, -10, 20, 10}};
        int[][] bounds = {{34, 48, 0, 0, 640, 360, 0, 0}, {54, 53, 0, 0, 640, 360, 1, 0}, {60, 48, 0, 0, 640, 360, 2, 0}, {65, 53, 0, 0, 640, 360, 1, 0}, {70, 53, 0, 0, 640, 360, 1, 0}, {20, 48, 0, 0, 640, 360, 2, 1}, {20, 48, 0, 0, 640, 360, 1, 2}, {20, 53, 0, 0, 640, 360, 1, 6}, {20, 48, 0, 0, 640, 360, 1, 10}, {64, 53, 0, 0, 640, 360, 2, 0}, {67, 53, 0, 0, 640, 360, 1, 0}};
        this.touchX = 0;
        this.touchY = 0;
        this.hitX = 217;
        this.hitStepX = 73;
        this.hitY = 165;
        this.hitStepY = 45;
        this.hitW = 70;
        this.hitH = 45;
        // The third row is worked out from sampleWidth and promptOffset. It must stay after those
        // two fields are assigned, because before that both are still 0. Example: sampleWidth 10
        // and promptOffset 20 give x = 320 - 40 = 280, y = 360 - 24 = 336, width 50 and height 28.
        this.codeTable = new int[][]{{0, 300, 80, 60, 10}, {580, 300, 80, 60, 11}, {320 - (this.sampleWidth << 2), 360 - (this.promptOffset + 4), this.sampleWidth * 5, this.promptOffset + 8, 0}, {205, 293, 60, 60, 15}, {376, 293, 60, 60, 16}, {270, 310, 100, 40, 12}, {80, 6, 480, 320, 5}, {295, 340, 50, 50, 0}};
        // Every entry starts at -1. There is one entry for each of the eight rows of codeTable.
        this.codeIds = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
        // This is a static field, so building a second GameScreen replaces the reference for every
        // instance.
        GameScreen.mainGame = mainGame;
        // The updater is given this screen only after all the tables above are filled in, so
        // anything it reads from the screen during construction is already set.
        this.updater = new EntityUpdater(this);
        this.screenIndex = 0;
        this.menuIndex = 33;
        // The slot and item groups are sized exactly to their counts, while the bank, map and NPC
        // groups below get one extra entry each.
        for (int j = 0; j < slotCounts.length; j++) {
            this.slotImageGroups[j] = new com.a.a.d.i[slotCounts[j]];
        }
        for (int j = 0; j < itemSlotCounts.length; j++) {
            this.itemSlotImages[j] = new com.a.a.d.i[itemSlotCounts[j]];
        }
        for (int j = 0; j < bankCounts.length; j++) {
            this.bankImages[j] = new com.a.a.d.i[bankCounts[j] + 1];
        }
        for (int j = 0; j < mapCounts.length; j++) {
            this.mapImages[j] = new com.a.a.d.i[mapCounts[j] + 1];
        }
        // This loop is bounded by npcImageGroups.length and not by npcCounts.length, so npcCounts
        // needs at least as many entries as npcImageGroups.
        for (int j = 0; j < this.npcImageGroups.length; j++) {
            this.npcImageGroups[j] = new com.a.a.d.i[npcCounts[j] + 1];
        }
        defaults[13] = 6;
        defaults[14] = 90;
        defaults[15] = 10;
        defaults[16] = 10;
        defaults[17] = 17;
        defaults[18] = 59;
        defaults[19] = 20;
        ScreenLoader.getInstance(this);
        // The resource provider is installed before initScreenSize runs.
        ScreenLoader.setResourceProvider(new SpriteLoader(this));
        ScreenLoader.getInstance(this);
        ScreenLoader.initScreenSize();
        this.widgets = new Widget[3];
    }

    /**
     * This returns null instead of throwing when K fails for any reason, so callers must check for
     * null.
     */
    private static com.a.a.d.i createImage(String path) {
        com.a.a.d.i image = null;
        try {
            image = com.a.a.d.i.K(path);
        } catch (Exception e) {
        }
        return image;
    }

    /**
     * Both branches write the same key and data. The last argument is false when the store opens
     * and true when it does not.
     */
    private void syncSmsFlag() {
        if (GameUtil.openDatabase("qcs4_sms")) {
            GameUtil.saveDatabase("qcs4_sms", smsFlags, false);
        } else {
            GameUtil.saveDatabase("qcs4_sms", smsFlags, true);
        }
    }

    private void loadSettings() {
        if (GameUtil.openDatabase(this.playerSaveKey)) {
            this.saveData = GameUtil.readDatabase(this.saveData);
        } else {
            // When the player store cannot be opened, the reads below take whatever saveData holds
            // after resetState2 runs.
            this.resetState2();
        }
        // Values read from the save are clamped so that a negative or zero value becomes 0. Each
        // field is read twice, once for the test and once for the value. The layout is an int at
        // byte 0, shorts at bytes 4 and 6, and an int at byte 8, so bytes 0 to 11 are used up
        // before the single bytes at 12 and 13.
        this.hp = GameUtil.readInt(this.saveData, 0) > 0 ? GameUtil.readInt(this.saveData, 0) : 0;
        this.coins = GameUtil.readShort(this.saveData, 4) > 0 ? GameUtil.readShort(this.saveData, 4) : 0;
        this.gold = GameUtil.readInt(this.saveData, 8) > 0 ? GameUtil.readInt(this.saveData, 8) : 0;
        this.mp = GameUtil.readShort(this.saveData, 6) > 0 ? GameUtil.readShort(this.saveData, 6) : 0;
        this.counters2[0] = this.saveData[12];
        this.eventId = this.saveData[13];
        // The settings blocks start at bytes 25, 40, 55, 62 and 65. settingsA may hold at most 15
        // entries, settingsB 15, settingsC 7 and settingsD 3 before one block runs into the next.
        // saveData must be at least 65 plus settingsE.length bytes long, or these loops throw.
        for (int j = 0; j < this.settingsA.length; j++) {
            this.settingsA[j] = this.saveData[j + 25];
        }
        for (int j = 0; j < this.settingsB.length; j++) {
            this.settingsB[j] = this.saveData[j + 40];
        }
        for (int j = 0; j < this.settingsC.length; j++) {
            this.settingsC[j] = this.saveData[j + 55];
        }
        for (int j = 0; j < this.settingsD.length; j++) {
            this.settingsD[j] = this.saveData[j + 62];
        }
        for (int j = 0; j < this.settingsE.length; j++) {
            this.settingsE[j] = this.saveData[j + 65];
        }
    }

    /**
     * When the mission store cannot be opened, rxData is left as it is.
     */
    private void loadRxData() {
        if (GameUtil.openDatabase(this.missionSaveKey)) {
            this.rxData = GameUtil.readDatabase(this.rxData);
        }
    }

    private void saveRxData() {
        System.arraycopy(this.rxData, 0, this.rxData, 0, this.rxData.length);
        // The last argument is false when the store opens and true when it does not, the same as
        // in syncSmsFlag.
        if (GameUtil.openDatabase(this.missionSaveKey)) {
            GameUtil.saveDatabase(this.missionSaveKey, this.rxData, false);
        } else {
            GameUtil.saveDatabase(this.missionSaveKey, this.rxData, true);
        }
    }

}
