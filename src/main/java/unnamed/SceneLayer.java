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
        int k = 0;
        threshold = 0;
        for (k = 1; k < ActionTable.getCount(currentIndex); k++) {
            if (ActionTable.hasFlag(1, currentIndex, k) || (width = TextPager.getStringWidth(ActionTable.getTextId(
                    ActionTable.entries[currentIndex][k + 2]))) <= threshold) {
                continue;
            }
            threshold = width;
        }
        threshold = (GameScreen2.centerX + (threshold >> 1)) * zoom;
        offset = threshold / 5 * -1;
    }

    // Steps backwards to the nearest entry that has neither flag 1 nor flag 2 set.
    public final static int prevFree(int state, int from) {
        if (ActionTable.getCount(state) <= 1) {
            return from;
        }
        int entry;
        if ((entry = from - 1) <= 0) {
            entry = from;
        }
        while (entry != from) {
            if (!ActionTable.hasFlag(1, state, entry) && !ActionTable.hasFlag(2, state, entry)) {
                return entry;
            }
            if (--entry < 0) {
                entry = nextFree(state, entry);
            }
        }
        return entry;
    }

    // Steps forwards to the nearest entry that has neither flag 1 nor flag 2 set.
    public final static int nextFree(int state, int from) {
        if (ActionTable.getCount(state) <= 1) {
            return from;
        }
        int entry;
        if ((entry = from + 1) == ActionTable.getCount(state)) {
            entry = ActionTable.getCount(state) - 1;
        }
        while (entry != from) {
            if (!ActionTable.hasFlag(1, state, entry) && !ActionTable.hasFlag(2, state, entry)) {
                return entry;
            }
            entry++;
            if (entry >= ActionTable.getCount(state)) {
                entry = prevFree(state, from);
            }
        }
        return entry;
    }

    public abstract void update();

    public abstract void paint(Graphics g, int width, int height);

    public boolean isActive() {
        return false;
    }

    public abstract int getSlot(int key);

    public abstract void onEnter();

    public abstract int getCount();
}
