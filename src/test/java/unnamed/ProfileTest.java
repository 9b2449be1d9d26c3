/*
 * Simulates key presses and checks PlayerStats after each step. Each assertion starts from the
 * skills and coins that the keys before it left, so the steps cannot be reordered.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Career -> Profile: skill coins spent with RIGHT and taken back with LEFT, Accept commits and saves them,
// Cancel drops them.
public class ProfileTest
{
    @Test
    public void spentSkillPointsAreCommittedAndSaved()
    {
        Emulator.startToMainMenu();
        Emulator.toCareer();
        Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitState(31);
        Emulator.key(Emulator.RIGHT);
        // RIGHT with zero coins must leave all three skills at their starting 10.
        assertArrayEquals("no coins, nothing to spend", new int[] { 10, 10, 10 }, PlayerStats.skills);

        Emulator.keys('#', '4', '4', '6', '3'); // the developer code for 100 coins
        assertEquals(100, PlayerStats.skillPoints);
        // Three RIGHTs and a LEFT leave the first skill at 10 + 3 - 1 = 12; DOWN then moves to the
        // second skill, and its RIGHT makes it 11.
        Emulator.keys(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.LEFT, Emulator.DOWN, Emulator.RIGHT);
        assertArrayEquals(new int[] { 12, 11, 10 }, PlayerStats.skills);
        assertEquals("not spent before Accept", 100, PlayerStats.skillPoints);
        assertEquals("Accept", 8, GameScreen2.leftCommand);
        Emulator.key(Emulator.LEFT_SOFT);
        // Accept charges one coin for each point gained: 100 - (2 + 1) = 97.
        assertEquals(97, PlayerStats.skillPoints);

        // Reloading from the record replaces the stats in memory, so matching values show that
        // Accept wrote them.
        SaveStore.loadFromRecord();
        assertArrayEquals("saved on Accept", new int[] { 12, 11, 10 }, PlayerStats.skills);
        assertEquals(97, PlayerStats.skillPoints);

        // DOWN moves on from the second skill to the third, and two RIGHTs raise it to 12.
        Emulator.keys(Emulator.DOWN, Emulator.RIGHT, Emulator.RIGHT);
        assertArrayEquals(new int[] { 12, 11, 12 }, PlayerStats.skills);
        assertEquals("Cancel", 15, GameScreen2.rightCommand);
        Emulator.key(Emulator.RIGHT_SOFT);
        // Cancel goes back to the last accepted values and charges nothing.
        assertArrayEquals("dropped on Cancel", new int[] { 12, 11, 10 }, PlayerStats.skills);
        assertEquals(97, PlayerStats.skillPoints);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitState(17);
    }
}
