// Stand-in for JSR-184 M3G (javax.microedition.m3g): no renderer is rebuilt; Graphics3D binds, clears and renders nothing.
package javax.microedition.m3g;

public class Material extends Object3D {

    public static final int AMBIENT = 1024;
    public static final int DIFFUSE = 2048;
    public static final int EMISSIVE = 4096;
    public static final int SPECULAR = 8192;

    private int ambient = 0x00333333;
    private int diffuse = 0xFFCCCCCC;
    private int emissive = 0x00000000;
    private int specular = 0x00000000;

    public Material() {
    }

    /** target: one or more of AMBIENT, DIFFUSE, EMISSIVE, SPECULAR; alpha is kept for DIFFUSE only. */
    public void setColor(int target, int ARGB) {
        if (target == 0 || (target & ~(AMBIENT | DIFFUSE | EMISSIVE | SPECULAR)) != 0) {
            throw new IllegalArgumentException("bad color target: " + target);
        }
        if ((target & AMBIENT) != 0) {
            ambient = ARGB & 0x00FFFFFF;
        }
        if ((target & DIFFUSE) != 0) {
            diffuse = ARGB;
        }
        if ((target & EMISSIVE) != 0) {
            emissive = ARGB & 0x00FFFFFF;
        }
        if ((target & SPECULAR) != 0) {
            specular = ARGB & 0x00FFFFFF;
        }
    }

    public int getColor(int target) {
        switch (target) {
        case AMBIENT:
            return ambient;
        case DIFFUSE:
            return diffuse;
        case EMISSIVE:
            return emissive;
        case SPECULAR:
            return specular;
        default:
            throw new IllegalArgumentException("bad color target: " + target);
        }
    }

    /**
     * Shininess is neither stored nor checked here; JSR-184 keeps it and throws
     * IllegalArgumentException for values outside 0 to 128.
     */
    public void setShininess(float shininess) {
    }
}
