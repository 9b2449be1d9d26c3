// Stand-in for JSR-184 M3G (javax.microedition.m3g): no renderer is rebuilt; Graphics3D binds, clears and renders nothing.
package javax.microedition.m3g;

/** A 4x4 float matrix, row-major; postX(M) means this = this * M. */
public class Transform {

    private final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    public void set(Transform transform) {
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    public void get(float[] matrix) {
        if (matrix.length < 16) {
            throw new IllegalArgumentException("matrix.length < 16");
        }
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    /** Sets this matrix from 16 row-major values. */
    void set(float[] matrix) {
        // A matrix shorter than 16 fails in arraycopy with ArrayIndexOutOfBoundsException, and
        // this method is package-private. M3G's set(float[]) is public and throws
        // IllegalArgumentException for a length under 16.
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    public void postMultiply(Transform transform) {
        postMultiply(transform.m);
    }

    private void postMultiply(float[] b) {
        float[] r = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                float s = 0.0f;
                for (int k = 0; k < 4; k++) {
                    s += m[row * 4 + k] * b[k * 4 + col];
                }
                r[row * 4 + col] = s;
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    public void postTranslate(float tx, float ty, float tz) {
        postMultiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
    }

    public void postScale(float sx, float sy, float sz) {
        postMultiply(new float[] { sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1 });
    }

    /** Rotation by angle degrees, counter-clockwise about the (normalised) axis. */
    public void postRotate(float angle, float ax, float ay, float az) {
        double len = Math.sqrt((double) ax * ax + (double) ay * ay + (double) az * az);
        if (len == 0.0) {
            if (angle != 0.0f) {
                throw new IllegalArgumentException("rotation axis is zero");
            }
            return;
        }
        double x = ax / len, y = ay / len, z = az / len;
        double a = Math.toRadians(angle);
        double c = Math.cos(a), s = Math.sin(a), t = 1.0 - c;
        postMultiply(new float[] {
                (float) (t * x * x + c), (float) (t * x * y - s * z), (float) (t * x * z + s * y), 0,
                (float) (t * x * y + s * z), (float) (t * y * y + c), (float) (t * y * z - s * x), 0,
                (float) (t * x * z - s * y), (float) (t * y * z + s * x), (float) (t * z * z + c), 0,
                0, 0, 0, 1 });
    }

    /** Gauss-Jordan elimination with partial pivoting. */
    public void invert() {
        double[] a = new double[16];
        double[] inv = new double[16];
        for (int i = 0; i < 16; i++) {
            a[i] = m[i];
            inv[i] = (i % 5 == 0) ? 1.0 : 0.0;
        }
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int row = col + 1; row < 4; row++) {
                if (Math.abs(a[row * 4 + col]) > Math.abs(a[pivot * 4 + col])) {
                    pivot = row;
                }
            }
            double p = a[pivot * 4 + col];
            if (p == 0.0 || Double.isNaN(p) || Double.isInfinite(p)) {
                throw new ArithmeticException("matrix is not invertible");
            }
            for (int k = 0; k < 4; k++) {
                double tmp = a[col * 4 + k];
                a[col * 4 + k] = a[pivot * 4 + k];
                a[pivot * 4 + k] = tmp;
                tmp = inv[col * 4 + k];
                inv[col * 4 + k] = inv[pivot * 4 + k];
                inv[pivot * 4 + k] = tmp;
            }
            for (int k = 0; k < 4; k++) {
                a[col * 4 + k] /= p;
                inv[col * 4 + k] /= p;
            }
            for (int row = 0; row < 4; row++) {
                double f = a[row * 4 + col];
                if (row != col && f != 0.0) {
                    for (int k = 0; k < 4; k++) {
                        a[row * 4 + k] -= f * a[col * 4 + k];
                        inv[row * 4 + k] -= f * inv[col * 4 + k];
                    }
                }
            }
        }
        for (int i = 0; i < 16; i++) {
            m[i] = (float) inv[i];
        }
    }

    /** Multiplies each group of 4 floats, as a column vector, by this matrix, in place. */
    public void transform(float[] vectors) {
        if (vectors.length % 4 != 0) {
            throw new IllegalArgumentException("vectors.length is not a multiple of 4");
        }
        for (int v = 0; v < vectors.length; v += 4) {
            float x = vectors[v], y = vectors[v + 1], z = vectors[v + 2], w = vectors[v + 3];
            for (int row = 0; row < 4; row++) {
                vectors[v + row] = m[row * 4] * x + m[row * 4 + 1] * y + m[row * 4 + 2] * z + m[row * 4 + 3] * w;
            }
        }
    }
}
