/*
 * Serves two kinds of state, chosen by currentIndex. State 36 lists one score table as a TextPager
 * menu; 38, 41 and 42 are text-entry forms for a name, typed with phone-style multi-tap, plus a
 * digits-only field in some cases. Nine LevelNode tables live in scoreTables: initTables creates
 * and fills them, selectTable picks one, and in service mode currentTable can follow previous
 * links. On confirm, 41 saves the name, 42 starts an online request, and 38 inserts the pending
 * score and opens its table. Every field is static, so values such as cursor and numberBuffer
 * carry over between instances.
 */
package unnamed;

import com.iplay.wcp20083d.WCP20083D;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SaveSlotScreen extends SceneLayer {

 /**
  * Filled by initTables. The index is chosen through selectTable or returned by
  * HighScores.insertPendingScore.
  */
 public static LevelNode[] scoreTables = new LevelNode[9];

 /**
  * Table shown in state 36. In service mode it may be the previous node of
  * scoreTables[currentTableIndex].
  */
 private static LevelNode currentTable = null;
 private static int currentTableIndex = 0;
 /**
  * Row to select after a score is inserted. buildTableMenu consumes it once and resets it to -1.
  */
 public static int newScoreRow;
 public static final int[] numberRatingIds = new int[] {
       342, 343, 344, 345, 346, 347, 348, 349, 350, 351
};
public static final int[] starRatingIds = new int[] {
       382, 383, 384, 385, 386
};
 /**
  * In the entry states, 0 focuses the name field and 1 the number field. In state 36 it tracks the
  * selected line, bounded by visibleLineCount and maxCursor.
  */
 private static int cursor;
 /**
  * 4 plus one for each table row added by buildTableMenu.
  */
 private static int maxCursor;
 /**
  * Character currently shown at the end of nameBuffer while a key is being cycled.
  */
 private static char lastChar;
 /**
  * Press count at which the key's own digit replaces the letter. cycleCount counts presses of the
  * current key and restarts at 1 after the digit.
  */
 private static int cycleLength;
 private static int cycleCount;
 /**
  * Case of the current pass through a key's letters; it flips on each wrap-around.
  */
 private static boolean upperCase;
 private static int caretPos;
 private static int cycleIndex;
 /**
  * lastKey -1 and lastKeyTime -1 both mean no character is being cycled, so the next press starts
  * a new character. update expires them 1000 ms after the last press.
  */
 private static int lastKey;
 private static long lastKeyTime;
 /**
  * Once a buffer reaches this length, appendChar overwrites its last character.
  */
 private static int maxLength;
 private static StringBuffer nameBuffer;

 private static StringBuffer numberBuffer;

 public static String enteredName;

 private static String pendingName;

 // letters reached by multi-tap on the keys 0..9
 private static final char[] keyChars = new char[] {
       '0', '1', 'a', 'd', 'g', 'j', 'm', 'p', 't', 'w'
};
 /**
  * Presses per key before its digit shows. Key 2 gives a, b and c on presses 1 to 3 and '2' on
  * press 4; keys 7 and 9 have four letters and a length of 5.
  */
 private static final int[] keyCycleLengths = new int[] {
       1, 1, 4, 4, 4, 4, 4, 5, 4, 5, 0
};
 /**
  * Caret blink phase, flipped every 500 ms by update using blinkTime.
  */
 private static boolean cursorBlink;
 private static long blinkTime;

 static {
     cursor = 0;
     maxCursor = 4;
     lastChar = ' ';
     cycleLength = -1;
     cycleCount = -1;
     upperCase = true;
     cycleIndex = -1;
     lastKey = 0;
     lastKeyTime = -1;
     maxLength = 10;
     nameBuffer = new StringBuffer();
     numberBuffer = new StringBuffer();
     cursorBlink = true;
     blinkTime = 0L;
     newScoreRow=-1;
    }

 public SaveSlotScreen(int state) {
     currentIndex = state;
     maxLength = 10;
     TextPager.initMenu(GameScreen2.menuTop, TextPager.lineHeight, 3, cursor);
    switch(currentIndex) {
       case 36:
           buildTableMenu();
         break;

       case 38:
       case 41:
       case 42:
             cursor = 0;
             maxLength = 10;
             // A stored name is offered for editing unless it is missing, or is exactly "Player"
             // in state 42. numberBuffer is not cleared here, so it keeps earlier digits.
             if(HighScores.playerName == null || (HighScores.playerName.compareTo("Player") == 0 && currentIndex == 42)) {
               nameBuffer.setLength(0);
            } else {
               nameBuffer = new StringBuffer(HighScores.playerName);
                new StringBuffer().append("m_nameinput: ").append(nameBuffer.toString()).toString();
            }

             caretPos = 0;
             blinkTime = System.currentTimeMillis();
             lastKeyTime = -1L;
             GameScreen2.refreshCommands();
            break;
    }

 }

 /**
  * Rebuilds the menu for currentTable: a title item, then one item per row, each raising
  * maxCursor.
  */
 private static void buildTableMenu() {
     TextPager.initMenu(GameScreen2.menuTop, TextPager.lineHeight, 3, cursor);
    TextPager.setNavMode(1);
    maxCursor = 4;
    TextPager.addItem(TextPager.getString(145), 0, 0, 64);
     int i;
    int lines;
     String text;
     // In service mode, space is reserved below the rows for the footer that paint draws. Its line
     // count at screen width plus one blank line is taken off the visible lines. The rank measured
     // comes from the previous node's player row when there is one.
     if(WCP20083D.serviceTextId != 0) {
      if(currentTable.playerRank > 0) {
             i = 0;
          if(currentTable.previous != null) {
               i = currentTable.previous.ranks[currentTable.previous.playerRow];
            } else if(currentTable.playerRank > 0) {
               i = currentTable.ranks[currentTable.playerRow];
            }

        text = TextPager.formatString(387, new int[]{i, currentTable.totalEntries});
         lines = TextPager.countLines(text, GameScreen2.screenWidth);
      } else if(currentTable.count > 0) {
            lines = TextPager.countLines(TextPager.getString(377), GameScreen2.screenWidth);
       } else {
          lines = TextPager.countLines(TextPager.getString(371), GameScreen2.screenWidth);
      }

        TextPager.limitVisibleLines(TextPager.visibleLineCount - (lines + 1));
    } else if(newScoreRow != -1) {
        currentTable.playerRow = newScoreRow;
        newScoreRow = -1;
    } else
        currentTable.playerRow = 6;


    for( i = 0; i < currentTable.count; ++i ) {
      text = (new StringBuffer()).append(Integer.toString(currentTable.ranks[i])).append('\u00a0').append(currentTable.names[i]).append(" ").append(Integer.toString(currentTable.values[i])).toString();
       TextPager.addItem(text, 0, 0, 4);
      ++maxCursor;
    }

     GameScreen2.refreshCommands();
  }

 /**
  * currentTable starts null and buildTableMenu dereferences it, so a table must be chosen here, or
  * by the score-insert path, before state 36 is built.
  */
 public static final void selectTable(int index) {
     currentTableIndex = index;
     currentTable = scoreTables[index];
 }

 /**
  * Creates nine fresh tables and lets HighScores fill their rows. currentTable keeps pointing at
  * its old object until it is reassigned, as the state 38 path does.
  */
 public static final void initTables() {
    for(int i = 0; i < 9; ++i) {
       scoreTables[i] = new LevelNode();
         scoreTables[i].init(5, i);
    }
    HighScores.fillRows(scoreTables);

 }

 /**
  * Counts tables whose playerRow is -1 in one pass and collects their indices in a second. Returns
  * null when none match, and 0 to 8 when tables is null. If only tables 2 and 5 lack a player row,
  * the result is {2, 5}.
  */
 public static final int[] findTablesWithoutPlayer(LevelNode[] tables) {
      int i = 0;
     int[] result;
     if(tables == null) {
         result = new int[9];

       // result[i] is indexed before i++ takes effect, so each slot holds its own index.
       for(i = 0; i < result.length; result[i] = i++) {
       ;
        }
    } else {
       int emptyCount;
       for(emptyCount = 0; i < tables.length; ++i) {
          if(tables[i].playerRow == -1) {
             ++emptyCount;
          }
       }

       if(emptyCount == 0) {
          return null;
       }

       result = new int[emptyCount];
       i = 0;

       for(int pos = 0; i < tables.length; ++i) {
          if(tables[i].playerRow == -1) {
                result[pos++] = i;
          }
       }
    }

     return result;
 }

 /**
  * Keeps the buffer within maxLength by replacing the last character when full. With maxLength 3,
  * "ABC" plus 'D' becomes "ABD".
  */
 private static final void appendChar(StringBuffer buffer, char c) {
    if(buffer.length() < maxLength) {
        buffer.append(c);
    } else {
        buffer.setCharAt(buffer.length() - 1, c);
    }

 }

 /**
  * Returns -1 for keys an entry state consumes and 55 for keys not handled. Other values name the
  * next state, as 36 does after a score is inserted.
  */
 public final int onKey(int key) {
    switch(currentIndex) {
       case 36:
      switch(key) {
          // In service mode this steps to the previous node of the base table and rebuilds the
          // menu; with no previous node but a next one, it returns 16. Outside service mode, the
          // result depends on whether the table index lies in 1 to 7.
          case -6:
             if(WCP20083D.serviceTextId != 0) {
               if(currentTable.previous != null) {
                    currentTable = scoreTables[currentTableIndex].previous;
                  buildTableMenu();
               } else if(currentTable.next != null) {
                  return 16;
               }
            } else if(currentTableIndex > 0 && currentTableIndex < 8) {
               return 12;
            } else {
               return 25;
            }
            break;

           case Canvas.UP:
           case Canvas.KEY_NUM2:
                // cursor is clamped between visibleLineCount and maxCursor, while TextPager moves
                // its own highlight.
                --cursor;
                if(cursor < TextPager.visibleLineCount) {
                    cursor = TextPager.visibleLineCount;
               }

                TextPager.navigatePrevious();
               break;

           case Canvas.DOWN:
           case Canvas.KEY_NUM8:
                ++cursor;
                if(cursor > maxCursor)
                 cursor = maxCursor;
              TextPager.navigateNext();
      }
       break;

   case 38:
  case 41:
  case 42:
    // In the number field, digits are appended directly and any cycling character is finished, so
    // digit keys do not cycle letters there.
    if(cursor == 1) {
        switch(key) {
         case Canvas.KEY_NUM0:
              appendChar(numberBuffer, '0');
               lastKeyTime = -1L;
              lastKey = -1;
              return -1;

           case Canvas.KEY_NUM1:
                appendChar(numberBuffer, '1');
                lastKeyTime = -1L;
               lastKey = -1;
               return -1;

           case Canvas.KEY_NUM2:
                appendChar(numberBuffer, '2');
                lastKeyTime = -1L;
               lastKey = -1;
               return -1;

           case Canvas.KEY_NUM3:
              appendChar(numberBuffer, '3');
                lastKeyTime = -1L;
                lastKey = -1;
               return -1;

          case Canvas.KEY_NUM4:
              appendChar(numberBuffer, '4');
                lastKeyTime = -1L;
                lastKey = -1;
                return -1;

           case Canvas.KEY_NUM5:
              appendChar(numberBuffer, '5');
              lastKeyTime = -1L;
              lastKey = -1;
              return -1;

           case Canvas.KEY_NUM6:
                appendChar(numberBuffer, '6');
                lastKeyTime = -1L;
                 lastKey = -1;
                return -1;

             case Canvas.KEY_NUM7:
               appendChar(numberBuffer, '7');
                lastKeyTime = -1L;
                lastKey = -1;
               return -1;

           case Canvas.KEY_NUM8:
               appendChar(numberBuffer, '8');
              lastKeyTime = -1L;
               lastKey = -1;
                return -1;

            case Canvas.KEY_NUM9:
                appendChar(numberBuffer, '9');
                lastKeyTime = -1L;
                lastKey = -1;
                return -1;
         }
    }
   switch(key) {
      case -7:
         // Delete acts only while the right command is 10, which updateSoftKeys chooses only when
         // the focused buffer is non-empty.
         if(GameScreen2.rightCommand == 10) {
               if(cursor == 0) {
                  nameBuffer.setLength(nameBuffer.length() - 1);
            } else if(numberBuffer.length() > 0) {
                  numberBuffer.setLength(numberBuffer.length() - 1);
             }

              // update recomputes caretPos from the buffer length on the next frame.
              --caretPos;
                 lastKeyTime = -1L;
             lastKey = -1;
            return -1;
          }
      break;
        case -6:
           case Canvas.FIRE:
          if(GameScreen2.leftCommand != -1) {
                enteredName = nameBuffer.toString();
           if(currentIndex == 42) {
            // The number is published only when the number field is in use. The online request
            // follows in every case of state 42, and the key then returns -1.
            if(WCP20083D.serviceTextId != 354) {
                      WCP20083D.enteredNumber = numberBuffer.toString();
                 }

                 GameScreen.startOnlineRequest(4);
          }

              if(currentIndex == 41) {
                // Stores the name as both last and current player name before writing the record;
                // the next state depends on previousState.
                HighScores.restored = true;
                   HighScores.lastName = new String(enteredName);
                HighScores.playerName = new String(enteredName);
               SaveStore.saveToRecord();
             if(GameScreen2.previousState == 0) {
                  return 17;
              }

                 return 3;
          }

              if(currentIndex == 38) {
                      // Inserting the pending score returns the table it landed in. The tables are
                      // then rebuilt from HighScores, and that table becomes the one shown in
                      // state 36.
                      HighScores.playerName = nameBuffer.toString();
                   int table = HighScores.insertPendingScore();
                  HighScores.clearPendingScore();
            initTables();
             currentTable = scoreTables[table];
               currentTableIndex = table;
               return 36;
         }
       }

         return -1;

      case Canvas.UP:
       // Up returns from the number field to the name field and ends any cycling character.
       if(cursor == 1) {
              --cursor;
          lastKey = -1;
                caretPos = nameBuffer.length();
       }
       break;

      case Canvas.LEFT:
      case Canvas.RIGHT:
           return -1;

     case Canvas.DOWN:
      // Down reaches the number field only in state 42, and only when serviceTextId isn't 354.
      if(cursor == 0 && WCP20083D.serviceTextId != 354 && currentIndex == 42) {
              ++cursor;
              lastKey = -1;
            caretPos = numberBuffer.length();
        }
      break;

      // Star ends the current cycle without typing, so pressing the same key again starts a new
      // character.
      case Canvas.KEY_STAR:
            lastKey = -1;
             return -1;

         case Canvas.KEY_NUM0:
             appendChar(nameBuffer, '0');
            lastKeyTime = -1L;
           lastKey = -1;
          return -1;

      case Canvas.KEY_NUM1:
             appendChar(nameBuffer, '1');
               lastKeyTime = -1L;
                  lastKey = -1;
                 return -1;

           // 0, 1 and # type a fixed character at once, outside the multi-tap cycle.
           case Canvas.KEY_POUND:
                 appendChar(nameBuffer, '_');
                lastKeyTime = -1L;
                lastKey = -1;
                 return -1;
       }

       // multi-tap: repeated presses of the same key cycle through its letters, then the digit
       if(key == lastKey) {
            lastKeyTime = System.currentTimeMillis();
              ++cycleCount;
            // Trace for key 2 with cycleLength 4: presses give 'A', 'B', 'C', then '2' on press 4.
            // Press 5 wraps to cycleCount 1, flips case and shows 'a'.
            if(cycleCount == cycleLength) {
                   lastChar = (char)(cycleIndex + 48);
             nameBuffer.setCharAt(nameBuffer.length() - 1, lastChar);
           } else if(cycleCount > cycleLength) {
                   cycleCount = 1;
             upperCase = !upperCase;
               lastChar = keyChars[cycleIndex];
               if(upperCase) {
                  // shift to upper case
                  lastChar = (char)(lastChar + 65504);
             }

                 nameBuffer.setCharAt(nameBuffer.length() - 1, lastChar);
         } else {
                     // Letters on a key are consecutive, so incrementing lastChar gives the next
                     // one.
                     ++lastChar;
               nameBuffer.setCharAt(nameBuffer.length() - 1, lastChar);
          }
      } else {
        // A different key, or the first press after the cycle expired, starts a new character.
        // Keys without letters are swallowed with -1.
        switch(key) {
            case Canvas.KEY_NUM2:
               cycleIndex = 2;
                  break;

              case Canvas.KEY_NUM3:
                  cycleIndex = 3;
                   break;

               case Canvas.KEY_NUM4:
                cycleIndex = 4;
                  break;

             case Canvas.KEY_NUM5:
                 cycleIndex = 5;
                 break;

              case Canvas.KEY_NUM6:
                cycleIndex = 6;
                 break;

              case Canvas.KEY_NUM7:
                cycleIndex = 7;
                break;

             case Canvas.KEY_NUM8:
                 cycleIndex = 8;
                 break;

             case Canvas.KEY_NUM9:
                  cycleIndex = 9;
                break;

              default:
                  cycleIndex = -1;
               break;
            }

           if(cycleIndex == -1) {
            return -1;
       }

           lastKey = key;
         cycleCount = 1;
            lastKeyTime = System.currentTimeMillis();
            lastChar = keyChars[cycleIndex];
            // Adding 65504 wraps to a subtraction of 32 in char arithmetic, so each new character
            // starts as a capital, 'a' becoming 'A'.
            lastChar = (char)(lastChar + 65504);
             upperCase = true;
             // If the name is already maxLength long, the new letter replaces the last one.
             appendChar(nameBuffer, lastChar);
             cycleLength = keyCycleLengths[cycleIndex];
    }

      return -1;

      default:
         return 55;
   }
  return 55;
 }

 /**
  * Drives timing for the entry states. It expires multi-tap 1000 ms after the last press, toggles
  * the caret every 500 ms, refreshes the commands and moves caretPos to the end of the focused
  * buffer.
  */
 public final void update() {
     long elapsed;
    switch(currentIndex) {
       case 38:
      case 41:
       case 42:
        if(lastKeyTime != -1L) {
            elapsed = System.currentTimeMillis() - lastKeyTime;
          if(elapsed > 1000L) {
            lastKeyTime = -1L;
                 lastKey = -1;
             }
        }

        elapsed = System.currentTimeMillis() - blinkTime;
        if(elapsed >= 500L) {
            cursorBlink = !cursorBlink;
            blinkTime = System.currentTimeMillis();
       }
       GameScreen2.refreshCommands();
        if(cursor == 0) {
         caretPos = nameBuffer.length();
            return;
       }

         caretPos = numberBuffer.length();
   }

 }

 /**
  * Cases that do not return fall through to (-1, 9). These include state 41 with an empty name,
  * state 42 with an empty focused field in service mode, and state 36 outside service mode.
  */
 public final void updateSoftKeys() {
    switch(currentIndex) {
    case 42:
        if(cursor == 0) {
           if(nameBuffer.length() > 0) {
                GameScreen2.setCommands(11, 10);
                return;
          } else if(WCP20083D.serviceTextId == 0) {
               GameScreen2.setCommands(11, -1);
               return;
            }
        } else if(numberBuffer.length() > 0) {
            GameScreen2.setCommands(11, 10);
            return;
        } else if(WCP20083D.serviceTextId == 0) {
           GameScreen2.setCommands(11, -1);
           return;
        }
        break;
       case 38:
       case 41:
              if(nameBuffer.length() > 0) {
                GameScreen2.setCommands(11, 10);
                return;
            }

          if(currentIndex == 38) {
             GameScreen2.setCommands(-1, -1);
            return;
            }
            break;
            case 36:
                if(WCP20083D.serviceTextId != 0) {
              if(currentTable.next != null) {
                   GameScreen2.setCommands(13, 9);
              } else if(currentTable.previous != null) {
                   GameScreen2.setCommands(380, 9);
               } else {
                 GameScreen2.setCommands(-1, 9);
               }
              return;

          } else if(!WCP20083D.demo && GameScreen2.previousState == 38) {
                   // A non-demo run that arrived from state 38 gets left command 21 and no right
                   // command.
                   GameScreen2.setCommands(21, -1);
              return;
           }
           break;
       default:
           return;
    }

     GameScreen2.setCommands(-1, 9);
}

 /**
  * In state 36, with service mode and a next node, back returns to the base table and stays here
  * with 55. Otherwise it leaves to 35 for indices 1 to 7, else 34. Leaving state 38 discards the
  * pending score.
  */
 public final int getBackState() {
    int result = -1;
   switch(currentIndex) {
      case 36:
         if(WCP20083D.serviceTextId == 0 || currentTable.next == null) {
          if(currentTableIndex > 0 && currentTableIndex < 8) {
                  result = 35;
             return result;
           }

          result = 34;
          return result;
        }
        currentTable = scoreTables[currentTableIndex];
        buildTableMenu();
        return 55;

    case 38:
          HighScores.clearPendingScore();
            return -1;

      case 42:
        result = 39;
        return result;

   }
     return result;
  }

 public final void paint(Graphics g, int width, int height) {
    switch(currentIndex) {
    case 42:
     case 38 :
    case 41:
            int caretX;
            int caretY;
            int textX=10;
             int y=GameScreen2.menuTop;
            // Optional header, then the prompt, then a filled row for the name; y advances one
            // lineHeight per drawn line.
            if(TextPager.showHeader) {
               int headerLines = TextPager.drawStringAt(g, TextPager.getLocalizedString(ActionTable.getTextId(ActionTable.entries[currentIndex][2])), width >> 1, GameScreen2.menuTop, Graphics.HCENTER);
                y += TextPager.lineHeight * headerLines;
           }

            y += TextPager.lineHeight;
             int lines;
           if(WCP20083D.serviceTextId == 0) {
             lines = TextPager.drawString(g, 1, 0, y);
           y += lines * TextPager.lineHeight;
          } else {
            lines = TextPager.drawString(g, 360, 0, y);
              y += lines * TextPager.lineHeight;
          }

           y += TextPager.lineHeight;
          g.setColor(4210943);
            g.fillRect(0, y, width, TextPager.lineHeight);

            for(int i = 0; i < nameBuffer.length(); ++i) {
            char[] ch;
             // After update, caretPos equals the name length, so this highlights the last
             // character while it is still being cycled.
             if(i == caretPos - 1 && cursor == 0 && lastKeyTime != -1L) {
            TextPager.setHighlight(true);
             ch = new char[]{nameBuffer.charAt(i)};
            TextPager.drawChars(g, ch, 1, textX, y, 17);
               TextPager.setHighlight(false);
               textX += TextPager.charWidth(ch[0]);
         } else {
            ch = new char[]{nameBuffer.charAt(i)};
               TextPager.drawChars(g, ch, 1, textX, y, 17);
               textX += TextPager.charWidth(ch[0]);
          }
        }

         caretY = y;
          caretX = textX;
          // The number field is drawn only when serviceTextId is neither 354 nor 0.
          if(WCP20083D.serviceTextId != 354 && WCP20083D.serviceTextId != 0) {
          y += TextPager.lineHeight * 2;
         TextPager.drawString(g, 361, 0, y);
         y += TextPager.lineHeight;
            textX = 10;
           g.setColor(4210943);
            g.fillRect(0, y, width, TextPager.lineHeight);

            for(int i = 0; i < numberBuffer.length(); ++i) {
              char[] ch;
          if(i == caretPos && cursor == 1) {
              TextPager.setHighlight(true);
            ch = new char[]{numberBuffer.charAt(i)};
               TextPager.drawChars(g, ch, 1, textX, y, 17);
              TextPager.setHighlight(false);
             textX += TextPager.charWidth(ch[0]);
          } else {
             ch = new char[]{numberBuffer.charAt(i)};
               TextPager.drawChars(g, ch, 1, textX, y, 17);
             textX += TextPager.charWidth(ch[0]);
            }
          }

           if(cursor == 1) {
            caretY = y;
               caretX = textX;
          }
        }

        // The caret bar is hidden while a character is cycling, and otherwise blinks after the
        // focused field's text.
        if(lastKeyTime == -1L && cursorBlink) {
            g.setColor(16777215);
           g.fillRect(caretX, caretY, 2, TextPager.lineHeight);
        }
        break;
    case 36:
        // The player's row is selected, except on a node with a previous link and no next, where
        // playerRank is used.
        TextPager.selectedIndex = currentTable.playerRow;
       if(currentTable.next == null && currentTable.previous != null)
           TextPager.selectedIndex = currentTable.playerRank;


           if(WCP20083D.serviceTextId != 0) {
        // The footer sits one line below the last item and chooses among the same three texts
        // buildTableMenu measured.
        int itemsBottom = TextPager.paintItems(g);
           if(currentTable.playerRank > 0) {
             TextPager.drawStringAt(g, TextPager.formatString(387, new int[]{currentTable.playerRank, currentTable.totalEntries}), GameScreen2.centerX, itemsBottom + TextPager.lineHeight, Graphics.HCENTER);
          } else if(currentTable.count > 0) {
         TextPager.drawStringAt(g, TextPager.getString(377), GameScreen2.centerX, itemsBottom + TextPager.lineHeight, Graphics.HCENTER);
       } else {
              TextPager.drawStringAt(g, TextPager.getString(371), GameScreen2.centerX, itemsBottom + TextPager.lineHeight, Graphics.HCENTER);
         }
      } else {
            TextPager.paintItems(g);
       }

  }

 }

}
