/*
 * Keeps one Mobile Media API player per sound index, each with a matching VolumeControl, in static
 * arrays. allocate creates the arrays once. load finds the sound's resource by trying each
 * extension in MidiLoader.extensions, picks a MIME type from that extension, then realizes and
 * prefetches the player. play loads on demand and allows one sound at a time, ranked by
 * SoundBank.soundGroups. lastStarted records the most recent start for that check.
 */
package unnamed;

import com.iplay.wcp20083d.WCP20083D;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {

	public SoundPlayer() {
	}

	private static VolumeControl volumeControls[];
	private static Player players[];
	/**
	 * −1 until a sound starts; isPlaying treats −1 as not playing.
	 */
	private static int lastStarted = -1;
	public static int volumeLevel = 30;

	/**
	 * Only the first call sets the size; later calls with another n change nothing.
	 */
	public static final void allocate(int n) {
		if (players == null) {
			players = new Player[n];
		}
		if (volumeControls == null) {
			volumeControls = new VolumeControl[n];
		}
	}

	public static final boolean load(int i) {
		if (players == null) {
			return false;
		}
		players[i] = null;
		InputStream in = null;
		boolean loaded = true;
		int n = 0;
		String contentType = null;
		// Try each known extension until a resource is found
		for (n = 0; n < MidiLoader.extensions.length; ++n) {
			in = WCP20083D.instance.getClass().getResourceAsStream(new StringBuffer().append("/").append(SoundBank.soundNames[i]).append(MidiLoader.extensions[n]).toString());
			if (in != null) {
				break;
			}
		}

		if (in == null)
			return false;
		// An extension matching none of the four suffixes leaves the content type null.
		if (MidiLoader.extensions[n].endsWith("wav"))
			contentType = "audio/x-wav";
		else if (MidiLoader.extensions[n].endsWith("mid"))
			contentType = "audio/midi";
		else if (MidiLoader.extensions[n].endsWith("amr"))
			contentType = "audio/amr";
		else if (MidiLoader.extensions[n].endsWith("awb"))
			contentType = "audio/amr-wb";
		new String(new StringBuffer().append("/").append(SoundBank.soundNames[i]).append(MidiLoader.extensions[n]).toString());
		try {
			players[i] = Manager.createPlayer(in, contentType);
			players[i].realize();
			players[i].prefetch();
			volumeControls[i] = (VolumeControl) players[i].getControl("VolumeControl");
			// Any sound other than index 0 resets the shared volume level to 30.
			if(i != 0) {
				volumeLevel = 30;
			}
		} catch (Throwable t) {
			// On any failure the slot is left null and false is returned; the stream is closed in
			// every case.
			players[i] = null;
			loaded = false;
		} finally {
			try {
				in.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		System.gc();
		return loaded;
	}
	/**
	 * Ignores a negative index, arrays not yet allocated and an empty slot.
	 */
	public static final void release(int i) {
		if (players == null || i < 0) {
			return;
		} else {
			if (players[i] != null)
				closeSound(i);
			return;
		}
	}
	/**
	 * Returns the index started, lastStarted when the playing sound keeps priority, or −1. For
	 * example, if the playing sound's group is 2, a request from group 1 or 2 is dropped, while
	 * group 3 stops it first. A slot that is closed but not cleared cannot be replayed.
	 */
	public static final int play(int i) {
		if (!GameFlags.soundEnabled) {
			return -1;
		}
		if (players == null) {
			return -1;
		}
		if (players[i] == null) {
			if (!load(i)) {
				return -1;
			}
		} else if (players[i].getState() == Player.CLOSED) {
			return -1;
		}
		if (isPlaying(lastStarted)) {
			if (SoundBank.soundGroups[i] <= SoundBank.soundGroups[lastStarted])
				return lastStarted;
			if (!stopSound(lastStarted)) {
				return lastStarted;
			}
		}
		// lastStarted is set before start, so it names this sound even if start throws.
		try {
			lastStarted = i;
			// The level is applied only when the control is above 0, so a muted player stays
			// muted.
			if (volumeControls[i].getLevel() > 0) {
				volumeControls[i].setLevel(volumeLevel);
			}
			players[i].start();
		} catch (Throwable t) {
			return -1;
		}
		return i;
	}
	public static final boolean isPlaying(int i) {
		if (players == null || i < 0) {
			return false;
		}
		if (players[i] == null) {
			return false;
		}
		// Only the STARTED state counts; a prefetched or paused player reads as not playing.
		if (players[i].getState() == Player.STARTED) {
			return true;
		} else {
			return false;
		}
	}
	public static final boolean isLoaded(int i) {
		if (players == null || i < 0) {
			return false;
		}
		if (players[i] == null) {
			return false;
		}
		if (players[i].getState() == Player.CLOSED) {
			return false;
		}
		return true;

	}
	/**
	 * Returns true when the slot is empty or stop succeeds, and false only without arrays or when
	 * stop throws.
	 */
	public static final boolean stopSound(int i) {
		if (players == null) {
			return false;
		}
		if (players[i] != null) {
			try {
				players[i].stop();
			} catch (Throwable e) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Deallocates before closing; if either throws, the slot keeps its player.
	 */
	public static final void closeSound(int i) {
		if (players == null) {
			return;
		}
		if (players[i] != null) {
			try {
				players[i].deallocate();
				players[i].close();
				players[i] = null;
			} catch (Throwable e) {
			}
		}
	}
}
