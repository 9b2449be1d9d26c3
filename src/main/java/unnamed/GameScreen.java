package unnamed;

import com.iplay.wcp20083d.WCP20083D;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameView implements CommandListener {

    public static WCP20083D midlet;
    public static long frameTime;
    public static long startTime;
    public static int elapsedMs;
    public static int ballCount;
    public static Ball[] balls;
    public static Ball[] ghostShips;
    public static Ball ball;
    public static Ball[] balls2;
    public static int[] eventKeys = new int[20];
    public static float[] eventTimes = new float[20];
    public static int eventCount = 0;
    public static int eventIndex = 0;
    private static int tickCounter = 0;
    public static ShotSlot[] snapshots;
    public static boolean paused = false;
    public static boolean guideReady = false;
    public static boolean firstShot = true;
    public static Vec2 guidePoint = new Vec2();
    public static Vec2 reusableVectorB = new Vec2();
    public static boolean ballsMoving = false;
    public static float cueAngle = 0.0F;
    public static int clipRight;
    public static int screenHeight;
    public static boolean portrait = false;
    public static int centerX;
    public static int centerY;
    private static short[] inputState;
    private static short[] inputCounts;
    public static short[] animFrames;
    public static int aimAngle;
    public static int nThetaX;
    private static int msPerFrame;
    private static int fps;
    public static int state;
    private static int previousState = 0;
    private static int pendingKey;
    private static int[] recentKeys = new int[5];
    private static final int[][] levelCodeDigits = {
        {49, 57, 55, 57}, {49, 57, 56, 52}, {50, 54, 48, 52}, {57, 54, 54, 52},
        {55, 51, 55, 55}, {53, 52, 54, 51}, {54, 54, 55, 57}, {55, 53, 50, 57},
        {50, 48, 48, 54}, {51, 48, 48, 48}, {55, 56, 51, 55}, {55, 50, 56, 51},
        {52, 52, 54, 51}, {56, 51, 55, 56}, {57, 54, 54, 54}, {51, 51, 55, 56}
    };
    private static final int[][] debugMessages = {
        {195, 0}, {196, 0}, {197, 0}, {198, 0}, {199, 0}, {200, 0},
        {201, 0}, {202, 0}, {203, 0}, {204, 0}, {205, 0}, {213, 4},
        {249, 3}, {233, 7}, {289, 14}, {236, 0}, {234, 0}, {222, 0},
        {223, 0}, {224, 0}, {225, 0}, {226, 0}
    };
    private static final int[] cheatCodes = {
        217, 216, 214, 215, 118, 119, 120, 227, 218, 229,
        231, 230, 235, 219, 290, 291, 292, 293, 294, 295,
        296, 297, 298, 299, 300, 301, 302, 303
    };
    public static int activeCheat = -1;
    private static int lastKey = Integer.MAX_VALUE;
    private static int messageGroup = 0;
    private static int messageStep = 0;
    public static boolean confirmed = false;
    private static boolean fireRequested = false;
    private static boolean showMemory = false;
    private static int debugFlags = 0;
    private static boolean validPlacement;
    public static float powerLevel;
    public static float strength;
    private static int chargeMillis = 0;
    private static int chargeDirection = 1;
    private static int offsetX;
    private static int offsetY;
    private static int angleStep;
    public static int keysPressed = 0;
    public static int targetSelection = -1;
    public static int heldKeys;
    public static int pressedKeys;
    private static int pendingKeyEvent = Integer.MAX_VALUE;
    public static int gameMode;
    public static int[] accuracy = new int[2];
    private static Image[] scoreIcons = null;
    private static boolean rightSoftKeyPressed;
    private static boolean selectPressed;
    private static boolean selectionChanged = false;
    public static int spawnFlags;
    private static boolean imagesCached = false;
    public static int difficulty;
    public static int currentLevel;
    public static int challengeIndex;
    private static int comboCount;
    private static int[] ballHits = new int[2];
    public static int activeMask;
    private static boolean locked = false;
    public static int[] ballTallies = new int[2];
    public static DigitDisplay[] cushions;
    private static DigitDisplay[] secondaryDigits;
    private static DigitDisplay cannon;
    public static Vec2[] orbitTargets;
    public static Vec2[] railPoints;
    public static Vec2[] lastMenuItems;
    public static int hudMode = 0;
    public static int textHeight = 0;
    private static int boxY = 0;
    private static int barInset = 2;
    public static boolean gameOver;
    private static boolean helpShown = false;
    private static String[] messageTexts = new String[5];
    public static int dialogState = 0;
    private static boolean[] messageShown = new boolean[5];
    private static boolean[] messageLocked = new boolean[5];
    public static int[] bonusCounts = new int[5];
    private static int[] messageParams = new int[5];
    private static PoolEvent[] messageActions = new PoolEvent[5];
    private static int[] messageArgs = new int[5];
    public static int[] levelCodes = new int[5];
    private static boolean popupWaiting = false;
    public static int[][] pendingScores = new int[10][3];
    public static int[][] floatingTexts = new int[10][3];
    public static PoolEvent[] pendingActions;
    public static Vec2[] floatingPositions;
    public static int[] floatingWidths = new int[10];
    public static int pendingCount = 0;
    public static int floatingCount = 0;
    private static boolean keyHeld;
    private static boolean inputBlocked = false;
    public static boolean needsRedraw;
    public static int currentBall = 1;
    public static int[] timers = new int[11];
    private static int loadIndex = 0;
    private static Image[] icons;
    private static int[] imageWidths;
    private static int[] sizes;
    private static final String[] iconPaths = {
        "/helpercueangle.png", "/powerbar.png", "/helperspot.png",
        "/whiteballmoveicon.png", "/nowhiteicon.png", "/powerbarinside.png",
        "/popuptop.png", "/popupmiddle.png", "/popupbottom.png",
        "/ballssmall.png", "/nominatebar.png", "/nominateselector.png",
        "/slowmo.png", "/targetpower.png", "/ballssmall9ball.png"
    };
    private static boolean bonusMode = false;
    private static int lineStep = 0;
    public static boolean buyingActive = false;
    private static DigitDisplay bonusBall;
    private static int bonusStage = 0;
    private static int prevMenuState;
    public static int menuState = 15;
    private static int pendingMenu = -1;
    private static int currentScreen = -1;
    public static int phase = 1;
    public static boolean menuLocked = false;
    private static boolean menuTransition = false;
    private static boolean menuHasCursor = false;
    private static boolean menuOpening = false;
    private static boolean backdropActive = false;
    private static int nextMenu = -1;
    private static int closeFlags = 0;
    private static PoolEvent menuListener;
    private static int menuListenerId = 0;
    private static int counterStart = 0;
    private static int selectedItem = 0;
    private static int itemCount = 0;
    private static int itemsHeight = 0;
    private static int menuHeight = 0;
    private static int rowHeight = 0;
    private static int rate = 0;
    private static int[] menuItems = new int[8];
    private static int menuTitle;
    private static int currentPage = 0;
    private static int targetPage = 0;
    private static int scrollStart = 0;
    private static int scrollOffset = 0;
    private static int mode = 0;
    private static int visibleLines = 0;
    private static int pageWidth = 0;
    private static int scrollDuration = 0;
    private static boolean pageChanging = false;
    private static boolean scrolling = false;
    private static String message = null;
    public static boolean fullRedraw;
    private static final int[] rowOfSlot;
    private static final int[] colOfSlot;
    public static final int[] slotOrder;
    private static final int[] altSlotOrder;
    public static final int[] colorPalette = {
        16777215, 16763904, 4210943, 16719904, 10027212, 16737792, 39219, 10027059, 4210752, 16763904
    };
    public static float[] shakeOffsets;
    private static boolean layoutDirty = true;
    public static final byte[][] tileData = {
        {95, 95, 90}, {90, 88, 90}, {91, 88, 87}, {89, 80, 87}, {85, 80, 87},
        {80, 70, 97}, {65, 95, 80}, {80, 80, 80}, {60, 90, 80}, {75, 75, 70},
        {74, 81, 60}, {70, 80, 60}, {80, 80, 40}, {70, 70, 70}, {80, 60, 61},
        {55, 80, 75}, {60, 80, 55}, {65, 78, 60}, {60, 82, 49}, {65, 70, 60},
        {48, 57, 75}, {45, 65, 50}, {57, 50, 47}, {50, 60, 50}, {50, 55, 48},
        {50, 50, 50}, {25, 80, 54}, {68, 25, 42}, {40, 45, 55}, {41, 46, 40},
        {40, 60, 30}, {75, 20, 10}
    };
    public static float cameraX = 0.0F;
    public static float aimPower = 0.0F;
    private static final int[] costTable = {100, 100, 100, 150, 150, 500};
    private static int actionCounter = 0;
    private static int quarterHeight = 0;
    private static int barWidth = 0;
    private static int barHeight = 0;
    public static int arrowImage = 0;
    private static int jitterOffset = 0;
    private static int cueOffset = 0;
    private static int jitterDirection = 1;
    public static Vec2[] layoutPoints;
    public static Vec2[] ringPoints;
    public static float[] angles = null;
    private static int modIndex = 0;
    private static int creditsScroll = 0;
    public static boolean isVisible = false;
    private static boolean imageFlushPending = false;
    private static boolean[] pendingAchievements = new boolean[14];

    public final void commandAction(Command command, Displayable displayable) {
    }

    public GameScreen(boolean active, WCP20083D midlet) {
        super(active);
        this.midlet = midlet;
        measureScreen();
    }

    public final void hideNotify() {
        pauseScene();
    }

    public final void showNotify() {
        resumeScene();
    }

    private final void measureScreen() {
        clipRight = getWidth();
        screenHeight = getHeight();
        centerX = clipRight >> 1;
        centerY = screenHeight >> 1;
        quarterHeight = screenHeight / 4;
        arrowImage = (clipRight / 35) + 1;
        TextPager.setScreenSize(clipRight, screenHeight);
    }

    public static final void resetTimer(int index) {
        if (index >= 0 && index < 11) {
            timers[index] = 0;
        } else {
            for (int i = 0; i < 11; i++) {
                timers[i] = 0;
            }
        }
    }

    public final void attachScheduler() {
        TaskScheduler.setController(this);
    }

    public final void initScreen() {
        try {
            measureScreen();
            TextPager.setScreenSize(clipRight, screenHeight);
            TextPager.setSoftLabels(-1, -1);
            startTime = System.currentTimeMillis();
            frameTime = startTime;
            accuracy = new int[2];
            // keep the step odd
            lineStep = TextPager.lineHeight;
            if ((lineStep & 1) == 0) {
                lineStep++;
            }
            TextPager.measureString("0");
            TextPager.measureString("(");
            TextPager.measureString("0");
            createBallArrays();
            Vec2.init();
            inputState = new short[20];
            inputCounts = new short[20];
            animFrames = new short[20];
            heldKeys = 0;
            shakeOffsets = new float[14];
            shakeOffsets[0] = -20.1796875F;
            shakeOffsets[1] = -96.78571F;
            shakeOffsets[2] = -29.596874F;
            shakeOffsets[3] = -96.78571F;
            shakeOffsets[4] = 29.596874F;
            shakeOffsets[5] = shakeOffsets[3];
            shakeOffsets[6] = 0.0F;
            shakeOffsets[7] = shakeOffsets[3];
            shakeOffsets[8] = 0.0F;
            shakeOffsets[9] = 0.0F;
            shakeOffsets[10] = 0.0F;
            shakeOffsets[11] = 84.6875F;
            shakeOffsets[12] = 0.0F;
            shakeOffsets[13] = 141.14583F;
        } catch (Throwable error) {
        }
    }

    public static final void startSoundsA() {
        SoundBank.playStart();
        SoundBank.setModeTwo();
    }

    public static final void startSoundsB() {
        SoundBank.playStart();
        SoundBank.setModeOne();
    }

    public static final void stopSoundsA() {
        SoundBank.stopAllSounds();
        SoundBank.stopAll();
    }

    public static final void stopSoundsB() {
        SoundBank.stopAllSounds();
        SoundBank.stopAll();
    }

    public static final void commitSave() {
        SaveStore.saveToRecord();
    }

    private static final void createBallArrays() {
        cushions = new DigitDisplay[2];
        secondaryDigits = new DigitDisplay[2];
        cushions[0] = new DigitDisplay(5, true);
        secondaryDigits[0] = new DigitDisplay(5, true);
        cushions[1] = new DigitDisplay(5, true);
        secondaryDigits[1] = new DigitDisplay(5, true);
        cannon = new DigitDisplay(5, true);
        bonusBall = new DigitDisplay(3, true);
    }

    public static final void prepareRestart() {
        startTime = 0L;
        frameTime = 0L;
        BallPool.init();
        balls = new Ball[17];
        balls2 = new Ball[17];
        ghostShips = new Ball[17];
        for (int i = 16; i >= 0; i--) {
            balls[i] = new Ball(0);
            balls[i].flags = balls[i].flags | 0xe;
            balls[i].setPosition(0.0F, 0.0F, 13.28125F);
            balls2[i] = new Ball(0);
            balls2[i].flags = balls2[i].flags | 0xe;
            if (i > 0) {
                ghostShips[i] = balls[i];
            }
        }
        ball = new Ball(0);
        ball.radius = 6.640625F;
        ghostShips[0] = ball;
        for (int i = 16; i >= 0; i--) {
            balls[i].contacts.ensureCapacity();
            balls2[i].contacts.ensureCapacity();
        }
        ball.contacts.ensureCapacity();
        ball.isPreview = true;
        initShotSlots();
        CueController.setBalls(balls);
        clearEvents();
        if (angles == null) {
            angles = new float[9];
        }
        angles[0] = 80.71875F;
        angles[1] = 169.375F;
        angles[2] = 6.375F;
        angles[3] = 7.0F;
        angles[4] = 18.375F;
        angles[5] = 93.8125F;
        angles[6] = 181.5F;
        angles[7] = 100.703125F;
        angles[8] = 16.0F;
        initTablePoints();
        initLayoutPoints();
        CueController.deactivate();
        DigitDisplay.initMetrics();
        cushions[0].reset();
        cushions[1].reset();
        resetTimer(-1);
        System.gc();
        dialogState = 0;
        changeState(11);
        float initialPower = 7.5F;
        powerLevel = initialPower;
        strength = initialPower;
        targetSelection = -1;
        CueController.s_playerVisible = false;
        CueController.s_showAimGuide = false;
        ballsMoving = false;
    }

    private static void initShotSlots() {
        snapshots = new ShotSlot[17];
        for (int i = 16; i >= 0; i--) {
            snapshots[i] = new ShotSlot();
        }
    }

    private static void clearBallState() {
        for (int i = ballCount - 1; i >= 0; i--) {
            balls2[i].position.set(balls[i].position);
            balls2[i].velocity.set(balls[i].velocity);
            balls2[i].flags = balls[i].flags;
            balls2[i].reset();
            balls[i].reset();
            balls2[i].radius = 6.640625F;
        }
    }

    private static void updateAim() {
        for (int i = ballCount - 1; i >= 0; i--) {
            balls[i].pocketIndex = -1;
        }
    }

    public static final void enterMenu() {
        setMenuState(1);
    }

    public static final void updateLayout() {
        loadFromStats();
        setMenuState(1);
    }

    private static void initLayoutPoints() {
        if (layoutPoints == null) {
            layoutPoints = new Vec2[43];
        }
        buildPocketPoints();
    }

    private static final void initTablePoints() {
        orbitTargets = new Vec2[6];
        railPoints = new Vec2[6];
        lastMenuItems = new Vec2[6];
        orbitTargets[0] = new Vec2(-80.71875F, -169.375F, -6.640625F);
        orbitTargets[1] = new Vec2(-angles[7], 0.0F, -6.640625F);
        orbitTargets[2] = new Vec2(-80.71875F, 169.375F, -6.640625F);
        orbitTargets[3] = new Vec2(80.71875F, -169.375F, -6.640625F);
        orbitTargets[4] = new Vec2(angles[7], 0.0F, -6.640625F);
        orbitTargets[5] = new Vec2(80.71875F, 169.375F, -6.640625F);
        lastMenuItems[0] = new Vec2(-angles[5], -angles[6], -6.640625F);
        lastMenuItems[1] = new Vec2(-angles[7], 0.0F, -6.640625F);
        lastMenuItems[2] = new Vec2(-angles[5], angles[6], -6.640625F);
        lastMenuItems[3] = new Vec2(angles[5], -angles[6], -6.640625F);
        lastMenuItems[5] = new Vec2(angles[5], angles[6], -6.640625F);
        lastMenuItems[4] = new Vec2(angles[7], 0.0F, -6.640625F);
        railPoints[0] = new Vec2(1.4140625F, 1.4140625F, 0.0F);
        railPoints[0].normalize();
        railPoints[1] = new Vec2(1.0F, 0.0F, 0.0F);
        railPoints[1].normalize();
        railPoints[2] = new Vec2(1.4140625F, -1.4140625F, 0.0F);
        railPoints[2].normalize();
        railPoints[3] = new Vec2(-1.4140625F, 1.4140625F, 0.0F);
        railPoints[3].normalize();
        railPoints[4] = new Vec2(-1.0F, 0.0F, 0.0F);
        railPoints[4].normalize();
        railPoints[5] = new Vec2(-1.4140625F, -1.4140625F, 0.0F);
        railPoints[5].normalize();
    }

    private static final void buildPocketPoints() {
        System.gc();
        ringPoints = new Vec2[9];
        int i = 0;
        for (i = 0; i < 8; ++i) {
            float angle = i * 3.1415927F * 2.0F / 8.0F;
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);
            ringPoints[i] = new Vec2(sin * (angles[8] - 6.640625F), cos * (angles[8] - 6.640625F), 0.0F);
        }
        // close the ring with a copy of the first point
        ringPoints[i] = new Vec2(ringPoints[0].x, ringPoints[0].y, ringPoints[0].z);
        CueController.addOffset(ringPoints, 2);
        layoutPoints[0] = new Vec2(ringPoints[1].x, ringPoints[1].y, 0.0F);
        CueController.subtractOffset(ringPoints, 2);
        layoutPoints[1] = new Vec2(-angles[0] + angles[2], angles[1], 0.0F);
        layoutPoints[2] = new Vec2(angles[0] - angles[2], angles[1], 0.0F);
        CueController.addOffset(ringPoints, 5);
        layoutPoints[3] = new Vec2(ringPoints[7].x, ringPoints[7].y, 0.0F);
        layoutPoints[4] = new Vec2(ringPoints[0].x, ringPoints[0].y, 0.0F);
        layoutPoints[5] = new Vec2(ringPoints[1].x, ringPoints[1].y, 0.0F);
        layoutPoints[6] = new Vec2(ringPoints[2].x, ringPoints[2].y, 0.0F);
        layoutPoints[7] = new Vec2(ringPoints[3].x, ringPoints[3].y, 0.0F);
        layoutPoints[8] = new Vec2(angles[0], layoutPoints[1].y - angles[3], 0.0F);
        CueController.subtractOffset(ringPoints, 5);
        CueController.addOffset(ringPoints, 4);
        layoutPoints[9] = new Vec2(angles[0], angles[4], 0.0F);
        layoutPoints[10] = new Vec2(ringPoints[0].x, ringPoints[0].y, 0.0F);
        layoutPoints[11] = new Vec2(ringPoints[1].x, ringPoints[1].y, 0.0F);
        layoutPoints[12] = new Vec2(ringPoints[2].x, ringPoints[2].y, 0.0F);
        layoutPoints[13] = new Vec2(ringPoints[3].x, ringPoints[3].y, 0.0F);
        layoutPoints[14] = new Vec2(ringPoints[4].x, ringPoints[4].y, 0.0F);
        layoutPoints[15] = new Vec2(angles[0], -angles[4], 0.0F);
        CueController.subtractOffset(ringPoints, 4);
        CueController.addOffset(ringPoints, 3);
        layoutPoints[16] = new Vec2(layoutPoints[8].x, -layoutPoints[8].y, 0.0F);
        layoutPoints[17] = new Vec2(ringPoints[1].x, ringPoints[1].y, 0.0F);
        layoutPoints[18] = new Vec2(ringPoints[2].x, ringPoints[2].y, 0.0F);
        layoutPoints[19] = new Vec2(ringPoints[3].x, ringPoints[3].y, 0.0F);
        layoutPoints[20] = new Vec2(ringPoints[4].x, ringPoints[4].y, 0.0F);
        layoutPoints[21] = new Vec2(ringPoints[5].x, ringPoints[5].y, 0.0F);
        layoutPoints[22] = new Vec2(layoutPoints[2].x, -layoutPoints[2].y, 0.0F);
        CueController.subtractOffset(ringPoints, 3);
        CueController.addOffset(ringPoints, 0);
        layoutPoints[23] = new Vec2(-layoutPoints[22].x, layoutPoints[22].y, 0.0F);
        layoutPoints[24] = new Vec2(ringPoints[3].x, ringPoints[3].y, 0.0F);
        layoutPoints[25] = new Vec2(ringPoints[4].x, ringPoints[4].y, 0.0F);
        layoutPoints[26] = new Vec2(ringPoints[5].x, ringPoints[5].y, 0.0F);
        layoutPoints[27] = new Vec2(ringPoints[6].x, ringPoints[6].y, 0.0F);
        layoutPoints[28] = new Vec2(ringPoints[7].x, ringPoints[7].y, 0.0F);
        layoutPoints[29] = new Vec2(-layoutPoints[16].x, layoutPoints[16].y, 0.0F);
        CueController.subtractOffset(ringPoints, 0);
        CueController.addOffset(ringPoints, 1);
        layoutPoints[30] = new Vec2(-layoutPoints[15].x, layoutPoints[15].y, 0.0F);
        layoutPoints[31] = new Vec2(ringPoints[4].x, ringPoints[4].y, 0.0F);
        layoutPoints[32] = new Vec2(ringPoints[5].x, ringPoints[5].y, 0.0F);
        layoutPoints[33] = new Vec2(ringPoints[6].x, ringPoints[6].y, 0.0F);
        layoutPoints[34] = new Vec2(ringPoints[7].x, ringPoints[7].y, 0.0F);
        layoutPoints[35] = new Vec2(ringPoints[8].x, ringPoints[8].y, 0.0F);
        layoutPoints[36] = new Vec2(-layoutPoints[9].x, layoutPoints[9].y, 0.0F);
        CueController.subtractOffset(ringPoints, 1);
        CueController.addOffset(ringPoints, 2);
        layoutPoints[37] = new Vec2(-layoutPoints[8].x, layoutPoints[8].y, 0.0F);
        layoutPoints[38] = new Vec2(ringPoints[5].x, ringPoints[5].y, 0.0F);
        layoutPoints[39] = new Vec2(ringPoints[6].x, ringPoints[6].y, 0.0F);
        layoutPoints[40] = new Vec2(ringPoints[7].x, ringPoints[7].y, 0.0F);
        layoutPoints[41] = new Vec2(ringPoints[0].x, ringPoints[0].y, 0.0F);
        layoutPoints[42] = new Vec2(ringPoints[1].x, ringPoints[1].y, 0.0F);
        CueController.subtractOffset(ringPoints, 2);
        ArenaRenderer.buildRingMesh(8);
        Ball.setTable(layoutPoints, ringPoints, lastMenuItems);
        System.gc();
    }

    private static final void loadIcons() {
        System.gc();
        try {
            scoreIcons = null;
            scoreIcons = new Image[2];
            for (int i = 0; i < 2; i++) {
                System.gc();
                scoreIcons[i] = Image.createImage(facePath(accuracy[i]));
                System.gc();
            }
            GameScreen2.frameRate = scoreIcons[0].getHeight();
        } catch (IOException error) {
        }
    }

    /** Loads one icon per call; returns true once all icons are loaded. */
    public static final boolean loadIconStep() {
        if (icons == null) {
            icons = new Image[15];
            imageWidths = new int[15];
            sizes = new int[15];
        }
        try {
            System.gc();
            if (loadIndex != -1 && loadIndex != -1) {
                icons[loadIndex] = Image.createImage(iconPaths[loadIndex]);
                imageWidths[loadIndex] = icons[loadIndex].getWidth();
                sizes[loadIndex] = icons[loadIndex].getHeight();
                System.gc();
            }
            loadIndex++;
        } catch (Throwable error) {
        }
        if (loadIndex == 15) {
            loadIndex--;
            return true;
        }
        return false;
    }

    public final void sizeChanged(int newWidth, int newHeight) {
        try {
            clipRight = newWidth;
            screenHeight = newHeight;
            centerX = clipRight >> 1;
            centerY = screenHeight >> 1;
            updateOrientation();
            layoutDirty = true;
            quarterHeight = screenHeight / 5;
            CameraDirector.resetProjection();
            TextPager.setScreenSize(newWidth, newHeight);
            // the icons are not there before they are loaded: the menu's row is then laid out as it opens
            rowHeight = centerY - (menuHeight * icons[7].getHeight() >> 1);
        } catch (Exception error) {
        }
    }

    public static final void updateOrientation() {
        if (clipRight > screenHeight) {
            portrait = true;
        } else {
            portrait = false;
        }
        if (portrait) {
            pauseScene();
            resumeScene();
        }
    }

    private static void pauseScene() {
        isVisible = false;
        SoundBank.stopCurrent();
        WCP20083D.paused = true;
        if (menuState == 1 && WCP20083D.dialogId == -1 && (phase != 0 || currentScreen != 22)) {
            if (phase == 0 && currentScreen != 20 && currentScreen != 21) {
                pendingMenu = currentScreen;
            }
            showScreen(20, false, menuListener, menuListenerId);
        }
        menuLocked = false;
        clearInputFlags();
    }

    private static void resumeScene() {
        if (menuState == 1) {
            startMusic();
        }
        if (WCP20083D.autoResume) {
            WCP20083D.paused = false;
        }
        isVisible = true;
        if (!TaskScheduler.isIdle()) {
            WCP20083D.resumeRequested = true;
        }
    }

    public static final boolean checkPlatform() {
        return WCP20083D.checkPlatform(midlet);
    }

    private static final boolean showBonusMessages() {
        boolean found = false;
        int[] args = new int[1];
        if (PlayerStats.addStat(2, (int)(aimPower * 30.0F))) {
            args[0] = 120;
            showPrompt(TextPager.formatString(249, args), 0, 0, 3000, true, 8192, BallPool.getActiveEvent(), false);
            found = true;
        } else if (getProgress(31, 2) == 100) {
            requestEffect(11);
        }
        if (PlayerStats.addStat(0, (int)((1.0F - cameraX) * 50.0F))) {
            args[0] = 118;
            showPrompt(TextPager.formatString(249, args), 0, 0, 3000, true, 8192, BallPool.getActiveEvent(), false);
            found = true;
        } else if (getProgress(31, 0) == 100) {
            requestEffect(12);
        }
        if (PlayerStats.addStat(1, 20)) {
            args[0] = 119;
            showPrompt(TextPager.formatString(249, args), 0, 0, 3000, true, 8192, BallPool.getActiveEvent(), false);
            found = true;
        } else if (getProgress(31, 1) == 100) {
            requestEffect(13);
        }
        return found;
    }

	public static final int getProgress(final int playerId, final int skill) {
		if (menuState == 1 && BallPool.getPlayMode() == 1) {
			return 50;
		}
		if (playerId == 31) {
			return PlayerStats.stars[skill];
		}
		return tileData[playerId][skill];
	}

	public static final String getLabel(final int playerId) {
		if (playerId == 31) {
			final String nameCopy = new String(HighScores.playerName);
			String result = null;
			if (TextPager.measureString(HighScores.playerName) > clipRight * 3 / 5) {
				result = new String(new StringBuffer().append(HighScores.playerName.substring(0, HighScores.playerName.length() - 4)).append("...").toString());
			} else {
				result = new String(HighScores.playerName);
			}

			return result;
		}
		return TextPager.getString(53 + playerId * 2 + 1);
	}

	public static final String facePath(final int playerId) {
		if (playerId == 31) {
			return "/face31.png";
		}
		return new StringBuffer().append("/face").append(playerId).append(".png").toString();
	}

	private static void resetView() {
		CueController.s_replayTime = 0.0F;
		tickCounter = 0;
		actionCounter = 0;
		clearEvents();
		BallPool.reset();
		initPendingBuffers();
		ContactSolver.clearAll();
	}

	private static void saveSnapshots() {
		for (int i = 0; i < ballCount; ++i) {
			snapshots[i].position.set(balls[i].position);
			snapshots[i].velocity.set(balls[i].velocity);
			snapshots[i].flags = balls[i].flags;
			snapshots[i].sideSpin = balls[i].sideSpin;
			snapshots[i].topSpin = balls[i].topSpin;
			snapshots[i].perpendicularSpin = balls[i].perpendicularSpin;
		}
	}

	public static final void restoreSnapshots() {
		for (int i = 0; i < ballCount; ++i) {
			balls[i].position.set(snapshots[i].position);
			balls[i].velocity.set(snapshots[i].velocity);
			balls[i].flags = snapshots[i].flags;
			balls[i].sideSpin = snapshots[i].sideSpin;
			balls[i].topSpin = snapshots[i].topSpin;
			balls[i].perpendicularSpin = snapshots[i].perpendicularSpin;
			balls[i].pocketIndex = -1;
		}
		ContactSolver.rewindBodies(balls2, ballCount);
		CueController.s_replayTime = 0.0F;
		CueController.s_needsUpdate = true;
		CueController.s_tickCount = 0;
		eventIndex = 0;
	}

	private static final void loadChallenge(final PoolEvent event) {
		new StringBuffer().append("Loading challenge: ").append(BallPool.getCurrentStage()).toString();
		challengeIndex = BallPool.getCurrentStage();
		currentLevel = FormationTable.stageGameTypes[challengeIndex];
		layoutBalls();
		ballCount = FormationTable.applyLayout(balls, challengeIndex);
		if (currentLevel == 122) {
			activeMask |= 2;
		} else {
			updateShotMode(65534);
		}
		hudMode = 2;
		cannon.reset();
		clearBallState();
		if (BallPool.getCurrentStage() < 6) {
			queueCodedMessage(12, -1, -1, true, BallPool.getCurrentStage(), 8192, event, false);
		} else {
			queueHint(6, event, 8192, false);
			showPrompt(TextPager.formatString(188, new int[]{ 167 + (currentLevel - 122) }), 12, 0, -1, true, 8192, event, false);
		}
		if (FormationTable.durations[BallPool.getCurrentStage()] != -1) {
			changeState(2);
		} else {
			buyingActive = false;
		}
	}

	private static final void resetShot() {
		fullRedraw = false;
		hudMode = 0;
		powerLevel = 7.5F;
		aimAngle = 0;
		cushions[0].reset();
		cushions[1].reset();
		changeState(11);
		layoutBalls();
		ShotPlanner.init(ballCount, 6, orbitTargets, railPoints, balls, 6.640625F);
	}

	private static final void resetTallies() {
		clearBallState();
		secondaryDigits[0].reset();
		secondaryDigits[1].reset();
		ballTallies[0] = ballTallies[1] = 0;
	}

	private static final void advanceTurn() {
		if (BallPool.getPlayMode() == 0) {
			PlayerStats.update(balls, BallPool.getCurrentPlayer(), cushions, secondaryDigits, hudMode, BallPool.getTurnEvent(), activeMask, currentLevel);
		}
		if (hudMode != 2 && BallPool.getCurrentPlayer() < gameMode) {
			changeState(6);
		} else {
			changeState(0);
		}
		if (BallPool.getCurrentPlayer() < gameMode) {
			fullRedraw = false;
		}
	}

	private static final void tallyPocket() {
		++ballTallies[BallPool.getFrameWinner()];
		final int remaining = (spawnFlags - (ballTallies[0] + ballTallies[1]));
		int winner = -1;
		if (ballTallies[0] + remaining < ballTallies[1]) {
			winner = 1;
		}
		if (ballTallies[1] + remaining < ballTallies[0]) {
			winner = 0;
		}
		if (winner != -1) {
			BallPool.setMatchWinner(winner);
		}
		if (difficulty == 0) {
			TileGrid.setSlot(TileGrid.getCurrentLevel(), 0, new BytePair((byte) accuracy[0], (byte) accuracy[1], (byte) ballTallies[0], (byte) ballTallies[1]));
			if (winner != -1) {
				finishTurn();
			}
		}
	}

	private static final void finishTurn() {
		showTurnScreen();
	}

	private static final void showTurnScreen() {
		if (BallPool.getPlayMode() != 0) {
			BallPool.getCurrent().markDone();
		} else {
			TileGrid.advanceLevel();
		}
	}

	private static final void loadFromStats() {
		currentLevel = PlayerStats.bonus;
		BallPool.setCurrent(BallPool.newTournamentEvent(currentLevel));
		layoutBalls();
		cushions[0].setValue(PlayerStats.recentA[0]);
		cushions[1].setValue(PlayerStats.recentA[1]);
		secondaryDigits[0].setValue(PlayerStats.recentB[0]);
		secondaryDigits[1].setValue(PlayerStats.recentB[1]);
		final BytePair slot = TileGrid.getSlot(TileGrid.getCurrentLevel(), 0);
		spawnFlags = TileGrid.levelWidths[TileGrid.getCurrentLevel()];
		ballTallies[0] = slot.framesWon[0];
		ballTallies[1] = slot.framesWon[1];
		accuracy[0] = slot.playerIds[0];
		accuracy[1] = slot.playerIds[1];
		BallPool.getCurrent().markSeen();
		BallPool.getCurrent().setNext(BallPool.newMatchEvent(slot.playerIds[0], slot.playerIds[1], TileGrid.levelWidths[TileGrid.getCurrentLevel()]));
		if ((PlayerStats.activeFlags & 134217728) == 0) {
			if ((PlayerStats.activeFlags & 262144) != 0) {
				BallPool.getMatchEvent().markSeen();
				BallPool.getMatchEvent().setNext(BallPool.newFrameEvent(PlayerStats.shots));
			} else {
				BallPool.getMatchEvent().markSeen();
				BallPool.getMatchEvent().setNext(BallPool.newFrameEvent(PlayerStats.shots));
				BallPool.getFrameEvent().markSeen();
				BallPool.getFrameEvent().setNext(BallPool.newTurnEvent(PlayerStats.shots));
				BallPool.getTurnEvent().flags = PlayerStats.activeFlags;
			}
		}
		hudMode = PlayerStats.mode;
		activeMask = PlayerStats.turns;
		if (BallPool.isBreakShotAlt()) {
			ballHits[PlayerStats.shots ^ 1] = 0;
		} else {
			ballHits[PlayerStats.shots] = 1;
			ballHits[PlayerStats.shots ^ 1] = 1;
		}
		ShotPlanner.init(ballCount, 6, orbitTargets, railPoints, balls, 6.640625F);
		for (int i = 0; i < 17; ++i) {
			float x;
			float y;
			float z;
			if (PlayerStats.visible[i]) {
				x = (y = 0.0F);
				z = 13.28125F;
				balls[i].flags |= 14;
			} else {
				x = PlayerStats.xs[i] / 128.0F;
				y = PlayerStats.ys[i] / 128.0F;
				z = -6.640625F;
			}
			balls[i].setPosition(x, y, z);
		}
		clearBallState();
		if (ballTallies[0] < 0 || ballTallies[1] < 0) {
			ballTallies[0] = ballTallies[1] = 0;
		}
	}

	private static final void setupSingleBall() {
		ballCount = 1;
		balls[0].setVelocity(0.0F, 0.0F, 0.0F);
		balls[0].setSpin(0.0F, 0.0F);
		balls[0].radius = 6.640625F;
		balls[0].setColor(0);
		balls[0].flags = 0;
		balls[0].setPosition(shakeOffsets[6], shakeOffsets[7], -6.640625F);
		for (int i = 1; i < 17; ++i) {
			balls[i].position.z = 13.28125F;
			balls[i].flags |= 14;
			balls2[i].position.z = 13.28125F;
			balls2[i].flags |= 14;
		}
		hudMode = 2;
		ShotPlanner.init(ballCount, 6, orbitTargets, railPoints, balls, 6.640625F);
		aimAngle = 0;
	}

	// Racks the balls in a triangle for the current level type (123/124: fifteen balls, 122: nine balls)
	private static void layoutBalls() {
		currentLevel = BallPool.getCurrent().getParam(2);
		final int cueBall = 0;
		applyStateReset(0);
		balls[cueBall].setVelocity(0.0F, 0.0F, 0.0F);
		balls[cueBall].setSpin(0.0F, 0.0F);
		balls[cueBall].radius = 6.640625F;
		balls[cueBall].setColor(0);
		balls[cueBall].flags = 0;
		if (currentLevel == 124 || currentLevel == 123) {
			for (int i = 1; i < 16; ++i) {
				final int slot = slotOrder[i - 1];
				balls[slot].setPosition(13.294532F * colOfSlot[i - 1] - 6.647266F * rowOfSlot[i - 1], 56.458332F + rowOfSlot[i - 1] * 6.640625F * 2.0F * 0.8671875F, -6.640625F);
				balls[slot].setVelocity(0.0F, 0.0F, 0.0F);
				balls[slot].radius = 6.640625F;
				balls[slot].index = 0;
				if (slot == 8) {
					if (currentLevel == 124) {
						balls[slot].setColor(8);
					} else {
						balls[slot].setColor(slot);
						balls[slot].index = 2;
					}
				} else if (slot < 8) {
					if (currentLevel == 124) {
						balls[slot].setColor(3);
					} else {
						balls[slot].setColor(slot);
						balls[slot].index = 2;
					}
				} else if (currentLevel == 124) {
					balls[slot].setColor(1);
				} else {
					balls[slot].setColor(slot - 8);
					balls[slot].index = 1;
				}
				balls[slot].flags = 0;
			}
			activeMask = 1610678014;
			ballCount = 16;
		} else if (currentLevel == 122) {
			for (int i = 1; i < 16; ++i) {
				final int slot = altSlotOrder[i - 1];
				if (slot < 10) {
					balls[slot].setPosition(13.294532F * colOfSlot[i - 1] - 6.647266F * rowOfSlot[i - 1], 56.458332F + rowOfSlot[i - 1] * 6.647266F * 2.0F * 0.8671875F, -6.640625F);
					balls[slot].setVelocity(0.0F, 0.0F, 0.0F);
					balls[slot].radius = 6.640625F;
					balls[slot].setColor(slot);
					balls[slot].flags = 0;
					if (slot == 9) {
						balls[slot].index = 1;
						balls[slot].setColor(slot - 8);
					} else {
						balls[slot].index = 2;
					}
				} else {
					balls[slot].setPosition(0.0F, 0.0F, 13.28125F);
					balls[slot].flags |= 14;
					balls[slot].index = 0;
				}
			}
			activeMask = 2;
			targetSelection = 1;
			ballCount = 10;
		}
		ballHits[0] = (ballHits[1] = 0);
	}

	private static void unloadImages() {
		if (!imagesCached) {
			return;
		}
		for (int i = 14; i >= 0; --i) {
			if (icons[i] != null) {
				icons[i] = null;
			}
		}
		if (scoreIcons != null) {
			System.gc();
			scoreIcons = null;
			System.gc();
		}
		SoundBank.stopAll();
		System.gc();
		imagesCached = false;
	}

	private static final void refreshMenu() {
		if (menuState == 0) {
			GameScreen2.updateScreen();
			return;
		}
		if (phase == 0) {
			if (menuTransition) {
				TextPager.setSoftLabels(-1, -1);
				return;
			}
			switch (currentScreen) {
			case 20:
			case 21:
			case 25:
				TextPager.setSoftLabels(11, -1);
				return;
			case 22:
			case 23:
				TextPager.setSoftLabels(-1, -1);
				return;
			case 24:
				TextPager.setSoftLabels(21, -1);
				return;
			case 28:
				TextPager.setSoftLabels(21, -1);
				return;
			case 29:
			case 30:
			case 33:
			case 34:
			case 35:
				TextPager.setSoftLabels(11, -1);
				return;
			}
		} else if (gameOver) {
			switch (levelCodes[0]) {
			case 24:
				TextPager.setSoftLabels(-1, 15);
				return;
			case 28:
				TextPager.setSoftLabels(-1, -1);
				return;
			default:
				TextPager.setSoftLabels(21, -1);
				return;
			}
		} else {
			if (bonusMode) {
				switch (bonusStage) {
				case 0:
					TextPager.setSoftLabels(21, -15);
					return;
				case 1:
					TextPager.setSoftLabels(21, 30);
					return;
				case 2:
					TextPager.setSoftLabels(21, -9);
					return;
				}
				return;
			}
			switch (state) {
			case 0:
				if (BallPool.getCurrentPlayer() >= gameMode || hudMode == 2) {
					TextPager.setSoftLabels(12, -1);
					return;
				}
				TextPager.setSoftLabels(12, 9);
				return;
			case 1:
			case 3:
			case 7:
			case 9:
				TextPager.setSoftLabels(12, 9);
				return;
			case 2:
				TextPager.setSoftLabels(12, 44);
				return;
			case 4:
			case 5:
				if (BallPool.getCurrentPlayer() >= gameMode && !fullRedraw) {
					TextPager.setSoftLabels(12, 44);
				} else {
					TextPager.setSoftLabels(12, -1);
				}
				return;
			case 6:
				TextPager.setSoftLabels(12, -1);
				return;
			default:
				TextPager.setSoftLabels(12, -1);
				return;
			}
		}
	}

	private static void changeState(final int newState) {
		if (state == newState) {
			return;
		}
		previousState = state;
		state = newState;
		clearInputFlags();
		if (state == 8) {
			pendingKey = previousState;
			CameraDirector.setMode(3);
		}
		if (previousState == 8) {
			state = pendingKey;
			CameraDirector.setMode(CameraDirector.previousMode);
			return;
		}
		if (previousState == 6) {
			CueController.s_showAimGuide = true;
		}
		if (state == 0) {
			if (previousState == 6) {
				CameraDirector.startShot(GameFlags.aimView, 500);
			}
			CameraDirector.resetSwipe();
			guideReady = false;
			firstShot = true;
		} else if (state == 2) {
			CameraDirector.startShot(4, 500);
			buyingActive = true;
			timers[10] = 0;
			bonusBall.setValue(10);
			bonusBall.setFlashMode(0, 0);
		} else if (state != 4) {
			if (state == 5) {
				if (BallPool.getCurrentPlayer() >= gameMode) {
					ShotPlanner.applyShot(balls[0]);
				} else {
					final float power = adjustPower(powerLevel);
					new StringBuffer().append("Power: ").append(power).toString();
					balls[0].strike(power, aimAngle, offsetX, offsetY, angleStep);
				}
				BallPool.getTurnEvent().addPending(8192);
				BallPool.getTurnEvent().addPending(256);
				CameraDirector.setDefaultShot();
				eventIndex = 0;
				CueController.s_replayTime = 0.0F;
				if (powerLevel > 10.0F) {
					aimPower = powerLevel / 15.0F;
				} else {
					aimPower = 0.0F;
				}
				saveSnapshots();
				offsetX = (offsetY = (angleStep = 0));
				if (!(powerLevel < 5.0F) && !(powerLevel < 10.0F)) {
				}
			} else if (state == 7) {
				queueHint(2, null, -1, false);
				powerLevel = (strength = 7.5F);
				barWidth = (int) (icons[5].getHeight() * powerLevel / 15.0F);
			} else if (state == 3) {
				queueHint(3, null, -1, false);
				chargeDirection = 1;
				powerLevel = (chargeMillis = 0);
				barWidth = (int) (icons[5].getHeight() * powerLevel / 15.0F);
			} else if (state != 9) {
				if (state == 6) {
					if (CameraDirector.currentShotType() != 3) {
						CameraDirector.startShot(3, 500);
					}
					CueController.s_showAimGuide = false;
				} else if (state == 1) {
					queueHint(7, null, -1, false);
				}
			}
		}
		refreshMenu();
	}

	public static final void setMenuState(final int newState) {
		if (menuState == newState) {
			return;
		}
		if (prevMenuState == 2) {
			return;
		}
		clearInputFlags();
		if (newState == 13) {
			unloadImages();
			GameScreen2.clearBackground();
			System.gc();
		}
		if (newState == 1) {
			clearTimers();
			needsRedraw = false;
			phase = 1;
			if (WCP20083D.q) {
				WCP20083D.q = false;
				TaskScheduler.setPendingFlags(67239952);
				return;
			}
			loadIcons();
			TextPager.setSoftLabels(-1, -1);
			soundReady();
		} else if (newState == 0) {
			pendingKeyEvent = Integer.MAX_VALUE;
			clearTimers();
			phase = 1;
			needsRedraw = true;
			if (prevMenuState == 1) {
				startMusic();
			}
			System.gc();
		} else if (newState == 14) {
			needsRedraw = false;
		}
		prevMenuState = menuState;
		menuState = newState;
	}

	public static final void startMusic() {
		try {
			if (GameFlags.soundEnabled && !WCP20083D.paused) {
				SoundBank.startCurrent();
			}
		} catch(Throwable e) {
			// do nothing
		}		
	}

	public static final boolean soundReady() {
		return SoundPlayer.stop2(0);
	}

	private static int updateMenu() {
		if (WCP20083D.q) {
			WCP20083D.p = false;
			return 18;
		}
		difficulty = BallPool.getPlayMode();
		CueController.s_active = false;
		updateFrame();
		if (needsRedraw) {
			return 1;
		}
		CueController.updateFrame();
		if (activeCheat == -1 || activeCheat == 10) {
			if (selectionChanged) {
				showScreen(20, true, null, -1);
			}
		} else {
			if (state != 8 && activeCheat != 6) {
				changeState(8);
			}
			return 1;
		}
		return 1;
	}

	public final int runFrame() {
		int delay = 0;
		startTime = frameTime;
		frameTime = System.currentTimeMillis();
		elapsedMs = (int) (frameTime - startTime);
		if (elapsedMs > 1000) {
			elapsedMs = 1000;
		} else if (elapsedMs <= 0) {
			elapsedMs = 1;
		}
		jitterOffset += 1 * jitterDirection;
		if (jitterOffset > 1 || jitterOffset < -(1)) {
			jitterOffset = 1 * jitterDirection;
			jitterDirection *= -1;
		}
		cueOffset += jitterOffset;
		if (TaskScheduler.isIdle() || TaskScheduler.isWaitingSave()) {
			if (pendingKeyEvent != -1) {
				TaskScheduler.onKey(pendingKeyEvent);
				pendingKeyEvent = -1;
			}
			if (TaskScheduler.isIdle()) {
				TaskScheduler.processTasks();
			}
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(5L);
			} catch (Exception ex) {}
		} else {
			if (WCP20083D.resumeRequested) {
				if (!SoundBank.isPlaying()) {
					SoundBank.playCurrent();
				}
				WCP20083D.resumeRequested = false;
			}
			if (lastKey != Integer.MAX_VALUE) {
				handleCheatKey(lastKey);
			}
			try {
				switch (menuState) {
				case 0:
					if (GameScreen2.currentState == 6) {
						GameScreen2.screenHeight = getHeight();
					}
					if (pendingKeyEvent != Integer.MAX_VALUE) {
						GameScreen2.handleKey(pendingKeyEvent);
						pendingKeyEvent = Integer.MAX_VALUE;
					}
					if (imageFlushPending) {
						SoundBank.restartCurrent();
						imageFlushPending = false;
					}
					GameScreen2.update();
					if (menuState == 17) {
						return 17;
					}
					break;
				case 2:
					return 0;
				case 1:
					updateMenu();
					break;
				case 17:
					if (WCP20083D.r) {
						TaskScheduler.setPendingFlags(67239952);
					}
					return 1;
				case 14:
					setMenuState(prevMenuState);
					return 1;
				case 13:
					if (isShown()) {
						TaskScheduler.setPendingFlags(67239952);
						return 1;
					}
					break;
				case 15:
					if (layoutDirty) {
						if (WCP20083D.a != 0) {
							TaskScheduler.setPendingFlags(67239952);
						}
					}
					break;
				}
				repaint();
				serviceRepaints();
				msPerFrame = (int) (System.currentTimeMillis() - frameTime);
				if ((delay = (100 - msPerFrame)) < 6
						|| delay > 1000) {
					delay = 6;
				}
				if (delay > 0) {
					try {
						Thread.sleep(delay);
					} catch (Exception e) {
						// do nothing
					}
				}
				msPerFrame += delay;
				fps = 1000 / msPerFrame;
				if (fps <= 0) {
					fps = 1;
				}
			} catch (Throwable t) {
				// do nothing
			}
		}
		return 1;
	}

	private static final void advanceTo(final int newPhase) {
		currentScreen = 23;
		phase = newPhase;
		GameScreen2.flags = 0;
		CueController.finishAnim();
		switch (phase) {
		case 5:
			break;
		case 8:
			if (difficulty == 2) {
				if (BallPool.getCurrentStage() < 5) {
					GameScreen2.flags = 32;
				} else {
					GameScreen2.flags = 12;
				}
			} else if (difficulty == 3) {
				GameScreen2.flags = 25;
			}
			if (!WCP20083D.demo && HighScores.hasPendingScore()) {
				GameScreen2.flags = 38;
			}
			break;
		case 19:
			GameScreen2.flags = 17;
			break;
		default:
			GameScreen2.flags = 0;
			break;
		}
		showScreen(22, true, null, -1);
	}

	static {
		rowOfSlot = new int[] {
			0, 1, 1, 2, 2, 2, 3, 3, 3, 3,
			4, 4, 4, 4, 4
		};
		colOfSlot = new int[] {
			0, 0, 1, 0, 1, 2, 0, 1, 2, 3,
			0, 1, 2, 3, 4
		};
		slotOrder = new int[] {
			1, 9, 2, 3, 8, 10, 11, 4, 12, 5,
			6, 13, 14, 7, 15
		};
		altSlotOrder = new int[] {
			1, 2, 3, 4, 9, 5, 10, 6, 7, 11,
			12, 13, 8, 14, 15
		};
	}

    private static final void showScreen(int menuId, boolean animate, PoolEvent listener, int listenerId) {
        menuListener = listener;
        menuListenerId = listenerId;
        if (menuListener != null) {
            menuListener.addPending(menuListenerId);
        }
        if (phase == 0) {
            switchMenu(menuId, 0, animate);
            return;
        }
        if (animate) {
            menuTransition = true;
            menuOpening = true;
            resetTimer(8);
        } else {
            menuTransition = false;
            timers[8] = 500;
        }
        selectionChanged = false;
        int extraLines = 0;
        int count = 0;
        int title = -1;
        boolean selectable = true;
        int[] items = new int[8];
        rate = icons[7].getWidth();
        clearInputFlags();
        TextPager.scrollLine = 0;
        switch (menuId) {
            case 20:
                if (animate) {
                    backdropActive = true;
                }
                title = 191;
                count++;
                items[0] = 21;
                count++;
                items[1] = 117;
                if (difficulty == 2 || difficulty == 3) {
                    count++;
                    items[2] = 5;
                }
                if (GameFlags.powerAssist) {
                    items[count++] = 250;
                } else {
                    items[count++] = 251;
                }
                if (GameFlags.hintsOn) {
                    items[count++] = 128;
                } else {
                    items[count++] = 129;
                }
                items[count++] = 189;
                needsRedraw = true;
                break;
            case 21:
                title = 47;
                count++;
                items[0] = 6;
                count++;
                items[1] = 7;
                break;
            case 22:
                title = 49;
                break;
            case 24:
                selectable = false;
                loadIcons();
                creditsScroll = clipRight;
                extraLines = (GameScreen2.screenHeight << 1) / icons[7].getHeight() + 3;
                break;
            case 25:
                {
                    count++;
                    items[0] = 6;
                    count++;
                    items[1] = 7;
                    int lines = TextPager.measureLineOfItem(48, TextPager.wrapWidth);
                    lines++;
                    extraLines = lines + TextPager.countLines(TextPager.formatString(353, new int[]{WCP20083D.serviceTextId}), TextPager.wrapWidth);
                    break;
                }
            case 28:
                {
                    currentPage = targetPage = TileGrid.getCurrentLevel() - 1;
                    targetPage++;
                    pageChanging = true;
                    scrolling = false;
                    resetTimer(7);
                    scrollOffset = 0;
                    scrollDuration = 0;
                    scrollStart = 0;
                    pageWidth = rate;
                    mode = pageWidth * 4 / 5;
                    int header = TextPager.computeHeaderHeight(mode);
                    visibleLines = (screenHeight / TextPager.lineHeight - header - 2) / 3;
                    extraLines = header + visibleLines * 3;
                    break;
                }
            case 29:
                title = 233;
                count++;
                items[0] = 21;
                count++;
                items[1] = 210;
                break;
            case 30:
                title = 233;
                count++;
                items[0] = 21;
                count++;
                items[1] = 232;
                break;
            case 33:
                title = 230;
                count++;
                items[0] = 21;
                count++;
                items[1] = 229;
                break;
            case 34:
                title = 231;
                if (hudMode == 2) {
                    count++;
                    items[0] = 21;
                }
                items[count++] = 229;
                items[count++] = 212;
                break;
            case 35:
                title = 231;
                count++;
                items[0] = 21;
                count++;
                items[1] = 212;
                count++;
                items[2] = 232;
                break;
            case 36:
                title = 220;
                count++;
                items[0] = 6;
                count++;
                items[1] = 7;
                break;
            case 37:
                title = 210;
                count++;
                items[0] = 6;
                count++;
                items[1] = 7;
                break;
            case 38:
                title = 227;
                count++;
                items[0] = 6;
                count++;
                items[1] = 7;
                break;
            default:
                break;
        }
        int titleLines = titleLineCount(title);
        int height = extraLines + titleLines;
        int itemLines = countItemLines(items, count);
        int total = height + itemLines;
        // drop the title when the menu does not fit on screen
        if (screenHeight / TextPager.lineHeight - 3 < total && title != -1) {
            total -= titleLines;
            title = -1;
        }
        phase = 0;
        currentScreen = menuId;
        menuTitle = title;
        menuHeight = total;
        menuItems = items;
        itemCount = count;
        itemsHeight = itemLines;
        selectedItem = 0;
        menuHasCursor = selectable;
        rowHeight = centerY - (menuHeight * icons[7].getHeight() >> 1);
        refreshMenu();
    }

    private static final int updateInput() {
        if (!menuTransition) {
            int key = 0;
            if (rightSoftKeyPressed) {
                key = -7;
                rightSoftKeyPressed = false;
            } else if (!selectPressed && (heldKeys & 0x20) == 0 && (heldKeys & 0x8000) == 0) {
                if ((heldKeys & 4) == 0 && (heldKeys & 0x1000) == 0) {
                    if ((heldKeys & 2) == 0 && (heldKeys & 0x800) == 0) {
                        if ((heldKeys & 8) == 0 && (heldKeys & 0x2000) == 0) {
                            if ((heldKeys & 0x10) != 0 || (heldKeys & 0x4000) != 0) {
                                key = 16;
                            }
                        } else {
                            key = 8;
                        }
                    } else {
                        key = 2;
                    }
                } else {
                    key = 4;
                }
            } else {
                key = 32;
                selectPressed = false;
            }
            // react only to a newly pressed key, not to a held one
            if (key != counterStart) {
                if (key == 4) {
                    selectedItem++;
                } else if (key == 2) {
                    selectedItem--;
                }
                counterStart = key;
            } else {
                counterStart = key;
                key = 0;
            }
            menu: {
                switch (currentScreen) {
                    case 20:
                        switch (key) {
                            case 32:
                                switch (menuItems[selectedItem]) {
                                    case 5:
                                        if (!canPlace(12, -1)) {
                                            if (difficulty == 2) {
                                                if (BallPool.getCurrentStage() < 6) {
                                                    queueCodedMessage(12, -1, -1, true, BallPool.getCurrentStage(), 32768, BallPool.getActiveEvent(), true);
                                                } else {
                                                    showPrompt(TextPager.formatString(188, new int[]{167 + (currentLevel - 122)}), 12, 0, -1, true, 32768,
                                                            BallPool.getActiveEvent(), true);
                                                }
                                            } else {
                                                queueHint(8, BallPool.getActiveEvent(), 32768, true);
                                            }
                                        }
                                        closeMenu(true, 16);
                                        break;
                                    case 18:
                                        GameFlags.soundEnabled = !GameFlags.soundEnabled;
                                        menuItems[selectedItem] = 19;
                                        break;
                                    case 19:
                                        GameFlags.soundEnabled = !GameFlags.soundEnabled;
                                        menuItems[selectedItem] = 18;
                                        break;
                                    case 21:
                                        closeMenu(true, 16);
                                        return 1;
                                    case 117:
                                        if (!canPlace(11, -1)) {
                                            queueCodedMessage(11, -1, -1, true, 0, -1, null, true);
                                        }
                                        closeMenu(true, 16);
                                        break;
                                    case 128:
                                        GameFlags.hintsOn = !GameFlags.hintsOn;
                                        menuItems[selectedItem] = 129;
                                        menuHeight = titleLineCount(menuTitle);
                                        itemsHeight = countItemLines(menuItems, itemCount);
                                        menuHeight += itemsHeight;
                                        break;
                                    case 129:
                                        GameFlags.hintsOn = !GameFlags.hintsOn;
                                        menuItems[selectedItem] = 128;
                                        menuHeight = titleLineCount(menuTitle);
                                        itemsHeight = countItemLines(menuItems, itemCount);
                                        menuHeight += itemsHeight;
                                        break;
                                    case 189:
                                        switchMenu(21, 0, true);
                                        return 1;
                                    case 250:
                                        GameFlags.powerAssist = !GameFlags.powerAssist;
                                        menuItems[selectedItem] = 251;
                                        menuHeight = titleLineCount(menuTitle);
                                        itemsHeight = countItemLines(menuItems, itemCount);
                                        menuHeight += itemsHeight;
                                        break;
                                    case 251:
                                        GameFlags.powerAssist = !GameFlags.powerAssist;
                                        menuItems[selectedItem] = 250;
                                        menuHeight = titleLineCount(menuTitle);
                                        itemsHeight = countItemLines(menuItems, itemCount);
                                        menuHeight += itemsHeight;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 21:
                        if (key == 32) {
                            if (menuItems[selectedItem] == 6) {
                                advanceTo(-1);
                                return 1;
                            }
                            switchMenu(20, 0, true);
                            return 1;
                        }
                        break menu;
                    case 22:
                        if (!TaskScheduler.isIdle()) {
                            unloadImages();
                            TaskScheduler.clearDoneFlags(33620992);
                            TaskScheduler.setPendingFlags(67239952);
                        }
                        System.gc();
                        currentScreen = 20;
                        break menu;
                    case 24:
                        if (creditsScroll > 0) {
                            creditsScroll -= 20 * elapsedMs / 100 + 1;
                        }
                        if (creditsScroll < 0) {
                            creditsScroll = 0;
                        }
                        switch (key) {
                            case 32:
                                closeMenu(true, 0);
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 25:
                        if (key == 32) {
                            if (menuItems[selectedItem] != 6) {
                                WCP20083D.exitApp();
                                break;
                            }
                            closeMenu(true, 32);
                        }
                        break menu;
                    case 28:
                        if (scrolling || pageChanging) {
                            timers[7] += elapsedMs;
                            if (scrolling && timers[7] >= scrollDuration) {
                                resetTimer(7);
                                scrollStart = scrollOffset;
                                scrolling = false;
                                scrollDuration = 0;
                            }
                            if (pageChanging && timers[7] >= 750) {
                                resetTimer(7);
                                currentPage = targetPage;
                                scrollOffset = 0;
                                scrollStart = 0;
                                pageChanging = false;
                            }
                        }
                        switch (key) {
                            case 2:
                                if (!pageChanging && scrollOffset < 0) {
                                    scrollOffset += 3 * TextPager.lineHeight;
                                    scrolling = true;
                                    if (scrollOffset > scrollStart) {
                                        scrollDuration += 500;
                                    } else {
                                        scrollDuration -= 500;
                                    }
                                }
                                break;
                            case 4:
                                if (!pageChanging && scrollOffset > -(TileGrid.levelSizes[currentPage] - visibleLines) * 3 * TextPager.lineHeight) {
                                    scrollOffset -= 3 * TextPager.lineHeight;
                                    if (scrollOffset < scrollStart) {
                                        scrollDuration += 500;
                                    } else {
                                        scrollDuration -= 500;
                                    }
                                    scrolling = true;
                                }
                                break;
                            case 8:
                                if (currentPage > 0 && !scrolling && !pageChanging) {
                                    targetPage = currentPage - 1;
                                    pageChanging = true;
                                }
                                break;
                            case 16:
                                if (currentPage < TileGrid.getCurrentLevel() && !scrolling && !pageChanging) {
                                    targetPage = currentPage + 1;
                                    pageChanging = true;
                                }
                                break;
                            case 32:
                                closeMenu(true, 0);
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 29:
                        switch (key) {
                            case 32:
                                if (!menuLocked) {
                                    switch (menuItems[selectedItem]) {
                                        case 210:
                                            BallPool.getTurnEvent().setParam(0, BallPool.getTurnEvent().getParam(0) ^ 1);
                                            break;
                                        default:
                                            break;
                                    }
                                    closeMenu(true, 0);
                                }
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 30:
                        switch (key) {
                            case 32:
                                if (!menuLocked) {
                                    switch (menuItems[selectedItem]) {
                                        case 232:
                                            BallPool.getTurnEvent().setParam(0, BallPool.getTurnEvent().getParam(0) ^ 1);
                                            break;
                                        default:
                                            break;
                                    }
                                    closeMenu(true, 0);
                                }
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 33:
                        switch (key) {
                            case 32:
                                switch (menuItems[selectedItem]) {
                                    case 21:
                                        hudMode = 2;
                                        break;
                                    case 229:
                                        hudMode = 0;
                                        break;
                                    default:
                                        break;
                                }
                                closeMenu(true, 0);
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 34:
                        switch (key) {
                            case 32:
                                switch (menuItems[selectedItem]) {
                                    case 212:
                                        BallPool.getMatchEvent().setNext(BallPool.newFrameEvent(BallPool.getCurrentPlayer()));
                                        break;
                                    case 229:
                                        hudMode = 0;
                                        break;
                                    default:
                                        break;
                                }
                                closeMenu(true, 0);
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 35:
                        switch (key) {
                            case 32:
                                switch (menuItems[selectedItem]) {
                                    case 212:
                                        BallPool.getMatchEvent().setNext(BallPool.newFrameEvent(BallPool.getCurrentPlayer()));
                                        break;
                                    case 232:
                                        BallPool.getMatchEvent().setNext(BallPool.newFrameEvent(BallPool.getCurrentPlayer() ^ 1));
                                        break;
                                    default:
                                        break;
                                }
                                closeMenu(true, 0);
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 36:
                        switch (key) {
                            case 32:
                                switch (menuItems[selectedItem]) {
                                    case 6:
                                        BallPool.getTurnEvent().flags = BallPool.getTurnEvent().flags | 0x1000;
                                        break;
                                    default:
                                        break;
                                }
                                hudMode = 2;
                                closeMenu(true, 0);
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 37:
                        switch (key) {
                            case 32:
                                switch (menuItems[selectedItem]) {
                                    case 7:
                                        BallPool.getTurnEvent().setParam(0, BallPool.getTurnEvent().getParam(0) ^ 1);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break menu;
                        }
                        break;
                    case 38:
                        switch (key) {
                            case 32:
                                switch (menuItems[selectedItem]) {
                                    case 6:
                                        BallPool.getMatchEvent().setNext(BallPool.newFrameEvent(BallPool.getCurrentPlayer()));
                                        break;
                                    case 7:
                                        hudMode = 2;
                                        break;
                                    default:
                                        break;
                                }
                                closeMenu(true, 0);
                                break;
                            default:
                                break;
                        }
                        break menu;
                    default:
                        break menu;
                }
                closeMenu(true, 0);
            }
            // wrap the selection around
            if (selectedItem < 0) {
                selectedItem = itemCount - 1;
            } else if (selectedItem >= itemCount) {
                selectedItem = 0;
            }
        }
        if (menuTransition) {
            if (menuOpening) {
                timers[8] += elapsedMs;
                if (timers[8] > 500) {
                    menuTransition = false;
                    timers[8] = 500;
                }
                if (backdropActive && timers[8] >= 500) {
                    backdropActive = false;
                }
                refreshMenu();
            } else {
                timers[8] -= elapsedMs;
                if (timers[8] < 0) {
                    menuTransition = false;
                    timers[8] = 0;
                    if (!menuLocked) {
                        phase = 1;
                        if (menuListener != null) {
                            menuListener.clearPending(menuListenerId);
                        }
                        if ((closeFlags & 2) != 0) {
                            showScreen(nextMenu, true, menuListener, menuListenerId);
                            backdropActive = false;
                        } else if ((closeFlags & 4) != 0) {
                            advanceTo(0);
                        }
                        if ((closeFlags & 0x20) != 0) {
                            showStage(1);
                        }
                        if ((closeFlags & 0x10) != 0 && !gameOver) {
                            needsRedraw = false;
                        }
                        closeFlags = 0;
                        refreshMenu();
                    } else {
                        menuHasCursor = false;
                    }
                }
                if (backdropActive && timers[8] <= 0) {
                    backdropActive = false;
                }
            }
        }
        return 1;
    }

    private static final void switchMenu(int nextMenuId, int flags, boolean animate) {
        if (animate) {
            if ((flags & 0x10) != 0) {
                backdropActive = true;
            }
            menuTransition = true;
            menuOpening = false;
            nextMenu = nextMenuId;
            closeFlags = flags | 2;
            return;
        }
        if ((flags & 0x10) != 0 && !gameOver) {
            needsRedraw = false;
        }
        phase = 1;
        showScreen(nextMenuId, false, menuListener, menuListenerId);
    }

    private static final void closeMenu(boolean animate, int flags) {
        if (pendingMenu != -1) {
            switchMenu(pendingMenu, flags, animate);
            pendingMenu = -1;
            return;
        }
        if (animate) {
            if ((flags & 0x10) != 0) {
                backdropActive = true;
            }
            menuTransition = true;
            menuOpening = false;
            closeFlags = flags;
        } else {
            if ((flags & 0x10) != 0 && !gameOver) {
                needsRedraw = false;
            }
            if (menuListener != null) {
                menuListener.clearPending(menuListenerId);
            }
        }
        pendingMenu = -1;
        refreshMenu();
    }

    private static int titleLineCount(int textId) {
        int lines = 0;
        if (textId != -1) {
            lines = 0 + TextPager.measureLineOfItem(textId, TextPager.wrapWidth);
            lines++;
        }
        return lines;
    }

    private static int countItemLines(int[] items, int count) {
        int lines = 0;
        for (int index = 0; index < count; index++) {
            lines += TextPager.measureLineOfItem(items[index], TextPager.wrapWidth);
        }
        return lines;
    }

    private static final void updateAnimations() {
        updateFloatingTexts();
        cushions[0].tick(elapsedMs);
        cushions[1].tick(elapsedMs);
        secondaryDigits[0].tick(elapsedMs);
        secondaryDigits[1].tick(elapsedMs);
        cannon.tick(elapsedMs);
        if (buyingActive) {
            bonusBall.tick(elapsedMs);
        }
    }

    private static void updatePopup() {
        if (gameOver) {
            int key = readPopupInput();
            timers[5] += elapsedMs;
            if (timers[5] > bonusCounts[0] && bonusCounts[0] != -1 || key == 32) {
                clearScene();
            }
            if (textHeight > 7) {
                textHeight = 7;
            }
            if (key == 4) {
                TextPager.scrollDown();
            } else if (key == 2) {
                TextPager.scrollUp();
            } else if (helpShown && levelCodes[0] == 9 && !popupWaiting) {
                clearScene();
            }
            if (popupWaiting && !keyHeld) {
                popupWaiting = false;
            }
        }
    }

    private static final int readPopupInput() {
        switch (levelCodes[0]) {
            case 24:
                if (rightSoftKeyPressed) {
                    clearTimers();
                    rightSoftKeyPressed = false;
                }
                break;
            case 25:
                if (rightSoftKeyPressed) {
                    clearScene();
                    rightSoftKeyPressed = false;
                    break;
                }
                if (selectPressed) {
                    selectPressed = false;
                    switch (GameScreen2.activeMenu) {
                        case 3:
                            GameScreen2.state = 2;
                            return 55;
                        case 157:
                            {
                                SaveStore.resetData();
                                prepareRestart();
                                return 55;
                            }
                        case 158:
                            if (SceneLayer.currentIndex == 1) {
                                GameFlags.gameOver = false;
                                PlayerStats.reset();
                                TileGrid.shuffleSlots();
                            }
                            GameScreen2.paletteMode = 16843776;
                            return 20;
                        case 325:
                            {
                                if (GameFlags.languageId != GameScreen2.selectedIndex) {
                                    GameFlags.languageId = GameScreen2.selectedIndex;
                                    TaskScheduler.setPendingFlags(2);
                                }
                                SaveStore.saveToRecord();
                                return 3;
                            }
                        case 326:
                            GameScreen2.state = 17;
                            GameScreen2.currentState = 0;
                            return 55;
                        default:
                            break;
                    }
                }
                break;
            case 28:
                break;
            default:
                if (inputCounts[17] != 0) {
                    return 2;
                }
                if (inputCounts[19] != 0) {
                    return 4;
                }
                if (!selectPressed && (heldKeys & 0x20) == 0 && (heldKeys & 0x8000) == 0) {
                    break;
                }
                selectPressed = false;
                return 32;
        }
        return 55;
    }

    private static final void resolveShot(PoolEvent turn) {
        hudMode = 2;
        if (BallPool.isCueBallPotted()) {
            if (BallPool.getGameType() == 124) {
                hudMode = 0;
            } else {
                hudMode = 1;
            }
        }
        if (BallPool.isPlayerChange()) {
            comboCount = 0;
        }
        if (BallPool.isLag()) {
            if (BallPool.isFoul()) {
                showPrompt(TextPager.getString(236), 18, BallPool.getCurrentPlayer(), -1, true, 8192, BallPool.getLagEvent(), false);
            }
            if ((turn.flags & 0x40) == 0) {
                if (BallPool.getCurrentPlayer() == 0) {
                    reusableVectorB.set(balls[0].position);
                    reusableVectorB.x = 53.8125F;
                    ballsMoving = true;
                    turn.addFlags(524288);
                    setupSingleBall();
                } else if (BallPool.getLagDistance(0) < BallPool.getLagDistance(1)) {
                    BallPool.setLagWinner(0);
                } else {
                    BallPool.setLagWinner(1);
                }
            } else {
                BallPool.setLagWinner(BallPool.getCurrentPlayer() ^ 1);
            }
            showPendingAchievements(BallPool.getActiveEvent());
            return;
        }
        int stateFlags = 0;
        if (BallPool.isFoul()) {
            if (BallPool.isBreakShot() && currentLevel != 122) {
                stateFlags = 0 | 0x40000;
                if (BallPool.isEightBallPotted() && BallPool.getGameType() == 123) {
                    stateFlags |= 0x10000;
                }
            } else {
                if (currentLevel != 124) {
                    hudMode = 1;
                }
                if (BallPool.isEightBallPotted()) {
                    BallPool.setFrameWinner(BallPool.getCurrentPlayer() ^ 1);
                } else if (BallPool.getGameType() == 124 && !BallPool.isCueBallPotted()) {
                    stateFlags = 64;
                }
                if (BallPool.isNineBallPotted()) {
                    respawnShip(9);
                }
            }
            int textId = 230;
            if (BallPool.isCueBallPotted()) {
                textId = 219;
            } else if (BallPool.isEightBallPotted()) {
                textId = 227;
            } else if (BallPool.hasBadFirstContact()) {
                textId = 234;
            } else if (BallPool.hasTooFewCushions()) {
                textId = 235;
            }
            if (textId == 230) {
                showPrompt(TextPager.getString(textId), 18, BallPool.getCurrentPlayer(), -1, true, 32768, turn, false);
            } else {
                String[] args = new String[1];
                if (textId == 219) {
                    args[0] = TextPager.formatStringArray(219, new String[]{getLabel(accuracy[BallPool.getCurrentPlayer()])});
                } else {
                    args[0] = TextPager.getString(textId);
                }
                showPrompt(TextPager.formatStringArray(233, args), 18, BallPool.getCurrentPlayer(), -1, true, 32768, turn, false);
            }
        } else {
            if (BallPool.isBreakShot()) {
                if (currentLevel != 122 && BallPool.isEightBallPotted()) {
                    if (BallPool.getGameType() == 124) {
                        BallPool.getMatchEvent().setNext(BallPool.newFrameEvent(BallPool.getCurrentPlayer()));
                    } else {
                        applyStateReset(8);
                        stateFlags = 0 | 0x40000;
                    }
                }
            } else if (BallPool.isEightBallPotted()) {
                BallPool.setFrameWinner(BallPool.getCurrentPlayer());
            }
            if (BallPool.isNineBallPotted()) {
                BallPool.setFrameWinner(BallPool.getCurrentPlayer());
            }
        }
        if (BallPool.isBreakShotAlt()) {
            turn.clearFlags(262144);
        }
        turn.setParam(2, stateFlags);
        if (BallPool.getPlayMode() == 0 && BallPool.getCurrentPlayer() < gameMode && !BallPool.isPlayerChange()) {
            showBonusMessages();
        }
        if (difficulty == 2) {
            if (BallPool.getCurrentStage() < 6) {
                if ((turn.flags & FormationTable.stageShotFlags[BallPool.getCurrentStage()]) == FormationTable.stageShotFlags[BallPool.getCurrentStage()] && !BallPool.isFoul()) {
                    BallPool.getCurrent().addFlags(2097152);
                } else {
                    BallPool.getCurrent().addFlags(1048576);
                }
                BallPool.getCurrent().markDone();
            } else {
                int remaining = 0;
                for (int index = 1; index < ballCount; index++) {
                    if (balls[index].position.z == -6.640625F) {
                        remaining++;
                        new StringBuffer().append("ball: ").append(index).append(" not potted").toString();
                    }
                }
                if (remaining == 0) {
                    BallPool.getCurrent().markDone();
                }
            }
            if (BallPool.isPlayerChange()) {
                turn.clearFlags(524288);
            }
        } else if (BallPool.getPlayMode() == 3 && BallPool.isPlayerChange()) {
            turn.clearFlags(524288);
        }
        if (comboCount > 5) {
            requestEffect(8);
        }
        if (comboCount > 15) {
            requestEffect(9);
        }
        showPendingAchievements(BallPool.getActiveEvent());
    }

   private static final int stepSimulation(Ball[] balls, int count) {
      balls[0].applySpin();
      int movingCount = 0;
      int i = 0;
      simulate(balls);
      for (i = count - 1; i >= 0; i--) {
         Ball body;
         if ((body = balls[i]).isMoving()) {
            movingCount++;
            if ((body.flags & 4) == 0) {
               body.applyFriction();
            }
         }
      }
      tickCounter++;
      for (i = count - 1; i >= 0; i--) {
         if (balls[i].isMoving() && !balls[i].isFalling() && BallPool.findPredictedPotOfBall(i) == -1) {
            BallPool.predictPocket(i);
         }
      }
      return movingCount;
   }

   private static void clearEvents() {
      eventCount = 0;
   }

   // Inserts an event into the time-sorted list; the type is kept in the low byte, the data above it
   public static final void addEvent(int type, int data, float time) {
      if (eventCount >= eventKeys.length) {
         int[] newKeys = new int[eventKeys.length + 1];
         System.arraycopy(eventKeys, 0, newKeys, 0, eventKeys.length);
         eventKeys = newKeys;
         float[] newTimes = new float[eventTimes.length + 1];
         System.arraycopy(eventTimes, 0, newTimes, 0, eventTimes.length);
         eventTimes = newTimes;
      }
      int pos;
      for (pos = 0; pos < eventCount && !(time < eventTimes[pos]); pos++) {
      }
      if (pos > 0) {
         if (time < eventTimes[pos - 1] + 5.0F) {
            if (SoundBank.canOverride(type, eventKeys[pos - 1] & 0xff)) {
               pos--;
            } else {
               if (data <= eventKeys[pos - 1] >> 8) {
                  return;
               }
               pos--;
            }
         } else {
            for (int shift = eventCount - 1; shift >= pos; shift--) {
               eventKeys[shift + 1] = eventKeys[shift];
               eventTimes[shift + 1] = eventTimes[shift];
            }
            eventCount++;
         }
         eventKeys[pos] = data << 8;
         eventKeys[pos] |= type;
         eventTimes[pos] = time;
         return;
      }
      eventTimes[eventCount] = time;
      eventKeys[eventCount] = data << 8;
      eventKeys[eventCount] |= type;
      eventCount++;
   }

   private static final void simulate(Ball[] balls) {
      float remaining = 1.0F;
      for (int i = ballCount - 1; i >= 0; i--) {
         balls[i].checkPocket(i);
      }
      while (remaining > 0.0F) {
         float step = remaining;
         ContactSolver.setTime(remaining);
         for (int i = ballCount - 1; i >= 0; i--) {
            balls[i].contacts.attach(i, balls[i], remaining);
         }
         for (int i = ballCount - 1; i >= 0; i--) {
            balls[i].step(balls, i, remaining);
         }
         boolean hit = false;
         if (hit = ContactSolver.recordStep(balls, CueController.s_replayTime, remaining)) {
            step = ContactSolver.getStepTime() - CueController.s_replayTime;
         }
         for (int i = ballCount - 1; i >= 0; i--) {
            balls[i].move(step);
         }
         remaining -= step;
         CueController.s_replayTime += step;
         if (hit) {
            ContactSolver.commitStep(balls);
         }
      }
   }

   public static final int classifyPose(Vec2 position) {
      if (position.x > 0.0F) {
         if (position.y < -84.6875F) {
            return 3;
         }
         if (position.y > 84.6875F) {
            return 5;
         }
         return 4;
      }
      if (position.y < -84.6875F) {
         return 0;
      }
      if (position.y > 84.6875F) {
         return 2;
      }
      return 1;
   }

   private static final void clampPlayerPosition() {
      float limit;
      if (hudMode == 0) {
         limit = -91.328125F;
      } else {
         limit = 168.875F;
      }
      float posX = balls[0].position.x;
      float posY = balls[0].position.y;
      if (posY < -168.875F) {
         balls[0].position.y = -168.875F;
      } else if (posY > limit) {
         balls[0].position.y = limit;
      }
      if (posX > 80.21875F) {
         balls[0].position.x = 80.21875F;
      } else if (posX < -80.21875F) {
         balls[0].position.x = -80.21875F;
      }
      validPlacement = isPositionFree(0);
   }

   private static final boolean isPositionFree(int index) {
      for (int other = ballCount - 1; other >= 0; other--) {
         if ((balls[other].flags & 0xe) != 14 && other != index && balls[other].overlaps(balls[index]) != 0) {
            return false;
         }
      }
      return true;
   }

   private static final void applyStateReset(int index) {
      switch (currentLevel) {
         case 122:
         case 123:
         case 124:
            respawnShip(index);
            break;
         default:
            break;
      }
   }

   private static final void respawnShip(int index) {
      balls[index].flags &= ~0xe;
      balls[index].setPosition(0.0F, 112.916664F, -6.640625F);
      balls[index].setVelocity(0.0F, 0.0F, 0.0F);
      if (index == 0) {
         Random random;
         float x = (random = new Random()).nextFloat() * angles[0];
         if (random.nextFloat() < 0.5F) {
            x = -x;
         }
         balls[index].setPosition(x, shakeOffsets[1], -6.640625F);
         return;
      }
      // step along the table until the spot is free, turning back once past the far end
      int step = 1;
      while (!isPositionFree(index)) {
         balls[index].position.y += 19.921875F * step;
         if (balls[index].position.y > 156.09375F) {
            balls[index].position.y = 112.916664F;
            step = -1;
         }
      }
   }

   private static int nextSelectableShip() {
      int group = targetSelection;
      if (currentLevel == 123) {
         group -= 4;
      }
      int first = 1;
      int candidate = currentBall + 1;
      int last = ballCount - 1;
      if (group == 17) {
         last = 7;
      } else if (group == 18) {
         first = 9;
      }
      if (currentBall > last || currentBall < first) {
         currentBall = first;
         candidate = first + 1;
      }
      if (candidate > last) {
         candidate = first;
      }
      while (candidate != currentBall) {
         if ((balls[candidate].flags & 0xe) == 0 && (activeMask & 1 << candidate) != 0) {
            currentBall = candidate;
            return candidate;
         }
         if (++candidate > last) {
            candidate = first;
         }
      }
      currentBall = candidate;
      return candidate;
   }

   private static final int selectTarget(int target) {
      int candidate = 0;
      Vec2 diff = Vec2.obtain();
      float dist = 0.0F;
      float bestDist = Float.MAX_VALUE;
      int first = 1;
      int last = 16;
      Vec2 half0 = Vec2.obtain();
      Vec2 halfI = Vec2.obtain();
      if (target <= 0) {
         int group = targetSelection;
         if (currentLevel == 123) {
            group -= 4;
         }
         target = 0;
         if (group == 17) {
            last = 7;
         } else if (group == 18) {
            first = 9;
         }
         for (candidate = first; candidate <= last; candidate++) {
            if ((balls[candidate].flags & 0xe) == 0 && (activeMask & 1 << candidate) != 0) {
               half0.set(balls[0].position);
               half0.x /= 2.0F;
               half0.y /= 2.0F;
               halfI.set(balls[candidate].position);
               halfI.x /= 2.0F;
               halfI.y /= 2.0F;
               half0.subtract(halfI, diff);
               if ((dist = (float) Math.sqrt((double) (diff.x * diff.x + diff.y * diff.y))) < bestDist) {
                  bestDist = dist;
                  target = candidate;
               }
            }
         }
         if (target == 0) {
            Vec2.release(half0);
            Vec2.release(halfI);
            Vec2.release(diff);
            return 0;
         }
      }
      half0.set(balls[0].position);
      half0.x /= 2.0F;
      half0.y /= 2.0F;
      halfI.set(balls[target].position);
      halfI.x /= 2.0F;
      halfI.y /= 2.0F;
      half0.subtract(halfI, diff);
      halfI.subtract(half0, diff);
      aimAngle = (int) (MathTables.atan2(diff.x, diff.y) * 651.8986469044033D);
      Vec2.release(half0);
      Vec2.release(halfI);
      Vec2.release(diff);
      return candidate;
   }

   // Runs the aim preview on the ghost balls and tracks which ball it hits first
   private static void updateGhostAndSelection() {
      float sin = CueController.sinAngle(aimAngle);
      float cos = CueController.cosAngle(aimAngle);
      ghostShips[0].reset();
      ghostShips[0].setVelocity(sin, cos, 0.0F);
      ghostShips[0].copyPosition(balls[0].position);
      ghostShips[0].velocity.scale(10.0F);
      ContactSolver.setTime(100.0F);
      for (int i = ballCount - 1; i >= 0; i--) {
         ghostShips[i].reset();
         ghostShips[i].contacts.attach(i, ghostShips[i], 100.0F);
      }
      ball.step(ghostShips, ballCount, 100.0F);
      ContactSolver.recordStep(ghostShips, 0.0F, 100.0F);
      int firstFlag = ball.contacts.getFirstFlag();
      ball.move(ContactSolver.getStepTime());
      boolean changed = false;
      if (CameraDirector.currentShotType() == 14 && (firstFlag == 1 && keysPressed != ball.contacts.getFirstTarget() || firstFlag == 0 && keysPressed != -1)) {
         changed = true;
      }
      if (firstFlag == 1) {
         keysPressed = ball.contacts.getFirstTarget();
         ball.contacts.bounceOff(balls[keysPressed].position, balls[keysPressed].velocity);
         ball.velocity.normalize();
      } else {
         keysPressed = -1;
      }
      ball.contacts.applyPending(ghostShips);
      if (keysPressed != -1) {
         balls[keysPressed].contacts.velocity.normalize();
         cameraX = ball.velocity.dot(balls[keysPressed].contacts.velocity);
      }
      ball.flags = 0;
      if (CameraDirector.currentShotType() == 5 && CameraDirector.savedY != CueController.getClampedY()) {
         CameraDirector.startShot(5, 500);
         return;
      }
      if (changed) {
         CameraDirector.startShot(14, 500);
      }
   }

   private static final void postTimedEvent(int mask) {
      if (BallPool.getPlayMode() != 3 && BallPool.getPlayMode() != 2) {
         int primary = 0;
         int secondary = 0;
         if (currentLevel == 124) {
            primary = 214;
            secondary = 215;
         } else if (currentLevel == 123) {
            primary = 217;
            secondary = 216;
         }
         int groupText;
         if (gameMode == 1) {
            if (BallPool.getCurrentPlayer() < gameMode) {
               if (mask == 536870912) {
                  groupText = primary;
               } else {
                  groupText = secondary;
               }
            } else if (mask != 536870912) {
               groupText = primary;
            } else {
               groupText = secondary;
            }
         } else if (mask == 536870912) {
            groupText = primary;
         } else {
            groupText = secondary;
         }
         queueCodedMessage(14, BallPool.getCurrentPlayer(), -1, true, groupText, 8192, BallPool.getTurnEvent(), false);
         return;
      }
   }

   private static final void checkScoreThresholds() {
      int total = 0;
      for (int index = 0; index < pendingCount; index++) {
         total += pendingScores[index][0];
      }
      if (total > 2000) {
         requestEffect(6);
      }
      if (total > 4000) {
         requestEffect(7);
      }
   }

   public static final void recordAction(PoolEvent action) {
      int points = 0;
      if (!paused) {
         return;
      }
      PoolEvent copy;
      (copy = new PoolEvent(1)).addData(action.getData());
      copy.setFloatParam(action.getFloatParam());
      if ((action.flags & 0x400) != 0) {
         points += 50;
         if (BallPool.countPots() > 1) {
            BallPool.getTurnEvent().addFlags(1024);
            points += costTable[5];
         }
         if (BallPool.countPots() > 2) {
            requestEffect(3);
         }
         copy.addFlags(0x400 | action.flags & 0xf);
      }
      if (!BallPool.isBreakShot() && (action.flags & 0x400) == 0) {
         actionCounter++;
         if (action.isBitFour()) {
            points += costTable[0];
            BallPool.getTurnEvent().addFlags(4);
            copy.addFlags(4);
         }
         if (action.isBitEight()) {
            points += costTable[3];
            BallPool.getTurnEvent().addFlags(8);
            copy.addFlags(8);
         }
         if (action.isBitOne()) {
            points += costTable[1];
            BallPool.getTurnEvent().addFlags(1);
            copy.addFlags(1);
         }
         if (action.isBitTwo()) {
            points += costTable[2];
            BallPool.getTurnEvent().addFlags(2);
            copy.addFlags(2);
         }
         if (action.isBitSixteen()) {
            points += costTable[4];
            BallPool.getTurnEvent().addFlags(16);
            copy.addFlags(16);
         }
      }
      int total;
      if ((total = points + points * comboCount) != 0) {
         queueScore(copy, total);
      }
      if (actionCounter >= 3) {
         requestEffect(4);
      }
      if (actionCounter >= 6) {
         requestEffect(5);
      }
   }

   private static final void initPendingBuffers() {
      if (floatingPositions == null) {
         floatingPositions = new Vec2[10];
         pendingActions = new PoolEvent[10];
         for (int index = 0; index < 10; index++) {
            floatingPositions[index] = new Vec2();
            pendingActions[index] = new PoolEvent(1);
         }
      }
      floatingCount = 0;
      pendingCount = 0;
   }

   private static int actionCode(PoolEvent action) {
      if ((action.flags & 0x400) == 0) {
         if (action.isBitFour()) {
            return 222;
         }
         if (action.isBitEight()) {
            return 223;
         }
         if (action.isBitOne()) {
            return 225;
         }
         if (action.isBitTwo()) {
            return 224;
         }
         if (action.isBitSixteen()) {
            return 226;
         }
      }
      return -1;
   }

   private static void queueScore(PoolEvent action, int score) {
      if (pendingCount < 10) {
         pendingScores[pendingCount][0] = score;
         pendingScores[pendingCount][1] = actionCode(action);
         pendingActions[pendingCount].copyFrom(action);
         pendingCount++;
      }
   }

   private static final void queueAction(PoolEvent action, int value) {
      if (BallPool.isFoul()) {
         return;
      }
      if (BallPool.getPlayMode() == 3 || BallPool.getPlayMode() == 2) {
         cannon.adjust(value);
         if ((action.flags & 0x400) != 0) {
            comboCount++;
            if (BallPool.getPlayMode() == 3) {
               if (action.hasAnyLowFlag()) {
                  bonusBall.adjust(10);
               } else {
                  bonusBall.adjust(3);
               }
            } else if (BallPool.getPlayMode() == 2) {
               if (action.hasAnyLowFlag()) {
                  bonusBall.adjust(15);
               } else {
                  bonusBall.adjust(3);
               }
            }
         }
      } else {
         cushions[BallPool.getCurrentPlayer()].adjust(value);
      }
      if (BallPool.getPlayMode() == 0) {
         return;
      }
      if (floatingCount < 10) {
         floatingTexts[floatingCount][0] = value;
         floatingTexts[floatingCount][1] = actionCode(action);
         floatingTexts[floatingCount][2] = 0;
         floatingPositions[floatingCount].set(action.getData());
         int code;
         if ((code = actionCode(action)) != -1) {
            floatingWidths[floatingCount] = TextPager.getStringWidth(code);
         } else {
            floatingWidths[floatingCount] = TextPager.measureString(new StringBuffer().append("+").append(Integer.toString(value)).toString());
         }
         floatingCount++;
      }
   }

   private static void flushExpiredActions(float elapsed) {
      for (int index = 0; index < pendingCount; index++) {
         if ((float) pendingActions[index].getParam(2) / 256.0F <= elapsed) {
            queueAction(pendingActions[index], pendingScores[index][0]);
            removePendingScore(index);
         }
      }
   }

   private static final void removePendingScore(int index) {
      for (int next = index + 1; next < pendingCount; next++) {
         pendingScores[next - 1][0] = pendingScores[next][0];
         pendingScores[next - 1][1] = pendingScores[next][1];
         pendingActions[next - 1].copyFrom(pendingActions[next]);
      }
      pendingCount--;
   }

   private static final void removePendingAction(int index) {
      for (int next = index + 1; next < floatingCount; next++) {
         floatingTexts[next - 1][0] = floatingTexts[next][0];
         floatingTexts[next - 1][1] = floatingTexts[next][1];
         floatingTexts[next - 1][2] = floatingTexts[next][2];
         floatingPositions[next - 1].set(floatingPositions[next]);
         floatingWidths[next - 1] = floatingWidths[next];
      }
      floatingCount--;
   }

   // Floating score texts rise and disappear after 1500 ms
   private static final void updateFloatingTexts() {
      for (int index = 0; index < floatingCount; index++) {
         floatingTexts[index][2] += elapsedMs;
         floatingPositions[index].z -= elapsedMs * 33.203125F / 1500.0F;
         if (floatingTexts[index][2] >= 1500) {
            removePendingAction(index);
         }
      }
   }

   private static final void drawFloatingTexts(Graphics graphics) {
      Vec2 pos = Vec2.obtain();
      ScreenPoint screen = new ScreenPoint();
      for (int index = 0; index < floatingCount; index++) {
         pos.set(floatingPositions[index]);
         CameraHelper.projectToScreen(pos, screen, centerX, centerY);
         String text = new StringBuffer().append("+").append(Integer.toString(floatingTexts[index][0])).toString();
         if (screen.x - (floatingWidths[index] >> 1) < 0) {
            screen.x = floatingWidths[index] >> 1;
         } else if (screen.x + (floatingWidths[index] >> 1) > clipRight) {
            screen.x = clipRight - (floatingWidths[index] >> 1);
         }
         if (screen.y - (TextPager.lineHeight << 1) < 0) {
            screen.y = TextPager.lineHeight << 1;
         } else if (screen.y + TextPager.lineHeight > screenHeight) {
            screen.y = screenHeight - TextPager.lineHeight;
         }
         if (floatingTexts[index][1] != -1) {
            TextPager.drawStringClipped(graphics, floatingTexts[index][1], screen.x, screen.y - (TextPager.lineHeight << 1), 1);
         }
         TextPager.drawStringAt(graphics, text, screen.x, screen.y - TextPager.lineHeight, 1);
      }
      Vec2.release(pos);
   }

   private static final void updateShotInput() {
      PoolEvent turn = BallPool.getTurnEvent();
      int firstHit;
      if ((firstHit = BallPool.findNextEvent(0, 0, 512)) == -1) {
         turn.flags |= 0x40;
      } else if (BallPool.getEventTargetAlt(firstHit) != 3) {
         turn.flags |= 0x40;
      }
      if (BallPool.findNextEvent(firstHit + 1, 0, 512) != -1) {
         turn.flags |= 0x40;
      }
      float dist;
      if ((dist = balls2[0].position.y + 169.375F) < 0.0F) {
         dist = -dist;
      }
      if (dist < 21.171875F && (turn.flags & 0x40) == 0) {
         requestEffect(0);
      }
      BallPool.setLagDistance(BallPool.getCurrentPlayer(), (int) (dist * 128.0F));
   }

   // Sets the shot result flags; 0xfe and 0xfe00 are the two ball groups of the pocketed mask
   private static final void applyInputFlagsA() {
      int savedMask = activeMask;
      PoolEvent turn = BallPool.getTurnEvent();
      int pottedMask = BallPool.collectBallMask();
      int onTableMask = 0;
      for (int index = ballCount - 1; index > 0; index--) {
         if ((balls2[index].flags & 0xe) == 0) {
            onTableMask |= 1 << index;
         }
      }
      int targetsOnTable = onTableMask & savedMask;
      int requiredCushions = 1;
      if (BallPool.isBreakShot()) {
         requiredCushions = 0;
      }
      if (locked) {
         requiredCushions = 0;
      }
      int pocketed = BallPool.countLegalPots();
      int tooFewCushions = BallPool.countCushionsAfterContact() < requiredCushions && pottedMask == 0 ? 1 : 0;
      boolean badFirstContact = BallPool.hasIllegalCollision() && !locked || BallPool.hasNoCollision();
      boolean cueBallPotted = BallPool.findPotOfBall(0, 0) != -1;
      int eightBallPotted = BallPool.findPotOfBall(0, 8) != -1 ? 1 : 0;
      boolean eightBallFoul = eightBallPotted != 0 && (badFirstContact || targetsOnTable != 0 || cueBallPotted);
      if (eightBallPotted != 0) {
         turn.addFlags(65536);
      }
      if (badFirstContact || cueBallPotted || eightBallFoul || tooFewCushions != 0) {
         turn.addFlags(64);
         turn.addFlags(524288);
         if (badFirstContact) {
            turn.addFlags(32768);
         }
         if (cueBallPotted) {
            turn.addFlags(131072);
         }
         if (eightBallFoul && BallPool.isBreakShot()) {
            turn.clearFlags(64);
            turn.clearFlags(524288);
         }
         if (tooFewCushions != 0) {
            turn.addFlags(16384);
         }
      } else {
         if (pocketed <= 0 && !locked) {
            turn.addFlags(524288);
         } else if (!BallPool.isBreakShot() && !locked && (savedMask & 0x60000000) == 0x60000000) {
            if ((pottedMask & 0xfe) != 0 && (pottedMask & 0xfe00) == 0) {
               activeMask = 0x20000000;
               turn.addFlags(512);
            } else if ((pottedMask & 0xfe00) != 0 && (pottedMask & 0xfe) == 0) {
               activeMask = 0x40000000;
               turn.addFlags(512);
            }
         }
      }
      updateShotMode(onTableMask);
      if (locked) {
         locked = false;
      }
   }

   private static final void applyInputFlagsB() {
      PoolEvent turn = BallPool.getTurnEvent();
      int savedMask = activeMask;
      int pottedMask = BallPool.collectBallMask();
      int onTableMask = 0;
      int shotMask = BallPool.collectBallMask();
      for (int index = ballCount - 1; index > 0; index--) {
         if ((balls2[index].flags & 0xe) == 0) {
            onTableMask |= 1 << index;
         }
      }
      int requiredCushions = 1;
      if (BallPool.isBreakShot()) {
         requiredCushions = 4;
      }
      int pocketed = BallPool.countLegalPots();
      boolean badFirstContact = BallPool.hasIllegalCollision();
      boolean cueBallPotted = BallPool.findPotOfBall(0, 0) != -1;
      int eightBallPotted = BallPool.findPotOfBall(0, 8) != -1 ? 1 : 0;
      boolean eightBallFoul = eightBallPotted != 0 && (BallPool.findIllegalPotOfBall(0, 8) != -1 || badFirstContact || cueBallPotted);
      int tooFewCushions = BallPool.countCushionsAfterContact() < requiredCushions && pottedMask == 0 ? 1 : 0;
      if (eightBallPotted != 0) {
         turn.addFlags(65536);
      }
      if (badFirstContact || cueBallPotted || eightBallFoul || tooFewCushions != 0) {
         turn.addFlags(64);
         turn.addFlags(524288);
         if (badFirstContact) {
            turn.addFlags(32768);
         }
         if (cueBallPotted) {
            turn.addFlags(131072);
         }
         if (eightBallFoul && BallPool.isBreakShot() && !cueBallPotted) {
            turn.clearFlags(64);
            turn.clearFlags(524288);
         }
         if (tooFewCushions != 0) {
            turn.addFlags(16384);
         }
      } else if (pocketed > 0) {
         if (!BallPool.isBreakShot() && (savedMask & 0x60000000) == 0x60000000) {
            if ((shotMask & 0xfe) != 0 && (shotMask & 0xfe00) == 0) {
               turn.addFlags(512);
               activeMask = 0x20000000;
            } else if ((shotMask & 0xfe00) != 0 && (shotMask & 0xfe) == 0) {
               turn.addFlags(512);
               activeMask = 0x40000000;
            }
         }
      } else {
         turn.addFlags(524288);
      }
      updateShotMode(onTableMask);
   }

    private static final void evaluateNineBallShot() {
        PoolEvent turn = BallPool.getTurnEvent();
        int pocketed = BallPool.countLegalPots();
        int requiredCushions = 1;
        if (BallPool.isBreakShot()) {
            requiredCushions = 4;
        }
        if (BallPool.noCueEvent()) {
            requiredCushions = 0;
        }
        int badFirstContact = !BallPool.hasNoCollision() && !BallPool.hasIllegalCollision() || BallPool.noCueEvent() ? 0 : 1;
        int cueBallPotted = BallPool.findPotOfBall(0, 0) != -1 ? 1 : 0;
        int nineBallPotted;
        int nineBallFoul = (nineBallPotted = BallPool.findPotOfBall(0, 9) != -1 ? 1 : 0) != 0 && (badFirstContact != 0 || cueBallPotted != 0) ? 1 : 0;
        int tooFewCushions = BallPool.countCushionsAfterContact() < requiredCushions && !BallPool.noCueEvent() && pocketed == 0 ? 1 : 0;
        if (badFirstContact == 0 && cueBallPotted == 0 && nineBallFoul == 0 && tooFewCushions == 0) {
            if (BallPool.noCueEvent()) {
                turn.clearFlags(4096);
                turn.addFlags(2048);
            } else if (pocketed != 0) {
                if (nineBallPotted != 0) {
                    turn.addFlags(8192);
                }
                turn.clearFlags(524288);
            } else {
                turn.addFlags(524288);
            }
        } else {
            turn.addFlags(64);
            turn.addFlags(524288);
            if (badFirstContact != 0) {
                turn.addFlags(32768);
            }
            if (cueBallPotted != 0) {
                turn.addFlags(131072);
            }
            if (tooFewCushions != 0) {
                turn.addFlags(16384);
            }
            if (nineBallPotted != 0) {
                turn.addFlags(8192);
            }
        }
        updateShotMode(0);
    }

    private static final void updateShotMode(int onTableMask) {
        if (currentLevel == 122) {
            // The lowest ball still on the table is the only target
            for (int ball = 1; ball <= 9; ball++) {
                if ((balls2[ball].flags & 0xe) == 0) {
                    activeMask = 1 << ball;
                    return;
                }
            }
            return;
        }
        if ((activeMask & 0x60000000) != 1610612736 && BallPool.getPlayMode() != 3 && BallPool.getPlayMode() != 2) {
            if (BallPool.isPlayerChange()) {
                activeMask ^= 0x60000000;
            }
            if ((activeMask & 0x20000000) != 0) {
                activeMask = 536871166;
            } else {
                activeMask = 1073806848;
            }
        } else {
            activeMask = 1610678014;
        }
        int groupMask = 65278;
        if ((activeMask & 0x60000000) == 536870912) {
            groupMask = 254;
        } else if ((activeMask & 0x60000000) == 1073741824) {
            groupMask = 65024;
        }
        // Bit 8 marks the eight ball
        if ((onTableMask & groupMask) == 0) {
            activeMask |= 0x100;
        }
    }

    public static final void toReleasePhase(int selection) {
        if (BallPool.getLagEvent() != null) {
            targetSelection = -1;
            return;
        }
        if (selection == -1) {
            int onTableMask = 0;
            for (int ball = ballCount - 1; ball > 0; ball--) {
                if ((balls[ball].flags & 0xe) == 0) {
                    onTableMask |= 1 << ball;
                }
            }
            if ((activeMask & 0x60000000) != 1610612736 && !locked) {
                if ((activeMask & 0x60000000) == 536870912) {
                    selection = 17;
                    if ((0xfe & onTableMask) == 0) {
                        selection = 20;
                    }
                } else if ((activeMask & 0x60000000) == 1073741824) {
                    selection = 18;
                    if ((0xfe00 & onTableMask) == 0) {
                        selection = 20;
                    }
                }
            } else {
                selection = 19;
            }
            if (currentLevel == 123) {
                selection += 4;
            }
        }
        if (currentLevel == 122) {
            targetSelection = 1;
            while ((balls[targetSelection].flags & 0xe) != 0) {
                targetSelection++;
                if (targetSelection > 10) {
                    targetSelection = 1;
                    break;
                }
            }
            selectTarget(targetSelection);
        } else {
            targetSelection = selection;
            selectTarget(-1);
        }
        if (currentLevel == 122) {
            targetSelection--;
        }
    }

    private static final int getTargetGroup() {
        if (BallPool.getGameType() == 122) {
            return targetSelection;
        }
        switch (targetSelection) {
            case 17:
                return 0;
            case 18:
                return 1;
            case 19:
                return 2;
            case 20:
            case 24:
                return 6;
            case 21:
                return 3;
            case 22:
                return 4;
            case 23:
                return 5;
            default:
                return 0;
        }
    }

    private static final void evaluateShot() {
        if (BallPool.getLagEvent() != null) {
            updateShotInput();
            return;
        }
        int type = currentLevel;
        ballHits[BallPool.getCurrentPlayer()]++;
        switch (type) {
            case 1:
                return;
            case 122:
                evaluateNineBallShot();
                return;
            case 123:
                applyInputFlagsB();
                return;
            case 124:
                applyInputFlagsA();
                return;
            default:
                return;
        }
    }

    public static final void requestEffect(int id) {
        if (menuState == 1 && (BallPool.getPlayMode() == 1 || BallPool.getCurrentPlayer() >= gameMode || BallPool.isBreakShot())) {
            return;
        }
        if (!Achievements.isFlagSet(id)) {
            pendingAchievements[id] = true;
        }
        if (menuState == 0) {
            showPendingAchievements((PoolEvent) null);
        }
    }

    private static final void showPendingAchievements(PoolEvent turn) {
        for (int id = 0; id < 14; id++) {
            if (pendingAchievements[id]) {
                pendingAchievements[id] = false;
                Achievements.setFlag(id);
                queueCodedMessage(15, BallPool.getCurrentPlayer(), -1, true, id, 8192, turn, false);
            }
        }
    }

    private static final void showHint(int hint) {
        if (BallPool.getCurrentPlayer() < gameMode && GameFlags.hintsOn) {
            if (hint != -1) {
                if (!GameFlags.hintPending[hint]) {
                    return;
                }
            } else {
                switch (state) {
                    case 0:
                        if (GameFlags.hintPending[1]) {
                            queueHint(1, null, -1, false);
                            break;
                        }
                        if (GameFlags.hintPending[4]) {
                            queueHint(4, null, -1, false);
                            break;
                        }
                        if (GameFlags.hintPending[5]) {
                            queueHint(5, null, -1, false);
                        }
                        break;
                    case 6:
                        if (GameFlags.hintPending[0] && BallPool.isBreakShot()) {
                            queueHint(0, null, -1, false);
                        }
                        break;
                    default:
                        break;
                }
            }
            queueHint(hint, null, -1, false);
            return;
        }
    }

    private static final void queueHint(int hint, PoolEvent turn, int flags, boolean force) {
        if (BallPool.getCurrentPlayer() < gameMode && hint >= 0 && hint < 11 && GameFlags.hintsOn) {
            if (!GameFlags.hintPending[hint] && !force) {
                return;
            }
            if (!canPlace(9, -1)) {
                queueCodedMessage(9, BallPool.getCurrentPlayer(), -1, true, hint, flags, turn, false);
                GameFlags.hintPending[hint] = false;
                if (hint == 7) {
                    GameFlags.hintPending[4] = false;
                }
            }
            return;
        }
    }

    public static final float adjustPower(float power) {
        return power + power * getProgress(accuracy[BallPool.getCurrentPlayer()], 2) / 3.0F / 100.0F;
    }

    private static final boolean doShot() {
        CueController.s_active = false;
        resetView();
        int computerTurn;
        if ((computerTurn = BallPool.getCurrentPlayer() >= gameMode ? 1 : 0) != 0) {
            if (BallPool.getLagEvent() == null) {
                if (hudMode != 2 && !BallPool.isBreakShot()) {
                    ShotPlanner.search(activeMask, difficulty, hudMode, getProgress(accuracy[BallPool.getCurrentPlayer()], 0), getProgress(accuracy[BallPool.getCurrentPlayer()], 2));
                } else {
                    ShotPlanner.solveShot(activeMask, getProgress(accuracy[BallPool.getCurrentPlayer()], 0));
                }
                ShotPlanner.getResult(CueController.getCueTip(), CueController.getCueDirection());
                // Radians to a 4096-step angle
                aimAngle = (int) (MathTables.atan2(CueController.getCueDirection().x, CueController.getCueDirection().y) * 651.8986469044033);
            } else {
                ShotPlanner.randomizeSpeed();
            }
            clearBallState();
            ShotPlanner.applyShot(balls2[0]);
            CameraDirector.startShot(GameFlags.aimView, 0);
        } else {
            float power = adjustPower(powerLevel);
            new StringBuffer().append("Power: ").append(power).toString();
            clearBallState();
            balls2[0].strike(power, aimAngle, offsetX, offsetY, angleStep);
        }
        changeState(4);
        BallPool.getTurnEvent().markDone();
        return true;
    }

    private static final void runPhysics(PoolEvent turn) {
        paused = true;
        try {
            while (stepSimulation(balls2, ballCount) != 0) {}
        } catch (Throwable ignored) {}
        CueController.s_needsUpdate = true;
        CueController.s_tickCount = 0;
        paused = false;
        evaluateShot();
        checkScoreThresholds();
        CueController.s_active = false;
        turn.addPendingAlt(32);
        if (canPlace(28, -1)) {
            clearScene();
        }
        saveSnapshots();
        CueController.s_replayTime = 0.0F;
    }

    private static void prepareGuideSimulation() {
        updateAim();
        for (int ball = ballCount - 1; ball >= 0; ball--) {
            if (ball != 0 && (ball != keysPressed || keysPressed <= 0)) {
                // Park every other ball off the table
                balls2[ball].velocity.set(0.0F, 0.0F, 0.0F);
                balls2[ball].position.z = 13.28125F;
                balls2[ball].flags = 14;
            } else {
                balls2[ball].position.set(balls[ball].position);
                balls2[ball].velocity.set(balls[ball].velocity);
                balls2[ball].flags = balls[ball].flags;
                balls2[ball].reset();
                balls2[ball].radius = 6.640625F;
            }
        }
    }

    private static final void updateAimGuide() {
        try {
            if (!gameOver && (state == 0 || state == 7) && timers[3] >= 1000 && !guideReady && BallPool.getCurrentPlayer() < gameMode) {
                if (firstShot) {
                    prepareGuideSimulation();
                    resetView();
                    float power = adjustPower(powerLevel);
                    balls2[0].strike(power, aimAngle, offsetX, offsetY, angleStep);
                    do {
                        if (stepSimulation(balls2, ballCount) == 0) {
                            scatterGuidePoint();
                            firstShot = false;
                            guideReady = true;
                            return;
                        }
                    } while (!keyHeld);
                    guideReady = false;
                    return;
                }
                firstShot = false;
                guideReady = true;
                return;
            }
            if (timers[3] < 1000 || state != 0 && state != 7) {
                guideReady = false;
            }
            return;
        } catch (Throwable ignored) {
            resetTimer(3);
            guideReady = false;
            return;
        }
    }

    private static final void scatterGuidePoint() {
        guidePoint.set(balls2[0].position);
        cueAngle = 1.0F;
        cueAngle = (1.0F - getProgress(accuracy[BallPool.getCurrentPlayer()], 1) / 100.0F + powerLevel / 15.0F * 0.5F) / 2.0F;
        if (cueAngle < 0.175F) {
            cueAngle = 0.175F;
        }
        Random random;
        float angle = ((random = new Random()).nextInt() % 4096) / 2048.0F * 3.1415927F;
        float fraction = random.nextFloat();
        guidePoint.x += (float) Math.sin(angle) * 6.640625F * cueAngle * fraction;
        guidePoint.y += (float) Math.cos(angle) * 6.640625F * cueAngle * fraction;
        // Keep the point on the table
        if (guidePoint.x < -80.71875F) {
            guidePoint.x = -80.71875F;
        } else if (guidePoint.x > 80.71875F) {
            guidePoint.x = 80.71875F;
        }
        if (guidePoint.y < -169.375F) {
            guidePoint.y = -169.375F;
        } else if (guidePoint.y > 169.375F) {
            guidePoint.y = 169.375F;
        }
        ArenaRenderer.buildCircleMesh();
    }

    private static final void nudgeBall(int ball, int direction) {
        float step;
        if (difficulty == 2) {
            step = 6.640625F;
        } else {
            step = 1.6601562F;
        }
        switch (direction) {
            case 1:
                balls[ball].position.x -= step;
                balls[ball].offsetX -= step;
                break;
            case 2:
                balls[ball].position.y -= step;
                balls[ball].offsetY -= step;
                break;
            case 3:
                balls[ball].position.x += step;
                balls[ball].offsetX += step;
                break;
            case 4:
                balls[ball].position.y += step;
                balls[ball].offsetY += step;
                break;
            default:
                break;
        }
        balls[ball].velocity.x = 0.01F;
        balls[ball].velocity.y = 0.01F;
    }

    private static final void clearInputFlags() {
        if (inputCounts != null && inputState != null) {
            for (int key = 19; key >= 0; key--) {
                inputCounts[key] = 0;
                inputState[key] = 0;
            }
            heldKeys = 0;
            keyHeld = false;
            selectPressed = false;
            rightSoftKeyPressed = false;
            return;
        }
    }

    private static final int readMenuKey() {
        int action = 0;
        if (gameOver) {
            return 0;
        }
        if (inputCounts[0] != 0) {
            action = 1;
        } else if (inputCounts[5] == 0) {
            if (inputCounts[6] != 0) {
                action = 2;
            } else if (inputCounts[7] != 0) {
                action = 4;
            } else if (inputCounts[1] != 0) {
                action = 5;
            }
        }
        if (inputCounts[2] != 0 && (state == 0 || state == 1 || state == 3 || state == 7)) {
            CameraDirector.cycleView();
        }
        if (rightSoftKeyPressed) {
            action = -1;
            if (TextPager.topLabel == 44) {
                CameraDirector.skipShotsOfType(10);
                fullRedraw = true;
                refreshMenu();
            }
            rightSoftKeyPressed = false;
        }
        return action;
    }

    private static void handleCheatKey(int keyCode) {
        lastKey = Integer.MAX_VALUE;
        int index = 0;
        switch (activeCheat) {
            case 6:
                if (keyCode == KEY_NUM5) {
                    if (debugMessages[messageGroup][1] > 0 && messageStep < debugMessages[messageGroup][1] - 1) {
                        messageStep++;
                    } else {
                        messageStep = 0;
                        if (messageGroup < debugMessages.length - 1) {
                            messageGroup++;
                        } else {
                            messageGroup = 0;
                        }
                    }
                    String text;
                    if (debugMessages[messageGroup][1] > 0) {
                        int offset = 0;
                        for (index = 0; index < messageGroup; index++) {
                            offset += debugMessages[index][1];
                        }
                        int[] args = {cheatCodes[offset + messageStep]};
                        text = TextPager.formatString(debugMessages[messageGroup][0], args);
                    } else {
                        text = TextPager.getString(debugMessages[messageGroup][0]);
                    }
                    clearScene();
                    showPrompt(text, 19, BallPool.getCurrentPlayer(), -1, true, -1, null, false);
                }
                break;
            default:
                break;
        }
        // Shift the newest key into the history
        int[] shifted = new int[5];
        System.arraycopy(recentKeys, 1, shifted, 0, 4);
        System.arraycopy(shifted, 0, recentKeys, 0, 4);
        recentKeys[4] = keyCode;
        // Every sequence starts with '#'
        if (recentKeys[0] != KEY_POUND) {
            return;
        }
        int found = -1;
        int matched = 0;
        while (matched == 0 && index < 16) {
            for (int pos = 0; pos < 4; pos++) {
                if (recentKeys[pos + 1] != levelCodeDigits[index][pos]) {
                    index++;
                    break;
                }
                if (pos == 3) {
                    found = index;
                    matched = 1;
                    break;
                }
            }
        }
        if (found == -1) {
            return;
        }
        if (activeCheat != -1) {
            if (found != activeCheat) {
                return;
            }
            if (activeCheat == 7) {
                gameMode = 1;
            }
            if (activeCheat == 6) {
                clearScene();
            } else {
                changeState(pendingKey);
            }
            activeCheat = -1;
            return;
        }
        int inGame = 0;
        if (menuState != 0) {
            inGame = 1;
        }
        switch (found) {
            case 0:
                SaveStore.resetData();
                return;
            case 1:
                if (inGame != 0) {
                    activeCheat = 1;
                    changeState(8);
                    return;
                }
                break;
            case 2:
                if (inGame != 0) {
                    activeCheat = 2;
                    changeState(8);
                    return;
                }
                break;
            case 3:
                if (inGame != 0) {
                    activeCheat = 3;
                    changeState(8);
                    return;
                }
                break;
            case 4:
                if ((debugFlags & 0xf) == 0) {
                    debugFlags |= 0xf;
                    return;
                }
                debugFlags &= ~0xf;
                return;
            case 5:
                if (inGame != 0) {
                    activeCheat = 5;
                    changeState(8);
                    CameraDirector.startShot(13, 0);
                    return;
                }
                break;
            case 6:
                if (inGame != 0) {
                    activeCheat = 6;
                    messageGroup = 0;
                    messageStep = 0;
                    String text = TextPager.getString(debugMessages[messageGroup][0]);
                    clearScene();
                    showPrompt(text, 19, BallPool.getCurrentPlayer(), -1, true, -1, null, false);
                    return;
                }
                break;
            case 7:
                if (inGame != 0) {
                    gameMode = 2;
                    return;
                }
                break;
            case 8:
                if ((debugFlags & 0x10) == 0) {
                    debugFlags |= 0x10;
                    return;
                }
                debugFlags &= ~0x10;
                return;
            case 9:
                {
                    HighScores.restored = false;
                    HighScores.playerName = new String("Player");
                    HighScores.lastName = new String("Player");
                    SaveStore.saveToRecord();
                    return;
                }
            case 10:
                confirmed = !confirmed;
                fireRequested = false;
                return;
            case 11:
                {
                    if (menuState == 1 && difficulty == 0 && BallPool.getTurnEvent() != null) {
                        PlayerStats.update(balls, BallPool.getCurrentPlayer(), cushions, secondaryDigits, hudMode, BallPool.getTurnEvent(), activeMask, currentLevel);
                    }
                    SaveStore.saveToRecord();
                    return;
                }
            case 12:
                PlayerStats.coins += 100;
                return;
            case 13:
                if (inGame != 0) {
                    debugFlags = 1;
                    activeCheat = 13;
                    changeState(8);
                    return;
                }
                break;
            case 14:
                if (inGame != 0) {
                    activeCheat = 14;
                    changeState(8);
                    CameraDirector.startShot(8, 0);
                    return;
                }
                break;
            case 15:
                ArenaRenderer.toggleDepthTest();
                break;
            default:
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        if (menuState != 15 && !inputBlocked && !WCP20083D.paused) {
            keyHeld = true;
            timers[3] = 0;
            lastKey = keyCode;
            // Soft keys, d-pad and number keys set bits in heldKeys and pressedKeys
            switch (keyCode) {
                case -7:
                    if (menuState == 1) {
                        if (state == 5 && !gameOver && BallPool.getCurrentPlayer() >= gameMode) {
                            fullRedraw = true;
                        }
                        rightSoftKeyPressed = true;
                    }
                    keyCode = -7;
                    break;
                case -6:
                    if (menuState == 1) {
                        if (phase != 0 && !gameOver && timers[0] == 0) {
                            selectionChanged = true;
                        } else {
                            selectPressed = true;
                        }
                        keyCode = -6;
                    }
                    break;
                case -5:
                    heldKeys |= 0x20;
                    pressedKeys |= 0x20;
                    keyCode = FIRE;
                    break;
                case -4:
                    heldKeys |= 0x4000;
                    pressedKeys |= 0x4000;
                    keyCode = RIGHT;
                    break;
                case -3:
                    heldKeys |= 0x2000;
                    pressedKeys |= 0x2000;
                    keyCode = LEFT;
                    break;
                case -2:
                    heldKeys |= 0x1000;
                    pressedKeys |= 0x1000;
                    keyCode = DOWN;
                    break;
                case -1:
                    heldKeys |= 0x800;
                    pressedKeys |= 0x800;
                    keyCode = UP;
                    break;
                case 9:
                case KEY_POUND:
                    heldKeys |= 0x10000;
                    pressedKeys |= 0x10000;
                    break;
                case 10:
                case KEY_STAR:
                    heldKeys |= 0x20000;
                    pressedKeys |= 0x20000;
                    break;
                case 11:
                    heldKeys |= 0x40000;
                    pressedKeys |= 0x40000;
                    break;
                case 12:
                    heldKeys |= 0x80000;
                    pressedKeys |= 0x80000;
                    break;
                case KEY_NUM0:
                    heldKeys |= 0x400;
                    pressedKeys |= 0x400;
                    break;
                case KEY_NUM1:
                    heldKeys |= 0x40;
                    pressedKeys |= 0x40;
                    break;
                case KEY_NUM2:
                    heldKeys |= 2;
                    pressedKeys |= 2;
                    break;
                case KEY_NUM3:
                    heldKeys |= 0x80;
                    pressedKeys |= 0x80;
                    break;
                case KEY_NUM4:
                    heldKeys |= 8;
                    pressedKeys |= 8;
                    break;
                case KEY_NUM5:
                    heldKeys |= 0x20;
                    pressedKeys |= 0x20;
                    break;
                case KEY_NUM6:
                    heldKeys |= 0x10;
                    pressedKeys |= 0x10;
                    break;
                case KEY_NUM7:
                    heldKeys |= 0x100;
                    pressedKeys |= 0x100;
                    break;
                case KEY_NUM8:
                    heldKeys |= 4;
                    pressedKeys |= 4;
                    break;
                case KEY_NUM9:
                    heldKeys |= 0x200;
                    pressedKeys |= 0x200;
                    break;
                default:
                    break;
            }
            if (menuState == 0) {
                pendingKeyEvent = keyCode;
            }
            return;
        }
    }

    public final void keyReleased(int keyCode) {
        keyHeld = false;
        switch (keyCode) {
            case -5:
            case KEY_NUM5:
                heldKeys &= ~0x20;
                return;
            case -4:
                heldKeys &= ~0x4000;
                return;
            case -3:
                heldKeys &= ~0x2000;
                return;
            case -2:
                heldKeys &= ~0x1000;
                return;
            case -1:
                heldKeys &= ~0x800;
                return;
            case 9:
            case KEY_POUND:
                heldKeys &= ~0x10000;
                return;
            case 10:
            case KEY_STAR:
                heldKeys &= ~0x20000;
                return;
            case 11:
                heldKeys &= ~0x40000;
                return;
            case 12:
                heldKeys &= ~0x80000;
                break;
            case KEY_NUM0:
                heldKeys &= ~0x400;
                return;
            case KEY_NUM1:
                heldKeys &= ~0x40;
                return;
            case KEY_NUM2:
                heldKeys &= ~2;
                return;
            case KEY_NUM3:
                heldKeys &= ~0x80;
                return;
            case KEY_NUM4:
                heldKeys &= ~8;
                return;
            case KEY_NUM6:
                heldKeys &= ~0x10;
                return;
            case KEY_NUM7:
                heldKeys &= ~0x100;
                return;
            case KEY_NUM8:
                heldKeys &= ~4;
                return;
            case KEY_NUM9:
                heldKeys &= ~0x200;
                return;
            default:
                break;
        }
    }

  private static final void handleKeys()
  {
    timers[3] += elapsedMs;
    for (int key = 19; key >= 0; key--) {
      animFrames[key] = inputState[key];
    }
    int durStep = 5 * elapsedMs / 100;
    if (durStep < 1) {
      durStep = 1;
    }
    if (((heldKeys & 0x8) != 0) || ((heldKeys & 0x2000) != 0) || 
      ((pressedKeys & 0x8) != 0) || ((pressedKeys & 0x2000) != 0))
      inputState[16] += durStep;
    else {
      inputState[16] = 0;
    }
    if (((heldKeys & 0x10) != 0) || ((heldKeys & 0x4000) != 0) || 
      ((pressedKeys & 0x10) != 0) || ((pressedKeys & 0x4000) != 0))
      inputState[18] += durStep;
    else {
      inputState[18] = 0;
    }
    if (((heldKeys & 0x2) != 0) || ((heldKeys & 0x800) != 0) || 
      ((pressedKeys & 0x2) != 0) || ((pressedKeys & 0x800) != 0))
      inputState[17] += durStep;
    else {
      inputState[17] = 0;
    }
    if (((heldKeys & 0x4) != 0) || ((heldKeys & 0x1000) != 0) || 
      ((pressedKeys & 0x4) != 0) || ((pressedKeys & 0x1000) != 0))
      inputState[19] += durStep;
    else {
      inputState[19] = 0;
    }
    if (((heldKeys & 0x20) != 0) || ((pressedKeys & 0x20) != 0))
      inputState[0] += durStep;
    else {
      inputState[0] = 0;
    }
    if (((heldKeys & 0x40) != 0) || ((pressedKeys & 0x40) != 0))
      inputState[1] += durStep;
    else {
      inputState[1] = 0;
    }
    if (((heldKeys & 0x80) != 0) || ((pressedKeys & 0x80) != 0))
      inputState[2] += durStep;
    else {
      inputState[2] = 0;
    }
    if (((heldKeys & 0x100) != 0) || ((pressedKeys & 0x100) != 0))
      inputState[3] += durStep;
    else {
      inputState[3] = 0;
    }
    if (((heldKeys & 0x200) != 0) || ((pressedKeys & 0x200) != 0))
      inputState[4] += durStep;
    else {
      inputState[4] = 0;
    }
    if (((heldKeys & 0x10000) != 0) || ((pressedKeys & 0x10000) != 0))
      inputState[5] += durStep;
    else {
      inputState[5] = 0;
    }
    if (((heldKeys & 0x20000) != 0) || ((pressedKeys & 0x20000) != 0))
      inputState[6] += durStep;
    else {
      inputState[6] = 0;
    }
    if (((heldKeys & 0x400) != 0) || ((pressedKeys & 0x400) != 0))
      inputState[7] += durStep;
    else {
      inputState[7] = 0;
    }
    // inputCounts only holds a value on the frame a key goes down
    for (int i = 19; i >= 0; i--) {
      if ((inputState[i] != 0) && (animFrames[i] == 0))
        inputCounts[i] = inputState[i];
      else
        inputCounts[i] = 0;
      if (inputState[i] != 0) {
        if (inputState[i] > 100)
          inputState[i] = 100;
        timers[3] = 0;
      }
    }
    pressedKeys = 0;
  }

  private static final void runPhase()
  {
    int input = readMenuKey();
    boolean cpuTurn = BallPool.getCurrentPlayer() >= gameMode;

    switch (state) {
    case 0:
      if (cpuTurn)
        doShot();
      else {
        int travel = 0;
        travel += inputState[16] - inputState[18];
        travel += inputState[3] - inputState[4] >> 2;
        if (travel != 0) {
          firstShot = true;
        }
        CameraDirector.handleSwipe(travel);

        if ((CameraDirector.currentShotType() == 0) || (CameraDirector.currentShotType() == 1))
        {
          nThetaX += inputState[19] - inputState[17];

          if (nThetaX > 2800) {
            nThetaX = 2800;
          }
          if (nThetaX < 2400) {
            nThetaX = 2400;
          }
        }
        else if (CameraDirector.currentShotType() == 5)
        {
          CameraDirector.savedY += (float)(inputState[19] - inputState[17] << 1);

          if (CameraDirector.savedY > 80.0F) {
            CameraDirector.savedY = 80.0F;
          }
          else if (CameraDirector.savedY < -80.0F) {
            CameraDirector.savedY = -80.0F;
          }

        }

        if (input == 1)
        {
          if (GameFlags.powerAssist)
            changeState(7);
          else {
            changeState(3);
          }

        }
        else if (input == 2) {
          changeState(1);
        }
        else if (input == 4) {
          if (currentLevel == 122) {
            toReleasePhase(-1);
            if (CameraDirector.currentShotType() == 0)
              CameraDirector.startShot(0, 500);
          }
          else
          {
            toReleasePhase(nextSelectableShip());
          }
          if (CameraDirector.currentShotType() == 0) {
            CameraDirector.startShot(0, 500);
          }
          firstShot = true;
        }

        if ((input == -1) && (hudMode != 2) && 
          (TextPager.topLabel == 9))
          changeState(6);
      }
      break;
    case 7:
      float lastStrength = strength;

      if (inputState[19] != 0) {
        strength -= inputState[19] / 128.0F;
      }
      if (inputState[17] != 0) {
        strength += inputState[17] / 128.0F;
      }
      if (lastStrength != strength) {
        firstShot = true;

        if (strength > 15.0F) {
          strength = 15.0F;
        }
        if (strength < 0.0F) {
          strength = 0.0F;
        }

      }

      powerLevel = strength;

      barWidth = (int)(icons[5].getHeight() * powerLevel / 15.0F);
      barHeight = barWidth;

      if ((input == 1) && (powerLevel > 0.0F)) {
        strength = powerLevel;
        changeState(3);
      }
      if (input < 0) {
        changeState(0);
      }
      break;
    case 8:
      switch (activeCheat) {
      case 1:
        if ((heldKeys & 0x2) != 0) {
          if (difficulty == 2)
          {
            if (BallPool.getCurrentStage() < 6) {
              BallPool.getCurrent().addFlags(2097152);
              BallPool.getCurrent().markDone();
            }
            else {
              if (HighScores.getStageTier(BallPool.getCurrentStage()) != 2)
                cannon.setValue(FormationTable.stageMedalScores[BallPool.getCurrentStage()][(HighScores.getStageTier(BallPool.getCurrentStage()) + 1)]);
              else {
                cannon.setValue(FormationTable.stageMedalScores[BallPool.getCurrentStage()][HighScores.getStageTier(BallPool.getCurrentStage())]);
              }
              bonusBall.setValue(0);
              BallPool.getCurrent().markDone();
            }

          }
          else if (difficulty == 3) {
            if (HighScores.getSurvivalTier() != 2)
              cannon.setValue(FormationTable.survivalMedalScores[(HighScores.getSurvivalTier() + 1)]);
            else {
              cannon.setValue(FormationTable.survivalMedalScores[HighScores.getSurvivalTier()]);
            }
            bonusBall.setValue(0);
            BallPool.getCurrent().markDone();

          }
          else
          {
            if (BallPool.getLagEvent() != null)
              BallPool.setLagWinner(0);
            else {
              BallPool.init();
              BallPool.setFrameWinner(0);
            }
          }

          changeState(pendingKey);
          activeCheat = -1;
        }
        if ((heldKeys & 0x4) != 0) {
          if ((difficulty == 2) || (difficulty == 3)) {
            bonusBall.setValue(0);
            BallPool.getCurrent().markDone();

          }
          else if (BallPool.getLagEvent() != null)
            BallPool.setLagWinner(1);
          else {
            BallPool.init();
            BallPool.setFrameWinner(1);
          }

          changeState(pendingKey);
          activeCheat = -1; return;
        }break;
      case 2:
        if (input == 1) {
          currentBall += 1;

          if (currentBall >= ballCount)
            currentBall = 0;
        }
        if (input == -1) {
          currentBall -= 1;

          if (currentBall < 0)
            currentBall = (ballCount - 1);
        }
        if ((heldKeys & 0x8) != 0) {
          nudgeBall(currentBall, 1);
        }
        if ((heldKeys & 0x2) != 0) {
          nudgeBall(currentBall, 2);
        }
        if ((heldKeys & 0x10) != 0) {
          nudgeBall(currentBall, 3);
        }
        if ((heldKeys & 0x4) != 0)
          nudgeBall(currentBall, 4);
        break;
      case 13:
        if (inputCounts[16] != 0) {
          debugFlags -= 1;
        }
        if (inputCounts[18] != 0) {
          debugFlags += 1;
        }

        if (inputState[4] != 0) {
          if (SoundPlayer.volumeLevel > 0)
            SoundPlayer.volumeLevel -= 1;
        }
        if (inputState[2] != 0) {
          if (SoundPlayer.volumeLevel < 100) {
            SoundPlayer.volumeLevel += 1;
          }
        }
        if (debugFlags < 1) {
          debugFlags = 23;
        }
        if (debugFlags > 23) {
          debugFlags = 1;
        }break;
      case 5:
        boolean dirty = false;

        if (inputCounts[0] != 0) {
          modIndex += 1;

          if (modIndex >= 9) {
            modIndex = 0;
          }
        }

        if ((heldKeys & 0x2) != 0) {
          angles[modIndex] += 16.0F;
          dirty = true;
        }

        if ((heldKeys & 0x4) != 0) {
          angles[modIndex] -= 16.0F;
          dirty = true;
        }

        if (dirty) {
          initLayoutPoints();
        }

        if ((heldKeys & 0x40) != 0) {
          CameraDirector.trackingDistance += 4.0F;
        }
        if ((heldKeys & 0x80) != 0) {
          CameraDirector.trackingDistance -= 4.0F;
        }
        // falls through into the ball editor
      case 14:
        if (inputCounts[0] != 0) {
          currentBall += 1;

          if (currentBall >= ballCount)
            currentBall = 0;
        }
        if ((heldKeys & 0x8) != 0) {
          balls[currentBall].offsetX -= 2.0F;
        }
        if ((heldKeys & 0x2) != 0) {
          balls[currentBall].offsetY += 2.0F;
        }
        if ((heldKeys & 0x10) != 0) {
          balls[currentBall].offsetX += 2.0F;
        }
        if ((heldKeys & 0x4) != 0) {
          balls[currentBall].offsetY -= 2.0F;
        }

        if ((heldKeys & 0x40) != 0) {
          CameraDirector.trackingDistance += 4.0F;
        }
        if ((heldKeys & 0x80) != 0) {
          CameraDirector.trackingDistance -= 4.0F;
        }
        break;
      case 3:
        if ((heldKeys & 0x2) != 0) {
          cushions[0].adjust(5);
        }
        if ((heldKeys & 0x4) != 0)
          cushions[0].adjust(-5);
        break;
      }
      break;
    case 1:
      int sign;
      // the offset is kept inside a circle of radius 768
      if (inputState[16] != 0) {
        offsetX -= (inputState[16] << 3);

        if (offsetX < -768) {
          offsetX = -768;
        }

        if (Math.sqrt(offsetX * offsetX + offsetY * offsetY) > 768.0D)
        {
          sign = offsetY < 0 ? -1 : 1;
          offsetY = (sign * (int)Math.sqrt(589824 - offsetX * offsetX));
        }
      }

      if (inputState[18] != 0) {
        offsetX += (inputState[18] << 3);

        if (offsetX > 768) {
          offsetX = 768;
        }

        if (Math.sqrt(offsetX * offsetX + offsetY * offsetY) > 768.0D)
        {
          sign = offsetY < 0 ? -1 : 1;
          offsetY = (sign * (int)Math.sqrt(589824 - offsetX * offsetX));
        }
      }

      if (inputState[19] != 0) {
        offsetY -= (inputState[19] << 3);

        if (offsetY < -768) {
          offsetY = -768;
        }

        if (Math.sqrt(offsetX * offsetX + offsetY * offsetY) > 768.0D)
        {
          sign = offsetX < 0 ? -1 : 1;
          offsetX = (sign * (int)Math.sqrt(589824 - offsetY * offsetY));
        }
      }

      if (inputState[17] != 0) {
        offsetY += (inputState[17] << 3);

        if (offsetY > 768) {
          offsetY = 768;
        }

        if (Math.sqrt(offsetX * offsetX + offsetY * offsetY) > 768.0D)
        {
          sign = offsetX < 0 ? -1 : 1;
          offsetX = (sign * (int)Math.sqrt(589824 - offsetY * offsetY));
        }

      }

      if (inputCounts[7] != 0) {
        if (angleStep == 0)
          angleStep = 6;
        else
          angleStep = 0;
      }
      if (input == 1) {
        if (GameFlags.powerAssist) {
          changeState(7);
        }
        else {
          changeState(3);
        }
      }
      if ((input != -1) && (input != 2)) break;
      offsetY = (offsetX = 0);
      changeState(0);

      break;
    case 9:
      if ((input == -1) || (input == 1)) {
        changeState(0);
        break;
      }
      int maxBall = 15;
      int skipId = 8;
      if (currentLevel == 122) {
        skipId = 9;
        maxBall = 8;
      }
      if (inputCounts[17] != 0) {
        currentBall -= 1;

        if (currentBall < 1)
          currentBall = maxBall;
        while (((balls[currentBall].flags & 0xE) != 0) || 
          (currentBall == skipId)) {
          currentBall -= 1;

          if (currentBall < 1)
            currentBall = maxBall;
        }
      }
      else if (inputCounts[19] != 0) {
        currentBall += 1;

        if (currentBall > maxBall)
          currentBall = 1;
        while (((balls[currentBall].flags & 0xE) != 0) || 
          (currentBall == skipId)) {
          currentBall += 1;

          if (currentBall > maxBall)
            currentBall = 1;
        }
      }
      if (inputState[4] != 0) {
        changeState(0);
      }
      else {
        toReleasePhase(currentBall);
        if (CameraDirector.currentShotType() == 0) {
          CameraDirector.startShot(0, 500);
        }
      }
      break;
    case 6:
      if (cpuTurn) {
        changeState(0); break;
      }
      Vec2 pos = balls[0].position;
      float dx = (inputState[16] - inputState[18]) * 0.1F;
      float dy = (inputState[17] - inputState[19]) * 0.1F;
      boolean moved = false;

      if (dx != 0.0F)
        moved = true;
      if (dy != 0.0F) {
        moved = true;
      }
      if (moved) {
        balls[0].setPosition(pos.x + dx, pos.y + dy, pos.z);
        clampPlayerPosition();
      }

      if ((input == 1) && 
        (isPositionFree(0)))
        changeState(0);
      break;
    case 3:
      if ((input == 1) && (powerLevel > 0.0F)) {
        doShot(); break;
      }
      // the power swings back and forth between 0 and 2000 ms
      if (chargeDirection > 0) {
        chargeMillis += elapsedMs;
      }
      else {
        chargeMillis -= elapsedMs;
      }
      if (chargeMillis < 0) {
        chargeMillis = 0;
        chargeDirection = 1;
      }
      else if (chargeMillis > 2000) {
        chargeMillis = 2000;
        chargeDirection = -1;
      }

      powerLevel = (chargeMillis * 15.0F / 2000.0F);
      barWidth = (int)(icons[5].getHeight() * powerLevel / 15.0F);

      if (input == -1)
        if (GameFlags.powerAssist)
          changeState(7);
        else
          changeState(0);
      break;
    case 5:
      fireRequested = false;

      if (input != 1) break;
      fireRequested = true;
      break;
    }
  }

  private static final void updateFrame()
  {
    handleKeys();

    updateAnimations();

    if (phase == 0) {
      updateInput();
      return;
    }

    boolean messageOpen = (dialogState != 0) && (levelCodes[0] != 28);

    if (messageOpen) {
      updatePopup();

      return;
    }

    dispatchInput();

    runPhase();

    if (GameFlags.powerAssist) {
      updateAimGuide();
    }
  }

  private static final void dispatchInput()
  {
    PoolEvent event = BallPool.getActiveEvent();

    if (event.hasPending(32768))
    {
      return;
    }

    switch (event.flags & 0xF8000000) {
    case 0x80000000:
      dispatchMode(event);

      break;
    case 1073741824:
      handleBallSetup(event);

      break;
    case 536870912:
      handleShotSetup(event);

      break;
    case 268435456:
      handleMatchState(event);

      break;
    case 134217728:
      handleTurnSwitch(event);
    }
  }

  private static final void dispatchMode(PoolEvent ev)
  {
    switch (BallPool.getPlayMode()) {
    case 1:
      handleRespawn(ev);

      break;
    case 0:
      handleSpawn(ev);

      break;
    case 3:
      handleRelease(ev);

      break;
    case 2:
      handleShop(ev);
    }
  }

  private static final void handleSpawn(PoolEvent ev)
  {
    if (!ev.isSeen()) {
      if (!ev.hasPendingAlt(32)) {
        ev.addPendingAlt(32);

        resetView();
      }

      CueController.onGameStart(ev);

      if (!ev.hasPending(8192)) {
        BallPool.getCurrent().setNext(
          BallPool.newMatchEvent(accuracy
          [0], accuracy[1], spawnFlags));
        ev.markSeen();
      }
    }
    else if (!ev.isDone())
    {
      if ((!ev.hasPending(2048)) && (!ev.hasPendingAlt(8)))
      {
        ev.addPendingAlt(8);

        showScreen(28, true, ev, 8192);
      }if (!ev.hasPending(8192))
      {
        BytePair pair = TileGrid.getSlot(TileGrid.getCurrentLevel(), 0);
        accuracy[0] = pair.playerIds[0];
        accuracy[1] = pair.playerIds[1];
        BallPool.getCurrent().setNext(
          BallPool.newMatchEvent(accuracy
          [0], accuracy[1], spawnFlags));
        ev.resetPending();
      }
    }

    if (ev.isDone()) {
      if ((!ev.hasPending(4096)) && (!ev.hasPendingAlt(16)))
      {
        ev.addPendingAlt(16);
        if ((ev.flags & 0x200000) != 0) {
          showPrompt(TextPager.formatString(207, new int[] { currentLevel }), 1, 0, -1, true, 8192, ev, false);
        }

        else
        {
          showPrompt(TextPager.formatString(242, new int[] { currentLevel }), 1, 0, -1, true, 8192, ev, false);
        }

      }

      if (!ev.hasPending(8192))
      {
        PlayerStats.reset();
        TileGrid.shuffleSlots();
        advanceTo(19);
      }
    }
  }

  private static final void handleRespawn(PoolEvent ev) {
    if (!ev.isSeen()) {
      if (!ev.hasPendingAlt(32)) {
        ev.addPendingAlt(32);

        resetView();
      }

      CueController.onGameStart(ev);

      if (!ev.hasPending(8192)) {
        BallPool.getCurrent().setNext(
          BallPool.newMatchEvent(accuracy
          [0], accuracy[1], 1));
        ev.markSeen();
      }
    }

    if (ev.isDone())
      if (!ev.hasPending(8192))
      {
        advanceTo(5);
    }
  }

  private static final void handleShop(PoolEvent ev) {
    if (!ev.isSeen()) {
      CueController.onGameStart(ev);

      if (!ev.hasPendingAlt(32)) {
        ev.addPendingAlt(32);

        comboCount = 0;
        loadChallenge(ev);
      }

      if (!ev.hasPending(8192))
      {
        // the bonus counts down one unit per 1000 accumulated ticks
        if (buyingActive) {
          if (elapsedMs > 100) {
            timers[10] = ((int)(timers[10] + 100.0F * CueController.s_timeScale));
          }
          else
          {
            timers[10] += elapsedMs * CueController.s_timeScale;
          }

          if (timers[10] > 1000) {
            timers[10] -= 1000;

            bonusBall.adjust(-1);
          }

          if (bonusBall.targetValue <= 0) {
            buyingActive = false;
          }
        }

        if ((!buyingActive) || (fullRedraw)) {
          fullRedraw = false;

          ev.setNext(BallPool.newTurnEvent(0));
          ev.markSeen();

          cannon.reset();

          if (FormationTable.durations[BallPool.getCurrentStage()] != -1) {
            buyingActive = true;
            bonusBall.setValue(FormationTable.durations[BallPool.getCurrentStage()]);
            bonusBall.setFlashMode(2, 10);
          }
          else {
            buyingActive = false;
          }
        }
      }

    }

    if (ev.isDone()) {
      if (BallPool.getCurrentStage() < 6) {
        if (!ev.hasPendingAlt(32)) {
          ev.addPendingAlt(32);

          if ((ev.flags & 0x200000) != 0) {
            showPrompt(TextPager.getString(245), 0, 0, -1, true, 8192, ev, false);

            if (HighScores.getStageTier(BallPool.getCurrentStage() + 1) == -2) {
              HighScores.forceStageScore(BallPool.getCurrentStage() + 1, 0);

              showPrompt(TextPager.getString(243), 0, 0, -1, true, 8192, ev, false);
            }

          }
          else
          {
            showPrompt(TextPager.getString(194), 0, 0, -1, true, 8192, ev, false);
          }
        }

      }
      else
      {
        int oldTier;
        if (!ev.hasPendingAlt(16)) {
          ev.addPendingAlt(16);

          cannon.adjust(bonusBall.targetValue * 10);
          bonusBall.adjust(-bonusBall.targetValue);
        }

        if (!ev.hasPendingAlt(32)) {
          ev.addPendingAlt(32);

          oldTier = HighScores.getStageTier(BallPool.getCurrentStage());
          HighScores.submitStage(BallPool.getCurrentStage(), cannon.targetValue);
          if ((HighScores.getStageTier(BallPool.getCurrentStage()) > -1) && (HighScores.getStageTier(BallPool.getCurrentStage()) > oldTier))
          {
            showPrompt(
              TextPager.formatString(
              247, 
              new int[] { HighScores.getStageTier(BallPool.getCurrentStage()) + 125 }), 
              0, 0, -1, true, 10240, ev, false);

            if ((BallPool.getCurrentStage() < 12) && 
              (HighScores.getStageTier(BallPool.getCurrentStage() + 1) == -2)) {
              HighScores.forceStageScore(BallPool.getCurrentStage() + 1, 0);
            }
          }

        }

        if (WCP20083D.serviceTextId != 0) {
          if (!ev.hasPending(2048)) {
            if (!ev.hasPendingAlt(8)) {
              ev.addPendingAlt(8);

              if (HighScores.hasPendingScore()) {
                if (WCP20083D.serviceTextId == 354) {
                  showScreen(25, true, 
                    ev, 8192);
                }
                else if (WCP20083D.serviceTextId != 0) {
                  WCP20083D.notifyMessage(1);
                }
              }
            }
          }
        }

      }

      if (!ev.hasPending(8192)) {
        if ((BallPool.getCurrentStage() < 6) && (
          (ev.flags & 0x200000) == 0)) {
          BallPool.setCurrent(BallPool.newStageEvent(BallPool.getCurrentStage()));
          return;
        }

        advanceTo(8);
      }
    }
  }

  private static final void handleRelease(PoolEvent ev) {
    if (!ev.isSeen()) {
      if (!ev.hasPendingAlt(32)) {
        ev.addPendingAlt(32);

        comboCount = 0;

        buyingActive = true;
        currentLevel = 122;

        bonusBall.setValue(60);
        bonusBall.setFlashMode(2, 10);
        cannon.reset();

        resetTallies();
        setupSingleBall();
      }

      if (!ev.hasPending(8192)) {
        BallPool.getCurrent().setNext(BallPool.newFrameEvent(0));

        ev.markSeen();
      }
    }

    if (ev.isDone()) {
      if (!ev.hasPendingAlt(32)) {
        ev.addPendingAlt(32);

        int[] tierArg = new int[1];
        tierArg[0] = HighScores.getSurvivalTier();
        HighScores.submitSurvival(cannon.targetValue);
        if (HighScores.getSurvivalTier() > tierArg[0]) {
          tierArg[0] = (HighScores.getSurvivalTier() + 125);

          showPrompt(TextPager.formatString(247, tierArg), 0, 0, -1, true, 10240, ev, false);
        }

      }

      if ((!ev.hasPending(2048)) && (!ev.hasPendingAlt(8)))
      {
        ev.addPendingAlt(8);

        if ((HighScores.hasPendingScore()) && 
          (WCP20083D.serviceTextId == 354)) {
          showScreen(25, true, ev, 8192);
        }
        else if ((HighScores.hasPendingScore()) && 
          (WCP20083D.serviceTextId != 0)) {
          showStage(1);
        }
      }
      if (!ev.hasPending(8192))
      {
        advanceTo(8);
      }
    }
  }

    private static final void handleBallSetup(PoolEvent ev) {
        if (ev.hasPending(32768)) {
            return;
        }
        if (!ev.isSeen()) {
            CueController.onMatchStart(ev);
            if (!ev.hasPendingAlt(8)) {
                resetTallies();
                showScreen(24, true, ev, 8192);
                ev.addPendingAlt(8);
            }
            if (!ev.hasPending(8192)) {
                setupSingleBall();
                ev.setNext(BallPool.newLagEvent());
                ev.markSeen();
            }
        } else if (!ev.isDone()) {
            BallPool.getMatchEvent().setNext(BallPool.newFrameEvent(BallPool.getFrameBreaker() ^ 1));
        }

        if (ev.isDone()) {
            if (!ev.hasPendingAlt(16)) {
                ev.addPendingAlt(16);
                int winner = BallPool.getMatchWinner();
                queueCodedMessage(22, winner, -1, true, winner, 8192, ev, false);
            }
            if (!ev.hasPending(8192)) {
                if (BallPool.getPlayMode() == 1
                        || BallPool.getPlayMode() == 0 && (BallPool.getMatchWinner() == 1 || (BallPool.getCurrent().flags & 0x200000) != 0)) {
                    BallPool.getCurrent().markDone();
                }
                ev.markFinal();
            }
        }
    }

    private static final void handleShotSetup(PoolEvent ev) {
        if (ev.hasPending(32768)) {
            return;
        }
        if (!ev.isSeen()) {
            if (!ev.hasPendingAlt(32)) {
                resetShot();
                ev.addPendingAlt(32);
            }
            CueController.onFrameStart(ev);

            if (!ev.hasPending(8192)) {
                ev.setNext(BallPool.newTurnEvent(BallPool.getFrameBreaker()));
                BallPool.getTurnEvent().addFlags(262144);
                ev.markSeen();
            }
        }

        if (ev.isDone()) {
            if (!ev.hasPendingAlt(32)) {
                ev.addPendingAlt(32);

                for (int i = 0; i < ballCount; i++) {
                    balls[i].flags |= 0xe;
                    balls[i].setVelocity(0.0F, 0.0F, 13.28125F);
                }

                if (BallPool.getPlayMode() == 3) {
                    PoolEvent frame = BallPool.newFrameEvent(0);
                    BallPool.getCurrent().setNext(frame);
                    int nextType;
                    if ((nextType = BallPool.getCurrent().getParam(2) + 1) > 124) {
                        nextType = 122;
                    }
                    bonusBall.adjust(20);
                    BallPool.getCurrent().setParam(2, nextType);
                } else {
                    int winner = BallPool.getFrameWinner();
                    tallyPocket();
                    if (BallPool.getMatchWinner() == -1) {
                        getLabel(accuracy[0]);
                        getLabel(accuracy[1]);
                        String[] names = {getLabel(accuracy[winner])};
                        showPrompt(
                                new StringBuffer().append(TextPager.formatStringArray(241, names)).
                                append("\n").append(getLabel(accuracy[0])).
                                append(": ").append(ballTallies[0]).
                                append("\n").append(getLabel(accuracy[1])).
                                append(": ").append(ballTallies[1]).
                                toString(), 0, 0, -1, true, 8192, ev, false);
                    }
                }
            }

            if (!ev.hasPending(8192)) {
                if (BallPool.getMatchWinner() != -1) {
                    BallPool.getMatchEvent().markDone();
                }
                ev.markFinal();
            }
        }
    }

    private static final void handleMatchState(PoolEvent ev) {
        if ((ev.flags & 0x100000) != 0) {
            if (!ev.isSeen()) {
                CueController.onAimPhase(ev);
                if (!ev.hasPendingAlt(8)) {
                    ev.addPendingAlt(8);
                    if (ev.getParam(2) != 0 && BallPool.getCurrentPlayer() < gameMode) {
                        if ((ev.getParam(2) & 0x40000) != 0) {
                            if (BallPool.getGameType() == 124) {
                                showScreen(34, true, ev, 24576);
                            } else if ((ev.getParam(2) & 0x10000) != 0) {
                                showScreen(38, true, ev, 24576);
                            } else {
                                showScreen(35, true, ev, 24576);
                            }
                        } else if (BallPool.getGameType() == 124) {
                            showScreen(33, true, ev, 24576);
                        }
                    }
                    ev.setParam(2, 0);
                }
                if (!ev.hasPending(16384) && !ev.hasPendingAlt(32)) {
                    ev.addPendingAlt(32);
                    if ((BallPool.isPlayerChange() || BallPool.isBreakShot()) && BallPool.getPlayMode() != 3) {
                        queueCodedMessage(7, BallPool.getCurrentPlayer(), 3000, true, -1, 8192, ev, false);
                        ev.clearFlags(524288);
                        fullRedraw = false;
                    }

                    if ((ev.flags & 0x200) != 0) {
                        ev.clearFlags(512);
                        postTimedEvent(activeMask & 0x60000000);
                    }
                }
                if (!ev.hasPending(8192)) {
                    if (BallPool.isCueBallPotted()) {
                        respawnShip(0);
                    }
                    advanceTurn();
                    showHint(-1);
                    ev.clearFlags(255583);
                    ev.markSeen();
                    if (BallPool.getCurrentPlayer() < gameMode) {
                        CueController.s_showAimGuide = true;
                    }
                }
            }
            if (!ev.isDone()) {
                if (buyingActive) {
                    if (bonusBall.targetValue <= 0) {
                        bonusBall.setValue(0);
                        BallPool.getCurrent().markDone();
                    } else {
                        if (elapsedMs > 100) {
                            timers[10] += 100.0F * CueController.s_timeScale;
                        } else {
                            timers[10] += elapsedMs * CueController.s_timeScale;
                        }
                        // one unit off the bonus display per elapsed second
                        if (timers[10] > 1000) {
                            timers[10] -= 1000;
                            bonusBall.adjust(-1);
                        }
                    }
                }
                if (state != 6) {
                    CueController.s_showAimGuide = true;
                    updateGhostAndSelection();
                }
            }
            if (ev.isDone()) {
                BallPool.startShotPhase();
            }
        }
        if ((ev.flags & 0x200000) != 0) {
            if (!ev.isSeen()) {
                if (!ev.hasPendingAlt(32)) {
                    runPhysics(ev);
                }
                CueController.onShotPhase(ev);
                if (!ev.hasPending(8192)) {
                    ev.markSeen();
                    changeState(5);
                }
            } else if (!ev.isDone()) {
                if (!ev.hasPending(16384) && (!confirmed || fireRequested)) {
                    CueController.stepSimulation();
                    flushExpiredActions(CueController.s_elapsed);
                }

                if (!ev.hasPending(8192) && !ev.hasPending(256)) {
                    // restore ball state from the saved copies
                    for (int i = ballCount - 1; i >= 0; i--) {
                        balls[i].flags = balls2[i].flags;
                        balls[i].position.x = balls2[i].position.x;
                        balls[i].position.y = balls2[i].position.y;
                        balls[i].position.z = balls2[i].position.z;
                    }
                    ev.markDone();
                    resolveShot(ev);
                }
            }
            if (ev.isDone()) {
                CueController.stopSlowMotion();

                if (!ev.hasPending(8192)) {
                    if ((BallPool.getPlayMode() == 2 || BallPool.getPlayMode() == 3) && BallPool.isFoul()) {
                        BallPool.getCurrent().markDone();
                        bonusBall.setValue(0);
                    }
                    BallPool.startPlayerTurn(BallPool.getCurrentPlayer());
                }
            }
        }
    }

    private static final void handleTurnSwitch(PoolEvent ev) {
        if (!ev.isSeen()) {
            if (!ev.hasPendingAlt(32)) {
                ev.addPendingAlt(32);
                setupSingleBall();
                showPrompt(TextPager.getString(238), 23, BallPool.getCurrentPlayer(), -1, true, 8192, ev, false);
                queueHint(10, ev, 8192, false);
            }
            if (!ev.hasPending(8192)) {
                BallPool.startPlayerTurn(0);
                setupSingleBall();
                ev.markSeen();
            }
        }

        if (ev.isDone()) {
            if (!ev.hasPendingAlt(32)) {
                ev.addPendingAlt(32);
                showPrompt(
                        TextPager.formatStringArray(237, new String[]{getLabel(accuracy[BallPool.getLagWinner()])}),
                        23, BallPool.getCurrentPlayer(), -1, true, -1, null, false);
            }
            if (!ev.hasPending(8192)) {
                BallPool.getMatchEvent().setNext(BallPool.newFrameEvent(BallPool.getLagWinner()));
                ballsMoving = false;
            }
        }
    }

    private static void queueCodedMessage(int code, int arg, int timeout, boolean boxed, int textArg, int pendingMask,
            PoolEvent event, boolean unshift) {
        showPrompt(messageText(code, textArg), code, arg, timeout, boxed, pendingMask, event, unshift);
    }

    /** Adds a message to the queue; with unshift set it goes in front of the queued ones. */
    public static final void showPrompt(String text, int code, int arg, int timeout,
            boolean boxed, int pendingMask, PoolEvent event, boolean unshift) {
        if (dialogState >= 5) {
            return;
        }

        int n = dialogState;
        if (dialogState > 0 && unshift) {
            for (int i = dialogState; i > 0; i--) {
                if (i != 5) {
                    messageTexts[i] = messageTexts[i - 1];
                    levelCodes[i] = levelCodes[i - 1];
                    messageArgs[i] = messageArgs[i - 1];
                    messageActions[i] = messageActions[i - 1];
                    messageParams[i] = messageParams[i - 1];
                    bonusCounts[i] = bonusCounts[i - 1];
                    messageShown[i] = messageShown[i - 1];
                    messageLocked[i] = messageLocked[i - 1];
                }
            }
            n = 0;
        }
        messageTexts[n] = text;
        levelCodes[n] = code;
        messageArgs[n] = arg;
        messageShown[n] = boxed;
        bonusCounts[n] = timeout;
        messageActions[n] = event;
        messageParams[n] = pendingMask;
        if (n == 0) {
            popupWaiting = true;
            timers[5] = 0;
            showFirstMessage();
        }
        dialogState++;
        gameOver = true;
        helpShown = false;
        if ((code == 27 || code == 26 || code == 4) && canPlace(24, -1)) {
            clearScene();
        }
        refreshMenu();
    }

    /** Resolves a message code to its display text. */
    private static final String messageText(int code, int arg) {
        int[] nums = new int[2];
        String[] names = new String[1];
        switch (code) {
            case 3:
                return "";
            case 4:
                return message;
            case 6:
                names[0] = getLabel(accuracy[arg]);
                return TextPager.formatStringArray(241, names);
            case 7:
                names[0] = getLabel(accuracy[BallPool.getCurrentPlayer()]);
                if (BallPool.isBreakShot()) {
                    nums[0] = ballTallies[0] + ballTallies[1] + 1;
                    nums[1] = spawnFlags;
                    return new StringBuffer().append(TextPager.formatString(133, nums))
                            .append("\n").append(TextPager.formatStringArray(193, names)).toString();
                }
                return TextPager.formatStringArray(192, names);
            case 9:
                return TextPager.getString(195 + arg);
            case 11:
                return TextPager.getString(163);
            case 12:
                return TextPager.getString(282 + arg);
            case 14:
                nums[0] = arg;
                return TextPager.formatString(213, nums);
            case 15:
                nums[0] = 290 + arg;
                return TextPager.formatString(289, nums);
            case 18:
                return TextPager.getString(arg);
            case 20:
                return TextPager.getString(206);
            case 22:
                names[0] = getLabel(accuracy[arg]);
                return TextPager.formatStringArray(240, names);
            case 24:
                switch (WCP20083D.requestType) {
                    case 2:
                    case 3:
                        return TextPager.getString(368);
                    default:
                        return TextPager.getString(49);
                }
            default:
                return new StringBuffer().append(TextPager.getString(0)).append(": ").append(code).append("").toString();
        }
    }

    /** Drops all queued messages but the shown one, then dismisses that. */
    private static void clearTimers() {
        if (dialogState > 0) {
            dialogState = 1;
            removeFirstMessage();
        }
    }

    /** Acknowledges the shown message and releases its event. */
    public static final void clearScene() {
        gameOver = false;
        timers[5] = 0;
        int code = levelCodes[0];
        clearInputFlags();
        if (code == 24) {
            WCP20083D.stopProgress();
            WCP20083D.closeRequest();
        }
        if (messageActions[0] != null) {
            messageActions[0].clearPending(messageParams[0]);
        }
        removeFirstMessage();
        refreshMenu();
    }

    /** Is a message with this code queued at the index (anywhere when -1)? */
    private static final boolean canPlace(int code, int index) {
        switch (index) {
            case -1:
                for (int i = 0; i < dialogState; i++) {
                    if (levelCodes[i] == code) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        if (index >= 0 && index < dialogState && levelCodes[index] == code) {
            return true;
        }
        return false;
    }

    /** Shifts the queue up by one after the shown message was dismissed. */
    private static final void removeFirstMessage() {
        if (dialogState > 1) {
            for (int i = 0; i < dialogState - 1; i++) {
                messageTexts[i] = messageTexts[i + 1];
                levelCodes[i] = levelCodes[i + 1];
                messageArgs[i] = messageArgs[i + 1];
                messageActions[i] = messageActions[i + 1];
                messageParams[i] = messageParams[i + 1];
                bonusCounts[i] = bonusCounts[i + 1];
                messageShown[i] = messageShown[i + 1];
                messageLocked[i] = messageLocked[i + 1];
            }
            gameOver = true;
            showFirstMessage();
        } else {
            if (needsRedraw) {
                needsRedraw = false;
            }
            gameOver = false;
        }
        helpShown = false;
        dialogState--;
        if (dialogState < 0) {
            dialogState = 0;
        }
    }

    private static final void showFirstMessage() {
        int maxRows = screenHeight / TextPager.lineHeight - 3 > 7 ? 7 : screenHeight / TextPager.lineHeight - 3;
        if (levelCodes[0] == 9) {
            // leave room for the player's face on the left
            textHeight = TextPager.setText(messageTexts[0], TextPager.wrapWidth - GameScreen2.frameRate - 20, maxRows);
        } else {
            textHeight = TextPager.setText(messageTexts[0], TextPager.wrapWidth, maxRows);
        }
        if (textHeight > maxRows) {
            textHeight = maxRows;
        }
        if (messageActions[0] != null) {
            messageActions[0].addPending(messageParams[0]);
        }
        popupWaiting = true;
    }

    public static final void drawArrow(Graphics g, int x, int y, int dir, int size, int color) {
        g.setColor(color);
        int dx = 1, dy = 1;
        g.setClip(0, 0, clipRight, screenHeight);
        switch (dir) {
            case 1:
                dy = -1;
                break;
            case 2:
                dx = -1;
                break;
            case 3:
            case 4:
                dx = -1;
                dy = -1;
                break;
            default:
                break;
        }
        boolean transpose = (dir == 1 || dir == 3);
        if (!transpose) {
            y += cueOffset * dy;
        } else {
            x += cueOffset * dx;
        }
        for (int i = 0; i < size; i++) {
            if (!transpose) {
                g.drawLine(x + i * dx, y + i * dy, x - i * dx, y + i * dy);
            } else {
                g.drawLine(x + i * dx, y + i * dy, x + i * dx, y - i * dy);
            }
        }
        TextPager.restoreClip(g);
    }

    public static final int getArrowHeight() {
        return arrowImage + 3;
    }

    /** Draws the message box for the shown message. */
    private static final void drawMessageBox(Graphics gr) {
        if (gameOver && phase != 0) {
            TextPager.pushClip(gr, 0, 0, clipRight, screenHeight);
            barInset = sizes[6];
            boxY = centerY - (textHeight * icons[7].getHeight() >> 1);

            if (messageShown[0]) {
                gr.drawImage(icons[6], centerX, boxY, Graphics.BOTTOM | Graphics.HCENTER);
            }
            int extra = 0;
            if (levelCodes[0] == 9) {
                extra = GameScreen2.frameRate / icons[7].getHeight() - textHeight;
                extra += 2;
                if (extra < 0) {
                    extra = 0;
                }
            }
            int i;
            for (i = 0; i < textHeight + extra; i++) {
                if (messageShown[0]) {
                    gr.drawImage(icons[7], centerX, boxY + i * icons[7].getHeight(), Graphics.TOP | Graphics.HCENTER);
                    if (menuState == 0) {
                        gr.drawImage(icons[7], centerX, boxY + i * icons[7].getHeight(), Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }

            if (messageShown[0]) {
                gr.drawImage(icons[8], centerX, boxY + i * icons[7].getHeight(), Graphics.TOP | Graphics.HCENTER);
            }

            if (levelCodes[0] == 9) {
                gr.drawImage(scoreIcons[0], 5, boxY + 10, Graphics.TOP | Graphics.LEFT);
            }

            icons[7].getHeight();
            if (levelCodes[0] == 9) {
                TextPager.paintLines(gr, 5 + GameScreen2.frameRate + 5, boxY, 4);
            } else {
                TextPager.paintMenu(gr, boxY);
            }
            TextPager.popClip(gr);
        }
    }

	private final static void drawScene( Graphics g )
	{
		System.currentTimeMillis();
		ScreenPoint p = new ScreenPoint();

		if ( phase == 0 )
		{
			int y = rowHeight;
			int height = timers[8] * ( centerY - rowHeight ) / 500;
			if ( menuHasCursor )
			{
				g.drawImage( icons[6], centerX, centerY - height, Graphics.BOTTOM | Graphics.HCENTER );
				g.drawImage( icons[8], centerX, centerY + height, Graphics.TOP | Graphics.HCENTER );
			}
			TextPager.pushClip( g, 0, centerY - height, clipRight, height << 1 );
			int s = sizes[7];
			for ( int i = 0; i < menuHeight; i++ )
			{
				if ( menuHasCursor )
					g.drawImage( icons[7], centerX, y, Graphics.TOP | Graphics.HCENTER );
				y += s;
			}
			int end = y;
			if ( menuTitle != -1 )
				TextPager.drawStringClipped( g, menuTitle, centerX, rowHeight, Graphics.HCENTER );
			switch ( currentScreen )
			{
				case 21:
				{
					TextPager.drawStringClipped( g, 47, centerX, rowHeight, Graphics.HCENTER );
					break;
				}
				case 22:
				{
					// progress bar revealed by clipping the full image
					int w = TaskScheduler.tickCount * icons[6].getWidth() / TaskScheduler.total;
					TextPager.pushClip( g, centerX - icons[6].getWidth() / 2, end, w, icons[6].getHeight() );
					g.drawImage( icons[8], centerX, end, Graphics.TOP | Graphics.HCENTER );
					TextPager.popClip( g );
					break;
				}
				case 24:
				{
					int x1 = clipRight / 10 - creditsScroll;
					int yy = centerY;
					TextPager.drawStringClipped( g, 23, centerX - creditsScroll, centerY, Graphics.HCENTER | Graphics.VCENTER );
					g.drawImage( scoreIcons[0], x1, yy, Graphics.TOP | Graphics.LEFT );
					TextPager.drawStringAt( g, getLabel( accuracy[0] ), x1, yy + GameScreen2.frameRate, 0 );
					int x2 = clipRight - clipRight / 10 + creditsScroll;
					g.drawImage( scoreIcons[1], x2, yy, Graphics.BOTTOM | Graphics.RIGHT );
					TextPager.drawStringAt( g, getLabel( accuracy[1] ), x2, yy - GameScreen2.frameRate, Graphics.BOTTOM | Graphics.RIGHT );
					break;
				}
				case 25:
				{
					TextPager.drawStringClipped( g, 48, centerX, rowHeight, Graphics.HCENTER );
					int ty = rowHeight + s;
					TextPager.drawStringAt( g, Integer.toString( HighScores.getPendingScore() ), centerX, ty, Graphics.HCENTER );
					ty += s;
					TextPager.drawFormattedId( g, 353, centerX, ty, Graphics.HCENTER, new int[]
					{
						WCP20083D.serviceTextId
					} );
					break;
				}
				case 28:
				{
					int diff = currentPage - targetPage;
					int x = centerX;
					if ( pageChanging )
						x += diff * rate * timers[7] / 750;
					int ty = rowHeight + scrollStart;
					if ( scrolling && scrollDuration != 0 )
						ty += ( scrollOffset - scrollStart ) * timers[7] / scrollDuration;
					TextPager.paintTable( g, currentPage, x, ty, rowHeight, rate, mode, end );
					if ( pageChanging )
					{
						// the page sliding out follows beside the new one
						int x2;
						if ( diff < 0 )
							x2 = x + rate;
						else
							x2 = x - rate;
						TextPager.paintTable( g, targetPage, x2, rowHeight, rowHeight, rate, mode, end );
					}
					TextPager.paintScrollBars( g, rowHeight - barInset, end + barInset, scrollStart, visibleLines, currentPage, TileGrid.getCurrentLevel(), 3 );
					break;
				}
				default:
					break;
			}
			y = rowHeight + ( menuHeight - itemsHeight ) * s;
			for ( int i = 0; i < itemCount; i++ )
			{
				if ( i == selectedItem )
					TextPager.setHighlight( true );
				y += s * TextPager.drawStringClipped( g, menuItems[i], centerX, y, Graphics.HCENTER );
			}
			TextPager.popClip( g );
			return;
		}
		else
		{
			int end = clipRight;
			if ( end > screenHeight )
				end = screenHeight;
			end = end >> 2;
			int cx = centerX;
			int cy = centerY;
			switch ( state )
			{
				case 1:
				{
					g.drawImage( icons[0], cx, cy, Graphics.HCENTER | Graphics.VCENTER );
					int s = ( icons[0].getHeight() * 2 ) / 5;
					g.drawImage( icons[2], cx + ( ( offsetX * s ) / 768 ), cy - ( ( offsetY * s ) / 768 ), Graphics.HCENTER | Graphics.VCENTER );
					int sin = (int)( Math.sin( angleStep * 42 * Math.PI / 2048.0 ) * 256.0 );
					int cos = (int)( Math.cos( angleStep * 42 * Math.PI / 2048.0 ) * 256.0 );

					g.setColor( 0x00FFC000 );

					int stepX = sin * 15;
					int stepY = -cos * 15;
					// five parallel lines form the aiming arrow
					for ( int i = -2; i <= 2; i++ )
					{
						int x1 = cx - ( ( cos * end * 5 ) + ( i * stepX ) ) / 2048;
						int y1 = cy - ( ( sin * end * 5 ) + ( i * stepY ) ) / 2048;
						int x2 = cx - ( ( cos * end * 12 ) + ( i * stepX ) ) / 2048;
						int y2 = cy - ( ( sin * end * 12 ) + ( i * stepY ) ) / 2048;
						g.drawLine( x1, y1, x2, y2 );
						g.drawLine( x1, y1 + 1, x2, y2 + 1 );
						if ( i == 0 )
							g.setColor( 0x00806000 );
					}
					break;
				}
				case 3:
				case 7:
				{
					int w = icons[13].getWidth();
					g.drawImage( icons[1], clipRight - w, centerY, Graphics.HCENTER | Graphics.VCENTER );
					TextPager.pushClip( g, clipRight - w - ( w >> 1 ), centerY + ( icons[5].getHeight() >> 1 ) - barWidth, w, barWidth );
					g.drawImage( icons[5], clipRight - w, centerY, Graphics.HCENTER | Graphics.VCENTER );
					TextPager.popClip( g );
					if ( GameFlags.powerAssist )
						g.drawImage( icons[13], clipRight - w, centerY + ( icons[5].getHeight() >> 1 ) - barHeight, Graphics.HCENTER | Graphics.VCENTER );
					break;
				}
				case 5:
					drawFloatingTexts( g );
					if ( CueController.s_timeScale < 1.0F && ( CueController.s_elapsed & 256 ) == 0 )
						g.drawImage( icons[12], clipRight, 0, Graphics.TOP | Graphics.RIGHT );
					break;
				case 6:
				{
					CameraHelper.projectToScreen( balls[0].position, p, centerX, centerY );
					g.drawImage( icons[3], p.x, p.y, Graphics.HCENTER | Graphics.VCENTER );
					break;
				}
				case 8:
					switch ( activeCheat )
					{
						case 1:
							TextPager.drawStringAt( g, "2 - WIN", 0, TextPager.lineHeight, 0 );
							TextPager.drawStringAt( g, "8 - LOSE", 0, TextPager.lineHeight * 2, 0 );
							break;
						case 2:
							TextPager.drawStringAt( g, "Ball " + currentBall, 0, TextPager.lineHeight, 0 );
							TextPager.drawStringAt( g, "MOVE - 2,4,6,8", 0, TextPager.lineHeight * 2, 0 );
							TextPager.drawStringAt( g, "CYCLE - 5", 0, TextPager.lineHeight * 3, 0 );
							TextPager.drawStringAt( g, "X: " + balls[currentBall].position.x, 0, TextPager.lineHeight * 4, 0 );
							TextPager.drawStringAt( g, "Y: " + balls[currentBall].position.y, 0, TextPager.lineHeight * 5, 0 );
							break;
						case 3:
							TextPager.drawStringAt( g, "2 - INCREASE", 0, TextPager.lineHeight, 0 );
							TextPager.drawStringAt( g, "8 - DECREASE", 0, TextPager.lineHeight * 2, 0 );
							TextPager.drawStringAt( g, Integer.toString( cushions[0].targetValue ), 10, TextPager.lineHeight * 4, Graphics.LEFT );
							break;
						case 5:
							TextPager.drawStringAt( g, "mod " + modIndex, centerX, centerY, Graphics.HCENTER );
							TextPager.drawStringAt( g, "- " + angles[modIndex], centerX, centerY + TextPager.lineHeight, Graphics.HCENTER );
							break;
						case 6:
							return;
						case 13:
							TextPager.drawStringAt( g, SoundBank.soundNames[debugFlags], centerX, centerY, Graphics.HCENTER );
							TextPager.drawStringAt( g, "Volume: " + SoundPlayer.volumeLevel, centerX, centerY + TextPager.lineHeight, Graphics.HCENTER );
							break;
						case 14:
							TextPager.drawStringAt( g, "nTheta " + aimAngle, 0, 0, Graphics.LEFT );
							TextPager.drawStringAt( g, "nThetaX " + nThetaX, 0, TextPager.lineHeight, Graphics.LEFT );
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}

		if ( !gameOver )
		{
			Image ballIcons = BallPool.getGameType() == 122 ? icons[14] : icons[9];

			int size = screenHeight / 10;

			int x = ( ballIcons.getHeight() >> 1 );
			int y = centerY - ( size >> 1 );
			if ( targetSelection != -1 )
			{
				int end = ballIcons.getHeight();
				TextPager.pushClip( g, x, y, end, end );
				g.translate( x, y );
				g.drawImage( ballIcons, -getTargetGroup() * end, 0, Graphics.TOP | Graphics.LEFT );
				g.translate( -x, -y );
				TextPager.popClip( g );
			}
		}

		if ( confirmed )
			TextPager.drawStringAt( g, "Stepping shot, paused? " + !fireRequested, 0, 0, Graphics.LEFT );
		if ( difficulty != 2 && BallPool.getPlayMode() != 3 )
		{
			if ( difficulty == 1 )
			{
				if ( WCP20083D.shiftSoftKeys )
					cushions[0].paint( g, 20, 0, 0 );
				else
					cushions[0].paint( g, 0, 0, 0 );
				if ( WCP20083D.shiftSoftKeys )
					cushions[1].paint( g, clipRight - 20, 0, Graphics.RIGHT );
				else
					cushions[1].paint( g, clipRight, 0, Graphics.RIGHT );
			}
		}
		else
		{
			if ( WCP20083D.shiftSoftKeys )
				cannon.paint( g, 20, 0, 0 );
			else
				cannon.paint( g, 0, 0, 0 );
			if ( BallPool.getTurnEvent() != null )
			{
				TextPager.drawStringAt( g, "x " + Integer.toString( comboCount + 1 ), 0, TextPager.lineHeight, Graphics.LEFT );
			}
			if ( buyingActive )
			{
				bonusBall.paint( g, centerX + ( bonusBall.digitCount * DigitDisplay.getDigitWidth() >> 1 ), 0, Graphics.RIGHT );
			}
		}
	}

	private final static void drawEffects( Graphics g )
	{
		CueController.render( g );
	}

	public final void paint( Graphics g )
	{
		TextPager.beginFrame( g, clipRight, screenHeight );
		drawFrame( g );
	}

	private void drawFrame( Graphics g )
	{
		TextPager.beginFrame( g, clipRight, screenHeight );
		try
		{
			if ( menuState == 1 )
			{
				if ( !TaskScheduler.isIdle() )
				{
					if ( !paused )
					{
						drawEffects( g );
						drawScene( g );
					}
					TextPager.paintSoftLabels( g );
				}
			}
			else
			{
				if ( menuState != 0 )
					return;
				GameScreen2.paint( g );
			}

			drawMessageBox( g );
		}
		catch ( Throwable t )
		{

		}

		if ( ( debugFlags & 1 ) != 0 )
			TextPager.drawStringAt( g, "FPS: " + fps, 0, TextPager.lineHeight, Graphics.TOP | Graphics.LEFT );
		if ( ( debugFlags & 2 ) != 0 )
			TextPager.drawStringAt( g, "MSPF: " + msPerFrame, 0, TextPager.lineHeight * 2, Graphics.TOP | Graphics.LEFT );
		if ( ( debugFlags & 4 ) != 0 )
			TextPager.drawStringAt( g, "nTheta: " + aimAngle, 0, TextPager.lineHeight * 3, Graphics.TOP | Graphics.LEFT );
		if ( ( debugFlags & 16 ) != 0 )
			TextPager.drawStringAt( g, "Memory Usage: " + Runtime.getRuntime().totalMemory(), 0, TextPager.lineHeight * 4, Graphics.TOP | Graphics.LEFT );
		if ( ( debugFlags & 16 ) != 0 )
			TextPager.drawStringAt( g, "Memory Free: " + Runtime.getRuntime().freeMemory(), 0, TextPager.lineHeight * 6, Graphics.TOP | Graphics.LEFT );
		if ( showMemory )
		{
			long l = Runtime.getRuntime().freeMemory();
			TextPager.drawStringAt( g, ":" + l, 0, screenHeight - TextPager.lineHeight, Graphics.BOTTOM | Graphics.LEFT );
			l = Runtime.getRuntime().totalMemory();
			TextPager.drawStringAt( g, ":" + l, 0, screenHeight - ( TextPager.lineHeight * 2 ), Graphics.BOTTOM | Graphics.LEFT );
		}

	}

	public static final void showStage( int request )
	{
		String text = null;
		switch ( request )
		{
			case 1:
				text = TextPager.getString( 49 );
				break;

			case 2:
				text = TextPager.getString( 49 );
				break;

			case 3:
				text = TextPager.getString( 49 );
				break;

			case 4:
				text = TextPager.getString( 49 );
				break;

			case 5:
				if ( request == 5 && WCP20083D.loggedIn )
					return;
				text = TextPager.getString( 49 );
				break;

			case 7:
				text = TextPager.getString( 49 );
				break;

			case 8:
				text = TextPager.getString( 49 );
				break;

			case 9:
				text = TextPager.getString( 49 );
				break;

			case 10:
				text = TextPager.getString( 49 );
				break;

			default:
				break;
		}

		if ( canPlace( 24, -1 ) )
		{
			clearScene();
		}
		showPrompt( text, 24, 0, 60000, true, 32768, BallPool.getActiveEvent(), false );
		WCP20083D.notifyMessage( request );
	}

	private static void showMessage( String msg )
	{
		WCP20083D.netState = 5;
		message = msg;
		queueCodedMessage( 4, -1, -1, true, 0, 32768, BallPool.getCurrent(), false );

		HighScores.clearPendingScore();

		WCP20083D.stopProgress();
	}

	private static void showScore( LevelNode result )
	{
		String modeName;
		if ( BallPool.getPlayMode() == 2 )
		{
			modeName = new StringBuffer().append( "CHALLENGE" ).append( Integer.toString( BallPool.getCurrentStage() + 1 - 6 ) ).toString();
		}
		else
			modeName = "SURVIVAL";

		int modeRow = -1, globalRow = -1;
		for ( int i = 0; i < result.count; i++ )
		{
			if ( modeName.compareTo( result.names[i] ) == 0 )
			{
				new StringBuffer().append( "Have found score for this game mode: " ).append( result.values[i] ).toString();
				modeRow = i;
			}
			if ( result.names[i].compareTo( "GLOBAL" ) == 0 )
				globalRow = i;
		}

		if ( modeRow == -1 )
		{
			modeRow = 0;
		}

		WCP20083D.netState = 5;

		if ( result.values[modeRow] >= 0 )
			showPrompt( result.labels[modeRow], 4, -1, -1, true, 32768, BallPool.getCurrent(), false );
		else
			showPrompt( TextPager.getString( 340 ), 4, -1, -1, true, 32768, BallPool.getCurrent(), false );
		if ( globalRow != -1 && result.values[globalRow] >= 0 )
			showPrompt( result.labels[globalRow], 4, -1, -1, true, 32768, BallPool.getCurrent(), false );
		for ( int i = 0; i < result.count; i++ )
		{
			for ( int j = 0; j < 9; j++ )
			{
				if ( result.names[i].compareTo( LevelNode.STAGE_NAMES[j] ) == 0 && result.values[i] >= 0 )
				{
					HighScores.setSlotScore( j, 0, 0 );
				}
			}
		}
		HighScores.clearPendingScore();

		WCP20083D.stopProgress();
	}

	private static void showResume()
	{
		WCP20083D.netState = 6;
		message = TextPager.getString( 340 );
		showPrompt( TextPager.getString( 340 ), 4, -1, -1, true, 32768, BallPool.getCurrent(), false );

		HighScores.setSlotScore( HighScores.getCurrentIndex(), 1, HighScores.getPendingScore() );

		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
	}

	public static final void showAlert( String text, int errorCode )
	{
		if ( text == null )
			text = TextPager.formatString( 328, new int[]
				{
					WCP20083D.serviceTextId
				} );
		if ( errorCode > -40 )
		{
			text = TextPager.formatString( 329, new int[]
				{
					WCP20083D.serviceTextId
				} );
			WCP20083D.netState = 11;
		}
		else
			WCP20083D.netState = 1;
		showPrompt( text, 27, 0, -1, true, -1, null, false );
		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
	}

	public static final void showWin()
	{
		WCP20083D.netState = 8;
		showPrompt( TextPager.getString( 370 ), 27, 0, -1, true, -1, null, false );
		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
	}

	private static void showHighScores( LevelNode[] tables, int type )
	{
		boolean anyRows = false;
		if ( WCP20083D.requestType != 2 && WCP20083D.requestType != 3 )
		{
			WCP20083D.stopProgress();
			WCP20083D.closeRequest();
			for ( int j = 0; j < tables.length; j++ )
			{
				if ( tables[j].name.compareTo( "GLOBAL" ) == 0 )
				{
					if ( tables[j].spawnY >= 0 )
						HighScores.setBestTotal( tables[j].values[tables[j].spawnY] );
				}
				else if ( tables[j].name.compareTo( "SURVIVAL" ) == 0 )
				{
					if ( tables[j].spawnY >= 0 )
						HighScores.setSurvivalBest( tables[j].values[tables[j].spawnY] );
				}
				else if ( tables[j].spawnY >= 0 )
					HighScores.setStageScore( j - 1 + 6, tables[j].values[tables[j].spawnY] );
			}
			WCP20083D.netState = 2;
			SaveStore.saveToRecord();
			clearScene();
			GameScreen2.start( 39, clipRight, screenHeight );
		}
		else
		{
			WCP20083D.netState = 3;
			int fetchAroundPlayer = 0;
			for ( int j = 0; j < tables.length; j++ )
			{
				for ( int i = 0; i < 9; i++ )
				{
					if ( tables[j].name.compareTo( LevelNode.STAGE_NAMES[i] ) == 0 )
					{
						if ( type != 0 )
						{
							if ( tables[j].spawnY != -1 )
								SaveSlotScreen.saveSlots[i].setParent( tables[j] );
						}
						else
						{
							SaveSlotScreen.saveSlots[i] = tables[j];
							if ( SaveSlotScreen.saveSlots[i].count > 0 )
								anyRows = true;
							if ( tables[j].spawnY == -1 && tables[j].spawnX > 0 )
								fetchAroundPlayer = 1;
						}
						break;
					}
				}
			}
			if ( fetchAroundPlayer != 0 )
				showStage( 3 );
			else
			{
				WCP20083D.stopProgress();
				clearScene();
				if ( anyRows || type != 0 )
				{
					GameScreen2.changeState( 34 );
				}
				else
				{
					WCP20083D.netState = 4;
					showPrompt( TextPager.getString( 372 ), 26, 0, -1, true, -1, null, false );
				}
			}
		}
	}

	public static final void showFailure( int errorCode )
	{
		new StringBuffer().append( "code: " ).append( errorCode ).toString();
		WCP20083D.netState = 4;
		if ( WCP20083D.requestType == 9 )
		{
			WCP20083D.netState = 11;
			HighScores.restored = false;
			showPrompt( TextPager.formatString( 328, new int[]
				{
					WCP20083D.serviceTextId
				} ), 27, 0, -1, true, -1, null, false );
			WCP20083D.serviceTextId = 0;
		}
		else
			showPrompt( TextPager.getString( 369 ), 27, 0, -1, true, -1, null, false );

		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
	}

	public static final void showTimeout()
	{
		WCP20083D.netState = 10;
		showPrompt( TextPager.getString( 338 ), 27, 0, -1, true, -1, null, false );
		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
	}

	public static final void showStorageError( int errorCode )
	{
		WCP20083D.loggedIn = true;
		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
		clearScene();
		if ( errorCode == -40 )
			return;
		WCP20083D.netState = 11;
		showPrompt( TextPager.formatString( 328, new int[]
			{
				WCP20083D.serviceTextId
			} ), 27, 0, -1, true, -1, null, false );
	}

	public final void onItemsChanged( LevelNode[] tables, int type )
	{
		showHighScores( tables, type );
	}

	public final void onStringEvent( int type, int lang, String message )
	{
		showMessage( message );
	}

	public final void onItemEvent( int type, int id, LevelNode result )
	{
		showScore( result );
	}

	public final void onKeyEvent( int id )
	{
		showResume();
	}

	public final void onKeyReleased( int errorCode )
	{
		showFailure( errorCode );
	}

	public final void onMessage( String name )
	{
		WCP20083D.loggedIn = true;
		// long names are cut to ten characters with an ellipsis
		if ( name.length() > 10 )
		{
			StringBuffer sb;
			( sb = new StringBuffer() ).append( name );
			sb.insert( 7, "..." );
			sb.setLength( 10 );
			HighScores.lastName = sb.toString();
		}
		else
		{
			HighScores.lastName = name;
		}

		HighScores.playerName = new String( HighScores.lastName );
		HighScores.restored = true;
		SaveStore.saveToRecord();
		WCP20083D.netState = 2;
		clearScene();
		GameScreen2.start( 39, clipRight, screenHeight );
	}

	public final void onPointerEvent( int errorCode )
	{
		showStorageError( errorCode );
	}

	public final void onTimer( int fromEnd )
	{
		WCP20083D.netState = 7;
		int[] ratingText = new int[1];
		if ( WCP20083D.serviceTextId == 354 )
			ratingText[0] = SaveSlotScreen.optionIds[SaveSlotScreen.optionIds.length - fromEnd];
		else
			ratingText[0] = SaveSlotScreen.labelIds[SaveSlotScreen.labelIds.length - fromEnd];
		showPrompt( TextPager.formatString( 339, ratingText ), 26, 0, -1, true, -1, null, false );
		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
		GameScreen2.flags = 16;
	}

	public final void onPause()
	{
		showWin();
	}

	public final void onListUpdate( Vector items )
	{
		WCP20083D.netState = 9;

		StringBuffer sb = new StringBuffer();
		Enumeration enm;
		if ( ( enm = items.elements() ).hasMoreElements() )
		{
			sb.append( ( String ) enm.nextElement() );
			while ( enm.hasMoreElements() )
			{
				sb.append( ", " ).append( ( String ) enm.nextElement() );
			}
		}
		else
		{
			sb.append( "Your buddy list is empty" );
		}

		showPrompt( TextPager.getString( 337 ), 26, 0, -1, true, -1, null, false );

		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
	}

	public final void onResume()
	{
		showTimeout();
	}

	public final void onPair( String name, String reply )
	{
		clearScene();
		HighScores.lastName = new String( name );
		HighScores.playerName = new String( name );
		HighScores.restored = true;
		SaveStore.saveToRecord();

		WCP20083D.netState = 0;
		int[] args = new int[1];
		args[0] = WCP20083D.serviceTextId;
		showPrompt( reply, 26, 0, -1, true, -1, null, false );
		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
	}

	public final void onNamedValue( String text, int errorCode )
	{
		showAlert( text, errorCode );
	}
}
