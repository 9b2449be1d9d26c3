package unnamed;

import com.iplay.wcp20083d.WCP20083D;

public final class PlayerStats {
    private static int saveSize;
    public static int[] stars;
    public static int[] points;
    public static int coins;
    public static int score;
    public static int bonus;
    public static int shots;
    public static int moves;
    public static int[] recentA;
    public static int[] recentB;
    public static int mode;
    public static int activeFlags;
    public static int turns;
    public static int[] xs;
    public static int[] ys;
    public static boolean[] visible;

    public final static boolean addStat(int skill, int amount) {
        ("Incrementing stats by:" + amount).toString();
        if (stars[skill] == 100) {
            return false;
        }
        boolean gained = false;
        points[skill] += amount;
        while (points[skill] > 100) {
            gained = incrementStat(skill);
            points[skill] -= 100;
        }
        SaveStore.saveToRecord();
        return gained;
    }

    public final static boolean incrementStat(int skill) {
        if (stars[skill] < 100) {
            stars[skill]++;
            return true;
        }
        return false;
    }

    public final static boolean decrementStat(int skill) {
        if (stars[skill] > 0) {
            stars[skill]--;
            return true;
        }
        return false;
    }

    public final static void load() {
        score = SaveStore.readInt();
        bonus = SaveStore.readInt();
        shots = SaveStore.readByte();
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
            visible[i] = SaveStore.readBoolean();
        }
        for (int i = 0; i < 3; i++) {
            stars[i] = SaveStore.readInt();
            points[i] = SaveStore.readInt();
        }
        coins = SaveStore.readInt();
        if (WCP20083D.demo && WCP20083D.resetMode == 0) {
            computeSaveSize();
        }
    }

    public final static void save() {
        SaveStore.writeInt(score, false);
        SaveStore.writeInt(bonus, false);
        SaveStore.writeByte((byte) shots, false);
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
            SaveStore.writeBoolean(visible[i], false);
        }
        for (int i = 0; i < 3; i++) {
            SaveStore.writeInt(stars[i], false);
            SaveStore.writeInt(points[i], false);
        }
        SaveStore.writeInt(coins, false);
    }

    public final static void update(Ball[] balls, int player, DigitDisplay[] digitsA, DigitDisplay[] digitsB,
            int mode, PoolEvent nextEvent, int turns, int rules) {
        GameFlags.gameOver = true;
        if (GameScreen.playMode != 0) {
            return;
        }
        boolean potted = false;
        for (int i = 0; i < 17; i++) {
            if (balls[i].position.z > -6.640625F) {
                potted = true;
            }
            xs[i] = (int) (balls[i].position.x * 128.0F);
            ys[i] = (int) (balls[i].position.y * 128.0F);
            PlayerStats.visible[i] = potted;
            potted = false;
        }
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
        bonus = rules;
        PlayerStats.shots = player;
        PlayerStats.mode = mode;
        activeFlags = nextEvent.flags;
        if (BallPool.getLagEvent() != null) {
            activeFlags |= 0x8000000;
        } else if (BallPool.isBreakShotAlt()) {
            activeFlags |= 0x40000;
        }
        PlayerStats.turns = turns;
        SaveStore.saveToRecord();
    }

    public final static void reset() {
        GameFlags.gameOver = false;
        for (int i = 0; i < 17; i++) {
            xs[i] = 0;
            ys[i] = 0;
            visible[i] = true;
        }
        score = 0;
        bonus = 123;
        shots = 0;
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
            visible[i] = true;
            saveSize++;
        }
        score = 0;
        saveSize += 4;
        bonus = 123;
        saveSize += 4;
        shots = 0;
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
            stars[i] = 10;
            points[i] = 0;
            saveSize += 8;
        }
        coins = 0;
        saveSize += 4;
        return saveSize;
    }

    static {
        saveSize = 11;
        stars = new int[] { 10, 10, 10 };
        points = new int[] { 0, 0, 0 };
        coins = 0;
        score = 0;
        bonus = 0;
        shots = 0;
        moves = 0;
        recentA = new int[2];
        recentB = new int[2];
        mode = 2;
        activeFlags = -1;
        turns = 0;
        xs = new int[17];
        ys = new int[17];
        visible = new boolean[17];
    }
}
