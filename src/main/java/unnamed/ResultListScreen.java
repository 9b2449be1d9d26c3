/*
 * Per-round results pager. Left and right slide to the neighbouring round over 750 ms, up and down
 * scroll the round's list by three text lines per step, and confirm keys set a new BallPool
 * current event and return 5. All state is static: the constructor resets it, onKey sets targets
 * and flags, update advances GameScreen.timers[7] by elapsedMs and commits a target once its time
 * is up, and paint interpolates positions from that same timer. A slide cannot start during a
 * scroll, and up and down are ignored while sliding.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ResultListScreen extends SceneLayer {

 private static int shownRound;
 private static int targetRound;
 /**
  * Committed vertical offset: 0 at the top and negative further down. paint starts from it.
  */
 private static int scrollFrom;
 /**
  * Target offset of the current scroll, moved by 3*lineHeight per key.
  */
 private static int scrollPos;
 private static int tableWidth;
 private static int rowsVisible;
 private static int subScreenBottom;
 private static int listTop;
 /**
  * Length of the scroll animation in ms, 500 per outstanding step.
  */
 private static int scrollDuration;
 private static boolean sliding;
 private static boolean scrolling;

 static {
     tableWidth = 0;
     rowsVisible = 0;
     subScreenBottom = 0;
     listTop = 0;
     scrollDuration = 0;

     scrolling = false;
 sliding = false;
  }

 public ResultListScreen(int state) {
     currentIndex = state;
     shownRound = 0;
     targetRound = 0;
    scrollFrom = 0;
     scrollPos = 0;
    scrolling = false;
    sliding = false;
    GameScreen.resetTimer(7);
    tableWidth = GameScreen2.screenWidth * 6 / 7;
    // Example: screenHeight 320, menuTop 40, lineHeight 16 and two header lines give (17-2-1)/3 =
    // 4 rows.
    rowsVisible = ((GameScreen2.screenHeight - GameScreen2.menuTop) / TextPager.lineHeight - TextPager.countHeaderLines(tableWidth) - 1) / 3;
     if(rowsVisible < 1) {
        rowsVisible = 1;
   }

 listTop = GameScreen2.menuTop + TextPager.countHeaderLines(tableWidth) * TextPager.lineHeight + GameScreen.getArrowHeight();
    subScreenBottom = GameScreen2.menuTop + (TextPager.countHeaderLines(tableWidth) + rowsVisible * 3) * TextPager.lineHeight;
       new StringBuffer().append("numResultsToShow: ").append(rowsVisible).toString();
       new StringBuffer().append("subScreenBottom: ").append(subScreenBottom).toString();

      shownRound = targetRound = TileGrid.getCurrentRound();
      GameScreen2.setCommands(21, 9);
 }

 public final int onKey(int key) {
     int result = 55;
    switch(key) {
       case -6:
      case Canvas.FIRE:
          case Canvas.KEY_NUM5:
             BallPool.setCurrent(BallPool.newTournamentEvent(GameScreen.gameType));
           return 5;

       case Canvas.UP:
         case Canvas.KEY_NUM2:
          if(sliding) {
            return result;
           }

             if(scrollPos < 0) {
               scrollPos += 3 * TextPager.lineHeight;
               scrolling = true;
               // A further step in the same direction lengthens the animation, and a step back
               // shortens it. From scrollFrom 0, two down presses with lineHeight 16 make
               // scrollPos -96 and scrollDuration 1000.
               if(scrollPos > scrollFrom) {
                scrollDuration += 500;
             } else {
                 scrollDuration -= 500;
               }
        }
            break;

        case Canvas.LEFT:
        case Canvas.KEY_NUM4:
             if(shownRound > 0 && !scrolling && !sliding) {
                  targetRound = shownRound - 1;
                  sliding = true;
        }
            break;

        case Canvas.RIGHT:
         case Canvas.KEY_NUM6:
           if(shownRound < TileGrid.getCurrentRound() && !scrolling && !sliding) {
                targetRound = shownRound + 1;
              sliding = true;
             }
            break;

         case Canvas.DOWN:
       case Canvas.KEY_NUM8:
               if(sliding) {
                 return result;
          }

             // Stops once the last row is visible: 6 matches, 4 visible rows and lineHeight 16
             // give a floor of -96, which is two steps.
             if(scrollPos > -(TileGrid.matchesPerRound[shownRound] - rowsVisible) * 3 * TextPager.lineHeight) {
              scrollPos -= 3 * TextPager.lineHeight;
                if(scrollPos < scrollFrom) {
                  scrollDuration += 500;
              } else {
                   scrollDuration -= 500;
             }

                scrolling = true;
          }
         }

      return result;
 }

 public final void update() {
   if(scrolling || sliding) {
         GameScreen.timers[7] += GameScreen.elapsedMs;
         if(scrolling && GameScreen.timers[7] >= scrollDuration) {
          GameScreen.resetTimer(7);
          // The finished scroll becomes the new base offset.
          scrollFrom = scrollPos;
              scrolling = false;
              scrollDuration = 0;
      }

        if(sliding && GameScreen.timers[7] >= 750) {
         GameScreen.resetTimer(7);
              shownRound = targetRound;
             // A completed slide shows the new round from its top.
             scrollPos = 0;
             scrollFrom = 0;
             sliding = false;
        }
    }

  }

 public final void updateSoftKeys() {
     GameScreen2.setCommands(21, 9);
 }

 public final int getBackState() {
     return -1;
 }

 public final void paint(Graphics g, int width, int height) {
        // step is -1 when moving to the next round and 1 when moving back. The current table
        // shifts by step*width*t/750, so moving forward with width 240 at t 375 it sits 120 px
        // left.
        int step = shownRound - targetRound;
    int x = width >> 1;
     int y = GameScreen2.menuTop;
        if(sliding) {
           x += step * width * GameScreen.timers[7] / 750;
        }

     y += scrollFrom;
       if(scrolling) {
            y += (scrollPos - scrollFrom) * GameScreen.timers[7] / scrollDuration;
       }

     TextPager.paintTable(g, shownRound, x, y, GameScreen2.menuTop, width, tableWidth, subScreenBottom);
     if(sliding) {
            y = GameScreen2.menuTop;
        if(step < 0) {
          // The incoming table is drawn one screen width away on the side it comes from,
          // unscrolled, because a finished slide resets scrolling.
          x += width;
          } else {
          x -= width;
         }

        TextPager.paintTable(g, targetRound, x, y, GameScreen2.menuTop, width, tableWidth, subScreenBottom);
     }

      TextPager.paintScrollBars(g, listTop, subScreenBottom, scrollFrom, rowsVisible, shownRound, TileGrid.getCurrentRound(), 3);
  }

}
