package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

// A shot's physics and the rules it feeds. The MIDlet is started to its main menu, where the game has built
// its table (GameScreen.prepareRestart: cushion, jaw and pocket points handed to Ball.setTable) and read the
// spin table (/misc.bin); the frame thread then runs only the menus. Each shot is laid out and played the way
// the game's own code does it: the balls placed as layoutBalls places them, resetShotState at the start of play,
// then doShot's clearPocketIndices, syncSimBalls and simBalls[0].strike, and runPhysics' loop of GameScreen.stepSimulation
// until no ball moves. What the rules read afterwards is read with the BallPool queries evaluateNineBallShot uses.
public class PhysicsTest
{
    /**
     * A resting ball's centre sits at z = -R. Off the table z is 13.28125, which is 2 × 6.640625.
     */
    private static final float R = 6.640625F, ON_TABLE = -6.640625F, OFF_TABLE = 13.28125F;
    /**
     * A cap on the loop, so a shot that never settles still ends; assertSettled then fails.
     */
    private static final int MAX_STEPS = 3000;

    private static int steps;
    /**
     * The cue ball's highest y and lowest y velocity over one shot, reset at each shot.
     */
    private static float maxY, minVelocityY;

    @BeforeClass
    public static void startGame()
    {
        Emulator.startToMainMenu();
        assertTrue("the table is built at start", Ball.cushions != null && GameScreen.simBalls != null);
        assertTrue("the spin table is read", MathTables.spinTable != null && MathTables.spinTable.length >= 196);
        // what picking 9-ball for a one-player quick match sets (GameScene, state 20)
        GameScreen.gameType = 122;
        BallPool.setCurrent(BallPool.newQuickMatchEvent(1, 122));
    }

    // balls[i] at (x, y) as layoutBalls racks them; the others of the first ten off the table
    private static void place(float[][] spots)
    {
        // Only the first ten balls are laid out, matching ballCount below.
        for (int i = 0; i < 10; i++) {
            Ball ball = GameScreen.balls[i];
            ball.setVelocity(0.0F, 0.0F, 0.0F);
            ball.setSpin(0.0F, 0.0F);
            ball.sideSpin = 0.0F;
            ball.radius = R;
            if (i < spots.length) {
                ball.setPosition(spots[i][0], spots[i][1], ON_TABLE);
                ball.flags = 0;
            } else {
                ball.setPosition(0.0F, 0.0F, OFF_TABLE);
                // Bits 0xe mark a ball off the table; the tests read flags & 0xe to tell potted
                // from on the table.
                ball.flags |= 14;
            }
        }
        GameScreen.ballCount = 10;
        // Ball 1 is the only ball on, so hitting it first is not an illegal collision.
        GameScreen.activeMask = 1 << 1;
    }

    /**
     * Invokes a static GameScreen method by reflection, private ones too. Any reflective failure
     * is rethrown unchecked.
     */
    private static Object call(String name, Class<?>[] types, Object... args)
    {
        try {
            Method m = GameScreen.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    // doShot's human branch and runPhysics' loop
    private static void shoot(float power, int aimAngle, int offsetX, int offsetY)
    {
        // This order comes from doShot. syncSimBalls must follow place, so simBalls start from the
        // laid-out balls that ball(i) later reads.
        call("resetShotState", new Class<?>[0]);
        call("clearPocketIndices", new Class<?>[0]);
        call("syncSimBalls", new Class<?>[0]);
        GameScreen.simBalls[0].strike(power, aimAngle, offsetX, offsetY, 0);
        // Cleared in finally even if a step throws, so the next test does not start with
        // simulating on.
        GameScreen.simulating = true;
        maxY = -Float.MAX_VALUE;
        minVelocityY = Float.MAX_VALUE;
        try {
            for (steps = 0; steps < MAX_STEPS; steps++) {
                int moving = (Integer) call("stepSimulation", new Class<?>[] { Ball[].class, int.class },
                        GameScreen.simBalls, GameScreen.ballCount);
                maxY = Math.max(maxY, GameScreen.simBalls[0].position.y);
                minVelocityY = Math.min(minVelocityY, GameScreen.simBalls[0].velocity.y);
                // stepSimulation returns how many balls still move; 0 ends the shot.
                if (moving == 0)
                    break;
            }
        } finally {
            GameScreen.simulating = false;
        }
    }

    private static int aimAt(float fromX, float fromY, float toX, float toY)
    {
        // 651.8986469044033 is 4096 / 2π. x comes first, so angle 0 points up the table (+y) and
        // 1024 points along +x.
        return (int) (MathTables.atan2(toX - fromX, toY - fromY) * 651.8986469044033);
    }

    private static Ball ball(int i)
    {
        return GameScreen.simBalls[i];
    }

    private static void assertSettled()
    {
        // Reaching MAX_STEPS means some ball was still moving.
        assertTrue("the balls come to rest", steps < MAX_STEPS);
        for (int i = 0; i < GameScreen.ballCount; i++)
            assertFalse("ball " + i + " at rest", ball(i).isMoving());
    }

    @Test
    public void cueBallStruckAtARestingBallPassesOnItsMotionAndBothSettle()
    {
        place(new float[][] { { 0.0F, -100.0F }, { 0.0F, 0.0F } });
        shoot(4.0F, 0, 0, 0);

        assertSettled();
        // A straight full-ball hit stops the cue ball one diameter (2R, about 13.28) short of the
        // object ball's centre.
        assertEquals("a full-ball hit stops the cue ball where it meets the object ball", -2 * R, ball(0).position.y, 1.0F);
        assertEquals(0.0F, ball(0).position.x, 0.01F);
        // 169.375 bounds the object ball as it bounds a ball at the top cushion in the rebound
        // test.
        assertTrue("the object ball runs on up the table: " + ball(1).position.y, ball(1).position.y > 50.0F && ball(1).position.y < 169.375F);
        assertEquals(0.0F, ball(1).position.x, 0.01F);
        assertEquals("both stay on the table", 0, (ball(0).flags | ball(1).flags) & 0xe);
        assertFalse("the rules see a first contact", BallPool.hasNoCollision());
        assertFalse("with the ball on", BallPool.hasIllegalCollision());
    }

    @Test
    public void ballDrivenIntoACushionRebounds()
    {
        place(new float[][] { { 0.0F, 100.0F } });
        shoot(5.0F, 0, 0, 0);

        assertSettled();
        assertTrue("it reaches the top cushion: " + maxY, maxY > 160.0F);
        assertTrue("and does not pass it: " + maxY, maxY <= 169.375F + 0.01F);
        assertTrue("it comes back off it, slower: " + minVelocityY, minVelocityY < -3.0F && minVelocityY > -10.0F);
        assertTrue("and rests well short of it: " + ball(0).position.y, ball(0).position.y < maxY - 50.0F);
        int cushion = BallPool.findLastEvent(-5, 0, 0x200);
        assertNotEquals("the cushion is reported", -1, cushion);
        assertEquals("as the top cushion", 3, BallPool.getEventTarget(cushion));
        assertTrue("with no ball hit: a foul for the rules", BallPool.hasNoCollision());
    }

    @Test
    public void ballReachingAPocketIsPottedAndReportedToBallPool()
    {
        // ball 1 on the line from the top-right corner pocket's mouth, the cue ball behind it on the same line
        place(new float[][] { { -22.5F, 65.9F }, { 37.5F, 125.9F } });
        // From cue ball to ball 1 dx = dy = 60, a 45° line, so ball 1 is struck full on toward the
        // pocket.
        shoot(6.0F, aimAt(-22.5F, 65.9F, 37.5F, 125.9F), 0, 0);

        assertSettled();
        // All three bits of 0xe set mark a potted ball.
        assertEquals("ball 1 is potted", 0xe, ball(1).flags & 0xe);
        assertEquals("in the top-right corner pocket", 5, ball(1).pocketIndex);
        assertTrue("and off the table", ball(1).position.z >= OFF_TABLE);
        assertEquals("the cue ball stays on", 0, ball(0).flags & 0xe);
        int pot = BallPool.findPotOfBall(0, 1);
        assertNotEquals("the pot is reported", -1, pot);
        assertEquals("with its pocket", 5, BallPool.getEventTarget(pot));
        assertEquals("as the one legal pot", 1, BallPool.countLegalPots());
        assertEquals(1 << 1, BallPool.collectBallMask());
        // -1 from findPotOfBall means no pot of that ball, here the cue ball.
        assertEquals("no scratch", -1, BallPool.findPotOfBall(0, 0));
    }

    @Test
    public void cueBallRunIntoASidePocketIsAScratch()
    {
        place(new float[][] { { 0.0F, 0.0F } });
        // 1024 sends the cue ball along +x from the centre, into the right side pocket.
        shoot(5.0F, 1024, 0, 0);

        assertSettled();
        assertEquals("the cue ball drops", 0xe, ball(0).flags & 0xe);
        assertEquals("in the right side pocket", 4, ball(0).pocketIndex);
        int pot = BallPool.findPotOfBall(0, 0);
        assertNotEquals("the rules see the cue ball potted", -1, pot);
        assertEquals(4, BallPool.getEventTarget(pot));
        assertEquals("no legal pot", 0, BallPool.countLegalPots());
    }

    // The spin selector's dot up (spinY > 0) is top spin, down is back spin (GameScreen draws it at cy - spinY).
    @Test
    public void topSpinFollowsTheObjectBallAndBackSpinDrawsBack()
    {
        float contact = -2 * R;
        place(new float[][] { { 0.0F, -20.0F }, { 0.0F, 0.0F } });
        // offsetY 767 is top spin; -767 below is back spin.
        shoot(6.0F, 0, 0, 767);
        assertSettled();
        // contact + 2R is 0, the object ball's start: the cue ball must run past where the object
        // ball was.
        assertTrue("top spin: the cue ball follows through: " + maxY, maxY > contact + 2 * R);

        place(new float[][] { { 0.0F, -20.0F }, { 0.0F, 0.0F } });
        shoot(6.0F, 0, 0, -767);
        assertSettled();
        // Two diameters (4R) behind the contact point, so the draw is more than a dead stop.
        assertTrue("back spin: the cue ball is drawn back: " + ball(0).position.y, ball(0).position.y < contact - 4 * R);
        assertTrue("the object ball is still driven on", ball(1).position.y > 50.0F);
    }
}
