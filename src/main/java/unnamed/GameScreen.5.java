package unnamed;

import com.iplay.wcp20083d.WCP20083D;
import java.util.Random;
import javax.microedition.lcdui.CommandListener;

public final class GameScreen extends GameView implements CommandListener {
    public static WCP20083D midlet;
    public static long timestamp;
    public static int ballCount;
    public static Ball[] balls;
    public static Ball[] simBalls;
    public static int tick = 0;
    public static boolean simulating = false;
    public static boolean guideReady = false;
    public static boolean guideDirty = true;
    public static Vec3 guidePoint = new Vec3();
    public static float guideSpread = 0.0F;
    public static int viewMode;
    private static short[] keyTimers;
    private static short[] keyStates;
    public static short[] keyCodes;
    public static int aimAngle;
    public static int gameState;
    private static int previousState;
    private static int[] recentKeys = new int[5];
    private static final int[] messageArgIds = {217, 216, 214, 215, 118, 119, 120, 227, 218, 229, 231, 230, 235, 219, 290, 291,
            292, 293, 294, 295, 296, 297, 298, 299, 300, 301, 302, 303};
    public static int activeCheat = -1;
    private static int pressedKey = Integer.MAX_VALUE;
    private static int messageGroup = 0;
    private static int messageStep = 0;
    public static boolean debugOverlay = false;
    private static boolean debugOverlayDrawn = false;
    private static int cheatFlags = 0;
    public static float shotPower;
    private static int spinX;
    private static int spinY;
    private static int cueElevation;
    public static int targetBall = 0;
    public static int targetSelection = -1;
    public static int heldKeys;
    public static int pressedKeys;
    private static int bufferedKey = Integer.MAX_VALUE;
    public static int humanPlayers;
    public static int[] playerSkills = new int[2];
    private static boolean backPressed;
    private static boolean menuPressed;
    private static boolean quickMenuPressed = false;
    public static int controlMode;
    public static int gameType;
    private static int[] shotCounts = new int[2];
    public static int targetMask;
    private static boolean tableOpen = false;
    public static Player[] players;
    private static Player[] storedPlayers;
    public static Vec3[] markers;
    public static int shotType = 0;
    public static boolean locked;
    public static int stage = 0;
    public static int[][] effects = new int[10][3];
    private static boolean keyHeld;
    private static boolean inputBlocked = false;
    public static boolean active;
    public static int level = 1;
    public static int[] timers = new int[11];
    public static int appState = 15;
    public static int quickMenuMode = 1;
    public static boolean pauseRequested;
    private static boolean[] pendingAchievements;

    private static final void evaluateNineBallShot() {
        Turn turn = Match.getTurn();
        int pocketed = Match.getPocketedCount();
        int requiredCushions = 1;
        if (Match.isBreakShot()) {
            requiredCushions = 4;
        }
        if (Match.isFrameOver()) {
            requiredCushions = 0;
        }
        int foul = !Match.isCueBallPocketed() && !Match.isWrongBallFirst() || Match.isFrameOver() ? 0 : 1;
        int noContact = Match.findEvent(0, 0) != -1 ? 1 : 0;
        int nineBallEvent;
        int nineBallFoul = (nineBallEvent = Match.findEvent(0, 9) != -1 ? 1 : 0) != 0 && (foul != 0 || noContact != 0) ? 1 : 0;
        int tooFewCushions = Match.getCushionHits() < requiredCushions && !Match.isFrameOver() && pocketed == 0 ? 1 : 0;
        if (foul == 0 && noContact == 0 && nineBallFoul == 0 && tooFewCushions == 0) {
            if (Match.isFrameOver()) {
                turn.clearFlag(4096);
                turn.setFlag(2048);
            } else if (pocketed != 0) {
                if (nineBallEvent != 0) {
                    turn.setFlag(8192);
                }
                turn.clearFlag(524288);
            } else {
                turn.setFlag(524288);
            }
        } else {
            turn.setFlag(64);
            turn.setFlag(524288);
            if (foul != 0) {
                turn.setFlag(32768);
            }
            if (noContact != 0) {
                turn.setFlag(131072);
            }
            if (tooFewCushions != 0) {
                turn.setFlag(16384);
            }
            if (nineBallEvent != 0) {
                turn.setFlag(8192);
            }
        }
        updateTargetMask(0);
    }

    private static final void updateTargetMask(int pocketedMask) {
        if (gameType == 122) {
            // The lowest ball still on the table is the only target
            for (int ball = 1; ball <= 9; ball++) {
                if ((simBalls[ball].state & 0xe) == 0) {
                    targetMask = 1 << ball;
                    return;
                }
            }
            return;
        }
        if ((targetMask & 0x60000000) != 1610612736 && Match.getGroupState() != 3 && Match.getGroupState() != 2) {
            if (Match.isGroupSwapped()) {
                targetMask ^= 0x60000000;
            }
            if ((targetMask & 0x20000000) != 0) {
                targetMask = 536871166;
            } else {
                targetMask = 1073806848;
            }
        } else {
            targetMask = 1610678014;
        }
        int groupMask = 65278;
        if ((targetMask & 0x60000000) == 536870912) {
            groupMask = 254;
        } else if ((targetMask & 0x60000000) == 1073741824) {
            groupMask = 65024;
        }
        // Bit 8 marks the eight ball
        if ((pocketedMask & groupMask) == 0) {
            targetMask |= 0x100;
        }
    }

    public static final void updateTargetSelection(int selection) {
        if (Match.getScenario() != null) {
            targetSelection = -1;
            return;
        }
        if (selection == -1) {
            int remaining = 0;
            for (int ball = ballCount - 1; ball > 0; ball--) {
                if ((balls[ball].state & 0xe) == 0) {
                    remaining |= 1 << ball;
                }
            }
            if ((targetMask & 0x60000000) != 1610612736 && !tableOpen) {
                if ((targetMask & 0x60000000) == 536870912) {
                    selection = 17;
                    if ((0xfe & remaining) == 0) {
                        selection = 20;
                    }
                } else if ((targetMask & 0x60000000) == 1073741824) {
                    selection = 18;
                    if ((0xfe00 & remaining) == 0) {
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
            while ((balls[targetSelection].state & 0xe) != 0) {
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

    private static final int getTargetGroup() {
        if (Match.getGameType() == 122) {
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
        if (Match.getScenario() != null) {
            evaluateScenarioShot();
            return;
        }
        int type = gameType;
        shotCounts[Match.getCurrentPlayer()]++;
        switch (type) {
            case 1:
                return;
            case 122:
                evaluateNineBallShot();
                return;
            case 123:
                evaluateGroupShot();
                return;
            case 124:
                evaluateAlternateShot();
                return;
            default:
                return;
        }
    }

    public static final void awardAchievement(int id) {
        if (appState == 1 && (Match.getGroupState() == 1 || Match.getCurrentPlayer() >= humanPlayers || Match.isBreakShot())) {
            return;
        }
        if (!Achievements.isUnlocked(id)) {
            pendingAchievements[id] = true;
        }
        if (appState == 0) {
            showPendingAchievements((Turn) null);
        }
    }

    private static final void showPendingAchievements(Turn turn) {
        for (int id = 0; id < 14; id++) {
            if (pendingAchievements[id]) {
                pendingAchievements[id] = false;
                Achievements.unlock(id);
                showMessage(15, Match.getCurrentPlayer(), -1, true, id, 8192, turn, false);
            }
        }
    }

    private static final void showHint(int hint) {
        if (Match.getCurrentPlayer() < humanPlayers && Options.hintsEnabled) {
            if (hint != -1) {
                if (!Options.hintPending[hint]) {
                    return;
                }
            } else {
                switch (gameState) {
                    case 0:
                        if (Options.hintPending[1]) {
                            queueHint(1, null, -1, false);
                            break;
                        }
                        if (Options.hintPending[4]) {
                            queueHint(4, null, -1, false);
                            break;
                        }
                        if (Options.hintPending[5]) {
                            queueHint(5, null, -1, false);
                        }
                        break;
                    case 6:
                        if (Options.hintPending[0] && Match.isBreakShot()) {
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

    private static final void queueHint(int hint, Turn turn, int flags, boolean force) {
        if (Match.getCurrentPlayer() < humanPlayers && hint >= 0 && hint < 11 && Options.hintsEnabled) {
            if (!Options.hintPending[hint] && !force) {
                return;
            }
            if (!isMessageActive(9, -1)) {
                showMessage(9, Match.getCurrentPlayer(), -1, true, hint, flags, turn, false);
                Options.hintPending[hint] = false;
                if (hint == 7) {
                    Options.hintPending[4] = false;
                }
            }
            return;
        }
    }

    public static final float adjustPower(float power) {
        float adjusted;
        return adjusted = power + power * getSkill(playerSkills[Match.getCurrentPlayer()], 2) / 3.0F / 100.0F;
    }

    private static final boolean takeShot() {
        Cue.aiming = false;
        updateAim();
        int computerTurn;
        if ((computerTurn = Match.getCurrentPlayer() >= humanPlayers ? 1 : 0) != 0) {
            if (Match.getScenario() == null) {
                if (shotType != 2 && !Match.isBreakShot()) {
                    Ai.planShot(targetMask, controlMode, shotType, getSkill(playerSkills[Match.getCurrentPlayer()], 0), getSkill(playerSkills[Match.getCurrentPlayer()], 2));
                } else {
                    Ai.planBreakShot(targetMask, getSkill(playerSkills[Match.getCurrentPlayer()], 0));
                }
                Ai.setCueAim(Cue.getOrigin(), Cue.getDirection());
                // Radians to a 4096-step angle
                aimAngle = (int) (MathUtil.atan2(Cue.getDirection().x, Cue.getDirection().y) * 651.8986469044033);
            } else {
                Ai.planScenarioShot();
            }
            saveBallState();
            Ai.applyShot(simBalls[0]);
            Sound.play(Options.cueSound, 0);
        } else {
            float power = adjustPower(shotPower);
            new StringBuffer().append("Power: ").append(power).toString();
            saveBallState();
            simBalls[0].strike(power, aimAngle, spinX, spinY, cueElevation);
        }
        setState(4);
        Match.getTurn().begin();
        return true;
    }

    private static final void resolveShot(Turn turn) {
        simulating = true;
        int count = 0;
        try {
            while (stepSimulation(simBalls, ballCount) != 0) {}
        } catch (Throwable ignored) {}
        Cue.visible = true;
        Cue.animFrame = 0;
        simulating = false;
        evaluateShot();
        updateScore();
        Cue.aiming = false;
        turn.applyFlag(32);
        if (isMessageActive(28, -1)) {
            clearMessage();
        }
        resetShotState();
        Cue.pullBack = 0.0F;
    }

    private static void prepareGuideSimulation() {
        resetSimulation();
        for (int ball = ballCount - 1; ball >= 0; ball--) {
            if (ball != 0 && (ball != targetBall || targetBall <= 0)) {
                // Park every other ball off the table
                simBalls[ball].velocity.set(0.0F, 0.0F, 0.0F);
                simBalls[ball].position.z = 13.28125F;
                simBalls[ball].state = 14;
            } else {
                simBalls[ball].position.copy(balls[ball].position);
                simBalls[ball].velocity.copy(balls[ball].velocity);
                simBalls[ball].state = balls[ball].state;
                simBalls[ball].syncState();
                simBalls[ball].radius = 6.640625F;
            }
        }
    }

    private static final void updateAimGuide() {
        try {
            if (!locked && (gameState == 0 || gameState == 7) && timers[3] >= 1000 && !guideReady && Match.getCurrentPlayer() < humanPlayers) {
                if (guideDirty) {
                    prepareGuideSimulation();
                    updateAim();
                    float power = adjustPower(shotPower);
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
            if (timers[3] < 1000 || gameState != 0 && gameState != 7) {
                guideReady = false;
            }
            return;
        } catch (Throwable ignored) {
            handleError(3);
            guideReady = false;
            return;
        }
    }

    private static final void scatterGuidePoint() {
        guidePoint.copy(simBalls[0].position);
        guideSpread = 1.0F;
        guideSpread = (1.0F - getSkill(playerSkills[Match.getCurrentPlayer()], 1) / 100.0F + shotPower / 15.0F * 0.5F) / 2.0F;
        if (guideSpread < 0.175F) {
            guideSpread = 0.175F;
        }
        Random random;
        float raw;
        float angle = (raw = (random = new Random()).nextInt() % 4096) / 2048.0F * 3.1415927F;
        float nextFloat = random.nextFloat();
        guidePoint.x += (float) Math.sin(angle) * 6.640625F * guideSpread * nextFloat;
        guidePoint.y += (float) Math.cos(angle) * 6.640625F * guideSpread * nextFloat;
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
        Scene.updateGuide();
    }

    private static final void nudgeBall(int ball, int direction) {
        float unused = 0.0F;
        float step;
        if (controlMode == 2) {
            step = 6.640625F;
        } else {
            step = 1.6601562F;
        }
        switch (direction) {
            case 1:
                balls[ball].position.x -= step;
                balls[ball].x -= step;
                break;
            case 2:
                balls[ball].position.y -= step;
                balls[ball].y -= step;
                break;
            case 3:
                balls[ball].position.x += step;
                balls[ball].x += step;
                break;
            case 4:
                balls[ball].position.y += step;
                balls[ball].y += step;
                break;
            default:
                break;
        }
        balls[ball].velocity.x = 0.01F;
        balls[ball].velocity.y = 0.01F;
    }

    private static final void clearKeys() {
        if (keyStates != null && keyTimers != null) {
            for (int key = 19; key >= 0; key--) {
                keyStates[key] = 0;
                keyTimers[key] = 0;
            }
            heldKeys = 0;
            keyHeld = false;
            menuPressed = false;
            backPressed = false;
            return;
        }
    }

    private static final int readMenuKey() {
        int action = 0;
        if (locked) {
            return 0;
        }
        if (keyStates[0] != 0) {
            action = 1;
        } else if (keyStates[5] == 0) {
            if (keyStates[6] != 0) {
                action = 2;
            } else if (keyStates[7] != 0) {
                action = 4;
            } else if (keyStates[1] != 0) {
                action = 5;
            }
        }
        if (keyStates[2] != 0 && (gameState == 0 || gameState == 1 || gameState == 3 || gameState == 7)) {
            Sound.toggle();
        }
        if (backPressed) {
            action = -1;
            if (Texts.activeScreen == 44) {
                Sound.playOnce(10);
                pauseRequested = true;
                openPauseMenu();
            }
            backPressed = false;
        }
        return action;
    }

    private static void handleCheatKey(int keyCode) {
        pressedKey = Integer.MAX_VALUE;
        int index = 0;
        switch (activeCheat) {
            case 6:
                if (keyCode == 53) {
                    Object placeholder = null;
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
                        int[] args = {messageArgIds[offset + messageStep]};
                        text = Texts.format(debugMessages[messageGroup][0], args);
                    } else {
                        text = Texts.get(debugMessages[messageGroup][0]);
                    }
                    clearMessage();
                    showTextMessage(text, 19, Match.getCurrentPlayer(), -1, true, -1, null, false);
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
        if (recentKeys[0] != 35) {
            return;
        }
        int scanned = 0;
        int found = -1;
        int matched = 0;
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
        if (activeCheat != -1) {
            if (found != activeCheat) {
                return;
            }
            if (activeCheat == 7) {
                humanPlayers = 1;
            }
            if (activeCheat == 6) {
                clearMessage();
            } else {
                setState(previousState);
            }
            activeCheat = -1;
            return;
        }
        int allowed = 0;
        if (appState != 0) {
            allowed = 1;
        }
        switch (found) {
            case 0:
                Storage.reset();
                return;
            case 1:
                if (allowed != 0) {
                    activeCheat = 1;
                    setState(8);
                    return;
                }
                break;
            case 2:
                if (allowed != 0) {
                    activeCheat = 2;
                    setState(8);
                    return;
                }
                break;
            case 3:
                if (allowed != 0) {
                    activeCheat = 3;
                    setState(8);
                    return;
                }
                break;
            case 4:
                if ((cheatFlags & 0xf) == 0) {
                    cheatFlags |= 0xf;
                    return;
                }
                cheatFlags &= ~0xf;
                return;
            case 5:
                if (allowed != 0) {
                    activeCheat = 5;
                    setState(8);
                    Sound.play(13, 0);
                    return;
                }
                break;
            case 6:
                if (allowed != 0) {
                    activeCheat = 6;
                    messageGroup = 0;
                    messageStep = 0;
                    String text = Texts.get(debugMessages[messageGroup][0]);
                    clearMessage();
                    showTextMessage(text, 19, Match.getCurrentPlayer(), -1, true, -1, null, false);
                    return;
                }
                break;
            case 7:
                if (allowed != 0) {
                    humanPlayers = 2;
                    return;
                }
                break;
            case 8:
                if ((cheatFlags & 0x10) == 0) {
                    cheatFlags |= 0x10;
                    return;
                }
                cheatFlags &= ~0x10;
                return;
            case 9:
                {
                    Profile.registered = false;
                    Profile.firstPlayerName = new String("Player");
                    Profile.secondPlayerName = new String("Player");
                    Storage.save();
                    return;
                }
            case 10:
                debugOverlay = !debugOverlay;
                debugOverlayDrawn = false;
                return;
            case 11:
                {
                    if (appState == 1 && controlMode == 0 && Match.getTurn() != null) {
                        SavedGame.store(balls, Match.getCurrentPlayer(), players, storedPlayers, shotType, Match.getTurn(), targetMask, gameType);
                    }
                    Storage.save();
                    return;
                }
            case 12:
                SavedGame.credits += 100;
                return;
            case 13:
                if (allowed != 0) {
                    cheatFlags = 1;
                    activeCheat = 13;
                    setState(8);
                    return;
                }
                break;
            case 14:
                if (allowed != 0) {
                    activeCheat = 14;
                    setState(8);
                    Sound.play(8, 0);
                    return;
                }
                break;
            case 15:
                Scene.toggleView();
                break;
            default:
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        if (appState != 15 && !inputBlocked && !WCP20083D.suspended) {
            keyHeld = true;
            timers[3] = 0;
            pressedKey = keyCode;
            // Soft keys, d-pad and number keys set bits in heldKeys and pressedKeys
            switch (keyCode) {
                case -7:
                    if (appState == 1) {
                        if (gameState == 5 && !locked && Match.getCurrentPlayer() >= humanPlayers) {
                            pauseRequested = true;
                        }
                        backPressed = true;
                    }
                    keyCode = -7;
                    break;
                case -6:
                    if (appState == 1) {
                        if (quickMenuMode != 0 && !locked && timers[0] == 0) {
                            quickMenuPressed = true;
                        } else {
                            menuPressed = true;
                        }
                        keyCode = -6;
                    }
                    break;
                case -5:
                    heldKeys |= 0x20;
                    pressedKeys |= 0x20;
                    keyCode = 8;
                    break;
                case -4:
                    heldKeys |= 0x4000;
                    pressedKeys |= 0x4000;
                    keyCode = 5;
                    break;
                case -3:
                    heldKeys |= 0x2000;
                    pressedKeys |= 0x2000;
                    keyCode = 2;
                    break;
                case -2:
                    heldKeys |= 0x1000;
                    pressedKeys |= 0x1000;
                    keyCode = 6;
                    break;
                case -1:
                    heldKeys |= 0x800;
                    pressedKeys |= 0x800;
                    keyCode = 1;
                    break;
                case 9:
                case 35:
                    heldKeys |= 0x10000;
                    pressedKeys |= 0x10000;
                    break;
                case 10:
                case 42:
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
                case 48:
                    heldKeys |= 0x400;
                    pressedKeys |= 0x400;
                    break;
                case 49:
                    heldKeys |= 0x40;
                    pressedKeys |= 0x40;
                    break;
                case 50:
                    heldKeys |= 2;
                    pressedKeys |= 2;
                    break;
                case 51:
                    heldKeys |= 0x80;
                    pressedKeys |= 0x80;
                    break;
                case 52:
                    heldKeys |= 8;
                    pressedKeys |= 8;
                    break;
                case 53:
                    heldKeys |= 0x20;
                    pressedKeys |= 0x20;
                    break;
                case 54:
                    heldKeys |= 0x10;
                    pressedKeys |= 0x10;
                    break;
                case 55:
                    heldKeys |= 0x100;
                    pressedKeys |= 0x100;
                    break;
                case 56:
                    heldKeys |= 4;
                    pressedKeys |= 4;
                    break;
                case 57:
                    heldKeys |= 0x200;
                    pressedKeys |= 0x200;
                    break;
                default:
                    break;
            }
            if (appState == 0) {
                bufferedKey = keyCode;
            }
            return;
        }
    }

    public final void keyReleased(int keyCode) {
        keyHeld = false;
        switch (keyCode) {
            case -5:
            case 53:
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
            case 35:
                heldKeys &= ~0x10000;
                return;
            case 10:
            case 42:
                heldKeys &= ~0x20000;
                return;
            case 11:
                heldKeys &= ~0x40000;
                return;
            case 12:
                heldKeys &= ~0x80000;
                break;
            case 48:
                heldKeys &= ~0x400;
                return;
            case 49:
                heldKeys &= ~0x40;
                return;
            case 50:
                heldKeys &= ~2;
                return;
            case 51:
                heldKeys &= ~0x80;
                return;
            case 52:
                heldKeys &= ~8;
                return;
            case 54:
                heldKeys &= ~0x10;
                return;
            case 55:
                heldKeys &= ~0x100;
                return;
            case 56:
                heldKeys &= ~4;
                return;
            case 57:
                heldKeys &= ~0x200;
                return;
            default:
                break;
        }
    }
}
