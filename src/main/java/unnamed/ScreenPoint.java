package unnamed;

// A point on the screen, in pixels, as CameraHelper.projectToScreen writes it.
public final class ScreenPoint
{
    public int x;
    public int y;
}
