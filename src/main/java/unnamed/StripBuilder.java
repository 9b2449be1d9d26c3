/*
 * Builds one triangle-strip mesh at a time in static buffers. init sizes the position and normal
 * arrays and picks the slot order. addVertex or addVertexIfChanged then store fixed-point
 * vertices, and one of the build methods fills indices and stripLengths. The getters hand out the
 * arrays themselves. All state is shared, so a second mesh cannot start until the first has been
 * read, and after release init must run again.
 */
package unnamed;

public final class StripBuilder
{
    /**
     * Row k holds k + 1 ascending fractions, and every row ends at 1.0.
     */
    public static final float[][] ringRadii = {
        {
            1.0F
        }, {
            0.4F, 1.0F
        }, {
            0.4F, 0.75F, 1.0F
        }, {
            0.4F, 0.7F, 0.9F, 1.0F
        }, {
            0.3F, 0.55F, 0.75F, 0.9F, 1.0F
        }, {
            0.3F, 0.5F, 0.7F, 0.85F, 0.95F, 1.0F
        }, {
            0.35F, 0.6F, 0.75F, 0.85F, 0.92F, 0.97F, 1.0F
        }, {
            0.3F, 0.55F, 0.75F, 0.85F, 0.9F, 0.95F, 0.98F, 1.0F
        }, {
            0.3F, 0.48F, 0.62F, 0.75F, 0.85F, 0.92F, 0.955F, 0.98F, 1.0F
        }, {
            0.2F, 0.32F, 0.48F, 0.62F, 0.75F, 0.85F, 0.92F, 0.955F, 0.98F, 1.0F
        }
    };
    public static final float[][] levelOffsets = {
        {
            282.29166F, 338.75F
        }, {
            84.6875F, 254.0625F
        }, {
            1693.75F
        }, {
            254.0625F
        }, {
            254.0625F, 338.75F
        }, {
            254.0625F, 338.75F
        }, {
            169.375F, 254.0625F
        }, {
            169.375F, 254.0625F
        }, {
            169.375F, 254.0625F
        }, {
            169.375F, 254.0625F
        }, {
            169.375F, 254.0625F
        }
    };
    private static short positions[];
    private static short normals[];
    private static int vertexCount;
    private static int indices[];
    private static int stripLengths[];
    private static int segments;
    private static boolean mirror;
    private static boolean linear;

    public StripBuilder()
    {
    }

    /**
     * Capacity is segCount vertices of three shorts each. stripLengths starts with one slot for
     * buildLinearIndices. The start coordinates are not stored.
     */
    public static final void init(int segCount, boolean mirrorFlag, float startX, float startY, float startZ, boolean linearMode)
    {
        stripLengths = new int[1];
        segments = segCount;
        mirror = mirrorFlag;
        linear = linearMode;
        vertexCount = 0;
        positions = new short[segments * 3];
        normals = new short[segments * 3];
    }

    public static final void release()
    {
        positions = null;
        normals = null;
        indices = null;
        stripLengths = null;
        System.gc();
    }

    public static final void addVertex(float x, float y, float z, float nx, float ny, float nz)
    {
        int outIndex;
        if(linear)
        {
            outIndex = vertexCount;
        } else
        {
            // In non-linear order the k-th vertex goes to slot 2k until that passes the end, then
            // folds back to 2 * segments - 1 - 2k. With segments = 5, successive calls land in
            // slots 0, 2, 4, 3, 1.
            outIndex = vertexCount << 1;
            if(outIndex >= segments)
                outIndex = segments + segments - 1 - outIndex;
            // mirror swaps each slot with its pair partner via XOR 1. With an odd segment count
            // the last slot has no partner inside the array and stays put; segments = 5 keeps slot
            // 4.
            if(mirror && ((segments & 1) == 0 || outIndex != segments - 1))
                outIndex ^= 1;
        }
        try
        {
            // Uses fixed point with 7 fractional bits, truncated toward zero: 1.5 becomes 192 and
            // -0.5 becomes -64.
            positions[outIndex * 3 + 0] = (short)(int)(x * 128F);
            positions[outIndex * 3 + 1] = (short)(int)(y * 128F);
            positions[outIndex * 3 + 2] = (short)(int)(z * 128F);
            normals[outIndex * 3 + 0] = (short)(int)(nx * 128F);
            normals[outIndex * 3 + 1] = (short)(int)(ny * 128F);
            normals[outIndex * 3 + 2] = (short)(int)(nz * 128F);
            vertexCount++;
        }
        catch(Throwable t)
        {
            // A slot past capacity throws on the first store, so the vertex is dropped and
            // vertexCount does not advance.
            return;
        }
    }

    /**
     * Uses the same slot mapping as addVertex, but skips the vertex when its fixed-point x and y
     * equal those in the slot just before the target slot. z and normals are not compared. The
     * target slot must be 1 or more, and failures here are not caught.
     */
    public static final void addVertexIfChanged(float x, float y, float z, float nx, float ny, float nz)
    {
        int outIndex;
        if(linear)
        {
            outIndex = vertexCount;
        } else
        {
            outIndex = vertexCount << 1;
            if(outIndex >= segments)
                outIndex = segments + segments - 1 - outIndex;
            if(mirror && ((segments & 1) == 0 || outIndex != segments - 1))
                outIndex ^= 1;
        }
        if((short)(int)(x * 128F) == positions[outIndex * 3 - 3 + 0] && (short)(int)(y * 128F) == positions[outIndex * 3 - 3 + 1])
            return;
        positions[outIndex * 3 + 0] = (short)(int)(x * 128F);
        positions[outIndex * 3 + 1] = (short)(int)(y * 128F);
        positions[outIndex * 3 + 2] = (short)(int)(z * 128F);
        normals[outIndex * 3 + 0] = (short)(int)(nx * 128F);
        normals[outIndex * 3 + 1] = (short)(int)(ny * 128F);
        normals[outIndex * 3 + 2] = (short)(int)(nz * 128F);
        vertexCount++;
    }

    /**
     * Builds the index strip for concentric rings, taking powerOf(2.0F, n) as 2^n. Ring 0 is
     * vertices 0..3, and ring l has 4 * 2^l vertices starting at 4 * 2^l - 4. Each outer ring adds
     * 16 * 2^(l-1) + 1 indices, so rings = 3 needs 4 + 17 + 33 = 54.
     */
    public static final void buildFanIndices(int rings)
    {
        int count = 4;
        for(int j = 1; j < rings; j++)
            count += (int)CueController.powerOf(2.0F, j - 1) * 4 * 4 + 1;

        stripLengths = new int[rings];
        indices = new int[count];
        int idx = 0;
        indices[idx++] = 0;
        indices[idx++] = 1;
        indices[idx++] = 3;
        indices[idx++] = 2;
        stripLengths[0] = 4;
        try
        {
            for(int level = 1; level < rings; level++)
            {
                int outerStart = 4 * (int)CueController.powerOf(2.0F, level) - 4;
                int outerWidth = (int)CueController.powerOf(2.0F, level) * 4;
                int innerWidth = (int)CueController.powerOf(2.0F, level - 1) * 4;
                int innerStart = outerStart - innerWidth;
                stripLengths[level] = innerWidth * 4 + 1;
                // Walks the inner ring backwards and emits four indices per inner vertex. The two
                // tests wrap the last outer and inner indices back to each ring's start. For level
                // 1 (outer 4..11, inner 0..3) this gives 4,0,11,3 then 10,3,9,2 down to 6,1,5,0,
                // then the closing 4.
                for(int j = outerStart - 1; j >= innerStart; j--)
                {
                    if(j * 2 + 6 == outerStart + outerWidth)
                        indices[idx++] = outerStart;
                    else
                        indices[idx++] = j * 2 + 6;
                    if(j + 1 == innerStart + innerWidth)
                        indices[idx++] = outerStart - innerWidth;
                    else
                        indices[idx++] = j + 1;
                    indices[idx++] = j * 2 + 5;
                    indices[idx++] = j;
                }

                indices[idx++] = outerStart;
            }

        }
        catch(Throwable t)
        {
            // An index error stops the build and leaves indices partly filled.
            return;
        }
    }

    /**
     * Linear mode alternates each vertex with vertex 0; for 4 vertices this gives 3,0,2,0,1,0,3,
     * length 7. The other mode builds no indices, uses the vertices in stored order and sets the
     * strip length to vertexCount. stripLengths must exist, so this runs after init and before
     * release.
     */
    public static final void buildLinearIndices()
    {
        if(linear)
        {
            indices = new int[vertexCount * 2 - 1];
            int idx = 0;
            for(int j = vertexCount - 1; j > 0; j--)
            {
                indices[idx++] = j;
                indices[idx++] = 0;
            }

            indices[idx] = vertexCount - 1;
            stripLengths[0] = vertexCount * 2 - 1;
        } else
        {
            stripLengths[0] = vertexCount;
        }
    }

    /**
     * Treats the vertices as 2 * rows + 1 rows of cols each, ignoring any remainder, and emits two
     * strips per band r, each cols * 2 + 2 long. With rows = 1 and 9 vertices, cols = 3, giving 16
     * indices and strip lengths 8 and 8.
     */
    public static final void buildGridIndices(int rows)
    {
        int cols = vertexCount / (rows * 2 + 1);
        indices = new int[2 * (cols * 2 + 2) * rows];
        stripLengths = new int[rows * 2];
        int idx = 0;
        for(int r = 0; r < rows; r++)
        {
            for(int c = cols - 1; c >= 0; c--)
            {
                indices[idx++] = (r * 2 + 1) * cols + c;
                // (r + 2) % (r + 1) is 0 for r = 0 and 1 otherwise, so this row is 0 for the first
                // band and 2r - 1 after it.
                indices[idx++] = (2 * r - (r + 2) % (r + 1)) * cols + c;
            }

            // Repeats the strip's first pair, which brings it to cols * 2 + 2 entries. The index
            // that follows opens the second strip.
            indices[idx++] = (r * 2 + 1) * cols + (cols - 1);
            indices[idx++] = (2 * r - (r + 2) % (r + 1)) * cols + (cols - 1);
            indices[idx++] = (r * 2 + 0) * cols;
            for(int c = cols - 1; c >= 0; c--)
            {
                indices[idx++] = (r + 1) * 2 * cols + c;
                indices[idx++] = (r * 2 + 0) * cols + c;
            }

            indices[idx++] = (r + 1) * 2 * cols + (cols - 1);
            stripLengths[r * 2 + 0] = cols * 2 + 2;
            stripLengths[r * 2 + 1] = cols * 2 + 2;
        }

    }

    /**
     * The getters return the live static arrays, which are replaced by the next init or build call
     * and cleared by release.
     */
    public static final short[] getPositions()
    {
        return positions;
    }

    public static final short[] getNormals()
    {
        return normals;
    }

    public static final int[] getIndices()
    {
        return indices;
    }

    public static final int[] getStripLengths()
    {
        return stripLengths;
    }

    public static final int getVertexCount()
    {
        return vertexCount;
    }
}
