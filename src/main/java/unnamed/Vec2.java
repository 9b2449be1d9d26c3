package unnamed;

// A 3-D float vector with a fourth float (a shot's power, a camera's distance or field of view),
// and a pool of temporaries that callers take with obtain() and give back with release().
public final class Vec2
{
    private static Vec2[] pool;
    private static int poolCount;

    public float x;
    public float y;
    public float z;
    public float magnitude;

    public Vec2()
    {
    }

    public Vec2(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static void init()
    {
        pool = new Vec2[32];
        for (poolCount = 0; poolCount < pool.length; poolCount++)
            pool[poolCount] = new Vec2();
    }

    public static Vec2 obtain()
    {
        return poolCount > 0 ? pool[--poolCount] : new Vec2();
    }

    public static void release(Vec2 vec)
    {
        if (pool != null && poolCount < pool.length)
            pool[poolCount++] = vec;
    }

    public final void set(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void set(Vec2 vec)
    {
        x = vec.x;
        y = vec.y;
        z = vec.z;
        magnitude = vec.magnitude;
    }

    public final void add(Vec2 vec)
    {
        x += vec.x;
        y += vec.y;
        z += vec.z;
    }

    // out = this + vec
    public final void addTo(Vec2 vec, Vec2 out)
    {
        out.set(x + vec.x, y + vec.y, z + vec.z);
    }

    // out = this - vec
    public final void subtract(Vec2 vec, Vec2 out)
    {
        out.set(x - vec.x, y - vec.y, z - vec.z);
    }

    public final void scale(float factor)
    {
        x *= factor;
        y *= factor;
        z *= factor;
    }

    // out = this * factor
    public final void scaleTo(float factor, Vec2 out)
    {
        out.set(x * factor, y * factor, z * factor);
    }

    public final float dot(Vec2 vec)
    {
        return x * vec.x + y * vec.y + z * vec.z;
    }

    public final void normalize()
    {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        if (length > 0.0F)
            scale(1.0F / length);
    }
}
