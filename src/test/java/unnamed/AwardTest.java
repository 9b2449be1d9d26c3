package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// A skill raised to 100 in the profile unlocks its award: the message shows, the Awards screen shows it unlocked,
// and it is read back from the record store as the MIDlet does at start.
public class AwardTest
{
    @Test
    public void anAwardSurvivesASaveAndAReload()
    {
        Emulator.startToMainMenu();
        Emulator.keys('#', '4', '4', '6', '3'); // the developer code for 100 coins
        Emulator.toCareer();
        Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitState(31);
        Emulator.keys(Emulator.DOWN, Emulator.DOWN);
        // Power is the third skill in the list, two rows down. RIGHT is pressed until it reads
        // 100.
        Emulator.repeatUntil(Emulator.RIGHT, () -> PlayerStats.skills[2] == 100);
        // One press past 100 checks that the skill stops there.
        Emulator.key(Emulator.RIGHT);
        assertEquals("power skill tops at 100", 100, PlayerStats.skills[2]);
        // The award unlocks only when the screen is left with LEFT_SOFT, not while the skill is
        // raised.
        assertFalse(Achievements.isFlagSet(11));
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals("the award's message", 15, GameScreen.messageCodes[0]);
        assertTrue(GameScreen.messageCount != 0);
        assertTrue(Achievements.isFlagSet(11));
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals(0, GameScreen.messageCount);

        SaveStore.loadFromRecord(); // what the game saved, read back as the MIDlet does at start
        // Only award 11 may be set. This relies on the record store starting empty in each JVM.
        for (int i = 0; i < 14; i++)
            assertEquals("award " + i, i == 11, Achievements.isFlagSet(i));

        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitState(17);
        Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitState(28);
        // From award 0, three presses of LEFT wrap round the 14 awards: 13, 12, 11.
        Emulator.keys(Emulator.LEFT, Emulator.LEFT, Emulator.LEFT);
        assertEquals("browsed back round to award 11", 11, SceneLayer.selection);
    }
}
