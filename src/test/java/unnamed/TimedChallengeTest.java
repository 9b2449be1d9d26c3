/*
 * Enters a timed challenge made selectable by forcing a stage score, then pots three balls in a
 * row while catching the floating score text. It then checks the final score, the clock, the best
 * score, the medal tier, the unlock and the end message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

// Career → Arcade → Timed challenges, CHALLENGE1: pots score with the combo multiplier and a floating "+N", the
// challenge ends when the table is cleared, the time left is added, the best score and the medal are kept, and the
// next challenge is unlocked.
public class TimedChallengeTest
{
    @Test
    public void aClearedTableScoresPotsWithComboAndTheTimeLeftWinsBronzeAndUnlocksTheNext()
    {
        Arcade.startToArcade();
        HighScores.forceStageScore(6, 0); // what passing trick shot 5 does
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(12);
        assertEquals(6, SceneLayer.selection);
        Arcade.play();
        Arcade.toAim(null);
        int clock = Arcade.hud("arcadeClock");
        assertTrue("FormationTable's 30 s running: " + clock, clock <= 30 && clock > 25);
        assertEquals(7, GameScreen.ballCount);
        // With balls 4 to 6 off, balls 1 to 3 are left to pot in turn.
        Arcade.takeOff(4, 5, 6);

        int[] floating = { 0 };
        for (int ball = 1; ball <= 3; ball++) {
            Arcade.aimAt(ball);
            Arcade.shoot(9);
            Emulator.waitFor("the shot's end", () -> {
                // The floating text may be gone by the shot's end, so its value is caught on every
                // poll.
                if (GameScreen.floatingCount > 0)
                    floating[0] = GameScreen.floatingTexts[0][0];
                return GameScreen.state == 0 || BallPool.getCurrent().isDone();
            });
            // Only balls 1 and 2 go back to aiming; after ball 3 the table is clear and the
            // challenge ends instead.
            if (ball == 2) {
                assertEquals("50 for a pot, then 50 x 2 for the second in a row", 150, Arcade.hud("arcadeScore"));
                assertEquals("floating +N", 100, floating[0]);
                Arcade.toAim(null);
            } else if (ball == 1) {
                Arcade.toAim(null);
            }
        }
        List<String> seen = new ArrayList<String>();
        Emulator.waitFor("the end of the challenge", () -> GameScreen.messageCount != 0);
        int score = Arcade.hud("arcadeScore");
        // The pots add 50 + 100 + 150 = 300, the third at x3; for example, 12 seconds left would
        // give 420.
        assertTrue("the time left, 10 points a second, is added: " + score, score > 300 && (score - 300) % 10 == 0);
        assertEquals(0, Arcade.hud("arcadeClock"));
        assertEquals("best score kept", score, HighScores.getStageScore(6));
        // Tier is 1 once the score reaches the second threshold, else 0; the next line requires at
        // least the first threshold.
        int tier = score >= FormationTable.stageMedalScores[6][1] ? 1 : 0;
        assertTrue(score >= FormationTable.stageMedalScores[6][0]);
        assertEquals("medal", tier, HighScores.getStageTier(6));
        assertEquals("next challenge unlocked", -1, HighScores.getStageTier(7));
        Arcade.toMenu(38, seen);
        // The end message is text 247 with 125 + tier filled in, so it differs by tier.
        assertEquals(TextPager.formatString(247, new int[] { 125 + tier }), seen.get(0));
    }
}
