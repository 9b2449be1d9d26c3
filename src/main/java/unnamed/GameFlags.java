/*
 * Holds the shared game option flags and persists them through SaveStore. load and save must
 * follow the same sequence. That sequence is soundEnabled, gameOver, aimView as a byte,
 * powerAssist, hintsOn, tipsOff, languageId as an int, ready, then the eleven hintPending flags.
 * Changing one side without the other misaligns every later field. reset restores defaults in
 * memory without touching storage.
 */
package unnamed;

import com.iplay.wcp20083d.WCP20083D;

import java.util.Random;

public final class GameFlags
{
    public static boolean soundEnabled = false;
    public static boolean gameOver = false;
    public static boolean ready = false;
    public static boolean powerAssist = true;
    public static boolean hintsOn = true;
    public static boolean tipsOff = false;
    public static boolean visible = true;
    public static boolean hintPending[] = new boolean[11];
    public static int languageId = 0;
    public static int aimView = 0;
    private static int saveSize;

    public GameFlags()
    {
    }

    public static final void load()
    {
        soundEnabled = SaveStore.readBoolean();
        gameOver = SaveStore.readBoolean();
        aimView = SaveStore.readByte();
        powerAssist = SaveStore.readBoolean();
        hintsOn = SaveStore.readBoolean();
        tipsOff = SaveStore.readBoolean();
        languageId = SaveStore.readInt();
        ready = SaveStore.readBoolean();
        for(int i = 0; i < 11; i++)
            hintPending[i] = SaveStore.readBoolean();
        // In demo builds with resetMode 0, the gameOver value just read is discarded.
        if(WCP20083D.demo && WCP20083D.resetMode == 0)
            gameOver = false;
    }

    public static final void save()
    {
        SaveStore.writeBoolean(soundEnabled, false);
        SaveStore.writeBoolean(gameOver, false);
        SaveStore.writeByte((byte)aimView, false);
        SaveStore.writeBoolean(powerAssist, false);
        SaveStore.writeBoolean(hintsOn, false);
        SaveStore.writeBoolean(tipsOff, false);
        SaveStore.writeInt(languageId, false);
        SaveStore.writeBoolean(ready, false);
        for(int i = 0; i < 11; i++)
            SaveStore.writeBoolean(hintPending[i], false);

    }

    /**
     * The first draw is thrown away. The remainder of the second lies in -15..15 and is folded to
     * 0..15, so the result is in 253..268.
     */
    public static final int randomTipId()
    {
        Random rand = new Random();
        rand.nextInt();
        int r = rand.nextInt() % 16;
        if(r < 0)
            r = -r;
        return 253 + r;
    }

    /**
     * Restores defaults, including visible, which load and save never touch. It returns the tally
     * built along the way: 1+1+1+1+1+4+1 plus 11 for the hints, 21 in all.
     */
    public static final int reset()
    {
        saveSize = 0;
        soundEnabled = false;
        saveSize++;
        gameOver = false;
        saveSize++;
        aimView = 0;
        saveSize++;
        powerAssist = true;
        saveSize++;
        hintsOn = true;
        tipsOff = false;
        ready = false;
        saveSize++;
        saveSize += 4;
        saveSize++;
        visible = true;
        for(int i = 0; i < 11; i++)
        {
            saveSize++;
            hintPending[i] = true;
        }

        return saveSize;
    }
}
