/*
 * Loads a bitmap font and a localized string table from resources, word-wraps text into
 * width-limited lines, and draws text pages, menus and a match table through a nested clip stack.
 * Loading is incremental: prepareLoad sets a bitmask and returns a step count, then stepLoad is
 * called repeatedly, each call doing one piece of work, until it returns true. wrapText is the
 * single wrap engine; it runs first in counting mode to size arrays and then in filling mode to
 * produce lines and their pixel widths. All state is static and shared: updateLayout derives
 * lineHeight, visibleLineCount and linesPerPage, which drive both the scrolled page (textLines
 * with scrollUp, scrollDown and paintLines) and the menu (item arrays with navigateNext,
 * navigatePrevious and paintItems). Every glyph is drawn by drawChars, which narrows the clip to
 * one glyph cell and draws the whole font image offset into it.
 */
package unnamed;

import com.iplay.wcp20083d.WCP20083D;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPager {
	    /**
	     * Soft key string ids; -1 means nothing is drawn on that side in paintSoftLabels, and
	     * setSoftLabels skips work when both ids are unchanged.
	     */
	    public static int rightSoftLabel = -1, leftSoftLabel = -1;
	    /**
	     * Index into the parallel item arrays; getSelectedId and getSelectedValue return -1 when
	     * it falls outside them.
	     */
	    public static int selectedIndex = 1;
	    /**
	     * Only the length of this array is used, to add one progress step per entry in
	     * prepareLoad.
	     */
	    private static final int stringChunks[] = AudioConstants.SOUND_INDICES;
	    /**
	     * Byte position in the language file where the first string record starts, set by
	     * loadStringIndex past the two count shorts and the offset table.
	     */
	    private static int dataOffset = 0;
	    /**
	     * Y of the menu header and the gap after it; updateLayout subtracts both from the screen
	     * height.
	     */
	    private static int titleTop = 0, titleSpacing = 0;
	    /**
	     * Selects the behaviour of navigateNext and navigatePrevious (1 scrolls the item window, 3
	     * moves the selection); 0 makes computeLastItem count one line per item, and 2 suppresses
	     * the page scroll arrows.
	     */
	    private static int navMode = -1;
	    private static int itemCount = 0;
	    private static String headerText = null;
	    public static boolean showHeader = true;
	    /**
	     * Lines taken by the header text; updateLayout multiplies it by lineHeight, and it is
	     * forced to 0 when the header is dropped for lack of room.
	     */
	    private static int headerLines = -1;
	    /**
	     * All wrapped menu item lines, concatenated; item i occupies itemLineCounts[i] lines
	     * starting at itemFirstLine[i].
	     */
	    public static char[][] itemLines;
	    private static int[] itemLineCounts, itemFirstLine;
	    /**
	     * Parallel arrays indexed by item number, grown one slot at a time by addItem.
	     */
	    private static int[] itemIds, itemFlags, itemParams;
	    public static int[] itemLineWidths;
	    /**
	     * Number of lines already stored in itemLines; appendText writes new lines after this
	     * position and then advances it.
	     */
	    private static int loadedLineCount;
	    private static int currentMenu;
	    public static int currentLanguageId = -1;
	    public static boolean highlightSelection = false;
	    /**
	     * Inclusive range of items that fit on screen; lastItem is recomputed from firstItem by
	     * computeLastItem.
	     */
	    public static int firstItem = 0, lastItem = 0;
	    /**
	     * First page line shown and the last line that fits from there, kept in step by
	     * computeLastLine.
	     */
	    public static int scrollLine = 0, visibleEndLine = 0;
	    public static int screenWidth, screenHeight;
	    public static int clipDepth = 0;
	    /**
	     * Six-level clip stack; level 0 is the full screen set by beginFrame and each deeper level
	     * is the intersection with its parent.
	     */
	    public static int clipX[] = new int[6], clipY[] = new int[6], clipWidth[] = new int[6], clipHeight[] = new int[6];
	    public static int wrapWidth, availableHeight;
	    public static int visibleLineCount, linesPerPage, lineHeight, spaceWidth;
	    /**
	     * Indexed by the language index; loadStringChunk maps the stored language id onto this
	     * table and back.
	     */
	    public static final int languageIds[] = {
	        320, 321, 322, 323, 324
	    };
	    private static int stringWidths[];
	    public static short stringCount;
	    /**
	     * Pairs of first and end string indices, one pair per chunk, read by loadStringIndex.
	     */
	    private static int stringOffsets[];
	    private static short stringLengths[];
	    private static char strings[][];
	    /**
	     * wrappedText is scratch output of wrapCharArray, overwritten by every wrapped draw;
	     * textLines holds the current scrolled page.
	     */
	    public static char wrappedText[][], textLines[][];
	    public static int textLineWidths[], lineCount, wrappedWidths[];
	    private static Image fontImage = null, selectedFontImage = null;
	    private static boolean useSelectedFont = false, shortMetrics = true;
	    /**
	     * 256 entries from character code to glyph index, -1 when the font has no glyph; slots 0,
	     * 1 and 2 are reused for three code points above 255.
	     */
	    private static short charToGlyph[], glyphOffsetX[], glyphOffsetY[], glyphAdvance[];
	    private static int glyphOffsetXWide[], glyphOffsetYWide[];
	    /**
	     * Resume state for a wrap split across stepLoad calls: the character position, the lines
	     * done so far, and whether a line has just been closed.
	     */
	    private static int wrapIndex = 0;
	    private static int lineCounter = 0;
	    private static boolean lineEmitted = false;

	    /**
	     * Bits of pending load work: 1 font and string index, 2 string chunks, 8 page text.
	     */
	    private static int loadMask;
	    /**
	     * Bit 1 means the page text still has to be counted, bit 2 that it still has to be wrapped
	     * into arrays.
	     */
	    private static int loadStep;
	    private static int loadIndex;
	    /**
	     * Bytes consumed past dataOffset by chunks already read, so the next chunk can skip
	     * straight to its first record.
	     */
	    private static int byteOffset;

	    /**
	     * Records the work mask and returns how many stepLoad calls it will take, for progress
	     * display. The page text adds two steps per 30 characters, because division binds before
	     * the shift: 95 characters give 95/30 = 3, shifted left to 6. Setting loadStep to 3 makes
	     * the text counted before it is wrapped, and the resume state is cleared so both passes
	     * start at the text's beginning.
	     */
	    public static final int prepareLoad (int mask) {

	        int count = 0;
	        loadMask = mask;
	        if ((loadMask & 1)!=0) {
	            count++;
	        }
	        if ((loadMask & 2)!=0) {
	            loadIndex = 0;
	            byteOffset = 0;
	            count += stringChunks.length;
	        }
	        if ((loadMask & 8)!=0) {
	            count += TaskScheduler.text.length()/30 << 1;
	            lineCounter = 0;
	            lineEmitted = false;
	            wrapIndex = 0;
	            loadStep = 3;
	        }
	        return count;
	    }

	    public static final int getLoadMask() {
	        return loadMask;
	    }

	    /**
	     * Does one unit of the work named in loadMask and returns false while any remains, so the
	     * caller loops until true. Bit 1 must run first, since loadStringIndex allocates the
	     * arrays that each chunk read fills.
	     */
	    public static final boolean stepLoad() {
	        if ((loadMask & 1)!=0) {
	            loadResources();
	            // ANDing with -2 clears only bit 1; -3 and -9 below clear bits 2 and 8 in the same
	            // way.
	            loadMask &= -2;
	            return false;
	        }
	        if ((loadMask & 2)!=0) {
	            loadStringChunk(loadIndex);
	            loadIndex++;
	            // stringOffsets holds a start and an end per chunk, so the chunk count is half its
	            // length.
	            if (loadIndex >= (stringOffsets.length / 2)) {
	                loadMask &= -3;
	            }
	            return false;
	        }
	        if ((loadMask & 8)!=0) {
	            if ((loadStep & 1)!=0) {
	                // The counting pass may pause and return -1 while TaskScheduler reports a
	                // pending wrap; the same call is then repeated on the next step and wrapText
	                // resumes from the saved position.
	                lineCount = countLines(TaskScheduler.text, TaskScheduler.wrapWidth);
	                if (lineCount != -1) {
	                    textLines = new char[lineCount][];
	                    textLineWidths = new int[lineCount];
	                    // Once counting is complete the resume state is cleared, so the filling
	                    // pass starts at the text's beginning instead of where the counter
	                    // stopped.
	                    loadStep &= -2;
	                    lineCounter = 0;
	                    lineEmitted = false;
	                    wrapIndex = 0;
	                }
	                return false;
	            }
	            if ((loadStep & 2)!=0) {
	                int loaded;
	                // The filling pass can pause too; a -1 keeps loadStep bit 2 set so it
	                // continues on the next call.
	                if ((loaded = wrapText(textLines, textLineWidths, TaskScheduler.text.toCharArray(), TaskScheduler.text.length(), TaskScheduler.wrapWidth, false)) == -1) {
	                    return false;
	                }
	                new StringBuffer().append("Loaded ").append(loaded).append(" lines of text").toString();
	                // Starts the page at its top, redoes the layout, and lets a positive
	                // TaskScheduler.linesPerPage override the page size before the visible end
	                // line is derived from it.
	                scrollLine = 0;
	                updateLayout();
	                if (TaskScheduler.linesPerPage > 0) {
	                    linesPerPage = TaskScheduler.linesPerPage;
	                }
	                visibleEndLine = computeLastLine();
	                loadStep &= -3;
	            }
	            loadMask &= -9;
	        }
	        return true;
	    }

	    /**
	     * Wrapping uses 90 percent of the screen width, so a 240 pixel screen wraps at 216; layout
	     * and the second screen are updated to the new size.
	     */
	    public static final void setScreenSize(int w, int h) {
	        screenWidth = w;
	        screenHeight = h;
	        wrapWidth = (screenWidth * 90) / 100;
	        updateLayout();
	        GameScreen2.setScreenSize(screenWidth, screenHeight);
	    }

	    /**
	     * Errors while loading the font are swallowed, so the string index is read even when the
	     * font fails; widths then measure as 0.
	     */
	    private static final void loadResources() {
	        try {
	        loadFontData();
	        } catch(Throwable ex) {
	        }
	        loadStringIndex();
	    }

	    private static boolean loadStringChunk(int index) {
	        // When the stored language is used, a language id equal to one of the last four
	        // languageIds entries selects index 1 to 4, and any other value selects index 0.
	        if (WCP20083D.useStoredLanguage) {
	            if (GameFlags.languageId != 320) {
	                if (GameFlags.languageId == 321) {
	                    WCP20083D.languageIndex = 1;
	                } else
	                if (GameFlags.languageId == 322) {
	                    WCP20083D.languageIndex = 2;
	                } else
	                if (GameFlags.languageId == 323) {
	                    WCP20083D.languageIndex = 3;
	                } else
	                if (GameFlags.languageId == 324) {
	                    WCP20083D.languageIndex = 4;
	                } else {
	                    WCP20083D.languageIndex = 0;
	                }
	            } else {
	                WCP20083D.languageIndex = 0;
	            }
	        }
	        currentLanguageId = languageIds[WCP20083D.languageIndex];
	        // Reads the chunk from the language file of the chosen index, then rebuilds the menu
	        // so items show the newly loaded strings, and advances the progress display.
	        boolean loaded = readStringChunk(new StringBuffer().append("/").append(WCP20083D.languageFiles[WCP20083D.languageIndex]).append(".utf8").toString(),index);
	        GameScreen2.rebuildMenu();
	        WCP20083D.updateProgress();
	        return loaded;
	    }

	    /**
	     * Reads the header of the current language file: a short count of chunks, two ints per
	     * chunk, then a short total string count, which sizes the string, length and width arrays.
	     * Failures are swallowed and leave those arrays unallocated.
	     */
	    private static void loadStringIndex() {
	        InputStream is = null;
	        DataInputStream dis = null;
	        java.lang.Class c = WCP20083D.instance.getClass();
	        try {
	            is = c.getResourceAsStream(new StringBuffer().append("/").append(WCP20083D.languageFiles[WCP20083D.languageIndex]).append(".utf8").toString());
	            dis = new DataInputStream(is);
	            stringOffsets = new int[dis.readShort() * 2];
	            for (int i = 0; i < stringOffsets.length; i++) {
	                stringOffsets[i] = dis.readInt();
	            }
	            stringCount = dis.readShort();
	            // Two shorts plus four bytes per offset: three chunks give six ints, so strings
	            // start at byte 4 + 24 = 28.
	            dataOffset = 4 + 4 * stringOffsets.length;
	            strings = new char[stringCount][];
	            stringLengths = new short[stringCount];
	            stringWidths = new int[stringCount];
	            
	        } catch (Throwable ex) {
	        }
	        try {
	            is.close();
	        } catch (IOException e) {}
	    }
	    
	    /**
	     * Loads one chunk of strings into the shared arrays. Each record is a short byte count
	     * followed by that many UTF-8 bytes; the text is decoded and its pixel width measured once
	     * here so drawing can reuse it. Because the skip distance depends on byteOffset, chunks
	     * have to be read in order from index 0. Always returns true.
	     */
	    private static boolean readStringChunk(String filename, int index) {
	    	    
	        InputStream is = null;
	        DataInputStream dis = null;
	        
	        int start=stringOffsets[index*2];
	        // The stored end is exclusive: offsets 10 and 25 give strings 10 through 24 inclusive
	        // and a length of 15.
	        int end=stringOffsets[index*2+1] -1;
	        int len = stringOffsets[index*2+1]-stringOffsets[index*2];
	        
	        short lengthData[] = null;
	        byte buffer[] = new byte[1024];
	        lengthData = new short[len];
	        int widthData[] = null;
	        widthData = new int[len];
	        char chunkedStrings[][] = null;
	        chunkedStrings = new char[len][];
	        
	        long off = dataOffset + byteOffset;
	        
	        java.lang.Class c = WCP20083D.instance.getClass();
	        try {
	            is = c.getResourceAsStream(filename);
	            dis = new DataInputStream(is);
	            // Skips the header and every record consumed by earlier chunks.
	            dis.skip(off);
	            for (int i = start; i <= end; i++) {
	                short byteCount = dis.readShort();
	                byteOffset+=2;
	                // The 1024 byte buffer is replaced by a larger one only when a record needs
	                // it.
	                if (byteCount >= (buffer.length)) {
	                    buffer = new byte[byteCount];
	                }
	                lengthData[i-start] = byteCount;
	                for (int j = 0; j < byteCount; j++) {
	                    buffer[j] = dis.readByte();
	                    byteOffset++;
	                }
	                byte bytes[] = new byte[byteCount];
	                System.arraycopy(buffer, 0, bytes, 0, byteCount);
	                // A string that fails to decode or measure is left null with width 0;
	                // getString then returns an empty string for it.
	                try {
	                	chunkedStrings[i-start] = decodeUtf8(bytes);
	                	widthData[i-start] = measureChars(chunkedStrings[i-start], (chunkedStrings[i-start]).length);
	                } catch(Throwable ex) {
	                	
	                }
	                
	            }
	        } catch (Throwable ex) {
	        }
	        try {
	            is.close();
	        } catch (IOException e) {}
	        
	        // The chunk-local arrays are copied into the shared tables at the chunk's first string
	        // index.
	        System.arraycopy(chunkedStrings, 0, strings, start,len);
	        System.arraycopy(lengthData, 0, stringLengths, start,len);
	        System.arraycopy(widthData, 0, stringWidths, start,len);
	        
	        System.gc();
	        
	        return true;
	    }

	    /**
	     * Moves the current word onto the line and returns the new line width, adding one space
	     * width when the word ended at a space. In counting mode only the width changes. It clears
	     * lineEmitted, so a paused wrap waits for the next closed line.
	     */
	    private static int flushWord(int sep, StringBuffer line, StringBuffer word, int lineWidth, boolean count) {
	        lineEmitted = false;
	        if (count) {
	            if (sep == 1) {
	                lineWidth += charWidth(' ');
	            }
	            return lineWidth;
	        }
	        line.append(word.toString());
	        if (sep == 1) {
	            line.append(' ');
	            lineWidth += charWidth(' ');
	        }
	        word.setLength(0);
	        return lineWidth;
	    }

	    /**
	     * Closes the current line at lineIndex and counts it in lineCounter, which a resumed wrap
	     * continues from; in counting mode nothing is stored.
	     */
	    private static void emitLine(int lineIndex, int lineWidth, char lines[][], int widths[], StringBuffer line, boolean count) {
	        lineCounter++;
	        lineEmitted = true;
	        if (count) {
	            return;
	        }
	        if (lineIndex >= lines.length) {
	            char newLines[][] = new char[lineIndex + 1][];
	            int newWidths[] = new int[lineIndex + 1];
	            System.arraycopy(lines, 0, newLines, 0, lines.length);
	            System.arraycopy(widths, 0, newWidths, 0, widths.length);
	            lines = newLines;
	            widths = newWidths;
	        }
	        // A line ending in a space (code 32) loses it and its width, so a line "go " measured
	        // as 20 with a spaceWidth of 4 is stored as "go" with width 16.
	        if (line.length() > 0 && line.charAt(line.length() - 1) == 32) {
	            line.setLength(line.length() - 1);
	            lineWidth -= spaceWidth;
	        }
	        lines[lineIndex] = new char[line.length()];
	        widths[lineIndex] = lineWidth;
	        line.getChars(0, line.length(), lines[lineIndex], 0);
	        line.setLength(0);
	    }

	    /**
	     * Splits text into lines no wider than wrapWidth and returns how many lines result. In
	     * counting mode the arrays may be null and only the total is produced; in filling mode
	     * each line's characters and pixel width go into lines and widths, which must be large
	     * enough. A width of 0 or less falls back to the shared wrapWidth. Words break at spaces,
	     * newlines always end a line, and the end of the text closes the last line.
	     */
	    private static int wrapText(char lines[][], int widths[], char text[], int length, int wrapWidth, boolean count) {
	        if (wrapWidth <= 0) {
	            wrapWidth = TextPager.wrapWidth;
	        }

	        StringBuffer word = null;
	        StringBuffer line = null;
	        int pos = 0;
	        int lineWidth = 0;
	        int wordLength = 0;
	        int totalLines = 0;
	        int charsSinceNotify = 0;
	        if (!count) {
	            word = new StringBuffer(0);
	            line = new StringBuffer(0);
	        }
	        // resume a pass that was interrupted by the incremental loader
	        if (TaskScheduler.isTextWrapPending()) {
	            // Continues from the lines and position left by the previous call.
	            totalLines = lineCounter;
	            pos = wrapIndex;
	        }
	        while (pos < length) {
	            wrapIndex = pos;
	            // A pause happens only while TaskScheduler reports a pending wrap, after at least
	            // 30 characters in this call and right after a line closed; wrapIndex, less
	            // wordLength, is where the next call picks up.
	            if (TaskScheduler.isTextWrapPending() && charsSinceNotify >= 30 && lineEmitted) {
	                lineEmitted = false;
	                wrapIndex -= wordLength;
	                return -1;
	            }
	            char c = text[pos];
	            wordLength = 0;
	            int wordW = 0;
	            int spaceIndex = 0;
	            int hyphenIndex = 0;
	            if (!count) {
	                word.setLength(0);
	            }
	            int sep;
	            // Scans one word until a space or newline; break opportunities and soft hyphens
	            // only record their position and are not copied into the word.
	            for (; (sep = classifyChar(c)) != 1 && (sep = classifyChar(c)) != 0; c = text[pos + wordLength]) {
	                int charW = charWidth(c);
	                // The word alone is wider than a line, so it is cut: at the last soft hyphen
	                // with a '-' added, else at the last break opportunity, else by dropping one
	                // character for a '-'. With 8 pixel glyphs and width 30, "abcdef" overflows on
	                // 'd' at wordLength 3; that becomes 1, the word becomes "ab-", and scanning
	                // resumes at 'c'.
	                if (wordW + charW > wrapWidth) {
	                    if (hyphenIndex != 0) {
	                        if (!count) {
	                            word.setLength(hyphenIndex);
	                            word.append('-');
	                            wordW = measureString(word.toString());
	                        }
	                        wordLength = hyphenIndex;
	                    } else
	                    if (spaceIndex != 0) {
	                        if (!count) {
	                            word.setLength(spaceIndex);
	                            wordW = measureString(word.toString());
	                        }
	                        wordLength = spaceIndex;
	                    } else {
	                        wordLength -= 2;
	                        if (!count) {
	                            word.setLength(word.length() - 1);
	                            word.append('-');
	                        }
	                    }
	                    break;
	                }
	                if (sep == 2) {
	                    spaceIndex = wordLength;
	                } else
	                if (sep == 3) {
	                    hyphenIndex = wordLength;
	                } else {
	                    if (!count) {
	                        word.append(c);
	                    }
	                    wordW += charW;
	                }
	                wordLength++;
	                // Reaching the end of the text acts like a newline, so the final line is
	                // always emitted.
	                if (pos + wordLength >= length) {
	                    sep = 0;
	                    break;
	                }
	            }
	            // A word that fits strictly inside the width joins the line; otherwise the open
	            // line is emitted and the word starts the next, and a word that does not fit even
	            // on an empty line is emitted alone.
	            if (lineWidth + wordW < wrapWidth) {
	                lineWidth = flushWord(sep, line, word, lineWidth + wordW, count);
	            } else
	            if (lineWidth > 0) {
	                emitLine(totalLines++, lineWidth, lines, widths, line, count);
	                lineWidth = flushWord(sep, line, word, wordW, count);
	            } else {
	                flushWord(sep, line, word, wordW, count);
	                emitLine(totalLines++, lineWidth, lines, widths, line, count);
	                lineWidth = 0;
	            }
	            // Steps over the separator that ended the word.
	            wordLength++;
	            pos += wordLength;
	            charsSinceNotify += wordLength;

	            // A newline, or the end of the text, closes the line even when it is empty.
	            if (sep == 0) {
	                emitLine(totalLines++, lineWidth, lines, widths, line, count);
	                lineWidth = 0; 
	                wordLength = 0;
	            }
	        }
	        return totalLines;
	    }

	    /**
	     * Loads the normal and highlighted font images, which share one glyph layout, and the
	     * metrics file: a short that is read and ignored, glyph count, row count, a flag choosing
	     * short or int offsets, then per glyph its character code, image offsets and advance
	     * width. Any exception while reading glyphs stops the table where it was.
	     */
	    private static final void loadFontData() {
	        DataInputStream dis = null;
	        try {
	            System.gc();
	            fontImage = Image.createImage("/font.png");
	            System.gc();
	            selectedFontImage = Image.createImage("/selectedfont.png");
	            System.gc();
	            java.lang.Class c = WCP20083D.instance.getClass();
	            InputStream is = c.getResourceAsStream("/font.fif");
	            dis = new DataInputStream(is);
	            int magic = dis.readShort();
	            int glyphCount = dis.readShort();
	            int rowCount = dis.readShort();
	            // Rows of glyphs are stacked in the image, so a 52 pixel image with 4 rows gives a
	            // lineHeight of 13.
	            lineHeight = fontImage.getHeight() / rowCount;
	            shortMetrics = dis.readBoolean();
	            charToGlyph = new short[256];
	            if (shortMetrics) {
	                glyphOffsetX = new short[glyphCount];
	                glyphOffsetY = new short[glyphCount];
	            } else {
	                glyphOffsetXWide = new int[glyphCount];
	                glyphOffsetYWide = new int[glyphCount];
	            }
	            glyphAdvance = new short[glyphCount];
	            try {
	                for (int i = 0; i < 256; i++) {
	                    charToGlyph[i] = -1;
	                }
	            } catch (Throwable ex) {
	            }
	            try {
	                for (int i = 0; i < glyphCount; i++) {
	                    int ch = dis.readShort();
	                    // Codes below 256 index the table directly; the three listed larger code
	                    // points take slots 0, 1 and 2, which glyphWidth and drawChars remap the
	                    // same way.
	                    if (ch < 256) {
	                        charToGlyph[ch] = (short)i;
	                    } else
	                    if (ch == 8220) {
	                        charToGlyph[0] = (short)i;
	                    } else
	                    if (ch == 8222) {
	                        charToGlyph[1] = (short)i;
	                    } else
	                    if (ch == 8364) {
	                        charToGlyph[2] = (short)i;
	                    }
	                    if (shortMetrics) {
	                        glyphOffsetX[i] = dis.readShort();
	                        glyphOffsetY[i] = dis.readShort();
	                    } else {
	                        glyphOffsetXWide[i] = dis.readInt();
	                        glyphOffsetYWide[i] = dis.readInt();
	                    }
	                    glyphAdvance[i] = dis.readShort();
	                }
	            } catch (Throwable ex) {
	            }
	        } catch (IOException ex) {
	            try {
	                dis.close();
	            } catch (Exception ex2) {
	            }
	        } finally {
	            try {
	                dis.close();
	            } catch (Exception ex) {
	            }
	        }
	        // The space width is half the advance of 'A', so an advance of 9 gives 4.
	        spaceWidth = glyphAdvance[charToGlyph['A']] >> 1;
	        System.gc();
	    }

	    /**
	     * Recomputes the layout, then caps the number of visible lines at maxLines when that is
	     * smaller.
	     */
	    public static void limitVisibleLines(int maxLines) {
	        updateLayout();
	        if (maxLines < visibleLineCount) {
	            visibleLineCount = maxLines;
	        }
	    }

	    /**
	     * Derives how many lines fit below the header with one line kept free at the bottom, and
	     * makes that the page size; callers that want another page size set linesPerPage after
	     * calling it. With screen height 320, titleTop 20, two header lines of 13 and spacing 10,
	     * 320 - 56 - 13 = 251 gives 19 lines. Below 5 lines the header is dropped and the whole
	     * height below titleTop is used.
	     */
	    private static void updateLayout() {
	        // Without font metrics the line height defaults to 13 so the divisions below never
	        // divide by zero.
	        lineHeight = (lineHeight>0) ? lineHeight : 13;
	        availableHeight = screenHeight - (titleTop + headerLines * lineHeight + titleSpacing) - lineHeight;
	        visibleLineCount = availableHeight / lineHeight;
	        showHeader = true;
	        if (visibleLineCount < 5) {
	            headerText = null;
	            availableHeight = screenHeight - titleTop  - lineHeight;
	            visibleLineCount = availableHeight / lineHeight;
	            headerLines = 0;
	            showHeader = false;
	        }
	        linesPerPage = visibleLineCount;
	    }

	    public static int setTextById(int id, int wrapWidth, int linesPerPage) {
	        return setText(getString(id), wrapWidth, linesPerPage);
	    }

	    /**
	     * Makes text the scrolled page: counts its lines first so the arrays are sized exactly,
	     * then wraps into them and shows the first page. A positive linesPerPage replaces the page
	     * size from updateLayout; the return value is the line count.
	     */
	    public static int setText(String text, int wrapWidth, int linesPerPage) {
	        lineCount = countLines(text, wrapWidth);
	        textLines = new char[lineCount][];
	        textLineWidths = new int[lineCount];
	        wrapText(textLines, textLineWidths, text.toCharArray(), text.length(), wrapWidth, false);
	        scrollLine = 0;
	        updateLayout();
	        if (linesPerPage > 0) {
	            TextPager.linesPerPage = linesPerPage;
	        }
	        visibleEndLine = computeLastLine();
	        return lineCount;
	    }

	    /**
	     * Wraps text and appends its lines to itemLines, growing both arrays by copying the
	     * existing lines, and returns how many lines were added. The item window is reset to the
	     * first item.
	     */
	    private static int appendText(String text, int wrapWidth, int linesPerPage) {
	        int appendLines = countLines(text, wrapWidth);
	        char allLines[][] = new char[loadedLineCount + appendLines][];
	        int allWidths[] = new int[loadedLineCount + appendLines];
	        if (loadedLineCount != 0) {
	            System.arraycopy(itemLines, 0, allLines, 0, loadedLineCount);
	            System.arraycopy(itemLineWidths, 0, allWidths, 0, loadedLineCount);
	        }
	        itemLines = allLines;
	        itemLineWidths = allWidths;
	        char newLines[][] = new char[appendLines][];
	        int newWidths[] = new int[appendLines];
	        wrapText(newLines, newWidths, text.toCharArray(), text
	                .length(), wrapWidth, false);
	        System.arraycopy(newLines, 0, itemLines, loadedLineCount, appendLines);
	        System.arraycopy(newWidths, 0, itemLineWidths, loadedLineCount, appendLines);
	        loadedLineCount += appendLines;
	        firstItem = 0;
	        lastItem = computeLastItem();
	        return appendLines;
	    }

	    /**
	     * Resets the menu to empty with one-slot item arrays and a one-line header allowance; it
	     * must run before addItem, which writes into those arrays.
	     */
	    public static void initMenu(int titleTop, int menuSpacing, int navMode, int selectedIndex) {
	        headerText = null;
	        headerLines = 1;
	        TextPager.titleTop = titleTop;
	        titleSpacing = menuSpacing;
	        itemCount = 0;
	        loadedLineCount = 0;
	        itemLineCounts = new int[1];
	        itemIds = new int[1];
	        itemFlags = new int[1];
	        itemFirstLine = new int[1];
	        itemParams = new int[1];
	        highlightSelection = true;
	        updateLayout();
	        TextPager.navMode = navMode;
	        TextPager.selectedIndex = selectedIndex;
	        firstItem = 0;
	    }

	    /**
	     * A flag of 64 makes text the header and changes the layout instead of adding an item.
	     * Otherwise the item arrays grow by one slot; flag 4 wraps the text into itemLines, while
	     * other items hand the text to TaskScheduler for incremental loading as page text and keep
	     * a line count of 0. Only flags 4 and 8 are stored, and flag 8 later makes paintItems draw
	     * the page there. Returns the new item count.
	     */
	    public static int addItem(String text, int id, int value, int flags) {
	        if ((flags & 64) != 0) {
	            headerText = text;
	            headerLines = countLines(headerText, 0);
	            updateLayout();
	        } else {
	            if (itemLineCounts.length <= itemCount) {
	                int counts[] = new int[itemCount + 1];
	                System.arraycopy(itemLineCounts, 0, counts, 0, itemCount);
	                itemLineCounts = counts;
	                int ids[] = new int[itemCount + 1];
	                System.arraycopy(itemIds, 0, ids, 0, itemCount);
	                itemIds = ids;
	                int newFlags[] = new int[itemCount + 1];
	                System.arraycopy(itemFlags, 0, newFlags, 0, itemCount);
	                itemFlags = newFlags;
	                int firstLines[] = new int[itemCount + 1];
	                System.arraycopy(itemFirstLine, 0, firstLines, 0, itemCount);
	                itemFirstLine = firstLines;
	                int newParams[] = new int[itemCount + 1];
	                System.arraycopy(itemParams, 0, newParams, 0, itemCount);
	                itemParams = newParams;
	            }
	            itemFirstLine[itemCount] = loadedLineCount;
	            if ((flags & 4) != 0) {
	                itemLineCounts[itemCount] = appendText(text, wrapWidth, visibleLineCount);
	            } else {
	                TaskScheduler.startTextLoad(text, 0, 0);
	            }
	            itemIds[itemCount] = id;
	            itemFlags[itemCount] = flags & 12;
	            itemParams[itemCount] = value;
	            itemCount++;
	            lastItem = computeLastItem();
	        }
	        firstItem = 0;
	        return itemCount;
	    }

	    /**
	     * Builds a selection menu from one ActionTable row. The header comes from column 2 when
	     * the row's flag 2 is set; each later entry whose flag 1 is clear becomes an item with its
	     * text id and next state, added only when it has flag 4 or flag 8.
	     */
	    public static int addMenu(int menuState, int titleTop, int menuSpacing, int selectedIndex) {
	        initMenu(titleTop, menuSpacing, 3, selectedIndex);
	        currentMenu = menuState;
	        highlightSelection = true;
	        int entry;
	        int nextState;
	        if (ActionTable.hasFlag(2, currentMenu, 0)) {
	            headerText = getLocalizedString(ActionTable.getTextId(ActionTable.entries[menuState][2]));
	            headerLines = countLines(headerText, 0);
	            updateLayout();
	        } else {
	            headerText = null;
	        }
	        for (int i = 0; i < ActionTable.getCount(menuState) - 1; i++) {
	            entry = i + 1;
	            if (!ActionTable.hasFlag(1, currentMenu, entry)) {
	                nextState = ActionTable.getNextState(ActionTable.entries[menuState][entry + 2]);
	                int textId = ActionTable.getTextId(ActionTable.entries[menuState][entry + 2]);
	                if (ActionTable.hasFlag(4, currentMenu, entry)) {
	                    addItem(getLocalizedString(textId), textId, nextState, 4);
	                } else
	                if (ActionTable.hasFlag(8, currentMenu, entry)) {
	                    addItem(getLocalizedString(textId), textId, nextState, 8);
	                }
	            }
	        }
	        return itemCount;
	    }

	    /**
	     * Returns the display text for a string id, with some ids handled specially: some are
	     * formatted with one argument, one returns the last high score name, one assembles
	     * application name, version, vendor and three strings on separate lines, and several are
	     * swapped for a neighbouring id depending on current settings. Every other id falls
	     * through to getString.
	     */
	    public static final String getLocalizedString(int id) {
	        int formatArgs[] = new int[1];
	        if (id == 328) {
	            formatArgs[0] = 327;
	            return formatString(id, formatArgs);
	        } else
	        if (id == 354) {
	            id = WCP20083D.serviceTextId;
	        } else
	        if (id == 358) {
	            return HighScores.lastName;
	        } else
	        if (id == 333) {
	            formatArgs[0] = WCP20083D.serviceTextId;
	            return formatString(id, formatArgs);
	        } else
	        if (id == 373) {
	            if (HighScores.restored) {
	                id = 374;
	            }
	        } else
	        if (id == 145) {
	        } else
	        if (id == 48) {
	            if (WCP20083D.serviceTextId != 0) {
	                id = 359;
	            }
	        } else
	        if (id == 18) {
	            if (!GameFlags.soundEnabled) {
	                id = 19;
	            }
	        } else
	        if (id == 250) {
	            if (!GameFlags.powerAssist) {
	                id = 251;
	            }
	        } else
	        if (id == 128) {
	            if (!GameFlags.hintsOn) {
	                id = 129;
	            }
	        } else
	        if (id == 130) {
	            if (!GameFlags.tipsOff) {
	                id = 131;
	            }
	        } else
	        if (id == 142) {
	            return new StringBuffer()
	                    .append(WCP20083D.appName)
	                    .append("\n")
	                    .append(WCP20083D.appVersion)
	                    .append("\n")
	                    .append(WCP20083D.appVendor)
	                    .append("\n").append(getString(142)).append("\n")
	                    .append(getString(146)).append("\n")
	                    .append(getString(143)).toString();
	        } else
	        if (id == 165) {
	            if (WCP20083D.demoMode) {
	                id = 388;
	            }
	        } else
	        if (id == 163) {
	        } else
	        if (id == 162) {
	            id = 288;
	        }
	        return getString(id);
	    }

	    /**
	     * Returns the id of the selected item, or -1 before any menu exists or when the index is
	     * out of range.
	     */
	    public static int getSelectedId() {
	        if (itemIds == null) {
	            return -1;
	        }
	        if (selectedIndex < 0 || selectedIndex >= itemIds.length) {
	            return -1;
	        }
	        return itemIds[selectedIndex];
	    }

	    /**
	     * Returns the value stored with the selected item, such as a menu's next state, or -1 when
	     * unavailable.
	     */
	    public static int getSelectedValue() {
	        if (itemParams == null) {
	            return -1;
	        }
	        if (selectedIndex < 0 || selectedIndex >= itemParams.length) {
	            return -1;
	        }
	        return itemParams[selectedIndex];
	    }

	    public static void setNavMode(int newMode) {
	        navMode = newMode;
	    }

	    /**
	     * In mode 1 the window moves up one item, and from the top it jumps to the end by
	     * advancing firstItem until the last item fits. In mode 3 the selection moves up, wrapping
	     * to the last item, and the window follows it.
	     */
	    public static void navigatePrevious() {
	        if (navMode == 1) {
	            if (firstItem > 0) {
	                firstItem--;
	            } else {
	                while (lastItem < itemCount - 1) {
	                    firstItem++;
	                    lastItem = computeLastItem();
	                }
	            }
	        } else
	        if (navMode == 3) {
	            if (selectedIndex > 0) {
	                selectedIndex--;
	            } else {
	                selectedIndex = itemCount - 1;
	            }
	            if (selectedIndex < firstItem) {
	                firstItem = selectedIndex;
	            } else {
	                while (lastItem < selectedIndex && lastItem < itemCount - 1) {
	                    firstItem++;
	                    lastItem = computeLastItem();
	                }
	            }
	        }
	        lastItem = computeLastItem();
	    }

	    /**
	     * Moves back one page when not at the top and recomputes the last visible line.
	     */
	    public static void scrollUp() {
	        if (scrollLine > 0) {
	            scrollLine -= linesPerPage;
	        }
	        visibleEndLine = computeLastLine();
	    }

	    /**
	     * In mode 1 the window advances until a new last item becomes visible, and past the end it
	     * returns to the top. In mode 3 the selection moves down, wrapping to the first item, and
	     * the window scrolls until the selection is inside it.
	     */
	    public static void navigateNext() {
	        if (navMode == 1) {
	            if (lastItem < itemCount - 1) {
	                int oldLast = lastItem;
	                while (lastItem <= oldLast && lastItem < itemCount - 1) {
	                    firstItem++;
	                    lastItem = computeLastItem();
	                }
	            } else {
	                firstItem = 0;
	            }
	        } else
	        if (navMode == 3) {
	            if (selectedIndex < itemCount - 1) {
	                selectedIndex++;
	            } else {
	                selectedIndex = 0;
	                firstItem = 0;
	            }
	            if (selectedIndex > lastItem) {
	                while (lastItem < selectedIndex && lastItem < itemCount - 1) {
	                    firstItem++;
	                    lastItem = computeLastItem();
	                }
	            }
	        }
	        lastItem = computeLastItem();
	    }

	    /**
	     * Moves forward one page only while lines remain below the visible range.
	     */
	    public static void scrollDown() {
	        if (visibleEndLine < lineCount - 1) {
	            scrollLine += linesPerPage;
	        }
	        visibleEndLine = computeLastLine();
	    }

	    /**
	     * Adds item line counts from firstItem until they exceed visibleLineCount and returns the
	     * last item that still fits; mode 0 counts each item as one line. With counts 2, 3 and 4
	     * and 6 visible lines, totals of 2 and 5 fit and 9 does not, so item 1 is returned. If the
	     * first item alone does not fit, 0 is returned.
	     */
	    private static int computeLastItem() {
	        int last = 0;
	        int totalLines = 0;
	        for (
	        	int i = firstItem, end = itemCount; 
	        	i < end; i++
	        ) {
	            if (navMode == 0) {
	                totalLines++;
	            } else {
	                totalLines += itemLineCounts[i];
	            }
	            if (totalLines > visibleLineCount) {
	                return last;
	            }
	            last = i;
	        }
	        return last;
	    }
	    
	    /**
	     * Returns the last line of a page starting at scrollLine, capped at the final line: with
	     * scrollLine 10, 8 lines per page and 14 lines the result is 13.
	     */
	    public static int computeLastLine() {
	        int last= 0;
	        int totalLines = 0;
	        for (
	        	int i = scrollLine, end = lineCount; 
	        	i < end; i++
	        ) {
	        	totalLines++;
	            if (totalLines > linesPerPage) {
	                return last;
	            }
	            last = i;
	        }
	        return last;
	    }

	    /**
	     * 0 means at the top with items below, 1 items below after scrolling, 2 scrolled down to
	     * the end, and -1 all items visible.
	     */
	    private static int getItemScrollState() {
	        int itemLimit = itemCount;
	        if (firstItem == 0 && lastItem < itemLimit - 1) {
	            return 0;
	        }
	        if (lastItem < itemLimit - 1) {
	            return 1;
	        }
	        if (firstItem > 0 && lastItem >= itemLimit - 1) {
	            return 2;
	        }
	        return -1;
	    }
	    
	    /**
	     * Same states as getItemScrollState for page lines, with mode 2 always reporting -1 so no
	     * arrows are drawn.
	     */
	    private static int getLineScrollState() {
	        if (navMode == 2) {
	            return -1;
	        }
	        int lineLimit = lineCount;
	        if (scrollLine == 0 && visibleEndLine < lineLimit - 1) {
	            return 0;
	        }
	        if (visibleEndLine < lineLimit - 1) {
	            return 1;
	        }
	        if (scrollLine > 0 && visibleEndLine >= lineLimit - 1) {
	            return 2;
	        }
	        return -1;
	    }

	    /**
	     * Returns the header height in lines for the match table: the tallest of five consecutive
	     * round title strings ending at id 42, plus the lines of string 132, all wrapped to
	     * maxWidth. It returns 0 when the header is hidden.
	     */
	    public static final int countHeaderLines(int maxWidth) {
	        if (!showHeader) {
	            return 0;
	        }
	        int maxItemLines = 0;
	        for (int i = 0; i < 5; i++) {
	            int lines;
	            if ((lines = countStringLines(
	            	42 - (4 - i), 
	            	maxWidth)) > maxItemLines) {
	                maxItemLines = lines;
	            }
	        }
	        maxItemLines += countStringLines(132, maxWidth);
	        new StringBuffer().append("headerLines: ").append(maxItemLines).toString();
	        return maxItemLines;
	    }
	    
	    public static void paintLinesCentered(Graphics g, int y) {
	        paintLines(g, screenWidth >> 1, y, 1);
	    }

	    /**
	     * Draws one page of textLines from scrollLine downward and returns the y below the last
	     * line, with an up arrow when earlier lines exist and a down arrow when later ones do.
	     * Drawing stops at the end of the text or below the current clip, and lines above the clip
	     * only advance y, so a clipped page keeps its layout.
	     */
	    public static int paintLines(Graphics g, int x, int y, int anchor) {
	        int linesShown = 0;
	        int scrollState = getLineScrollState();

	        int currentY = y;
	        int color = 10168874;
	        if (scrollState == 1 || scrollState == 2) {
	            GameScreen.drawArrow(g, screenWidth >> 1, 
	            	currentY - GameScreen.getArrowHeight(), 
	            	2, GameScreen.arrowSize, color);
	        }
	        for (
	        	int line = scrollLine; 
	        	linesShown < linesPerPage; 
	        	line++
	        ) {
	        	if (line >= lineCount) {
	        		break;
	        	}
	            if (currentY > clipY[clipDepth] + clipHeight[clipDepth]) {
	            	break;
	            }
	            if (currentY < clipY[clipDepth] - lineHeight) {
	                currentY += lineHeight;
	            } else {
	                drawChars(g, textLines[line], 
	                	textLineWidths[line], 
	                	x, currentY, anchor);
	                currentY += lineHeight;
	            }
	            linesShown++;
	        }
	        if (scrollState == 0 || scrollState == 1) {
	            GameScreen.drawArrow(g, screenWidth >> 1, 
	            	currentY + GameScreen.getArrowHeight(), 
	            	4, GameScreen.arrowSize, color);
	        }
	        return currentY;
	    }

	    /**
	     * Draws the header, then each item from firstItem that fits completely in visibleLineCount
	     * lines, with the selected item in the highlighted font. The first item carrying flag 8
	     * ends the list and the page text is drawn from that point instead. Returns the y below
	     * the last drawn line; both scroll arrows appear whenever getItemScrollState is not -1.
	     */
	    public static int paintItems(Graphics g) {
	        int currentY = titleTop;
	        int linesShown= 0;
	        int color = 10168874;
	        if (headerText != null && showHeader) {
	            currentY += lineHeight
	                    * drawStringAt(g, headerText, GameScreen2.screenWidth >> 1, 
	                    	titleTop, 1);
	            currentY += titleSpacing;
	        }
	        int scrollState;
	        if ((scrollState = getItemScrollState()) != -1) {
	            GameScreen.drawArrow(g, screenWidth >> 1, 
	            	currentY - GameScreen.getArrowHeight(), 
	            	2, GameScreen.arrowSize, color);
	        }
	        for (
	        	int i = firstItem; 
	        	i < itemCount; i++
	        ) {
	            // Guards against an item count larger than the line count array.
	            if (i >= itemLineCounts.length) {
	                return currentY;
	            }
	            if ((itemFlags[i] & 8) != 0) {
	                return paintLines(g, GameScreen2.screenWidth >> 1, currentY, 1);
	            }
	            if ((linesShown + itemLineCounts[i]) > visibleLineCount) {
	                break;
	            }
	            if (i == selectedIndex && highlightSelection) {
	                setHighlight(true);
	            }
	            for (
	            	int j = itemFirstLine[i]; 
	            	j < itemFirstLine
	            	[i] + itemLineCounts[i]; 
	            	j++
	            ) {
		            int lineWidth = measureChars(itemLines[j], 
		            	itemLines[j].length);
	                // alternate line offsets give a staggered look
	                if ((j & 1) == 0) {
	                    drawChars(g, itemLines[j], lineWidth,
	                    	(GameScreen2.screenWidth >> 1) + SceneLayer.slideOffset, 
	                    	currentY, 1);
	                } else {
	                    drawChars(g, itemLines[j], lineWidth,
	                    	(GameScreen2.screenWidth >> 1) - SceneLayer.slideOffset, 
	                    	currentY, 1);
	                }
	                currentY += lineHeight;
	                linesShown++;
	            }
	            // The highlight is cleared after each item so only the selected one uses the
	            // highlighted font.
	            setHighlight(false);
	        }
	        if (scrollState != -1) {
	            GameScreen.drawArrow(g, screenWidth >> 1, 
	            	currentY + GameScreen.getArrowHeight()
	                    + 1, 4, GameScreen.arrowSize, color);
	        }
	        return currentY;
	    }

	    /**
	     * Draws the matches of one round as pairs of name and score rows inside a clip of the
	     * given width, offset by scrollY, and returns the y of the last row drawn. Each match
	     * takes three lines: two rows and a gap. The anchors follow the Graphics constants: 17 top
	     * centre, 20 top left, 24 top right.
	     */
	    public static int paintTable(Graphics g, int round, int centerX, 
	                           int scrollY, int top, int width, int columnGap, int bottom) {
	        int currentY = top;
	        pushClip(g, (screenWidth >> 1) - (width >> 1), 
	        	top, width, bottom - top);
	        if (showHeader) {
	            currentY += drawStringIdAt(g, 42
	                    - (4 - round), centerX, currentY, 17) * lineHeight;
	            currentY += drawStringAt(g, formatString(132, 
	            	new int[] {
	                TileGrid.framesPerMatch[round]}), centerX, 
	            	currentY, 17)
	                    * lineHeight;
	        }
	        currentY += lineHeight >> 1;
	        int rowY = scrollY + (currentY - top);
	        // The table body gets a narrower clip on the same stack level, so the single popClip
	        // at the end also removes it.
	        applyClip(g, (screenWidth >> 1) - (width >> 1), 
	        	currentY, width, bottom - currentY);
	        for (int i = 0; i < TileGrid.matchesPerRound[round]; i++) {
	            // Matches whose two rows end at or above the clip top are skipped, but still move
	            // rowY three lines down.
	            if (rowY + (lineHeight << 1) <= currentY) {
	                rowY += lineHeight * 3;
	            } else {
	                if (rowY >= bottom) {
	                    break;
	                }
	                BytePair match;
	                if ((match = TileGrid.getMatch(round,i)) != null) {
	                    // The first match's upper name is highlighted; since drawWrapped clears
	                    // the highlight after every string, it covers that name only.
	                    if (i == 0) {
	                        setHighlight(true);
	                    }
	                    drawStringAt(g, GameScreen.getPlayerName(match.playerIds[0]), centerX
	                            - (columnGap >> 1), rowY, 20);
	                    // A negative frames-won value is shown as 0.
	                    if (match.framesWon[0] >= 0) {
	                        drawStringAt(g, Integer.toString(match.framesWon[0]), centerX
	                                + (columnGap >> 1), rowY, 24);
	                    } else {
	                        drawStringAt(g, Integer.toString(0), centerX
	                                + (columnGap >> 1), rowY, 24);
	                    }
	                    setHighlight(false);
	                    rowY += lineHeight;
	                    drawStringAt(g, GameScreen.getPlayerName(match.playerIds[1]), centerX
	                            - (columnGap >> 1), rowY, 20);
	                    if (match.framesWon[1] >= 0) {
	                        drawStringAt(g, Integer.toString(match.framesWon[1]), centerX
	                                + (columnGap >> 1), rowY, 24);
	                    } else {
	                        drawStringAt(g, Integer.toString(0), centerX
	                                + (columnGap >> 1), rowY, 24);
	                    }
	                    rowY += lineHeight * 2;
	                }
	            }
	        }
	        popClip(g);
	        return rowY - lineHeight;
	    }

	    /**
	     * Draws arrows around the match table: down while scrollY has not reached the last rows,
	     * up once scrolled, and left or right when a previous or later round exists. With 8
	     * matches, 4 visible, 3 lines per row and lineHeight 13, the down arrow shows while
	     * scrollY is above -156. Vertical arrows are clamped to stay on screen.
	     */
	    public static void paintScrollBars(Graphics g, int top, int bottom, 
	                               int scrollY, int visibleRows, int round, int currentRound, int linesPerRow) {
	        int startY = 0;
	        int arrowHeight = GameScreen.getArrowHeight();
	        int color = 10168874;
	        if (scrollY > -(TileGrid.matchesPerRound[round] - visibleRows)
	                * linesPerRow * lineHeight) {
	            if (bottom + arrowHeight > screenHeight) {
	                bottom = screenHeight - arrowHeight;
	            }
	            GameScreen.drawArrow(g, screenWidth >> 1, bottom + arrowHeight, 4, GameScreen.arrowSize, color);
	        }
	        if (scrollY < 0) {
	            if (top - arrowHeight < 0) {
	                top = arrowHeight;
	            }
	            GameScreen.drawArrow(g, screenWidth >> 1, top - arrowHeight, 2, GameScreen.arrowSize, color);
	        }
	        if (round > 0) {
	            GameScreen.drawArrow(g, 0, top + (bottom - top >> 1), 1, GameScreen.arrowSize, color);
	        }
	        if (round < currentRound) {
	            GameScreen.drawArrow(g, screenWidth, top + (bottom - top >> 1), 3, GameScreen.arrowSize, color);
	        }
	    }

	    /**
	     * Stores new soft key labels and refreshes screenHeight from the second screen; unchanged
	     * labels return early.
	     */
	    public static void setSoftLabels(int left, int right) {
	        if (left == leftSoftLabel && right == rightSoftLabel) {
	            return;
	        }
	        screenHeight = GameScreen2.screenHeight;
	        leftSoftLabel = left;
	        rightSoftLabel = right;
	    }

	    // decodes one-, two- and three-byte UTF-8 sequences
	    private static char[] decodeUtf8(byte data[]) {
	        // Each character takes at least one byte, so an array as long as the input always
	        // suffices and is trimmed at the end. A lead byte below 128 is one character, below
	        // 224 takes 5 bits plus 6 from the next byte (195, 169 give 3 << 6 | 41 = 233),
	        // otherwise 4 bits plus two 6-bit continuations.
	        int len = data.length;
	        char chars[] = new char[len];
	        int count = 0;
	        int pos = 0;
	        while (pos < len) {
	            int b;
	            if ((b = data[pos++] & 255) >= 128) {
	                if (b < 224) {
	                    b = (b & 31) << 6 | data[pos++] & 63;
	                } else {
	                    b = ((b & 15) << 12 | (data[pos++] & 63) << 6) | data[pos++] & 63;
	                }
	            }
	            chars[count++] = (char)b;
	        }
	        char result[] = new char[count];
	        System.arraycopy(chars, 0, result, 0, count);
	        return result;
	    }

	    private static char[] getStringChars(int stringIndex) {
	    	return strings[stringIndex];
	    }

	    /**
	     * Negative ids read string 0; an out-of-range id or a string that failed to load yields an
	     * empty string through the caught exception.
	     */
	    public static final String getString(int id) {
	        try {
	            if (id < 0) {
	            	id = 0;
	            }
	            return new String(strings[id], 0, strings[id].length);
	        } catch (Exception ex) {
	        }
	        return "";
	    }

	    // replaces $S<n> with the string whose id is values[n] and $<n> with the number values[n]
	    public static final String formatString(int id, int values[]) {
	        try {
	        	String s = getString(id);
	            StringBuffer buf = new StringBuffer(0);
	            int valueIndex = 0;
	            int value = 0;
	            int lastEnd = 0;
	            int nextPlaceholder = 0;
	            if (values.length > 0) {
				    int dollar = 0;
				    while ((dollar = s.indexOf('$', nextPlaceholder)) != -1) {
				    	if (dollar > 0) {
		                    buf.append(s.substring(lastEnd, dollar));
		                }
		                char typeChar = s.charAt(dollar + 1);
		                if (typeChar == 'S') {
		                    int stringId = values[Integer.parseInt(s.substring(dollar + 2, dollar + 3))];
		                    buf.append(getString(stringId));
		                    lastEnd = nextPlaceholder = dollar + 3;
		                } else {
		                    valueIndex = Integer.parseInt(s.substring(dollar + 1, dollar + 2));
		                    value = values[valueIndex];
		                    buf.append(Integer.toString(value));
		                    lastEnd = nextPlaceholder = dollar + 2;
		                }
				    }
				    if (nextPlaceholder < s.length()) {
				        buf.append(s.substring(nextPlaceholder));
				    }
	            }
	            return buf.toString();
	        } catch (Exception ex) {
	        }
	        return "";
	    }

	    /**
	     * Like formatString, but $S<n> inserts values[n] directly and any other $ is copied as a
	     * literal: "$S0 wins $" with {"Ann"} gives "Ann wins $".
	     */
	    public static final String formatStringArray(int id, String values[]) {
	        try {
	        	String s = getString(id);
	            StringBuffer buf = new StringBuffer(0);
	            int lastEnd = 0;
	            int nextPlaceholder = 0;
	            if (values.length > 0) {
				    int dollar = 0;
				    while ((dollar = s.indexOf('$', nextPlaceholder)) != -1) {
				    	if (dollar > 0) {
		                    buf.append(s.substring(lastEnd, dollar));
		                }
		                char typeChar = s.charAt(dollar + 1);
		                if (typeChar == 'S') {
		                    int valueIndex = Integer.parseInt(s.substring(dollar + 2, dollar + 3));
		                    buf.append(values[valueIndex]);
		                    lastEnd = nextPlaceholder = dollar + 3;
		                } else {
		                    buf.append('$');
		                    lastEnd = nextPlaceholder = dollar + 1;
		                }
				    }
				    if (nextPlaceholder < s.length()) {
				        buf.append(s.substring(nextPlaceholder));
				    }
	            }
	            return buf.toString();
	        } catch (Exception ex) {
	        }
	        return "";
	    }

	    // 1 = space, 0 = newline, 2 = break opportunity, 3 = soft hyphen
	    private static int classifyChar(int c) {
	        if (c == 32) {
	            return 1;
	        }
	        if (c == 10) {
	            return 0;
	        }
	        if (c == 130 || c == 8203) {
	            return 2;
	        }
	        if (c == 173) {
	            return 3;
	        }
	        // Every other character, -1, belongs to a word, and wrapText keeps scanning.
	        return -1;
	    }

	    public static int charWidth(char c) {
	        return glyphWidth(c);
	    }

	    /**
	     * Returns the advance width of one character from the loaded font, or 0 before the font is
	     * loaded. Spaces, code 1 and non-breaking spaces use spaceWidth; newlines and break
	     * opportunities have no width; the three large code points map to slots 0 to 2 as in
	     * loadFontData, and a soft hyphen measures as '-'. Codes above 254 or without a glyph
	     * measure 0.
	     */
	    public static int glyphWidth(char c) {
	        if (glyphAdvance != null) {
	            if (c == ' ' || c == 1 || c == 160) {
	                return spaceWidth;
	            }
	            if (c == '\u200B' || c == '\n' || c == '\u0082') {
	                return 0;
	            } 
	            if (c == 8220) {
	                c = 0;
	            } else
	            if (c == 8222) {
	                c = 1;
	            } else
	            if (c == 8364) {
	                c = 2;
	            } else
	            if (c == '\u00ad') {
	            	c = '-';
	            }
	            if (c > 254 || charToGlyph[c] == -1) {
	                return 0;
	            }
	            return glyphAdvance[charToGlyph[c]];
	        }
	        return 0;
	    }

	    /**
	     * Sums character widths over the first count characters.
	     */
	    private static int measureChars(char chars[], int count) {
	        int width = 0;
	        for (int i = 0; i < count; i++) {
	            width += charWidth(chars[i]);
	        }
	        return width;
	    }

	    public static int measureString(String s) {
	        if (s == null) {
	            return 0;
	        }
	    	return measureChars(s.toCharArray(), s.length());
	    }

	    /**
	     * Returns the width measured when the string's chunk was loaded; 0 for a string that
	     * failed to decode.
	     */
	    public static int getStringWidth(int stringId) {
	        return stringWidths[stringId];
	    }

	    /**
	     * Counts first to size the shared wrappedText arrays, then fills them; a second call
	     * overwrites the first call's lines.
	     */
	    private static int wrapCharArray(char chars[], int wrapWidth) {
	        wrappedText = new char[countWrappedLines(chars, wrapWidth)][];
	        wrappedWidths = new int[wrappedText.length];
	        return wrapText(wrappedText, wrappedWidths, chars, chars.length, wrapWidth, false);
	    }

	    /**
	     * These three helpers run wrapText in counting mode only; a width of 0 or less uses the
	     * default wrapWidth.
	     */
	    public static int countStringLines(int stringId, int maxWidth) {
	        return countWrappedLines(getStringChars(stringId), maxWidth);
	    }

	    private static int countWrappedLines(char chars[], int wrapWidth) {
	        return wrapText(null, null, chars, chars.length, wrapWidth, true);
	    }

	    public static int countLines(String text, int width) {
	        return wrapText(null, null, text.toCharArray(), text.length(), width, true);
	    }

	    public static void setHighlight(boolean highlighted) {
	        useSelectedFont = highlighted;
	    }

	    /**
	     * Draws nothing until at least one string chunk has loaded. Label 135 is drawn centred at
	     * the bottom (anchor 33) and only when the language id is not 0; otherwise the labels go
	     * bottom left (36) and bottom right (40). The highlight flag is saved and restored around
	     * the left label because drawWrapped clears it after every string.
	     */
	    public static void paintSoftLabels(Graphics g) {
	    	if(loadIndex <= 0) {
	            return;
	        }
	        if (leftSoftLabel == 135) {
	            if (GameFlags.languageId != 0) {
	                drawStringIdAt(g, leftSoftLabel, screenWidth >> 1, screenHeight, 33);
	                setHighlight(false);
	            }
	            return;
	        }
	        boolean highlighted = useSelectedFont;
	        if (leftSoftLabel != -1) {
	            drawStringIdAt(g, leftSoftLabel, 1, screenHeight - 1, 36);
	        }
	        if (highlighted) {
	            useSelectedFont = true;
	        }
	        if (rightSoftLabel != -1) {
	            drawStringIdAt(g, rightSoftLabel, screenWidth - 1, screenHeight - 1, 40); 
	        }
	    }

	    /**
	     * Resets the clip stack to a single full-screen level; it must run at the start of a
	     * frame, before any pushClip.
	     */
	    public static void beginFrame(Graphics g, int width, int height) {
	        screenWidth = width;
	        screenHeight = height;
	        g.setClip(0, 0, screenWidth, screenHeight);
	        clipDepth = 0;
	        clipX[clipDepth] = 0;
	        clipY[clipDepth] = 0;
	        clipWidth[clipDepth] = screenWidth;
	        clipHeight[clipDepth] = screenHeight;
	    }

	    /**
	     * The stack has six slots, so past depth 5 the top level is replaced instead of nested.
	     */
	    public static void pushClip(Graphics g, int x, int y, int width, int height) {
	        if (clipDepth < 5) {
	            clipDepth++;
	        }
	        applyClip(g, x, y, width, height);
	    }

	    /**
	     * Intersects the requested rectangle with the parent level, clamping negative sizes to 0,
	     * stores the result at the current depth and applies it. With parent 0,0,240,320, a
	     * request of -10,300,50,40 becomes 0,300,40,20.
	     */
	    private static void applyClip(Graphics g, int x, int y, int width, int height) {
	        if (clipDepth > 0) {
	            if (x < clipX[clipDepth - 1]) {
	                width = x + width - clipX[clipDepth - 1];
	                x = clipX[clipDepth - 1];
	            }
	            if (x + width > clipX[clipDepth - 1] + clipWidth[clipDepth - 1]) {
	                width = clipX[clipDepth - 1] + clipWidth[clipDepth - 1] - x;
	            }
	            if (width < 0) {
	                width = 0;
	            }
	            if (y < clipY[clipDepth - 1]) {
	                height = y + height - clipY[clipDepth - 1];
	                y = clipY[clipDepth - 1];
	            }
	            if (y + height > clipY[clipDepth - 1] + clipHeight[clipDepth - 1]) {
	                height = clipY[clipDepth - 1] + clipHeight[clipDepth - 1] - y;
	            }
	            if (height < 0) {
	                height = 0;
	            }
	        }
	        clipX[clipDepth] = x;
	        clipY[clipDepth] = y;
	        clipWidth[clipDepth] = width;
	        clipHeight[clipDepth] = height;
	        g.setClip(x, y, width, height);
	    }

	    /**
	     * Reapplies the stored clip of the current level, for example after drawChars narrowed it.
	     */
	    public static void restoreClip(Graphics g) {
	        applyClip(g, clipX[clipDepth], clipY[clipDepth], clipWidth[clipDepth], clipHeight[clipDepth]);
	    }

	    public static void popClip(Graphics g) {
	        if (clipDepth > 0) {
	            clipDepth--;
	        }
	        applyClip(g, clipX[clipDepth], clipY[clipDepth], clipWidth[clipDepth], clipHeight[clipDepth]);
	    }

	    /**
	     * Intersects with the current level without storing the result, so drawChars can narrow
	     * the clip per glyph and then restore it.
	     */
	    private static void setClipRect(Graphics g, int x, int y, int width, int height) {
	        if (x < clipX[clipDepth]) {
	            width = x + width - clipX[clipDepth];
	            x = clipX[clipDepth];
	        }
	        if (x + width > clipX[clipDepth] + clipWidth[clipDepth]) {
	            width = clipX[clipDepth] + clipWidth[clipDepth] - x;
	        }
	        if (width < 0) {
	            width = 0;
	        }
	        if (y < clipY[clipDepth]) {
	            height = y + height - clipY[clipDepth];
	            y = clipY[clipDepth];
	        }
	        if (y + height > clipY[clipDepth] + clipHeight[clipDepth]) {
	            height = clipY[clipDepth] + clipHeight[clipDepth] - y;
	        }
	        if (height < 0) {
	            height = 0;
	        }
	        g.setClip(x, y, width, height);
	    }
	    
	    /**
	     * Draws chars with the font images and returns 1. Anchor bits follow the Graphics
	     * constants: 1 centres horizontally and 8 aligns right using the given width, 2 centres
	     * vertically and 32 aligns to the bottom using lineHeight. Characters are remapped and
	     * skipped exactly as in glyphWidth, so the drawn width matches the measured one.
	     */
	    public static int drawChars(Graphics g, char chars[], int width, int x, int y, int anchor) {
	        int offsetX = 0;
	        int offsetY = 0;
	        if ((anchor & 1) != 0) {
	            x -= width / 2;
	        } else 
	        if ((anchor & 8) != 0) {
	            x -= width;
	        }
	        if ((anchor & 2) != 0) {
	            y -= lineHeight / 2;
	        } else 
	        if ((anchor & 0x20) != 0) {
	            y -= lineHeight;
	        }
	        if (chars.length == 1 && (chars[0] == '\r' || chars[0] == '\n')) {
	            g.translate(spaceWidth, 0);
	            return 1;
	        }
	        for (int i = 0; i < chars.length; i++) {
	            char ch = chars[i];
	            if (ch == ' ' || ch == 1 || ch == 160) {
	                x += spaceWidth;
	                continue;
	            }
	            if (ch == '\u200B' || ch == '\n') {
	                continue;
	            } else
	            if (ch == 8220) {
	                ch = 0;
	            } else
	            if (ch == 8222) {
	                ch = 1;
	            } else
	            if (ch == 8364) {
	                ch = 2;
	            } else
	            if (ch == '\u00ad') {
	            	ch = '-';
	            }
	            if (ch > 254 || charToGlyph[ch] == -1) {
	                continue;
	            }
	            short glyph = charToGlyph[ch];
	            if (shortMetrics) {
	                offsetX = glyphOffsetX[glyph];
	                offsetY = glyphOffsetY[glyph];
	            } else {
	                offsetX = glyphOffsetXWide[glyph];
	                offsetY = glyphOffsetYWide[glyph];
	            }
	            int charWidth = glyphAdvance[glyph];
	            // clip to the glyph cell and draw the whole font strip shifted into it
	            setClipRect(g, x, y, charWidth, lineHeight);
	            if (useSelectedFont) {
	                // The image is placed so the glyph's offset within it lands at x, y, with the
	                // top-left anchor (20).
	                g.drawImage(selectedFontImage, x - offsetX,
	                        y - offsetY, 20);
	            } else {
	                g.drawImage(fontImage, x - offsetX, y - offsetY, 20);
	            }
				x += charWidth;
	        }
	        // Puts back the current level's clip after the per-glyph clipping.
	        setClipRect(g, clipX[clipDepth], clipY[clipDepth],
	                clipWidth[clipDepth], clipHeight[clipDepth]);
	        return 1;
	    }

	    public static int drawStringIdAt(Graphics g, int id, int x, int y, int anchor) {
	        return drawStringId(g, id, x, y, 0, anchor);
	    }

	    public static int drawString(Graphics g, int id, int x, int y) {
	        return drawStringId(g, id, x, y, 0, 0);
	    }

	    /**
	     * Builds the string with the same substitution as formatString and draws it; with an empty
	     * values array the raw string is drawn instead.
	     */
	    private static int drawFormatted(Graphics g, int id, int x, int y, int maxWidth, int anchor, int[] values) {
	    	String s = getString(id);
	        StringBuffer buf = new StringBuffer(0);
	        int valueIndex = 0;
	        int value = 0;
	        int lastEnd = 0;
	        int nextPlaceholder = 0;
	        if (values.length > 0) {
			    int dollar = 0;
			    while ((dollar = s.indexOf('$', nextPlaceholder)) != -1) {
			    	if (dollar > 0) {
	                    buf.append(s.substring(lastEnd, dollar));
	                }
	                char typeChar = s.charAt(dollar + 1);
	                if (typeChar == 'S') {
	                    int stringId = values[Integer.parseInt(s.substring(dollar + 2, dollar + 3))];
	                    buf.append(getString(stringId));
	                    lastEnd = nextPlaceholder = dollar + 3;
	                } else {
	                    valueIndex = Integer.parseInt(s.substring(dollar + 1, dollar + 2));
	                    value = values[valueIndex];
	                    buf.append(Integer.toString(value));
	                    lastEnd = nextPlaceholder = dollar + 2;
	                }
			    }
			    if (nextPlaceholder < s.length()) {
			        buf.append(s.substring(nextPlaceholder));
			    }
			    return drawStringAligned(g, buf.toString(), x, y, maxWidth, anchor);
	        }
	        return drawStringId(g, id, x, y, maxWidth, anchor);
	    }
	    
	    public static int drawFormattedId(Graphics g, int id, int x, int y, int anchor, int[] values) {
	        return drawFormatted(g, id, x, y, 0, anchor, values);
	    }
	    
	    /**
	     * Draws a stored string with its precomputed width; an id above stringCount throws.
	     */
	    public static int drawStringId(Graphics g, int id, int x, int y, int maxWidth, int anchor) {
	    	if (id > stringCount) {
	    	    throw new ArrayIndexOutOfBoundsException(id);
	    	}
	    	return drawWrapped(g, getStringChars(id), stringWidths[id], x, y, maxWidth, anchor);
	    }
	    
	    /**
	     * A maxWidth of -1 makes drawWrapped fall back to the default wrapWidth.
	     */
	    public static int drawStringAt(Graphics g, String text, int x, int y, int anchor) {
	        return drawStringAligned(g, text, x, y, -1, anchor);
	    }

	    public static int drawStringAligned(Graphics g, String text, int x, int y, int maxWidth, int anchor) {
	    	char chars[] = text.toCharArray();
	        return drawWrapped(g, chars, measureString(text), 
	        	x, y, maxWidth, anchor);
	    }

	    /**
	     * Draws text on one line when its width fits maxWidth, otherwise wraps it at the shared
	     * wrapWidth and draws the lines downward from y. Returns the number of lines and always
	     * clears the highlight. For three lines of 13 pixels, vertical centring moves y up by 39
	     * >> 1 = 19, and bottom alignment moves it up by 26 so the last line ends at y.
	     */
	    private static int drawWrapped(Graphics g, char[] chars, int width, int x, int y, int maxWidth, int anchor) {
	        int wrappedLines = 0;
	        if (maxWidth <= 0) {
	            maxWidth = wrapWidth;
	        }
	        if (width > maxWidth) {
	            wrappedLines = wrapCharArray(chars, -1);
	            if ((anchor & 2) != 0) {
	                y -= (wrappedLines * lineHeight) >> 1;
	            } else
	            if ((anchor & 0x20) != 0) {
	                y -= (wrappedLines - 1) * lineHeight;
	            }
	            for (int i = 0; i < wrappedLines; i++) {

	            	int lineWidth = measureChars(wrappedText[i], 
	            		wrappedText[i].length);
	                drawChars(g, wrappedText[i], lineWidth,
	                	x, y + i * lineHeight, anchor);
	            }
	            useSelectedFont = false;
	            return wrappedLines;
	        }
	        drawChars(g, chars, width, x, y, anchor);
	        useSelectedFont = false;
	        return 1;
	    }
	}
