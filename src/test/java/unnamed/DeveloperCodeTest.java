/*
 * Types '#' codes as character key codes on the main menu and checks each one: #4463 adds 100
 * skill points, #1984 leaves activeCheat at -1 and the menu in state 0, and after #3378 an UP key
 * still changes the selection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

// The '#' + four-digit developer codes, typed in the main menu.
public class DeveloperCodeTest
{
    private static void type(String keys)
    {
        // Each character goes through Emulator.key, so every press takes about half a second.
        for (int i = 0; i < keys.length(); i++)
            Emulator.key(keys.charAt(i));
    }

    @Test
    public void codesTakeEffectAndAGameOnlyCodeWaitsForAGame()
    {
        Emulator.startToMainMenu();
        // The count is read first so the check is relative: 37 before gives 137 after.
        int coins = PlayerStats.skillPoints;
        type("#4463");
        assertEquals("+100 skill coins", coins + 100, PlayerStats.skillPoints);
        type("#1984");
        assertEquals("the win/lose debug needs a game", -1, GameScreen.activeCheat);
        assertEquals(0, GameScreen2.currentState);
        type("#3378");
        // The selection is taken after #3378, so only UP can make it differ.
        int first = SceneLayer.selection;
        Emulator.key(Emulator.UP);
        assertNotEquals("the view toggle leaves the game running", first, SceneLayer.selection);
    }
}
