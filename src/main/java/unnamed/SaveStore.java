/*
 * Serialises the game data into one byte buffer stored as a single record of the "WCP20083D.rms"
 * record store. saveToRecord rewinds position and lets GameFlags, TileGrid, Achievements,
 * PlayerStats and HighScores write in that order through the write helpers, then stores the whole
 * buffer. loadFromRecord has the same sections read back in the same order, so both orders must
 * match. The buffer size is the sum returned by the sections' reset/init calls. The store is
 * opened per operation and closed in finally, and storeOpen stops a second open while one is in
 * progress.
 */
package unnamed;

import com.iplay.wcp20083d.WCP20083D;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveStore {

	public SaveStore() {
	}

	/**
	 * While true, openStore returns false, so a save or load started during another is skipped.
	 */
	private static boolean storeOpen;
	private static RecordStore recordStore;
	/**
	 * Id of the one record used; an existing store takes the last assigned id, getNextRecordID() −
	 * 1.
	 */
	private static int recordId = 1;
	private static byte buffer[];
	private static int bufferSize = 0;
	/**
	 * Shared cursor for every read and write helper; each section call advances it.
	 */
	public static int position = 0;

	/**
	 * Creates the store with one empty record, then rebuilds the default buffer through resetData.
	 */
	private static final boolean createStore() {
		try {
			storeOpen = true;
			recordStore = RecordStore.openRecordStore("WCP20083D.rms", true);
			recordId = recordStore.addRecord(null, 0, 0);
			resetData();
		} catch (RecordStoreException e) {
			storeOpen = false;
			return false;
		}
		return true;
	}

	/**
	 * Opens only an existing store and falls back to createStore when that fails; returns false at
	 * once if the store is already open.
	 */
	private static final synchronized boolean openStore() {
		if (storeOpen) {
			return false;
		}
		try {
			storeOpen = true;
			recordStore = RecordStore.openRecordStore("WCP20083D.rms", false);
			recordId = recordStore.getNextRecordID() - 1;
		} catch (RecordStoreException e) {
			storeOpen = false;
			if (createStore()) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Big-endian: 0x01020304 is written as bytes 01 02 03 04. With skip, the cursor moves past
	 * four bytes and leaves them unchanged, which keeps the layout fixed.
	 */
	public static final void writeInt(int value, boolean skip) {
		if (buffer.length < position + 4) {
			ensureCapacity(4);
		}
		if (skip) {
			position += 4;
			return;
		} else {
			buffer[position++] = (byte) (value >> 24 & 0xff);
			buffer[position++] = (byte) (value >> 16 & 0xff);
			buffer[position++] = (byte) (value >> 8 & 0xff);
			buffer[position++] = (byte) (value & 0xff);
			return;
		}
	}
	public static final void writeByte(byte b, boolean skip) {
		if (buffer.length <= position) {
			ensureCapacity(1);
		}
		if (skip) {
			position++;
			return;
		} else {
			buffer[position++] = b;
			return;
		}
	}
	public static final void writeBoolean(boolean b, boolean skip) {
		if (buffer.length <= position) {
			ensureCapacity(1);
		}
		if (skip) {
			position++;
			return;
		}
		if (b) {
			buffer[position++] = 1;
		} else {
			buffer[position++] = 0;
		}
	}

	/**
	 * One length byte, then the low 8 bits of each char. readString reads the length as a signed
	 * byte, so a string round-trips only up to 127 characters; null is written as length 0.
	 */
	public static final void writeString(String s) {
		int n = 0;
		if (s != null) {
			n = s.length();
		}
		if (buffer.length < position + n + 1) {
			ensureCapacity(n + 1);
		}
		buffer[position++] = (byte) n;
		for (int i = 0; i < n; i++) {
			buffer[position++] = (byte) s.charAt(i);
		}

	}
	/**
	 * Returns 0 without moving the cursor when fewer than four bytes remain; the byte order
	 * mirrors writeInt.
	 */
	public static final int readInt() {
		if (buffer.length < position + 4) {
			return 0;
		}
		int value = buffer[position++] & 0xff;
		value = value << 24 | (buffer[position++] & 0xff) << 16;
		value |= (buffer[position++] & 0xff) << 8;
		value |= buffer[position++] & 0xff;
		return value;
	}
	public static final byte readByte() {
		if (buffer.length <= position) {
			return 0;
		}
		return buffer[position++];
	}
	public static final boolean readBoolean() {
		if (buffer.length <= position) {
			return false;
		}
		// Only a stored 1 reads as true, matching what writeBoolean writes.
		if (buffer[position++] == 1) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Returns "" when the length byte is missing, and also when the length claims more bytes than
	 * remain, in which case the length byte has still been consumed.
	 */
	public static final String readString() {
		if (buffer.length <= position) {
			return "";
		}
		byte length = buffer[position++];
		if (buffer.length < position + length) {
			return "";
		}
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.setLength(0);
		for (int n = 0; n < length; ++n, ++position) {
			stringBuffer.append((char) buffer[position]);
		}
		if (stringBuffer.length() == 0) {
			return "";
		}
		return stringBuffer.toString();
	}
	/**
	 * Grows by exactly the requested bytes and keeps the old content; a failed allocation is
	 * swallowed, leaving the buffer as it was.
	 */
	private static final void ensureCapacity(int extra) {
		try {
			byte grown[] = new byte[buffer.length + extra];
			System.arraycopy(buffer, 0, grown, 0, buffer.length);
			buffer = grown;
		} catch (Throwable e) {
		}
		bufferSize = buffer.length;
	}
	/**
	 * Each section resets itself and returns the bytes it needs; the sum sizes a fresh zero-filled
	 * buffer, which is then saved.
	 */
	public static final void resetData() {
		bufferSize = 0;
		bufferSize += GameFlags.reset();
		bufferSize += TileGrid.init();
		bufferSize += Achievements.initFlags();
		bufferSize += PlayerStats.computeSaveSize();
		bufferSize += HighScores.initialize();
		buffer = new byte[bufferSize];
		saveToRecord();
	}
	/**
	 * The same resets and size sum as resetData, without reallocating or saving.
	 */
	private static final void computeSize() {
		bufferSize = 0;
		bufferSize += GameFlags.reset();
		bufferSize += TileGrid.init();
		bufferSize += Achievements.initFlags();
		bufferSize += PlayerStats.computeSaveSize();
		bufferSize += HighScores.initialize();
	}
	/**
	 * Does not touch the record store; it only clamps the stage scores and sets all achievement
	 * flags.
	 */
	public static final void saveState() {
		HighScores.clampStageScores();
		Achievements.setAllFlags();
	}
	private static final void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
		} finally {
			storeOpen = false;
		}
	}
	/**
	 * Skipped when saving is disabled or the store cannot be opened. A section error or a failed
	 * setRecord sets WCP20083D.saveFailed, which GameScreen2.handleKey turns into a move to state
	 * 18. The whole buffer is written, not just up to position.
	 */
	public static final synchronized boolean saveToRecord() {
		if(!WCP20083D.saveEnabled)
			return false;
		if(!openStore())
			return false;
		try {
			position = 0;
			GameFlags.save();
			TileGrid.save();
			Achievements.saveFlags();
			PlayerStats.save();
			HighScores.save();
		} catch(Exception ex) {
			closeStore();
			WCP20083D.saveFailed = true;
			return false;
		}
		try {
			recordStore.setRecord(recordId, buffer, 0, buffer.length);
		} catch(Throwable t) {
			closeStore();
			WCP20083D.saveFailed = true;
			storeOpen = false;
			return false;
		} finally {
			closeStore();
		}
		return true;
	}
	public static final void loadFromRecord() {
		// Runs the section resets first, so any section the record does not overwrite stays at
		// defaults.
		computeSize();
		if(!openStore())
			return;
		try {
			buffer = recordStore.getRecord(recordId);
			// A record with no data is replaced by fresh defaults, as is any exception while
			// reading.
			if(buffer == null) {
				closeStore();
				resetData();
				return;
			}
			bufferSize = buffer.length;
			position = 0;
			GameFlags.load();
			TileGrid.load();
			Achievements.loadFlags();
			PlayerStats.load();
			HighScores.load();
		} catch(Exception ex) {
			closeStore();
			resetData();
			return;
		} finally {
			closeStore();
		}
	}

	// Loads only the sections selected by the bit mask
	public static final void loadSections(int mask) {
		if(storeOpen) {
			return;
		}
		openStore();
		try {
			buffer = recordStore.getRecord(recordId);
			if(buffer == null) {
				closeStore();
				resetData();
				return;
			}
			position = 0;
			if((mask & 2) != 0)
				GameFlags.load();
			if((mask & 4) != 0)
				TileGrid.load();
			if((mask & 0x10) != 0)
				Achievements.loadFlags();
			if((mask & 1) != 0)
				PlayerStats.load();
			if((mask & 8) != 0)
				HighScores.load();
		} catch(Exception ex) {
			closeStore();
			resetData();
			return;
		} finally {
			closeStore();
		}
	}

}
