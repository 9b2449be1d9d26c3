/*
 * Simulates one pool ball: its position, velocity and three spin values, checked against a static
 * table of cushion polylines and six pocket points that every ball shares. step() refreshes the
 * moving bit in flags and asks ContactSolver to schedule the earliest ball-to-ball and cushion
 * contacts within dt. move() advances the position, and bounce() reflects the contact velocity off
 * a cushion segment. applyFriction, applySpin and checkPocket change velocity and pocket state
 * between steps through flags and pocketIndex, which reset() clears. setTable must run before step
 * or checkPocket, and the static scratch vectors are overwritten by every ball that uses them.
 */
package unnamed;

public final class Ball
{
    static
    {
        new Vec2();
        new Vec2();
    }

    /**
     * Leaves radius at 0, so the caller must assign it before overlaps or findBallHits give
     * meaningful results.
     */
    public Ball(int index)
    {
        position = new Vec2();
        velocity = new Vec2();
        flags = 0;
        sideSpin = 0.0F;
        perpendicularSpin = 0.0F;
        topSpin = 0.0F;
        this.index = index;
    }

    public final void copyPosition(Vec2 vec)
    {
        position.set(vec);
    }

    public final void setPosition(float x, float y, float z)
    {
        position.x = x;
        position.y = y;
        position.z = z;
    }

    public final void setVelocity(float x, float y, float z)
    {
        velocity.x = x;
        velocity.y = y;
        velocity.z = z;
    }

    /**
     * Static, so one table serves every ball; pocketPoints needs at least six entries because
     * findPocket reads indices 0 to 5.
     */
    public static final void setTable(Vec2 cushionPoints[], Vec2 cushionPointsAlt[], Vec2 pocketPoints[])
    {
        cushions = cushionPoints;
        pocketRing = cushionPointsAlt;
        pockets = pocketPoints;
    }

    /**
     * Reads the velocity components rather than the moving bit in flags, so it is true even before
     * step has set that bit.
     */
    public final boolean isMoving()
    {
        if(velocity.x != 0.0F)
        {
            return true;
        }
        if(velocity.y != 0.0F)
        {
            return true;
        }
        if(velocity.z != 0.0F)
        {
            return true;
        }
        return false;
    }

    /**
     * Bit 4 is set by checkPocket once a pocket is in range and cleared again if the ball leaves
     * it before being potted.
     */
    public final boolean isFalling()
    {
        if((flags & 4) != 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final void setColor(int colorIndex)
    {
        color = GameScreen.colorPalette[colorIndex];
        // Forces the alpha byte to opaque while leaving the palette colour's RGB bits unchanged.
        argb = color | 0xff000000;
    }

    /**
     * Square test, not a circle: with range 2, position (3,1) and point (0,0), dx is 3, which
     * exceeds 2, so the result is false.
     */
    public final boolean isNear(float range, Vec2 point)
    {
        float dx = position.x - point.x;
        if(!(dx > range) && !(dx < -range))
        {
            float dy = position.y - point.y;
            if(!(dy > range) && !(dy < -range))
            {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Bounding-square test on x and y with the summed radii; it returns 1 or 0 as an int and
     * ignores z.
     */
    public final int overlaps(Ball ball)
    {
        float dx = position.x - ball.position.x;
        float range = radius + ball.radius;
        if(!(dx > range) && !(dx < -range))
        {
            float dy = position.y - ball.position.y;
            if(!(dy > range) && !(dy < -range))
            {
                return 1;
            }
            return 0;
        }
        return 0;
    }

    // Mirrors the x/y part of vec at the line along wall.
    private static void reflect(Vec2 vec, Vec2 wall)
    {
        Vec2 normal = Vec2.obtain();
        Vec2 result = Vec2.obtain();
        // Rotating the wall direction by 90 degrees gives its normal, and v - 2(v·n)n mirrors v.
        // For wall (1,0) the normal is (0,1), and v = (3,-4) becomes (3,4). Only x and y are
        // copied back, so z is kept.
        normal.x = -wall.y;
        normal.y = wall.x;
        normal.z = 0.0F;
        normal.normalize();
        normal.scale((vec.x * normal.x + vec.y * normal.y) * 2.0F);
        vec.subtract(normal, result);
        vec.x = result.x;
        vec.y = result.y;
        Vec2.release(normal);
        Vec2.release(result);
    }

    // Maps a cushion segment to the side of the table, -1 for pocket segments.
    public static int cushionSide(int i)
    {
        switch(i)
        {
            case 0:
            case 1:
            case 2:
                return 3;

            case 7:
            case 8:
            case 9:
                return 2;

            case 14:
            case 15:
            case 16:
                return 1;

            case 21:
            case 22:
            case 23:
                return 0;

            case 28:
            case 29:
            case 30:
                return 5;

            case 35:
            case 36:
            case 37:
                return 4;

            default:
                return -1;
        }
    }

    /**
     * Compares squared distances so no square root is needed, and returns the first of the six
     * pockets that is closer than maxDistance.
     */
    private final int findPocket(float maxDistance)
    {
        float maxDistanceSq = maxDistance * maxDistance;
        for(int i = 0; i < 6; i++)
        {
            if((pockets[i].x - position.x) * (pockets[i].x - position.x) + (pockets[i].y - position.y) * (pockets[i].y - position.y) < maxDistanceSq)
            {
                return i;
            }
        }

        return -1;
    }

    public final int move(float dt)
    {
        // A resting ball is left untouched and reports 0, so no contact bit is set for it.
        if(velocity.x == 0.0F && velocity.y == 0.0F && velocity.z == 0.0F)
        {
            return 0;
        }
        // The displacement velocity*dt is built in the shared ball_scratch, which any later user
        // of that scratch overwrites.
        velocity.scaleTo(dt, ball_scratch);
        position.add(ball_scratch);
        offsetX += ball_scratch.x;
        offsetY += ball_scratch.y;
        // Returns a one-bit mask built from this ball's contact slot.
        return 1 << contacts.index;
    }

    public final void checkPocket(int ballIndex)
    {
        int pocket;
        // A pocket found within half of tableGeometry[8] is stored in pocketIndex and stays until
        // reset(). A pocket found only within the full distance is used for this call alone.
        if(pocketIndex == -1)
        {
            pocketIndex = findPocket(GameScreen.tableGeometry[8] * 0.5F);
            if(pocketIndex == -1)
            {
                pocket = findPocket(GameScreen.tableGeometry[8]);
            } else
            {
                pocket = pocketIndex;
            }
        } else
        {
            pocket = pocketIndex;
        }
        // Above this height the ball counts as potted. All three bits of 0xe are set, the moving
        // bit is cleared and motion stops, and the event is logged only the first time and only
        // while simulating.
        if(position.z > 13.28125F)
        {
            if((flags & 0xe) != 14)
            {
                flags |= 0xe;
                flags &= ~1;
                setVelocity(0.0F, 0.0F, 0.0F);
                if(GameScreen.simulating)
                {
                    GameScreen.addEvent(5, 0, CueController.s_replayTime);
                }
            }
            return;
        }
        if(pocket != -1 && position.z < 13.28125F)
        {
            flags |= 4;
            Vec2 toPocket = new Vec2();
            toPocket.x = pockets[pocket].x - position.x;
            toPocket.y = pockets[pocket].y - position.y;
            toPocket.normalize();
            // pocketIndex is still -1 here only when the pocket came from the wider search.
            if(pocketIndex == -1)
            {
                // only near the pocket: pull the ball towards it
                velocity.x += toPocket.x * 0.5F;
                velocity.y += toPocket.y * 0.5F;
                return;
            }
            // The pot event is added only if none is recorded yet for this ball, so repeated calls
            // while the ball drops do not duplicate it.
            if(BallPool.findPotOfBall(0, ballIndex) == -1)
            {
                BallPool.addPotEvent(pocketIndex, ballIndex, (int)(CueController.s_replayTime * 256.0F), pockets[pocketIndex]);
            }
            if(pocketIndex == 1 || pocketIndex == 4)
            {
                velocity.x = toPocket.x * 1.1F;
                velocity.y = toPocket.y * 1.1F;
            }
            // An initial vertical speed of 2.65625 is seeded and then grows by 1.2 on every call
            // (2.65625, 3.1875, ...) until the height threshold above marks the ball potted.
            if(velocity.z == 0.0F)
            {
                velocity.z = 2.65625F;
            }
            velocity.z *= 1.2F;
        } else
        if((flags & 0xe) != 14)
        {
            // Leaving pocket range clears the falling bit unless the ball is already potted.
            flags &= ~4;
        }
    }

    public final float step(Ball balls[], int count, float dt)
    {
        boolean moving = false;
        // Potted balls neither refresh the moving bit nor look for ball contacts.
        if((flags & 0xe) != 14)
        {
            if(velocity.x == 0.0F && velocity.y == 0.0F && velocity.z == 0.0F)
            {
                flags &= ~1;
            } else
            {
                flags |= 1;
                moving = true;
            }
            findBallHits(balls, count, moving, dt);
        }
        if((flags & 1) != 0)
        {
            // A ball marked as inside a pocket area (bit 8) is tested against the pocketRing
            // polyline instead. CueController offsets that polyline for pocketIndex before the
            // test and removes the offset afterwards, so the shared array is left as it was.
            if((flags & 8) != 8)
            {
                findCushionHits(cushions, dt);
            } else
            {
                CueController.addOffset(pocketRing, pocketIndex);
                findCushionHits(pocketRing, dt);
                CueController.subtractOffset(pocketRing, pocketIndex);
            }
        }
        return contacts.time;
    }

    /**
     * Skips its own contact slot and potted balls, and scans the others from the highest index
     * down.
     */
    private float findBallHits(Ball balls[], int count, boolean moving, float dt)
    {
        float earliest = dt;
        Vec2 rel = ball_scratch;
        Vec2 relVel = ball_scratch2;
        for(int n = count - 1; n >= 0; n--)
        {
            Ball other = balls[n];
            if(n != contacts.index && (other.flags & 0xe) != 14)
            {
                // With relative position r and relative velocity v, |r + t·v| = 2·radius gives t =
                // (-(r·v) - sqrt((r·v)^2 - |v|^2(|r|^2 - 4·radius^2))) / |v|^2. The smaller root
                // is the moment of first touch, computed with this ball's radius doubled.
                position.subtract(other.position, rel);
                velocity.subtract(other.velocity, relVel);
                float proj = rel.dot(relVel);
                float projSq = proj * proj;
                float speedSq = relVel.x * relVel.x + relVel.y * relVel.y;
                // time at which the distance between the balls equals two radii
                float hit = (float)(-proj - Math.sqrt(projSq - speedSq * (rel.x * rel.x + rel.y * rel.y - radius * 2.0F * (radius * 2.0F)))) / speedSq;
                // A negative discriminant gives NaN, and a zero relative speed gives NaN or
                // infinity; both fail this test, so no contact is scheduled. The window allows a
                // margin of 1.953125E-5 past dt, and the scheduled time is moved back by the same
                // margin so the balls stop just short of touching.
                if(hit > 0.0F && hit < dt + 1.953125E-005F)
                {
                    earliest = ContactSolver.scheduleOn(contacts.index, n, hit - 1.953125E-005F);
                }
            }
        }

        return earliest;
    }

    private final void findCushionHits(Vec2 segments[], float dt)
    {
        // The end point is position plus the raw velocity, not scaled by dt, so the hit fraction
        // below is measured in the same time unit as dt.
        ball_scratch.set(velocity);
        ball_scratch.z = 0.0F;
        float endX = position.x + ball_scratch.x;
        float endY = position.y + ball_scratch.y;
        // A short step whose end point stays inside the box of ±80.71875 by ±169.375 skips the
        // segment tests entirely.
        if(dt <= 1.0F && endX < 80.71875F && endX > -80.71875F && endY < 169.375F && endY > -169.375F)
        {
            return;
        }
        Vec2 segStart = ball_scratch2;
        Vec2 segEnd = ball_scratch3;
        // The polyline is open: it tests consecutive pairs of points, and the last point does not
        // join back to the first.
        int last = segments.length - 1;
        Vec2 moveStart = ball_scratch4;
        moveStart.set(position.x, position.y, 0.0F);
        Vec2 moveEnd = ball_scratch5;
        moveEnd.set(endX, endY, 0.0F);
        for(int n = 0; n < last; n++)
        {
            segStart.set(segments[n]);
            segEnd.set(segments[n + 1]);
            // intersection of the movement with the cushion segment
            float denom;
            // denom is zero for a movement parallel to the segment, and such segments are skipped.
            // Example: moving from (0,0) to (10,0) against a segment from (5,-1) to (5,1) gives
            // denom 20, moveNum 10 and segNum 10, so hit is 0.5 along the move and along is 0.5
            // along the segment.
            if((denom = (segEnd.y - segStart.y) * (moveEnd.x - moveStart.x) - (segEnd.x - segStart.x) * (moveEnd.y - moveStart.y)) != 0.0)
            {
                float moveNum = (segEnd.x - segStart.x) * (moveStart.y - segStart.y) - (segEnd.y - segStart.y) * (moveStart.x - segStart.x);
                float segNum = (moveEnd.x - moveStart.x) * (moveStart.y - segStart.y) - (moveEnd.y - moveStart.y) * (moveStart.x - segStart.x);
                float hit = moveNum / denom;
                float along;
                if((along = segNum / denom) >= 0.0F && along <= 1.0F && hit >= 0.0F && hit < dt + 1.953125E-005F)
                {
                    ContactSolver.scheduleOff(contacts.index, n, hit - 1.953125E-005F);
                }
            }
        }
    }

    /**
     * Works on contacts.velocity, not velocity. A ball already inside a pocket area treats every
     * segment as a pocket segment.
     */
    public final void bounce(int segment, Vec2 segments[])
    {
        Vec2 vec = Vec2.obtain();
        Vec2 vec2 = Vec2.obtain();
        Vec2 segStart = Vec2.obtain();
        Vec2 segEnd = Vec2.obtain();
        int side = cushionSide(segment);
        if((flags & 8) != 0)
        {
            side = -1;
        }
        segStart.set(segments[segment]);
        segEnd.set(segments[segment + 1]);
        segStart.subtract(segEnd, segmentDir);
        reflect(contacts.velocity, segmentDir);
        // A pocket segment records the nearest pocket, sets bit 8 so later steps use pocketRing,
        // and keeps only a quarter of the speed.
        if(side == -1)
        {
            pocketIndex = GameScreen.nearestPocket(position);
            flags |= 8;
            contacts.velocity.x = contacts.velocity.x * 0.25F;
            contacts.velocity.y = contacts.velocity.y * 0.25F;
        } else
        {
            contacts.velocity.x = contacts.velocity.x * 0.75F;
            contacts.velocity.y = contacts.velocity.y * 0.75F;
            // On a rail, side spin pushes the rebound along the rail: sides 3 and 0 change x,
            // sides 1, 2, 4 and 5 change y, and the sign depends on which half of the table the
            // ball is in. For example, sideSpin 1 on side 2 with px > 0 adds 2 to y and halves
            // sideSpin to 0.5. Top and perpendicular spin are damped only when side spin is
            // nonzero.
            if(sideSpin != 0.0F)
            {
                float px = position.x;
                float py = position.y;
                float spin = sideSpin;
                if(side != 3 && side != 0)
                {
                    if(side == 2 || side == 1 || side == 4 || side == 5)
                    {
                        if(px > 0.0F)
                        {
                            contacts.velocity.y += spin * 2.0F;
                        } else
                        {
                            contacts.velocity.y -= spin * 2.0F;
                        }
                        sideSpin *= 0.5F;
                    }
                } else
                {
                    if(py < 0.0F)
                    {
                        contacts.velocity.x += spin * 2.0F;
                    } else
                    {
                        contacts.velocity.x -= spin * 2.0F;
                    }
                    sideSpin *= 0.5F;
                }
                topSpin *= 0.15625F;
                perpendicularSpin *= 0.15625F;
            }
        }
        Vec2.release(vec);
        Vec2.release(vec2);
        Vec2.release(segStart);
        Vec2.release(segEnd);
    }

    /**
     * Takes a constant 0.2 off the x/y speed and keeps the direction: a speed of 0.5 becomes 0.3,
     * so both components are scaled by 0.6. At 0.0001 or below, the ball stops and its moving bit
     * is cleared. z is untouched.
     */
    public final void applyFriction()
    {
        float absX = velocity.x;
        if(absX < 0.0F)
        {
            absX = -absX;
        }
        float absY = velocity.y;
        if(absY < 0.0F)
        {
            absY = -absY;
        }
        float speed = (float)Math.sqrt(absX * absX + absY * absY);
        float reducedSpeed = speed - Math.min(speed, 0.2F);
        if(speed > 0.0001 && reducedSpeed > 0.0001)
        {
            velocity.x = velocity.x * reducedSpeed / speed;
            velocity.y = velocity.y * reducedSpeed / speed;
            return;
        }
        velocity.x = 0.0F;
        velocity.y = 0.0F;
        flags &= ~1;
    }

    public final void setSpin(float top, float perpendicular)
    {
        topSpin = top;
        perpendicularSpin = perpendicular;
    }

    public final void applySpin()
    {
        // Spin has no effect while the ball is falling or inside a pocket area.
        if((flags & 0xc) != 0)
        {
            return;
        }
        float oldTop = topSpin;
        float oldPerpendicular = perpendicularSpin;
        if(topSpin != 0.0F || perpendicularSpin != 0.0F)
        {
            float absTop = topSpin;
            float absPerpendicular = perpendicularSpin;
            if(absTop < 0.0F)
            {
                absTop = -absTop;
            }
            if(absPerpendicular < 0.0F)
            {
                absPerpendicular = -absPerpendicular;
            }
            // The smaller magnitude is weighted by 2.734375 before 4 is taken off the total.
            // Example: top 10 and perpendicular 0 give a total of 10, reduced to 6, so top becomes
            // 6, and the lost 4 takes 2 off velocity.x.
            if(absTop < absPerpendicular)
            {
                absTop *= 2.734375F;
            } else
            {
                absPerpendicular *= 2.734375F;
            }
            float total = absTop + absPerpendicular;
            float reduced;
            if((reduced = total - 4.0F) < 0.01F)
            {
                perpendicularSpin = 0.0F;
                topSpin = 0.0F;
            } else
            {
                float scale = reduced / total;
                topSpin *= scale;
                perpendicularSpin *= scale;
            }
            // the spin lost turns into velocity
            float lostTop = oldTop - topSpin;
            float lostPerpendicular = oldPerpendicular - perpendicularSpin;
            velocity.x -= lostTop / 2.0F;
            velocity.y -= lostPerpendicular / 2.0F;
        }
        if(sideSpin != 0.0F)
        {
            // Side spin decays by 1/128 per call and never reaches zero through this step alone.
            sideSpin -= sideSpin / 128F;
        }
    }

    public final void reset()
    {
        // Clearing pocketIndex makes the next checkPocket search for a pocket again.
        pocketIndex = -1;
        contacts.resetCursor();
    }

    public final void strike(float power, int angle, int spinX, int spinY, int table)
    {
        applyStrike(power, CueController.sinAngle(angle), CueController.cosAngle(angle), spinX, spinY, table);
    }

    public final void applyStrike(float power, float dirX, float dirY, int spinX, int spinY, int table)
    {
        float forceX = dirX * power;
        float forceY = dirY * power;
        // Clamping to ±767 keeps the neighbouring cell within -3..3. fracX is the low 8 bits of
        // the magnitude, and the division truncates toward zero: spinX 300 gives cell 1, next 2
        // and frac 44, while -300 gives cell -1, next -2 and frac 44.
        if(spinX >= 768)
        {
            spinX = 767;
        }
        if(spinX <= -768)
        {
            spinX = -767;
        }
        if(spinY >= 768)
        {
            spinY = 767;
        }
        if(spinY <= -768)
        {
            spinY = -767;
        }
        int fracX = spinX < 0 ? (-spinX & 0xff) : spinX & 0xff;
        int fracY = spinY < 0 ? (-spinY & 0xff) : spinY & 0xff;
        int cellX;
        if((cellX = spinX / 256) >= 3)
        {
            cellX = 2;
        } else
        if(cellX <= -3)
        {
            cellX = -2;
        }
        int nextX;
        if(spinX < 0)
        {
            nextX = cellX - 1;
        } else
        {
            nextX = cellX + 1;
        }
        int cellY;
        if((cellY = spinY / 256) >= 3)
        {
            cellY = 2;
        } else
        if(cellY <= -3)
        {
            cellY = -2;
        }
        int nextY;
        if(spinY < 0)
        {
            nextY = cellY - 1;
        } else
        {
            nextY = cellY + 1;
        }
        // four neighbouring cells of the 7x7 spin grid, four values per cell
        int offsets[] = {(cellX + 3 + (cellY + 3) * 7 + table * 49) * 4, (nextX + 3 + (cellY + 3) * 7 + table * 49) * 4,
                (cellX + 3 + (nextY + 3) * 7 + table * 49) * 4, (nextX + 3 + (nextY + 3) * 7 + table * 49) * 4};
        try
        {
            // Only three of each cell's four ints are read. Slots 0 to 3 hold the corner values,
            // slots 5 and 6 hold the results interpolated along x, and slot 6 is then reused for
            // the final value interpolated along y, in 8-bit fixed point (>> 8).
            int forward[] = new int[8];
            int lateral[] = new int[8];
            int side[] = new int[8];
            for(int n = 0; n < 4; n++)
            {
                forward[n] = MathTables.spinTable[offsets[n] + 0];
                lateral[n] = MathTables.spinTable[offsets[n] + 1];
                side[n] = MathTables.spinTable[offsets[n] + 2];
            }
            forward[5] = forward[0] + ((forward[1] - forward[0]) * fracX >> 8);
            lateral[5] = lateral[0] + ((lateral[1] - lateral[0]) * fracX >> 8);
            side[5] = side[0] + ((side[1] - side[0]) * fracX >> 8);
            forward[6] = forward[2] + ((forward[3] - forward[2]) * fracX >> 8);
            lateral[6] = lateral[2] + ((lateral[3] - lateral[2]) * fracX >> 8);
            side[6] = side[2] + ((side[3] - side[2]) * fracX >> 8);
            forward[6] = forward[5] + ((forward[6] - forward[5]) * fracY >> 8);
            lateral[6] = lateral[5] + ((lateral[6] - lateral[5]) * fracY >> 8);
            side[6] = side[5] + ((side[6] - side[5]) * fracY >> 8);
            // The table values (divided by 128) act as a rotation onto the strike force, splitting
            // it into top and perpendicular spin. Side spin is taken from the table directly.
            topSpin = (forward[6] / 128F) * forceY + (lateral[6] / 128F) * forceX;
            perpendicularSpin = (lateral[6] / 128F) * forceY - (forward[6] / 128F) * forceX;
            sideSpin = side[6] / 128F;
        }
        catch(Throwable e)
        {
            topSpin = 0.0F;
            perpendicularSpin = 0.0F;
            sideSpin = 0.0F;
        }
        topSpin *= 2.0F;
        perpendicularSpin *= 2.0F;
        sideSpin *= 2.0F;
        ("topSpin: " + topSpin).length();
        ("perpendicularSpin: " + perpendicularSpin).length();
        ("sideSpin: " + sideSpin).length();
        // The ball is launched at twice the applied force with no vertical speed and is marked as
        // moving.
        velocity.x = forceX * 2.0F;
        velocity.y = forceY * 2.0F;
        velocity.z = 0.0F;
        flags |= 1;
    }

    public int index;
    /**
     * Running total of the x/y displacement added by move(); nothing here resets it.
     */
    public float offsetX = 0.0F;
    public float offsetY = 0.0F;
    public Vec2 position;
    public Vec2 velocity;
    /**
     * Holds the direction of the last cushion segment hit, written by bounce().
     */
    public Vec2 segmentDir = new Vec2();
    /**
     * -1 means no pocket is locked in. It is set by checkPocket or bounce and cleared by reset().
     */
    public int pocketIndex = -1;
    public static Vec2 cushions[];
    public static Vec2 pocketRing[];
    private static Vec2 pockets[];
    public ContactSolver contacts = new ContactSolver();
    /**
     * Static scratch vectors shared by every ball; a value in them lasts only until the next
     * method that writes them.
     */
    public static Vec2 ball_scratch = new Vec2();
    public static Vec2 ball_scratch2 = new Vec2();
    public static Vec2 ball_scratch3 = new Vec2();
    public static Vec2 ball_scratch4 = new Vec2();
    public static Vec2 ball_scratch5 = new Vec2();
    // bit 1: moving, bit 4: falling into a pocket, bit 8: inside a pocket area, 0xe: potted
    public int flags;
    public float radius;
    public int color;
    public int argb;
    public float topSpin;
    public boolean isPreview = false;
    public float perpendicularSpin;
    public float sideSpin;

}
