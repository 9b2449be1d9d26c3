package unnamed;

import java.util.Random;

/*
 * Scripted camera: a queue of shots (pose, distance, timing and event bits)
 * that the camera blends through, one queue per camera mode.
 */
public final class CameraDirector extends CameraHelper {

    private final static int MAX_SHOTS = 35;

    private static boolean swinging = false;

    /* 0 is current, 1 is new segment to fade to*/
    public static int cursor;
    public static int[] shotCounts = new int[5];
    public static int mode = 0;
    public static int previousMode = 0;

    // per shot: [0] type, [1] elapsed time, [2] duration, [3] event bits, [4] event argument
    public static int[][] shotData = new int[MAX_SHOTS][7];
    public static Vec2[] shotPositions = new Vec2[MAX_SHOTS];
    public static Vec2[] shotRotations = new Vec2[MAX_SHOTS];
    public static float[] shotFov = new float[MAX_SHOTS];
    public static byte[] shotFlags = new byte[MAX_SHOTS];

    public static final int[] ORBIT_SEQUENCE = new int[] { 2, 4, 6, 3, 0, 6 };
    private static float[] headingDegrees = new float[6];

    public static int orbitStep = 0, orbitTimer = 0;
    public static float lookX = 0, lookY = 0;

    private static int swipeTimer;
    private static float swipeOffset = 0;
    private static long swipeDuration;

    public static float savedY;

    private static int lastShot = 0;
    private static int timeOffset = 0;

    public static float trackingFov = 50;

    public static Vec2 lookPose = new Vec2();
    private static Vec2 eyePose = new Vec2();
    public static Vec2 tempCameraInfo = new Vec2();
    private static Vec2 tempCameraLocation = new Vec2();

    private static float cameraDistance;
    private static float fractional, fovProgress, progress;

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

            shotFov[i] = 0;

            shotFlags[i] = 0;
        }
    }

    public static void init() {
        for (int i = 0; i < 6; i++)
            headingDegrees[i] = (float) (MathTables.atan2(-GameScreen.railPoints[i].x,
                    GameScreen.railPoints[i].y) * 360.0 / (2 * Math.PI));

        GameScreen.nThetaX = 2624;
        GameScreen.aimAngle = 0;
        cursor = 0;

        for (int i = 0; i < 5; i++)
            shotCounts[i] = 0;

        mode = -1;
        configureShot(3, eyePose, lookPose, 0);
        cameraDistance = eyePose.magnitude;

        cameraDistance = eyePose.magnitude;
    }

    private static void projectCameraVector(Vec2 camPos, Vec2 camInfo,
                                            Vec2 dest) {
        Vec2 vector = Vec2.obtain();
        camInfo.subtract(camPos, vector);
        camInfo.magnitude = (float) Math.sqrt(vector.x * vector.x + vector.y * vector.y + vector.z * vector.z);
        vector.normalize();
        dest.x = (float) ((Math.PI + (Math.PI - MathTables
                .acos(-vector.z))) * 360.0 / (2 * Math.PI));

        if (vector.x == 0 && vector.y == 0)
            dest.z = 0;
        else
            dest.z = (float) (MathTables.atan2(vector.x, -vector.y) * 360.0 / (2 * Math.PI));

        Vec2.release(vector);
    }

    private static int totalTimeFrom(int shotType) {
        int tempTotal = 0;

        for (int i = 0; i < shotCounts[mode]; i++)
            if (shotData[i][0] == shotType || shotType == -1)
                tempTotal += shotData[i][2];

        return tempTotal;
    }

    /* location 0 inserts and shifts the later shots, 2 ends the queue at index, 1 overwrites without counting */
    private static int addShot(int index, int shotType, Vec2 vecForLoc,
                               Vec2 vecForRot, float distance, int duration,
                               int flags, int events, int eventArg,
                               int location) {
        if (index >= MAX_SHOTS) {
            new StringBuffer().append("addCamera() - illegal index: ")
                    .append(index).toString();

            return -1;
        }

        if (location == 0) {
            for (int i = cursor + shotCounts[mode] - 1; i >= index; i--) {
                if (i != MAX_SHOTS - 1 && (i != 30 || cursor != 0)) {
                    copyShot(i, i + 1);

                    if (i == index)
                        shotData[i + 1][2] -= duration;
                }
            }
        }

        shotData[index][1] = 0;
        shotData[index][2] = duration;
        shotData[index][3] = events;
        shotData[index][4] = eventArg;
        shotData[index][0] = shotType;

        shotPositions[index].set(vecForLoc);
        shotRotations[index].set(vecForRot);

        shotFov[index] = distance;
        shotFlags[index] = (byte) flags;

        if (location == 2) shotCounts[mode] = index - cursor;
        if (location != 1) shotCounts[mode]++;

        return index;
    }

    private static final int addOrbitShots(int index, int startTime, int endTime,
                                           int holdTime, int pocket, int flags) {
        configureShot(6, tempCameraLocation, tempCameraInfo, pocket);
        addShot(index, 11, tempCameraLocation, tempCameraInfo,
                tempCameraLocation.magnitude, startTime, flags, 0, 0, 0);

        return addShot(index + 1, 11, tempCameraLocation, tempCameraInfo,
                tempCameraLocation.magnitude, endTime - startTime + holdTime, 0, 0, 0, 0);
    }

    private static int insert(int source, int orig) {
        addShot(source, 7, tempCameraLocation,
               tempCameraInfo, tempCameraLocation.magnitude, 0, 0, 0,
               0, 0);
        copyShot(orig, source);

        return source;
    }

    private static void copyShot(int orig, int source) {
        if (orig < 0 || orig >= MAX_SHOTS || source < 0 || source >= MAX_SHOTS)
            return;

        shotData[source][1]= shotData[orig][1];
        shotData[source][2]= shotData[orig][2];
        shotData[source][3]= shotData[orig][3];
        shotData[source][4]= shotData[orig][4];
        shotData[source][0]= shotData[orig][0];
        shotPositions[source].set(shotPositions[orig]);
        shotRotations[source].set(shotRotations[orig]);
        shotFov[source]= shotFov[orig];
        shotFlags[source]= shotFlags[orig];
    }

    private static void removeShot(int index) {
        if (index < cursor
                || index > cursor + shotCounts[mode] - 1)
            return;

        for (int i= index; i < cursor + shotCounts[mode] - 1; i++)
            copyShot(i + 1, i);

        if (shotData[cursor][3] != 0)
            playExtraSound(shotData[cursor][3], shotData[cursor][4]);

        shotCounts[mode]--;
    }

    public final static void skipShotsOfType(int shotType) {
        while (shotData[cursor + 1][0] == shotType && shotCounts[mode] > 1)
            removeShot(cursor);
    }

    private static final void playExtraSound(int extra1, int extra2) {
        if ((extra1 & 1) != 0) {
            PoolEvent effectRef = BallPool.getCurrentCopy();

            if (effectRef != null)
                effectRef.clearPending(8192);
        }

        if ((extra1 & 2) != 0) {
            PoolEvent effectRef = BallPool.getMenuEvent();

            if (effectRef != null)
                effectRef.clearPending(8192);
        }

        if ((extra1 & 4) != 0) {
            PoolEvent effectRef = BallPool.getMenuEvent();

            if (effectRef != null)
                effectRef.clearPending(512);
        }

        if ((extra1 & 32) != 0) {
            new StringBuffer().append("Cam Event changing speed: ").append(extra1).toString();
            CueController.startFade(0);
        }

        if ((extra1 & 8) != 0) {
            new StringBuffer().append("Cam Event changing speed: ").append(extra1).toString();
            CueController.startFade(1);
        }

        if ((extra1 & 16) != 0) {
            new StringBuffer().append("Cam Event changing speed: ").append(extra1).toString();
            CueController.startFade(2);
        }

        if ((extra1 & 64) != 0) {
            new StringBuffer().append("Setting frame: ").append(extra2).toString();
            GameScreen.restoreSnapshots();
        }

        if ((extra1 & 1024) != 0) {
            PoolEvent effectRef = BallPool.getMenuEvent();

            if (effectRef != null)
                effectRef.clearPending(8192);
        }

        if ((extra1 & 256) != 0) {
            PoolEvent effectRef = BallPool.getMenuEvent();

            if (effectRef != null)
                effectRef.clearPending(256);
        }

        if ((extra1 & 512) != 0) {
            int tempIndex = insert(cursor + 1, cursor);

            setTime(tempIndex, 5000, 147);
            information(tempIndex, 0, 180);
            interpolateShot(tempIndex, .5f);
            setFov(tempIndex, 338.75f);
            shotData[tempIndex][3] = 0;
        }

        if ((extra1 & 128) != 0)
            CueController.s_cueVisible= false;

    }

    public final static void updateCamera() {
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

            GameFlags.lives= 4;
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

            GameFlags.lives= 0;
            startShot(0, 500);
        }
    }

    public final static void resetSwipe() {
        swinging= false;
        swipeTimer = 0;
        swipeDuration = 0;
        swipeOffset= 0;
    }

    public final static void handleSwipe(int swipeAmount) {
        if (shotCounts[mode] > 1
                && currentShotType() != 5)
            return;

        if (shotData[cursor][0] != 0) {
            GameScreen.aimAngle += swipeAmount;

            return;
        }

        if (swipeAmount != 0) {
            if (!swinging) {
                swinging= true;
                swipeTimer= 300;
            }

            swipeTimer+= swipeAmount * swipeAmount;

            if (swipeTimer > 1500)
                swipeTimer= 1500;

            swipeDuration= swipeTimer;
            GameScreen.aimAngle+= swipeAmount;
            swipeOffset-= swipeAmount * .087890625f;
        }

        if (swipeOffset > 22.5F) {
            shotRotations[cursor].z += (swipeOffset - 22.5F);
            swipeOffset= 22.5F;
        } else if (swipeOffset < -22.5F) {
            shotRotations[cursor].z += (swipeOffset + 22.5F);
            swipeOffset= -22.5F;
        } else if (swipeAmount== 0 && swipeTimer > 0) {
            swipeTimer-= GameScreen.elapsedMs;

            if (swipeTimer< 0) swipeTimer= 0;

            float progress= (float) swipeTimer / swipeDuration,
                  swipeDelta = (swipeOffset - swipeOffset * progress);

            swipeOffset-= swipeDelta;
            shotRotations[cursor].z += swipeDelta;
        }

        if (swipeTimer== 0) swinging= false;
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

    private static void information(int index, float farTheta, float menuBall) {
        shotRotations[index].x+= farTheta;
        shotRotations[index].z+= menuBall;
    }

    private static void setFov(int index, float nTheta) {
        shotFov[index]= nTheta;
    }

    private static final void setTime(int index, int duration, int flags) {
        shotData[index][1]= 0;
        shotData[index][2]= duration;
        shotFlags[index]= (byte) flags;
    }

    private static final void setFlags6(int index, int flags, int arg) {
        shotData[index][3] |= flags;
        shotData[index][4] = arg;
    }

    private static final void setType(int index, int extra) {
        shotData[index][0]= extra;
    }

    private static int cloneShotWithOffset(int index, float farTheta, float menuBall, int duration,
                                           int flags, int events) {
        insert(index + 1, index);
        information(index + 1, farTheta, menuBall);
        setTime(index + 1, duration, flags);
        setFlags6(index + 1, events, 0);
        return index + 1;
    }

    /* splits the shot at index, inserting a pose part way from the previous shot */
    private static final int interpolateShot(int index, float linearDistance) {
        if (index == cursor || index >= shotCounts[mode])
            return index;

        if (shotRotations[index- 1].z - shotRotations[index].z > 180) {
            shotRotations[index].z = 360 + shotRotations[index].z;
        } else if (shotRotations[index- 1].z - shotRotations[index].z <= -180) {
            shotRotations[index].z = -360 + shotRotations[index].z;
        }

        shotRotations[index].subtract(shotRotations[index- 1], tempCameraInfo);
        shotPositions[index].subtract(shotPositions[index- 1], tempCameraLocation);
        tempCameraLocation.magnitude = shotFov[index] - shotFov[index- 1];
        int tempTime= shotData[index][2];
        tempCameraInfo.scale(linearDistance);
        tempCameraLocation.scale(linearDistance);
        tempCameraLocation.magnitude*= linearDistance;
        int tempShotDuration= (int) (tempTime* linearDistance);
        tempCameraInfo.add(shotRotations[index- 1]);
        tempCameraLocation.add(shotPositions[index- 1]);
        tempCameraLocation.magnitude+= shotFov[index- 1];

        return addShot(index, shotData[index- 1][0], tempCameraLocation,
                       tempCameraInfo, tempCameraLocation.magnitude, tempShotDuration,
                       shotFlags[index], 0, 0, 0);
    }

    private static boolean blendCamera(Vec2 dest, Vec2 destInfo, float maxScalar, Vec2 src, float maxTheta) {
        setCameraPose(destInfo, dest, maxScalar);
        boolean res= isOnScreen(src, maxTheta, GameScreen.centerX, GameScreen.centerX);
        setCameraPose(eyePose, lookPose, cameraDistance);
        return res;
    }

    public final static void updateCamera2() {
        switch (mode) {
            case 4: {
                orbitTimer += GameScreen.elapsedMs;

                if (orbitTimer > 3000) {
                    orbitStep++;

                    if (orbitStep >= ORBIT_SEQUENCE.length)
                        orbitStep = 0;

                    configureShot(ORBIT_SEQUENCE[orbitStep], tempCameraLocation, tempCameraInfo, 0);
                    addShot(cursor + 1, ORBIT_SEQUENCE[orbitStep], tempCameraLocation, tempCameraInfo,
                            tempCameraLocation.magnitude, 0, 0, 0, 0, 2);
                    orbitTimer = 0;
                }

                break;
            }

            default:
                break;
        }

        if (shotCounts[mode] > 1) {
            shotData[cursor + 1][1]+=
                (int) (GameScreen.elapsedMs* CueController.s_timeScale);

            if (shotData[cursor + 1][1] >= shotData[cursor + 1][2]) {
                int tempTime= shotData[cursor + 1][1]
                                - shotData[cursor + 1][2];
                removeShot(cursor);
                shotData[cursor + 1][1]+= tempTime;
            }
        }

        // flag bit 1: blend towards the next shot, bit 2: eased timing
        if (shotCounts[mode] > 1
                && (shotFlags[cursor + 1] & 1) != 0) {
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

            fractional = (float) shotData[cursor + 1][1]
                         / shotData[cursor + 1][2];

            if ((shotFlags[cursor + 1] & 2) != 0) {
                float startPhase = 4.712389F,
                      endPhase = 4.712389F + 3.1415927F;

                if ((shotFlags[cursor + 1] & 128) != 0) {
                    fovProgress= .5f + .5f * (float) Math.sin(startPhase + fractional * (endPhase - startPhase));
                } else
                    fovProgress= fractional;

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
                fovProgress= fractional;
            }

            lookPose.x= shotRotations[cursor].x 
                           + fractional * (shotRotations[cursor + 1].x - shotRotations[cursor].x);
            lookPose.z= shotRotations[cursor].z 
                           + fractional * (shotRotations[cursor + 1].z - shotRotations[cursor].z);
            eyePose.x= shotPositions[cursor].x 
                               + progress * (shotPositions[cursor + 1].x - shotPositions[cursor].x);
            eyePose.y= shotPositions[cursor].y 
                               + progress * (shotPositions[cursor + 1].y - shotPositions[cursor].y);
            eyePose.z= shotPositions[cursor].z 
                               + progress * (shotPositions[cursor + 1].z - shotPositions[cursor].z);
            cameraDistance= shotFov[cursor] + fovProgress
                            * (shotFov[cursor + 1] - shotFov[cursor]);
        } else {
            switch (shotData[cursor][0]) {
                case 0: {
                    shotPositions[cursor].set(CueController.balls
                            [0].position);
                    shotPositions[cursor].z += -20;
                    shotRotations[cursor].x = GameScreen.nThetaX
                                             * .087890625f;
                    break;
                }

                case 1: {
                    shotPositions[cursor].set(CueController.balls
                            [0].position);
                    shotRotations[cursor].x= GameScreen.nThetaX * .087890625f;
                    shotPositions[cursor].z += -10;

                    break;
                }

                case 8: {
                    shotPositions[cursor].set(CueController.balls
                            [GameScreen.currentBall].position);
                    shotFov[cursor]= trackingFov;
                    shotRotations[cursor].x= GameScreen.nThetaX
                                             * .087890625f;
                    shotRotations[cursor].z
                        = 180
                          - GameScreen.aimAngle * .087890625f;
                    break;
                }

                case 13: {
                    shotPositions[cursor].x= lookX;
                    shotPositions[cursor].y= lookY;
                    shotFov[cursor]= trackingFov;

                    break;
                }

                case 14: {
                     configureShot(14, shotPositions
                                       [cursor], shotRotations[cursor], 0);

                     cameraDistance= shotPositions[cursor].magnitude;
                     break;
                }

                case 15: {
                    shotPositions[cursor].set(CueController.balls
                            [0].position);
                    shotPositions[cursor].z += -10;
                    break;
                }

                default:
                    break;
            }

            lookPose.x= shotRotations[cursor].x;
            lookPose.z= shotRotations[cursor].z;
            eyePose.x= shotPositions[cursor].x;
            eyePose.y= shotPositions[cursor].y;
            eyePose.z= shotPositions[cursor].z;
            cameraDistance= shotFov[cursor];
        }

        if (lookPose.x == 0) {
            System.out.println("CAMERA SYSTEM OUT OF DATE");
        }

        setCameraPose(eyePose, lookPose, cameraDistance);
    }

    public final static void setMode(int which) {
        Vec2 vecForLoc= new Vec2(),
             vecForRot= new Vec2();

        previousMode= mode;
        mode= which;

        if (previousMode == 4
                || previousMode== 3) {
            cursor= 0;

            return;
        }

        switch (mode) {
            case 0: {
                cursor= 0;
                shotCounts[mode] = 0;
                resetSwipe();

                int aimType = 3;

                if (GameScreen.hudMode == 2)
                    aimType = GameFlags.lives;

                configureShot(aimType, vecForLoc, vecForRot, 0);
                addShot(nextShotIndex(), aimType, eyePose, lookPose, cameraDistance, 0,
                        0, 0, 0, 2);
                addShot(nextShotIndex(), aimType, vecForLoc, vecForRot, vecForLoc.magnitude,
                        500, 195, 2, 0, 2);
                return;
            }

            case 1: {
                cursor= 0;
                planShots();

                return;
            }

            case 2: {
                if (mode== previousMode) return;
                cursor= 0;
                buildOpening();

                return;
            }

            case 3: {
                shotCounts[mode]= 0;
                cursor= 30;
                addShot(nextShotIndex(), 7, eyePose, lookPose, cameraDistance, 0, 0, 0, 0, 2);

                break;
            }

            case 4: {
                return;
            }

            default:
                break;
        }
    }

    public final static void startShot(int shotVal, int endTime) {
        configureShot(shotVal, tempCameraLocation,
                  tempCameraInfo, 0);

        if (shotVal == 5)
            savedY= tempCameraLocation.y;

        addShot(cursor, shotVal, eyePose, lookPose, cameraDistance, 0, 0, 0, 0, 2);
        addShot(nextShotIndex(), shotVal, tempCameraLocation,
                    tempCameraInfo, tempCameraLocation.magnitude, endTime, 3, 0, 0,
                    2);
    }

    private static void configureShot(int event, Vec2 vecForLoc, Vec2 vecForRot, int theta) {
        switch (event) {
            case 0: {
                vecForRot.x= GameScreen.nThetaX * .087890625f;
                vecForRot.z= 180 - GameScreen.aimAngle
                             * .087890625f;
                vecForLoc.magnitude= 100;
                vecForLoc.x= CueController.balls[0].position.x;
                vecForLoc.y= CueController.balls[0].position.y;
                vecForLoc.z= CueController.balls[0].position.z + -20;

                return;
            }

            case 1: {
                vecForRot.x= GameScreen.nThetaX * .087890625f;
                vecForRot.z= 180 - GameScreen.aimAngle
                              * .087890625f;
                vecForLoc.magnitude= 50;
                vecForLoc.x= CueController.balls[0].position.x;
                vecForLoc.y= CueController.balls[0].position.y;
                vecForLoc.z= CueController.balls[0].position.z + -10;
                return;
            }

            case 2: {
                vecForRot.x= 206.54297F;
                vecForRot.z= 0;
                vecForLoc.magnitude= 450;
                vecForLoc.x= 0;
                vecForLoc.y= 0;
                vecForLoc.z= 40;

                return;
            }

            case 3: {
                vecForRot.x= 206.54297F;
                vecForRot.z= 180;
                vecForLoc.magnitude= 450;
                vecForLoc.x= 0;
                vecForLoc.y= 0;
                vecForLoc.z= 40;

                return;
            }

            case 4: {
                vecForRot.x= 180;
                vecForRot.z= 0;
                vecForLoc.magnitude= 375;
                vecForLoc.x= 0;
                vecForLoc.y= 0;
                vecForLoc.z= 0;

                return;
            }

            case 5: {
                vecForRot.x= 180;
                vecForRot.z= 0;
                vecForLoc.magnitude= 262.5f;
                vecForLoc.x= 0;
                vecForLoc.y= CueController.getClampedY();
                vecForLoc.z= 0;

                return;
            }

            case 6: {
                vecForRot.x= 230.625F;
                vecForRot.z= headingDegrees[theta];
                vecForLoc.magnitude= 130;
                vecForLoc.x= GameScreen.orbitTargets[theta].x;
                vecForLoc.y= GameScreen.orbitTargets[theta].y;
                vecForLoc.z= -30;

                return;
            }

            case 8: {
                vecForRot.x= GameScreen.nThetaX * .087890625f;
                vecForRot.z= 180
                             - GameScreen.aimAngle * .087890625f;
                vecForLoc.set(CueController.balls
                        [GameScreen.currentBall].position);
                vecForLoc.magnitude= 50;

                return;
            }

            case 9: {
                vecForRot.x= 210.9375F;
                vecForRot.z= -(float) GameScreen.aimAngle * .087890625f;
                vecForLoc.magnitude= 338.75f;
                vecForLoc.x= CueController.s_cuePos.x;
                vecForLoc.y= CueController.s_cuePos.y;
                vecForLoc.z= CueController.s_cuePos.z;

                break;
            }

            case 13: {
                vecForRot.x= 180;
                vecForRot.z= 0;
                vecForLoc.x= lookX;
                vecForLoc.y= lookY;
                vecForLoc.z= 0;
                vecForLoc.magnitude= 262.5f;

                return;
            }

            case 14: {
                vecForRot.x= GameScreen.nThetaX * .087890625f;
                vecForLoc.magnitude= 100;

                if (GameScreen.keysPressed != -1) {
                    vecForRot.z= 180
                                  - (float) MathTables.atan2(CueController.balls[GameScreen.keysPressed].contacts.position.x,
                                          CueController.balls[GameScreen.keysPressed].contacts.position.y) * 57.29578F;
                    vecForLoc.x= CueController.balls[GameScreen.keysPressed].position.x;
                    vecForLoc.y= CueController.balls[GameScreen.keysPressed].position.y;
                    vecForLoc.z= CueController.balls[GameScreen.keysPressed].position.z + -20;
                    return;
                }

                vecForRot.z= 180
                              - (float) MathTables.atan2(GameScreen.ball.contacts.position.x,
                                      GameScreen.ball.contacts.position.y) * 57.29578F;
                vecForLoc.x= GameScreen.ball.position.x;
                vecForLoc.y= GameScreen.ball.position.y;
                vecForLoc.z= GameScreen.ball.position.z + -20;

                return;
            }

            case 15: {
                vecForRot.x= 230.625F;
                vecForRot.z= 90;
                vecForLoc.magnitude= 100;
                vecForLoc.x= CueController.balls[0].position.x;
                vecForLoc.y= CueController.balls[0].position.y;
                vecForLoc.z= CueController.balls[0].position.z + -20;

                return;
            }

            default:
                break;
        }
    }

    public final static int currentShotType() {
        return shotData[cursor][0];
    }

    private static int nextShotIndex() {
        return cursor + shotCounts[mode];
    }

    private static int buildOpening() {
        tempCameraLocation.set(0, 0, -20);
        tempCameraInfo.x= 260;
        tempCameraInfo.z= 180;

        addShot(0, 7, tempCameraLocation,
               tempCameraInfo, 1355, 0, 0, 0, 0, 2);

        int firstShot= addShot(nextShotIndex(), 7,
               tempCameraLocation, tempCameraInfo, 846.875f, 1000,
                147, 1, 0, 2);
        information(firstShot, -10, 0);

        int lastShot= insert(nextShotIndex(), firstShot);
        information(lastShot, 0, 180);
        setFov(lastShot, 677.5f);
        setTime(lastShot, 5000, 147);
        interpolateShot(lastShot, .5f);
        setFov(lastShot, 338.75f);

        setFlags6(nextShotIndex() - 1, 513, 0);

        return lastShot;
    }

    private static void planShots() {
        shotCounts[mode] = 0;
        GameScreen.resetTimer(9);

        if (CueController.s_cueVisible)
            chooseIntroShots();
        else
            buildDefaultEstablish();

        timeOffset = totalTimeFrom(-1)
                     - (CueController.getShotProgress() + (CueController.s_cueVisible ? 750 : 0));

        if (!GameScreen.confirmed) {
            if (BallPool.getOverlayEvent() == null) {
                try {
                    int countAll = BallPool.countLegalEvents() + BallPool.countIllegalEvents();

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

            boolean singleCue = true;
            int plantEvent = BallPool.findNextEvent(0, 0, 512);
            PoolEvent eventC = null,
                      nextEvent = null;

            if (plantEvent != -1) {
                eventC = BallPool.getEvent(plantEvent);

                if (BallPool.getEventTypeC(plantEvent)== 3) {
                    int cueEvent = BallPool.findNextEvent(plantEvent + 1, 0, 512);

                    if (cueEvent != -1) {
                        if (BallPool.getEventTypeC(cueEvent)== 0 && BallPool.findCameraEventOffset(BallPool.getMenuTarget()) > 39024f) {
                            nextEvent= BallPool.getEvent(cueEvent);

                            int tempIndex = BallPool.findNextEvent(cueEvent + 1, 0, 512);

                            if (tempIndex != -1)
                                singleCue= false;
                        } else
                            singleCue= false;
                    }
                } else
                    singleCue= false;
            } else
                singleCue= false;

            if (singleCue && BallPool.findCameraEventOffset(BallPool.getMenuTarget()) > 21680f) {
                new Random();
                int closeupSpeed = (int) (CueController.s_replayTime * 100);
                Vec2 camPos = new Vec2();
                camPos.set(GameScreen.reusableVectorB);

                if (nextEvent != null) {
                    closeupSpeed= (int) (nextEvent.getParam(2) / 256f * 100);
                    camPos.set(nextEvent.getData());
                }

                configureShot(6, tempCameraLocation, tempCameraInfo, 1);
                Vec2 idleEvent = new Vec2();
                computeWorldPos(tempCameraInfo, tempCameraLocation, tempCameraLocation.magnitude, idleEvent);
                tempCameraLocation.set(eventC.getData());
                projectCameraVector(idleEvent, tempCameraLocation, tempCameraInfo);
                addShot(nextShotIndex(), 7, tempCameraLocation, tempCameraInfo, tempCameraLocation.magnitude,
                        (int) (BallPool.getEventSpeed(plantEvent) * 100), 0, 0, 0, 0);

                tempCameraLocation.set(camPos);
                projectCameraVector(idleEvent, tempCameraLocation, tempCameraInfo);
                addShot(nextShotIndex(), 7, tempCameraLocation, tempCameraInfo, tempCameraLocation.magnitude,
                        (int) (closeupSpeed - BallPool.getEventSpeed(plantEvent) * 100), 1, 0, 0, 0);

                if (BallPool.findCameraEventOffset(BallPool.getMenuTarget()) > 37940f) {
                    configureShot(15, tempCameraLocation, tempCameraInfo, 0);
                    addShot(nextShotIndex(), 15, tempCameraLocation, tempCameraInfo, tempCameraLocation.magnitude, 0, 0, 128, 0, 0);
                    configureShot(3, tempCameraLocation, tempCameraInfo, 0);
                    addShot(nextShotIndex(), 15, tempCameraLocation, tempCameraInfo, tempCameraLocation.magnitude, 4000, 0, 128, 0, 0);
                }
            }
        }
    }

    public final static void setDefaultShot() {
        configureShot(3, tempCameraLocation, tempCameraInfo, 0);
        addShot(nextShotIndex(), 7, tempCameraLocation, tempCameraInfo, tempCameraLocation.magnitude, 0, 0, 384, 0, 2);
    }

    private static final boolean tryTrackFirst() {
        int eventIndex = BallPool.findPocketEvent(0),
            planIndex = -1;
        PoolEvent event = null;

        while (eventIndex
                > -1 &&
                (planIndex = BallPool.findPlantEvent((event
                                                    = BallPool.getEvent(eventIndex)).getParam0())) == -1) {
            if ((eventIndex = BallPool.findPocketEvent(eventIndex + 1)) == -1) {
                break;
            }
        }

        if (eventIndex != -1 && planIndex != -1) {
            PoolEvent effectRef = BallPool.getEvent(planIndex);
            addOrbitShots(nextShotIndex(), event.getPercent() - timeOffset, effectRef.getPercent(),
                    2000, event.getParam1(), 0);

            return true;
        }

        return false;
    }

    private static final boolean tryChooseShot() {
        int cueEvent = BallPool.findCueEvent(0);
        boolean hitShot = false;

        if (cueEvent == -1) return false;

        PoolEvent event = BallPool.getEvent(cueEvent);

        if (shotData[0][0] == 6)
            return true;

        Random rand = new Random();
        rand.nextFloat();

        int targetBall = event.getParam0();
        rand.nextFloat();
        int menuEvent = BallPool.findNextEvent(0, 0, 256);

        if (targetBall == 0) {
            hitShot = tryStaticShot(cueEvent);
        } else if (menuEvent != -1) {
            float shotProbability = rand.nextFloat();

            if (event.hasAnyLowFlag() && !BallPool.hasCueEvent()
                    && !BallPool.hasFlag262144Alt()) {
                if (shotProbability < .33f)
                    hitShot = tryChainShot(event);

                if (shotProbability < .66f && !hitShot)
                    hitShot = tryOrbitShot();

                if (!hitShot)
                    hitShot = tryFollowTarget(event);
            } else {
                if (shotProbability < .33f)
                    hitShot = tryFollowTarget(event);

                if (shotProbability < .66f && !hitShot)
                    hitShot = tryCutShot();

                if (!hitShot)
                    hitShot = tryPocketShot(event);

                if (!hitShot)
                    hitShot = tryFollowTarget(event);
            }
        }

        return hitShot;
    }

    private static final boolean tryFallbackShots() {
        boolean success = false;
        Random rand = new Random();
        rand.nextFloat();

        int count = BallPool.countFoulEvents();
        PoolEvent[] infoVectors = new PoolEvent[count];
        int index = 0;
        int vectorIndex = 0;

        while (index > -1 && vectorIndex < count) {
            if ((index = BallPool.findCueEvent(index)) != -1) {
                infoVectors[vectorIndex] = BallPool.getEvent(index);
                vectorIndex++;
                index++;
            }
        }

        if (rand.nextFloat() < .66f) {
            success= addShotSequence(infoVectors, count);
        }

        if (!success) {
            success= addShotSequence(infoVectors, count);
        }

        return success;
    }

    private static final boolean tryStaticShot(int cueEvent) {
        configureShot(1, tempCameraLocation, tempCameraInfo, 0);
        addShot(nextShotIndex(), 1, tempCameraLocation, tempCameraInfo, tempCameraLocation.magnitude, 0, 0, 0, 0, 0);
        int scratchAmount= (int) (BallPool.getEventSpeed(cueEvent)* 100);

        int nextEvent = BallPool.findNextEvent(0, 0, 0),
            shotIndex= addOrbitShots(nextShotIndex(), scratchAmount,
                    scratchAmount, 2000,
                   BallPool.getEventTypeB(cueEvent), 0);

        if (nextEvent== -1)
            addOrbitShots(shotIndex - 1, scratchAmount >> 1, scratchAmount,
                    2000, BallPool.getEventTypeB(cueEvent), 0);
        else
            addOrbitShots(shotIndex - 1, (int) (BallPool.getEventSpeed(BallPool.findLastEvent(-5, 0, 0)) * 100),
                    scratchAmount, 2000, BallPool.getEventTypeB(cueEvent), 0);

        return true;
    }

    private static final boolean tryFollowTarget(PoolEvent event) {
        int proximity,
            targetEvent;

        if ((targetEvent = BallPool.findNextEvent(0, 0, 256)) == -1)
            proximity= event.getPercent()
                       - 1000;
        else
            proximity= BallPool.getEvent(targetEvent).getPercent();

        int originTime = event.getPercent() - timeOffset,
            castTime = proximity - timeOffset;

        addOrbitShots(nextShotIndex(), castTime,
               originTime, 2000, event.getParam1(),
               0);

        return true;
    }

    private static final boolean tryCutShot() {
        if (CueController.s_cueVisible
                && shotData[lastShot][0] != 3
                && shotData[lastShot][0] != 2)
            return false;

        return false;
    }

    private static final boolean tryPocketShot(PoolEvent event) {
        Random rand = new Random();
        float chance = rand.nextFloat();
        boolean farShot = event.getPercent() > 1000;
        int pocket = event.getParam1();
        Vec2 eyePoint = new Vec2();

        configureShot(6, tempCameraLocation, tempCameraInfo, pocket);
        computeWorldPos(tempCameraInfo, tempCameraLocation, tempCameraLocation.magnitude, eyePoint);
        tempCameraLocation.set(CueController.balls[event.getParam0()].position);
        projectCameraVector(eyePoint, tempCameraLocation, tempCameraInfo);

        if (blendCamera(tempCameraInfo, tempCameraLocation, tempCameraLocation.magnitude, CueController.s_cuePos, -6.640625F)
                && blendCamera(tempCameraInfo, tempCameraLocation, tempCameraLocation.magnitude, CueController.s_cameraPos, 0)
                && blendCamera(tempCameraInfo, tempCameraLocation, tempCameraLocation.magnitude,
                               CueController.balls[event.getParam0()].position, 0)
                && chance < .5f && CueController.s_cueVisible) {
            addShot(0, 10, tempCameraLocation, tempCameraInfo, tempCameraLocation.magnitude, 0, 0, 0, 0, 2);

            int approachShot = addShot(nextShotIndex(), 10, tempCameraLocation, tempCameraInfo,
                    tempCameraLocation.magnitude, CueController.getShotProgress() + 750, 0, 0, 0, 2);
            setFlags6(approachShot, 1024, 0);

            int splitShot = interpolateShot(approachShot, 750f / (CueController.getShotProgress() + 750));
            setFlags6(splitShot, 4, 0);

            if (farShot) {
                tempCameraLocation.set(event.getData());
                projectCameraVector(eyePoint, tempCameraLocation, tempCameraInfo);
            }

            addShot(nextShotIndex(), 6, tempCameraLocation, tempCameraInfo, tempCameraLocation.magnitude,
                    event.getPercent(), 3, 0, 0, 2);
            addShot(nextShotIndex(), 6, tempCameraLocation, tempCameraInfo, tempCameraLocation.magnitude,
                    1000, 0, 0, 0, 2);

            return true;
        }

        return false;
    }

    private static final boolean tryChainShot(PoolEvent event) {
        int targetBall = event.getParam0();
        int chainBall = targetBall;
        int chainEvent = BallPool.findLastEvent(-5, targetBall, 0);
        int startTime = event.getPercent() - timeOffset;
        PoolEvent firstLink = BallPool.getEvent(chainEvent);
        int linkTime = firstLink.getPercent() - timeOffset;
        int midTime = event.getPercent() - ((event.getPercent() - firstLink.getPercent()) >> 1) - timeOffset;

        int shotIndex = addOrbitShots(nextShotIndex(), midTime, startTime, 1000, event.getParam1(), 1);
        setFlags6(shotIndex - 1, 32, 0);
        shotIndex--;

        while (chainEvent > -1) {
            if ((BallPool.getEvent(chainEvent).flags & 0x100) != 0) {
                shotIndex = interpolateShot(shotIndex, (float) linkTime / midTime);
                shotPositions[shotIndex].set(BallPool.getEventData(chainEvent));
                shotFov[shotIndex] = 100;
                midTime = linkTime;
                chainBall = BallPool.getOtherBall(chainEvent, chainBall);
            } else {
                shotIndex = interpolateShot(shotIndex, (float) linkTime / midTime);
                shotPositions[shotIndex].set(BallPool.getEventData(chainEvent));
                shotFov[shotIndex] = 100;
                midTime = linkTime;
            }

            if ((chainEvent = BallPool.findLastEvent(chainEvent - 1, chainBall, 0)) != -1)
                linkTime = (int) (BallPool.getEventSpeed(chainEvent) * 100);
        }

        setFlags6(lastShot + 1, 16, 0);

        return true;
    }

    private static final boolean tryOrbitShot() {
        return false;
    }

    private static final boolean addShotSequence(PoolEvent[] infoVectors, int count) {
        int shotIndex = lastShot,
            shotTime= (int) (BallPool.getPlantSpeed()
                    * 100) - timeOffset,
            position = infoVectors[0].getPercent() - shotTime,
            travelDistance = addOrbitShots(shotIndex + 1, shotTime,
                                   position, 1000, infoVectors[0].getParam1(), 0);
        int eventFlags = infoVectors[0].getParam1(),
            safeSpeed = position;

        for (int advance = 1; advance < count; advance++) {
            int eventPercent = infoVectors[advance].getPercent()
                           - timeOffset;

            if (eventFlags != infoVectors[advance].getParam1()) {
                travelDistance= addOrbitShots(travelDistance + 1, 0,
                        eventPercent, 1000, infoVectors[advance]
                                                        .getParam1(), 0);
            } else
                setTime(travelDistance, shotData[travelDistance][2]
                        + (eventPercent - safeSpeed), 0);

            if (eventFlags != infoVectors[advance].getParam1()) {
                eventFlags = infoVectors[advance].getParam1();
                setFlags6(travelDistance - 1, 64, 0);
            }

            safeSpeed = eventPercent;
        }

        return true;
    }

    private static final int chooseIntroShots() {
        Random rand = new Random();

        float snipeProbability= rand.nextFloat();

        int targetSpeed = (int) (CueController.s_replayTime * 100);

        boolean concreteAction = false;

        if (BallPool.hasFlag262144())
            concreteAction= tryReverseMirrorShot();

        if (snipeProbability < .3f && !concreteAction)
            concreteAction= tryCircleShot();

        if (snipeProbability < .6f && !concreteAction)
            concreteAction= tryHighShot();

        if (!concreteAction) {
            if (BallPool.hasFlag262144())
                concreteAction= tryReverseMirrorShot();

            if (!concreteAction) {
                concreteAction= tryDefault();
            }
        }

        if (!concreteAction)
            tryCircleShot();

        return targetSpeed;
    }

    private static final boolean tryReverseMirrorShot() {
        Random rand = new Random();

        rand.nextFloat();

        int startTime = CueController.getShotProgress() + 750;

        rand.nextFloat();

        float changeDist = BallPool.getPlantSpeed();
        int endTime = changeDist != -1 ?
                         (int) (changeDist * 100) + startTime :
                         startTime;
        int totalTime = CueController.getShotProgress();
        tempCameraLocation.set(CueController.balls[0].position);
        tempCameraLocation.x= 0;
        tempCameraInfo.x= 246.09375F;
        tempCameraInfo.z = 0;
        lastShot= addShot(0, 10, tempCameraLocation,
                   tempCameraInfo, 338.75f, 0, 0, 0, 0, 2);
        lastShot= insert(nextShotIndex(), lastShot);

        setTime(lastShot, endTime, 0);
        interpolateShot(lastShot, 750f / endTime);
        setFlags6(lastShot, 4, 0);

        lastShot+= 1;

        interpolateShot(lastShot, totalTime / (endTime
                         - 750f));
        setFlags6(lastShot, 1024, 0);

        lastShot+= 1;
        setType(lastShot, 7);

        return true;
    }

    private static final boolean tryCircleShot() {
        Random rand = new Random();

        float smallOrBig = rand.nextFloat() < .5f ? 1 : -1,
              inPatience = 0;

        int introTime = CueController.getShotProgress() + 750;
        float height = rand.nextFloat();

        tempCameraLocation.set(CueController.balls[0].position);
        tempCameraInfo.x= (2350 + 350 * height) * .087890625f;
        tempCameraInfo.z= GameScreen.aimAngle * .087890625f;

        lastShot= addShot(0, 10, tempCameraLocation,
                   tempCameraInfo, 338.75f + 169.375f * height, 0, 0, 0, 0, 2);

        float swell = rand.nextFloat();

        if (swell < .3f) {
            inPatience= 90;
            smallOrBig= -1;
        } else if (swell < 0.6) {
            inPatience= -90;
            smallOrBig= 1;
        }

        information(lastShot, 0, inPatience);

        float sweep = rand.nextFloat();

        if (sweep > .5f) {
            cloneShotWithOffset(lastShot, 350 * sweep * .087890625f,
                                90 * sweep * smallOrBig, introTime, 1, 0);
            lastShot++;
        } else {
            int cameraIndex = 2;

            if (CueController.s_cameraPos.y > 0)
                cameraIndex = 3;

            configureShot(cameraIndex, tempCameraLocation, tempCameraInfo, 0);

            lastShot= addShot(nextShotIndex(), 10, tempCameraLocation,
                       tempCameraInfo, tempCameraLocation.magnitude,
                              introTime, 1, 0, 0, 0);
        }

        setFlags6(lastShot, 1024, 0);
        interpolateShot(lastShot, 750f / introTime);
        setFlags6(lastShot, 4, 0);

        lastShot+= 1;

        return true;
    }

    private static final boolean tryHighShot() {
        return false;
    }

    private static final boolean tryDefault() {
        return false;
    }

    private static final int buildDefaultEstablish() {
        addShot(nextShotIndex(), 7, eyePose, lookPose, cameraDistance, 0, 0, 0, 0, 2);
        int establishShot= addShot(nextShotIndex(), 7, eyePose, lookPose, cameraDistance,
                CueController.getShotProgress(), 0, 0, 0, 2);

        setFlags6(establishShot, 1024, 0);
        lastShot = establishShot;

        return establishShot;
    }
}
