package unnamed;

public final class BytePair {
	public byte[] firstPair = new byte[2];
	public byte[] secondPair = new byte[2];

	public BytePair() {
	}

	public BytePair(byte player0, byte player1, byte frames0, byte frames1) {
		this.firstPair[0] = player0;
		this.firstPair[1] = player1;
		this.secondPair[0] = frames0;
		this.secondPair[1] = frames1;
	}

	public final byte selectByte() {
		return this.secondPair[0] > this.secondPair[1] ? this.firstPair[0]
				: this.firstPair[1];
	}
}
