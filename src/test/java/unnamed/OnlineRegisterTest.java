package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unity.UnityServer;

// Registering with the online service at start-up: a name the server refuses (its message, the entry stays), then
// a name it takes (its welcome, then the menus of the online game under that name).
public class OnlineRegisterTest
{
    @Test
    public void registersTheNameTheServerTakes() throws Exception
    {
        UnityServer server = new UnityServer(0);
        // ADAM already belongs to another player, so the first name typed is refused.
        server.register("someone", "ADAM");
        Emulator.startPastSoundPrompt(Emulator.onlineJad(server.port(), "player1"));
        Emulator.waitState(39);
        assertEquals("the service knows no name for this player: register first", 333, TextPager.getSelectedId());
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(42);
        // A, D, A, M are each the first letter on their key, and no two neighbours share a key, so
        // no pause is needed.
        for (int k : new int[] { '2', '3', '2', '6' })
            Emulator.key(k);
        Emulator.key(Emulator.FIRE);
        Emulator.waitMessage("The name ADAM is taken.");
        Emulator.key(Emulator.LEFT_SOFT);
        // After the refusal the entry stays open, state 42, with the name still in it.
        assertEquals(42, GameScreen2.currentState);

        // One delete takes off the M, and '6' twice adds N: ADA + N = ADAN.
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.key('6');
        Emulator.key('6');
        Emulator.key(Emulator.FIRE);
        Emulator.waitMessage("Welcome, ADAN!");
        assertEquals("ADAN", server.name("player1"));
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitState(7);
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(0);
        assertEquals("ADAN", HighScores.lastName);
        assertTrue("the online service in the main menu", Emulator.shown(0, 354));
    }
}
