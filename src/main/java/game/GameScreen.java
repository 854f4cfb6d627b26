package game;

import java.lang.reflect.Array;
import unnamed.GameText;
import unnamed.GameUtil;
import unnamed.Input;
import unnamed.KeyState;
import unnamed.Listener;
import unnamed.Screen;
import unnamed.ScreenLoader;
import unnamed.TextBox;
import unnamed.Widget;

/**
 * Main game screen. It keeps the game state in fields, and its constructor also sets the static
 * mainGame reference shared by every instance.
 */
public final class GameScreen extends Screen implements Input, GameText, Listener {
    private static GameView mainGame;
    private static int cacheSize = 100;
    /**
     * Pause flag, set by pauseGame and cleared by a pointer press while key 5, 6 or 7 is down.
     */
    public static boolean active = false;
    // --- state flags ---
    boolean hardMode;
    boolean animated;
    boolean bonusActive;
    // --- save keys ---
    private String playerSaveKey;
    private String missionSaveKey;
    boolean sceneReady;
    int dialogIndex;
    BattleScene player;
    SpriteLayer[] actors2;
    public Sprite[] sprites;
    private com.a.a.d.Image[] imageCache;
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
    private PaymentManager overlay;
    public int x;
    GameUtil util;
    Sprite[][] actors;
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
    /**
     * -1 means no stage is chosen.
     */
    byte cursor;
    private int phase;
    private int prizeIndex;
    private int dialogIndex2;
    public byte eventId;
    int mode;
    private int[] storyFlags;
    /** 状态栏数值：xShift, ammoLimit, cooldown, heightLimit - cooldown, yShift, widthLimit - yShift */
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
    /**
     * buttonState[1] is the selected map and buttonState[2] the stage within it. Together they
     * form the missionData and stageTable index.
     * [0] is the current map area, [1] the map index after an area crossing, and [2] is compared
     * with cursor before confirming.
     */
    byte[] buttonState;
    int[] labelBounds;
    public com.a.a.d.Image pickedItem;
    public com.a.a.d.Image[] slotImages;
    public com.a.a.d.Image[] itemImages;
    private com.a.a.d.Image[] leftImages;
    public com.a.a.d.Image[] minimaps;
    public com.a.a.d.Image[] shopImages;
    public com.a.a.d.Image[] numImages;
    public com.a.a.d.Image[] bigNumImages;
    public com.a.a.d.Image[] npcImages;
    public com.a.a.d.Image[] extraPortraits;
    public int eventType;
    int npcIndex;
    private int selectedSlot;
    private int[] enabledFlags;
    private int difficulty2;
    private int firstVisitFlag;
    byte defaultSpeed;
    int[] statCounters;
    boolean[] flags;
    public int[] counters3;
    private int dialogChoice;
    public int[] moveDir;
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
    /** actors[1] 中各元件的类型 (1, 2, 3) */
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
    private boolean targetLocked;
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
    private EntityUpdater renderer;
    Widget[] forms;
    private static final int TABLE_ROW_WIDTH = 25;
    private static final int COL_STAGE_TYPE = 2;
    private static final int COL_EFFECT = 7;
    private static final int CELL_STATIC = 0;
    private static final int CELL_HOVER = 1;
    private static final int TYPE_BOSS = 5;
    private static final int FRAME_SCORE = 15;
    private static final int FRAME_MESSAGE = 19;
    private static final int FRAME_INTRO = 17;
    private static final int FRAME_SELECT = 18;
    private static final int FRAME_EFFECT = 66;
    private static final int FRAME_HARD_TRANS = 68;
    private static final int FRAME_TABLE = 69;
    private static final int FRAME_CONFIRM = 63;
    private static final int FRAME_LEFT_DIALOG = 52;
    /** Scene state, set by setMode. The game starts with the first logo scene. */
    int gameState = 3;
    /** Battle sub-state of scene 20: 1 and 2 play, 4 wipe, 5 direction page, 6 map, 7 to 10 scripted. */
    int subState;
    /** Scene 20 runs and draws the battle frame while this is 0. */
    int subMode;
    int screenIndex;
    /** Frame timer pairs: [k] counts up to [k + 10]. */
    int[] timers = new int[20];
    /** Music volume, 0 to 5. */
    int maxLevel;
    java.util.Hashtable spriteCache = new java.util.Hashtable();
    com.a.a.d.Image[][] spriteFrames = new com.a.a.d.Image[28][];
    com.a.a.d.Image[][] frameData = new com.a.a.d.Image[31][];
    com.a.a.d.Image[][] layerIds = new com.a.a.d.Image[4][];
    com.a.a.d.Image[][] itemSlotImages = new com.a.a.d.Image[2][];
    com.a.a.d.Image[][] npcImageGroups = new com.a.a.d.Image[0][];
    com.a.a.d.Image[] iconImages;
    com.a.a.d.Image[] logoImages;
    com.a.a.d.Image[] mapImages = new com.a.a.d.Image[3];
    com.a.a.d.Image[] tileImages;
    com.a.a.d.Image[] effectImages;
    int[] bgColors = {0};
    int bgIndex;
    int themeIndex;
    int layoutMode;
    /** Copied from the stage table row and its stage record. */
    int maxHp;
    int stateId;
    int phaseType;
    int partSlot;
    int partFlag;
    int stageId;
    int partIndex;
    int tier;
    FrameData[] itemDefs;
    int level;
    int countdown;
    int retryCount;
    int result;
    boolean shipArrived;
    int lastRoll;
    /** The player record: money, ammunition stocks, play time, items, levels, slots, area and map states. */
    byte[] saveBuffer;
    int gold;
    int heightLimit;
    int widthLimit;
    int playSeconds;
    int ammoLimit;
    int cooldown;
    int xShift;
    int yShift;
    byte[] stats = new byte[15];
    byte[] upgradeLevels = new byte[15];
    byte[] sortIds = new byte[7];
    byte[] extraA = new byte[3];
    byte[] stageStates = new byte[35];
    /** The mission record: [map * 25 + cell] cell states, [24] -1 while there is no save. */
    byte[] missionData = new byte[375];
    byte[] smsFlags = new byte[25];
    byte[] visitFlags = new byte[25];
    int[][] mapNodes = new int[25][5];
    int[] slotUnlocks = {1};
    byte[] formValues = new byte[3];
    int returnMode;
    long lastTickMillis;
    long nowMillis;
    long lastSoundTime;
    long frameStart;
    int smsType;
    int smsCategory;
    int smsStep;
    int popupFlag;
    int popupStyle;
    int[] stepCounts = new int[2];
    int[] saveProgress = new int[3];
    int pauseOption;
    int savedVolume;
    int keyCode;
    int confirmIndex;
    int focusIndex;
    int menuPhase;
    int drainRate;
    int saveMode;
    int cellCount;
    int[] pendingEvents = new int[1];
    int[] stageProgress = new int[2];
    Object[] cache;
    int bonusTime;
    int bulletSpriteIndex;
    Sprite[] mapTiles;
    Sprite[] npcs;
    Sprite[] missiles;
    Sprite[] objects;
    Sprite[] scenery;
    Sprite[] animations;
    /** Written by the battle updater; no reader in the screen. */
    int gameOver;
    int exitFlag;
    int freeze;
    boolean blocked;
    int expiredCount;
    boolean attackTriggered;
    Sprite pickup;

    GameScreen(GameView mainGame) {
        this.overlay = null;
        int[] stateTemplate = {0, -1, 0, 0, 0};
        this.x = 3;
        this.util = new GameUtil();
        this.actors = new Sprite[4][];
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
        this.slotImages = new com.a.a.d.Image[22];
        this.itemImages = new com.a.a.d.Image[34];
        this.leftImages = new com.a.a.d.Image[8];
        this.minimaps = new com.a.a.d.Image[24];
        this.shopImages = new com.a.a.d.Image[28];
        this.numImages = new com.a.a.d.Image[12];
        this.bigNumImages = new com.a.a.d.Image[11];
        this.npcImages = new com.a.a.d.Image[11];
        this.extraPortraits = new com.a.a.d.Image[1];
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
        this.moveDir = new int[]{0, 0, 0, 0};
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
        this.targetLocked = false;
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
        // The pause flag is static as well: a game started again in the same process (the last one
        // was paused as its activity finished) starts unpaused.
        GameScreen.active = false;
        // The updater is given this screen only after all the tables above are filled in, so
        // anything it reads from the screen during construction is already set.
        this.renderer = new EntityUpdater(this);
        this.screenIndex = 0;
        this.dialogIndex = 33;
        // The slot and item groups are sized exactly to their counts, while the bank, map and NPC
        // groups below get one extra entry each.
        for (int j = 0; j < slotCounts.length; j++) {
            this.spriteFrames[j] = new com.a.a.d.Image[slotCounts[j]];
        }
        for (int j = 0; j < itemSlotCounts.length; j++) {
            this.itemSlotImages[j] = new com.a.a.d.Image[itemSlotCounts[j]];
        }
        for (int j = 0; j < bankCounts.length; j++) {
            this.frameData[j] = new com.a.a.d.Image[bankCounts[j] + 1];
        }
        for (int j = 0; j < mapCounts.length; j++) {
            this.layerIds[j] = new com.a.a.d.Image[mapCounts[j] + 1];
        }
        // This loop is bounded by npcImageGroups.length and not by npcCounts.length, so npcCounts
        // needs at least as many entries as npcImageGroups.
        for (int j = 0; j < this.npcImageGroups.length; j++) {
            this.npcImageGroups[j] = new com.a.a.d.Image[npcCounts[j] + 1];
        }
        timers[13] = 6;
        timers[14] = 90;
        timers[15] = 10;
        timers[16] = 10;
        timers[17] = 17;
        timers[18] = 59;
        timers[19] = 20;
        ScreenLoader.getInstance(this);
        // The resource provider is installed before initScreenSize runs.
        ScreenLoader.setResourceProvider(new SpriteLoader(this));
        ScreenLoader.getInstance(this);
        ScreenLoader.initScreenSize();
        this.forms = new Widget[3];
    }

    /**
     * This returns null instead of throwing when K fails for any reason, so callers must check for
     * null.
     */
    private static com.a.a.d.Image createImage(String path) {
        com.a.a.d.Image image = null;
        try {
            image = com.a.a.d.Image.createImage(path);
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
            this.saveBuffer = GameUtil.readDatabase(this.saveBuffer);
        } else {
            // When the player store cannot be opened, the reads below take whatever saveBuffer holds
            // after resetState2 runs.
            this.resetState2();
        }
        // Values read from the save are clamped so that a negative or zero value becomes 0. Each
        // field is read twice, once for the test and once for the value. The layout is an int at
        // byte 0, shorts at bytes 4 and 6, and an int at byte 8, so bytes 0 to 11 are used up
        // before the single bytes at 12 and 13.
        this.gold = GameUtil.readInt(this.saveBuffer, 0) > 0 ? GameUtil.readInt(this.saveBuffer, 0) : 0;
        this.heightLimit = GameUtil.readShort(this.saveBuffer, 4) > 0 ? GameUtil.readShort(this.saveBuffer, 4) : 0;
        this.playSeconds = GameUtil.readInt(this.saveBuffer, 8) > 0 ? GameUtil.readInt(this.saveBuffer, 8) : 0;
        this.widthLimit = GameUtil.readShort(this.saveBuffer, 6) > 0 ? GameUtil.readShort(this.saveBuffer, 6) : 0;
        this.counters2[0] = this.saveBuffer[12];
        this.eventId = this.saveBuffer[13];
        // The settings blocks start at bytes 25, 40, 55, 62 and 65. stats may hold at most 15
        // entries, upgradeLevels 15, sortIds 7 and extraA 3 before one block runs into the next.
        // saveBuffer must be at least 65 plus stageStates.length bytes long, or these loops throw.
        for (int j = 0; j < this.stats.length; j++) {
            this.stats[j] = this.saveBuffer[j + 25];
        }
        for (int j = 0; j < this.upgradeLevels.length; j++) {
            this.upgradeLevels[j] = this.saveBuffer[j + 40];
        }
        for (int j = 0; j < this.sortIds.length; j++) {
            this.sortIds[j] = this.saveBuffer[j + 55];
        }
        for (int j = 0; j < this.extraA.length; j++) {
            this.extraA[j] = this.saveBuffer[j + 62];
        }
        for (int j = 0; j < this.stageStates.length; j++) {
            this.stageStates[j] = this.saveBuffer[j + 65];
        }
    }

    /**
     * When the mission store cannot be opened, missionData is left as it is.
     */
    private void loadRxData() {
        if (GameUtil.openDatabase(this.missionSaveKey)) {
            this.missionData = GameUtil.readDatabase(this.missionData);
        }
    }

    private void saveRxData() {
        System.arraycopy(this.missionData, 0, this.missionData, 0, this.missionData.length);
        // The last argument is false when the store opens and true when it does not, the same as
        // in syncSmsFlag.
        if (GameUtil.openDatabase(this.missionSaveKey)) {
            GameUtil.saveDatabase(this.missionSaveKey, this.missionData, false);
        } else {
            GameUtil.saveDatabase(this.missionSaveKey, this.missionData, true);
        }
    }

	/**
	 * Staged loader: each call does one step and advances stage[0], and loading ends when stage[0]
	 * reaches stage[10]. In the animated branch only counts 0, 10 and 13 do work, so the map is
	 * built on the eleventh call.
	 */
	private void tick() {
		KeyState.getInstance(0).setLayer(2);
		if (animated){
			if (this.timers[0] == this.timers[10]) {
				this.initialized = false;
				for (int i = 0; i < this.spriteFrames[18].length; i++) {
					this.spriteFrames[18][i] = null;
				}
				//条件满足时释放资源
				if(this.visitFlags[this.buttonState[2]] != 1 && 
						stageTable[this.buttonState[1]*25+this.buttonState[2]][2] == 4){
					this.frameData[28][0] = null;
					this.frameData[28][2] = null;
				}
				this.setMode(20);
			} else {
				// Old resources are released only on the first step; initialized selects which
				// release path runs.
				if (this.timers[0] == 0) {
					if (this.initialized) {
						this.releaseResources2();
					} else {
						this.releaseResources();
					}
				}

				switch (this.timers[0]) {
				case 0:
					this.resetState();
					
					//精灵
					this.sprites = new Sprite[94];
					this.sprites[75] = new Sprite(this.spriteFrames[18], this.frameCounts[18], false, spriteCache);
					this.sprites[75].setPosition(130, 260);
					this.sprites[75].setAction(0,2);
					this.sprites[74] = new Sprite(this.spriteFrames[19],this.frameCounts[19], false, spriteCache);
					this.sprites[74].setPosition(305,130);
					GameUtil.closePlayer(GameUtil.player);
					
					break;
				case 10:

					//确定地图编号
					if(this.partIndex <= 5){
						this.themeIndex = 0;
					}else if(5 < this.partIndex && this.partIndex <= 11){
						this.themeIndex = 1;
					}else if(11 < this.partIndex && this.partIndex <= 25){
						this.themeIndex = 2;
					}else if(25 < this.partIndex && this.partIndex <= 48){
						this.themeIndex = 3;
					}else if(49 < this.partIndex && this.partIndex <= 52){
						this.themeIndex = 1;
					}
					
					this.actors2 = new SpriteLayer[1];
					//初始化各地图数据
					this.npcData = GameUtil.loadShortArray3D(themePaths[this.themeIndex]+"npcData"+this.stageId+".mid");
					
					this.actors2[0] = new SpriteLayer(themePaths[this.themeIndex], this.stageId ,layerIds[this.themeIndex],themeSizes[this.themeIndex][0],themeSizes[this.themeIndex][1],this.themeIndex);
					this.actors2[0].index = levelInfo[this.stageId][0];
					this.actors2[0].setSpeed(14);
					this.actors2[0].setBounds(0, 0, this.actors2[0].index, 360);
					this.actors2[0].setPosition(0,0);
					
					//初始化用于存储需要输出的地图NPC索引
					for(int i = 0; i < 2; i++){
						// Each of the first two itemSlots entries gets one 4-int record per
						// bgRects rectangle, so itemSlots itself must already hold at least two
						// entries.
						this.itemSlots[i] = new int[this.actors2[0].bgRects[i].length][];
						for(int n = 0; n < this.actors2[0].bgRects[i].length; n++){
							this.itemSlots[i][n] = new int[4];
						}
					}
					GameUtil.fillArray3D(this.itemSlots, 0);
					
					break;
				case 13:
					this.loadDialogPage(0);
					break;
					
				}
				this.timers[0]++;
			}
		}else{
			if (this.timers[0] == this.timers[10]) {
				this.initialized = false;
				for (int i = 0; i < this.spriteFrames[18].length; i++) {
					this.spriteFrames[18][i] = null;
				}
				//条件满足时释放资源
				if(this.visitFlags[this.buttonState[2]] != 1 && 
						stageTable[this.buttonState[1]*25+this.buttonState[2]][2] == 4){
					this.frameData[28][0] = null;
					this.frameData[28][2] = null;
					this.frameData[28][3] = null;
					this.spriteFrames[25][0] = null;
					this.itemSlotImages[0][3] = null;
					this.itemSlotImages[0][4] = null;
					this.itemSlotImages[0][7] = null;
				}
				this.setMode(20);
				if(this.keyCode == 8){
					renderer.playSound(27);
				}

			} else {
				if (this.timers[0] == 0) {
					if (this.initialized) {
						this.releaseResources2();
					} else {
						this.releaseResources();
					}
				}

				switch (this.menuPhase) {
				case 0:

					if (this.initialized) {
						this.setupStage2();
					} else {
						this.loadBattleStep();
					}
					break;
				}
				this.timers[0]++;
			}
		}
	

		

	}

	//设置页面
	private void loadSettingsUi() {
		this.pushPages(new String[] { "/uidata/shezhi.uid" }, new int[][] { { 0, -1 } });
		this.dialogPhase = 0;
		int[] sizes={6,4};
		// This builds a zero-filled 6x4 int table. Rows 1–5 copy label10–label14, and row 0 stays
		// zero.
		this.labelPositions = (int[][])Array.newInstance(Integer.TYPE, sizes);
		for(int i = 1; i<=5; i++){
			this.labelPositions[i][0] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).x;
			this.labelPositions[i][1] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).y;
			if(this.maxLevel == 0){
				this.labelPositions[i][2] = 0;
				this.labelPositions[i][3] = 0;
			}
		}
		this.setMode(46);
	}

	//更新弹出面板文本区域尺寸
	private void updateLabelSlots(){
		// For volume maxLevel n from 1 to 5, rows 1 to n take the size of label10 to label(9+n) and the
		// other rows are zeroed. For example, mode 3 fills rows 1–3 and clears rows 0, 4 and 5.
		// Any other value leaves the table unchanged.
		switch(this.maxLevel){
		case 0:
			for(int i = 0; i <= 5; i++){
				this.labelPositions[i][2] = 0;
				this.labelPositions[i][3] = 0;
			}
			break;
		case 1:
			for(int i = 0; i<=5; i++){
				if(i == 0 || i != 1){
					this.labelPositions[i][2] = 0;
					this.labelPositions[i][3] = 0;
				}else{
					this.labelPositions[i][2] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).width;
					this.labelPositions[i][3] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).height;
				}
			}
			break;
		case 2:
			for(int i = 0; i<=5; i++){
				if(i == 0 || i > 2){
					this.labelPositions[i][2] = 0;
					this.labelPositions[i][3] = 0;
				}else{
					this.labelPositions[i][2] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).width;
					this.labelPositions[i][3] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).height;
				}
			}
			break;
		case 3:
			for(int i = 0; i<=5; i++){
				if(i == 0 || i > 3){
					this.labelPositions[i][2] = 0;
					this.labelPositions[i][3] = 0;
				}else{
					this.labelPositions[i][2] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).width;
					this.labelPositions[i][3] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).height;
				}
			}
			break;
		case 4:
			for(int i = 0; i<=5; i++){
				if(i == 0 || i > 4){
					this.labelPositions[i][2] = 0;
					this.labelPositions[i][3] = 0;
				}else{
					this.labelPositions[i][2] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).width;
					this.labelPositions[i][3] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).height;
				}
			}
			break;
		case 5:
			for(int i = 0; i<=5; i++){
				if(i == 0 || i > 5){
					this.labelPositions[i][2] = 0;
					this.labelPositions[i][3] = 0;
				}else{
					this.labelPositions[i][2] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).width;
					this.labelPositions[i][3] =  this.forms[this.pageIndex-1].getChild("label"+(9+i)).height;
				}
			}
			break;
		}
	}

	//装备界面
	private void updateEquipmentScreen(){
		// Calls 0–9 only wait, with the fade reset at 0. Call 10 builds the screen, and from 16 on
		// the mode becomes 60. stage[0] still increases after that.
		if (this.timers[0] < 10) {
			if (this.timers[0] == 0) {
				this.mainGame.fadeStep = 0;
			}
		}else{

			if(this.timers[0] >= 16){
				this.setMode(60);
			}else{
				
				if (this.timers[0] == 10) {
					this.mainGame.fadeStep = 0;
					this.hitThisFrame = false;
					this.reset();			
					//加载页面数据
					this.pushPages(new String[] { "/uidata/zhuangbei0.uid","/uidata/querentanchu1.uid","/uidata/shifou.uid" }, new int[][] { { 0, -1 },{2,-1},{2,-1} });
					this.dialogPhase = 0;	
					

					if(this.confirmPending){
						this.forms[this.pageIndex-1].getChild("label71").setNormalImage(createImage("/frame/new/83.png"));
						this.forms[this.pageIndex-1].getChild("label72").setNormalImage((com.a.a.d.Image) null);
					}

						

					//加载物件按钮界面的标签信息
					for(int i = 0; i < this.labelBounds.length; i++){
						// Even entries hold x and odd entries hold y+1 of label(i/2+37), so
						// entries 4 and 5 come from label39.
						if(i % 2 == 0){
							this.labelBounds[i] = this.forms[this.pageIndex-1].getChild("label"+(i/2+37)).x;
						}else{
							this.labelBounds[i] = this.forms[this.pageIndex-1].getChild("label"+(i/2+37)).y+1;
						}
					}
					//载入物品图片
					for(int i = 0; i < this.itemImages.length; i++){
						// Item images are loaded once and reused on later visits.
						if(this.itemImages[i] == null){
							this.itemImages[i] = createImage("/item/"+i+".png");
						}
					}	
					//更新当前界面中的物品
					for(int i = 0; i <= 21; i++){
						// Slots 0–6 follow slotAssign, where -2 shows itemImages[30] and -1 leaves
						// the slot empty. Slots 7–21 show item i-7 only while its count is
						// positive, so slot 9 shows item 2.
						if(i < 7){
							if(this.sortIds[i] == -2){
								this.slotImages[i] = this.itemImages[30];
							}else if(this.sortIds[i] == -1){
								this.slotImages[i] = null;
							}else{				
								this.slotImages[i] = this.itemImages[this.sortIds[i]];
							}
						}else {
							if(this.stats[i-7] <= 0){
								this.slotImages[i] = null;
							}else{
								this.slotImages[i] = this.itemImages[i-7];
							}
						}
					}
					
					
					this.sprites = new Sprite[1];
					//精灵
					this.sprites[0] = new Sprite(this.spriteFrames[12], this.frameCounts[12], false, spriteCache);
					this.sprites[0].dirty = false;
					KeyState.getInstance(0).setLayer(2);
					// counters2[1] becomes 5 when counters2[0] is 10, or when it is 20 and item 8
					// is held.
					if(this.counters2[0] == 10){
						this.counters2[1] = 5;
					}
					if(this.counters2[0] == 20){
						if(this.stats[8] > 0){
							this.counters2[1] = 5;
						}
					}
					this.confirmIndex = -1;
					this.focusIndex = -1;
				}
		    	
			}
		
		}
		this.timers[0]++;
	}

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
        } else if (counters2[0] == 11 && sortIds[1] == 1) {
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

        // slotImages 0 to 6 mirror sortIds, and 7 to 21 mirror stats[i - 7]. A slot
        // value of -2 shows itemImages[30], and -1 shows nothing.
        if (hitThisFrame && pageIndex == 1) {
            for (int i = 0; i <= 21; i++) {
                if (i < 7) {
                    if (sortIds[i] == -2) {
                        slotImages[i] = itemImages[30];
                    } else if (sortIds[i] == -1) {
                        slotImages[i] = null;
                    } else {
                        slotImages[i] = itemImages[sortIds[i]];
                    }
                } else {
                    if (stats[i - 7] <= 0) {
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
                switch (sortIds[forms[pageIndex - 1].selectedIndex]) {
                    case 1:
                        byte val = upgradeLevels[1];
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
                        byte num8 = upgradeLevels[2];
                        // Level times 5 gives tenths, shown without a trailing ".0". Level 3 gives
                        // 15, shown as "1.5", and level 4 gives 20, shown as "2".
                        if (num8 * 5 % 10 == 0) {
                            b = new StringBuffer().append(num8 * 5 / 10).toString();
                        } else {
                            b = new StringBuffer().append(num8 * 5 / 10).append(".").append(num8 * 5 % 10).toString();
                        }
                        break;
                    case 3:
                        byte res = upgradeLevels[3];
                        // Each level takes 30 off 300 tenths. Level 2 gives 240 / 10 = 24, shown
                        // with the 秒 suffix.
                        b = new StringBuffer().append((300 - res * 30) / 10).append("秒").toString();
                        break;
                    case 6:
                        byte num = upgradeLevels[6];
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
                        byte num9 = upgradeLevels[7];
                        if (num9 * 5 % 10 == 0) {
                            b = new StringBuffer().append(num9 * 5 / 10).append("秒").toString();
                        } else {
                            b = new StringBuffer().append(num9 * 5 / 10).append(".").append(num9 * 5 % 10).append("秒").toString();
                        }
                        break;
                    case 8:
                        switch (upgradeLevels[8]) {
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
                        byte num2 = upgradeLevels[9];
                        b = new StringBuffer().append(num2 * 100).toString();
                        break;
                    case 11:
                        byte vala = upgradeLevels[11];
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
                        byte num11 = upgradeLevels[12];
                        if (num11 * 5 % 10 == 0) {
                            b = new StringBuffer().append(num11 * 5 / 10).append("秒").toString();
                        } else {
                            b = new StringBuffer().append(num11 * 5 / 10).append(".").append(num11 * 5 % 10).append("秒").toString();
                        }
                        break;
                    case 13:
                        byte num0 = upgradeLevels[13];
                        // Level 0 gives 10 and each level adds 10.
                        b = new StringBuffer().append((num0 + 1) * 10).toString();
                        break;
                    default:
                        b = "";
                        break;
                }
                // Empty and locked slots replace whatever value the switch built.
                if (sortIds[forms[pageIndex - 1].selectedIndex] == -1) {
                    a = "";
                    b = "";
                } else if (sortIds[forms[pageIndex - 1].selectedIndex] == -2) {
                    a = "插槽未开启。";
                    b = "";
                } else {
                    // A weaponStats row holds the title in [0], with [1] and [2] wrapped around
                    // the computed value.
                    a = new StringBuffer().append(weaponStats[sortIds[forms[pageIndex - 1].selectedIndex]][0]).toString();
                    b = new StringBuffer().append(weaponStats[sortIds[forms[pageIndex - 1].selectedIndex]][1]).append(b).append(weaponStats[sortIds[forms[pageIndex - 1].selectedIndex]][2]).toString();
                }
            } else {
                switch (forms[pageIndex - 1].selectedIndex - 7) {
                    case 1:
                        byte val = upgradeLevels[1];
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
                        byte num8 = upgradeLevels[2];
                        if (num8 * 5 % 10 == 0) {
                            b = new StringBuffer().append(num8 * 5 / 10).toString();
                        } else {
                            b = new StringBuffer().append(num8 * 5 / 10).append(".").append(num8 * 5 % 10).toString();
                        }
                        break;
                    case 3:
                        byte res = upgradeLevels[3];
                        // This pane shows the same value as the equipped pane but without the 秒
                        // suffix.
                        b = new StringBuffer().append((300 - res * 30) / 10).toString();
                        break;
                    case 4:
                        // This case shows the item count, not a level.
                        byte num7 = stats[4];
                        b = new StringBuffer().append(num7).toString();
                        break;
                    case 6:
                        byte num = upgradeLevels[6];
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
                        byte num9 = upgradeLevels[7];
                        if (num9 * 5 % 10 == 0) {
                            b = new StringBuffer().append(num9 * 5 / 10).append("秒").toString();
                        } else {
                            b = new StringBuffer().append(num9 * 5 / 10).append(".").append(num9 * 5 % 10).append("秒").toString();
                        }
                        break;
                    case 8:
                        switch (upgradeLevels[8]) {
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
                        if (upgradeLevels[9] == 1) {
                            b = "免疫近战兵攻击";
                        } else if (upgradeLevels[9] == 2) {
                            b = "抵挡普通毒针攻击30%";
                        } else if (upgradeLevels[9] == 3) {
                            b = "抵挡普通毒针攻击70%";
                        } else if (upgradeLevels[9] == 4) {
                            b = "免疫普通毒针攻击,头目毒针减免50%";
                        }
                        break;
                    case 11:
                        byte vala = upgradeLevels[11];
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
                        byte num11 = upgradeLevels[12];
                        if (num11 * 5 % 10 == 0) {
                            b = new StringBuffer().append(num11 * 5 / 10).toString();
                        } else {
                            b = new StringBuffer().append(num11 * 5 / 10).append(".").append(num11 * 5 % 10).toString();
                        }
                        break;
                    case 13:
                        byte num0 = upgradeLevels[13];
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
                } else if (stats[forms[pageIndex - 1].selectedIndex - 7] == 0) {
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
                a = labelBounds[7 + sortIds[moveParams[0]] << 1];
                b = labelBounds[(7 + sortIds[moveParams[0]] << 1) + 1];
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
                stats[sortIds[moveParams[0]]]++;
                sortIds[moveParams[0]] = -1;
            } else {
                // The item goes into the first slot holding -1. The caller must leave at least one
                // such slot, since i stays -1 otherwise.
                int i = -1;

                for (int i0 = 0; i0 < sortIds.length; i0++) {
                    if (sortIds[i0] == -1) {
                        i = i0;
                        break;
                    }
                }
                // moveParams[0] is a slotImages index, and inventory entries start at 7, so
                // subtracting 7 gives the item id.
                sortIds[i] = (byte) (moveParams[0] - 7);
                stats[moveParams[0] - 7]--;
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

            sprites[0].update();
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

        for (int a2 = 0; a2 < visitFlags.length; a2++) {
            if (visitFlags[a2] != -1) {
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
        gold += stageRewards[buttonState[1]];
        // rewardFlags[stage + 80] makes the full-exploration bonus a one-time award. Switching to
        // page 2 writes the message into the popup pushed above.
        if (a >= 100 && saveBuffer[buttonState[1] + 80] == 0) {
            saveBuffer[buttonState[1] + 80] = 1;
            pageIndex = 2;
            // Stages 0 to 4 pay 1000, stages 5 to 8 pay 1500, and later stages pay 2000.
            if (buttonState[1] < 5) {
                gold += 1000;
                forms[pageIndex - 1].getChild("textbox0").setText("您对该场景的探索度达到100%，额外奖励金钱1000");
            } else if (buttonState[1] < 9) {
                gold += 1500;
                forms[pageIndex - 1].getChild("textbox0").setText("您对该场景的探索度达到100%，额外奖励金钱1500");
            } else {
                gold += 2000;
                forms[pageIndex - 1].getChild("textbox0").setText("您对该场景的探索度达到100%，额外奖励金钱2000");
            }
        }
        setMode(72);
        difficulty = 0;
        // This first save runs before the point and stage flags below change, so those changes
        // persist only through the second save.
        saveFileFull();
        saveRxData();
        visitFlags[buttonState[2]] = 1;

        // pointFlags holds 25 entries per stage. Stage 2, point 3 maps to 53.
        missionData[buttonState[1] * 25 + buttonState[2]] = 1;
        stageStates[buttonState[1]] = 1;

        // stageStates[14] selects the progression rule. The default unlocks the next stage if it
        // is still below 0, 2 jumps to stage 5, 8 advances the stage and the mode, and 13 marks
        // the current stage as 2.
        if (stageStates[14] != 13 && stageStates[14] != 2 && stageStates[14] != 8 && stageStates[14] != 13 && stageStates[buttonState[1] + 1] < 0) {
            stageStates[buttonState[1] + 1] = 0;
        } else if (stageStates[14] == 2 && stageStates[5] < 0) {
            extraA[1] = 0;
            stageStates[5] = 0;
            buttonState[0]++;
            buttonState[1] = 5;
            stageStates[14] = 5;
        } else if (stageStates[14] == 8 && stageStates[buttonState[1] + 1] < 0) {
            extraA[2] = 0;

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

            for (int a2 = 0; a2 < visitFlags.length; a2++) {
                if (visitFlags[a2] != -1) {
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
            forms[pageIndex - 1].selectedIndex = formValues[1];
            forms[pageIndex - 1].getChild("form0").selectedIndex = formValues[2];
            returnMode = -1;
            dialogFlags[1] = 0;
            dialogFlags[3] = 0;
        } else if (returnMode == 2) {
            forms[pageIndex - 1].onKey(8);

            forms[pageIndex - 1].getChild("form1").selectedIndex = formValues[2];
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

    /**
     * Screen that drives the upgrade shop pages and a short scripted message sequence. pageIndex is
     * 1-based, so forms[pageIndex - 1] is the form for the current page.
     */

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
            priceTable[0][3] = 0;

            switch (dialogFlags[0])
            {
                case 0:
                    int shotgunCount = this.widthLimit;

                    title = new StringBuffer("剩余数量:").append(shotgunCount).toString();
                    detail = "散弹枪子弹，1弹匣=8发";
                    break;

                case 1:
                    int smgCount = this.heightLimit;

                    title = new StringBuffer("剩余数量:").append(smgCount).toString();
                    detail = "冲锋枪子弹，1弹匣=30发";
                    break;

                case 2:
                    int medkitCount = stats[4];

                    title = new StringBuffer("剩余数量:").append(medkitCount).toString();
                    detail = "血条变红时自动补满";
                    break;

                case 3:
                    // The stored count is scaled by 10. Integer division turns 25 into 2.
                    int purchasedCount = stats[14] / 10;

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
            for (int i = 0; i < priceTable[1].length; i++)
            {
                switch (i)
                {
                    case 0:
                        priceTable[1][6] = upgradeCosts[6][upgradeLevels[8]];
                        break;

                    case 1:
                        // Past level 6 the price grows by 5000 per level beyond the last table
                        // entry. Level 8 costs upgradeCosts[0][6] + 10000.
                        priceTable[1][0] = (upgradeLevels[1] <= 6 ? upgradeCosts[0][upgradeLevels[1]] : upgradeCosts[0][6] + (upgradeLevels[1] - 6) * 5000);
                        break;

                    case 2:
                        priceTable[1][1] = upgradeCosts[1][upgradeLevels[2]];
                        break;

                    case 3:
                        // Past level 6 the price stays at the level-6 entry, so upgradeCosts[4] is
                        // only indexed up to 6.
                        priceTable[1][4] = (upgradeLevels[11] <= 6 ? upgradeCosts[4][upgradeLevels[11]] : upgradeCosts[4][6]);
                        break;

                    case 4:
                        priceTable[1][5] = upgradeCosts[5][upgradeLevels[12]];
                        break;

                    case 5:
                        priceTable[1][2] = (upgradeLevels[6] <= 6 ? upgradeCosts[2][upgradeLevels[6]] : upgradeCosts[2][6]);
                        break;

                    case 6:
                        priceTable[1][3] = upgradeCosts[3][upgradeLevels[7]];
                        break;

                    case 7:
                        priceTable[1][7] = upgradeCosts[7][upgradeLevels[3]];
                        break;

                    case 8:
                        priceTable[1][8] = upgradeCosts[8][upgradeLevels[9]];
                        break;

                    case 9:
                        priceTable[1][9] = upgradeCosts[9][upgradeLevels[13]];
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
                    title = i <= 5 ? new StringBuffer().append(i).append("级:火力 ").append(this.statTable[0][i]).toString() :
                            new StringBuffer().append(i).append("级:火力 ").append(this.statTable[0][5] + (i - 5) * 30).toString();

                    // The next-level text exists only below level 4, so index i + 1 stays at most
                    // 4.
                    detail = i < 4 ? new StringBuffer("下级火力 ").append(i <= 5 ? this.statTable[0][i] : this.statTable[0][5] + (i - 5) * 30).append("->").append(this.statTable[0][(i + 1)]).toString() :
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
                        title = secondFireLevel <= 5 ? new StringBuffer().append(secondFireLevel).append("级:火力").append(this.statTable[2][secondFireLevel]).toString() :
                                new StringBuffer().append(secondFireLevel).append("级:火力").append(this.statTable[2][5] + (secondFireLevel - 5) * 100).toString();
                        detail = secondFireLevel < 99 ? new StringBuffer("下级火力:").append(secondFireLevel <= 5 ? this.statTable[2][secondFireLevel] : this.statTable[2][5] + (secondFireLevel - 5) * 100).append("->").append(secondFireLevel + 1 <= 5 ? this.statTable[2][(secondFireLevel + 1)] : this.statTable[2][5] + (secondFireLevel + 1 - 5) * 100).toString() :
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
                        title = thirdFireLevel <= 6 ? new StringBuffer().append(thirdFireLevel).append("级:火力").append(this.statTable[1][thirdFireLevel]).toString() :
                                new StringBuffer().append(thirdFireLevel).append("级:火力").append(this.statTable[1][6] + (thirdFireLevel - 6) * 100).toString();
                        detail = thirdFireLevel < 99 ? new StringBuffer("下级火力 ").append(thirdFireLevel <= 6 ? this.statTable[1][thirdFireLevel] : this.statTable[1][6] + (thirdFireLevel - 6) * 100).append("->").append(thirdFireLevel + 1 <= 6 ? this.statTable[1][(thirdFireLevel + 1)] : this.statTable[1][6] + (thirdFireLevel + 1 - 6) * 100).toString() :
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
        if ((counters2[0] == 17) && (counters2[1] == 0) && (gold >= 1000) && (pageIndex == 1))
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

    /**
     * Lottery screen that spins three reels of four symbols and grants gold or upgradeLevels
     * increases. Its timing runs off timers[0] compared against timers[10].
     */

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
            sprites[i] = i == 0 ? new Sprite(spriteFrames[20], frameCounts[20], false, spriteCache) : new Sprite(sprites[0]);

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
                    // moves up to y 0, above the reels' clip. Each of them returns to action 9 when
                    // its reel stops in phase 4.
                    case 0:
                        sprites[2].setAction(1, 0);
                        sprites[3].setAction(1, 0);
                        sprites[4].setAction(1, 0);

                        for(int i = 5; i <= 16; i++)
                            sprites[i].screenY = 0;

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
                        int dice = GameUtil.randomSeededPositive(100, timers[0]);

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
                                int roll1 = GameUtil.randomSeededPositive(4, timers[0]);
                                slotQueue[4] = slotQueue[0];
                                slotQueue[0] = slotQueue[roll1];

                                if(roll1 != 0)
                                   slotQueue[roll1] = slotQueue[4];

                                int roll2 = GameUtil.randomSeededPositive(3, timers[0]);
                                slotQueue[4] = slotQueue[1];
                                slotQueue[1] = slotQueue[roll2 + 1];

                                if(roll2 != 0)
                                   slotQueue[roll2 + 1] = slotQueue[4];

                                int roll3 = GameUtil.randomSeededPositive(2, timers[0]);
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
                                int rollA = GameUtil.randomSeededPositive(3, timers[0]);
                                int rollB = GameUtil.randomSeededPositive(3, timers[0]);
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
                                int rollC = GameUtil.randomSeededPositive(3, timers[0]);
                                int rollD = GameUtil.randomSeededPositive(3, timers[0]);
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
                                int rollE = GameUtil.randomSeededPositive(3, timers[0]);
                                int rollF = GameUtil.randomSeededPositive(3, timers[0]);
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
                                int rollG = GameUtil.randomSeededPositive(3, timers[0]);
                                slotQueue[0] = 3;
                                slotQueue[1] = 3;
                                slotQueue[2] = 3;
                                int rollH = GameUtil.randomSeededPositive(3, timers[0]);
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
                            sprites[i].screenY += rowOffsetTop;
                            break;

                        case 9:
                            sprites[i].screenY += rowOffsetMid;
                            break;

                        case 13:
                            sprites[i].screenY += rowOffsetBottom;
                            break;
                    }

                    // Wrap the reel around once it scrolls past the bottom
                    if(sprites[i].screenY > 236)
                        sprites[i].screenY -= 268;
                }
            }

            timers[0]++;
        }
    }

	/**
	 * This screen runs the code-lock minigame, in which a scan shows a digit sequence to repeat within
	 * a time limit. It also manages a stack of loaded UI pages.
	 */

	private void updateInputState() {
		// Input is taken only on the frame where timers[0] equals timers[10]. Between those frames
		// advanceState runs the animation.
		if (phase == 2 && timers[0] == timers[10]) {
			if (KeyState.getInstance(0).isKeyDown(5)
					|| KeyState.getInstance(0).isKeyDown(14)) {
				// The entry countdown starts at 99 and is decremented by advanceState while no
				// result is known.
				timeLeft = 99;
				phase = 3;
				renderer.setCommand(3);
				reset();
				KeyState.getInstance(0).setLayer(3);
				sprites[1].setAction(23, 0);
				sprites[2].setAction(22, 0);
				sprites[3].setAction(27, 0);
				sprites[4].setAction(24, 0);
				sprites[5].setAction(25, 0);
				inputIndex = 0;
				unlockResult = -1;
			}

		} else if (phase == 3 && timers[0] == timers[10]) {

			// An entered digit that differs from the target at the same position fails at once.
			// Slots still holding -1 are unfilled and are not judged.
			for (int i = 0; i < sequenceLength; i++) {
				if (targetSequence[i] == inputSequence[i]) {
					sprites[21 + i].setAction(32, 0);
				}
				if (targetSequence[i] != inputSequence[i]
						&& inputSequence[i] != -1) {
					unlockResult = 0;
					phase = 5;
					renderer.setCommand(30);
					return;
				}
			}
			// With all digits entered, phase 4 is success and phase 5 is failure. Both start
			// command 30.
			if (inputIndex == sequenceLength) {
				sprites[3].setAction(26, 0);
				sprites[4].setAction(
						GameUtil.randomSeededPositive(9, timers[0]) + 14, 0);
				sprites[5].setAction(
						GameUtil.randomSeededPositive(9, timers[0]) + 14, 0);
				KeyState.getInstance(0).setLayer(1);
				if (unlockResult == 1) {
					phase = 4;
					renderer.setCommand(30);
					return;
				}
				if (unlockResult == 0) {
					phase = 5;
					renderer.setCommand(30);
				}
				return;
			} else {
				// The next slot to fill is the first -1 in inputSequence. If no slot is -1,
				// inputIndex keeps its previous value.
				for (int i = 0; i < inputSequence.length; i++) {
					if (inputSequence[i] == -1) {
						inputIndex = i;
						break;
					}
				}
				// Keys 14 to 23 enter digits 0 to 9. Only one key is taken per frame, and the
				// lowest key code wins.
				if (KeyState.getInstance(0).isKeyDown(14)) {
					inputSequence[inputIndex] = 0;
				} else if (KeyState.getInstance(0).isKeyDown(15)) {
					inputSequence[inputIndex] = 1;
				} else if (KeyState.getInstance(0).isKeyDown(16)) {
					inputSequence[inputIndex] = 2;
				} else if (KeyState.getInstance(0).isKeyDown(17)) {
					inputSequence[inputIndex] = 3;
				} else if (KeyState.getInstance(0).isKeyDown(18)) {
					inputSequence[inputIndex] = 4;
				} else if (KeyState.getInstance(0).isKeyDown(19)) {
					inputSequence[inputIndex] = 5;
				} else if (KeyState.getInstance(0).isKeyDown(20)) {
					inputSequence[inputIndex] = 6;
				} else if (KeyState.getInstance(0).isKeyDown(21)) {
					inputSequence[inputIndex] = 7;
				} else if (KeyState.getInstance(0).isKeyDown(22)) {
					inputSequence[inputIndex] = 8;
				} else if (KeyState.getInstance(0).isKeyDown(23)) {
					inputSequence[inputIndex] = 9;
				}
				// Digit d is drawn by sprite d + 6, so 0 is sprite 6 and 9 is sprite 15.
				sprites[inputSequence[inputIndex] + 6].dirty = true;
				// unlockResult stays -1 until every slot is filled. It then becomes 0 if any
				// position differs and 1 otherwise.
				if (inputIndex >= sequenceLength) {
					for (int i = 0; i < sequenceLength; i++) {
						if (targetSequence[i] != inputSequence[i]) {
							unlockResult = 0;
						}
					}
					if (unlockResult != 0) {
						unlockResult = 1;
					}
				}
				// The renderer command is sent only when a digit was actually entered this frame.
				if (inputSequence[inputIndex] != -1) {
					renderer.setCommand(4);
				}
				return;
			}
		} else if (phase == 4 && timers[0] == timers[10]) {
			if (KeyState.getInstance(0).isKeyDown(5)) {

			}
		} else if (phase == 5 && timers[0] == timers[10]) {
			if (KeyState.getInstance(0).isKeyDown(5)) {
			}
		} else if (phase == 10 && timers[0] == timers[10]) {
			if (KeyState.getInstance(0).isKeyDown(5)
					|| KeyState.getInstance(0).isKeyDown(14)) {
				forms[pageIndex - 1].getChild("textbox0").setText(
						"并在限制的时间内准确输入密码。");

				phase = 11;
				renderer.setCommand(5);
			}
		} else if (phase == 11 && timers[0] == timers[10]) {
			if (KeyState.getInstance(0).isKeyDown(5)
					|| KeyState.getInstance(0).isKeyDown(14)) {

				phase = 0;
				renderer.setCommand(20);
				reset();
			}
		} else if (phase == 22 && timers[0] == timers[10]) {
			KeyState.getInstance(0);
		}
	}

	private void initLabelLayout() {
		cursor = buttonState[2];
		difficulty2 = 1;
		subState = 6;
		pageIndex = 2;
		// The current level is marked as reached, so its label counts as open below.
		if (visitFlags[buttonState[2]] == -1) {
			visitFlags[buttonState[2]] = 0;
		}
		for (int i = 0; i < mapNodes.length; i++) {
			mapNodes[i][0] = forms[pageIndex - 1].getChild(
					new StringBuffer().append("label").append(i + 15)
							.toString()).x;
			mapNodes[i][1] = forms[pageIndex - 1].getChild(
					new StringBuffer().append("label").append(i + 15)
							.toString()).y;

			// four 0/1 flags packed as decimal digits, turned into a bit mask
			int flagMask;
			// Columns 7 to 10 are read as the ones, tens, hundreds and thousands digits, so column
			// 7 becomes bit 0 and column 10 becomes bit 3. For example, 1, 0, 1, 0 gives 101,
			// which maps to mask 5. Any column value other than 0 or 1 produces a number with no
			// case and falls to mask 0.
			switch (stageTable[buttonState[1] * 25 + i][7]
					+ stageTable[buttonState[1] * 25 + i][8] * 10
					+ stageTable[buttonState[1] * 25 + i][9] * 100
					+ stageTable[buttonState[1] * 25 + i][10] * 1000) {
			case 0:
				flagMask = 0;
				break;
			case 1:
				flagMask = 1;
				break;
			case 10:
				flagMask = 2;
				break;
			case 11:
				flagMask = 3;
				break;
			case 100:
				flagMask = 4;
				break;
			case 101:
				flagMask = 5;
				break;
			case 110:
				flagMask = 6;
				break;
			case 111:
				flagMask = 7;
				break;
			case 1000:
				flagMask = 8;
				break;
			case 1001:
				flagMask = 9;
				break;
			case 1010:
				flagMask = 10;
				break;
			case 1011:
				flagMask = 11;
				break;
			case 1100:
				flagMask = 12;
				break;
			case 1101:
				flagMask = 13;
				break;
			case 1110:
				flagMask = 14;
				break;
			case 1111:
				flagMask = 15;
				break;
			default:
				flagMask = 0;
				break;
			}
			mapNodes[i][2] = flagMask;

			mapNodes[i][3] = 1;

			mapNodes[i][3] = stageTable[buttonState[1] * 25 + i][2];

			if (visitFlags[i] != -1) {
				mapNodes[i][4] = 1;
			} else {
				mapNodes[i][4] = 0;
			}
		}
	}

	private void setupSprites() {
		reset();
		// The length starts at 4 and gains one for levelStatus 1 and one for groups above 4,
		// capped at 5. For example, status 1 in group 5 gives 4 + 1 + 1 = 6, which is cut back to
		// 5.
		sequenceLength = 4;
		if (visitFlags[buttonState[2]] == 1) {
			sequenceLength++;
		}
		if (buttonState[1] > 4) {
			sequenceLength++;
			if (sequenceLength >= 6) {
				sequenceLength = 5;
			}
		}
		unlockResult = -1;
		attemptCount = 0;
		timeLeft = -1;
		for (int i = 0; i < inputSequence.length; i++) {
			inputSequence[i] = -1;
		}
		
		int rowBase = 8;
		sprites = new Sprite[28];
		for (int j = 0; j < sprites.length; j++) {
			if (j == 0) {
				sprites[j] = new Sprite(spriteFrames[21],
						frameCounts[21], false, spriteCache);
			} else if (j < 27) {
				sprites[j] = new Sprite(sprites[0]);
			} else {
				sprites[j] = new Sprite(spriteFrames[9], frameCounts[9], false,
						spriteCache);
			}
		}
		for (int j = 0; j < sprites.length; j++) {

			switch (j) {
			case 0:
				sprites[j].setAction(0, 2);
				sprites[j].setPosition(300, 103);
				sprites[j].dirty = true;
				break;
			case 1:
				sprites[j].setAction(14, 0);
				sprites[j].setPosition(240, 60);
				sprites[j].dirty = true;
				break;
			case 2:
				sprites[j].setAction(23, 0);
				sprites[j].setPosition(276, 60);
				sprites[j].dirty = true;
				break;
			case 3:
				sprites[j].setAction(26, 0);
				sprites[j].setPosition(313, 64);
				sprites[j].dirty = true;
				break;
			case 4:
				sprites[j].setAction(23, 0);
				sprites[j].setPosition(328, 60);
				sprites[j].dirty = true;
				break;
			case 5:
				sprites[j].setAction(23, 0);
				sprites[j].setPosition(364, 60);
				sprites[j].dirty = true;
				break;
			case 6:
				sprites[j].setAction(11, 0);
				sprites[j].setPosition(290, 300);
				break;
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				sprites[j].setAction(j + 2 - 7, 0);
				// Digits 1 to 9 form a three-column grid with 73 px steps across and 45 px steps
				// down. For example, sprite 11 (digit 5) is at column 1, row 1, which is (290,
				// 210).
				sprites[j].setPosition(217 + 73 * ((j - 7) % 3), 165 + 45
						* ((j - 7) / 3));
				break;
			case 16:
				sprites[j].setAction(12, 0);
				sprites[j].setPosition(375, 303);
				break;
			case 17:
				sprites[j].setAction(13, 0);
				sprites[j].setPosition(229, 303);
				break;
			case 18:
				sprites[j].setAction(28, 0);
				sprites[j].setPosition(295, 117);
				break;
			case 19:
				sprites[j].setAction(1, 0);
				break;
			case 20:
				switch (sequenceLength) {
				case 4:
					sprites[j].setAction(29, 2);
					rowBase = 8;
					break;
				case 5:
					sprites[j].setAction(30, 2);
					rowBase = -16;
					break;
				case 6:
					sprites[j].setAction(31, 2);
					rowBase = 9;
					break;
				}
				sprites[j].setPosition(237, 87);
				sprites[j].dirty = true;

				break;
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
				sprites[j].setAction(33, 2);
				sprites[j].setPosition(126,
						rowBase + 87 + (j - 21) * 44 + 16);
				sprites[j].dirty = true;
				break;
			case 27:
				sprites[j].setAction(0, 0);
				sprites[j].setPosition(235, 15);
				break;
			}
		}
		
		pushPages(new String[] { "/uidata/querentanchu1.uid" },
				new int[][] { { 0, -1 } });
		// Resetting the depth makes the next pushPages start again at slot 0 instead of stacking
		// on this page.
		dialogPhase = 0;
		forms[pageIndex - 1].getChild("textbox0").setText(
				"触摸屏幕对密码锁进行扫描后，请快速记忆指纹的出现顺序，");
		forms[pageIndex - 1].getChild("label13").setText("点此继续");
		phase = 10;
		renderer.setCommand(5);

		setMode(70);
	}

	/**
	 * rect is {x, y, width, height} with edges inclusive. It returns 0 on a hit and -1 on a miss,
	 * so a 20-wide rect at x = 10 still hits x = 30.
	 */
	private static int hitTest(int x, int y, int[] rect) {
		if (x < rect[0] || y < rect[1] || x > rect[0] + rect[2]
				|| y > rect[1] + rect[3]) {
			return -1;
		}
		return 0;
	}

	private void loadStage(int[] row) {
		enabledFlags[0] = row[7];
		enabledFlags[1] = row[8];
		enabledFlags[2] = row[9];
		enabledFlags[3] = row[10];

		maxHp = stageTable[buttonState[1] * 25 + buttonState[2]][11];
		stateId = (itemDefs[row[3]].offsetY);
		phaseType = (itemDefs[row[3]].flags);
		partSlot = (itemDefs[row[3]].anchorX);
		partFlag = (itemDefs[row[3]].anchorX == 1 ? (byte) 1 : (byte) 0);
		stageId = (itemDefs[row[3]].anchorY);
		partIndex = (byte) (itemDefs[row[3]].offsetX);

		// The tier follows the tile's place in stageTiles. For example, with 40 entries, tiles 0 to
		// 9 are tier 0, tiles 10 to 19 are tier 1, and the rest are tier 2.
		if (itemDefs[row[3]].offsetX < stageTiles.length / 4) {
			tier = 0;

		} else if (itemDefs[row[3]].offsetX < stageTiles.length / 2) {
			tier = 1;

		} else {
			tier = 2;
		}
		saveFileFull();
		saveRxData();
	}

	/**
	 * This pushes a set of pages onto a stack of at most ten levels, allocated on first use. Each
	 * page's regions[i][0] selects where it loads: 0 and 1 go to forms[0], and 2 goes to forms[1]
	 * or, if that is taken, forms[2].
	 */
	private void pushPages(String[] pages, int[][] regions) {
		if (pageNames == null) {
			pageNames = new String[10][];
			dialogPhase = 0;
			pageRegions = new int[10][][];
			savedModes = new int[10];
			savedRegions = new int[10][];
			savedOffsets = new int[10];
		}
		if (dialogPhase > 0) {
			savedRegions[dialogPhase - 1] = null;
			savedModes[dialogPhase - 1] = pageIndex;
			savedOffsets[dialogPhase - 1] = 0;
		}
		currentPages = pages;
		pageNames[dialogPhase] = pages;
		pageRegions[dialogPhase] = regions;
		dialogPhase++;
		scrollOffset = 0;
		for (int i = 0; i < pages.length; i++) {
			String name = pages[i];
			loadMode = regions[i][0];
			releaseIfIdle();
			if (forms == null) {
				forms = new Widget[3];
			}
			if (loadMode == 0 || loadMode == 1) {
				forms[0] = ScreenLoader.getInstance(this).loadForm(name);
			} else if (loadMode == 2) {
				if (forms[1] == null) {
					forms[1] = ScreenLoader.getInstance(this).loadForm(name);
				} else {
					forms[2] = ScreenLoader.getInstance(this).loadForm(name);
				}
			} else if (loadMode == 3) {
				if (forms[1] == null) {
					forms[1] = null;
				} else {
					forms[2] = null;
				}
			}
			if (loadMode == 1) {

				// Mode 1 drops every cached image whose key is absent from oldKeys by blanking the
				// key and nulling the image. oldKeys is then cleared.
				for (int j = 0; j < cacheCount; j++) {
					int k = 0;
					for (; k < oldKeyCount; k++) {
						if (cacheKeys[j].equals(oldKeys[k])) {
							break;
						}
					}
					if (k == oldKeyCount) {
						cacheKeys[j] = "";
						imageCache[j] = (null);
					}
				}
				oldKeys = null;
			}
			applyUidPage(name);
		}
		// Callers address the newest page as forms[pageIndex - 1], which is forms[0].
		pageIndex = 1;
	}

	private void advanceState() {
		// Running out of time leads to the timeout flash (phase 20, then 21, then 22) before the
		// failure restart. timeLeft is set to -1 so this fires only once.
		if (timeLeft == 0) {
			phase = 20;
			renderer.setCommand(0);
			timeLeft = -1;
		} else if (timeLeft > 0 && unlockResult == -1) {
			// The countdown stops as soon as a result is known. sprites[2] shows action 13 + tens
			// digit, so 57 shows 18. Below 10 it shows 23.
			timeLeft--;
			if (timeLeft < 10) {
				sprites[2].setAction(23, 0);
			} else {
				sprites[2].setAction(13 + timeLeft / 10, 0);
			}
		}
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].update();
		}
		if (timers[0] == timers[10]) {

			switch (phase) {
			case 0:
				sprites[18].dirty = false;
				phase = 1;
				renderer.setCommand(sequenceLength * 6);
				break;
			case 1:
				phase = 2;
				renderer.setCommand(5);
				pushPages(new String[] { "/uidata/querentanchu1.uid" },
						new int[][] { { 0, -1 } });
				dialogPhase = 0;
				forms[pageIndex - 1].getChild("textbox0").setText("请在规定时间内输入密码!");
				forms[pageIndex - 1].getChild("label13").setText("点此继续");

				break;
			case 20:
				sprites[1].setAction(23, 0);
				sprites[2].setAction(23, 0);
				sprites[3].setAction(26, 0);
				sprites[4].setAction(23, 0);
				sprites[5].setAction(23, 0);
				phase = 21;
				renderer.setCommand(20);
				break;
			case 21:
				phase = 22;
				renderer.setCommand(30);
				break;
			// Success restarts the level and keeps counting attempts. Failure or timeout restarts
			// with the count cleared.
			case 4:
				reset();
				attemptCount++;
				startLevel();
				break;
			case 22:
			case 5:
				reset();
				attemptCount = 0;
				startLevel();
				break;
			}
		} else {
			if (phase == 0) {
				switch (timers[0]) {
				case 0:
					sprites[18].dirty = true;
					sprites[18].screenY += 9;
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					sprites[18].screenY += 9;
					break;
				// Phase 0 writes targetSequence[0..9] at ticks 10 to 19 whatever the sequence
				// length, so targetSequence needs at least ten entries. Only the first
				// sequenceLength entries are compared.
				case 10:
					targetSequence[0] = GameUtil.randomSeededPositive(10, timers[0]);
					sprites[18].screenY += 10;
					break;
				case 11:
					targetSequence[1] = GameUtil.randomSeededPositive(10, timers[0]);
					sprites[18].screenY += 8;
					break;
				case 12:
					targetSequence[2] = GameUtil.randomSeededPositive(10, timers[0]);
					sprites[18].screenY += 8;
					break;
				case 13:
					targetSequence[3] = GameUtil.randomSeededPositive(10, timers[0]);
					sprites[18].screenY += 8;
					break;
				case 14:
					targetSequence[4] = GameUtil.randomSeededPositive(10, timers[0]);
					sprites[18].screenY += 10;
					break;
				case 15:
					targetSequence[5] = GameUtil.randomSeededPositive(10, timers[0]);
					sprites[18].screenY += 9;
					break;
				case 16:
					targetSequence[6] = GameUtil.randomSeededPositive(10, timers[0]);
					break;
				case 17:
					targetSequence[7] = GameUtil.randomSeededPositive(10, timers[0]);
					break;
				case 18:
					targetSequence[8] = GameUtil.randomSeededPositive(10, timers[0]);
					break;
				case 19:
					targetSequence[9] = GameUtil.randomSeededPositive(10, timers[0]);
					break;
				}
			} else if (phase == 1) {
				// Each digit is shown for six ticks, lit for three and hidden for three, and
				// timers[0] / 6 picks the digit. This is why phase 1 is started with a command of
				// sequenceLength * 6; for example, five digits take 30 ticks.
				if (timers[0] % 6 < 3) {
					sprites[19].dirty = true;
					sprites[19].screenX = sprites[(targetSequence[timers[0] / 6] + 6)].screenX + 1;
					sprites[19].screenY = sprites[(targetSequence[timers[0] / 6] + 6)].screenY + 1;
				} else {
					sprites[19].dirty = false;
				}
			} else if (phase == 3 && inputSequence[0] != -1) {
				if (timers[0] % 4 < 2) {
					sprites[(inputSequence[inputIndex] + 6)].dirty = true;
				} else {
					sprites[(inputSequence[inputIndex] + 6)].dirty = false;
				}
			} else if (phase == 21) {
				switch (timers[0]) {
				case 0:
				case 4:
				case 8:
				case 12:
					sprites[1].dirty = true;
					sprites[2].dirty = true;
					sprites[3].dirty = true;
					sprites[4].dirty = true;
					sprites[5].dirty = true;
					break;
				case 2:
				case 6:
				case 10:
					sprites[1].dirty = false;
					sprites[2].dirty = false;
					sprites[3].dirty = false;
					sprites[4].dirty = false;
					sprites[5].dirty = false;
					break;
				}
			} else if (phase == 4) {
				switch (timers[0]) {
				case 0:
					sprites[16].dirty = true;
					break;
				case 15:
					sprites[27].setAction(1, 2);
					sprites[27].dirty = true;
					break;
				}
			} else if (phase == 5) {
				switch (timers[0]) {
				case 0: {
					sprites[1].setAction(23, 0);
					sprites[2].setAction(23, 0);
					sprites[3].setAction(27, 0);
					sprites[4].setAction(23, 0);
					sprites[5].setAction(23, 0);
					sprites[17].dirty = true;

				}
				// falls through to show the digits
				case 4:
				case 8:
				case 12:
					sprites[1].dirty = true;
					sprites[2].dirty = true;
					sprites[3].dirty = true;
					sprites[4].dirty = true;
					sprites[5].dirty = true;
					break;
				case 2:
				case 6:
				case 10:
					sprites[1].dirty = false;
					sprites[2].dirty = false;
					sprites[3].dirty = false;
					sprites[4].dirty = false;
					sprites[5].dirty = false;
					break;
				case 15:
					sprites[27].setAction(0, 2);
					sprites[27].dirty = true;
					break;
				}
			} else if (phase == 22) {
				switch (timers[0]) {
				case 0:
					sprites[17].dirty = true;
					break;
				case 15:
					sprites[27].setAction(0, 2);
					sprites[27].dirty = true;
					break;
				}
			}
			timers[0]++;
		}
	}

	private void loadNpcPortraits() {
		dialogIndex2 = 0;
		pushPages(new String[] { "/uidata/duihua.uid", "/uidata/chahua.uid",
				"/uidata/querentanchu2.uid" }, new int[][] { { 0, -1 },
				{ 2, -1 }, { 2, -1 } });
		fillNeededFlags(new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		for (int i = 0; i < npcImages.length; i++) {
			npcImages[i] = createImage(new StringBuffer()
					.append("/npcpic/").append(i).append(".png").toString());
		}
		dialogPhase = 0;
		setMode(65);
		if (eventId == 4 || eventId == 17 || eventId == 24 || eventId == 26
				|| eventId == 45 || eventId == 51) {
			mode = 4;
			extraPortraits[0] = createImage(new StringBuffer()
					.append("/npcpic/").append(
							dialogueScript[eventId][(dialogIndex2 + 1 << 1) + 1])
					.append(".png").toString());
		} else {
			mode = -1;
		}
	}

	private void onTimerTick() {
		mainGame.animTick++;
		sprites[0].update();
		// The check is equality, so each mission branch runs only on the tick the counter reaches
		// 30.
		if (mainGame.animTick == 30) {
			switch (missionIndex) {

			case 0:
				setMode(66);
				eventId = (byte) 0;
				dialogStage = 2;
				break;

			case 1:
				hardMode = false;
				storyFlags[0] = 0;
				missionData[24] = 0;
				counters2[0] = 10;
				setMode(17);
				// Starting this mission restores flags, counts and stats from their defaults, sets
				// gold to 1000 and saves. Each loop runs over the current array's length.
				for (int i = 0; i < stats.length; i++) {
					stats[i] = defaultFlags[i];
				}
				for (int i = 0; i < upgradeLevels.length; i++) {
					upgradeLevels[i] = defaultCounts[i];
				}
				for (int i = 0; i < sortIds.length; i++) {
					sortIds[i] = defaultStats[i];
				}
				saveSlot = 0;
				saveMode = 0;

				gold = 1000;
				eventId = (byte) 45;
				saveFileFull();
				saveRxData();

				break;
			case 2:
				eventId++;
				loadStage(stageTable[buttonState[1] * 25 + buttonState[2]]);

				renderer.setCommand(15);
				setMode(19);
				lastRoll = 0;
				reset();
				break;
			case 3:
				eventId++;
				animated = false;

				reset();
				renderer.setCommand(15);
				setMode(19);
				break;
			}
		}
	}

    private void applyPendingMove() {
        // A cursor other than -1 is a direct jump target and wins over the step. Setting it back
        // to -1 makes it a one-shot jump.
        if (cursor != -1) {
            buttonState[2] = cursor;
            cursor = -1;
        } else {
            // step the cursor on a grid five cells wide
            switch (selectedSlot) {
                case 0: buttonState[2] -= 5; break;
                case 1: buttonState[2] += 5; break;
                case 2: buttonState[2]--; break;
                case 3: buttonState[2]++; break;
            }
        }

        // Clearing the step here means a later call does not repeat the move.
        selectedSlot = -1;

        // Row index is map * 25 + cell, so map 2 cell 6 reads row 56. Cell must stay within 0..24,
        // or the lookup lands on a neighbouring map's row.
        int[] stageData = new int[stageTable[buttonState[1] * TABLE_ROW_WIDTH + buttonState[2]].length];
        for (int i = 0; i < stageData.length; i++) {
            stageData[i] = stageTable[buttonState[1] * TABLE_ROW_WIDTH + buttonState[2]][i];
        }

        // Branches are tried in order and only the first match applies. stageDone is indexed by
        // cell only, not by map, so the cleared test reads the same slot for every map.
        if (stageData[COL_STAGE_TYPE] == TYPE_BOSS && buttonState[1] == 2 && visitFlags[buttonState[2]] != 1) {
            eventId = 14;
            animated = true;
        } else if (stageData[COL_STAGE_TYPE] == TYPE_BOSS && buttonState[1] == 5 && visitFlags[buttonState[2]] != 1) {
            eventId = 21;
            animated = true;
        } else if (stageData[COL_STAGE_TYPE] == TYPE_BOSS && buttonState[1] == 6 && visitFlags[buttonState[2]] != 1) {
            eventId = 26;
            animated = true;
        } else if (stageData[COL_STAGE_TYPE] == TYPE_BOSS && buttonState[1] == 13 && visitFlags[buttonState[2]] != 1) {
            eventId = 42;
            animated = true;
        } else if (buttonState[1] == 0 && buttonState[2] == 6 && visitFlags[buttonState[2]] != 1 && eventId <= 46) {
            eventId = 46;
            animated = true;
        } else if (stageData[COL_STAGE_TYPE] == TYPE_BOSS && buttonState[1] == 2 && visitFlags[buttonState[2]] == 1) {
            difficulty = 1;
            animated = false;
        } else if (stageData[COL_STAGE_TYPE] == TYPE_BOSS && buttonState[1] == 13 && visitFlags[buttonState[2]] == 1) {
            difficulty = 2;
            animated = false;
        } else if (stageData[COL_STAGE_TYPE] == TYPE_BOSS && buttonState[1] == 13
                && (visitFlags[buttonState[2]] == 5 || visitFlags[buttonState[2]] == 6
                || visitFlags[buttonState[2]] == 7 || visitFlags[buttonState[2]] == 8
                || visitFlags[buttonState[2]] == 12)) {
            difficulty = 3;
        } else {
            animated = false;
        }

        // Type 3 opens the confirm frame with attemptCount 1. startLevel then takes its third
        // path, which enters the stage. Type 6 opens the table frame and enters nothing.
        if (stageData[COL_STAGE_TYPE] == 3) {
            confirmPending = true;
            attemptCount = 1;
            setMode(FRAME_CONFIRM);
        } else if (stageData[COL_STAGE_TYPE] == 6) {
            setMode(FRAME_TABLE);
        } else {
            // Columns 7 to 10 are the four effect flags and column 11 is the cost.
            enabledFlags[0] = stageData[COL_EFFECT];
            enabledFlags[1] = stageData[COL_EFFECT + 1];
            enabledFlags[2] = stageData[COL_EFFECT + 2];
            enabledFlags[3] = stageData[COL_EFFECT + 3];
            maxHp = stageTable[buttonState[1] * TABLE_ROW_WIDTH + buttonState[2]][11];
            stateId = itemDefs[stageData[3]].offsetY;
            phaseType = itemDefs[stageData[3]].flags;
            partSlot = itemDefs[stageData[3]].anchorX;
            // anchorFlag is 1 only when anchorX is exactly 1.
            partFlag = (byte) (itemDefs[stageData[3]].anchorX == 1 ? 1 : 0);
            stageId = itemDefs[stageData[3]].anchorY;
            partIndex = (byte) itemDefs[stageData[3]].offsetX;
            renderer.setCommand(FRAME_SCORE);
            saveFileFull();
            saveRxData();
            initialized = true;
            setMode(FRAME_MESSAGE);
            lastRoll = 0;
            reset();
        }
    }

    /**
     * Checks run in priority order: blocked turns first, then a missing attempt, then entry.
     */
    private void startLevel() {
        if (blockedTurns > 0) {
            setMode(FRAME_HARD_TRANS);
            saveFileFull();
            saveRxData();
        } else if (attemptCount == 0) {
            setMode(FRAME_INTRO);
            saveFileFull();
            saveRxData();
        } else {
            // Resetting attemptCount first means a repeat call shows the intro instead of entering
            // twice.
            attemptCount = 0;
            computeStats(0);
            // Marks the cell done both in the per-cell array and in the full map * 25 + cell
            // table.
            visitFlags[buttonState[2]] = 1;
            missionData[buttonState[1] * TABLE_ROW_WIDTH + buttonState[2]] = 1;
            selectedSlot = -1;

            int[] stageData = new int[stageTable[buttonState[1] * TABLE_ROW_WIDTH + buttonState[2]].length];
            for (int i = 0; i < stageData.length; i++) {
                stageData[i] = stageTable[buttonState[1] * TABLE_ROW_WIDTH + buttonState[2]][i];
            }

            enabledFlags[0] = stageData[COL_EFFECT];
            enabledFlags[1] = stageData[COL_EFFECT + 1];
            enabledFlags[2] = stageData[COL_EFFECT + 2];
            enabledFlags[3] = stageData[COL_EFFECT + 3];

            maxHp = stageTable[buttonState[1] * TABLE_ROW_WIDTH + buttonState[2]][11];
            stateId = itemDefs[stageData[3]].offsetY;
            phaseType = itemDefs[stageData[3]].flags;
            partSlot = itemDefs[stageData[3]].anchorX;
            partFlag = (byte) (itemDefs[stageData[3]].anchorX == 1 ? 1 : 0);
            stageId = itemDefs[stageData[3]].anchorY;
            partIndex = (byte) itemDefs[stageData[3]].offsetX;

            // Tier comes from quarters of the tile count. With 40 tiles, offsetX below 10 gives 0,
            // below 20 gives 1, otherwise 2.
            if (itemDefs[stageData[3]].offsetX < stageTiles.length / 4) {
                tier = 0;
            } else if (itemDefs[stageData[3]].offsetX < stageTiles.length / 2) {
                tier = 1;
            } else {
                tier = 2;
            }

            saveFileFull();
            saveRxData();

            renderer.setCommand(FRAME_SCORE);
            setMode(FRAME_MESSAGE);
            lastRoll = 0;
            reset();
        }
    }

    /**
     * Sprite 0 is the map image and sprites 1..25 show cells 0..24 on labels 19..43. Sprite 26
     * follows the current cell and 27 the page selection.
     */
    private void updateCellImages() {
        for (int i = 0; i < sprites.length; i++) {
            // Actions and positions are reset only on a hit frame; update still runs every frame.
            if (hitThisFrame) {
                if (i == 0) {
                    sprites[i].setAction(CELL_STATIC, 0);
                    sprites[i].setPosition(
                            forms[pageIndex - 1].getChild("label19").x - 6,
                            forms[pageIndex - 1].getChild("label19").y - 7);
                } else if (i > 0 && i < 26) {
                    // stageDone -1, 0 and 1 each map the stage type to its own action. A type with
                    // no listed action keeps its last one.
                    if (visitFlags[i - 1] == -1) {
                        if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 3) {
                            sprites[i].setAction(7, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 5) {
                            sprites[i].setAction(3, 0);
                        } else {
                            sprites[i].setAction(8, 0);
                        }
                    } else if (visitFlags[i - 1] == 0) {
                        if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 1) {
                            sprites[i].setAction(8, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 2) {
                            sprites[i].setAction(5, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 3) {
                            sprites[i].setAction(7, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 4) {
                            sprites[i].setAction(2, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 5) {
                            sprites[i].setAction(3, 0);
                        }
                    } else if (visitFlags[i - 1] == 1) {
                        if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 0
                                || stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 1) {
                            sprites[i].setAction(6, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 2) {
                            sprites[i].setAction(5, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 3) {
                            sprites[i].setAction(7, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 4) {
                            sprites[i].setAction(2, 0);
                        } else if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + i - 1][COL_STAGE_TYPE] == 5) {
                            sprites[i].setAction(3, 0);
                        }
                    }
                    sprites[i].setPosition(
                            forms[pageIndex - 1].getChild("label" + (i - 1 + 19)).x,
                            forms[pageIndex - 1].getChild("label" + (i - 1 + 19)).y);
                } else if (i == 26) {
                    sprites[i].setAction(CELL_HOVER, 0);
                    sprites[i].setPosition(
                            forms[pageIndex - 1].getChild("label" + (buttonState[2] + 19)).x,
                            forms[pageIndex - 1].getChild("label" + (buttonState[2] + 19)).y);
                    sprites[i].dirty = true;
                } else if (i == 27) {
                    sprites[i].setAction(4, 0);
                    sprites[i].setPosition(
                            forms[pageIndex - 1].getChild("label" + (forms[pageIndex - 1].selectedIndex + 19)).x - 1,
                            forms[pageIndex - 1].getChild("label" + (forms[pageIndex - 1].selectedIndex + 19)).y - 1);
                    sprites[i].dirty = true;
                }
            }

            sprites[i].update();
        }

        // Cleared after the pass so the next frame only animates.
        hitThisFrame = false;

        // firstVisitFlag goes from 0 to 1 once, the first time the selected cell is type 2. It is
        // never set back here.
        if (stageTable[buttonState[1] * TABLE_ROW_WIDTH + forms[pageIndex - 1].selectedIndex][COL_STAGE_TYPE] == 2 && firstVisitFlag == 0) {
            firstVisitFlag = 1;
        }
    }

    private void initStage() {
        // Java precedence makes this (eventId != 49 && progress[0] <= 0) || pendingEvents[0] > 0.
        // Once eventId is 49, only pending events let the map open.
        if (eventId != 49 && stageStates[0] <= 0 || pendingEvents[0] > 0) {
            // Old sprites are released and a collection is requested before map images load.
            System.gc();
            GameUtil.clearObjects(sprites);

            playerSaveKey = "playerQcs40";
            missionSaveKey = "missionQcs40";

            loadSettings();
            loadRxData();
            saveFileFull();

            timers[0] = 0;
            timers[1] = 0;

            for (int i = 0; i < mapImages.length; i++) {
                if (mapImages[i] == null) {
                    mapImages[i] = createImage("/frame/map" + i + ".png");
                }
            }

            lastTickMillis = System.currentTimeMillis();
            cellCount = cellTable.length;

            // Advances the furthest map by at most one per call and never past 14, so progress[15]
            // is the highest slot read.
            if (stageStates[14] < 14 && stageStates[stageStates[14] + 1] == 0) {
                stageStates[14]++;
            }

            // Only 25 sprites exist, so layoutCells uses indexes 0..24 and sprite 24 is its
            // cursor.
            sprites = new Sprite[25];

            for (int i = 0; i < sprites.length; i++) {
                sprites[i] = new Sprite(spriteFrames[13], frameCounts[13], false, spriteCache);
                sprites[i].dirty = false;
            }

            initSlots();
            pushPages(new String[]{"/uidata/mapa.uid", "/uidata/shifou.uid"}, new int[][]{{0, -1}, {2, -1}});

            // The page starts on the furthest map, and the value is written back to progress[14]
            // below.
            forms[pageIndex - 1].selectedIndex = stageStates[14];
            dialogPhase = 0;

            buttonState[1] = forms[pageIndex - 1].selectedIndex;

            // Maps 0-4 are area 0, 5-8 area 1, 9-13 area 2. Map 14 matches none and keeps the
            // previous area.
            if (buttonState[1] < 5) {
                buttonState[0] = 0;
            } else if (buttonState[1] < 9 && buttonState[1] >= 5) {
                buttonState[0] = 1;
            } else if (buttonState[1] >= 9 && buttonState[1] < 14) {
                buttonState[0] = 2;
            }

            forms[pageIndex - 1].getChild("label19").setNormalImage(mapImages[buttonState[0]]);

            String[] env = {"监狱", "沙滩", "基地"};
            forms[pageIndex - 1].getChild("label22").setText(env[buttonState[0]]);

            forms[pageIndex - 1].getChild("label12").setText(weaponTypes[buttonState[1]]);

            stageStates[14] = forms[pageIndex - 1].selectedIndex;
            // Set so that layoutCells places and colours every marker on this pass.
            hitThisFrame = true;
            layoutCells();

            setMode(FRAME_SELECT);
            KeyState.getInstance(0).setLayer(1);
            renderer.playSound(5);
        } else {
            // The effect frame is shown instead, and eventId 49 blocks this branch on the next
            // call unless events are pending.
            eventId = 49;
            setMode(FRAME_EFFECT);
        }
    }

    private void layoutCells() {
        // x, y and area of each map marker; entries 3 and 4 are unused
        int[][] cellPositions = {
                {165, 162, 0}, {106, 126, 0}, {50, 98, 0},
                {}, {},
                {132, 196, 1}, {62, 196, 1}, {61, 142, 1}, {62, 92, 1},
                {178, 212, 2}, {138, 174, 2}, {98, 142, 2}, {98, 106, 2}, {53, 105, 2}
        };

        for (int i = 0; i < sprites.length; i++) {
            if (hitThisFrame) {
                // Sprites 0-2 and 5-13 are map markers. 3, 4, 14 and 15 are hidden, 24 is the
                // cursor, and the rest are only updated.
                if ((i < 0 || i > 2) && (i < 5 || i > 13)) {
                    if (i == 3 || i == 4 || i == 14 || i == 15) {
                        sprites[i].dirty = false;
                    } else if (i == 24) {
                        sprites[i].dirty = true;
                        sprites[i].setAction(0, 0);
                        // The cursor sits 7 left and 3 above its marker, inside the +200/+22 map
                        // offset. For map 0 that is (358, 181).
                        sprites[i].setPosition(
                                cellPositions[forms[pageIndex - 1].selectedIndex][0] - 7 + 200,
                                cellPositions[forms[pageIndex - 1].selectedIndex][1] - 25 + 22);
                    }
                } else {
                    sprites[i].setPosition(cellPositions[i][0] + 200, cellPositions[i][1] + 22);

                    // A marker in the current area shows action 1 when its progress is 1, 3 when
                    // it is 0, and 2 otherwise. Markers in other areas are hidden.
                    if (buttonState[0] == cellPositions[i][2] && stageStates[i] == 1) {
                        sprites[i].setAction(1, 0);
                        sprites[i].dirty = true;
                    } else if (buttonState[0] == cellPositions[i][2] && stageStates[i] == 0) {
                        sprites[i].setAction(3, 0);
                        sprites[i].dirty = true;
                    } else if (buttonState[0] == cellPositions[i][2]) {
                        sprites[i].setAction(2, 0);
                        sprites[i].dirty = true;
                    } else {
                        sprites[i].dirty = false;
                    }
                }
            }

            // Runs every call. Positions and actions above change only while hitThisFrame is set.
            sprites[i].update();
        }
    }

    private void refreshLabels() {
        // Only the map page (page 1) has these labels.
        if (pageIndex == 1) {
            String[] env = {"监狱", "沙滩", "基地"};
            forms[pageIndex - 1].getChild("label22").setText(env[buttonState[0]]);

            for (int i = 0; i < 3; i++) {
                // Each map has three weapon names at selectedIndex * 3 + i, so map 2 uses entries
                // 6, 7 and 8.
                forms[pageIndex - 1].getChild("label" + (i + 12)).setText(
                        weaponTypes[forms[pageIndex - 1].selectedIndex * 3 + i]);
            }

            layoutCells();
            // Cleared after layout so the next frame does not lay out again.
            hitThisFrame = false;
        }
    }

    private void initLeftPanel() {
        selectedSlot = -1;

        // Hard mode also pushes the yes/no page. label8 is then read from that page, the last one
        // pushed.
        if (!hardMode) {
            pushPages(new String[]{"/uidata/zuojian.uid"}, new int[][]{{0, -1}});
        } else {
            pushPages(new String[]{"/uidata/zuojian.uid", "/uidata/shifou.uid"}, new int[][]{{0, -1}, {2, -1}});
            forms[pageIndex - 1].getChild("label8").setText(uiLabels[6]);
        }

        // Images load lazily and only into empty slots, so one cleared by clearAllImages loads
        // again here.
        for (int i = 0; i < leftImages.length; i++) {
            if (leftImages[i] == null) {
                leftImages[i] = createImage("/leftsoft/" + i + ".png");
            }
        }

        dialogPhase = 0;
        KeyState.getInstance(0).setLayer(1);
        setMode(FRAME_LEFT_DIALOG);
    }

    private void resetState() {
        moveDir[2] = 0;
        cursor = -1;
        // Starts counters2[1] at 5 and releases every input lock.
        counters2[1] = 5;

        for (int i = 0; i < inputLock.length; i++) {
            inputLock[i] = 0;
        }
    }

    private void clearAllImages() {
        for (int i = 0; i < npcImages.length; i++) npcImages[i] = null;
        for (int i = 0; i < extraPortraits.length; i++) extraPortraits[i] = null;
        for (int i = 0; i < shopImages.length; i++) shopImages[i] = null;
        for (int i = 0; i < itemImages.length; i++) itemImages[i] = null;
        for (int i = 0; i < slotImages.length; i++) slotImages[i] = null;
        for (int i = 0; i < numImages.length; i++) numImages[i] = null;
        for (int i = 0; i < bigNumImages.length; i++) bigNumImages[i] = null;
        for (int i = 0; i < minimaps.length; i++) minimaps[i] = null;
        for (int i = 0; i < leftImages.length; i++) leftImages[i] = null;
    }

    /**
     * Same as clearAllImages except that numImages and bigNumImages are kept.
     */
    private void clearCachedImages() {
        for (int i = 0; i < npcImages.length; i++) npcImages[i] = null;
        for (int i = 0; i < extraPortraits.length; i++) extraPortraits[i] = null;
        for (int i = 0; i < shopImages.length; i++) shopImages[i] = null;
        for (int i = 0; i < itemImages.length; i++) itemImages[i] = null;
        for (int i = 0; i < slotImages.length; i++) slotImages[i] = null;
        for (int i = 0; i < minimaps.length; i++) minimaps[i] = null;
        for (int i = 0; i < leftImages.length; i++) leftImages[i] = null;
    }

    /**
     * Battle screen. loadBattleStep builds a battle one step at a time, chosen by timers[0]. Later
     * steps rely on the arrays created by earlier ones (sprites, actors2, npcData, actors).
     */

    // Runs one step of the battle loading sequence, selected by loadStep[0].
    private void loadBattleStep() {
        // Starts at 1 because sparks[0] is the template that the rest are copied from.
        int sparkIndex = 1;
        int slot = 0;
        // Only steps 0, 1, 3, 5, 9, 10, 11, 13 and 14 do work. Any other value falls to default
        // and does nothing.
        switch (timers[0]) {
            case 0:
                resetState();
                clearCachedImages();
                // Step 0 replaces the whole array, so every UI sprite from an earlier battle is
                // dropped. Slots up to 98 are filled in later steps.
                sprites = new Sprite[105];
                sprites[75] = new Sprite(spriteFrames[18], frameCounts[18], false, spriteCache);
                sprites[75].setPosition(130, 260);
                sprites[75].setAction(1, 2);
                sprites[74] = new Sprite(spriteFrames[19], frameCounts[19], false, spriteCache);
                sprites[74].setPosition(305, 130);
                GameUtil.closePlayer(GameUtil.player);
                break;
            case 1:
                // Level ranges map to areas: 0–5 to area 0, 6–11 to 1, 12–25 to 2, 26–48 to 3, and
                // 50–52 to 1. Level 49, and levels above 52, match no branch, so areaIndex keeps
                // whatever value it already had.
                if (partIndex <= 5) {
                    themeIndex = 0;
                } else if (5 < partIndex && partIndex <= 11) {
                    themeIndex = 1;
                } else if (11 < partIndex && partIndex <= 25) {
                    themeIndex = 2;
                } else if (25 < partIndex && partIndex <= 48) {
                    themeIndex = 3;
                } else if (49 < partIndex && partIndex <= 52) {
                    themeIndex = 1;
                }
                actors2 = new SpriteLayer[1];
                // Modes 1 and 2 load fixed tables (npcData70, npcData71) whatever the stage. Other
                // modes build the name from stageId, for example area path + "npcData" + 4 +
                // ".mid" for stage 4.
                if (difficulty == 1) {
                    npcData = GameUtil.loadShortArray3D(new StringBuffer().append(themePaths[themeIndex]).append("npcData70").append(".mid").toString());
                } else if (difficulty == 2) {
                    npcData = GameUtil.loadShortArray3D(new StringBuffer().append(themePaths[themeIndex]).append("npcData71").append(".mid").toString());
                } else {
                    npcData = GameUtil.loadShortArray3D(new StringBuffer().append(themePaths[themeIndex]).append("npcData").append(stageId).append(".mid").toString());
                }
                // Actor slots are cleared before the map and NPCs of the new stage are built.
                for (int i = 0; i < renderer.counters.length; i++) {
                    renderer.counters[i] = 0;
                }
                actors2[0] = new SpriteLayer(themePaths[themeIndex], stageId, layerIds[themeIndex], themeSizes[themeIndex][0], themeSizes[themeIndex][1], themeIndex);
                // The map width comes from stageWidths, not from the constructor. The bounds then
                // use that width with a fixed height of 360.
                actors2[0].index = levelInfo[stageId][0];
                actors2[0].setSpeed(14);
                actors2[0].setBounds(0, 0, actors2[0].index, 360);
                actors2[0].setPosition(0, 0);
                // Only layers 0 and 1 of the map get state rows, four ints per NPC. These are
                // zeroed right after allocation.
                for (int i = 0; i < 2; i++) {
                    itemSlots[i] = new int[actors2[0].bgRects[i].length][];
                    for (int j = 0; j < actors2[0].bgRects[i].length; j++) {
                        itemSlots[i][j] = new int[4];
                    }
                }
                GameUtil.fillArray3D(itemSlots, 0);
                break;
            case 3:
                {
                    player = new BattleScene(itemSlotImages, hudIndexes[0]);
                    player.setPosition(320, 230);
                    player.setBounds(0, 70, 480, 320);
                    player.setSpeed(14);
                    computeStats(0);
                    // stageInfo is laid out 25 entries per stagePos[1] row. For example,
                    // stagePos[1] = 2 and stagePos[2] = 3 read row 53. A stage whose column 2 is 7
                    // always gets formation 6 and skips the party search.
                    if (stageTable[buttonState[1] * 25 + buttonState[2]][2] == 7) {
                        renderer.setMode(6);
                        break;
                    }
                    int i = 0;
                    int found;
                    // This looks for the party member that matches playerSettings[14]: setting 0
                    // needs id 5, setting 1 needs id 10, and setting 3 needs id 0. Setting 2 never
                    // matches, so it always falls through to the formation[0] mapping.
                    while (true) {
                        if (i >= sortIds.length) {
                            found = 0;
                            break;
                        }
                        if (missionData[14] == 0 && sortIds[i] == 5 || missionData[14] == 1 && sortIds[i] == 10 || missionData[14] == 3 && sortIds[i] == 0) {
                            found = 1;
                            break;
                        }
                        i++;
                    }
                    if (found != 0) {
                        renderer.setMode(missionData[14]);
                        break;
                    }
                    // Fallback mapping from formation[0]: 0 gives 3, 1 gives 0, and 2 gives 1. Any
                    // other value leaves the formation as it was.
                    if (choiceStates[0] == 0) {
                        renderer.setMode(3);
                        break;
                    }
                    if (choiceStates[0] == 1) {
                        renderer.setMode(0);
                        break;
                    }
                    if (choiceStates[0] == 2) {
                        renderer.setMode(1);
                    }
                    // Every path through this block ends in break, so step 3 never falls through
                    // into step 5.
                    break;
                }
            case 5:
                // difficultyLevel is a field, not a local. Every run of this step on a type-1
                // stage of kind 5 raises it again, and the raised value then scales the NPC
                // rewards and the time limit computed in later steps.
                if (visitFlags[buttonState[2]] == 1 && stageTable[buttonState[1] * 25 + buttonState[2]][2] == 5) {
                    retryCount++;
                }
                // npcData must have at least four layers, and actors at least four rows. Each row
                // is sized to match its layer, so later steps can index actors[i][j] and
                // npcData[i][j] together.
                actors[0] = new Sprite[npcData[0].length];
                actors[1] = new Sprite[npcData[1].length];
                actors[2] = new Sprite[npcData[2].length];
                actors[3] = new Sprite[npcData[3].length];
                break;
            case 9:
                {
                    // Group flags and counters3 are cleared before any NPC is counted or marks its
                    // group below.
                    for (int i = 0; i < usedFlags.length; i++) {
                        usedFlags[i] = 0;
                    }
                    for (int i = 0; i < clearedFlags.length; i++) {
                        clearedFlags[i] = 0;
                    }
                    for (int i = 0; i < counters3.length; i++) {
                        counters3[i] = 0;
                    }
                    for (int i = 0; i < actors.length; i++) {
                        for (int j = 0; j < actors[i].length; j++) {
                            // In event mode the loaded table itself is rewritten: kinds 2, 5 and
                            // 27 become 25, and kinds 0 and 1 become 26. Because the table is
                            // changed in place, a second pass over the same table sees the new
                            // kinds. It also means a kind-2 entry never reaches the shield setup
                            // below while in event mode.
                            if (hardMode && (npcData[i][j][0] == 2 || npcData[i][j][0] == 5 || npcData[i][j][0] == 27)) {
                                npcData[i][j][0] = 25;
                            } else if (hardMode && (npcData[i][j][0] == 0 || npcData[i][j][0] == 1)) {
                                npcData[i][j][0] = 26;
                            }
                            if (npcData[i][j][0] == 15) {
                                actors[i][j] = new Sprite(frameData[npcData[i][j][0]], frameDataCounts[npcData[i][j][0]], true, spriteCache, 15);
                            } else if (npcData[i][j][0] != 19 && npcData[i][j][0] != 20 && npcData[i][j][0] != 21
                                    && npcData[i][j][0] != 22) {
                                if (npcData[i][j][0] == 25) {
                                    actors[i][j] = new Sprite(frameData[npcData[i][j][0]], frameDataCounts[npcData[i][j][0]], true, spriteCache, 25);
                                } else if (npcData[i][j][0] == 28) {
                                    actors[i][j] = new Sprite(frameData[npcData[i][j][0]], frameDataCounts[npcData[i][j][0]], true, spriteCache, 28);
                                } else {
                                    actors[i][j] = new Sprite(frameData[npcData[i][j][0]], frameDataCounts[npcData[i][j][0]], true, spriteCache);
                                    // This runs after the sprite is built, so the first NPC of
                                    // kind 1, 11, 14, 24 or 29 uses its own image slot. Every
                                    // later one shares the donor's image: 0 for kind 1, 10 for
                                    // kinds 11 and 29, 13 for kind 14, 23 for kind 24. The slot is
                                    // only replaced when the donor is already loaded.
                                    if (npcData[i][j][0] == 1 && frameData[0] != null) {
                                        frameData[npcData[i][j][0]] = frameData[0];
                                    } else if (npcData[i][j][0] == 11 && frameData[10] != null) {
                                        frameData[npcData[i][j][0]] = frameData[10];
                                    } else if (npcData[i][j][0] == 14 && frameData[13] != null) {
                                        frameData[npcData[i][j][0]] = frameData[13];
                                    } else if (npcData[i][j][0] == 24 && frameData[23] != null) {
                                        frameData[npcData[i][j][0]] = frameData[23];
                                    } else if (npcData[i][j][0] == 29 && frameData[10] != null) {
                                        frameData[npcData[i][j][0]] = frameData[10];
                                    }
                                }
                            } else {
                                actors[i][j] = new Sprite(frameData[npcData[i][j][0]], frameDataCounts[npcData[i][j][0]], true, spriteCache, 19);
                                // Kinds 19 to 22 are all built with the extra argument 19. After
                                // the first sprite of kind 20, 21 or 22, that kind's image slot
                                // points at kind 19's image.
                                if (npcData[i][j][0] == 20 || npcData[i][j][0] == 21 || npcData[i][j][0] == 22) {
                                    frameData[npcData[i][j][0]] = frameData[19];
                                }
                            }
                            actors[i][j].rotationZ = npcData[i][j][1];
                            // Kind 2 starts with a full shield of 500 on top of its HP.
                            if (npcData[i][j][0] == 2) {
                                actors[i][j].locked = true;
                                actors[i][j].posZ = 500;
                                actors[i][j].posY = actors[i][j].posZ;
                            }
                            actors[i][j].mode = npcData[i][j][0];
                            // Kinds 25 and 26 exist only to pick the image and offsets. Here they
                            // collapse to kind 1, so HP, attack, reward and size all come from the
                            // kind-1 rows of the tables. The offset branches below test npcTable's
                            // value, not kind, for this reason.
                            if (actors[i][j].mode == 25 || actors[i][j].mode == 26) {
                                actors[i][j].mode = 1;
                            }
                            actors[i][j].rotationZ = npcData[i][j][1];
                            actors[i][j].animSpeed = npcData[i][j][7];
                            actors[i][j].rotationX = npcData[i][j][2];
                            if (npcData[i][j][0] == 25) {
                                // Kind 25 uses kind 1's offset shifted 5 pixels left. Kind 26
                                // keeps kind 1's y offset but has no x offset.
                                actors[i][j].baseX = npcHitOffsets[actors[i][j].mode][0] - 5;
                                actors[i][j].baseY = npcHitOffsets[actors[i][j].mode][1];
                            } else if (npcData[i][j][0] == 26) {
                                actors[i][j].baseX = 0;
                                actors[i][j].baseY = npcHitOffsets[actors[i][j].mode][1];
                            } else if (actors[i][j].mode != 0 && actors[i][j].mode != 1 && actors[i][j].mode != 2 && actors[i][j].mode != 3
                                    && actors[i][j].mode != 5) {
                                if (actors[i][j].mode != 24) {
                                    // The fixed offsets for kinds 23 and 28 apply only to the
                                    // first entry of a layer. Kind 30 after the first entry
                                    // borrows kind 3's offsets.
                                    if (actors[i][j].mode == 23 && j == 0) {
                                        actors[i][j].baseX = 59;
                                        actors[i][j].baseY = 36;
                                    } else if (actors[i][j].mode == 28 && j == 0) {
                                        actors[i][j].baseX = 59;
                                        actors[i][j].baseY = 10;
                                    } else if (actors[i][j].mode == 27) {
                                        actors[i][j].baseX = -20;
                                        actors[i][j].baseY = 0;
                                    } else if (actors[i][j].mode == 30 && j > 0) {
                                        actors[i][j].baseX = npcHitOffsets[3][0];
                                        actors[i][j].baseY = npcHitOffsets[3][1];
                                    } else {
                                        int kind = actors[i][j].mode;
                                        actors[i][j].baseX = 0;
                                        actors[i][j].baseY = 0;
                                    }
                                } else {
                                    actors[i][j].baseX = 0;
                                    actors[i][j].baseY = 0;
                                }
                            } else {
                                actors[i][j].baseX = npcHitOffsets[actors[i][j].mode][0];
                                actors[i][j].baseY = npcHitOffsets[actors[i][j].mode][1];
                            }
                            actors[i][j].cameraX = i;
                            // Only kinds below 6 read the per-kind tables. In event mode their
                            // reward is the unscaled base value.
                            if (hardMode && actors[i][j].mode < 6) {
                                actors[i][j].maxSpeed = baseSpeeds[actors[i][j].mode];
                                actors[i][j].scaleX = baseScales[actors[i][j].mode];
                                actors[i][j].timer = baseTimers[actors[i][j].mode];
                            } else if (actors[i][j].mode < 6) {
                                actors[i][j].maxSpeed = baseSpeeds[actors[i][j].mode];
                                actors[i][j].scaleX = baseScales[actors[i][j].mode];
                                // Outside event mode, rewards for kinds below 6 scale with
                                // difficulty. On stagePos[1] == 0 they are then halved with
                                // integer division. For example, a base of 25 at difficultyLevel 2
                                // gives 75, then 37.
                                actors[i][j].timer = baseTimers[actors[i][j].mode] * (retryCount + 1);
                                if (buttonState[1] == 0) {
                                    actors[i][j].timer = actors[i][j].timer / 2;
                                }
                            } else if (actors[i][j].mode == 23) {
                                actors[i][j].maxSpeed = 5000;
                                actors[i][j].scaleX = 100;
                                actors[i][j].timer = 0;
                            } else if (actors[i][j].mode == 28) {
                                actors[i][j].maxSpeed = 10000;
                                actors[i][j].scaleX = 100;
                                actors[i][j].timer = 0;
                            } else if (actors[i][j].mode == 27) {
                                if (smsFlags[0] <= 0) {
                                    actors[i][j].maxSpeed = 1000;
                                } else {
                                    actors[i][j].maxSpeed = 1500;
                                }
                                actors[i][j].scaleX = 100;
                                // Kind 27's reward grows with difficulty: (1 + 1) * 30 = 60 at
                                // difficultyLevel 1. Its HP rises from 1000 to 1500 once
                                // upgradeFlags[0] is positive.
                                actors[i][j].timer = (retryCount + 1) * 30;
                            } else if (actors[i][j].mode == 19) {
                                // Kinds 19 and 21 set only maxSpeed here. Attack and reward are not
                                // set for them.
                                actors[i][j].maxSpeed = 2000;
                            } else if (actors[i][j].mode == 21) {
                                actors[i][j].maxSpeed = 2000;
                            } else if (actors[i][j].mode == 30 && j > 0) {
                                actors[i][j].maxSpeed = 20000;
                                actors[i][j].scaleX = 150;
                                actors[i][j].timer = (retryCount + 1) * 40;
                            } else if (actors[i][j].mode == 30 && j == 0) {
                                actors[i][j].maxSpeed = 20000;
                                actors[i][j].scaleX = 150;
                                actors[i][j].timer = (retryCount + 1) * 40;
                            } else {
                                // Unlisted kinds take the last row of npcHealth for both HP and
                                // attack. npcAttack must be at least as long as npcHealth.
                                actors[i][j].maxSpeed = baseSpeeds[baseSpeeds.length - 1];
                                actors[i][j].scaleX = baseScales[baseSpeeds.length - 1];
                            }
                            actors[i][j].volume = actors[i][j].maxSpeed;
                            if (actors[i][j].mode == 8 || actors[i][j].mode == 6 || actors[i][j].mode == 17 || actors[i][j].mode == 7
                                    || actors[i][j].mode == 18) {
                                if (actors[i][j].cameraX == 2) {
                                    actors[i][j].amplitude = 0;
                                    actors[i][j].setSize((npcSizes[actors[i][j].mode][0] << 1) / 3, (npcSizes[actors[i][j].mode][1] << 1) / 3);
                                } else {
                                    actors[i][j].amplitude = 0;
                                }
                                actors[i][j].setAction(0, 0);
                            }
                            actors[i][j].setSize(npcSizes[actors[i][j].mode][0], npcSizes[actors[i][j].mode][1]);
                            actors[i][j].setSpeed(0);
                            actors[i][j].scaleY = 100;
                            GameUtil.fillArray(actors[i][j].colorTable, 0);
                            actors[i][j].setBounds(0, 0, 430, 360);
                            // A negative x in the table means a spawn x taken from spawnXs, chosen
                            // by randomIndex with the entry position. A negative y means the fixed
                            // line 195.
                            actors[i][j]
                                    .setWorldPosition(npcData[i][j][3] < 0 ? spawnPoints[GameUtil.randomSeededPositive(spawnPoints.length, j)] : (int) npcData[i][j][3],
                                    npcData[i][j][4] < 0 ? 195 : (int) npcData[i][j][4], actors2[0]);
                            if (i == 0 || i == 2) {
                                // startX/startY keep the raw table values, including any negative
                                // marker, not the position actually placed.
                                actors[i][j].hitboxWidth = npcData[i][j][3];
                                actors[i][j].alpha = npcData[i][j][4];
                                if (actors[i][j].mode == 11) {
                                    actors[i][j].setAction(1, 0);
                                } else if (actors[i][j].mode == 29) {
                                    actors[i][j].setAction(3, 0);
                                } else {
                                    actors[i][j].setAction(0, 0);
                                }
                            }
                            if (i == 1) {
                                actors[i][j].hitboxWidth = npcData[i][j][3];
                                actors[i][j].alpha = npcData[i][j][4];
                            }
                            if (i == 1) {
                                if (actors[i][j].mode != 23 && actors[i][j].mode != 24) {
                                    // Kind 13 is a zero-sized entry with HP 1 and state 66, placed
                                    // at its start point. Its bounds are much wider than the
                                    // screen.
                                    if (actors[i][j].mode == 13) {
                                        actors[i][j].baseX = 0;
                                        actors[i][j].baseY = 0;
                                        actors[i][j].setSize(0, 0);
                                        actors[i][j].setWorldPosition(actors[i][j].hitboxWidth, actors[i][j].alpha, actors2[0]);
                                        actors[i][j].setBounds(-640, -360, 2560, 720);
                                        actors[i][j].setAction(0, 0);
                                        actors[i][j].volume = 1;
                                        actors[i][j].reversed = false;
                                        actors[i][j].amplitude = 66;
                                        actors[i][j].angle = 0;
                                    } else if (actors[i][j].mode == 28) {
                                        // On stage kind 4, the first kind-28 entry sits at 30,80
                                        // in state 66. The others are parked off screen at
                                        // -100,-100 in state 64 with animation 34.
                                        if (stageTable[buttonState[1] * 25 + buttonState[2]][2] == 4) {
                                            if (j == 0) {
                                                actors[i][j].baseX = 0;
                                                actors[i][j].baseY = 0;
                                                actors[i][j].setSize(20, 20);
                                                actors[i][0].setWorldPosition(30, 80, actors2[0]);
                                                actors[i][0].setBounds(-640, -360, 2560, 720);
                                                actors[i][0].setAction(32, 0);
                                                actors[i][0].volume = 1;
                                                actors[i][0].reversed = false;
                                                actors[i][0].amplitude = 66;
                                                actors[i][0].angle = 0;
                                            } else {
                                                actors[i][j].setSize(20, 20);
                                                actors[i][j].setAction(34, 0);
                                                actors[i][j].reversed = false;
                                                actors[i][j].setWorldPosition(-100, -100, actors2[0]);
                                                actors[i][j].setBounds(-640, -360, 1280, 720);
                                                actors[i][j].volume = actors[i][j].maxSpeed;
                                                actors[i][j].amplitude = 64;
                                            }
                                        } else if (j == 0) {
                                            actors[i][0].setWorldPosition(-100, 100, actors2[0]);
                                            actors[i][0].setBounds(-640, -360, 2560, 720);
                                            actors[i][0].setAction(0, 0);
                                            actors[i][0].volume = actors[i][0].maxSpeed;
                                            actors[i][0].reversed = false;
                                            actors[i][0].amplitude = 50;
                                            actors[i][0].angle = 0;
                                        } else {
                                            actors[i][j].setSize(20, 20);
                                            actors[i][j].setAction(34, 0);
                                            actors[i][j].reversed = false;
                                            actors[i][j].setWorldPosition(-100, -100, actors2[0]);
                                            actors[i][j].setBounds(-640, -360, 1280, 720);
                                            actors[i][j].volume = actors[i][j].maxSpeed;
                                            actors[i][j].amplitude = 64;
                                        }
                                    } else if (actors[i][j].mode == 27) {
                                        actors[i][j].reversed = true;
                                        actors[i][j].amplitude = 9;
                                    } else {
                                        actors[i][j].screenX = actors[i][j].hitboxWidth;
                                        actors[i][j].screenY = actors[i][j].alpha;
                                        if (actors[i][j].mode == 5) {
                                            if (difficulty == 1) {
                                                actors[i][j].maxSpeed = 5000;
                                                actors[i][j].volume = actors[i][j].maxSpeed;
                                            }
                                            actors[i][j].loaded = true;
                                            actors[i][j].elapsed = 2;
                                        }
                                        actors[i][j].dirty = false;
                                        if (actors[i][j].mode == 16) {
                                            actors[i][j].reversed = false;
                                            actors[i][j].screenX = actors[i][j].hitboxWidth;
                                            actors[i][j].screenY = actors[i][j].alpha;
                                            actors[i][j].worldX = actors[i][j].hitboxWidth;
                                            actors[i][j].worldY = actors[i][j].alpha;
                                            actors[i][j].visible = false;
                                            actors[i][j].hasShadow = false;
                                            actors[i][j].angle = 0;
                                            actors[i][j].amplitude = 0;
                                        } else if (actors[i][j].mode == 15) {
                                            actors[i][j].reversed = false;
                                            actors[i][j].screenX = actors[i][j].hitboxWidth;
                                            actors[i][j].screenY = actors[i][j].alpha;
                                            actors[i][j].worldX = actors[i][j].hitboxWidth;
                                            actors[i][j].worldY = actors[i][j].alpha;
                                            actors[i][j].visible = false;
                                            actors[i][j].hasShadow = false;
                                            actors[i][j].angle = 0;
                                            actors[i][j].amplitude = 0;
                                            actors[i][j].setAction(3, 0);
                                        } else if (actors[i][j].mode == 19) {
                                            actors[i][j].volume = actors[i][j].maxSpeed;
                                            actors[i][j].reversed = false;
                                            // counters3[17] counts the layer-1 NPCs that start
                                            // active instead of waiting (state 9). Kinds 20 and
                                            // 22, and kind 30 past position 1, always wait and are
                                            // not counted.
                                            counters3[17]++;
                                            actors[i][j].amplitude = 38;
                                            actors[i][j].setAction(16, 2);
                                        } else if (actors[i][j].mode != 20) {
                                            if (actors[i][j].mode == 21) {
                                                counters3[17]++;
                                                actors[i][j].volume = actors[i][j].maxSpeed;
                                                actors[i][j].reversed = false;
                                                actors[i][j].amplitude = 38;
                                                actors[i][j].setAction(16, 2);
                                            } else if (actors[i][j].mode != 22) {
                                                if (actors[i][j].mode == 30 && j == 1) {
                                                    actors[i][j].reversed = false;
                                                    actors[i][j].amplitude = 0;
                                                } else if (actors[i][j].mode != 30 || j <= 1) {
                                                    if (actors[i][j].mode == 30 && j == 0) {
                                                        actors[i][j].reversed = false;
                                                        actors[i][j].amplitude = 64;
                                                        actors[i][j].setAction(13, 0);
                                                    } else if (actors[i][j].rotationZ == 3 && actors[i][j].animSpeed == 0) {
                                                        moveDir[0] = -1;
                                                        moveDir[1] = 1;
                                                        counters3[17]++;
                                                        if (actors[i][j].mode == 5) {
                                                            actors[i][j].loaded = true;
                                                            actors[i][j].elapsed = 2;
                                                        }
                                                        actors[i][j].reversed = false;
                                                        usedFlags[actors[i][j].rotationX] = 1;
                                                        actors[i][j].amplitude = 30;
                                                    } else if (actors[i][j].rotationZ == 9 && actors[i][j].animSpeed == 0) {
                                                        moveDir[0] = -1;
                                                        moveDir[1] = 1;
                                                        counters3[17]++;
                                                        if (actors[i][j].mode == 5) {
                                                            actors[i][j].loaded = true;
                                                            actors[i][j].elapsed = 2;
                                                        }
                                                        actors[i][j].reversed = false;
                                                        usedFlags[actors[i][j].rotationX] = 1;
                                                        actors[i][j].amplitude = 30;
                                                    } else if (actors[i][j].animSpeed == 0) {
                                                        counters3[17]++;
                                                        actors[i][j].reversed = false;
                                                        // Types 4 and 8 start 24 pixels lower, both at the
                                                        // target and at home, and begin in state 25 instead
                                                        // of 0.
                                                        if (actors[i][j].rotationZ != 4 && actors[i][j].rotationZ != 8) {
                                                            actors[i][j].amplitude = 0;
                                                        } else {
                                                            actors[i][j].screenY += 24;
                                                            actors[i][j].worldY += 24;
                                                            actors[i][j].amplitude = 25;
                                                        }
                                                    } else {
                                                        actors[i][j].reversed = true;
                                                        actors[i][j].amplitude = 9;
                                                    }
                                                } else {
                                                    actors[i][j].reversed = true;
                                                    actors[i][j].amplitude = 9;
                                                }
                                            } else {
                                                actors[i][j].reversed = true;
                                                actors[i][j].amplitude = 9;
                                            }
                                        } else {
                                            actors[i][j].reversed = true;
                                            actors[i][j].amplitude = 9;
                                        }
                                        // Only layer-1 NPCs of kinds other than 13, 23, 24, 27 and
                                        // 28 are handed to renderer. The special kinds are set up in
                                        // place and never added here.
                                        renderer.updateActorState(actors[i][j]);
                                        // counters3 is indexed by the entry position j here. Layer
                                        // 1 must therefore not hold more entries than counters3
                                        // has. Entries at positions 15 and 17 overwrite the totals
                                        // kept in those same slots.
                                        counters3[j] = 50;
                                        counters3[15] = 100;
                                        // Placed after the branches above so that the type 4 and 8
                                        // shift is applied to the position too.
                                        actors[i][j].setWorldPosition(actors[i][j].screenX, actors[i][j].screenY, actors2[0]);
                                    }
                                } else if (j == 0) {
                                    actors[i][0].setWorldPosition(150, -130, actors2[0]);
                                    actors[i][0].setBounds(-640, -360, 1280, 720);
                                    actors[i][0].setAction(0, 0);
                                    actors[i][0].volume = actors[i][0].maxSpeed;
                                    actors[i][0].reversed = false;
                                    actors[i][0].amplitude = 50;
                                    actors[i][0].angle = 0;
                                } else {
                                    actors[i][j].setAction(26, 0);
                                    actors[i][j].reversed = false;
                                    actors[i][j].setWorldPosition(228, -130, actors2[0]);
                                    actors[i][j].setBounds(-640, -360, 1280, 720);
                                    actors[i][j].volume = actors[i][j].maxSpeed;
                                    actors[i][j].amplitude = 64;
                                }
                            }
                        }
                    }
                    // Builds an int[20][2]. Every mark starts at -1, which no real coordinate pair
                    // in this array is set to here.
                    int[] dims = {20, 2};
                    hitBoxes = (int[][]) Array.newInstance(int.class, dims);
                    GameUtil.fillArray2D(hitBoxes, -1);
                    break;
                }
            case 10:
                // Path tables are reset to -1 and counts to 0 before any NPC path is recorded.
                GameUtil.fillArray3D(flagGrid, -1);
                GameUtil.fillArray(counters, 0);
                GameUtil.fillArray2D(cellMarks, -1);
                switch (phaseType) {
                    case 1:
                        // Time limit in this mission type: difficultyLevel 2 gives 2 * 60 + 60 =
                        // 180.
                        countdown = retryCount * 60 + 60;
                        break;
                    case 2:
                        // Column 5 of the stage row picks a kill quota from 9 to 40. Values
                        // outside 0–5 keep the previous enemyQuota. Modes 1 and 2 then override it
                        // with 1 and 100.
                        switch (stageTable[buttonState[1] * 25 + buttonState[2]][5]) {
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
                            default:
                                break;
                        }
                        if (difficulty == 1) {
                            levelWidth = 1;
                            break;
                        }
                        if (difficulty == 2) {
                            levelWidth = 100;
                        }
                        break;
                    default:
                        break;
                }
                sprites[4] = new Sprite(spriteFrames[4], frameCounts[4], true, spriteCache);
                sprites[4].setPosition(320, 140);
                sprites[4].setAction(1, 0);
                sprites[4].dirty = false;
                sprites[9] = new Sprite(spriteFrames[9], frameCounts[9], false, spriteCache);
                sprites[9].setPosition(155, 15);
                sprites[9].dirty = false;
                sprites[11] = new Sprite(spriteFrames[11], frameCounts[11], false, spriteCache);
                sprites[11].setPosition(600, 80);
                sprites[11].setAction(7, 0);
                sprites[11].dirty = false;
                sprites[73] = new Sprite(spriteFrames[16], frameCounts[16], false, spriteCache);
                sprites[73].setPosition(325, 149);
                sprites[73].setAction(2, 0);
                sprites[87] = new Sprite(sprites[73]);
                sprites[87] = new Sprite(spriteFrames[16], frameCounts[16], false, spriteCache);
                sprites[87].setPosition(325, 149);
                sprites[87].setAction(2, 0);
                maxEnergy = 500;
                energy = maxEnergy;
                effects[0] = new Sprite(spriteFrames[4], frameCounts[4], true, spriteCache);
                effects[0].setSize(uiSpriteSizes[4][0], uiSpriteSizes[4][1]);
                effects[0].setPosition(-100, -100);
                effects[0].setAction(0, 0);
                // Explosions are copies of the first one, parked at -100,-100 so they stay off
                // screen until moved.
                for (int i = 1; i < effects.length; i++) {
                    effects[i] = new Sprite(effects[0]);
                    effects[i].setAction(0, 2);
                    effects[i].setPosition(-100, -100);
                    effects[i].setSize(uiSpriteSizes[4][0], uiSpriteSizes[4][1]);
                }
                bulletSpriteIndex = 2;
                backLayer[0] = new Sprite(spriteFrames[bulletSpriteIndex], frameCounts[bulletSpriteIndex], false, spriteCache);
                // Index 0 is the template for the pool. The copies start hidden with zero size.
                for (int i = 1; i < backLayer.length; i++) {
                    backLayer[i] = new Sprite(backLayer[0]);
                    backLayer[i].dirty = false;
                    backLayer[i].setSize(0, 0);
                }
                frontLayer[0] = new Sprite(spriteFrames[12], frameCounts[12], false, spriteCache);
                for (; sparkIndex < frontLayer.length; sparkIndex++) {
                    frontLayer[sparkIndex] = new Sprite(frontLayer[0]);
                    frontLayer[sparkIndex].dirty = false;
                    frontLayer[sparkIndex].setSize(0, 0);
                }
                battleOver = false;
                killCount = 0;
                // Slots 12 to 15 share one image. They become the four direction arrows placed in
                // step 11.
                sprites[12] = new Sprite(spriteFrames[15], frameCounts[15], false, spriteCache);
                sprites[13] = new Sprite(sprites[12]);
                sprites[14] = new Sprite(sprites[12]);
                sprites[15] = new Sprite(sprites[12]);
                break;
            case 11:
                {
                    // Slots 43 to 72 all copy slot 43. Slot 7 is one more copy, used for the
                    // label27 icon.
                    for (int i = 0; i < 30; i++) {
                        if (i == 0) {
                            sprites[i + 43] = new Sprite(spriteFrames[12], frameCounts[12], false, spriteCache);
                        } else {
                            sprites[i + 43] = new Sprite(sprites[43]);
                        }
                    }
                    sprites[7] = new Sprite(sprites[43]);
                    cutscene = false;
                    actionTriggered = false;
                    charging = false;
                    animTimer = 0;
                    // Each point of statBonuses[3] (raised by reward 22) cuts both cooldowns by
                    // 50. For example, 2 points give 300. At 8 points the result is 0, and beyond
                    // that it goes negative.
                    cooldowns[1] = 400 - upgradeLevels[3] * 50;
                    cooldowns[0] = 400 - upgradeLevels[3] * 50;
                    flags[0] = true;
                    scrollX = 0;
                    battleMisses = 0;
                    result = 0;
                    // Number images are loaded only where the slot is still null, so repeated
                    // battle loads reuse them.
                    for (int i = 0; i < numImages.length; i++) {
                        if (numImages[i] == null) {
                            numImages[i] = createImage(new StringBuffer("/num/").append(i).append(".png").toString());
                        }
                    }
                    for (int i = 0; i < bigNumImages.length; i++) {
                        if (bigNumImages[i] == null) {
                            bigNumImages[i] = createImage(new StringBuffer("/num_big/").append(i).append(".png").toString());
                        }
                    }
                    iconImages = new com.a.a.d.Image[14];
                    iconImages[2] = GameUtil.loadImage("/face/2");
                    iconImages[3] = GameUtil.loadImage("/face/3");
                    if (hardMode) {
                        iconImages[6] = GameUtil.loadImage("/frame/new/zhucaidan");
                    }
                    iconImages[7] = GameUtil.loadImage("/item/31");
                    iconImages[9] = GameUtil.loadImage("/face/9");
                    iconImages[10] = GameUtil.loadImage("/item/16");
                    iconImages[11] = GameUtil.loadImage("/item/17");
                    iconImages[12] = GameUtil.loadImage("/item/18");
                    iconImages[13] = GameUtil.loadImage("/item/19");
                    System.currentTimeMillis();
                    sceneReady = true;
                    flags[1] = true;
                    dialogIndex = 0;
                    pushPages(new String[]{"/uidata/zhandou.uid", "/uidata/querentanchu1.uid"}, new int[][]{{0, -1}, {2, -1}});
                    dialogPhase = 0;
                    selectedSlot = -1;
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
                                    switch (choiceStates[i]) {
                                        case -1:
                                            sprites[i + 43].setAction(22, 2);
                                            offset = 0;
                                            break;
                                        case 0:
                                            offset = 13;
                                            sprites[i + 43].setAction(choiceStates[i] + 39, 2);
                                            break;
                                        case 1:
                                        case 2:
                                        case 3:
                                            offset = 0;
                                            sprites[i + 43].setAction(choiceStates[i] + 39, 2);
                                            break;
                                        default:
                                            offset = 0;
                                            break;
                                    }
                                    // Slots 0–3 are placed against labels label4 to label7 of the
                                    // layout at layoutIndex - 1.
                                    sprites[i + 43]
                                            .setPosition(offset
                                            + (forms[pageIndex - 1].getChild(new StringBuffer("label").append(i + 4).toString()).x + 5),
                                            forms[pageIndex - 1].getChild(new StringBuffer("label").append(i + 4).toString()).y + 12);
                                    sprites[i + 43].dirty = true;
                                    break;
                                }
                            case 4:
                                // The item icon is shown only when ammo[3] is non-negative.
                                // Otherwise it stays with its default state.
                                if (ammo[3] >= 0) {
                                    sprites[i + 43].setAction(36, 0);
                                    sprites[i + 43].setPosition(forms[pageIndex - 1].getChild("label7").x + 6, forms[pageIndex - 1].getChild("label7").y + 34);
                                    sprites[i + 43].dirty = true;
                                }
                                break;
                            case 5:
                                sprites[i + 43].setAction(15, 0);
                                sprites[i + 43].setPosition(forms[pageIndex - 1].getChild("label26").x, forms[pageIndex - 1].getChild("label26").y - 10);
                                sprites[i + 43].dirty = true;
                                sprites[7].setAction(29, 0);
                                sprites[7].setPosition(forms[pageIndex - 1].getChild("label27").x + 1, forms[pageIndex - 1].getChild("label27").y);
                                sprites[7].dirty = true;
                                break;
                            case 6:
                                sprites[i + 43].setAction(22, 0);
                                sprites[i + 43].setPosition(forms[pageIndex - 1].getChild("label27").x + 1, forms[pageIndex - 1].getChild("label27").y - 8);
                                break;
                            case 7:
                                sprites[i + 43].setAction(30, 0);
                                sprites[i + 43].dirty = false;
                                break;
                            case 8:
                                sprites[i + 43].setAction(31, 0);
                                sprites[i + 43].dirty = false;
                                break;
                            case 9:
                                sprites[i + 43].setAction(32, 0);
                                sprites[i + 43].dirty = false;
                                break;
                            case 10:
                                sprites[i + 43].setAction(33, 0);
                                sprites[i + 43].dirty = false;
                                break;
                            default:
                                break;
                        }
                    }
                    // Type-1 stages whose kind is not 2 or 5 open direction selection first. This
                    // loads three more layouts, so the labels read below come from those, not from
                    // the battle layout.
                    if (visitFlags[buttonState[2]] == 1 && stageTable[buttonState[1] * 25 + buttonState[2]][2] != 2 && stageTable[buttonState[1] * 25 + buttonState[2]][2] != 5) {
                        pushPages(new String[]{"/uidata/fangxiang.uid", "/uidata/xuanguan0.uid", "/uidata/querentanchu.uid"},
                                new int[][]{{0, -1}, {2, -1}, {2, -1}});
                        dialogPhase = 0;
                        selectedSlot = -1;
                        for (int i = 0; i < minimaps.length; i++) {
                            if (minimaps[i] == null) {
                                minimaps[i] = createImage(new StringBuffer("/minimap/").append(i).append(".png").toString());
                            }
                        }
                        // uiSprites 12 to 15 are created in step 10. An entry beyond the fourth in
                        // directionFlags would reach a slot not built there. A flag of exactly 1
                        // shows the arrow.
                        for (int i = 0; i < enabledFlags.length; i++) {
                            sprites[i + 12].setAction(i, 0);
                            if (enabledFlags[i] == 1) {
                                sprites[i + 12].dirty = true;
                            } else {
                                sprites[i + 12].dirty = false;
                            }
                        }
                        sprites[12].setPosition(forms[pageIndex - 1].getChild("label0").x + 54, forms[pageIndex - 1].getChild("label0").y + 25);
                        sprites[13].setPosition(forms[pageIndex - 1].getChild("label3").x + 54, forms[pageIndex - 1].getChild("label3").y + 10);
                        sprites[14].setPosition(forms[pageIndex - 1].getChild("label1").x + 84, forms[pageIndex - 1].getChild("label1").y + 40);
                        sprites[15].setPosition(forms[pageIndex - 1].getChild("label2").x + 60 + 54, forms[pageIndex - 1].getChild("label2").y + 40);
                        setCurrentIndex(5);
                        result = 1;
                        initLabelLayout();
                        break;
                    }
                    // Stages of other types whose kind is 4 go to phase 8. Everything else starts
                    // at phase 1.
                    if (visitFlags[buttonState[2]] != 1 && stageTable[buttonState[1] * 25 + buttonState[2]][2] == 4) {
                        setCurrentIndex(8);
                        break;
                    }
                    setCurrentIndex(1);
                    break;
                }
            case 13:
                for (int i = 0; i < 9; i++) {
                    if (i == 0) {
                        sprites[i + 76] = new Sprite(spriteFrames[17], frameCounts[17], true, spriteCache);
                    } else {
                        sprites[i + 76] = new Sprite(sprites[76]);
                    }
                }
                // A kind-27 entry at position i replaces slot 76 + i. Positions of 9 or more would
                // write past slot 84, into slots that include the gate at 86.
                for (int i = 0; i < actors[1].length; i++) {
                    if (actors[1][i].mode == 27) {
                        sprites[i + 76] = new Sprite(spriteFrames[25], frameCounts[25], false, spriteCache, 105);
                    }
                }
                for (; slot < 9; slot++) {
                    if (slot == 0) {
                        sprites[slot + 90] = new Sprite(spriteFrames[27], frameCounts[27], true, spriteCache);
                    } else {
                        sprites[slot + 90] = new Sprite(sprites[90]);
                    }
                }
                break;
            case 14:
                {
                    // Column 6 of the stage row is stored one higher than the gate type, so 0
                    // means no gate. Mode 2 always uses gate type 2. The image index is gateType +
                    // 22.
                    int gateType = stageTable[buttonState[1] * 25 + buttonState[2]][6] - 1;
                    if (difficulty == 2) {
                        gateType = 2;
                    }
                    if (gateType >= 0) {
                        if (gateType == 1) {
                            sprites[86] = new Sprite(spriteFrames[gateType + 22], frameCounts[gateType + 22], true, spriteCache, 102);
                        } else {
                            sprites[86] = new Sprite(spriteFrames[gateType + 22], frameCounts[gateType + 22], true, spriteCache);
                        }
                        // Gate type 1 is narrower (60 wide) and stands at 360,200. Every other
                        // gate type is 120 wide at 250,160.
                        if (gateType == 1) {
                            sprites[86].setPosition(360, 200);
                            sprites[86].setWorldPosition(360, 200, actors2[0]);
                            sprites[86].setSize(60, 160);
                            break;
                        }
                        sprites[86].setPosition(250, 160);
                        sprites[86].setWorldPosition(250, 160, actors2[0]);
                        sprites[86].setSize(120, 160);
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
        switch (eventId) {
            case 6:
                stats[8]++;
                upgradeLevels[8]++;
                break;
            case 10:
                stats[10]++;
                stats[11]++;
                stats[12]++;
                upgradeLevels[10]++;
                upgradeLevels[11]++;
                upgradeLevels[12]++;
                break;
            case 12:
                gold += 2000;
                break;
            case 15:
                stats[5]++;
                stats[6]++;
                stats[7]++;
                upgradeLevels[5]++;
                upgradeLevels[6]++;
                upgradeLevels[7]++;
                bonusTime += 60;
                break;
            // statBonuses[3] shortens both battle cooldowns by 50 each when the next battle loads.
            case 22:
                stats[3]++;
                upgradeLevels[3]++;
                break;
            case 31:
                stats[9]++;
                upgradeLevels[9]++;
                break;
            case 37:
                stats[13]++;
                upgradeLevels[13]++;
                break;
            default:
                break;
        }
    }

    /**
     * Each call runs one loading step picked by loadStage[0]; values without a case do nothing
     * here. The steps depend on each other in order: step 1 loads npcData and builds actors2[0],
     * step 5 sizes actors from npcData, step 8 fills actors, and steps 12 and 13 read actors[1]
     * and actors2[0].
     */
    private void setupStage2() {
        switch (timers[0]) {
            case 0: {
                // Cached images and state are cleared before sprites 74 and 75 are rebuilt.
                clearCachedImages();
                resetState();

                sprites[75] = new Sprite(spriteFrames[18], frameCounts[18], false, spriteCache);
                sprites[75].setPosition(130, 260);
                sprites[75].setAction(1, 2);
                sprites[74] = new Sprite(spriteFrames[19], frameCounts[19], false, spriteCache);
                sprites[74].setPosition(305, 130);
                GameUtil.closePlayer(GameUtil.player);
            }
            break;

            case 1: {
                // pick the theme pack from the stage number
                if(partIndex <= 5) {
                    themeIndex = 0;
                } else if(5 < partIndex && partIndex <= 11) {
                    themeIndex = 1;
                } else if(11 < partIndex && partIndex <= 25) {
                    themeIndex = 2;
                } else if(25 < partIndex && partIndex <= 48) {
                    themeIndex = 3;
                } else if(49 < partIndex && partIndex <= 52) {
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
                        npcData = GameUtil.loadShortArray3D(themePaths[themeIndex] + "npcData" + stageId + ".mid");
                    }
                }

                // Renderer counters are reset before the new layer and actors are created.
                for(int i = 0; i < renderer.counters.length; i++) {
                    renderer.counters[i] = 0;
                }

                actors2[0] = new SpriteLayer(themePaths[themeIndex], stageId, layerIds[themeIndex], themeSizes[themeIndex][0], themeSizes[themeIndex][1], themeIndex);
                // The layer's index comes from levelInfo and is then used as the viewport width at
                // a fixed height of 360.
                actors2[0].index = levelInfo[stageId][0];
                actors2[0].setSpeed(14);
                actors2[0].setBounds(0, 0, actors2[0].index, 360);
                actors2[0].setPosition(0, 0);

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
                    for(int i = 0; i < sortIds.length; i++) {
                        if((missionData[14] == 0 && sortIds[i] == 5) || (missionData[14] == 1 && sortIds[i] == 10) || (missionData[14] == 3 && sortIds[i] == 0)) {
                            found = true;
                            break;
                        }
                    }

                    // Without a match, the mode follows partTypes[0] using the same pairs. Any
                    // other first part leaves the renderer mode as it was.
                    if(!found) {
                        if(sortIds[0] == 0) {
                            renderer.setMode(3);
                        } else if(sortIds[0] == 5) {
                            renderer.setMode(0);
                        } else if(sortIds[0] == 10) {
                            renderer.setMode(1);
                        }
                    } else renderer.setMode(missionData[14]);
                }
            }
            break;

            case 5: {
                // retryCount rises every time this step runs for a mode-1 stage of type 5. It
                // multiplies enemy timers in step 8 and the time limit in step 11.
                if(visitFlags[buttonState[2]] == 1 && stageTable[(buttonState[1] * 25) + buttonState[2]][2] == 5) {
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
                            actors[i][k] = new Sprite(frameData[npcData[i][k][0]], frameDataCounts[npcData[i][k][0]], true, spriteCache, 15);
                        } else if(npcData[i][k][0] == 19
                                || npcData[i][k][0] == 20
                                || npcData[i][k][0] == 21
                                || npcData[i][k][0] == 22) {
                            actors[i][k] = new Sprite(frameData[npcData[i][k][0]], frameDataCounts[npcData[i][k][0]], true, spriteCache
                                    , 19);
                            if(npcData[i][k][0] == 20
                                    || npcData[i][k][0] == 21
                                    || npcData[i][k][0] == 22) {
                                // After the first sprite of type 20, 21 or 22 is built, its image
                                // slot is pointed at frameData[19]. Every later actor of that type
                                // is then built with type 19's image.
                                frameData[npcData[i][k][0]] = frameData[19];
                            }
                        } else if(npcData[i][k][0] == 25) {
                            actors[i][k] = new Sprite(frameData[npcData[i][k][0]], frameDataCounts[npcData[i][k][0]], true, spriteCache
                                    , 25);
                        } else if(npcData[i][k][0] == 28) {
                            actors[i][k] = new Sprite(frameData[npcData[i][k][0]], frameDataCounts[npcData[i][k][0]], true, spriteCache
                                    , 28);
                        } else {
                            // The same aliasing applies to the default branch: type 1 uses image
                            // 0, types 11 and 29 use image 10, 14 uses 13 and 24 uses 23. It only
                            // happens when the source slot is not null; otherwise the type keeps
                            // its own image.
                            actors[i][k] = new Sprite(frameData[npcData[i][k][0]], frameDataCounts[npcData[i][k][0]], true, spriteCache);
                            if(npcData[i][k][0] == 1
                                    && frameData[0] != null) {
                                frameData[npcData[i][k][0]] = frameData[0];
                            } else if(npcData[i][k][0] == 11
                                    && frameData[10] != null) {
                                frameData[npcData[i][k][0]] = frameData[10];
                            } else if(npcData[i][k][0] == 14
                                    && frameData[13] != null) {
                                frameData[npcData[i][k][0]] = frameData[13];
                            } else if(npcData[i][k][0] == 24
                                    && frameData[23] != null) {
                                frameData[npcData[i][k][0]] = frameData[23];
                            } else if(npcData[i][k][0] == 29
                                    && frameData[10] != null) {
                                frameData[npcData[i][k][0]] = frameData[10];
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
                            actors[i][k].baseX = npcHitOffsets[actors[i][k].mode][0] - 5;
                            actors[i][k].baseY = npcHitOffsets[actors[i][k].mode][1];
                        } else if(npcData[i][k][0] == 26) {
                            actors[i][k].baseX = 0;
                            actors[i][k].baseY = npcHitOffsets[actors[i][k].mode][1];
                        } else if(actors[i][k].mode == 0 || actors[i][k].mode == 1 || actors[i][k].mode == 2 || actors[i][k].mode == 3 || actors[i][k].mode == 5) {
                            actors[i][k].baseX = npcHitOffsets[actors[i][k].mode][0];
                            actors[i][k].baseY = npcHitOffsets[actors[i][k].mode][1];
                        } else if(actors[i][k].mode == 24) {
                            actors[i][k].baseX = 0;
                            actors[i][k].baseY = 0;
                        } else if(actors[i][k].mode == 23 && k == 0) {
                            actors[i][k].baseX = 59;
                            actors[i][k].baseY = 36;
                        } else if(actors[i][k].mode == 28 && k == 0) {
                            actors[i][k].baseX = 59;
                            actors[i][k].baseY = 10;
                        } else if(actors[i][k].mode == 27) {
                            actors[i][k].baseX = -20;
                            actors[i][k].baseY = 0;
                        } else if(actors[i][k].mode == 30 && k > 0) {
                            actors[i][k].baseX = npcHitOffsets[3][0];
                            actors[i][k].baseY = npcHitOffsets[3][1];
                        } else {
                            actors[i][k].baseX = 0;
                            actors[i][k].baseY = 0;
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
                            if(smsFlags[0] <= 0) {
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

                        actors[i][k].setSpeed(0);
                        actors[i][k].scaleY = 100;
                        GameUtil.fillArray(actors[i][k].colorTable, 0);

                        actors[i][k].setBounds(0, 0, 480, 360);

                        // negative coordinates mean: random spawn column / default height
                        actors[i][k].setWorldPosition(npcData[i][k][3] < 0 ? spawnPoints[GameUtil.randomSeededPositive(spawnPoints.length, k)] : npcData[i][k][3],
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
                                    actors[i][0].setWorldPosition(150, -130, actors2[0]);
                                    actors[i][0].setBounds(-640, -360, 1280, 720);
                                    actors[i][0].setAction(0, 0);
                                    actors[i][0].volume = actors[i][0].maxSpeed;
                                    actors[i][0].reversed = false;
                                    actors[i][0].amplitude = 50;
                                    actors[i][0].angle = 0;
                                } else {
                                    actors[i][k].setAction(26, 0);
                                    actors[i][k].reversed = false;
                                    actors[i][k].setWorldPosition(228, -130, actors2[0]);
                                    actors[i][k].setBounds(-640, -360, 1280, 720);
                                    actors[i][k].volume = actors[i][k].maxSpeed;
                                    actors[i][k].amplitude = 64;
                                }
                            } else if(actors[i][k].mode == 13) {
                                actors[i][k].baseX = 0;
                                actors[i][k].baseY = 0;
                                actors[i][k].setSize(0, 0);
                                actors[i][k].setWorldPosition(actors[i][k].hitboxWidth, actors[i][k].alpha, actors2[0]);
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
                                        actors[i][k].baseX = 0;
                                        actors[i][k].baseY = 0;
                                        actors[i][k].setSize(20, 20);
                                        actors[i][0].setWorldPosition(30, 80, actors2[0]);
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
                                        actors[i][k].setWorldPosition(-100, -100, actors2[0]);
                                        actors[i][k].setBounds(-640, -360, 1280, 720);
                                        actors[i][k].volume = actors[i][k].maxSpeed;
                                        actors[i][k].amplitude = 64;
                                    }
                                } else {
                                    if(k == 0) {
                                        actors[i][0].setWorldPosition(-100, 100, actors2[0]);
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
                                        actors[i][k].setWorldPosition(-100, -100, actors2[0]);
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
                                    actors[i][k].loaded = true;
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
                                        actors[i][k].loaded = true;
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
                                        actors[i][k].loaded = true;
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
                                actors[i][k].setWorldPosition(actors[i][k].screenX, actors[i][k].screenY, actors2[0]);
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

                switch (phaseType) {
                    case 1:
                        // The time limit gains 60 per retry. For example, retryCount 2 gives 180.
                        countdown = retryCount * 60 + 60;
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
                actionTriggered = false;
                charging = false;
                animTimer = 0;

                int weaponLevel = upgradeLevels[3];
                // The cooldown drops by 50 per weapon level. For example, level 3 gives 250; level
                // 8 reaches 0, and higher levels go negative.
                cooldowns[1] = 400 - (weaponLevel * 50);
                cooldowns[0] = 400 - (weaponLevel * 50);

                flags[0] = true;
                scrollX = 0;
                battleMisses = 0;
                result = 0;
                System.currentTimeMillis();
                sceneReady = true;
                flags[1] = true;
                dialogIndex = 0;
                pushPages(new String[]{"/uidata/zhandou.uid", "/uidata/querentanchu1.uid"},
                        new int[][]{{0, -1}, {2, -1}});
                dialogPhase = 0;
                selectedSlot = -1;
                layoutLabels();
                // The stage counts as multiplayer when its mode is 1 and its type is neither 2 nor
                // 5. That decides which pages and which index are shown next.
                boolean multiplayer = visitFlags[buttonState[2]] == 1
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
                    sprites[12].setPosition(forms[pageIndex - 1].getChild("label0").x + 54, forms[pageIndex - 1].getChild("label0").y + 25);
                    sprites[13].setPosition(forms[pageIndex - 1].getChild("label3").x + 54, forms[pageIndex - 1].getChild("label3").y + 10);
                    sprites[14].setPosition(forms[pageIndex - 1].getChild("label1").x + 84, forms[pageIndex - 1].getChild("label1").y + 40);
                    sprites[15].setPosition(forms[pageIndex - 1].getChild("label2").x + 60 + 54, forms[pageIndex - 1].getChild("label2").y + 40);
                    setCurrentIndex(5);
                    result = 1;
                    initLabelLayout();
                } else if(visitFlags[buttonState[2]] != 1 && stageTable[buttonState[1] * 25 + buttonState[2]][2] == 4) {
                    setCurrentIndex(8);
                } else {
                    setCurrentIndex(1);
                }
                // Sprites 76–84 are built. 77–84 are copies of 76.
                for(int i = 0; i < 9; i++) {
                    if(i == 0) {
                        sprites[i + 76] = new Sprite(spriteFrames[17], frameCounts[17], true, spriteCache);
                    } else {
                        sprites[i + 76] = new Sprite(sprites[76]);
                    }
                }
                // A mode 27 actor at index i in group 1 replaces marker sprite 76 + i with a
                // different image.
                for(int i = 0; i < actors[1].length; i++) {
                    if(actors[1][i].mode == 27) {
                        sprites[i + 76] = new Sprite(spriteFrames[25], frameCounts[25], false, spriteCache, 105);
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
                        sprites[86] = new Sprite(spriteFrames[boss + 22], frameCounts[boss + 22], true, spriteCache, 102);
                    } else {
                        sprites[86] = new Sprite(spriteFrames[boss + 22], frameCounts[boss + 22], true, spriteCache);
                    }
                    if(boss == 1) {
                        sprites[86].setPosition(300, 200);
                        sprites[86].setWorldPosition(300, 200, actors2[0]);
                        sprites[86].setSize(60, 160);
                    } else {
                        sprites[86].setPosition(500 / 2, 320 / 2);
                        sprites[86].setWorldPosition(500 / 2, 320 / 2, actors2[0]);
                        sprites[86].setSize(120, 160);
                    }
                }
            }
            break;

            case 15:
                // A new seven-slot array is made on every load. Only slot 6 is filled, and only in
                // hardMode.
                iconImages = new com.a.a.d.Image[7];
                if(hardMode) {
                    iconImages[6] = GameUtil.loadImage("/frame/new/zhucaidan");
                }
                break;
        }
    }

    /**
     * 关卡主逻辑界面.
     */

    /** 运行当前菜单 / 剧情状态一帧. */
    private void updateFrame() {
        // Runs one frame of the level screen, chosen by state. States 1 and 2 share the play path.
        // In state 1 the outcome is still open and win/loss is checked. In state 2 the outcome is
        // fixed, and frameCounters[0] counts toward frameCounters[10] before the level is settled.
        // State 4 waits on the same pair before leaving by phase type. States 7, 8 and 9 are
        // scripted scenes that use frameCounters[0] as the script step.
        switch (this.subState) {
            case 1:
            case 2: {
                // 困难模式下的关卡提示条件
                if (this.counters2[2] == 0 && this.counters2[1] == 0) {
                    switch (this.counters2[0]) {
                        case 0:
                            if (this.hardMode && this.stageId == 18) {
                                this.counters2[1] = 5;
                            }
                            break;
                        case 1:
                            if (this.scrollX >= this.levelWidth && this.hardMode && this.stageId == 18) {
                                this.counters2[1] = 5;
                            }
                            break;
                        case 2:
                            if (this.hardMode && this.stageId == 19) {
                                this.counters2[1] = 5;
                            }
                            break;
                        case 3:
                            if (this.scrollX >= this.levelWidth && this.hardMode) {
                                this.counters2[1] = 5;
                            }
                            break;
                        case 4:
                            if (this.hardMode && this.stageId == 21) {
                                this.counters2[1] = 5;
                            }
                            break;
                        case 5:
                            if (this.player.stateId == 5 && this.hardMode) {
                                this.counters2[1] = 5;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Hint countdown. An arming value of 5 already drops to 4 in the arming frame, so
                // the hint page opens on the fourth frame counting that one (4, 3, 2, then 1).
                if (this.counters2[1] > 1) {
                    this.counters2[1]--;
                }
                // Fires once, because counters2[1] goes back to 0 here. The early return skips all
                // movement, combat and win checks for this frame. Outside hard mode a countdown
                // stops at 1, and since arming needs 0, no further hint can be armed.
                if (this.counters2[1] == 1 && this.hardMode) {
                    this.pageIndex = 2;
                    if (this.counters2[0] == 3) {
                        // The built string is written back into pageTexts, so the count is
                        // prefixed to whatever that entry already holds.
                        this.pageTexts[this.counters2[0]] = new StringBuffer().append("共爆头").append(this.battleTimer).append(this.pageTexts[this.counters2[0]]).toString();
                    }
                    // forms is 0-based while pageIndex is 1-based, hence the -1.
                    this.forms[this.pageIndex - 1].getChild("textbox0").setText(this.pageTexts[this.counters2[0]]);
                    this.forms[this.pageIndex - 1].getChild("label13").setText("点此继续");
                    this.counters2[1] = 0;
                    this.pendingFlag = 15;
                    return;
                }
                // These counters saturate: counters3[16] stops at 1501 and counters3[15] at 101.
                if (this.counters3[16] <= 1500) {
                    this.counters3[16] = this.counters3[16] + 1;
                }
                if (this.counters3[15] <= 100) {
                    this.counters3[15] = this.counters3[15] + 1;
                }
                this.frameStart = System.currentTimeMillis();
                // The previous frame's vertical shake is taken out before the new one is worked
                // out and put back, so the offset never builds up. The shake is -animStep only
                // while animStep is 3 or 4, else 0. For example, animStep 4 lifts scrollY by 4 for
                // that frame.
                this.actors2[0].screenY -= this.scrollSpeed;
                this.scrollSpeed = this.player.animStep < 5 ? -(this.player.animStep > 2 ? this.player.animStep : 0) : 0;
                this.actors2[0].screenY += this.scrollSpeed;
                this.renderer.updateCamera();
                // Keeps the 640-pixel-wide view inside the world, so screenX ends in [0,
                // index - 640]. The lower clamp runs last, so a world narrower than 640 pins
                // screenX to 0. screenY is only kept from going negative, after the shake has been
                // added.
                if (this.actors2[0].screenX + 640 >= this.actors2[0].index) {
                    this.actors2[0].screenX = this.actors2[0].index - 640;
                }
                if (this.actors2[0].screenX < 0) {
                    this.actors2[0].screenX = 0;
                }
                if (this.actors2[0].screenY < 0) {
                    this.actors2[0].screenY = 0;
                }
                this.actors2[0].moveScreen();
                if (this.dragActive) {
                    this.steerTowards(this.touchX, this.touchY);
                }
                if (this.menuState == 0) {
                    this.player.setSpeed(14);
                    this.player.moveScreen();
                }
                this.renderer.updateAll(this.backLayer);
                this.computeStats(2);
                if (this.bonusActive) {
                    // Bonus sequence: stepCounter[0] counts frames up to stepCounter[1]. Frame 0
                    // starts sprite 49's effect. On reaching the end, 300 energy is granted,
                    // capped at maxEnergy (energy 900 with max 1000 gives 1000).
                    if (this.stepCounter[0] == this.stepCounter[1]) {
                        this.bonusActive = false;
                        this.sprites[49].dirty = false;
                        this.energy += 300;
                        if (this.energy > this.maxEnergy) {
                            this.energy = this.maxEnergy;
                        }
                    } else {
                        switch (this.stepCounter[0]) {
                            case 0:
                                this.sprites[49].setAction(23, 2);
                                this.sprites[49].frameIndex = 0;
                                this.sprites[49].speedScale = 0;
                                this.sprites[49].dirty = true;
                                break;
                            default:
                                break;
                        }
                        this.stepCounter[0] = this.stepCounter[0] + 1;
                    }
                }
                // Reload. It starts when lastState is 0 or less and stateId is not 4. The else-if
                // branch holds the same logic and keeps a reload that has begun going after those
                // conditions no longer hold. Once animTimer exceeds spawnCount (spawnCount 3 means
                // on the 4th frame), up to player.width is moved from counter into lastState. With
                // width 6 and counter 10 this gives lastState 6 and counter 4, and the next reload
                // gives 4 and 0.
                if (this.player.lastState <= 0 && this.player.stateId != 4) {
                    if (this.player.counter > 0) {
                        this.charging = true;
                        this.animTimer = this.animTimer + 1;
                        if (this.animTimer > this.player.spawnCount) {
                            this.animTimer = 0;
                            if (this.player.counter >= this.player.width) {
                                this.player.lastState = this.player.width;
                                // The stock in counter is only spent outside hard mode while
                                // progressFlags[86] is below 2; otherwise a reload does not reduce
                                // it.
                                if (!this.hardMode && this.missionData[86] < 2) {
                                    this.player.counter -= this.player.width;
                                }
                            } else {
                                this.player.lastState = this.player.counter;
                                if (!this.hardMode && this.missionData[86] < 2) {
                                    this.player.counter = 0;
                                }
                            }
                            this.sprites[74].frameIndex = 0;
                            this.charging = false;
                            this.sprites[74].dirty = false;
                        } else {
                            this.sprites[74].update();
                            this.sprites[74].dirty = true;
                        }
                    }
                } else if (this.charging) {
                    if (this.player.counter > 0) {
                        this.charging = true;
                        this.animTimer = this.animTimer + 1;
                        if (this.animTimer > this.player.spawnCount) {
                            this.animTimer = 0;
                            if (this.player.counter >= this.player.width) {
                                this.player.lastState = this.player.width;
                                if (!this.hardMode && this.missionData[86] < 2) {
                                    this.player.counter -= this.player.width;
                                }
                            } else {
                                this.player.lastState = this.player.counter;
                                if (!this.hardMode && this.missionData[86] < 2) {
                                    this.player.counter = 0;
                                }
                            }
                            this.sprites[74].frameIndex = 0;
                            this.charging = false;
                            this.sprites[74].dirty = false;
                        } else {
                            this.sprites[74].update();
                            this.sprites[74].dirty = true;
                        }
                    }
                } else {
                    // When not reloading, sprite 74 is reset to frame 0 and hidden, and a pending
                    // pendingFlag 13 is cleared.
                    this.sprites[74].frameIndex = 0;
                    this.sprites[74].dirty = false;
                    if (this.pendingFlag == 13) {
                        this.pendingFlag = 0;
                    }
                }
                // Energy regeneration happens only below max, in stateId 5, with inputLock[0]
                // clear, and at least 5 ms after the last tick. It also needs energy above 0, so
                // it never refills an empty bar. With itemCounts[7] above 0, each tick adds
                // ramp[13] + 1 instead of 1.
                if (this.energy < this.maxEnergy && this.player.stateId == 5 && this.inputLock[0] == 0 && this.energy > 0
                        && this.frameStart - this.lastSoundTime > 4L) {
                    this.lastSoundTime = this.frameStart;
                    if (this.itemCounts[7] > 0) {
                        this.energy += this.upgradeLevels[13] + 1;
                    } else {
                        this.energy++;
                    }
                }
                // This cap runs every frame, trimming any gain in this frame that overshoots
                // maxEnergy.
                if (this.energy > this.maxEnergy) {
                    this.energy = this.maxEnergy;
                }
                this.renderer.updateBullets(this.effects);
                // Both flags are per-frame. battleOver is true only while sprite 4 shows frame 2,
                // and highlighted only if an enemy is killed below.
                this.battleOver = false;
                this.highlighted = false;
                if (this.sprites[4].dirty) {
                    this.sprites[4].update();
                    if (this.sprites[4].finished) {
                        this.sprites[4].dirty = false;
                    } else if (this.sprites[4].frameIndex == 2) {
                        this.battleOver = true;
                    }
                }
                if (this.sprites[9].dirty) {
                    this.sprites[9].update();
                }
                // 胜利失败判断
                if (this.subState != 2) {
                    switch (this.phaseType) {
                        case 0:
                            // The countdown ticks once each time frameCounters[8] is a multiple of
                            // 10 and stops after reaching -1.
                            if (this.countdown >= 0 && this.timers[8] % 10 == 0) {
                                this.countdown--;
                                this.timers[4] = 0;
                            }
                            // The warning threshold is 20 - 4 * stageLevel, so stageLevel 2 warns
                            // at 12. pendingFlag 11 is set only on the frame the warning sprite first
                            // turns on.
                            if (this.countdown <= 20 - (this.maxHp << 2)) {
                                if (!this.sprites[0].dirty) {
                                    this.pendingFlag = 11;
                                }
                                this.sprites[0].dirty = true;
                            }
                            // In phase 0, running out of time loses; in phases 1 and 4 it wins.
                            if (this.countdown < 0) {
                                this.result = -1;
                            }
                            this.renderer.positionRelativeToCamera(this.sprites[0]);
                            break;
                        case 1:
                            if (this.countdown >= 0 && this.timers[8] % 10 == 0) {
                                this.countdown--;
                                this.timers[4] = 0;
                            }
                            if (this.countdown < 0) {
                                this.result = 1;
                            }
                            break;
                        case 2:
                            // Phase 2 wins on reaching levelWidth. The break keeps the stage-21
                            // check from running after that.
                            if (this.scrollX >= this.levelWidth) {
                                this.result = 1;
                                break;
                            }
                            if (this.stageId == 21 && this.actors[1][0].amplitude == 78 && this.actors[1][0].screenY > 320) {
                                this.result = 1;
                            }
                            break;
                        case 4:
                            if (this.countdown >= 0 && this.timers[8] % 10 == 0) {
                                this.countdown--;
                                this.timers[4] = 0;
                            }
                            for (int idx = 0; idx < this.actors[1].length; idx++) {
                                if (this.countdown % 0 == 0 && !this.actors[1][idx].dirty) {
                                    this.actors[1][idx].dirty = true;
                                    break;
                                }
                            }
                            this.sprites[0].moveByMode();
                            this.renderer.positionRelativeToCamera(this.sprites[0]);
                            // When sprite 0 finishes its actionIndex-1 move, negative energy is raised
                            // to 0 and shipArrived is set.
                            if (this.sprites[0].actionIndex == 1 && this.sprites[0].finished) {
                                if (this.energy < 0) {
                                    this.energy = 0;
                                }
                                this.shipArrived = true;
                                this.sprites[73].setAction(0, 0);
                                this.sprites[0].setAction(0, 0);
                            }
                            if (this.countdown < 0) {
                                this.result = 1;
                            }
                            break;
                        case 6:
                            // Phase 6 wins once actors[1][0] has no volume left and its animation
                            // has finished.
                            if (this.actors[1][0].volume <= 0 && this.actors[1][0].finished) {
                                this.result = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    // This runs after the phase checks, so having no energy and no reserves
                    // overrides a win set in the same frame.
                    if (this.energy <= 0 && this.stats[4] <= 0) {
                        this.result = -1;
                    }
                    // The switch to state 2 waits until sprite 4 is no longer playing. The result
                    // banner (sprite 9: action 1 for a win, 0 for a loss) is shown only for phases
                    // other than 0, 3 and 5.
                    if (this.result != 0 && !this.sprites[4].dirty) {
                        if (this.phaseType != 0 && this.phaseType != 3 && this.phaseType != 5) {
                            this.sprites[9].dirty = true;
                            this.sprites[9].setAction(this.result == 1 ? 1 : 0, 2);
                        }
                        this.setCurrentIndex(2);
                        this.renderer.playSound(20);
                    }
                }
                // 计算攻击落点
                int pointCount;
                // Attack points are produced only on the frame where animStep equals animLength -
                // 2. The same test gates every hit check and applyActions below, so a shot
                // resolves once per animation. Points are in world coordinates: aim position plus
                // camera scroll plus random jitter.
                if (this.player.animStep == this.player.animLength - 2) {
                    switch (this.player.stateId) {
                        case 0:
                            this.attackPoints[0][0] = this.player.screenX + this.player.offsetX + this.actors2[0].screenX + GameUtil.randomBelow(4);
                            this.attackPoints[0][1] = this.player.screenY + this.player.offsetY + this.actors2[0].screenY + GameUtil.randomBelow(5);
                            pointCount = 1;
                            break;
                        case 1:
                            // stateId 1 fills every row of attackPoints, each with a spread seeded
                            // by its row index.
                            pointCount = this.attackPoints.length;
                            for (int idx = 0; idx < pointCount; idx++) {
                                this.attackPoints[idx][0] = this.player.screenX + this.player.offsetX + this.actors2[0].screenX + GameUtil.randomSeededPositive(30, idx) - 15 + GameUtil.randomSeeded(4, idx);
                                this.attackPoints[idx][1] = this.player.screenY + this.player.offsetY + this.actors2[0].screenY + GameUtil.randomSeededPositive(29, idx) - 15 + GameUtil.randomSeeded(5, idx);
                            }
                            break;
                        case 3:
                            this.attackPoints[0][0] = this.player.screenX + this.player.offsetX + this.actors2[0].screenX + GameUtil.randomBelow(4);
                            this.attackPoints[0][1] = this.player.screenY + this.player.offsetY + this.actors2[0].screenY + GameUtil.randomBelow(5);
                            pointCount = 1;
                            break;
                        default:
                            // pointCount 0 means queueSpawns below receives no points this frame.
                            pointCount = 0;
                            break;
                    }
                } else {
                    pointCount = 0;
                }
                for (int idx = 0; idx < this.actors[0].length; idx++) {
                    this.renderer.updateSprite3(this.actors[0], idx);
                    if (!this.actors[0][idx].animated && this.player.animStep == this.player.animLength - 2) {
                        this.renderer.checkTileHits(this.actors, this.hitBoxes, 0, idx);
                    }
                }
                for (int idx = 0; idx < this.actors2[0].bgRects[1].length; idx++) {
                    if (this.player.animStep == this.player.animLength - 2) {
                        this.renderer.checkTileHits(this.actors, this.hitBoxes, -2, idx);
                    }
                }
                // The aim colour resets to green (0x00FF00) each frame. It turns red (0xFF0000)
                // when the 2x2 box around the aim point overlaps an enemy.
                this.player.colorKey = 65280;
                // 敌方单位碰撞与更新
                for (int idx = 0; idx < this.actors[1].length; idx++) {
                    Sprite enemy = this.actors[1][idx];
                    enemy.hitThisFrame = false;
                    if (this.player.stateId != 0 && this.player.stateId != 3 && this.player.stateId != 6) {
                        if (this.player.stateId == 1) {
                            if ((enemy.rotationZ != 3 && enemy.rotationZ != 9 || enemy.amplitude != 30) && !enemy.animated) {
                                if (GameUtil.rectsOverlap(this.player.screenX - 1 + this.player.offsetX, this.player.screenY - 1 + this.player.offsetY, 2, 2,
                                        enemy.screenX + enemy.baseX, enemy.screenY + enemy.baseY, enemy.offsetX, enemy.offsetY)) {
                                    enemy.hitThisFrame = true;
                                    this.player.colorKey = 16711680;
                                }
                            }
                            if ((enemy.rotationZ != 3 && enemy.rotationZ != 9 || enemy.amplitude != 30) && this.player.animStep == this.player.animLength - 2
                                    && enemy.angle == 0 && !enemy.animated) {
                                this.renderer.checkTileHits(this.actors, this.hitBoxes, 1, idx);
                            }
                        }
                    } else if ((enemy.rotationZ != 3 && enemy.rotationZ != 9 || enemy.amplitude != 30) && enemy.angle == 0
                            && !enemy.animated) {
                        if (GameUtil.rectsOverlap(this.player.screenX - 1 + this.player.offsetX, this.player.screenY - 1 + this.player.offsetY, 2, 2,
                                enemy.screenX + enemy.baseX, enemy.screenY + enemy.baseY, enemy.offsetX, enemy.offsetY)) {
                            this.player.colorKey = 16711680;
                            enemy.hitThisFrame = true;
                            // lastAction 6 to 12 marks the enemy as hidden; any other action
                            // clears the mark.
                            if (enemy.lastAction >= 6 && enemy.lastAction < 13) {
                                enemy.hidden = true;
                            } else {
                                enemy.hidden = false;
                            }
                            // hitDelay counts down only while the aim stays on the enemy. It
                            // resets to 10 whenever the aim is off or a hit is queued.
                            if (enemy.hitDelay > 0) {
                                enemy.hitDelay--;
                            }
                            if (this.player.animStep == this.player.animLength - 2) {
                                // On the fire frame, a hidden enemy whose mode is outside the
                                // listed set dies at once (volume 0) and flashes. The next branch
                                // can only match hidden enemies in mode 2 or 5, the two modes
                                // missing from its list; those are disposed and also queued in
                                // hitBoxes. All other overlapping enemies are only queued.
                                if (enemy.hidden && enemy.mode != 2 && enemy.mode != 5 && enemy.mode != 24
                                        && enemy.mode != 23 && enemy.mode != 28 && enemy.mode != 27
                                        && enemy.mode != 30 && enemy.mode != 19 && enemy.mode != 20
                                        && enemy.mode != 21 && enemy.mode != 22) {
                                    enemy.volume = 0;
                                    enemy.visible = true;
                                    enemy.hasShadow = true;
                                    this.highlighted = true;
                                } else if (enemy.hidden && enemy.mode != 24 && enemy.mode != 23
                                        && enemy.mode != 28 && enemy.mode != 30 && enemy.mode != 27
                                        && enemy.mode != 30 && enemy.mode != 19 && enemy.mode != 20
                                        && enemy.mode != 21 && enemy.mode != 22) {
                                    enemy.disposed = true;
                                    EntityUpdater.addEntry(this.hitBoxes, 1, idx);
                                    enemy.hitDelay = 10;
                                } else {
                                    EntityUpdater.addEntry(this.hitBoxes, 1, idx);
                                    enemy.hitDelay = 10;
                                }
                            }
                        } else {
                            enemy.hitDelay = 10;
                        }
                    } else {
                        enemy.hitDelay = 10;
                    }
                    // The flash spans this frame and the next: angle goes 0 to 1 now, then passes
                    // 1 and resets. While angle is 1 the direct-hit branch skips the enemy.
                    if (enemy.hasShadow) {
                        enemy.angle++;
                        if (enemy.angle > 1) {
                            enemy.hasShadow = false;
                            enemy.angle = 0;
                        }
                    }
                    if (this.stageId == 44 || this.stageId == 45 || this.stageId == 46) {
                        this.renderer.updateSpecialActor(idx);
                    }
                    // Modes not listed here get no per-frame update from this loop.
                    switch (enemy.mode) {
                        case 0:
                        case 1:
                            this.renderer.updateFighter(this.actors[1], idx);
                            break;
                        case 2:
                            this.renderer.updateSprite(this.actors[1], idx);
                            break;
                        case 3:
                            this.renderer.updateSprite2(this.actors[1], idx);
                            break;
                        case 5:
                            this.renderer.updateUnit(this.actors[1], idx);
                            break;
                        case 7:
                            this.renderer.updateUnit(this.actors[1], idx);
                            break;
                        case 13:
                            this.renderer.updateSprite3(this.actors[1], idx);
                            break;
                        case 19:
                        case 20:
                            this.renderer.updateSpriteAi(this.actors[1], idx);
                            break;
                        case 21:
                        case 22:
                            this.renderer.updateSpriteAiAlt(this.actors[1], idx);
                            break;
                        case 23:
                        case 24:
                            this.renderer.runStateMachine(this.actors[1], idx);
                            break;
                        case 27:
                            this.renderer.updateSlot(this.actors[1], idx);
                            break;
                        case 28:
                        case 29:
                            // levelTable rows are region * 25 + room (buttonState[1],
                            // buttonState[2]), so region 2, room 3 is row 53. Column 2 holds the
                            // room type, tested against 4 and 5 throughout.
                            if (stageTable[this.buttonState[1] * 25 + this.buttonState[2]][2] == 4) {
                                this.renderer.updateNpc(this.actors[1], idx);
                                break;
                            }
                            this.renderer.updateEnemyBehavior(this.actors[1], idx);
                            break;
                        case 30:
                            this.renderer.updateEntity(this.actors[1], idx);
                            break;
                        default:
                            break;
                    }
                }
                for (int idx = 0; idx < this.actors[2].length; idx++) {
                    if (this.actors[2][idx].mode == 15) {
                        this.renderer.updateTimedEvent(this.actors[2], idx);
                    } else {
                        this.renderer.updateSprite3(this.actors[2], idx);
                    }
                    if (!this.actors[2][idx].animated && this.player.animStep == this.player.animLength - 2) {
                        this.renderer.checkTileHits(this.actors, this.hitBoxes, 2, idx);
                    }
                }
                this.renderer.updateItems(this.frontLayer);
                for (int idx = 0; idx < this.actors2[0].bgRects[0].length; idx++) {
                    if (this.player.animStep == this.player.animLength - 2) {
                        this.renderer.checkTileHits(this.actors, this.hitBoxes, -3, idx);
                    }
                }
                for (int idx = 0; idx < this.actors2[0].bgRects[2].length; idx++) {
                    // This runs every frame; outside the fire frame pointCount is 0.
                    EntityUpdater.queueSpawns(this.counters, this.flagGrid, this.actors2[0].bgRects[2][idx], this.attackPoints, pointCount);
                }
                // With difficulty 2, updateState(2) runs when renderer.counters[0] is 1 or 5, or
                // while fire is held. Otherwise the room's column 6, when positive, selects
                // updateState(column 6 - 1), except in type-5 rooms.
                if (this.difficulty == 2) {
                    if (this.renderer.counters[0] == 1 || this.renderer.counters[0] == 5 || this.fireHeld) {
                        this.updateState(2);
                    }
                } else if (stageTable[this.buttonState[1] * 25 + this.buttonState[2]][6] > 0 && stageTable[this.buttonState[1] * 25 + this.buttonState[2]][2] != 5) {
                    this.updateState(stageTable[this.buttonState[1] * 25 + this.buttonState[2]][6] - 1);
                }
                EntityUpdater.updateMarks(this.cellMarks);
                // This runs after every hit source has queued into hitBoxes this frame.
                if (this.player.animStep == this.player.animLength - 2) {
                    this.renderer.applyActions(this.hitBoxes);
                }
                // Updates sprites 43 to 72.
                for (int idx = 0; idx < 30; idx++) {
                    this.sprites[idx + 43].update();
                }
                // 结算
                if (this.subState == 2) {
                    // Settlement fires once frameCounters[0] reaches frameCounters[10]. Each break
                    // below leaves the state switch before the counter increment.
                    if (this.timers[0] == this.timers[10]) {
                        if (this.player.stateId != 6) {
                            // The player's stateId is kept in progressFlags[14] unless it is 6.
                            this.missionData[14] = (byte) this.player.stateId;
                        }
                        if (this.result == 1) {
                            // Hard-mode chain: winning stage 18 loads itemDefs[19], and winning 19
                            // loads itemDefs[21]. Winning 21 leaves through mode 66 with nextScene
                            // 1. stageRow is a copy used only to carry the next index in column 3;
                            // stageLevel still comes from the current room's column 11.
                            if (this.hardMode && this.stageId == 18) {
                                int[] stageRow = new int[stageTable[this.buttonState[1] * 25 + this.buttonState[2]].length];
                                for (int idx = 0; idx < stageRow.length; idx++) {
                                    stageRow[idx] = stageTable[this.buttonState[1] * 25 + this.buttonState[2]][idx];
                                }
                                stageRow[3] = 19;
                                this.maxHp = stageTable[this.buttonState[1] * 25 + this.buttonState[2]][11];
                                this.stateId = itemDefs[stageRow[3]].offsetY;
                                this.phaseType = itemDefs[stageRow[3]].flags;
                                this.partSlot = itemDefs[stageRow[3]].anchorX;
                                this.partFlag = (byte) (itemDefs[stageRow[3]].anchorX == 1 ? 1 : 0);
                                this.stageId = itemDefs[stageRow[3]].anchorY;
                                this.partIndex = (byte) itemDefs[stageRow[3]].offsetX;
                                this.renderer.setCommand(15);
                                this.pendingFlag = 0;
                                this.reset();
                                this.battleTimer = 0;
                                this.setMode(19);
                                break;
                            }
                            if (this.hardMode && this.stageId == 19) {
                                int[] stageRow = new int[stageTable[this.buttonState[1] * 25 + this.buttonState[2]].length];
                                for (int idx = 0; idx < stageRow.length; idx++) {
                                    stageRow[idx] = stageTable[this.buttonState[1] * 25 + this.buttonState[2]][idx];
                                }
                                stageRow[3] = 21;
                                this.maxHp = stageTable[this.buttonState[1] * 25 + this.buttonState[2]][11];
                                this.stateId = itemDefs[stageRow[3]].offsetY;
                                this.phaseType = itemDefs[stageRow[3]].flags;
                                this.partSlot = itemDefs[stageRow[3]].anchorX;
                                this.partFlag = (byte) (itemDefs[stageRow[3]].anchorX == 1 ? 1 : 0);
                                this.stageId = itemDefs[stageRow[3]].anchorY;
                                this.partIndex = (byte) itemDefs[stageRow[3]].offsetX;
                                this.renderer.setCommand(15);
                                this.pendingFlag = 0;
                                this.reset();
                                this.battleTimer = 0;
                                this.setMode(19);
                                break;
                            }
                            if (this.hardMode && this.stageId == 21) {
                                this.setMode(66);
                                this.eventId = 1;
                                break;
                            }
                            // The first clear of a type-5 room picks the story scene by region.
                            // Regions 3 and 4, and regions above 13, leave nextScene unchanged. A
                            // later clear of the same room goes to mode 71 instead.
                            if (stageTable[this.buttonState[1] * 25 + this.buttonState[2]][2] == 5 && this.visitFlags[this.buttonState[2]] != 1) {
                                switch (this.buttonState[1]) {
                                    case 0:
                                        this.eventId = 10;
                                        break;
                                    case 1:
                                        this.eventId = 12;
                                        break;
                                    case 2:
                                        this.eventId = 15;
                                        break;
                                    case 5:
                                        this.eventId = 22;
                                        break;
                                    case 6:
                                        this.eventId = 28;
                                        break;
                                    case 7:
                                        this.eventId = 31;
                                        break;
                                    case 8:
                                        this.eventId = 33;
                                        break;
                                    case 9:
                                        this.eventId = 37;
                                        break;
                                    case 10:
                                        this.eventId = 39;
                                        break;
                                    case 11:
                                        this.eventId = 40;
                                        break;
                                    case 12:
                                        this.eventId = 41;
                                        break;
                                    case 13:
                                        this.eventId = 43;
                                        break;
                                    default:
                                        break;
                                }
                                this.applyReward();
                                this.animated = true;
                                // visitFlags is indexed by room number alone, while roomVisited
                                // below uses the full region * 25 + room index.
                                this.visitFlags[this.buttonState[2]] = 1;
                                this.loadDialogPage(0);
                                this.stageStates[14] = this.buttonState[1];
                                break;
                            }
                            if (stageTable[this.buttonState[1] * 25 + this.buttonState[2]][2] == 5 && this.visitFlags[this.buttonState[2]] == 1) {
                                this.setMode(71);
                                break;
                            }
                            // The room-type checks come first, so the room-specific scenes below
                            // only fire for rooms of other types.
                            if (this.visitFlags[this.buttonState[2]] != 1 && stageTable[this.buttonState[1] * 25 + this.buttonState[2]][2] == 4) {
                                this.animated = true;
                                this.visitFlags[this.buttonState[2]] = 1;
                                this.loadDialogPage(1);
                                break;
                            }
                            if (this.visitFlags[this.buttonState[2]] != 1 && this.buttonState[1] == 9 && this.buttonState[2] == 24) {
                                this.eventId = 34;
                                this.animated = true;
                                this.visitFlags[this.buttonState[2]] = 1;
                                this.loadDialogPage(0);
                                this.stageStates[14] = this.buttonState[1];
                                break;
                            }
                            if (this.visitFlags[this.buttonState[2]] != 1 && this.buttonState[1] == 9 && this.buttonState[2] == 23) {
                                this.eventId = 35;
                                this.animated = true;
                                this.visitFlags[this.buttonState[2]] = 1;
                                this.loadDialogPage(0);
                                this.stageStates[14] = this.buttonState[1];
                                break;
                            }
                            if (this.visitFlags[this.buttonState[2]] != 1 && this.buttonState[1] == 9 && this.buttonState[2] == 17) {
                                this.eventId = 36;
                                this.animated = true;
                                this.visitFlags[this.buttonState[2]] = 1;
                                this.loadDialogPage(0);
                                this.stageStates[14] = this.buttonState[1];
                                break;
                            }
                            if (this.visitFlags[this.buttonState[2]] != 1 && this.buttonState[1] == 0 && this.buttonState[2] == 23) {
                                this.applyReward();
                                this.eventId = 45;
                                this.animated = true;
                                this.visitFlags[this.buttonState[2]] = 1;
                                this.loadDialogPage(0);
                                this.stageStates[14] = this.buttonState[1];
                                break;
                            }
                            if (this.visitFlags[this.buttonState[2]] != 1 && this.buttonState[1] == 0 && this.buttonState[2] == 6) {
                                this.eventId = 47;
                                this.animated = true;
                                this.visitFlags[this.buttonState[2]] = 1;
                                this.loadDialogPage(0);
                                this.stageStates[14] = this.buttonState[1];
                                break;
                            }
                            // Ordinary clear: returns to the stage-select pages, marks the room
                            // visited, saves, then arms the next hint when the hint step is 13.
                            this.pushPages(new String[]{"/uidata/fangxiang.uid", "/uidata/xuanguan0.uid",
                                    "/uidata/querentanchu.uid"}, new int[][]{{0, -1}, {2, -1}, {2, -1}});
                            this.dialogPhase = 0;
                            this.selectedSlot = -1;
                            this.visitFlags[this.buttonState[2]] = 1;
                            this.missionData[this.buttonState[1] * 25 + this.buttonState[2]] = 1;
                            this.saveFileFull();
                            this.saveRxData();
                            this.initLabelLayout();
                            if (this.counters2[0] == 13) {
                                this.counters2[1] = 5;
                            }
                            // 补载尚未加载的小地图
                            for (int idx = 0; idx < this.minimaps.length; idx++) {
                                if (this.minimaps[idx] == null) {
                                    this.minimaps[idx] = this.createImage(new StringBuffer().append("/minimap/").append(idx).append(".png").toString());
                                }
                            }
                            break;
                        }
                        // A loss records stats and moves to state 4, which leaves once
                        // frameCounters[0] matches frameCounters[10].
                        if (this.result == -1) {
                            this.saveFileBasic();
                            this.renderer.playSound(0);
                            this.setCurrentIndex(4);
                        }
                        break;
                    }
                    // Music starts on the first settlement frame only, chosen by win or loss.
                    if (this.timers[0] == 0) {
                        if (this.result == 1) {
                            this.renderer.playSound(6);
                        } else {
                            this.renderer.playSound(7);
                        }
                    }
                    this.timers[0] = this.timers[0] + 1;
                }
                break;
            }
            case 4:
                if (this.timers[0] == this.timers[10]) {
                    // Phases 0, 3 and 5 are chained. A win sets stateId to 4, 5 or 6 and re-enters
                    // through mode 19, and a loss goes to mode 24. The other listed phases leave
                    // through mode 61 on a win or 17 on a loss, and a loss there also drops
                    // difficulty to 0.
                    switch (this.phaseType) {
                        case 0:
                            if (this.result == 1) {
                                this.stateId = 4;
                                this.renderer.playSound(15);
                                this.setMode(19);
                            } else {
                                this.setMode(24);
                                this.renderer.playSound(30);
                            }
                            this.renderer.playSound(30);
                            break;
                        case 1:
                        case 2:
                        case 4:
                        case 6:
                            this.setMode(this.result == 1 ? 61 : 17);
                            if (this.difficulty != 0 && this.result != 1) {
                                this.difficulty = 0;
                            }
                            break;
                        case 3:
                            if (this.result == 1) {
                                this.stateId = 5;
                                this.renderer.playSound(15);
                                this.setMode(19);
                            } else {
                                this.setMode(24);
                            }
                            this.renderer.playSound(30);
                            break;
                        case 5:
                            if (this.result == 1) {
                                this.stateId = 6;
                                this.renderer.playSound(15);
                                this.setMode(19);
                            } else {
                                this.setMode(24);
                            }
                            this.renderer.playSound(30);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                this.timers[0] = this.timers[0] + 1;
                break;
            case 5:
                // Hint chain for steps 13 to 15. Each step shows hudTexts 12, 13 or 14 on page 3,
                // advances counters2[0] and sets the countdown to 2. Step 16 has no branch, so the
                // chain ends there. The countdown in this state only runs while pageIndex is 1.
                if (this.counters2[1] > 1 && this.pageIndex == 1) {
                    this.counters2[1] = this.counters2[1] - 1;
                } else if (this.counters2[1] == 1 && this.counters2[0] == 13) {
                    this.counters2[1] = 0;
                    this.counters2[1] = 2;
                    this.pageIndex = 3;
                    this.messageIndex = 12;
                    this.counters2[0] = 14;
                    this.forms[this.pageIndex - 1].getChild("textbox0").setText(this.hudMessages[this.messageIndex]);
                } else if (this.counters2[1] == 1 && this.counters2[0] == 14) {
                    this.counters2[1] = 0;
                    this.counters2[1] = 2;
                    this.pageIndex = 3;
                    this.messageIndex = 13;
                    this.counters2[0] = 15;
                    this.forms[this.pageIndex - 1].getChild("textbox0").setText(this.hudMessages[this.messageIndex]);
                } else if (this.counters2[1] == 1 && this.counters2[0] == 15) {
                    this.counters2[1] = 2;
                    this.pageIndex = 3;
                    this.messageIndex = 14;
                    this.forms[this.pageIndex - 1].getChild("textbox0").setText(this.hudMessages[this.messageIndex]);
                    this.counters2[0] = 16;
                }
                this.sprites[12].update();
                this.sprites[13].update();
                this.sprites[14].update();
                this.sprites[15].update();
                break;
            case 6:
                // 按关卡配置显示四个技能图标
                for (int idx = 0; idx < 4; idx++) {
                    if (stageTable[this.buttonState[1] * 25 + this.buttonState[2]][idx + 7] == 1) {
                        this.sprites[idx + 43 + 7].actionIndex = idx + 30;
                        this.sprites[idx + 43 + 7].dirty = true;
                        this.sprites[idx + 43 + 7].update();
                    } else {
                        this.sprites[idx + 43 + 7].actionIndex = 22;
                        this.sprites[idx + 43 + 7].frameIndex = 0;
                        this.sprites[idx + 43 + 7].dirty = false;
                    }
                }
                break;
            case 7:
                // Scripted scene, with frameCounters[0] as the step and frameCounters[10] as the
                // end. The previous shake is taken out, and scrollSpeed is forced to 0 so only the
                // scripted values below move the view.
                this.frameStart = System.currentTimeMillis();
                this.actors2[0].screenY -= this.scrollSpeed;
                this.scrollSpeed = this.player.animStep < 5 ? -(this.player.animStep > 2 ? this.player.animStep : 0) : 0;
                this.scrollSpeed = 0;
                // At the end, actors[1][0] gets animId 85 if its current animId is in the listed
                // set, otherwise 86. Play then resumes by setting state to 1 directly.
                if (this.timers[0] == this.timers[10]) {
                    if (this.actors[1][0].amplitude == 62 || this.actors[1][0].amplitude == 51 || this.actors[1][0].amplitude == 50 || this.actors[1][0].amplitude == 52
                            || this.actors[1][0].amplitude == 61 || this.actors[1][0].amplitude == 69 || this.actors[1][0].amplitude == 63 || this.actors[1][0].amplitude == 70
                            || this.actors[1][0].amplitude == 75) {
                        this.actors[1][0].amplitude = 85;
                    } else {
                        this.actors[1][0].amplitude = 86;
                    }
                    this.actors[1][1].amplitude = 64;
                    this.player.setMoveMode(0);
                    this.actors2[0].setMoveMode(0);
                    this.actors[1][2].stepY = 0;
                    this.actors[1][2].setMoveMode(0);
                    this.actors[1][2].setWorldPosition(520, 100, this.actors2[0]);
                    this.actors[1][0].frameBuffer[0] = 0;
                    this.actors[1][0].frameBuffer[10] = 10;
                    this.subState = 1;
                } else {
                    switch (this.timers[0]) {
                        case 0:
                            this.actors[1][1].setAction(32, 0);
                            this.actors[1][0].stepY = 0;
                            this.actors[1][2].setAction(24, 0);
                            this.actors[1][2].worldX = 420;
                            this.actors[1][2].worldY = 100;
                            break;
                        case 7:
                            // Step 7 holds until screenX reaches index - 640, the right end of the
                            // scroll range.
                            if (this.actors2[0].screenX < this.actors2[0].index - 640) {
                                if (this.actors2[0].screenX <= 0 && this.player.screenX <= 320 || this.actors2[0].screenX >= this.actors2[0].index - 640 && this.player.screenX <= 640) {
                                    this.player.setMoveMode(6);
                                    this.actors2[0].setMoveMode(0);
                                    break;
                                }
                                this.actors2[0].setMoveMode(6);
                                this.player.setMoveMode(0);
                            }
                            break;
                        case 8:
                            this.actors[1][2].setAction(36, 2);
                            break;
                        case 24:
                            this.actors[1][2].setAction(26, 0);
                            break;
                        case 25:
                            this.player.isFlipped = true;
                            if (this.actors2[0].screenX <= 0 && this.player.screenX >= 0 || this.actors2[0].screenX >= this.actors2[0].index - 640 && this.player.screenX >= 320) {
                                this.actors2[0].setMoveMode(0);
                                this.player.setMoveMode(4);
                            } else {
                                this.actors2[0].setMoveMode(4);
                                this.player.setMoveMode(0);
                            }
                            this.actors[1][2].stepY = -14;
                            this.actors[1][2].setMoveMode(6);
                            break;
                        // Steps 26 to 28 fall through, so each of them ends with scrollSpeed 5,
                        // because the 10 and 8 are overwritten at once. Each of those steps shifts
                        // scrollY by 5 for its frame; from step 29 the forced 0 stands.
                        case 26:
                            this.actors[1][2].stepY = 0;
                            if (this.actors[1][0].amplitude == 62 || this.actors[1][0].amplitude == 51 || this.actors[1][0].amplitude == 50 || this.actors[1][0].amplitude == 52
                                    || this.actors[1][0].amplitude == 61 || this.actors[1][0].amplitude == 69 || this.actors[1][0].amplitude == 63 || this.actors[1][0].amplitude == 70
                                    || this.actors[1][0].amplitude == 75) {
                                this.actors[1][0].setAction(30, 2);
                            } else {
                                this.actors[1][0].setAction(31, 2);
                            }
                            // Step 26 is the strike. Each step runs for one frame, so the 1500 is
                            // taken from actors[1][0] once.
                            this.actors[1][0].volume -= 1500;
                            this.actors[1][2].setAction(27, 2);
                            this.highlighted = true;
                            this.scrollSpeed = 10;
                            // 继续执行下一分支
                        case 27:
                            this.scrollSpeed = 8;
                            // 继续执行下一分支
                        case 28:
                            this.scrollSpeed = 5;
                            // 继续执行下一分支
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                            this.player.isFlipped = true;
                            if (this.actors2[0].screenX <= 0 && this.player.screenX >= 0 || this.actors2[0].screenX >= this.actors2[0].index - 640 && this.player.screenX >= 320) {
                                this.player.setMoveMode(4);
                                this.actors2[0].setMoveMode(0);
                            } else {
                                this.actors2[0].setMoveMode(4);
                                this.player.setMoveMode(0);
                            }
                            break;
                        default:
                            break;
                    }
                    // The step advances only when its hold is met. Step 7 waits for the camera,
                    // and step 25 waits until actors[1][2] is no more than 240 px right of
                    // actors[1][1].
                    if ((this.timers[0] != 7 || this.actors2[0].screenX >= this.actors2[0].index - 640)
                            && (this.timers[0] != 25 || this.actors[1][2].screenX <= this.actors[1][1].screenX + 240)) {
                        this.timers[0] = this.timers[0] + 1;
                    }
                }
                this.actors2[0].screenY += this.scrollSpeed;
                this.renderer.updateCamera();
                if (this.actors2[0].screenX + 640 >= this.actors2[0].index) {
                    this.actors2[0].screenX = this.actors2[0].index - 640;
                }
                if (this.actors2[0].screenX < 0) {
                    this.actors2[0].screenX = 0;
                }
                if (this.actors2[0].screenY < 0) {
                    this.actors2[0].screenY = 0;
                }
                this.actors2[0].moveScreen();
                this.player.moveScreen();
                for (int idx = 0; idx < this.actors[1].length; idx++) {
                    this.actors[1][idx].moveByMode();
                    this.actors[1][idx].update();
                    this.actors[1][idx].setScreenPosition(this.actors[1][idx].worldX - this.actors2[0].screenX, this.actors[1][idx].worldY - this.actors2[0].screenY);
                }
                this.highlighted = false;
                for (int idx = 0; idx < 30; idx++) {
                    this.sprites[idx + 43].update();
                }
                break;
            case 8:
                this.frameStart = System.currentTimeMillis();
                this.actors2[0].screenY -= this.scrollSpeed;
                this.scrollSpeed = this.player.animStep < 5 ? -(this.player.animStep > 2 ? this.player.animStep : 0) : 0;
                this.scrollSpeed = 0;
                // State 8 ends in dialog page 1 with nextScene 19.
                if (this.timers[0] == this.timers[10]) {
                    this.player.setMoveMode(0);
                    this.actors2[0].setMoveMode(0);
                    this.subState = 1;
                    this.animated = true;
                    this.eventId = 19;
                    this.loadDialogPage(1);
                } else {
                    switch (this.timers[0]) {
                        case 0:
                            this.actors[1][0].amplitude = 66;
                            this.actors[1][0].setAction(32, 0);
                            this.actors[1][0].stepY = 0;
                            this.actors[1][1].setAction(24, 0);
                            this.actors[1][1].worldX = 320;
                            this.actors[1][1].worldY = 100;
                            break;
                        case 7:
                            if (this.actors2[0].screenX < this.actors2[0].index - 640) {
                                if (this.actors2[0].screenX <= 0 && this.player.screenX <= 320 || this.actors2[0].screenX >= this.actors2[0].index - 640 && this.player.screenX <= 640) {
                                    this.player.setMoveMode(6);
                                    this.actors2[0].setMoveMode(0);
                                    break;
                                }
                                this.actors2[0].setMoveMode(6);
                                this.player.setMoveMode(0);
                            }
                            break;
                        case 8:
                            this.actors[1][1].setAction(36, 2);
                            break;
                        case 24:
                            this.actors[1][1].setAction(24, 0);
                            break;
                        case 25:
                            this.player.isFlipped = true;
                            if (this.actors2[0].screenX <= 0 && this.player.screenX >= 0 || this.actors2[0].screenX >= this.actors2[0].index - 640 && this.player.screenX >= 320) {
                                this.actors2[0].setMoveMode(0);
                                this.player.setMoveMode(4);
                                break;
                            }
                            this.actors2[0].setMoveMode(4);
                            this.player.setMoveMode(0);
                            break;
                        case 26:
                            this.player.isFlipped = true;
                            if (this.actors2[0].screenX <= 0 && this.player.screenX >= 0 || this.actors2[0].screenX >= this.actors2[0].index - 640 && this.player.screenX >= 320) {
                                this.player.setMoveMode(4);
                                this.actors2[0].setMoveMode(0);
                                break;
                            }
                            this.actors2[0].setMoveMode(4);
                            this.player.setMoveMode(0);
                            break;
                        default:
                            break;
                    }
                    // Step 25 here waits until actors[1][0] is at screenX 10 or more.
                    if ((this.timers[0] != 7 || this.actors2[0].screenX >= this.actors2[0].index - 640)
                            && (this.timers[0] != 25 || this.actors[1][0].screenX >= 10)) {
                        this.timers[0] = this.timers[0] + 1;
                    }
                }
                this.actors2[0].screenY += this.scrollSpeed;
                this.renderer.updateCamera();
                if (this.actors2[0].screenX + 640 >= this.actors2[0].index) {
                    this.actors2[0].screenX = this.actors2[0].index - 640;
                }
                if (this.actors2[0].screenX < 0) {
                    this.actors2[0].screenX = 0;
                }
                if (this.actors2[0].screenY < 0) {
                    this.actors2[0].screenY = 0;
                }
                this.actors2[0].moveScreen();
                this.player.moveScreen();
                for (int idx = 0; idx < this.actors[1].length; idx++) {
                    this.actors[1][idx].moveByMode();
                    this.actors[1][idx].update();
                    this.actors[1][idx].setScreenPosition(this.actors[1][idx].worldX - this.actors2[0].screenX, this.actors[1][idx].worldY - this.actors2[0].screenY);
                }
                this.highlighted = false;
                for (int idx = 0; idx < 30; idx++) {
                    this.sprites[idx + 43].update();
                }
                break;
            case 9:
                this.frameStart = System.currentTimeMillis();
                this.actors2[0].screenY -= this.scrollSpeed;
                this.scrollSpeed = this.player.animStep < 5 ? -(this.player.animStep > 2 ? this.player.animStep : 0) : 0;
                this.scrollSpeed = 0;
                if (this.timers[0] == this.timers[10]) {
                    // State 9 ends by setting a win and returning to state 1, where the normal win
                    // path picks it up on the next frame.
                    this.result = 1;
                    this.subState = 1;
                } else {
                    switch (this.timers[0]) {
                        case 0:
                            this.actors[1][0].setAction(32, 0);
                            this.actors[1][0].stepY = 0;
                            this.actors[1][1].setAction(24, 0);
                            this.actors[1][1].worldX = 320;
                            this.actors[1][1].worldY = 110;
                            break;
                        case 7:
                            if (this.actors2[0].screenX < this.actors2[0].index - 640) {
                                if (this.actors2[0].screenX <= 0 && this.player.screenX <= 320 || this.actors2[0].screenX >= this.actors2[0].index - 640 && this.player.screenX <= 640) {
                                    this.player.setMoveMode(6);
                                    this.actors2[0].setMoveMode(0);
                                    break;
                                }
                                this.actors2[0].setMoveMode(6);
                                this.player.setMoveMode(0);
                            }
                            break;
                        case 8:
                            this.actors[1][1].setAction(36, 2);
                            break;
                        case 24:
                            this.actors[1][1].setAction(26, 0);
                            break;
                        case 25:
                            this.player.isFlipped = true;
                            if (this.actors2[0].screenX <= 0 && this.player.screenX >= 0 || this.actors2[0].screenX >= this.actors2[0].index - 640 && this.player.screenX >= 320) {
                                this.actors2[0].setMoveMode(0);
                                this.player.setMoveMode(4);
                            } else {
                                this.actors2[0].setMoveMode(4);
                                this.player.setMoveMode(0);
                            }
                            this.actors[1][1].stepY = -14;
                            this.actors[1][1].setMoveMode(6);
                            break;
                        case 26:
                            this.actors[1][1].stepY = 0;
                            this.actors[1][1].speedScale = 0;
                            this.actors[1][1].setAction(35, 2);
                            // 继续执行下一分支
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                            this.player.isFlipped = true;
                            if (this.actors2[0].screenX <= 0 && this.player.screenX >= 0 || this.actors2[0].screenX >= this.actors2[0].index - 640 && this.player.screenX >= 320) {
                                this.player.setMoveMode(4);
                                this.actors2[0].setMoveMode(0);
                            } else {
                                this.actors2[0].setMoveMode(4);
                                this.player.setMoveMode(0);
                            }
                            break;
                        default:
                            break;
                    }
                    if (this.timers[0] != 7 || this.actors2[0].screenX >= this.actors2[0].index - 640) {
                        // At step 25 the step does not advance while actors[1][1] is more than 10
                        // px right of actors[1][0]. Each such frame sets actors[1][0] to volume 1
                        // and animId 64.
                        if (this.timers[0] == 25 && this.actors[1][1].screenX > this.actors[1][0].screenX + 10) {
                            this.actors[1][0].volume = 1;
                            this.actors[1][0].amplitude = 64;
                        } else {
                            this.timers[0] = this.timers[0] + 1;
                        }
                    }
                }
                this.actors2[0].screenY += this.scrollSpeed;
                this.renderer.updateCamera();
                if (this.actors2[0].screenX + 640 >= this.actors2[0].index) {
                    this.actors2[0].screenX = this.actors2[0].index - 640;
                }
                if (this.actors2[0].screenX < 0) {
                    this.actors2[0].screenX = 0;
                }
                if (this.actors2[0].screenY < 0) {
                    this.actors2[0].screenY = 0;
                }
                this.actors2[0].moveScreen();
                this.player.moveScreen();
                for (int idx = 0; idx < this.actors[1].length; idx++) {
                    this.actors[1][idx].moveByMode();
                    this.actors[1][idx].update();
                    this.actors[1][idx].setScreenPosition(this.actors[1][idx].worldX - this.actors2[0].screenX, this.actors[1][idx].worldY - this.actors2[0].screenY);
                }
                this.highlighted = false;
                for (int idx = 0; idx < 30; idx++) {
                    this.sprites[idx + 43].update();
                }
                break;
            default:
                break;
        }
    }

	private void initSlots() {
		String[] pattern = {"11111"};
		// The level is clamped to the last levelTable row. The enemy count is that row's first
		// column plus one, so enemyStats needs at least that many entries.
		itemDefs = new FrameData[levelTable[level >= levelTable.length ? levelTable.length - 1 : level][0] + 1];
		for (int i = 0; i < itemDefs.length; i++) {
			itemDefs[i] = new FrameData(enemyStats[i]);
		}
	}

	private static void collectGarbage() {
		System.gc();
	}

	private void releaseResources() {
		// References are nulled so the garbage collector can reclaim them.
		if (actors2 != null) {
			for (int i = 0; i < actors2.length; i++) {
				actors2[i] = null;
			}
		}
		if (player != null) {
			player = null;
		}
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null) {
				for (int j = 0; j < actors[i].length; j++) {
					actors[i][j] = null;
				}
			}
			GameUtil.clearObjects(sprites);
			GameUtil.clearObjects(mapTiles);
			GameUtil.clearObjects(effects);
			GameUtil.clearObjects(npcs);
			GameUtil.clearObjects(missiles);
			GameUtil.clearObjects(objects);
			GameUtil.clearObjects(scenery);
			GameUtil.clearObjects(animations);
			System.gc();
		}
	}

	private void releaseIfIdle() {
		// Cached pages and images are dropped only while loading is idle (0) or reset (-1).
		if (loadMode == 0 || loadMode == -1) {
			cacheKeys = null;
			imageCache = null;
			forms = null;
		}
	}

	private void reset() {
		// Setting -1 first makes the release in releaseIfIdle always happen.
		loadMode = -1;
		releaseIfIdle();
	}

	private void layoutLabels() {
		// Only slots 0..10 are handled, and later indices leave their sprites untouched. Each slot
		// i drives sprites[i + 43].
		for (int i = 0; i < 30; i++) {
			switch (i) {
				case 0:
					;
				case 1:
					;
				case 2:
					;
				case 3:
					int offsetX[] = { 0};
					// Slots 0..3 share this code. State -1 uses action 22, and states 0..3 use
					// action 39 + state. State 0 is drawn 13 pixels right of its label
					// (label4..label7).
					switch (choiceStates[i]) {
						case -1:
							offsetX[0] = 0;
							sprites[i + 43].setAction(22, 2);
							break;
						case 0:
							offsetX[0] = 13;
							sprites[i + 43].setAction(choiceStates[i] + 39, 2);
							break;
						case 1:
						case 2:
						case 3:
							offsetX[0] = 0;
							sprites[i + 43].setAction(choiceStates[i] + 39, 2);
							break;
					}
					sprites[i + 43].setPosition(offsetX[0] + forms[pageIndex - 1].getChild(new StringBuffer().append("label").append(i + 4).toString()).x, forms[pageIndex - 1].getChild(new StringBuffer().append("label").append(i + 4).toString()).y + 12);
					sprites[i + 43].dirty = true;
					break;
				case 4:
					if (ammo[3] >= 0) {
						sprites[i + 43].setAction(36, 0);
						sprites[i + 43].setPosition(forms[pageIndex - 1].getChild("label7").x + 6, forms[pageIndex - 1].getChild("label7").y + 34);
						sprites[i + 43].dirty = true;
					}
					break;
				case 5:
					sprites[i + 43].setAction(15, 0);
					sprites[i + 43].setPosition(forms[pageIndex - 1].getChild("label26").x, forms[pageIndex - 1].getChild("label26").y - 10);
					sprites[i + 43].dirty = true;
					sprites[7].setAction(29, 0);
					sprites[7].setPosition(forms[pageIndex - 1].getChild("label27").x + 1, forms[pageIndex - 1].getChild("label27").y);
					sprites[7].dirty = true;
					break;
				case 6:
					sprites[i + 43].setAction(22, 0);
					sprites[i + 43].setPosition(forms[pageIndex - 1].getChild("label27").x + 1, forms[pageIndex - 1].getChild("label27").y - 8);
					break;
				case 7:
					sprites[i + 43].setAction(30, 0);
					sprites[i + 43].dirty = false;
					break;
				case 8:
					sprites[i + 43].setAction(31, 0);
					sprites[i + 43].dirty = false;
					break;
				case 9:
					sprites[i + 43].setAction(32, 0);
					sprites[i + 43].dirty = false;
					break;
				case 10:
					sprites[i + 43].setAction(33, 0);
					sprites[i + 43].dirty = false;
					break;
			}
		}
	}

	/**
	 * This only ever sets entries to 1, so the caller must pass a zeroed array of at least 11
	 * entries. An eventId not listed (such as 4 or 44) marks nothing, so every portrait is
	 * released.
	 */
	private void fillNeededFlags(int[] needed) {
		switch (eventId) {
			case 0:
				needed[0] = 1;
				needed[1] = 1;
				needed[6] = 1;
				break;
			case 1:
				;
			case 2:
				;
			case 3:
				needed[0] = 1;
				needed[6] = 1;
				break;
			case 5:
				;
			case 6:
				;
			case 7:
				;
			case 8:
				;
			case 9:
				;
			case 10:
				;
			case 11:
				;
			case 12:
				;
			case 13:
				;
			case 16:
				;
			case 17:
				;
			case 18:
				;
			case 19:
				;
			case 20:
				;
			case 21:
				;
			case 22:
				;
			case 23:
				;
			case 24:
				;
			case 25:
				;
			case 26:
				;
			case 27:
				;
			case 28:
				;
			case 29:
				;
			case 45:
				;
			case 46:
				;
			case 47:
				;
			case 48:
				;
			case 49:
				;
			case 50:
				;
			case 51:
				needed[1] = 1;
				needed[2] = 1;
				needed[6] = 1;
				needed[7] = 1;
				break;
			case 14:
				;
			case 15:
				needed[1] = 1;
				needed[2] = 1;
				needed[3] = 1;
				needed[6] = 1;
				needed[7] = 1;
				needed[8] = 1;
				break;
			case 30:
				;
			case 31:
				;
			case 32:
				;
			case 33:
				needed[1] = 1;
				needed[5] = 1;
				needed[6] = 1;
				needed[10] = 1;
				break;
			case 34:
				;
			case 35:
				;
			case 36:
				;
			case 37:
				;
			case 38:
				;
			case 39:
				;
			case 40:
				;
			case 41:
				;
			case 42:
				;
			case 43:
				needed[1] = 1;
				needed[4] = 1;
				needed[5] = 1;
				needed[6] = 1;
				needed[9] = 1;
				needed[10] = 1;
				break;
		}
	}

	private void move(byte direction) {
		if (gameState == 60) {
			if (direction == 0) {
				// The grid is a top row of 7 (0..6) above three rows of 5 (7..11, 12..16, 17..21).
				// Up from the top row wraps to 17, and up from 7..11 goes to 0.
				if (forms[pageIndex - 1].selectedIndex >= 0 && forms[pageIndex - 1].selectedIndex <= 6) {
					forms[pageIndex - 1].selectedIndex = 17;
				} else if (forms[pageIndex - 1].selectedIndex > 6 && forms[pageIndex - 1].selectedIndex <= 11) {
					forms[pageIndex - 1].selectedIndex = 0;
				} else if (forms[pageIndex - 1].selectedIndex > 11) {
					forms[pageIndex - 1].selectedIndex -= 5;
				}
			} else {
				if (direction == 1) {
					// Down from the top row enters at 7, and down from the last row wraps to 0.
					if (forms[pageIndex - 1].selectedIndex >= 0 && forms[pageIndex - 1].selectedIndex <= 6) {
						forms[pageIndex - 1].selectedIndex = 7;
					} else if (forms[pageIndex - 1].selectedIndex > 6 && forms[pageIndex - 1].selectedIndex <= 16) {
						forms[pageIndex - 1].selectedIndex += 5;
					} else if (forms[pageIndex - 1].selectedIndex > 16) {
						forms[pageIndex - 1].selectedIndex = 0;
					}
				} else {
					if (direction == 2) {
						// Left and right wrap within a row. For example, left from 12 goes to 16
						// and right from 21 goes to 17.
						if (forms[pageIndex - 1].selectedIndex == 0) {
							forms[pageIndex - 1].selectedIndex = 6;
						} else {
							if (forms[pageIndex - 1].selectedIndex == 7 || forms[pageIndex - 1].selectedIndex == 12 || forms[pageIndex - 1].selectedIndex == 17) {
								forms[pageIndex - 1].selectedIndex += 4;
							} else {
								forms[pageIndex - 1].selectedIndex--;
							}
						}
					} else if (direction == 3) {
						if (forms[pageIndex - 1].selectedIndex == 6) {
							forms[pageIndex - 1].selectedIndex = 0;
						} else {
							if (forms[pageIndex - 1].selectedIndex == 11 || forms[pageIndex - 1].selectedIndex == 16 || forms[pageIndex - 1].selectedIndex == 21) {
								forms[pageIndex - 1].selectedIndex -= 4;
							} else {
								forms[pageIndex - 1].selectedIndex++;
							}
						}
					}
				}
			}
		} else if (gameState == 64) {
			if (forms[pageIndex - 1].selectedIndex == 0) {
				if (direction == 0) {
					// dialogFlags[0] is the absolute position (0..3) and the form's selectedIndex
					// is the visible highlight. When the highlight is at its edge, dialogFlags[2]
					// shifts the scroll offset instead.
					if (forms[pageIndex - 1].getChild("form0").selectedIndex > 0 && dialogFlags[0] > 0) {
						forms[pageIndex - 1].getChild("form0").selectedIndex--;
						dialogFlags[0]--;
					} else if (dialogFlags[0] > 0) {
						dialogFlags[2]--;
						dialogFlags[0]--;
					}
				} else if (direction == 1) {
					if (forms[pageIndex - 1].getChild("form0").selectedIndex < 3 && dialogFlags[0] < 3) {
						forms[pageIndex - 1].getChild("form0").selectedIndex++;
						dialogFlags[0]++;
					} else if (dialogFlags[0] < 3) {
						dialogFlags[2]++;
						dialogFlags[0]++;
					}
				}
			} else if (forms[pageIndex - 1].selectedIndex == 1) {
				if (direction == 0) {
					if (forms[pageIndex - 1].getChild("form1").selectedIndex > 0 && dialogFlags[1] > 0) {
						forms[pageIndex - 1].getChild("form1").selectedIndex--;
						dialogFlags[1]--;
					} else if (dialogFlags[1] > 0) {
						dialogFlags[3]--;
						dialogFlags[1]--;
					}
				} else if (direction == 1) {
					// The second list runs 0..9 in dialogFlags[1] but shows only rows 0..3. Past
					// row 3, dialogFlags[3] scrolls.
					if (forms[pageIndex - 1].getChild("form1").selectedIndex < 3 && dialogFlags[1] < 9) {
						forms[pageIndex - 1].getChild("form1").selectedIndex++;
						dialogFlags[1]++;
					} else if (dialogFlags[1] < 9) {
						dialogFlags[3]++;
						dialogFlags[1]++;
					}
				}
			}
		} else if (gameState == 20) {
			// cursor walks a 5x5 room grid; a step needs an exit and one of the two rooms opened
			if (subState == 6) {
				if (direction == 0) {
					// The exit flag is tested first, so a neighbour cell outside 0..24 is read
					// from openedRooms only when roomExits allows that step. Each map has 25 rows
					// in roomExits, chosen by buttonState[1]; columns 7 to 10 are the up, down,
					// left and right exits.
					if (stageTable[buttonState[1] * 25 + cursor][7] == 1 && (visitFlags[cursor] == 1 || visitFlags[cursor - 5] == 1)) {
						cursor -= 5;
					}
				} else if (direction == 1) {
					if (stageTable[buttonState[1] * 25 + cursor][8] == 1 && (visitFlags[cursor] == 1 || visitFlags[cursor + 5] == 1)) {
						cursor += 5;
					}
				} else if (direction == 2) {
					if (stageTable[buttonState[1] * 25 + cursor][9] == 1 && (visitFlags[cursor] == 1 || visitFlags[cursor - 1] == 1)) {
						cursor--;
					}
				} else if (direction == 3) {
					if (stageTable[buttonState[1] * 25 + cursor][10] == 1 && (visitFlags[cursor] == 1 || visitFlags[cursor + 1] == 1)) {
						cursor++;
					}
				}
			}
		}
	}

	private void setupChoice(int row, int col) {
		// Even columns of a dialogueScript row hold a speaker name and the following odd column
		// holds its text. For example, col 2 reads columns 4 and 5. An unmatched name keeps the
		// previous npcIndex and eventType.
		if (dialogueScript[row][col << 1].equals("\u96f7\u9706")) {
			npcIndex = 6;
			eventType = 1;
		} else if (dialogueScript[row][col << 1].equals("\u8017\u5b50")) {
			npcIndex = 7;
			eventType = 2;
		} else if (dialogueScript[row][col << 1].equals("\u4e54\u5a1c")) {
			npcIndex = 10;
			eventType = 5;
		} else if (dialogueScript[row][col << 1].equals("\u4e0a\u6821")) {
			// Only the portrait changes here. eventType keeps its last value.
			npcIndex = 0;
		} else if (dialogueScript[row][col << 1].equals("\u5178\u72f1\u957f")) {
			npcIndex = 8;
			eventType = 3;
		} else if (dialogueScript[row][col << 1].equals("\u7434\u535a\u58eb")) {
			npcIndex = 9;
			eventType = 4;
		}
		forms[pageIndex - 1].getChild("label1").setNormalImage(npcImages[npcIndex]);
		int formIndex = pageIndex - 1;
		String text = dialogueScript[row][(col << 1) + 1];
		forms[formIndex].getChild("textbox0").setText(text);
		Widget label = forms[formIndex].getChild("textbox0");
		// groupCount is read after setText on textbox0, so it reflects the new text.
		int remainder = forms[formIndex].getChild("textbox0").groupCount % ((TextBox) forms[formIndex].getChild("textbox0")).getVisibleRows();
		int visibleRows = ((TextBox) forms[formIndex].getChild("textbox0")).getVisibleRows();
		// pad the text so the last page is filled
		if (remainder > 0) {
			// This adds visibleRows - remainder + 1 commas. For example, 6 groups on 4 rows leaves
			// remainder 2, so 3 commas are appended.
			for (int k = 0; k < visibleRows - remainder + 1; k++) {
				text = new StringBuffer().append(text).append(",").toString();
			}
		}
		label.setText(text);
	}

	/**
	 * The player's view size is overridden only for refresh() and then restored. menuState cycles
	 * 0..4: state 0 uses half size, state 2 full size, and states 1 and 3 reuse the last scaled
	 * values.
	 */
	private void scaleView(int width, int height) {
		savedWidth = player.stepX;
		savedHeight = player.stepY;
		if (menuState == 0) {
			scaledWidth = width / 2;
			scaledHeight = height / 2;
		} else if (menuState == 2) {
			scaledWidth = width;
			scaledHeight = height;
		}
		player.stepX = scaledWidth;
		player.stepY = scaledHeight;
		player.clampScreen();
		if (menuState == 4) {
			// After the last step the cycle ends and bestIndex is cleared to -1.
			menuState = 0;
			targetLocked = false;
			bestIndex = -1;
		} else {
			menuState++;
		}
		player.stepX = savedWidth;
		player.stepY = savedHeight;
		dragStartX = 0;
		dragStartY = 0;
	}

	private void applyUidPage(String path) {
		int index = 0;
		do {
			// This is a linear search of currentPages, and the match index doubles as the index
			// into forms. A path not found leaves every page unchanged.
			if (index >= currentPages.length) {
				index = -1;
				break;
			}
			if (path.equals(currentPages[index])) {
				break;
			}
			index++;
		} while (true);
		if (index != -1) {
			if (path.equals("/uidata/shifou.uid") || path.equals("/uidata/smsduanxinshangdian.uid")) {
				if (forms != null) {
					forms[index].groupCount = 2;
					return;
				}
			} else {
				if (path.equals("/uidata/shangdian0.uid")) {
					if (forms != null) {
						forms[index].groupCount = 2;
						forms[index].getChild("form0").groupCount = 4;
						forms[index].getChild("form1").groupCount = 4;
						return;
					}
				} else {
					if (path.equals("/uidata/zhuangbei0.uid")) {
						forms[index].groupCount = 22;
						return;
					}
					if (path.equals("/uidata/querentanchu.uid")) {
						forms[index].getChild("textbox0").setText(hudMessages[messageIndex]);
						return;
					}
					if (path.equals("/uidata/smstanchu.uid")) {
						forms[index].groupCount = 0;
						return;
					}
				}
			}
		}
	}

	/**
	 * tileSize is 2 when index is 2, otherwise 5. When count is the last slot of its row, index
	 * drops by 2, and any result of 1 or less becomes 0. Example: index 4, count 4, tileSize 5
	 * gives (4+1)/5 = 1 against row 0, so the result is 2.
	 */
	private int adjustIndex(int index, int count) {
		if (index == 2) {
			tileSize = 2;
		} else {
			tileSize = 5;
		}
		int row = count / tileSize;
		if ((count + 1) / tileSize != row) {
			index -= 2;
		}
		if (index <= 1) {
			index = 0;
		}
		return index;
	}

	private void setMode(int value) {
		gameState = value;
		// Entering mode 69 restarts its sub-state from 0.
		if (gameState == 69) {
			subState = 0;
		}
		if (gameState != 51 || gameState != 52 || gameState != 60 || gameState != 59 || gameState != 64 || gameState != 63 || gameState != 55 || gameState != 56) {
			GameUtil.musicId = 0;
		}
	}

	private void loadDialogPage(int keep) {
		// With keep == 1 the current actors and npcs stay loaded.
		if (keep != 1) {
			for (int i = 0; i < actors.length; i++) {
				if (actors[i] != null) {
					for (int j = 0; j < actors[i].length; j++) {
						actors[i][j] = null;
					}
				}
			}
			GameUtil.clearObjects(npcs);
		}
		// There is one flag per portrait, indexed like npcImages. npcImages must not be longer
		// than this array.
		int[] needed = { 0,0,0,0,0,0,0,0,0,0,0};
		dialogIndex2 = 0;
		pushPages(new String[]{"/uidata/duihua.uid", "/uidata/chahua.uid", "/uidata/querentanchu2.uid"}, new int[][]{{0,-1}, { 2,-1 }, { 2,-1 }});
		fillNeededFlags(needed);
		// Needed portraits that are missing are loaded, and unneeded ones are dropped so their
		// memory can be reclaimed.
		for (int i = 0; i < npcImages.length; i++) {
			if (needed[i] == 1 && npcImages[i] == null) {
				npcImages[i] = createImage(new StringBuffer().append("/npcpic/").append(i).append(".png").toString());
			} else if (needed[i] == 0 && npcImages[i] != null) {
				npcImages[i] = null;
			}
		}
		dialogPhase = 0;
		if (eventId == 4 || eventId == 17 || eventId == 24 || eventId == 29 || eventId == 45 || eventId == 51) {
			mode = 4;
			// The shift binds after the addition, so the column is ((dialogIndex2 + 1) << 1) + 1.
			// With dialogIndex2 reset to 0 above, that is column 3.
			extraPortraits[0] = createImage(new StringBuffer().append("/npcpic/").append(dialogueScript[eventId][(dialogIndex2 + 1 << 1) + 1]).append(".png").toString());
		} else {
			if (eventId == 10 || eventId == 12 || eventId == 22 || eventId == 31 || eventId == 37) {
				pushPages(new String[]{"/uidata/querentanchu2.uid"}, new int[][]{{0,-1}});
				// After this push, forms[pageIndex - 1] is the confirmation page just added.
				forms[pageIndex - 1].getChild("textbox0").setText(new StringBuffer().append("已获得 ").append(dialogueScript[eventId][(dialogIndex2 + 1 << 1) + 1]).append(",请在装备界面下装备").toString());
				switch (eventId) {
					case 10:
						forms[pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/10.png"));
						forms[pageIndex - 1].getChild("label15").setNormalImage(createImage("/item/11.png"));
						forms[pageIndex - 1].getChild("label16").setNormalImage(createImage("/item/12.png"));
						break;
					case 12:
						forms[pageIndex - 1].getChild("textbox0").setText("获得金钱2000！");
						break;
					case 15:
						forms[pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/5.png"));
						forms[pageIndex - 1].getChild("label15").setNormalImage(createImage("/item/6.png"));
						forms[pageIndex - 1].getChild("label16").setNormalImage(createImage("/item/7.png"));
						break;
					case 22:
						forms[pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/3.png"));
						break;
					case 31:
						forms[pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/9.png"));
						break;
					case 37:
						forms[pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/13.png"));
						break;
				}
			} else {
				mode = -1;
			}
		}
	}

        // Returns {type, id, index} for the element under (x, y) on the current page: 0 button, 1 label, 2 textbox, 3 full-screen region.
        private int[] findTouchedElement(int x, int y) {
            // pageIndex is 1-based, so forms[pageIndex - 1] is the current page. Returns null when
            // there is no form for that page or pageIndex is 0.
            if (forms == null || pageIndex <= 0 || forms[pageIndex - 1] == null) {
                return null;
            }
            int hr = -1;
            // The presence of button0 decides where buttons live: directly on the page form, or
            // inside one of the nested forms form0 and form1.
            if (forms[pageIndex - 1].getChild("button0") != null) {
                for (int i = 0; i < forms[pageIndex - 1].groupCount; ++i) {
                    if (forms[pageIndex - 1].getChild("button" + i) != null) {
                        // hitTest is given a {x, y, width, height} rectangle and returns -1 on a
                        // miss. The first button hit wins, so lower numbers take priority where
                        // buttons overlap.
                        hr = hitTest(x, y, new int[] { forms[pageIndex - 1].getChild("button" + i).x, forms[pageIndex - 1].getChild("button" + i).y, forms[pageIndex - 1].getChild("button" + i).width, forms[pageIndex - 1].getChild("button" + i).height });
                        if (hr != -1) {
                            // A third element of -1 marks a button directly on the page. In the
                            // nested branches it is 0 or 1, naming the sub-form.
                            return new int[] { 0, i, -1 };
                        }
                    }
                }
            }
            else {
                // Only the sub-form whose index equals selectedIndex is tested. With any other
                // selectedIndex, no button can be hit.
                if (forms[pageIndex - 1].getChild("form0") != null && forms[pageIndex - 1].selectedIndex == 0) {
                    if (forms[pageIndex - 1].getChild("form0").getChild("button0") != null) {
                        for (int j = 0; j < forms[pageIndex - 1].getChild("form0").groupCount; ++j) {
                            hr = hitTest(x, y, new int[] { forms[pageIndex - 1].getChild("form0").getChild("button" + j).x, forms[pageIndex - 1].getChild("form0").getChild("button" + j).y, forms[pageIndex - 1].getChild("form0").getChild("button" + j).width, forms[pageIndex - 1].getChild("form0").getChild("button" + j).height });
                            if (hr != -1) {
                                return new int[] { 0, j, 0 };
                            }
                        }
                    }
                }
                else if (forms[pageIndex - 1].getChild("form1") != null && forms[pageIndex - 1].selectedIndex == 1) {
                    if (forms[pageIndex - 1].getChild("form1").getChild("button0") != null) {
                        for (int k = 0; k < forms[pageIndex - 1].getChild("form1").groupCount; ++k) {
                            hr = hitTest(x, y, new int[] { forms[pageIndex - 1].getChild("form1").getChild("button" + k).x, forms[pageIndex - 1].getChild("form1").getChild("button" + k).y, forms[pageIndex - 1].getChild("form1").getChild("button" + k).width, forms[pageIndex - 1].getChild("form1").getChild("button" + k).height });
                            if (hr != -1) {
                                return new int[] { 0, k, 1 };
                            }
                        }
                    }
                }
            }
            int m;
            int k2;
            // Label lookup runs only if buttons missed. It is entered when either label0 or
            // label10 exists on the page form.
            if (forms[pageIndex - 1].getChild("label0") != null || forms[pageIndex - 1].getChild("label10") != null) {
                for (m = 0; m < this.labelSceneNames.length; ++m) {
                    if (this.currentPages[pageIndex - 1].equals(this.labelSceneNames[m])) {
                        // labelIds rows hold pairs {child number, reported id}. A hit returns {1,
                        // reported id, child number}.
                        for (k2 = 0; k2 < this.labelIds[m].length; k2 += 2) {
                            // With no matching offset rule, the label's own rectangle is used
                            // unchanged.
                            int xx = 0;
                            int yy = 0;
                            int w = 0;
                            int h = 0;
                            for (int ii = 0; ii < this.offsetSceneNames.length; ++ii) {
                                if (this.currentPages[pageIndex - 1].equals(this.offsetSceneNames[ii])) {
                                    // An offsetRules row starts with a flag at [0], which must be
                                    // 1. It is followed by rules read at jj+1 to jj+5 as {label
                                    // number, dx, dy, dw, dh}. A later matching rule overwrites an
                                    // earlier one.
                                    for (int jj = 0; jj < this.offsetRules[ii].length - 1; jj += 6) {
                                        if (this.offsetRules[ii][0] == 1) {
                                            if (this.offsetRules[ii][jj + 1] == this.labelIds[m][k2]) {
                                                xx = this.offsetRules[ii][jj + 2];
                                                yy = this.offsetRules[ii][jj + 3];
                                                w = this.offsetRules[ii][jj + 4];
                                                h = this.offsetRules[ii][jj + 5];
                                            }
                                        }
                                    }
                                }
                            }
                            // Offsets add to the label's bounds. For example, x=100 and width=50
                            // with dx=-10 and dw=20 gives a rectangle from 90 with width 70.
                            hr = hitTest(x, y, new int[] { xx + forms[pageIndex - 1].getChild("label" + this.labelIds[m][k2]).x, yy + forms[pageIndex - 1].getChild("label" + this.labelIds[m][k2]).y, w + forms[pageIndex - 1].getChild("label" + this.labelIds[m][k2]).width, h + forms[pageIndex - 1].getChild("label" + this.labelIds[m][k2]).height });
                            if (hr != -1) {
                                return new int[] { 1, this.labelIds[m][k2 + 1], this.labelIds[m][k2] };
                            }
                        }
                    }
                }
            }
            else if (forms[pageIndex - 1].getChild("form0") != null && forms[pageIndex - 1].selectedIndex == 0) {
                if (forms[pageIndex - 1].getChild("form0").getChild("label0") != null) {
                    for (m = 0; m < this.formSceneNames.length; ++m) {
                        if (this.currentPages[pageIndex - 1].equals(this.formSceneNames[m])) {
                            for (k2 = 0; k2 < this.formLabelIds[m].length; k2 += 2) {
                                // formLabelIds uses the same {child number, reported id} pairs as
                                // labelIds.
                                hr = hitTest(x, y, new int[] { forms[pageIndex - 1].getChild("form0").getChild("label" + this.formLabelIds[m][k2]).x, forms[pageIndex - 1].getChild("form0").getChild("label" + this.formLabelIds[m][k2]).y, forms[pageIndex - 1].getChild("form0").getChild("label" + this.formLabelIds[m][k2]).width, forms[pageIndex - 1].getChild("form0").getChild("label" + this.formLabelIds[m][k2]).height });
                                if (hr != -1) {
                                    return new int[] { 1, this.formLabelIds[m][k2 + 1], this.formLabelIds[m][k2] };
                                }
                            }
                        }
                    }
                }
            }
            else if (forms[pageIndex - 1].getChild("form1") != null && forms[pageIndex - 1].selectedIndex == 1) {
                if (forms[pageIndex - 1].getChild("form1").getChild("label0") != null) {
                    for (m = 0; m < this.formSceneNames.length; ++m) {
                        if (this.currentPages[pageIndex - 1].equals(this.formSceneNames[m])) {
                            for (k2 = 0; k2 < this.formLabelIds[m].length; k2 += 2) {
                                hr = hitTest(x, y, new int[] { forms[pageIndex - 1].getChild("form1").getChild("label" + this.formLabelIds[m + 1][k2]).x, forms[pageIndex - 1].getChild("form1").getChild("label" + this.formLabelIds[m + 1][k2]).y, forms[pageIndex - 1].getChild("form1").getChild("label" + this.formLabelIds[m + 1][k2]).width, forms[pageIndex - 1].getChild("form1").getChild("label" + this.formLabelIds[m + 1][k2]).height });
                                if (hr != -1) {
                                    return new int[] { 1, this.formLabelIds[m + 1][k2 + 1], this.formLabelIds[m + 1][k2] };
                                }
                            }
                        }
                    }
                }
            }
            // Textboxes are tested after buttons and labels, so an overlapping button or label
            // takes the touch.
            if (forms[pageIndex - 1].getChild("textbox0") != null) {
                for (m = 0; m < this.textboxSceneNames.length; ++m) {
                    if (this.currentPages[pageIndex - 1].equals(this.textboxSceneNames[m])) {
                        for (k2 = 0; k2 < this.textboxIds[m].length; k2 += 2) {
                            hr = hitTest(x, y, new int[] { forms[pageIndex - 1].getChild("textbox" + this.textboxIds[m][k2]).x, forms[pageIndex - 1].getChild("textbox" + this.textboxIds[m][k2]).y, forms[pageIndex - 1].getChild("textbox" + this.textboxIds[m][k2]).width, forms[pageIndex - 1].getChild("textbox" + this.textboxIds[m][k2]).height });
                        }
                        if (hr != -1) {
                            return new int[] { 2, this.textboxIds[m][1] };
                        }
                    }
                }
            }
            for (m = 0; m < this.regionSceneNames.length; ++m) {
                if (this.currentPages[pageIndex - 1].equals(this.regionSceneNames[m])) {
                    for (k2 = 0; k2 < this.regionIds[m].length; ++k2) {
                        // The fixed 640x360 rectangle covers the whole screen, so on a listed
                        // scene this acts as a catch-all for touches that hit nothing else.
                        hr = hitTest(x, y, new int[] { 0, 0, 640, 360 });
                    }
                    if (hr != -1) {
                        return new int[] { 3, this.regionIds[m][1] };
                    }
                }
            }
            // Null means nothing was hit, or the scene is in none of the tables.
            return null;
        }

  /**
   * Runs once per input poll and is synchronized, so pendingAction and pendingState are never
   * changed by two calls at once. An open prompt (pendingAction > 0) is handled first, and most of
   * its branches return, so the same key press never also reaches the per-state switch. Only
   * pending actions 11, 12, 13, 16 and 17 let the press fall through.
   */
  private synchronized void handleInput() {
    int direction = 0;

    // Any of keys 5, 6 or 7 commits a queued transition: pendingState moves into maxLevel and is
    // zeroed, so it fires only once. The sound depends on the state being left. Clearing the
    // static active flag stops later presses from committing again until it is set again.
    if(active && (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6) || KeyState.getInstance(0).isKeyDown(7))) {
       if(pendingState > 0) {
          maxLevel = pendingState;
          pendingState = 0;
          switch(gameState) {
          case 14:
             renderer.playSound(5);
             break;
          case 18:
             renderer.playSound(5);
             break;
          case 34:
             renderer.playSound(4);
          }

          active = false;
       }
    }

    // State 52 is left out here because its own case below uses keys 5, 6 and 7 to switch the key
    // layer, even while a prompt is pending.
    if(pendingFlag > 0 && gameState != 52) {
       if(KeyState.getInstance(0).isKeyDown(5)) {
          switch(pendingFlag) {
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 19:
          case 20:
             pendingFlag = 0;
             return;
          case 6:
             // Both save keys are rebuilt from saveSlot before the reset and save calls, so they
             // follow the chosen slot. For example, slot 2 gives "playerQcs42" and "missionQcs42".
             playerSaveKey = new StringBuffer("playerQcs4").append(saveSlot).toString();
             missionSaveKey = new StringBuffer("missionQcs4").append(saveSlot).toString();
             resetState2();
             saveFileFull();
             saveRxData();
             subState = 0;
             // After saving, this slot's progress entry is zeroed and battleState returns to 0.
             saveProgress[saveSlot] = 0;
             break;
          case 7:
          case 8:
             setMode(43);
             return;
          case 9:
             // The current step counts are kept in prevCounters before both are forced to 1.
             prevCounters[0] = stepCounts[0];
             prevCounters[1] = stepCounts[1];
             stepCounts[0] = 1; stepCounts[1] = 1;
             break;
          case 10:
             prevCounters[0] = stepCounts[0];
             prevCounters[1] = stepCounts[1];
             stepCounts[0] = 1; stepCounts[1] = 1;
             break;
          case 14:
             gold = gold;
             renderer.setCommand(15);
             setMode(19);
             break;
          case 18:
             setMode(43);
             break;
          case 21:
          case 23:
             break;
          default:
             return;
          }

          pendingFlag = 0;
          return;
       }

       // Key 7 opens the external page for action 23 and stops the game for action 21. A failure
       // to open the page is ignored, so the prompt stays up. Actions 9, 10 and 15 cannot be
       // dismissed with this key.
       if(KeyState.getInstance(0).isKeyDown(7)) {
          if(pendingFlag == 23) {
             try {
                mainGame.midlet.openUrl("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
             } catch (Exception e) {
                ;
             }
          } else if(pendingFlag == 21) {
             mainGame.stopped = true;
          } else if(pendingFlag != 9 && pendingFlag != 10 && pendingFlag != 15) {
             pendingFlag = 0;
          }
          return;
       }

       // Key 6 dismisses only actions 1 and 21. Any other pending action ignores it.
       if(KeyState.getInstance(0).isKeyDown(6)) {
          if(pendingFlag != 1 && pendingFlag != 21) {
             return;
          }

          pendingFlag = 0;
          return;
       }

       // Each press shows the next tutorial hint and then advances counters2[0], so the counter
       // has to stay below tutorialHints.length.
       if(KeyState.getInstance(0).isKeyDown(14)) {
          if(pendingFlag == 15) {
             while(true) {
                forms[pageIndex - 1].getChild("textbox0").setText(tutorialHints[counters2[0]]);
                pageIndex = 1;
                pendingFlag = 0;
                counters2[0]++;
                return;
             }
          }

          return;
       }

       // Only these pending actions let input reach the state handling below. Every other pending
       // action swallows the press.
       if(pendingFlag != 11 && pendingFlag != 12 && pendingFlag != 13 && pendingFlag != 16 && pendingFlag != 17) {
          return;
       }
    }

    switch(gameState) {
    case 8:
       if(KeyState.getInstance(0).isKeyDown(6)) {
          maxLevel = 5;
          KeyState.getInstance(0).setLayer(1);
          setMode(33);
       } else if(KeyState.getInstance(0).isKeyDown(7)) {
          maxLevel = 0;
          KeyState.getInstance(0).setLayer(1);
          setMode(13);
          setMode(33);
       }
       break;
    case 20:
       if(!animated && (subState != 7 || subState != 8 || subState != 9)) {
          if(subState == 10) {
             if(KeyState.getInstance(0).isKeyDown(14)) {
                pageIndex = 1;
                subState = 1;
             }
          } else {
             // The special-weapon cooldown climbs by one each pass until it reaches cooldowns[1].
             // Firing at the stateId 4 check resets it to 0.
             if(cooldowns[0] < cooldowns[1]) {
                cooldowns[0]++;
             }

             // The view is re-centred on the locked target, measured from the player's offset
             // position. Example: target screenX 400, player screenX 300 and offsetX 20 give
             // dragStartX = 400 - 319 = 81. With target offsetX 40 and baseX 5, scaleView receives
             // 81 + 20 + 5 = 106.
             if(bestIndex != -1 && targetLocked && !actors[1][bestIndex].reversed) {
                dragStartX = actors[1][bestIndex].screenX - (player.screenX - 1 + player.offsetX);
                dragStartY = actors[1][bestIndex].screenY - (player.screenY - 1 + player.offsetY);
                scaleView(dragStartX + actors[1][bestIndex].offsetX / 2 + actors[1][bestIndex].baseX, dragStartY + actors[1][bestIndex].offsetY / 2 + actors[1][bestIndex].baseY);
             }

             // Movement is cleared every pass, so the player or the layer moves only on a pass
             // where a direction is applied below.
             wasMoving = false;
             if(player != null) {
                player.moveMode = 0;
                player.nextState = 0;
                player.isFlipped = false;
             }

             if(actors2[0] != null) {
                actors2[0].moveMode = 0;
             }

             // Timer indices 0 to 3 map to directions -1 to -4. Any other result leaves direction
             // at 0, and lastAction is kept.
             if(KeyState.getInstance(0).findShortestTimer() == 0) {
                direction = -1;
             } else if(KeyState.getInstance(0).findShortestTimer() == 1) {
                direction = -2;
             } else if(KeyState.getInstance(0).findShortestTimer() == 2) {
                direction = -3;
             } else if(KeyState.getInstance(0).findShortestTimer() == 3) {
                direction = -4;
             }

             // A new direction replaces lastAction. If a menu was marked, the fade restarts at 1
             // and the mark is cleared.
             if(direction == -1 || direction == -2 || direction == -3 || direction == -4) {
                lastAction = direction;
                if(lastMenuId != 0) {
                   fadeTimer = 1;
                   lastMenuId = 0;
                }
             }

             if(KeyState.getInstance(0).isKeyDown(6)) {
                setMode(51);
             } else if(KeyState.getInstance(0).isKeyDown(7) && !hardMode && pageIndex == 1) {
                setMode(55);
             }

             // In battleState 2, 4 or 5 there is no movement, firing, shield, purchase, weapon
             // switch or reload.
             if(subState != 5 && subState != 2 && subState != 4) {
                if(bestIndex == -1 || !targetLocked || actors[1][bestIndex].reversed) {
                   lastMenuId = 0;
                   targetLocked = false;
                   if(fadeTimer < 10 && lastMenuId == 0) {
                      ++fadeTimer;
                   } else if(lastMenuId != 0) {
                      fadeTimer = 0;
                   }

                   // selectTarget receives 0 to 3 for directions -1 to -4. If an anchor is held,
                   // the target is re-locked instead of moving.
                   if(lastMenuId == 1) {
                      if(lastAction == -1) {
                         selectTarget(0);
                         if(!hasAnchor) {
                            player.isFlipped = true;
                            // Only one of the player and the background layer moves. When both are
                            // at their vertical limits the player stops. Otherwise the player
                            // moves.
                            if(actors2[0].screenY >= actors2[0].minY && player.screenY <= player.minY) {
                               player.moveMode = 0;
                            } else {
                               player.moveMode = 2;
                            }
                         } else {
                            hasAnchor = false;
                            targetLocked = true;
                            menuState = 0;
                            scaleView(dragStartX + actors[1][bestIndex].offsetX / 2 + actors[1][bestIndex].baseX, dragStartY + actors[1][bestIndex].offsetY / 2 + actors[1][bestIndex].baseY);
                         }
                      } else if(lastAction == -2) {
                         selectTarget(1);
                         if(!hasAnchor) {
                            player.isFlipped = true;
                            if(actors2[0].screenY <= 0 && player.screenY == player.minY) {
                               player.moveMode = 0;
                               actors2[0].moveMode = 8;
                            } else {
                               actors2[0].moveMode = 0;
                               player.moveMode = 8;
                            }
                         } else {
                            hasAnchor = false;
                            targetLocked = true;
                            menuState = 0;
                            scaleView(dragStartX + actors[1][bestIndex].offsetX / 2 + actors[1][bestIndex].baseX, dragStartY + actors[1][bestIndex].offsetY / 2 + actors[1][bestIndex].baseY);
                         }
                      } else if(lastAction == -3) {
                         selectTarget(2);
                         if(!hasAnchor) {
                            player.isFlipped = true;
                            // The layer is at its left limit (screenX <= 0) or its right limit
                            // (index - 640, so 960 when index is 1600), and the player is on the
                            // matching side of x = 320. In that case the player walks. Otherwise
                            // the layer scrolls.
                            if(actors2[0].screenX <= 0 && player.screenX >= 0 || actors2[0].screenX >= actors2[0].index - 640 && player.screenX >= 320) {
                               player.moveMode = 4;
                               actors2[0].moveMode = 0;
                            } else {
                               actors2[0].moveMode = 4;
                               player.moveMode = 0;
                            }
                         } else {
                            hasAnchor = false;
                            targetLocked = true;
                            menuState = 0;
                            scaleView(dragStartX + actors[1][bestIndex].offsetX / 2 + actors[1][bestIndex].baseX, dragStartY + actors[1][bestIndex].offsetY / 2 + actors[1][bestIndex].baseY);
                         }
                      } else if(lastAction == -4) {
                         selectTarget(3);
                         if(!hasAnchor) {
                            player.isFlipped = true;
                            if(actors2[0].screenX <= 0 && player.screenX <= 320 || actors2[0].screenX >= actors2[0].index - 640 && player.screenX <= 640) {
                               player.moveMode = 6;
                               actors2[0].moveMode = 0;
                            } else {
                               actors2[0].moveMode = 6;
                               player.moveMode = 0;
                            }
                         } else {
                            hasAnchor = false;
                            targetLocked = true;
                            menuState = 0;
                            scaleView(dragStartX + actors[1][bestIndex].offsetX / 2 + actors[1][bestIndex].baseX, dragStartY + actors[1][bestIndex].offsetY / 2 + actors[1][bestIndex].baseY);
                         }
                      }

                      // Setting lastAction to 1, which is outside -1 to -4, means a direction is
                      // applied once. Setting lastMenuId to -1 keeps both branches idle until a
                      // new direction arrives.
                      lastMenuId = -1;
                      fadeTimer = 0;
                      lastAction = 1;
                   } else if(lastMenuId == 0) {
                      if(lastAction == -1) {
                         player.isFlipped = true;
                         player.moveMode = 2;
                      } else if(lastAction == -2) {
                         player.isFlipped = true;
                         actors2[0].moveMode = 0;
                         player.moveMode = 8;
                      } else if(lastAction == -3) {
                         player.isFlipped = true;
                         if(actors2[0].screenX <= 0 && player.screenX >= 0 || actors2[0].screenX >= actors2[0].index - 640 && player.screenX >= 320) {
                            player.moveMode = 4;
                            actors2[0].moveMode = 0;
                         } else {
                            actors2[0].moveMode = 4;
                            player.moveMode = 0;
                         }
                      } else if(lastAction == -4) {
                         player.isFlipped = true;
                         if(actors2[0].screenX <= 0 && player.screenX <= 320 || actors2[0].screenX >= actors2[0].index - 640 && player.screenX <= 640) {
                            player.moveMode = 6;
                            actors2[0].moveMode = 0;
                         } else {
                            actors2[0].moveMode = 6;
                            player.moveMode = 0;
                         }
                      }

                      lastMenuId = -1;
                      fadeTimer = 0;
                      lastAction = 1;
                   }
                }

                // No firing while a reload is charging. Each shot takes one round from lastState
                // and one from the stock of the weapon type.
                if(KeyState.getInstance(0).isTimerActive() && !charging) {
                   if(player.stateId == 0) {
                      if(player.lastState > 0) {
                         // If the previous shot animation is nearly over (step 1 or 2), it is cut
                         // to animLength - 1, so holding fire repeats faster than a full cycle.
                         if(player.animStep <= 2 && player.animStep > 0) {
                            player.animStep = player.animLength - 1;
                            --player.lastState;
                            --heightLimit;
                            renderer.playSound(1);
                         } else if(player.animStep == 0) {
                            player.animStep = player.animLength;
                            --player.lastState;
                            --heightLimit;
                            renderer.playSound(1);
                         }
                      }
                   } else if(player.stateId == 1) {
                      if(player.lastState > 0 && player.animStep == 0) {
                         player.animStep = player.animLength;
                         --player.lastState;
                         --widthLimit;
                         renderer.playSound(2);
                      }
                   } else if(player.stateId != 3 && player.stateId != 6) {
                      // This weapon needs a full cooldown instead of rounds, and it only fires
                      // once cooldowns[0] has reached cooldowns[1].
                      if(player.stateId == 4 && player.animStep == 0 && cooldowns[0] >= cooldowns[1]) {
                         cooldowns[0] = 0;
                         player.animStep = player.animLength;
                         // The dirty flag keeps the effect from restarting while it is still
                         // playing.
                         if(!sprites[4].dirty) {
                            sprites[4].setAction(1, 0);
                            sprites[4].dirty = true;
                         }

                         renderer.playSound(0);
                      }
                   } else if(KeyState.getInstance(0).isKeyDown(5) && player.lastState > 0 && player.animStep == 0) {
                      player.animStep = player.animLength;
                      --player.lastState;
                      renderer.playSound(3);
                   }
                }

                // While key 21 is down, the shield, purchase, switch and reload keys are all
                // ignored.
                if(!KeyState.getInstance(0).isKeyDown(21)) {
                   if(KeyState.getInstance(0).isKeyDown(14)) {
                      // Without item 8, the message goes on page 2 and battleState becomes 10. Key
                      // 14 then returns to battleState 1 and page 1.
                      if(itemCounts[8] <= 0 && subState == 1) {
                         pageIndex = 2;
                         subState = 10;
                         forms[pageIndex - 1].getChild("textbox0").setText("请先装备盾牌。");
                      } else if(player.stateId == 5) {
                         renderer.setMode(previousPose);
                         player.setScreenPosition(320, 230);
                         player.sceneReady = true;
                      } else {
                         previousPose = player.stateId;
                         renderer.setMode(5);
                      }

                      return;
                   }

                   if(KeyState.getInstance(0).isKeyDown(15)) {
                      if(subState == 1 && !hardMode) {
                         if(player.stateId == 0) {
                            // The stock is clamped after the purchase, but player.counter keeps
                            // the full amount. Example: 980 + 30 = 1010, which is clamped to 999.
                            if(gold >= priceTable[0][1] && heightLimit < 999) {
                               heightLimit += 30;
                               player.counter += 30;
                               gold -= priceTable[0][1];
                               if(heightLimit >= 999) {
                                  heightLimit = 999;
                               }
                            } else if(gold < priceTable[0][1]) {
                               pageIndex = 2;
                               forms[pageIndex - 1].getChild("textbox0").setText("金钱不足，无法购买子弹。");
                               popupFlag = 1;
                               popupStyle = 3;
                               setMode(77);
                            }
                         } else if(player.stateId == 1) {
                            if(gold >= priceTable[0][0] && widthLimit < 999) {
                               widthLimit += 8;
                               player.counter += 8;
                               gold -= priceTable[0][0];
                               if(widthLimit >= 999) {
                                  widthLimit = 999;
                               }
                            } else if(gold < priceTable[0][0]) {
                               pageIndex = 2;
                               forms[pageIndex - 1].getChild("textbox0").setText("金钱不足，无法购买子弹。");
                               popupFlag = 1;
                               popupStyle = 3;
                               setMode(77);
                            }
                         }
                      }
                   } else if(KeyState.getInstance(0).isKeyDown(17)) {
                      // Switching weapons cancels a reload in progress and rewinds its indicator.
                      if(charging) {
                         animTimer = 0;
                         sprites[74].frameIndex = 0;
                         charging = false;
                         sprites[74].dirty = false;
                      }

                      // Slots 4 to 7 read choiceStates[0] to [3]. Values 0 to 3 select modes 3, 0,
                      // 1 and 4. Any other value leaves the mode unchanged.
                      if(equippedSlot == 4) {
                         switch(choiceStates[0]) {
                         case 0:
                            renderer.setMode(3);
                            break;
                         case 1:
                            renderer.setMode(0);
                            break;
                         case 2:
                            renderer.setMode(1);
                            break;
                         case 3:
                            renderer.setMode(4);
                         }
                      } else if(equippedSlot == 5) {
                         switch(choiceStates[1]) {
                         case 0:
                            renderer.setMode(3);
                            break;
                         case 1:
                            renderer.setMode(0);
                            break;
                         case 2:
                            renderer.setMode(1);
                            break;
                         case 3:
                            renderer.setMode(4);
                         }
                      } else if(equippedSlot == 6) {
                         switch(choiceStates[2]) {
                         case 0:
                            renderer.setMode(3);
                            break;
                         case 1:
                            renderer.setMode(0);
                            break;
                         case 2:
                            renderer.setMode(1);
                            break;
                         case 3:
                            renderer.setMode(4);
                         }
                      } else if(equippedSlot == 7) {
                         switch(choiceStates[3]) {
                         case 0:
                            renderer.setMode(3);
                            break;
                         case 1:
                            renderer.setMode(0);
                            break;
                         case 2:
                            renderer.setMode(1);
                            break;
                         case 3:
                            renderer.setMode(4);
                         }
                      } else {
                         // Switch to the next weapon that still has ammunition
                         switch(player.stateId) {
                         case 0:
                            if(ammo[2] >= 0) {
                                renderer.setMode(1);
                            } else if(ammo[3] >= 0) {
                                renderer.setMode(4);
                            } else if(ammo[0] >= 0) {
                                renderer.setMode(3);
                            }
                            break;
                         case 1:
                            if(ammo[3] >= 0) {
                                renderer.setMode(4);
                            } else if(ammo[0] >= 0) {
                                renderer.setMode(3);
                            } else if(ammo[1] >= 0) {
                                renderer.setMode(0);
                            }
                            break;
                         case 3:
                            if(ammo[1] >= 0) {
                               renderer.setMode(0);
                            } else if(ammo[2] >= 0) {
                               renderer.setMode(1);
                            } else if(ammo[3] >= 0) {
                               renderer.setMode(4);
                            }
                            break;
                         case 4:
                            if(ammo[0] >= 0) {
                               renderer.setMode(3);
                            } else if(ammo[1] >= 0) {
                               renderer.setMode(0);
                            } else if(ammo[2] >= 0) {
                               renderer.setMode(1);
                            }
                         }
                      }

                      return;
                   } else if(KeyState.getInstance(0).isKeyDown(23)) {
                      // Reload: fill the magazine once the charge timer has run out
                      if(player.lastState < player.width && player.stateId != 4 && player.counter > 0) {
                         charging = true;
                         animTimer++;
                         // The reload completes on the first pass after animTimer passes
                         // spawnCount. With spawnCount 10, that is the eleventh held pass.
                         if(animTimer > player.spawnCount) {
                            animTimer = 0;
                            // The magazine is set, not topped up. With width 30, counter 50
                            // gives lastState 30 and counter 20. Counter 25 gives lastState 25 and
                            // counter 0.
                            if(player.counter >= player.width) {
                               player.lastState = player.width;
                               // In hard mode, or once flagTable[86] reaches 2, reloading does not
                               // use up counter.
                               if(!hardMode && missionData[86] < 2) {
                                  player.counter -= player.width;
                               }
                            } else {
                               player.lastState = player.counter;
                               if(!hardMode && missionData[86] < 2) {
                                  player.counter = 0;
                               }
                            }

                            sprites[74].frameIndex = 0;
                            charging = false;
                            sprites[74].dirty = false;
                         } else {
                            sprites[74].update();
                            sprites[74].dirty = true;
                         }
                      }
                   } else {
                      KeyState.getInstance(0);
                   }
                }
             }
          }
       }
       break;
    case 23:
       if(KeyState.getInstance(0).isKeyDown(5) && pendingFlag != 9 && pendingFlag != 10) {
          // stepCounts[1] drops by one before mode 39 starts.
          --stepCounts[1];
          setMode(39);
       }
       break;
    case 25:
       if(KeyState.getInstance(0).isKeyDown(5)) {
          --stepCounts[1];
          setMode(39);
       }
       break;
    case 34:
       if(KeyState.getInstance(0).isKeyDown(14)) {
          sprites[0].setAction(1, 2);
          setMode(13);
       }
       break;
    case 52:
       if(KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6) || KeyState.getInstance(0).isKeyDown(7)) {
          KeyState.getInstance(0).setLayer(2);
       }
       break;
    case 54:
       if(KeyState.getInstance(0).isKeyDown(5)) {
          setMode(17);
       }
       break;
    case 57:
       // Current resources are released before the logo image is loaded into a fresh one-element
       // array. This state needs no key press.
       releaseResources();
       logoImages = new com.a.a.d.Image[1];
       GameUtil.loadImages(1, logoImages, "/logo/");
       setMode(58);
       break;
    case 67:
       // Every step of this sequence waits for sceneFlags[0] to match sceneFlags[10] and for key
       // 5. The phases go 1 to 2, 3 to 4, 6 to 10, 10 to 11, and 11 to 0.
       if(phase == 1 && timers[0] == timers[10]) {
          if(KeyState.getInstance(0).isKeyDown(5)) {
             phase = 2;
             renderer.setCommand(10);
             sprites[1].setAction(7, 2);
          }
       } else if(phase == 3 && timers[0] == timers[10]) {
          if(KeyState.getInstance(0).isKeyDown(5)) {
             phase = 4;
             renderer.setCommand(50);
          }
       } else if(phase == 6 && timers[0] == timers[10]) {
          if(KeyState.getInstance(0).isKeyDown(5)) {
             sprites[1].setAction(0, 2);
             // While turns remain, a page is pushed that shows the remaining count. That count
             // only drops when phase 11 is confirmed.
             if(blockedTurns > 0) {
                phase = 10;
                renderer.setCommand(10);
                pushPages(new String[]{"/uidata/querentanchu1.uid"}, new int[][]{{0, -1}});
                dialogPhase = 0;
                forms[pageIndex - 1].getChild("textbox0").setText(new StringBuffer("您抽奖机会还剩余").append(blockedTurns).append("次！").toString());
                forms[pageIndex - 1].getChild("label13").setText("点此继续");
             } else if(confirmPending) {
                // sceneFlags[0] is cleared before leaving for mode 59.
                timers[0] = 0;
                setMode(59);
             } else {
                startLevel();
             }
          }
       } else if(phase == 10 && timers[0] == timers[10]) {
          if(KeyState.getInstance(0).isKeyDown(5)) {
             Widget messageText3 = forms[pageIndex - 1].getChild("textbox0");
             messageText3.setText("摇出两个相同的配件就获得火力配件一枚，三个相同的配件即可获得高级配件");
             phase = 11;
             renderer.setCommand(5);
          }
       } else if(phase == 11 && timers[0] == timers[10]) {
          if(KeyState.getInstance(0).isKeyDown(5)) {
             --blockedTurns;
             phase = 0;
             renderer.setCommand(5);
             reset();
          }
       }
       break;
    case 70:
       updateInputState();
       break;
    default:
       break;
    }

   }

    /**
     * 在 actors[1] 中按方向 (0上 1下 2左 3右) 与类型优先级 (1 > 2 > 3) 选出离主角最近的元件，
     * 其索引存入 bestIndex
     */
    private void selectTarget(int direction) {
        for (int j = 0; j < actors[1].length; j++) {
            if (kinds[j] == 3) {
                hasTypeThree = 1;
            } else if (kinds[j] == 2) {
                hasTypeTwo = 1;
            } else if (kinds[j] == 1) {
                hasTypeOne = 1;
            }
        }
        for (int j = 0; j < actors[1].length; j++) {
            // 已与主角重叠的可见元件跳过
            if (!actors[1][j].hidden) {
                // The player's point is screenX - 1 + offsetX. A 2x2 box at that point is tested
                // for overlap.
                int playerX = player.screenX - 1 + player.offsetX;
                int playerY = player.screenY - 1 + player.offsetY;
                int actorX = actors[1][j].screenX;
                int hitLeft = actors[1][j].baseX + actorX;
                int actorY = actors[1][j].screenY;
                if (GameUtil.rectsOverlap(playerX, playerY, 2, 2, hitLeft, actors[1][j].baseY + actorY,
                        actors[1][j].offsetX, actors[1][j].offsetY)) {
                    continue;
                }
            }
            if (actors[1][j].amplitude != 38 && actors[1][j].amplitude != 39 && actors[1][j].amplitude != 40 && actors[1][j].amplitude != 41
                    && (actors[1][j].amplitude == 0 || actors[1][j].mode != 20) && (actors[1][j].amplitude < 25 || actors[1][j].amplitude > 29)
                    && actors[1][j].screenX >= 0 && actors[1][j].screenX <= 230 && (actors[1][j].rotationZ != 3 || actors[1][j].amplitude != 30)
                    && !actors[1][j].hidden) {
                // 只考虑位于所选方向上的元件
                if ((actors[1][j].screenY - (player.screenY - 1 + player.offsetY) < 0 || direction != 0)
                        && (actors[1][j].screenY - (player.screenY - 1 + player.offsetY) > 0 || direction != 1)
                        && (actors[1][j].screenX - (player.screenX - 1 + player.offsetX) < 0 || direction != 2)
                        && (actors[1][j].screenX - (player.screenX - 1 + player.offsetX) > 0 || direction != 3)) {
                    // Kind 20 bypasses the type priority.
                    if (actors[1][j].mode == 20) {
                        canSelect = true;
                    } else if (hasTypeOne == 1 && kinds[j] == 1) {
                        canSelect = true;
                    } else if (hasTypeOne != 1 && hasTypeTwo == 1 && kinds[j] == 2) {
                        canSelect = true;
                    } else if (hasTypeOne != 1 && hasTypeTwo != 1 && hasTypeThree == 1 && kinds[j] == 3) {
                        canSelect = true;
                    } else if (hasTypeOne != 1 && hasTypeTwo != 1 && hasTypeThree != 1) {
                        canSelect = true;
                    }
                }
                if (canSelect) {
                    // The first eligible actor becomes the anchor before any distance is compared.
                    // This method never clears hasAnchor.
                    if (!hasAnchor) {
                        dragStartX = actors[1][j].screenX - (player.screenX - 1 + player.offsetX);
                        dragStartY = actors[1][j].screenY - (player.screenY - 1 + player.offsetY);
                        hasAnchor = true;
                        bestIndex = j;
                    }
                    dragDeltaX = actors[1][j].screenX - (player.screenX - 1 + player.offsetX);
                    dragDeltaY = actors[1][j].screenY - (player.screenY - 1 + player.offsetY);
                    absDeltaX = dragDeltaX;
                    absDeltaY = dragDeltaY;
                    absStartX = dragStartX;
                    absStartY = dragStartY;
                    if (dragDeltaX < 0) {
                        absDeltaX = 0 - dragDeltaX;
                    }
                    if (dragDeltaY < 0) {
                        absDeltaY = 0 - dragDeltaY;
                    }
                    if (dragStartX < 0) {
                        absStartX = 0 - dragStartX;
                    }
                    if (dragStartY < 0) {
                        absStartY = 0 - dragStartY;
                    }
                    // 曼哈顿距离更近者替换当前选中
                    if (absStartX + absStartY > absDeltaX + absDeltaY && absDeltaX + absDeltaY != 0) {
                        dragStartX = dragDeltaX;
                        dragStartY = dragDeltaY;
                        bestIndex = j;
                    }
                    // canSelect is a field, so it is reset for each actor.
                    canSelect = false;
                }
            }
        }
        // The type flags are fields. Clearing them keeps the next call's priority from seeing this
        // call's kinds.
        hasTypeOne = 0;
        hasTypeTwo = 0;
        hasTypeThree = 0;
    }

    /** 让主角向 (x, y) 移动一步：stateId == 0 时按距离限速，否则直接到位 */
    private void steerTowards(int x, int y) {
        int playerX = player.screenX;
        int playerY = player.screenY;
        int dx = x - playerX;
        int dy = y - playerY;
        if (player.stateId == 0) {
            if (dx <= 20 && dx >= -20) {
                if (dx > 10 && dx <= 20) {
                    player.stepX = 10;
                } else if (dx < -10 && dx >= -20) {
                    player.stepX = -10;
                } else if (dx > 0 && dx <= 10 || dx < 0 && dx >= -10) {
                    player.stepX = dx;
                } else {
                    player.stepX = 0;
                }
            } else {
                // Beyond ±20 the step is two thirds of the distance, truncated toward zero: dx =
                // 30 gives 20, dx = -31 gives -20 and dx = 21 gives 14. Within ±20 the step is
                // capped at ±10.
                player.stepX = (dx << 1) / 3;
            }
            if (dy <= 20 && dy >= -20) {
                if (dy > 10) {
                    player.stepY = 10;
                } else if (dy < -10) {
                    player.stepY = -10;
                } else if (dy <= 0 && dy >= 0) {
                    player.stepY = 0;
                } else {
                    player.stepY = dy;
                }
            } else {
                player.stepY = (dy << 1) / 3;
            }
        } else {
            // Any stateId other than 0 covers the whole distance in one step and ends dragging.
            player.stepX = dx;
            player.stepY = dy;
            dragActive = false;
        }
        player.clampScreen();
    }

    /**
     * 查找 (x, y) 处的区域并返回它的类型 (codeTable[i][4])，没有则返回 17
     */
    private int lookupTypeAt(int x, int y) {
        for (int i = 0; i < codeIds.length; i++) {
            // Entries with a negative id are skipped. The first hit in table order wins.
            if (codeIds[i] < 0) continue;
            if (hitTest(x, y, codeTable[i]) != -1) return codeTable[i][4];
        }
        // 17 is also returned when codeIds is empty.
        return 17;
    }

    /** 读取当前页表单的选中项到 formValues[1] 与 formValues[2] */
    private void loadForms() {
        // pageIndex is 1-based. A value of 0 would index forms[-1] and throw.
        formValues[1] = forms[pageIndex - 1].selectedIndex;
        // Index 0 reads formValues[2] from "form0". Any other index reads it from "form1".
        if (formValues[1] == 0) {
            formValues[2] = forms[pageIndex - 1].getChild("form0").selectedIndex;
        } else {
            formValues[2] = forms[pageIndex - 1].getChild("form1").selectedIndex;
        }
    }

    private void setCurrentIndex(int v) {
        this.subState = v;
    }

    /** 按 sortKeys 冒泡排序 sortIds，-1 排到有效项之后，-2 排到最后 */
    private void sortBySortKey() {
        // Equal keys are never swapped, so ties keep their order. Each -1 sinks past valid ids but
        // stays ahead of every -2.
        for (int i = sortIds.length - 2; i >= 0; i--) {
            for (int j = 0; j <= i; j++) {
                byte tmp = sortIds[j + 1];
                if (sortIds[j + 1] == -2) continue;
                if (sortIds[j] == -1) {
                    if (sortIds[j + 1] >= 0) {
                        sortIds[j + 1] = sortIds[j];
                        sortIds[j] = tmp;
                    }
                    continue;
                }
                if (sortIds[j] == -2) {
                    sortIds[j + 1] = sortIds[j];
                    sortIds[j] = tmp;
                } else if (sortIds[j + 1] == -1) {
                    continue;
                } else if (sortIds[j] < 0 || sortIds[j + 1] < 0) {
                    continue;
                } else if (sortKeys[sortIds[j]] > sortKeys[sortIds[j + 1]]) {
                    sortIds[j + 1] = sortIds[j];
                    sortIds[j] = tmp;
                }
            }
        }
    }

    /** 重置游戏状态并生成初始存档数据 */
    private void resetState2() {
        phase = 0;
        playSeconds = 0;
        heightLimit = 40;
        ammoLimit = 999;
        widthLimit = 20;
        for (int i = 0; i < missionData.length; i++) {
            missionData[i] = -1;
        }
        // Entries are nulled before the array is dropped.
        if (cache != null) {
            for (int i = 0; i < cache.length; i++) {
                cache[i] = null;
            }
            cache = null;
        }
        byte[] saveBuffer = {0, 1, -122, -96, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 10, 1,
                1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 3, 4, 1, 1, 0, 3, 2, 3, 1, 1, 3, 2, 1, 0, 5, 6, 7, 10, 11, 12, 8, 0, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0};
        gold = 2000;
        heightLimit = 130;
        widthLimit = 108;
        heightLimit = 999;
        widthLimit = 900;
        // Only the last assignments reach the header: gold 2000, heightLimit 999 and widthLimit
        // 900. They are written over bytes 0 to 7 of the table.
        System.arraycopy(GameUtil.intToBytes(gold), 0, saveBuffer, 0, 4);
        System.arraycopy(GameUtil.shortToBytes((short) heightLimit), 0, saveBuffer, 4, 2);
        System.arraycopy(GameUtil.shortToBytes((short) widthLimit), 0, saveBuffer, 6, 2);
        this.saveBuffer = saveBuffer;
    }

    /** 累计游戏时间，把全部游戏数据 (含 counters2[0] 与 eventId) 写入 saveBuffer 并保存 */
    private void saveFileFull() {
        // Only whole seconds are added, and lastTickMillis restarts at the current time, so the
        // fraction is lost on each save. Example: 2.9 s adds 2.
        if (lastTickMillis > 0) {
            nowMillis = System.currentTimeMillis();
            playSeconds += (int) ((nowMillis - lastTickMillis) / 1000L);
            lastTickMillis = System.currentTimeMillis();
        }
        // Layout: bytes 0 to 3 hold gold, 4 to 5 heightLimit, 6 to 7 widthLimit, 8 to 11
        // playSeconds, 12 counters2[0] and 13 eventId. Then stats start at 25, upgradeLevels at 40,
        // sortIds at 55, extraA at 62 and stageStates at 65.
        System.arraycopy(GameUtil.intToBytes(gold), 0, saveBuffer, 0, 4);
        // The short cast keeps values only up to 32767.
        System.arraycopy(GameUtil.shortToBytes((short) heightLimit), 0, saveBuffer, 4, 2);
        System.arraycopy(GameUtil.shortToBytes((short) widthLimit), 0, saveBuffer, 6, 2);
        saveBuffer[12] = (byte) counters2[0];
        saveBuffer[13] = eventId;
        System.arraycopy(GameUtil.intToBytes(playSeconds), 0, saveBuffer, 8, 4);
        // Each block has fixed room: stats 15 bytes before upgradeLevels, upgradeLevels 15 before sortIds,
        // sortIds 7 before extraA and extraA 3 before stageStates. A longer array overwrites the next
        // block.
        for (int i = 0; i < stats.length; i++) {
            saveBuffer[i + 25] = stats[i];
        }
        for (int i = 0; i < upgradeLevels.length; i++) {
            saveBuffer[i + 40] = upgradeLevels[i];
        }
        for (int i = 0; i < sortIds.length; i++) {
            saveBuffer[i + 55] = sortIds[i];
        }
        for (int i = 0; i < extraA.length; i++) {
            saveBuffer[i + 62] = extraA[i];
        }
        for (int i = 0; i < stageStates.length; i++) {
            saveBuffer[i + 65] = stageStates[i];
        }
        // saveDatabase gets true only when openDatabase returns false.
        if (GameUtil.openDatabase(playerSaveKey)) {
            GameUtil.saveDatabase(playerSaveKey, saveBuffer, false);
        } else {
            GameUtil.saveDatabase(playerSaveKey, saveBuffer, true);
        }
    }

    /** 同 saveFileFull，但不写入 counters2[0] 与 eventId */
    private void saveFileBasic() {
        if (lastTickMillis > 0) {
            nowMillis = System.currentTimeMillis();
            playSeconds += (int) ((nowMillis - lastTickMillis) / 1000L);
            lastTickMillis = System.currentTimeMillis();
        }
        System.arraycopy(GameUtil.intToBytes(gold), 0, saveBuffer, 0, 4);
        System.arraycopy(GameUtil.shortToBytes((short) heightLimit), 0, saveBuffer, 4, 2);
        System.arraycopy(GameUtil.shortToBytes((short) widthLimit), 0, saveBuffer, 6, 2);
        // Bytes 12 and 13 keep whatever they held before.
        System.arraycopy(GameUtil.intToBytes(playSeconds), 0, saveBuffer, 8, 4);
        for (int i = 0; i < stats.length; i++) {
            saveBuffer[i + 25] = stats[i];
        }
        for (int i = 0; i < upgradeLevels.length; i++) {
            saveBuffer[i + 40] = upgradeLevels[i];
        }
        for (int i = 0; i < sortIds.length; i++) {
            saveBuffer[i + 55] = sortIds[i];
        }
        for (int i = 0; i < extraA.length; i++) {
            saveBuffer[i + 62] = extraA[i];
        }
        for (int i = 0; i < stageStates.length; i++) {
            saveBuffer[i + 65] = stageStates[i];
        }
        if (GameUtil.openDatabase(playerSaveKey)) {
            GameUtil.saveDatabase(playerSaveKey, saveBuffer, false);
        } else {
            GameUtil.saveDatabase(playerSaveKey, saveBuffer, true);
        }
    }

    /**
     * 重新计算状态栏数值
     * <p>row=0: 统计道具并更新上限; row=1: 只更新上限; row=2: 按主角状态更新并设置 sprites[48] 的能量显示
     */
    private void computeStats(int row) {
        switch (row) {
            case 0:
                // Rebuilt from scratch: itemCounts start at 0, and ammo and choiceStates start at
                // -1 for none.
                for (int i = 0; i < itemCounts.length; i++) {
                    itemCounts[i] = 0;
                }
                for (int i = 0; i < ammo.length; i++) {
                    ammo[i] = -1;
                }
                for (int i = 0; i < choiceStates.length; i++) {
                    choiceStates[i] = -1;
                }
                for (int i = 0; i < sortIds.length; i++) {
                    switch (sortIds[i]) {
                        case 0:
                            ammo[0]++;
                            continue;
                        case 1:
                            // Ids 1, 6 and 11 count only when their base id (0, 5 or 10) came
                            // earlier in sortIds. Otherwise ammo stays -1, so order matters.
                            // Example: 0 followed by 1 with counts[1] = 4 gives ammo[0] = 0 + 3 =
                            // 3.
                            if (ammo[0] >= 0) {
                                ammo[0] += upgradeLevels[1] - 1;
                                itemCounts[0] += upgradeLevels[1];
                            }
                            continue;
                        case 2:
                            itemCounts[1] += upgradeLevels[2];
                            continue;
                        case 3:
                            ammo[3]++;
                            continue;
                        case 5:
                            ammo[1]++;
                            continue;
                        case 6:
                            if (ammo[1] >= 0) {
                                ammo[1] += upgradeLevels[6] - 1;
                                itemCounts[2] += upgradeLevels[6];
                            }
                            continue;
                        case 7:
                            itemCounts[3] += upgradeLevels[7];
                            continue;
                        case 8:
                            itemCounts[8] += upgradeLevels[8];
                            continue;
                        case 9:
                            itemCounts[6] += upgradeLevels[6];
                            continue;
                        case 10:
                            ammo[2]++;
                            continue;
                        case 11:
                            if (ammo[2] >= 0) {
                                ammo[2] += upgradeLevels[11] - 1;
                                itemCounts[4] += upgradeLevels[11];
                            }
                            continue;
                        case 12:
                            itemCounts[5] += upgradeLevels[12];
                            continue;
                        case 13:
                            itemCounts[7]++;
                        default:
                            continue;
                    }
                }
                // 把持有的 ammo 行号依次填入 choiceStates 的空位
                for (int i = 0; i < ammo.length; i++) {
                    if (ammo[i] == -1) continue;
                    for (int j = 0; j < choiceStates.length; j++) {
                        if (choiceStates[j] == -1) {
                            choiceStates[j] = i;
                            break;
                        }
                    }
                }
                // Caps are cooldown = min(heightLimit, 30), yShift = min(widthLimit, 8) and xShift
                // = min(ammoLimit, 6).
                if (heightLimit >= 30) {
                    cooldown = 30;
                } else {
                    cooldown = heightLimit;
                }
                if (widthLimit >= 8) {
                    yShift = 8;
                } else {
                    yShift = widthLimit;
                }
                if (ammoLimit >= 6) {
                    xShift = 6;
                } else {
                    xShift = ammoLimit;
                }
            // Case 0 falls through, so the caps below run a second time.
            case 1:
                if (heightLimit >= 30) {
                    cooldown = 30;
                } else {
                    cooldown = heightLimit;
                }
                if (widthLimit >= 8) {
                    yShift = 8;
                } else {
                    yShift = widthLimit;
                }
                if (ammoLimit >= 6) {
                    xShift = 6;
                } else {
                    xShift = ammoLimit;
                }
                break;
            case 2:
                // Only stateId 0, 1, 3 and 6 change a stat. The energy sprite is updated for every
                // state.
                if (player.stateId == 0) {
                    cooldown = player.lastState;
                } else if (player.stateId == 1) {
                    yShift = player.lastState;
                } else if (player.stateId == 3 || player.stateId == 6) {
                    xShift = player.lastState;
                }
                // Thresholds use integer division. With maxEnergy 90, energy above 60 shows 15,
                // above 30 shows 38, and anything else shows 16.
                if (energy > maxEnergy * 2 / 3) {
                    sprites[48].amplitude = 15;
                } else if (energy > maxEnergy / 3) {
                    sprites[48].amplitude = 38;
                } else {
                    sprites[48].amplitude = 16;
                }
                break;
        }
        // ammoLimit is forced to 999 on every call, so statBuffer[1] is always 999.
        ammoLimit = 999;
        statBuffer[0] = xShift;
        statBuffer[1] = ammoLimit;
        statBuffer[2] = cooldown;
        // This is the remainder above the cap. Example: heightLimit 45 gives cooldown 30 and 15
        // here.
        statBuffer[3] = heightLimit - cooldown;
        statBuffer[4] = yShift;
        statBuffer[5] = widthLimit - yShift;
    }

    /**
     * Screen that routes key and pointer input to per-state handlers, and runs the timed obstacle
     * logic using sprite 86.
     */

    // 障碍物(精灵86)的随机出场、动画推进以及与玩家攻击点的碰撞判定
    private void updateState(int state) {
        // A spawn needs all of these at once: no obstacle already active, not hard mode, more idle
        // ticks than the threshold (80 on difficulty 2, otherwise 200), scrollX plus counters3[17]
        // still short of levelWidth, and a seeded roll of exactly 10 out of 20.
        if (!fireHeld && !hardMode && (stateCounters[0] > ((this.difficulty == 2) ? 80 : 200)) && scrollX + counters3[17] < levelWidth
                && GameUtil.randomSeededPositive(20, stateCounters[0]) == 10) {
            // counters3[17] goes up by one on every spawn. Each path that ends the obstacle takes
            // one back off, so any new exit path must decrement it exactly once.
            int n2 = this.counters3[17] + 1;
            this.counters3[17] = n2;
            stateCounters[0] = 0;
            fireHeld = true;
            stateCounters[1] = 0;
            stateCounters[2] = 0;
            // Variant 1 is only reachable once stageProgress[1] is at least 5. After that, spawns
            // alternate between variant 1 and variant 0, because a spawn following a variant 1
            // always resets it to 0.
            if (this.stateCounters[3] == 1) {
                this.stateCounters[3] = 0;
            } else if (this.stateCounters[3] == 0 && this.stageProgress[1] >= 5) {
                this.stateCounters[3] = 1;
            }
        }
        switch (state) {
            case 0: {
                if (fireHeld) {
                    // The action base is 0 for variant 0 and 4 for variant 1. Appear, hit and
                    // destroy then use base+1, base+2 and base+3, so actions 1/2/3 or 5/6/7.
                    int n3 = 0;
                    if (this.stateCounters[3] == 1) {
                        n3 = 4;
                    }
                    switch (stateCounters[1]) {
                        case 0: {
                            if (!sprites[86].finished)
                                break;
                            sprites[86].setAction((n3 += 1), 2);
                            sprites[86].dirty = true;
                            stateCounters[1] = 1;
                            if (stateCounters[3] == 1) {
                                sprites[86].setScreenPosition(360, 170);
                                sprites[86].setWorldPosition(360, 170, actors2[0]);
                                sprites[86].setSize(120, 160);
                                break;
                            }
                            sprites[86].setScreenPosition(250, 160);
                            sprites[86].setWorldPosition(250, 160, actors2[0]);
                            sprites[86].setSize(120, 160);
                            break;
                        }
                        case 1: {
                            if (!sprites[86].finished)
                                break;
                            sprites[86].setAction((n3 += 2), 2);
                            this.stateCounters[1] = 0;
                            if (!this.bonusActive) {
                                if (this.itemCounts[6] > 0) {
                                    this.energy = energy;
                                    this.player.mainSprite.setAction(12, 0);
                                } else {
                                    this.energy = (energy - 100);
                                }
                                // When energy falls under 150 and inventory[4] is non-zero, one
                                // item is used up, bonusActive is set and stepCounter[0] restarts.
                                // This cannot fire again while bonusActive stays set.
                                if (this.energy < 150 && this.stats[4] > 0) {
                                    this.bonusActive = true;
                                    this.stepCounter[0] = 0;
                                    stats[4]--;
                                }
                            }
                            // If damage takes energy below zero, it is clamped to 0, or to 1 while
                            // bonusActive is set. With the bonus the player keeps a single point
                            // instead of reaching zero.
                            if (this.energy < 0) {
                                this.energy = 0;
                                if (this.bonusActive) {
                                    this.energy = 1;
                                }
                            }
                            this.battleOver = true;
                            this.player.resetPending = true;
                            this.sprites[73].setAction(0, 0);
                            break;
                        }
                        case 2: {
                            if (!sprites[86].finished)
                                break;
                            sprites[86].dirty = false;
                            fireHeld = false;
                            int n4 = this.counters3[17] - 1;
                            this.counters3[17] = n4;
                            break;
                        }
                        case 3: {
                            sprites[86].setAction((n3 += 3), 2);
                            // Phase 3 only starts the destroy action. Phase 2 then waits for it to
                            // finish before clearing the active flag.
                            stateCounters[1] = 2;
                            break;
                        }
                    }
                    if (this.sprites[86].angle == 0) {
                        this.sprites[86].moveByMode();
                    } else {
                        this.sprites[86].update();
                    }
                    // stateCounters[2] counts up and stops at 5. Hits are ignored until it reaches
                    // 5, so the obstacle cannot be struck on its first frames.
                    if (this.stateCounters[2] < 5) {
                        this.stateCounters[2]++;
                    }
                    // Hits are only checked while the player's stateId is 0, 1, 3 or 6.
                    if (this.player.stateId != 0 && this.player.stateId != 3 && this.player.stateId != 6 && this.player.stateId != 1)
                        break;
                    if (this.stateCounters[3] == 1) {
                        if (this.stateCounters[2] < 5)
                            break;
                        if (this.stateCounters[1] > 1)
                            break;
                        // The player's attack point is tested as a 2x2 box starting one pixel up
                        // and left of offset plus hitPoint. For example, offset 100 with hitPoint
                        // 20 gives a box covering x 119 to 120.
                        int rect0x = this.player.offsetX - 1 + this.player.offsetX;
                        int rect0y = this.player.offsetY - 1 + this.player.offsetY;
                        // Unlike variant 0, the variant 1 hit box sits at a fixed 50 pixels right
                        // of baseX and does not follow screenX or screenY.
                        int rect1x = this.sprites[86].baseX + 50;
                        int rect1y = this.sprites[86].baseY + 0;
                        int rect1w = this.sprites[86].offsetX;
                        int rect1h = this.sprites[86].offsetY;
                        if (!GameUtil.rectsOverlap(rect0x, rect0y, 2, 2, rect1x, rect1y, rect1w, rect1h))
                            break;
                        // A hit counts only on the frame where animStep equals animLength - 2.
                        // Touching the obstacle on any other frame of the attack does nothing.
                        if (this.player.animStep != this.player.animLength - 2)
                            break;
                        this.stateCounters[1] = 3;
                        break;
                    }
                    if (this.stateCounters[2] < 5)
                        break;
                    if (this.stateCounters[1] > 1)
                        break;
                    int rect0x = this.player.offsetX - 1 + this.player.offsetX;
                    int rect0y = this.player.offsetY - 1 + this.player.offsetY;
                    int rect1x = this.sprites[86].baseX + (this.sprites[86].screenX + 0);
                    int rect1y = this.sprites[86].baseY + (this.sprites[86].screenY + 0);
                    int rect1w = this.sprites[86].offsetX;
                    int rect1h = this.sprites[86].offsetY;
                    if (!GameUtil.rectsOverlap(rect0x, rect0y, 2, 2, rect1x, rect1y, rect1w, rect1h))
                        break;
                    if (this.player.animStep != this.player.animLength - 2)
                        break;
                    this.stateCounters[1] = 3;
                    break;
                }
                // While no obstacle is active, the idle tick count grows until it reaches 1000 and
                // then holds. It only has to pass the spawn threshold, and the cap keeps it from
                // growing without bound.
                if (this.stateCounters[0] >= 1000)
                    break;
                this.stateCounters[0]++;
                break;
            }
            case 1: {
                if (fireHeld) {
                    switch (stateCounters[1]) {
                        case 0: {
                            // The start position is reapplied every tick until the appear action
                            // finishes.
                            this.sprites[86].setScreenPosition(360, 200);
                            this.sprites[86].setWorldPosition(360, 200, this.actors2[0]);
                            if (!this.sprites[86].finished)
                                break;
                            this.sprites[86].setAction(0, 0);
                            this.sprites[86].dirty = true;
                            this.stateCounters[1] = 1;
                            break;
                        }
                        case 1: {
                            // The approach moves 8 pixels left per tick, in screen and world
                            // coordinates together, until screenX is under 150.
                            this.sprites[86].screenX -= 8;
                            this.sprites[86].worldX -= 8;
                            this.sprites[86].dirty = true;
                            if (this.sprites[86].screenX >= 150)
                                break;
                            this.sprites[86].setAction(1, 2);
                            this.stateCounters[1] = 4;
                            break;
                        }
                        case 2: {
                            if (!sprites[86].finished)
                                break;
                            sprites[86].dirty = false;
                            fireHeld = false;
                            int n5 = this.counters3[17] - 1;
                            this.counters3[17] = n5;
                            break;
                        }
                        case 3: {
                            this.sprites[86].setAction(3, 2);
                            this.renderer.damageOnScreenEnemies(this.actors);
                            this.stateCounters[1] = 2;
                            break;
                        }
                        case 4: {
                            // In this mode stateCounters[2] only advances here. It acts as a
                            // 20-tick pause before the obstacle's attack action starts.
                            if (this.stateCounters[2] < 20) {
                                this.stateCounters[2]++;
                                break;
                            }
                            this.sprites[86].setAction(2, 2);
                            this.stateCounters[1] = 5;
                            break;
                        }
                        case 5: {
                            if (!this.sprites[86].finished)
                                break;
                            this.sprites[86].setAction(4, 0);
                            this.stateCounters[1] = 6;
                            if (!this.bonusActive) {
                                // The hit costs 150 energy while the player's stateId is 5, and
                                // 300 otherwise.
                                if (this.player.stateId == 5) {
                                    this.energy = (energy - 150);
                                    this.player.mainSprite.setAction(12, 0);
                                } else {
                                    this.energy = (energy - 300);
                                }
                                if (this.energy < 150 && this.stats[4] > 0) {
                                    this.bonusActive = true;
                                    this.stepCounter[0] = 0;
                                    stats[4]--;
                                }
                            }
                            if (this.energy < 0) {
                                this.energy = 0;
                                if (this.bonusActive) {
                                    this.energy = 1;
                                }
                            }
                            this.battleOver = true;
                            this.player.resetPending = true;
                            this.sprites[73].setAction(0, 0);
                            break;
                        }
                        case 6: {
                            // The obstacle leaves to the left at 10 pixels per tick and is cleared
                            // once screenX drops below -20.
                            this.sprites[86].screenX -= 10;
                            this.sprites[86].worldX -= 10;
                            if (this.sprites[86].screenX >= -20)
                                break;
                            this.sprites[86].setAction(1, 2);
                            this.stateCounters[1] = 7;
                            break;
                        }
                        case 7: {
                            this.sprites[86].dirty = false;
                            this.fireHeld = false;
                            int n6 = this.counters3[17] - 1;
                            this.counters3[17] = n6;
                            break;
                        }
                    }
                    if (this.sprites[86].angle == 0) {
                        this.sprites[86].moveByMode();
                    } else {
                        this.sprites[86].update();
                    }
                    // Screen position is recomputed every tick as world position minus the view of
                    // actors2[0], so the obstacle stays fixed in the world as the camera scrolls.
                    // For example, worldX 400 with viewX 100 gives screenX 300.
                    this.sprites[86].setScreenPosition(this.sprites[86].worldX - this.actors2[0].screenX, this.sprites[86].worldY - this.actors2[0].screenY);
                    if ((this.player.stateId == 0 || this.player.stateId == 3 || this.player.stateId == 6 || this.player.stateId == 1 || this.player.stateId == 4) && (
                            this.stateCounters[1] == 1 || this.stateCounters[1] == 4)) {
                        int rect0x = this.player.offsetX - 1 + this.player.offsetX;
                        int rect0y = this.player.offsetY - 1 + this.player.offsetY;
                        int rect1x = this.sprites[86].baseX + (this.sprites[86].screenX + 0);
                        int rect1y = this.sprites[86].baseY + (this.sprites[86].screenY + 0);
                        int rect1w = this.sprites[86].offsetX;
                        int rect1h = this.sprites[86].offsetY;
                        if (GameUtil.rectsOverlap(rect0x, rect0y, 2, 2, rect1x, rect1y, rect1w, rect1h) && this.player.animStep == this.player.animLength - 2) {
                            this.stateCounters[1] = 3;
                            break;
                        }
                    }
                    break;
                }
                if (this.stateCounters[0] >= 1000)
                    break;
                this.stateCounters[0]++;
                break;
            }
            case 2: {
                if (fireHeld) {
                    switch (stateCounters[1]) {
                        case 0: {
                            if (!sprites[86].finished)
                                break;
                            this.sprites[86].setAction(2, 2);
                            this.sprites[86].dirty = true;
                            this.stateCounters[1] = 1;
                            break;
                        }
                        case 1: {
                            if (!sprites[86].finished)
                                break;
                            this.sprites[86].setAction(1, 2);
                            this.stateCounters[1] = 4;
                            break;
                        }
                        case 2: {
                            if (!this.sprites[86].finished)
                                break;
                            this.sprites[86].dirty = false;
                            this.fireHeld = false;
                            int n7 = this.counters3[17] - 1;
                            this.counters3[17] = n7;
                            break;
                        }
                        case 3: {
                            this.sprites[86].setAction(3, 2);
                            this.stateCounters[1] = 2;
                            break;
                        }
                        case 4: {
                            if (!this.sprites[86].finished)
                                break;
                            this.sprites[86].setAction(1, 2);
                            this.stateCounters[1] = 1;
                            // This mode costs no energy. It sets inputLock[0], raises inputLock[1]
                            // to at least 50 (it never lowers it), and restarts the attack cycle
                            // at phase 1.
                            this.inputLock[0] = 1;
                            if (this.inputLock[1] < 50) {
                                this.inputLock[1] = 50;
                            }
                            this.sprites[87].setAction(1, 0);
                            if (this.player.stateId == 5) {
                                this.player.mainSprite.setAction(13, 0);
                                this.battleOver = true;
                                this.sprites[73].setAction(0, 0);
                            }
                            this.battleOver = true;
                            this.player.resetPending = true;
                            this.sprites[73].setAction(0, 0);
                            break;
                        }
                    }
                    if (this.sprites[86].angle == 0) {
                        this.sprites[86].moveByMode();
                    } else {
                        this.sprites[86].update();
                    }
                    if (this.stateCounters[2] < 5) {
                        this.stateCounters[2]++;
                    }
                    if ((this.player.stateId == 0 || this.player.stateId == 3 || this.player.stateId == 6 || this.player.stateId == 1)
                            && (this.stateCounters[1] == 1 || this.stateCounters[1] == 4)) {
                        int rect0x = this.player.offsetX - 1 + this.player.offsetX;
                        int rect0y = this.player.offsetY - 1 + this.player.offsetY;
                        int rect1x = this.sprites[86].baseX + (this.sprites[86].screenX + 0);
                        int rect1y = this.sprites[86].baseY + (this.sprites[86].screenY + 0);
                        int rect1w = this.sprites[86].offsetX;
                        int rect1h = this.sprites[86].offsetY;
                        if (GameUtil.rectsOverlap(rect0x, rect0y, 2, 2, rect1x, rect1y, rect1w, rect1h) && this.player.animStep == this.player.animLength - 2) {
                            this.stateCounters[1] = 3;
                        }
                    }
                    break;
                }
                if (this.stateCounters[0] >= 1000)
                    break;
                this.stateCounters[0]++;
                break;
            }
        }
    }

    /**
     * Key presses are forwarded to KeyState. In state 20 any key also ends a pointer drag.
     */
    public final void onKey(final int n) {
        KeyState.getInstance(0).pressKey(n);
        if (this.gameState == 20) {
            this.dragActive = false;
        }
    }

    protected final void onPointerPressed(final int n, final int n2) {
        // 调试模式下点击左下角区域即关闭
        if (active) {
            System.out.println("aaaaaaaaaaaaaaaaaaaaa");
            // The bounds are strict, so only taps with x from 1 to 49 and y from 321 to 359 clear
            // uiReady.
            if (n > 0 && n < 50 && n2 > 320 && n2 < 360) {
                System.out.println("bbbbbbbbbb");
                active = false;
            }
        }
        // Taps are ignored entirely in each of the states listed here.
        if (this.gameState != 34 && this.gameState != 13 && this.gameState != 17 && this.gameState != 43 && this.gameState != 45 && this.gameState != 47 && this.gameState != 49 && this.gameState != 51 && this.gameState != 53 && this.gameState != 55 && this.gameState != 59 && this.gameState != 61 && this.gameState != 63 && this.gameState != 66 && this.gameState != 68 && this.gameState != 69 && this.gameState != 71 && this.gameState != 73 && this.gameState != 75 && this.gameState != 19 && this.gameState != 77 && this.gameState != 22 && this.gameState != 24 && this.gameState != 26 && this.gameState != 28 && this.gameState != 33) {
            // codeIds is reset to -1 on every tap, and each state then marks with 1 only the
            // entries it enables.
            GameUtil.fillArray(codeIds, -1);
            if (active) {
                codeIds[0] = 1;
                codeIds[1] = 1;
            } else {
                switch (this.gameState) {
                    case 8: {
                        codeIds[0] = 1;
                        codeIds[1] = 1;
                        break;
                    }
                    case 18: {
                        codeIds[7] = 1;
                        break;
                    }
                    case 20: {
                        if (subState == 5 || subState == 6) {
                            codeIds[0] = 1;
                            codeIds[1] = 1;
                            break;
                        }
                        if (this.hitTest(n, n2, this.codeTable[6]) != -1) {
                            this.dragActive = true;
                            // The touch position and the player-proximity check both shift x by
                            // 80, so the two must keep the same offset.
                            this.touchX = n - 80;
                            this.touchY = n2;
                        }
                        final int offsetX = this.player.offsetX;
                        final int offsetY = this.player.offsetY;
                        if (this.player.stateId == 1 && this.pageIndex == 1) {
                            codeIds[6] = 1;
                            break;
                        }
                        // A tap counts as on the player when it lies within 14 pixels on each
                        // axis, because the bounds are exclusive at 15.
                        if (n - 80 - offsetX > -15 && n - 80 - offsetX < 15 && n2 - offsetY > -15 && n2 - offsetY < 15) {
                            codeIds[6] = 1;
                            break;
                        }
                        break;
                    }
                    case 67: {
                        codeIds[6] = 1;
                        break;
                    }
                    case 70: {
                        // Key 0 sits in the middle column of a fourth row, below the 3x3 grid.
                        if (GameUtil.rectsOverlap(n, n2, 1, 1, hitX + hitStepX, hitY + hitStepY * 3, hitW, hitH)) {
                            KeyState.getInstance(0).pressKey(this.soundIds[0]);
                        }
                        for (int i = 1; i <= 9; ++i) {
                            // Keys 1 to 9 form a 3x3 grid in rows of three. For example, key 7
                            // maps to column 0, row 2 (6 % 3 and 6 / 3).
                            if (GameUtil.rectsOverlap(n, n2, 1, 1, hitX + hitStepX * ((i - 1) % 3), hitY + hitStepY * ((i - 1) / 3), hitW, hitH)) {
                                KeyState.getInstance(0).pressKey(this.soundIds[i]);
                            }
                        }
                        break;
                    }
                    case 14: {
                        System.out.println(new StringBuffer("ui_length").append(this.pageIndex).toString());
                        // In state 14, entries 0, 1 and 5 are enabled only on pages 0 and 1, while
                        // entries 3 and 4 are always enabled.
                        if (this.pageIndex <= 1) {
                            codeIds[0] = 1;
                            codeIds[1] = 1;
                        }
                        codeIds[3] = 1;
                        codeIds[4] = 1;
                        if (this.pageIndex <= 1) {
                            codeIds[5] = 1;
                            break;
                        }
                        break;
                    }
                    case 64: {
                        // Entry 2 is enabled only when unlockFlags[0] is positive.
                        if (this.slotUnlocks[0] > 0) {
                            codeIds[2] = 1;
                            break;
                        }
                        break;
                    }
                }
            }
            // Whatever lookupTypeAt returns is used as an index into soundIds, so it must stay
            // within that array's bounds.
            KeyState.getInstance(0).pressKey(this.soundIds[this.lookupTypeAt(n, n2)]);
            // Form and element taps are skipped on page 1 of state 14.
            if (this.gameState != 14 || this.pageIndex != 1) {
                final int[] findTouchedElement = this.findTouchedElement(n, n2);
                if (findTouchedElement != null) {
                    // Element [0] gives the kind of thing touched, [1] its index, and [2] which
                    // form (-1 for the page form, 0 for form0, 1 for form1) or a slot.
                    if (findTouchedElement[0] == 0) {
                        if (findTouchedElement[2] == -1) {
                            // Forms are indexed by pageIndex - 1, so pageIndex must be at least 1
                            // here. Tapping the item that is already selected presses soundIds[5]
                            // instead of selecting it again.
                            if (findTouchedElement[1] == this.forms[this.pageIndex - 1].selectedIndex) {
                                KeyState.getInstance(0).pressKey(this.soundIds[5]);
                            } else {
                                // The selected index is stored as a byte, so element indices must
                                // fit between -128 and 127.
                                this.forms[this.pageIndex - 1].selectedIndex = (byte)findTouchedElement[1];
                                this.applyUidPage(this.currentPages[this.pageIndex - 1]);
                            }
                        } else if (findTouchedElement[2] == 0) {
                            if (findTouchedElement[1] == this.forms[this.pageIndex - 1].getChild("form0").selectedIndex) {
                                KeyState.getInstance(0).pressKey(this.soundIds[5]);
                            } else {
                                final int[] dialogFlags = this.dialogFlags;
                                final int n3 = 0;
                                // dialogFlags[0] accumulates the change in form0's selection. For
                                // example, moving from item 2 to item 5 adds 3, and moving back
                                // subtracts it.
                                dialogFlags[n3] += findTouchedElement[1] - this.forms[this.pageIndex - 1].getChild("form0").selectedIndex;
                                this.forms[this.pageIndex - 1].getChild("form0").selectedIndex = (byte)findTouchedElement[1];
                                this.applyUidPage(this.currentPages[this.pageIndex - 1]);
                            }
                        } else if (findTouchedElement[2] == 1) {
                            if (findTouchedElement[1] == this.forms[this.pageIndex - 1].getChild("form1").selectedIndex) {
                                KeyState.getInstance(0).pressKey(this.soundIds[5]);
                            } else {
                                final int[] dialogFlags2 = this.dialogFlags;
                                final int n4 = 1;
                                // dialogFlags[1] tracks changes to form1's selection in the same
                                // way.
                                dialogFlags2[n4] += findTouchedElement[1] - this.forms[this.pageIndex - 1].getChild("form1").selectedIndex;
                                this.forms[this.pageIndex - 1].getChild("form1").selectedIndex = (byte)findTouchedElement[1];
                                this.applyUidPage(this.currentPages[this.pageIndex - 1]);
                            }
                        }
                    } else if (findTouchedElement[0] == 1) {
                        // Kind 1 also records element [2] as the equipped slot before pressing the
                        // matching key.
                        this.equippedSlot = findTouchedElement[2];
                        KeyState.getInstance(0).pressKey(this.soundIds[findTouchedElement[1]]);
                    } else if (findTouchedElement[0] == 2) {
                        KeyState.getInstance(0).pressKey(this.soundIds[findTouchedElement[1]]);
                    } else if (findTouchedElement[0] == 3) {
                        KeyState.getInstance(0).pressKey(this.soundIds[findTouchedElement[1]]);
                    }
                }
            }
        }
    }

	/**
	 * Handles every command string sent by the UI forms. Most commands switch to a numbered mode or
	 * set pageIndex, which is 1-based: forms[pageIndex-1] is the page being shown.
	 */

	@Override
	public final void handleCommand(final String command) {
		if (command.equals("开始游戏")) {
            this.pageIndex = 2;
            this.forms[this.pageIndex - 1].getChild("label20").setText("确认开始新游戏？");
            this.forms[this.pageIndex - 1].getChild("label21").setText("清除原有存档");
            // missionData[24] == -1 is read as "no save exists", so the overwrite warning is
            // blanked.
            if (this.missionData[24] == -1) {
                this.forms[this.pageIndex - 1].getChild("label20").setText("确认开始新游戏？");
                this.forms[this.pageIndex - 1].getChild("label21").setText("");
            }
        } else if (command.equals("继续游戏")) {
            // Both keys are constants, so every save uses the same two records whatever saveSlot
            // holds.
            playerSaveKey = "playerQcs40";
            missionSaveKey = "missionQcs40";
            this.loadSettings();
            this.loadRxData();
            // Same no-save test as for a new game, applied after the data is loaded from the fixed
            // save keys.
            if (this.missionData[24] == -1) {
                this.pageIndex = 2;
                this.forms[this.pageIndex - 1].getChild("label20").setText("无存档。");
                this.forms[this.pageIndex - 1].getChild("label21").setText("开始新游戏？");
            } else {
            	this.setMode(17);
            }
        } else if (command.equals("设置")) {
        	dialogChoice = 0;
            // Snapshot the volume so that cancelling the settings can restore it.
            this.savedVolume = this.maxLevel;
            this.setMode(45);
        } else if (command.equals("游戏设置z")) {
        	dialogChoice = 1;
            this.setMode(45);
        } else if (command.equals("音乐开关1")) {
            this.maxLevel = 5;
            // dialogChoice 0 means the settings came from the main menu (mode 13), and 1 means
            // they came from the game menu (mode 51).
            if (dialogChoice == 0) {
            	this.setMode(13);
            } else {
            	this.setMode(51);
            }
        } else if (command.equals("音乐开关2")) {
            this.maxLevel = 0;
            if (dialogChoice == 0) {
            	this.setMode(13);
            } else {
            	this.setMode(51);
            }
        } else if (command.equals("音乐设置RSOFT")) {
            // Cancel restores the saved volume and clears labelPositions.
            this.maxLevel = this.savedVolume;
            GameUtil.fillArray2D(this.labelPositions, 0);
            if (dialogChoice == 0) {
            	this.setMode(13);
            } else {
            	this.setMode(51);
            }
        } else if (command.equals("音乐设置LSOFT")) {
            if (dialogChoice == 0) {
            	this.setMode(13);
            } else {
            	this.setMode(51);
            }
        } else if (command.equals("帮助")) {
            this.setMode(47);
        } else if (command.equals("关于")) {
            this.setMode(49);
        } else if (command.equals("关于设置LSOFT")) {
            // returnFromHelp is consumed here, so the next visit to this screen returns to the
            // main menu.
            if (this.returnFromHelp == 1) {
                this.returnFromHelp = 0;
                this.setMode(51);
            } else {
            	this.setMode(13);
            }
        } else if (command.equals("关于设置RSOFT")) {
            if (this.returnFromHelp == 1) {
                this.returnFromHelp = 0;
                this.setMode(51);
            } else {
            	this.setMode(13);
            }
        } else if (command.equals("退出游戏")) {
        	mainGame.stopped = true;
        } else if (command.equals("更多游戏")) {
			 // Any failure to open the link is ignored, and the game stops either way.
			 try {
				mainGame.midlet.openUrl("http://games.example");
			} catch (Exception e) {
			}
			 mainGame.stopped = true;
        } else if (command.equals("暂停RSOFT") || command.equals("回到游戏z") || command.equals("短信商店RSOFT")) {
        	this.setMode(20);
	     	KeyState.getInstance(0).setLayer(2);
	        System.gc();
	        // Stage 5 is turned into stage 6 before the pages are chosen, so both resume with the
	        // map layout rather than the battle layout.
	        if (this.subState == 5 || this.subState == 6) {
	            this.subState = 6;
	        }
	        if (this.subState == 6) {
	            this.pushPages(new String[] { "/uidata/fangxiang.uid", "/uidata/xuanguan0.uid", "/uidata/querentanchu.uid" }, new int[][] { 
	            		{ 0, -1 }, { 2, -1 }, { 2, -1 }
	                });
	            this.initLabelLayout();
	            this.dialogPhase = 0;
	            this.pageIndex = 2;
	        } else {
	        	this.pushPages(new String[] { "/uidata/zhandou.uid", "/uidata/querentanchu1.uid" }, new int[][] { 
	            		{ 0, -1 }, { 2, -1 }
	                });
	        }
        } else if (command.equals("游戏帮助z")) {
        	this.setMode(47);
        } else if (command.equals("暂停LSOFT")) {
	        // The option is the number of the game-menu label tapped, which onPointerPressed keeps.
	        if (this.equippedSlot > 0) {
	            switch (this.equippedSlot) {
	                // Pause option 3 resumes exactly like the resume commands above.
	                case 3: {
	                	this.setMode(20);
				     	KeyState.getInstance(0).setLayer(2);
				        System.gc();
				        if (this.subState == 5 || this.subState == 6) {
				            this.subState = 6;
				        }
				        if (this.subState == 6) {
				            this.pushPages(new String[] { "/uidata/fangxiang.uid", "/uidata/xuanguan0.uid", "/uidata/querentanchu.uid" }, new int[][] { 
				            		{ 0, -1 }, { 2, -1 }, { 2, -1 }
				                });
				            this.initLabelLayout();
				            this.dialogPhase = 0;
				            this.pageIndex = 2;
				        } else {
				        	this.pushPages(new String[] { "/uidata/zhandou.uid", "/uidata/querentanchu1.uid" }, new int[][] { 
				            		{ 0, -1 }, { 2, -1 }
				                });
				        }
	                    break;
	                }
	                case 4: {
	                    // In the tutorial, leaving only asks for confirmation. Nothing is saved
	                    // and the mode does not change.
	                    if (this.hardMode) {
	                        this.pageIndex = 2;
	                        this.forms[this.pageIndex - 1].getChild("label20").setText("是否返回主菜单？");
	                        this.forms[this.pageIndex - 1].getChild("label21").setText("");
	                        return;
	                    }
	                    // Outside stage 1, leaving to the map marks the current stage cleared and
	                    // writes both save records first.
	                    if (this.subState != 1) {
	                        this.visitFlags[this.buttonState[2]] = 1;
	                        // missionData holds 25 entries per map, addressed as map * 25 + stage.
	                        // Map 2, stage 3 is entry 53. The same index is used wherever a stage
	                        // is marked cleared.
	                        this.missionData[this.buttonState[1] * 25 + this.buttonState[2]] = 1;
	                        this.saveFileFull();
	                        this.saveRxData();
	                    }
	                    this.setMode(17);
	                    return;
	                }
	                case 5:
	                	dialogChoice = 1;
	                    this.savedVolume = this.maxLevel;
	                    this.setMode(45);
	                    return;
	                case 6:
	                    this.returnFromHelp = 1;
	                    this.setMode(47);
	                    return;
	                default: {
	                    return;
	                }
	            }
	        }
        } else if (command.equals("短信商店0")) {
            this.smsType = 1;
            this.smsCategory = 4;
            this.setMode(77);
        } else if (command.equals("短信商店1")) {
            // The tens digit of stats[14] is the number of bought slots, capped at 4.
            if (this.stats[14] / 10 >= 4) {
            	//插槽数量到上限！
                this.pageIndex = 2;
                this.forms[this.pageIndex - 1].getChild("textbox0").setText("你插槽购买个数已达上限！");
            } else {
                this.smsType = 2;
                this.smsCategory = 4;
                this.setMode(77);
            }
        } else if (command.equals("短信弹出LSOFT")) {
            // smsState is reset before the payment is sent. The popup switches to a "sending"
            // state with its text and icon cleared.
            this.smsStep = 0;
            this.overlay.sendPayment(this.smsType);
            this.pageIndex = 2;
            this.forms[this.pageIndex - 1].getChild("label15").setText("发送中");
            this.forms[this.pageIndex - 1].getChild("label11").setText(" ");
            this.forms[this.pageIndex - 1].getChild("label13").setNormalImage((com.a.a.d.Image) null);
        } else if (command.equals("短信弹出RSOFT")) {
            // smsCategory records where the payment flow started, and cancelling returns to that
            // mode. Category 0 also releases resources on the way back to the main menu.
            switch (this.smsCategory) {
                case 0: {
                	this.releaseResources();
                	this.setMode(13);
                    break;
                }
                case 6:
                case 1:
                case 2: {
                	this.setMode(63);
                    break;
                }
                case 3: {
                	this.setMode(51);
                    break;
                }
                case 4: {
                	this.setMode(55);
                    break;
                }
                case 5: {
                    this.timers[0] = 0;
                    this.setMode(59);
                    break;
                }
            }
            KeyState.getInstance(0).setLayer(2);
            // smsType -1 means no payment is pending. The confirm popup at 576 tests for it.
            this.smsType = -1;
        } else if (command.equals("发送LSOFT")) {
            // Only states 3 and 4 react to this key: 4 reopens the payment screen, and 3 returns
            // to the origin mode. Other states ignore the press.
            switch (this.smsStep) {
                case 4: {
                	this.setMode(77);
                    return;
                }
                case 3: {
                    switch (this.smsCategory) {
                    case 0: {
                    	this.setMode(66);
                        break;
                    }
                    case 6:
                    case 1:
                    case 2: {
                    	this.setMode(63);
                        break;
                    }
                    case 3: {
                    	this.setMode(51);
                        break;
                    }
                    case 4: {
                    	this.setMode(55);
                        break;
                    }
                    case 5: {
                        this.timers[0] = 0;
                        this.setMode(59);
                        break;
                    }
                }
                this.smsType = -1;
                KeyState.getInstance(0).setLayer(2);
                    return;
                }
            }
        } else if (command.equals("发送RSOFT")) {
            switch (this.smsStep) {
                case 4: {
                	this.setMode(77);
                    return;
                }
                case 3: {
                    switch (this.smsCategory) {
                    case 0: {
                    	this.setMode(66);
                        break;
                    }
                    case 6:
                    case 1:
                    case 2: {
                    	this.setMode(63);
                        break;
                    }
                    case 3: {
                    	this.setMode(51);
                        break;
                    }
                    case 4: {
                    	this.setMode(55);
                        break;
                    }
                    case 5: {
                        this.timers[0] = 0;
                        this.setMode(59);
                        break;
                    }
                }
                this.smsType = -1;
                KeyState.getInstance(0).setLayer(2);
                    return;
                }
            }
        } else if (command.equals("回大地图z")) {
            if (this.subState != 1) {
                this.visitFlags[this.buttonState[2]] = 1;
                this.missionData[this.buttonState[1] * 25 + this.buttonState[2]] = 1;
                this.saveFileFull();
                this.saveRxData();
            }
            this.setMode(17);
        } else if (command.equals("确认弹出2LSOFT")) {
            // Event 9 grants one of item 8, marks the stage cleared, saves, and moves straight
            // into battle mode.
            if (this.eventId == 9) {
                this.stats[8]++;
                this.upgradeLevels[8]++;
                this.visitFlags[this.buttonState[2]] = 1;
                this.missionData[this.buttonState[1] * 25 + this.buttonState[2]] = 1;
                this.saveFileFull();
                this.saveRxData();
                ++this.eventId;
                this.animated = false;
                this.renderer.setCommand(15);
                this.setMode(19);
            } else if (this.eventId == 10 || this.eventId == 12 || this.eventId == 15 || this.eventId == 22 || this.eventId == 31 || this.eventId == 37) {
                ++this.eventId;
                this.loadDialogPage(0);
                this.pageIndex = 1;
            } else {
                ++this.eventId;
                this.setMode(66);
                this.pageIndex = 1;
            }
        } else if (command.equals("装备LSOFT")) {
			// main weapons per family, and attachments per family
			final int[] stageSlots = { 0, 0, 0 };
			final int[] isCardSlots = { 0, 0, 0 };
			// num counts main weapons only (values 0, 5, 10). At least one is required to start.
			int num = 0;
			int i = 0;
			while (i < sortIds.length) {
				if (sortIds[i] == 0 || sortIds[i] == 5 || sortIds[i] == 10) {
					++num;
				}
				switch (sortIds[i]) {
				case 0: {
					++stageSlots[0];
					break;
				}
				case 5: {
					++stageSlots[1];
					break;
				}
				case 10: {
					++stageSlots[2];
					break;
				}
				case 1:
				case 2: {
					++isCardSlots[0];
					break;
				}
				case 6:
				case 7: {
					++isCardSlots[1];
					break;
				}
				case 11:
				case 12: {
					++isCardSlots[2];
					break;
				}
				}
				++i;
			}
			if (this.counters2[0] == 11) {
				this.pageIndex = 2;
				this.forms[this.pageIndex - 1].getChild("textbox0").setText("请选择【武器库】中的手枪以及火力配件，点对应图标进行装备。");
			} else if (this.counters2[0] == 21 && (this.sortIds[0] != 0 || (this.sortIds[1] != 8 && this.sortIds[2] != 8 && this.sortIds[3] != 8 && this.sortIds[4] != 8 && this.sortIds[5] != 8 && this.sortIds[6] != 8))) {
				this.pageIndex = 2;
				this.forms[this.pageIndex - 1].getChild("textbox0").setText("请至少携带手枪和盾牌进行战斗。");
			}
			// This check runs after the one above and writes the same textbox, so for step 11 its
			// text is the one shown.
			if (this.counters2[0] == 11) {
				this.pageIndex = 2;
				this.forms[this.pageIndex - 1].getChild("textbox0").setText("请选择【武器库】中的手枪以及对应的两个配件，点对应图标进行装备。");
			} else if (this.counters2[0] == 21 && (this.sortIds[0] != 0 || (this.sortIds[1] != 8 && this.sortIds[2] != 8))) {
				this.pageIndex = 2;
				this.forms[this.pageIndex - 1].getChild("textbox0").setText("请至少携带手枪和盾牌进行战斗。");
			} else if (num > 0) {
				this.pageIndex = 3;
				// An attachment is counted even without its family's main weapon. That combination
				// gets the "cannot combine" warning, but the player may still continue.
				if ((stageSlots[0] == 0 && isCardSlots[0] > 0) || (stageSlots[1] == 0 && isCardSlots[1] > 0) || (stageSlots[2] == 0 && isCardSlots[2] > 0)) {
					this.forms[this.pageIndex - 1].getChild("label20").setText("您装备了无法组合的");
					this.forms[this.pageIndex - 1].getChild("label21").setText("配件，是否继续？");
				} else if ((stageSlots[0] > 0 && this.upgradeLevels[1] < 2 && this.stageStates[14] > 2) || (stageSlots[0] > 0 && this.upgradeLevels[1] < 4 && this.stageStates[14] > 7) || (stageSlots[1] > 0 && this.upgradeLevels[6] < 2 && this.stageStates[14] > 6) || (stageSlots[0] > 0 && this.upgradeLevels[1] < 4 && this.stageStates[14] > 8)) {
					this.forms[this.pageIndex - 1].getChild("label20").setText("您的武器等级过低，建议");
					this.forms[this.pageIndex - 1].getChild("label21").setText("您强化，是否继续？");
				} else {
					this.forms[this.pageIndex - 1].getChild("label20").setText("是否开始游戏？");
					this.forms[this.pageIndex - 1].getChild("label21").setText("");
				}
			} else {
				this.pageIndex = 2;
				this.forms[this.pageIndex - 1].getChild("textbox0").setText("装备栏里必须有一把主武器。");
			}
		} else if (command.equals("装备RSOFT")) {
            // Cancelling is ignored while a level start is waiting for confirmation.
            if (!this.confirmPending) {
                this.setMode(17);
            }
        } else if (command.equals("是否弹出LSOFT")) {
            // On screens 18 and 52 this popup only returns to the main menu.
            if (gameState != 18 && gameState != 52) {
				if (this.confirmPending) {
					this.confirmPending = false;
					this.startLevel();
				} else if (gameState == 60 && this.smsCategory == 5 && this.slotUnlocks[0] > 0) {
					this.smsType = 2;
					this.setMode(77);
				} else if (gameState == 72 || (gameState == 20 && this.subState == 5)) {
					this.setMode(17);
					// levelProgress[14] tops out at 13, and it advances only when the next
					// progress entry is not already 1.
					if (this.stageStates[14] != 13 && this.stageStates[this.stageStates[14] + 1] != 1) {
						++this.stageStates[14];
					}
				} else if (gameState == 14) {
					// saveSlot is recorded here but the keys below stay fixed.
					this.saveSlot = this.forms[this.pageIndex - 1].selectedIndex;
					playerSaveKey = "playerQcs40";
					missionSaveKey = "missionQcs40";
					this.resetState2();
					// Each record is written with the last argument true only when openDatabase
					// returned false for that key.
					if (GameUtil.openDatabase(playerSaveKey)) {
						GameUtil.saveDatabase(playerSaveKey, this.saveBuffer, false);
					} else {
						GameUtil.saveDatabase(playerSaveKey, this.saveBuffer, true);
					}
					if (GameUtil.openDatabase(missionSaveKey)) {
						GameUtil.saveDatabase(missionSaveKey, this.missionData, false);
					} else {
						GameUtil.saveDatabase(missionSaveKey, this.missionData, true);
					}
					// Reload settings from the records just written, then persist the full state
					// before entering mode 75.
					this.loadSettings();
					this.saveFileFull();
					this.saveRxData();
					collectGarbage();
					this.timers[0] = 0;
					this.timers[1] = 0;
					this.lastTickMillis = System.currentTimeMillis();
					this.cellCount = this.cellTable.length;
					this.initSlots();
					this.missionIndex = 0;
					this.setMode(75);
				} else {
					this.battleTimer = 0;
					this.battleRound = 0;
					this.battleHits = 0;
					this.battleMisses = 0;
					// Copy the chosen map's cleared flags into stageCleared. buttonState[2] ends
					// up at the last stage whose itemTable column 2 is 0. The counter is a byte,
					// so stageCleared must stay at 127 entries or fewer.
					for (byte slotIndex = 0; slotIndex < this.visitFlags.length; ++slotIndex) {
						this.visitFlags[slotIndex] = this.missionData[this.buttonState[1] * 25 + slotIndex];
						if (this.stageTable[this.buttonState[1] * 25 + slotIndex][2] == 0) {
							this.buttonState[2] = slotIndex;
						}
					}
					// Maps 5 and 6 play a story event (17 or 24) before their current stage is
					// fought, until that stage is cleared.
					if (this.buttonState[1] == 5 && this.visitFlags[this.buttonState[2]] != 1) {
						this.eventId = 17;
						this.setMode(66);
					} else if (this.buttonState[1] == 6 && this.visitFlags[this.buttonState[2]] != 1) {
						this.eventId = 24;
						this.setMode(66);
					} else {
						// Stage row layout: column 3 indexes itemDefs, columns 7 to 10 are the
						// four enable flags, and column 11 is maxHp.
						final int[] dataRow = new int[this.stageTable[this.buttonState[1] * 25 + this.buttonState[2]].length];
						for (int k = 0; k < dataRow.length; ++k) {
							dataRow[k] = this.stageTable[this.buttonState[1] * 25 + this.buttonState[2]][k];
						}
						this.enabledFlags[0] = dataRow[7];
						this.enabledFlags[1] = dataRow[8];
						this.enabledFlags[2] = dataRow[9];
						this.enabledFlags[3] = dataRow[10];
						this.maxHp = this.stageTable[this.buttonState[1] * 25 + this.buttonState[2]][11];
						this.stateId = this.itemDefs[dataRow[3]].offsetY;
						this.phaseType = this.itemDefs[dataRow[3]].flags;
						this.partSlot = this.itemDefs[dataRow[3]].anchorX;
						this.partFlag = (byte) (this.itemDefs[dataRow[3]].anchorX == 1 ? 1 : 0);
						this.stageId = this.itemDefs[dataRow[3]].anchorY;
						this.partIndex = (byte) this.itemDefs[dataRow[3]].offsetX;
						// tier splits stageTable into ranges: index below a quarter of its length
						// gives 0, below half gives 1, otherwise 2. With a length of 40, indices 0
						// to 9 give 0, 10 to 19 give 1, and 20 or more give 2.
						if (this.itemDefs[dataRow[3]].offsetX < this.stageTiles.length / 4) {
							this.tier = 0;
						} else if (this.itemDefs[dataRow[3]].offsetX < this.stageTiles.length / 2) {
							this.tier = 1;
						} else {
							this.tier = 2;
						}
						this.renderer.setCommand(15);
						this.lastRoll = 0;
						this.reset();
						this.setMode(19);
					}
				}
			} else {
				this.setMode(13);
			}
        } else if (command.equals("是否弹出RSOFT")) {
            if (gameState == 60 && this.smsCategory == 5) {
                this.pageIndex = 1;
                this.smsCategory = 0;
            } else if (gameState == 72) {
                // Same stage setup as the left-soft path, entered from screen 72 without the
                // story-event check.
                final int[] enables = new int[this.stageTable[this.buttonState[1] * 25 + this.buttonState[2]].length];
                for (int j = 0; j < enables.length; ++j) {
                    enables[j] = this.stageTable[this.buttonState[1] * 25 + this.buttonState[2]][j];
                }
                this.enabledFlags[0] = enables[7];
                this.enabledFlags[1] = enables[8];
                this.enabledFlags[2] = enables[9];
                this.enabledFlags[3] = enables[10];
                this.maxHp = this.stageTable[this.buttonState[1] * 25 + this.buttonState[2]][11];
                this.stateId = this.itemDefs[enables[3]].offsetY;
                this.phaseType = this.itemDefs[enables[3]].flags;
                this.partSlot = this.itemDefs[enables[3]].anchorX;
                this.partFlag = (byte) (this.itemDefs[enables[3]].anchorX == 1 ? 1 : 0);
                this.stageId = this.itemDefs[enables[3]].anchorY;
                this.partIndex = (byte) this.itemDefs[enables[3]].offsetX;
                if (this.itemDefs[enables[3]].offsetX < this.stageTiles.length / 4) {
                    this.tier = 0;
                } else if (this.itemDefs[enables[3]].offsetX < this.stageTiles.length / 2) {
                    this.tier = 1;
                } else {
                    this.tier = 2;
                }
                this.renderer.setCommand(15);
                this.lastRoll = 0;
                this.reset();
                this.setMode(19);
            } else {
                if (gameState == 20 && this.subState == 5) {
                    // When leaving the confirm popup on stage 5, sprites 12 onward reset their
                    // action and set dirty only where the matching enabledFlags entry is 1.
                    for (int i = 0; i < this.enabledFlags.length; ++i) {
                        this.sprites[12 + i].setAction(i, 0);
                        if (this.enabledFlags[i] == 1) {
                            this.sprites[12 + i].dirty = true;
                        } else {
                            this.sprites[12 + i].dirty = false;
                        }
                    }
                }
                this.pageIndex = 1;
            }
        } else if (command.equals("确认弹出LSOFT")) {
            // Confirming goes to the payment screen only with a pending smsType, outside screen
            // 56, and while slotUnlocks[0] is positive.
            if (this.smsType != -1 && gameState != 56 && this.slotUnlocks[0] > 0) {
                this.setMode(77);
            } else {
                this.pageIndex = 1;
            }
        } else if (command.equals("确认弹出RSOFT")) {
            this.pageIndex = 1;
        } else if (command.equals("地图菜单LSOFT")) {
            this.buttonState[1] = this.forms[this.pageIndex - 1].selectedIndex;
			// Restart the fade before mode 59, which shows the map chosen from the menu.
			mainGame.fadeStep = 0;
            this.timers[0] = 0;
            this.setMode(59);
        } else if (command.equals("地图菜单RSOFT")) {
            this.pageIndex = 2;
            this.forms[this.pageIndex - 1].getChild("label20").setText("是否返回主菜单？");
            this.forms[this.pageIndex - 1].getChild("label21").setText("");
        } else if (command.equals("统计LSOFT")) {
            this.setMode(17);
        } else if (command.equals("对话确认1LSOFT")) {
            // Text paging runs first, so a press only reaches the script step once the text is
            // used up. In event 0, while fadeStep is 1 to 9, paging is skipped and the press goes
            // straight to the script step.
            if ((this.eventId != 0 || mainGame.fadeStep <= 0 || mainGame.fadeStep >= 10) && this.forms[this.pageIndex - 1].getChild("textbox0").selectedIndex < this.forms[this.pageIndex - 1].getChild("textbox0").groupCount) {
                // On the first page of a text longer than the box, the index jumps to 2*rows-1.
                // Later presses add one page of rows. With 3 visible rows the index goes 0, 5, 8.
                // It is stored as a byte, so values above 127 wrap to negative.
                if (this.forms[this.pageIndex - 1].getChild("textbox0").selectedIndex == 0 && this.forms[this.pageIndex - 1].getChild("textbox0").groupCount > ((TextBox) this.forms[this.pageIndex - 1].getChild("textbox0")).getVisibleRows()) {
                    this.forms[this.pageIndex - 1].getChild("textbox0").selectedIndex = (byte) ((((TextBox) this.forms[this.pageIndex - 1].getChild("textbox0")).getVisibleRows() << 1) - 1);
                } else {
					final Widget child = this.forms[this.pageIndex - 1].getChild("textbox0");
					final byte selectedIndex = child.selectedIndex;
					child.selectedIndex = (byte) (((TextBox) this.forms[this.pageIndex - 1].getChild("textbox0")).getVisibleRows() + selectedIndex);
                }
                // Stay on this text while the new index is still inside it. Once it passes
                // groupCount, the press falls through to the script step below.
                if (this.forms[this.pageIndex - 1].getChild("textbox0").selectedIndex < this.forms[this.pageIndex - 1].getChild("textbox0").groupCount) {
                    return;
                }
            }
            // Each dialogueScript row holds pairs: entry 2*(dialogIndex2+1) is the tag and the next
            // entry is its argument. With dialogIndex2 2, entries 6 and 7 are read. Recognised tags
            // are "spe", "item" and "end"; anything else just advances to the next line.
            if (this.dialogueScript[this.eventId][this.dialogIndex2 + 1 << 1].equals("spe")) {
                switch (this.eventId) {
                    case 2:
                    case 3:
                    case 4:
                    case 17:
                    case 24: {
                        // Two-press pattern: the first press (dialogMode -1) loads the portrait
                        // named by the argument and restarts the fade. Later presses do nothing
                        // until fadeStep reaches 50.
                        if (this.mode == -1) {
                            this.extraPortraits[0] = createImage(new StringBuffer("/npcpic/").append(this.dialogueScript[this.eventId][(this.dialogIndex2 + 1 << 1) + 1]).append(".png").toString());
                            this.mode = 4;
                            mainGame.fadeStep = 0;
                            this.npcTimers[1] = 0;
                            break;
                        }
                        if (mainGame.fadeStep >= 50) {
                            ++this.eventId;
                            this.setMode(66);
                            break;
                        }
                        break;
                    }
                    case 51: {
                        if (this.mode == -1) {
                            this.extraPortraits[0] = createImage(new StringBuffer("/npcpic/").append(this.dialogueScript[this.eventId][(this.dialogIndex2 + 1 << 1) + 1]).append(".png").toString());
                            this.mode = 1;
                            mainGame.fadeStep = 0;
                            this.npcTimers[1] = 0;
                            this.battleOver = true;
                            this.timers[6] = 0;
                            this.timers[16] = 1;
                            break;
                        }
                        if (mainGame.fadeStep >= 50) {
                            this.eventId = 12;
                            this.saveFileFull();
                            this.saveRxData();
                            this.setMode(17);
                            break;
                        }
                        break;
                    }
                    case 43: {
                        if (this.mode == -1) {
                            this.extraPortraits[0] = createImage(new StringBuffer("/npcpic/").append(this.dialogueScript[this.eventId][(this.dialogIndex2 + 1 << 1) + 1]).append(".png").toString());
                            this.mode = 4;
                            mainGame.fadeStep = 0;
                            this.npcTimers[1] = 0;
                            break;
                        }
                        if (mainGame.fadeStep >= 50) {
                            this.setMode(71);
                            this.eventId = -1;
                            this.animated = false;
                            break;
                        }
                        break;
                    }
                    case 29: {
                        if (this.mode == -1) {
                            this.extraPortraits[0] = createImage(new StringBuffer("/npcpic/").append(this.dialogueScript[this.eventId][(this.dialogIndex2 + 1 << 1) + 1]).append(".png").toString());
                            this.mode = 1;
                            mainGame.fadeStep = 0;
                            this.npcTimers[1] = 0;
                            this.battleOver = true;
                            this.timers[6] = 0;
                            this.timers[16] = 10;
                            break;
                        }
                        // Event 29 steps dialogMode through 1, 2 and 3, restarting the fade each
                        // time. Only the press after mode 3 moves on to the next event.
                        if (mainGame.fadeStep >= 50) {
                            if (mainGame.fadeStep >= 35 || this.mode <= 1) {
                                if (this.mode == 1) {
                                    this.mode = 2;
                                    mainGame.fadeStep = 0;
                                    this.npcTimers[1] = 0;
                                    break;
                                }
                                if (this.mode == 2) {
                                    this.mode = 3;
                                    mainGame.fadeStep = 0;
                                    this.npcTimers[1] = 0;
                                    break;
                                }
                                ++this.eventId;
                                this.setMode(66);
                                break;
                            }
                            else {
                                break;
                            }
                        }
                        else {
                            break;
                        }
                    }
                    case 1:
                    case 26:
                    case 28: {
                        if (this.mode == -1) {
                            this.extraPortraits[0] = createImage(new StringBuffer("/npcpic/").append(this.dialogueScript[this.eventId][(this.dialogIndex2 + 1 << 1) + 1]).append(".png").toString());
                            this.mode = 1;
                            mainGame.fadeStep = 0;
                            this.npcTimers[1] = 0;
                            this.battleOver = true;
                            this.timers[6] = 0;
                            this.timers[16] = 10;
                            break;
                        }
                        if (mainGame.fadeStep >= 50) {
                            ++this.eventId;
                            this.setMode(66);
                            break;
                        }
                        break;
                    }
                    case 45: {
                        if (this.mode == -1) {
                            this.extraPortraits[0] = createImage(new StringBuffer("/npcpic/").append(this.dialogueScript[this.eventId][(this.dialogIndex2 + 1 << 1) + 1]).append(".png").toString());
                            this.mode = 4;
                            mainGame.fadeStep = 0;
                            this.npcTimers[1] = 0;
                            break;
                        }
                        if (mainGame.fadeStep >= 50) {
                            this.eventId = 8;
                            this.setMode(66);
                            break;
                        }
                        break;
                    }
                }
            } else if (this.dialogueScript[this.eventId][this.dialogIndex2 + 1 << 1].equals("item")) {
                this.pushPages(new String[] { "/uidata/querentanchu2.uid" }, new int[][] { 
                	{ 0, -1 }
                    });
                this.forms[this.pageIndex - 1].getChild("textbox0").setText(new StringBuffer("已获得 ").append(this.dialogueScript[this.eventId][(this.dialogIndex2 + 1 << 1) + 1]).append(",请在装备界面下装备").toString());
                switch (this.eventId) {
                    case 22: {
                        this.forms[this.pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/3.png"));
                        break;
                    }
                    case 31: {
                        this.forms[this.pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/9.png"));
                        break;
                    }
                    case 15: {
                        this.forms[this.pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/5.png"));
                        this.forms[this.pageIndex - 1].getChild("label15").setNormalImage(createImage("/item/6.png"));
                        this.forms[this.pageIndex - 1].getChild("label16").setNormalImage(createImage("/item/7.png"));
                        break;
                    }
                    case 37: {
                        this.forms[this.pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/13.png"));
                        break;
                    }
                    case 12: {
                        this.forms[this.pageIndex - 1].getChild("textbox0").setText("获得金钱2000。");
                        break;
                    }
                    case 9: {
                        this.forms[this.pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/8.png"));
                        break;
                    }
                    case 6: {
                        this.forms[this.pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/0.png"));
                        this.forms[this.pageIndex - 1].getChild("label15").setNormalImage(createImage("/item/1.png"));
                        this.forms[this.pageIndex - 1].getChild("label16").setNormalImage(createImage("/item/2.png"));
                        break;
                    }
                    case 10: {
                        this.forms[this.pageIndex - 1].getChild("label14").setNormalImage(createImage("/item/10.png"));
                        this.forms[this.pageIndex - 1].getChild("label15").setNormalImage(createImage("/item/11.png"));
                        this.forms[this.pageIndex - 1].getChild("label16").setNormalImage(createImage("/item/12.png"));
                        break;
                    }
                }
            } else if (this.dialogueScript[this.eventId][(this.dialogIndex2 + 1 << 1) + 1].equals("是，长官！")) {
                if (this.mode == -1) {
                    this.mode = 0;
                    mainGame.fadeStep = 0;
					final Widget child2 = this.forms[this.pageIndex - 1].getChild("textbox0");
					final byte selectedIndex = 0;
					child2.selectedIndex = selectedIndex;
                    ++this.dialogIndex2;
                } else if (mainGame.fadeStep < 10) {}
            } else if (this.dialogueScript[this.eventId][this.dialogIndex2 + 1 << 1].equals("end")) {
                switch (this.eventId) {
                    case 0: {
                        if (this.mode == -1) {
                            this.mode = 0;
                            mainGame.fadeStep = 0;
                            break;
                        }
                        if (mainGame.fadeStep >= 10) {
                            this.counters2[0] = 0;
                            this.counters2[1] = 0;
                            this.counters2[2] = 0;
                            this.hardMode = true;
                            this.storyFlags[0] = 0;
                            this.storyFlags[1] = 5;
                            this.storyFlags[2] = 0;
                            this.computeStats(0);
                            final int[] enables2 = { 0, 0, 0, 0, 0 };
							enables2[3] = 18;
							// The tutorial battle always uses item definition 18 and tier 0. maxHp
							// from the table is replaced by 10 a few lines below.
							this.maxHp=  this.stageTable[this.buttonState[1] * 25 + this.buttonState[2]][11];
							this.stateId = this.itemDefs[enables2[3]].offsetY;
							this.phaseType =  this.itemDefs[enables2[3]].flags;
							this.partSlot =this.itemDefs[enables2[3]].anchorX; 
							this.partFlag = (byte) (this.itemDefs[enables2[3]].anchorX == 1 ? 1 : 0);
							this.stageId = this.itemDefs[enables2[3]].anchorY;
							this.partIndex = (byte) this.itemDefs[enables2[3]].offsetX;
							this.tier = 0;
                            this.renderer.setCommand(15);
                            this.lastRoll = 0;
                            this.reset();
                            this.maxHp = 10;
                            this.setMode(19);
                            // The tutorial battle is followed by event 1.
                            this.eventId = 1;
                            break;
                        }
                        break;
                    }
                    case 27:
                    case 21: {
						++this.eventId;
                        this.loadStage(this.stageTable[this.buttonState[1] * 25 + this.buttonState[2]]);
                        this.initialized = false;
                        this.animated = false;
                        this.renderer.setCommand(15);
                        this.setMode(19);
                        this.lastRoll = 0;
                        this.reset();
                        break;
                    }
                    case 42: {
						++this.eventId;
                        this.difficulty = 2;
                        this.loadStage(this.stageTable[this.buttonState[1] * 25 + this.buttonState[2]]);
                        this.animated = false;
                        this.renderer.setCommand(15);
                        this.setMode(19);
                        this.lastRoll = 0;
                        this.reset();
                        break;
                    }
                    case 7: {
                        this.missionIndex = 1;
                        this.setMode(75);
                        break;
                    }
                    case 18: {
                        this.missionIndex = 2;
                        this.setMode(75);
                        break;
                    }
                    case 34: {
                        this.missionIndex = 3;
                        this.setMode(75);
                        break;
                    }
                    case 8: {
                        if (this.mode == -1) {
                            this.mode = 1;
                            mainGame.fadeStep = 0;
                            this.npcTimers[1] = 0;
                            this.battleOver = true;
                            this.timers[6] = 0;
                            this.timers[16] = 10;
                            break;
                        }
                        if (mainGame.fadeStep >= 20) {
                            ++this.eventId;
                            this.setMode(66);
                            break;
                        }
                        break;
                    }
                    case 5: {
						++this.eventId;
                        this.eventType = 2;
                        this.setMode(66);
                        break;
                    }
                    case 11: {
                        // Event 11 jumps to 49. Event 49 opens the payment screen with category 0,
                        // and event 50 loops back to 49.
                        this.eventId = 49;
                        this.animated = false;
                        this.setMode(71);
                        break;
                    }
                    case 13:
					case 16:
					case 23:
					case 30:
					case 32:
					case 33:
					case 38:
					case 39:
					case 40:
					case 41: {
						++this.eventId;
						this.animated = false;
						this.setMode(71);
						break;
					}
					case 35:
					case 36:
					case 46:
					case 48: {
						++this.eventId;
						this.animated = false;
						this.reset();
						this.renderer.setCommand(15);
						this.setMode(19);
						break;
					}
                    case 19:
					case 20: {
						++this.eventId;
						this.animated = false;
						this.reset();
						this.pushPages(new String[] { "/uidata/zhandou.uid", "/uidata/querentanchu1.uid" }, new int[][] { 
								{ 0, -1 }, { 2, -1 }
						});
						this.layoutLabels();
						break;
					}
                    case 25: {
						++this.eventId;
                        this.loadStage(this.stageTable[this.buttonState[1] * 25 + this.buttonState[2]]);
                        this.renderer.setCommand(15);
                        this.setMode(19);
                        this.lastRoll = 0;
                        this.reset();
                        break;
                    }
                    case 47: {
						// Event 47 marks the stage cleared and saves after setting up the battle.
						// The next dialog resumes at event 10.
						this.eventId = 10;
                        this.animated = false;
                        this.reset();
                        this.renderer.setCommand(15);
                        this.setMode(19);
                        this.visitFlags[this.buttonState[2]] = 1;
                        this.missionData[this.buttonState[1] * 25 + this.buttonState[2]] = 1;
                        this.saveFileFull();
                        this.saveRxData();
                        break;
                    }
                    case 14: {
						++this.eventId;
                        this.difficulty = 1;
                        this.loadStage(this.stageTable[this.buttonState[1] * 25 + this.buttonState[2]]);
                        this.animated = false;
                        this.renderer.setCommand(15);
                        this.setMode(19);
                        this.lastRoll = 0;
                        this.reset();
                        break;
                    }
                    case 49: {
						++this.eventId;
                        this.smsType = 0;
                        this.smsCategory = 0;
                        this.setMode(77);
                        break;
                    }
                    case 50: {
                        this.eventId = 49;
                        this.setMode(66);
                        break;
                    }
                }
            } else {
				this.dialogIndex2++;
				this.forms[this.pageIndex - 1].getChild("textbox0").selectedIndex = 0;
			}
        } else if (command.equals("商店购买LSOFT")) {
            if (this.dialogFlags[4] == 0) {
                switch (this.dialogFlags[0]) {
                    case 0: {
                        // The shop only offers this item while rations is below 999 (see the
                        // checks further down). The gain is clamped, and the full price is charged
                        // either way.
                        this.widthLimit += 8;
                        if (this.widthLimit >= 999) {
                            this.widthLimit = 999;
                        }
						this.gold -= this.priceTable[0][0];
                        break;
                    }
                    case 1: {
                        this.heightLimit += 30;
                        if (this.heightLimit >= 999) {
                            this.heightLimit = 999;
                        }
						this.gold -= this.priceTable[0][1];
                        break;
                    }
                    case 2: {
						this.stats[4]++;
						this.gold -= this.priceTable[0][2];
                        break;
                    }
                    case 3: {
						this.stats[14] += 10;
						// stats[14] keeps the purchased-slot count in its tens digit and an offset
						// in its ones digit. After the += 10 above, the unlocked index is tens + 2
						// + ones. Going from 0 to 10 opens slot 1 + 2 + 0 = 3 by setting it to -1,
						// the empty marker that the free-slot search looks for.
						this.sortIds[this.stats[14] / 10 + 2 + this.stats[14] % 10] = -1;
						this.gold -= this.priceTable[0][3];
                        break;
                    }
                }
            } else {
                // Upgrade options map to upgradeLevels and priceTable[1] indices in a fixed order
                // that is not sequential. blockedTurns counts the upgrades bought on this visit.
                switch (this.dialogFlags[1]) {
                    case 0: {
						this.upgradeLevels[8]++;
						this.gold -= this.priceTable[1][6];
						this.blockedTurns++;
						break;
                    }
                    case 1: {
						this.upgradeLevels[1]++;
						this.gold -= this.priceTable[1][0];
						this.blockedTurns++;
						break;
                    }
                    case 2: {
						this.upgradeLevels[2]++;
						this.gold -= this.priceTable[1][1];
						this.blockedTurns++;
						break;
                    }
                    case 3: {
						this.upgradeLevels[11]++;
						this.gold -= this.priceTable[1][4];
						this.blockedTurns++;
						break;
                    }
                    case 4: {
						this.upgradeLevels[12]++;
						this.gold -= this.priceTable[1][5];
						this.blockedTurns++;
						break;
                    }
                    case 5: {
						this.upgradeLevels[6]++;
						this.gold -= this.priceTable[1][2];
						this.blockedTurns++;
						break;
                    }
                    case 6: {
						this.upgradeLevels[7]++;
						this.gold -= this.priceTable[1][3];
						this.blockedTurns++;
						break;
                    }
                    case 7: {
						this.upgradeLevels[3]++;
						this.gold -= this.priceTable[1][7];
						this.blockedTurns++;
						break;
                    }
                    case 8: {
						this.upgradeLevels[9]++;
						this.gold -= this.priceTable[1][8];
						this.blockedTurns++;
						break;
                    }
                    case 9: {
						this.upgradeLevels[13]++;
						this.gold -= this.priceTable[1][9];
						this.blockedTurns++;
						break;
                    }
                }
            }
            this.pageIndex = 1;
            this.saveFileFull();
            // Tutorial step 18 advances its sub-step after a purchase.
            if (this.counters2[0] == 18) {
                this.counters2[1] = 5;
            }
        } else if (command.equals("商店购买RSOFT")) {
			this.pageIndex = 1;
		} else if (command.equals("商店强化RSOFT")) {
			// With no upgrades bought and a start pending, leaving returns to the map. Otherwise
			// the level starts. The forms are reloaded in both cases.
			if (this.blockedTurns <= 0 && this.confirmPending) {
				this.timers[0] = 0;
				this.setMode(59);
			} else {
				this.startLevel();
			}
			this.loadForms();
		} else if (command.substring(0, 2).equals("商店")) {
			// Shop outcomes: pageIndex 3 asks to confirm at purchasePrice. messageIndex 3 means the
			// cap is reached. messageIndex 4 means gold is short, with a payment offer prepared
			// (smsType 1).
			switch (this.dialogFlags[0]) {
			case 0: {
				if (this.widthLimit < 999 && this.gold >= this.priceTable[0][0]) {
					this.purchasePrice = this.priceTable[0][0];
					this.pageIndex = 3;
					break;
				}
				if (this.widthLimit >= 999) {
					this.pageIndex = 2;
					this.messageIndex = 3;
					break;
				}
				this.smsType = 1;
				this.smsCategory = 1;
				this.loadForms();
				this.pageIndex = 2;
				this.messageIndex = 4;
				break;
			}
			case 1: {
				if (this.heightLimit < 999 && this.gold >= this.priceTable[0][1]) {
					this.purchasePrice = this.priceTable[0][1];
					this.pageIndex = 3;
					break;
				}
				if (this.heightLimit >= 999) {
					this.pageIndex = 2;
					this.messageIndex = 3;
					break;
				}
				this.smsType = 1;
				this.smsCategory = 1;
				this.loadForms();
				this.pageIndex = 2;
				this.messageIndex = 4;
				break;
			}
			case 2: {
				if (this.stats[4] < 99 && this.gold >= this.priceTable[0][2]) {
					this.purchasePrice = this.priceTable[0][2];
					this.pageIndex = 3;
					break;
				}
				if (this.stats[4] >= 99) {
					this.pageIndex = 2;
					this.messageIndex = 3;
					break;
				}
				this.smsType = 1;
				this.smsCategory = 1;
				this.loadForms();
				this.pageIndex = 2;
				this.messageIndex = 4;
				break;
			}
			case 3: {
				// No slot unlock is available (slotUnlocks[0] is 0 or less), so show messageIndex
				// 17 instead of the purchase.
				if (this.slotUnlocks[0] <= 0) {
					this.pageIndex = 2;
					this.messageIndex = 17;
					break;
				}
				if (this.stats[14] / 10 < 4) {
					this.smsType = 2;
					this.smsCategory = 6;
					this.loadForms();
					this.setMode(77);
					break;
				}
				if (this.stats[14] / 10 >= 4) {
					this.pageIndex = 2;
					this.messageIndex = 3;
					break;
				}
				break;
			}
			case 4:
			case 5:
			case 6:
			case 7: {
				this.pageIndex = 2;
				this.messageIndex = 6;
				break;
			}
			}
			if (this.pageIndex == 3) {
				this.forms[this.pageIndex - 1].getChild("label13").setText(new StringBuffer("费用：").append(this.purchasePrice).toString());
			}
		} else if (command.substring(0, 2).equals("强化")) {
			// During tutorial step 18, only option 0 is allowed until counters2[1] drops to 0.
			if (this.counters2[0] != 18 || this.dialogFlags[1] == 0 || this.counters2[1] == 0) {
				switch (this.dialogFlags[1]) {
				case 0: {
					// Upgrade outcomes: pageIndex 3 confirms the price. messageIndex 5 means the
					// item is not owned, 7 means it is at its cap (4, 6 or 99 depending on the
					// item), and 4 means gold is short.
					if (this.upgradeLevels[8] < 4 && this.upgradeLevels[8] > 0 && this.gold >= this.priceTable[1][6]) {
						this.purchasePrice = this.priceTable[1][6];
						this.pageIndex = 3;
						break;
					}
					if (this.upgradeLevels[8] >= 4) {
						this.pageIndex = 2;
						this.messageIndex = 7;
						break;
					}
					if (this.upgradeLevels[8] == 0) {
						this.pageIndex = 2;
						this.messageIndex = 5;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.messageIndex = 4;
					break;
				}
				case 1: {
					if (this.upgradeLevels[1] > 0 && this.upgradeLevels[1] < 4 && this.gold >= this.priceTable[1][0]) {
						this.purchasePrice = this.priceTable[1][0];
						this.pageIndex = 3;
						break;
					}
					if (this.upgradeLevels[1] == 0) {
						this.pageIndex = 2;
						this.messageIndex = 5;
						break;
					}
					if (this.upgradeLevels[1] >= 4) {
						this.pageIndex = 2;
						this.messageIndex = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.messageIndex = 4;
					break;
				}
				case 2: {
					if (this.upgradeLevels[2] > 0 && this.upgradeLevels[2] < 4 && this.gold >= this.priceTable[1][1]) {
						this.purchasePrice = this.priceTable[1][1];
						this.pageIndex = 3;
						break;
					}
					if (this.upgradeLevels[2] == 0) {
						this.pageIndex = 2;
						this.messageIndex = 5;
						break;
					}
					if (this.upgradeLevels[2] >= 4) {
						this.pageIndex = 2;
						this.messageIndex = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.messageIndex = 4;
					break;
				}
				case 3: {
					if (this.upgradeLevels[11] > 0 && this.upgradeLevels[11] < 99 && this.gold >= this.priceTable[1][4]) {
						this.purchasePrice = this.priceTable[1][4];
						this.pageIndex = 3;
						break;
					}
					if (this.upgradeLevels[11] == 0) {
						this.pageIndex = 2;
						this.messageIndex = 5;
						break;
					}
					if (this.upgradeLevels[11] >= 99) {
						this.pageIndex = 2;
						this.messageIndex = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.messageIndex = 4;
					break;
				}
				case 4: {
					if (this.upgradeLevels[12] > 0 && this.upgradeLevels[12] < 6 && this.gold >= this.priceTable[1][5]) {
						this.purchasePrice = this.priceTable[1][5];
						this.pageIndex = 3;
						break;
					}
					if (this.upgradeLevels[12] == 0) {
						this.pageIndex = 2;
						this.messageIndex = 5;
						break;
					}
					if (this.upgradeLevels[12] >= 6) {
						this.pageIndex = 2;
						this.messageIndex = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.messageIndex = 4;
					break;
				}
				case 5: {
					if (this.upgradeLevels[6] > 0 && this.upgradeLevels[6] < 99 && this.gold >= this.priceTable[1][2]) {
						this.purchasePrice = this.priceTable[1][2];
						this.pageIndex = 3;
						break;
					}
					if (this.upgradeLevels[6] == 0) {
						this.pageIndex = 2;
						this.messageIndex = 5;
						break;
					}
					if (this.upgradeLevels[6] >= 99) {
						this.pageIndex = 2;
						this.messageIndex = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.messageIndex = 4;
					break;
				}
				case 6: {
					if (this.upgradeLevels[7] > 0 && this.upgradeLevels[7] < 6 && this.gold >= this.priceTable[1][3]) {
						this.purchasePrice = this.priceTable[1][3];
						this.pageIndex = 3;
						break;
					}
					if (this.upgradeLevels[7] == 0) {
						this.pageIndex = 2;
						this.messageIndex = 5;
						break;
					}
					if (this.upgradeLevels[7] >= 6) {
						this.pageIndex = 2;
						this.messageIndex = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.messageIndex = 4;
					break;
				}
				case 7: {
					if (this.upgradeLevels[3] > 0 && this.upgradeLevels[3] < 4 && this.gold >= this.priceTable[1][7]) {
						this.purchasePrice = this.priceTable[1][7];
						this.pageIndex = 3;
						break;
					}
					if (this.upgradeLevels[3] == 0) {
						this.pageIndex = 2;
						this.messageIndex = 5;
						break;
					}
					if (this.upgradeLevels[3] >= 4) {
						this.pageIndex = 2;
						this.messageIndex = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.messageIndex = 4;
					break;
				}
				case 8: {
					if (this.upgradeLevels[9] > 0 && this.upgradeLevels[9] < 4 && this.gold >= this.priceTable[1][8]) {
						this.purchasePrice = this.priceTable[1][8];
						this.pageIndex = 3;
						break;
					}
					if (this.upgradeLevels[9] == 0) {
						this.pageIndex = 2;
						this.messageIndex = 5;
						break;
					}
					if (this.upgradeLevels[9] >= 4) {
						this.pageIndex = 2;
						this.messageIndex = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.messageIndex = 4;
					break;
				}
				case 9: {
					if (this.upgradeLevels[13] > 0 && this.upgradeLevels[13] < 4 && this.gold >= this.priceTable[1][9]) {
						this.purchasePrice = this.priceTable[1][9];
						this.pageIndex = 3;
						break;
					}
					if (this.upgradeLevels[13] == 0) {
						this.pageIndex = 2;
						this.messageIndex = 5;
						break;
					}
					if (this.upgradeLevels[13] >= 4) {
						this.pageIndex = 2;
						this.messageIndex = 7;
						break;
					}
					this.smsType = 1;
					this.smsCategory = 2;
					this.loadForms();
					this.pageIndex = 2;
					this.messageIndex = 4;
					break;
				}
				}
				if (this.pageIndex == 3) {
					this.forms[this.pageIndex - 1].getChild("label13").setText(new StringBuffer("费用：").append(this.purchasePrice).toString());
				}
			}
		} else if (!command.substring(0, 4).equals("小小地图")) {
			if (command.substring(0, 4).equals("装备选择")) {
				if (this.counters2[0] == 11) {
					// During tutorial step 11, only cells 7 to 9 may be selected.
					if (this.forms[this.pageIndex - 1].selectedIndex != 7 && this.forms[this.pageIndex - 1].selectedIndex != 8 && this.forms[this.pageIndex - 1].selectedIndex != 9) {
						this.pageIndex = 2;
						this.forms[this.pageIndex - 1].getChild("textbox0").setText("请选择【武器库】中的手枪以及对应的两个配件，按5键进行装备。");
						return;
					}
				} else if (this.counters2[0] == 12) {
						this.pageIndex = 2;
						this.forms[this.pageIndex - 1].getChild("textbox0").setText("装备完成，按【开始】出发！");
					return;
				}
				// Form index 11 does nothing here apart from the refresh below.
				if (this.forms[this.pageIndex - 1].selectedIndex != 11) {
					if (this.forms[this.pageIndex - 1].selectedIndex < 7) {
						// A move only starts while moveTimer is 0, so a press during a running
						// animation is ignored. moveParams[2] is 0 for this slot-to-inventory move
						// and 1 for the inventory-to-slot move below.
						if (this.sortIds[this.forms[this.pageIndex - 1].selectedIndex] >= 0 && this.moveTimer == 0) {
							this.moveParams[0] = this.forms[this.pageIndex - 1].selectedIndex;
							// Item ids map to inventory cells starting at form index 7, so the
							// item in the slot animates toward cell id + 7. Item 5, for example,
							// moves to cell 12.
							this.moveParams[1] = this.sortIds[this.forms[this.pageIndex - 1].selectedIndex] + 7;
							this.moveParams[2] = 0;
							this.moveTimer = 5;
							return;
						}
						// Equipment slot values: -2 is a locked slot, -1 is empty, and 0 or more
						// is an item id. Only a locked slot offers the unlock prompt, and only
						// while fewer than 4 slots have been bought and slotUnlocks[0] is
						// positive.
						if (this.sortIds[this.forms[this.pageIndex - 1].selectedIndex] == -2 && this.stats[14] / 10 < 4 && this.slotUnlocks[0] > 0) {
							this.smsCategory = 5;
							this.pageIndex = 3;
							this.forms[this.pageIndex - 1].getChild("label20").setText("你尚未开启该插槽，");
							this.forms[this.pageIndex - 1].getChild("label21").setText("是否开启？");
						}
					} else if (this.forms[this.pageIndex - 1].selectedIndex < 21 && this.stats[this.forms[this.pageIndex - 1].selectedIndex - 7] > 0 && this.moveTimer == 0) {
						// first empty equipment slot, or -1 when all are taken
						int freeSlot = 0;
						while (true) {
							if (freeSlot >= this.sortIds.length) {
								freeSlot = -1;
								break;
							}
							if (this.sortIds[freeSlot] == -1) {
								break;
							}
							++freeSlot;
						}
						if (freeSlot >= 0) {
							this.moveParams[0] = this.forms[this.pageIndex - 1].selectedIndex;
							this.moveParams[2] = 1;
							this.moveTimer = 5;
							return;
						}
						// The equipment bar is full. With 4 slots already bought, show
						// hudMessages[1]. Otherwise offer the slot purchase (smsCategory 5), or
						// just the start prompt when slotUnlocks[0] is 0.
						if (this.stats[14] / 10 >= 4) {
							this.pageIndex = 2;
							this.messageIndex = 1; 
							this.forms[this.pageIndex - 1].getChild("textbox0").setText(hudMessages[messageIndex]);
						} else {
							this.smsCategory = 5;
							this.pageIndex = 3;
							this.forms[this.pageIndex - 1].getChild("label20").setText("装备栏已满，");
							if (this.slotUnlocks[0] > 0) {
								this.forms[this.pageIndex - 1].getChild("label21").setText("是否开启插槽？");
							} else {
								this.forms[this.pageIndex - 1].getChild("label21").setText("是否开始游戏？");
							}
						}
					}
				}
				// Reached by every equipment-selection press that did not return early.
				this.loadForms();
			}
		} 
	}

    /**
     * Draws and handles keys for whichever screen the inherited gameState selects; the active flag puts an
     * overlay above every gameState.
     */

    /**
     * Only a positive pendingState is moved into maxLevel and then cleared, so a second call does
     * nothing until it is set again; zero or negative values are left in place.
     */
    public final void applyPendingState() {
        final int pending = pendingState > 0 ? 1 : 0;
        if (pending != 0) {
            maxLevel = pendingState;
            pendingState = 0;
            // The switch reads the current gameState, not the volume just restored, so the renderer is told
            // to change for the screen being left.
            switch (gameState) {
                case 18: {
                    renderer.playSound(5);
                    return;
                }
                case 34: {
                    renderer.playSound(4);
                    return;
                }
                case 14: {
                    renderer.playSound(5);
                    return;
                }
            }
        }
    }

    // Loads each image once and returns the cached copy; with cacheIndex 1 the key is also recorded in oldKeys.
    public final com.a.a.d.Image getCachedImage(String cacheKey, int cacheIndex) {
        int trackKey = cacheIndex == 1 ? 1 : 0;
        if (trackKey != 0) {
            if (oldKeys == null) {
                oldKeys = new String[cacheSize];
                for (int j = 0; j < oldKeys.length; ++j) {
                    oldKeys[j] = "";
                }
                oldKeyCount = 0;
            }
            int found = -1;
            // Scans all entries without stopping early, so the last match wins; a key already
            // present is never added twice.
            for (int k = 0; k < oldKeyCount; ++k) {
                if (oldKeys[k].equals(cacheKey)) {
                    found = k;
                }
            }
            if (found == -1) {
                oldKeys[oldKeyCount] = cacheKey;
                ++oldKeyCount;
            }
        }
        // Storage is created on first use with cacheSize slots (100); an empty key marks a free
        // slot.
        if (cacheKeys == null) {
            imageCache = new com.a.a.d.Image[cacheSize];
            cacheKeys = new String[cacheSize];
            for (int l = 0; l < cacheKeys.length; ++l) {
                cacheKeys[l] = "";
            }
            cacheCount = 0;
        }
        int slot = -1;
        for (int k = 0; k < cacheCount; ++k) {
            if (cacheKeys[k].equals(cacheKey)) {
                slot = k;
            }
        }
        if (slot == -1) {
            // Searches the whole array, not just up to cacheCount, so a slot left free by a failed
            // load is reused first.
            for (int free = 0; free < cacheKeys.length; ++free) {
                if (cacheKeys[free].equals("")) {
                    // If loading throws, the key is not stored, so the slot stays free and this
                    // call returns whatever is in it (null unless set earlier); a later call
                    // retries the load.
                    try {
                        imageCache[free] = com.a.a.d.Image.createImage(cacheKey);
                        cacheKeys[free] = cacheKey;
                    }
                    catch (Exception ex) {}
                    // cacheCount grows only when the slot just after the last used one is filled,
                    // since it bounds the lookup loop above.
                    if (cacheCount == free) {
                        ++cacheCount;
                    }
                    slot = free;
                    break;
                }
            }
        }
        return imageCache[slot];
    }

    public final void handleKey(int keyCode) {
        if (gameState == 20) {
            // Number keys 2, 8, 4 and 6 act as the direction keys.
            if (keyCode == 50) {
                keyCode = -1;
            }
            else if (keyCode == 56) {
                keyCode = -2;
            }
            else if (keyCode == 52) {
                keyCode = -3;
            }
            else if (keyCode == 54) {
                keyCode = -4;
            }
            // A direction press after more than 5 ticks records an action and restarts the timer;
            // within 1 to 5 ticks it only sets lastMenuId, and at 0 it does nothing.
            if (keyCode == -1 || keyCode == -2 || keyCode == -3 || keyCode == -4) {
                if (fadeTimer > 5) {
                    lastAction = 1;
                    lastMenuId = -1;
                    fadeTimer = 0;
                }
                else if (fadeTimer > 0 && fadeTimer <= 5) {
                    lastMenuId = 1;
                }
            }
        }
        // Every key is released here, and in mode 20 the number keys are released under their
        // remapped codes.
        KeyState.getInstance(0).releaseKey(keyCode);
    }

    public final void paint(final com.a.a.d.Graphics graphics) {
        // The overlay replaces the mode screen and returns early, so the score clamp at the end is
        // skipped while it shows.
        if (GameScreen.active) {
            GameView.fillScreen(10983812, graphics);
            graphics.setColor(16777215);
            graphics.drawString("\u8fd4\u56de\u6e38\u620f", 320, 180, 33);
            graphics.drawString("\u786e\u5b9a", 2, 355 - promptOffset, 0);
            return;
        }
        switch (gameState) {
            case 8: {
                GameView.drawSoundPrompt(graphics);
                break;
            }
            case 14: {
                GameView.fillScreen(0, graphics);
                mainGame.state.sprites[0].draw(mainGame.state.sprites[0].frames, "", graphics);
                break;
            }
            case 16: {
                GameView.fillScreen(4473924, graphics);
                graphics.setColor(16711680);
                break;
            }
            case 20: {
                if (animated) {
                    final GameView mainGame = GameScreen.mainGame;
                    GameView.fillScreen(mainGame.state.bgColors[mainGame.state.bgIndex], graphics);
                    GameView.fillScreen(0, graphics);
                    if (mainGame.state.highlighted) {
                        GameView.fillScreen(16777215, graphics);
                    }
                    // pageIndex counts from 1 here, so currentPages[pageIndex - 1] is the current
                    // page.
                    if (!currentPages[pageIndex - 1].equals("/uidata/querentanchu2.uid")) {
                        setupChoice(eventId, dialogIndex2);
                    }
                    graphics.setColor(0);
                    GameScreen.mainGame.drawDialog(graphics);
                    break;
                }
                switch (subMode) {
                    case 0: {
                        GameScreen.mainGame.render(graphics);
                        break;
                    }
                }
                break;
            }
            case 23: {
                GameView.fillScreen(4473924, graphics);
                break;
            }
            case 25: {
                GameView.fillScreen(4473924, graphics);
                break;
            }
            case 34: {
                final GameView mainGame2 = GameScreen.mainGame;
                GameView.fillScreen(0, graphics);
                mainGame2.state.sprites[0].draw(mainGame2.state.sprites[0].frames, "\u70b9\u6b64\u8df3\u8fc7", graphics);
                // The skip text is drawn only while state.canSkip is set; its height moves with
                // textOffset.
                if (mainGame2.state.canSkip) {
                    graphics.setColor(16777215);
                    graphics.drawString("\u70b9\u6b64\u8df3\u8fc7", 320, 360 - mainGame2.promptOffset, 65);
                    break;
                }
                break;
            }
            case 40: {
                GameView.fillScreen(4473924, graphics);
                graphics.fillRect(0, 0, 640, 360);
                break;
            }
            case 42: {
                GameView.fillScreen(4473924, graphics);
                break;
            }
            case 44: {
                GameView.fillScreen(4473924, graphics);
                break;
            }
            case 54: {
                GameView.fillScreen(9208147, graphics);
                break;
            }
            case 58: {
                final GameView mainGame3 = GameScreen.mainGame;
                GameView.fillScreen(16777215, graphics);
                graphics.drawImage(mainGame3.state.logoImages[0], 640, 360, 40);
                break;
            }
            case 62: {
                GameScreen.mainGame.drawMarkers(graphics);
                break;
            }
            case 65: {
                if (!currentPages[pageIndex - 1].equals("/uidata/querentanchu2.uid")) {
                    setupChoice(eventId, dialogIndex2);
                }
                GameScreen.mainGame.drawDialog(graphics);
                break;
            }
            case 67: {
                final GameView mainGame4 = GameScreen.mainGame;
                GameView.fillScreen(0, graphics);
                for (int i = 0; i < mainGame4.state.sprites.length; ++i) {
                    if (mainGame4.state.sprites[i].dirty) {
                        // The call before sprite 2 and the one after sprite 16 bracket sprites 2
                        // through 16 with the 0, 60, 640, 158 rectangle; the second passes the
                        // full 640 by 360 screen.
                        if (i == 2) {
                            graphics.setClip(0, 60, 640, 158);
                        }
                        mainGame4.state.sprites[i].draw(mainGame4.state.spriteFrames[20], frameCounts[20], graphics);
                        if (i == 16) {
                            graphics.setClip(0, 0, 640, 360);
                        }
                    }
                }
                break;
            }
            case 70: {
                final GameView mainGame5 = GameScreen.mainGame;
                GameView.fillScreen(0, graphics);
                for (int j = 0; j < mainGame5.state.sprites.length; ++j) {
                    if (mainGame5.state.sprites[j].dirty) {
                        // Sprite 27 uses frame set 9; sprite 18 is skipped here and drawn after
                        // the loop.
                        if (j == 27) {
                            mainGame5.state.sprites[j].draw(mainGame5.state.spriteFrames[9], frameCounts[9], graphics);
                        }
                        else if (j != 18) {
                            mainGame5.state.sprites[j].draw(mainGame5.state.spriteFrames[21], frameCounts[21], graphics);
                        }
                    }
                }
                // Sprite 18 is drawn last so it stays on top.
                if (mainGame5.state.sprites[18].dirty) {
                    mainGame5.state.sprites[18].draw(mainGame5.state.spriteFrames[21], frameCounts[21], graphics);
                    break;
                }
                break;
            }
            case 76: {
                final GameView mainGame6 = GameScreen.mainGame;
                GameView.fillScreen(0, graphics);
                mainGame6.state.sprites[0].draw(mainGame6.state.spriteFrames[26], frameCounts[26], graphics);
                break;
            }
        }
        // Keeps the score within six digits, so 1000000 becomes 999999.
        if (gold > 999999) {
            gold = 999999;
        }
    }

    /**
     * Per-frame screen and state machine. Key routing depends on the top UI page,
     * currentPages[pageIndex - 1], and forms holds the matching widget for each page.
     */

    // -------------------------------------------------------------------------
    // Main game state-machine loop
    // -------------------------------------------------------------------------
    public final void stepState() {
        // Any exception ends the frame here and is only printed; it also skips the key reset at
        // the end of the method.
        try {

            // "break pageKeys" leaves the page key handling without ending the frame's key state
            pageKeys:
            if (((active || gameState == 13 || gameState == 17 || gameState == 43 || gameState == 45 || gameState == 47 || gameState == 49 ||
                    gameState == 51 || gameState == 53 || gameState == 55 || gameState == 59 || gameState == 61 || gameState == 63 || gameState == 66 ||
                    gameState == 68 || gameState == 69 || gameState == 71 || gameState == 73 || gameState == 75 || gameState == 19 || gameState == 77 ||
                    gameState == 22 || gameState == 24 || gameState == 26 || gameState == 28 || gameState == 33 || currentPages == null ||
                    forms == null)) ? false : true) {
                // Each page branch dispatches at most one key per frame, because the else-if chain
                // takes the first match. Directions 0 to 3 map to widget bits 1, 2, 4 and 8. Keys
                // 5 or 6 map to 16 or 32 depending on the page, and key 7 maps to 64. Every branch
                // calls endFrame before applyUidPage.
                if (currentPages[pageIndex - 1].equals("/uidata/menu0.uid")) {
                    if (KeyState.getInstance(0).findFiveTimer() == 0) {
                        forms[pageIndex - 1].onKey(1);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                        forms[pageIndex - 1].onKey(2);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                        forms[pageIndex - 1].onKey(4);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                        forms[pageIndex - 1].onKey(8);
                    } else if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(16);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/shezhi.uid")) {
                    // Directions 0 and 1 do nothing on this page. Directions 2 and 3 step maxLevel
                    // down or up, kept within 0 to 5.
                    if (KeyState.getInstance(0).findFiveTimer() == 0) {
                    } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                    } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                        if (maxLevel > 0) {
                            maxLevel--;
                        }
                    } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                        if (maxLevel < 5) {
                            maxLevel++;
                        }
                    } else if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/guanyu.uid")) {
                    if (KeyState.getInstance(0).findFiveTimer() == 0) {
                    } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                    } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                        forms[pageIndex - 1].onKey(4);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                        forms[pageIndex - 1].onKey(8);
                    } else if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/zhuangbei0.uid")) {
                    if (KeyState.getInstance(0).findFiveTimer() == 0) {
                        move((byte) 0);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                        move((byte) 1);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                        move((byte) 2);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                        move((byte) 3);
                    } else if (KeyState.getInstance(0).isKeyDown(5)) {
                        forms[pageIndex - 1].onKey(16);
                    } else if (KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/shifou.uid")) {
                    if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                        forms[pageIndex - 1].onKey(4);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                        forms[pageIndex - 1].onKey(8);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/mapa.uid")) {
                    // Directions 0 and 2 step forward, and 1 and 3 step back. Indexes 2 to 5 and 8
                    // to 9 are area crossings: they jump, change the area label, and write the new
                    // index into buttonState[1] and levelStates[14] together, so keep all three in
                    // step when changing a crossing. A forward crossing also needs the next
                    // chapter's state to be non-negative.
                    if (KeyState.getInstance(0).findFiveTimer() == 0 || KeyState.getInstance(0).findFiveTimer() == 2) {
                        if (forms[pageIndex - 1].selectedIndex == 2 && extraA[1] >= 0) {
                            forms[pageIndex - 1].getChild("label19").setText(areaNames[1]);
                            buttonState[0] = 1;
                            stageStates[14] = 5;
                            forms[pageIndex - 1].selectedIndex = 5;
                            buttonState[1] = 5;
                        } else if (forms[pageIndex - 1].selectedIndex == 8 && extraA[2] >= 0) {
                            forms[pageIndex - 1].getChild("label19").setText(areaNames[2]);
                            buttonState[0] = 2;
                            stageStates[14] = 9;
                            forms[pageIndex - 1].selectedIndex = 9;
                            buttonState[1] = 9;
                        } else {
                            // Keeping selectedIndex below 13 keeps selectedIndex + 1 at most 13.
                            // This check therefore never reads levelStates[14], which holds the
                            // stored map position rather than a level state.
                            if (forms[pageIndex - 1].selectedIndex < 13 && forms[pageIndex - 1].selectedIndex != 2 && forms[pageIndex - 1].selectedIndex != 8) {
                                if (stageStates[forms[pageIndex - 1].selectedIndex + 1] >= 0) {
                                    forms[pageIndex - 1].selectedIndex++;
                                }
                            }
                        }
                        hitThisFrame = true;
                    } else if (KeyState.getInstance(0).findFiveTimer() == 1 || KeyState.getInstance(0).findFiveTimer() == 3) {
                        if (forms[pageIndex - 1].selectedIndex == 5) {
                            forms[pageIndex - 1].getChild("label19").setText(areaNames[0]);
                            buttonState[0] = 0;
                            stageStates[14] = 2;
                            forms[pageIndex - 1].selectedIndex = 2;
                            buttonState[1] = 2;
                        } else if (forms[pageIndex - 1].selectedIndex == 9) {
                            forms[pageIndex - 1].getChild("label19").setText(areaNames[1]);
                            buttonState[0] = 1;
                            stageStates[14] = 8;
                            forms[pageIndex - 1].selectedIndex = 8;
                            buttonState[1] = 8;
                        } else if (forms[pageIndex - 1].selectedIndex > 0) {
                            forms[pageIndex - 1].selectedIndex--;
                        }
                        hitThisFrame = true;
                    } else if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                        hitThisFrame = true;
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    } else if (KeyState.getInstance(0).isKeyDown(14)) {
                        setMode(63);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/shangdian0.uid")) {


                    if (KeyState.getInstance(0).findFiveTimer() == 0) {
                        move((byte) 0);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                        move((byte) 1);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                        forms[pageIndex - 1].onKey(4);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                        forms[pageIndex - 1].onKey(8);
                    } else if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(16);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    } else if (KeyState.getInstance(0).isKeyDown(14) && gold < 999999) {
                        smsType = 1;
                        smsCategory = 1;
                        loadForms();
                        setMode(77);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);

                } else if (currentPages[pageIndex - 1].equals("/uidata/xuanguan0.uid")) {

                    {
                        if (KeyState.getInstance(0).findFiveTimer() == 0) {
                            move((byte) 0);
                        } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                            move((byte) 1);
                        } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                            move((byte) 2);
                        } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                            move((byte) 3);
                        } else if (KeyState.getInstance(0).isKeyDown(5)) {
                            // Confirming acts only when chosenStage differs from buttonState[2].
                            // Setting pageIndex to 1 leaves only the first page on top.
                            if (cursor != buttonState[2]) {
                                subState = 4;
                                renderer.setCommand(0);
                                pageIndex = 1;
                            }

                        } else if (KeyState.getInstance(0).isKeyDown(7)||KeyState.getInstance(0).isKeyDown(14)) {
                            // Backing out puts sprites 50 to 53 back to action 27 and clears the
                            // selection to -1. It returns to battle mode 5 when difficulty2 is 1,
                            // and to mode 1 otherwise.
                            for (int i = 0; i < 4; i++) {
                                sprites[i + 43 + 7].actionIndex = 27;
                                sprites[i + 43 + 7].dirty = false;
                            }
                            cursor = -1;
                            {
                                if (difficulty2 == 1) {
                                    subState = 5;
                                    pageIndex = 1;
                                } else {
                                    subState = 1;
                                    pageIndex = 1;
                                }
                            }

                        }
                        KeyState.getInstance(0).endFrame();
                        applyUidPage(currentPages[pageIndex - 1]);
                    }
                } else if (currentPages[pageIndex - 1].equals("/uidata/fangxiang.uid")) {

                    // In this counter state only key 14 in battle mode 5 is read. Neither endFrame
                    // nor applyUidPage runs for the page, though the frame-end calls after the
                    // switch still do.
                    if (counters2[0] == 8 + 5) {
                        if (subState == 5) {
                            if (KeyState.getInstance(0).isKeyDown(14)) {
                                initLeftPanel();
                            }
                        }
                    } else {
                        if (KeyState.getInstance(0).findFiveTimer() == 0) {
                            // Direction n picks slot n only if sprites[12 + n] is dirty and slot n
                            // is not already chosen. The previous slot's sprite goes back to
                            // action selectedSlot, and the new one takes action 4 + n.
                            if (sprites[12].dirty && selectedSlot != 0) {
                                sprites[selectedSlot + 12].setAction(selectedSlot, 0);
                                selectedSlot = 0;
                                sprites[12].setAction(4, 0);
                            }
                        } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                            if (sprites[13].dirty && selectedSlot != 1) {
                                sprites[selectedSlot + 12].setAction(selectedSlot, 0);
                                selectedSlot = 1;
                                sprites[13].setAction(5, 0);
                            }
                        } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                            if (sprites[14].dirty && selectedSlot != 2) {
                                sprites[selectedSlot + 12].setAction(selectedSlot, 0);
                                selectedSlot = 2;
                                sprites[14].setAction(6, 0);
                            }
                        } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                            if (sprites[15].dirty && selectedSlot != 3) {
                                sprites[selectedSlot + 12].setAction(selectedSlot, 0);
                                selectedSlot = 3;
                                sprites[15].setAction(7, 0);
                            }
                        } else if (KeyState.getInstance(0).isKeyDown(5)) {
                            // Inside this branch counters2[0] is never 13, so only 14 takes the
                            // break. The break skips endFrame and applyUidPage for this page, but
                            // handleInput below still runs this frame.
                            if (counters2[0] == 8 + 5 || counters2[0] == 8 + 6) {
                                break pageKeys;
                            } else if (selectedSlot != -1) {
                                subState = 4;
                                renderer.setCommand(0);
                            }
                        } else if (KeyState.getInstance(0).isKeyDown(7)) {
                            forms[pageIndex - 1].onKey(64);
                        }

                        if (subState == 5) {
                            if (KeyState.getInstance(0).isKeyDown(14)) {
                                initLeftPanel();
                            }
                        }
                        KeyState.getInstance(0).endFrame();
                        applyUidPage(currentPages[pageIndex - 1]);
                    }
                } else if (currentPages[pageIndex - 1].equals("/uidata/querentanchu.uid")) {
                    if (KeyState.getInstance(0).isKeyDown(14) || KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/querentanchu1.uid")) {
                    // This confirm page is handled only in states 56, 60 and 72. In other states
                    // its keys are neither read nor applied.
                    if (gameState == 60 || gameState == 72 || gameState == 56) {
                        if (KeyState.getInstance(0).isKeyDown(14) || KeyState.getInstance(0).isKeyDown(5)) {
                            forms[pageIndex - 1].onKey(32);
                        }
                        KeyState.getInstance(0).endFrame();
                        applyUidPage(currentPages[pageIndex - 1]);
                    }

                } else if (currentPages[pageIndex - 1].equals("/uidata/querentanchu0.uid")) {
                    if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 2) {
                        forms[pageIndex - 1].onKey(4);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 3) {
                        forms[pageIndex - 1].onKey(8);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/duihua.uid")) {

                    // Dialog keys count only in state 65 or while animated. Stage 0 confirms,
                    // stage 5 calls fillScreen with 0 and returns to stage 0, and stage 6 moves to
                    // stage 1.
                    if ((gameState == 65) || animated) {
                        if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                            if (dialogStage == 0) {
                                forms[pageIndex - 1].onKey(32);
                            } else if (dialogStage == 5) {
                                GameView.fillScreen(0, mainGame.graphics);
                                dialogStage = 0;
                            } else if (dialogStage == 6) {
                                dialogStage = 1;
                            }
                        }
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/tongji.uid")) {
                    if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/querentanchu2.uid")) {
                    if ((gameState == 65) || animated) {
                        if (KeyState.getInstance(0).isKeyDown(14)) {
                            forms[pageIndex - 1].onKey(32);
                        }
                        KeyState.getInstance(0).endFrame();
                        applyUidPage(currentPages[pageIndex - 1]);
                    }
                } else if (currentPages[pageIndex - 1].equals("/uidata/zuojian.uid")) {
                    if (KeyState.getInstance(0).findFiveTimer() == 0) {
                        forms[pageIndex - 1].onKey(1);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                        forms[pageIndex - 1].onKey(2);
                    } else if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/smsduanxinshangdian.uid")) {
                    if (KeyState.getInstance(0).findFiveTimer() == 0) {
                        forms[pageIndex - 1].onKey(1);
                    } else if (KeyState.getInstance(0).findFiveTimer() == 1) {
                        forms[pageIndex - 1].onKey(2);
                    } else if (KeyState.getInstance(0).isKeyDown(5) || (KeyState.getInstance(0).isKeyDown(6) && gold < 999999)) {
                        forms[pageIndex - 1].onKey(16);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/smstanchu.uid")) {
                    if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6)) {
                        forms[pageIndex - 1].onKey(32);
                    } else if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                } else if (currentPages[pageIndex - 1].equals("/uidata/fasong.uid")) {
                    if (KeyState.getInstance(0).isKeyDown(7)) {
                        forms[pageIndex - 1].onKey(64);
                    }
                    KeyState.getInstance(0).endFrame();
                    applyUidPage(currentPages[pageIndex - 1]);
                }
            }
            handleInput();
            // onBack runs on every stacked page, bottom first, every frame.
            for (int i = 0; i < pageIndex; i++) {
                if (forms != null) {
                    forms[i].onBack();
                }
            }
            // Everything below runs only when not paused. Outside state 20, the menu tracking is
            // reset every frame.
            if (!active) {
                if (gameState != 20) {
                    lastMenuId = -1;
                    fadeTimer = 0;
                    lastAction = 1;
                }

                if (gameState != 52) {
                    // timers[8] counts up to timers[18] (59, set in the constructor) and then
                    // wraps to 0. In state 20 with subMode 0, each counting tick drains
                    // statCounters[0] by 4. State 52 freezes the counter.
                    if (timers[8] == timers[18]) {
                        timers[8] = 0;
                    } else {
                        if (subMode == 0 && gameState == 20)
                            statCounters[0] -= 4;
                        timers[8]++;
                    }
                }
                // The tutorial hint (prompt code 15) in state 20 skips both the drain of
                // statCounters[1] and the whole state switch: the fight waits for its key 0.
                if (pendingFlag == 15 && gameState == 20) {

                } else {
                    if (sceneReady) {
                        // statCounters[1] drains by drainRate every frame once the scene is ready.
                        statCounters[1] -= drainRate;
                    }
                    System.out.println("gameState=====================" + gameState);
                    switch (gameState) {
                        case 3:
                            logoImages = new com.a.a.d.Image[4];
                            GameUtil.loadImages(4, logoImages, "/logo/logo");
                            renderer.setCommand(30);
                            setMode(4);
                            break;
                        case 4:
                            if (timers[0] == timers[10]) {
                                setMode(5);
                            } else {
                                timers[0]++;
                            }
                            break;
                        case 5:
                            logoImages = new com.a.a.d.Image[4];
                            GameUtil.loadImages(4, logoImages, "/logo/logo");
                            renderer.setCommand(10);
                            setMode(6);
                            break;
                        case 6:
                            if (timers[0] == timers[10]) {
                                timers[0] = 0;
                                setMode(8);
                            } else {
                                timers[0]++;
                            }
                            break;
                        case 13:
                        {
                            pushPages(new String[]{"/uidata/menu0.uid",
                                    "/uidata/shifou.uid"}, new int[][]{{0, -1}, {2, -1}});
                            dialogPhase = 0;
                            setMode(14);
                            (new String[1])[0] = "/npc/startAnimation/Img1";
                            // The sprites array shrinks to one entry here and in states 33 and 75.
                            // Pages that index sprites 12 to 15 or 50 to 53 need the larger array,
                            // and so does releaseResources2 with sprites[86].
                            sprites = new Sprite[1];
                            sprites[0] = new Sprite("/npc/startAnimation/");
                            sprites[0].setPosition(328, 180);
                            sprites[0].setAction(1, 0);
                            // Any value other than -1 in progressFlags[24] preselects the second
                            // menu entry.
                            if (missionData[24] != -1) {
                                forms[pageIndex - 1].selectedIndex = 1;
                            }

                            renderer.playSound(5);
                            break;
                        }
                        case 14:
                            sprites[0].update();
                            break;
                        case 15:
                            setMode(16);
                            break;
                        case 17:
                            initStage();
                            break;
                        case 18:
                            refreshLabels();
                            break;
                        case 19:
                            // Failures in tick are printed and contained, so the frame still
                            // reaches its key reset.
                            try {
                                tick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 20:
                            try
                            {
                                if (!animated) {
                                    switch (subMode) {
                                        case 0:
                                            updateFrame();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 33:
                            QCSMIDlet midlet = mainGame.midlet;
                            // maxLevel starts at 3 with sound enabled and at 0 without.
                            if (QCSMIDlet.isSoundEnabled())
                                maxLevel = 3;
                            else
                                maxLevel = 0;

                            playerSaveKey = "playerQcs40";
                            missionSaveKey = "missionQcs40";
                            loadSettings();
                            loadRxData();
                            (new String[1])[0] = "/npc/startAnimation/Img1";
                            sprites = new Sprite[1];
                            sprites[0] = new Sprite("/npc/startAnimation/");
                            sprites[0].setPosition(328, 180);

                            // An existing player store marks a returning player through canSkip.
                            // Only then is a missing SMS store created with default flags. The SMS
                            // store is read whenever it exists.
                            if (GameUtil.openDatabase("playerQcs40")) {
                                canSkip = true;
                                if (!GameUtil.openDatabase("qcs4_sms")) {
                                    smsFlags = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 1, 1, 1, 1, 0};
                                    GameUtil.saveDatabase("qcs4_sms", smsFlags, true);
                                    syncSmsFlag();
                                }
                            }
                            if (GameUtil.openDatabase("qcs4_sms")) smsFlags = GameUtil.readDatabase(smsFlags);
                            syncSmsFlag();
                            overlay = new PaymentManager(this);
                            // Resetting the frame index and tick starts action 0 from its first
                            // frame. State 34 then plays action 0, then action 1, and moves to
                            // state 13.
                            sprites[0].setAction(0, 2);
                            sprites[0].frameIndex = 0;
                            sprites[0].speedScale = 0;
                            renderer.playSound(4);
                            setMode(34);
                            break;
                        case 34:
                            sprites[0].update();
                            // Finishing action 0 queues action 1, and finishing action 1 queues
                            // action 2; both go to state 13.
                            if (sprites[0].finished && sprites[0].actionIndex == 0) {
                                sprites[0].setAction(1, 2);
                                setMode(13);
                                sprites[0].frameIndex = 0;
                                sprites[0].speedScale = 0;
                            } else if (sprites[0].finished && sprites[0].actionIndex == 1) {
                                sprites[0].setAction(2, 2);
                                setMode(13);

                            }
                            break;
                        case 41:
                            setMode(42);
                            break;
                        case 45:
                            loadSettingsUi();
                            break;
                        case 46:
                            updateLabelSlots();
                            break;
                        case 47:
                            optionFlags[0] = 0;
                            optionFlags[1] = 0;
                            // Help and about share the guanyu page. optionFlags[1] is 0 for help
                            // and 1 for about, and the first line of textLines is shown.
                            textLines = helpText;
                            pushPages(new String[]{"/uidata/guanyu.uid"}, new int[][]{{0, -1}});
                            forms[pageIndex - 1].getChild("label9").setNormalImage(
                                    createImage("/frame/font/bangzhu.png"));
                            forms[pageIndex - 1].getChild("textbox0").setText(textLines[0]);
                            dialogPhase = 0;
                            setMode(48);
                            break;
                        case 49:
                            optionFlags[0] = 0;
                            optionFlags[1] = 1;
                            textLines = aboutText;
                            pushPages(new String[]{"/uidata/guanyu.uid"}, new int[][]{{0, -1}});
                            dialogPhase = 0;
                            forms[pageIndex - 1].getChild("textbox0").setText(textLines[0]);
                            setMode(50);
                            break;
                        case 51:
                            initLeftPanel();
                            break;
                        case 53:
                       
                            setMode(54);
                            break;
                        case 55:
                            selectedSlot = -1;
                            pushPages(new String[]{"/uidata/smsduanxinshangdian.uid", "/uidata/querentanchu1.uid"},
                                    new int[][]{{0, -1}, {2, -1}});
                            forms[pageIndex - 1].getChild("label45").setNormalImage(createImage("/shop/3.png"));
                            dialogPhase = 0;
                            KeyState.getInstance(0).setLayer(1);
                            setMode(56);
                            break;
                        case 56:
                            String msg0[] = new String[2];
                            msg0[0] = "购买20000金币，,囊中不再羞涩！";
                            msg0[1] = "最多可购买四个插槽，,物美价廉，欲购从速。";
                            // The hint follows the shop selection only while the shop is the top
                            // page. selectedIndex must be 0 or 1 to index msg0.
                            if (pageIndex == 1) {
                                forms[pageIndex - 1].getChild("textbox2").setText(msg0[forms[pageIndex - 1].selectedIndex]);
                            }
                            break;
                        case 59:
                            updateEquipmentScreen();
                            break;
                        case 60:
                            updateEquipHint();
                            break;
                        case 61:
                            applyPendingMove();
                            break;
                        case 62:
                            updateCellImages();
                            break;
                        case 63:
                            loadAssets();
                            break;
                        case 64:
                            refreshUpgradeView();
                            break;
                        case 66:
                            loadNpcPortraits();
                            break;
                        case 67:
                            stepPhase();

                            break;

                        case 68:
                            initScene();
                            break;
                        case 69:
                            setupSprites();
                            break;
                        case 70:
                            advanceState();
                            break;
                        case 71:
                            finishStage();
                            break;
                        case 72:
                            refreshExploreStats();
                            break;
                        case 75:
                            reset();
                            clearAllImages();
                            // Images are cleared and collected before animation 26 is built.
                            System.gc();
                            sprites = new Sprite[1];
                            sprites[0] = new Sprite(spriteFrames[26], frameCounts[26], false, spriteCache);
                            sprites[0].setPosition(320, 180);
                            sprites[0].setAction(missionIndex, 2);
                            sprites[0].dirty = true;
                            setMode(76);
                            mainGame.animTick = 0;
                            break;
                        case 76:
                            onTimerTick();
                            break;

                        case 77:

                            // Rows are indexed by smsItem, which must be 0, 1 or 2. Each row needs
                            // at least three entries for textbox0 to textbox2, so the fourth entry
                            // of row 1 is never shown.
                            String text[][] = {
                                    {"雷霆与耗子一起亡命天涯，他的命运将会怎样？",
                                            "开启游戏后续所有剧情以及所有关卡，您只需支付3.99元，确认是否购买？",
                                            ""},
                                    {"是否为金钱太少而烦恼？",
                                            "马上获得20000金，立刻腰缠万贯!",
                                            "您只需支付4.99元，确认是否购买？",
                                            "金，立刻腰缠万贯!"},
                                    {"插槽不够多，装备不了更厉害的武器？",
                                            "购买该特殊道具，不再为装备什么武器发愁。",
                                            "只需支付3.98元，请您确认是否购买？"}};


                            pushPages(new String[]{"/uidata/smstanchu.uid", "/uidata/fasong.uid"},
                                    new int[][]{{0, -1}, {2, -1}});

                            forms[pageIndex - 1].getChild("textbox0").setText(text[smsType][0]);
                            forms[pageIndex - 1].getChild("textbox1").setText(text[smsType][1]);
                            forms[pageIndex - 1].getChild("textbox2").setText(text[smsType][2]);

                            setMode(78);
                            // The payment dialog uses key layer 2, while the shop uses layer 1.
                            KeyState.getInstance(0).setLayer(2);
                            smsStep = 0;
                            // The player is closed before the payment dialog waits for its result.
                            GameUtil.closePlayer(GameUtil.player);
                            break;
                        case 78:
                            // State 77 zeroes smsStep, and it is expected to become 1 on success
                            // or 2 on failure. Adding 2 moves it to 3 or 4, which falls to
                            // default, so each result is applied and saved only once.
                            switch (smsStep) {
                                case 1:
                                    // success
                                    pageIndex = 2;
                                    forms[pageIndex - 1].getChild("label15").setText("发送成功");
                                    forms[pageIndex - 1].getChild("label13").setText("");
                                    switch (smsType) {
                                        case 0:
                                            smsFlags[0] = 1;
                                            eventId = 51;
                                            forms[pageIndex - 1].getChild("label11").setText("重新开始游戏，此功能不再要求付费");
                                            break;
                                        case 1:
                                            gold += 20000;
                                            forms[pageIndex - 1].getChild("label11").setText("游戏已保存");
                                            break;
                                        case 2:
                                            // Worked example: with slotInfo[14] at 0 it becomes
                                            // 10, and slotStates[10 / 10 + 1 + 10 % 10], which is
                                            // slotStates[2], is set to -1. A second purchase gives
                                            // 20 and slotStates[3]. The tens digit counts bought
                                            // slots and the ones digit shifts the first slot
                                            // index.
                                            stats[14] += 10;
                                            sortIds[stats[14] / 10 + 1 + stats[14] % 10] = -1;
                                            forms[pageIndex - 1].getChild("label11").setText("游戏已保存");
                                            break;
                                        default:
                                            break;
                                    }
                                    // Flags are synced first, and then the full save and the rx
                                    // data are written, in that order.
                                    syncSmsFlag();
                                    saveFileFull();
                                    saveRxData();
                                    smsStep += 2;
                                    break;
                                case 2:
                                    // fail
                                    pageIndex = 2;
                                    forms[pageIndex - 1].getChild("label13").setText("");
                                    forms[pageIndex - 1].getChild("label15").setText("发送失败");
                                    forms[pageIndex - 1].getChild("label11").setText("");
                                    forms[pageIndex - 1].getChild("label12").setText("");
                                    smsStep += 2;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // This end-of-frame key reset runs in this order on every frame that did not throw.
            KeyState.getInstance(0).resetState();
            KeyState.getInstance(0).tickTimers();
            KeyState.getInstance(0).endFrame();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While paused, a press resumes only when key 5, 6 or 7 is down, and the press is consumed
     * either way. In battle mode 1 of state 20, screen x is shifted left by 80 for both the drag
     * start and the player test. A press within 14 pixels of the player on both axes presses key
     * 53, but only when the player's state is not 1.
     */
    protected final void onPointerPressed2(int x, int y) {
        if (active) {
            if (KeyState.getInstance(0).isKeyDown(5) || KeyState.getInstance(0).isKeyDown(6) ||
                    KeyState.getInstance(0).isKeyDown(7))
                active = false;
            return;
        }
        if (gameState == 20 && subState == 1) {
            if (hitTest(x, y, codeTable[6]) != -1) {
                dragActive = true;
                touchX = x - 80;
                touchY = y;
            }
            int px = player.offsetX;
            int py = player.offsetY;
            if (player.stateId != 1 &&
                    x - 80 - px > -15 &&
                    x - 80 - px < 15 &&
                    y - py > -15 &&
                    y - py < 15) {
                KeyState.getInstance(0).pressKey(53);
            }
        }
    }

    /**
     * Entries are cleared but the arrays stay. actors must be non-null, and sprites needs at least
     * 87 entries for index 86.
     */
    final void releaseResources2() {
        if (actors2 != null) {
            for (int i = 0; i < actors2.length; i++) {
                actors2[i] = null;
            }
        }
        for (int j = 0; j < actors.length; j++) {
            if (actors[j] != null) {
                for (int i = 0; i < actors[j].length; i++) {
                    actors[j][i] = null;
                }
            }
        }
        sprites[86] = null;
        spriteFrames[23][0] = null;
        spriteFrames[23][1] = null;

        GameUtil.clearImages(tileImages);
        GameUtil.clearImages(effectImages);
        System.gc();
    }

    /**
     * State 78 waits for the SMS result, so it does not pause. A non-zero maxLevel is moved into
     * pendingState and set to 0; a zero maxLevel leaves pendingState as it was. The player stop
     * and the timer clears happen in every state.
     */
    public final void pauseGame() {
        if (gameState != 78) {
            active = true;
            if (maxLevel > 0) {
                pendingState = maxLevel;
                maxLevel = 0;
            }
        }
        GameUtil.stopPlayer(GameUtil.player);
        KeyState.getInstance(0).clearTimers();
        KeyState.getInstance(0).clearHeld();
    }

    /**
     * Key releases are ignored in state 19; every clause tests the same state.
     */
    protected final void onKeyReleased(int key) {
        if (gameState == 19 || gameState == 19 || gameState == 19 || gameState == 19 ||
                gameState == 19 || gameState == 19 || gameState == 19 || gameState == 19) {

        } else {
            KeyState.getInstance(0).clearHeld();

            if (gameState == 20 && subState == 1 && dragActive && player.offsetX == key) {
                dragActive = false;
            }
        }
    }
}
