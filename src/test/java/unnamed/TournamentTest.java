/*
 * Starts a tournament and checks the round-0 draw, then wins the player's match with the developer
 * code. It checks that every round-0 result fed round 1, then loses the next match and checks that
 * the bracket resets. Each settle call continues from where the last one stopped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Career -> Tournament -> New: a 32-player bracket with the player first; a best-of-3 match won moves the player on,
// pays 5 skill coins and settles the other matches of the round by skill; a match lost ends the tournament with
// the "out" message and back to Career.
public class TournamentTest
{
    @Test
    public void aRoundWonAdvancesTheBracketAndPaysCoins()
    {
        Emulator.startToMainMenu();
        Tournament.startNew(122);
        assertEquals(0, TileGrid.getCurrentRound());
        // 16 matches x 2 sides gives 32 slots, so marking all 32 ids also proves that no id is
        // drawn twice.
        boolean[] drawn = new boolean[32];
        for (int i = 0; i < 16; i++)
            for (int side = 0; side < 2; side++)
                drawn[TileGrid.getMatch(0, i).playerIds[side]] = true;
        for (int id = 0; id < 32; id++)
            assertTrue("player " + id + " in the draw", drawn[id]);
        assertEquals("the player's match first", 31, TileGrid.getMatch(0, 0).playerIds[0]);

        Arcade.play();
        assertEquals(TileGrid.getMatch(0, 0).playerIds[1], GameScreen.playerIds[1]);
        assertEquals("best of 3", 3, GameScreen.matchFrames);
        // Each settle runs until its condition holds: the lag until ballCount is 10, then one
        // frame, then the rest of the match until round 1 starts.
        Tournament.settle(true, () -> GameScreen.ballCount == 10); // the lag
        Tournament.settle(true, () -> GameScreen.framesWon[0] == 1);
        Tournament.settle(true, () -> TileGrid.getCurrentRound() == 1);
        assertEquals(5, PlayerStats.skillPoints);
        assertEquals(2, TileGrid.getMatch(0, 0).framesWon[0]);
        for (int i = 0; i < 16; i++) {
            BytePair match = TileGrid.getMatch(0, i);
            int winner = match.framesWon[0] == 2 ? 0 : 1;
            assertEquals("match " + i + " won with 2 frames", 2, match.framesWon[winner]);
            assertTrue(match.framesWon[winner ^ 1] >= 0 && match.framesWon[winner ^ 1] < 2);
            // The winner of match i moves to round-1 match i >> 1, side i & 1; for example, match
            // 5's winner goes to match 2, side 1.
            assertEquals("the winner of match " + i + " goes on", match.playerIds[winner], TileGrid.getMatch(1, i >> 1).playerIds[i & 1]);
        }
        assertEquals("best of 3 in the last 16", 3, GameScreen.matchFrames);

        Emulator.waitFor("the bracket between matches", () -> {
            if (GameScreen.messageCount != 0)
                Emulator.key(Emulator.FIRE);
            return GameScreen.phase == 0 && (Integer) Arcade.field("currentScreen") == 28;
        });
        // Loses against the round-1 opponent until that opponent has a frame, then keeps losing
        // until message code 1 is shown.
        Tournament.settle(false, () -> GameScreen.playerIds[1] == TileGrid.getMatch(1, 0).playerIds[1] && GameScreen.framesWon[1] == 1);
        Tournament.settle(false, () -> GameScreen.messageCount != 0 && GameScreen.messageCodes[0] == 1);
        assertEquals(TextPager.formatString(242, new int[] { 122 }), Emulator.message());
        assertEquals("no coins for a round lost", 5, PlayerStats.skillPoints);
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(17);
        assertFalse("the tournament is over", GameFlags.gameOver);
        // The bracket is back at round 0, and framesWon is -1 in its first match.
        assertEquals(0, TileGrid.getCurrentRound());
        assertEquals(-1, TileGrid.getMatch(0, 0).framesWon[0]);
    }
}
