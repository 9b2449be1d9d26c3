/*
 * Runs the in-game canvas of a pool game. runFrame is the per-frame entry point: it times the
 * frame, then feeds the loader, hands menu frames to GameScreen2 (menuState 0), or in play
 * (menuState 1) calls updateFrame. updateFrame reads keys, advances an overlay menu or the message
 * queue, and otherwise walks the BallPool event chain (game, match, frame, turn, lag) and the
 * aiming state machine. A shot is first simulated to rest on simBalls in one pass and judged from
 * that result, then replayed on the real balls, and the simulated end state is copied back. Events
 * wait on messages and menus through pending bits that showPrompt and showScreen add and dismissal
 * clears, so each handler runs again every frame until its bit is gone. Nearly all state is static
 * and shared by these paths and by the drawing code, and the later methods turn online-service
 * callbacks into queued messages.
 */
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

    /**
     * Assigned through the instance constructor even though it is static; within this class only
     * checkPlatform reads it.
     */
    public static WCP20083D midlet;
    /**
     * Wall-clock start of the current frame, set in runFrame. prepareRestart zeroes it, so the
     * first frame after a restart sees a very large gap, which runFrame clamps to 1000 ms.
     */
    public static long frameTime;
    public static long lastFrameTime;
    /**
     * Milliseconds since the previous frame, kept in 1..1000 by runFrame. Most timers, key-hold
     * durations and animations advance by this amount.
     */
    public static int elapsedMs;
    /**
     * Number of balls in play: 16 for the fifteen-ball racks, 10 for nine-ball, and 1 after
     * setupSingleBall for the lag and the survival start. Every per-ball loop stops here, so balls
     * above this index are not updated.
     */
    public static int ballCount;
    /**
     * Allocated with 17 slots by prepareRestart, with index 0 as the cue ball. A ball resting on
     * the table has z = -6.640625 (minus its radius); a parked ball has z = 13.28125 and all flag
     * bits 0xe set.
     */
    public static Ball[] balls;
    /**
     * Aim-preview set. Slot 0 is previewCueBall, and slots 1 to 16 are the very same objects as in
     * balls, so the preview resets and uses the real object balls' contact data.
     */
    public static Ball[] previewBalls;
    public static Ball previewCueBall;
    /**
     * Copy of the balls that runPhysics and the aim guide simulate on. After a shot, the turn
     * handler copies its final flags and positions back into balls.
     */
    public static Ball[] simBalls;
    /**
     * Time-sorted event list. Each key packs the event type in its low byte and the data in the
     * bits above; eventTimes holds the matching times. Both arrays grow by one slot when full.
     */
    public static int[] eventKeys = new int[20];
    public static float[] eventTimes = new float[20];
    public static int eventCount = 0;
    /**
     * Replay cursor into the event list; restoreSnapshots and the strike in changeState(5) reset
     * it to 0.
     */
    public static int eventIndex = 0;
    private static int tickCounter = 0;
    /**
     * One saved state per ball (position, velocity, flags and three spins), taken by saveSnapshots
     * so that restoreSnapshots can rewind the replay.
     */
    public static ShotSlot[] snapshots;
    /**
     * True only while runPhysics is stepping the shot. recordAction ignores calls when it is
     * false, and drawFrame skips the scene while it is true.
     */
    public static boolean simulating = false;
    /**
     * Aim-guide status. guideReady means guidePoint is valid for the current aim; guideDirty means
     * the aim, power or view changed and the guide has to be simulated again.
     */
    public static boolean guideReady = false;
    public static boolean guideDirty = true;
    /**
     * Where the guide simulation left the cue ball, shifted by a random offset in
     * scatterGuidePoint.
     */
    public static Vec2 guidePoint = new Vec2();
    /**
     * Cue-ball position after the first player's lag shot, with x forced to 53.8125. It is kept
     * while firstLagShown is set.
     */
    public static Vec2 firstLagPosition = new Vec2();
    public static boolean firstLagShown = false;
    /**
     * Fraction of a ball radius by which the guide point may be scattered; never below 0.175.
     */
    public static float guideSpread = 0.0F;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean landscape = false;
    public static int centerX;
    public static int centerY;
    /**
     * Per-slot hold counters for the twenty input slots built in handleKeys. Each counter rises
     * while its key is held and is capped at 100.
     */
    private static short[] inputState;
    /**
     * Nonzero only on the frame a slot's counter rises from zero, which gives edge-triggered
     * presses.
     */
    private static short[] inputCounts;
    public static short[] previousInputState;
    /**
     * Aim direction in steps of 4096 per full turn. The radians-to-steps factor 651.898... used
     * where it is computed equals 4096 / (2 * pi).
     */
    public static int aimAngle;
    /**
     * Changed by down and up in aim views 0 and 1 and kept within 2400..2800.
     */
    public static int nThetaX;
    private static int msPerFrame;
    private static int fps;
    /**
     * Aiming state, driven by changeState and runPhase: 0 aiming, 1 spin and elevation, 2 starts
     * the stage clock, 3 swinging power bar, 4 waiting after doShot, 5 shot replay, 6 cue-ball
     * placement, 7 assisted power, 8 debug, 9 target cycling.
     */
    public static int state;
    private static int previousState = 0;
    /**
     * State to return to when the debug state 8 is left.
     */
    private static int stateBeforeDebug;
    /**
     * The last five key codes, newest at index 4, compared against cheatSequences.
     */
    private static int[] recentKeys = new int[5];
    /**
     * Sixteen four-key sequences. A match is looked for only when the key before the four is '#',
     * and the index of the matching row selects the action in handleCheatKey.
     */
    private static final int[][] cheatSequences = {
        {49, 57, 55, 57}, {49, 57, 56, 52}, {50, 54, 48, 52}, {57, 54, 54, 52},
        {55, 51, 55, 55}, {53, 52, 54, 51}, {54, 54, 55, 57}, {55, 53, 50, 57},
        {50, 48, 48, 54}, {51, 48, 48, 48}, {55, 56, 51, 55}, {55, 50, 56, 51},
        {52, 52, 54, 51}, {56, 51, 55, 56}, {57, 54, 54, 54}, {51, 51, 55, 56}
    };
    /**
     * Rows of {text id, argument count} that debug action 6 shows in turn. A row with count n
     * shows n texts, each formatted with the next entry of debugMessageArgs.
     */
    private static final int[][] debugMessages = {
        {195, 0}, {196, 0}, {197, 0}, {198, 0}, {199, 0}, {200, 0},
        {201, 0}, {202, 0}, {203, 0}, {204, 0}, {205, 0}, {213, 4},
        {249, 3}, {233, 7}, {289, 14}, {236, 0}, {234, 0}, {222, 0},
        {223, 0}, {224, 0}, {225, 0}, {226, 0}
    };
    /**
     * Arguments for the rows of debugMessages that have a count, stored one after another. A row's
     * first argument sits at the sum of all earlier counts: row 12 ({249, 3}) comes after row 11's
     * four, so it uses entries 4 to 6. The counts add up to the 28 entries here.
     */
    private static final int[] debugMessageArgs = {
        217, 216, 214, 215, 118, 119, 120, 227, 218, 229,
        231, 230, 235, 219, 290, 291, 292, 293, 294, 295,
        296, 297, 298, 299, 300, 301, 302, 303
    };
    /**
     * Debug action in force, or -1 for none. Any value other than -1, 6 or 10 keeps play in state
     * 8.
     */
    public static int activeCheat = -1;
    /**
     * Key waiting for handleCheatKey; Integer.MAX_VALUE means no key is waiting.
     */
    private static int lastKey = Integer.MAX_VALUE;
    private static int messageGroup = 0;
    private static int messageStep = 0;
    /**
     * When set, the shot replay advances only on frames where stepRequested was set by the action
     * key in state 5.
     */
    public static boolean steppingShots = false;
    private static boolean stepRequested = false;
    private static boolean showMemory = false;
    /**
     * Bits 1, 2, 4 and 16 switch on the FPS, frame-time, aim-angle and memory overlays in
     * drawFrame. Debug action 13 reuses the whole value as a sound index kept in 1..23.
     */
    private static int debugFlags = 0;
    /**
     * Result of the last overlap check in clampCueBallPosition.
     */
    private static boolean validPlacement;
    /**
     * Shot power on a 0..15 scale. The power bar fill is the bar icon's height * powerLevel / 15.
     */
    public static float powerLevel;
    /**
     * Power set with up and down in the assisted-power state; it is copied into powerLevel every
     * frame there.
     */
    public static float strength;
    /**
     * Position of the swinging power bar in ms. It moves between 0 and 2000 in the direction given
     * by chargeDirection (+1 or -1).
     */
    private static int chargeMillis = 0;
    private static int chargeDirection = 1;
    /**
     * Cue-tip offset, kept inside a circle of radius 768 by state 1. Both values are cleared after
     * each strike.
     */
    private static int spinX;
    private static int spinY;
    /**
     * Either 0 or 6; key 0 toggles it in state 1.
     */
    private static int cueElevation;
    /**
     * First ball hit by the aim preview, or -1 when the preview hits no ball.
     */
    public static int aimedBall = 0;
    /**
     * Target shown in the ball icon. It is a selection code 17..24 under the eight-ball rules, a
     * ball-based column under nine-ball, and -1 when there is no target.
     */
    public static int targetSelection = -1;
    /**
     * Bit mask of the keys held now; keyReleased clears their bits.
     */
    public static int heldKeys;
    /**
     * Bits set on each press and cleared at the end of handleKeys, so a press and release within
     * one frame still counts as held for that frame.
     */
    public static int pressedKeys;
    /**
     * Key forwarded to the menu screen or the loader on the next frame. Integer.MAX_VALUE means
     * none; the loading path stores -1 after forwarding.
     */
    private static int pendingKeyEvent = Integer.MAX_VALUE;
    /**
     * Players whose index is below this value are human; the others are played by ShotPlanner.
     */
    public static int humanPlayers;
    /**
     * Indices into playerSkills, where 31 means the user's own stats, name and face.
     */
    public static int[] playerIds = new int[2];
    private static Image[] faceIcons = null;
    /**
     * Soft-key presses latched by keyPressed. Whichever reader handles one first consumes it and
     * clears it.
     */
    private static boolean rightSoftKeyPressed;
    private static boolean selectPressed;
    /**
     * Set by the left soft key during play; updateGame then opens the pause menu.
     */
    private static boolean pauseRequested = false;
    /**
     * Frames in the current match. recordFrameWin compares the frame counts against this total.
     */
    public static int matchFrames;
    private static boolean imagesCached = false;
    /**
     * Copy of BallPool.getPlayMode(), refreshed in updateGame. Mode 0 goes to handleTournament, 1
     * to handleQuickMatch, 2 to handleStage and 3 to handleSurvival.
     */
    public static int playMode;
    /**
     * Rule set. layoutBalls racks fifteen balls for 123 and 124 and nine balls for 122, and
     * evaluateShot picks the rule check from this value.
     */
    public static int gameType;
    public static int challengeIndex;
    /**
     * Pots in a row in the arcade modes. recordAction multiplies points by comboCount + 1, and the
     * count resets on a change of player.
     */
    private static int comboCount;
    private static int[] shotCounts = new int[2];
    /**
     * Bit n set means ball n is a legal first target. Bits 0x20000000 and 0x40000000 give the
     * current player's group (both are set while the groups are open), and 0x100 is added once the
     * eight ball is on. For example, 0x6000FEFE allows balls 1-7 and 9-15 with the groups still
     * open.
     */
    public static int activeMask;
    /**
     * While set, the UK eight-ball check waives the cushion and first-contact rules for one shot,
     * then clears this flag.
     */
    private static boolean locked = false;
    public static int[] framesWon = new int[2];
    /**
     * Per-player score displays. secondaryDigits and the two arcade displays are created together
     * with them in createScoreDisplays.
     */
    public static DigitDisplay[] playerScores;
    private static DigitDisplay[] secondaryDigits;
    private static DigitDisplay arcadeScore;
    /**
     * Six pockets in the order nearestPocket uses: 0..2 on the negative-x side from negative to
     * positive y, and 3..5 on the positive-x side. pocketDirections point from each pocket into
     * the table.
     */
    public static Vec2[] pocketTargets;
    public static Vec2[] pocketDirections;
    public static Vec2[] pocketCenters;
    /**
     * 0 lets the cue ball be placed only with y up to -91.328125, 1 lets it be placed anywhere,
     * and 2 means no placement. advanceTurn enters placement state 6 for a human only when this
     * value is not 2.
     */
    public static int ballInHandMode = 0;
    /**
     * Number of wrapped lines in the shown message, at most 7.
     */
    public static int messageLines = 0;
    private static int boxY = 0;
    private static int barInset = 2;
    /**
     * Whether a message popup is open; it stays true while the queue is not empty.
     */
    public static boolean messageVisible;
    private static boolean helpShown = false;
    /**
     * Message queue made of five parallel slots. Slot 0 is the message on screen, and showPrompt
     * drops new messages once all five slots are used.
     */
    private static String[] messageTexts = new String[5];
    public static int messageCount = 0;
    private static boolean[] messageBoxed = new boolean[5];
    private static boolean[] messageLocked = new boolean[5];
    /**
     * Display time in ms for each message; -1 means the message stays until dismissed.
     */
    public static int[] messageTimeouts = new int[5];
    /**
     * Pending bit added to the slot's event while that message is shown and cleared when the
     * message is dismissed.
     */
    private static int[] messagePendingFlags = new int[5];
    private static PoolEvent[] messageActions = new PoolEvent[5];
    private static int[] messageArgs = new int[5];
    public static int[] messageCodes = new int[5];
    /**
     * Set when a message appears and cleared once no key is held.
     */
    private static boolean popupWaiting = false;
    /**
     * Scores earned during the simulated shot, each stored as [points, text code] with its event
     * in pendingActions. Entries are released when the replay reaches each event's time.
     */
    public static int[][] pendingScores = new int[10][3];
    /**
     * On-screen score popups, each stored as [points, text code, age in ms]. Entries expire after
     * 1500 ms.
     */
    public static int[][] floatingTexts = new int[10][3];
    public static PoolEvent[] pendingActions;
    public static Vec2[] floatingPositions;
    public static int[] floatingWidths = new int[10];
    public static int pendingCount = 0;
    public static int floatingCount = 0;
    private static boolean keyHeld;
    private static boolean inputBlocked = false;
    public static boolean gamePaused;
    /**
     * Ball picked in target cycling and in the debug ball editors.
     */
    public static int currentBall = 1;
    /**
     * Eleven millisecond timers. Slot 3 is idle time since the last key, 5 the age of the shown
     * message, 7 the table page and scroll animation, 8 the menu open/close progress (0..500), and
     * 10 the bonus-clock remainder.
     */
    public static int[] timers = new int[11];
    /**
     * Next icon for loadIconStep to load.
     */
    private static int loadIndex = 0;
    /**
     * Images loaded from iconPaths, with their sizes. Icon 7 is the row image whose height sets
     * the spacing of menu and message rows.
     */
    private static Image[] icons;
    private static int[] iconWidths;
    private static int[] iconHeights;
    private static final String[] iconPaths = {
        "/helpercueangle.png", "/powerbar.png", "/helperspot.png",
        "/whiteballmoveicon.png", "/nowhiteicon.png", "/powerbarinside.png",
        "/popuptop.png", "/popupmiddle.png", "/popupbottom.png",
        "/ballssmall.png", "/nominatebar.png", "/nominateselector.png",
        "/slowmo.png", "/targetpower.png", "/ballssmall9ball.png"
    };
    private static boolean bonusMode = false;
    private static int lineStep = 0;
    /**
     * Whether the arcade clock counts down this frame.
     */
    public static boolean clockRunning = false;
    private static DigitDisplay arcadeClock;
    private static int bonusStage = 0;
    /**
     * menuState before the last change. While it is 2, setMenuState ignores every change.
     */
    private static int prevMenuState;
    /**
     * Top-level mode: 15 at start, 0 for the menus run by GameScreen2, 1 for play. runFrame
     * handles 2, 13, 14 and 17 itself.
     */
    public static int menuState = 15;
    /**
     * Overlay that pauseScene interrupted; closeMenu reopens it instead of simply closing.
     */
    private static int pendingMenu = -1;
    /**
     * Id of the overlay menu that is shown or opening.
     */
    private static int currentScreen = -1;
    /**
     * 0 while an overlay menu is up; any other value means play is active. leaveGame stores its
     * exit code here briefly.
     */
    public static int phase = 1;
    public static boolean menuLocked = false;
    /**
     * An open or close animation is running; menuOpening tells which way timers[8] moves.
     */
    private static boolean menuTransition = false;
    private static boolean menuHasCursor = false;
    private static boolean menuOpening = false;
    /**
     * A backdrop is drawn during the pause menu's opening or during a close that carries flag
     * 0x10.
     */
    private static boolean backdropActive = false;
    private static int nextMenu = -1;
    /**
     * Work to do when the closing animation ends: 2 opens nextMenu, 4 leaves the game, 0x10
     * unpauses, and 0x20 starts online request 1.
     */
    private static int closeFlags = 0;
    /**
     * Event and pending bit held while the overlay is open. showScreen adds the bit and the end of
     * closing clears it, so the event's handler waits for the menu.
     */
    private static PoolEvent menuListener;
    private static int menuListenerId = 0;
    /**
     * Key seen on the previous menu frame, so a held key acts only once.
     */
    private static int lastMenuKey = 0;
    private static int selectedItem = 0;
    private static int itemCount = 0;
    private static int itemsHeight = 0;
    private static int menuHeight = 0;
    private static int menuTop = 0;
    private static int menuWidth = 0;
    private static int[] menuItems = new int[8];
    private static int menuTitle;
    /**
     * Tournament table view. currentPage and targetPage are rounds, scrollOffset is the target
     * vertical shift in pixels (0 or negative), scrollStart is where the current scroll began, and
     * scrollDuration is its length in ms.
     */
    private static int currentPage = 0;
    private static int targetPage = 0;
    private static int scrollStart = 0;
    private static int scrollOffset = 0;
    private static int columnGap = 0;
    private static int visibleLines = 0;
    private static int pageWidth = 0;
    private static int scrollDuration = 0;
    private static boolean pageChanging = false;
    private static boolean scrolling = false;
    /**
     * Text shown for message code 4.
     */
    private static String message = null;
    /**
     * Set to skip the computer's shot camera, or to end the stage's intro wait early.
     */
    public static boolean skipRequested;
    /**
     * Rack geometry. Rack position k lies in row rowOfSlot[k] and column colOfSlot[k] of a
     * five-row triangle; slotOrder and nineBallSlotOrder give the ball number placed at each
     * position.
     */
    private static final int[] rowOfSlot;
    private static final int[] colOfSlot;
    public static final int[] slotOrder;
    private static final int[] nineBallSlotOrder;
    public static final int[] colorPalette = {
        16777215, 16763904, 4210943, 16719904, 10027212, 16737792, 39219, 10027059, 4210752, 16763904
    };
    /**
     * Table spots stored as x, y pairs. setupSingleBall puts the cue ball at [6], [7], and
     * respotBall uses [1] as the cue ball's y.
     */
    public static float[] tableSpots;
    /**
     * Set by sizeChanged; runFrame checks it while in menuState 15.
     */
    private static boolean layoutDirty = true;
    /**
     * Three skill values per player id 0..31, read through getSkill. Skill 0 goes to ShotPlanner,
     * skill 1 narrows the guide scatter, and skill 2 scales shot power.
     */
    public static final byte[][] playerSkills = {
        {95, 95, 90}, {90, 88, 90}, {91, 88, 87}, {89, 80, 87}, {85, 80, 87},
        {80, 70, 97}, {65, 95, 80}, {80, 80, 80}, {60, 90, 80}, {75, 75, 70},
        {74, 81, 60}, {70, 80, 60}, {80, 80, 40}, {70, 70, 70}, {80, 60, 61},
        {55, 80, 75}, {60, 80, 55}, {65, 78, 60}, {60, 82, 49}, {65, 70, 60},
        {48, 57, 75}, {45, 65, 50}, {57, 50, 47}, {50, 60, 50}, {50, 55, 48},
        {50, 50, 50}, {25, 80, 54}, {68, 25, 42}, {40, 45, 55}, {41, 46, 40},
        {40, 60, 30}, {75, 20, 10}
    };
    /**
     * Cosine between the preview cue ball's path after contact and the object ball's path.
     * awardSkillPoints uses 1 - cutCosine.
     */
    public static float cutCosine = 0.0F;
    /**
     * powerLevel / 15 when the shot power was above 10, otherwise 0.
     */
    public static float aimPower = 0.0F;
    /**
     * Points per kind of shot event in recordAction. Index 5 is the bonus for potting more than
     * one ball.
     */
    private static final int[] actionPoints = {100, 100, 100, 150, 150, 500};
    /**
     * Non-pot events in this shot; achievements 4 and 5 need 3 and 6 of them.
     */
    private static int actionCounter = 0;
    private static int quarterHeight = 0;
    private static int powerBarFill = 0;
    private static int targetPowerFill = 0;
    /**
     * Arrow size derived from the screen width: width / 35 + 1.
     */
    public static int arrowSize = 0;
    /**
     * runFrame uses jitterOffset and jitterDirection to bob arrowOffset by a few pixels each
     * frame.
     */
    private static int jitterOffset = 0;
    private static int arrowOffset = 0;
    private static int jitterDirection = 1;
    /**
     * Cushion outline of 43 points built by buildCushionPoints: straight rail ends joined by arcs
     * taken from ringPoints moved to each pocket.
     */
    public static Vec2[] cushionPoints;
    /**
     * Eight points on a circle of radius tableGeometry[8] - 6.640625, plus a closing copy of the
     * first point.
     */
    public static Vec2[] ringPoints;
    /**
     * Nine table dimensions. [0] and [1] match the corner pocket targets, [5] and [6] are the
     * corner pocket centres, [7] is the side pocket x, [8] is the ring radius plus a ball radius,
     * and [2] to [4] offset the cushion end points. Debug action 5 edits them in steps of 16.
     */
    public static float[] tableGeometry = null;
    /**
     * Index into tableGeometry that debug action 5 edits.
     */
    private static int modIndex = 0;
    /**
     * Horizontal offset of the versus screen, sliding from the screen width down to 0.
     */
    private static int versusSlide = 0;
    public static boolean isVisible = false;
    private static boolean musicRestartPending = false;
    /**
     * Achievements earned but not yet announced; showPendingAchievements shows and clears them.
     */
    private static boolean[] pendingAchievements = new boolean[14];

    /**
     * Commands are not handled here; all input goes through keyPressed and keyReleased.
     */
    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Measures the screen at once, so the layout fields hold values before initScreen runs.
     */
    public GameScreen(boolean active, WCP20083D midlet) {
        super(active);
        this.midlet = midlet;
        measureScreen();
    }

    /**
     * Called when the platform hides the canvas: stops sound and, during play, opens the pause
     * menu.
     */
    public final void hideNotify() {
        pauseScene();
    }

    public final void showNotify() {
        resumeScene();
    }

    /**
     * Caches the size and derived layout values. For a 240 x 320 screen the centre is (120, 160),
     * quarterHeight is 80 and arrowSize is 240 / 35 + 1 = 7.
     */
    private final void measureScreen() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        quarterHeight = screenHeight / 4;
        arrowSize = (screenWidth / 35) + 1;
        TextPager.setScreenSize(screenWidth, screenHeight);
    }

    /**
     * Any index outside 0..10, such as the -1 that prepareRestart passes, clears all eleven
     * timers.
     */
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

    /**
     * Sets up fonts, score displays, key arrays and table spots. The whole body is guarded, so a
     * failure leaves the later fields unset instead of throwing.
     */
    public final void initScreen() {
        try {
            measureScreen();
            TextPager.setScreenSize(screenWidth, screenHeight);
            TextPager.setSoftLabels(-1, -1);
            lastFrameTime = System.currentTimeMillis();
            frameTime = lastFrameTime;
            playerIds = new int[2];
            // keep the step odd
            lineStep = TextPager.lineHeight;
            if ((lineStep & 1) == 0) {
                lineStep++;
            }
            TextPager.measureString("0");
            TextPager.measureString("(");
            TextPager.measureString("0");
            createScoreDisplays();
            Vec2.init();
            // Twenty input slots. handleKeys needs these arrays, and clearInputFlags does nothing
            // while they are still null.
            inputState = new short[20];
            inputCounts = new short[20];
            previousInputState = new short[20];
            heldKeys = 0;
            tableSpots = new float[14];
            tableSpots[0] = -20.1796875F;
            tableSpots[1] = -96.78571F;
            tableSpots[2] = -29.596874F;
            tableSpots[3] = -96.78571F;
            tableSpots[4] = 29.596874F;
            tableSpots[5] = tableSpots[3];
            tableSpots[6] = 0.0F;
            tableSpots[7] = tableSpots[3];
            tableSpots[8] = 0.0F;
            tableSpots[9] = 0.0F;
            tableSpots[10] = 0.0F;
            tableSpots[11] = 84.6875F;
            tableSpots[12] = 0.0F;
            tableSpots[13] = 141.14583F;
        } catch (Throwable error) {
        }
    }

    public static final void startSoundsA() {
        SoundBank.allocatePlayers();
        SoundBank.setModeTwo();
    }

    public static final void startSoundsB() {
        SoundBank.allocatePlayers();
        SoundBank.setModeOne();
    }

    public static final void stopSoundsA() {
        SoundBank.stopAllSounds();
        SoundBank.releaseAll();
    }

    public static final void stopSoundsB() {
        SoundBank.stopAllSounds();
        SoundBank.releaseAll();
    }

    public static final void commitSave() {
        SaveStore.saveToRecord();
    }

    /**
     * Creates five-digit score displays for both players and the arcade score, and a three-digit
     * arcade clock. prepareRestart and loadFromStats need these displays to exist.
     */
    private static final void createScoreDisplays() {
        playerScores = new DigitDisplay[2];
        secondaryDigits = new DigitDisplay[2];
        playerScores[0] = new DigitDisplay(5, true);
        secondaryDigits[0] = new DigitDisplay(5, true);
        playerScores[1] = new DigitDisplay(5, true);
        secondaryDigits[1] = new DigitDisplay(5, true);
        arcadeScore = new DigitDisplay(5, true);
        arcadeClock = new DigitDisplay(3, true);
    }

    /**
     * Rebuilds every ball, the table outline and the shot buffers for a fresh game. Balls start
     * parked off the table (flags 0xe, z = 13.28125), and scores and timers are cleared.
     * tableGeometry must be filled before initTablePoints and initCushionPoints, because both read
     * it.
     */
    public static final void prepareRestart() {
        // Zero times make the next runFrame see a long gap, which it clamps to 1000 ms.
        lastFrameTime = 0L;
        frameTime = 0L;
        BallPool.init();
        balls = new Ball[17];
        simBalls = new Ball[17];
        previewBalls = new Ball[17];
        for (int i = 16; i >= 0; i--) {
            balls[i] = new Ball(0);
            balls[i].flags = balls[i].flags | 0xe;
            balls[i].setPosition(0.0F, 0.0F, 13.28125F);
            simBalls[i] = new Ball(0);
            simBalls[i].flags = simBalls[i].flags | 0xe;
            // Index 0 of the preview set is the separate previewCueBall, so the preview never
            // moves the real cue ball.
            if (i > 0) {
                previewBalls[i] = balls[i];
            }
        }
        previewCueBall = new Ball(0);
        previewCueBall.radius = 6.640625F;
        previewBalls[0] = previewCueBall;
        for (int i = 16; i >= 0; i--) {
            balls[i].contacts.ensureCapacity();
            simBalls[i].contacts.ensureCapacity();
        }
        previewCueBall.contacts.ensureCapacity();
        previewCueBall.isPreview = true;
        initShotSlots();
        CueController.setBalls(balls);
        clearEvents();
        if (tableGeometry == null) {
            tableGeometry = new float[9];
        }
        tableGeometry[0] = 80.71875F;
        tableGeometry[1] = 169.375F;
        tableGeometry[2] = 6.375F;
        tableGeometry[3] = 7.0F;
        tableGeometry[4] = 18.375F;
        tableGeometry[5] = 93.8125F;
        tableGeometry[6] = 181.5F;
        tableGeometry[7] = 100.703125F;
        tableGeometry[8] = 16.0F;
        initTablePoints();
        initCushionPoints();
        CueController.deactivate();
        DigitDisplay.initMetrics();
        playerScores[0].reset();
        playerScores[1].reset();
        resetTimer(-1);
        System.gc();
        messageCount = 0;
        // State 11 has no setup branch in changeState, so this call only records the state and
        // refreshes the soft labels.
        changeState(11);
        // Starts at mid-scale power, 7.5 out of 15, which fills half the bar.
        float initialPower = 7.5F;
        powerLevel = initialPower;
        strength = initialPower;
        targetSelection = -1;
        CueController.s_playerVisible = false;
        CueController.s_showAimGuide = false;
        firstLagShown = false;
    }

    private static void initShotSlots() {
        snapshots = new ShotSlot[17];
        for (int i = 16; i >= 0; i--) {
            snapshots[i] = new ShotSlot();
        }
    }

    /**
     * Copies the first ballCount balls into simBalls and clears both sets' contact data. Balls
     * above ballCount keep whatever state they had.
     */
    private static void syncSimBalls() {
        for (int i = ballCount - 1; i >= 0; i--) {
            simBalls[i].position.set(balls[i].position);
            simBalls[i].velocity.set(balls[i].velocity);
            simBalls[i].flags = balls[i].flags;
            simBalls[i].reset();
            balls[i].reset();
            simBalls[i].radius = 6.640625F;
        }
    }

    /**
     * -1 marks that no pocket has been recorded for each ball in play.
     */
    private static void clearPocketIndices() {
        for (int i = ballCount - 1; i >= 0; i--) {
            balls[i].pocketIndex = -1;
        }
    }

    public static final void enterPlay() {
        setMenuState(1);
    }

    /**
     * Rebuilds the tournament game from the saved stats before entering play.
     */
    public static final void continueMatch() {
        loadFromStats();
        setMenuState(1);
    }

    /**
     * The array is made only once, but the points are rebuilt on every call, which is how debug
     * edits of tableGeometry take effect.
     */
    private static void initCushionPoints() {
        if (cushionPoints == null) {
            cushionPoints = new Vec2[43];
        }
        buildCushionPoints();
    }

    /**
     * Sets three vectors per pocket at z = -6.640625: a target used by ShotPlanner, the pocket
     * centre passed to Ball.setTable, and a unit direction into the table. The diagonal
     * (1.4140625, 1.4140625) normalises to about (0.707, 0.707).
     */
    private static final void initTablePoints() {
        pocketTargets = new Vec2[6];
        pocketDirections = new Vec2[6];
        pocketCenters = new Vec2[6];
        pocketTargets[0] = new Vec2(-80.71875F, -169.375F, -6.640625F);
        pocketTargets[1] = new Vec2(-tableGeometry[7], 0.0F, -6.640625F);
        pocketTargets[2] = new Vec2(-80.71875F, 169.375F, -6.640625F);
        pocketTargets[3] = new Vec2(80.71875F, -169.375F, -6.640625F);
        pocketTargets[4] = new Vec2(tableGeometry[7], 0.0F, -6.640625F);
        pocketTargets[5] = new Vec2(80.71875F, 169.375F, -6.640625F);
        pocketCenters[0] = new Vec2(-tableGeometry[5], -tableGeometry[6], -6.640625F);
        pocketCenters[1] = new Vec2(-tableGeometry[7], 0.0F, -6.640625F);
        pocketCenters[2] = new Vec2(-tableGeometry[5], tableGeometry[6], -6.640625F);
        pocketCenters[3] = new Vec2(tableGeometry[5], -tableGeometry[6], -6.640625F);
        pocketCenters[5] = new Vec2(tableGeometry[5], tableGeometry[6], -6.640625F);
        pocketCenters[4] = new Vec2(tableGeometry[7], 0.0F, -6.640625F);
        pocketDirections[0] = new Vec2(1.4140625F, 1.4140625F, 0.0F);
        pocketDirections[0].normalize();
        pocketDirections[1] = new Vec2(1.0F, 0.0F, 0.0F);
        pocketDirections[1].normalize();
        pocketDirections[2] = new Vec2(1.4140625F, -1.4140625F, 0.0F);
        pocketDirections[2].normalize();
        pocketDirections[3] = new Vec2(-1.4140625F, 1.4140625F, 0.0F);
        pocketDirections[3].normalize();
        pocketDirections[4] = new Vec2(-1.0F, 0.0F, 0.0F);
        pocketDirections[4].normalize();
        pocketDirections[5] = new Vec2(-1.4140625F, -1.4140625F, 0.0F);
        pocketDirections[5].normalize();
    }

    /**
     * Builds the cushion outline. The ring is shifted onto a pocket with CueController.addOffset,
     * some of its points are copied as the arc around that pocket, and subtractOffset moves it
     * back before the next pocket, so the ring always returns to the origin. Pockets are visited
     * in the order 2, 5, 4, 3, 0, 1, then 2 again. The straight rail ends between arcs are
     * mirrored from earlier points.
     */
    private static final void buildCushionPoints() {
        System.gc();
        ringPoints = new Vec2[9];
        int i = 0;
        // Eight points 45 degrees apart. With tableGeometry[8] = 16 the radius is 16 - 6.640625 =
        // 9.359375.
        for (i = 0; i < 8; ++i) {
            float angle = i * 3.1415927F * 2.0F / 8.0F;
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);
            ringPoints[i] = new Vec2(sin * (tableGeometry[8] - 6.640625F), cos * (tableGeometry[8] - 6.640625F), 0.0F);
        }
        // close the ring with a copy of the first point
        ringPoints[i] = new Vec2(ringPoints[0].x, ringPoints[0].y, ringPoints[0].z);
        CueController.addOffset(ringPoints, 2);
        // The outline starts on the arc of pocket 2 and ends on that arc again at entries 41 and
        // 42.
        cushionPoints[0] = new Vec2(ringPoints[1].x, ringPoints[1].y, 0.0F);
        CueController.subtractOffset(ringPoints, 2);
        cushionPoints[1] = new Vec2(-tableGeometry[0] + tableGeometry[2], tableGeometry[1], 0.0F);
        cushionPoints[2] = new Vec2(tableGeometry[0] - tableGeometry[2], tableGeometry[1], 0.0F);
        CueController.addOffset(ringPoints, 5);
        cushionPoints[3] = new Vec2(ringPoints[7].x, ringPoints[7].y, 0.0F);
        cushionPoints[4] = new Vec2(ringPoints[0].x, ringPoints[0].y, 0.0F);
        cushionPoints[5] = new Vec2(ringPoints[1].x, ringPoints[1].y, 0.0F);
        cushionPoints[6] = new Vec2(ringPoints[2].x, ringPoints[2].y, 0.0F);
        cushionPoints[7] = new Vec2(ringPoints[3].x, ringPoints[3].y, 0.0F);
        // Rail end near the corner, short of the table end by the offset in tableGeometry[3].
        cushionPoints[8] = new Vec2(tableGeometry[0], cushionPoints[1].y - tableGeometry[3], 0.0F);
        CueController.subtractOffset(ringPoints, 5);
        CueController.addOffset(ringPoints, 4);
        cushionPoints[9] = new Vec2(tableGeometry[0], tableGeometry[4], 0.0F);
        cushionPoints[10] = new Vec2(ringPoints[0].x, ringPoints[0].y, 0.0F);
        cushionPoints[11] = new Vec2(ringPoints[1].x, ringPoints[1].y, 0.0F);
        cushionPoints[12] = new Vec2(ringPoints[2].x, ringPoints[2].y, 0.0F);
        cushionPoints[13] = new Vec2(ringPoints[3].x, ringPoints[3].y, 0.0F);
        cushionPoints[14] = new Vec2(ringPoints[4].x, ringPoints[4].y, 0.0F);
        cushionPoints[15] = new Vec2(tableGeometry[0], -tableGeometry[4], 0.0F);
        CueController.subtractOffset(ringPoints, 4);
        CueController.addOffset(ringPoints, 3);
        cushionPoints[16] = new Vec2(cushionPoints[8].x, -cushionPoints[8].y, 0.0F);
        cushionPoints[17] = new Vec2(ringPoints[1].x, ringPoints[1].y, 0.0F);
        cushionPoints[18] = new Vec2(ringPoints[2].x, ringPoints[2].y, 0.0F);
        cushionPoints[19] = new Vec2(ringPoints[3].x, ringPoints[3].y, 0.0F);
        cushionPoints[20] = new Vec2(ringPoints[4].x, ringPoints[4].y, 0.0F);
        cushionPoints[21] = new Vec2(ringPoints[5].x, ringPoints[5].y, 0.0F);
        cushionPoints[22] = new Vec2(cushionPoints[2].x, -cushionPoints[2].y, 0.0F);
        CueController.subtractOffset(ringPoints, 3);
        CueController.addOffset(ringPoints, 0);
        cushionPoints[23] = new Vec2(-cushionPoints[22].x, cushionPoints[22].y, 0.0F);
        cushionPoints[24] = new Vec2(ringPoints[3].x, ringPoints[3].y, 0.0F);
        cushionPoints[25] = new Vec2(ringPoints[4].x, ringPoints[4].y, 0.0F);
        cushionPoints[26] = new Vec2(ringPoints[5].x, ringPoints[5].y, 0.0F);
        cushionPoints[27] = new Vec2(ringPoints[6].x, ringPoints[6].y, 0.0F);
        cushionPoints[28] = new Vec2(ringPoints[7].x, ringPoints[7].y, 0.0F);
        cushionPoints[29] = new Vec2(-cushionPoints[16].x, cushionPoints[16].y, 0.0F);
        CueController.subtractOffset(ringPoints, 0);
        CueController.addOffset(ringPoints, 1);
        cushionPoints[30] = new Vec2(-cushionPoints[15].x, cushionPoints[15].y, 0.0F);
        cushionPoints[31] = new Vec2(ringPoints[4].x, ringPoints[4].y, 0.0F);
        cushionPoints[32] = new Vec2(ringPoints[5].x, ringPoints[5].y, 0.0F);
        cushionPoints[33] = new Vec2(ringPoints[6].x, ringPoints[6].y, 0.0F);
        cushionPoints[34] = new Vec2(ringPoints[7].x, ringPoints[7].y, 0.0F);
        // ringPoints[8] is the closing copy of point 0.
        cushionPoints[35] = new Vec2(ringPoints[8].x, ringPoints[8].y, 0.0F);
        cushionPoints[36] = new Vec2(-cushionPoints[9].x, cushionPoints[9].y, 0.0F);
        CueController.subtractOffset(ringPoints, 1);
        CueController.addOffset(ringPoints, 2);
        cushionPoints[37] = new Vec2(-cushionPoints[8].x, cushionPoints[8].y, 0.0F);
        cushionPoints[38] = new Vec2(ringPoints[5].x, ringPoints[5].y, 0.0F);
        cushionPoints[39] = new Vec2(ringPoints[6].x, ringPoints[6].y, 0.0F);
        cushionPoints[40] = new Vec2(ringPoints[7].x, ringPoints[7].y, 0.0F);
        cushionPoints[41] = new Vec2(ringPoints[0].x, ringPoints[0].y, 0.0F);
        cushionPoints[42] = new Vec2(ringPoints[1].x, ringPoints[1].y, 0.0F);
        CueController.subtractOffset(ringPoints, 2);
        // The finished outline, the ring and the pocket centres are handed to Ball for collisions.
        ArenaRenderer.buildRingMesh(8);
        Ball.setTable(cushionPoints, ringPoints, pocketCenters);
        System.gc();
    }

    /**
     * Loads both players' faces from facePath. An IOException stops at the failing face and leaves
     * it, and any face after it, null.
     */
    private static final void loadFaceIcons() {
        System.gc();
        try {
            faceIcons = null;
            faceIcons = new Image[2];
            for (int i = 0; i < 2; i++) {
                System.gc();
                faceIcons[i] = Image.createImage(facePath(playerIds[i]));
                System.gc();
            }
            // The first face's height also sets layout spacing in GameScreen2 and in the hint box.
            GameScreen2.iconHeight = faceIcons[0].getHeight();
        } catch (IOException error) {
        }
    }

    /** Loads one icon per call; returns true once all icons are loaded. */
    public static final boolean loadIconStep() {
        // A failed load skips the increment below, so the same icon is tried again on the next
        // call.
        if (icons == null) {
            icons = new Image[15];
            iconWidths = new int[15];
            iconHeights = new int[15];
        }
        try {
            System.gc();
            if (loadIndex != -1 && loadIndex != -1) {
                icons[loadIndex] = Image.createImage(iconPaths[loadIndex]);
                iconWidths[loadIndex] = icons[loadIndex].getWidth();
                iconHeights[loadIndex] = icons[loadIndex].getHeight();
                System.gc();
            }
            loadIndex++;
        } catch (Throwable error) {
        }
        // After icon 14 loads, loadIndex goes to 15 and back to 14, so later calls reload icon 14
        // and keep returning true.
        if (loadIndex == 15) {
            loadIndex--;
            return true;
        }
        return false;
    }

    /**
     * Keeps the cached layout in step with a new size. Here quarterHeight is a fifth of the
     * height, while measureScreen uses a quarter.
     */
    public final void sizeChanged(int newWidth, int newHeight) {
        try {
            screenWidth = newWidth;
            screenHeight = newHeight;
            centerX = screenWidth >> 1;
            centerY = screenHeight >> 1;
            updateOrientation();
            layoutDirty = true;
            quarterHeight = screenHeight / 5;
            CameraDirector.resetProjection();
            TextPager.setScreenSize(newWidth, newHeight);
            // the icons are not there before they are loaded: the menu's row is then laid out as it opens
            menuTop = centerY - (menuHeight * icons[7].getHeight() >> 1);
        } catch (Exception error) {
        }
    }

    /**
     * Landscape runs a pause and a resume at once, which opens the pause menu during play.
     */
    public static final void updateOrientation() {
        if (screenWidth > screenHeight) {
            landscape = true;
        } else {
            landscape = false;
        }
        if (landscape) {
            pauseScene();
            resumeScene();
        }
    }

    /**
     * Marks the game invisible, stops sound and pauses the app. During play with no dialog open,
     * it also opens the pause menu without animation.
     */
    private static void pauseScene() {
        isVisible = false;
        SoundBank.stopCurrent();
        WCP20083D.paused = true;
        // Skipped while the loading overlay 22 is up.
        if (menuState == 1 && WCP20083D.dialogId == -1 && (phase != 0 || currentScreen != 22)) {
            // Remembers an open overlay other than the pause and quit menus, so that closing the
            // pause menu returns to it.
            if (phase == 0 && currentScreen != 20 && currentScreen != 21) {
                pendingMenu = currentScreen;
            }
            showScreen(20, false, menuListener, menuListenerId);
        }
        menuLocked = false;
        clearInputFlags();
    }

    /**
     * Restarts the music during play, and clears the pause only when WCP20083D.autoResume allows
     * it. The resume request is left for runFrame unless the scheduler is loading.
     */
    private static void resumeScene() {
        if (menuState == 1) {
            startMusic();
        }
        if (WCP20083D.autoResume) {
            WCP20083D.paused = false;
        }
        isVisible = true;
        if (!TaskScheduler.isLoading()) {
            WCP20083D.resumeRequested = true;
        }
    }

    public static final boolean checkPlatform() {
        return WCP20083D.checkPlatform(midlet);
    }

    /**
     * Adds shot-quality points to the user's three stats and announces each stat that addStat
     * reports as raised. A stat that did not rise but already stands at 100 earns an achievement
     * instead. For example, aimPower 0.8 gives 24 points to stat 2, cutCosine 0.6 gives (1 - 0.6)
     * * 50 = 20 to stat 0, and stat 1 always gets 20. Returns whether any stat rose.
     */
    private static final boolean awardSkillPoints() {
        boolean found = false;
        int[] args = new int[1];
        if (PlayerStats.addStat(2, (int)(aimPower * 30.0F))) {
            args[0] = 120;
            showPrompt(TextPager.formatString(249, args), 0, 0, 3000, true, 8192, BallPool.getActiveEvent(), false);
            found = true;
        } else if (getSkill(31, 2) == 100) {
            awardAchievement(11);
        }
        if (PlayerStats.addStat(0, (int)((1.0F - cutCosine) * 50.0F))) {
            args[0] = 118;
            showPrompt(TextPager.formatString(249, args), 0, 0, 3000, true, 8192, BallPool.getActiveEvent(), false);
            found = true;
        } else if (getSkill(31, 0) == 100) {
            awardAchievement(12);
        }
        if (PlayerStats.addStat(1, 20)) {
            args[0] = 119;
            showPrompt(TextPager.formatString(249, args), 0, 0, 3000, true, 8192, BallPool.getActiveEvent(), false);
            found = true;
        } else if (getSkill(31, 1) == 100) {
            awardAchievement(13);
        }
        return found;
    }

	/**
	 * During quick-match play every player gets 50. Otherwise id 31 reads the user's stored skills
	 * and other ids read the playerSkills table.
	 */
	public static final int getSkill(final int playerId, final int skill) {
		if (menuState == 1 && BallPool.getPlayMode() == 1) {
			return 50;
		}
		if (playerId == 31) {
			return PlayerStats.skills[skill];
		}
		return playerSkills[playerId][skill];
	}

	/**
	 * The user's name is shortened once when wider than three fifths of the screen, dropping four
	 * characters and appending '...'. Other players use text 53 + 2 * id + 1; for example, id 3
	 * gives text 60.
	 */
	public static final String getPlayerName(final int playerId) {
		if (playerId == 31) {
			final String nameCopy = new String(HighScores.playerName);
			String result = null;
			if (TextPager.measureString(HighScores.playerName) > screenWidth * 3 / 5) {
				result = new String(new StringBuffer().append(HighScores.playerName.substring(0, HighScores.playerName.length() - 4)).append("...").toString());
			} else {
				result = new String(HighScores.playerName);
			}

			return result;
		}
		return TextPager.getString(53 + playerId * 2 + 1);
	}

	/**
	 * Id 7 gives "/face7.png", and id 31 produces a path of the same form.
	 */
	public static final String facePath(final int playerId) {
		if (playerId == 31) {
			return "/face31.png";
		}
		return new StringBuffer().append("/face").append(playerId).append(".png").toString();
	}

	/**
	 * Clears the replay time, the counters, the event list, BallPool's shot data, the score
	 * buffers and the contact solver state before a new simulation.
	 */
	private static void resetShotState() {
		CueController.s_replayTime = 0.0F;
		tickCounter = 0;
		actionCounter = 0;
		clearEvents();
		BallPool.reset();
		initPendingBuffers();
		ContactSolver.clearAll();
	}

	/**
	 * Saves the replay start state of every ball in play.
	 */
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

	/**
	 * Rewinds the replay. The balls return to the saved state, pocket indices and the contact
	 * solver are reset, and the replay clock and event cursor go back to zero, so CueController
	 * replays from the start.
	 */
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
		ContactSolver.rewindBodies(simBalls, ballCount);
		CueController.s_replayTime = 0.0F;
		CueController.s_needsUpdate = true;
		CueController.s_tickCount = 0;
		eventIndex = 0;
	}

	/**
	 * Sets up a stage from FormationTable: its game type, ball layout and ball count, its first
	 * target mask and its intro messages. A stage whose duration is -1 runs without the clock; any
	 * other stage enters state 2, which starts the clock.
	 */
	private static final void loadChallenge(final PoolEvent event) {
		new StringBuffer().append("Loading challenge: ").append(BallPool.getCurrentStage()).toString();
		challengeIndex = BallPool.getCurrentStage();
		gameType = FormationTable.stageGameTypes[challengeIndex];
		layoutBalls();
		// applyLayout places the stage's balls over the standard rack and returns how many are in
		// use.
		ballCount = FormationTable.applyLayout(balls, challengeIndex);
		// Nine-ball starts on ball 1 (bit 2). The other rules run updateShotMode with 65534, which
		// counts every ball 1-15 as on the table.
		if (gameType == 122) {
			activeMask |= 2;
		} else {
			updateShotMode(65534);
		}
		ballInHandMode = 2;
		arcadeScore.reset();
		syncSimBalls();
		// Stages 0-5 show coded message 12 for the stage. Later stages show hint 6 and text 188
		// formatted with 167 + (gameType - 122), so type 122 gives 167 and type 124 gives 169.
		if (BallPool.getCurrentStage() < 6) {
			queueCodedMessage(12, -1, -1, true, BallPool.getCurrentStage(), 8192, event, false);
		} else {
			queueHint(6, event, 8192, false);
			showPrompt(TextPager.formatString(188, new int[]{ 167 + (gameType - 122) }), 12, 0, -1, true, 8192, event, false);
		}
		if (FormationTable.durations[BallPool.getCurrentStage()] != -1) {
			changeState(2);
		} else {
			clockRunning = false;
		}
	}

	/**
	 * Starts a frame: no ball in hand, power 7.5, aim 0, scores cleared, a new rack, and
	 * ShotPlanner reset with six pockets.
	 */
	private static final void resetRack() {
		skipRequested = false;
		ballInHandMode = 0;
		powerLevel = 7.5F;
		aimAngle = 0;
		playerScores[0].reset();
		playerScores[1].reset();
		changeState(11);
		layoutBalls();
		ShotPlanner.init(ballCount, 6, pocketTargets, pocketDirections, balls, 6.640625F);
	}

	private static final void resetTallies() {
		syncSimBalls();
		secondaryDigits[0].reset();
		secondaryDigits[1].reset();
		framesWon[0] = framesWon[1] = 0;
	}

	/**
	 * In tournament mode, saves progress first. Then a human with a ball in hand enters placement
	 * (state 6), and every other case goes to aiming (state 0).
	 */
	private static final void advanceTurn() {
		if (BallPool.getPlayMode() == 0) {
			PlayerStats.update(balls, BallPool.getCurrentPlayer(), playerScores, secondaryDigits, ballInHandMode, BallPool.getTurnEvent(), activeMask, gameType);
		}
		if (ballInHandMode != 2 && BallPool.getCurrentPlayer() < humanPlayers) {
			changeState(6);
		} else {
			changeState(0);
		}
		if (BallPool.getCurrentPlayer() < humanPlayers) {
			skipRequested = false;
		}
	}

	/**
	 * Counts the frame and decides the match once the trailing player can no longer catch up. With
	 * matchFrames 5 and a score of 3-0, two frames remain and 0 + 2 < 3, so player 0 wins; at 2-1
	 * nothing is decided yet.
	 */
	private static final void recordFrameWin() {
		++framesWon[BallPool.getFrameWinner()];
		final int remaining = (matchFrames - (framesWon[0] + framesWon[1]));
		int winner = -1;
		if (framesWon[0] + remaining < framesWon[1]) {
			winner = 1;
		}
		if (framesWon[1] + remaining < framesWon[0]) {
			winner = 0;
		}
		if (winner != -1) {
			BallPool.setMatchWinner(winner);
		}
		// In tournament mode, stores the updated score in the bracket and, once the match is
		// decided, closes it.
		if (playMode == 0) {
			TileGrid.setMatch(TileGrid.getCurrentRound(), 0, new BytePair((byte) playerIds[0], (byte) playerIds[1], (byte) framesWon[0], (byte) framesWon[1]));
			if (winner != -1) {
				finishMatch();
			}
		}
	}

	private static final void finishMatch() {
		closeMatch();
	}

	/**
	 * Arcade and quick modes mark the game done; tournament mode moves the bracket to the next
	 * round.
	 */
	private static final void closeMatch() {
		if (BallPool.getPlayMode() != 0) {
			BallPool.getCurrent().markDone();
		} else {
			TileGrid.advanceRound();
		}
	}

	/**
	 * Rebuilds a saved tournament game: game type, scores, bracket slot, event chain, ball-in-hand
	 * and target state, and ball positions. Which events are recreated follows
	 * PlayerStats.activeFlags.
	 */
	private static final void loadFromStats() {
		gameType = PlayerStats.rulesId;
		BallPool.setCurrent(BallPool.newTournamentEvent(gameType));
		layoutBalls();
		playerScores[0].setValue(PlayerStats.recentA[0]);
		playerScores[1].setValue(PlayerStats.recentA[1]);
		secondaryDigits[0].setValue(PlayerStats.recentB[0]);
		secondaryDigits[1].setValue(PlayerStats.recentB[1]);
		final BytePair slot = TileGrid.getMatch(TileGrid.getCurrentRound(), 0);
		matchFrames = TileGrid.framesPerMatch[TileGrid.getCurrentRound()];
		framesWon[0] = slot.framesWon[0];
		framesWon[1] = slot.framesWon[1];
		playerIds[0] = slot.playerIds[0];
		playerIds[1] = slot.playerIds[1];
		BallPool.getCurrent().markSeen();
		BallPool.getCurrent().setNext(BallPool.newMatchEvent(slot.playerIds[0], slot.playerIds[1], TileGrid.framesPerMatch[TileGrid.getCurrentRound()]));
		// With bit 0x8000000 set, only the game and match events are rebuilt. With 0x40000 the
		// frame is added as well. Otherwise a turn for the saved player is also added and given
		// the saved flags.
		if ((PlayerStats.activeFlags & 134217728) == 0) {
			if ((PlayerStats.activeFlags & 262144) != 0) {
				BallPool.getMatchEvent().markSeen();
				BallPool.getMatchEvent().setNext(BallPool.newFrameEvent(PlayerStats.currentPlayer));
			} else {
				BallPool.getMatchEvent().markSeen();
				BallPool.getMatchEvent().setNext(BallPool.newFrameEvent(PlayerStats.currentPlayer));
				BallPool.getFrameEvent().markSeen();
				BallPool.getFrameEvent().setNext(BallPool.newTurnEvent(PlayerStats.currentPlayer));
				BallPool.getTurnEvent().flags = PlayerStats.activeFlags;
			}
		}
		ballInHandMode = PlayerStats.mode;
		activeMask = PlayerStats.turns;
		// Restores shotCounts from the saved break state.
		if (BallPool.isBreakShotAlt()) {
			shotCounts[PlayerStats.currentPlayer ^ 1] = 0;
		} else {
			shotCounts[PlayerStats.currentPlayer] = 1;
			shotCounts[PlayerStats.currentPlayer ^ 1] = 1;
		}
		ShotPlanner.init(ballCount, 6, pocketTargets, pocketDirections, balls, 6.640625F);
		for (int i = 0; i < 17; ++i) {
			float x;
			float y;
			float z;
			// Saved positions are fixed point with 128 units per table unit, so a stored 6400 puts
			// the ball at 50.0. Potted balls go back to the parked spot.
			if (PlayerStats.potted[i]) {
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
		syncSimBalls();
		// Negative frame counts from the save are reset to 0-0.
		if (framesWon[0] < 0 || framesWon[1] < 0) {
			framesWon[0] = framesWon[1] = 0;
		}
	}

	/**
	 * Leaves only the cue ball on the table, at tableSpots[6], [7] = (0, -96.79), with no ball in
	 * hand, and parks every other ball in both sets. Used for the lag and the survival start.
	 */
	private static final void setupSingleBall() {
		ballCount = 1;
		balls[0].setVelocity(0.0F, 0.0F, 0.0F);
		balls[0].setSpin(0.0F, 0.0F);
		balls[0].radius = 6.640625F;
		balls[0].setColor(0);
		balls[0].flags = 0;
		balls[0].setPosition(tableSpots[6], tableSpots[7], -6.640625F);
		for (int i = 1; i < 17; ++i) {
			balls[i].position.z = 13.28125F;
			balls[i].flags |= 14;
			simBalls[i].position.z = 13.28125F;
			simBalls[i].flags |= 14;
		}
		ballInHandMode = 2;
		ShotPlanner.init(ballCount, 6, pocketTargets, pocketDirections, balls, 6.640625F);
		aimAngle = 0;
	}

	// Racks the balls in a triangle for the game type (123/124: fifteen balls, 122: nine balls)
	private static void layoutBalls() {
		// The rule set comes from the current game event's parameter 2, so it is fixed here before
		// racking.
		gameType = BallPool.getCurrent().getParam(2);
		final int cueBall = 0;
		// Respots the cue ball at a random x on the line y = tableSpots[1].
		applyStateReset(0);
		balls[cueBall].setVelocity(0.0F, 0.0F, 0.0F);
		balls[cueBall].setSpin(0.0F, 0.0F);
		balls[cueBall].radius = 6.640625F;
		balls[cueBall].setColor(0);
		balls[cueBall].flags = 0;
		if (gameType == 124 || gameType == 123) {
			for (int i = 1; i < 16; ++i) {
				final int slot = slotOrder[i - 1];
				// x = 13.2945 * col - 6.6473 * row centres each row, and rows are 2 * radius *
				// 0.867 apart. Rack position 4 (row 2, col 1) holds ball 8 at x = 0, y = 56.458 +
				// 2 * 11.518 = 79.49.
				balls[slot].setPosition(13.294532F * colOfSlot[i - 1] - 6.647266F * rowOfSlot[i - 1], 56.458332F + rowOfSlot[i - 1] * 6.640625F * 2.0F * 0.8671875F, -6.640625F);
				balls[slot].setVelocity(0.0F, 0.0F, 0.0F);
				balls[slot].radius = 6.640625F;
				balls[slot].index = 0;
				// Rules 124 colour balls by group only (ball 8 colour 8, balls below 8 colour 3,
				// balls above colour 1) with index 0. Rules 123 give each ball its own colour,
				// with index 2 for balls up to 8 and index 1 plus colour n - 8 for the higher
				// balls.
				if (slot == 8) {
					if (gameType == 124) {
						balls[slot].setColor(8);
					} else {
						balls[slot].setColor(slot);
						balls[slot].index = 2;
					}
				} else if (slot < 8) {
					if (gameType == 124) {
						balls[slot].setColor(3);
					} else {
						balls[slot].setColor(slot);
						balls[slot].index = 2;
					}
				} else if (gameType == 124) {
					balls[slot].setColor(1);
				} else {
					balls[slot].setColor(slot - 8);
					balls[slot].index = 1;
				}
				balls[slot].flags = 0;
			}
			// 0x6000FEFE: balls 1-7 and 9-15 are allowed and both groups are open.
			activeMask = 1610678014;
			ballCount = 16;
		} else if (gameType == 122) {
			for (int i = 1; i < 16; ++i) {
				final int slot = nineBallSlotOrder[i - 1];
				// Numbers above 9 in the nine-ball order mark rack positions that stay empty, so
				// those balls are parked.
				if (slot < 10) {
					balls[slot].setPosition(13.294532F * colOfSlot[i - 1] - 6.647266F * rowOfSlot[i - 1], 56.458332F + rowOfSlot[i - 1] * 6.647266F * 2.0F * 0.8671875F, -6.640625F);
					balls[slot].setVelocity(0.0F, 0.0F, 0.0F);
					balls[slot].radius = 6.640625F;
					balls[slot].setColor(slot);
					balls[slot].flags = 0;
					// Ball 9 gets index 1 and colour 1; the other balls get index 2.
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
			// Only ball 1 (bit 2) may be hit first.
			activeMask = 2;
			targetSelection = 1;
			ballCount = 10;
		}
		shotCounts[0] = (shotCounts[1] = 0);
	}

	/**
	 * Drops the icons, faces and sound players, but only when imagesCached is set.
	 */
	private static void unloadImages() {
		if (!imagesCached) {
			return;
		}
		for (int i = 14; i >= 0; --i) {
			if (icons[i] != null) {
				icons[i] = null;
			}
		}
		if (faceIcons != null) {
			System.gc();
			faceIcons = null;
			System.gc();
		}
		SoundBank.releaseAll();
		System.gc();
		imagesCached = false;
	}

	/**
	 * Sets the soft-key labels for what is on screen. Menus defer to GameScreen2, an overlay uses
	 * its id, an open message uses its code, and otherwise the state and whose turn it is decide.
	 * Right label 44 marks the skip option that readMenuKey acts on; label 9 marks the option that
	 * enters placement.
	 */
	private static final void updateSoftLabels() {
		if (menuState == 0) {
			GameScreen2.refreshCommands();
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
		} else if (messageVisible) {
			switch (messageCodes[0]) {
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
				// On a computer turn, or when there is no ball in hand, aiming offers no right-key
				// action.
				if (BallPool.getCurrentPlayer() >= humanPlayers || ballInHandMode == 2) {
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
				// During a computer shot the right key offers skipping until it has been used.
				if (BallPool.getCurrentPlayer() >= humanPlayers && !skipRequested) {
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

	/**
	 * Moves to a new aiming state and sets it up. Requesting the current state does nothing. Input
	 * is cleared on every change, so a held key does not leak into the next state.
	 */
	private static void changeState(final int newState) {
		if (state == newState) {
			return;
		}
		previousState = state;
		state = newState;
		clearInputFlags();
		// Entering debug state 8 saves the current state and switches the camera.
		if (state == 8) {
			stateBeforeDebug = previousState;
			CameraDirector.setMode(3);
		}
		// Leaving state 8 always returns to the saved state, whatever was requested, and skips the
		// rest of the setup.
		if (previousState == 8) {
			state = stateBeforeDebug;
			CameraDirector.setMode(CameraDirector.previousMode);
			return;
		}
		if (previousState == 6) {
			CueController.s_showAimGuide = true;
		}
		// Back in aiming, the guide has to be recomputed.
		if (state == 0) {
			if (previousState == 6) {
				CameraDirector.startShot(GameFlags.aimView, 500);
			}
			CameraDirector.resetSwipe();
			guideReady = false;
			guideDirty = true;
		} else if (state == 2) {
			CameraDirector.startShot(4, 500);
			clockRunning = true;
			timers[10] = 0;
			arcadeClock.setValue(10);
			arcadeClock.setFlashMode(0, 0);
		} else if (state != 4) {
			// State 5 strikes the real cue ball with the shot already simulated on simBalls: the
			// planner's shot for the computer, or the same power, angle, spin and elevation for a
			// human. Pending bits 8192 and 256 on the turn hold it until the replay ends.
			if (state == 5) {
				if (BallPool.getCurrentPlayer() >= humanPlayers) {
					ShotPlanner.applyShot(balls[0]);
				} else {
					final float power = adjustPower(powerLevel);
					new StringBuffer().append("Power: ").append(power).toString();
					balls[0].strike(power, aimAngle, spinX, spinY, cueElevation);
				}
				BallPool.getTurnEvent().addPending(8192);
				BallPool.getTurnEvent().addPending(256);
				CameraDirector.setDefaultShot();
				eventIndex = 0;
				CueController.s_replayTime = 0.0F;
				// aimPower feeds awardSkillPoints: power 12 gives 0.8, and any power up to 10
				// gives 0.
				if (powerLevel > 10.0F) {
					aimPower = powerLevel / 15.0F;
				} else {
					aimPower = 0.0F;
				}
				// The snapshot is taken after the strike, so a rewind replays the shot from the
				// moment of cue contact.
				saveSnapshots();
				spinX = (spinY = (cueElevation = 0));
				if (!(powerLevel < 5.0F) && !(powerLevel < 10.0F)) {
				}
			} else if (state == 7) {
				queueHint(2, null, -1, false);
				// Assisted power starts at 7.5 (half the bar), while the swinging bar of state 3
				// starts empty.
				powerLevel = (strength = 7.5F);
				powerBarFill = (int) (icons[5].getHeight() * powerLevel / 15.0F);
			} else if (state == 3) {
				queueHint(3, null, -1, false);
				chargeDirection = 1;
				powerLevel = (chargeMillis = 0);
				powerBarFill = (int) (icons[5].getHeight() * powerLevel / 15.0F);
			} else if (state != 9) {
				// Placement shows the top view without the aim guide.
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
		updateSoftLabels();
	}

	/**
	 * Switches the top-level mode and does its setup. A repeated mode is ignored, and nothing
	 * changes while the previous mode is 2. Entering mode 13 frees the images first.
	 */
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
		// Entering play clears messages and unpauses. When the WCP20083D flag checked here is set,
		// it is cleared, the scheduler flags are set instead, and menuState is left unchanged.
		if (newState == 1) {
			clearMessages();
			gamePaused = false;
			phase = 1;
			if (WCP20083D.q) {
				WCP20083D.q = false;
				TaskScheduler.setPendingFlags(67239952);
				return;
			}
			loadFaceIcons();
			TextPager.setSoftLabels(-1, -1);
			soundReady();
		} else if (newState == 0) {
			pendingKeyEvent = Integer.MAX_VALUE;
			clearMessages();
			phase = 1;
			gamePaused = true;
			if (prevMenuState == 1) {
				startMusic();
			}
			System.gc();
		} else if (newState == 14) {
			gamePaused = false;
		}
		prevMenuState = menuState;
		menuState = newState;
	}

	/**
	 * Starts music only with sound on and the app not paused. Errors from the sound calls are
	 * swallowed.
	 */
	public static final void startMusic() {
		try {
			if (GameFlags.soundEnabled && !WCP20083D.paused) {
				SoundBank.startMusic();
			}
		} catch(Throwable e) {
			// do nothing
		}		
	}

	public static final boolean soundReady() {
		return SoundPlayer.stopSound(0);
	}

	/**
	 * Runs one play frame. After updateFrame, a pause request opens the pause menu, and any debug
	 * action other than 6 or 10 holds the game in state 8. Returns 18 at once when the WCP20083D
	 * flag is set, otherwise 1.
	 */
	private static int updateGame() {
		if (WCP20083D.q) {
			WCP20083D.p = false;
			return 18;
		}
		playMode = BallPool.getPlayMode();
		CueController.s_active = false;
		updateFrame();
		if (gamePaused) {
			return 1;
		}
		CueController.updateFrame();
		if (activeCheat == -1 || activeCheat == 10) {
			if (pauseRequested) {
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

	/**
	 * Runs one frame and returns 1 to keep going, 0 for menuState 2, or 17 when GameScreen2
	 * switched the mode to 17. It measures the frame time, feeds the loader while loading, and
	 * otherwise runs the current mode and repaints, then sleeps so that a frame lasts about 100
	 * ms.
	 */
	public final int runFrame() {
		int delay = 0;
		lastFrameTime = frameTime;
		frameTime = System.currentTimeMillis();
		elapsedMs = (int) (frameTime - lastFrameTime);
		// A stall or a zeroed frameTime yields at most 1000 ms, and a zero or negative gap yields
		// 1, so nothing steps by zero.
		if (elapsedMs > 1000) {
			elapsedMs = 1000;
		} else if (elapsedMs <= 0) {
			elapsedMs = 1;
		}
		// jitterOffset steps 1, 1, 0, -1, -1, 0 and repeats, so arrowOffset goes 1, 2, 2, 1, 0, 0
		// and the arrows drawn by drawArrow bob over two pixels.
		jitterOffset += 1 * jitterDirection;
		if (jitterOffset > 1 || jitterOffset < -(1)) {
			jitterOffset = 1 * jitterDirection;
			jitterDirection *= -1;
		}
		arrowOffset += jitterOffset;
		// While loading or waiting on a tip, a waiting key is passed to the scheduler once and the
		// frame sleeps only 5 ms.
		if (TaskScheduler.isLoading() || TaskScheduler.isWaitingOnTip()) {
			if (pendingKeyEvent != -1) {
				TaskScheduler.onKey(pendingKeyEvent);
				pendingKeyEvent = -1;
			}
			if (TaskScheduler.isLoading()) {
				TaskScheduler.processTasks();
			}
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(5L);
			} catch (Exception ex) {}
		} else {
			// A resume requested from showNotify restarts the current sound here, in the game
			// loop.
			if (WCP20083D.resumeRequested) {
				if (!SoundBank.isPlaying()) {
					SoundBank.playCurrent();
				}
				WCP20083D.resumeRequested = false;
			}
			// Debug key sequences are checked here, in the game loop, rather than in keyPressed.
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
					if (musicRestartPending) {
						SoundBank.resumeMusic();
						musicRestartPending = false;
					}
					GameScreen2.update();
					// GameScreen2 may switch the mode to 17 during its update, which ends this
					// frame.
					if (menuState == 17) {
						return 17;
					}
					break;
				case 2:
					return 0;
				case 1:
					updateGame();
					break;
				case 17:
					if (WCP20083D.r) {
						TaskScheduler.setPendingFlags(67239952);
					}
					return 1;
				// Mode 14 returns to the previous mode on the next frame.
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
				// Frame pacing: 30 ms of work sleeps 70, giving msPerFrame 100 and fps 10. 98 ms
				// of work would sleep 2, which is raised to 6, giving 104 ms and fps 9. A negative
				// figure after a clock change also becomes a 6 ms sleep.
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

	/**
	 * Ends the game. It finishes the cue animation, picks the state GameScreen2 returns to from
	 * the exit code, and shows the loading overlay 22, which unloads the game. Code 8 returns to
	 * 32 or 12 by stage in play mode 2, or to 25 in mode 3, with 38 taking precedence when a score
	 * waits outside the demo. Code 19 goes to 17, and every other code to 0.
	 */
	private static final void leaveGame(final int newPhase) {
		currentScreen = 23;
		phase = newPhase;
		GameScreen2.returnState = 0;
		CueController.finishAnim();
		switch (phase) {
		case 5:
			break;
		case 8:
			if (playMode == 2) {
				if (BallPool.getCurrentStage() < 5) {
					GameScreen2.returnState = 32;
				} else {
					GameScreen2.returnState = 12;
				}
			} else if (playMode == 3) {
				GameScreen2.returnState = 25;
			}
			if (!WCP20083D.demo && HighScores.hasPendingScore()) {
				GameScreen2.returnState = 38;
			}
			break;
		case 19:
			GameScreen2.returnState = 17;
			break;
		default:
			GameScreen2.returnState = 0;
			break;
		}
		// For leaveGame(0) phase is 0, so showScreen goes through switchMenu and closes the open
		// menu first; any other code opens the overlay at once.
		showScreen(22, true, null, -1);
	}

	static {
		// Rows hold 1 to 5 positions. slotOrder puts ball 1 at the apex and ball 8 at position 4,
		// the middle of the third row.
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
		// Numbers 10 to 15 in this order mark positions left empty in the nine-ball rack; ball 9
		// sits at position 4.
		nineBallSlotOrder = new int[] {
			1, 2, 3, 4, 9, 5, 10, 6, 7, 11,
			12, 13, 8, 14, 15
		};
	}

    /**
     * Opens overlay menu menuId. It registers the listener's pending bit, builds the title and
     * item text ids for that menu, measures the menu in lines and centres it. When a menu is
     * already up, it closes that one first through switchMenu. Without animation the menu appears
     * fully open (timers[8] = 500).
     */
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
        pauseRequested = false;
        int extraLines = 0;
        int count = 0;
        int title = -1;
        boolean selectable = true;
        int[] items = new int[8];
        menuWidth = icons[7].getWidth();
        clearInputFlags();
        TextPager.scrollLine = 0;
        switch (menuId) {
            // Pause menu: resume, help, the stage description in the arcade modes, the
            // power-assist and hint toggles showing their current setting, and quit. Play stays
            // paused while this menu is up.
            case 20:
                if (animate) {
                    backdropActive = true;
                }
                title = 191;
                count++;
                items[0] = 21;
                count++;
                items[1] = 117;
                // In play modes 2 and 3 this adds a sixth item; otherwise the menu has five.
                if (playMode == 2 || playMode == 3) {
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
                gamePaused = true;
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
            // Versus screen: no cursor, faces loaded, the slide starting off screen, and a height
            // in lines taken from the screen height.
            case 24:
                selectable = false;
                loadFaceIcons();
                versusSlide = screenWidth;
                extraLines = (GameScreen2.screenHeight << 1) / icons[7].getHeight() + 3;
                break;
            // Score upload screen: two answers plus lines for text 48 and for the service text.
            case 25:
                {
                    count++;
                    items[0] = 6;
                    count++;
                    items[1] = 7;
                    int lines = TextPager.countStringLines(48, TextPager.wrapWidth);
                    lines++;
                    extraLines = lines + TextPager.countLines(TextPager.formatString(353, new int[]{WCP20083D.serviceTextId}), TextPager.wrapWidth);
                    break;
                }
            case 28:
                {
                    // Bracket view. It opens on the previous round and slides to the current one;
                    // visibleLines matches of three lines each fit on screen. With 20 lines on
                    // screen and a 2-line header, (20 - 2 - 2) / 3 = 5.
                    currentPage = targetPage = TileGrid.getCurrentRound() - 1;
                    targetPage++;
                    pageChanging = true;
                    scrolling = false;
                    resetTimer(7);
                    scrollOffset = 0;
                    scrollDuration = 0;
                    scrollStart = 0;
                    pageWidth = menuWidth;
                    columnGap = pageWidth * 4 / 5;
                    int header = TextPager.countHeaderLines(columnGap);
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
                // Item 21 appears only when ballInHandMode is 2.
                title = 231;
                if (ballInHandMode == 2) {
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
        // Height is counted in text lines: title, then extra content, then items.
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
        // Menus are drawn at icon 7's row height, centred vertically.
        menuTop = centerY - (menuHeight * icons[7].getHeight() >> 1);
        updateSoftLabels();
    }

    /**
     * Handles one frame of the overlay menu. It turns the first held key into a single action,
     * moves the selection, runs the menu's action on select, then advances the open or close
     * animation. Always returns 1.
     */
    private static final int updateInput() {
        if (!menuTransition) {
            int key = 0;
            // Priority order: right soft key, select or fire, down, up, left, right. The latched
            // soft-key and select flags are consumed here.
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
            if (key != lastMenuKey) {
                if (key == 4) {
                    selectedItem++;
                } else if (key == 2) {
                    selectedItem--;
                }
                lastMenuKey = key;
            } else {
                lastMenuKey = key;
                key = 0;
            }
            // Cases that end with break menu keep the menu open; those that only break the switch
            // fall through to closeMenu below.
            menu: {
                switch (currentScreen) {
                    case 20:
                        switch (key) {
                            case 32:
                                // Each toggle swaps the item to its opposite text id and recounts
                                // menuHeight, because the new text may wrap to a different number
                                // of lines.
                                switch (menuItems[selectedItem]) {
                                    case 5:
                                        // The stage or help text is queued in front of the queue
                                        // once, then the menu closes with flag 0x10 to unpause.
                                        if (!isMessageQueued(12, -1)) {
                                            if (playMode == 2) {
                                                if (BallPool.getCurrentStage() < 6) {
                                                    queueCodedMessage(12, -1, -1, true, BallPool.getCurrentStage(), 32768, BallPool.getActiveEvent(), true);
                                                } else {
                                                    showPrompt(TextPager.formatString(188, new int[]{167 + (gameType - 122)}), 12, 0, -1, true, 32768,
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
                                        if (!isMessageQueued(11, -1)) {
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
                                // Item 6 quits the game; the other answer goes back to the pause
                                // menu.
                                leaveGame(-1);
                                return 1;
                            }
                            switchMenu(20, 0, true);
                            return 1;
                        }
                        break menu;
                    // On the loading overlay, once the scheduler is idle, the game images are
                    // freed and the scheduler flags that load the next screen are set.
                    case 22:
                        if (!TaskScheduler.isLoading()) {
                            unloadImages();
                            TaskScheduler.clearDoneFlags(33620992);
                            TaskScheduler.setPendingFlags(67239952);
                        }
                        System.gc();
                        currentScreen = 20;
                        break menu;
                    case 24:
                        // Slides about 20 px per 100 ms: at 100 ms elapsed it moves 21 px, and it
                        // never goes below 0.
                        if (versusSlide > 0) {
                            versusSlide -= 20 * elapsedMs / 100 + 1;
                        }
                        if (versusSlide < 0) {
                            versusSlide = 0;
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
                        // Any answer other than 6 exits the app. Answer 6 closes the menu and,
                        // through flag 0x20, starts an online request.
                        if (key == 32) {
                            if (menuItems[selectedItem] != 6) {
                                WCP20083D.exitApp();
                                break;
                            }
                            closeMenu(true, 32);
                        }
                        break menu;
                    case 28:
                        // A scroll ends after scrollDuration ms and fixes scrollStart at the new
                        // offset. A page change ends after 750 ms and resets the scroll to the
                        // top.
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
                                    // Each step moves three lines, one match. scrollDuration grows
                                    // by 500 ms when moving away from scrollStart and shrinks when
                                    // moving back.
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
                                // Lower bound on the offset: with 8 matches, 5 visible and
                                // 16-pixel lines, it stops at -(8 - 5) * 3 * 16 = -144.
                                if (!pageChanging && scrollOffset > -(TileGrid.matchesPerRound[currentPage] - visibleLines) * 3 * TextPager.lineHeight) {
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
                                // Pages beyond the current round cannot be reached.
                                if (currentPage < TileGrid.getCurrentRound() && !scrolling && !pageChanging) {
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
                                            // Selecting 210 flips the turn's parameter 0; either
                                            // answer then closes the menu, unless menuLocked is
                                            // set.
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
                                        // Item 21 sets ball-in-hand mode 2, and item 229 sets mode
                                        // 0.
                                        ballInHandMode = 2;
                                        break;
                                    case 229:
                                        ballInHandMode = 0;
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
                                        // Item 212 starts a new frame event for the current
                                        // player, and item 229 sets placement mode 0.
                                        BallPool.getMatchEvent().setNext(BallPool.newFrameEvent(BallPool.getCurrentPlayer()));
                                        break;
                                    case 229:
                                        ballInHandMode = 0;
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
                                        // Item 212 starts a new frame event for the current
                                        // player, and item 232 one for the other player.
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
                                        // Item 6 adds flag 0x1000 to the turn; either answer then
                                        // sets ball-in-hand mode 2.
                                        BallPool.getTurnEvent().flags = BallPool.getTurnEvent().flags | 0x1000;
                                        break;
                                    default:
                                        break;
                                }
                                ballInHandMode = 2;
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
                                        // Menu 37 flips the turn parameter on item 7 and then
                                        // falls through to closeMenu below; other keys keep it
                                        // open.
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
                                        ballInHandMode = 2;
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
        // While opening, timers[8] climbs to 500 ms and the animation stops. While closing, it
        // falls to 0 and then the menu's effects run, unless menuLocked is set, in which case only
        // the cursor is hidden.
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
                updateSoftLabels();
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
                        // Flag 2 chains into the next menu with the same listener; its bit was
                        // just cleared and showScreen adds it again.
                        if ((closeFlags & 2) != 0) {
                            showScreen(nextMenu, true, menuListener, menuListenerId);
                            backdropActive = false;
                        } else if ((closeFlags & 4) != 0) {
                            leaveGame(0);
                        }
                        if ((closeFlags & 0x20) != 0) {
                            startOnlineRequest(1);
                        }
                        if ((closeFlags & 0x10) != 0 && !messageVisible) {
                            gamePaused = false;
                        }
                        closeFlags = 0;
                        updateSoftLabels();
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

    /**
     * When animated, starts closing the current menu with flag 2, so the end of the close opens
     * nextMenuId. Otherwise opens nextMenuId at once.
     */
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
        if ((flags & 0x10) != 0 && !messageVisible) {
            gamePaused = false;
        }
        phase = 1;
        showScreen(nextMenuId, false, menuListener, menuListenerId);
    }

    /**
     * Closes the overlay, or returns to the one pauseScene interrupted. An animated close defers
     * its flags to the end of the animation; otherwise the unpause and the listener release happen
     * now.
     */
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
            if ((flags & 0x10) != 0 && !messageVisible) {
                gamePaused = false;
            }
            if (menuListener != null) {
                menuListener.clearPending(menuListenerId);
            }
        }
        pendingMenu = -1;
        updateSoftLabels();
    }

    /**
     * A title takes its wrapped lines plus one spacing line; -1 means no title and 0 lines.
     */
    private static int titleLineCount(int textId) {
        int lines = 0;
        if (textId != -1) {
            lines = 0 + TextPager.countStringLines(textId, TextPager.wrapWidth);
            lines++;
        }
        return lines;
    }

    private static int countItemLines(int[] items, int count) {
        int lines = 0;
        for (int index = 0; index < count; index++) {
            lines += TextPager.countStringLines(items[index], TextPager.wrapWidth);
        }
        return lines;
    }

    /**
     * Advances the score popups and the digit displays; the clock digits move only while the clock
     * runs.
     */
    private static final void updateAnimations() {
        updateFloatingTexts();
        playerScores[0].tick(elapsedMs);
        playerScores[1].tick(elapsedMs);
        secondaryDigits[0].tick(elapsedMs);
        secondaryDigits[1].tick(elapsedMs);
        arcadeScore.tick(elapsedMs);
        if (clockRunning) {
            arcadeClock.tick(elapsedMs);
        }
    }

    /**
     * Handles the shown message. Select or a timeout dismisses it (a -1 timeout never expires), up
     * and down scroll the text, and a hint (code 9) closes itself once helpShown is set and no new
     * popup is waiting.
     */
    private static void updatePopup() {
        if (messageVisible) {
            int key = readPopupInput();
            timers[5] += elapsedMs;
            if (timers[5] > messageTimeouts[0] && messageTimeouts[0] != -1 || key == 32) {
                dismissMessage();
            }
            if (messageLines > 7) {
                messageLines = 7;
            }
            if (key == 4) {
                TextPager.scrollDown();
            } else if (key == 2) {
                TextPager.scrollUp();
            } else if (helpShown && messageCodes[0] == 9 && !popupWaiting) {
                dismissMessage();
            }
            if (popupWaiting && !keyHeld) {
                popupWaiting = false;
            }
        }
    }

    /**
     * Reads popup input. Code 24 closes all messages on the right soft key. Code 25 is a
     * two-answer confirm whose select answer runs the confirmed action. Other codes return 2 or 4
     * for an up or down press, 32 for select, and 55 otherwise.
     */
    private static final int readPopupInput() {
        switch (messageCodes[0]) {
            case 24:
                if (rightSoftKeyPressed) {
                    clearMessages();
                    rightSoftKeyPressed = false;
                }
                break;
            case 25:
                if (rightSoftKeyPressed) {
                    dismissMessage();
                    rightSoftKeyPressed = false;
                    break;
                }
                if (selectPressed) {
                    selectPressed = false;
                    // The confirm's text id decides the action. 157 wipes the save and rebuilds
                    // the game. 158 resets the stats and bracket when SceneLayer.currentIndex is 1
                    // and sets load flags. 325 applies a new language and saves.
                    switch (GameScreen2.confirmTextId) {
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
                                TileGrid.drawBracket();
                            }
                            GameScreen2.gameLoadFlags = 16843776;
                            return 20;
                        case 325:
                            {
                                if (GameFlags.languageId != GameScreen2.selectedTextId) {
                                    GameFlags.languageId = GameScreen2.selectedTextId;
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

    /**
     * Applies the judged shot. It sets the ball-in-hand mode, reports fouls, decides the lag and
     * frame winners, records break options in the turn's parameter 2, and updates arcade progress
     * and achievements.
     */
    private static final void resolveShot(PoolEvent turn) {
        // Default is no placement; a potted cue ball gives placement mode 0 under rules 124 and
        // mode 1 otherwise.
        ballInHandMode = 2;
        if (BallPool.isCueBallPotted()) {
            if (BallPool.getGameType() == 124) {
                ballInHandMode = 0;
            } else {
                ballInHandMode = 1;
            }
        }
        if (BallPool.isPlayerChange()) {
            comboCount = 0;
        }
        // On a lag, a foul is announced. Without failure flag 0x40, player 0's result is stored
        // and the cue ball is reset for the next lag, and after player 1 the shorter distance
        // wins. A failed lag gives the win to the other player.
        if (BallPool.isLag()) {
            if (BallPool.isFoul()) {
                showPrompt(TextPager.getString(236), 18, BallPool.getCurrentPlayer(), -1, true, 8192, BallPool.getLagEvent(), false);
            }
            if ((turn.flags & 0x40) == 0) {
                if (BallPool.getCurrentPlayer() == 0) {
                    firstLagPosition.set(balls[0].position);
                    firstLagPosition.x = 53.8125F;
                    firstLagShown = true;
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
            // A foul on the break under the eight-ball rules sets 0x40000 for the break options
            // menu, plus 0x10000 if the eight went down under rules 123.
            if (BallPool.isBreakShot() && gameType != 122) {
                stateFlags = 0 | 0x40000;
                if (BallPool.isEightBallPotted() && BallPool.getGameType() == 123) {
                    stateFlags |= 0x10000;
                }
            } else {
                // Other fouls give placement anywhere except under rules 124, lose the frame if
                // the eight went down, and respot a potted nine.
                if (gameType != 124) {
                    ballInHandMode = 1;
                }
                if (BallPool.isEightBallPotted()) {
                    BallPool.setFrameWinner(BallPool.getCurrentPlayer() ^ 1);
                } else if (BallPool.getGameType() == 124 && !BallPool.isCueBallPotted()) {
                    stateFlags = 64;
                }
                if (BallPool.isNineBallPotted()) {
                    respotBall(9);
                }
            }
            // The foul text follows this priority: cue ball potted, eight potted, bad first
            // contact, too few cushions, and otherwise the generic text 230.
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
                    // Text 219 is formatted with the fouling player's name, then wrapped in text
                    // 233.
                    args[0] = TextPager.formatStringArray(219, new String[]{getPlayerName(playerIds[BallPool.getCurrentPlayer()])});
                } else {
                    args[0] = TextPager.getString(textId);
                }
                showPrompt(TextPager.formatStringArray(233, args), 18, BallPool.getCurrentPlayer(), -1, true, 32768, turn, false);
            }
        } else {
            // A legal break that pots the eight: rules 124 start a new frame for the same player,
            // while rules 123 respot the eight and offer the break options.
            if (BallPool.isBreakShot()) {
                if (gameType != 122 && BallPool.isEightBallPotted()) {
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
        if (BallPool.getPlayMode() == 0 && BallPool.getCurrentPlayer() < humanPlayers && !BallPool.isPlayerChange()) {
            awardSkillPoints();
        }
        // Stages 0-5 pass when all of the stage's required shot flags are set without a foul.
        // Later stages end once no object ball is left on the table.
        if (playMode == 2) {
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
                    // z = -6.640625 means the ball is resting on the table.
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
        // Runs of more than 5 and more than 15 pots earn achievements 8 and 9.
        if (comboCount > 5) {
            awardAchievement(8);
        }
        if (comboCount > 15) {
            awardAchievement(9);
        }
        showPendingAchievements(BallPool.getActiveEvent());
    }

   /**
    * Advances the whole table by one time step and returns how many balls are still moving;
    * callers repeat until it returns 0. Friction is applied only to moving balls without flag bit
    * 4, and each moving ball that is not falling and has no predicted pocket gets a prediction.
    */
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
      // Finds the first entry whose time is later than the new time.
      for (pos = 0; pos < eventCount && !(time < eventTimes[pos]); pos++) {
      }
      // An event within 5 time units of the previous one merges into that slot. The new type
      // replaces it when SoundBank allows; otherwise the larger data wins, and a smaller or equal
      // one is dropped. With entries at 10 and 30, a new event at 33 merges into the 30 slot,
      // while one at 40 is inserted after it.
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
      // With no earlier entry, the event is appended.
      eventTimes[eventCount] = time;
      eventKeys[eventCount] = data << 8;
      eventKeys[eventCount] |= type;
      eventCount++;
   }

   /**
    * Moves all balls through one unit of time, split at each contact. Balls attach their contacts
    * for the remaining time, the solver finds the first contact, every ball moves up to it, the
    * contact is resolved, and the rest of the time is solved again. A contact at 0.4 moves
    * everything by 0.4, commits it, then re-solves the remaining 0.6.
    */
   private static final void simulate(Ball[] balls) {
      float remaining = 1.0F;
      for (int i = ballCount - 1; i >= 0; i--) {
         // Pocket checks run once, at the start of the step.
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

   /**
    * Picks the pocket from the table half and the y band: y beyond +-84.6875 means a corner,
    * otherwise the side pocket. (50, -100) gives pocket 3, and (-10, 20) gives pocket 1.
    */
   public static final int nearestPocket(Vec2 position) {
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

   /**
    * Keeps the cue ball inside the rails, limited to y <= -91.328125 in placement mode 0, and
    * records whether it overlaps another ball.
    */
   private static final void clampCueBallPosition() {
      float limit;
      if (ballInHandMode == 0) {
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

   /**
    * True when no other ball in play overlaps the ball at index. Parked balls, with all three bits
    * of 0xe set, are ignored.
    */
   private static final boolean isPositionFree(int index) {
      for (int other = ballCount - 1; other >= 0; other--) {
         if ((balls[other].flags & 0xe) != 14 && other != index && balls[other].overlaps(balls[index]) != 0) {
            return false;
         }
      }
      return true;
   }

   /**
    * Respots only under the three rule sets 122, 123 and 124.
    */
   private static final void applyStateReset(int index) {
      switch (gameType) {
         case 122:
         case 123:
         case 124:
            respotBall(index);
            break;
         default:
            break;
      }
   }

   /**
    * Puts a ball back on the table at rest. The cue ball goes to a random x within
    * +-tableGeometry[0] on tableSpots[1]. Other balls start at y = 112.92 and step by 19.92 along
    * y until the spot is free.
    */
   private static final void respotBall(int index) {
      balls[index].flags &= ~0xe;
      balls[index].setPosition(0.0F, 112.916664F, -6.640625F);
      balls[index].setVelocity(0.0F, 0.0F, 0.0F);
      if (index == 0) {
         Random random;
         float x = (random = new Random()).nextFloat() * tableGeometry[0];
         if (random.nextFloat() < 0.5F) {
            x = -x;
         }
         balls[index].setPosition(x, tableSpots[1], -6.640625F);
         return;
      }
      // step along the table until the spot is free, turning back once past the far end
      int step = 1;
      // From 112.92 the tries are 132.84 and 152.76; 172.68 is past 156.09, so the search restarts
      // at 112.92 and steps the other way: 93.0, 73.07 and on.
      while (!isPositionFree(index)) {
         balls[index].position.y += 19.921875F * step;
         if (balls[index].position.y > 156.09375F) {
            balls[index].position.y = 112.916664F;
            step = -1;
         }
      }
   }

   /**
    * Moves currentBall to the next allowed, on-table ball of the selected group, wrapping within
    * the group's range. Group 17 covers balls 1-7, group 18 covers 9 up to the last ball, and
    * other groups cover 1 to the last ball. Codes under rules 123 are 4 higher, so they are
    * shifted first. If no other ball qualifies, the search comes back to currentBall.
    */
   private static int nextSelectableBall() {
      int group = targetSelection;
      if (gameType == 123) {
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

   /**
    * Aims at a ball. With target <= 0, the nearest allowed ball of the selected group is chosen;
    * aimAngle is then set from the cue ball toward the target. Returns 0, leaving the aim
    * unchanged, when no ball qualifies.
    */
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
         if (gameType == 123) {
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
               // Positions are halved before measuring the distance; all distances scale alike, so
               // the nearest ball is the same.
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
      // The second subtraction overwrites diff with target minus cue, which is the direction the
      // angle uses.
      halfI.subtract(half0, diff);
      aimAngle = (int) (MathTables.atan2(diff.x, diff.y) * 651.8986469044033D);
      Vec2.release(half0);
      Vec2.release(halfI);
      Vec2.release(diff);
      return candidate;
   }

   // Runs the aim preview on the ghost balls and tracks which ball it hits first
   private static void updateGhostAndSelection() {
      // The preview cue ball moves along the aim at speed 10 and is stepped once, over 100 time
      // units, against the balls at rest.
      float sin = CueController.sinAngle(aimAngle);
      float cos = CueController.cosAngle(aimAngle);
      previewBalls[0].reset();
      previewBalls[0].setVelocity(sin, cos, 0.0F);
      previewBalls[0].copyPosition(balls[0].position);
      previewBalls[0].velocity.scale(10.0F);
      ContactSolver.setTime(100.0F);
      for (int i = ballCount - 1; i >= 0; i--) {
         previewBalls[i].reset();
         previewBalls[i].contacts.attach(i, previewBalls[i], 100.0F);
      }
      previewCueBall.step(previewBalls, ballCount, 100.0F);
      ContactSolver.recordStep(previewBalls, 0.0F, 100.0F);
      // A first-contact flag of 1 means a ball was hit. The cue ball's path is then bounced off
      // that ball and normalised, so cutCosine compares two unit vectors.
      int firstFlag = previewCueBall.contacts.getFirstFlag();
      previewCueBall.move(ContactSolver.getStepTime());
      boolean changed = false;
      // In aim view 14, a change of first ball restarts that camera to follow it; in view 5, a
      // changed cue offset restarts that view instead.
      if (CameraDirector.currentShotType() == 14 && (firstFlag == 1 && aimedBall != previewCueBall.contacts.getFirstTarget() || firstFlag == 0 && aimedBall != -1)) {
         changed = true;
      }
      if (firstFlag == 1) {
         aimedBall = previewCueBall.contacts.getFirstTarget();
         previewCueBall.contacts.bounceOff(balls[aimedBall].position, balls[aimedBall].velocity);
         previewCueBall.velocity.normalize();
      } else {
         aimedBall = -1;
      }
      previewCueBall.contacts.applyPending(previewBalls);
      if (aimedBall != -1) {
         balls[aimedBall].contacts.velocity.normalize();
         cutCosine = previewCueBall.velocity.dot(balls[aimedBall].contacts.velocity);
      }
      previewCueBall.flags = 0;
      if (CameraDirector.currentShotType() == 5 && CameraDirector.savedY != CueController.getClampedY()) {
         CameraDirector.startShot(5, 500);
         return;
      }
      if (changed) {
         CameraDirector.startShot(14, 500);
      }
   }

   /**
    * Announces the group just assigned, except in the arcade modes. The mask holds the assigned
    * group bits, and 0x20000000 gives the primary text. With one human the text is phrased from
    * the human's side, so on the computer's turn the two texts swap.
    */
   private static final void announceGroups(int mask) {
      if (BallPool.getPlayMode() != 3 && BallPool.getPlayMode() != 2) {
         int primary = 0;
         int secondary = 0;
         if (gameType == 124) {
            primary = 214;
            secondary = 215;
         } else if (gameType == 123) {
            primary = 217;
            secondary = 216;
         }
         int groupText;
         if (humanPlayers == 1) {
            if (BallPool.getCurrentPlayer() < humanPlayers) {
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

   /**
    * Sums the points queued during this shot; totals above 2000 and above 4000 earn achievements 6
    * and 7.
    */
   private static final void checkScoreThresholds() {
      int total = 0;
      for (int index = 0; index < pendingCount; index++) {
         total += pendingScores[index][0];
      }
      if (total > 2000) {
         awardAchievement(6);
      }
      if (total > 4000) {
         awardAchievement(7);
      }
   }

   /**
    * Scores one event of the simulated shot, but only while simulating. A pot gives 50, plus 500
    * when more than one ball went down; other event kinds add their actionPoints and mark the
    * turn. The total is multiplied by comboCount + 1, so a pot in a two-ball shot at combo 2 gives
    * (50 + 500) * 3 = 1650.
    */
   public static final void recordAction(PoolEvent action) {
      int points = 0;
      if (!simulating) {
         return;
      }
      PoolEvent copy;
      (copy = new PoolEvent(1)).addData(action.getData());
      copy.setFloatParam(action.getFloatParam());
      if ((action.flags & 0x400) != 0) {
         points += 50;
         if (BallPool.countPots() > 1) {
            BallPool.getTurnEvent().addFlags(1024);
            points += actionPoints[5];
         }
         if (BallPool.countPots() > 2) {
            awardAchievement(3);
         }
         copy.addFlags(0x400 | action.flags & 0xf);
      }
      if (!BallPool.isBreakShot() && (action.flags & 0x400) == 0) {
         actionCounter++;
         if (action.isBitFour()) {
            points += actionPoints[0];
            BallPool.getTurnEvent().addFlags(4);
            copy.addFlags(4);
         }
         if (action.isBitEight()) {
            points += actionPoints[3];
            BallPool.getTurnEvent().addFlags(8);
            copy.addFlags(8);
         }
         if (action.isBitOne()) {
            points += actionPoints[1];
            BallPool.getTurnEvent().addFlags(1);
            copy.addFlags(1);
         }
         if (action.isBitTwo()) {
            points += actionPoints[2];
            BallPool.getTurnEvent().addFlags(2);
            copy.addFlags(2);
         }
         if (action.isBitSixteen()) {
            points += actionPoints[4];
            BallPool.getTurnEvent().addFlags(16);
            copy.addFlags(16);
         }
      }
      int total;
      if ((total = points + points * comboCount) != 0) {
         queueScore(copy, total);
      }
      if (actionCounter >= 3) {
         awardAchievement(4);
      }
      if (actionCounter >= 6) {
         awardAchievement(5);
      }
   }

   /**
    * Allocates the ten score and popup slots once, then empties both lists.
    */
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

   /**
    * Text id for the first non-pot event kind present, or -1 for pots and plain events.
    */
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

   /**
    * Queued until the replay reaches it; an eleventh entry is dropped.
    */
   private static void queueScore(PoolEvent action, int score) {
      if (pendingCount < 10) {
         pendingScores[pendingCount][0] = score;
         pendingScores[pendingCount][1] = actionCode(action);
         pendingActions[pendingCount].copyFrom(action);
         pendingCount++;
      }
   }

   /**
    * Credits a score when the replay reaches it; nothing is credited after a foul. Arcade modes
    * add to the arcade score and, for pots, raise the combo and add clock time: 10 or 3 in
    * survival, 15 or 3 in stages, the larger amount when the event has low flags. Other modes add
    * to the current player's score, and tournament mode shows no popup.
    */
   private static final void queueAction(PoolEvent action, int value) {
      if (BallPool.isFoul()) {
         return;
      }
      if (BallPool.getPlayMode() == 3 || BallPool.getPlayMode() == 2) {
         arcadeScore.adjust(value);
         if ((action.flags & 0x400) != 0) {
            comboCount++;
            if (BallPool.getPlayMode() == 3) {
               if (action.hasAnyLowFlag()) {
                  arcadeClock.adjust(10);
               } else {
                  arcadeClock.adjust(3);
               }
            } else if (BallPool.getPlayMode() == 2) {
               if (action.hasAnyLowFlag()) {
                  arcadeClock.adjust(15);
               } else {
                  arcadeClock.adjust(3);
               }
            }
         }
      } else {
         playerScores[BallPool.getCurrentPlayer()].adjust(value);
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

   /**
    * Parameter 2 holds the event time times 256, so a value of 512 is released once the replay
    * passes 2.0.
    */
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

   private static final void removeFloatingText(int index) {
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
         // Moves 33.203125 units, five ball radii, over the 1500 ms.
         floatingPositions[index].z -= elapsedMs * 33.203125F / 1500.0F;
         if (floatingTexts[index][2] >= 1500) {
            removeFloatingText(index);
         }
      }
   }

   /**
    * Projects each popup to screen space, keeps it inside the screen, and draws its label line
    * above the '+points' line.
    */
   private static final void drawFloatingTexts(Graphics graphics) {
      Vec2 pos = Vec2.obtain();
      ScreenPoint screen = new ScreenPoint();
      for (int index = 0; index < floatingCount; index++) {
         pos.set(floatingPositions[index]);
         CameraHelper.projectToScreen(pos, screen, centerX, centerY);
         String text = new StringBuffer().append("+").append(Integer.toString(floatingTexts[index][0])).toString();
         if (screen.x - (floatingWidths[index] >> 1) < 0) {
            screen.x = floatingWidths[index] >> 1;
         } else if (screen.x + (floatingWidths[index] >> 1) > screenWidth) {
            screen.x = screenWidth - (floatingWidths[index] >> 1);
         }
         if (screen.y - (TextPager.lineHeight << 1) < 0) {
            screen.y = TextPager.lineHeight << 1;
         } else if (screen.y + TextPager.lineHeight > screenHeight) {
            screen.y = screenHeight - TextPager.lineHeight;
         }
         if (floatingTexts[index][1] != -1) {
            TextPager.drawStringIdAt(graphics, floatingTexts[index][1], screen.x, screen.y - (TextPager.lineHeight << 1), 1);
         }
         TextPager.drawStringAt(graphics, text, screen.x, screen.y - TextPager.lineHeight, 1);
      }
      Vec2.release(pos);
   }

   /**
    * Judges a lag shot. Flag 0x40 fails it when the first 512-type event is missing, is not
    * against target 3, or is followed by a second one. The distance from the cue ball to y =
    * -169.375 is stored in 1/128 units, and a clean lag within 21.17 earns achievement 0.
    */
   private static final void evaluateLagShot() {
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
      if ((dist = simBalls[0].position.y + 169.375F) < 0.0F) {
         dist = -dist;
      }
      if (dist < 21.171875F && (turn.flags & 0x40) == 0) {
         awardAchievement(0);
      }
      BallPool.setLagDistance(BallPool.getCurrentPlayer(), (int) (dist * 128.0F));
   }

   // Sets the shot result flags; 0xfe and 0xfe00 are the two ball groups of the pocketed mask
   private static final void evaluateUkEightBallShot() {
      // Under UK rules the shot is judged on simBalls after the simulation; savedMask is the mask
      // the shot was aimed under.
      int savedMask = activeMask;
      PoolEvent turn = BallPool.getTurnEvent();
      int pottedMask = BallPool.collectBallMask();
      int onTableMask = 0;
      for (int index = ballCount - 1; index > 0; index--) {
         if ((simBalls[index].flags & 0xe) == 0) {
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
      // Cushions are required only when nothing was potted, and none are required on the break or
      // while locked.
      int tooFewCushions = BallPool.countCushionsAfterContact() < requiredCushions && pottedMask == 0 ? 1 : 0;
      boolean badFirstContact = BallPool.hasIllegalCollision() && !locked || BallPool.hasNoCollision();
      boolean cueBallPotted = BallPool.findPotOfBall(0, 0) != -1;
      int eightBallPotted = BallPool.findPotOfBall(0, 8) != -1 ? 1 : 0;
      // Potting the eight is a foul when combined with a bad contact, own balls still on the
      // table, or the cue ball potted.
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
         // On the break, an eight-ball foul clears both the foul bit and the turn-pass bit again.
         if (eightBallFoul && BallPool.isBreakShot()) {
            turn.clearFlags(64);
            turn.clearFlags(524288);
         }
         if (tooFewCushions != 0) {
            turn.addFlags(16384);
         }
      } else {
         // A clean shot that pots nothing passes the turn (524288). With the groups still open,
         // potting only low balls (0xfe) or only high balls (0xfe00) assigns that group and sets
         // 512, so the next turn announces it.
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

   /**
    * US rules: like the UK check, but the break needs four cushions, potting the eight illegally
    * is also a foul, and an eight-ball foul on the break stays a foul only when the cue ball was
    * potted too.
    */
   private static final void evaluateUsEightBallShot() {
      PoolEvent turn = BallPool.getTurnEvent();
      int savedMask = activeMask;
      int pottedMask = BallPool.collectBallMask();
      int onTableMask = 0;
      int shotMask = BallPool.collectBallMask();
      for (int index = ballCount - 1; index > 0; index--) {
         if ((simBalls[index].flags & 0xe) == 0) {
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

    /**
     * Nine-ball rules. A bad first contact is a shot with no contact or an illegal one, unless
     * there is no cue event; potting the nine together with a foul is a foul. A clean shot that
     * pots keeps the turn and sets 8192 when the nine went down.
     */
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
        // noCueEvent waives the contact and cushion checks; such a shot sets 2048 and clears 4096.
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

    /**
     * Sets the next target mask. Under nine-ball, only the lowest ball still on the table is
     * allowed. Under eight-ball with groups assigned, outside the arcade modes, the groups swap on
     * a change of player and that group's balls are allowed: 0x200000FE with a change of player
     * becomes 0x4000FE00. Otherwise both groups stay open (0x6000FEFE).
     */
    private static final void updateShotMode(int onTableMask) {
        if (gameType == 122) {
            // The lowest ball still on the table is the only target
            for (int ball = 1; ball <= 9; ball++) {
                if ((simBalls[ball].flags & 0xe) == 0) {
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
        // groupMask holds the current group's balls; once none of them remains in onTableMask, the
        // eight is added.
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

    /**
     * Picks what the ball icon shows and aims at it; during a lag there is no selection. For -1
     * the code comes from the group: 17 for the 1-7 group, 18 for the 9-15 group, 20 once that
     * group is cleared, 19 while groups are open, each 4 higher under rules 123. Nine-ball aims at
     * the lowest on-table ball and stores one less, so ball 3 leaves 2, the icon column.
     */
    public static final void updateTargetSelection(int selection) {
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
            if (gameType == 123) {
                selection += 4;
            }
        }
        if (gameType == 122) {
            targetSelection = 1;
            // The scan stops past 10 and falls back to ball 1.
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
        if (gameType == 122) {
            targetSelection--;
        }
    }

    /**
     * Maps the selection code to a column in the ball icon strip; nine-ball already stores the
     * column.
     */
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

    /**
     * Counts the shot for the current player and runs the rule check for the game type; lag shots
     * are judged separately.
     */
    private static final void evaluateShot() {
        if (BallPool.getLagEvent() != null) {
            evaluateLagShot();
            return;
        }
        int type = gameType;
        shotCounts[BallPool.getCurrentPlayer()]++;
        switch (type) {
            case 1:
                return;
            case 122:
                evaluateNineBallShot();
                return;
            case 123:
                evaluateUsEightBallShot();
                return;
            case 124:
                evaluateUkEightBallShot();
                return;
            default:
                return;
        }
    }

    /**
     * Marks an achievement for announcement. During play, quick matches, computer turns and breaks
     * earn nothing. Outside play the achievement is shown at once.
     */
    public static final void awardAchievement(int id) {
        if (menuState == 1 && (BallPool.getPlayMode() == 1 || BallPool.getCurrentPlayer() >= humanPlayers || BallPool.isBreakShot())) {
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

    /**
     * Queues a pending hint for a human with hints on. With -1 the hint is picked from the state:
     * aiming offers hint 1, then 4, then 5, and placement on the break offers hint 0.
     */
    private static final void showHint(int hint) {
        if (BallPool.getCurrentPlayer() < humanPlayers && GameFlags.hintsOn) {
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

    /**
     * Queues the hint once as message code 9. The hint must still be pending unless forced, and no
     * other hint may already be queued. Showing hint 7 also retires hint 4.
     */
    private static final void queueHint(int hint, PoolEvent turn, int flags, boolean force) {
        if (BallPool.getCurrentPlayer() < humanPlayers && hint >= 0 && hint < 11 && GameFlags.hintsOn) {
            if (!GameFlags.hintPending[hint] && !force) {
                return;
            }
            if (!isMessageQueued(9, -1)) {
                queueCodedMessage(9, BallPool.getCurrentPlayer(), -1, true, hint, flags, turn, false);
                GameFlags.hintPending[hint] = false;
                if (hint == 7) {
                    GameFlags.hintPending[4] = false;
                }
            }
            return;
        }
    }

    /**
     * Adds a third of the player's skill 2 as a percentage: power 10 with skill 90 gives 10 + 10 *
     * 90 / 300 = 13.
     */
    public static final float adjustPower(float power) {
        return power + power * getSkill(playerIds[BallPool.getCurrentPlayer()], 2) / 3.0F / 100.0F;
    }

    /**
     * Plans and simulates the shot on simBalls. A computer turn asks ShotPlanner for a shot (a
     * search when a placement is due and it is not a break, a direct solve otherwise, a lag shot
     * during the lag); a human's power, aim and spin are applied directly. The turn's aim phase is
     * then marked done; the real balls are struck later, in changeState(5).
     */
    private static final boolean doShot() {
        CueController.s_active = false;
        resetShotState();
        int computerTurn;
        if ((computerTurn = BallPool.getCurrentPlayer() >= humanPlayers ? 1 : 0) != 0) {
            if (BallPool.getLagEvent() == null) {
                if (ballInHandMode != 2 && !BallPool.isBreakShot()) {
                    ShotPlanner.search(activeMask, playMode, ballInHandMode, getSkill(playerIds[BallPool.getCurrentPlayer()], 0), getSkill(playerIds[BallPool.getCurrentPlayer()], 2));
                } else {
                    ShotPlanner.solveShot(activeMask, getSkill(playerIds[BallPool.getCurrentPlayer()], 0));
                }
                ShotPlanner.getResult(CueController.getCueTip(), CueController.getCueDirection());
                // Radians to a 4096-step angle
                aimAngle = (int) (MathTables.atan2(CueController.getCueDirection().x, CueController.getCueDirection().y) * 651.8986469044033);
            } else {
                ShotPlanner.planLagShot();
            }
            syncSimBalls();
            ShotPlanner.applyShot(simBalls[0]);
            CameraDirector.startShot(GameFlags.aimView, 0);
        } else {
            float power = adjustPower(powerLevel);
            new StringBuffer().append("Power: ").append(power).toString();
            syncSimBalls();
            simBalls[0].strike(power, aimAngle, spinX, spinY, cueElevation);
        }
        changeState(4);
        BallPool.getTurnEvent().markDone();
        return true;
    }

    /**
     * Runs the whole shot at once on simBalls until nothing moves, then judges it; an exception
     * ends the loop where it is. The turn gets pending bit 32, and any message with code 28 is
     * dismissed.
     */
    private static final void runPhysics(PoolEvent turn) {
        simulating = true;
        try {
            while (stepSimulation(simBalls, ballCount) != 0) {}
        } catch (Throwable ignored) {}
        CueController.s_needsUpdate = true;
        CueController.s_tickCount = 0;
        simulating = false;
        evaluateShot();
        checkScoreThresholds();
        CueController.s_active = false;
        turn.addPendingAlt(32);
        if (isMessageQueued(28, -1)) {
            dismissMessage();
        }
        saveSnapshots();
        CueController.s_replayTime = 0.0F;
    }

    /**
     * Keeps only the cue ball and the aimed object ball in the guide simulation.
     */
    private static void prepareGuideSimulation() {
        clearPocketIndices();
        for (int ball = ballCount - 1; ball >= 0; ball--) {
            // With aimedBall -1 or 0, every ball except the cue ball is parked.
            if (ball != 0 && (ball != aimedBall || aimedBall <= 0)) {
                // Park every other ball off the table
                simBalls[ball].velocity.set(0.0F, 0.0F, 0.0F);
                simBalls[ball].position.z = 13.28125F;
                simBalls[ball].flags = 14;
            } else {
                simBalls[ball].position.set(balls[ball].position);
                simBalls[ball].velocity.set(balls[ball].velocity);
                simBalls[ball].flags = balls[ball].flags;
                simBalls[ball].reset();
                simBalls[ball].radius = 6.640625F;
            }
        }
    }

    /**
     * Runs the power-assist guide once the player has been idle for a second while aiming. The
     * shot is simulated on simBalls until everything stops, but a held key abandons it. Any error
     * resets the idle timer.
     */
    private static final void updateAimGuide() {
        try {
            if (!messageVisible && (state == 0 || state == 7) && timers[3] >= 1000 && !guideReady && BallPool.getCurrentPlayer() < humanPlayers) {
                if (guideDirty) {
                    prepareGuideSimulation();
                    resetShotState();
                    float power = adjustPower(powerLevel);
                    simBalls[0].strike(power, aimAngle, spinX, spinY, cueElevation);
                    do {
                        if (stepSimulation(simBalls, ballCount) == 0) {
                            scatterGuidePoint();
                            guideDirty = false;
                            guideReady = true;
                            return;
                        }
                    } while (!keyHeld);
                    guideReady = false;
                    return;
                }
                guideDirty = false;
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

    /**
     * Scatters the guide end point by skill and power: spread = (1 - skill1 / 100 + power / 15 *
     * 0.5) / 2, at least 0.175. Skill 80 at power 7.5 gives (0.2 + 0.25) / 2 = 0.225, so the point
     * moves by up to 0.225 * 6.640625 = 1.49 units.
     */
    private static final void scatterGuidePoint() {
        guidePoint.set(simBalls[0].position);
        guideSpread = 1.0F;
        guideSpread = (1.0F - getSkill(playerIds[BallPool.getCurrentPlayer()], 1) / 100.0F + powerLevel / 15.0F * 0.5F) / 2.0F;
        if (guideSpread < 0.175F) {
            guideSpread = 0.175F;
        }
        Random random;
        // nextInt() % 4096 lies in -4095..4095, so the angle covers about -2 pi to 2 pi.
        float angle = ((random = new Random()).nextInt() % 4096) / 2048.0F * 3.1415927F;
        float fraction = random.nextFloat();
        guidePoint.x += (float) Math.sin(angle) * 6.640625F * guideSpread * fraction;
        guidePoint.y += (float) Math.cos(angle) * 6.640625F * guideSpread * fraction;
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

    /**
     * Debug move of a ball by one radius in stage mode, or a quarter radius otherwise. Directions
     * 1-4 are -x, -y, +x and +y, and the drawing offset moves with the ball.
     */
    private static final void nudgeBall(int ball, int direction) {
        float step;
        if (playMode == 2) {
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

    /**
     * Forgets every held and latched key, so a press does not carry into the next state or menu.
     */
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

    /**
     * Turns this frame's new presses into an aiming action: 1 fire, 2 the star slot, 4 key 0, 5
     * key 1, -1 the right soft key, 0 none. While the pound slot is pressed, only fire counts. Key
     * 3 cycles the camera in the aiming states.
     */
    private static final int readMenuKey() {
        int action = 0;
        if (messageVisible) {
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
        // When the right label is the skip option 44, the computer's shot camera is skipped.
        if (rightSoftKeyPressed) {
            action = -1;
            if (TextPager.rightSoftLabel == 44) {
                CameraDirector.skipShotsOfType(10);
                skipRequested = true;
                updateSoftLabels();
            }
            rightSoftKeyPressed = false;
        }
        return action;
    }

    /**
     * Handles a key for the debug codes. In message-browse mode, key 5 shows the next debug text.
     * The key then joins the history, and if the four keys after '#' match a sequence, that code's
     * action runs; entering the active code again switches it off.
     */
    private static void handleCheatKey(int keyCode) {
        lastKey = Integer.MAX_VALUE;
        int index = 0;
        switch (activeCheat) {
            case 6:
                if (keyCode == KEY_NUM5) {
                    // Each press moves to the next argument in the row, then to the next row,
                    // wrapping after the last row.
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
                        int[] args = {debugMessageArgs[offset + messageStep]};
                        text = TextPager.formatString(debugMessages[messageGroup][0], args);
                    } else {
                        text = TextPager.getString(debugMessages[messageGroup][0]);
                    }
                    dismissMessage();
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
        // Checks the rows in order and stops at the first match.
        while (matched == 0 && index < 16) {
            for (int pos = 0; pos < 4; pos++) {
                if (recentKeys[pos + 1] != cheatSequences[index][pos]) {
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
        // While a code is active only that same code is accepted. It ends the code, closing the
        // debug message for code 6 or restoring the saved state otherwise.
        if (activeCheat != -1) {
            if (found != activeCheat) {
                return;
            }
            if (activeCheat == 7) {
                humanPlayers = 1;
            }
            if (activeCheat == 6) {
                dismissMessage();
            } else {
                changeState(stateBeforeDebug);
            }
            activeCheat = -1;
            return;
        }
        int inGame = 0;
        if (menuState != 0) {
            inGame = 1;
        }
        // Codes 1, 2, 3, 5, 6, 7, 13 and 14 act only outside the menus.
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
                    dismissMessage();
                    showPrompt(text, 19, BallPool.getCurrentPlayer(), -1, true, -1, null, false);
                    return;
                }
                break;
            case 7:
                if (inGame != 0) {
                    humanPlayers = 2;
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
                steppingShots = !steppingShots;
                stepRequested = false;
                return;
            case 11:
                {
                    if (menuState == 1 && playMode == 0 && BallPool.getTurnEvent() != null) {
                        PlayerStats.update(balls, BallPool.getCurrentPlayer(), playerScores, secondaryDigits, ballInHandMode, BallPool.getTurnEvent(), activeMask, gameType);
                    }
                    SaveStore.saveToRecord();
                    return;
                }
            case 12:
                PlayerStats.skillPoints += 100;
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

    /**
     * Records a key press unless input is blocked, the app is paused, or menuState is still 15. It
     * resets the idle timer, stores the key for the debug check, and sets its bit in heldKeys and
     * pressedKeys. In play the soft keys set latches: the left one requests a pause, or acts as
     * select when a menu or message is up.
     */
    public final void keyPressed(int keyCode) {
        if (menuState != 15 && !inputBlocked && !WCP20083D.paused) {
            keyHeld = true;
            timers[3] = 0;
            lastKey = keyCode;
            // Soft keys, d-pad and number keys set bits in heldKeys and pressedKeys
            switch (keyCode) {
                case -7:
                    if (menuState == 1) {
                        if (state == 5 && !messageVisible && BallPool.getCurrentPlayer() >= humanPlayers) {
                            skipRequested = true;
                        }
                        rightSoftKeyPressed = true;
                    }
                    keyCode = -7;
                    break;
                case -6:
                    if (menuState == 1) {
                        if (phase != 0 && !messageVisible && timers[0] == 0) {
                            pauseRequested = true;
                        } else {
                            selectPressed = true;
                        }
                        keyCode = -6;
                    }
                    break;
                case -5:
                    heldKeys |= 0x20;
                    pressedKeys |= 0x20;
                    // Navigation keys are passed on as Canvas game actions when forwarded to the
                    // menu screen.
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
            // In the menus, the key is handed over as an event on the next frame.
            if (menuState == 0) {
                pendingKeyEvent = keyCode;
            }
            return;
        }
    }

    /**
     * Clears the key's held bit. A bit set in pressedKeys by the same press stays until handleKeys
     * ends the frame. Key 5 and fire share bit 0x20.
     */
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

  /**
   * Updates the 20 input slots once per frame from heldKeys and pressedKeys. A held slot grows by
   * 5 * elapsedMs / 100 (at least 1) up to 100, so at 100 ms per frame it adds 5 and hits the cap
   * after 20 frames. Slots: 16 left, 18 right, 17 up, 19 down (d-pad or 4, 6, 2, 8), 0 fire or 5,
   * 1 key 1, 2 key 3, 3 key 7, 4 key 9, 5 '#', 6 '*', 7 key 0.
   */
  private static final void handleKeys()
  {
    timers[3] += elapsedMs;
    for (int key = 19; key >= 0; key--) {
      previousInputState[key] = inputState[key];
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
      if ((inputState[i] != 0) && (previousInputState[i] == 0))
        inputCounts[i] = inputState[i];
      else
        inputCounts[i] = 0;
      if (inputState[i] != 0) {
        if (inputState[i] > 100)
          inputState[i] = 100;
        // Any held slot keeps the idle timer at 0.
        timers[3] = 0;
      }
    }
    // Presses are consumed here, after counting for one frame.
    pressedKeys = 0;
  }

  /**
   * Runs the current aiming state with this frame's action from readMenuKey. On a computer turn,
   * state 0 shoots at once.
   */
  private static final void runPhase()
  {
    int input = readMenuKey();
    boolean cpuTurn = BallPool.getCurrentPlayer() >= humanPlayers;

    switch (state) {
    case 0:
      if (cpuTurn)
        doShot();
      else {
        int travel = 0;
        // Left and right, plus keys 7 and 9 at a quarter rate, turn the aim by their held
        // durations; any turn means the guide must be redone.
        travel += inputState[16] - inputState[18];
        travel += inputState[3] - inputState[4] >> 2;
        if (travel != 0) {
          guideDirty = true;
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
          // Key 0 cycles the target: nine-ball re-aims at the lowest ball, and the other rules
          // step to the next allowed ball.
          if (gameType == 122) {
            updateTargetSelection(-1);
            if (CameraDirector.currentShotType() == 0)
              CameraDirector.startShot(0, 500);
          }
          else
          {
            updateTargetSelection(nextSelectableBall());
          }
          if (CameraDirector.currentShotType() == 0) {
            CameraDirector.startShot(0, 500);
          }
          guideDirty = true;
        }

        // The right soft key, when labelled 9, enters placement when a ball in hand is given.
        if ((input == -1) && (ballInHandMode != 2) && 
          (TextPager.rightSoftLabel == 9))
          changeState(6);
      }
      break;
    case 7:
      float lastStrength = strength;

      // Up and down change strength by duration / 128 per frame, so a duration of 5 moves it by
      // about 0.04; strength stays within 0..15.
      if (inputState[19] != 0) {
        strength -= inputState[19] / 128.0F;
      }
      if (inputState[17] != 0) {
        strength += inputState[17] / 128.0F;
      }
      if (lastStrength != strength) {
        guideDirty = true;

        if (strength > 15.0F) {
          strength = 15.0F;
        }
        if (strength < 0.0F) {
          strength = 0.0F;
        }

      }

      powerLevel = strength;

      powerBarFill = (int)(icons[5].getHeight() * powerLevel / 15.0F);
      targetPowerFill = powerBarFill;

      // Fire confirms a power above 0 and goes to the swinging bar, which starts from 0.
      if ((input == 1) && (powerLevel > 0.0F)) {
        strength = powerLevel;
        changeState(3);
      }
      if (input < 0) {
        changeState(0);
      }
      break;
    // Debug actions: 1 ends the game as a win on key 2 or a loss on key 8; 2 moves balls; 3
    // changes the score; 5 edits tableGeometry and moves balls; 13 plays sounds; 14 edits ball
    // offsets.
    case 8:
      switch (activeCheat) {
      case 1:
        if ((heldKeys & 0x2) != 0) {
          if (playMode == 2)
          {
            if (BallPool.getCurrentStage() < 6) {
              BallPool.getCurrent().addFlags(2097152);
              BallPool.getCurrent().markDone();
            }
            else {
              // A win in a stage sets the score needed for the next medal tier, or for the top
              // tier when already at tier 2.
              if (HighScores.getStageTier(BallPool.getCurrentStage()) != 2)
                arcadeScore.setValue(FormationTable.stageMedalScores[BallPool.getCurrentStage()][(HighScores.getStageTier(BallPool.getCurrentStage()) + 1)]);
              else {
                arcadeScore.setValue(FormationTable.stageMedalScores[BallPool.getCurrentStage()][HighScores.getStageTier(BallPool.getCurrentStage())]);
              }
              arcadeClock.setValue(0);
              BallPool.getCurrent().markDone();
            }

          }
          else if (playMode == 3) {
            if (HighScores.getSurvivalTier() != 2)
              arcadeScore.setValue(FormationTable.survivalMedalScores[(HighScores.getSurvivalTier() + 1)]);
            else {
              arcadeScore.setValue(FormationTable.survivalMedalScores[HighScores.getSurvivalTier()]);
            }
            arcadeClock.setValue(0);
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

          changeState(stateBeforeDebug);
          activeCheat = -1;
        }
        if ((heldKeys & 0x4) != 0) {
          if ((playMode == 2) || (playMode == 3)) {
            arcadeClock.setValue(0);
            BallPool.getCurrent().markDone();

          }
          else if (BallPool.getLagEvent() != null)
            BallPool.setLagWinner(1);
          else {
            BallPool.init();
            BallPool.setFrameWinner(1);
          }

          changeState(stateBeforeDebug);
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
          tableGeometry[modIndex] += 16.0F;
          dirty = true;
        }

        if ((heldKeys & 0x4) != 0) {
          tableGeometry[modIndex] -= 16.0F;
          dirty = true;
        }

        if (dirty) {
          initCushionPoints();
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
          playerScores[0].adjust(5);
        }
        if ((heldKeys & 0x4) != 0)
          playerScores[0].adjust(-5);
        break;
      }
      break;
    case 1:
      int sign;
      // the offset is kept inside a circle of radius 768
      if (inputState[16] != 0) {
        spinX -= (inputState[16] << 3);

        if (spinX < -768) {
          spinX = -768;
        }

        // Outside the circle, the other axis shrinks to fit. spinX 600 with spinY 600 lies at 848,
        // so spinY becomes sqrt(589824 - 360000) = 479 and keeps its sign.
        if (Math.sqrt(spinX * spinX + spinY * spinY) > 768.0D)
        {
          sign = spinY < 0 ? -1 : 1;
          spinY = (sign * (int)Math.sqrt(589824 - spinX * spinX));
        }
      }

      if (inputState[18] != 0) {
        spinX += (inputState[18] << 3);

        if (spinX > 768) {
          spinX = 768;
        }

        if (Math.sqrt(spinX * spinX + spinY * spinY) > 768.0D)
        {
          sign = spinY < 0 ? -1 : 1;
          spinY = (sign * (int)Math.sqrt(589824 - spinX * spinX));
        }
      }

      if (inputState[19] != 0) {
        spinY -= (inputState[19] << 3);

        if (spinY < -768) {
          spinY = -768;
        }

        if (Math.sqrt(spinX * spinX + spinY * spinY) > 768.0D)
        {
          sign = spinX < 0 ? -1 : 1;
          spinX = (sign * (int)Math.sqrt(589824 - spinY * spinY));
        }
      }

      if (inputState[17] != 0) {
        spinY += (inputState[17] << 3);

        if (spinY > 768) {
          spinY = 768;
        }

        if (Math.sqrt(spinX * spinX + spinY * spinY) > 768.0D)
        {
          sign = spinX < 0 ? -1 : 1;
          spinX = (sign * (int)Math.sqrt(589824 - spinY * spinY));
        }

      }

      // Key 0 toggles the cue elevation between 0 and 6.
      if (inputCounts[7] != 0) {
        if (cueElevation == 0)
          cueElevation = 6;
        else
          cueElevation = 0;
      }
      if (input == 1) {
        if (GameFlags.powerAssist) {
          changeState(7);
        }
        else {
          changeState(3);
        }
      }
      // The right soft key or the star key leaves spin mode and clears the offset.
      if ((input != -1) && (input != 2)) break;
      spinY = (spinX = 0);
      changeState(0);

      break;
    // Target cycling: up and down step through balls 1 to 15 (1 to 8 in nine-ball), skipping
    // potted balls and ball 8 (ball 9 in nine-ball). Key 9 leaves.
    case 9:
      if ((input == -1) || (input == 1)) {
        changeState(0);
        break;
      }
      int maxBall = 15;
      int skipId = 8;
      if (gameType == 122) {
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
        updateTargetSelection(currentBall);
        if (CameraDirector.currentShotType() == 0) {
          CameraDirector.startShot(0, 500);
        }
      }
      break;
    // Placement: the left/right and up/down durations move the cue ball by 0.1 units per count, so
    // a duration of 10 moves it 1 unit, and the position is clamped after each move. Fire places
    // the ball only where no other ball overlaps.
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
        clampCueBallPosition();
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

      // chargeMillis 1000 gives power 7.5.
      powerLevel = (chargeMillis * 15.0F / 2000.0F);
      powerBarFill = (int)(icons[5].getHeight() * powerLevel / 15.0F);

      // The right soft key cancels back to assisted power, or to aiming when assist is off.
      if (input == -1)
        if (GameFlags.powerAssist)
          changeState(7);
        else
          changeState(0);
      break;
    case 5:
      // Each fire press lets one replay step run when shots are being stepped.
      stepRequested = false;

      if (input != 1) break;
      stepRequested = true;
      break;
    }
  }

  /**
   * One play frame: keys first, then animations. An open overlay, or a message other than code 28,
   * takes all input for the frame; otherwise the events and the aiming state run, followed by the
   * guide when power assist is on.
   */
  private static final void updateFrame()
  {
    handleKeys();

    updateAnimations();

    if (phase == 0) {
      updateInput();
      return;
    }

    boolean messageOpen = (messageCount != 0) && (messageCodes[0] != 28);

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

  /**
   * Routes the active event by its top five bits: game, match, frame, turn or lag. Pending bit
   * 32768 holds the event while a blocking message or request is up.
   */
  private static final void dispatchInput()
  {
    PoolEvent event = BallPool.getActiveEvent();

    if (event.hasPending(32768))
    {
      return;
    }

    switch (event.flags & 0xF8000000) {
    case 0x80000000:
      dispatchGame(event);

      break;
    case 1073741824:
      handleMatch(event);

      break;
    case 536870912:
      handleFrame(event);

      break;
    case 268435456:
      handleTurn(event);

      break;
    case 134217728:
      handleLag(event);
    }
  }

  private static final void dispatchGame(PoolEvent ev)
  {
    switch (BallPool.getPlayMode()) {
    case 1:
      handleQuickMatch(ev);

      break;
    case 0:
      handleTournament(ev);

      break;
    case 3:
      handleSurvival(ev);

      break;
    case 2:
      handleStage(ev);
    }
  }

  /**
   * Tournament game event. Like every handler here it runs each frame: addPendingAlt bits serve as
   * one-time markers so a setup step runs only on the first frame, and bit 8192, added by a shown
   * message or menu and cleared on dismissal, makes the handler wait before moving on. It starts
   * the first match, shows the bracket between matches, and at the end shows text 207 or 242 and
   * leaves with code 19.
   */
  private static final void handleTournament(PoolEvent ev)
  {
    if (!ev.isSeen()) {
      if (!ev.hasPendingAlt(32)) {
        ev.addPendingAlt(32);

        resetShotState();
      }

      CueController.onGameStart(ev);

      if (!ev.hasPending(8192)) {
        BallPool.getCurrent().setNext(
          BallPool.newMatchEvent(playerIds
          [0], playerIds[1], matchFrames));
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
        BytePair pair = TileGrid.getMatch(TileGrid.getCurrentRound(), 0);
        playerIds[0] = pair.playerIds[0];
        playerIds[1] = pair.playerIds[1];
        BallPool.getCurrent().setNext(
          BallPool.newMatchEvent(playerIds
          [0], playerIds[1], matchFrames));
        ev.resetPending();
      }
    }

    if (ev.isDone()) {
      if ((!ev.hasPending(4096)) && (!ev.hasPendingAlt(16)))
      {
        ev.addPendingAlt(16);
        // Flag 0x200000 on the game picks text 207 over 242.
        if ((ev.flags & 0x200000) != 0) {
          showPrompt(TextPager.formatString(207, new int[] { gameType }), 1, 0, -1, true, 8192, ev, false);
        }

        else
        {
          showPrompt(TextPager.formatString(242, new int[] { gameType }), 1, 0, -1, true, 8192, ev, false);
        }

      }

      if (!ev.hasPending(8192))
      {
        PlayerStats.reset();
        TileGrid.drawBracket();
        leaveGame(19);
      }
    }
  }

  /**
   * Quick match: a single match of one frame, then leave with code 5.
   */
  private static final void handleQuickMatch(PoolEvent ev) {
    if (!ev.isSeen()) {
      if (!ev.hasPendingAlt(32)) {
        ev.addPendingAlt(32);

        resetShotState();
      }

      CueController.onGameStart(ev);

      if (!ev.hasPending(8192)) {
        BallPool.getCurrent().setNext(
          BallPool.newMatchEvent(playerIds
          [0], playerIds[1], 1));
        ev.markSeen();
      }
    }

    if (ev.isDone())
      if (!ev.hasPending(8192))
      {
        leaveGame(5);
    }
  }

  /**
   * Stage game. It loads the stage once, runs an intro clock until it expires or is skipped, then
   * starts the turn with the stage's own clock. When done, stages 0-5 report the result and unlock
   * the next stage; later stages turn the clock into score, submit it for a medal and may offer an
   * upload. A stage without flag 0x200000 below 6 is set up again.
   */
  private static final void handleStage(PoolEvent ev) {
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
        if (clockRunning) {
          // A long frame adds at most 100 scaled ms, so a stall costs at most a tenth of a unit.
          if (elapsedMs > 100) {
            timers[10] = ((int)(timers[10] + 100.0F * CueController.s_timeScale));
          }
          else
          {
            timers[10] += elapsedMs * CueController.s_timeScale;
          }

          if (timers[10] > 1000) {
            timers[10] -= 1000;

            arcadeClock.adjust(-1);
          }

          if (arcadeClock.targetValue <= 0) {
            clockRunning = false;
          }
        }

        if ((!clockRunning) || (skipRequested)) {
          skipRequested = false;

          ev.setNext(BallPool.newTurnEvent(0));
          ev.markSeen();

          arcadeScore.reset();

          if (FormationTable.durations[BallPool.getCurrentStage()] != -1) {
            clockRunning = true;
            arcadeClock.setValue(FormationTable.durations[BallPool.getCurrentStage()]);
            arcadeClock.setFlashMode(2, 10);
          }
          else {
            clockRunning = false;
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

          // The remaining clock becomes 10 points per unit, and the clock is emptied.
          arcadeScore.adjust(arcadeClock.targetValue * 10);
          arcadeClock.adjust(-arcadeClock.targetValue);
        }

        if (!ev.hasPendingAlt(32)) {
          ev.addPendingAlt(32);

          oldTier = HighScores.getStageTier(BallPool.getCurrentStage());
          HighScores.submitStage(BallPool.getCurrentStage(), arcadeScore.targetValue);
          if ((HighScores.getStageTier(BallPool.getCurrentStage()) > -1) && (HighScores.getStageTier(BallPool.getCurrentStage()) > oldTier))
          {
            showPrompt(
              TextPager.formatString(
              247, 
              new int[] { HighScores.getStageTier(BallPool.getCurrentStage()) + 125 }), 
              0, 0, -1, true, 10240, ev, false);

            // A new medal on stages below 12 unlocks the next stage if it was still locked (-2).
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

        leaveGame(8);
      }
    }
  }

  /**
   * Survival: starts nine-ball with a 60-unit clock and only the cue ball, runs frames until the
   * game is marked done, then submits the score, announces a new tier and may upload it.
   */
  private static final void handleSurvival(PoolEvent ev) {
    if (!ev.isSeen()) {
      if (!ev.hasPendingAlt(32)) {
        ev.addPendingAlt(32);

        comboCount = 0;

        clockRunning = true;
        gameType = 122;

        arcadeClock.setValue(60);
        arcadeClock.setFlashMode(2, 10);
        arcadeScore.reset();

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
        HighScores.submitSurvival(arcadeScore.targetValue);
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
          startOnlineRequest(1);
        }
      }
      if (!ev.hasPending(8192))
      {
        leaveGame(8);
      }
    }
  }

    /**
     * Match event. It shows the versus screen, then sets up the lag; each later frame is created
     * with the breaker alternated. When done it announces the winner. A quick match ends the game,
     * and so does a tournament match won by player 1 or a game carrying flag 0x200000.
     */
    private static final void handleMatch(PoolEvent ev) {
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

    /**
     * Frame event. It racks and starts the breaker's turn with break flag 0x40000. When done it
     * clears the table. Survival moves to the next rule set (cycling 122, 123, 124) and adds 20
     * clock units; other modes record the frame and show the frame score while the match
     * continues.
     */
    private static final void handleFrame(PoolEvent ev) {
        if (ev.hasPending(32768)) {
            return;
        }
        if (!ev.isSeen()) {
            if (!ev.hasPendingAlt(32)) {
                resetRack();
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
                    arcadeClock.adjust(20);
                    BallPool.getCurrent().setParam(2, nextType);
                } else {
                    int winner = BallPool.getFrameWinner();
                    recordFrameWin();
                    if (BallPool.getMatchWinner() == -1) {
                        getPlayerName(playerIds[0]);
                        getPlayerName(playerIds[1]);
                        String[] names = {getPlayerName(playerIds[winner])};
                        showPrompt(
                                new StringBuffer().append(TextPager.formatStringArray(241, names)).
                                append("\n").append(getPlayerName(playerIds[0])).
                                append(": ").append(framesWon[0]).
                                append("\n").append(getPlayerName(playerIds[1])).
                                append(": ").append(framesWon[1]).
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

    /**
     * Turn event, in two phases. The aim phase (0x100000) offers break and foul menus, announces
     * the player and groups, places a potted cue ball, sets the aiming state, and then each frame
     * runs the clock and the aim preview. The shot phase (0x200000) simulates and judges the shot
     * once, replays it on the real balls, then copies the simulated result back and resolves it.
     */
    private static final void handleTurn(PoolEvent ev) {
        if ((ev.flags & 0x100000) != 0) {
            if (!ev.isSeen()) {
                CueController.onAimPhase(ev);
                if (!ev.hasPendingAlt(8)) {
                    ev.addPendingAlt(8);
                    // Parameter 2 holds the break and foul flags from resolveShot and chooses the
                    // menu for a human. Pending mask 24576 is 8192 | 16384, so the steps waiting
                    // on either bit hold until the menu closes.
                    if (ev.getParam(2) != 0 && BallPool.getCurrentPlayer() < humanPlayers) {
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
                        skipRequested = false;
                    }

                    if ((ev.flags & 0x200) != 0) {
                        ev.clearFlags(512);
                        announceGroups(activeMask & 0x60000000);
                    }
                }
                if (!ev.hasPending(8192)) {
                    if (BallPool.isCueBallPotted()) {
                        respotBall(0);
                    }
                    advanceTurn();
                    showHint(-1);
                    // Clears the per-shot result bits before the new aim.
                    ev.clearFlags(255583);
                    ev.markSeen();
                    if (BallPool.getCurrentPlayer() < humanPlayers) {
                        CueController.s_showAimGuide = true;
                    }
                }
            }
            if (!ev.isDone()) {
                if (clockRunning) {
                    if (arcadeClock.targetValue <= 0) {
                        arcadeClock.setValue(0);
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
                            arcadeClock.adjust(-1);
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
                // Bit 16384 holds the replay while a menu is up; in stepping mode the replay
                // advances only on request.
                if (!ev.hasPending(16384) && (!steppingShots || stepRequested)) {
                    CueController.stepSimulation();
                    flushExpiredActions(CueController.s_elapsed);
                }

                // Bit 256, added at the strike, clears when the replay ends. The simulated end
                // state then becomes the real one and the shot is resolved.
                if (!ev.hasPending(8192) && !ev.hasPending(256)) {
                    // restore ball state from the saved copies
                    for (int i = ballCount - 1; i >= 0; i--) {
                        balls[i].flags = simBalls[i].flags;
                        balls[i].position.x = simBalls[i].position.x;
                        balls[i].position.y = simBalls[i].position.y;
                        balls[i].position.z = simBalls[i].position.z;
                    }
                    ev.markDone();
                    resolveShot(ev);
                }
            }
            if (ev.isDone()) {
                CueController.stopSlowMotion();

                if (!ev.hasPending(8192)) {
                    // A foul ends an arcade game and empties its clock.
                    if ((BallPool.getPlayMode() == 2 || BallPool.getPlayMode() == 3) && BallPool.isFoul()) {
                        BallPool.getCurrent().markDone();
                        arcadeClock.setValue(0);
                    }
                    BallPool.startPlayerTurn(BallPool.getCurrentPlayer());
                }
            }
        }
    }

    /**
     * Lag event. It places the cue ball for the first player with a prompt and a hint; when done
     * it announces the winner and starts the first frame with the winner as breaker.
     */
    private static final void handleLag(PoolEvent ev) {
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
                        TextPager.formatStringArray(237, new String[]{getPlayerName(playerIds[BallPool.getLagWinner()])}),
                        23, BallPool.getCurrentPlayer(), -1, true, -1, null, false);
            }
            if (!ev.hasPending(8192)) {
                BallPool.getMatchEvent().setNext(BallPool.newFrameEvent(BallPool.getLagWinner()));
                firstLagShown = false;
            }
        }
    }

    /**
     * Queues a message whose text comes from messageText(code, textArg); arg stays with the
     * message as its player index.
     */
    private static void queueCodedMessage(int code, int arg, int timeout, boolean boxed, int textArg, int pendingMask,
            PoolEvent event, boolean unshift) {
        showPrompt(messageText(code, textArg), code, arg, timeout, boxed, pendingMask, event, unshift);
    }

    /** Adds a message to the queue; with unshift set it goes in front of the queued ones. */
    public static final void showPrompt(String text, int code, int arg, int timeout,
            boolean boxed, int pendingMask, PoolEvent event, boolean unshift) {
        // With all five slots in use, the message is dropped.
        if (messageCount >= 5) {
            return;
        }

        int n = messageCount;
        if (messageCount > 0 && unshift) {
            for (int i = messageCount; i > 0; i--) {
                if (i != 5) {
                    messageTexts[i] = messageTexts[i - 1];
                    messageCodes[i] = messageCodes[i - 1];
                    messageArgs[i] = messageArgs[i - 1];
                    messageActions[i] = messageActions[i - 1];
                    messagePendingFlags[i] = messagePendingFlags[i - 1];
                    messageTimeouts[i] = messageTimeouts[i - 1];
                    messageBoxed[i] = messageBoxed[i - 1];
                    messageLocked[i] = messageLocked[i - 1];
                }
            }
            n = 0;
        }
        messageTexts[n] = text;
        messageCodes[n] = code;
        messageArgs[n] = arg;
        messageBoxed[n] = boxed;
        messageTimeouts[n] = timeout;
        messageActions[n] = event;
        messagePendingFlags[n] = pendingMask;
        // A message that lands in slot 0 is shown at once, and its event starts waiting.
        if (n == 0) {
            popupWaiting = true;
            timers[5] = 0;
            showFirstMessage();
        }
        messageCount++;
        messageVisible = true;
        helpShown = false;
        // A network result (code 27, 26 or 4) replaces a waiting progress message (code 24).
        if ((code == 27 || code == 26 || code == 4) && isMessageQueued(24, -1)) {
            dismissMessage();
        }
        updateSoftLabels();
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
                names[0] = getPlayerName(playerIds[arg]);
                return TextPager.formatStringArray(241, names);
            case 7:
                names[0] = getPlayerName(playerIds[BallPool.getCurrentPlayer()]);
                if (BallPool.isBreakShot()) {
                    // The break text adds the frame number: with frames won 1 and 2, it shows
                    // frame 4 of matchFrames.
                    nums[0] = framesWon[0] + framesWon[1] + 1;
                    nums[1] = matchFrames;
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
                names[0] = getPlayerName(playerIds[arg]);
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
                // Unknown codes show text 0 followed by the code.
                return new StringBuffer().append(TextPager.getString(0)).append(": ").append(code).append("").toString();
        }
    }

    /** Drops all queued messages but the shown one, then dismisses that. */
    private static void clearMessages() {
        if (messageCount > 0) {
            messageCount = 1;
            removeFirstMessage();
        }
    }

    /** Acknowledges the shown message and releases its event. */
    public static final void dismissMessage() {
        messageVisible = false;
        timers[5] = 0;
        int code = messageCodes[0];
        clearInputFlags();
        // Dismissing the progress message (code 24) stops the network progress and closes the
        // request.
        if (code == 24) {
            WCP20083D.stopProgress();
            WCP20083D.closeRequest();
        }
        if (messageActions[0] != null) {
            messageActions[0].clearPending(messagePendingFlags[0]);
        }
        removeFirstMessage();
        updateSoftLabels();
    }

    /** Is a message with this code queued at the index (anywhere when -1)? */
    private static final boolean isMessageQueued(int code, int index) {
        switch (index) {
            case -1:
                for (int i = 0; i < messageCount; i++) {
                    if (messageCodes[i] == code) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        // A specific index matches only a slot that is in use.
        if (index >= 0 && index < messageCount && messageCodes[index] == code) {
            return true;
        }
        return false;
    }

    /** Shifts the queue up by one after the shown message was dismissed. */
    private static final void removeFirstMessage() {
        if (messageCount > 1) {
            for (int i = 0; i < messageCount - 1; i++) {
                messageTexts[i] = messageTexts[i + 1];
                messageCodes[i] = messageCodes[i + 1];
                messageArgs[i] = messageArgs[i + 1];
                messageActions[i] = messageActions[i + 1];
                messagePendingFlags[i] = messagePendingFlags[i + 1];
                messageTimeouts[i] = messageTimeouts[i + 1];
                messageBoxed[i] = messageBoxed[i + 1];
                messageLocked[i] = messageLocked[i + 1];
            }
            // The next message is shown, and its event starts waiting.
            messageVisible = true;
            showFirstMessage();
        } else {
            // An empty queue also ends a pause set by the pause menu.
            if (gamePaused) {
                gamePaused = false;
            }
            messageVisible = false;
        }
        helpShown = false;
        messageCount--;
        if (messageCount < 0) {
            messageCount = 0;
        }
    }

    /**
     * Wraps slot 0's text to at most min(7, screen lines - 3) rows; a 320 px screen with 16 px
     * lines gives 17, so 7.
     */
    private static final void showFirstMessage() {
        int maxRows = screenHeight / TextPager.lineHeight - 3 > 7 ? 7 : screenHeight / TextPager.lineHeight - 3;
        if (messageCodes[0] == 9) {
            // leave room for the player's face on the left
            messageLines = TextPager.setText(messageTexts[0], TextPager.wrapWidth - GameScreen2.iconHeight - 20, maxRows);
        } else {
            messageLines = TextPager.setText(messageTexts[0], TextPager.wrapWidth, maxRows);
        }
        if (messageLines > maxRows) {
            messageLines = maxRows;
        }
        if (messageActions[0] != null) {
            messageActions[0].addPending(messagePendingFlags[0]);
        }
        popupWaiting = true;
    }

    /**
     * Draws a bobbing arrowhead of size lines from (x, y). Directions 1 and 3 draw vertical lines
     * stepping along x, 2 and 4 horizontal lines stepping along y, and directions 2, 3 and 4 flip
     * the side. Size 7 gives lines from 0 to 12 pixels long.
     */
    public static final void drawArrow(Graphics g, int x, int y, int dir, int size, int color) {
        g.setColor(color);
        int dx = 1, dy = 1;
        g.setClip(0, 0, screenWidth, screenHeight);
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
            y += arrowOffset * dy;
        } else {
            x += arrowOffset * dx;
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
        return arrowSize + 3;
    }

    /** Draws the message box for the shown message. */
    private static final void drawMessageBox(Graphics gr) {
        if (messageVisible && phase != 0) {
            TextPager.pushClip(gr, 0, 0, screenWidth, screenHeight);
            barInset = iconHeights[6];
            boxY = centerY - (messageLines * icons[7].getHeight() >> 1);

            if (messageBoxed[0]) {
                gr.drawImage(icons[6], centerX, boxY, Graphics.BOTTOM | Graphics.HCENTER);
            }
            int extra = 0;
            // A hint box grows so that it is at least as tall as the face icon plus two rows.
            if (messageCodes[0] == 9) {
                extra = GameScreen2.iconHeight / icons[7].getHeight() - messageLines;
                extra += 2;
                if (extra < 0) {
                    extra = 0;
                }
            }
            int i;
            for (i = 0; i < messageLines + extra; i++) {
                if (messageBoxed[0]) {
                    gr.drawImage(icons[7], centerX, boxY + i * icons[7].getHeight(), Graphics.TOP | Graphics.HCENTER);
                    if (menuState == 0) {
                        gr.drawImage(icons[7], centerX, boxY + i * icons[7].getHeight(), Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }

            if (messageBoxed[0]) {
                gr.drawImage(icons[8], centerX, boxY + i * icons[7].getHeight(), Graphics.TOP | Graphics.HCENTER);
            }

            if (messageCodes[0] == 9) {
                gr.drawImage(faceIcons[0], 5, boxY + 10, Graphics.TOP | Graphics.LEFT);
            }

            icons[7].getHeight();
            if (messageCodes[0] == 9) {
                TextPager.paintLines(gr, 5 + GameScreen2.iconHeight + 5, boxY, 4);
            } else {
                TextPager.paintLinesCentered(gr, boxY);
            }
            TextPager.popClip(gr);
        }
    }

	/**
	 * Draws the overlay menu or the play HUD. In a menu it draws the frame, rows, title, special
	 * content and items, opening from the centre. In play it draws the state's helper (spin
	 * target, power bar, replay popups, placement icon or debug text), then the target ball icon
	 * and the scores.
	 */
	private final static void drawScene( Graphics g )
	{
		System.currentTimeMillis();
		ScreenPoint p = new ScreenPoint();

		if ( phase == 0 )
		{
			int y = menuTop;
			// The clip opens from the centre as timers[8] runs: at 250 of 500 ms, with the centre
			// at 160 and the top at 100, 30 px above and below the centre show.
			int height = timers[8] * ( centerY - menuTop ) / 500;
			if ( menuHasCursor )
			{
				g.drawImage( icons[6], centerX, centerY - height, Graphics.BOTTOM | Graphics.HCENTER );
				g.drawImage( icons[8], centerX, centerY + height, Graphics.TOP | Graphics.HCENTER );
			}
			TextPager.pushClip( g, 0, centerY - height, screenWidth, height << 1 );
			int s = iconHeights[7];
			for ( int i = 0; i < menuHeight; i++ )
			{
				if ( menuHasCursor )
					g.drawImage( icons[7], centerX, y, Graphics.TOP | Graphics.HCENTER );
				y += s;
			}
			int end = y;
			if ( menuTitle != -1 )
				TextPager.drawStringIdAt( g, menuTitle, centerX, menuTop, Graphics.HCENTER );
			switch ( currentScreen )
			{
				case 21:
				{
					TextPager.drawStringIdAt( g, 47, centerX, menuTop, Graphics.HCENTER );
					break;
				}
				case 22:
				{
					// progress bar revealed by clipping the full image
					int w = TaskScheduler.stepsDone * icons[6].getWidth() / TaskScheduler.totalSteps;
					TextPager.pushClip( g, centerX - icons[6].getWidth() / 2, end, w, icons[6].getHeight() );
					g.drawImage( icons[8], centerX, end, Graphics.TOP | Graphics.HCENTER );
					TextPager.popClip( g );
					break;
				}
				case 24:
				{
					int x1 = screenWidth / 10 - versusSlide;
					int yy = centerY;
					TextPager.drawStringIdAt( g, 23, centerX - versusSlide, centerY, Graphics.HCENTER | Graphics.VCENTER );
					g.drawImage( faceIcons[0], x1, yy, Graphics.TOP | Graphics.LEFT );
					TextPager.drawStringAt( g, getPlayerName( playerIds[0] ), x1, yy + GameScreen2.iconHeight, 0 );
					int x2 = screenWidth - screenWidth / 10 + versusSlide;
					g.drawImage( faceIcons[1], x2, yy, Graphics.BOTTOM | Graphics.RIGHT );
					TextPager.drawStringAt( g, getPlayerName( playerIds[1] ), x2, yy - GameScreen2.iconHeight, Graphics.BOTTOM | Graphics.RIGHT );
					break;
				}
				case 25:
				{
					TextPager.drawStringIdAt( g, 48, centerX, menuTop, Graphics.HCENTER );
					int ty = menuTop + s;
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
						x += diff * menuWidth * timers[7] / 750;
					int ty = menuTop + scrollStart;
					if ( scrolling && scrollDuration != 0 )
						ty += ( scrollOffset - scrollStart ) * timers[7] / scrollDuration;
					TextPager.paintTable( g, currentPage, x, ty, menuTop, menuWidth, columnGap, end );
					if ( pageChanging )
					{
						// the page sliding out follows beside the new one
						int x2;
						if ( diff < 0 )
							x2 = x + menuWidth;
						else
							x2 = x - menuWidth;
						TextPager.paintTable( g, targetPage, x2, menuTop, menuTop, menuWidth, columnGap, end );
					}
					TextPager.paintScrollBars( g, menuTop - barInset, end + barInset, scrollStart, visibleLines, currentPage, TileGrid.getCurrentRound(), 3 );
					break;
				}
				default:
					break;
			}
			// Items sit below the title and extra lines. drawStringIdAt returns the lines used, so
			// a wrapped item pushes the next one down.
			y = menuTop + ( menuHeight - itemsHeight ) * s;
			for ( int i = 0; i < itemCount; i++ )
			{
				if ( i == selectedItem )
					TextPager.setHighlight( true );
				y += s * TextPager.drawStringIdAt( g, menuItems[i], centerX, y, Graphics.HCENTER );
			}
			TextPager.popClip( g );
			return;
		}
		else
		{
			int end = screenWidth;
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
					// The spot moves by up to two fifths of the icon height for a full 768 offset.
					int s = ( icons[0].getHeight() * 2 ) / 5;
					g.drawImage( icons[2], cx + ( ( spinX * s ) / 768 ), cy - ( ( spinY * s ) / 768 ), Graphics.HCENTER | Graphics.VCENTER );
					// Elevation 6 turns the arrow by 6 * 42 * pi / 2048, about 0.39 rad; the sine
					// and cosine are scaled by 256.
					int sin = (int)( Math.sin( cueElevation * 42 * Math.PI / 2048.0 ) * 256.0 );
					int cos = (int)( Math.cos( cueElevation * 42 * Math.PI / 2048.0 ) * 256.0 );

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
					g.drawImage( icons[1], screenWidth - w, centerY, Graphics.HCENTER | Graphics.VCENTER );
					// The inner bar is revealed from the bottom through a clip powerBarFill pixels
					// high.
					TextPager.pushClip( g, screenWidth - w - ( w >> 1 ), centerY + ( icons[5].getHeight() >> 1 ) - powerBarFill, w, powerBarFill );
					g.drawImage( icons[5], screenWidth - w, centerY, Graphics.HCENTER | Graphics.VCENTER );
					TextPager.popClip( g );
					if ( GameFlags.powerAssist )
						g.drawImage( icons[13], screenWidth - w, centerY + ( icons[5].getHeight() >> 1 ) - targetPowerFill, Graphics.HCENTER | Graphics.VCENTER );
					break;
				}
				case 5:
					drawFloatingTexts( g );
					// The slow-motion icon blinks with bit 256 of the replay time.
					if ( CueController.s_timeScale < 1.0F && ( CueController.s_elapsed & 256 ) == 0 )
						g.drawImage( icons[12], screenWidth, 0, Graphics.TOP | Graphics.RIGHT );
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
							TextPager.drawStringAt( g, Integer.toString( playerScores[0].targetValue ), 10, TextPager.lineHeight * 4, Graphics.LEFT );
							break;
						case 5:
							TextPager.drawStringAt( g, "mod " + modIndex, centerX, centerY, Graphics.HCENTER );
							TextPager.drawStringAt( g, "- " + tableGeometry[modIndex], centerX, centerY + TextPager.lineHeight, Graphics.HCENTER );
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

		if ( !messageVisible )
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
				// The icon strip is shifted left by the group column times the icon height, so one
				// square cell shows.
				g.drawImage( ballIcons, -getTargetGroup() * end, 0, Graphics.TOP | Graphics.LEFT );
				g.translate( -x, -y );
				TextPager.popClip( g );
			}
		}

		if ( steppingShots )
			TextPager.drawStringAt( g, "Stepping shot, paused? " + !stepRequested, 0, 0, Graphics.LEFT );
		// Scores are drawn only in play mode 1. The arcade modes show the arcade score, the combo
		// multiplier and, while it runs, the clock.
		if ( playMode != 2 && BallPool.getPlayMode() != 3 )
		{
			if ( playMode == 1 )
			{
				if ( WCP20083D.shiftSoftKeys )
					playerScores[0].paint( g, 20, 0, 0 );
				else
					playerScores[0].paint( g, 0, 0, 0 );
				if ( WCP20083D.shiftSoftKeys )
					playerScores[1].paint( g, screenWidth - 20, 0, Graphics.RIGHT );
				else
					playerScores[1].paint( g, screenWidth, 0, Graphics.RIGHT );
			}
		}
		else
		{
			if ( WCP20083D.shiftSoftKeys )
				arcadeScore.paint( g, 20, 0, 0 );
			else
				arcadeScore.paint( g, 0, 0, 0 );
			if ( BallPool.getTurnEvent() != null )
			{
				TextPager.drawStringAt( g, "x " + Integer.toString( comboCount + 1 ), 0, TextPager.lineHeight, Graphics.LEFT );
			}
			if ( clockRunning )
			{
				arcadeClock.paint( g, centerX + ( arcadeClock.digitCount * DigitDisplay.getDigitWidth() >> 1 ), 0, Graphics.RIGHT );
			}
		}
	}

	private final static void drawEffects( Graphics g )
	{
		CueController.render( g );
	}

	public final void paint( Graphics g )
	{
		TextPager.beginFrame( g, screenWidth, screenHeight );
		drawFrame( g );
	}

	/**
	 * Draws play (skipped while loading, and without the scene while a shot is simulated) or the
	 * menu screen, then the message box. Drawing errors are swallowed so the frame still
	 * completes, and the debug overlays follow outside the guard.
	 */
	private void drawFrame( Graphics g )
	{
		TextPager.beginFrame( g, screenWidth, screenHeight );
		try
		{
			if ( menuState == 1 )
			{
				if ( !TaskScheduler.isLoading() )
				{
					if ( !simulating )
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

	/**
	 * Shows the progress message for an online request (code 24, 60 s timeout, holding the active
	 * event with 32768) and hands the request to WCP20083D. Request 5 is skipped when already
	 * logged in.
	 */
	public static final void startOnlineRequest( int request )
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

		// A queued progress message is dismissed first, so only one remains.
		if ( isMessageQueued( 24, -1 ) )
		{
			dismissMessage();
		}
		showPrompt( text, 24, 0, 60000, true, 32768, BallPool.getActiveEvent(), false );
		WCP20083D.notifyMessage( request );
	}

	/**
	 * Shows a text from the service as message code 4 and drops the pending score.
	 */
	private static void showMessage( String msg )
	{
		WCP20083D.netState = 5;
		message = msg;
		queueCodedMessage( 4, -1, -1, true, 0, 32768, BallPool.getCurrent(), false );

		HighScores.clearPendingScore();

		WCP20083D.stopProgress();
	}

	/**
	 * Shows the submitted score's rank for this mode, or text 340 when it has none, and the global
	 * rank when present. Every stage table found in the reply clears that stage's queued score.
	 */
	private static void showScore( LevelNode result )
	{
		String modeName;
		if ( BallPool.getPlayMode() == 2 )
		{
			// Stage 6 is named CHALLENGE1, stage 7 CHALLENGE2, and so on.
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

		// Without a matching row, the first row is used.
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
					HighScores.setQueuedScore( j, 0, 0 );
				}
			}
		}
		HighScores.clearPendingScore();

		WCP20083D.stopProgress();
	}

	/**
	 * Shows text 340 and queues the pending score for a later upload.
	 */
	private static void showSubmitFailed()
	{
		WCP20083D.netState = 6;
		message = TextPager.getString( 340 );
		showPrompt( TextPager.getString( 340 ), 4, -1, -1, true, 32768, BallPool.getCurrent(), false );

		HighScores.setQueuedScore( HighScores.getPendingTable(), 1, HighScores.getPendingScore() );

		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
	}

	/**
	 * Shows a service error. Codes above -40 use text 329 with the service text and set net state
	 * 11; other codes keep the given text, or text 328 when it is null.
	 */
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

	public static final void showCancelled()
	{
		WCP20083D.netState = 8;
		showPrompt( TextPager.getString( 370 ), 27, 0, -1, true, -1, null, false );
		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
	}

	/**
	 * Handles received score tables. For request types other than 2 and 3, it stores the user's
	 * global, survival and stage bests, saves and opens menu 39. Otherwise it fills the score
	 * lists: a table where the user has a rank but no row triggers a fetch around the user
	 * (request 3), and otherwise the list or an empty-list message is shown.
	 */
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
					if ( tables[j].playerRow >= 0 )
						HighScores.setBestTotal( tables[j].values[tables[j].playerRow] );
				}
				else if ( tables[j].name.compareTo( "SURVIVAL" ) == 0 )
				{
					if ( tables[j].playerRow >= 0 )
						HighScores.setSurvivalBest( tables[j].values[tables[j].playerRow] );
				}
				else if ( tables[j].playerRow >= 0 )
					HighScores.setStageScore( j - 1 + 6, tables[j].values[tables[j].playerRow] );
			}
			WCP20083D.netState = 2;
			SaveStore.saveToRecord();
			dismissMessage();
			GameScreen2.start( 39, screenWidth, screenHeight );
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
							if ( tables[j].playerRow != -1 )
								SaveSlotScreen.scoreTables[i].setPrevious( tables[j] );
						}
						else
						{
							SaveSlotScreen.scoreTables[i] = tables[j];
							if ( SaveSlotScreen.scoreTables[i].count > 0 )
								anyRows = true;
							if ( tables[j].playerRow == -1 && tables[j].playerRank > 0 )
								fetchAroundPlayer = 1;
						}
						break;
					}
				}
			}
			if ( fetchAroundPlayer != 0 )
				startOnlineRequest( 3 );
			else
			{
				WCP20083D.stopProgress();
				dismissMessage();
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

	/**
	 * A failure of request type 9 clears the restored name and the service id; any other failure
	 * shows text 369.
	 */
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

	/**
	 * Error -40 closes quietly; other errors show text 328.
	 */
	public static final void showLoginFailed( int errorCode )
	{
		WCP20083D.loggedIn = true;
		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
		dismissMessage();
		if ( errorCode == -40 )
			return;
		WCP20083D.netState = 11;
		showPrompt( TextPager.formatString( 328, new int[]
			{
				WCP20083D.serviceTextId
			} ), 27, 0, -1, true, -1, null, false );
	}

	public final void onTablesReceived( LevelNode[] tables, int type )
	{
		showHighScores( tables, type );
	}

	public final void onStringEvent( int type, int lang, String message )
	{
		showMessage( message );
	}

	public final void onScoresSubmitted( int type, int id, LevelNode result )
	{
		showScore( result );
	}

	public final void onSubmitFailed( int id )
	{
		showSubmitFailed();
	}

	public final void onRequestFailed( int errorCode )
	{
		showFailure( errorCode );
	}

	public final void onNameFound( String name )
	{
		WCP20083D.loggedIn = true;
		// long names are cut to ten characters with an ellipsis
		if ( name.length() > 10 )
		{
			StringBuffer sb;
			( sb = new StringBuffer() ).append( name );
			// "abcdefghijkl" becomes "abcdefg...hijkl" and is then cut to "abcdefg...".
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
		dismissMessage();
		GameScreen2.start( 39, screenWidth, screenHeight );
	}

	public final void onNameLookupFailed( int errorCode )
	{
		showLoginFailed( errorCode );
	}

	/**
	 * Shows the rating text counted from the end of the star or number list, so fromEnd 1 picks
	 * the last entry. GameScreen2 then returns to state 16.
	 */
	public final void onGameRated( int fromEnd )
	{
		WCP20083D.netState = 7;
		int[] ratingText = new int[1];
		if ( WCP20083D.serviceTextId == 354 )
			ratingText[0] = SaveSlotScreen.starRatingIds[SaveSlotScreen.starRatingIds.length - fromEnd];
		else
			ratingText[0] = SaveSlotScreen.numberRatingIds[SaveSlotScreen.numberRatingIds.length - fromEnd];
		showPrompt( TextPager.formatString( 339, ratingText ), 26, 0, -1, true, -1, null, false );
		WCP20083D.stopProgress();
		WCP20083D.closeRequest();
		GameScreen2.returnState = 16;
	}

	public final void onPause()
	{
		showCancelled();
	}

	/**
	 * Sets net state 9 and shows text 337 in a popup.
	 */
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

	public final void onRequestTimedOut()
	{
		showTimeout();
	}

	/**
	 * Stores the registered name, saves it, and shows the service's reply.
	 */
	public final void onRegistered( String name, String reply )
	{
		dismissMessage();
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

	public final void onRegisterFailed( String text, int errorCode )
	{
		showAlert( text, errorCode );
	}
}
