package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import unity.UnityServer;

// The service out of reach at start-up: the login says it could not connect, and the game goes on offline.
public class OnlineOfflineTest
{
    @Test
    public void playsOfflineWhenTheServiceCannotBeReached() throws Exception
    {
        UnityServer server = new UnityServer(0);
        // Stopped before the MIDlet starts, so the login finds nothing on that port.
        server.stop();
        Emulator.startPastSoundPrompt(Emulator.onlineJad(server.port(), "player3"));
        Emulator.waitMessage("Could not connect to Online League. Please try again later.");
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitState(7);
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(0);
        // Offline, the main menu has no item 354.
        assertFalse("no online service in the main menu", Emulator.shown(0, 354));
    }
}
