/*
 * A table of rows, each holding a rank, a name, an int value and a label, plus the player's rank
 * and row. It is filled from a stream by read or sized empty by init, and setPrevious links nodes
 * in both directions.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class LevelNode
{
    public static final String STAGE_NAMES[] = {
        "GLOBAL", "CHALLENGE1", "CHALLENGE2", "CHALLENGE3", "CHALLENGE4", "CHALLENGE5", "CHALLENGE6", "CHALLENGE7", "SURVIVAL", "LAST"
    };
    public String name;
    public int playerRank;
    public int playerRow;
    public int totalEntries;
    public int count;
    public LevelNode previous;
    public LevelNode next;
    public String names[];
    public int values[];
    public int ranks[];
    public String labels[];

    /**
     * The stream holds a skipped UTF string, then totalEntries, playerRank, playerRow and the row
     * count as ints, then per row an int, a UTF name, an int and a UTF label. Arrays are
     * reallocated only when the new count exceeds the current one, otherwise reused. Returns the
     * row count, or -1 after an IOException, when fields already read keep their new values.
     */
    public final int read(DataInputStream stream, String name)
    {
        int rowCount = 0;
        try
        {
            this.name = name;
            stream.readUTF();
            totalEntries = stream.readInt();
            playerRank = stream.readInt();
            playerRow = stream.readInt();
            rowCount = stream.readInt();
            if(rowCount > count)
            {
                ranks = new int[rowCount];
                names = new String[rowCount];
                values = new int[rowCount];
                labels = new String[rowCount];
            }
            count = rowCount;
            for(int i = 0; i < count; i++)
            {
                ranks[i] = stream.readInt();
                names[i] = stream.readUTF();
                values[i] = stream.readInt();
                labels[i] = null;
                labels[i] = stream.readUTF();
            }

        }
        catch(IOException iex)
        {
            iex.printStackTrace();
            rowCount = -1;
        }
        return rowCount;
    }

    /**
     * Allocates the rank, name and value arrays of the given size but not labels. stage indexes
     * STAGE_NAMES, so it must be in 0..9.
     */
    public final void init(int count, int stage)
    {
        name = STAGE_NAMES[stage];
        ranks = new int[count];
        names = new String[count];
        values = new int[count];
        totalEntries = count;
        this.count = count;
    }

    /**
     * Overwrites prev.next, so a node that previously followed prev is no longer reachable from
     * it.
     */
    public final void setPrevious(LevelNode prev)
    {
        previous = prev;
        if(prev != null)
            prev.next = this;
    }
}
