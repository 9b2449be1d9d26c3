package unnamed;

import com.iplay.wcp20083d.WCP20083D;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameView implements CommandListener {

    public static WCP20083D midlet;
    public static long lastTime;
    public static int frameTime;
    public static int ballCount;
    public static Ball[] balls;
    public static Ball[] balls2;
    public static int idleTicks = 0;
    public static boolean ballsMoving = false;
    public static Vec2 tempVec = new Vec2();
    public static boolean backPressed2 = false;
    public static float cueAngle = 0.0F;
    public static int clipRight;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static int state;
    public static boolean confirmed = false;
    private static boolean fireRequested = false;
    public static int gameType;
    public static int gameMode;
    public static int[] accuracy = new int[2];
    private static Image[] scoreIcons = null;
    public static int totalFrames;
    public static int activeMask;
    public static int[] scores = new int[2];
    public static Vec2[] aimPoints;
    public static int textHeight = 0;
    private static int boxY = 0;
    private static int boxFrame = 2;
    public static boolean gameOver;
    private static boolean helpShown = false;

    // Message queue (up to 5 entries, slot 0 is the one shown)
    private static String[] messageTexts = new String[5];
    public static int dialogState = 0;
    private static boolean[] messageShown = new boolean[5];
    private static boolean[] messageLocked = new boolean[5];
    public static int[] bonusCounts = new int[5];
    private static int[] messageParams = new int[5];
    private static PoolEvent[] messageActions = new PoolEvent[5];
    private static int[] messageArgs = new int[5];
    public static int[] levelCodes = new int[5];
    private static boolean messageChanged = false;

    public static int[][] pendingScores = new int[10][3];
    public static boolean needsRedraw;
    public static int[] timers = new int[11];
    private static Image[] icons;
    private static int[] sizes;
    public static boolean buyingActive = false;
    private static DigitDisplay bonusBall;
    public static int drawMode = 15;
    public static int menuState = 1;
    private static String message = null;
    public static boolean fullRedraw;
    public static float aimPower;
    public static int baseRows;
    private static int cueOffset;
    public static Vec2[] menuItems;

    private static final void handleBallSetup(PoolEvent ev) {
        if (ev.isHeld(32768)) {
            return;
        }
        if (!ev.isFirstPhaseDone()) {
            CueController.handleSetup(ev);
            if (!ev.hasFlag(8)) {
                endShot();
                queueCodedMessage(24, true, ev, 8192);
                ev.setFlag(8);
            }
            if (!ev.isHeld(8192)) {
                clearSelection();
                ev.setNext(BallPool.shotEvent());
                ev.endFirstPhase();
            }
        } else if (!ev.isSecondPhaseDone()) {
            BallPool.activeEvent().setNext(BallPool.playerEvent(BallPool.turnIndex() ^ 1));
        }

        if (ev.isSecondPhaseDone()) {
            if (!ev.hasFlag(16)) {
                ev.setFlag(16);
                int p = BallPool.nextPlayer();
                queueCodedMessage(22, p, -1, true, p, 8192, ev, false);
            }
            if (!ev.isHeld(8192)) {
                if (BallPool.ruleSet() == 1
                        || BallPool.ruleSet() == 0 && (BallPool.nextPlayer() == 1 || (BallPool.mainEvent().flags & 0x200000) != 0)) {
                    BallPool.mainEvent().endSecondPhase();
                }
                ev.complete();
            }
        }
    }

    private static final void handleShotSetup(PoolEvent ev) {
        if (ev.isHeld(32768)) {
            return;
        }
        if (!ev.isFirstPhaseDone()) {
            if (!ev.hasFlag(32)) {
                beginShot();
                ev.setFlag(32);
            }
            CueController.handleShot(ev);

            if (!ev.isHeld(8192)) {
                ev.setNext(BallPool.turnEvent(BallPool.turnIndex()));
                BallPool.tableEvent().addFlags(262144);
                ev.endFirstPhase();
            }
        }

        if (ev.isSecondPhaseDone()) {
            if (!ev.hasFlag(32)) {
                ev.setFlag(32);

                for (int i = 0; i < ballCount; i++) {
                    balls[i].flags |= 0xe;
                    balls[i].setVelocity(0.0F, 0.0F, 13.28125F);
                }

                if (BallPool.ruleSet() == 3) {
                    PoolEvent first = BallPool.playerEvent(0);
                    BallPool.mainEvent().setNext(first);
                    int next;
                    if ((next = BallPool.mainEvent().getValue(2) + 1) > 124) {
                        next = 122;
                    }
                    bonusBall.add(20);
                    BallPool.mainEvent().setValue(2, next);
                } else {
                    int r = BallPool.winner();
                    endRound();
                    if (BallPool.nextPlayer() == -1) {
                        getLabel(accuracy[0]);
                        getLabel(accuracy[1]);
                        String[] names = {getLabel(accuracy[r])};
                        queueMessage(
                                new StringBuffer().append(TextPager.formatText(241, names)).
                                append("\n").append(getLabel(accuracy[0])).
                                append(": ").append(scores[0]).
                                append("\n").append(getLabel(accuracy[1])).
                                append(": ").append(scores[1]).
                                toString(), 0, 0, -1, true, 8192, ev, false);
                    }
                }
            }

            if (!ev.isHeld(8192)) {
                if (BallPool.nextPlayer() != -1) {
                    BallPool.activeEvent().endSecondPhase();
                }
                ev.close();
            }
        }
    }

    private static final void handleMatchState(PoolEvent ev) {
        if ((ev.flags & 0x100000) != 0) {
            if (!ev.isFirstPhaseDone()) {
                CueController.handleAim(ev);
                if (!ev.hasFlag(8)) {
                    ev.setFlag(8);
                    if (ev.getValue(2) != 0 && BallPool.currentPlayer() < gameMode) {
                        if ((ev.getValue(2) & 0x40000) != 0) {
                            if (BallPool.lastBall() == 124) {
                                queueCodedMessage(34, true, ev, 24576);
                            } else if ((ev.getValue(2) & 0x10000) != 0) {
                                queueCodedMessage(38, true, ev, 24576);
                            } else {
                                queueCodedMessage(35, true, ev, 24576);
                            }
                        } else if (BallPool.lastBall() == 124) {
                            queueCodedMessage(33, true, ev, 24576);
                        }
                    }
                    ev.setValue(2, 0);
                }
                if (!ev.isHeld(16384) && !ev.hasFlag(32)) {
                    ev.setFlag(32);
                    if ((BallPool.isGameOver() || BallPool.isFrameOver()) && BallPool.ruleSet() != 3) {
                        queueCodedMessage(7, BallPool.currentPlayer(), 3000, true, -1, 8192, ev, false);
                        ev.clearFlag(524288);
                        fullRedraw = false;
                    }

                    if ((ev.flags & 0x200) != 0) {
                        ev.clearFlag(512);
                        postTimedEvent(activeMask & 0x60000000);
                    }

                    playTrigger(-1);
                }
                if (!ev.isHeld(8192)) {
                    if (BallPool.hasPending()) {
                        respawnShip(0);
                    }
                    finishTurn();
                    ev.clearFlag(255583);
                    ev.endFirstPhase();
                    if (BallPool.currentPlayer() < gameMode) {
                        CueController.dirty = true;
                    }
                }
            }
            if (!ev.isSecondPhaseDone()) {
                if (buyingActive) {
                    if (bonusBall.value <= 0) {
                        bonusBall.setValue(0);
                        BallPool.mainEvent().endSecondPhase();
                    } else {
                        if (frameTime > 100) {
                            timers[10] += 100.0F * CueController.speed;
                        } else {
                            timers[10] += frameTime * CueController.speed;
                        }
                        // one unit off the bonus display per elapsed second
                        if (timers[10] > 1000) {
                            timers[10] -= 1000;
                            bonusBall.add(-1);
                        }
                    }
                }
                if (state != 6) {
                    CueController.dirty = true;
                    updateGhostAndSelection();
                }
            }
            if (ev.isSecondPhaseDone()) {
                BallPool.endTurn();
            }
        }
        if ((ev.flags & 0x200000) != 0) {
            if (!ev.isFirstPhaseDone()) {
                if (!ev.hasFlag(32)) {
                    runPhysics(ev);
                }
                CueController.handleStrike(ev);
                if (!ev.isHeld(8192)) {
                    ev.endFirstPhase();
                    setTimer(5);
                }
            } else if (!ev.isSecondPhaseDone()) {
                if (!ev.isHeld(16384) && (!confirmed || fireRequested)) {
                    CueController.update();
                    flushExpiredActions(CueController.elapsed);
                }

                if (!ev.isHeld(8192) && !ev.isHeld(256)) {
                    // restore ball state from the saved copies
                    for (int i = ballCount - 1; i >= 0; i--) {
                        balls[i].flags = balls2[i].flags;
                        balls[i].pos.x = balls2[i].pos.x;
                        balls[i].pos.y = balls2[i].pos.y;
                        balls[i].pos.z = balls2[i].pos.z;
                    }
                    ev.endSecondPhase();
                    handleBallInput(ev);
                }
            }
            if (ev.isSecondPhaseDone()) {
                CueController.finishStrike();

                if (!ev.isHeld(8192)) {
                    if ((BallPool.ruleSet() == 2 || BallPool.ruleSet() == 3) && BallPool.isLastFrame()) {
                        BallPool.mainEvent().endSecondPhase();
                        bonusBall.setValue(0);
                    }
                    BallPool.setPlayer(BallPool.currentPlayer());
                }
            }
        }
    }

    private static final void handleTurnSwitch(PoolEvent pe) {
        if (!pe.isFirstPhaseDone()) {
            if (!pe.hasFlag(32)) {
                pe.setFlag(32);
                clearSelection();
                queueMessage(TextPager.get(238), 23, BallPool.currentPlayer(), -1, true, 8192, pe, false);
                fireTrigger(10, pe, 8192, false);
            }
            if (!pe.isHeld(8192)) {
                BallPool.setPlayer(0);
                clearSelection();
                pe.endFirstPhase();
            }
        }

        if (pe.isSecondPhaseDone()) {
            if (!pe.hasFlag(32)) {
                pe.setFlag(32);
                queueMessage(
                        TextPager.formatText(237, new String[]{getLabel(accuracy[BallPool.otherPlayer()])}),
                        23, BallPool.currentPlayer(), -1, true, -1, null, false);
            }
            if (!pe.isHeld(8192)) {
                BallPool.activeEvent().setNext(BallPool.playerEvent(BallPool.otherPlayer()));
                backPressed2 = false;
            }
        }
    }

    private static void queueCodedMessage(int key, int p0, int p1, boolean urgent, int f, int flags,
            PoolEvent target, boolean skipOnTurn) {
        queueMessage(messageText(key, f), key, p0, p1, urgent, flags, target, skipOnTurn);
    }

    /** Adds a message to the queue; with unshift set it goes in front of the queued ones. */
    public static final void queueMessage(String text, int code, int arg, int failCode,
            boolean locked, int param, PoolEvent action, boolean unshift) {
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
                    messageShown[i] = messageShown[i - 1];
                    messageLocked[i] = messageLocked[i - 1];
                }
            }
            n = 0;
        }
        messageTexts[n] = text;
        levelCodes[n] = code;
        messageArgs[n] = arg;
        messageShown[n] = locked;
        bonusCounts[n] = failCode;
        messageActions[n] = action;
        messageParams[n] = param;
        if (n == 0) {
            messageChanged = true;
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
    private static final String messageText(int key, int p0) {
        int[] nums = new int[2];
        String[] names = new String[1];
        switch (key) {
            case 3:
                return "";
            case 4:
                return message;
            case 6:
                names[0] = getLabel(accuracy[p0]);
                return TextPager.formatText(241, names);
            case 7:
                names[0] = getLabel(accuracy[BallPool.currentPlayer()]);
                if (BallPool.isFrameOver()) {
                    nums[0] = scores[0] + scores[1] + 1;
                    nums[1] = totalFrames;
                    return new StringBuffer().append(TextPager.formatNumbers(133, nums))
                            .append("\n").append(TextPager.formatText(193, names)).toString();
                }
                return TextPager.formatText(192, names);
            case 9:
                return TextPager.get(195 + p0);
            case 11:
                return TextPager.get(163);
            case 12:
                return TextPager.get(282 + p0);
            case 14:
                nums[0] = p0;
                return TextPager.formatNumbers(213, nums);
            case 15:
                nums[0] = 290 + p0;
                return TextPager.formatNumbers(289, nums);
            case 18:
                return TextPager.get(p0);
            case 20:
                return TextPager.get(206);
            case 22:
                names[0] = getLabel(accuracy[p0]);
                return TextPager.formatText(240, names);
            case 24:
                switch (WCP20083D.keyLayout) {
                    case 2:
                    case 3:
                        return TextPager.get(368);
                    default:
                        return TextPager.get(49);
                }
            default:
                return new StringBuffer().append(TextPager.get(0)).append(": ").append(key).append("").toString();
        }
    }

    /** Drops all queued messages but the shown one, then dismisses that. */
    private static void clearExtraMessages() {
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
        clearBuffers();
        if (code == 24) {
            WCP20083D.onConfirm();
            WCP20083D.refresh();
        }
        if (messageActions[0] != null) {
            messageActions[0].release(messageParams[0]);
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
            // leave room for the diagram on the left
            textHeight = TextPager.wrap(messageTexts[0], TextPager.wrapWidth - GameScreen2.frameRate - 20, maxRows);
        } else {
            textHeight = TextPager.wrap(messageTexts[0], TextPager.wrapWidth, maxRows);
        }
        if (textHeight > maxRows) {
            textHeight = maxRows;
        }
        if (messageActions[0] != null) {
            messageActions[0].hold(messageParams[0]);
        }
        messageChanged = true;
    }

    public static final void drawStripes(Graphics g, int x, int y, int e, int f1, int clr) {
        g.setColor(clr);
        int dx = 1, dy = 1;
        g.setClip(0, 0, clipRight, screenHeight);
        switch (e) {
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
        boolean transpose = (e == 1 || e == 3);
        if (!transpose) {
            y += cueOffset * dy;
        } else {
            x += cueOffset * dx;
        }
        for (int i = 0; i < f1; i++) {
            if (!transpose) {
                g.drawLine(x + i * dx, y + i * dy, x - i * dx, y + i * dy);
            } else {
                g.drawLine(x + i * dx, y + i * dy, x + i * dx, y - i * dy);
            }
        }
        TextPager.resetClip(g);
    }

    public static final int messageBoxHeight() {
        return baseRows + 3;
    }

    /** Draws the message box for the shown message. */
    private static final void drawMessageBox(Graphics gr) {
        if (gameOver && menuState != 0) {
            TextPager.clipTo(gr, 0, 0, clipRight, screenHeight);
            boxFrame = sizes[6];
            boxY = centerY - (textHeight * icons[7].getHeight() >> 1);

            if (messageShown[0]) {
                gr.drawImage(icons[6], centerX, boxY, 33);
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
                    gr.drawImage(icons[7], centerX, boxY + i * icons[7].getHeight(), 17);
                    if (drawMode == 0) {
                        gr.drawImage(icons[7], centerX, boxY + i * icons[7].getHeight(), 17);
                    }
                }
            }

            if (messageShown[0]) {
                gr.drawImage(icons[8], centerX, boxY + i * icons[7].getHeight(), 17);
            }

            if (levelCodes[0] == 9) {
                gr.drawImage(scoreIcons[0], 5, boxY + 10, 20);
            }

            icons[7].getHeight();
            if (levelCodes[0] == 9) {
                TextPager.drawWrapped(gr, 5 + GameScreen2.frameRate + 5, boxY, 4);
            } else {
                TextPager.drawCentered(gr, boxY);
            }
            TextPager.endClip(gr);
        }
    }
}
