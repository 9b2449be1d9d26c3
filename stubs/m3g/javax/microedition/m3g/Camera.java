// Stand-in for JSR-184 M3G (javax.microedition.m3g): no renderer is rebuilt; Graphics3D binds, clears and renders nothing.
package javax.microedition.m3g;

public class Camera extends Node {

    public static final int GENERIC = 48;
    public static final int PARALLEL = 49;
    public static final int PERSPECTIVE = 50;

    private int type = GENERIC;
    private float fovyOrHeight;
    private float aspect;
    private float near;
    private float far;

    public Camera() {
    }

    /** As JSR-184, except that a NaN or infinite aspect ratio is stored without complaint. */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        if (fovy <= 0.0f || fovy >= 180.0f || aspectRatio <= 0.0f || near <= 0.0f || far <= 0.0f) {
            throw new IllegalArgumentException("bad perspective parameters");
        }
        set(PERSPECTIVE, fovy, aspectRatio, near, far);
    }

    public void setParallel(float height, float aspectRatio, float near, float far) {
        if (height <= 0.0f || aspectRatio <= 0.0f) {
            throw new IllegalArgumentException("bad parallel parameters");
        }
        set(PARALLEL, height, aspectRatio, near, far);
    }

    private void set(int type, float fovyOrHeight, float aspect, float near, float far) {
        this.type = type;
        this.fovyOrHeight = fovyOrHeight;
        this.aspect = aspect;
        this.near = near;
        this.far = far;
    }

    /** Fills transform (if not null) with the projection matrix and returns the projection type. */
    public int getProjection(Transform transform) {
        if (transform != null) {
            float n = near, f = far;
            if (type == PERSPECTIVE) {
                float c = (float) (1.0 / Math.tan(Math.toRadians(fovyOrHeight) / 2.0));
                transform.set(new float[] {
                        c / aspect, 0, 0, 0,
                        0, c, 0, 0,
                        0, 0, (f + n) / (n - f), 2.0f * f * n / (n - f),
                        0, 0, -1, 0 });
            } else if (type == PARALLEL) {
                float h = fovyOrHeight;
                transform.set(new float[] {
                        2.0f / (aspect * h), 0, 0, 0,
                        0, 2.0f / h, 0, 0,
                        0, 0, -2.0f / (f - n), -(f + n) / (f - n),
                        0, 0, 0, 1 });
            } else {
                // This stub has no setGeneric, so a GENERIC camera always yields the identity
                // matrix here, where JSR-184 yields the matrix last passed to setGeneric.
                transform.setIdentity();
            }
        }
        return type;
    }
}
