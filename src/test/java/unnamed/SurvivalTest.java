package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Career → Arcade → Survival: a 60-second clock, and a cleared rack adds 20 seconds and moves on to the next game type.
public class SurvivalTest
{
    @Test
    public void aClearedRackAddsTwentySecondsAndTheNextGameType()
    {
        Arcade.startToArcade();
        // Two DOWNs from the first Arcade item reach Survival.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(25);
        Arcade.play();
        Arcade.toAim(null);
        int clock = Arcade.hud("arcadeClock");
        // The clock has run since play began, so anything from 51 to 60 passes.
        assertTrue("a 60-second clock: " + clock, clock <= 60 && clock > 50);
        assertEquals("9-ball first", 122, GameScreen.gameType);

        // the rack down to balls 1 and 9, each in line with the cue ball and a middle pocket
        Arcade.takeOff(2, 3, 4, 5, 6, 7, 8);
        GameScreen.balls[0].position.set(0, 0, -6.640625F);
        GameScreen.balls[1].position.set(-67.4375F, 0, -6.640625F);
        GameScreen.balls[9].position.set(67.4375F, 0, -6.640625F);
        Arcade.aimAt(1);
        Arcade.shoot(9);
        Arcade.toAim(null);
        assertEquals("ball 1 potted", 14, GameScreen.balls[1].flags & 0xe);

        int before = Arcade.hud("arcadeClock");
        long start = System.currentTimeMillis();
        Arcade.aimAt(9);
        Arcade.shoot(9);
        Emulator.waitFor("the next rack", () -> GameScreen.gameType != 122);
        // Rounded up to whole seconds, so the wait is never under-counted: 1001 ms gives 2.
        int seconds = (int) ((System.currentTimeMillis() - start + 999) / 1000);
        int after = Arcade.hud("arcadeClock");
        // the pot itself adds 3 seconds: without the rack's 20 the clock could not gain more than that
        assertTrue(before + " s, then " + after + " s after " + seconds + " s", after >= before + 23 - seconds && after <= before + 23);
        assertEquals("US 8-ball next", 123, GameScreen.gameType);
        assertEquals(123, BallPool.getGameType());
        // The next game type is racked in full, with 16 balls.
        assertEquals(16, GameScreen.ballCount);
    }
}
