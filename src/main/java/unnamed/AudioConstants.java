/*
 * Holds a shared table of nine sound indices, zero through eight.
 */
package unnamed;

public class AudioConstants {
    public static final int[] SOUND_INDICES;

    static {
        SOUND_INDICES = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
    }
}
