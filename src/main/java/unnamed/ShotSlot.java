package unnamed;

// One ball's state (position, velocity, flags and spins), kept to put the balls back as they were.
public final class ShotSlot
{
    /**
     * Every slot makes its own vectors, so two slots never share a position or a velocity.
     */
    public Vec2 position = new Vec2();
    public Vec2 velocity = new Vec2();
    public int flags;
    public float topSpin;
    public float sideSpin;
    public float perpendicularSpin;
}
