/*
 * Holds two player ids and the frames each won; winner returns the second id whenever the counts
 * tie.
 */
package unnamed;

public final class BytePair {
	public byte[] playerIds = new byte[2];
	public byte[] framesWon = new byte[2];

	public BytePair() {
	}

	public BytePair(byte player0, byte player1, byte frames0, byte frames1) {
		this.playerIds[0] = player0;
		this.playerIds[1] = player1;
		this.framesWon[0] = frames0;
		this.framesWon[1] = frames1;
	}

	public final byte winner() {
		return this.framesWon[0] > this.framesWon[1] ? this.playerIds[0]
				: this.playerIds[1];
	}
}
