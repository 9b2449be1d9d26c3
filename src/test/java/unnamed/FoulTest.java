package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Two players, 9-ball: after the lag and the break, a shot that hits no ball is a foul; the turn passes to the other
// player with ball in hand, who moves the cue ball with the arrows and puts it down with FIRE to aim from there.
public class FoulTest
{
    @Test
    public void aFoulPassesTheTurnWithBallInHand()
    {
        Emulator.startToMainMenu();
        QuickMatch.start(172, 122);
        java.util.List<String> seen = new java.util.ArrayList<>();
        Arcade.toAim(seen);
        Arcade.shoot(8); // the lag, one player
        Arcade.toAim(seen);
        Arcade.shoot(8); // and the other
        Emulator.waitFor("the rack", () -> {
            if (GameScreen.messageCount != 0)
                Emulator.key(Emulator.FIRE);
            // Ten balls means the nine-ball rack and the cue ball are in place.
            return GameScreen.ballCount == 10;
        });
        Arcade.toAim(seen);
        Arcade.aimAt(1);
        Arcade.shoot(15); // the break
        Arcade.toAim(seen);
        int shooter = BallPool.getCurrentPlayer();
        // An aim that meets no ball, so the shot is a foul.
        GameScreen.aimAngle = clearAim();
        Arcade.shoot(2);
        Emulator.waitFor("ball in hand", () -> {
            if (GameScreen.messageCount != 0) {
                seen.add(Emulator.message());
                Emulator.key(Emulator.FIRE);
            }
            return GameScreen.state == 6 && GameScreen.messageCount == 0;
        });
        assertTrue("the foul told: " + seen, seen.stream().anyMatch(m -> m != null && m.startsWith("Foul!")));
        // The players are 0 and 1, so XOR with 1 gives the other player.
        assertEquals("the other player's turn", shooter ^ 1, BallPool.getCurrentPlayer());
        float x = GameScreen.balls[0].position.x, y = GameScreen.balls[0].position.y;
        Emulator.hold(Emulator.UP, 600);
        // Compares the cue ball's squared distance from the table origin, to within 1.
        assertNotEquals("the cue ball moved", x * x + y * y, GameScreen.balls[0].position.x * GameScreen.balls[0].position.x
                + GameScreen.balls[0].position.y * GameScreen.balls[0].position.y, 1);
        Emulator.waitFor("a free spot", () -> { // FIRE puts it down only off the other balls
            // validPlacement stays false while the cue ball overlaps a ball, so it is nudged up
            // 200 ms at a time.
            if (!(Boolean) Arcade.field("validPlacement"))
                Emulator.hold(Emulator.UP, 200);
            return (Boolean) Arcade.field("validPlacement");
        });
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("the aim from there", () -> GameScreen.state == 0);
        assertEquals(shooter ^ 1, BallPool.getCurrentPlayer());
    }

    // An aim along which the cue ball meets no ball.
    private static int clearAim()
    {
        Vec2 c = GameScreen.balls[0].position;
        // 64 directions, 64 units (5.625°) apart, in the same angle convention as Arcade.aimAt.
        for (int a = 0; a < 4096; a += 64) {
            double dx = Math.sin(a * Math.PI / 2048), dy = Math.cos(a * Math.PI / 2048);
            boolean clear = true;
            for (int i = 1; i < GameScreen.ballCount; i++) {
                Vec2 b = GameScreen.balls[i].position;
                // t is how far along the aim the ball lies; ex and ey are the ball's sideways
                // offset from the aim line.
                double t = (b.x - c.x) * dx + (b.y - c.y) * dy;
                double ex = c.x + t * dx - b.x, ey = c.y + t * dy - b.y;
                // A ball blocks the aim if it is on the table, ahead of the cue ball, and closer
                // to the line than two radii: (2 × 6.640625)² ≈ 176.4, plus a margin of 10.
                if ((GameScreen.balls[i].flags & 0xe) == 0 && t > 0 && ex * ex + ey * ey < 4 * 6.640625 * 6.640625 + 10)
                    clear = false;
            }
            if (clear)
                return a;
        }
        throw new AssertionError("no clear aim");
    }
}
