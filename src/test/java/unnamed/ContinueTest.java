package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Career -> Tournament -> Continue: the match left after a turn change comes back as it was saved then - the balls
// where they lay, the frames won, the player to shoot - read from the record store as the MIDlet reads it at start.
public class ContinueTest
{
    @Test
    public void continueRestoresTheSavedMatch()
    {
        Emulator.startToMainMenu();
        Tournament.startNew(122);
        Arcade.play();
        Tournament.settle(false, () -> GameScreen.ballCount == 10); // the CPU wins the lag and breaks,
        Tournament.settle(true, () -> GameScreen.framesWon[0] == 1); // the player wins the first frame
        Arcade.toAim(null); // and breaks the second
        Arcade.shoot(14);
        Emulator.waitFor("the next turn saved", () -> {
            if (GameScreen.messageCount != 0)
                Emulator.key(Emulator.FIRE);
            return (PlayerStats.activeFlags & 0x40000) == 0; // no longer the break's
        });
        // A snapshot taken before quitting, to compare against after the reload.
        int[] xs = PlayerStats.xs.clone(), ys = PlayerStats.ys.clone();
        boolean[] off = PlayerStats.potted.clone();
        int player = PlayerStats.currentPlayer, balls = GameScreen.ballCount, mode = PlayerStats.mode;
        int[] frames = GameScreen.framesWon.clone(), players = GameScreen.playerIds.clone();
        assertEquals(BallPool.getCurrentPlayer(), player);
        Tournament.quit();

        SaveStore.saveToRecord(); // the MIDlet closed (destroyApp saves),
        SaveStore.loadFromRecord(); // and started again (startApp reads the record): the match in memory is gone
        // Cleared so that these asserts can pass only on the values that Continue brings back.
        GameScreen.framesWon = new int[2];
        GameScreen.playerIds = new int[2];
        GameScreen.gameType = 0;
        Emulator.toCareer();
        Emulator.pick(147);
        Emulator.waitState(1);
        // Continue counts as shown only when its item is there without flag 1.
        assertTrue("Continue shown", Emulator.shown(1, 149));
        Emulator.pick(149);
        Emulator.waitState(2);
        Arcade.play();
        assertFalse("no versus screen, no lag, no new rack", GameScreen.phase == 0 || BallPool.getLagEvent() != null || BallPool.isBreakShot());
        assertEquals(122, GameScreen.gameType);
        assertEquals(balls, GameScreen.ballCount);
        for (int i = 0; i < balls; i++) {
            Vec2 at = GameScreen.balls[i].position;
            if (off[i])
                assertTrue("ball " + i + " potted", at.z > 0);
            else if (i > 0 || mode == 2) // after a foul the CPU, with ball in hand, puts the cue ball on a spot at once
                assertArrayEquals("ball " + i, new float[] { xs[i] / 128F, ys[i] / 128F, -6.640625F }, new float[] { at.x, at.y, at.z }, 0);
        }
        assertArrayEquals(frames, GameScreen.framesWon);
        assertArrayEquals(players, GameScreen.playerIds);
        assertEquals("the player to shoot", player, BallPool.getCurrentPlayer());
    }
}
