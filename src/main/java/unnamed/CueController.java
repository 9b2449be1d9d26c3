/*
 * Drives the pool table's per-frame play: staged loading of scene assets, the cue and player shot
 * animation, the slow-motion time scale, the ball simulation and per-ball visibility. Load steps
 * are queued as bits by queueLoadSteps and run one per call by processPending, which records each
 * finished bit in a completed mask so it is not queued again. Event handlers such as onShotPhase
 * arm the shot animation through prepareAnim and mark their progress in the event's pending bits.
 * updateFrame then calls the camera director's update and steps the time scale and the animation
 * each frame. stepSimulation advances the balls by the scaled frame time in sub-steps that stop at
 * each whole tick, and updateBallState and render read the resulting shared static state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CueController {

    /* ── Pending load-step flags ─────────────────────────────────────── */
    private static int         s_pendingFlags        = 0;
    /**
     * Bits of load steps that have already run; queueLoadSteps skips these, and stopPlayback
     * clears bit 2 so the arena can be loaded again.
     */
    private static int         s_completedFlags      = 0;

    /* ── Public state fields (accessed by other classes) ──────────────── */
    public  static boolean  s_active      = false;

    /**
     * Set through setBalls; the simulation and visibility loops read its first
     * GameScreen.ballCount entries, and entry 0 is the ball whose spin is applied and behind which
     * the cue is placed.
     */
    public  static Ball[]   balls;
    /**
     * Per-ball on-screen result from updateBallState, with room for 17 balls.
     */
    public  static boolean[] s_ballVisible = new boolean[17];
    /**
     * Distance from each ball to the camera, refreshed only on frames where that ball is visible
     * and otherwise left at its last value.
     */
    public static float[]  s_ballDistances = new float[17];
    /** Bit per ball: set while the ball is on screen and its flag 4 is set. */
    public static int      s_visibleBallMask;

    public  static Vec2  s_cueTip              = new Vec2();
    public  static Vec2  s_cueDirection        = new Vec2();

    /**
     * Scratch axis reused by every rollBall call.
     */
    private static Vec2    s_rollAxis;
    /**
     * Player model position and angles, filled in by prepareAnim and passed to
     * ArenaRenderer.updatePlayerTransform.
     */
    public static Vec2     s_playerPos;
    public static Vec2     s_playerAngles;
    /**
     * Thirty-two entries holding 0 to 7 four times over.
     */
    static final int[]   PLAYER_HEAD_INDICES;

    /* ── Shot animation state ────────────────────────────────────────── */
    public static int      s_animMode;
    /**
     * Cue swing factor: 1.0 while aiming, recomputed by updateAnim during a shot without the
     * player model.
     */
    public static float    s_cueAnimAdjust;
    /**
     * Cue butt and the two points beside it, used only to decide whether the player model can be
     * shown.
     */
    public static Vec2     s_cuePos;
    public static Vec2     s_cueSideA;
    public static Vec2     s_cueSideB;
    /**
     * Animation times count 3 units per elapsed millisecond at full speed; s_animHitTime is only
     * read by getShotProgress.
     */
    public static int      s_animStart;
    public static int      s_animEnd;
    public static int      s_animHitTime;
    public static int      s_animTime;
    /**
     * These three flags are handed to ArenaRenderer.render each frame.
     */
    public static boolean  s_cueDrawn;
    public static boolean  s_showAimGuide;
    public  static boolean s_playerVisible;

    /* ── Simulation clock ────────────────────────────────────────────── */
    public static float    s_replayTime;
    /**
     * Integer tick already reached; when the replay time's whole part moves past it, s_needsUpdate
     * is raised for the boundary work.
     */
    public static int      s_tickCount;
    public static boolean  s_needsUpdate;
    public static int      s_markerTimer;
    public static int      s_markerStep;

    /* ── Time scale (slow motion) ────────────────────────────────────── */
    public static boolean  s_slowMotion;
    /**
     * 1.0 is normal speed; it ramps down to s_slowTarget in slow motion and is forced to 8.0 while
     * a skip is requested.
     */
    public static float    s_timeScale;
    public static float    s_slowTarget;
    /**
     * Millisecond counter driving the ramps: while ramping, the scale equals the timer divided by
     * 500.
     */
    public static int      s_slowTimer;
    public static int      s_elapsed;
    private static int     s_timeBase;
    private static int     s_timeExtra;
    public static int      s_timeTotal;
    /** While true the shot animation time does not advance. */
    public static boolean  s_animHeld;

    static {
        new Vec2();
        new ScreenPoint();
        new ScreenPoint();
        new ScreenPoint();
        new Vec2();
        new Ball(0);
        new Vec2();
        new Vec2();
        new Vec2();
        new Vec2();
        s_rollAxis = new Vec2();
        s_playerPos = new Vec2();
        s_playerAngles = new Vec2();
        PLAYER_HEAD_INDICES = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7};
        s_animMode = -1;
        s_cueAnimAdjust = 1.0f;
        s_cuePos = new Vec2();
        s_cueSideA = new Vec2();
        s_cueSideB = new Vec2();
        s_animTime = 0;
        s_cueDrawn = false;
        s_showAimGuide = false;
        s_playerVisible = false;
        s_replayTime = 0.0f;
        s_tickCount = 0;
        s_needsUpdate = false;
        s_markerTimer = 0;
        s_markerStep = 0;
        s_slowMotion = false;
        s_timeScale = 1.0f;
        s_slowTarget = 0.1f;
        s_slowTimer = 0;
        s_elapsed = 0;
        s_timeBase = 20;
        s_timeExtra = 10;
        s_timeTotal = s_timeBase + s_timeExtra;
        // The animation starts held; onShotPhase releases it through resumeAnim.
        s_animHeld = true;
    }

    /* ── Flag management ──────────────────────────────────────────────── */

    /** Queues the requested load steps that have not completed yet; returns how many were queued. */
    public static final int queueLoadSteps(int steps) {
        int queued = 0;

        // Bit 30 queues only the arena step (2), even if it already completed, and ignores every
        // other requested bit.
        if ((steps & 0x40000000) != 0) {
            s_pendingFlags |= 2;
            queued++;
        } else {
            // Each other step is queued only when it is requested and not yet completed; bit 0x20
            // has no step and is never queued.
            if (((s_completedFlags & 0x1) == 0) && ((steps & 0x1) != 0)) {
                s_pendingFlags |= 1;
                queued++;
            }
            if (((s_completedFlags & 0x2) == 0) && ((steps & 0x2) != 0)) {
                s_pendingFlags |= 2;
                queued++;
            }
            if (((s_completedFlags & 0x4) == 0) && ((steps & 0x4) != 0)) {
                s_pendingFlags |= 4;
                queued++;
            }
            if (((s_completedFlags & 0x8) == 0) && ((steps & 0x8) != 0)) {
                s_pendingFlags |= 8;
                queued++;
            }
            if (((s_completedFlags & 0x10) == 0) && ((steps & 0x10) != 0)) {
                s_pendingFlags |= 0x10;
                queued++;
            }
            if (((s_completedFlags & 0x40) == 0) && ((steps & 0x40) != 0)) {
                s_pendingFlags |= 0x40;
                queued++;
            }
            if (((s_completedFlags & 0x80) == 0) && ((steps & 0x80) != 0)) {
                s_pendingFlags |= 0x80;
                queued++;
            }
        }
        // The top two request bits are kept in the pending mask only when some step is pending,
        // whether from this call or an earlier one; e.g. steps 0x3 with 0x1 already completed
        // queues only 2 and returns 1.
        if (s_pendingFlags != 0) {
            s_pendingFlags |= (steps & 0xC0000000);
        }
        return queued;
    }

    /** Runs one pending load step per call; returns true once nothing is left. */
    public static final boolean processPending() {
        // Steps run in fixed priority order: scene (1), ball meshes (0x10), arena (2), table (4),
        // player models (8), marker (0x40), circles (0x80); each call runs only the first pending
        // one and returns false.
        int flags = s_pendingFlags;
        if ((flags & 0x1) != 0) {
            ArenaRenderer.initScene();
            GameScreen.prepareRestart();
            s_pendingFlags &= 0xFFFFFFFE;
            s_completedFlags |= 0x1;
            return false;
        }
        if ((flags & 0x10) != 0) {
            ArenaRenderer.initBallMeshes();
            s_pendingFlags &= 0xFFFFFFEF;
            s_completedFlags |= 0x10;
            return false;
        }
        if ((flags & 0x2) != 0) {
            ArenaRenderer.loadArena();
            s_pendingFlags &= 0xFFFFFFFD;
            s_completedFlags |= 0x2;
            return false;
        }
        if ((flags & 0x4) != 0) {
            ArenaRenderer.loadTable();
            s_pendingFlags &= 0xFFFFFFFB;
            s_completedFlags |= 0x4;
            return false;
        }
        if ((flags & 0x8) != 0) {
            ArenaRenderer.loadPlayerModels();
            s_pendingFlags &= 0xFFFFFFF7;
            s_completedFlags |= 0x8;
            return false;
        }
        if ((flags & 0x40) != 0) {
            ArenaRenderer.initMarker();
            s_pendingFlags &= 0xFFFFFFBF;
            s_completedFlags |= 0x40;
            return false;
        }
        // The circle step does not return false: after it, or when only the upper flag bits
        // remain, the mask is cleared and true comes back in the same call; e.g. pending 0x80 runs
        // initCircleMeshes and returns true.
        if ((flags & 0x80) != 0) {
            ArenaRenderer.initCircleMeshes();
            s_pendingFlags &= 0xFFFFFF7F;
            s_completedFlags |= 0x80;
        }
        s_pendingFlags = 0;
        return true;
    }

    /* ── Game-flow transitions ───────────────────────────────────────── */

    public static void stopPlayback() {
        ArenaRenderer.collectGarbage();
        // Drops the arena from both masks so a later queueLoadSteps(2) loads it again, then
        // discards every other pending step.
        s_pendingFlags &= 0xFFFFFFFD;
        s_completedFlags &= 0xFFFFFFFD;
        s_completedFlags &= 0xFFFFFFFD;
        s_pendingFlags = 0;
    }

    public static void deactivate() {
        // Recomputes the projection from the current screen size and restarts the camera director
        // before marking the controller inactive.
        CameraHelper.resetProjection();
        CameraDirector.init();
        s_active = false;
    }

    public static void setBalls(Ball[] balls) {
        CueController.balls = balls;
    }

    /** Mode 1 and 2 slow the simulation down to different targets; any other mode clears it. */
    public static final void startSlowMotion(int mode) {
        // Ignored entirely while a skip is requested, leaving the current slow-motion state
        // unchanged.
        if (!GameScreen.skipRequested) {
            if (mode == 1) {
                // Starting the timer at 500 makes updateTimeScale's timer/500 ramp begin at scale
                // 1.0.
                s_slowTimer = 500;
                s_slowMotion = true;
                s_slowTarget = 0.1f;
                return;
            }
            if (mode == 2) {
                s_slowTimer = 500;
                s_slowMotion = true;
                s_slowTarget = 0.4f;
                return;
            }
            // Any other mode ends slow motion; with the timer at 0, the recovery ramp counts up
            // from zero.
            s_slowTimer = 0;
            s_slowMotion = false;
        }
    }

    /* ── Time scale transition ───────────────────────────────────────── */

    private static void resetTimeScale() {
        // Restores full speed at once, with no ramp.
        s_slowMotion = false;
        s_timeScale = 1.0f;
    }

    /** Per-frame step of the time scale towards its target. */
    private static void updateTimeScale() {
        s_elapsed += GameScreen.elapsedMs;

        // Slowing: the scale follows the falling timer, e.g. at 16 ms per frame it drops 0.032 per
        // frame from 1.0 and reaches the 0.1 target after about 450 ms, where it is clamped and
        // the timer reset to 0.
        if (s_slowMotion && s_timeScale > s_slowTarget) {
            s_slowTimer -= GameScreen.elapsedMs;
            s_timeScale = s_slowTimer / 500.0f;
            if (s_timeScale <= s_slowTarget) {
                s_timeScale = s_slowTarget;
                s_slowTimer = 0;
                return;
            }
        } else if (!s_slowMotion && s_timeScale < 1.0f) {
            s_slowTimer += GameScreen.elapsedMs;
            s_timeScale = s_slowTimer / 500.0f;
            if (s_timeScale > 1.0f) {
                s_timeScale = 1.0f;
                return;
            }
        } else if (s_slowMotion && s_timeScale == s_slowTarget) {
            s_slowTimer += GameScreen.elapsedMs;
            if (s_slowTimer >= 1000) {
                s_slowTimer = 0;
            }
        }
    }

    /* ── Shooting / animation state machine ──────────────────────────── */

    /** Arm the shot animation. Returns false if the mode is not available. */
    private static boolean prepareAnim(int mode) {
        // The player starts hidden; only mode 1 can show it, and only when the cue butt and both
        // side points lie outside the rectangle ±133.84 by ±222.5.
        s_playerVisible = false;
        s_animStart = 0;
        s_animMode = mode;

        if (mode == 1) {
            float cameraYaw = 0.0f;
            float ballX = 0.0f;
            float ballY = 0.0f;
            if (GameFlags.visible && !GameScreen.skipRequested && !BallPool.isLag()) {
                // aimAngle is masked to 12 bits and is in 4096ths of a turn, so 0.087890625 =
                // 360/4096 converts it to degrees; e.g. 1024 gives 90.
                float yawDegrees = (GameScreen.aimAngle & 0xfff) * 0.087890625f;
                ballX = balls[0].position.x;
                ballY = balls[0].position.y;
                float sin = sinAngle(GameScreen.aimAngle);
                float cos = cosAngle(GameScreen.aimAngle);

                // Cue butt position behind the cue ball, plus two points to each side of it
                Vec2 back;
                (back = new Vec2(-sin, -cos, 0.0f)).normalize();
                // The unit vector opposite the aim, (-sin, -cos), scaled to 169.375, places the
                // cue butt that far behind the cue ball.
                back.scale(169.375f);
                s_cuePos.x = ballX + back.x;
                s_cuePos.y = ballY + back.y;
                s_cuePos.z = 0.0f;

                // (-y, x) turns the back vector a quarter turn; s_cueSideB below uses (y, -x) for
                // the other side, and both end up 40.36 from the butt.
                s_cueSideA.x = -back.y;
                s_cueSideA.y =  back.x;
                s_cueSideA.z = 0.0f;
                s_cueSideA.normalize();
                s_cueSideA.scale(40.359375f);
                s_cueSideA.add(s_cuePos);

                s_cueSideB.x =  back.y;
                s_cueSideB.y = -back.x;
                s_cueSideB.z = 0.0f;
                s_cueSideB.normalize();
                s_cueSideB.scale(40.359375f);
                s_cueSideB.add(s_cuePos);

                if (isOutside(s_cuePos, 133.84375f, 222.5f) && isOutside(s_cueSideA, 133.84375f, 222.5f)
                        && isOutside(s_cueSideB, 133.84375f, 222.5f)) {
                    s_playerVisible = true;
                }
                // The player model faces along the shot: yaw is 270 minus the aim in degrees, e.g.
                // an aim of 90 gives 180.
                cameraYaw = 270.0f - yawDegrees;
            }
            // With the player model the animation runs from 753 to 14823, with the cue hit at
            // 10262; without it, a short 0 to 2500 swing is used whose hit time equals its end.
            if (s_playerVisible) {
                s_playerPos.x = ballX;
                s_playerPos.y = ballY;
                s_playerPos.z = -5.0f;
                s_playerAngles.x = -90.0f;
                s_playerAngles.z = cameraYaw;
                ArenaRenderer.updatePlayerTransform(s_playerAngles, s_playerPos, true);
                s_animStart     = 753;
                s_animHitTime   = 10262;
                s_animEnd       = 14823;
                s_animTime      = s_animStart;
            } else {
                s_animStart     = 0;
                s_animEnd       = 2500;
                s_animHitTime   = s_animEnd;
                s_animTime      = s_animStart;
            }
        } else if (mode == 2) {
            // Modes 2 to 4 need GameFlags.visible, or they return false with s_animMode already
            // set; each puts the player at the fixed spot (80.72, 0, -5) and plays its own time
            // range.
            if (!GameFlags.visible) return false;
            s_animStart   = 15303;
            s_animEnd     = 21844;
            s_animTime    = s_animStart;
            s_playerPos.x = 80.71875f;
            s_playerPos.y = 0.0f;
            s_playerPos.z = -5.0f;
            s_playerAngles.x = -90.0f;
            s_playerAngles.z = 0.0f;
            ArenaRenderer.updatePlayerTransform(s_playerAngles, s_playerPos, false);
        } else if (mode == 3) {
            if (!GameFlags.visible) return false;
            s_animStart   = 21844;
            s_animEnd     = 29766;
            s_animTime    = s_animStart;
            s_playerPos.x = 80.71875f;
            s_playerPos.y = 0.0f;
            s_playerPos.z = -5.0f;
            s_playerAngles.x = -90.0f;
            s_playerAngles.z = 0.0f;
            ArenaRenderer.updatePlayerTransform(s_playerAngles, s_playerPos, false);
        } else if (mode == 4) {
            if (!GameFlags.visible) return false;
            s_animStart   = 29826;
            s_animEnd     = 36607;
            s_animTime    = s_animStart;
            s_playerPos.x = 80.71875f;
            s_playerPos.y = 0.0f;
            s_playerPos.z = -5.0f;
            s_playerAngles.x = -90.0f;
            s_playerAngles.z = 0.0f;
            ArenaRenderer.updatePlayerTransform(s_playerAngles, s_playerPos, false);
        }
        // Mode 1 and any unknown mode return true; for an unknown mode only the reset fields above
        // change.
        return true;
    }

    /** Lets the shot animation time advance again. */
    private static void resumeAnim() {
        s_animHeld = false;
    }

    public static final int getShotProgress() {
        // Time from start to the cue hit, divided by the factor 3 that updateAnim applies to
        // elapsed milliseconds, so in milliseconds at full speed; e.g. (10262 - 753) / 3 = 3169,
        // or 2500 / 3 = 833 without the player model.
        return (int) ((s_animHitTime - s_animStart) / 3.0f);
    }

    /** Snap the shot animation to its end and drop back to idle. */
    public static final void finishAnim() {
        // Holding stops updateAnim from advancing the time; the cue is hidden only when no player
        // model is drawn, and mode -1 leaves updateAnim's switch idle.
        s_animTime = s_animEnd;
        s_animHeld = true;
        if (!s_playerVisible) {
            s_cueDrawn = false;
        }
        s_animMode = -1;
    }

    /**
     * Advance the shot animation by elapsed time.
     * Without the player model, maps the animation time to the cue's swing.
     * Hides the player model once the cue butt and the player position are off screen.
     */
    private static void updateAnim() {
        if (!s_animHeld) {
            // Time advances 3 units per elapsed millisecond, scaled by slow motion and truncated;
            // e.g. 20 ms at scale 0.4 adds 24.
            s_animTime += (int) (GameScreen.elapsedMs * 3.0f * s_timeScale);
        }
        switch (s_animMode) {
            case 1:
                if (!s_playerVisible) {
                    if (s_animTime > s_animEnd) {
                        s_animTime = s_animEnd;
                    }
                    new StringBuffer().append("handling non player anim at time: ").append(s_animTime).toString();
                    // sin(pi/2 + 8.3786 t/end) * 0.5 makes the cue swing: at t = 0 it gives 0.5,
                    // plus the 0.5 offset is 1.0; from t = 2343 the term is boosted 2.5 times, and
                    // there the phase is about 3 pi, so the boost starts near zero; at t = 2500
                    // the sine is about -0.5, giving -0.25 * 2.5 + 0.5 = -0.125.
                    s_cueAnimAdjust = (float) Math.sin(1.5707964f + 8.378628f * s_animTime / s_animEnd) * 0.5f;
                    new StringBuffer().append("cueAnimAdjust: ").append(s_cueAnimAdjust).toString();
                    if (s_animTime >= 2343) {
                        s_cueAnimAdjust *= 2.5f;
                    }
                    s_cueAnimAdjust += 0.5f;
                    new StringBuffer().append("cueAnimAdjust: ").append(s_cueAnimAdjust).toString();
                }
                // Reaching the end finishes the shot, which sets the mode back to -1.
                if (s_animTime >= s_animEnd) {
                    finishAnim();
                }
                break;
            default:
                break;
        }

        // Once the animation has started, the player model is hidden for the rest of the shot when
        // the cue butt (margin 56.46) is off screen and the player position is also off screen or
        // the animation is held.
        if (s_playerVisible && s_animTime > s_animStart) {
            boolean cueOnScreen = CameraHelper.isOnScreen(s_cuePos, 56.458332f, GameScreen.centerX, GameScreen.centerY);
            boolean cameraOnScreen = CameraHelper.isOnScreen(s_playerPos, 0.0f, GameScreen.centerX, GameScreen.centerY);
            if (!cueOnScreen && (!cameraOnScreen || s_animHeld)) {
                s_playerVisible = false;
            }
        }

        // The player model is posed only while it is shown and the animation is running.
        if (s_playerVisible && !s_animHeld) {
            ArenaRenderer.animatePlayer(s_animTime);
        }
    }

    /* ── Steps of the game-event handlers ───────────────────────────── */

    public static void onFrameStart(PoolEvent poolEvent) {
        // Alt bit 1 marks the one-time setup as done, so later calls for the same event do
        // nothing; pending 8192 is cleared by stepSimulation when no ball's move returns a nonzero
        // result.
        if (!poolEvent.hasPendingAlt(1)) {
            CameraDirector.setMode(2);
            poolEvent.addPendingAlt(1);
            poolEvent.addPending(8192);
        }
    }

    public static void onGameStart(PoolEvent poolEvent) {
        if (!poolEvent.hasPendingAlt(1)) {
            poolEvent.addPendingAlt(1);
            CameraDirector.setMode(2);
        }
    }

    public static void onMatchStart(PoolEvent poolEvent) {
        if (!poolEvent.hasPendingAlt(1)) {
            poolEvent.addPendingAlt(1);
            CameraDirector.setMode(0);
        }
    }

    /** Start the cue animation for the current player's shot. */
    public static void onAimPhase(PoolEvent poolEvent) {
        // Runs once per event, guarded by alt bit 1 like the other handlers.
        if (!poolEvent.hasPendingAlt(1)) {
            GameScreen.updateTargetSelection(-1);
            CameraDirector.setMode(0);
            int playerId = GameScreen.playerIds[BallPool.getCurrentPlayer()];
            // Texture set by play mode: mode 0 uses set 0, mode 1 gives each player its own set (1
            // + player index), any other mode uses set 1.
            if (BallPool.getPlayMode() == 0) {
                ArenaRenderer.setPlayerTextures(playerId, 0);
            } else if (BallPool.getPlayMode() == 1) {
                ArenaRenderer.setPlayerTextures(playerId, 1 + BallPool.getCurrentPlayer());
            } else {
                ArenaRenderer.setPlayerTextures(playerId, 1);
            }
            // The stick cue is drawn at its full adjust of 1.0 while aiming.
            s_cueDrawn = true;
            s_cueAnimAdjust = 1.0f;
            poolEvent.addPendingAlt(1);
            poolEvent.addPending(8192);
        }
    }

    /** Arm the shot animation once, then release it when the event allows. */
    public static void onShotPhase(PoolEvent poolEvent) {
        // The first call arms mode 1 and resets to full speed; when the player model is shown,
        // pending 512 is added and the stick cue hidden, which keeps the animation held until 512
        // is cleared from the event.
        if (!poolEvent.hasPendingAlt(1)) {
            poolEvent.addPendingAlt(1);
            prepareAnim(1);
            resetTimeScale();
            if (s_playerVisible) {
                poolEvent.addPending(512);
                s_cueDrawn = false;
            }
            CameraDirector.setMode(1);
            ArenaRenderer.animatePlayer(s_animTime);
            poolEvent.addPending(8192);
        }
        // The release happens once, marked by alt bit 2; without the player model it happens on
        // the first call.
        if (!poolEvent.hasPending(512) && !poolEvent.hasPendingAlt(2)) {
            poolEvent.addPendingAlt(2);
            resumeAnim();
        }
    }

    public static void stopSlowMotion() {
        resetTimeScale();
    }

    public static final float getClampedY() {
        float y;
        // Clamps the preview cue ball's y to [-80, 80]; e.g. 95 gives 80.
        if ((y = GameScreen.previewCueBall.position.y) > 80.0f) {
            y = 80.0f;
        } else if (y < -80.0f) {
            y = -80.0f;
        }
        return y;
    }

    public static final Vec2 getCueDirection() {
        return s_cueDirection;
    }

    public static final Vec2 getCueTip() {
        return s_cueTip;
    }

    /** Angles are in units of 4096 per full turn. */
    public static final float cosAngle(int angle) {
        // 0.087890625 is 360/4096 degrees per unit; e.g. 2048 is 180 degrees, so cosAngle gives
        // -1.
        return (float) Math.cos(Math.toRadians(angle * 0.087890625f));
    }

    public static final float sinAngle(int angle) {
        return (float) Math.sin(Math.toRadians(angle * 0.087890625f));
    }

    /**
     * Find the pocket that a ball at position, moving along heading, is going towards:
     * the best aligned pocket within an angular cone that narrows with its distance;
     * -1 if there is none.
     */
    public static final int findTargetPocket(Vec2 position, Vec2 heading) {
        // Pooled vectors; all three are released before returning.
        Vec2 direction = Vec2.obtain();
        Vec2 from = Vec2.obtain();
        direction.set(heading);
        from.set(position);
        // Speed is the heading's length in the xy plane, taken before it is normalized.
        float speed = (float) Math.sqrt(direction.x * direction.x + direction.y * direction.y);
        direction.normalize();
        Vec2 toPocket = Vec2.obtain();
        float bestDot = 0.0f;
        int bestIndex = -1;
        for (int pocket = 0; pocket < 6; pocket++) {
            toPocket.set(from);
            GameScreen.pocketTargets[pocket].subtract(toPocket, toPocket);
            float distance = (float) Math.sqrt(toPocket.x * toPocket.x + toPocket.y * toPocket.y);
            // Minimum alignment, stricter for farther pockets
            float minDot = 1.0f - 60.0f / (distance * distance);
            // Only pockets closer than 15 speed² count, e.g. within 60 units at speed 2; with zero
            // speed the test fails for every pocket.
            float closeness = distance / (speed * speed);
            toPocket.normalize();
            float dot;
            // The dot must beat the best so far, which starts at 0, so pockets behind or exactly
            // beside the heading are never chosen; a tie keeps the lower pocket index.
            if (((dot = toPocket.dot(direction)) > bestDot) && (dot > minDot) && (closeness < 15.0f)) {
                bestDot = dot;
                bestIndex = pocket;
            }
        }
        Vec2.release(direction);
        Vec2.release(from);
        Vec2.release(toPocket);
        return bestIndex;
    }

    /**
     * True when the point lies strictly outside the origin-centred rectangle ±halfWidth by
     * ±halfHeight; points on the edge count as inside.
     */
    private static boolean isOutside(Vec2 pos, float halfWidth, float halfHeight) {
        if (pos.x > halfWidth) return true;
        if (pos.x < -halfWidth) return true;
        if (pos.y > halfHeight) return true;
        if (pos.y < -halfHeight) return true;
        return false;
    }

    public static synchronized void addOffset(Vec2[] points, int pocket) {
        // Pockets outside 0 to 5 leave the points unchanged; otherwise only x and y are shifted by
        // the pocket centre, and subtractOffset undoes it.
        if (pocket >= 6) return;
        if (pocket < 0) return;
        for (int i = 0; i < points.length; i++) {
            points[i].x += GameScreen.pocketCenters[pocket].x;
            points[i].y += GameScreen.pocketCenters[pocket].y;
        }
    }

    public static synchronized void subtractOffset(Vec2[] points, int pocket) {
        if (pocket >= 6) return;
        if (pocket < 0) return;
        for (int i = 0; i < points.length; i++) {
            points[i].x -= GameScreen.pocketCenters[pocket].x;
            points[i].y -= GameScreen.pocketCenters[pocket].y;
        }
    }

    /** x raised to an integer index. */
    public static final float powerOf(float x, int index) {
        // Repeated multiplication; for a negative index the loop does not run, so x itself is
        // returned.
        if (index == 0) return 1.0f;
        float result = x;
        for (int i = 1; i < index; i++) {
            result *= x;
        }
        return result;
    }

    /** Physics step and event dispatch for the frame. */
    public static final int stepSimulation() {
        // A skip request runs the simulation at 8 times speed and cancels slow motion.
        if (GameScreen.skipRequested) {
            s_timeScale = 8.0f;
            s_slowMotion = false;
        }
        int result = 0;
        try {
            // Frame time becomes ticks: e.g. 50 ms at scale 1 is 0.5 tick, and 4 ticks at 8 times
            // speed.
            result = advanceSimulation(s_timeScale * GameScreen.elapsedMs / 100.0f);
            // At most one replay event is consumed per frame, once its time is reached; none are
            // consumed while skipping.
            if (!GameScreen.skipRequested && GameScreen.eventIndex != -1 && GameScreen.eventIndex < GameScreen.eventCount
                    && GameScreen.eventTimes[GameScreen.eventIndex] <= s_replayTime) {
                GameScreen.eventIndex++;
            }
        } catch (Throwable th) {
        }

        // The result stays 0 if the step threw, since the catch ignores everything, and 0 clears
        // pending 8192 on the turn event.
        if (result == 0) {
            BallPool.getTurnEvent().clearPending(8192);
        }
        return result;
    }

    /**
     * Advance the simulation by the given amount of time, in sub-steps that
     * never cross an integer tick or the replay end.
     */
    private static final int advanceSimulation(float timeDelta) {
        int result = 0;
        // The fraction is the position within the current tick; each sub-step is cut so that it
        // never passes 1.
        int whole = (int) s_replayTime;
        float fraction = s_replayTime - whole;
        int ballCount = GameScreen.ballCount;
        float remaining = timeDelta;
        while (remaining > 0.0f) {
            // Work for the tick boundary reached by the previous sub-step: spin on ball 0, then
            // pocket checks for every ball, before any further movement.
            if (s_needsUpdate) {
                balls[0].applySpin();
                for (int index = ballCount - 1; index >= 0; index--) {
                    balls[index].checkPocket(index);
                }
                s_needsUpdate = false;
            }
            float step;
            // E.g. with the replay at 3.7 and 0.5 to go, the first step is 0.3 to reach tick 4 and
            // the next is 0.2.
            if (fraction + remaining >= 1.0f) {
                step = 1.0f - fraction;
            } else {
                step = remaining;
            }
            // The step is also cut so the replay time does not pass ContactSolver's replay time.
            if (ContactSolver.getReplayTime() - s_replayTime <= step) {
                step = ContactSolver.getReplayTime() - s_replayTime;
            }
            // Move results from all balls are ORed, so the return is nonzero when any ball reports
            // a nonzero result.
            for (int index = ballCount - 1; index >= 0; index--) {
                result |= balls[index].move(step);
            }
            ContactSolver.replayStep(balls, s_replayTime, step);

            fraction += step;
            s_replayTime += step;
            remaining -= step;
            // Crossing a whole number raises the tick counter by one and flags the boundary work,
            // e.g. reaching 4.0 with the counter at 3.
            if ((int) s_replayTime != s_tickCount) {
                s_needsUpdate = true;
                s_tickCount++;
            }

            // At each boundary, friction applies to moving balls without flag 4, and the fraction
            // restarts from that boundary.
            if (s_needsUpdate) {
                for (int index = ballCount - 1; index >= 0; index--) {
                    if ((balls[index].flags & 4) == 0 && balls[index].isMoving()) {
                        balls[index].applyFriction();
                    }
                }
                fraction -= 1.0f;
            }
        }
        return result;
    }

    public static final void updateFrame() {
        CameraDirector.update();
        // The time scale is updated before updateAnim uses it for this frame's advance.
        updateTimeScale();
        updateAnim();
    }

    /** Per-frame ball snapshot: visibility, camera distance and pending rolls. */
    public static final void updateBallState() {
        for (int index = 0; index < GameScreen.ballCount; index++) {
            Ball ball = balls[index];
            // A ball counts as visible when it is below height 13.28 and on screen with a margin
            // of 6.640625, the same value rollBall uses as its rolling radius.
            if (!(ball.position.z >= 13.28125f) && CameraHelper.isOnScreen(ball.position, 6.640625f, GameScreen.centerX, GameScreen.centerY)) {
                // Only balls whose index field is not 0 are rolled, and only while visible; an
                // off-screen ball's offset is left as it is.
                if (ball.index != 0) {
                    rollBall(index);
                }
                s_ballVisible[index] = true;
                s_ballDistances[index] = CameraHelper.distanceToCamera(ball.position);
                // The mask bit is set only for visible balls with flag 4; e.g. ball 3 uses bit
                // value 8.
                if ((ball.flags & 4) != 0) {
                    s_visibleBallMask |= 1 << index;
                } else {
                    s_visibleBallMask &= ~(1 << index);
                }
            } else {
                s_ballVisible[index] = false;
                s_visibleBallMask &= ~(1 << index);
            }
        }
    }

    /* ── Per-ball rolling ────────────────────────────────────────────── */

    /** Turn the accumulated ball offset into a rolling rotation of its model. */
    private static void rollBall(int i) {
        if (balls[i].offsetX == 0.0f && balls[i].offsetY == 0.0f) {
            return;
        }
        float offsetX = balls[i].offsetX;
        float offsetY = balls[i].offsetY;
        // Rotation in radians is the distance moved over 6.640625, then times 180/pi; e.g. an
        // offset of (6.64, 0) gives 1 radian, about 57.3 degrees.
        float distance = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
        float radians = distance / 6.640625f;
        float degrees = radians * 57.295776f;
        // (y, -x, 0) is perpendicular to the motion in the table plane; e.g. movement along +x
        // rolls around -y.
        s_rollAxis.set(offsetY, -offsetX, 0.0f);
        s_rollAxis.normalize();

        ArenaRenderer.rotateBall(degrees, s_rollAxis, i);

        // Clearing the offset makes the next roll cover only new movement.
        balls[i].offsetX = balls[i].offsetY = 0.0f;
    }

    /* ── Rendering ───────────────────────────────────────────────────── */

    public static void render(Graphics graphics) {
        // Passes the aim as sine and cosine, plus the cue, player and aim-guide draw flags.
        ArenaRenderer.render(graphics, sinAngle(GameScreen.aimAngle), cosAngle(GameScreen.aimAngle), s_cueDrawn, s_playerVisible, s_showAimGuide);
    }
}
