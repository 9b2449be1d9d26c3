package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.iplay.wcp20083d.WCP20083D;

// The pause menu in a quick match: the human's first aim (the lag) shows the aiming hint, as hints are on; the left
// soft key opens the menu, a toggle flips its option, Resume goes back to the aim; the host hiding the game opens it
// too; Quit Game asks, No goes back, Yes leaves for the main menu.
public class PauseTest
{
    @Test
    public void thePauseMenuResumesTogglesAndQuits()
    {
        Emulator.startToMainMenu();
        QuickMatch.start(171, 122);
        java.util.List<String> seen = new java.util.ArrayList<>();
        Arcade.toAim(seen);
        assertTrue("the aiming hint: " + seen, seen.contains(TextPager.getString(196)));
        Emulator.key(Emulator.LEFT_SOFT);
        Tournament.shown(20);
        // Copied, so the check reads the items as they were when the menu opened.
        int[] items = ((int[]) Arcade.field("menuItems")).clone();
        // Toggle items carry the label of their current setting: 250 or 251 for Power assist, 128
        // or 129 for hints.
        for (int id : new int[] { 21, 117, GameFlags.powerAssist ? 250 : 251, GameFlags.hintsOn ? 128 : 129, 189 })
            assertTrue("item " + id, java.util.Arrays.stream(items).anyMatch(i -> i == id));
        boolean hints = GameFlags.hintsOn;
        // The item to pick is the one whose label matches the current hints setting.
        QuickMatch.pick(hints ? 128 : 129);
        assertNotEquals("hints toggled", hints, GameFlags.hintsOn);
        QuickMatch.pick(21);
        Emulator.waitFor("the aim", () -> GameScreen.phase != 0 && GameScreen.state == 0);

        ((GameScreen) WCP20083D.canvas).hideNotify();
        ((GameScreen) WCP20083D.canvas).showNotify();
        // The hideNotify and showNotify above, as when the host hides the game, leave the pause
        // menu (20) up.
        Tournament.shown(20);
        QuickMatch.pick(189);
        Tournament.shown(21);
        // 7 answers No and the pause menu comes back; 6 below answers Yes.
        QuickMatch.pick(7);
        Tournament.shown(20);
        QuickMatch.pick(189);
        Tournament.shown(21);
        QuickMatch.pick(6);
        Emulator.waitState(0);
        assertEquals(0, GameScreen.menuState);
    }
}
