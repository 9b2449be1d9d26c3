package unnamed;

import com.iplay.wcp20083d.WCP20083D;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameView implements CommandListener {
	public static WCP20083D midlet;
	public static long frameTime;
	public static long lastFrameTime;
	public static int elapsedMs;
	public static int ballCount;
	public static Ball[] balls;
	public static Ball[] balls2;
	public static int eventCount = 0;
	public static int stepCounter = 0;
	private static int tickCounter = 0;
	public static BallSnapshot[] snapshots;
	public static boolean paused = false;
	public static Vec2[] startPoints;
	public static Vec2[] endPoints;
	public static boolean aimLocked = false;
	public static boolean firstShot = true;
	public static Vec2 cueBall = new Vec2();
	public static Vec2 reusableVectorB = new Vec2();
	public static float cueAngle = 0.0F;
	public static int halfCanvasHeight;
	public static int centerY;
	public static int aimAngle;
	private static int msPerFrame;
	private static int fps;
	public static int state;
	private static int previousState;
	private static int savedState;
	public static int debugView = -1;
	private static int lastKey = Integer.MAX_VALUE;
	public static boolean confirmed = false;
	public static float powerLevel;
	public static float strength;
	private static int chargeMillis = 0;
	private static int chargeDirection = 1;
	private static int offsetX;
	private static int offsetY;
	private static int angleStep;
	public static int activeKey = -1;
	public static int heldButtons;
	public static int keysHeld;
	private static int pendingKeyEvent = Integer.MAX_VALUE;
	public static int gameMode;
	public static int[] accuracy = new int[2];
	private static Image[] scoreIcons = null;
	private static boolean selectionChanged = false;
	public static int spawnFlags;
	private static boolean imagesCached = false;
	public static int difficulty;
	public static int currentLevel;
	public static int challengeIndex;
	private static int[] ballHits = new int[2];
	public static int activeMask;
	public static int[] ballTallies = new int[2];
	public static DigitDisplay[] digits;
	private static DigitDisplay[] secondaryDigits;
	private static DigitDisplay scoreDigits;
	public static int playPhase = 0;
	public static boolean shopOpen;
	public static int dialogState = 0;
	public static int[] levelCodes = new int[5];
	public static PoolEvent[] pendingActions;
	public static boolean needsRedraw;
	public static int[] timers = new int[11];
	private static Image[] icons;
	private static boolean bonusMode = false;
	public static boolean buyingActive = false;
	private static DigitDisplay bonusTimer;
	private static int bonusStage = 0;
	private static int prevMenuState;
	public static int menuState = 15;
	private static int currentScreen = -1;
	public static int phase = 1;
	private static boolean transitioning = false;
	public static boolean fullRedraw;
	private static final int[] rowOfSlot;
	private static final int[] colOfSlot;
	public static final int[] slotOrder;
	private static final int[] altSlotOrder;
	public static float[] spawnOffsets;
	private static boolean soundPending;
	public static byte[][] tileData;
	public static float aimPower;
	private static int timeAccumulator;
	private static int barWidth;
	private static int jitterOffset;
	private static int jitterPhase;
	private static int jitterDirection;
	private static boolean imageFlushPending;

	public static final int lookupCell(final int slot, final int variant) {
		if (menuState == 1 && BallPool.getCurrentType() == 1) {
			return 50;
		}
		if (slot == 31) {
			return PlayerStats.stars[variant];
		}
		return tileData[slot][variant];
	}

	public static final String faceLabel(final int index) {
		if (index == 31) {
			final String nameCopy = new String(HighScores.playerName);
			String result = null;
			if (TextPager.measureString(HighScores.playerName) > halfCanvasHeight * 3 / 5) {
				result = new String(new StringBuffer().append(HighScores.playerName.substring(0, HighScores.playerName.length() - 4)).append("...").toString());
			} else {
				result = new String(HighScores.playerName);
			}

			return result;
		}
		return TextPager.getString(53 + index * 2 + 1);
	}

	public static final String facePath(final int value) {
		if (value == 31) {
			return "/face31.png";
		}
		return new StringBuffer().append("/face").append(value).append(".png").toString();
	}

	private static void resetRound() {
		CueController.simTime = 0.0F;
		tickCounter = 0;
		timeAccumulator = 0;
		clearEvents();
		BallPool.reset();
		initPendingBuffers();
		ContactSolver.clearAll();
	}

	private static void saveSnapshots() {
		for (int i = 0; i < ballCount; ++i) {
			snapshots[i].position.set(balls[i].position);
			snapshots[i].velocity.set(balls[i].velocity);
			snapshots[i].flags = balls[i].flags;
			snapshots[i].sideSpin = balls[i].sideSpin;
			snapshots[i].topSpin = balls[i].topSpin;
			snapshots[i].perpendicularSpin = balls[i].perpendicularSpin;
		}
	}

	public static final void restoreSnapshots() {
		for (int i = 0; i < ballCount; ++i) {
			balls[i].position.set(snapshots[i].position);
			balls[i].velocity.set(snapshots[i].velocity);
			balls[i].flags = snapshots[i].flags;
			balls[i].sideSpin = snapshots[i].sideSpin;
			balls[i].topSpin = snapshots[i].topSpin;
			balls[i].perpendicularSpin = snapshots[i].perpendicularSpin;
			balls[i].hitIndex = -1;
		}
		ContactSolver.rewindBodies(balls2, ballCount);
		CueController.simTime = 0.0F;
		CueController.needsUpdate = true;
		CueController.tickCount = 0;
		stepCounter = 0;
	}

	private static final void loadChallenge(final PoolEvent event) {
		new StringBuffer().append("Loading challenge: ").append(BallPool.getCurrentValue3()).toString();
		challengeIndex = BallPool.getCurrentValue3();
		currentLevel = FormationTable.paletteIds[challengeIndex];
		layoutBalls();
		ballCount = FormationTable.applyLayout(balls, challengeIndex);
		if (currentLevel == 122) {
			activeMask |= 2;
		} else {
			updateShotMode(65534);
		}
		playPhase = 2;
		scoreDigits.reset();
		clearBallState();
		if (BallPool.getCurrentValue3() < 6) {
			showLevelScreen(12, -1, -1, true, BallPool.getCurrentValue3(), 8192, event, false);
		} else {
			fireTrigger(6, event, 8192, false);
			showLevelMessage(TextPager.formatString(188, new int[]{ 167 + (currentLevel - 122) }), 12, 0, -1, true, 8192, event, false);
		}
		if (FormationTable.durations[BallPool.getCurrentValue3()] != -1) {
			setGameState(2);
		} else {
			buyingActive = false;
		}
	}

	private static final void resetShot() {
		fullRedraw = false;
		playPhase = 0;
		powerLevel = 7.5F;
		aimAngle = 0;
		digits[0].reset();
		digits[1].reset();
		setGameState(11);
		layoutBalls();
		ShotPlanner.init(ballCount, 6, startPoints, endPoints, balls, 6.640625F);
	}

	private static final void resetTallies() {
		clearBallState();
		secondaryDigits[0].reset();
		secondaryDigits[1].reset();
		ballTallies[0] = ballTallies[1] = 0;
	}

	private static final void advanceTurn() {
		if (BallPool.getCurrentType() == 0) {
			PlayerStats.update(balls, BallPool.getMenuTarget(), digits, secondaryDigits, playPhase, BallPool.getMenuEvent(), activeMask, currentLevel);
		}
		if (playPhase != 2 && BallPool.getMenuTarget() < gameMode) {
			setGameState(6);
		} else {
			setGameState(0);
		}
		if (BallPool.getMenuTarget() < gameMode) {
			fullRedraw = false;
		}
	}

	private static final void tallyPocket() {
		++ballTallies[BallPool.findAnimatorEvent()];
		final int remaining = (spawnFlags - (ballTallies[0] + ballTallies[1]));
		int target = -1;
		if (ballTallies[0] + remaining < ballTallies[1]) {
			target = 1;
		}
		if (ballTallies[1] + remaining < ballTallies[0]) {
			target = 0;
		}
		if (target != -1) {
			BallPool.setMenu(target);
		}
		if (difficulty == 0) {
			TileGrid.setSlot(TileGrid.getCurrentLevel(), 0, new BytePair((byte) accuracy[0], (byte) accuracy[1], (byte) ballTallies[0], (byte) ballTallies[1]));
			if (target != -1) {
				finishTurn();
			}
		}
	}

	private static final void finishTurn() {
		showTurnScreen();
	}

	private static final void showTurnScreen() {
		if (BallPool.getCurrentType() != 0) {
			BallPool.getCurrent().markDone();
		} else {
			TileGrid.advanceLevel();
		}
	}

	private static final void loadFromStats() {
		currentLevel = PlayerStats.bonus;
		BallPool.setCurrent(BallPool.newStartEvent(currentLevel));
		layoutBalls();
		digits[0].setValue(PlayerStats.recentA[0]);
		digits[1].setValue(PlayerStats.recentA[1]);
		secondaryDigits[0].setValue(PlayerStats.recentB[0]);
		secondaryDigits[1].setValue(PlayerStats.recentB[1]);
		final BytePair slot = TileGrid.getSlot(TileGrid.getCurrentLevel(), 0);
		spawnFlags = TileGrid.levelWidths[TileGrid.getCurrentLevel()];
		ballTallies[0] = slot.secondPair[0];
		ballTallies[1] = slot.secondPair[1];
		accuracy[0] = slot.firstPair[0];
		accuracy[1] = slot.firstPair[1];
		BallPool.getCurrent().markSeen();
		BallPool.getCurrent().setNext(BallPool.newCameraEvent(slot.firstPair[0], slot.firstPair[1], TileGrid.levelWidths[TileGrid.getCurrentLevel()]));
		if ((PlayerStats.activeFlags & 134217728) == 0) {
			if ((PlayerStats.activeFlags & 262144) != 0) {
				BallPool.getCameraEvent().markSeen();
				BallPool.getCameraEvent().setNext(BallPool.newAnimatorEvent(PlayerStats.shots));
			} else {
				BallPool.getCameraEvent().markSeen();
				BallPool.getCameraEvent().setNext(BallPool.newAnimatorEvent(PlayerStats.shots));
				BallPool.getAnimatorEvent().markSeen();
				BallPool.getAnimatorEvent().setNext(BallPool.newOverlayEvent(PlayerStats.shots));
				BallPool.getMenuEvent().flags = PlayerStats.activeFlags;
			}
		}
		playPhase = PlayerStats.mode;
		activeMask = PlayerStats.turns;
		if (BallPool.hasFlag262144Alt()) {
			ballHits[PlayerStats.shots ^ 1] = 0;
		} else {
			ballHits[PlayerStats.shots] = 1;
			ballHits[PlayerStats.shots ^ 1] = 1;
		}
		ShotPlanner.init(ballCount, 6, startPoints, endPoints, balls, 6.640625F);
		for (int i = 0; i < 17; ++i) {
			float x;
			float y;
			float z;
			if (PlayerStats.visible[i]) {
				x = (y = 0.0F);
				z = 13.28125F;
				final Ball ball = balls[i];
				ball.flags |= 14;
			} else {
				x = PlayerStats.xs[i] / 128.0F;
				y = PlayerStats.ys[i] / 128.0F;
				z = -6.640625F;
			}
			balls[i].setPosition(x, y, z);
		}
		clearBallState();
		if (ballTallies[0] < 0 || ballTallies[1] < 0) {
			ballTallies[0] = ballTallies[1] = 0;
		}
	}

	private static final void setupSingleBall() {
		ballCount = 1;
		balls[0].setVelocity(0.0F, 0.0F, 0.0F);
		balls[0].setSpin(0.0F, 0.0F);
		balls[0].radius = 6.640625F;
		balls[0].setColor(0);
		balls[0].flags = 0;
		balls[0].setPosition(spawnOffsets[6], spawnOffsets[7], -6.640625F);
		for (int i = 1; i < 17; ++i) {
			balls[i].position.z = 13.28125F;
			final Ball ball = balls[i];
			ball.flags |= 14;
			balls2[i].position.z = 13.28125F;
			final Ball ball2 = balls2[i];
			ball2.flags |= 14;
		}
		playPhase = 2;
		ShotPlanner.init(ballCount, 6, startPoints, endPoints, balls, 6.640625F);
		aimAngle = 0;
	}

	// Racks the balls in a triangle for the current level type (123/124: fifteen balls, 122: nine balls)
	private static void layoutBalls() {
		currentLevel = BallPool.getCurrent().getParam(2);
		final int aType = 0;
		applyStateReset(0);
		balls[aType].setVelocity(0.0F, 0.0F, 0.0F);
		balls[aType].setSpin(0.0F, 0.0F);
		balls[aType].radius = 6.640625F;
		balls[aType].setColor(0);
		balls[aType].flags = 0;
		if (currentLevel == 124 || currentLevel == 123) {
			int idx = 0;
			for (int i = 1; i < 16; ++i) {
				final int slot = slotOrder[i - 1];
				balls[slot].setPosition(13.294532F * colOfSlot[i - 1] - 6.647266F * rowOfSlot[i - 1], 56.458332F + rowOfSlot[i - 1] * 6.640625F * 2.0F * 0.8671875F, -6.640625F);
				balls[slot].setVelocity(0.0F, 0.0F, 0.0F);
				balls[slot].radius = 6.640625F;
				balls[slot].index = 0;
				if (slot == 8) {
					if (currentLevel == 124) {
						balls[slot].setColor(8);
					} else {
						balls[slot].setColor(slot);
						balls[slot].index = 2;
					}
				} else if (slot < 8) {
					if (currentLevel == 124) {
						balls[slot].setColor(3);
					} else {
						balls[slot].setColor(slot);
						balls[slot].index = 2;
					}
				} else if (currentLevel == 124) {
					balls[slot].setColor(1);
				} else {
					balls[slot].setColor(slot - 8);
					balls[slot].index = 1;
				}
				balls[slot].flags = 0;
			}
			activeMask = 1610678014;
			ballCount = 16;
		} else if (currentLevel == 122) {
			for (int i = 1; i < 16; ++i) {
				final int slot = altSlotOrder[i - 1];
				if (slot < 10) {
					balls[slot].setPosition(13.294532F * colOfSlot[i - 1] - 6.647266F * rowOfSlot[i - 1], 56.458332F + rowOfSlot[i - 1] * 6.647266F * 2.0F * 0.8671875F, -6.640625F);
					balls[slot].setVelocity(0.0F, 0.0F, 0.0F);
					balls[slot].radius = 6.640625F;
					balls[slot].setColor(slot);
					balls[slot].flags = 0;
					if (slot == 9) {
						balls[slot].index = 1;
						balls[slot].setColor(slot - 8);
					} else {
						balls[slot].index = 2;
					}
				} else {
					balls[slot].setPosition(0.0F, 0.0F, 13.28125F);
					final Ball ball = balls[slot];
					ball.flags |= 14;
					balls[slot].index = 0;
				}
			}
			activeMask = 2;
			activeKey = 1;
			ballCount = 10;
		}
		ballHits[0] = (ballHits[1] = 0);
	}

	private static void unloadImages() {
		if (!imagesCached) {
			return;
		}
		for (int i = 14; i >= 0; --i) {
			if (icons[i] != null) {
				icons[i] = null;
			}
		}
		if (scoreIcons != null) {
			System.gc();
			scoreIcons = null;
			System.gc();
		}
		SoundBank.stopAll();
		System.gc();
		imagesCached = false;
	}

	private static final void updateSoftKeys() {
		if (menuState == 0) {
			GameScreen2.updateScreen();
			return;
		}
		if (phase == 0) {
			if (transitioning) {
				TextPager.setSoftLabels(-1, -1);
				return;
			}
			switch (currentScreen) {
			case 20:
			case 21:
			case 25:
				TextPager.setSoftLabels(11, -1);
				return;
			case 22:
			case 23:
				TextPager.setSoftLabels(-1, -1);
				return;
			case 24:
				TextPager.setSoftLabels(21, -1);
				return;
			case 28:
				TextPager.setSoftLabels(21, -1);
				return;
			case 29:
			case 30:
			case 33:
			case 34:
			case 35:
				TextPager.setSoftLabels(11, -1);
				return;
			}
		} else if (shopOpen) {
			switch (levelCodes[0]) {
			case 24:
				TextPager.setSoftLabels(-1, 15);
				return;
			case 28:
				TextPager.setSoftLabels(-1, -1);
				return;
			default:
				TextPager.setSoftLabels(21, -1);
				return;
			}
		} else {
			if (bonusMode) {
				switch (bonusStage) {
				case 0:
					TextPager.setSoftLabels(21, -15);
					return;
				case 1:
					TextPager.setSoftLabels(21, 30);
					return;
				case 2:
					TextPager.setSoftLabels(21, -9);
					return;
				}
				return;
			}
			switch (state) {
			case 0:
				if (BallPool.getMenuTarget() >= gameMode || playPhase == 2) {
					TextPager.setSoftLabels(12, -1);
					return;
				}
				TextPager.setSoftLabels(12, 9);
				return;
			case 1:
			case 3:
			case 7:
			case 9:
				TextPager.setSoftLabels(12, 9);
				return;
			case 2:
				TextPager.setSoftLabels(12, 44);
				return;
			case 4:
			case 5:
				if (BallPool.getMenuTarget() >= gameMode && !fullRedraw) {
					TextPager.setSoftLabels(12, 44);
				} else {
					TextPager.setSoftLabels(12, -1);
				}
				return;
			case 6:
				TextPager.setSoftLabels(12, -1);
				return;
			default:
				TextPager.setSoftLabels(12, -1);
				return;
			}
		}
	}

	private static void setGameState(final int v) {
		if (state == v) {
			return;
		}
		previousState = state;
		state = v;
		clearInputFlags();
		if (state == 8) {
			savedState = previousState;
			CameraDirector.setMode(3);
		}
		if (previousState == 8) {
			state = savedState;
			CameraDirector.setMode(CameraDirector.previousMode);
			return;
		}
		if (previousState == 6) {
			CueController.cueHit = true;
		}
		if (state == 0) {
			if (previousState == 6) {
				CameraDirector.startShot(GameFlags.lives, 500);
			}
			CameraDirector.resetSwipe();
			aimLocked = false;
			firstShot = true;
		} else if (state == 2) {
			CameraDirector.startShot(4, 500);
			buyingActive = true;
			timers[10] = 0;
			bonusTimer.setValue(10);
			bonusTimer.setMode(0, 0);
		} else if (state != 4) {
			if (state == 5) {
				if (BallPool.getMenuTarget() >= gameMode) {
					ShotPlanner.applyShot(balls[0]);
				} else {
					final float power = computePower(powerLevel);
					new StringBuffer().append("Power: ").append(power).toString();
					balls[0].setSpinFromAngle(power, aimAngle, offsetX, offsetY, angleStep);
				}
				BallPool.getMenuEvent().addPending(8192);
				BallPool.getMenuEvent().addPending(256);
				CameraDirector.setDefaultShot();
				stepCounter = 0;
				CueController.simTime = 0.0F;
				if (powerLevel > 10.0F) {
					aimPower = powerLevel / 15.0F;
				} else {
					aimPower = 0.0F;
				}
				saveSnapshots();
				offsetX = (offsetY = (angleStep = 0));
				if (!(powerLevel < 5.0F) && !(powerLevel < 10.0F)) {
				}
			} else if (state == 7) {
				fireTrigger(2, null, -1, false);
				powerLevel = (strength = 7.5F);
				barWidth = (int) (icons[5].getHeight() * powerLevel / 15.0F);
			} else if (state == 3) {
				fireTrigger(3, null, -1, false);
				chargeDirection = 1;
				powerLevel = (chargeMillis = 0);
				barWidth = (int) (icons[5].getHeight() * powerLevel / 15.0F);
			} else if (state != 9) {
				if (state == 6) {
					if (CameraDirector.currentShotType() != 3) {
						CameraDirector.startShot(3, 500);
					}
					CueController.cueHit = false;
				} else if (state == 1) {
					fireTrigger(7, null, -1, false);
				}
			}
		}
		updateSoftKeys();
	}

	public static final void setMenuState(final int newState) {
		if (menuState == newState) {
			return;
		}
		if (prevMenuState == 2) {
			return;
		}
		clearInputFlags();
		if (newState == 13) {
			unloadImages();
			GameScreen2.clearBackground();
			System.gc();
		}
		if (newState == 1) {
			clearTimers();
			needsRedraw = false;
			phase = 1;
			if (WCP20083D.q) {
				WCP20083D.q = false;
				TaskScheduler.setPendingFlags(67239952);
				return;
			}
			TextPager.setSoftLabels(-1, -1);
			soundReady();
		} else if (newState == 0) {
			pendingKeyEvent = Integer.MAX_VALUE;
			clearTimers();
			phase = 1;
			needsRedraw = true;
			if (prevMenuState == 1) {
				startMusic();
			}
			System.gc();
		} else if (newState == 14) {
			needsRedraw = false;
		}
		prevMenuState = menuState;
		menuState = newState;
	}

	public static final void startMusic() {
		try {
			if (GameFlags.firstRun && !WCP20083D.i) {
				SoundBank.startCurrent();
			}
		} catch(Throwable e) {
			// do nothing
		}		
	}

	public static final boolean soundReady() {
		return SoundPlayer.stop2(0);
	}

	private static int updateMenu() {
		if (WCP20083D.q) {
			WCP20083D.p = false;
			return 18;
		}
		difficulty = BallPool.getCurrentType();
		CueController.aimLocked = false;
		updateFrame();
		if (needsRedraw) {
			return 1;
		}
		CueController.updateFrame();
		if (debugView == -1 || debugView == 10) {
			if (selectionChanged) {
				showScreen(20, true, null, -1);
			}
		} else {
			if (state != 8 && debugView != 6) {
				setGameState(8);
			}
			return 1;
		}
		return 1;
	}

	public final int runFrame() {
		int delay = 0;
		lastFrameTime = frameTime;
		frameTime = System.currentTimeMillis();
		elapsedMs = (int) (frameTime - lastFrameTime);
		if (elapsedMs > 1000) {
			elapsedMs = 1000;
		} else if (elapsedMs <= 0) {
			elapsedMs = 1;
		}
		jitterOffset += 1 * jitterDirection;
		if (jitterOffset > 1 || jitterOffset < -(1)) {
			jitterOffset = 1 * jitterDirection;
			jitterDirection *= -1;
		}
		jitterPhase += jitterOffset;
		if (TaskScheduler.isIdle() || TaskScheduler.isWaitingSave()) {
			if (pendingKeyEvent != -1) {
				TaskScheduler.onKey(pendingKeyEvent);
				pendingKeyEvent = -1;
			}
			if (TaskScheduler.isIdle()) {
				TaskScheduler.processTasks();
			}
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(5L);
			} catch (Exception ex) {}
		} else {
			if (WCP20083D.j) {
				if (!SoundBank.isPlaying()) {
					SoundBank.playCurrent();
				}
				WCP20083D.j = false;
			}
			if (lastKey != Integer.MAX_VALUE) {
				handleCheat(lastKey);
			}
			try {
				switch (menuState) {
				case 0:
					if (GameScreen2.currentState == 6) {
						GameScreen2.screenHeight = getHeight();
					}
					if (pendingKeyEvent != Integer.MAX_VALUE) {
						GameScreen2.handleKey(pendingKeyEvent);
						pendingKeyEvent = Integer.MAX_VALUE;
					}
					if (imageFlushPending) {
						SoundBank.restartCurrent();
						imageFlushPending = false;
					}
					GameScreen2.update();
					if (menuState == 17) {
						return 17;
					}
					break;
				case 2:
					return 0;
				case 1:
					updateMenu();
					break;
				case 17:
					if (WCP20083D.r) {
						TaskScheduler.setPendingFlags(67239952);
					}
					return 1;
				case 14:
					setMenuState(prevMenuState);
					return 1;
				case 13:
					if (isShown()) {
						TaskScheduler.setPendingFlags(67239952);
						return 1;
					}
					break;
				case 15:
					if (soundPending) {
						if (WCP20083D.a != 0) {
							TaskScheduler.setPendingFlags(67239952);
						}
					}
					break;
				}
				repaint();
				serviceRepaints();
				msPerFrame = (int) (System.currentTimeMillis() - frameTime);
				if ((delay = (100 - msPerFrame)) < 6
						|| delay > 1000) {
					delay = 6;
				}
				if (delay > 0) {
					try {
						Thread.sleep(delay);
					} catch (Exception e) {
						// do nothing
					}
				}
				msPerFrame += delay;
				fps = 1000 / msPerFrame;
				if (fps <= 0) {
					fps = 1;
				}
			} catch (Throwable t) {
				// do nothing
			}
		}
		return 1;
	}

	private static final void enterPhase(final int newPhase) {
		currentScreen = 23;
		phase = newPhase;
		GameScreen2.flags = 0;
		CueController.finishAnim();
		switch (phase) {
		case 5:
			break;
		case 8:
			if (difficulty == 2) {
				if (BallPool.getCurrentValue3() < 5) {
					GameScreen2.flags = 32;
				} else {
					GameScreen2.flags = 12;
				}
			} else if (difficulty == 3) {
				GameScreen2.flags = 25;
			}
			if (!WCP20083D.d && HighScores.hasPendingScore()) {
				GameScreen2.flags = 38;
			}
			break;
		case 19:
			GameScreen2.flags = 17;
			break;
		default:
			GameScreen2.flags = 0;
			break;
		}
		showScreen(22, true, null, -1);
	}

	static {
		rowOfSlot = new int[] {
			0, 1, 1, 2, 2, 2, 3, 3, 3, 3,
			4, 4, 4, 4, 4
		};
		colOfSlot = new int[] {
			0, 0, 1, 0, 1, 2, 0, 1, 2, 3,
			0, 1, 2, 3, 4
		};
		slotOrder = new int[] {
			1, 9, 2, 3, 8, 10, 11, 4, 12, 5,
			6, 13, 14, 7, 15
		};
		altSlotOrder = new int[] {
			1, 2, 3, 4, 9, 5, 10, 6, 7, 11,
			12, 13, 8, 14, 15
		};
	}
}
