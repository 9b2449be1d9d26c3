// Stand-in for JSR-184 M3G (javax.microedition.m3g): no renderer is rebuilt; Graphics3D binds, clears and renders nothing.
package javax.microedition.m3g;

public class Light extends Node {

    public static final int AMBIENT = 128;
    public static final int DIRECTIONAL = 129;

    public Light() {
    }

    public void setColor(int RGB) {
    }

    public void setIntensity(float intensity) {
    }

    public void setMode(int mode) {
    }
}
