package com.iplay.wcp20083d;

import javax.microedition.midlet.MIDlet;

import java.io.DataInputStream;

import unnamed.GameScreen;
import unnamed.GameView;
import unnamed.HighScoreClient;
import unnamed.HighScores;
import unnamed.LevelNode;
import unnamed.SaveSlotScreen;
import unnamed.SaveStore;
import unnamed.ServerLink;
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
    public static int serviceTextId;
    public static boolean onlineMode;
    public static boolean loggedIn;
    /**
     * 0 while no request prompt is up; stopProgress sets it so, and a timeout then hands nothing
     * on.
     */
    public static int requestType;
    public static int netState;
    public static int ratingFromEnd;
    public static String enteredNumber;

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
    // the request whose result the canvas still waits for; a closed one delivers nothing
    private static int openRequest;

    public WCP20083D()
    {
        instance = this;
    }

    protected final void startApp()
    {
        // A second startApp comes after pauseApp: the canvas already exists, so it only clears the
        // pause and asks for a resume. JAD properties are not read again and no second frame
        // thread starts.
        if (canvas != null) {
            paused = false;
            resumeRequested = true;
            return;
        }
        appName = getAppProperty("MIDlet-Name");
        appVersion = getAppProperty("MIDlet-Version");
        appVendor = getAppProperty("MIDlet-Vendor");
        platformUrl = getAppProperty("WCP-Platform-URL");
        // The JAD that names the online service makes the online build: the service's text id, the online high
        // scores, and trialMode, which the menus read as the build whose name and tables are the service's (no local
        // tables or name entry; start-up goes to the service's login, state 39). It gates nothing else.
        if (getAppProperty("UNITYENTRYPOINT") != null && getAppProperty("UNITYDEVICEID") != null
                && (getAppProperty("UNITYUSERID") != null || getAppProperty("UNITYUSERTAG") != null)) {
            ServerLink.init(this, "");
            serviceTextId = 354;
            onlineMode = true;
            trialMode = true;
        }
        SaveStore.loadFromRecord();
        GameScreen screen = new GameScreen(false, this);
        canvas = screen;
        screen.attachScheduler();
        screen.initScreen();
        GameScreen.startSoundsB();
        // the font and text, the HUD icons, the 3D scene and its models
        TaskScheduler.setPendingFlags(1 | 2 | 256 | 512 | 1024);
        screen.show(this);
        // Set before the thread starts, or run would see false and end at once.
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
        // Cleared first so the frame loop ends after its current frame; the save follows.
        running = false;
        SaveStore.saveToRecord();
        GameScreen.stopSoundsA();
    }

    public final void run()
    {
        while (running) {
            // A frame result of 0 ends the MIDlet. 17 asks to open the platform URL; the MIDlet
            // closes if that call returns true, and otherwise, or when it throws, play goes on.
            int result = ((GameScreen) canvas).runFrame();
            if (result == 0) {
                exitApp();
                return;
            }
            if (result == 17) {
                try {
                    if (GameView.openPlatformUrl(this)) {
                        exitApp();
                        return;
                    }
                } catch (Exception exception) {
                }
                r = true;
            }
        }
    }

    public static final void exitApp()
    {
        // notifyDestroyed does not call destroyApp, so the save in destroyApp has to come first.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    // Whether the platform asks for a game straight from the title splash; no platform of this build does.
    public static final boolean checkPlatform(WCP20083D midlet)
    {
        return false;
    }

    public static final void updateProgress()
    {
        // May run before startApp has made the canvas.
        if (canvas != null)
            canvas.repaint();
    }

    // Runs the online request the prompt asks for, on its own thread, and hands its result to the canvas.
    public static final synchronized void notifyMessage(final int id)
    {
        requestType = id;
        // Each request gets a fresh number. The worker and the 30 s timeout race through
        // takeRequest, and only the first of them reaches the canvas.
        final int request = ++openRequest;
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException exception) {
                }
                if (requestType != 0 && takeRequest(request))
                    canvas.onRequestTimedOut();
            }
        }.start();
        new Thread() {
            public void run() {
                runRequest(id, request);
            }
        }.start();
    }

    private static void runRequest(int id, int request)
    {
        StringBuffer text = new StringBuffer();
        int result;
        switch (id) {
        case 1:
            LevelNode scores = new LevelNode();
            HighScores.fillQueued(scores);
            result = HighScoreClient.submitHighScores(scores);
            // A result that arrives after the timeout or after closeRequest is dropped.
            if (!takeRequest(request))
                return;
            if (result >= 0)
                canvas.onScoresSubmitted(id, result, scores);
            else
                canvas.onSubmitFailed(result);
            return;
        case 2:
        case 3:
            // Id 2 reads the top of the tables (mode 0); id 3 reads around the player (mode 1).
            LevelNode[] tables = readTables(id == 2 ? 0 : 1);
            if (!takeRequest(request))
                return;
            if (tables != null)
                canvas.onTablesReceived(tables, id == 2 ? 0 : 1);
            else
                canvas.onRequestFailed(-1);
            return;
        case 4:
            result = HighScoreClient.registerUser(SaveSlotScreen.enteredName, enteredNumber, text);
            if (!takeRequest(request))
                return;
            if (result > 0)
                canvas.onRegistered(SaveSlotScreen.enteredName, text.toString());
            else
                canvas.onRegisterFailed(text.length() > 0 ? text.toString() : null, result);
            return;
        case 5:
            result = HighScoreClient.lookupUserProp("NAME", text);
            if (!takeRequest(request))
                return;
            if (result > 0)
                canvas.onNameFound(text.toString());
            else
                canvas.onNameLookupFailed(result);
            return;
        case 7:
            // the canvas counts the chosen rating from the end of its list; the server is sent the rating itself
            result = HighScoreClient.rateGame((serviceTextId == 354 ? SaveSlotScreen.starRatingIds.length
                    : SaveSlotScreen.numberRatingIds.length) + 1 - ratingFromEnd, null);
            if (!takeRequest(request))
                return;
            if (result > 0)
                canvas.onGameRated(ratingFromEnd);
            else
                canvas.onRequestFailed(result);
            return;
        }
    }

    // The nine tables (GLOBAL, CHALLENGE1-7, SURVIVAL), five rows each, from the top or around the player.
    private static LevelNode[] readTables(int mode)
    {
        // Asks for five rows in each of the nine tables named in STAGE_NAMES.
        DataInputStream in = HighScoreClient.getHighScoresStream(mode, 5, LevelNode.STAGE_NAMES, 9);
        if (in == null)
            return null;
        LevelNode[] tables = new LevelNode[9];
        try {
            for (int i = 0; i < 9; i++) {
                tables[i] = new LevelNode();
                // Each table is led by an int status. A negative status, a failed table read or
                // any exception gives null, so the caller reports -1.
                if (in.readInt() < 0 || tables[i].read(in, LevelNode.STAGE_NAMES[i]) < 0)
                    return null;
            }
            return tables;
        } catch (Exception exception) {
            return null;
        } finally {
            // The stream is closed on every path, even after a failed read.
            try {
                in.close();
            } catch (Exception exception) {
            }
        }
    }

    // The request is over: its prompt is gone and it no longer times out.
    public static final void stopProgress()
    {
        requestType = 0;
    }

    // Drops the open request: what it still brings is not handed on.
    public static final synchronized void closeRequest()
    {
        // Moves past the open number, so neither its worker nor its timeout matches any more.
        openRequest++;
    }

    // Whether this request is still open; it is closed as its result or its timeout is handed on, once.
    private static synchronized boolean takeRequest(int request)
    {
        if (openRequest != request)
            return false;
        // The bump closes the request, so whichever of result and timeout comes second gets false.
        openRequest++;
        return true;
    }
}
