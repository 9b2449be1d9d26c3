package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

// Career → Arcade → Trick shots: a locked stage does nothing, a fouled try restarts the stage, the plant without a foul
// passes it and unlocks the next one, and the stage list comes back on it.
public class TrickShotTest
{
    @Test
    public void aFoulRestartsTheStageAndAPlantWithoutFoulUnlocksTheNext()
    {
        Arcade.startToArcade();
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(32);
        assertEquals("stage 0 shown", 0, SceneLayer.selection);
        Emulator.key(Emulator.RIGHT);
        assertEquals(1, SceneLayer.selection);
        Emulator.key(Emulator.FIRE);
        Emulator.pause(1000);
        // Stage 1 is still locked. After a second, FIRE has left the list in state 32 and opened
        // no menu.
        assertTrue("a locked stage does not start", GameScreen.menuState == 0 && GameScreen2.currentState == 32);
        Emulator.key(Emulator.LEFT);
        assertEquals(0, SceneLayer.selection);

        Arcade.play();
        List<String> seen = new ArrayList<String>();
        Arcade.toAim(seen);
        assertEquals("the stage's text", TextPager.getString(282), seen.get(0));
        assertEquals("FormationTable's layout 0", 3, GameScreen.ballCount);
        // Exact positions (delta 0) from layout 0, so the aim angle below depends on them.
        assertEquals(-74.078125F, GameScreen.balls[2].position.x, 0);
        assertEquals(162.73438F, GameScreen.balls[2].position.y, 0);

        // along the plant line: the cue ball sends ball 1 into ball 2, ball 2 into the corner pocket
        PoolEvent stage = BallPool.getCurrent();
        GameScreen.aimAngle = -162;
        Arcade.shoot(7.5F); // too soft for any ball to reach a cushion after the contact: a foul
        seen.clear();
        Arcade.toAim(seen);
        assertTrue(seen.toString(), seen.contains(TextPager.getString(194)));
        // A restart makes a new PoolEvent while the stage index stays 0.
        assertNotSame("the stage restarts", stage, BallPool.getCurrent());
        assertEquals(0, BallPool.getCurrentStage());
        // -2 is locked. -1 is unlocked, as the asserts below read it.
        assertEquals("nothing unlocked", -2, HighScores.getStageTier(1));

        // Set again after the restart, so the second try differs from the first only in power.
        GameScreen.aimAngle = -162;
        Arcade.shoot(10.5F); // ball 2 drops and the cue ball reaches a cushion
        seen.clear();
        Arcade.toMenu(32, seen);
        assertEquals(seen.toString(), TextPager.getString(245), seen.get(0));
        assertEquals(seen.toString(), TextPager.getString(243), seen.get(1));
        assertEquals("stage 1 unlocked", -1, HighScores.getStageTier(1));
        assertEquals("stage 2 still locked", -2, HighScores.getStageTier(2));
        assertEquals("the stage list shows the unlocked stage", 1, SceneLayer.selection);
        assertSame(StatusMenu.class, GameScreen2.currentScreen.getClass());
    }
}
