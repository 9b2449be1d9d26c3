/*
 * Runs loading work one step at a time behind a progress bar. setPendingFlags turns a request mask
 * into pendingFlags, skipping most jobs already in doneFlags, and sums totalSteps. processTasks,
 * called repeatedly, advances only the first pending job in a fixed order and moves its bit to
 * doneFlags when it completes. Once no work bit of 0x31717 remains it sets finished, then waits
 * for the select key while a tip is shown or calls onKey itself to act on the mode bits 0x7000000;
 * render draws the bar from stepsDone over totalSteps.
 */
package unnamed;

import com.iplay.wcp20083d.WCP20083D;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TaskScheduler {
	private static GameScreen gameScreen = null;
	/**
	 * Holds the work bits, the mode bits and the sign bit set by every setPendingFlags call; jobs
	 * 4096, 16 and 512/1024 only load while that sign bit is present.
	 */
	private static int pendingFlags = 0;
	/**
	 * setPendingFlags skips bits 1, 16, 256, 512, 1024, 4096 and 0x20000 found here;
	 * clearDoneFlags releases 16 and 1024.
	 */
	private static int doneFlags = 0;
	public static int stepsDone = 0;
	public static int totalSteps = 0;
	private static int barLeft = 0;
	private static int barRight = 0;
	private static int barTop = 0;
	private static int barBottom = 0;
	private static boolean finished = false;
	private static boolean showingTip = false;
	public static String text = null;
	public static int wrapWidth = 0;
	public static int linesPerPage = 0;

	public static final void setController(GameScreen screen) {
		gameScreen = screen;
	}

	public static final void startTextLoad(String text, int wrapWidth, int linesPerPage) {
		TaskScheduler.text = text;
		TaskScheduler.wrapWidth = wrapWidth;
		TaskScheduler.linesPerPage = linesPerPage;
		setPendingFlags(4);
	}

	public static final void setPendingFlags(int flags) {
		showingTip = false;
		finished = false;
		int pending = Integer.MIN_VALUE;
		totalSteps = 0;
		stepsDone = 0;
		// Bit 2 is requested again even when already done, bit 1 only when not; TextPager receives
		// both in one mask.
		if((flags & 1) != 0 || (flags & 2) != 0) {
			int textMask = 0;
			if((flags & 1) != 0 && (doneFlags & 1) == 0) {
				textMask = 1;
				pending |= 1;
			}
			if((flags & 2) != 0) {
				textMask |= 2;
				pending |= 2;
			}
			totalSteps += TextPager.prepareLoad(textMask);
		}
		if((flags & 4) != 0) {
			pending |= 4;
			// Job 4 goes to TextPager as mask bit 8 and is never skipped.
			totalSteps += TextPager.prepareLoad(8);
		}
		if((flags & 0x1000) != 0 && (doneFlags & 0x1000) == 0) {
			pending |= 0x1000;
			totalSteps++;
		}
		if((flags & 0x20000) != 0 && (doneFlags & 0x20000) == 0) {
			pending |= 0x20000;
			totalSteps++;
		}
		if((flags & 16) != 0 && (doneFlags & 16) == 0) {
			totalSteps += GameScreen2.prepareBackground();
			pending |= 16;
		}
		if((flags & 256) != 0 && (doneFlags & 256) == 0) {
			pending |= 256;
			totalSteps += 15;
		}
		if((flags & 512) != 0 && (doneFlags & 512) == 0) {
			pending |= 512;
			totalSteps += CueController.queueLoadSteps(-2147483647);
		}
		if((flags & 1024) != 0 && (doneFlags & 1024) == 0) {
			pending |= 1024;
			totalSteps += CueController.queueLoadSteps(-2147483394);
		}
		pendingFlags = pending;
		if((0x7000000 & flags) != 0)
			pendingFlags |= flags & 0x7000000;
		// With tips on, a request carrying mode bit 0x1000000 or 0x2000000 also loads a random tip
		// for the wait screen.
		if(!GameFlags.tipsOff
				&& (pendingFlags & (16777216 | 33554432)) != 0) {
			showingTip = true;
			TextPager.setTextById(GameFlags.randomTipId(),
					TextPager.wrapWidth, TextPager.visibleLineCount);
		}
	}

	/**
	 * Undoes finished background and cue jobs so a later request loads them again.
	 */
	public static final void clearDoneFlags(int flags) {
		totalSteps = 0;
		showingTip = false;
		finished = false;
		if((flags & 16) != 0 && (doneFlags & 16) != 0) {
			doneFlags &= ~16;
			GameScreen2.clearBackground();
		}
		if((flags & 1024) != 0 && (doneFlags & 1024) != 0) {
			doneFlags &= ~1024;
			CueController.stopPlayback();
		}
	}

	public static final boolean isLoading() {
		if(!finished)
			return true;
		return false;
	}

	public static final boolean areStringsLoaded() {
		if((doneFlags & 2) != 0)
			return true;
		return false;
	}

	public static final boolean isTextWrapPending() {
		if((pendingFlags & 4) != 0)
			return true;
		return false;
	}

	public static final boolean isWaitingOnTip() {
		if(finished && showingTip)
			return true;
		return false;
	}

	public static final void onKey(int key) {
		// FIRE, KEY_NUM5 and -6 all act as the select key.
		if(key == Canvas.FIRE || key == Canvas.KEY_NUM5 || key == -6)
			key = -6;
		switch(key) {
		case -6:
			// Acts only after loading finishes, and zeroing pendingFlags consumes the mode bits,
			// so a second press starts none of them again.
			if(finished) {
				showingTip = false;
				int mode = pendingFlags & 0x7000000;
				pendingFlags = 0;
				if((mode & 16777216) != 0) {
					GameScreen.prepareRestart();
					GameScreen.enterPlay();
				}
				if((mode & 33554432) != 0) {
					GameScreen.prepareRestart();
					GameScreen.continueMatch();
				}
				if((mode & 67108864) != 0) {
					SaveStore.saveToRecord();
					GameScreen2
							.start(GameScreen2.returnState,
									GameScreen.screenWidth,
									GameScreen.screenHeight);
				}
				if(SceneLayer.currentIndex == 14)
					GameScreen2.refreshCommands();
			}
			break;
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			TextPager.scrollUp();
			break;
		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			TextPager.scrollDown();
			break;
		}
	}

	/**
	 * Each call works on at most one job, in the order 1, 2, 4, 4096, 16, 512/1024, 256, 0x20000,
	 * 0x10000, then returns; only job 16 falls through to later checks once it completes.
	 */
	public static final void processTasks() {
		try {
			if((pendingFlags & 1) != 0) {
				TextPager.stepLoad();
				if((TextPager.getLoadMask() & 1) == 0) {
					pendingFlags &= ~1;
					doneFlags |= 1;
				}
				GameScreen2.start(14, GameScreen.screenWidth,
						GameScreen.screenHeight);
				stepsDone++;
				return;
			}
			if((pendingFlags & 2) != 0) {
				TextPager.stepLoad();
				if((TextPager.getLoadMask() & 2) == 0) {
					// Offline, default names need the strings that have just loaded.
					if(!WCP20083D.onlineMode)
						HighScores.refreshNames();
					pendingFlags &= ~2;
					doneFlags |= 2;
					GameScreen.commitSave();
				}
				stepsDone++;
				return;
			}
			if((pendingFlags & 4) != 0) {
				TextPager.stepLoad();
				if((TextPager.getLoadMask() & 8) == 0) {
					pendingFlags &= ~4;
					doneFlags |= 4;
				}
				stepsDone++;
				return;
			}
			if((pendingFlags & 4096) != 0) {
				if((pendingFlags & Integer.MIN_VALUE) != 0) {
					gameScreen.initScreen();
					pendingFlags &= ~4096;
					doneFlags |= 4096;
				}
				stepsDone++;
				return;
			}
			if((pendingFlags & 16) != 0) {
				stepsDone++;
				// Without the sign bit this branch unloads the background instead.
				if((pendingFlags & Integer.MIN_VALUE) == 0) {
					GameScreen2.clearBackground();
					pendingFlags &= ~16;
					doneFlags &= ~16;
					return;
				}
				// False means the background needs more steps.
				if(!GameScreen2.loadBackground())
					return;
				pendingFlags &= ~16;
				doneFlags |= 16;
			}
			if((pendingFlags & 1536) != 0) {
				if((pendingFlags & Integer.MIN_VALUE) != 0) {
					MathTables.loadTables(WCP20083D.instance.getClass());
					if(CueController.processPending()) {
						if((pendingFlags & 512) != 0) {
							pendingFlags &= ~512;
							doneFlags |= 512;
						}
						if((pendingFlags & 1024) != 0) {
							pendingFlags &= ~1024;
							doneFlags |= 1024;
						}
					}
				}
				stepsDone++;
				return;
			}
			if((pendingFlags & 256) != 0) {
				if(GameScreen.loadIconStep()) {
					pendingFlags &= ~256;
					doneFlags |= 256;
				}
				stepsDone++;
				return;
			}
			if((pendingFlags & 131072) != 0) {
				stepsDone++;
				GameScreen.stopSoundsA();
				GameScreen.startSoundsB();
				pendingFlags &= ~131072;
				return;
			}
			if((pendingFlags & 65536) != 0) {
				stepsDone++;
				GameScreen.stopSoundsB();
				GameScreen.startSoundsA();
				pendingFlags &= ~65536;
				return;
			}
			// Entered only once; later calls return here.
			if((pendingFlags & 0x31717) != 0 || finished)
				return;
			finished = true;
			// A shown tip waits for the select key; otherwise the mode action runs at once.
			if(showingTip && !GameFlags.tipsOff) {
				GameScreen2.setCommands(21, -1);
				return;
			}
			onKey(-6);
		} catch (Throwable t) {
		}
	}

	private static final void drawBar(Graphics graphics, int screenWidth,
			int screenHeight) {
		if(!isWaitingOnTip()) {
			TextPager.pushClip(graphics, barLeft, barTop, barRight,
					barBottom);
			barLeft = screenWidth / 10;
			barRight = screenWidth - barLeft;
			barTop = screenHeight * 95 / 100;
			barBottom = barTop + screenHeight * 4 / 100;
			graphics.setColor(811858);
			graphics.fillRect(barLeft, barTop, barRight - barLeft,
					barBottom - barTop);
			// Scales to the inner width: 3 of 12 steps on a 200-pixel bar gives 3*198/12 = 49; the
			// max stops a zero totalSteps from dividing by zero.
			int fillWidth = stepsDone * (barRight - barLeft - 2) / Math.max(totalSteps, 1);
			graphics.setColor(10168874);
			graphics.fillRect(barLeft + 1, barTop + 1, fillWidth, barBottom
					- (barTop + 2));
			TextPager.popClip(graphics);
		}
	}

	public static final void render(Graphics graphics, int screenWidth,
			int screenHeight) {
		// Jumps the bar to full once steps overshoot or no work bit is left.
		if(stepsDone > totalSteps || (pendingFlags & 0x31717) == 0)
			stepsDone = totalSteps;
		drawBar(graphics, screenWidth, screenHeight);
		if(areStringsLoaded()) {
			if(showingTip)
				TextPager.paintLines(graphics, screenWidth >> 1,
						GameScreen2.menuTop, 1);
			if(!isWaitingOnTip() && GameFlags.languageId != 0)
				TextPager.drawStringId(graphics, 0, screenWidth >> 1,
						barTop, 0, 33);
		}
	}
}
