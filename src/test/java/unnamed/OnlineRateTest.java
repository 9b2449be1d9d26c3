/*
 * Starts a server on a free port (0), logs in as a registered player and walks the online menu to
 * the rating prompt. The server holds no rating for the player until LEFT_SOFT confirms, then
 * holds 4, matching the thank-you text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import unity.UnityServer;

// Rating the game from the online menu: the rating chosen reaches the server, the game thanks for it.
public class OnlineRateTest
{
    @Test
    public void sendsTheRatingChosen() throws Exception
    {
        UnityServer server = new UnityServer(0);
        server.register("player4", "CARL");
        Emulator.startOnline(server.port(), "player4");
        Emulator.pick(354);
        Emulator.waitState(16);
        Emulator.pick(336);
        Emulator.waitState(37);
        Emulator.pick(385);
        assertEquals("Rate this Game", Emulator.message());
        // Checked before confirming, so the 4 seen afterwards can only come from this key press.
        assertNull(server.rating("player4"));
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitMessage("Thank you! You rated this game: 4 Stars");
        assertEquals(Integer.valueOf(4), server.rating("player4"));
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitState(16);
    }
}
