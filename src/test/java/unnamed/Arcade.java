package unnamed;

import static unnamed.Emulator.FIRE;

// The arcade tests' way through the game: Career → Arcade, into play, and shots taken as the aim and power states
// take them (the aim angle set as LEFT/RIGHT set it, FIRE pressed when the swinging power meter shows the power).
final class Arcade
{
    // From start-up to the Arcade menu (state 33), naming the player on the first visit to Career.
    static void startToArcade()
    {
        Emulator.startToMainMenu();
        Emulator.key(Emulator.DOWN);
        Emulator.key(FIRE);
        // This wait expects name entry. A name already restored skips state 41, and this wait then
        // times out.
        Emulator.waitState(41);
        Emulator.key(FIRE);
        Emulator.waitState(17);
        Emulator.key(Emulator.DOWN);
        Emulator.key(FIRE);
        Emulator.waitState(33);
    }

    // FIRE on a stage screen, through the loading tip, into play.
    static void play()
    {
        Emulator.key(FIRE);
        // The loading tip is not always shown, so this waits for either play or the tip.
        Emulator.waitFor("the game to load", () -> GameScreen.menuState == 1 || TaskScheduler.isWaitingOnTip());
        if (TaskScheduler.isWaitingOnTip())
            Emulator.key(FIRE);
        Emulator.waitFor("the game", () -> GameScreen.menuState == 1);
    }

    // Reads each message as it is shown and dismisses it, skips a challenge's countdown, until the player aims.
    static void toAim(java.util.List<String> seen)
    {
        Emulator.waitFor("the aim", () -> {
            if (GameScreen.messageCount != 0) {
                read(seen);
                Emulator.key(FIRE);
            } else if (GameScreen.state == 2) {
                Emulator.key(Emulator.RIGHT_SOFT);
            } else if (GameScreen.state == 6) {
                Emulator.key(FIRE); // ball in hand: where it was put
            }
            return GameScreen.menuState == 1 && GameScreen.state == 0 && GameScreen.messageCount == 0;
        });
        Emulator.pause(500);
    }

    // Dismisses the messages until the front end shows the given state.
    static void toMenu(int state, java.util.List<String> seen)
    {
        Emulator.waitFor("menu state " + state, () -> {
            if (GameScreen.menuState == 1 && GameScreen.messageCount != 0) {
                read(seen);
                Emulator.key(FIRE);
            }
            return GameScreen2.currentState == state && GameScreen.menuState == 0 && !TaskScheduler.isLoading();
        });
        Emulator.pause(1200);
    }

    static void read(java.util.List<String> seen)
    {
        String text = ((String[]) field("messageTexts"))[0];
        // The same message is read on every poll until it is dismissed, so a repeat of the last
        // entry is not added again.
        if (seen != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(text)))
            seen.add(text);
    }

    // Aims the cue ball at the ghost-ball spot that sends the ball into its nearest pocket.
    static void aimAt(int ball)
    {
        Vec2 b = GameScreen.balls[ball].position, c = GameScreen.balls[0].position, pocket = null;
        for (Vec2 p : GameScreen.pocketTargets)
            if (pocket == null || dist(p, b) < dist(pocket, b))
                pocket = p;
        // dist is squared, so l is the true distance from the ball to the pocket.
        double l = Math.sqrt(dist(pocket, b));
        // The ghost ball sits one ball diameter (2 × 6.640625 = 13.28125) behind the object ball,
        // on the line from the pocket through the ball.
        double gx = b.x - 13.28125 * (pocket.x - b.x) / l, gy = b.y - 13.28125 * (pocket.y - b.y) / l;
        // There are 4096 units to a turn, with 0 along +y and angles growing toward +x. Aiming
        // along +x gives atan2(1, 0) = π/2, which is 1024.
        GameScreen.aimAngle = (int) Math.round(Math.atan2(gx - c.x, gy - c.y) * 4096 / (2 * Math.PI));
    }

    private static double dist(Vec2 a, Vec2 b)
    {
        // The squared distance is enough for comparing, so no root is taken.
        return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
    }

    // FIRE to the power meter (through the preset power and the hints), FIRE again when it swings up to the power.
    static void shoot(float power)
    {
        Emulator.waitFor("the power meter", () -> {
            if (GameScreen.messageCount != 0 || GameScreen.state == 0 || GameScreen.state == 7)
                Emulator.key(FIRE);
            return GameScreen.state == 3 && GameScreen.messageCount == 0;
        });
        // Starting at 15 means the first reading counts as rising only above 15.
        float[] last = { 15 };
        Emulator.waitFor("power " + power, () -> {
            float now = GameScreen.powerLevel;
            boolean rising = now > last[0];
            last[0] = now;
            // FIRE comes while the meter is rising, within 0.75 below the power: for power 8,
            // between 7.25 and 8.
            return rising && now > power - 0.75F && now <= power;
        });
        Emulator.key(FIRE);
        Emulator.waitFor("the shot", () -> GameScreen.state != 3);
    }

    // Takes balls off the table as FormationTable leaves the unused ones.
    static void takeOff(int... balls)
    {
        for (int i : balls) {
            // Flags 0xe and a positive z mark a ball as off the table; a ball on the table lies at
            // z = -6.640625.
            GameScreen.balls[i].flags |= 0xe;
            GameScreen.balls[i].position.z = 13.28125F;
        }
    }

    // The value a HUD counter of GameScreen shows (arcadeScore: the score; arcadeClock: the clock).
    static int hud(String name)
    {
        return ((DigitDisplay) field(name)).targetValue;
    }

    static Object field(String name)
    {
        try {
            java.lang.reflect.Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            // The fields are static, so no instance is passed.
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
