package unnamed;

import com.iplay.wcp20083d.WCP20083D;

import java.util.Random;

public final class GameFlags
{
    public static boolean firstRun = false;
    public static boolean gameOver = false;
    public static boolean ready = false;
    public static boolean musicOn = true;
    public static boolean soundOn = true;
    public static boolean hasPlayed = false;
    public static boolean visible = true;
    public static boolean unlocked[] = new boolean[11];
    public static int score = 0;
    public static int lives = 0;
    private static int counter;

    public GameFlags()
    {
    }

    public static final void load()
    {
        firstRun = SaveStore.readBoolean();
        gameOver = SaveStore.readBoolean();
        lives = SaveStore.readByte();
        musicOn = SaveStore.readBoolean();
        soundOn = SaveStore.readBoolean();
        hasPlayed = SaveStore.readBoolean();
        score = SaveStore.readInt();
        ready = SaveStore.readBoolean();
        for(int i = 0; i < 11; i++)
            unlocked[i] = SaveStore.readBoolean();
        if(WCP20083D.demo && WCP20083D.resetMode == 0)
            gameOver = false;
    }

    public static final void save()
    {
        SaveStore.writeBoolean(firstRun, false);
        SaveStore.writeBoolean(gameOver, false);
        SaveStore.writeByte((byte)lives, false);
        SaveStore.writeBoolean(musicOn, false);
        SaveStore.writeBoolean(soundOn, false);
        SaveStore.writeBoolean(hasPlayed, false);
        SaveStore.writeInt(score, false);
        SaveStore.writeBoolean(ready, false);
        for(int i = 0; i < 11; i++)
            SaveStore.writeBoolean(unlocked[i], false);

    }

    public static final int randomOffset()
    {
        Random rand = new Random();
        rand.nextInt();
        int r = rand.nextInt() % 16;
        if(r < 0)
            r = -r;
        return 253 + r;
    }

    public static final int reset()
    {
        counter = 0;
        firstRun = false;
        counter++;
        gameOver = false;
        counter++;
        lives = 0;
        counter++;
        musicOn = true;
        counter++;
        soundOn = true;
        hasPlayed = false;
        ready = false;
        counter++;
        counter += 4;
        counter++;
        visible = true;
        for(int i = 0; i < 11; i++)
        {
            counter++;
            unlocked[i] = true;
        }

        return counter;
    }
}
