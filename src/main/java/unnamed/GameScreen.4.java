package unnamed;

import com.iplay.wcp20083d.WCP20083D;
import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameView implements CommandListener {

   public static WCP20083D midlet;

   public static long frameTime;

   public static int elapsedMs;

   public static int ballCount;

   public static Ball[] balls;

   public static Ball[] ghostShips;

   public static Ball ball;

   public static Ball[] balls2;

   public static int[] eventKeys = new int[20];

   public static float[] eventTimes = new float[20];

   public static int eventCount = 0;

   private static int tickCounter = 0;

   public static boolean paused = false;

   public static Vec2 cueBall = new Vec2();

   public static Vec2 reusableVectorB = new Vec2();

   public static float cueAngle = 0.0F;

   public static int clipRight;

   public static int screenHeight;

   public static int centerX;

   public static int centerY;

   public static int aimAngle;

   private static boolean validPlacement;

   public static int keysPressed = 0;

   public static int activeKey = -1;

   public static int gameMode;

   public static int currentLevel;

   private static int comboCount;

   public static int activeMask;

   private static boolean locked = false;

   public static DigitDisplay[] cushions;

   private static DigitDisplay cannon;

   public static int cueMode = 0;

   public static int dialogState = 0;

   public static int[] bonusCounts = new int[5];

   public static int[][] pendingScores = new int[10][3];

   public static int[][] floatingTexts = new int[10][3];

   public static PoolEvent[] pendingActions;

   public static Vec2[] floatingPositions;

   public static int[] floatingWidths = new int[10];

   public static int pendingCount = 0;

   public static int floatingCount = 0;

   public static int currentBall = 1;

   private static DigitDisplay bonusBall;

   public static boolean fullRedraw;

   public static float[] shakeOffsets;

   public static float cameraX;

   private static final int[] costTable;

   private static int actionCounter;

   public static float[] angles;

   private static final int settleUnits(Ball[] balls, int count) {
      balls[0].applySpinDecay();
      int movingCount = 0;
      int i = 0;
      simulate(balls);
      for (i = count - 1; i >= 0; i--) {
         Ball body;
         if ((body = balls[i]).isMoving()) {
            movingCount++;
            if ((body.flags & 4) == 0) {
               body.clampVelocity();
            }
         }
      }
      tickCounter++;
      for (i = count - 1; i >= 0; i--) {
         if (balls[i].isMoving() && !balls[i].isInPocket() && BallPool.findBallEventByBall(i) == -1) {
            BallPool.updateBall(i);
         }
      }
      return movingCount;
   }

   private static void clearEvents() {
      eventCount = 0;
   }

   // Inserts an event into the time-sorted list; the type is kept in the low byte, the data above it
   public static final void addEvent(int type, int data, float time) {
      if (eventCount >= eventKeys.length) {
         int[] newKeys = new int[eventKeys.length + 1];
         System.arraycopy(eventKeys, 0, newKeys, 0, eventKeys.length);
         eventKeys = newKeys;
         float[] newTimes = new float[eventTimes.length + 1];
         System.arraycopy(eventTimes, 0, newTimes, 0, eventTimes.length);
         eventTimes = newTimes;
      }
      int tmp = 0;
      int pos;
      for (pos = 0; pos < eventCount && !(time < eventTimes[pos]); pos++) {
      }
      if (pos > 0) {
         if (time < eventTimes[pos - 1] + 5.0F) {
            if (SoundBank.canOverride(type, eventKeys[pos - 1] & 0xff)) {
               pos--;
            } else {
               if (data <= eventKeys[pos - 1] >> 8) {
                  return;
               }
               pos--;
            }
         } else {
            for (int shift = (eventCount < 19 ? eventCount : 19) - 1; shift >= pos; shift--) {
               eventKeys[shift + 1] = eventKeys[shift];
               eventTimes[shift + 1] = eventTimes[shift];
            }
            eventCount++;
         }
         eventKeys[pos] = data << 8;
         eventKeys[pos] |= type;
         eventTimes[pos] = time;
         return;
      }
      eventTimes[eventCount] = time;
      eventKeys[eventCount] = data << 8;
      eventKeys[eventCount] |= type;
      eventCount++;
   }

   private static final void simulate(Ball[] balls) {
      int iterations = 0;
      float remaining = 1.0F;
      float elapsed = 0.0F;
      for (int i = ballCount - 1; i >= 0; i--) {
         balls[i].handleCushion(i);
      }
      while (remaining > 0.0F) {
         float step = remaining;
         ContactSolver.setTime(remaining);
         for (int i = ballCount - 1; i >= 0; i--) {
            balls[i].contacts.attach(i, balls[i], remaining);
         }
         for (int i = ballCount - 1; i >= 0; i--) {
            balls[i].simulateStep(balls, i, remaining);
         }
         boolean hit = false;
         if (hit = ContactSolver.recordStep(balls, CueController.simTime, remaining)) {
            step = ContactSolver.getStepTime() - CueController.simTime;
         }
         for (int i = ballCount - 1; i >= 0; i--) {
            balls[i].advance(step);
         }
         remaining -= step;
         CueController.simTime += step;
         if (hit) {
            ContactSolver.commitStep(balls);
         }
      }
   }

   public static final int classifyPose(Vec2 pose) {
      if (pose.x > 0.0F) {
         if (pose.y < -84.6875F) {
            return 3;
         }
         if (pose.y > 84.6875F) {
            return 5;
         }
         return 4;
      }
      if (pose.y < -84.6875F) {
         return 0;
      }
      if (pose.y > 84.6875F) {
         return 2;
      }
      return 1;
   }

   private static final void clampPlayerPosition() {
      float pad = 0.0F;
      float limit;
      if (cueMode == 0) {
         limit = -91.328125F;
      } else {
         limit = 168.875F;
      }
      float posX = balls[0].position.x;
      float posY = balls[0].position.y;
      if (posY < -168.875F) {
         balls[0].position.y = -168.875F;
      } else if (posY > limit) {
         balls[0].position.y = limit;
      }
      if (posX > 80.21875F) {
         balls[0].position.x = 80.21875F;
      } else if (posX < -80.21875F) {
         balls[0].position.x = -80.21875F;
      }
      validPlacement = isPositionFree(0);
   }

   private static final boolean isPositionFree(int index) {
      for (int other = ballCount - 1; other >= 0; other--) {
         if ((balls[other].flags & 0xe) != 14 && other != index && balls[other].collidesWith(balls[index]) != 0) {
            return false;
         }
      }
      return true;
   }

   private static final void applyStateReset(int index) {
      switch (currentLevel) {
         case 122:
         case 123:
         case 124:
            respawnShip(index);
            break;
         default:
            break;
      }
   }

   private static final void respawnShip(int index) {
      balls[index].flags &= ~0xe;
      balls[index].setPosition(0.0F, 112.916664F, -6.640625F);
      balls[index].setVelocity(0.0F, 0.0F, 0.0F);
      if (index == 0) {
         Random random;
         float f1 = (random = new Random()).nextFloat() * angles[0];
         if (random.nextFloat() < 0.5F) {
            f1 = -f1;
         }
         balls[index].setPosition(f1, shakeOffsets[1], -6.640625F);
         return;
      }
      // step along the table until the spot is free, turning back once past the far end
      int step = 1;
      while (!isPositionFree(index)) {
         balls[index].position.y += 19.921875F * step;
         if (balls[index].position.y > 156.09375F) {
            balls[index].position.y = 112.916664F;
            step = -1;
         }
      }
   }

   private static int nextSelectableShip() {
      int key = activeKey;
      if (currentLevel == 123) {
         key -= 4;
      }
      int first = 1;
      int candidate = currentBall + 1;
      int last = ballCount - 1;
      if (key == 17) {
         last = 7;
      } else if (key == 18) {
         first = 9;
      }
      if (currentBall > last || currentBall < first) {
         currentBall = first;
         candidate = first + 1;
      }
      if (candidate > last) {
         candidate = first;
      }
      while (candidate != currentBall) {
         if ((balls[candidate].flags & 0xe) == 0 && (activeMask & 1 << candidate) != 0) {
            currentBall = candidate;
            return candidate;
         }
         if (++candidate > last) {
            candidate = first;
         }
      }
      currentBall = candidate;
      return candidate;
   }

   private static final int findNearestShip(int target) {
      int candidate = 0;
      Vec2 diff = Vec2.obtain();
      float dist = 0.0F;
      float bestDist = Float.MAX_VALUE;
      float tmpF = 0.0F;
      int first = 1;
      int last = 16;
      Vec2 half0 = Vec2.obtain();
      Vec2 halfI = Vec2.obtain();
      if (target <= 0) {
         int key = activeKey;
         if (currentLevel == 123) {
            key -= 4;
         }
         target = 0;
         if (key == 17) {
            last = 7;
         } else if (key == 18) {
            first = 9;
         }
         for (candidate = first; candidate <= last; candidate++) {
            if ((balls[candidate].flags & 0xe) == 0 && (activeMask & 1 << candidate) != 0) {
               half0.set(balls[0].position);
               half0.x /= 2.0F;
               half0.y /= 2.0F;
               halfI.set(balls[candidate].position);
               halfI.x /= 2.0F;
               halfI.y /= 2.0F;
               half0.subtract(halfI, diff);
               if ((dist = (float) Math.sqrt((double) (diff.x * diff.x + diff.y * diff.y))) < bestDist) {
                  bestDist = dist;
                  target = candidate;
               }
            }
         }
         if (target == 0) {
            Vec2.release(half0);
            Vec2.release(halfI);
            Vec2.release(diff);
            return 0;
         }
      }
      half0.set(balls[0].position);
      half0.x /= 2.0F;
      half0.y /= 2.0F;
      halfI.set(balls[target].position);
      halfI.x /= 2.0F;
      halfI.y /= 2.0F;
      half0.subtract(halfI, diff);
      halfI.subtract(half0, diff);
      aimAngle = (int) ((double) MathTables.atan2(diff.x, diff.y) * 651.8986469044033D);
      Vec2.release(half0);
      Vec2.release(halfI);
      Vec2.release(diff);
      return candidate;
   }

   // Runs the aim preview on the ghost balls and tracks which ball it hits first
   private static void updateGhostAndSelection() {
      float sin = CueController.sinAngle(aimAngle);
      float cos = CueController.cosAngle(aimAngle);
      ghostShips[0].reset();
      ghostShips[0].setVelocity(sin, cos, 0.0F);
      ghostShips[0].setPosition(balls[0].position);
      ghostShips[0].velocity.scale(10.0F);
      ContactSolver.setTime(100.0F);
      for (int i = ballCount - 1; i >= 0; i--) {
         ghostShips[i].reset();
         ghostShips[i].contacts.attach(i, ghostShips[i], 100.0F);
      }
      ball.simulateStep(ghostShips, ballCount, 100.0F);
      ContactSolver.recordStep(ghostShips, 0.0F, 100.0F);
      int firstFlag = ball.contacts.getFirstFlag();
      ball.advance(ContactSolver.getStepTime());
      boolean changed = false;
      if (CameraDirector.currentShotType() == 14 && (firstFlag == 1 && keysPressed != ball.contacts.getFirstTarget() || firstFlag == 0 && keysPressed != -1)) {
         changed = true;
      }
      if (firstFlag == 1) {
         keysPressed = ball.contacts.getFirstTarget();
         ball.contacts.bounceOff(balls[keysPressed].position, balls[keysPressed].velocity);
         ball.velocity.zero();
      } else {
         keysPressed = -1;
      }
      ball.contacts.replayBodies(ghostShips);
      if (keysPressed != -1) {
         balls[keysPressed].contacts.position.zero();
         cameraX = ball.velocity.dot(balls[keysPressed].contacts.position);
      }
      ball.flags = 0;
      if (CameraDirector.currentShotType() == 5 && CameraDirector.savedY != CueController.getClampedY()) {
         CameraDirector.startShot(5, 500);
         return;
      }
      if (changed) {
         CameraDirector.startShot(14, 500);
      }
   }

   private static final void postTimedEvent(int mask) {
      if (BallPool.getGameType() != 3 && BallPool.getGameType() != 2) {
         int unused = 0;
         int primary = 0;
         int secondary = 0;
         if (currentLevel == 124) {
            primary = 214;
            secondary = 215;
         } else if (currentLevel == 123) {
            primary = 217;
            secondary = 216;
         }
         int eventId;
         if (gameMode == 1) {
            if (BallPool.getCurrentPlayer() < gameMode) {
               if (mask == 536870912) {
                  eventId = primary;
               } else {
                  eventId = secondary;
               }
            } else if (mask != 536870912) {
               eventId = primary;
            } else {
               eventId = secondary;
            }
         } else if (mask == 536870912) {
            eventId = primary;
         } else {
            eventId = secondary;
         }
         scheduleEvent(14, BallPool.getCurrentPlayer(), -1, true, eventId, 8192, BallPool.getCurrentShot(), false);
         return;
      }
   }

   private static final void checkScoreThresholds() {
      int total = 0;
      for (int index = 0; index < pendingCount; index++) {
         total += pendingScores[index][0];
      }
      if (total > 2000) {
         requestEffect(6);
      }
      if (total > 4000) {
         requestEffect(7);
      }
   }

   public static final void recordAction(PoolEvent action) {
      int points = 0;
      if (!paused) {
         return;
      }
      PoolEvent copy;
      (copy = new PoolEvent(1)).addData(action.getData());
      copy.setFloatParam(action.getFloatParam());
      if ((action.flags & 0x400) != 0) {
         points += 50;
         if (BallPool.getFoulCount() > 1) {
            BallPool.getCurrentShot().addFlags(1024);
            points += costTable[5];
         }
         if (BallPool.getFoulCount() > 2) {
            requestEffect(3);
         }
         copy.addFlags(0x400 | action.flags & 0xf);
      }
      if (!BallPool.isBreakShot() && (action.flags & 0x400) == 0) {
         actionCounter++;
         if (action.isBitFour()) {
            points += costTable[0];
            BallPool.getCurrentShot().addFlags(4);
            copy.addFlags(4);
         }
         if (action.isBitEight()) {
            points += costTable[3];
            BallPool.getCurrentShot().addFlags(8);
            copy.addFlags(8);
         }
         if (action.isBitOne()) {
            points += costTable[1];
            BallPool.getCurrentShot().addFlags(1);
            copy.addFlags(1);
         }
         if (action.isBitTwo()) {
            points += costTable[2];
            BallPool.getCurrentShot().addFlags(2);
            copy.addFlags(2);
         }
         if (action.isBitSixteen()) {
            points += costTable[4];
            BallPool.getCurrentShot().addFlags(16);
            copy.addFlags(16);
         }
      }
      int total;
      if ((total = points + points * comboCount) != 0) {
         queueScore(copy, total);
      }
      if (actionCounter >= 3) {
         requestEffect(4);
      }
      if (actionCounter >= 6) {
         requestEffect(5);
      }
   }

   private static final void initPendingBuffers() {
      if (floatingPositions == null) {
         floatingPositions = new Vec2[10];
         pendingActions = new PoolEvent[10];
         for (int index = 0; index < 10; index++) {
            floatingPositions[index] = new Vec2();
            pendingActions[index] = new PoolEvent(1);
         }
      }
      floatingCount = 0;
      pendingCount = 0;
   }

   private static int actionCode(PoolEvent action) {
      if ((action.flags & 0x400) == 0) {
         if (action.isBitFour()) {
            return 222;
         }
         if (action.isBitEight()) {
            return 223;
         }
         if (action.isBitOne()) {
            return 225;
         }
         if (action.isBitTwo()) {
            return 224;
         }
         if (action.isBitSixteen()) {
            return 226;
         }
      }
      return -1;
   }

   private static void queueScore(PoolEvent action, int score) {
      if (pendingCount < 10) {
         pendingScores[pendingCount][0] = score;
         pendingScores[pendingCount][1] = actionCode(action);
         pendingActions[pendingCount].copyFrom(action);
         pendingCount++;
      }
   }

   private static final void queueAction(PoolEvent action, int value) {
      if (BallPool.isScoringDisabled()) {
         return;
      }
      if (BallPool.getGameType() == 3 || BallPool.getGameType() == 2) {
         cannon.adjust(value);
         if ((action.flags & 0x400) != 0) {
            comboCount++;
            if (BallPool.getGameType() == 3) {
               if (action.hasAnyLowFlag()) {
                  bonusBall.adjust(10);
               } else {
                  bonusBall.adjust(3);
               }
            } else if (BallPool.getGameType() == 2) {
               if (action.hasAnyLowFlag()) {
                  bonusBall.adjust(15);
               } else {
                  bonusBall.adjust(3);
               }
            }
         }
      } else {
         cushions[BallPool.getCurrentPlayer()].adjust(value);
      }
      if (BallPool.getGameType() == 0) {
         return;
      }
      if (floatingCount < 10) {
         floatingTexts[floatingCount][0] = value;
         floatingTexts[floatingCount][1] = actionCode(action);
         floatingTexts[floatingCount][2] = 0;
         floatingPositions[floatingCount].set(action.getData());
         int code;
         if ((code = actionCode(action)) != -1) {
            floatingWidths[floatingCount] = TextPager.getStringWidth(code);
         } else {
            floatingWidths[floatingCount] = TextPager.measureString(new StringBuffer().append("+").append(Integer.toString(value)).toString());
         }
         floatingCount++;
      }
   }

   private static void flushExpiredActions(float elapsed) {
      for (int index = 0; index < pendingCount; index++) {
         if ((float) pendingActions[index].getParam(2) / 256.0F <= elapsed) {
            queueAction(pendingActions[index], pendingScores[index][0]);
            removePendingScore(index);
         }
      }
   }

   private static final void removePendingScore(int index) {
      for (int next = index + 1; next < pendingCount; next++) {
         pendingScores[next - 1][0] = pendingScores[next][0];
         pendingScores[next - 1][1] = pendingScores[next][1];
         pendingActions[next - 1].copyFrom(pendingActions[next]);
      }
      pendingCount--;
   }

   private static final void removePendingAction(int index) {
      for (int next = index + 1; next < floatingCount; next++) {
         floatingTexts[next - 1][0] = floatingTexts[next][0];
         floatingTexts[next - 1][1] = floatingTexts[next][1];
         floatingTexts[next - 1][2] = floatingTexts[next][2];
         floatingPositions[next - 1].set(floatingPositions[next]);
      }
      floatingCount--;
   }

   // Floating score texts rise and disappear after 1500 ms
   private static final void updateFloatingTexts() {
      for (int index = 0; index < floatingCount; index++) {
         floatingTexts[index][2] += elapsedMs;
         floatingPositions[index].z -= elapsedMs * 33.203125F / 1500.0F;
         if (floatingTexts[index][2] >= 1500) {
            removePendingAction(index);
         }
      }
   }

   private static final void drawFloatingTexts(Graphics graphics) {
      Vec2 pos = Vec2.obtain();
      ScreenPoint screen = new ScreenPoint();
      for (int index = 0; index < floatingCount; index++) {
         pos.set(floatingPositions[index]);
         CameraHelper.projectToScreen(pos, screen, centerX, centerY);
         String text = new StringBuffer().append("+").append(Integer.toString(floatingTexts[index][0])).toString();
         if (screen.x - (floatingWidths[index] >> 1) < 0) {
            screen.x = floatingWidths[index] >> 1;
         } else if (screen.x + (floatingWidths[index] >> 1) > clipRight) {
            screen.x = clipRight - (floatingWidths[index] >> 1);
         }
         if (screen.y - (TextPager.lineHeight << 1) < 0) {
            screen.y = TextPager.lineHeight << 1;
         } else if (screen.y + TextPager.lineHeight > screenHeight) {
            screen.y = screenHeight - TextPager.lineHeight;
         }
         if (floatingTexts[index][1] != -1) {
            TextPager.drawStringClipped(graphics, floatingTexts[index][1], screen.x, screen.y - (TextPager.lineHeight << 1), 1);
         }
         TextPager.drawStringAt(graphics, text, screen.x, screen.y - TextPager.lineHeight, 1);
      }
      Vec2.release(pos);
   }

   private static final void updateShotInput() {
      PoolEvent menu = BallPool.getCurrentShot();
      int firstHit;
      if ((firstHit = BallPool.findEventInRange(0, 0, 512)) == -1) {
         menu.flags |= 0x40;
      } else if (BallPool.getEventTypeC(firstHit) != 3) {
         menu.flags |= 0x40;
      }
      int secondHit;
      if ((secondHit = BallPool.findEventInRange(firstHit + 1, 0, 512)) != -1) {
         menu.flags |= 0x40;
      }
      float dist;
      if ((dist = balls2[0].position.y + 169.375F) < 0.0F) {
         dist = -dist;
      }
      if (dist < 21.171875F && (menu.flags & 0x40) == 0) {
         requestEffect(0);
      }
      BallPool.setCameraEvent(BallPool.getCurrentPlayer(), (int) (dist * 128.0F));
   }

   // Sets the shot result flags; 0xfe and 0xfe00 are the two ball groups of the pocketed mask
   private static final void applyInputFlagsA() {
      int savedMask = activeMask;
      PoolEvent menu = BallPool.getCurrentShot();
      int ballMask = BallPool.getPocketedMask();
      int ballBits = 0;
      for (int index = ballCount - 1; index > 0; index--) {
         if ((balls2[index].flags & 0xe) == 0) {
            ballBits |= 1 << index;
         }
      }
      int hitBits = ballBits & savedMask;
      int allowed = 1;
      if (BallPool.isBreakShot()) {
         allowed = 0;
      }
      if (locked) {
         allowed = 0;
      }
      int legalCount = BallPool.getLegalCount();
      int stalled = BallPool.getCushionCount() < allowed && ballMask == 0 ? 1 : 0;
      boolean cueDown = BallPool.isCueBallPocketed() && !locked || BallPool.isCueBallLost();
      boolean hasOther = BallPool.findEvent(0, 0) != -1;
      int railHit = BallPool.findEvent(0, 8) != -1 ? 1 : 0;
      boolean railAndOther = railHit != 0 && (cueDown || hitBits != 0 || hasOther);
      if (railHit != 0) {
         menu.addFlags(65536);
      }
      if (cueDown || hasOther || railAndOther || stalled != 0) {
         menu.addFlags(64);
         menu.addFlags(524288);
         if (cueDown) {
            menu.addFlags(32768);
         }
         if (hasOther) {
            menu.addFlags(131072);
         }
         if (railAndOther && BallPool.isBreakShot()) {
            menu.clearFlags(-65);
            menu.clearFlags(-524289);
         }
         if (stalled != 0) {
            menu.addFlags(16384);
         }
      } else {
         if (legalCount <= 0 && !locked) {
            menu.addFlags(524288);
         } else if (!BallPool.isBreakShot() && !locked && (savedMask & 0x60000000) == 0x60000000) {
            if ((ballMask & 0xfe) != 0 && (ballMask & 0xfe00) == 0) {
               activeMask = 0x20000000;
               menu.addFlags(512);
            } else if ((ballMask & 0xfe00) != 0 && (ballMask & 0xfe) == 0) {
               activeMask = 0x40000000;
               menu.addFlags(512);
            }
         }
      }
      updateShotMode(ballBits);
      if (locked) {
         locked = false;
      }
   }

   private static final void applyInputFlagsB() {
      PoolEvent menu = BallPool.getCurrentShot();
      int savedMask = activeMask;
      int ballMask = BallPool.getPocketedMask();
      int ballBits = 0;
      int shotMask = BallPool.getPocketedMask();
      for (int index = ballCount - 1; index > 0; index--) {
         if ((balls2[index].flags & 0xe) == 0) {
            ballBits |= 1 << index;
         }
      }
      int allowed = 1;
      if (BallPool.isBreakShot()) {
         allowed = 4;
      }
      int legalCount = BallPool.getLegalCount();
      boolean cueDown = BallPool.isCueBallPocketed();
      boolean hasOther = BallPool.findEvent(0, 0) != -1;
      int railHit = BallPool.findEvent(0, 8) != -1 ? 1 : 0;
      boolean railAndOther = railHit != 0 && (BallPool.findMatchingEvent(0, 8) != -1 || cueDown || hasOther);
      int stalled = BallPool.getCushionCount() < allowed && ballMask == 0 ? 1 : 0;
      if (railHit != 0) {
         menu.addFlags(65536);
      }
      if (cueDown || hasOther || railAndOther || stalled != 0) {
         menu.addFlags(64);
         menu.addFlags(524288);
         if (cueDown) {
            menu.addFlags(32768);
         }
         if (hasOther) {
            menu.addFlags(131072);
         }
         if (railAndOther && BallPool.isBreakShot() && !hasOther) {
            menu.clearFlags(64);
            menu.clearFlags(524288);
         }
         if (stalled != 0) {
            menu.addFlags(16384);
         }
      } else if (legalCount > 0) {
         if (!BallPool.isBreakShot() && (savedMask & 0x60000000) == 0x60000000) {
            if ((shotMask & 0xfe) != 0 && (shotMask & 0xfe00) == 0) {
               menu.addFlags(512);
               activeMask = 0x20000000;
            } else if ((shotMask & 0xfe00) != 0 && (shotMask & 0xfe) == 0) {
               menu.addFlags(512);
               activeMask = 0x40000000;
            }
         }
      } else {
         menu.addFlags(524288);
      }
      updateShotMode(ballBits);
   }
}
