/*
 * Builds and draws a 3D pool scene with the M3G API: the balls, the arena and table, the guide
 * circle, aim markers, and the player and cue models. initScene must run first, because it creates
 * the Graphics3D instance, the lights, the transform slots, the arena texture and the shared
 * flat-shading PolygonMode that later init and load methods attach to their appearances. The
 * remaining init and load methods fill shared static arrays of appearances, compositing modes,
 * meshes and transforms. render then reads those arrays every frame, using transforms[5] as
 * scratch space for each draw. There are ordering dependencies: loadArena creates appearances[2]
 * and arenaGroup before loadTable uses them, and loadPlayerModels creates the appearances that
 * setPlayerTextures fills with textures.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class ArenaRenderer
{
    // Scope bits: arena geometry (ambient light) and balls (directional light)
    private static final int ARENA_SCOPE = 131072;

    /**
     * In M3G a light reaches a mesh only when their scope masks share a bit. The ball and stripe
     * meshes carry both bits, so both lights reach them, while the arena meshes carry only the
     * ambient bit.
     */
    private static final int BALL_SCOPE = 262144;

    /**
     * Holds the Graphics3D singleton fetched in initScene; every bind, light change and render
     * call goes through it.
     */
    private static Graphics3D renderer;

    /**
     * Counts the lights added in initScene. The directional light is added last, so render uses
     * lightCount - 1 as its slot: 1 when two lights are added.
     */
    private static int lightCount = 0;

    private static Light ambientLight;

    private static Light directionalLight;

    /**
     * Slots used here: 0 ball and stripe meshes, 1 circle meshes, 2 arena and table, 3 ring mesh,
     * 5 aim marker, 6 a replace mode with a strong depth offset, 8 guide circle.
     */
    public static Appearance[] appearances = new Appearance[10];

    /**
     * Shared by every ball and stripe mesh through appearances[0], so its diffuse and ambient
     * colours are rewritten before each ball is drawn.
     */
    public static Material ballMaterial = new Material();

    public static Material markerMaterial = new Material();

    /**
     * Used by appearances 0 and 6. Shading stays at the PolygonMode default, unlike polygonMode,
     * which initScene sets to flat.
     */
    public static PolygonMode spritePolygonMode = new PolygonMode();

    /**
     * Configured in initScene for flat shading with back-face culling, and shared by the arena,
     * table, circle, marker, guide and player appearances.
     */
    public static PolygonMode polygonMode = new PolygonMode();

    /**
     * Slots: 0 circles, 1 opaque balls, 2 marker, 3 arena and table, 5 guide circle, 6 used by
     * appearances[6], 7 translucent balls without depth writes.
     */
    private static CompositingMode[] compositingModes = new CompositingMode[8];

    /**
     * Slots: 0 player model, 1 cue model, 2 arena group, 4 directional light, 5 scratch for each
     * draw call, 6 a copy of a ball's translation.
     */
    private static Transform[] transforms = new Transform[7];

    private static Texture2D arenaTexture;

    private static Texture2D headTexture;

    private static Texture2D bodyTexture;

    /**
     * Parent of the arena mesh chosen in loadArena and, once loadTable has run, the table mesh; it
     * is drawn with transforms[2].
     */
    private static Group arenaGroup = null;

    private static Mesh arenaMeshA = null;

    private static Mesh arenaMeshB = null;

    /**
     * Stays null until loadTable succeeds, which is what keeps loadTable from loading the table
     * twice.
     */
    private static Mesh tableMesh = null;

    /**
     * Index 0 is the player model root, index 1 the cue model root, both loaded in
     * loadPlayerModels.
     */
    private static Object3D[] models = new Object3D[2];

    private static Appearance headAppearance;

    private static Appearance bodyAppearance;

    /**
     * Starts at -1 so the first setPlayerTextures call never matches the cached pair and always
     * loads textures.
     */
    private static int playerId = -1;

    private static int imageOffset = -1;

    /**
     * Equals 850 times fixedPointScale, so it is exact on the 1/128 grid used for short vertex
     * positions; marker and cue offsets use it or its double, 13.28125.
     */
    private static final float ballRadius = 6.640625f;

    /**
     * Two rectangles in texel units: the first spans u 0 to 32 and the second u 32 to 64, both
     * over v 0 to 64.
     */
    private static final short[][] uvCoords = { { 0, 64, 32, 64, 32, 0, 0, 0 },
            { 32, 64, 64, 64, 64, 0, 32, 0 } };

    /**
     * Number of ball detail levels actually built. With the loop in initBallMeshes only level 0
     * qualifies, so this ends at 1.
     */
    private static int ballMeshCount = 0;

    private static int circleMeshCount = 0;

    private static int stripeMeshCount = 0;

    private static Mesh[] ballMeshes = new Mesh[3];

    private static Mesh[] stripeMeshes = new Mesh[3];

    private static Mesh[] circleMeshes = new Mesh[3];

    private static Mesh guideCircleMesh;

    private static Mesh markerMesh;

    private static VertexBuffer[] ballVertexBuffers = new VertexBuffer[3];

    private static IndexBuffer[] ballIndexBuffers = new IndexBuffer[3];

    private static VertexBuffer[] stripeVertexBuffers = new VertexBuffer[3];

    private static IndexBuffer[] stripeIndexBuffers = new IndexBuffer[3];

    /**
     * One orientation per ball index. Each starts as a random rotation and is accumulated by
     * rotateBall; it is applied only to stripe meshes.
     */
    private static Transform[] rotations = new Transform[16];

    /**
     * Scratch matrix for rotateBall, so that no new Transform is allocated on each call.
     */
    private static Transform tempTransform = new Transform();

    private static VertexBuffer guideVertexBuffer = new VertexBuffer();

    private static IndexBuffer guideIndexBuffer;

    private static VertexBuffer markerVertexBuffer = new VertexBuffer();

    private static IndexBuffer markerIndexBuffer;

    private static VertexBuffer[] circleVertexBuffers = new VertexBuffer[3];

    private static IndexBuffer[] circleIndexBuffers = new IndexBuffer[3];

    public static VertexBuffer ringVertexBuffer;

    public static IndexBuffer ringIndexBuffer;

    public static Mesh ringMesh;

    static
    {
        // Arrays sized for a quad and its texture coordinates; the results are not kept
        new VertexArray(4, 2, 2);
        new VertexArray(uvCoords[0].length / 2, 2, 2);
        new VertexArray(uvCoords[1].length / 2, 2, 2);
    }

    /**
     * Per-ball visibility and detail levels, indexed by ball number and recomputed at the start of
     * every renderBalls call.
     */
    private static boolean[] visible = new boolean[17];

    private static int[] ballLevels = new int[17];

    private static int[] stripeLevels = new int[17];

    public static final void initScene()
    {
        try
        {
            // Every later render, bindTarget and setLight call uses this instance, so it must be
            // fetched before anything else in this class draws.
            renderer = Graphics3D.getInstance();

            CameraDirector.reset();

            CameraHelper.initCamera(renderer);

            // The counter and the renderer's light list are reset together, so the first light
            // added takes index 0 and the directional light takes index 1.
            lightCount = 0;
            renderer.resetLights();

            // The ambient light carries only ARENA_SCOPE. The player, cue and marker meshes keep
            // M3G's default all-bits scope, so this light reaches them too.
            ambientLight = new Light();
            ambientLight.setColor(220 << 16 | 169 << 8 | 169);
            ambientLight.setIntensity(0.9f);
            ambientLight.setMode(Light.AMBIENT);
            ambientLight.setRenderingEnable(true);
            ambientLight.setScope(ARENA_SCOPE);
            renderer.addLight(ambientLight, null);
            lightCount++;

            // The directional light lights only meshes with BALL_SCOPE. render re-aims it every
            // frame with transforms[4] and removes it again after the balls are drawn.
            directionalLight = new Light();
            directionalLight.setColor(250 << 16 | 249 << 8 | 187);
            directionalLight.setIntensity(1.0f);
            directionalLight.setMode(Light.DIRECTIONAL);
            directionalLight.setRenderingEnable(true);
            directionalLight.setScope(BALL_SCOPE);
            // The loop that creates the Transform objects runs after this call, so the light is
            // registered with whatever transforms[4] holds at this moment; render later replaces
            // it through setLight.
            renderer.addLight(directionalLight, transforms[4]);
            lightCount++;

            int i = 0;
            while (i <= 6)
            {
                transforms[i] = new Transform();
                i++;
            }

            transforms[4].setIdentity();

            // The arena texture uses nearest filtering on the base level only, with clamped edges,
            // so no mipmaps are needed.
            Image arenaImage = Image.createImage("/arenas1and2.png");
            arenaTexture = new Texture2D(new Image2D(Image2D.RGB, arenaImage));
            arenaTexture.setFiltering(Texture2D.FILTER_BASE_LEVEL,
                    Texture2D.FILTER_NEAREST);
            arenaTexture.setWrapping(Texture2D.WRAP_CLAMP,
                    Texture2D.WRAP_CLAMP);

            // Asks for a collection right after the large image is decoded, so the decoded Image
            // can be reclaimed before meshes are built.
            System.gc();

            polygonMode.setShading(PolygonMode.SHADE_FLAT);
            polygonMode.setTwoSidedLightingEnable(false);
            polygonMode.setPerspectiveCorrectionEnable(false);
            polygonMode.setCulling(PolygonMode.CULL_BACK);

            // A negative depth offset pulls the guide circle toward the camera so it stays visible
            // on the coplanar table surface instead of flickering against it.
            compositingModes[5] = new CompositingMode();
            compositingModes[5].setBlending(CompositingMode.MODULATE);
            compositingModes[5].setDepthOffset(-2.00f, -1.50f);

            appearances[8] = new Appearance();
            appearances[8].setCompositingMode(compositingModes[5]);
            appearances[8].setPolygonMode(polygonMode);
        } catch (Throwable throwable)
        {
            return;
        }
    }

    public static final void initBallMeshes()
    {
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;

        try
        {
            spritePolygonMode.setPerspectiveCorrectionEnable(false);
            spritePolygonMode.setTwoSidedLightingEnable(false);
            spritePolygonMode.setCulling(PolygonMode.CULL_BACK);

            // Mode 1 is the opaque default for appearances[0]. renderAimMarkers swaps it for mode
            // 7, and renderBalls swaps it back at its start.
            compositingModes[1] = new CompositingMode();
            compositingModes[1].setBlending(CompositingMode.REPLACE);

            // Mode 7 blends by alpha without writing depth, so the half-transparent ghost balls do
            // not hide what is drawn after them.
            compositingModes[7] = new CompositingMode();
            compositingModes[7].setBlending(CompositingMode.ALPHA);
            compositingModes[7].setDepthWriteEnable(false);
            compositingModes[7].setAlphaWriteEnable(true);

            appearances[0] = new Appearance();
            appearances[0].setCompositingMode(compositingModes[1]);
            appearances[0].setPolygonMode(spritePolygonMode);

            compositingModes[6] = new CompositingMode();
            compositingModes[6].setBlending(CompositingMode.REPLACE);
            compositingModes[6].setDepthOffset(-8.0f, -3.50f);

            appearances[6] = new Appearance();
            appearances[6].setCompositingMode(compositingModes[6]);
            appearances[6].setPolygonMode(spritePolygonMode);

            ballMeshCount = 0;
            i = 0;
            while (i < 3)
            {
                // j runs 2, 1, 0 for i = 0, 1, 2. The capacity k = 4 * 2^j - 4 gives 12, 4 and 0,
                // which is the total of rings of 4 and 8 vertices for j = 2.
                j = 2 - i;
                k = 4 * (int) CueController.powerOf(2.0f, j) - 4;

                StripBuilder.init(k, false, 0.0f, 0.0f, 1.0f, true);

                // Only i = 0 has j >= 2, so a single ball mesh is built, stored in ballMeshes[0].
                if (j >= 2)
                {
                    l = 0;
                    while (l < j)
                    {
                        // Ring l holds 4 * 2^l vertices, 4 then 8, at the radius fraction taken
                        // from StripBuilder.ringRadii.
                        k = (int) CueController.powerOf(2.0f, l) * 4;
                        float ringRadius = StripBuilder.ringRadii[j - 1][l];

                        for (int m = 0; m < k; m++)
                        {
                            float angle = (float) (m * Math.PI * 2.0 / k);
                            float sinA = (float) Math.sin(angle)
                                    * ringRadius;
                            float cosA = (float) Math.cos(angle)
                                    * ringRadius;

                            // Positions lie flat at z = 0, but the normal's z is -sqrt(1 - r^2)
                            // for ring fraction r, so the flat disc is shaded like the front half
                            // of a sphere.
                            StripBuilder.addVertex(sinA * ballRadius,
                                    cosA * ballRadius, 0.0f, sinA, cosA,
                                    (float) (-Math.sqrt(1.0f - ((sinA * sinA)
                                            + (cosA * cosA)))));
                        }

                        l++;
                    }

                    ballMeshCount++;
                    // Builds the strip indices for the j rings. The positions and normals are then
                    // copied into short arrays and scaled back by fixedPointScale.
                    StripBuilder.buildFanIndices(j);
                    VertexArray positions = new VertexArray(
                            StripBuilder.getVertexCount(), 3, 2);
                    positions.set(0, StripBuilder.getVertexCount(),
                            StripBuilder.getPositions());

                    VertexArray normals = new VertexArray(
                            StripBuilder.getVertexCount(), 3, 2);
                    normals.set(0, StripBuilder.getVertexCount(),
                            StripBuilder.getNormals());

                    ballVertexBuffers[i] = new VertexBuffer();
                    ballVertexBuffers[i].setPositions(positions,
                            fixedPointScale, null);
                    ballVertexBuffers[i].setNormals(normals);

                    ballIndexBuffers[i] = new TriangleStripArray(
                            StripBuilder.getIndices(),
                            StripBuilder.getStripLengths());

                    ballMeshes[i] = new Mesh(ballVertexBuffers[i],
                            ballIndexBuffers[i], appearances[0]);
                    // Both scope bits are set so that the ambient and the directional light both
                    // shade the ball.
                    ballMeshes[i].setScope(ARENA_SCOPE | BALL_SCOPE);

                    appearances[0].setMaterial(ballMaterial);
                    // Releases the builder's buffers. The next init call starts a fresh mesh, so
                    // each build must be followed by release.
                    StripBuilder.release();
                }

                i++;
            }

            stripeMeshCount = 0;
            i = 0;
            // The loop is bounded by ballMeshCount (1). Only i = 0 runs, with j = 1 and k = 10
            // slices, so the capacity is l = 10 * 2 + 10 = 30: an equator ring plus one ring above
            // and one below.
            while (i < ballMeshCount)
            {
                j = 1 - i;

                if (j < 1)
                {
                    j = 1;
                }

                k = 10 / (1 << i);

                if (k < 8)
                {
                    i++;
                    continue;
                }

                l = k * (j * 2) + k;

                StripBuilder.init(l, false, 0.0f, 0.0f, 1.0f, true);

                int slices = k;

                // The equator ring sits at z = 0 with horizontal normals, one vertex per slice.
                for (int s = 0; s < slices; s++)
                {
                    float angle = (float) (s * Math.PI * 2.0 / slices);
                    float sinA = (float) Math.sin(angle);
                    float cosA = (float) Math.cos(angle);

                    StripBuilder.addVertex(sinA * ballRadius,
                            cosA * ballRadius, 0.0f, sinA,
                            cosA, 0.0f);
                }

                int outer = j;

                float angleSum = 0.0f;

                for (int ring = 0; ring < outer; ring++)
                {
                    // Each ring is turned half a slice further than the previous one, staggering
                    // the vertices between neighbouring rings.
                    angleSum += (float) ((Math.PI * 2.0) / slices) * 0.5f;

                    // Ring heights go up to half the radius (3.3203125). tubeScale is sqrt(r^2 -
                    // h^2) / r, with 44.0979 about r^2, so every vertex lies on the sphere; at h =
                    // 3.32 the ring radius is about 5.75.
                    float height = 3.3203125f * ((float) (ring + 1) / outer);
                    float tubeScale = (float) Math.sqrt(44.0979f
                            - (height * height))
                            / ballRadius;

                    for (int s = 0; s < slices; s++)
                    {
                        float angle = (float) (s * Math.PI * 2.0 / slices);
                        float sinA = (float) Math.sin(angleSum + angle);
                        float cosA = (float) Math.cos(angleSum + angle);
                        float x = sinA * ballRadius * tubeScale;
                        float y = cosA * ballRadius * tubeScale;

                        StripBuilder.addVertex(x, y, height, sinA,
                                cosA, height / ballRadius);
                    }

                    // The mirror ring at -height gives the band its lower half, with normals
                    // tilted downward.
                    for (int s = 0; s < slices; s++)
                    {
                        float angle = (float) (s * Math.PI * 2.0 / slices);
                        float sinA = (float) Math.sin(angleSum + angle);
                        float cosA = (float) Math.cos(angleSum + angle);
                        float x = sinA * ballRadius * tubeScale;
                        float y = cosA * ballRadius * tubeScale;

                        StripBuilder.addVertex(x, y, -height, sinA,
                                cosA, -height / ballRadius);
                    }
                }

                stripeMeshCount++;
                StripBuilder.buildGridIndices(j);
                VertexArray positions = new VertexArray(
                        StripBuilder.getVertexCount(), 3, 2);
                positions.set(0, StripBuilder.getVertexCount(),
                        StripBuilder.getPositions());

                VertexArray normals = new VertexArray(
                        StripBuilder.getVertexCount(), 3, 2);
                normals.set(0, StripBuilder.getVertexCount(),
                        StripBuilder.getNormals());

                stripeVertexBuffers[i] = new VertexBuffer();
                stripeVertexBuffers[i].setPositions(positions, fixedPointScale,
                        null);
                stripeVertexBuffers[i].setNormals(normals);

                stripeIndexBuffers[i] = new TriangleStripArray(
                        StripBuilder.getIndices(),
                        StripBuilder.getStripLengths());

                stripeMeshes[i] = new Mesh(stripeVertexBuffers[i],
                        stripeIndexBuffers[i], appearances[0]);
                stripeMeshes[i].setScope(ARENA_SCOPE | BALL_SCOPE);
                StripBuilder.release();

                i++;
            }

            // Gives each of the 16 stripe orientations a random axis with components in [0, 1) and
            // a random angle in [0, 360) degrees.
            Random rng = new Random();
            int ball = 15;
            while (ball >= 0)
            {
                float axisX = rng.nextFloat();
                float axisY = rng.nextFloat();
                float axisZ = rng.nextFloat();
                float angle = rng.nextFloat() * 360.0f;

                rotations[ball] = new Transform();
                rotations[ball].setIdentity();
                rotations[ball].postRotate(angle, axisX, axisY, axisZ);

                ball--;
            }

            // The ambient 0x343434 set here is the same value renderAimMarkers restores when it
            // finishes.
            ballMaterial.setShininess(50.0f);
            ballMaterial.setColor(Material.SPECULAR, -1);
            ballMaterial.setColor(Material.AMBIENT, 52 << 16 | 52 << 8 | 52);
        } catch (Throwable throwable)
        {
            return;
        }
    }

    public static final void initCircleMeshes()
    {
        int i = 0;
        int j = 0;

        try
        {
            // The alpha threshold discards nearly transparent fragments, and the depth offset
            // keeps the circles in front of the surface they lie on.
            compositingModes[0] = new CompositingMode();
            compositingModes[0].setBlending(CompositingMode.MODULATE);
            compositingModes[0].setDepthOffset(-2.5f, -1.5f);
            compositingModes[0].setAlphaThreshold(0.1f);

            appearances[1] = new Appearance();
            appearances[1].setCompositingMode(compositingModes[0]);
            appearances[1].setPolygonMode(polygonMode);

            circleMeshCount = 0;
            i = 0;
            while (i < 3)
            {
                // Segment counts are 16, 8 and 4 for i = 0, 1 and 2. The 4-segment case is
                // skipped, so circleMeshes[0] and circleMeshes[1] are built and circleMeshCount
                // ends at 2.
                j = 16 / (1 << i);

                if (j < 8)
                {
                    i++;
                    continue;
                }

                // A fan of one centre vertex plus j rim vertices on a circle of ball radius, with
                // the rim normals pointing outward.
                StripBuilder.init(j + 1, false, 0.0f, 0.0f, 1.0f, true);
                StripBuilder.addVertex(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f);

                for (int segment = 0; segment < j; segment++)
                {
                    float angle = (float) (segment * Math.PI * 2.0 / j);
                    float sinA = (float) Math.sin(angle);
                    float cosA = (float) Math.cos(angle);

                    StripBuilder.addVertex(sinA * ballRadius,
                            cosA * ballRadius, 0.0f, sinA, cosA, 0.0f);
                }

                circleMeshCount++;
                StripBuilder.buildLinearIndices();
                VertexArray positions = new VertexArray(
                        StripBuilder.getVertexCount(), 3, 2);
                positions.set(0, StripBuilder.getVertexCount(),
                        StripBuilder.getPositions());

                VertexArray normals = new VertexArray(
                        StripBuilder.getVertexCount(), 3, 2);
                normals.set(0, StripBuilder.getVertexCount(),
                        StripBuilder.getNormals());

                circleVertexBuffers[i] = new VertexBuffer();
                circleVertexBuffers[i].setPositions(positions, fixedPointScale,
                        null);
                circleVertexBuffers[i].setNormals(normals);

                circleIndexBuffers[i] = new TriangleStripArray(
                        StripBuilder.getIndices(),
                        StripBuilder.getStripLengths());

                circleVertexBuffers[i].setDefaultColor(-8355712);
                circleMeshes[i] = new Mesh(circleVertexBuffers[i],
                        circleIndexBuffers[i], appearances[1]);
                StripBuilder.release();

                i++;
            }
        } catch (Throwable throwable)
        {
            return;
        }
    }

    public static final void loadPlayerModels()
    {
        try
        {
            // Mesh user IDs 147 and 149 receive bodyAppearance and 151 receives headAppearance.
            // The cue's mesh 21 also uses bodyAppearance, so it shows whatever body texture
            // setPlayerTextures last installed.
            models[0] = loadModel("/player.m3g", 0);

            CompositingMode opaqueCompositing;
            // Both appearances share one opaque CompositingMode and the flat polygonMode, and have
            // white ambient and diffuse so the texture colours show unaltered.
            bodyAppearance = new Appearance();
            bodyAppearance.setPolygonMode(polygonMode);
            opaqueCompositing = new CompositingMode();
            opaqueCompositing.setBlending(CompositingMode.REPLACE);
            bodyAppearance.setCompositingMode(opaqueCompositing);
            bodyAppearance.setMaterial(new Material());
            bodyAppearance.getMaterial().setColor(Material.AMBIENT, 0xFFFFFF);
            bodyAppearance.getMaterial().setColor(Material.DIFFUSE, 0xFFFFFF);
            ((Mesh) models[0].find(147)).setAppearance(0, bodyAppearance);
            ((Mesh) models[0].find(149)).setAppearance(0, bodyAppearance);

            headAppearance = new Appearance();
            headAppearance.setPolygonMode(polygonMode);
            headAppearance.setCompositingMode(opaqueCompositing);
            headAppearance.setMaterial(new Material());
            headAppearance.getMaterial().setColor(Material.AMBIENT, 0xFFFFFF);
            headAppearance.getMaterial().setColor(Material.DIFFUSE, 0xFFFFFF);
            ((Mesh) models[0].find(151)).setAppearance(0, headAppearance);

            models[1] = loadModel("/cue.m3g", 0);
            ((Mesh) models[1].find(21)).setAppearance(0, bodyAppearance);
        } catch (Throwable throwable)
        {
            return;
        }
    }

    public static final void loadTable()
    {
        try
        {
            // The table uses appearances[2], which loadArena creates, and it is added only if
            // arenaGroup already exists, so loadArena should run first.
            if (tableMesh == null)
            {
                transforms[2].setIdentity();
                transforms[2].postRotate(90.0f, 0.0f, 0.0f, 1.0f);
                transforms[2].postRotate(-90.0f, 1.0f, 0.0f, 0.0f);
                transforms[2].postScale(1.0f, 1.0f, 1.0f);

                Object3D tableModel = null;
                tableModel = loadModel("/table.m3g", 0);

                // The mesh is detached from the loaded root because an M3G node can have only one
                // parent, which it needs before it can join arenaGroup.
                tableMesh = (Mesh) tableModel.find(18);

                ((Group) tableModel).removeChild(tableMesh);
                tableMesh.setAppearance(0, appearances[2]);

                Transform tableTransform = new Transform();
                tableTransform.setIdentity();

                // Stretches the table by 1.4 along its local y axis only.
                tableTransform.postScale(1.0f, 1.4f, 1.0f);
                tableMesh.setTransform(tableTransform);

                if (arenaGroup != null)
                {
                    arenaGroup.addChild(tableMesh);
                }
            }
        } catch (Throwable throwable)
        {
            return;
        }
    }

    public static final void loadArena()
    {
        try
        {
            if (arenaGroup == null)
            {
                arenaGroup = new Group();

                // Rotates 90 degrees about z and then -90 degrees about x to orient the arena
                // models. The unit scale leaves the matrix unchanged.
                transforms[2].setIdentity();
                transforms[2].postRotate(90.0f, 0.0f, 0.0f, 1.0f);
                transforms[2].postRotate(-90.0f, 1.0f, 0.0f, 0.0f);
                transforms[2].postScale(1.0f, 1.0f, 1.0f);
            }

            // A single appearance, and so a single Material, is shared by arena A, arena B and the
            // table. The ambient colour set on either arena therefore applies to all three.
            if (appearances[2] == null)
            {
                compositingModes[3] = new CompositingMode();
                compositingModes[3].setBlending(CompositingMode.REPLACE);

                appearances[2] = new Appearance();
                appearances[2].setPolygonMode(polygonMode);
                appearances[2].setCompositingMode(compositingModes[3]);
                appearances[2].setTexture(0, arenaTexture);
                appearances[2].setMaterial(new Material());
            }

            if (arenaMeshA == null)
            {
                Object3D arenaModel = null;

                System.gc();
                arenaModel = loadModel("/arenaa.m3g", 0);
                arenaMeshA = (Mesh) arenaModel.find(18);
                ((Group) arenaModel).removeChild(arenaMeshA);
                arenaMeshA.setAppearance(0, appearances[2]);

                Transform arenaTransform = new Transform();
                arenaTransform.setIdentity();
                // Lowers the arena 13.5 units along its local y axis.
                arenaTransform.postTranslate(0.0f, -13.5f, 0.0f);
                arenaMeshA.setTransform(arenaTransform);
                arenaMeshA.getAppearance(0).getMaterial()
                        .setColor(Material.AMBIENT, 228 << 16 | 228 << 8 | 228);
                arenaMeshA.setScope(ARENA_SCOPE);
            }

            if (arenaMeshB == null)
            {
                Object3D arenaModel = null;
                System.gc();
                arenaModel = loadModel("/arenab.m3g", 0);
                arenaMeshB = (Mesh) arenaModel.find(18);
                ((Group) arenaModel).removeChild(arenaMeshB);
                arenaMeshB.setAppearance(0, appearances[2]);

                Transform arenaTransform = new Transform();
                arenaTransform.setIdentity();
                arenaTransform.postTranslate(0.0f, -13.5f, 0.0f);
                arenaMeshB.setTransform(arenaTransform);
                arenaMeshB.getAppearance(0).getMaterial()
                        .setColor(Material.AMBIENT, 228 << 16 | 228 << 8 | 228);
                arenaMeshB.setScope(ARENA_SCOPE);
            }

            // playMode 0 shows arena A and any other value shows arena B; the other mesh is
            // removed so that only one is in the group.
            if (GameScreen.playMode == 0)
            {
                arenaGroup.removeChild(arenaMeshB);
                arenaGroup.addChild(arenaMeshA);
            } else
            {
                arenaGroup.removeChild(arenaMeshA);
                arenaGroup.addChild(arenaMeshB);
            }

            return;
        } catch (Throwable throwable)
        {
            return;
        }
    }

    public static final void collectGarbage()
    {
        System.gc();
    }

    public static final void initMarker()
    {
        // White ambient and diffuse with a faint specular keep the markers bright.
        // renderAimMarkers rewrites the ambient colour for each marker.
        try
        {
            markerMaterial.setColor(Material.AMBIENT, 0xFFFFFF);
            markerMaterial.setColor(Material.DIFFUSE, -1);
            markerMaterial.setColor(Material.SPECULAR, 32 << 16 | 32 << 8 | 32);

            compositingModes[2] = new CompositingMode();
            compositingModes[2].setBlending(CompositingMode.REPLACE);
            compositingModes[2].setDepthWriteEnable(true);
            // The larger depth offset keeps the flat markers drawn over the table even though they
            // lie in its plane.
            compositingModes[2].setDepthOffset(-6.0f, -2.00f);
            compositingModes[2].setAlphaWriteEnable(false);

            appearances[5] = new Appearance();
            appearances[5].setCompositingMode(compositingModes[2]);
            appearances[5].setPolygonMode(polygonMode);
            appearances[5].setMaterial(markerMaterial);

            // A single triangle in short units of 1/128: the tip at (0, 1700) is 13.28125 units
            // out, two ball radii, and the base runs from -850 to 850 on x, so markers placed two
            // radii apart touch tip to base.
            short[] vertices = new short[9];
            vertices[0] = 0;
            vertices[1] = (short) (128.0f * 13.28125f);
            vertices[2] = 0;
            vertices[3] = (short) (128.0f * 6.640625f);
            vertices[4] = 0;
            vertices[5] = 0;
            vertices[6] = -(short) (128.0f * 6.640625f);
            vertices[7] = 0;
            vertices[8] = 0;

            VertexArray positions = new VertexArray(vertices.length / 3, 3, 2);
            positions.set(0, vertices.length / 3, vertices);

            VertexArray normalArray = new VertexArray(vertices.length / 3, 3, 2);

            // All three normals point along -y in short units.
            short[] normals = new short[9];
            normals[0] = 0;
            normals[1] = -1 * 128;
            normals[2] = 0;
            normals[3] = 0;
            normals[4] = -1 * 128;
            normals[5] = 0;
            normals[6] = 0;
            normals[7] = -1 * 128;
            normals[8] = 0;

            normalArray.set(0, vertices.length / 3, normals);
            int[] indices = new int[3];
            indices[0] = 0;
            indices[1] = 1;
            indices[2] = 2;

            markerIndexBuffer = new TriangleStripArray(indices,
                    new int[] { 3 });

            markerVertexBuffer = new VertexBuffer();
            markerVertexBuffer.setPositions(positions, fixedPointScale, null);
            markerVertexBuffer.setNormals(normalArray);
            markerVertexBuffer.setDefaultColor(-1);
            markerMesh = new Mesh(markerVertexBuffer, markerIndexBuffer,
                    appearances[5]);
        } catch (Throwable throwable)
        {
            return;
        }
    }

    /**
     * Runs a collection first so the previous model's memory can be reclaimed before the new file
     * is parsed.
     */
    private static final Object3D loadModel(String path, int type)
    {
        System.gc();

        Object3D[] objects = null;

        int index = 0;

        try
        {
            objects = Loader.load(path);

            // Type 0 picks the World root, type 1 a Group
            for (int k = objects.length - 1; k >= 0; k--)
            {
                String className = objects[k].getClass().getName();

                if (className.endsWith("World") && (type == 0))
                {
                    index = k;
                    continue;
                }

                if (className.endsWith("Group") && (type == 1))
                {
                    index = k;
                }
            }
        } catch (Throwable throwable)
        {
        }

        return objects[index];
    }

    public static void setPlayerTextures(int playerID, int imgOffset)
    {
        // Returns early when neither the player nor the image offset changed, avoiding a texture
        // reload.
        if ((playerId == playerID) && (imageOffset == imgOffset))
        {
            return;
        }

        playerId = playerID;

        new StringBuffer()
                .append("Changing player texture: playerID - ")
                .append(playerID).append(" imageOffset - ").append(imgOffset)
                .toString();

        // The body texture is reloaded only when none exists yet or the offset changed; for
        // example offset 3 loads "/body3.png".
        if (bodyTexture == null || imageOffset != imgOffset)
        {
            imageOffset = imgOffset;
            try
            {
                // The old texture is detached and dropped before the collection so its memory is
                // free before the next image is decoded.
                bodyAppearance.setTexture(0, null);
                bodyTexture = null;

                System.gc();

                Image bodyImg = Image.createImage(new StringBuffer()
                        .append("/body").append(imgOffset).append(".png")
                        .toString());
                Image2D bodyTex2D = new Image2D(Image2D.RGB, bodyImg);

                bodyTexture = new Texture2D(bodyTex2D);
            } catch (Throwable throwable)
            {
            }

            // These calls sit outside the try, so they run even if loading failed, on whatever
            // bodyTexture then holds.
            bodyTexture.setFiltering(Texture2D.FILTER_BASE_LEVEL,
                    Texture2D.FILTER_NEAREST);
            bodyTexture.setWrapping(Texture2D.WRAP_CLAMP,
                    Texture2D.WRAP_CLAMP);
            bodyAppearance.setTexture(0, bodyTexture);
        }

        // The head texture is reloaded on every call that passes the early return; its file number
        // comes from CueController.PLAYER_HEAD_INDICES[playerID].
        try
        {
            headAppearance.setTexture(0, null);
            headTexture = null;

            System.gc();
            Image headImage = Image.createImage(new StringBuffer().append(
                    "/head").append(CueController.PLAYER_HEAD_INDICES[playerID]).append(".png")
                    .toString());
            Image2D headTex2D = new Image2D(Image2D.RGB, headImage);

            headTexture = new Texture2D(headTex2D);
        } catch (Throwable throwable)
        {
        }

        headTexture.setFiltering(Texture2D.FILTER_BASE_LEVEL,
                Texture2D.FILTER_NEAREST);
        headTexture.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
        headAppearance.setTexture(0, headTexture);
    }

    public final static void toggleDepthTest()
    {
        // Each of the three modes (arena, opaque balls and slot 6) is flipped on its own, so modes
        // that start in different states stay opposite. All three must exist, so loadArena and
        // initBallMeshes must have run.
        if (compositingModes[3].isDepthTestEnabled())
        {
            compositingModes[3].setDepthTestEnable(false);
        } else
        {
            compositingModes[3].setDepthTestEnable(true);
        }

        if (compositingModes[1].isDepthTestEnabled())
        {
            compositingModes[1].setDepthTestEnable(false);
        } else
        {
            compositingModes[1].setDepthTestEnable(true);
        }

        if (compositingModes[6].isDepthTestEnabled())
        {
            compositingModes[6].setDepthTestEnable(false);
        } else
        {
            compositingModes[6].setDepthTestEnable(true);
        }
    }

    public static final void updatePlayerTransform(Vec2 rotation, Vec2 position,
            boolean tableFlag)
    {
        // M3G post-operations apply to vertices in reverse order: the model is first scaled by
        // 0.5, optionally shifted 15 units along its x axis, then rotated about y by -rotation.z
        // and about x by rotation.x, and finally placed at position.
        transforms[0].setIdentity();
        transforms[0].postTranslate(position.x, position.y, position.z);
        transforms[0].postRotate(rotation.x, 1.0f, 0.0f, 0.0f);
        transforms[0].postRotate(-rotation.z, 0.0f, 1.0f, 0.0f);

        if (tableFlag)
        {
            transforms[0].postTranslate(15.0f, 0.0f, 0.0f);
        }

        transforms[0].postScale(0.5f, 0.5f, 0.5f);
    }

    public static final void rotateBall(float angle, Vec2 axis, int ballID)
    {
        // Because the new rotation multiplies in front of the stored one, it acts after the ball's
        // current orientation, about an axis fixed in world space rather than in the ball's own
        // frame.
        tempTransform.setIdentity();
        tempTransform.postRotate(angle, axis.x, axis.y, axis.z);
        tempTransform.postMultiply(rotations[ballID]);
        rotations[ballID].set(tempTransform);
    }

    public static final void buildCircleMesh()
    {
        int i = 0;
        int segments = 32;

        // A fan of a centre vertex and 32 rim vertices around the guide point, with the rim radius
        // 99.609375 times guideSpread.
        StripBuilder.init((segments + 1), false, 0.0f, 0.0f, 127.0f, true);

        float centerX = GameScreen.guidePoint.x;
        float centerY = GameScreen.guidePoint.y;

        StripBuilder.addVertex(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f);

        float radius = 99.609375f * GameScreen.guideSpread;
        i = 0;
        while (i < segments)
        {
            float angle = (float) (i * Math.PI * 2.0 / segments);
            float s = (float) Math.sin(angle);
            float co = (float) Math.cos(angle);
            // Rim points are clamped in table coordinates and then made relative to the centre
            // again. For example, with the centre at x = 80 and spread 1, the rim point at 90
            // degrees lands at x = 179.6, is clamped to 87.36, and is stored as 7.36.
            float x = centerX + radius * s;
            float y = centerY + radius * co;
            // Keep the circle inside the table bounds
            float maxX = 87.359375f;
            float maxY = 176.01562f;

            if (x > maxX)
            {
                x = maxX;
            } else if (x < -maxX)
            {
                x = -maxX;
            }

            if (y > maxY)
            {
                y = maxY;
            } else if (y < -maxY)
            {
                y = -maxY;
            }

            x -= centerX;
            y -= centerY;
            // The normals point inward (-sin, -cos), the reverse of the outward normals in the
            // circle meshes.
            StripBuilder.addVertexIfChanged(x, y, 0.0f, -s, -co,
                    0.0f);
            i++;

        }

        StripBuilder.buildLinearIndices();

        VertexArray positions = new VertexArray(StripBuilder.getVertexCount(), 3, 2);
        positions
                .set(0, StripBuilder.getVertexCount(), StripBuilder.getPositions());

        VertexArray normals = new VertexArray(StripBuilder.getVertexCount(), 3, 2);
        normals.set(0, StripBuilder.getVertexCount(),
                StripBuilder.getNormals());

        // The old buffers are dropped and collected before the new ones are allocated, keeping
        // peak memory low on each rebuild.
        guideVertexBuffer = null;
        guideIndexBuffer = null;

        System.gc();

        guideVertexBuffer = new VertexBuffer();
        guideVertexBuffer.setPositions(positions, fixedPointScale, null);
        guideVertexBuffer.setNormals(normals);

        guideIndexBuffer = new TriangleStripArray(StripBuilder.getIndices(),
                StripBuilder.getStripLengths());

        guideVertexBuffer.setDefaultColor(-8355712);
        guideCircleMesh = new Mesh(guideVertexBuffer, guideIndexBuffer,
                appearances[8]);

        StripBuilder.release();
        System.gc();
    }

    public static final void animatePlayer(int i)
    {
        // animate applies the player model's animation tracks at world time i.
        if (models != null)
        {
            models[0].animate(i);
        }
    }

    private static void updateLightTransform()
    {
        // The light is pitched by 180 degrees minus the camera's x angle, so the ball highlight
        // follows the camera's tilt.
        transforms[4].setIdentity();
        transforms[4].postRotate(-CameraHelper.getCameraAngleX()
                + 180.0f, 1.0f, 0.0f, 0.0f);
    }

    public static final void buildRingMesh(int segments)
    {
        // Positions are passed already multiplied by 128, and the normals by 127/128 of the unit
        // direction; the ring radius is 9.359375 units before scaling.
        StripBuilder.init((segments + 1), false, 0.0f, 0.0f, 127.0f, true);
        StripBuilder.addVertex(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -127.0f);

        int i = 0;
        while (i < segments)
        {
            float angle = i * 3.1415927f * 2.0f / segments;
            float s = (float) Math.sin(angle);
            float co = (float) Math.cos(angle);
            float x = 9.359375f * s;
            float y = 9.359375f * co;

            StripBuilder.addVertex((int) (x * 128.0f),
                    (int) (y * 128.0f), 0, -(127.0f * s * 0.0078125f),
                    -(127.0f * co * 0.0078125f), 0);
            i++;
        }

        StripBuilder.buildLinearIndices();
        VertexArray positions = new VertexArray(StripBuilder.getVertexCount(), 3, 2);
        positions
                .set(0, StripBuilder.getVertexCount(), StripBuilder.getPositions());
        VertexArray normals = new VertexArray(StripBuilder.getVertexCount(), 3, 2);
        normals.set(0, StripBuilder.getVertexCount(),
                StripBuilder.getNormals());

        ringVertexBuffer = new VertexBuffer();
        ringVertexBuffer.setPositions(positions, fixedPointScale, null);
        ringVertexBuffer.setNormals(normals);

        ringIndexBuffer = new TriangleStripArray(StripBuilder.getIndices(),
                StripBuilder.getStripLengths());
        // The ring mesh uses appearances[3] and half alpha. That slot must be set before the mesh
        // is drawn.
        ringVertexBuffer.setDefaultColor(-12566273);
        ringMesh = new Mesh(ringVertexBuffer, ringIndexBuffer, appearances[3]);
        ringMesh.setAlphaFactor(0.5f);
        StripBuilder.release();
    }

    private static final void renderGuideCircle()
    {
        transforms[5].setIdentity();
        // The guide mesh stores positions relative to the guide point, so it is placed by
        // translating to that point.
        transforms[5].postTranslate(GameScreen.guidePoint.x,
                GameScreen.guidePoint.y, 0.0f);
        renderer.render(guideCircleMesh, transforms[5]);
    }

    private static final void renderBalls()
    {
        int i = 0;
        int j = 0;

        // Restores opaque compositing on appearances[0], because renderAimMarkers leaves it in the
        // alpha-blended mode 7.
        appearances[0].setCompositingMode(compositingModes[1]);
        ballMeshes[0].setAlphaFactor(1.0f);
        i = GameScreen.ballCount - 1;

        while (i >= 0)
        {
            // Cheat value 14 hides every ball except the current one.
            if ((GameScreen.activeCheat == 14)
                    && (i != GameScreen.currentBall))
            {
                visible[i] = false;
            } else
            {
                if (CueController.s_ballVisible[i])
                {
                    visible[i] = true;

                    // Each ball starts at the coarsest level, ballMeshCount - 1. The loop below
                    // walks finer levels downward, so the finest level whose distance threshold is
                    // not exceeded wins. With ballMeshCount at 1 the loop never runs and the level
                    // stays 0.
                    ballLevels[i] = (ballMeshCount
                            - 1);
                    stripeLevels[i] = (stripeMeshCount - 1);

                    j = (ballLevels[i]) - 1;

                    // Pick the most detailed level the ball's distance allows
                    while (j >= 0)
                    {
                        if (CueController.s_ballDistances[i] < StripBuilder.levelOffsets[2][j])
                        {
                            ballLevels[i] = j;
                            stripeLevels[i] = j;
                        }

                        j--;
                    }

                    // Stripe levels can run past the number of stripe meshes, so they are clamped
                    // to the last one built.
                    if ((stripeLevels[i]) >= stripeMeshCount)
                    {
                        stripeLevels[i] = (stripeMeshCount - 1);
                    }
                } else
                {
                    visible[i] = false;
                }
            }

            i--;
        }

        i = GameScreen.ballCount - 1;

        while (i >= 0)
        {
            if (visible[i])
            {
                Ball ball = GameScreen.balls[i];

                // Balls with index 1 draw their disc white and get their colour from the stripe
                // pass below; the others draw the disc in their own colour.
                if (ball.index == 1)
                {
                    ballMaterial.setColor(Material.DIFFUSE, -1);
                } else
                {
                    ballMaterial.setColor(Material.DIFFUSE, ball.color);
                }

                transforms[5].setIdentity();
                transforms[5].postTranslate(ball.position.x, ball.position.y,
                        ball.position.z);
                transforms[6].set(transforms[5]);
                // The disc is turned with the camera body transform and flipped 180 degrees about
                // x, so its -z-facing front points at the viewer.
                transforms[5].postMultiply(CameraHelper.getBodyTransform());
                transforms[5].postRotate(180.0f, 1.0f, 0.0f, 0.0f);

                // The ambient colour is the diffuse colour masked with 0x343434, so a red
                // 0xFFFF0000 ball gets ambient 0x340000 and a white one 0x343434.
                int ambient = ballMaterial.getColor(Material.DIFFUSE);
                ambient &= 0x343434;
                ballMaterial.setColor(Material.AMBIENT, ambient);
                renderer.render(ballMeshes[ballLevels[i]], transforms[5]);
            }

            i--;
        }

        i = GameScreen.ballCount - 1;

        while (i >= 0)
        {
            Ball ball = GameScreen.balls[i];

            if ((ball.index == 1) && visible[i])
            {
                transforms[5].setIdentity();
                transforms[5].postTranslate(ball.position.x,
                        ball.position.y, ball.position.z);
                // Stripes use the ball's accumulated rotation instead of the camera transform, so
                // the band shows the ball's rolling orientation.
                transforms[5].postMultiply(rotations[i]);
                ballMaterial.setColor(Material.DIFFUSE, ball.color);
                int ambient = ballMaterial.getColor(Material.DIFFUSE);
                ambient &= 0x343434;
                ballMaterial.setColor(Material.AMBIENT, ambient);
                renderer.render(stripeMeshes[stripeLevels[i]], transforms[5]);
            }

            i--;
        }
    }

    private static void renderFirstLagBall()
    {
        // The distance test uses 10 times the level offsets, unlike renderBalls. With one ball
        // level, level stays 0.
        int level = ballMeshCount - 1;

        int i = level - 1;

        while (i >= 0)
        {
            if (CameraHelper.distanceToCamera(GameScreen.firstLagPosition) < 10.0f
                    * StripBuilder.levelOffsets[2][i])
            {
                level = i;
            }

            i--;
        }

        // The ghost ball is drawn at half alpha and set back to full straight afterwards, so other
        // draws of the shared mesh are not affected.
        ballMeshes[level].setAlphaFactor(0.5f);
        transforms[5].setIdentity();
        transforms[5].postTranslate(GameScreen.firstLagPosition.x,
                GameScreen.firstLagPosition.y, GameScreen.firstLagPosition.z);
        transforms[5].postMultiply(CameraHelper.getBodyTransform());
        transforms[5].postRotate(180.0f, 1.0f, 0.0f, 0.0f);
        ballMaterial.setColor(Material.DIFFUSE, CueController.balls[0].color);
        renderer.render(ballMeshes[level], transforms[5]);
        ballMeshes[level].setAlphaFactor(1.0f);
    }

    private static void renderAimMarkers()
    {
        int level = ballMeshCount - 1;

        int i = level - 1;

        while (i >= 0)
        {
            if (CameraHelper.distanceToCamera(GameScreen.firstLagPosition) < 10.0f
                    * StripBuilder.levelOffsets[2][i])
            {
                level = i;
            }

            i--;
        }

        // This leaves appearances[0] in alpha mode 7; renderBalls restores mode 1 on the next
        // frame.
        appearances[0].setCompositingMode(compositingModes[7]);
        ballMeshes[level].setAlphaFactor(0.5f);

        // The marker count scales with skill, so skill 70 gives 10 * 70 / 100 = 7 markers.
        int markerCount = 10 * GameScreen.getSkill(GameScreen.playerIds[BallPool.getCurrentPlayer()],
                0) / 100;

        Ball cue = GameScreen.previewCueBall;
        Vec2 cuePos = cue.position;
        int targetBall = cue.contacts.getFirstTarget();
        int hasTarget = cue.contacts.getFirstFlag() == 1 ? 1 : 0;

        Vec2 cueDir = Vec2.obtain();
        Vec2 shotDir = Vec2.obtain();
        Vec2 targetDir = Vec2.obtain();
        Vec2 unused = Vec2.obtain();

        shotDir.set(GameScreen.previewCueBall.velocity);
        shotDir.normalize();

        // With a target, the count shrinks by the cosine between the cue ball's shot direction and
        // the target's outgoing direction, for example 7 * 0.5 = 3.5, which truncates to 3.
        if (hasTarget == 1)
        {
            targetDir.set(CueController.balls[targetBall].contacts.velocity);
            targetDir.normalize();
            markerCount = (int) (markerCount * shotDir.dot(targetDir));
        }

        // At least two markers are always drawn, even for very low skill or near-perpendicular
        // cuts.
        if (markerCount <= 1)
        {
            markerCount = 2;
        }

        // Advance the highlighted marker every 250 time units
        CueController.s_markerTimer += GameScreen.elapsedMs;

        // The step goes 0 up to markerCount and then wraps to 0. While it equals markerCount, no
        // target marker is highlighted.
        if (CueController.s_markerTimer > 250)
        {
            CueController.s_markerTimer = 0;
            CueController.s_markerStep++;

            if (CueController.s_markerStep > markerCount)
            {
                CueController.s_markerStep = 0;
            }
        }

        cueDir.set(cue.contacts.velocity);
        cueDir.normalize();
        float spacing = 13.28125f;

        transforms[5].setIdentity();
        transforms[5].postTranslate(cuePos.x, cuePos.y,
                cuePos.z);
        transforms[5].postMultiply(CameraHelper.getBodyTransform());
        transforms[5].postRotate(180.0f, 1.0f, 0.0f, 0.0f);

        ballMaterial.setColor(Material.DIFFUSE, CueController.balls[0].color);
        ballMaterial.setColor(Material.AMBIENT, 0xFFFFFF);

        // The ghost cue ball always uses ballMeshes[0], while level only decides whose alpha
        // factor is reset at the end.
        ballMeshes[0].setAlphaFactor(0.5f);
        renderer.render(ballMeshes[0], transforms[5]);
        ballMeshes[0].setAlphaFactor(1.0f);
        markerMaterial.setColor(Material.AMBIENT, 0xFFFFFF);

        int j = 0;

        // atan2(x, y) measures the angle from the +y axis. Multiplying by -57.29578 converts
        // radians to degrees and negates them, turning the local +y axis onto the direction
        // vector.
        float angle = (float) MathTables.atan2(cueDir.x,
                cueDir.y);
        transforms[5].setIdentity();
        transforms[5].postTranslate(cuePos.x, cuePos.y, 0.0f);
        transforms[5].postRotate(-57.29578f * angle, 0.0f, 0.0f, 1.0f);
        // The first marker starts one ball radius out from the ball centre. Each step then moves
        // by one marker length.
        transforms[5].postTranslate(0, ballRadius, 0);
        j = 0;

        while (j < markerCount)
        {
            renderer.render(markerMesh, transforms[5]);
            transforms[5].postTranslate(0.0f, spacing, 0.0f);
            j++;
        }

        if (hasTarget == 1)
        {
            transforms[5].setIdentity();
            transforms[5].postTranslate(CueController.balls[targetBall].position.x,
                    CueController.balls[targetBall].position.y, 0.0f);

            angle = (float) MathTables.atan2(targetDir.x,
                    targetDir.y);
            transforms[5].postRotate(-57.29578f * angle, 0.0f, 0.0f,
                    1.0f);
            transforms[5].postTranslate(0, ballRadius, 0);
            j = 0;

            while (j < markerCount)
            {
                // Target-line markers take the target ball's colour, except the one at
                // s_markerStep, which is white and so appears to travel along the line.
                if (j != CueController.s_markerStep)
                {
                    markerMaterial.setColor(Material.AMBIENT,
                            CueController.balls[targetBall].argb);
                } else
                {
                    markerMaterial.setColor(Material.AMBIENT, 0xFFFFFF);
                }

                renderer.render(markerMesh, transforms[5]);
                transforms[5].postTranslate(0.0f, spacing, 0.0f);
                j++;
            }
        }

        // Restores the ball ambient to the initBallMeshes default and returns every Vec2 obtained
        // above to its pool.
        ballMaterial.setColor(Material.AMBIENT, 52 << 16 | 52 << 8 | 52);
        ballMeshes[level].setAlphaFactor(1.0f);
        Vec2.release(cueDir);
        Vec2.release(targetDir);
        Vec2.release(unused);
        Vec2.release(shotDir);
    }

    private static void renderArena()
    {
        // Nothing is drawn until loadArena has created the group.
        if (arenaGroup != null)
        {
            renderer.render(arenaGroup, transforms[2]);
        }
    }

    public static void render(Graphics g, float aimSin, float aimCos,
            boolean drawCue, boolean drawPlayer, boolean drawAimMarkers)
    {
        // Drawing order: clear, ball state update, camera, arena, guide circle, balls, aim
        // markers, models. The depth-offset modes and alpha blending rely on the arena being drawn
        // before the overlays.
        renderer.bindTarget(g, true, 0);
        renderer.clear(null);
        CueController.updateBallState();
        CameraHelper.applyCamera(renderer);
        renderArena();

        if (GameScreen.guideReady)
        {
            renderGuideCircle();
        }

        // The directional light is re-aimed only when balls are drawn, and it is cleared again
        // right after, so aim markers and models never receive it.
        if ((GameScreen.phase != 0) || GameScreen.menuLocked)
        {
            updateLightTransform();
            renderer.setLight(lightCount - 1, directionalLight,
                    transforms[4]);

            if (GameScreen.firstLagShown)
            {
                renderFirstLagBall();
            }

            renderBalls();
        }

        renderer.setLight(lightCount - 1, null, null);

        if (drawAimMarkers)
        {
            renderAimMarkers();
        }

        renderModels(drawCue, drawPlayer);
        renderer.releaseTarget();
    }

    private static void renderModels(boolean drawCue, boolean drawPlayer)
    {
        if (drawPlayer)
        {
            renderer.render((Node) models[0], transforms[0]);
        }

        if (drawCue)
        {
            transforms[1].setIdentity();
            transforms[1].postTranslate(CueController.balls[0].position.x,
                    CueController.balls[0].position.y, CueController.balls[0].position.z);
            // 0.087890625 is 360/4096, so the low 12 bits of aimAngle form a full turn; aimAngle
            // 1024 gives 90 degrees and a rotation of 180 degrees.
            transforms[1].postRotate(270.0f - 0.087890625f
                    * (GameScreen.aimAngle & 4095), 0.0f, 0.0f, 1.0f);
            transforms[1].postRotate(-90.0f, 1.0f, 0.0f, 0.0f);
            // The cue is pushed back along its local axis by 3 plus twice the power times the
            // animation adjustment, raised one ball radius, and scaled by 16.
            transforms[1].postTranslate(3.0f + (2.0f * GameScreen.powerLevel * CueController.s_cueAnimAdjust), 6.640625f,
                    0.0f);
            transforms[1].postScale(16.0f, 16.0f, 16.0f);
            renderer.render((Node) models[1], transforms[1]);
        }
    }

    /**
     * 1/128: short vertex values become model units through this scale, so the marker tip stored
     * as 1700 sits at 13.28125 units.
     */
    static final float fixedPointScale = 0.0078125f;
}
