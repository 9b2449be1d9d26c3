// Stand-in for JSR-184 M3G (javax.microedition.m3g): no renderer is rebuilt; Graphics3D binds, clears and renders nothing.
package javax.microedition.m3g;

public class Mesh extends Node {

    private final Appearance[] appearances;

    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        appearances = new Appearance[] { appearance };
    }

    /** Used by the Loader: a mesh with the given number of submeshes, no appearances. */
    Mesh(int submeshCount) {
        appearances = new Appearance[submeshCount];
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }
}
