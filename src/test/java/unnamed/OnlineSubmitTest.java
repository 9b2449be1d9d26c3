package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unity.UnityServer;

// Sending scores after survival and a timed challenge: with the server out, the survival score is kept pending; with
// the server back, the challenge's score goes with it, and the server's messages are shown.
public class OnlineSubmitTest
{
    @Test
    public void sendsTheScoresAndAFailedOneWithTheNext() throws Exception
    {
        UnityServer server = new UnityServer(0);
        // The port is kept so a later server can start on the same port the JAD names.
        int port = server.port();
        server.register("player6", "FRED");
        Emulator.startOnline(port, "player6");
        Emulator.pick(178);
        Emulator.waitState(17);
        Emulator.pick(166);
        Emulator.waitState(33);

        // With the server stopped before survival, that score cannot be sent and is kept for
        // later.
        server.stop();
        Emulator.pick(177);
        Emulator.waitState(25);
        playToTheEndAndSend();
        Emulator.waitMessage(TextPager.getString(340));
        toMenu(25);

        // A new server on the old port holds none of the earlier scores. The 2000 seen below can
        // only come from the pending send.
        server = new UnityServer(port);
        HighScores.forceStageScore(6, 0); // what passing the last trick shot does
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitState(33);
        Emulator.pick(45);
        Emulator.waitState(12);
        playToTheEndAndSend();
        // The challenge is sent first: 400.
        Emulator.waitMessage("CHALLENGE1: 400 received. Your rank: 1 of 1.");
        assertEquals("the survival score kept from before", Integer.valueOf(2000), server.score("SURVIVAL", "player6"));
        Emulator.key(Emulator.FIRE);
        // GLOBAL adds both: 2000 survival + 400 challenge = 2400.
        Emulator.waitMessage("GLOBAL: 2400 received. Your rank: 1 of 1.");
        toMenu(12);
    }

    // From a stage screen into play, to the end with the developer code #1984 and 2 (a win at the next medal's
    // score), then Yes to sending the score.
    private static void playToTheEndAndSend()
    {
        Emulator.key(Emulator.FIRE);
        // FIRE dismisses any tip that holds up loading the game.
        Emulator.waitFor("the game", () -> {
            if (TaskScheduler.isWaitingOnTip())
                Emulator.key(Emulator.FIRE);
            return GameScreen.menuState == 1;
        });
        // FIRE clears messages, RIGHT_SOFT leaves state 2. Play is reached at state 0 or 6 with no
        // message left.
        Emulator.waitFor("play", () -> {
            if (GameScreen.messageCount != 0)
                Emulator.key(Emulator.FIRE);
            else if (GameScreen.state == 2)
                Emulator.key(Emulator.RIGHT_SOFT);
            return (GameScreen.state == 0 || GameScreen.state == 6) && GameScreen.messageCount == 0;
        });
        for (char k : "#19842".toCharArray())
            Emulator.key(k);
        Emulator.waitFor("the offer to send the score", () -> {
            if (GameScreen.messageCount != 0)
                Emulator.key(Emulator.FIRE);
            return GameScreen.phase == 0 && GameScreen.messageCount == 0;
        });
        Emulator.pause(1000);
        Emulator.key(Emulator.FIRE);
    }

    /**
     * Waits for this menu state with the menu mode on and loading done, clearing any message left
     * from the game on the way.
     */
    private static void toMenu(int state)
    {
        Emulator.waitFor("menu state " + state, () -> {
            if (GameScreen.menuState == 1 && GameScreen.messageCount != 0)
                Emulator.key(Emulator.FIRE);
            return GameScreen2.currentState == state && GameScreen.menuState == 0 && !TaskScheduler.isLoading();
        });
        Emulator.pause(1200);
    }
}
