/*
 * Drives a family of menu and text screens chosen by a state number. The constructor sets
 * ActionTable flags for the state and builds its menu through TextPager. onKey turns key presses
 * into the next state number, and update advances the slide-in animation, the scrolling text of
 * state 30 and the ten-second countdown of state 13; paint then draws the result. updateSoftKeys
 * and getBackState map each state to its soft-key commands and its back target. The countdown and
 * scroll fields are static and shared by every instance: the constructor resets the scroll offset
 * for every state, but resets the countdown only for state 13.
 */
package unnamed;

import com.iplay.wcp20083d.WCP20083D;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScene extends SceneLayer {
    /**
     * Milliseconds counted on the state 13 prompt since its first visible tick; paint derives the
     * seconds left from it.
     */
    private static int promptElapsedMs = 0;
    /**
     * Set by the state 13 constructor so that the first visible update restarts the count instead
     * of adding time from before the screen showed.
     */
    private static boolean skipFirstTick = true;
    /**
     * Raised by update when the countdown passes ten seconds and cleared by isActive when it
     * reports it, so the timeout is seen only once.
     */
    private static boolean timeUp = false;
    /**
     * Pixel offset of the state 30 text; negative values push the text down and larger values move
     * it up.
     */
    private static int scrollOffset = 0;

    /**
     * Stores the state, then per state sets ActionTable flags for item ids before the menu is
     * built, so the addMenu call after the switch sees the final flags. slideDone starts at 1 and
     * is set to 0 by the states that should slide in, and the constructor starts that slide at its
     * end.
     */
    public GameScene(int menuState) {
        currentIndex = menuState;
        scrollOffset = 0;
        slideDone = 1;
        switch(currentIndex) {
            case 0:
                if(WCP20083D.platformUrl != null) {
                    ActionTable.setFlag(0, 327, false);
                }
                if(WCP20083D.serviceTextId != 0) {
                    ActionTable.setFlag(0, 354, false);
                }
                else if(!WCP20083D.trialMode) {
                    ActionTable.setFlag(0, 145, false);
                }
                ActionTable.setFlag(0, 178, false);
                slideDone = 0;
                break;
            case 1:
                GameScreen.playMode = 0;
                if(GameFlags.gameOver) {
                    ActionTable.setFlag(1, 149, false);
                }
                else {
                    ActionTable.setFlag(1, 149, true);
                }
                slideDone = 0;
                break;
            case 3:
                if(!WCP20083D.trialMode) {
                    ActionTable.setFlag(3, 186, false);
                }
                if((WCP20083D.serviceTextId == 0 || WCP20083D.serviceTextId == 354) && WCP20083D.hasContinue) {
                    ActionTable.setFlag(3, 319, false);
                }
                if(WCP20083D.hasOptions) {
                    ActionTable.setFlag(3, 330, false);
                }
                ActionTable.setFlag(3, 250, false);
                ActionTable.setFlag(3, 128, false);
                slideDone = 0;
                break;
            case 4:
                ActionTable.setFlag(4, 250, false);
                ActionTable.setFlag(4, 176, false);
                ActionTable.setFlag(4, 187, false);
                ActionTable.setFlag(4, 252, false);
                slideDone = 0;
                break;
            case 29:
                GameScreen.playMode = 1;
                // falls through
            case 10:
            case 12:
            case 20:
            case 33:
                slideDone = 0;
                break;
            // The sound prompt preselects the entry matching the current sound setting and
            // restarts the countdown, then returns before the menu is built, so this state never
            // slides.
            case 13:
                if(GameFlags.soundEnabled) {
                    selection = 1;
                }
                else {
                    selection = 2;
                }
                promptElapsedMs = 0;
                skipFirstTick = true;
                return;
            case 16:
                if(WCP20083D.serviceTextId == 331) {
                    ActionTable.setFlag(currentIndex, 335, false);
                    ActionTable.setFlag(currentIndex, 332, false);
                }
                break;
            case 17:
                GameScreen2.gameLoadFlags = 16843776;
                slideDone = 0;
                break;
            case 18:
            case 19:
                TextPager.addMenu(menuState, GameScreen2.menuTop, TextPager.lineHeight, 0);
                selection = nextFree(currentIndex, 0);
                break;
            case 24:
                slideDone = 0;
                break;
            case 30:
                // Starts the text below the visible area: with a screenHeight of 320, a lineHeight
                // of 20 and a header shown, the offset is -(320 - 60 - 40) = -220, and update then
                // raises it toward the end of the text.
                scrollOffset = -(GameScreen2.screenHeight - (TextPager.showHeader ? TextPager.lineHeight * 3 : TextPager.lineHeight) - TextPager.lineHeight * 2);
                TextPager.setTextById(318, 0, TextPager.visibleLineCount);
                break;
            case 34:
                if(WCP20083D.trialMode) {
                    break;
                }
                SaveSlotScreen.initTables();
                break;
            case 37:
                // Service text 354 gets five flags starting at id 382; any other service text gets
                // ten flags starting at id 342.
                if(WCP20083D.serviceTextId == 354) {
                    for(int i = 0; i < 5; i++) {
                        ActionTable.setFlag(currentIndex, 382 + i, false);
                    }
                    break;
                }
                for(int i = 0; i < 10; i++) {
                    ActionTable.setFlag(currentIndex, 342 + i, false);
                }
                break;
            case 39:
                // When scores are already restored, ids 333 and 375 are set true and 358 false;
                // otherwise 333 and 375 are set false and online request 5 is started.
                if(HighScores.restored) {
                    ActionTable.setFlag(currentIndex, 333, true);
                    ActionTable.setFlag(currentIndex, 375, true);
                    ActionTable.setFlag(currentIndex, 358, false);
                    break;
                }
                ActionTable.setFlag(currentIndex, 333, false);
                ActionTable.setFlag(currentIndex, 375, false);
                GameScreen.startOnlineRequest(5);
                break;
            default:
                break;
        }

        // Builds the menu for this state and keeps its entry count; selection then moves to the
        // first entry that nextFree accepts from index 0.
        itemCount = TextPager.addMenu(menuState, GameScreen2.menuTop, TextPager.lineHeight, 0);
        selection = nextFree(currentIndex, 0);
        if(currentIndex == 30) {
            TextPager.setNavMode(2);
        }

        // Only states that cleared slideDone animate in; the others take input at once.
        if(slideDone == 0) {
            SceneLayer.startSlide();
        }
    }

    /**
     * Returns the state number to switch to, or -1 to stay; every key is ignored while a slide
     * runs. The centre and 5 keys are folded into the left soft key -6, so one branch handles
     * selection.
     */
    public final int onKey(int key) {
        if(slideDone == 0) {
            return -1;
        }

        // Each key that gets past the slide check sets slideDirection to 1, which update uses to
        // decide from which side a slide must cross zero.
        slideDirection = 1;
        // Fire keys are all handled as the soft key -6.
        if(key == Canvas.FIRE || key == Canvas.KEY_NUM5 || key == -6) {
            // With left command 6 only the real soft key selects, and a centre or 5 press is
            // dropped; with no left command (-1), selection is off entirely.
            if(GameScreen2.leftCommand == 6 && key != -6) {
                return -1;
            }

            if(GameScreen2.leftCommand == -1) {
                return -1;
            }

            key = -6;
        }

        int next = -1;
        switch(key) {
            // Right soft key: command 7 returns to the previous state from state 15, declines the
            // prompt on state 13 and otherwise leads to 55; command 17 opens confirmation state 15
            // with text 3.
            case -7:
                if(GameScreen2.rightCommand == 7) {
                    if(currentIndex == 15) {
                        return GameScreen2.previousState;
                    }

                    // Prompt refused: sound goes off, and next becomes 6 when no service text is
                    // set, 39 in trial mode, else -1; the setting is saved before leaving.
                    if(currentIndex == 13) {
                        GameFlags.soundEnabled = false;
                        if(WCP20083D.serviceTextId == 0) {
                            next = 6;
                        }
                        else if(WCP20083D.trialMode) {
                            next = 39;
                        }

                        SaveStore.saveToRecord();
                        return next;
                    }

                    return 55;
                }

                if(GameScreen2.rightCommand == 17) {
                    GameScreen2.confirmTextId = 3;
                    return 15;
                }
                break;
            case -6: {
                // next starts as the selected entry's own value; the per-state code below may
                // replace it or change shared settings based on the entry's text id.
                next = TextPager.getSelectedValue();
                int textId = TextPager.getSelectedId();
                switch(currentIndex) {
                    case 0:
                        if(textId == 327) {
                            GameScreen2.confirmTextId = 326;
                            break;
                        }

                        if(textId == 145) {
                            SaveSlotScreen.initTables();
                            break;
                        }

                        if(!WCP20083D.trialMode && textId == 178 && !HighScores.restored) {
                            next = 41;
                        }
                        break;
                    case 1:
                        // Text 150 starts fresh play unless the game is over, in which case it
                        // asks for confirmation with text 158 through state 15; any other entry
                        // sets the other load-flag value.
                        if(textId == 150) {
                            if(!GameFlags.gameOver) {
                                PlayerStats.reset();
                                TileGrid.drawBracket();
                                GameScreen2.gameLoadFlags = 16843776;
                                break;
                            }

                            GameScreen2.confirmTextId = 158;
                            next = 15;
                            break;
                        }

                        GameScreen2.gameLoadFlags = 33620992;
                        break;
                    case 3:
                        if(textId == 155) {
                            GameScreen2.confirmTextId = 157;
                        }
                        else if(textId == 330) {
                            GameScreen2.confirmTextId = 47;
                        }
                        else if(textId == 18) {
                            // Turning sound on always starts music; turning it off happens only
                            // when GameScreen.soundReady returns true, otherwise the press is
                            // ignored.
                            if(!GameFlags.soundEnabled) {
                                GameFlags.soundEnabled = !GameFlags.soundEnabled;
                                GameScreen.startMusic();
                            }
                            else if(GameScreen.soundReady()) {
                                GameFlags.soundEnabled = !GameFlags.soundEnabled;
                            }
                        }
                        else if(textId == 250) {
                            GameFlags.powerAssist = !GameFlags.powerAssist;
                        }
                        else if(textId == 128) {
                            GameFlags.hintsOn = !GameFlags.hintsOn;
                        }
                        else if(textId == 130) {
                            GameFlags.tipsOff = !GameFlags.tipsOff;
                        }
                        else if(textId == 186 && WCP20083D.trialMode) {
                            next = 15;
                            GameScreen2.confirmTextId = 389;
                        }

                        // Every state 3 choice is saved and the menu rebuilt so that the toggled
                        // labels show.
                        SaveStore.saveToRecord();
                        GameScreen2.rebuildMenu();
                        break;
                    case 10:
                        GameScreen2.selectedTextId = textId;
                        break;
                    case 13:
                        // Accepting the prompt turns sound on and then follows the same next-state
                        // rule as refusing it.
                        GameFlags.soundEnabled = true;
                        if(WCP20083D.serviceTextId == 0) {
                            next = 6;
                        }
                        else if(WCP20083D.trialMode) {
                            next = 39;
                        }

                        SaveStore.saveToRecord();
                        return next;
                    case 16:
                        if(textId == 381) {
                            GameScreen.startOnlineRequest(8);
                            break;
                        }

                        if(textId == 331) {
                            return 31;
                        }

                        if(textId == 367) {
                            GameScreen.startOnlineRequest(2);
                        }
                        break;
                    case 20:
                        GameScreen.gameType = textId;
                        if(GameScreen.playMode == 1) {
                            BallPool.setCurrent(BallPool.newQuickMatchEvent(GameScreen.humanPlayers, textId));
                            next = 5;
                            GameScreen2.gameLoadFlags = 16843776;
                        }
                        break;
                    case 24:
                        // Outside state 14 the language choice only records the text id and asks
                        // for confirmation 325. From state 14 it is applied, pending flag 2 is
                        // scheduled when it differs from the loaded language, and the flow
                        // continues to the sound prompt, state 13.
                        if(GameScreen2.previousState != 14) {
                            GameScreen2.confirmTextId = 325;
                            GameScreen2.selectedTextId = textId;
                            break;
                        }

                        GameFlags.languageId = textId;
                        if(TextPager.currentLanguageId != textId) {
                            TaskScheduler.setPendingFlags(2);
                        }

                        SaveStore.saveToRecord();
                        next = 13;
                        break;
                    case 29:
                        // The player count is one more than the zero-based selected index.
                        GameScreen.humanPlayers = TextPager.selectedIndex + 1;
                        break;
                    case 34:
                        if(textId == 166) {
                            SaveSlotScreen.selectTable(0);
                            break;
                        }

                        if(textId == 177) {
                            SaveSlotScreen.selectTable(8);
                        }
                        break;
                    case 35:
                        // Maps the text id to a table number as textId - 274, so id 275 selects
                        // table 1.
                        SaveSlotScreen.selectTable(((textId - 6) - 269) + 1);
                        break;
                    case 37:
                        // Stores the rating counted from the bottom of the list: with 5 items and
                        // the top one (index 0) chosen, the rating is 5.
                        WCP20083D.ratingFromEnd = SceneLayer.itemCount - TextPager.selectedIndex;
                        GameScreen2.confirmTextId = 336;
                        break;
                    case 39:
                        if(textId == 375) {
                            // Choosing 375 clears the service text id.
                            WCP20083D.serviceTextId = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                // selection steps back to the previous entry that prevFree accepts. The listed
                // states are text pages, so the pager scrolls their text instead of moving the
                // highlight.
                selection = prevFree(currentIndex, selection);
                if((currentIndex == 21) || (currentIndex == 22) || (currentIndex == 23) || (currentIndex == 11) || (currentIndex == 9) || (currentIndex == 8) || (currentIndex == 26) || (currentIndex == 18) || (currentIndex == 18) || (currentIndex == 15) || (currentIndex == 27) || (currentIndex == 30)) {
                    TextPager.scrollUp();
                    break;
                }

                TextPager.navigatePrevious();
                break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                // Same split as for up: text-page states scroll down, while menus move to the next
                // entry.
                selection = nextFree(currentIndex, selection);
                if((currentIndex == 21) || (currentIndex == 22) || (currentIndex == 23) || (currentIndex == 11) || (currentIndex == 9) || (currentIndex == 8) || (currentIndex == 26) || (currentIndex == 18) || (currentIndex == 18) || (currentIndex == 15) || (currentIndex == 27) || (currentIndex == 30)) {
                    TextPager.scrollDown();
                    break;
                }

                TextPager.navigateNext();
                break;
            default:
                break;
        }

        return next;
    }

    /**
     * Runs once per tick and does nothing else while a slide runs; afterwards it scrolls the state
     * 30 text and advances the state 13 countdown.
     */
    public final void update() {
        // Slide animation: runs until the threshold crosses zero.
        if(slideDone == 0 && currentIndex != 13) {
            boolean finished = false;
            // slideStep moves the offset toward zero, and the slide ends once the offset reaches
            // or passes zero on the side given by slideDirection; the offset is then snapped to 0
            // so paint draws the final position.
            slideOffset += slideStep;
            if(slideDirection > 0 && slideOffset <= 0) {
                finished = true;
            }
            else if(slideDirection < 0 && slideOffset >= 0) {
                finished = true;
            }

            if(finished) {
                slideOffset = 0;
                slideDone = 1;
            }

            return;
        }

        if(currentIndex == 30) {
            // The text scrolls 2 pixels a tick on its own. Keys in mask 4100 raise this to 8, and
            // keys in mask 2050 go back 8 while the offset is positive and halt the scroll at 0 or
            // below.
            int step = 2;
            if((GameScreen.heldKeys & 2050) != 0) {
                if(scrollOffset > 0) {
                    step = -8;
                }
                else {
                    step = 0;
                }
            }
            else if((GameScreen.heldKeys & 4100) != 0) {
                step = 8;
            }

            scrollOffset += step;
            // The pager is pinned to its first line with every line on one page, so the offset
            // alone positions the text.
            TextPager.scrollLine = 0;
            TextPager.linesPerPage = TextPager.lineCount;
            // Reaching the end (for example, 30 lines of 20 pixels at an offset of 600) acts as a
            // right soft key press to leave the screen.
            if(scrollOffset >= TextPager.lineCount * TextPager.lineHeight) {
                GameScreen2.handleKey(-7);
            }
        }

        if(currentIndex != 13) {
            return;
        }

        // The countdown pauses while the screen is hidden.
        if(!GameScreen.isVisible) {
            return;
        }

        if(skipFirstTick) {
            skipFirstTick = false;
            promptElapsedMs = 0;
            return;
        }

        promptElapsedMs += GameScreen.elapsedMs;
        // The integer quotient is 0 only once more than 10000 ms have passed; for example, 10001
        // gives 0 and sets timeUp.
        if((10000 / promptElapsedMs) <= 0) {
            timeUp = true;
        }
    }

    /**
     * Reports an expired countdown once, clearing the flag as it does.
     */
    public final boolean isActive() {
        if(timeUp) {
            timeUp = false;
            return true;
        }

        return false;
    }

    /**
     * Sets the left and right soft-key commands for each state. onKey reads them back, so 6 and 7
     * on the prompt and -1 on the text pages decide which keys act. States not listed leave the
     * commands as they were.
     */
    public final void updateSoftKeys() {
        switch(currentIndex) {
            case 0:
                GameScreen2.setCommands(11, 17);
                return;
            case 1:
            case 3:
            case 4:
            case 10:
            case 16:
            case 17:
            case 20:
            case 29:
            case 33:
            case 34:
            case 35:
            case 37:
                GameScreen2.setCommands(11, 9);
                return;
            case 8:
            case 9:
            case 11:
            case 21:
            case 22:
            case 23:
            case 26:
            case 27:
            case 30:
                GameScreen2.setCommands(-1, 9);
                return;
            case 13:
                GameScreen2.setCommands(6, 7);
                return;
            case 18:
            case 19:
            case 40:
                GameScreen2.setCommands(21, -1);
                return;
            case 24:
                if(GameScreen2.previousState == 14) {
                    GameScreen2.setCommands(11, -1);
                    return;
                }

                GameScreen2.setCommands(11, 9);
                return;
            case 39:
                if(HighScores.restored) {
                    GameScreen2.setCommands(21, -1);
                    return;
                }

                GameScreen2.setCommands(11, -1);
                return;
            default:
                return;
        }
    }

    /**
     * Returns the state that a back action leads to, or -1 where there is none. States 20 and 24
     * depend on the state they were entered from, and state 34 on whether a service text is set.
     */
    public final int getBackState() {
        switch(currentIndex) {
            case 0:
                return 55;
            case 1:
                return 17;
            case 3:
            case 4:
                return 0;
            case 8:
            case 9:
            case 10:
            case 11:
            case 26:
            case 27:
            case 30:
                return 4;
            case 13:
                return 55;
            case 16:
                return 0;
            case 17:
                return 0;
            case 18:
            case 19:
                return 55;
            case 20:
                if(GameScreen2.previousState != 29) {
                    return 1;
                }

                return -1;
            case 21:
            case 22:
            case 23:
                return 10;
            case 24:
                if(GameScreen2.previousState == 14) {
                    return 55;
                }

                return 3;
            case 29:
                return 0;
            case 33:
                return 17;
            case 34:
                if(WCP20083D.serviceTextId != 0) {
                    return 16;
                }

                return 0;
            case 35:
                return 34;
            case 37:
                return 16;
            case 39:
                return 55;
            case 40:
                return 55;
            default:
                return -1;
        }
    }

    /**
     * State 13 draws only its countdown and state 15 only centered lines; other states draw their
     * items, and state 30 adds its scrolled text, clipped below the items.
     */
    public final void paint(Graphics gfx, int w, int h) {
        if(currentIndex == 13) {
            gfx.setColor(0);
            gfx.fillRect(0, 0, w, h);
            // Seconds left on the ten-second countdown.
            int[] secondsLeft = new int[]{10 - (promptElapsedMs / 1000)};
            int textId = GameFlags.soundEnabled ? 140 : 139;
            // At 9500 ms the count is 10 - 9 = 1, and the text two ids lower is used.
            if(secondsLeft[0] == 1) {
                textId -= 2;
            }

            TextPager.drawFormattedId(gfx, textId, w >> 1, GameScreen2.menuTop, 1, secondsLeft);
            return;
        }

        if(currentIndex == 15) {
            TextPager.paintLinesCentered(gfx, 0 + TextPager.lineHeight);
            return;
        }

        // paintItems returns the height it drew, which becomes the top of the text area.
        int top = 0 + TextPager.paintItems(gfx);
        if(currentIndex == 30) {
            TextPager.pushClip(gfx, 0, top, w, TextPager.visibleLineCount * TextPager.lineHeight);
            // Subtracting the offset moves the text up as the offset grows; the negative starting
            // offset places it below the visible area.
            TextPager.paintLinesCentered(gfx, top - GameScene.scrollOffset);
            TextPager.popClip(gfx);
        }
    }
}
