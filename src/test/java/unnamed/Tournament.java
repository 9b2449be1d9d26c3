package unnamed;

import static unnamed.Emulator.FIRE;

// The tournament tests' way through Career -> Tournament, and frames settled with the developer code #1984
// ('2' wins the frame, or the lag, for the player; '8' loses it).
final class Tournament
{
    // From the main menu through Career, Tournament -> New Tournament and the game type to the bracket (state 2).
    static void startNew(int gameType)
    {
        Emulator.toCareer();
        Emulator.pick(147);
        Emulator.waitState(1);
        Emulator.pick(150);
        Emulator.waitState(20);
        Emulator.pick(gameType);
        Emulator.waitState(2);
    }

    // Dismisses what is shown and settles the lag or frame being played for or against the player, until the condition holds.
    static void settle(boolean win, java.util.function.BooleanSupplier until)
    {
        Emulator.waitFor("the frames settled", () -> {
            if (until.getAsBoolean())
                return true;
            if (GameScreen.menuState != 1)
                return false;
            // The top five bits of the event's flags give its kind.
            int kind = BallPool.getActiveEvent().flags & 0xf8000000;
            // Messages and phase 0 are passed with FIRE before any code is typed or key sent.
            if (GameScreen.messageCount != 0 || GameScreen.phase == 0)
                Emulator.key(FIRE);
            else if (GameScreen.activeCheat == 1)
                Emulator.key(win ? '2' : '8');
            else if (kind == 0x08000000 || kind == 0x10000000) // the lag or a turn of a frame, not between matches
                Emulator.type('#', '1', '9', '8', '4');
            // Checked again after the key, so a state reached in this poll ends the wait without a
            // further key.
            return until.getAsBoolean();
        });
        if (GameScreen.activeCheat == 1) // typed again while the last key's frame was being settled: off
            Emulator.type('#', '1', '9', '8', '4');
    }

    // Pause menu -> Quit Game -> Yes, back to the main menu.
    static void quit()
    {
        Emulator.key(Emulator.LEFT_SOFT);
        shown(20);
        QuickMatch.pick(189);
        shown(21);
        Emulator.key(FIRE); // Yes
        Emulator.waitState(0);
    }

    // Waits for the in-game menu with this id, opened and still.
    static void shown(int menu)
    {
        Emulator.waitFor("in-game menu " + menu, () -> GameScreen.phase == 0 && (Integer) Arcade.field("currentScreen") == menu
                && !(Boolean) Arcade.field("menuTransition"));
        Emulator.pause(300); // as a player reads it: until a frame has seen no key held, the key that opened it counts as held
    }
}
