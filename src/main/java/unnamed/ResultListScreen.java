package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResultListScreen extends SceneLayer {

 private static int currentIndex2;
 private static int targetIndex;
 private static int dragStart;
 private static int scrollPos;
 private static int rowHeight;
 private static int rowsVisible;
 private static int subScreenBottom;
 private static int listTop;
 private static int animDuration;
 private static boolean moving;
 private static boolean dragging;

 static {
     rowHeight = 0;
     rowsVisible = 0;
     subScreenBottom = 0;
     listTop = 0;
     animDuration = 0;

     dragging = false;
 moving = false;
  }

 public ResultListScreen(int state) {
     currentIndex = state;
     currentIndex2 = 0;
     targetIndex = 0;
    dragStart = 0;
     scrollPos = 0;
    dragging = false;
    moving = false;
    GameScreen.resetTimer(7);
    rowHeight = GameScreen2.screenWidth * 6 / 7;
    rowsVisible = ((GameScreen2.screenHeight - GameScreen2.menuTop) / TextPager.lineHeight - TextPager.computeHeaderHeight(rowHeight) - 1) / 3;
     if(rowsVisible < 1) {
        rowsVisible = 1;
   }

 listTop = GameScreen2.menuTop + TextPager.computeHeaderHeight(rowHeight) * TextPager.lineHeight + GameScreen.getArrowHeight();
    subScreenBottom = GameScreen2.menuTop + (TextPager.computeHeaderHeight(rowHeight) + rowsVisible * 3) * TextPager.lineHeight;
       new StringBuffer().append("numResultsToShow: ").append(rowsVisible).toString();
       new StringBuffer().append("subScreenBottom: ").append(subScreenBottom).toString();

      currentIndex2 = targetIndex = TileGrid.getCurrentLevel();
      GameScreen2.setCommands(21, 9);
 }

 public final int getSlot(int key) {
     int result = 55;
    switch(key) {
       case -6:
      case 8:
          case 53:
             BallPool.setCurrent(BallPool.newTournamentEvent(GameScreen.gameType));
           return 5;

       case 1:
         case 50:
          if(moving) {
            return result;
           }

             if(scrollPos < 0) {
               scrollPos += 3 * TextPager.lineHeight;
               dragging = true;
               if(scrollPos > dragStart) {
                animDuration += 500;
             } else {
                 animDuration -= 500;
               }
        }
            break;

        case 2:
        case 52:
             if(currentIndex2 > 0 && !dragging && !moving) {
                  targetIndex = currentIndex2 - 1;
                  moving = true;
        }
            break;

        case 5:
         case 54:
           if(currentIndex2 < TileGrid.getCurrentLevel() && !dragging && !moving) {
                targetIndex = currentIndex2 + 1;
              moving = true;
             }
            break;

         case 6:
       case 56:
               if(moving) {
                 return result;
          }

             if(scrollPos > -(TileGrid.levelSizes[currentIndex2] - rowsVisible) * 3 * TextPager.lineHeight) {
              scrollPos -= 3 * TextPager.lineHeight;
                if(scrollPos < dragStart) {
                  animDuration += 500;
              } else {
                   animDuration -= 500;
             }

                dragging = true;
          }
         }

      return result;
 }

 public final void update() {
   if(dragging || moving) {
         GameScreen.timers[7] += GameScreen.elapsedMs;
         if(dragging && GameScreen.timers[7] >= animDuration) {
          GameScreen.resetTimer(7);
          dragStart = scrollPos;
              dragging = false;
              animDuration = 0;
      }

        if(moving && GameScreen.timers[7] >= 750) {
         GameScreen.resetTimer(7);
              currentIndex2 = targetIndex;
             scrollPos = 0;
             dragStart = 0;
             moving = false;
        }
    }

  }

 public final void onEnter() {
     GameScreen2.setCommands(21, 9);
 }

 public final int getCount() {
     return -1;
 }

 public final void paint(Graphics g, int width, int height) {
        int step = currentIndex2 - targetIndex;
    int x = width >> 1;
     int y = GameScreen2.menuTop;
        if(moving) {
           x += step * width * GameScreen.timers[7] / 750;
        }

     y += dragStart;
       if(dragging) {
            y += (scrollPos - dragStart) * GameScreen.timers[7] / animDuration;
       }

     TextPager.paintTable(g, currentIndex2, x, y, GameScreen2.menuTop, width, rowHeight, subScreenBottom);
     if(moving) {
            y = GameScreen2.menuTop;
        if(step < 0) {
          x += width;
          } else {
          x -= width;
         }

        TextPager.paintTable(g, targetIndex, x, y, GameScreen2.menuTop, width, rowHeight, subScreenBottom);
     }

      TextPager.paintScrollBars(g, listTop, subScreenBottom, dragStart, rowsVisible, currentIndex2, TileGrid.getCurrentLevel(), 3);
  }

}
