/*
 * Plans computer shots. init() must run first: it stores the table's balls and pockets and builds
 * a grid of cue-ball placement spots. solveShot() looks for a clear cut into a pocket and, failing
 * that, for the widest unblocked angle toward a permitted ball, directly or mirrored off a
 * cushion. Its chosen direction and power end up in scratch[9], which getResult() and applyShot()
 * read. search() runs solveShot() from each placement spot when the cue ball is in hand, and
 * solveShot() puts the cue ball back where it found it. All methods share the static scratch
 * vectors.
 */
package unnamed;

import java.util.Random;

public final class ShotPlanner {
    /**
     * Number of cue-ball placement spots, three per row; spots holds two floats per spot.
     */
    public static int spotCount = 9;
    private static Vec2[] pocketPos;
    private static Vec2[] pocketDirs;
    private static Ball[] balls;
    private static int ballTotal;
    private static int pocketCount;
    private static float ballDiameter;
    private static Vec2[] scratch;
    private static float[] spots;
    /**
     * Per side (0 direct, 1 to 4 mirrored) and per ball: the angular window in radians the cue
     * ball must aim into to hit that ball, and the distance to the ball's image.
     */
    private static float[][] angleMin;
    private static float[][] angleMax;
    private static float[][] angleDist;
    /**
     * Result of the last solveShot(); 0 when nothing was found, negative otherwise, and more
     * negative is better.
     */
    private static float bestError;
    /**
     * Set by solveShot() when no pocket shot was found and the fallback aim was used.
     */
    public static boolean noPotShot = false;

    public final static void init(int ballTotal, int pocketCount, Vec2[] pocketPos, Vec2[] targetPos,
            Ball[] balls, float ballRadius) {
        ShotPlanner.pocketPos = pocketPos;
        ShotPlanner.pocketDirs = targetPos;
        ShotPlanner.balls = balls;
        ShotPlanner.ballTotal = ballTotal;
        ShotPlanner.pocketCount = pocketCount;
        ballDiameter = ballRadius * 2.0F;
        angleMin = new float[5][ShotPlanner.ballTotal];
        angleMax = new float[5][ShotPlanner.ballTotal];
        angleDist = new float[5][ShotPlanner.ballTotal];
        spots = new float[spotCount * 2];
        // Fills three rows at y = -84.6875, 0 and 84.6875, each with x = -40.359375, 0 and
        // 40.359375. The loop advances i by 3, and each pass writes six floats starting at i * 2.
        float x2 = -40.359375F, y2 = -84.6875F;
        // Three placement spots per row: left, centre and right
        for (int i = 0; i < spotCount; i += 3) {
            spots[i * 2] = x2;
            spots[i * 2 + 1] = y2;
            spots[i * 2 + 2] = 0.0F;
            spots[i * 2 + 3] = y2;
            spots[i * 2 + 4] = 0.0F + 40.359375F;
            spots[i * 2 + 5] = y2;
            x2 = -40.359375F;
            y2 += 84.6875F;
        }
        bestError = 0.0F;
        scratch = new Vec2[10];
        for (int i = 0; i < 10; i++) {
            scratch[i] = new Vec2();
        }
    }

    // Returns 1 if a ball blocks the first path, 2 if one blocks the second path, otherwise 0.
    private static int isBlocked(Vec2 origin, Vec2 dir, Vec2 target, Vec2 origin2, Vec2 dir2, Vec2 target2,
            int skip) {
        // scratch[5] is dir turned a quarter turn, so a dot product with it gives the sideways
        // distance of a ball from the first path.
        scratch[5].x = dir.y;
        scratch[5].y = -dir.x;
        scratch[5].z = 0.0F;
        target.subtract(origin, scratch[7]);
        float reach = scratch[7].dot(dir);
        float reach2 = 0.0F;
        if (origin2 != null) {
            scratch[6].x = dir2.y;
            scratch[6].y = -dir2.x;
            scratch[6].z = 0.0F;
            target2.subtract(origin2, scratch[7]);
            // The second path is measured backwards along -dir2 from origin2. In solveShot() dir2
            // points from pocket to object ball, so reach2 is the object ball's distance to the
            // pocket.
            reach2 = -scratch[7].dot(dir2);
        }
        for (int i = 1; i < ballTotal; i++) {
            // Balls with any of bits 0xe set are ignored, and so are skip and the cue ball at
            // index 0. A ball blocks when it is closer sideways than one ball diameter and lies
            // strictly between the start of the path and its reach.
            if (i != skip && (balls[i].flags & 0xe) == 0) {
                balls[i].position.subtract(origin, scratch[7]);
                float side = scratch[7].dot(scratch[5]);
                float along;
                if (side > -ballDiameter && side < ballDiameter && (along = scratch[7].dot(dir)) > 0.0F && along < reach) {
                    return 1;
                }
                if (origin2 != null) {
                    balls[i].position.subtract(origin2, scratch[7]);
                    float side2 = scratch[7].dot(scratch[6]);
                    float along2;
                    if (side2 > -ballDiameter && side2 < ballDiameter && (along2 = -scratch[7].dot(dir2)) > 0.0F
                            && along2 < reach2) {
                        return 2;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Records the angular window for hitting one ball, or its mirror image for sides 1 to 4, where
     * pocketPos[0] and pocketPos[5] give the cushion lines. The half-width is atan2(ballDiameter,
     * distance), so nearer balls get wider windows.
     */
    private static void computeAngles(int ball, int side) {
        float targetX = balls[ball].position.x;
        float targetY = balls[ball].position.y;
        // Sides 1-4 mirror the ball across a cushion
        switch (side) {
            case 0:
                break;
            case 1:
                targetX = pocketPos[0].x - (targetX - pocketPos[0].x);
                break;
            case 2:
                targetX = pocketPos[5].x + (pocketPos[5].x - targetX);
                break;
            case 3:
                targetY = pocketPos[0].y - (targetY - pocketPos[0].y);
                break;
            case 4:
                targetY = pocketPos[5].y + (pocketPos[5].y - targetY);
        }
        float dx = targetX - balls[0].position.x;
        float dy = targetY - balls[0].position.y;
        // dx is passed first, and aims are later rebuilt as (sin, cos), which keeps both in the
        // same angle convention.
        float angle = (float) MathTables.atan2(dx, dy);
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        float arc = (float) MathTables.atan2(ballDiameter, dist);
        if (arc >= 3.141592653589793) {
            arc = 6.2831855F - arc;
        }
        angleMin[side][ball] = angle - arc;
        angleMax[side][ball] = angle + arc;
        angleDist[side][ball] = dist * 1.0F;
    }

    /**
     * Places the cue ball on each free spot, solves a shot there and keeps the spot with the
     * lowest bestError. The spot's index is stored as an offset into spots. The return value is
     * always 0.
     */
    public final static int search(int ballMask, int hint, int placeMode, int accuracy, int extra) {
        float bestScore = 0.1F;
        int bestSpot = 1;
        boolean noPotAtAnySpot = true;
        int count = spotCount;
        // Mode 0 limits placement to the first row, the three spots at y = -84.6875.
        if (placeMode == 0) {
            count = 3;
        }
        Vec2 bestDir = new Vec2();
        for (int i = 0; i < count; i++) {
            boolean ok = true;
            int spot = i << 1;
            balls[0].position.x = spots[spot];
            balls[0].position.y = spots[spot + 1];
            for (int j = 1; j < ballTotal; j++) {
                // A spot is skipped when the cue ball would overlap any live ball.
                if ((balls[j].flags & 0xe) == 0 && balls[0].overlaps(balls[j]) != 0) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                solveShot(ballMask, accuracy);
                float error = bestError;
                // Stays true only while every solved spot reported noPotShot; once one spot finds
                // a pocket shot it remains false.
                if (noPotAtAnySpot) {
                    noPotAtAnySpot = noPotShot;
                }
                if (error < bestScore) {
                    bestScore = error;
                    bestSpot = spot;
                    bestDir.set(scratch[9]);
                }
            } else {
                noPotShot = true;
            }
        }
        // bestScore starts at 0.1, so it can only be negative after a solved spot replaced it,
        // which also set bestSpot. Otherwise the cue ball stays at the last spot tried.
        if (bestScore < 0.0F) {
            noPotShot = noPotAtAnySpot;
            balls[0].position.x = spots[bestSpot];
            balls[0].position.y = spots[bestSpot + 1];
            scratch[9].set(bestDir);
        }
        return 0;
    }

    /**
     * Aims straight along +y with power 10 × factor, where factor lies in (0.8, 1]; the int cast
     * truncates this to 8, 9 or 10.
     */
    public final static void planLagShot() {
        Random rng = new Random();
        float factor = 1.0F - 0.2F * rng.nextFloat();
        scratch[9].x = 0.0F;
        scratch[9].y = 1.0F;
        scratch[9].magnitude = (int) (10.0F * factor);
    }

    // Tries direct pocket shots first; if none is found, aims at the widest open angle towards a ball,
    // including cushion reflections.
    public static final int solveShot(int ballMask, int accuracy) {
        noPotShot = false;
        Random rng = new Random();
        float errorRange;
        if (BallPool.isBreakShotAlt()) {
            errorRange = 0.25F;
        } else {
            errorRange = 0.5F;
        }
        float roll = rng.nextFloat();
        // Scales how far from the object ball the contact point is placed, where 1 is a full
        // diameter. Example without the break: accuracy 50 and roll 0.5 give 1 - (0.5 - 0.125) =
        // 0.625, and accuracy 0 always gives 0.5.
        float errorAdjust = 1.0F - (errorRange - accuracy / 100.0F * roll * errorRange);
        ("error_adjust: " + errorAdjust).toString();
        float best = 0.0F;
        scratch[8].set(balls[0].position);
        // The alternative break skips the search and aims at a fixed offset beside ball 1 with
        // power adjustPower(15).
        if (BallPool.isBreakShotAlt()) {
            scratch[0].x = -0.95F;
            scratch[0].y = -0.1F;
            scratch[0].normalize();
            scratch[0].scale(ballDiameter * errorAdjust);
            scratch[0].addTo(balls[1].position, scratch[2]);
            scratch[2].subtract(scratch[8], scratch[3]);
            scratch[3].normalize();
            scratch[9].set(scratch[3]);
            scratch[9].magnitude = GameScreen.adjustPower(15.0F);
            return 0;
        }
        for (int pass = 0; pass < 2; pass++) {
            for (int ball = 1; ball < ballTotal; ball++) {
                if ((balls[ball].flags & 0xe) != 0 || (ballMask & 1 << ball) == 0) {
                    continue;
                }
                for (int pocket = 0; pocket < pocketCount; pocket++) {
                    balls[ball].position.subtract(pocketPos[pocket], scratch[0]);
                    scratch[0].normalize();
                    float alignment;
                    // scratch[0] is the unit vector from the pocket to the object ball. A pocket
                    // is tried only when it lines up with pocketDirs by more than 0.8 for pockets
                    // 1 and 4 and more than 0.4 for the others.
                    bestError = alignment = scratch[0].dot(pocketDirs[pocket]);
                    if ((!(alignment > 0.4F) || pocket == 1 || pocket == 4)
                            && (pocket != 1 && pocket != 4 || !(alignment > 0.8F))) {
                        continue;
                    }
                    // The contact point lies behind the object ball on the pocket line, one scaled
                    // diameter away, and scratch[3] is the unit aim from the cue ball to it.
                    scratch[0].scaleTo(ballDiameter * errorAdjust, scratch[1]);
                    scratch[1].addTo(balls[ball].position, scratch[2]);
                    scratch[2].subtract(scratch[8], scratch[3]);
                    scratch[3].normalize();
                    float cosine;
                    // A cosine of -1 is a straight shot. Cuts thinner than -0.2 are rejected, and
                    // a candidate must beat the best so far, so the straightest open cut wins.
                    if (!((cosine = scratch[3].dot(scratch[0])) < -0.2F) || !(cosine < best)) {
                        continue;
                    }
                    // Both the cue's path to the contact point and the object ball's path to the
                    // pocket must be clear.
                    if (isBlocked(scratch[8], scratch[3], scratch[2], balls[ball].position, scratch[0],
                            pocketPos[pocket], ball) != 0) {
                        continue;
                    }
                    best = cosine;
                    scratch[9].set(scratch[3]);
                    scratch[2].subtract(scratch[8], scratch[4]);
                    float cueTravel = scratch[3].dot(scratch[4]);
                    balls[ball].position.subtract(pocketPos[pocket], scratch[4]);
                    float ballTravel = scratch[0].dot(scratch[4]);
                    // Power grows with cue travel plus ball travel, at one tenth of a unit per
                    // unit of distance, and with cut angle through 512 × (1 - cosine), and is
                    // capped at 15.
                    scratch[9].magnitude = 3.0F + ((cueTravel + ballTravel) / 10.0F + 512.0F * (1.0F - cosine));
                    if (scratch[9].magnitude > 15.0F) {
                        scratch[9].magnitude = 15.0F;
                        continue;
                    }
                }
            }
            if (best == 0.0F) {
                noPotShot = true;
                // Windows are computed for every live ball, not just permitted ones, because any
                // of them can block the view.
                for (int side = 0; side < 5; side++) {
                    for (int ball = 1; ball < ballTotal; ball++) {
                        if ((balls[ball].flags & 0xe) == 0) {
                            computeAngles(ball, side);
                        }
                    }
                }
                float maxDist = 0.0F;
                int bestSide = 0;
                int bestBall = 0;
                for (int side = 0; side < 5; side++) {
                    for (int ball = 1; ball < ballTotal; ball++) {
                        if ((balls[ball].flags & 0xe) != 0 || (ballMask & 1 << ball) == 0) {
                            continue;
                        }
                        float low = angleMin[side][ball];
                        float high = angleMax[side][ball];
                        float dist = angleDist[side][ball];
                        // Tracks the farthest permitted image as the last-resort target in case
                        // every window closes.
                        if (dist > maxDist) {
                            maxDist = dist;
                            bestSide = side;
                            bestBall = ball;
                        }
                        // Narrow the open angle by every nearer ball that overlaps it
                        for (int other = 1; other < ballTotal && low != high; other++) {
                            if (ball != other && (balls[other].flags & 0xe) == 0) {
                                // slice starts at side and then becomes 0, so a mirrored target is
                                // checked against blockers in its own mirrored frame and in the
                                // direct frame, e.g. side 3 checks slices 3 and 0.
                                int slice = side << 1;
                                do {
                                    slice -= side;
                                    if (dist <= angleDist[slice][other]) {
                                        continue;
                                    }
                                    // Only blockers nearer than the target count. One that spans
                                    // the whole window closes it, with the ±2π variants handling
                                    // windows that wrap past ±π.
                                    if (angleMin[slice][other] <= low && angleMax[slice][other] >= high) {
                                        low = high;
                                    } else if (angleMin[slice][other] + 6.2831855F <= low
                                            && angleMax[slice][other] + 6.2831855F >= high) {
                                        low = high;
                                    } else if (angleMin[slice][other] <= low + 6.2831855F
                                            && angleMax[slice][other] >= high + 6.2831855F) {
                                        low = high;
                                    } else if (angleMin[slice][other] >= low && angleMin[slice][other] <= high) {
                                        high = angleMin[slice][other];
                                    } else if (angleMin[slice][other] + 6.2831855F >= low
                                            && angleMin[slice][other] + 6.2831855F <= high) {
                                        high = angleMin[slice][other] + 6.2831855F;
                                    } else if (angleMin[slice][other] >= low + 6.2831855F
                                            && angleMin[slice][other] <= high + 6.2831855F) {
                                        high = angleMin[slice][other] - 6.2831855F;
                                    } else if (angleMax[slice][other] >= low && angleMax[slice][other] <= high) {
                                        low = angleMax[slice][other];
                                    } else if (angleMax[slice][other] + 6.2831855F >= low
                                            && angleMax[slice][other] + 6.2831855F <= high) {
                                        low = angleMax[slice][other] + 6.2831855F;
                                    } else if (angleMax[slice][other] >= low + 6.2831855F
                                            && angleMax[slice][other] <= high + 6.2831855F) {
                                        low = angleMax[slice][other] - 6.2831855F;
                                    }
                                } while (slice != 0 && low != high);
                            }
                        }
                        if (low == high) {
                            continue;
                        }
                        // A mirrored window counts as a third of its width, e.g. 0.8 rad scores
                        // -0.1 directly but about -0.033 off a cushion.
                        float span = high - low;
                        if (side != 0) {
                            span /= 3.0F;
                        }
                        float score = -span / 8.0F;
                        // A non-positive span gives a non-negative score, which becomes -1 so that
                        // some aim is still chosen.
                        if (best == 0.0F && score >= 0.0F) {
                            score = -1.0F;
                        }
                        if (score < best) {
                            if (side != 0) {
                                side = side + 1 - 1;
                            }
                            best = score;
                            // Aims at the middle of the remaining window, with power 7.5 plus 64
                            // per unit of distance, capped at 15.
                            float aim = (low + high) / 2.0F;
                            scratch[9].x = (float) Math.sin(aim);
                            scratch[9].y = (float) Math.cos(aim);
                            scratch[9].z = 0.0F;
                            scratch[9].normalize();
                            scratch[9].magnitude = 7.5F + dist * 128.0F / 2.0F;
                            if (scratch[9].magnitude > 15.0F) {
                                scratch[9].magnitude = 15.0F;
                                continue;
                            }
                        }
                    }
                }
                // When every window is closed, aims at the centre of the farthest permitted ball's
                // full window with power 3 + 2 × distance, capped at 15.
                if (best == 0.0F) {
                    best = -1.0F;
                    float desired = (angleMin[bestSide][bestBall] + angleMax[bestSide][bestBall]) / 2.0F;
                    float distance = angleDist[bestSide][bestBall];
                    scratch[9].x = (float) Math.sin(desired);
                    scratch[9].y = (float) Math.cos(desired);
                    scratch[9].z = 0.0F;
                    scratch[9].magnitude = 3.0F + distance * 128.0F / 64.0F;
                    if (scratch[9].magnitude > 15.0F) {
                        scratch[9].magnitude = 15.0F;
                    }
                }
            }
        }
        if (best == 0.0F) {
            scratch[8].magnitude = 0.0F;
        }
        // Restores the cue ball because search() moves it onto each spot before calling this.
        bestError = best;
        balls[0].position.set(scratch[8]);
        return 0;
    }

    /**
     * outPos receives scratch[0], which holds the last working vector of solveShot(), for example
     * a pocket-to-ball unit vector; outVel receives the planned aim and power.
     */
    public final static void getResult(Vec2 outPos, Vec2 outVel) {
        outPos.set(scratch[0]);
        outVel.set(scratch[9]);
    }

    public final static void applyShot(Ball ball) {
        // Raises a zero or negative power to 0.01 so the strike always carries some force along
        // the planned x and y.
        if (scratch[9].magnitude <= 0.0F) {
            scratch[9].magnitude = 0.01F;
        }
        ball.applyStrike(scratch[9].magnitude, scratch[9].x, scratch[9].y, 0, 0, 0);
    }
}
