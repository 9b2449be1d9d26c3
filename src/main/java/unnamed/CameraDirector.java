/*
 * Drives a scripted camera as a queue of shots. Each shot holds a look-at point, tilt and heading,
 * distance, duration, blend flags and event bits. Builders such as setMode, startShot,
 * buildOpening and planShots add, copy or split shots through addShot, insertCopy and
 * interpolateShot, reading scene state from GameScreen, CueController and BallPool. Each update
 * advances only the next shot's clock, blends the live pose from the shot at cursor toward it, and
 * passes the pose to setCameraPose. When a shot's time is up, removeShot makes it current and
 * fires its event bits. All state is static and shared by every mode.
 */
package unnamed;

import java.util.Random;

/*
 * Scripted camera: a queue of shots (pose, distance, timing and event bits)
 * that the camera blends through, one queue per camera mode.
 */
public final class CameraDirector extends CameraHelper {

    /**
     * Slot capacity for every mode together: modes 0 to 2 rebuild from slot 0 and mode 3 from slot
     * 30, so a queue built in one mode writes over slots another mode used.
     */
    private final static int MAX_SHOTS = 35;

    /**
     * True while a swipe on shot type 0 is building or decaying; cleared once swipeTimer reaches 0
     * or when cycleView or resetSwipe runs.
     */
    private static boolean swinging = false;

    /* 0 is current, 1 is new segment to fade to*/
    public static int cursor;
    /**
     * Live shot count per mode, counted from cursor, so the queue spans cursor to cursor +
     * shotCounts[mode] - 1; because it is indexed by mode, mode must be 0 to 4 whenever shots are
     * added, removed or counted.
     */
    public static int[] shotCounts = new int[5];
    /**
     * Selects the live entry of shotCounts; init leaves it at -1 until setMode is called.
     */
    public static int mode = 0;
    /**
     * Mode before the latest setMode; leaving mode 3 or 4 skips rebuilding the new mode's queue.
     */
    public static int previousMode = 0;

    // per shot: [0] type, [1] elapsed time, [2] duration, [3] event bits, [4] event argument
    public static int[][] shotData = new int[MAX_SHOTS][7];
    /**
     * Look-at point of each shot; entries are null until reset runs, and addShot and copyShot
     * write into the existing objects with set.
     */
    public static Vec2[] shotPositions = new Vec2[MAX_SHOTS];
    /**
     * Per-shot angles in degrees: x is tilt, z is heading; headings are brought within half a turn
     * of each other before blending.
     */
    public static Vec2[] shotRotations = new Vec2[MAX_SHOTS];
    /**
     * Distance from the look-at point per shot, blended with distanceProgress rather than the
     * position curve.
     */
    public static float[] shotDistances = new float[MAX_SHOTS];
    /**
     * Blend flags beyond bits 1 and 2: 16 narrows the position easing window, 64 eases position,
     * 128 eases distance. Values 147 and 195 become negative bytes, yet the & tests still see bit
     * 128 because the byte sign-extends.
     */
    public static byte[] shotFlags = new byte[MAX_SHOTS];

    /**
     * Shot types that mode 4 steps through, one every 3000 ms, wrapping to the start after the
     * sixth.
     */
    public static final int[] ORBIT_SEQUENCE = new int[] { 2, 4, 6, 3, 0, 6 };
    /**
     * Heading in degrees for each of six pockets, from atan2(-x, y) of
     * GameScreen.pocketDirections; used by pocket view type 6.
     */
    private static float[] headingDegrees = new float[6];

    /**
     * Index into ORBIT_SEQUENCE and ms since the last orbit step; the timer restarts at 0 rather
     * than carrying the excess.
     */
    public static int orbitStep = 0, orbitTimer = 0;
    /**
     * Look-at x and y for shot type 13, read every frame while such a shot is current.
     */
    public static float lookX = 0, lookY = 0;

    /**
     * Swipe momentum in ms: starts at 300, grows by the square of each swipe amount, caps at 1500,
     * and drops by elapsedMs on frames without a swipe.
     */
    private static int swipeTimer;
    /**
     * Heading offset in degrees not yet moved into the current shot's heading, held within ±22.5.
     */
    private static float swipeOffset = 0;
    /**
     * Momentum at the last swipe frame; the decay divides swipeTimer by it to get the share of
     * offset kept.
     */
    private static long swipeDuration;

    /**
     * Look-at y of the last type 5 target built by startShot.
     */
    public static float savedY;

    /**
     * Index of the last shot placed by the intro builders; addShotSequence continues after it and
     * tryChainShot puts its closing event one past it.
     */
    private static int lastShot = 0;
    /**
     * How much longer the intro runs than the stroke, set by planShots; event times minus this
     * fall on the queue clock.
     */
    private static int timeOffset = 0;

    /**
     * Distance applied every frame by tracking types 8 and 13 while they are current.
     */
    public static float trackingDistance = 50;

    /**
     * Live pose sent to setCameraPose by each update; builders use it as the first shot so a new
     * queue starts where the camera is.
     */
    public static Vec2 currentRotation = new Vec2();
    private static Vec2 currentPosition = new Vec2();
    /**
     * Scratch pose shared by configureShot callers, insertCopy and interpolateShot; each
     * overwrites it, so its values must be used before the next such call.
     */
    public static Vec2 tempRotation = new Vec2();
    private static Vec2 tempPosition = new Vec2();

    /**
     * Live distance that goes with currentPosition and currentRotation.
     */
    private static float cameraDistance;
    /**
     * Blend factors of update: fractional is the linear share of elapsed time and drives angles,
     * progress drives the look-at point, distanceProgress the distance.
     */
    private static float fractional, distanceProgress, progress;

    /**
     * Empties every mode's queue and gives each slot fresh Vec2 objects. The pose arrays hold null
     * until this runs, so it must come before addShot, copyShot or update.
     */
    public static void reset() {
        cursor = 0;

        for (int i = 0; i < 5; i++)
            shotCounts[i] = 0;

        for (int i = 0; i < MAX_SHOTS; i++) {
            shotData[i][1] = 0;
            shotData[i][2] = 0;
            shotData[i][3] = 0;

            shotPositions[i] = new Vec2();
            shotRotations[i] = new Vec2();

            shotDistances[i] = 0;

            shotFlags[i] = 0;
        }
    }

    /**
     * Fills pocket headings from GameScreen.pocketDirections, so those must already exist, then
     * resets aim and queue counts and puts the live pose on overview type 3 at distance 450.
     */
    public static void init() {
        for (int i = 0; i < 6; i++)
            headingDegrees[i] = (float) (MathTables.atan2(-GameScreen.pocketDirections[i].x,
                    GameScreen.pocketDirections[i].y) * 360.0 / (2 * Math.PI));

        // 2624 × 0.087890625 = 230.625 degrees, the tilt that pocket and side views use.
        GameScreen.nThetaX = 2624;
        GameScreen.aimAngle = 0;
        cursor = 0;

        for (int i = 0; i < 5; i++)
            shotCounts[i] = 0;

        // Stays -1 until setMode; shotCounts is indexed by mode, so setMode has to run before any
        // shot is queued or updated.
        mode = -1;
        configureShot(3, currentPosition, currentRotation, 0);
        cameraDistance = currentPosition.magnitude;

        cameraDistance = currentPosition.magnitude;
    }

    /**
     * Turns an eye point and a look-at point into shot angles from their normalized difference.
     * target.magnitude gets the eye-to-target distance, rotation.x becomes 360 - acos(-dz) in
     * degrees and rotation.z atan2(dx, -dy) in degrees. Example: a level direction (dz 0) gives
     * tilt 270, dz 1 gives 180. The target's x, y, z stay as the look-at point.
     */
    private static void projectCameraVector(Vec2 eye, Vec2 target,
                                            Vec2 rotation) {
        Vec2 direction = Vec2.obtain();
        target.subtract(eye, direction);
        target.magnitude = (float) Math.sqrt(direction.x * direction.x + direction.y * direction.y + direction.z * direction.z);
        direction.normalize();
        rotation.x = (float) ((Math.PI + (Math.PI - MathTables
                .acos(-direction.z))) * 360.0 / (2 * Math.PI));

        // A vertical direction has no heading, so 0 is used instead of atan2(0, 0).
        if (direction.x == 0 && direction.y == 0)
            rotation.z = 0;
        else
            rotation.z = (float) (MathTables.atan2(direction.x, -direction.y) * 360.0 / (2 * Math.PI));

        Vec2.release(direction);
    }

    /**
     * Sums durations of the first shotCounts[mode] slots counted from slot 0, not from cursor,
     * keeping only shotType or all shots when shotType is -1; planShots calls it with cursor 0, so
     * it covers the whole queue.
     */
    private static int totalTimeFrom(int shotType) {
        int total = 0;

        for (int i = 0; i < shotCounts[mode]; i++)
            if (shotData[i][0] == shotType || shotType == -1)
                total += shotData[i][2];

        return total;
    }

    /* placement 0 inserts and shifts the later shots, 2 ends the queue at index, 1 overwrites without counting */
    private static int addShot(int index, int shotType, Vec2 position,
                               Vec2 rotation, float distance, int duration,
                               int flags, int events, int eventArg,
                               int placement) {
        // An index past the last slot writes nothing and returns -1.
        if (index >= MAX_SHOTS) {
            new StringBuffer().append("addCamera() - illegal index: ")
                    .append(index).toString();

            return -1;
        }

        if (placement == 0) {
            // Shifts each live shot from the end down to index up one slot, working backwards so
            // nothing is overwritten before it is copied. The displaced shot gives up the new
            // duration, keeping the total: inserting 2000 before a 5000 shot leaves 2000 then
            // 3000. The last slot is never copied past the array, and with cursor 0 slot 30 is not
            // copied into 31.
            for (int i = cursor + shotCounts[mode] - 1; i >= index; i--) {
                if (i != MAX_SHOTS - 1 && (i != 30 || cursor != 0)) {
                    copyShot(i, i + 1);

                    if (i == index)
                        shotData[i + 1][2] -= duration;
                }
            }
        }

        // Elapsed starts at 0; only the shot right after cursor has its clock advanced, so timing
        // begins when the shot becomes next.
        shotData[index][1] = 0;
        shotData[index][2] = duration;
        shotData[index][3] = events;
        shotData[index][4] = eventArg;
        shotData[index][0] = shotType;

        shotPositions[index].set(position);
        shotRotations[index].set(rotation);

        shotDistances[index] = distance;
        shotFlags[index] = (byte) flags;

        // Placement 2 makes index the last shot, count index - cursor + 1: cursor 0 and index 0
        // restart the queue with one shot. Placement 1 leaves the count alone; any other value
        // adds one.
        if (placement == 2) shotCounts[mode] = index - cursor;
        if (placement != 1) shotCounts[mode]++;

        return index;
    }

    /**
     * Inserts two pocket views (type 11, pose from configureShot type 6) at index and index + 1.
     * The first lasts startTime with the caller's flags; the second lasts endTime - startTime +
     * holdTime with flags 0. Both take time from the displaced shot: before a 5000 shot, start
     * 1200, end 2000 and hold 2000 give 1200, 2800 and 1000 left. Returns the second index.
     */
    private static final int addOrbitShots(int index, int startTime, int endTime,
                                           int holdTime, int pocket, int flags) {
        configureShot(6, tempPosition, tempRotation, pocket);
        addShot(index, 11, tempPosition, tempRotation,
                tempPosition.magnitude, startTime, flags, 0, 0, 0);

        return addShot(index + 1, 11, tempPosition, tempRotation,
                tempPosition.magnitude, endTime - startTime + holdTime, 0, 0, 0, 0);
    }

    /**
     * Inserts a zero-length placeholder at index, then overwrites it from slot from. from must lie
     * below index, because a source at or above index has already moved up one slot.
     */
    private static int insertCopy(int index, int from) {
        addShot(index, 7, tempPosition,
               tempRotation, tempPosition.magnitude, 0, 0, 0,
               0, 0);
        copyShot(from, index);

        return index;
    }

    /**
     * Copies every field of one slot into another; out-of-range indexes do nothing. Poses are
     * copied with set, so the two slots keep separate objects.
     */
    private static void copyShot(int from, int to) {
        if (from < 0 || from >= MAX_SHOTS || to < 0 || to >= MAX_SHOTS)
            return;

        shotData[to][1]= shotData[from][1];
        shotData[to][2]= shotData[from][2];
        shotData[to][3]= shotData[from][3];
        shotData[to][4]= shotData[from][4];
        shotData[to][0]= shotData[from][0];
        shotPositions[to].set(shotPositions[from]);
        shotRotations[to].set(shotRotations[from]);
        shotDistances[to]= shotDistances[from];
        shotFlags[to]= shotFlags[from];
    }

    /**
     * Removes one live shot by moving each later shot down. Removing the current shot makes the
     * shot being blended to current. The events of whatever now sits at cursor fire before the
     * count drops, so handlers that add shots see the old count.
     */
    private static void removeShot(int index) {
        if (index < cursor
                || index > cursor + shotCounts[mode] - 1)
            return;

        for (int i= index; i < cursor + shotCounts[mode] - 1; i++)
            copyShot(i + 1, i);

        if (shotData[cursor][3] != 0)
            fireShotEvents(shotData[cursor][3], shotData[cursor][4]);

        shotCounts[mode]--;
    }

    /**
     * Cuts past upcoming shots of shotType by removing the current shot until the next one differs
     * or one shot remains; each removal fires the new current shot's events.
     */
    public final static void skipShotsOfType(int shotType) {
        while (shotData[cursor + 1][0] == shotType && shotCounts[mode] > 1)
            removeShot(cursor);
    }

    /**
     * Runs each set bit's action in the order 1, 2, 4, 32, 8, 16, 64, 1024, 256, 512, 128. Bits 1,
     * 2, 4, 1024 and 256 clear pending flags on the active or turn event when it exists. Bits 32,
     * 8 and 16 start slow motion 0, 1 and 2. Bit 64 restores snapshots, 512 queues a turn and 128
     * hides the player. Bits combine: 384 runs 256, then 128.
     */
    private static final void fireShotEvents(int events, int eventArg) {
        if ((events & 1) != 0) {
            PoolEvent event = BallPool.getActiveEvent();

            if (event != null)
                event.clearPending(8192);
        }

        if ((events & 2) != 0) {
            PoolEvent event = BallPool.getTurnEvent();

            if (event != null)
                event.clearPending(8192);
        }

        if ((events & 4) != 0) {
            PoolEvent event = BallPool.getTurnEvent();

            if (event != null)
                event.clearPending(512);
        }

        if ((events & 32) != 0) {
            new StringBuffer().append("Cam Event changing speed: ").append(events).toString();
            CueController.startSlowMotion(0);
        }

        if ((events & 8) != 0) {
            new StringBuffer().append("Cam Event changing speed: ").append(events).toString();
            CueController.startSlowMotion(1);
        }

        if ((events & 16) != 0) {
            new StringBuffer().append("Cam Event changing speed: ").append(events).toString();
            CueController.startSlowMotion(2);
        }

        if ((events & 64) != 0) {
            new StringBuffer().append("Setting frame: ").append(eventArg).toString();
            GameScreen.restoreSnapshots();
        }

        if ((events & 1024) != 0) {
            PoolEvent event = BallPool.getTurnEvent();

            if (event != null)
                event.clearPending(8192);
        }

        if ((events & 256) != 0) {
            PoolEvent event = BallPool.getTurnEvent();

            if (event != null)
                event.clearPending(256);
        }

        // Inserts a copy of the current shot as the next one, lasting 5000 ms with flags 147 and
        // turned 180 degrees, splits it at its midpoint, then sets distance 338.75 and clears
        // events on the shot at that index.
        if ((events & 512) != 0) {
            int shotIndex = insertCopy(cursor + 1, cursor);

            setTime(shotIndex, 5000, 147);
            rotateShot(shotIndex, 0, 180);
            interpolateShot(shotIndex, .5f);
            setShotDistance(shotIndex, 338.75f);
            shotData[shotIndex][3] = 0;
        }

        if ((events & 128) != 0)
            CueController.s_playerVisible= false;

    }

    /**
     * Steps the manual view with 500 ms startShot moves. In GameScreen.state 2 it alternates 0 and
     * 4; otherwise it runs 0, 14, 4, 5 and back to 0. While a blend runs, the target type is used,
     * so repeated presses continue from where the camera is heading. Other types do nothing.
     */
    public final static void cycleView() {
        new Vec2();
        new Vec2();
        int nextShotType= shotData[cursor][0];

        if (shotCounts[mode] > 1)
            nextShotType= shotData[cursor + 1][0];

        if (nextShotType== 0) {
            swipeOffset = 0;
            swipeTimer = 0;
            swinging= false;

            if (GameScreen.state == 2)
                startShot(4, 500);
            else
                startShot(14, 500);
        } else if (nextShotType== 14) {
            swipeOffset = 0;
            swipeTimer = 0;
            swinging = false;

            // aimView is the type setMode 0 uses when ballInHandMode is 2.
            GameFlags.aimView= 4;
            startShot(4, 500);
        } else if (nextShotType== 4) {
            if (GameScreen.state== 2)
                startShot(0, 500);
            else
                startShot(5, 500);
        } else if (nextShotType== 5) {
            swipeOffset= 0;
            swipeTimer= 0;
            swinging= false;

            GameFlags.aimView= 0;
            startShot(0, 500);
        }
    }

    /**
     * Zeroes all swipe state; the current shot keeps any heading that earlier swipes moved into
     * it.
     */
    public final static void resetSwipe() {
        swinging= false;
        swipeTimer = 0;
        swipeDuration = 0;
        swipeOffset= 0;
    }

    /**
     * Applies one frame of swipe in aim units; a call with 0 runs the decay step.
     */
    public final static void handleSwipe(int swipeAmount) {
        // Ignored while a blend is pending, unless the current shot is type 5.
        if (shotCounts[mode] > 1
                && currentShotType() != 5)
            return;

        // Outside type 0 the swipe only turns the aim angle.
        if (shotData[cursor][0] != 0) {
            GameScreen.aimAngle += swipeAmount;

            return;
        }

        if (swipeAmount != 0) {
            // A new swipe starts momentum at 300 ms, and each frame adds the square of its amount:
            // a swipe of 10 gives 300 + 100 = 400.
            if (!swinging) {
                swinging= true;
                swipeTimer= 300;
            }

            swipeTimer+= swipeAmount * swipeAmount;

            if (swipeTimer > 1500)
                swipeTimer= 1500;

            swipeDuration= swipeTimer;
            GameScreen.aimAngle+= swipeAmount;
            // 0.087890625 is 360 / 4096, converting aim units to degrees; the offset moves against
            // the aim change.
            swipeOffset-= swipeAmount * .087890625f;
        }

        // Offset past ±22.5 degrees spills into the current heading at once: an offset of 25 turns
        // the heading by 2.5 and holds the offset at 22.5.
        if (swipeOffset > 22.5F) {
            shotRotations[cursor].z += (swipeOffset - 22.5F);
            swipeOffset= 22.5F;
        } else if (swipeOffset < -22.5F) {
            shotRotations[cursor].z += (swipeOffset + 22.5F);
            swipeOffset= -22.5F;
        } else if (swipeAmount== 0 && swipeTimer > 0) {
            swipeTimer-= GameScreen.elapsedMs;

            if (swipeTimer< 0) swipeTimer= 0;

            float remaining= (float) swipeTimer / swipeDuration,
                  swipeDelta = (swipeOffset - swipeOffset * remaining);

            swipeOffset-= swipeDelta;
            shotRotations[cursor].z += swipeDelta;
        }

        if (swipeTimer== 0) swinging= false;
        // Wraps aimAngle into -2047 to 2047, since one turn is 4096 units, and the heading into
        // -180 to 180.
        if (GameScreen.aimAngle >= 2048)
            GameScreen.aimAngle= -4096 + GameScreen.aimAngle;
        else if (GameScreen.aimAngle <= -2048)
            GameScreen.aimAngle = 4096 + GameScreen.aimAngle;

        if (shotRotations[cursor].z > 180)
            shotRotations[cursor].z = -360 + shotRotations[cursor].z;
        else if (shotRotations[cursor].z < -180) {
            shotRotations[cursor].z = 360 + shotRotations[cursor].z;
        }
    }

    /**
     * Adds degree offsets without wrapping; interpolateShot and update unwrap headings later.
     */
    private static void rotateShot(int index, float tiltDelta, float headingDelta) {
        shotRotations[index].x+= tiltDelta;
        shotRotations[index].z+= headingDelta;
    }

    private static void setShotDistance(int index, float distance) {
        shotDistances[index]= distance;
    }

    /**
     * Restarts a shot's clock and replaces its duration and flags; unlike addShot, neighbouring
     * durations are not adjusted.
     */
    private static final void setTime(int index, int duration, int flags) {
        shotData[index][1]= 0;
        shotData[index][2]= duration;
        shotFlags[index]= (byte) flags;
    }

    /**
     * ORs in event bits, keeping existing ones, but replaces the event argument.
     */
    private static final void addShotEvents(int index, int events, int eventArg) {
        shotData[index][3] |= events;
        shotData[index][4] = eventArg;
    }

    /**
     * Changes only the type label, which cycleView, handleSwipe and update's tracking cases read.
     */
    private static final void setType(int index, int shotType) {
        shotData[index][0]= shotType;
    }

    /**
     * Inserts a copy of the shot right after index, turned by the given tilt and heading, with a
     * new duration, flags and added events, and returns the copy's index. The duration is set
     * after insertion, so the shots after it keep their times.
     */
    private static int cloneShotWithOffset(int index, float tiltDelta, float headingDelta, int duration,
                                           int flags, int events) {
        insertCopy(index + 1, index);
        rotateShot(index + 1, tiltDelta, headingDelta);
        setTime(index + 1, duration, flags);
        addShotEvents(index + 1, events, 0);
        return index + 1;
    }

    /* splits the shot at index, inserting a pose part way from the previous shot */
    private static final int interpolateShot(int index, float fraction) {
        // Leaves the queue untouched and returns index when index is the current shot or not below
        // shotCounts[mode].
        if (index == cursor || index >= shotCounts[mode])
            return index;

        // Moves this heading by 360 to within half a turn of the previous one: previous 170 and
        // this -170 make this 190, so the split lands at 180, not 0. The stored heading stays
        // changed.
        if (shotRotations[index- 1].z - shotRotations[index].z > 180) {
            shotRotations[index].z = 360 + shotRotations[index].z;
        } else if (shotRotations[index- 1].z - shotRotations[index].z <= -180) {
            shotRotations[index].z = -360 + shotRotations[index].z;
        }

        // Builds previous + fraction × (this - previous) for angles, point and distance in the
        // temp vectors, which keep the split pose afterwards.
        shotRotations[index].subtract(shotRotations[index- 1], tempRotation);
        shotPositions[index].subtract(shotPositions[index- 1], tempPosition);
        tempPosition.magnitude = shotDistances[index] - shotDistances[index- 1];
        int duration= shotData[index][2];
        tempRotation.scale(fraction);
        tempPosition.scale(fraction);
        tempPosition.magnitude*= fraction;
        // The split takes that share of this shot's duration, and the placement 0 insert leaves
        // the shot the rest: 5000 ms at 0.5 gives 2500 and 2500.
        int partDuration= (int) (duration* fraction);
        tempRotation.add(shotRotations[index- 1]);
        tempPosition.add(shotPositions[index- 1]);
        tempPosition.magnitude+= shotDistances[index- 1];

        // The split takes the previous shot's type, this shot's flags and no events; the original
        // moves to index + 1, and the split's index is returned.
        return addShot(index, shotData[index- 1][0], tempPosition,
                       tempRotation, tempPosition.magnitude, partDuration,
                       shotFlags[index], 0, 0, 0);
    }

    /**
     * Applies a probe pose, tests whether point, with the given radius, is on screen, then
     * reapplies the live pose.
     */
    private static boolean canSeeFrom(Vec2 rotation, Vec2 position, float distance, Vec2 point, float radius) {
        setCameraPose(position, rotation, distance);
        boolean visible= isOnScreen(point, radius, GameScreen.centerX, GameScreen.centerX);
        setCameraPose(currentPosition, currentRotation, cameraDistance);
        return visible;
    }

    /**
     * Advances the queue by one frame and applies the pose: mode 4 may first queue an orbit step,
     * then the next shot's clock runs, then the pose is either blended or taken from the current
     * shot, with tracking types refreshed from the scene.
     */
    public final static void update() {
        switch (mode) {
            case 4: {
                orbitTimer += GameScreen.elapsedMs;

                // Every 3000 ms, mode 4 cuts the queue after the current shot and appends the next
                // sequence type with duration 0, so the clock check below switches to it in the
                // same frame.
                if (orbitTimer > 3000) {
                    orbitStep++;

                    if (orbitStep >= ORBIT_SEQUENCE.length)
                        orbitStep = 0;

                    configureShot(ORBIT_SEQUENCE[orbitStep], tempPosition, tempRotation, 0);
                    addShot(cursor + 1, ORBIT_SEQUENCE[orbitStep], tempPosition, tempRotation,
                            tempPosition.magnitude, 0, 0, 0, 0, 2);
                    orbitTimer = 0;
                }

                break;
            }

            default:
                break;
        }

        if (shotCounts[mode] > 1) {
            // Only the next shot's clock runs, scaled by s_timeScale, so slow motion stretches
            // shot timings.
            shotData[cursor + 1][1]+=
                (int) (GameScreen.elapsedMs* CueController.s_timeScale);

            // When the next shot's time is up it becomes current and the excess carries over: 480
            // of 500 ms plus a 40 ms frame leaves 20 ms on the new next shot. At most one shot is
            // passed per frame.
            if (shotData[cursor + 1][1] >= shotData[cursor + 1][2]) {
                int overflow= shotData[cursor + 1][1]
                                - shotData[cursor + 1][2];
                removeShot(cursor);
                shotData[cursor + 1][1]+= overflow;
            }
        }

        // flag bit 1: blend towards the next shot, bit 2: eased timing
        if (shotCounts[mode] > 1
                && (shotFlags[cursor + 1] & 1) != 0) {
            // Brings the current heading into -180 to 180, then moves the target's by 360 when
            // they differ by more than half a turn, so the blend takes the short way: 170 toward
            // -170 becomes 170 toward 190.
            while (shotRotations[cursor].z > 180)
                shotRotations[cursor].z-= 360;

            while (shotRotations[cursor].z
                    <= -180)
                shotRotations[cursor].z+= 360;

            if (shotRotations[cursor].z
                    - shotRotations[cursor + 1].z > 180) {
                shotRotations[cursor + 1].z
                    = 360 + shotRotations[cursor + 1].z;
            } else if (shotRotations[cursor].z
                       - shotRotations[cursor + 1].z <= -180) {
                shotRotations[cursor + 1].z
                    = -360 + shotRotations[cursor + 1].z;
            }

            // Linear share of the next shot's time already elapsed, 0 to 1; the angles always
            // blend with it.
            fractional = (float) shotData[cursor + 1][1]
                         / shotData[cursor + 1][2];

            // Eased factors use .5 + .5 × sin over a phase window; the default 3π/2 to 5π/2 gives
            // 0, 0.5 and 1 at shares 0, 0.5 and 1, with slow ends. With flag 16, position uses π/4
            // to 3π/4 instead, which goes from about 0.854 up to 1 at the midpoint and back. Flags
            // 147 ease only distance; 195 ease both.
            if ((shotFlags[cursor + 1] & 2) != 0) {
                float startPhase = 4.712389F,
                      endPhase = 4.712389F + 3.1415927F;

                if ((shotFlags[cursor + 1] & 128) != 0) {
                    distanceProgress= .5f + .5f * (float) Math.sin(startPhase + fractional * (endPhase - startPhase));
                } else
                    distanceProgress= fractional;

                if ((shotFlags[cursor + 1] & 16) != 0) {
                    startPhase= 0.7853982F;
                    endPhase= 0.7853982F + 1.5707964F;
                }

                if ((shotFlags[cursor + 1] & 64) != 0) {
                    progress= .5f + .5f * (float) Math.sin(startPhase + fractional * (endPhase - startPhase));
                } else
                    progress= fractional;
            } else {
                progress= fractional;
                distanceProgress= fractional;
            }

            // Angles, look-at point and distance each use their own factor, so each can follow its
            // own curve.
            currentRotation.x= shotRotations[cursor].x 
                           + fractional * (shotRotations[cursor + 1].x - shotRotations[cursor].x);
            currentRotation.z= shotRotations[cursor].z 
                           + fractional * (shotRotations[cursor + 1].z - shotRotations[cursor].z);
            currentPosition.x= shotPositions[cursor].x 
                               + progress * (shotPositions[cursor + 1].x - shotPositions[cursor].x);
            currentPosition.y= shotPositions[cursor].y 
                               + progress * (shotPositions[cursor + 1].y - shotPositions[cursor].y);
            currentPosition.z= shotPositions[cursor].z 
                               + progress * (shotPositions[cursor + 1].z - shotPositions[cursor].z);
            cameraDistance= shotDistances[cursor] + distanceProgress
                            * (shotDistances[cursor + 1] - shotDistances[cursor]);
        } else {
            // No blend is running or the next shot lacks flag 1, so the current shot is shown
            // unchanged and any next shot acts as a cut when its time ends. Tracking types refresh
            // the current slot from the scene every frame.
            switch (shotData[cursor][0]) {
                // Follows the cue ball with z minus 20 and tilt from nThetaX; the heading stays
                // where swipes left it.
                case 0: {
                    shotPositions[cursor].set(CueController.balls
                            [0].position);
                    shotPositions[cursor].z += -20;
                    shotRotations[cursor].x = GameScreen.nThetaX
                                             * .087890625f;
                    break;
                }

                // Same as type 0 but with z minus 10.
                case 1: {
                    shotPositions[cursor].set(CueController.balls
                            [0].position);
                    shotRotations[cursor].x= GameScreen.nThetaX * .087890625f;
                    shotPositions[cursor].z += -10;

                    break;
                }

                // Follows the current ball at trackingDistance, with tilt from nThetaX and heading
                // 180 - aimAngle in degrees.
                case 8: {
                    shotPositions[cursor].set(CueController.balls
                            [GameScreen.currentBall].position);
                    shotDistances[cursor]= trackingDistance;
                    shotRotations[cursor].x= GameScreen.nThetaX
                                             * .087890625f;
                    shotRotations[cursor].z
                        = 180
                          - GameScreen.aimAngle * .087890625f;
                    break;
                }

                // Moves the look-at x and y to lookX and lookY at trackingDistance; z and the
                // angles stay.
                case 13: {
                    shotPositions[cursor].x= lookX;
                    shotPositions[cursor].y= lookY;
                    shotDistances[cursor]= trackingDistance;

                    break;
                }

                // Rebuilds the aimed-ball view every frame through configureShot type 14.
                case 14: {
                     configureShot(14, shotPositions
                                       [cursor], shotRotations[cursor], 0);

                     cameraDistance= shotPositions[cursor].magnitude;
                     break;
                }

                // Follows the cue ball at z minus 10, keeping the shot's angles and distance.
                case 15: {
                    shotPositions[cursor].set(CueController.balls
                            [0].position);
                    shotPositions[cursor].z += -10;
                    break;
                }

                default:
                    break;
            }

            currentRotation.x= shotRotations[cursor].x;
            currentRotation.z= shotRotations[cursor].z;
            currentPosition.x= shotPositions[cursor].x;
            currentPosition.y= shotPositions[cursor].y;
            currentPosition.z= shotPositions[cursor].z;
            cameraDistance= shotDistances[cursor];
        }

        // A zero tilt is reported on standard output; the pose is still applied.
        if (currentRotation.x == 0) {
            System.out.println("CAMERA SYSTEM OUT OF DATE");
        }

        setCameraPose(currentPosition, currentRotation, cameraDistance);
    }

    /**
     * Switches mode and, for modes 0 to 3, rebuilds that mode's queue; coming from mode 3 or 4, it
     * only resets cursor to 0, resuming whatever queue starts at slot 0.
     */
    public final static void setMode(int newMode) {
        Vec2 position= new Vec2(),
             rotation= new Vec2();

        previousMode= mode;
        mode= newMode;

        if (previousMode == 4
                || previousMode== 3) {
            cursor= 0;

            return;
        }

        switch (mode) {
            // Aim view: starts from the live pose and blends over 500 ms with flags 195 to the aim
            // type, 3 or GameFlags.aimView when ballInHandMode is 2; reaching it fires event 2.
            case 0: {
                cursor= 0;
                shotCounts[mode] = 0;
                resetSwipe();

                int aimType = 3;

                if (GameScreen.ballInHandMode == 2)
                    aimType = GameFlags.aimView;

                configureShot(aimType, position, rotation, 0);
                addShot(nextShotIndex(), aimType, currentPosition, currentRotation, cameraDistance, 0,
                        0, 0, 0, 2);
                addShot(nextShotIndex(), aimType, position, rotation, position.magnitude,
                        500, 195, 2, 0, 2);
                return;
            }

            // Replay planning always builds from slot 0.
            case 1: {
                cursor= 0;
                planShots();

                return;
            }

            // Entering mode 2 from mode 2 leaves the running opening alone.
            case 2: {
                if (mode== previousMode) return;
                cursor= 0;
                buildOpening();

                return;
            }

            // Freezes the camera with one live-pose shot at slot 30, away from the slots that
            // modes 0 to 2 build from 0.
            case 3: {
                shotCounts[mode]= 0;
                cursor= 30;
                addShot(nextShotIndex(), 7, currentPosition, currentRotation, cameraDistance, 0, 0, 0, 0, 2);

                break;
            }

            // Nothing is queued here; update appends the orbit shots.
            case 4: {
                return;
            }

            default:
                break;
        }
    }

    /**
     * Replaces the queue with a blend from the live pose to the view of shotType over duration ms.
     * The start shot is labelled shotType too, so currentShotType reports the new view at once.
     * Flags 3 set blend and eased timing, but without 64 or 128 both curves stay linear.
     */
    public final static void startShot(int shotType, int duration) {
        configureShot(shotType, tempPosition,
                  tempRotation, 0);

        if (shotType == 5)
            savedY= tempPosition.y;

        addShot(cursor, shotType, currentPosition, currentRotation, cameraDistance, 0, 0, 0, 0, 2);
        addShot(nextShotIndex(), shotType, tempPosition,
                    tempRotation, tempPosition.magnitude, duration, 3, 0, 0,
                    2);
    }

    /**
     * Writes a shot type's preset into position (look-at point, with magnitude as distance) and
     * rotation (tilt x, heading z, in degrees). Aim-based types take tilt from nThetaX and heading
     * from aimAngle, both scaled by 360 / 4096. Types without a case leave both untouched.
     */
    private static void configureShot(int shotType, Vec2 position, Vec2 rotation, int pocket) {
        switch (shotType) {
            case 0: {
                rotation.x= GameScreen.nThetaX * .087890625f;
                rotation.z= 180 - GameScreen.aimAngle
                             * .087890625f;
                position.magnitude= 100;
                position.x= CueController.balls[0].position.x;
                position.y= CueController.balls[0].position.y;
                position.z= CueController.balls[0].position.z + -20;

                return;
            }

            case 1: {
                rotation.x= GameScreen.nThetaX * .087890625f;
                rotation.z= 180 - GameScreen.aimAngle
                              * .087890625f;
                position.magnitude= 50;
                position.x= CueController.balls[0].position.x;
                position.y= CueController.balls[0].position.y;
                position.z= CueController.balls[0].position.z + -10;
                return;
            }

            // Types 2 and 3 are one overview at distance 450, facing headings 0 and 180.
            case 2: {
                rotation.x= 206.54297F;
                rotation.z= 0;
                position.magnitude= 450;
                position.x= 0;
                position.y= 0;
                position.z= 40;

                return;
            }

            case 3: {
                rotation.x= 206.54297F;
                rotation.z= 180;
                position.magnitude= 450;
                position.x= 0;
                position.y= 0;
                position.z= 40;

                return;
            }

            // Types 4 and 5 use tilt 180 over the origin; type 5 is closer and shifted to a
            // clamped y.
            case 4: {
                rotation.x= 180;
                rotation.z= 0;
                position.magnitude= 375;
                position.x= 0;
                position.y= 0;
                position.z= 0;

                return;
            }

            case 5: {
                rotation.x= 180;
                rotation.z= 0;
                position.magnitude= 262.5f;
                position.x= 0;
                position.y= CueController.getClampedY();
                position.z= 0;

                return;
            }

            // Pocket view: pocket indexes headingDegrees and pocketTargets, so it must be 0 to 5.
            case 6: {
                rotation.x= 230.625F;
                rotation.z= headingDegrees[pocket];
                position.magnitude= 130;
                position.x= GameScreen.pocketTargets[pocket].x;
                position.y= GameScreen.pocketTargets[pocket].y;
                position.z= -30;

                return;
            }

            // magnitude is assigned after set, so the distance is 50 whatever set copies.
            case 8: {
                rotation.x= GameScreen.nThetaX * .087890625f;
                rotation.z= 180
                             - GameScreen.aimAngle * .087890625f;
                position.set(CueController.balls
                        [GameScreen.currentBall].position);
                position.magnitude= 50;

                return;
            }

            // Looks at the cue position with heading -aimAngle in degrees, half a turn from the
            // aim types' 180 - aimAngle.
            case 9: {
                rotation.x= 210.9375F;
                rotation.z= -(float) GameScreen.aimAngle * .087890625f;
                position.magnitude= 338.75f;
                position.x= CueController.s_cuePos.x;
                position.y= CueController.s_cuePos.y;
                position.z= CueController.s_cuePos.z;

                break;
            }

            case 13: {
                rotation.x= 180;
                rotation.z= 0;
                position.x= lookX;
                position.y= lookY;
                position.z= 0;
                position.magnitude= 262.5f;

                return;
            }

            // Heads along the aimed ball's velocity, 180 - atan2(vx, vy) in degrees, at distance
            // 100; with no aimed ball (-1), the preview cue ball is used instead.
            case 14: {
                rotation.x= GameScreen.nThetaX * .087890625f;
                position.magnitude= 100;

                if (GameScreen.aimedBall != -1) {
                    rotation.z= 180
                                  - (float) MathTables.atan2(CueController.balls[GameScreen.aimedBall].contacts.velocity.x,
                                          CueController.balls[GameScreen.aimedBall].contacts.velocity.y) * 57.29578F;
                    position.x= CueController.balls[GameScreen.aimedBall].position.x;
                    position.y= CueController.balls[GameScreen.aimedBall].position.y;
                    position.z= CueController.balls[GameScreen.aimedBall].position.z + -20;
                    return;
                }

                rotation.z= 180
                              - (float) MathTables.atan2(GameScreen.previewCueBall.contacts.velocity.x,
                                      GameScreen.previewCueBall.contacts.velocity.y) * 57.29578F;
                position.x= GameScreen.previewCueBall.position.x;
                position.y= GameScreen.previewCueBall.position.y;
                position.z= GameScreen.previewCueBall.position.z + -20;

                return;
            }

            // Side view of the cue ball: heading 90 with the pocket-view tilt.
            case 15: {
                rotation.x= 230.625F;
                rotation.z= 90;
                position.magnitude= 100;
                position.x= CueController.balls[0].position.x;
                position.y= CueController.balls[0].position.y;
                position.z= CueController.balls[0].position.z + -20;

                return;
            }

            default:
                break;
        }
    }

    /**
     * Type of the shot at cursor; during a startShot blend this is already the new type.
     */
    public final static int currentShotType() {
        return shotData[cursor][0];
    }

    /**
     * Slot just past the live queue, where appended shots go.
     */
    private static int nextShotIndex() {
        return cursor + shotCounts[mode];
    }

    /**
     * Builds the opening: a cut to a wide view at distance 1355, a 1000 ms move in to 846.875 at
     * tilt 250, then a 5000 ms half turn split in two. Returns the index of the turn's first half.
     */
    private static int buildOpening() {
        tempPosition.set(0, 0, -20);
        tempRotation.x= 260;
        tempRotation.z= 180;

        addShot(0, 7, tempPosition,
               tempRotation, 1355, 0, 0, 0, 0, 2);

        int firstShot= addShot(nextShotIndex(), 7,
               tempPosition, tempRotation, 846.875f, 1000,
                147, 1, 0, 2);
        // Tilt 260 - 10 = 250 on the target only; the start shot keeps 260.
        rotateShot(firstShot, -10, 0);

        // The turn copies the target, adds 180 to heading 180 and sets distance 677.5. Splitting
        // at 0.5 unwraps 360 to 0 and inserts a 2500 ms midpoint at heading 90, whose distance
        // becomes 338.75, leaving 2500 ms for the final shot.
        int turnShot= insertCopy(nextShotIndex(), firstShot);
        rotateShot(turnShot, 0, 180);
        setShotDistance(turnShot, 677.5f);
        setTime(turnShot, 5000, 147);
        interpolateShot(turnShot, .5f);
        setShotDistance(turnShot, 338.75f);

        // 513 is 512 plus 1: reaching the final shot clears the active event's pending flag and
        // queues another turn.
        addShotEvents(nextShotIndex() - 1, 513, 0);

        return turnShot;
    }

    /**
     * Plans a replay of the coming stroke: an intro from the cue, then shots tied to BallPool's
     * predicted events, shifted by timeOffset onto the queue clock.
     */
    private static void planShots() {
        shotCounts[mode] = 0;
        GameScreen.resetTimer(9);

        if (CueController.s_playerVisible)
            chooseIntroShots();
        else
            buildDefaultEstablish();

        // Example: an intro of 3000 ms, stroke progress 1500 and a visible player (+750) give
        // timeOffset 750.
        timeOffset = totalTimeFrom(-1)
                     - (CueController.getShotProgress() + (CueController.s_playerVisible ? 750 : 0));

        // Without a lag event, the number of pots picks the plan: none tracks the first predicted
        // pot, one chooses a style, more chain pocket views. Any throwable is printed, leaving the
        // intro as the whole plan.
        if (!GameScreen.steppingShots) {
            if (BallPool.getLagEvent() == null) {
                try {
                    int countAll = BallPool.countLegalPots() + BallPool.countIllegalPots();

                    if (countAll == 0) {
                        tryTrackFirst();
                        return;
                    }

                    if (countAll == 1) {
                        tryChooseShot();
                        return;
                    }

                    tryFallbackShots();
                    return;
                }

                catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }
            }

            // With a lag event, singleCue stays true only if the first 512 event has alternate
            // target 3 and any second one has alternate target 0, lag distance over 39024 and no
            // third.
            boolean singleCue = true;
            int cushionEvent = BallPool.findNextEvent(0, 0, 512);
            PoolEvent firstCushion = null,
                      secondCushion = null;

            if (cushionEvent != -1) {
                firstCushion = BallPool.getEvent(cushionEvent);

                if (BallPool.getEventTargetAlt(cushionEvent)== 3) {
                    int secondCushionEvent = BallPool.findNextEvent(cushionEvent + 1, 0, 512);

                    if (secondCushionEvent != -1) {
                        if (BallPool.getEventTargetAlt(secondCushionEvent)== 0 && BallPool.getLagDistance(BallPool.getCurrentPlayer()) > 39024f) {
                            secondCushion= BallPool.getEvent(secondCushionEvent);

                            if (BallPool.findNextEvent(secondCushionEvent + 1, 0, 512) != -1)
                                singleCue= false;
                        } else
                            singleCue= false;
                    }
                } else
                    singleCue= false;
            } else
                singleCue= false;

            // For a long enough lag the eye stays at one point and turns: toward the first event's
            // point, cut after its event time × 100, then a blend (flag 1) toward the focus point
            // until closeupTime.
            if (singleCue && BallPool.getLagDistance(BallPool.getCurrentPlayer()) > 21680f) {
                new Random();
                int closeupTime = (int) (CueController.s_replayTime * 100);
                Vec2 focusPoint = new Vec2();
                focusPoint.set(GameScreen.firstLagPosition);

                if (secondCushion != null) {
                    closeupTime= (int) (secondCushion.getParam(2) / 256f * 100);
                    focusPoint.set(secondCushion.getData());
                }

                configureShot(6, tempPosition, tempRotation, 1);
                Vec2 eyePoint = new Vec2();
                // eyePoint is the world position computed from pocket 1's view, used as the fixed
                // eye for both aims below.
                computeWorldPos(tempRotation, tempPosition, tempPosition.magnitude, eyePoint);
                tempPosition.set(firstCushion.getData());
                projectCameraVector(eyePoint, tempPosition, tempRotation);
                addShot(nextShotIndex(), 7, tempPosition, tempRotation, tempPosition.magnitude,
                        (int) (BallPool.getEventTime(cushionEvent) * 100), 0, 0, 0, 0);

                tempPosition.set(focusPoint);
                projectCameraVector(eyePoint, tempPosition, tempRotation);
                addShot(nextShotIndex(), 7, tempPosition, tempRotation, tempPosition.magnitude,
                        (int) (closeupTime - BallPool.getEventTime(cushionEvent) * 100), 1, 0, 0, 0);

                // Longer lags add a cue-ball side view and then a 4000 ms shot with the type 3
                // overview pose, both hiding the player when reached.
                if (BallPool.getLagDistance(BallPool.getCurrentPlayer()) > 37940f) {
                    configureShot(15, tempPosition, tempRotation, 0);
                    addShot(nextShotIndex(), 15, tempPosition, tempRotation, tempPosition.magnitude, 0, 0, 128, 0, 0);
                    configureShot(3, tempPosition, tempRotation, 0);
                    addShot(nextShotIndex(), 15, tempPosition, tempRotation, tempPosition.magnitude, 4000, 0, 128, 0, 0);
                }
            }
        }
    }

    /**
     * Appends a cut to the type 3 overview whose arrival fires 384, that is 256 then 128: it
     * clears the turn event's 256 flag and hides the player.
     */
    public final static void setDefaultShot() {
        configureShot(3, tempPosition, tempRotation, 0);
        addShot(nextShotIndex(), 7, tempPosition, tempRotation, tempPosition.magnitude, 0, 0, 384, 0, 2);
    }

    /**
     * Finds the first predicted pot whose ball (param0) has a plant event and frames that pot's
     * pocket from the pot's time to the plant's, holding 2000 ms. Returns false, adding nothing,
     * if none qualifies.
     */
    private static final boolean tryTrackFirst() {
        int eventIndex = BallPool.findPredictedPot(0),
            plantIndex = -1;
        PoolEvent event = null;

        // Each test fetches the event into event and looks for a plant of its ball; the search
        // resumes from eventIndex + 1 and stops at -1.
        while (eventIndex
                > -1 &&
                (plantIndex = BallPool.findPlantEvent((event
                                                    = BallPool.getEvent(eventIndex)).getParam0())) == -1) {
            if ((eventIndex = BallPool.findPredictedPot(eventIndex + 1)) == -1) {
                break;
            }
        }

        if (eventIndex != -1 && plantIndex != -1) {
            PoolEvent plantEvent = BallPool.getEvent(plantIndex);
            addOrbitShots(nextShotIndex(), event.getPercent() - timeOffset, plantEvent.getPercent(),
                    2000, event.getParam1(), 0);

            return true;
        }

        return false;
    }

    /**
     * Picks a style for a single pot. A queue whose slot 0 is already type 6 counts as done. A pot
     * of ball 0 gets the static plan; otherwise, given a contact event, one random draw orders the
     * attempts: below 0.33 the first is tried, below 0.66 the second, and the rest are fallbacks.
     * Without a contact event nothing is added.
     */
    private static final boolean tryChooseShot() {
        int potEvent = BallPool.findPot(0);
        boolean planned = false;

        if (potEvent == -1) return false;

        PoolEvent event = BallPool.getEvent(potEvent);

        if (shotData[0][0] == 6)
            return true;

        Random rand = new Random();
        rand.nextFloat();

        int targetBall = event.getParam0();
        rand.nextFloat();
        int contactEvent = BallPool.findNextEvent(0, 0, 256);

        if (targetBall == 0) {
            planned = tryStaticShot(potEvent);
        } else if (contactEvent != -1) {
            float chance = rand.nextFloat();

            // Events with a low flag, outside fouls and break shots, lead with the chain view;
            // others lead with the follow view.
            if (event.hasAnyLowFlag() && !BallPool.isFoul()
                    && !BallPool.isBreakShotAlt()) {
                if (chance < .33f)
                    planned = tryChainShot(event);

                if (chance < .66f && !planned)
                    planned = tryOrbitShot();

                if (!planned)
                    planned = tryFollowTarget(event);
            } else {
                if (chance < .33f)
                    planned = tryFollowTarget(event);

                if (chance < .66f && !planned)
                    planned = tryCutShot();

                if (!planned)
                    planned = tryPocketShot(event);

                if (!planned)
                    planned = tryFollowTarget(event);
            }
        }

        return planned;
    }

    /**
     * Gathers pot events in order, scanning on from each found index + 1, then lays out pocket
     * views; a second attempt runs when the first draw (0.66 or more) skipped it or it failed.
     */
    private static final boolean tryFallbackShots() {
        boolean success = false;
        Random rand = new Random();
        rand.nextFloat();

        int count = BallPool.countPots();
        PoolEvent[] pots = new PoolEvent[count];
        int index = 0;
        int found = 0;

        // The scan ends when findPot returns -1, so fewer than count entries may be filled,
        // leaving the rest null.
        while (index > -1 && found < count) {
            if ((index = BallPool.findPot(index)) != -1) {
                pots[found] = BallPool.getEvent(index);
                found++;
                index++;
            }
        }

        if (rand.nextFloat() < .66f) {
            success= addShotSequence(pots, count);
        }

        if (!success) {
            success= addShotSequence(pots, count);
        }

        return success;
    }

    /**
     * Cuts to the close cue-ball view and appends a pocket pair lasting potTime with a 2000 ms
     * hold. Then it inserts a second pair before that pair's second shot, starting at half
     * potTime, or at the time of an earlier event when one exists.
     */
    private static final boolean tryStaticShot(int potEvent) {
        configureShot(1, tempPosition, tempRotation, 0);
        addShot(nextShotIndex(), 1, tempPosition, tempRotation, tempPosition.magnitude, 0, 0, 0, 0, 0);
        // Event time × 100 puts it on the shot clock; >> 1 below halves it, so 3000 gives 1500.
        int potTime= (int) (BallPool.getEventTime(potEvent)* 100);

        int nextEvent = BallPool.findNextEvent(0, 0, 0),
            shotIndex= addOrbitShots(nextShotIndex(), potTime,
                    potTime, 2000,
                   BallPool.getEventTarget(potEvent), 0);

        if (nextEvent== -1)
            addOrbitShots(shotIndex - 1, potTime >> 1, potTime,
                    2000, BallPool.getEventTarget(potEvent), 0);
        else
            addOrbitShots(shotIndex - 1, (int) (BallPool.getEventTime(BallPool.findLastEvent(-5, 0, 0)) * 100),
                    potTime, 2000, BallPool.getEventTarget(potEvent), 0);

        return true;
    }

    /**
     * Frames the pot's pocket from the first event found with 256, or from 1000 before the pot
     * when there is none, until the pot, then holds 2000 ms; both times are shifted by timeOffset.
     */
    private static final boolean tryFollowTarget(PoolEvent event) {
        int contactTime,
            contactEvent;

        if ((contactEvent = BallPool.findNextEvent(0, 0, 256)) == -1)
            contactTime= event.getPercent()
                       - 1000;
        else
            contactTime= BallPool.getEvent(contactEvent).getPercent();

        int endTime = event.getPercent() - timeOffset,
            startTime = contactTime - timeOffset;

        addOrbitShots(nextShotIndex(), startTime,
               endTime, 2000, event.getParam1(),
               0);

        return true;
    }

    private static final boolean tryCutShot() {
        if (CueController.s_playerVisible
                && shotData[lastShot][0] != 3
                && shotData[lastShot][0] != 2)
            return false;

        return false;
    }

    /**
     * Tries a view from pocket param1 toward the target ball. It is used only when the cue
     * position, player and ball are all on screen from there, a coin flip passes and the player is
     * visible; it then rebuilds the queue from slot 0.
     */
    private static final boolean tryPocketShot(PoolEvent event) {
        Random rand = new Random();
        float chance = rand.nextFloat();
        boolean farShot = event.getPercent() > 1000;
        int pocket = event.getParam1();
        Vec2 eyePoint = new Vec2();

        configureShot(6, tempPosition, tempRotation, pocket);
        computeWorldPos(tempRotation, tempPosition, tempPosition.magnitude, eyePoint);
        tempPosition.set(CueController.balls[event.getParam0()].position);
        projectCameraVector(eyePoint, tempPosition, tempRotation);

        if (canSeeFrom(tempRotation, tempPosition, tempPosition.magnitude, CueController.s_cuePos, -6.640625F)
                && canSeeFrom(tempRotation, tempPosition, tempPosition.magnitude, CueController.s_playerPos, 0)
                && canSeeFrom(tempRotation, tempPosition, tempPosition.magnitude,
                               CueController.balls[event.getParam0()].position, 0)
                && chance < .5f && CueController.s_playerVisible) {
            // The approach lasts stroke progress + 750 and fires 1024 on arrival.
            addShot(0, 10, tempPosition, tempRotation, tempPosition.magnitude, 0, 0, 0, 0, 2);

            int approachShot = addShot(nextShotIndex(), 10, tempPosition, tempRotation,
                    tempPosition.magnitude, CueController.getShotProgress() + 750, 0, 0, 0, 2);
            addShotEvents(approachShot, 1024, 0);

            // Splitting at 750 / (progress + 750) puts event 4 at 750 ms: progress 1500 gives 1/3
            // of 2250, so 750 then 1500.
            int splitShot = interpolateShot(approachShot, 750f / (CueController.getShotProgress() + 750));
            addShotEvents(splitShot, 4, 0);

            // Pots timed over 1000 re-aim at the pot event's point from the same eye; otherwise
            // the temp pose left by the split is used.
            if (farShot) {
                tempPosition.set(event.getData());
                projectCameraVector(eyePoint, tempPosition, tempRotation);
            }

            // Blends (flags 3) to the pocket view over the pot's time, then holds 1000 ms.
            addShot(nextShotIndex(), 6, tempPosition, tempRotation, tempPosition.magnitude,
                    event.getPercent(), 3, 0, 0, 2);
            addShot(nextShotIndex(), 6, tempPosition, tempRotation, tempPosition.magnitude,
                    1000, 0, 0, 0, 2);

            return true;
        }

        return false;
    }

    /**
     * Traces contacts backward from the pot. A pocket pair starts midway between the last contact
     * and the pot, blends in with flag 1 and starts slow motion 0 (event 32). Each contact then
     * splits the shot before and aims it at the contact point at distance 100. Slow motion 2
     * (event 16) goes one past lastShot.
     */
    private static final boolean tryChainShot(PoolEvent event) {
        int targetBall = event.getParam0();
        int chainBall = targetBall;
        int chainEvent = BallPool.findLastEvent(-5, targetBall, 0);
        int startTime = event.getPercent() - timeOffset;
        PoolEvent firstLink = BallPool.getEvent(chainEvent);
        int linkTime = firstLink.getPercent() - timeOffset;
        // midTime is halfway from the contact to the pot: pot 3000 and contact 2000 give 2500,
        // minus timeOffset.
        int midTime = event.getPercent() - ((event.getPercent() - firstLink.getPercent()) >> 1) - timeOffset;

        int shotIndex = addOrbitShots(nextShotIndex(), midTime, startTime, 1000, event.getParam1(), 1);
        addShotEvents(shotIndex - 1, 32, 0);
        shotIndex--;

        while (chainEvent > -1) {
            // With flag 0x100, the trace switches to the contact's other ball; both branches split
            // at linkTime / midTime and aim the split at the contact point.
            if ((BallPool.getEvent(chainEvent).flags & 0x100) != 0) {
                shotIndex = interpolateShot(shotIndex, (float) linkTime / midTime);
                shotPositions[shotIndex].set(BallPool.getEventData(chainEvent));
                shotDistances[shotIndex] = 100;
                midTime = linkTime;
                chainBall = BallPool.getOtherBall(chainEvent, chainBall);
            } else {
                shotIndex = interpolateShot(shotIndex, (float) linkTime / midTime);
                shotPositions[shotIndex].set(BallPool.getEventData(chainEvent));
                shotDistances[shotIndex] = 100;
                midTime = linkTime;
            }

            // Steps to the previous event of the traced ball; its time × 100 becomes the next
            // split point.
            if ((chainEvent = BallPool.findLastEvent(chainEvent - 1, chainBall, 0)) != -1)
                linkTime = (int) (BallPool.getEventTime(chainEvent) * 100);
        }

        addShotEvents(lastShot + 1, 16, 0);

        return true;
    }

    private static final boolean tryOrbitShot() {
        return false;
    }

    /**
     * Chains pocket views after lastShot for the pots in order, starting with the first pot's
     * pocket from the first contact.
     */
    private static final boolean addShotSequence(PoolEvent[] pots, int count) {
        // firstPotTime counts from the first contact: with timeOffset 0, a pot at 2500 after
        // contact at 1000 gives 1500.
        int shotIndex = lastShot,
            shotTime= (int) (BallPool.getFirstContactTime()
                    * 100) - timeOffset,
            firstPotTime = pots[0].getPercent() - shotTime,
            orbitShot = addOrbitShots(shotIndex + 1, shotTime,
                                   firstPotTime, 1000, pots[0].getParam1(), 0);
        int pocket = pots[0].getParam1(),
            previousPotTime = firstPotTime;

        for (int i = 1; i < count; i++) {
            int potTime = pots[i].getPercent()
                           - timeOffset;

            // A pot into a new pocket inserts a pair that cuts in at once (start 0); the same
            // pocket instead extends the current view by the time between pots, and setTime also
            // clears its flags and elapsed time.
            if (pocket != pots[i].getParam1()) {
                orbitShot= addOrbitShots(orbitShot + 1, 0,
                        potTime, 1000, pots[i]
                                                        .getParam1(), 0);
            } else
                setTime(orbitShot, shotData[orbitShot][2]
                        + (potTime - previousPotTime), 0);

            // The new pair's first shot gets event 64, restoring snapshots when reached.
            if (pocket != pots[i].getParam1()) {
                pocket = pots[i].getParam1();
                addShotEvents(orbitShot - 1, 64, 0);
            }

            previousPotTime = potTime;
        }

        return true;
    }

    /**
     * Picks the stroke intro: a break shot tries the reverse mirror first; one draw then tries the
     * circle below 0.3 and the high view below 0.6, then break and default, and the circle last.
     * Returns replay time × 100, which planShots does not use.
     */
    private static final int chooseIntroShots() {
        Random rand = new Random();

        float chance= rand.nextFloat();

        int replayTime = (int) (CueController.s_replayTime * 100);

        boolean planned = false;

        if (BallPool.isBreakShot())
            planned= tryReverseMirrorShot();

        if (chance < .3f && !planned)
            planned= tryCircleShot();

        if (chance < .6f && !planned)
            planned= tryHighShot();

        if (!planned) {
            if (BallPool.isBreakShot())
                planned= tryReverseMirrorShot();

            if (!planned) {
                planned= tryDefault();
            }
        }

        if (!planned)
            tryCircleShot();

        return replayTime;
    }

    private static final boolean tryReverseMirrorShot() {
        Random rand = new Random();

        rand.nextFloat();

        // startTime is when the intro reaches the cue: stroke progress + 750.
        int startTime = CueController.getShotProgress() + 750;

        rand.nextFloat();

        float contactTime = BallPool.getFirstContactTime();
        // A contact time of -1 means none, leaving endTime at startTime.
        int endTime = contactTime != -1 ?
                         (int) (contactTime * 100) + startTime :
                         startTime;
        int totalTime = CueController.getShotProgress();
        tempPosition.set(CueController.balls[0].position);
        tempPosition.x= 0;
        tempRotation.x= 246.09375F;
        tempRotation.z = 0;
        // All shots share one pose on the cue ball's y and z with x 0, tilt 246.09375 (2800 × 360
        // / 4096) and distance 338.75; flags 0 make them cuts, so only their events matter.
        lastShot= addShot(0, 10, tempPosition,
                   tempRotation, 338.75f, 0, 0, 0, 0, 2);
        lastShot= insertCopy(nextShotIndex(), lastShot);

        setTime(lastShot, endTime, 0);
        // Example: progress 1500 and contact 10 give endTime 3250; the splits leave 750, 1500 (0.6
        // of 2500) and 1000, so event 4 fires at 750 ms and 1024 at 2250, progress + 750.
        interpolateShot(lastShot, 750f / endTime);
        addShotEvents(lastShot, 4, 0);

        lastShot+= 1;

        interpolateShot(lastShot, totalTime / (endTime
                         - 750f));
        addShotEvents(lastShot, 1024, 0);

        lastShot+= 1;
        // The final remainder is relabelled type 7.
        setType(lastShot, 7);

        return true;
    }

    /**
     * Opens on the cue ball from a random height, with tilt 2350 to 2700 units, distance 338.75 to
     * 508.125 and heading aimAngle without the 180 offset. Over the intro time it then either
     * sweeps around the ball or moves to the overview on the player's side. Event 4 fires at 750
     * ms and 1024 on arrival.
     */
    private static final boolean tryCircleShot() {
        Random rand = new Random();

        float turnSign = rand.nextFloat() < .5f ? 1 : -1,
              headingOffset = 0;

        int introTime = CueController.getShotProgress() + 750;
        float height = rand.nextFloat();

        tempPosition.set(CueController.balls[0].position);
        tempRotation.x= (2350 + 350 * height) * .087890625f;
        tempRotation.z= GameScreen.aimAngle * .087890625f;

        lastShot= addShot(0, 10, tempPosition,
                   tempRotation, 338.75f + 169.375f * height, 0, 0, 0, 0, 2);

        float sideRoll = rand.nextFloat();

        // Below 0.3 the start turns +90 and sweeps with sign -1, below 0.6 it turns -90 with sign
        // +1; otherwise the first random sign stays.
        if (sideRoll < .3f) {
            headingOffset= 90;
            turnSign= -1;
        } else if (sideRoll < 0.6) {
            headingOffset= -90;
            turnSign= 1;
        }

        rotateShot(lastShot, 0, headingOffset);

        float sweep = rand.nextFloat();

        // A sweep over 0.5 clones the start, adding up to 350 units of tilt and up to 90 degrees
        // of turn: sweep 0.8 adds 24.609375 degrees tilt and 72 of turn.
        if (sweep > .5f) {
            cloneShotWithOffset(lastShot, 350 * sweep * .087890625f,
                                90 * sweep * turnSign, introTime, 1, 0);
            lastShot++;
        } else {
            int cameraIndex = 2;

            // Type 3 when the player's y is positive, type 2 otherwise.
            if (CueController.s_playerPos.y > 0)
                cameraIndex = 3;

            configureShot(cameraIndex, tempPosition, tempRotation, 0);

            lastShot= addShot(nextShotIndex(), 10, tempPosition,
                       tempRotation, tempPosition.magnitude,
                              introTime, 1, 0, 0, 0);
        }

        addShotEvents(lastShot, 1024, 0);
        // 1024 is added before the split, so it stays on the arrival shot, which moves to lastShot
        // + 1; the split gets event 4.
        interpolateShot(lastShot, 750f / introTime);
        addShotEvents(lastShot, 4, 0);

        lastShot+= 1;

        return true;
    }

    private static final boolean tryHighShot() {
        return false;
    }

    private static final boolean tryDefault() {
        return false;
    }

    /**
     * Holds the live pose: a start shot, then a copy lasting the stroke progress that fires 1024
     * on arrival and is recorded as lastShot.
     */
    private static final int buildDefaultEstablish() {
        addShot(nextShotIndex(), 7, currentPosition, currentRotation, cameraDistance, 0, 0, 0, 0, 2);
        int establishShot= addShot(nextShotIndex(), 7, currentPosition, currentRotation, cameraDistance,
                CueController.getShotProgress(), 0, 0, 0, 2);

        addShotEvents(establishShot, 1024, 0);
        lastShot = establishShot;

        return establishShot;
    }
}
