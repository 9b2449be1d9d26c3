package unnamed;

import com.iplay.wcp20083d.WCP20083D;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameView
  implements CommandListener
{
  public static WCP20083D midlet;

  public static long frameTime;

  public static int elapsedMs;

  public static int ballCount;

  public static Ball[] balls;

  public static float[] eventTimes = new float[20];

  public static int eventCount = 0;

  public static boolean paused = false;

  public static boolean firstShot = true;

  public static float cueAngle = 0.0F;

  private static short[] inputState;

  private static short[] inputCounts;

  public static short[] animFrames;

  public static int nThetaX;

  public static int state;

  private static int pendingKey;

  public static int debugView = -1;

  public static boolean confirmed = false;

  private static boolean fireRequested = false;

  private static int debugFlags = 0;

  public static float powerLevel;

  public static float strength;

  private static int chargeMillis = 0;

  private static int chargeDirection = 1;

  private static int offsetX;

  private static int offsetY;

  private static int angleStep;

  public static int heldButtons;

  public static int keysHeld;

  public static int holdThreshold;

  public static int[] accu = new int[2];

  public static int spawnMode;

  public static int difficulty;

  public static int currentLevel;

  private static int comboCount;

  public static int powerMeterMax;

  public static DigitDisplay[] cushions;

  private static DigitDisplay cannon;

  public static Vec2[] points;

  public static int cueMode = 0;

  public static int idleTicks = 0;

  public static int dialogState = 0;

  public static int[] bonusCounts = new int[5];

  public static int[] levelCodes = new int[5];

  public static int currentBall = 1;

  public static int[] timers = new int[11];

  private static Image[] icons;

  public static boolean buyingActive = false;

  private static DigitDisplay bonusBall;

  public static int phase = 1;

  public static boolean fullRedraw;

  public static final int[] KEY_MAP;

  public static float[] cameraAngles;

  public static final byte[][] levelData;

  public static float cameraX;

  private static int barWidth;

  private static int barHeight;

  public static float[] angles;

  private static int modIndex;

  private static final void handleKeys()
  {
    timers[3] += elapsedMs;
    for (int x = 19; x >= 0; x--) {
      animFrames[x] = inputState[x];
    }
    int durStep = 5 * elapsedMs / 100;
    if (durStep < 1) {
      durStep = 1;
    }
    if (((heldButtons & 0x8) != 0) || ((heldButtons & 0x2000) != 0) || 
      ((keysHeld & 0x8) != 0) || ((keysHeld & 0x2000) != 0))
      inputState[16] += durStep;
    else {
      inputState[16] = 0;
    }
    if (((heldButtons & 0x10) != 0) || ((heldButtons & 0x4000) != 0) || 
      ((keysHeld & 0x10) != 0) || ((keysHeld & 0x4000) != 0))
      inputState[18] += durStep;
    else {
      inputState[18] = 0;
    }
    if (((heldButtons & 0x2) != 0) || ((heldButtons & 0x800) != 0) || 
      ((keysHeld & 0x2) != 0) || ((keysHeld & 0x800) != 0))
      inputState[17] += durStep;
    else {
      inputState[17] = 0;
    }
    if (((heldButtons & 0x4) != 0) || ((heldButtons & 0x1000) != 0) || 
      ((keysHeld & 0x4) != 0) || ((keysHeld & 0x1000) != 0))
      inputState[19] += durStep;
    else {
      inputState[19] = 0;
    }
    if (((heldButtons & 0x20) != 0) || ((keysHeld & 0x20) != 0))
      inputState[0] += durStep;
    else {
      inputState[0] = 0;
    }
    if (((heldButtons & 0x40) != 0) || ((keysHeld & 0x40) != 0))
      inputState[1] += durStep;
    else {
      inputState[1] = 0;
    }
    if (((heldButtons & 0x80) != 0) || ((keysHeld & 0x80) != 0))
      inputState[2] += durStep;
    else {
      inputState[2] = 0;
    }
    if (((heldButtons & 0x100) != 0) || ((keysHeld & 0x100) != 0))
      inputState[3] += durStep;
    else {
      inputState[3] = 0;
    }
    if (((heldButtons & 0x200) != 0) || ((keysHeld & 0x200) != 0))
      inputState[4] += durStep;
    else {
      inputState[4] = 0;
    }
    if (((heldButtons & 0x10000) != 0) || ((keysHeld & 0x10000) != 0))
      inputState[5] += durStep;
    else {
      inputState[5] = 0;
    }
    if (((heldButtons & 0x20000) != 0) || ((keysHeld & 0x20000) != 0))
      inputState[6] += durStep;
    else {
      inputState[6] = 0;
    }
    if (((heldButtons & 0x400) != 0) || ((keysHeld & 0x400) != 0))
      inputState[7] += durStep;
    else {
      inputState[7] = 0;
    }
    // inputCounts only holds a value on the frame a key goes down
    for (int i = 19; i >= 0; i--) {
      if ((inputState[i] != 0) && (animFrames[i] == 0))
        inputCounts[i] = inputState[i];
      else
        inputCounts[i] = 0;
      if (inputState[i] != 0) {
        if (inputState[i] > 100)
          inputState[i] = 100;
        timers[3] = 0;
      }
    }
    keysHeld = 0;
  }

  private static final void runPhase()
  {
    int input = pollButtons();
    boolean execute = Director.holdTime() >= holdThreshold;

    switch (state) {
    case 0:
      if (execute)
        doShot();
      else {
        int travel = 0;
        travel += inputState[16] - inputState[18];
        travel += inputState[3] - inputState[4] >> 2;
        if (travel != 0) {
          firstShot = true;
        }
        Camera.handleSwipe(travel);

        if ((Camera.currentShotType() == 0) || (Camera.currentShotType() == 1))
        {
          nThetaX += inputState[19] - inputState[17];

          if (nThetaX > 2800) {
            nThetaX = 2800;
          }
          if (nThetaX < 2400) {
            nThetaX = 2400;
          }
        }
        else if (Camera.currentShotType() == 5)
        {
          Camera.savedY += (float)(inputState[19] - inputState[17] << 1);

          if (Camera.savedY > 80.0F) {
            Camera.savedY = 80.0F;
          }
          else if (Camera.savedY < -80.0F) {
            Camera.savedY = -80.0F;
          }

        }

        if (input == 1)
        {
          if (Options.manualPower)
            changeState(7);
          else {
            changeState(3);
          }

        }
        else if (input == 2) {
          changeState(1);
        }
        else if (input == 4) {
          if (currentLevel == 122) {
            toReleasePhase(-1);
            if (Camera.currentShotType() == 0)
              Camera.startShot(0, 500);
          }
          else
          {
            toReleasePhase(nextSelectableShip());
          }
          if (Camera.currentShotType() == 0) {
            Camera.startShot(0, 500);
          }
          firstShot = true;
        }

        if ((input == -1) && (cueMode != 2) && 
          (TextPager.topLabel == 9))
          changeState(6);
      }
      break;
    case 7:
      float lastStrength = strength;

      if (inputState[19] != 0) {
        strength -= inputState[19] / 128.0F;
      }
      if (inputState[17] != 0) {
        strength += inputState[17] / 128.0F;
      }
      if (lastStrength != strength) {
        firstShot = true;

        if (strength > 15.0F) {
          strength = 15.0F;
        }
        if (strength < 0.0F) {
          strength = 0.0F;
        }

      }

      powerLevel = strength;

      barWidth = (int)(icons[5].getHeight() * powerLevel / 15.0F);
      barHeight = barWidth;

      if ((input == 1) && (powerLevel > 0.0F)) {
        strength = powerLevel;
        changeState(3);
      }
      if (input < 0) {
        changeState(0);
      }
      break;
    case 8:
      switch (debugView) {
      case 1:
        if ((heldButtons & 0x2) != 0) {
          if (difficulty == 2)
          {
            if (Director.getCurrentValue3() < 6) {
              Director.getCurrent().addFlags(2097152);
              Director.getCurrent().markDone();
            }
            else {
              if (HighScores.getStageTier(Director.getCurrentValue3()) != 2)
                cannon.setValue(FormationTable.timings[Director.getCurrentValue3()][(HighScores.getStageTier(Director.getCurrentValue3()) + 1)]);
              else {
                cannon.setValue(FormationTable.timings[Director.getCurrentValue3()][HighScores.getStageTier(Director.getCurrentValue3())]);
              }
              bonusBall.setValue(0);
              Director.getCurrent().markDone();
            }

          }
          else if (difficulty == 3) {
            if (HighScores.getSurvivalTier() != 2)
              cannon.setValue(FormationTable.thresholds[(HighScores.getSurvivalTier() + 1)]);
            else {
              cannon.setValue(FormationTable.thresholds[HighScores.getSurvivalTier()]);
            }
            bonusBall.setValue(0);
            Director.getCurrent().markDone();

          }
          else
          {
            if (Director.getOverlayEvent() != null)
              Director.setCurrentCamera(0);
            else {
              Director.init();
              Director.setAnimator(0);
            }
          }

          changeState(pendingKey);
          debugView = -1;
        }
        if ((heldButtons & 0x4) != 0) {
          if ((difficulty == 2) || (difficulty == 3)) {
            bonusBall.setValue(0);
            Director.getCurrent().markDone();

          }
          else if (Director.getOverlayEvent() != null)
            Director.setCurrentCamera(1);
          else {
            Director.init();
            Director.setAnimator(1);
          }

          changeState(pendingKey);
          debugView = -1; return;
        }break;
      case 2:
        if (input == 1) {
          currentBall += 1;

          if (currentBall >= ballCount)
            currentBall = 0;
        }
        if (input == -1) {
          currentBall -= 1;

          if (currentBall < 0)
            currentBall = (ballCount - 1);
        }
        if ((heldButtons & 0x8) != 0) {
          nudgeBall(currentBall, 1);
        }
        if ((heldButtons & 0x2) != 0) {
          nudgeBall(currentBall, 2);
        }
        if ((heldButtons & 0x10) != 0) {
          nudgeBall(currentBall, 3);
        }
        if ((heldButtons & 0x4) != 0)
          nudgeBall(currentBall, 4);
        break;
      case 13:
        if (inputCounts[16] != 0) {
          debugFlags -= 1;
        }
        if (inputCounts[18] != 0) {
          debugFlags += 1;
        }

        if (inputState[4] != 0) {
          if (SoundPlayer.volumeLevel > 0)
            SoundPlayer.volumeLevel -= 1;
        }
        if (inputState[2] != 0) {
          if (SoundPlayer.volumeLevel < 100) {
            SoundPlayer.volumeLevel += 1;
          }
        }
        if (debugFlags < 1) {
          debugFlags = 23;
        }
        if (debugFlags > 23) {
          debugFlags = 1;
        }break;
      case 5:
        boolean dirty = false;

        if (inputCounts[0] != 0) {
          modIndex += 1;

          if (modIndex >= 9) {
            modIndex = 0;
          }
        }

        if ((heldButtons & 0x2) != 0) {
          angles[modIndex] += 16.0F;
          dirty = true;
        }

        if ((heldButtons & 0x4) != 0) {
          angles[modIndex] -= 16.0F;
          dirty = true;
        }

        if (dirty) {
          updateAngles();
        }

        if ((heldButtons & 0x40) != 0) {
          Camera.defaultFov += 4.0F;
        }
        if ((heldButtons & 0x80) != 0) {
          Camera.defaultFov -= 4.0F;
        }
        // falls through into the ball editor
      case 14:
        if (inputCounts[0] != 0) {
          currentBall += 1;

          if (currentBall >= ballCount)
            currentBall = 0;
        }
        if ((heldButtons & 0x8) != 0) {
          balls[currentBall].offsetX -= 2.0F;
        }
        if ((heldButtons & 0x2) != 0) {
          balls[currentBall].offsetY += 2.0F;
        }
        if ((heldButtons & 0x10) != 0) {
          balls[currentBall].offsetX += 2.0F;
        }
        if ((heldButtons & 0x4) != 0) {
          balls[currentBall].offsetY -= 2.0F;
        }

        if ((heldButtons & 0x40) != 0) {
          Camera.defaultFov += 4.0F;
        }
        if ((heldButtons & 0x80) != 0) {
          Camera.defaultFov -= 4.0F;
        }
        break;
      case 3:
        if ((heldButtons & 0x2) != 0) {
          cushions[0].adjust(5);
        }
        if ((heldButtons & 0x4) != 0)
          cushions[0].adjust(-5);
        break;
      }
      break;
    case 1:
      int oldY;
      // the offset is kept inside a circle of radius 768
      if (inputState[16] != 0) {
        offsetX -= (inputState[16] << 3);

        if (offsetX < -768) {
          offsetX = -768;
        }

        if (Math.sqrt(offsetX * offsetX + offsetY * offsetY) > 768.0D)
        {
          oldY = offsetY < 0 ? -1 : 1;
          offsetY = (oldY * (int)Math.sqrt(589824 - offsetX * offsetX));
        }
      }

      if (inputState[18] != 0) {
        offsetX += (inputState[18] << 3);

        if (offsetX > 768) {
          offsetX = 768;
        }

        if (Math.sqrt(offsetX * offsetX + offsetY * offsetY) > 768.0D)
        {
          oldY = offsetY < 0 ? -1 : 1;
          offsetY = (oldY * (int)Math.sqrt(589824 - offsetX * offsetX));
        }
      }

      if (inputState[19] != 0) {
        offsetY -= (inputState[19] << 3);

        if (offsetY < -768) {
          offsetY = -768;
        }

        if (Math.sqrt(offsetX * offsetX + offsetY * offsetY) > 768.0D)
        {
          oldY = offsetX < 0 ? -1 : 1;
          offsetX = (oldY * (int)Math.sqrt(589824 - offsetY * offsetY));
        }
      }

      if (inputState[17] != 0) {
        offsetY += (inputState[17] << 3);

        if (offsetY > 768) {
          offsetY = 768;
        }

        if (Math.sqrt(offsetX * offsetX + offsetY * offsetY) > 768.0D)
        {
          oldY = offsetX < 0 ? -1 : 1;
          offsetX = (oldY * (int)Math.sqrt(589824 - offsetY * offsetY));
        }

      }

      if (inputCounts[7] != 0) {
        if (angleStep == 0)
          angleStep = 6;
        else
          angleStep = 0;
      }
      if (input == 1) {
        if (Options.manualPower) {
          changeState(7);
        }
        else {
          changeState(3);
        }
      }
      if ((input != -1) && (input != 2)) break;
      offsetY = (offsetX = 0);
      changeState(0);

      break;
    case 9:
      if ((input == -1) || (input == 1)) {
        changeState(0);
        break;
      }
      int maxBall = 15;
      int skipId = 8;
      if (currentLevel == 122) {
        skipId = 9;
        maxBall = 8;
      }
      if (inputCounts[17] != 0) {
        currentBall -= 1;

        if (currentBall < 1)
          currentBall = maxBall;
        while (((balls[currentBall].flags & 0xE) != 0) || 
          (currentBall == skipId)) {
          currentBall -= 1;

          if (currentBall < 1)
            currentBall = maxBall;
        }
      }
      else if (inputCounts[19] != 0) {
        currentBall += 1;

        if (currentBall > maxBall)
          currentBall = 1;
        while (((balls[currentBall].flags & 0xE) != 0) || 
          (currentBall == skipId)) {
          currentBall += 1;

          if (currentBall > maxBall)
            currentBall = 1;
        }
      }
      if (inputState[4] != 0) {
        changeState(0);
      }
      else {
        toReleasePhase(currentBall);
        if (Camera.currentShotType() == 0) {
          Camera.startShot(0, 500);
        }
      }
      break;
    case 6:
      if (execute) {
        changeState(0); break;
      }
      Vec2 pos = balls[0].position;
      float dx = (inputState[16] - inputState[18]) * 0.1F;
      float dy = (inputState[17] - inputState[19]) * 0.1F;
      boolean arg0 = false;

      if (dx != 0.0F)
        arg0 = true;
      if (dy != 0.0F) {
        arg0 = true;
      }
      if (arg0) {
        balls[0].setPosition(pos.x + dx, pos.y + dy, pos.z);
        clampPlayerPosition();
      }

      if ((input == 1) && 
        (isPositionFree(0)))
        changeState(0);
      break;
    case 3:
      if ((input == 1) && (powerLevel > 0.0F)) {
        doShot(); break;
      }
      // the power swings back and forth between 0 and 2000 ms
      if (chargeDirection > 0) {
        chargeMillis += elapsedMs;
      }
      else {
        chargeMillis -= elapsedMs;
      }
      if (chargeMillis < 0) {
        chargeMillis = 0;
        chargeDirection = 1;
      }
      else if (chargeMillis > 2000) {
        chargeMillis = 2000;
        chargeDirection = -1;
      }

      powerLevel = (chargeMillis * 15.0F / 2000.0F);
      barWidth = (int)(icons[5].getHeight() * powerLevel / 15.0F);

      if (input == -1)
        if (Options.manualPower)
          changeState(7);
        else
          changeState(0);
      break;
    case 5:
      fireRequested = false;

      if (input != 1) break;
      fireRequested = true;
      break;
    }
  }

  private static final void updateFrame()
  {
    handleKeys();

    updateTimers();

    if (phase == 0) {
      updateInput();
      return;
    }

    boolean pendingFirst = (dialogState != 0) && (levelCodes[0] != 28);

    if (pendingFirst) {
      updateDialog();

      return;
    }

    dispatchInput();

    runPhase();

    if (Options.manualPower) {
      updateManualPower();
    }
  }

  private static final void dispatchInput()
  {
    PoolEvent event = Director.getCurrentCopy();

    if (event.hasPending(32768))
    {
      return;
    }

    switch (event.flags & 0xF8000000) {
    case 0x80000000:
      dispatchMode(event);

      break;
    case 1073741824:
      handleSelect(event);

      break;
    case 536870912:
      handleDrop(event);

      break;
    case 268435456:
      handleTurn(event);

      break;
    case 134217728:
      handleCharge(event);
    }
  }

  private static final void dispatchMode(PoolEvent Ev)
  {
    int gamemode = Director.getCurrentType();
    switch (gamemode) {
    case 1:
      handleRespawn(Ev);

      break;
    case 0:
      handleSpawn(Ev);

      break;
    case 3:
      handleRelease(Ev);

      break;
    case 2:
      handleShop(Ev);
    }
  }

  private static final void handleSpawn(PoolEvent Ev)
  {
    if (!Ev.isSeen()) {
      if (!Ev.hasPendingAlt(32)) {
        Ev.addPendingAlt(32);

        resetView();
      }

      CueController.onStartInput(Ev);

      if (!Ev.hasPending(8192)) {
        Director.getCurrent().setNext(
          Director.newCameraEvent(accu
          [0], accu[1], spawnMode));
        Ev.markSeen();
      }
    }
    else if (!Ev.isDone())
    {
      if ((!Ev.hasPending(2048)) && (!Ev.hasPendingAlt(8)))
      {
        Ev.addPendingAlt(8);

        showScreen(28, true, Ev, 8192);
      }if (!Ev.hasPending(8192))
      {
        BytePair pair = SlotMap.getSlot(SlotMap.getCurrentLevel(), 0);
        accu[0] = pair.firstPair[0];
        accu[1] = pair.firstPair[1];
        Director.getCurrent().setNext(
          Director.newCameraEvent(accu
          [0], accu[1], spawnMode));
        Ev.resetPending();
      }
    }

    if (Ev.isDone()) {
      if ((!Ev.hasPending(4096)) && (!Ev.hasPendingAlt(16)))
      {
        Ev.addPendingAlt(16);
        if ((Ev.flags & 0x200000) != 0) {
          showDialog(TextPager.formatString(207, new int[] { currentLevel }), 1, 0, -1, true, 8192, Ev, false);
        }

        else
        {
          showDialog(TextPager.formatString(242, new int[] { currentLevel }), 1, 0, -1, true, 8192, Ev, false);
        }

      }

      if (!Ev.hasPending(8192))
      {
        PlayerStats.reset();
        SlotMap.shuffleSlots();
        advanceTo(19);
      }
    }
  }

  private static final void handleRespawn(PoolEvent Ev) {
    if (!Ev.isSeen()) {
      if (!Ev.hasPendingAlt(32)) {
        Ev.addPendingAlt(32);

        resetView();
      }

      CueController.onStartInput(Ev);

      if (!Ev.hasPending(8192)) {
        Director.getCurrent().setNext(
          Director.newCameraEvent(accu
          [0], accu[1], 1));
        Ev.markSeen();
      }
    }

    if (Ev.isDone())
      if (!Ev.hasPending(8192))
      {
        advanceTo(5);
    }
  }

  private static final void handleShop(PoolEvent Ev) {
    if (!Ev.isSeen()) {
      CueController.onStartInput(Ev);

      if (!Ev.hasPendingAlt(32)) {
        Ev.addPendingAlt(32);

        comboCount = 0;
        handleBallAction(Ev);
      }

      if (!Ev.hasPending(8192))
      {
        // the bonus counts down one unit per 1000 accumulated ticks
        if (buyingActive) {
          if (elapsedMs > 100) {
            timers[10] = ((int)(timers[10] + 100.0F * CueController.fadeLevel));
          }
          else
          {
            timers[10] += elapsedMs * CueController.fadeLevel;
          }

          if (timers[10] > 1000) {
            timers[10] -= 1000;

            bonusBall.adjust(-1);
          }

          if (bonusBall.displayValue <= 0) {
            buyingActive = false;
          }
        }

        if ((!buyingActive) || (fullRedraw)) {
          fullRedraw = false;

          Ev.setNext(Director.newPlayEvent(0));
          Ev.markSeen();

          cannon.reset();

          if (FormationTable.durations[Director.getCurrentValue3()] != -1) {
            buyingActive = true;
            bonusBall.setValue(FormationTable.durations[Director.getCurrentValue3()]);
            bonusBall.setMode(2, 10);
          }
          else {
            buyingActive = false;
          }
        }
      }

    }

    if (Ev.isDone()) {
      if (Director.getCurrentValue3() < 6) {
        if (!Ev.hasPendingAlt(32)) {
          Ev.addPendingAlt(32);

          if ((Ev.flags & 0x200000) != 0) {
            showDialog(TextPager.getString(245), 0, 0, -1, true, 8192, Ev, false);

            if (HighScores.getStageTier(Director.getCurrentValue3() + 1) == -2) {
              HighScores.forceStageScore(Director.getCurrentValue3() + 1, 0);

              showDialog(TextPager.getString(243), 0, 0, -1, true, 8192, Ev, false);
            }

          }
          else
          {
            showDialog(TextPager.getString(194), 0, 0, -1, true, 8192, Ev, false);
          }
        }

      }
      else
      {
        int prev;
        if (!Ev.hasPendingAlt(16)) {
          Ev.addPendingAlt(16);

          cannon.adjust(bonusBall.displayValue * 10);
          bonusBall.adjust(-bonusBall.displayValue);
        }

        if (!Ev.hasPendingAlt(32)) {
          Ev.addPendingAlt(32);

          prev = HighScores.getStageTier(Director.getCurrentValue3());
          HighScores.submitStage(Director.getCurrentValue3(), cannon.displayValue);
          if ((HighScores.getStageTier(Director.getCurrentValue3()) > -1) && (HighScores.getStageTier(Director.getCurrentValue3()) > prev))
          {
            showDialog(
              TextPager.formatString(
              247, 
              new int[] { HighScores.getStageTier(Director.getCurrentValue3()) + 125 }), 
              0, 0, -1, true, 10240, Ev, false);

            if ((Director.getCurrentValue3() < 12) && 
              (HighScores.getStageTier(Director.getCurrentValue3() + 1) == -2)) {
              HighScores.forceStageScore(Director.getCurrentValue3() + 1, 0);
            }
          }

        }

        if (WCP20083D.operatorId != 0) {
          if (!Ev.hasPending(2048)) {
            if (!Ev.hasPendingAlt(8)) {
              Ev.addPendingAlt(8);

              if (HighScores.hasPendingScore()) {
                if (WCP20083D.operatorId == 354) {
                  showScreen(25, true, 
                    Ev, 8192);
                }
                else if (WCP20083D.operatorId != 0) {
                  WCP20083D.notifyOperator(1);
                }
              }
            }
          }
        }

      }

      if (!Ev.hasPending(8192)) {
        if ((Director.getCurrentValue3() < 6) && (
          (Ev.flags & 0x200000) == 0)) {
          Director.setCurrent(Director.newModeEvent(Director.getCurrentValue3()));
          return;
        }

        advanceTo(8);
      }
    }
  }

  private static final void handleRelease(PoolEvent Ev) {
    if (!Ev.isSeen()) {
      if (!Ev.hasPendingAlt(32)) {
        Ev.addPendingAlt(32);

        comboCount = 0;

        buyingActive = true;
        currentLevel = 122;

        bonusBall.setValue(60);
        bonusBall.setMode(2, 10);
        cannon.reset();

        resetShop();
        setupLevel();
      }

      if (!Ev.hasPending(8192)) {
        Director.getCurrent().setNext(Director.newSurvivalEvent(0));

        Ev.markSeen();
      }
    }

    if (Ev.isDone()) {
      if (!Ev.hasPendingAlt(32)) {
        Ev.addPendingAlt(32);

        int[] iss = new int[1];
        iss[0] = HighScores.getSurvivalTier();
        HighScores.submitSurvival(cannon.displayValue);
        if (HighScores.getSurvivalTier() > iss[0]) {
          iss[0] = (HighScores.getSurvivalTier() + 125);

          showDialog(TextPager.formatString(247, iss), 0, 0, -1, true, 10240, Ev, false);
        }

      }

      if ((!Ev.hasPending(2048)) && (!Ev.hasPendingAlt(8)))
      {
        Ev.addPendingAlt(8);

        if ((HighScores.hasPendingScore()) && 
          (WCP20083D.operatorId == 354)) {
          showScreen(25, true, Ev, 8192);
        }
        else if ((HighScores.hasPendingScore()) && 
          (WCP20083D.operatorId != 0)) {
          submitScore(1);
        }
      }
      if (!Ev.hasPending(8192))
      {
        advanceTo(8);
      }
    }
  }
}
