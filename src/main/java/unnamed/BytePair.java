package unnamed;

public final class BytePair {
	public byte[] firstPair = new byte[2];
	public byte[] secondPair = new byte[2];

	public BytePair() {
	}

	public BytePair(byte first0, byte first1, byte second0, byte second1) {
		this.firstPair[0] = first0;
		this.firstPair[1] = first1;
		this.secondPair[0] = second0;
		this.secondPair[1] = second1;
	}

	public final byte selectByte() {
		return this.secondPair[0] > this.secondPair[1] ? this.firstPair[0]
				: this.firstPair[1];
	}
}
