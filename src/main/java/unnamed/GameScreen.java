package unnamed;

import com.iplay.wcp20083d.WCP20083D;

import java.io.IOException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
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
    public static int pendingOps = 0;
    private static int tickCounter = 0;
    public static ShotSlot[] shots;
    public static boolean paused = false;
    public static boolean aimLocked = false;
    public static boolean firstShot = true;
    public static Vec2 cueBall = new Vec2();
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
    private static int pendingPhase = 0;
    private static int pendingKey;
    private static int[] keyHistory = new int[5];
    private static final int[][] levelCodeDigits = {
        {49, 57, 55, 57}, {49, 57, 56, 52}, {50, 54, 48, 52}, {57, 54, 54, 52},
        {55, 51, 55, 55}, {53, 52, 54, 51}, {54, 54, 55, 57}, {55, 53, 50, 57},
        {50, 48, 48, 54}, {51, 48, 48, 48}, {55, 56, 51, 55}, {55, 50, 56, 51},
        {52, 52, 54, 51}, {56, 51, 55, 56}, {57, 54, 54, 54}, {51, 51, 55, 56}
    };
    private static final int[][] levelBonuses = {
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
    public static int debugView = -1;
    private static int lastKey = 2147483647;
    private static int cheatIndex = 0;
    private static int cheatStep = 0;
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
    public static int activeKey = -1;
    public static int heldButtons;
    public static int keysHeld;
    private static int pendingKeyEvent = 2147483647;
    public static int gameMode;
    public static int[] accuracy = new int[2];
    private static Image[] scoreIcons = null;
    private static boolean backPressed;
    private static boolean missPending;
    private static boolean selectionChanged = false;
    public static int spawnFlags;
    private static boolean invalidated = false;
    public static int difficulty;
    public static int currentLevel;
    public static int screenRefresh;
    private static int comboCount;
    private static int[] counters = new int[2];
    public static int activeMask;
    private static boolean locked = false;
    public static int[] pointerPos = new int[2];
    public static SlotList[] cushions;
    private static SlotList[] pockets;
    private static SlotList cannon;
    public static Vec2[] menuItems;
    public static Vec2[] railPoints;
    public static Vec2[] lastMenuItems;
    public static int cueMode = 0;
    public static int idleTicks = 0;
    private static int pageIndex = 0;
    private static int inset = 2;
    public static boolean gameOver;
    private static boolean helpShown = false;
    private static String[] hintTexts = new String[5];
    public static int dialogState = 0;
    private static boolean[] slotReady = new boolean[5];
    private static boolean[] slotDone = new boolean[5];
    public static int[] bonusCounts = new int[5];
    private static int[] slotTimers = new int[5];
    private static PoolEvent[] slotEvents = new PoolEvent[5];
    private static int[] slotCounts = new int[5];
    public static int[] levelCodes = new int[5];
    private static boolean backPressed2 = false;
    public static int[][] pendingScores = new int[10][3];
    public static int[][] floatingTexts = new int[10][3];
    public static PoolEvent[] pendingActions;
    public static Vec2[] floatingPositions;
    public static int[] floatingWidths = new int[10];
    public static int pendingCount = 0;
    public static int floatingCount = 0;
    private static boolean backRequested;
    private static boolean exiting = false;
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
    private static boolean loadingDone = false;
    private static int lineStep = 0;
    public static boolean buyingActive = false;
    private static SlotList bonusBall;
    private static int bonusSlot = 0;
    private static int bonusTimer;
    public static int menuState = 15;
    private static int pendingScreen = -1;
    private static int currentScreen = -1;
    public static int phase = 1;
    public static boolean busy = false;
    private static boolean transitioning = false;
    private static boolean fadeIn = false;
    private static boolean fadingOut = false;
    private static int nextScreen = -1;
    private static int transitionFlags = 0;
    private static PoolEvent transitionListener;
    private static int transitionArg = 0;
    private static int counterStart = 0;
    private static int counterIndex = 0;
    private static int counterCount = 0;
    private static int counterFirst = 0;
    private static int counterRows = 0;
    private static int rowY = 0;
    private static int rowStep = 0;
    private static int[] counterValues = new int[8];
    private static int pendingValue;
    private static int scoreA = 0;
    private static int scoreB = 0;
    private static int barX = 0;
    private static int barEnd = 0;
    private static int barMode = 0;
    private static int barValue = 0;
    private static int barStart = 0;
    private static int barMax = 0;
    private static boolean animateA = false;
    private static boolean animateB = false;
    private static String message = null;
    public static boolean fullRedraw;
    private static final int[] slotLevels = {0, 1, 1, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 4};
    private static final int[] slotOffsets = {0, 0, 1, 0, 1, 2, 0, 1, 2, 3, 0, 1, 2, 3, 4};
    public static final int[] shotOrder = {1, 9, 2, 3, 8, 10, 11, 4, 12, 5, 6, 13, 14, 7, 15};
    private static final int[] slotOrder = {1, 2, 3, 4, 9, 5, 10, 6, 7, 11, 12, 13, 8, 14, 15};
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
    public static int ballSpacing = 0;
    private static int scrollSpeed = 0;
    private static int scrollTarget = 0;
    private static int zoomLevel = 1;
    public static Vec2[] layoutPoints;
    public static Vec2[] ringPoints;
    public static float[] angles = null;
    private static int modIndex = 0;
    private static int labelOffset = 0;
    public static boolean isVisible = false;
    private static boolean ready = false;
    private static boolean[] pendingSounds = new boolean[14];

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
        ballSpacing = (clipRight / 35) + 1;
        Text.setScreenSize(clipRight, screenHeight);
    }

    public static final void clearTimer(int index) {
        if (index >= 0 && index < 11) {
            timers[index] = 0;
        } else {
            for (int i = 0; i < 11; i++) {
                timers[i] = 0;
            }
        }
    }

    public final void attachScheduler() {
        Scheduler.setController(this);
    }

    public final void initScreen() {
        try {
            measureScreen();
            Text.setScreenSize(clipRight, screenHeight);
            Text.setOffset(-1, -1);
            startTime = System.currentTimeMillis();
            frameTime = startTime;
            accuracy = new int[2];
            // keep the step odd
            lineStep = Text.lineHeight;
            if ((lineStep & 1) == 0) {
                lineStep++;
            }
            Text.stringWidth("0");
            Text.stringWidth("(");
            Text.stringWidth("0");
            createBallArrays();
            Vec2.init();
            inputState = new short[20];
            inputCounts = new short[20];
            animFrames = new short[20];
            heldButtons = 0;
            shakeOffsets = new float[14];
            shakeOffsets[0] = (float)(-20.1796875D);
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
            shakeOffsets[11] = (float)(84.6875D);
            shakeOffsets[12] = 0.0F;
            shakeOffsets[13] = 141.14583F;
        } catch (Throwable error) {
        }
    }

    public static final void startSoundsA() {
        Sound.playStart();
        Sound.setModeTwo();
    }

    public static final void startSoundsB() {
        Sound.playStart();
        Sound.setModeOne();
    }

    public static final void stopSoundsA() {
        Sound.stopAllSounds();
        Sound.stopAll();
    }

    public static final void stopSoundsB() {
        Sound.stopAllSounds();
        Sound.stopAll();
    }

    private static final void createBallArrays() {
        cushions = new SlotList[2];
        pockets = new SlotList[2];
        cushions[0] = new SlotList(5, true);
        pockets[0] = new SlotList(5, true);
        cushions[1] = new SlotList(5, true);
        pockets[1] = new SlotList(5, true);
        cannon = new SlotList(5, true);
        bonusBall = new SlotList(3, true);
    }

    public static final void resetGame() {
        startTime = 0L;
        frameTime = 0L;
        int index = 0;
        Session.init();
        balls = new Ball[17];
        balls2 = new Ball[17];
        ghostShips = new Ball[17];
        for (int i = 16; i >= 0; i--) {
            balls[i] = new Ball(0);
            balls[i].flags = balls[i].flags | 0xe;
            balls[i].setPosition(0.0F, 0.0F, (float)(13.28125D));
            balls2[i] = new Ball(0);
            balls2[i].flags = balls2[i].flags | 0xe;
            if (i > 0) {
                ghostShips[i] = balls[i];
            }
        }
        ball = new Ball(0);
        ball.radius = (float)(6.640625D);
        ghostShips[0] = ball;
        for (int i = 16; i >= 0; i--) {
            balls[i].contacts.clear();
            balls2[i].contacts.clear();
        }
        ball.contacts.clear();
        ball.active = true;
        initShotSlots();
        Table.setBalls(balls);
        clearEvents();
        if (angles == null) {
            angles = new float[9];
        }
        angles[0] = (float)(80.71875D);
        angles[1] = (float)(169.375D);
        angles[2] = (float)(6.375D);
        angles[3] = 7.0F;
        angles[4] = (float)(18.375D);
        angles[5] = (float)(93.8125D);
        angles[6] = (float)(181.5D);
        angles[7] = (float)(100.703125D);
        angles[8] = 16.0F;
        initTablePoints();
        initLayoutPoints();
        Table.disposeView();
        SlotList.initMetrics();
        cushions[0].reset();
        cushions[1].reset();
        clearTimer(-1);
        System.gc();
        dialogState = 0;
        setSubState(11);
        float initialPower = 7.5F;
        powerLevel = initialPower;
        strength = initialPower;
        activeKey = -1;
        Table.cueVisible = false;
        Table.cueHit = false;
        ballsMoving = false;
    }

    private static void initShotSlots() {
        shots = new ShotSlot[17];
        for (int i = 16; i >= 0; i--) {
            shots[i] = new ShotSlot();
        }
    }

    private static void syncBallState() {
        for (int i = ballCount - 1; i >= 0; i--) {
            balls2[i].position.set(balls[i].position);
            balls2[i].velocity.set(balls[i].velocity);
            balls2[i].flags = balls[i].flags;
            balls2[i].reset();
            balls[i].reset();
            balls2[i].radius = (float)(6.640625D);
        }
    }

    private static void clearHitIndices() {
        for (int i = ballCount - 1; i >= 0; i--) {
            balls[i].hitIndex = -1;
        }
    }

    public static final void enterMenu() {
        setMenuState(1);
    }

    public static final void updateLayout() {
        clearState();
        setMenuState(1);
    }

    private static void initLayoutPoints() {
        if (layoutPoints == null) {
            layoutPoints = new Vec2[43];
        }
        buildPocketPoints();
    }

    private static final void initTablePoints() {
        menuItems = new Vec2[6];
        railPoints = new Vec2[6];
        lastMenuItems = new Vec2[6];
        menuItems[0] = new Vec2(-80.71875F, -169.375F, -6.640625F);
        menuItems[1] = new Vec2(-angles[7], 0.0F, -6.640625F);
        menuItems[2] = new Vec2(-80.71875F, 169.375F, -6.640625F);
        menuItems[3] = new Vec2(80.71875F, -169.375F, -6.640625F);
        menuItems[4] = new Vec2(angles[7], 0.0F, -6.640625F);
        menuItems[5] = new Vec2(80.71875F, 169.375F, -6.640625F);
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
        Table.addOffset(ringPoints, 2);
        layoutPoints[0] = new Vec2(ringPoints[1].x, ringPoints[1].y, 0.0F);
        Table.subtractOffset(ringPoints, 2);
        layoutPoints[1] = new Vec2(-angles[0] + angles[2], angles[1], 0.0F);
        layoutPoints[2] = new Vec2(angles[0] - angles[2], angles[1], 0.0F);
        Table.addOffset(ringPoints, 5);
        layoutPoints[3] = new Vec2(ringPoints[7].x, ringPoints[7].y, 0.0F);
        layoutPoints[4] = new Vec2(ringPoints[0].x, ringPoints[0].y, 0.0F);
        layoutPoints[5] = new Vec2(ringPoints[1].x, ringPoints[1].y, 0.0F);
        layoutPoints[6] = new Vec2(ringPoints[2].x, ringPoints[2].y, 0.0F);
        layoutPoints[7] = new Vec2(ringPoints[3].x, ringPoints[3].y, 0.0F);
        layoutPoints[8] = new Vec2(angles[0], layoutPoints[1].y - angles[3], 0.0F);
        Table.subtractOffset(ringPoints, 5);
        Table.addOffset(ringPoints, 4);
        layoutPoints[9] = new Vec2(angles[0], angles[4], 0.0F);
        layoutPoints[10] = new Vec2(ringPoints[0].x, ringPoints[0].y, 0.0F);
        layoutPoints[11] = new Vec2(ringPoints[1].x, ringPoints[1].y, 0.0F);
        layoutPoints[12] = new Vec2(ringPoints[2].x, ringPoints[2].y, 0.0F);
        layoutPoints[13] = new Vec2(ringPoints[3].x, ringPoints[3].y, 0.0F);
        layoutPoints[14] = new Vec2(ringPoints[4].x, ringPoints[4].y, 0.0F);
        layoutPoints[15] = new Vec2(angles[0], -angles[4], 0.0F);
        Table.subtractOffset(ringPoints, 4);
        Table.addOffset(ringPoints, 3);
        layoutPoints[16] = new Vec2(layoutPoints[8].x, -layoutPoints[8].y, 0.0F);
        layoutPoints[17] = new Vec2(ringPoints[1].x, ringPoints[1].y, 0.0F);
        layoutPoints[18] = new Vec2(ringPoints[2].x, ringPoints[2].y, 0.0F);
        layoutPoints[19] = new Vec2(ringPoints[3].x, ringPoints[3].y, 0.0F);
        layoutPoints[20] = new Vec2(ringPoints[4].x, ringPoints[4].y, 0.0F);
        layoutPoints[21] = new Vec2(ringPoints[5].x, ringPoints[5].y, 0.0F);
        layoutPoints[22] = new Vec2(layoutPoints[2].x, -layoutPoints[2].y, 0.0F);
        Table.subtractOffset(ringPoints, 3);
        Table.addOffset(ringPoints, 0);
        layoutPoints[23] = new Vec2(-layoutPoints[22].x, layoutPoints[22].y, 0.0F);
        layoutPoints[24] = new Vec2(ringPoints[3].x, ringPoints[3].y, 0.0F);
        layoutPoints[25] = new Vec2(ringPoints[4].x, ringPoints[4].y, 0.0F);
        layoutPoints[26] = new Vec2(ringPoints[5].x, ringPoints[5].y, 0.0F);
        layoutPoints[27] = new Vec2(ringPoints[6].x, ringPoints[6].y, 0.0F);
        layoutPoints[28] = new Vec2(ringPoints[7].x, ringPoints[7].y, 0.0F);
        layoutPoints[29] = new Vec2(-layoutPoints[16].x, layoutPoints[16].y, 0.0F);
        Table.subtractOffset(ringPoints, 0);
        Table.addOffset(ringPoints, 1);
        layoutPoints[30] = new Vec2(-layoutPoints[15].x, layoutPoints[15].y, 0.0F);
        layoutPoints[31] = new Vec2(ringPoints[4].x, ringPoints[4].y, 0.0F);
        layoutPoints[32] = new Vec2(ringPoints[5].x, ringPoints[5].y, 0.0F);
        layoutPoints[33] = new Vec2(ringPoints[6].x, ringPoints[6].y, 0.0F);
        layoutPoints[34] = new Vec2(ringPoints[7].x, ringPoints[7].y, 0.0F);
        layoutPoints[35] = new Vec2(ringPoints[8].x, ringPoints[8].y, 0.0F);
        layoutPoints[36] = new Vec2(-layoutPoints[9].x, layoutPoints[9].y, 0.0F);
        Table.subtractOffset(ringPoints, 1);
        Table.addOffset(ringPoints, 2);
        layoutPoints[37] = new Vec2(-layoutPoints[8].x, layoutPoints[8].y, 0.0F);
        layoutPoints[38] = new Vec2(ringPoints[5].x, ringPoints[5].y, 0.0F);
        layoutPoints[39] = new Vec2(ringPoints[6].x, ringPoints[6].y, 0.0F);
        layoutPoints[40] = new Vec2(ringPoints[7].x, ringPoints[7].y, 0.0F);
        layoutPoints[41] = new Vec2(ringPoints[0].x, ringPoints[0].y, 0.0F);
        layoutPoints[42] = new Vec2(ringPoints[1].x, ringPoints[1].y, 0.0F);
        Table.subtractOffset(ringPoints, 2);
        Mesh.buildRingMesh(8);
        Ball.setTables(layoutPoints, ringPoints, lastMenuItems);
        System.gc();
    }

    private static final void loadIcons() {
        System.gc();
        try {
            scoreIcons = null;
            scoreIcons = new Image[2];
            for (int i = 0; i < 2; i++) {
                System.gc();
                scoreIcons[i] = Image.createImage(imagePath(accuracy[i]));
                System.gc();
            }
            Hud.iconHeight = scoreIcons[0].getHeight();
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
            rowY = centerY - (counterRows * icons[7].getHeight() >> 1);
            layoutDirty = true;
            quarterHeight = screenHeight / 5;
            Camera.resetProjection();
            Text.setScreenSize(newWidth, newHeight);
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
        Sound.stopCurrent();
        WCP20083D.paused = true;
        if (menuState == 1 && WCP20083D.dialogId == -1 && (phase != 0 || currentScreen != 22)) {
            if (phase == 0 && currentScreen != 20 && currentScreen != 21) {
                pendingScreen = currentScreen;
            }
            showScreen(20, false, transitionListener, transitionArg);
        }
        busy = false;
        clearInputFlags();
    }

    private static void resumeScene() {
        if (menuState == 1) {
            restoreState();
        }
        if (WCP20083D.autoResume) {
            WCP20083D.paused = false;
        }
        isVisible = true;
        if (!Scheduler.isIdle()) {
            WCP20083D.resumeRequested = true;
        }
    }

    public static final boolean checkPlatform() {
        return WCP20083D.checkPlatform(midlet);
    }

    private static final boolean showBonusMessages() {
        boolean found = false;
        int[] args = new int[1];
        if (Awards.update(2, (int)((float)aimPower * 30.0F))) {
            args[0] = 120;
            queueMessage(Text.format(249, args), 0, 0, 3000, true, 8192, Session.getCurrentCopy(), false);
            found = true;
        } else if (getCounter(31, 2) == 100) {
            requestEffect(11);
        }
        if (Awards.update(0, (int)((1.0F - cameraX) * 50.0F))) {
            args[0] = 118;
            queueMessage(Text.format(249, args), 0, 0, 3000, true, 8192, Session.getCurrentCopy(), false);
            found = true;
        } else if (getCounter(31, 0) == 100) {
            requestEffect(12);
        }
        if (Awards.update(1, 20)) {
            args[0] = 119;
            queueMessage(Text.format(249, args), 0, 0, 3000, true, 8192, Session.getCurrentCopy(), false);
            found = true;
        } else if (getCounter(31, 1) == 100) {
            requestEffect(13);
        }
        return found;
    }
}
