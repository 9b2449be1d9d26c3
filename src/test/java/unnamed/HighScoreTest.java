package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// A new top-five challenge score: the name typed with multi-tap, '#', '1' and the delete key, the table shown with the
// new row, and the row found in the High scores menu's CHALLENGE1 table after the record store is read again.
public class HighScoreTest
{
    @Test
    public void aNewTopFiveScoreIsEnteredUnderANameAndKeptInTheRecordStore()
    {
        Arcade.startToArcade();
        HighScores.forceStageScore(6, 0); // what passing trick shot 5 does
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(12);
        Arcade.play();
        Arcade.toAim(null);
        Arcade.takeOff(4, 5, 6);
        for (int ball = 1; ball <= 3; ball++) {
            Arcade.aimAt(ball);
            Arcade.shoot(9);
            if (ball < 3)
                Arcade.toAim(null);
        }
        Arcade.toMenu(38, null);
        int score = HighScores.getStageScore(6);
        assertTrue("a top-five score in CHALLENGE1: " + score, score >= FormationTable.stageMedalScores[6][0]);

        // One delete per letter of the default name "Player" leaves the entry empty.
        for (int i = 0; i < "Player".length(); i++)
            Emulator.key(Emulator.RIGHT_SOFT);
        int[] keys = { 50, 50, 50, -1, 54, 54, 35, 49, 57, -7 }; // C, N, _, 1, W deleted
        // -1 is never sent as a key. It marks where the next press of the same key must start a
        // new letter, not cycle the last one.
        for (int k : keys)
            if (k == -1)
                Emulator.pause(1100); // the multi-tap letter is taken
            else
                Emulator.key(k);
        // The W typed on 9 is gone, removed by the delete key -7, so the name ends at the 1.
        String name = "CN_1";
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(36);
        // rowOf fails with the table's names if the new row is missing.
        int rank = rowOf(SaveSlotScreen.scoreTables[1], name);
        assertEquals(score, SaveSlotScreen.scoreTables[1].values[rank]);
        assertEquals("the new row is the one shown", rank, TextPager.selectedIndex);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitState(12);

        // The reload resets every section and reads the record again, so what follows sees only
        // what was written.
        SaveStore.loadFromRecord(); // as the MIDlet's start reads it
        // Each RIGHT_SOFT goes back one screen, through 33 and 17 to the main menu.
        for (int state : new int[] { 33, 17, 0 }) {
            Emulator.key(Emulator.RIGHT_SOFT);
            Emulator.waitState(state);
        }
        Emulator.pick(145); // High scores
        Emulator.waitState(34);
        Emulator.pick(45); // Challenges
        Emulator.waitState(35);
        Emulator.pick(275); // the first
        Emulator.waitState(36);
        assertEquals(score, SaveSlotScreen.scoreTables[1].values[rowOf(SaveSlotScreen.scoreTables[1], name)]);
        // After the reload the row keeps its rank as well as its score.
        assertEquals(rank, rowOf(SaveSlotScreen.scoreTables[1], name));
    }

    /**
     * Searches only the first count rows and returns the first name that matches.
     */
    private static int rowOf(LevelNode table, String name)
    {
        for (int i = 0; i < table.count; i++)
            if (name.equals(table.names[i]))
                return i;
        throw new AssertionError(name + " not in " + java.util.Arrays.toString(table.names));
    }
}
