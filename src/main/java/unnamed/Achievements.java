/*
 * Keeps fourteen award flags in a static array that initFlags must allocate before any other call,
 * returning the 14 it adds to the save size; loadFlags and saveFlags then move the flags through
 * SaveStore in index order.
 */
package unnamed;

/** Achievement flags and persistence helpers. */
public final class Achievements {
	private static boolean[] flags = null;
	private static int saveSize = 0;

	public static final void loadFlags() {
		for(int i = 0; i < 14; i++)
			flags[i] = SaveStore.readBoolean();
	}

	public static final void saveFlags() {
		for(int i = 0; i < 14; i++)
			SaveStore.writeBoolean(flags[i], false);
	}

	public static final boolean isFlagSet(int award) {
		return flags[award];
	}

	public static final void setFlag(int award) {
		flags[award] = true;
	}

	public static final int initFlags() {
		saveSize = 0;
		flags = new boolean[14];
		for(int i = 0; i < 14; i++)
			flags[i] = false;
		saveSize += 14;
		return saveSize;
	}

	public static final void setAllFlags() {
		int i = 0;
		while(i < 14)
			flags[i++] = true;
	}
}
