// Stand-in for JSR-184 M3G (javax.microedition.m3g): no renderer is rebuilt; Graphics3D binds, clears and renders nothing.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

    final Vector children = new Vector();

    public Group() {
    }

    /** Adding a node that is already a child of this group changes nothing. */
    public void addChild(Node child) {
        if (child == null) {
            throw new NullPointerException();
        }
        if (child.parent == this) {
            return;
        }
        if (child.parent != null) {
            throw new IllegalArgumentException("child already has a parent");
        }
        for (Node n = this; n != null; n = n.parent) {
            if (n == child) {
                throw new IllegalArgumentException("child is this group or an ancestor");
            }
        }
        child.parent = this;
        children.addElement(child);
    }

    /** Removing a node that is not a child (or null) is ignored. */
    public void removeChild(Node child) {
        if (child != null && child.parent == this) {
            children.removeElement(child);
            child.parent = null;
        }
    }
}
