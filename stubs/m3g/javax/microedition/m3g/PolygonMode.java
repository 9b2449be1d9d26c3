// Stand-in for JSR-184 M3G (javax.microedition.m3g): no renderer is rebuilt; Graphics3D binds, clears and renders nothing.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {

    public static final int CULL_BACK = 160;
    public static final int CULL_FRONT = 161;
    public static final int CULL_NONE = 162;
    public static final int SHADE_FLAT = 164;
    public static final int SHADE_SMOOTH = 165;

    public PolygonMode() {
    }

    public void setShading(int mode) {
    }

    public void setCulling(int mode) {
    }

    public void setTwoSidedLightingEnable(boolean enable) {
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
    }
}
