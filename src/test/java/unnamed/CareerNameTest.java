package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Career asks for the player's name first: an empty name is refused, a typed one is kept and saved, and the
// player goes on to the Career menu.
public class CareerNameTest
{
    @Test
    public void careerAsksForANameFirstAndGoesOnToCareer()
    {
        Emulator.startToMainMenu();
        // The record store starts empty, so no name has been saved yet.
        assertFalse(HighScores.restored);
        Emulator.keys(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitState(41);

        // Each RIGHT_SOFT takes off one character, clearing the name that is offered.
        for (int i = HighScores.playerName.length(); i > 0; i--)
            Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.keys(Emulator.LEFT_SOFT, Emulator.FIRE);
        assertEquals("an empty name is refused", 41, GameScreen2.currentState);

        Emulator.keys('2', '2');
        // The pause ends the multi-tap, so the next '2' starts a new letter: 2, 2 gives B and 2
        // gives A. '#' then adds the '_'.
        Emulator.pause(1200);
        Emulator.keys('2', '#');
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(17);
        assertEquals("BA_", HighScores.playerName);

        SaveStore.loadFromRecord();
        assertTrue("named, and saved so", HighScores.restored);
        assertEquals("BA_", HighScores.playerName);

        // Back to the main menu. Career now skips name entry, because the name is restored.
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitState(0);
        Emulator.keys(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitState(17);
    }
}
