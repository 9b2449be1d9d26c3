/*
 * Drives the running MIDlet, started once by the @BeforeClass hook, through two paths that each
 * begin and end in state 0. The first scrolls a text page down and up, backs out with the right
 * soft key, then lets the credits in state 30 run until they leave by themselves. The second
 * confirms a prompt and then checks that WCP20083D.r is set and the menus still answer keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iplay.wcp20083d.WCP20083D;

import org.junit.BeforeClass;
import org.junit.Test;

// Help and extras, and the main-menu item that opens the platform URL; each test from the main menu back to it.
public class HelpTest
{
    /**
     * Both tests share this one start, so each must end back in state 0 for the other to find its
     * menu items.
     */
    @BeforeClass
    public static void start()
    {
        Emulator.startToMainMenu();
    }

    @Test
    public void aHelpPageScrollsAndGoesBackAndTheCreditsEndByThemselves()
    {
        Emulator.pick(16);
        Emulator.waitState(4);
        Emulator.pick(117);
        Emulator.waitState(27);
        // Read before scrolling so that UP can be checked to land exactly on the old line, not
        // just somewhere above it.
        int top = TextPager.scrollLine;
        Emulator.key(Emulator.DOWN);
        assertTrue("DOWN scrolls the page", TextPager.scrollLine > top);
        Emulator.key(Emulator.UP);
        assertEquals(top, TextPager.scrollLine);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitState(4);

        Emulator.pick(176);
        Emulator.waitState(30);
        Emulator.pause(1000);
        assertEquals("the credits roll", 30, GameScreen2.currentState);
        // Capped at 20 s of one-second DOWN holds, so credits that never end fail at waitState(4)
        // below instead of hanging the run.
        long start = System.currentTimeMillis();
        while (GameScreen2.currentState == 30 && System.currentTimeMillis() - start < 20000)
            Emulator.hold(Emulator.DOWN, 1000);
        Emulator.waitState(4);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitState(0);
    }

    @Test
    public void thePlatformUrlItemRunsThroughAndReturnsToTheMenu()
    {
        Emulator.pick(327);
        // Code 25 is the same confirmation that OptionsTest's Reset and Exit checks expect before
        // the left soft key answers it.
        assertEquals("it asks first", 25, GameScreen.messageCodes[0]);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitFor("the menus again", () -> GameScreen2.state == 0 && GameScreen.menuState == 0);
        assertTrue("the request ran and the MIDlet goes on", WCP20083D.r);
        Emulator.waitState(0);
        // One step down that moves the selection by exactly one shows the menu still takes keys
        // after the request.
        int first = SceneLayer.selection;
        Emulator.key(Emulator.DOWN);
        assertEquals(first + 1, SceneLayer.selection);
    }
}
