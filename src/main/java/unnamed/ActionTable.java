/*
 * Holds a fixed static state table in which each row starts with a kind and an entry count,
 * followed by that many packed ints. Accessors read a row's kind and count and an entry's flags,
 * text id and next state. pack builds every packed int when the class loads, and getTextId and
 * getNextState unpack any such value. hasFlag and setFlag address an entry by row and by its
 * position after the two header slots. setFlag is the only writer, and it changes the shared table
 * in place, so every later reader sees its changes.
 */
package unnamed;

public final class ActionTable
{
	//each row -> {kind, count, packed entries...}
	//packed entry -> (flags << 18) | (target << 6) | index
	public static final int[][] entries =
		{{0, 9, pack(2, 141, 0), pack(4, 170, 29), pack(5, 178, 17), pack(5, 147, 1),
		pack(5, 354, 16), pack(4, 20, 3), pack(5, 327, 15), pack(5, 145, 34), pack(4, 16, 4)},
		{0, 3, pack(2, 147, 0), pack(5, 149, 2), pack(4, 150, 20)},
		{4, 1, pack(2, 37, 0)},
		{0, 8, pack(2, 20, 0), pack(5, 186, 41), pack(4, 18, 55), pack(5, 250, 55), pack(5, 128,
		55), pack(5, 319, 24), pack(5, 330, 15), pack(4, 155, 15)},
		{0, 9, pack(2, 16, 0), pack(4, 52, 26), pack(4, 152, 10), pack(5, 148, 8), pack(4, 22,
		9), pack(4, 117, 27), pack(5, 187, 43), pack(4, 144, 11), pack(5, 176, 30)},
		{0, 0},
		{3, 1, pack(0, 0, 7)},
		{7, 1, pack(0, 0, 0)},
		{0, 2, pack(2, 148, 0), pack(8, 252, 55)},
		{0, 2, pack(2, 22, 0), pack(8, 162, 55)},
		{0, 4, pack(2, 152, 0), pack(4, 168, 21), pack(4, 169, 22), pack(4, 167, 23)},
		{0, 2, pack(2, 144, 0), pack(8, 142, 55)},
		{9, 1, pack(2, 45, 0)},
		{0, 1, pack(2, 136, 0)},
		{10, 1, pack(0, 0, 24)},
		{0, 1, pack(2, 47, 0)},
		{0, 6, pack(2, 354, 0), pack(4, 367, 55), pack(4, 336, 37), pack(5, 335, 15), pack(5, 335,
		15), pack(5, 332, 15)},
		{0, 5, pack(2, 178, 0), pack(4, 147, 1), pack(4, 166, 33), pack(4, 179, 31), pack(4, 121,
		28)},
		{0, 2, pack(2, 144, 0), pack(8, 2, 0)},
		{0, 2, pack(2, 327, 0), pack(8, 328, 0)},
		{0, 4, pack(2, 152, 0), pack(4, 122, 2), pack(4, 123, 2), pack(4, 124, 2)},
		{0, 2, pack(2, 152, 0), pack(8, 159, 55)},
		{0, 2, pack(2, 152, 0), pack(8, 160, 55)},
		{0, 2, pack(2, 152, 0), pack(8, 161, 55)},
		{0, 6, pack(2, 319, 0), pack(5, 320, 15), pack(5, 321, 15), pack(5, 322, 15), pack(5, 323,
		15), pack(5, 324, 15)},
		{9, 1, pack(2, 177, 0)},
		{0, 2, pack(2, 52, 0), pack(8, 165, 55)},
		{0, 2, pack(2, 117, 0), pack(8, 163, 55)},
		{9, 1, pack(2, 121, 55)},
		{0, 3, pack(2, 170, 0), pack(4, 171, 20), pack(4, 172, 20)},
		{0, 1, pack(2, 176, 0)},
		{1, 1, pack(2, 358, 0)},
		{9, 1, pack(2, 185, 0)},
		{0, 4, pack(2, 166, 0), pack(4, 185, 32), pack(4, 45, 12), pack(4, 177, 25)},
		{0, 4, pack(2, 145, 0), pack(4, 166, 36), pack(4, 45, 35), pack(4, 177, 36)},
		{0, 8, pack(2, 45, 0), pack(4, 275, 36), pack(4, 276, 36), pack(4, 277, 36), pack(4, 278,
		36), pack(4, 279, 36), pack(4, 280, 36), pack(4, 281, 36)},
		{12, 1, pack(2, 145, 0)},
		{0, 16, pack(2, 356, 0), pack(5, 342, 15), pack(5, 343, 15), pack(5, 344, 15), pack(5, 345,
		15), pack(5, 346, 15), pack(5, 347, 15), pack(5, 348, 15), pack(5, 349, 15), pack(5, 350,
		15), pack(5, 351, 15), pack(5, 382, 15), pack(5, 383, 15), pack(5, 384, 15), pack(5, 385,
		15), pack(5, 386, 15)},
		{12, 1, pack(2, 48, 0)},
		{0, 4, pack(2, 373, 0), pack(5, 333, 42), pack(5, 375, 6), pack(5, 358, 6)},
		{0, 1, pack(2, 8, 0)},
		{12, 1, pack(2, 186, 0)},
		{12, 1, pack(2, 359, 0)},
		{9, 1, pack(2, 187, 0)}};
	
	/**
	 * Puts nextState in bits 0-5, textId in bits 6-17 and flags from bit 18 up, with no masking,
	 * so values outside 0-63 or 0-4095 would spill into the next field. For example, pack(5, 178,
	 * 17) gives 5<<18 | 178<<6 | 17, which unpacks to text id 178 and next state 17.
	 */
	private static final int pack(int flags, int textId, int nextState)
	{
		// Clamping negative ids to 0 keeps their sign bits from overwriting the flag bits.
		if(textId < 0)
			textId = 0;
		return (flags << 18) | (textId << 6) | (nextState << 0);
	}
	
	public static final int getKind(int state)
	{return entries[state][0];}
	
	public static final int getCount(int state)
	{return entries[state][1];}
	
	/**
	 * The entry index is zero-based among the packed values, so it is offset by 2 past the kind
	 * and count slots, and flag is a mask tested against the bits above 18. In row 0, hasFlag(1,
	 * 0, 2) is true for pack(5, 178, 17), and hasFlag(1, 0, 1) is false for pack(4, 170, 29).
	 */
	public static final boolean hasFlag(int flag, int state, int entry)
	{
		if((entries[state][entry + 2] >> 18 & flag) != 0)
			return true;
		return false;
	}
	
	/**
	 * Finds the entry in the row whose text id equals textId and sets or clears flag bit 1, so
	 * that hasFlag(1, ...) afterwards returns set; when no entry matches, nothing changes.
	 */
	public static final void setFlag(int state, int textId, boolean set)
	{
		int count = getCount(state);
		int entry = 0;
		while(entry < count)
		{
			// The search stops at the first match, so when two entries share a text id, as with
			// the two 335 entries in one row, only the first is ever changed.
			if(getTextId(entries[state][entry + 2]) == textId)
				break;
			entry++;
		}
		if(entry == count)
			return;
		// Checking first makes the XOR below act as a set or a clear rather than a blind toggle,
		// so repeating a call with the same value changes nothing.
		if(hasFlag(1, state, entry) == set)
			return;
		//toggles flag bit 1
		entries[state][entry + 2] ^= 0x40000;
	}
	
	/**
	 * Reads the low 6 bits, giving a value from 0 to 63.
	 */
	public static final int getNextState(int entry)
	{return entry >> 0 & 0x3f;}
	
	/**
	 * Reads bits 6 to 17 and ignores the flags above them.
	 */
	public static final int getTextId(int entry)
	{return entry >> 6 & 0xfff;}
}
