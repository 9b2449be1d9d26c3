/*
 * Controls playback on top of SoundPlayer: a name and priority group per sound index, a load mode
 * in index (0 none, 1 after loading sound 0, 2), and current, which stopCurrent and resumeMusic
 * act on, with 0 meaning music and -1 nothing.
 */
package unnamed;

public final class SoundBank extends SoundPlayer {
   public static int index = 0;
   public static final String[] soundNames = {"music", "ballsoft", "ballmedium", "ballhard", "ballslow", "potsoft", "potmedium", "pothard", "potslow", "cuesoft", "cuemedium", "cuehard", "cueslow", "cushsoft", "cushmedium", "cushhard", "cushslow", "crowdgoodshot", "crowdframewon", "crowdmatchwon", "crowdoops", "crowdoops2", "crowdooh", "standingovation"};
   /**
    * One group per entry of soundNames, compared by canOverride.
    */
   public static final int[] soundGroups = {0, 2, 2, 2, 2, 3, 3, 3, 3, 1, 1, 1, 1, 0, 0, 0, 0, 4, 4, 4, 4, 4, 4, 4};
   private static int current = -1;

   public static final void allocatePlayers() {
      allocate(soundNames.length);
   }

   public static final void setModeTwo() {
      index = 2;
   }

   public static final void setModeOne() {
      load(0);
      index = 1;
   }

   public static final boolean isPlaying() {
      // Mode 1 waits until sound 0 is loaded; modes 0 and 2 report true.
      if(index == 2) {
         return isModeTwo();
      } else {
         return index == 1 ? isModeOne() : true;
      }
   }

   public static final boolean canOverride(int currentSound, int newSound) {
      // Sounds at index 17 or above are never overridden; otherwise the new sound wins only with a
      // lower group, so a pot sound (5, group 3) yields to a ball sound (1, group 2) but not the
      // reverse.
      return currentSound >= 17?false: soundGroups[currentSound] > soundGroups[newSound];
   }

   public static final void playCurrent() {
      int mode = index;
      // releaseAll resets index to 0, so the mode is saved first and reapplied after.
      releaseAll();
      if(mode == 2) {
         setModeTwo();
      } else if(mode == 1) {
         setModeOne();
      }

   }

   private static boolean isModeTwo() {
      return true;
   }

   private static boolean isModeOne() {
      return !isLoaded(0) ? false : true;
   }

   public static final void releaseAll() {
      // Releases slots 16 down to 0 and forgets both current and the mode.
      for(int i = 16; i >= 0; --i) {
         release(i);
      }

      current = -1;
      index = 0;
   }

   public static final void startMusic() {
      if(!isPlaying(0)) {
         current = play(0);
      }

   }

   public static final void stopAllSounds() {
      for(int i = 16; i >= 0; --i) {
         stopSound(i);
      }

      current = -1;
   }

   public static final void resumeMusic() {
      if(current == 0) {
         startMusic();
      }

   }

   public static final void stopCurrent() {
      // Playing music is stopped but current stays 0 so resumeMusic can restart it; any other
      // sound is stopped and forgotten.
      if(current == 0) {
         if(!isPlaying(0)) {
            current = -1;
         } else {
            stopSound(0);
         }
      } else if(current != -1) {
         stopSound(current);
         current = -1;
      }

   }
}
