package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Quick match with the CPU on both sides (no human player: humanPlayers 0, read from the match event as BallPool.setCurrent
// reads it): a frame of each game type from the lag to its result and back to the main menu. The rack is cut down to
// the balls that decide the frame, as the arcade's tests take balls off, so that a frame takes a few shots.
public class QuickMatchTest
{
    @Test
    public void aFrameOfEachGameTypePlaysToItsResult()
    {
        Emulator.startToMainMenu();
        frame(122);
        frame(123);
        frame(124);
    }

    // Plays a frame of this game type with the 1 and the 9 racked (in 8-ball the 8 too).
    private static void frame(int gameType)
    {
        QuickMatch.start(171, gameType);
        BallPool.getCurrent().setParam(1, 0);
        GameScreen.humanPlayers = 0;
        java.util.List<String> seen = new java.util.ArrayList<>();
        // A frame between two CPUs takes several shots, so this wait allows up to 300000 ms.
        Emulator.waitFor("the frame's end", 300000, () -> {
            if (GameScreen.ballCount > 1 && BallPool.isBreakShot() && GameScreen.state != 4 && GameScreen.state != 5)
                for (int i = 2; i < GameScreen.ballCount; i++)
                    if (i != 9 && (i != 8 || gameType == 122))
                        Arcade.takeOff(i); // at each rack, before its break
            // Ends only once no message is left and the menu is closed, so seen ends with the
            // frame's result.
            return dismiss(seen) && GameScreen.menuState == 0;
        });
        Emulator.waitState(0);
        assertTrue("the lag: " + seen, seen.stream().anyMatch(m -> m.endsWith("wins the lag!")));
        assertEquals("one frame won", 1, GameScreen.framesWon[0] + GameScreen.framesWon[1]);
        // One frame in total leaves framesWon[1] at 0 or 1, so it is the winning side's index into
        // playerIds.
        String winner = GameScreen.getPlayerName(GameScreen.playerIds[GameScreen.framesWon[1]]);
        // The result message is the last one read before the main menu.
        assertEquals(TextPager.formatStringArray(240, new String[] { winner }), seen.get(seen.size() - 1));
    }

    // Reads and dismisses the message shown; true when none is.
    private static boolean dismiss(java.util.List<String> seen)
    {
        if (GameScreen.menuState != 1 || GameScreen.messageCount == 0)
            return true;
        Arcade.read(seen);
        Emulator.key(Emulator.FIRE);
        return false;
    }
}
