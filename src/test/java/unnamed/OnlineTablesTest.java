/*
 * Opens the online tables twice against a UnityServer. The first time the server is stopped, and
 * the error leaves the game in state 16. The second time a new server on the same port holds nine
 * GLOBAL scores. The test then checks the player's rank and total, and the left and right soft
 * keys that switch between the top page and the page around the player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unity.UnityServer;

// The online tables: first with the server out (the game says so), then the top of each table, the player's rank,
// and the page around the player linked to the top one.
public class OnlineTablesTest
{
    @Test
    public void showsTheTablesWithTheRankAndPagesToThePlayer() throws Exception
    {
        UnityServer server = new UnityServer(0);
        // Kept so that the replacement server listens on the port the running game was started
        // with.
        int port = server.port();
        server.register("player5", "EVE");
        Emulator.startOnline(port, "player5");
        Emulator.pick(354);
        Emulator.waitState(16);

        server.stop();
        Emulator.pick(367);
        Emulator.waitMessage("Could not connect to the server. Please check your connection settings and try again.");
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals(16, GameScreen2.currentState);

        server = new UnityServer(port);
        // The new instance is given player5 again so the login the game holds still maps to EVE.
        server.register("player5", "EVE");
        // Scores of 1000 to 8000 plus EVE's 2500 rank as P8 first, P4 fifth, EVE seventh between
        // P3 (3000) and P2 (2000), and P1 ninth of nine.
        for (int i = 1; i <= 8; i++) {
            server.register("p" + i, "P" + i);
            server.submit("p" + i, "GLOBAL", 1000 * i);
        }
        server.submit("player5", "GLOBAL", 2500);
        Emulator.pick(367);
        Emulator.waitState(34);
        Emulator.pick(166);
        Emulator.waitState(36);
        LevelNode top = SaveSlotScreen.scoreTables[0];
        assertEquals("GLOBAL", top.name);
        assertEquals("rank", 7, top.playerRank);
        assertEquals("of", 9, top.totalEntries);
        // The top page reaches rank 5 but not rank 7, so EVE is only visible after the left soft
        // key (command 380).
        assertTrue(shows("1 P8 8000") && shows("5 P4 4000") && !shows("7 EVE 2500"));
        assertEquals("the soft key to the page around the player", 380, GameScreen2.leftCommand);
        Emulator.key(Emulator.LEFT_SOFT);
        // The page around rank 7 runs from rank 5 to rank 9, the last entry, and no longer shows
        // rank 1.
        assertTrue(shows("5 P4 4000") && shows("7 EVE 2500") && shows("9 P1 1000") && !shows("1 P8 8000"));
        Emulator.key(Emulator.RIGHT_SOFT);
        assertTrue("back on the top page", shows("1 P8 8000") && !shows("7 EVE 2500"));
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitState(34);
    }

    // Whether the table on the screen shows this row (rank, name, score).
    private static boolean shows(String row)
    {
        // Rows may be null and pad with non-breaking spaces, so those become plain spaces and the
        // row is trimmed before it is compared.
        for (int i = 0; i < TextPager.itemLines.length; i++)
            if (TextPager.itemLines[i] != null && new String(TextPager.itemLines[i]).replace('\u00a0', ' ').trim().equals(row))
                return true;
        return false;
    }
}
