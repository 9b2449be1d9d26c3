package unnamed;

import com.iplay.wcp20083d.WCP20083D;

// Runs the MIDlet in MicroEmulator's headless device, in this JVM (one start per test class: surefire forks
// a JVM for each), and drives it with keys as a player would.
final class Emulator
{
    /**
     * Negative codes are the device's soft and direction keys; digits and '#' use their character
     * codes.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static void start()
    {
        start("src/main/jad/WCP20083D.jad");
    }

    // Starts the MIDlet with the properties of this JAD.
    static void start(String jad)
    {
        // Headless.main does not return while the device runs, so it gets its own thread.
        new Thread() {
            public void run() {
                // The system class loader makes the MIDlet's statics the same ones the tests read.
                // The in-memory RMS gives each JVM an empty record store.
                org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad",
                        jad, "--rms", "memory", "com.iplay.wcp20083d.WCP20083D" });
            }
        }.start();
        // The canvas exists only once startApp has run, and by then the emulator's Common instance
        // is set.
        waitFor("the canvas", () -> WCP20083D.canvas != null);
        try {
            // the headless emulator ends the JVM when the MIDlet is destroyed: the test runner's JVM must go on
            java.lang.reflect.Field exit = org.microemu.app.Common.class.getDeclaredField("exitOnMIDletDestroy");
            exit.setAccessible(true);
            java.lang.reflect.Field instance = org.microemu.app.Common.class.getDeclaredField("instance");
            instance.setAccessible(true);
            exit.setBoolean(instance.get(null), false);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    // Whether the game's MIDlet has been destroyed (the emulator went back to its launcher).
    static boolean destroyed()
    {
        return !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof WCP20083D);
    }

    // From start-up through the sound prompt (answered Yes) and the splashes to the main menu.
    static void startToMainMenu()
    {
        startPastSoundPrompt("src/main/jad/WCP20083D.jad");
        waitState(0);
        pause(1500);
    }

    // From start-up through the sound prompt, answered Yes.
    static void startPastSoundPrompt(String jad)
    {
        start(jad);
        waitFor("the sound prompt", () -> GameScreen2.currentState == 13 && !TaskScheduler.isLoading());
        // The pause gives the prompt time to take keys before LEFT_SOFT answers it.
        pause(500);
        key(LEFT_SOFT);
    }

    // The shipped JAD with the online service's properties, its entry point at the server on this port.
    static String onlineJad(int port, String user) throws java.io.IOException
    {
        java.nio.file.Path jad = java.nio.file.Paths.get("target", "online-" + user + ".jad");
        java.nio.file.Files.write(jad, (new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("src/main/jad/WCP20083D.jad")), "UTF-8")
                + "UNITYENTRYPOINT: http://127.0.0.1:" + port + "/unity\nUNITYUSERID: " + user
                + "\nUNITYDEVICEID: 1\nUNITYGAMEID: 20083\n").getBytes("UTF-8"));
        return jad.toString();
    }

    // Starts the online build as this user, logged in by the server on this port, through its greetings to the main menu.
    static void startOnline(int port, String user) throws java.io.IOException
    {
        startPastSoundPrompt(onlineJad(port, user));
        // The login sets restored before the greeting (state 39) and the next screen (state 7).
        waitFor("the login", () -> HighScores.restored);
        waitState(39);
        key(FIRE);
        waitState(7);
        key(FIRE);
        waitState(0);
    }

    // Moves the menu's selection down to the item with this text and picks it.
    static void pick(int textId)
    {
        // Stops after 16 presses so that a missing item cannot loop forever; FIRE then picks
        // whatever is selected.
        for (int i = 0; i < 16 && TextPager.getSelectedId() != textId; i++)
            key(DOWN);
        key(FIRE);
    }

    // Whether the menu of this state shows the item with this text.
    static boolean shown(int state, int textId)
    {
        // The item texts start at column k + 2 of the state's row, and an item with flag 1 counts
        // as not shown.
        for (int k = 1; k < ActionTable.getCount(state); k++)
            if (ActionTable.getTextId(ActionTable.entries[state][k + 2]) == textId)
                return !ActionTable.hasFlag(1, state, k);
        return false;
    }

    static void waitMessage(String text)
    {
        waitFor("the message " + text, () -> text.equals(message()));
    }

    // The text of the message shown over the screen, or null.
    static String message()
    {
        if (GameScreen.messageCount == 0)
            return null;
        StringBuilder text = new StringBuilder();
        // Lines are trimmed and joined by single spaces, so a message compares as one line.
        for (char[] line : TextPager.textLines)
            text.append(new String(line).trim()).append(' ');
        return text.toString().trim();
    }

    // Main menu -> Career; the first time, through name entry (the name offered is confirmed as it is).
    static void toCareer()
    {
        key(DOWN);
        key(FIRE);
        if (!HighScores.restored) {
            waitState(41);
            key(FIRE);
        }
        waitState(17);
    }

    static void keys(int... codes)
    {
        for (int code : codes)
            key(code);
    }

    // The same key pressed again and again, as fast as the menus take keys, until the condition holds.
    static void repeatUntil(int code, java.util.function.BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out pressing " + code);
            ((GameScreen) WCP20083D.canvas).keyPressed(code);
            pause(60);
            ((GameScreen) WCP20083D.canvas).keyReleased(code);
            pause(60);
        }
        pause(300);
    }

    // Keys typed as fast as the frame loop takes them (a developer code).
    static void type(int... codes)
    {
        for (int code : codes) {
            ((GameScreen) WCP20083D.canvas).keyPressed(code);
            pause(60);
            ((GameScreen) WCP20083D.canvas).keyReleased(code);
            pause(60);
        }
    }

    static void key(int code)
    {
        ((GameScreen) WCP20083D.canvas).keyPressed(code);
        // The key is held long enough for a frame to see it, then there is time for the menu to
        // act before the next key.
        pause(100);
        ((GameScreen) WCP20083D.canvas).keyReleased(code);
        pause(400);
    }

    // Holds a key down for a while, as a player keeping it pressed.
    static void hold(int code, long ms)
    {
        ((GameScreen) WCP20083D.canvas).keyPressed(code);
        pause(ms);
        ((GameScreen) WCP20083D.canvas).keyReleased(code);
        pause(400);
    }

    // Waits for the front-end screen, and for its opening to be over, as a player would.
    static void waitState(int state)
    {
        waitFor("menu state " + state, () -> GameScreen2.currentState == state && !TaskScheduler.isLoading());
        // The extra pause covers the screen's opening, as a player would wait for it.
        pause(1200);
    }

    static void waitFor(String what, java.util.function.BooleanSupplier condition)
    {
        waitFor(what, 40000, condition);
    }

    static void waitFor(String what, long ms, java.util.function.BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            // Polls every 50 ms until the limit, 40 s by default.
            pause(50);
        }
    }

    static void pause(long ms)
    {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new RuntimeException(e);
        }
    }
}
