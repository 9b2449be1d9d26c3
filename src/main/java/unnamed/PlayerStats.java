/*
 * Holds the persisted game snapshot and player skills in static fields, read and written as one
 * flat record through SaveStore. save() and load() walk the fields in the same fixed order and
 * widths, so any field added to one must be added at the same point in the other and counted in
 * computeSaveSize. update() copies the table state into these fields at the end of a turn, and
 * addStat() turns progress into skill levels; both then call SaveStore.saveToRecord() to persist
 * the change. reset() and computeSaveSize() restore default values.
 */
package unnamed;

import com.iplay.wcp20083d.WCP20083D;

public final class PlayerStats {
    /**
     * Byte length of the save record; 11 until computeSaveSize() runs, after which it is 216 (17
     * balls × 9 bytes, 35 bytes of game fields, 24 bytes of skills and 4 for skillPoints).
     */
    private static int saveSize;
    public static int[] skills;
    public static int[] skillProgress;
    public static int skillPoints;
    public static int score;
    public static int rulesId;
    public static int currentPlayer;
    public static int moves;
    public static int[] recentA;
    public static int[] recentB;
    public static int mode;
    public static int activeFlags;
    public static int turns;
    public static int[] xs;
    public static int[] ys;
    public static boolean[] potted;

    /**
     * Adds progress to one of the three skills (index 0 to 2) and converts each full 100 into a
     * level, e.g. progress 90 plus 25 gives 115, so the level rises by one and progress drops to
     * 15. A total of exactly 100 stays as progress. The return value reflects only the last
     * level-up attempt, and the record is saved even when no level was gained.
     */
    public final static boolean addStat(int skill, int amount) {
        ("Incrementing stats by:" + amount).toString();
        if (skills[skill] == 100) {
            return false;
        }
        boolean gained = false;
        skillProgress[skill] += amount;
        while (skillProgress[skill] > 100) {
            gained = incrementStat(skill);
            skillProgress[skill] -= 100;
        }
        SaveStore.saveToRecord();
        return gained;
    }

    public final static boolean incrementStat(int skill) {
        if (skills[skill] < 100) {
            skills[skill]++;
            return true;
        }
        return false;
    }

    public final static boolean decrementStat(int skill) {
        if (skills[skill] > 0) {
            skills[skill]--;
            return true;
        }
        return false;
    }

    /**
     * Reads fields back in exactly the order save() writes them; bytes come back through readByte,
     * so currentPlayer, moves and mode only survive a save if they fit in a byte.
     */
    public final static void load() {
        score = SaveStore.readInt();
        rulesId = SaveStore.readInt();
        currentPlayer = SaveStore.readByte();
        moves = SaveStore.readByte();
        recentA[0] = SaveStore.readInt();
        recentA[1] = SaveStore.readInt();
        recentB[0] = SaveStore.readInt();
        recentB[1] = SaveStore.readInt();
        mode = SaveStore.readByte();
        activeFlags = SaveStore.readInt();
        turns = SaveStore.readInt();
        for (int i = 0; i < 17; i++) {
            xs[i] = SaveStore.readInt();
            ys[i] = SaveStore.readInt();
            potted[i] = SaveStore.readBoolean();
        }
        for (int i = 0; i < 3; i++) {
            skills[i] = SaveStore.readInt();
            skillProgress[i] = SaveStore.readInt();
        }
        skillPoints = SaveStore.readInt();
        // In demo builds with resetMode 0, every value just loaded is overwritten with the
        // defaults by computeSaveSize().
        if (WCP20083D.demo && WCP20083D.resetMode == 0) {
            computeSaveSize();
        }
    }

    /**
     * Writes the record layout that load() reads; 17 ball entries of x, y and a potted flag, then
     * three skill and progress pairs.
     */
    public final static void save() {
        SaveStore.writeInt(score, false);
        SaveStore.writeInt(rulesId, false);
        SaveStore.writeByte((byte) currentPlayer, false);
        SaveStore.writeByte((byte) moves, false);
        SaveStore.writeInt(recentA[0], false);
        SaveStore.writeInt(recentA[1], false);
        SaveStore.writeInt(recentB[0], false);
        SaveStore.writeInt(recentB[1], false);
        SaveStore.writeByte((byte) mode, false);
        SaveStore.writeInt(activeFlags, false);
        SaveStore.writeInt(turns, false);
        for (int i = 0; i < 17; i++) {
            SaveStore.writeInt(xs[i], false);
            SaveStore.writeInt(ys[i], false);
            SaveStore.writeBoolean(potted[i], false);
        }
        for (int i = 0; i < 3; i++) {
            SaveStore.writeInt(skills[i], false);
            SaveStore.writeInt(skillProgress[i], false);
        }
        SaveStore.writeInt(skillPoints, false);
    }

    /**
     * Snapshots the table after a turn and saves it. gameOver is set before the playMode check, so
     * it is set even when playMode is non-zero and nothing is stored.
     */
    public final static void update(Ball[] balls, int player, DigitDisplay[] digitsA, DigitDisplay[] digitsB,
            int mode, PoolEvent nextEvent, int turns, int rules) {
        GameFlags.gameOver = true;
        if (GameScreen.playMode != 0) {
            return;
        }
        boolean potted = false;
        for (int i = 0; i < 17; i++) {
            // A ball counts as potted when its z is above -6.640625; the local flag is cleared
            // after each ball so flags never carry over.
            if (balls[i].position.z > -6.640625F) {
                potted = true;
            }
            // Positions are stored as fixed-point ints scaled by 128 and truncated toward zero,
            // e.g. x = 1.5 becomes 192.
            xs[i] = (int) (balls[i].position.x * 128.0F);
            ys[i] = (int) (balls[i].position.y * 128.0F);
            PlayerStats.potted[i] = potted;
            potted = false;
        }
        // digitsB is only read when digitsA is non-null, and each pair is copied only when its
        // first element exists.
        if (digitsA != null) {
            if (digitsA[0] != null) {
                recentA[0] = digitsA[0].targetValue;
                recentA[1] = digitsA[1].targetValue;
            }
            if (digitsB[0] != null) {
                recentB[0] = digitsB[0].targetValue;
                recentB[1] = digitsB[1].targetValue;
            }
        }
        rulesId = rules;
        PlayerStats.currentPlayer = player;
        PlayerStats.mode = mode;
        activeFlags = nextEvent.flags;
        // Only one extra bit is added: 0x8000000 when a lag event is pending, otherwise 0x40000
        // for the alternative break shot.
        if (BallPool.getLagEvent() != null) {
            activeFlags |= 0x8000000;
        } else if (BallPool.isBreakShotAlt()) {
            activeFlags |= 0x40000;
        }
        PlayerStats.turns = turns;
        SaveStore.saveToRecord();
    }

    /**
     * Clears the table snapshot and counters but leaves skills, skillPoints, mode, activeFlags and
     * turns as they are; rulesId becomes 123 here, whereas class initialisation sets 0.
     */
    public final static void reset() {
        GameFlags.gameOver = false;
        for (int i = 0; i < 17; i++) {
            xs[i] = 0;
            ys[i] = 0;
            potted[i] = true;
        }
        score = 0;
        rulesId = 123;
        currentPlayer = 0;
        moves = 0;
        recentA[0] = 0;
        recentA[1] = 0;
        recentB[0] = 0;
        recentB[1] = 0;
        SaveStore.saveToRecord();
    }

    // Resets all fields to defaults and returns the number of bytes they occupy in the save record.
    public final static int computeSaveSize() {
        saveSize = 0;
        for (int i = 0; i < 17; i++) {
            xs[i] = 0;
            saveSize += 4;
            ys[i] = 0;
            saveSize += 4;
            potted[i] = true;
            saveSize++;
        }
        score = 0;
        saveSize += 4;
        rulesId = 123;
        saveSize += 4;
        currentPlayer = 0;
        saveSize++;
        moves = 0;
        saveSize++;
        recentA[0] = 0;
        saveSize += 4;
        recentA[1] = 0;
        saveSize += 4;
        recentB[0] = 0;
        saveSize += 4;
        recentB[1] = 0;
        saveSize += 4;
        mode = 2;
        saveSize++;
        activeFlags = -1;
        saveSize += 4;
        turns = 0;
        saveSize += 4;
        for (int i = 0; i < 3; i++) {
            skills[i] = 10;
            skillProgress[i] = 0;
            saveSize += 8;
        }
        skillPoints = 0;
        saveSize += 4;
        return saveSize;
    }

    static {
        // Starting values before any load(); skills begin at level 10 and activeFlags at -1,
        // matching computeSaveSize().
        saveSize = 11;
        skills = new int[] { 10, 10, 10 };
        skillProgress = new int[] { 0, 0, 0 };
        skillPoints = 0;
        score = 0;
        rulesId = 0;
        currentPlayer = 0;
        moves = 0;
        recentA = new int[2];
        recentB = new int[2];
        mode = 2;
        activeFlags = -1;
        turns = 0;
        xs = new int[17];
        ys = new int[17];
        potted = new boolean[17];
    }
}
