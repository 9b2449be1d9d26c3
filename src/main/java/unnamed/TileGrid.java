package unnamed;

import java.util.Random;

public final class TileGrid
{
    public static int[] levelSizes = {
        16, 8, 4, 2, 1
    };

    public static final int levelWidths[] = {
        3, 3, 5, 7, 9
    };

    private static int slotCount = 0;
    private static BytePair[] slots;
    private static int currentLevel = 0;

    public TileGrid()
    {
    }

    public static final void load()
    {
        currentLevel = SaveStore.readByte();
        for(int i = 0; i < 31; i++)
        {
            slots[i].playerIds[0] = SaveStore.readByte();
            slots[i].playerIds[1] = SaveStore.readByte();
            slots[i].framesWon[0] = SaveStore.readByte();
            slots[i].framesWon[1] = SaveStore.readByte();
        }

    }

    public static final void save()
    {
        SaveStore.writeByte((byte)currentLevel, false);
        for(int i = 0; i < 31; i++)
        {
            SaveStore.writeByte(slots[i].playerIds[0], false);
            SaveStore.writeByte(slots[i].playerIds[1], false);
            SaveStore.writeByte(slots[i].framesWon[0], false);
            SaveStore.writeByte(slots[i].framesWon[1], false);
        }

    }

    public static final void setSlot(int level, int index, BytePair slot)
    {
        if(level < 0 || level >= 5)
            return;
        if(index < 0 || index >= levelSizes[level])
            return;
        int offset = 0;
        for(int i = 0; i < level; i++)
            offset += levelSizes[i];

        slots[offset + index] = slot;
    }

    public static final BytePair getSlot(int level, int index)
    {
        if(level < 0 || level >= 5)
            return null;
        if(index < 0 || index >= levelSizes[level])
        {
            return null;
        } else
        {
            int offset = 0;
            for(int i = 0; i < level; i++)
                offset += levelSizes[i];

            return slots[offset + index];
        }
    }

    public static final int getCurrentLevel()
    {
        return currentLevel;
    }

    public static final void advanceLevel()
    {
        int lastLevel = currentLevel;
        if(BallPool.getMatchWinner() == 0)
            PlayerStats.skillPoints += 5;
        setSlot(lastLevel, 0, new BytePair((byte)GameScreen.playerIds[0], (byte)GameScreen.playerIds[1], (byte)GameScreen.framesWon[0], (byte)GameScreen.framesWon[1]));
        currentLevel++;
        if(currentLevel == 5)
        {
            shuffleSlots();
            GameFlags.gameOver = false;
            currentLevel = 0;
            if(BallPool.getMatchWinner() == 0)
            {
                BallPool.getCurrent().addFlags(0x200000);
                PlayerStats.skillPoints += 10;
            }
            return;
        }
        Random rand = new Random();
        for(int i = 1; i < levelSizes[lastLevel]; i++)
        {
            BytePair slot = getSlot(lastLevel, i);
            int framesToWin = 1 + (levelWidths[lastLevel] - 1 >> 1);
            byte leftPlayer = slot.playerIds[0];
            byte rightPlayer = slot.playerIds[1];
            int leftStrength = GameScreen.getSkill(leftPlayer, 2) + GameScreen.getSkill(leftPlayer, 0) + GameScreen.getSkill(leftPlayer, 1);
            int rightStrength = GameScreen.getSkill(rightPlayer, 2) + GameScreen.getSkill(rightPlayer, 0) + GameScreen.getSkill(rightPlayer, 1);
            int bias = leftStrength - rightStrength;
            int chance = Math.abs(rand.nextInt() % 301);
            if(chance < 150 + (bias << 1))
            {
                slot.framesWon[0] = (byte)framesToWin;
                slot.framesWon[1] = (byte)Math.abs(rand.nextInt() % framesToWin);
                continue;
            }
            slot.framesWon[1] = (byte)framesToWin;
            slot.framesWon[0] = (byte)Math.abs(rand.nextInt() % framesToWin);
        }

        if(lastLevel != currentLevel && BallPool.getMatchWinner() < GameScreen.humanPlayers)
        {
            for(int i = 0; i < levelSizes[currentLevel]; i++)
            {
                BytePair left = getSlot(lastLevel, i << 1);
                BytePair right = getSlot(lastLevel, (i << 1) + 1);
                BytePair next = getSlot(currentLevel, i);
                next.framesWon[1] = -1;
                next.framesWon[0] = -1;
                next.playerIds[0] = left.winner();
                next.playerIds[1] = right.winner();
            }

            GameScreen.matchFrames = levelWidths[currentLevel];
        }
    }

    public static final int init()
    {
        slotCount = 0;
        slots = new BytePair[31];
        for(int i = 0; i < 31; i++)
        {
            slots[i] = new BytePair();
            slotCount += 4;
        }

        currentLevel = 0;
        slotCount++;
        return slotCount;
    }

    public static final void shuffleSlots()
    {
        for(int i = 0; i < 31; i++)
            slots[i] = new BytePair();

        int players[] = new int[32];
        int bracket[] = new int[32];
        Random rand = new Random();
        int order[] = new int[32];
        for(int i = 0; i < 32; i++)
            players[i] = i;

        for(int i = 0; i < 32; i++)
            order[i] = players[i];

        int remaining = 32;
        for(int i = 0; i < 32; i++)
        {
            int idx = MathTables.abs(rand.nextInt() % remaining);
            remaining--;
            int swap = order[remaining];
            order[remaining] = order[idx];
            order[idx] = swap;
        }

        bracket[0] = 31;
        for(int i = 1; i < 32; i++)
            bracket[i] = order[i] == 31 ? order[31] : order[i];

        int src = 0;
        for(int j = 1; j < 32; j++)
        {
            if(order[src] == 31)
                src++;
            bracket[j] = order[src];
            src++;
        }

        for(int i = 0; i < levelSizes[0]; i++)
            setSlot(0, i, new BytePair((byte)bracket[i * 2], (byte)bracket[i * 2 + 1], (byte)-1, (byte)-1));

        for(int i = 1; i < 5; i++)
        {
            for(int j = 0; j < levelSizes[i]; j++)
                setSlot(i, j, new BytePair((byte)-1, (byte)-1, (byte)-1, (byte)-1));

        }

        currentLevel = 0;
        GameScreen.matchFrames = levelWidths[0];
        GameScreen.playerIds[0] = bracket[0];
        GameScreen.playerIds[1] = bracket[1];
        new StringBuffer().append("m_playerID[0]: ").append(GameScreen.playerIds[0]).toString();
        SaveStore.saveToRecord();
    }
}
