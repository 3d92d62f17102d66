/*
 * Runs a lane-defence game on a MIDP Canvas: the constructor starts a thread whose gameLoop
 * requests a repaint about every frameMillis ms, and paint hands each frame to drawScreen, which
 * samples input and then draws and updates the screen chosen by screenState. Key and pointer
 * callbacks only write the static key masks, and drawScreen turns them into this frame's presses,
 * so all game logic runs inside paint. During play, plants sit in plantGrid and zombies and
 * bullets in per-row Vectors; these are static so that static helpers such as damageZombies and
 * plantAt can reach them. Unlock flags, coins, maxLevel, the super powder flag and bestKills
 * persist in record store "game0" through saveGame and loadGame.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Canvas supplies drawing and key events, and Runnable makes this same object the body of the loop
 * thread, so the callbacks, the loop and paint all share one set of fields.
 */
public class PlantGameCanvas extends Canvas
        implements Runnable {

    // ── 画布 ────────────────────────────────────
    PlantGameCanvas self;                  // 自身引用

    // ── 游戏状态标志 ────────────────────────────
    public int screenState;                  // 当前屏幕状态
    /**
     * These fields are final and set from constants, so Java treats them as compile-time
     * constants, which lets drawScreen use them as case labels. Every value must stay distinct.
     * The constructor starts at stateSoundPrompt, and stateLoading follows it.
     */
    public final int stateSoundPrompt = -2;  // 音乐开关询问
    public final int stateLoading = -1;    // 加载中
    public final int stateGame = 0;        // 游戏主体
    public final int stateTitleA = 1;      // 标题画面 A
    public final int stateTitleB = 2;      // 标题画面 B
    public final int stateMainMenu = 3;    // 主菜单
    public final int stateSoundQuery = 4;  // 音乐开关询问
    public final int stateModeSelect = 5;  // 模式选择
    public final int stateUnused6 = 6;     // 未使用
    public final int stateAbout = 7;       // 帮助关于
    public final int stateGameMenu = 8;        // 游戏内菜单
    public final int stateUnused9 = 9;     // 未使用
    public final int stateUnused10 = 10;    // 未使用
    public final int stateExitConfirm = 11;    // 退出确认
    public final int stateReturnPrompt = 12;    // 返回提示
    public final int stateLevelSelect = 13;    // 关卡选择
    public final int stateWin = 14;    // 胜利
    public final int stateLose = 15;    // 失败
    public final int stateReturnMenu = 16;    // 返回主菜单
    public final int stateAlmanac = 17;    // 图鉴
    public final int stateShop = 18;    // 商店
    public final int slotNone = 0;
    public final int slotOne = 1;
    public final int slotTwo = 2;
    public final int slotThree = 3;
    public final int slotFour = 4;
    public final int slotFive = 5;

    // ── 游戏内阶段 ──────────────────────────────
    private final static int phaseChoose = 0;
    /**
     * A round moves through phaseChoose, phaseSlideOut, phaseGo and phasePlay in that order.
     * phaseSlideOut advances only from drawCardPanel, and phaseGo only after playGoAnimation
     * reports its last frame.
     */
    private final static int phaseSlideOut = 1;
    private final static int phaseGo = 2;
    private final static int phasePlay = 3;
    private final static int phaseUnused4 = 4;
    /**
     * This is static and is reset to phaseChoose by resetGame. drawCardPanel and drawGameField
     * read it to choose between slide directions and to decide whether to draw cooldown shadows.
     */
    public static int phase = phaseChoose;               // 当前阶段

    // ── 屏幕尺寸与字体 ──────────────────────────
    static Random random = new Random();                        // 随机数生成器
    /**
     * The size is fixed here and not read from the Canvas. All layout, centring, touch zones and
     * clip resets use these two values.
     */
    public static int screenWidth = 240;                                    // 屏幕宽度
    public static int screenHeight = 320;                                    // 屏幕高度
    /**
     * run fetches the same font again before the loop starts and refreshes fontHeight, and
     * drawScreen sets it on the Graphics at the start of every frame.
     */
    public static Font font = Font.getFont(
            Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);// 默认字体
    public static int fontHeight;                                   // 字体高度缓存

    // ── 控制开关 ────────────────────────────────
    public boolean paused;              // 是否暂停
    /**
     * gameLoop lowers this by one on each unpaused iteration. While it is above zero, keyPressed,
     * keyRepeated and the pointer press and drag callbacks drop their input. keyReleased is not
     * gated by it.
     */
    public static int inputLock;          // 输入锁定帧数
    /**
     * When this is true, gameLoop skips its busy-wait and asks for a repaint on every pass, so
     * frames are no longer paced to frameMillis.
     */
    public boolean vsync;               // 为 true 时不做帧间等待

    // ── 帧间隔控制 ──────────────────────────────
    public long lastFrameTime;          // 上一帧时间戳(ms)
    /**
     * This is the divisor that turns milliseconds into ticks throughout the class. The static
     * tables below divide by it while the class initializes, so they see 50. Changing it at run
     * time does not rescale those tables, but it does change conversions that are computed live,
     * such as the sun interval in drawScreen.
     */
    public static long frameMillis = 50;         // 帧间隔(ms)
    public long frameInterval = frameMillis;         // 帧间隔

    // ── 音乐开关 ────────────────────────────────
    public boolean musicPlaying = false;       // 是否正在播放音乐
    /**
     * Set by the first sound prompt, and applied by setMusic only once loading has finished.
     */
    public boolean soundOn = false;       // 启动时选择的音乐开关
    /**
     * Ticks of play in phasePlay since resetGame. It drives sun income, scripted waves and the
     * win time.
     */
    private long tickCount = 0;      // 总 tick 计数
    // ── 游戏地图布局 ────────────────────────────
    public static int gridCols = 9;   // 列数
    public static int gridRows = 5;   // 行数
    /**
     * The grid starts 82 px from the ground image's left edge and spans 9 × 27 = 243 px, ending at
     * x 325. That is wider than the 240 px screen, so drawGround shifts everything by scrollX to
     * keep the cursor in view.
     */
    public static int gridX = 82;  // 网格左侧 X 偏移
    public static int gridY = 36;  // 网格上侧 Y 偏移
    public static int cellWidth = 27;  // 单元格宽度
    public static int cellHeight = 33;  // 单元格高度
    /**
     * cursorCol and cursorRow stay within the grid because drawCursorSelect clamps them. resetGame
     * puts the cursor at column 0, row 2.
     */
    public int cursorCol;     // 光标当前列
    public int cursorRow;     // 光标当前行

    public int extraCount; // 未使用
    /**
     * Each slot holds a plant id from 1 to 16, and 0 marks an empty slot. addPlant keeps the
     * filled slots packed at the front, which lets the loops over the bar stop at the first 0. The
     * slot index also indexes plantTimers and plantBlocked.
     */
    public int[] plantBar = new int[9];  // 植物选择条(9槽)
    /**
     * The array holds null lanes until resetGame fills it.
     */
    static Vector[] zombieLanes = new Vector[gridRows]; // 每行僵尸列表
    /**
     * Each row's Vector holds FallingItem bullets. resetGame replaces it together with
     * zombieLanes, and updateProjectiles tests bullets only against zombies in the same row.
     */
    static Vector[] bulletLanes = new Vector[gridRows]; // 每行子弹列表
    static Vector pendingList = new Vector();

    /**
     * Counts frames of the GO animation, from 1 to 31. resetGame sets it back to 0 so that each
     * round plays the animation again.
     */
    int introFrame;                           // 开场 GO 动画帧计数
    /**
     * Mode select uses 0 for adventure and 1 for survival. Up and down set the value directly,
     * with no wrap.
     */
    int menuIndex = 0;                           // 模式选择选中项
    // ── 按键映射 ────────────────────────────────
    public static int keyLayout = 1;
    /**
     * Each direction or OK flag ORs a dedicated bit with one number-pad bit. KEY_OK includes
     * KEY_5's 32, KEY_UP includes KEY_2's 4, KEY_DOWN KEY_8's 256, KEY_LEFT KEY_4's 16 and
     * KEY_RIGHT KEY_6's 64. As a result, isPressed(KEY_UP) is true when either the navigation key
     * or the 2 key is pressed.
     */
    public static final int KEY_OK = 16384 + 32;
    public static final int KEY_SOFT_LEFT = 32768;
    public static final int KEY_SOFT_RIGHT = 65536;
    public static final int KEY_DOWN = 2048 + 256;
    public static final int KEY_UP = 1024 + 4;
    public static final int KEY_LEFT = 4096 + 16;
    public static final int KEY_RIGHT = 8192 + 64;
    public static final int KEY_0 = 1;
    public static final int KEY_1 = 2;
    public static final int KEY_2 = 4;
    public static final int KEY_3 = 8;
    public static final int KEY_4 = 16;
    public static final int KEY_5 = 32;
    public static final int KEY_6 = 64;
    public static final int KEY_7 = 128;
    public static final int KEY_8 = 256;
    public static final int KEY_9 = 512;
    public static final int KEY_STAR = 256 * 1024;
    public static final int KEY_HASH = 512 * 1024;
    /**
     * The key callbacks assign this rather than OR into it, so it holds at most the latest key.
     * drawScreen reads it once per frame.
     */
    public static int keysDown;         // 当前按下
    /**
     * Computed only in drawScreen as the keys that are down now but were not held last frame. A
     * key therefore counts as pressed for exactly one frame.
     */
    public static int keysPressed;      // 本帧按下
    /**
     * Holds last frame's keysDown. It serves as the reference for edge detection and also tells
     * keyReleased whether a key was already sampled.
     */
    public static int keysHeld;         // 持续按住
    /**
     * Collects releases of keys that were never sampled as held. drawScreen strips these bits from
     * keysDown after registering the press, then clears this mask.
     */
    public static int keysReleased;     // 本帧释放
    // ── 菜单索引 ────────────────────────────────

    int menuTop = 40;                             // 菜单起始 Y
    /**
     * Shop row from 0 to 3. Up and down clamp it instead of wrapping, and the selected row both
     * places the red bar and picks the description.
     */
    int shopIndex;                             // 商店选中项
    /**
     * In-game menu entry from 0 to 4, wrapping at both ends in drawGameMenu. It is never reset, so
     * the menu reopens on the last entry used.
     */
    int gameMenuIndex;                             // 游戏内菜单索引
    /**
     * Filled by the constructor with one string per plant. drawAlmanac shows an entry only when
     * the matching unlocked flag is set.
     */
    String[] plantDescriptions;                           // 植物说明表

    // ── 持久化数据 ──────────────────────────────
    public static int coins;                              // 金币数
    /**
     * Set by updateZombies and read once at the end of the play frame. Both flags stay set until
     * resetGame clears them, and the screen change away from play keeps them from firing twice.
     */
    static boolean levelCleared;                           // 胜利标志
    static boolean levelLost;                              // 失败标志

    /**
     * Indexed [row][column]. A null cell is empty. resetGame allocates a fresh grid, and the
     * shovel in drawPlacing or a Unit reporting isDone clears a cell.
     */
    public static Unit[][] plantGrid = new Unit[gridRows][gridCols];
    /**
     * drawCursorSelect moves the cursor only at 0, and drawPlacing acts only at 1. An OK press in
     * drawCursorSelect switches to 1, and planting, the shovel or the right soft key returns to 0.
     */
    int placingMode;                      // 放置模式 0=浏览 1=放置
    /**
     * selCol and selRow are recomputed from selIndex each placing frame, five cards per row, and
     * only place the highlight.
     */
    int selCol;
    int selRow;
    /**
     * Values 0 to 8 address plantBar slots, and 9 is the shovel in the bottom-right cell of the
     * bar.
     */
    int selIndex;
    // ── UI 图像 ────────────────────────────────
    Image cardBlank;                                // 空白卡片
    Image cardPlant;                                // 植物卡片底图
    Image cardZombie;                               // 未使用
    Image cardUnknown;                              // 未知植物
    Image cardChan;                                 // 铲子卡片

    Image sunBox;                                   // 阳光框
    Image k1Image;                                  // k1 图
    /**
     * cardWidth and cardHeight are copied from card_blank.png when images load. Until then they
     * are 0, so layouts drawn earlier would collapse.
     */
    public static int cardWidth;                                  // 卡片宽度
    public static int cardHeight;                                  // 卡片高度

    // ── 植物数据 ────────────────────────────────
    public static int plantCount = 16;                                // 植物种类数
    /**
     * Indexed by plant id minus one. resetGame forces index 0 on. unlockReward sets indexes 1 to
     * 13 as levels are cleared, and the shop sets 13, 14 and 15. The array is persisted by
     * saveGame as 16 booleans.
     */
    public static boolean[] unlocked = new boolean[plantCount];              // 植物解锁状态
    /**
     * Persisted together with the unlock flags, and bought from the fourth shop row for 3000
     * coins.
     */
    public static boolean superMedicineBought;                           // 是否购买超级火药
    public static int[] plantCosts = {100, 50, 150, 50, 25, 175, 125, 100, // 植物价格
            175, 150, 200, 275, 350, 325, 200, 500};
    public static int[] plantHealth = {6, 4, 100, 30, 100, 6, 100, 4,
            10, 3, 6, 6, 6, 6, 50, 100};
    /**
     * Static fields are initialized in textual order, so frameMillis must stay declared above this
     * table for each division to see 50. The entries are cooldowns in ticks, e.g. 8000 / 50 = 160
     * ticks for plant id 1. Like plantCosts, plantHealth and actionDelay, the table holds 16 values
     * indexed by plant id minus one.
     */
    public static int[] plantCooldown = {8000 / (int) frameMillis, 8000 / (int) frameMillis,        // 植物冷却时间
            45000 / (int) frameMillis, 40000 / (int) frameMillis, 30000 / (int) frameMillis,
            8000 / (int) frameMillis, 45000 / (int) frameMillis, 8000 / (int) frameMillis,
            12000 / (int) frameMillis, 20000 / (int) frameMillis, 12000 / (int) frameMillis,
            20000 / (int) frameMillis, 20000 / (int) frameMillis, 20000 / (int) frameMillis,
            50000 / (int) frameMillis, 99000 / (int) frameMillis};
    /**
     * Per-plant timings in ticks, indexed by plant id minus one. For example, the first entry is
     * 1000 / 50 = 20 ticks and the entries of 999000 / 50 come to 19980 ticks.
     */
    public static int[] actionDelay = {1000 / (int) frameMillis, 20000 / (int) frameMillis, 0,
            999000 / (int) frameMillis, 0, 1000 / (int) frameMillis, 0, 15000 / (int) frameMillis,
            999000 / (int) frameMillis, 20000 / (int) frameMillis, 1000 / (int) frameMillis,
            1000 / (int) frameMillis, 1000 / (int) frameMillis, 1000 / (int) frameMillis,
            999000 / (int) frameMillis, 0};
    // ── 道具数据 ────────────────────────────────
    public static int itemCount = 8;                                // 道具种类数
    public static boolean[] itemOwned = new boolean[itemCount];           // 道具拥有状态
    /**
     * Nine entries, one for each zombie type spawned by the scripts and weight rows, which use
     * types 1 to 9.
     */
    public static int[] zombieHealth = {8, 16, 28, 16, 32, 6, 24, 8,
            64};
    /**
     * Indexed by zombie type: hitZombies writes the entry straight into a zombie's
     * health.
     */
    public static int[] zombieAlertHealth = {-1, 8, 8, 8, 8, 6, 24, 8,  // 受击后重置的僵尸血量
            64};
    public static int[] itemLevel = new int[itemCount];
    /**
     * Also nine entries per zombie type. Its values are not read anywhere in the shown methods.
     */
    public static int[] zombieBite = {1, 1, 1, 1, 2, 99, 2, 1,
            3};

    // ── 各关僵尸出场权重表 ──────────────────────
    static int[][] spawnWeights = {
            {1}, {1}, {1},
            {1, 1, 1, 1, 1, 1, 1, 2, 2, 2},
            {1, 1, 1, 2, 2},
            {1, 2},
            {1, 1, 1, 1, 1, 2, 2, 2, 3, 3},
            {1, 1, 1, 1, 1, 2, 2, 2, 3, 3},
            {1, 1, 1, 1, 2, 2, 2, 3, 3, 3},
            {1, 1, 1, 2, 2, 2, 3, 3, 3, 6},
            {1, 2, 3, 6},
            {1, 2, 3, 4, 6},
            {1, 1, 2, 2, 3, 3, 3, 4, 4, 6},
            {1, 1, 2, 2, 2, 3, 3, 3, 5, 5},
            {1, 1, 2, 2, 2, 3, 3, 3, 5, 5},
            {1, 1, 2, 3, 3, 5, 5, 6, 6, 7},
            {1, 1, 2, 3, 3, 5, 5, 6, 6, 7},
            {1, 1, 2, 3, 3, 5, 6, 6, 7, 7},
            {1, 3, 3, 4, 4, 5, 5, 5, 6, 6},
            {1, 2},
            {1, 1, 2, 3, 3, 5, 6, 6, 7, 7},
            {1, 2, 2, 3, 3, 3, 2, 2, 5, 5},
            {1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 5, 5, 5, 5, 7, 7, 7, 7, 9},
            {1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 5, 5, 5, 5, 7, 7, 7, 7, 9},
            {1, 2, 2, 3, 3, 4, 4, 6, 6, 9},
            {1, 1, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 7, 7, 7, 9, 9},
            {1, 1, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 7, 7, 7, 9, 9},
            {1, 1, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 7, 7, 7, 9, 9},
            {1, 1, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 7, 7, 7, 9, 9},
            {1, 1, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 7, 7, 7, 9, 9},
            {1, 1, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 7, 7, 7, 9, 9}};
    /**
     * One entry per adventure level, indexed by level minus one. A level cannot be won until
     * tickCount passes its entry; for example, level 1 needs more than 60000 / 50 = 1200 ticks,
     * which is one minute at 50 ms a frame. Survival, level 31, has no entry and never reaches
     * this table.
     */
    static long[] levelDurations = {60000L / frameMillis, 300000L / frameMillis,// 各关出怪时间长度(tick)
            300000L / frameMillis, 300000L / frameMillis,
            360000L / frameMillis, 420000L / frameMillis,
            540000L / frameMillis, 420000L / frameMillis,
            540000L / frameMillis, 420000L / frameMillis,
            540000L / frameMillis, 480000L / frameMillis,
            420000L / frameMillis, 300000L / frameMillis,
            300000L / frameMillis, 420000L / frameMillis,
            420000L / frameMillis, 540000L / frameMillis,
            300000L / frameMillis, 180000L / frameMillis,
            360000L / frameMillis, 420000L / frameMillis,
            540000L / frameMillis, 420000L / frameMillis,
            420000L / frameMillis, 540000L / frameMillis,
            540000L / frameMillis, 300000L / frameMillis,
            540000L / frameMillis, 600000L / frameMillis,};

    // ── 卡片面板位置 ────────────────────────────
    int cardStartX = 0;                                     // 卡片面板起始 X
    /**
     * cardStartX and cardStartY are where the chooser panel rests. panelX and panelY animate
     * towards them, and the chooser highlight is drawn at the rest position.
     */
    int cardStartY = 0;                                     // 卡片面板起始 Y
    /**
     * Shared by drawCardPanel and drawAlmanac. The almanac recentres the panel on every frame it
     * draws, while the chooser only moves panelX back to cardStartX on a reset.
     */
    int panelX = cardStartX;                          // 面板当前 X(动画用)
    int panelY = cardStartY;                          // 面板当前 Y(动画用)
    /**
     * resetGame sets this so the next drawCardPanel call places the panel fully above the screen
     * before it slides in.
     */
    boolean panelReset;                           // 面板重置标志

    // ── 震动 / 闪屏 ─────────────────────────────
    static boolean flashActive;                           // 闪屏激活
    /**
     * Counts the frames drawn since startFlash. White fills land on the even steps.
     */
    static int flashStep;                               // 闪屏帧步进
    static int flashLength;                             // 闪屏时长(帧)
    /**
     * Set by startShake and read at the start of each frame in applyShake.
     */
    static boolean shakeActive;                           // 震动激活
    static int shakeStep;                               // 震动帧步进
    static int shakeLength;                             // 震动时长(帧)

    // ── 游戏运行时状态 ──────────────────────────
    public static int sunCoins = 50;                             // 场上阳光数
    /**
     * Shared by the plant chooser and the almanac as a 0-to-15 card index. resetGame zeroes it,
     * while the almanac leaves its last position.
     */
    int cardIndex;                             // 卡片选择索引
    /**
     * A 7-frame counter, from 0 to 6, that drives the blinking highlights. The almanac, the
     * chooser and placing mode all advance it, and only one of them runs in any given frame.
     */
    int animFrame;                              // 动画帧计数

    /**
     * Always 0 or negative. The ground image and every grid coordinate add it. phaseChoose scrolls
     * it left to show the ground's right end, phaseSlideOut brings it back to 0, and drawGround
     * shifts it one cell at a time during play.
     */
    public static int scrollX = 0;                                // 背景滚动偏移
    /**
     * Main menu entry from 0 to 5, wrapping at both ends.
     */
    int startMenuIndex;                                // 开始菜单选中项
    /**
     * Cycles -2, -1, 0, 1, 2, 3 and then restarts. Its absolute value, 2, 1, 0, 1, 2, 3, is the
     * sideways bob of the pointing fingers.
     */
    int fingerPhase = -2;                                // 手指动画相位

    /**
     * The zombie types of the running wave, spawned one per waveDelay. startWave replaces it and
     * tickWave walks it by scriptIndex.
     */
    int[] waveScript;                               // 当前波次脚本
    int waveDelay;                          // 当前刷怪间隔
    int bannerTimer;                        // 波次提示倒计时
    int scriptIndex = 0;                         // 脚本索引
    int scriptTick = 0;                         // 脚本 tick
    /**
     * True from startWave until tickWave has run past the script's end. updateZombies refuses a
     * win while it is set.
     */
    boolean scriptRunning = false;                      // 脚本是否运行中

    /**
     * Levels 1 to 30 are adventure and 31 is survival, which the code tests for by value
     * throughout. The initial 2 is always overwritten by level select or mode select before play
     * starts.
     */
    int level = 2;                              // 当前关卡
    /**
     * The highest level that level select offers. It rises after each win, is capped at 30, and is
     * persisted.
     */
    static int maxLevel = 1;                              // 最大可选关卡
    /**
     * Counts regular spawns since resetGame. The first three follow a special rule in
     * spawnZombieTick.
     */
    int spawnCount;                                 // 僵尸总数计数
    /**
     * Ticks between regular spawns. It starts at 600 after resetGame and drops by 2 after each
     * spawn, down to the floors in spawnZombieTick.
     */
    int spawnInterval;                          // 当前刷怪间隔
    int spawnTick = 1000;                          // 刷怪 tick
    int selectedLevel = 1;                            // 选关界面选中项

    /**
     * Remaining cooldown ticks for each bar slot. drawPlacing sets an entry on planting and
     * decayPlantTimers counts it down.
     */
    int[] plantTimers = new int[9];                               // 植物冷却计时器
    /**
     * Recomputed each play frame. A slot is blocked while it cools down or while the sun is below
     * the plant's cost, and a blocked slot can neither be planted nor drawn without its shadow.
     */
    boolean[] plantBlocked = new boolean[9];                                // 为 true 时植物不可种

    /**
     * Counts zombies removed during a survival round. resetGame zeroes it.
     */
    int killCount;                                 // 怪物击杀数
    /**
     * The best survival kill count. It is persisted, so it survives restarts once saveGame runs.
     */
    static int bestKills;                                // 最高击杀数

    // ── 游戏图像资源 ────────────────────────────
    static Image groundImg;                                 // 地面背景
    /**
     * Static images are loaded once by loadImages, guarded by groundImg being null, and are kept
     * for the rest of the run.
     */
    static Image cardImg;                                   // 植物卡片
    static Image kuangImg;                                  // 框图
    static Image menuImg;                                   // 菜单背景
    static Image numImg;                                    // 数字图
    static Image num2Img;                                   // 数字图2
    static Image shadowImg;                                 // 阴影
    static Image c1Img;                                     // c1
    static Image fingerImg;                                 // 手指
    static Image goImg;                                     // GO!
    static Image iceImg;                                    // 冰块
    static Image bgImg;                                     // 通用背景

    // ── 动画系统 ────────────────────────────────
    Sprite plantAnim;
    /**
     * Built in loadImages from the sheets loaded next to them. The static sheet data is public, so
     * objects made elsewhere can share it.
     */
    Sprite zombieAnim;
    Sprite coverAnim;
    public static SpriteSheet plantAnimData;
    public static SpriteSheet zombieAnimData;
    public static SpriteSheet coverAnimData;
    public static Image plantSheet;
    public static Image zombieSheet;
    public static Image bulletImg;
    public static Image coverImg;
    // ── 音频 ────────────────────────────────────
    MidiPlayer music;                                 // MIDI 播放器

    // ── 等待重新进入 ────────────────────────────
    boolean musicBeforePause = false;                           // 暂停前的音乐状态
    /**
     * gameLoop checks this once per iteration. Once it is false the loop ends and exitApp runs.
     */
    boolean running = true;                              // 游戏主循环标志

    // ── 介绍片 ──────────────────────────────────
    int introOffset = 0;                                // 介绍片 Y 偏移
    /**
     * introOffset, introPhase and dialogIndex are the state of drawDialog's slide-in, text and
     * slide-out sequence.
     */
    int introPhase = 0;                                // 介绍片相位
    int dialogIndex = 0;                                // 对话序号

    // ── 屏幕返回栈 ──────────────────────────────
    int returnScreen = 0;                                // 上级返回目标
    /**
     * A return slot used only by the pause prompt, kept apart from returnScreen so that pausing
     * does not lose where a menu should return to.
     */
    int pauseReturnScreen = 0;                                // 次级返回目标

    /**
     * Mirrors the boolean in record store "buy", which loadPurchase and savePurchase read and
     * write.
     */
    boolean purchased;
    public static final int ANGLE_OFFSET = -45;
    Image logoImg;
    Image titleImg;

    /**
     * 键码转键标志(根据映射方案切换)
     */
    private static int keyCodeToFlag(int keyCode) {
        // Turns a device key code into one of the bit flags above. keyLayout only picks the
        // layout for codes 1 to 7 and 20 to 22. Codes are compared by absolute value, so negative
        // device codes map the same way.
        switch (keyLayout) {
            // In layout 1, the absolute codes 1 to 7 map in order to up, down, left, right, OK,
            // left soft and right soft. For example, a device code of -5 gives KEY_OK.
            case 1:
                switch (Math.abs(keyCode)) {
                    case 1:
                        return KEY_UP;
                    case 2:
                        return KEY_DOWN;
                    case 3:
                        return KEY_LEFT;
                    case 4:
                        return KEY_RIGHT;
                    case 5:
                        return KEY_OK;
                    case 6:
                        return KEY_SOFT_LEFT;
                    case 7:
                        return KEY_SOFT_RIGHT;
                }
                break;
            // In layout 2, codes 3 and 4 have no case, so they break out and reach the number-pad
            // switch. Neither equals a number-pad code, so they map to 0.
            case 2:
                switch (Math.abs(keyCode)) {
                    case 1:
                        return KEY_UP;
                    case 2:
                        return KEY_LEFT;
                    case 5:
                        return KEY_RIGHT;
                    case 6:
                        return KEY_DOWN;
                    case 20:
                        return KEY_OK;
                    case 21:
                        return KEY_SOFT_LEFT;
                    case 22:
                        return KEY_SOFT_RIGHT;
                }
                break;
            // Layout 3 matches layout 1 for codes 1 to 5 but takes the soft keys from 21 and 22,
            // so code 6 or 7, which the pointer zones send, maps to 0 here.
            case 3:
                switch (Math.abs(keyCode)) {
                    case 1:
                        return KEY_UP;
                    case 2:
                        return KEY_DOWN;
                    case 3:
                        return KEY_LEFT;
                    case 4:
                        return KEY_RIGHT;
                    case 5:
                        return KEY_OK;
                    case 21:
                        return KEY_SOFT_LEFT;
                    case 22:
                        return KEY_SOFT_RIGHT;
                }
        }
        // 默认映射
        switch (Math.abs(keyCode)) {
            // MIDP's number-pad key codes, each mapped to its single digit bit.
            case Canvas.KEY_NUM0:
                return KEY_0;
            case Canvas.KEY_NUM1:
                return KEY_1;
            case Canvas.KEY_NUM2:
                return KEY_2;
            case Canvas.KEY_NUM3:
                return KEY_3;
            case Canvas.KEY_NUM4:
                return KEY_4;
            case Canvas.KEY_NUM5:
                return KEY_5;
            case Canvas.KEY_NUM6:
                return KEY_6;
            case Canvas.KEY_NUM7:
                return KEY_7;
            case Canvas.KEY_NUM8:
                return KEY_8;
            case Canvas.KEY_NUM9:
                return KEY_9;
            case Canvas.KEY_STAR:
                return KEY_STAR;
            case Canvas.KEY_POUND:
                return KEY_HASH;
        }
        // An unknown key gives 0. keyPressed still stores it, which erases whatever key was
        // waiting in keysDown.
        return 0;
    }

    /**
     * 按键按下回调
     */
    public void keyPressed(int keyCode) {
        // Input is dropped during a lock rather than queued, so keys pressed while the panel
        // slides out are lost.
        if (inputLock > 0) {
            return;
        }
        int flag = keyCodeToFlag(keyCode);
        // The mask is assigned, not ORed, so two keys pressed in the same frame leave only the
        // second.
        keysDown = flag;
    }

    /**
     * 按键释放回调
     */
    public void keyReleased(int keyCode) {
        // The same mapping as on press must be used here so that the cleared bit matches the one
        // that keyPressed stored.
        int flag = keyCodeToFlag(keyCode);
        // A key already sampled as held is cleared from keysDown. A key pressed and released
        // between two frames was never in keysHeld, so its bit stays in keysDown for the next
        // frame to register as a press, and it is recorded in keysReleased, which that frame then
        // clears from keysDown.
        if ((keysHeld & flag) != 0) {
            keysDown &= ~flag;
        } else {
            keysReleased |= flag;
        }
    }

    /**
     * 清空输入状态
     */
    public static void clearInput() {
        // Zeroing keysPressed as well as keysDown and keysHeld stops the rest of this frame's
        // isPressed checks from seeing the key that was just handled. keysReleased is left alone,
        // which is harmless because it can only clear bits.
        keysHeld = 0;
        keysPressed = 0;
        keysDown = 0;
    }

    /**
     * 锁定输入指定帧数
     */
    public static void lockInput(int frames) {
        // lockInput(0) clears the keys without any lock, which is how pauseGame uses it.
        inputLock = frames;
        keysHeld = 0;
        keysPressed = 0;
        keysDown = 0;
    }

    /**
     * 指针拖动回调
     */
    protected void pointerDragged(int x, int y) {
        if (inputLock > 0) {
            return;
        }
        // The bottom-left 35 × 40 px corner acts like device code 6. Under keyLayout 1 that is the
        // left soft key, but under layout 2 it maps to KEY_DOWN and under layout 3 to 0.
        if (x > 0 && x < 35 && y > screenHeight - 40 && y < screenHeight) {
            // A drag keeps rewriting keysDown while the finger stays in a zone, but keysHeld then
            // already holds that bit, so no second press is registered.
            keysDown = keyCodeToFlag(6);
        }
        if (x < screenWidth && x > screenWidth - 35 && y > screenHeight - 40 && y < screenHeight) {
            keysDown = keyCodeToFlag(7);
        }
    }

    /**
     * 指针按下回调
     */
    protected void pointerPressed(int x, int y) {
        // Same two corner zones as pointerDragged: touching bottom-left or bottom-right acts as
        // the code 6 or code 7 key.
        if (inputLock > 0) {
            return;
        }
        if (x > 0 && x < 35 && y > screenHeight - 40 && y < screenHeight) {
            keysDown = keyCodeToFlag(6);
        }
        if (x < screenWidth && x > screenWidth - 35 && y > screenHeight - 40 && y < screenHeight) {
            keysDown = keyCodeToFlag(7);
        }
    }

    /**
     * 指针释放回调
     */
    protected void pointerReleased(int x, int y) {
        // Releases the soft key that a touch zone pressed, as keyReleased does for a key.
        keyReleased(6);
        // Releasing both codes is safe whichever zone was touched, because keyReleased only clears
        // bits or records them as released.
        keyReleased(7);
    }

    /**
     * 判断该键标志本帧是否刚按下
     */
    static boolean isPressed(int flag) {
        // A flag of -1 has every bit set, so the title and pause screens use isPressed(-1) to
        // react to any key.
        if ((keysPressed & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断该键标志是否持续按住
     */
    static boolean isHeld(int flag) {
        // Unlike isPressed, this stays true on every frame the key remains held, because keysHeld
        // is refreshed from keysDown each frame.
        if ((keysHeld & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 按键重复回调
     */
    public void keyRepeated(int keyCode) {
        if (inputLock > 0) {
            return;
        }
        // Repeats assign the same flag again. keysHeld already contains it, so holding a key does
        // not produce new presses.
        keysDown = keyCodeToFlag(keyCode);
    }

    /**
     * Called once per paint. It samples input first, so every isPressed check inside the screen
     * branches sees the same frame's keys. Then it clears the screen, applies any shake, runs the
     * current screen's branch and finally draws any flash on top.
     */
    private void drawScreen(Graphics g) {
        keysPressed = (~keysHeld) & keysDown;   // 边沿检测：仅本帧按下
        // Example: the 2 key goes down and keysDown is 4. This frame keysPressed is 4 and keysHeld
        // becomes 4. Next frame keysPressed is ~4 & 4 = 0, so one press counts once.
        keysHeld = keysDown;
        // A key pressed and released between two frames was registered as a press just above.
        // Removing its bit now keeps the next frame from seeing it as held.
        keysDown &= ~keysReleased;
        keysReleased = 0;
        g.setFont(font);
        // The clear happens before applyShake, so the black background is not offset by the shake.
        fillScreen(g, 0);
        // applyShake translates the Graphics, so every drawing call below is shifted by the same
        // random offset this frame.
        applyShake(g);
        switch (screenState) {
            // The first screen after start-up. It only records the choice in soundOn, and setMusic
            // is applied during loading.
            case stateSoundPrompt:
                g.setColor(0xffffff);
                g.drawString("是否开启音乐", screenWidth / 2 - font.stringWidth("是否开启音乐") / 2, screenHeight / 2 - font.getHeight(), 0);
                g.drawString("是", 4, screenHeight - 4 - font.getHeight(), 0);
                g.drawString("否", screenWidth - 4 - font.stringWidth("否"), screenHeight - 4 - font.getHeight(), 0);
                if (isPressed(KEY_SOFT_LEFT)) {
                    soundOn = true;
                    screenState = stateLoading;
                }
                if (isPressed(KEY_SOFT_RIGHT)) {
                    soundOn = false;
                    screenState = stateLoading;
                }
                break;
            //加载
            case stateLoading:

                // Loading runs entirely inside this one paint call: images, the game record and
                // the purchase record are read, music is applied, and the title screen is entered,
                // so this branch runs only once.
                fillScreen(g, 0);
                g.setColor(0xffffff);
                g.drawString("读取中。。。", (screenWidth - font.stringWidth("读取中。。。")) / 2, screenHeight / 2, 0);
                loadImages();
                loadGame();
                loadPurchase();
                setMusic(soundOn);
                gotoScreen(stateTitleA);
                break;
            case stateGame:
                drawGround(g);
                switch (phase) {
                    case phaseChoose:
                        // Scrolls the ground left 10 px per frame until its right edge is within
                        // 10 px of the screen's edge, then pins that edge to the screen. For a
                        // ground 400 px wide, scrollX goes 0, -10, ..., -150 and then settles at
                        // 240 - 400 = -160.
                        if (scrollX + groundImg.getWidth() > screenWidth + 10) {
                            scrollX -= 10;
                            setScrollX(scrollX);
                        } else {
                            scrollX = screenWidth - groundImg.getWidth();
                            setScrollX(scrollX);
                        }
                        // The panel is drawn before updateCardSelect so that the blinking
                        // highlight lands on top of the cards. The bar below is drawn afterwards.
                        drawCardPanel(g);
                        updateCardSelect(g);
                        drawGameField(g);
                        g.setColor(0xffffff);
                        g.drawString("开始", 4, screenHeight - font.getHeight() - 4, 0);
                        g.drawString("返回", screenWidth - 4 - font.stringWidth("返回"), screenHeight - font.getHeight() - 4, 0);
                        g.drawString("5键选择植物", (screenWidth - font.stringWidth("5键选择植物")) / 2, screenHeight - font.getHeight() - 4, 0);
                        // Starting needs at least one chosen card, and plantBar[0] is enough to
                        // test because the bar is packed from the front. The 10-frame inputLock
                        // keeps keys out while the panel slides away, and the return skips this
                        // frame's flash drawing.
                        if (isPressed(KEY_SOFT_LEFT) && plantBar[0] != 0) {
                            phase = phaseSlideOut;
                            inputLock = 10;
                            return;
                        }
                        // Going back does not reset the round. The chosen bar and plantGrid stay
                        // until the next resetGame.
                        if (isPressed(KEY_SOFT_RIGHT)) {
                            gotoScreen(stateModeSelect);
                            menuIndex = 0;
                            return;
                        }
                        break;
                    // 选择完植物跳到选择页面后的过度动画
                    case phaseSlideOut:
                        // The ground scrolls back right 10 px per frame until scrollX reaches 0,
                        // while drawCardPanel slides the panel up and eventually moves the phase
                        // on to phaseGo.
                        if (scrollX < 0) {
                            scrollX += 10;
                        } else {
                            scrollX = 0;
                        }
                        drawCardPanel(g);
                        drawGameField(g);
                        break;

                    case phaseGo:
                        // playGoAnimation returns true on its 31st frame, so play starts on the
                        // following frame.
                        if (playGoAnimation(g)) {
                            phase = phasePlay;
                        }
                        drawGameField(g);
                        break;
                    // 游戏主体部分
                    case phasePlay:
                        tickCount++;
                        // One sun drop every 10000 / 50 = 200 ticks, which at 50 ms a frame is
                        // every 10 seconds; the first arrives at tickCount 200.
                        if (tickCount % (10000 / (int) frameMillis) == 0) {
                            sunCoins += 25;
                        }
                        // Waves are scheduled before spawning and before tickWave, so a wave that
                        // starts on this tick begins counting toward its first spawn in the same
                        // frame.
                        scheduleWave(level);
                        // Timers decay before the blocked flags are recomputed, so a card frees up
                        // in the same frame its timer reaches 0.
                        decayPlantTimers();
                        // Blocked flags are recomputed after this frame's sun income, so a card
                        // whose cost was just reached is usable at once.
                        updatePlantBlocked();
                        // drawCursorSelect runs before drawPlacing. When OK opens placing mode, it
                        // calls clearInput, so drawPlacing in the same frame does not treat that
                        // OK as picking a card.
                        drawCursorSelect(g);
                        drawGameField(g);
                        drawPlacing(g);
                        // Plants update before zombies and bullets. A plant's work this frame
                        // therefore acts on zombie positions from the previous frame, and any
                        // bullets it adds are moved later in the same frame.
                        updatePlants(g);
                        spawnZombieTick();
                        // tickWave checks scriptRunning again itself, so this outer test only
                        // skips the surrounding prints.
                        if (scriptRunning) {
                            logText("aaa");
                            tickWave();
                            logText("bbb");
                        }
                        updateZombies(g);
                        updateProjectiles(g);
                        drawWarning(g);

                        g.setColor(0xffffff);
                        g.drawString("菜单", 4, screenHeight - font.getHeight() - 4, 0);
                        g.drawString(placingMode == 0 ? "暂停" : "取消", screenWidth - 4 - font.stringWidth("返回"), screenHeight - font.getHeight() - 4, 0);

                        if (isPressed(KEY_SOFT_LEFT)) {
                            gotoScreen(stateGameMenu);
                        }
                        // In browse mode, the right soft key pauses: pushReturn remembers the game
                        // screen in pauseReturnScreen and the music state is saved before it
                        // stops. In placing mode the same key only cancels placing.
                        if (isPressed(KEY_SOFT_RIGHT)) {
                            if (placingMode == 0) {
                                pushReturn(stateReturnPrompt);
                                musicBeforePause = musicPlaying;
                                setMusic(false);
                            } else {
                                placingMode = 0;
                            }
                        }
                        // The win is handled after all of the frame's updates. It switches screen,
                        // grants the level's reward, raises maxLevel and saves, which persists the
                        // reward's unlocks or coins. Because the screen changes, this block cannot
                        // run twice for one win.
                        if (levelCleared) {
                            gotoScreen(stateWin);
                            unlockReward(level);
                            // Clearing level n offers level n + 1. Clearing level 30 would give
                            // 31, which the cap below holds at 30, so level select never offers
                            // survival.
                            if (level + 1 > maxLevel) {
                                maxLevel = level + 1;
                            }
                            if(maxLevel>30){
                                maxLevel = 30;
                            }
                            saveGame();
                        }
                        if (levelLost) {
                            gotoScreen(stateLose);
                            // Only a survival loss saves, which persists a new bestKills. In
                            // adventure a loss leaves the store untouched.
                            if(level==31){
                                saveGame();
                            }
                        }
                        break;

                }
                break;
            // 标题画面
            case stateTitleA:
            case stateTitleB:
                // The title image is loaded lazily on first display. A failed load is ignored, so
                // titleImg stays null.
                if (titleImg == null) {
                    try {
                        titleImg = Image.createImage("/title.png");
                    } catch (IOException ignored) {

                    }
                }
                g.drawImage(titleImg, 0, 0, 0);
                g.setColor(0x000000);
                String tip = "按任意键继续";
                drawOutlinedText(g, tip, (screenWidth - font.stringWidth(tip)) / 2, screenHeight - 40, 0, 0xffffff);
                // Any key leaves the title. The isPressed(-1) test matches every bit.
                if (isPressed(-1)) {
                    gotoScreen(stateMainMenu);
                }
                break;
            // 主菜单
            case stateMainMenu:
                g.drawImage(bgImg, 0, 0, 0);
                drawStartMenu(g);
                break;
            // gotoScreen recorded the screen that opened this query in returnScreen, which is
            // either the main menu or the in-game menu, so both answers go back there.
            case stateSoundQuery: {
                g.drawImage(bgImg, 0, 0, 0);
                g.setColor(0x000000);
                g.drawString("是否开启音乐？", (screenWidth - font.stringWidth("是否开启音乐？")) / 2, screenHeight / 2, 0);
                g.drawString("是", 4, screenHeight - font.getHeight() - 4, 0);
                g.drawString("否", screenWidth - font.stringWidth("否") - 4, screenHeight - font.getHeight() - 4, 0);
                if (isPressed(KEY_SOFT_LEFT)) {
                    setMusic(true);
                    gotoScreen(returnScreen);
                }
                if (isPressed(KEY_SOFT_RIGHT)) {
                    setMusic(false);
                    gotoScreen(returnScreen);
                }
                break;
            }

            case stateModeSelect: {
                g.drawImage(bgImg, 0, 0, 0);

                g.setColor(0xff0000);
                if (menuIndex == 0) {
                    g.fillRect((screenWidth - font.stringWidth("闯关模式")) / 2 - 5, screenHeight / 2 - 10 - 3, font.stringWidth("闯关模式") + 10, font.getHeight() + 6);
                } else if (menuIndex == 1) {
                    g.fillRect((screenWidth - font.stringWidth("闯关模式")) / 2 - 5, screenHeight / 2 + 10 - 3, font.stringWidth("闯关模式") + 10, font.getHeight() + 6);
                }

                g.setColor(0x000000);
                g.drawString("闯关模式", (screenWidth - font.stringWidth("闯关模式")) / 2, screenHeight / 2 - 10, 0);
                g.drawString("生存模式", (screenWidth - font.stringWidth("生存模式")) / 2, screenHeight / 2 + 10, 0);
                g.drawString("确定", 4, screenHeight - font.getHeight() - 4, 0);
                g.drawString("返回", screenWidth - 4 - font.stringWidth("返回"), screenHeight - font.getHeight() - 4, 0);
                if (isPressed(KEY_UP)) {
                    menuIndex = 0;
                }
                if (isPressed(KEY_DOWN)) {
                    menuIndex = 1;
                }
                // Adventure opens level select on the highest unlocked level. Survival sets level
                // 31 and resets the round at once; resetGame does not depend on screenState, so
                // the call order here does not matter.
                if (isPressed(KEY_OK) || isPressed(KEY_SOFT_LEFT)) {
                    switch (menuIndex) {
                        case 0: // 闯关模式 -> 进入选关
                            gotoScreen(stateLevelSelect);
                            selectedLevel = maxLevel;
                            break;
                        case 1: // 生存模式 -> 直接开始生存关
                            level = 31;
                            gotoScreen(stateGame);
                            resetGame();
                            break;
                    }
                }
                if (isPressed(KEY_SOFT_RIGHT)) {
                    gotoScreen(stateMainMenu);
                }
                break;
            }

            // Help pages through TextPager. The right soft key returns by assigning returnScreen
            // directly instead of calling gotoScreen, so the return target is left as it was.
            case stateAbout: {
                TextPager.drawTypewriter(g, "关于：\n" +
                        "客服电话：000-00000000\n" +
                        "示例工作室\n" +
                        "帮助：\n" +
                        "可怕的僵尸偷偷来到了您的大门前，庭院中的植物成为了最后一道防线。\n" +
                        "游戏分为闯关和生存两种模式。每关开始前您需要选择本关要使用的植物，移动光标到要选择的植物卡片上按下导航中键就选定了本植物，如果再按下导航中键则取消选择该植物。所有要使用的植物都选择好后点击左软键开始，进入关卡。\n" +
                        "游戏开始后，先选择要种植植物的地块点击导航中键，点击后光标会自动移动到屏幕下方的植物列表上，选择要种的植物就可以了，如果想丢弃地图上的植物，在点选了该植物的地块后选择铲子便丢弃成功。要注意的是每种植一种植物都需要一定的阳光，阳光可以通过向日葵和系统自动掉落来获得，多多种植向日葵吧。另外，刚刚种植过的植物要等一定的时间才可以再次种植哦。\n" +
                        "对应按键：\n" +
                        "导航键上下左右或数字键2468控制光标移动；\n" +
                        "导航中键选择植物；\n" +
                        "左右软键为系统菜单或暂停。\n" +
                        "植物大战僵尸欢喜版，祝您开心快乐心想事成！", 0xffffff, 10, 10, screenWidth - 20, screenHeight - 50);
                g.drawString("上下键翻页", screenWidth / 2 - font.stringWidth("上下键翻页") / 2, screenHeight - font.getHeight() - 4, 0);
                g.drawString("返回", screenWidth - 4 - font.stringWidth("返回"), screenHeight - font.getHeight() - 4, 0);
                if (isPressed(KEY_DOWN) || isPressed(KEY_OK)) {
                    TextPager.nextPage();
                }
                if (isPressed(KEY_UP)) {
                    TextPager.prevPage();
                }
                // TextPager.reset is called before leaving so that the next text shown starts from
                // its first page.
                if (isPressed(KEY_SOFT_RIGHT)) {
                    TextPager.reset();
                    screenState = returnScreen;
                }
                break;
            }
            case stateGameMenu:
                drawGameMenu(g);
                break;


            //退出确认对话框
            case stateExitConfirm:
                g.setColor(0xffffff);
                g.drawString("确定退出游戏？", screenWidth / 2 - font.stringWidth("确定退出游戏？") / 2, screenHeight / 2 - 20, 0);
                g.drawString("是", 4, screenHeight - 4 - font.getHeight(), 0);
                g.drawString("否", screenWidth - 4 - font.stringWidth("否"), screenHeight - 4 - font.getHeight(), 0);
                if (isPressed(KEY_SOFT_LEFT)) {
                    // Only stops the loop; gameLoop finishes its current iteration and then calls
                    // exitApp.
                    running = false;
                }
                if (isPressed(KEY_SOFT_RIGHT)) {
                    screenState = returnScreen;
                }
                break;
            //等待重新进入的屏幕
            case stateReturnPrompt:
                fillScreen(g, 0);
                g.setColor(0xffffff);
                g.drawString("按任意键返回游戏", (screenWidth - font.stringWidth("按任意键返回游戏")) / 2, screenHeight / 2, 0);
                // Any key resumes the screen saved by pushReturn and restores the music to the
                // state it had when the pause began.
                if (isPressed(-1)) {
                    screenState = pauseReturnScreen;
                    setMusic(musicBeforePause);
                }
                break;
            case stateLevelSelect: {
                g.drawImage(bgImg, 0, 0, 0);
                g.setColor(0x000000);
                g.drawString("按上下键选关", (screenWidth - font.stringWidth("按上下键选关")) / 2, screenHeight / 2 - 10, 0);
                g.drawString("第" + selectedLevel + "关", (screenWidth - font.stringWidth("第" + selectedLevel + "关")) / 2, screenHeight / 2 + 10, 0);
                // Down lowers and up raises the level, clamped to 1 to maxLevel. With maxLevel 1
                // both keys leave it at 1.
                if (isPressed(KEY_DOWN)) {
                    selectedLevel--;
                    if (selectedLevel < 1) {
                        selectedLevel = 1;
                    }
                }
                if (isPressed(KEY_UP)) {
                    selectedLevel++;
                    if (selectedLevel > maxLevel) {
                        selectedLevel = maxLevel;
                    }
                }
                if (isPressed(KEY_SOFT_LEFT) || isPressed(KEY_OK)) {
                    this.level = selectedLevel;
                    // Level 1 shows help first. returnScreen is set to stateGame, so leaving help
                    // enters the round, which resetGame has already prepared.
                    if (level == 1) {
                        screenState = stateAbout;
                        returnScreen = stateGame;
                    } else {
                        gotoScreen(stateGame);
                    }
                    // resetGame also sets selectedLevel back to 1, so the next visit to level
                    // select starts from maxLevel only because mode select sets it again.
                    resetGame();
                }
                break;
            }
            case stateWin:
                fillScreen(g, 0x000000);
                g.setColor(0xffffff);
                g.drawString("恭喜你防守成功！", (screenWidth - font.stringWidth("恭喜你防守成功！")) / 2, screenHeight / 3, 0);
                drawRewardText(g, level);
                g.drawString("下一关", 3, screenHeight - 3 - font.getHeight(), 0);
                g.drawString("退出", screenWidth - font.stringWidth("退出") - 3, screenHeight - 3 - font.getHeight(), 0);
                if (isPressed(KEY_SOFT_LEFT)) {
                    // Next level increments level before resetGame. After level 30 this gives 31,
                    // which the rest of the code treats as survival.
                    level++;
                    resetGame();
                    gotoScreen(stateGame);
                }
                if (isPressed(KEY_SOFT_RIGHT)) {
                    gotoScreen(stateMainMenu);
                }
                break;
            case stateLose:
                fillScreen(g, 0x000000);
                g.setColor(0xffffff);
                // Level 31 shows this round's kills and the stored best, while adventure levels
                // show the plain loss text.
                if(level==31){
                    g.drawString("成功消灭了"+killCount+"只僵尸",(screenWidth - font.stringWidth("成功消灭了"+killCount+"只僵尸")) / 2, screenHeight / 3, 0);
                    g.drawString("最高记录是"+bestKills+"只",(screenWidth - font.stringWidth("最高记录是"+bestKills+"只")) / 2, screenHeight / 3+font.getHeight()+3, 0);
                }else {
                    g.drawString("你失败了",(screenWidth - font.stringWidth("你失败了")) / 2, screenHeight / 3, 0);
                    g.drawString("僵尸吃掉了你的脑子",(screenWidth - font.stringWidth("僵尸吃掉了你的脑子")) / 2, screenHeight / 3+font.getHeight()+4, 0);
                }
                g.drawString("再玩一次", 3, screenHeight - 3 - font.getHeight(), 0);
                g.drawString("退出", screenWidth - font.stringWidth("退出") - 3, screenHeight - 3 - font.getHeight(), 0);
                // Retry keeps the same level and starts again from card selection.
                if (isPressed(KEY_SOFT_LEFT)) {
                    resetGame();
                    gotoScreen(stateGame);
                }
                if (isPressed(KEY_SOFT_RIGHT)) {
                    gotoScreen(stateMainMenu);
                }
                break;

            //返回主菜单对话框
            case stateReturnMenu:
                // A plain yes or no dialog whose answer is handled just below, without gotoScreen,
                // so returnScreen is left as it was.
                g.setColor(0xffffff);
                g.drawString("是否回主菜单？", screenWidth / 2 - font.stringWidth("是否回主菜单？") / 2, screenHeight / 2 - 20, 0);
                g.drawString("是", 4, screenHeight - 4 - font.getHeight(), 0);
                g.drawString("否", screenWidth - 4 - font.stringWidth("否"), screenHeight - 4 - font.getHeight(), 0);
                // Returns to the main menu without touching the round's state. The next start goes
                // through resetGame, so survival saves first to keep a new best.
                if (isPressed(KEY_SOFT_LEFT)) {
                    screenState = stateMainMenu;
                    if(level==31){
                        saveGame();
                    }
                }
                if (isPressed(KEY_SOFT_RIGHT)) {
                    screenState = stateGameMenu;
                }
                break;
            case stateAlmanac:
                g.drawImage(bgImg, 0, 0, 0);
                drawAlmanac(g);
                break;
            case stateShop:
                g.drawImage(bgImg, 0, 0, 0);
                drawShop(g);
                break;
        }

        // The flash is drawn after every screen, so it covers menus too. It is still offset by any
        // shake applied this frame.
        drawFlash(g);
    }

    /**
     * In-game menu with five entries wrapping 0 to 4. The red bar follows gameMenuIndex in steps
     * of font height + 4.
     */
    public void drawGameMenu(Graphics g) {
        // Entries are spaced font height + 4 px apart from y 80. With a 16 px font, entry 2 sits
        // at y 120 and its red bar starts at 118.
        int offsetY = 80;
        g.setColor(0xff0000);
        g.fillRect((screenWidth - font.stringWidth("返回游戏")) / 2 - 5, offsetY - 2 + gameMenuIndex * (font.getHeight() + 4), font.stringWidth("返回游戏") + 10, font.getHeight() + 2);
        g.setColor(0xffffff);


        g.drawString("返回游戏", (screenWidth - font.stringWidth("返回游戏")) / 2, offsetY, 0);
        g.drawString("设  置", (screenWidth - font.stringWidth("设  置")) / 2, offsetY + (font.getHeight() + 4), 0);
        g.drawString("图  鉴", (screenWidth - font.stringWidth("图  鉴")) / 2, offsetY + (font.getHeight() + 4) * 2, 0);
        g.drawString("帮助关于", (screenWidth - font.stringWidth("返回游戏")) / 2, offsetY + (font.getHeight() + 4) * 3, 0);
        g.drawString("回主菜单", (screenWidth - font.stringWidth("返回游戏")) / 2, offsetY + (font.getHeight() + 4) * 4, 0);
        if (isPressed(KEY_UP)) {
            gameMenuIndex--;
            if (gameMenuIndex < 0) {
                gameMenuIndex = 4;
            }
        }
        if (isPressed(KEY_DOWN)) {
            gameMenuIndex++;
            if (gameMenuIndex > 4) {
                gameMenuIndex = 0;
            }
        }
        // Each entry uses gotoScreen, which records the game menu in returnScreen. That lets
        // sound, almanac and help come back here.
        if (isPressed(KEY_OK) || isPressed(KEY_SOFT_LEFT)) {
            switch (gameMenuIndex) {
                case 0:
                    gotoScreen(stateGame);
                    break;
                case 1:
                    gotoScreen(stateSoundQuery);
                    break;
                case 2:
                    gotoScreen(stateAlmanac);
                    break;
                case 3:
                    gotoScreen(stateAbout);
                    break;
                case 4:
                    gotoScreen(stateReturnMenu);
                    break;
            }
        }
    }

    /**
     * The almanac grid is 5 wide and 4 tall, 20 cells holding 16 cards. Navigation wraps by adding
     * or removing 20 and then clamps into 0 to 15. Examples: up from 2 gives 17, clamped to 15;
     * right from 15 gives 16 - 20 = -4, clamped to 0.
     */
    public void drawAlmanac(Graphics g) {
        // Centres a panel five cards wide, (cardWidth + 2) × 5 + 4 px, and parks it at the top of
        // the screen, overwriting the panel position the chooser animates.
        panelX = screenWidth / 2 - (4 + (cardWidth + 2) * 5) / 2;
        panelY = 0;
        g.setColor(0xA62400);
        g.fillRoundRect(panelX, panelY, 4 + (cardWidth + 2) * 5, 4 + (cardHeight + 2) * 4, 5, 5);
        g.setColor(0x8B1E00);
        g.fillRoundRect(panelX + 2, panelY + 2, (cardWidth + 2) * 5, (cardHeight + 2) * 4, 3, 3);
        for (int i = 0; i < plantCount; i++) {
            drawCard(g, i + 1, panelX + 3 + (i % 5) * (2 + cardWidth), panelY + 3 + (i / 5) * (2 + cardHeight));
        }
        // Advances the shared blink counter once per almanac frame. The highlight below is visible
        // on frames 2 to 5 of each 7-frame cycle.
        animFrame++;
        if (animFrame == 7) {
            animFrame = 0;
        }
        if (isPressed(KEY_RIGHT)) {
            cardIndex++;
            TextPager.reset();
        }
        if (isPressed(KEY_LEFT)) {
            cardIndex--;
            TextPager.reset();
        }
        if (isPressed(KEY_UP)) {
            cardIndex -= 5;
            TextPager.reset();
        }
        if (isPressed(KEY_DOWN)) {
            cardIndex += 5;
            TextPager.reset();
        }
        // The wrap and clamp logic is described in this method's Javadoc.
        if (cardIndex < 0) {
            cardIndex += 20;
            if (cardIndex >= plantCount) {
                cardIndex = plantCount - 1;
            }
        }
        if (cardIndex >= plantCount) {
            cardIndex -= 20;
            if (cardIndex < 0) {
                cardIndex = 0;
            }
        }
        int cx = panelX + 3 + (cardIndex % 5) * (2 + cardWidth);
        int cy = panelY + 3 + (cardIndex / 5) * (2 + cardHeight);
        // Frames 2 and 3 draw an orange double border inside the card, frames 4 and 5 a yellow
        // border that steps outward, and frames 0, 1 and 6 draw nothing, which makes the highlight
        // blink.
        switch (animFrame) {
            case 2:
            case 3:
                g.setColor(0xFFAE00);
                g.drawRect(cx, cy, cardWidth - 1, cardHeight - 1);
                g.drawRect(cx + 1, cy + 1, cardWidth - 3, cardHeight - 3);
                break;
            case 4:
            case 5:
                g.setColor(0xFCFF00);
                g.drawRect(cx, cy, cardWidth - 1, cardHeight - 1);
                g.drawRect(cx - 1, cy - 1, cardWidth + 1, cardHeight + 1);
                break;

        }
        g.setColor(0x000000);
        g.drawRect(screenWidth / 2 - 100, 190, 200, 80);

        // cardIndex doubles as plant id minus one, so it picks both the unlock flag and the
        // description. A locked plant shows placeholder text.
        TextPager.drawTypewriter(g, unlocked[cardIndex] ? plantDescriptions[cardIndex] : "未知植物", 0, (screenWidth / 2 - 90), 200, 180, screenHeight);
        g.drawString("返回", screenWidth - 4 - font.stringWidth("返回"), screenHeight - font.getHeight() - 4, 0);
        // Returns to whichever screen opened the almanac, main menu or in-game menu, through the
        // returnScreen that gotoScreen recorded.
        if (isPressed(KEY_SOFT_RIGHT)) {
            screenState = returnScreen;
            TextPager.reset();
        }
    }

    /**
     * Four shop rows, each a fixed item. Each row's label switches to bought once its flag is set,
     * and the box below shows the selected row's description.
     */
    public void drawShop(Graphics g) {
        g.setColor(0xff0000);
        g.fillRect(screenWidth / 2 - 100, menuTop - 2 + (font.getHeight() + 4) * shopIndex, 200, font.getHeight() + 4);
        g.setColor(0x000000);
        g.drawString("现有" + coins + "金币", (screenWidth - font.stringWidth("现有" + coins + "金币")) / 2, screenHeight - font.getHeight() * 3, 0);
        g.drawString("购买", 4, screenHeight - font.getHeight() - 4, 0);
        g.drawString("返回", screenWidth - 4 - font.stringWidth("返回"), screenHeight - font.getHeight() - 4, 0);

        // Rows map to flags out of id order: row 0 is unlocked[15] for 3000 coins, row 1 is
        // unlocked[13] for 2500, row 2 is unlocked[14] for 2500, and row 3 is superMedicineBought
        // for 3000. Clearing level 13 also sets unlocked[13], after which row 1 shows as bought.
        g.drawString("除夕礼炮   " + (unlocked[15] ? "已购买" : "3000金币"), (screenWidth - font.stringWidth("除夕礼炮   " + (unlocked[15] ? "已购买" : "3000金币"))) / 2, menuTop, 0);
        g.drawString("豌豆机枪   " + (unlocked[13] ? "已购买" : "2500金币"), (screenWidth - font.stringWidth("豌豆机枪   " + (unlocked[13] ? "已购买" : "2500金币"))) / 2, menuTop + (font.getHeight() + 4), 0);
        g.drawString("坚果弟弟   " + (unlocked[14] ? "已购买" : "2500金币"), (screenWidth - font.stringWidth("坚果弟弟   " + (unlocked[14] ? "已购买" : "2500金币"))) / 2, menuTop + (font.getHeight() + 4) * 2, 0);
        g.drawString("超级火药   " + (superMedicineBought ? "已购买" : "3000金币"), (screenWidth - font.stringWidth("超级火药   " + (superMedicineBought ? "已购买" : "3000金币"))) / 2, menuTop + (font.getHeight() + 4) * 3, 0);
        g.drawRect(screenWidth / 2 - 100, menuTop - 2 + (font.getHeight() + 4) * 5, 200, 80);
        String description = "";
        switch (shopIndex) {
            case 0:
                description = "节日礼花，使用后可赶走（消灭）草地上所有僵尸！";
                break;
            case 1:
                description = "双发射手参军归来升级为机枪射手，一次发射4颗豌豆。";
                break;
            case 2:
                description = "坚果弟弟居然比哥哥高出一头……当然也更加抗揍。";
                break;
            case 3:
                description = "能使所有爆炸类的植物威力提升！给力哦！";
                break;
        }
        TextPager.drawTypewriter(g, description, 0, (screenWidth / 2 - 90), menuTop - 2 + (font.getHeight() + 4) * 5 + 5, 180, screenHeight);
        // Up and down clamp to 0 to 3 instead of wrapping. TextPager restarts so that the new
        // description types out from its start.
        if (isPressed(KEY_UP)) {
            shopIndex--;
            if (shopIndex < 0) {
                shopIndex = 0;
            }
            TextPager.reset();
        }
        if (isPressed(KEY_DOWN)) {
            shopIndex++;
            if (shopIndex > 3) {
                shopIndex = 3;
            }
            TextPager.reset();
        }
        // Always goes back to the main menu, the only screen in the shown code that opens the
        // shop.
        if (isPressed(KEY_SOFT_RIGHT)) {
            gotoScreen(stateMainMenu);
            TextPager.reset();
        }
        // A purchase needs the item not yet owned and enough coins. It deducts and saves at once,
        // so a purchase survives a restart. Example: with 2600 coins, row 1 leaves 100 coins and
        // unlocks plant id 14.
        if (isPressed(KEY_OK) || isPressed(KEY_SOFT_LEFT)) {
            TextPager.reset();
            switch (shopIndex) {
                case 0:
                    if (!unlocked[15] && coins >= 3000) {
                        unlocked[15] = true;
                        coins -= 3000;
                        saveGame();
                    }
                    break;
                case 1:
                    if (!unlocked[13] && coins >= 2500) {
                        unlocked[13] = true;
                        coins -= 2500;
                        saveGame();
                    }
                    break;
                case 2:
                    if (!unlocked[14] && coins >= 2500) {
                        unlocked[14] = true;
                        coins -= 2500;
                        saveGame();
                    }
                    break;
                case 3:
                    if (!superMedicineBought && coins >= 3000) {
                        superMedicineBought = true;
                        coins -= 3000;
                        saveGame();
                    }
                    break;
            }
        }
    }

    /**
     * Levels 1 to 13 unlock the flag whose index equals the level, which is plant id level + 1,
     * and levels 14 to 30 add 300 coins. Level 31 and any other value grant nothing. The caller
     * saves afterwards.
     */
    public void unlockReward(int level) {
        switch (level) {
            case 1:
                unlocked[1] = true;
                break;
            case 2:
                unlocked[2] = true;
                break;
            case 3:
                unlocked[3] = true;
                break;
            case 4:
                unlocked[4] = true;
                break;
            case 5:
                unlocked[5] = true;
                break;
            case 6:
                unlocked[6] = true;
                break;
            case 7:
                unlocked[7] = true;
                break;
            case 8:
                unlocked[8] = true;
                break;
            case 9:
                unlocked[9] = true;
                break;
            case 10:
                unlocked[10] = true;
                break;
            case 11:
                unlocked[11] = true;
                break;
            case 12:
                unlocked[12] = true;
                break;
            case 13:
                unlocked[13] = true;
                break;
            case 14:
                coins += 300;
                break;
            case 15:
                coins += 300;
                break;
            case 16:
                coins += 300;
                break;
            case 17:
                coins += 300;
                break;
            case 18:
                coins += 300;
                break;
            case 19:
                coins += 300;
                break;
            case 20:
                coins += 300;
                break;
            case 21:
                coins += 300;
                break;
            case 22:
                coins += 300;
                break;
            case 23:
                coins += 300;
                break;
            case 24:
                coins += 300;
                break;
            case 25:
                coins += 300;
                break;
            case 26:
                coins += 300;
                break;
            case 27:
                coins += 300;
                break;
            case 28:
                coins += 300;
                break;
            case 29:
                coins += 300;
                break;
            case 30:
                coins += 300;
                break;
        }
    }

    /**
     * Draws one line under the win banner naming the level's reward. Levels outside 1 to 30 leave
     * the text empty.
     */
    public void drawRewardText(Graphics g, int level) {
        String reward = "";
        switch (level) {
            case 1:
                reward = "获得向日葵";
                break;
            case 2:
                reward = "获得樱桃炸弹";
                break;
            case 3:
                reward = "获得坚果哥哥";
                break;
            case 4:
                reward = "获得土豆雷";
                break;
            case 5:
                reward = "获得寒冰射手";
                break;

            case 6:
                reward = "获得火爆辣椒";
                break;

            case 7:
                reward = "获得磁力草";
                break;

            case 8:
                reward = "获得火炬树桩";
                break;

            case 9:
                reward = "获得向日葵哥们";
                break;

            case 10:
                reward = "获得双发豌豆";
                break;

            case 11:
                reward = "获得莲蓬射手";
                break;

            case 12:
                reward = "获得彩明珠射手";
                break;

            case 13:
                reward = "获得300金币";
                break;
            case 14:
                reward = "获得300金币";
                break;
            case 15:
                reward = "获得300金币";
                break;
            case 16:
                reward = "获得300金币";
                break;
            case 17:
                reward = "获得300金币";
                break;
            case 18:
                reward = "获得300金币";
                break;
            case 19:
                reward = "获得300金币";
                break;

            case 20:
                reward = "获得300金币";
                break;
            case 21:
                reward = "获得300金币";
                break;
            case 22:
                reward = "获得300金币";
                break;
            case 23:
                reward = "获得300金币";
                break;
            case 24:
                reward = "获得300金币";
                break;
            case 25:
                reward = "获得300金币";
                break;
            case 26:
                reward = "获得300金币";
                break;
            case 27:
                reward = "获得300金币";
                break;
            case 28:
                reward = "获得300金币";
                break;
            case 29:
                reward = "获得300金币";
                break;
            case 30:
                reward = "获得300金币";
                break;
        }
        g.setColor(0xffffff);
        g.drawString(reward, (screenWidth - font.stringWidth(reward)) / 2, screenHeight / 3 + font.getHeight() + 4, 0);
    }

    public void drawCursorSelect(Graphics g) {
        if (placingMode == 0) {
            if (isPressed(KEY_LEFT)) {
                if (cursorCol > 0) {
                    cursorCol--;
                }
            }
            if (isPressed(KEY_RIGHT)) {
                if (cursorCol < gridCols - 1) {
                    cursorCol++;
                }
            }
            if (isPressed(KEY_UP)) {
                if (cursorRow > 0) {
                    cursorRow--;

                }
            }
            if (isPressed(KEY_DOWN)) {
                if (cursorRow < gridRows - 1) {
                    cursorRow++;
                }
            }
            // Level 1 only has the middle lane lit, so the cursor row is forced back to 2 after
            // any up or down move.
            if (level == 1) {
                cursorRow = 2;
            }
            // OK opens placing mode. An empty cell preselects bar slot 0 and an occupied one
            // preselects the shovel at 9, so a second OK plants or removes straight away.
            if (isPressed(KEY_OK)) {
                placingMode = 1;
                if (plantGrid[cursorRow][cursorCol] == null) {
                    selIndex = 0;
                } else {
                    selIndex = 9;
                }

                // Clears input so that drawPlacing, which runs later this frame, does not see the
                // same OK press.
                clearInput();
            }
        }


        g.setColor(0xff0000);
        // The cursor box is drawn in both modes and shifted by scrollX like the ground.
        g.drawRect(gridX + cursorCol * cellWidth + scrollX, gridY + cursorRow * cellHeight, cellWidth, cellHeight);
    }

    /**
     * Integer division truncates toward zero, so positions just left of the grid also give column
     * 0. With gridX 82 and width 27, x from 56 to 108 all give 0, and only x 55 or less gives a
     * negative column.
     */
    public static int columnAt(int x) {
        return (x - gridX) / cellWidth;
    }

    public void updateProjectiles(Graphics g) {
        for (int r = 0; r < gridRows; r++) {
            // The loop bound is re-read each pass because bullets are removed during the loop.
            for (int i = 0; i < bulletLanes[r].size(); i++) {
                FallingItem p = (FallingItem) bulletLanes[r].elementAt(i);

                for (int j = 0; j < zombieLanes[r].size(); j++) {
                    Enemy zombie = (Enemy) zombieLanes[r].elementAt(j);
                    // Each bullet hits at most the first zombie, in list order, whose probe span
                    // contains its x. The damage is whatever getDamage() returns, and the bullet is
                    // removed in the same pass.
                    if (p.x > zombie.probeLeft && p.x < zombie.probeRight) {
                        zombie.health -= p.getDamage();
                        // A bullet in state 1 also sets the zombie's freezeTimer to 60 ticks,
                        // which is 3 seconds at 50 ms.
                        if (p.state == 1) {
                            zombie.freezeTimer = 60;
                        }
                        p.hit = 1;
                        break;
                    }
                }
                // Removing the hit bullet and stepping i back keeps the next bullet, which shifts
                // into slot i, from being skipped. A bullet that hit nothing is painted first and
                // then moved.
                if (p.hit == 1) {
                    bulletLanes[r].removeElement(p);
                    i--;
                } else {
                    p.paint(g);
                    p.update();
                }
            }
        }
    }

    /**
     * Returns the plant id, 1 to 16, in the cell under x in row r, or 0 when the cell is empty or
     * x falls outside the nine columns.
     */
    public static int plantAt(int x, int r) {
        int c = (x - gridX) / cellWidth;
        // Because columnAt truncates toward zero, x slightly left of gridX still reads column 0
        // instead of returning 0.
        if (c >= gridCols || c < 0) {
            return 0;
        }
        return plantGrid[r][c] != null ? plantGrid[r][c].index + 1 : 0;
    }

    public void drawPlacing(Graphics g) {
        if (placingMode == 1) {
            if (isPressed(KEY_LEFT)) {
                selIndex--;
            }
            if (isPressed(KEY_RIGHT)) {
                selIndex++;
            }
            if (isPressed(KEY_UP)) {
                selIndex -= 5;
            }
            if (isPressed(KEY_DOWN)) {
                selIndex += 5;
            }
            // Ten positions wrap as two rows of five: up from 2 gives -3, wrapped to 7; down from
            // 8 gives 13, wrapped to 3.
            if (selIndex < 0) {
                selIndex += 10;
            }
            if (selIndex > 9) {
                selIndex -= 10;
            }
            selCol = selIndex % 5;
            selRow = selIndex / 5;
            if (isPressed(KEY_OK)) {
                // The shovel always empties the cell and ends placing, whether or not a plant was
                // there.
                if (selIndex == 9) {
                    plantGrid[cursorRow][cursorCol] = null;
                    placingMode = 0;
                } else {
                    // plantBlocked was computed earlier in this frame from the current sun, so cost
                    // is deducted only after that check passed. An occupied cell ignores the press
                    // and keeps placing mode open.
                    if (plantBar[selIndex] != 0 && !plantBlocked[selIndex]) {
                        if (plantGrid[cursorRow][cursorCol] == null) {
                            plantGrid[cursorRow][cursorCol] = new Unit(cursorCol, cursorRow, plantBar[selIndex]);
                            placingMode = 0;
                            // The cooldown is taken from the plant's table entry, so planting id 2
                            // sets 8000 / 50 = 160 ticks and deducts 50 sun.
                            plantTimers[selIndex] = plantCooldown[plantBar[selIndex] - 1];
                            sunCoins -= plantCosts[plantBar[selIndex] - 1];
                        }
                    }
                }
            }
            // The highlight uses the bar's layout, four pixels in and two rows of cards under the
            // ground image, the same offsets drawGameField uses for the cards.
            int x = 4 + selCol * (cardWidth + 2);
            int y = groundImg.getHeight() + 4 + selRow * (cardHeight + 2);
            animFrame++;
            if (animFrame == 7) {
                animFrame = 0;
            }
            switch (animFrame) {
                case 2:
                case 3:
                    g.setColor(0xFFAE00);
                    g.drawRect(x, y, cardWidth - 1, cardHeight - 1);
                    g.drawRect(x + 1, y + 1, cardWidth - 3, cardHeight - 3);
                    break;
                case 4:
                case 5:
                    g.setColor(0xFCFF00);
                    g.drawRect(x, y, cardWidth - 1, cardHeight - 1);
                    g.drawRect(x - 1, y - 1, cardWidth + 1, cardHeight + 1);
                    break;

            }
        }
    }

    /**
     * Plays three images over 30 frames, using a smaller clip of the same image on frames 1, 10,
     * 11, 20, 21 and 30. It returns true on frame 31, when nothing is drawn.
     */
    public boolean playGoAnimation(Graphics g) {
        introFrame++;
        // Each clip draws the goImg region from (clipX, clipY) of clipW × clipH at the given
        // point, through drawImageClipped.
        if (introFrame == 1 || introFrame == 10) {
            drawImageClipped(g, goImg, screenWidth / 2 - 13, screenHeight / 3 - 24, 0, 70, 26, 48);
        } else if (introFrame == 11 || introFrame == 20) {
            drawImageClipped(g, goImg, screenWidth / 2 - 15, screenHeight / 3 - 24, 47, 73, 31, 48);
        } else if (introFrame == 21 || introFrame == 30) {
            drawImageClipped(g, goImg, screenWidth / 2 - 10, screenHeight / 3 - 22, 26, 73, 21, 45);
        } else if (introFrame > 1 && introFrame < 10) {
            drawImageClipped(g, goImg, screenWidth / 2 - 19, screenHeight / 3 - 35, 0, 0, 39, 70);
        } else if (introFrame > 11 && introFrame < 20) {
            drawImageClipped(g, goImg, screenWidth / 2 - 23, screenHeight / 3 - 36, 40, 0, 46, 73);
        } else if (introFrame > 21 && introFrame < 30) {
            drawImageClipped(g, goImg, screenWidth / 2 - 16, screenHeight / 3 - 34, 86, 0, 32, 68);
        }
        if (introFrame == 31) {
            return true;
        }
        return false;
    }

    /**
     * The panel is five cards wide and four rows tall for the 16 cards. Its height also sets how
     * far above the screen it hides.
     */
    public void drawCardPanel(Graphics g) {
        // 面板高度 = 顶部留边 + (植物行高+间距)*4 行
        int panelHeight = 4 + (cardHeight + 2) * 4;

        // 若标记需要重置，把面板坐标归位到初始“屏幕外”位置
        if (panelReset) {
            panelY = -panelHeight;   // 整体隐藏在屏幕上方
            panelX = cardStartX;
            panelReset = false;  // 重置完成，关闭标记
        }

        // 向下滑入动画：未到目标位置就每帧下移 20 px
        if (phase == phaseChoose) {
            panelY += 20;
            if (panelY > cardStartY) {   // 超过目标就定格
                panelY = cardStartY;
            }

            // 向上滑出动画：未完全隐藏就每帧上移 10 px
        } else if (phase == phaseSlideOut) {
            // 还没完全移出屏幕上方 → 继续上移
            if (panelY > -panelHeight) {
                panelY -= 10;

                // 已完全移出 → 定格并切换阶段
            } else {
                panelY = -panelHeight;
                // The only transition into phaseGo, so the GO animation starts once the panel
                // has fully left the screen. Setting inputLock to 0 also ends any remainder of the
                // 10-frame lock set at the start.
                phase = phaseGo;
                inputLock = 0;        // 解锁输入
            }
        }

        // 画面板外框
        g.setColor(0xA62400);
        g.fillRoundRect(panelX, panelY,
                4 + (cardWidth + 2) * 5,          // 宽：边距 + 每行5张卡宽度
                4 + (cardHeight + 2) * 4,         // 高：边距 + 4行卡高度
                5, 5);                            // 圆角弧度

        // 画面板内框（制造描边效果）
        g.setColor(0x8B1E00);
        g.fillRoundRect(panelX + 2, panelY + 2,   // 内边缩进 2 px
                (cardWidth + 2) * 5,
                (cardHeight + 2) * 4,
                3, 3);

        // 逐张绘制植物卡片
        for (int i = 0; i < plantCount; i++) {
            // 卡片坐标 = 面板坐标 + 边距 + 行列间距
            drawCard(g, i + 1,
                    panelX + 3 + (i % 5) * (2 + cardWidth),    // 列
                    panelY + 3 + (i / 5) * (2 + cardHeight));  // 行
        }
    }

    /**
     * A duration of 0 or less turns the flash off at once. Any call restarts it from step 0.
     */
    public static void startFlash(int duration) {
        if (duration <= 0) {
            flashActive = false;

        } else {
            flashActive = true;
        }
        flashLength = duration;
        flashStep = 0;
    }

    private void drawFlash(Graphics g) {
        if (flashActive) {
            if (flashStep <= flashLength) {
                // White fills land on even steps from 0 to the duration inclusive, so a duration
                // of 4 flashes on steps 0, 2 and 4 and ends on the sixth call.
                if (flashStep % 2 == 0) {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                }
                flashStep++;
            } else {
                flashActive = false;
                flashLength = 0;
                flashStep = 0;
            }
        }
    }

    /**
     * A length of 0 or less stops shaking. Otherwise the shake lasts that many frames from the
     * next drawScreen.
     */
    public static void startShake(int length) {
        if (length <= 0) {
            shakeActive = false;
        } else {
            shakeActive = true;
        }
        shakeLength = length;
        shakeStep = 0;
    }

    private static void applyShake(Graphics g) {
        if (shakeActive) {
            if (shakeStep < shakeLength) {
                // The remainder keeps the sign of nextInt, so each offset lies from -4 to 4 px.
                int offsetX = random.nextInt() % 5;
                int offsetY = random.nextInt() % 5;
                g.translate(offsetX, offsetY);
                shakeStep++;
            } else {
                shakeActive = false;
                shakeLength = 0;
                shakeStep = 0;
                g.translate(0, 0);
            }
        }
    }

    /**
     * Like the other lane helpers, this needs resetGame to have filled zombieLanes first.
     */
    public static boolean hasZombies(int r) {
        if (zombieLanes[r].size() > 0) {
            return true;
        }
        return false;
    }

    public static boolean hasZombieAt(int col, int r) {
        for (int i = 0; i < zombieLanes[r].size(); i++) {
            Enemy zombie = (Enemy) zombieLanes[r].elementAt(i);
            // A zombie counts as in a column when either probe edge falls in it, so a zombie
            // straddling two cells is found from both.
            if (columnAt(zombie.probeLeft) == col || columnAt(zombie.probeRight) == col) {
                return true;
            }
        }
        return false;
    }

    public void drawNothing(Graphics g) {
        for (int i = 0; i < plantBar.length; i++) {
        }
    }

    public void drawGameField(Graphics g) {
        g.setColor(0x671600);
        // Fills everything below the ground image as the bottom panel, then draws a frame two card
        // rows tall for the bar and shovel.
        g.fillRect(0, groundImg.getHeight(), screenWidth, screenHeight - groundImg.getHeight());
        g.setColor(0xA62400);

        g.fillRect(2, groundImg.getHeight() + 2, screenWidth - 4, 4 + (cardHeight + 2) * 2);
        g.setColor(0x8B1E00);
        g.fillRect(4, groundImg.getHeight() + 4, screenWidth - 8, (cardHeight + 2) * 2);

        g.setColor(0x671600);
        g.drawLine(4, groundImg.getHeight() + 4, 3 + 5 * (cardWidth + 2), groundImg.getHeight() + 4);
        g.drawLine(4, cardHeight + 2 + groundImg.getHeight() + 4, 3 + 5 * (cardWidth + 2), cardHeight + 2 + groundImg.getHeight() + 4);
        for (int i = 0; i < 5; i++) {
            g.drawLine(4 + i * (cardWidth + 2), groundImg.getHeight() + 4, 4 + i * (cardWidth + 2), groundImg.getHeight() + 3 + 2 * (cardHeight + 2));
        }
        g.setColor(0xC56A50);
        g.drawLine(4, cardHeight + 2 + groundImg.getHeight() + 3, 3 + 5 * (cardWidth + 2), cardHeight + 2 + groundImg.getHeight() + 3);
        g.drawLine(4, (cardHeight + 2) * 2 + groundImg.getHeight() + 3, 3 + 5 * (cardWidth + 2), (cardHeight + 2) * 2 + groundImg.getHeight() + 3);
        for (int i = 1; i <= 5; i++) {
            g.drawLine(3 + i * (cardWidth + 2), groundImg.getHeight() + 4, 3 + i * (cardWidth + 2), groundImg.getHeight() + 3 + 2 * (cardHeight + 2));
        }
        // The shovel card sits at column 4 of the second row, the tenth cell, which matches
        // selIndex 9 in drawPlacing.
        g.drawImage(cardChan, 5 + 4 * (cardWidth + 2), groundImg.getHeight() + 5 + cardHeight + 2, 0);

        // Bar cards are laid out five per row in slot order. The loop stops at the first empty
        // slot, which relies on addPlant keeping the bar packed.
        for (int i = 0; i < plantBar.length; i++) {
            if (plantBar[i] != 0) {
                drawCard(g, plantBar[i], 5 + (i % 5) * (cardWidth + 2), groundImg.getHeight() + 5 + (i / 5) * (cardHeight + 2));
            } else {
                break;
            }
        }
        // The sun box is centred in the strip between the five card columns and the right edge of
        // the panel.
        int boxX = 3 + 5 * (cardWidth + 2) + (screenWidth - 2 - (3 + 5 * (cardWidth + 2))) / 2 - sunBox.getWidth() / 2;
        int boxY = groundImg.getHeight() + 5;
        g.drawImage(sunBox, boxX, boxY, 0);
        // Align 2 centres the sun count under the box's middle, 15 px above its bottom.
        drawNumber(g, numImg, sunCoins, boxX + sunBox.getWidth() / 2, boxY + sunBox.getHeight() - 15, 2);
        // Cooldown and cost shadows show only during play. While choosing, plantBlocked may still
        // hold the last round's values.
        if (phase == phasePlay) {
            for (int i = 0; i < plantBar.length; i++) {
                if (plantBar[i] == 0) {
                    break;
                }
                if (plantBlocked[i]) {
                    g.drawImage(shadowImg, 5 + (i % 5) * (cardWidth + 2), groundImg.getHeight() + 5 + (i / 5) * (cardHeight + 2), 0);

                }
            }
        }
    }

    /**
     * index is a plant id from 1 to 16. A locked plant shows the unknown art and no cost.
     */
    public void drawCard(Graphics g, int index, int x, int y) {
        g.drawImage(cardBlank, x, y, 0);
        if (unlocked[index - 1]) {
            // card_plant.png is a strip of 16 equal frames in id order. Id 3, for example, draws
            // the region starting at 2 × (width / 16).
            drawImageClipped(g, cardPlant, x + 2, y + 2, (index - 1) * (cardPlant.getWidth() / plantCount), 0, cardPlant.getWidth() / plantCount, cardPlant.getHeight());
            // Align 1 right-aligns the cost so that it ends 3 px inside the card's right edge.
            drawNumber(g, num2Img, plantCosts[index - 1], x + cardWidth - 3, y + cardHeight - 7, 1);
        } else {
            g.drawImage(cardUnknown, x + 2, y + 2, 0);
        }
    }

    public void updateCardSelect(Graphics g) {

        animFrame++;
        if (animFrame == 7) {
            animFrame = 0;
        }
        if (isPressed(KEY_RIGHT)) {
            cardIndex++;
        }
        if (isPressed(KEY_LEFT)) {
            cardIndex--;
        }
        if (isPressed(KEY_UP)) {
            cardIndex -= 5;
        }
        if (isPressed(KEY_DOWN)) {
            cardIndex += 5;
        }
        // Same 5 × 4 wrap as the almanac, over 20 cells clamped to the 16 cards.
        if (cardIndex < 0) {
            cardIndex += 20;
            if (cardIndex >= plantCount) {
                cardIndex = plantCount - 1;
            }
        }
        if (cardIndex >= plantCount) {
            cardIndex -= 20;
            if (cardIndex < 0) {
                cardIndex = 0;
            }
        }
        // OK toggles the card in the bar through addPlant, but only for unlocked plants.
        if (isPressed(KEY_OK)) {
            if (unlocked[cardIndex]) {
                addPlant(cardIndex + 1);
            }
        }
        // The highlight uses the panel's resting position, not panelX and panelY, so it appears
        // where the panel will settle even while the panel is still sliding in.
        int cx = cardStartX + 3 + (cardIndex % 5) * (2 + cardWidth);
        int cy = cardStartY + 3 + (cardIndex / 5) * (2 + cardHeight);
        switch (animFrame) {
            case 2:
            case 3:
                g.setColor(0xFFAE00);
                g.drawRect(cx, cy, cardWidth - 1, cardHeight - 1);
                g.drawRect(cx + 1, cy + 1, cardWidth - 3, cardHeight - 3);
                break;
            case 4:
            case 5:
                g.setColor(0xFCFF00);
                g.drawRect(cx, cy, cardWidth - 1, cardHeight - 1);
                g.drawRect(cx - 1, cy - 1, cardWidth + 1, cardHeight + 1);
                break;
        }
    }

    /**
     * Toggles a plant id in the bar. If the id is present, it is removed and the later ids shift
     * left, keeping the bar packed. Otherwise it goes into the first empty slot. With all nine
     * slots filled by other ids, nothing changes. Example: [3, 5, 7, 0, ...] with 5 becomes [3, 7,
     * 0, ...].
     */
    public void addPlant(int index) {
        for (int i = 0; i < plantBar.length; i++) {
            if (plantBar[i] == index) {
                plantBar[i] = 0;
                for (int j = i + 1; j < plantBar.length; j++) {
                    plantBar[j - 1] = plantBar[j];
                    plantBar[j] = 0;
                }
                return;
            } else if (plantBar[i] == 0) {
                plantBar[i] = index;
                return;
            }
        }
    }

    public void setScrollX(int x) {
        scrollX = x;
    }

    /**
     * During play the view shifts by one whole cell per frame when the cursor gets within a column
     * of either screen edge. Example: at scrollX 0, moving the cursor to column 4 gives 82 + 27 ×
     * 6 = 244, which is 240 or more, so scrollX becomes -27.
     */
    public void drawGround(Graphics g) {
        if (phase == phasePlay) {
            if (gridX + cellWidth * (cursorCol + 2) + scrollX >= screenWidth) {
                scrollX -= cellWidth;
            } else if (gridX + cellWidth * (cursorCol - 1) + scrollX <= 0) {
                scrollX += cellWidth;
            }
        }

        g.drawImage(groundImg, scrollX, 0, 0);
        // Level 1 blacks out rows 0, 1, 3 and 4, leaving only row 2, the one lane the cursor and
        // the spawner use there.
        if (level == 1) {
            g.setColor(0x000000);
            g.fillRect(gridX + scrollX, gridY, cellWidth * gridCols, cellHeight * 2);
            g.fillRect(gridX + scrollX, gridY + cellHeight * 3, cellWidth * gridCols, cellHeight * 2);
        }
    }

    public void drawStartMenu(Graphics g) {
        // Bounces the finger phase through -2 to 3, so its absolute value sweeps 2, 1, 0, 1, 2, 3
        // px.
        if (fingerPhase <= 2) {
            fingerPhase++;
        } else {
            fingerPhase = -2;
        }
        int menuX = (screenWidth - menuImg.getWidth()) / 2;
        int menuY = (screenHeight - menuImg.getHeight()) / 2;
        g.drawImage(menuImg, menuX, menuY, 0);
        // The finger image holds two halves. The left half is drawn pointing in from the left of
        // the menu and the right half from the right, both on the selected row, with rows 27 px
        // apart.
        drawImageClipped(g, fingerImg, menuX - fingerImg.getWidth() / 2 - Math.abs(fingerPhase), menuY + startMenuIndex * 27 + 5, 0, 0, fingerImg.getWidth() / 2, fingerImg.getHeight());
        drawImageClipped(g, fingerImg, menuX + menuImg.getWidth() + Math.abs(fingerPhase), menuY + startMenuIndex * 27 + 5, fingerImg.getWidth() / 2, 0, fingerImg.getWidth() / 2, fingerImg.getHeight());
        if (isPressed(KEY_UP)) {
            startMenuIndex--;
        }
        if (isPressed(KEY_DOWN)) {
            startMenuIndex++;
        }
        // Six entries, 0 to 5, wrapping at both ends.
        if (startMenuIndex < 0) {
            startMenuIndex = 5;
        } else if (startMenuIndex > 5) {
            startMenuIndex = 0;
        }
        // Every entry leaves through gotoScreen, so returnScreen becomes the main menu and the
        // sound, almanac and help screens come back here.
        if (isPressed(KEY_OK)) {
            returnScreen = stateMainMenu;
            switch (startMenuIndex) {
                case 0:
                    gotoScreen(stateModeSelect);
                    menuIndex = 0;
                    break;

                case 1:
                    gotoScreen(stateSoundQuery);
                    break;

                case 2:
                    gotoScreen(stateShop);
                    break;

                case 3:
                    gotoScreen(stateAlmanac);
                    break;

                case 4:
                    gotoScreen(stateAbout);
                    break;

                case 5:
                    gotoScreen(stateExitConfirm);
                    break;
            }
        }
    }

    //僵尸出场的方法(游戏中按时间刷出大波僵尸)
    public void scheduleWave(int level) {
        // Waves fire on exact tick equality, so each one fires once. tickCount advances only in
        // phasePlay, so menus and pauses freeze the schedule. Example: 180000 / 50 = 3600 ticks
        // is three minutes. Level 1 and survival have no case and get only regular spawns. Every
        // script entry, the leading 8 included, is a zombie type spawned in order.
        System.out.println((int) (tickCount / frameMillis));
        switch (level) {
            // startWave's first argument is the gap between script spawns in milliseconds: 2000 /
            // 50 gives 40 ticks and 1000 / 50 gives 20. A wave that fires while another is still
            // running replaces it.
            case 2:
                // 游戏开始 3 分钟后刷一大波，间隔 2 秒
                if (tickCount == 180000L / frameMillis) {
                    startWave(2000, new int[]{8, 1, 1, 1, 1});
                }
                break;
            case 3:
                if (tickCount == 180000L / frameMillis) {            // 3 分钟后第一波
                    startWave(2000, new int[]{8, 1, 1, 1, 1, 1, 1, 1});
                }
                break;
            case 4:
                if (tickCount == 180000L / frameMillis) {            // 3 分钟后第一波
                    startWave(2000, new int[]{8, 1, 2, 3, 3, 2, 1, 1});
                }
                break;
            case 5:
                if (tickCount == 120000L / frameMillis) {            // 2 分钟前波
                    startWave(2000, new int[]{8, 1, 2, 2, 1, 1, 1});
                }
                if (tickCount == 360000L / frameMillis) {
                    startWave(2000, new int[]{8, 2, 2, 1, 2, 2, 1, 1});
                }
                break;
            case 6:
                if (tickCount == 180000L / frameMillis) {            // 3 分钟前波
                    startWave(2000, new int[]{8, 2, 2, 1, 2, 2, 1});
                }
                if (tickCount == 360000L / frameMillis) {            // 6 分钟后波
                    startWave(2000, new int[]{8, 2, 2, 1, 2, 2, 1, 1});
                }
                break;
            case 7:
                if (tickCount == 120000L / frameMillis) {            // 2 分钟前波
                    startWave(2000, new int[]{8, 1, 2, 3, 1, 2});
                }
                if (tickCount == 360000L / frameMillis) {            // 6 分钟后波
                    startWave(2000, new int[]{8, 2, 1, 1, 2, 3, 1, 3});
                }
                break;
            case 8:
                if (tickCount == 180000L / frameMillis) {            // 3 分钟前波
                    startWave(2000, new int[]{8, 1, 2, 3, 3, 2, 1, 1});
                }
                if (tickCount == 420000L / frameMillis) {            // 7 分钟后波
                    startWave(2000, new int[]{8, 3, 3, 3, 1, 2, 1, 3, 3});
                }
                break;
            case 9:
                if (tickCount == 120000L / frameMillis) {            // 2 分钟前波
                    startWave(2000, new int[]{8, 2, 1, 1, 3, 3, 2});
                }
                if (tickCount == 360000L / frameMillis) {            // 6 分钟中波
                    startWave(2000, new int[]{8, 3, 3, 1, 2, 2, 3, 1, 3});
                }
                if (tickCount == 540000L / frameMillis) {            // 9 分钟后波
                    startWave(2000, new int[]{8, 2, 2, 2, 2, 2, 2, 3});
                }
                break;
            case 10:
                if (tickCount == 180000L / frameMillis) {            // 3 分钟前波
                    startWave(2000, new int[]{8, 6, 6, 1, 6, 1, 6, 6, 6});
                }
                if (tickCount == 420000L / frameMillis) {            // 7 分钟后波
                    startWave(2000, new int[]{8, 1, 2, 3, 6, 6, 6, 3, 3, 2, 1});
                }
                break;
            case 11:
                if (tickCount == 180000L / frameMillis) {            // 3 分钟前波
                    startWave(2000, new int[]{8, 1, 2, 3, 6, 1, 2, 3, 6});
                }
                if (tickCount == 360000L / frameMillis) {            // 6 分钟中波
                    startWave(2000, new int[]{8, 6, 6, 1, 6, 6, 2, 6, 6, 3});
                }
                if (tickCount == 540000L / frameMillis) {            // 9 分钟后波
                    startWave(2000, new int[]{8, 3, 6, 3, 6, 3, 6, 1, 2});
                }
                break;
            case 12:
                if (tickCount == 180000L / frameMillis) {            // 3 分钟前波
                    startWave(2000, new int[]{8, 3, 3, 1, 4, 6, 6, 6});
                }
                if (tickCount == 360000L / frameMillis) {            // 6 分钟中波
                    startWave(2000, new int[]{8, 3, 3, 6, 4, 6, 4, 6, 3, 3});
                }
                if (tickCount == 480000L / frameMillis) {            // 8 分钟后波
                    startWave(2000, new int[]{8, 4, 4, 3, 2, 1, 1, 3, 4});
                }
                break;
            case 13:
                if (tickCount == 180000L / frameMillis) {            // 3 分钟前波
                    startWave(2000, new int[]{8, 4, 1, 3, 6, 6, 4, 1});
                }
                if (tickCount == 420000L / frameMillis) {            // 7 分钟后波
                    startWave(2000, new int[]{8, 2, 2, 4, 4, 3, 1, 3, 3, 1});
                }
                break;
            case 14:
                if (tickCount == 120000L / frameMillis) {            // 2 分钟前波
                    // Level 14 spaces both of its waves 1000 ms apart, twice the density of most
                    // levels.
                    startWave(1000, new int[]{8, 1, 1, 5, 1});
                }
                if (tickCount == 300000L / frameMillis) {            // 5 分钟后波
                    startWave(1000, new int[]{8, 3, 1, 5, 1, 5, 1, 2});
                }
                break;
            case 15:
                if (tickCount == 180000L / frameMillis) {            // 3 分钟前波
                    startWave(2000, new int[]{8, 7, 3, 1, 7, 5});
                }
                if (tickCount == 300000L / frameMillis) {            // 5 分钟后波
                    startWave(2000, new int[]{8, 7, 7, 7, 7, 7, 3, 6, 6});
                }
                break;
            case 16:
                if (tickCount == 120000L / frameMillis) {
                    startWave(2000, new int[]{8, 2, 3, 6, 6, 6, 5});
                }
                if (tickCount == 240000L / frameMillis) {
                    startWave(2000, new int[]{8, 7, 6, 6, 3, 3, 1, 1});
                }
                if (tickCount == 420000L / frameMillis) {
                    startWave(2000, new int[]{8, 5, 5, 3, 1, 1, 2, 5, 7});
                }
                break;
            case 17:
                if (tickCount == 120000L / frameMillis) {
                    startWave(1000, new int[]{8, 7, 6, 6, 1, 1, 1});
                }
                if (tickCount == 240000L / frameMillis) {
                    startWave(1000, new int[]{8, 3, 3, 6, 6, 6, 5, 5});
                }
                if (tickCount == 420000L / frameMillis) {
                    startWave(1000, new int[]{8, 3, 3, 6, 7, 6, 6, 7, 5, 1});
                }
                break;
            case 18:
                if (tickCount == 180000L / frameMillis) {
                    startWave(2000, new int[]{8, 5, 5, 5, 1, 3, 7, 1});
                }
                if (tickCount == 360000L / frameMillis) {
                    startWave(2000, new int[]{8, 7, 6, 7, 6, 7, 6, 7, 6, 1});
                }
                if (tickCount == 540000L / frameMillis) {
                    startWave(2000, new int[]{8, 5, 5, 3, 5, 1, 5, 3, 1, 7});
                }
                break;
            case 19:
                if (tickCount == 120000L / frameMillis) {
                    startWave(2000, new int[]{8, 4, 4, 1, 3, 4, 6, 6});
                }
                if (tickCount == 300000L / frameMillis) {
                    startWave(1000, new int[]{8, 3, 5, 7, 5, 7, 5, 7, 3, 1, 3});
                }
                break;
            case 20:
                if (tickCount == 180000L / frameMillis) {
                    startWave(2000, new int[]{8, 6, 6, 6, 6, 6, 6, 6, 6, 6});
                }
                break;
            case 21:
                if (tickCount == 120000L / frameMillis) {
                    startWave(2000, new int[]{8, 1, 2, 3, 4, 5, 6, 7});
                }
                if (tickCount == 240000L / frameMillis) {
                    startWave(2000, new int[]{8, 1, 2, 3, 4, 5, 6, 7});
                }
                if (tickCount == 360000L / frameMillis) {
                    startWave(2000, new int[]{8, 7, 6, 7, 6, 7, 6, 7, 3, 5});
                }
                break;
            case 22:
                if (tickCount == 180000L / frameMillis) {
                    startWave(2000, new int[]{8, 5, 5, 2, 3, 1, 1});
                }
                if (tickCount == 420000L / frameMillis) {
                    startWave(2000, new int[]{8, 5, 1, 5, 3, 1, 3, 5, 1});
                }
                break;
            case 23:
                if (tickCount == 180000L / frameMillis) {
                    startWave(2000, new int[]{8, 1, 1, 3, 9, 2});
                }
                if (tickCount == 360000L / frameMillis) {
                    startWave(2000, new int[]{8, 3, 1, 3, 5, 5, 3, 1, 7});
                }
                if (tickCount == 540000L / frameMillis) {
                    startWave(2000, new int[]{8, 4, 4, 7, 9, 1, 1, 6, 6, 6, 1});
                }
                break;
            case 24:
                if (tickCount == 120000L / frameMillis) {
                    startWave(2000, new int[]{8, 2, 4, 4, 6, 7, 1});
                }
                if (tickCount == 240000L / frameMillis) {
                    startWave(2000, new int[]{8, 1, 1, 2, 3, 4, 5, 7, 2, 1});
                }
                if (tickCount == 420000L / frameMillis) {
                    startWave(2000, new int[]{8, 9, 1, 1, 5, 7, 1, 3});
                }
                break;
            case 25:
                if (tickCount == 180000L / frameMillis) {
                    startWave(2000, new int[]{8, 5, 3, 5, 1, 6, 6, 1});
                }
                if (tickCount == 420000L / frameMillis) {
                    startWave(2000, new int[]{8, 1, 1, 3, 7, 1, 1, 9, 5, 1});
                }
                break;
            case 26:
                if (tickCount == 180000L / frameMillis) {
                    startWave(2000, new int[]{8, 3, 3, 1, 4, 5, 1, 7});
                }
                if (tickCount == 360000L / frameMillis) {
                    startWave(2000, new int[]{8, 2, 2, 1, 7, 3, 4, 5, 9});
                }
                if (tickCount == 540000L / frameMillis) {
                    startWave(2000, new int[]{8, 3, 3, 5, 1, 4, 9, 6, 6, 9});
                }
                break;
            case 27:
                if (tickCount == 180000L / frameMillis) {
                    startWave(2000, new int[]{8, 5, 1, 1, 2, 3, 1, 9});
                }
                if (tickCount == 360000L / frameMillis) {
                    startWave(2000, new int[]{8, 2, 3, 1, 7, 3, 4, 5, 5, 5});
                }
                if (tickCount == 540000L / frameMillis) {
                    startWave(2000, new int[]{8, 3, 1, 9, 6, 4, 6, 6, 6, 9, 1});
                }
                break;
            case 28:
                if (tickCount == 120000L / frameMillis) {
                    startWave(2000, new int[]{8, 1, 4, 4, 6, 5, 2});
                }
                if (tickCount == 300000L / frameMillis) {
                    startWave(2000, new int[]{8, 3, 3, 1, 7, 7, 1, 2, 2});
                }
                break;
            case 29:
                if (tickCount == 120000L / frameMillis) {
                    startWave(2000, new int[]{8, 3, 1, 1, 4, 2, 7});
                }
                if (tickCount == 300000L / frameMillis) {
                    startWave(2000, new int[]{8, 1, 1, 3, 7, 1, 1, 9, 5, 1});
                }
                if (tickCount == 540000L / frameMillis) {
                    startWave(2000, new int[]{8, 2, 1, 7, 9, 1, 2, 6, 6, 6, 9});
                }
                break;
            case 30:
                if (tickCount == 120000L / frameMillis) {
                    startWave(2000, new int[]{8, 3, 1, 1, 4, 2, 7});
                }
                if (tickCount == 300000L / frameMillis) {
                    startWave(2000, new int[]{8, 1, 1, 3, 7, 1, 1, 9, 5, 1});
                }
                if (tickCount == 420000L / frameMillis) {
                    startWave(2000, new int[]{8, 2, 1, 7, 9, 1, 2, 6, 6, 6, 9});
                }
                if (tickCount == 600000L / frameMillis) {
                    startWave(2000, new int[]{8, 7, 7, 1, 9, 1, 7, 1, 9, 1, 7, 9, 7});
                }
                break;
        }
    }

    private void drawStub(Graphics g) {
        switch (level) {
            default:
                return;
        }
    }

    /**
     * Visits cells row by row. Each plant is painted, then updated, then removed when isDone
     * reports it, so a plant that finishes this frame is still drawn one last time.
     */
    public void updatePlants(Graphics g) {
        for (int i = 0; i < gridRows; i++) {
            for (int c = 0; c < gridCols; c++) {
                if (plantGrid[i][c] != null) {
                    plantGrid[i][c].paint(g);
                    plantGrid[i][c].update();
                    if (plantGrid[i][c].isDone()) {
                        plantGrid[i][c] = null;
                    }
                }
            }
        }
    }

    private void drawWarning(Graphics g) {
        // startWave sets the timer to 30. The banner counts down one per play frame, so pausing
        // freezes it.
        if (bannerTimer > 0) {
            bannerTimer--;
            g.setColor(0);
            g.fillRect(0, screenHeight / 3 - 20, screenWidth, 40);
            g.setColor(0xffffff);
            String line = "有一大波僵尸正在向你走来";
            g.drawString(line, (screenWidth - font.stringWidth(line)) / 2,
                    screenHeight / 3 - font.getHeight() / 2, 0);
        }
    }

    /**
     * Starts a wave script from its first entry. A running wave is replaced, and its unspawned
     * entries are dropped. The banner timer restarts as well.
     */
    public void startWave(int nextDelay, int[] script) {
        scriptRunning = true;
        scriptIndex = 0;
        scriptTick = 0;
        waveScript = script;
        waveDelay = nextDelay;
        bannerTimer = 30;        // 显示 ≈1.5 秒
    }

    public void tickWave() {
        if (scriptRunning) {
            int len = waveScript.length;
            scriptTick++;
            // The first spawn waits a full gap; nothing spawns on the tick the wave starts. With
            // 2000 ms, a five-entry script spawns on ticks 40, 80, 120, 160 and 200.
            if (scriptIndex <= len - 1) {
                // waveDelay / frameMillis is long division cast to int, so a gap of 0 spawns one
                // zombie on every tick.
                if (scriptTick >= (int) (waveDelay / frameMillis)) {
                    System.out.println(scriptIndex);
                    scriptTick = 0;
                    spawnZombieOfType(waveScript[scriptIndex]);
                    scriptIndex++;
                }
            } else {
                // The script ends one tick after its last spawn. Only then does updateZombies
                // allow a win.
                scriptRunning = false;
                scriptIndex = 0;
                scriptTick = 0;
            }
        }
    }

    /**
     * Prepares a new round of the current level. Call it before any play frame: zombieLanes and
     * bulletLanes start as null until this fills them.
     */
    public void resetGame() {
        killCount = 0;
        scriptRunning = false;
        scriptIndex = 0;
        waveDelay = 0;
        bannerTimer = 0;
        scriptTick = 0;
        // Reloads the saved unlocks, coins, maxLevel and best kills, so any in-memory value that
        // was never saved reverts to the stored one.
        loadGame();
        // The first plant is always available, even with no save and nothing unlocked.
        unlocked[0] = true;
        selectedLevel = 1;
        levelCleared = false;
        levelLost = false;
        phase = phaseChoose;
        tickCount = 0;
        sunCoins = 50;
        panelReset = true;
        scrollX = 0;
        plantBar = new int[9];
        cardIndex = 0;
        introFrame = 0;
        // A new grid and new lane Vectors drop every plant, zombie and bullet from the previous
        // round.
        plantGrid = new Unit[gridRows][gridCols];
        for (int i = 0; i < gridRows; i++) {
            zombieLanes[i] = new Vector();
            bulletLanes[i] = new Vector();
        }
        cursorCol = 0;
        cursorRow = 2;
        placingMode = 0;
        spawnCount = 0;
        // The first regular zombie comes after 30000 / 50 = 600 ticks, which is 30 seconds.
        spawnInterval = (int) (30000L / frameMillis);
        spawnTick = 0;

        // Only asks the VM to collect the discarded grid and lanes; it does not have to run at
        // once.
        System.gc();
    }

    /**
     * Counts active bar slots down by one tick per play frame, stopping at 0.
     */
    public void decayPlantTimers() {
        for (int i = 0; i < plantBar.length; i++) {
            if (plantBar[i] != 0 && plantTimers[i] > 0) {
                plantTimers[i]--;
            }
        }
    }

    public void updatePlantBlocked() {
        for (int i = 0; i < plantBar.length; i++) {
            if (plantBar[i] != 0) {
                // A slot is blocked while it cools down or while sun is below its cost. Example:
                // id 3 costs 150, so with 100 sun it stays blocked even after its timer reaches 0.
                if (plantTimers[i] > 0 || sunCoins < plantCosts[plantBar[i] - 1]) {
                    plantBlocked[i] = true;
                } else {
                    plantBlocked[i] = false;
                }
            }
        }
    }

    /**
     * Subtracts damage from every zombie in row r that touches column col. Dead zombies are not
     * removed here; updateZombies does that through its isDead check.
     */
    public static void damageZombies(int col, int r, int damage) {
        Enemy zombie;
        for (int i = 0; i < zombieLanes[r].size(); i++) {
            zombie = (Enemy) zombieLanes[r].elementAt(i);
            // 僵尸左/右探针只要落在该列之一即受击
            if (columnAt(zombie.probeLeft) == col || columnAt(zombie.probeRight) == col) {
                zombie.health -= damage;
            }
        }
    }

    /**
     * Only types 2 and 4 pass the filter below (type + 1 equal to 3 or 5). For a zombie in the
     * column, health is reset to zombieAlertHealth[type], which is 8 for both. Its sprite moves to
     * sequence type * 5 + 3 in state 1 or type * 5 + 4 in state 2, e.g. 13 or 14 for type 2.
     */
    public static void hitZombies(int col, int r) {
        Enemy zombie;
        for (int i = 0; i < zombieLanes[r].size(); i++) {
            zombie = (Enemy) zombieLanes[r].elementAt(i);
            // 只作用于类型 3 和 5 的僵尸
            if ((zombie.type + 1 != 3) && (zombie.type + 1 != 5)) {
                continue;
            }
            // 探针命中则修改 HP & 动画
            if (columnAt(zombie.probeLeft) == col || columnAt(zombie.probeRight) == col) {
                zombie.alerted = true;
                zombie.health = zombieAlertHealth[zombie.type];
                if (zombie.state == 1) {
                    zombie.sprite.setSequence(zombie.type * 5 + 3);
                } else if (zombie.state == 2) {
                    zombie.sprite.setSequence(zombie.type * 5 + 4);
                }
            }
        }
    }

    public void spawnZombieTick() {
        spawnTick++;
        // The empty branch just waits; spawning happens only once spawnTick reaches spawnInterval.
        if (spawnTick < spawnInterval) {
        } else {
            spawnCount++;
            // The interval shrinks by 2 ticks per spawn until it reaches 10000 / 50 = 200; from
            // 600 that takes 200 spawns. Only survival keeps shrinking it, down to 1000 / 50 = 20.
            if (spawnInterval > (int) (10000L / frameMillis)) {
                spawnInterval -= 2;
            } else {
                if (level == 31 && spawnInterval > (int) (1000L / frameMillis)) {
                    spawnInterval -= 2;
                }
            }
            spawnTick = 0;
            int type = 1;
            // The unsigned shift makes the random value non-negative, so the remainder is a row
            // from 0 to 4.
            int r = (random.nextInt() >>> 1) % gridRows;
            // The first three spawns are type 1, each placed in a row that has no zombie. The loop
            // keeps drawing random rows until it finds an empty one.
            if (spawnCount <= 3) {
                type = 1;
                do {
                    r = (random.nextInt() >>> 1) % gridRows;
                } while (zombieLanes[r].size() > 0);
            } else {
                // Later spawns pick a uniform entry from the level's weight row, so repeated types
                // are more likely. Level 5's row {1, 1, 1, 2, 2} gives type 1 three times in five.
                // Level 31 uses the last row.
                type = spawnWeights[level - 1][(random.nextInt() >>> 1) % spawnWeights[level - 1].length];
            }
            // Level 1 overrides the chosen row with the middle lane, the only one it shows.
            if (level == 1) {
                r = 2;
            }
            // Zombies enter at x 30 + 82 + 243 = 355, 30 px past the grid's right edge.
            Enemy inst = new Enemy(30 + gridX + gridCols * cellWidth, r, type);
            zombieLanes[r].addElement(inst);
        }
    }

    /**
     * Used by wave scripts. The row is uniformly random with no level 1 override, and scripts
     * never run on level 1 because scheduleWave has no case for it.
     */
    public void spawnZombieOfType(int type) {
        int r = (random.nextInt() >>> 1) % gridRows;
        Enemy inst = new Enemy(30 + gridX + gridCols * cellWidth, r, type);
        zombieLanes[r].addElement(inst);
    }

    public void updateZombies(Graphics g) {
        for (int r = 0; r < gridRows; r++) {
            for (int i = 0; i < zombieLanes[r].size(); i++) {
                Enemy zombie = (Enemy) zombieLanes[r].elementAt(i);
                zombie.draw(g);
                zombie.update();
                // Zombies are drawn and updated before the death check, so a zombie that dies this
                // frame is drawn one last time. Stepping i back keeps the next zombie from being
                // skipped.
                if (zombie.isDead()) {
                    zombieLanes[r].removeElement(zombie);
                    // Kills count only in survival. The best is updated live and persisted by
                    // saveGame when the survival round is lost or left for the main menu.
                    if (level == 31) {
                        killCount++;
                        if (killCount > bestKills) {
                            bestKills = killCount;
                        }
                    }
                    i--;
                } else {
                    // A living zombie whose left probe passes x 72, 10 px left of the grid, loses
                    // the round. Its state is set to 4, and the loop goes on to check the rest.
                    if (zombie.probeLeft < gridX - 10) {
                        levelLost = true;
                        zombie.state = 4;
                    }
                }
            }
        }
        // A win needs the level's time to have passed (strictly greater than its entry), no wave
        // script still to spawn, and every lane to be empty; a single remaining zombie returns
        // early. Survival is excluded, so it ends only by a loss.
        if (level != 31 && tickCount > levelDurations[level - 1] && !scriptRunning) {
            for (int i = 0; i < gridRows; i++) {
                if (zombieLanes[i].size() > 0) {
                    return;
                }
            }
            levelCleared = true;
        }
    }

    private void loadImages() {
        // 图像只加载一次(判断 groundImg 是否已初始化)
        if (groundImg == null) {
            // Files load in order inside one try block. An IOException stops the remaining loads
            // and is ignored.
            try {
                // 场景背景
                bgImg = Image.createImage("res/bg.png");
                groundImg = Image.createImage("res/ground.png");
                // 卡片 UI
                cardImg = Image.createImage("res/card.png");
                kuangImg = Image.createImage("res/kuang.png");
                menuImg = Image.createImage("res/menu.png");
                // 数字/指示器
                numImg = Image.createImage("res/num.png");
                num2Img = Image.createImage("res/num2.png");
                shadowImg = Image.createImage("res/shadle.png");
                c1Img = Image.createImage("res/c1.png");
                fingerImg = Image.createImage("res/finger.png");
                k1Image = Image.createImage("res/k1.png");
                // 卡片资源
                cardBlank = Image.createImage("res/card_blank.png");
                // 卡片尺寸
                cardWidth = cardBlank.getWidth();
                // All card panel, almanac and bar layout depends on this size, so drawing any of
                // them must wait until these images are loaded.
                cardHeight = cardBlank.getHeight();
                cardPlant = Image.createImage("res/card_plant.png");
                cardZombie = Image.createImage("res/card_zombie.png");
                cardUnknown = Image.createImage("res/card_unknow.png");
                cardChan = Image.createImage("res/card_chan.png");
                // 阳光框
                sunBox = Image.createImage("res/sunshine_kuang.png");
                // GO动画帧
                goImg = Image.createImage("res/go.png");
                iceImg = Image.createImage("res/ice.png");
                // 植物动画
                plantSheet = Image.createImage("res/plant_img.png");
                plantAnimData = new SpriteSheet();
                plantAnimData.loadWithImage("/res/plant_anm.anim", plantSheet);
                plantAnim = new Sprite(plantAnimData, plantSheet);
                // 僵尸动画
                zombieSheet = Image.createImage("res/zombie_img.png");
                zombieAnimData = new SpriteSheet();
                zombieAnimData.loadWithImage("/res/zombie_anm.anim", zombieSheet);
                zombieAnim = new Sprite(zombieAnimData, zombieSheet);
                // 子弹与 cover 动画
                bulletImg = Image.createImage("res/bullet.png");
                coverImg = Image.createImage("/res/cover_img.png");
                coverAnimData = new SpriteSheet();
                coverAnimData.loadWithImage("/res/cover_anm.anim", coverImg);
                coverAnim = new Sprite(coverAnimData, coverImg);
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Asks the MIDlet instance to destroy itself unconditionally. A refusal is only printed.
     */
    public void exitApp() {
        try {
            MyMIDlet.instance.destroyApp(true);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }

    // 具体音频操作
    public void setMusic(boolean flag) {
        // The player is created on first use. musicPlaying keeps a repeated call from starting
        // playback twice or stopping a player that is not playing.
        if (flag) {
            if (music == null) {
                music = new MidiPlayer("res/bgMusic.mid");
            }
            if (!musicPlaying) {
                music.play(-1);
                musicPlaying = true;
            }
        } else {
            if (music != null) {
                if (musicPlaying) {
                    music.stop();
                    musicPlaying = false;
                }
            }
        }

    }

    /**
     * The constructor sets up descriptions and full-screen mode, starts the loop thread, and makes
     * sure a save record exists before showing the sound prompt.
     */
    public PlantGameCanvas() {
        // One description per plant, indexed by plant id minus one. It needs plantCount entries
        // because drawAlmanac indexes it with cardIndex 0 to 15.
        plantDescriptions = new String[]{"\u4f60\u5ec9\u4ef7\u7684\u53ef\u9760\u9632\u7ebf\uff0c\u4ed6\u4eec\u5c04\u51fa\u8c4c\u8c46\u653b\u51fb\u50f5\u5c38\u3002",
                "\u4e3a\u4f60\u751f\u4ea7\u9633\u5149\u7684\u4f5c\u7269\uff0c\u5c1d\u8bd5\u5c3d\u91cf\u591a\u7684\u79cd\u690d\u5427\uff01",
                "\u6a31\u6843\u5144\u5f1f\uff0c\u4e3a\u4f60\u70b8\u6389\u4e00\u5b9a\u8303\u56f4\u5185\u7684\u50f5\u5c38\u3002",
                "\u575a\u679c\u54e5\u54e5\u575a\u786c\u7684\u5916\u58f3\u8db3\u4ee5\u627f\u53d7\u4e00\u822c\u50f5\u5c38\u7684\u653b\u51fb\u3002",
                "\u571f\u8c46\u96f7\u6709\u5f3a\u5927\u7684\u5a01\u529b\uff0c\u4e0d\u8fc7\u79cd\u690d\u540e\u9700\u8981\u4e00\u5b9a\u65f6\u95f4\u6210\u719f\u3002",
                "\u51b0\u7bb1\u91cc\u62ff\u51fa\u6765\u7684\u8c4c\u8c46\u5c04\u624b\uff0c\u53d1\u51fa\u51b0\u51bb\u8c4c\u8c46\u6765\u653b\u51fb\u654c\u4eba\uff0c\u6709\u51cf\u901f\u6548\u679c\u3002",
                "\u706b\u7206\u8fa3\u6912\u53ef\u4ee5\u653b\u51fb\u4e00\u6574\u6761\u8def\u7ebf\u4e0a\u7684\u654c\u4eba",
                "\u8d85\u80fd\u78c1\u529b\u8349\u53ef\u4ee5\u5438\u4f4f\u94c1\u8d28\u7269\u54c1\uff0c\u662f\u94c1\u6876\u50f5\u5c38\u3001\u6a44\u6984\u7403\u50f5\u5c38\u7684\u5929\u654c\uff01\u5979\u53ef\u662f\u5f88\u8106\u5f31\u7684\uff01",
                "\u7ecf\u8fc7\u4ed6\u7684\u8c4c\u8c46\u4f1a\u71c3\u70e7\uff08\u53d8\u6210\u7206\u7c73\u82b1\uff1f\uff01\uff09\uff0c\u653b\u51fb\u529b\u662f\u539f\u6765\u7684\u53cc\u500d\uff01\u8981\u6ce8\u610f\u7684\u662f\uff0c\u4ed6\u8fd8\u6709\u7ed9\u51b0\u51bb\u8c4c\u8c46\u89e3\u51bb\u7684\u6548\u679c\u3002",
                "\u5144\u5f1f\u9f50\u5fc3\uff0c\u9633\u5149\u53cc\u500d\uff01",
                "\u53cc\u80de\u80ce\u7684\u8c4c\u8c46\u5c04\u624b\uff0c\u4e00\u6b21\u53ef\u53d1\u5c04\u4e24\u679a\u8c4c\u8c46",
                "\u83b2\u84ec\u5c04\u624b\u53ef\u4ee5\u540c\u65f6\u5411\u4e0a\u4e2d\u4e0b3\u6761\u7ebf\u53d1\u5c04\u5b50\u5f39\u3002",
                "\u690d\u7269\u4eec\u6a21\u4eff\u7684\u4e00\u79cd\u8282\u65e5\u793c\u82b1\uff0c\u6bcf\u6b21\u53d1\u51fa\u666e\u901a\u8c4c\u8c46\u3001\u51b0\u51bb\u8c4c\u8c46\u548c\u706b\u7130\u8c4c\u8c46\u5404\u4e00\u9897\uff0c\u540c\u6837\u53d7\u5230\u706b\u70ac\u6811\u6869\u7684\u5f71\u54cd\u3002",
                "\u4e00\u6b21\u53ef\u4ee5\u6253\u51fa4\u9897\u8c4c\u8c46\u7684\u5c04\u624b\u3002",
                "\u575a\u679c\u5f1f\u5f1f\u5c45\u7136\u6bd4\u575a\u679c\u54e5\u54e5\u9ad8\u51fa\u4e00\u5934\u2026\u2026",
                "\u9664\u5915\u591c\u7684\u793c\u70ae\uff0c\u53ef\u4ee5\u5d29\u8d70\u4e00\u5207\u9709\u8fd0\u548c\u50f5\u5c38\uff01"};
        setFullScreenMode(true);
        self = this;
        // The thread starts here, before the rest of the constructor has run, so the loop can
        // request frames while the save check below is still in progress.
        new Thread(this).start();    // 在创建该实例时启动新线程执行run方法

        fontHeight = font.getHeight();

        // On first run there is no record, so loadGame returns false and saveGame writes the
        // defaults: nothing unlocked, 0 coins, maxLevel 1, no powder and no best.
        if (!loadGame()) {
            saveGame();
        }
        // The sound prompt is the entry screen. It leads to loading, then the title.
        screenState = stateSoundPrompt;

    }

    public void logInt(int num) {
        System.out.println((num));
    }

    public void logText(String text) {
        System.out.println((text));
    }

    public void logLong(long num) {
        System.out.println((num));
    }

    public void logBool(boolean flag) {
        System.out.println((flag));
    }

    private Image tintImage(Image image, int hex) {
        int width = image.getWidth();
        int height = image.getHeight();

        int[] rgbData = new int[width * height];
        int[] newData = new int[width * height];
        try {
            image.getRGB(rgbData, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < rgbData.length; i++) {
            if (rgbData[i] == 0xffffff) {
                newData[i] = rgbData[i];
            } else {
                newData[i] = rgbData[i] + hex;
            }
        }
        return Image.createRGBImage(newData, width, height, true);
    }

    /**
     * All drawing and game updates happen inside this paint callback.
     */
    protected void paint(Graphics g) {
        drawScreen(g);
    }

    public void run() {
        // The font is fetched again on the loop thread and fontHeight is refreshed before the
        // first frame is requested.
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        Thread.yield();
        // gameLoop returns only after running becomes false. It then exits the application, so
        // this thread ends with the program.
        gameLoop();
    }

    /**
     * Called from hideNotify. Keys are cleared without a lock. Unless the pause prompt is already
     * showing, the current screen and the music state are saved, so a second hide keeps the
     * original return target.
     */
    public void pauseGame() {
        lockInput(0);
        paused = true;
        if (screenState != stateReturnPrompt) {
            pushReturn(stateReturnPrompt);
            musicBeforePause = musicPlaying;
            setMusic(false);
        }

    }

    private void gameLoop() {
        do {
            Thread.yield();
            // While paused, the loop only yields. No frames are requested, so the game and its
            // tick count freeze until showNotify clears the flag.
            if (paused == false) {
                if (inputLock > 0) inputLock--;

                lastFrameTime = System.currentTimeMillis();
                // repaint only requests a paint. The wait below paces requests to frameMillis, but
                // it does not wait for the paint to finish.
                repaint();
                if (!vsync) {
                    // 忙等直到 frameMillis 毫秒过去，或检测到时钟回拨
                    while (true) {
                        Thread.yield();

                        // elapsed 为 负 → 时钟向过去跳了 → 立即跳出循环
                        // elapsed ≥ frameMillis → 本帧时间已到 → 跳出循环
                        final long elapsed = System.currentTimeMillis() - lastFrameTime;
                        if (elapsed >= frameMillis || elapsed < 0) {
                            break;
                        }
                    }
                }
            }
        } while (running);
        exitApp();
    }

    public void fillScreen(Graphics g, int color) {
        // Resets the clip to the full screen first, so the fill is not cut short by a clip left
        // over from earlier drawing.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the clipW × clipH region of image starting at (clipX, clipY) so that its corner lands
     * at (x, y): the clip limits drawing to the region and the image is shifted back by the
     * offset. The clip is then restored to the whole screen.
     */
    public static void drawImageClipped(Graphics g, Image image, int x, int y, int clipX, int clipY,int clipW,int clipH){
        g.setClip(x,y,clipW,clipH);
        g.drawImage(image,x-clipX,y-clipY,0);
        g.setClip(0,0,screenWidth,screenHeight);
    }

    public static void drawRegionCentered(Graphics g, Image image, int x, int y, int srcX, int srcY, int regionW, int regionH, int flags) {
        // 999 asks for centring. Subtraction binds tighter than the shift, so a 100 px image on
        // the 240 px screen gets x = 140 >> 1 = 70.
        if (x == 999) {
            x = screenWidth - image.getWidth() >> 1;
        }
        if (y == 999) {
            y = screenHeight - image.getHeight() >> 1;
        }
        if (srcX == -1) {
            srcX = image.getWidth();
        }
        if (srcY == -1) {
            srcY = image.getHeight();
        }
        // srcX and srcY are drawRegion's source corner, and -1 substitutes the image's width or
        // height. regionW and regionH are the source size, and the destination anchor is always
        // top-left.
        g.drawRegion(image, srcX, srcY, regionW, regionH, flags, x, y, 0);
    }

    /**
     * numImage is a strip of ten equal digit glyphs, 0 to 9, left to right. Digits are drawn from
     * last to first: each is clipped to one cell, and the strip is shifted so the wanted glyph
     * falls in it. Align 1 ends the number at x, align 2 centres it on x, and any other value
     * starts it at x.
     */
    public static void drawNumber(Graphics g, Image numImage, int number, int x, int y, int align) {
        int digitWidth = numImage.getWidth() / 10;
        int digitHeight = numImage.getHeight();
        int digitCount = 0;
        int n = number;
        int tempNum = number;
        // Counts digits with a do-while, so 0 still counts as one digit and is drawn.
        do {
            n /= 10;
            digitCount++;
        } while (n > 0);
        for (int i = digitCount; i > 0; i--) {
            switch (align) {
                case 1:
                    g.setClip(x - (digitCount - i + 1) * digitWidth, y, digitWidth, digitHeight);
                    g.drawImage(numImage, x + (i - 1 - (tempNum % 10)) * digitWidth - digitCount * digitWidth, y, 0);
                    break;
                case 2:
                    g.setClip(x + (i - 1) * digitWidth - digitCount * digitWidth / 2, y, digitWidth, digitHeight);
                    g.drawImage(numImage, x + (i - 1 - (tempNum % 10)) * digitWidth - digitCount * digitWidth / 2, y, 0);
                    break;
                // Example with 8 px digits, drawing 75: for the 5, the cell is x + 8 and the strip
                // is drawn at x + (1 - 5) × 8 = x - 32, so its 5 glyph, at 40, lands at x + 8. The
                // 7 lands at x the same way.
                default:
                    g.setClip(x + (i - 1) * digitWidth, y, digitWidth, digitHeight);
                    g.drawImage(numImage, x + (i - 1 - (tempNum % 10)) * digitWidth, y, 0);
            }
            tempNum /= 10;
        }
        // The clip is restored once after all digits, so the caller draws on the full screen
        // again.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private boolean drawDialog(Graphics g, String[] strs, Image mImg) {
        switch (introPhase) {
            case 0:
                int oy = introOffset * 30;
                if (oy > mImg.getHeight()) {
                    oy = screenHeight - mImg.getHeight();
                } else {
                    oy = screenHeight - oy;
                }
                g.drawImage(mImg, 0, oy, 0);
                if (oy != screenHeight - mImg.getHeight()) {
                    introOffset++;
                } else {
                    introPhase = 1;
                }
                if (isPressed(KEY_OK)) {
                    introPhase = 1;
                    clearInput();
                }
                break;
            case 1:
                g.drawImage(mImg, 0, screenHeight - mImg.getHeight(), 0);

                TextPager.drawOutlinedTypewriter(g, strs[dialogIndex], 0, 0xffffff, 20, screenHeight - 75, screenWidth - 60, 40);

                if (isPressed(KEY_OK)) {
                    if (TextPager.isPageRevealed()) {
                        if (TextPager.nextPage()) {
                            TextPager.hasNextPage();
                        } else if (dialogIndex < strs.length - 1) {
                            dialogIndex++;
                            TextPager.reset();
                        } else {
                            introPhase = 2;
                            introOffset = 0;
                        }
                    } else {
                        TextPager.revealAll();
                    }
                    clearInput();
                }

                break;
            case 2:
                if (isPressed(KEY_OK)) {
                    clearInput();
                }
                oy = introOffset * 30;
                if (oy > mImg.getHeight()) {
                    oy = screenHeight;
                } else {
                    oy = screenHeight - mImg.getHeight() + oy;
                }
                g.drawImage(mImg, 0, oy, 0);
                if (oy != screenHeight) {
                    introOffset++;
                } else {
                    introPhase = 0;
                    introOffset = 0;
                    dialogIndex = 0;
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Draws the text four times, offset one pixel left, right, up and down, in the outline colour,
     * then once in place in the fill colour, giving a one-pixel border.
     */
    private void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int fillColor) {
        g.setColor(outlineColor);       // 描边色
        g.drawString(text, x - 1, y, 0);   // 左
        g.drawString(text, x + 1, y, 0);   // 右
        g.drawString(text, x, y - 1, 0);   // 上
        g.drawString(text, x, y + 1, 0);   // 下

        g.setColor(fillColor);          // 填充色
        g.drawString(text, x, y, 0);             // 主体文字
    }

    // ──────────────── RecordStore 数据持久化区域 ────────────────
    public static void saveGame() {
        // The record is 16 unlock booleans, then coins, maxLevel, the powder flag and bestKills,
        // 29 bytes in all. loadGame reads the same order, so the two methods must change together.
        System.out.println("开始记录数据");
        byte[] buf1 = null;
        try {
            // Any failure while serializing is swallowed, and the later store write then has no
            // buffer to work with.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < unlocked.length; i++) {
                dos.writeBoolean(unlocked[i]);
            }
            dos.writeInt(coins);
            dos.writeInt(maxLevel);
            dos.writeBoolean(superMedicineBought);
            dos.writeInt(bestKills);
            buf1 = baos.toByteArray();
            dos.close();
            baos.close();
        } catch (Exception e) {

        }
        RecordStore rs0 = null;
        try {
            // Opening with true creates the store if it is missing. Record id 1 is the first added
            // record, so the record is replaced once it exists and appended only when the store is
            // empty.
            rs0 = RecordStore.openRecordStore("game0", true);
            if (rs0.getNumRecords() > 0) {
                rs0.setRecord(1, buf1, 0, buf1.length);
            } else {
                rs0.addRecord(buf1, 0, buf1.length);
            }
        } catch (Exception e) {

        } finally {
            if (rs0 != null) {
                try {
                    rs0.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            rs0 = null;
        }
        System.out.println("存储成功");
    }

    /**
     * Reads the game record back in saveGame's order. It returns true only when a record was read,
     * and false when the store was just created empty or the read failed.
     */
    public boolean loadGame() {
        System.out.println("aa");
        RecordStore rs0 = null;
        try {
            rs0 = RecordStore.openRecordStore("game0", true);
            if (rs0.getNumRecords() > 0) {
                byte[] buffer0 = rs0.getRecord(1);
                ByteArrayInputStream bais0 = new ByteArrayInputStream(buffer0);
                DataInputStream dis0 = new DataInputStream(bais0);
                System.out.println("开始读取记录");
                // A record shorter than this layout throws an EOFException, which is caught below.
                // Any fields already read keep their new values and the rest keep their old ones.
                for (int i = 0; i < unlocked.length; i++) {
                    unlocked[i] = dis0.readBoolean();
                }
                coins = dis0.readInt();
                maxLevel = dis0.readInt();
                superMedicineBought = dis0.readBoolean();
                bestKills = dis0.readInt();
                dis0.close();
                dis0 = null;
                buffer0 = null;

                return true;
            }
        } catch (Exception e) {
            System.out.println("3" + e.toString());
        } finally {
            if (rs0 != null) {
                try {
                    rs0.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            rs0 = null;
        }
        return false;
    }

    /**
     * Switches screen and remembers the screen left in returnScreen. Screens that go back through
     * returnScreen return to whichever screen opened them.
     */
    private void gotoScreen(int screen) {
        returnScreen = screenState;
        screenState = screen;
    }

    /**
     * Like gotoScreen, but it records the screen left in pauseReturnScreen, so pausing does not
     * disturb returnScreen.
     */
    private void pushReturn(int screen) {
        pauseReturnScreen = screenState;
        screenState = screen;
    }

    /**
     * Called when the Canvas leaves the display. The game pauses and the pause prompt becomes the
     * screen to resume on.
     */
    protected void hideNotify() {
        pauseGame();
    }

    /**
     * Resumes frame requests only. The pause prompt still waits for a key before play continues.
     */
    protected void showNotify() {
        paused = false;
    }

    public void onStart() {
    }

    public static void clearDisplay() {
        Display.getDisplay(MyMIDlet.instance).setCurrent(null);
    }

    private byte sendSmsAlert() {
        MessageConnection mc = null;
        byte flag = 0;
        try {
            // 收件号码
            String addr = "sms://00000000000";
            mc = (MessageConnection) Connector.open(addr);

            // 新建 Text 消息
            TextMessage tm = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
            tm.setAddress(addr);  // 设置目的地址
            tm.setPayloadText("aaa");  // 消息正文
            mc.send(tm);          // 发送
        } catch (SecurityException se) {
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (mc != null) mc.close();
            } catch (IOException ignore) {
            }
        }
        return flag;
    }

    public void onResume() {
    }

    /**
     * Opens store "buy" without creating it, so a missing store returns false with purchased
     * unchanged. Other failures are printed and also return false.
     */
    boolean loadPurchase() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("buy", false);
            DataInputStream dis =
                    new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            purchased = dis.readBoolean();
            dis.close();
            return true;
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
            return false;
        } catch (RecordStoreNotFoundException ex) {
            return false;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            return false;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreNotOpenException ex) {
                    ex.printStackTrace();
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores purchased as a single boolean in record 1 of store "buy", creating the store and the
     * record when needed.
     */
    void savePurchase() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("buy", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            dos.writeBoolean(purchased);
            byte[] data = bos.toByteArray();
            dos.flush();
            dos.close();

            if (rs.getNumRecords() <= 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreNotOpenException ex) {
                    ex.printStackTrace();
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void drawTitleScreen(Graphics g) {
        if (logoImg == null) {
            try {
                logoImg = Image.createImage("/xunyang.png");
                titleImg = Image.createImage("/title.png");
            } catch (IOException ignore) {
            }
        }
        int logoX = (screenWidth - logoImg.getWidth()) / 2;
        int logoY = screenHeight - logoImg.getHeight() - 10;
        g.drawImage(titleImg, 0, 0, 0);
        drawImageClipped(g, logoImg, logoX, logoY, 0, 0, logoImg.getWidth(), 50);
        drawImageClipped(g, logoImg, 4, screenHeight - 20, 0, 50, 29, 16);
        drawImageClipped(g, logoImg, screenWidth - 4 - 29, screenHeight - 20, 30, 50, 29, 16);
    }
}
