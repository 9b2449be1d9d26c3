/*
 * Runs the menu and screen state machine, keeping all its state in static fields. changeState
 * builds the SceneLayer that matches a state id's kind from ActionTable.getKind. update runs once
 * per frame: it pushes per-state work into GameScreen or TaskScheduler, then ticks the current
 * screen. handleKey sends a key either to an open message dialog or to the current screen, and
 * turns the id that comes back into a sub-state, a prompt or a new screen. paint draws the
 * background, then the screen or the loading view, then the soft-key labels. start (or
 * setScreenSize followed by changeState) must run first, since update and handleKey return early
 * while currentScreen is null.
 */
package unnamed;

import com.iplay.wcp20083d.WCP20083D;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 {

	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;
	/**
	 * Sub-state that update acts on (0, 1, 2, 17 and 31 have branches) and that the key handlers
	 * set; it is separate from currentState, the id of the screen shown.
	 */
	public static int state;
	/**
	 * changeState copies the old value into previousState before replacing it, so previousState is
	 * the fallback target when the right soft key means back.
	 */
	public static int currentState;
	public static int previousState;
	/**
	 * Set to 3 when a language change schedules a reload instead of moving to another screen;
	 * start clears it.
	 */
	public static int returnState = 0;
	/**
	 * Flag word that update posts to TaskScheduler.setPendingFlags on every frame while state is
	 * 1.
	 */
	public static int gameLoadFlags = 16843776;
	/**
	 * Soft-key command ids; -1 disables the key, and handleKey then drops key -6 (left) or -7
	 * (right).
	 */
	public static int leftCommand;
	public static int rightCommand;
	public static int iconHeight = 45;
	/**
	 * Indexed by splashCount, which must stay within 0..2 for changeState's splash branches.
	 */
	private static final int splashDurations[] = {2000, 2000, 10000};
	public static int splashCount = 0;
	/**
	 * Four slots, but only slot 0 is loaded and drawn here; clearBackground nulls all four.
	 */
	public static Image backgroundImages[] = new Image[4];
	/**
	 * Step counter for loadBackground; only step 0 does any work.
	 */
	public static int imageLoadState = 0;
	public static boolean acceptingInput = true;
	/**
	 * Candidate language id, applied when the confirm prompt for text 325 is accepted.
	 */
	public static int selectedTextId = 0;
	public static SceneLayer currentScreen = null;
	/**
	 * Top offset for menus built by rebuildMenu; setScreenSize sets it to 0 on short screens.
	 */
	public static int menuTop = 0;
	/**
	 * Text id of the open confirm prompt; handleDialogKey switches on it to choose the action when
	 * the left soft key accepts.
	 */
	public static int confirmTextId = -1;

	public GameScreen2() {

	}

	/**
	 * The screen size is set before changeState so the new screen sees current dimensions, and
	 * state is zeroed first so the next update takes the idle branch.
	 */
	public static final void start(int newState, int screenW, int screenH) {
		returnState = 0;
		gameLoadFlags = 16843776;
		setScreenSize(screenW, screenH);
		GameScreen2.state = 0;
		changeState(newState);
		GameScreen.setMenuState(0);
		if (SceneLayer.currentIndex == 0) {
			GameScreen.prepareRestart();
		}
	}

	public static final void setScreenSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
		centerX = w / 2;
		centerY = h / 2;
		// Counts how many text lines fit, falling back to 13 pixels when no line height is known;
		// for example, a height of 120 with 13 gives 9 lines, under 10, so menuTop is 0, while a
		// height of 240 with a line height of 20 gives 12 lines, so menuTop is 20.
		if (h / (TextPager.lineHeight > 0 ? TextPager.lineHeight : 13) < 10) {
			menuTop = 0;
			return;
		}
		menuTop = TextPager.lineHeight;
	}

	/**
	 * Rewinds the step counter so the next loadBackground starts at step 0; it always returns 1.
	 */
	public static final int prepareBackground() {
		imageLoadState = 0;
		return 1;
	}

	/**
	 * Loads the menu background into slot 0 only when it is empty, and calls gc around the
	 * allocation. Returns false only on an IOException, and true otherwise, including when the
	 * step is not 0 and nothing is done.
	 */
	public static final boolean loadBackground() {
		try {
			switch (imageLoadState) {
				case 0 :
					System.gc();
					if (backgroundImages[0] == null) {
						backgroundImages[0] = Image.createImage("/mnuback.png");
						System.gc();
					}
					System.gc();
					break;
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	public static final void clearBackground() {
		for (int n = 0; n < 4; ++n) {
			backgroundImages[n] = null;
		}
		System.gc();
	}

	public static final int update() {
		if (TaskScheduler.isLoading())
			return state;
		if (currentScreen == null)
			return state;
		// The kind of the current screen, not the sub-state, decides the state-0 behaviour.
		int kind = ActionTable.getKind(currentState);
		switch (state) {
			case 0 :
				switch (kind) {
					// Splash kinds get a synthetic KEY_NUM5 once the screen reports active, fed
					// through handleKey like a real press.
					case 3 :
					case 7 :
					case 10 :
						if (currentScreen.isActive())
							handleKey(Canvas.KEY_NUM5);
						break;
					default :
						// Only on scene index 13, once active, a soft key is injected: left when
						// sound is enabled, right when it is not.
						if (SceneLayer.currentIndex != 13 || !currentScreen.isActive()) {
							break;
						}
						if (GameFlags.soundEnabled) {
							handleKey(-6);
						} else {
							handleKey(-7);
						}
						break;
				}
				break;
			case 17 :
				GameScreen.setMenuState(17);
				break;
			// Re-posts the load flags on every frame until something moves state off 1.
			case 1 :
				TaskScheduler.setPendingFlags(gameLoadFlags);
				break;
			case 2 :
				GameScreen.setMenuState(2);
				break;
			case 31 :
				GameScreen.setMenuState(31);
				break;
		}
		// The current screen ticks on every frame that gets past the two early returns, whatever
		// the sub-state.
		currentScreen.update();
		return state;
	}

	public static final void handleKey(int key) {
		if (!acceptingInput)
			return;
		if (currentScreen == null)
			return;
		// A soft key whose command is -1 is ignored before any routing.
		if ((key == -7 && rightCommand == -1) || (key == -6 && leftCommand == -1)) {
			return;
		}
		int next = 0;
		if (GameScreen.messageCount != 0) {
			// While a message is open, all keys go to the dialog and the screen never sees them.
			next = handleDialogKey(key);
		} else if (key == -7 && rightCommand == 9) {
			next = currentScreen.getBackState();
			if (next == -1) {
				next = previousState;
			}
			SceneLayer.selection = -1;
		} else {
			next = currentScreen.onKey(key);
		}
		// A failed save overrides whatever was chosen: the state is redirected to 18 and the
		// screen being left is remembered so it can be returned to.
		if (WCP20083D.saveFailed) {
			previousState = currentState;
			WCP20083D.saveFailed = false;
			next = 18;
		}
		// In sub-states 31 and 17 key results are thrown away, so no screen change happens.
		if (state == 31 || state == 17)
			return;
		// Both 55 (the dialog default) and -1 mean stay on the current screen.
		if (next == 55 || next == -1) {
			return;
		}
		// Id 5 does not build a screen; it switches the sub-state to 1, so update starts posting
		// the load flags.
		if (next == 5) {
			state = 1;
			return;
		}
		// Message code 25 is the one handleDialogKey and refreshCommands treat as a confirm prompt
		// for confirmTextId.
		if (next == 15) {
			GameScreen.showPrompt(
					TextPager.getLocalizedString(confirmTextId), 
					25,
					0,
					-1,
					true,
					-1, 
					null, 
					false
			);
		} else {
			changeState(next);
			return;
		}
	}

	/**
	 * Returns 55 (stay) unless a branch picks a screen id. Up/2 and Down/8 scroll the message
	 * text. The left soft key acts on the top message code. Code 25 runs the action chosen by
	 * confirmTextId and dismisses. Codes 27 and 26 pick a screen from WCP20083D.netState and
	 * dismiss. Code 24 ignores the left key, and other codes dismiss only when the left command is
	 * enabled. The right soft key shows an outcome chosen by requestType for code 24, and cancels
	 * code 25.
	 */
	private static int handleDialogKey(int key) {
		int next;
		next = 55;
		switch (key) {
			case Canvas.UP :
			case Canvas.KEY_NUM2 :
				TextPager.scrollUp();
				break;
			case Canvas.DOWN :
			case Canvas.KEY_NUM8 :
				TextPager.scrollDown();
				break;
			case -6 :
				switch (GameScreen.messageCodes[0]) {
					case 25 :
						switch (confirmTextId) {
							case 47 :
								WCP20083D.exitApp();
								break;
							case 336 :
								GameScreen.startOnlineRequest(7);
								break;
							// Sets the sub-state and screen id directly without changeState, so no
							// new screen is built; handleKey then returns early because the state
							// is 17.
							case 326 :
								state = 17;
								currentState = 0;
								break;
							// Resets the game data, asks for screen 20 and restores the initial
							// load flags.
							case 158 :
								GameFlags.gameOver = false;
								PlayerStats.reset();
								TileGrid.drawBracket();
								next = 20;
								gameLoadFlags = 16843776;
								break;
							case 389 :
								next = 41;
								break;
							case 157 :
								SaveStore.resetData();
								GameScreen.prepareRestart();
								rebuildMenu();
								break;
							case 3 :
								state = 2;
								break;
							// For example, with language 0 and a selected id of 1, the language is
							// switched, reload flags are scheduled, next stays 55 and returnState
							// becomes 3. If the id is unchanged, next is 3. The record is saved in
							// both cases.
							case 325 :
								if (GameFlags.languageId != selectedTextId) {
									GameFlags.languageId = selectedTextId;
									TaskScheduler.setPendingFlags(67108866);
									next = 55;
									returnState = 3;
								} else {
									next = 3;
								}
								SaveStore.saveToRecord();
								break;
							default :
								break;
						}
						GameScreen.dismissMessage();
						break;
					case 27 :
						switch (WCP20083D.netState) {
							case 11 :
								WCP20083D.serviceTextId = 0;
								next = 6;
								break;
							default :
								break;
						}
						GameScreen.dismissMessage();
						break;
					case 26 :
						switch (WCP20083D.netState) {
							case 7 :
								next = 16;
								break;
							case 0 :
								next = 6;
								break;
						}
						GameScreen.dismissMessage();
						break;
					case 24 :
						break;

					default :
						if (leftCommand != -1)
							GameScreen.dismissMessage();
						break;
				}
				break;
			case -7 :
				switch (GameScreen.messageCodes[0]) {
					case 24 :
						switch (WCP20083D.requestType) {
							case 8 :
								GameScreen.showCancelled();
								break;
							case 7 :
								GameScreen.showTimeout();
								break;
							case 4 :
								GameScreen.showAlert(null, 0);
								break;
							case 2 :
							case 3 :
								// Restarts at state 16 first, so the failure message is shown over
								// the freshly built screen.
								start(16, screenWidth, screenHeight);
								GameScreen.showFailure(-1);
								break;
							case 5 :
							case 9 :
								GameScreen.showLoginFailed(0);
								break;
							default :
								break;
						}
						break;
					case 25 :
						GameScreen.dismissMessage();
						break;
					default :
						break;
				}
				break;
		}
		return next;
	}

	public static final void changeState(int newState) {
		previousState = currentState;
		currentState = newState;
		
		final int kind = ActionTable.getKind(currentState);
		// Splash kinds 3, 7 and 10 differ only in image; kinds 1 and 9 share StatusMenu; any kind
		// not listed falls back to GameScene.
		switch(kind) {
			case 3: 
				currentScreen = new SplashScreen(currentState, "/bladelogo.png", splashDurations[splashCount]);
				break;
			case 7:
				currentScreen = new SplashScreen(currentState, "/splash.png", splashDurations[splashCount]);
				break;
			case 10:
				currentScreen = new SplashScreen(currentState, "/publishsplash.png", splashDurations[splashCount]);
				break;
			case 12:
				currentScreen = new SaveSlotScreen(currentState);
				break;
			case 1: 
			case 9: 
				currentScreen = new StatusMenu(currentState);
				break;
			case 4:
				currentScreen = new ResultListScreen(currentState);
				break;
			default:
				currentScreen = new GameScene(currentState);
				break;
		}
		
		// Must follow the assignment, because refreshCommands asks the new currentScreen for its
		// soft keys when no message is open.
		refreshCommands();
		System.gc();
	}

	public static final void paint(Graphics g) {
		// The white fill is overwritten by black when no background is loaded; anchor 3 is
		// HCENTER|VCENTER, so the image is centred on the screen.
		g.setColor(0xffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (backgroundImages[0] != null) {
			g.drawImage(backgroundImages[0], centerX, centerY, 3);
		} else {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
		// While loading or waiting on a tip, the scheduler's view replaces the screen, and soft
		// labels are hidden only during loading.
		if (!TaskScheduler.isLoading() && !TaskScheduler.isWaitingOnTip()) {
			if (currentScreen != null)
				currentScreen.paint(g, screenWidth, screenHeight);
		} else {
			TaskScheduler.render(g, screenWidth, screenHeight);
		}
		if (!TaskScheduler.isLoading()) {
			TextPager.paintSoftLabels(g);
		}
	}

	public static final void refreshCommands() {
		// An open message overrides the screen's soft keys: code 24 gets only right 15, code 25
		// gets 6 and 7, and any other code gets only left 21.
		if (GameScreen.messageCount != 0) {
			switch (GameScreen.messageCodes[0]) {
				case 24 :
					setCommands(-1, 15);
					break;
				case 25 :
					setCommands(6, 7);
					break;
				default :
					setCommands(21, -1);
					break;
			}
			return;
		} else {
			// Requires a non-null currentScreen.
			currentScreen.updateSoftKeys();
			return;
		}
	}

	/**
	 * Keeps the command ids that handleKey checks in step with the labels drawn.
	 */
	public static final void setCommands(int left, int right) {
		leftCommand = left;
		rightCommand = right;
		TextPager.setSoftLabels(left, right);
	}

	public static final void rebuildMenu() {
		// Screen 14 gets no menu.
		if (currentState != 14) {
			TextPager.addMenu(currentState, menuTop, TextPager.lineHeight, TextPager.selectedIndex);
		}
	}
}
