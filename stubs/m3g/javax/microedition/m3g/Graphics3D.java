// Stand-in for JSR-184 M3G (javax.microedition.m3g): no renderer is rebuilt; Graphics3D clears the bound target to black and renders nothing.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** Draws no nodes; every call accepts null nodes, null transforms and any light index. */
public final class Graphics3D {

    private static Graphics3D instance;

    private int lightCount;

    private Graphics target;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        // M3G throws IllegalStateException when a target is already bound. This stub just rebinds.
        this.target = (Graphics) target;
    }

    /** Fills the bound target's clip rectangle with black, as a null background clears it. */
    public void clear(Background background) {
        target.setColor(0x000000);
        target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
    }

    public void releaseTarget() {
        target = null;
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    /** Returns the index the light would have. */
    public int addLight(Light light, Transform transform) {
        return lightCount++;
    }

    public void setLight(int index, Light light, Transform transform) {
    }

    public void resetLights() {
        lightCount = 0;
    }

    public void render(Node node, Transform transform) {
    }
}
