package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unity.UnityServer;

// Logging in at start-up: the service knows the player's name, the game greets them by it and plays online. The name
// ends in a letter the game's font has no glyph for (U+0141), which the text is laid out and drawn without.
public class OnlineLoginTest
{
    @Test
    public void logsInUnderTheNameTheServiceKnows() throws Exception
    {
        UnityServer server = new UnityServer(0);
        server.register("player2", "BERY\u0141");
        // The JAD points at the port the server is listening on.
        Emulator.startPastSoundPrompt(Emulator.onlineJad(server.port(), "player2"));
        Emulator.waitFor("the login", () -> HighScores.restored);
        Emulator.waitState(39);
        assertEquals("Welcome Back", TextPager.getLocalizedString(373));
        // The name with the letter the font cannot draw comes back from the text lookup unchanged.
        assertEquals("BERY\u0141", TextPager.getLocalizedString(TextPager.getSelectedId()));
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(7);
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(0);
        // The name is kept whole, with U+0141, not only as it is drawn.
        assertEquals("BERY\u0141", HighScores.lastName);
        assertTrue("the online service in the main menu", Emulator.shown(0, 354));
    }
}
