package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Options as a player uses them: a toggle and its label, the player name, Reset data, a failed write, Exit.
// "Reload" here is SaveStore.loadFromRecord, the call the MIDlet makes at start: it resets every section to its
// defaults, then reads the record back (the record store lives on in the emulator's memory).
// One MIDlet start for the class; the tests run in name order, each from the main menu back to it, Exit last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest
{
    /**
     * One start for the whole class, so each test sees the record store the previous one left.
     */
    @BeforeClass
    public static void start()
    {
        Emulator.startToMainMenu();
    }

    // Opens Options from the main menu and picks the item with this text.
    private static void pickInOptions(int textId)
    {
        Emulator.pick(20);
        Emulator.waitState(3);
        Emulator.pick(textId);
    }

    /**
     * Whether any item line on the screen, trimmed, is the text with this id.
     */
    private static boolean shown(int textId)
    {
        for (int i = 0; i < TextPager.itemLines.length; i++)
            if (new String(TextPager.itemLines[i]).trim().equals(TextPager.getString(textId)))
                return true;
        return false;
    }

    @Test
    public void a_toggleFlipsItsSettingAndIsReadBackAfterAReload()
    {
        Emulator.pick(20);
        Emulator.waitState(3);
        // The test depends on Power assist being on when the class starts.
        assertTrue(GameFlags.powerAssist && shown(250));
        Emulator.pick(250);
        assertFalse("Power assist off", GameFlags.powerAssist);
        assertTrue("the label follows", shown(251) && !shown(250));
        // The reload first resets to defaults. False afterwards can only come from the record, so
        // the toggle wrote it at once.
        SaveStore.loadFromRecord();
        assertFalse("saved at once and read back", GameFlags.powerAssist);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitState(0);
    }

    @Test
    public void b_anEmptyNameIsRefusedAndANewNameIsSaved()
    {
        pickInOptions(186);
        Emulator.waitState(41);
        // One delete per letter empties the name before FIRE.
        for (int i = 0; i < HighScores.playerName.length(); i++)
            Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.key(Emulator.FIRE);
        assertEquals("an empty name is refused", 41, GameScreen2.currentState);
        assertFalse(HighScores.restored);
        // '2' twice is B. The pause lets the letter be taken before FIRE confirms.
        Emulator.key('2');
        Emulator.key('2');
        Emulator.pause(1200);
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(3);
        SaveStore.loadFromRecord();
        assertEquals("B", HighScores.lastName);
        assertTrue(HighScores.restored);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitState(0);
    }

    @Test
    public void c_resetDataAsksThenClearsAStoredResult()
    {
        // A result and an award are saved first so the reset has something to clear.
        HighScores.submitStage(6, 9000);
        Achievements.setFlag(0);
        SaveStore.saveToRecord();
        pickInOptions(155);
        assertEquals("Reset asks first", 25, GameScreen.messageCodes[0]);
        // Nothing is cleared while the question is up, only on Yes.
        assertEquals(9000, HighScores.getStageScore(6));
        Emulator.key(Emulator.LEFT_SOFT);
        SaveStore.loadFromRecord();
        assertEquals("the challenge is locked again", -2, HighScores.getStageTier(6));
        assertFalse("the award is gone", Achievements.isFlagSet(0));
        // The reset also brings the name back to its default.
        assertEquals("Player", HighScores.lastName);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitState(0);
    }

    @Test
    public void d_aFailedWriteShowsTheStorageMessageThenGoesOn() throws Exception
    {
        // With the newest record deleted, the save that toggling 128 makes cannot write, and state
        // 18 shows the storage message.
        RecordStore store = RecordStore.openRecordStore("WCP20083D.rms", false);
        store.deleteRecord(store.getNextRecordID() - 1);
        store.closeRecordStore();
        pickInOptions(128);
        Emulator.waitState(18);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitState(0);
        // The menu still takes keys after the failed write.
        int first = SceneLayer.selection;
        Emulator.key(Emulator.DOWN);
        assertEquals("the menu goes on", first + 1, SceneLayer.selection);
        Emulator.key(Emulator.UP);
        // An empty record is added back before the Exit test runs.
        store = RecordStore.openRecordStore("WCP20083D.rms", false);
        store.addRecord(null, 0, 0);
        store.closeRecordStore();
    }

    @Test
    public void e_exitAsksThenClosesTheMidlet()
    {
        pickInOptions(330);
        assertEquals("Exit asks first", 25, GameScreen.messageCodes[0]);
        assertFalse(Emulator.destroyed());
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitFor("the MIDlet to close", Emulator::destroyed);
        // An unchanged frame time 500 ms after closing shows the frame loop has stopped.
        long frame = GameScreen.frameTime;
        Emulator.pause(500);
        assertEquals("the frame loop has ended", frame, GameScreen.frameTime);
    }
}
