/*
 * Drives one shared status screen whose layout and keys depend on the state number passed to the
 * constructor, stored in the inherited currentIndex. States 12 and 32 browse stage entries and 25
 * shows survival. States 28 and 43 page through fixed text entries, and the remaining states show
 * three skill bars, where state 31 lets the player add or remove points. The constructor picks the
 * starting selection, loads the image strip and prepares pager text. onKey, updateSoftKeys and
 * paint then read the same static selection, pending-point counts and message flag, and
 * updateMessage rebuilds the pager text whenever a stage or survival selection changes.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusMenu extends SceneLayer {
    /**
     * Accumulated frame time in milliseconds; paint tests one bit of it to make the selected bar
     * flash.
     */
    private static int blinkTimer;
    /**
     * Horizontal strip of square frames, each as wide as the image is tall; paint clips to one
     * frame at a time.
     */
    private static Image statusImage;
    /**
     * True when the pager holds text that paint should draw below the image and score line.
     */
    private static boolean messageShown;
    /**
     * Points spent per skill in state 31 and not yet confirmed. incrementStat has already applied
     * them to PlayerStats, so confirming only deducts them from skillPoints and cancelling
     * subtracts them from skills. The constructor does not reset this array.
     */
    private static int[] spentPoints = {0, 0, 0};
    /**
     * Width of the label column plus a 10-pixel gap plus the bar; set only for states that show
     * skill bars, and used to centre the label and bar block.
     */
    private static int totalWidth;
    private static int barWidth;

    /**
     * Resets the shared static state for the requested screen and loads its image. Clearing
     * statusImage before the first gc lets the previous strip be reclaimed before a new one is
     * decoded.
     */
    public StatusMenu(int state) {
        StatusMenu.currentIndex = state;
        StatusMenu.selection = 0;
        StatusMenu.barWidth = GameScreen2.centerX * 2 / 3;
        StatusMenu.messageShown = false;
        StatusMenu.statusImage = null;
        String imagePath = null;
        System.gc();
        TextPager.addMenu(state, GameScreen2.menuTop, TextPager.lineHeight, 0);
        // Choose the initial selection and pager text for each state; any state not listed falls
        // to the skill-bar layout.
        switch (StatusMenu.currentIndex) {
            case 12:
            case 32: {
                // State 32 covers entries 0 to 5 and stops one entry before the first tier of -2,
                // since it checks stage + 1. State 12 covers 6 to 12 and stops on the first entry
                // whose own tier is -1. For example, in state 32 with entry 3 at tier -2, the scan
                // checks tiers 1, 2 and 3 and selects entry 2.
                int firstStage = 0;
                int endStage = 6;
                int stopTier = -2;
                int tierOffset = 1;
                if (StatusMenu.currentIndex == 12) {
                    firstStage = 6;
                    endStage = 13;
                    stopTier = -1;
                    tierOffset = 0;
                }
                // advance to the first entry whose tier equals the stop value
                int stage;
                for (stage = firstStage; stage < endStage && HighScores.getStageTier(stage + tierOffset) != stopTier; ++stage) {
                }
                // No entry matched, so start at the first entry of the range.
                if (stage == endStage) {
                    stage = firstStage;
                }
                StatusMenu.selection = stage;
                imagePath = "/status.png";
                this.updateMessage();
                break;
            }
            case 25: {
                imagePath = "/status.png";
                StatusMenu.selection = 0;
                this.updateMessage();
                break;
            }
            // Entry texts for this state start at id 304, and onKey wraps the selection over 14 of
            // them.
            case 28: {
                imagePath = "/status.png";
                StatusMenu.selection = 0;
                TextPager.setTextById(304 + StatusMenu.selection, TextPager.wrapWidth, TextPager.visibleLineCount);
                StatusMenu.messageShown = true;
                break;
            }
            // Entry texts start at id 253 over 16 entries. No image is loaded here, which is why
            // paint keeps imageHeight at 0 for this state.
            case 43: {
                StatusMenu.selection = 0;
                TextPager.setTextById(253 + StatusMenu.selection, TextPager.wrapWidth, TextPager.visibleLineCount);
                StatusMenu.messageShown = true;
                break;
            }
            default: {
                // The label column is as wide as the widest of the three bar labels (ids 118 to
                // 120), so the bars line up on their right edge.
                StatusMenu.totalWidth = 10 + StatusMenu.barWidth;
                imagePath = GameScreen.facePath(31);
                int max = TextPager.getStringWidth(120);
                int w;
                if ((w = TextPager.getStringWidth(118)) > max) {
                    max = w;
                }
                if ((w = TextPager.getStringWidth(119)) > max) {
                    max = w;
                }
                StatusMenu.totalWidth += max;
                break;
            }
        }
        // A failed load is ignored and statusImage stays null, so paint skips drawing the strip.
        if (imagePath != null) {
            try {
                StatusMenu.statusImage = Image.createImage(imagePath);
                // Shares the frame height with GameScreen2 as the icon height.
                GameScreen2.iconHeight = StatusMenu.statusImage.getHeight();
            }
            catch (IOException ex) {}
        }
        System.gc();
    }

    /**
     * Handles one key and returns the next state. It returns 55 after refreshing the soft keys, 5
     * after queuing a stage or survival run, and -1 when the selected entry has tier -2.
     */
    public final int onKey(int key) {
        switch (key) {
            case Canvas.UP:
            case Canvas.KEY_NUM2: {
                // In the skill editor, up and down cycle through the three skills; other states
                // scroll the pager.
                if (SceneLayer.currentIndex == 31) {
                    --StatusMenu.selection;
                    if (StatusMenu.selection < 0) {
                        StatusMenu.selection = 2;
                    }
                    break;
                }
                TextPager.scrollUp();
                break;
            }
            case Canvas.DOWN:
            case Canvas.KEY_NUM8: {
                if (SceneLayer.currentIndex == 31) {
                    ++StatusMenu.selection;
                    if (StatusMenu.selection >= 3) {
                        StatusMenu.selection = 0;
                    }
                    break;
                }
                TextPager.scrollDown();
                break;
            }
            case Canvas.KEY_NUM4:
            case Canvas.LEFT: {
                // Left steps back through the entries, wrapping at the range edges: 6 to 12 in
                // state 12, 0 to 5 in 32, 0 to 15 in 43 and 0 to 13 in 28. Stage states rebuild
                // the hint text; text states load the entry's text by id.
                if (SceneLayer.currentIndex == 12) {
                    --StatusMenu.selection;
                    if (StatusMenu.selection < 6) {
                        StatusMenu.selection = 12;
                    }
                    this.updateMessage();
                    break;
                }
                if (SceneLayer.currentIndex == 32) {
                    --StatusMenu.selection;
                    if (StatusMenu.selection < 0) {
                        StatusMenu.selection = 5;
                    }
                    this.updateMessage();
                    break;
                }
                if (SceneLayer.currentIndex == 31) {
                    // Refunds a point only if one was spent on this skill in this session, so
                    // committed points cannot be taken back.
                    if (StatusMenu.spentPoints[StatusMenu.selection] > 0) {
                        PlayerStats.decrementStat(StatusMenu.selection);
                        --StatusMenu.spentPoints[StatusMenu.selection];
                        break;
                    }
                    break;
                }
                else if (SceneLayer.currentIndex == 43) {
                    --StatusMenu.selection;
                    if (StatusMenu.selection < 0) {
                        StatusMenu.selection = 15;
                    }
                    TextPager.setTextById(253 + StatusMenu.selection, TextPager.wrapWidth, TextPager.visibleLineCount);
                    break;
                }
                else {
                    if (SceneLayer.currentIndex != 28) {
                        break;
                    }
                    --StatusMenu.selection;
                    if (StatusMenu.selection < 0) {
                        StatusMenu.selection = 13;
                    }
                    TextPager.setTextById(304 + StatusMenu.selection, TextPager.wrapWidth, TextPager.visibleLineCount);
                    break;
                }
            }
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6: {
                if (SceneLayer.currentIndex == 12) {
                    ++StatusMenu.selection;
                    if (StatusMenu.selection >= 13) {
                        StatusMenu.selection = 6;
                    }
                    this.updateMessage();
                    break;
                }
                if (SceneLayer.currentIndex == 32) {
                    ++StatusMenu.selection;
                    if (StatusMenu.selection >= 6) {
                        StatusMenu.selection = 0;
                    }
                    this.updateMessage();
                    break;
                }
                if (SceneLayer.currentIndex == 31) {
                    // Adds a point only while the pending total is below the available points and
                    // incrementStat accepts it; a refused increment leaves the count unchanged.
                    final int total = StatusMenu.spentPoints[0] + StatusMenu.spentPoints[1] + StatusMenu.spentPoints[2];
                    if (total < PlayerStats.skillPoints && PlayerStats.incrementStat(StatusMenu.selection)) {
                        ++StatusMenu.spentPoints[StatusMenu.selection];
                        break;
                    }
                    break;
                }
                else if (SceneLayer.currentIndex == 43) {
                    ++StatusMenu.selection;
                    if (StatusMenu.selection >= 16) {
                        StatusMenu.selection = 0;
                    }
                    TextPager.setTextById(253 + StatusMenu.selection, TextPager.wrapWidth, TextPager.visibleLineCount);
                    break;
                }
                else {
                    if (SceneLayer.currentIndex != 28) {
                        break;
                    }
                    ++StatusMenu.selection;
                    if (StatusMenu.selection >= 14) {
                        StatusMenu.selection = 0;
                    }
                    TextPager.setTextById(304 + StatusMenu.selection, TextPager.wrapWidth, TextPager.visibleLineCount);
                    break;
                }
            }
            case -6:
            case Canvas.FIRE:
            case Canvas.KEY_NUM5: {
                // Left command 8 is the confirm that updateSoftKeys offers only while points are
                // pending. It commits the pending total, checks each skill for 100 to award
                // achievements 11 to 13, and saves.
                if (GameScreen2.leftCommand == 8) {
                    final int total = StatusMenu.spentPoints[0] + StatusMenu.spentPoints[1] + StatusMenu.spentPoints[2];
                    PlayerStats.skillPoints -= total;
                    StatusMenu.spentPoints[2] = 0;
                    StatusMenu.spentPoints[1] = 0;
                    StatusMenu.spentPoints[0] = 0;
                    if (GameScreen.getSkill(31, 2) == 100) {
                        GameScreen.awardAchievement(11);
                    }
                    if (GameScreen.getSkill(31, 0) == 100) {
                        GameScreen.awardAchievement(12);
                    }
                    if (GameScreen.getSkill(31, 1) == 100) {
                        GameScreen.awardAchievement(13);
                    }
                    SaveStore.saveToRecord();
                    break;
                }
                // Without a confirm pending, fire starts a survival or stage run unless its tier
                // is -2. Other states just refresh the soft keys.
                switch (SceneLayer.currentIndex) {
                    case 25: {
                        if (HighScores.getSurvivalTier() == -2) {
                            return -1;
                        }
                        BallPool.setCurrent(BallPool.newSurvivalEvent());
                        GameScreen2.gameLoadFlags = 16843776;
                        return 5;
                    }
                    case 12:
                    case 32: {
                        // Stage events are built from the selection as the stage index, so this
                        // relies on the selection staying within the browsed range.
                        if (HighScores.getStageTier(StatusMenu.selection) == -2) {
                            return -1;
                        }
                        BallPool.setCurrent(BallPool.newStageEvent(StatusMenu.selection));
                        GameScreen2.gameLoadFlags = 16843776;
                        return 5;
                    }
                    default: {
                        GameScreen2.refreshCommands();
                        return 55;
                    }
                }
            }
            case -7: {
                // Right command 15 is the cancel paired with confirm. It undoes the pending points
                // directly on the skill values rather than through decrementStat, then clears the
                // counts.
                if (GameScreen2.rightCommand == 15) {
                    PlayerStats.skills[0] -= StatusMenu.spentPoints[0];
                    PlayerStats.skills[1] -= StatusMenu.spentPoints[1];
                    PlayerStats.skills[2] -= StatusMenu.spentPoints[2];
                    StatusMenu.spentPoints[2] = 0;
                    StatusMenu.spentPoints[1] = 0;
                    StatusMenu.spentPoints[0] = 0;
                    break;
                }
                break;
            }
        }
        GameScreen2.refreshCommands();
        return 55;
    }

    /**
     * Maps the current state to the state that back leads to: 33 from the stage and survival
     * screens and 17 from states 28 and 31. Any other state, including 43, gets -1.
     */
    public final int getBackState() {
        int result = -1;
        switch (StatusMenu.currentIndex) {
            case 12:
            case 25:
            case 32: {
                result = 33;
                break;
            }
            case 28:
            case 31: {
                result = 17;
                break;
            }
        }
        return result;
    }

    /**
     * The left soft key is command 11 only when the shown entry is not at tier -2, which matches
     * the cases where onKey's fire action launches a run.
     */
    public final void updateSoftKeys() {
        switch (StatusMenu.currentIndex) {
            case 12: {
                if (HighScores.getStageTier(StatusMenu.selection) != -2) {
                    GameScreen2.setCommands(11, 9);
                    break;
                }
                GameScreen2.setCommands(-1, 9);
                break;
            }
            case 28:
            case 43: {
                GameScreen2.setCommands(-1, 9);
                break;
            }
            case 25: {
                if (HighScores.getSurvivalTier() != -2) {
                    GameScreen2.setCommands(11, 9);
                    break;
                }
                GameScreen2.setCommands(-1, 9);
                break;
            }
            case 31: {
                // The editor shows confirm (8) and cancel (15) only once at least one point is
                // pending; otherwise it falls back to the plain pair.
                GameScreen2.setCommands(-1, 9);
                if (StatusMenu.spentPoints[0] + StatusMenu.spentPoints[2] + StatusMenu.spentPoints[1] > 0) {
                    GameScreen2.setCommands(8, 15);
                    break;
                }
                break;
            }
            case 32: {
                if (HighScores.getStageTier(StatusMenu.selection) != -2) {
                    GameScreen2.setCommands(11, 9);
                    break;
                }
                GameScreen2.setCommands(-1, 9);
                break;
            }
        }
    }

    public final void update() {
    }

    /**
     * Lays out the screen top to bottom, advancing posY past each part: header title, one image
     * frame, a score or points line, the skill bars, then the pager text. Side arrows are drawn
     * last.
     */
    public final void paint(Graphics g, int w, int h) {
        StatusMenu.blinkTimer += GameScreen.elapsedMs;
        boolean roomy = true;
        boolean showSkills = false;
        String msg = null;
        final int total = StatusMenu.spentPoints[0] + StatusMenu.spentPoints[1] + StatusMenu.spentPoints[2];
        int imageOffset = 0;
        boolean editable = false;
        int imageHeight = 0;
        // Points can be edited only when some are available and the pending total does not exceed
        // them.
        if (total <= PlayerStats.skillPoints && PlayerStats.skillPoints != 0) {
            editable = true;
        }
        if (StatusMenu.currentIndex != 43) {
            imageHeight = StatusMenu.statusImage.getHeight();
        }
        // The layout counts as roomy when the height left after the header and three lines still
        // fits the image plus five lines. For example, h = 320, menuTop = 20 and lineHeight = 16
        // leave 220, against 64 + 80 = 144 for a 64-pixel image. Without room, half-line gaps move
        // from after the image and message to before the bars and text.
        if (h - (GameScreen2.menuTop + TextPager.lineHeight * 2) - TextPager.lineHeight * 3 < imageHeight + TextPager.lineHeight * 5) {
            roomy = false;
        }
        int y = h / 2;
        final int cx = w / 2;
        int barX = 0;
        int posY = GameScreen2.menuTop;
        String title;
        switch (StatusMenu.currentIndex) {
            case 28: {
                title = TextPager.getString(StatusMenu.selection + 290);
                final int tier = Achievements.isFlagSet(StatusMenu.selection) ? 2 : -2;
                // The frame offset is (tier + 2) image heights, so tier -2 shows frame 0, tier 0
                // frame 2 and tier 2 frame 4. This state uses only frames 0 and 4, depending on
                // its flag.
                imageOffset = 2 * imageHeight + imageHeight * tier;
                break;
            }
            case 43: {
                title = TextPager.getString(187);
                break;
            }
            case 25: {
                title = TextPager.getString(177);
                if (HighScores.getSurvivalTier() != -2) {
                    msg = new StringBuffer().append(TextPager.getString(30)).append(": ").append(Integer.toString(HighScores
                            .getSurvivalBest())).toString();
                } else {
                    msg = TextPager.getString(184);
                }
                imageOffset = 2 * imageHeight + imageHeight * HighScores.getSurvivalTier();
                break;
            }
            case 12:
            case 32: {
                TextPager.getString(StatusMenu.selection + 269);
                // Only entries 6 and up show a best-score line, so state 32 never shows one.
                if (StatusMenu.selection >= 6 && HighScores.getStageTier(StatusMenu.selection) != -2) {
                    msg = new StringBuffer().append(TextPager.getString(30)).append(": ").append(Integer.toString(HighScores
                            .getStageScore(StatusMenu.selection))).toString();
                }
                imageOffset = 2 * imageHeight + imageHeight * HighScores.getStageTier(StatusMenu.selection);
                title = TextPager.getString(StatusMenu.selection + 269);
                break;
            }
            default: {
                title = GameScreen.getPlayerName(31);
                // The remaining-points figure subtracts points that are pending but not yet
                // committed.
                msg = TextPager.formatString(239, new int[] { PlayerStats.skillPoints - total });
                showSkills = true;
                break;
            }
        }
        if (TextPager.showHeader) {
            // drawStringAt returns the number of lines drawn, so a wrapped title pushes the
            // content down by that many lines plus one blank line.
            posY += TextPager.drawStringAt(g, title, cx, posY, Graphics.HCENTER) * TextPager.lineHeight + TextPager.lineHeight;
        }
        if (StatusMenu.statusImage != null) {
            // the image is a horizontal strip of square frames; clip to the selected one
            g.setClip(cx - (imageHeight >> 1), posY, imageHeight, imageHeight);
            // Shifting the strip left by imageOffset moves the wanted frame under the clip window;
            // anchor 20 is top-left.
            g.drawImage(StatusMenu.statusImage, cx - (imageHeight >> 1) - imageOffset, posY, 20);
            g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
            posY += imageHeight;
            if (roomy) {
                posY += TextPager.lineHeight >> 1;
            }
        }
        if (msg != null) {
            posY += TextPager.drawStringAt(g, msg, cx, posY, Graphics.HCENTER) * TextPager.lineHeight;
            if (roomy) {
                posY += TextPager.lineHeight >> 1;
            }
        }
        if (showSkills) {
            if (!roomy) {
                posY += TextPager.lineHeight >> 1;
            }
            // Up and down arrows bracket the bars only while the editor can change points.
            if (StatusMenu.currentIndex == 31 && editable) {
                GameScreen.drawArrow(g, cx, posY - GameScreen.getArrowHeight(), 2, GameScreen.arrowSize, 16777215);
            }
            for (int k = 0; k < 3; ++k) {
                // Bars are right-aligned within the centred block of width totalWidth, and labels
                // start at its left edge.
                barX = cx + (StatusMenu.totalWidth >> 1) - StatusMenu.barWidth;
                final int percent = GameScreen.getSkill(31, k);
                g.setColor(0);
                g.fillRect(barX - 2, posY, StatusMenu.barWidth + 4, TextPager.lineHeight);
                int color = 811858;
                if (editable && k == StatusMenu.selection) {
                    TextPager.setHighlight(true);
                    // blink the selected bar
                    if ((StatusMenu.blinkTimer & 0x200) != 0x0) {
                        color = 16777215;
                    }
                }
                g.setColor(10168874);
                g.fillRect(barX, posY + 2, StatusMenu.barWidth, TextPager.lineHeight - 4);
                g.setColor(color);
                // The fill is computed before dividing so small values are not truncated to zero.
                // For example, barWidth 80 and 45 percent give 80 * 45 / 100 = 36 pixels.
                g.fillRect(barX, posY + 2, StatusMenu.barWidth * percent / 100, TextPager.lineHeight - 4);
                TextPager.drawStringIdAt(g, 118 + k, cx - (StatusMenu.totalWidth >> 1), posY, Graphics.LEFT);
                if (editable) {
                    if (StatusMenu.spentPoints[k] > 0) {
                        // The pending count is drawn centred over the bar; anchor 17 is top and
                        // horizontal centre.
                        TextPager.drawStringAt(g, Integer.toString(StatusMenu.spentPoints[k]), barX + (StatusMenu.barWidth >> 1), posY,
                                17);
                    }
                    if (k == StatusMenu.selection) {
                        // Highlight is turned off only on the row that turned it on, so it affects
                        // just the selected label and count.
                        TextPager.setHighlight(false);
                        // The right arrow appears while points remain to spend, and the left arrow
                        // while this skill has a point to refund, mirroring the checks in onKey.
                        if (total != PlayerStats.skillPoints) {
                            GameScreen.drawArrow(g, cx + (StatusMenu.totalWidth >> 1) + GameScreen.getArrowHeight(), posY + (TextPager.lineHeight >> 1), 3,
                                    GameScreen.arrowSize, 16777215);
                        }
                        if (StatusMenu.spentPoints[StatusMenu.selection] > 0) {
                            GameScreen.drawArrow(g, cx - (StatusMenu.totalWidth >> 1) - GameScreen.getArrowHeight(), posY + (TextPager.lineHeight >> 1), 1,
                                    GameScreen.arrowSize, 16777215);
                        }
                    }
                }
                posY += TextPager.lineHeight;
            }
            if (StatusMenu.currentIndex == 31 && editable) {
                GameScreen.drawArrow(g, cx, posY + GameScreen.getArrowHeight(), 4, GameScreen.arrowSize, 16777215);
            }
            // Backs out the last row's advance, so the next section starts one line above the
            // bottom of the bars.
            posY -= TextPager.lineHeight;
        }
        if (StatusMenu.messageShown) {
            if (!roomy) {
                posY += TextPager.lineHeight >> 1;
            }
            // Pages as many lines as fit below posY, less one line. For example, (320 - 200 - 16)
            // / 16 gives 6 lines.
            TextPager.linesPerPage = (h - posY - TextPager.lineHeight) / TextPager.lineHeight;
            TextPager.visibleEndLine = TextPager.computeLastLine();
            TextPager.paintLinesCentered(g, posY);
        }
        int arrowColor = 10168874;
        // Side arrows mark left and right browsing; states 31 and 25 do not browse entries this
        // way.
        if (StatusMenu.currentIndex != 31 && StatusMenu.currentIndex != 25) {
            GameScreen.drawArrow(g, 0, y, 1, GameScreen.arrowSize, arrowColor);
            GameScreen.drawArrow(g, w, y, 3, GameScreen.arrowSize, arrowColor);
        }
    }

    /**
     * Rebuilds the pager text for the current stage or survival entry and sets messageShown only
     * when some text applies. State 32 with an unlocked entry shows its own text from id 282. A
     * locked entry gets text 180 (entries below 6), the fixed text 182 (entry 6) or text 181, with
     * the previous entry's title id as argument. An unlocked entry below tier 2 gets text 183 with
     * the next tier's medal score and word id.
     */
    private static final void updateMessage() {
        String s = null;
        StatusMenu.messageShown = false;
        if (StatusMenu.currentIndex == 32 && HighScores.getStageTier(StatusMenu.selection) != -2) {
            s = TextPager.getString(282 + StatusMenu.selection);
        }
        else if (StatusMenu.currentIndex != 25) {
            if (StatusMenu.selection < 6) {
                if (HighScores.getStageTier(StatusMenu.selection) == -2) {
                    // For example, selection 3 passes title id 269 + 2 = 271.
                    s = TextPager.formatString(180, new int[] { 269 + (StatusMenu.selection - 1) });
                }
            }
            else if (HighScores.getStageTier(StatusMenu.selection) == -2) {
                if (StatusMenu.selection == 6) {
                    s = TextPager.getString(182);
                }
                else {
                    s = TextPager.formatString(181, new int[] { 269 + (StatusMenu.selection - 1) });
                }
            }
            else if (HighScores.getStageTier(StatusMenu.selection) < 2) {
                // Uses the next tier up. For example, tier 0 gives word id 126 and column 1 of the
                // stage's score row. Tier 2 or higher has nothing further, so no message is set.
                final int wordId = 125 + HighScores.getStageTier(StatusMenu.selection) + 1;
                final int value = FormationTable.stageMedalScores[StatusMenu.selection][HighScores.getStageTier(StatusMenu.selection) + 1];
                s = TextPager.formatString(183, new int[] { value, wordId });
            }
        }
        else if (HighScores.getSurvivalTier() < 2) {
            final int wordId = 125 + HighScores.getSurvivalTier() + 1;
            final int value = FormationTable.survivalMedalScores[HighScores.getSurvivalTier() + 1];
            s = TextPager.formatString(183, new int[] { value, wordId });
        }
        if (s != null) {
            TextPager.setText(s, TextPager.wrapWidth, TextPager.visibleLineCount);
            StatusMenu.messageShown = true;
        }
    }

}
