/*
 * Publishes one constant: the file-name suffixes this loader accepts.
 */
package unnamed;

public final class MidiLoader extends AudioConstants
{
	/**
	 * Single entry, lowercase, with its leading dot included.
	 */
	public static final String[] extensions =
	new String[]{
		".mid"};
}
