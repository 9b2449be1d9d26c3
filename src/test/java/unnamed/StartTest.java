/*
 * Walks from launch to the main menu, checks that each item has a label, moves the selection,
 * enters a submenu and backs out, then exits through a confirmation. Each step starts where the
 * last one ended.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The start as a player sees it: splashes, the sound prompt, the main menu, a submenu and back, Exit.
public class StartTest
{
    @Test
    public void startsToTheMainMenuAndExitsWhenAsked()
    {
        Emulator.startToMainMenu();
        assertTrue("the sound prompt's Yes turns sound on", GameFlags.soundEnabled);
        // Labels are read at entries[0][k + 2], two places after the item index; items for which
        // hasFlag(1, 0, k) holds are skipped.
        for (int k = 1; k < ActionTable.getCount(0); k++)
            if (!ActionTable.hasFlag(1, 0, k))
                assertFalse("label of main-menu item " + k,
                        TextPager.getLocalizedString(ActionTable.getTextId(ActionTable.entries[0][k + 2])).trim().isEmpty());

        // Checked relative to the starting selection, so the test does not depend on which item is
        // selected first.
        int first = SceneLayer.selection;
        Emulator.key(Emulator.DOWN);
        assertEquals(first + 1, SceneLayer.selection);
        Emulator.key(Emulator.UP);
        assertEquals(first, SceneLayer.selection);

        Emulator.key(Emulator.FIRE);
        Emulator.waitState(29);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitState(0);

        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals("Exit asks first", 25, GameScreen.messageCodes[0]);
        assertTrue(GameScreen.menuState != 2);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitFor("the MIDlet to close", () -> GameScreen.menuState == 2 && Emulator.destroyed());
    }
}
