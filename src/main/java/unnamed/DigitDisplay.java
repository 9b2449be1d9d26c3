/*
 * Animated numeric counter that keeps a shown value and a target value as characters, least
 * significant first. When adjusted, it rolls the differing digits vertically for 500 ms before
 * snapping shown to target. paint sizes its clip and columns from the static digit size, which
 * stays 0 until initMetrics runs. adjust starts a roll, tick advances it and re-evaluates
 * flashing, and paint draws outgoing and incoming digits together. direction, the digit size and
 * adjustEnabled are static, so each constructor overwrites adjustEnabled for every instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DigitDisplay {

 /**
  * Sign applied to the roll offset: -1 after an increase, so outgoing digits move up and incoming
  * ones rise from below, and 1 after a decrease.
  */
 private static int direction;
 private static int digitWidth;
 private static int digitHeight;
 private static boolean adjustEnabled;
 private boolean rolling;
 private boolean flashing;
 /**
  * 1 flashes for flashLimit ms after setFlashMode. 2 flashes while shownValue is at or below
  * flashLimit, and 3 while it is at or above. Any other value leaves flashing off.
  */
 private int flashMode;
 private int flashLimit;
 /**
  * Milliseconds accumulated while flashing. paint tests its 256 bit, so the highlight alternates
  * in 256 ms halves.
  */
 private int flashTime;
 private int animTimer;
 /**
  * Index 0 is the units position; '#' (35) marks a position with nothing to draw.
  */
 private char[] shownDigits;
 private char[] targetDigits;
 private int shownValue;
 public int targetValue;
 public int digitCount;
 private int shownLength;
 private int targetLength;

 static {
     direction = -1;
     digitWidth = 0;
     digitHeight = 0;
     adjustEnabled = true;
    }

 public static final int getDigitWidth() {
      return digitWidth;
   }

 public DigitDisplay(int digits, boolean enabled) {
     rolling = false;
     flashing = false;
     flashMode = 0;
     flashLimit = 0;
    flashTime = 0;
     animTimer = 0;

     shownValue = 0;
     targetValue = 0;
     digitCount = 0;
     shownLength = 0;
    targetLength = 0;
     adjustEnabled = enabled;
    digitCount = digits;
    shownDigits = new char[digitCount];
     targetDigits = new char[digitCount];

      for(int i = 0; i < digitCount; ++i) {
         shownDigits[i] = 48;
      targetDigits[i] = 48;
      }

      shownLength = 1;
       targetLength = 1;
     shownValue = 0;
      targetValue = 0;
        rolling = false;
  }

 public static final void initMetrics() {
     digitWidth = TextPager.glyphWidth('0');
   digitHeight = TextPager.lineHeight;
 }

 public final void reset() {
     for(int i = 0; i < digitCount; ++i) {
        shownDigits[i] = 35;
      targetDigits[i] = 35;
     }

    shownDigits[0] = 48;
      targetDigits[0] = 48;
      shownLength = 1;
       targetLength = 1;
     shownValue = 0;
      targetValue = 0;
        rolling = false;
  }

 /**
  * Snaps both arrays to newValue and cancels any roll. For 42 with four positions, both become
  * '2','4','#','#' with lengths 2.
  */
 public final void setValue(int newValue) {
      shownValue = newValue;
   String text = Integer.toString(shownValue);
    shownLength = targetLength = text.length();

     // digits are stored least significant first, '#' marks an empty position
     for(int i = 0; i < digitCount; ++i) {
         if(i < shownLength) {
          shownDigits[i] = text.charAt(shownLength - 1 - i);
          targetDigits[i] = text.charAt(shownLength - 1 - i);
       } else {
           shownDigits[i] = 35;
         targetDigits[i] = 35;
      }
  }

    targetValue = shownValue;
      rolling = false;
 }

 public final void adjust(int delta) {
    if(adjustEnabled) {
         // Finishes an unfinished roll at once, so the new delta is added to the previous target.
         if(rolling) {
            setValue(targetValue);
       }

       direction = -1;
          if(delta < 0) {
          direction = 1;
        }

       targetValue += delta;
         String text = Integer.toString(targetValue);

       // Only the target side changes, and shownDigits keep the old value so paint can tell which
       // columns differ. Shown 19 with delta 3 gives target "22", so both columns roll.
       targetLength = text.length();
       for(int i = 0; i < digitCount; ++i) {
          if(i < targetLength) {
              targetDigits[i] = text.charAt(targetLength - 1 - i);
         } else {
             targetDigits[i] = 35;
         }
        }

          animTimer = 0;
          rolling = true;
   }
 }

 public final void tick(int elapsed) {
    if(rolling) {
        animTimer += elapsed;
 }

   if(animTimer >= 500) {
        animTimer = 0;
     setValue(targetValue);
    }

    // Threshold modes compare shownValue, which changes only when a roll completes, so flashing
    // reacts once the digits have settled.
    if(flashMode == 3) {
      if(shownValue >= flashLimit) {
          flashing = true;
         } else {
           flashing = false;
         }
      } else if(flashMode == 2) {
      if(shownValue <= flashLimit) {
          flashing = true;
      } else {
          flashing = false;
      }
  }

    if(flashing) {
        flashTime += elapsed;
       if(flashMode == 1 && flashTime > flashLimit) {
           flashing = false;
      }
   }

 }

 /**
  * For mode 1, limit is a duration in ms and flashing starts now. For modes 2 and 3 it is a value
  * threshold and tick decides.
  */
 public final void setFlashMode(int newMode, int limit) {
     flashing = false;
     if(newMode == 1) {
       flashing = true;
     }

      flashMode = newMode;
    flashTime = 0;
     flashLimit = limit;
 }

 public final void paint(Graphics g, int x, int y, int anchor) {
      char[] glyph = new char[]{0};
     int rightAligned = 0;
     int lastIndex = shownLength - 1;
      if(targetLength > shownLength) {
         lastIndex = targetLength - 1;
      }

    int clipX = x - 0;
      int clipWidth = digitWidth * digitCount + 0;
        int clipHeight = digitHeight;
     if((anchor & Graphics.RIGHT) != 0) {
            clipX = x - digitWidth * digitCount;
          rightAligned = 1;
         } else if((anchor & Graphics.HCENTER) != 0) {
            clipX = x - (digitWidth * digitCount >> 1);
          }

      TextPager.pushClip(g, clipX, y, clipWidth, clipHeight);
     // Roll offset in pixels, linear in time: with digitHeight 12 and animTimer 250 it is 6.
     int slide = digitHeight * animTimer / 500;
     if(flashing && (flashTime & 256) != 0) {
          TextPager.setHighlight(true);
           }

        int charX;
    int charY;
    if(rightAligned == 0) {
         // Left-aligned layout: pos runs from the most significant column at x rightwards, and
         // both indices count down from each number's own top digit. Rolling 9 to 10, column x
         // pairs shown '9' with target '1', and the next column has no shown digit and target '0'.
         for(int pos = lastIndex; pos >= 0; --pos) {
          int shownIndex = shownLength - 1 + (pos - lastIndex);
           int targetIndex = targetLength - 1 + (pos - lastIndex);
          int changed = 0;
           boolean hasShown = true;
         boolean hasTarget = true;
          if(shownIndex < 0) {
           hasShown = false;
              changed = 1;
         } else if(targetIndex < 0) {
            hasTarget = false;
             changed = 1;
          } else if(shownDigits[shownIndex] != targetDigits[targetIndex]) {
           changed = 1;
        }

          charX = x + digitWidth * (lastIndex - pos);
            if(changed != 0) {
               charY = y + (digitHeight >> 1) + slide * direction;
         } else {
              charY = y + (digitHeight >> 1);
            }

           if(hasShown && shownDigits[shownIndex] != 35) {
              glyph[0] = shownDigits[shownIndex];
              TextPager.drawChars(g, glyph, digitWidth, charX, charY, Graphics.VCENTER | anchor);
        }

            if(hasTarget && targetDigits[targetIndex] != 35 && changed != 0) {
              glyph[0] = targetDigits[targetIndex];
                  // The incoming digit sits one digitHeight on the opposite side, so it reaches
                  // the centre when slide equals digitHeight at 500 ms.
                  TextPager.drawChars(g, glyph, digitWidth, charX, charY + digitHeight * -direction, Graphics.VCENTER | anchor);
          }
        }
     } else {
        // Right-aligned layout: pos 0 is the units column at x, and each higher position steps
        // left. Positions pair up by index, and '#' entries leave a shorter number blank on the
        // left.
        for(int pos = 0; pos <= lastIndex; ++pos) {
           int shownIndex = pos;
            int targetIndex = pos;
           int changed = 0;
             boolean hasShown = true;
          boolean hasTarget = true;
         if(shownIndex < 0) {
           hasShown = false;
                  changed = 1;
          } else if(targetIndex < 0) {
            hasTarget = false;
                  changed = 1;
          } else if(shownDigits[shownIndex] != targetDigits[targetIndex]) {
                  changed = 1;
        }

            charX = x - digitWidth * pos;
              if(changed != 0) {
                charY = y + (digitHeight >> 1) + slide * direction;
          } else {
              charY = y + (digitHeight >> 1);
           }

           if(hasShown && shownDigits[shownIndex] != 35) {
              glyph[0] = shownDigits[shownIndex];
                  TextPager.drawChars(g, glyph, digitWidth, charX, charY, Graphics.VCENTER | anchor);
          }

            if(hasTarget && targetDigits[targetIndex] != 35 && changed != 0) {
               glyph[0] = targetDigits[targetIndex];
            TextPager.drawChars(g, glyph, digitWidth, charX, charY + digitHeight * -direction, Graphics.VCENTER | anchor);
          }
        }
  }

      TextPager.popClip(g);
       TextPager.setHighlight(false);
}

}
