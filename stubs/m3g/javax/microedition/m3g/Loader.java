// Stand-in for JSR-184 M3G (javax.microedition.m3g): no renderer is rebuilt; Graphics3D binds, clears and renders nothing.
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;
import java.util.zip.Adler32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads the structure of a JSR-184 (.m3g) file: World (22), Group (9), Mesh (14, and 15/16 as Mesh)
 * with their user IDs, group children and mesh submesh count. Other objects are skipped and not returned.
 */
public class Loader {

    private static final byte[] FILE_IDENTIFIER = { (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB,
            0x0D, 0x0A, 0x1A, 0x0A };

    private Loader() {
    }

    /** Loads a resource such as "/table.m3g"; returns the objects no other returned object refers to. */
    public static Object3D[] load(String name) throws IOException {
        // Only class-path resources are read; JSR-184's load(String) also accepts URIs and fetches
        // them.
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        try {
            return parse(ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN), name);
        } catch (RuntimeException e) {
            throw new IOException("invalid M3G file " + name + ": " + e);
        }
    }

    private static Object3D[] parse(ByteBuffer file, String name) throws IOException {
        for (int i = 0; i < FILE_IDENTIFIER.length; i++) {
            if (file.get() != FILE_IDENTIFIER[i]) {
                throw new IOException("not an M3G file: " + name);
            }
        }
        Vector objects = new Vector(); // element i = object index i; index 0 is null, the header is 1
        objects.addElement(null);
        Vector referenced = new Vector();
        while (file.hasRemaining()) {
            int start = file.position();
            int compression = file.get();
            int totalLength = file.getInt();
            int uncompressedLength = file.getInt();
            int dataLength = totalLength - 13;
            if (dataLength < 0 || dataLength > file.remaining() - 4) {
                throw new IOException("bad section length in " + name);
            }
            Adler32 adler = new Adler32();
            adler.update(file.array(), start, totalLength - 4);
            byte[] data = new byte[dataLength];
            file.get(data);
            if (file.getInt() != (int) adler.getValue()) {
                throw new IOException("bad section checksum in " + name);
            }
            if (compression == 1) {
                Inflater inflater = new Inflater();
                inflater.setInput(data);
                byte[] inflated = new byte[uncompressedLength];
                try {
                    if (inflater.inflate(inflated) != uncompressedLength || !inflater.finished()) {
                        throw new IOException("bad compressed section in " + name);
                    }
                } catch (DataFormatException e) {
                    throw new IOException("bad compressed section in " + name + ": " + e);
                } finally {
                    inflater.end();
                }
                data = inflated;
            } else if (compression != 0 || uncompressedLength != dataLength) {
                throw new IOException("bad section header in " + name);
            }
            ByteBuffer section = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            while (section.hasRemaining()) {
                int type = section.get() & 0xFF;
                int length = section.getInt();
                ByteBuffer body = ByteBuffer.wrap(data, section.position(), length).order(ByteOrder.LITTLE_ENDIAN);
                section.position(section.position() + length);
                if (objects.size() == 1 && type != 0) {
                    throw new IOException("no header object in " + name);
                }
                objects.addElement(readObject(type, body, objects, referenced));
            }
        }
        Vector roots = new Vector();
        for (int i = 1; i < objects.size(); i++) {
            Object o = objects.elementAt(i);
            if (o != null && !referenced.contains(o)) {
                roots.addElement(o);
            }
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    /** Returns the object, or null for the header and for object types this stand-in skips. */
    private static Object3D readObject(int type, ByteBuffer in, Vector objects, Vector referenced)
            throws IOException {
        Object3D object;
        if (type == 22) {
            object = new World();
        } else if (type == 9) {
            object = new Group();
        } else if (type == 14 || type == 15 || type == 16) {
            object = null; // created once the submesh count is known
        } else {
            // The header and every type but World, Group and the meshes are dropped unread, where
            // JSR-184 would build them, so such an object in a file appears neither among the
            // returned roots nor as a Group child here.
            return null;
        }
        // Object3D
        int userID = in.getInt();
        skip(in, 4 * in.getInt()); // animation track indices
        for (int n = in.getInt(); n > 0; n--) { // user parameters: id, byte array
            in.getInt();
            skip(in, in.getInt());
        }
        // Transformable
        if (in.get() != 0) {
            skip(in, 40); // translation, scale, orientation angle and axis
        }
        if (in.get() != 0) {
            skip(in, 64); // 4x4 matrix
        }
        // Node: enableRendering, enablePicking, alphaFactor, scope, hasAlignment
        skip(in, 7);
        if (in.get() != 0) {
            skip(in, 10); // zTarget, yTarget, zReference, yReference
        }
        if (object instanceof Group) {
            for (int n = in.getInt(); n > 0; n--) {
                Object child = reference(in.getInt(), objects);
                if (child instanceof Node) {
                    ((Group) object).addChild((Node) child);
                    referenced.addElement(child);
                }
            }
        } else {
            in.getInt(); // vertex buffer
            int submeshCount = in.getInt();
            skip(in, 8 * submeshCount); // index buffer and appearance per submesh
            // Submesh appearances are skipped, so getAppearance returns null for every index of a
            // loaded mesh, where JSR-184 gives the Appearance stored in the file.
            object = new Mesh(submeshCount);
            if (type == 16) {
                Object skeleton = reference(in.getInt(), objects);
                if (skeleton != null) {
                    referenced.addElement(skeleton);
                }
            }
        }
        object.setUserID(userID);
        return object;
    }

    private static Object reference(int index, Vector objects) throws IOException {
        if (index < 0 || index >= objects.size()) {
            throw new IOException("bad object index " + index);
        }
        return objects.elementAt(index);
    }

    private static void skip(ByteBuffer in, int count) {
        in.position(in.position() + count);
    }
}
