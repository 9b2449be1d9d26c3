/*
 * Base class for screen layers driven by ActionTable menus, with the menu cursor, item count and
 * slide animation held in static fields shared by every layer. startSlide() sizes a horizontal
 * slide from the widest visible entry text, and prevFree()/nextFree() move the cursor while
 * skipping entries that have flag 1 or flag 2 set. Subclasses supply per-frame update, painting,
 * key handling, soft keys and the state to return to.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SceneLayer {
    public static int currentIndex;
    public static int selection;
    public static int itemCount;
    public static int slideDone = 1;
    public static int slideOffset = 0;
    public static int slideDirection = 1;
    public static int slideStep;

    public SceneLayer() {
        currentIndex = 0;
        selection = 0;
    }

    /**
     * Finds the widest text among entries 1 onward that lack flag 1, with each text id taken from
     * column k + 2. The slide starts at centerX plus half that width, signed by slideDirection,
     * and moves back in five steps. Example: centerX 120, widest 60, direction 1 gives offset 150
     * and step -30.
     */
    public final static void startSlide() {
        int width = 0;
        int k = 0;
        slideOffset = 0;
        for (k = 1; k < ActionTable.getCount(currentIndex); k++) {
            if (ActionTable.hasFlag(1, currentIndex, k) || (width = TextPager.getStringWidth(ActionTable.getTextId(
                    ActionTable.entries[currentIndex][k + 2]))) <= slideOffset) {
                continue;
            }
            slideOffset = width;
        }
        slideOffset = (GameScreen2.centerX + (slideOffset >> 1)) * slideDirection;
        slideStep = slideOffset / 5 * -1;
    }

    // Steps backwards to the nearest entry that has neither flag 1 nor flag 2 set.
    public final static int prevFree(int state, int from) {
        if (ActionTable.getCount(state) <= 1) {
            return from;
        }
        int entry;
        // When from - 1 is 0 or less the loop is skipped and from is returned unchanged, so this
        // path does not step onto entry 0 from entry 1.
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
        // From the last entry, entry equals from and the loop is skipped, so from is returned
        // unchanged; running past the end hands the search to prevFree().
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

    public abstract int onKey(int key);

    public abstract void updateSoftKeys();

    public abstract int getBackState();
}
