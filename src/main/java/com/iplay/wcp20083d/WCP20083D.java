package com.iplay.wcp20083d;

import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.GameView;
import unnamed.SaveStore;
import unnamed.SoundBank;
import unnamed.TaskScheduler;

public final class WCP20083D extends MIDlet implements Runnable
{
    public static WCP20083D instance;
    public static GameView canvas;

    public static String[] languageFiles = { "en" };
    public static int languageIndex;
    public static boolean useStoredLanguage;
    public static String appName = "";
    public static String appVersion = "";
    public static String appVendor = "";
    public static String platformUrl;

    // the online service's string id; 0 is the offline game
    public static int messageId;
    public static int pendingState;
    public static boolean onlineMode;
    public static boolean loggedIn;
    public static int requestType;
    public static int netState;
    public static int savedOffset;
    public static String submitData;

    public static boolean trialMode;
    public static boolean demo;
    public static boolean demoMode;
    public static int resetMode;
    public static boolean hasContinue;
    public static boolean hasOptions = true;
    public static boolean menuShown;
    public static boolean shiftSoftKeys;
    public static boolean saveEnabled = true;
    public static boolean saveFailed;

    public static boolean paused;
    public static boolean autoResume = true;
    public static boolean resumeRequested;
    public static int dialogId = -1;
    public static boolean q;
    public static boolean p;
    public static boolean r;
    public static int a;

    private volatile boolean running;

    public WCP20083D()
    {
        instance = this;
    }

    protected final void startApp()
    {
        if (canvas != null) {
            paused = false;
            resumeRequested = true;
            return;
        }
        appName = getAppProperty("MIDlet-Name");
        appVersion = getAppProperty("MIDlet-Version");
        appVendor = getAppProperty("MIDlet-Vendor");
        SaveStore.loadFromRecord();
        GameScreen screen = new GameScreen(false, this);
        canvas = screen;
        screen.attachScheduler();
        screen.initScreen();
        GameScreen.startSoundsB();
        TaskScheduler.setPendingFlags(1 | 2);
        screen.show(this);
        running = true;
        new Thread(this).start();
    }

    protected final void pauseApp()
    {
        paused = true;
        SoundBank.stopCurrent();
    }

    protected final void destroyApp(boolean unconditional)
    {
        running = false;
        SaveStore.saveToRecord();
        GameScreen.stopSoundsA();
    }

    public final void run()
    {
        while (running) {
            int result = ((GameScreen) canvas).runFrame();
            if (result == 0) {
                exitApp();
                return;
            }
            if (result == 17) {
                if (checkPlatform(this)) {
                    exitApp();
                    return;
                }
                r = true;
            }
        }
    }

    public static final void exitApp()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public static final boolean checkPlatform(WCP20083D midlet)
    {
        try {
            return GameView.openPlatformUrl(midlet);
        } catch (Exception exception) {
            return false;
        }
    }

    public static final void updateProgress()
    {
    }
}
