// Stand-in for JSR-184 M3G (javax.microedition.m3g): no renderer is rebuilt; Graphics3D binds, clears and renders nothing.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {

    public static final int ALPHA = 64;
    public static final int ALPHA_ADD = 65;
    public static final int MODULATE = 66;
    public static final int MODULATE_X2 = 67;
    public static final int REPLACE = 68;

    private boolean depthTest = true;

    public CompositingMode() {
    }

    /**
     * The mode is ignored and not checked, unlike JSR-184, which stores it and rejects unknown
     * values.
     */
    public void setBlending(int mode) {
    }

    public void setDepthOffset(float factor, float units) {
    }

    public void setDepthWriteEnable(boolean enable) {
    }

    public void setAlphaWriteEnable(boolean enable) {
    }

    public void setAlphaThreshold(float threshold) {
    }

    public void setDepthTestEnable(boolean enable) {
        depthTest = enable;
    }

    public boolean isDepthTestEnabled() {
        return depthTest;
    }
}
