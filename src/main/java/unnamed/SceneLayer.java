package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SceneLayer {
    public static int currentIndex;
    public static int lastIndex;
    public static int tick;
    public static int scale = 1;
    public static int threshold = 0;
    public static int zoom = 1;
    public static int offset;

    public SceneLayer() {
        currentIndex = 0;
        lastIndex = 0;
    }

    public final static void computeOffset() {
        int width = 0;
        int currI = 0;
        int k = 0;
        threshold = 0;
        for (k = 1; k < ActionTable.getCount(currentIndex); k++) {
            if (ActionTable.hasFlag(1, currentIndex, k) || (width = TextPager.getStringWidth(ActionTable.getTarget(
                    ActionTable.entries[currentIndex][k + 2]))) <= threshold) {
                continue;
            }
            threshold = width;
        }
        threshold = (GameScreen2.centerX + (threshold >> 1)) * zoom;
        offset = threshold / 5 * -1;
    }

    // Steps backwards to the nearest entry that has neither flag 1 nor flag 2 set.
    public final static int prevFree(int i, int idx) {
        if (ActionTable.getCount(i) <= 1) {
            return idx;
        }
        int lastIndex;
        if ((lastIndex = idx - 1) <= 0) {
            lastIndex = idx;
        }
        while (lastIndex != idx) {
            if (!ActionTable.hasFlag(1, i, lastIndex) && !ActionTable.hasFlag(2, i, lastIndex)) {
                return lastIndex;
            }
            if (--lastIndex < 0) {
                lastIndex = nextFree(i, lastIndex);
            }
        }
        return lastIndex;
    }

    // Steps forwards to the nearest entry that has neither flag 1 nor flag 2 set.
    public final static int nextFree(int i, int idx) {
        if (ActionTable.getCount(i) <= 1) {
            return idx;
        }
        int lastIndex;
        if ((lastIndex = idx + 1) == ActionTable.getCount(i)) {
            lastIndex = ActionTable.getCount(i) - 1;
        }
        while (lastIndex != idx) {
            if (!ActionTable.hasFlag(1, i, lastIndex) && !ActionTable.hasFlag(2, i, lastIndex)) {
                return lastIndex;
            }
            lastIndex++;
            if (lastIndex >= ActionTable.getCount(i)) {
                lastIndex = prevFree(i, idx);
            }
        }
        return lastIndex;
    }

    public abstract void update();

    public abstract void paint(Graphics g, int x, int y);

    public boolean isActive() {
        return false;
    }

    public abstract int getSlot(int index);

    public abstract void onEnter();

    public abstract int getCount();
}
