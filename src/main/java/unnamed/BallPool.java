/*
 * Keeps a fixed log of up to 55 shot events (ball-ball contacts, cushion hits, real pots and
 * predicted pots) and reads shot rules out of it, alongside a chain of session, match, frame, lag
 * and turn nodes reached through current. Contacts arrive through addBallHit, addCushionHit and
 * addPotEvent; the first two refresh or drop pocket predictions through predictPocket, and
 * addPotEvent walks back through the log to tag the contacts that led to the pot. Rule code then
 * queries the log with the find and count helpers. init must run before any event is added, and
 * reset or init empties the log between shots.
 */
package unnamed;

import java.util.Random;

public final class BallPool {
   /**
    * Slots 0..count-1 are live entries; slots at and above count are spare objects that addEvent
    * reuses through setAll.
    */
   private static PoolEvent[] events;
   /**
    * Head of the session chain; the getters below walk its next links for the node carrying a
    * given flag bit.
    */
   private static PoolEvent current;
   private static int count = 0;
   /**
    * One row per pocket number, listing the cushion sides (param 1 of a cushion hit) whose hits
    * addPotEvent keeps for a ball potted in that pocket; -1 pads two-entry rows so containsValue
    * can scan a fixed three columns.
    */
   public static final int[][] pocketCushions = {
      {3, 2, 1},
      {2, 1, -1},
      {0, 2, 1},
      {3, 4, 5},
      {4, 5, -1},
      {0, 4, 5},
   };

   public static final void init() {
      // The array is built once; later calls only clear count, so the slot objects are reused.
      if(events == null) {
         events = new PoolEvent[55];

         for(int i = 0; i < 55; ++i) {
            events[i] = new PoolEvent(1);
         }
      }

      count = 0;
   }

   public static void reset() {
      count = 0;
   }

   public static PoolEvent getEvent(int i) {
      return events[i];
   }

   private static void addEvent(int flags, int p0, int p1, int p2, int group, Vec2 data) {
      // When the log is full, an entry with subKind no higher than group must be evicted first; if
      // none qualifies, the new event is dropped without notice.
      if(count >= 55 && !removeOldest(group)) {
         return;
      }

      // Overwrites the spare object in this slot instead of allocating.
      events[count].setAll(1, flags, p0, p1, p2, group, data);
      ++count;
   }

   private static void addEventObject(PoolEvent evt) {
      if(count >= 55 && !removeOldest(evt.subKind)) {
         return;
      }

      // Stores the object itself, replacing the spare that sat in this slot.
      events[count] = evt;
      ++count;
   }

   /**
    * Logs a real pot of ball into pocket at time (fixed point, 256 per unit), with bit 32 if
    * ball's bit is set in GameScreen.activeMask and 64 if not. subKind 2 lets it evict entries of
    * subKind 0 to 2 when the log is full. For any ball but 0 it first prunes and tags the contacts
    * that led to the pot.
    */
   public static void addPotEvent(int pocket, int ball, int time, Vec2 pocketPos) {
      PoolEvent pot = new PoolEvent(1);
      pot.addFlags(1024);
      if((GameScreen.activeMask & (1 << ball)) == 0) {
         pot.addFlags(64);
      } else {
         pot.addFlags(32);
      }

      pot.setSubKind(2);
      pot.addData(pocketPos);
      pot.setParam(0, ball);
      pot.setParam(1, pocket);
      pot.setParam(2, time);
      int nextTarget;
      int otherBall;
      int nextFrom;
      int ctr;
      int found;
      if(ball != 0) {
         // Removes cushion hits by this ball on sides not listed for this pocket; searching again
         // from nextTarget - 1 after a removal still works because removeEvent only shifts later
         // entries down.
         for(nextTarget = findLastEvent(count - 1, ball, 0x200); nextTarget != -1; nextTarget = findLastEvent(nextTarget - 1, ball, 0x200)) {
            if(!containsValue(pocket, getEventTargetAlt(nextTarget))) {
               removeEvent(nextTarget);
            }
         }

         // Walk back through at most five earlier collisions to classify the shot
         nextTarget = ball;
         // nextFrom drops below each found entry so every pass sees an older collision, and
         // nextTarget may switch to a contact's other ball, following the chain of hits backward.
         nextFrom = count - 1;

         for(ctr = 0; nextFrom >= 0 && ctr < 5; ++ctr) {
            found = findLastEvent(nextFrom, nextTarget, 0);
            nextFrom = found - 1;
            if(found == -1) {
               break;
            }

            PoolEvent prev = events[found];
            // Cushion hit by the tracked ball: bit 1 goes on both it and the pot, except when the
            // tracked ball is 0.
            if((prev.flags & 0x200) != 0) {
               if(nextTarget != 0) {
                  prev.addFlags(1);
                  pot.addFlags(1);
                  GameScreen.recordAction(prev);
               }

               // Ends the walk once the tracked ball has no earlier collision.
               if(findLastEvent(nextFrom, nextTarget, 0) == -1) {
                  break;
               }
            } else if((prev.flags & 0x100) != 0) {
               // The partner is taken relative to the potted ball, not nextTarget.
               otherBall = getOtherBall(found, ball);
               if(otherBall != 0 && ball != 0) {
                  // If the potted ball has no collision before this contact, both get bit 2,
                  // otherwise bit 16; a pot that already carries that bit from an earlier pass
                  // triggers achievement 1 or 2.
                  if(findLastEvent(nextFrom, ball, 0) == -1) {
                     prev.addFlags(2);
                     if((pot.flags & 2) != 0) {
                        GameScreen.awardAchievement(1);
                     }

                     pot.addFlags(2);
                     GameScreen.recordAction(prev);
                  } else {
                     prev.addFlags(16);
                     if((pot.flags & 16) != 0) {
                        GameScreen.awardAchievement(2);
                     }

                     pot.addFlags(16);
                     GameScreen.recordAction(prev);
                  }

                  // Follows the chain to the other ball only when nextTarget has no earlier
                  // collision left.
                  if(findLastEvent(nextFrom, nextTarget, 0) == -1) {
                     nextTarget = otherBall;
                  }
               } else {
                  // Contact with ball 0: ctr now holds the index of ball 0's latest earlier
                  // collision, tagged 4 if it is a cushion hit or 8 if a ball-ball contact; the
                  // walk ends here in every case.
                  ctr = findLastEvent(nextFrom, 0, 0);
                  if(ctr != -1) {
                     if((events[ctr].flags & 0x200) != 0) {
                        events[ctr].addFlags(4);
                        pot.addFlags(4);
                        GameScreen.recordAction(events[ctr]);
                        break;
                     }

                     if((events[ctr].flags & 0x100) != 0) {
                        events[ctr].addFlags(8);
                        pot.addFlags(8);
                        GameScreen.recordAction(events[ctr]);
                     }
                  }
                  break;
               }
            }
         }
      }

      // If the log is full with nothing evictable the pot is dropped here, yet recordAction below
      // still receives it.
      addEventObject(pot);
      GameScreen.recordAction(pot);
   }

   /**
    * 3072 sets bits 2048 and 1024; 3136 adds 64 when ball's bit is clear in activeMask. Group 0
    * means it can only evict other subKind 0 entries and is among the first evicted.
    */
   private static void addPredictedPot(int pocket, int ball, int time) {
      int flags = 3072;
      if((GameScreen.activeMask & (1 << ball)) == 0) {
         flags = 3136;
      }

      addEvent(flags, ball, pocket, time, 0, GameScreen.balls[ball].position);
   }

   public static void addCushionHit(int side, int ball, int time, Vec2 position) {
      int flags = 640;
      PoolEvent predictedPot = null;
      if(findPredictedPotOfBall(ball) != -1) {
         predictedPot = getEvent(findPredictedPotOfBall(ball));
      }

      // Upgrades the hit to 4736 (640 plus 4096, the bit findPlantEvent looks for) when the ball
      // has a predicted pot, has no such hit yet, and simBalls[ball].isNear(33.203125, ...) holds
      // for the predicted pocket's target.
      if(predictedPot != null && findPlantEvent(ball) == -1 && GameScreen.simBalls[ball].isNear(33.203125F, GameScreen.pocketTargets[predictedPot.getParam1()])) {
         flags = 4736;
      }

      addEvent(flags, ball, side, time, 1, position);
      // After an upgraded hit is logged findPlantEvent finds it, so the prediction is left alone;
      // otherwise predictPocket recomputes it from the ball's current velocity.
      if(findPlantEvent(ball) == -1) {
         predictPocket(ball);
      }

   }

   public static void addBallHit(int ballA, int ballB, int time, Vec2 position) {
      int idxA;
      // Predictions for both balls are removed before new ones are made below; idxB is searched
      // after the first removal, so it reflects the shifted log.
      if((idxA = findPredictedPotOfBall(ballA)) != -1) {
         removeEvent(idxA);
      }

      int idxB;
      if((idxB = findPredictedPotOfBall(ballB)) != -1) {
         removeEvent(idxB);
      }

      int flags = 0;
      int group = 2;
      // Only the first ball-ball contact of a shot gets group 2 and may carry bit 64 (its non-zero
      // ball outside activeMask); later contacts get group 0 and no extra bit. Example: a first
      // hit of balls 0 and 5 with bit 5 clear logs 448.
      if(countEventsFlagged(384, 0, 0) > 0) {
         group = 0;
      } else {
         int objectBall = ballA;
         if(ballA == 0) {
            objectBall = ballB;
         }

         if((GameScreen.activeMask & (1 << objectBall)) == 0) {
            flags = 64;
         }
      }

      addEvent(384 | flags, ballA, ballB, time, group, position);
      predictPocket(ballA);
      predictPocket(ballB);
   }

   /**
    * Counts entries from skip on whose flags equal flag exactly, so an entry with any extra bit is
    * not counted.
    */
   private static int countEvents(int flag, int skip) {
      int cnt = 0;

      for(int i = skip; i < count; ++i) {
         if(events[i].flagEquals(flag)) {
            ++cnt;
         }
      }

      return cnt;
   }

   /**
    * Counts entries from skip on that have every bit of flag and no bit of excl.
    */
   private static int countEventsFlagged(int flag, int excl, int skip) {
      int cnt = 0;

      for(int i = skip; i < count; ++i) {
         if(events[i].flagMatches(flag) && (events[i].flags & excl) == 0) {
            ++cnt;
         }
      }

      return cnt;
   }

   /**
    * Asks CueController for the pocket the ball is heading to; -1 leaves any existing prediction
    * untouched. A prediction for a different pocket is moved and restamped, one for the same
    * pocket is left as is, and a missing one is added. Times are fixed point: s_replayTime 1.5
    * stores 384.
    */
   public static void predictPocket(int ballIdx) {
      int pocket = CueController.findTargetPocket(GameScreen.simBalls[ballIdx].position, GameScreen.simBalls[ballIdx].contacts.velocity);
      int evtIdx = 0;
      if(pocket != -1) {
         if((evtIdx = findPredictedPotOfBall(ballIdx)) != -1) {
            if(events[evtIdx].getParam(1) != pocket) {
               events[evtIdx].setParam(1, pocket);
               events[evtIdx].setParam(2, (int)(CueController.s_replayTime * 256.0F));
               return;
            }
         } else {
            addPredictedPot(pocket, ballIdx, (int)(CueController.s_replayTime * 256.0F));
         }
      }

   }

   /**
    * Shifts later entries down one and puts a fresh kind 1 event in the freed top slot, so that
    * slot no longer shares an object with the live entry below it.
    */
   private static void removeEvent(int idx) {
      int i = idx;

      while(i < count - 1) {
         events[i] = events[i + 1];
         ++i;
      }

      events[count - 1] = new PoolEvent(1);
      --count;
   }

   /**
    * Removes the lowest-indexed parentless entry of the lowest subKind from 0 up to threshold; the
    * last live entry is never examined. Example: threshold 1 removes a subKind 0 entry if any,
    * else a subKind 1 entry.
    */
   private static boolean removeOldest(int threshold) {
      boolean done = false;

      for(int subKind = 0; !done && subKind <= threshold; ++subKind) {
         for(int j = 0; j < count - 1; ++j) {
            if(events[j].subKind == subKind && events[j].parent == null) {
               removeEvent(j);
               done = true;
               break;
            }
         }
      }

      return done;
   }

   private static int findEvent(int flag, int skip) {
      for(int i = skip; i < count; ++i) {
         if(events[i].flagEquals(flag)) {
            return i;
         }
      }

      return -1;
   }

   private static int findEventFlagged(int flag, int excl, int skip) {
      for(int i = skip; i < count; ++i) {
         if(events[i].flagMatches(flag) && (events[i].flags & excl) == 0) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Like findEventFlagged, but the entry's param paramIdx must also equal value.
    */
   private static int findEventMatching(int flag, int excl, int skip, int paramIdx, int value) {
      for(int i = skip; i < count; ++i) {
         if(events[i].flagMatches(flag) && (events[i].flags & excl) == 0 && events[i].getParam(paramIdx) == value) {
            return i;
         }
      }

      return -1;
   }

   /**
    * -5 or any index at or past count means start from the last live entry.
    */
   private static int findEventBackward(int from, int flag, int excl) {
      if(from >= count || from == -5) {
         from = count - 1;
      }

      for(int i = from; i >= 0; --i) {
         if(events[i].flagMatches(flag) && (events[i].flags & excl) == 0) {
            return i;
         }
      }

      return -1;
   }

   /**
    * 1088 is pot bit 1024 plus 64, and excluding 2048 leaves out predictions, so only real pots of
    * ball paramVal from skip on match.
    */
   public static int findIllegalPotOfBall(int skip, int paramVal) {
      return findEventMatching(1088, 2048, skip, 0, paramVal);
   }

   public static int findPotOfBall(int skip, int paramVal) {
      return findEventMatching(1024, 2048, skip, 0, paramVal);
   }

   public static int findPot(int skip) {
      return findEventFlagged(1024, 2048, skip);
   }

   /**
    * Whole-log search for a prediction (2048 and 1024 both set) whose param 0 is this ball.
    */
   public static int findPredictedPotOfBall(int ballIdx) {
      return findEventMatching(3072, 0, 0, 0, ballIdx);
   }

   public static int findPredictedPot(int skip) {
      return findEventFlagged(3072, 0, skip);
   }

   /**
    * Whole-log search for a cushion hit upgraded with bit 4096 by addCushionHit.
    */
   public static int findPlantEvent(int ballIdx) {
      return findEventMatching(4096, 0, 0, 0, ballIdx);
   }

   /**
    * True when a contact has all of 448 (128, 256 and 64), which addBallHit sets only on a first
    * contact with a ball outside activeMask.
    */
   public static boolean hasIllegalCollision() {
      if(findEventFlagged(448, 0, 0) != -1) {
         return true;
      }
      return false;
   }

   public static boolean hasNoCollision() {
      if(findEventFlagged(384, 0, 0) == -1) {
         return true;
      }
      return false;
   }

   /**
    * Scans backward from index from (-5 meaning the end) over entries with 128 and every bit of
    * filterFlags, returning the first ball-ball contact with targetBall on either side or cushion
    * hit by targetBall. Example: filterFlags 0x200 narrows it to cushion hits (640).
    */
   public static final int findLastEvent(int from, int targetBall, int filterFlags) {
      if(from == -5) {
         from = count;
      }

      int idx;
      while(from > -1) {
         idx = findEventBackward(from, 128 | filterFlags, 0);
         // Continues below each rejected entry; from reaching -1 ends the loop.
         from = idx - 1;
         if(idx == -1) {
            return -1;
         }

         if((events[idx].flags & 0x100) != 0) {
            if(targetBall == events[idx].getParam(0) || targetBall == events[idx].getParam(1)) {
               return idx;
            }
         } else if((events[idx].flags & 0x200) != 0 && targetBall == events[idx].getParam(0)) {
            return idx;
         }
      }

      return -1;
   }

   /**
    * Forward counterpart of findLastEvent starting at index from; -5 starts at count and so finds
    * nothing.
    */
   public static final int findNextEvent(int from, int targetBall, int filterFlags) {
      if(from == -5) {
         from = count;
      }

      int idx;
      while(from > -1) {
         idx = findEventFlagged(128 | filterFlags, 0, from);
         from = idx + 1;
         if(idx == -1) {
            return -1;
         }

         if((events[idx].flags & 0x100) != 0) {
            if(targetBall == events[idx].getParam(0) || targetBall == events[idx].getParam(1)) {
               return idx;
            }
         } else if((events[idx].flags & 0x200) != 0 && targetBall == events[idx].getParam(0)) {
            return idx;
         }
      }

      return -1;
   }

   /**
    * Returns param 1 when ballIdx is param 0, otherwise param 0; -1 for index -1.
    */
   public static final int getOtherBall(int eventIdx, int ballIdx) {
      if(eventIdx != -1) {
         int param = events[eventIdx].getParam(0);
         if(param == ballIdx) {
            return events[eventIdx].getParam(1);
         } else {
            return param;
         }
      } else {
         return -1;
      }
   }

   public static final int getEventTarget(int idx) {
      return events[idx].getParam(1);
   }

   public static final int getEventTargetAlt(int idx) {
      return events[idx].getParam(1);
   }

   /**
    * param 2 is fixed point with 256 per unit, so 384 reads as 1.5.
    */
   public static final float getEventTime(int idx) {
      return (float)events[idx].getParam(2) / 256.0F;
   }

   public static final Vec2 getEventData(int idx) {
      return events[idx].getData();
   }

   /**
    * 2112 excludes both predictions (2048) and entries carrying 64.
    */
   public static int countLegalPots() {
      return countEventsFlagged(1024, 2112, 0);
   }

   public static int countIllegalPots() {
      return countEventsFlagged(1088, 2048, 0);
   }

   public static int countPots() {
      return countEventsFlagged(1024, 2048, 0);
   }

   /**
    * Sets bit n for each ball n with a real pot; pots of balls 3 and 8 give 8 | 256 = 264.
    */
   public static final int collectBallMask() {
      int mask = 0;
      int idx = 0;

      while(idx > -1) {
         idx = findEventFlagged(1024, 2048, idx);
         if(idx == -1) {
            break;
         }

         mask |= 1 << events[idx].getParam(0);
         ++idx;
      }

      return mask;
   }

   /**
    * Starts at the first entry whose flags are exactly 384, so a contact carrying 64 or tags from
    * addPotEvent is passed over, and counts only entries exactly equal to 640 from there, leaving
    * out upgraded or tagged cushion hits.
    */
   public static int countCushionsAfterContact() {
      int idx;
      if((idx = findEvent(384, 0)) != -1) {
         return countEvents(640, idx);
      } else {
         return 0;
      }
   }

   /**
    * -1.0 when no ball-ball contact is logged.
    */
   public static final float getFirstContactTime() {
      int idx;
      if((idx = findEventFlagged(256, 0, 0)) != -1) {
         return (float)events[idx].getParam(2) / 256.0F;
      } else {
         return -1.0F;
      }
   }

   /**
    * Session node params, as the factories below set them: 0 play mode, 1 human players, 2 game
    * type, 3 round or stage; -1 before any session is set.
    */
   public static final int getPlayMode() {
      return current == null ? -1 : current.getParam(0);
   }

   public static final int getGameType() {
      return current == null ? -1 : current.getParam(2);
   }

   public static final PoolEvent getActiveEvent() {
      return current != null ? current.getOwner() : null;
   }

   public static final PoolEvent getCurrent() {
      return current;
   }

   /**
    * Unlike getTurnEvent, these lookups need current to be set.
    */
   public static final PoolEvent getMatchEvent() {
      return current.findWithFlag(1073741824);
   }

   public static final PoolEvent getFrameEvent() {
      return current.findWithFlag(536870912);
   }

   public static final PoolEvent getTurnEvent() {
      return current != null ? current.findWithFlag(268435456) : null;
   }

   public static final PoolEvent getLagEvent() {
      return current.findWithFlag(134217728);
   }

   /**
    * evt must be non-null; the human player count is read from its param 1 and the clock is
    * stopped.
    */
   public static final void setCurrent(PoolEvent evt) {
      current = evt;
      GameScreen.clockRunning = false;
      GameScreen.humanPlayers = current.getParam(1);
   }

   /**
    * Session factories mark the node with bit 31 and set GameScreen fields as a side effect; here
    * play mode 0, one human, player 0 id 31 and the round from TileGrid.
    */
   public static final PoolEvent newTournamentEvent(int gameType) {
      PoolEvent evt = new PoolEvent(2);
      evt.flags = Integer.MIN_VALUE;
      evt.setParam(0, 0);
      evt.setParam(1, 1);
      evt.setParam(2, gameType);
      evt.setParam(3, TileGrid.getCurrentRound());
      GameScreen.playMode = 0;
      GameScreen.humanPlayers = 1;
      GameScreen.playerIds[0] = 31;
      return evt;
   }

   public static final PoolEvent newQuickMatchEvent(int humanPlayers, int gameType) {
      PoolEvent evt = new PoolEvent(2);
      evt.flags = Integer.MIN_VALUE;
      evt.setParam(0, 1);
      evt.setParam(1, humanPlayers);
      evt.setParam(2, gameType);
      GameScreen.playMode = 1;
      GameScreen.matchFrames = 1;
      GameScreen.humanPlayers = humanPlayers;
      int r = (new Random()).nextInt();
      // r % 16 keeps the sign, giving -15..15; negative r picks ids 0 and 1, while r = 5 gives ids
      // 11 and 5.
      r = r % 16;
      if(r < 0) {
         GameScreen.playerIds[0] = 0;
         GameScreen.playerIds[1] = 1;
      } else {
         GameScreen.playerIds[0] = r * 2 + 1;
         GameScreen.playerIds[1] = r;
      }

      return evt;
   }

   public static final PoolEvent newStageEvent(int stage) {
      PoolEvent evt = new PoolEvent(2);
      evt.flags = Integer.MIN_VALUE;
      evt.setParam(0, 2);
      evt.setParam(1, 1);
      evt.setParam(2, FormationTable.stageGameTypes[stage]);
      evt.setParam(3, stage);
      GameScreen.playerIds[0] = 31;
      GameScreen.playerIds[1] = 0;
      return evt;
   }

   public static final PoolEvent newSurvivalEvent() {
      PoolEvent evt = new PoolEvent(2);
      evt.flags = Integer.MIN_VALUE;
      evt.setParam(0, 3);
      evt.setParam(1, 1);
      evt.setParam(2, 122);
      GameScreen.playerIds[0] = 31;
      GameScreen.playerIds[1] = 0;
      return evt;
   }

   /**
    * Match, frame, lag and turn nodes carry bits 30, 29, 27 and 28 so findWithFlag and
    * getParamFlagged can pick them out of the chain; param 0 starts at -1 while there is no
    * winner.
    */
   public static final PoolEvent newMatchEvent(int playerA, int playerB, int frameCount) {
      PoolEvent evt = new PoolEvent(2);
      evt.flags = 1073741824;
      evt.setParam(0, -1);
      evt.setParam(1, playerA);
      evt.setParam(2, playerB);
      evt.setParam(3, frameCount);
      return evt;
   }

   public static final PoolEvent newFrameEvent(int breaker) {
      PoolEvent evt = new PoolEvent(2);
      evt.flags = 536870912;
      evt.setParam(1, breaker);
      evt.setParam(0, -1);
      return evt;
   }

   public static final PoolEvent newLagEvent() {
      PoolEvent evt = new PoolEvent(2);
      evt.flags = 134217728;
      evt.setParam(0, -1);
      return evt;
   }

   public static final PoolEvent newTurnEvent(int player) {
      PoolEvent evt = new PoolEvent(2);
      // Turn bit 268435456 plus 1048576, the phase bit startPlayerTurn sets.
      evt.flags = 269484032;
      evt.setParam(0, player);
      return evt;
   }

   public static final int getCurrentStage() {
      return current.getParam(3);
   }

   public static final int getLagWinner() {
      return current.getParamFlagged(134217728, 0);
   }

   /**
    * Lag distances sit in params 1 and 2 for players 0 and 1; param 0 holds the winner.
    */
   public static final int getLagDistance(int player) {
      return current.getParamFlagged(134217728, 1 + player);
   }

   public static final int getFrameWinner() {
      return current.getParamFlagged(536870912, 0);
   }

   public static final int getMatchWinner() {
      return current.getParamFlagged(1073741824, 0);
   }

   public static final int getCurrentPlayer() {
      // Player 0 when no turn node exists.
      return getTurnEvent() != null ? getTurnEvent().getParam(0) : 0;
   }

   public static final int getFrameBreaker() {
      return current.getParamFlagged(536870912, 1);
   }

   public static final void setLagWinner(int winner) {
      PoolEvent evt;
      if((evt = getLagEvent()) != null) {
         evt.setParam(0, winner);
         // Any winner but -1 marks the node done, which also clears its pending bits.
         if(winner != -1) {
            evt.markDone();
         }
      }

   }

   public static final void setLagDistance(int player, int distance) {
      current.setParamFlagged(134217728, 1 + player, distance);
   }

   public static final void setFrameWinner(int winner) {
      PoolEvent evt;
      if((evt = getFrameEvent()) != null) {
         evt.setParam(0, winner);
         if(winner != -1) {
            evt.markDone();
         }

         // Achievement 10 goes to a frame won by player 0 in play mode 0 while player 1's score
         // target is 0.
         if(GameScreen.playerScores[1].targetValue == 0 && winner == 0 && getPlayMode() == 0) {
            GameScreen.awardAchievement(10);
         }
      }

   }

   public static final void setMatchWinner(int winner) {
      PoolEvent evt;
      if((evt = getMatchEvent()) != null) {
         evt.setParam(0, winner);
      }

   }

   public static boolean isFoul() {
      // These flag tests search current and every node after it through hasFlag.
      return current.hasFlag(64);
   }

   public static boolean noCueEvent() {
      return current.hasFlag(4096);
   }

   public static boolean isCueBallPotted() {
      return current.hasFlag(131072);
   }

   public static boolean isEightBallPotted() {
      return current.hasFlag(65536);
   }

   public static boolean isNineBallPotted() {
      return current.hasFlag(8192);
   }

   public static boolean hasTooFewCushions() {
      return current.hasFlag(16384);
   }

   public static boolean hasBadFirstContact() {
      return current.hasFlag(32768);
   }

   public static boolean isBreakShot() {
      return current.hasFlag(262144);
   }

   public static boolean isLag() {
      return current.hasFlag(134217728);
   }

   public static boolean isPlayerChange() {
      return current.hasFlag(524288);
   }

   public static boolean isBreakShotAlt() {
      return current.hasFlag(262144);
   }

   public static final void startPlayerTurn(int playerIndex) {
      PoolEvent evt;
      // Without a turn node, one is appended after the chain's last node (getRoot follows next to
      // the end) with bit 1048576 set; otherwise that bit replaces 2097152 and the done and seen
      // bits (12582912) are cleared.
      if((evt = getTurnEvent()) == null) {
         (evt = new PoolEvent(2)).setAll(2, 269484032, playerIndex, 0, 0, 0, null);
         current.getRoot().setNext(evt);
      } else {
         evt.addFlags(1048576);
         evt.clearFlags(2097152);
         evt.clearFlags(12582912);
         // A player change anywhere in the chain flips the player between 0 and 1 with XOR.
         if(isPlayerChange()) {
            int newPlayer = evt.getParam(0) ^ 1;
            new StringBuffer().append("Changing player: ").append(newPlayer).toString();
            evt.setParam(0, newPlayer);
         }

      }
   }

   public static final void startShotPhase() {
      PoolEvent evt;
      // Mirror of startPlayerTurn for phase bit 2097152; a new node starts with player 0.
      if((evt = getTurnEvent()) == null) {
         (evt = new PoolEvent(2)).setAll(2, 270532608, 0, 0, 0, 0, null);
         current.getRoot().setNext(evt);
      } else {
         evt.addFlags(2097152);
         evt.clearFlags(1048576);
         evt.clearFlags(12582912);
      }

   }

   /**
    * True when value appears in the pocketCushions row; all three columns are scanned, padding
    * included.
    */
   private static boolean containsValue(int row, int value) {
      for(int i = 0; i < 3; ++i) {
         if(pocketCushions[row][i] == value) {
            return true;
         }
      }

      return false;
   }
}
