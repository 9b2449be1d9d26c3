package unnamed;

import com.iplay.wcp20083d.WCP20083D;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameView implements CommandListener {
    public static WCP20083D midlet;
    public static int deltaTime;
    public static int ballCount;
    public static Ball[] balls;
    public static float[] scratchFloats = new float[20];
    public static int tickCount = 0;
    public static boolean initialized = false;
    public static Vec2 tempVector = new Vec2();
    public static Vec2 cueBallSpot = new Vec2();
    public static boolean cueBallReset = false;
    public static float aimAngle = 0.0F;
    public static int screenWidth;
    public static int screenHeight;
    public static int screenCenterY;
    private static short[] keyStates;
    public static boolean gamePaused = false;
    public static int idleTime = 0;
    public static int pressedKeys;
    public static int humanPlayerCount;
    public static int[] playerScores = new int[2];
    private static boolean rightSoftKeyPressed;
    private static boolean selectPressed;
    private static boolean menuRedrawn = false;
    public static int gameMode;
    public static int gameType;
    private static int streakCount;
    public static int screenState;
    public static Animation[] playerAnimations;
    private static Animation[] markerAnimations;
    private static Animation cursorAnimation;
    public static Vec2[] tablePoints;
    public static Vec2[] pocketPoints;
    public static int hudMode = 0;
    public static int popupPage = 0;
    public static boolean popupActive;
    private static boolean autoCloseOnFinish = false;
    public static int messageCount = 0;
    public static int[] popupDurations = new int[5];
    public static int[] popupTypes = new int[5];
    private static boolean popupWaiting = false;
    public static Vec2[] railPoints;
    private static boolean popupHeld;
    public static boolean inGameMenuShown;
    public static int[] timers = new int[11];
    private static Image[] images;
    public static boolean extraAnimationVisible = false;
    private static Animation extraAnimation;
    private static int pendingMenu = -1;
    private static int currentMenu = -1;
    public static int menuState = 1;
    public static boolean menuLocked = false;
    private static boolean menuTransition = false;
    private static boolean menuHasCursor = false;
    private static boolean menuOpening = false;
    private static int nextMenu = -1;
    private static int closeFlags = 0;
    private static GameState menuListener;
    private static int menuListenerId = 0;
    private static int lastKey = 0;
    private static int selectedItem = 0;
    private static int itemCount = 0;
    private static int itemsHeight = 0;
    private static int menuHeight = 0;
    private static int menuTop = 0;
    private static int itemWidth = 0;
    private static int[] menuItems = new int[8];
    private static int menuTitle;
    private static int currentPage = 0;
    private static int targetPage = 0;
    private static int scrollStart = 0;
    private static int scrollOffset = 0;
    private static int pageTextWidth = 0;
    private static int visibleLines = 0;
    private static int pageWidth = 0;
    private static int scrollDuration = 0;
    private static boolean pageChanging = false;
    private static boolean scrolling = false;
    public static boolean shotActive;
    public static float zoom;
    public static Vec2[] guidePoints;
    private static int creditsScroll;

    private static final void openMenu(int menuId, boolean animate, GameState listener, int listenerId) {
        menuListener = listener;
        menuListenerId = listenerId;
        if (menuListener != null) {
            menuListener.onMenuOpened(menuListenerId);
        }
        if (menuState == 0) {
            switchMenu(menuId, 0, animate);
            return;
        }
        if (animate) {
            menuTransition = true;
            menuOpening = true;
            resetTimer(8);
        } else {
            menuTransition = false;
            timers[8] = 500;
        }
        menuRedrawn = false;
        int extraLines = 0;
        int count = 0;
        int offset = 0;
        int title = -1;
        boolean selectable = true;
        int[] items = new int[8];
        itemWidth = images[7].getWidth();
        prepareMenu();
        TextBox.scroll = 0;
        switch (menuId) {
            case 20:
                if (animate) {
                    Backdrop.active = true;
                }
                title = 191;
                count++;
                items[0] = 21;
                count++;
                items[1] = 117;
                if (gameMode == 2 || gameMode == 3) {
                    count++;
                    items[2] = 5;
                }
                if (Settings.soundOn) {
                    items[count++] = 250;
                } else {
                    items[count++] = 251;
                }
                if (Settings.vibrationOn) {
                    items[count++] = 128;
                } else {
                    items[count++] = 129;
                }
                items[count++] = 189;
                inGameMenuShown = true;
                break;
            case 21:
                title = 47;
                count++;
                items[0] = 6;
                count++;
                items[1] = 7;
                break;
            case 22:
                title = 49;
                break;
            case 24:
                selectable = false;
                loadCredits();
                creditsScroll = screenWidth;
                extraLines = (Menu.contentHeight << 1) / images[7].getHeight() + 3;
                break;
            case 25:
                {
                    count++;
                    items[0] = 6;
                    count++;
                    items[1] = 7;
                    int lines = 0 + Text.lineCount(48, Text.wrapWidth);
                    lines++;
                    extraLines = lines + Text.textLineCount(Text.formatNumbers(353, new int[]{WCP20083D.versionCode}), Text.wrapWidth);
                    break;
                }
            case 28:
                {
                    currentPage = targetPage = InfoPages.count() - 1;
                    targetPage++;
                    pageChanging = true;
                    scrolling = false;
                    resetTimer(7);
                    scrollOffset = 0;
                    scrollDuration = 0;
                    scrollStart = 0;
                    pageWidth = itemWidth;
                    pageTextWidth = pageWidth * 4 / 5;
                    int header = Text.headerLines(pageTextWidth);
                    int lines;
                    visibleLines = (lines = screenHeight / Text.lineHeight - header - 2) / 3;
                    extraLines = header + visibleLines * 3;
                    break;
                }
            case 29:
                title = 233;
                count++;
                items[0] = 21;
                count++;
                items[1] = 210;
                break;
            case 30:
                title = 233;
                count++;
                items[0] = 21;
                count++;
                items[1] = 232;
                break;
            case 33:
                title = 230;
                count++;
                items[0] = 21;
                count++;
                items[1] = 229;
                break;
            case 34:
                title = 231;
                if (hudMode == 2) {
                    count++;
                    items[0] = 21;
                }
                items[count++] = 229;
                items[count++] = 212;
                break;
            case 35:
                title = 231;
                count++;
                items[0] = 21;
                count++;
                items[1] = 212;
                count++;
                items[2] = 232;
                break;
            case 36:
                title = 220;
                count++;
                items[0] = 6;
                count++;
                items[1] = 7;
                break;
            case 37:
                title = 210;
                count++;
                items[0] = 6;
                count++;
                items[1] = 7;
                break;
            case 38:
                title = 227;
                count++;
                items[0] = 6;
                count++;
                items[1] = 7;
                break;
            default:
                break;
        }
        int titleLines = titleLineCount(title);
        int height = extraLines + titleLines;
        int itemLines = 0 + countItemLines(items, count);
        int total = height + itemLines;
        // drop the title when the menu does not fit on screen
        if (screenHeight / Text.lineHeight - 3 < total && title != -1) {
            total -= titleLines;
            title = -1;
        }
        menuState = 0;
        currentMenu = menuId;
        menuTitle = title;
        menuHeight = total;
        menuItems = items;
        itemCount = count;
        itemsHeight = itemLines;
        selectedItem = 0;
        menuHasCursor = selectable;
        menuTop = screenCenterY - (menuHeight * images[7].getHeight() >> 1);
        refreshMenu();
    }

    private static final int updateMenu() {
        if (!menuTransition) {
            int key = 0;
            if (rightSoftKeyPressed) {
                key = -7;
                rightSoftKeyPressed = false;
            } else if (!selectPressed && (pressedKeys & 0x20) == 0 && (pressedKeys & 0x8000) == 0) {
                if ((pressedKeys & 4) == 0 && (pressedKeys & 0x1000) == 0) {
                    if ((pressedKeys & 2) == 0 && (pressedKeys & 0x800) == 0) {
                        if ((pressedKeys & 8) == 0 && (pressedKeys & 0x2000) == 0) {
                            if ((pressedKeys & 0x10) != 0 || (pressedKeys & 0x4000) != 0) {
                                key = 16;
                            }
                        } else {
                            key = 8;
                        }
                    } else {
                        key = 2;
                    }
                } else {
                    key = 4;
                }
            } else {
                key = 32;
                selectPressed = false;
            }
            // react only to a newly pressed key, not to a held one
            if (key != lastKey) {
                if (key == 4) {
                    selectedItem++;
                } else if (key == 2) {
                    selectedItem--;
                }
                lastKey = key;
            } else {
                lastKey = key;
                key = 0;
            }
            menu: {
                switch (currentMenu) {
                    case 20:
                        switch (key) {
                            case 32:
                                switch (menuItems[selectedItem]) {
                                    case 5:
                                        if (!isPopupShown(12, -1)) {
                                            if (gameMode == 2) {
                                                if (Rules.getChallengeIndex() < 6) {
                                                    showPopup(12, -1, -1, true, Rules.getChallengeIndex(), 32768, Rules.getCurrentState(), true);
                                                } else {
                                                    showTextPopup(Text.formatNumbers(188, new int[]{167 + (gameType - 122)}), 12, 0, -1, true, 32768,
                                                            Rules.getCurrentState(), true);
                                                }
                                            } else {
                                                showTip(8, Rules.getCurrentState(), 32768, true);
                                            }
                                        }
                                        closeMenu(true, 16);
                                        break;
                                    case 18:
                                        Settings.hintsOn = !Settings.hintsOn;
                                        menuItems[selectedItem] = 19;
                                        break;
                                    case 19:
                                        Settings.hintsOn = !Settings.hintsOn;
                                        menuItems[selectedItem] = 18;
                                        break;
                                    case 21:
                                        closeMenu(true, 16);
                                        return 1;
                                    case 117:
                                        if (!isPopupShown(11, -1)) {
                                            showPopup(11, -1, -1, true, 0, -1, null, true);
                                        }
                                        closeMenu(true, 16);
                                        break;
                                    case 128:
                                        Settings.vibrationOn = !Settings.vibrationOn;
                                        menuItems[selectedItem] = 129;
                                        menuHeight = titleLineCount(menuTitle);
                                        itemsHeight = countItemLines(menuItems, itemCount);
                                        menuHeight += itemsHeight;
                                        break;
                                    case 129:
                                        Settings.vibrationOn = !Settings.vibrationOn;
                                        menuItems[selectedItem] = 128;
                                        menuHeight = titleLineCount(menuTitle);
                                        itemsHeight = countItemLines(menuItems, itemCount);
                                        menuHeight += itemsHeight;
                                        break;
                                    case 189:
                                        switchMenu(21, 0, true);
                                        return 1;
                                    case 250:
                                        Settings.soundOn = !Settings.soundOn;
                                        menuItems[selectedItem] = 251;
                                        menuHeight = titleLineCount(menuTitle);
                                        itemsHeight = countItemLines(menuItems, itemCount);
                                        menuHeight += itemsHeight;
                                        break;
                                    case 251:
                                        Settings.soundOn = !Settings.soundOn;
                                        menuItems[selectedItem] = 250;
                                        menuHeight = titleLineCount(menuTitle);
                                        itemsHeight = countItemLines(menuItems, itemCount);
                                        menuHeight += itemsHeight;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 21:
                        if (key == 32) {
                            if (menuItems[selectedItem] == 6) {
                                leaveGame(-1);
                                return 1;
                            }
                            switchMenu(20, 0, true);
                            return 1;
                        }
                        break menu;
                    case 22:
                        if (!Loader.isLoaded()) {
                            releaseGameAssets();
                            Loader.unload(33620992);
                            Loader.load(67239952);
                        }
                        System.gc();
                        currentMenu = 20;
                        break menu;
                    case 24:
                        if (creditsScroll > 0) {
                            creditsScroll -= 20 * deltaTime / 100 + 1;
                        }
                        if (creditsScroll < 0) {
                            creditsScroll = 0;
                        }
                        switch (key) {
                            case 32:
                                closeMenu(true, 0);
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 25:
                        if (key == 32) {
                            if (menuItems[selectedItem] != 6) {
                                Platform.quit();
                                break;
                            }
                            closeMenu(true, 32);
                        }
                        break menu;
                    case 28:
                        if (scrolling || pageChanging) {
                            timers[7] += deltaTime;
                            if (scrolling && timers[7] >= scrollDuration) {
                                resetTimer(7);
                                scrollStart = scrollOffset;
                                scrolling = false;
                                scrollDuration = 0;
                            }
                            if (pageChanging && timers[7] >= 750) {
                                resetTimer(7);
                                currentPage = targetPage;
                                scrollOffset = 0;
                                scrollStart = 0;
                                pageChanging = false;
                            }
                        }
                        switch (key) {
                            case 2:
                                if (!pageChanging && scrollOffset < 0) {
                                    scrollOffset += 3 * Text.lineHeight;
                                    scrolling = true;
                                    if (scrollOffset > scrollStart) {
                                        scrollDuration += 500;
                                    } else {
                                        scrollDuration -= 500;
                                    }
                                }
                                break;
                            case 4:
                                if (!pageChanging && scrollOffset > -(InfoPages.lineCounts[currentPage] - visibleLines) * 3 * Text.lineHeight) {
                                    scrollOffset -= 3 * Text.lineHeight;
                                    if (scrollOffset < scrollStart) {
                                        scrollDuration += 500;
                                    } else {
                                        scrollDuration -= 500;
                                    }
                                    scrolling = true;
                                }
                                break;
                            case 8:
                                if (currentPage > 0 && !scrolling && !pageChanging) {
                                    targetPage = currentPage - 1;
                                    pageChanging = true;
                                }
                                break;
                            case 16:
                                if (currentPage < InfoPages.count() && !scrolling && !pageChanging) {
                                    targetPage = currentPage + 1;
                                    pageChanging = true;
                                }
                                break;
                            case 32:
                                closeMenu(true, 0);
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 29:
                        switch (key) {
                            case 32:
                                if (!menuLocked) {
                                    switch (menuItems[selectedItem]) {
                                        case 210:
                                            Rules.getOptions().set(0, Rules.getOptions().get(0) ^ 1);
                                            break;
                                        default:
                                            break;
                                    }
                                    closeMenu(true, 0);
                                }
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 30:
                        switch (key) {
                            case 32:
                                if (!menuLocked) {
                                    switch (menuItems[selectedItem]) {
                                        case 232:
                                            Rules.getOptions().set(0, Rules.getOptions().get(0) ^ 1);
                                            break;
                                        default:
                                            break;
                                    }
                                    closeMenu(true, 0);
                                }
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 33:
                        switch (key) {
                            case 32:
                                switch (menuItems[selectedItem]) {
                                    case 21:
                                        hudMode = 2;
                                        break;
                                    case 229:
                                        hudMode = 0;
                                        break;
                                    default:
                                        break;
                                }
                                closeMenu(true, 0);
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 34:
                        switch (key) {
                            case 32:
                                switch (menuItems[selectedItem]) {
                                    case 212:
                                        Rules.getController().setState(Rules.getPlayerState(Rules.getCurrentPlayer()));
                                        break;
                                    case 229:
                                        hudMode = 0;
                                        break;
                                    default:
                                        break;
                                }
                                closeMenu(true, 0);
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 35:
                        switch (key) {
                            case 32:
                                switch (menuItems[selectedItem]) {
                                    case 212:
                                        Rules.getController().setState(Rules.getPlayerState(Rules.getCurrentPlayer()));
                                        break;
                                    case 232:
                                        Rules.getController().setState(Rules.getPlayerState(Rules.getCurrentPlayer() ^ 1));
                                        break;
                                    default:
                                        break;
                                }
                                closeMenu(true, 0);
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 36:
                        switch (key) {
                            case 32:
                                switch (menuItems[selectedItem]) {
                                    case 6:
                                        Rules.getOptions().flags = Rules.getOptions().flags | 0x1000;
                                        break;
                                    default:
                                        break;
                                }
                                hudMode = 2;
                                closeMenu(true, 0);
                                break;
                            default:
                                break;
                        }
                        break menu;
                    case 37:
                        switch (key) {
                            case 32:
                                switch (menuItems[selectedItem]) {
                                    case 7:
                                        Rules.getOptions().set(0, Rules.getOptions().get(0) ^ 1);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break menu;
                        }
                        break;
                    case 38:
                        switch (key) {
                            case 32:
                                switch (menuItems[selectedItem]) {
                                    case 6:
                                        Rules.getController().setState(Rules.getPlayerState(Rules.getCurrentPlayer()));
                                        break;
                                    case 7:
                                        hudMode = 2;
                                        break;
                                    default:
                                        break;
                                }
                                closeMenu(true, 0);
                                break;
                            default:
                                break;
                        }
                        break menu;
                    default:
                        break menu;
                }
                closeMenu(true, 0);
            }
            // wrap the selection around
            if (selectedItem < 0) {
                selectedItem = itemCount - 1;
            } else if (selectedItem >= itemCount) {
                selectedItem = 0;
            }
        }
        if (menuTransition) {
            if (menuOpening) {
                timers[8] += deltaTime;
                if (timers[8] > 500) {
                    menuTransition = false;
                    timers[8] = 500;
                }
                if (Backdrop.active && timers[8] >= 500) {
                    Backdrop.active = false;
                }
                refreshMenu();
            } else {
                timers[8] -= deltaTime;
                if (timers[8] < 0) {
                    menuTransition = false;
                    timers[8] = 0;
                    if (!menuLocked) {
                        menuState = 1;
                        if (menuListener != null) {
                            menuListener.onMenuClosed(menuListenerId);
                        }
                        if ((closeFlags & 2) != 0) {
                            openMenu(nextMenu, true, menuListener, menuListenerId);
                            Backdrop.active = false;
                        } else if ((closeFlags & 4) != 0) {
                            leaveGame(0);
                        }
                        if ((closeFlags & 0x20) != 0) {
                            changeScreen(1);
                        }
                        if ((closeFlags & 0x10) != 0 && !popupActive) {
                            inGameMenuShown = false;
                        }
                        closeFlags = 0;
                        refreshMenu();
                    } else {
                        menuHasCursor = false;
                    }
                }
                if (Backdrop.active && timers[8] <= 0) {
                    Backdrop.active = false;
                }
            }
        }
        return 1;
    }

    private static final void switchMenu(int nextMenuId, int flags, boolean animate) {
        if (animate) {
            if ((flags & 0x10) != 0) {
                Backdrop.active = true;
            }
            menuTransition = true;
            menuOpening = false;
            nextMenu = nextMenuId;
            closeFlags = flags | 2;
            return;
        }
        if ((flags & 0x10) != 0 && !popupActive) {
            inGameMenuShown = false;
        }
        menuState = 1;
        openMenu(nextMenuId, false, menuListener, menuListenerId);
    }

    private static final void closeMenu(boolean animate, int flags) {
        if (pendingMenu != -1) {
            switchMenu(pendingMenu, flags, animate);
            pendingMenu = -1;
            return;
        }
        if (animate) {
            if ((flags & 0x10) != 0) {
                Backdrop.active = true;
            }
            menuTransition = true;
            menuOpening = false;
            closeFlags = flags;
        } else {
            if ((flags & 0x10) != 0 && !popupActive) {
                inGameMenuShown = false;
            }
            if (menuListener != null) {
                menuListener.onMenuClosed(menuListenerId);
            }
        }
        pendingMenu = -1;
        refreshMenu();
    }

    private static int titleLineCount(int textId) {
        int lines = 0;
        if (textId != -1) {
            lines = 0 + Text.lineCount(textId, Text.wrapWidth);
            lines++;
        }
        return lines;
    }

    private static int countItemLines(int[] items, int count) {
        int lines = 0;
        for (int index = 0; index < count; index++) {
            lines += Text.lineCount(items[index], Text.wrapWidth);
        }
        return lines;
    }

    private static final void updateAnimations() {
        updateScene();
        playerAnimations[0].update(deltaTime);
        playerAnimations[1].update(deltaTime);
        markerAnimations[0].update(deltaTime);
        markerAnimations[1].update(deltaTime);
        cursorAnimation.update(deltaTime);
        if (extraAnimationVisible) {
            extraAnimation.update(deltaTime);
        }
    }

    private static void updatePopup() {
        if (popupActive) {
            int key = readPopupInput();
            timers[5] += deltaTime;
            if (timers[5] > popupDurations[0] && popupDurations[0] != -1 || key == 32) {
                closePopup();
            }
            if (popupPage > 7) {
                popupPage = 7;
            }
            if (key == 4) {
                Text.scrollDown();
            } else if (key == 2) {
                Text.scrollUp();
            } else if (autoCloseOnFinish && popupTypes[0] == 9 && !popupWaiting) {
                closePopup();
            }
            if (popupWaiting && !popupHeld) {
                popupWaiting = false;
            }
        }
    }

    private static final int readPopupInput() {
        switch (popupTypes[0]) {
            case 24:
                if (rightSoftKeyPressed) {
                    advancePopup();
                    rightSoftKeyPressed = false;
                }
                break;
            case 25:
                if (rightSoftKeyPressed) {
                    closePopup();
                    rightSoftKeyPressed = false;
                    break;
                }
                if (selectPressed) {
                    selectPressed = false;
                    switch (Menu.selectedAction) {
                        case 3:
                            Menu.nextState = 2;
                            return 55;
                        case 157:
                            {
                                GameFlow.resetMatch();
                                restartGame();
                                return 55;
                            }
                        case 158:
                            if (Menu.mode == 1) {
                                Settings.careerActive = false;
                                Career.abandon();
                                InfoPages.clear();
                            }
                            Menu.transition = 16843776;
                            return 20;
                        case 325:
                            {
                                if (Settings.level != Menu.selectedLevel) {
                                    Settings.level = Menu.selectedLevel;
                                    Loader.load(2);
                                }
                                GameFlow.startMatch();
                                return 3;
                            }
                        case 326:
                            Menu.nextState = 17;
                            Menu.stateTimer = 0;
                            return 55;
                        default:
                            break;
                    }
                }
                break;
            case 28:
                break;
            default:
                if (keyStates[17] != 0) {
                    return 2;
                }
                if (keyStates[19] != 0) {
                    return 4;
                }
                if (!selectPressed && (pressedKeys & 0x20) == 0 && (pressedKeys & 0x8000) == 0) {
                    break;
                }
                selectPressed = false;
                return 32;
        }
        return 55;
    }

    private static final void resolveShot(GameState state) {
        hudMode = 2;
        if (Rules.isCueBallPotted()) {
            if (Rules.getGameType() == 124) {
                hudMode = 0;
            } else {
                hudMode = 1;
            }
        }
        if (Rules.isTurnEnded()) {
            streakCount = 0;
        }
        if (Rules.isFrameOver()) {
            if (Rules.isFoul()) {
                showTextPopup(Text.get(236), 18, Rules.getCurrentPlayer(), -1, true, 8192, Rules.getEndState(), false);
            }
            if ((state.flags & 0x40) == 0) {
                if (Rules.getCurrentPlayer() == 0) {
                    cueBallSpot.set(balls[0].position);
                    cueBallSpot.x = 53.8125F;
                    cueBallReset = true;
                    state.addFlags(524288);
                    resetCueBall();
                } else if (Rules.getScore(0) < Rules.getScore(1)) {
                    Rules.setWinner(0);
                } else {
                    Rules.setWinner(1);
                }
            } else {
                Rules.setWinner(Rules.getCurrentPlayer() ^ 1);
            }
            applyState(Rules.getCurrentState());
            return;
        }
        int stateFlags = 0;
        if (Rules.isFoul()) {
            if (Rules.isBreakShot() && gameType != 122) {
                stateFlags = 0 | 0x40000;
                if (Rules.hasPottedBall() && Rules.getGameType() == 123) {
                    stateFlags |= 0x10000;
                }
            } else {
                if (gameType != 124) {
                    hudMode = 1;
                }
                if (Rules.hasPottedBall()) {
                    Rules.setNextPlayer(Rules.getCurrentPlayer() ^ 1);
                } else if (Rules.getGameType() == 124 && !Rules.isCueBallPotted()) {
                    stateFlags = 64;
                }
                if (Rules.hasExtraShot()) {
                    playSound(9);
                }
            }
            int message = 230;
            if (Rules.isCueBallPotted()) {
                message = 219;
            } else if (Rules.hasPottedBall()) {
                message = 227;
            } else if (Rules.isWrongBallFoul()) {
                message = 234;
            } else if (Rules.isNoCushionFoul()) {
                message = 235;
            }
            if (message == 230) {
                showTextPopup(Text.get(message), 18, Rules.getCurrentPlayer(), -1, true, 32768, state, false);
            } else {
                String[] args = new String[1];
                if (message == 219) {
                    args[0] = Text.format(219, new String[]{formatPoints(playerScores[Rules.getCurrentPlayer()])});
                } else {
                    args[0] = Text.get(message);
                }
                showTextPopup(Text.format(233, args), 18, Rules.getCurrentPlayer(), -1, true, 32768, state, false);
            }
        } else {
            if (Rules.isBreakShot()) {
                if (gameType != 122 && Rules.hasPottedBall()) {
                    if (Rules.getGameType() == 124) {
                        Rules.getController().setState(Rules.getPlayerState(Rules.getCurrentPlayer()));
                    } else {
                        playEffect(8);
                        stateFlags = 0 | 0x40000;
                    }
                }
            } else if (Rules.hasPottedBall()) {
                Rules.setNextPlayer(Rules.getCurrentPlayer());
            }
            if (Rules.hasExtraShot()) {
                Rules.setNextPlayer(Rules.getCurrentPlayer());
            }
        }
        if (Rules.isSafetyShot()) {
            state.markFlags(262144);
        }
        state.setStateFlags(2, stateFlags);
        if (Rules.getStage() == 0 && Rules.getCurrentPlayer() < humanPlayerCount && !Rules.isTurnEnded()) {
            startNextShot();
        }
        if (gameMode == 2) {
            if (Rules.getChallengeIndex() < 6) {
                if ((state.flags & Challenges.targetMasks[Rules.getChallengeIndex()]) == Challenges.targetMasks[Rules.getChallengeIndex()] && !Rules.isFoul()) {
                    Rules.getChallengeState().addFlags(2097152);
                } else {
                    Rules.getChallengeState().addFlags(1048576);
                }
                Rules.getChallengeState().finish();
            } else {
                int remaining = 0;
                for (int index = 1; index < ballCount; index++) {
                    if (balls[index].position.y == -6.640625F) {
                        remaining++;
                        new StringBuffer().append("ball: ").append(index).append(" not potted").toString();
                    }
                }
                if (remaining == 0) {
                    Rules.getChallengeState().finish();
                }
            }
            if (Rules.isTurnEnded()) {
                state.markFlags(524288);
            }
        } else if (Rules.getStage() == 3 && Rules.isTurnEnded()) {
            state.markFlags(524288);
        }
        if (streakCount > 5) {
            unlockAchievement(8);
        }
        if (streakCount > 15) {
            unlockAchievement(9);
        }
        applyState(Rules.getCurrentState());
    }
}
