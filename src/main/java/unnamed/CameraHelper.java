package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * Shared camera state for the M3G scene. All scratch fields are static and reused, so these
 * methods are not reentrant and must stay on one thread.
 */
public class CameraHelper {

    /** Scale from world radius to projected radius. */
    public static float fovScale = 2.2282286f;

    /** Scratch output array for projection calculations (reused to avoid allocation). */
    private static float[] homogeneousCoords = new float[4];
    /** Aspect ratio = screenWidth / screenHeight. */
    public static float aspect;

    private static Camera perspectiveCam = new Camera();  /** Perspective projection camera. */
    private static Camera parallelCam = new Camera();      /** Parallel projection camera. */

    // ── Scratch objects for frame operations ──
    private static Transform projection = new Transform();                     /** Projection matrix. */
    private static Transform cameraTransform = new Transform();                /** Camera extrinsics transform (rotation + translation). */
    private static Transform bodyTransform = new Transform();                  /** Rotation-only part of the camera pose. */
    private static Transform tempTransform = new Transform();                 /** Scratch Transform for temp calculations. */
    private static Vec2 cameraPos = new Vec2();
    private static Vec2 cameraAngle = new Vec2();
    private static Transform viewProjection = new Transform();           /** Projection scratch. */
    private static Transform inverseView = new Transform();              /** Inverse camera view transform. */

    public static final void initCamera(Graphics3D g3d) {
        // Create base camera transformation
        cameraTransform = new Transform();
        // Float division keeps the fraction, so a 240x320 screen gives 0.75.
        aspect = ((float) GameScreen.screenWidth / (float) GameScreen.screenHeight) * 1.0f;
        // 60 degree vertical field of view; geometry nearer than 1 or farther than 3000 units is
        // clipped.
        perspectiveCam.setPerspective(60.0f, aspect, 1.0f, 3000.0f);
        parallelCam.setParallel(60.0f, aspect, 1.0f, 3000.0f);
        // Build projection matrix
        projection = new Transform();
        perspectiveCam.getProjection(projection);
        // The camera pose is identity until setCameraPose writes it.
        g3d.setCamera(perspectiveCam, cameraTransform);
    }

    /**
     * Uses whatever pose setCameraPose last wrote into cameraTransform.
     */
    public static final void applyCamera(Graphics3D g3d) {
        g3d.setCamera(perspectiveCam, cameraTransform);
    }

    /**
     * Picks up the current screen size. The parallel camera keeps its earlier aspect.
     */
    public static final void resetProjection() {
        // Recalculate aspect ratio before updating projection
        aspect = ((float) GameScreen.screenWidth / (float) GameScreen.screenHeight) * 1.0f;
        perspectiveCam.setPerspective(60.0f, aspect, 1.0f, 3000.0f);
        projection = new Transform();
        perspectiveCam.getProjection(projection);
    }

    /**
     * Project a 3D world position to 2D screen coordinates.
     *
     * @param pos           World position
     * @param out           Receives the screen point (Y-down, origin top-left)
     * @param halfWidth     Half the viewport width
     * @param halfHeight    Half the viewport height
     */
    public static final void projectToScreen(Vec2 pos, ScreenPoint out, int halfWidth, int halfHeight) {
        // Homogeneous point with w = 1 so the camera translation applies to it.
        homogeneousCoords[0] = pos.x;
        homogeneousCoords[1] = pos.y;
        homogeneousCoords[2] = pos.z;
        homogeneousCoords[3] = 1.0f;

        // Get projection matrix
        perspectiveCam.getProjection(viewProjection);
        // Get view matrix by inverting the camera transform
        inverseView.set(cameraTransform);

        // The view matrix is the inverse of the camera's world pose. It is inverted on each call
        // because the pose may have changed.
        inverseView.invert();

        // Apply view and projection transformations
        inverseView.transform(homogeneousCoords);
        viewProjection.transform(homogeneousCoords);

        // Perspective divide: w component is at homogeneousCoords[3]
        homogeneousCoords[0] = (homogeneousCoords[0] / homogeneousCoords[3]) * halfWidth + halfWidth;
        homogeneousCoords[1] = halfHeight - (homogeneousCoords[1] / homogeneousCoords[3]) * halfHeight;  // Y-down screen space

        // Adding 0.5 then truncating rounds non-negative values to nearest; negative values round
        // toward zero.
        out.x = (int) (homogeneousCoords[0] + 0.5f);
        out.y = (int) (homogeneousCoords[1] + 0.5f);
    }

    /**
     * Overwrites the same scratch fields as projectToScreen.
     */
    public static final boolean isOnScreen(Vec2 pos, float radius, int halfWidth, int halfHeight) {
        homogeneousCoords[0] = pos.x;
        homogeneousCoords[1] = pos.y;
        homogeneousCoords[2] = pos.z;
        homogeneousCoords[3] = 1.0f;

        // Get projection matrix
        perspectiveCam.getProjection(viewProjection);
        // Get view matrix by inverting the camera transform
        inverseView.set(cameraTransform);

        inverseView.invert();

        // Apply view and projection transformations
        inverseView.transform(homogeneousCoords);
        viewProjection.transform(homogeneousCoords);

        // Perspective divide: w component is at homogeneousCoords[3]
        homogeneousCoords[0] = (homogeneousCoords[0] / homogeneousCoords[3]) * halfWidth + halfWidth;
        homogeneousCoords[1] = halfHeight - (homogeneousCoords[1] / homogeneousCoords[3]) * halfHeight;

        int screenX = (int) (homogeneousCoords[0] + 0.5f);
        int screenY = (int) (homogeneousCoords[1] + 0.5f);
        int screenZ = (int) (homogeneousCoords[2] + 0.5f);

        // Radius is in world units, convert to projected (approx linear scaling at depth z)
        float projectedRadius = radius * fovScale / homogeneousCoords[2] * halfWidth;

        // Check if outside viewport
        boolean outsideX = screenX < -projectedRadius || screenX > halfWidth * 2 + projectedRadius;
        boolean outsideY = screenY < -projectedRadius || screenY > halfHeight * 2 + projectedRadius;
        boolean depthValid = screenZ >= 0;

        // A radius of 0 tests the bare point; a larger radius widens the accepted band on every
        // side.
        return !outsideX && !outsideY && depthValid;
    }

    /**
     * Orbit pose: translate to position, yaw about Z, pitch about X, then back off cameraDistance
     * along the rotated Z axis. Changing this order moves the camera somewhere else.
     */
    public static final void setCameraPose(Vec2 position, Vec2 angles, float cameraDistance) {
        cameraTransform.setIdentity();
        bodyTransform.setIdentity();

        // Translate to position
        cameraTransform.postTranslate(position.x, position.y, position.z);
        // Apply rotations around origin
        cameraTransform.postRotate(angles.z, 0.0f, 0.0f, 1.0f);
        cameraTransform.postRotate(angles.x, 1.0f, 0.0f, 0.0f);

        // Rotation-only copy of the pose, applied in the same order.
        bodyTransform.postRotate(angles.z, 0.0f, 0.0f, 1.0f);
        bodyTransform.postRotate(angles.x, 1.0f, 0.0f, 0.0f);

        // Translate back along viewing direction
        cameraTransform.postTranslate(0.0f, 0.0f, cameraDistance);

        // Extract the camera world position from the translation column
        float[] matrix = new float[16];
        // Transform.get fills the matrix row by row, so the translation sits at 3, 7 and 11.
        cameraTransform.get(matrix);
        cameraPos.x = matrix[3];
        cameraPos.y = matrix[7];
        cameraPos.z = matrix[11];

        cameraAngle.x = angles.x;
        // Only pitch and yaw are kept; roll is always 0.
        cameraAngle.y = 0;
        cameraAngle.z = angles.z;
    }

    /**
     * Returns the shared instance. The next setCameraPose overwrites it.
     */
    public static final Transform getBodyTransform() {
        return bodyTransform;
    }

    /**
     * Measures to the camera position from the last setCameraPose, using doubles to limit
     * rounding.
     */
    public static final float distanceToCamera(Vec2 vec) {
        // Euclidean distance from world position vec to camera
        double dx = vec.x - cameraPos.x;
        double dy = vec.y - cameraPos.y;
        double dz = vec.z - cameraPos.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Same composition as setCameraPose, but touches no camera state. The arguments come in a
     * different order: angles before position.
     */
    public static final void computeWorldPos(Vec2 angles, Vec2 position, float cameraDistance, Vec2 out) {
        // World position at cameraDistance along the view direction of the pose (position, angles)
        tempTransform.setIdentity();
        tempTransform.postTranslate(position.x, position.y, position.z);
        tempTransform.postRotate(angles.z, 0.0f, 0.0f, 1.0f);
        tempTransform.postRotate(angles.x, 1.0f, 0.0f, 0.0f);
        tempTransform.postTranslate(0.0f, 0.0f, cameraDistance);

        // Extract world position from the transformed point
        float[] matrix = new float[16];
        tempTransform.get(matrix);
        out.x = matrix[3];
        out.y = matrix[7];
        out.z = matrix[11];
    }

    public static final float getCameraAngleX() {
        return cameraAngle.x;
    }
}
