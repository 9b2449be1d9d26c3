package unnamed;

import static unnamed.Emulator.FIRE;

// The quick-match tests' way in and out: main menu -> Quick Match -> players -> game type, past the versus screen;
// and out through the pause menu.
final class QuickMatch
{
    // From the main menu to the lag: players is text 171 (Player vs CPU) or 172 (Player vs Player).
    static void start(int players, int gameType)
    {
        Emulator.pick(170);
        Emulator.waitState(29);
        Emulator.pick(players);
        Emulator.waitState(20);
        Emulator.pick(gameType);
        Arcade.play();
        Emulator.waitFor("the versus screen", () -> GameScreen.phase == 0);
        Emulator.pause(1000);
        Emulator.key(FIRE);
    }

    // Moves the in-game menu's selection to the item with this text and picks it.
    static void pick(int textId)
    {
        // Tries at most 8 DOWNs. If the text is never reached, the loop ends on whatever is
        // selected and FIRE picks that.
        for (int i = 0; i < 8 && ((int[]) Arcade.field("menuItems"))[(Integer) Arcade.field("selectedItem")] != textId; i++)
            Emulator.key(Emulator.DOWN);
        Emulator.key(FIRE);
    }
}
