/*
 * Runs a 32-player knockout bracket over five rounds of 16, 8, 4, 2 and 1 matches, stored as 31
 * BytePair records in one flat array. init allocates the array and must run before load.
 * drawBracket seeds round 0 randomly. advanceRound records the match just played, simulates that
 * round's other matches and fills the next round with winners. load and save move currentRound and
 * four bytes per match through SaveStore in the same order.
 */
package unnamed;

import java.util.Random;

public final class TileGrid
{
    public static int[] matchesPerRound = {
        16, 8, 4, 2, 1
    };

    /**
     * Frames per match in each round. advanceRound derives the frames needed to win as a majority
     * of these.
     */
    public static final int framesPerMatch[] = {
        3, 3, 5, 7, 9
    };

    private static int saveSize = 0;
    private static BytePair[] matches;
    private static int currentRound = 0;

    public TileGrid()
    {
    }

    public static final void load()
    {
        currentRound = SaveStore.readByte();
        for(int i = 0; i < 31; i++)
        {
            matches[i].playerIds[0] = SaveStore.readByte();
            matches[i].playerIds[1] = SaveStore.readByte();
            matches[i].framesWon[0] = SaveStore.readByte();
            matches[i].framesWon[1] = SaveStore.readByte();
        }

    }

    public static final void save()
    {
        SaveStore.writeByte((byte)currentRound, false);
        for(int i = 0; i < 31; i++)
        {
            SaveStore.writeByte(matches[i].playerIds[0], false);
            SaveStore.writeByte(matches[i].playerIds[1], false);
            SaveStore.writeByte(matches[i].framesWon[0], false);
            SaveStore.writeByte(matches[i].framesWon[1], false);
        }

    }

    /**
     * Earlier rounds come first in the flat array, so the offset is the sum of their match counts:
     * round 2, index 1 is slot 16 + 8 + 1 = 25. An out-of-range round or index is ignored here and
     * gives null from getMatch.
     */
    public static final void setMatch(int round, int index, BytePair match)
    {
        if(round < 0 || round >= 5)
            return;
        if(index < 0 || index >= matchesPerRound[round])
            return;
        int offset = 0;
        for(int i = 0; i < round; i++)
            offset += matchesPerRound[i];

        matches[offset + index] = match;
    }

    public static final BytePair getMatch(int round, int index)
    {
        if(round < 0 || round >= 5)
            return null;
        if(index < 0 || index >= matchesPerRound[round])
        {
            return null;
        } else
        {
            int offset = 0;
            for(int i = 0; i < round; i++)
                offset += matchesPerRound[i];

            return matches[offset + index];
        }
    }

    public static final int getCurrentRound()
    {
        return currentRound;
    }

    public static final void advanceRound()
    {
        int lastRound = currentRound;
        if(BallPool.getMatchWinner() == 0)
            PlayerStats.skillPoints += 5;
        // Stores GameScreen's current players and frames at index 0 of the round just played, so
        // that match always occupies slot 0.
        setMatch(lastRound, 0, new BytePair((byte)GameScreen.playerIds[0], (byte)GameScreen.playerIds[1], (byte)GameScreen.framesWon[0], (byte)GameScreen.framesWon[1]));
        currentRound++;
        // After the fifth round the bracket is redrawn and the round reset before any simulation.
        // The extra flag and bonus apply only when getMatchWinner returns 0.
        if(currentRound == 5)
        {
            drawBracket();
            GameFlags.gameOver = false;
            currentRound = 0;
            if(BallPool.getMatchWinner() == 0)
            {
                BallPool.getCurrent().addFlags(0x200000);
                PlayerStats.skillPoints += 10;
            }
            return;
        }
        Random rand = new Random();
        for(int i = 1; i < matchesPerRound[lastRound]; i++)
        {
            BytePair match = getMatch(lastRound, i);
            // A majority of the match length: 5 frames need 1 + (4 >> 1) = 3.
            int framesToWin = 1 + (framesPerMatch[lastRound] - 1 >> 1);
            byte leftPlayer = match.playerIds[0];
            byte rightPlayer = match.playerIds[1];
            int leftStrength = GameScreen.getSkill(leftPlayer, 2) + GameScreen.getSkill(leftPlayer, 0) + GameScreen.getSkill(leftPlayer, 1);
            int rightStrength = GameScreen.getSkill(rightPlayer, 2) + GameScreen.getSkill(rightPlayer, 0) + GameScreen.getSkill(rightPlayer, 1);
            int bias = leftStrength - rightStrength;
            // chance is 0..300, and the left player wins when it is below 150 + 2 * bias. With
            // equal strength 150 of the 301 values favour the left; a bias of 76 or more makes a
            // left win certain, and -75 or less makes it impossible.
            int chance = Math.abs(rand.nextInt() % 301);
            if(chance < 150 + (bias << 1))
            {
                match.framesWon[0] = (byte)framesToWin;
                // The loser gets between 0 and framesToWin - 1 frames.
                match.framesWon[1] = (byte)Math.abs(rand.nextInt() % framesToWin);
                continue;
            }
            match.framesWon[1] = (byte)framesToWin;
            match.framesWon[0] = (byte)Math.abs(rand.nextInt() % framesToWin);
        }

        if(lastRound != currentRound && BallPool.getMatchWinner() < GameScreen.humanPlayers)
        {
            // Pairs the winners of matches 2i and 2i + 1 into match i of the new round and resets
            // its frames to -1.
            for(int i = 0; i < matchesPerRound[currentRound]; i++)
            {
                BytePair left = getMatch(lastRound, i << 1);
                BytePair right = getMatch(lastRound, (i << 1) + 1);
                BytePair next = getMatch(currentRound, i);
                next.framesWon[1] = -1;
                next.framesWon[0] = -1;
                next.playerIds[0] = left.winner();
                next.playerIds[1] = right.winner();
            }

            GameScreen.matchFrames = framesPerMatch[currentRound];
        }
    }

    /**
     * Returns the tally it builds: four bytes per match plus one for currentRound, 125 in all.
     */
    public static final int init()
    {
        saveSize = 0;
        matches = new BytePair[31];
        for(int i = 0; i < 31; i++)
        {
            matches[i] = new BytePair();
            saveSize += 4;
        }

        currentRound = 0;
        saveSize++;
        return saveSize;
    }

    public static final void drawBracket()
    {
        for(int i = 0; i < 31; i++)
            matches[i] = new BytePair();

        int players[] = new int[32];
        int bracket[] = new int[32];
        Random rand = new Random();
        int order[] = new int[32];
        for(int i = 0; i < 32; i++)
            players[i] = i;

        for(int i = 0; i < 32; i++)
            order[i] = players[i];

        // Shuffles ids 0..31 by swapping a random entry of the unshuffled prefix to the prefix
        // end, then shrinking the prefix by one.
        int remaining = 32;
        for(int i = 0; i < 32; i++)
        {
            int idx = MathTables.abs(rand.nextInt() % remaining);
            remaining--;
            int swap = order[remaining];
            order[remaining] = order[idx];
            order[idx] = swap;
        }

        // Id 31 is always seeded into the first match.
        bracket[0] = 31;
        for(int i = 1; i < 32; i++)
            bracket[i] = order[i] == 31 ? order[31] : order[i];

        // Fills slots 1..31 from the shuffled order, skipping id 31, so each of ids 0..30 appears
        // exactly once.
        int src = 0;
        for(int j = 1; j < 32; j++)
        {
            if(order[src] == 31)
                src++;
            bracket[j] = order[src];
            src++;
        }

        for(int i = 0; i < matchesPerRound[0]; i++)
            setMatch(0, i, new BytePair((byte)bracket[i * 2], (byte)bracket[i * 2 + 1], (byte)-1, (byte)-1));

        for(int i = 1; i < 5; i++)
        {
            for(int j = 0; j < matchesPerRound[i]; j++)
                setMatch(i, j, new BytePair((byte)-1, (byte)-1, (byte)-1, (byte)-1));

        }

        // Sets up the first match for play and writes the new bracket to storage.
        currentRound = 0;
        GameScreen.matchFrames = framesPerMatch[0];
        GameScreen.playerIds[0] = bracket[0];
        GameScreen.playerIds[1] = bracket[1];
        new StringBuffer().append("m_playerID[0]: ").append(GameScreen.playerIds[0]).toString();
        SaveStore.saveToRecord();
    }
}
